/*
 * Edits one smart-recording trigger, loaded from settings under "HdcamSmartRecordingTriggerItem",
 * and sends it to the device. onCreate binds the views and listeners, then refreshView shows one
 * of two layouts: the timer layout (kind 1, start time only) or the period layout (other kinds:
 * start, end and all-day). Taps open time pickers, a duration number-picker dialog and a weekday
 * repeat dialog (id 10), and each result is written into triggerItem and its text view. OK sends
 * the trigger as JSON with request code 10310 unless checkConflict reports a clash, and
 * handleHnc800Command turns the reply into a list reload, an error dialog or a return to the
 * trigger list. The duration pickers and their listeners share timePickers and dialogCancelButton,
 * which onDialogCreated assigns from the dialog's negative button.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.smartrecording;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.SmartRecording;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.weekday.RepeatDayAdapter;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.TimePickerDialog2;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HNC800SmartRecordingConfigureTriggerActivity extends SmartRecordingBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Slot 0 is minutes, slot 1 is the ten-second step index and slot 2 is hours;
     * buildDurationPicker fills them and onDialogResult reads them back, skipping any slot that is
     * still null.
     */
    protected NumberPicker[] timePickers;
    /**
     * Negative button of the last dialog created with an id other than 5 or 6; the duration picker
     * listeners disable it whenever the chosen time would be zero.
     */
    protected Button         dialogCancelButton;
    private TextView   triggerNameView;
    private TextView   recordNameView;
    private TextView   startTimeView;
    private TextView   durationView;
    private CheckBox   alldayCheckBox;
    private TextView   periodEndView;
    private TextView   repeatView;
    private TextView   timerHeader;
    private TextView   triggeredHeader;
    private TextView   repeatHeader;
    private TextView   timerConflictLabel;
    private TextView   periodConflictLabel;
    private TextView   repeatConflictLabel;
    private ImageView  triggerIcon;
    private View       startTimeLayout;
    private View       periodLayout;
    private Button     okButton;
    private Button     cancelButton;
    /**
     * Working trigger: every picker writes into it and OK sends it, and onItemClick may replace it
     * with a copy of a list entry.
     */
    private SmartRecording triggerItem;
    /**
     * Neutral button of the repeat dialog (id 10); it is disabled while no weekday is ticked, so
     * an empty mask cannot be confirmed.
     */
    private Button      repeatDialogButton;
    private TextView   periodStartLabel;
    private TextView   periodStartView;
    private TextView   periodEndLabel;
    private final int modeNone   = 0;
    private final int modeSingle = 1;
    private final int modeRepeat = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.hnc800_smart_recording_configure_trigger_layout);
        triggerNameView = (TextView) findViewById(R.id.tv_trigger_name);
        recordNameView = (TextView) findViewById(R.id.tv_record_name);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        durationView = (TextView) findViewById(R.id.tv_recording_duration);
        periodStartLabel = (TextView) findViewById(R.id.tv_label_period_starttime);
        periodStartView = (TextView) findViewById(R.id.tv_period_starttime);
        periodEndLabel = (TextView) findViewById(R.id.tv_label_period_endtime);
        periodEndView = (TextView) findViewById(R.id.tv_period_endtime);
        repeatView = (TextView) findViewById(R.id.tv_sm_day_repeat);
        timerHeader = (TextView) findViewById(R.id.tv_header_timer);
        triggeredHeader = (TextView) findViewById(R.id.tv_header_triggered);
        repeatHeader = (TextView) findViewById(R.id.tv_header_repeat);
        timerConflictLabel = (TextView) findViewById(R.id.tv_label_timer_conflict);
        periodConflictLabel = (TextView) findViewById(R.id.tv_label_period_conflict);
        repeatConflictLabel = (TextView) findViewById(R.id.tv_label_repeat_conflict);
        triggerIcon = (ImageView) findViewById(R.id.img_trigger_icon);
        periodLayout = findViewById(R.id.trigger_period_layout);
        startTimeLayout = findViewById(R.id.start_time_layout);
        alldayCheckBox = (CheckBox) findViewById(R.id.allday_check_box);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        triggerItem = (SmartRecording) settings.load("HdcamSmartRecordingTriggerItem");
        timePickers = new NumberPicker[3];
        // Scenario number 10 keeps the plain background; for any other scenario onClick shows a
        // notice dialog when the name is tapped.
        if (triggerItem.getScenarioNum() != 10) {
            triggerNameView.setBackgroundResource(R.drawable.selector_button_shape_trigger);
        }
        repeatView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        durationView.setOnClickListener(this);
        periodEndView.setOnClickListener(this);
        periodStartView.setOnClickListener(this);
        alldayCheckBox.setOnCheckedChangeListener(this);
        triggerNameView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        recordNameView.setOnClickListener(this);
        // Runs only after every listener is attached, so the all-day checkbox update inside it
        // reaches onCheckedChanged.
        refreshView();
    }

    protected void setupActionBar() {
        setActionBarBackground(R.color.hmdect_action_bar_hdcam);
        setActionBarLayout(true, false);
        setTitleIcon(R.drawable.hdcam_title_smart_recording);
        setActionBarTitleColor(getResources().getColor(R.color.hmdect_text_gray));
        setTitleText(R.string.hdcam_smart_recording);
    }

    /**
     * The timer kind only has a start time, so the period block is hidden.
     */
    private void showTimerMode() {
        periodLayout.setVisibility(View.GONE);
        startTimeLayout.setVisibility(View.VISIBLE);
        startTimeView.setText(triggerItem.getStartText());
    }

    /**
     * The checkbox listener is attached before refreshView runs. So when the stored all-day flag
     * differs from the box, setChecked calls onCheckedChanged, which relabels the end time and
     * enables or disables the period fields; when they already match, no callback fires.
     */
    private void showPeriodMode() {
        startTimeLayout.setVisibility(View.GONE);
        periodLayout.setVisibility(View.VISIBLE);
        periodStartView.setText(triggerItem.getStartText());
        periodEndView.setText(triggerItem.getEndText());
        alldayCheckBox.setChecked(triggerItem.isAllDay());
        isPeriodCrossingMidnight();
    }

    /**
     * True when the end is at or before the start, so the period ends on the next day, e.g. start
     * 22:00 and end 06:00; see compareTimes for the midnight case.
     */
    private boolean isPeriodCrossingMidnight() {
        return compareTimes(triggerItem.getStartingTime(), triggerItem.getEndingTime());
    }

    /**
     * Adds the localized "next day" text on a second line of the end label when the period wraps
     * past midnight.
     */
    private void updateEndTimeLabel() {
        if (isPeriodCrossingMidnight()) {
            periodEndLabel.setText(R.string.end_time);
            periodEndLabel.append("\n(" + getResources().getString(R.string.next_day) + ")");
        } else {
            periodEndLabel.setText(R.string.end_time);
        }
    }

    /**
     * Dialog 1033 is the result-632 error; onClick(DialogInterface, int) sends the user back to
     * the trigger list from it.
     */
    private void showErrorDialog() {
        dialogFragment = HdcamDialogFragment.newInstance();
        dialogFragment.setDialogId(1033);
        dialogFragment.show(getFragmentManager(), "");
    }

    /**
     * Kind 1 gets a single minute picker from 1 to 15. Other kinds get a minute picker from 0 to
     * 15 plus a ten-second picker; the hour picker stays hidden.
     */
    private void buildDurationPicker(AlertDialog.Builder builder, int timeSeconds) {
        View view;
        if (triggerItem.getKind() == 1) {
            view = View.inflate(this, R.layout.hnc800_dialog_number_picker_multi_trigger_minute, null);
            timePickers[0] = (NumberPicker) view.findViewById(R.id.number_picker_min);
            timePickers[1] = (NumberPicker) view.findViewById(R.id.number_picker_sec);
            timePickers[0].setMinValue(1);
            timePickers[0].setMaxValue(15);
            // Integer division drops the seconds, e.g. 300 s shows 5 and 90 s shows 1.
            timePickers[0].setValue(timeSeconds / 60);
            timePickers[1].setVisibility(View.GONE);
            view.findViewById(R.id.number_picker_sec_text).setVisibility(View.GONE);
        } else {
            // Only the part below one hour is kept, e.g. 3725 s becomes 125 s.
            int time = timeSeconds % 3600;
            view = View.inflate(this, R.layout.hnc800_dialog_number_picker_multi_trigger_hour2, null);
            timePickers[0] = (NumberPicker) view.findViewById(R.id.number_picker_min);
            timePickers[1] = (NumberPicker) view.findViewById(R.id.number_picker_sec);
            timePickers[2] = (NumberPicker) view.findViewById(R.id.number_picker_hour);
            if (triggerItem.getKind() != 1) {
                ((TextView) view.findViewById(R.id.number_picker_hour_text)).setVisibility(View.GONE);
                timePickers[2].setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.number_picker_hour_separator)).setVisibility(View.GONE);
                // round up to a multiple of 10 seconds, at most 15 minutes
                if (time % 10 > 0) {
                    // Adding 9 and then truncating to tens rounds up: 125 becomes 134 and then
                    // 130, and 905 becomes 914, then 910, then the 900 cap.
                    time += 9;
                    time = time / 10 * 10;
                    if (time > 900) {
                        time = 900;
                    }
                }
                // Step index for the seconds picker: 130 % 60 = 10, and 10 / 10 = 1, which
                // displays "10".
                int sec = time % 60 / 10;
                final NumberPicker min = timePickers[0];
                timePickers[0].setMaxValue(15);
                timePickers[0].setMinValue(0);
                // 130 / 60 = 2 whole minutes.
                int minutes = time / 60;
                min.setValue(minutes);
                // At 15 minutes the seconds are forced to 0 and locked, so the longest value is
                // exactly 900 s. At 0 min 0 s the dialog button is disabled, so a zero duration
                // cannot be confirmed.
                timePickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (newVal == 15) {
                            timePickers[1].setValue(0);
                            timePickers[1].setEnabled(false);
                        } else {
                            timePickers[1].setEnabled(true);
                            if (newVal == 0 && timePickers[1].getValue() == 0) {
                                dialogCancelButton.setEnabled(false);
                                return;
                            }
                        }
                        dialogCancelButton.setEnabled(true);
                    }
                });
                // Labels for step indices 0 to 5; onDialogResult multiplies the index by 10 to get
                // seconds.
                String[] sec_str = {"0", "10", "20", "30", "40", "50"};
                timePickers[1].setDisplayedValues(sec_str);
                // A duration that opens at 15 minutes starts with the seconds locked, the same
                // state the minute listener would set.
                if (minutes == 15) {
                    timePickers[1].setEnabled(false);
                }
                timePickers[1].setMinValue(0);
                timePickers[1].setMaxValue(5);
                timePickers[1].setValue(sec);
                // Repeats the zero check from the other side, so either picker reaching 0:00
                // disables the button.
                timePickers[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (newVal == 0 && timePickers[0].getValue() == 0) {
                            dialogCancelButton.setEnabled(false);
                        } else {
                            dialogCancelButton.setEnabled(true);
                        }
                    }
                });
            }
        }
        builder.setView(view);
    }

    /**
     * Parses both times as "HH:mm" and returns true when start >= end. An end of "00:00" with any
     * other start counts as the end of the same day, so 22:00 to 00:00 gives false, while 00:00 to
     * 00:00 gives true. A parse failure prints the trace and returns false.
     */
    private boolean compareTimes(String start, String end) {
        try {
            if ("00:00".equals(end) && !"00:00".equals(start)) {
                return false;
            }
            SimpleDateFormat sf = new SimpleDateFormat("HH:mm", Locale.US);
            return sf.parse(start).compareTo(sf.parse(end)) >= 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when exactly one of the current trigger and the picked one is kind 1, i.e. a switch
     * between the timer and non-timer families: current 1 with picked 3 gives true, and current 2
     * with picked 3 gives false.
     */
    private boolean isConflictingTrigger(SmartRecording trigger) {
        if (triggerItem.getKind() == 1) {
            if (1 != trigger.getKind()) {
                return true;
            }
        } else if (1 == trigger.getKind()) {
            return true;
        }
        return false;
    }

    @Override
    public void onDialogBuilding(int dialog_id, AlertDialog.Builder builder) {
        if (dialog_id == 10) {
            addConflictList(builder, (triggerItem.getWeek()));
        } else if (dialog_id == R.id.record_time_sec || dialog_id == R.id.tv_recording_duration) {
            buildDurationPicker(builder, triggerItem.getOperatingTime());
        }
    }

    @Override
    public void onDialogResult(DialogInterface dialog, int which, int parent_id, ViewManager.TransitionParams transitionParam) {
        // clearFocus comes first so a value typed into a picker's text field is committed before
        // getValue reads it.
        if (parent_id == R.id.tv_recording_duration) {
            int minute = 0;
            int second = 0;
            int hour = 0;
            if (timePickers[0] != null) {
                timePickers[0].clearFocus();
            }
            if (timePickers[1] != null) {
                timePickers[1].clearFocus();
            }
            if (timePickers[2] != null) {
                timePickers[2].clearFocus();
            }
            if (timePickers[0] != null) {
                minute = timePickers[0].getValue();
            }
            if (timePickers[1] != null) {
                second = timePickers[1].getValue() * 10;
            }
            if (timePickers[2] != null) {
                hour = timePickers[2].getValue();
            }
            // E.g. 2 minutes with step index 3 gives 120 + 30 = 150 s. A zero total returns at
            // once, which also skips super.onDialogResult.
            int total = hour * 3600 + minute * 60 + second;
            if (total == 0) {
                return;
            }
            triggerItem.setOperatingTime(total);
            durationView.setText(triggerItem.getDurationTextCompact());
        } else if (parent_id == 10) {
            // -3 is DialogInterface.BUTTON_NEUTRAL, the repeat dialog's confirm button captured in
            // repeatDialogButton.
            if (which == -3) {
                saveRepeatDays(triggerItem);
                repeatView.setText(ScenarioManager.getWeekdayLabel(triggerItem.getWeek()));
            }
        }
        super.onDialogResult(dialog, which, parent_id, transitionParam);
    }

    /**
     * Row 0 is "every day" and sets mask 0x7F or 0. Rows 1 to count-1 map to bit i-1, e.g. with
     * rows 1 and 3 ticked, tapping row 2 gives bits 0, 1 and 2, so mask 7. Other rows' states come
     * from newly created adapter row views, not from the rows on screen. The adapter is then
     * rebuilt from the mask.
     */
    protected void toggleRepeatDay(View view, int position, Button repeatDialogButton) {
        CheckBox check = (CheckBox) view.findViewById(R.id.check_box);
        if (check != null) {
            int mask = 0;
            int count = conflictListView.getAdapter().getCount();
            // The tapped checkbox is not toggled directly; its flipped state goes into the mask
            // and the new adapter redraws it.
            boolean newState = !check.isChecked();
            if (position == 0) {
                if (newState) {
                    mask = 0x7F;
                }
            } else {
                for (int i = 1; i < count; i++) {
                    boolean checked;
                    if (i == position) {
                        checked = newState;
                    } else {
                        View v = conflictListView.getAdapter().getView(i, null, conflictListView);
                        CheckBox cb = (CheckBox) v.findViewById(R.id.check_box);
                        checked = cb.isChecked();
                    }
                    if (checked) {
                        mask |= 1 << (i - 1);
                    }
                }
            }
            // The first visible row and its pixel offset are saved before setAdapter resets the
            // list, then restored, so the list does not jump back to the top.
            int listFirstItem = conflictListView.getFirstVisiblePosition();
            int listItemY = conflictListView.getChildAt(0).getTop();
            conflictListView.setAdapter(new RepeatDayAdapter(this, mask));
            conflictListView.setSelectionFromTop(listFirstItem, listItemY);
            // saveRepeatDays also ignores an empty mask, so disabling the button keeps the two
            // consistent.
            if (mask == 0) {
                repeatDialogButton.setEnabled(false);
            } else {
                repeatDialogButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onDialogCreated(int id, AlertDialog alertDialog) {
        alertDialog.setCanceledOnTouchOutside(true);
        switch (id) {
            case 5:
            case 6:
                adjustDialogHeight(id, alertDialog);
                return;
            case 10:
                repeatDialogButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                adjustDialogHeight(id, alertDialog);
                break;
        }
        dialogCancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    }

    @Override
    public void handleHnc800Command(HttpRequest request) {
        refreshAll();
        JSONObject obj = request.parseResponseJson();
        switch (request.getRequestCode()) {
            case 10312:
            case 10310:
            case 10311:
                try {
                    if (obj == null) {
                        uiController.showCommonErrorDialog(10001,
                                "HTTP Request error. Response is not success");
                        return;
                    } else {
                        int result = obj.getInt("result");
                        if (result == 0) {
                            loadScenarioList(obj);
                        } else {
                            if (result == 632) {
                                showErrorDialog();
                            }
                            if (request.getRequestCode() == 10310) {
                                if (result == 721) {
                                    uiController.showDialogCameraActivity(1065);
                                    loadScenarioList(obj);
                                }
                            }
                            return;
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                uiController.selectTab(UiEvent.SMART_RECORDING_TRIGGER_LIST);
                super.handleHnc800Command(request);
                break;
        }
    }

    /**
     * Marks a conflict: the timer or period header (depending on kind) and the repeat header turn
     * red, and both reasons appear; refreshView clears all of this.
     */
    @Override
    protected void showMessage(String reason, String message) {
        TextView conflictTextView;
        if (triggerItem.getKind() == 1) {
            timerHeader.setTextColor(getResources().getColor(R.color.red));
            timerConflictLabel.setVisibility(View.VISIBLE);
            conflictTextView = timerConflictLabel;
        } else {
            triggeredHeader.setTextColor(getResources().getColor(R.color.red));
            periodConflictLabel.setVisibility(View.VISIBLE);
            conflictTextView = periodConflictLabel;
        }
        conflictTextView.setText(reason);
        repeatHeader.setTextColor(getResources().getColor(R.color.red));
        repeatConflictLabel.setVisibility(View.VISIBLE);
        repeatConflictLabel.setText(message);
    }

    /**
     * The conflict markers are reset before the fields are filled. The record name shows the
     * selected base station's name, or null when none is selected.
     */
    public void refreshView() {
        timerHeader.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
        triggeredHeader.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
        repeatHeader.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
        timerConflictLabel.setVisibility(View.GONE);
        periodConflictLabel.setVisibility(View.GONE);
        repeatConflictLabel.setVisibility(View.GONE);
        ExtDeviceInfoEntry cur = settings.getSelectedBaseStation();
        String baseStationName = null;
        if (cur != null) {
            baseStationName = cur.deviceName;
        }
        if (triggerItem != null) {
            triggerNameView.setText(triggerItem.getKindLabel(this));
            triggerIcon.setImageResource(triggerItem.getKindIconRes());
            recordNameView.setText(baseStationName);
            durationView.setText(triggerItem.getDurationTextCompact());
            repeatView.setText(ScenarioManager.getWeekdayLabel(triggerItem.getWeek()));
            if (1 == triggerItem.getKind()) {
                showTimerMode();
            } else {
                showPeriodMode();
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                int id = dialogFragment.getDialogId();
                if (id == 1065) {
                    uiController.selectTab(UiEvent.SMART_RECORDING_TRIGGER_LIST);
                } else return false;
            } else return false;
        }
        return false;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        ViewManager.TransitionRequest req;
        switch (view.getId()) {
            case R.id.tv_trigger_name:
                if (triggerItem.getScenarioNum() != 10) {
                    req = new ViewManager.TransitionRequest(view.getId(),
                            R.string.dialog_title_notice,
                            R.string.change_the_trigger_notice,
                            new ViewManager.TransitionParams(R.string.ok));
                    showRequest(req);
                    messageDialog.setCanceledOnTouchOutside(false);
                } else {
                    cancelBitrateMonitor();
                }
                break;

            case R.id.tv_period_starttime:
            case R.id.tv_start_time:
                showTimePicker(view.getId(), R.string.start_time);
                break;
            case R.id.tv_period_endtime:
                showTimePicker(view.getId(), R.string.end_time);
                break;
            case R.id.tv_recording_duration:
                // The dialog id is the view id, which is what onDialogBuilding and onDialogResult
                // match to build and read the duration pickers.
                req =  new ViewManager.TransitionRequest(
                        view.getId(), R.string.recording_duation,
                        -1, new ViewManager.TransitionParams(R.string.ok));
                showRequest(req);
                messageDialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.tv_sm_day_repeat:
                // Id 10 ties this dialog to addConflictList in onDialogBuilding, toggleRepeatDay
                // in onItemClick and saveRepeatDays in onDialogResult.
                showRequest(new ViewManager.TransitionRequest(
                        10,
                        R.string.repeat, -1,
                        new ViewManager.TransitionParams(R.string.cancel),
                        new ViewManager.TransitionParams(R.string.ok)));
                messageDialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.tv_record_name:
                if (triggerItem.getScenarioNum() != 10) {
                    req = new ViewManager.TransitionRequest(view.getId(),
                            R.string.dialog_title_notice,
                            R.string.change_the_trigger_notice,
                            new ViewManager.TransitionParams(R.string.ok));
                    showRequest(req);
                    messageDialog.setCanceledOnTouchOutside(false);
                }
                break;
            case R.id.cancel:
                // Returns to the trigger list, or to the camera display when there are no backup
                // scenarios (null or empty).
                UiEvent target = UiEvent.SMART_RECORDING_TRIGGER_LIST;
                if (smartRecordingList.getBackupScenarios()==null||smartRecordingList.getBackupScenarios().isEmpty()) {
                    target = UiEvent.HD_CAMERA_DISP;
                }
                uiController.selectTab(target);
                break;
            case R.id.ok:
                // The trigger is sent only when checkConflict returns false; the reply arrives in
                // handleHnc800Command under code 10310.
                triggerItem.setEnabled(true);
                if (!checkConflict(triggerItem)) {
                    sendScenarioRequest(10310, triggerItem.toJson());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hours and minutes are read at fixed positions of an "HH:mm" string, e.g. "07:45" gives 7 and
     * 45, so stored times must be zero-padded as formatTime makes them. An unknown id opens at
     * 0:00.
     */
    private void showTimePicker(int id, final int msgId) {
        int hours = 0;
        int minutes = 0;
        switch (id) {
            case R.id.tv_period_starttime:
                hours = Integer.parseInt(triggerItem.getStartingTime().substring(0, 2));
                minutes = Integer.parseInt(triggerItem.getStartingTime().substring(3, 5));
                break;
            case R.id.tv_period_endtime:
                hours = Integer.parseInt(triggerItem.getEndingTime().substring(0, 2));
                minutes = Integer.parseInt(triggerItem.getEndingTime().substring(3, 5));
                break;
            case R.id.tv_start_time:
                hours = Integer.parseInt(triggerItem.getStartingTime().substring(0, 2));
                minutes = Integer.parseInt(triggerItem.getStartingTime().substring(3, 5));
        }
        final int viewId = id;
        // Each picker writes back only its own field; period changes also refresh the next-day end
        // label.
        TimePickerDialog2.OnTimeSetListener listener = new TimePickerDialog2.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hours, int minutes) {
                switch (viewId) {
                    case R.id.tv_start_time:
                        triggerItem.setStartingTime(formatTime(hours, minutes));
                        startTimeView.setText(HdCameraManager.formatTimeShort(triggerItem.getStartingTime()));
                        break;
                    case R.id.tv_period_starttime:
                        triggerItem.setStartingTime(formatTime(hours, minutes));
                        periodStartView.setText(HdCameraManager.formatTimeShort(triggerItem.getStartingTime()));
                        updateEndTimeLabel();
                        break;
                    case R.id.tv_period_endtime:
                        triggerItem.setEndingTime(formatTime(hours, minutes));
                        periodEndView.setText(HdCameraManager.formatTimeShort(triggerItem.getEndingTime()));
                        updateEndTimeLabel();
                        break;
                }
            }
        };
        // The dialog is shown before findViewById because its content view exists only after it is
        // created.
        TimePickerDialog2 dialog = new TimePickerDialog2(this, listener, hours, minutes, HdCameraManager.is24HourFormat());
        dialog.setTitle(msgId);
        dialog.show();
        final TextView nextDayView = (TextView) dialog.findViewById(R.id.next_day);
        // For the end picker the marker is made visible only when the period already crosses
        // midnight; otherwise the layout's own visibility stays.
        if (id == R.id.tv_period_endtime) {
            if (isPeriodCrossingMidnight()) {
                nextDayView.setVisibility(View.VISIBLE);
            }
        } else {
            nextDayView.setVisibility(View.GONE);
        }
        // While the end time is being scrolled, the marker is recomputed against the saved start
        // time; INVISIBLE keeps its space, so the layout does not shift.
        dialog.setChangeListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (viewId == R.id.tv_period_endtime) {
                    if (compareTimes(triggerItem.getStartingTime(), formatTime(hourOfDay, minute))) {
                        nextDayView.setVisibility(View.VISIBLE);
                    } else {
                        nextDayView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The negative button is hidden, so the picker can only be confirmed with the positive
        // button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    /**
     * Pads each part to two digits: (7, 5) gives "07:05" and (13, 30) gives "13:30", the form that
     * showTimePicker and compareTimes parse.
     */
    private String formatTime(int hour, int min) {
        String hours = String.valueOf(hour);
        String minutes = String.valueOf(min);
        if (hour < 10) {
            hours = "0" + hour;
        }
        if (min < 10) {
            minutes = "0" + min;
        }
        return hours + ":" + minutes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(dialogFragment==null)return;
        int id=dialogFragment.getDialogId();
        if(id==1033||
                id==1065){
            uiController.selectTab(UiEvent.SMART_RECORDING_TRIGGER_LIST);
        }else{
            super.onClick(dialog, which);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case 6:
                SmartRecording trigger = (SmartRecording) parent.getItemAtPosition(position);
                if (isConflictingTrigger(trigger)) {
                    // A switch across the timer and non-timer families replaces the whole trigger
                    // with the picked entry's copy; within one family only the kind changes and
                    // the times are kept.
                    triggerItem = null;
                    triggerItem = trigger.copy();
                } else {
                    triggerItem.setKind(trigger.getKind());
                }
                refreshView();
                scheduleBitrateCheck();
                break;
            case 10:
                toggleRepeatDay(view, position, repeatDialogButton);
                break;

            default:
                break;
        }
    }

    /**
     * Uses the same row-to-bit mapping as toggleRepeatDay, e.g. rows 1 and 7 ticked give 1 | 64 =
     * 65. With no row ticked the stored week is left unchanged.
     */
    protected void saveRepeatDays(SmartRecording scenario) {
        int mask = 0;
        int count = conflictListView.getAdapter().getCount();
        boolean checked;
        for (int i = 1; i < count; i++) {
            View v = conflictListView.getAdapter().getView(i, null, conflictListView);
            CheckBox cb = (CheckBox) v.findViewById(R.id.check_box);
            checked = cb.isChecked();
            if (checked) {
                mask |= 1 << (i - 1);
            }
        }
        if (mask != 0) {
            scenario.setWeek(mask);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton allday_check_box, boolean isChecked) {
        updateEndTimeLabel();
        triggerItem.setAllDay(isChecked);
        boolean isEnable = false;
        if (isChecked) {
            isEnable = false;
            periodEndLabel.setEnabled(isEnable);
        } else {
            isEnable = true;
            periodEndLabel.setEnabled(isEnable);
        }
        periodStartLabel.setEnabled(isEnable);
        periodEndView.setEnabled(isEnable);
        periodStartView.setEnabled(isEnable);
    }
}
