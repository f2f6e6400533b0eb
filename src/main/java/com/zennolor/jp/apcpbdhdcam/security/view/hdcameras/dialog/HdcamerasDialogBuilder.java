package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.content.home.ActionLogGuidanceDialog;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.GeofenceSettingFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.HdcamerasModeControlActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.HdcamerasSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.HdcamerasRecordingListActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogFactory on top of DialogConfig, whose setters (cancelable, outside touch, title
 * visibility, dismiss, cancel and dialog-action listeners) the show methods call to configure the
 * dialog; one instance describes one dialog of the type given to the constructor.
 */
public class HdcamerasDialogBuilder extends DialogConfig implements DialogFactory {

    /**
     * Holder for the title, message and button labels that applyContent writes into the card; the
     * constructor chosen decides singleButton, so three arguments give one OK button and four give
     * Cancel plus OK.
     */
    public static class DialogContent {
        private String title, message;
        private String cancelText, okText;
        private boolean singleButton;

        /**
         * Empty strings and a single button; used where the show method draws its own content and
         * only needs the field to be non-null.
         */
        private DialogContent() {
            title = "";
            message = "";
            cancelText = "";
            okText = "";
            singleButton = true;
        }

        /**
         * Single-button form: cancelText is not assigned here and stays null, which applyContent
         * tolerates because it reads cancelText only on the two-button path.
         */
        private DialogContent(String title, String message, String okText) {
            this.message = message;
            this.title = title;
            this.okText = okText;
            singleButton = true;
        }

        /**
         * Two-button form; applyContent puts cancelText on leftButton and okText on rightButton.
         */
        private DialogContent(String title, String message, String cancelText, String okText) {
            this.message = message;
            this.title = title;
            this.cancelText = cancelText;
            this.okText = okText;
            singleButton = false;
        }

        private String getMessage() {
            return message;
        }

        private String getTitle() {
            return title;
        }

        private String getCancelText() {
            return cancelText;
        }

        private String getOkText() {
            return okText;
        }

        private boolean isSingleButton() {
            return singleButton;
        }

    }

    /**
     * One value per dialog body; createDialog maps each to a show method, with both TOP028 values
     * sharing showPositionHelp and differing only in its isActivityLog argument. getTitle returns
     * the constant's name.
     */
    public enum DialogType {
        TOP020_REMOTE_CONFIRM_CONNECTION,
        TOP021_REMOTE_CONNECTING,
        TOP023_REMOTE_LOGIN,
        TOP018_EOLIA_NOTICE,
        TOP060_EVALUATION_PROMOTION,
        MOD003_WIFI_ON_GEOFENCE_ACCURACY,
        MOD004_ACCESS_LOCATION,
        MOD031_24_HOUR_RECORDING,
        TOP028_POSITION_SETTING_HELP_BAR,
        TOP028_POSITION_SETTING_HELP_SQUARE,
        TOP062_SEND_FEEDBACK,
        PET016_EXPLANATION_ACTION_LOG,
        DIA269_INFO_DETECTION,
        DIA270_INFO_MOTION,
        MOD032_PROTECTION
    }

    /**
     * Device store singleton; showAccessLocation reads the in-use base's saved coordinates from
     * it.
     */
    private DeviceRepository settings = DeviceRepository.getInstance();

    /**
     * Set by the Next button of the position help dialog just before dismissing, so its dismiss
     * listener can tell that exit apart from Cancel, back-key or outside-touch exits; reset to
     * false after every dismissal.
     */
    private boolean dismissedByAction = false;

    /**
     * Stars chosen in the rating dialog, 0 until a star is touched; the rating buttons branch on
     * it through the STAR_TYPE constants.
     */
    private int starRating = 0;           //TOP060

    /**
     * Checked state of each feedback option, indexed like feedbackLabels; index 4 is the free-text
     * option that enables feedbackView. A new builder starts with all options unchecked.
     */
    private boolean feedbackChecked[] = new boolean[]{false, false, false, false, false};  //TOP062
    /**
     * Label resources in list order; its length sets the adapter's row count, so it must keep the
     * same length as feedbackChecked.
     */
    private int feedbackLabels[] = new int[]{
            R.string.hdcameras_feedback_movie_sound,
            R.string.hdcameras_feedback_connect_camera,
            R.string.hdcameras_feedback_not_use_easy,
            R.string.hdcameras_feedback_design,
            R.string.hdcameras_feedback_other};
    /**
     * Free-text field of the feedback dialog, bound in showFeedback; the adapter enables it only
     * while option 4 is checked.
     */
    private TextView feedbackView;
    /**
     * Last text that passed the 256-byte check; written back into feedbackView when an edit would
     * exceed the limit.
     */
    private String feedbackText;
    /**
     * Set at the start of createDialog and read later by getModeControlActivity and
     * buildRecordingGuidance.
     */
    private Activity activity;
    /**
     * The Dialog built by createDialog; assigned before the show method runs so the show methods'
     * dialog != null checks pass and their listeners can dismiss it.
     */
    private Dialog dialog;
    /**
     * Fixed at construction; selects the show method and, through isRemoteDialog, whether
     * applyContent installs its default button listeners.
     */
    private DialogType type;

    // View members
    private DialogContent content;
    /**
     * True once createDialog has inflated the card; a show method sets it false to stop
     * applyContent from overwriting what it built. It is null before createDialog, so applyContent
     * must not run earlier.
     */
    private Boolean contentReady;
    /**
     * Views of the shared card, bound in createDialog; every show method reconfigures these same
     * objects, so its changes last for the dialog's lifetime.
     */
    private TextView titleView, messageView;
    private Button leftButton;
    private HdcamerasCustomButton rightButton, oneButton;
    /**
     * Row holding leftButton and rightButton; each show method makes either this row or oneButton
     * visible, not both.
     */
    private LinearLayout buttonLayout;
    private ScrollView scrollView;

    /**
     * Only records the type; nothing is inflated until createDialog.
     */
    public HdcamerasDialogBuilder(DialogType type) {
        this.type = type;
    }

    /**
     * Forces '.' as decimal separator whatever the default locale, so buildRecordingGuidance can
     * feed the result back into Double.parseDouble. DecimalFormat rounds half-even, e.g. 1.4222
     * with pattern 0.0 gives 1.4; the format object passed in is modified in place.
     */
    private String formatValue(double value, DecimalFormat decimalFormat) {
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        CameraLogger.logTrace(" MOD031 formatStringDisplay output = " + decimalFormat.format(value));
        return decimalFormat.format(value);
    }

    /**
     * Two-button confirmation before a remote connection. It is the only show method that leaves
     * contentReady true, so applyContent later writes the title, message and Cancel/OK labels from
     * content, but since isRemoteDialog is true for this type, the listeners installed here stay
     * in place.
     */
    private void showRemoteConfirm(final Activity activity, final View dialogView) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        content = new DialogContent(
                activity.getResources().getString(R.string.hdcameras_note),
                activity.getResources().getString(R.string.hdcameras_remote_connection_initiated),
                activity.getResources().getString(R.string.hdcameras_cancel),
                activity.getResources().getString(R.string.hdcameras_ok));
        // Made visible because this type uses the card's own checkbox instead of an inflated
        // layout.
        final CheckBox dontShowAgain = dialogView.findViewById(R.id.cb_dont_show_again);
        dontShowAgain.setVisibility(View.VISIBLE);

        // The stored value defaults to 0 when absent; the box starts checked for any stored value
        // other than 0.
        int flag = Integer.parseInt("0");
        int setting = SecuritySettingUtility.getInt(activity.getContentResolver(), "confirm_viana_connect", flag);
        dontShowAgain.setChecked(flag != setting);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists 1 when checked and 0 otherwise, then starts the connection through the
                // view manager.
                int value = dontShowAgain.isChecked() ? 1 : Integer.parseInt("0");
                SecuritySettingUtility.setInt(activity.getContentResolver(), "confirm_viana_connect", value);
                ViewManager viewManager = ViewManager.getInstance();
                //Start a remote connection
                viewManager.selectTab(UiEvent.HDCAMERAS_REMOTE_CONNECT_START);

                // Only the two setting screens receive BUTTON_POSITIVE; elsewhere OK just starts
                // the connection and closes.
                if (activity instanceof DialogInterface.OnClickListener) {
                    if (viewManager.getScreenState() == ScreenId.HDCAMERAS_SETTING_LIST ||
                            viewManager.getScreenState() == ScreenId.HDCAMERAS_CAMERA_SETTING) {
                        ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
                dialog.dismiss();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports live view state false, forwards BUTTON_NEGATIVE on the two
                // setting screens and the home screen (a wider set than OK's), then always
                // dismisses.
                ViewManager.getInstance().notifyLiveViewState(false);
                if (activity instanceof DialogInterface.OnClickListener) {
                    ViewManager viewManager = ViewManager.getInstance();
                    if (viewManager.getScreenState() == ScreenId.HDCAMERAS_SETTING_LIST ||
                            viewManager.getScreenState() == ScreenId.HDCAMERAS_CAMERA_SETTING ||
                            viewManager.getScreenState() == ScreenId.START_HOME) {
                        ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
                dialog.dismiss();
            }
        });
        // Centered because applyContent later fills messageView with this dialog's message.
        messageView.setGravity(Gravity.CENTER);

        if (dialog != null) {
            // Back-key release cancels a remote connection that the home activity still reports as
            // connecting; returning false leaves the key to the dialog's normal handling.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && activity != null) {
                        if (activity instanceof HdcamerasHomeActivity) {
                            HdcamerasHomeActivity hdcamerasHomeActivity = (HdcamerasHomeActivity) activity;
                            if (hdcamerasHomeActivity.getRemoteConnection() != null &&
                                    hdcamerasHomeActivity.getRemoteConnection().isConnecting()) {
                                hdcamerasHomeActivity.cancelRemoteConnection();
                            }
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Help card before positioning: isActivityLog true (BAR type) shows the action-log picture and
     * text and leads to the distance guidance, false (SQUARE) shows the position picture and
     * starts position setting. Cancel, back and outside touches only dismiss, and the dismiss
     * listener then sends request 30332 with no payload; Next is the one exit that skips that
     * request.
     */
    private void showPositionHelp(final Activity activity, View dialogView, boolean isActivityLog) {
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        contentReady = false;
        View circleBackgroundView = dialogView.findViewById(R.id.circle_background);
        circleBackgroundView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = null;
        LinearLayout layoutBtn2Button = dialogView.findViewById(R.id.layout_btn_2_button);
        // setMargins takes pixels, so the 30 px bottom gap looks smaller on denser screens.
        params = (RelativeLayout.LayoutParams) layoutBtn2Button.getLayoutParams();
        params.setMargins(0, 0, 0, 30);
        layoutBtn2Button.setLayoutParams(params);

        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        // Inflated content goes to index 0 of inflate_layout, ahead of any views already in it;
        // the other show methods follow the same pattern.
        View childView = View.inflate(activity, R.layout.hdcameras_shooting_position_help, new LinearLayout(activity));
        inflateLayout.addView(childView, 0);
        TextView titleTextView = childView.findViewById(R.id.dialog_title);
        TextView detailShootingTextView = childView.findViewById(R.id.txt_detail_shooting);
        ImageView explainImageView = childView.findViewById(R.id.img_explain_shooting);
        if (isActivityLog) {
            explainImageView.setImageResource(R.drawable.img_pet2camerashot);
            titleTextView.setText(R.string.hdcameras_action_log_pet2);
            detailShootingTextView.setText(R.string.hdcameras_limit_action_log_detection);
        } else {
            explainImageView.setImageResource(R.drawable.img_pet2camera_position);
            titleTextView.setText(R.string.hdcameras_position_setting_baby);
            detailShootingTextView.setText(R.string.hdcameras_limit_registered_position);
        }

        scrollView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        oneButton.setVisibility(View.GONE);
        // leftButton's label is not set here, so it keeps the text the card layout gives it while
        // rightButton becomes Next.
        rightButton.setText(R.string.hdcameras_next);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before dismiss so the dismiss listener skips request 30332 for this
                // exit.
                dismissedByAction = true;
                dialog.dismiss();
                if (isActivityLog) {
                    if (activity instanceof HdcamerasHomeActivity) {
                        ((HdcamerasHomeActivity) activity).showGuidance(new ActionLogGuidanceDialog(ActionLogGuidanceDialog.GuidanceId.PET017_ACTION_LOG_GUIDANCE_DISTANCE));
                    }
                } else {
                    if (activity instanceof HdcamerasHomeActivity) {
                        ((HdcamerasHomeActivity) activity).startPositionSetting();
                    }
                }
            }
        });

        if (dialog != null) {
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Back release dismisses and consumes the key, so it counts as a non-Next exit
                    // and triggers request 30332.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every exit except Next sends the request; the flag is cleared afterwards so the
                // next dismissal starts from false.
                if (!dismissedByAction) {
                    ViewManager viewManager = ViewManager.getInstance();
                    viewManager.createRequest(30332, (JSONObject) null);
                }
                dismissedByAction = false;
            }
        });
    }

    /**
     * True for the three remote types whose show methods install their own listeners, so
     * applyContent only sets their labels. Other types get applyContent's default callbacks,
     * though all of them except showRemoteConfirm's type clear contentReady and never reach that
     * code.
     */
    private boolean isRemoteDialog(DialogType type){
        switch(type){
            case TOP020_REMOTE_CONFIRM_CONNECTION:
            case TOP021_REMOTE_CONNECTING:
            case TOP023_REMOTE_LOGIN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Progress card while a remote connection is under way: the standard title, message and
     * buttons are hidden, and an animated image plus a dedicated cancel button come from the
     * inflated layout. content is an empty DialogContent and contentReady false keeps applyContent
     * from touching the card.
     */
    private void showRemoteConnecting(final Activity activity, View dialogView) {
        setShowsTitle(false);
        content = new DialogContent();
        contentReady = false;

        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        View childView = View.inflate(activity, R.layout.hdcameras_remote_connecting_dialog_2, new LinearLayout(activity));
        inflateLayout.addView(childView, 0);

        titleView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);

        View leftBtn = dialogView.findViewById(R.id.btn_cancel_remote_connecting);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the home activity's connection cancelled; on the home screen that activity
                // must also implement DialogInterface.OnClickListener, since it is cast without a
                // check, and it receives BUTTON_NEGATIVE.
                if (activity != null && activity instanceof HdcamerasHomeActivity) {
                    HdcamerasHomeActivity hdcamerasHomeActivity = (HdcamerasHomeActivity) activity;
                    if (hdcamerasHomeActivity.getRemoteConnection() != null) {
                        hdcamerasHomeActivity.getRemoteConnection().setCancelled(true);
                    }
                    if (ViewManager.getInstance().getScreenState() == ScreenId.START_HOME) {
                        ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
                // Disabled so further taps while the dialog closes do nothing.
                v.setEnabled(false);
                ViewManager.getInstance().notifyLiveViewState(true);
                dialog.dismiss();
            }
        });
        // The image's drawable must be an AnimationDrawable or the cast throws; start() runs the
        // connecting animation.
        ImageView remoteImage = dialogView.findViewById(R.id.img_remote);
        ((AnimationDrawable) remoteImage.getDrawable()).start();
    }

    /**
     * Builds the 24-hour recording message with capacity and estimated days taken from the base
     * settings stored for getBaseVianaId. When sdStatus is 0, 1 or 2, sdMaxCapacity is divided by
     * 1048576 and kept to two decimals, then minutes = capacity * 1024 / 15, hours = minutes / 60,
     * days = hours / 24. Example: 31457280 gives 30.00, 2048 minutes, about 34.13 hours and 1.42
     * days, shown as 1.4. Other statuses, a missing sdStatus, a missing Recording object or no
     * stored settings leave both values at 0.
     */
    private SpannableStringBuilder buildRecordingGuidance() {
        DeviceRepository settings = DeviceRepository.getInstance();
        String maxCapacity = "0";
        String maxRecordingTime = "0";
        int sdStatus = 0;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        JSONObject base_setting = settings.readBaseSettingsJson(settings.getBaseVianaId());
        if(null != base_setting) {
            try {
                // getJSONObject throws when Recording is absent; the catch below then leaves both
                // strings at 0.
                JSONObject recording = base_setting.getJSONObject("Recording");
                if (recording.has("sdStatus")) {
                    sdStatus = recording.optInt("sdStatus");
                    switch (sdStatus) {
                        case 0:
                        case 1:
                        case 2:
                            // optInt yields 0 when the key is missing, which produces 0.00 and
                            // 0.0.
                            double sdMaxCapacity = (recording.optInt("sdMaxCapacity"));
                            maxCapacity = formatValue(sdMaxCapacity / 1048576.00, new DecimalFormat("0.00"));
                            int movieSize = 15;
                            // Parses the two-decimal string back, so the estimate uses the rounded
                            // capacity rather than the raw value.
                            double maxRecordingTimeInMinute = Double.parseDouble(maxCapacity) * 1024 / movieSize;
                            double maxRecordingTimeInHours = maxRecordingTimeInMinute / 60;
                            double maxRecordingTimeInDays = maxRecordingTimeInHours / 24;
                            maxRecordingTime = formatValue(maxRecordingTimeInDays, new DecimalFormat("0.0"));
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Second paragraph in bold and the title colour; the third fills its two placeholders with
        // capacity and then days, in that order.
        SpannableString gb = new SpannableString(activity.getString(R.string.hdcameras_24h_recording_guidance_message_2));
        gb.setSpan(new StyleSpan(Typeface.BOLD), 0, gb.length(), 0);
        gb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hdcameras_text_title)), 0, gb.length(), 0);

        SpannableString days = new SpannableString(String.format(activity.getString(R.string.hdcameras_24h_recording_guidance_message_3), maxCapacity, maxRecordingTime));
        days.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hdcameras_text_title)), 0, days.length(), 0);

        // Order of the message: intro, bold heading, capacity and days line, advice text, then the
        // protection-mode notice, separated by blank lines except the single break between heading
        // and figures.
        spannableStringBuilder.append(activity.getString(R.string.hdcameras_24h_recording_guidance_message_1)).append("\n\n")
                .append(gb).append("\n")
                .append(days).append("\n\n")
                .append(activity.getString(R.string.hdcameras_24h_recording_guidance_message_4)).append("\n\n")
                .append(activity.getString(R.string.hdcameras_notice_protection_mode));

        return spannableStringBuilder;
    }

    /**
     * Runs last in createDialog and returns at once when the show method cleared contentReady.
     * Otherwise it copies title and message, picks the single or two-button layout from
     * DialogContent, and for non-remote types installs listeners that send BUTTON_POSITIVE or
     * BUTTON_NEGATIVE to an activity implementing DialogInterface.OnClickListener and then
     * dismiss.
     */
    private void applyContent(final Activity activity) {
        if (!contentReady) {
            return;
        }
        titleView.setText(content.getTitle());
        messageView.setText(content.getMessage());

        if (content.isSingleButton()) {
            buttonLayout.setVisibility(View.GONE);
            oneButton.setVisibility(View.VISIBLE);
            oneButton.setText(content.getOkText());

            if (!isRemoteDialog(type)) {
                oneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is notified before dismiss is called.
                        if (activity instanceof DialogInterface.OnClickListener) {
                            ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }

        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            oneButton.setVisibility(View.GONE);
            leftButton.setText(content.getCancelText());
            rightButton.setText(content.getOkText());

            if (!isRemoteDialog(type)) {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof DialogInterface.OnClickListener) {
                            ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dialog.dismiss();
                    }
                });
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof DialogInterface.OnClickListener) {
                            ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Password prompt for the selected base or camera: device name in brackets, a password field
     * with a show/hide toggle, an auto-login checkbox and a forgot-password link. OK stays
     * disabled until the field holds at least 8 characters; pressing it stores the auto-login
     * choice and the password as loginPassword in the repository's camera info, then raises
     * START_LOGIN. Cancel and the link both report live view state true before closing.
     */
    private void showRemoteLogin(final Activity activity, View dialogView) {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        content = new DialogContent(activity.getResources().getString(R.string.hdcameras_login),
                "", activity.getResources().getString(R.string.hdcameras_cancel),
                activity.getResources().getString(R.string.hdcameras_ok));
        contentReady = false;

        RelativeLayout relativeLayout = dialogView.findViewById(R.id.rl_dialog_layout);
        // The rating and feedback dialogs swap in the same background drawable.
        relativeLayout.setBackground(activity.getResources().getDrawable(R.drawable.hdcameras_background_remote_login_dialog));

        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        View childView = View.inflate(activity, R.layout.hdcameras_login_password_2, new LinearLayout(activity));
        inflateLayout.addView(childView, 0);

        // Set directly because contentReady is false and applyContent will not do it.
        titleView.setText(content.getTitle());
        scrollView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);

        final TextView deviceName = dialogView.findViewById(R.id.tv_device_name);
        int idx = DeviceRepository.getInstance().getSelectedBaseNumber();
        // A camera selected without a user is named by its nickname, looked up by base number
        // string and selected camera number; otherwise the base's name is used. Either is shown as
        // [name], and the view is hidden when the name is null, or for a base also when empty.
        if (DeviceRepository.getInstance().isBsCameraWithoutUserSelected()) {
            String nickName = DeviceRepository.getInstance().findCameraByIndex(DeviceRepository.getInstance().getBaseNumberString(idx),
                    DeviceRepository.getInstance().getSelectedCameraNumber()).getName();
            if (nickName == null) {
                deviceName.setVisibility(View.GONE);
            }else {
                deviceName.setText(String.format("[%s]", nickName));
                deviceName.setVisibility(View.VISIBLE);
            }
        }else{
            BaseInformation baseInformation = DeviceRepository.getInstance().getBaseInformationData(DeviceRepository.getInstance().getBaseNumberString(idx));
            if (baseInformation == null || TextUtils.isEmpty(baseInformation.getBaseName())) {
                deviceName.setVisibility(View.GONE);
            } else {
                deviceName.setText(String.format("[%s]", baseInformation.getBaseName()));
                deviceName.setVisibility(View.VISIBLE);
            }
        }

        final EditText passwordBox = dialogView.findViewById(R.id.password);
        passwordBox.setInputType(passwordBox.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        final CheckBox autoLoginCheckbox = dialogView.findViewById(R.id.autologin_checkbox);
        // Checked only when the per-base auto_login value is 1, which is also the default when
        // nothing is stored.
        autoLoginCheckbox.setChecked(SecurityBaseInfoUtility.getInt(activity.getContentResolver(), idx, "auto_login", 1) == 1);

        final ImageView imgShowHidePw = dialogView.findViewById(R.id.img_show_hide_pw);
        // The tag records the current icon; starting at show_pass means the first tap applies the
        // masking transformation and switches the icon to hide_pasword, and each later tap flips
        // both back.
        imgShowHidePw.setTag(R.drawable.show_pass);
        imgShowHidePw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int r = (Integer) imgShowHidePw.getTag();
                if (r == R.drawable.hide_pasword){
                    passwordBox.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    r = R.drawable.show_pass;
                } else {
                    passwordBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    r = R.drawable.hide_pasword;
                }
                imgShowHidePw.setImageResource(r);
                imgShowHidePw.setTag(r);
                // Keeps the cursor at the end of the text after the transformation changes.
                passwordBox.setSelection(passwordBox.getText().length());
            }
        });

        TextView txtForgotPassword = dialogView.findViewById(R.id.txt_forgot_password);
        txtForgotPassword.setPaintFlags(txtForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login dialog closes first, then the forgot-password dialog opens through
                // whichever of the three activity types hosts it; any other host gets no follow-up
                // dialog.
                ViewManager.getInstance().notifyLiveViewState(true);
                dialog.dismiss();
                if (activity instanceof HdcamerasHomeActivity) {
                    ((HdcamerasHomeActivity) activity).showConfigDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.TOP026_LOGIN_FORGOT_PASSWORD));
                } else if (activity instanceof HdcamerasRecordingListActivity) {
                    ((HdcamerasRecordingListActivity) activity).showConfigDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.TOP026_LOGIN_FORGOT_PASSWORD));
                } else if (activity instanceof HdcamerasSettingActivity) {
                    ((HdcamerasSettingActivity) activity).showConfigDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.TOP026_LOGIN_FORGOT_PASSWORD));
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewManager viewManager = ViewManager.getInstance();
                viewManager.notifyLiveViewState(true);
                if (activity instanceof DialogInterface.OnClickListener) {
                    // Only the home screen receives BUTTON_NEGATIVE; Cancel always dismisses
                    // afterwards.
                    if (viewManager.getScreenState() == ScreenId.START_HOME) {
                        ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
                dialog.dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed whether or not the JSON step succeeds; login starts only
                // after the password is stored.
                String password = passwordBox.getText().toString();
                try {
                    int login_type = autoLoginCheckbox.isChecked() ? 1 : 0;
                    DeviceRepository.getInstance().setAutoLogin(login_type == 1);
                    JSONObject cameraInfoJson = new JSONObject();
                    cameraInfoJson.put("loginPassword", password);
                    DeviceRepository.getInstance().setCameraInfo(cameraInfoJson);
                    ViewManager.getInstance().selectTab(UiEvent.START_LOGIN);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // The dialog action shows the soft keyboard for the password box and disables OK, which
        // the TextWatcher below re-enables once 8 characters are typed.
        this.setDialogAction(new DialogAction() {
            @Override
            public void onDialogAction(Context activity, DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordBox, 0);
                rightButton.setEnabled(false);
            }
        });

        passwordBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 7 characters keep OK disabled, the 8th enables it, and deleting back to
                // 7 disables it again.
                rightButton.setEnabled(s.length() >= 8);
            }
        });

        if (dialog != null) {
            // Same back-key handling as the confirmation dialog: a connection still in progress on
            // the home activity is cancelled and the key is not consumed.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && activity != null) {
                        if (activity instanceof HdcamerasHomeActivity) {
                            HdcamerasHomeActivity hdcamerasHomeActivity = (HdcamerasHomeActivity) activity;
                            if (hdcamerasHomeActivity.getRemoteConnection() != null &&
                                    hdcamerasHomeActivity.getRemoteConnection().isConnecting()) {
                                hdcamerasHomeActivity.cancelRemoteConnection();
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Single-button notice from the inflated notice layout; OK stores the checkbox as the string
     * setting is_display_dialog_eolia_notice, 1 when checked and 0 otherwise, then closes.
     */
    private void showEoliaNotice(final Activity activity, View dialogView) {
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        content = new DialogContent(activity.getResources().getString(R.string.hdcameras_notice),
                "", activity.getResources().getString(R.string.hdcameras_ok));
        contentReady = false;

        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        View popupLayout = View.inflate(activity, R.layout.hdcamreas_eolia_notice_dialog, new LinearLayout(activity));
        inflateLayout.addView(popupLayout, 0);
        titleView.setText(content.getTitle());

        // Buttons are arranged here because contentReady is false and applyContent is skipped.
        buttonLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);
        oneButton.setText(content.getOkText());

        final CheckBox isShowAgainCheckBox = popupLayout.findViewById(R.id.cb_eolia_notice);
        // The stored string defaults to 0 and must parse as an integer; the box starts checked for
        // any value other than 0.
        int flag = Integer.parseInt("0");
        String setting = SecuritySettingUtility.getStringOrDefault(activity.getContentResolver(), "is_display_dialog_eolia_notice", String.valueOf(flag));
        isShowAgainCheckBox.setChecked(flag != Integer.parseInt(setting));

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = isShowAgainCheckBox.isChecked() ? "1" : "0";
                SecuritySettingUtility.setString(activity.getContentResolver(), "is_display_dialog_eolia_notice", value);
                dialog.dismiss();
            }
        });
    }

    /**
     * Star-rating prompt. Touching star n sets starRating to n, selects stars 1 to n and changes
     * the heading and button labels; the right button then leads to the feedback dialog for 1 to 3
     * stars or to the evaluation URL for 4 or 5. The screen is locked to portrait while it is up
     * and returned to sensor orientation on dismiss. In the hdcamerasratingfactory preferences,
     * is_show_dialog_update is set true when declining without a star or choosing 4 or 5 stars,
     * and the file is cleared when declining after a star or confirming without one.
     */
    private void showEvaluation(final Activity activity, final View dialogView) {
        setCanceledOnTouchOutside(false);
        setShowsTitle(false);
        setCancelable(false);
        contentReady = false;

        RelativeLayout relativeLayout = dialogView.findViewById(R.id.rl_dialog_layout);
        relativeLayout.setBackground(activity.getResources().getDrawable(R.drawable.hdcameras_background_remote_login_dialog));
        titleView.setText(R.string.hdcameras_evaluation_promotion_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        buttonLayout.setVisibility(View.VISIBLE);
        oneButton.setVisibility(View.GONE);
        View circleBackgroundView = dialogView.findViewById(R.id.circle_background);
        circleBackgroundView.setVisibility(View.GONE);
        leftButton.setText(R.string.hdcameras_do_not_rating);
        rightButton.setText(R.string.hdcameras_setting_later);
        scrollView.setVisibility(View.GONE);
        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);

        final View child = View.inflate(activity, R.layout.hdcameras_star_rating_dialog, new LinearLayout(activity));
        inflateLayout.addView(child, 0);

        // The tracker is created only for this reset call, made as the dialog is built.
        RatingTracker hdcamerasRatingTracker = new RatingTracker();
        hdcamerasRatingTracker.resetAfterDisplay(activity);

        // Locked to portrait; the dismiss listener below restores sensor orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Fires on every touch event, not only taps; returning false lets the star still handle
        // the touch normally. The other four star listeners follow the same pattern with their own
        // counts.
        child.findViewById(R.id.star_1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                starRating = 1;
                TextView textView = child.findViewById(R.id.star_title);
                textView.setText(R.string.hdcameras_one_star_rating_title);
                leftButton.setText(R.string.hdcameras_cancel);
                rightButton.setText(R.string.hdcameras_send_feedback_button);

                child.findViewById(R.id.star_1).setSelected(true);
                child.findViewById(R.id.star_2).setSelected(false);
                child.findViewById(R.id.star_3).setSelected(false);
                child.findViewById(R.id.star_4).setSelected(false);
                child.findViewById(R.id.star_5).setSelected(false);
                return false;
            }
        });

        child.findViewById(R.id.star_2).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                starRating = 2;
                TextView textView = child.findViewById(R.id.star_title);
                textView.setText(R.string.hdcameras_two_star_rating_title);
                leftButton.setText(R.string.hdcameras_cancel);
                rightButton.setText(R.string.hdcameras_send_feedback_button);

                child.findViewById(R.id.star_1).setSelected(true);
                child.findViewById(R.id.star_2).setSelected(true);
                child.findViewById(R.id.star_3).setSelected(false);
                child.findViewById(R.id.star_4).setSelected(false);
                child.findViewById(R.id.star_5).setSelected(false);
                return false;
            }
        });

        child.findViewById(R.id.star_3).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                starRating = 3;
                TextView textView = child.findViewById(R.id.star_title);
                textView.setText(R.string.hdcameras_three_star_rating_title);
                leftButton.setText(R.string.hdcameras_cancel);
                rightButton.setText(R.string.hdcameras_send_feedback_button);

                child.findViewById(R.id.star_1).setSelected(true);
                child.findViewById(R.id.star_2).setSelected(true);
                child.findViewById(R.id.star_3).setSelected(true);
                child.findViewById(R.id.star_4).setSelected(false);
                child.findViewById(R.id.star_5).setSelected(false);
                return false;
            }
        });

        // From four stars on, the right button invites a rating instead of feedback.
        child.findViewById(R.id.star_4).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                starRating = 4;
                TextView textView = child.findViewById(R.id.star_title);
                textView.setText(R.string.hdcameras_four_star_rating_title);
                leftButton.setText(R.string.hdcameras_cancel);
                rightButton.setText(R.string.hdcameras_do_rating);

                child.findViewById(R.id.star_1).setSelected(true);
                child.findViewById(R.id.star_2).setSelected(true);
                child.findViewById(R.id.star_3).setSelected(true);
                child.findViewById(R.id.star_4).setSelected(true);
                child.findViewById(R.id.star_5).setSelected(false);
                return false;
            }
        });

        child.findViewById(R.id.star_5).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                starRating = 5;
                TextView textView = child.findViewById(R.id.star_title);
                textView.setText(R.string.hdcameras_five_star_rating_title);
                leftButton.setText(R.string.hdcameras_cancel);
                rightButton.setText(R.string.hdcameras_do_rating);

                child.findViewById(R.id.star_1).setSelected(true);
                child.findViewById(R.id.star_2).setSelected(true);
                child.findViewById(R.id.star_3).setSelected(true);
                child.findViewById(R.id.star_4).setSelected(true);
                child.findViewById(R.id.star_5).setSelected(true);
                return false;
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor modelEditor;
                SharedPreferences hdcamerasSharePref = activity.getSharedPreferences("hdcamerasratingfactory", Context.MODE_PRIVATE);
                // Declining before choosing a star saves is_show_dialog_update true; declining
                // after choosing one clears the whole preference file.
                if (starRating == 0) {
                    modelEditor = hdcamerasSharePref.edit().putBoolean("is_show_dialog_update", true);
                    modelEditor.apply();
                } else {
                    if (hdcamerasSharePref != null) {
                        modelEditor = hdcamerasSharePref.edit().clear();
                        modelEditor.apply();
                    }
                }
                dialog.dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences hdcamerasSharePref = activity.getSharedPreferences("hdcamerasratingfactory", Context.MODE_PRIVATE);
                // starRating picks the outcome. The 1 to 3 path dismisses and returns early,
                // opening the feedback dialog from a new builder with all options unchecked; the
                // host must be an HdcamConnectBaseActivity, since it is cast without a check.
                switch (starRating) {
                    case HdcamerasDialogBuilder.STAR_TYPE_ONE:
                    case HdcamerasDialogBuilder.STAR_TYPE_TWO:
                    case HdcamerasDialogBuilder.STAR_TYPE_THREE:
                        dialog.dismiss();
                        ((HdcamConnectBaseActivity) activity).showConfigDialog(new HdcamerasDialogBuilder(DialogType.TOP062_SEND_FEEDBACK));
                        return;
                    case HdcamerasDialogBuilder.STAR_TYPE_FOUR:
                    case HdcamerasDialogBuilder.STAR_TYPE_FIVE:
                        // Saves the flag before launching the URL with ACTION_VIEW; the break then
                        // reaches the shared dismiss.
                        hdcamerasSharePref.edit().putBoolean("is_show_dialog_update", true).apply();
                        String url = activity.getResources().getString(R.string.hdcamera_evaluation_url);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        break;
                    // Reached when the right button is pressed without touching any star.
                    case HdcamerasDialogBuilder.STAR_TYPE_ZERO:
                        if (hdcamerasSharePref != null) {
                            hdcamerasSharePref.edit().clear().apply();
                        }
                        break;
                }
                dialog.dismiss();
            }
        });
        // Every dismissal, by either button, restores sensor orientation.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CameraLogger.logTrace("TOP060 onDismiss");
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CameraLogger.logTrace("TOP060 onCancel");
            }
        });
    }

    /**
     * Values of starRating used as case labels by the rating buttons; 0 means no star was chosen.
     */
    private static final int STAR_TYPE_ONE = 1;
    private static final int STAR_TYPE_TWO = 2;
    private static final int STAR_TYPE_THREE = 3;
    private static final int STAR_TYPE_FOUR = 4;
    private static final int STAR_TYPE_FIVE = 5;
    private static final int STAR_TYPE_ZERO = 0;

    /**
     * Notice asking for Wi-Fi to improve geofence accuracy. The message depends on whether Wi-Fi
     * is connected now, an extra location message appears from Android 10 (Q) on, and a FAQ button
     * is offered only when the FAQ link resource starts with http. Both OK variants store
     * wifi_on_geofence_accuracy_dont_show as 1 or 0 from the checkbox; the FAQ button opens the
     * link without storing it.
     */
    private void showGeofenceAccuracy(final Activity activity, View dialogView) {
        setShowsTitle(false);
        setCanceledOnTouchOutside(false);

        // content supplies the title; with contentReady false its message and labels are never
        // applied.
        content = new DialogContent(
                activity.getResources().getString(R.string.hdcameras_notice),
                activity.getResources().getString(R.string.hnc800_faq),
                activity.getResources().getString(R.string.hdcameras_ok));
        contentReady = false;

        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        View childView = View.inflate(activity, R.layout.hdcameras_wifi_on_geofence_dialog, new LinearLayout(activity));
        inflateLayout.addView(childView, 0);
        titleView.setText(content.getTitle());
        scrollView.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            childView.findViewById(R.id.tv_message_location).setVisibility(View.VISIBLE);
        }

        final CheckBox dontShowAgain = childView.findViewById(R.id.check_box);
        // Starts unchecked every time; the stored value is not read back.
        dontShowAgain.setChecked(false);
        TextView tvMessage = childView.findViewById(R.id.tv_message_content);
        tvMessage.setText(NetworkController.getInstance().isWifiConnected() ?
                R.string.hdcameras_turn_on_wifi_geofence_accuracy_mode_2 : R.string.hdcameras_turn_on_wifi_geofence_accuracy_mode);
        final String url = activity.getString(R.string.hdcameras_faq_link_geofence);
        // With a usable link the two-button row shows FAQ and the right button; otherwise only
        // oneButton is visible, and its listener below handles OK.
        if (url.startsWith("http")) {
            buttonLayout.setVisibility(View.VISIBLE);
            oneButton.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.GONE);
            oneButton.setVisibility(View.VISIBLE);
        }
        leftButton.setText(R.string.hnc800_faq);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a BaseActivity host opens the link; any other host just closes the dialog.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).openUrl(url);
                }
                dialog.dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = dontShowAgain.isChecked() ? "1" : "0";
                SecuritySettingUtility.setInt(activity.getContentResolver(), "wifi_on_geofence_accuracy_dont_show", Integer.parseInt(value));
                dialog.dismiss();
            }
        });
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = dontShowAgain.isChecked() ? "1" : "0";
                SecuritySettingUtility.setInt(activity.getContentResolver(), "wifi_on_geofence_accuracy_dont_show", Integer.parseInt(value));
                dialog.dismiss();
            }
        });
        if (dialog != null) {
            // Back release dismisses without storing the checkbox and does not consume the key.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Permission notice that reuses the geofence dialog layout with a different message and one OK
     * button. OK stores access_location_dont_show, then, in the mode-control activity only, opens
     * the geofence settings when the in-use base has a saved location or asks the activity to
     * create a location callback when it has none.
     */
    private void showAccessLocation(final Activity activity, View dialogView){
        setShowsTitle(false);
        setCanceledOnTouchOutside(false);
        contentReady = false;

        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        View childView = View.inflate(activity, R.layout.hdcameras_wifi_on_geofence_dialog, new LinearLayout(activity));
        inflateLayout.addView(childView, 0);

        titleView.setText(R.string.hdcameras_notice);
        scrollView.setVisibility(View.GONE);
        final CheckBox dontShowAgain = childView.findViewById(R.id.check_box);
        dontShowAgain.setChecked(false);
        TextView tvMessage = childView.findViewById(R.id.tv_message_content);
        tvMessage.setText(R.string.hdcameras_geofence_notice_allow_permission);
        buttonLayout.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = dontShowAgain.isChecked() ? "1" : "0";
                SecuritySettingUtility.setInt(activity.getContentResolver(), "access_location_dont_show", Integer.parseInt(value));
                // Shadows the activity parameter; getModeControlActivity checks the field set in
                // createDialog and returns null for other hosts, which skips navigation.
                HdcamerasModeControlActivity activity = getModeControlActivity();
                if (activity != null) {
                    // Either coordinate differing from the marker counts as saved: latitude 35.0
                    // with longitude 999.0 still opens the settings fragment.
                    int idx = settings.getInUseBaseNo();
                    // 999.0 marks a location that has not been set yet
                    if (settings.getLatitude(idx) != 999.0 || settings.getLongitude(idx) != 999.0) {
                        activity.showFragment(GeofenceSettingFragment.newInstance(), false);
                    } else {
                        activity.createLocationCallback();
                    }
                }
                dialog.dismiss();
            }
        });

        if(dialog != null){
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Confirmation before 24-hour recording, with the capacity estimate from
     * buildRecordingGuidance and a link to the useful-features screen. OK stores
     * recording_start_guidance as 1 or 0, dismisses, then sends BUTTON_POSITIVE to an activity
     * implementing DialogInterface.OnClickListener; the back key closes without that callback.
     */
    private void show24HourRecording(final Activity activity, View dialogView) {
        setCancelable(false);
        contentReady = false;

        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        View childView = View.inflate(activity, R.layout.hdcameras_24_hour_dialog, new LinearLayout(activity));
        inflateLayout.addView(childView, 0);
        titleView.setText(R.string.hdcameras_confirm);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        scrollView.setVisibility(View.GONE);
        final CheckBox dontShowAgain = childView.findViewById(R.id.check_box);
        dontShowAgain.setChecked(false);
        TextView startRecordingGuidance = childView.findViewById(R.id.tv_message_content);
        // buildRecordingGuidance reads the activity field, already set by createDialog.
        startRecordingGuidance.setText(buildRecordingGuidance());
        TextView txtUseful = childView.findViewById(R.id.txt_useful);
        txtUseful.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        buttonLayout.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);
        txtUseful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes screen but leaves the dialog open.
                ViewManager.getInstance().setView(ScreenId.HDCAMERA_USEFULL_FEATURE);
            }
        });

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = dontShowAgain.isChecked() ? "1" : "0";
                SecuritySettingUtility.setInt(activity.getContentResolver(), "recording_start_guidance", Integer.parseInt(value));
                // Here dismiss comes before the activity callback, unlike applyContent's buttons.
                dialog.dismiss();
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        if (dialog != null) {
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Feedback adapter
     */
    public class FeedbackAdapter extends BaseAdapter {
        Context context;

        /**
         * Inner, non-static class, so rows read and write the builder's feedbackChecked,
         * feedbackView and rightButton directly; there is one row per entry of feedbackLabels.
         */
        public FeedbackAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return feedbackLabels.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position only; getItem and getItemId both return it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FeedbackRowHolder holder;
            // Rows are recycled: a new view gets a holder stored in its tag and a reused one hands
            // its holder back; the checked state is then reapplied from feedbackChecked so a
            // recycled row never shows another row's state.
            if (convertView == null) {
                holder = new FeedbackRowHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.custom_row_feedback_item, parent, false);
                holder.checkBox = convertView.findViewById(R.id.feedback_checkbox);
                holder.label = convertView.findViewById(R.id.txt_feedback);
                convertView.setTag(holder);
            } else {
                holder = (FeedbackRowHolder) convertView.getTag();
            }
            holder.checkBox.setChecked(feedbackChecked[position]);
            holder.label.setText(feedbackLabels[position]);
            // A new listener per bind captures the current position and holder, replacing the one
            // left from the row's previous position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggled by hand because a RadioButton cannot uncheck itself on click; the
                    // array stays the source of truth.
                    if (feedbackChecked[position]) {
                        feedbackChecked[position] = false;
                        holder.checkBox.setChecked(false);
                    } else {
                        feedbackChecked[position] = true;
                        holder.checkBox.setChecked(true);
                    }
                    // The free-text field is usable only while the fifth option is checked.
                    if (feedbackChecked[4]) {
                        feedbackView.setEnabled(true);
                    } else {
                        feedbackView.setEnabled(false);
                    }
                    // Send is enabled as soon as any option is checked, each unchecked entry
                    // before it disabling it. Example: [false, false, true, false, false]
                    // disables, disables, then enables and stops; all false leaves it disabled.
                    for (int i = 0; i < feedbackChecked.length; i++) {
                        if (feedbackChecked[i]) {
                            rightButton.setEnabled(true);
                            break;
                        } else {
                            rightButton.setEnabled(false);
                        }
                    }
                }
            });
            return convertView;
        }

        private class FeedbackRowHolder {
            /**
             * Holds a RadioButton despite its name; the type must match the row layout's view.
             */
            RadioButton checkBox;
            TextView label;
        }
    }

    /**
     * Feedback form opened from the rating dialog: five options, a free-text field for the last
     * one, Cancel and a Send button that starts disabled. Send dismisses, shows a thank-you toast
     * and logs one entry per checked option: option k logs code k + 1 with empty text, except the
     * last, which logs code 0 with the trimmed free text. Example: options 1 and 5 checked log (1,
     * "") and then (0, text).
     */
    private void showFeedback(final Activity activity, View dialogView) {
        setCanceledOnTouchOutside(false);
        setShowsTitle(true);
        setCancelable(false);
        contentReady = false;

        RelativeLayout relativeLayout = dialogView.findViewById(R.id.rl_dialog_layout);
        relativeLayout.setBackground(activity.getResources().getDrawable(R.drawable.hdcameras_background_remote_login_dialog));
        titleView.setText(R.string.hdcameras_feedback_dialog_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        scrollView.setVisibility(View.GONE);
        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        View feedbackView = View.inflate(activity, R.layout.hdcameras_send_feedback_dialog, new LinearLayout(activity));
        inflateLayout.addView(feedbackView, 0);

        buttonLayout.setVisibility(View.VISIBLE);
        oneButton.setVisibility(View.GONE);
        rightButton.setText(R.string.hdcameras_send_button);
        rightButton.setEnabled(false);
        dialogView.findViewById(R.id.circle_background).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
        // 10 dp converted to pixels with rounding: density 2.0 gives 20.5, truncated to 20;
        // density 1.5 gives 15.5, truncated to 15.
        int marginInDp = (int) (10 * activity.getResources().getDisplayMetrics().density + 0.5f);
        params.setMargins(0, 0, 0, marginInDp);
        buttonLayout.setLayoutParams(params);

        ListView feedbackList = feedbackView.findViewById(R.id.list_feedback);
        FeedbackAdapter feedbackAdapter = new FeedbackAdapter(activity);
        feedbackList.setAdapter(feedbackAdapter);
        // The field is kept in the builder so the adapter and Send handler can reach it; the local
        // feedbackView above is the inflated container.
        this.feedbackView = feedbackView.findViewById(R.id.feedback);
        this.feedbackView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key-down only hides the keyboard and is consumed, so it inserts no line
                // break.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        this.feedbackView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // The limit counts bytes in the platform default charset, not characters, so
                // multi-byte text reaches 256 sooner. Over the limit the last accepted text is
                // written back and the cursor moved to its end; that setText runs this watcher
                // again with the shorter text, which is accepted.
                if (str.getBytes().length <= 256) {
                    feedbackText = s.toString();
                } else {
                    HdcamerasDialogBuilder.this.feedbackView.setText(feedbackText);
                    Selection.setSelection((Editable) HdcamerasDialogBuilder.this.feedbackView.getText(), HdcamerasDialogBuilder.this.feedbackView.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Cancel closes without logging any of the choices.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(activity, R.string.hdcameras_toast_thank_you, Toast.LENGTH_SHORT).show();
                // Indexes follow feedbackLabels order, and every checked option produces its own
                // log call.
                for (int k = 0; k < feedbackChecked.length; k++) {
                    if (feedbackChecked[k]) {
                        if (k == 4) {
                            LogUploadHelper.instance().logFeedback(0, HdcamerasDialogBuilder.this.feedbackView.getText().toString().trim());
                        } else {
                            LogUploadHelper.instance().logFeedback(k + 1, "");
                        }
                    }
                }
            }
        });

        if (dialog != null) {
            // Back release closes without sending and does not consume the key.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Explanation card with one Done button; the title and two-button row are hidden and the back
     * key is consumed, so Done is what closes it.
     */
    private void showActionLogExplanation(final Activity activity, View dialogView) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        contentReady = false;
        View circleBackgroundView = dialogView.findViewById(R.id.circle_background);
        circleBackgroundView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oneButton.getLayoutParams();
        // 13 dp in pixels, rounded: density 3.0 gives 39.5, truncated to 39.
        int marginInDp = (int) (13 * activity.getResources().getDisplayMetrics().density + 0.5f);
        params.setMargins(0, 0, 0, marginInDp);
        oneButton.setLayoutParams(params);

        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        View childView = View.inflate(activity, R.layout.hdcameras_explanation_action_log, new LinearLayout(activity));
        inflateLayout.addView(childView, 0);

        scrollView.setVisibility(View.GONE);
        oneButton.setText(R.string.hdcameras_done_notice_activity_log_dialog);

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (dialog != null) {
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // Consuming the back-key release keeps the dialog open.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Short notice that uses the card's own title and message views with one OK and inflates
     * nothing; back is consumed, so only OK closes it.
     */
    private void showDetectionInfo(final Activity activity, View dialogView) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        contentReady = false;
        View circleBackgroundView = dialogView.findViewById(R.id.circle_background);
        circleBackgroundView.setVisibility(View.GONE);

        titleView.setText(R.string.hdcameras_notice);
        buttonLayout.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);
        messageView.setText(R.string.hdcameras_detection_info_message);
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (dialog != null) {
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Same as the detection notice, with the motion message.
     */
    private void showMotionInfo(final Activity activity, View dialogView) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        contentReady = false;
        View circleBackgroundView = dialogView.findViewById(R.id.circle_background);
        circleBackgroundView.setVisibility(View.GONE);

        titleView.setText(R.string.hdcameras_notice);
        buttonLayout.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);
        messageView.setText(R.string.hdcameras_motion_info_message);
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (dialog != null) {
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Protection-mode notice with a do-not-show-again checkbox and a useful-features link. OK
     * stores protection_notice as the string 1 or 0 through the application context's resolver,
     * dismisses, then sends BUTTON_POSITIVE to a listening activity; back closes without storing
     * or calling back.
     */
    private void showProtection(final Activity activity, View dialogView) {
        setCancelable(false);
        contentReady = false;

        LinearLayout inflateLayout = dialogView.findViewById(R.id.inflate_layout);
        inflateLayout.setVisibility(View.VISIBLE);
        View childView = View.inflate(activity, R.layout.hdcameras_protection_notice_dialog, new LinearLayout(activity));
        inflateLayout.addView(childView, 0);

        titleView.setText(R.string.hdcameras_notice);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        scrollView.setVisibility(View.GONE);
        final CheckBox dontShowAgain = childView.findViewById(R.id.check_box);
        dontShowAgain.setChecked(false);
        TextView message = childView.findViewById(R.id.tv_message_content);
        message.setText(R.string.hdcameras_notice_protection_mode);
        TextView txtUseful = childView.findViewById(R.id.txt_useful);
        txtUseful.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        buttonLayout.setVisibility(View.GONE);
        oneButton.setVisibility(View.VISIBLE);
        txtUseful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewManager.getInstance().setView(ScreenId.HDCAMERA_USEFULL_FEATURE);
            }
        });

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = dontShowAgain.isChecked() ? "1" : "0";
                SecuritySettingUtility.setString(
                        ModelInterface.getInstance().getAppContext().getContentResolver(),
                        "protection_notice", value);
                dialog.dismiss();
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        if (dialog != null) {
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Builds the Dialog in a fixed order: themed Dialog and common card layout, shared view
     * bindings, the dialog field, the type's show method and finally applyContent, which must
     * follow the show method so a cleared contentReady can suppress it. A tap on the backdrop then
     * cancels and dismisses only when isShowsTitle() is true, first notifying an activity that
     * implements DialogInterface.OnCancelListener; the empty click listener on the card stops taps
     * inside it from reaching that backdrop handler.
     */
    @Override
    public Dialog createDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);

        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.hdcameras_common_popup_card_1,
                new LinearLayout(activity));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // Set true before the show method so only the methods that clear it skip applyContent.
        contentReady = true;
        titleView = dialogView.findViewById(R.id.tv_title_popup_card_1);
        // Default title size and font; several show methods override the size to 22 dp afterwards.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.hdcameras_text_size_header_4));
        Typeface tf = ResourcesCompat.getFont(activity, R.font.roboto_condensed_medium);
        titleView.setTypeface(tf);
        messageView = dialogView.findViewById(R.id.tv_message_popup_card_1);

        leftButton = dialogView.findViewById(R.id.btn_left_popup_card_1);
        rightButton = dialogView.findViewById(R.id.btn_right_popup_card_1);
        buttonLayout = dialogView.findViewById(R.id.layout_btn_2_button);
        oneButton = dialogView.findViewById(R.id.btn_one_button_popup_card_1);
        scrollView = dialogView.findViewById(R.id.sv_message);
        // Assigned before the switch because the show methods check it and their listeners dismiss
        // it.
        this.dialog = dialog;
        switch (type) {
            case TOP020_REMOTE_CONFIRM_CONNECTION:
                showRemoteConfirm(activity, dialogView);
                break;
            case TOP021_REMOTE_CONNECTING:
                showRemoteConnecting(activity, dialogView);
                break;
            case TOP023_REMOTE_LOGIN:
                showRemoteLogin(activity, dialogView);
                break;
            case TOP018_EOLIA_NOTICE:
                showEoliaNotice(activity, dialogView);
                break;
            case TOP060_EVALUATION_PROMOTION:
                showEvaluation(activity, dialogView);
                break;
            case MOD003_WIFI_ON_GEOFENCE_ACCURACY:
                showGeofenceAccuracy(activity, dialogView);
                break;
            case MOD004_ACCESS_LOCATION:
                showAccessLocation(activity, dialogView);
                break;
            case MOD031_24_HOUR_RECORDING:
                show24HourRecording(activity, dialogView);
                break;
            case TOP028_POSITION_SETTING_HELP_BAR:
                showPositionHelp(activity, dialogView, true);
                break;
            case TOP028_POSITION_SETTING_HELP_SQUARE:
                showPositionHelp(activity, dialogView, false);
                break;
            case TOP062_SEND_FEEDBACK:
                showFeedback(activity, dialogView);
                break;
            case PET016_EXPLANATION_ACTION_LOG:
                showActionLogExplanation(activity, dialogView);
                break;
            case DIA269_INFO_DETECTION:
                showDetectionInfo(activity, dialogView);
                break;
            case DIA270_INFO_MOTION:
                showMotionInfo(activity, dialogView);
                break;
            case MOD032_PROTECTION:
                showProtection(activity, dialogView);
                break;
            default:
                break;
        }
        applyContent(activity);

        dialogView.findViewById(R.id.rl_dialog_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dialogs that called setShowsTitle(false), such as the connecting, rating
                        // and geofence ones, ignore backdrop taps here.
                        if (isShowsTitle()){
                            if (activity instanceof DialogInterface.OnCancelListener) {
                                ((DialogInterface.OnCancelListener) activity).onCancel(dialog);
                            }
                            dialog.dismiss();
                        }
                    }
                });
        dialogView.findViewById(R.id.layout_card).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        return this.dialog;
    }

    /**
     * The title is the constant's name, e.g. TOP062_SEND_FEEDBACK.
     */
    @Override
    public String getTitle() {
        return type.name();
    }

    /**
     * Returns the activity given to createDialog when it is an HdcamerasModeControlActivity and
     * null otherwise, trace-logging either outcome.
     */
    protected HdcamerasModeControlActivity getModeControlActivity() {
        Activity curActivicty = activity;
        if (curActivicty instanceof HdcamerasModeControlActivity) {
            CameraLogger.logTrace("activity found.");
            return (HdcamerasModeControlActivity) curActivicty;
        } else {
            CameraLogger.logTrace("activity not found.");
            return null;
        }
    }
}
