/*
 * Shows a modal card with a vertical, snapping list of strings and tracks which string sits in the
 * middle row. Callers set the values and the index of the initial value, then call createDialog.
 * It inflates the common card layout, inserts the picker and sets a title for the mode. It also
 * pads the values with a blank at each end and sizes the list to three rows, so the middle row is
 * the selection. When scrolling stops, the snapped row's index minus the leading pad becomes the
 * selected position; getSelectedPosition returns it, falling back to the initial value. The
 * buttons report positive or negative to the hosting activity when it implements
 * DialogInterface.OnClickListener.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;

import java.util.ArrayList;

/**
 * Dialog that lets the user pick one of a list of strings from a snapping picker.
 */

public class StringPickerDialog extends DialogConfig implements DialogFactory {

    private TextView titleView;
    private Context context;
    private HdcamerasCustomButton okButton;
    private Button cancelButton;
    private HdcamerasCustomButton closeButton;
    private Dialog dialog;
    private PickerMode mode;
    /**
     * Index into values of the entry shown first; it is also the fallback for getSelectedPosition.
     */
    private int firstValue;
    /**
     * -1 means no scroll has settled yet.
     */
    private int selectedPosition = -1;
    private boolean autoScroll = false;
    String[] values;
    /**
     * Holds values with the padding entries added; adapter positions index this list, not values.
     */
    ArrayList<String> items;
    private LinearLayout container;

    public StringPickerDialog(final Context context, PickerMode mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Uses the card's single bottom button as OK with a "done" label and hides the message area,
     * since the picker takes its place. The title font and the 22 dip size apply in every mode.
     */
    private void bindViews(final View view) {
        if(view == null){
            return;
        }

        final View message  =  view.findViewById(R.id.sv_message);
        message.setVisibility(View.GONE);
        titleView = view.findViewById(R.id.tv_title_popup_card_1);
        final Typeface robotoMed = ResourcesCompat.getFont(context, R.font.roboto_condensed_medium);
        titleView.setTypeface(robotoMed);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);


        okButton = view.findViewById(R.id.btn_one_button_popup_card_1);
        okButton.setText(R.string.hdcameras_done);
        closeButton = view.findViewById(R.id.btn_right_popup_card_1);
        cancelButton = view.findViewById(R.id.btn_left_popup_card_1);
    }

    /**
     * Each mode only chooses the title; all seven show the single OK button and hide the other
     * two.
     */
    public enum PickerMode {
        MOD015_SELECT_BRIGHTNESS_LEVEL,
        MOD016_PRIVACY_MODE,
        MOD017_SELECT_LIGHT_TYPE,
        MOD018_MOTION_DETECTION_NOTIFICATION,
        MOD019_SELECT_SOUND,
        MOD042_SELECT_RADIUS,
        MOD043_MODE_SELECTION
    }

    private void showBrightnessLayout() {
        titleView.setText(R.string.hdcameras_mode_brightness);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    private void showPrivacyLayout() {
        titleView.setText(R.string.hdcameras_mode_setting_privacy_shutter);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    private void showLightLayout() {
        titleView.setText(R.string.hdcameras_floor_camera_lamp);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    private void showSoundLayout() {
        titleView.setText(R.string.hdcameras_select_sound);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    private void showRadiusLayout() {
        titleView.setText(R.string.hdcameras_setting_range);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    private void showModeLayout() {
        titleView.setText(R.string.hdcameras_mode_select);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    private void showNotificationLayout() {
        titleView.setText(R.string.hdcameras_mode_scenario_notification);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * build a list of custom string values, padded with a blank entry at each end
     */
    private ArrayList<String> buildItems() {
        // values must be set first, since a null array throws NullPointerException at
        // values.length. For {"Low", "Mid", "High"} the result is [" ", "Low", "Mid", "High", "
        // "]. Value i then sits at position i + 1, and the first and last values each have a row
        // beside them in a three-row window.
        final ArrayList<String> items = new ArrayList<>();
        final String defaultVal = " ";
        items.add(defaultVal); /*fill the blanks*/
        for (int i = 0; i < values.length; i++) {
            items.add(values[i]);
        }
        items.add(defaultVal);
        return items;
    }

    @Override
    public String getTitle() {
        return mode.toString();
    }

    @Override
    public Dialog createDialog(Activity activity) {
        // make this dialog not cancelable
        setCancelable(false);
        final Dialog dialog = new Dialog(activity, R.style.HdcamerasCustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout rootLayout = new FrameLayout(activity);
        final View view = inflater.inflate(R.layout.hdcameras_common_popup_card_1, rootLayout);
        view.findViewById(R.id.circle_background).setVisibility(View.GONE);
        container = view.findViewById(R.id.inflate_layout);
        container.setVisibility(View.VISIBLE);
        View pickerView = View.inflate(activity, R.layout.hdcameras_com_string_picker, new LinearLayout(activity));
        // Index 0 puts the picker ahead of any other children of the container.
        container.addView(pickerView, 0);
        bindViews(view);


        switch (mode) {
            case MOD015_SELECT_BRIGHTNESS_LEVEL:
                showBrightnessLayout();
                break;
            case MOD016_PRIVACY_MODE:
                showPrivacyLayout();
                break;
            case MOD017_SELECT_LIGHT_TYPE:
                showLightLayout();
                break;
            case MOD018_MOTION_DETECTION_NOTIFICATION:
                showNotificationLayout();
                break;
            case MOD019_SELECT_SOUND:
                showSoundLayout();
                break;
            case MOD042_SELECT_RADIUS:
                showRadiusLayout();
                break;
            case MOD043_MODE_SELECTION:
                showModeLayout();
                break;
            default:
                break;
        }


        dialog.setContentView(view);
        this.dialog = dialog;

        // OK and the close button both report BUTTON_POSITIVE, and all three buttons dismiss the
        // dialog whether or not the activity listens.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                if (activity instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) activity).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }

                dialog.dismiss();
            }
        });



        // Built here because buildItems reads values, which must already be set.
        items = buildItems();

        final View line1 = pickerView.findViewById(R.id.firstline);
        final View line2 = pickerView.findViewById(R.id.secondline);

        // The picker height is three times the theme's preferred list item height. For example, 56
        // px rows give 168 px, with the divider lines at y 56 and 112 around the middle row. If
        // the attribute does not resolve, the size stays 0, and so do both lines and the picker
        // height.
        int mPickerSize = 0;
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true)) {
            mPickerSize = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            // viewholder size * 3 times
            mPickerSize *= 3;
        }
        line1.setY(1 * mPickerSize / 3);
        line2.setY(2 * mPickerSize / 3);

        final RecyclerView picker = pickerView.findViewById(R.id.string_picker);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) picker.getLayoutParams();
        layoutParams.height = mPickerSize;

        picker.setLayoutParams(layoutParams);

        final StringPickerAdapter adapter = new StringPickerAdapter(activity, items, firstValue, mode);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        final LinearSnapHelper helper = new LinearSnapHelper();
        // LinearSnapHelper settles the row nearest the picker's center after a drag or fling,
        // which makes the middle row the selection.
        helper.attachToRecyclerView(picker);

        CameraLogger.logTrace("mFirstValue = " + String.valueOf(firstValue));
        picker.setLayoutManager(layoutManager);
        picker.setOnFlingListener(helper);
        picker.setAdapter(adapter);
        // inject an action
        this.setDialogAction(new DialogAction() {
            @Override
            public void onDialogAction(Context pContext, DialogInterface pDialogInterface) {
                // Registered as a dialog action with the base configuration instead of being run
                // here. The entry for firstValue sits at position firstValue + 1 after the leading
                // pad, and this asks the list to bring position firstValue + 2 into view.
                picker.scrollToPosition(firstValue + 2);
            }
        });

        picker.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The selection is read only once scrolling has fully stopped, after the snap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final View centerView = helper.findSnapView(layoutManager);
                    if(centerView != null){
                        int pos =  layoutManager.getPosition(centerView);
                        if(!items.get(pos).isEmpty()) {
                            CameraLogger.logTrace("selected pos = " + pos);
                            // Subtracting one undoes the leading pad. In the example list, "Mid"
                            // snapped at position 2 gives selected position 1, its index in
                            // values.
                            setSelectedPosition(pos - 1);
                        }
                    }
                }
            }
        });

        // A tap on the outer layout reports a cancel and closes the dialog, but only when the base
        // configuration's isShowsTitle flag is set.
        view.findViewById(R.id.rl_dialog_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (isShowsTitle()) {
                    if (activity instanceof DialogInterface.OnCancelListener) {
                        ((DialogInterface.OnCancelListener) activity).onCancel(dialog);
                    }
                    dialog.dismiss();
                }
            }
        });

        // Making the card clickable consumes taps on it, so they do not reach the outer layout's
        // handler.
        view.findViewById(R.id.layout_card).setOnClickListener(new View.OnClickListener() {

                                                                   @Override
                                                                   public void onClick(View view) {

                                                                       //do nothing
                                                                   }
                                                               }
        );
        return this.dialog;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public int getSelectedPosition() {
        // Until a scroll settles, the initial value is returned and also stored as the selection.
        if (selectedPosition == -1) {
            selectedPosition = firstValue;
        }
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
