/*
 * Robolectric shadow that replaces HdvcmCallParamsImpl's native methods, reading and writing a
 * CallParams record looked up by handle in HdvcmNativeHeap; an unknown handle gives zero, null or
 * no effect.
 */
package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCallParamsImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the call-parameters part of libhdvcm_core: the values a core's default
 * parameters start from, read back through their handle.
 */
@Implements(value = HdvcmCallParamsImpl.class, isInAndroidSdk = false)
public class ShadowHdvcmCallParamsImpl {

    private static HdvcmNativeHeap.CallParams params(long p) {
        return HdvcmNativeHeap.get(p, HdvcmNativeHeap.CallParams.class);
    }

    @Implementation
    protected int getMediaEncryption(long nativePtr) {
        HdvcmNativeHeap.CallParams p = params(nativePtr);
        return p == null ? 0 : p.mediaEncryption;
    }

    @Implementation
    protected int getBandwidth(long nativePtr) {
        HdvcmNativeHeap.CallParams p = params(nativePtr);
        return p == null ? 0 : p.bandwidth;
    }

    @Implementation
    protected float getDownloadFps(long nativePtr) {
        HdvcmNativeHeap.CallParams p = params(nativePtr);
        return p == null ? 0f : p.downloadFps;
    }

    @Implementation
    protected String getTerminatedName(long nativePtr) {
        HdvcmNativeHeap.CallParams p = params(nativePtr);
        return p == null ? null : p.terminatedName;
    }

    @Implementation
    protected void delete(long nativePtr) {
        HdvcmNativeHeap.free(nativePtr);
    }

    @Implementation
    protected void setVideoWindowId(long nativePtr, Object id) {
        HdvcmNativeHeap.CallParams p = params(nativePtr);
        if (p != null) {
            p.videoWindowId = id;
        }
    }
}
