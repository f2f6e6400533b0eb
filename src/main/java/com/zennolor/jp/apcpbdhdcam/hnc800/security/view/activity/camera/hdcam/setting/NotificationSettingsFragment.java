/*
 * Shows six notification switches for the camera and changes one setting per tap through JSON
 * commands. A tap flips the value held in settingsStore for that row's key and sends it as request
 * 10300; when 10300 succeeds, onNetworkResult keeps its "data" object and sends 10301, and a
 * successful 10301 closes the loading dialog and redraws the toggles from settingsStore. Rows and
 * toggles share ids, so both routes reach the same key in onClick. settingsJson and
 * awaitingRecordingStatus carry state from the tap to the 10301 reply, where a pending recording
 * switch-on with sdStatus 3 raises dialog 1065.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsFragment extends BaseHdcamSettingFragment {
    private ToggleButton motionDetectToggle;
    private ToggleButton recordingToggle;
    /**
     * The "data" object from the last successful 10300 reply; it is cleared on each tap so an
     * older reply's sdStatus is never checked.
     */
    private JSONObject settingsJson;
    private ToggleButton shutterToggle;
    private ToggleButton soundToggle;
    private ToggleButton temperatureToggle;
    private ToggleButton deviceErrorToggle;
    /**
     * True only between a tap that switches recording notification on and the 10301 reply that
     * consumes it.
     */
    private boolean awaitingRecordingStatus;

    public NotificationSettingsFragment() {
        this.settingsJson = null;
        this.awaitingRecordingStatus = false;
    }

    public static NotificationSettingsFragment newInstance() {
        return new NotificationSettingsFragment();
    }

    private void refreshToggles() {
        // With a null store the toggles are left as they are; a missing key reads as false through
        // optBoolean.
        final JSONObject settingsStore = this.settingsStore.getNotificationSettings();
        if (settingsStore != null) {
            this.setToggleState(this.motionDetectToggle, settingsStore.optBoolean("isEnMotionNotify"));
            this.setToggleState(this.recordingToggle, settingsStore.optBoolean("isEnRecordingNotify"));
            this.setToggleState(this.temperatureToggle, settingsStore.optBoolean("isEnTempeNotify"));
            this.setToggleState(this.soundToggle, settingsStore.optBoolean("isEnSoundNotify"));
            this.setToggleState(this.shutterToggle, settingsStore.optBoolean("isEnShutterNotify"));
            this.setToggleState(this.deviceErrorToggle, settingsStore.optBoolean("isDeviceErrNotify"));
        }
    }

    /**
     * Only logs and closes the loading dialog; callers show any user-facing error dialog
     * themselves.
     */
    private void showError(final String message) {
        CameraLogger.logErrorTrace(message);
        this.dismissLoadingDialog();
    }

    /**
     * Background and checked state are set together so the drawable matches the switch; for
     * example false gives hdcam_bt_off and an unchecked button.
     */
    public void setToggleState(final CompoundButton compoundButton, final boolean b) {
        int backgroundResource;
        if (b) {
            backgroundResource = R.drawable.hdcam_bt_on;
        } else {
            backgroundResource = R.drawable.hdcam_bt_off;
        }
        compoundButton.setBackgroundResource(backgroundResource);
        compoundButton.setChecked(b);
    }

    @Override
    public void onNetworkResult(final HttpRequest httpRequest) {
        final JSONObject jsonResponse = httpRequest.parseResponseJson();
        // Error code for failed results and request-manager errors; a JSONException replaces it
        // with 10001 before its dialog is shown.
        int commonError = 10032;
        if (jsonResponse == null) {
            // A reply with no parsable JSON returns here, so super.onNetworkResult is not reached
            // for it.
            this.showError("Change notification not success");
            return;
        }
        try {
            if (jsonResponse.getInt("result") == 0) {
                if (httpRequest.getRequestCode() == 10301) {
                    this.dismissLoadingDialog();
                    this.refreshToggles();
                    if (this.settingsJson != null) {
                        // The dialog needs both a 10300 reply whose data held sdStatus 3 and a tap
                        // that turned recording on; clearing the flag first means it shows at most
                        // once per such tap.
                        if (this.settingsJson.has("sdStatus") && this.settingsJson.optInt("sdStatus") == 3 && this.awaitingRecordingStatus) {
                            this.awaitingRecordingStatus = false;
                            this.messageLogger.showDialogCameraActivity(1065);
                        }
                    }
                } else if (httpRequest.getRequestCode() == 10300) {
                    // Without "data" the field is reset so the 10301 reply cannot act on an
                    // earlier reply's object.
                    if (jsonResponse.has("data")) {
                        this.settingsJson = jsonResponse.optJSONObject("data");
                    } else {
                        this.settingsJson = null;
                    }
                    // Reload the settings after a change was accepted
                    HdcamRequestManager.getInstance().sendJsonCommand(10301, null);
                }
            } else {
                this.showError("Change notification not success");
                this.messageLogger.showCommonErrorDialog(commonError, "HTTP Request Failure");
            }
        } catch (JSONException e) {
            this.showError(e.getMessage());
            commonError = 10001;
            this.messageLogger.showCommonErrorDialog(commonError, "HTTP Request Error");
        } catch (HdcamRequestManager.HdcamRequestException ex) {
            this.showError(ex.getMessage());
            this.messageLogger.showCommonErrorDialog(commonError, "HTTP Request Error");
        }
        super.onNetworkResult(httpRequest);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL;
    }

    @Override
    public void onClick(final View view) {
        // Stays null for any other view id, in which case nothing is sent and only super.onClick
        // runs.
        String notificationKey = null;
        switch (view.getId()) {
            case R.id.noti_settings_device_error:
                notificationKey = "isDeviceErrNotify";
                break;
            case R.id.noti_settings_motion_detect:
                notificationKey = "isEnMotionNotify";
                break;
            case R.id.noti_settings_camera_recording:
                notificationKey = "isEnRecordingNotify";
                break;
            case R.id.noti_settings_temperature_alert:
                notificationKey = "isEnTempeNotify";
                break;
            case R.id.noti_settings_sound_detection:
                notificationKey = "isEnSoundNotify";
                break;
            case R.id.noti_settings_shutter:
                notificationKey = "isEnShutterNotify";
                break;
        }

        if (notificationKey != null) {
            final JSONObject jsonRequest = new JSONObject();
            final JSONObject jsonFunction = new JSONObject();
            try {
                final boolean opposite;
                // The new value is the inverse of the stored one; for example a stored
                // isEnMotionNotify of true sends {"Function":{"isEnMotionNotify":false}}. With no
                // stored settings every tap sends false.
                if (this.settingsStore.getNotificationSettings() != null) {
                    opposite = !this.settingsStore.getNotificationSettings().optBoolean(notificationKey);
                } else {
                    opposite = false;
                }
                jsonFunction.put(notificationKey, opposite);
                jsonRequest.put("Function", jsonFunction);
                HdcamRequestManager.getInstance().sendJsonCommand(10300, jsonRequest);
                // Shown only after the send returned without throwing; onNetworkResult or
                // showError closes it.
                this.showLoadingDialog();
                // Only switching recording on arms the sdStatus check in the 10301 reply; every
                // other tap disarms it.
                if (notificationKey == "isEnRecordingNotify" && opposite) {
                    this.awaitingRecordingStatus = true;
                } else {
                    this.awaitingRecordingStatus = false;
                }
                // Drops the previous reply's data so the coming 10301 reply only sees what this
                // tap's 10300 reply returns.
                this.settingsJson = null;
            } catch (HdcamRequestManager.HdcamRequestException ex) {
                this.showError(ex.getMessage());
                this.messageLogger.showCommonErrorDialog(10032, "HTTP Request error");
            } catch (JSONException e) {
                this.showError(e.getMessage());
                this.messageLogger.showCommonErrorDialog(10001, "HTTP Request error");
            }
        }
        super.onClick(view);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflated = layoutInflater.inflate(R.layout.hnc800_hdcam_notification_settings, viewGroup, false);
        final View viewById = inflated.findViewById(R.id.noti_settings_motion_detect);
        final View viewById2 = inflated.findViewById(R.id.noti_settings_camera_recording);
        final View viewById3 = inflated.findViewById(R.id.noti_settings_temperature_alert);
        final View viewById4 = inflated.findViewById(R.id.noti_settings_sound_detection);
        final View viewById5 = inflated.findViewById(R.id.noti_settings_shutter);
        final View viewById6 = inflated.findViewById(R.id.noti_settings_device_error);
        viewById.setOnClickListener(this);
        viewById2.setOnClickListener(this);
        viewById3.setOnClickListener(this);
        viewById4.setOnClickListener(this);
        viewById5.setOnClickListener(this);
        viewById6.setOnClickListener(this);
        // Every row uses the same item layout, so each label and toggle is looked up inside its
        // own row by the same child ids.
        final TextView textView = (TextView) viewById.findViewById(R.id.text_setting_statusbar_notification_item);
        final TextView textView2 = (TextView) viewById2.findViewById(R.id.text_setting_statusbar_notification_item);
        final TextView textView3 = (TextView) viewById3.findViewById(R.id.text_setting_statusbar_notification_item);
        final TextView textView4 = (TextView) viewById4.findViewById(R.id.text_setting_statusbar_notification_item);
        final TextView textView5 = (TextView) viewById5.findViewById(R.id.text_setting_statusbar_notification_item);
        final TextView textView6 = (TextView) viewById6.findViewById(R.id.text_setting_statusbar_notification_item);
        textView.setText(R.string.hdcam_motion_detect);
        textView2.setText(R.string.setting_camera_record);
        textView3.setText(R.string.hdcam_temperature_alert);
        textView4.setText(R.string.sound_detection_alert);
        textView5.setText(R.string.hdcam_shutter_open_close);
        textView6.setText(R.string.setting_device_error);

        this.motionDetectToggle = (ToggleButton) viewById.findViewById(R.id.button_setting_statusbar_notification);
        this.recordingToggle = (ToggleButton) viewById2.findViewById(R.id.button_setting_statusbar_notification);
        this.temperatureToggle = (ToggleButton) viewById3.findViewById(R.id.button_setting_statusbar_notification);
        this.soundToggle = (ToggleButton) viewById4.findViewById(R.id.button_setting_statusbar_notification);
        this.shutterToggle = (ToggleButton) viewById5.findViewById(R.id.button_setting_statusbar_notification);
        this.deviceErrorToggle = (ToggleButton) viewById6.findViewById(R.id.button_setting_statusbar_notification);
        // The toggles take their row's id so that onClick resolves the same key
        this.motionDetectToggle.setId(R.id.noti_settings_motion_detect);
        this.recordingToggle.setId(R.id.noti_settings_camera_recording);
        this.temperatureToggle.setId(R.id.noti_settings_temperature_alert);
        this.soundToggle.setId(R.id.noti_settings_sound_detection);
        this.shutterToggle.setId(R.id.noti_settings_shutter);
        this.deviceErrorToggle.setId(R.id.noti_settings_device_error);
        this.motionDetectToggle.setOnClickListener(this);
        this.recordingToggle.setOnClickListener(this);
        this.temperatureToggle.setOnClickListener(this);
        this.soundToggle.setOnClickListener(this);
        this.shutterToggle.setOnClickListener(this);
        this.deviceErrorToggle.setOnClickListener(this);
        // Draws the switches from whatever settingsStore already holds, before any reply to this
        // page arrives.
        this.refreshToggles();
        this.activity.showNotificationSetting();
        return inflated;
    }
}
