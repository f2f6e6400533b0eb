/*
 * Shows and edits the selected camera's home-position status, its direction after camera
 * operation, and its auto-track switch. On view creation it reads the camera's JSON config from
 * settingsStore. If that config is absent it shows a wait indicator, and refreshViews runs once
 * onStringIntChanged reports the same device and camera. Direction and auto-track changes are sent
 * as request 30401 with a partial JSON payload, and replies arrive in onWebSocketResult. Tapping
 * home position either connects to the base unit first with request 30331, whose success then
 * calls requestCameraInfo, or calls requestCameraInfo directly.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraAngleSettingFragment extends BaseSettingFragment {

    /**
     * Camera config JSON for the selected device and camera, reloaded in onViewCreated and
     * onStringIntChanged; while null, every getter below shows an error dialog and falls back to a
     * default.
     */
    private JSONObject settingsCache;
    /**
     * Last direction dialog shown; its selected index is read when the user confirms, to build the
     * selfReturn value.
     */
    private SingleChoiceDialog2 orientationDialog;

    /**
     * Auto-track state as last read from the cache; the switch click sends the inverse of this
     * value instead of using the toggle's own checked state.
     */
    private boolean autoTrackEnabled;

    private TextView autoTrackSubtitle;
    private TextView directionSubtitle;
    private ToggleButton autoTrackSwitch;

    @Override
    protected void onRemoteLoginStart() {
        super.onRemoteLoginStart();
        // When the selected device supports a home position, the activity moves to the
        // home-position screen after the base login handling.
        if (settingsStore.isHomePositionSupported(settingsStore.getSelectedDeviceId())) {
            changeSettingItem(HdcamerasSettingActivity.SettingScreen.SETTING_CAMERA_HOMEPOSITION);
        }
    }

    public static CameraAngleSettingFragment newInstance() {
        Bundle args = new Bundle();

        CameraAngleSettingFragment fragment = new CameraAngleSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onWebSocketResult(final WebSocketMessage message, int resultCode) {
        int requestCode = message.getRequestCode();
        // Only results of the base-connect request (30331) and the settings update (30401) are
        // handled; any other result is logged and returned before the progress dialog is
        // dismissed.
        if (requestCode != 30331 && requestCode != 30401) {
            CameraLogger.logTrace("Invalid case.");
            return;
        }
        dismissProgressDialog();
        if (resultCode != 0) {
            switch (resultCode) {
                // Result 300 shows the other-in-use preset dialog; any other nonzero code goes to
                // the shared checkResponse handling.
                case 300:
                    final HdcamerasDialogFactory.DialogType failedType = HdcamerasDialogFactory.DialogType.DIA268_OTHER_IN_USE_PRESET;
                    HdcamerasDialogFactory otherInUsePresetDialog = new HdcamerasDialogFactory(failedType);
                    showDialog(otherInUsePresetDialog);
                    break;
                default:
                    checkResponse(message);
            }
        } else {
            if (message.getRequestCode() == 30315) {
                viewController.setViewKey(ScreenId.HDCAMERAS_CAMERA_SETTING);
                refreshViews();
            }
            // After the base connection succeeds, this continues with the camera info request that
            // the home-position tap needed; a successful 30401 only dismisses the progress dialog
            // here.
            if (message.getRequestCode() == 30331) {
                requestCameraInfo();
            }

        }
    }

    @Override
    protected void onStringIntChanged(String strValue, int intValue) {
        super.onStringIntChanged(strValue, intValue);
        String unitId = settingsStore.getSelectedDeviceId();
        int activeCamNo = settingsStore.getSelectedCameraNo();
        // Reacts only when both the notified device ID and camera number match the current
        // selection, so a change for another camera on the same device is ignored.
        if (TextUtils.equals(unitId, strValue) && activeCamNo == intValue) {
            settingsCache = settingsStore.getCameraConfig(settingsStore.getSelectedDeviceId(), settingsStore.getSelectedCameraNo());
            refreshViews();
        }
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
    }

    /**
     * Caches the subtitle and toggle views and makes this fragment their click listener. In
     * extended mode the home-position and direction rows and both dividers are hidden, but the
     * auto-track switch stays visible.
     */
    public void bindViews(View root) {
        View homePositionView = root.findViewById(R.id.itemHomePosition);
        View cameraDirectionView = root.findViewById(R.id.directionCameraOperation);

        autoTrackSubtitle = (TextView) root.findViewById(R.id.homePositonSubtitle);
        directionSubtitle = (TextView) root.findViewById(R.id.directionCameraOperationSubtitle);
        autoTrackSwitch = (ToggleButton) root.findViewById(R.id.switch_auto_track);

        homePositionView.setOnClickListener(this);
        cameraDirectionView.setOnClickListener(this);
        autoTrackSwitch.setOnClickListener(this);

        if (settingsStore.isExtendedMode()) {     //延長時 ホーム位置 非表示
            homePositionView.setVisibility(View.GONE);
            cameraDirectionView.setVisibility(View.GONE);
            root.findViewById(R.id.first_divider).setVisibility(View.GONE);
            root.findViewById(R.id.second_divider).setVisibility(View.GONE);
        }

    }

    @Override
    public void onIntEvent(int index) {

        // Called with the index picked in the direction dialog. The index is stored in the dialog
        // and, for the direction dialog, sent at once: index 0 becomes selfReturn 1 and any other
        // index becomes 0.
        CameraLogger.logTrace("click OK on diaglog fragment !!!" + index);
        if (orientationDialog != null) {
            orientationDialog.setSelectedIndex(index);
            if (SingleChoiceDialog2.DialogType.SET153_ORIENTION_AFTER_CAMERA_OPERATION.name().equals(dialogTag)) {
                sendSelfReturnRequest(orientationDialog.getSelectedIndex() == 0 ? 1 : 0);
            }

        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button sends the same index-to-selfReturn mapping as onIntEvent for the
        // direction dialog; every other button only dismisses the dialog.
        super.onClick(dialog, which);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (SingleChoiceDialog2.DialogType.SET153_ORIENTION_AFTER_CAMERA_OPERATION.name().equals(dialogTag)) {
                    sendSelfReturnRequest(orientationDialog.getSelectedIndex() == 0 ? 1 : 0);
                }
                break;
            default:
                dismissCurrentDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemHomePosition:
                // When a base connection is required, the connection is made first with code
                // 30331, and camera info is requested from onWebSocketResult once it succeeds.
                if (settingsStore.isBaseConnectionRequired()) {
                    connectBaseUnit(30331);
                } else {
                    requestCameraInfo();
                }
                break;
            case R.id.directionCameraOperation:

                CharSequence directionChoiceItems[] = getResources().getStringArray(R.array.hdcameras_direction_camera_operation);

                showOrientationDialog(SingleChoiceDialog2.DialogType.SET153_ORIENTION_AFTER_CAMERA_OPERATION, getDirectionIndex(), directionChoiceItems);
                break;

            case R.id.switch_auto_track:
                // Puts the toggle back to the cached state, so the switch only changes after the
                // device replies and the views refresh; the request carries the inverse of the
                // cached value.
                autoTrackSwitch.setChecked(autoTrackEnabled);
                sendAutoTrack(!autoTrackEnabled);
                break;
            default:
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hdcameras_setting_camera_angle_2, container, false);

        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_ANGLE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settingsCache = settingsStore.getCameraConfig(settingsStore.getSelectedDeviceId(), settingsStore.getSelectedCameraNo());
        bindViews(view);
        // With no cached config the screen waits, and the first refresh comes from
        // onStringIntChanged.
        if (settingsCache == null) {
            showPleaseWait();
        } else {
            refreshViews();
        }
    }

    /**
     * Needs bindViews to have run, since it writes into the cached views; it also updates
     * autoTrackEnabled, which the switch click relies on.
     */
    private void refreshViews() {
        autoTrackEnabled = isAutoTrackEnabled();
        autoTrackSwitch.setChecked(autoTrackEnabled);
        autoTrackSubtitle.setText(getHomePositionText());
        directionSubtitle.setText(getDirectionText());
    }

    private String getDirectionText() {
        int selectedIndex = getDirectionIndex();
        String[] options = getResources().getStringArray(R.array.hdcameras_direction_camera_operation);
        // Guards against an index past the end of the array: index 1 with a one-item array returns
        // an empty string.
        return options.length >= selectedIndex + 1 ? options[selectedIndex].toString() : "";
    }

    /**
     * In extended mode this always returns "not set". Otherwise it reads homePosition.isSet, and a
     * missing isSet counts as false. A missing homePosition object throws, shows an error dialog
     * and also gives "not set".
     */
    private String getHomePositionText() {
        int resId;
        if (settingsCache != null) {
            try {
                if (settingsStore.isExtendedMode()) {    //延長時 ホーム位置 非表示
                    resId = R.string.hdcameras_home_position_not_set;
                } else {
                    JSONObject camConfigHomePosition = settingsCache.getJSONObject("homePosition");
                    boolean isSet = camConfigHomePosition.optBoolean("isSet");
                    resId = isSet ? R.string.hdcameras_home_position_configured : R.string.hdcameras_home_position_not_set;
                }
            } catch (JSONException e) {
                viewController.showCommonErrorDialog(1, e.getMessage());
                resId = R.string.hdcameras_home_position_not_set;
            }
        } else {
            viewController.showCommonErrorDialog(1, "no cache data");
            resId = R.string.hdcameras_home_position_not_set;
        }
        return getString(resId);
    }

    /**
     * Inverse of the mapping used when sending: selfReturn 0, including a missing value because
     * optInt returns 0, gives index 1, and any other value gives index 0. Extended mode always
     * gives 1, and errors or a null cache give 0.
     */
    private int getDirectionIndex() {
        int selectedIndex = 0;
        if (settingsCache != null) {
            try {
                if (settingsStore.isExtendedMode()) {     //延長時 selectedIndex は 1
                    selectedIndex = 1;
                } else {
                    JSONObject camConfigHomePosition = settingsCache.getJSONObject("homePosition");
                    int selfReturn = camConfigHomePosition.optInt("selfReturn");
                    selectedIndex = selfReturn == 0 ? 1 : 0;
                }
            } catch (JSONException e) {
                viewController.showCommonErrorDialog(1, e.getMessage());
                selectedIndex = 0;
            }
        } else {
            viewController.showCommonErrorDialog(1, "no cache data");
        }
        return selectedIndex;
    }

    /**
     * Reads autotrack.enable, treating a missing flag as false; a missing autotrack object or a
     * null cache shows an error dialog and returns false.
     */
    private boolean isAutoTrackEnabled() {
        if (settingsCache != null) {
            try {
                JSONObject camConfigHomePosition = settingsCache.getJSONObject("autotrack");
                return camConfigHomePosition.optBoolean("enable");
            } catch (JSONException e) {
                viewController.showCommonErrorDialog(1, e.getMessage());
                return false;
            }
        } else {
            viewController.showCommonErrorDialog(1, "no cache data");
            return false;
        }
    }

    /**
     * The dialog is kept in orientationDialog so the later selection and button callbacks can read
     * its index.
     */
    private void showOrientationDialog(SingleChoiceDialog2.DialogType dialog, int selection, CharSequence[] data) {
        orientationDialog = new SingleChoiceDialog2(dialog);
        orientationDialog.setSelectedIndex(selection);
        orientationDialog.setItems(data);
        showDialog(orientationDialog);
    }

    /**
     * Builds {"homePosition":{"selfReturn":value},"cameraNo":N} and sends it as request 30401,
     * then shows the wait indicator; a JSON error is only logged and nothing is sent.
     */
    private void sendSelfReturnRequest(int value) {
        try {
            JSONObject data = new JSONObject();
            JSONObject data_home_position = new JSONObject();
            data_home_position.put("selfReturn", value);

            data.put("homePosition", data_home_position);
            data.put("cameraNo", settingsStore.getSelectedCameraNo());
            sendRequest(30401, data);
            showPleaseWait();

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Builds {"autotrack":{"enable":newConfig},"cameraNo":N} and sends it as request 30401,
     * followed by the wait indicator, as for selfReturn.
     */
    private void sendAutoTrack(boolean newConfig) {
        try {
            JSONObject data = new JSONObject();
            JSONObject data_home_position = new JSONObject();
            data_home_position.put("enable", newConfig);

            data.put("autotrack", data_home_position);
            data.put("cameraNo", settingsStore.getSelectedCameraNo());
            sendRequest(30401, data);
            showPleaseWait();

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }
}
