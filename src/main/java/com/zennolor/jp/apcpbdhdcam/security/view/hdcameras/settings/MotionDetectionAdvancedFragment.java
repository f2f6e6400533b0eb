/*
 * Lets the user pick separate sensitivities for the PIR sensor and for video motion, each from a
 * row that opens a single-choice dialog. registerModels fills the shared static
 * HdCameraModel.Registry with four levels keyed by list index 0 to 3, high to very low. That table
 * turns cached PIRSensitivity and imageSensitivity values into labels and preselected dialog
 * indexes, and turns a picked index back into the value sent in request 30401. After a send, the
 * wait dialog stays up until either a failure result arrives or the cache-refresh callback for the
 * current device and camera reloads the values.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.HdCameraModel;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MotionDetectionAdvancedFragment extends BaseSettingFragment implements DialogInterface.OnClickListener {
    private SingleChoiceDialog2 choiceDialog;
    /**
     * Starting values, which stay in use when loadCachedSettings cannot parse the cache.
     */
    private int pirSensitivity = 2;
    private int imageSensitivity = 2;
    /**
     * The order matters: an index into this array is also the registry code, the dialog's selected
     * index and the position matched in sendSensitivity.
     */
    private int[] sensitivityLabels = {R.string.hdcameras_high, R.string.hdcameras_normal, R.string.hdcameras_low, R.string.hdcameras_very_low};
    private TextView irSensorValue;
    private TextView videoMotionValue;

    public MotionDetectionAdvancedFragment() {
    }

    public static MotionDetectionAdvancedFragment newInstance() {
        MotionDetectionAdvancedFragment fragment = new MotionDetectionAdvancedFragment();
        return fragment;
    }

    private void registerModels() {
        // Clearing first drops anything another screen left in the same static registry. Index 0
        // is paired with 3 and 4, and index 3 (very low) with -1 and 1.
        HdCameraModel.Registry.clear();
        HdCameraModel.Registry.register(new HdCameraModel(0, sensitivityLabels[0], 3, 4));
        HdCameraModel.Registry.register(new HdCameraModel(1, sensitivityLabels[1], 2, 3));
        HdCameraModel.Registry.register(new HdCameraModel(2, sensitivityLabels[2], 1, 2));
        HdCameraModel.Registry.register(new HdCameraModel(3, sensitivityLabels[3], -1, 1));
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // Empties the shared registry as this screen hands over to the returned screen.
        HdCameraModel.Registry.clear();
        return HdcamerasSettingActivity.SettingScreen.SETTING_CAMERA_MOTION_DETECTION_SENSITIVITY;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int resultCode) {
        super.onWebSocketResult(message, resultCode);

        switch (message.getRequestCode()) {
            case 30401:
                // Only failures are handled here. On success the wait dialog stays up until
                // loadCachedSettings dismisses it from the cache-refresh callback.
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
        // Reloads only when the refreshed cache belongs to the device and camera this screen
        // shows.
        if (TextUtils.equals(settingsStore.getCurrentDeviceId(), deviceId) && settingsStore.getCameraNo() == cameraNo) {
            loadCachedSettings();
        }
    }

    @Override
    public void onIntEvent(int index) {
        CameraLogger.logTrace("click OK on diaglog fragment !!!" + index);
        // choiceDialog is set only after a row was tapped. The chosen index is stored on it before
        // sendSensitivity reads the selected item.
        if(choiceDialog != null){
            choiceDialog.setSelectedIndex(index);
            sendSensitivity();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if(whichButton == DialogInterface.BUTTON_POSITIVE) sendSensitivity();
    }

    @Override
    public void onClick(View view) {
        List<CharSequence> items = new ArrayList<>();
        SingleChoiceDialog2.DialogType type;
        int modelCode;

        switch (view.getId()) {
            case R.id.hdcameras_ir_sensor_layout:
                type = SingleChoiceDialog2.DialogType.SET118_MOTION_SENSITIVITY_IR_SENSOR;
                // add items to list without "very low" choice
                for (int i = 0; i < sensitivityLabels.length - 1; i++) {
                    items.add(getString(sensitivityLabels[i]));
                }
                // Preselects the index registered for the cached PIR value. The video row does the
                // same through the variant lookup.
                modelCode = HdCameraModel.Registry.getModelCodeByCategory(pirSensitivity);
                break;
            case R.id.hdcameras_video_motion_layout:
                type = SingleChoiceDialog2.DialogType.SET118_MOTION_SENSITIVITY_VIDEO_MOTION;
                // add all items to list including "very low" choice
                for (int item : sensitivityLabels) {
                    items.add(getString(item));
                }
                modelCode = HdCameraModel.Registry.getModelCodeByVariant(imageSensitivity);
                break;
            default:
                return; // return on unknown layout
        }

        // The dialog type chosen above determines which key sendSensitivity writes, because
        // sendSensitivity compares dialogTag against the type names.
        choiceDialog = new SingleChoiceDialog2(type);
        choiceDialog.setSelectedIndex(modelCode);
        choiceDialog.setItems(items.toArray(new CharSequence[0]));
        showDialog(choiceDialog);
    }

    private void loadCachedSettings() {
        dismissProgressDialog();

        // Check cache settings.
        try {
            JSONObject cache = settingsStore.getCachedSettings(settingsStore.getCurrentDeviceId(), settingsStore.getCameraNo());

            // With no cache, the text views keep whatever they showed before.
            if (cache == null) {
                CameraLogger.logErrorTrace("Camera Settings cache not found.");
                viewController.showCommonErrorDialog(1, "Camera Settings cache not found.");
                return;
            }

            // optInt gives 0 for a missing key. A missing Detection or MotionDetection object
            // throws instead, which leaves both values unchanged.
            pirSensitivity = cache.getJSONObject("Detection").getJSONObject("MotionDetection").optInt("PIRSensitivity");
            imageSensitivity = cache.getJSONObject("Detection").getJSONObject("MotionDetection").optInt("imageSensitivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each value is mapped to a registry index and then to its label, e.g. a PIR value that
        // matches index 1's registered category shows the normal label.
        irSensorValue.setText(HdCameraModel.Registry.getNameResId(HdCameraModel.Registry.getModelCodeByCategory(pirSensitivity)));
        videoMotionValue.setText(HdCameraModel.Registry.getNameResId(HdCameraModel.Registry.getModelCodeByVariant(imageSensitivity)));
    }

    private void sendSensitivity() {
        try {
            JSONObject data = new JSONObject();
            JSONObject detection = new JSONObject();
            JSONObject motionDetection = new JSONObject();
            // Finds the picked label's index by comparing its text with each label. If no label
            // matches, MotionDetection is sent empty.
            for (int i = 0; i < sensitivityLabels.length; i++) {
                if(TextUtils.equals(getString(sensitivityLabels[i]), choiceDialog.getSelectedItem())){
                    // Only the key for the dialog that was shown is written, so each request
                    // carries one sensitivity.
                    if(SingleChoiceDialog2.DialogType.SET118_MOTION_SENSITIVITY_IR_SENSOR.name().equals(dialogTag)) {
                        motionDetection.put("PIRSensitivity", HdCameraModel.Registry.getCategory(i));
                    } else if(SingleChoiceDialog2.DialogType.SET118_MOTION_SENSITIVITY_VIDEO_MOTION.name().equals(dialogTag)) {
                        motionDetection.put("imageSensitivity", HdCameraModel.Registry.getVariant(i));
                    }
                    break;
                }
            }

            detection.put("MotionDetection", motionDetection);
            data.put("cameraNo", settingsStore.getCameraNo());
            data.put("Detection", detection);

            sendRequest(30401, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The wait dialog is shown even when building the JSON threw and no request was sent.
        showPleaseWait();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_MOTION_DETECTION_ADVANCED);

        View view = inflater.inflate(R.layout.hdcameras_setting_camera_motion_detection_advanced_2, container, false);

        irSensorValue = (TextView) view.findViewById(R.id.hdcameras_ir_sensor_value);
        videoMotionValue = (TextView) view.findViewById(R.id.hdcameras_video_motion_value);

        view.findViewById(R.id.hdcameras_ir_sensor_layout).setOnClickListener(this);
        view.findViewById(R.id.hdcameras_video_motion_layout).setOnClickListener(this);

        // Models must be registered before loadCachedSettings runs, because it looks up labels in
        // the registry.
        registerModels();
        loadCachedSettings();

        return view;
    }
}
