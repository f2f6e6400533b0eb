/*
 * Edits one smart-control scenario for the device held in the SmartControlData extra. onCreate
 * binds the views, and onResume fills them through updateScenarioView from the
 * SmartControlScenarioEdit extra. Click, check-box and dialog callbacks then write each change
 * straight into the shared scenario object, while originalScenario keeps a clone that cancel and
 * back put back. Saving first runs checkOverlap, which expands start, end and weekday mask into
 * per-day ranges with buildTimeRanges and compares them through findOverlap against the device's
 * other enabled scenarios. A clash fills conflictInfo and shows an error; otherwise saveScenario
 * hands a JSON request to appSettings, and handleResponse stores the reply and moves on.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.SensorScenario;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.TimePickerDialog2;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreate as click listener for the editable fields and buttons and as
 * checked-change listener for the arm-mode and all-day boxes, so onClick and onCheckedChanged both
 * dispatch on view id.
 */
public class SmartControlMultiTriggerScenarioEditActivity extends SmartControlScenarioActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Text shown for a clash: time is "start - end" of the overlapping span, repeat names the
     * clashing weekdays and mode names the arm modes both scenarios share. checkOverlap fills it;
     * showConflictInfo and setupConflictDialog display it.
     */
    public static class ConflictInfo {
        public String mode;
        public String repeat;
        public String time;

        /**
         * Arguments come in the order time, repeat, mode, which differs from the order the fields
         * are declared.
         */
        ConflictInfo(String time, String repeat, String mode) {
            this.time = time;
            this.repeat = repeat;
            this.mode = mode;
        }
    }

    /**
     * Result of findOverlap: dayMask has bit i set for each day index i on which a range of the
     * two scenarios intersects, while overlapStart and overlapEnd are seconds of day taken from
     * the last intersecting pair found.
     */
    public static class OverlapResult {
        public int dayMask;
        public int overlapEnd;
        public int overlapStart;

        /**
         * All zero means no overlap; checkOverlap decides only on dayMask.
         */
        OverlapResult() {
            this.dayMask = 0;
            this.overlapStart = 0;
            this.overlapEnd = 0;
        }
    }

    /**
     * One day's coverage as up to two second-of-day ranges, [startA, endA) and [startB, endB).
     * buildTimeRanges uses A for a same-day span or for time spilling over from the previous day,
     * and B for a span running from its start to 86400; -1 at both ends marks a range as absent.
     */
    public static class TimeRange {
        public int endA;
        public int endB;
        public int startA;
        public int startB;

        /**
         * Parameter order is start and end of A, then start and end of B.
         */
        TimeRange(int sa, int ea, int sb, int eb) {
            this.startA = sa;
            this.endA = ea;
            this.startB = sb;
            this.endB = eb;
        }
    }

    private LinearLayout otherEndLayout;
    private LinearLayout triggerPeriodLayout;
    private LinearLayout operatingTimeLayout;
    private TextView nodeText;
    private TextView triggerSensorText;
    private TextView cameraStartTime;
    private TextView recordTime;
    private TextView otherStartTime;
    private TextView otherEndTime;
    private TextView otherEndTimeIndex;
    private TextView sensorStartTimeText;
    private TextView sensorEndTimeText;
    private TextView sensorStartTime;
    private TextView sensorEndTime;
    private TextView operatingTime;
    private Button okButton;
    private Button cancelButton;
    /**
     * Negative button of the most recently shown dialog, captured in onDialogShown; the duration
     * picker listeners disable it while every picker reads zero.
     */
    private Button dialogNegativeButton;
    private LinearLayout repeatOverlapLayout;
    private TextView repeatOverlapText;
    private LinearLayout modeOverlapLayout;
    private TextView modeOverlapText;
    private TextView dayOfRepeatText;
    private LinearLayout delayTimeLayout;
    private TextView delayTimeText;
    private LinearLayout allDayLayout;
    private CheckBox allDayCheckBox;
    private LinearLayout cameraStartLayout;
    private LinearLayout recordTimeLayout;
    private LinearLayout recordTimeSecLayout;
    private TextView recordTimeSecText;
    private TextView lightingDurationText;
    private TextView brightnessValueText;
    private TextView lightingPatternText;
    private CheckBox homeCheckBox;
    private CheckBox awayCheckBox;
    private CheckBox disarmCheckBox;
    private LinearLayout recordOverlapLayout;
    private TextView recordOverlapText;
    private TextView otherScheduleOverlapText;
    private LinearLayout detectionOverlapLayout;
    private TextView detectionOverlapText;
    /**
     * Pickers of the current duration dialog at pickerMinIndex, pickerSecIndex and
     * pickerHourIndex. setupTimeDialog replaces the entries whenever such a dialog is prepared,
     * and onDialogButtonClick reads and sums them.
     */
    private NumberPicker[] numberPickers;
    private NumberPicker brightnessPicker;
    /**
     * Highest index of the dimmer picker, needed to turn the chosen index back into a brightness
     * level.
     */
    private int maxBrightnessIndex;
    private NumberPicker lightDurationMinPicker;
    private NumberPicker lightDurationSecPicker;
    /**
     * Set by checkOverlap when it finds a clash; read by the conflict dialog and by
     * showConflictInfo.
     */
    private ConflictInfo conflictInfo;
    /**
     * The scenario being edited, taken from the SmartControlScenarioEdit extra; every dialog and
     * check box writes into this object directly.
     */
    private SensorScenario scenario;
    /**
     * Clone taken in updateScenarioView before any edit; cancel and back put it back under
     * SmartControlScenarioEdit so the edited object no longer sits in the extra.
     */
    private SensorScenario originalScenario;
    /**
     * Next-day text appended in parentheses to an end-time label whenever the end is not after the
     * start.
     */
    private String nextDayLabel;
    /**
     * Per-day ranges of the edited scenario, rebuilt on every checkOverlap call.
     */
    private ArrayList<TimeRange> sourceRanges;
    /**
     * Item picked from the trigger list (dialog 6); the neutral button of dialog 8 reopens the
     * editor with it.
     */
    private DeviceInfo selectedActionItem;
    /**
     * Neutral button of the repeat-days dialog, handed to toggleCheckBox when a day row is tapped.
     */
    private Button repeatDialogButton;
    private DeviceInfo deviceItem;
    /**
     * Device kind of the current device; it selects layouts, picker limits, titles and icons
     * throughout and is refreshed in updateScenarioView.
     */
    private int deviceKind;
    private LinearLayout cameraTimerLayout;
    private LinearLayout plugSettingLayout;
    private LinearLayout lightSettingLayout;
    private LinearLayout otherStartLayout;
    private LinearLayout otherScheduleOverlapLayout;
    /**
     * Icons for the device and trigger rows, set in updateScenarioView and updateThermostatView.
     */
    ImageView nodeImage = null;
    ImageView triggerSensorImage = null;
    /**
     * Indexes into numberPickers matching the order in which setupTimeDialog fills the slots.
     */
    private final int pickerMinIndex = 0;
    private final int pickerSecIndex = 1;
    private final int pickerHourIndex = 2;
    private LinearLayout triggerLabel;
    private LinearLayout nodeLabel;
    private LinearLayout timerLabel;
    private LinearLayout triggerPeriodLabel;
    private LinearLayout repeatLabel;
    private LinearLayout armModeLabel;

    /**
     * For each day index i, tests src range A against other's range A, and only if they miss
     * against other's range B, then does the same for src range B; each hit sets bit i. Src ranges
     * starting at -1 are skipped, and an absent range in other ends at -1, so no real start can
     * fall below it. other must hold an entry for every index of src, as the seven-entry lists
     * from buildTimeRanges do. For a=[3600,7200) and b=[5400,9000), neither exclusion holds, so
     * the bit is set and the span becomes [5400,7200).
     */
    public static OverlapResult findOverlap(ArrayList<TimeRange> src, ArrayList<TimeRange> other) {
        OverlapResult result = new OverlapResult();
        for (int i = 0; i < src.size(); i++) {
            TimeRange a = src.get(i);
            TimeRange b = other.get(i);
            if (a.startA != -1) {
                // Two ranges miss when one starts at or after the other's end; touching ranges
                // such as [0,3600) and [3600,7200) therefore do not clash.
                if (a.startA >= b.endA || b.startA >= a.endA) {
                    if (a.startA >= b.endB || b.startB >= a.endA) {
                    } else {
                        result.dayMask |= 1 << i;
                        // The overlap runs from the later of the two starts to the earlier of the
                        // two ends.
                        result.overlapStart = a.startA < b.startB ? b.startB : a.startA;
                        result.overlapEnd = a.endA < b.endB ? a.endA : b.endB;
                    }
                } else {
                    result.dayMask |= 1 << i;
                    result.overlapStart = a.startA < b.startA ? b.startA : a.startA;
                    result.overlapEnd = a.endA < b.endA ? a.endA : b.endA;
                }
            }
            // Same tests for src range B; a hit here overwrites any span recorded for range A on
            // the same or an earlier day.
            if (a.startB != -1) {
                if (a.startB >= b.endA || b.startA >= a.endB) {
                    if (a.startB >= b.endB || b.startB >= a.endB) {
                    } else {
                        result.dayMask |= 1 << i;
                        result.overlapStart = a.startB < b.startB ? b.startB : a.startB;
                        result.overlapEnd = a.endB < b.endB ? a.endB : b.endB;
                    }
                } else {
                    result.dayMask |= 1 << i;
                    result.overlapStart = a.startB < b.startA ? b.startA : a.startB;
                    result.overlapEnd = a.endB < b.endA ? a.endB : b.endA;
                }
            }
        }
        return result;
    }

    /**
     * Builds the duration picker view for dialog id, with currentSeconds as the stored duration.
     * operating_time and record_time_sec get minute and second pickers plus an hour picker except
     * for device kinds 2 and 132; record_time gets a single 1 to 15 minute picker. Listeners keep
     * dialogNegativeButton disabled while the total would be zero.
     */
    private void setupTimeDialog(int id, AlertDialog.Builder builder, int currentSeconds) {
        View view;
        switch (id) {
            case R.id.operating_time:
            case R.id.record_time_sec:
                // Hours are dropped here; the kinds 2 and 132 branch never shows them, and the
                // other branch reads hours from currentSeconds separately.
                int seconds = currentSeconds % 3600;
                // Both branches share the three-picker layout; the kind check below decides
                // whether the hour picker stays visible.
                view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_number_picker_multi_trigger_hour2, null);
                this.numberPickers[0] = (NumberPicker) view.findViewById(R.id.number_picker_min);
                this.numberPickers[1] = (NumberPicker) view.findViewById(R.id.number_picker_sec);
                this.numberPickers[2] = (NumberPicker) view.findViewById(R.id.number_picker_hour);
                // Device kinds 2 and 132 hide the hour picker and its label and separator, and
                // offer minutes 0 to 15 plus seconds in 10-second steps.
                if (this.deviceKind == 2 || this.deviceKind == 132) {
                    ((TextView) view.findViewById(R.id.number_picker_hour_text)).setVisibility(8);
                    this.numberPickers[2].setVisibility(8);
                    ((TextView) view.findViewById(R.id.number_picker_hour_separator)).setVisibility(8);
                    // Camera durations are rounded up to 10-second steps, capped at 15 minutes
                    if (seconds % 10 > 0) {
                        // For 125 s: (125 + 9) / 10 * 10 = 130, so the pickers open at 2 minutes
                        // and index 1 ("10"). 895 s gives 900, and anything rounding above 900 is
                        // held at 900.
                        seconds = (((seconds + 9) / 10) * 10) > 900 ? 900 : ((seconds + 9) / 10) * 10;
                    }
                    // The second picker's value is an index into values, so 30 s becomes index 3.
                    int sec = (seconds % 60) / 10;
                    int minutes = seconds / 60;
                    this.numberPickers[0].setMaxValue(15);
                    this.numberPickers[0].setMinValue(0);
                    this.numberPickers[0].setValue(minutes);
                    this.numberPickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            // At 15 minutes the seconds are forced to 0 and locked, which keeps
                            // the total at or below 900 s.
                            if (newVal == 15) {
                                SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[1].setValue(0);
                                SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[1].setEnabled(false);
                            } else {
                                SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[1].setEnabled(true);
                                // Zero minutes with zero seconds would be an empty duration, so
                                // the button is disabled until one picker moves.
                                if (newVal == 0 && SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[1].getValue() == 0) {
                                    SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(false);
                                    return;
                                }
                            }
                            SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(true);
                        }
                    });
                    // Display labels for indexes 0 to 5; onDialogButtonClick multiplies the chosen
                    // index by 10 to get seconds.
                    String[] values = new String[]{"0", "10", "20", "30", "40", "50"};
                    this.numberPickers[1].setDisplayedValues(values);
                    // Opening at the 15-minute cap locks the seconds picker, as the minute
                    // listener would.
                    if (minutes == 15) {
                        this.numberPickers[1].setEnabled(false);
                    }
                    this.numberPickers[1].setMinValue(0);
                    this.numberPickers[1].setMaxValue(5);
                    this.numberPickers[1].setValue(sec);
                    this.numberPickers[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            if (newVal == 0 && SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[0].getValue() == 0) {
                                SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(false);
                            } else {
                                SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(true);
                            }
                        }
                    });
                    builder.setView(view);
                    return;
                }
                // Other kinds take hours 0 to 24 from the full duration; for 5430 s that is 1
                // hour, and 5430 % 3600 = 1830 then gives 30 minutes and 30 seconds below.
                int hours = currentSeconds / 3600;
                this.numberPickers[2].setMinValue(0);
                this.numberPickers[2].setMaxValue(24);
                this.numberPickers[2].setValue(hours);
                // 24 hours is the ceiling, so minutes and seconds are zeroed and locked there,
                // both on opening and through the hour listener.
                if (hours == 24) {
                    this.numberPickers[0].setEnabled(false);
                    this.numberPickers[1].setEnabled(false);
                }
                this.numberPickers[2].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (newVal == 24) {
                            SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[0].setValue(0);
                            SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[0].setEnabled(false);
                            SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[1].setValue(0);
                            SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[1].setEnabled(false);
                        } else {
                            SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[1].setEnabled(true);
                            SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[0].setEnabled(true);
                            // All three pickers at zero would give an empty duration, so the
                            // button is disabled.
                            if (newVal == 0 && SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[0].getValue() == 0 && SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[1].getValue() == 0) {
                                SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(false);
                                return;
                            }
                        }
                        SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(true);
                    }
                });
                this.numberPickers[0].setMinValue(0);
                this.numberPickers[0].setMaxValue(59);
                this.numberPickers[0].setValue(seconds / 60);
                // The minute and second listeners repeat the all-zero check against the other two
                // pickers.
                this.numberPickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (newVal == 0 && SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[2].getValue() == 0 && SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[1].getValue() == 0) {
                            SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(false);
                        } else {
                            SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(true);
                        }
                    }
                });
                this.numberPickers[1].setMinValue(0);
                this.numberPickers[1].setMaxValue(59);
                this.numberPickers[1].setValue(seconds % 60);
                this.numberPickers[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (newVal == 0 && SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[2].getValue() == 0 && SmartControlMultiTriggerScenarioEditActivity.this.numberPickers[0].getValue() == 0) {
                            SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(false);
                        } else {
                            SmartControlMultiTriggerScenarioEditActivity.this.dialogNegativeButton.setEnabled(true);
                        }
                    }
                });
                builder.setView(view);
                return;
            // Minute-only layout with 1 to 15 minutes; currentSeconds is the scenario's duration
            // here, so 600 s opens at 10.
            case R.id.record_time:
                view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_number_picker_multi_trigger_minute, null);
                this.numberPickers[0] = (NumberPicker) view.findViewById(R.id.number_picker_min);
                this.numberPickers[1] = (NumberPicker) view.findViewById(R.id.number_picker_sec);
                // A minimum of 1 means this dialog can never yield a zero duration.
                this.numberPickers[0].setMinValue(1);
                this.numberPickers[0].setMaxValue(15);
                this.numberPickers[0].setValue(currentSeconds / 60);
                // The second picker exists in this layout but is hidden together with its label.
                this.numberPickers[1].setVisibility(8);
                view.findViewById(R.id.number_picker_sec_text).setVisibility(8);
                builder.setView(view);
                return;
            // Unknown ids still get a view so the dialog can show; the id is logged.
            default:
                view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_number_picker_multi_trigger_minute, null);
                CameraLogger.logErrorTrace("invalid dialog kind:" + id);
                builder.setView(view);
                return;
        }
    }

    /**
     * Prepares the light-duration dialog from the operating time: minutes 0 to 3 and seconds in
     * 5-second steps shown as 0 to 55. Both listeners force the seconds to 0 while minutes is 3,
     * so the picked time never exceeds 180 s; onDialogButtonClick turns the pair back into
     * seconds.
     */
    private void setupLightDurationDialog(AlertDialog.Builder alertDialogBuilder) {
        View view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_number_picker_motion_light_minute, null);
        this.lightDurationMinPicker = (NumberPicker) view.findViewById(R.id.light_duration_min);
        this.lightDurationSecPicker = (NumberPicker) view.findViewById(R.id.light_duration_sec);
        int min = this.scenario.getOperatingTime() / 60;
        int sec = this.scenario.getOperatingTime() % 60;
        this.lightDurationMinPicker.setMaxValue(3);
        this.lightDurationMinPicker.setMinValue(0);
        this.lightDurationMinPicker.setValue(min);
        this.lightDurationMinPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 3) {
                    SmartControlMultiTriggerScenarioEditActivity.this.lightDurationSecPicker.setValue(0);
                }
            }
        });
        this.lightDurationSecPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (SmartControlMultiTriggerScenarioEditActivity.this.lightDurationMinPicker.getValue() == 3) {
                    picker.setValue(0);
                }
            }
        });
        String[] secDisplay = new String[]{"0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        this.lightDurationSecPicker.setDisplayedValues(secDisplay);
        this.lightDurationSecPicker.setMinValue(0);
        this.lightDurationSecPicker.setMaxValue(11);
        // For 95 s: min 1 and sec 35, index 7 ("35"). Values between steps round down, so 97 s
        // also lands on index 7.
        this.lightDurationSecPicker.setValue(sec / 5);
        alertDialogBuilder.setView(view);
    }

    /**
     * Marks a clash on screen by turning section labels red and showing overlap rows. Kind 1
     * scenarios show the time under the record row for device kind 2 and under the other-schedule
     * row otherwise; other kinds use the detection row. Repeat and arm-mode rows are filled in
     * every case.
     */
    private void showConflictInfo(ConflictInfo conflictInfo) {
        if (this.scenario.scenarioKind == 1) {
            ((TextView) this.timerLabel.findViewById(R.id.statusbar_notification_label)).setTextColor(getResources().getColor(R.color.hmdect_text_red));
            if (this.deviceKind == 2) {
                this.recordOverlapText.setText(" : " + conflictInfo.time);
                this.recordOverlapLayout.setVisibility(0);
            } else {
                this.otherScheduleOverlapText.setText(" : " + conflictInfo.time);
                this.otherScheduleOverlapLayout.setVisibility(0);
            }
        } else {
            ((TextView) this.triggerPeriodLabel.findViewById(R.id.statusbar_notification_label)).setTextColor(getResources().getColor(R.color.hmdect_text_red));
            this.detectionOverlapText.setText(" : " + conflictInfo.time);
            this.detectionOverlapLayout.setVisibility(0);
        }
        ((TextView) this.repeatLabel.findViewById(R.id.statusbar_notification_label)).setTextColor(getResources().getColor(R.color.hmdect_text_red));
        ((TextView) this.armModeLabel.findViewById(R.id.statusbar_notification_label)).setTextColor(getResources().getColor(R.color.hmdect_text_red));
        this.repeatOverlapText.setText(conflictInfo.repeat);
        this.repeatOverlapLayout.setVisibility(0);
        this.modeOverlapText.setText(conflictInfo.mode);
        this.modeOverlapLayout.setVisibility(0);
    }

    /**
     * Views bound in onCreate for the repeat and arm-mode rows, the thermostat profile list, and
     * the dimmer section.
     */
    private LinearLayout repeatDayLayout = null;
    private LinearLayout armModeLayout = null;
    private LinearLayout thermostatListLayout = null;
    private LinearLayout thermostatSettoLabel = null;
    private LinearLayout thermostatEdit1 = null;
    private LinearLayout thermostatEdit2 = null;
    private LinearLayout thermostatEdit3 = null;
    private RadioButton radioButton1 = null;
    private RadioButton radioButton2 = null;
    private RadioButton radioButton3 = null;
    private ImageButton imageButton1 = null;
    private ImageButton imageButton2 = null;
    private ImageButton imageButton3 = null;
    private TextView typeName1 = null;
    private TextView typeName2 = null;
    private TextView typeName3 = null;
    private TextView operatingTimeIndex = null;
    private LinearLayout dimmerLabel = null;
    private LinearLayout dimmerLayout = null;
    private TextView brightnessDimmerText = null;

    /**
     * Keeps the three profile radio buttons mutually exclusive; every caller passes exactly one
     * true.
     */
    private void setRadioChecked(boolean radio1, boolean radio2, boolean radio3) {
        this.radioButton1.setChecked(radio1);
        this.radioButton2.setChecked(radio2);
        this.radioButton3.setChecked(radio3);
    }

    /**
     * Fills every section from the SmartControlData and SmartControlScenarioEdit extras; onResume
     * calls it, so it reruns each time the screen comes back. Kind 131 gets only the profile list
     * in place of the timer, repeat and arm-mode sections; every other kind gets rows chosen by
     * scenarioKind and deviceKind.
     */
    private void updateScenarioView() {
        this.deviceItem = (DeviceInfo) this.appSettings.getExtra2("SmartControlData");
        if (this.deviceItem.getDeviceKind() == 131) {
            this.timerLabel.setVisibility(8);
            this.cameraTimerLayout.setVisibility(8);
            this.plugSettingLayout.setVisibility(8);
            this.lightSettingLayout.setVisibility(8);
            this.triggerPeriodLayout.setVisibility(8);
            this.repeatLabel.setVisibility(8);
            this.repeatDayLayout.setVisibility(8);
            this.repeatOverlapLayout.setVisibility(8);
            this.armModeLayout.setVisibility(8);
            this.thermostatListLayout.setVisibility(0);
            this.dimmerLabel.setVisibility(8);
            this.dimmerLayout.setVisibility(8);
            updateThermostatView();
        } else {
            this.thermostatListLayout.setVisibility(8);
            String deviceName = this.deviceItem.getName();
            int areaNo = this.deviceItem.getDeviceAreaNo();
            String areaName = "";
            // Area 31 maps to the shared location_other text, and negative numbers leave the area
            // blank.
            if (areaNo == 31) {
                areaName = getResources().getString(R.string.location_other);
            } else if (areaNo >= 0) {
                areaName = this.appSettings.getEntryText(areaNo);
            }
            // Area is wrapped to width 12 and joined with the device name to width 27.
            this.nodeText.setText(DeviceInfo.joinLabel(this.appSettings, DeviceInfo.joinLabelWrapped(this.appSettings, "", areaName, 12, false), deviceName, 27));
            int devid = R.drawable.title_camera;
            // Uses deviceKind as set in onCreate, which is reassigned from the same device further
            // down; kinds without a case keep the title_camera image.
            switch (this.deviceKind) {
                case 2:
                    devid = R.drawable.title_camera;
                    break;
                case 3:
                    devid = R.drawable.title_plug;
                    break;
                case 18:
                    devid = R.drawable.mt_sensorlight;
                    break;
                case 20:
                case 21:
                    devid = R.drawable.title_smartswitch;
                    break;
                case 132:
                    devid = R.drawable.hdcam_mt_hdcam;
                    break;
            }
            this.nodeImage.setImageResource(devid);
            this.scenario = (SensorScenario) this.appSettings.getExtra2("SmartControlScenarioEdit");
            // The clone taken here is what cancel and back restore, so later edits only touch
            // scenario.
            this.originalScenario = (SensorScenario) this.scenario.clone();
            int scenarioKind = this.scenario.scenarioKind;
            this.deviceKind = this.deviceItem.getDeviceKind();
            int timePickerId;
            // Kind 1 scenarios get no trigger sensor or operating time, only a start plus either a
            // duration (device kind 2) or an end time (kinds 3, 20 and 21).
            if (scenarioKind == 1) {
                this.triggerSensorText.setText(R.string.setting_schedule);
                this.lightSettingLayout.setVisibility(8);
                this.operatingTimeLayout.setVisibility(8);
                this.triggerPeriodLayout.setVisibility(8);
                if (this.deviceKind == 2) {
                    this.cameraTimerLayout.setVisibility(0);
                    this.plugSettingLayout.setVisibility(8);
                    this.recordTimeSecLayout.setVisibility(8);
                    this.cameraStartTime.setText(this.scenario.getStartTimeText());
                    this.recordTime.setText(SensorScenario.formatDuration(this.scenario.getDurationSeconds(), 0, 0));
                } else if (this.deviceKind == 3 || this.deviceKind == 20 || this.deviceKind == 21) {
                    this.plugSettingLayout.setVisibility(0);
                    this.cameraTimerLayout.setVisibility(8);
                    this.delayTimeLayout.setVisibility(8);
                    this.otherStartTime.setText(this.scenario.getStartTimeText());
                    this.otherEndTime.setText(this.scenario.getEndTimeText());
                    int st = this.scenario.getStartSeconds();
                    int et = this.scenario.getEndSeconds();
                    this.otherEndTimeIndex.setText(R.string.end_time);
                    // An end not after the start is read as falling on the next day, so 22:00 to
                    // 06:00 gets the next-day suffix on the label.
                    if (et <= st) {
                        this.otherEndTimeIndex.append("\n(");
                        this.otherEndTimeIndex.append(this.nextDayLabel);
                        this.otherEndTimeIndex.append(")");
                    }
                }
                this.triggerSensorImage.setImageResource(R.drawable.mt_schedule);
            } else {
                // Other scenario kinds use the operating time in seconds, whose layout depends on
                // the device kind.
                timePickerId = this.scenario.getOperatingTime();
                if (this.deviceKind == 2 || this.deviceKind == 132) {
                    this.cameraTimerLayout.setVisibility(0);
                    this.plugSettingLayout.setVisibility(8);
                    this.lightSettingLayout.setVisibility(8);
                    this.cameraStartLayout.setVisibility(8);
                    this.recordTimeLayout.setVisibility(8);
                    this.triggerPeriodLayout.setVisibility(0);
                    // Data interface versions below 330 hide the all-day option for kinds 2, 132
                    // and 3; kinds 20 and 21 always show it.
                    if (this.appSettings.getDataInterfaceVersion() < 330) {
                        this.allDayLayout.setVisibility(8);
                    }
                    this.recordTimeSecText.setText(SensorScenario.formatMinutesSeconds(timePickerId));
                } else if (this.deviceKind == 20 || this.deviceKind == 21) {
                    this.cameraTimerLayout.setVisibility(8);
                    this.plugSettingLayout.setVisibility(0);
                    this.lightSettingLayout.setVisibility(8);
                    this.operatingTimeLayout.setVisibility(0);
                    this.otherStartLayout.setVisibility(8);
                    this.otherEndLayout.setVisibility(8);
                    this.triggerPeriodLayout.setVisibility(0);
                    this.allDayLayout.setVisibility(0);
                    // Sensor kind 13 adds the delay row showing the current entry delay.
                    if (this.scenario.getSensorKind() == 13) {
                        this.delayTimeLayout.setVisibility(0);
                        this.delayTimeText.setText(this.scenario.getEntryDelayText());
                    } else {
                        this.delayTimeLayout.setVisibility(8);
                    }
                    this.operatingTimeIndex.setText(R.string.setting_light_on_time);
                    this.operatingTime.setText(SensorScenario.formatDuration(timePickerId, 1, 1));
                } else if (this.deviceKind == 3) {
                    this.cameraTimerLayout.setVisibility(8);
                    this.plugSettingLayout.setVisibility(0);
                    this.lightSettingLayout.setVisibility(8);
                    this.operatingTimeLayout.setVisibility(0);
                    this.otherStartLayout.setVisibility(8);
                    this.otherEndLayout.setVisibility(8);
                    this.triggerPeriodLayout.setVisibility(0);
                    if (this.appSettings.getDataInterfaceVersion() < 330) {
                        this.allDayLayout.setVisibility(8);
                    }
                    if (this.scenario.getSensorKind() == 13) {
                        this.delayTimeLayout.setVisibility(0);
                        this.delayTimeText.setText(this.scenario.getEntryDelayText());
                    } else {
                        this.delayTimeLayout.setVisibility(8);
                    }
                    this.operatingTime.setText(SensorScenario.formatDuration(timePickerId, 1, 1));
                } else {
                    this.cameraTimerLayout.setVisibility(8);
                    this.plugSettingLayout.setVisibility(8);
                    this.lightSettingLayout.setVisibility(0);
                    this.triggerPeriodLayout.setVisibility(8);
                    this.lightingDurationText.setText(this.scenario.getOperatingTimeText());
                    this.brightnessValueText.setText(this.scenario.getBrightnessText());
                    this.lightingPatternText.setText(this.scenario.getLightingPatternText());
                }
                // Builds the trigger label: sensor kind 7 gets a fixed text, the listed kinds get
                // area, sensor name and a motion, sound or temperature word, and the rest go
                // through formatLocationLabel.
                int sensorKind = this.scenario.sensorKind;
                String sensorText;
                if (sensorKind == 7) {
                    sensorText = getResources().getString(R.string.setting_into_wifi);
                } else if (sensorKind == 3 || sensorKind == 4 || sensorKind == 5 || sensorKind == 6 || sensorKind == 13 || sensorKind == 18 || sensorKind == 19 || sensorKind == 20) {
                    int sensorAreaNo = this.scenario.sensorAreaNo;
                    areaName = "";
                    if (sensorAreaNo == 31) {
                        areaName = getResources().getString(R.string.location_other);
                    } else if (sensorAreaNo == 255) {
                        areaName = getResources().getString(R.string.base_unit);
                    } else if (sensorAreaNo >= 0) {
                        areaName = this.appSettings.getEntryText(sensorAreaNo);
                    }
                    areaName = DeviceInfo.joinLabelWrapped(this.appSettings, "", areaName, 30, false);
                    if (sensorKind == 3 || sensorKind == 4 || sensorKind == 13 || sensorKind == 18) {
                        sensorText = getResources().getString(R.string.setting_sensor_motion);
                    } else if (sensorKind == 5 || sensorKind == 19) {
                        sensorText = getResources().getString(R.string.setting_sensor_sound);
                    } else {
                        sensorText = getResources().getString(R.string.setting_sensor_temperature);
                    }
                    sensorText = this.scenario.getSensorName().concat(sensorText);
                    sensorText = DeviceInfo.joinLabel(this.appSettings, areaName, sensorText, 0);
                } else {
                    sensorText = DeviceInfo.formatLocationLabel(this.appSettings, this.scenario.sensorAreaNo, this.scenario.getSensorName(), 0);
                }
                this.triggerSensorText.setText(sensorText);
                this.triggerSensorImage.setImageResource(DeviceInfo.getSensorIcon(sensorKind, true));
                this.sensorStartTime.setText(this.scenario.getStartTimeText());
                this.sensorEndTime.setText(this.scenario.getEndTimeText());
                int st = this.scenario.getStartSeconds();
                int et = this.scenario.getEndSeconds();
                this.sensorEndTimeText.setText(R.string.end_time);
                // Same next-day rule as the kind 1 end label, applied to the sensor time window.
                if (et <= st) {
                    this.sensorEndTimeText.append("\n(");
                    this.sensorEndTimeText.append(this.nextDayLabel);
                    this.sensorEndTimeText.append(")");
                }
            }
            // The dimmer section appears only for device kind 20.
            if (this.deviceKind == 20) {
                this.brightnessDimmerText.setText(String.valueOf(this.scenario.getDimmerBrightness()));
                this.dimmerLabel.setVisibility(0);
                this.dimmerLayout.setVisibility(0);
            } else {
                this.dimmerLabel.setVisibility(8);
                this.dimmerLayout.setVisibility(8);
            }
            // Any number other than 255 fixes the trigger and device: the fields look disabled and
            // onClick answers taps on them with a notice instead of a list.
            if (this.scenario.scenarioNo != 255) {
                this.triggerSensorText.setBackgroundResource(R.drawable.selector_button_shape_disable);
                this.nodeText.setBackgroundResource(R.drawable.selector_button_shape_disable);
            }
            // Kind 1 scenarios, and sensor kind 7 on displays wider than 320 pixels, get 10 dp of
            // top and bottom padding on the trigger text, converted through the display density.
            if (scenarioKind == 1 || (this.scenario.sensorKind == 7 && getWindowManager().getDefaultDisplay().getWidth() > 320)) {
                int newPading = (int) (10.0f * getResources().getDisplayMetrics().density);
                this.triggerSensorText.setPadding(this.triggerSensorText.getPaddingLeft(), newPading, this.triggerSensorText.getPaddingRight(), newPading);
            }
            // A setChecked that changes a box calls onCheckedChanged, which rebuilds scenario.mode
            // from the boxes checked at that moment, so each later test here reads the mode it
            // leaves. Bits: 2 home, 4 away, 1 disarm, 16 all day.
            this.dayOfRepeatText.setText(DeviceInfo.getWeekdayNames(this.scenario.week));
            if ((this.scenario.mode & 2) != 0) {
                this.homeCheckBox.setChecked(true);
            }
            if ((this.scenario.mode & 4) != 0) {
                this.awayCheckBox.setChecked(true);
            }
            if ((this.scenario.mode & 1) != 0) {
                this.disarmCheckBox.setChecked(true);
            }
            if ((this.scenario.mode & 16) != 0) {
                this.allDayCheckBox.setChecked(true);
            } else {
                this.allDayCheckBox.setChecked(false);
            }
            // A conflict handed over in the SmartControlConflictInfo extra is shown once and then
            // cleared; otherwise a disabled scenario is checked again so its clash is visible on
            // arrival.
            ConflictInfo info = (ConflictInfo) this.appSettings.getExtra2("SmartControlConflictInfo");
            if (info != null) {
                showConflictInfo(info);
                this.appSettings.putProperty("SmartControlConflictInfo", (Object) null);
            } else if (!this.scenario.enable && checkOverlap()) {
                showConflictInfo(this.conflictInfo);
            }
        }
    }

    /**
     * Thermostat view: sets the selected thermostat in repository, shows trigger kind 1, 2 or 3 as
     * label and icon, and checks the radio row matching the profile type. Trigger kinds outside 1
     * to 3 leave the label empty and the image resource 0.
     */
    private void updateThermostatView() {
        deviceItem = (DeviceInfo) appSettings.getExtra2("SmartControlData");
        scenario = (SensorScenario) appSettings.getExtra2("SmartControlScenarioEdit");
        repository.setSelectedDeviceId(deviceItem.getThermostatId());
        String deviceName = deviceItem.getName();

        deviceName = DeviceInfo.joinLabel(appSettings, "", deviceName, 27);
        nodeText.setText(deviceName);
        nodeImage.setImageResource(R.drawable.title_thermostat);

        int drawId = 0;
        String triggerKindStr = "";

        switch (scenario.getTriggerKind()) {
            case 1:
                triggerKindStr = getString(R.string.arm_at_home);
                drawId = R.drawable.sc_homearm_act;
                break;
            case 2:
                triggerKindStr = getString(R.string.arm_away);
                drawId = R.drawable.sc_outarm_act;
                break;
            case 3:
                triggerKindStr = getString(R.string.sensor_disarm);
                drawId = R.drawable.sc_disarm_act;
                break;
        }
        triggerKindStr = DeviceInfo.joinLabelWrapped(appSettings, "", triggerKindStr, 12, false);
        triggerSensorText.setText(triggerKindStr);
        triggerSensorImage.setImageResource(drawId);

        if (scenario.scenarioNo != 255) {
            triggerSensorText.setBackgroundResource(R.drawable.selector_button_shape_disable);
            nodeText.setBackgroundResource(R.drawable.selector_button_shape_disable);
        }
        // Thermostat trigger and device labels always get 10 dp of top and bottom padding.
        int newPading = (int) (10.0f * getResources().getDisplayMetrics().density);
        triggerSensorText.setPadding(triggerSensorText.getPaddingLeft(), newPading, triggerSensorText.getPaddingRight(), newPading);
        nodeText.setPadding(nodeText.getPaddingLeft(), newPading, nodeText.getPaddingRight(), newPading);

        int profileType = scenario.getProfileType();
        switch (profileType) {
            case 1:
                setRadioChecked(true, false, false);
                break;
            case 2:
                setRadioChecked(false, true, false);
                break;
            case 3:
                setRadioChecked(false, false, true);
                break;
            // A profile type outside 1 to 3 falls back to 1, which is also what the status records
            // below.
            default:
                CameraLogger.logTrace("profileType is 0 -> change to 1");
                setRadioChecked(true, false, false);
                profileType = 1;
                break;
        }
        // Status carries the checked profile; saveScenario sends it as profileType.
        scenario.setStatus(profileType);
    }

    /**
     * Row taps only move the radio selection and status. The image buttons choose which profile to
     * edit, store that row's label, write the scenario back to the extra and open the thermostat
     * edit screen.
     */
    private void setupThermostatListeners() {
        thermostatEdit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scenario.setStatus(1);
                setRadioChecked(true, false, false);
            }
        });
        thermostatEdit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scenario.setStatus(2);
                setRadioChecked(false, true, false);
            }
        });
        thermostatEdit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scenario.setStatus(3);
                setRadioChecked(false, false, true);
            }
        });
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scenario.setProfileType(1);
                scenario.setLabel((String) typeName1.getText());
                appSettings.putProperty("SmartControlScenarioEdit", scenario);
                appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER_THERMOSTAT_EDIT);
            }
        });
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scenario.setProfileType(2);
                scenario.setLabel((String) typeName2.getText());
                appSettings.putProperty("SmartControlScenarioEdit", scenario);
                appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER_THERMOSTAT_EDIT);
            }
        });
        imageButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scenario.setProfileType(3);
                scenario.setLabel((String) typeName3.getText());
                appSettings.putProperty("SmartControlScenarioEdit", scenario);
                appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER_THERMOSTAT_EDIT);
            }
        });
    }

    /**
     * Runs checkOverlap first; a clash shows an error dialog (tag 11 for kind 131,
     * R.string.conflict otherwise, whose button or cancel then calls showConflictInfo) and nothing
     * is sent. Without a clash it builds the request JSON and passes it to appSettings with
     * setLastUsedBaseNo(632) or (1207), the same numbers handleScenarioResponse handles as request
     * codes.
     */
    private void saveScenario() {
        if (checkOverlap()) {
            ViewManager.TransitionRequest transitionRequest;
            if (this.deviceItem.getDeviceKind() == 131) {
                transitionRequest = new ViewManager.TransitionRequest(
                        11,
                        R.string.error,
                        R.string.thermostat_conflict_err_msg,
                        new ViewManager.TransitionParams(R.string.ok));
            } else {
                transitionRequest = new ViewManager.TransitionRequest(
                        R.string.conflict, R.string.error, -1,
                        new ViewManager.TransitionParams(R.string.ok));
            }
            showDialogRequest(transitionRequest);
            return;
        }
        int i;
        try {
            JSONObject sendJObj = new JSONObject();
            if (this.deviceItem.getDeviceKind() != 131) {
                // Request for other kinds carries the scenario's own fields, with enable always
                // sent as true.
                sendJObj.put("scenarioNo", this.scenario.scenarioNo);
                sendJObj.put("scenarioKind", this.scenario.scenarioKind);
                sendJObj.put("deviceNo", this.deviceItem.getDeviceNo());
                sendJObj.put("sensorNo", this.scenario.sensorNo);
                sendJObj.put("sensorKind", this.scenario.sensorKind);
                sendJObj.put("startingTime", this.scenario.getStartingTime());
                sendJObj.put("endingTime", this.scenario.getEndingTime());
                sendJObj.put("operatingTime", this.scenario.operatingTime);
                sendJObj.put("mode", this.scenario.mode);
                sendJObj.put("week", this.scenario.week);
                sendJObj.put("enable", true);
                // Fields added by data interface version: 330 adds entry delay and, for device
                // kind 18, lighting pattern and brightness; 340 adds dimmer brightness for kind
                // 20.
                if (this.appSettings.getDataInterfaceVersion() >= 330) {
                    sendJObj.put("entryDelayTimer", this.scenario.getEntryDelayTimer());
                    if (this.deviceKind == 18) {
                        sendJObj.put("lightingPattern", this.scenario.getLightingPattern());
                        sendJObj.put("brightness", this.scenario.getBrightness());
                    }
                }
                if (this.appSettings.getDataInterfaceVersion() >= 340 && this.deviceKind == 20) {
                    sendJObj.put("dimmerBrightness", this.scenario.getDimmerBrightness());
                }
                this.appSettings.setCameraInfo(sendJObj);
                this.appSettings.setLastUsedBaseNo(632);
            } else {
                // Thermostat request sends scenarioKind 4 and the device's full profile list, one
                // object per action, with profileType taken from getStatus, which follows the
                // checked radio row.
                sendJObj.put("serverId", 2);
                sendJObj.put("userId", this.repository.getUserId());
                sendJObj.put("deviceKind", 131);
                sendJObj.put("thermostatId", this.deviceItem.getThermostatId());
                sendJObj.put("thermostatName", this.deviceItem.getName());
                sendJObj.put("scenarioKind", 4);
                sendJObj.put("scenarioNo", this.scenario.scenarioNo);
                sendJObj.put("enable", true);
                sendJObj.put("triggerKind", this.scenario.getTriggerKind());
                sendJObj.put("profileType", this.scenario.getStatus());
                JSONArray profileList = new JSONArray();
                for (i = 0; i < this.deviceItem.getActions().size(); i++) {
                    JSONObject profile = new JSONObject();
                    profile.put("triggerKind", this.deviceItem.getAction(i).triggerKind);
                    profile.put("profileType", this.deviceItem.getAction(i).profileType);
                    profile.put("mode", this.deviceItem.getAction(i).mode);
                    profile.put("heatSetPoint", this.deviceItem.getAction(i).heatSetPoint);
                    profile.put("coolSetPoint", this.deviceItem.getAction(i).coolSetPoint);
                    profile.put("status", this.deviceItem.getAction(i).status);
                    profile.put("fan", this.deviceItem.getAction(i).fan);
                    profileList.put(profile);
                }
                sendJObj.put("profileList", profileList);
                sendJObj.put("units", this.deviceItem.getDisplayMode());
                this.appSettings.setCameraInfo(sendJObj);
                this.appSettings.setLastUsedBaseNo(1207);
            }
            // Number 255 sets battery level 1, any other number 0.
            if (this.scenario.scenarioNo == 255) {
                this.appSettings.setBatteryLevel(1);
            } else {
                this.appSettings.setBatteryLevel(0);
            }
            recordUserInteraction();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the edited scenario clashes with another enabled scenario of the same
     * device, rebuilding sourceRanges on the way. For kind 131 a clash is another scenario with
     * the same trigger kind, and conflictInfo is left as it was. Otherwise kind 1 compares only
     * with kind 1, other kinds only with non-1 scenarios of the same sensor number and kind; its
     * own number is skipped, modes must share a bit, and per-day ranges must intersect. The first
     * clash fills conflictInfo and ends the search.
     */
    private boolean checkOverlap() {
        int i;
        int scenarioNum = this.deviceItem.getScenarioNum();
        int scenarioNo = this.scenario.scenarioNo;
        int startSec = this.scenario.getStartSecondsOfDay();
        int endSec = this.scenario.getEndSecondsOfDay();
        int week = this.scenario.week;
        int mode = this.scenario.mode;
        this.sourceRanges = buildTimeRanges(startSec, endSec, week);
        CameraLogger.logTrace("** src ** start:" + startSec + ", end:" + endSec);
        for (i = 0; i < scenarioNum; i++) {
            String str;
            SensorScenario other = this.deviceItem.getEntry(i);
            // Disabled scenarios never count as a clash and are skipped without a log line.
            if (!other.enable) {
                continue;
            } else if (this.deviceItem.getDeviceKind() == 131) {
                if (other.scenarioNo != scenarioNo) {
                    if (other.triggerKind == this.scenario.triggerKind) {
                        return true;
                    }
                    continue;
                }
                str = "** skip this scenario **";
            } else if (this.scenario.scenarioKind == 1 && other.scenarioKind != 1) {
                str = "** skip sensor scenario **";
            } else if (this.scenario.scenarioKind != 1 && (other.scenarioKind == 1
                    || this.scenario.sensorNo != other.sensorNo || this.scenario.sensorKind != other.sensorKind)) {
                continue;
            } else if (other.scenarioNo == scenarioNo) {
                str = "** skip this scenario **";
            } else if ((other.mode & mode) == 0) {
                str = "** skip other scenario. mode do not overlap. **";
            } else {
                int start = other.getStartSecondsOfDay();
                int end = other.getEndSecondsOfDay();
                ArrayList<TimeRange> otherRanges = buildTimeRanges(start, end, other.week);
                CameraLogger.logTrace("**other** start:" + start + ", end:" + end);
                OverlapResult result = findOverlap(this.sourceRanges, otherRanges);
                // A dayMask of 0 means no day intersected, so the loop moves to the next scenario.
                if (result.dayMask <= 0) {
                    str = "** time do not overlap. **";
                } else {
                    CameraLogger.logTrace("** OVERLAP! **");
                    int overlapMode = other.mode & mode;
                    String strStart;
                    // Each overlap edge is matched against this scenario's start and end and then
                    // the other's start to pick formatted text; any other value is shown with the
                    // other scenario's end time.
                    if (result.overlapStart == startSec) {
                        strStart = this.scenario.getStartTimeFormatted();
                    } else if (result.overlapStart == endSec) {
                        strStart = this.scenario.getEndTimeFormatted();
                    } else if (result.overlapStart == start) {
                        strStart = other.getStartTimeFormatted();
                    } else {
                        strStart = other.getEndTimeFormatted();
                    }
                    String strEnd;
                    if (result.overlapEnd == startSec) {
                        strEnd = this.scenario.getStartTimeFormatted();
                    } else if (result.overlapEnd == endSec) {
                        strEnd = this.scenario.getEndTimeFormatted();
                    } else if (result.overlapEnd == start) {
                        strEnd = other.getStartTimeFormatted();
                    } else {
                        strEnd = other.getEndTimeFormatted();
                    }
                    // other.mode & mode keeps only the arm modes both scenarios share for the mode
                    // text.
                    this.conflictInfo = new ConflictInfo(strStart + " - " + strEnd, DeviceInfo.getWeekdayNames(result.dayMask), DeviceInfo.getArmModeNames(overlapMode));
                    return true;
                }
            }
            CameraLogger.logTrace(str);
        }
        return false;
    }

    /**
     * Single-choice dialog for the entry delay with items 20, 15, 10 and 5 s and off. A tap writes
     * the value to scenario at once; OK only refreshes the text, and cancelling restores the value
     * read when the dialog opened. A stored value outside the list opens with the 20 s item
     * checked.
     */
    private void showPowerOnDelayDialog() {
        String timeStr;
        Resources res = getResources();

        CharSequence[] timerList = new CharSequence[5];
        timeStr = "20 " + res.getString(R.string.setting_sec);
        timerList[0] = timeStr;
        timeStr = "15 " + res.getString(R.string.setting_sec);
        timerList[1] = timeStr;
        timeStr = "10 " + res.getString(R.string.setting_sec);
        timerList[2] = timeStr;
        timeStr = "5 " + res.getString(R.string.setting_sec);
        timerList[3] = timeStr;
        timeStr = res.getString(R.string.off) + " (0 " + res.getString(R.string.setting_sec) + ")";
        timerList[4] = timeStr;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int checkId = 0;
        int currentTimer = this.scenario.getEntryDelayTimer();
        switch (currentTimer) {
            case 0:
                checkId = 4;
                break;
            case 5:
                checkId = 3;
                break;
            case 10:
                checkId = 2;
                break;
            case 15:
                checkId = 1;
                break;
            case 20:
                checkId = 0;
                break;
        }
        builder.setTitle(res.getString(R.string.power_on_delay_time));
        // Copy of the opening value for the cancel listener.
        int finalCurrentTimer = currentTimer;
        builder.setSingleChoiceItems(timerList, checkId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        scenario.setEntryDelayTimer(20);
                        return;
                    case 1:
                        scenario.setEntryDelayTimer(15);
                        return;
                    case 2:
                        scenario.setEntryDelayTimer(10);
                        return;
                    case 3:
                        scenario.setEntryDelayTimer(5);
                        return;
                    case 4:
                        scenario.setEntryDelayTimer(0);
                        return;
                    default:
                        return;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delayTimeText.setText(scenario.getEntryDelayText());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                scenario.setEntryDelayTimer(finalCurrentTimer);
            }
        });
        builder.show();
    }

    /**
     * Same pattern as the delay dialog: item 0 stores lighting pattern 2 and item 1 pattern 1. A
     * stored value other than 1 or 2 opens with item 0 checked, and cancel puts back the pattern
     * read at opening.
     */
    private void showLightingPatternDialog() {
        int checkId = 0;
        Resources res = getResources();
        CharSequence[] lightingPatternList = new CharSequence[]{res.getString(R.string.setting_flash), res.getString(R.string.setting_continuous)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int currentPattern = this.scenario.getLightingPattern();
        switch (currentPattern) {
            case 2:
                checkId = 0;
                break;
            case 1:
                checkId = 1;
                break;
        }
        builder.setTitle(res.getString(R.string.setting_lighting_pattern));
        final int finalCurrentPattern = currentPattern;
        builder.setSingleChoiceItems(lightingPatternList, checkId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        scenario.setLightingPattern(2);
                        return;
                    case 1:
                        scenario.setLightingPattern(1);
                        return;
                    default:
                        return;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lightingPatternText.setText(scenario.getLightingPatternText());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                scenario.setLightingPattern(finalCurrentPattern);
            }
        });
        builder.show();
    }

    /**
     * Items map to brightness 3, 2 and 1 in list order; stored 1 checks the last item, 2 the
     * middle one, and anything else the first. Taps apply at once, OK refreshes the text, and
     * cancel restores the opening value.
     */
    private void showBrightnessDialog() {
        int checkId = 0;
        Resources res = getResources();
        CharSequence[] brightnessList = new CharSequence[]{res.getString(R.string.setting_bright), res.getString(R.string.setting_middle), res.getString(R.string.setting_gloomy)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int currentBrightness = this.scenario.getBrightness();
        switch (currentBrightness) {
            case 1:
                checkId = 2;
                break;
            case 2:
                checkId = 1;
                break;
        }
        builder.setTitle(res.getString(R.string.setting_light_brightness));
        final int finalCurrentBrightness = currentBrightness;
        builder.setSingleChoiceItems(brightnessList, checkId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        scenario.setBrightness(3);
                        return;
                    case 1:
                        scenario.setBrightness(2);
                        return;
                    case 2:
                        scenario.setBrightness(1);
                        return;
                    default:
                        return;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                brightnessValueText.setText(scenario.getBrightnessText());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                scenario.setBrightness(finalCurrentBrightness);
            }
        });
        builder.show();
    }

    /**
     * Expands one daily span into seven TimeRange entries, index i standing for bit i of week. A
     * start before the end fills range A on selected days. A start at or after the end crosses
     * midnight: a selected day gets B = [start, 86400) and the following day gets A = [0, end)
     * whether or not it is selected, with day 6 wrapping to day 0. Equal start and end therefore
     * cover a full 24 hours.
     */
    public static ArrayList<TimeRange> buildTimeRanges(int startSec, int endSec, int week) {
        int i;
        ArrayList<TimeRange> ranges = new ArrayList<>();
        // sa and ea hold the spill-over owed to the next index; -1 means none.
        int sa = -1;
        int ea = -1;
        for (i = 0; i < 7; i++) {
            if ((week & (1 << i)) != 0) {
                // With start 79200, end 7200 and week 3 (days 0 and 1): day 0 becomes
                // (-1,-1,79200,86400), day 1 (0,7200,79200,86400), day 2 (0,7200,-1,-1), and days
                // 3 to 6 are empty.
                if (startSec >= endSec) {
                    // The part after midnight is carried over to the next day
                    ranges.add(new TimeRange(sa, ea, startSec, 86400));
                    sa = 0;
                    ea = endSec;
                    // Skipping the reset below keeps the new spill-over for the next index.
                    continue;
                } else {
                    ranges.add(new TimeRange(startSec, endSec, -1, -1));
                }
            } else {
                // Unselected days still receive the previous day's spill-over in range A.
                ranges.add(new TimeRange(sa, ea, -1, -1));
            }
            // Resetting here means spill-over reaches only one following day.
            sa = -1;
            ea = -1;
        }
        // Day 6's spill-over belongs to day 0, which was built first: day 0 keeps its own B range
        // if selected and otherwise holds only the spill-over.
        if (startSec >= endSec && (week & 64) != 0) {
            if ((week & 1) != 0) {
                ranges.set(0, new TimeRange(sa, ea, startSec, 86400));
                return ranges;
            }
            ranges.set(0, new TimeRange(sa, ea, -1, -1));
        }
        return ranges;
    }

    /**
     * Acts on a response already checked for status 200 and a non-null body. Codes 630 and 1206
     * open the trigger list (dialog 6); 632 and 1207 are save results whose result field must be
     * 0. Result 620 leads to the scenario-running error that returns to the scenario list, any
     * other nonzero result to a communication error naming request code and result. A missing
     * result field throws JSONException to the caller.
     */
    private void handleScenarioResponse(int requestCode, int responseCode, JSONObject jObj) throws JSONException {
        switch (requestCode) {
            case 630:
            case 1206:
                this.showDialogRequest(new ViewManager.TransitionRequest(
                        6,
                        R.string.select_trigger,
                        -1,
                        new ViewManager.TransitionParams(R.string.cancel)));
                return;
            case 632:
            case 1207:
                int result = jObj.getInt("result");
                if (result != 0) {
                    if (result == 620) {
                        CameraLogger.logErrorTrace("invalid response received:" + result);
                        this.showErrorDialog(new ViewManager.TransitionRequest(
                                R.string.setting_error,
                                R.string.scenario_running,
                                ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_LIST));
                        return;
                    }
                    this.showDialogRequest(new ViewManager.TransitionRequest(
                            R.string.error,
                            R.string.setting_error,
                            ModelInterface.getInstance().getAppContext().getResources().getString(
                                    R.string.setting_communication_error) + "\nRequest:" + requestCode + "\nResult Error:" + result + " (BBIC error)",
                            new ViewManager.TransitionParams(R.string.ok)));
                    return;
                } else if (requestCode == 632) {
                    // A successful save stores the returned JSON under the same key handleResponse
                    // uses for the matching load code (630 or 1206).
                    this.appSettings.putProperty("SmartControlScenario", (Object) jObj);
                } else {
                    this.appSettings.putProperty("SmartControlThermostatScenario", (Object) jObj);
                }
                // Number 255 returns to the multi-trigger screen, clearing SmartControlNode after
                // a 1207 save; other numbers return to the scenario list.
                if (this.scenario.scenarioNo == 255) {
                    if (requestCode == 1207) {
                        this.appSettings.putProperty("SmartControlNode", (Object) null);
                    }
                    this.appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER);
                    return;
                }
                this.appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_LIST);
                return;
            default:
                return;
        }
    }

    /**
     * Reuses the minute/second picker layout with only the second picker shown, labelled 7 down to
     * 1 at indexes 0 to 6. The index whose label equals the current dimmer brightness is
     * preselected, or the last index (label 1) if none matches; onDialogButtonClick maps back with
     * maxBrightnessIndex - index + 1, so index 2 gives 5.
     */
    private void setupBrightnessDialog(AlertDialog.Builder builder) {
        View view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_number_picker, null);
        NumberPicker minPicker = (NumberPicker) view.findViewById(R.id.number_picker_min);
        TextView minText = (TextView) view.findViewById(R.id.number_picker_min_text);
        TextView secText = (TextView) view.findViewById(R.id.number_picker_sec_text);
        this.brightnessPicker = (NumberPicker) view.findViewById(R.id.number_picker_sec);
        minPicker.setVisibility(8);
        minText.setVisibility(8);
        secText.setVisibility(8);
        String[] values = new String[]{"7", "6", "5", "4", "3", "2", "1"};
        this.maxBrightnessIndex = values.length - 1;
        this.brightnessPicker.setDisplayedValues(values);
        this.brightnessPicker.setMaxValue(this.maxBrightnessIndex);
        this.brightnessPicker.setMinValue(0);
        int index = this.maxBrightnessIndex;
        for (int i = 0; i < values.length; i++) {
            if (Integer.parseInt(values[i]) == this.scenario.getDimmerBrightness()) {
                index = i;
                break;
            }
        }
        this.brightnessPicker.setValue(index);
        builder.setView(view);
    }

    /**
     * Reads conflictInfo, so it relies on checkOverlap having found a clash first; the sentence
     * differs between kind 1 and other scenario kinds.
     */
    private void setupConflictDialog(int kind, AlertDialog.Builder builder) {
        View view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_multi_trigger_conflict_message, null);
        ((TextView) view.findViewById(R.id.sentence)).setText(ModelInterface.getInstance().getAppContext()
                .getString(this.scenario.scenarioKind == 1 ? R.string.recording_overlap_message : R.string.operating_overlap_message));
        ((TextView) view.findViewById(R.id.time)).setText(this.conflictInfo.time);
        ((TextView) view.findViewById(R.id.repeat)).setText(this.conflictInfo.repeat);
        ((TextView) view.findViewById(R.id.mode)).setText(this.conflictInfo.mode);
        builder.setView(view);
    }

    /**
     * Opens a time picker for a start or end field, seeded from the scenario's end time for the
     * end fields and its start time otherwise. The callback writes the time to scenario, refreshes
     * the field and rebuilds the end label's next-day suffix; only the cases that break out of the
     * switch reach the closing parenthesis after it.
     */
    private void showTimePicker(final int viewId, int titleId) {
        TimePickerDialog2.Callback listener = new TimePickerDialog2.Callback() {
            @Override
            public void onTimeSet(TimePicker picker, int hour, int minute) {
                TextView textView;
                switch (viewId) {
                    case R.id.camera_start_time:
                        // Start changes go through setStartTimeAndShift with the current device
                        // kind.
                        scenario.setStartTimeAndShift(deviceKind, hour, minute, 0);
                        cameraStartTime.setText(scenario.getStartTimeText());
                        return;
                    case R.id.other_end_time: {
                        scenario.setEndTime(hour, minute, 0);
                        otherEndTime.setText(scenario.getEndTimeText());
                        int st = scenario.getStartSeconds();
                        int et = scenario.getEndSeconds();
                        otherEndTimeIndex.setText(R.string.end_time);
                        if (et <= st) {
                            otherEndTimeIndex.append("\n(");
                            otherEndTimeIndex.append(nextDayLabel);
                            textView = otherEndTimeIndex;
                            break;
                        }
                        return;
                    }
                    case R.id.other_start_time: {
                        scenario.setStartTimeAndShift(deviceKind, hour, minute, 0);
                        otherStartTime.setText(scenario.getStartTimeText());
                        int st = scenario.getStartSeconds();
                        int et = scenario.getEndSeconds();
                        otherEndTimeIndex.setText(R.string.end_time);
                        if (et <= st) {
                            otherEndTimeIndex.append("\n(");
                            otherEndTimeIndex.append(nextDayLabel);
                            textView = otherEndTimeIndex;
                            break;
                        }
                        return;
                    }
                    case R.id.sensor_end_time: {
                        // Editing a sensor time sets scenarioKind to 3 before the time is stored.
                        scenario.scenarioKind = 3;
                        scenario.setEndTime(hour, minute, 0);
                        sensorEndTime.setText(scenario.getEndTimeText());
                        int st = scenario.getStartSeconds();
                        int et = scenario.getEndSeconds();
                        sensorEndTimeText.setText(R.string.end_time);
                        if (et <= st) {
                            sensorEndTimeText.append("\n(");
                            sensorEndTimeText.append(nextDayLabel);
                            textView = sensorEndTimeText;
                            break;
                        }
                        return;
                    }
                    case R.id.sensor_start_time: {
                        scenario.scenarioKind = 3;
                        // The sensor start passes 3 to setStartTimeAndShift in place of the device
                        // kind.
                        scenario.setStartTimeAndShift(3, hour, minute, 0);
                        sensorStartTime.setText(scenario.getStartTimeText());
                        int st = scenario.getStartSeconds();
                        int et = scenario.getEndSeconds();
                        sensorEndTimeText.setText(R.string.end_time);
                        if (et <= st) {
                            sensorEndTimeText.append("\n(");
                            sensorEndTimeText.append(nextDayLabel);
                            textView = sensorEndTimeText;
                            break;
                        }
                        return;
                    }
                    default:
                        return;
                }
                // Reached only through the break paths, closing the "(" appended above.
                textView.append(")");
            }
        };
        int hour = viewId != R.id.other_end_time && viewId != R.id.sensor_end_time
                ? this.scenario.getStartHour() : this.scenario.getEndHour();
        int minute = viewId != R.id.other_end_time && viewId != R.id.sensor_end_time
                ? this.scenario.getStartMinute() : this.scenario.getEndMinute();
        TimePickerDialog2 dialog = new TimePickerDialog2(this, listener, hour, minute, HdCameraManager.is24HourFormat());
        dialog.setTitle(titleId);
        dialog.show();
        final TextView nextDayText = (TextView) dialog.findViewById(R.id.next_day);
        // The next-day marker belongs only to end-time pickers and shows when the chosen time is
        // at or before the start; 06:00 against a 22:00 start shows it. startSeconds is read once,
        // when the dialog opens.
        if (viewId != R.id.sensor_end_time && viewId != R.id.other_end_time) {
            nextDayText.setVisibility(8);
        } else {
            final int startSeconds = this.scenario.getStartSeconds();
            if (hour * 3600 + minute * 60 <= startSeconds) {
                nextDayText.setVisibility(0);
            }
            dialog.setUserTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker picker, int hourOfDay, int minuteOfHour) {
                    if (hourOfDay * 3600 + minuteOfHour * 60 <= startSeconds) {
                        nextDayText.setVisibility(0);
                    } else {
                        // Visibility 4 hides the marker but keeps its space, unlike the 8 used for
                        // start pickers.
                        nextDayText.setVisibility(4);
                    }
                }
            });
        }
        // The positive button is relabelled OK and the negative one hidden, leaving only the
        // positive button.
        dialog.getButton(-1).setText(getString(R.string.ok));
        dialog.getButton(-2).setVisibility(8);
    }

    /**
     * Lets the superclass handle the response first, then posts the rest to handler. Non-200 codes
     * and null bodies are dropped there. Load responses (630, 1206) are stored under the scenario
     * keys before handleScenarioResponse, so later steps such as loadScenarioList in onItemClick
     * find them.
     */
    @Override
    public void handleResponse(final int requestCode, final int resultCode, final JSONObject jObj, final UiEvent event) {
        super.handleResponse(requestCode, resultCode, jObj, event);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultCode != 200 || jObj == null) {
                    return;
                }
                try {
                    if (requestCode == 630) {
                        appSettings.putProperty("SmartControlScenario", (Object) jObj);
                    } else if (requestCode == 1206) {
                        appSettings.putProperty("SmartControlThermostatScenario", (Object) jObj);
                    }
                    handleScenarioResponse(requestCode, resultCode, jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the builder for each dialog kind requested through showDialogRequest: 5, 6, 9, 13 and
     * 10 go to list and message helpers, view ids serve as kinds for the picker dialogs, and
     * R.string.conflict for the clash dialog. record_time opens from the duration; operating_time
     * and record_time_sec open from the operating time.
     */
    @Override
    public void onPrepareDialog(int kind, AlertDialog.Builder alertDialogBuilder) {
        switch (kind) {
            case 5:
                setupScenarioList(kind, alertDialogBuilder);
                return;
            case 6:
                showSensorListDialog(kind, alertDialogBuilder, (DeviceInfo) this.appSettings.getExtra2("SmartControlData"));
                return;
            case 9:
            case 13:
                showDialogMessage(kind, alertDialogBuilder);
                return;
            case 10:
                showWeekdayDialog(kind, alertDialogBuilder, this.scenario);
                return;
            case R.id.brightness_dimmer_value:
                setupBrightnessDialog(alertDialogBuilder);
                return;
            case R.id.lighting_duration:
                setupLightDurationDialog(alertDialogBuilder);
                return;
            case R.id.operating_time:
            case R.id.record_time_sec:
                setupTimeDialog(kind, alertDialogBuilder, this.scenario.getOperatingTime());
                return;
            case R.id.record_time:
                setupTimeDialog(kind, alertDialogBuilder, this.scenario.getDurationSeconds());
                return;
            case R.string.conflict:
                setupConflictDialog(kind, alertDialogBuilder);
                return;
            default:
                CameraLogger.logErrorTrace("invalid dialog kind:" + kind);
                return;
        }
    }

    /**
     * Every dialog closes on an outside tap. Kinds 5 and 6 only adjust height; kind 10 also keeps
     * its neutral button for toggleCheckBox and then, like all other kinds, records its negative
     * button for the duration pickers' zero check.
     */
    @Override
    public void onDialogShown(int kind, AlertDialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        switch (kind) {
            case 5:
            case 6:
                adjustDialogHeight(kind, dialog);
                return;
            case 10:
                repeatDialogButton = dialog.getButton(-3);
                adjustDialogHeight(kind, dialog);
                break;
        }
        dialogNegativeButton = dialog.getButton(-2);
    }

    /**
     * Routes a button press by the dialog's tag: picker dialogs turn their values back into
     * scenario fields, notice and list dialogs navigate, and the conflict dialog shows the clash
     * inline.
     */
    @Override
    public void onDialogButtonClick(DialogInterface dialog, int button, int tag, ViewManager.TransitionParams transitionParams) {
        TextView textView;
        if (tag == R.string.conflict) {
            showConflictInfo(this.conflictInfo);
        } else if (tag == R.string.error) {
            // Dialog requested with R.string.error as first argument in handleScenarioResponse:
            // unless the resource lock is held, requests resource control 6 toward the
            // home-security top and resets setup if needed.
            dialog.dismiss();
            if (!this.sessionManager.isResourceLocked()) {
                ResourceControl control = ResourceControl.getInstance();
                try {
                    control.requestResourceControl(6, UiEvent.START_HOMESECURITY_TOP);
                    this.appController.resetSetupIfNeeded();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (tag == 5 || tag == 6) {
            // Closing a device or trigger list goes to the home-security top when the device's
            // selected index is 0 and to the multi-trigger screen otherwise; the same rule recurs
            // below.
            if (deviceItem.getSelectedIndex() == 0) {
                sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
            } else {
                this.appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER);
            }
        } else if (tag == 8) {
            // Neutral on tag 8 finishes this screen and reopens the editor for selectedActionItem.
            if (button == -3) {
                finish();
                openScenarioEdit(false, selectedActionItem);
            } else {
                if (deviceItem.getSelectedIndex() == 0) {
                    sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
                } else {
                    this.appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER);
                }
            }
        } else if (tag == 14) {
            ViewManager.TransitionRequest transitionRequest = new ViewManager.TransitionRequest(
                    5,
                    R.string.select_camera,
                    -1,
                    new ViewManager.TransitionParams(R.string.cancel));
            showDialogRequest(transitionRequest);
        } else if (tag == 9 || tag == 13) {
            // Neutral on notices 9 and 13 loads that device's scenarios. For 9, a checked
            // motion-light box stores 1 in the notice setting and in initialMode, which stops
            // onItemClick from showing notice 9 again.
            if (button == -3) {
                if (tag == 9) {
                    if (motionLightCheckBox != null && motionLightCheckBox.isChecked()) {
                        initialMode = 1;
                        SecuritySettingUtility.setInt(this.getContentResolver(), "smartcontrol_motionlight_notice_checked", initialMode);
                    }
                }
                // Reads the device chosen in onItemClick; this local hides the deviceItem field.
                DeviceInfo deviceItem = (DeviceInfo) appSettings.getExtra2("SmartControlData");
                try {
                    JSONObject settingJObj = new JSONObject();
                    settingJObj.put("deviceNo", deviceItem.getDeviceNo());
                    this.appSettings.setCameraInfo(settingJObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.appController.resetSetupIfNeeded();
                this.appController.selectTab(UiEvent.GET_MULTI_TRIGGER_SCENARIO);
            } else {
                if (deviceItem.getSelectedIndex() == 0) {
                    sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
                } else {
                    this.appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER);
                }
            }
        } else if (tag == 10) {
            // Only the neutral button copies the ticked days into week and refreshes the text.
            if (button == DialogInterface.BUTTON_NEUTRAL) {
                collectSelectedDays(this.scenario);
                this.dayOfRepeatText.setText(DeviceInfo.getWeekdayNames(this.scenario.week));
            }
        } else if (tag == R.id.lighting_duration) {
            // Minutes times 60 plus the second index times 5: 1 minute at index 6 gives 90 s. A
            // lone 5 s becomes 10, so the shortest nonzero time is 10 s.
            int operatingTime = (this.lightDurationMinPicker.getValue() * 60) + (this.lightDurationSecPicker.getValue() * 5);
            if (operatingTime == 5) {
                operatingTime = 10;
            }
            this.scenario.setOperatingTime(operatingTime);
            this.lightingDurationText.setText(this.scenario.getOperatingTimeText());
        } else if (tag == R.id.brightness_dimmer_value) {
            // Index back to level: with maxBrightnessIndex 6, index 0 gives 7 and index 6 gives 1.
            this.scenario.setDimmerBrightness(this.maxBrightnessIndex - brightnessPicker.getValue() + 1);
            this.brightnessDimmerText.setText(String.valueOf(this.scenario.getDimmerBrightness()));
        } else if (tag == R.id.record_time || tag == R.id.record_time_sec || tag == R.id.operating_time) {
            int value;
            int minutes;
            int sec;
            int secPerBlock;
            // Clearing focus ends any text typed into a picker before getValue reads it.
            if (this.numberPickers[0] != null) {
                this.numberPickers[0].clearFocus();
            }
            if (this.numberPickers[1] != null) {
                this.numberPickers[1].clearFocus();
            }
            if (this.numberPickers[2] != null) {
                this.numberPickers[2].clearFocus();
            }
            // Picker slots: value holds minutes, the variable named minutes holds the second
            // picker, and secPerBlock holds hours; missing pickers count as 0.
            if (this.numberPickers[0] != null) {
                value = this.numberPickers[0].getValue();
            } else {
                value = 0;
            }
            if (this.numberPickers[1] != null) {
                minutes = this.numberPickers[1].getValue();
            } else {
                minutes = 0;
            }
            // For device kinds 2 and 132 in the record_time_sec dialog the second picker is a
            // 10-second index, so index 3 means 30 s.
            if ((this.deviceKind == 2 || this.deviceKind == 132) && tag == R.id.record_time_sec) {
                sec = minutes * 10;
            } else {
                sec = minutes;
            }
            if (this.numberPickers[2] != null) {
                secPerBlock = this.numberPickers[2].getValue();
            } else {
                secPerBlock = 0;
            }
            // Example: 1 hour, 30 minutes and 30 s give 3600 + 1800 + 30 = 5430.
            int operatingTime = (value * 60) + (secPerBlock * 3600) + sec;
            // A zero total changes nothing and skips the superclass call.
            if (operatingTime != 0) {
                // record_time and device kinds 2 and 132 are capped at 900 s, other operating
                // times at 86400 s.
                if (tag == R.id.record_time) {
                    if (operatingTime > 900) {
                        operatingTime = 900;
                    }
                } else if (this.deviceKind == 2 || this.deviceKind == 132) {
                    if (operatingTime > 900) {
                        operatingTime = 900;
                    }
                } else if (operatingTime > 86400) {
                    operatingTime = 86400;
                }
                String operatingTimeText;
                if (tag == R.id.record_time) {
                    operatingTimeText = SensorScenario.formatDuration(operatingTime, 0, 0);
                    // record_time moves the end by the chosen seconds through addSecondsToEnd
                    // rather than storing an operating time.
                    this.scenario.addSecondsToEnd(operatingTime);
                    textView = this.recordTime;
                } else if (tag == R.id.record_time_sec) {
                    operatingTimeText = SensorScenario.formatMinutesSeconds(operatingTime);
                    this.scenario.setOperatingTime(operatingTime);
                    textView = this.recordTimeSecText;
                } else {
                    // Device kind 2 shows minutes and seconds; other kinds use formatDuration.
                    if (this.deviceKind == 2) {
                        operatingTimeText = SensorScenario.formatMinutesSeconds(operatingTime);
                    } else {
                        operatingTimeText = SensorScenario.formatDuration(operatingTime, 1, 1);
                    }
                    this.scenario.setOperatingTime(operatingTime);
                    textView = this.operatingTime;
                }
                textView.setText(operatingTimeText);
                super.onDialogButtonClick(dialog, button, tag, transitionParams);
            }
        }
    }

    /**
     * Cancelling a list or notice leaves by the same selected-index rule as its buttons;
     * cancelling the conflict dialog still shows the clash inline. The superclass always runs
     * last.
     */
    @Override
    public void onDialogCancelled(DialogInterface dialog, int tag) {
        switch (tag) {
            case 5:
            case 6:
            case 8:
            case 9:
            case 13:
                if (deviceItem.getSelectedIndex() == 0) {
                    sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
                } else {
                    this.appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER);
                }
                break;
            case R.string.conflict:
                showConflictInfo(this.conflictInfo);
                break;
        }
        super.onDialogCancelled(dialog, tag);
    }

    /**
     * All-day changes bit 16 of mode and disables the sensor start and end fields while checked.
     * The arm-mode boxes rebuild mode from scratch: home 2, away 4, disarm 1, plus 16 when all-day
     * is checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.allday_check_box:
                if (this.allDayCheckBox.isChecked()) {
                    this.scenario.mode |= 16;
                    this.sensorStartTimeText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                    this.sensorEndTimeText.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                    this.sensorStartTime.setEnabled(false);
                    this.sensorEndTime.setEnabled(false);
                    return;
                }
                // XOR flips bit 16; it clears the bit only when it is currently set.
                this.scenario.mode ^= 16;
                this.sensorStartTimeText.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                this.sensorEndTimeText.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                this.sensorStartTime.setEnabled(true);
                this.sensorEndTime.setEnabled(true);
                return;
            case R.id.home_check_box:
            case R.id.away_check_box:
            case R.id.disarm_check_box:
                int mode = 0;
                if (this.homeCheckBox.isChecked()) {
                    mode = 0 | 2;
                }
                if (this.awayCheckBox.isChecked()) {
                    mode |= 4;
                }
                if (this.disarmCheckBox.isChecked()) {
                    mode |= 1;
                }
                if (this.allDayCheckBox.isChecked()) {
                    mode |= 16;
                }
                // With no arm mode chosen, OK is disabled and mode keeps its last valid value;
                // home and away give 6, or 22 with all-day.
                if ((mode & 7) == 0) {
                    this.okButton.setEnabled(false);
                    return;
                }
                this.okButton.setEnabled(true);
                this.scenario.mode = mode;
                return;
            default:
                return;
        }
    }

    /**
     * Dispatches taps on the fields registered in onCreate: cancel, trigger and device pickers,
     * time and duration fields, repeat days, light options and OK.
     */
    @Override
    public void onClick(View v) {
        ViewManager.TransitionRequest transitionRequest;
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel puts back the clone from updateScenarioView before leaving; number 255
                // goes to the home-security top or the multi-trigger screen by selected index,
                // other numbers to the scenario list.
                this.appSettings.putProperty("SmartControlScenarioEdit", this.originalScenario);
                if (this.scenario.scenarioNo != 255) {
                    this.appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_LIST);
                    return;
                } else if (deviceItem.getSelectedIndex() == 0) {
                    sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
                    return;
                } else {
                    this.appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER);
                    return;
                }
            case R.id.trigger_sensor_text:
                // Once a scenario has a number other than 255 the trigger is fixed, so a notice
                // tagged with the view id replaces the list.
                if (this.scenario.scenarioNo != 255) {
                    transitionRequest = new ViewManager.TransitionRequest(v.getId(),
                            R.string.dialog_title_notice, R.string.change_the_trigger_notice,
                            new ViewManager.TransitionParams(R.string.ok));
                } else {
                    transitionRequest = new ViewManager.TransitionRequest(
                            6,
                            R.string.select_trigger,
                            -1,
                            new ViewManager.TransitionParams(R.string.cancel));
                }
                showDialogRequest(transitionRequest);
                return;
            case R.id.node_text:
                if (this.scenario.scenarioNo != 255) {
                    transitionRequest = new ViewManager.TransitionRequest(v.getId(),
                            R.string.dialog_title_notice, R.string.change_the_trigger_notice,
                            new ViewManager.TransitionParams(R.string.ok));
                    showDialogRequest(transitionRequest);
                    return;
                }
                // selectedKind is set for the superclass before list dialog 5 opens; kinds 20 and
                // 21 both set 21, kind 132 sets 2, and unknown kinds do nothing.
                this.selectedKind = this.deviceKind;
                switch (this.deviceKind) {
                    case 2:
                        transitionRequest = new ViewManager.TransitionRequest(
                                5,
                                R.string.select_camera,
                                -1,
                                new ViewManager.TransitionParams(R.string.cancel));
                        break;
                    case 3:
                        transitionRequest = new ViewManager.TransitionRequest(
                                5,
                                R.string.select_plug,
                                -1,
                                new ViewManager.TransitionParams(R.string.cancel));
                        break;
                    case 18:
                        transitionRequest = new ViewManager.TransitionRequest(
                                5,
                                R.string.select_motion_light,
                                -1,
                                new ViewManager.TransitionParams(R.string.cancel));
                        break;
                    case 20:
                    case 21:
                        this.selectedKind = 21;
                        transitionRequest = new ViewManager.TransitionRequest(
                                5,
                                R.string.select_smart_switch,
                                -1,
                                new ViewManager.TransitionParams(R.string.cancel));
                        break;
                    case 131:
                        transitionRequest = new ViewManager.TransitionRequest(
                                5,
                                R.string.select_node_thermostat_title,
                                -1,
                                new ViewManager.TransitionParams(R.string.cancel));
                        break;
                    case 132:
                        this.selectedKind = 2;
                        transitionRequest = new ViewManager.TransitionRequest(
                                5,
                                R.string.select_camera,
                                -1,
                                new ViewManager.TransitionParams(R.string.cancel));
                        break;
                    default:
                        return;
                }
                showDialogRequest(transitionRequest);
                return;
            case R.id.camera_start_time:
                showTimePicker(R.id.camera_start_time, R.string.start_time);
                return;
            case R.id.record_time:
                transitionRequest = new ViewManager.TransitionRequest(v.getId(), R.string.recording_duation, -1, new ViewManager.TransitionParams(R.string.ok));
                showDialogRequest(transitionRequest);
                return;
            case R.id.record_time_sec:
            case R.id.operating_time:
                // drawId holds a string id: record_time_sec gets the recording title,
                // operating_time the power-on title, and device kinds 20 and 21 the light-on title
                // for both.
                int drawId = R.string.recording_duation;
                if (v.getId() != R.id.record_time_sec) {
                    drawId = R.string.power_on_duration;
                }
                if (this.deviceKind == 20 || this.deviceKind == 21) {
                    drawId = R.string.setting_light_on_time;
                }
                transitionRequest = new ViewManager.TransitionRequest(v.getId(), drawId, -1, new ViewManager.TransitionParams(R.string.ok));
                showDialogRequest(transitionRequest);
                return;
            case R.id.ok:
                saveScenario();
                return;
            case R.id.other_start_time:
            case R.id.sensor_start_time:
                showTimePicker(v.getId(), R.string.start_time);
                return;
            case R.id.other_end_time:
            case R.id.sensor_end_time:
                showTimePicker(v.getId(), R.string.end_time);
                return;
            case R.id.day_of_repeat:
                transitionRequest = new ViewManager.TransitionRequest(
                        10,
                        R.string.repeat,
                        -1,
                        new ViewManager.TransitionParams(R.string.cancel),
                        new ViewManager.TransitionParams(R.string.ok));
                showDialogRequest(transitionRequest);
                return;
            case R.id.delay_time:
                showPowerOnDelayDialog();
                return;
            case R.id.lighting_duration:
                transitionRequest = new ViewManager.TransitionRequest(v.getId(), R.string.setting_light_on_time, -1, new ViewManager.TransitionParams(R.string.ok));
                showDialogRequest(transitionRequest);
                return;
            case R.id.brightness_value:
                showBrightnessDialog();
                return;
            case R.id.lighting_pattern_value:
                showLightingPatternDialog();
                return;
            case R.id.brightness_dimmer_value:
                transitionRequest = new ViewManager.TransitionRequest(v.getId(), R.string.brightness, -1, new ViewManager.TransitionParams(R.string.ok));
                showDialogRequest(transitionRequest);
                return;
            default:
                return;
        }
    }

    /**
     * Reads the device before inflating so section titles can depend on its kind, then binds every
     * view, labels the three thermostat rows with the custom string plus 1, 2 and 3, and attaches
     * listeners. Scenario values are not read here; onResume fills them through
     * updateScenarioView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceItem = (DeviceInfo) this.appSettings.getExtra2("SmartControlData");
        this.deviceKind = this.deviceItem.getDeviceKind();
        setHomeControlTitle();
        setContentView(R.layout.smart_control_multi_trigger_scenario_edit_activity);
        this.triggerLabel = (LinearLayout) findViewById(R.id.trigger_label);
        ((TextView) this.triggerLabel.findViewById(R.id.statusbar_notification_label)).setText(R.string.section_title_triggered);
        this.nodeLabel = (LinearLayout) findViewById(R.id.node_label);
        TextView text = (TextView) this.nodeLabel.findViewById(R.id.statusbar_notification_label);
        // Node section title: kinds 2 and 132, kinds 3, 20 and 21, and kind 131 each get their own
        // string; the rest keep light_on_with.
        int id = R.string.light_on_with;
        if (this.deviceKind == 2 || this.deviceKind == 132) {
            id = R.string.section_title_record;
        } else if (this.deviceKind == 3 || this.deviceKind == 20 || this.deviceKind == 21) {
            id = R.string.tum;
        } else if (this.deviceKind == 131) {
            id = R.string.control;
        }
        text.setText(id);
        this.timerLabel = (LinearLayout) findViewById(R.id.timer_label);
        ((TextView) this.timerLabel.findViewById(R.id.statusbar_notification_label)).setText(this.deviceKind == 18 ? R.string.led_light : R.string.timer);
        this.triggerPeriodLabel = (LinearLayout) findViewById(R.id.trigger_period_label);
        ((TextView) this.triggerPeriodLabel.findViewById(R.id.statusbar_notification_label)).setText(R.string.detecting_duration);
        this.repeatLabel = (LinearLayout) findViewById(R.id.repeat_label);
        ((TextView) this.repeatLabel.findViewById(R.id.statusbar_notification_label)).setText(R.string.repeat);
        this.armModeLabel = (LinearLayout) findViewById(R.id.arm_mode_label);
        ((TextView) this.armModeLabel.findViewById(R.id.statusbar_notification_label)).setText(R.string.arm_mode);
        this.thermostatSettoLabel = (LinearLayout) findViewById(R.id.thermostat_setto_label);
        ((TextView) this.thermostatSettoLabel.findViewById(R.id.statusbar_notification_label)).setText(R.string.thermostat_setto);
        this.dimmerLabel = (LinearLayout) findViewById(R.id.dimmer_label);
        ((TextView) this.dimmerLabel.findViewById(R.id.statusbar_notification_label)).setText(R.string.dimmer);
        this.cameraTimerLayout = (LinearLayout) findViewById(R.id.camera_timer_layout);
        this.plugSettingLayout = (LinearLayout) findViewById(R.id.plug_setting);
        this.lightSettingLayout = (LinearLayout) findViewById(R.id.light_setting);
        this.homeCheckBox = (CheckBox) findViewById(R.id.home_check_box);
        this.awayCheckBox = (CheckBox) findViewById(R.id.away_check_box);
        this.disarmCheckBox = (CheckBox) findViewById(R.id.disarm_check_box);
        this.modeOverlapLayout = (LinearLayout) findViewById(R.id.mode_overlap);
        this.modeOverlapText = (TextView) findViewById(R.id.mode_overlap_text);
        ((TextView) findViewById(R.id.mode_overlap_text_index)).append(" : ");
        this.repeatOverlapLayout = (LinearLayout) findViewById(R.id.repeat_overlap);
        this.repeatOverlapText = (TextView) findViewById(R.id.repeat_overlap_text);
        ((TextView) findViewById(R.id.repeat_overlap_index)).append(" : ");
        this.otherStartLayout = (LinearLayout) findViewById(R.id.other_start_layout);
        this.otherEndLayout = (LinearLayout) findViewById(R.id.other_end_layout);
        this.otherScheduleOverlapLayout = (LinearLayout) findViewById(R.id.other_schedule_overlap);
        this.otherScheduleOverlapText = (TextView) findViewById(R.id.other_schedule_overlap_text);
        this.triggerPeriodLayout = (LinearLayout) findViewById(R.id.trigger_period_layout);
        this.operatingTimeLayout = (LinearLayout) findViewById(R.id.operating_time_layout);
        this.triggerSensorText = (TextView) findViewById(R.id.trigger_sensor_text);
        this.nodeText = (TextView) findViewById(R.id.node_text);
        this.triggerSensorImage = (ImageView) findViewById(R.id.trigger_sensor_image);
        this.nodeImage = (ImageView) findViewById(R.id.node_image);
        this.dayOfRepeatText = (TextView) findViewById(R.id.day_of_repeat);
        this.delayTimeLayout = (LinearLayout) findViewById(R.id.delay_time_layout);
        this.delayTimeText = (TextView) findViewById(R.id.delay_time);
        this.allDayLayout = (LinearLayout) findViewById(R.id.allday_check);
        this.allDayCheckBox = (CheckBox) findViewById(R.id.allday_check_box);
        this.cameraStartLayout = (LinearLayout) findViewById(R.id.camera_start_layout);
        this.recordTimeLayout = (LinearLayout) findViewById(R.id.record_time_layout);
        this.recordTimeSecLayout = (LinearLayout) findViewById(R.id.record_time_sec_layout);
        this.recordTimeSecText = (TextView) findViewById(R.id.record_time_sec);
        this.lightingDurationText = (TextView) findViewById(R.id.lighting_duration);
        this.brightnessValueText = (TextView) findViewById(R.id.brightness_value);
        this.lightingPatternText = (TextView) findViewById(R.id.lighting_pattern_value);
        this.cameraStartTime = (TextView) findViewById(R.id.camera_start_time);
        this.recordTime = (TextView) findViewById(R.id.record_time);
        this.recordOverlapLayout = (LinearLayout) findViewById(R.id.record_overlap);
        this.recordOverlapText = (TextView) findViewById(R.id.record_overlap_text);
        this.otherStartTime = (TextView) findViewById(R.id.other_start_time);
        this.otherEndTime = (TextView) findViewById(R.id.other_end_time);
        this.otherEndTimeIndex = (TextView) findViewById(R.id.other_end_time_index);
        this.sensorStartTime = (TextView) findViewById(R.id.sensor_start_time);
        this.sensorStartTimeText = (TextView) findViewById(R.id.sensor_start_time_text);
        this.sensorEndTime = (TextView) findViewById(R.id.sensor_end_time);
        this.sensorEndTimeText = (TextView) findViewById(R.id.sensor_end_time_text);
        this.detectionOverlapLayout = (LinearLayout) findViewById(R.id.detection_overlap);
        this.detectionOverlapText = (TextView) findViewById(R.id.detection_overlap_text);
        this.operatingTime = (TextView) findViewById(R.id.operating_time);
        this.okButton = (Button) findViewById(R.id.ok);
        this.cancelButton = (Button) findViewById(R.id.cancel);
        // Three slots for the minute, second and hour pickers; setupTimeDialog fills them per
        // dialog.
        this.numberPickers = new NumberPicker[3];
        this.repeatDayLayout = (LinearLayout) findViewById(R.id.repeat_day_layout);
        this.armModeLayout = (LinearLayout) findViewById(R.id.arm_mode_layout);
        this.thermostatListLayout = (LinearLayout) findViewById(R.id.thermostat_list_layout);
        this.thermostatEdit1 = (LinearLayout) findViewById(R.id.thermostat_edit1);
        this.thermostatEdit2 = (LinearLayout) findViewById(R.id.thermostat_edit2);
        this.thermostatEdit3 = (LinearLayout) findViewById(R.id.thermostat_edit3);
        this.typeName1 = (TextView) this.thermostatEdit1.findViewById(R.id.type_name);
        this.typeName1.setText(getString(R.string.custom) + " 1");
        this.radioButton1 = (RadioButton) this.thermostatEdit1.findViewById(R.id.radio_btn);
        this.imageButton1 = (ImageButton) this.thermostatEdit1.findViewById(R.id.image_btn);
        this.typeName2 = (TextView) this.thermostatEdit2.findViewById(R.id.type_name);
        this.typeName2.setText(getString(R.string.custom) + " 2");
        this.radioButton2 = (RadioButton) this.thermostatEdit2.findViewById(R.id.radio_btn);
        this.imageButton2 = (ImageButton) this.thermostatEdit2.findViewById(R.id.image_btn);
        this.typeName3 = (TextView) this.thermostatEdit3.findViewById(R.id.type_name);
        this.typeName3.setText(getString(R.string.custom) + " 3");
        this.radioButton3 = (RadioButton) this.thermostatEdit3.findViewById(R.id.radio_btn);
        this.imageButton3 = (ImageButton) this.thermostatEdit3.findViewById(R.id.image_btn);
        this.dimmerLayout = (LinearLayout) findViewById(R.id.dimmer_layout);
        this.operatingTimeIndex = (TextView) findViewById(R.id.operating_time_index);
        this.brightnessDimmerText = (TextView) findViewById(R.id.brightness_dimmer_value);
        this.homeCheckBox.setOnCheckedChangeListener(this);
        this.awayCheckBox.setOnCheckedChangeListener(this);
        this.disarmCheckBox.setOnCheckedChangeListener(this);
        this.cameraStartTime.setOnClickListener(this);
        this.recordTime.setOnClickListener(this);
        this.otherStartTime.setOnClickListener(this);
        this.otherEndTime.setOnClickListener(this);
        this.operatingTime.setOnClickListener(this);
        this.sensorStartTime.setOnClickListener(this);
        this.sensorEndTime.setOnClickListener(this);
        this.dayOfRepeatText.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.triggerSensorText.setOnClickListener(this);
        this.nodeText.setOnClickListener(this);
        this.recordTimeSecText.setOnClickListener(this);
        this.delayTimeText.setOnClickListener(this);
        this.allDayCheckBox.setOnCheckedChangeListener(this);
        this.lightingDurationText.setOnClickListener(this);
        this.brightnessValueText.setOnClickListener(this);
        this.lightingPatternText.setOnClickListener(this);
        // Motion-light notice setting; 0 lets onItemClick show notice 9 for device kind 18.
        initialMode = SecuritySettingUtility.getInt(this.getContentResolver(), "smartcontrol_motionlight_notice_checked");
        setupThermostatListeners();
        this.brightnessDimmerText.setOnClickListener(this);
        this.nextDayLabel = getResources().getString(R.string.next_day);
    }

    /**
     * Handles taps in the device list (5), the trigger list (6) and the repeat-day list (10),
     * matched by the adapter view's id.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ViewManager.TransitionRequest transitionRequest;
        switch (adapterView.getId()) {
            case 5:
                DeviceInfo deviceItem = (DeviceInfo) this.scenarioListView.getAdapter().getItem(position);
                // Rows with a null name are ignored.
                if (deviceItem.getName() != null) {
                    this.appSettings.putProperty("SmartControlData", deviceItem);
                    // Kind 18 first shows notice 9 while initialMode is 0, and kinds 20 and 21
                    // notice 13; their neutral buttons then load scenarios in onDialogButtonClick.
                    if (deviceItem.getDeviceKind() == 18 && initialMode == Integer.parseInt("0")) {
                        transitionRequest = new ViewManager.TransitionRequest(9, R.string.dialog_title_notice, -1, new ViewManager.TransitionParams(R.string.cancel), new ViewManager.TransitionParams(R.string.ok));
                        showDialogRequest(transitionRequest);
                        return;
                    } else if (deviceItem.getDeviceKind() == 20 || deviceItem.getDeviceKind() == 21) {
                        transitionRequest = new ViewManager.TransitionRequest(13, R.string.dialog_title_notice, -1, new ViewManager.TransitionParams(R.string.cancel), new ViewManager.TransitionParams(R.string.ok));
                        showDialogRequest(transitionRequest);
                        return;
                    } else {
                        UiEvent nextScreenEvent;
                        // Kind 131 loads with a request carrying serverId 2, user id and
                        // thermostat id; other devices by device number. Both reset setup first,
                        // then switch tab.
                        if (deviceItem.getDeviceKind() == 131) {
                            JSONObject settingJObj = new JSONObject();
                            try {
                                settingJObj.put("serverId", 2);
                                settingJObj.put("userId", this.repository.getUserId());
                                settingJObj.put("deviceKind", 131);
                                settingJObj.put("thermostatId", deviceItem.getThermostatId());
                                this.appSettings.setCameraInfo(settingJObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            this.appController.resetSetupIfNeeded();
                            nextScreenEvent = UiEvent.GET_MULTI_TRIGGER_THERMOSTAT_SCENARIO;
                        } else {
                            try {
                                JSONObject settingJObj2 = new JSONObject();
                                settingJObj2.put("deviceNo", deviceItem.getDeviceNo());
                                this.appSettings.setCameraInfo(settingJObj2);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            this.appController.resetSetupIfNeeded();
                            nextScreenEvent = UiEvent.GET_MULTI_TRIGGER_SCENARIO;
                        }
                        this.appController.selectTab(nextScreenEvent);
                        return;
                    }
                }
                return;
            case 6:
                grantPermission();
                this.selectedActionItem = (DeviceInfo) this.actionListView.getAdapter().getItem(position);
                if (this.selectedActionItem.getSensorName() != null) {
                    boolean finishActivity;
                    DeviceInfo deviceItem2 = (DeviceInfo) this.appSettings.getExtra2("SmartControlData");
                    // The recording alert appears only for device kind 132 when the trigger's
                    // sensor kind is -1, or is 18, 19 or 20 on the same device number; every other
                    // pick reloads the scenario list and opens the editor.
                    if (deviceItem2.getDeviceKind() != 132 || (this.selectedActionItem.getSensorKind() != -1 && (deviceItem2.getDeviceNo() != this.selectedActionItem.getDeviceNo() || (this.selectedActionItem.getSensorKind() != 18 && this.selectedActionItem.getSensorKind() != 19 && this.selectedActionItem.getSensorKind() != 20)))) {
                        if (this.selectedActionItem.getDeviceKind() != 131) {
                            loadScenarioList((JSONObject) this.appSettings.getExtra2("SmartControlScenario"), deviceItem2);
                        } else {
                            loadScenarioListAll((JSONObject) this.appSettings.getExtra2("SmartControlThermostatScenario"), deviceItem2);
                        }
                        // Sensor kinds 5 and 6 pass true to openScenarioEdit and keep this
                        // activity; the rest finish it first and pass false.
                        if (this.selectedActionItem.getSensorKind() == 5 || this.selectedActionItem.getSensorKind() == 6) {
                            finishActivity = true;
                        } else {
                            finishActivity = false;
                        }
                        if (!finishActivity) {
                            finish();
                        }
                        openScenarioEdit(finishActivity, this.selectedActionItem);
                        return;
                    }
                    showRecordingAlert();
                    return;
                }
                return;
            case 10:
                // Day toggles pass the stored neutral button along.
                toggleCheckBox(view, position, this.repeatDialogButton);
                return;
            default:
                return;
        }
    }

    /**
     * Back (key code 4) restores the original scenario into the extra. For number 255 it navigates
     * by selected index and consumes the key; other numbers fall through to super.onKeyUp.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 4:
                this.appSettings.putProperty("SmartControlScenarioEdit", this.originalScenario);
                if (this.scenario.scenarioNo == 255) {
                    if (this.deviceItem.getSelectedIndex() == 0) {
                        sendCommandIfReady(UiEvent.START_HOMESECURITY_TOP);
                    } else {
                        this.appController.setView(ScreenId.SMART_CONTROL_MULTI_TRIGGER);
                    }
                    return true;
                }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Refreshes all views from the extras each time the screen resumes, so they show what the
     * extras hold at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateScenarioView();
    }
}
