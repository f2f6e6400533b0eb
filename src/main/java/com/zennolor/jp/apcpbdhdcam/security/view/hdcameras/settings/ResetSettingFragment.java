/*
 * Runs the base station reset flows over the WebSocket. Resetting all settings needs confirmation
 * in DIA021, then sends 30404 with initType 2. On success it removes the current base from the
 * store and navigates away. The base reset button sends 30406 straight away, and a success opens
 * DIA022. Its positive button sends 30404 with initType 0, and its negative button sends 30407,
 * whose reply only closes the progress dialog. A 30406 result of 100 shows DIA017 in place of the
 * normal handling.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetSettingFragment  extends BaseSettingFragment {
    /**
     * Set just before a 30404 request and read when its reply arrives. Value 2 removes the current
     * base, 0 only navigates, and any other value logs and skips navigation.
     */
    private int resetType;

    public static ResetSettingFragment newInstance(){
        ResetSettingFragment frag = new ResetSettingFragment();

        return frag;
    }

    /**
     * Sends the 30404 request with the given initType. A JSON failure shows the common error
     * dialog, and nothing is sent.
     */
    private void handleRemoteLoginFailure(int type) {
        try {
            JSONObject  request = new JSONObject().put("initType", type);
            showPleaseWait();
            sendRequest(30404, request);
        } catch (JSONException e) {
            e.printStackTrace();
            ViewManager.getInstance().showCommonErrorDialog(1, "Web Socket Request error");
        }
    }

    /**
     * Both requests carry {"kind":1}: true sends 30406 and false sends 30407.
     */
    private void sendResetRequest(boolean resetAllSetting) {

        JSONObject requestWithType = null;
        try {
            requestWithType = new JSONObject().put("kind", 1);
        } catch (JSONException e) {
            viewController.showCommonErrorDialog(1, "Web Socket Request error");
            e.printStackTrace();
        }
        int requset = resetAllSetting ? 30406 : 30407;
        showPleaseWait();
        sendRequest(requset, requestWithType);
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_SETTING_SYSTEM;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage message, int result) {
        if (message.getRequestCode() == 30407) {
            dismissProgressDialog();
        } else if ((message.getRequestCode() == 30404)
                || (message.getRequestCode() == 30406)) {
            // Checked before the general result test, so a 100 reply opens DIA017 and
            // checkResponse is not called.
            if ((message.getRequestCode() == 30406) && result == 100) {
                dismissProgressDialog();
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
                return;
            }
            if (result == 0) {
                handleResetResponse(message);
            } else {
                checkResponse(message);
            }
        }else {
            CameraLogger.logTrace("Invalid case.");
        }


    }

    /**
     * Called only on a zero result for 30404 or 30406.
     */
    private void handleResetResponse(WebSocketMessage message){
        switch(message.getRequestCode()){
            case 30404:
                switch (resetType) {
                    case 0:
                        break;
                    case 2:
                        settingsStore.removeBase(settingsStore.getCurrentBaseId());
                        break;
                    default:
                        CameraLogger.logTrace("Invalid case.");
                        return;
                }
                // Goes to the initial selection when no base info is counted and no HD camera is
                // registered. Otherwise it goes to the home security top.
                if (ModelInterface.getInstance().getBaseInfoCount(true) == 0 && !HdCameraManager.getInstance().hasHdcamRegistered()) {
                    this.viewController.selectTab(UiEvent.INITIAL_SELECT);
                } else {
                    this.viewController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                }
                break;
            case 30406:
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA022_RESET_ACCESSPOINT_SETTINGS));
        }

    }


    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Checked before the general non-positive test, so the negative button of DIA022 sends
        // 30407 instead of just closing the dialog.
        if (HdcamerasDialogFactory.DialogType.DIA022_RESET_ACCESSPOINT_SETTINGS.name().equals(dialogTag) && which == DialogInterface.BUTTON_NEGATIVE) {
            sendResetRequest(false);
            return;
        }
        // Any other non-positive button, on either dialog, only dismisses it.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            dismissCurrentDialog();
        } else if (HdcamerasDialogFactory.DialogType.DIA021_RESET_ALL_SETTINGS.name().equals(dialogTag)) {
            resetType = 2;
            handleRemoteLoginFailure(2);
        } else if (HdcamerasDialogFactory.DialogType.DIA022_RESET_ACCESSPOINT_SETTINGS.name().equals(dialogTag)) {
            resetType = 0;
            handleRemoteLoginFailure(0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reset_all_setting:
                showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA021_RESET_ALL_SETTINGS));
                break;
            case R.id.reset_all_settings_base:
                sendResetRequest(true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up before the layout is inflated and the two button listeners are
        // attached.
        new ActionBarFactory().createActionBar(settingActivity,ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_RESET_SETTING);

        View rootView = inflater.inflate(R.layout.hdcameras_setting_bs_reset_setting_2, container, false);
        rootView.findViewById(R.id.reset_all_setting).setOnClickListener(this);
        rootView.findViewById(R.id.reset_all_settings_base).setOnClickListener(this);

        return rootView;
    }
}
