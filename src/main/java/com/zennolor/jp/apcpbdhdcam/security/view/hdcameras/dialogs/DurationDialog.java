/*
 * Builds a NumberPicker dialog whose pickers depend on the CorrectionOption: two temperature
 * pickers, one signed correction picker, one lighting-minutes picker, an hours-or-minutes pair for
 * recording, or one play-time picker. The setters store values before the dialog exists and push
 * them into live pickers afterwards. The getters read the live picker when there is one and the
 * stored field otherwise. Each createFragment call builds new pickers, so values read after a
 * rebuild come from the new views, which start from the stored fields.
 */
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

    /**
     * Each constant's name becomes the dialog tag through getTitle, and the constant also selects
     * the branch of the switch in createFragment.
     */
    public enum CorrectionOption {
        SET133_TEMPERATURE_SETTING,
        SET135_TEMPERATURE_CORRECTION,
        SET148_LIGHTING_DURATION,
        BAB032_PLAY_TIME_SETTING,
        MOD012_RECORDING_DURATION,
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
    /** Recording duration: hours, whole minutes, and 5-unit steps (0..55). */
    private static final int HOURS_MAX = 23;
    private static final int MINUTES_MAX = 59;
    private static final int SHORT_MINUTES_MAX = 1;
    private static final int STEP_COUNT = 12;
    private static final int STEP = 5;

    private final CorrectionOption option;
    private final String[] playTimeOptions;

    /**
     * Starting values for the pickers. They follow the pickers only through the setters: scrolling
     * a picker changes the picker, not these fields, which is why every getter prefers the live
     * picker.
     */
    private int value;
    private int lowerValue;
    private int upperValue;
    private int hours;
    private int minutes;
    private int seconds;
    /**
     * Set to true only by setHours and never set back to false here. Once hours are set, every
     * later createFragment for recording builds the hours-and-steps pair.
     */
    private boolean hoursUsed;
    private boolean shortDuration;

    /**
     * Marked transient, so serializing this config leaves the views out. After deserialization
     * they are null until createFragment runs, and until then the getters return the stored
     * fields.
     */
    private transient LinearLayout pickerLayout;
    private transient NumberPicker valuePicker;
    private transient NumberPicker lowerPicker;
    private transient NumberPicker upperPicker;
    private transient NumberPicker hoursPicker;
    private transient NumberPicker minutesPicker;
    private transient NumberPicker secondsPicker;

    public DurationDialog(Activity activity, CorrectionOption option) {
        this.option = option;
        // The labels are read from resources once, here. The play-time picker runs from 1 to the
        // array length, so picker value 1 shows index 0 and value 6 shows index 5.
        this.playTimeOptions = new String[] {
                activity.getString(R.string.hdcameras_number_5),
                activity.getString(R.string.hdcameras_number_10),
                activity.getString(R.string.hdcameras_number_15),
                activity.getString(R.string.hdcameras_number_30),
                activity.getString(R.string.hdcameras_number_45),
                activity.getString(R.string.hdcameras_number_60),
        };
        // Lighting duration starts at 1, its picker's minimum, because 0 is outside 1..60. Every
        // other option starts at 0.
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
        // Returns the live picker's value while one exists, so the result is what the user
        // scrolled to, not what setValue last stored.
        return (valuePicker != null) ? valuePicker.getValue() : value;
    }

    /**
     * For the play time the index is one-based: 1 is the first play time option.
     */
    public void setSelectedIndex(int index) {
        // Play time has no separate index field: the index is stored as the picker value. For
        // example, index 1 selects the first play-time label.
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
     * Recording duration as hours and 5-minute steps (0 is 0 min, 11 is 55 min).
     */
    public void setHours(int hours) {
        this.hours = hours;
        // Setting hours also turns on the hours layout for the recording option. As a result,
        // setMinutes is then read as a 5-minute step rather than as whole minutes.
        this.hoursUsed = true;
    }

    public int getHours() {
        return (hoursPicker != null) ? hoursPicker.getValue() : hours;
    }

    /**
     * Whole minutes, or the 5-minute step when hours are used.
     */
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutes() {
        return (minutesPicker != null) ? minutesPicker.getValue() : minutes;
    }

    /**
     * Seconds as 5-second steps (0 is 0 s, 11 is 55 s), next to whole minutes.
     */
    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return (secondsPicker != null) ? secondsPicker.getValue() : seconds;
    }

    /**
     * true: the minutes part of a minutes-and-seconds duration is limited to a short range.
     */
    public void setShortDuration(boolean shortDuration) {
        this.shortDuration = shortDuration;
    }

    /**
     * Lays the pickers side by side in landscape and one under the other in portrait.
     */
    public void updateLayout(boolean landscape) {
        // Does nothing before createFragment has built the layout. createFragment always starts
        // horizontal, so a portrait caller has to call this after each build.
        if (pickerLayout != null) {
            pickerLayout.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        }
    }

    @Override
    public AlertDialog createFragment(Activity activity) {
        AlertDialog.Builder builder = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();
        pickerLayout = new LinearLayout(activity);
        pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Drops the pickers of the previous build, so the getters don't read views of an old
        // dialog when this option doesn't make them. The hours and seconds pickers are cleared
        // only in the recording branch, the only branch that creates them.
        valuePicker = null;
        lowerPicker = null;
        upperPicker = null;
        minutesPicker = null;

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
                // Builds 21 labels for picker values 0..20 by subtracting 10. Value 0 shows -10,
                // value 10 shows 0, and value 20 shows +10. Only positive numbers get an explicit
                // plus sign.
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
            case MOD012_RECORDING_DURATION: {
                builder.setTitle(R.string.hdcameras_recording);
                // Twelve labels, 00, 05, ..., 55. Picker value n shows n*5, so value 11 shows 55.
                String[] steps = new String[STEP_COUNT];
                for (int i = 0; i < STEP_COUNT; i++) {
                    steps[i] = String.format("%02d", i * STEP);
                }
                hoursPicker = null;
                secondsPicker = null;
                if (hoursUsed) {
                    hoursPicker = createPicker(activity, 0, HOURS_MAX, hours, null);
                    minutesPicker = createPicker(activity, 0, STEP_COUNT - 1, minutes, steps);
                    pickerLayout.addView(hoursPicker);
                    pickerLayout.addView(minutesPicker);
                } else {
                    // shortDuration limits minutes to 0..1. Paired with the 5-second steps, the
                    // longest pick is then 1:55.
                    minutesPicker = createPicker(activity, 0, shortDuration ? SHORT_MINUTES_MAX : MINUTES_MAX, minutes, null);
                    secondsPicker = createPicker(activity, 0, STEP_COUNT - 1, seconds, steps);
                    pickerLayout.addView(minutesPicker);
                    pickerLayout.addView(secondsPicker);
                }
                break;
            }
            // The default label also covers any option without its own case, so a new constant
            // gets the play-time title and picker unless a case is added.
            case BAB032_PLAY_TIME_SETTING:
            default:
                builder.setTitle(R.string.hdcameras_lullaby_minute);
                valuePicker = createPicker(activity, 1, playTimeOptions.length, value, playTimeOptions);
                pickerLayout.addView(valuePicker);
                break;
        }
        builder.setView(pickerLayout);

        // OK and Cancel share the one activity listener, which tells them apart by the which
        // argument. With no listener the dialog gets no buttons.
        if (activity instanceof DialogInterface.OnClickListener) {
            DialogInterface.OnClickListener clickListener = (DialogInterface.OnClickListener) activity;
            builder.setPositiveButton(R.string.hdcameras_ok, clickListener)
                    .setNegativeButton(R.string.hdcameras_cancel, clickListener);
        }
        return builder.create();
    }

    /**
     * The labels are indexed by value minus min, so each label array must cover the full range.
     * Wrapping is turned off before setValue, so an out-of-range starting value is clamped to min
     * or max instead of wrapped around.
     */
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
        // The tag the activity's listener compares, to learn which picker dialog answered before
        // it calls the getters.
        return option.name();
    }
}
