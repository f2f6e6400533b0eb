/*
 * Bridges Java to a set of native libraries. It loads them when the class initializes and exposes
 * thin package-private wrappers for certificate handling, a WebSocket kick-request link, media
 * relay, a switcher, and the p2pmw calls. Many native methods take no arguments, so data moves
 * through instance fields instead. The wrappers fill fields such as primElbUrl or primParam before
 * a call and read primKickId afterwards, and the private callback methods copy fields such as
 * globalAddr or the _ccb group into RemoteManagerJniDelegate structures before handing them to the
 * listener. The Wi-Fi address, connection flag and MAC bytes are refreshed into fields before
 * several p2pmw calls, and incoming kick parameters build up in mReceiveKickRequest through
 * setReceiveParam until receiveKickRequest delivers them.
 */
package com.zennolor.remotemanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * RemoteControl Jniクラス。
 */
class RemoteManagerJni {

    static {
        // The C++ shared runtime is loaded first so that it is already present when the libraries
        // that follow are loaded. A missing library throws UnsatisfiedLinkError, which makes class
        // initialization fail.
        System.loadLibrary("c++_shared");
        // The name constants are declared near the end of the class, but they are compile-time
        // constant strings, so they already hold their values when this static block runs.
        System.loadLibrary(RemoteManagerJni.CURRENT_P2PMW_LIB);
        System.loadLibrary(RemoteManagerJni.WEBSOCKET_CERT_LIB);
        System.loadLibrary(RemoteManagerJni.WEBSOCKET_RELAY_LIB);
        System.loadLibrary(RemoteManagerJni.WEBSOCKET_DP_LIB);
        System.loadLibrary(RemoteManagerJni.REMOTE_MANAGER_LIB);
    }

    private native boolean initLib();
    private native String wscertGetCertDir();
    private native boolean wscertSetCertDir(String directory, String baseName);
    private native boolean wscertRequestCsr(String subjectName);
    private native boolean wscertStoreCert(String cert, String private_key, String mode);
    private native boolean wscertDeleteCert(String deleteCert);
    private native boolean wssSetReceiveFilter(String[] parameterNeed);
    private native boolean relayStartMediaRelay(String remote, String relay);
    private native void relayStopMediaRelay();
    private native boolean switcherStart(SwitcherInfo param);
    private native boolean switcherStop(int handle);
    private native boolean switcherIsProcessing(int handle);
    private native boolean relayStartRelay(String localIp, String remoteIp, String remoteId, String pairingId, String relayId, int mediaId, boolean videoProtocol);
    private native boolean relayStopRelay(int mediaId);
    private native int wssInitialize();
    private native boolean wssConnect();
    private native boolean wssDisconnect();
    private native boolean wssTerminate();
    private native int wssGetConnectionStatus();
    private native int wssSendRequest(String targetId);
    private native boolean wssClearSession(String targetId);
    private native String wssGetNoticeInfoMessage();
    private native boolean wssGetKeyEmergencyStopFlag();

    private native int p2pmwSetSslCaPath();
    private native int p2pmwReadSignedKikiId();
    private native int p2pmwGetKikiId();
    private native int p2pmwSetKikiId();
    private native int p2pmwSetSelfIdPath();
    private native int p2pmwStart();
    private native int p2pmwInitialize();
    private native int p2pmwConnect();
    private native int p2pmwDisconnect();
    private native int p2pmwFinish();

    private native int p2pmwSetSettingInfo();
    private native int p2pmwSetDevParam();
    /**
     * Only the int comes back as a return value; anything else has to come back through
     * returnObject, whose class offers setters for authcode and state.
     */
    private native int getAuthCodeFromPanaAuthServer(String client_id, String client_secret, String redirect_uri, String mac_address, SendReceiveObject returnObject, int viana_switch);

    // WSS kick link callback function
    private void receiveKickRequest(String target_id) {
        // The object delivered here is the one setReceiveParam has been filling, now stamped with
        // the target id. It is only replaced when a parameter with index 0 arrives.
        if (mListener != null) {
            mReceiveKickRequest.targetId = target_id;
            mListener.onReceiveKickRequest(mReceiveKickRequest);
        }
    }

    private void receiveKickResponse(int kickid, int kicktype) {
        if (mListener != null) {
            mListener.onReceiveKickResponse(kickid, kicktype);
        }
    }

    private void receiveSSLError(String error_code) {
        if (mListener != null) {
            mListener.onReceiveSSLError(error_code);
        }
    }

    private void receiveChangeStatus() {
        if (mListener != null) {
            // This callback has no arguments, so primPreStatus and primNowStatus must already hold
            // the old and new states when it is called. Nothing in this class assigns them.
            mListener.onReceiveChangeState(primPreStatus, primNowStatus);
        }
    }

    // WSS kick link wrapper functions
    String wscert_GetCertDir() {
        return wscertGetCertDir();
    }

    boolean wscert_SetCertDir(String getFilePath, String mode) {
        // The second argument is passed to the native baseName parameter whatever the caller named
        // it.
        return wscertSetCertDir(getFilePath, mode);
    }

    boolean wscert_RequestCsr(String get_cname) {
        return wscertRequestCsr(get_cname);
    }

    boolean wscert_StoreCert(String cert_text, String key_text, String flags) {
        return wscertStoreCert(cert_text, key_text, flags);
    }

    boolean wscert_DeleteCert(String deleteCert) {
        return wscertDeleteCert(deleteCert);
    }

    /**
     * The endpoint, paths, own id and target id are stored as UTF-8 bytes in the prim fields, and
     * the target id is also kept in both mTargetIdInit and mTargetIdSend. wssInitialize is called
     * only after all fields are set because it takes no parameters. A null string argument throws
     * NullPointerException from getBytes.
     */
    int wss_Initialize(Context context, String ssServerEndpoint, String absCaCertPath, String absDeviceCertPath, String ownDeviceId, String targetId, boolean secureFlag, long sessionTimeout) {
        try {
            primElbUrl = ssServerEndpoint.getBytes("UTF-8");
            primCaPath = absCaCertPath.getBytes("UTF-8");
            primDeviceIdPath = absDeviceCertPath.getBytes("UTF-8");
            primOwnDeviceId = ownDeviceId.getBytes("UTF-8");
            mTargetIdInit = targetId;
            mTargetIdSend = targetId;
            primTargetId = mTargetIdInit.getBytes("UTF-8");
            primSecureFlag = secureFlag;
            primLimitTime = sessionTimeout;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is supported on every Java platform, so this branch of returning 1 is not
            // expected to run in practice.
            return 1;
        }
        return wssInitialize();
    }

    boolean wss_Connect() {
        return wssConnect();
    }

    boolean wss_Disconnect() {
        return wssDisconnect();
    }

    boolean wss_Terminate() {
        return wssTerminate();
    }

    int wss_GetConnectionStatus() {
        return wssGetConnectionStatus();
    }

    /**
     * Each parameter's paramSize and paramType go into parallel arrays, and all param buffers are
     * joined into one primParam block. For example, two parameters with capacities 4 and 8 give a
     * 12-byte primParam, with the first buffer in bytes 0 to 3 and the second in bytes 4 to 11.
     * paramNum must not exceed paramInfo.size(), and each buffer must be array-backed, because
     * array() is used.
     */
    int wss_SendKickRequest(WssKickReqInfo kickreq) {
        primParamSize = new int[kickreq.paramNum];
        primParamType = new int[kickreq.paramNum];
        int size = 0;

        for (int i = 0; i < kickreq.paramNum; i++) {
            primParamSize[i] = kickreq.paramInfo.get(i).paramSize;
            primParamType[i] = kickreq.paramInfo.get(i).paramType;
            // The total size comes from capacity, not paramSize, so it matches the length of each
            // buffer's whole backing array copied below. The two agree for buffers made by
            // ByteBuffer.allocate.
            size = size + kickreq.paramInfo.get(i).param.capacity();
        }
        // 引数を変換
        ByteBuffer tmparray = ByteBuffer.allocate(size);
        for (int i = 0; i < kickreq.paramNum; i++) {
            tmparray.put(kickreq.paramInfo.get(i).param.array());
        }
        primParam = tmparray.array();

        // The destination is the request's own targetId, not mTargetIdSend.
        int kickres = wssSendRequest(kickreq.targetId);
        // primKickId is read only after the native call returns, so the kick id is taken from
        // whatever value that field holds at that point.
        kickreq.kickId = primKickId;
        return kickres;
    }


    boolean wss_ClearSession(String deviceId) {
        return wssClearSession(deviceId);
    }

    String wss_GetNoticeInfoMessage() {
        return wssGetNoticeInfoMessage();
    }


    boolean wss_GetKeyEmergencyStopFlag() {
        return wssGetKeyEmergencyStopFlag();
    }

    boolean wss_SetReceiveFilter(String[] filters) {
        return wssSetReceiveFilter(filters);
    }

    /**
     * Constructor
     * @param listener listener
     */
    RemoteManagerJni(RemoteManagerJniDelegate listener) {
        // The receive and relay callbacks skip delivery when the listener is null. finishCB,
        // initCB and the other p2pmw callbacks call it without a check, so those paths need a
        // non-null listener.
        mListener = listener;
    }

    /**
     * ライブラリ機能のイニシャライズを行う。
     * @return 結果<br>
     *         true: 成功。<br>
     *         false: 失敗。<br>
     */
    boolean init() {
        return initLib();
    }

    /**
     * CA証明書の変更
     * @param context コンテキスト
     */
    int viana_SetSslCaPath(Context context) {
        // The MAC bytes are refreshed first and then the Wi-Fi address and flag, so the fields are
        // current before the argument-less native call.
        updateMacAddress(context);
        updateIpAddress(context);
        return p2pmwSetSslCaPath();
    }

    /**
     * 署名付き機器IDの読み出し
     * @param context コンテキスト
     */
    int p2pmw_ReadSignedKikiId(Context context) {
        // strDeviceId is cleared to 512 zero bytes before each read, so no bytes from an earlier
        // device id remain in the buffer.
        Arrays.fill(strDeviceId, (byte) 0);
        return p2pmwReadSignedKikiId();
    }

    /**
     * RemoteInitializeの変更
     * @param context コンテキスト
     */
    int p2pmw_Initialize(Context context) {
        // Refreshes ip_address_wifi and isConnectedWifi before initializing.
        updateIpAddress(context);
        return p2pmwInitialize();
    }

    /**
     * RemoteDavice_Idの変更
     * @param context コンテキスト
     */
    int p2pmw_SetSelfIdPath(Context context) {
        return p2pmwSetSelfIdPath();
    }

    /**
     * RemoteaStartの変更
     * @param context コンテキスト
     */
    int p2pmw_Start(Context context) {
        updateIpAddress(context);
        return p2pmwStart();
    }

    /**
     * RemotesetKikiIDの変更
     * @param context コンテキスト
     */
    boolean p2pmw_SetKikiId(Context context) {
        updateIpAddress(context);
        // A native result of 0 means success and becomes true; any nonzero code becomes false and
        // the code itself is lost.
        return p2pmwSetKikiId() == 0;
    }

    /**
     * p2pmwGetKikiIdの変更
     * @param context コンテキスト
     */
    boolean p2pmw_GetKikiId(Context context) {
        updateIpAddress(context);
        return p2pmwGetKikiId() == 0;
    }

    /**
     * p2pmw_SetSettingInfoの変更
     * @param context コンテキスト
     */
    int p2pmw_UpdateAddressInfo(Context context) {
        // Unlike most p2pmw wrappers, only the MAC address is refreshed here, not the IP address
        // or connection flag.
        updateMacAddress(context);
        return p2pmwSetSettingInfo();
    }

    /**
     * 認証サーバから認証コードを取得する
     */
    int reqestAuthCodeFromPanaServer(
            String client_id,
            String client_secret,
            String redirect_uri,
            String mac_address,
            SendReceiveObject returnObject,
            int viana_switch) {
            return getAuthCodeFromPanaAuthServer(client_id,
                                                 client_secret,
                                                 redirect_uri,
                                                 mac_address,
                                                 returnObject,
                                                 viana_switch);
    }

    /**
     * p2pmw_Connectの変更
     * @param context コンテキスト
     */
    int p2pmw_Connect(Context context) {
        // Connect, disconnect and finish pass straight through without refreshing any address
        // fields.
        return p2pmwConnect();
    }

    /**
     * p2pmw_Disconnectの変更
     * @param context コンテキスト
     */
    int p2pmw_Disconnect(Context context) {
        return p2pmwDisconnect();
    }

    /**
     * p2pmw_Finishの変更
     * @param context コンテキスト
     */
    int p2pmw_Finish(Context context) {
        return p2pmwFinish();
    }

    /**
     * メディアのRelay開始を要求する。
     * @param remoteIp :リモート端末のIPアドレス
     * @param relayIp  :リレーサーバのIPアドレス
     * @return 結果<br>
     *         true: 成功。<br>
     *         false: 失敗。<br>
     */
    boolean startMediaRelay(String remoteIp, String relayIp) {
        Logging.log(4, ">>> Start Media Relay");
        boolean ret = relayStartMediaRelay(remoteIp, relayIp);
        Logging.log(4, "<<< Start Media Relay Result:" + ret);
        return ret;
    }

    /**
     * メディアのRelay停止を要求する。
     */
    void stopMediaRelay() {
        Logging.log(4, ">>> Stop Media Relay");
        relayStopMediaRelay();
        Logging.log(4, "<<< Stop Media Relay");
    }

    boolean startSwitcher(SwitcherInfo param) {
        // The whole SwitcherInfo object is passed to native code as a single argument.
        return switcherStart(param);
    }

    boolean stopSwitcher(int handle) {
        return switcherStop(handle);
    }

    boolean isProcessingSwitcher(int handle) {
        return switcherIsProcessing(handle);
    }

    /**
     * スタートリレー
     */
    boolean startRelay(String localIp, String remoteIp, String remoteId, String pairingId, String relayId, int mediaId, boolean videoProtocol) {
        Logging.log(4, ">>> Start Relay");
        boolean ret = relayStartRelay(localIp, remoteIp, remoteId, pairingId, relayId, mediaId, videoProtocol);
        Logging.log(4, "<<< Start Relay Result:" + ret);
        return ret;
    }

    /**
     * ストップリレー
     */
    boolean stopRelay(int handle) {
        Logging.log(4, ">>> Stop Relay");
        // The handle argument is passed as the native mediaId.
        boolean ret = relayStopRelay(handle);
        Logging.log(4, "<<< Stop Relay");
        return ret;
    }

    /**
     * リレースタートレスポンスコールバック
     */
    private void callbackStartRelay(int mediaId, int start, int videoPort) {
        Logging.log(4, ">>> Start Relay: instanceId=" + mediaId + " status=" + start);
        Logging.log(3, "port=" + videoPort);
        if (mListener != null) {
            // Forwards the media id, status and video port unchanged; the port is only logged
            // here.
            mListener.onCallbackStartRelay(mediaId, start, videoPort);
        }
    }

    private void callbackStopRelay(int mediaId, int start) {
        Logging.log(4, ">>> Stop Relay: instanceId=" + mediaId + " result=" + start);
        if (mListener != null) {
            mListener.onCallbackStopRelay(mediaId, start);
        }
    }

    private void callbackDisconnectRelay(int mediaId, int start) {
        Logging.log(4, ">>> Disconnect Relay: instanceId=" + mediaId + " result=" + start);
        if (mListener != null) {
            mListener.onCallbackDisconnectRelay(mediaId, start);
        }
    }

    /**
     * Wifiアドレス更新
     * @param context コンテキスト
     */
    private void updateIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ip_address_wifi = wifiInfo.getIpAddress();
        Logging.log(4, "WifiManager.getWifiState()=" + wifiManager.getWifiState());
        Logging.log(3, "ip_address_wifi=" + ip_address_wifi);
        // The flag is reset on every call, so a stale 1 does not survive a lost connection.
        isConnectedWifi = 0;
        // From API level 29 the check uses WifiInfo's supplicant state, where COMPLETED counts as
        // connected. Older levels require the active network to be connected and of type Wi-Fi.
        if ( Build.VERSION.SDK_INT >= 29 ) {
            Logging.log(3, "WifiInfo=" + wifiInfo);
            if (wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                isConnectedWifi = 1;
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                Logging.log(3, "activeNetInfo=" + networkInfo.toString());
                if (networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                    isConnectedWifi = 1;
                }
            }else{
                // With no active network the flag stays 0.
                Logging.log(4, "activeNetInfo=null");

            }
        }
    }

    /**
     * MACアドレス更新
     * @param context コンテキスト
     */
    private void updateMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String temp = wifiInfo.getMacAddress();
        boolean ng_flag=false;
        if (temp != null) {
            // "0a:ff:10:20:30:40" splits into six hex groups. Each is parsed as a short and
            // narrowed to a byte, so "ff" gives 255, which is stored as -1. Only the first six
            // groups are used. If there are fewer, the remaining bytes keep their earlier values,
            // and a non-hex group throws NumberFormatException.
            String[] arrtmp = temp.split(":");
            for (int i=0; i< arrtmp.length; i++) {
                if (i >= arr_mac_addr.length) {
                    break;
                }
                arr_mac_addr[i] = (byte) Short.parseShort(arrtmp[i], 16);
            }
        }else {
            // When no MAC string is available, the six bytes are zeroed and the result is logged
            // as NG.
            for (int i=0; i< arr_mac_addr.length; i++) {
                arr_mac_addr[i] = 0;
            }
            ng_flag = true;
        }

        if (ng_flag){
            Logging.log(3, "updateMacAddress NG");
        }else {
            Logging.log(3, "updateMacAddress OK");
        }

        temp = "";
        for (int i=0; i< arr_mac_addr.length; i++) {
            // For a Byte, %02x prints the unsigned form, so -1 appears as "ff" and the line reads
            // "0a ff 10 20 30 40 ".
            temp = temp + String.format("%02x ", arr_mac_addr[i]);
        }
        Logging.log(3, "updateMacAddress="+temp);


    }

    /** ライブラリ名 */
    private static final String REMOTE_MANAGER_LIB= "remotemanager";
    /**
     * System.loadLibrary maps each name to a lib<name>.so file, such as libwebsocketc.so.
     */
    private static final String WEBSOCKET_RELAY_LIB = "websocketc";
    private static final String WEBSOCKET_CERT_LIB = "wscert";
    private static final String WEBSOCKET_DP_LIB = "websocketdp";

    private static final String P2PMW_LIB_PRO = "p2papl_api";
    /**
     * Selects which p2pmw library the static block loads.
     */
    private static final String CURRENT_P2PMW_LIB = P2PMW_LIB_PRO;

    /** リスナ */
    private RemoteManagerJniDelegate mListener;


    /**
     * Written by updateIpAddress as the packed IPv4 value.
     */
    private int ip_address_wifi = 0;
    /**
     * Written by updateIpAddress: 1 means connected over Wi-Fi and 0 means not.
     */
    private int isConnectedWifi = 0;
    /**
     * These are fixed-size buffers and scalars grouped by suffix. Their sizes are fixed when the
     * object is created.
     */
    byte[] strSslCaPath     = new byte[256];
    byte[] stKikiID_st      = new byte[16];
    byte[] stPassword_st    = new byte[16];
    short[] usPortNum_st    = new short[5];
    byte[] strDeviceIdPath  = new byte[256];
    byte[] inHashVal_st     = new byte[32];
    byte[] strDirPath_st    = new byte[128];
    int protocolid_st;
    short usPort_st;

    int protocolid_fn;

    byte[] stKikiID_ct      = new byte[16];
    byte[] stPassword_ct    = new byte[16];
    short[] usPortNum_ct    = new short[5];
    int ucConnectType;
    int ulForcedNegotiationRequired;
    int ucCryptMethod;
    int ucAuthMethod;
    int ucNetworkSec;
    int ucAcceptAuth;
    int ucPrefIrca;
    int ucCapsuleMode;
    int ulProtocolID_ct;
    short usPort_ct;

    /**
     * stConnectCBreq copies this group into a ConnectCfm; the two port arrays hold five entries
     * each.
     */
    int ulP2PSID_ccb;
    int lP2PStatus_ccb;
    long addrVLocal_ccb;
    long addrVRemote_ccb;
    long addrRemote_ccb;
    int[] portRemote_ccb    = new int[5];
    int[] portLocal_ccb     = new int[5];

    /**
     * stNotifyFinishCB copies this group, with up to ten NAT status entries.
     */
    int ulP2PSID_nfcb;
    int lP2PStatus_nfcb;
    short[] usNatStatus_nfcb= new short[10];

    /**
     * initCB copies globalAddr, lP2PStatus and ulProtocolID_start into a NotifyInitCfm.
     */
    int globalAddr;
    int lP2PStatus;
    int ulProtocolID_start;
    int ulP2PSID;
    int alps_mtu;
    int forwarding_place;

    /**
     * finishCB copies this pair into a FinishCfm.
     */
    int ulP2PSID_fcb;
    int lP2PStatus_fcb;

    /**
     * These two instances are handed to the listener by reference on every network-stat or
     * relay-required callback, so the listener always receives the same objects.
     */
    RemoteManagerJniDelegate.ST_P2PMM_NetworkStatCfm networkStatCfm = new RemoteManagerJniDelegate.ST_P2PMM_NetworkStatCfm();
    RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm relayRequiredCfm = new RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm();
    /**
     * Sets the length of outStrDispKikiId.
     */
    final static int DEVICE_ID_DISP_LENGTH = 16;
    byte[] outStrDispKikiId = new byte[DEVICE_ID_DISP_LENGTH];
    byte[] strKikiUniqueId = new byte[20];
    byte[] strType = new byte[10];
    byte[] strRandom = new byte[32];
    byte[] strCommonKey = new byte[28];
    byte[] pathDeviceId = new byte[256];
    /**
     * Cleared by p2pmw_ReadSignedKikiId before each read.
     */
    byte[] strDeviceId = new byte[512];


    /**
     * Filled by updateMacAddress. Groups beyond the sixth are dropped.
     */
    byte arr_mac_addr[] = new byte[6];

    /** WSSリンク側変数 */
    private String mTargetIdInit = null;    ///< 送信先ID（Init用）
    /**
     * Both ids are set to the same target in wss_Initialize.
     */
    private String mTargetIdSend = null;    ///< 送信先ID（Send用）
    /**
     * setReceiveParam creates a new object when index 0 arrives and appends to it after that;
     * receiveKickRequest delivers it.
     */
    private WssKickReqInfo mReceiveKickRequest;

    /**
     * These hold the UTF-8 bytes and values staged by wss_Initialize for the argument-less
     * wssInitialize.
     */
    private byte[] primElbUrl;
    private byte[] primCaPath;
    private byte[] primDeviceIdPath;
    private byte[] primOwnDeviceId;
    private byte[] primTargetId;
    private boolean primSecureFlag;
    private long primLimitTime;
    /**
     * Only read in this class, by wss_SendKickRequest after wssSendRequest returns.
     */
    private int primKickId;
    /**
     * Staged by wss_SendKickRequest: parallel size and type arrays plus the joined parameter
     * bytes.
     */
    private int[] primParamSize;
    private int[] primParamType;
    private byte[] primParam;
    /**
     * Only read in this class, by receiveChangeStatus.
     */
    private int primPreStatus;
    private int primNowStatus;


    /** パラメータ構造体　各パラメータの型を定義 */
    static class SendReceiveObject{
        /**
         * Both fields start as empty strings, so the getters return "" until a setter stores
         * something else.
         */
        private String authcode;
        private String state;
        SendReceiveObject(){
            authcode = "";
            state = "";
        }
        public String getAuthcode() {
            return authcode;
        }

        public String getState() {
            return state;
        }

        public void setAuthcode(String set_authcode) {
            this.authcode = set_authcode;
        }

        public void setState(String set_state) {
            this.state = set_state;
        }
    }

    /** パラメータ構造体　各パラメータの型を定義 */
    static class SwitcherInfo {
        /**
         * Passed whole to switcherStart.
         */
        int switcherId;
        long pairingIdVideo;
        long pairingIdAudio;
        String remoteAddress;
        int localPort;
        int remotePort;
        int videoPort;
        int audioPort;
    }


    private void finishCB() {
        // A new FinishCfm is built for each call, unlike the network-stat and relay-required
        // structures, which are reused.
        RemoteManagerJniDelegate.ST_P2PMM_FinishCfm p2pmwFinishCfm = new RemoteManagerJniDelegate.ST_P2PMM_FinishCfm();

        p2pmwFinishCfm.ulP2PSID = ulP2PSID_fcb;
        p2pmwFinishCfm.lP2PStatus = lP2PStatus_fcb;

        mListener.p2pmwFinishReqCB(p2pmwFinishCfm);
    }

    private void initCB() {
        RemoteManagerJniDelegate.ST_P2PMM_NotifyInitCfm notifycfm = new RemoteManagerJniDelegate.ST_P2PMM_NotifyInitCfm();

        notifycfm.globalAddr = globalAddr;
        notifycfm.lP2PStatus = lP2PStatus;
        notifycfm.ulProtocolID = ulProtocolID_start;

        mListener.p2pmwNotifyInitCB(notifycfm);
    }

    private void stConnectCBreq() {
        RemoteManagerJniDelegate.ST_P2PMM_ConnectCfm p2pmwConnectCfm = new RemoteManagerJniDelegate.ST_P2PMM_ConnectCfm();

        p2pmwConnectCfm.ulP2PSID = ulP2PSID_ccb;
        p2pmwConnectCfm.lP2PStatus = lP2PStatus_ccb;
        p2pmwConnectCfm.addrVLocal = addrVLocal_ccb;
        p2pmwConnectCfm.addrVRemote = addrVRemote_ccb;
        p2pmwConnectCfm.addrRemote = addrRemote_ccb;

        // Copying stops at the shorter of the two arrays. Any extra slots in the delegate's array
        // keep their default values.
        for (int i = 0; i < p2pmwConnectCfm.portRemote.length; i++) {
            if (i >= portRemote_ccb.length) {
                break;
            }
            p2pmwConnectCfm.portRemote[i] = portRemote_ccb[i];
        }

        for (int i = 0; i < p2pmwConnectCfm.portLocal.length; i++) {
            if (i >= portLocal_ccb.length) {
                break;
            }
            p2pmwConnectCfm.portLocal[i] = portLocal_ccb[i];
        }

        mListener.p2pmwConnectReqCB(p2pmwConnectCfm);
    }

    private void stNotifyFinishCB() {
        RemoteManagerJniDelegate.ST_P2PMM_NotifyFinish p2pmwNotifyFinish = new RemoteManagerJniDelegate.ST_P2PMM_NotifyFinish();

        p2pmwNotifyFinish.ulP2PSID = ulP2PSID_nfcb;
        p2pmwNotifyFinish.lP2PStatus = lP2PStatus_nfcb;

        // Copies at most the ten entries of usNatStatus_nfcb, again stopping at the shorter array.
        for (int i = 0; i < p2pmwNotifyFinish.usNatStatus.length; i++) {
            if (i >= usNatStatus_nfcb.length) {
                break;
            }
            p2pmwNotifyFinish.usNatStatus[i] = usNatStatus_nfcb[i];
        }

        mListener.p2pmwNotifyFinishCB(p2pmwNotifyFinish);
    }
    private void stNetworkStatCB() {
        // Passes the shared networkStatCfm field, not a copy.
        mListener.p2pmwNetworkStatCB(networkStatCfm);
    }
    private void stRelayRequiredCB() {
        mListener.p2pmwRelayRequiredCB(relayRequiredCfm);
    }

    /**
     * paramNum is used only to spot index 0, which starts a new request; every call appends one
     * parameter. Calls with indexes 0, 1 and 2 leave paramNum at 3, because it is recomputed from
     * the list size.
     */
    private void setReceiveParam(int paramNum, int paramType, byte[] param) {
        WssKickParam addParam;
        ByteBuffer tmpParam;

        if (paramNum == 0) {
            mReceiveKickRequest = new WssKickReqInfo();
        }
        // 引数を変換
        tmpParam = ByteBuffer.allocate(param.length);
        tmpParam.put(param);
        // paramSize is recorded as the byte length of the received array.
        addParam = new WssKickParam(paramType, param.length, tmpParam);
        mReceiveKickRequest.paramInfo.add(addParam);
        mReceiveKickRequest.paramNum = mReceiveKickRequest.paramInfo.size();
    }
}
