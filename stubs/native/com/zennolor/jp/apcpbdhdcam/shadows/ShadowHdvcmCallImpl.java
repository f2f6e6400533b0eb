package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCallImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

/**
 * Stands in for the call part of libhdvcm_core: a call session that ShadowHdvcmCoreImpl set up,
 * read through the handle its HdvcmCallImpl holds (state, direction, remote party, line type).
 */
@Implements(value = HdvcmCallImpl.class, isInAndroidSdk = false)
public class ShadowHdvcmCallImpl {

    private static HdvcmNativeHeap.Call call(long nativePtr) {
        return HdvcmNativeHeap.get(nativePtr, HdvcmNativeHeap.Call.class);
    }

    /** The Java object the library hands out for a call, as its JNI layer builds it. */
    static HdvcmCallImpl wrap(long handle) {
        try {
            Constructor<HdvcmCallImpl> ctor = HdvcmCallImpl.class.getDeclaredConstructor(long.class);
            ctor.setAccessible(true);
            return ctor.newInstance(handle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected int getState(long nativePtr) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        return c == null ? 0 : c.state;
    }

    @Implementation
    protected boolean isIncoming(long nativePtr) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        return c != null && c.incoming;
    }

    /** A new address handle (the caller's wrapper frees it). */
    @Implementation
    protected long getRemoteAddress(long nativePtr) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        return c == null || c.remote == null ? 0 : HdvcmNativeHeap.put(ShadowHdvcmAddressImpl.copy(c.remote));
    }

    @Implementation
    protected long getCurrentParamsCopy(long nativePtr) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        HdvcmNativeHeap.CallParams p = new HdvcmNativeHeap.CallParams();
        if (c != null && c.params != null) {
            p.mediaEncryption = c.params.mediaEncryption;
            p.bandwidth = c.params.bandwidth;
            p.downloadFps = c.params.downloadFps;
            p.terminatedName = c.params.terminatedName;
        }
        return HdvcmNativeHeap.put(p);
    }

    @Implementation
    protected String getLineType(long nativePtr) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        return c == null ? null : c.lineType;
    }

    @Implementation
    protected void setLineType(long nativePtr, String type) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        if (c != null) {
            c.lineType = type;
        }
    }

    @Implementation
    protected boolean cameraEnabled(long nativePtr) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        return c != null && c.camera;
    }

    @Implementation
    protected void enableCamera(long nativePtr, boolean b) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        if (c != null) {
            c.camera = b;
        }
    }

    @Implementation
    protected void enableEchoCancellation(long nativePtr, boolean bEnable) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        if (c != null) {
            c.echoCancellation = bEnable;
        }
    }

    @Implementation
    protected void setAudioMode(long nativePtr, int nAudioMode) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        if (c != null) {
            c.audioMode = nAudioMode;
        }
    }

    /** Drops the Java side's reference; the core still lists the call until it ends. */
    @Implementation
    protected void delete(long nativePtr) {
        HdvcmNativeHeap.Call c = call(nativePtr);
        if (c != null && c.state == 18) {
            HdvcmNativeHeap.free(nativePtr);
        }
    }
}
