/*
 * Runs the outdoor and baby camera live screen: it turns UI events into numbered API requests and
 * turns their replies into view changes, store updates and timer changes. onUiEvent sends requests
 * through sendRequest, and onResponse first passes every reply through checkResult, which handles
 * shared result codes and can end handling early, then switches on the API code. Replies are kept
 * in the SystemSettings singleton (cameraStore), while request bodies and per-device settings live
 * in the CameraSettings2 singleton (deviceStore); onDestroy resets both. Three timers (state poll,
 * relay limit, decode-count check) are armed and stopped here, and timersStopped keeps the state
 * poll from re-arming after stopTimers.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follow-up steps for many replies depend on ConnectionEventHandler.screen, the event recorded as
 * pending, so the same API code can lead to different screens.
 */
@Deprecated /* for outdoor and baby camera */
public class OutdoorBabyCameraController extends BaseApiHandler {
    /** The screen checkResult chose for the response it took. */
    private ScreenResult screenResult = ScreenResult.NOT_CHANGE;

    /**
     * Set by checkResult when result 701 or 1000 triggers a state fetch; the next 311 reply closes
     * the open dialog and clears it.
     */
    private boolean needRestart;
    /**
     * Both stores are singletons, so the objects changed here are the same ones other screens
     * read; onDestroy resets them through getInstance.
     */
    public CameraSettings2 deviceStore = CameraSettings2.getInstance();
    public SystemSettings cameraStore = SystemSettings.getInstance();
    /**
     * Set by stopTimers and cleared only when the CAMERA_STATE_UPDATE timer fires; while set, a
     * 311 reply and the decode-count timer do not re-arm themselves.
     */
    private boolean timersStopped = false;

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.OUTDOOR_BABY_CAMERA;
    }

    @Override
    public ScreenResult onResponse(int target, int requestCode, int apiCode, JSONObject body, UiEvent action) {
        try {
            // Logging comes before checkResult, so rejected replies are logged too.
            logMessage("RECV", apiCode, body);

            ConnectionEventHandler handler = ConnectionEventHandler.getInstance();

            // A true result means checkResult has already shown a toast or dialog or started a
            // restart; screenResult was just reset to NOT_CHANGE there, so this returns
            // NOT_CHANGE.
            if (checkResult(apiCode, body)) {
                return screenResult;
            }

            switch (apiCode) {
            case 302:
                JSONObject data = body.optJSONObject("data");
                // The camera list is replaced only when the reply's data holds cameraArray, as a
                // copy made through toString; the current camera is then looked up again by its
                // deviceNo.
                if (data != null && data.has("cameraArray")) {
                    cameraStore.cameraListResponse = new JSONObject(body.toString());
                    deviceStore.setCameraByDeviceNo(deviceStore.currentCamera.optInt("deviceNo"));
                }

                cameraStore.liveStartResponse = body;
                applyCameraQuality(data, true);

                // Calling the timer handler directly clears timersStopped and sends 311 at once
                // instead of waiting for the poll interval.
                onTimerExpired(TIMER_TYPE.CAMERA_STATE_UPDATE);
                // Relay timers start only when streaming in relay mode (see startRelayTimer).
                startRelayTimer();

                // A reply without data counts as a failed start; otherwise the video and sound
                // ports from the reply are passed to startVideo.
                boolean startResult = data != null
                    && networkController.startVideo(data.getInt("videoPort"), data.getInt("soundPort"), false);
                if (startResult) {
                    applyMuteState();

                    // Clearing talkResponse means a later sensor-log event sends 324 directly
                    // instead of a 308 talk stop first.
                    cameraStore.talkResponse = null;
                    viewManager.hideProgress();
                } else {
                    // On failure the timers, video flag and video are torn down before the error
                    // dialog, so no timer fires against a stopped stream.
                    stopTimers();
                    networkController.setVideoStarted(false);
                    networkController.stopVideo();
                    viewManager.showDialogWithMessage(1, "StartVideo Error:1 screen");
                    return ScreenResult.NOT_CHANGE;
                }
                break;

            case 303:
                // the pending event is matched by its ordinal
                switch (handler.screen.ordinal()) {
                case 235:
                    viewManager.setWaiting(true);
                    viewManager.postEvent(UiEvent.START_DEVICE_SETTING_DEVICE_SETTING);
                    break;

                case 238:
                    viewManager.hideProgress();
                    break;

                case 197:
                case 198:
                    putStreamInfo(deviceStore.liveStartRequest, false);
                    sendRequest(302, deviceStore.liveStartRequest);
                    break;

                default:
                    viewManager.hideProgress();
                    break;
                }
                break;

            case 305:
                cameraStore.volumeResponse = body;
                // The volume data is tagged with the current camera's deviceNo and deviceKind so
                // CAMERA_VOLUME_SET can send volumeSetting back as the 306 body unchanged.
                deviceStore.volumeSetting = body.getJSONObject("data");
                deviceStore.volumeSetting.put("deviceNo", deviceStore.currentCamera.getInt("deviceNo"));
                deviceStore.volumeSetting.put("deviceKind", deviceStore.currentCamera.getInt("deviceKind"));

                viewManager.showDialog(11);
                break;

            case 306:
                viewManager.closeDialog();
                try {
                    // The same resource-control call with code 6 and no follow-up event is made by
                    // OPERATION_LIMIT_RELEASE.
                    ResourceControl.getInstance().requestResourceControl(6, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 307:
                // A non-null talkResponse marks talk as active; the sensor-log events check it to
                // decide whether 308 must go first.
                cameraStore.talkResponse = body;
                viewManager.hideProgress();
                break;

            case 308: {
                // Cleared before branching, so if the event re-posted for ordinals 217 or 218 is a
                // sensor-log event, it now finds no active talk and sends 324.
                cameraStore.talkResponse = null;
                // the pending event is matched by its ordinal
                switch (handler.screen.ordinal()) {
                case 188:
                    sendRequest(303, deviceStore.liveStopRequest);
                    return ScreenResult.CAMERA_LIST;

                case 196:
                    viewManager.hideProgress();
                    break;

                case 217:
                case 218:
                    viewManager.postEvent(handler.screen);
                    break;

                default:
                    break;
                }
                break;
            }

            case 324: {
                cameraStore.sensorLogResponse = body;
                // Only a pending BABY_MONITOR_SENSOR_LOG_DISP leaves the live view; any other
                // pending event just hides progress.
                boolean isCameraDestroy = (handler.screen == UiEvent.BABY_MONITOR_SENSOR_LOG_DISP);

                if (isCameraDestroy) {
                    stopTimers();
                    networkController.stopStream();
                    viewManager.showScreen(ScreenId.BABY_MONITOR_SENSOR_LOG);
                } else {
                    viewManager.hideProgress();
                }
                break;
            }

            case 364:
                viewManager.hideProgress();
                break;

            case 309:
                cameraStore.movieStartResponse = body;
                // recordStatus 1 with recordTime 0 marks a recording just started; the 310 reply
                // sets recordStatus back to 0.
                deviceStore.currentCamera.put("recordStatus", 1);
                deviceStore.currentCamera.put("recordTime", 0);
                viewManager.hideProgress();
                break;

            case 310:
                cameraStore.movieStopResponse = body;
                deviceStore.currentCamera.put("recordStatus", 0);
                // Progress is hidden only when the stop came from CAMERA_MOVIE_END.
                if (handler.screen == UiEvent.CAMERA_MOVIE_END) {
                    viewManager.hideProgress();
                }
                break;

            case 311:
                // This keeps the poll loop going: the timer fires, onTimerExpired clears
                // timersStopped and sends 311, and this reply arms the timer again, unless
                // stopTimers ran in between.
                if (!timersStopped) {
                    callManager.startTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                }
                onCameraUpdate(body);
                viewManager.updateCameraView();

                if (needRestart) {
                    viewManager.closeDialog();
                    needRestart = false;
                }
                break;

            case 406:
                // alertKind 0 clears the alert that CAMERA_MOTION_PUSH set to 1 or 2.
                cameraStore.alertInfo.getJSONObject("data").put("alertKind", 0);
                viewManager.closeDialog();
                viewManager.updateCameraView();
                break;

            case 318: {
                // The settings are copied through toString so edits to outdoorSettings do not
                // change the stored response; the added deviceNo and deviceKind are read back by
                // OUTDOOR_CAMERA_AUDIO_RECORDING_SET and sent in 319.
                String outdoorSetting = body.getJSONObject("data").toString();
                cameraStore.outdoorSettingsResponse = body;

                deviceStore.outdoorSettings = new JSONObject(outdoorSetting);
                deviceStore.outdoorSettings.put("deviceNo", deviceStore.currentCamera.getInt("deviceNo"));
                deviceStore.outdoorSettings.put("deviceKind", deviceStore.currentCamera.getInt("deviceKind"));

                // Timers and stream stop before the settings screen is shown, so no state poll
                // runs while it is open.
                stopTimers();
                networkController.stopStream();
                viewManager.showScreen(ScreenId.OUTDOOR_CAMERA_SETTINGS_MAIN);
                break;
            }

            case 319:
                // SET goes back after saving, SET_KEEP stays on the screen and only hides
                // progress, and any other pending event does nothing.
                if (handler.screen == UiEvent.OUTDOOR_CAMERA_SETTING_SET) {
                    viewManager.goBack();
                } else if (handler.screen == UiEvent.OUTDOOR_CAMERA_SETTING_SET_KEEP) {
                    viewManager.hideProgress();
                }
                break;

            case 322:
                // The melody number comes from the request that was sent, not from the reply; a
                // value of 0 or more marks a melody as playing.
                deviceStore.currentCamera.put("lullabyNo", deviceStore.melodyStartRequest.getInt("lullabyNo"));
                viewManager.hideProgress();
                break;

            case 323:
                // -1 marks no melody playing; if the stop was sent on the way to talk or settings,
                // that request follows now, e.g. CAMERA_VOICE_START with lullabyNo 2 sends 323,
                // and its reply sends 307.
                deviceStore.currentCamera.put("lullabyNo", -1);
                if (handler.screen == UiEvent.CAMERA_VOICE_START) {
                    sendRequest(307, deviceStore.talkStartRequest);
                    break;
                }
                if (handler.screen == UiEvent.BABY_MONITOR_SETTING_GET) {
                    sendRequest(328, deviceStore.babyMonitorSettingsGetRequest);
                    break;
                }
                viewManager.hideProgress();
                break;

            case 328: {
                // Handled like the 318 reply: copied, tagged with deviceNo and deviceKind, then
                // timers and stream stop before the settings screen.
                String brightSetting = body.getJSONObject("data").toString();
                cameraStore.babyMonitorSettingsResponse = body;

                deviceStore.babyMonitorSettings = new JSONObject(brightSetting);
                deviceStore.babyMonitorSettings.put("deviceNo", deviceStore.currentCamera.getInt("deviceNo"));
                deviceStore.babyMonitorSettings.put("deviceKind", deviceStore.currentCamera.getInt("deviceKind"));

                stopTimers();
                networkController.stopStream();
                viewManager.showScreen(ScreenId.BABY_MONITOR_SETTINGS_MAIN);
                break;
            }

            case 329:
                if (handler.screen == UiEvent.BABY_MONITOR_SETTING_SET) {
                    viewManager.goBack();
                } else if (handler.screen == UiEvent.BABY_MONITOR_SETTING_SET_KEEP) {
                    viewManager.hideProgress();
                }
                break;

            default:
                break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onTimerExpired(TIMER_TYPE timer) {
        switch(timer) {
        case RELAY_LIMIT_STREAMING_TIMER:
            // When handleFinishTransfer returns true, talk is marked ended and
            // CAMERA_LIMIT_STOP_LIVE is posted, which stops timers and sends 303; otherwise the
            // relay timer is armed again.
            if (viewManager.handleFinishTransfer()) {
                cameraStore.talkResponse = null;
                viewManager.postEvent(UiEvent.CAMERA_LIMIT_STOP_LIVE);
            } else {
                startRelayTimer();
            }
            break;

        case DECODE_SUCCESS_COUNT_CHECK_TIMER:
            // With no active session the check ends here and the timer is not re-armed.
            if (!cameraSettings.isSessionActive()) {
                return ScreenResult.NOT_CHANGE;
            }
            if (!timersStopped) {
                int decodeCount = networkController.getVideoDecodeSuccessCount();
                CameraLogger.logTrace("[CAMERA_LOG] [" + this.getClass().getSimpleName() + "]" + " getVideoDecodeSuccessCount=" + decodeCount);
                // A count of zero or less shows dialog 35 and stops the check; a positive count
                // arms the next check.
                if (decodeCount <= 0) {
                    viewManager.showDialog(35);
                } else {
                    startDecodeCountTimer();
                }
            }
            break;

        case CAMERA_STATE_UPDATE:
            // Clearing the flag here lets the coming 311 reply re-arm the poll.
            timersStopped = false;
            restartStream();
            break;

        default: break;
        }

        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any running stream and timers are stopped before a live stop is sent; its reply picks
        // the next step from the pending event's ordinal.
        stopTimers();
        networkController.stopStream();

        sendRequest(303, deviceStore.liveStopRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimers();
        networkController.stopStream();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimers();
        networkController.stopStream();
        // Speaker output is switched back on when the screen stops.
        callManager.setSpeakerOn(true);
    }

    @Override
    public ScreenResult onUiEvent(UiEvent action) {
        try {
            switch (action) {
            case DEVICE_PROFILES_DISP: // just fall through
            case CAMERA_LIMIT_STOP_LIVE: {
                // DEVICE_PROFILES_DISP shares this path: timers and stream stop before the 303
                // live stop is sent.
                stopTimers();
                networkController.stopStream();

                sendRequest(303, deviceStore.liveStopRequest);
                break;
            }

            case CAMERA_FINISH:
                stopTimers();
                // Only the data key of the saved camera list is removed before the screen switches
                // to CAMERA_LIST.
                cameraStore.cameraListResponse.remove("data");
                return ScreenResult.CAMERA_LIST;

            case CAMERA_LIST_START_LIVE:
                putStreamInfo(deviceStore.liveStartRequest, false);
                sendRequest(302, deviceStore.liveStartRequest);
                break;

            case CAMERA_LIST_STOP_LIVE:
                sendRequest(303, deviceStore.liveStopRequest);
                break;

            case CAMERA_MOVIE_START:
                try {
                    // Waits one second on the calling thread before the 309 request is sent.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // nothing to do
                }
                sendRequest(309, deviceStore.movieStartRequest);
                break;

            case CAMERA_MOVIE_END:
                sendRequest(310, deviceStore.movieStopRequest);
                break;

            case CAMERA_VOLUME_DISP:
                // Events ending in DISP call requestResourceControl with 5 and pass the matching
                // GET event; back and release paths call it with 6.
                ResourceControl.getInstance().requestResourceControl(5, UiEvent.CAMERA_VOLUME_GET);
                break;

            case CAMERA_VOLUME_GET:
                sendRequest(305, deviceStore.volumeGetRequest);
                break;

            case CAMERA_VOLUME_SET:
                sendRequest(306, deviceStore.volumeSetting);
                break;

            case CAMERA_VOICE_START: {
                // optInt gives 0 when lullabyNo is missing, so such a camera is treated as playing
                // melody 0 and gets a 323 stop before the 307 talk start.
                if (deviceStore.currentCamera.optInt("lullabyNo") >= 0) {
                    sendRequest(323, deviceStore.melodyStopRequest);
                } else {
                    sendRequest(307, deviceStore.talkStartRequest);
                }
                break;
            }

            case OPERATION_LIMIT_RELEASE: {
                ResourceControl.getInstance().requestResourceControl(6, null);
                break;
            }

            case CAMERA_VOICE_END: {
                sendRequest(308, deviceStore.talkStopRequest);
                break;
            }

            case ALERT_STOP: {
                // The alert stop is sent with a null body.
                sendRequest(406, null);
                break;
            }

            case STREAM_RESTART: {
                // A state fetch is sent, the video restarted, and the mute state applied again
                // after restartVideo.
                restartStream();
                networkController.restartVideo();
                applyMuteState();
                viewManager.hideProgress();
                break;
            }

            case CAMERA_STATE_NG_PUSH: {
                handleCameraStateNg();
                break;
            }

            case CAMERA_MOTION_PUSH: {
                try {
                    // Result code 7 sets alertKind 2 and code 8 sets 1; other codes leave it
                    // unchanged, but the view is refreshed in every case.
                    switch (cameraSettings.getResult().getCode()) {
                    case 7:
                        cameraStore.alertInfo.getJSONObject("data").put("alertKind", 2);
                        break;

                    case 8:
                        cameraStore.alertInfo.getJSONObject("data").put("alertKind", 1);
                        break;

                    default:
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                viewManager.updateCameraView();
                break;
            }

            case CAMERA_STOP_UPDATE_TIMERS:
                stopTimers();
                break;

            case CAMERA_START_RELAY_TIMER:
                startRelayTimer();
                break;

            case CAMERA_START_DECODE_COUNT_TIMER:
                startDecodeCountTimer();
                break;

            case OUTDOOR_CAMERA_BACK:
                viewManager.showScreen(ScreenId.OUTDOOR_CAMERA);
                // The screen is shown first, then resource control 6 passes CAMERA_LIST_START_LIVE
                // so the live view restarts with 302.
                ResourceControl.getInstance().requestResourceControl(6, UiEvent.CAMERA_LIST_START_LIVE);
                break;

            case BABY_MONITOR_BACK:
                viewManager.showScreen(ScreenId.BABY_MONITOR);
                ResourceControl.getInstance().requestResourceControl(6, UiEvent.CAMERA_LIST_START_LIVE);
                break;

            case BABY_MONITOR_BACK_SENS:
                viewManager.showScreen(ScreenId.BABY_MONITOR);
                try {
                    // Unlike the other back paths, this waits one second and posts the live start
                    // directly, without a resource-control call.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // nothing to do
                }
                viewManager.postEvent(UiEvent.CAMERA_LIST_START_LIVE);
                break;

            case OUTDOOR_CAMERA_SETTING_DISP:
                ResourceControl.getInstance().requestResourceControl(5, UiEvent.OUTDOOR_CAMERA_SETTING_GET);
                break;

            case OUTDOOR_CAMERA_SETTING_SET: // just fall through
            case OUTDOOR_CAMERA_SETTING_SET_KEEP:
                sendRequest(319, deviceStore.outdoorSettings);
                break;

            case OUTDOOR_CAMERA_SETTING_GET:
                sendRequest(318, deviceStore.outdoorSettingsGetRequest);
                break;

            case OUTDOOR_CAMERA_AUDIO_RECORDING_SET: {
                // If a key is missing, the exception is caught and the body is still sent with the
                // keys put before it; e.g. with no recordwithSound it carries only deviceKind and
                // deviceNo.
                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put("deviceKind", deviceStore.outdoorSettings.getInt("deviceKind"));
                    requestBody.put("deviceNo", deviceStore.outdoorSettings.getInt("deviceNo"));
                    requestBody.put("recordwithSound", deviceStore.outdoorSettings.getInt("recordwithSound"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendRequest(364, requestBody);
                break;
            }

            case BABY_MONITOR_SETTING_GET: {
                // Same melody check as CAMERA_VOICE_START; the 323 reply sends 328 when
                // BABY_MONITOR_SETTING_GET is pending.
                if (deviceStore.currentCamera.optInt("lullabyNo") >= 0) {
                    sendRequest(323, deviceStore.melodyStopRequest);
                } else {
                    sendRequest(328, deviceStore.babyMonitorSettingsGetRequest);
                }
                break;
            }

            case BABY_MONITOR_SETTING_DISP:
                ResourceControl.getInstance().requestResourceControl(5, UiEvent.BABY_MONITOR_SETTING_GET);
                break;

            case BABY_MONITOR_SETTING_SET: // just fall through
            case BABY_MONITOR_SETTING_SET_KEEP: {
                sendRequest(329, deviceStore.babyMonitorSettings);
                break;
            }

            case BABY_MONITOR_AUDIO_RECORDING_SET: {
                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put("deviceKind", deviceStore.babyMonitorSettings.getInt("deviceKind"));
                    requestBody.put("deviceNo", deviceStore.babyMonitorSettings.getInt("deviceNo"));
                    requestBody.put("recordwithSound", deviceStore.babyMonitorSettings.getInt("recordwithSound"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendRequest(364, requestBody);
                break;
            }

            case BABY_MONITOR_SENSOR_LOG_GET: {
                // Active talk is stopped first; the 308 reply clears talkResponse and, for the
                // ordinals it re-posts, the event then sends 324.
                if (cameraStore.talkResponse != null) {
                    sendRequest(308, deviceStore.talkStopRequest);
                } else {
                    sendRequest(324, deviceStore.sensorLogRequest);
                }
                break;
            }

            case BABY_MONITOR_SENSOR_LOG_DISP:
                if (cameraStore.talkResponse != null) {
                    sendRequest(308, deviceStore.talkStopRequest);
                } else {
                    sendRequest(324, deviceStore.sensorLogRequest);
                }
                break;

            case BABY_MONITOR_MELODY_START: {
                sendRequest(322, deviceStore.melodyStartRequest);
                break;
            }

            case BABY_MONITOR_MELODY_STOP: {
                sendRequest(323, deviceStore.melodyStopRequest);
                break;
            }

            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Returns true when the reply's result code was handled here and onResponse must stop. Checks
     * run in order: 100, 701/1000, 10000/10002, then 200 to 204. Result 10000 or 10002 is handled
     * only for 311; for e.g. 305 it falls through, returns false, and the volume reply is
     * processed normally. A missing result key is caught and gives false.
     */
    public boolean checkResult(int apiCode, JSONObject body) {
        screenResult = ScreenResult.NOT_CHANGE;

        try {
            if (body.getInt("result") == 100) {
                viewManager.hideProgress();
                viewManager.showToast(R.string.other_user_accessing);

                if (apiCode == 322) {
                    // A rejected melody start leaves no melody marked as playing.
                    deviceStore.currentCamera.put("lullabyNo", -1);
                }
                return true;
            }
            if ((body.getInt("result")) == 701 || (body.getInt("result")) == 1000) {
                restartStream();
                // Set after the 311 request, so the 311 reply closes the dialog.
                needRestart = true;
                return true;
            }
            if ((body.getInt("result")) == 10000
                || (body.getInt("result")) == 10002) {
                if (apiCode == 311) {
                    // The poll is re-armed here without checking timersStopped.
                    callManager.startTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                    return true;
                }
            }
            if ((body.getInt("result")) == 200) {
                // Each of results 200 to 204 closes the open dialog and shows its own numbered
                // dialog.
                viewManager.closeDialog();
                viewManager.showDialog(22);
                return true;
            }
            if ((body.getInt("result")) == 201) {
                viewManager.closeDialog();
                viewManager.showDialog(24);
                return true;
            }
            if ((body.getInt("result")) == 202) {
                viewManager.closeDialog();
                viewManager.showDialog(21);
                return true;
            }
            if ((body.getInt("result")) == 203) {
                viewManager.closeDialog();
                viewManager.showDialog(15);
                return true;
            }
            if ((body.getInt("result")) == 204) {
                viewManager.closeDialog();
                viewManager.showDialog(23);
                return true;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return false;

    }

    @Override
    public ScreenResult onFinish() {
        ScreenResult next = ScreenResult.NOT_CHANGE;

        // Marks the activity to be killed, clears screens, selects tab 0 and clears the live,
        // camera and app flags; this always returns NOT_CHANGE.
        cameraSettings.putExtra("killActivity", true);
        viewManager.clearScreens();
        viewManager.getTabBar().select(0);
        cameraSettings.setLiveShowing(false);
        cameraSettings.setCameraActive(false);
        // Firmware status 5 sets the check for next time and clears the updating flag.
        if (cameraSettings.getFirmwareUpdateStatus() == 5) {
            CameraLogger.logInfo("[FW_Update]ホームキー押下されたので次回FWアップデートチェック");
            cameraSettings.setFirmwareCheckNextTime(true);
            cameraSettings.setFirmwareUpdating(false);
        }
        cameraSettings.setAppActive(false);

        return next;
    }

    public void applyMuteState() {
        ScreenId screen = viewManager.getCurrentScreen();
        // the bright and area settings screens and the mute setting keep the live sound off
        if (screen == ScreenId.OUTDOOR_CAMERA_SETTINGS_BRIGHT || screen == ScreenId.OUTDOOR_CAMERA_SETTINGS_AREA) {
            networkController.setMuteStatus(3);

        } else {
            // Mute status 3 is used when camera_mute is 1; any other value gives 2.
            int mute_setting = SecuritySettingUtility.getInt(callManager.getAppContext().getContentResolver(), "camera_mute");
            if (mute_setting == 1) {
                networkController.setMuteStatus(3);
            } else {
                networkController.setMuteStatus(2);
            }
        }
    }

    protected void stopTimers() {
        // The flag is set first, so a 311 reply arriving after this does not arm the poll again.
        timersStopped = true;
        callManager.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
        callManager.stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
        callManager.stopTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
    }

    protected void startRelayTimer() {
        // Relay type 4 also starts the decode-count check along with the relay limit timer.
        if (networkController.isStreaming() && networkController.isRelayMode()) {
            callManager.startTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
            if (networkController.getRelayType() == 4) {
                callManager.startTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
            }
        }
    }

    /**
     * Uses the same three conditions as startRelayTimer, so the decode check is re-armed only
     * while relay type 4 is streaming.
     */
    protected void startDecodeCountTimer() {
        if (networkController.isStreaming() && networkController.isRelayMode() && networkController.getRelayType() == 4) {
            callManager.startTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
        }
    }

    /**
     * Asks for the camera state (311). Its reply re-arms the CAMERA_STATE_UPDATE poll unless
     * timersStopped is set, refreshes the camera view and closes the dialog when needRestart is set.
     */
    private void restartStream() {
        sendRequest(311, null);
    }

    /** A camera-state-NG push fetches the camera state at once instead of waiting for the poll. */
    private void handleCameraStateNg() {
        restartStream();
    }

    @Override
    public ScreenResult onDestroy() {
        // Both shared stores are reset before the base class cleanup runs.
        CameraSettings2.getInstance().reset();
        SystemSettings.getInstance().reset();
        return super.onDestroy();
    }

    /** Keeps the 311 camera-state reply where the outdoor/baby camera screen reads it (stateResponse). */
    private void onCameraUpdate(JSONObject body) {
        cameraStore.stateResponse = body;
    }
}
