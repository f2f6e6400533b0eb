package com.zennolor.jp.apcpbdhdcam.security.controller;

import android.os.Handler;
import android.os.HandlerThread;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ResultListener;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.WifiListener;
import com.zennolor.jp.apcpbdhdcam.middle.Remote;
import com.zennolor.jp.apcpbdhdcam.model.OtherEventListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallEventListener;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.camera.ControllerState;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneStateHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScreenChangeListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.WifiNetworkListener;
import com.zennolor.jp.apcpbdhdcam.security.util.request.ConnectStateQuery;
import com.zennolor.jp.apcpbdhdcam.security.util.request.RequestListQuery;
import com.zennolor.jp.apcpbdhdcam.security.util.request.ScanStateQuery;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewCallback;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.util.Map;
import org.json.JSONObject;

// Controller that reacts to events: timer dispatch, Wi-Fi and headset state changes,
// lookups of request status, and a small holder for HTTP callback data.
public class ConnectionEventHandler implements ResultListener
        , WifiListener
        , OtherEventListener
        , CallEventListener
        , ScreenChangeListener
        , WifiNetworkListener
        , ViewCallback {

    public UiEvent screen;
    private TelephoneStateHandler currentState;
    private ControlManager callManager = ControlManager.getInstance();
    private NetworkController networkManager = NetworkController.getInstance();
    private CameraSettings settings = CameraSettings.getInstance();
    private ViewManager screenManager = ViewManager.getInstance();

    private HandlerThread handlerThread = null;
    private Handler handler = null;
    private boolean paused = false;
    private boolean busy = false;
    private ControllerSupport support = new ControllerSupport();

    private HdcamConnectionManager hnc800Manager = HdcamConnectionManager.getInstance();
    private HdcamRequestManager hnc800NetworkManager = HdcamRequestManager.getInstance();
    private HdCameraManager hdCameraManager = HdCameraManager.getInstance();

    /**
     * Immutable holder for one HTTP callback's result, so it can be passed as a single object.
     */
    private class HttpCallbackData {
        final int resultCode;
        final int requestType;
        final int category;
        final JSONObject body;
        final UiEvent command;

        public HttpCallbackData(int resultCode, int requestType, int category, JSONObject body, UiEvent command) {
            this.resultCode = resultCode;
            this.requestType = requestType;
            this.category = category;
            this.body = body;
            this.command = command;
        }
    }

    @Override
    public void timerEventSend(TIMER_TYPE type) {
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
                // These types share one message code and pass the TIMER_TYPE as the message
                // object, so the handler can tell them apart.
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
            // All five scan timeouts collapse into one empty message, so the handler cannot tell
            // which one fired.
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
                // The type is attached so the handler can distinguish the range check from the
                // mode timer.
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
                // Types not listed above are handled synchronously on the caller's thread rather
                // than on the handler thread.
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
        // A new holder is built and loaded on every call, so each result reflects the stored state
        // at that moment. Every value is cast to WebSocketData, and any other value type throws
        // ClassCastException. An empty store returns false.
        StatusHolder holder = new StatusHolder(new RequestListQuery());
        holder.load();

        WebSocketData data;
        for (Map.Entry i : holder.getData().entrySet()) {
            data = (WebSocketData) i.getValue();

            // Returns on the first match, so duplicates do not matter.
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
        // Same scan as hasAp30302 with a different request code; an empty store returns false.
        StatusHolder holder = new StatusHolder(new RequestListQuery());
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
        // Only the PROCESSING state counts; every other state returns false.
        StatusHolder holder = new StatusHolder(new ScanStateQuery());
        holder.load();

        if (StatusHolder.State.PROCESSING == holder.getState()) {
            return true;
        }

        return false;
    }

    @Override
    public void wifiStateChanged(boolean newState) {

        String oldState = networkManager.getCurrentSsid();
        String label = settings.getBaseMacAddress();        // SSID

        boolean fromConnectedToDisconnected = false;
        boolean fromDisconnectedToConnected = false;

        // The transition flags must be computed before busy is overwritten below, since busy holds
        // the Wi-Fi state from the previous call. Repeated calls with the same state set neither
        // flag.
        if (busy && !newState) {
            CameraLogger.logTrace("Wi-Fi Connect to Disconnect");
            fromConnectedToDisconnected = true;
        }
        if (!busy && newState) {
            CameraLogger.logTrace("Wi-Fi Disconnect to Connect");
            fromDisconnectedToConnected = true;
        }
        busy = newState;        // Wi-Fi state

        // The AP counts as unchanged when both values are null or equal. A null current SSID with
        // a non-null stored value, or the reverse, counts as a change.
        if (null == oldState && null == label || null != oldState && oldState.equals(label)) {
            CameraLogger.logTrace("\u524d\u56de\u63a5\u7d9a\u3057\u3066\u3044\u308bAP\u3068\u540c\u4e00AP");
        } else {
            CameraLogger.logTrace("\u524d\u56de\u63a5\u7d9a\u3057\u3066\u3044\u308bAP\u304b\u3089\u5909\u66f4\u6709");
            // Records the current SSID, then sets paused so that the background searches are
            // restarted further down.
            settings.setLabel(oldState);
            paused = true;
            // The HNC800 link is dropped and error 10032 is queued only when both checks on the
            // value 2 hold. onDisconnected below runs on every AP change regardless.
            if (hnc800Manager.getVianaState() == 2
                    && hnc800Manager.isTargetConnected(2)) {
                hnc800Manager.executeDisconnect();
                screenManager.addErrorStack(10032, "Change Net work");
            }
            hnc800Manager.onDisconnected();
        }

        // If a connection is already in progress when Wi-Fi comes back, an open WebSocket is torn
        // down instead of a new connect being started.
        if (networkManager.isNetworkConnecting() && fromDisconnectedToConnected) {
            if (networkManager.isWebSocketReady()) {
                networkManager.disconnectAndCancel();
            }
        } else {

            // Connects only when Wi-Fi is up and no WebSocket is ready, so a repeated "connected"
            // event does not open a second connection.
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
            // The UPnP background search is not started while the controller is in
            // HDCAM18_INITIAL; the BS search above is always started.
            if (getCurrentState().getState() != ControllerState.HDCAM18_INITIAL) {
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
        // Only the PROCESSING state counts; every other state returns false.
        StatusHolder holder = new StatusHolder(new ConnectStateQuery());
        holder.load();

        if (StatusHolder.State.PROCESSING == holder.getState()) {
            return true;
        }

        return false;
    }
}
