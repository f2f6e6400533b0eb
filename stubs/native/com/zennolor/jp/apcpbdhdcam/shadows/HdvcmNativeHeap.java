package com.zennolor.jp.apcpbdhdcam.shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects of the call-session middleware (libhdvcm_core and the SIP user agent under it),
 * kept by handle as the native heap would: cores, proxy configs, auth infos, addresses and call
 * parameters. The Hdvcm*Impl shadows create, read and free them through the handles the Java
 * wrappers hold.
 */
final class HdvcmNativeHeap {
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();

    private HdvcmNativeHeap() {
    }

    static long put(Object o) {
        long handle = NativeThread.newHandle();
        OBJECTS.put(handle, o);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle, Class<T> type) {
        Object o = OBJECTS.get(handle);
        return type.isInstance(o) ? (T) o : null;
    }

    static void free(long handle) {
        OBJECTS.remove(handle);
    }

    /** A SIP proxy configuration: identity, proxy address and its registration. */
    static final class ProxyConfig {
        String identity;
        String proxy;
        boolean registerEnabled;
        boolean registered;
        boolean editing;
        Core core;
        Object javaObject;
    }

    /** Credentials for one SIP user. */
    static final class AuthInfo {
        final String userName;
        final String password;

        AuthInfo(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    /** A SIP address: user, display name and host part. */
    static final class Address {
        String userName;
        String displayName;
        String host;

        String toUri() {
            StringBuilder sb = new StringBuilder();
            if (displayName != null && !displayName.isEmpty()) {
                sb.append('"').append(displayName).append("\" ");
            }
            sb.append("<sip:");
            if (userName != null && !userName.isEmpty()) {
                sb.append(userName);
                if (host != null && !host.isEmpty()) {
                    sb.append('@');
                }
            }
            if (host != null) {
                sb.append(host);
            }
            return sb.append('>').toString();
        }
    }

    /** Parameters of a call. */
    static final class CallParams {
        int mediaEncryption;
        int bandwidth;
        float downloadFps;
        String terminatedName = "";
        Object videoWindowId;
    }

    /** One call session: its remote party, direction, line type (the INVITE's subject) and state code. */
    static final class Call {
        Address remote;
        boolean incoming;
        String lineType;
        int state;
        int audioMode;
        boolean camera;
        boolean echoCancellation;
        CallParams params;
        Object javaObject;
    }

    /** One core: its listener, configs, credentials and the events waiting for iterate(). */
    static final class Core {
        Object listener;
        Object javaObject;
        String userAgent;
        String localAddress;
        String macAddress;
        final List<Long> proxyConfigs = new ArrayList<>();
        final List<Long> authInfos = new ArrayList<>();
        final List<Runnable> pending = new ArrayList<>();
        final List<Long> calls = new ArrayList<>();
        long defaultProxyConfig;
        int maxCalls = 1;
        boolean micMuted;
        double micVolume;
        int videoDevice;
        int userStatus;
        int bandwidth;
        boolean echoCancellation;
        boolean sipStarted;
    }
}
