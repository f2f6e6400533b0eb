/*
 * Shows the SD card recording settings of the in-use base: an overwrite toggle and a used/total
 * capacity bar. Values come from the camera settings cached in settingsStore, read when the view
 * is created and again when onStringChanged reports the in-use id. Clicking the toggle sends
 * request 30402 with the opposite value. The toggle keeps its previous state until the reply's
 * Recording object is applied by applyRecordingInfo, which is the only method that changes the
 * views from data.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record setting list settings screen class
 */
public class RecordingSettingFragment2 extends BaseSettingFragment implements View.OnClickListener {

    private ToggleButton recordingToggle;
    private TextView sdCapacityText;
    private TextView sdErrorText;
    private ProgressBar capacityProgress;

    /**
     * Last overwrite state received; clicks send its opposite.
     */
    private boolean overwriteEnabled;
    private int sdMaxCapacity;
    private int sdRemainingCapacity;

    public static RecordingSettingFragment2 newInstance() {
        return new RecordingSettingFragment2();
    }

    /**
     * With no cached settings, a wait indicator is shown and the screen fills in later through
     * onStringChanged. A missing "Recording" key throws a JSONException, which is only logged.
     */
    private void loadRecordingSetting() {
        JSONObject cameraSetting;
        try {
            cameraSetting = settingsStore.getCameraSettingObject(settingsStore.getInUseVianaId());
            if (null == cameraSetting) {
                showPleaseWait();
                return;
            }
            applyRecordingInfo(cameraSetting.getJSONObject("Recording"));
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Raw capacities are divided by 1024 * 1024; for example 2097152 becomes 2.0.
     */
    private static final double FACTOR = 1024 * 1024;

    private static double toGigabytes(int value) {
        return value / FACTOR;
    }

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, and the separator is forced to
     * '.' whatever the locale: 1.5 shows "1.5" and 2.0 shows "2".
     */
    private static String formatGigabytes(double gigabyte) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        return decimalFormat.format(gigabyte);
    }

    private int getUsedCapacity() {
        return sdMaxCapacity - sdRemainingCapacity;
    }

    /**
     * A zero maximum returns 0 instead of dividing. For example, a maximum of 4194304 with 1048576
     * remaining gives 3.0 / 4.0 * 100 = 75.
     */
    private int getUsedPercent() {
        if (toGigabytes(sdMaxCapacity) != 0) {
            return (int) (toGigabytes(getUsedCapacity()) * 100 / toGigabytes(sdMaxCapacity));
        } else {
            return 0;
        }
    }

    /**
     * Negative values, or more remaining than the maximum, leave the views exactly as they were.
     */
    private void updateCapacityText() {
        if (sdMaxCapacity < 0 || sdRemainingCapacity < 0) {
            return;
        }
        if (sdRemainingCapacity > sdMaxCapacity) {
            return;
        }
        sdCapacityText.setVisibility(View.VISIBLE);
        capacityProgress.setVisibility(View.VISIBLE);
        String format = "%1$sGB/%2$sGB";
        String usedCapacityText = formatGigabytes(toGigabytes(getUsedCapacity()));
        String sdMaxCapacityText = formatGigabytes(toGigabytes(sdMaxCapacity));
        String capacityText = String.format(format, usedCapacityText, sdMaxCapacityText);
        sdCapacityText.setText(capacityText);
        capacityProgress.setProgress(getUsedPercent());
    }

    private void applyRecordingInfo(JSONObject recording) {
        if (recording == null) {
            return;
        }
        // Each field is applied only when its key is present, so a partial object keeps the
        // earlier state for missing keys.
        if (recording.has("overwriteRecording")) {
            overwriteEnabled = recording.optInt("overwriteRecording") == 1;
            recordingToggle.setChecked(overwriteEnabled);
        }
        if (recording.has("sdStatus")) {
            // Statuses 0-2 show the capacity and hide the error, status 3 shows only the error,
            // and any other status hides all three views.
            switch (recording.optInt("sdStatus")) {
                case 0:
                case 1:
                case 2:
                    sdMaxCapacity = recording.optInt("sdMaxCapacity");
                    sdRemainingCapacity = recording.optInt("sdRemainingCapacity");
                    updateCapacityText();
                    sdErrorText.setVisibility(View.GONE);
                    break;
                case 3:
                    sdErrorText.setVisibility(View.VISIBLE);
                    sdCapacityText.setVisibility(View.GONE);
                    capacityProgress.setVisibility(View.GONE);
                    break;
                default:
                    sdErrorText.setVisibility(View.GONE);
                    sdCapacityText.setVisibility(View.GONE);
                    capacityProgress.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void sendOverwriteSetting(boolean overwriting) {
        JSONObject requestParam;
        try {
            requestParam = new JSONObject();
            JSONObject recording = new JSONObject();
            recording.put("overwriteRecording", overwriting ? 1 : 0);
            requestParam.put("Recording", recording);

            showPleaseWait();
            sendRequest(30402, requestParam);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Expects the reply at data.baseSettings.Recording; a missing level throws a JSONException
     * that is only logged.
     */
    private void handleRecordingResponse(WebSocketMessage message) {
        JSONObject requestJson;
        try {
            requestJson = message.getRequestJson();

            if (requestJson == null) {
                viewController.showCommonErrorDialog(1, "no response data");
                return;
            }
            JSONObject data = requestJson.getJSONObject("data");
            JSONObject baseSettings = data.getJSONObject("baseSettings");
            JSONObject recording = baseSettings.getJSONObject("Recording");
            applyRecordingInfo(recording);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int responseCode) {
        switch (message.getRequestCode()) {
            case 30402:
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                return;
        }

        dismissProgressDialog();

        if (responseCode != 0) {
            checkResponse(message);
            return;
        }

        handleRecordingResponse(message);
    }

    /**
     * The progress dialog is dismissed for every id, but settings are reloaded only for the in-use
     * base.
     */
    @Override
    protected void onStringChanged(String param) {
        super.onStringChanged(param);
        dismissProgressDialog();
        if (TextUtils.equals(settingsStore.getInUseVianaId(), param)) {
            loadRecordingSetting();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.switch_on_off_recording:
                // Undoes the flip the ToggleButton made on its own click, so it shows the
                // confirmed state until the reply arrives.
                recordingToggle.setChecked(overwriteEnabled);
                sendOverwriteSetting(!overwriteEnabled);
                break;
            default:
                break;
        }
    }

    /**
     * Views are bound before loadRecordingSetting, because applyRecordingInfo writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_recording_setting_fragment_2, container, false);
        recordingToggle = (ToggleButton) view.findViewById(R.id.switch_on_off_recording);
        sdCapacityText = (TextView) view.findViewById(R.id.txt_bs_capicity_sd_card);
        sdErrorText = (TextView) view.findViewById(R.id.msg_sd_error);
        capacityProgress = (ProgressBar) view.findViewById(R.id.pg_bs_capicity);
        recordingToggle.setOnClickListener(this);
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_RECORDING_SETTING);
        loadRecordingSetting();
        return view;
    }
}
