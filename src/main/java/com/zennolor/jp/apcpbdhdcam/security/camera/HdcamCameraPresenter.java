/*
 * Turns camera-screen input into navigation and outgoing requests, and sends the replies back to
 * the view manager. Back presses, UI events, timers, connection changes and session checks arrive
 * through the overridden handler methods. Each becomes a screen change, a timer stop or a request
 * built from the shared CameraSettings2 parameter objects. Replies arrive through
 * onWebSocketResponse, which handles a few request codes itself, such as starting the stream,
 * storing login data or building record lists, and passes most others to
 * viewManager.handleResponse. Live streaming depends on call order: CAMERA_LIST_START_LIVE sends
 * 30301, and the stream starts only when that reply arrives while the FeatureMapProvider status is
 * still PROCESSING.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import android.content.ContentResolver;

import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.util.app.FeatureMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.app.ModeMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamDeregistrationSelectActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamRecordingDateListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamRecordingListActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.smartrecording.SmartRecordingConfigureTriggerActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.HdcamerasRecordingPlayActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the HD camera screens. It uses the viewManager, networkController, callManager and
 * cameraSettings members it inherits, together with the singletons captured in its constructor.
 */
public class HdcamCameraPresenter extends BaseApiHandler {

    private NetworkJsonBuilder webSocketClient;
    /**
     * ApiClient singleton used for the recording flows. Each new recording request resets it
     * first, each cancel event calls cancelRequests(true) on it, and requestSystemInfo starts
     * request 30000 on it.
     */
    private ApiClient recordingNetwork;

    /**
     * Shared CameraSettings2 singleton that holds the parameter objects the recording and playback
     * requests send: dateListParams, recordListParams, deleteDateParams, deleteParams, playParams
     * and playControlParams. Because it is a singleton, values put here stay visible to later
     * requests until onDestroy resets it.
     */
    private CameraSettings2 requestParams;
    /**
     * SystemSettings singleton. HD_CAMERA_DISP clears its settings data and onDestroy resets it.
     */
    private SystemSettings appState;

    /**
     * Set to true by the delete-all paths and by a date delete started from HDCAM_RECORDING_LIST
     * or HDCAM_REC_PLAY. Set to false by a selective delete or by a date delete started from any
     * other screen.
     */
    private boolean isRecordingListRequest;
    /**
     * Counts HDCAM_REC_PLAY_START events for the trace log only. It starts at 0 and is never reset
     * here.
     */
    private int playStartCount;

    /**
     * Captures the singleton instances once. Every presenter instance therefore shares the same
     * parameter and state objects.
     */
    public HdcamCameraPresenter() {
        this.webSocketClient = NetworkJsonBuilder.getInstance();
        this.recordingNetwork = ApiClient.getInstance();

        this.requestParams = CameraSettings2.getInstance();
        this.appState = SystemSettings.getInstance();
        this.isRecordingListRequest = false;

    }


    //  no longer sends anything; only logs the call.
    @Deprecated
    private void sendPropertiesRequest(int requestCode, Properties properties){
        CameraLogger.logTrace("[Deprecated] sendPropertiesRequest");
    }

    //  no longer sends anything; only logs the call.
    @Deprecated
    private void sendJsonRequest(int requestCode, JSONObject param) {
        CameraLogger.logTrace("[Deprecated] sendJsonRequest");
    }

    /**
     *  handles the relay limit streaming timers while the packet network is connected.
     * @param type occured timer.
     */
    private void handleRelayLimitTimer(TIMER_TYPE type) {
        // Relay limit timers matter only on a packet connection. On any other connection they are
        // dropped without effect.
        if(!networkController.isPacketConnected()){
            return;
        }

        switch(type){
            case RELAY_LIMIT_STREAMING_TIMER_FIRST_1MIN:
            case RELAY_LIMIT_STREAMING_TIMER_FIRST_2MIN:
            case RELAY_LIMIT_STREAMING_TIMER:
                // A limit timer that fires while the view is active but not yet logged in is
                // ignored. The 30103 login reply re-checks the connection code and raises the
                // limit itself if needed, so the limit is not lost.
                if(viewManager.isActive() && !networkController.isLoggedIn()){
                    CameraLogger.logTrace("limit timer recived in not login.");
                    return;
                }
                viewManager.onRelayLimitReached();
                break;
            default:
                break;
        }
    }

    @Override
    public ScreenResult getScreenType() {
        return ScreenResult.HOME;
    }


    @Override
    public ScreenResult onTimerExpired(TIMER_TYPE type) {
        // Every timer type leaves the screen unchanged. Timers only trigger notifications to the
        // view manager.
        ScreenResult result = ScreenResult.NOT_CHANGE;
        switch(type) {
            case HDCAM18_DISCONNECTED_WEBSOCKET_TIMER:
                viewManager.notifyWebsocketDisconnected();
                break;
            case RELAY_LIMIT_STREAMING_TIMER_FIRST_1MIN:
            case RELAY_LIMIT_STREAMING_TIMER_FIRST_2MIN:
            case RELAY_LIMIT_STREAMING_TIMER:
                handleRelayLimitTimer(type);
                break;
            default:
                break;
        }
        return result;
    }


    @Override
    public void onConnectionChanged(boolean connectedAsApMode, String updateSsid) {
        // The base class handles the change first. The home-specific steps below run after it.
        super.onConnectionChanged(connectedAsApMode, updateSsid);
        // Only on the START_HOME screen is the scan timer cleared and the new AP-mode flag passed
        // on as a security state change.
        if(viewManager.getCurrentScreenId() == ScreenId.START_HOME){
            viewManager.clearScanTimer();
            viewManager.notifySecurityStateChanged(connectedAsApMode);
        }
    }

    @Override
    public ScreenResult requestSessionCheck() {
        // Sends the auth JSON from the CameraSettings singleton as request 30103. Its reply is
        // handled in the 30103 case of onWebSocketResponse, which stores the login password and
        // marks the session as logged in.
        JSONObject param = CameraSettings.getInstance().getAuthJson();
        viewManager.createRequest(30103, param);
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * navigates back from the current activity.
     */
    @Override
    public ScreenResult onBack() {
        // Matching uses exact class identity, so a subclass of any listed activity falls through
        // to the final else branch.
        Class<? extends Object> activity = this.viewManager.getCurrentActivityClass();
        if(activity == HdcamActivity.class){
            // Leaving the live camera screen selects CAMERA_FINISH and then asks the network
            // controller to disconnect from the camera.
            this.viewManager.selectTab(UiEvent.CAMERA_FINISH);
            networkController.executeHdcamDisconnect();
        } else if(activity == SmartRecordingConfigureTriggerActivity.class){
            this.viewManager.setView(ScreenId.SMART_RECORDING_LIST);
        } else if(activity == HdcamRecordingDateListActivity.class){
            this.viewManager.selectTab(UiEvent.HDCAM_RECORDING_LIST_FINISH);
        } else if(activity == HdcamRecordingListActivity.class){
            this.viewManager.setView(ScreenId.HDCAM_RECORDING_DATE_LIST);
        } else if(activity == HdcamerasRecordingPlayActivity.class){
            this.viewManager.selectTab(UiEvent.HDCAM_REC_FINISH);
        } else if(activity == HdcamDeregistrationSelectActivity.class) {
            this.viewManager.getOriginScreenId();
            // With zero base info entries the user goes back to the start camera-select top.
            // Otherwise they go to the camera selection list.
            if(this.callManager.getBaseInfoCount(true) == 0){
                this.viewManager.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
            } else {
                this.viewManager.selectTab(UiEvent.CAMERA_SELECT);
            }
        } else {
            // Any activity not listed above returns to the home security top.
            this.viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
        }

        // Always reports NOT_CHANGE. Navigation is done entirely through the view manager calls
        // above.
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult onUiEvent(UiEvent viewItem) {
        // Stays NOT_CHANGE for every event except CAMERA_TO_HOME, which sets HOME, and
        // HD_CAMERA_DISP, which returns HOME directly.
        ScreenResult result = ScreenResult.NOT_CHANGE;
        // Any JSONException thrown by the put calls below ends up here. It shows common error
        // dialog 1 with the event name, and the method still returns the current result.
        try {
            // One empty request object shared by the cases that build a request inline: start
            // live, stop live and recording finish.
            JSONObject requestJson = new JSONObject();
            switch (viewItem) {
                case CAMERA_COMMON_SETTING_DISP:
                    this.viewManager.setView(ScreenId.HDCAMERAS_CAMERA_SETTING);
                    break;
                case HDCAM_VIDEO_SETTING_GET_CAM_PROFILE:
                    // Each video and speaker setting event maps to its own request code and hands
                    // over the same shared CameraSettings2 properties. Only the code differs
                    // between these cases.
                    sendPropertiesRequest(100011, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_VIDEO_SETTING_GET_CHANNELS:
                    sendPropertiesRequest(100012, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_VIDEO_SETTING_GET_VIDEO_RECORD:
                    sendPropertiesRequest(100013, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_VIDEO_SETTING_BRIGHTNESS:
                    sendPropertiesRequest(100004, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_VIDEO_SETTING_RESOLUTION:
                    sendPropertiesRequest(100005, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_VIDEO_SETTING_FRAME_RATE:
                    sendPropertiesRequest(100006, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_VIDEO_SETTING_OVERWRITE:
                    sendPropertiesRequest(100007, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_VIDEO_SETTING_ANTI_FLICKER:
                    sendPropertiesRequest(100009, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_VIDEO_SETTING_WDR_HLS:
                    sendPropertiesRequest(100014, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_GET_SPEAKER_VOLUME:
                    sendPropertiesRequest(100016, CameraSettings2.getInstance().properties);
                    break;
                case HDCAM_SET_SPEAKER_VOLUME:
                    sendPropertiesRequest(100017, CameraSettings2.getInstance().properties);
                    break;
                case HDCAMERAS_COMMON_SETTING_DETECTION_DISP:
                    this.viewManager.setView(ScreenId.HDCAMERAS_CAMERA_SETTING_WITH_DETECTION);
                    break;
                case HDCAMERAS_COMMON_SETTING_LIGHTING_DISP:
                    this.viewManager.setView(ScreenId.HDCAMERAS_CAMERA_SETTING_WITH_LIGHTING);
                    break;
                case HDCAM_RECORDING_LIST_DISP:
                    sendJsonRequest(10123, null);
                    break;
                case HDCAM_RECORDING_LIST_FINISH:
                    sendJsonRequest(10124, null);
                    // After the finish request, the HD camera display tab is selected, which
                    // returns to the HD camera screen.
                    this.viewManager.selectTab(UiEvent.HD_CAMERA_DISP);
                    break;
                case HDCAM_REC_GET_DATE_LIST:
                    // Clears earlier ApiClient requests before a new paged request. getNumber is
                    // written into the shared dateListParams, so later page requests that reuse
                    // that object keep the value 100.
                    this.recordingNetwork.resetRequests();
                    this.requestParams.dateListParams.put("getNumber", 100);
                    this.requestRecordingDateListPage();
                    break;
                case HDCAM_REC_GET_DATE_RESULT:
                    this.recordingNetwork.resetRequests();
                    this.requestRecordingDateResult();
                    break;
                case HDCAM_REC_CANCEL_DATE_LIST:
                    // Cancels in-flight requests and stops both date-list timers before sending
                    // cancel request 10111, so neither timer is left running after the cancel.
                    this.recordingNetwork.cancelRequests(true);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_GET_RC_DT_LST_INT);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_GET_RSLT_RC_DT_LST_INT);
                    sendJsonRequest(10111, null);
                    break;
                case HDCAM_REC_DELETE_DATE_ALL_LIST:
                    this.recordingNetwork.resetRequests();
                    this.requestRecordingDeleteAll();
                    break;
                case HDCAM_REC_DELETE_DATE_SELECT_LIST:
                    this.recordingNetwork.resetRequests();
                    this.requestRecordingDateDeleteList();
                    break;
                case HDCAM_REC_DELETE_DATE_RESULT:
                    this.recordingNetwork.resetRequests();
                    this.requestRecordingDateDeleteResult();
                    break;
                case HDCAM_REC_DELETE_CANCEL_DATE_LIST:
                    this.recordingNetwork.cancelRequests(true);
                    // The delete cancel stops all three delete-related timers: delete-all,
                    // individual delete and delete result.
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_RMV_ALL_RC_DT_LST_INT);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_RMV_INDIV_RC_DT_LST_INT);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_GET_RSLT_RMV_RC_DT_LST_INT);
                    sendJsonRequest(10115, null);
                    break;

                case HDCAM_REC_GET_LIST:
                    // Same pattern as the date list: reset, set getNumber to 100 in the shared
                    // recordListParams, then request the page.
                    this.recordingNetwork.resetRequests();
                    this.requestParams.recordListParams.put("getNumber", 100);
                    this.requestRecordingListPage();
                    break;
                case HDCAM_REC_GET_LIST_RESULT:
                    this.recordingNetwork.resetRequests();
                    this.requestRecordingListResult();
                    break;
                case HDCAM_REC_CANCEL_LIST:
                    // Record-list cancel mirrors the date-list cancel: cancel requests, stop both
                    // list timers, then send 10118.
                    this.recordingNetwork.cancelRequests(true);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_GET_RC_LST_INT);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_GET_RSLT_RC_LST_INT);
                    sendJsonRequest(10118, null);
                    break;

                case HDCAM_REC_DELETE_ALL_LIST:
                    this.recordingNetwork.resetRequests();
                    // Each delete path resets ApiClient requests first. The helper methods also
                    // set isRecordingListRequest before sending.
                    this.requestRecordingDeleteAllList();
                    break;
                case HDCAM_REC_DELETE_SELECT_LIST:
                    this.recordingNetwork.resetRequests();
                    this.requestRecordingDeleteSelectList();
                    break;
                case HDCAM_REC_DELETE_RESULT:
                    this.recordingNetwork.resetRequests();
                    this.requestRecordingDeleteResult();
                    break;
                case HDCAM_REC_DELETE_CANCEL_LIST:
                    // Stops the three record-delete timers before sending cancel request 10122.
                    this.recordingNetwork.cancelRequests(true);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_RMV_ALL_RC_LIST_INT);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_RMV_INDIV_RC_LIST_INT);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_GET_RSLT_RMV_RC_LST_INT);
                    sendJsonRequest(10122, null);
                    break;

                case HDCAM_REC_PLAY_START:
                    // Increments before logging, so the first start logs "times: 1".
                    ++playStartCount;
                    CameraLogger.logTrace("CAMERA_LIST_START_LIVE times: " + playStartCount);
                    // Writes the local address, video port and sound port from the
                    // NetworkController singleton into the shared playParams. That object is then
                    // passed along with request 10103.
                    NetworkController currentNetworkController = NetworkController.getInstance();
                    this.requestParams.playParams.put("IPAddress", currentNetworkController.getLocalAddress2());
                    this.requestParams.playParams.put("videoPort", currentNetworkController.getVideoPort());
                    this.requestParams.playParams.put("soundPort", currentNetworkController.getSoundPort());
                    sendJsonRequest(10103, this.requestParams.playParams);
                    break;
                case HDCAM_REC_PLAY_CONTROL:
                    this.requestPlayControl();
                    break;
                case HDCAM_START_TEMPORARY_TALK:
                    sendJsonRequest(10127, null);
                    break;
                case HDCAM_REC_PLAY_STOP:
                    sendJsonRequest(10105, null);
                    break;
                case HDCAM_GET_STATUS:
                    // requestStatus skips request 10307 while cameraSettings reports an alert
                    // showing.
                    requestStatus();
                    break;
                case HDCAM_START_PLAYBACK_SUCCESS:
                    this.viewManager.notifyPlaybackStarted();
                    break;
                case CAMERA_TO_HOME:
                    this.viewManager.setView(ScreenId.START_HOME);
                    // The only case in the switch that changes the returned result.
                    result = ScreenResult.HOME;
                    break;
                case CAMERA_MOVIE_START:
                    JSONObject param = new JSONObject();
                    param.put("triggerDeviceKind", 255);
                    param.put("recordingTime", 900);
                    sendJsonRequest(10107, param);
                    onTimerExpired(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
                    break;
                case CAMERA_MOVIE_END:
                    sendJsonRequest(10108, null);
                    // Ending a movie also stops the HD camera state update timer.
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
                    break;
                case CAMERA_VOICE_START:
                // Full-duplex and half-duplex voice start use the same request 10125. Both end
                // events use 10126.
                case CAMERA_VOICE_START_HALF_DUPLEX:
                    sendJsonRequest(10125, null);
                    break;
                case CAMERA_VOICE_END:
                case CAMERA_VOICE_END_HALF_DUPLEX:
                    sendJsonRequest(10126, null);
                    break;
                case ALERT_STOP:
                    sendJsonRequest(10202, null);
                    break;
                case CAMERA_LIST_START_LIVE:
                    // Streaming state is read once and used for both checks below. When a stream
                    // is already running, the connected state is raised and the local address and
                    // ports go into the request. Otherwise only cameraNo is sent.
                    boolean isInUseCamera = networkController.isVideoStreaming();
                    if (isInUseCamera) {
                        networkController.onConnectedState(true);
                    }

                    requestJson.put("cameraNo", cameraSettings.getSelectedCameraNumber());

                    if (isInUseCamera) {
                        requestJson.put("IPAddress", networkController.getLocalAddress2());
                        requestJson.put("videoPort", networkController.getVideoPort());
                        requestJson.put("soundPort", networkController.getSoundPort());
                    }

                    // Request 30301 is answered in onWebSocketResponse, which sets up stream
                    // crypto and starts the stream from the returned address and ports.
                    this.viewManager.createRequest(30301, requestJson);
                    // The limit timer restarts only on a packet connection and only if it is not
                    // already running, so repeated start events do not reset a countdown in
                    // progress.
                    if (networkController.isPacketConnected()
                            && !cameraSettings.isLimitTimerRunning()) {
                        cameraSettings.restartLimitTimer();
                    }
                    break;

                case CAMERA_LIST_STOP_LIVE:
                    CameraLogger.logTrace("execute stopStream().");

                    // Two separate status checks. The FeatureMapProvider state decides whether
                    // stop request 30302 is sent, and the ModeMapProvider state decides whether
                    // local video is stopped. Each check can skip independently of the other.
                    StatusHolder webSocketStatus = new StatusHolder(new FeatureMapProvider());
                    webSocketStatus.load();
                    if(webSocketStatus.getState() == StatusHolder.State.PROCESSING){
                        //  request stopStream.
                        try {
                            // The stop request names the camera currently in use, not the selected
                            // camera number used when starting.
                            requestJson.put("cameraNo", cameraSettings.getInUseCameraNo());
                            this.viewManager.createRequest(30302, requestJson);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        //  already stopped. ignore request.
                        CameraLogger.logTrace("skip stopStream(). the reason is that the WebSocket stream already stopped.");
                    }
                    StatusHolder streamStatus = new StatusHolder(new ModeMapProvider());
                    streamStatus.load();
                    if(streamStatus.getState() == StatusHolder.State.PROCESSING){
                        //  stop network module streaming.
                        this.networkController.stopVideo();
                    }else{
                        CameraLogger.logTrace("skip stopStream(). the reason is that the stream already stopped.");
                    }
                    // Limit timers are stopped whether or not either stop step above ran.
                    this.cameraSettings.stopLimitTimers();
                    break;

                case CAMERA_FINISH:
                    // Leaving the camera stops both the HD camera info timer and the HD camera
                    // state update timer.
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
                    this.callManager.stopTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
                    break;
                case HD_CAMERA_DISP:
                    // Stops the state timer, switches to the HD camera screen, finishes the
                    // current activity and clears the settings data. It returns HOME at once
                    // instead of reaching the shared return.
                    this.callManager.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                    this.viewManager.setView(ScreenId.HD_CAMERA);
                    this.viewManager.finishActivity();
                    appState.setSettingsData(null);
                    return ScreenResult.HOME;
                case HDCAM_REC_PLAY:
                    this.viewManager.setView(ScreenId.HDCAM_REC_PLAY);
                    break;
                case HDCAMERAS_REC_PLAY:
                    this.viewManager.setView(ScreenId.HDCAMERAS_REC_PLAY);
                    break;
                case HDCAMERAS_REC_PLAY_FROM_LIST:
                    this.viewManager.setView(ScreenId.HDCAMERAS_REC_PLAY_FROM_LIST);
                    break;
                case HDCAM_REC_FINISH:
                    // The exit target depends on the current screen. Playback from the list or
                    // from cloud recording returns to the recording list, and cloud playback
                    // started from the top returns to START_HOME. Any other screen sends request
                    // 30407 with kind 0 instead of navigating.
                    if (viewManager.getCurrentScreenId() == ScreenId.HDCAMERAS_REC_PLAY_FROM_LIST) {
                        this.viewManager.setView(ScreenId.HDCAMERAS_RECORDING_LIST);
                    }else if (viewManager.getCurrentScreenId() == ScreenId.HDCAMERAS_CLOUD_RECORD_PLAY) {
                        this.viewManager.setView(ScreenId.HDCAMERAS_RECORDING_LIST);
                    }else if (viewManager.getCurrentScreenId() == ScreenId.HDCAMERAS_CLOUD_RECORD_PLAY_FROM_TOP) {
                        this.viewManager.setView(ScreenId.START_HOME);
                    }else{
                        requestJson.put("kind", 0);
                        this.viewManager.createRequest(30407, requestJson);
                    }
                    break;
                case HDCAMERAS_STOP_VIDEO_STREAM:
                    // The boolean from stopVideo is passed straight to the view as a flag.
                    boolean isStopped = networkController.stopVideo();
                    this.viewManager.notifyFlag(isStopped);
                    break;
                default:
                    // Any event not listed above is logged and leaves the screen unchanged.
                    CameraLogger.logInfo("Invalid case.");
                    break;
            }
        } catch(JSONException exception) {
            exception.printStackTrace();
            this.viewManager.showCommonErrorDialog(1, "eventUiCamera() error. VIEW_ITEM : " + viewItem);
        }
        return result;
    }

    @Override
    public ScreenResult onScreenPaused() {
        ScreenResult result = ScreenResult.NOT_CHANGE;
        // Pause and resume are forwarded to the view manager and never change the screen.
        this.viewManager.notifyScreenPaused();
        return result;
    }

    @Override
    public ScreenResult onScreenResumed() {
        ScreenResult result = ScreenResult.NOT_CHANGE;
        this.viewManager.notifyScreenResumed();
        return result;
    }

    @Override
    public void onStop() {
        // Home state is cleared only when stopping on START_HOME, and before the base class stops.
        if(this.viewManager.getCurrentScreenId() == ScreenId.START_HOME){
            this.viewManager.clearHomeState();
        }
        super.onStop();
    }

    @Override
    public ScreenResult requestThumbnail(){
        ArrayList<RecordItem> filePathList;
        // The pending thumbnail list is kept in cameraSettings under the
        // HdcamerasRecordingFilePath key. This method only reads it.
        filePathList = (ArrayList)cameraSettings.getExtra2("HdcamerasRecordingFilePath");

        if (filePathList != null) {
            try {
                // Only the head entry is requested. The 30203 reply removes that entry once its
                // filePath matches, so for a list [a, b] the first call asks for a and the next
                // call asks for b. A null or empty list sends nothing.
                if (filePathList.size() > 0) {
                    JSONObject requestJson = new JSONObject();
                    CameraLogger.logVerbose("send request get thumbnail" + filePathList.get(0));
                    requestJson.put("filePath", filePathList.get(0).getFilePath());
                    this.viewManager.createRequest(30203, requestJson);
                }
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }
        return ScreenResult.NOT_CHANGE;
    }

    protected void requestRecordingDateListPage () {
        // Sends the first or next date-list page with the shared dateListParams.
        sendJsonRequest(10109, this.requestParams.dateListParams);
    }

    @Override
    protected void onWebSocketResponse(WebSocketMessage message) {
        CameraLogger.logTrace("requestCode=" + message.getRequestCode());

        // The result code and payload used below are read from this object. Response data is
        // fetched separately where a case needs it.
        JSONObject objData = message.getRequestJson();
        int requestCode = message.getRequestCode();
        switch (requestCode) {
            // Replies 30201 and 30202 need no local work. Breaking here forwards them to
            // handleResponse at the end.
            case 30201:
            case 30202:
                break;
            case 30203:
                JSONObject responseData2;
                // Work happens only when both the response data and the result object are present.
                // optInt without a default treats a missing result as 0.
                if((responseData2 = message.getResponseData()) != null && objData != null) {
                    int result = objData.optInt("result");
                    ArrayList<RecordItem> filePathList = (ArrayList<RecordItem>) cameraSettings.getExtra2("HdcamerasRecordingFilePath");
                    if (filePathList != null && filePathList.size() != 0 && filePathList.get(0)!= null) {
                        // Decoding runs only on success and only when the reply is for the current
                        // head path.
                        if (result == 0 && filePathList.get(0).getFilePath().equals(responseData2.optString("filePath"))) {
                            //  decode thumbnail base64 data asynchronously.
                            ThumbnailManager.getInstance().decodeThumbnailAsync(message);
                        }

                        // The head entry is removed whenever the path matches, even on failure, so
                        // one failed thumbnail does not block the rest of the queue.
                        if (filePathList.get(0).getFilePath().equals(responseData2.optString("filePath"))) {
                            filePathList.remove(0);
                            this.viewManager.selectTab(UiEvent.HDCAMERAS_GET_RECORD_IMAGE);
                        }
                    }
                }
                break;
            case 30301:
                if (objData != null) {
                    // A missing result defaults to -1 and counts as failure.
                    int result = objData.optInt("result", -1);
                    JSONObject responseData;
                    responseData = objData.optJSONObject("data");

                    StatusHolder VideoStatusProxy = new StatusHolder(new FeatureMapProvider());
                    VideoStatusProxy.load();
                    // If the status is no longer PROCESSING, a stop arrived while the start was
                    // pending. The stream is then not started, but the reply is still forwarded
                    // below.
                    if(VideoStatusProxy.getState() != StatusHolder.State.PROCESSING){
                        //  already running to stop. ignore request.
                        CameraLogger.logTrace("start request interrupted by stop request.");
                    }else if (responseData != null && 0 == result){
                        //  request accepted normally.

                        if (responseData.has("cameraPosition")) {
                            // Camera position, when present, is saved under the current base id
                            // before streaming begins.
                            JSONObject camPosInfo = responseData.optJSONObject("cameraPosition");
                            cameraSettings.saveCameraPosInfo(cameraSettings.getBaseViannaId(), camPosInfo);
                        }

                        // Stream state is reset before crypto is set and before the stream starts.
                        networkController.resetStreamState();
                        JSONObject videoCryptData = responseData.optJSONObject("videoCryptData");
                        JSONObject audioCryptData = responseData.optJSONObject("audioCryptData");
                        // Crypto keys are applied only when both the video and audio crypto
                        // objects are present. If either one is missing, setStreamCrypto is
                        // skipped entirely.
                        if(videoCryptData != null && audioCryptData != null){
                            String vMKey = videoCryptData.optString("masterKey");
                            String vSalt = videoCryptData.optString("saltKey");
                            long vMki = videoCryptData.optLong("mki");
                            long vSsrc = videoCryptData.optLong("ssrc");
                            String aMKey = audioCryptData.optString("masterKey");
                            String aSalt = audioCryptData.optString("saltKey");
                            long aMki = audioCryptData.optLong("mki");
                            long aSsrc = audioCryptData.optLong("ssrc");
                            networkController.setStreamCrypto(vMki, vMKey, vSalt, vSsrc, aMki, aMKey, aSalt, aSsrc);
                        }

                        // A missing address stays empty and missing ports stay 0. Missing height,
                        // width and frame rate also default to 0.
                        String IPAddress = "";
                        if (responseData.has("IPAddress")) {
                            IPAddress = responseData.optString("IPAddress", "");
                        }

                        int videoPort = 0;
                        if (responseData.has("videoPort")) {
                            videoPort = responseData.optInt("videoPort", 0);
                        }

                        int audioPort = 0;
                        if (responseData.has("soundPort")) {
                            audioPort = responseData.optInt("soundPort", 0);
                        }
                        int height = responseData.optInt("height", 0);
                        int widht = responseData.optInt("width", 0);
                        int framerate = responseData.optInt("framerate", 0);

                        CameraLogger.logTrace("ipaddress:" + IPAddress + "\nheight:" + height + "\nwidth:" + widht + "\nfps:" + framerate + "\nvideoPort:" + videoPort + "\nsoundPort:" + audioPort);

                        int videoCodecType = 1;

                        // If startStream reports failure, the video error flag is set on the
                        // controller. The reply is still forwarded to handleResponse.
                        boolean isSuccess = networkController.startStream(IPAddress, videoPort, audioPort, false, height, widht, framerate, videoCodecType, 1, 1);
                        if (!isSuccess){
                            CameraLogger.logDebug("start video error!!");
                            this.networkController.setVideoError(true);
                        }
                    }
                }
                break;
            case 30314: {
                // This case handles the reply completely and returns. It never reaches
                // handleResponse and ends in either a record list or an error notification.
                String baseVianaId = message.getBaseVianaId();
                int cameraNo = -1;
                int result = -1;
                try {
                    // If there is no response data, the NullPointerException is caught and
                    // cameraNo stays -1.
                    cameraNo = message.getResponseData().optInt("cameraNo", -1);
                    CameraLogger.logTrace("get cameraNo from sentData. cameraNo:" + cameraNo);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    CameraLogger.logTrace("request:30314, WebSocketData.getSentData() error.");
                }
                if (objData != null) {
                    try {
                        CameraLogger.logTrace("processWebSocketCallback objData =" + objData.toString());
                        // getInt throws when result is missing, leaving result at -1 for the error
                        // notification. If result is 0 but the data is malformed, the error is
                        // reported with result 0. For example, a reply {"result":0} with no data
                        // object reaches notifyRecordListError(base, cameraNo, 0).
                        result = objData.getInt("result");
                        if (result != 0) {
                            CameraLogger.logTrace("request:30314, error result:" + result);
                        } else {
                            //  replace "data" with the one decoded from the binary payload.
                            if (cameraSettings.isDataEncrypted() && message.hasBinaryData()) {
                                byte[] binaryData = message.getBinaryData();
                                String decodedData = cameraSettings.decryptToString(binaryData);
                                objData.put("data", new JSONObject(decodedData).getJSONObject("data"));
                            }
                            // The camera number from the reply data overrides the one read from
                            // the response data above.
                            cameraNo = objData.getJSONObject("data").getInt("cameraNo");
                            CameraLogger.logTrace("get data from response. baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo);
                            List<RecordItem> recordList = new ArrayList<>();
                            // A reply without recordList produces an empty array rather than an
                            // error.
                            if (objData.getJSONObject("data").has("recordList")) {
                                JSONArray recordArray = objData.getJSONObject("data").getJSONArray("recordList");
                                CameraLogger.logTrace("requestCode = 30314 get data from response. baseVianaId:"
                                        + baseVianaId + " cameraNo:" + cameraNo + " Record Data = " + recordArray);
                                int length = recordArray.length();
                                for (int index = 0; index < length; index++) {
                                    recordList.add(RecordItem.fromJson(baseVianaId, cameraNo, recordArray.getJSONObject(index)));
                                }
                            }
                            this.viewManager.notifyRecordList(baseVianaId, cameraNo, recordList.toArray(new RecordItem[0]));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CameraLogger.logTrace("request:30314, response parse error.");
                    }
                }
                this.viewManager.notifyRecordListError(baseVianaId, cameraNo, result);
                return;
            }
            // Replies that need no local handling. They break and are forwarded to handleResponse.
            case 30302:
            case 30303:
            case 30304:
            case 30305:
            case 30306:
            case 30307:
            case 30308:
            case 30309:
            case 30310:
            case 30311:
            case 30312:
            case 30313:
            case 30315:
            case 30316:
            case 30324:
            case 30325:
            case 30330:
            case 30331:
            case 30332:
            case 30401:
            case 30402:
            case 30403:
            case 30404:
            case 30405:
            case 30406:
            case 30407:
            case 30408:
            case 30409:
            case 30411:
            case 30412:
            case 30413:
            case 30417:
            case 30418:
            case 30419:
            case 30604:
            case 30605:
            case 30606:
            case 30609:
            case 30610:
            case 30611:
            case 30612:
            case 30613:
            case 30701:
            case 30702:
            case 30703:
            case 30801:
            case 30802:
            case 30803:
            case 30804:
            case 30805:
            case 30806:
            case 30809:
            case 30810:
            case 30823:
            case 30824:
            case 30901:
            case 30902:
            case 30205:
            case 30318:
            case 30327:
            case 30415:
            case 30422:
            case 30501:
            case 30503:
            case 30601:
            case 30812:
                break;
            case 30807:
                try {
                    // On success the user id is stored and the reply forwarded. Any other result
                    // stores an empty id. If parsing throws, the stored id is left unchanged.
                    if (objData.getInt("result") == 0) {
                        String userId = objData.getJSONObject("data").getString("userId");
                        this.cameraSettings.setUserId(userId);
                        break;
                    }
                    this.cameraSettings.setUserId("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 30808:
                try {
                    // The login URL is stored only on success. Otherwise the previous value stays.
                    if (objData.getInt("result") == 0) {
                        String loginUrl = objData.getJSONObject("data").getString("loginUrl");
                        this.cameraSettings.setLoginUrl(loginUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 30103:
                // When the view is inactive, the session is handled as inactive and the reply is
                // not forwarded.
                if(!this.viewManager.isActive()){
                    this.viewManager.handleInactiveSession();
                    return;
                }
                if (objData != null) {
                    if (0 == objData.optInt("result", -1)) {
                        ContentResolver resolver = this.callManager.getAppContext().getContentResolver();

                        // The password comes from the response data and is saved for the selected
                        // base number.
                        int bs_no = this.cameraSettings.getSelectedBaseNumber();
                        String password = message.getResponseData().optString("loginPassword", "");
                        this.cameraSettings.saveLoginPassword(bs_no, password);

                        // auto_login in the selected base's row is written only when getBsNumber
                        // does not return -1.
                        int bsNo = this.cameraSettings.getBsNumber();
                        if(bsNo != -1){
                            SecurityBaseInfoUtility.setInt(resolver, bs_no, "auto_login", bsNo);
                        }

                        networkController.markLoggedIn(true);

                        NetworkController networkController = NetworkController.getInstance();
                        // After a login on a packet connection, connection code 4 or 3 with no
                        // limit timer running means the relay limit is reached. The method then
                        // returns without forwarding the reply.
                        if(networkController.isPacketConnected()) {
                            int packetState = networkController.toConnectCode(this.cameraSettings.getBaseViannaId());
                            if ((packetState == 4 || packetState == 3)
                                    && !cameraSettings.isLimitTimerRunning()) {
                                CameraLogger.logTrace("limit timer was recived.");
                                this.viewManager.onRelayLimitReached();
                                return;
                            }
                        }
                    }
                }
                break;
            default:
                // Request codes not listed are dropped without reaching handleResponse.
                return;
        }

        // Every case that breaks instead of returning ends here.
        this.viewManager.handleResponse(message);
    }

    protected void requestRecordingDateDeleteList() {
        // The flag records whether the date delete started from the recording list or recording
        // playback screen.
        if(this.viewManager.getCurrentScreenId() == ScreenId.HDCAM_RECORDING_LIST ||
                this.viewManager.getCurrentScreenId() == ScreenId.HDCAM_REC_PLAY){
            this.isRecordingListRequest = true;
        }else{
            this.isRecordingListRequest = false;
        }
        sendJsonRequest(10113, this.requestParams.deleteDateParams);
    }

    protected void requestRecordingDateDeleteResult() {
        sendJsonRequest(10114, null);
    }

    protected void requestRecordingListPage(){
        sendJsonRequest(10116, this.requestParams.recordListParams);
    }

    protected void requestRecordingListResult(){
        sendJsonRequest(10117, null);
    }

    protected void requestRecordingDeleteAllList(){
        // Uses the same request code and deleteDateParams as the date delete, but always sets the
        // flag to true.
        this.isRecordingListRequest = true;
        sendJsonRequest(10113, this.requestParams.deleteDateParams);
    }

    protected void requestRecordingDeleteSelectList(){
        // Selective delete always clears the flag and sends the shared deleteParams.
        this.isRecordingListRequest = false;
        sendJsonRequest(10120, this.requestParams.deleteParams);
    }

    protected void requestRecordingDeleteResult(){
        sendJsonRequest(10121, null);
    }


    protected void requestPlayControl(){
        sendJsonRequest(10104, this.requestParams.playControlParams);
    }

    @Override
    public ScreenResult requestRecordingMode(){
        JSONObject requestJson = new JSONObject();
        // The mode value is cameraSettings' port value. The request goes through
        // createBaseRequest, addressed to the base id, instead of createRequest.
        int portValue = cameraSettings.getPortValue();
        CameraLogger.logVerbose("send request get thumbnail" + portValue);
        try {
            requestJson.put("mode", portValue);
            this.viewManager.createBaseRequest(cameraSettings.getBaseVianaId(), 30823, requestJson);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult requestSmartphoneRegistration() {
        JSONObject param = new JSONObject();
        try {
            param.put("smartphoneID", 128);
            this.viewManager.createRequest(30411, param);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult requestUserInfo() {
        try {
            // The fields are nested under data. The reply is handled in the 30807 case, which
            // stores the user id.
            JSONObject baseData2 = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("serverId", 0);
            data.put("versionSmp", 100);
            baseData2.put("data", data);
            this.viewManager.createRequest(30807, baseData2);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult requestLoginUrl() {
        try {
            // Sends 30808 with an empty clientId. The 30808 reply handler stores the returned
            // loginUrl on success.
            JSONObject baseData2 = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("serverId", 0);
            data.put("clientId", "");
            baseData2.put("data", data);
            this.viewManager.createRequest(30808, baseData2);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult requestAuthInfo() {
        try {
            JSONObject baseData2 = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("serverId", 0);

            // The auth code comes from the last action key and the account id from label 2.
            data.put("authCode", cameraSettings.getLastActionKey());
            data.put("accountId", cameraSettings.getLabel2());
            baseData2.put("data", data);
            this.viewManager.createRequest(30809, baseData2);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public final ScreenResult requestUploadSetting() {
        try {
            JSONObject baseData2 = new JSONObject();
            JSONObject data = new JSONObject();
            // The upload setting reuses the same port value that requestRecordingMode sends as
            // mode.
            data.put("uploadSetting", cameraSettings.getPortValue());
            baseData2.put("data", data);
            this.viewManager.createRequest(30812, baseData2);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public final ScreenResult requestServerInfo() {
        try {
            JSONObject baseData2 = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("serverId", 0);
            baseData2.put("data", data);
            this.viewManager.createRequest(30810, baseData2);
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
        return ScreenResult.NOT_CHANGE;
    }

    @Override
    public ScreenResult requestSystemInfo() {
        // System info goes through ApiClient with code 30000, not through the view manager.
        this.recordingNetwork.startRequest(30000);
        return ScreenResult.NOT_CHANGE;
    }

    protected void requestRecordingDateResult(){
        sendJsonRequest(10110, null);
    }

    protected void requestRecordingDeleteAll(){
        // Deleting all dates sets the flag to true and sends 10112 without parameters.
        this.isRecordingListRequest = true;
        sendJsonRequest(10112, null);
    }

    @Override
    protected void onNotification(WebSocketMessage message) {
        // Only the listed notification codes are forwarded as transfer info. Every other
        // notification is ignored.
        switch (message.getRequestCode()) {
            case 31202:
            case 31204:
            case 31205:
            case 31206:
            case 31207:
            case 31208:
            case 31210:
            case 31211:
            case 31212:
            case 31213:
            case 31214:
            case 31215:
            this.viewManager.notifyTransferInfo(message);
            break;
        }
    }

    @Override
    protected void requestStatus(){
        // While an alert is showing, status request 10307 is skipped and only a trace is logged.
        if (cameraSettings.isShowingAlert()) {
            CameraLogger.logTrace("During the firmware update. Request Code:10307");
            return;
        }
        sendJsonRequest(10307, null);
    }

    @Override
    public ScreenResult onDestroy() {
        // The shared singletons are reset before the base class is destroyed, so the next
        // presenter starts with fresh parameter and settings state.
        CameraSettings2.getInstance().reset();
        SystemSettings.getInstance().reset();
        return super.onDestroy();
    }

}
