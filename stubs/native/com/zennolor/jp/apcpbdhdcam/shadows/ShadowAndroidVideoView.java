package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the OpenGL renderer of libmediacont that AndroidVideoView drives. A created
 * surface gets a GL work handle and remembers the size it was last drawn at; pinch and move
 * adjust its zoom and offset. No video stream runs here, so no decoded frame exists: a screen
 * capture finds no image (-1) and leaves the buffers untouched.
 */
@Implements(value = AndroidVideoView.class, isInAndroidSdk = false)
public class ShadowAndroidVideoView {
    private static final Map<Long, float[]> SURFACES = new ConcurrentHashMap<>();

    /** {width, height, scale, offsetX, offsetY, rendering} of a GL work handle. */
    static float[] surface(long glWork) {
        return SURFACES.get(glWork);
    }

    @Implementation
    protected static long surfaceCreated(long glWork) {
        long handle = glWork != 0 && SURFACES.containsKey(glWork) ? glWork : NativeThread.newHandle();
        SURFACES.put(handle, new float[]{0f, 0f, 1f, 0f, 0f, 1f});
        return handle;
    }

    @Implementation
    protected static void surfaceDestroyed(long glWork) {
        SURFACES.remove(glWork);
    }

    @Implementation
    protected static void drawFrame(long glWork, long adapter, int width, int height) {
        float[] s = SURFACES.get(glWork);
        if (s != null) {
            s[0] = width;
            s[1] = height;
        }
    }

    @Implementation
    protected static void pinch(long glWork, long adapter, float x, float y, float scale) {
        float[] s = SURFACES.get(glWork);
        if (s != null && scale > 0f) {
            s[2] = Math.max(1f, s[2] * scale);
        }
    }

    @Implementation
    protected static void move(long glWork, long adapter, float x, float y) {
        float[] s = SURFACES.get(glWork);
        if (s != null) {
            s[3] += x;
            s[4] += y;
        }
    }

    @Implementation
    protected static void renderingChanged(long glWork, long adapter, int restart) {
        float[] s = SURFACES.get(glWork);
        if (s != null) {
            s[5] = restart;
        }
    }

    @Implementation
    protected static int getScreenImage(long adapter, byte[] rgb, int[] size) {
        return -1;
    }
}
