/*
 * Routes events from network, Wi-Fi, cloud, WebSocket, Bluetooth, telephone, timer and UI sources
 * onto one background HandlerThread, where a large switch hands each one to the current
 * TelephoneStateHandler, chosen from a map keyed by ScreenResult. Most listener methods only wrap
 * their arguments in a Message and post it, so those reactions run one at a time on that thread; a
 * few call the current state directly on the caller's thread. Each dispatched reaction returns a
 * ScreenResult that changeState uses to pick the next state unless a pending view guards the
 * switch. Connection type changes found by onConnectStart or notifyBaseConnect arrive as
 * NOTIFY_CHANGE_BASE_CONNECT and drive handleStateTransition, which resets the network and moves
 * screens according to the old and new types.
 */
package com.zennolor.jp.apcpbdhdcam.security.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.cloud.events.CloudSessionManager;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ResultListener;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.WifiListener;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.OtherEventListener;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallEventListener;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneStateHandler;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.RequestDispatcher;
import com.zennolor.jp.apcpbdhdcam.security.network.WifiNetworkListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScreenChangeListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityScreen;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewCallback;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import android.os.Message;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import java.net.HttpURLConnection;
import org.json.JSONException;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.EventType;
import com.zennolor.jp.apcpbdhdcam.callstate.StateResult;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.cameralist.HdCameraPresenter;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.cameralist.HdcamApSetupController;
import com.zennolor.jp.apcpbdhdcam.security.camera.AnsweringDeviceHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.BaseSearchState;
import com.zennolor.jp.apcpbdhdcam.security.camera.CameraListState;
import com.zennolor.jp.apcpbdhdcam.security.camera.DeviceResponseHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.DigaRegistrationState;
import com.zennolor.jp.apcpbdhdcam.security.camera.HdcamCameraPresenter;
import com.zennolor.jp.apcpbdhdcam.security.camera.HdcamInitialSetupState;
import com.zennolor.jp.apcpbdhdcam.security.camera.OutdoorBabyCameraController;
import com.zennolor.jp.apcpbdhdcam.security.camera.PhoneHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.RecordingListHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.SensorAlertHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.SensorHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.SettingStateController;
import com.zennolor.jp.apcpbdhdcam.security.camera.SmartControlHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.SmartControlMultiTriggerApiHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneSettingController;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.LoginActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingFirmwareUpdateActivity;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCall;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.middle.Remote;
import com.zennolor.jp.apcpbdhdcam.model.NOTIFY_EVENT;
import com.zennolor.jp.apcpbdhdcam.model.TELEPHONE_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.callstate.BaseCallState;
import com.zennolor.jp.apcpbdhdcam.security.util.app.CapabilityMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.app.ModeMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import java.util.Map;

/**
 * Implements every listener interface the services call back on, so one object receives all of
 * them. The interface methods below are the entry points: most turn their arguments into an
 * EventCode message for the handler thread, and some forward straight to the control manager or to
 * the current state without queuing.
 */
public class ConnectionEventHandler implements ResultListener, WifiListener
        , OtherEventListener, CallEventListener, ScreenChangeListener, WifiNetworkListener, ViewCallback {

    /**
     * Immutable bundle that carries one HTTP response from onResponse, which runs on the network
     * caller's thread, to the HTTP_CALLBACK case on the handler thread. There its fields are
     * unpacked into handleResponse in order, so requestType is read as the request id and category
     * as the module type; reordering the constructor arguments would silently swap them.
     */
    private class HttpCallbackData {

        final int resultCode;
        final int requestType;
        final int category;
        final JSONObject body;
        final UiEvent command;

        public HttpCallbackData(int result, int requestType, int category, JSONObject body, UiEvent command) {
            this.resultCode = result;
            this.requestType = requestType;
            this.category = category;
            this.body = body;
            this.command = command;
        }
    }

    /**
     * Singleton slot filled by getInstance on first use. getInstance does no locking, and the
     * constructor also writes null here before getInstance stores the finished object.
     */
    private static ConnectionEventHandler instance;
    /**
     * Last UiEvent carried by a UI_HOME or UI_CAMERA message, written on the handler thread just
     * before the state reacts to it. It is public, so other classes read it directly rather than
     * through an accessor.
     */
    public UiEvent screen;
    /**
     * One handler object per ScreenResult, filled by initStates. changeState looks up the next
     * state here, so any ScreenResult a state returns, other than NOT_CHANGE, needs a matching
     * entry.
     */
    private HashMap<ScreenResult, TelephoneStateHandler> stateHandlers;
    /**
     * The state every event is dispatched to. It starts as the HOME entry and is replaced only by
     * changeState, on the handler thread, or by a new call to initStates.
     */
    private TelephoneStateHandler currentState;
    private ControlManager callManager;
    private NetworkController networkManager;
    private CameraSettings settings;
    private HoneywellApi securitySettings;
    private ApiClient networkManager2;
    private RequestDispatcher connectionHelper;
    private ResourceControl connectionStatus;
    private ViewManager screenManager;
    /**
     * Background thread, its looper and the handler bound to it in initHandlerThread. Every posted
     * EventCode message is processed one at a time, in posting order, on this thread.
     */
    private HandlerThread handlerThread;
    private Looper looper;
    private Handler handler;
    /**
     * Cleared at the start of handleResult and reported by isConnected.
     */
    private boolean connected;
    /**
     * Set by wifiStateChanged when the access point differs from the stored label, and cleared
     * only once the background searches have been restarted; isEventBlocked reports it.
     */
    private boolean paused;
    /**
     * Last known Wi-Fi state. It is seeded from isWifiInitialized in the constructor and compared
     * with each new value in wifiStateChanged to tell connect edges from disconnect edges.
     */
    private boolean busy;
    /**
     * Holders returned by getNetworkState for MOBILE_NETWORK, WSS_NETWORK and BS_NETWORK in that
     * order; onNetworkStateChanged cascades a disconnect from the first to the later ones.
     */
    private PairNetworkState callbackHolder;
    private PairNetworkStateAlt bluetoothCallback;
    private MultiNetworkState bsNetworkState;
    private HdcamConnectionManager hnc800Manager;
    private HdcamRequestManager hnc800NetworkManager;
    private HdCameraManager baseUnit;
    /**
     * At most one held 30315 WebSocket request, stored as a copy by handlePendingMessage and
     * re-posted by flushPendingMessage when the reply to a 30302 request arrives. A newer held
     * request replaces an older one.
     */
    private WebSocketData pendingMessage;

    /**
     * Fetches the collaborators, starts the handler thread and builds the states, and only then
     * registers with the managers, so any callback they deliver finds handler and currentState in
     * place. The field initializers further down the class run before this body.
     */
    private ConnectionEventHandler() {
        callManager = ControlManager.getInstance();
        networkManager = NetworkController.getInstance();
        settings = CameraSettings.getInstance();
        securitySettings = HoneywellApi.getInstance();
        networkManager2 = ApiClient.getInstance();
        connectionHelper = RequestDispatcher.getInstance();
        connectionStatus = ResourceControl.getInstance();
        screenManager = ViewManager.getInstance();
        handlerThread = null;
        looper = null;
        handler = null;
        connected = false;
        paused = false;
        busy = false;
        callbackHolder = new PairNetworkState();
        bluetoothCallback = new PairNetworkStateAlt();
        bsNetworkState = new MultiNetworkState();
        hnc800Manager = HdcamConnectionManager.getInstance();
        hnc800NetworkManager = HdcamRequestManager.getInstance();
        baseUnit = HdCameraManager.getInstance();
        pendingMessage = null;
        instance = null;
        // initHandlerThread has to come before the addListener calls below, because callbacks from
        // those managers post to handler; initStates has to come before any callback that reads
        // currentState.
        this.initHandlerThread();
        this.initStates();
        networkManager.addListener(this);
        hnc800Manager.addListener(this);
        CloudSessionManager.getInstance().addListener(this);
        // Seeds the mobile holder from the active network at construction: a connected network
        // gives CONNECTED, while no active network or a disconnected one gives DISCONNECT, which
        // also cascades to the WSS and BS holders.
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        onNetworkStateChanged(NetworkState.NetworkType.MOBILE_NETWORK, info != null && info.isConnected()
                ? NetworkState.Status2.CONNECTED : NetworkState.Status2.DISCONNECT);
        // From API 24 on, changes are also tracked. In the Android constants capability 12 is
        // NET_CAPABILITY_INTERNET and transports 0 and 1 are cellular and Wi-Fi, so an
        // internet-capable network on either transport is reported as available or lost.
        if (Build.VERSION.SDK_INT >= 24) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(12);
            builder.addTransportType(0);
            builder.addTransportType(1);

            // These callbacks call onNetworkStateChanged directly rather than posting to handler,
            // so the holders are updated on the connectivity callback thread, not on the handler
            // thread.
            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    onNetworkStateChanged(NetworkState.NetworkType.MOBILE_NETWORK, NetworkState.Status2.CONNECTED);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    onNetworkStateChanged(NetworkState.NetworkType.MOBILE_NETWORK, NetworkState.Status2.DISCONNECT);
                }
            });
        }
        // Seeds the Wi-Fi edge detection in wifiStateChanged; without it the first notification
        // would be compared against false.
        busy = networkManager.isWifiInitialized();
        settings.getEnableFunctions(networkManager.getNetworkMode());
    }

    /**
     * Unchecked cast of the WIFI_SCAN_RESULT_AP payload, which onScanResults posts as a
     * List<ScanResult>; the elements are only typed when the state reads them.
     */
    private List<ScanResult> toScanResults(Object extra) {
        return (List) extra;
    }

    /**
     * NOT_CHANGE keeps the current state. Any other result is refused while screenManager reports
     * a pending view, except PHONE, which always gets through so a call can take over. Example:
     * with a pending view, HOME only logs the Guard line and the old state stays; with a pending
     * view, PHONE switches to the PhoneHandler entry.
     */
    private void changeState(ScreenResult screen) {
        if (screen != ScreenResult.NOT_CHANGE) {
            if (screenManager.hasPendingView() && screen != ScreenResult.PHONE) {
                CameraLogger.logTrace("Guard!! >> Change State:" + screen);
            } else {
                CameraLogger.logTrace("Change State:" + screen);
                currentState = stateHandlers.get(screen);
            }
        }
    }

    /**
     * Runs after the state has seen a WEBSOCKET_CALLBACK. When the reply is for request 30302 and
     * a request is held, a copy is re-posted as WEBSOCKET_REQUEST and the slot is cleared, so the
     * held request passes through handlePendingMessage again rather than going straight to the
     * dispatcher; if the hold conditions still apply it is held once more.
     */
    private void flushPendingMessage(WebSocketMessage data) {
        switch (data.getRequestCode()) {
            case 30302:
                if (pendingMessage != null) {
                    handler.sendMessage(handler.obtainMessage(EventCode.WEBSOCKET_REQUEST.getCode(), pendingMessage.copy()));
                    pendingMessage = null;
                }
            default:
                break;
        }
    }

    /**
     * Handles the end of a logout and returns the screen state to move to.
     */
    private ScreenResult handleResult(final int result, final int requestType) {
        // Reached from VIANA_REQ_CALLBACK, whose arg1 arrives here as result and arg2 as
        // requestType; onConnectProgress fills them with step and total. It marks the object
        // disconnected and reruns onConnectStart first, which may queue a
        // NOTIFY_CHANGE_BASE_CONNECT behind the message being handled.
        CameraLogger.logTrace("result : " + result);
        connected = false;
        onConnectStart();
        // Connect type log 4 starts a base unit research and a Wi-Fi state refresh. The value is
        // read again for tryUiChangeBase, so anything reSearchBaseUnit changes decides whether a
        // UI base change is reset here.
        if (baseUnit.getConnectTypeLog() == 4) {
            CameraLogger.logInfo("Base unit search start");
            baseUnit.reSearchBaseUnit();
            ControlManager.getInstance().wifiStateChanged(true);
        }
        if (baseUnit.getConnectTypeLog() == 4) {
            tryUiChangeBase();
        }
        // Result 0 with getVianaState 4 or 0 puts HdcamConnectionManager into house mode. If the
        // next view code after login is none of -5, -6 and -7 and the screen is one of the six
        // HMDECT screens listed, the current state's screen result is applied here and NOT_CHANGE
        // returned, so the state's handleResult is skipped. Example: code -6 on INITIAL_HMDECT
        // goes on to handleResult.
        if (result == 0) {
            int vianaState = HdcamConnectionManager.getInstance().getVianaState();
            if (vianaState == 4 || vianaState == 0) {
                CameraLogger.logInfo("notify viana disconnect!");
                hnc800Manager.startHouseMode();
                //VIANA接続断発生
                ScreenId screenId = screenManager.getScreenState();
                CameraLogger.logInfo("[ResetBackGround] VIANA disconnect completed：" + screenId);
                int code = baseUnit.getNextViewItemAfterLogin2();
                if (code != -5 && code != -6 && code != -7 && (screenId == ScreenId.INITIAL_HMDECT || screenId == ScreenId.DISCONNECT_HMDECT ||
                        screenId == ScreenId.SUSPEND_HMDECT || screenId == ScreenId.ABORT_HMDECT || screenId == ScreenId.BACK_HMDECT ||
                        screenId == ScreenId.EXIT_HMDECT)) {
                    CameraLogger.logInfo("Goto HomeActivity!");
                    // The state change is made here rather than through the return value, because
                    // returning NOT_CHANGE makes the handler's own changeState call do nothing.
                    changeState(getCurrentState().getScreenResult());
                    return ScreenResult.NOT_CHANGE;
                }
            }
        }
        // In all other cases the current state handles the result first. Then, when getVianaTarget
        // is 2, the screen decides: TOP_HMDECT sets the top view flag and returns HOME, the two
        // HDCAM deregistration screens and START_HOME keep the state, and any other screen returns
        // HNC800_CAMERA_LIST. Example: target 2 on a settings screen yields HNC800_CAMERA_LIST.
        getCurrentState().handleResult(result, requestType);
        if (hnc800Manager.getVianaTarget() == 2) {
            CameraLogger.logTrace(">> HDcamera Logout End <<");
            if (screenManager.getScreenState() == ScreenId.TOP_HMDECT) {
                baseUnit.setTopViewFlag(true);
                // The state's own screen result is applied at once, then HOME is returned and
                // applied again by the handler unless a pending view blocks it.
                changeState(getCurrentState().getScreenResult());
                return ScreenResult.HOME;
            } else if (screenManager.getScreenState() == ScreenId.HNC800_HDCAM_DEREGISTRATION ||
                    screenManager.getScreenState() == ScreenId.HNC800_HDCAM_DEREGISTRATION_FROM_SETTING) {
                CameraLogger.logTrace(">> HDcamera Deregistrate. <<");
                return ScreenResult.NOT_CHANGE;
            } else if (screenManager.getScreenState() == ScreenId.START_HOME) {
                CameraLogger.logTrace(">> Home Key pressed. <<");
                return ScreenResult.NOT_CHANGE;
            }
            return ScreenResult.HNC800_CAMERA_LIST;
        } else {
            CameraLogger.logTrace(">> Logout End <<");
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Dispatches an HTTP response to the current state and returns the screen state to move to.
     */
    private ScreenResult handleResponse(final int statusCode, final int requestId, final int moduleType, final JSONObject json, final UiEvent extra) {
        // Request ids 3, 2 and 6 are handled here and never reach the state's handleResponse;
        // every other id goes through the login check and the module type switch. Example: request
        // 3 with connect type 2 and status 500 pauses HD camera requests, marks the link
        // disconnected and stacks error 10001.
        ScreenResult change = ScreenResult.NOT_CHANGE;
        switch (requestId) {
            case 3:
                int connectType = baseUnit.getConnectTypeLog();
                // Only connect types 2 and 3 react to a failed request 3; with status 200 or any
                // other type the response is dropped without a state change.
                if ((connectType == 3 || connectType == 2) && statusCode != 200) {
                    hnc800Manager.pauseHdcamRequests();
                    hnc800Manager.onDisconnected();
                    screenManager.addErrorStack(10001, "KeepAlive Error");
                }
                break;
            case 2:
            // Requests 2 and 6 steer the UI by where it stands. In the background state the top
            // tab is chosen when home-connected or a callback is active, else routeAfterTop when
            // the target is 1. On the initial and exit HMDECT screens either the disconnect tab or
            // the state's screen result is used. On ADD_HUB the call state and search flags are
            // reset and the first base search shown.
            case 6:
                ScreenId screenId = screenManager.getScreenState();
                CameraLogger.logInfo("[ResetBackGround]リクエストType:" + requestId + "結果受信：" + screenId);
                HdcamConnectionManager connect = HdcamConnectionManager.getInstance();
                if (screenManager.isBackgroundState()) {
                    CameraLogger.logInfo("[エラーダイアログ表示処理中]リクエストType:" + requestId);
                    if (connect.isConnectedHome() || screenManager.isCallbackActive()) {
                        screenManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
                    } else if (connect.getVianaTarget() == 1) {
                        baseUnit.routeAfterTop();
                    }
                } else if (screenId == ScreenId.INITIAL_HMDECT || screenId == ScreenId.ABORT_HMDECT
                        || screenId == ScreenId.DISCONNECT_HMDECT || screenId == ScreenId.BACK_HMDECT ||
                        screenId == ScreenId.EXIT_HMDECT) {
                    // Not home-connected with target 1 selects the disconnect tab and keeps the
                    // state; otherwise the pending screen is dropped and the state's own screen
                    // result becomes the return value.
                    if (!hnc800Manager.isConnectedHome() && connect.getVianaTarget() == 1) {
                        screenManager.selectTab(UiEvent.VIANA_DISCONNECT);
                    } else {
                        screenManager.resetPendingScreen();
                        change = getCurrentState().getScreenResult();
                    }
                } else if (screenId == ScreenId.ADD_HUB) {
                    screenManager.resetPendingScreen();
                    callManager.getState().resetCallState(true, true);
                    ModelInterface.getInstance().setInit(false);
                    ModelInterface.getInstance().setBaseSearched(false);
                    screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
                }
                break;
            default:
                // When login is required every other request goes straight to the state. Otherwise
                // the module type chooses: 4 is dropped; 5 and 6 are offered to ResourceControl
                // first and only logged and flagged when it declines, never changing screens; 618,
                // 619, 932 and 933 go straight to the state.
                if (baseUnit.isLoginRequired()) {
                    change = getCurrentState().handleResponse(statusCode, requestId, moduleType, json, extra);
                } else {
                    switch (moduleType) {
                        case 4:
                            return change;
                        case 5:
                        case 6:
                            if (!ResourceControl.getInstance().requestResourceControlCallback(statusCode, requestId, moduleType, json, extra)) {
                                handleHttpResponse(statusCode, requestId, moduleType, json, extra);
                                getCurrentState().handleResponseFlag(statusCode, requestId, moduleType, json, extra);
                            }
                            return change;
                        case 618:
                        case 619:
                        case 932:
                        case 933:
                            change = getCurrentState().handleResponse(statusCode, requestId, moduleType, json, extra);
                            break;
                        case 711:
                            // 711 reaches the state directly only for status 200 with result 2.
                            // Example: status 200 with result 0 falls through to the default path,
                            // where handleHttpResponse inspects it first.
                            final int baseResult = json.optInt("result");
                            if (statusCode == 200 && baseResult == 2) {
                                change = getCurrentState().handleResponse(statusCode, requestId, moduleType, json, extra);
                                break;
                            }
                            // falls through
                        default:
                            // Default path: handleHttpResponse logs any HTTP or result error, then
                            // handleResponseFlag may claim the response; if it does, or the module
                            // type is 2 (which also selects the disconnect tab), the state's
                            // handleResponse is not called and the state stays.
                            handleHttpResponse(statusCode, requestId, moduleType, json, extra);
                            if (getCurrentState().handleResponseFlag(statusCode, requestId, moduleType, json, extra)) {
                                return change;
                            }
                            if (moduleType == 2) {
                                screenManager.selectTab(UiEvent.VIANA_DISCONNECT);
                                return change;
                            }
                            change = getCurrentState().handleResponse(statusCode, requestId, moduleType, json, extra);
                            break;
                    }
                }
        }
        return change;
    }

    /**
     * Holds back a 30315 message while one is pending; any other outcome clears the held message.
     */
    private boolean handlePendingMessage(WebSocketData data) {
        // A true return tells the WEBSOCKET_REQUEST case not to send now. A 30302 request always
        // goes out and drops any held request, refreshing the view when one was dropped. A 30315
        // is stored as a copy when a 30302 entry is stored or the scan state is PROCESSING,
        // otherwise it goes out at once and clears the slot. Other request codes pass untouched.
        switch (data.getRequestCode()) {
            case 30302:
                if (pendingMessage != null) {
                    screenManager.refreshCurrentView();
                }
                pendingMessage = null;
                return false;
            case 30315:
                if (hasAp30302() || isScanProcessing()) {
                    pendingMessage = data.copy();
                    return true;
                }
                pendingMessage = null;
                return false;
            default:
                return false;
        }
    }


	// 状態: 0=ネットワーク切断 1=宅外VIANA未接続 2=宅外VIANA接続中 3=宅外ログイン 4=宅内切断 5=宅内接続
	private void handleStateTransition(int prevState, int nowState) {
		// Runs on the handler thread for NOTIFY_CHANGE_BASE_CONNECT with the old and new
		// connection types numbered as in the comment above. Equal types do nothing at all, not
		// even finishTransition; any real change runs the matching branch and then always ends
		// with finishTransition and flushPendingState.
		if (prevState == nowState) {
			return;
		}

		// set and viewManager come from the same getInstance calls that filled the settings and
		// screenManager fields, and the branches below use both names.
		CameraSettings set = CameraSettings.getInstance();
		ViewManager viewManager = ViewManager.getInstance();

		// Read once up front and consulted only in the 5 to 4 branch, where a firmware wait
		// suppresses the error dialog.
		boolean isFirmwareWaiting = false;
		if (settings.isWaitingFirmware()) {
			CameraLogger.logInfo("FWアップデート中の為処理しない");
			isFirmwareWaiting = true;
		}

		switch (prevState) {
			case 0: // ネットワーク切断
				// Leaving type 0 with settings loaded and isVianaInitialState true selects the
				// disconnect tab before the new type is examined, whatever that type is.
				if ((set.isLoaded()) && (networkManager.isVianaInitialState())) {
					CameraLogger.logInfo("VIANA切断予約実行");
					viewManager.selectTab(UiEvent.VIANA_DISCONNECT);
				}
				// From 0: types 1, 4 and 5 reset the network to the new type, while 2 and 3 only
				// switch network mode to 2. Type 4 also researches firmware and refreshes the
				// Wi-Fi state unless a UI base change is running.
				switch (nowState) {
					case 1:
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);
						break;
					case 2: // 想定外
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅外VIANA接続中 想定外");
						networkManager.switchNetworkMode(2);
						break;
					case 3: // 想定外
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅外ログイン 想定外");
						networkManager.switchNetworkMode(2);
						break;
					case 4:
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅内切断");
						networkManager.resetNetwork(nowState);
						CameraLogger.logInfo("親機探査開始");
						set.researchFirmware();
						if(!ModelInterface.getInstance().isUiChangeBase()){
							ControlManager.getInstance().wifiStateChanged(true);
						}
						break;
					case 5:
						CameraLogger.logInfo("[Base connect] ネットワーク切断->宅内接続");
						networkManager.resetNetwork(nowState);
						break;
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 1: // 宅外VIANA未接続
				switch (nowState) {
					case 0:
						CameraLogger.logInfo("[Base connect] 宅外VIANA未接続->ネットワーク切断");
						networkManager.resetNetwork(nowState);
						break;
					case 2:
						CameraLogger.logInfo("[Base connect]宅外VIANA未接続->宅外VIANA接続中");
						// From 1 to 2 the reset is skipped when base 1 is current and fast-connect
						// info is present, keeping the existing connection; otherwise the network
						// is reset.
						if ((networkManager.isCurrentBase(1))
								&& (networkManager.getFastConnectInfo())) {
							CameraLogger.logTrace("Fast connect !");
						} else {
							networkManager.resetNetwork(nowState);
						}
						break;
					case 3:
						CameraLogger.logInfo("[Base connect] 宅外VIANA未接続->宅外ログイン");
						// Outside login is marked before the mode switch in every branch that
						// enters type 3.
						networkManager.setOutsideLogin(true);
						networkManager.switchNetworkMode(2);
						break;
					// 1 to 4: after the reset and research, the Wi-Fi refresh is skipped for a UI
					// base change, a ready Wi-Fi state or a true HubListDeregistrationNoBack
					// extra; a missing extra counts as false. The extra is read as a Boolean, so a
					// stored value of another type would fail the cast.
					case 4: {
						CameraLogger.logInfo("[Base connect] 宅外VIANA未接続->宅内切断");
						networkManager.resetNetwork(nowState);
						CameraLogger.logInfo("親機探査開始");
						set.researchFirmware();

						if (ModelInterface.getInstance().isUiChangeBase() || set.isWifiReady()) {
							break;
						}
						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (null != fromHubListFlag && fromHubListFlag) {
							break;
						}
						ControlManager.getInstance().wifiStateChanged(true);
						break;
					}
					// 1 to 5 resets to the new type and then switches network mode to 1.
					case 5: // 想定外
						CameraLogger.logInfo("[Base connect] 宅外VIANA未接続->宅内接続 想定外");
						networkManager.resetNetwork(nowState);
						networkManager.switchNetworkMode(1);
						break;
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 2: // 宅外VIANA接続中
				switch (nowState) {
					// 2 to 0: ADD_HUB falls back to the first base search; on any other screen the
					// top tab is shown only when Wi-Fi is not ready.
					case 0:
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->ネットワーク切断");
						networkManager.resetNetwork(nowState);
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
						} else if (!settings.isWifiReady()) {
							viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						}
						break;
					// 2 to 1 returns to the top tab only when the screen is not the hub
					// deregistration screen, no UI base change runs, Wi-Fi is not ready, the
					// no-back extra is missing or false and the view is not CAMERA_SELECT; ADD_HUB
					// goes to the first base search instead.
					case 1: {
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);

						ScreenId screenState = screenManager.getScreenState();
						if (screenState == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}
						if ((screenState != ScreenId.HOME_DEREGISTRATION_FROM_HUB)
								&& (screenState != ScreenId.HOME_DEREGISTRATION_FROM_HUB)
								&& !ModelInterface.getInstance().isUiChangeBase()
								&& !settings.isWifiReady()) {
							Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
							if ((null == fromHubListFlag || !fromHubListFlag)
									&& viewManager.getScreenState() != ScreenId.CAMERA_SELECT) {
								viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
							}
						}
						break;
					}
					case 3:
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->宅外ログイン");
						// 2 to 3 ends any UI base change before marking outside login, so later
						// branches see isUiChangeBase false.
						ModelInterface.getInstance().setUiChangeBase(false);
						networkManager.setOutsideLogin(true);
						networkManager.switchNetworkMode(2);
						break;
					// 2 to 4 leaves ADD_HUB for the first base search and stops there, skipping
					// the firmware research. On any other screen it shows the top tab, researches
					// firmware and refreshes Wi-Fi unless a UI base change runs.
					case 4:
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->宅内切断");
						networkManager.resetNetwork(nowState);
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}

						viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);

						CameraLogger.logInfo("親機探査開始");
						set.researchFirmware();

						if(!ModelInterface.getInstance().isUiChangeBase()){
							ControlManager.getInstance().wifiStateChanged(true);
						}
						break;
					// 2 to 5 shows the top tab unless a UI base change runs, Wi-Fi is ready or the
					// no-back extra is true.
					case 5: { // 想定外
						CameraLogger.logInfo("[Base connect] 宅外VIANA接続中->宅内接続 想定外");
						networkManager.resetNetwork(nowState);

						if (ModelInterface.getInstance().isUiChangeBase() || settings.isWifiReady()) {
							break;
						}
						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (null != fromHubListFlag && fromHubListFlag) {
							break;
						}
						viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						break;
					}
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 3: // 宅外ログイン
				// Leaving outside login always clears the outside-login and inside-connected
				// flags, whatever the new type is.
				networkManager.setOutsideLogin(false);
				networkManager.setInsideConnected(false);

				switch (nowState) {
					// 3 to 0 returns to the top tab unless the screen is ADD_HUB (first base
					// search instead), a UI base change runs, the no-back extra is true or the
					// camera linking setting screen is open.
					case 0: {
						CameraLogger.logInfo("[Base connect] 宅外ログイン->ネットワーク切断");
						networkManager.resetNetwork(nowState);
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}
						if (ModelInterface.getInstance().isUiChangeBase()) {
							break;
						}
						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (null != fromHubListFlag && fromHubListFlag
								|| screenManager.getScreenState() == ScreenId.SETTING_CAMERA_LINKING) {
							break;
						}
						viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						break;
					}
					// 3 to 1 with no DeregistrationMyDevice extra shows the top tab unless Wi-Fi
					// is ready, the no-back extra is true or the view is CAMERA_SELECT or
					// HDCAM_DEREGISTRATION. ADD_HUB, a UI base change and the camera linking
					// screen stop earlier.
					case 1: {
						CameraLogger.logInfo("[Base connect] 宅外ログイン->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}

						// 連動設定時は除く
						if (isTransitionSuppressed()
								|| screenManager.getScreenState() == ScreenId.SETTING_CAMERA_LINKING) {
							break;
						}

						Boolean loginFlag = (Boolean)settings.getExtra2("DeregistrationMyDevice");
						if(null == loginFlag){
							if (settings.isWifiReady()) {
								break;
							}
							Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
							if (null != fromHubListFlag && fromHubListFlag
									|| viewManager.getScreenState() == ScreenId.CAMERA_SELECT
									|| viewManager.getScreenState() == ScreenId.HDCAM_DEREGISTRATION) {
								break;
							}
							viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
							break;
						}

						// With the extra true on the from-hub login deregistration screen, the
						// next view code becomes -6 when getBitrate is -5 or -6 and -7 otherwise;
						// bitrate 0, for example, stores -7. The view then moves to the hub list
						// or home deregistration screen by Wi-Fi readiness. A false extra, or any
						// other screen, does nothing.
						if(loginFlag && screenManager.getScreenState() == ScreenId.HOME_DEREGISTRATION_FROM_HUB_LOGIN){
							int bitrate = settings.getBitrate();
							if(bitrate != -5 && bitrate != -6){
								settings.setNextViewItemAfterLogin2(-7);
							}else{
								settings.setNextViewItemAfterLogin2(-6);
							}

							viewManager.setView(settings.isWifiReady()
									? ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB
									: ScreenId.HOME_DEREGISTRATION_FROM_HUB);
						}
						break;
					}
					case 2:
						CameraLogger.logInfo("[Base connect] 宅外ログイン->宅外VIANA接続中");
						// 3 to 2 clears the error code before the reset, then selects the
						// disconnect tab.
						viewManager.resetErrorCode();
						networkManager.resetNetwork(nowState);
						viewManager.selectTab(UiEvent.VIANA_DISCONNECT);
						break;
					// 3 to 4 shows the top tab unless a UI base change runs or the no-back extra
					// is true, then researches firmware and refreshes Wi-Fi unless a UI base
					// change runs; ADD_HUB short-cuts to the first base search and skips both.
					case 4: {
						CameraLogger.logInfo("[Base connect] 宅外ログイン->宅内切断");
						networkManager.resetNetwork(nowState);
						if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
							screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
							break;
						}

						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (!ModelInterface.getInstance().isUiChangeBase()
								&& (null == fromHubListFlag || !fromHubListFlag)) {
							viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						}

						CameraLogger.logInfo("親機探査開始");
						set.researchFirmware();
						if(!ModelInterface.getInstance().isUiChangeBase()){
							ControlManager.getInstance().wifiStateChanged(true);
						}
						break;
					}
					case 5: // 想定外
						// 3 to 5 resets and shows the top tab unless a UI base change runs or
						// Wi-Fi is ready.
						CameraLogger.logInfo("[Base connect] 宅外ログイン->宅内接続 想定外");
						networkManager.resetNetwork(nowState);
						if (!ModelInterface.getInstance().isUiChangeBase()
								&& !settings.isWifiReady()) {
							viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
						}
						break;
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 4: // 宅内切断
				// From 4: types 0 and 5 only clear the login flags, with 5 also switching to mode
				// 1; 2 and 3 switch to mode 2; 1 resets the network to the new type.
				switch (nowState) {
					case 0:
						CameraLogger.logInfo("[Base connect] 宅内切断->ネットワーク切断");
						networkManager.setOutsideLogin(false);
						networkManager.setInsideConnected(false);
						break;
					case 1:
						CameraLogger.logInfo("[Base connect] 宅内切断->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);
						break;
					case 2: // 想定外
						CameraLogger.logInfo("[Base connect] 宅内切断->宅外VIANA接続中 想定外");
						networkManager.switchNetworkMode(2);
						break;
					case 3: // 想定外
						CameraLogger.logInfo("[Base connect] 宅内切断->宅外ログイン 想定外");
						networkManager.switchNetworkMode(2);
						break;
					case 5:
						CameraLogger.logInfo("[Base connect] 宅内切断->宅内接続");
						networkManager.setOutsideLogin(false);
						networkManager.setInsideConnected(false);
						networkManager.switchNetworkMode(1);
						break;
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			case 5: // 宅内接続
				// Losing the in-home connection (5 to 0 or 1) resets and then leaves ADD_HUB or
				// returns to the top via onInsideConnectionLost; 5 to 0 also clears the view
				// history first. 5 to 2 and 5 to 3 only log.
				switch (nowState) {
					case 0:
						CameraLogger.logInfo("[Base connect] 宅内接続->ネットワーク切断");
						viewManager.resetScreenHistory();
						networkManager.resetNetwork(nowState);
						onInsideConnectionLost();
						break;
					case 1:
						CameraLogger.logInfo("[Base connect] 宅内接続->宅外VIANA未接続");
						networkManager.resetNetwork(nowState);
						onInsideConnectionLost();
						break;
					case 2:
						CameraLogger.logInfo("[Base connect] 宅内接続->宅外VIANA接続中 想定外");
						break;
					case 3:
						CameraLogger.logInfo("[Base connect] 宅内接続->宅外ログイン 想定外");
						break;
					// 5 to 4 reports onInsideDisconnected and then shows common error dialog 12
					// only when none of these hold: firmware wait, UI base change, Wi-Fi ready,
					// no-back extra true, camera linking screen, any DeregistrationMyDevice extra,
					// a pending registration or deregistration, or the first base search screen.
					// View history is cleared first unless Wi-Fi is ready.
					case 4: {
						CameraLogger.logInfo("[Base connect] 宅内接続->宅内切断");
						if (!settings.isWifiReady()) {
							screenManager.resetScreenHistory();
						}
						networkManager.onInsideDisconnected();
						if (isFirmwareWaiting
								|| ModelInterface.getInstance().isUiChangeBase()
								|| settings.isWifiReady()) {
							break;
						}
						Boolean fromHubListFlag = (Boolean)settings.getExtra2("HubListDeregistrationNoBack");
						if (null != fromHubListFlag && fromHubListFlag
								|| screenManager.getScreenState() == ScreenId.SETTING_CAMERA_LINKING
								|| (Boolean)settings.getExtra2("DeregistrationMyDevice") != null
								|| networkManager.isRegistrationPending()
								|| networkManager.isDeregistrationPending()) {
							break;
						}
						if (screenManager.getScreenState() == ScreenId.BASE_SEARCH_FIRST) {
							CameraLogger.logTrace("[Base connect] in Add Hub. ");
							break;
						}
						screenManager.showCommonErrorDialog(12, "INS to OUS (RegistError)");
						break;
					}
					default:
						CameraLogger.logInfo("[Base connect] other");
						break;
				}
				break;

			default:
				CameraLogger.logInfo("[Base connect] other");
				break;
		}

		// Every branch leaves through break, so these two calls run after each real change,
		// including the types that only log.
		networkManager.finishTransition();
		networkManager.flushPendingState();
	}

    /** Linking settings in progress: a base change driven by the UI suppresses the transition. */
    private boolean isTransitionSuppressed() {
        // Same value as isUiChangeBase; the 3 to 1 branch uses it together with the camera linking
        // screen check.
        return ModelInterface.getInstance().isUiChangeBase();
    }

    /** The in-home connection is gone: leave the add-hub screen, else return to the top tab. */
    private void onInsideConnectionLost() {
        // Shared by the 5 to 0 and 5 to 1 branches; the top tab is selected only when Wi-Fi is not
        // ready, so a ready Wi-Fi setup keeps its screen.
        if (screenManager.getScreenState() == ScreenId.ADD_HUB) {
            screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
        } else if (!settings.isWifiReady()) {
            screenManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
        }
    }

    /**
     * Filled from the same getInstance call as callManager; UI_BACK and UI_CLOSE use it to report
     * those events.
     */
    private ControlManager controlManager = ControlManager.getInstance();
    private ResourceControl resourceControl = ResourceControl.getInstance();
    private Object securityCallback = new Object();
    private Object securityObserver = new Object();
    private Object securityReceiver = new Object();
    private boolean restartScan = false;

    /**
     * Returns true when the response counts as an error and logs why. A non-200 status and a null
     * body are errors; otherwise the JSON result decides, and a missing result reads as 0 through
     * optInt and so passes. Example: status 200, result 10003, category 7 returns true; the same
     * response with category 113 returns false.
     */
    private boolean handleHttpResponse(int resultCode, int requestType, int category, JSONObject body, UiEvent command){
        String logText;

        if( resultCode !=  HttpURLConnection.HTTP_OK ) {
            logText = "HTTP status error:" + resultCode;
            CameraLogger.logErrorTrace(logText);
            return true;
        }
        if(body == null){
            logText = "JSONObject is null!";
            CameraLogger.logErrorTrace(logText);
            return true;
        }

        int result = body.optInt( "result" );
        CameraLogger.logInfo("A result of the response: " + String.valueOf(result));
        // Results 1, 2, 10000 and 10002 are errors for every category; any result not listed, such
        // as 0, counts as success.
        switch( result ){
            case 1:
            case 2:
            case 10000:
            case 10002:
                logText = "result error:" + result;
                CameraLogger.logErrorTrace(logText);
                return true;
            case 10003:
                logText = "result error:" + result;
                CameraLogger.logErrorTrace(logText);
                // categories 113, 114 and 115 do not treat this result as an error
                if( category == 113 || category == 114 ){
                    return false;
                }
                return category != 115;
            default:
                return false;
        }
    }

    /**
     * Builds the single instance on first call; the constructor starts the handler thread and
     * registers all listeners, so that first call does the whole setup. No locking is done.
     */
    public static ConnectionEventHandler getInstance() {
        if (instance == null) {
            instance = new ConnectionEventHandler();
        }
        return instance;
    }

    /**
     * Starts a dedicated thread and binds handler to its looper. Every message posted through
     * handler is handled in order on that thread, which keeps the state reactions to posted events
     * from overlapping each other.
     */
    private void initHandlerThread() {

        handlerThread = new HandlerThread("securityControllerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();

        handler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {

                ScreenResult nextView = ScreenResult.NOT_CHANGE;
                // The what code is mapped back to an EventCode; a code with no entry is ignored
                // without touching the state.
                EventCode item = EventCode.fromCode(msg.what);

                if (item == null) {
                    return;
                }

                // currentState is re-read through the accessor so the whole dispatch uses one
                // state object; current is kept for the start and end log lines even if
                // changeState replaces the state.
                currentState = getCurrentState();

                ScreenResult current = currentState.getCurrentScreen();

                CameraLogger.logTrace("[" + current + "]Event Start: "
                        + "   item = " + item + " view = "
                        + ViewManager.getInstance().getScreenState());

                // Each case asks the current state for its reaction and keeps the returned
                // ScreenResult, which changeState applies after the switch.
                switch (item) {

                case UI_INITIAL_SECURITY:
                    nextView = currentState.onInitialSecurity();
                    break;
                case UI_ADD_HUB:
                    nextView = currentState.onAddHub();
                    break;
                case UI_MAINTENANCE_MODE_FAN_PROFILES:
                    // msg.obj is the maintenance item posted by onEventHandled; a payload of
                    // another type is only printed and leaves nextView as NOT_CHANGE.
                    try {
                        nextView = currentState.onMaintenanceModeFanProfiles((UiEvent) msg.obj);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case UI_SEARCH_AP:
                    nextView = currentState.onSearchAp();
                    break;
                case UI_SEARCH_ADD:
                    nextView = currentState.onSearchAdd();
                    break;
                case UI_SEARCH_REGIST:
                    nextView = currentState.onSearchRegist();
                    break;
                case UI_ABORT_BASE_REGIST:
                    nextView = currentState.onAbortBaseRegist();
                    break;
                case UI_SEARCH_BASE:
                    nextView = currentState.onSearchBase();
                    break;
                case UI_SELECT_HUB:
                    nextView = currentState.onSelectHub();
                    break;
                case UI_HUBLIST_DEREGISTRATION_FROM_HUB:
                    nextView = currentState.onHublistDeregistrationFromHub();
                    break;
                case UI_START_HOME:
                    nextView = currentState.onStartHome();
                    break;
                case UI_START_UP_CHANGE_PASSWORD:
                    nextView = currentState.onStartUpChangePassword();
                    break;
                case UI_START_DIAL:
                    nextView = currentState.onStartDial();
                    break;
                case UI_START_CAMERA_LIST:
                    nextView = currentState.onStartCameraList();
                    break;
                case UI_HOME: {
                    // UI_HOME and UI_CAMERA record their UiEvent in the public screen field before
                    // the state reacts, so readers of that field see the item being handled.
                    screen = (UiEvent) msg.obj;
                    nextView = currentState.onHome((UiEvent) msg.obj);
                    break;
                }
                case UI_CAMERA: {
                    screen = (UiEvent) msg.obj;
                    CameraLogger.logTrace("[CAMERA_LOG] viewItem:"
                            + (UiEvent) msg.obj);
                    nextView = currentState.onCamera((UiEvent) msg.obj);
                    break;
                }
                case UI_START_SENSOR:
                    nextView = currentState.onStartSensor();
                    break;
                case UI_START_SENSOR_ALERT:
                    nextView = currentState.onStartSensorAlert();
                    break;
                case UI_START_CONTROL_DEVICES: {
                    UiEvent viewItem = (UiEvent) msg.obj;
                    CameraLogger.logTrace("[CONTROLS] viewItem:" + viewItem);
                    nextView = currentState.onStartControlDevices(viewItem);
                    break;
                }
                case UI_START_SMART_CONTROL:
                    // Below data interface version 200 the legacy reaction runs and msg.obj is
                    // ignored. From 200 the payload is passed on: null for a plain
                    // START_SMART_CONTROL, the item for the two multi-trigger events. Example:
                    // version 150 always takes the legacy path.
                    if (settings.getDataInterfaceVersion() < 200) {
                        nextView = currentState.onStartSmartControlLegacy();
                    } else {
                        nextView = currentState.onStartSmartControl((UiEvent) msg.obj);
                    }
                    break;
                case UI_START_SETTING:
                    nextView = currentState.onStartSetting();
                    break;
                case UI_START_SETTING_ARM_DISARM:
                    nextView = currentState.onStartSettingArmDisarm();
                    break;
                case UI_START_DEVICE_SETTING_DEREGISTRATION_SELECT:
                    nextView = currentState.onStartDeviceSettingDeregistrationSelect();
                    break;
                case UI_START_DEVICE_SETTING_SIGNAL_STRENGTH:
                    nextView = currentState.onStartDeviceSettingSignalStrength();
                    break;
                case UI_START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK:
                    nextView = currentState.onStartDeviceSettingSignalStrengthCheck();
                    break;
                case UI_START_DEVICE_SETTING_DEVICE_SETTING:
                    nextView = currentState.onStartDeviceSettingDeviceSetting();
                    break;
                case UI_START_DEVICE_SETTING_DEVICE_SETTING_CHANGE:
                    nextView = currentState.onStartDeviceSettingDeviceSettingChange();
                    break;
                case UI_START_SETTING_WIFI_SETTING:
                    nextView = currentState.onStartSettingWifiSetting();
                    break;
                case UI_START_SETTING_SELECT_STARTING_WIRELESS:
                    nextView = currentState.onStartSettingSelectStartingWireless();
                    break;
                case UI_START_SETTING_STATUSBAR_NOTIFICATION:
                    nextView = currentState.onStartSettingStatusbarNotification();
                    break;
                case UI_START_SETTING_GENERAL:
                    nextView = currentState.onStartSettingGeneral();
                    break;
                case UI_START_SETTING_HDCAMERA_INTEGRATE:
                    nextView = currentState.onStartSettingHdcameraIntegrate();
                    break;
                case UI_START_SETTING_CONTRACT_NUMBER:
                    nextView = currentState.onStartSettingContractNumber();
                    break;
                case UI_START_SETTING_RESET:
                    nextView = currentState.onStartSettingReset();
                    break;
                case UI_DEREGISTRATION_MYDEVICE_START:
                    nextView = currentState.onDeregistrationMydeviceStart();
                    break;
                case UI_DEREGISTRATION_MYDEVICE_END_INITIALIZED:
                    nextView = currentState.onDeregistrationMydeviceEndInitialized();
                    break;
                case UI_DEREGISTRATION_MYDEVICE_END_SUCCESS:
                    nextView = currentState.onDeregistrationMydeviceEndSuccess();
                    break;
                case UI_DEREGISTRATION_MYDEVICE_ERROR:
                    nextView = currentState.onDeregistrationMydeviceError();
                    break;
                /*
                 * Telephone start
                 */
                case UI_START_TELEPHONE_MENU:
                    nextView = currentState.onStartTelephoneMenu();
                    break;
                case UI_START_TELEPHONE_CALL_BLOCK:
                    nextView = currentState.onStartTelephoneCallBlock();
                    break;
                case UI_START_TELEPHONE_CALL_BLOCK_SINGLE:
                    nextView = currentState.onStartTelephoneCallBlockSingle();
                    break;
                case UI_START_TELEPHONE_CALL_BLOCK_RANGE:
                    nextView = currentState.onStartTelephoneCallBlockRange();
                    break;
                case UI_START_TELEPHONE_CALL_BLOCK_EDIT:
                    nextView = currentState.onStartTelephoneCallBlockEdit();
                    break;
                case UI_START_TELEPHONE_MENU_SECOND:
                    nextView = currentState.onStartTelephoneMenuSecond();
                    break;
                case UI_START_TELEPHONE_EDIT:
                    nextView = currentState.onStartTelephoneEdit();
                    break;
                case UI_START_TELEPHONE_AREA_CODE:
                    nextView = currentState.onStartTelephoneAreaCode();
                    break;
                case UI_START_TELEPHONE_AOH_SETTING:
                    nextView = currentState.onStartTelephoneAohSetting();
                    break;
                case UI_START_TELEPHONE_HUB_PIN:
                    nextView = currentState.onStartTelephoneHubPin();
                    break;
                case UI_START_TELEPHONE_COUNTRY:
                    nextView = currentState.onStartTelephoneCountry();
                    break;
                case UI_START_ANSWERING_DEVICE:
                    nextView = currentState.onStartAnsweringDevice();
                    break;
                case UI_START_ANS_DEV_GREETING:
                    nextView = currentState.onStartAnsDevGreeting();
                    break;
                case UI_START_ANS_DEV_GREETING_RECORD:
                    nextView = currentState.onStartAnsDevGreetingRecord();
                    break;
                case UI_START_ANS_DEV_GREETING_CHECK:
                    nextView = currentState.onStartAnsDevGreetingCheck();
                    break;
                case UI_START_ANS_DEV_GREETING_PRE:
                    nextView = currentState.onStartAnsDevGreetingPre();
                    break;
                case UI_START_ANS_DEV_NEW_MSG_ALERT:
                    nextView = currentState.onStartAnsDevNewMsgAlert();
                    break;
                case UI_START_ANS_DEV_NEW_MSG_ALERT_OUTGOING:
                    nextView = currentState.onStartAnsDevNewMsgAlertOutgoing();
                    break;
                case UI_START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL:
                    nextView = currentState.onStartAnsDevNewMsgAlertOutgoingDetail();
                    break;
                case UI_START_ANS_DEV_EDIT:
                    nextView = currentState.onStartAnsDevEdit();
                    break;
                case UI_START_ANS_DEV_SETTINGS:
                    nextView = currentState.onStartAnsDevSettings();
                    break;
                case UI_START_ANS_DEV_EDIT_TELNUMBER:
                    nextView = currentState.onStartAnsDevEditTelnumber();
                    break;
                /*
                 * Telephone finish
                 */
                case UI_INITIAL_TO_DEVICE_PROFILES:
                    nextView = currentState.onInitialToDeviceProfiles();
                    break;
                case UI_START_THERMOSTAT_LOCATION:
                    nextView = currentState.onStartThermostatLocation();
                    break;
                case UI_START_DEVICE_THERMOSTAT:
                    nextView = currentState.onStartDeviceThermostat();
                    break;
                case UI_START_THERMOSTAT_ACCOUNT:
                    nextView = currentState.onStartThermostatAccount();
                    break;
                case UI_SETTING_MIMAMORI:
                    nextView = currentState.onSettingMimamori((UiEvent) msg.obj);
                    break;
                case UI_PRICE_PLAN_GET:
                    nextView = currentState.onPricePlanGet();
                    break;
                case UI_BACK_TO_TOP_ON_SETTING_RESET_DONE:
                    nextView = currentState.onBackToTopOnSettingResetDone();
                    break;
                case UI_BACK:
                    // BACK is reported to the control manager after the state reacts, CLOSE before
                    // it.
                    nextView = currentState.onBack();
                    controlManager.onEventHandled(UiEvent.BACK);
                    break;
                case UI_CLOSE:
                    controlManager.onEventHandled(UiEvent.CLOSE);
                    nextView = currentState.onClose();
                    break;
                case UI_GET_ALL_CAMERA_LIST:
                    nextView = currentState.onGetAllCameraList();
                    break;
                case UI_INITIAL_SELECT:
                    // Connection stage 1 routes the initial selection to the hub variant; any
                    // other stage uses the general one.
                    if (settings.getConnectionStage() == 1) {
                        nextView = currentState.onInitialSelectHub();
                    } else {
                    	nextView = currentState.onInitialSelect();
                    }
                    break;
                case UI_INITIAL_SET_HDCAM:
                    nextView = currentState.onInitialSetHdcam();
                    break;
                case UI_INITIAL_SET_HUB:
                    nextView = currentState.onInitialSetHub();
                    break;
                case UI_HDCAM_RESCAN:
                    nextView = currentState.onHdcamRescan();
                    break;
                case UI_HDCAM_OK:
                    nextView = currentState.onHdcamOk();
                    break;
                case UI_START_CAMERA_SELECT_TOP:
                    nextView = currentState.onStartCameraSelectTop();
                    break;
                case UI_CAMERA_SELECT:
                    nextView = currentState.onCameraSelect();
                    break;
                case UI_HDCAM_SETTING:
                    nextView = currentState.onHdcamSetting();
                    break;
                case UI_UPNP_DEVICE_SEARCH_TARGET:
                    nextView = currentState.onUpnpDeviceSearchTarget();
                    break;
                case UI_UPNP_DEVICE_SEARCH_RESULT:
                    nextView = currentState.onUpnpDeviceSearchResult((UiEvent) msg.obj);
                    break;
                case UI_UPNP_BACKGROUND_SEARCH:
                    // The payload is a Boolean that unboxes here: TRUE when the UI asked for the
                    // search, FALSE when the retry timer fired.
                    nextView = currentState.onUpnpBackgroundSearch((boolean) msg.obj);
                    break;
                case UI_UPNP_BACKGROUND_SEARCH_RESULT:
                    nextView = currentState.onUpnpBackgroundSearchResult();
                    break;
                case UI_HDCAM_HD_CAMERA_SELECT: // fall through
                case HNC800_UI_HDCAM_HD_CAMERA_SELECT:
                    nextView = currentState.onHdcamHdCameraSelect();
                    break;
                case UI_SMART_RECORDING_ADD_TRIGGER:
                    nextView = currentState.onSmartRecordingAddTrigger();
                    break;
                case UI_SMART_RECORDING_EDIT_TRIGGER:
                    nextView = currentState.onSmartRecordingEditTrigger();
                    break;
                case UI_SMART_RECORDING_LIST:
                    nextView = currentState.onSmartRecordingList();
                    break;
                case UI_HDCAM_EXIT:
                    nextView = currentState.onHdcamExit();
                    break;
                case UI_MANTANANCE_MODE_EXIT:
                    nextView = currentState.onMaintenanceModeExit();
                    break;
                case UI_EXIT_HMDECT_FOR_HDCAM:
                    nextView = currentState.onExitHmdectForHdcam();
                    break;
                case UI_HDCAM_DEREGISTRATION:
                    nextView = currentState.onHdcamDeregistration();
                    break;
                case UI_HDCAM_DEREGISTRATION_FROM_SETTING:
                    nextView = currentState.onHdcamDeregistrationFromSetting();
                    break;
                case UI_HDCAMERAS_REMOTE_CONNECT: {
                    nextView = currentState.onHdcamerasRemoteConnect();
                    break;
                }
                case UI_HDCAMERAS_REMOTE_CONNECT_RELAY: {
                    nextView = currentState.onHdcamerasRemoteConnectRelay();
                    break;
                }
                case UI_HDCAMERAS_REMOTE_STOP: {
                    nextView = currentState.onHdcamerasRemoteStop();
                    break;
                }
                case HDCAMERAS_REMOTE_CONNECT_SUCCESS: {
                    nextView = currentState.onRemoteConnectSuccess();
                    break;
                }
                case HDCAMERAS_REMOTE_CONNECT_FAILED: {
                    // arg1 and arg2 carry the result and network from sendRemoteConnectFailed, and
                    // obj the boxed socket id.
                    nextView = currentState.onRemoteConnectFailed(msg.arg1, msg.arg2,
                            ((Integer) msg.obj).intValue());
                    break;
                }
                case HDCAMERAS_REMOTE_CONNECT_FINISH: {
                    nextView = currentState.onRemoteConnectFinish();
                    break;
                }
                case UI_HDCAMERAS_REMOTE_CONNECT_START: {
                    nextView = currentState.onHdcamerasRemoteConnectStart();
                    break;
                }
                case UI_HDCAMERAS_SETTING_REMOTE_CONNECT_NEXT_VIEW: {
                    nextView = currentState.onHdcamerasSettingRemoteConnectNextView();
                    break;
                }
                case UI_CAMERA_RANGE_CONTROL: {
                    nextView = currentState.onCameraRangeControl(msg.obj);
                    break;
                }
                case UI_HDCAMERAS_START_HOME_RESET_SCREEN: {
                    nextView = currentState.onHdcamerasStartHomeResetScreen();
                    break;
                }
                case UI_HDCAMERAS_SEARCH_FIRST: {
                    nextView = currentState.onHdcamerasSearchFirst();
                    break;
                }
                case UI_HDCAMERAS_SETUP_DEVICE_SELECT_HOME: {
                    nextView = currentState.onHdcamerasSetupDeviceSelectHome();
                    break;
                }
                // Timer events carry no payload except TIMER_CAMERA and
                // TIMER_SOFTAP_MAINTENANCE_MODE, which pass the TIMER_TYPE that fired.
                case TIMER_SCAN_TIMEOUT:
                    nextView = currentState.onScanTimeout();
                    break;
                case TIMER_SOFTAP_CONNECT_TIMEOUT:
                    nextView = currentState.onSoftApConnectTimeout();
                    break;
                case TIMER_SOFTAP_RESCAN_TIMEOUT:
                    nextView = currentState.onSoftApRescanTimeout();
                    break;
                case TIMER_NOTIFY_AP_INFO_TIMEOUT:
                    nextView = currentState.onNotifyApInfoTimeout();
                    break;
                case TIMER_SMART_PLUG_UPDATE:
                    nextView = currentState.onSmartPlugUpdateTimer();
                    break;
                case TIMER_CAMERA:
                    nextView = currentState.onCameraTimer((TIMER_TYPE) msg.obj);
                    break;
                case TIMER_SETTING_WAIT_PAIRING:
                    nextView = currentState.onSettingWaitPairingTimer();
                    break;
                case TIMER_SETTING_WAIT_REGISTER:
                    nextView = currentState.onSettingWaitRegisterTimer();
                    break;
                case TIMER_SETTING_WAIT_SIGNAL:
                    nextView = currentState.onSettingWaitSignalTimer();
                    break;
                case TIMER_SETTING_WAIT_FW_END:
                    nextView = currentState.onSettingWaitFwEndTimer();
                    break;
                case TIMER_NON_OPERATION:
                    nextView = currentState.onNonOperationTimer();
                    break;
                case UI_EXIT_HMDECT:
                    nextView = currentState.onExitHmdect();
                    break;
                case UI_EXIT_AND_INITIALIZE_HMDECT:
                    nextView = currentState.onExitAndInitializeHmdect();
                    break;
                case UI_EXIT_AND_NETWORK_INITIALIZE_HMDECT:
                    nextView = currentState.onExitAndNetworkInitializeHmdect();
                    break;
                case UI_BACK_GROUND:
                    nextView = currentState.onBackGround();
                    break;
                case TIMER_NON_OPERATION_BACKGROUND:
                    nextView = currentState.onNonOperationBackgroundTimer();
                    break;
                case TIMER_LIMIT_PROGRESS_BAR_IN:
                    nextView = currentState.onLimitProgressBarTimer(true);
                    break;
                case TIMER_LIMIT_PROGRESS_BAR_OUT:
                    nextView = currentState.onLimitProgressBarTimer(false);
                    break;
                case TIMER_THERMOSTAT_SETTING:
                    nextView = currentState.onThermostatSettingTimer();
                    break;
                case TIMER_HDCAM_SCAN:
                    nextView = currentState.onHdcamScanTimer();
                    break;
                case TIMER_HDCAM_LIMIT_PROGRESS_BAR_IN:
                    nextView = currentState.onHdcamLimitProgressBarTimer(true);
                    break;
                case TIMER_HDCAM_LIMIT_PROGRESS_BAR_OUT:
                    nextView = currentState.onHdcamLimitProgressBarTimer(false);
                    break;
                case TIMER_HDCAM_LINK:
                    nextView = currentState.onHdcamLinkTimer();
                    break;
                case TIMER_SOFTAP_MAINTENANCE_MODE:
                    try {
                        nextView = currentState.onSoftApMaintenanceModeTimer((TIMER_TYPE) msg.obj);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
                case UI_START_FW_UPDATE_CONFRIM:
                    nextView = currentState.onStartFwUpdateConfirm();
                    break;
                case UI_PAUSE_FW_UPDATE_CONFRIM:
                    nextView = currentState.onPauseFwUpdateConfirm();
                    break;
                case UI_STOP_FW_UPDATE_CONFRIM:
                    nextView = currentState.onStopFwUpdateConfirm();
                    break;
                case UI_DEVICE_UPDATE_NODE_LIST:
                    nextView = currentState.onDeviceUpdateNodeList();
                    break;
                case UI_HDCAM_REGIST:
                    nextView = currentState.onHdcamRegist();
                    break;
                case UI_HDCAM_LOGIN_CHECK:
                    nextView = currentState.onHdcamLoginCheck();
                    break;
                case UI_HDCAMERAS_BS_BACKGROUND_SEARCH: {
                    nextView = currentState.onBsBackgroundSearch();
                    break;
                }
                case UI_HDCAMERAS_BS_BACKGROUND_SEARCH_RESULT: {
                    nextView = currentState.onBsBackgroundSearchResult();
                    break;
                }
                case UI_HDCAMERAS_BS_BACKGROUND_SEARCH_MANUAL: {
                    nextView = currentState.onBsBackgroundSearchManual();
                    break;
                }
                case NOTIFY_CHANGE_BASE_CONNECT: {
                    // Order matters: handleStateTransition resets the network and may move
                    // screens, notifyCallState then reports the call state for the stored base
                    // connect type, and only then does the state hear of the change. arg1 is the
                    // old type and arg2 the new.
                    int before = msg.arg1;
                    int after = msg.arg2;
                    CameraLogger.logInfo("接続状況:" + before + "->" + after);
                    handleStateTransition(before, after);
                    notifyCallState();
                    currentState.onBaseConnectChanged(before, after);
                    break;
                }
                case NOTIFY_DISCONNECT_ON_CHANGE_BASE:
                    CameraLogger.logInfo("[Change Base] disconnect");
                    currentState.onDisconnectOnChangeBase();
                    break;
                case NOTIFY_CONNECT_ON_CHANGE_BASE:
                    CameraLogger.logInfo("[Change Base] connect");
                    currentState.onConnectOnChangeBase();
                    break;
                case NOTIFY_CHANGE_BASE_STARTED:
                    CameraLogger.logInfo("[Change Base] started");
                    currentState.onChangeBaseStarted();
                    break;
                // During initial setup no transition runs and only the call state is reported;
                // onConnectStart picks the completion variant below when the base unit index is 3.
                case NOTIFY_CHANGE_BASE_CONNECT_INITIAL:
                    CameraLogger.logInfo("[Base connect]ネットワーク変更：初期設定中");
                    notifyCallState();
                    break;
                case NOTIFY_CHANGE_BASE_CONNECT_INITIAL_COMP:
                    CameraLogger.logInfo("[Base connect]ネットワーク変更：初期設定完了");
                    // [Base connect] call initialNetwork() when the connect status is initialized
                    notifyCallState();
                    networkManager.initialNetwork();
                    break;
                case WIFI_CONNECT_SOFTAP: {

                    nextView = currentState.onWifiConnectSoftAp();
                    break;
                }
                case WIFI_NOTIFY_AP_INFO: {
                    // WiFiの接続先変更通知
                    nextView = currentState.onWifiNotifyApInfo();
                    break;
                }
                case WIFI_SCAN_RESULT_AP: {
                    // The scan list is the one onScanResults posted; toScanResults only retypes
                    // it.
                    List<ScanResult> ssidList = toScanResults(msg.obj);
                    nextView = currentState.onWifiScanResultAp(ssidList);
                    break;
                }
                case HTTP_REQUEST: {
                    // A JSONException while the state builds its request is printed and leaves
                    // nextView as NOT_CHANGE.
                    try {
                        nextView = currentState.onHttpRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case HTTP_REQUEST_WITH_VIEW_ITEM: {
                    try {
                        UiEvent command = (UiEvent) msg.obj;
                        nextView = currentState.onHttpRequestWithViewItem(command);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case HTTP_CALLBACK:
                    // The local callbackHolder shadows the network state field of the same name
                    // and holds the HttpCallbackData built in onResponse.
                    HttpCallbackData callbackHolder = (HttpCallbackData) msg.obj;
                    nextView = handleResponse(callbackHolder.resultCode, callbackHolder.requestType, callbackHolder.category,callbackHolder.body, callbackHolder.command);
                    break;
                case HTTP_WEB_API_CALLBACK: {
                    HttpRequest httpRequest = (HttpRequest) msg.obj;
                    nextView = currentState.onWebApiCallback(httpRequest);
                    break;
                }
                case WEBSOCKET_CONNECT: {
                    nextView = currentState.onWebSocketConnect();
                    break;
                }
                case WEBSOCKET_REQUEST: {
                    WebSocketData data = (WebSocketData) msg.obj;
                    nextView = ScreenResult.NOT_CHANGE;
                    // A held request is not sent now; it is re-posted by flushPendingMessage when
                    // the 30302 reply arrives.
                    if (handlePendingMessage(data)) {
                        // still wait for response from WEBSOCKET_CALLBACK
                        CameraLogger.logTrace("Wait for response. stack request is " + data.toString());
                    } else {
                        connectionHelper.requestWebSocketChecked(data);
                    }
                    break;
                }
                case WEBSOCKET_CALLBACK: {
                    WebSocketMessage event = (WebSocketMessage) msg.obj;
                    // The state handles the reply before flushPendingMessage runs, so a re-posted
                    // request is queued behind anything the state posted while handling it.
                    nextView = currentState.onWebSocketCallback(event);
                    flushPendingMessage(event);
                    break;
                }
                case WEBSOCKET_NOTIFY: {
                    nextView = currentState.onWebSocketNotify((WebSocketMessage) msg.obj);
                    break;
                }
                case WEBSOCKET_TERMINATE: {
                    nextView = currentState.onWebSocketTerminate();
                    break;
                }
                case WEBSOCKET_SSL_ERROR: {
                    String address = (String) msg.obj;
                    nextView = currentState.onWebSocketSslError(address);
                    break;
                }
                case WEBSOCKET_DEREGISTRATION: {
                    String macAddress = (String) msg.obj;
                    nextView = currentState.onWebSocketDeregistration(macAddress);
                    break;
                }
                case WEBSOCKET_DELETE_FILTER: {
                    String macAddress = (String) msg.obj;
                    nextView = currentState.onWebSocketDeleteFilter(macAddress);
                    break;
                }
                case ACCOUNT_LOGIN: {
                    nextView = currentState.onAccountLogin();
                    break;
                }
                case ACCOUNT_LOGOUT: {
                    nextView = currentState.onAccountLogout();
                    break;
                }
                case VIANA_CONNECT:
                    nextView = currentState.onVianaConnect();
                    break;
                case VIANA_DISCONNECT:
                    nextView = currentState.onVianaDisconnect();
                    break;
                case VIANA_GET_DEVICE_INFO:
                    nextView = currentState.onVianaGetDeviceInfo();
                    break;
                case VIANA_REQ_CALLBACK: {
                    // arg1 and arg2 pass straight through as handleResult's result and requestType
                    // arguments.
                    int requestId = msg.arg1;
                    int resultCode = msg.arg2;
                    nextView = handleResult(requestId, resultCode);
                    break;
                }
                case VIANA_CONNECT_HDCAM:
                    nextView = currentState.onVianaConnectHdcam();
                    break;
                // Phone events always yield PHONE, which changeState lets through even when a
                // pending view guards other transitions.
                case UI_PHONE_INCOMING_RECEIVED:
                    currentState.onPhoneIncomingReceived();
                    nextView = ScreenResult.PHONE;
                    break;
                case UI_PHONE_NOTIFY_CALL_LOG:
                    currentState.onPhoneNotifyCallLog();
                    nextView = ScreenResult.PHONE;
                    break;
                case UI_PHONE_NOTIFY_TAM:
                    currentState.onPhoneNotifyTam();
                    nextView = ScreenResult.PHONE;
                    break;
                case UI_PHONE_CALL_PRIVILEGED_EVENT:
                    currentState.onPhoneCallPrivilegedEvent();
                    nextView = ScreenResult.PHONE;
                    break;
                case TELEPHONE_STATE_IDLE:
                    nextView = currentState.onTelephoneStateIdle();
                    break;
                case TELEPHONE_STATE_RINGING:
                    nextView = currentState.onTelephoneStateRinging();
                    break;
                case TELEPHONE_STATE_OFFHOOK:
                    nextView = currentState.onTelephoneStateOffhook();
                    break;
                case TIMER_SOFTAP_TIMEOUT: {
                    nextView = currentState.onSoftApTimeout();
                    break;
                }
                case TIMER_SOFTAP_STARTSCAN_TIMEOUT: {
                    nextView = currentState.onSoftApStartScanTimeout();
                    break;
                }
                case HTTP_DOWNLOAD_XML_SERVER_MAINTENANCE: {
                    nextView = currentState.onDownloadXmlServerMaintenance();
                    break;
                }
                case UI_HDCAMERAS_GET_RECORD_IMAGE: {
                    nextView = currentState.onGetRecordImage();
                    break;
                }
                case NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_START: {
                    // obj is the two-element array from sendFirmwareUpdateStart: the id string at
                    // index 0 and a boxed boolean at index 1.
                    String jsonStr = (String)((Object[])msg.obj)[0];
                    boolean isFlashvars = (boolean)((Object[])msg.obj)[1];
                    nextView = currentState.onFirmwareUpdateStart(jsonStr, isFlashvars);
                    break;
                }
                case NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_UPDATE: {
                    UpdateStatus updateStatus = (UpdateStatus)msg.obj;
                    nextView = currentState.onFirmwareUpdateProgress(updateStatus);
                    break;
                }
                case NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_FINISH: {
                    UpdateStatus updateStatus = (UpdateStatus)msg.obj;
                    nextView = currentState.onFirmwareUpdateFinish(updateStatus);
                    break;
                }
                case UI_HDCAMERAS_RESOURCE_FORCED_CLEAR: {
                    String uuid = (String)msg.obj;
                    nextView = currentState.onResourceForcedClear(uuid);
                    break;    
                }
                case TIMER_BROADCAST_SEARCH_TIMEOUT: {
                    nextView = currentState.onBroadcastSearchTimeout();
                    break;    
                }
                case TIMER_HDCAMERAS_LIMIT_PROGRESS_BAR_IN:{
                    nextView = currentState.onHdcamerasLimitProgressBarTimer(true);
                    break;
                }

                case TIMER_HDCAMERAS_LIMIT_PROGRESS_BAR_OUT:{
                    nextView = currentState.onHdcamerasLimitProgressBarTimer(false);
                    break;
                }

                case UI_HDCAMERAS_BS_DISCONNECT:{
                    String macAddress = (String) msg.obj;
                    nextView = currentState.onBsDisconnect(macAddress);
                    break;
                }
                case HNC800_UI_INITIAL_SET_HDCAM:
                    nextView = currentState.onHnc800InitialSetHdcam();
                    break;
                case HNC800_UI_START_CAMERA_SELECT_TOP:
                    nextView = currentState.onHnc800StartCameraSelectTop();
                    break;
                case HNC800_UI_START_CONNECTION_SETTING:
                    nextView = currentState.onHnc800StartConnectionSetting();
                    break;
                case HNC800_HTTP_WEB_API_CALLBACK: {
                    com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest httpRequest =
                            (com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest) msg.obj;
                    nextView = currentState.onHnc800WebApiCallback(httpRequest);
                    break;
                }
                case HNC800_UI_HDCAMERAS_SETUP_DEVICE_SELECT:
                    nextView = currentState.onHnc800SetupDeviceSelect();
                    break;
                case HNC800_UI_HDCAMERAS_SETUP_DEVICE_SELECT_HOME:
                    nextView = currentState.onHnc800SetupDeviceSelectHome();
                    break;
                case HNC800_UI_SETTINGS_FROM_HDCAM:
                    nextView = currentState.onHnc800SettingsFromHdcam();
                    break;
                case HNC800_VPQ_REQUEST_CALLBACK: {
                    int requestId = (Integer)msg.obj;
                    nextView = currentState.onHnc800VpqRequestCallback(requestId);
                    break;
                }
                case UI_HDCAM18_SEARCH_FIRST:
                    nextView = currentState.onHdcam18SearchFirst();
                    break;
                case UI_HDCAM18_SOFTAP_GET_WIFI_INFO :
                    nextView = currentState.onHdcam18SoftApGetWifiInfo();
                    break;
                case UI_HDCAMERAS_DIGA_SEARCH:
                    nextView = currentState.onDigaSearch();
                    break;
                case UI_HDCAMERAS_DIGA_REGISTER:                      
                    nextView = currentState.onDigaRegister();
                    break;
                case UI_HDCAMERAS_DIGA_REGIST_CAMERAMODE:
                    nextView = currentState.onDigaRegistCameraMode();
                    break;
                case UI_HDCAMERAS_DIGA_REGIST_EXECUTE:
                    nextView = currentState.onDigaRegistExecute();
                    break;
                case UI_HDCAMERAS_DIGA_SET_TRANSFERMODE:
                    nextView = currentState.onDigaSetTransferMode();
                    break;
                case UI_HDCAMERAS_DIGA_DEREGISTER:
                    nextView = currentState.onDigaDeregister();
                    break;
                case UI_HDCAMERAS_DIGA_INITIAL_START:
                    nextView = currentState.onDigaInitialStart();
                    break;
                case UI_HDCAMERAS_DIGA_INITIAL_END:
                    nextView = currentState.onDigaInitialEnd();
                    break;
                case TIMER_DIGA_REGISTRATION_TIMEOUT:
                    nextView = currentState.onDigaRegistrationTimeout();
                    break;
                case UI_HDCAMERAS_DROPBOX_GET_ACCOUNT_INFO:
                    nextView = currentState.onDropboxGetAccountInfo();
                    break;
                case UI_HDCAMERAS_DROPBOX_GET_LOGIN_URL:
                    nextView = currentState.onDropboxGetLoginUrl();
                    break;
                case UI_HDCAMERAS_DROPBOX_SET_AUTH_CODE:
                    nextView = currentState.onDropboxSetAuthCode();
                    break;
                case UI_HDCAMERAS_DROPBOX_SET_TRANSFERMODE:
                    nextView = currentState.onDropboxSetTransferMode();
                    break;
                case UI_HDCAMERAS_DROPBOX_DELETE_ACCOUNT:
                    nextView = currentState.onDropboxDeleteAccount();
                    break;
                case UI_HDCAMERAS_DROPBOX_GET_ACCESS_TOKEN:
                    nextView = currentState.onDropboxGetAccessToken();
                    break;
                case UI_HDN105_UPNP_BACKGROUND_SEARCH_MANUAL: {
                    nextView = currentState.onHdn105UpnpBackgroundSearchManual();
                    break;
                }
                case BT_INITIAL_SCAN:
                    nextView = currentState.onBtInitialScan();
                    break;
                case INITIAL_BT_INITIAL_SETUP:
                    nextView = currentState.onBtInitialSetup();
                    break;
                case INITIAL_BT_DISCONNECT:
                    nextView = currentState.onBtDisconnect();
                    break;
                case TIMER_HDCAM18_BT_INITIAL_SCAN_TIMEOUT:
                    nextView = currentState.onBtInitialScanTimeout();
                    break;
                case TIMER_HDCAM_BT_INITIAL_SETUP_BT_TIMEOUT:
                    nextView = currentState.onBtInitialSetupTimeout();
                    break;
                // Three GATT server timers share one reaction.
                case TIMER_HDCAM18_BT_REQUEST_40004_GATT_SERVER_TIMEOUT:
                case TIMER_HDCAM18_BT_REQUEST_40003_GATT_SERVER_TIMEOUT:
                case TIMER_HDCAM_BT_REQUEST_GATT_SERVER_TIMEOUT:
                    nextView = currentState.onGattServerTimeout();
                    break;
                case BT_SELECTED:
                    // The Bluetooth device is read from screenManager when the event is handled,
                    // not when it was posted, so a later selection wins.
                    nextView = currentState.onBtSelected(screenManager.getBluetoothDevice());
                    break;
                case BT_INITIAL_CONNECT:
                    nextView = currentState.onBtInitialConnect();
                    break;
                case TIMER_HDCAM18_BT_INITIAL_CONNECT_TIMEOUT:
                    nextView = currentState.onBtInitialConnectTimeout();
                    break;
                case BT_GET_MTU_SIZE:
                    nextView = currentState.onBtGetMtuSize();
                    break;
                case TIMER_HDCAM18_BT_INITIAL_GET_MTU:
                    nextView = currentState.onBtGetMtuTimeout();
                    break;
                case BT_GET_INFO_GATT:
                    nextView = currentState.onBtGetInfoGatt();
                    break;
                case TIMER_HDCAM18_BT_INITIAL_GET_INFO_GATT_TIMEOUT:
                    nextView = currentState.onBtGetInfoGattTimeout();
                    break;
                case HTTP_CLOUD_WEB_API_REQUEST: {
                    ApiResult result = (ApiResult) msg.obj;
                    nextView = currentState.onCloudWebApiRequest(result);
                    break;
                }
                case HTTP_CLOUD_WEB_API_CALLBACK: {
                    com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest httpRequest =
                            (com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest) msg.obj;
                    nextView = currentState.onCloudWebApiCallback(httpRequest);
                    break;
                }
                case CLOUD_SERVICE_ACCOUNT_REGISTER:
                {
                    List<String> list = (List) msg.obj;
                    nextView = currentState.onCloudServiceAccountRegister(list);
                    break;
                }
                case DL_RECORD_REQUEST:
                {
                    nextView = currentState.onDlRecordRequest();
                    break;
                }
                case DL_RECORD_CANCEL:
                {
                    nextView = currentState.onDlRecordCancel();
                    break;
                }

                // Codes with an EventCode but no case here log and return, skipping changeState
                // and the end log line.
                default:
                    CameraLogger.logErrorTrace("Illegal what:" + item);
                    return;
                }

                // Applies the returned result; NOT_CHANGE or a guarded result keeps the state.
                changeState(nextView);

                CameraLogger.logTrace("[" + current + "]Event End  : "
                        + "   item = " + item + " view = "
                        + ViewManager.getInstance().getScreenState());
            }
        };

    }


    public UiEvent uiEvent;

    /**
     * On the HOME screen only the login activity or the firmware update activity leads to the top
     * tab, the latter after flagging the firmware update; any other activity returns without
     * action. Off the HOME screen the top tab is always selected. Activities are matched by exact
     * class.
     */
    private void returnToHome(){
        ViewManager sceneManager = ViewManager.getInstance();
        Class clazz = null;
        if(getCurrentState().getScreen() == ScreenResult.HOME){
            clazz = ViewManager.getInstance().getCurrentActivityClass();
            if (clazz != LoginActivity.class) {
                if (clazz != SettingFirmwareUpdateActivity.class) {
                    return;
                }
                settings.setFirmwareUpdating(true);
            }
        }
        sceneManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
    }

    /**
     * Maps a network type to its holder; a type without a holder returns null.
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

    /**
     * Derives the connection type from NetworkController and compares it with the stored one. Type
     * stays 0 when the network is down. A local connection gives 4, or 5 when direct, and clears
     * both retry flags. With base 1 current, connect state 2 gives 3 when connected, else 2; state
     * 3 keeps the stored type; others give 1. Any other remote case gives 1.
     */
    @Override
    public void onConnectStart() {

        CameraLogger.logInfo("eventNotifyChangeBaseConnect");
        int next = 0;
        if (networkManager.isNetworkConnected()) {
            if (networkManager.isLocalConnection()) {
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
                    // Keeping the stored type means pre equals next below, so connect state 3
                    // never posts a change.
                    next = settings.getConnectType();
                } else {
                    next = 1;
                }
            } else {
                next = 1;
            }
        } else {
            // Network down: the base is marked unreachable and, when the HD camera link was home
            // or relay connected, common error 10001 is shown; next stays 0.
            CameraLogger.logInfo("[Base connect]\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u672a\u63a5\u7d9a");
            networkManager.setBaseReachable(false);
            if (hnc800Manager.isHomeConnected() || hnc800Manager.isRelayConnected()) {
                screenManager.showCommonErrorDialog(10001, "Change Network");
            }
        }

        // Only a difference is stored and posted. Example: stored 1 and computed 4 stores 4 and
        // posts NOTIFY_CHANGE_BASE_CONNECT with arg1 1 and arg2 4; equal values post nothing.
        int pre = settings.getConnectType();
        if (pre != next) {
            CameraLogger.logInfo("\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u5909\u66f4 :" + pre + "->" + next);
            settings.setConnectType(next);
            Message msg;
            // On the INITIAL state the change goes out as an initial-setup event carrying the new
            // type as an Integer, and no transition runs; base unit index 3 selects the completion
            // variant, which also initializes the network.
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
            msg = handler.obtainMessage(EventCode.NOTIFY_CHANGE_BASE_CONNECT.getCode(), pre, next);
            handler.sendMessage(msg);
        }
    }

    /**
     * Not queued: the current state hears the step on the caller's thread.
     */
    @Override
    public void onConnectStep(int step) {
        getCurrentState().onConnectStep(step);
    }

    /**
     * Posts step and total as arg1 and arg2 of VIANA_REQ_CALLBACK, where handleResult reads them
     * as result and requestType; a step of 0 therefore takes the result-zero branch there.
     */
    @Override
    public void onConnectProgress(int step, int total) {
        Message msg = handler.obtainMessage(EventCode.VIANA_REQ_CALLBACK.getCode(), step, total);
        handler.sendMessage(msg);
    }

    /**
     * The socket id travels as a boxed Integer in obj, since arg1 and arg2 already hold the result
     * and network.
     */
    public void sendRemoteConnectFailed(int hdcamResult, int network, int socketID) {
        Message msg = handler.obtainMessage(EventCode.HDCAMERAS_REMOTE_CONNECT_FAILED.getCode(), hdcamResult, network, Integer.valueOf(socketID));
        handler.sendMessage(msg);
    }

    /**
     * Runs on the network caller's thread and only packs the response, so handleResponse runs
     * later on the handler thread. streamId becomes the request id there and headerSize the module
     * type.
     */
    @Override
    public void onResponse(int statusCode, int streamId, int headerSize,
            JSONObject jsonMessage, UiEvent uiEvent) {

        HttpCallbackData data = new HttpCallbackData(statusCode, streamId, headerSize, jsonMessage, uiEvent);

        Message msg = handler.obtainMessage(EventCode.HTTP_CALLBACK.getCode(), data);
        handler.sendMessage(msg);
    }

    /**
     * Not queued: the state receives the GATT connect result on the caller's thread.
     */
    @Override
    public void onConnectResult(int uuid, String errorMsg, boolean connectState) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventRequestGATTServerCallBack() func");
        getCurrentState().onConnectResult(uuid, errorMsg, connectState);
    }

    /**
     * Turns call events into phone messages only when they mark a real change. An incoming call is
     * posted when oldState is not NOT_CHANGE or a greeting menu screen is open; a missed call only
     * when neither PHONE nor ANSWERING_DEVICE is current; TAM on any state change; a privileged
     * event when not already on PHONE and the state changed; an idle telephone only right after
     * INCOMING. NOTIFY_CALL and NOTIFY_VM are ignored.
     */
    public void handleCallEvent(StateResult newState, StateResult oldState, EventType eventType) {
        switch (eventType) {
            case CALL_STATE_INCOMING_RECEIVED:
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
    public void onResult(HttpRequest response) {
        // Only logs and queues; the cloud reply reaches the state's onCloudWebApiCallback on the
        // handler thread.
        CameraLogger.logTrace("eventWebAPICallback id = " + response.getRequestId());
        Message msg = handler.obtainMessage(EventCode.HTTP_CLOUD_WEB_API_CALLBACK.getCode(), response);
        handler.sendMessage(msg);
    }

    /**
     * Receive IF request to over cloud IF
     * @param request cloud request
     */
    @Override
    public void onCloudUpdate(ApiResult request) {
        // Both branches log the request id and only the first logs the body; the ApiResult then
        // reaches the state's onCloudWebApiRequest on the handler thread.
        if (request.getBody() != null) {
            CameraLogger.logTrace("cloudHttpRequest request id  = " + request.getRequest().getRequestId());
            CameraLogger.logTrace("cloudHttpRequest data = " + request.getBody().toString());
        } else {
            CameraLogger.logTrace("cloudHttpRequest request id  = " + request.getRequest().getRequestId());
        }

        Message msg = handler.obtainMessage(EventCode.HTTP_CLOUD_WEB_API_REQUEST.getCode(), request);
        handler.sendMessage(msg);
    }

    @Override
    public void onSettingsLoaded(com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest response) {
        // The request manager's analyzeResponse decides whether the reply is passed on; false
        // drops it after a log line, so the state never sees it.
        if (!hnc800NetworkManager.analyzeResponse(response)) {
            CameraLogger.logInfo("Not call HTTP_WEB_API_CALLBACK");
            return;
        }
        Message msg = handler.obtainMessage(EventCode.HNC800_HTTP_WEB_API_CALLBACK.getCode(), response);
        handler.sendMessage(msg);
    }

    /**
     * Registers one listener with all three holders; unregisterNetwork removes it from the same
     * three, so the two calls pair up.
     */
    public void addListener(NetworkState.StatusListener listener){
        callbackHolder.addListener(listener);

        bluetoothCallback.addListener(listener);

        bsNetworkState.addListener(listener);
    }

    /**
     * A disconnect cascades downward: MOBILE_NETWORK DISCONNECT also disconnects WSS_NETWORK and
     * every BS entry, and WSS_NETWORK DISCONNECT every BS entry. CONNECTED touches only its own
     * holder, and BS_NETWORK changes are ignored here because onCameraNetworkStateChanged sets
     * them. All three holders are logged afterwards.
     */
    public void onNetworkStateChanged(NetworkState.NetworkType networkType, NetworkState.Status2 state) {

        switch(networkType){
            case MOBILE_NETWORK:{
                callbackHolder.notifyStatusChange(state);
                if(state == NetworkState.Status2.DISCONNECT){
                    bluetoothCallback.notifyStatusChange(NetworkState.Status2.DISCONNECT);
                    bsNetworkState.notifyAllStates(NetworkState.Status2.DISCONNECT);
                }
                break;
            }
            case WSS_NETWORK:{
                bluetoothCallback.notifyStatusChange(state);
                if(state == NetworkState.Status2.DISCONNECT){
                    bsNetworkState.notifyAllStates(NetworkState.Status2.DISCONNECT);
                }
                break;
            }
            default:{
                break;
            }
        }

        callbackHolder.logState();
        bluetoothCallback.logState();

        bsNetworkState.logState();
    }

    /**
     * Not queued: the state's Bluetooth connect callback runs on the caller's thread.
     */
    @Override
    public void onDeviceInfoReceived(SecurityResult status) {
        CameraLogger.logTrace("Hdcam18 BT log start at eventConnectBTCallBack() func");
        getCurrentState().onConnectBtCallback(status);
    }

    @Override
    public void onScreenChanged(SecurityScreen id) {
        // HOME, LIVE, MODE_CHANGE and REC_LIST need nothing. The list, camera, sensor, MIMAMORI,
        // TOP and lullaby screens tell screenManager to start the activity after connecting, HDCAM
        // has its own start notice, and anything else is logged as illegal.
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
    public void onWifiEventReceived(HttpRequest msg) {
        // ApiClient's analyzeResponse gates the reply; only accepted replies reach the state's
        // onWebApiCallback on the handler thread.
        if (!ApiClient.getInstance().analyzeResponse(msg)) {
            return;
        }

        Message msgObj = handler.obtainMessage(EventCode.HTTP_WEB_API_CALLBACK.getCode(), msg);
        handler.sendMessage(msgObj);
    }

    @Override
    public void onWifiStatusReceived(WebSocketData info) {
        // The data is cast to WebSocketMessage for the dispatcher's check. A rejected message
        // dismisses the please-wait dialog unless the disconnect timer is running, and is then
        // dropped.
        if (!connectionHelper.analyzeResponse((WebSocketMessage) info)) {
            if (!settings.isDisconnectTimerRunning()) {
                screenManager.dismissPleaseWaitDialog();
            }
            CameraLogger.logInfo("Not call WebSocket Callback.");
            return;
        }
        EventCode socketState = EventCode.WEBSOCKET_CALLBACK;
        // Result code 3 marks a notification; every other accepted message is a reply, which also
        // passes through flushPendingMessage.
        if (info.getResultCode() == 3) {
            socketState = EventCode.WEBSOCKET_NOTIFY;
        }
        Message msg = handler.obtainMessage(socketState.getCode(), info);
        handler.sendMessage(msg);
    }

    @Override
    public void onSecurityUpdate(WebSocketData msg) {
        // Outgoing WebSocket requests are queued as well, so the hold-back check in
        // handlePendingMessage sees them in order with the replies.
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
        // Stores the item on the control manager instead of posting it to handler; the postEvent
        // alias forwards here.
        callManager.setUiItem(item);
    }

    @Override
    public void onStateChanged(UiEvent uiItem, Object object) {
        // Only range control and WebSocket deregistration are queued, each with the object as
        // payload; other items are ignored.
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

    /**
     * The string reaches the state's onResourceForcedClear as its uuid argument.
     */
    public void onResourceForcedClear(String errorCodeStr) {
        Message msg = handler.obtainMessage(EventCode.UI_HDCAMERAS_RESOURCE_FORCED_CLEAR.getCode(), errorCodeStr);
        handler.sendMessage(msg);
    }

    public void onCameraNetworkStateChanged(String cameraId, NetworkState.Status2 state) {
        // Selects the entry for the camera id through setVianaId and sets its state, then logs all
        // three holders; unlike onNetworkStateChanged nothing cascades.
        bsNetworkState.setVianaId(cameraId).notifyStatusChange(state);

        callbackHolder.logState();
        bluetoothCallback.logState();
        bsNetworkState.logState();
    }

    public void sendFirmwareUpdateStart(String id, boolean start) {
        // The handler unpacks this array by index, id at 0 and flag at 1, so the order here has to
        // match.
        Object[] data = new Object[]{id, start};
        Message msg = handler.obtainMessage(EventCode.NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_START.getCode(), data);
        handler.sendMessage(msg);
    }

    @Override
    public void onListReceived(List<String> list) {
        // size() is read for the log line, so a null list fails here before anything is queued.
        CameraLogger.logTrace("cloudAcoountRegistration id cout = " + list.size());
        Message msg = handler.obtainMessage(EventCode.CLOUD_SERVICE_ACCOUNT_REGISTER.getCode(), list);
        handler.sendMessage(msg);
    }

    @Override
    public void onPasswordResult(boolean success, String reason) {
        // Not queued: the password result goes to currentState on the caller's thread.
        currentState.getResult(success,reason);
    }

    /**
     * Builds a fresh handler object for each of the 19 results and starts at HOME; calling it
     * again discards the previous state objects. HNC800_CAMERA_LIST uses the CameraListState from
     * the HNC800 camera list package, a different class from the one registered for CAMERA_LIST.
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
        stateHandlers.put(ScreenResult.HNC800_CAMERA_LIST, new com.zennolor.jp.apcpbdhdcam.hnc800.security.cameralist.CameraListState());
        stateHandlers.put(ScreenResult.HNC800_HD_CAMERA, new HdCameraPresenter());
        stateHandlers.put(ScreenResult.HDCAM18_INITIAL, new HdcamInitialSetupState());

        stateHandlers.put(ScreenResult.DIGA_INITIAL, new DigaRegistrationState());

        currentState = stateHandlers.get(ScreenResult.HOME);
    }

    @Override
    public void onStepDone(int step) {
        // Passes a null JSONObject to parseHomeInfo, printing any JSONException, and then tells
        // the current state of the disconnect with the step, all on the caller's thread.
        CameraLogger.logInfo("VIANA \u88ab\u5207\u65ad\u901a\u77e5");
        try {
            baseUnit.getHdcamBaseInfo().parseHomeInfo((JSONObject) null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getCurrentState().onVianaDisconnected(step);
    }

    /**
     * Counterpart of addListener; removes the listener from all three holders.
     */
    public void unregisterNetwork(NetworkState.StatusListener listener){
        callbackHolder.removeListener(listener);

        bluetoothCallback.removeListener(listener);

        bsNetworkState.removeListener(listener);
    }

    @Override
    public void onDeviceInfoUpdated(SecurityResult status) {
        // Not queued: the MTU callback runs on the caller's thread.
        CameraLogger.logTrace("Hdcam18 BT log start at eventGetMTUCallBack() func");
        getCurrentState().onGetMtuCallback(status);
    }

    @Override
    public void onWifiEventUpdated(HttpRequest msg) {
        // Not queued: the download reply goes to the state on the caller's thread.
        CameraLogger.logTrace("REC021 download eventDLWebAPICallback() func");
        getCurrentState().onDownloadWebApiCallback(msg);
    }

    public void sendFirmwareUpdateFinish(UpdateStatus status) {
        Message msg = handler.obtainMessage(EventCode.NOTIFY_HDCAMERAS_FIRMWARE_UPDATE_FINISH.getCode(), status);
        handler.sendMessage(msg);
    }




    /** {@inheritDoc} */
    @Override
    public void onEventHandled(final UiEvent item)
    {
        // Translates a UiEvent into a handler message. Items the state has to tell apart (camera,
        // control device, maintenance, MIMAMORI, multi-trigger, UPnP results and others) travel as
        // msg.obj; most others go as empty messages. Items without a case go to the control
        // manager.
        CameraLogger.logTrace("[" + currentState.getStateName() + "]Event Send :UI    item = " + item);

        switch (item) {
            case INITIAL:
                handler.sendEmptyMessage(EventCode.UI_INITIAL_SECURITY.getCode());
                break;
            case INITIAL_PHONE:
                // INITIAL_PHONE is not queued; the control manager receives it as INITIAL.
                callManager.onEventHandled(UiEvent.INITIAL);
                break;
            case ADD_HUB:
                handler.sendEmptyMessage(EventCode.UI_ADD_HUB.getCode());
                break;
            case START_MAINTENANCE_MODE_FAN_PROFILES:
                // fall through
            case END_MAINTENANCE_MODE_FAN_PROFILES:
                // fall through
            case END_MAINTENANCE_MODE_TO_TOP_SCREEN:
                // fall through
            case FINISH_MAINTENANCE_MODE_TO_TOP_SCREEN:
                // fall through
            case FINISH_MAINTENANCE_MODE_FAN_PROFILES:
                // fall through
            case FINISH_MAINTENANCE_MODE_NO_FAN:
                {
                    // All six maintenance items share one event and carry the item; the return has
                    // the same effect as break, since nothing follows the switch.
                    CameraLogger.logVerbose("Maintenance mode item: " + item);
                    handler.sendMessage(handler.obtainMessage(
                        EventCode.UI_MAINTENANCE_MODE_FAN_PROFILES.getCode(), item));
                    return;
                }
            case SEARCH_AP:
                handler.sendEmptyMessage(EventCode.UI_SEARCH_AP.getCode());
                break;
            case SEARCH_ADD:
                handler.sendEmptyMessage(EventCode.UI_SEARCH_ADD.getCode());
                break;
            case SEARCH_REGIST:
                handler.sendEmptyMessage(EventCode.UI_SEARCH_REGIST.getCode());
                break;
            case SEARCH_BASE:
                // SEARCH_BASE is both queued for the state and passed to the control manager at
                // once.
                handler.sendEmptyMessage(EventCode.UI_SEARCH_BASE.getCode());
                callManager.onEventHandled(item);
                return;
            case SELECT_HUB:
                handler.sendEmptyMessage(EventCode.UI_SELECT_HUB.getCode());
                break;
            case HUBLIST_DEREGISTRATION_FROM_HUB:
                handler.sendEmptyMessage(EventCode.UI_HUBLIST_DEREGISTRATION_FROM_HUB.getCode());
                break;
            case ABORT_BASE_REGIST:
                handler.sendEmptyMessage(EventCode.UI_ABORT_BASE_REGIST.getCode());
                break;
            case START_HOMESECURITY_TOP:
                handler.sendEmptyMessage(EventCode.UI_START_HOME.getCode());
                break;
            case START_UP_CHANGE_PASSWORD:
                handler.sendEmptyMessage(EventCode.UI_START_UP_CHANGE_PASSWORD.getCode());
                break;
            case START_DIAL:
                handler.sendEmptyMessage(EventCode.UI_START_DIAL.getCode());
                break;
            case START_CAMERA_LIST:
                handler.sendEmptyMessage(EventCode.UI_START_CAMERA_LIST.getCode());
                break;
            case START_SENSOR:
                handler.sendEmptyMessage(EventCode.UI_START_SENSOR.getCode());
                break;
            case START_SENSOR_ALERT:
                handler.sendEmptyMessage(EventCode.UI_START_SENSOR_ALERT.getCode());
                break;
            case START_CONTROL_DEVICES:
                // fall through
            case START_SMART_PLUG:
                // fall through
            case START_SMART_PLUG_POWER:
                // fall through
            case START_SMART_PLUG_ALERT:
                // fall through
            case START_THERMOSTAT_DEVICES:
                // fall through
            case START_THERMOSTAT_CONTROLLER:
                // fall through
            case START_SMART_SWITCH:
                // fall through
            case START_CONTROL_ANY_DEVICES:
                // fall through
            case START_THERMOSTAT_ACCOUNT_GET:
                // fall through
            case START_FAN:
                // All control-device items share UI_START_CONTROL_DEVICES and carry the item for
                // the state.
                handler.sendMessage(handler.obtainMessage(
                    EventCode.UI_START_CONTROL_DEVICES.getCode(), item));
                break;
            case START_SMART_CONTROL:
                // Posted without a payload, so from data interface version 200 the state receives
                // a null UiEvent.
                handler.sendEmptyMessage(EventCode.UI_START_SMART_CONTROL.getCode());
                break;
            case START_DEVICE_SETTING:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING.getCode());
                break;
            case START_DEVICE_SETTING_ARM_DISARM:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING_ARM_DISARM.getCode());
                break;
            case START_DEVICE_SETTING_DEREGISTRATION_SELECT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_DEREGISTRATION_SELECT.getCode());
                break;
            case START_DEVICE_SETTING_SIGNAL_STRENGTH:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_SIGNAL_STRENGTH.getCode());
                break;
            case START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_SIGNAL_STRENGTH_CHECK.getCode());
                break;
            case START_DEVICE_SETTING_DEVICE_SETTING:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_DEVICE_SETTING.getCode());
                break;
            case START_DEVICE_SETTING_DEVICE_SETTING_CHANGE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_DEVICE_SETTING_DEVICE_SETTING_CHANGE.getCode());
                break;
            case START_DEVICE_SETTING_WIFI_SETTING:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING_WIFI_SETTING.getCode());
                break;
            case START_SETTING_SELECT_STARTING_WIRELESS:
                handler.sendEmptyMessage(
                    EventCode.UI_START_SETTING_SELECT_STARTING_WIRELESS.getCode());
                break;
            case START_DEVICE_SETTING_STATUSBAR_NOTIFICATION:
                handler.sendEmptyMessage(
                    EventCode.UI_START_SETTING_STATUSBAR_NOTIFICATION.getCode());
                break;
            case START_DEVICE_SETTING_GENERAL:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING_GENERAL.getCode());
                break;
            case START_SETTING_HDCAM_INTEGRATE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_SETTING_HDCAMERA_INTEGRATE.getCode());
                break;
            case START_DEVICE_SETTING_RESET:
                handler.sendEmptyMessage(EventCode.UI_START_SETTING_RESET.getCode());
                break;
            case DEREGISTRATION_MYDEVICE_START:
                handler.sendEmptyMessage(EventCode.UI_DEREGISTRATION_MYDEVICE_START.getCode());
                break;
            case DEREGISTRATION_MYDEVICE_END_INITIALIZED:
                handler.sendEmptyMessage(
                    EventCode.UI_DEREGISTRATION_MYDEVICE_END_INITIALIZED.getCode());
                break;
            case DEREGISTRATION_MYDEVICE_END_SUCCESS:
                handler.sendEmptyMessage(
                    EventCode.UI_DEREGISTRATION_MYDEVICE_END_SUCCESS.getCode());
                break;
            case DEREGISTRATION_MYDEVICE_ERROR:
                handler.sendEmptyMessage(EventCode.UI_DEREGISTRATION_MYDEVICE_ERROR.getCode());
                break;
            case START_REGISTRATION:
                // START_REGISTRATION goes through UI_HOME, so it also updates the screen field.
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_HOME.getCode(), item));
                break;
            case CAMERA_LIST_START_LIVE:
                // fall through
            case CAMERA_LIST_STOP_LIVE:
                // fall through
            case CAMERA_TO_HOME:
                // fall through
            case CAMERA_FINISH:
                // fall through
            case CAMERA_PHOTO_DISP:
                // fall through
            case CAMERA_VOLUME_DISP:
                // fall through
            case CAMERA_VOLUME_GET:
                // fall through
            case CAMERA_VOLUME_SET:
                // fall through
            case CAMERA_MOVIE_START:
                // fall through
            case CAMERA_MOVIE_END:
                // fall through
            case CAMERA_VOICE_START:
                // fall through
            case CAMERA_VOICE_END:
                // fall through
            case OPERATION_LIMIT_RELEASE:
                // fall through
            case STREAM_RESTART:
                // fall through
            case OUTDOOR_CAMERA_SETTING_DISP:
                // fall through
            case BABY_MONITOR_SETTING_DISP:
                // fall through
            case OUTDOOR_CAMERA_SETTING_GET:
                // fall through
            case OUTDOOR_CAMERA_SETTING_SET:
                // fall through
            case OUTDOOR_CAMERA_BACK:
                // fall through
            case OUTDOOR_CAMERA_SETTING_SET_KEEP:
                // fall through
            case BABY_MONITOR_SETTING_SET_KEEP:
                // fall through
            case BABY_MONITOR_SETTING_GET:
                // fall through
            case BABY_MONITOR_SETTING_SET:
                // fall through
            case BABY_MONITOR_BACK:
                // fall through
            case BABY_MONITOR_BACK_SENS:
                // fall through
            case OUTDOOR_CAMERA_DISP:
                // fall through
            case BABY_MONITOR_DISP:
                // fall through
            case CAMERA_COMMON_SETTING_DISP:
                // fall through
            case CAMERA_COMMON_SETTING_GET:
                // fall through
            case CAMERA_COMMON_SETTING_SET:
                // fall through
            case OUTDOOR_CAMERA_AUDIO_RECORDING_SET:
                // fall through
            case BABY_MONITOR_AUDIO_RECORDING_SET:
                // fall through
            case BABY_MONITOR_SENSOR_LOG_DISP:
                // fall through
            case BABY_MONITOR_SENSOR_LOG_GET:
                // fall through
            case BABY_MONITOR_MELODY_START:
                // fall through
            case BABY_MONITOR_MELODY_STOP:
                // fall through
            case RECORDING_LIST_DISP:
                // fall through
            case RECORDING_LIST_FINISH:
                // fall through
            case RECORDING_LIST_DELETE:
                // fall through
            case RECORDING_LIST_DELETE_ALL:
                // fall through
            case RECORDING_LIST_DELETE_ONE:
                // fall through
            case RECORDING_DOWNLORD:
                // fall through
            case CAMERA_STATE_NG_PUSH:
                // fall through
            case CAMERA_MOTION_PUSH:
                // fall through
            case ALERT_STOP:
                // fall through
            case RECORDING_DATE_LIST_GET:
                // fall through
            case RECORDING_LIST_AT_DATE_GET:
                // fall through
            case RECORDING_LIST_AT_DATE_GET_KEEP:
                // fall through
            case RECORDING_DATE_LIST_DELETE:
                // fall through
            case RECORDING_DATE_LIST_DELETE_ALL:
                // fall through
            case DEVICE_PROFILES_DISP:
                // fall through
            case CAMERA_STOP_UPDATE_TIMERS:
                // fall through
            case CAMERA_START_RELAY_TIMER:
                // fall through
            case CAMERA_LIMIT_STOP_LIVE:
                // fall through
            case CAMERA_START_DECODE_COUNT_TIMER:
                // fall through
            case HD_CAMERA_DISP:
                // fall through
            case CAMERA_VOICE_START_HALF_DUPLEX:
                // fall through
            case CAMERA_VOICE_END_HALF_DUPLEX:
                // fall through
            case HDCAM_VIDEO_SETTING_BRIGHTNESS:
                // fall through
            case HDCAM_VIDEO_SETTING_RESOLUTION:
                // fall through
            case HDCAM_VIDEO_SETTING_FRAME_RATE:
                // fall through
            case HDCAM_VIDEO_SETTING_ANTI_FLICKER:
                // fall through
            case HDCAM_VIDEO_SETTING_OVERWRITE:
                // fall through
            case HDCAM_VIDEO_SETTING_WDR_HLS:
                // fall through
            case HDCAM_VIDEO_SETTING_GET_CAM_PROFILE:
                // fall through
            case HDCAM_VIDEO_SETTING_GET_CHANNELS:
                // fall through
            case HDCAM_VIDEO_SETTING_GET_VIDEO_RECORD:
                // fall through
            case HDCAM_GET_SPEAKER_VOLUME:
                // fall through
            case HDCAM_SET_SPEAKER_VOLUME:
                // fall through
            case HDCAM_RECORDING_LIST_DISP:
                // fall through
            case HDCAM_RECORDING_LIST_FINISH:
                // fall through
            case HDCAM_REC_GET_DATE_LIST:
                // fall through
            case HDCAM_REC_GET_DATE_RESULT:
                // fall through
            case HDCAM_REC_CANCEL_DATE_LIST:
                // fall through
            case HDCAM_REC_DELETE_DATE_ALL_LIST:
                // fall through
            case HDCAM_REC_DELETE_DATE_SELECT_LIST:
                // fall through
            case HDCAM_REC_DELETE_DATE_RESULT:
                // fall through
            case HDCAM_REC_DELETE_CANCEL_DATE_LIST:
                // fall through
            case HDCAM_REC_GET_LIST:
                // fall through
            case HDCAM_REC_GET_LIST_RESULT:
                // fall through
            case HDCAM_REC_CANCEL_LIST:
                // fall through
            case HDCAM_REC_DELETE_ALL_LIST:
                // fall through
            case HDCAM_REC_DELETE_SELECT_LIST:
                // fall through
            case HDCAM_REC_DELETE_RESULT:
                // fall through
            case HDCAM_REC_DELETE_CANCEL_LIST:
                // fall through
            case HDCAM_REC_PLAY:
                // fall through
            case HDCAM_REC_PLAY_START:
                // fall through
            case HDCAM_REC_PLAY_CONTROL:
                // fall through
            case HDCAM_REC_PLAY_STOP:
                // fall through
            case HDCAM_REC_FINISH:
                // fall through
            case HDCAM_START_TEMPORARY_TALK:
                // fall through
            case GET_DECT_CAMERA_INFO:
                // fall through
            case DIRECT_BABY_MONITOR_DISP:
                // fall through
            case DIRECT_OUTDOOR_CAMERA_DISP:
                // fall through
            case HDCAM_GET_STATUS:
                // fall through
            case HDCAM_START_PLAYBACK_SUCCESS:
                // fall through
            case HDCAMERAS_STOP_VIDEO_STREAM:
                // fall through
            case HDCAMERAS_REC_PLAY:
                // fall through
            case HDCAMERAS_REC_PLAY_FROM_LIST:
                // fall through
            case HDCAMERAS_COMMON_SETTING_DETECTION_DISP:
                // fall through
            case HDCAMERAS_COMMON_SETTING_LIGHTING_DISP:
                // Every camera, recording, monitor and HD camera item funnels into UI_CAMERA with
                // the item as payload, updating the screen field; the state tells them apart by
                // the item.
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_CAMERA.getCode(), item));
                break;
            case START_DEVICE_SETTING_CONTRACT_NUMBER:
                handler.sendEmptyMessage(
                    EventCode.UI_START_SETTING_CONTRACT_NUMBER.getCode());
                break;
            case START_TELEPHONE_MENU:
                // fall through
            case START_TELEPHONE_MENU_FIRST_RING:
                // Both telephone menu items open the same menu event.
                handler.sendEmptyMessage(EventCode.UI_START_TELEPHONE_MENU.getCode());
                break;
            case START_TELEPHONE_CALL_BLOCK:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_CALL_BLOCK.getCode());
                break;
            case START_TELEPHONE_CALL_BLOCK_SINGLE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_CALL_BLOCK_SINGLE.getCode());
                break;
            case START_TELEPHONE_CALL_BLOCK_RANGE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_CALL_BLOCK_RANGE.getCode());
                break;
            case START_TELEPHONE_CALL_BLOCK_EDIT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_CALL_BLOCK_EDIT.getCode());
                break;
            case START_TELEPHONE_MENU_SECOND:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_MENU_SECOND.getCode());
                break;
            case START_TELEPHONE_EDIT:
                handler.sendEmptyMessage(EventCode.UI_START_TELEPHONE_EDIT.getCode());
                break;
            case START_TELEPHONE_AREA_CODE:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_AREA_CODE.getCode());
                break;
            case START_TELEPHONE_AOH_SETTING:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_AOH_SETTING.getCode());
                break;
            case START_TELEPHONE_HUB_PIN:
                handler.sendEmptyMessage(
                    EventCode.UI_START_TELEPHONE_HUB_PIN.getCode());
                break;
            case START_TELEPHONE_COUNTRY:
                handler.sendEmptyMessage(EventCode.UI_START_TELEPHONE_COUNTRY.getCode());
                break;
            case START_ANSWERING_DEVICE:
                handler.sendEmptyMessage(EventCode.UI_START_ANSWERING_DEVICE.getCode());
                break;
            case START_ANS_DEV_GREETING:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_GREETING.getCode());
                break;
            case START_ANS_DEV_GREETING_RECORD:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_GREETING_RECORD.getCode());
                break;
            case START_ANS_DEV_GREETING_CHECK:
                handler.sendEmptyMessage(
                        EventCode.UI_START_ANS_DEV_GREETING_CHECK.getCode());
                break;
            case START_ANS_DEV_GREETING_PRE:
                // Accepted but produces no message and is not passed to the control manager.
                break;
            case START_ANS_DEV_NEW_MSG_ALERT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_NEW_MSG_ALERT.getCode());
                break;
            case START_ANS_DEV_NEW_MSG_ALERT_OUTGOING:
                handler.sendEmptyMessage(
                        EventCode.UI_START_ANS_DEV_NEW_MSG_ALERT_OUTGOING.getCode());
                break;
            case START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL:
                handler.sendEmptyMessage(
                        EventCode.UI_START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL.getCode());
                break;
            case START_ANS_DEV_EDIT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_EDIT.getCode());
                break;
            case START_ANS_DEV_SETTINGS:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_SETTINGS.getCode());
                break;
            case START_ANS_DEV_TELNUMBER_EDIT:
                handler.sendEmptyMessage(
                    EventCode.UI_START_ANS_DEV_EDIT_TELNUMBER.getCode());
                break;
            case BACK:
                handler.sendEmptyMessage(EventCode.UI_BACK.getCode());
                break;
            case SOFTAP_CONNECT:
                handler.sendEmptyMessage(EventCode.WIFI_CONNECT_SOFTAP.getCode());
                break;
            case NOTIFY_AP_INFO:
                handler.sendEmptyMessage(EventCode.WIFI_NOTIFY_AP_INFO.getCode());
                break;
            case HTTP_REQUEST:
                handler.sendEmptyMessage(EventCode.HTTP_REQUEST.getCode());
                break;
            case GET_DEVICE_VIANA_INFO:
                handler.sendEmptyMessage(EventCode.VIANA_GET_DEVICE_INFO.getCode());
                break;
            case START_LOGIN:
                handler.sendEmptyMessage(EventCode.ACCOUNT_LOGIN.getCode());
                break;
            case START_LOGOUT:
                handler.sendEmptyMessage(EventCode.ACCOUNT_LOGOUT.getCode());
                break;
            case VIANA_CONNECT:
                handler.sendEmptyMessage(EventCode.VIANA_CONNECT.getCode());
                break;
            case VIANA_DISCONNECT:
                handler.sendEmptyMessage(EventCode.VIANA_DISCONNECT.getCode());
                break;
            case HDCAM_VIANA_CONNECT:
                handler.sendEmptyMessage(EventCode.VIANA_CONNECT_HDCAM.getCode());
                break;
            case UPDATE_NON_OPERATION_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_NON_OPERATION.getCode());
                break;
            case EXIT_HMDECT:
                handler.sendEmptyMessage(EventCode.UI_EXIT_HMDECT.getCode());
                break;
            case EXIT_AND_INITIALIZE_HMDECT:
                handler.sendEmptyMessage(
                    EventCode.UI_EXIT_AND_INITIALIZE_HMDECT.getCode());
                break;
            case START_FW_UPDATE_CONFRIM:
                handler.sendEmptyMessage(EventCode.UI_START_FW_UPDATE_CONFRIM.getCode());
                break;
            case PAUSE_FW_UPDATE_CONFRIM:
                handler.sendEmptyMessage(EventCode.UI_PAUSE_FW_UPDATE_CONFRIM.getCode());
                break;
            case STOP_FW_UPDATE_CONFRIM:
                handler.sendEmptyMessage(EventCode.UI_STOP_FW_UPDATE_CONFRIM.getCode());
                break;
            case DEVICE_UPDATE_DEVICE_LIST:
                handler.sendEmptyMessage(EventCode.UI_DEVICE_UPDATE_NODE_LIST.getCode());
                break;
            case CLOSE:
                handler.sendEmptyMessage(EventCode.UI_CLOSE.getCode());
                break;
            case INITIAL_TO_DEVICE_PROFILES:
                handler.sendEmptyMessage(EventCode.UI_INITIAL_TO_DEVICE_PROFILES.getCode());
                break;
            case BACK_GROUND:
                handler.sendEmptyMessage(EventCode.UI_BACK_GROUND.getCode());
                break;
            case GET_MULTI_TRIGGER_SCENARIO:
                // fall through
            case GET_MULTI_TRIGGER_THERMOSTAT_SCENARIO:
                // Both multi-trigger items reuse UI_START_SMART_CONTROL and carry the item, which
                // the version 200 path passes on.
                CameraLogger.logTrace("GET_MULTI_TRIGGER_SCENARIO");
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_START_SMART_CONTROL.getCode(), item));
                break;
            case EXIT_AND_NETWORK_INITIALIZE_HMDECT:
                handler.sendEmptyMessage(
                    EventCode.UI_EXIT_AND_NETWORK_INITIALIZE_HMDECT.getCode());
                break;
            case START_THERMOSTAT_LOCATIONS:
                handler.sendEmptyMessage(EventCode.UI_START_THERMOSTAT_LOCATION.getCode());
                break;
            case START_DEVICE_THERMOSTAT:
                handler.sendEmptyMessage(EventCode.UI_START_DEVICE_THERMOSTAT.getCode());
                break;
            case START_THERMOSTAT_ACCOUNT:
                handler.sendEmptyMessage(EventCode.UI_START_THERMOSTAT_ACCOUNT.getCode());
                break;
            case SETTING_MIMAMORI_DISP:
                // fall through
            case SETTING_MIMAMORI_GET:
                // fall through
            case SETTING_MIMAMORI_SET:
                // fall through
            case SETTING_MIMAMORI_DEL:
                // fall through
            case SETTING_MIMAMORI_SELECT:
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_SETTING_MIMAMORI.getCode(), item));
                break;
            case PRICE_PLAN_GET:
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_PRICE_PLAN_GET.getCode(), item));
                break;
            case DISCONNECT_ON_CHANGE_BASE:
                handler.sendMessage(
                        handler.obtainMessage(EventCode.NOTIFY_DISCONNECT_ON_CHANGE_BASE.getCode(), item));
                break;
            case CONNECT_ON_CHANGE_BASE:
                handler.sendMessage(
                        handler.obtainMessage(EventCode.NOTIFY_CONNECT_ON_CHANGE_BASE.getCode(), item));
                break;
            case CHANGE_BASE_STARTED:
                handler.sendMessage(
                        handler.obtainMessage(EventCode.NOTIFY_CHANGE_BASE_STARTED.getCode(), item));
                break;
            case BACK_TO_TOP_ON_SETTING_RESET_DONE:
                handler.sendEmptyMessage(EventCode.UI_BACK_TO_TOP_ON_SETTING_RESET_DONE.getCode());
                break;
            case INITIAL_SELECT:
                handler.sendEmptyMessage(EventCode.UI_INITIAL_SELECT.getCode());
                break;
            case INITIAL_HDCAM:
                handler.sendEmptyMessage(EventCode.UI_INITIAL_SET_HDCAM.getCode());
                break;
            case INITIAL_HUB:
                handler.sendEmptyMessage(EventCode.UI_INITIAL_SET_HUB.getCode());
                break;
            case HDCAM_RESCAN:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_RESCAN.getCode());
                break;
            case HDCAM_OK:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_OK.getCode());
                break;
            case START_CAMERA_SELECT_TOP:
                handler.sendEmptyMessage(EventCode.UI_START_CAMERA_SELECT_TOP.getCode());
                break;
            case CAMERA_SELECT:
                handler.sendEmptyMessage(EventCode.UI_CAMERA_SELECT.getCode());
                break;
            case HDCAM_SETTING:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_SETTING.getCode());
                break;
            case UPNP_DEVICE_SEARCH_TARGET:
                handler.sendEmptyMessage(EventCode.UI_UPNP_DEVICE_SEARCH_TARGET.getCode());
                break;
            case UPNP_DEVICE_SEARCH_RESULT_SUCCESS:
                // fall through
            case UPNP_DEVICE_SEARCH_RESULT_FAILED:
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_UPNP_DEVICE_SEARCH_RESULT.getCode(), item));
                break;
            case UPNP_BACKGROUND_SEARCH:
                // A UI-requested UPnP search cancels the retry timer and drops any queued search
                // so only one runs, then posts TRUE.
                ModelInterface.getInstance()
                        .stopTimer(TIMER_TYPE.HDCAM_UPNP_BACKGROUND_SEARCH_RETRY);
                handler.removeMessages(EventCode.UI_UPNP_BACKGROUND_SEARCH.getCode());
                handler.sendMessage(handler
                        .obtainMessage(EventCode.UI_UPNP_BACKGROUND_SEARCH.getCode(), Boolean.TRUE));
                break;
            case UPNP_BACKGROUND_SEARCH_RESULT:
                // Dropping the queued copy first keeps at most one result event waiting.
                handler.removeMessages(EventCode.UI_UPNP_BACKGROUND_SEARCH_RESULT.getCode());
                handler.sendMessage(
                        handler.obtainMessage(EventCode.UI_UPNP_BACKGROUND_SEARCH_RESULT.getCode()));
                break;
            case HDCAM_HD_CAMERA_SELECT:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_HD_CAMERA_SELECT.getCode());
                break;
            case HDCAM_EXIT:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_EXIT.getCode());
                break;
            case MANTANANCE_MODE_EXIT:
                handler.sendEmptyMessage(EventCode.UI_MANTANANCE_MODE_EXIT.getCode());
                break;
            case SMART_RECORDING_TRIGGER_ADD:
                handler.sendEmptyMessage(EventCode.UI_SMART_RECORDING_ADD_TRIGGER.getCode());
                break;
            case SMART_RECORDING_TRIGGER_EDIT:
                handler.sendEmptyMessage(EventCode.UI_SMART_RECORDING_EDIT_TRIGGER.getCode());
                break;
            case SMART_RECORDING_TRIGGER_LIST:
                handler.sendEmptyMessage(EventCode.UI_SMART_RECORDING_LIST.getCode());
                break;
            case EXIT_HMDECT_FOR_HDCAM:
                handler.sendEmptyMessage(EventCode.UI_EXIT_HMDECT_FOR_HDCAM.getCode());
                break;
            case HDCAM_DEREGISTRATION:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_DEREGISTRATION.getCode());
                break;
            case HDCAM_DEREGISTRATION_FROM_SETTING:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAM_DEREGISTRATION_FROM_SETTING.getCode());
                break;
            case HDCAM_REGIST:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_REGIST.getCode());
                break;
            case HDCAM_CHECK_LOGIN:
                handler.sendEmptyMessage(EventCode.UI_HDCAM_LOGIN_CHECK.getCode());
                break;
            case GET_ALL_CAMERA_LIST:
                handler.sendMessage(
                    handler.obtainMessage(EventCode.UI_GET_ALL_CAMERA_LIST.getCode(), item));
                break;
            case HDCAMERAS_REMOTE_CONNECT_START:
                handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_REMOTE_CONNECT_START.getCode());
                break;
            case HDCAMERAS_SETTING_REMOTE_CONNECT_NEXT_VIEW:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_SETTING_REMOTE_CONNECT_NEXT_VIEW.getCode());
                break;
            case HDCAMERAS_WEBSOCKET_CONNECT:
                handler.sendEmptyMessage(EventCode.WEBSOCKET_CONNECT.getCode());
                break;
            case HDCAMERAS_WEBSOCKET_TERMINATE:
                handler.sendEmptyMessage(EventCode.WEBSOCKET_TERMINATE.getCode());
                break;
            case HDCAMERAS_START_HOME_RESET_SCREEN:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_START_HOME_RESET_SCREEN.getCode());
                break;
            case HDCAMERAS_SEARCH_FIRST:
                handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_SEARCH_FIRST.getCode());
                break;
            case HDCAMERAS_SETUP_DEVICE_SELECT_HOME:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_SETUP_DEVICE_SELECT_HOME.getCode());
                break;
            case DOWNLOAD_XML_SERVER_MAINTENANCE:
                handler.sendEmptyMessage(EventCode.HTTP_DOWNLOAD_XML_SERVER_MAINTENANCE.getCode());
                break;
            case HDCAMERAS_GET_RECORD_IMAGE:
                // Same de-duplication as the UPnP result: only the newest request stays queued.
                handler.removeMessages(EventCode.UI_HDCAMERAS_GET_RECORD_IMAGE.getCode());
                handler.sendMessage(
                        handler.obtainMessage(EventCode.UI_HDCAMERAS_GET_RECORD_IMAGE.getCode()));
                break;
            case HDCAMERAS_BS_BACKGROUND_SEARCH:
                // The BS background search is posted 2000 ms later; repeated requests are not
                // coalesced, unlike the UPnP search.
                handler.sendEmptyMessageDelayed(
                        EventCode.UI_HDCAMERAS_BS_BACKGROUND_SEARCH.getCode(), 2000L);
                break;
            case HDCAMERAS_BS_BACKGROUND_SEARCH_RESULT:
                handler.sendEmptyMessage(
                        EventCode.UI_HDCAMERAS_BS_BACKGROUND_SEARCH_RESULT.getCode());
                break;
            case HDCAMERAS_BS_BACKGROUND_SEARCH_MANUAL:
                handler.sendEmptyMessage(
                        EventCode.UI_HDCAMERAS_BS_BACKGROUND_SEARCH_MANUAL.getCode());
                break;
            case HNC800_HDCAM_SEARCH_FIRST:
                handler.sendEmptyMessage(EventCode.HNC800_UI_INITIAL_SET_HDCAM.getCode());
                break;
            case HNC800_START_CAMERA_SELECT_TOP:
                handler.sendEmptyMessage(EventCode.HNC800_UI_START_CAMERA_SELECT_TOP.getCode());
                break;
            case HNC800_START_CONNECTION_SETTING:
                handler.sendEmptyMessage(EventCode.HNC800_UI_START_CONNECTION_SETTING.getCode());
                break;
            case HNC800_HDCAM_HD_CAMERA_SELECT:
                handler.sendEmptyMessage(EventCode.HNC800_UI_HDCAM_HD_CAMERA_SELECT.getCode());
                break;
            case HNC800_HDCAMERAS_SETUP_DEVICE_SELECT:
                handler.sendEmptyMessage(
                        EventCode.HNC800_UI_HDCAMERAS_SETUP_DEVICE_SELECT.getCode());
                break;
            case HNC800_HDCAMERAS_SETUP_DEVICE_SELECT_HOME:
                handler.sendEmptyMessage(
                        EventCode.HNC800_UI_HDCAMERAS_SETUP_DEVICE_SELECT_HOME.getCode());
                break;
            case HNC800_SETTINGS_FROM_HDCAM:
                handler.sendEmptyMessage(EventCode.HNC800_UI_SETTINGS_FROM_HDCAM.getCode());
                break;
            case HDCAM18_SEARCH_FIRST:
                handler.sendEmptyMessage(EventCode.UI_HDCAM18_SEARCH_FIRST.getCode());
                break;
            case HDCAM18_SOFTAP_GET_WIFI_INFO:
                handler.sendEmptyMessage(EventCode.UI_HDCAM18_SOFTAP_GET_WIFI_INFO.getCode());
                break;
            case HDCAMERAS_DIGA_SEARCH:
                handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_DIGA_SEARCH.getCode());
                break;
            case HDCAMERAS_DIGA_REGISTER:
                handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_DIGA_REGISTER.getCode());
                break;
            case HDCAMERAS_DIGA_REGIST_CAMERAMODE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_REGIST_CAMERAMODE.getCode());
                break;
            case HDCAMERAS_DIGA_REGIST_EXECUTE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_REGIST_EXECUTE.getCode());
                break;
            case HDCAMERAS_DIGA_SET_TRANSFERMODE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_SET_TRANSFERMODE.getCode());
                break;
            case HDCAMERAS_DIGA_DEREGISTER:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_DEREGISTER.getCode());
                break;
            case HDCAMERAS_DIGA_INITIAL_START:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_INITIAL_START.getCode());
                break;
            case HDCAMERAS_DIGA_INITIAL_END:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DIGA_INITIAL_END.getCode());
                break;
            case HDCAMERAS_DROPBOX_GET_ACCOUNT_INFO:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_GET_ACCOUNT_INFO.getCode());
                break;
            case HDCAMERAS_DROPBOX_GET_LOGIN_URL:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_GET_LOGIN_URL.getCode());
                break;
            case HDCAMERAS_DROPBOX_SET_AUTH_CODE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_SET_AUTH_CODE.getCode());
                break;
            case HDCAMERAS_DROPBOX_SET_TRANSFERMODE:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_SET_TRANSFERMODE.getCode());
                break;
            case HDCAMERAS_DROPBOX_DELETE_ACCOUNT:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_DELETE_ACCOUNT.getCode());
                break;
            case HDCAMERAS_DROPBOX_GET_ACCESS_TOKEN:
                handler.sendEmptyMessage(
                    EventCode.UI_HDCAMERAS_DROPBOX_GET_ACCESS_TOKEN.getCode());
                break;
            case HDN105_UPNP_SEARCH:
                // The HDN105 search follows the UPnP pattern: stop the retry timer, drop any
                // queued copy, then post.
                ModelInterface.getInstance()
                        .stopTimer(TIMER_TYPE.HDCAM_UPNP_BACKGROUND_SEARCH_RETRY);
                handler.removeMessages(
                        EventCode.UI_HDN105_UPNP_BACKGROUND_SEARCH_MANUAL.getCode());
                handler.sendMessage(
                        handler.obtainMessage(
                                EventCode.UI_HDN105_UPNP_BACKGROUND_SEARCH_MANUAL.getCode()));
                break;
            case HDCAM18_INITIAL_BT_SCAN:
                handler.sendEmptyMessage(EventCode.BT_INITIAL_SCAN.getCode());
                break;
            case HDCAM18_SELECTED_BT:
                handler.sendEmptyMessage(EventCode.BT_SELECTED.getCode());
                break;
            case HDCAM18_INITIAL_BT_CONNECT:
                handler.sendEmptyMessage(EventCode.BT_INITIAL_CONNECT.getCode());
                break;
            case HDCAM18_GET_MTU_SIZE:
                handler.sendEmptyMessage(EventCode.BT_GET_MTU_SIZE.getCode());
                break;
            case HDCAM18_GET_INFO_GATT:
                handler.sendEmptyMessage(EventCode.BT_GET_INFO_GATT.getCode());
                break;
            case INITIAL_BT_INITIAL_SETUP:
                handler.sendEmptyMessage(EventCode.INITIAL_BT_INITIAL_SETUP.getCode());
                break;
            case INITIAL_BT_DISCONNECT:
                handler.sendEmptyMessage(EventCode.INITIAL_BT_DISCONNECT.getCode());
                break;
            case HDCAM19_DOWNLOAD_RECORD:
                handler.sendEmptyMessage(EventCode.DL_RECORD_REQUEST.getCode());
                break;
            case HDCAM19_CANCEL_DL_RECORD:
                handler.sendEmptyMessage(EventCode.DL_RECORD_CANCEL.getCode());
                break;
            default:
                // Items without a case here are passed to the control manager unchanged.
                callManager.onEventHandled(item);
                break;
        }
    }


    @Override
    public void bluetoothScoStateChanged(boolean opened) {
        callManager.bluetoothScoStateChanged(opened);
    }

    /**
     * The result string reaches the state's onBsDisconnect as its macAddress argument.
     */
    public void sendBsDisconnect(String result){
        handler.sendMessage(handler.obtainMessage(EventCode.UI_HDCAMERAS_BS_DISCONNECT.getCode(), result));
    }

    /**
     * currentState is written on the handler thread by changeState; this returns whatever is there
     * when called.
     */
    public TelephoneStateHandler getCurrentState(){
        return currentState;
    }

    /**
     * Connected, disconnected and retry notices become the remote connect, relay connect and
     * remote stop events respectively.
     */
    @Override
    public void onConnected(){
        handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_REMOTE_CONNECT.getCode());
    }
    @Override
    public void onDisconnected(){
        handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_REMOTE_CONNECT_RELAY.getCode());
    }
    @Override
    public void onRetry() {
        handler.sendEmptyMessage(EventCode.UI_HDCAMERAS_REMOTE_STOP.getCode());
    }
    /**
     * The expansion file, message state and call state notices below go only to the control
     * manager.
     */
    @Override
    public void expansionFileDownloadCompleted(){
        callManager.expansionFileDownloadCompleted();
    }
    @Override
    public void expansionFileDownloadFailed(){
        callManager.expansionFileDownloadFailed();
    }
    @Override
    public void messageStateChanged(Remote.MessageState state, String sesionId) {
        callManager.messageStateChanged(state, sesionId);
    }
    /**
     * After forwarding, the Wi-Fi flag follows the PSTN state: true unless it is OUS.
     * onConnectStart then recomputes the connection type and posts any change.
     */
    @Override
    public void remoteStateChanged(HdvcmRemoteState.State state) {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("remoteStateChanged");
        callManager.remoteStateChanged(state);
        NetworkController network = NetworkController.getInstance();
        if (CallInterface.getInstance().getPstnState() != PSTN_STATE.OUS) {
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("setBaseRegistration true");
            network.setWifiFlag(true);
        }else{
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("setBaseRegistration false");
            network.setWifiFlag(false);
        }

        onConnectStart();
    }

    /**
     * Only in remote mode does the registration result touch the Wi-Fi flag: REGISTRATION_OK sets
     * it, REGISTRATION_TO clears it, other states leave it. onConnectStart always follows.
     */
    @Override
    public void registrationStateChanged(HdvcmCore.RegistrationState state, int phase) {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("registrationStateChanged");
        callManager.registrationStateChanged(state, phase);
        NetworkController network = NetworkController.getInstance();
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("[StateChanged]" + state);
        if (network.isRemoteMode()) {
            if (state == HdvcmCore.RegistrationState.REGISTRATION_OK) {
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("[StateChanged]REGISTRATION_OK");
                network.setWifiFlag(true);
            } else if (state == HdvcmCore.RegistrationState.REGISTRATION_TO) {
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("[StateChanged]REGISTRATION_TO");
                network.setWifiFlag(false);
            }
        }
        onConnectStart();
    }

    @Override
    public void callStateChanged(CallInfo callInfo, HdvcmCall.State callState) {
        callManager.callStateChanged(callInfo, callState);
    }

    @Override
    public void rssiNotified(boolean isBase) {
        callManager.rssiNotified(isBase);
    }

    @Override
    public void ownIpAddressChanged() {
        callManager.ownIpAddressChanged();
    }

    /**
     * Queues the matching telephone event for the state and also forwards the raw state to the
     * control manager right away, even for an unknown value that only logs.
     */
    @Override
    public void telephoneStateChanged(TELEPHONE_STATE telephoneState) {
        CameraLogger.logTrace("[" + currentState.getState() + "]Event Recv :Telephone state = " + telephoneState);
        switch (telephoneState) {
            case IDLE:
                handler.sendEmptyMessage(EventCode.TELEPHONE_STATE_IDLE.getCode());
                break;
            case RINGING:
                handler.sendEmptyMessage(EventCode.TELEPHONE_STATE_RINGING.getCode());
                break;
            case OFFHOOK:
                handler.sendEmptyMessage(EventCode.TELEPHONE_STATE_OFFHOOK.getCode());
                break;
            default:
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace("telephoneStateChanged:Illegal state:" + telephoneState);
        }
        callManager.telephoneStateChanged(telephoneState);
    }

    /**
     * Remote connect finish and success are queued with no payload.
     */
    public void onRemoteConnectFinish() {
        handler.sendEmptyMessage(EventCode.HDCAMERAS_REMOTE_CONNECT_FINISH.getCode());
    }

    public void onRemoteConnectSuccess() {
        handler.sendEmptyMessage(EventCode.HDCAMERAS_REMOTE_CONNECT_SUCCESS.getCode());
    }

    /**
     * The address string reaches the state's onWebSocketSslError.
     */
    public void sendWebsocketSslError(String result) {
        handler.sendMessage(handler.obtainMessage(EventCode.WEBSOCKET_SSL_ERROR.getCode(), result));
    }

    /**
     * The string reaches the state's onWebSocketDeleteFilter as its macAddress argument.
     */
    public void sendDeleteFilter(String result) {
        handler.sendMessage(handler.obtainMessage(EventCode.WEBSOCKET_DELETE_FILTER.getCode(), result));
    }

    public boolean isConnected() {
        return connected;
    }

    // 接続種別に応じた通話状態を通知する
    public void notifyCallState() {
        // Base connect types 0, 1, 2 and 4 start the OUS notification and 3 the OUTHOME_LOGIN one;
        // 5 asks the control manager for base info and starts no notification; any other value
        // logs and stops. Example: type 4 shows OUS.
        CALL_STATE state;
        switch (settings.getBaseConnectType()) {
            case 0:
            case 1:
            case 2:
            case 4:
                state = CALL_STATE.OUS;
                break;
            case 3:
                state = CALL_STATE.OUTHOME_LOGIN;
                break;
            case 5:
                callManager.requestBaseInfo();
                return;
            default:
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace("Illegal Arguments: BaseConnectType=" + settings.getBaseConnectType());
                return;
        }
        PhoneNotification.startNotification(state);
    }

    public void notifyConnectChange() {
        // With the status icon disabled the state notification is reset first; the call state is
        // then reported as in notifyCallState.
        if (!settings.isConnectionStatusIconEnabled()) {
            PhoneNotification.resetStateNotification();
        }
        notifyCallState();
    }

    public BaseCallState getSessionInfo() {
        return callManager.getState();
    }

    public UiEvent getScreenController() {
        return callManager.getUiItem();
    }

    public boolean isCallActive() {
        return callManager.isScanTimerRunning();
    }

    @Override
    public void notifyEventSend(NOTIFY_EVENT event){
        // Forwarded only in remote mode with the phone available; otherwise the event is dropped
        // without notice.
        if (!networkManager.isRemoteMode()) { return; }
        if (!ModelInterface.getInstance().isAvailablePhone()) { return; }
        callManager.notifyEventSend(event);
    }

    public void clearCallState(){
        callManager.sendBaseStateChanged();
    }

    @Override
    public void callPrivilegedEventSend(String termId){
        // Same gate as notifyEventSend, but a refusal shows the cannot_call dialog instead of
        // being silent.
        if (!networkManager.isRemoteMode() || !ModelInterface.getInstance().isAvailablePhone()) {
            screenManager.showDialogById(R.string.cannot_call);
            return;
        }
        callManager.callPrivilegedEventSend(termId);
    }

    @Override
    public void notifyMonitorTimeouted(){
        callManager.notifyMonitorTimeouted();
    }

    public void notifyStateChangedToOus() {
        // In remote mode the Wi-Fi flag is cleared before onConnectStart recomputes the connection
        // type.
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("notifyStateChangedToOus");
        NetworkController network = NetworkController.getInstance();
        if (network.isRemoteMode()) {
            network.setWifiFlag(false);
        }

        onConnectStart();

    }

    @Override
    public void sendImageEventSend(Uri uri) {
    }

    /**
     * True only for the three HNC800 states, read through the state's getState; any other state
     * returns false.
     */
    public boolean isHnc800State() {

        ScreenResult state = currentState.getState();
        switch (state) {
            case HNC800_CAMERA_LIST:
            case HNC800_HD_CAMERA:
            case HNC800_INITIAL:
                return true;
        }
        return false;
    }

    /**
     * During a UI-driven base change it resets the current state and, unless Wi-Fi is ready, shows
     * START_HOME; returns whether such a change was in progress.
     */
    public boolean tryUiChangeBase() {
        if (ModelInterface.getInstance().isUiChangeBase()) {
            currentState.resetCurrentState();
            if (!settings.isWifiReady()) {
                screenManager.setView(ScreenId.START_HOME);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onConfigList(List<WifiConfiguration> configList) {
        // Not queued: the Wi-Fi configurations go to the state on the caller's thread.
        getCurrentState().applyWifiConfigs(configList);
    }

    @Override
    public void onScanResults(List<ScanResult> scanResults) {
        handler.sendMessage(handler.obtainMessage(EventCode.WIFI_SCAN_RESULT_AP.getCode(), scanResults));
    }
    @Override
    public void onErrorCode(int errorCode) {
        // The error code is boxed as the payload and reaches onHnc800VpqRequestCallback as its
        // requestId argument.
        handler.sendMessage(handler.obtainMessage(EventCode.HNC800_VPQ_REQUEST_CALLBACK.getCode(), Integer.valueOf(errorCode)));
    }

    @Override
    public void onDeviceInfoRemoved(SecurityResult result) {
        // Not queued: the GATT server result and the BLE scan results below go to the state on the
        // caller's thread.
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("Hdcam18 BT log start at eventConnectGATTServerCallback() func");
        getCurrentState().onGattServerConnected(result);
    }

    @Override
    public void onBleScanResultsReceived(List<android.bluetooth.le.ScanResult> scanResults) {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("Hdcam18 BT log start at eventStartScanBTCallback() func");
        getCurrentState().onBleScanResults(scanResults);
    }

    // ネットワーク状態から接続種別を判定して保存し、変更前後の種別をハンドラーへ通知する
    public void notifyBaseConnect() {
        // Unlike onConnectStart, this posts even when the type is unchanged, and
        // handleStateTransition then returns at once; on INITIAL nothing happens. Example: network
        // up, remote mode, relay not ready gives 4; not remote with connect state 2 and secondary
        // not ready keeps the default 2.
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("eventNotifyBaseConnect");
        if (currentState.getState() == ScreenResult.INITIAL) {
            return;
        }

        boolean isNetworkConnect = networkManager.isNetworkConnecting();
        int newState = 2;

        if (!isNetworkConnect) {
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("[Base connect]ネットワーク未接続");
            networkManager.setWifiFlag(false);
            newState = 0;

        } else if (networkManager.isRemoteMode()) {
            // Remote mode clears the remote and relay flags before choosing 5 or 4; the other two
            // paths clear the Wi-Fi flag instead.
            networkManager.setRemoteFlag(false);
            networkManager.setRelayFlag(false);
            if (networkManager.isRelayReady()) {
                newState = 5;
            } else {
                newState = 4;
            }
        } else {
            networkManager.setWifiFlag(false);
            if (networkManager.getVianaConnectState() == 2) {
                if (networkManager.isSecondaryReady()) {
                    newState = 3;
                }
            } else {
                newState = 1;
            }
        }

        // The old type is read with getBaseConnectType and the new one written with
        // setConnectType; notifyCallState later reads getBaseConnectType.
        int oldState = settings.getBaseConnectType();

        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("ネットワーク変更 :" + oldState + "->" + newState);

        settings.setConnectType(newState);

        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("eventNotifyBaseConnect sendMessage");
        handler.sendMessage(handler.obtainMessage(EventCode.NOTIFY_CHANGE_BASE_CONNECT.getCode(), oldState, newState));
    }

    @Override
    public void proximitySensorChanged(boolean nearFlg) {
        callManager.proximitySensorChanged(nearFlg);
    }

    private Object support = new Object();
    private HdCameraManager hdCameraManager = HdCameraManager.getInstance();

    @Override
    public void timerEventSend(TIMER_TYPE type) {
        // Maps each timer to its handler event. Camera timers and the soft AP maintenance timers
        // carry the type so the state can tell them apart, five scan timeouts share
        // TIMER_SCAN_TIMEOUT, and unlisted timers go to the control manager.
        CameraLogger.logTrace("[" + currentState.getState() + "]timerEvent Send :" + "TIMER_TYPE = " + type);
        switch (type) {
            case CAMERA_STATE_UPDATE:
            case LULLABY_STOP1:
            case LULLABY_STOP2:
            case LULLABY_STOP3:
            case LULLABY_STOP4:
            case RELAY_LIMIT_STREAMING_TIMER:
            case DECODE_SUCCESS_COUNT_CHECK_TIMER:
            case HDCAM_CAMERA_INFO_UPDATE:
            case HDCAM_CAMERA_STATE_UPDATE:
            case HDCAM_GET_RC_DT_LST_INT:
            case HDCAM_GET_RSLT_RC_DT_LST_INT:
            case HDCAM_RMV_ALL_RC_DT_LST_INT:
            case HDCAM_RMV_INDIV_RC_DT_LST_INT:
            case HDCAM_GET_RSLT_RMV_RC_DT_LST_INT:
            case HDCAM_GET_RC_LST_INT:
            case HDCAM_GET_RSLT_RC_LST_INT:
            case HDCAM_RMV_ALL_RC_LIST_INT:
            case HDCAM_RMV_INDIV_RC_LIST_INT:
            case HDCAM_GET_RSLT_RMV_RC_LST_INT:
            case RELAY_LIMIT_STREAMING_TIMER_FIRST_1MIN:
            case RELAY_LIMIT_STREAMING_TIMER_FIRST_2MIN:
            case HNC800_RELAY_LIMIT_STREAMING_TIMER_FIRST:
            case HDCAM18_DISCONNECTED_WEBSOCKET_TIMER:
                handler.sendMessage(handler.obtainMessage(EventCode.TIMER_CAMERA.getCode(), type));
                break;

            case NON_OPERATION_BACKGROUND_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_NON_OPERATION_BACKGROUND.getCode());
                break;
            case BROADCAST_SEARCH_TIMEOUT_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_BROADCAST_SEARCH_TIMEOUT.getCode());
                break;
            case LIMIT_PROGRESS_BAR_TIMER_IN:
                handler.sendEmptyMessage(EventCode.TIMER_LIMIT_PROGRESS_BAR_IN.getCode());
                break;
            case LIMIT_PROGRESS_BAR_TIMER_OUT:
                handler.sendEmptyMessage(EventCode.TIMER_LIMIT_PROGRESS_BAR_OUT.getCode());
                break;

            case HDCAMERAS_LIMIT_PROGRESS_BAR_TIMER_IN:
            // The normal and the long progress timer end in the same IN event.
            case HDCAMERAS_LIMIT_PROGRESS_BAR_LONGTIMER_IN:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAMERAS_LIMIT_PROGRESS_BAR_IN.getCode());
                break;
            case HDCAMERAS_LIMIT_PROGRESS_BAR_TIMER_OUT:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAMERAS_LIMIT_PROGRESS_BAR_OUT.getCode());
                break;
            case HDCAM_LIMIT_PROGRESS_BAR_TIMER_IN:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM_LIMIT_PROGRESS_BAR_IN.getCode());
                break;
            case HDCAM_LIMIT_PROGRESS_BAR_TIMER_OUT:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM_LIMIT_PROGRESS_BAR_OUT.getCode());
                break;

            case THERMOSTAT_SETTING_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_THERMOSTAT_SETTING.getCode());
                break;

            case SOFTAP_TIMEOUT_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_SOFTAP_TIMEOUT.getCode());
                break;

            case SCAN_TIMEOUT:
            case HDCAM_SCAN_TIMEOUT:
            case HDCAM_SCAN_WPS_TIMEOUT:
            case SCAN_TIMEOUT_LONG:
            case HDCAM18_SCAN_TIMEOUT_LONG:
                handler.sendEmptyMessage(EventCode.TIMER_SCAN_TIMEOUT.getCode());
                break;
            case SOFTAP_CONNECT_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_SOFTAP_CONNECT_TIMEOUT.getCode());
                break;
            case SOFTAP_RESCAN_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_SOFTAP_RESCAN_TIMEOUT.getCode());
                break;
            case NOTIFY_AP_INFO_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_NOTIFY_AP_INFO_TIMEOUT.getCode());
                break;
            case SETTING_WAIT_REGISTER:
                handler.sendEmptyMessage(EventCode.TIMER_SETTING_WAIT_REGISTER.getCode());
                break;
            case SETTING_WAIT_PAIRING:
                handler.sendEmptyMessage(EventCode.TIMER_SETTING_WAIT_PAIRING.getCode());
                break;
            case SETTING_WAIT_SIGNAL:
                handler.sendEmptyMessage(EventCode.TIMER_SETTING_WAIT_SIGNAL.getCode());
                break;
            case SETTING_WAIT_FW_END:
                handler.sendEmptyMessage(EventCode.TIMER_SETTING_WAIT_FW_END.getCode());
                break;
            case SMART_PLUG_UPDATE:
                handler.sendEmptyMessage(EventCode.TIMER_SMART_PLUG_UPDATE.getCode());
                break;

            case HDCAM_SCAN:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM_SCAN.getCode());
                break;
            case HDCAM_REGISTRATED_TO_HUB:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM_LINK.getCode());
                break;
            case HDCAM_UPNP_BACKGROUND_SEARCH_RETRY:
                // Restart the UPnP background search, dropping any pending request
                handler.removeMessages(EventCode.UI_UPNP_BACKGROUND_SEARCH.getCode());
                handler.sendMessage(handler.obtainMessage(EventCode.UI_UPNP_BACKGROUND_SEARCH.getCode(), Boolean.FALSE));
                break;

            case SOFTAP_MAINTENANCE_RANGE_CHECK:
            case SOFTAP_MAINTENANCE_MODE:
                handler.sendMessage(handler.obtainMessage(EventCode.TIMER_SOFTAP_MAINTENANCE_MODE.getCode(), type));
                break;

            case SOFTAP_STARTSCAN_TIMEOUT_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_SOFTAP_STARTSCAN_TIMEOUT.getCode());
                break;

            case DIGA_REGISTRATION_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_DIGA_REGISTRATION_TIMEOUT.getCode());
                break;

            case HDCAM18_BT_INITIAL_SCAN_TIMEOUT:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM18_BT_INITIAL_SCAN_TIMEOUT.getCode());
                break;
            case HDCAM18_CONNECT_BT_TIMEOUT:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM18_BT_INITIAL_CONNECT_TIMEOUT.getCode());
                break;
            case HDCAM18_BT_GET_MTU_TIMEOUT:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM18_BT_INITIAL_GET_MTU.getCode());
                break;
            case HDCAM18_BT_GET_INFO_GATT_TIMEOUT:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM18_BT_INITIAL_GET_INFO_GATT_TIMEOUT.getCode());
                break;
            case HDCAM18_INITIAL_SETUP_BT_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM_BT_INITIAL_SETUP_BT_TIMEOUT.getCode());
                break;
            case HDCAM18_REQUEST_40003_GATT_SERVER_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM18_BT_REQUEST_40003_GATT_SERVER_TIMEOUT.getCode());
                break;
            case HDCAM18_REQUEST_GATT_SERVER_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM_BT_REQUEST_GATT_SERVER_TIMEOUT.getCode());
                break;
            case HDCAM18_REQUEST_40004_GATT_SERVER_TIMER:
                handler.sendEmptyMessage(EventCode.TIMER_HDCAM18_BT_REQUEST_40004_GATT_SERVER_TIMEOUT.getCode());
                break;
            default:
                callManager.timerEventSend(type);
                break;
        }
    }

    @Override
    public void transferStateChanged(Remote.DataState state) {
        callManager.transferStateChanged(state);
    }

    /**
     * Returns true when a request with code 30302 is stored.
     */
    public boolean hasAp30302() {
        // Loads a fresh StatusHolder from CapabilityMapProvider on every call and scans all stored
        // entries, casting each value to WebSocketData; an empty store returns false.
        StatusHolder holder = new StatusHolder(new CapabilityMapProvider());
        holder.load();

        WebSocketData data;
        for (Map.Entry i : holder.getData().entrySet()) {
            data = (WebSocketData) i.getValue();

            if (data.getRequestCode() == 30302) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when a request with code 30301 is stored.
     */
    public boolean hasAp30301() {
        // Same fresh load and scan as hasAp30302, matching code 30301.
        StatusHolder holder = new StatusHolder(new CapabilityMapProvider());
        holder.load();

        WebSocketData data;
        for (Map.Entry i : holder.getData().entrySet()) {
            data = (WebSocketData) i.getValue();

            if (data.getRequestCode() == 30301) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true while the scan is being processed
     */
    public boolean isScanProcessing() {
        // Reads a fresh ModeMapProvider holder; only the PROCESSING state counts, so every other
        // state returns false.
        StatusHolder holder = new StatusHolder(new ModeMapProvider());
        holder.load();

        if (StatusHolder.State.PROCESSING == holder.getState()) {
            return true;
        }

        return false;
    }

    @Override
    public void wifiStateChanged(boolean newState) {

        // Compares the new Wi-Fi state with busy to find edges, then the current SSID with the
        // stored label to spot an access point change, then manages the WebSocket, and last
        // restarts background searches after an access point change.
        String oldState = networkManager.getCurrentSsid();
        String label = settings.getBaseMacAddress();        // SSID

        boolean fromConnectedToDisconnected = false;
        boolean fromDisconnectedToConnected = false;

        // Example: busy true and newState false marks a connect-to-disconnect edge; the same value
        // twice marks neither edge.
        if (busy && !newState) {
            CameraLogger.logTrace("Wi-Fi Connect to Disconnect");
            fromConnectedToDisconnected = true;
        }
        if (!busy && newState) {
            CameraLogger.logTrace("Wi-Fi Disconnect to Connect");
            fromDisconnectedToConnected = true;
        }
        busy = newState;        // Wi-Fi state

        // Same access point means both null or equal strings; a null SSID against a non-null label
        // counts as a change. A change stores the SSID, sets paused, drops the HD camera link when
        // getVianaState is 2 and target 2 is connected (stacking error 10032), and always reports
        // the disconnect.
        if (null == oldState && null == label || null != oldState && oldState.equals(label)) {
            CameraLogger.logTrace("\u524d\u56de\u63a5\u7d9a\u3057\u3066\u3044\u308bAP\u3068\u540c\u4e00AP");
        } else {
            CameraLogger.logTrace("\u524d\u56de\u63a5\u7d9a\u3057\u3066\u3044\u308bAP\u304b\u3089\u5909\u66f4\u6709");
            settings.setLabel(oldState);
            paused = true;
            if (hnc800Manager.getVianaState() == 2
                    && hnc800Manager.isTargetConnected(2)) {
                hnc800Manager.executeDisconnect();
                screenManager.addErrorStack(10032, "Change Net work");
            }
            hnc800Manager.onDisconnected();
        }

        // With the network connecting on a fresh connect edge, an open WebSocket is closed.
        // Otherwise a connected Wi-Fi without a ready WebSocket connects and requests, and a
        // disconnect edge closes a ready one.
        if (networkManager.isNetworkConnecting() && fromDisconnectedToConnected) {
            if (networkManager.isWebSocketReady()) {
                networkManager.disconnectAndCancel();
            }
        } else {

            if (newState && !networkManager.isWebSocketReady()) {
                networkManager.connectWithMode(NetworkController.ConnectMode.CONNECT_AND_REQUEST);
            }
            if (fromConnectedToDisconnected) {

                if (networkManager.isWebSocketReady()) {
                    networkManager.disconnectAndCancel();
                }
            }
        }

        // After the access point changed, restart the background searches
        if (paused && networkManager.isWifiInitialized()) {
            CameraLogger.logTrace("Start BS background search on Connect!");
            ViewManager.getInstance().selectTab(UiEvent.HDCAMERAS_BS_BACKGROUND_SEARCH);
            if (getCurrentState().getState() != ScreenResult.HDCAM18_INITIAL) {
                CameraLogger.logTrace("Start UPnP background search on WiFi Changed!");
                screenManager.selectTab(UiEvent.UPNP_BACKGROUND_SEARCH);
            }
            paused = false;
        }
    }

    @Override
    public void wiredHeadsetStateChanged(boolean isPlugged) {
        callManager.wiredHeadsetStateChanged(isPlugged);
    }

    /**
     * @return true while the connection is being processed
     */
    public boolean isConnectProcessing() {
        // Same PROCESSING check as isScanProcessing, but on the CapabilityMapProvider holder.
        StatusHolder holder = new StatusHolder(new CapabilityMapProvider());
        holder.load();

        if (StatusHolder.State.PROCESSING == holder.getState()) {
            return true;
        }

        return false;
    }

    // Members the screens call under these names.
    public NetworkState getState(NetworkState.NetworkType networkType) { return getNetworkState(networkType); }
    public void postEvent(UiEvent item) { postUiEvent(item); }
    // A base change drops the events still queued for the old base.
    public void resetEvents() { handler.removeCallbacksAndMessages(null); }
    // Events are held back while the background searches are paused (Wi-Fi off).
    public boolean isEventBlocked() { return paused; }
    /**
     * Both names return the current state object, the same one getCurrentState gives.
     */
    public TelephoneStateHandler getTelephoneHandler() { return getCurrentState(); }
    public TelephoneStateHandler getTelephoneState() { return getCurrentState(); }
    // The fragments register on resume what they unregister on pause (unregisterNetwork).
    public void initNetworkStates(NetworkState.StatusListener listener) { addListener(listener); }
    // The WebSocket live stream is the stream data StatusManager keeps (isScanProcessing); the
    // native stream is NetworkController's.
    public boolean isWebSocketStreaming() { return isScanProcessing(); }
    public boolean isProcessingStream() { return isScanProcessing(); }
    public boolean isStreamStarting() { return isScanProcessing(); }
    public boolean getStreamStatus() { return isScanProcessing(); }
    /**
     * The native stream and online checks are answered by NetworkController.
     */
    public boolean isStreaming() { return NetworkController.getInstance().isStreaming(); }
    public boolean isNativeStreamRunning() { return NetworkController.getInstance().isStreaming(); }
    public boolean isOnline() { return NetworkController.getInstance().isOnline(); }
}
