package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmAddressImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the SIP address part of libhdvcm_core: an address holds a user name, display
 * name and host, and prints as a SIP URI.
 */
@Implements(value = HdvcmAddressImpl.class, isInAndroidSdk = false)
public class ShadowHdvcmAddressImpl {

    private static HdvcmNativeHeap.Address addr(long address) {
        return HdvcmNativeHeap.get(address, HdvcmNativeHeap.Address.class);
    }

    /** Parses "sip:user@host", "user@host" or a bare user name into a new address. */
    static long parse(String url) {
        if (url == null || url.trim().isEmpty()) {
            return 0;
        }
        String rest = url.trim();
        if (rest.startsWith("<") && rest.endsWith(">")) {
            rest = rest.substring(1, rest.length() - 1);
        }
        if (rest.startsWith("sip:")) {
            rest = rest.substring(4);
        }
        HdvcmNativeHeap.Address a = new HdvcmNativeHeap.Address();
        int at = rest.indexOf('@');
        if (at >= 0) {
            a.userName = rest.substring(0, at);
            a.host = rest.substring(at + 1);
        } else {
            a.userName = rest;
        }
        return HdvcmNativeHeap.put(a);
    }

    /** A new address with the fields of another (the call keeps its own remote address). */
    static HdvcmNativeHeap.Address copy(HdvcmNativeHeap.Address from) {
        HdvcmNativeHeap.Address a = new HdvcmNativeHeap.Address();
        a.userName = from.userName;
        a.displayName = from.displayName;
        a.host = from.host;
        return a;
    }

    @Implementation
    protected long newHdvcmAddressImpl(String userName, String displayName) {
        long handle = parse(userName);
        if (handle == 0) {
            handle = HdvcmNativeHeap.put(new HdvcmNativeHeap.Address());
        }
        addr(handle).displayName = displayName;
        return handle;
    }

    @Implementation
    protected void delete(long address) {
        HdvcmNativeHeap.free(address);
    }

    @Implementation
    protected String getUserName(long address) {
        HdvcmNativeHeap.Address a = addr(address);
        return a == null ? null : a.userName;
    }

    @Implementation
    protected String getDisplayName(long address) {
        HdvcmNativeHeap.Address a = addr(address);
        return a == null ? null : a.displayName;
    }

    @Implementation
    protected void setDisplayName(long address, String displayName) {
        HdvcmNativeHeap.Address a = addr(address);
        if (a != null) {
            a.displayName = displayName;
        }
    }

    @Implementation
    protected String toUri(long address) {
        HdvcmNativeHeap.Address a = addr(address);
        return a == null ? null : a.toUri();
    }

    @Implementation
    protected String toString(long address) {
        return toUri(address);
    }
}
