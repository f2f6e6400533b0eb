/*
 * Fills the notification switches from the "Notification" object in the cached setting data for
 * the selected camera ID, and reloads them whenever onStringChanged reports that same ID.
 * bindViews chooses the layout: the base station shows only the recording-error and mode switches.
 * A camera whose device kind is not 5 also shows privacy shutter. Sound and temperature rows are
 * added only when the store reports detection notification support. A tap restores the switch to
 * its tracked value and sends a 0/1 value, using request 30402 for the base station and 30401 for
 * a camera. The switches keep showing the old state until the cache is reloaded through
 * onStringChanged.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification switches for the base station or, when settingsStore.isCameraSetting() is true, for
 * the selected camera. Each tap sends a change for one key, and the boolean fields track the
 * values the switches are reset to.
 */
public class NotificationSettingFragment extends BaseSettingFragment {
    private ToggleButton recordSwitch;
    private ToggleButton modeSwitch;
    private ToggleButton soundDetectionSwitch;
    private ToggleButton temperatureDetectionSwitch;
    private ToggleButton privacyShutterSwitch;
    /**
     * Each flag is set from the cache by isProcessing, or set to the requested value by
     * showErrorMessage as soon as a change is sent, before any reply arrives.
     */
    private boolean recordingErrorEnabled;
    private boolean modeChangeEnabled;
    private boolean soundDetectionEnabled;
    private boolean temperatureDetectionEnabled;
    private boolean privacyModeEnabled;
    private View modeDividerView;
    private boolean isCameraSetting = false;

    public NotificationSettingFragment() {

    }

    public static NotificationSettingFragment newInstance() {
        Bundle args = new Bundle();
        NotificationSettingFragment fragment = new NotificationSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always reads the recording-error and mode keys. It reads the other three only under the same
     * camera and device-kind test that bindViews uses for the privacy shutter row, so those flags
     * stay false for the base station.
     */
    private void isProcessing() {
        recordingErrorEnabled = readNotificationFlag("recordingError");
        recordSwitch.setChecked(recordingErrorEnabled);

        modeChangeEnabled = readNotificationFlag("modeChange");
        modeSwitch.setChecked(modeChangeEnabled);

        if (isCameraSetting && !isCameraModelSupported()) {
            privacyModeEnabled = readNotificationFlag("privacyModeChange");
            soundDetectionEnabled = readNotificationFlag("soundDetection");
            temperatureDetectionEnabled = readNotificationFlag("temperatureDetection");

            privacyShutterSwitch.setChecked(privacyModeEnabled);
            soundDetectionSwitch.setChecked(soundDetectionEnabled);
            temperatureDetectionSwitch.setChecked(temperatureDetectionEnabled);
        }
    }

    /**
     * A missing BaseInformation counts as kind 0, so the result is false and the extra camera rows
     * are shown.
     */
    private boolean isCameraModelSupported() {
        BaseInformation baseCameraInformation = settingsStore.getBaseInformation(settingsStore.getSelectedCameraId());
        int modelType = (baseCameraInformation != null ? baseCameraInformation.getDeviceKind() : 0);
        return modelType == 5;
    }

    /**
     * Updates the tracked flag before building the request. A second tap on the same switch
     * therefore flips from the requested value, not from the cached one.
     */
    private void showErrorMessage(boolean isEnabled, String key) {
        if ("modeChange".equals(key)) {
            modeChangeEnabled = isEnabled;
        } else if ("recordingError".equals(key)) {
            recordingErrorEnabled = isEnabled;
        } else if ("privacyModeChange".equals(key)) {
            privacyModeEnabled = isEnabled;
        } else if ("soundDetection".equals(key)) {
            soundDetectionEnabled = isEnabled;
        } else if ("temperatureDetection".equals(key)) {
            temperatureDetectionEnabled = isEnabled;
        }


        JSONObject jsonObject = new JSONObject();
        JSONObject request = new JSONObject();

        // For example, turning mode off on the base station sends 30402 with
        // {"Notification":{"modeChange":0}}. For camera n the same object goes under "data30402",
        // next to "cameraNo": n, and is sent as 30401.
        if (!isCameraSetting) {
            try {
                jsonObject.put(key, isEnabled ? 1 : 0);
                request.put("Notification", jsonObject);
                sendRequest(30402, request);
                // The wait dialog opened here is closed in onWebSocketResult when the 30401/30402
                // reply arrives.
                showPleaseWait();
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        } else {
            JSONObject sendData = new JSONObject();
            try {
                jsonObject.put(key, isEnabled ? 1 : 0);
                sendData.put("Notification", jsonObject);
                request.put("data30402", sendData);
                request.put("cameraNo", settingsStore.getSelectedCameraNo());
                sendRequest(30401, request);
                showPleaseWait();
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }
    }

    private void bindViews(final View view) {
        recordSwitch = (ToggleButton) view.findViewById(R.id.switch_system_notification_record);
        modeSwitch = (ToggleButton) view.findViewById(R.id.switch_system_notification_mode);
        soundDetectionSwitch = (ToggleButton) view.findViewById(R.id.switch_system_notification_sound_detection);
        temperatureDetectionSwitch = (ToggleButton) view.findViewById(R.id.switch_system_notification_temperature_detection);
        privacyShutterSwitch = (ToggleButton) view.findViewById(R.id.switch_system_notification_privacy_shutter);

        LinearLayout soundDetectionLayout = (LinearLayout) view.findViewById(R.id.ll_notification_sound_detection);
        LinearLayout temperatureDetectionLayout = (LinearLayout) view.findViewById(R.id.ll_notification_temperature_detection);

        modeDividerView = view.findViewById(R.id.divider_mode_change);
        // The divider starts hidden and is shown only for a camera whose device kind is not 5.
        modeDividerView.setVisibility(View.GONE);

        isCameraSetting = settingsStore.isCameraSetting();
        if (isCameraSetting) {
            if (!isCameraModelSupported()) {
                view.findViewById(R.id.ll_privacy_shutter).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txt_mode_setting_desc)).setText(R.string.hdcameras_detection_notification_desc);
                modeDividerView.setVisibility(View.VISIBLE);

                // Only the supported branch makes the sound and temperature rows visible.
                // Otherwise they keep their layout visibility and only the description changes.
                if(!settingsStore.isDetectionNotificationSupported()){
                    ((TextView) view.findViewById(R.id.txt_mode_setting_desc)).setText(R.string.hdcameras_notification_change_method_explanation);
                } else {
                    temperatureDetectionLayout.setVisibility(View.VISIBLE);
                    soundDetectionLayout.setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.txt_mode_setting_desc)).setText(R.string.hdcameras_detection_notification_desc);
                }
            }
        } else {
            ((TextView) view.findViewById(R.id.txt_mode_setting_desc)).setText(R.string.hdcameras_mode_setting_desc);
        }

        // Listeners are attached to all five switches, including any whose rows stay hidden.
        recordSwitch.setOnClickListener(this);
        modeSwitch.setOnClickListener(this);
        soundDetectionSwitch.setOnClickListener(this);
        temperatureDetectionSwitch.setOnClickListener(this);
        privacyShutterSwitch.setOnClickListener(this);
    }

    /**
     * Returns true only for a stored value of 1. A missing key reads as 0, so the result is false.
     * A null cache, or a missing "Notification" object (which throws JSONException), shows the
     * common error dialog and returns false.
     */
    private boolean readNotificationFlag(String key) {
        JSONObject data = settingsStore.getCachedSettingData(settingsStore.getSelectedCameraId());
        try {
            if (data == null) {
                viewController.showCommonErrorDialog(1, "no cache data");
                return false;
            }

            JSONObject dataObject = data.getJSONObject("Notification");

            int status = dataObject.optInt(key);
            if (status == 1) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            viewController.showCommonErrorDialog(1, e.getMessage());
        }

        return false;
    }


    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // The value depends on isCameraSetting, which bindViews sets. Before bindViews runs it is
        // false, so the base station screen is returned.
        if (isCameraSetting)
            return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
        else
            return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING;
    }

    @Override
    public void onWebSocketResult(WebSocketMessage message, int result) {
        if ((message.getRequestCode() == 30402)
                || (message.getRequestCode() == 30401)) {
            dismissProgressDialog();
            // Success needs no work here, because the switches are refreshed from the cache by
            // onStringChanged.
            if (result != 0) {
                checkResponse(message);
            }
        } else {
            CameraLogger.logErrorTrace("Invalid case.");
        }
    }

    @Override
    protected void onStringChanged(String paramString) {
        super.onStringChanged(paramString);
        if (TextUtils.equals(settingsStore.getSelectedCameraId(), paramString)) {
            isProcessing();
        }
    }

    @Override
    public void onClick(final View v) {
        boolean result = false;
        // These defaults are replaced in every handled case. An unknown view ID returns in the
        // default branch before anything is sent.
        String key = "modeChange";
        switch (v.getId()) {
            case R.id.switch_system_notification_mode:
                key = "modeChange";
                result = !modeChangeEnabled;
                // Undoes the toggle the tap just made, so the switch shows the cached state until
                // a reload.
                modeSwitch.setChecked(modeChangeEnabled);
                break;
            case R.id.switch_system_notification_record:
                key = "recordingError";
                result = !recordingErrorEnabled;
                recordSwitch.setChecked(recordingErrorEnabled);
                break;
            case R.id.switch_system_notification_privacy_shutter:
                key = "privacyModeChange";
                result = !privacyModeEnabled;
                privacyShutterSwitch.setChecked(privacyModeEnabled);
                break;
            case R.id.switch_system_notification_sound_detection:
                key = "soundDetection";
                result = !soundDetectionEnabled;
                soundDetectionSwitch.setChecked(soundDetectionEnabled);
                break;
            case R.id.switch_system_notification_temperature_detection:
                key = "temperatureDetection";
                result = !temperatureDetectionEnabled;
                temperatureDetectionSwitch.setChecked(temperatureDetectionEnabled);
                break;
            default:
                return;
        }
        showErrorMessage(result, key);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, android.os.Bundle savedInstanceState) {
        final View view;
        view = inflater.inflate(R.layout.hdcameras_base_station_notification_setting_2, container, false);

        new ActionBarFactory().createActionBar(settingActivity,ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_NOTIFICATION_SETTING);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        String selectedHDCamera = settingsStore.getSelectedCameraId();
        // With no cache yet, the wait dialog is shown and the switches stay unset until
        // onStringChanged for this camera calls isProcessing.
        if (settingsStore.getCachedSettingData(selectedHDCamera) == null){
            showPleaseWait();
        } else {
            isProcessing();
        }
    }
}
