package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmAuthInfoImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the auth-info part of libhdvcm_core: keeps a user name and password under a
 * handle; an empty user name makes no object (handle 0).
 */
@Implements(value = HdvcmAuthInfoImpl.class, isInAndroidSdk = false)
public class ShadowHdvcmAuthInfoImpl {

    @Implementation
    protected long newHdvcmAuthInfo(String userName, String password) {
        if (userName == null || userName.isEmpty()) {
            return 0;
        }
        return HdvcmNativeHeap.put(new HdvcmNativeHeap.AuthInfo(userName, password));
    }

    @Implementation
    protected void delete(long nativePtr) {
        HdvcmNativeHeap.free(nativePtr);
    }
}
