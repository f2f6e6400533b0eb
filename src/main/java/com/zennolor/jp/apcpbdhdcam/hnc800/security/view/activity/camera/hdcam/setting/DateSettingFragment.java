/*
 * Shows the camera's stored time and the phone's clock, which refreshes every second. It lets the
 * user set the camera to the phone's current time or link a registered phone to the device
 * profile. Edits are made on a copy of the DeviceProfile taken from appSettings and sent as
 * command 10300. A successful reply starts a chain: 10301 reloads the profile and stores it back
 * in appSettings under "HdcamDeviceProfile", then 10020 fetches the phone list, which
 * updatePhoneList renders. The clock runs on the shared handler from onCreateView until
 * onDestroyView clears it, and timeMode, fixed once at creation, controls how formatTime renders
 * strings.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.DeviceProfile;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment class that handle Time setting function for HDCam
 */
public class DateSettingFragment extends BaseHdcamSettingFragment
        implements View.OnClickListener {

    /**
     * Delay between clock refreshes, in milliseconds: one tick per second.
     */
    private final int updateIntervalMillis = 1000;

    private DeviceProfile deviceProfile;
    private TextView baseUnitTimeView = null;
    private TextView smartphoneTimeView = null;
    private Button adjustmentButton = null;
    private Button smartphoneButton = null;
    private Runnable clockUpdater = null;
    private JSONObject phoneListResponse;
    /**
     * 0 when the 24-hour format is on, 2 when the formatted time ends with a digit, 1 otherwise;
     * set once in onCreateView.
     */
    private int timeMode = 0;

    private HdcamDialogFragment phoneSelectDialog;
    /**
     * phoneNames and phoneMacAddresses are parallel: index i in both describes the same phone from
     * the latest list response.
     */
    private String[] phoneNames;
    private ArrayList<String> phoneMacAddresses;
    /**
     * -1 when the profile's MAC address is not found in phoneMacAddresses.
     */
    private int selectedPhoneIndex;

    /**
     * Get instance of DateSettingFragment
     *
     * @return DateSettingFragment instance
     */
    public static DateSettingFragment newInstance() {
        return new DateSettingFragment();
    }

    /**
     * Concatenate two strings
     *
     * @param base base string
     * @param append the second string to be appended
     * @return appended string
     */
    private String concat(String base, String append) {
        StringBuilder sb = new StringBuilder().append(base).append(append);
        return sb.toString();
    }


    /**
     * Send request to server with the given information
     *
     * @param request request id
     * @param profile profile to send, or null
     */
    private void sendRequest(int request, JSONObject profile) {
        try {
            // Without a profile the command is sent with a null body; otherwise the profile is
            // wrapped under the key "Profile".
            JSONObject body = null;
            if (profile != null) {
                body = new JSONObject();
                body.put("Profile", profile);
            }

            HdcamRequestManager.getInstance().sendJsonCommand(request, body);
            // The loading dialog is shown only after a send that did not throw; onNetworkResult or
            // updatePhoneList dismisses it later.
            showLoadingDialog();
        } catch (HdcamRequestManager.HdcamRequestException e) {
            dismissLoadingDialog();
            messageLogger.showCommonErrorDialog(10032,
                    "HTTP Request error. Response is not success");
            e.getMessage();

        } catch (JSONException e) {
            dismissLoadingDialog();
            messageLogger.showCommonErrorDialog(10001,
                    "HTTP Request error. Response is not success");
            e.getMessage();
        }
    }

    /**
     * Determine Date Format from Time string
     *
     * @param timeString
     * @return time mode
     */
    private int determineTimeMode(String timeString) {
        // In 24-hour mode the string is not inspected at all.
        if (HdCameraManager.is24HourFormat()) { // 24 hours
            return 0;
        }

        // the last character in the string
        String last = timeString.substring(timeString.length() - 1);
        // For example, "10:30 PM" ends in "M" and gives 1, while "22:30" ends in a digit and gives
        // 2; an empty string would throw from the substring above.
        if (last.matches("^[0-9]+$")) { // time string end with number
            return 2;
        }

        return 1;
    }

    /**
     * Read current time from system
     *
     * @return current time string
     */
    private String getCurrentTimeString() {
        // android.text.format.Time stores the month from 0, so 1 is added, and a stored month of 0
        // prints as "01".
        Time time = new Time();
        time.setToNow();

        // Date format yyyy-MM-dd HH:mm:ss
        String ret = String.format(Locale.getDefault(),
                "%04d-%02d-%02d %02d:%02d:%02d",
                time.year,
                time.month + 1,
                time.monthDay,
                time.hour,
                time.minute,
                time.second);
        return ret;
    }

    /**
     * Format time string to correct format that can display on screen
     *
     * @param timeString time string
     * @return formatted string
     */
    private String formatTime(String timeString) {
        String toEnMode = HdCameraManager.formatDate(timeString);
        String toJaMode = HdCameraManager.formatDate(timeString);

        // Modes 0 and 2 return the formatDate result unchanged; mode 1 splits off the trailing
        // non-digit suffix.
        switch (timeMode) {
            case 0: // 24 hours
                return toJaMode;
            case 1:
                char[] chars = toEnMode.toCharArray();
                int index = 1;
                // Scans from the end for the first digit; afterwards index counts the trailing
                // non-digit characters. For "10:30 PM" (length 8) the digit '0' is hit at index 4,
                // so index becomes 3, the suffix is " PM", the head is "10:30", and the two rejoin
                // as "10:30 PM".
                for (; index < chars.length; index++) {
                    if (String.valueOf(chars[chars.length - index]).matches("^[0-9]+$")) {
                        index--;
                        break;
                    }
                }
                String modifier = toJaMode.substring(toEnMode.length() - index);
                return concat(toJaMode.substring(0, toEnMode.length() - index), modifier);
            case 2:
                return toJaMode;
            default: // Nothing to do
        }

        // Reached only for a timeMode outside 0 to 2.
        return toEnMode;
    }

    /**
     * Update mobile device list (phone)
     */
    private void updatePhoneList() {
        // No response has arrived yet, which happens when onResume runs before the first reply.
        if (phoneListResponse == null) {
            return;
        }
        // The phone list is the last step of every request chain, so the loading dialog is closed
        // here.
        dismissLoadingDialog();

        try {
            JSONArray phoneJson = phoneListResponse.getJSONObject("data").getJSONArray("phone");

            phoneNames = new String[phoneJson.length()];
            phoneMacAddresses = new ArrayList<>();
            for (int i = 0; i < phoneJson.length(); i++) {
                JSONObject phoneData = phoneJson.getJSONObject(i);
                phoneNames[i] = phoneData.getString("name");
                // optString yields an empty string for a missing macAddress, which keeps this list
                // aligned with phoneNames.
                phoneMacAddresses.add(phoneData.optString("macAddress"));
            }

            // indexOf compares with equals, so the profile's MAC must match the listed text
            // exactly, including case and separators.
            selectedPhoneIndex = phoneMacAddresses.indexOf(deviceProfile.getMacAddress());
            if (selectedPhoneIndex == -1) {
                smartphoneButton.setText(R.string.setting_time_setting_none);
            } else {
                smartphoneButton.setText(phoneNames[selectedPhoneIndex]);
            }

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            messageLogger.showCommonErrorDialog(10001,
                    "HTTP Request error. Response is not success");
        }
        // Runs even after a JSON error, so the camera time always comes from the current
        // deviceProfile.
        baseUnitTimeView.setText(formatTime(deviceProfile.getTimeString()));
    }

    @Override
    public void onNetworkResult(HttpRequest result) {
        // The most recent response of any request code is kept, and updatePhoneList re-parses it
        // from onResume.
        phoneListResponse = result.parseResponseJson();

        if (phoneListResponse == null) {
            dismissLoadingDialog();
            messageLogger.showCommonErrorDialog(10001,
                    "HTTP Request error. Response is not success");
            return;
        }

        try {
            // Success chain: 10300 leads to 10301, which leads to 10020, each sent from the
            // previous one's reply.
            if (phoneListResponse.getInt("result") == 0) {
                switch (result.getRequestCode()) {
                    case 10020:
                        updatePhoneList();
                        break;
                    case 10300:
                        // Reload the profile after it has been updated
                        sendRequest(10301, null);
                        break;
                    case 10301:
                        // Replaces the working copy with a profile rebuilt from settingsStore,
                        // then publishes it so other screens read the updated values.
                        deviceProfile = new DeviceProfile(settingsStore.getProfile());
                        appSettings.putExtra("HdcamDeviceProfile", deviceProfile);
                        sendRequest(10020, null);
                        break;
                    default:
                        //None
                }
            } else {
                dismissLoadingDialog();
                messageLogger.showCommonErrorDialog(10032,
                        "HTTP Request error. Response is not success");
                // A non-zero result returns here and skips super.onNetworkResult; a JSON error
                // still falls through to it.
                return;
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            dismissLoadingDialog();
            messageLogger.showCommonErrorDialog(10001,
                    "HTTP Request error. Response is not success");
        }

        super.onNetworkResult(result);
    }

    /**
     * Start current time display
     */
    public void startClock() {
        // The runnable re-posts itself after each update, so the phone clock keeps ticking until
        // the handler's callbacks are removed.
        clockUpdater = new Runnable() {
            @Override
            public void run() {
                smartphoneTimeView.setText(formatTime(getCurrentTimeString()));
                handler.postDelayed(this, updateIntervalMillis);
            }
        };

        // The first tick comes one interval after start, so the phone time view is blank for about
        // a second.
        handler.postDelayed(clockUpdater, updateIntervalMillis);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.NODE_DETAIL;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // Assumes phoneSelectDialog was already created by the smartphone button; only a positive
        // click on dialog 1021 changes the profile.
        if (phoneSelectDialog.getDialogId() == 1021 && i == DialogInterface.BUTTON_POSITIVE) {
            // The dialog's selected index is used directly on phoneMacAddresses, which relies on
            // the dialog items being phoneNames in the same order.
            deviceProfile.setMacAddress(phoneMacAddresses.get(phoneSelectDialog.getSelectedIndex()));
            sendRequest(10300, deviceProfile.buildPhoneRequest());
        }

        super.onClick(dialogInterface, i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hdcam_adjustment:
                // Sets the camera time to the phone's current time string in yyyy-MM-dd HH:mm:ss
                // form.
                deviceProfile.setTime(getCurrentTimeString());
                sendRequest(10300, deviceProfile.buildTimeRequest());
                break;
            case R.id.hdcam_smartphone:
                phoneSelectDialog = HdcamDialogFragment.newInstance();
                phoneSelectDialog.setDialogId(1021);
                // With no matching phone, no preselection is passed to the dialog.
                if (selectedPhoneIndex != -1) {
                    phoneSelectDialog.setSelectedIndex(selectedPhoneIndex);
                }

                // phoneNames stays null until the first successful 10020 response has been parsed.
                phoneSelectDialog.setItems(phoneNames);
                phoneSelectDialog.show(getFragmentManager(), "");
                break;
            default:
                //None
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.hnc800_hdcam_date_setting_activity,
                container, false);

        baseUnitTimeView = (TextView) rootView.findViewById(R.id.hdcam_base_unit_time);
        smartphoneTimeView = (TextView) rootView.findViewById(R.id.hdcam_smartphone_time);
        adjustmentButton = (Button) rootView.findViewById(R.id.hdcam_adjustment);
        smartphoneButton = (Button) rootView.findViewById(R.id.hdcam_smartphone);

        adjustmentButton.setOnClickListener(this);
        smartphoneButton.setOnClickListener(this);

        // Works on a copy, so the shared profile in appSettings changes only after the 10301
        // reload.
        deviceProfile = ((DeviceProfile)appSettings.getExtra("HdcamDeviceProfile")).copy();
        // The time mode is fixed from one sample of the current time, formatted the same way the
        // clock formats it.
        timeMode = determineTimeMode(HdCameraManager.formatDate(getCurrentTimeString()));

        startClock();
        sendRequest(10020, null);

        activity.showTimeSetting();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message on the handler, which stops the
        // clock.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders from the last stored response when the screen comes back; it returns at once
        // if nothing has arrived.
        updatePhoneList();
    }
}
