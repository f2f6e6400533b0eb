/*
 * Robolectric shadow that replaces HdvcmCoreImpl's native methods with a per-core record kept in
 * HdvcmNativeHeap under the long handle that newHdvcmCore returns and delete frees. A proxy config
 * joins a core through addProxyConfig, and the first one added becomes the default.
 * scheduleRegistration, which the proxy-config shadow calls, queues registration callbacks on the
 * core's pending list while holding the core's lock. iterate copies and clears that list under the
 * lock, then runs the callbacks outside it, so the listener hears nothing until the next iterate.
 * terminateCall removes a call from the core's list and marks it released. Unknown handles give
 * zero, -1, null or no effect.
 */
package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCoreImpl;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCoreListener;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmProxyConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for libhdvcm_core.so and the SIP session libraries under it (libsessioncont,
 * libsipua, libsip ...), the call-session core HdvcmCoreImpl drives. A core keeps its proxy
 * configs, credentials and settings under its handle. Registering a proxy config with the base
 * unit goes as the base answers a REGISTER: progress first, then OK when the config names a
 * SIP identity with a user part and a proxy address, FAILED otherwise; unregistering gives
 * CLEARED. As in the library, these results reach the HdvcmCoreListener from iterate(), which
 * the Java side calls on its cycle timer. An invite sets up an outgoing call in OutgoingInit,
 * as the library does on sending the INVITE; no base unit answers it here, so it goes no further
 * and no incoming call is ever set up.
 */
@Implements(value = HdvcmCoreImpl.class, isInAndroidSdk = false)
public class ShadowHdvcmCoreImpl {
    private static final int SIP_OK = 200;
    private static final int SIP_BAD_REQUEST = 400;

    @RealObject
    private HdvcmCoreImpl real;

    private static HdvcmNativeHeap.Core core(long lc) {
        return HdvcmNativeHeap.get(lc, HdvcmNativeHeap.Core.class);
    }

    /** Queues the base unit's answer to a (un)REGISTER of this proxy config on its core. */
    static void scheduleRegistration(long cfgHandle) {
        final HdvcmNativeHeap.ProxyConfig cfg = HdvcmNativeHeap.get(cfgHandle, HdvcmNativeHeap.ProxyConfig.class);
        if (cfg == null || cfg.core == null) {
            return;
        }
        final HdvcmNativeHeap.Core c = cfg.core;
        synchronized (c) {
            if (cfg.registerEnabled) {
                final boolean accepted = hasUser(cfg.identity) && cfg.proxy != null;
                c.pending.add(() -> report(c, cfg, HdvcmCore.RegistrationState.REGISTRATION_PROGRESS, 0));
                c.pending.add(() -> {
                    cfg.registered = accepted;
                    report(c, cfg, accepted ? HdvcmCore.RegistrationState.REGISTRATION_OK
                            : HdvcmCore.RegistrationState.REGISTRATION_FAILED, accepted ? SIP_OK : SIP_BAD_REQUEST);
                });
            } else if (cfg.registered) {
                c.pending.add(() -> {
                    cfg.registered = false;
                    report(c, cfg, HdvcmCore.RegistrationState.REGISTRATION_CLEARED, SIP_OK);
                });
            }
        }
    }

    private static boolean hasUser(String identity) {
        if (identity == null) {
            return false;
        }
        String rest = identity.trim();
        int lt = rest.indexOf('<');
        if (lt >= 0) {
            rest = rest.substring(lt + 1);
        }
        if (rest.startsWith("sip:")) {
            rest = rest.substring(4);
        }
        int at = rest.indexOf('@');
        return at > 0;
    }

    private static void report(HdvcmNativeHeap.Core c, HdvcmNativeHeap.ProxyConfig cfg,
                               HdvcmCore.RegistrationState state, int status) {
        if (c.listener instanceof HdvcmCoreListener) {
            ((HdvcmCoreListener) c.listener).registrationState((HdvcmCore) c.javaObject,
                    (HdvcmProxyConfig) cfg.javaObject, state, status);
        }
    }

    @Implementation
    protected long newHdvcmCore(HdvcmCoreListener listener, String userAgent, String localIpAddress,
                                String macAddress, String callId) {
        HdvcmNativeHeap.Core c = new HdvcmNativeHeap.Core();
        c.listener = listener;
        c.javaObject = real;
        c.userAgent = userAgent;
        c.localAddress = localIpAddress;
        c.macAddress = macAddress;
        return HdvcmNativeHeap.put(c);
    }

    @Implementation
    protected void delete(long me) {
        HdvcmNativeHeap.free(me);
    }

    @Implementation
    protected void iterate(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c == null) {
            return;
        }
        List<Runnable> due;
        synchronized (c) {
            due = new ArrayList<>(c.pending);
            c.pending.clear();
        }
        for (Runnable r : due) {
            r.run();
        }
    }

    @Implementation
    protected int addAuthInfo(long lc, long info) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c == null || HdvcmNativeHeap.get(info, HdvcmNativeHeap.AuthInfo.class) == null) {
            return -1;
        }
        c.authInfos.add(info);
        return 0;
    }

    @Implementation
    protected void clearAuthInfos(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c != null) {
            c.authInfos.clear();
        }
    }

    @Implementation
    protected int addProxyConfig(HdvcmProxyConfig obj, long lc, long cfg) {
        HdvcmNativeHeap.Core c = core(lc);
        HdvcmNativeHeap.ProxyConfig p = HdvcmNativeHeap.get(cfg, HdvcmNativeHeap.ProxyConfig.class);
        if (c == null || p == null || p.proxy == null) {
            return -1;
        }
        p.core = c;
        p.javaObject = obj;
        if (!c.proxyConfigs.contains(cfg)) {
            c.proxyConfigs.add(cfg);
        }
        if (c.defaultProxyConfig == 0) {
            c.defaultProxyConfig = cfg;
        }
        return 0;
    }

    @Implementation
    protected void clearProxyConfigs(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c == null) {
            return;
        }
        for (long cfg : c.proxyConfigs) {
            HdvcmNativeHeap.ProxyConfig p = HdvcmNativeHeap.get(cfg, HdvcmNativeHeap.ProxyConfig.class);
            if (p != null) {
                p.core = null;
                p.registered = false;
            }
        }
        c.proxyConfigs.clear();
        c.defaultProxyConfig = 0;
    }

    @Implementation
    protected long getDefaultProxyConfig(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        return c == null ? 0 : c.defaultProxyConfig;
    }

    @Implementation
    protected void setDefaultProxyConfig(long lc, long proxyCfg) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c != null && (proxyCfg == 0 || c.proxyConfigs.contains(proxyCfg))) {
            c.defaultProxyConfig = proxyCfg;
        }
    }

    @Implementation
    protected long createDefaultCallParams(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        HdvcmNativeHeap.CallParams p = new HdvcmNativeHeap.CallParams();
        if (c != null) {
            p.bandwidth = c.bandwidth;
        }
        return HdvcmNativeHeap.put(p);
    }

    @Implementation
    protected long interpretUrl(long me, String addr) {
        return ShadowHdvcmAddressImpl.parse(addr);
    }

    private static final int STATE_OUTGOING_INIT = 2;
    private static final int STATE_CALL_RELEASED = 18;

    @Implementation
    protected int getCallsNb(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        return c == null ? 0 : c.calls.size();
    }

    @Implementation
    protected Object getCall(long lc, int idx) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c == null || idx < 0 || idx >= c.calls.size()) {
            return null;
        }
        HdvcmNativeHeap.Call call = HdvcmNativeHeap.get(c.calls.get(idx), HdvcmNativeHeap.Call.class);
        return call == null ? null : call.javaObject;
    }

    @Implementation
    protected Object getCurrentCall(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        return c == null || c.calls.isEmpty() ? null : getCall(lc, c.calls.size() - 1);
    }

    /**
     * Sends an INVITE to the address: a new outgoing call in OutgoingInit, with the subject as its
     * line type. Fails (null) for an unknown address or when the core already holds its maximum
     * number of calls.
     */
    @Implementation
    protected Object inviteAddressWithParams(long me, long addr, long params, String from) {
        HdvcmNativeHeap.Core c = core(me);
        HdvcmNativeHeap.Address a = HdvcmNativeHeap.get(addr, HdvcmNativeHeap.Address.class);
        if (c == null || a == null || c.calls.size() >= c.maxCalls) {
            return null;
        }
        HdvcmNativeHeap.Call call = new HdvcmNativeHeap.Call();
        call.remote = ShadowHdvcmAddressImpl.copy(a);
        call.lineType = from;
        call.state = STATE_OUTGOING_INIT;
        HdvcmNativeHeap.CallParams p = HdvcmNativeHeap.get(params, HdvcmNativeHeap.CallParams.class);
        call.params = p != null ? p : new HdvcmNativeHeap.CallParams();
        long handle = HdvcmNativeHeap.put(call);
        call.javaObject = ShadowHdvcmCallImpl.wrap(handle);
        c.calls.add(handle);
        return call.javaObject;
    }

    @Implementation
    protected void terminateCall(long lc, long call) {
        HdvcmNativeHeap.Core c = core(lc);
        HdvcmNativeHeap.Call session = HdvcmNativeHeap.get(call, HdvcmNativeHeap.Call.class);
        if (c != null && session != null && c.calls.remove(Long.valueOf(call))) {
            session.state = STATE_CALL_RELEASED;
        }
    }

    @Implementation
    protected int getMaxCalls(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        return c == null ? 0 : c.maxCalls;
    }

    @Implementation
    protected void setMaxCalls(long lc, int val) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c != null) {
            c.maxCalls = val;
        }
    }

    @Implementation
    protected boolean isMicMuted(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        return c != null && c.micMuted;
    }

    @Implementation
    protected void muteMic(long lc, boolean val) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c != null) {
            c.micMuted = val;
        }
    }

    @Implementation
    protected void setMicVolume(long lc, double val) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c != null) {
            c.micVolume = val;
        }
    }

    @Implementation
    protected void setBandwidth(long lc, int control) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c != null) {
            c.bandwidth = control;
        }
    }

    @Implementation
    protected void setUserStatus(long me, int status) {
        HdvcmNativeHeap.Core c = core(me);
        if (c != null) {
            c.userStatus = status;
        }
    }

    @Implementation
    protected void enableEchoCancellation(long lc, boolean enable) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c != null) {
            c.echoCancellation = enable;
        }
    }

    @Implementation
    protected int setVideoDevice(long lc, int deviceID) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c == null) {
            return -1;
        }
        c.videoDevice = deviceID;
        return 0;
    }

    @Implementation
    protected int getVideoDevice(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        return c == null ? -1 : c.videoDevice;
    }

    /** No stream runs, so no frames are sent: width and height 0. */
    @Implementation
    protected int[] getUploadVideoSize(long lc) {
        return new int[]{0, 0};
    }

    /** No stream runs, so no frames are received: width and height 0. */
    @Implementation
    protected int[] getDownloadVideoSize(long lc) {
        return new int[]{0, 0};
    }

    @Implementation
    protected void setLocalAddress(long me, String account) {
        HdvcmNativeHeap.Core c = core(me);
        if (c != null) {
            c.localAddress = account;
        }
    }

    @Implementation
    protected void setLocalMacAddress(long me, String account) {
        HdvcmNativeHeap.Core c = core(me);
        if (c != null) {
            c.macAddress = account;
        }
    }

    @Implementation
    protected void initSip(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c != null) {
            c.sipStarted = true;
        }
    }

    @Implementation
    protected void terminateAllCalls(long lc) {
        HdvcmNativeHeap.Core c = core(lc);
        if (c == null) {
            return;
        }
        for (Long call : new ArrayList<>(c.calls)) {
            terminateCall(lc, call);
        }
    }
}
