/*
 * Drives the network settings screen for either a camera or the base station. It reads the stored
 * "Network" JSON to learn the current MTU choice and opens single-choice dialogs for MTU and
 * remote access mode. The chosen MTU is sent as a request. loadNetworkSetting runs on every resume
 * and whenever the stored JSON for the network URL changes, and it shows a wait indicator while
 * nothing is stored yet. A dialog kept in pendingRequest carries the user's choice to onIntEvent
 * or to the positive button, and both route on dialogTag. onWebSocketResult matches request codes
 * 30401 and 30402 to close the progress dialog.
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

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSettingFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * The dialog most recently opened by showSettingDialog. mtuSettingValue and
     * remoteAccessModeValue read its selected index, so they need a dialog to have been shown
     * first.
     */
    private SingleChoiceDialog2 pendingRequest;
    /**
     * The MTU value last read from the store. It stays 0 until a load succeeds, and optInt also
     * yields 0 when the key is absent.
     */
    private int mtuSetting;

    public static NetworkSettingFragment newInstance() {
        return new NetworkSettingFragment();
    }

    /**
     * Reads the network JSON cached under the network URL. If nothing is cached yet it only shows
     * the wait indicator, and onStringChanged calls this again once the data arrives. A missing
     * "Network" object throws, is logged, and leaves mtuSetting unchanged.
     */
    private void loadNetworkSetting() {
        try {
            String url = settingsStore.getNetworkSettingUrl();
            JSONObject obj = settingsStore.getSettingJson(url);
            if (obj != null) {
                obj = obj.getJSONObject("Network");
                mtuSetting = obj.optInt("mtuSetting");
            } else {
                showPleaseWait();
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Maps the stored MTU value to a dialog row. The values 0, 1 and 2 map to themselves, and any
     * other value, such as 5, falls back to row 0.
     */
    private int mtuSettingIndex() {
        int idx = 0;
        switch (mtuSetting) {
        case 0:
            idx = 0;
            break;

        case 1:
            idx = 1;
            break;

        case 2:
            idx = 2;
            break;
        }
        return idx;
    }

    /**
     * Maps the stored remote access mode to a dialog row: 0 and 1 map to themselves and anything
     * else to row 0.
     */
    private int remoteAccessModeIndex() {
        int idx = 0;
        switch (settingsStore.getRemoteAccessMode()) {
        case 0:
            idx = 0;
            break;

        case 1:
            idx = 1;
            break;
        }
        return idx;
    }

    /**
     * Builds {"Network":{"mtuSetting":v}}. For a camera it wraps that as {"data30402": ...,
     * "cameraNo": n} and sends it with code 30401. Otherwise it sends the bare object with code
     * 30402. The wait indicator is shown before sending, and onWebSocketResult dismisses it for
     * either code.
     */
    private void sendMtuSetting() {
        try {
            JSONObject body = new JSONObject();
            JSONObject obj = new JSONObject();
            body.put("mtuSetting", mtuSettingValue());
            obj.put("Network", body);
            showPleaseWait();
            if (settingsStore.isCameraSetting()) {
                JSONObject requestBody = new JSONObject();
                requestBody.put("data30402", obj);
                requestBody.put("cameraNo", settingsStore.getCameraNo());
                sendRequest(30401, requestBody);
            } else {
                sendRequest(30402, obj);
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * The inverse of mtuSettingIndex: rows 0 to 2 give the same value, and any other row gives 0.
     */
    private int mtuSettingValue() {
        int value = 0;
        switch (pendingRequest.getSelectedIndex()) {
        case 0:
            value = 0;
            break;

        case 1:
            value = 1;
            break;

        case 2:
            value = 2;
            break;
        }
        return value;
    }

    /**
     * Row 0 gives mode 0 and every other row gives 1, so row 2 would also yield 1.
     */
    private int remoteAccessModeValue() {
        int value = 0;
        switch (pendingRequest.getSelectedIndex()) {
        case 0:
            value = 0;
            break;

        default:
            value = 1;
            break;
        }
        return value;
    }

    /**
     * Replaces pendingRequest before showing the dialog, so that later dialog callbacks read this
     * dialog's selection.
     */
    private void showSettingDialog(SingleChoiceDialog2.DialogType dialogType, int selectedIndex, String[] items) {
        pendingRequest = new SingleChoiceDialog2(dialogType);
        pendingRequest.setSelectedIndex(selectedIndex);
        pendingRequest.setItems(items);
        showDialog(pendingRequest);
    }

    private void bindButtons(View view) {
        view.findViewById(R.id.port_forwarding_hdcam).setOnClickListener(this);
        view.findViewById(R.id.port_mtu_hdcam).setOnClickListener(this);
        // The remote access row is hidden, so its listener cannot fire while it stays GONE.
        view.findViewById(R.id.remote_access_mode_hdcam).setVisibility(View.GONE);
        view.findViewById(R.id.remote_access_mode_hdcam).setOnClickListener(this);
        TextView ipSettingView = (TextView) view.findViewById(R.id.ip_setting_hdcam);
        ipSettingView.setOnClickListener(this);
        // The IP settings row is clickable and enabled only when the network manager reports it
        // available for the current device.
        boolean isEnable = networkManager.isIpSettingAvailable(settingsStore.getCurrentDeviceId());
        ipSettingView.setClickable(isEnable);
        ipSettingView.setEnabled(isEnable);
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return settingsStore.isCameraSetting() ? HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING : HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int resultCode) {
        // Only the two MTU request codes are handled here. Success (0) just closes the progress
        // dialog, and any other code is passed to checkResponse.
        if (message.getRequestCode() == 30402 || message.getRequestCode() == 30401) {
            dismissProgressDialog();
            if (resultCode != 0) {
                checkResponse(message);
            }
        } else {
            CameraLogger.logTrace("Invalid case.");
        }
    }

    @Override
    protected void onStringChanged(String url) {
        super.onStringChanged(url);
        String currentUrl = settingsStore.getNetworkSettingUrl();
        // Reloads only when the changed entry is the network URL, so updates to other settings are
        // ignored.
        if (TextUtils.equals(currentUrl, url)) {
            loadNetworkSetting();
        }
    }

    @Override
    public void onIntEvent(int which) {
        CameraLogger.logTrace("click OK on diaglog fragment !!!" + which);
        // Stores the tapped row before computing the value, so sendMtuSetting and
        // remoteAccessModeValue see the new choice. The remote access mode is only saved in the
        // store, and no request is sent for it.
        if (pendingRequest != null) {
            pendingRequest.setSelectedIndex(which);
            if (SingleChoiceDialog2.DialogType.SET211_MTU_SETTING.name().equals(dialogTag)) {
                sendMtuSetting();
            } else if (SingleChoiceDialog2.DialogType.SET212_REMOTE_ACCESS_MODE.name().equals(dialogTag)) {
                settingsStore.setRemoteAccessMode(remoteAccessModeValue());
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button uses the selection already held by pendingRequest rather than a
        // passed index.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            if (SingleChoiceDialog2.DialogType.SET211_MTU_SETTING.name().equals(dialogTag)) {
                sendMtuSetting();
            } else if (SingleChoiceDialog2.DialogType.SET212_REMOTE_ACCESS_MODE.name().equals(dialogTag)) {
                settingsStore.setRemoteAccessMode(remoteAccessModeValue());
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The IP and port forwarding rows switch to another setting screen. The MTU and remote
        // access rows open a dialog preselected from the current value.
        HdcamerasSettingActivity.SettingScreen scrID = null;
        int id = v.getId();
        switch (id) {
        case R.id.ip_setting_hdcam:
            scrID = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_IP_SETTINGS;
            changeSettingItem(scrID);
            break;

        case R.id.port_forwarding_hdcam:
            scrID = HdcamerasSettingActivity.SettingScreen.HDCAMERAS_PORT_FORWARDING;
            changeSettingItem(scrID);
            break;

        case R.id.remote_access_mode_hdcam:
            showSettingDialog(SingleChoiceDialog2.DialogType.SET212_REMOTE_ACCESS_MODE, remoteAccessModeIndex(), getResources().getStringArray(R.array.hdcameras_remote_access_mode_value_array));
            break;

        case R.id.port_mtu_hdcam:
            showSettingDialog(SingleChoiceDialog2.DialogType.SET211_MTU_SETTING, mtuSettingIndex(), getResources().getStringArray(R.array.hdcameras_mtu_value_array));
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and sets up the action bar for the network setting screen on the
        // hosting activity.
        View view = inflater.inflate(R.layout.hdcameras_setting_network_setting_fragment_2, container, false);
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_NETWORK_SETTING);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that mtuSetting reflects the latest stored value before a
        // dialog is opened.
        loadNetworkSetting();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButtons(view);
    }

}
