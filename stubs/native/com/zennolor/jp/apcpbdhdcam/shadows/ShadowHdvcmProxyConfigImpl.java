package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmProxyConfigImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the proxy-config part of libhdvcm_core / libsipua. A proxy address is taken
 * when it parses as a SIP URI or host[:port]; edit()/done() bracket changes, and done() (or
 * updateRegister()) on a config that belongs to a core starts a registration with the base
 * unit, whose result the core reports on its next iterate() (see ShadowHdvcmCoreImpl).
 */
@Implements(value = HdvcmProxyConfigImpl.class, isInAndroidSdk = false)
public class ShadowHdvcmProxyConfigImpl {

    private static HdvcmNativeHeap.ProxyConfig cfg(long me) {
        return HdvcmNativeHeap.get(me, HdvcmNativeHeap.ProxyConfig.class);
    }

    @Implementation
    protected long newHdvcmProxyConfig() {
        return HdvcmNativeHeap.put(new HdvcmNativeHeap.ProxyConfig());
    }

    @Implementation
    protected void delete(long me) {
        HdvcmNativeHeap.free(me);
    }

    @Implementation
    protected void edit(long me) {
        HdvcmNativeHeap.ProxyConfig c = cfg(me);
        if (c != null) {
            c.editing = true;
        }
    }

    @Implementation
    protected void done(long me) {
        HdvcmNativeHeap.ProxyConfig c = cfg(me);
        if (c == null) {
            return;
        }
        c.editing = false;
        ShadowHdvcmCoreImpl.scheduleRegistration(me);
    }

    @Implementation
    protected void enableRegister(long me, boolean val) {
        HdvcmNativeHeap.ProxyConfig c = cfg(me);
        if (c != null) {
            c.registerEnabled = val;
        }
    }

    @Implementation
    protected String getIdentity(long me) {
        HdvcmNativeHeap.ProxyConfig c = cfg(me);
        return c == null ? null : c.identity;
    }

    @Implementation
    protected boolean isRegistered(long me) {
        HdvcmNativeHeap.ProxyConfig c = cfg(me);
        return c != null && c.registered;
    }

    @Implementation
    protected void setIdentity(long me, String identity) {
        HdvcmNativeHeap.ProxyConfig c = cfg(me);
        if (c != null) {
            c.identity = identity;
        }
    }

    /** 0 when the address is a SIP URI or host[:port], -1 otherwise. */
    @Implementation
    protected int setProxy(long me, String proxy) {
        HdvcmNativeHeap.ProxyConfig c = cfg(me);
        if (c == null || proxy == null) {
            return -1;
        }
        String rest = proxy.startsWith("sip:") ? proxy.substring(4) : proxy;
        int at = rest.indexOf('@');
        String hostPort = at >= 0 ? rest.substring(at + 1) : rest;
        int semi = hostPort.indexOf(';');
        if (semi >= 0) {
            hostPort = hostPort.substring(0, semi);
        }
        if (!hostPort.matches("[A-Za-z0-9.\\-\\[\\]:]+")) {
            return -1;
        }
        int colon = hostPort.lastIndexOf(':');
        if (colon > 0 && hostPort.indexOf(']') < colon) {
            String port = hostPort.substring(colon + 1);
            if (!port.matches("\\d{1,5}") || Integer.parseInt(port) > 65535) {
                return -1;
            }
        }
        c.proxy = proxy;
        return 0;
    }

    @Implementation
    protected void updateRegister(long me) {
        ShadowHdvcmCoreImpl.scheduleRegistration(me);
    }
}
