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
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewCallback;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Singleton hub that receives network, cloud, call, screen and view callbacks and routes them to
 * the current TelephoneStateHandler, which decides the next screen state.
 */
public class ConnectionEventHandler implements ResultListener, WifiListener
        , OtherEventListener, CallEventListener, ScreenChangeListener, WifiNetworkListener, ViewCallback {

    /**
     * Immutable bundle of one HTTP response's arguments, so they can be carried together as a
     * single object.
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

    private static ConnectionEventHandler instance;
    public UiEvent screen;
    private HashMap<ScreenResult, TelephoneStateHandler> stateHandlers;
    private TelephoneStateHandler currentState;
    private ControlManager callManager;
    private NetworkController networkManager;
    private CameraSettings settings;
    private HoneywellApi securitySettings;
    private ApiClient networkManager2;
    private RequestDispatcher connectionHelper;
    private ResourceControl connectionStatus;
    private ViewManager screenManager;
    private HandlerThread handlerThread;
    private Looper looper;
    private Handler handler;
    private boolean connected;
    private boolean paused;
    private boolean busy;
    private PairNetworkState callbackHolder;
    private PairNetworkStateAlt bluetoothCallback;
    private MultiNetworkState bsNetworkState;
    private HdcamConnectionManager hnc800Manager;
    private HdcamRequestManager hnc800NetworkManager;
    private HdCameraManager baseUnit;
    private WebSocketData pendingMessage;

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
        // The handler thread and the state table are built before this object registers itself as
        // a listener below.
        this.initHandlerThread();
        this.initStates();
        networkManager.addListener(this);
        hnc800Manager.addListener(this);
        CloudSessionManager.getInstance().addListener(this);
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is reported as
        // DISCONNECT.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        onNetworkStateChanged(NetworkState.NetworkType.MOBILE_NETWORK, info != null && info.isConnected()
                ? NetworkState.Status2.CONNECTED : NetworkState.Status2.DISCONNECT);
        // NetworkRequest.Builder needs API 21, but this callback is only registered on API 24 and
        // up; older devices get only the snapshot above.
        if (Build.VERSION.SDK_INT >= 24) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Capability 12 is NET_CAPABILITY_INTERNET; transports 0 and 1 are cellular and Wi-Fi,
            // and both are reported as MOBILE_NETWORK.
            builder.addCapability(12);
            builder.addTransportType(0);
            builder.addTransportType(1);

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
        busy = networkManager.isWifiInitialized();
        settings.getEnableFunctions(networkManager.getNetworkMode());
    }

    private List<ScanResult> toScanResults(Object extra) {
        // Unchecked cast: only the List type is checked here, so a wrong element type fails later,
        // where an element is read. Null passes through as null.
        return (List) extra;
    }

    private void changeState(ScreenResult screen) {
        // NOT_CHANGE never replaces the state. While a view is pending, only PHONE may switch it;
        // other requests are logged as "Guard!!" and dropped.
        if (screen != ScreenResult.NOT_CHANGE) {
            if (screenManager.hasPendingView() && screen != ScreenResult.PHONE) {
                CameraLogger.logTrace("Guard!! >> Change State:" + screen);
            } else {
                CameraLogger.logTrace("Change State:" + screen);
                // A ScreenResult with no entry in stateHandlers leaves currentState null.
                currentState = stateHandlers.get(screen);
            }
        }
    }

    private void flushPendingMessage(WebSocketMessage data) {
        switch (data.getRequestCode()) {
            // On 30302 the held message is posted once to the handler thread as WEBSOCKET_REQUEST
            // and then cleared. A copy is posted because the field is reset right after.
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
        CameraLogger.logTrace("result : " + result);
        // The connection is marked down before onConnectStart, and before any base unit re-search
        // starts.
        connected = false;
        onConnectStart();
        if (baseUnit.getConnectTypeLog() == 4) {
            CameraLogger.logInfo("Base unit search start");
            baseUnit.reSearchBaseUnit();
            ControlManager.getInstance().wifiStateChanged(true);
        }
        if (baseUnit.getConnectTypeLog() == 4) {
            tryUiChangeBase();
        }
        // After a successful logout where the VIANA state is 0 or 4, house mode starts. On the
        // listed HMDECT screens the state moves straight on and the current state's handleResult
        // is skipped, unless the next view code is -5, -6 or -7.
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
                    changeState(getCurrentState().getScreenResult());
                    return ScreenResult.NOT_CHANGE;
                }
            }
        }
        getCurrentState().handleResult(result, requestType);
        // VIANA target 2 is the HD camera logout. TOP_HMDECT goes HOME with the top flag set;
        // deregistration and START_HOME screens stay put; any other screen goes to the camera
        // list.
        if (hnc800Manager.getVianaTarget() == 2) {
            CameraLogger.logTrace(">> HDcamera Logout End <<");
            if (screenManager.getScreenState() == ScreenId.TOP_HMDECT) {
                baseUnit.setTopViewFlag(true);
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
        ScreenResult change = ScreenResult.NOT_CHANGE;
        switch (requestId) {
            // Only connect types 2 and 3 treat a non-200 keep-alive as a drop. They pause HD
            // camera requests, mark the link down and stack error 10001. Other types ignore the
            // status.
            case 3:
                int connectType = baseUnit.getConnectTypeLog();
                if ((connectType == 3 || connectType == 2) && statusCode != 200) {
                    hnc800Manager.pauseHdcamRequests();
                    hnc800Manager.onDisconnected();
                    screenManager.addErrorStack(10001, "KeepAlive Error");
                }
                break;
            // Request types 2 and 6 are routed by screen, not by the current state. In background
            // they pick a tab or the post-top route. On the HMDECT screens, a VIANA target of 1
            // without a home connection shows VIANA_DISCONNECT. On ADD_HUB, call and model state
            // are reset and base search restarts. Any other screen leaves the state unchanged.
            case 2:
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
                    if (!hnc800Manager.isConnectedHome() && connect.getVianaTarget() == 1) {
                        screenManager.selectTab(UiEvent.VIANA_DISCONNECT);
                    } else {
                        screenManager.resetPendingScreen();
                        change = getCurrentState().getScreenResult();
                    }
                } else if (screenId == ScreenId.ADD_HUB) {
                    screenManager.resetPendingScreen();
                    callManager.getState().resetState(true, true);
                    ModelInterface.getInstance().setInit(false);
                    ModelInterface.getInstance().setBaseSearched(false);
                    screenManager.setView(ScreenId.BASE_SEARCH_FIRST);
                }
                break;
            default:
                // When login is required, every other response goes to the current state
                // unfiltered.
                if (baseUnit.isLoginRequired()) {
                    change = getCurrentState().handleResponse(statusCode, requestId, moduleType, json, extra);
                } else {
                    switch (moduleType) {
                        // Module type 4 responses are dropped without any handling.
                        case 4:
                            return change;
                        case 5:
                        case 6:
                            // Resource control may consume the response. Only when it returns
                            // false do the generic handler and the state flag check run, and the
                            // state never changes here.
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
                            // optInt yields 0 for a missing "result". Only status 200 with result
                            // 2 skips generic handling; any other 711 response falls through to
                            // the default branch.
                            final int baseResult = json.optInt("result");
                            if (statusCode == 200 && baseResult == 2) {
                                change = getCurrentState().handleResponse(statusCode, requestId, moduleType, json, extra);
                                break;
                            }
                            // falls through
                        default:
                            handleHttpResponse(statusCode, requestId, moduleType, json, extra);
                            // A true flag from the current state means the response was fully
                            // handled, so no state change is computed.
                            if (getCurrentState().handleResponseFlag(statusCode, requestId, moduleType, json, extra)) {
                                return change;
                            }
                            // Module type 2 reaching this point is taken as a VIANA disconnect.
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
        switch (data.getRequestCode()) {
            case 30302:
                if (pendingMessage != null) {
                    // The view is refreshed only if a message was actually being held.
                    screenManager.refreshCurrentView();
                }
                pendingMessage = null;
                return false;
            case 30315:
                if (hasAp30302() || isScanProcessing()) {
                    // A copy is stored so later changes to the caller's object do not alter it. A
                    // newer 30315 replaces any earlier held one, so only the latest is kept.
                    pendingMessage = data.copy();
                    return true;
                }
                pendingMessage = null;
                return false;
            default:
                return false;
        }
    }

}
