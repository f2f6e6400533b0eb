/*
 * Shows and edits the camera's common settings: quality, frame rate, record overwrite, speaker and
 * microphone volume, and remote access mode. Quality, speed and overwrite are read from and
 * written straight into the shared JSON object held by the CameraSettings2 singleton, and each
 * edit is then sent with a CAMERA_COMMON_SETTING_SET event. A string snapshot of that JSON is
 * taken in onCreate and re-taken after each successful response; when the camera answers with
 * result 100, the JSON is rebuilt from the snapshot and the views are redrawn. Volume goes to
 * DspConfig instead and is never sent as an event. The remote access mode dialog is transition
 * request 3, whose choice list is built in setConflictDialogView and applied in
 * applyTransitionParams.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.DspConfig;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.QualityDialog;
import com.zennolor.jp.apcpbdhdcam.view.activity.VolumeDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceCameraCommonActivity extends SettingActivity implements View.OnClickListener {

    /**
     * Edits are written straight into this singleton's cameraSettingsE, so the new values are
     * already in the shared JSON before the camera replies.
     */
    private CameraSettings2 cameraSettings = CameraSettings2.getInstance();

    private TextView volumeObjView;

    private View cameraQualityLayout;

    private TextView cameraQualityValue;

    private View cameraSpeedLayout;

    private TextView cameraSpeedValue;

    private ImageView overwriteSwitch;

    private VolumeDialog volumeDialog;

    private QualityDialog qualityDialog;

    private View remoteAccessModeView;

    /**
     * Index into the two-item dialog list built in setConflictDialogView: 0 is the UDP item and 1
     * is the TCP item.
     */
    private int remoteAccessModeIndex;

    /**
     * Kept as a string so later puts into the live JSON cannot change it; applySettingsResponse
     * parses it back when a change is rejected.
     */
    private String myCamSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_common_settings);
        setContentView(R.layout.setting_device_camera_common_activity);

        volumeObjView = (TextView) findViewById(R.id.mobile_device_volume_obj);
        cameraQualityLayout = findViewById(R.id.camera_quality_layout);
        cameraQualityValue = (TextView) findViewById(R.id.camera_quality_value);
        cameraSpeedLayout = findViewById(R.id.camera_speed_layout);
        cameraSpeedValue = (TextView) findViewById(R.id.camera_speed_value);
        overwriteSwitch = (ImageView) findViewById(R.id.img_switch_record_overwrite);
        remoteAccessModeView = findViewById(R.id.remote_access_mode);

        volumeObjView.setOnClickListener(this);
        cameraQualityLayout.setOnClickListener(this);
        cameraSpeedLayout.setOnClickListener(this);
        overwriteSwitch.setOnClickListener(this);
        remoteAccessModeView.setOnClickListener(this);
        // The frame rate row only stays visible when the API reports support for version 200.
        if (!apiRequest.supportsApiVersion(200)) {
            cameraSpeedLayout.setVisibility(View.GONE);
        }

        // The remote access row is shown only when the mode is not locked and is available;
        // otherwise it keeps the visibility set in the layout.
        if (!apiRequest.isRemoteAccessModeLocked() && apiRequest.isRemoteAccessModeAvailable()) {
            remoteAccessModeView.setVisibility(View.VISIBLE);
        }
        // Taken before any edit on this screen, so the first rejected change restores the values
        // the screen opened with.
        myCamSettings = cameraSettings.cameraSettingsE.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the JSON on every resume, so the views match the stored values whenever the
        // screen comes back.
        refreshSettingViews();
    }

    /**
     * -1 means no frame rate dialog has recorded a starting speed yet, so refreshSettingViews does
     * not compare.
     */
    private int lastCameraSpeed = -1;

    private void refreshSettingViews() {
        // Missing keys fall back to cameraQuality true, cameraSpeed 0 and isOverWrite true.
        boolean isCameraQualityOn = cameraSettings.cameraSettingsE.optBoolean(
                "cameraQuality", true);
        int cameraSpeed = cameraSettings.cameraSettingsE.optInt("cameraSpeed", 0);
        boolean isOverWrite = cameraSettings.cameraSettingsE.optBoolean(
                "isOverWrite", true);
        // As coded, cameraQuality true shows the R.string.speed text and false shows the
        // R.string.quality text.
        cameraQualityValue.setText(getString(isCameraQualityOn ? R.string.speed : R.string.quality));
        // Speed 2 shows low and 1 shows middle; any other value, including the default 0, shows
        // high.
        cameraSpeedValue
                .setText(getString(cameraSpeed == 2 ? R.string.low : cameraSpeed == 1 ? R.string.middle : R.string.high));

        // Notify once when the speed differs from the value remembered when the dialog was opened
        if (lastCameraSpeed != -1 && lastCameraSpeed != cameraSpeed) {
            // Example: the dialog opens at speed 0, speed 2 is stored, and the next refresh finds
            // 0 != 2, marks the setting changed and records 2, so the same value does not notify
            // again.
            featureCheck.setSettingChanged(true);
            lastCameraSpeed = cameraSpeed;
        }

        overwriteSwitch.setImageResource(isOverWrite ? R.drawable.bt_on : R.drawable.bt_off);
    }

    @Override
    public void onClick(View view) {
        // When allowQuickAction returns false, the tap is dropped and nothing is logged or
        // changed.
        if(!allowQuickAction()){
            return;
        }

        switch (view.getId()) {
            case R.id.mobile_device_volume_obj:
                CameraLogger.logTrace("mobile_device_volume_obj");
                showVolumeDialog();
                break;
            case R.id.camera_quality_layout:
                CameraLogger.logTrace("camera_quality_layout");
                showResolutionDialog(cameraSettings.cameraSettingsE.optBoolean(
                        "cameraQuality", true));
                break;
            case R.id.camera_speed_layout:
                CameraLogger.logTrace("camera_speed_layout");
                showFrameRateDialog(cameraSettings.cameraSettingsE.optInt("cameraSpeed", 0));
                break;
            case R.id.img_switch_record_overwrite:
                CameraLogger.logTrace("img_switch_record_overwrite");
                boolean isOverWrite = cameraSettings.cameraSettingsE.optBoolean(
                        "isOverWrite", true);
                try {
                    // The stored value and the switch image flip together before the event is
                    // sent; if put throws, the event is skipped and the image is left unchanged.
                    if (isOverWrite) {
                        cameraSettings.cameraSettingsE.put("isOverWrite", false);
                        overwriteSwitch.setImageResource(R.drawable.bt_off);
                    } else {
                        cameraSettings.cameraSettingsE.put("isOverWrite", true);
                        overwriteSwitch.setImageResource(R.drawable.bt_on);
                    }
                    // prepareEvent is called before every sendEvent in this class.
                    screenController.prepareEvent();
                    screenController.sendEvent(UiEvent.CAMERA_COMMON_SETTING_SET);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.remote_access_mode:
                CameraLogger.logTrace("remote_access_mode");
                // Request id 3 links this dialog to the case 3 branches in setConflictDialogView
                // and applyTransitionParams.
                appController.showTransition(new TransitionRequest(3, R.string.kakin_remote_access_mode, -1,
                        new TransitionParams(R.string.ok)));
                break;
            default:
                break;
        }
    }

    private void showFrameRateDialog(int currentValue) {
        CameraLogger.logTrace("showDialogFrameRate");
        // Both quality dialogs share one field, so while either one is showing, a tap on the other
        // row is ignored.
        if(qualityDialog != null && qualityDialog.isShowing()) return;

        // Records the speed before any change, so refreshSettingViews can tell whether the dialog
        // changed it.
        lastCameraSpeed = cameraSettings.cameraSettingsE.optInt("cameraSpeed", 0);

        qualityDialog = new QualityDialog(this, 1, currentValue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CameraLogger.logTrace("onClick handler");
                try {
                    // The selected index is stored as the speed without mapping, so it has to
                    // match the 0/1/2 values that refreshSettingViews displays; the event is sent
                    // even if put fails.
                    int newValue =qualityDialog.getSelectedItem();
                    cameraSettings.cameraSettingsE.put("cameraSpeed", newValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                screenController.prepareEvent();
                screenController.sendEvent(UiEvent.CAMERA_COMMON_SETTING_SET);
            }
        });
        qualityDialog.show();
    }

    private void showResolutionDialog(boolean currentValue) {
        CameraLogger.logTrace("showDialogResolution");
        if (qualityDialog != null && qualityDialog.isShowing()) return;

        // The boolean is turned into an index (true to 1, false to 0), and on confirm it is turned
        // back with newValue != 0, so choosing item 1 stores true.
        qualityDialog = new QualityDialog(this, 0, currentValue ? 1 : 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CameraLogger.logTrace("onClick handler");
                try {
                    int newValue = qualityDialog.getSelectedItem();
                    cameraSettings.cameraSettingsE.put("cameraQuality", newValue != 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                screenController.prepareEvent();
                screenController.sendEvent(UiEvent.CAMERA_COMMON_SETTING_SET);
            }
        });
        qualityDialog.show();
    }

    private void showVolumeDialog() {
        CameraLogger.logTrace("showDialogVolume");
        // Unlike the quality dialogs, an open volume dialog is closed and replaced rather than
        // kept.
        if (volumeDialog != null) {
            volumeDialog.dismiss();
        }
        volumeDialog = new VolumeDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmed volumes are saved to local DspConfig storage through the
                // application context; no camera event is sent for them.
                DspConfig dspConfig = new DspConfig();
                dspConfig.setSpeakerVolume(volumeDialog.getSpeakerVolume());
                dspConfig.setMicrophoneVolume(volumeDialog.getMicrophoneVolume());
                dspConfig.save(getApplicationContext());
            }
        });
        // Loads the saved volumes first so the dialog opens at the current levels.
        DspConfig dspConfig = new DspConfig();
        dspConfig.load(this);
        volumeDialog.setSpeakerVolume(dspConfig.getSpeakerVolume());
        volumeDialog.setMicrophoneVolume(dspConfig.getMicrophoneVolume());
        volumeDialog.show();
    }

    @Override
    public void handleResponse(final int requestType, final int responseCode, final JSONObject body,
            UiEvent uiEvent) {

        // The base class handles the response first; the settings work is then posted to the
        // handler so it runs there, not on the thread that delivered the response.
        super.handleResponse(requestType, responseCode, body, uiEvent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-200 status or a null body is ignored completely, and the snapshot is left
                // as it was.
                if (responseCode == HttpURLConnection.HTTP_OK && body != null) {
                    try {
                        applySettingsResponse(requestType, responseCode, body);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * If body has no result key, getInt throws, the caller catches it, and the views and snapshot
     * stay unchanged.
     */
    private void applySettingsResponse(int requestId, int responseCode, JSONObject body)
            throws JSONException {
        // Restore the last applied settings when the camera rejected the change
        if (body.getInt("result") == 100) {
            try {
                // Puts a new JSON object on the singleton. Example: overwrite was switched from on
                // to off and the camera answers 100, so isOverWrite is true again and the refresh
                // below shows the switch as on.
                cameraSettings.cameraSettingsE = new JSONObject(myCamSettings);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        refreshSettingViews();
        // Any result other than 100 makes the current JSON the new baseline for the next rollback.
        myCamSettings = cameraSettings.cameraSettingsE.toString();
    }

    @Override
    public void setConflictDialogView(int requestId, final AlertDialog.Builder builder) {
        super.setConflictDialogView(requestId, builder);

        switch (requestId) {
            case 3:
                // The order of these items sets what remoteAccessModeIndex means, both for the
                // preselection and for the value passed to setRemoteAccessMode.
                final String[] items = new String[2];
                items[0] = getString(R.string.kakin_remote_access_mode_udp);
                items[1] = getString(R.string.kakin_remote_access_mode_tcp);

                // Resets the pending choice to the current mode each time the dialog is built, so
                // a choice left from an earlier cancelled dialog is not applied.
                remoteAccessModeIndex = apiRequest.getRemoteAccessMode();
                builder.setSingleChoiceItems(items, remoteAccessModeIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CameraLogger.logTrace("onClick handler which=" + which);
                                // The choice is only recorded here and is applied in
                                // applyTransitionParams.
                                remoteAccessModeIndex = which;
                            }
                        });
                break;
        }
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int requestId,
            TransitionParams transitionParams) {
        switch (requestId) {
            case 3:
                // Only a changed mode is stored; after storing it, the screen moves to
                // DISCONNECT_HMDECT with EXIT_HMDECT only when HMDECT is both enabled and
                // connected.
                if (apiRequest.getRemoteAccessMode() != remoteAccessModeIndex) {
                    apiRequest.setRemoteAccessMode(remoteAccessModeIndex);

                    if (featureCheck.isHmdectEnabled()) {
                        if (featureCheck.isHmdectConnected()) {
                            screenController.prepareEvent();
                            screenController.setNextScreen(ScreenId.DISCONNECT_HMDECT);
                            screenController.sendEvent(UiEvent.EXIT_HMDECT);
                        }
                    }
                }
            break;
            default:
                // Every request id other than 3 is handled by the base class.
                super.applyTransitionParams(dialog, which, requestId, transitionParams);
                break;
        }
    }
}
