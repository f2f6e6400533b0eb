/*
 * Offers three resets for the selected camera (all settings, camera settings, network settings)
 * and runs each through a dialog and WebSocket exchange. resetType records which item was tapped,
 * and later dialog and response callbacks read it. Camera and network resets first send check
 * request 30406, and its success shows a confirmation dialog whose positive button sends reset
 * request 30405. Reset-all shows its dialog right away. A successful 30405 clears local settings.
 * For reset-all it also removes the base info and moves to the home or setup screen; otherwise it
 * sends 30407, whose result only dismisses the progress dialog.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSystemResetFragment extends BaseSettingFragment {

    /**
     * 0 = camera settings, 1 = network settings, 2 = all settings; set on each item tap and read
     * by the dialog and response handlers.
     */
    private int resetType;
    /**
     * Set during reset-all navigation when the SIM operator code matches an entry in the fixed
     * list; it decides the screen used when several regions exist.
     */
    private boolean isSpecialDevice = false;

    public static CameraSystemResetFragment newInstance() {
        return new CameraSystemResetFragment();
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SYSTEM_SETTING;
    }

    private void bindViews(View root) {
        View resetAllSetting = root.findViewById(R.id.item_reset_all_setting);
        View resetCameraSetting = root.findViewById(R.id.item_reset_camera_setting);
        View resetNetworkSetting = root.findViewById(R.id.item_reset_network_setting);

        TextView resetAllText = (TextView) resetAllSetting.findViewById(R.id.itemSettings);
        TextView resetCameraText = (TextView) resetCameraSetting.findViewById(R.id.itemSettings);
        TextView resetNetworkText = (TextView) resetNetworkSetting.findViewById(R.id.itemSettings);

        resetAllText.setText(R.string.hdcameras_reset_all_settings);
        resetCameraText.setText(R.string.hdcameras_reset_camera_pet2);
        resetNetworkText.setText(R.string.hdcameras_reset_network_settings);

        resetAllSetting.setOnClickListener(this);
        resetCameraSetting.setOnClickListener(this);
        resetNetworkSetting.setOnClickListener(this);
    }

    /**
     * Sends {"initType":value,"cameraNo":N} as request 30405 after showing the wait indicator; a
     * JSON error shows the common error dialog and sends nothing.
     */
    private void sendResetRequest(int value) {
        JSONObject data;
        try {
            data = new JSONObject().put("initType", value);
            data.put("cameraNo", settingsStore.getSelectedCameraNo());
            CameraLogger.logTrace("json data = " + data.toString());
            showPleaseWait();
            sendRequest(30405, data);
        } catch (JSONException e) {
            e.printStackTrace();
            ViewManager.getInstance().showCommonErrorDialog(1, "Web Socket Request error");
        }
    }

    /**
     * Sends {"kind":1} as request 30406 when required is true, and as 30407 otherwise; a wait
     * indicator is shown before either.
     */
    private void sendResetConfirm(boolean required) {
        JSONObject data = null;
        try {
            data = new JSONObject().put("kind", 1);
        } catch (JSONException e) {
            viewController.showCommonErrorDialog(1, "Web Socket Request error");
            e.printStackTrace();
        }
        int code = required ? 30406 : 30407;
        showPleaseWait();
        sendRequest(code, data);
    }

    @Override
    protected void onWebSocketResult(final WebSocketMessage message, int resultCode) {
        // A 30407 result of any code only dismisses the progress dialog.
        if (message.getRequestCode() == 30407) {
            dismissProgressDialog();
            return;
        }

        if (message.getRequestCode() != 30405
                && message.getRequestCode() != 30406) {
            CameraLogger.logTrace("Invalid case.");
            return;
        }

        // Result 100 on the check request shows the other-in-use dialog and stops, so no
        // confirmation dialog appears.
        if (message.getRequestCode() == 30406
                && resultCode == 100) {
            dismissProgressDialog();
            final HdcamerasDialogFactory.DialogType failedType = HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE;
            HdcamerasDialogFactory otherInUseDialog = new HdcamerasDialogFactory(failedType);
            showDialog(otherInUseDialog);
            return;
        }

        if (resultCode != 0) {
            checkResponse(message);
            return;
        }

        handleResponse(message);
    }

    private void handleResponse(final WebSocketMessage message) {
        switch (message.getRequestCode()) {
            case 30405:
                // Case 0 has no break and falls into case 1, so a camera reset clears the cached
                // camera setting and then sends 30407; a network reset only sends 30407.
                switch (resetType) {
                    case 0:
                        if (settingsStore.hasCameraSetting(settingsStore.getSelectedDeviceId())) {
                            settingsStore.removeCameraSetting(settingsStore.getSelectedDeviceId());
                        }

                    case 1:
                        sendResetConfirm(false);
                        break;
                    // Reset-all clears the camera setting and the base info. If any base or
                    // registered HD camera remains, it returns to the home security top; otherwise
                    // it picks an initial-setup screen.
                    case 2: {

                        if (settingsStore.hasCameraSetting(settingsStore.getSelectedDeviceId())) {
                            settingsStore.removeCameraSetting(settingsStore.getSelectedDeviceId());
                        }
                        settingsStore.removeBaseInfo(settingsStore.getSelectedBaseId());
                        if (ModelInterface.getInstance().getBaseInfoCount(true) > 0 || HdCameraManager.getInstance().hasHdcamRegistered()) {
                            CameraLogger.logTrace("getBaseInfoCount count > 0");
                            viewController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                        } else {
                            CameraLogger.logTrace("getBaseInfoCount count < 0");
                            RegionResolver resoliver = new RegionResolver();
                            resoliver.setContext(getActivity());
                            String mcc = resoliver.diagnoseSimOperator();
                            String[] mccException = new String[]{"302", "310", "311", "312", "313", "314", "315", "316"};

                            // The loop sets the flag true at the first match and stops. If mcc is
                            // null the flag keeps its previous value.
                            if (mcc != null) {
                                for (int i = 0; i < mccException.length; i++) {
                                    if (mcc.equals(mccException[i])) {
                                        isSpecialDevice = true;
                                        break;
                                    } else {
                                        isSpecialDevice = false;
                                    }
                                }
                            }
                            // With a single region, the detected region becomes both the current
                            // and the default index, and the next screen depends on whether the
                            // telephone country supports HD.
                            if (!resoliver.hasMultipleRegions()) {// only detect one region
                                int regionIndex = resoliver.detectRegion();
                                settingsStore.setRegionIndex(regionIndex);
                                settingsStore.setDefaultRegionIndex(regionIndex);
                                settingsStore.setRegionDetected(true);
                                if (!resoliver.isHdSupported(resoliver.indexForCountry(settingsStore.getTelephoneCountry()))) {
                                    viewController.setView(ScreenId.BASE_SEARCH_FIRST);
                                } else {
                                    CameraLogger.logTrace("notifyWebSocketCallbackSuccess HDCAMERAS_SETUP_DEVICE_SELECT");
                                    viewController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                                }

                            } else if (resoliver.hasMultipleRegions() && isSpecialDevice) {
                                viewController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                            } else {
                                viewController.selectTab(UiEvent.INITIAL_SELECT);
                            }
                        }

                    }
                    break;
                    // An unknown resetType returns before the progress dialog is dismissed.
                    default:
                        CameraLogger.logTrace("Invalid case.");
                        return;
                }
                dismissProgressDialog();
                break;
            // A successful check shows the matching confirmation dialog for camera or network
            // reset; reset-all never reaches here with a dialog to show.
            case 30406:
                HdcamerasDialogFactory dialog = null;
                switch (resetType) {
                    case 0:
                        dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA145_RESET_CAMERA_SETTINGS);
                        break;
                    case 1:
                        dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA146_RESET_NETWORK_CAMERA_SETTINGS);
                        break;
                    case 2:
                        return;
                    default:
                        return;
                }
                showDialog(dialog);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button on any of the three reset dialogs sends the reset request for the
        // stored resetType. Any other button dismisses the dialog and, unless this is reset-all,
        // sends 30407.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (HdcamerasDialogFactory.DialogType.DIA021_RESET_ALL_SETTINGS.name().equals(dialogTag) || HdcamerasDialogFactory.DialogType.DIA145_RESET_CAMERA_SETTINGS.name().equals(dialogTag)
                        || HdcamerasDialogFactory.DialogType.DIA146_RESET_NETWORK_CAMERA_SETTINGS.name().equals(dialogTag)) {
                    sendResetRequest(resetType);
                }
                break;
            default:
                dismissCurrentDialog();
                if (resetType != 2) {
                    sendResetConfirm(false);
                }
        }
    }

    @Override
    public void onClick(View v) {
        // Reset-all shows its confirmation dialog at once, while camera and network resets first
        // run the 30406 check.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_reset_all_setting:
                resetType = 2;
                HdcamerasDialogFactory resetAllDialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA021_RESET_ALL_SETTINGS);
                showDialog(resetAllDialog);
                break;
            case R.id.item_reset_camera_setting:
                resetType = 0;
                sendResetConfirm(true);
                break;
            case R.id.item_reset_network_setting:
                resetType = 1;
                sendResetConfirm(true);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hdcameras_setting_camera_system_reset_2, container, false);
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_RESET_SETTING);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
