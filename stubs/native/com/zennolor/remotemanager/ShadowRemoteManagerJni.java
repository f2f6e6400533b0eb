package com.zennolor.remotemanager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the remote-manager libraries RemoteManagerJni loads (libc++_shared,
 * libp2papl_api, libwscert, libwebsocketc, libwebsocketdp, libremotemanager): the WebSocket kick
 * link, the certificate store, the P2P (VIANA) session and the relays. It lives in the
 * package of the class it shadows because its natives take that package's private types.
 *
 * The WebSocket link moves through the states the Java side reads (0 none, 1 initialized,
 * 3 connected) and reports each change through receiveChangeStatus; a kick is accepted only
 * while connected (else -1, which the caller retries) and gets the next kick id. The P2P
 * session starts, connects, disconnects and finishes with the result callbacks the library
 * sends, filled from the values the Java side set in the fields; the peer is this machine
 * (127.0.0.1), where the device stand-ins answer. A relay start hands back a free local port.
 * The authentication server is not reachable from here, so an auth-code request fails (-1).
 * Callbacks come from a library thread, never inside the call that caused them.
 */
@Implements(className = "com.zennolor.remotemanager.RemoteManagerJni", isInAndroidSdk = false)
public class ShadowRemoteManagerJni {
    private static final int WSS_NONE = 0;
    private static final int WSS_INITIALIZED = 1;
    private static final int WSS_CONNECTED = 3;
    private static final int P2P_OK = 1;
    private static final int LOCALHOST = 0x7f000001;
    private static final ExecutorService LIBRARY_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "remotemanager");
        t.setDaemon(true);
        return t;
    });

    @RealObject
    private Object real;
    private int wssStatus = WSS_NONE;
    private int kickId;
    private String[] receiveFilter = new String[0];
    private int p2pSessionId;
    private String certDir;
    private String certBaseName = "";

    private void post(String callback, ReflectionHelpers.ClassParameter<?>... args) {
        LIBRARY_THREAD.execute(() -> ReflectionHelpers.callInstanceMethod(real, callback, args));
    }

    private void changeWssStatus(int next) {
        int previous = wssStatus;
        wssStatus = next;
        LIBRARY_THREAD.execute(() -> {
            ReflectionHelpers.setField(real, "primPreStatus", previous);
            ReflectionHelpers.setField(real, "primNowStatus", next);
            ReflectionHelpers.callInstanceMethod(real, "receiveChangeStatus");
        });
    }

    private static boolean filled(byte[] field) {
        return field != null && field.length > 0 && field[0] != 0;
    }

    @Implementation
    protected boolean initLib() {
        return true;
    }

    @Implementation
    protected String wscertGetCertDir() {
        if (certDir == null) {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wscert");
            dir.mkdirs();
            certDir = dir.getAbsolutePath();
        }
        return certDir;
    }

    @Implementation
    protected boolean wscertSetCertDir(String directory, String baseName) {
        if (directory == null || directory.isEmpty()) {
            return false;
        }
        certDir = directory;
        certBaseName = baseName == null ? "" : baseName;
        return new File(directory).isDirectory() || new File(directory).mkdirs();
    }

    @Implementation
    protected boolean wscertDeleteCert(String deleteCert) {
        File f = new File(wscertGetCertDir(), deleteCert == null ? certBaseName : deleteCert);
        return f.isFile() && f.delete();
    }

    @Implementation
    protected boolean wssSetReceiveFilter(String[] parameterNeed) {
        if (parameterNeed == null) {
            return false;
        }
        receiveFilter = parameterNeed.clone();
        return true;
    }

    @Implementation
    protected int wssInitialize() {
        byte[] ownId = ReflectionHelpers.getField(real, "primOwnDeviceId");
        byte[] target = ReflectionHelpers.getField(real, "primTargetId");
        if (ownId == null || ownId.length == 0 || target == null) {
            return 1;
        }
        changeWssStatus(WSS_INITIALIZED);
        return 0;
    }

    @Implementation
    protected boolean wssConnect() {
        if (wssStatus == WSS_NONE) {
            return false;
        }
        if (wssStatus != WSS_CONNECTED) {
            changeWssStatus(WSS_CONNECTED);
        }
        return true;
    }

    @Implementation
    protected boolean wssDisconnect() {
        if (wssStatus == WSS_NONE) {
            return false;
        }
        changeWssStatus(WSS_INITIALIZED);
        return true;
    }

    @Implementation
    protected boolean wssTerminate() {
        boolean wasUp = wssStatus != WSS_NONE;
        if (wasUp) {
            changeWssStatus(WSS_NONE);
        }
        return wasUp;
    }

    @Implementation
    protected int wssGetConnectionStatus() {
        return wssStatus;
    }

    @Implementation
    protected int wssSendRequest(String targetId) {
        if (wssStatus != WSS_CONNECTED || targetId == null || targetId.isEmpty()) {
            return -1;
        }
        kickId = kickId >= 30000 ? 1 : kickId + 1;
        ReflectionHelpers.setField(real, "primKickId", kickId);
        return 0;
    }

    @Implementation
    protected boolean wssClearSession(String targetId) {
        return targetId != null && !targetId.isEmpty() && wssStatus != WSS_NONE;
    }

    @Implementation
    protected String wssGetNoticeInfoMessage() {
        return "";
    }

    @Implementation
    protected boolean wssGetKeyEmergencyStopFlag() {
        return false;
    }

    @Implementation
    protected boolean relayStartMediaRelay(String remote, String relay) {
        return remote != null && !remote.isEmpty() && relay != null && !relay.isEmpty();
    }

    @Implementation
    protected void relayStopMediaRelay() {
    }

    @Implementation
    protected boolean relayStartRelay(String localIp, String remoteIp, String remoteId, String pairingId,
                                      String relayId, int mediaId, boolean videoProtocol) {
        if (remoteIp == null || remoteIp.isEmpty()) {
            return false;
        }
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        } catch (IOException e) {
            return false;
        }
        post("callbackStartRelay", ReflectionHelpers.ClassParameter.from(int.class, mediaId),
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(int.class, port));
        return true;
    }

    @Implementation
    protected boolean relayStopRelay(int mediaId) {
        post("callbackStopRelay", ReflectionHelpers.ClassParameter.from(int.class, mediaId),
                ReflectionHelpers.ClassParameter.from(int.class, 0));
        return true;
    }

    @Implementation
    protected int p2pmwSetSslCaPath() {
        return P2P_OK;
    }

    @Implementation
    protected int p2pmwReadSignedKikiId() {
        return P2P_OK;
    }

    @Implementation
    protected int p2pmwGetKikiId() {
        return 0;
    }

    /** 0 (taken) when the Java side put a device id into stKikiID_st. */
    @Implementation
    protected int p2pmwSetKikiId() {
        return filled(ReflectionHelpers.getField(real, "stKikiID_st")) ? 0 : -1;
    }

    @Implementation
    protected int p2pmwSetSelfIdPath() {
        return P2P_OK;
    }

    @Implementation
    protected int p2pmwInitialize() {
        return P2P_OK;
    }

    @Implementation
    protected int p2pmwSetSettingInfo() {
        return P2P_OK;
    }

    @Implementation
    protected int p2pmwSetDevParam() {
        return P2P_OK;
    }

    /** Starts the session; initCB follows with the protocol id and this host's address. */
    @Implementation
    protected int p2pmwStart() {
        int protocol = ReflectionHelpers.getField(real, "protocolid_st");
        int ip = ReflectionHelpers.getField(real, "ip_address_wifi");
        LIBRARY_THREAD.execute(() -> {
            ReflectionHelpers.setField(real, "lP2PStatus", P2P_OK);
            ReflectionHelpers.setField(real, "ulProtocolID_start", protocol);
            ReflectionHelpers.setField(real, "globalAddr", ip);
            ReflectionHelpers.callInstanceMethod(real, "initCB");
        });
        return P2P_OK;
    }

    /** Connects to the device named in stKikiID_ct on the ports the Java side asked for. */
    @Implementation
    protected int p2pmwConnect() {
        if (!filled(ReflectionHelpers.getField(real, "stKikiID_ct"))) {
            return 0;
        }
        final int sid = ++p2pSessionId;
        short[] ports = ReflectionHelpers.getField(real, "usPortNum_ct");
        short port = ReflectionHelpers.getField(real, "usPort_ct");
        final int[] remotePorts = new int[5];
        final int[] localPorts = new int[5];
        for (int i = 0; i < remotePorts.length; i++) {
            int p = (ports != null && i < ports.length && ports[i] != 0) ? (ports[i] & 0xffff) : ((port & 0xffff) + i);
            remotePorts[i] = p;
            localPorts[i] = p;
        }
        LIBRARY_THREAD.execute(() -> {
            ReflectionHelpers.setField(real, "ulP2PSID_ccb", sid);
            ReflectionHelpers.setField(real, "lP2PStatus_ccb", P2P_OK);
            ReflectionHelpers.setField(real, "addrRemote_ccb", (long) LOCALHOST);
            ReflectionHelpers.setField(real, "addrVRemote_ccb", (long) LOCALHOST);
            ReflectionHelpers.setField(real, "addrVLocal_ccb", (long) LOCALHOST);
            ReflectionHelpers.setField(real, "portRemote_ccb", remotePorts);
            ReflectionHelpers.setField(real, "portLocal_ccb", localPorts);
            ReflectionHelpers.callInstanceMethod(real, "stConnectCBreq");
        });
        return P2P_OK;
    }

    @Implementation
    protected int p2pmwDisconnect() {
        final int sid = p2pSessionId;
        LIBRARY_THREAD.execute(() -> {
            ReflectionHelpers.setField(real, "ulP2PSID_nfcb", sid);
            ReflectionHelpers.setField(real, "lP2PStatus_nfcb", P2P_OK);
            ReflectionHelpers.callInstanceMethod(real, "stNotifyFinishCB");
        });
        return P2P_OK;
    }

    @Implementation
    protected int p2pmwFinish() {
        final int sid = p2pSessionId;
        LIBRARY_THREAD.execute(() -> {
            ReflectionHelpers.setField(real, "ulP2PSID_fcb", sid);
            ReflectionHelpers.setField(real, "lP2PStatus_fcb", P2P_OK);
            ReflectionHelpers.callInstanceMethod(real, "finishCB");
        });
        return P2P_OK;
    }

    /** The authentication server cannot be reached from here: a network error, nothing filled in. */
    @Implementation
    protected int getAuthCodeFromPanaAuthServer(String clientId, String clientSecret, String redirectUri,
                                                String macAddress, RemoteManagerJni.SendReceiveObject returnObject,
                                                int vianaSwitch) {
        return -1;
    }
}
