/*
 * Shows an editing screen for one smart recording trigger, read from app settings under
 * "HdcamSmartRecordingTriggerItem" and kept in triggerItem. bindItem fills the views: kind 1 shows
 * a single start time, and any other kind shows a start/end period with an all-day box. Taps open
 * time pickers, a duration dialog built by setupDurationPicker through onPrepareDialog, or a
 * weekday dialog (id 10), and each result is written back into triggerItem. OK runs checkConflict
 * and sends request 10310 with the item's JSON; setSettings handles the reply. numberPickers and
 * positiveButton are shared by dialog setup, the picker listeners and onDialogAction.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.smartrecording;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.SmartRecording;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.WeekdayAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.TimePickerDialog2;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for view clicks, taps on list rows (the kind list with id 6 and the weekday list with id
 * 10) and changes to the all-day check box.
 */
public class SmartRecordingConfigureTriggerActivity extends SmartRecordingBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView triggerName;
    private TextView recordName;
    private TextView startTimeText;
    private TextView durationText;
    private TextView labelPeriodStart;
    private TextView periodStartTime;
    private TextView labelPeriodEnd;
    private TextView periodEndTime;
    private TextView repeatText;
    private TextView headerTimer;
    private TextView headerTriggered;
    private TextView headerRepeat;
    private TextView timerConflictLabel;
    private TextView periodConflictLabel;
    private TextView repeatConflictLabel;
    private CheckBox allDayCheckBox;
    private Button okButton;
    private Button cancelButton;
    private ImageView triggerIcon;
    private View periodLayout;
    private View startTimeLayout;

    /**
     * The item being edited, changed in place by every picker and dialog; onItemClick may replace
     * it with a copy of another item.
     */
    private SmartRecording triggerItem;
    private Button neutralButton;
    /**
     * Holds the minute, ten-second and hour pickers of the latest duration dialog at slots 0, 1
     * and 2, so onDialogAction can read them after the dialog closes.
     */
    protected NumberPicker[] numberPickers;
    /**
     * Fixed slot indexes 0, 1 and 2 into numberPickers.
     */
    private final int indexZero = 0;
    private final int indexOne = indexZero + 1;
    private final int indexTwo = indexOne + 1;
    /**
     * Assigned in onDialogShown; the duration listeners turn it off while both minutes and seconds
     * read zero.
     */
    protected Button positiveButton;


    /**
     * Builds the duration dialog from value in seconds. Kind 1 gets one minute picker from 1 to 15
     * set to value / 60, for example 300 gives 5. Other kinds get minutes from 0 to 15 plus
     * seconds in 10-second steps, with the hour picker hidden.
     */
    private void setupDurationPicker(AlertDialog.Builder builder, int value) {
        View mNumberPicker = null;
        if (triggerItem.getKind() == 1) {

            mNumberPicker = View.inflate(this, R.layout.dialog_number_picker_multi_trigger_minute, null);
            numberPickers[indexZero] = (NumberPicker) mNumberPicker.findViewById(R.id.number_picker_min);
            numberPickers[indexOne] = (NumberPicker) mNumberPicker.findViewById(R.id.number_picker_sec);

            numberPickers[indexZero].setMinValue(1);
            numberPickers[indexZero].setMaxValue(15);
            numberPickers[indexZero].setValue(value / 60);

            numberPickers[indexOne].setVisibility(View.GONE);
            mNumberPicker.findViewById(R.id.number_picker_sec_text).setVisibility(View.GONE);
        } else {
            // Drops whole hours, for example 3725 becomes 125.
            int duration = value % 3600;
            mNumberPicker = View.inflate(this, R.layout.dialog_number_picker_multi_trigger_hour2, null);

            numberPickers[indexZero] = (NumberPicker) mNumberPicker.findViewById(R.id.number_picker_min);
            numberPickers[indexOne] = (NumberPicker) mNumberPicker.findViewById(R.id.number_picker_sec);
            numberPickers[indexTwo] = (NumberPicker) mNumberPicker.findViewById(R.id.number_picker_hour);

            if (triggerItem.getKind() != 1) {
                ((TextView) mNumberPicker.findViewById(R.id.number_picker_hour_text)).setVisibility(View.GONE);
                numberPickers[indexTwo].setVisibility(View.GONE);
                ((TextView) mNumberPicker.findViewById(R.id.number_picker_hour_separator)).setVisibility(View.GONE);
                // round up to whole 10 seconds, at most 15 minutes
                if (duration % 10 > 0) {
                    duration += 9;
                    duration /= 10;
                    duration *= 10;
                    if (duration > 900) {
                        duration = 900;
                    }
                }
                // For 130: 130 % 60 = 10, so the seconds picker gets index 1 (shown as "10"), and
                // the minute picker below gets 130 / 60 = 2.
                int temp = duration % 60;
                int seconds = temp / 10;

                numberPickers[indexZero].setMaxValue(15);
                numberPickers[indexZero].setMinValue(0);
                int min = duration / 60;
                numberPickers[indexZero].setValue(min);


                // At 15 minutes the seconds are forced to 0 and locked so the total cannot pass
                // 15:00. At 0 minutes with 0 seconds the positive button is turned off; any other
                // combination turns it back on.
                numberPickers[indexZero].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (newVal == 15) {
                            numberPickers[indexOne].setValue(0);
                            numberPickers[indexOne].setEnabled(false);

                        } else {
                            numberPickers[indexOne].setEnabled(true);
                            if (newVal == 0) {
                                if (numberPickers[indexOne].getValue() == 0) {
                                    positiveButton.setEnabled(false);
                                    return;
                                }
                            }
                        }
                        positiveButton.setEnabled(true);
                    }
                });

                // Picker index i shows i * 10 seconds; onDialogAction multiplies the index by 10
                // to get seconds back.
                String[] values = {"0", "10", "20", "30", "40", "50"};
                numberPickers[indexOne].setDisplayedValues(values);

                // Locks the seconds at start-up when the duration is already 15:00, as the minute
                // listener does on change.
                if (min == 15) {
                    numberPickers[indexOne].setEnabled(false);
                }
                // The range 0 to 5 matches the six labels above.
                numberPickers[indexOne].setMinValue(0);
                numberPickers[indexOne].setMaxValue(5);
                numberPickers[indexOne].setValue(seconds);

                // Turns the positive button off when the seconds return to 0 while minutes are 0,
                // for example 0:10 → 0:00.
                numberPickers[indexOne].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (newVal == 0) {
                            if (numberPickers[indexZero].getValue() == 0) {
                                positiveButton.setEnabled(false);
                                return;
                            }
                        }
                        positiveButton.setEnabled(true);
                    }
                });
            }
        }
        builder.setView(mNumberPicker);
    }

    /**
     * Returns true when the period crosses midnight. An end of "00:00" with any other start is
     * treated as same-day, so 08:00–00:00 gives false. Otherwise both times are parsed on the same
     * day and start >= end counts as overnight: 22:00–06:00 and 08:00–08:00 give true, 06:00–22:00
     * gives false. A parse failure is printed and gives false.
     */
    private boolean isOvernight(String startTime, String endTime) {
        try {
            if ("00:00".equals(endTime) && !"00:00".equals(startTime)) {
                return false;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
            Date d1 = dateFormat.parse(startTime);
            Date d2 = dateFormat.parse(endTime);
            return d1.compareTo(d2) >= 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setupActionBar() {
        setActionBarBackground(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(true, false);
        setActionBarIcon(R.drawable.hdcam_title_smart_recording);
        setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
        setActionBarTitle(R.string.hdcam_smart_recording);
    }

    /**
     * Views and the numberPickers array must exist before bindItem runs at the end, since bindItem
     * and every handler use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        setContentView(R.layout.smart_recording_configure_trigger_layout);

        triggerName = (TextView) findViewById(R.id.tv_trigger_name);
        recordName = (TextView) findViewById(R.id.tv_record_name);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        durationText = (TextView) findViewById(R.id.tv_recording_duration);
        labelPeriodStart = (TextView) findViewById(R.id.tv_label_period_starttime);
        periodStartTime = (TextView) findViewById(R.id.tv_period_starttime);
        labelPeriodEnd = (TextView) findViewById(R.id.tv_label_period_endtime);
        periodEndTime = (TextView) findViewById(R.id.tv_period_endtime);
        repeatText = (TextView) findViewById(R.id.tv_sm_day_repeat);
        headerTimer = (TextView) findViewById(R.id.tv_header_timer);
        headerTriggered = (TextView) findViewById(R.id.tv_header_triggered);
        headerRepeat = (TextView) findViewById(R.id.tv_header_repeat);
        timerConflictLabel = (TextView) findViewById(R.id.tv_label_timer_conflict);
        periodConflictLabel = (TextView) findViewById(R.id.tv_label_period_conflict);
        repeatConflictLabel = (TextView) findViewById(R.id.tv_label_repeat_conflict);
        triggerIcon = (ImageView) findViewById(R.id.img_trigger_icon);
        periodLayout = findViewById(R.id.trigger_period_layout);
        startTimeLayout = findViewById(R.id.start_time_layout);
        allDayCheckBox = (CheckBox) findViewById(R.id.allday_check_box);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        triggerItem = (SmartRecording) appSettings.getExtra2("HdcamSmartRecordingTriggerItem");
        numberPickers = new NumberPicker[3];
        // Only items whose scenario number is not 10 get the button-style background, matching
        // onClick, where only those items open a notice when the trigger name is tapped.
        if (triggerItem.getScenarioNum() != 10) {
            triggerName.setBackgroundResource(R.drawable.selector_button_shape_trigger);
        }

        repeatText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        durationText.setOnClickListener(this);
        periodEndTime.setOnClickListener(this);
        periodStartTime.setOnClickListener(this);
        allDayCheckBox.setOnCheckedChangeListener(this);
        triggerName.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        recordName.setOnClickListener(this);

        this.bindItem();
    }

    /**
     * Layout for kind 1: one start time, with the period block hidden.
     */
    private void showStartTimeOnly() {
        periodLayout.setVisibility(View.GONE);
        startTimeLayout.setVisibility(View.VISIBLE);
        startTimeText.setText(triggerItem.getStartText());
    }

    /**
     * Layout for the other kinds. setChecked calls onCheckedChanged only when the box changes
     * state; that call enables or disables the period fields and refreshes the end label.
     */
    private void showPeriodLayout() {
        startTimeLayout.setVisibility(View.GONE);
        periodLayout.setVisibility(View.VISIBLE);
        periodStartTime.setText(triggerItem.getStartText());
        periodEndTime.setText(triggerItem.getEndText());
        allDayCheckBox.setChecked(triggerItem.isAllDay());
        isEndNextDay();
    }

    /**
     * Returns true when exactly one of triggerItem and item has kind 1, so the layout switches
     * between start-only and period. Returns false when both are kind 1 or neither is.
     */
    private boolean isSameKind(SmartRecording item) {
        if (triggerItem.getKind() == 1) {
            if (item.getKind() != 1) {
                return true;
            }
        } else {
            if (item.getKind() == 1) {
            return true;
            }
        }
        return false;
    }

    /**
     * Uses the times stored in triggerItem, not the text on screen.
     */
    private boolean isEndNextDay() {
        String startTime = triggerItem.getStartingTime();
        String endTime = triggerItem.getEndingTime();
        return isOvernight(startTime, endTime);
    }

    /**
     * Adds a second "next day" line to the end label when the stored period is overnight, and
     * otherwise shows the plain label.
     */
    private void updateEndTimeLabel() {
        if (isEndNextDay()) {
            labelPeriodEnd.setText(R.string.end_time);
            labelPeriodEnd.append("\n(" + getResources().getString(R.string.next_day) + ")");
        } else {
            labelPeriodEnd.setText(R.string.end_time);
        }
    }

    /**
     * Dialog id 1033 is handled in onClick(DialogInterface), which returns to the trigger list.
     */
    private void showConfirmDialog(){
        dialogFragment = CameraDialogFragment.newInstance();
        dialogFragment.setDialogId(1033);
        dialogFragment.show(getFragmentManager(), "");
    }

    /**
     * Opens a time picker for the field given by id, starting from the stored "HH:mm" time:
     * characters 0–2 are the hour and 3–5 the minutes, so "07:45" gives 7 and 45. The callback
     * stores the chosen time back in that same zero-padded form.
     */
    private void showTimePicker(final int id, int title) {
        TimePickerDialog2.Callback callback = new TimePickerDialog2.Callback() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                switch (id) {
                    case R.id.tv_start_time:
                        triggerItem.setStartingTime(formatHourMinute(hourOfDay, minute));
                        startTimeText.setText(CameraSettings.formatTimeDisplay(triggerItem.getStartingTime()));
                        break;
                    case R.id.tv_period_starttime:
                        triggerItem.setStartingTime(formatHourMinute(hourOfDay, minute));
                        periodStartTime.setText(CameraSettings.formatTimeDisplay(triggerItem.getStartingTime()));
                        // The overnight state depends on both ends, so a new start time also
                        // refreshes the end label.
                        updateEndTimeLabel();
                        break;
                    case R.id.tv_period_endtime:
                        triggerItem.setEndingTime(formatHourMinute(hourOfDay, minute));
                        periodEndTime.setText(CameraSettings.formatTimeDisplay(triggerItem.getEndingTime()));
                        updateEndTimeLabel();
                        break;
                }
            }
        };
        int hour = 0, min = 0;
        switch (id) {
            case R.id.tv_start_time:
                hour = Integer.parseInt(triggerItem.getStartingTime().substring(0, 2));
                min = Integer.parseInt(triggerItem.getStartingTime().substring(3, 5));
                break;
            case R.id.tv_period_starttime:
                hour = Integer.parseInt(triggerItem.getStartingTime().substring(0, 2));
                min = Integer.parseInt(triggerItem.getStartingTime().substring(3, 5));
                break;
            case R.id.tv_period_endtime:
                hour = Integer.parseInt(triggerItem.getEndingTime().substring(0, 2));
                min = Integer.parseInt(triggerItem.getEndingTime().substring(3, 5));
                break;
        }
        // The dialog is shown first so that findViewById and getButton below can reach its views.
        final TimePickerDialog2 timePicker = new TimePickerDialog2(this, callback, hour, min, CameraSettings.is24HourFormat());
        timePicker.setTitle(title);
        timePicker.show();
        final TextView nextDay = (TextView) timePicker.findViewById(R.id.next_day);
        // For the end-time picker the next-day marker appears when the stored period is already
        // overnight. The start-time pickers always hide it.
        if (id == R.id.tv_period_endtime) {
            if (isEndNextDay()) {
                nextDay.setVisibility(View.VISIBLE);
            }
        } else {
            nextDay.setVisibility(View.GONE);
        }
        // Updates the marker live as the user scrolls, comparing the stored start with the time
        // currently in the picker.
        timePicker.setUserTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (id == R.id.tv_period_endtime) {
                    nextDay.setVisibility(isOvernight(triggerItem.getStartingTime(), formatHourMinute(hourOfDay, minute)) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        timePicker.setCanceledOnTouchOutside(false);
        // With the negative button hidden and outside touches ignored, the dialog closes only
        // through its remaining buttons.
        timePicker.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    /**
     * Zero-pads both parts, for example (7, 5) gives "07:05", the form that showTimePicker parses
     * back with substring.
     */
    private String formatHourMinute(int hour, int min) {
        String h = String.valueOf(hour), m = String.valueOf(min);
        if (hour < 10) {
            h = "0" + h;
        }
        if (min < 10) {
            m = "0" + m;
        }
        return h + ":" + m;
    }

    /**
     * Fills the dialog builder before display. Both duration ids get the picker for the current
     * operating time in seconds, and id 10 gets the weekday list built from the item's week
     * bitmask.
     */
    @Override
    public void onPrepareDialog(int id, AlertDialog.Builder builder) {
        switch (id) {
            case R.id.record_time_sec:
            case R.id.tv_recording_duration:
                setupDurationPicker(builder, triggerItem.getOperatingTime());
                break;
            case 10:
                addSelectList(builder, triggerItem.getWeek());
                break;
        }
    }

    /**
     * For id 10 the neutral button is kept for updateWeekdayChecks, and the case falls through to
     * set positiveButton. Ids 5 and 6 only adjust height and return. Every other id sets
     * positiveButton to the dialog's BUTTON_NEGATIVE button.
     */
    @Override
    public void onDialogShown(int id, AlertDialog alertDialog) {
        alertDialog.setCanceledOnTouchOutside(true);
        switch (id) {
            case 10:
                neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                adjustDialogHeight(id, alertDialog);
                break;
            case 5:
            case 6:
                adjustDialogHeight(id, alertDialog);
                return;
        }
        positiveButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public void onDialogAction(DialogInterface dialog, int which, int id, ViewManager.TransitionParams result) {
        switch (id) {
            case R.id.tv_recording_duration:

                // Clearing focus commits any text typed into a NumberPicker, so getValue below
                // reads the edited value.
                if (numberPickers[indexZero] != null) {
                    numberPickers[indexZero].clearFocus();
                }
                if (numberPickers[indexOne] != null) {
                    numberPickers[indexOne].clearFocus();
                }
                if (numberPickers[indexTwo] != null) {
                    numberPickers[indexTwo].clearFocus();
                }

                int min = 0;
                int sec = 0;
                int hour = 0;
                if (numberPickers[indexZero] != null) {
                    min = numberPickers[indexZero].getValue();
                }
                if (numberPickers[indexOne] != null) {
                    sec = numberPickers[indexOne].getValue();
                }
                // Converts the ten-second index to seconds, for example index 3 gives 30.
                sec *= 10;
                if (numberPickers[indexTwo] != null) {
                    hour = numberPickers[indexTwo].getValue();
                }
                // For example hour 0, minute 2 and index 1 give 0 + 120 + 10 = 130 seconds.
                int duration = hour * 3600 + min * 60 + sec;

                // A zero total leaves the item unchanged and returns before the base handler runs.
                if (duration == 0) {
                    return;
                }
                triggerItem.setOperatingTime(duration);
                durationText.setText(triggerItem.getDurationTextCompact());
                break;
            case 10:
                // Only the neutral button applies the weekday choice; other buttons leave the week
                // as it was.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    applyWeekSelection(triggerItem);
                    repeatText.setText(DeviceInfo.getWeekdayNames(triggerItem.getWeek()));
                }
                break;
        }

        super.onDialogAction(dialog, which, id, result);
    }

    /**
     * Toggles the tapped weekday row and rebuilds the list from the new bitmask. Row 0 sets all
     * seven bits (127) or clears them all. Row i maps to bit i − 1, so rows 1 and 3 checked give 1
     * + 4 = 5. The neutral button stays off while no day is set.
     */
    protected void updateWeekdayChecks(View view, int position, Button neutralButton) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
        if (checkBox == null) {
            return;
        }
        int count = selectListView.getAdapter().getCount();
        boolean newState = !checkBox.isChecked();
        int week = 0;
        if (position == 0) {
            week = newState ? 127 : 0;
        } else {
            for (int i = 1; i < count; i++) {
                // The tapped row uses its new state; the other rows are read from checkboxes that
                // the adapter builds fresh.
                boolean isCheck = i == position ? newState :
                        ((CheckBox) selectListView.getAdapter().getView(i, null, selectListView)
                                .findViewById(R.id.check_box)).isChecked();
                if (isCheck) {
                    week = week ^ (1 << (i - 1));
                }
            }
        }
        // Saves the scroll position and the first row's offset so that replacing the adapter does
        // not move the list.
        int idx = selectListView.getFirstVisiblePosition();
        int top = selectListView.getChildAt(0).getTop();
        selectListView.setAdapter(new WeekdayAdapter(this, week));
        selectListView.setSelectionFromTop(idx, top);
        if (week == 0) {
            neutralButton.setEnabled(false);
        } else {
            neutralButton.setEnabled(true);
        }
    }

    /**
     * Handles replies only for request codes 10310, 10311 and 10312. A null body shows an error
     * and stays on this screen. A nonzero result also stays here: 632 opens confirm dialog 1033,
     * and 721 on request 10310 opens dialog 1065 and still parses the scenarios. A zero result
     * parses the scenarios and returns to the trigger list.
     */
    @Override
    public void setSettings(HttpRequest request) {
        appController.dismissProgress();
        JSONObject jsonObject = request.parseResponseJson();
        int responseCode = request.getRequestCode();
        if (responseCode != 10312
                && responseCode != 10310
                && responseCode != 10311) {
            return;
        }
        try {
            if (jsonObject == null) {
                int messageId = 1;
                appController.showCommonErrorDialog(messageId, "HTTP Request error. Response is not success");
                return;
            }
            int responseResult = jsonObject.getInt("result");
            if (responseResult != 0) {

                if (responseResult == 632) {
                    showConfirmDialog();
                }

                if (responseCode == 10310 && responseResult == 721){
                    appController.showDialogCameraActivity(1065);
                    parseScenarios(jsonObject);
                }
                return;
            }
            parseScenarios(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appController.selectTab(UiEvent.SMART_RECORDING_TRIGGER_LIST);
        super.setSettings(request);
    }

    /**
     * Marks a conflict: message1 goes under the timer or period header, depending on the kind, and
     * message2 under the repeat header, with both headers turned red. bindItem clears these marks.
     */
    @Override
    protected void showMessage(String message1, String message2) {
        if (triggerItem.getKind() == 1) {
            headerTimer.setTextColor(getResources().getColor(R.color.red));
            timerConflictLabel.setVisibility(View.VISIBLE);
            timerConflictLabel.setText(message1);
        } else {
            headerTriggered.setTextColor(getResources().getColor(R.color.red));
            periodConflictLabel.setVisibility(View.VISIBLE);
            periodConflictLabel.setText(message1);
        }
        headerRepeat.setTextColor(getResources().getColor(R.color.red));
        repeatConflictLabel.setVisibility(View.VISIBLE);
        repeatConflictLabel.setText(message2);
    }

    /**
     * Rebuilds the bitmask from rows 1 onward with the same bit mapping as updateWeekdayChecks.
     * When no day is checked, the item keeps its old week.
     */
    protected void applyWeekSelection(SmartRecording triggerItem) {
        int count = selectListView.getAdapter().getCount();
        int week = 0;
        for (int i = 1; i < count; i++) {
            boolean isCheck = ((CheckBox) selectListView.getAdapter().getView(i, null, selectListView)
                    .findViewById(R.id.check_box)).isChecked();
            if (isCheck) {
                week = week ^ (1 << (i - 1));
            }
        }
        if (week != 0) {
            triggerItem.setWeek(week);
        }
    }

    /**
     * Clears conflict marks before the null check, so the screen is reset even when there is no
     * item. The device name is null when no HD camera info is stored.
     */
    public void bindItem() {
        headerTimer.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
        headerTriggered.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
        headerRepeat.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
        timerConflictLabel.setVisibility(View.GONE);
        periodConflictLabel.setVisibility(View.GONE);
        repeatConflictLabel.setVisibility(View.GONE);
        SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry deviceInfo = appSettings.getHdCameraInfo();
        String deviceName = deviceInfo != null ? deviceInfo.deviceName : null;
        if (triggerItem == null) {
            return;
        }
        triggerName.setText(triggerItem.getKindLabel(this));
        triggerIcon.setImageResource(triggerItem.getKindIconRes());
        recordName.setText(deviceName);
        durationText.setText(triggerItem.getDurationTextCompact());
        repeatText.setText(ScenarioManager.getWeekdayLabel(triggerItem.getWeek()));

        if (1 == triggerItem.getKind()) {
            showStartTimeOnly();
        } else {
            showPeriodLayout();
        }

    }

    /**
     * When all-day is checked, it is stored on the item and the start and end fields are disabled;
     * unchecking enables them again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateEndTimeLabel();
        triggerItem.setAllDay(isChecked);
        labelPeriodEnd.setEnabled(!isChecked);
        labelPeriodStart.setEnabled(!isChecked);
        periodEndTime.setEnabled(!isChecked);
        periodStartTime.setEnabled(!isChecked);
    }

    /**
     * Ids 1033 and 1065 come from showConfirmDialog and setSettings, and both return to the
     * trigger list; other ids go to the base handler.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogFragment == null)
            return;
        int dialogId = dialogFragment.getDialogId();
        switch (dialogId) {
            case 1033:
            case 1065:
                appController.selectTab(UiEvent.SMART_RECORDING_TRIGGER_LIST);
                break;
            default:
                super.onClick(dialog, which);
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        ViewManager.TransitionRequest request = null;
        switch (v.getId()) {
            // Goes back to the camera screen when there are no backup scenarios, and otherwise to
            // the trigger list.
            case R.id.cancel:
                if (scenarioManager.getBackupScenarios() == null
                        || scenarioManager.getBackupScenarios().isEmpty()) {
                    appController.selectTab(UiEvent.HD_CAMERA_DISP);
                } else {
                    appController.selectTab(UiEvent.SMART_RECORDING_TRIGGER_LIST);
                }
                break;
            case R.id.ok:
                // The item is marked enabled before the conflict check and the send. A request
                // goes out only when checkConflict returns false, and its reply arrives in
                // setSettings.
                triggerItem.setEnabled(true);
                if (!checkConflict(triggerItem)) {
                    sendRequest(10310, triggerItem.toJson());
                }
                break;
            // Items with scenario number 10 skip the notice and only stop the bitrate check.
            case R.id.tv_trigger_name:
                if (triggerItem.getScenarioNum() != 10) {
                    request = new ViewManager.TransitionRequest(v.getId(), R.string.dialog_title_notice, R.string.change_the_trigger_notice,
                            new ViewManager.TransitionParams(R.string.ok));
                    showRequest(request);
                    currentDialog.setCanceledOnTouchOutside(false);
                }else {
                    stopBitrateCheck();
                }
                break;
            case R.id.tv_record_name:
                if (triggerItem.getScenarioNum() != 10) {
                    request = new ViewManager.TransitionRequest(v.getId(), R.string.dialog_title_notice, R.string.change_the_trigger_notice,
                            new ViewManager.TransitionParams(R.string.ok));
                    showRequest(request);
                    currentDialog.setCanceledOnTouchOutside(false);
                }
                break;
            case R.id.tv_start_time:
                showTimePicker(R.id.tv_start_time, R.string.start_time);
                break;
            // Opens the duration dialog, whose content is built by onPrepareDialog under this view
            // id.
            case R.id.tv_recording_duration:
                request = new ViewManager.TransitionRequest(v.getId(), R.string.recording_duation, -1,
                        new ViewManager.TransitionParams(R.string.ok));
                showRequest(request);
                currentDialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.tv_period_starttime:
                showTimePicker(R.id.tv_period_starttime, R.string.start_time);
                break;
            case R.id.tv_period_endtime:
                showTimePicker(R.id.tv_period_endtime, R.string.end_time);
                break;
            case R.id.tv_sm_day_repeat:
                // Id 10 links this dialog to onPrepareDialog, onDialogShown, onDialogAction and
                // onItemClick.
                request = new ViewManager.TransitionRequest(10, R.string.repeat, -1,
                        new ViewManager.TransitionParams(R.string.cancel), new ViewManager.TransitionParams(R.string.ok));
                showRequest(request);
                currentDialog.setCanceledOnTouchOutside(false);
                break;
        }
    }


    /**
     * In the kind list (id 6), a tap that moves across the kind-1 boundary replaces triggerItem
     * with a copy of the tapped item; otherwise only the kind changes and the other settings are
     * kept. Then the views are rebound. Taps in the weekday list (id 10) toggle days.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case 6:// trigger kind list
                SmartRecording trigger = (SmartRecording) parent.getItemAtPosition(position);
                if (isSameKind(trigger)) {
                    triggerItem = null;
                    triggerItem = trigger.copy();
                } else {
                    triggerItem.setKind(trigger.getKind());
                }
                bindItem();
                grantPermission();
                break;
            case 10:
                updateWeekdayChecks(view, position, neutralButton);
                break;
        }
    }
}
