/*
 * Edits one device's schedule and sensor link, then sends them to the server. refreshViews runs on
 * every resume and reads the DeviceSchedule stored under "SmartControlData". Every control then
 * writes straight into that shared object: the two check boxes through onCheckedChanged, start and
 * end times through TimePickerDialogs in showTimePicker, and record or operating durations through
 * number-picker dialogs. requestDialog routes those dialogs to onPrepareDialog, setupPickerDialog
 * and onDialogResult, keyed by the clicked view's ID. Device kind 2 uses the camera layout, with a
 * start time, whole recording minutes and operating time in 10-second steps; other kinds use the
 * plug layout with start and end times. OK serialises the schedule, and a zero "result" in the
 * reply returns to the list screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceSchedule;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartControlInfoActivity extends SmartControlScenarioActivity implements
        android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Index of the minutes picker in numberPickers.
     */
    private final int PICKER_MIN = 0; // numberPicker[PICKER_MIN]
    /**
     * Index of the seconds picker; it is hidden for record time and stepped by 10 seconds for
     * kind-2 operating time.
     */
    private final int PICKER_SEC = 1; // numberPicker[PICKER_SEC]

    private LinearLayout cameraScheduleLayout;
    private LinearLayout plugScheduleLayout;
    private CheckBox scheduleCheckBox;
    private CheckBox linkToSensorCheckBox;
    private TextView cameraStartTimeLabel;
    private TextView cameraStartTimeValue;
    private TextView recordTimeLabel;
    private TextView recordTimeValue;
    private TextView plugStartLabel;
    private TextView plugStartValue;
    private TextView plugEndLabel;
    private TextView plugEndValue;
    private TextView sensorNameLabel;
    private TextView sensorNameValue;
    private TextView operatingTimeLabel;
    private TextView operatingTimeValue;
    private Button okButton;

    /**
     * Loaded in refreshViews during onResume, so every handler here assumes onResume has already
     * run.
     */
    private DeviceSchedule schedule;

    /**
     * Two slots created in onCreate and refilled each time setupPickerDialog inflates a dialog;
     * onDialogResult reads whatever they last held.
     */
    private NumberPicker [] numberPickers;
    
    /**
     * Fills the number-picker dialog for ID from a starting value in seconds; for record time that
     * value is the schedule's duration, not its link time.
     */
    private void setupPickerDialog(int ID, AlertDialog.Builder builder,
            int tempLinkTime) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.dialog_number_picker, null);
        numberPickers[PICKER_MIN] = (NumberPicker) content.findViewById(R.id.number_picker_min);
        numberPickers[PICKER_SEC] = (NumberPicker) content.findViewById(R.id.number_picker_sec);
        switch (ID) {
        case R.id.record_time:
            // Record time is whole minutes from 0 to 15. A value of 450 seconds starts the picker
            // at 7, and the seconds column and its colon are hidden.
            numberPickers[PICKER_MIN].setMinValue(0);
            numberPickers[PICKER_MIN].setMaxValue(15);
            numberPickers[PICKER_MIN].setValue(tempLinkTime / 60);
            numberPickers[PICKER_SEC].setVisibility(View.GONE);
            View colon = content.findViewById(R.id.number_picker_sec_text);
            if (colon != null) colon.setVisibility(View.GONE);
            break;
        case R.id.operating_time:
            if( schedule.getDeviceKind() == 2 ) {
                // round up to a multiple of 10 seconds
                if (tempLinkTime % 10 > 0) {
                    tempLinkTime = (tempLinkTime + 9) / 10 * 10;
                }
                // 890 is 14 min 50 s, the highest value reachable with minute index 14 and second
                // index 5.
                tempLinkTime = (tempLinkTime > 890 ? 890 : tempLinkTime);
                // secondValue is a picker index, not seconds: 130 gives (130 % 60) / 10 = 1, which
                // displays "10" next to 2 minutes.
                int secondValue = (tempLinkTime % 60) / 10;
                numberPickers[PICKER_MIN].setMinValue(0);
                numberPickers[PICKER_MIN].setMaxValue(14);
                numberPickers[PICKER_MIN].setValue(tempLinkTime / 60);
                // The displayed labels replace indices 0 to 5, and onDialogResult multiplies the
                // index by 10 to get seconds back.
                String [] displayValue = {"0", "10", "20", "30", "40", "50"};
                numberPickers[PICKER_SEC].setDisplayedValues(displayValue);
                numberPickers[PICKER_SEC].setMinValue(0);
                numberPickers[PICKER_SEC].setMaxValue(5);
                numberPickers[PICKER_SEC].setValue(secondValue);
            } else {
                // Other kinds pick whole seconds up to 14 min 59 s; 125 seconds shows as 2 and 5.
                tempLinkTime = (tempLinkTime > 899 ? 899 : tempLinkTime);
                numberPickers[PICKER_MIN].setMinValue(0);
                numberPickers[PICKER_MIN].setMaxValue(14);
                numberPickers[PICKER_MIN].setValue(tempLinkTime / 60);
                numberPickers[PICKER_SEC].setMinValue(0);
                numberPickers[PICKER_SEC].setMaxValue(59);
                numberPickers[PICKER_SEC].setValue(tempLinkTime % 60);
            }
            break;
        default:
            CameraLogger.logErrorTrace("invalid dialog kind:" + ID);
            break;
        }
        // For an unknown ID the inflated layout is still set, with the pickers at their defaults.
        builder.setView(content);
    }
    
    @Override
    public void handleResponse(final int request, final int result, final JSONObject data, final UiEvent event) {
        super.handleResponse(request, result, data, event);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a 200 result with a body goes on to handleSaveResult; other results are
                // ignored here.
                if (result != 200 || data == null)
                    return;
                try {
                    handleSaveResult(result, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    @Override
    public void onPrepareDialog(int ID, AlertDialog.Builder builder) {
        int launchTime = 0;
        switch (ID) {
        case R.id.record_time:
            // Record time starts from the duration and operating time from the link time, both in
            // seconds.
            launchTime = schedule.getDurationSeconds();
            setupPickerDialog(ID, builder, launchTime);
            break;
        case R.id.operating_time:
            launchTime = schedule.getLinkTime();
            setupPickerDialog(ID, builder, launchTime);
            break;
        default:
            CameraLogger.logErrorTrace("invalid dialog kind:" + ID);
            break;
        }
    }
    
    @Override
    public void onDialogResult(DialogInterface dialog, int result, int ID, TransitionParams targetParamsSnapshot) {
        // Clearing focus makes each picker take any value typed into its text field before
        // getValue reads it.
        if (numberPickers[PICKER_MIN] != null) numberPickers[PICKER_MIN].clearFocus();
        if (numberPickers[PICKER_SEC] != null) numberPickers[PICKER_SEC].clearFocus();

        // A null slot counts as 0, for example before any picker dialog has been built.
        int minValue = numberPickers[PICKER_MIN] != null ? numberPickers[PICKER_MIN].getValue() : 0;
        int secValue = numberPickers[PICKER_SEC] != null ? numberPickers[PICKER_SEC].getValue() : 0;

        if (( ID == R.id.operating_time ) // picker index to seconds in 10-second steps
                && ( schedule.getDeviceKind() == 2 )){
            secValue = secValue * 10;
        }
        // For example, kind 2 with indices 2 and 3 gives 2 * 60 + 30 = 150 seconds.
        int pickerValue = minValue * 60 + secValue;

        // Caps the total at 900 seconds (15 minutes) and resets the seconds part.
        if( pickerValue > 900 ) {
            pickerValue = 900;
            secValue = 0;
        }

        // The text is the seconds alone when minutes are 0; otherwise it is minutes then seconds,
        // each joined with its min or sec string.
        String pickedTime = secValue + getString(R.string.setting_sec);
        if (minValue != 0) pickedTime = minValue + getString(R.string.setting_min) + pickedTime;
        switch (ID) {
        case R.id.record_time:
            // Zero minutes turns the schedule off. The explicit onCheckedChanged call applies the
            // disabled look and flag even when the box was already unchecked, since setChecked
            // notifies listeners only on a change.
            if (minValue == 0) {
                scheduleCheckBox.setChecked(false);
                onCheckedChanged(scheduleCheckBox, false);
            }

            // The chosen minutes are passed as seconds; only minutes are shown for record time.
            schedule.extendEndTime(minValue * 60);
            recordTimeValue.setText(minValue + getString(R.string.setting_min));
            break;
        case R.id.operating_time:
            // A zero operating time switches the sensor link off in the same way.
            if (pickerValue == 0) {
                linkToSensorCheckBox.setChecked(false);
                onCheckedChanged(linkToSensorCheckBox, false);
            }

            schedule.setLinkTime(pickerValue);
            operatingTimeValue.setText(pickedTime);
            break;
        default:
            CameraLogger.logErrorTrace("invalid dialog kind:" + ID);
            break;
        }
        // The schedule is updated before the superclass handles the result.
        super.onDialogResult(dialog, result, ID, targetParamsSnapshot);
    }


    /**
     * A zero "result" means the save succeeded, so the screen returns to the device list; any
     * other value is only logged and the screen stays.
     */
    private void handleSaveResult(int request, JSONObject response) throws JSONException {
        int result;
        result = response.getInt("result");
        if (result != 0) {
            CameraLogger.logErrorTrace("invalid response received:" + result);
            return;
        }

        appController.changeScreen(ScreenId.SMART_CONTROL);
        this.recordUserInteraction();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int textColor = getResources().getColor(R.color.hmdect_text_gray);
        int disableColor = getResources().getColor(R.color.hmdect_text_disable);

        // Each branch styles its rows and then writes the new state into schedule, so the display
        // and the saved flags stay in step.
        switch (buttonView.getId()) {
        case R.id.link_to_sensor:
            // Sensor rows are greyed and disabled, not hidden, when the link is off.
            if (isChecked) {
                sensorNameLabel.setTextColor(textColor);
                sensorNameValue.setEnabled(true);
                sensorNameValue.setTextColor(textColor);
                operatingTimeLabel.setTextColor(textColor);
                operatingTimeValue.setEnabled(true);
                operatingTimeValue.setTextColor(textColor);
            } else {
                sensorNameLabel.setTextColor(disableColor);
                sensorNameValue.setEnabled(false);
                sensorNameValue.setTextColor(disableColor);
                operatingTimeLabel.setTextColor(disableColor);
                operatingTimeValue.setEnabled(false);
                operatingTimeValue.setTextColor(disableColor);
            }
            schedule.setLinkSetting(isChecked);
            break;
        case R.id.schedule:
            int deviceKind = schedule.getDeviceKind();
            if (isChecked) {
                // Kinds other than 2 show the plug rows; kind 2 shows the camera rows and hides
                // the plug block.
                if (deviceKind != 2) {
                    cameraScheduleLayout.setVisibility(View.GONE);
                    plugScheduleLayout.setVisibility(View.VISIBLE);

                    plugStartLabel.setTextColor(textColor);
                    plugStartValue.setTextColor(textColor);
                    plugStartValue.setEnabled(true);
                    plugEndLabel.setTextColor(textColor);
                    plugEndValue.setTextColor(textColor);
                    plugEndValue.setEnabled(true);
                } else {
                    cameraScheduleLayout.setVisibility(View.VISIBLE);

                    cameraStartTimeLabel.setTextColor(textColor);
                    cameraStartTimeValue.setTextColor(textColor);
                    cameraStartTimeValue.setEnabled(true);
                    recordTimeLabel.setTextColor(textColor);
                    recordTimeValue.setTextColor(textColor);
                    recordTimeValue.setEnabled(true);

                    plugScheduleLayout.setVisibility(View.GONE);
                }
            } else {
                // Unchecking greys and disables the rows of the layout in use. For kind 2 the
                // camera layout's visibility is left as it was; for other kinds the plug layout's
                // is.
                if (deviceKind != 2) {
                    cameraScheduleLayout.setVisibility(View.GONE);

                    plugStartLabel.setTextColor(disableColor);
                    plugStartValue.setTextColor(disableColor);
                    plugStartValue.setEnabled(false);
                    plugEndLabel.setTextColor(disableColor);
                    plugEndValue.setTextColor(disableColor);
                    plugEndValue.setEnabled(false);
                } else {
                    cameraStartTimeLabel.setTextColor(disableColor);
                    cameraStartTimeValue.setTextColor(disableColor);
                    cameraStartTimeValue.setEnabled(false);
                    recordTimeLabel.setTextColor(disableColor);
                    recordTimeValue.setTextColor(disableColor);
                    recordTimeValue.setEnabled(false);

                    plugScheduleLayout.setVisibility(View.GONE);
                }
            }
            schedule.setScheduleSetting(isChecked);
            break;
        default:
            CameraLogger.logErrorTrace("invalid Checked viewId:" + buttonView.getId());
            break;
        }
    }

    /**
     * Opens a time picker seeded from the schedule and applies the chosen time to the row named by
     * vID.
     */
    private void showTimePicker(final int vID, int titleID) {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                switch (vID) {
                case R.id.camera_start_time:
                    schedule.setStartTime(hourOfDay, minute, 0);
                    cameraStartTimeValue.setText(schedule.getStartText());
                    break;
                case R.id.plug_start_time:
                    // A zero from diffSeconds for the picked start turns the schedule off before
                    // the new start is stored.
                    if (schedule.diffSeconds(hourOfDay, minute, 0, true) == 0) {
                        scheduleCheckBox.setChecked(false);
                        onCheckedChanged(scheduleCheckBox, false);
                    }
                    schedule.setStartTime(hourOfDay, minute, 0);
                    plugStartValue.setText(schedule.getStartText());
                    break;
                case R.id.plug_end_time:
                    // The same check is made for the end time, passing false instead of true.
                    if (schedule.diffSeconds(hourOfDay, minute, 0, false) == 0) {
                        scheduleCheckBox.setChecked(false);
                        onCheckedChanged(scheduleCheckBox, false);
                    }
                    schedule.setEndTime(hourOfDay, minute, 0);
                    plugEndValue.setText(schedule.getEndText());
                    break;
                default:
                    // Unknown view IDs change nothing.
                    return;
                }
            }
        };

        // Only the plug end picker is seeded from the end time; every other caller starts from the
        // start time.
        int hour = vID == R.id.plug_end_time ? schedule.getEndHour() : schedule.getStartHour();
        int min = vID == R.id.plug_end_time ? schedule.getEndMinute() : schedule.getStartMinute();
        TimePickerDialog timePicker = new TimePickerDialog(this, listener, hour, min,
                CameraSettings.is24HourFormat());
        timePicker.setTitle(titleID);
        timePicker.show();
        // Dialog buttons exist only after show(), so relabeling and hiding them has to come after
        // that call.
        timePicker.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.ok));
        timePicker.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // IDs without a case do nothing.
        switch (v.getId()) {
        case R.id.ok:
            saveSchedule();
            break;
        case R.id.camera_start_time:
            showTimePicker(R.id.camera_start_time, R.string.setting_start_time);
            break;
        case R.id.record_time:
            int textID = R.string.setting_record_time;
            // The view ID becomes the dialog ID, which onPrepareDialog and onDialogResult switch
            // on.
            TransitionRequest request = new TransitionRequest(
                    v.getId(),
                    textID,
                    -1,
                    new TransitionParams(R.string.ok));
            requestDialog(request);
            break;
        case R.id.plug_start_time:
            showTimePicker(R.id.plug_start_time, R.string.setting_start_time);
            break;
        case R.id.plug_end_time:
            showTimePicker(R.id.plug_end_time, R.string.setting_end_time);
            break;
        case R.id.sensor_name:
            // The working schedule is handed to the sensor screen under the same key that
            // refreshViews reads on return.
            appSettings.putData("SmartControlData", schedule);
            appController.changeScreen(ScreenId.SMART_CONTROL_SENSOR);
            break;
        case R.id.operating_time:
            // Kind 2 titles this dialog as record time, matching the label set in refreshViews.
            textID = schedule.getDeviceKind() == 2
                    ? R.string.setting_record_time
                    : R.string.setting_operating_time;
            request = new TransitionRequest(R.id.operating_time,
                    textID,
                    -1,
                    new TransitionParams(R.string.ok));
            requestDialog(request);
            break;
        }
    }

    private void saveSchedule() {
        // A zero duration means the schedule is sent with its flag off.
        if (schedule.getDurationSeconds() == 0) {
            scheduleCheckBox.setChecked(false);
            onCheckedChanged(scheduleCheckBox, false);
        }

        try {
            JSONObject json = new JSONObject();

            json.put("deviceKind", schedule.getDeviceKind());
            json.put("deviceAreaNo", schedule.getDeviceAreaNo());
            json.put("deviceNo", schedule.getDeviceNo());
            json.put("deviceName", schedule.getDeviceName());
            json.put("scheduleSetting", schedule.getScheduleSetting());
            json.put("scheduleStart", schedule.getScheduleStart());
            json.put("scheduleEnd", schedule.getScheduleEnd());
            json.put("linkSetting", schedule.getLinkSetting());
            json.put("sensorKind", schedule.getSensorKind());
            json.put("sensorAreaNo", schedule.getSensorAreaNo());
            json.put("sensorNo", schedule.getSensorNo());
            json.put("sensorName", schedule.getSensorName());
            json.put("linkTime", schedule.getLinkTime());
            // The reply arrives later in handleResponse and handleSaveResult; nothing here waits
            // for it.
            appSettings.sendSmartControlSetting(json);
            recordUserInteraction();
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_control_info_activity);

        cameraScheduleLayout = (LinearLayout) findViewById(R.id.camera_schedule_setting);
        plugScheduleLayout = (LinearLayout) findViewById(R.id.plug_schedule_setting);
        scheduleCheckBox = (CheckBox) findViewById(R.id.schedule);
        linkToSensorCheckBox = (CheckBox) findViewById(R.id.link_to_sensor);
        cameraStartTimeLabel = (TextView) findViewById(R.id.camera_start_time_text);
        cameraStartTimeValue = (TextView) findViewById(R.id.camera_start_time);
        recordTimeLabel = (TextView) findViewById(R.id.record_time_text);
        recordTimeValue = (TextView) findViewById(R.id.record_time);
        plugStartLabel = (TextView) findViewById(R.id.plug_start_time_text);
        plugStartValue = (TextView) findViewById(R.id.plug_start_time);
        plugEndLabel = (TextView) findViewById(R.id.plug_end_time_text);
        plugEndValue = (TextView) findViewById(R.id.plug_end_time);
        sensorNameLabel = (TextView) findViewById(R.id.sensor_name_text);
        sensorNameValue = (TextView) findViewById(R.id.sensor_name);
        operatingTimeLabel = (TextView) findViewById(R.id.operating_time_text);
        operatingTimeValue = (TextView) findViewById(R.id.operating_time);
        this.okButton = (Button) findViewById(R.id.ok);
        // Sized for PICKER_MIN and PICKER_SEC; the slots stay null until a picker dialog is
        // prepared.
        numberPickers = new NumberPicker[2];

        // Schedule data is not loaded here. onResume calls refreshViews after these listeners are
        // set, so its setChecked calls reach onCheckedChanged.
        this.scheduleCheckBox.setOnCheckedChangeListener(this);
        this.linkToSensorCheckBox.setOnCheckedChangeListener(this);
        this.cameraStartTimeValue.setOnClickListener(this);
        this.recordTimeValue.setOnClickListener(this);
        this.plugStartValue.setOnClickListener(this);
        this.plugEndValue.setOnClickListener(this);
        this.sensorNameValue.setOnClickListener(this);
        this.operatingTimeValue.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
    }

    private void refreshViews() {
        // The schedule is re-read on every resume, so a schedule stored under this key by another
        // screen while this one was hidden is picked up.
        schedule = (DeviceSchedule)appSettings.getData("SmartControlData");
        int deviceAreaNo = schedule.getDeviceAreaNo();
    
        String retValue = "";
    
        // Area 31 skips the area lookup, so only the device name is shown.
        if (deviceAreaNo != 31) {
            retValue = appSettings.getAreaName(deviceAreaNo);
        }
        // For example, area name "Hall" and device "Cam" give "Hall : Cam".
        if (retValue.isEmpty()) {
            // area name is empty. set only deviceName.
            retValue = schedule.getDeviceName();
        } else {
            retValue += " : "  + schedule.getDeviceName();
        }
        setActionBarSubTitleText(retValue);
    
        boolean scheduleSetting = schedule.getScheduleSetting();
        scheduleCheckBox.setChecked(scheduleSetting);
        // The explicit call styles the rows even when setChecked does not change the state and so
        // fires no listener.
        onCheckedChanged(scheduleCheckBox, scheduleSetting);
    
        cameraStartTimeValue.setText(schedule.getStartText());
        plugStartValue.setText(schedule.getStartText());
        recordTimeValue.setText((schedule.getDurationSeconds() / 60) + getString(R.string.setting_min));
        plugEndValue.setText(schedule.getEndText());
    
        boolean linkSetting = schedule.getLinkSetting();
        linkToSensorCheckBox.setChecked(linkSetting);
        onCheckedChanged(linkToSensorCheckBox, linkSetting);

        // Sensor kind 7 shows the into_wifi string instead of a location and name.
        if (schedule.getSensorKind() == 7) {
            sensorNameValue.setText(getString(R.string.setting_into_wifi));
        } else {
            String locationName = appSettings.getAreaName(schedule.getSensorAreaNo());
            if (schedule.getSensorNo() > 0 && schedule.getSensorAreaNo() == 31) {
                // a numbered sensor in the custom area (31) is shown as "other"
                locationName = getString(R.string.location_other);
            }
            String deviceName = schedule.getSensorName();
            // Kinds 3, 4 and 18 append the motion label, 6 and 20 the temperature label, and 5 and
            // 19 the sound label; other kinds keep the bare name.
            switch (schedule.getSensorKind()) {
            case 3:
            case 4:
            case 18:
                deviceName += getString(R.string.setting_sensor_motion);
                break;
            case 6:
            case 20:
                deviceName += getString(R.string.setting_sensor_temperature);
                break;
            case 5:
            case 19:
                deviceName += getString(R.string.setting_sensor_sound);
                break;
            default:
                break;
            }
            DeviceSchedule.showLabels(sensorNameValue, locationName, deviceName);
        }
        sensorNameValue.refreshDrawableState();
        sensorNameLabel.setText(R.string.setting_sensor);
    
        int labelID = schedule.getDeviceKind() == 2
                ? R.string.setting_record_time
                : R.string.setting_operating_time;
        operatingTimeLabel.setText(labelID);
    
        // For example, 75 seconds shows as 1 min 15 sec, and 45 seconds as 45 sec alone.
        int minute = schedule.getLinkTime() / 60;
        int second = schedule.getLinkTime() % 60;
        if (minute <= 0) {
            operatingTimeValue.setText(second + getString(R.string.setting_sec));
        } else {
            operatingTimeValue.setText(minute + getString(R.string.setting_min) + second + getString(R.string.setting_sec));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }
}
