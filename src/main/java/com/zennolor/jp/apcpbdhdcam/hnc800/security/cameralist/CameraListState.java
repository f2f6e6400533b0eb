/*
 * Presenter for the HNC800 camera list screen. It turns server request results, device responses,
 * UI events, timer expirations and lifecycle callbacks into calls on the view controller, the
 * connection manager and two shared singletons. handleResponse first runs every response through
 * handleResultCode, then reacts by response code, storing data in responseStore and sending
 * follow-up requests built from cameraState parameters. Stop-live responses (303) pick their next
 * step from the screen field of ConnectionEventHandler. The timersStopped and needsRefresh flags
 * carry state between timer callbacks and later status (311) responses.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.cameralist;

import android.content.ContentResolver;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AbstractSecurityPresenter, which supplies viewController, connectionManager,
 * modelInterface, hdcamSettings, currentState and sendHttpRequest used throughout.
 */
public class CameraListState extends AbstractSecurityPresenter {
    public AppSession cameraState = AppSession.getInstance();
    public AppPreferences responseStore = AppPreferences.getInstance();
    /**
     * Set by stopAllTimers and cleared when the CAMERA_STATE_UPDATE timer fires. While it is true,
     * 311 responses do not re-arm the state timer and decode-count checks are skipped.
     */
    private boolean                 timersStopped = false;
    /**
     * Set when a response carries result 1000, and consumed by the next 311 response on the camera
     * list screen, which refreshes the list once and clears it.
     */
    private boolean                 needsRefresh;

    @Override
    public ScreenResult onHncRequest(HttpRequest request) {
        CameraLogger.debug("[CAMERA_LIST] RECV RequestCode=" + request.getRequestCode());
        super.onHncRequest(request);
        switch (request.getRequestCode()) {
            case 10015: {
                JSONObject json = request.getResponseJson();
                // A missing response body leaves the stored forwarding place untouched.
                if (null == json) {
                    return ScreenResult.NOT_CHANGE;
                }

                // Defaults to 0 when "data" or "forwardingPlace" is absent; the save below sits
                // outside the try, so that 0 is still written for the current device.
                int forwardingPlace = 0;
                try {
                    JSONObject dataJson = json.getJSONObject("data");
                    forwardingPlace = dataJson.getInt("forwardingPlace");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                hdcamSettings.setForwardingPlace(hdcamSettings.getCurrentDeviceId(), forwardingPlace);
                return ScreenResult.NOT_CHANGE;
            }
            case 10018: {
                JSONObject json = request.getResponseJson();
                if (null == json) {
                    return ScreenResult.NOT_CHANGE;
                }
                try {
                    // Only result 0 stores anything, yet the request is still passed to the view
                    // controller on every outcome.
                    if (0 == json.getInt("result")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        if (null != dataJson) {
                            int currentId = hdcamSettings.getCurrentDeviceId();
                            // getString throws when a key is missing; if "vianaID" is absent
                            // nothing is saved, while a missing "cert" leaves viana_id already
                            // written but certificate unchanged.
                            String id = dataJson.getString("vianaID");
                            ContentResolver resolver = modelInterface.getAppContext().getContentResolver();
                            CameraLogger.info("Save results of VIANA_ID : "
                                    + SecurityExtDeviceInfoUtility.setStringColumnByNumber(resolver, currentId, "viana_id", id));

                            String cert = dataJson.getString("cert");
                            CameraLogger.info("Save results of CERTIFICATE : "
                                    + SecurityExtDeviceInfoUtility.setStringColumnByNumber(resolver, currentId, "certificate", cert));

                            CameraLogger.debug("Certificate is " + cert);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Reached after success, a non-zero result and a JSON error alike, so the view
                // always sees the request.
                viewController.onRequest(request);
                break;
            }
            case 10010:
                NotificationHelper.getInstance().saveRegistrationId(ModelInterface.getInstance().getAppContext(), 1, 2);
                viewController.onRequest(request);
                break;
            case 10301: {
                JSONObject jsonObject = request.getResponseJson();
                // The start-live response is stored before CAMERA_LIST_START_LIVE is raised, and
                // onUiEvent's handling of that event checks stored camera list data.
                this.responseStore.setStartLiveResponse(jsonObject);
                viewController.sendUiEvent(UiEvent.CAMERA_LIST_START_LIVE);
                break;
            }
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult handleResponse(int sessionId, int cmd, int rsp, JSONObject param, UiEvent uiEvent) {
        try {
            logRequest("RECV", rsp, param);

            ConnectionEventHandler eventHandler = ConnectionEventHandler.getInstance();

            // handleResultCode sets currentState to NOT_CHANGE, so a consumed result code always
            // returns NOT_CHANGE here.
            if (handleResultCode(rsp, param)) {
                return currentState;
            }

            switch (rsp) {
                case 1: {
                    // Store the interface version reported by the device (100 when absent)
                    int result = param.getInt("result");
                    HdCameraManager.getInstance().setConnectResult(result);
                    JSONObject data = param.optJSONObject("data");
                    int interfaceVersion = data != null && data.has("dataInterfaceVer")
                            ? data.getInt("dataInterfaceVer") : 100;
                    hdcamSettings.setDataInterfaceVersion(interfaceVersion);
                    // Returns straight away so the connect response skips the shared exit path.
                    viewController.onResponse(rsp, sessionId, param, uiEvent);
                    return ScreenResult.NOT_CHANGE;
                }
                case 301: {
                    // On the camera list screen, checkRegistration may start live video at once;
                    // on other screens the response goes to the view.
                    responseStore.cameraListResponse = param;
                    if (viewController.getCurrentScreen() == ScreenId.CAMERA_LIST) {
                        checkRegistration();
                    } else {
                        viewController.onResponse(rsp, sessionId, param, uiEvent);
                    }
                    break;
                }
                case 302: {
                    boolean isRegedCamera = false;
                    // With interface 300 support, a 302 that carries cameraArray while no camera
                    // list data is stored (isNull is true for a missing or null "data") becomes
                    // the camera list. It is a fresh parse of the text, so later edits to one
                    // object do not touch the other.
                    if (hdcamSettings.isDataInterfaceSupported(300)) {
                        JSONObject data = param.optJSONObject("data");
                        if (data != null && data.has("cameraArray")
                                && responseStore.cameraListResponse.isNull("data")) {
                            isRegedCamera = true;
                            responseStore.cameraListResponse = new JSONObject(param.toString());
                        }
                    }
                    responseStore.startLiveResponse = param;
                    // get throws when "data" is missing, so such a response ends in the catch
                    // without starting a stream.
                    JSONObject data = (JSONObject) param.get("data");
                    this.applyCameraQuality(data, true);
                    // Calling the timer handler directly clears timersStopped and sends the decode
                    // status immediately instead of waiting for the timer.
                    onTimerExpired(TIMER_TYPE.CAMERA_STATE_UPDATE);
                    resolveChangePasswordState();
                    int streamingPort = data.getInt("videoPort");
                    // On failure, timers, video receiving and the player are all shut down before
                    // error 10001 is shown. isRegedCamera still triggers a refresh so a list
                    // adopted above is displayed.
                    if (!connectionManager.startLiveStream(streamingPort, -1, true)) {
                        if (isRegedCamera) {
                            viewController.refreshView();
                        }
                        stopAllTimers();
                        connectionManager.setVideoReceiving(false);
                        connectionManager.releasePlayer();
                        viewController.showError(10001, "StartVideo Error:4 screen");
                        return ScreenResult.NOT_CHANGE;
                    }
                    viewController.refreshView();
                    break;
                }
                // A stop-live result; what follows depends on the screen recorded in
                // ConnectionEventHandler, and unlisted values do nothing.
                case 303: {
                    switch (eventHandler.screen) {
                        case CAMERA_TO_HOME: {
                            // Returns to the camera select screen when it is in the view stack,
                            // otherwise goes home and reports HOME.
                            if (viewController.containsScreen(ScreenId.CAMERA_SELECT)) {
                                viewController.changeScreen(ScreenId.CAMERA_SELECT);
                                return ScreenResult.NOT_CHANGE;
                            }
                            viewController.changeScreen(ScreenId.START_HOME);
                            return ScreenResult.HOME;
                        }
                        case CAMERA_COMMON_SETTING_GET:
                            sendHttpRequest(326, cameraState.commonSettingGetParam);
                            break;
                        case RECORDING_LIST_DISP: {
                            viewController.showScreen(ScreenId.RECORDING_DATE_LIST);
                            // The sort kind is read from settings, with 1 used when it is absent.
                            int recordingDataListSortKind = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "recording_date_list_sort_kind",
                                    1);
                            cameraState.recordingDateListParam.put("isGetFirst", true);
                            cameraState.recordingDateListParam.put("getNumber", 100);
                            cameraState.recordingDateListParam.put("sortKind", recordingDataListSortKind);
                            cameraState.recordingDateListParam.put("isReflesh", true);
                            sendHttpRequest(332, cameraState.recordingDateListParam);
                            // The stored record list is replaced with an empty array, so the date
                            // list screen starts empty until the 332 response arrives.
                            responseStore.recordingDateListResponse.put("data", new JSONObject());
                            responseStore.recordingDateListResponse.getJSONObject("data").put("recordList", new JSONArray());
                            stopAllTimers();
                            connectionManager.stopStreaming();
                            return ScreenResult.REC_LIST;
                        }
                        case CAMERA_LIMIT_STOP_LIVE:
                            viewController.refreshView();
                            break;
                        case CAMERA_FINISH:
                            // Restarts live video with freshly filled stream parameters, the same
                            // step checkRegistration takes.
                            this.putStreamInfo(this.cameraState.startLiveParam, true);
                            sendHttpRequest(302, cameraState.startLiveParam);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 311: {
                    // Status updates are ignored unless the camera list is the current screen.
                    if (viewController.getCurrentScreen() != ScreenId.CAMERA_LIST) {
                        break;
                    }
                    if (!timersStopped) {
                        // Re-arms the state timer, whose expiry calls sendDecodeStatus again.
                        // After stopAllTimers this stays off until the timer handler clears the
                        // flag.
                        modelInterface.startTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                    }
                    updateCameraStatus(param);
                    viewController.updateCameraStatus();
                    if (needsRefresh) {
                        viewController.refreshCameraList();
                        needsRefresh = false;
                    }
                    break;
                }
                case 326: {
                    responseStore.commonSettingResponse = param;
                    // Kept in cameraState so that CAMERA_COMMON_SETTING_SET sends this same object
                    // back as request 327.
                    cameraState.commonSettingData = param.getJSONObject("data");
                    viewController.showScreen(ScreenId.CAMERA_LIST_SETTING);
                    break;
                }
                case 327: {
                    viewController.refreshView();
                    break;
                }
                case 356: {
                    responseStore.cameraListResponse = param;
                    viewController.onResponse(rsp, sessionId, param, uiEvent);
                    break;
                }
                case 310: {
                    // Marks recording as stopped, shows the recorded file name, then asks for live
                    // video to stop.
                    cameraState.recordStatusParam.put("recordStatus", 0);
                    responseStore.recordResponse = param;
                    viewController.showRecordedFile(responseStore.recordResponse.optJSONObject("data").optString("filename"));
                    sendHttpRequest(303, cameraState.stopLiveParam);
                    break;
                }
                case 330: {
                    // Follows the recording list request (330) sent for RECORDING_LIST_DISP by
                    // sending stop-live.
                    sendHttpRequest(303, cameraState.stopLiveParam);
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

    @Override
    public ScreenResult onBack() {
        ScreenResult result = ScreenResult.NOT_CHANGE;
        if (connectionManager.isOutsideConnection() || connectionManager.isRemoteHdcamConnection()) {
            // With the menu open, Back only closes it and selects the first tab.
            if (viewController.isMenuOpen()) {
                viewController.closeMenu();
                viewController.selectTab(0);
                return result;
            }
            // With a dialog shown, finishScreen runs here and then again on the following line.
            if (viewController.isDialogShown()) {
                viewController.dismissDialog();
                viewController.finishScreen();
            }
            viewController.finishScreen();
            result = ScreenResult.HOME;
        }
        return result;
    }

    /**
     * Returns true when the result code is fully handled here, so handleResponse returns without
     * its own dispatch. Every call stores the code in responseStore.result. A missing "result" key
     * returns false.
     */
    public boolean handleResultCode(int rsp, JSONObject response) {
        currentState = ScreenResult.NOT_CHANGE;
        try {
            responseStore.result = response.getInt("result");

            switch (responseStore.result) {

                case 100:
                    viewController.refreshView();
                    viewController.showMessage(R.string.other_user_accessing);
                    break;

                case 1000:
                    // Two separate parses give the list and start-live stores independent copies,
                    // and the list copy has its result forced to 0 so it reads as a success.
                    if (hdcamSettings.isDataInterfaceSupported(300)) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null && data.has("cameraArray")) {
                            responseStore.cameraListResponse = new JSONObject(response.toString());
                            responseStore.startLiveResponse = new JSONObject(response.toString());
                            responseStore.cameraListResponse.put("result", 0);
                            viewController.refreshView();
                        }
                    }
                    sendDecodeStatus();
                    // The list refresh is left to the next 311 response on the camera list screen.
                    needsRefresh = true;
                    break;
                case 10000:
                case 10002:
                    // For 311 the timer is re-armed even when timersStopped is set, and the status
                    // update is skipped. Example: rsp 311 with result 10002 starts the timer and
                    // returns true, so updateCameraStatus is not called. Other responses with
                    // these codes fall through to normal handling.
                    if (rsp == 311) {
                        modelInterface.startTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                        break;
                    }
                    return false;
                default:
                    return false;
            }
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans the stored camera list and starts live video for the first camera whose deviceStatus
     * is 2. Example: statuses [1, 2, 2] send one 302 request for index 1 and stop. An empty array,
     * or no match, only refreshes the view. A missing key throws, is printed, and does nothing.
     */
    public void checkRegistration() {
        try {
            JSONObject data = responseStore.cameraListResponse.getJSONObject("data");
            JSONArray cameraArray = data.getJSONArray("cameraArray");
            for (int i = 0; i < cameraArray.length(); i++) {
                JSONObject cameraObject = cameraArray.getJSONObject(i);
                int cameraStatus = cameraObject.getInt("deviceStatus");
                if (cameraStatus == 2) {
                    this.putStreamInfo(this.cameraState.startLiveParam, true);
                    sendHttpRequest(302, this.cameraState.startLiveParam);
                    return;
                }
            }
            viewController.refreshView();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every event other than DIRECT_BABY_MONITOR_DISP opens the outdoor camera screen.
     */
    private ScreenResult openDirectCamera(final UiEvent event) {
        if (event == UiEvent.DIRECT_BABY_MONITOR_DISP) {
            viewController.showScreen(ScreenId.BABY_MONITOR);
        } else {
            viewController.showScreen(ScreenId.OUTDOOR_CAMERA);
        }
        return ScreenResult.OUTDOOR_BABY_CAMERA;
    }

    @Override
    public void onResume() {
        super.onResume();
        stopAllTimers();
        connectionManager.stopStreaming();
        sendHttpRequest(303, this.cameraState.stopLiveParam);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAllTimers();
        connectionManager.stopStreaming();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopAllTimers();
        connectionManager.stopStreaming();
        modelInterface.setSpeakerOn(true);
    }

    @Override
    public ScreenResult onTimerExpired(TIMER_TYPE timerType) {
        switch (timerType) {
            case RELAY_LIMIT_STREAMING_TIMER: {
                // Below the relay limit the timers are re-armed through
                // resolveChangePasswordState; at the limit CAMERA_LIMIT_STOP_LIVE is raised, which
                // onUiEvent handles by stopping timers, streaming and live video.
                if (!viewController.isRelayLimitReached()) {
                    resolveChangePasswordState();
                } else {
                    viewController.sendUiEvent(UiEvent.CAMERA_LIMIT_STOP_LIVE);
                }
                break;
            }
            case CAMERA_STATE_UPDATE:
                // Clearing the flag here lets the next 311 response re-arm this timer, which keeps
                // the update cycle going.
                timersStopped = false;
                sendDecodeStatus();
                break;
            case DECODE_SUCCESS_COUNT_CHECK_TIMER: {
                if (!hdcamSettings.isDecodeCheckEnabled()) {
                    return ScreenResult.NOT_CHANGE;
                }
                if (!timersStopped) {
                    int videoDecodeSuccessCount = this.connectionManager.getVideoDecodeSuccessCount();
                    CameraLogger.debug("[CAMERA_LOG] [" + getClass().getSimpleName() + "] getVideoDecodeSuccessCount=" + videoDecodeSuccessCount);
                    // A count of zero or less shows dialog 35 and does not re-arm the check; a
                    // positive count re-arms it through requestUpnpSettings.
                    if (videoDecodeSuccessCount <= 0) {
                        this.viewController.showDialog(35);
                    } else {
                        this.requestUpnpSettings();
                    }
                }
                break;
            }
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onExitHmdect() {
        AppSession.getInstance().reset();
        AppPreferences.getInstance().reset();
        return super.onExitHmdect();
    }

    public ScreenResult checkExpandSystem() {
        // Only the HDCAM_EXPAND_YOUR_SYSTEM screen reacts; on any other screen this does nothing.
        switch (viewController.getCurrentScreen()) {
            case HDCAM_EXPAND_YOUR_SYSTEM:
                viewController.postUiEvent(UiEvent.START_HOMESECURITY_TOP);
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.HNC800_CAMERA_LIST;
    }

    /**
     * Adds interface version 350 and the current connection type to the object from
     * getConnectParam and sends it as request 1, whose response handleResponse handles in case 1.
     * When the put fails, only an error is logged and the request is still sent.
     */
    public ScreenResult sendInterfaceInfo() {
        JSONObject firstJSONParse = HdCameraManager.getInstance().getConnectParam();
        try {
            firstJSONParse.put("dataInterfaceVer", 350);
            firstJSONParse.put("connectionType", this.connectionManager.getConnectionType());
        } catch (JSONException ex) {
            CameraLogger.error("Interface Version put error...");
        }
        sendHttpRequest(1, firstJSONParse);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onVianaConnect() {
        // Connects only from state 0 or 4 (logged as initial and disconnected); both paths set the
        // view context first because vianaConnect follows it. Any other state is logged as a
        // mismatch.
        switch (this.connectionManager.getVianaState()) {
            case 0:
                CameraLogger.info("eventVianaConnect VIANA_INITIAL -> vianaConnect");
                connectionManager.setApplicationContext(this.viewController.getViewContext());
                connectionManager.vianaConnect(1);
                break;
            case 4:
                CameraLogger.info("eventVianaConnect VIANA_DISCONNECTED -> vianaConnect");
                connectionManager.setApplicationContext(this.viewController.getViewContext());
                connectionManager.vianaConnect(1);
                break;
            default:
                CameraLogger.error("ConnectState mismatch! -> " + connectionManager.getVianaState());
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onUiEvent(UiEvent uiEvent) {
        int rsp;
        JSONObject param;
        switch (uiEvent) {
            case CAMERA_TO_HOME:
            case CAMERA_COMMON_SETTING_GET:
                // Both events only stop live video here; the 303 response then picks the
                // destination from ConnectionEventHandler's screen field.
                stopAllTimers();
                sendHttpRequest(303, this.cameraState.stopLiveParam);
                break;
            case RECORDING_LIST_DISP:
                viewController.showDialog(1);
                sendHttpRequest(330, null);
                break;
            case DIRECT_BABY_MONITOR_DISP:
            case DIRECT_OUTDOOR_CAMERA_DISP: {
                return openDirectCamera(uiEvent);
            }
            case HD_CAMERA_DISP:
                modelInterface.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                viewController.changeScreen(ScreenId.HNC800_HD_CAMERA);
                // The stored start-live response is cleared when leaving for the HD camera screen.
                responseStore.setStartLiveResponse((JSONObject) null);
                return ScreenResult.HNC800_HD_CAMERA;
            case OPERATION_LIMIT_RELEASE: {
                if (viewController.containsScreen(ScreenId.CAMERA_SELECT)) {
                    viewController.changeScreen(ScreenId.CAMERA_SELECT);
                } else {
                    viewController.showScreen(ScreenId.CAMERA_LIST);
                }
                break;
            }

            case CAMERA_COMMON_SETTING_SET: {
                rsp = 327;
                param = cameraState.commonSettingData;
                sendHttpRequest(rsp, param);
                break;
            }
            case CAMERA_LIST_START_LIVE: {
                // With stored list data or interface 300 support, live video starts directly with
                // 302. Otherwise camera info (301) is fetched first, and its response may start
                // live video through checkRegistration.
                if (!responseStore.cameraListResponse.isNull("data") || hdcamSettings.isDataInterfaceSupported(300)) {
                    this.putStreamInfo(this.cameraState.startLiveParam, true);
                    param = cameraState.startLiveParam;
                    rsp = 302;
                    sendHttpRequest(rsp, param);
                } else {
                    rsp = 301;
                    param = cameraState.cameraInfoParam;
                    sendHttpRequest(rsp, param);
                }
                break;
            }
            case CAMERA_LIST_STOP_LIVE:
                // Unlike CAMERA_LIMIT_STOP_LIVE, this sends stop-live without stopping timers or
                // the local stream.
                sendHttpRequest(303, this.cameraState.stopLiveParam);
                break;
            case CAMERA_LIMIT_STOP_LIVE:
                stopAllTimers();
                connectionManager.stopStreaming();
                sendHttpRequest(303, cameraState.stopLiveParam);
                break;
            case STREAM_RESTART: {
                this.connectionManager.startStreaming();
                this.viewController.refreshView();
                break;
            }
            case CAMERA_STATE_NG_PUSH:
                updateDeviceStatus();
                break;
            case CAMERA_START_RELAY_TIMER:
                resolveChangePasswordState();
                break;
            case CAMERA_START_DECODE_COUNT_TIMER: {
                requestUpnpSettings();
                break;
            }
            case OUTDOOR_CAMERA_DISP: {
                stopAllTimers();
                connectionManager.stopStreaming();
                // The live-start event is raised before the outdoor screen is shown, after timers
                // and the current stream have stopped.
                viewController.sendUiEvent(UiEvent.CAMERA_LIST_START_LIVE);
                viewController.showScreen(ScreenId.OUTDOOR_CAMERA);
                return ScreenResult.OUTDOOR_BABY_CAMERA;
            }
            case BABY_MONITOR_DISP: {
                stopAllTimers();
                connectionManager.stopStreaming();
                viewController.sendUiEvent(UiEvent.CAMERA_LIST_START_LIVE);
                viewController.showScreen(ScreenId.BABY_MONITOR);
                return ScreenResult.OUTDOOR_BABY_CAMERA;
            }
            case GET_DECT_CAMERA_INFO:
                rsp = 301;
                param = cameraState.cameraInfoParam;
                sendHttpRequest(rsp, param);
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    protected void resolveChangePasswordState() {
        // Both timers start only while playing over a relay connection; the decode-count timer
        // also needs connection type 1.
        if (this.connectionManager.isPlaying() && this.connectionManager.isRelayConnected()) {
            this.modelInterface.startTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
            if (this.connectionManager.getConnectionType() == 1) {
                this.modelInterface.startTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
            }
        }
    }

    protected void requestUpnpSettings() {
        // Re-arms only the decode-count check, under the same playing, relay and type-1 conditions
        // as resolveChangePasswordState.
        if (this.connectionManager.isPlaying() && this.connectionManager.isRelayConnected() && this.connectionManager.getConnectionType() == 1) {
            this.modelInterface.startTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
        }
    }

    protected void stopAllTimers() {
        // The flag is set before the timers stop, so a state timer that still fires clears it
        // again.
        timersStopped = true;
        modelInterface.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
        modelInterface.stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
        modelInterface.stopTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
    }

    public ScreenResult returnToCameraList() {
        viewController.changeScreen(ScreenId.CAMERA_LIST);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onMaintenanceModeFanProfiles(UiEvent event) {
        JSONObject maintenanceParams = new JSONObject();
        try {
            switch (event) {
                case FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN: {
                    maintenanceParams.put("mode", 1);
                    connectionManager.sendHttpRequest(8, 115, maintenanceParams, null);
                    scheduleDelayedExit(false);
                    viewController.restartScreen(viewController.getTopScreen());
                    break;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }
}
