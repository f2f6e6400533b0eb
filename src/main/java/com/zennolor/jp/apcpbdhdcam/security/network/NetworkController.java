/*
 * Funnels the app's network work through one process-wide object, mostly by delegating to the hub
 * WebSocket, Wi-Fi, BLE, UDP socket, video and hub HTTP helpers. Hub connection uses the VIANA id
 * of the selected base from CameraSettings: connectWithMode raises vianaConnectState to
 * connecting, and in request mode the connect broadcast goes out at once or later from
 * StatusWatcher, once the WebSocket reports status 3. Wi-Fi, BLE and web API results are handed to
 * a copy of the registered WifiNetworkListener list. Video start binds local UDP sockets on the
 * Wi-Fi address, connects them to the remote side, then passes the socket manager to
 * VideoStreamController. VIANA and login state sit under stateLock; most stream and flag fields
 * are plain fields.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.dhkeyexchangelib.DHKeyExchange;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HmdectRequester;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.exception.NetworkStateException;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry point for the screens and handlers to the network parts: the hub WebSocket
 * (NetworkMonitor), Wi-Fi (NetworkManager), BLE GATT (BluetoothLeGattManager), the UDP media
 * sockets (UdpSocketManager), the video stream (VideoStreamController) and the hub HTTP requests
 * (HmdectRequester). It also keeps the connection state the screens read back.
 */
public class NetworkController {
    /**
     * Created lazily under the class lock in getInstance; every screen shares this one object.
     */
    private static NetworkController instance = null;

    /**
     * CONNECT_ONLY only opens the WebSocket. CONNECT_AND_REQUEST also sends the connect broadcast
     * through ConnectionManager, at once or after the WebSocket comes up.
     */
    public enum ConnectMode {
        CONNECT_ONLY,
        CONNECT_AND_REQUEST
    }

    private final NetworkManager wifiManager = new NetworkManager();
    private final UdpSocketManager socketManager = new UdpSocketManager();
    /**
     * Made on first use: both build Handlers or call back into getInstance while constructing.
     */
    private VideoStreamController streamController = null;
    private BluetoothLeGattManager gattManager = null;
    private WebApiRequester webApiRequester = null;
    /**
     * Sends the connect request (30201) to each registered hub; made on first use, since it
     * reads the registered hubs.
     */
    private ConnectionManager connectionManager = null;
    /**
     * Set by CONNECT_AND_REQUEST while the WebSocket is still coming up: the connect requests go
     * out when NetworkMonitor reports it connected (status 3).
     */
    private boolean connectRequestPending = false;

    /**
     * Guards vianaConnectState, connectRequestPending, the login and inside flags,
     * transitionRunning, pendingReset, connectMode, and the resets of networkState and
     * networkResult. It is separate from the object monitor that the lazy getters use. Fields such
     * as connectRoute, liveState and connectingHdcam are read and written without it.
     */
    private final Object stateLock = new Object();

    /**
     * VIANA (remote relay) state: 0 none, 1 not connected, 2 connecting, 3 logged in.
     */
    private int vianaConnectState = 0;
    /**
     * Set by switchNetworkMode, where mode 2 also forces the VIANA logged-in state.
     * isBaseUnitConnection treats every value except 1 as a base unit connection.
     */
    private int networkMode = 0;
    private int connectMode = 0;
    private int connectRoute = 0;
    private int networkState = 0;
    private int liveState = 0;
    private int audioMode = 0;
    private int audioState = 0;
    private int streamMode = 0;
    private int viewMode = 0;
    private int playModeIndex = 0;
    private int bitrateLevel = 0;
    private int networkResult = 0;
    private int securityType = 0;
    /**
     * Holds the state and auth code of the last requestLogin call; getAuthState and getAuthCode
     * read it back.
     */
    private final AuthCodeRequester authCodeRequester = new AuthCodeRequester();

    private boolean wifiInitialized = false;
    private boolean outsideLogin = false;
    private boolean insideConnected = false;
    private boolean connectingHdcam = false;
    private boolean resetFlag = false;
    private boolean streamRequested = false;
    private boolean videoStartFailed = false;
    /**
     * While true, resetNetwork also records pendingReset, so that flushPendingState clears the hub
     * HTTP queue once more.
     */
    private boolean transitionRunning = false;
    private boolean pendingReset = false;

    private boolean wifiFlag = false;
    private boolean remoteFlag = false;
    private boolean relayFlag = false;
    private boolean localRetry = false;
    private boolean remoteRetry = false;
    private boolean baseReachable = false;
    private boolean registrationPending = false;
    private boolean deregistrationPending = false;

    /**
     * Guarded by its own monitor. Notifications iterate over a copy, so callbacks run outside the
     * lock and can add listeners without a concurrent modification.
     */
    private final List<WifiNetworkListener> listeners = new ArrayList<WifiNetworkListener>();

    private VideoViewHolder primaryHolder = null;
    /**
     * Last pair returned by createVideoViews; releaseVideoViews forgets it.
     */
    private VideoViewHolder[] streamHolders = null;

    private NetworkController() {
    }

    public static synchronized NetworkController getInstance() {
        if (instance == null) {
            instance = new NetworkController();
        }
        return instance;
    }

    /**
     * May return null, for example before the model has its context, so every caller below checks
     * for null.
     */
    private Context getAppContext() {
        return ModelInterface.getInstance().getAppContext();
    }

    /**
     * Lazy and synchronized on this object, so two threads cannot each build a controller.
     */
    private synchronized VideoStreamController getStreamController() {
        if (streamController == null) {
            streamController = new VideoStreamController();
        }
        return streamController;
    }

    private synchronized BluetoothLeGattManager getGattManager() {
        if (gattManager == null) {
            gattManager = new BluetoothLeGattManager();
        }
        return gattManager;
    }

    private WifiManager getWifiService() {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        // Taken from the application context, so the WifiManager does not hold on to whatever
        // context ModelInterface returned.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private WifiInfo getWifiInfo() {
        WifiManager wm = getWifiService();
        return wm == null ? null : wm.getConnectionInfo();
    }

    // ---------------------------------------------------------------------------------------------
    // start-up and state
    // ---------------------------------------------------------------------------------------------

    public void initialize(Context context) {
        // Order: network callbacks, monitoring, WebSocket monitor set-up, then the status watcher.
        // wifiInitialized is set last, so isWifiInitialized turns true only after all four steps
        // have returned.
        wifiManager.registerNetworkCallbacks();
        wifiManager.startMonitoring();
        NetworkMonitor.getInstance().initialize();
        NetworkMonitor.getInstance().addListener(new StatusWatcher());
        wifiInitialized = true;
    }

    /**
     * Built on first need, which is the first connect broadcast.
     */
    private synchronized ConnectionManager getConnectionManager() {
        if (connectionManager == null) {
            connectionManager = new ConnectionManager();
        }
        return connectionManager;
    }

    /**
     * Watches the WebSocket status only: once it is up, the connect requests that
     * CONNECT_AND_REQUEST left pending are sent.
     */
    private class StatusWatcher implements ItemListEditor {
        @Override
        public void onStatusChanged(int status) {
            boolean send;
            synchronized (stateLock) {
                // Status 3 with a pending connect sends it. Status 1 also drops the pending flag,
                // so a later status 3 from another connection attempt sends nothing. Example:
                // pending true, status 1 gives pending false and no broadcast.
                send = status == 3 && connectRequestPending;
                if (send || status == 1) {
                    connectRequestPending = false;
                }
            }
            // The broadcast runs after stateLock is released, so ConnectionManager never runs
            // while holding it.
            if (send) {
                getConnectionManager().sendBroadcast();
            }
        }

        @Override
        public WebSocketData findCancelRequest(WebSocketData item, List<WebSocketData> items) {
            return null;
        }

        @Override
        public void onResponse(int result, WebSocketData item) {
        }

        @Override
        public void onCompleted(int result, WebSocketData item) {
        }

        @Override
        public void onWebSocketData(WebSocketData item) {
        }

        @Override
        public void onResponseReceived(int kickId, WebSocketData item) {
        }

        @Override
        public void onNotify(WebSocketData item) {
        }

        @Override
        public void onNotifyRetry(WebSocketData item) {
        }

        @Override
        public void onDeviceEvent(String id) {
        }

        @Override
        public boolean handlesNotify(WebSocketData item) {
            return false;
        }

        @Override
        public void onRequestSucceeded(String id) {
        }

        @Override
        public void onKeepAlive(String deviceId) {
        }

        @Override
        public void onSslError(String deviceId) {
        }

        @Override
        public void onRequestFailed(String id) {
        }
    }

    public boolean isWifiInitialized() {
        return wifiInitialized;
    }

    public void startNetworkMonitor() {
        wifiManager.startMonitoring();
    }

    public int getVianaConnectState() {
        synchronized (stateLock) {
            return vianaConnectState;
        }
    }

    public int getVianaState() {
        return getVianaConnectState();
    }

    /**
     * True when the VIANA state is the one given.
     */
    public boolean checkVianaState(int state) {
        return getVianaConnectState() == state;
    }

    public boolean isVianaInitialState() {
        return getVianaConnectState() == 0;
    }

    public boolean isVianaConnected() {
        // True for state 3, or for state 2 while the WebSocket is already up. Example: state 2
        // with NetworkMonitor connected gives true; state 2 without it gives false.
        return getVianaConnectState() == 3 || (getVianaConnectState() == 2 && NetworkMonitor.getInstance().isConnected());
    }

    public void vianaDisconnect() {
        synchronized (stateLock) {
            // Moves to 1 (not connected), not to 0, so isVianaInitialState stays false after a
            // disconnect.
            vianaConnectState = 1;
        }
        NetworkMonitor.getInstance().disconnect();
    }

    public void vianaCancel() {
        vianaDisconnect();
        // Besides closing the WebSocket, this cancels the hub HTTP requests in flight.
        HmdectRequester.getInstance().cancel();
    }

    public void disconnectSession() {
        NetworkMonitor.getInstance().disconnect();
        // Closes the hub WebSocket, then stops any running video.
        stopAllStreams();
    }

    public void disconnect() {
        getGattManager().disconnect2();
    }

    public void disconnectWifi() {
        wifiManager.disconnectWifi();
    }

    /**
     * Applies a connect type change: the connections of the state left behind are dropped and the
     * queued requests cancelled. While a transition is running the reset waits for
     * flushPendingState.
     */
    public void resetNetwork(int state) {
        CameraLogger.logInfo("resetNetwork state=" + state);
        synchronized (stateLock) {
            // The reset below still runs now. The flag only makes flushPendingState clear the
            // HmdectRequester queue again later.
            if (transitionRunning) {
                pendingReset = true;
            }
            if (state == 0 || state == 1 || state == 4) {
                // Mapping: state 1 gives 1, states 0 and 4 give 0, and states 2, 3 and 5 leave the
                // VIANA state as it is. Both request queues are always cleared, but only state 0
                // also closes the WebSocket.
                vianaConnectState = state == 1 ? 1 : 0;
            }
        }
        NetworkMonitor.getInstance().clearQueue();
        HmdectRequester.getInstance().clearQueue();
        if (state == 0) {
            NetworkMonitor.getInstance().disconnect();
        }
    }

    public void resetNetworkState() {
        synchronized (stateLock) {
            networkState = 0;
            networkResult = 0;
        }
    }

    public void resetState() {
        synchronized (stateLock) {
            // Clears the VIANA state and the login, inside, HD camera, stream-request and
            // video-error flags, then networkState and networkResult. networkMode, connectMode and
            // the stream settings are kept.
            vianaConnectState = 0;
            outsideLogin = false;
            insideConnected = false;
            connectingHdcam = false;
            streamRequested = false;
            videoStartFailed = false;
        }
        resetNetworkState();
    }

    public void resetConnection() {
        NetworkMonitor.getInstance().clearQueue();
        // Keeps Wi-Fi monitoring running; clearConnection is the variant that also stops it, and
        // it leaves the WebSocket queue alone.
        wifiManager.releaseAccessPoint();
    }

    public void clearConnection() {
        wifiManager.releaseAccessPoint();
        wifiManager.stopMonitoring();
    }

    public void clearNetworkRetry() {
        HmdectRequester.getInstance().clearQueue();
    }

    public void switchNetworkMode(int mode) {
        synchronized (stateLock) {
            networkMode = mode;
            // Mode 2 also marks the VIANA link logged in (3); other modes leave the VIANA state
            // unchanged.
            if (mode == 2) {
                vianaConnectState = 3;
            }
        }
    }

    public void setOutsideLogin(boolean login) {
        synchronized (stateLock) {
            outsideLogin = login;
        }
    }

    public boolean isOutsideLoggedIn() {
        synchronized (stateLock) {
            return outsideLogin;
        }
    }

    public boolean isRemoteLoggedIn() {
        return isOutsideLoggedIn();
    }

    public void setInsideConnected(boolean connected) {
        synchronized (stateLock) {
            insideConnected = connected;
        }
    }

    public void onInsideDisconnected() {
        setInsideConnected(false);
        NetworkMonitor.getInstance().clearQueue();
    }

    public void finishTransition() {
        synchronized (stateLock) {
            transitionRunning = false;
        }
    }

    public void flushPendingState() {
        boolean reset;
        synchronized (stateLock) {
            // The flag is read and cleared under the lock; the queue is cleared outside it, so the
            // flush happens only once per recorded reset.
            reset = pendingReset;
            pendingReset = false;
        }
        if (reset) {
            HmdectRequester.getInstance().clearQueue();
        }
    }

    public void setResetFlag(boolean flag) {
        synchronized (stateLock) {
            resetFlag = flag;
        }
    }

    public boolean isCurrentBase(int baseNumber) {
        return CameraSettings.getInstance().getSelectedBaseNumber() == baseNumber;
    }

    public boolean isInsideHome() {
        // Types 4 and 5 are the inside-home connect types, as updateConnectState lists them.
        int type = CameraSettings.getInstance().getConnectType();
        return type == 4 || type == 5;
    }

    public boolean isIndoor() {
        return isInsideHome();
    }

    public boolean isInHouse(int baseId) {
        return isCurrentBase(baseId) && isInsideHome();
    }

    public boolean isInsideHome(int cameraNumber) {
        return isInsideHome() && isWifiConnected();
    }

    public boolean isHomeConnected() {
        // Only type 5 counts here, while isInsideHome accepts 4 and 5. isDirectConnection reads
        // the same value.
        return CameraSettings.getInstance().getConnectType() == 5;
    }

    public boolean isHomeConnection() {
        return isHomeConnected();
    }

    public boolean isConnectedHome() {
        return isHomeConnected();
    }

    public boolean isHomeNetwork() {
        return isInsideHome();
    }

    public boolean isHomeWifiConnected() {
        return isWifiConnected() && isInsideHome();
    }

    public boolean isDirectConnection() {
        return CameraSettings.getInstance().getConnectType() == 5;
    }

    public boolean isBaseUnitConnection() {
        // Reads networkMode without stateLock.
        return networkMode != 1;
    }

    public int getConnectionMode() {
        return networkMode;
    }

    public int getConnectionType() {
        return CameraSettings.getInstance().getConnectType();
    }

    public int getConnectType() {
        return getConnectionType();
    }

    public int getConnectState() {
        return CameraSettings.getInstance().getConnectState();
    }

    public int getConnectionState() {
        return getConnectState();
    }

    public void setConnectMode(int mode) {
        synchronized (stateLock) {
            connectMode = mode;
        }
    }

    public int getConnectMode(String vianaId) {
        // The stored mode is returned only while the hub is connected; otherwise 0, whatever was
        // stored.
        return isBaseConnected(vianaId) ? connectMode : 0;
    }

    public int getConnectRoute() {
        return connectRoute;
    }

    public void setConnectRoute(int route) {
        connectRoute = route;
    }

    /**
     * Despite the name, true while a network (Wi-Fi, Ethernet or mobile) is connected.
     */
    public boolean isNetworkConnecting() {
        return isNetworkConnected();
    }

    public boolean isConnecting() {
        // Also true while an HD camera connection is in progress, independent of VIANA.
        return getVianaConnectState() == 2 || connectingHdcam;
    }

    public boolean isRelayModeActive() {
        return getVianaConnectState() == 3;
    }

    public boolean isNetworkReady() {
        // Needs both an active network and an open WebSocket.
        return isNetworkConnected() && NetworkMonitor.getInstance().isConnected();
    }

    // ---------------------------------------------------------------------------------------------
    // WebSocket (NetworkMonitor)
    // ---------------------------------------------------------------------------------------------

    public boolean isWebSocketReady() {
        return NetworkMonitor.getInstance().isConnected();
    }

    public boolean isWebSocketConnected() {
        return isWebSocketReady();
    }

    public boolean isConnected() {
        return isWebSocketReady();
    }

    public boolean isReady() {
        return isWebSocketReady();
    }

    public boolean isOnline() {
        return isNetworkConnected() && isWebSocketReady();
    }

    public int getWebSocketState() {
        return NetworkMonitor.getInstance().nextKickId();
    }

    public void reconnectWebSocket() {
        // Closes the WebSocket first and then reopens it without sending connect requests. The
        // connect result is not returned.
        NetworkMonitor.getInstance().disconnect();
        connect(ConnectMode.CONNECT_ONLY);
    }

    public boolean connectWebSocketFromNetwork() {
        if (!isNetworkConnected()) {
            return false;
        }
        return connectWithMode(ConnectMode.CONNECT_ONLY);
    }

    public void connectWebSocketIfNeeded() {
        if (!isWebSocketReady()) {
            // Reconnects with request mode only when the WebSocket is not open, so an open link is
            // left untouched.
            connect(ConnectMode.CONNECT_AND_REQUEST);
        }
    }

    public void connect(ConnectMode mode) {
        connectWithMode(mode);
    }

    /**
     * Opens the WebSocket to the selected hub; CONNECT_AND_REQUEST also lets the queued requests
     * go out. False when there is no network or no hub id.
     */
    public boolean connectWithMode(ConnectMode mode) {
        // Without a network or a VIANA id, false is returned and the VIANA state is left
        // unchanged.
        if (!isNetworkConnected()) {
            return false;
        }
        CameraSettings settings = CameraSettings.getInstance();
        String vianaId = settings.getBaseVianaId();
        if (TextUtils.isEmpty(vianaId)) {
            return false;
        }
        synchronized (stateLock) {
            // Only 0 and 1 move to connecting. Example: state 3 stays 3; state 1 becomes 2.
            if (vianaConnectState < 2) {
                vianaConnectState = 2;
            }
        }
        boolean result = NetworkMonitor.getInstance().connectDevice(null, vianaId);
        // CONNECT_ONLY never sets the pending flag. A failed connectDevice sends nothing and
        // leaves no pending flag.
        if (result && mode == ConnectMode.CONNECT_AND_REQUEST) {
            // StatusWatcher sends only on a status callback, so a WebSocket that is already open
            // is served here instead.
            if (isWebSocketReady()) {
                getConnectionManager().sendBroadcast();
            } else {
                synchronized (stateLock) {
                    connectRequestPending = true;
                }
            }
        }
        return result;
    }

    public boolean isConnected(String vianaId) {
        return isBaseConnected(vianaId);
    }

    public boolean isConnectedTo(String vianaId) {
        return isBaseConnected(vianaId);
    }

    public boolean isDeviceConnected(String vianaId) {
        return isBaseConnected(vianaId);
    }

    public boolean isBaseConnectedById(String vianaId) {
        return isBaseConnected(vianaId);
    }

    public boolean isBaseAvailable(String vianaId) {
        return isBaseConnected(vianaId);
    }

    public boolean isAccessible(String vianaId) {
        return isBaseConnected(vianaId);
    }

    public boolean isReachable(String vianaId) {
        return isBaseConnected(vianaId);
    }

    public boolean isCameraOnline(String vianaId) {
        return isBaseConnected(vianaId);
    }

    /**
     * A hub counts as connected when the WebSocket is up and no connect request to it is still
     * waiting.
     */
    public boolean isBaseConnected(String vianaId) {
        // An empty id or a closed WebSocket gives false. Otherwise the hub counts as connected
        // unless NetworkMonitor still holds a connect for that id.
        if (TextUtils.isEmpty(vianaId) || !isWebSocketReady()) {
            return false;
        }
        return !NetworkMonitor.getInstance().hasPendingDevice(vianaId);
    }

    public boolean isBaseConnected() {
        return isBaseConnected(CameraSettings.getInstance().getBaseVianaId());
    }

    public boolean isHubConnected() {
        return isBaseConnected();
    }

    public boolean isConnectedToHub() {
        return isBaseConnected();
    }

    public boolean isRequestPending(String vianaId, int requestCode) {
        // The two isRequestPending overloads differ by their first parameter: a String VIANA id
        // asks NetworkMonitor, an int request type asks HmdectRequester.
        return NetworkMonitor.getInstance().hasPendingRequest(vianaId, requestCode);
    }

    public boolean isRequestPending(int requestType, int requestCode) {
        return HmdectRequester.getInstance().isRequestQueued(requestType, requestCode);
    }

    public boolean isRequestQueued(String vianaId, int requestCode) {
        return NetworkMonitor.getInstance().hasPendingCommand(vianaId, requestCode);
    }

    public void cancelRequests() {
        // Clears the WebSocket queue and cancels the hub HTTP requests, but keeps the WebSocket
        // open; disconnectAndCancel also closes it.
        NetworkMonitor.getInstance().clearQueue();
        HmdectRequester.getInstance().cancel();
    }

    public void clearPendingRequests() {
        NetworkMonitor.getInstance().clearQueue();
    }

    public void unregisterDevice() {
        String vianaId = CameraSettings.getInstance().getBaseVianaId();
        // Nothing is deregistered when no base VIANA id is set.
        if (!TextUtils.isEmpty(vianaId)) {
            NetworkMonitor.getInstance().deregisterDevice(vianaId);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // hub HTTP requests (HmdectRequester)
    // ---------------------------------------------------------------------------------------------

    public void sendRequest(int requestType, int requestCode, JSONObject json, UiEvent event) throws JSONException {
        HmdectRequester.getInstance().sendRequest(requestType, requestCode, json, event);
    }

    /**
     * For a caller that waits for the answer itself (a NetworkListener such as CallLogModelInterface).
     * Typed Object so that the calls passing a null UiEvent keep resolving to the UiEvent form.
     */
    public void sendRequest(int requestType, int requestCode, JSONObject json, Object listener) throws JSONException {
        HmdectRequester.getInstance().sendRequest(requestType, requestCode, json, null);
    }

    /**
     * A web API request (e.g. the thermostat cloud); the answer goes to the listeners'
     * onWifiEventReceived.
     */
    public boolean sendRequest(HttpRequest request) {
        return getWebApiRequester().sendRequest(request);
    }

    private synchronized WebApiRequester getWebApiRequester() {
        // Built on first use and kept. Its answers go to every listener registered at answer time,
        // on whatever thread WebApiRequester calls back from.
        if (webApiRequester == null) {
            webApiRequester = new WebApiRequester();
            webApiRequester.setListener(new WebApiRequester.ResponseListener() {
                @Override
                public void onResponse(HttpRequest request) {
                    for (WifiNetworkListener listener : snapshotListeners()) {
                        listener.onWifiEventReceived(request);
                    }
                }
            });
        }
        return webApiRequester;
    }

    public void sendCommand(int requestType, int requestCode, JSONObject json, UiEvent event) throws JSONException {
        sendRequest(requestType, requestCode, json, event);
    }

    public void notifyCodeWithData(int requestType, int requestCode, JSONObject json, UiEvent event) throws JSONException {
        sendRequest(requestType, requestCode, json, event);
    }

    // ---------------------------------------------------------------------------------------------
    // Wi-Fi (NetworkManager)
    // ---------------------------------------------------------------------------------------------

    public boolean isWifiConnected() {
        return wifiManager.isWifiConnected();
    }

    public boolean isNetworkConnected() {
        return wifiManager.isNetworkConnected();
    }

    public boolean isNetworkAvailable() {
        // Counts mobile data as well as Wi-Fi or Ethernet; isWifiAvailable leaves mobile out.
        return wifiManager.isWifiOrEthernetConnected() || wifiManager.isMobileConnected();
    }

    public boolean isWifiAvailable() {
        return wifiManager.isWifiOrEthernetConnected();
    }

    public boolean isWifiEnabled() {
        WifiManager wm = getWifiService();
        return wm != null && wm.isWifiEnabled();
    }

    public boolean isRequestingNetwork() {
        return wifiManager.isNetworkRequested();
    }

    public DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    public String getSsid() {
        return wifiManager.getConnectedSsid();
    }

    public String getCurrentSsid() {
        return wifiManager.getConnectedSsid();
    }

    public String getCurrentBssid() {
        return wifiManager.getBssid();
    }

    public int getCurrentNetworkId() {
        WifiInfo info = getWifiInfo();
        // -1 when no Wi-Fi service is available, the same value WifiInfo reports when no network
        // is connected.
        return info == null ? -1 : info.getNetworkId();
    }

    public boolean isSsidHidden() {
        WifiInfo info = getWifiInfo();
        return info != null && info.getHiddenSSID();
    }

    public String getMacAddress() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getMacAddress();
    }

    public String getOwnMacAddress2() {
        return getMacAddress();
    }

    public String getLocalAddress2() {
        return wifiManager.getWifiIpAddress();
    }

    public String getCameraIpAddress() {
        // The DHCP server of the current Wi-Fi link; startVideo sends its media to this address.
        return wifiManager.getDhcpServerAddress();
    }

    public NetworkInfo getNetworkInfo() {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network, whatever its transport; null without a context or service.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public void startWifiScan() {
        wifiManager.startScan();
    }

    public void setMode(int mode) {
        // Sets the state filter first, then starts monitoring so the new filter is in force.
        // setSecurityType does the same and also stores the type.
        wifiManager.setWifiStateFilter(mode);
        wifiManager.startMonitoring();
    }

    public void setScanMode(int mode) {
        setMode(mode);
    }

    public void resetWifiState() {
        // Stops monitoring before setting the filter back to 0, so no events come through a
        // half-reset filter.
        wifiManager.stopMonitoring();
        wifiManager.setWifiStateFilter(0);
    }

    public void setSecurityType(int type) {
        securityType = type;
        wifiManager.setWifiStateFilter(type);
        wifiManager.startMonitoring();
    }

    public void cancelSoftApConnect() {
        wifiManager.releaseAccessPoint();
    }

    public boolean connectToCamera() {
        return wifiManager.retryConnect();
    }

    public void unbindProcessNetwork() {
        wifiManager.releaseAccessPoint();
    }

    public void releaseNetworkLock() {
        wifiManager.releaseAccessPoint();
    }

    /**
     * Opens the URL on the network the process is bound to (the camera's access point). Null when
     * no network is bound or the connection cannot be opened.
     */
    public HttpURLConnection openWifiConnection(URL url) {
        // Without a bound network there is nothing to open, so the result is null.
        Network network = wifiManager.getBoundNetwork();
        if (network == null) {
            return null;
        }
        try {
            // Network.openConnection sends the traffic over that network even when the system's
            // default route points elsewhere.
            return (HttpURLConnection) network.openConnection(url);
        } catch (IOException e) {
            CameraLogger.logWarn("openWifiConnection failed: " + e.getMessage());
            return null;
        }
    }

    public HttpURLConnection openConnection(URL url) {
        return openWifiConnection(url);
    }

    /**
     * Wi-Fi scan results go to each listener's onScanResults, from a copy of the list.
     */
    public void onScanResultsAvailable(List<ScanResult> scanResults) {
        for (WifiNetworkListener listener : snapshotListeners()) {
            listener.onScanResults(scanResults);
        }
    }

    /**
     * Wi-Fi connection result from the state receiver: 0 connected, 1 disconnected, 2
     * authentication error.
     */
    public void notifyConnectionResult(int result) {
        CameraLogger.logInfo("notifyConnectionResult " + result);
        // The connection result is delivered to the listeners as onConnectStep.
        for (WifiNetworkListener listener : snapshotListeners()) {
            listener.onConnectStep(result);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // BLE (BluetoothLeGattManager)
    // ---------------------------------------------------------------------------------------------

    public boolean checkBluetoothEnabled(Activity activity, boolean showPopup) {
        // showPopup is passed on unchanged; isBluetoothReady and prepareBluetooth are the same
        // call.
        return getGattManager().checkBluetoothEnabled(activity, showPopup);
    }

    public boolean isBluetoothReady(Activity activity, boolean showPopup) {
        return checkBluetoothEnabled(activity, showPopup);
    }

    public boolean prepareBluetooth(Activity activity, boolean showPopup) {
        return checkBluetoothEnabled(activity, showPopup);
    }

    public void notifyScanResults(List<android.bluetooth.le.ScanResult> results) {
        for (WifiNetworkListener listener : snapshotListeners()) {
            listener.onBleScanResultsReceived(results);
        }
    }

    /**
     * BLE connection result (ConnectionEventHandler takes it as onDeviceInfoReceived).
     */
    public void notifyConnectResult(SecurityResult result) {
        for (WifiNetworkListener listener : snapshotListeners()) {
            listener.onDeviceInfoReceived(result);
        }
    }

    /**
     * MTU request result (onDeviceInfoUpdated).
     */
    public void notifyMtuResult(SecurityResult result) {
        for (WifiNetworkListener listener : snapshotListeners()) {
            listener.onDeviceInfoUpdated(result);
        }
    }

    /**
     * GATT service discovery result (onDeviceInfoRemoved).
     */
    public void notifyGattInfoResult(SecurityResult result) {
        for (WifiNetworkListener listener : snapshotListeners()) {
            listener.onDeviceInfoRemoved(result);
        }
    }

    /**
     * Result of a GATT request: the value received and whether it came encrypted, delivered as
     * onConnectResult.
     */
    public void notifyRequestResult(int result, String value, boolean encrypted) {
        for (WifiNetworkListener listener : snapshotListeners()) {
            listener.onConnectResult(result, value, encrypted);
        }
    }

    /**
     * Computes the shared key from the camera's public key received over GATT.
     */
    public boolean computeSharedKey() {
        // Uses the public key field as BluetoothLeGattManager last stored it; the result is
        // whether the key library accepted it.
        return DHKeyExchange.getInstance().setPeerKey(getGattManager().publicKey);
    }

    public byte[] encryptData2(String request) {
        // The library returns hex text, and these are the UTF-8 bytes of that text, so the result
        // is twice the cipher length. Example: 16 cipher bytes give 32 hex characters and 32
        // bytes. A null result stays null.
        String hex = DHKeyExchange.getInstance().encryptToHex(request);
        if (hex == null) {
            return null;
        }
        return hex.getBytes(StandardCharsets.UTF_8);
    }

    public String decryptBytes(byte[] data, int length) {
        // The key exchange library offers encryption only; no decryption is available to undo it.
        throw new UnsupportedOperationException("decryptBytes: no decryption in DHKeyExchange");
    }

    // ---------------------------------------------------------------------------------------------
    // UDP sockets (UdpSocketManager)
    // ---------------------------------------------------------------------------------------------

    public int getVideoPort() {
        return socketManager.getVideoPort();
    }

    public int getSoundPort() {
        return socketManager.getAudioPort();
    }

    public boolean isPacketConnected() {
        // Needs both a video socket and a connected one; the audio socket is not checked.
        return socketManager.getVideoSocket() != null && socketManager.getVideoSocket().isConnected();
    }

    // ---------------------------------------------------------------------------------------------
    // video (VideoStreamController)
    // ---------------------------------------------------------------------------------------------

    public VideoViewHolder createClient(SurfaceView surfaceView) {
        // Remembers the holder, so the primary view is the last one created by any of the
        // createClient aliases.
        primaryHolder = getStreamController().attachPrimaryView(surfaceView);
        return primaryHolder;
    }

    public VideoViewHolder createNetworkClient(SurfaceView surfaceView) {
        return createClient(surfaceView);
    }

    public VideoViewHolder createStreamClient(SurfaceView surfaceView) {
        return createClient(surfaceView);
    }

    public VideoViewHolder createVideoView(SurfaceView surfaceView) {
        return createClient(surfaceView);
    }

    public VideoViewHolder[] createVideoViews(SurfaceView surfaceView1, SurfaceView surfaceView2) {
        streamHolders = getStreamController().attachStreamViews(surfaceView1, surfaceView2);
        return streamHolders;
    }

    public VideoViewHolder[] createVideoHolders(SurfaceView surfaceView1, SurfaceView surfaceView2) {
        return createVideoViews(surfaceView1, surfaceView2);
    }

    public VideoViewHolder[] initVideoViews(SurfaceView surfaceView1, SurfaceView surfaceView2) {
        return createVideoViews(surfaceView1, surfaceView2);
    }

    public void attachClient(VideoViewHolder holder) {
        // Points the stream controller at the given holder; startClient and startNetworkClient are
        // the same call.
        getStreamController().setStreamView(holder);
    }

    public void startClient(VideoViewHolder holder) {
        attachClient(holder);
    }

    public void unbindViews(VideoViewHolder holder1, VideoViewHolder holder2) {
        getStreamController().setStreamViews(holder1, holder2);
    }

    public void releaseVideoViews(VideoViewHolder holder1, VideoViewHolder holder2) {
        // Stops video through the socket manager and forgets the stored pair.
        getStreamController().stopVideo(socketManager);
        streamHolders = null;
    }

    /**
     * Binds the local media sockets and points them at the camera's (or hub's) address; an
     * audio port of -1 means video only.
     */
    private boolean connectMediaSockets(String remoteAddress, int videoPort, int audioPort) {
        // The local sockets are bound on the Wi-Fi address first; if that fails, no remote connect
        // is tried. The remote side then receives video on videoPort and audio on audioPort.
        if (!socketManager.createLocalSockets(wifiManager.getWifiIpAddress())) {
            return false;
        }
        return socketManager.connectRemoteSockets(remoteAddress, videoPort, audioPort);
    }

    public boolean startVideo(int videoPort, int audioPort, boolean multiMode, int height, int width,
                              int frameRate, int audioCodec, int echoCancel, int streamMode) {
        // The remote address is the DHCP server of the current Wi-Fi link, that is, the device
        // reached over the joined access point.
        if (!connectMediaSockets(wifiManager.getDhcpServerAddress(), videoPort, audioPort)) {
            return false;
        }
        return getStreamController().startVideo(socketManager, multiMode, height, width, frameRate,
                audioCodec, echoCancel, streamMode);
    }

    public boolean startVideo(int videoPort, int audioPort, boolean multiMode) {
        if (!connectMediaSockets(wifiManager.getDhcpServerAddress(), videoPort, audioPort)) {
            return false;
        }
        return getStreamController().startVideo(socketManager, multiMode);
    }

    public boolean startVideo(int videoPort, boolean multiMode) {
        // -1 as audio port asks for video only.
        return startVideo(videoPort, -1, multiMode);
    }

    public boolean startStream(String address, int videoPort, int audioPort, boolean multiMode, int height,
                               int width, int frameRate, int audioCodec, int echoCancel, int streamMode) {
        // Same as startVideo, but with the remote address given by the caller rather than taken
        // from DHCP.
        if (!connectMediaSockets(address, videoPort, audioPort)) {
            return false;
        }
        return getStreamController().startVideo(socketManager, multiMode, height, width, frameRate,
                audioCodec, echoCancel, streamMode);
    }

    public boolean startStream(String address, int videoPort, int audioPort, boolean multiMode, int height,
                               int width, int frameRate, int audioCodec, int echoCancel, int streamMode, int deviceType) {
        if (!connectMediaSockets(address, videoPort, audioPort)) {
            return false;
        }
        // The variant with deviceType goes to startVideoWithParams instead of startVideo.
        return getStreamController().startVideoWithParams(socketManager, multiMode, height, width, frameRate,
                audioCodec, echoCancel, streamMode, deviceType);
    }

    public boolean startStream() {
        // Restarts over the sockets already connected; nothing is rebound here.
        return getStreamController().restartVideo(socketManager);
    }

    public void prepareStream() {
        getStreamController().resetState();
    }

    public boolean stopStream() {
        return getStreamController().stopVideo(socketManager);
    }

    public void pauseStream() {
        getStreamController().stopStreamControl();
    }

    public void releaseStream() {
        // Stops the stream before clearing its keys, so a running stream does not lose its keys
        // mid-flight.
        getStreamController().stopVideo(socketManager);
        getStreamController().clearCryptKeys();
    }

    public void stopSession() {
        // Stops video without keeping the session alive; endSecurity and stopKeepAlive do the
        // same.
        getStreamController().stopVideoNoKeepAlive();
    }

    public void stopLiveview() {
        getStreamController().stopVideo(socketManager);
    }

    public void initLiveview(int mode) {
        getStreamController().setHouseMode(mode);
    }

    public void stopAllStreams() {
        getStreamController().stopVideo(socketManager);
    }

    public boolean startVideoKeepAlive() {
        return getStreamController().startVideoKeepAlive(socketManager);
    }

    public boolean isStreaming() {
        return getStreamController().isStreaming();
    }

    public boolean isStreamReady() throws ApiClient.AuthException {
        // Asks about stream 0 only.
        return getStreamController().isValidPacketReceived(0);
    }

    public boolean isLiveStarted() {
        return getStreamController().isStreaming();
    }

    public boolean isLiveConnecting() {
        // Video has been asked for but is not flowing yet; streamRequested is written by
        // setStreamRequested, setStreamingEnabled and setVideoStarted.
        return streamRequested && !getStreamController().isStreaming();
    }

    public boolean isTransferring() {
        return getStreamController().isKeepAliveRunning();
    }

    public int getStreamWidth() {
        return getStreamController().getWidth();
    }

    public int getStreamHeight() {
        return getStreamController().getHeight();
    }

    public int getVideoWidth() {
        return getStreamController().getWidth();
    }

    public int getVideoHeight() {
        return getStreamController().getHeight();
    }

    public int getResolutionWidth() {
        return getStreamController().getWidth();
    }

    public int getResolution() {
        return getStreamController().getCameraSpeed();
    }

    /**
     * Rotation in degrees of that base's selected camera image: 180 when its cached camera
     * settings have Video.isUpsideDown, else 0.
     */
    public int getCameraRotate(String baseVianaId) {
        CameraSettings settings = CameraSettings.getInstance();
        // Uses the selected camera number even though the base is given by id.
        JSONObject cameraSettings = settings.getCameraStatusJson(baseVianaId, settings.getSelectedCameraNumber());
        JSONObject video = cameraSettings == null ? null : cameraSettings.optJSONObject("Video");
        // Example: {"Video":{"isUpsideDown":true}} gives 180; a missing Video object or flag gives
        // 0.
        return video != null && video.optBoolean("isUpsideDown") ? 180 : 0;
    }

    /**
     * The base's IP setting can be changed only while that base is connected in the home network
     * (not over the remote/WAN connection the change would cut).
     */
    public boolean isIpSettingAvailable(String vianaId) {
        return isBaseConnected(vianaId) && !isRemoteConnection();
    }

    public void setCameraSpeed(boolean isQvga, int cameraSpeed, boolean isLive) {
        getStreamController().setCameraSpeed(isQvga, cameraSpeed, isLive);
    }

    public float getPacketLossRate() {
        return getStreamController().getVideoPacketLossRate2();
    }

    public int getPlayStartTime() {
        return getStreamController().getPlayStartTime();
    }

    public int getCurrentPlayTime() {
        return getStreamController().getPlayCurrentTime();
    }

    public void setFramerate(int framerate) {
        getStreamController().setFramerate2(framerate);
    }

    public boolean setAudioControl(int audioControl) {
        return getStreamController().setAudioControl2(audioControl);
    }

    public void setAudioMode(int mode) {
        // The same value is stored and sent as the audio control; setAudioState, setMuteStatus and
        // sendAudioCommand end in the same call.
        audioMode = mode;
        getStreamController().setAudioControl2(mode);
    }

    public void setAudioState(int state) {
        audioState = state;
        getStreamController().setAudioControl2(state);
    }

    public void sendAudioCommand(int command) {
        setAudioMode(command);
    }

    public void sendTalkRequest(int mode) {
        // Mode 2 sends the two-way talk notice, and any other mode sends push-to-talk. The mode is
        // then stored, so isW2Flag is true after mode 2.
        if (mode == 2) {
            getStreamController().notify2WayTalk();
        } else {
            getStreamController().notifyPushTalk();
        }
        setAudioMode(mode);
    }

    public void requestMutualTalk() {
        getStreamController().notify2WayTalk();
    }

    public void setCurrentViewInfo(int streamNo, float top, float left, float bottom, float right, boolean show) {
        getStreamController().setViewInfo(streamNo, top, left, bottom, right, show);
    }

    public void setViewport(int streamNo, float top, float left, float bottom, float right, boolean show) {
        setCurrentViewInfo(streamNo, top, left, bottom, right, show);
    }

    public void setDisplayArea(int streamNo, float top, float left, float bottom, float right, boolean show) {
        setCurrentViewInfo(streamNo, top, left, bottom, right, show);
    }

    public void getCurrentViewInfo(int streamNo, float[] viewInfo) {
        // Fills the caller's array in place; getDisplayArea and fillDetectionRect pass the same
        // array on.
        getStreamController().getCurrentViewInfo(streamNo, viewInfo);
    }

    public void getDisplayArea(int streamNo, float[] viewInfo) {
        getCurrentViewInfo(streamNo, viewInfo);
    }

    public void fillDetectionRect(int streamNo, float[] rect) {
        getCurrentViewInfo(streamNo, rect);
    }

    public void setStreamMode(int mode) {
        streamMode = mode;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void setPlayModeIndex(int index) {
        playModeIndex = index;
    }

    public void setLiveState(int state) {
        liveState = state;
    }

    public void setBitrateLevel(int level) {
        bitrateLevel = level;
    }

    public int getBitrateControlMode() {
        return bitrateLevel;
    }

    public void setNetworkState(int state) {
        networkState = state;
    }

    public int getNetworkState() {
        return networkState;
    }

    public void setNetworkResult(int result) {
        networkResult = result;
    }

    public void setStreamRequested(boolean requested) {
        streamRequested = requested;
    }

    public boolean isManualLiveMode() {
        // Live state 3 counts as manual live mode.
        return liveState == 3;
    }

    public boolean isVideoHidden() {
        // View mode 0 counts as hidden, and it is also the starting value.
        return viewMode == 0;
    }

    public void setVideoStartFailed(boolean failed) {
        videoStartFailed = failed;
    }

    public boolean isVideoStartFailed() {
        return videoStartFailed;
    }

    public boolean isStartVideoError() {
        return videoStartFailed;
    }

    public boolean isW2Flag() {
        return audioMode == 2;
    }

    // ---------------------------------------------------------------------------------------------
    // HD camera connection
    // ---------------------------------------------------------------------------------------------

    public void setConnectingHdcam(boolean connecting) {
        connectingHdcam = connecting;
    }

    public boolean isHdcamConnecting() {
        return connectingHdcam;
    }

    public boolean isHdcamConnected() {
        // Connected either through a bound network or through UPnP, meaning house mode 2 with
        // keep-alive running.
        return wifiManager.hasBoundNetwork() || isUpnpConnected();
    }

    public boolean isHdcamDirectConnection() {
        return wifiManager.hasBoundNetwork();
    }

    public boolean isHdcamApConnection() {
        // True while a network request is outstanding, before any network is bound.
        return wifiManager.isNetworkRequested();
    }

    /**
     * True when the HD camera is reached inside the home.
     *
     * @throws NetworkStateException when no network is connected
     */
    public boolean isHdcamHomeConnection() throws NetworkStateException {
        if (!isNetworkConnected()) {
            // Throws instead of returning false, so callers can tell "no network at all" apart
            // from "not at home".
            throw new NetworkStateException("network not connected");
        }
        return isHdcamConnected() && isInsideHome();
    }

    public boolean isHdcamSessionKept() {
        return getStreamController().isKeepAliveRunning();
    }

    public int getHdcamConnectState() {
        // 2 connected, 1 connecting, 0 neither. Connected wins even while connectingHdcam is still
        // true.
        if (isHdcamConnected()) {
            return 2;
        }
        return connectingHdcam ? 1 : 0;
    }

    public boolean isUpnpConnecting() {
        // Counts as UPnP connecting only in house mode 2.
        return connectingHdcam && getStreamController().getHouseMode() == 2;
    }

    public boolean isUpnpConnected() {
        return getStreamController().getHouseMode() == 2 && getStreamController().isKeepAliveRunning();
    }

    public boolean checkHdcamConnected() throws ApiClient.AuthException {
        return isHdcamConnected();
    }

    public void executeHdcamDisconnect() {
        // Order: stop video without keep-alive, release the access point binding, then clear the
        // connecting flag.
        getStreamController().stopVideoNoKeepAlive();
        wifiManager.releaseAccessPoint();
        connectingHdcam = false;
    }

    public String getAuthState() {
        return authCodeRequester.getState();
    }

    public String getAuthCode() {
        return authCodeRequester.getAuthCode();
    }

    // ---------------------------------------------------------------------------------------------
    // listeners and connection flags
    // ---------------------------------------------------------------------------------------------

    public void addListener(WifiNetworkListener listener) {
        synchronized (listeners) {
            // Duplicates, judged by equals, are ignored, so a listener added twice is notified
            // once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private List<WifiNetworkListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<WifiNetworkListener>(listeners);
        }
    }

    public int getNetworkMode() {
        return networkMode;
    }

    public void initialNetwork() {
        // After resetState the VIANA state is 0, so with a network and a VIANA id connectWithMode
        // raises it to 2.
        resetState();
        connectWithMode(ConnectMode.CONNECT_AND_REQUEST);
    }

    public void disconnectAndCancel() {
        cancelRequests();
        // Queues are cleared before the WebSocket is closed.
        NetworkMonitor.getInstance().disconnect();
    }

    public void setWifiFlag(boolean flag) {
        wifiFlag = flag;
    }

    public void setRemoteFlag(boolean flag) {
        remoteFlag = flag;
    }

    public void setRelayFlag(boolean flag) {
        relayFlag = flag;
    }

    public void setLocalRetry(boolean retry) {
        localRetry = retry;
    }

    public void setRemoteRetry(boolean retry) {
        remoteRetry = retry;
    }

    public void setBaseReachable(boolean reachable) {
        baseReachable = reachable;
    }

    /**
     * True while the selected hub answers on the local network.
     */
    public boolean isLocalConnection() {
        // Only what setBaseReachable stored last; nothing here probes the hub.
        return baseReachable;
    }

    public boolean isRemoteMode() {
        return isLocalConnection();
    }

    public boolean isRelayReady() {
        return isWebSocketReady();
    }

    public boolean isSecondaryReady() {
        return isVianaConnected();
    }

    public boolean getFastConnectInfo() {
        // True when either the local or the remote retry flag is set.
        return localRetry || remoteRetry;
    }

    public boolean isRegistrationPending() {
        return registrationPending;
    }

    public boolean isDeregistrationPending() {
        return deregistrationPending;
    }

    public void notifyPairingSucceeded() {
        // Clears only the registration flag; deregistrationPending has no setter in this class.
        registrationPending = false;
    }

    public void sendWebSocketRequest(WebSocketData request) {
        NetworkMonitor.getInstance().sendRequest(request);
    }

    /**
     * A request that could not be built: its device's queued requests are dropped and the network
     * is reset with the given state.
     */
    public void resetNetworkWithRequest(int state, WebSocketData request) {
        if (request != null && !TextUtils.isEmpty(request.getDeviceId())) {
            // Requests of that device are dropped only when the request names a device; the
            // network reset always runs.
            NetworkMonitor.getInstance().removeDeviceRequests(request.getDeviceId());
        }
        resetNetwork(state);
    }

    public boolean isBaseStationConnected(String vianaId) {
        return isBaseConnected(vianaId);
    }

    public boolean isLanConnected() {
        // LAN means the hub is reachable locally and the WebSocket is open.
        return isLocalConnection() && isWebSocketReady();
    }

    public boolean isWanConnected() {
        // WAN means not reachable locally while the VIANA link counts as connected;
        // isRemoteConnection returns this.
        return !isLocalConnection() && isVianaConnected();
    }

    public boolean isSecureConnected() throws ApiClient.ApiException {
        return ApiClient.getInstance().isSecureMode();
    }

    /**
     * A stored certificate for the selected hub counts as verified.
     */
    public boolean verifyCertificate() {
        Context context = getAppContext();
        if (context == null) {
            return false;
        }
        // Reads the "certificate" column of the selected base's row; a null or empty value gives
        // false.
        String certificate = SecurityBaseInfoUtility.getStringByIndex(context.getContentResolver(),
                CameraSettings.getInstance().getSelectedBaseNumber(), "certificate");
        return !TextUtils.isEmpty(certificate);
    }

    public boolean isSetupDone(String baseId) {
        return !TextUtils.isEmpty(baseId) && isBaseConnected(baseId);
    }

    public boolean isCameraAvailable() {
        return isBaseConnected();
    }

    public boolean isHmdectAvailable() {
        return isBaseConnected();
    }

    public boolean isFeatureAvailable() {
        return isBaseConnected();
    }

    public boolean isHdcamIntegrationAvailable() {
        return isInsideHome() && isBaseConnected();
    }

    public boolean isRegisteredHdcam() {
        return isHdcamConnected();
    }

    public boolean isFirmwareUpdateSupported() throws ApiClient.AuthException {
        return ApiClient.getInstance().isSecureMode();
    }

    public boolean isDigestAuthEnabled() throws ApiClient.AuthException {
        return ApiClient.getInstance().isSecureMode();
    }

    public boolean hasMultipleHdcams() throws ApiClient.AuthException {
        Context context = getAppContext();
        if (context == null) {
            return false;
        }
        // True only with two or more external device rows.
        return SecurityExtDeviceInfoUtility.getAllSecurityExtDeviceInfo(context.getContentResolver()).size() > 1;
    }

    public boolean isAccessAllowed() {
        // Logged in from outside, or on the inside connect type 5.
        return isOutsideLoggedIn() || isHomeConnected();
    }

    public String getPassphrase() {
        return wifiManager.getAccessPointPassword();
    }

    public int getWifiKey() {
        return wifiManager.getSecurityType();
    }

    /**
     * Asks the login server for an auth code; getAuthCode and getAuthState then hold its answer.
     */
    public int requestLogin(String loginUrl, String id, String password, String state) {
        // The arguments are passed on in a different order: id, password, URL, state.
        return authCodeRequester.requestAuthCode(id, password, loginUrl, state);
    }

    public boolean connectWifi(String ssid, String password, int securityType, String bssid,
                               String username, String eapPassword, String eapAnonymous) {
        return wifiManager.connectWifi(ssid, password, securityType, bssid, username, eapPassword, eapAnonymous);
    }

    public void disconnect(String ssid) {
        wifiManager.removeWifiNetwork(ssid);
    }

    public void removeNetwork(String ssid) {
        wifiManager.removeWifiNetwork(ssid);
    }

    public void selectSsid(String ssid) {
        wifiManager.enableWifiNetwork(ssid);
    }

    public void saveSsid(String ssid) {
        wifiManager.enableWifiNetwork(ssid);
    }

    public int getVideoResolution() {
        return getStreamController().getWidth();
    }

    public boolean isConnectedToVianaId(String vianaId) {
        return isBaseConnected(vianaId);
    }

    public boolean isLocalConnected() {
        return isLocalConnection();
    }

    /**
     * Remote access counts as enabled for a hub whose VIANA login is done.
     */
    public boolean isRemoteEnabled(int baseNumber) {
        // A base other than the selected one is always false.
        return isCurrentBase(baseNumber) ? isOutsideLoggedIn() || isLocalConnection() : false;
    }

    public void resetBaseConnection(String vianaId) {
        // Drops the hub's queued requests before clearing its session.
        NetworkMonitor.getInstance().removeDeviceRequests(vianaId);
        NetworkMonitor.getInstance().clearSession(vianaId);
    }

    public void setConnectionActive(boolean active) {
        // Writes the same flag as setConnectingHdcam; onConnectedState calls this.
        connectingHdcam = active;
    }

    // the UPnP library's view of this class

    public String getWifiIpAddress() {
        return wifiManager.getWifiIpAddress();
    }

    public void endSecurity() {
        getStreamController().stopVideoNoKeepAlive();
    }

    public boolean isPlaybackConnected() {
        return getStreamController().isStreaming();
    }

    // ---------------------------------------------------------------------------------------------
    // more names the callers use (HD camera set-up, live and playback screens)
    // ---------------------------------------------------------------------------------------------

    /**
     * Connect code of a hub's link: 0 not connected, 1 LAN, 2 WAN, 3 and 4 the same over the
     * secure channel.
     */
    public int toConnectCode(String vianaId) {
        if (!isBaseConnected(vianaId)) {
            return 0;
        }
        // Example: hub connected, reachable locally, secure mode gives 1 + 2 = 3; connected
        // remotely without secure mode gives 2.
        int code = isLocalConnection() ? 1 : 2;
        try {
            if (isSecureConnected()) {
                code += 2;
            }
        } catch (ApiClient.ApiException e) {
            // A failure to read secure mode is only logged, and the code stays without the +2.
            CameraLogger.logWarn("toConnectCode: " + e.getMessage());
        }
        return code;
    }

    public int getConnectCodeForBase(String vianaId) {
        return toConnectCode(vianaId);
    }

    /**
     * The access icon type of a hub: its connect code.
     */
    public int getAccessType(String vianaId) {
        return toConnectCode(vianaId);
    }

    public int getConnectionTypeOf(String vianaId) {
        return toConnectCode(vianaId);
    }

    public boolean hasQueuedRequest(String vianaId, int requestCode) {
        return isRequestQueued(vianaId, requestCode);
    }

    public void sendRequestWithScreen(int requestType, int requestCode, JSONObject json, UiEvent event) throws JSONException {
        sendRequest(requestType, requestCode, json, event);
    }

    public boolean hasAccess(String vianaId) {
        // Needs the selected base to allow remote access and the given hub to be connected; the id
        // and the selected base are not compared.
        return isRemoteEnabled(CameraSettings.getInstance().getSelectedBaseNumber()) && isBaseConnected(vianaId);
    }

    public boolean isAllowed() {
        return isAccessAllowed();
    }

    public boolean isVianaIdValid(String vianaId) {
        return !TextUtils.isEmpty(vianaId) && isBaseConnected(vianaId);
    }

    public boolean isRemoteConnected() {
        return isVianaConnected();
    }

    public boolean isVianaActive() {
        // Connecting (2) or logged in (3).
        return getVianaConnectState() >= 2;
    }

    public boolean isVianaConnecting() {
        // State 2 with the WebSocket not yet open; once it opens, isVianaConnected takes over.
        return getVianaConnectState() == 2 && !isVianaConnected();
    }

    public boolean isVianaReconnecting() {
        return getVianaConnectState() == 2 && remoteRetry;
    }

    public boolean isVianaStopped() {
        // None (0) or not connected (1).
        return getVianaConnectState() <= 1;
    }

    public boolean isRelayMode() {
        return isRelayModeActive();
    }

    /**
     * Relay type of the current link, the connect code of the selected hub.
     */
    public int getRelayType() {
        return toConnectCode(CameraSettings.getInstance().getBaseVianaId());
    }

    public boolean isInHomeNetwork(int baseNumber) {
        return isInHouse(baseNumber);
    }

    public void setConnectState(int state) {
        // Stores the value as given, with no range check, unlike updateConnectState.
        synchronized (stateLock) {
            vianaConnectState = state;
        }
    }

    public void clearDeviceInfo() {
        // Resets state first, then clears the WebSocket queue.
        resetState();
        NetworkMonitor.getInstance().clearQueue();
    }

    public void refreshStatus() {
        connectWebSocketIfNeeded();
    }

    public void resetErrorState() {
        // Cleared without stateLock, unlike resetNetworkState.
        videoStartFailed = false;
        networkResult = 0;
    }

    public int requestAuthCode(String requestUrl, String id, String password, String state) {
        return requestLogin(requestUrl, id, password, state);
    }

    public boolean isLoggedIn() {
        return isOutsideLoggedIn();
    }

    public void markLoggedIn(boolean loggedIn) {
        setOutsideLogin(loggedIn);
    }

    public void onConnectedState(boolean connected) {
        setConnectionActive(connected);
    }

    public String getIpAddress() {
        return wifiManager.getWifiIpAddress();
    }

    public int getCameraId() {
        return CameraSettings.getInstance().getSelectedCameraNumber();
    }

    public boolean isLargeBuffer() {
        // A larger buffer is chosen whenever the hub is not reachable locally.
        return !isLocalConnection();
    }

    public void setMuteStatus(int status) {
        setAudioMode(status);
    }

    public void setSessionMode(int mode) {
        getStreamController().setHouseMode(mode);
    }

    // video

    public VideoViewHolder attachPrimaryView(SurfaceView surfaceView) {
        return createClient(surfaceView);
    }

    public void setStreamingEnabled(boolean enabled) {
        // setVideoStarted writes the same flag.
        streamRequested = enabled;
    }

    public void releaseVideo() {
        releaseStream();
    }

    public void stopLive() {
        stopLiveview();
    }

    public boolean stopVideo() {
        return stopStream();
    }

    public void stopPlayback() {
        stopStream();
    }

    public void stopKeepAlive() {
        getStreamController().stopVideoNoKeepAlive();
    }

    public boolean restartStream() {
        return startStream();
    }

    public boolean restartVideo() {
        return startStream();
    }

    public boolean startPlayStream() {
        return startStream();
    }

    public void sendPlayControl() {
        getStreamController().notifyNewFilePlayback();
    }

    public void resetStreamState() {
        getStreamController().resetState();
    }

    public void setVideoStarted(boolean started) {
        streamRequested = started;
    }

    public void setVideoError(boolean error) {
        setVideoStartFailed(error);
    }

    public boolean isVideoStreaming() {
        return isStreaming();
    }

    public boolean isVideoOpen() {
        return isStreaming();
    }

    public boolean isLiveAvailable() {
        return isNetworkConnected() && !videoStartFailed;
    }

    public int getVideoDecodeSuccessCount() {
        return getStreamController().getDecodeSuccessCount();
    }

    public int getVideoPlayPos() {
        return getStreamController().getPlayPos();
    }

    public int getAspectWidth() {
        return getStreamController().getWidth();
    }

    public int getAspectHeight() {
        return getStreamController().getHeight();
    }

    public void resetCryptKeys() {
        // Clears the SRTP info held by the stream controller; releaseStream instead clears its
        // crypt keys.
        getStreamController().resetSrtpInfo();
    }

    public void setStreamCrypto(long videoMki, String videoMasterKey, String videoSaltKey, long videoSsrc,
                                long audioMki, String audioMasterKey, String audioSaltKey, long audioSsrc) {
        setCryptKeys(videoMki, videoMasterKey, videoSaltKey, videoSsrc, audioMki, audioMasterKey, audioSaltKey, audioSsrc);
    }

    /**
     * SRTP keys of the two streams (0 audio, 1 video): master key and salt, Base64 as sent by the
     * camera, joined into the key handed to the media core, which starts each stream at rollover
     * counter 0 and takes no MKI.
     */
    public void setCryptKeys(long videoMki, String videoMasterKey, String videoSaltKey, long videoSsrc,
                             long audioMki, String audioMasterKey, String audioSaltKey, long audioSsrc) {
        com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore core = com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager.getHc();
        // Without a media core nothing is set, and the warning is the only trace.
        if (core == null) {
            CameraLogger.logWarn("HdvcmCore is null");
            return;
        }
        byte[] audioKey = srtpKey(audioMasterKey, audioSaltKey);
        byte[] videoKey = srtpKey(videoMasterKey, videoSaltKey);
        // The same joined key is passed for both key and length pairs. The enabled flag follows
        // whether a key could be built: with no key it is false and both lengths are 0.
        core.setSrtpInfo(0, 2, audioKey != null, audioSsrc, audioKey, audioKey == null ? 0 : audioKey.length,
                audioKey, audioKey == null ? 0 : audioKey.length, 0);
        core.setSrtpInfo(1, 2, videoKey != null, videoSsrc, videoKey, videoKey == null ? 0 : videoKey.length,
                videoKey, videoKey == null ? 0 : videoKey.length, 0);
    }

    private static byte[] srtpKey(String masterKey, String saltKey) {
        // An empty master key means no key, so the stream is set up without encryption.
        if (TextUtils.isEmpty(masterKey)) {
            return null;
        }
        try {
            byte[] master = android.util.Base64.decode(masterKey, android.util.Base64.DEFAULT);
            // An empty salt yields the master key alone.
            byte[] salt = TextUtils.isEmpty(saltKey) ? new byte[0] : android.util.Base64.decode(saltKey, android.util.Base64.DEFAULT);
            // Master bytes come first, then the salt. Example: a 16-byte master and a 14-byte salt
            // give a 30-byte key.
            byte[] key = new byte[master.length + salt.length];
            System.arraycopy(master, 0, key, 0, master.length);
            System.arraycopy(salt, 0, key, master.length, salt.length);
            return key;
        } catch (IllegalArgumentException e) {
            CameraLogger.logWarn("srtpKey: " + e.getMessage());
            return null;
        }
    }

    // Wi-Fi set-up of a camera

    public boolean connectToAccessPoint(String ssid, String password, int securityType, String bssid,
                                        String username, String eapPassword, String eapAnonymous) {
        return connectWifi(ssid, password, securityType, bssid, username, eapPassword, eapAnonymous);
    }

    /**
     * Waits up to 10 seconds for a network connection; true once one is up.
     */
    public boolean waitNetworkConnected() {
        // Polls 20 times with 500 ms sleeps, about 10 seconds, blocking the calling thread the
        // whole time.
        for (int i = 0; i < 20; i++) {
            if (isNetworkConnected()) {
                return true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and stops waiting with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check catches a connection that came up during the final sleep.
        return isNetworkConnected();
    }

    /**
     * The SSID of the network now connected (what the set-up compares with the hub's).
     */
    public String getGateway() {
        // Returns the connected SSID, not a gateway address.
        return wifiManager.getConnectedSsid();
    }

    public void setWifiChannel(int mode) {
        setMode(mode);
    }

    public void setWifiSsid(String ssid) {
        selectSsid(ssid);
    }

    public void stopWifiMonitor() {
        resetWifiState();
    }

    public void resetWifiManager() {
        wifiManager.resetWifiNetworks();
    }

    public boolean enableWifi() {
        WifiManager wm = getWifiService();
        // True only when a Wi-Fi service exists and the platform accepts the change.
        return wm != null && wm.setWifiEnabled(true);
    }

    public boolean disableWifi() {
        WifiManager wm = getWifiService();
        return wm != null && wm.setWifiEnabled(false);
    }

    public boolean isWifiSecure() {
        // Any network NetworkManager does not call open counts as secure.
        return !wifiManager.isOpenNetwork();
    }

    public boolean isNetworkScanning() {
        return wifiManager.isNetworkRequested();
    }

    public List<android.net.wifi.WifiConfiguration> getWifiConfigurations() {
        return wifiManager.getConfiguredSsids();
    }

    public void applyWifiConfigurations(List<android.net.wifi.WifiConfiguration> configurations) {
        for (android.net.wifi.WifiConfiguration configuration : configurations) {
            if (configuration.SSID != null) {
                // WifiConfiguration keeps SSIDs in double quotes, so they are stripped before
                // enabling. Example: "\"HomeNet\"" becomes HomeNet. Entries with a null SSID are
                // skipped.
                wifiManager.enableWifiNetwork(configuration.SSID.replace("\"", ""));
            }
        }
    }

    // BLE set-up of a camera

    public void initializeBluetooth() {
        // Registers the BLE broadcast receiver; registerBluetoothReceiver is the same call.
        getGattManager().registerReceiver();
    }

    public void registerBluetoothReceiver() {
        getGattManager().registerReceiver();
    }

    public void startScanBluetoothLE() {
        getGattManager().startScan();
    }

    /**
     * True when scan results are already there, so their callback follows.
     */
    public boolean stopScanBluetoothLE() {
        return getGattManager().checkScanResults();
    }

    public void stopScanBluetooth() {
        getGattManager().stopScan();
    }

    public void selectBluetoothDevice(android.bluetooth.BluetoothDevice device) {
        getGattManager().saveSelectedDevice(device);
    }

    public void startConnectBluetoothLE() {
        getGattManager().connectBluetoothLe();
    }

    public void retryConnectBluetoothLE() {
        getGattManager().connectBluetoothLe();
    }

    public void getBluetoothMtu() {
        getGattManager().requestMtu();
    }

    public void retryGetBluetoothMtu() {
        getGattManager().requestMtu();
    }

    public void startConnectGattServer() {
        getGattManager().discoverServices();
    }

    public void retryStartConnectGattServer() {
        getGattManager().discoverServices();
    }

    public void sendGattRequest(String request, int requestCode) {
        getGattManager().sendRequest(request, requestCode);
    }

    public void disconnectBluetooth() {
        getGattManager().disconnect2();
        // Unregisters the receiver only if it was registered. The DH secret is then dropped, so
        // the next BLE session needs a new key exchange.
        if (getGattManager().isReceiverRegistered()) {
            getGattManager().unregisterReceiver();
        }
        DHKeyExchange.getInstance().clearSecretKey();
    }

    /**
     * The members of request 40001's data: this side asks for an encrypted exchange.
     */
    public String getDataWithEncryptParam2() {
        // Has no surrounding braces, so it is meant to be spliced into an enclosing JSON object.
        return "\"enableEncryption\":1";
    }

    /**
     * This side's public key for request 40002, as the elements of a JSON array of byte values.
     */
    public String getPublicKeyParam() {
        String key = DHKeyExchange.getInstance().getKeyPair();
        if (key == null) {
            // Without a key pair the element list is empty.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Reads the hex key two characters at a time. Example: "0aff10" gives "10,255,16". An odd
        // last character is dropped, and a non-hex pair makes Integer.parseInt throw
        // NumberFormatException.
        for (int i = 0; i + 1 < key.length(); i += 2) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Integer.parseInt(key.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    public boolean isConnectedTo(String ssid, String connectedSsid) {
        // The SSID comparison itself is left to NetworkManager.
        return wifiManager.isSameSsid(ssid, connectedSsid);
    }

    /**
     * Starts the connection to the selected hub (VIANA) from a screen.
     */
    public void connect(Context context) {
        // Same as connectWithMode in request mode, with the result dropped.
        connectWithMode(ConnectMode.CONNECT_AND_REQUEST);
    }

    public boolean isAccessAllowed(String id) {
        // An empty or null id is never allowed, whatever the login state.
        return isAccessAllowed() && !TextUtils.isEmpty(id);
    }

    public void reconnectToSsid(String ssid) {
        wifiManager.enableWifiNetwork(ssid);
    }

    public void startNetworkClient(VideoViewHolder holder) {
        attachClient(holder);
    }

    public boolean isRemoteConnection() {
        return isWanConnected();
    }

    /**
     * Takes a connect type (0 no network, 1 outside and VIANA not connected, 2 outside and VIANA
     * connecting, 3 outside logged in, 4 and 5 inside) and sets the VIANA state from it: inside
     * or without network there is no VIANA link.
     */
    public void updateConnectState(int connectType) {
        synchronized (stateLock) {
            // Types 1 to 3 are copied unchanged; 0, 4, 5 and any other value give 0. Example: 5
            // gives 0; 2 gives 2.
            vianaConnectState = (connectType >= 1 && connectType <= 3) ? connectType : 0;
        }
    }

    /**
     * Cancelling the remote connection from its progress dialog stops the VIANA connect.
     */
    public void setCancelled(boolean cancelled) {
        // Only true acts; false leaves the connection alone.
        if (cancelled) {
            vianaCancel();
        }
    }
}
