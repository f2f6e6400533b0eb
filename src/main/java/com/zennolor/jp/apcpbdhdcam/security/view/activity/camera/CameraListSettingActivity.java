/*
 * Shows and edits the camera's common settings held in cameraData.commonSetting: quality, speed,
 * recording overwrite and, where offered, the remote access mode. A row click either opens a
 * QualityDialog or toggles the value in place. A chosen value is written into the JSON,
 * screenState.mode is set to 1, and CAMERA_COMMON_SETTING_SET is sent. onCaptureFinished, which
 * also runs from onResume, restores the settingsJson snapshot when screenState.mode is 100,
 * redraws the rows, restarts the stream when the speed has changed, and takes a new snapshot. The
 * remote access mode is kept in appSettings instead and is only committed from onDialogResult.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.QualityDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カメラリスト設定画面のアクティビティクラス
 ***/
public class CameraListSettingActivity extends CameraBaseActivity implements View.OnClickListener{
    private View cameraQualityLayout;
    private TextView cameraQualityValue;
    private View cameraSpeedLayout;
    private TextView cameraSpeedValue;
    private View remoteAccessModeLayout;
    private QualityDialog choiceDialog;
    private ImageView overwriteSwitch;
    private int remoteAccessMode;

    /**
     * Speed read when the speed dialog was last opened, or -1 before that, which stops
     * onCaptureFinished from restarting the stream. For example, opening the dialog at 0 and
     * picking 2 leaves 0 here. The next onCaptureFinished then sees 0 != 2, restarts the stream
     * and stores 2.
     */
    private int previousSpeed = -1;

    /**
     * State of the common-setting request sent from this screen. mode is set to 1 just before a
     * change is sent; 100 means the camera rejected it, and onCaptureFinished then restores the
     * snapshot.
     */
    private static class ScreenState {
        int mode;
    }

    private final ScreenState screenState = new ScreenState();

    /**
     * Only writes screenState.mode. On this screen, every send of CAMERA_COMMON_SETTING_SET is
     * preceded by a call with 1.
     */
    private void setOperationLimit(int mode) {
        screenState.mode = mode;
    }


    /**
     * Opens the speed chooser (dialog kind 1) with cameraSpeed preselected, unless a dialog from
     * this screen is already showing. choiceDialog is shared with the quality chooser, so only one
     * of the two can be open at a time.
     */
    private void onStatusChanged2(int cameraSpeed) {
        CameraLogger.logTrace("showDialogFrameRate");
        if (choiceDialog != null && choiceDialog.isShowing()) {
            return;
        }
        previousSpeed = cameraData.commonSetting.optInt("cameraSpeed", 0);

        choiceDialog = new QualityDialog(this,
                1,
                cameraSpeed,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraLogger.logTrace("onClick handler");
                        try {
                            int selectedItem = choiceDialog.getSelectedItem();
                            // The selected index is stored as the speed itself; onCaptureFinished
                            // labels 2 as low, 1 as middle and any other value as high.
                            cameraData.commonSetting.put("cameraSpeed", selectedItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when put threw, so the event is still sent.
                        setOperationLimit(1);
                        appController.sendEvent(UiEvent.CAMERA_COMMON_SETTING_SET);
                    }
                });
        choiceDialog.show();
    }


    /**
     * Opens the quality chooser (dialog kind 0) with index 1 preselected when quality is true and
     * 0 otherwise.
     */
    private void showResolutionDialog(final boolean quality) {
        CameraLogger.logTrace("showDialogResolution");
        if (choiceDialog != null && choiceDialog.isShowing()) {
            return;
        }

        choiceDialog = new QualityDialog(this,
                0,
                quality ? 1 : 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraLogger.logTrace("onClick handler");
                        try {
                            int selectedItem = choiceDialog.getSelectedItem();
                            // Maps the index back to a boolean: 0 stores false and any other index
                            // stores true.
                            cameraData.commonSetting.put("cameraQuality", 0 != selectedItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setOperationLimit(1);
                        appController.sendEvent(UiEvent.CAMERA_COMMON_SETTING_SET);
                    }
            });

        choiceDialog.show();
    }

    @Override
    public void onPrepareDialog(int id, AlertDialog.Builder builder) {
        super.onPrepareDialog(id, builder);

        // Only id 3, the remote access mode list, is filled in here; other ids keep what the
        // superclass built.
        switch (id) {
        case 3:
            String s0 = getString(R.string.kakin_remote_access_mode_udp);
            String s1 = getString(R.string.kakin_remote_access_mode_tcp);
            final String[] time = new String[] {s0, s1};
            // The stored mode is used directly as the list index, so 0 is the UDP entry and 1 the
            // TCP entry.
            int index = appSettings.getRemoteAccessMode();
            remoteAccessMode = index;
            builder.setSingleChoiceItems(time, index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CameraLogger.logTrace("onClick handler which="+which);
                    // A tap only records the choice; appSettings is updated later, in
                    // onDialogResult.
                    remoteAccessMode = which;
                }
            });
            break;
        }
    }

    @Override
    public void onDialogResult(DialogInterface dialog, int id, int reqCode, ViewManager.TransitionParams params) {
        switch (reqCode) {
        case 3:
            // Choosing the same mode again does nothing. A changed mode is saved. A live remote
            // connection is then ended by prepareDisconnect, the DISCONNECT_HMDECT screen id and
            // EXIT_HMDECT, in that order. A local connection, or no connection, is left alone.
            if (appSettings.getRemoteAccessMode() != remoteAccessMode) {
                appSettings.setRemoteAccessMode(remoteAccessMode);
                if(networkManager.isConnected()) {
                    if(networkManager.isRemoteConnection()) {
                        appController.prepareDisconnect();
                        appController.setScreenId(ScreenId.DISCONNECT_HMDECT);
                        appController.sendEvent(UiEvent.EXIT_HMDECT);
                    }
                }
            }
            break;
        default:
            super.onDialogResult(dialog, id, reqCode, params);
        }
    }


    @Override
    public void onCaptureFinished() {
        updateSession();

        try {
            // 保持している設定に戻す
            if (screenState.mode == 100) {
                cameraData.commonSetting = new JSONObject(settingsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Missing keys fall back to high quality, speed 0 and overwrite on, the same defaults that
        // onClick reads.
        boolean isHighQuality = cameraData.commonSetting.optBoolean("cameraQuality", true);
        int cameraSpeed = cameraData.commonSetting.optInt("cameraSpeed", 0);
        boolean isOverWrite = cameraData.commonSetting.optBoolean("isOverWrite", true);

        cameraQualityValue.setText(getString(isHighQuality ? R.string.speed : R.string.quality));
        if (cameraSpeed == 2) {
            cameraSpeedValue.setText(getString(R.string.low));
        } else if (cameraSpeed == 1) {
            cameraSpeedValue.setText(getString(R.string.middle));
        } else {
            cameraSpeedValue.setText(getString(R.string.high));
        }
        // The stream restarts once per change, because previousSpeed is moved to the new speed and
        // later calls with the same speed do nothing.
        if (previousSpeed != -1 && previousSpeed != cameraSpeed) {
            networkManager.restartStream();
            previousSpeed = cameraSpeed;
        }
        overwriteSwitch.setImageResource((isOverWrite) ? R.drawable.bt_on : R.drawable.bt_off);

        // A new snapshot is taken after every redraw, so a later restore goes back to the settings
        // last shown rather than those from onCreate.
        settingsJson = cameraData.commonSetting.toString();
    }

    /**
     * JSON text of commonSetting, taken in onCreate and at the end of each onCaptureFinished. It
     * is the value restored when screenState.mode is 100.
     */
    private String settingsJson;

    @Override
    public void onClick(View view) {
        if (!allowQuickAction()) {
            return;
        }
        switch (view.getId()) {
        case R.id.camera_quality_layout:
            boolean isHighQuality = cameraData.commonSetting.optBoolean("cameraQuality", true);
            showResolutionDialog(isHighQuality);
            break;

        case R.id.camera_speed_layout:
            int cameraSpeed = cameraData.commonSetting.optInt("cameraSpeed", 0);
            onStatusChanged2(cameraSpeed);
            break;

        case R.id.switch_rec_overwirite:
            boolean isOverWrite = cameraData.commonSetting.optBoolean("isOverWrite", true);
            try {
                // The switch image changes at once. If the settings are later restored,
                // onCaptureFinished resets the image from the restored JSON.
                if (isOverWrite) {
                    cameraData.commonSetting.put("isOverWrite", false);
                    overwriteSwitch.setImageResource(R.drawable.bt_off);
                } else {
                    cameraData.commonSetting.put("isOverWrite", true);
                    overwriteSwitch.setImageResource(R.drawable.bt_on);
                }
                setOperationLimit(1);
                appController.sendEvent(UiEvent.CAMERA_COMMON_SETTING_SET);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;

        case R.id.remote_access_mode:
            CameraLogger.logTrace("remote_access_mode");
            // Request code 3 links this request to the list built in onPrepareDialog and the
            // commit in onDialogResult.
            requestDialog(new ViewManager.TransitionRequest(3,
                    R.string.kakin_remote_access_mode,
                    -1,
                    new ViewManager.TransitionParams(R.string.ok)));
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCameraSettingTitle();
        setContentView(R.layout.camera_list_setting);

        cameraQualityLayout = findViewById(R.id.camera_quality_layout);
        cameraQualityValue = (TextView) findViewById(R.id.camera_quality_value);
        cameraSpeedLayout = findViewById(R.id.camera_speed_layout);
        cameraSpeedValue = (TextView) findViewById(R.id.camera_speed_value);
        overwriteSwitch = (ImageView) findViewById(R.id.switch_rec_overwirite);
        remoteAccessModeLayout = findViewById(R.id.remote_access_mode);

        cameraQualityLayout.setOnClickListener(this);
        cameraSpeedLayout.setOnClickListener(this);
        overwriteSwitch.setOnClickListener(this);
        remoteAccessModeLayout.setOnClickListener(this);

        // The speed row is hidden unless function 200 is supported. The remote access row is only
        // shown for a setup that is not local-only and supports remote access.
        if (!appSettings.isFunctionSupported(200)) {
            cameraSpeedLayout.setVisibility(View.GONE);
        }
        if (!appSettings.isLocalOnly() && appSettings.isRemoteAccessSupported()) {
            remoteAccessModeLayout.setVisibility(View.VISIBLE);
        }
        // First snapshot, so a restore before the first onCaptureFinished still has settings to
        // fall back on.
        settingsJson = cameraData.commonSetting.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While allowQuickAction refuses, every key is reported as unhandled without reaching the
        // superclass.
        if (!allowQuickAction()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back releases the operation limit and returns false without calling the
                // superclass.
                appController.sendEvent(UiEvent.OPERATION_LIMIT_RELEASE);
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onCaptureFinished();
    }
}
