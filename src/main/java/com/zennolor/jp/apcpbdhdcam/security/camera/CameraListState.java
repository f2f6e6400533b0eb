/*
 * Drives the camera list screen by exchanging numbered requests and replies. UI events send
 * requests through sendRequest; onResponse lets handleErrorResult see each reply's result field
 * first, then routes the reply by its code; timers started through callManager come back through
 * onTimerExpired. State is shared through the CameraSettings2 singleton (store, the parameters for
 * outgoing requests), the SystemSettings singleton (cache, the JSON that was received) and the
 * liveStopped and needsRefresh flags. Several actions first send request 303 and finish their work
 * in the 303 reply, chosen by ConnectionEventHandler's screen. onDestroy resets both singletons.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import android.content.ContentResolver;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for the camera list screen. Its timers, live stream and cached JSON persist between
 * callbacks, so every path that leaves the live view stops them through stopTimers and
 * networkController.stopLive.
 */
@Deprecated
public class CameraListState extends BaseApiHandler {
    /** The screen handleErrorResult chose for the response it took. */
    private ScreenResult pendingResult = ScreenResult.NOT_CHANGE;
    /**
     * Holds the parameter objects sent with requests: liveStartParams, stopLiveParams,
     * cameraListParams, recordListParams, commonSettings and others.
     */
    public CameraSettings2 store = CameraSettings2.getInstance();
    /**
     * Holds the JSON received from replies. An empty settingsData "data" entry means no camera
     * list has been fetched yet, and CAMERA_LIST_START_LIVE relies on that.
     */
    public com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings cache = com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings.getInstance();

    /**
     * Set when handleErrorResult takes a 1000 result. The next 311 reply, when the camera list is
     * showing, redraws the view once and clears the flag.
     */
    private boolean needsRefresh;
    /**
     * Set true by stopTimers and cleared when CAMERA_STATE_UPDATE expires. While it is true, 311
     * replies do not restart the state poll and the decode-count check does nothing.
     */
    private boolean liveStopped = false;

    /**
     * Selects the live tab before showing the screen. DIRECT_BABY_MONITOR_DISP opens the baby
     * monitor, and any other event opens the outdoor camera.
     */
    private ScreenResult openOutdoorOrBabyCamera(UiEvent event) {
        viewManager.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
        if (event == UiEvent.DIRECT_BABY_MONITOR_DISP) {
            viewManager.showScreen(ScreenId.BABY_MONITOR);
        } else {
            viewManager.showScreen(ScreenId.OUTDOOR_CAMERA);
        }
        return ScreenResult.OUTDOOR_BABY_CAMERA;
    }

    @Override
    public ScreenResult goToCameraList() {
        // Only switches the view; the returned result leaves the current screen type unchanged.
        viewManager.setView(ScreenId.CAMERA_LIST);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.CAMERA_LIST;
    }

    @Override
    public ScreenResult onResponse(int type, int result, int code, JSONObject body, UiEvent event) {
        // A JSONException from any branch is logged here, and the method then returns NOT_CHANGE.
        try {
            logPacket("RECV", code, body);
            ConnectionEventHandler connectionEventHandler = ConnectionEventHandler.getInstance();
            // handleErrorResult may consume the reply, for example result 100 or 1000. In that
            // case the code switch below is skipped and its recorded screen is returned.
            if (handleErrorResult(code, body)) {
                return pendingResult;
            }

            switch (code) {
                case 1:
                    int loginResult = body.getInt("result");
                    CameraSettings.getInstance().setLoginView(loginResult);
                    // Defaults to 100 when the reply has no data object or no dataInterfaceVer. A
                    // body of {"result":0} therefore stores version 100.
                    int version = 100;
                    JSONObject data = body.optJSONObject("data");
                    if (data != null && data.has("dataInterfaceVer")) {
                        version = data.getInt("dataInterfaceVer");
                    }
                    cameraSettings.setInterfaceVersion(version);
                    viewManager.notifyCodeWithData(code, type, body, event);
                    break;
                case 301:
                    // The whole reply is kept as the camera list. When the list screen is showing,
                    // checkCameraStatus decides whether to start live; otherwise the reply is
                    // passed on to the view.
                    cache.settingsData = body;
                    if (viewManager.getScreenState() == ScreenId.CAMERA_LIST) {
                        checkCameraStatus();
                    } else {
                        viewManager.notifyCodeWithData(code, type, body, event);
                    }
                    break;
                case 302: {
                    // Marks that this 302 reply also filled in the camera list, so the loading
                    // view must be hidden even when starting the video fails.
                    boolean removeMacList = false;
                    if (cameraSettings.hasPendingRequest(300)) {
                        JSONObject data2 = body.optJSONObject("data");
                        // Applies only while request 300 is pending, the reply carries cameraArray
                        // and no list is cached. isNull is also true when the "data" key is
                        // absent.
                        if (data2 != null && data2.has("cameraArray") && cache.settingsData.isNull("data")) {
                            // Round-tripping through toString gives the cache its own JSONObject
                            // instead of sharing body.
                            cache.settingsData = new JSONObject(body.toString());
                            removeMacList = true;
                        }
                    }
                    cache.cameraStatus = body;
                    // A reply without "data" throws here, and the catch below ends handling with
                    // NOT_CHANGE.
                    JSONObject data2 = (JSONObject) body.get("data");
                    applyCameraQuality(data2, true);
                    // Calls the timer handler directly. This clears liveStopped and sends request
                    // 311 at once, without waiting for the first poll.
                    onTimerExpired(TIMER_TYPE.CAMERA_STATE_UPDATE);
                    // Arms the relay timer only once live is available and video is open; see
                    // startRelayTimer.
                    startRelayTimer();
                    int port = data2.getInt("videoPort");
                    // Opens video on the port from the reply. On failure, timers are stopped,
                    // streaming is disabled, video is released and an error is recorded, and the
                    // loading view stays up unless this reply filled the camera list.
                    if (!this.networkController.startVideo(port, true)) {
                        if (removeMacList) {
                            viewManager.hideOnMainThread();
                        }
                        stopTimers();
                        this.networkController.setStreamingEnabled(false);
                        this.networkController.releaseVideo();
                        viewManager.addErrorStack(1, "StartVideo Error:4 screen");
                        return ScreenResult.NOT_CHANGE;
                    }
                    viewManager.hideOnMainThread();
                    break;
                }

                case 303:
                    // Continue with the action that was waiting for the live view to stop
                    switch (connectionEventHandler.screen) {
                        // Restarts live with the stored start parameters once the previous stream
                        // has stopped.
                        case CAMERA_FINISH:
                            putStreamInfo(store.liveStartParams, true);
                            sendRequest(302, store.liveStartParams);
                            break;
                        case CAMERA_TO_HOME:
                            // Returns to camera selection when that screen is still in the stack;
                            // otherwise it goes to the start home screen and reports HOME.
                            if (viewManager.hasScreenInStack(ScreenId.CAMERA_SELECT)) {
                                viewManager.setView(ScreenId.CAMERA_SELECT);
                                return ScreenResult.NOT_CHANGE;
                            }

                            viewManager.setView(ScreenId.START_HOME);
                            return ScreenResult.HOME;
                        case CAMERA_COMMON_SETTING_GET:
                            sendRequest(326, store.commonSettingsGetParams);
                            break;
                        case RECORDING_LIST_DISP: {
                            viewManager.showScreen(ScreenId.RECORDING_DATE_LIST);
                            ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
                            // Reads the saved sort kind, defaulting to 1. Together with the paging
                            // flags it asks for the first 100 recordings, refreshed.
                            int sort = SecuritySettingUtility.getInt(resolver, "recording_date_list_sort_kind", 1);
                            store.recordListParams.put("isGetFirst", true);
                            store.recordListParams.put("getNumber", 100);
                            store.recordListParams.put("sortKind", sort);
                            store.recordListParams.put("isReflesh", true);
                            sendRequest(332, store.recordListParams);
                            // Empties the cached record list so the new screen does not show
                            // entries from an earlier fetch.
                            cache.recordList.put("data", new JSONObject());
                            cache.recordList.getJSONObject("data").put("recordList", new JSONArray());
                            // Timers and live are stopped before reporting REC_LIST, so no state
                            // poll or relay check runs behind the recording list.
                            stopTimers();
                            this.networkController.stopLive();
                            return ScreenResult.REC_LIST;
                        }
                        case CAMERA_LIMIT_STOP_LIVE:
                            viewManager.hideOnMainThread();
                            break;
                        default:
                            break;
                    }
                    break;
                case 311:
                    // Replies that arrive after leaving the list screen are dropped. Because the
                    // poll is not restarted here, the CAMERA_STATE_UPDATE cycle ends.
                    if (viewManager.getScreenState() != ScreenId.CAMERA_LIST) {
                        return ScreenResult.NOT_CHANGE;
                    }
                    // Restarts the state poll for the next cycle unless stopTimers ran since the
                    // last expiry.
                    if (!this.liveStopped) {
                        this.callManager.startTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                    }
                    updateCameraList(body);
                    viewManager.showOnMainThread();
                    if (this.needsRefresh) {
                        viewManager.refreshCurrentView();
                        this.needsRefresh = false;
                    }
                    break;
                case 327:
                    viewManager.hideOnMainThread();
                    break;
                case 330:
                    // The 330 reply, sent from RECORDING_LIST_DISP, stops live through a 303
                    // request; the 303 reply then acts on ConnectionEventHandler's screen.
                    sendRequest(303, store.stopLiveParams);
                    break;
                case 326:
                    cache.commonSettingsResponse = body;
                    // Keeps the settings payload in store so CAMERA_COMMON_SETTING_SET can send it
                    // back with request 327.
                    store.commonSettings = body.getJSONObject("data");
                    viewManager.showScreen(ScreenId.CAMERA_LIST_SETTING);
                    break;
                case 310:
                    cache.recordResponse = body;
                    // Marks recording as finished, shows the returned file name, and then stops
                    // live through request 303.
                    store.recordParams.put("recordStatus", 0);
                    viewManager.showRecordedFileName(cache.recordResponse.optJSONObject("data").optString("filename"));
                    sendRequest(303, store.stopLiveParams);
                    break;
                case 356:
                    // Replaces the cached camera list with this reply, like code 301, but always
                    // passes it on to the view.
                    cache.settingsData = body;
                    viewManager.notifyCodeWithData(code, type, body, event);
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
    public ScreenResult onTimerExpired(TIMER_TYPE type) {
        switch (type) {
            case CAMERA_STATE_UPDATE:
                // Clearing liveStopped lets the coming 311 reply restart this poll, which keeps
                // the cycle going.
                this.liveStopped = false;
                refreshCameraList();
                break;
            case RELAY_LIMIT_STREAMING_TIMER:
                // The relay timer is re-armed until handleFinishTransfer returns true. Then the
                // CAMERA_LIMIT_STOP_LIVE tab is selected and the timer is not restarted.
                if (!viewManager.handleFinishTransfer()) {
                    startRelayTimer();
                    break;
                } else {
                    viewManager.selectTab(UiEvent.CAMERA_LIMIT_STOP_LIVE);
                    break;
                }
            case DECODE_SUCCESS_COUNT_CHECK_TIMER:
                // With no active session the check ends without re-arming.
                if (!this.cameraSettings.isSessionActive()) {
                    return ScreenResult.NOT_CHANGE;
                }
                if (!this.liveStopped) {
                    int count = this.networkController.getVideoDecodeSuccessCount();
                    CameraLogger.logTrace("[CAMERA_LOG] [" + getClass().getSimpleName() + "] getVideoDecodeSuccessCount=" + count);
                    // A count of 0 or less shows dialog 35 and ends the check. For example, count
                    // 0 gives the dialog, while count 3 re-arms the timer for another look.
                    if (count <= 0) {
                        viewManager.showDialogCameraActivity(35);
                        break;
                    } else {
                        startDecodeCountTimer();
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onWebApiCallback(HttpRequest request) {
        CameraLogger.logTrace("[CAMERA_LIST] RECV RequestCode=" + request.getRequestCode());
        super.onWebApiCallback(request);
        switch (request.getRequestCode()) {
            case 10010: {
                // Records registration state 1, 2 for this app context.
                SecurityNotifier.getInstance().storeRegistrationState(ModelInterface.getInstance().getAppContext(), 1, 2);
                break;
            }
            case 10015: {
                // Save the forwarding place reported for the current camera
                JSONObject responseJson = request.parseResponseJson();
                if (responseJson == null) {
                    return ScreenResult.NOT_CHANGE;
                }
                // If parsing fails, place stays 0, and that 0 is still saved for the current
                // camera.
                int place = 0;
                try {
                    place = responseJson.getJSONObject("data").getInt("forwardingPlace");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cameraSettings.saveForwardingPlace(cameraSettings.getCameraNo(), place);
                return ScreenResult.NOT_CHANGE;
            }
            case 10018: {
                // Store the VIANA ID and certificate of the camera
                JSONObject jsonObject = request.parseResponseJson();
                if (jsonObject == null) {
                    return ScreenResult.NOT_CHANGE;
                }
                try {
                    // The ID and certificate are stored only for result 0. Each value goes into
                    // its own column for the current camera number, and each save result is
                    // logged.
                    if (jsonObject.getInt("result") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            String strVianaID;
                            String strCert;
                            int cameraNo = cameraSettings.getCameraNo();
                            // Store VIANA ID
                            strVianaID = data.getString("vianaID");
                            ContentResolver cr = this.callManager.getAppContext().getContentResolver();
                            boolean result = SecurityExtDeviceInfoUtility.setStringColumn(cr, cameraNo,
                                    "viana_id", strVianaID);
                            CameraLogger.logInfo("Save results of VIANA_ID : " + result);
                            // Store certificate
                            strCert = data.getString("cert");
                            cr = this.callManager.getAppContext().getContentResolver();
                            result = SecurityExtDeviceInfoUtility.setStringColumn(cr, cameraNo,
                                    "certificate", strCert);
                            CameraLogger.logInfo("Save results of CERTIFICATE : " + result);
                            CameraLogger.logTrace("Certificate is " + strCert);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 10301: {
                // Stores the parsed reply as the camera list and selects the live tab; this code
                // does not notify the view.
                this.cache.setSettingsData(request.parseResponseJson());
                this.viewManager.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
                return ScreenResult.NOT_CHANGE;
            }
            default:
                return ScreenResult.NOT_CHANGE;
        }
        viewManager.notifyAvEvent(request);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult requestInterfaceVersion() {
        JSONObject anObject = CameraSettings.getInstance().getAuthJson();
        try {
            anObject.put("dataInterfaceVer", 350);
            anObject.put("connectionType", this.networkController.getConnectionType());
        } catch (JSONException e) {
            CameraLogger.logErrorTrace("Interface Version put error...");
        }
        sendRequest(1, anObject);
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public void onResume() {
        // Stops timers and the local stream, then sends request 303. Its reply then acts on
        // whatever screen ConnectionEventHandler holds.
        super.onResume();
        stopTimers();
        networkController.stopLive();
        sendRequest(303, store.stopLiveParams);
    }

    @Override
    public void onPause() {
        // Stops only locally; unlike onResume, no request is sent to the device.
        super.onPause();
        stopTimers();
        this.networkController.stopLive();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopTimers();
        this.networkController.stopLive();
        // Also stops any stream left running, then turns the speaker on.
        this.callManager.setSpeakerOn(true);
    }

    @Override
    public ScreenResult onBack() {
        // Only the two screens below react to back; every other screen ignores it and returns
        // NOT_CHANGE.
        switch (viewManager.getScreenState()) {
            case HDCAM_EXPAND_YOUR_SYSTEM:
                viewManager.switchViewItem(UiEvent.START_HOMESECURITY_TOP);
                break;
            case HDCAM_DEREGISTRATION:
                // With no base info, back goes to the start camera-selection top; otherwise it
                // goes to camera selection.
                if (callManager.getBaseInfoCount(true) == 0) {
                    viewManager.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
                } else {
                    viewManager.selectTab(UiEvent.CAMERA_SELECT);
                }
                break;
            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onVianaConnect() {
        // Connects only from states 0 and 4, then sets state 1. Any other state is logged and no
        // connection is attempted.
        switch (networkController.getConnectState()) {
            case 0:
                CameraLogger.logInfo("eventVianaConnect VIANA_INITIAL -> vianaConnect");
                networkController.connect(viewManager.getActivityContext());
                networkController.setConnectState(1);
                break;
            case 4:
                CameraLogger.logInfo("eventVianaConnect VIANA_DISCONNECTED -> vianaConnect");
                networkController.connect(viewManager.getActivityContext());
                networkController.setConnectState(1);
                break;
            default:
                CameraLogger.logErrorTrace("ConnectState mismatch! -> " + networkController.getConnectState());
                break;
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onUiEvent(UiEvent event) {
        try {
            switch (event) {
                case CAMERA_LIST_START_LIVE: {
                    // With no cached camera list and no request 300 pending, the list is fetched
                    // first (301), and its reply starts live through checkCameraStatus. Otherwise
                    // live starts directly with 302.
                    if (cache.settingsData.isNull("data") && !cameraSettings.hasPendingRequest(300)) {
                        sendRequest(301, store.cameraListParams);
                        return ScreenResult.NOT_CHANGE;
                    } else {
                        putStreamInfo(store.liveStartParams, true);
                        sendRequest(302, store.liveStartParams);
                        return ScreenResult.NOT_CHANGE;
                    }
                }
                case CAMERA_LIST_STOP_LIVE:
                    sendRequest(303, store.stopLiveParams);
                    break;
                case CAMERA_TO_HOME:
                case CAMERA_COMMON_SETTING_GET:
                    // Timers stop but the stream is kept. The navigation itself happens in the 303
                    // reply, driven by ConnectionEventHandler's screen.
                    stopTimers();
                    sendRequest(303, store.stopLiveParams);
                    break;
                case OUTDOOR_CAMERA_DISP: {
                    stopTimers();
                    this.networkController.stopLive();
                    viewManager.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
                    viewManager.showScreen(ScreenId.OUTDOOR_CAMERA);
                    return ScreenResult.OUTDOOR_BABY_CAMERA;
                }
                case BABY_MONITOR_DISP: {
                    stopTimers();
                    this.networkController.stopLive();
                    viewManager.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
                    viewManager.showScreen(ScreenId.BABY_MONITOR);
                    return ScreenResult.OUTDOOR_BABY_CAMERA;
                }
                case HD_CAMERA_DISP:
                    // Stops only the state poll. Clearing settingsData makes the next
                    // CAMERA_LIST_START_LIVE fetch the camera list again through 301.
                    callManager.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                    viewManager.setView(ScreenId.HD_CAMERA);
                    cache.setSettingsData((JSONObject) null);
                    return ScreenResult.HOME;
                case CAMERA_COMMON_SETTING_DISP:
                    // Requests resource control 5. CAMERA_COMMON_SETTING_GET is passed as the
                    // event to follow, and that event in turn stops live through 303.
                    ResourceControl.getInstance().requestResourceControl(5,
                            UiEvent.CAMERA_COMMON_SETTING_GET);
                    break;
                case OPERATION_LIMIT_RELEASE:
                    // Returns to camera selection if it is in the stack; otherwise shows the
                    // camera list. Then releases resource control 6.
                    if (viewManager.hasScreenInStack(ScreenId.CAMERA_SELECT)) {
                        viewManager.setView(ScreenId.CAMERA_SELECT);
                    } else {
                        viewManager.showScreen(ScreenId.CAMERA_LIST);
                    }

                    ResourceControl.getInstance().requestResourceControl(6, null);
                    break;
                case STREAM_RESTART:
                    this.networkController.restartStream();
                    viewManager.hideOnMainThread();
                    break;
                case CAMERA_COMMON_SETTING_SET:
                    sendRequest(327, store.commonSettings);
                    break;
                case RECORDING_LIST_DISP:
                    // Shows dialog 1 while request 330 runs; the 330 reply goes on to request 303.
                    viewManager.showDialogCameraActivity(1);
                    sendRequest(330, null);
                    break;
                case CAMERA_STATE_NG_PUSH:
                    handleCameraStateNg();
                    break;

                case CAMERA_START_RELAY_TIMER:
                    startRelayTimer();
                    break;

                case CAMERA_LIMIT_STOP_LIVE:
                    // Stops locally and also asks the device to stop. The 303 reply for
                    // CAMERA_LIMIT_STOP_LIVE then hides the loading view.
                    stopTimers();
                    this.networkController.stopLive();
                    sendRequest(303, store.stopLiveParams);
                    break;
                case CAMERA_START_DECODE_COUNT_TIMER:
                    startDecodeCountTimer();
                    break;
                case GET_DECT_CAMERA_INFO:
                    sendRequest(301, store.cameraListParams);
                    break;
                case DIRECT_BABY_MONITOR_DISP:
                case DIRECT_OUTDOOR_CAMERA_DISP:
                    return openOutdoorOrBabyCamera(event);

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Handles result codes that need special treatment before the response itself is processed.
     *
     * @return true if the response has been handled here
     */
    public boolean handleErrorResult(int code, JSONObject body) {
        // Reset on every call so a value from an earlier reply is never returned.
        pendingResult = ScreenResult.NOT_CHANGE;
        try {
            // The result field of every reply is kept as streamMode. A reply without it throws,
            // and the method then returns false so onResponse goes on to its code switch.
            cache.streamMode = body.getInt("result");
            switch (cache.streamMode) {
                case 100:
                    viewManager.hideOnMainThread();
                    viewManager.showMessage(R.string.other_user_accessing);
                    return true;
                case 1000:
                    // While request 300 is pending and the reply carries cameraArray, the body is
                    // copied into both the camera list and the camera status with result forced to
                    // 0. In every case the state is then refetched through 311 and the next redraw
                    // is flagged.
                    if (cameraSettings.hasPendingRequest(300)) {
                        JSONObject data = body.optJSONObject("data");
                        if (data != null && data.has("cameraArray")) {
                            cache.settingsData = new JSONObject(body.toString());
                            cache.cameraStatus = new JSONObject(body.toString());
                            cache.settingsData.put("result", 0);
                            viewManager.hideOnMainThread();
                        }
                    }
                    refreshCameraList();
                    this.needsRefresh = true;
                    return true;
                case 10000:
                case 10002:
                    // These results are consumed only for code 311, where the state poll is
                    // re-armed without touching the list. For other codes the reply continues to
                    // the code switch.
                    if (code == 311) {
                        callManager.startTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                        return true;
                    }
                    return false;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ScreenResult resolveHomeState() {
        ScreenResult result = ScreenResult.NOT_CHANGE;
        if (this.networkController.isVianaConnecting() || this.networkController.isVianaReconnecting()) {
            // A stopped connection creates a suspend state set to 0 and keeps the screen.
            if (this.networkController.isVianaStopped()) {
                viewManager.createSuspendState();
                viewManager.getSuspendState().setState(0);
            } else {
                if (viewManager.hasStartActivity()) {
                    viewManager.finishAllActivities();
                    viewManager.finishStartActivity();
                }
                // After open activities are closed, no base info resets standby and keeps the
                // screen. Otherwise the start activity is finished and HOME is returned.
                if (this.callManager.getBaseInfoCount(true) == 0) {
                    viewManager.resetStandby();
                } else {
                    viewManager.finishStartActivity();
                    result = ScreenResult.HOME;
                }
            }
        }
        return result;
    }

    /**
     * Scans cameraArray for deviceStatus 2. The first match starts live and returns, leaving the
     * loading view to the 302 reply. Statuses [1, 2, 2] send a single 302 at index 1, and a list
     * with no 2 just hides the loading view.
     */
    public void checkCameraStatus() {
        try {
            JSONObject data = this.cache.settingsData.getJSONObject("data");
            JSONArray array = data.getJSONArray("cameraArray");

            for (int i = 0; i < array.length(); i++) {
                data = array.getJSONObject(i);
                int status = data.getInt("deviceStatus");

                if (status == 2) {
                    putStreamInfo(store.liveStartParams, true);
                    sendRequest(302, store.liveStartParams);
                    return;
                }
            }

            viewManager.hideOnMainThread();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void stopTimers() {
        // liveStopped is set before the timers are stopped, so a 311 reply still on its way does
        // not restart the state poll.
        this.liveStopped = true;
        this.callManager.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
        this.callManager.stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
        this.callManager.stopTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
    }

    protected void startRelayTimer() {
        // Relay timing needs live available and video open. The decode-count check is also armed
        // only for connection type 4.
        if (this.networkController.isLiveAvailable() && this.networkController.isVideoOpen()) {
            this.callManager.startTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
            if (this.networkController.getConnectionType() == 4) {
                this.callManager.startTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
            }
        }
    }

    protected void startDecodeCountTimer() {
        // Uses the same three conditions startRelayTimer uses for the decode-count check, so each
        // re-arm from onTimerExpired checks them again.
        if (this.networkController.isLiveAvailable() && this.networkController.isVideoOpen() && this.networkController.getConnectionType() == 4) {
            this.callManager.startTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
        }
    }

    /**
     * Asks for the camera state (311). Its reply stores the state for the list, re-arms the
     * CAMERA_STATE_UPDATE poll and redraws the view once when needsRefresh is set.
     */
    private void refreshCameraList() {
        sendRequest(311, null);
    }

    /** A camera-state-NG push fetches the camera state at once instead of waiting for the poll. */
    private void handleCameraStateNg() {
        refreshCameraList();
    }

    @Override
    public ScreenResult onMaintenanceFinished(UiEvent event) {
        JSONObject json = new JSONObject();
        try {
            // Only FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN acts. It sends request 115 with mode 1
            // through screen 8, disables streaming and notifies the current activity class.
            switch (event) {
                case FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN: {
                    json.put("mode", 1);
                    this.networkController.sendRequestWithScreen(8, 115, json, null);
                    this.networkController.setStreamingEnabled(false);
                    viewManager.notifyActivityClass(viewManager.getCurrentActivityClass());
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
    public ScreenResult onDestroy() {
        // Both shared singletons are reset before super runs, so a later handler starts with no
        // cached camera data or stored request parameters.
        CameraSettings2.getInstance().reset();
        com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings.getInstance().reset();
        return super.onDestroy();
    }

    /** Keeps the 311 camera-state reply where the camera list screen reads it (statusData). */
    private void updateCameraList(JSONObject body) {
        cache.statusData = body;
    }
}
