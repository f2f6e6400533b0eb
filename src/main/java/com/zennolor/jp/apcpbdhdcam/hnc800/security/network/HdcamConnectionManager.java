/*
 * Connects the phone to a base unit (VIANA target 1) or to an HD camera (target 2) through the
 * Viana peer-to-peer library, and falls back to TCP or UDP relays when the library asks for one. A
 * connection counts as made only after a video and then an audio VPQ check succeed. vianaConnect
 * starts each attempt in one of two ways. Fast reconnect restores stored addresses, sends an
 * inquiry and runs VPQ. A normal connect moves through the library's start, connect and finish
 * callbacks, handled in the inner ViannaConnector, and then runs VPQ. One shared instance holds
 * the VIANA state, target, retry stage, relay ports and VPQ stage, which library callbacks, HTTP
 * replies and UI calls all read and change. Results reach the registered WifiListener objects.
 * Most public methods create the network manager or the stream controller on first use and then
 * delegate to it.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtWirelessApInfoTable.ExtWirelessApEntry;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceView;

import com.zennolor.avc.cng.imageapp.HttpSwitch.HTTPcSwitcher;
import com.zennolor.jp.hnc800.security.database.SecurityBaseInfoDao;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.hnc800.security.database.SecurityExtWirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.UdpSocketManager;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoStreamController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.remotemanager.RemoteManagerInterface;
import com.zennolor.remotemanager.RemoteManagerInterfaceRelayListener;
import com.zennolor.remotemanager.RemoteManagerJniDelegate;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.quaberix.p2pmwlib.Viana;
import org.quaberix.p2pmwlib.VianaListener;

/**
 * VIANA通信担当
 */
public class HdcamConnectionManager implements WebApiClient.ResponseListener, RemoteManagerInterfaceRelayListener, VianaListener {

    /** VIANAステート - 初期状態 */
    public static final int VIANA_STATE_INIT = 0;

    /** VIANAステート - 接続中 */
    public static final int VIANA_STATE_CONNECTING = 1;

    /** VIANAステート - 接続済み */
    public static final int VIANA_STATE_CONNECTED = 2;

    /** VIANAステート - 切断中 */
    public static final int VIANA_STATE_DISCONNECTING = 3;

    /** VIANAステート - 切断済み */
    public static final int VIANA_STATE_DISCONNECTED = 4;

    /** VIANAステート - 設定中 */
    public static final int VIANA_STATE_SETTING = 5;

    /**
     * Passed as the second identifier to every viana.connect call made in connectP2p; it is used
     * as it stands and never changes.
     */
    private static final String KEY_KIKI_ID = "666666";

    /**
     * thisオブジェクト
     */
    private static HdcamConnectionManager instance = new HdcamConnectionManager();

    /**
     * Changed only through setHdcamLoggedIn. releaseHdcamConnection reads it to decide whether a
     * logout command follows the cancel, and then clears it.
     */
    private boolean hdcamLoggedIn;
    /**
     * Receives every progress, error, response, scan and step event. addListener skips an entry
     * that equals one already registered, and nothing in this class removes entries.
     */
    private List<WifiListener> listeners = new ArrayList<>();
    /**
     * Inner connector that drives the Viana library. It shares this object's state (VIANA state,
     * target, relay fields, cancel and retry flags), so its callbacks and the outer methods must
     * be read together.
     */
    private ViannaConnector viannaConnector = new ViannaConnector();
    /**
     * Shared command queue for HD camera and base requests. Its pause, resumeThread, abort, cancel
     * and switchConnection calls control what is sent and over which connection.
     */
    private HmdectRequester hdcamCommandSender = HmdectRequester.getInstance();
    /**
     * Gets this object as its listener in the constructor, so every reply to sendHdcamRequest
     * comes back through onResponse.
     */
    private WebApiClient httpRequestHandler = new WebApiClient();
    /**
     * Created on first use by ensureNetworkManager, which also registers its receivers. Every
     * network wrapper below calls that first, so this field is never read while still null through
     * those paths.
     */
    private HNC800NetworkManager networkManager = null;
    /**
     * Created on first use by ensureStreamController. fastConnectCallback and
     * handleFastConnectReply read getHouseMode on it directly, so they rely on an earlier call
     * having created it.
     */
    private VideoStreamController houseConnector = null;
    /**
     * Holds the UDP video and audio sockets shared by the VPQ checks and by every stream start.
     * changeHouseMode closes all of them before it opens new ones.
     */
    private UdpSocketManager udpVianaHelper = new UdpSocketManager();
    /**
     * Holds one of the VIANA_STATE_* values and starts at INIT (0). It is written only through
     * setViannaState, which logs each change.
     */
    private int viannaState = 0;
    /**
     * isVianaLoggedIn reports this only while the state is CONNECTED, so a stale true is hidden
     * after any other state change.
     */
    private boolean vianaLoggedIn = false;
    private boolean pendingFlag = false;

    /**
     * Set on the first setApplicationContext call. connect, initFastConnect, connectP2p and
     * vianaConnect read the content resolver from it, so that call must come before any connection
     * attempt.
     */
    private Context appContext = null;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * loaded this class. vianaDisconnect uses it to run viana.disconnect later.
     */
    private Handler handler = new Handler();

    /** Viana **/
    private Viana viana = null;

    /** 接続回数 **/
    private int connectCount = 0;

    /** 接続開始時刻 **/
    private Date connectStartTime = new Date();

    /** 直近の接続結果コード **/
    private int lastResultCode = 0;

    /** 接続中に切断要求があったか **/
    private boolean relayMode2Pending = false;

    /** ユーザーによるキャンセル実施フラグ **/
    private boolean cancelRequested = false;

    /** VIANAリトライ **/
    private int vianaRetry = 0;

    private int relayMode = 0;

    /** リレー接続の状態 */
    private boolean relayActive = false;

    /** HTTPのリレー接続のポート */
    private int relayPort = 0;

    /** Video Relay port */
    private int relayVideoPort = 0;

    /** Audio Relay port */
    private int relayAudioPort = 0;

    /** リレーアドレス */
    private String relayAddress = null;

    /** リレーの状態 */
    private int relayState = 0;

    /** UDP到達確認 */
    private UdpClient udpChecker = new UdpClient(null);

    /** リレー接続カウント */
    private int relayConnectCount = 0;

    /**
     * Set from outside through setHdcamLocalFlag. While an HD camera number is selected,
     * isRelayConnected returns this flag and isHomeConnected returns its opposite.
     */
    private boolean hdcamLocalFlag = false;

    /** 最後にVIANAコネクトを呼んだ時のデバイスID **/
    private int vianaTarget = -1;

    /**
     * 高速再接続時の確認処理コールバック定義
     */
    private VpqCallback fastConnectCallback = new VpqCallback() {
        // Called by the VPQ state machine after a fast reconnect. A result of 0 keeps the restored
        // link and reports progress (0, 5); any other value gives up fast reconnect and starts a
        // normal connect.
        @Override
        public void onResult(int vpqResult) {
            CameraLogger.logInfo("[FastConnect]VPQ result:" + vpqResult);
            if (vpqResult == 0) {
                CameraLogger.logInfo("[FastConnect]Fast connect success");
                setViannaState(VIANA_STATE_CONNECTED);
                for (WifiListener wifiListener : listeners) {
                    wifiListener.onConnectProgress(0, 5);
                }
            } else {
                CameraLogger.logInfo("[FastConnect]VPQ Transmission failure -> Normal connect");
                // Turned off for the current target so that the next vianaConnect does not try the
                // stored addresses again.
                viannaConnector.setFastReConnect(false);
                // connect returns -1 unless the state is INIT or DISCONNECTED, so the state is set
                // here before calling it.
                setViannaState(VIANA_STATE_DISCONNECTED);
                // Switching to house mode 1 and back to 2 resets the stream controller and closes
                // the UDP sockets each time, so the next VPQ or stream starts from fresh sockets.
                if (2 == houseConnector.getHouseMode()) {
                    changeHouseMode(1);
                    changeHouseMode(2);
                }
                // A nonzero return means no connect was started. The failure report may itself
                // start the one retry if handleNotifyDisconnect had set the retry stage to 1.
                if (viannaConnector.connect(getVianaTarget()) != 0) {
                    notifyConnectState(true, false);
                }
            }
        }
    };

    /**
     * Receives the outcome of the current VPQ run. requestVpq replaces it, so only the last
     * requester hears a result, either 0 or -1.
     */
    private VpqCallback vpqCallback = null;

    /**
     * VPQ stage: 5 idle, 0 ready, 1 video check running, 2 video passed, 3 audio check running, 4
     * audio passed, -1 failed. Only onVpqStateChange and updateVpqState change it.
     */
    private int vpqState = 5;

    /**
     * Private, so getInstance is the only way in. Registering with WebApiClient here means its
     * responses arrive through onResponse from the start.
     */
    private HdcamConnectionManager() {
        httpRequestHandler.setListener(this);
    }

    /**
     * インスタンスの取得
     * @return thisオブジェクト
     */
    public static synchronized HdcamConnectionManager getInstance() {
        // The field is filled when the class loads, so this only creates an instance if it is
        // still null at that point. The method is synchronized, so two first callers cannot make
        // two instances.
        if (instance == null) {
            instance = new HdcamConnectionManager();
        }
        return instance;
    }

    /**
     * Handles HTTP results before the listeners see them. For request type 1, code 1 with HTTP 200
     * and result 0 marks VIANA as logged in, loads crypt keys when the connection type is 0, and
     * stores the fastReConnect flag from "data". Code 2 marks it logged out. Request type 6 clears
     * the login flag whatever the outcome.
     */
    private void handleHttpResult(int responseCode, int requestType, int requestCode, JSONObject json) {
        if (requestType == 1) {
            try {
                if (json != null && json.getInt("result") == 0 && responseCode == 200) {
                    if (requestCode == 1) {
                        if (getConnectionType() == 0) {
                            applyLoginInfo(json);
                        }
                        updateVianaLoginState(true);
                        boolean fastReConnect = false;
                        // getJSONObject throws JSONException when "data" is missing, and the catch
                        // below logs it. The login state has already been set to true by then;
                        // only the fast reconnect flag is left unchanged.
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            fastReConnect = data.optBoolean("fastReConnect", false);
                        }
                        CameraLogger.logTrace("[FastConnect] JSONData is " + fastReConnect);
                        viannaConnector.setFastReConnect(fastReConnect);
                    } else if (requestCode == 2) {
                        updateVianaLoginState(false);
                    }
                }
            } catch (JSONException e) {
                CameraLogger.logErrorTrace("err:" + e);
            }
        } else if (requestType == 6) {
            setVianaLoggedIn(false);
        }
    }

    /**
     * リレー情報を設定
     * @param addr IP Address
     * @param port Video Port
     */
    private void setRelayAddress(String addr, int port) {
        relayAddress = addr;
        relayVideoPort = port;
    }

    /**
     * リレー情報を設定
     * @param addr IP Address
     * @param portVideo Video Port
     * @param portAudio Audio Port
     */
    private void setRelayPorts(String addr, int portVideo, int portAudio) {
        relayAddress = addr;
        relayVideoPort = portVideo;
        relayAudioPort = portAudio;
    }

    /**
     * 接続状態通知処理(完了・エラー・継続)
     * @param connect 接続フラグ
     * @param result 結果
     */
    private void notifyConnectState(boolean connect, boolean result) {
        // A successful result is passed on as error reason 1 and a failed one as 0. A failed
        // connect therefore reaches mapErrorCode with 0, whose default branch gives reason 5.
        notifyConnectState(connect, result, result ? 1 : 0);
    }

    /**
     * 接続状態通知処理(完了・エラー)
     * @param connect 接続フラグ
     * @param result 結果
     * @param errReason エラー理由
     */
    private void notifyConnectState(boolean connect, boolean result, int errReason) {
        CameraLogger.logInfo("connect is " + connect + "/ result is " + result);
        int retry = getVianaRetry();
        int resultFlag = -1;
        // Stage 1 is set by handleNotifyDisconnect for a retryable drop while connecting. Moving
        // it to 2 first means the reconnect's own failure is reported instead of retried again.
        if (retry == 1) {
            CameraLogger.logInfo("[VIANA-Result]VIANA Connect Retry!");
            setVianaRetry(2);

            // 接続リトライ
            boolean isCancel = isCancelRequested();
            if (getVianaTarget() == -1) {
                vianaConnect(1);
            } else {
                // The shared retry counter goes up only when forced negotiation was not already
                // set. setApplicationContext later reads it: with counter 0 and no forced flag,
                // the counter becomes 1 and forced negotiation is turned on for the reconnect.
                if (!viannaConnector.isForcedNegotiationRequired()) {
                    int vianaRetryNum = HdCameraManager.getInstance().getVianaRetryNum() + 1;
                    HdCameraManager.getInstance().setVianaRetryNum(vianaRetryNum);
                }
                viannaConnector.setForcedNegotiationRequired();
                vianaConnect(getVianaTarget());
            }
            if (isCancel) {
                reserveCancel();
            }
            return;
        }
        setVianaRetry(0);
        int reason = 5;
        if (!result) {
            if (connect) {
                CameraLogger.logInfo("[VIANA-Result]VIANA connect failure");
                // Example: errReason -34 gives reason 4 for the listeners, while lastResultCode
                // keeps the raw -34 for getLastResultCode.
                reason = mapErrorCode(errReason);
                lastResultCode = errReason;
            } else {
                resultFlag = -2;
                CameraLogger.logInfo("[VIANA-Result]VIANA disconnect failure");
            }
        } else {
            if (connect) {
                CameraLogger.logInfo("[VIANA-Result]VIANA connect success");
            } else {
                CameraLogger.logInfo("[VIANA-Result]VIANA disconnect success");
                setVianaLoggedIn(false);
            }
            resultFlag = 0;
        }
        for (WifiListener listener : listeners) {
            listener.onConnectProgress(resultFlag, reason);
        }
        // 接続失敗時・切断時はHDカメラモードを停止する
        if (connect && resultFlag != 0 || !connect) {
            stopHdcamMode();
        }
    }

    /**
     * VIANAリトライ取得.
     * @return リトライ状態
     */
    private int getVianaRetry() {
        CameraLogger.logInfo("VIANA retry is " + vianaRetry);
        return vianaRetry;
    }

    /**
     * Resets the checker first, so a skipped or failed check still leaves it in a known state. It
     * builds a packet from the phone's MAC address (colons removed, lower case) and sends it from
     * the Viana local address to the resolved check host on port 5004. onUdpAvailableCallback
     * later reads the result.
     */
    private void startUdpCheckConnection() {
        CameraLogger.logTrace("startUdpCheckConnection");
        udpChecker.reset();
        // In connection mode 1 no check runs; onUdpAvailableCallback returns false for that mode
        // without looking at the checker.
        if (HdCameraManager.getInstance().getConnectionMode() == 1) {
            return;
        }
        try {
            String hostAddress = InetAddress.getByName("udp-check.example").getHostAddress();
            String macAddress = getOwnMacAddress();
            byte[] packet = UdpClient.createPacket(macAddress);
            udpChecker.startConnect(viannaConnector.getLocalAddr(), hostAddress, 5004, packet);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * リレーの状態をリセットする.
     */
    private void resetRelayState() {
        relayActive = false;
        relayPort = 0;
        relayVideoPort = 0;
        relayAudioPort = 0;
        relayAddress = null;
    }

    /**
     * Negative values are recorded failures: -1 HTTP relay, -2 media relay start, -3 video, -4
     * audio, or a negative result stored by onDisconnectRelay.
     */
    private boolean isRelayErrorState() {
        return relayState < 0;
    }

    /**
     * Any nonzero value, including a positive result stored by onDisconnectRelay, counts as set.
     * onDisconnectRelay uses this so that only the first relay disconnect is handled.
     */
    private boolean isRelayStateSet() {
        return relayState != 0;
    }

    /**
     * Receivers are registered once, when the manager is created. registerNetworkCallback
     * registers them again on request, and unregisterNetworkCallback removes them.
     */
    private void ensureNetworkManager() {
        if (networkManager == null) {
            networkManager = new HNC800NetworkManager();
            networkManager.registerReceivers();
        }
    }

    private Network getWifiNetwork() {
        ensureNetworkManager();
        return networkManager.getWifiNetwork();
    }

    private Network getSoftApNetwork() {
        ensureNetworkManager();
        return networkManager.getSoftApNetwork();
    }

    /**
     * 接続中のSSIDがソフトAPであればそのネットワークを返す
     */
    private Network getTargetNetwork() {
        for (String softApSsid : HdCameraManager.getInstance().getViaSsidList(2)) {
            String connectedSsid = getConnectedApSsid();
            CameraLogger.logTrace("connect is " + connectedSsid + " softap is " + softApSsid);
            if (connectedSsid != null && connectedSsid.equals(softApSsid)) {
                return getSoftApNetwork();
            }
        }
        return getWifiNetwork();
    }

    /**
     * Creates the stream controller on first use. Every stream wrapper calls this before it
     * touches houseConnector.
     */
    private void ensureStreamController() {
        if (houseConnector == null) {
            houseConnector = new VideoStreamController();
        }
    }

    /**
     * Ends the HD camera session and decides whether to send a cancel and a logout. On the home
     * access point both need a session id and a local or relay link, and logout also needs HD
     * camera login. Off it, only target 2 with an established P2P link sends them; idle or relay
     * links are reset locally and mid-transition links are left alone. It then clears the session,
     * login and connected flags.
     */
    private void releaseHdcamConnection() {
        HdCameraManager hdCameraManager = HdCameraManager.getInstance();
        HdcamRequestManager requestManager = HdcamRequestManager.getInstance();
        boolean homeAp = false;
        try {
            homeAp = isHomeApConnected();
        } catch (HdcamRequestManager.CameraDisconnectedException e) {
        }
        boolean sendCancel;
        boolean sendLogout;
        if (homeAp) {
            // Reads as (neither relay nor home connected) OR no session id OR an empty session id;
            // any of these means nothing is sent.
            if (!isRelayConnected() && !isHomeConnected() || requestManager.getSessionId() == null
                    || requestManager.getSessionId().isEmpty()) {
                sendCancel = false;
                sendLogout = false;
            } else if (!isHdcamLoggedIn()) {
                sendLogout = false;
                sendCancel = true;
            } else {
                sendCancel = true;
                sendLogout = true;
            }
        } else {
            // Off the home AP both relay streaming limit timers stop first, whatever is decided
            // below.
            ModelInterface.getInstance().stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
            ModelInterface.getInstance().stopTimer(TIMER_TYPE.HNC800_RELAY_LIMIT_STREAMING_TIMER_FIRST);
            if (getVianaTarget() != 2) {
                sendCancel = false;
            } else {
                int state = getVianaState();
                // A connect or disconnect already in progress is left to finish, so no cancel is
                // sent.
                if (state == VIANA_STATE_DISCONNECTING || state == VIANA_STATE_CONNECTING) {
                    sendCancel = false;
                } else if (isRelayConnected() || state == VIANA_STATE_INIT || state == VIANA_STATE_DISCONNECTED) {
                    if (state != VIANA_STATE_INIT) {
                        setViannaState(VIANA_STATE_DISCONNECTED);
                        setViannaState(VIANA_STATE_INIT);
                        setVianaLoggedIn(false);
                        resetFastConnectSettings();
                        if (isHdcamRelayActive()) {
                            CameraLogger.logTrace("HD camera is relay conected. Stop Relay Call.");
                            viannaConnector.stopRelayForHdcam();
                        } else {
                            for (WifiListener listener : listeners) {
                                listener.onConnectProgress(0, 5);
                            }
                            stopHdcamMode();
                        }
                        setVianaTarget(-1);
                    }
                    sendCancel = false;
                } else {
                    // An established P2P link to the camera is marked DISCONNECTING before the
                    // cancel and logout go out.
                    setViannaState(VIANA_STATE_DISCONNECTING);
                    sendCancel = true;
                }
            }
            // Off the home AP, a logout is sent exactly when a cancel is.
            sendLogout = sendCancel;
        }
        if (sendCancel) {
            try {
                CameraLogger.logInfo("[Disconnection]Send request. : Cancel");
                // On the home AP the cancel shuts down the HTTP client; otherwise the command
                // queue is cancelled. Both paths then cancel in the request manager.
                if (homeAp) {
                    httpRequestHandler.shutdown();
                } else {
                    hdcamCommandSender.cancel();
                }
                requestManager.cancelHdcam();
            } catch (HdcamRequestManager.HdcamRequestException e) {
                e.printStackTrace();
            }
        }
        if (sendLogout) {
            try {
                CameraLogger.logInfo("[Disconnection]Send request. : Logout");
                requestManager.sendCommand(10023);
            } catch (HdcamRequestManager.HdcamRequestException e) {
                e.printStackTrace();
            }
        }
        // With no HD camera selected but target 2 still set, the VIANA state, login, relay, target
        // and fast connect values are reset here too.
        if (hdCameraManager.getHdcamNumber() == -1 && getVianaTarget() == 2) {
            setViannaState(VIANA_STATE_DISCONNECTED);
            setViannaState(VIANA_STATE_INIT);
            setVianaLoggedIn(false);
            if (isHdcamRelayActive()) {
                CameraLogger.logTrace("HD camera is relay conected. Stop Relay Call.");
                viannaConnector.stopRelayForHdcam();
            }
            setVianaTarget(-1);
            resetFastConnectSettings();
        }
        requestManager.setSessionId(null);
        setHdcamLoggedIn(false);
        hdCameraManager.setHdcamConnected(false);
        // Reads as target not 2 OR (state neither DISCONNECTING nor CONNECTING). The stored camera
        // connection survives only while a target 2 transition is under way.
        if (getVianaTarget() != 2 || getVianaState() != VIANA_STATE_DISCONNECTING && getVianaState() != VIANA_STATE_CONNECTING) {
            hdCameraManager.clearHdcamConnection();
        }
    }

    /**
     * Passes this object as the relay listener together with the Viana instance, which is still
     * null before setApplicationContext.
     */
    private boolean startHdcamMode() {
        boolean started = RemoteManagerInterface.getInstance().startHdcamMode(this, viana);
        CameraLogger.logTrace("startHdcamMode() : result = " + started);
        return started;
    }

    private void stopHdcamMode() {
        CameraLogger.logTrace("stopHdcamMode()");
        RemoteManagerInterface.getInstance().stopHdcamMode();
    }

    /**
     * VPQ state machine input: event 0 requests a run, 2 carries the video result, 4 the audio
     * result, and 5 cancels. It is synchronized because results arrive from HdvcmManager listener
     * callbacks. After updating vpqState it calls updateVpqState, except after a cancel.
     */
    private synchronized void onVpqStateChange(int state, int result) {
        CameraLogger.logTrace("vpqStateChange vpqState=" + state + " vpqResult=" + result);
        switch (state) {
            case 0:
                // A run needs house mode 2. Otherwise the stage becomes -1 and updateVpqState
                // reports -1 to the callback at once.
                if (getHouseMode() != 2) {
                    vpqState = -1;
                    CameraLogger.logWarn("vpqStateChange failed in house");
                } else if (vpqState == 0 || 5 == vpqState || -1 == vpqState) {
                    vpqState = 0;
                } else {
                    vpqState = -1;
                    CameraLogger.logWarn("vpqStateChange state error");
                }
                break;
            // A video result counts only while the video check runs (stage 1). Otherwise the stage
            // stays and updateVpqState acts on it as it is.
            case 2:
                if (1 == vpqState) {
                    if (result == 0) {
                        vpqState = 2;
                    } else {
                        vpqState = -1;
                    }
                }
                break;
            // Example: stage 3 with audio result 0 becomes 4, and updateVpqState then sets 5 and
            // calls the callback with 0.
            case 4:
                if (3 == vpqState) {
                    if (result != 0) {
                        vpqState = -1;
                        break;
                    }
                    vpqState = 4;
                }
                break;
            // Cancel stops whichever check is running, turns a failed stage back to idle, and
            // leaves any other stage alone. No callback fires for a cancel.
            case 5:
                if (1 == vpqState) {
                    HdvcmManager.getInstance().cancelVideoVpq();
                } else if (3 == vpqState) {
                    HdvcmManager.getInstance().cancelAudioVpq();
                } else if (-1 != vpqState) {
                    return;
                }
                vpqState = 5;
                return;
            default:
                break;
        }
        updateVpqState(result);
    }

    private void setRelayAudioAddress(String addr, int port) {
        relayAddress = addr;
        relayAudioPort = port;
    }

    /**
     * Handles the fast connect inquiry reply (request type 7) and returns true to stop further
     * handling in notifyHttpResult. A missing JSON body gives result 2, so json is read only when
     * it is not null.
     */
    private boolean handleFastConnectReply(int responseCode, int requestType, int requestCode, JSONObject json) {
        if (requestType != 7) {
            return false;
        }

        int resultCode = 2;
        if (json != null) {
            resultCode = json.optInt("result", 2);
        }

        boolean fastReConnect = false;
        if (responseCode == 200 && resultCode == 0) {
            // 高速再接続可
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                fastReConnect = data.optBoolean("fastReConnect", false);
            }
            CameraLogger.logInfo("[FastConnect]Fast connect inquiry success -> fastReconnect is " + fastReConnect);
        } else {
            CameraLogger.logInfo("[FastConnect]Fast connect inquiry failure -> Normal connect");
        }

        viannaConnector.setFastReConnect(fastReConnect);
        // Fast reconnect accepted: house mode 2 creates and connects the UDP sockets, then VPQ
        // confirms the link through fastConnectCallback.
        if (fastReConnect) {
            if (2 != houseConnector.getHouseMode()) {
                changeHouseMode(2);
            }
            requestVpq(fastConnectCallback);
            return true;
        }
        // 通常接続に遷移
        setViannaState(VIANA_STATE_DISCONNECTED);
        if (viannaConnector.connect(getVianaTarget()) != 0) {
            notifyConnectState(true, false);
        }
        return true;
    }

    /**
     * HD camera counterpart of handleFastConnectReply. It handles the reply to command 10314,
     * which vianaConnect sends for target 2. On refusal it also pauses the command queue and
     * switches its connection before the normal connect.
     */
    private boolean handleHdcamInquiry(HttpRequest request) {
        if (!request.isDestination("hdcam")) {
            return false;
        }
        if (request.getRequestCode() != 10314) {
            return false;
        }
        JSONObject json = request.getResponseJson();
        int resultCode = 2;
        if (json != null) {
            resultCode = json.optInt("result", 2);
        }

        boolean fastReConnect = false;
        if (request.getResponseCode() == 200 && resultCode == 0) {
            // 高速再接続可
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                fastReConnect = data.optBoolean("fastReConnect", false);
            }
            CameraLogger.logInfo("[FastConnect]Fast connect inquiry success -> fastReconnect is " + fastReConnect);
        } else {
            CameraLogger.logInfo("[FastConnect]Fast connect inquiry failure -> Normal connect");
        }

        viannaConnector.setFastReConnect(fastReConnect);
        if (fastReConnect) {
            if (2 != houseConnector.getHouseMode()) {
                changeHouseMode(2);
            }
            requestVpq(fastConnectCallback);
            return true;
        }
        // プレーを一時停止し、コマンド送信を切替
        pauseHdcamRequests();
        changeSwitcherMode(true);
        changeSwitcherMode(false);

        // 通常接続に遷移
        setViannaState(VIANA_STATE_DISCONNECTED);
        if (viannaConnector.connect(getVianaTarget()) != 0) {
            notifyConnectState(true, false);
        }
        return true;
    }

    /**
     * プロキシ設定がある場合に指定ホストをプロキシ対象外にする
     */
    private void addNonProxyHost(String host) {
        try {
            String property = System.getProperty("http.nonProxyHosts");
            if (property != null && property.contains(host)) {
                CameraLogger.logTrace("http.nonProxyHosts already sets. All system Property:"
                        + System.getProperties().toString());
                return;
            }
            CameraLogger.logTrace("System Property(Before):" + System.getProperties().toString());
            try {
                if (System.getProperty("http.proxyHost") != null || System.getProperty("proxyHost") != null) {
                    try {
                        if (property == null) {
                            System.setProperty("http.nonProxyHosts", host);
                            CameraLogger.logTrace("set NonProxy(New):" + host);
                        } else if (!property.contains(host)) {
                            String hosts = property + "|" + host;
                            System.setProperty("http.nonProxyHosts", hosts);
                            CameraLogger.logTrace("set NonProxy(Add):" + hosts);
                        }
                    } catch (Exception e) {
                        CameraLogger.logTrace("Exception: Set nonProxyHosts");
                        // When appending fails, the property is replaced with only this host.
                        System.setProperty("http.nonProxyHosts", host);
                    }
                }
            } catch (Exception e) {
                CameraLogger.logTrace("Exception: Set nonProxyHost " + e.toString());
            }
            CameraLogger.logTrace("System Property(After):" + System.getProperties().toString());
        } catch (Exception e) {
            CameraLogger.logTrace("Exception:" + e.toString());
        }
    }

    /**
     * VIANAステートを設定する.
     * @param state ステート
     */
    public void setViannaState(int state) {
        CameraLogger.logTrace("setStateViana" + state);
        LogUploadHelper.getInstance().logStatisticsDetail("setStateViana:" + state);

        // ログ用
        logViannaState(state);

        viannaState = state;
    }

    /**
     * VIANAステートをログへ出力する.
     * @param state ステートのコード
     */
    private void logViannaState(int state) {
        String msg;
        switch (state) {
            case VIANA_STATE_INIT:
                msg = "初期状態";
                break;
            case VIANA_STATE_CONNECTING:
                msg = "接続中";
                break;
            case VIANA_STATE_CONNECTED:
                msg = "接続済み";
                break;
            case VIANA_STATE_DISCONNECTING:
                msg = "切断中";
                break;
            case VIANA_STATE_DISCONNECTED:
                msg = "切断済み";
                break;
            case VIANA_STATE_SETTING:
                msg = "設定中";
                break;
            default:
                msg = null;
                break;
        }
        CameraLogger.logTrace("VIANA接続処理:" + msg);
    }

    /**
     * VIANAリトライ設定.
     * @param iVianaRetry リトライ状態
     */
    private void setVianaRetry(int iVianaRetry) {
        CameraLogger.logInfo("VIANA Set-Retry is " + iVianaRetry);
        vianaRetry = iVianaRetry;
    }

    private void setRelayPort(int port) {
        relayPort = port;
    }

    private void setRelayState(int state) {
        relayState = state;
    }

    /**
     * VIANA接続失敗時通知処理
     * @param errReason エラー理由
     */
    private void handleVianaFailure(int errReason) {
        setVianaRetry(0);
        int reason = mapErrorCode(errReason);
        lastResultCode = errReason;
        for (WifiListener listener : listeners) {
            listener.onErrorCode(reason);
        }
    }

    /**
     * Returns false when canSwitchTarget refuses. Callers treat that as a failed attempt:
     * vianaConnect reports a failure and connect returns -6.
     */
    private boolean setVianaTarget(int target) {
        if (!canSwitchTarget(target)) {
            return false;
        }
        CameraLogger.logTrace("setVianaTarget vianaTarget:" + target);
        vianaTarget = target;
        return true;
    }

    /**
     * 接続ターゲットの切替可否を判定する
     * @param nextTarget 次回の接続ターゲットデバイス
     * @return true:切替可
     */
    private boolean canSwitchTarget(int nextTarget) {
        int currentTarget = getVianaTarget();
        boolean result = true;
        // A switch to a different target is allowed only while the P2P state is 0 or 1. Example:
        // current 1, next 2, P2P state 5 gives false. From -1, or to the same target, it is always
        // allowed.
        if (currentTarget != -1 && getVianaTarget() != nextTarget) {
            switch (viannaConnector.getP2pState()) {
                case 0:
                case 1:
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * Advances the VPQ run from the current stage. From 0 it opens the sockets if needed and
     * starts the video check; from 2 it starts the audio check; from 4 it goes idle and reports 0.
     * Stages 1, 3 and 5 wait for a result. Any other stage, and any check that fails to start,
     * sets -1, and the callback then gets -1.
     */
    private void updateVpqState(int result) {
        CameraLogger.logTrace("vpqStateUpdate mVpqState=" + vpqState + " vpqResult=" + result);
        boolean started = false;
        switch (vpqState) {
            case 0: {
                // Sockets are created and connected only when one of them is missing, using the
                // P2P local and remote addresses and ports. Existing sockets from changeHouseMode
                // are reused.
                if (udpVianaHelper.getVideoSocket() == null || udpVianaHelper.getAudioSocket() == null) {
                    CameraLogger.logInfo("createUDPViana : " + udpVianaHelper.createSocketsFromPorts(getLocalAddress(), getLocalPorts()));
                    CameraLogger.logInfo("connectUDPViana : " + udpVianaHelper.connectSocketsFromPorts(getRemoteAddress(), getRemotePorts()));
                }
                int videoSocket = udpVianaHelper.getVideoFd();
                if (videoSocket != -1) {
                    String remoteAddress = getRemoteAddress();
                    int[] remotePorts = getRemotePorts();
                    // The phone's number within the selected base is sent as a byte, so only the
                    // low 8 bits survive. Example: 3 stays 3, 300 becomes 44.
                    int baseNumber = HdCameraManager.getInstance().getSelectedBaseNumber();
                    int ownNumberInBase = ModelInterface.getInstance().getOwnNumberInBase(baseNumber);
                    // The video check goes to remote port index 1. Its result comes back on
                    // another call as onVpqStateChange(2, result).
                    started = HdvcmManager.getInstance()
                            .startVideoVpq(videoSocket, remoteAddress, remotePorts[1], (byte) ownNumberInBase,
                            new HdvcmManager.VpqResultListener() {
                        @Override
                        public void onVpqResult(int vpqResult) {
                            HdcamConnectionManager.this.onVpqStateChange(2, vpqResult);
                        }
                    });
                    if (started) {
                        vpqState = 1;
                    }
                    CameraLogger.logTrace("startVideoVpq is " + started);
                }
                if (!started) {
                    vpqState = -1;
                    CameraLogger.logWarn("vpqStateUpdate startVideoVpq error");
                }
                break;
            }
            case 1:
            case 3:
            case 5:
                break;
            case 2: {
                int audioSocket = udpVianaHelper.getAudioFd();
                if (audioSocket != -1) {
                    String remoteAddress = getRemoteAddress();
                    int[] remotePorts = getRemotePorts();
                    int baseNumber = HdCameraManager.getInstance().getSelectedBaseNumber();
                    int ownNumberInBase = ModelInterface.getInstance().getOwnNumberInBase(baseNumber);
                    // The audio check uses remote port index 2. Its result returns as
                    // onVpqStateChange(4, result).
                    started = HdvcmManager.getInstance()
                            .startAudioVpq(audioSocket, remoteAddress, remotePorts[2], (byte) ownNumberInBase,
                            new HdvcmManager.VpqResultListener() {
                        @Override
                        public void onVpqResult(int vpqResult) {
                            HdcamConnectionManager.this.onVpqStateChange(4, vpqResult);
                        }
                    });
                    if (started) {
                        vpqState = 3;
                    }
                    CameraLogger.logTrace("startAudioVpq is " + started);
                }
                if (!started) {
                    vpqState = -1;
                    CameraLogger.logWarn("vpqStateUpdate startAudioVpq error");
                }
                break;
            }
            case 4:
                vpqState = 5;
                if (vpqCallback != null) {
                    vpqCallback.onResult(0);
                }
                break;
            default:
                vpqState = -1;
                CameraLogger.logWarn("vpqStateUpdate invalid state");
                break;
        }
        // Runs after every update that leaves the stage at -1, including a run rejected in
        // onVpqStateChange, so each failure reaches the callback.
        if (-1 == vpqState && vpqCallback != null) {
            vpqCallback.onResult(-1);
        }
    }

    /**
     * Queues an abort on the command sender. Its reply arrives as request type 6 in
     * notifyHttpResult, which ends fast connect or relay links.
     */
    public void requestAbort() {
        CameraLogger.logVerbose("Abort送信依頼");
        hdcamCommandSender.abort();
    }

    /**
     * This and the following network wrappers create the network manager on demand, so they work
     * before registerNetworkCallback is called.
     */
    public void startWifiScan() {
        ensureNetworkManager();
        networkManager.startWifiScan();
    }

    public boolean isWifiConnected() {
        ensureNetworkManager();
        return networkManager.isWifiConnected();
    }

    public boolean isMobileConnected() {
        ensureNetworkManager();
        return networkManager.isMobileConnected();
    }

    public boolean isWifiEnabled() {
        ensureNetworkManager();
        return networkManager.isWifiEnabled();
    }

    public void enableWifi() {
        ensureNetworkManager();
        networkManager.enableWifi();
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        ensureNetworkManager();
        return networkManager.getConfiguredNetworks();
    }

    public boolean isScanAvailable() {
        ensureNetworkManager();
        return networkManager.isScanAvailable();
    }

    public boolean isLocationEnabled() {
        ensureNetworkManager();
        return networkManager.isLocationEnabled();
    }

    public void disconnectWifi() {
        ensureNetworkManager();
        networkManager.disconnectWifi();
    }

    public DhcpInfo getDhcpInfo() {
        ensureNetworkManager();
        return networkManager.getDhcpInfo();
    }

    /**
     * Returns the phone's own Wi-Fi address. startLiveStream and changeHouseMode bind local
     * sockets to it.
     */
    public String getLocalIpAddress() {
        ensureNetworkManager();
        return networkManager.getWifiIpAddress();
    }

    /**
     * 親機のIPアドレスを取得する. リレー接続中はループバックアドレス
     */
    public String getBaseIpAddress() {
        ensureNetworkManager();
        if (isRelayActive()) {
            return "127.0.0.1";
        }
        return networkManager.getServerAddress();
    }

    public String getHdcamIpAddress() {
        HdCameraManager hdCameraManager = HdCameraManager.getInstance();
        ExtDeviceInfoEntry hdcamInfo = hdCameraManager.getSelectedHdcamRecord();
        if (hdcamInfo == null) {
            CameraLogger.logErrorTrace("HD Camera IP Address is null. Number=" + hdCameraManager.getHdcamNumber());
            return null;
        }
        String address = hdcamInfo.ipAddress;
        boolean relayConnected = isRelayConnected();
        boolean insideHome = false;
        if (relayConnected || isHomeConnected()) {
            try {
                if (!isHomeApConnected() && getVianaTarget() == 2) {
                    if (isHdcamRelayActive()) {
                        address = "127.0.0.1";
                    } else {
                        address = getRemoteAddress();
                    }
                } else {
                    insideHome = true;
                }
            } catch (HdcamRequestManager.CameraDisconnectedException e) {
                e.printStackTrace();
                address = getRemoteAddress();
            }
        } else {
            insideHome = true;
        }
        CameraLogger.logInfo("HD Camera IP Address:" + address + " isInsideHome:" + insideHome);
        return address;
    }

    /**
     * 親機のポートを取得する. リレー接続中はリレーのポート
     */
    public int getBasePort() {
        ensureNetworkManager();
        if (isRelayActive()) {
            return relayPort;
        }
        return networkManager.getHttpPort();
    }

    /**
     * Returns the network manager's stable SSID; getTargetNetwork compares it with the SoftAP
     * names. getConnectedWifiSsid below returns the connected SSID instead.
     */
    public String getConnectedApSsid() {
        ensureNetworkManager();
        return networkManager.getStableSsid();
    }

    public String getConnectedWifiSsid() {
        ensureNetworkManager();
        return networkManager.getConnectedSsid();
    }

    public boolean isWifiApEnabled() {
        ensureNetworkManager();
        return networkManager.isWifiApEnabled();
    }

    public int getWifiState() {
        ensureNetworkManager();
        return networkManager.getWifiState();
    }

    public boolean isNetworkConnected() {
        ensureNetworkManager();
        return networkManager.isAnyNetworkConnected();
    }

    public boolean isOnline() {
        ensureNetworkManager();
        return networkManager.isOnline();
    }

    public void registerNetworkCallback() {
        ensureNetworkManager();
        networkManager.registerReceivers();
    }

    public void unregisterNetworkCallback() {
        ensureNetworkManager();
        networkManager.unregisterReceivers();
    }

    /**
     * Same call as stopPlayer, but synchronized with the stream start methods.
     */
    public synchronized void releasePlayer() {
        ensureStreamController();
        houseConnector.stopVideoNoKeepAlive();
    }

    public int getVideoWidth() {
        ensureStreamController();
        return houseConnector.getWidth();
    }

    public int getVideoHeight() {
        ensureStreamController();
        return houseConnector.getHeight();
    }

    public VideoViewHolder attachSurface(SurfaceView view) {
        ensureStreamController();
        return houseConnector.attachPrimaryView(view);
    }

    /**
     * Opens an HTTP connection on the Wi-Fi or SoftAP network and binds the whole process to that
     * network first. It returns null below API 23, when no suitable network exists, when url is
     * null, or when opening fails.
     */
    public HttpURLConnection openUrlConnection(URL url) {
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ModelInterface.getInstance().getAppContext()
                    .getApplicationContext().getSystemService("connectivity");
            if (connectivityManager != null) {
                CameraLogger.logTrace("[UPnP_IF] connectivityManager != null");
                // From API 29 only getTargetNetwork is tried, with no loop over other networks.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (isNetworkConnected()) {
                        Network network = getTargetNetwork();
                        CameraLogger.logTrace("[UPnP_IF] network = " + network);
                        if (network != null) {
                            // The binding affects every later socket in the process until
                            // unbindProcessNetwork clears it.
                            connectivityManager.bindProcessToNetwork(network);
                            if (url != null) {
                                try {
                                    return (HttpURLConnection) network.openConnection(url);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        }
                    }
                    return null;
                }
                // API 23 to 28: the first network of type 1 (Wi-Fi) that opens is returned. After
                // an IOException the loop goes on to the next network, already bound to the failed
                // one.
                for (Network network : connectivityManager.getAllNetworks()) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getType() == 1) {
                        CameraLogger.logTrace("[UPnP_IF] connectivityManager networkInfo is wifi");
                        CameraLogger.logTrace("[UPnP_IF] network = " + network);
                        connectivityManager.bindProcessToNetwork(network);
                        if (url != null) {
                            try {
                                return (HttpURLConnection) network.openConnection(url);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Order matters. Pre-processing runs first; a fast connect reply is consumed; an abort reply
     * (type 6) during fast connect resets VIANA locally; an abort reply during a relay starts the
     * P2P disconnect. Only the remaining replies reach the listeners.
     */
    public void notifyHttpResult(int responseCode, int requestType, int requestCode, JSONObject json, UiEvent event) {
        handleHttpResult(responseCode, requestType, requestCode, json);
        if (handleFastConnectReply(responseCode, requestType, requestCode, json)) {
            return;
        }
        if (isFastConnecting() && requestType == 6) {
            CameraLogger.logInfo("[FastConnect]Abort完了 -> Viana切断通知へ");
            setViannaState(VIANA_STATE_DISCONNECTED);
            setViannaState(VIANA_STATE_INIT);
            for (WifiListener listener : listeners) {
                listener.onConnectProgress(0, 5);
            }
            stopHdcamMode();
            return;
        }
        if (isRelayActive() && requestType == 6) {
            CameraLogger.logInfo("[Relay] Abort complete -> To viana disconnect");
            viannaConnector.vianaDisconnect();
            return;
        }
        for (WifiListener listener : listeners) {
            listener.onResponse(responseCode, requestType, requestCode, json, event);
        }
    }

    /**
     * Always passes 9 as the first argument to the command sender, ahead of the caller's type and
     * code.
     */
    public synchronized void sendExtDeviceRequest(int requestType, int requestCode, HttpRequest request, UiEvent event) {
        CameraLogger.logVerbose("reqCode is " + requestCode);
        hdcamCommandSender.sendExtDeviceRequest(9, requestType, requestCode, request, event);
    }

    /**
     * Requests are refused unless setup is in progress or one of these holds: the base is
     * reachable, VIANA is logged in, or the code is 1 or 1002. A refused request is answered at
     * once with response code -1 and a null body through notifyHttpResult.
     */
    public void sendHttpRequest(int requestType, int requestCode, JSONObject json, UiEvent event) throws JSONException {
        CameraLogger.logVerbose("reqCode is " + requestCode);
        // Code 1002 passes the gate even before login; vianaConnect sends it as type 7 for the
        // target 1 fast connect inquiry.
        boolean canSend = isBaseReachable() || isVianaLoggedIn() || requestCode == 1 || requestCode == 1002;
        if (!HdCameraManager.getInstance().isSetupInProgress() && !canSend) {
            CameraLogger.logErrorTrace("HTTP request err!!");
            notifyHttpResult(-1, requestType, requestCode, null, event);
            return;
        }
        switch (requestType) {
            case 0:
            case 8:
                switch (requestCode) {
                    // These codes are queued without marking the request in HdCameraManager.
                    case 116:
                    case 302:
                    case 303:
                    case 311:
                    case 511:
                    case 706:
                        hdcamCommandSender.sendRequest(requestType, requestCode, json, event);
                        return;
                    case 505:
                    case 506:
                    case 512:
                    case 513:
                    case 746:
                    case 747:
                        // These codes are marked as long requests; every other type 0 or 8 code
                        // gets markRequest.
                        HdCameraManager.getInstance().markLongRequest();
                        hdcamCommandSender.sendRequest(requestType, requestCode, json, event);
                        return;
                    default:
                        HdCameraManager.getInstance().markRequest();
                        hdcamCommandSender.sendRequest(requestType, requestCode, json, event);
                        return;
                }
            // Types 1, 4, 5 and 7 leave the switch and are queued by the common send below.
            case 1:
            case 4:
            case 5:
            case 7:
                break;
            // Type 2 sends nothing; it only resumes the paused command queue. Type 3 does nothing.
            case 2:
                resumeHdcamRequests();
                return;
            case 3:
                return;
            case 6:
                requestAbort();
                return;
            default:
                return;
        }
        hdcamCommandSender.sendRequest(requestType, requestCode, json, event);
    }

    /**
     * コンテキストを設定する
     * @param context コンテキスト
     */
    public void setApplicationContext(Context context) {
        CameraLogger.logInfo("setApplicationContext");
        if (viana == null) {
            appContext = context;

            viana = Viana.getInstance();
            // Viana接続ライブラリ初期化
            viana.setApplicationContext(appContext);
            viana.setListener(this);

            HTTPcSwitcher.getInstance().isHttpcState();
        }
        // 最新の IP アドレスを更新
        viana.updateLocalAddress(appContext);

        // A pending retry count turns on forced negotiation and steps the count on, wrapping at
        // 20. Example: 3 is stored as 4; 19 becomes 20 and is stored as 0, so the next call clears
        // forced negotiation through initForcedNegotiationRequired.
        int count = HdCameraManager.getInstance().getVianaRetryNum();
        if (count > 0) {
            viannaConnector.setForcedNegotiationRequired();
            count++;
            if (count >= 20) {
                count = 0;
            }
            HdCameraManager.getInstance().setVianaRetryNum(count);
            return;
        }
        viannaConnector.initForcedNegotiationRequired();
    }

    /**
     * Replaces any earlier callback before it starts the run. If a check is already running, the
     * start is rejected, and the new callback gets -1.
     */
    public void requestVpq(VpqCallback callback) {
        CameraLogger.logTrace("vpqRequest");
        vpqCallback = callback;
        onVpqStateChange(0, 0);
    }

    /**
     * Duplicates are found by equals, so an instance that equals one already registered is not
     * added twice.
     */
    public void addListener(WifiListener listener) {
        for (WifiListener registered : listeners) {
            if (registered.equals(listener)) {
                return;
            }
        }
        listeners.add(listener);
    }

    public void setViewHolder(VideoViewHolder viewHolder) {
        ensureStreamController();
        houseConnector.setStreamView(viewHolder);
    }

    public void setTargetSsid(String ssid) {
        ensureNetworkManager();
        networkManager.setTargetSsid(ssid);
    }

    /** Whether the options menu carries the guidance overlay icon while a camera connection is being made. */
    private boolean guidanceOverlay = false;

    public boolean isGuidanceOverlayEnabled() {
        return guidanceOverlay;
    }

    /** The relay and STUN servers the next remote connection to the house goes through. */
    private String relayServer = "";
    private String[] houseRelay = new String[0];

    public void setRelayServer(String server) {
        relayServer = server;
    }

    /**
     * Packs the seven values in a fixed order: server, port, user, password, domain, STUN server,
     * STUN port. Ports are stored as decimal strings.
     */
    public void configureHouseRelay(String server, int port, String user, String password, String domain,
            String stunServer, int stunPort) {
        houseRelay = new String[]{server, String.valueOf(port), user, password, domain, stunServer, String.valueOf(stunPort)};
    }

    public void notifyScanResults(List<ScanResult> list) {
        for (WifiListener listener : listeners) {
            listener.onScanResults(list);
        }
    }

    /**
     * Only the flag and a log line change here. isVianaLoggedIn hides the flag unless the state is
     * CONNECTED.
     */
    public void setVianaLoggedIn(boolean loggedIn) {
        vianaLoggedIn = loggedIn;
        CameraLogger.logInfo(loggedIn ? "VIANA LOGIN!" : "VIANA LOGOUT!");
    }

    public void setAudioSettings(boolean enable, int value, boolean flag) {
        ensureStreamController();
        houseConnector.setCameraSpeed(enable, value, flag);
    }

    /**
     * VIANA接続処理. VIANA接続が開始されればtrue.でなければfalse
     * @return 接続フラグ
     */
    public boolean vianaConnect(int target) {
        CameraLogger.logTrace("vianaConnect vianaTarget:" + target);

        // HD camera mode is stopped and started again on each attempt. If the start fails, the
        // attempt fails before any VIANA state changes.
        stopHdcamMode();
        if (!startHdcamMode()) {
            notifyConnectState(true, false);
            return false;
        }
        if (!setVianaTarget(target)) {
            notifyConnectState(true, false);
            return false;
        }
        if (viana == null) {
            notifyConnectState(true, false);
            return false;
        }

        boolean result = false;
        switch (getVianaState()) {
            // An attempt is already under way, so any disconnect requested during it is dropped
            // and true is returned.
            case VIANA_STATE_CONNECTING:
                relayMode2Pending = false;
                result = true;
                break;
            case VIANA_STATE_CONNECTED:
                notifyConnectState(true, true);
                result = true;
                break;
            case VIANA_STATE_INIT:
            case VIANA_STATE_DISCONNECTED: {
                boolean canConnect = false;
                // Target 1 connects only when the base is not reachable directly. Target 2 needs a
                // selected camera and a phone off the home AP.
                if (getVianaTarget() == 1) {
                    if (isBaseReachable()) {
                        CameraLogger.logInfo("Connected to the home AP -> No Operation");
                    } else {
                        canConnect = true;
                    }
                } else if (getVianaTarget() == 2) {
                    if (isHomeConnected() || isRelayConnected()) {
                        try {
                            if (isHomeApConnected()) {
                                CameraLogger.logInfo("[HDCAM]Connected to the home AP -> No Operation");
                            } else {
                                // Pause first, then switch true and then false, the same sequence
                                // handleHdcamInquiry uses before it falls back to a normal
                                // connect.
                                pauseHdcamRequests();
                                changeSwitcherMode(true);
                                changeSwitcherMode(false);
                                canConnect = true;
                            }
                        } catch (HdcamRequestManager.CameraDisconnectedException e) {
                            e.printStackTrace();
                            CameraLogger.logErrorTrace("[HDCAM]Not connected to the HD Camera -> No Operation");
                        }
                    } else {
                        CameraLogger.logErrorTrace("[HDCAM]Not connected to the HD camera. -> No Operation");
                    }
                } else {
                    CameraLogger.logErrorTrace("Illegal State Error -> No Operation");
                }

                if (canConnect) {
                    // Needs Wi-Fi enabled or connected; otherwise the attempt ends and is reported
                    // as a failure.
                    if (!isWifiEnabled() && !isWifiConnected()) {
                        CameraLogger.logInfo("AP, Wi-Fi unconnected -> No Operation");
                    } else {
                        // Clears the pending disconnect, any earlier cancel and the relay
                        // addresses and ports, so earlier attempts cannot affect this one.
                        relayMode2Pending = false;
                        cancelRequested = false;
                        resetRelayState();

                        boolean fastConnect = false;
                        // The fast path initialises the library, restores stored addresses, sets
                        // CONNECTING and sends the inquiry: type 7 code 1002 for target 1, command
                        // 10314 for target 2. handleFastConnectReply or handleHdcamInquiry then
                        // confirms it or falls back to a normal connect.
                        if (isFastConnectEnabled()) {
                            CameraLogger.logInfo("[FastConnect]Start fast connect");
                            if (viannaConnector.initFastConnect() && viannaConnector.resumeFastConnect()) {
                                setViannaState(VIANA_STATE_CONNECTING);
                                try {
                                    if (getVianaTarget() == 1) {
                                        sendHttpRequest(7, 1002, null, null);
                                    } else if (getVianaTarget() == 2) {
                                        HdcamRequestManager.getInstance().sendJsonCommand(10314, null);
                                    }
                                    fastConnect = true;
                                } catch (JSONException e) {
                                } catch (HdcamRequestManager.HdcamRequestException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!fastConnect) {
                                CameraLogger.logInfo("[FastConnect]Fast connect failure");
                            }
                        }
                        if (fastConnect) {
                            result = true;
                        } else {
                            CameraLogger.logInfo("[FastConnect]Normal connect");
                            // The normal path sets the forwarding area and the MTU before connect,
                            // and reads the phone's own Viana ID from the secure settings.
                            viannaConnector.setForwardingPlace();
                            viannaConnector.setAlpsMtu();

                            String vianaId = SecuritySettingUtility.getStringOrDefault(appContext.getContentResolver(), "viana_id", "");
                            CameraLogger.logTrace("vianaID is " + vianaId);
                            if (vianaId != null && !vianaId.equals("")) {
                                if (viannaConnector.connect(target) == 0) {
                                    result = true;
                                }
                            } else {
                                CameraLogger.logInfo("Connect failure：Own smartphone viana ID has not been set.");
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        // Each path that did not start or confirm a connection ends here with one failure report.
        if (!result) {
            notifyConnectState(true, false);
        }
        return result;
    }

    public synchronized boolean hasQueuedRequest(int requestType, int requestCode) {
        return hdcamCommandSender.isRequestQueued(requestType, requestCode);
    }

    /**
     * Binds the local sockets to the phone's Wi-Fi IP. In house mode 1 they connect to the
     * camera's address with the given ports. In other modes they use the relay or P2P address and
     * ports, and the port arguments are not used.
     */
    public synchronized boolean startLiveStream(int videoPort, int audioPort, boolean enableAudio) {
        ensureStreamController();
        udpVianaHelper.createLocalSockets(getLocalIpAddress());
        if (houseConnector.getHouseMode() == 1) {
            udpVianaHelper.connectRemoteSockets(getHdcamIpAddress(), videoPort, audioPort);
        } else {
            udpVianaHelper.connectSocketsFromPorts(getConnectionAddress(), getRemotePorts());
        }
        return houseConnector.startVideo(udpVianaHelper, enableAudio);
    }

    /**
     * The recording time is passed field by field, with 128 as the last argument.
     */
    public synchronized boolean startPlayback(int videoPort, int audioPort, boolean enableAudio, int year, int month,
            int day, int hour, int minute, int second) {
        ensureStreamController();
        udpVianaHelper.createLocalSockets(getHdcamIpAddress());
        if (houseConnector.getHouseMode() == 1) {
            udpVianaHelper.connectRemoteSockets(getHdcamIpAddress(), videoPort, audioPort);
        } else {
            udpVianaHelper.connectSocketsFromPorts(getConnectionAddress(), getRemotePorts());
        }
        return houseConnector.startVideoWithParams(udpVianaHelper, enableAudio, year, month, day, hour, minute, second, 128);
    }

    /**
     * The same routing as startLiveStream, with the stream's size, frame rate, audio codec, echo
     * cancel and stream mode given by the caller.
     */
    public synchronized boolean startVideo(int videoPort, int audioPort, boolean multiMode, int height, int width,
            int frameRate, int audioCodec, int echoCancel, int streamMode) {
        ensureStreamController();
        udpVianaHelper.createLocalSockets(getLocalIpAddress());
        if (houseConnector.getHouseMode() == 1) {
            udpVianaHelper.connectRemoteSockets(getHdcamIpAddress(), videoPort, audioPort);
        } else {
            udpVianaHelper.connectSocketsFromPorts(getConnectionAddress(), getRemotePorts());
        }
        return houseConnector.startVideo(udpVianaHelper, multiMode, height, width, frameRate, audioCodec, echoCancel, streamMode);
    }

    public int getPlayStartTime() {
        ensureStreamController();
        return houseConnector.getPlayStartTime();
    }

    public int getCurrentPlayTime() {
        ensureStreamController();
        return houseConnector.getPlayCurrentTime();
    }

    /**
     * Sends through WebApiClient; its reply comes back through onResponse as onSettingsLoaded for
     * the listeners.
     */
    public boolean sendHdcamRequest(HttpRequest request) {
        return httpRequestHandler.request(request);
    }

    /**
     * Relay keys for the base are stored as the primary set. setHdcamRelayInfo stores the HD
     * camera's keys as the secondary set.
     */
    public boolean setBaseRelayInfo(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm cfm) {
        ensureStreamController();
        return houseConnector.setPrimaryRelayKeys(cfm);
    }

    /** Which Wi-Fi connect events the network manager's receiver reports (0: none). */
    public void setReceiverFlags(int flags) {
        ensureNetworkManager();
        networkManager.setReceiverFlags(flags);
    }

    public boolean connectWifi(String ssid, String password) {
        ensureNetworkManager();
        return networkManager.connectWifi(ssid, password);
    }

    /**
     * Forwards to the network manager with null as the fourth argument; clientCertificate is not
     * passed on.
     */
    public boolean connectEnterpriseWifi(String ssid, String password, int securityType, String identity,
            String anonymousIdentity, String caCertificate, String clientCertificate) {
        ensureNetworkManager();
        return networkManager.connect(ssid, password, securityType, null, identity, anonymousIdentity,
                caCertificate);
    }

    /**
     * handleHttpResult calls this after a successful login reply when the connection type is 0.
     */
    public boolean applyLoginInfo(JSONObject json) {
        ensureStreamController();
        return houseConnector.setPrimaryCryptKeysFromJson(json);
    }

    /**
     * True when the camera is reached through the home link while the phone is off the home AP. A
     * missing camera selection gives false.
     */
    public boolean isRemoteHdcamConnection() {
        try {
            if (isHomeConnected() && !isHomeApConnected()) {
                return true;
            }
        } catch (HdcamRequestManager.CameraDisconnectedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void cancelHdcamRequest() {
        httpRequestHandler.shutdown();
    }

    /**
     * The listeners get the VPQ result (0 or -1) through onErrorCode.
     */
    public void requestVpqCheck() {
        CameraLogger.logInfo("VPQ request");
        requestVpq(new VpqCallback() {
            @Override
            public void onResult(int result) {
                CameraLogger.logInfo("VPQ result:" + result);
                for (WifiListener listener : listeners) {
                    listener.onErrorCode(result);
                }
            }
        });
    }

    public boolean hasNetworkCallback() {
        ensureNetworkManager();
        return networkManager.hasNetworkCallback();
    }

    /**
     * Blocks the calling thread for up to five one-second sleeps while no network is connected. It
     * returns false once the count reaches 5.
     */
    public boolean waitNetworkConnected() {
        int count = 0;
        while (!isNetworkConnected() && count < 5) {
            count++;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (count == 5) {
            CameraLogger.logWarn("waitNetworkConnected timeout");
            return false;
        }
        return true;
    }

    /**
     * HD Camera接続中か
     * @return 接続中の場合はtrue, 未接続の場合はfalse
     */
    public boolean isHdcamConnecting() {
        return getVianaTarget() == 2 && getVianaState() == VIANA_STATE_CONNECTING;
    }

    /**
     * Clears the process binding that openUrlConnection sets, so later sockets use the default
     * network.
     */
    public void unbindProcessNetwork() {
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ModelInterface.getInstance().getAppContext()
                    .getApplicationContext().getSystemService("connectivity");
            if (connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(null);
            }
        }
    }

    public int getFrameRate() {
        ensureStreamController();
        return houseConnector.getCameraSpeed();
    }

    public boolean isPlaying() {
        ensureStreamController();
        return houseConnector.isStreaming();
    }

    public int getHouseMode() {
        ensureStreamController();
        return houseConnector.getHouseMode();
    }

    public int getVideoPort() {
        ensureStreamController();
        return udpVianaHelper.getVideoPort();
    }

    public int getAudioPort() {
        ensureStreamController();
        return udpVianaHelper.getAudioPort();
    }

    public int getVideoBitrate() {
        ensureStreamController();
        return houseConnector.getVideoBitrate();
    }

    public int getAudioBitrate() {
        ensureStreamController();
        return houseConnector.getAudioBitrate();
    }

    public void startAudio() {
        ensureStreamController();
        houseConnector.startAudio();
    }

    public void stopAudio() {
        ensureStreamController();
        houseConnector.stopAudio();
    }

    public synchronized boolean startStreaming() {
        ensureStreamController();
        return houseConnector.restartVideo(udpVianaHelper);
    }

    public boolean stopStreaming() {
        ensureStreamController();
        return houseConnector.stopVideo(udpVianaHelper);
    }

    public void pausePlayer() {
        ensureStreamController();
        houseConnector.stopStreamControl();
    }

    public void stopPlayer() {
        ensureStreamController();
        houseConnector.stopVideoNoKeepAlive();
    }

    public int getVideoPacketCount() {
        ensureStreamController();
        return houseConnector.getVideoPacketCount();
    }

    public int getAudioPacketCount() {
        ensureStreamController();
        return houseConnector.getAudioPacketCount();
    }

    public int getErrorCount() {
        ensureStreamController();
        return houseConnector.getErrorCount();
    }

    /**
     * 1 while streaming, else 0. requestStopPlayHdcam sends stop commands only when this is 1.
     */
    public int getStreamState() {
        ensureStreamController();
        return houseConnector.isStreaming() ? 1 : 0;
    }

    public float getAspectRatio() {
        ensureStreamController();
        return houseConnector.getAspectRatio();
    }

    /** Hands an audio control (1 talk, 2 speaker on, 3 speaker off) to the stream. */
    public boolean setAudioControl(int control) {
        ensureStreamController();
        return houseConnector.setAudioControl2(control);
    }

    /**
     * Same as setAudioControl with the result discarded.
     */
    public void sendAudioControl(int control) {
        setAudioControl(control);
    }

    public float getLossRate() {
        ensureStreamController();
        return houseConnector.getVideoPacketLossRate2();
    }

    public int getDecodeSuccessRate() {
        ensureStreamController();
        return houseConnector.getCurrentDecodeRate();
    }

    public int getVideoDecodeSuccessCount() {
        ensureStreamController();
        return houseConnector.getDecodeSuccessCount();
    }

    /**
     * True outside a relay when the state is neither INIT nor DISCONNECTED while the P2P library
     * is not busy. Example: CONNECTING with P2P state 1 is fast connect; CONNECTING with P2P state
     * 4 is a normal connect.
     */
    public boolean isFastConnecting() {
        boolean relay = isRelayActive();
        boolean fastConnecting = false;
        if (relay) {
            return false;
        }
        int state = getVianaState();
        if (state != VIANA_STATE_INIT && state != VIANA_STATE_DISCONNECTED && !isVianaBusy()) {
            fastConnecting = true;
        }
        CameraLogger.logTrace("[FastConnect]高速接続:" + fastConnecting);
        return fastConnecting;
    }

    /**
     * With a camera selected, exactly one of isHomeConnected and isRelayConnected is true, chosen
     * by hdcamLocalFlag. With none selected, both are false.
     */
    public boolean isHomeConnected() {
        if (isRelayConnected()) {
            return false;
        }
        return HdCameraManager.getInstance().getHdcamNumber() != -1;
    }

    public boolean isRelayConnected() {
        if (HdCameraManager.getInstance().getHdcamNumber() != -1) {
            return hdcamLocalFlag;
        }
        return false;
    }

    /**
     * Answers true on the initial screen without any check. Otherwise, in order: inside home, a
     * selected camera (it throws when none is), a local connection, and finally an SSID match
     * against the camera's stored access points.
     */
    public boolean isHomeApConnected() throws HdcamRequestManager.CameraDisconnectedException {
        if (ConnectionEventHandler.getInstance().getCurrentState().getResult() != ScreenResult.HNC800_INITIAL) {
            if (HdCameraManager.getInstance().isInsideHome()) {
                return true;
            }
            int hdcamNumber = HdCameraManager.getInstance().getHdcamNumber();
            if (hdcamNumber == -1) {
                CameraLogger.logTrace("Not connected to the HD camera.");
                throw new HdcamRequestManager.CameraDisconnectedException("Not connected to the HD camera.");
            }
            if (HdCameraManager.getInstance().isLocalConnection(hdcamNumber)) {
                return true;
            }
            return matchesHomeApSsid(hdcamNumber);
        }
        return true;
    }

    public boolean isHdcamLoggedIn() {
        return hdcamLoggedIn;
    }

    /**
     * With a camera link, the player stops and an attempt under way gets a cancel reserved, which
     * the start, finish and relay callbacks check. releaseHdcamConnection then runs in every case.
     */
    public synchronized void executeDisconnect() {
        CameraLogger.logVerbose("executeHdcamDisconnect trace");
        CameraLogger.logInfo("[Disconnection]Start HD camera disconnection.");
        if (isRelayConnected() || isHomeConnected()) {
            stopPlayer();
            releasePlayer();
            if (isHdcamConnecting() && !isCancelRequested()) {
                reserveCancel();
            }
        }
        releaseHdcamConnection();
        CameraLogger.logInfo("[Disconnection]End HD camera disconnection.");
    }

    /**
     * Connect states 1 and 3 are local, 2 and 4 remote; any other state returns before touching
     * timers. Both kinds stop the four timers. Only a remote link that is streaming also sends a
     * stop command: 10105 on the recording play screen, 10101 elsewhere. It then stops the stream
     * and the player.
     */
    public void requestStopPlayHdcam() {
        ModelInterface modelInterface = ModelInterface.getInstance();
        int connectState = HdCameraManager.getInstance().getConnectState();
        CameraLogger.logTrace("[Disconnection]requestStopPlayHdcam hdcamConnectState=" + connectState
                + ", isPlaying=" + isPlaying());
        boolean remote;
        switch (connectState) {
            case 1:
            case 3:
                remote = false;
                break;
            case 2:
            case 4:
                remote = true;
                break;
            default:
                return;
        }
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
        modelInterface.stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
        modelInterface.stopTimer(TIMER_TYPE.HNC800_RELAY_LIMIT_STREAMING_TIMER_FIRST);
        if (!remote) {
            return;
        }
        if (getStreamState() != 1) {
            return;
        }
        try {
            HdcamRequestManager requestManager = HdcamRequestManager.getInstance();
            if (ViewManager.getInstance().getCurrentScreenId() == ScreenId.HNC800_HDCAM_REC_PLAY) {
                CameraLogger.logInfo("[Disconnection]Send request. : Stop play");
                requestManager.sendJsonCommand(10105, null);
            } else {
                CameraLogger.logInfo("[Disconnection]Send request. : Stop live stream");
                requestManager.sendJsonCommand(10101, null);
            }
        } catch (HdcamRequestManager.HdcamRequestException e) {
            e.printStackTrace();
        }
        stopStreaming();
        stopPlayer();
    }

    /**
     * -1 means no target, 1 uses the base records, 2 uses the selected HD camera's records.
     */
    public int getVianaTarget() {
        return vianaTarget;
    }

    public void disableNetwork(int networkId) {
        ensureNetworkManager();
        networkManager.disableNetwork(networkId);
    }

    @Override
    public void onResponse(HttpRequest request) {
        for (WifiListener listener : listeners) {
            listener.onSettingsLoaded(request);
        }
    }

    public void notifyConfiguredNetworks(List<WifiConfiguration> list) {
        for (WifiListener listener : listeners) {
            listener.onConfigList(list);
        }
    }

    /**
     * Besides the login flag, each listener gets onConnectStart.
     */
    public void updateVianaLoginState(boolean loggedIn) {
        setVianaLoggedIn(loggedIn);
        CameraLogger.logInfo("VIANAログイン状態変更通知");
        for (WifiListener listener : listeners) {
            listener.onConnectStart();
        }
    }

    public boolean isVianaLoggedIn() {
        if (getVianaState() == VIANA_STATE_CONNECTED) {
            CameraLogger.logInfo("Just Now Login is " + vianaLoggedIn);
            return vianaLoggedIn;
        }
        return false;
    }

    public boolean setHdcamRelayInfo(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm cfm) {
        ensureStreamController();
        return houseConnector.setSecondaryRelayKeys(cfm);
    }

    public boolean removeWifiNetwork(String ssid) {
        ensureNetworkManager();
        return networkManager.removeWifiNetwork(ssid);
    }

    public boolean updateCameraInfo(JSONObject json) {
        ensureStreamController();
        return houseConnector.setSecondaryCryptKeysFromJson(json);
    }

    /**
     * Resets the stream controller and closes every UDP socket before it sets the mode. Mode 1 on
     * the home AP binds local sockets to the Wi-Fi IP. Mode 2 with VIANA connected picks local
     * sockets by connection type (0 P2P ports, 1 local address, 2 loopback), connects them to the
     * remote side and starts the video keep-alive.
     */
    public synchronized void changeHouseMode(int houseMode) {
        CameraLogger.logTrace("changeHouseMode modeHouse=" + houseMode);
        ensureStreamController();
        houseConnector.resetState();
        udpVianaHelper.closeAllSockets();
        houseConnector.setHouseMode(houseMode);
        switch (getHouseMode()) {
            case 1:
                try {
                    if (isHomeApConnected()) {
                        CameraLogger.logTrace("[CAMERA_LOG] MODE_IN_HOUSE_CONNECT");
                        udpVianaHelper.createLocalSockets(getLocalIpAddress());
                    }
                } catch (HdcamRequestManager.CameraDisconnectedException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                if (isVianaConnected()) {
                    switch (getConnectionType()) {
                        case 0:
                            udpVianaHelper.createSocketsFromPorts(getLocalAddress(), getLocalPorts());
                            break;
                        case 1:
                            udpVianaHelper.createLocalSockets(getLocalAddress());
                            break;
                        case 2:
                            udpVianaHelper.createLocalSockets(getLoopbackAddress());
                            break;
                        default:
                            break;
                    }
                    udpVianaHelper.connectSocketsFromPorts(getConnectionAddress(), getRemotePorts());
                    houseConnector.startVideoKeepAlive(udpVianaHelper);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A 10314 reply is handled only by handleHdcamInquiry. A logout reply (10023) clears the
     * camera connection, pauses the queue, switches it false then true, and stops an HD camera
     * relay. A 10015 reply with no JSON ends the link. A logout reply during fast connect resets
     * VIANA locally and skips the listeners.
     */
    public void sendHttpRequestExtDeviceCallback(HttpRequest request) {
        if (handleHdcamInquiry(request)) {
            return;
        }
        CameraLogger.logTrace("[sendHttpRequestExtDeviceCallback] reqCode is " + request.getRequestCode());
        boolean logoutCompleted;
        if (request.isDestination("hdcam")) {
            int requestCode = request.getRequestCode();
            if (requestCode == 10023) {
                logoutCompleted = true;
                HdCameraManager.getInstance().clearHdcamConnection();
                pauseHdcamRequests();
                changeSwitcherMode(false);
                changeSwitcherMode(true);
                if (isHdcamRelayActive()) {
                    viannaConnector.stopRelayForHdcam();
                }
            } else {
                logoutCompleted = false;
            }
            // With an HD camera relay only the relay stops. Otherwise the state goes to INIT, the
            // target to -1, login is cleared and a full disconnect runs before the listeners hear
            // the reply.
            if (request.getRequestCode() == 10015 && request.getResponseJson() == null) {
                if (isHdcamRelayActive()) {
                    viannaConnector.stopRelayForHdcam();
                } else {
                    setViannaState(VIANA_STATE_DISCONNECTED);
                    setViannaState(VIANA_STATE_INIT);
                    setVianaTarget(-1);
                    setVianaLoggedIn(false);
                    executeDisconnect();
                }
                onResponse(request);
                return;
            }
        } else {
            logoutCompleted = false;
        }
        // A fast connect cancelled by the logout reply ends here: state through DISCONNECTED to
        // INIT, progress (0, 5), login cleared and HD camera mode stopped.
        if (isFastConnecting() && logoutCompleted) {
            CameraLogger.logInfo("[FastConnect]Cancel completion -> Viana disconnection and notification");
            setViannaState(VIANA_STATE_DISCONNECTED);
            setViannaState(VIANA_STATE_INIT);
            for (WifiListener listener : listeners) {
                listener.onConnectProgress(0, 5);
            }
            setVianaLoggedIn(false);
            stopHdcamMode();
            return;
        }
        onResponse(request);
    }

    public void setSoftApSsid(String ssid) {
        ensureNetworkManager();
        networkManager.setTargetSsid(ssid);
    }

    /**
     * A refused switch is only logged; callers go on either way.
     */
    public void changeSwitcherMode(boolean mode) {
        if (!hdcamCommandSender.switchConnection(mode)) {
            CameraLogger.logInfo("changeSwitcherMode err");
        }
    }

    /**
     * On the initial screen and during setup this answers true without checking whether the base
     * exists.
     */
    public boolean isBaseReachable() {
        if (ConnectionEventHandler.getInstance().getCurrentState().getResult() == ScreenResult.HNC800_INITIAL) {
            return true;
        }
        if (HdCameraManager.getInstance().isSetupInProgress()) {
            return true;
        }
        return ModelInterface.getInstance().isBaseExist();
    }

    public boolean updateCameraState(JSONObject json) {
        ensureStreamController();
        return houseConnector.updateSecondaryKeyP(json);
    }

    /**
     * 自端末のMACアドレスを区切り文字なしの小文字で取得する
     */
    public String getOwnMacAddress() {
        String ownMacAddress = ModelInterface.getInstance().getOwnMacAddress();
        if (ownMacAddress == null) {
            CameraLogger.logTrace("macAddr is null!");
            return null;
        }
        return ownMacAddress.replaceAll(":", "").toLowerCase(Locale.US);
    }

    public String getBssid(String ssid) {
        ensureNetworkManager();
        return networkManager.getBssid(ssid);
    }

    public void setHdcamLocalFlag(boolean flag) {
        hdcamLocalFlag = flag;
    }

    /**
     * The return value is the streaming state after the change, not whether the rate was applied.
     */
    public synchronized boolean changeStreamRate(int rate) {
        ensureStreamController();
        houseConnector.setFramerate2(rate);
        return houseConnector.isStreaming();
    }

    /**
     * VIANAステートを取得する.
     * @return ステート
     */
    public int getVianaState() {
        CameraLogger.logTrace("getVianaConnectState");
        logViannaState(viannaState);
        return viannaState;
    }

    public void setAudioVolume(int volume) {
        ensureStreamController();
        houseConnector.setAudioVolume(volume);
    }

    public void setHdcamLoggedIn(boolean loggedIn) {
        hdcamLoggedIn = loggedIn;
        CameraLogger.logInfo(loggedIn ? "HDCAM LOGIN!" : "HDCAM LOGOUT!");
    }

    /**
     * VIANA切断通知コールバック
     */
    public void onDisconnected() {
        if (isRelayActive()) {
            viannaConnector.vianaDisconnect();
        } else if (getVianaState() == VIANA_STATE_CONNECTING) {
            relayMode2Pending = true;
        }
        setVianaLoggedIn(false);
        setViannaState(VIANA_STATE_DISCONNECTED);
        for (WifiListener wifiListener : listeners) {
            wifiListener.onConnectStart();
        }
    }

    /**
     * Forwards a Viana event code to each listener's onConnectStep unchanged.
     */
    public void notifyViannaEvent(int event) {
        for (WifiListener wifiListener : listeners) {
            wifiListener.onConnectStep(event);
        }
    }

    /**
     * VIANAのエラーコードを通知用の理由コードに変換する
     */
    public int mapErrorCode(int errorCode) {
        int reason = 2;
        switch (errorCode) {
            case -114:
                if (isMobileConnected()) {
                    reason = 1;
                }
                break;
            case -81:
            case -80:
            case -74:
            case -48:
                return 3;
            case -55:
            case -50:
            case -47:
            case -14:
                break;
            case -34:
                return 4;
            case -26:
                return 0;
            default:
                return 5;
        }
        return reason;
    }

    /**
     * VIANA接続状況を確認.
     * @return true:接続
     */
    public boolean isVianaConnected() {
        CameraLogger.logTrace("getVianaConnected");
        logViannaState(viannaState);
        return getVianaState() == VIANA_STATE_CONNECTED;
    }

    /**
     * P2P states 2, 3, 4, 5 and 7 count as busy, and isFastConnecting requires not busy. States 0,
     * 1, 6 and 8 do not count.
     */
    public boolean isVianaBusy() {
        switch (viannaConnector.getP2pState()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                return true;
            default:
                return false;
        }
    }

    /**
     * A camera number of -1 throws IllegalArgumentException instead of returning false.
     */
    public boolean isInHomeNetwork(int hdcamNumber) {
        if (hdcamNumber == -1) {
            CameraLogger.logErrorTrace("Not connected to the HD camera.");
            throw new IllegalArgumentException("Not connected to the HD camera.");
        }
        return matchesHomeApSsid(hdcamNumber);
    }

    public int getLastResultCode() {
        return lastResultCode;
    }

    /**
     * 接続中のWi-FiのSSIDがHDカメラに登録されたAPのSSIDと一致するか
     */
    public boolean matchesHomeApSsid(int hdcamNumber) {
        ModelInterface modelInterface = ModelInterface.getInstance();
        // Read as updateWirelessApInfo stores it (quoted, as the platform reports it); an empty
        // SSID (Wi-Fi not connected) never matches a stored SSID.
        String ssid = modelInterface.getWirelessSsid();
        CameraLogger.logTrace("getConnectedWiFiSSID() = " + ssid);
        List<ExtWirelessApEntry> list = SecurityExtWirelessApInfoUtility.getSecurityExtWirelessApInfo(
                modelInterface.getAppContext().getContentResolver(), hdcamNumber);
        if (list == null) {
            CameraLogger.logErrorTrace("[DB]SecurityExtWirelessApInfoData is null!");
            return false;
        }
        for (ExtWirelessApEntry data : list) {
            CameraLogger.logTrace("data.ssid = " + data.ssid);
            if (data.ssid.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFastConnectEnabled() {
        return viannaConnector.isFastReConnect();
    }

    /**
     * True only when both the target matches and the state is CONNECTED.
     */
    public boolean isVianaConnectedTo(int target) {
        if (getVianaTarget() != target) {
            return false;
        }
        return isVianaConnected();
    }

    /**
     * While connecting, only a pending disconnect is recorded. From CONNECTED or DISCONNECTED the
     * queue pauses. Target 2 then disconnects P2P at once and runs executeDisconnect. Target 1
     * goes to DISCONNECTING and sends an abort, or, with network state other than 2, 3 or 5,
     * answers itself with a failed type 6 result.
     */
    public void disconnectViana() {
        int state = getVianaState();
        switch (state) {
            case VIANA_STATE_CONNECTING:
                relayMode2Pending = true;
                return;
            case VIANA_STATE_CONNECTED:
            case VIANA_STATE_DISCONNECTED:
                break;
            default:
                return;
        }
        CameraLogger.logInfo("go to Disconnect");
        pauseHdcamRequests();
        if (getVianaTarget() == 2) {
            viannaConnector.vianaDisconnect();
            setViannaState(VIANA_STATE_DISCONNECTED);
            executeDisconnect();
            return;
        }
        setViannaState(VIANA_STATE_DISCONNECTING);
        int networkState = HdCameraManager.getInstance().getNetworkState();
        if (networkState != 5 && networkState != 2 && networkState != 3) {
            CameraLogger.logInfo("ネットワーク未接続状態の為、送信不可");
            // A failed abort reply (code -1, type 6) goes through notifyHttpResult, so the same
            // type 6 handling runs as for a real reply.
            notifyHttpResult(-1, 6, -1, null, null);
            return;
        }
        requestAbort();
    }

    /**
     * Start, finish and relay callbacks check the flag and stop the attempt. vianaConnect clears
     * it when a new attempt starts.
     */
    public void reserveCancel() {
        CameraLogger.logInfo("Reserve cancel of VIANA");
        cancelRequested = true;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    /**
     * Null when there is no Viana instance.
     */
    public int[] getLocalPorts() {
        return viannaConnector.getP2pLocalPorts();
    }

    /**
     * 相手側のポートを取得する. リレー接続中はリレーのポート
     */
    public int[] getRemotePorts() {
        if (isRelayActive()) {
            return new int[]{relayPort, relayVideoPort, relayAudioPort};
        }
        return viannaConnector.getP2pRemotePorts();
    }

    /**
     * This and the following library callbacks are handed unchanged to the inner connector, which
     * owns the connect, relay and finish logic.
     */
    @Override
    public void onCallbackDisconnectRelay(int instanceId, int result) {
        viannaConnector.onDisconnectRelay(instanceId, result);
    }

    @Override
    public void onCallbackStartRelay(int instanceId, int status, int port) {
        viannaConnector.onStartRelay(instanceId, status, port);
    }

    @Override
    public void onCallbackStopRelay(int instanceId, int result) {
        viannaConnector.onStopRelay(instanceId, result);
    }

    @Override
    public int onConnectCallback(RemoteManagerJniDelegate.ST_P2PMM_ConnectCfm cfm) {
        return viannaConnector.handleConnectCfm(cfm);
    }

    @Override
    public void onDisconnectCallback(RemoteManagerJniDelegate.ST_P2PMM_FinishCfm cfm) {
        viannaConnector.handleDisconnectCfm(cfm);
    }

    @Override
    public void onFinishCallback(RemoteManagerJniDelegate.ST_P2PMM_FinishCfm cfm) {
        viannaConnector.handleFinishCfm(cfm);
    }

    @Override
    public void onNotifyDisconnect(RemoteManagerJniDelegate.ST_P2PMM_NotifyFinish finish) {
        viannaConnector.handleNotifyDisconnect(finish);
    }

    @Override
    public void onNotifyRelayRequired(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm cfm) {
        viannaConnector.handleRelayRequired(cfm);
    }

    @Override
    public void onStartCallback(RemoteManagerJniDelegate.ST_P2PMM_NotifyInitCfm cfm) {
        viannaConnector.handleStartCfm(cfm);
    }

    @Override
    public boolean onUdpAvailableCallback() {
        CameraLogger.logTrace("onUdpAvailableCallback");
        int connectionMode = HdCameraManager.getInstance().getConnectionMode();
        if (connectionMode == 1) {
            return false;
        }
        // UDP到達確認の完了を最大5秒待つ
        for (int i = 0; i < 10 && udpChecker.isConnecting(); i++) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
        }
        return udpChecker.isConnected();
    }

    public String getLocalAddress() {
        return viannaConnector.getLocalAddr();
    }

    public String getRemoteAddress() {
        return viannaConnector.getRemoteAddr();
    }

    /**
     * 接続先アドレスを取得する. リレー接続中はリレーのアドレス
     */
    public String getConnectionAddress() {
        if (isRelayActive()) {
            return relayAddress;
        }
        return getRemoteAddress();
    }

    /**
     * Clears the fast reconnect flag and the stored connection info, both in Viana and in
     * HdCameraManager for the current target.
     */
    public void resetFastConnectSettings() {
        CameraLogger.logTrace("高速接続設定値の初期化");
        viannaConnector.resetFastConnectInfo();
    }

    /**
     * Clears only the Viana connection info. The copies stored in HdCameraManager and the fast
     * reconnect flag remain.
     */
    public void resetConnectionSettings() {
        CameraLogger.logTrace("接続設定値の初期化");
        viannaConnector.clearConnectionInfo();
    }

    public boolean isRelayActive() {
        return relayActive;
    }

    /**
     * A relay counts as the HD camera's only while target 2 is set.
     */
    public boolean isHdcamRelayActive() {
        if (getVianaTarget() != 2) {
            return false;
        }
        return relayActive;
    }

    /**
     * 0 when no Viana instance exists. changeHouseMode chooses its local sockets from this value.
     */
    public int getConnectionType() {
        return viannaConnector.getP2pConnectionType();
    }

    public String getLoopbackAddress() {
        return "127.0.0.1";
    }

    /**
     * If an abort-type request (type 7, code 1002) is still queued, the state is set to CONNECTED
     * before the queue pauses.
     */
    public void pauseHdcamRequests() {
        if (hasQueuedRequest(7, 1002)) {
            CameraLogger.logInfo("pauseThread実施 - stack内にabortリクエストが有る為、VIANA切断状態へ変更");
            setViannaState(VIANA_STATE_CONNECTED);
        }
        hdcamCommandSender.pause();
    }

    public void resumeHdcamRequests() {
        hdcamCommandSender.resumeThread();
    }

    /**
     * VPQレスポンスコールバックインターフェース
     */
    private interface VpqCallback {

        /**
         * VPQレスポンスコールバック
         * @param result 受信結果
         */
        void onResult(int result);
    }

    /**
     * ViannaConnector.
     */
    private class ViannaConnector {

        /**
         * 通常接続時の確認処理コールバック定義
         */
        private VpqCallback normalVpqCallback = new VpqCallback() {
            // Receives the VPQ outcome of a normal connect. The result is only logged; the stream
            // rate mode is reset, the library session finishes, and the link is marked CONNECTED
            // and reported as a success.
            @Override
            public void onResult(int vpqResult) {
                CameraLogger.logInfo("[NormalConnect]VPQ result:" + vpqResult);
                HdCameraManager.getInstance().setStreamRateMode(0);
                viana.finish();

                // Viannaステートを接続済み状態にする。
                setViannaState(VIANA_STATE_CONNECTED);
                notifyConnectState(true, true);
            }
        };

        /**
         * Starts a normal P2P attempt: it claims the target, checks the state, reads the phone's
         * Viana ID and the target's certificate hash, initialises the library and starts the
         * session. Returns 0 when started, -6 if the target is refused, -1 for a wrong state, -5
         * for a missing ID or hash, -4 if init fails, and -2 or -3 if the start fails.
         */
        private int connect(int target) {
            CameraLogger.logInfo("vianaConnect vianaTarget:" + target);
            if (!setVianaTarget(target)) {
                return -6;
            }

            // Viannaステートが初期状態 または、切断済状態の場合、接続処理を実行する。
            if (getVianaState() != VIANA_STATE_INIT && getVianaState() != VIANA_STATE_DISCONNECTED) {
                return -1;
            }
            // State goes to INIT before the ID checks, so a -5 return leaves it at INIT rather
            // than DISCONNECTED.
            setViannaState(VIANA_STATE_INIT);

            String vianaId = SecuritySettingUtility.getStringOrDefault(appContext.getContentResolver(), "viana_id", "");
            CameraLogger.logTrace("Viana ID is " + vianaId);
            if (vianaId == null || vianaId.equals("")) {
                CameraLogger.logErrorTrace("Connect failure：Viana ID has not been set.");
                return -5;
            }

            // 相手機器の証明書のハッシュ値を取得
            HdCameraManager hdCameraManager = HdCameraManager.getInstance();
            String hashValue = null;
            if (getVianaTarget() == 1) {
                int currentBaseNumber = hdCameraManager.getSelectedBaseNumber();
                hashValue = SecurityBaseInfoDao.getString(appContext.getContentResolver(), currentBaseNumber,
                        "certificate", "");
                if (hashValue == null || hashValue.equals("")) {
                    CameraLogger.logErrorTrace("Connect failure：Certificate hash string of the base unit has not been saved");
                    return -5;
                }
            } else if (getVianaTarget() == 2) {
                hashValue = SecurityExtDeviceInfoUtility.getStringValueOrDefault(appContext.getContentResolver(),
                        hdCameraManager.getHdcamNumber(), "certificate", "");
                if (hashValue == null || hashValue.equals("")) {
                    CameraLogger.logErrorTrace("Connect failure：Certificate hash string of the HD Camera has not been saved");
                    return -5;
                }
            }

            // 内部カウンターを0にする
            connectCount = 0;

            // 接続開始時刻を設定
            connectStartTime = new Date();

            CameraLogger.logInfo("Start initialization");
            int result = initP2p();
            if (result != 0) {
                CameraLogger.logInfo("Initialization Failed");
                return result;
            }

            CameraLogger.logInfo("Connection start");
            return startP2pSession(vianaId, hashValue);
        }

        /**
         * P2P接続コールバック. ポートが3つ揃った時点で接続完了とする
         */
        private int handleConnectCfm(RemoteManagerJniDelegate.ST_P2PMM_ConnectCfm cfm) {
            // Status 1 counts one confirmation; the third one stores the remote address and both
            // port arrays through setConnectionInfo. Any other status moves to DISCONNECTING,
            // disconnects, and reports a failed connect with the status as error reason. The count
            // is returned to the library.
            CameraLogger.logInfo("onConnectCallback");
            // Elapsed time is logged in whole seconds; for example 12500 ms is shown as 12.
            long connectTime = new Date().getTime() - connectStartTime.getTime();
            CameraLogger.logInfo("Connection result : status=" + cfm.lP2PStatus + ", ID=" + cfm.ulP2PSID);
            if (cfm.lP2PStatus == 1L) {
                connectCount++;
                CameraLogger.logTrace("JNI CallBack p2pmwConnectSuccessCB");
                CameraLogger.logTrace("addrVLocal_ccb=" + cfm.addrVLocal);
                CameraLogger.logTrace("addrVRemote_ccb=" + cfm.addrVRemote);
                CameraLogger.logTrace("addrRemote_ccb=" + cfm.addrRemote);
                for (int index = 0; index < cfm.portRemote.length; index++) {
                    CameraLogger.logTrace("portRemote_ccb[" + index + "]=" + cfm.portRemote[index]);
                }
                for (int index = 0; index < cfm.portLocal.length; index++) {
                    CameraLogger.logTrace("portLocal_ccb[" + index + "]=" + cfm.portLocal[index]);
                }
                if (connectCount < 3) {
                    CameraLogger.logInfo("Connecting:portNumber=" + connectCount + ", ID:" + cfm.ulP2PSID
                            + " Elapsed time:" + (int) (connectTime / 1000L) + "sec");
                } else {
                    CameraLogger.logInfo("Connected: ID:" + cfm.ulP2PSID + ", Elapsed time:"
                            + (int) (connectTime / 1000L) + "sec");
                    setConnectionInfo(networkManager.intToIpAddress((int) cfm.addrRemote), cfm.portRemote, cfm.portLocal);
                    CameraLogger.logTrace(viana.getRemoteAddr());
                    String ports = "R(";
                    for (int port : viana.getRemotePorts()) {
                        ports = ports + port + ", ";
                    }
                    ports = ports + ") L(";
                    for (int port : viana.getLocalPorts()) {
                        ports = ports + port + ", ";
                    }
                    CameraLogger.logTrace(ports + ")");
                }
            } else {
                CameraLogger.logErrorTrace("Connect failure: err:" + cfm.lP2PStatus + ", ID:" + cfm.ulP2PSID
                        + ", Elapsed time:" + (int) (connectTime / 1000L) + "sec");
                setViannaState(VIANA_STATE_DISCONNECTING);
                viana.disconnect();
                notifyConnectState(true, false, (int) cfm.lP2PStatus);
            }
            return connectCount;
        }

        /**
         * 自端末登録処理
         * @return 処理結果 成功:0
         */
        private int startP2pSession(String vianaId, String hashValue) {
            setViannaState(VIANA_STATE_CONNECTING);
            int start = viana.start(vianaId, hashValue);
            if (start == 1) {
                CameraLogger.logInfo("Start own smartphone registration.");
                if (!HdCameraManager.getInstance().isUdpCheckSkipped()) {
                    startUdpCheckConnection();
                }
                return 0;
            }
            if (start == 2) {
                CameraLogger.logErrorTrace("You can not connect the process if it is not disconnected.");
                viana.finish();
                setViannaState(VIANA_STATE_INIT);
                return -2;
            }
            CameraLogger.logErrorTrace("Own smartphone registration : failure(" + start + ")");
            viana.finish();
            setViannaState(VIANA_STATE_INIT);
            return -3;
        }

        /**
         * Only the HTTP relay (instance 0) ends the session. Relay values are reset and the state
         * returns to INIT. A recorded relay error is reported as a failed connect; otherwise a
         * successful disconnect is reported.
         */
        private void onStopRelay(int instanceId, int result) {
            CameraLogger.logInfo("[Relay] onStopRelayCallback: instanceId=" + instanceId + ", result=" + result);
            if (instanceId == 0) {
                CameraLogger.logTrace("[Relay] Disconnect finish.");
                resetRelayState();
                setViannaState(VIANA_STATE_INIT);
                if (isRelayErrorState()) {
                    notifyConnectState(true, false);
                    return;
                }
                notifyConnectState(false, true);
            }
        }

        /**
         * Relay start callback. Instance 0 is the HTTP relay, 1 video and 2 audio. A failed start
         * records an error code for the instance and raises the VIANA_DISCONNECT event.
         */
        private void onStartRelay(int instanceId, int status, int port) {
            CameraLogger.logInfo("[Relay] onStartRelayCallback: instanceId=" + instanceId + ", status=" + status
                    + ", port=" + port);
            if (status == 0) {
                switch (instanceId) {
                    case 0: {
                        CameraLogger.logInfo("[Relay] Http success (" + viana.getConnectionTypeName() + ")");
                        relayConnectCount = 0;
                        setRelayPort(port);
                        addNonProxyHost("127.0.0.1");
                        // Connection type 2 is the TCP relay. It needs media relays for video and
                        // audio, whose callbacks complete the connection; a cancel pending at this
                        // point stops it with the disconnect event.
                        if (viana.getConnectionType() == 2) {
                            if (cancelRequested) {
                                CameraLogger.logInfo("cancel connect");
                                setRelayState(0);
                                setViannaState(VIANA_STATE_DISCONNECTED);
                                ConnectionEventHandler.getInstance().onEventHandled(UiEvent.VIANA_DISCONNECT);
                                return;
                            }
                            RemoteManagerJniDelegate.ST_P2PMM_TcpRelayInfo tcpRelayInfo = viana.getRelayParam().stTcpRelayInfo;
                            // Pairing IDs are formatted as eight upper-case hex digits, for
                            // example 255 as "000000FF". Session entry 1 is video and 2 is audio;
                            // entry 0 went to the HTTP relay.
                            String videoPairingId = String.format("%08X", tcpRelayInfo.stSessionInfo[1].ulPairingId);
                            String audioPairingId = String.format("%08X", tcpRelayInfo.stSessionInfo[2].ulPairingId);
                            if (HdvcmManager.getInstance().StartMediaRelay(videoPairingId, audioPairingId)) {
                                return;
                            }
                            CameraLogger.logWarn("[Relay] StartMediaRelay failed");
                            setRelayState(-2);
                            setViannaState(VIANA_STATE_DISCONNECTED);
                        } else {
                            // Otherwise a UDP relay is used, with one port for video and audio.
                            // Its keys go to the base or the HD camera by target, and the link is
                            // connected at once.
                            RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm relayParam = viana.getRelayParam();
                            RemoteManagerJniDelegate.ST_P2PMM_UdpRelayInfo udpRelayInfo = relayParam.stUdpRelayInfo;
                            setRelayPorts(udpRelayInfo.getIpAddress(), udpRelayInfo.usPort, udpRelayInfo.usPort);
                            if (getVianaTarget() == 1) {
                                setBaseRelayInfo(relayParam);
                            } else {
                                setHdcamRelayInfo(relayParam);
                            }
                            setViannaState(VIANA_STATE_CONNECTED);
                            if (!relayMode2Pending) {
                                notifyConnectState(true, true);
                                return;
                            }
                        }
                        // Reached after a failed media relay start or when a disconnect was
                        // requested while connecting.
                        ConnectionEventHandler.getInstance().onEventHandled(UiEvent.VIANA_DISCONNECT);
                        return;
                    }
                    case 1:
                        CameraLogger.logTrace("[Relay] Video success");
                        setRelayAddress("127.0.0.1", port);
                        relayConnectCount++;
                        break;
                    case 2:
                        CameraLogger.logTrace("[Relay] Audio success");
                        setRelayAudioAddress("127.0.0.1", port);
                        relayConnectCount++;
                        break;
                    default:
                        break;
                }
                // Video・Audioの両方が揃ったら接続済みとする
                if (2 <= relayConnectCount) {
                    setViannaState(VIANA_STATE_CONNECTED);
                    if (relayMode2Pending) {
                        ConnectionEventHandler.getInstance().onEventHandled(UiEvent.VIANA_DISCONNECT);
                        return;
                    }
                    notifyConnectState(true, true);
                }
                return;
            }
            // Only the first relay error is recorded; later failures return without changing state
            // or raising another event.
            if (isRelayErrorState()) {
                return;
            }
            CameraLogger.logTrace("[Relay] Start error");
            int errorState;
            switch (instanceId) {
                case 1:
                    errorState = -3;
                    break;
                case 2:
                    errorState = -4;
                    break;
                default:
                    errorState = -1;
                    break;
            }
            setRelayState(errorState);
            setViannaState(VIANA_STATE_DISCONNECTED);
            ConnectionEventHandler.getInstance().onEventHandled(UiEvent.VIANA_DISCONNECT);
        }

        /**
         * Status 1 is a clean disconnect: finish, INIT, success. Otherwise, with P2P state 3 and
         * no network, a failure is reported and a library init is flagged for the next connect,
         * without finishing. Online, the session finishes and goes back to INIT. All other
         * failures report a failed disconnect.
         */
        private void handleDisconnectCfm(RemoteManagerJniDelegate.ST_P2PMM_FinishCfm cfm) {
            CameraLogger.logInfo("onDisconnectCallback: sessionID=" + cfm.ulP2PSID + ", status=" + cfm.lP2PStatus);
            setViannaState(VIANA_STATE_DISCONNECTED);
            HdCameraManager hdCameraManager = HdCameraManager.getInstance();
            if (getVianaTarget() == 1) {
                hdCameraManager.setStreamRateMode(0);
            }
            if (cfm.lP2PStatus == 1) {
                viana.finish();
                setViannaState(VIANA_STATE_INIT);
                notifyConnectState(false, true);
                return;
            }
            if (getP2pState() == 3) {
                if (!isOnline()) {
                    CameraLogger.logErrorTrace("Disconnection error: status=" + cfm.lP2PStatus
                            + " Next time you connect, ask the VIANA initialization");
                    notifyConnectState(false, false);
                    hdCameraManager.setVianaInitRequired(true);
                    return;
                }
                CameraLogger.logErrorTrace("Disconnection error -> FINISH");
                viana.finish();
                setViannaState(VIANA_STATE_INIT);
            } else {
                CameraLogger.logErrorTrace("Disconnection error: status=" + cfm.lP2PStatus);
            }
            // 切断失敗を通知
            notifyConnectState(false, false);
        }

        /**
         * The library dropped the connection. During CONNECTING with no earlier retry and a
         * retryable status, the retry stage is set to 1 and notifyConnectState reconnects once the
         * disconnect is reported. Example: status -50 retries, status -26 is reported at once as
         * reason 0.
         */
        private void handleNotifyDisconnect(RemoteManagerJniDelegate.ST_P2PMM_NotifyFinish finish) {
            CameraLogger.logInfo("onNotifyDisconnect:disconnected");
            int status;
            if (finish != null) {
                CameraLogger.logErrorTrace("sessionID=" + finish.ulP2PSID + ", status=" + finish.lP2PStatus);
                status = finish.lP2PStatus;
            } else {
                status = 0;
            }
            int target = getVianaTarget();
            int state = getVianaState();
            boolean retry = false;
            if (state == VIANA_STATE_CONNECTING && getVianaRetry() == 0 && isRetryable(status)) {
                setVianaRetry(1);
                retry = true;
            }
            setViannaState(VIANA_STATE_DISCONNECTING);
            vianaDisconnect();
            if (!retry) {
                if (getVianaRetry() == 2) {
                    CameraLogger.logInfo("Already retry");
                }
                handleVianaFailure(status);
                if (target == 2) {
                    // For an HD camera the whole session is torn down as well.
                    executeDisconnect();
                }
            }
            // Acts on whichever target is current after vianaDisconnect tried to clear it; with
            // target -1 nothing is stored.
            setFastReConnect(false);
        }

        /**
         * Library start callback. Status 1 moves on to connectP2p unless a cancel is pending. A
         * connect result of 1 means waiting for handleConnectCfm; 2 leaves DISCONNECTED; any other
         * value finishes the session and goes back to INIT. Both of these report a failure. Any
         * other start status disconnects and reports it as the error reason.
         */
        private void handleStartCfm(RemoteManagerJniDelegate.ST_P2PMM_NotifyInitCfm cfm) {
            CameraLogger.logTrace("onStartCallback(" + cfm.lP2PStatus + "), prot:" + cfm.ulProtocolID + ", gAddr:"
                    + networkManager.intToIpAddress(cfm.globalAddr));
            if (cfm.lP2PStatus == 1) {
                CameraLogger.logInfo("initialized: status=" + cfm.lP2PStatus);
                // 強制キャンセル確認
                if (cancelRequested) {
                    CameraLogger.logInfo("cancel connect");
                    setViannaState(VIANA_STATE_DISCONNECTING);
                    viana.disconnect();
                    return;
                }
                int connectResult = connectP2p();
                if (connectResult == 1) {
                    CameraLogger.logInfo("Connecting");
                    return;
                }
                if (connectResult == 2) {
                    CameraLogger.logErrorTrace("State error: status=" + connectResult);
                    setViannaState(VIANA_STATE_DISCONNECTED);
                } else {
                    CameraLogger.logErrorTrace("Connection error: status=" + connectResult);
                    viana.finish();
                    setViannaState(VIANA_STATE_INIT);
                }
                notifyConnectState(true, false);
                return;
            }
            CameraLogger.logErrorTrace("Own smartphone registration error: status=" + cfm.lP2PStatus);
            setViannaState(VIANA_STATE_DISCONNECTING);
            viana.disconnect();
            notifyConnectState(true, false, cfm.lP2PStatus);
        }

        /**
         * The library asks for a relay. The P2P session finishes and fast reconnect is turned off
         * first. A pending cancel ends the attempt as a clean disconnect. Otherwise the HTTP relay
         * starts with session entry 0's pairing ID, and onStartRelay continues.
         */
        private void handleRelayRequired(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm cfm) {
            CameraLogger.logInfo("[Relay] onNotifyRelayRequired:");
            CameraLogger.logTrace(cfm.toString());
            viana.finish();
            setFastReConnect(false);
            // 強制キャンセル
            if (cancelRequested) {
                CameraLogger.logInfo("cancel connect");
                setViannaState(VIANA_STATE_DISCONNECTED);
                notifyConnectState(false, true);
                return;
            }
            RemoteManagerJniDelegate.ST_P2PMM_TcpRelayInfo tcpRelayInfo = cfm.stTcpRelayInfo;
            String url = tcpRelayInfo.getUrl();
            String signedKikiId = tcpRelayInfo.getSignedKikiId();
            String pairingId = String.format("%08X", tcpRelayInfo.stSessionInfo[0].ulPairingId);
            String remoteKikiId = tcpRelayInfo.getRemoteKikiId();
            String caPath = viana.getCAPath();
            if (!HdvcmManager.getInstance().StartRelay(url, signedKikiId, pairingId, remoteKikiId, caPath, 0)) {
                CameraLogger.logWarn("[Relay] StartRelay failed");
                setViannaState(VIANA_STATE_DISCONNECTED);
                notifyConnectState(true, false);
                return;
            }
            // Marks relay mode active and clears any earlier relay error, so the first failure in
            // onStartRelay is recorded.
            relayActive = true;
            setRelayState(0);
        }

        /**
         * Stores the address and ports in Viana, then in HdCameraManager under the base or the HD
         * camera by target. Null arguments clear them, as resetFastConnectInfo does.
         */
        private void setConnectionInfo(String addr, int[] remotePorts, int[] localPorts) {
            if (viana != null) {
                viana.setConnectionInfo(addr, remotePorts, localPorts);
            }
            HdCameraManager hdCameraManager = HdCameraManager.getInstance();
            if (getVianaTarget() == 1) {
                hdCameraManager.setBaseConnectionInfo(addr, remotePorts, localPorts);
                return;
            }
            if (getVianaTarget() == 2) {
                hdCameraManager.updateHdcamNetworkSetting(addr, remotePorts, localPorts);
            }
        }

        /**
         * VIANAの状態をログ出力する.
         * @return VIANAの状態
         */
        private int getP2pState() {
            int vianaState;
            if (viana != null) {
                vianaState = viana.getVianaState();
            } else {
                vianaState = 0;
            }
            String text;
            switch (vianaState) {
                case 0:
                    text = "VianaState:default";
                    break;
                case 1:
                    text = "VianaState:p2p initialized";
                    break;
                case 2:
                    text = "VianaState:p2p starting";
                    break;
                case 3:
                    text = "VianaState:p2p started";
                    break;
                case 4:
                    text = "VianaState:p2p connecting";
                    break;
                case 5:
                    text = "VianaState:p2p connected";
                    break;
                case 6:
                    text = "VianaState:p2p disconnecting";
                    break;
                case 7:
                    text = "VianaState:p2p disconnected";
                    break;
                case 8:
                    text = "VianaState:p2p Arm Mode setting";
                    break;
                default:
                    return vianaState;
            }
            CameraLogger.logInfo(text);
            return vianaState;
        }

        /**
         * Only the first relay drop is handled while relayState is 0. It records the result,
         * pauses the queue, closes the progress view, shows dialog 10019 unless 10006 is showing,
         * and runs onDisconnected on a new thread.
         */
        private void onDisconnectRelay(int instanceId, int result) {
            CameraLogger.logInfo("[Relay] onDisconnectRelayCallback: instanceId=" + instanceId + ", result=" + result);
            if (isRelayStateSet()) {
                return;
            }
            CameraLogger.logTrace("[Relay] Disconnected!");
            setRelayState(result);
            pauseHdcamRequests();
            ViewManager viewManager = ViewManager.getInstance();
            viewManager.dismissProgress();
            if (!viewManager.isDialogShowing(10006)) {
                viewManager.showDialog(10019, "Relay disconnected.\nresult=" + result);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onDisconnected();
                }
            }).start();
        }

        /**
         * A pending cancel turns the finish into a disconnect through onDisconnectCallback.
         * Otherwise house mode 2 is set up and VPQ runs with normalVpqCallback.
         */
        private void handleFinishCfm(RemoteManagerJniDelegate.ST_P2PMM_FinishCfm cfm) {
            CameraLogger.logInfo("onFinishCallback: sessionID=" + cfm.ulP2PSID + ", status=" + cfm.lP2PStatus);
            if (cancelRequested) {
                CameraLogger.logInfo("cancel connect");
                onDisconnectCallback(cfm);
                return;
            }
            if (2 != houseConnector.getHouseMode()) {
                changeHouseMode(2);
            }
            requestVpq(normalVpqCallback);
        }

        private void setConnectionInfoOnly(String addr, int[] remotePorts, int[] localPorts) {
            if (viana != null) {
                viana.setConnectionInfo(addr, remotePorts, localPorts);
            }
        }

        /**
         * -26 and -114 are not retried; mapErrorCode also handles both codes separately.
         */
        private boolean isRetryable(int status) {
            return status != -26 && status != -114;
        }

        private void resetFastConnectInfo() {
            setFastReConnect(false);
            setConnectionInfo(null, null, null);
        }

        private void clearConnectionInfo() {
            setConnectionInfoOnly(null, null, null);
        }

        /**
         * Uses the base area code for target 1 and the camera's for target 2, and the USA code for
         * any other target. Always returns true.
         */
        private boolean setForwardingPlace() {
            HdCameraManager hdCameraManager = HdCameraManager.getInstance();
            int code = AREA_CODE.USA.getCode();
            if (getVianaTarget() == 1) {
                code = hdCameraManager.getBaseAreaCode();
            } else if (getVianaTarget() == 2) {
                code = hdCameraManager.getHdcamAreaCode(hdCameraManager.getHdcamNumber());
            }
            CameraLogger.logTrace("forwarding_place is " + code);
            viana.setForwardingPlace(code);
            return true;
        }

        /**
         * The same MTU value goes to the command sender and to Viana. The type defaults to 1 for
         * any target but 1 or 2.
         */
        private void setAlpsMtu() {
            HdCameraManager hdCameraManager = HdCameraManager.getInstance();
            int target = getVianaTarget();
            int mtuType = 1;
            if (target == 1) {
                mtuType = hdCameraManager.getBaseMtuType();
            } else if (getVianaTarget() == 2) {
                mtuType = hdCameraManager.getHdcamMtuSetting();
            }
            int mtu = hdCameraManager.getResolutionWidth(mtuType);
            hdcamCommandSender.setMtu(mtu);
            viana.setAlpsMtu(mtu);
        }

        /**
         * Prepares the library for fast reconnect. It needs the phone's Viana ID, a certificate
         * hash for targets 1 and 2, a successful init, and initAlps returning 1. Forwarding area
         * and MTU are set before initAlps.
         */
        private boolean initFastConnect() {
            CameraLogger.logInfo("initFastConnect");
            String vianaId = SecuritySettingUtility.getStringOrDefault(appContext.getContentResolver(), "viana_id", "");
            CameraLogger.logTrace("Viana ID is " + vianaId);
            String errorMessage;
            if (vianaId != null && !vianaId.equals("")) {
                HdCameraManager hdCameraManager = HdCameraManager.getInstance();
                String hashValue = null;
                if (getVianaTarget() == 1) {
                    int currentBaseNumber = hdCameraManager.getSelectedBaseNumber();
                    hashValue = SecurityBaseInfoDao.getString(appContext.getContentResolver(), currentBaseNumber,
                            "certificate", "");
                    if (hashValue == null || hashValue.equals("")) {
                        CameraLogger.logErrorTrace("error:HashValue is empty.");
                        return false;
                    }
                } else if (getVianaTarget() == 2) {
                    hashValue = SecurityExtDeviceInfoUtility.getStringValueOrDefault(appContext.getContentResolver(),
                            hdCameraManager.getHdcamNumber(), "certificate", "");
                    if (hashValue == null || hashValue.equals("")) {
                        CameraLogger.logErrorTrace("error:HashValue is empty.");
                        return false;
                    }
                }
                if (initP2p() != 0) {
                    errorMessage = "error:init failed.";
                } else {
                    setForwardingPlace();
                    setAlpsMtu();
                    if (viana.initAlps(vianaId, hashValue) == 1) {
                        return true;
                    }
                    errorMessage = "error:initAlps failed.";
                }
            } else {
                errorMessage = "error:KikiID is empty.";
            }
            CameraLogger.logErrorTrace(errorMessage);
            return false;
        }

        /**
         * 保存済みの接続情報を復元する
         */
        private boolean resumeFastConnect() {
            CameraLogger.logInfo("resumeFastConnect");
            if (getVianaTarget() == 1 && viana.enableConnectionInfo()) {
                return true;
            }
            HdCameraManager hdCameraManager = HdCameraManager.getInstance();
            String address;
            int[] remotePorts;
            int[] localPorts;
            if (getVianaTarget() == 1) {
                address = hdCameraManager.getBaseRemoteAddress();
                remotePorts = hdCameraManager.getBaseRemotePorts();
                localPorts = hdCameraManager.getBaseLocalPorts();
                if (address.isEmpty() || remotePorts[0] == 0 || remotePorts[1] == 0 || remotePorts[2] == 0
                        || localPorts[0] == 0 || localPorts[1] == 0 || localPorts[2] == 0) {
                    return false;
                }
            } else {
                if (getVianaTarget() != 2) {
                    return false;
                }
                if (isForcedNegotiationRequired()) {
                    CameraLogger.logInfo("resumeFastConnect is false in ForcedNegotiation");
                    return false;
                }
                address = hdCameraManager.getHdcamRemoteAddress();
                remotePorts = hdCameraManager.getHdcamRemotePorts();
                localPorts = hdCameraManager.getHdcamLocalPorts();
                if (address.isEmpty() || remotePorts[0] == 0 || remotePorts[1] == 0 || remotePorts[2] == 0
                        || localPorts[0] == 0 || localPorts[1] == 0 || localPorts[2] == 0) {
                    return false;
                }
            }
            viana.setConnectionInfo(address, remotePorts, localPorts);
            return true;
        }

        /**
         * P2P初期化処理
         */
        private int initP2p() {
            int ret = viana.init();
            if (ret == 1) {
                return 0;
            }
            CameraLogger.logErrorTrace("p2pmw Initialization error(" + ret + ")");
            return -4;
        }

        /**
         * P2P接続要求処理
         */
        private int connectP2p() {
            String remoteKikiId = "REMOTE_KIKI_ID_PLACEHOLDER";
            HdCameraManager hdCameraManager = HdCameraManager.getInstance();
            if (getVianaTarget() == 1) {
                int currentBaseNumber = hdCameraManager.getSelectedBaseNumber();
                remoteKikiId = SecurityBaseInfoDao.getString(appContext.getContentResolver(), currentBaseNumber,
                        "viana_id", "");
            } else if (getVianaTarget() == 2) {
                remoteKikiId = SecurityExtDeviceInfoUtility.getStringValueOrDefault(appContext.getContentResolver(),
                        hdCameraManager.getHdcamNumber(), "viana_id", "");
            }
            if (remoteKikiId != null && !remoteKikiId.equals("")) {
                CameraLogger.logTrace("remote kikiID is " + remoteKikiId);
            } else {
                CameraLogger.logErrorTrace("remote kikiID is null !!");
                remoteKikiId = new String();
            }
            return viana.connect(remoteKikiId, KEY_KIKI_ID, (short) 3);
        }

        /**
         * 接続解除処理
         */
        private void vianaDisconnect() {
            CameraLogger.logInfo("vianaDisconnect");
            setVianaTarget(-1);
            if (viana == null) {
                setViannaState(VIANA_STATE_INIT);
                notifyConnectState(false, true);
                return;
            }
            setViannaState(VIANA_STATE_DISCONNECTING);
            if (isRelayActive()) {
                // A zero return waits for onStopRelay to report. A nonzero return resets the relay
                // values and reports at once.
                if (HdvcmManager.getInstance().StopRelay(0) != 0) {
                    CameraLogger.logWarn("StopRelay error");
                    resetRelayState();
                    setViannaState(VIANA_STATE_INIT);
                    if (isRelayErrorState()) {
                        notifyConnectState(true, false);
                        return;
                    }
                    notifyConnectState(false, true);
                }
                return;
            }
            int state = getP2pState();
            switch (state) {
                case 2:
                case 4:
                    CameraLogger.logTrace("Connecting : Disconnection request is discarded.");
                    return;
                case 3:
                    CameraLogger.logTrace("STARTED -> finish");
                    viana.finish();
                    setViannaState(VIANA_STATE_INIT);
                    notifyConnectState(false, true);
                    return;
                case 5:
                case 7:
                    break;
                default:
                    notifyConnectState(false, true);
                    return;
            }
            // The disconnect runs later on the handler's thread; the Viana instance is checked
            // again when the task runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (viana == null) {
                        setViannaState(VIANA_STATE_INIT);
                        notifyConnectState(false, true);
                        return;
                    }
                    viana.disconnect();
                }
            });
        }

        private int getP2pConnectionType() {
            if (viana != null) {
                return viana.getConnectionType();
            }
            return 0;
        }

        private String getLocalAddr() {
            if (viana != null) {
                return viana.getLocalAddr();
            }
            return null;
        }

        private String getRemoteAddr() {
            if (viana != null) {
                return viana.getRemoteAddr();
            }
            return null;
        }

        private int[] getP2pLocalPorts() {
            if (viana != null) {
                return viana.getLocalPorts();
            }
            return null;
        }

        private int[] getP2pRemotePorts() {
            if (viana != null) {
                return viana.getRemotePorts();
            }
            return null;
        }

        /**
         * Does nothing unless an HD camera relay is active. A zero StopRelay return leaves
         * reporting to onStopRelay.
         */
        private void stopRelayForHdcam() {
            CameraLogger.logInfo("stopRelayForHdcam");
            if (isHdcamRelayActive() && HdvcmManager.getInstance().StopRelay(0) != 0) {
                CameraLogger.logWarn("StopRelay error");
                resetRelayState();
                setViannaState(VIANA_STATE_INIT);
                if (isRelayErrorState()) {
                    notifyConnectState(true, false);
                    return;
                }
                notifyConnectState(false, true);
            }
        }

        private void initForcedNegotiationRequired() {
            viana.initForcedNegotiationRequired();
        }

        private void setForcedNegotiationRequired() {
            viana.setForcedNegotiationRequired();
        }

        private boolean isForcedNegotiationRequired() {
            return viana.isForcedNegotiationRequired();
        }

        /**
         * Stored per target: base or HD camera. With target -1 nothing is stored.
         */
        public void setFastReConnect(boolean fastReConnect) {
            CameraLogger.logTrace("[FastConnect]set fastReConnect is " + fastReConnect);
            HdCameraManager hdCameraManager = HdCameraManager.getInstance();
            if (getVianaTarget() == 1) {
                hdCameraManager.setBaseFastReconnect(fastReConnect);
                return;
            }
            if (getVianaTarget() == 2) {
                hdCameraManager.setFastReconnect(fastReConnect);
            }
        }

        /** 高速再接続が可能かを返す **/
        public boolean isFastReConnect() {
            HdCameraManager hdCameraManager = HdCameraManager.getInstance();
            boolean fastReConnect;
            if (getVianaTarget() == 1) {
                fastReConnect = hdCameraManager.isBaseFastReconnect();
            } else if (getVianaTarget() == 2) {
                fastReConnect = hdCameraManager.isHdcamFastReconnect();
            } else {
                fastReConnect = false;
            }
            CameraLogger.logTrace("[FastConnect]get fastReConnect is " + fastReConnect);
            return fastReConnect;
        }
    }

    // ---- names the callers use (joined to the members above where one stands) ----
    private boolean connected = false;
    private boolean connecting = false;
    private boolean videoReceiving = false;

    /**
     * Returns only the flag set by setConnected; the VIANA state is not consulted.
     */
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean flag) {
        connected = flag;
    }

    public void setConnecting(boolean flag) {
        connecting = flag;
    }

    public void setVideoReceiving(boolean flag) {
        videoReceiving = flag;
    }

    /**
     * Like resetConnection and resetState, this clears only Viana's connection info.
     */
    public void reset() {
        resetConnectionSettings();
    }

    public void resetConnection() {
        resetConnectionSettings();
    }

    /** Connects to the HD camera (VIANA target 2) again. */
    public boolean reconnect() {
        return vianaConnect(2);
    }

    public void resetState() {
        resetConnectionSettings();
    }

    public String getMacAddress() {
        return getOwnMacAddress();
    }

    /**
     * These five names all return isHomeConnected, the selected camera reached without the relay
     * flag.
     */
    public boolean isHomeNetworkConnected() {
        return isHomeConnected();
    }

    public boolean isConnectedHome() {
        return isHomeConnected();
    }

    public boolean isHomeIn() {
        return isHomeConnected();
    }

    public boolean isInHouse() {
        return isHomeConnected();
    }

    public boolean isHomeNetwork() {
        return isHomeConnected();
    }

    /**
     * Returns the relay flag for the selected camera.
     */
    public boolean isOutsideConnection() {
        return isRelayConnected();
    }

    public String getServerAddress() {
        return getConnectionAddress();
    }

    public void disconnectHmdect() {
        executeDisconnect();
    }

    public void closeConnection() {
        executeDisconnect();
    }

    public void stopVianaRetry() {
        setVianaRetry(0);
    }

    public boolean isVianaMode() {
        return isVianaConnected();
    }

    public boolean checkVianaConnection(int target) {
        return isVianaConnectedTo(target);
    }

    public String getWifiBssid() {
        return getBssid(getConnectedWifiSsid());
    }

    public void disableWifi() {
        disconnectWifi();
    }

    /**
     * Reports the HD camera login flag, not whether a link exists.
     */
    public boolean isHdcamConnected() {
        return isHdcamLoggedIn();
    }

    public boolean isHdcamWifiConnection() {
        return isWifiConnected();
    }

    public boolean setBitrate(int rate) {
        return changeStreamRate(rate);
    }

    public void sendCameraEnd() {
        requestStopPlayHdcam();
    }

    public void cancelWifiOperation() {
        requestAbort();
    }

    private static String formatIpv4(int addr) {
        return (addr & 0xff) + "." + ((addr >> 8) & 0xff) + "." + ((addr >> 16) & 0xff) + "." + ((addr >> 24) & 0xff);
    }

    /**
     * Empty string when no DHCP info is available.
     */
    public String getGatewayAddress() {
        DhcpInfo info = getDhcpInfo();
        return info == null ? "" : formatIpv4(info.gateway);
    }

    public String getSubnetMask() {
        DhcpInfo info = getDhcpInfo();
        return info == null ? "" : formatIpv4(info.netmask);
    }

    public boolean startHouseMode() {
        return startHdcamMode();
    }

    public boolean isTargetConnected(int target) {
        return isVianaConnectedTo(target);
    }

    public boolean isRelayModeActive() {
        return isRelayActive();
    }

    public boolean isNetworkReady() {
        return isNetworkConnected();
    }

    /** 0: Wi-Fi connected, 1: disconnected, 2: authentication error; passed on to the listeners as a connect step. */
    public void onWifiEvent(int event) {
        for (WifiListener listener : listeners) {
            listener.onConnectStep(event);
        }
    }

    /**
     * Sets the SSID to connect to and tells whether the phone is on it already (false: it is on
     * another access point).
     */
    public boolean setWifiCredentials(String targetSsid, String connectedSsid) {
        setTargetSsid(targetSsid);
        return networkManager.ssidEquals(targetSsid, connectedSsid);
    }

    /** True when the phone is on the given access point. */
    public boolean connectWifiSsid(String ssid) {
        ensureNetworkManager();
        return networkManager.isConnectedTo(ssid);
    }

    /**
     * The network manager's HTTP port, with no relay check, unlike getBasePort.
     */
    public int getWifiPort() {
        ensureNetworkManager();
        return networkManager.getHttpPort();
    }

    public void resetNetworkState() {
        unbindProcessNetwork();
    }

    public int getUserHouseState() {
        return getHouseMode();
    }

    public boolean isInsideHome(int hdcamNumber) {
        return isInHomeNetwork(hdcamNumber);
    }

    /** Resets the stream controller's state before a stream starts. */
    public void prepareStream() {
        ensureStreamController();
        houseConnector.resetState();
    }

    /** The live view's house mode, set before the live stream starts. */
    public void setStartScreen(int mode) {
        ensureStreamController();
        houseConnector.setHouseMode(mode);
    }

    /** A recording transfer keeps the stream alive; throws when no camera is selected. */
    public boolean isRecordingActive() throws HdcamRequestManager.CameraDisconnectedException {
        if (HdCameraManager.getInstance().getHdcamNumber() == -1) {
            throw new HdcamRequestManager.CameraDisconnectedException("Not connected to the HD camera.");
        }
        ensureStreamController();
        return houseConnector.isKeepAliveRunning();
    }

    /** Security type (0 open, 1 WEP, 2 PSK, 3 EAP) of the phone's current Wi-Fi. */
    public int getConnectedSecurityType() {
        ensureNetworkManager();
        return networkManager.getSecurityType();
    }

    /** Network id of the phone's current Wi-Fi (-1 when none). */
    public int getConnectedNetworkId() {
        ensureNetworkManager();
        return networkManager.getNetworkId();
    }

    /** After set-up the camera's access point is released, so the phone returns to its own network. */
    public void refreshNetwork() {
        ensureNetworkManager();
        networkManager.releaseAccessPoint();
    }

    /** A network request for the SoftAP is out and not yet answered. */
    public boolean isSoftApConnecting() {
        ensureNetworkManager();
        return networkManager.isNetworkRequested() && !networkManager.hasBoundNetwork();
    }

    /**
     * Joins the access point. The addressing values (static or the SoftAP's) are only logged:
     * the platform assigns addresses on the networks this app requests.
     */
    public boolean connectWithSettings(String ssid, String password, int securityType, String ipAddress,
            String gateway, String subnetMask, String dns) {
        CameraLogger.logTrace("connectWithSettings ssid:" + ssid + " ip:" + ipAddress + " gw:" + gateway
                + " mask:" + subnetMask + " dns:" + dns);
        ensureNetworkManager();
        return networkManager.connect(ssid, password, securityType, null, null, null, null);
    }

    /** Joins the access point with the Wi-Fi password held by the camera settings. */
    public boolean connectWifi(String ssid) {
        return connectWifi(ssid, HdCameraManager.getInstance().getPassword());
    }

    /** From API 29 on: the requested network is up and the process is bound to it. */
    public boolean isWifiConfigured() {
        ensureNetworkManager();
        return networkManager.hasBoundNetwork();
    }

    /** The scan capabilities ("[WPA2-PSK-CCMP]"...) of the access point. */
    public String getCapabilities(String ssid) {
        ensureNetworkManager();
        return networkManager.getCapabilities(ssid);
    }

    /** Viana is on the given target while an HD camera is chosen to connect next. */
    public boolean isConnectReserved(int target) {
        return getVianaTarget() == target && HdCameraManager.getInstance().getHdcamNumber() != -1;
    }

    /**
     * Throws when no HD camera record is selected; otherwise returns the auto-login setting.
     */
    public boolean isAutoLoginAvailable() throws HdcamRequestManager.HdcamStateException {
        if (HdCameraManager.getInstance().getSelectedHdcamRecord() == null) {
            throw new HdcamRequestManager.HdcamStateException("No HD camera selected.");
        }
        return HdCameraManager.getInstance().isAutoLoginEnabled();
    }
}
