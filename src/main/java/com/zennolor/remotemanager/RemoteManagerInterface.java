/*
 * Gives the app one shared entry point to the native remote-manager layer: the constructor builds
 * a RemoteManagerJni with this object as its delegate and runs its init once. WebSocket use is
 * initialized on the first wssConnect and reset by wssTerminate. The VIANA path is meant to run in
 * the order hnc800vInit, hnc800vStartFirst, hnc800vStartSecond, hnc800vConnect, hnc800vDisconnect,
 * hnc800vFinish, and the steps pass their data to native code by writing fields on mJni before
 * each call. Native callbacks come back through the delegate methods: WebSocket events go to every
 * registered listener, while relay and VIANA events go only to the pair set by startHdcamMode.
 */
package com.zennolor.remotemanager;

import android.content.Context;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RemoteManagerのアプリ向け窓口です(シングルトン)。<br>
 * RemoteManagerJniを包み、WebSocket(Kick)、VIANA(P2P)、リレー、認証コード取得の機能を公開し、
 * ネイティブからのコールバックを登録されたリスナーへ振り分けます。
 */
public class RemoteManagerInterface implements RemoteManagerJniDelegate {

    /** VIANAの状態(org.quaberix.p2pmwlib.VianaのP2P_*と同じ値) */
    private static final int P2P_DEFAULT = 0;
    private static final int P2P_INITIALIZED = 1;
    private static final int P2P_STARTED = 3;
    private static final int P2P_CONNECTING = 4;
    private static final int P2P_DISCONNECTING = 6;
    /** p2pmwの成功値 */
    private static final int P2PMM_RETURN_OK = 1;
    /** wssInitializeの成功値 */
    private static final int WSS_INITIALIZE_OK = 0;
    /** WebSocketサーバの接続先。空のときはライブラリが持つ接続先を使う */
    private static final String WSS_SERVER_ENDPOINT = "";
    /** WebSocketセッションのタイムアウト(秒) */
    private static final long WSS_SESSION_TIMEOUT = 0;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RemoteManagerInterface sInstance = null;

    private final RemoteManagerJni mJni;
    /**
     * Result of the single mJni.init call in the constructor; it is never retried, and
     * startHdcamMode reports it.
     */
    private final boolean mLibInitialized;
    /**
     * Copy-on-write, so a callback loop walks a snapshot and a listener added during dispatch does
     * not disturb it.
     */
    private final List<RemoteManagerInterfaceListener> mListeners = new CopyOnWriteArrayList<RemoteManagerInterfaceListener>();
    /**
     * Set by startHdcamMode and cleared by stopHdcamMode; relay and VIANA callbacks are dropped
     * while these are null.
     */
    private RemoteManagerInterfaceRelayListener mRelayListener = null;
    private RemoteManagerInterfaceVianaListener mVianaListener = null;
    /**
     * Local record of the VIANA state, using the P2P_* values; it changes here and through
     * hnc800p2pSetState.
     */
    private int mP2pState = P2P_DEFAULT;
    /**
     * Read and written only inside the synchronized wssConnect and wssTerminate.
     */
    private boolean mWssInitialized = false;
    /**
     * Filled from the last reqestAuthCodeFromPanaServer call; both stay empty until then.
     */
    private String mAuthcode = "";
    private String mState = "";

    private RemoteManagerInterface() {
        mJni = new RemoteManagerJni(this);
        mLibInitialized = mJni.init();
        Logging.log(Logging.DEBUG, "RemoteManager initLib:" + mLibInitialized);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized RemoteManagerInterface getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteManagerInterface();
        }
        return sInstance;
    }

    private Context getContext() {
        return ModelInterface.getInstance().getAppContext();
    }

    /**
     * リスナーを登録します。同じリスナーは一度だけ登録されます。
     */
    public void addListener(RemoteManagerInterfaceListener listener) {
        // Null is ignored and duplicates are detected with equals, so a listener receives each
        // event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    // WebSocket(Kick)
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

    /**
     * WebSocketへ接続します。初回はpairingIdを自機ID、uuidを送信先IDとして初期化します。
     */
    public synchronized boolean wssConnect(String pairingId, String uuid) {
        if (!mWssInitialized) {
            String certDir = mJni.wscert_GetCertDir();
            // A missing cert directory becomes an empty string, which is passed as both
            // certificate paths.
            if (certDir == null) {
                certDir = "";
            }
            int ret = mJni.wss_Initialize(getContext(), WSS_SERVER_ENDPOINT, certDir, certDir,
                    pairingId, uuid, true, WSS_SESSION_TIMEOUT);
            Logging.log(Logging.DEBUG, "wssInitialize:" + ret);
            // On failure the flag stays false, so the next wssConnect tries initialization again.
            if (ret != WSS_INITIALIZE_OK) {
                return false;
            }
            mWssInitialized = true;
        }
        // Once initialized, later calls go straight to connecting.
        return mJni.wss_Connect();
    }

    /**
     * Kickリクエストを送信します。送信できないときは-1が返り、info.kickIdに採番されたIDが入ります。
     */
    public int wssSendKickRequest(WssKickReqInfo info) {
        return mJni.wss_SendKickRequest(info);
    }

    public boolean wssSetReceiveFilter(String[] targets) {
        return mJni.wss_SetReceiveFilter(targets);
    }

    public boolean wssSecureClearSession(String uuid) {
        return mJni.wss_ClearSession(uuid);
    }

    /**
     * 接続を一度切ってから張り直します。
     */
    public synchronized boolean wssReconnect() {
        // The result of the disconnect is ignored; only the new connect result is returned.
        mJni.wss_Disconnect();
        return mJni.wss_Connect();
    }

    /**
     * WebSocketを終了します。次のwssConnectで初期化からやり直します。
     */
    public synchronized boolean wssTerminate() {
        boolean ret = mJni.wss_Terminate();
        // Cleared whatever wss_Terminate returns, so the next wssConnect initializes again even
        // after a failed terminate.
        mWssInitialized = false;
        return ret;
    }

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    // HDカメラ(VIANA/リレー)
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

    /**
     * HDカメラモードを開始し、リレーとVIANAのコールバックの送り先を設定します。
     */
    public boolean startHdcamMode(RemoteManagerInterfaceRelayListener relayListener,
                                  RemoteManagerInterfaceVianaListener vianaListener) {
        mRelayListener = relayListener;
        mVianaListener = vianaListener;
        // The listeners are stored even when the library failed to initialize; callers must check
        // the return value.
        return mLibInitialized;
    }

    public void stopHdcamMode() {
        mRelayListener = null;
        mVianaListener = null;
    }

    public void setForcedNegotiationRequired(int required) {
        // Stored on mJni and copied into ucConnectType by hnc800vConnect, so it must be set before
        // connecting.
        mJni.ulForcedNegotiationRequired = required;
    }

    public int getForcedNegotiationRequired() {
        return mJni.ulForcedNegotiationRequired;
    }

    public void hnc800setForwardingPlace(int place) {
        mJni.forwarding_place = place;
    }

    public int hnc800p2pGetState() {
        return mP2pState;
    }

    public void hnc800p2pSetState(int state) {
        mP2pState = state;
    }

    public String hnc800getCAPath() {
        // Turns the fixed-size byte field that hnc800vInit fills back into a String.
        return RemoteManagerJniDelegate.Converter.byteFieldToString(mJni.strSslCaPath);
    }

    /**
     * CA証明書のパスを設定し、VIANAを初期化します。成功すると状態はINITIALIZEDになります。
     */
    public int hnc800vInit() {
        Context context = getContext();
        String certDir = mJni.wscert_GetCertDir();
        // With no cert directory the previous strSslCaPath is kept as it is.
        if (certDir != null) {
            mJni.strSslCaPath = toField(certDir, mJni.strSslCaPath.length);
        }
        int ret = mJni.viana_SetSslCaPath(context);
        // If setting the CA path fails, p2pmw_Initialize is not called and the state stays
        // unchanged.
        if (ret != P2PMM_RETURN_OK) {
            return ret;
        }
        ret = mJni.p2pmw_Initialize(context);
        if (ret == P2PMM_RETURN_OK) {
            // Only success moves the state to INITIALIZED; any other result is returned and the
            // state is left unchanged.
            mP2pState = P2P_INITIALIZED;
        }
        return ret;
    }

    /**
     * 開始の前半: 機器IDを設定します。成功で1を返します。
     */
    public int hnc800vStartFirst(String uid) {
        mJni.stKikiID_st = toField(uid, mJni.stKikiID_st.length);
        // p2pmw_SetKikiId receives only the context, so the ID goes through the stKikiID_st field
        // written just before; its boolean result is mapped to 1 or 0.
        return mJni.p2pmw_SetKikiId(getContext()) ? P2PMM_RETURN_OK : 0;
    }

    /**
     * 開始の後半: P2Pを開始します。開始結果はp2pmwNotifyInitCBで通知されます。
     */
    public int hnc800vStartSecond() {
        return mJni.p2pmw_Start(getContext());
    }

    public int hnc800vConnect(String targetKikiId, short targetPortNumber) {
        // The target ID is cut to the field length by toField, and the connect type comes from the
        // forced-negotiation value.
        mJni.stKikiID_ct = toField(targetKikiId, mJni.stKikiID_ct.length);
        mJni.usPort_ct = targetPortNumber;
        mJni.ucConnectType = mJni.ulForcedNegotiationRequired;
        // Set before the call; a failed call falls back to STARTED, while success leaves
        // CONNECTING until hnc800p2pSetState changes it.
        mP2pState = P2P_CONNECTING;
        int ret = mJni.p2pmw_Connect(getContext());
        if (ret != P2PMM_RETURN_OK) {
            mP2pState = P2P_STARTED;
        }
        return ret;
    }

    public int hnc800vDisconnect() {
        // Set whatever p2pmw_Disconnect returns.
        mP2pState = P2P_DISCONNECTING;
        return mJni.p2pmw_Disconnect(getContext());
    }

    public int hnc800vFinish() {
        // Does not change mP2pState; the caller updates it through hnc800p2pSetState.
        return mJni.p2pmw_Finish(getContext());
    }

    /**
     * 端末のIPアドレス(Wi-Fi、なければ他のインターフェース)を返します。
     */
    public String getLocalAddress() {
        Context context = getContext();
        // Wi-Fi comes first; if both lookups return null, null is returned.
        String address = RemoteManagerUtil.getWifiIpAddress(context);
        if (address == null) {
            address = RemoteManagerUtil.getOtherIpAddress(context);
        }
        return address;
    }

    public boolean hnc800startMediaRelay(String targetIpAddress, String securityHeader) {
        return mJni.startMediaRelay(targetIpAddress, securityHeader);
    }

    public boolean hnc800startRelay(String targetIpAddress, String securityHeader, String socketaddress,
                                    String auth, String account, int interval) {
        // The local address is looked up on each call, account is passed before auth, and
        // securityHeader only counts as present or absent.
        return mJni.startRelay(getLocalAddress(), targetIpAddress, account, auth, socketaddress, interval,
                securityHeader != null);
    }

    public boolean hnc800stopRelay(int errorCode) {
        return mJni.stopRelay(errorCode);
    }

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    // 認証コード
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

    /**
     * 認証サーバから認証コードを取得します。結果はgetAuthcodeFromPanaServer/getStateFromPanaServerで
     * 読み出します。
     */
    public int reqestAuthCodeFromPanaServer(String id, String pass, String clientId, String caCertPath,
                                            String state, int vianaSwitch) {
        // The state goes in through the shared object, and the native call writes the auth code
        // and state back into it.
        RemoteManagerJni.SendReceiveObject object = new RemoteManagerJni.SendReceiveObject();
        object.setState(state);
        int result = mJni.reqestAuthCodeFromPanaServer(id, pass, clientId, caCertPath, object, vianaSwitch);
        // Both values are copied whatever result is, so they can hold stale or empty data after a
        // failure.
        mAuthcode = object.getAuthcode();
        mState = object.getState();
        return result;
    }

    public String getAuthcodeFromPanaServer() {
        return mAuthcode;
    }

    public String getStateFromPanaServer() {
        return mState;
    }

    /**
     * Encodes text in the platform default charset into a zero-filled array of exactly size bytes,
     * so the text must not be null. For example, "AB" with size 4 gives 0x41 0x42 0 0. Ten bytes
     * of text with size 8 keep only the first 8 bytes, with no zero at the end, and a multibyte
     * character at the edge can be cut.
     */
    private static byte[] toField(String text, int size) {
        byte[] field = new byte[size];
        byte[] src = text.getBytes(Charset.defaultCharset());
        System.arraycopy(src, 0, field, 0, Math.min(src.length, size));
        return field;
    }

    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    // RemoteManagerJniDelegate
    //::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

    @Override
    public void onReceiveChangeState(int sessionId, int state) {
        // The session ID is dropped here; listeners get only the new state.
        for (RemoteManagerInterfaceListener listener : mListeners) {
            listener.onWssChangeStatus(state);
        }
    }

    @Override
    public void onReceiveKickResponse(int sessionId, int result) {
        for (RemoteManagerInterfaceListener listener : mListeners) {
            listener.onWssReceiveKickResponse(sessionId, result);
        }
    }

    @Override
    public void onReceiveKickRequest(WssKickReqInfo info) {
        for (RemoteManagerInterfaceListener listener : mListeners) {
            listener.onWssReceiveKickRequest(info);
        }
    }

    @Override
    public void onReceiveSSLError(String errStr) {
        for (RemoteManagerInterfaceListener listener : mListeners) {
            listener.onWssReceiveSslError(errStr);
        }
    }

    @Override
    public void onCallbackStartRelay(int relayServerID, int relayServerNum, int port) {
        // Copied to a local first, so a stopHdcamMode on another thread between the null check and
        // the call cannot cause a NullPointerException.
        RemoteManagerInterfaceRelayListener listener = mRelayListener;
        if (listener != null) {
            listener.onCallbackStartRelay(relayServerID, relayServerNum, port);
        }
    }

    @Override
    public void onCallbackStopRelay(int relayServerID, int relayServerNum) {
        RemoteManagerInterfaceRelayListener listener = mRelayListener;
        if (listener != null) {
            listener.onCallbackStopRelay(relayServerID, relayServerNum);
        }
    }

    @Override
    public void onCallbackDisconnectRelay(int relayServerID, int relayServerNum) {
        RemoteManagerInterfaceRelayListener listener = mRelayListener;
        if (listener != null) {
            listener.onCallbackDisconnectRelay(relayServerID, relayServerNum);
        }
    }

    @Override
    public void p2pmwNotifyFinishCB(ST_P2PMM_NotifyFinish notifyFinish) {
        // Uses the same local copy as the relay callbacks; VIANA events that arrive after
        // stopHdcamMode are discarded.
        RemoteManagerInterfaceVianaListener listener = mVianaListener;
        if (listener != null) {
            listener.p2pmwNotifyFinishCB(notifyFinish);
        }
    }

    @Override
    public void p2pmwFinishReqCB(ST_P2PMM_FinishCfm finishCfm) {
        RemoteManagerInterfaceVianaListener listener = mVianaListener;
        if (listener != null) {
            listener.p2pmwFinishReqCB(finishCfm);
        }
    }

    @Override
    public void p2pmwNotifyInitCB(ST_P2PMM_NotifyInitCfm initCfm) {
        RemoteManagerInterfaceVianaListener listener = mVianaListener;
        if (listener != null) {
            listener.p2pmwNotifyInitCB(initCfm);
        }
    }

    @Override
    public void p2pmwConnectReqCB(ST_P2PMM_ConnectCfm connectCfm) {
        RemoteManagerInterfaceVianaListener listener = mVianaListener;
        if (listener != null) {
            listener.p2pmwConnectReqCB(connectCfm);
        }
    }

    @Override
    public void p2pmwNetworkStatCB(ST_P2PMM_NetworkStatCfm networkStatCfm) {
        RemoteManagerInterfaceVianaListener listener = mVianaListener;
        if (listener != null) {
            listener.p2pmwNetworkStatCB(networkStatCfm);
        }
    }

    @Override
    public void p2pmwRelayRequiredCB(ST_P2PMM_RelayRequiredCfm relayRequiredCfm) {
        RemoteManagerInterfaceVianaListener listener = mVianaListener;
        if (listener != null) {
            listener.p2pmwRelayRequiredCB(relayRequiredCfm);
        }
    }
}
