package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;

/**
 * Number picker dialog for a duration or a temperature. OK and Cancel go to the activity's
 * listener, which reads the picked values back through the getters; the title (the option name)
 * is the dialog tag the listener compares.
 */
public class DurationDialog extends DialogConfig implements AlertDialogFactory {

    public enum CorrectionOption {
        SET133_TEMPERATURE_SETTING,
        SET135_TEMPERATURE_CORRECTION,
        SET148_LIGHTING_DURATION,
        BAB032_PLAY_TIME_SETTING,
    }

    /** Temperature correction is picked as 0..20 and shown as -10..+10. */
    private static final int CORRECTION_OFFSET = 10;
    private static final int CORRECTION_MAX = 20;
    /** Lighting duration in minutes. */
    private static final int DURATION_MIN = 1;
    private static final int DURATION_MAX = 60;
    /** Temperature range limits. */
    private static final int TEMPERATURE_MIN = 0;
    private static final int TEMPERATURE_MAX = 120;

    private final CorrectionOption option;
    private final String[] playTimeOptions;

    private int value;
    private int lowerValue;
    private int upperValue;

    private transient LinearLayout pickerLayout;
    private transient NumberPicker valuePicker;
    private transient NumberPicker lowerPicker;
    private transient NumberPicker upperPicker;

    public DurationDialog(Activity activity, CorrectionOption option) {
        this.option = option;
        this.playTimeOptions = new String[] {
                activity.getString(R.string.hdcameras_number_5),
                activity.getString(R.string.hdcameras_number_10),
                activity.getString(R.string.hdcameras_number_15),
                activity.getString(R.string.hdcameras_number_30),
                activity.getString(R.string.hdcameras_number_45),
                activity.getString(R.string.hdcameras_number_60),
        };
        this.value = (option == CorrectionOption.SET148_LIGHTING_DURATION) ? DURATION_MIN : 0;
        setCancelable(false);
    }

    public void setValue(int value) {
        this.value = value;
        if (valuePicker != null) {
            valuePicker.setValue(value);
        }
    }

    public int getValue() {
        return (valuePicker != null) ? valuePicker.getValue() : value;
    }

    /**
     * For the play time the index is one-based: 1 is the first play time option.
     */
    public void setSelectedIndex(int index) {
        setValue(index);
    }

    public void setLowerValue(int lowerValue) {
        this.lowerValue = lowerValue;
        if (lowerPicker != null) {
            lowerPicker.setValue(lowerValue);
        }
    }

    public int getLowerValue() {
        return (lowerPicker != null) ? lowerPicker.getValue() : lowerValue;
    }

    public void setUpperValue(int upperValue) {
        this.upperValue = upperValue;
        if (upperPicker != null) {
            upperPicker.setValue(upperValue);
        }
    }

    public int getUpperValue() {
        return (upperPicker != null) ? upperPicker.getValue() : upperValue;
    }

    /**
     * Lays the pickers side by side in landscape and one under the other in portrait.
     */
    public void updateLayout(boolean landscape) {
        if (pickerLayout != null) {
            pickerLayout.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        }
    }

    @Override
    public AlertDialog createFragment(Activity activity) {
        AlertDialog.Builder builder = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();
        pickerLayout = new LinearLayout(activity);
        pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
        valuePicker = null;
        lowerPicker = null;
        upperPicker = null;

        switch (option) {
            case SET133_TEMPERATURE_SETTING:
                builder.setTitle(R.string.hdcameras_temperature);
                lowerPicker = createPicker(activity, TEMPERATURE_MIN, TEMPERATURE_MAX, lowerValue, null);
                upperPicker = createPicker(activity, TEMPERATURE_MIN, TEMPERATURE_MAX, upperValue, null);
                pickerLayout.addView(lowerPicker);
                pickerLayout.addView(upperPicker);
                break;
            case SET135_TEMPERATURE_CORRECTION: {
                builder.setTitle(R.string.hdcameras_temperature_compensation);
                String[] labels = new String[CORRECTION_MAX + 1];
                for (int i = 0; i <= CORRECTION_MAX; i++) {
                    int shown = i - CORRECTION_OFFSET;
                    labels[i] = (shown > 0 ? "+" : "") + shown;
                }
                valuePicker = createPicker(activity, 0, CORRECTION_MAX, value, labels);
                pickerLayout.addView(valuePicker);
                break;
            }
            case SET148_LIGHTING_DURATION:
                builder.setTitle(R.string.hdcameras_lighting_duration);
                valuePicker = createPicker(activity, DURATION_MIN, DURATION_MAX, value, null);
                pickerLayout.addView(valuePicker);
                break;
            case BAB032_PLAY_TIME_SETTING:
            default:
                builder.setTitle(R.string.hdcameras_lullaby_minute);
                valuePicker = createPicker(activity, 1, playTimeOptions.length, value, playTimeOptions);
                pickerLayout.addView(valuePicker);
                break;
        }
        builder.setView(pickerLayout);

        if (activity instanceof DialogInterface.OnClickListener) {
            DialogInterface.OnClickListener clickListener = (DialogInterface.OnClickListener) activity;
            builder.setPositiveButton(R.string.hdcameras_ok, clickListener)
                    .setNegativeButton(R.string.hdcameras_cancel, clickListener);
        }
        return builder.create();
    }

    private NumberPicker createPicker(Activity activity, int min, int max, int current, String[] labels) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (labels != null) {
            picker.setDisplayedValues(labels);
        }
        picker.setWrapSelectorWheel(false);
        picker.setValue(current);
        return picker;
    }

    @Override
    public String getTitle() {
        return option.name();
    }
}
