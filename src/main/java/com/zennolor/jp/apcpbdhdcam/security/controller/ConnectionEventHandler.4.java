package com.zennolor.jp.apcpbdhdcam.security.controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.call.control.EventType;
import com.zennolor.jp.apcpbdhdcam.callstate.StateResult;
import com.zennolor.jp.apcpbdhdcam.cloud.api.model.CloudWebApiResult;
import com.zennolor.jp.apcpbdhdcam.cloud.events.CloudEventListener;
import com.zennolor.jp.apcpbdhdcam.cloud.events.CloudHttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.cameralist.HdCameraPresenter;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.cameralist.HdcamApSetupController;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.controller.state.Hnc800CameraListState;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.Hnc800WebApiResponse;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.Hnc800EventListener;
import com.zennolor.jp.apcpbdhdcam.model.OtherEventListener;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallEventListener;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.AnsweringDeviceHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.BaseSearchState;
import com.zennolor.jp.apcpbdhdcam.security.controller.state.CameraListState;
import com.zennolor.jp.apcpbdhdcam.security.camera.DeviceResponseHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.DigaRegistrationState;
import com.zennolor.jp.apcpbdhdcam.security.camera.HdcamCameraPresenter;
import com.zennolor.jp.apcpbdhdcam.security.camera.HdcamInitialSetupState;
import com.zennolor.jp.apcpbdhdcam.security.camera.OutdoorBabyCameraController;
import com.zennolor.jp.apcpbdhdcam.security.camera.PhoneHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.RecordingListHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.camera.SensorAlertHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.SensorHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.SettingStateController;
import com.zennolor.jp.apcpbdhdcam.security.controller.state.SmartControlHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.SmartControlMultiTriggerApiHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneSettingController;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneStateHandler;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkEventListener;
import com.zennolor.jp.apcpbdhdcam.security.network.RequestDispatcher;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScreenId;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityEventListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebApiResponse;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessageWriter;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.LoginActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingFirmwareUpdateActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEventListener;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Receives connection, call, cloud, network and view events, then forwards them to the handler,
// the current screen state and the view manager.
public class ConnectionEventHandler implements CloudEventListener, Hnc800EventListener, OtherEventListener,
        CallEventListener, SecurityEventListener, NetworkEventListener, UiEventListener {

    public UiEvent uiEvent;

    private HashMap<ScreenResult, TelephoneStateHandler> stateHandlers;

    private TelephoneStateHandler currentState;

    private ControlManager callManager = ControlManager.getInstance();

    private NetworkController networkManager = NetworkController.getInstance();

    private CameraSettings settings = CameraSettings.getInstance();

    private RequestDispatcher connectionHelper = RequestDispatcher.getInstance();

    private ResourceControl connectionStatus = ResourceControl.getInstance();

    private ViewManager screenManager = ViewManager.getInstance();

    private HandlerThread handlerThread = null;

    private Looper looper = null;

    private Handler handler = null;

    private boolean connected = false;

    private boolean paused = false;

    private boolean busy = false;

    /**
     * Mobile network state information.
     */
    private PairNetworkState callbackHolder = new PairNetworkState();

    /**
     * Holds the WSS_NETWORK state, as getNetworkState shows, whatever the field name suggests.
     */
    private PairNetworkStateAlt bluetoothCallback = new PairNetworkStateAlt();

    /**
     * Holds the BS_NETWORK state, kept per camera id and also settable all at once.
     */
    private MultiNetworkState bsNetworkState = new MultiNetworkState();

    private HdcamConnectionManager hnc800Manager = HdcamConnectionManager.getInstance();

    private HdcamRequestManager hnc800NetworkManager = HdcamRequestManager.getInstance();

    private HdCameraManager baseUnit = HdCameraManager.getInstance();

    /**
     * Bundles the five response arguments into one object, because a Message can carry only two
     * ints and one object.
     */
    private class HttpCallbackData {
        public HttpCallbackData(int statusCode, int streamId, int headerSize,
                JSONObject jsonMessage, UiEvent uiEvent) {
            this.statusCode = statusCode;
            this.streamId = streamId;
            this.headerSize = headerSize;
            this.jsonMessage = jsonMessage;
            this.uiEvent = uiEvent;
        }

        final int statusCode;
        final int streamId;
        final int headerSize;
        final JSONObject jsonMessage;
        final UiEvent uiEvent;
    }

    /**
     * When the HOME state is current, the home tab is re-selected only from LoginActivity or
     * SettingFirmwareUpdateActivity; any other activity returns early. On every other screen the
     * tab is always selected.
     */
    private void returnToHome(){
        ViewManager sceneManager = ViewManager.getInstance();
        Class clazz = null;
        if(getCurrentState().getScreen() == ScreenResult.HOME){
            clazz = ViewManager.getInstance().getCurrentActivityClass();
            if (clazz != LoginActivity.class) {
                // Leaving the firmware update activity marks the firmware as updating before the
                // tab switch.
                if (clazz != SettingFirmwareUpdateActivity.class) {
                    return;
                }
                settings.setFirmwareUpdating(true);
            }
        }
        sceneManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
    }

    /**
     * Returns null for any network type other than the three held here.
     */
    public NetworkState getNetworkState(NetworkState.NetworkType networkType){

        switch(networkType){
            case MOBILE_NETWORK:
                return callbackHolder;
            case WSS_NETWORK:
                return bluetoothCallback;
            case BS_NETWORK:
                return bsNetworkState;

            default:
                break;
        }
        return null;
    }

    @Override
    public void onBaseConnectChanged() {

        CameraLogger.logInfo("eventNotifyChangeBaseConnect");
        // Stays 0 when the network is down, so a drop is still reported as a connect type change
        // unless the type was already 0.
        int next = 0;
        if (networkManager.isNetworkConnected()) {
            if (networkManager.isLocalConnection()) {
                // A local connection clears both retry flags before the connect type is chosen.
                networkManager.setLocalRetry(false);
                networkManager.setRemoteRetry(false);
                if (!networkManager.isDirectConnection()) {
                    next = 4;
                } else {
                    next = 5;
                }
            } else if (networkManager.isCurrentBase(1)) {
                networkManager.setBaseReachable(false);
                int vianaState = networkManager.getVianaConnectState();
                if (vianaState == 2) {
                    if (networkManager.isVianaConnected()) {
                        next = 3;
                    } else {
                        next = 2;
                    }
                } else if (vianaState == 3) {
                    next = settings.getConnectType();
                } else {
                    next = 1;
                }
            } else {
                next = 1;
            }
        } else {
            CameraLogger.logInfo("[Base connect]\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u672a\u63a5\u7d9a");
            networkManager.setBaseReachable(false);
            if (hnc800Manager.isHomeConnected() || hnc800Manager.isRelayConnected()) {
                screenManager.showCommonErrorDialog(10001, "Change Network");
            }
        }

        // The new type is stored before the message is posted, so the handler already sees it
        // through settings.
        int pre = settings.getConnectType();
        if (pre != next) {
            CameraLogger.logInfo("\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u5909\u66f4 :" + pre + "->" + next);
            settings.setConnectType(next);
            Message msg;
            // During initial setup only the new type is sent, as the message object, and the
            // general notification is skipped.
            if (currentState.getScreen() == ScreenResult.INITIAL) {
                CameraLogger.logInfo("[Base connect]\u521d\u671f\u8a2d\u5b9a\u4e2d");
                int id = EventCode.NOTIFY_CHANGE_BASE_CONNECT_INITIAL.getCode();
                if (settings.getBaseUnitIndex() == 3) {
                    id = EventCode.NOTIFY_CHANGE_BASE_CONNECT_INITIAL_COMP.getCode();
                }
                msg = handler.obtainMessage(id, Integer.valueOf(next));
                handler.sendMessage(msg);
                return;
            }
            // arg1 carries the previous connect type and arg2 the new one.
            msg = handler.obtainMessage(EventCode.NOTIFY_CHANGE_BASE_CONNECT.getCode(), pre, next);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onConnectStep(int step) {
        getCurrentState().onConnectStep(step);
    }

    @Override
    public void onConnectProgress(int step, int total) {
        // arg1 is the current step and arg2 the total.
        Message msg = handler.obtainMessage(EventCode.VIANA_REQ_CALLBACK.getCode(), step, total);
        handler.sendMessage(msg);
    }

    public void sendRemoteConnectFailed(int hdcamResult, int network, int socketID) {
        // arg1 is the result, arg2 the network and obj the boxed socket id.
        Message msg = handler.obtainMessage(EventCode.HDCAMERAS_REMOTE_CONNECT_FAILED.getCode(), hdcamResult, network, Integer.valueOf(socketID));
        handler.sendMessage(msg);
    }

    @Override
    public void onResponse(int statusCode, int streamId, int headerSize,
            JSONObject jsonMessage, UiEvent uiEvent) {

        // The callback is posted rather than handled inline, so the data is wrapped and read later
        // on the handler's thread.
        HttpCallbackData data = new HttpCallbackData(statusCode, streamId, headerSize, jsonMessage, uiEvent);

        Message msg = handler.obtainMessage(EventCode.HTTP_CALLBACK.getCode(), data);
        handler.sendMessage(msg);
    }

    @Override
    public void onConnectResult(int uuid, String errorMsg, boolean connectState) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventRequestGATTServerCallBack() func");
        getCurrentState().onConnectResult(uuid, errorMsg, connectState);
    }

    public void handleCallEvent(StateResult newState, StateResult oldState, EventType eventType) {
        switch (eventType) {
            case CALL_STATE_INCOMING_RECEIVED:
                // An incoming call is posted when the state changed, or even without a change
                // while one of the greeting menus is shown.
                if (StateResult.NOT_CHANGE != oldState
                        || screenManager.getSecurityTamId() == R.string.greeting_menu_record_greeting
                        || screenManager.getSecurityTamId() == R.string.greeting_menu_check_greeting
                        || screenManager.getSecurityTamId() == R.string.greeting_menu_pre_recorded) {
                    handler.sendEmptyMessage(EventCode.UI_PHONE_INCOMING_RECEIVED.getCode());
                }
                break;
            case NOTIFY_CALL:
            case NOTIFY_VM:
                break;
            case NOTIFY_MISSED_CALL:
                // Missed calls are not posted while the phone or answering device screen is
                // current.
                if (getCurrentState().getScreen() != ScreenResult.PHONE && getCurrentState().getScreen() != ScreenResult.ANSWERING_DEVICE) {
                    handler.sendEmptyMessage(EventCode.UI_PHONE_NOTIFY_CALL_LOG.getCode());
                }
                break;
            case NOTIFY_TAM:
                if (StateResult.NOT_CHANGE != oldState) {
                    handler.sendEmptyMessage(EventCode.UI_PHONE_NOTIFY_TAM.getCode());
                }
                break;
            case CALL_PRIVILEGED_EVENT:
                if (getCurrentState().getScreen() != ScreenResult.PHONE && StateResult.NOT_CHANGE != oldState) {
                    handler.sendEmptyMessage(EventCode.UI_PHONE_CALL_PRIVILEGED_EVENT.getCode());
                }
                break;
            case TELEPHONE_STATE_IDLE:
                // An incoming call that goes idle posts the same incoming event code again.
                if (StateResult.INCOMING == oldState) {
                    handler.sendEmptyMessage(EventCode.UI_PHONE_INCOMING_RECEIVED.getCode());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receive IF event callback to over cloud IF
     * @param response cloud web API result
     */
    @Override
    public void onCloudWebApiCallback(CloudWebApiResult response) {
        CameraLogger.logTrace("eventWebAPICallback id = " + response.getRequestId());
        Message msg = handler.obtainMessage(EventCode.HTTP_CLOUD_WEB_API_CALLBACK.getCode(), response);
        handler.sendMessage(msg);
    }

    /**
     * Receive IF request to over cloud IF
     * @param request cloud request
     */
    @Override
    public void onCloudHttpRequest(CloudHttpRequest request) {
        // The body is logged only when present, since toString() on a null body would throw.
        if (request.getBody() != null) {
            CameraLogger.logTrace("cloudHttpRequest request id  = " + request.getRequestId());
            CameraLogger.logTrace("cloudHttpRequest data = " + request.getBody().toString());
        } else {
            CameraLogger.logTrace("cloudHttpRequest request id  = " + request.getRequestId());
        }

        Message msg = handler.obtainMessage(EventCode.HTTP_CLOUD_WEB_API_REQUEST.getCode(), request);
        handler.sendMessage(msg);
    }

    @Override
    public void onHnc800WebApiCallback(Hnc800WebApiResponse response) {
        // Responses that analyzeResponse rejects are dropped and never reach the handler.
        if (!hnc800NetworkManager.analyzeResponse(response)) {
            CameraLogger.logInfo("Not call HTTP_WEB_API_CALLBACK");
            return;
        }
        Message msg = handler.obtainMessage(EventCode.HNC800_HTTP_WEB_API_CALLBACK.getCode(), response);
        handler.sendMessage(msg);
    }

    /**
     * The same listener is registered on all three network states; unregisterNetwork removes it
     * from all three.
     */
    public void addListener(NetworkState.StatusListener listener){
        callbackHolder.addListener(listener);

        bluetoothCallback.addListener(listener);

        bsNetworkState.addListener(listener);
    }

    /**
     * A disconnect cascades downward: mobile takes WSS and every BS state with it, and WSS takes
     * every BS state. Other network types are not updated here; per-camera BS state goes through
     * onCameraNetworkStateChanged.
     */
    public void onNetworkStateChanged(NetworkState.NetworkType networkType, NetworkState.ConnectionStatus state) {

        switch(networkType){
            case MOBILE_NETWORK:{
                callbackHolder.setStatus(state);
                if(state == NetworkState.ConnectionStatus.DISCONNECT){
                    bluetoothCallback.setStatus(NetworkState.ConnectionStatus.DISCONNECT);
                    bsNetworkState.setAllStatus(NetworkState.ConnectionStatus.DISCONNECT);
                }
                break;
            }
            case WSS_NETWORK:{
                bluetoothCallback.setStatus(state);
                if(state == NetworkState.ConnectionStatus.DISCONNECT){
                    bsNetworkState.setAllStatus(NetworkState.ConnectionStatus.DISCONNECT);
                }
                break;
            }
            default:{
                break;
            }
        }

        // All states are logged after every change, including ignored types.
        callbackHolder.logState();
        bluetoothCallback.logState();

        bsNetworkState.logAllStates();
    }

    @Override
    public void onConnectBtCallback(SecurityResult status) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventConnectBTCallBack() func");
        getCurrentState().onConnectBtCallback(status);
    }

    @Override
    public void eventNotifyChangeScreen(ScreenId id) {
        // HOME, LIVE, MODE_CHANGE and REC_LIST need no action; ids outside the listed cases are
        // logged as errors only.
        CameraLogger.logTrace("[" + currentState.getScreen() + "]Event Recv :Notify event = " + id);
        switch (id) {
            case HOME:
            case LIVE:
            case MODE_CHANGE:
            case REC_LIST:
                break;
            case CAMERA_LIST:
            case CAMERA:
            case SENSOR:
            case MIMAMORI:
            case TOP:
            case LULLABY_SETTING:
                screenManager.notifyStartActivityAfterConnect();
                break;
            case HDCAM:
                screenManager.notifyHdcamStartAfterConnect();
                return;
            default:
                CameraLogger.logErrorTrace("securityNotifyEventSend:Illegal event:" + id);
                return;
        }
    }

    @Override
    public void onWebApiCallback(WebApiResponse msg) {
        // Rejected responses end here without posting.
        if (!ApiClient.getInstance().analyzeResponse(msg)) {
            return;
        }

        Message msgObj = handler.obtainMessage(EventCode.HTTP_WEB_API_CALLBACK.getCode(), msg);
        handler.sendMessage(msgObj);
    }

    @Override
    public void onWebSocketCallback(WebSocketData info) {
        // A rejected message still closes the please-wait dialog, unless the disconnect timer is
        // running.
        if (!connectionHelper.analyzeResponse((WebSocketMessage) info)) {
            if (!settings.isDisconnectTimerRunning()) {
                screenManager.dismissPleaseWaitDialog();
            }
            CameraLogger.logInfo("Not call WebSocket Callback.");
            return;
        }
        EventCode socketState = EventCode.WEBSOCKET_CALLBACK;
        // Result code 3 is routed as a notification instead of a callback reply.
        if (info.getResultCode() == 3) {
            socketState = EventCode.WEBSOCKET_NOTIFY;
        }
        Message msg = handler.obtainMessage(socketState.getCode(), info);
        handler.sendMessage(msg);
    }

    @Override
    public void onWebSocketRequest(WebSocketMessageWriter msg) {
        handler.sendMessage(handler.obtainMessage(EventCode.WEBSOCKET_REQUEST.getCode(), msg));
    }

    public void sendFirmwareUpdateUpdate(UpdateStatus status) {
        Message msg = handler.obtainMessage(EventCode.NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_UPDATE.getCode(), status);
        handler.sendMessage(msg);
    }

    /**
     * Post UI event to ControlManager.
     * @param item UI event
     */
    public void postUiEvent(UiEvent item) {
        callManager.setUiItem(item);
    }

    @Override
    public void onStateChanged(UiEvent uiItem, Object object) {
        // Only these two UI items are forwarded; all others are ignored.
        switch (uiItem) {
            case CAMERA_RANGE_CONTROL:
                handler.sendMessage(handler.obtainMessage(EventCode.UI_CAMERA_RANGE_CONTROL.getCode(), object));
                break;
            case HDCAMERAS_WEBSOCKET_DEREGISTRATION:
                handler.sendMessage(handler.obtainMessage(EventCode.WEBSOCKET_DEREGISTRATION.getCode(), object));
                break;
            default:
                break;
        }
    }

    public void onResourceForcedClear(String errorCodeStr) {
        Message msg = handler.obtainMessage(EventCode.UI_HDCAMERAS_RESOURCE_FORCED_CLEAR.getCode(), errorCodeStr);
        handler.sendMessage(msg);
    }

    public void onCameraNetworkStateChanged(String cameraId, NetworkState.ConnectionStatus state) {
        // Sets the state for a single camera; the mobile and WSS states are left unchanged.
        bsNetworkState.getCameraState(cameraId).setStatus(state);

        callbackHolder.logState();
        bluetoothCallback.logState();
        bsNetworkState.logAllStates();
    }

    public void sendFirmwareUpdateStart(String id, boolean start) {
        // The receiver must unpack the array in this order: id, then the boxed start flag.
        Object[] data = new Object[]{id, start};
        Message msg = handler.obtainMessage(EventCode.NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_START.getCode(), data);
        handler.sendMessage(msg);
    }

    @Override
    public void onCloudAccountRegistration(List<String> list) {
        // list.size() is read before posting, so a null list throws here.
        CameraLogger.logTrace("cloudAcoountRegistration id cout = " + list.size());
        Message msg = handler.obtainMessage(EventCode.CLOUD_SERVICE_ACCOUNT_REGISTER.getCode(), list);
        handler.sendMessage(msg);
    }

    @Override
    public void getResult(boolean success, String reason) {
        currentState.getResult(success,reason);
    }

    /**
     * Creates one handler per screen. Each call replaces all earlier instances and resets the
     * current state to HOME. This must run before any method that reads currentState.
     */
    public void initStates() {
        stateHandlers = new HashMap<ScreenResult, TelephoneStateHandler>();
        stateHandlers.put(ScreenResult.INITIAL, new BaseSearchState());
        stateHandlers.put(ScreenResult.HOME, new HdcamCameraPresenter());
        stateHandlers.put(ScreenResult.CAMERA_LIST, new CameraListState());
        stateHandlers.put(ScreenResult.OUTDOOR_BABY_CAMERA, new OutdoorBabyCameraController());
        stateHandlers.put(ScreenResult.REC_LIST, new RecordingListHandler());
        stateHandlers.put(ScreenResult.SENSOR, new SensorHandler());
        stateHandlers.put(ScreenResult.SENSOR_ALERT, new SensorAlertHandler());
        stateHandlers.put(ScreenResult.SMART_PLUG, new DeviceResponseHandler());
        stateHandlers.put(ScreenResult.SMART_CONTROL, new SmartControlHandler());
        stateHandlers.put(ScreenResult.SMART_CONTROL_MULTI_TRIGGER, new SmartControlMultiTriggerApiHandler());
        stateHandlers.put(ScreenResult.SETTING, new SettingStateController());
        stateHandlers.put(ScreenResult.PHONE, new PhoneHandler());
        stateHandlers.put(ScreenResult.PHONE_SETTING, new TelephoneSettingController());
        stateHandlers.put(ScreenResult.ANSWERING_DEVICE, new AnsweringDeviceHandler());

        stateHandlers.put(ScreenResult.HNC800_INITIAL, new HdcamApSetupController());
        stateHandlers.put(ScreenResult.HNC800_CAMERA_LIST, new Hnc800CameraListState());
        stateHandlers.put(ScreenResult.HNC800_HD_CAMERA, new HdCameraPresenter());
        stateHandlers.put(ScreenResult.HDCAM18_INITIAL, new HdcamInitialSetupState());

        stateHandlers.put(ScreenResult.DIGA_INITIAL, new DigaRegistrationState());

        // HOME is the starting state. Screens not put into the map resolve to null.
        currentState = stateHandlers.get(ScreenResult.HOME);
    }

    @Override
    public void onVianaDisconnected(int step) {
        CameraLogger.logInfo("VIANA \u88ab\u5207\u65ad\u901a\u77e5");
        try {
            // The base info is reparsed from a null object before the state is told. A
            // JSONException is only printed, so the current state is still notified.
            baseUnit.getHdcamBaseInfo().parseJson((JSONObject) null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getCurrentState().onVianaDisconnected(step);
    }

    public void unregisterNetwork(NetworkState.StatusListener listener){
        callbackHolder.removeListener(listener);

        bluetoothCallback.removeListener(listener);

        bsNetworkState.removeListener(listener);
    }

    @Override
    public void onGetMtuCallback(SecurityResult status) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventGetMTUCallBack() func");
        getCurrentState().onGetMtuCallback(status);
    }

    @Override
    public void onDownloadWebApiCallback(WebApiResponse msg) {
        CameraLogger.logTrace("REC021 download eventDLWebAPICallback() func");
        getCurrentState().onDownloadWebApiCallback(msg);
    }

    /**
     * Posted through the handler like the start and update notifications, so all firmware events
     * stay in order on one thread.
     */
    public void sendFirmwareUpdateFinish(UpdateStatus status) {
        Message msg = handler.obtainMessage(EventCode.NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_FINISH.getCode(), status);
        handler.sendMessage(msg);
    }
}
