/*
 * Shows a custom dialog with a title, a message and a name field, built from an inflated layout
 * rather than an AlertDialog. The constructor stores the texts. createDialog records the activity,
 * binds and fills the views, then attaches the listeners. OK dismisses the dialog and resumes the
 * camera on the activity, Cancel only dismisses, and a tap outside the card closes the dialog only
 * when the base config shows a title. The OK button stays enabled only while the field holds text,
 * and getInputName returns the cleaned name limited to 40 UTF-8 bytes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamCameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomEditText;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogFactory;

import java.io.UnsupportedEncodingException;

public class CommonInputDialog extends DialogConfig implements DialogFactory {
    public enum CommonInputSettingKey {
        SETTING_NAME
    }

    private HdcamerasCustomEditText nameInput;
    private String title;
    private String message;
    private String defaultName;
    private String okLabel;
    private String cancelLabel;
    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private HdcamerasCustomButton okButton;
    private Activity activity;

    /**
     * nameInputText becomes the prefilled text; when the views are bound, a null or empty value is
     * replaced by the device model.
     */
    public CommonInputDialog(String title, String message, String nameInputText, String okLabel, String cancelLabel) {
        super();
        this.title = title;
        this.message = message;
        defaultName = nameInputText;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }

    /**
     * Adds the UTF-8 size of each char in turn and keeps only the chars before the one that makes
     * the total exceed maxByte. With maxByte 40, twenty 2-byte chars fit exactly at 40 bytes,
     * while a twenty-first would be cut off.
     */
    private String truncateToBytes(String value, int maxByte) {

        if (value == null) return null;

        int byteCount = 0;
        int len = value.length();
        for (int i = 0; i < len; ++i) {
            byteCount = byteCount + getByteSize(value.substring(i, i+1));
            if (byteCount > maxByte) {
                value = value.substring(0, i);
                break;
            }
        }
        return value;
    }

    /**
     * A failed encoding counts as 0 bytes, so that char never triggers truncation.
     */
    private int getByteSize(String aString) {
        int charCount = 0;
        try {
            charCount = aString.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return charCount;
    }

    /**
     * The layout must contain every id looked up here; the lookups are not checked, so a missing
     * one fails on the setter that follows. activity must already be set, because loading the
     * title font needs it.
     */
    private void bindViews(View v) {
        if (v == null) return;

        nameInput = (HdcamerasCustomEditText) v.findViewById(R.id.edt_input_name);
        // The field is filled before createDialog adds the text watcher, so the prefilled text
        // does not toggle the OK button.
        initNameInput();

        messageView = (TextView) v.findViewById(R.id.tv_message);
        messageView.setText(message);

        titleView = (TextView) v.findViewById(R.id.tv_title);
        titleView.setText(title);
        Typeface typeface = ResourcesCompat.getFont(activity, R.font.roboto_condensed_medium);
        titleView.setTypeface(typeface);

        okButton = (HdcamerasCustomButton) v.findViewById(R.id.btn_ok);
        okButton.setText(okLabel);

        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        cancelButton.setText(cancelLabel);
    }

    private void initNameInput() {
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        if (defaultName == null || defaultName.isEmpty()) {
            defaultName = Build.MODEL;
        }
        nameInput.setText(defaultName);
        if (defaultName != null) {
            nameInput.setSelection(defaultName.length()); //it's positon to last character
        }
    }

    @Override
    public Dialog createDialog(final Activity activity) {
        // Stored first because bindViews reads it to load the title font.
        this.activity = activity;
        setCancelable(false);

        final Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);
        final View v = LayoutInflater.from(activity).inflate(R.layout.hdcameras_input_common_dialog,null);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        bindViews(v);
        dialog.setContentView(v);
        final Dialog finalDialog = dialog;

        // The activity must be an HdcamCameraBaseActivity, or the cast in this handler throws when
        // OK is pressed.
        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                CameraLogger.logTrace("Input onClick positive button");
                ((HdcamCameraBaseActivity) activity).onResumeCamera();
            }
        });

        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                CameraLogger.logTrace("input onClick canccel");
            }
        });

        // Each time the field gains focus, the window asks for the soft keyboard to stay visible.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    finalDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an emptied field disables OK; getInputName replaces empty text with the
                // device model, so the editable check is the one that matters.
                boolean isEnable = !TextUtils.isEmpty(editable) && !TextUtils.isEmpty(getInputName());
                v.findViewById(R.id.btn_ok).setEnabled(isEnable);
            }
        });

        // Giving the card its own click handler consumes taps inside it, so they never reach the
        // outer layout's handler, which would close the dialog.
        v.findViewById(R.id.layout_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("not dismiss dialog");
            }
        });

        v.findViewById(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap outside the card closes the dialog only when the base config has
                // showsTitle set. If the activity implements OnCancelListener, it hears the close
                // as a cancel.
                if (isShowsTitle()) {
                    DialogInterface dialogInterface = (DialogInterface) finalDialog;
                    if (activity instanceof DialogInterface.OnCancelListener) {
                        ((DialogInterface.OnCancelListener) activity).onCancel(dialogInterface);
                    }
                    CameraLogger.logTrace("dismiss dialog");
                    finalDialog.dismiss();
                }
            }
        });

        return finalDialog;
    }

    @Override
    public String getTitle() {
        return CommonInputSettingKey.SETTING_NAME.name();
    }

    /**
     * Strips newlines, substitutes the device model for an empty result and caps the name at 40
     * UTF-8 bytes. Before the views are bound, it returns the capped device model.
     */
    public String getInputName() {
        String name = "";
        if (nameInput != null) {
            name = nameInput.getText().toString();
            name = name.replace("\n", "");
        }
        if (name.length() == 0) {
            name = Build.MODEL;
        }

        String truncatedString = truncateToBytes(name, 40);
        return truncatedString;
    }
}
