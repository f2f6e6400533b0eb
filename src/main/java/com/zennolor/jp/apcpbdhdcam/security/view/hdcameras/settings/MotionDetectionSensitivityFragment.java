/*
 * Shows motion-detection sensitivity as a radio group of high, normal, low and very-low presets,
 * plus an advanced entry that opens the advanced screen. registerModels fills the shared static
 * HdCameraModel.Registry with the four presets, keyed by their radio button IDs and each paired
 * with a PIR and an image sensitivity value. loadCachedSettings checks the preset whose pair
 * matches the cached values, and a tap on a preset sends that pair in request 30401. Camera model
 * types 3, 4, 5 and 8 hide the advanced row and show the very-low row instead. For those types,
 * very low is also checked when the cached pair matches no preset.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.HdCameraModel;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MotionDetectionSensitivityFragment extends BaseSettingFragment {
    private LinearLayout advancedLayout;
    private LinearLayout highLayout;
    private LinearLayout veryLowLayout;
    private LinearLayout normalLayout;
    private LinearLayout lowLayout;
    private RadioGroup sensitivityGroup;
    private TextView advancedText;
    private View dividerView;
    private View contentLayout;

    public MotionDetectionSensitivityFragment() {
    }

    public static MotionDetectionSensitivityFragment newInstance() {
        MotionDetectionSensitivityFragment fragment = new MotionDetectionSensitivityFragment();
        return fragment;
    }

    private void registerModels() {
        // Clearing first matters because the same static registry can still hold the advanced
        // screen's index-keyed levels.
        HdCameraModel.Registry.clear();
        HdCameraModel.Registry.register(new HdCameraModel(R.id.outdoor_settings_low_radio, 1, 2));
        HdCameraModel.Registry.register(new HdCameraModel(R.id.outdoor_settings_normal_radio, 2, 3));
        HdCameraModel.Registry.register(new HdCameraModel(R.id.outdoor_settings_high_radio, 3, 4));
        HdCameraModel.Registry.register(new HdCameraModel(R.id.outdoor_settings_very_low_radio, -1, 1));
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // Empties the shared registry before the activity moves to the returned screen.
        HdCameraModel.Registry.clear();
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int resultCode) {
        super.onWebSocketResult(message, resultCode);

        switch (message.getRequestCode()) {
            case 30401:
                // On success the wait dialog is left for loadCachedSettings to dismiss once the
                // refreshed cache arrives.
                if (resultCode != 0) {
                    dismissProgressDialog();
                    checkResponse(message);
                }
                break;

            default:
                CameraLogger.logTrace("Invalid case.");
                break;
        }
    }

    @Override
    protected void onStringIntChanged(String deviceId, int cameraNo) {//refresh cache
        if (TextUtils.equals(settingsStore.getCurrentDeviceId(), deviceId) && settingsStore.getCameraNo() == cameraNo) {
            loadCachedSettings();
        }
    }

    @Override
    public void onClick(View view) {

        // A row and its radio button lead to the same preset, so a tap on either one checks it and
        // sends. The advanced entries only check their radio and switch screens, and send nothing.
        switch (view.getId()) {
            case R.id.rl_view_high:
            case R.id.outdoor_settings_high_radio:
                selectRadio(R.id.outdoor_settings_high_radio);
                sendSettings();
                break;
            case R.id.rl_view_normal:
            case R.id.outdoor_settings_normal_radio:
                selectRadio(R.id.outdoor_settings_normal_radio);
                sendSettings();
                break;
            case R.id.rl_view_low:
            case R.id.outdoor_settings_low_radio:
                selectRadio(R.id.outdoor_settings_low_radio);
                sendSettings();
                break;
            case R.id.layout_very_low:
            case R.id.outdoor_settings_very_low_radio:
                selectRadio(R.id.outdoor_settings_very_low_radio);
                sendSettings();
                break;
            case R.id.outdoor_settings_advance_radio:
            case R.id.layout_advanced:
            case R.id.txt_advanced:
                selectRadio(R.id.outdoor_settings_advance_radio);
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.SETTING_CAMERA_MOTION_DETECTION_ADVANCED);
                break;
        }

        // The preset and advanced cases above have already run by this point; only the OK and help
        // buttons are gated by isClickEvent.
        if (!isClickEvent()) {
            return;
        }

        switch (view.getId()) {
            case R.id.outdoor_camera_settings_motion_ok:
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.BACK);
                break;
            case R.id.hdcameras_help:
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA035_SETTING_MOTION_ADVANCED_HELP));
                break;
        }
    }

    private void sendSettings() {
        JSONObject data = buildSettingsJson();
        // With the advanced radio checked, buildSettingsJson returns an empty object, not null.
        // sendSettings is called only after a preset has been checked.
        if (data == null){
            CameraLogger.logWarn("30401 json data is null.");
            return;
        }

        showPleaseWait();
        sendRequest(30401, data);
    }

    private JSONObject buildSettingsJson() {
        try {
            JSONObject motionDetection = new JSONObject();
            JSONObject detection = new JSONObject();
            JSONObject data = new JSONObject();
            // The checked radio ID is the registry key, so the values sent are the pair registered
            // for that button.
            int radioId = sensitivityGroup.getCheckedRadioButtonId();

            if(radioId != R.id.outdoor_settings_advance_radio){
                motionDetection.put("PIRSensitivity", HdCameraModel.Registry.getCategory(radioId));
                motionDetection.put("imageSensitivity", HdCameraModel.Registry.getVariant(radioId));

                detection.put("MotionDetection", motionDetection);
                data.put("cameraNo", settingsStore.getCameraNo());
                data.put("Detection", detection);
            }

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean isSpecialModel() {
        String dockId = settingsStore.getCurrentDeviceId();
        int cameraNo = settingsStore.getCameraNo();
        int type = settingsStore.getModelType(dockId, cameraNo);
        // Reads the model type stored for the current device and camera. Types 3, 4, 5 and 8 count
        // as special.
        return type == 3 ||
                type == 4 ||
                type == 8 ||
                type == 5;
    }

    private synchronized void selectRadio(int id) {
        // RadioGroup.check ignores the ID that is already checked, so clearing first makes the
        // button get checked afresh.
        sensitivityGroup.clearCheck();
        sensitivityGroup.check(id);
    }

    public void loadCachedSettings() {
        dismissProgressDialog();

        // Check cache settings.
        try {
            JSONObject cache = settingsStore.getCachedSettings(settingsStore.getCurrentDeviceId(), settingsStore.getCameraNo());

            if (cache == null) {
                CameraLogger.logErrorTrace("Camera Settings cache not found.");
                viewController.showCommonErrorDialog(1, "Camera Settings cache not found.");
                return;
            }

            JSONObject motionDetection = cache.getJSONObject("Detection")
                    .getJSONObject("MotionDetection");
            if (motionDetection == null) {
                CameraLogger.logWarn("Camera Settings cache not found.");
                return;
            }

            // optInt gives 0 for a missing key, and 0 appears in no registered pair.
            int pirSensitivity = motionDetection.optInt("PIRSensitivity");
            int imageSensitivity = motionDetection.optInt("imageSensitivity");
            // If the cached pair is the one registered for a preset, the category lookup returns
            // that radio's ID and it gets checked. A pair such as 2 and 1 matches no preset and
            // falls through to the branches below.
            if (HdCameraModel.Registry.hasModel(pirSensitivity, imageSensitivity)) {
                selectRadio(HdCameraModel.Registry.getModelCodeByCategory(pirSensitivity));

            } else if (!isSpecialModel()) {
                selectRadio(R.id.outdoor_settings_advance_radio);

            } else {
                selectRadio(R.id.outdoor_settings_very_low_radio);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_MOTION_DETECTION_SENSITIVITY);

        View view = inflater.inflate(R.layout.hdcameras_setting_camera_motion_detection_sensitivity_2, container, false);

        sensitivityGroup = (RadioGroup) view.findViewById(R.id.outdoor_settings_motion_radioGp);

        advancedLayout = (LinearLayout) view.findViewById(R.id.layout_advanced);
        dividerView = view.findViewById(R.id.view_divider);

        highLayout = (LinearLayout) view.findViewById(R.id.rl_view_high);
        normalLayout = (LinearLayout) view.findViewById(R.id.rl_view_normal);
        lowLayout =(LinearLayout) view.findViewById(R.id.rl_view_low);
        veryLowLayout = (LinearLayout) view.findViewById(R.id.layout_very_low);

        advancedText = (TextView) view.findViewById(R.id.txt_advanced);

        view.findViewById(R.id.outdoor_camera_settings_motion_ok).setOnClickListener(this);
        view.findViewById(R.id.outdoor_settings_high_radio).setOnClickListener(this);
        view.findViewById(R.id.outdoor_settings_normal_radio).setOnClickListener(this);
        view.findViewById(R.id.outdoor_settings_low_radio).setOnClickListener(this);
        view.findViewById(R.id.outdoor_settings_very_low_radio).setOnClickListener(this);
        view.findViewById(R.id.outdoor_settings_advance_radio).setOnClickListener(this);
        view.findViewById(R.id.hdcameras_help).setOnClickListener(this);

        highLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);
        veryLowLayout.setOnClickListener(this);
        advancedText.setOnClickListener(this);
        advancedLayout.setOnClickListener(this);

        // For special models the advanced row is hidden and the very-low row and its divider are
        // shown; other models keep the layout's own visibility.
        if(isSpecialModel()){
            advancedLayout.setVisibility(View.GONE);
            veryLowLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }

        // Models must be registered before loadCachedSettings runs, because its lookups are keyed
        // by radio IDs.
        registerModels();
        loadCachedSettings();

        // remember the container view
        contentLayout = view.findViewById(R.id.linearLayout);
        // add observer and listener
        contentLayout.getViewTreeObserver().
                addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override public void onGlobalLayout() {
                                // Runs on every layout pass and is never removed. Example: content
                                // 600 px wide with the advanced text at 500 leaves 100, which is
                                // under 160, so the text is set to 440. The next pass then leaves
                                // exactly 160 and changes nothing.
                                int maxWidth = contentLayout.getWidth();
                                int mintTextWidth = 160;
                                // if less than mintTextWidth is left beside the "text view", shrink it
                                if(maxWidth - advancedText.getWidth() < mintTextWidth){
                                    advancedText.setWidth(maxWidth - mintTextWidth);
                                }
                            }
                        }
        );

        return view;
    }
}
