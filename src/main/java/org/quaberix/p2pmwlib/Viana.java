/*
 * Runs one shared session object for an Android app. setApplicationContext prepares a per-app
 * directory and a helper object. After that, init, start or initAlps, connect, disconnect and
 * finish forward to RemoteManagerInterface. The remote manager reports progress through the
 * p2pmw...CB callbacks. Those callbacks move a shared state value through the P2P_ constants, keep
 * relay data that arrives before a finish notice, and pass each event to one optional
 * VianaListener. The connection address and ports are stored here for the listener to set and
 * read, and are cleared when a session ends.
 */
package org.quaberix.p2pmwlib;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.zennolor.remotemanager.RemoteManagerInterface;
import com.zennolor.remotemanager.RemoteManagerInterfaceVianaListener;
import com.zennolor.remotemanager.RemoteManagerJniDelegate;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Implements the callback interface so the remote manager can report events here. Only one
 * instance exists, so the listener, relay data and connection info are shared by every caller.
 */
public class Viana implements RemoteManagerInterfaceVianaListener {
    /**
     * Minimum port count a listener must report from onConnectCallback for a successful connect to
     * be marked CONNECTED and then immediately disconnected.
     */
    public static final short VIANA_PORT_NUM = 3;
    private static final String ALPS_SAVE_DIR = "/alps/";
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    static Viana mInstance = new Viana();

    /**
     * Values returned by getConnectionType, derived only from the stored relay data.
     */
    public static final int CONNECTION_TYPE_NORMAL = 0;
    public static final int CONNECTION_TYPE_RELAY_UDP = 1;
    public static final int CONNECTION_TYPE_RELAY_TCP = 2;
    public static final int CONNECTION_TYPE_RELAY_CGI = 3;

    public static final int P2PMM_ACCEPTOR_PORT_ERR = -34;
    public static final int P2PMM_ACCEPTOR_RELAY_REQUIRED = -49;
    public static final int P2PMM_ACCEPTOR_TIMEOUT_INI = -46;
    public static final int P2PMM_ACCEPTOR_TIMEOUT_PSPD = -48;
    public static final int P2PMM_INITIATOR_TIMEOUT_ACC = -45;
    public static final int P2PMM_INITIATOR_TIMEOUT_PSPD = -47;
    public static final int P2PMM_LSP_SECESSION_KIKI = -81;
    public static final int P2PMM_LSP_UNDEFINED_KIKI = -80;
    public static final int P2PMM_NATRESOLVE_UNMATCHED = -26;
    public static final int P2PMM_RETURN_NG = 0;
    public static final int P2PMM_RETURN_OK = 1;
    public static final int P2PMM_SETUP_SESSION_TIMEOUT = -74;
    public static final int P2PMM_SETUP_SSL_CONNECT = -50;
    public static final int P2PMM_SETUP_TIMEOUT = -55;
    public static final int P2PMM_TIMEOUT = -14;
    public static final int P2PMM_TIMEOUT_EX = -114;

    /**
     * State values written and read through hnc800p2pSetState and hnc800p2pGetState on
     * RemoteManagerInterface.
     */
    public static final int P2P_DEFAULT = 0;
    public static final int P2P_INITIALIZED = 1;
    public static final int P2P_STARTING = 2;
    public static final int P2P_STARTED = 3;
    public static final int P2P_CONNECTING = 4;
    public static final int P2P_CONNECTED = 5;
    public static final int P2P_DISCONNECTING = 6;
    public static final int P2P_DISCONNECTED = 7;
    public static final int P2P_SETTING = 8;
    public static final int P2P_STATE_ERR = 2;

    private Context m_cntxt = null;
    /**
     * Created by setApplicationContext. start, initAlps and getHashValue dereference it and
     * m_cntxt, so calling them before a non-null context is set throws NullPointerException.
     */
    private P2pmwlibJNI m_p2pmwlibJNI = null;
    private String mMyHashValue = null;
    /**
     * Copied into the helper each time start or initAlps runs, so setAlpsMtu only affects later
     * calls.
     */
    private int mAlpsMtu = 1280;
    private VianaListener mListener = null;
    private String mRemoteAddr = null;
    private int []mLocalPorts = null;
    private int []mRemotePorts = null;
    /**
     * Private copy of the last relay data received by p2pmwRelayRequiredCB. start clears it, and
     * getConnectionType and isRelayRequired read it.
     */
    private RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm mRelayParam = null;

    private Viana() {
    }

    public static Viana getInstance() {
        return mInstance;
    }

    /**
     * With no stored relay data, or with a zero TCP relay flag, the result is NORMAL even if UDP
     * info exists. With the TCP flag set, a nonzero UDP flag gives RELAY_UDP. Otherwise a TCP
     * session count of exactly 3 gives RELAY_TCP, and any other count, such as 2, gives RELAY_CGI.
     */
    public int getConnectionType() {
        int connectionType = CONNECTION_TYPE_NORMAL;
        if (mRelayParam != null &&
                mRelayParam.ucHasTcpRelayInfo != 0) {
            if (mRelayParam.ucHasUdpRelayInfo != 0) {
                connectionType = CONNECTION_TYPE_RELAY_UDP;
            } else {
                if (mRelayParam.stTcpRelayInfo.ulSessionInfoNum == 3) {
                    connectionType = CONNECTION_TYPE_RELAY_TCP;
                } else {
                    connectionType = CONNECTION_TYPE_RELAY_CGI;
                }
            }
        }
        return connectionType;
    }

    /**
     * Maps getConnectionType to a display label; any unknown value falls back to P2P.
     */
    public String getConnectionTypeName() {
        switch(getConnectionType()) {
        case CONNECTION_TYPE_RELAY_UDP:
            return "CGI+UDP";
        case CONNECTION_TYPE_RELAY_TCP:
            return "CGI+TCP";
        case CONNECTION_TYPE_RELAY_CGI:
            return "CGI";
        case CONNECTION_TYPE_NORMAL:
        default:
            return "P2P";
        }
    }

    private void clearRelayParam() {
        mRelayParam = null;
    }

    /**
     * Builds a fresh struct instead of keeping the caller's reference, and copies only the parts
     * whose flag is nonzero; a null argument clears the stored data. The array copies use the
     * source lengths, so each destination array made by the struct's constructor must be at least
     * as long.
     */
    private void setRelayParam(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm relayParam) {
        if (relayParam == null) {
            mRelayParam = relayParam;
            return;
        }

        mRelayParam = new RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm();
        mRelayParam.ucHasTcpRelayInfo = relayParam.ucHasTcpRelayInfo;
        mRelayParam.ucHasUdpRelayInfo = relayParam.ucHasUdpRelayInfo;

        if (mRelayParam.ucHasTcpRelayInfo != 0) {
            RemoteManagerJniDelegate.ST_P2PMM_TcpRelayInfo srcTcpRelayInfo = relayParam.stTcpRelayInfo;
            RemoteManagerJniDelegate.ST_P2PMM_TcpRelayInfo destTcpRelayInfo = mRelayParam.stTcpRelayInfo;
            System.arraycopy(srcTcpRelayInfo.ucUrl, 0, destTcpRelayInfo.ucUrl, 0, srcTcpRelayInfo.ucUrl.length);
            System.arraycopy(srcTcpRelayInfo.ucRemoteKikiId, 0, destTcpRelayInfo.ucRemoteKikiId, 0, srcTcpRelayInfo.ucRemoteKikiId.length);
            System.arraycopy(srcTcpRelayInfo.ucSignedKikiId, 0, destTcpRelayInfo.ucSignedKikiId, 0, srcTcpRelayInfo.ucSignedKikiId.length);
            destTcpRelayInfo.ulSessionInfoNum = srcTcpRelayInfo.ulSessionInfoNum;
            // Copies at most as many entries as the source array holds. For example, a count of 5
            // with a 3-element array copies 3 entries, while the stored count stays 5.
            int size = (int)Math.min(srcTcpRelayInfo.ulSessionInfoNum, srcTcpRelayInfo.stSessionInfo.length);
            for (int i = 0; i < size; i++) {
                destTcpRelayInfo.stSessionInfo[i].ulPairingId =  srcTcpRelayInfo.stSessionInfo[i].ulPairingId;
            }
        }
        if (mRelayParam.ucHasUdpRelayInfo != 0) {
            RemoteManagerJniDelegate.ST_P2PMM_UdpRelayInfo srcUDPRelayInfo = relayParam.stUdpRelayInfo;
            RemoteManagerJniDelegate.ST_P2PMM_UdpRelayInfo destUDPRelayInfo = mRelayParam.stUdpRelayInfo;
            System.arraycopy(srcUDPRelayInfo.ucIpAddress, 0, destUDPRelayInfo.ucIpAddress, 0, srcUDPRelayInfo.ucIpAddress.length);
            destUDPRelayInfo.usPort = srcUDPRelayInfo.usPort;
            destUDPRelayInfo.ulSessionInfoNum = srcUDPRelayInfo.ulSessionInfoNum;
            // Uses the same bound as the TCP part; each UDP entry also carries three key arrays,
            // copied by source length.
            int size = (int)Math.min(srcUDPRelayInfo.ulSessionInfoNum, srcUDPRelayInfo.stSessionInfo.length);
            for (int i = 0; i < size; i++) {
                destUDPRelayInfo.stSessionInfo[i].ulPairingId =  srcUDPRelayInfo.stSessionInfo[i].ulPairingId;
                System.arraycopy(srcUDPRelayInfo.stSessionInfo[i].ucPntXorKeyA, 0, destUDPRelayInfo.stSessionInfo[i].ucPntXorKeyA, 0, srcUDPRelayInfo.stSessionInfo[i].ucPntXorKeyA.length);
                System.arraycopy(srcUDPRelayInfo.stSessionInfo[i].ucPntXorKeyB, 0, destUDPRelayInfo.stSessionInfo[i].ucPntXorKeyB, 0, srcUDPRelayInfo.stSessionInfo[i].ucPntXorKeyB.length);
                System.arraycopy(srcUDPRelayInfo.stSessionInfo[i].ucPntXorKeyD, 0, destUDPRelayInfo.stSessionInfo[i].ucPntXorKeyD, 0, srcUDPRelayInfo.stSessionInfo[i].ucPntXorKeyD.length);
            }
        }
    }

    public RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm getRelayParam() {
        return mRelayParam;
    }

    /**
     * A null context only clears the stored context and leaves any existing helper in place.
     */
    public void setApplicationContext(Context cntxt) {
        this.m_cntxt = cntxt;
        if (this.m_cntxt == null) {
            return;
        }

        //ALPS用ディレクトリ作成
        File fileD = new File(this.m_cntxt.getFilesDir().getAbsolutePath() + ALPS_SAVE_DIR);
        // mkdirs returns false when the directory already exists, so isDirectory makes an existing
        // directory count as success. A failure is only logged, and setup continues.
        if (fileD.mkdirs() || fileD.isDirectory()) {
            Logging.log(Log.DEBUG, "init mkdirs OK=" + fileD.getPath());
        } else {
            Logging.log(Log.ERROR, "init mkdirs NG=" + fileD.getPath());
        }

        // Replaced on every call, so fields set on an earlier helper are lost.
        m_p2pmwlibJNI = new P2pmwlibJNI();
    }

    public void setListener(VianaListener listener) {
        this.mListener = listener;
    }

    public void setForcedNegotiationRequired() {
        RemoteManagerInterface.getInstance().setForcedNegotiationRequired(1);
    }

    public void setForwardingPlace(int place) {
        RemoteManagerInterface.getInstance().hnc800setForwardingPlace(place);
    }

    public void initForcedNegotiationRequired() {
        RemoteManagerInterface.getInstance().setForcedNegotiationRequired(0);
    }

    public int init() {
        return RemoteManagerInterface.getInstance().hnc800vInit();
    }

    /**
     * Runs the first start step and the SSL start, but not hnc800vStartSecond, and touches neither
     * the state nor the relay data. Returns the first step's code when it is not 1, 0 when the SSL
     * start fails, and 1 on success.
     */
    public int initAlps(String uid, String targetHashValue) {
        RemoteManagerInterface vianaInterface = RemoteManagerInterface.getInstance();
        int rtn = vianaInterface.hnc800vStartFirst(uid);
        if (rtn != 1) {
            return rtn;
        }

        m_p2pmwlibJNI.stKikiID_st = uid.getBytes(Charset.defaultCharset());
        m_p2pmwlibJNI.strDirPath_st = new String(m_cntxt.getFilesDir().getAbsolutePath() + ALPS_SAVE_DIR).getBytes(Charset.defaultCharset());
        // Base64.decode throws IllegalArgumentException on malformed input, so a bad hash string
        // aborts here after the first start step has already succeeded.
        m_p2pmwlibJNI.inHashVal_st = Base64.decode(targetHashValue, Base64.DEFAULT);
        m_p2pmwlibJNI.alps_mtu = mAlpsMtu;

        rtn = m_p2pmwlibJNI.P2PAPLSSLStart(m_cntxt);
        if (rtn == 1) {
            Logging.log(Log.DEBUG, "P2PAPLSSLStart OK");
        } else {
            Logging.log(Log.ERROR, "P2PAPLSSLStart NG. code = " + rtn);
            return P2PMM_RETURN_NG;
        }

        return rtn;
    }

    /**
     * The order matters. The first start step must return 1; then the relay data is cleared and
     * the state set to STARTING before the SSL start. An SSL failure rolls the state back to
     * INITIALIZED and returns its raw code; otherwise the result of hnc800vStartSecond is
     * returned.
     */
    public int start(String uid, String targetHashValue) {
        RemoteManagerInterface vianaInterface = RemoteManagerInterface.getInstance();
        int rtn = vianaInterface.hnc800vStartFirst(uid);
        if (rtn != 1) {
            return rtn;
        }

        clearRelayParam();
        vianaInterface.hnc800p2pSetState(P2P_STARTING);
        m_p2pmwlibJNI.stKikiID_st = uid.getBytes(Charset.defaultCharset());
        m_p2pmwlibJNI.strDirPath_st = new String(m_cntxt.getFilesDir().getAbsolutePath() + ALPS_SAVE_DIR).getBytes(Charset.defaultCharset());
        m_p2pmwlibJNI.inHashVal_st = Base64.decode(targetHashValue, Base64.DEFAULT);
        m_p2pmwlibJNI.alps_mtu = mAlpsMtu;
        rtn = m_p2pmwlibJNI.P2PAPLSSLStart(m_cntxt);
        if (rtn != 1) {
            Logging.log(Log.ERROR, "P2PAPLSSLStart error");
            vianaInterface.hnc800p2pSetState(P2P_INITIALIZED);
            return rtn;
        }

        return vianaInterface.hnc800vStartSecond();
    }

    public boolean isForcedNegotiationRequired() {
        return RemoteManagerInterface.getInstance().getForcedNegotiationRequired() == 1;
    }

    public int connect(String targetKikiId, String targetIpAddress, short targetPortNumber) {

        return RemoteManagerInterface.getInstance().hnc800vConnect(targetKikiId, targetPortNumber);
    }

    public int disconnect() {
        return RemoteManagerInterface.getInstance().hnc800vDisconnect();
    }

    public int finish() {
       return RemoteManagerInterface.getInstance().hnc800vFinish();
    }

    public int getVianaState() {
        return RemoteManagerInterface.getInstance().hnc800p2pGetState();
    }

    public String getLocalAddr() {
        return RemoteManagerInterface.getInstance().getLocalAddress();
    }

    public String getCAPath() {
        return RemoteManagerInterface.getInstance().hnc800getCAPath();
    }

    /**
     * Clears the previous hash before checking the result, so a failed call leaves getMyHashValue
     * returning null. On success the output bytes are Base64-encoded, and trim drops the trailing
     * newline that Base64.DEFAULT adds.
     */
    public int getHashValue(String uid) {
        m_p2pmwlibJNI.strKikiID_si = uid.getBytes(Charset.defaultCharset());
        m_p2pmwlibJNI.strDirPath_si = new String(m_cntxt.getFilesDir().getAbsolutePath() + ALPS_SAVE_DIR).getBytes(Charset.defaultCharset());
        int ret = m_p2pmwlibJNI.P2PAPLSSLInitialize(m_cntxt);
        mMyHashValue = null;
        if (ret != 1) {
            Logging.log(Log.ERROR, "P2PAPLSSLInitialize error");
        } else {
            mMyHashValue = Base64.encodeToString(m_p2pmwlibJNI.outHashVal_si, Base64.DEFAULT).trim();
        }
        return ret;
    }

    public void setAlpsMtu(int mtu) {
        mAlpsMtu = mtu;
    }

    public String getMyHashValue() {
        return mMyHashValue;
    }

    /**
     * Stores the references as given; the finish callbacks reset all three to null when a session
     * ends.
     */
    public void setConnectionInfo(String addr, int[] remotePorts, int[] localPorts) {
        mRemoteAddr = addr;
        mRemotePorts = remotePorts;
        mLocalPorts = localPorts;
    }

    public String getRemoteAddr() {
        return mRemoteAddr;
    }

    public int[] getRemotePorts() {
        return mRemotePorts;
    }

    public int[] getLocalPorts() {
        return mLocalPorts;
    }

    /**
     * True only when the address is non-null and non-empty and both port arrays are non-null. An
     * address of "" returns false, while empty port arrays still pass.
     */
    public boolean enableConnectionInfo() {
        boolean bRtn = true;

        if (mRemoteAddr == null) {
            bRtn = false;
        } else if (mRemoteAddr.isEmpty()) {
            bRtn = false;
        } else if (mRemotePorts == null) {
            bRtn = false;
        } else if (mLocalPorts == null) {
            bRtn = false;
        }

        return bRtn;
    }

    public void updateLocalAddress(Context cntxt) {
    }

    /**
     * Relay is needed only when the finish status is ACCEPTOR_RELAY_REQUIRED and TCP relay data
     * was stored earlier by p2pmwRelayRequiredCB; either condition alone is not enough.
     */
    private boolean isRelayRequired(RemoteManagerJniDelegate.ST_P2PMM_NotifyFinish stNotifyFinish) {
        return stNotifyFinish.lP2PStatus == P2PMM_ACCEPTOR_RELAY_REQUIRED && mRelayParam != null && mRelayParam.ucHasTcpRelayInfo != 0;
    }

    /**
     * The listener's return value is treated as a port count, defaulting to VIANA_PORT_NUM when no
     * listener is set. A successful connect with at least that many ports marks the state
     * CONNECTED and immediately calls disconnect. A successful connect with fewer ports leaves the
     * state unchanged, and any other status returns the state to STARTED.
     */
    @Override
    public void p2pmwConnectReqCB(RemoteManagerJniDelegate.ST_P2PMM_ConnectCfm stConnect) {
        RemoteManagerInterface vianaInterface = RemoteManagerInterface.getInstance();
        Logging.log(Log.DEBUG, "[p2pmwConnectReqCB] status:" + vianaInterface.hnc800p2pGetState());
        int rtn = VIANA_PORT_NUM;
        if (mListener != null) {
            rtn = mListener.onConnectCallback(stConnect);
        }
        Logging.log(Log.DEBUG, "[p2pmwConnectReqCB] ports:" + rtn);
        if (stConnect.lP2PStatus == P2PMM_RETURN_OK) {
            if (rtn >= VIANA_PORT_NUM) {
                vianaInterface.hnc800p2pSetState(P2P_CONNECTED);
                Logging.log(Log.DEBUG, "[p2pmwConnectReqCB] status:" + vianaInterface.hnc800p2pGetState());
                Logging.log(Log.INFO, "[FastConnect]引き続きVIANAライブラリ切断処理");
                //引き続き切断処理
                disconnect();
                return;
            }
        } else {
            vianaInterface.hnc800p2pSetState(P2P_STARTED);
        }
    }

    /**
     * The state always passes through DISCONNECTED first. When relay is required, the state goes
     * back to STARTED, connection info is cleared before the listener gets the stored relay data,
     * and onNotifyDisconnect is skipped. Otherwise the listener hears of the disconnect before
     * connection info is cleared, so it can still read that info.
     */
    @Override
    public void p2pmwNotifyFinishCB(RemoteManagerJniDelegate.ST_P2PMM_NotifyFinish stNotifyFinish) {
        RemoteManagerInterface vianaInterface = RemoteManagerInterface.getInstance();
        Logging.log(Log.DEBUG, "[p2pmwNotifyFinishCB] status:" + vianaInterface.hnc800p2pGetState());
        vianaInterface.hnc800p2pSetState(P2P_DISCONNECTED);
        Logging.log(Log.DEBUG, "[p2pmwNotifyFinishCB] status:" + vianaInterface.hnc800p2pGetState());

        if (isRelayRequired(stNotifyFinish)) {
            vianaInterface.hnc800p2pSetState(P2P_STARTED);
            Logging.log(Log.DEBUG, "[p2pmwNotifyFinishCB] status:" + vianaInterface.hnc800p2pGetState());
            setConnectionInfo(null, null, null);
            if (mListener != null) {
                mListener.onNotifyRelayRequired(mRelayParam);
            }
            return;
        }

        if (mListener != null) {
            mListener.onNotifyDisconnect(stNotifyFinish);
        }
        setConnectionInfo(null, null, null);
    }

    /**
     * Returns the state to STARTED, then picks the listener method by whether all three connection
     * values are non-null; an empty address still counts as set. Connection info is cleared here
     * only when no listener is set.
     */
    @Override
    public void p2pmwFinishReqCB(RemoteManagerJniDelegate.ST_P2PMM_FinishCfm stFinish) {
        RemoteManagerInterface vianaInterface = RemoteManagerInterface.getInstance();
        Logging.log(Log.DEBUG, "[p2pmwFinishReqCB] status:" + vianaInterface.hnc800p2pGetState());
        vianaInterface.hnc800p2pSetState(P2P_STARTED);
        Logging.log(Log.DEBUG, "[p2pmwFinishReqCB] status:" + vianaInterface.hnc800p2pGetState());

        if (mListener != null) {
            if (mRemoteAddr != null && mRemotePorts != null && mLocalPorts != null) {
                mListener.onFinishCallback(stFinish);
            } else {
                mListener.onDisconnectCallback(stFinish);
            }
        } else {
            setConnectionInfo(null, null, null);
        }
    }

    /**
     * Only stores a copy of the relay data; p2pmwNotifyFinishCB acts on it later when it sees the
     * relay-required status.
     */
    @Override
    public void p2pmwRelayRequiredCB(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm stRelayRequired) {
        Logging.log(Log.DEBUG, "[p2pmwRelayRequiredCB] status:" + RemoteManagerInterface.getInstance().hnc800p2pGetState());
        setRelayParam(stRelayRequired);
    }

    /**
     * Writes the answer back into the passed struct: 1 when there is no listener, otherwise 1 or 0
     * from onUdpAvailableCallback.
     */
    @Override
    public void p2pmwNetworkStatCB(RemoteManagerJniDelegate.ST_P2PMM_NetworkStatCfm stNetworkStat) {
        Logging.log(Log.DEBUG, "[p2pmwNetworkStatCB] status:" + RemoteManagerInterface.getInstance().hnc800p2pGetState());
        stNetworkStat.ucUdpAvailable = 1;
        if (mListener != null) {
            stNetworkStat.ucUdpAvailable = (byte)((mListener.onUdpAvailableCallback() == true) ? 1 : 0);
        }
        Logging.log(Log.DEBUG, "[p2pmwNetworkStatCB] ucUdpAvailable set to " + stNetworkStat.ucUdpAvailable);
    }

    /**
     * A successful init moves the state to STARTED, and any other status moves it to INITIALIZED;
     * the listener is told in both cases.
     */
    @Override
    public void p2pmwNotifyInitCB(RemoteManagerJniDelegate.ST_P2PMM_NotifyInitCfm stNotifyInit) {
        RemoteManagerInterface vianaInterface = RemoteManagerInterface.getInstance();
        Logging.log(Log.DEBUG, "[p2pmwNotifyInitCB] status:" + vianaInterface.hnc800p2pGetState());
        if (stNotifyInit.lP2PStatus == P2PMM_RETURN_OK) {
            vianaInterface.hnc800p2pSetState(P2P_STARTED);
        } else {
            vianaInterface.hnc800p2pSetState(P2P_INITIALIZED);
        }
        Logging.log(Log.DEBUG, "[p2pmwNotifyInitCB] status:" + vianaInterface.hnc800p2pGetState());

        if (mListener != null) {
            mListener.onStartCallback(stNotifyInit);
        }
    }
}
