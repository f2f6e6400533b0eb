/*
 * Lets the user choose between full-time and timer-based motion detection, with start and end
 * times set in a time picker, and sends the choice to the camera. onCreateView binds the views,
 * then loadSettings reads the stored "Function" JSON into the four time fields and checks the
 * matching radio button through selectMode, which also enables or disables the time controls. The
 * time picker writes its result back into those fields and refreshes the button texts and the
 * end-time label. The Set button sends command 10300 and shows the loading dialog. When 10300
 * succeeds, onNetworkResult sends 10301, and when 10301 succeeds it closes the dialog and switches
 * to the sensor setting page.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.HdcamRequestException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.TimePickerDialog2;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings fragment for motion detection.
 *
 */
public class MotionDetectionTimerFragment extends BaseHdcamSettingFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Request manager singleton, fetched in the constructor and used to send commands 10300 and
     * 10301.
     */
    HdcamRequestManager networkClient;

    /**
     * Radio button group for available schedule modes.
     */
    private RadioGroup modeGroup;

    /**
     * Set button.
     */
    private Button setButton;

    /**
     * Start time button.
     */
    private Button startTimeButton;

    /**
     * End time button.
     */
    private Button endTimeButton;

    /**
     * Start time text view.
     */
    private TextView startTimeText;

    /**
     * End time text view.
     */
    private TextView endTimeText;

    /**
     * Selected start hour.
     */
    private int startHour = 0;

    /**
     * Selected start minute.
     */
    private int startMinute = 0;

    /**
     * Selected end hour.
     */
    private int endHour = 0;

    /**
     * Selected end minute.
     */
    private int endMinute = 0;



    /**
     * Creates a new instance of {@link MotionDetectionTimerFragment}.
     *
     * @return {@link MotionDetectionTimerFragment} object.
     */
    public static MotionDetectionTimerFragment newInstance() {
        MotionDetectionTimerFragment fragment = new MotionDetectionTimerFragment();

        return fragment;
    }

    public MotionDetectionTimerFragment() {
        // The base constructor already fetches the other singletons, so only the request manager
        // is added here.
        networkClient = HdcamRequestManager.getInstance();
    }

    /**
     * Shows a time picker.
     *
     * @param buttonId Triggered button's id
     * @param titleId  Time picker's title id
     */
    private void showTimePicker(final int buttonId, int titleId) {
        // The listener writes the picked time into the start or end fields, chosen by buttonId,
        // then refreshes both button texts and the end label. An id matching neither case leaves
        // the fields unchanged but still refreshes the texts.
        TimePickerDialog2.OnTimeSetListener listener = new TimePickerDialog2.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                switch (buttonId) {
                    case R.id.start_time_button:
                        startHour = hourOfDay;
                        startMinute = minute;
                        break;
                    case R.id.end_time_button:
                        endHour = hourOfDay;
                        endMinute = minute;
                        break;
                }

                updateTimeButtons();
                updateEndTimeLabel();
            }
        };
        // The picker opens at the currently held value for that button; any id other than the
        // start button reads the end fields.
        int hour, minute;
        if (buttonId == R.id.start_time_button) {
            hour = startHour;
            minute = startMinute;
        } else {
            hour = endHour;
            minute = endMinute;
        }
        TimePickerDialog2 dialog = new TimePickerDialog2(activity,
                listener, hour, minute,
                HdCameraManager.is24HourFormat());
        dialog.setTitle(titleId);
        dialog.show();
        final TextView nextDayView = (TextView) dialog.findViewById(R.id.next_day);
        if (buttonId == R.id.end_time_button) {
            // For the end picker, the start time is fixed when the dialog opens. The next-day
            // label shows when end is at or before start, e.g. start 22:00 (79200 s) and end 06:00
            // (21600 s), or equal times.
            final int startSeconds = toSeconds(startHour, startMinute);
            int endSeconds = toSeconds(hour, minute);
            if (endSeconds <= startSeconds) {
                nextDayView.setVisibility(View.VISIBLE);
            }
            // Updates the label live while the user scrolls. INVISIBLE is used rather than GONE,
            // so the label keeps its space in the layout.
            dialog.setChangeListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    int seconds = toSeconds(hourOfDay, minute);
                    nextDayView.setVisibility(seconds <= startSeconds ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            // The start picker never shows the next-day label, and GONE also removes the label's
            // space.
            nextDayView.setVisibility(View.GONE);
        }
        // Relabels the positive button and hides the negative one, leaving OK as the only dialog
        // button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.ok));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    /**
     * Loads settings from the settings store.
     */
    private void loadSettings() {
        // The listener is detached so that modeGroup.check inside selectMode does not call
        // onCheckedChanged and run selectMode a second time. It is reattached at the end of
        // loading.
        modeGroup.setOnCheckedChangeListener(null);
        int mode = -1;
        try {
            JSONObject settings = settingsStore.getFunction();
            mode = settings.getInt("motionDetMode");
            String startTime = settings.getString("motionDetStartingTime");
            String endTime = settings.getString("motionDetEndingTime");
            // A time must be exactly two digits, a colon and two digits, e.g. "07:30" gives 7 and
            // 30. Any other form leaves the fields at their previous values, which are 0 on first
            // load. The digits are not range-checked.
            Pattern pattern = Pattern.compile("([0-9]{2,2}):([0-9]{2,2})");
            Matcher matcher = pattern.matcher(startTime);
            if (matcher.matches()) {
                startHour = Integer.parseInt(matcher.group(1));
                startMinute = Integer.parseInt(matcher.group(2));
            }
            matcher = pattern.matcher(endTime);
            if (matcher.matches()) {
                endHour = Integer.parseInt(matcher.group(1));
                endMinute = Integer.parseInt(matcher.group(2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mode = -1;
        }

        int id;
        // Mode 0 maps to full_time and 1 to timer. Anything else maps to -1, which clears the
        // radio selection and disables the time controls.
        switch (mode) {
            case 0:
                id = R.id.full_time;
                break;
            case 1:
                id = R.id.timer;
                break;
            default:
                id = -1;
                break;
        }
        selectMode(id);
        modeGroup.setOnCheckedChangeListener(this);
        updateTimeButtons();
        updateEndTimeLabel();
    }

    /**
     * Converts hour and minute to seconds.
     *
     * @param hour   Hour.
     * @param minute Minute.
     * @return Seconds.
     */
    public int toSeconds(int hour, int minute) {
        // Gives seconds since midnight, e.g. 22:30 gives 22*3600 + 30*60 = 81000. It is used only
        // to compare start and end times.
        return hour * 60 * 60 + minute * 60;
    }

    /**
     * Selects the mode radio button and enables or disables start and end time
     * buttons based on the mode's id.
     *
     * @param id Mode id
     */
    public void selectMode(int id) {
        // Only the timer id enables the four time controls; full_time and any other id disable
        // them.
        boolean isTimer = false;
        switch (id) {
            case R.id.full_time:
                break;
            case R.id.timer:
                isTimer = true;
                break;
        }
        modeGroup.check(id);
        startTimeButton.setEnabled(isTimer);
        endTimeButton.setEnabled(isTimer);
        startTimeText.setEnabled(isTimer);
        endTimeText.setEnabled(isTimer);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.SENSOR_SETTING;
    }

    @Override
    public void onNetworkResult(HttpRequest response) {
        // When the camera manager reports number -1, the response is not parsed: the dialog is
        // dismissed and the common error is shown.
        if (appSettings.getHdcamNumber() == -1) {
            dismissLoadingDialog();

            messageLogger.showCommonErrorDialog(
                    10032, "HTTP status error");
            return;
        }

        JSONObject json = response.parseResponseJson();
        if (json != null) {
            try {

                // Every response must carry an integer "result". If it is missing, a JSONException
                // is thrown and handled by the outer catch. Each branch treats 0 as success.
                int intResult = json.getInt("result");
                switch (response.getRequestCode()) {


                    // 10300 is the command sent by the Set button. On success, 10301 is sent with
                    // no body, and the loading dialog stays open until that response arrives.
                    case 10300:
                        try {
                            if (intResult != 0) {
                                dismissLoadingDialog();

                                messageLogger.showCommonErrorDialog(
                                        10032, "HTTP status error");

                                return;
                            }
                            // Send the follow-up request.
                            networkClient.sendJsonCommand(10301, (JSONObject) null);
                        } catch (HdcamRequestException e) {
                            e.printStackTrace();

                            dismissLoadingDialog();

                            messageLogger.showCommonErrorDialog(
                                    10032, "HTTP status error" + ". JSONException = " + e);
                        }


                        return;
                    // 10301 ends the chain: the dialog always closes, and success returns to the
                    // sensor setting page.
                    case 10301:
                        dismissLoadingDialog();
                        if (intResult != 0) {
                            messageLogger.showCommonErrorDialog(
                                    10032, "HTTP status error");

                        } else {
                            switchScreen(HNC800HdcamSettingActivity.SettingPage.SENSOR_SETTING);

                        }
                        return;
                    // Other request codes only close the dialog and report a non-zero result.
                    default:
                        dismissLoadingDialog();
                        if (intResult != 0) {
                            messageLogger.showCommonErrorDialog(
                                    10032, "HTTP status error");
                            return;
                        }

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();

                dismissLoadingDialog();

                messageLogger.showCommonErrorDialog(
                        10032, "HTTP status error");
            }
        } else {
            // A response that does not parse as JSON is reported the same way as an HTTP status
            // error.
            dismissLoadingDialog();

            messageLogger.showCommonErrorDialog(
                    10032, "HTTP status error");
        }
    }

    /**
     * Updates time button texts.
     */
    public void updateTimeButtons() {
        // Locale.US keeps ASCII digits in the "HH:mm" text. In 12-hour mode that text is
        // reformatted by HdCameraManager.formatTimeShort.
        String startText = String.format(Locale.US,
                "%02d:%02d", startHour, startMinute);
        String endText = String.format(Locale.US,
                "%02d:%02d", endHour, endMinute);
        startTimeButton.setText(HdCameraManager.is24HourFormat() ? startText
                : HdCameraManager.formatTimeShort(startText));
        endTimeButton.setText(HdCameraManager.is24HourFormat() ? endText
                : HdCameraManager.formatTimeShort(endText));
    }

    /**
     * Updates the end time text view based on whether the end time is on the
     * next day.
     */
    public void updateEndTimeLabel() {
        // Equal times also count as the next day, e.g. 08:00 to 08:00.
        int startSeconds = toSeconds(startHour, startMinute);
        int endSeconds = toSeconds(endHour, endMinute);
        endTimeText.setText(endSeconds <= startSeconds ? getString(R.string.end_time)
                + "\n(" + getString(R.string.next_day) + ")" : getString(R.string.end_time));
    }

    @Override
    public void onClick(View view) {
        // The debounce timestamp is static, so the 500 ms window is shared by every setting
        // fragment.
        if (!isClickAllowed()) {
            return;
        }

        switch (view.getId()) {
            case R.id.start_time_button:
                showTimePicker(R.id.start_time_button, R.string.setting_start_time);
                break;
            case R.id.end_time_button:
            	showTimePicker(R.id.end_time_button, R.string.setting_end_time);
                break;
            case R.id.set:
                try {
                    // Full time sends only mode 0. Timer sends, for example, {"Function":
                    // {"motionDetMode": 1, "motionDetStartingTime": "22:00",
                    // "motionDetEndingTime": "06:00"}}. With no radio button checked, nothing is
                    // sent.
                    JSONObject mode = new JSONObject();
                    switch (modeGroup.getCheckedRadioButtonId()) {
                        case R.id.full_time:
                            mode.put("motionDetMode", 0);
                            break;
                        case R.id.timer:
                            String start = String.format(Locale.US,
                                    "%02d:%02d", startHour, startMinute);
                            String end = String.format(Locale.US,
                                    "%02d:%02d", endHour, endMinute);
                            mode.put("motionDetMode", 1);
                            mode.put("motionDetStartingTime", start);
                            mode.put("motionDetEndingTime", end);
                            break;
                        default:
                            return;
                    }
                    // Construct the JSON parameters for the HTTP request.
                    JSONObject json = new JSONObject();
                    json.put("Function", mode);
                    // Send HTTP request.
                    try {
                        networkClient.sendJsonCommand(10300, json);

                        // The loading dialog is shown only if sending did not throw.
                        showLoadingDialog();
                    } catch (HdcamRequestException e) {
                        e.printStackTrace();

                        messageLogger.showCommonErrorDialog(
                                10032, "HTTP status error" + ". ExtDeviceNetworkException = " + e);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    messageLogger.showCommonErrorDialog(
                            10032, "HTTP status error" + ". JSONException = " + e);
                    showTimePicker(R.id.start_time_button, R.string.setting_start_time);
                }


                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are bound before loadSettings runs, because it dereferences modeGroup and the time
        // controls.
        View view = inflater.inflate(R.layout.hdn105_setting_motion_detection_timer_fragment, container, false);

        modeGroup = (RadioGroup) view.findViewById(R.id.detection_timer_group);

        setButton = (Button) view.findViewById(R.id.set);
        startTimeButton = (Button) view.findViewById(R.id.start_time_button);
        endTimeButton = (Button) view.findViewById(R.id.end_time_button);

        startTimeText = (TextView) view.findViewById(R.id.start_time_text);
        endTimeText = (TextView) view.findViewById(R.id.end_time_text);

        modeGroup.setOnCheckedChangeListener(this);

        setButton.setOnClickListener(this);
        startTimeButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);

        loadSettings();

        activity.getUpBitrate();

        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // User-driven mode changes go through selectMode, so choosing timer enables the time
        // controls.
        selectMode(checkedId);
    }
}
