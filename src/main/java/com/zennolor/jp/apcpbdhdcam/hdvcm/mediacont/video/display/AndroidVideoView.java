/*
 * Wraps a SurfaceView so that video frames made by native code are drawn, zoomed, panned and
 * captured through JNI calls. init wires up the surface lifecycle, activity pause and resume, and
 * touch callbacks. The nested Renderer keeps the native GL work handle and adapter handle under
 * one ReentrantLock and passes each GL callback to the native methods. RenderHandler runs on the
 * main looper and re-posts itself every 33 ms to request a redraw while an adapter is set. Capture
 * runs on the GL thread, turns a native YUV frame into a bitmap, and retries up to three times
 * before it delivers a blank bitmap.
 */
package com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.Log;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AndroidVideoView {
    public static final boolean USE_LASTBUFFER_FOR_CAPTURE = true;

    /**
     * These are implemented in native code through JNI. The glWork and adapter arguments are
     * native handles held as longs; the Java side treats 0 as "no handle" for the adapter.
     */
    private native static void surfaceChanged(long glWork, long adapter);

    private native static long surfaceCreated(long glWork);

    private native static void surfaceDestroyed(long glWork);

    private native static void drawFrame(long glWork, long adapter, int width, int height);

    private native static void pinch(long glWork, long adapter, float x, float y, float s);

    private native static void move(long glWork, long adapter, float x, float y);

    private native static int getScreenImage(long adapter, byte[] rgb, int[] size);

    private native static void renderingChanged(long glWork, long adapter, int restart);

    private native static void requestNotifyDraw(long adapter, int id);

    private SurfaceView mRenderingView = null;
    private boolean mUseGLRendering = false;
    private VideoViewListener mListener = null;
    private Renderer mRenderer = null;
    private RenderHandler mRenderHandler = null;
    /**
     * Set to true only by setAdapter with a nonzero adapter. Pause, resume and visibility changes
     * stop or restart the RenderHandler only while this is true, so they never start rendering
     * when there is no adapter.
     */
    private boolean mRendering = false;
    private final int mRenderingRate = 30;
    private RangeControlListener mRangeControlListener = null;
    private DrawOnSurfaceChangedListener mDrawOnSurfaceChangedListener = null;
    private boolean mIsRendererDestroyInSurfaceDestroyed = true;// surfaceDestroyedでレンダラーを破棄するかどうかを制御する。

    /**
     * GL rendering, including Renderer and RenderHandler creation in init, is turned on only when
     * the view is a GLSurfaceView. Otherwise mRenderer stays null.
     */
    public AndroidVideoView(SurfaceView renderingView) {
        mRenderingView = renderingView;
        if (renderingView instanceof GLSurfaceView) {
            mUseGLRendering = true;
        }

        mListener = null;
    }

    public interface VideoViewListener {
        void onVideoRenderingSurfaceReady(AndroidVideoView videoView, SurfaceView renderingView);

        void onVideoRenderingSurfaceTap(AndroidVideoView videoView);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoView videoView);
    }

    public interface OnCaptureListener {
        public void onCapture(Bitmap bitmap);
    }

    public interface DrawOnSurfaceChangedListener {
        public void onDraw();
    }

    /**
     * When it returns true, doCapture returns at once without calling the capture callback, and
     * the retry is expected to call it later. When it returns false, a blank bitmap is delivered
     * instead.
     */
    public interface OnCaptureFailureListener {
        /**
         * @param callback      The original callback.
         * @param errorCallback This error callback.
         * @return True : Request retry, False : Unrequest retry
         */
        public boolean onRetryRequest(OnCaptureListener callback, OnCaptureFailureListener errorCallback);
    }

    public interface RangeControlListener {
        public void onRangeUpdate(float x, float y, float z);
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d("AndroidVideoView#finalize : hash= ", this.hashCode());
        super.finalize();
    }

    public void release() {
    }

    /**
     * This must be called once before rendering or capture. It casts the view to GL2JNIView for
     * the activity and touch listeners, so any other view type throws ClassCastException. It also
     * creates the Renderer, whose Handler binds to the looper of the thread that calls this.
     */
    public void init() {
        ((GL2JNIView) mRenderingView).setActivityStateChangeListener(new GL2JNIView.ActivityStateChangeListener() {
            // Pause stops the RenderHandler, and resume restarts it at 30 frames per second. The
            // handler's own mContinuous flag makes a repeated start or stop do nothing.
            public void onActivityResumed() {
                if (mRenderHandler != null) {
                    synchronized (mRenderHandler) {
                        if (mRendering) {
                            Log.d("AndroidVideoView#onActivityResumed : restart rendering");
                            mRenderHandler.start(30);
                        }
                    }
                }
            }

            public void onActivityPaused() {
                if (mRenderHandler != null) {
                    synchronized (mRenderHandler) {
                        if (mRendering) {
                            Log.d("AndroidVideoView#onActivityPaused : pause rendering");
                            mRenderHandler.stop();
                        }
                    }
                }
            }
        });

        mRenderingView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("AndroidVideoView : surfaceCreated");
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d("AndroidVideoView : surfaceDestroyed");

                // When the flag is false, the native GL work handle outlives the surface.
                // onSurfaceChanged then reuses it instead of creating a new one.
                if (!mIsRendererDestroyInSurfaceDestroyed) {
                    //何もしない
                    Log.d("mIsRendererDestroyInSurfaceDestroyed=false.");
                    return;
                }

                Log.d("mIsRendererDestroyInSurfaceDestroyed=true.Renderer Destroy.");
                if (mListener != null) {
                    mListener.onVideoRenderingSurfaceDestroyed(AndroidVideoView.this);
                }

                // onSurfaceDestroyed releases the native GL work and zeroes the handle, so the
                // next onSurfaceChanged creates a fresh one.
                if (mRenderer != null) {
                    mRenderer.onSurfaceDestroyed();
                }
            }

            // This fires on every size or format change, not only the first one, so listeners can
            // get onVideoRenderingSurfaceReady more than once.
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                Log.d("AndroidVideoView : surfaceChanged");

                if (mListener != null) {
                    mListener.onVideoRenderingSurfaceReady(AndroidVideoView.this, mRenderingView);
                }
            }
        });

        // With RENDERMODE_WHEN_DIRTY, frames are drawn only when requestRender is called.
        // RenderHandler supplies those calls on a timer.
        if (mUseGLRendering) {
            mRenderer = new Renderer();
            ((GLSurfaceView) mRenderingView).setRenderer(mRenderer);
            ((GLSurfaceView) mRenderingView).setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mRenderHandler = new RenderHandler(Looper.getMainLooper(), mRenderer,
                    (GLSurfaceView) mRenderingView);
        }
        ((GL2JNIView) mRenderingView).setTouchEventListener(new GL2JNIView.TouchEventListener() {
            public void onTap(GL2JNIView.TouchPoint point) {
                if (mListener != null) {
                    mListener.onVideoRenderingSurfaceTap(AndroidVideoView.this);
                }
            }

            // The pinch midpoint and scale go to the range listener first. Then they go to native
            // code through the Renderer, which does nothing while no adapter is set.
            public void onPinch(GL2JNIView.TouchPinch pinch, float s) {
                onRangeUpdate(pinch.middle.x, pinch.middle.y, s);
                mRenderer.pinch(pinch.middle.x, pinch.middle.y, s);
            }

            // A move reports z as -1 to the range listener, which tells it apart from a pinch that
            // carries a scale.
            public void onMove(GL2JNIView.TouchMove move) {
                onRangeUpdate(move.dx, move.dy, -1);
                mRenderer.move(move.dx, move.dy);
            }
        });
    }

    public void setListener(VideoViewListener listener) {
        mListener = listener;
    }

    public void requestRender() {
        ((GLSurfaceView) mRenderingView).requestRender();
    }

    /**
     * The adapter is swapped under the renderer lock, and the previous adapter is returned so the
     * caller can release it. A nonzero adapter starts timed rendering, and 0 stops it. For
     * example, setAdapter(0) after a nonzero adapter returns the old handle and stops the redraw
     * loop.
     */
    public long setAdapter(long adapter) {
        Log.d("AndroidVideoView#setAdapter : adapter=" + adapter);
        long ret = mRenderer.setAdapter(adapter);
        if (mRenderHandler != null) {
            synchronized (mRenderHandler) {
                if (adapter != 0)
                    mRendering = true;
                else
                    mRendering = false;
                if (mRendering) {
                    Log.d("AndroidVideoView#setAdapter : start rendering");
                    mRenderHandler.start(30);
                } else {
                    Log.d("AndroidVideoView#setAdapter : stop rendering");
                    mRenderHandler.stop();
                }
            }
        }
        return ret;
    }

    /**
     * Holding this lock blocks drawing, capture, move, pinch and every handle change on the GL
     * thread until unlockRenderer is called. The lock is reentrant, so calls must be paired.
     */
    public void lockRenderer() {
        mRenderer.lock();
    }

    public void unlockRenderer() {
        mRenderer.unlock();
    }

    /**
     * Only GONE, INVISIBLE and VISIBLE are handled, and any other value is ignored. Hiding stops
     * the redraw loop, and showing restarts it only if an adapter is set.
     */
    public void notifyVisibility(int visibility) {
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                if (mRenderHandler != null) {
                    synchronized (mRenderHandler) {
                        if (mRendering) {
                            Log.d("visibility is hidden: Render stop.");
                            mRenderHandler.stop();
                        }
                    }
                }
                break;
            case View.VISIBLE:
                if (mRenderHandler != null) {
                    synchronized (mRenderHandler) {
                        if (mRendering) {
                            Log.d("visibility is show: Render start.");
                            mRenderHandler.start(30);
                        }
                    }
                }
                break;
        }
    }

    /**
     * The listener is read when requestCapture queues its task, so it must be set before the call.
     * A null listener makes Renderer.capture throw NullPointerException on the GL thread.
     */
    public void setOnCaptureListener(OnCaptureListener l) {
        mOnCaptureListener = l;
    }

    OnCaptureListener mOnCaptureListener;
    OnCaptureFailureListener mOnCaptureFailureListener;
    private int mCaptureRetry;
    /**
     * This caps the retries of one capture request. Together with the post-increment check, 0, 1
     * and 2 pass and 3 fails, so at most three retries follow the first attempt.
     */
    private final int MaxCaptureRetry = 3;

    /**
     * A new failure listener is created for each request, and the shared retry count is reset
     * before the first attempt is queued on the GL thread. Each retry re-queues the same callback
     * and failure listener, and the count goes up until the cap is reached.
     */
    public void requestCapture() {
        mOnCaptureFailureListener = new OnCaptureFailureListener() {

            @Override
            public boolean onRetryRequest(final OnCaptureListener callback,
                                          final OnCaptureFailureListener errorCallback) {
                if (mCaptureRetry++ < MaxCaptureRetry) {
                    // 少し待ってから別スレッド経由でGLスレッドにキャプチャを再投入する。
                    (new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // A sleep of 34 ms is a little longer than one 33 ms frame at 30
                                // fps, which gives native code a chance to produce a new image
                                // before the next attempt.
                                Thread.sleep(34);
                            } catch (InterruptedException e) {
                            }
                            ((GLSurfaceView) mRenderingView).queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    mRenderer.capture(callback, errorCallback);
                                }
                            });
                        }

                    })).start();
                    return true;
                }

                return false;
            }

        };

        mCaptureRetry = 0;
        ((GLSurfaceView) mRenderingView).queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.capture(mOnCaptureListener, mOnCaptureFailureListener);
            }
        });
    }

    public void setRangeControlListener(RangeControlListener l) {
        mRangeControlListener = l;
    }

    /**
     * The listener is optional; a null listener drops the update.
     */
    private void onRangeUpdate(float x, float y, float z) {
        if (mRangeControlListener != null) {
            mRangeControlListener.onRangeUpdate(x, y, z);
        }
    }

    /**
     * This forwards to Renderer.pinch, which runs only while an adapter is set, and does nothing
     * when GL rendering is off.
     */
    public void setVideoViewRatio(float scale, float x, float y) {
        if (mRenderer != null) {
            mRenderer.pinch(scale, x, y);
        }
    }

    /**
     * A main-looper handler that drives RENDERMODE_WHEN_DIRTY rendering. Each REQUEST_RENDER
     * message calls requestRender and, while mContinuous is set, posts the next one after mDelay
     * ms. The weak references keep this handler from holding the renderer or view alive.
     */
    private static class RenderHandler extends Handler {
        private final static int REQUEST_RENDER = 1;
        private boolean mContinuous = false;
        private int mDelay = 0;
        private int mFrameRate = 0;
        private WeakReference<Renderer> mRenderer = null;
        private WeakReference<GLSurfaceView> mRenderingView = null;

        public RenderHandler(Looper mainLooper, Renderer renderer, GLSurfaceView renderingView) {
            super(mainLooper);
            mRenderer = new WeakReference<Renderer>(renderer);
            mRenderingView = new WeakReference<GLSurfaceView>(renderingView);
        }

        /**
         * Runs on the main looper. The view taken from the weak reference is used without a null
         * check, so the view must outlive the redraw loop.
         */
        public void handleMessage(Message msg) {
            synchronized (this) {
                if (mRenderingView != null) {
                    GLSurfaceView view = mRenderingView.get();
                    view.requestRender();
                    if (mContinuous)
                        sendMessageDelayed(obtainMessage(REQUEST_RENDER), mDelay);
                }
            }
        }

        /**
         * At rate 30, mDelay is 1000 / 30 = 33 ms, so frames are requested about 30 times per
         * second. A rate of 0 or less, or a call while already running, changes nothing, so only
         * one message chain exists at a time.
         */
        public void start(int rate) {
            synchronized (this) {
                if (rate > 0) {
                    if (!mContinuous) {
                        mFrameRate = rate;
                        mDelay = 1000 / mFrameRate;
                        mContinuous = true;
                        sendMessageDelayed(obtainMessage(REQUEST_RENDER), mDelay);
                        mRenderer.get().onRenderingChanged(true);
                    }
                }
            }
        }

        /**
         * Removing the pending REQUEST_RENDER ends the chain, because handleMessage re-posts only
         * while mContinuous is true. Native code is told that rendering has paused.
         */
        public void stop() {
            synchronized (this) {
                if (mContinuous) {
                    mContinuous = false;
                    removeMessages(REQUEST_RENDER);
                    mRenderer.get().onRenderingChanged(false);
                }
            }
        }
    }

    /**
     * Called by GLSurfaceView on its GL thread, and called from other threads through setAdapter,
     * move, pinch and capture. Every access to mGLWork and mAdapter that goes through lock and
     * unlock is serialized by mLock.
     */
    private static class Renderer implements GLSurfaceView.Renderer {
        private long mGLWork = 0;
        private long mAdapter = 0;
        private float mScale = 1.0f;
        /**
         * These bounds size the capture buffer, so native frames larger than 1920x1080 do not fit
         * in it.
         */
        private final int mMaxWidth = 1920;
        private final int mMaxHeight = 1080;
        private int mWidth;
        private int mHeight;
        private ReentrantLock mLock = new ReentrantLock();
        /**
         * Created with the constructing thread's looper, so capture results are delivered on the
         * thread that called init.
         */
        private Handler mHandler = new Handler();
        private GL10 mgl;

        public Renderer() {
            mGLWork = 0;
            mAdapter = 0;
        }

        /**
         * The color matrix swaps the red and blue channels and keeps green and alpha. The matrix
         * postScale(1, -1) followed by postTranslate(0, height) flips the image vertically, so
         * source row 0 lands at the bottom.
         */
        private static Bitmap createBitmap(int colors[], int width, int height, Bitmap.Config config) {
            Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            float[] BLUETOORED =
                    {
                            0, 0, 1, 0, 0,
                            0, 1, 0, 0, 0,
                            1, 0, 0, 0, 0,
                            0, 0, 0, 1, 0,
                    };
            ColorMatrixColorFilter cmF = new ColorMatrixColorFilter(new ColorMatrix(BLUETOORED));
            mPaint.setColorFilter(cmF);

            Bitmap bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            Matrix m = new Matrix();
            m.postScale(1, -1);
            m.postTranslate(0, height);
            canvas.concat(m);
            canvas.drawBitmap(colors, 0, width, 0, 0, width, height, false, mPaint);
            return bitmap;
        }

        /**
         * Swapping under the lock means a frame being drawn finishes with the old adapter before
         * the new one is used.
         */
        public long setAdapter(long adapter) {
            Log.d("AndroidVideoView.Renderer#setAdapter : adapter=" + adapter + " thread=" + this + Thread.currentThread().getName());
            lock();
            long ret = mAdapter;
            mAdapter = adapter;
            unlock();
            return ret;
        }

        /**
         * This runs on the GL thread with the lock held. Success posts the decoded bitmap to
         * mHandler, and failure either hands off to a retry or posts a blank bitmap of the current
         * surface size. The posted task recycles the bitmap right after onCapture returns, so a
         * listener that keeps the image must copy it.
         */
        private void doCapture(final OnCaptureListener callback, final OnCaptureFailureListener errorCallback) {
            byte[] rgb = null;
            try {
                // 1920 * 1080 * 3 / 2 = 3110400 bytes, which is a full-size luma plane plus two
                // quarter-size chroma planes. A failed allocation is caught below, and then no
                // callback is called.
                rgb = new byte[mMaxWidth * mMaxHeight * 3 / 2];
                int[] size = new int[2];
                // The native call fills rgb and writes the frame width and height into size[0] and
                // size[1]. Only a return of 0 counts as success.
                switch (getScreenImage(mAdapter, rgb, size)) {
                    case 0:
                        final Bitmap resultbmp = getBitmapImageFromYUV(rgb, size[0], size[1]);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onCapture(resultbmp);
                                    resultbmp.recycle();
                                } catch (OutOfMemoryError e) {
                                    CameraLogger.logTrace("doCapture failed. Reason is OutOfMemoryError.");
                                }
                            }
                        });
                        break;
                    default:
                        // When a retry is granted, nothing is posted now, and the re-queued
                        // capture delivers the result later.
                        if (errorCallback.onRetryRequest(callback, errorCallback)) {
                            CameraLogger.logTrace("doCapture: Retry");
                            return;
                        }
                        CameraLogger.logTrace("doCapture: Failure");

                        // The zero-filled pixels give a fully transparent bitmap the size of the
                        // surface, so the listener still gets an image after the retries run out.
                        int blank[] = new int[mWidth * mHeight + 1];
                        final Bitmap bmp = createBitmap(blank, mWidth, mHeight, Bitmap.Config.ARGB_8888);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onCapture(bmp);
                                    bmp.recycle();
                                } catch (OutOfMemoryError e) {
                                    CameraLogger.logTrace("doCapture failed. Reason is OutOfMemoryError.");
                                }
                            }
                        });
                        break;
                }
            } catch (OutOfMemoryError e) {
                CameraLogger.logTrace("doCapture failed. Reason is OutOfMemoryError.");
            }
        }

        /**
         * If the surface has not reached onSurfaceChanged yet, mgl is null and the request is
         * dropped with no callback. In that case the listener never hears back.
         */
        public void capture(OnCaptureListener callback, OnCaptureFailureListener errorCallback) {

            lock();

            // サーフェスがまだ準備されていなければキャプチャしない。
            if (mgl == null) {
                unlock();
                return;
            }

            // The lock is released before throwing, because an exception here would otherwise
            // leave the renderer locked for every later frame.
            if (callback == null) {
                unlock();
                throw new NullPointerException("OnCaptureListener must not be null.");
            }

            doCapture(callback, errorCallback);
            unlock();
        }

        /**
         * Reads a planar 4:2:0 layout: a width*height luma plane followed by two quarter-size
         * planes, the first read through vp and the second through up. Each output pixel is an
         * opaque ARGB int at the same index as its luma byte.
         */
        public void decodeYUV420p(int[] outputRGB, byte[] input, int width, int height) {
            final int frameSize = width * height;
            Log.d("Decode YUV: length=" + input.length);
            int yp = 0;
            for (int y = 0; y < height; y++) {
                // Two rows share one chroma row. For width 4 and height 2, frameSize is 8, so rows
                // 0 and 1 both start with vp = 8 and up = 10.
                int vp = (y >> 1) * width / 2 + frameSize;
                int up = frameSize / 4 + vp;

                Log.d("Decode YUV: Index yp=" + yp + ", vp=" + vp + ", up=" + up);
                int u = 0, v = 0;
                for (int x = 0; x < width; x++, yp++) {

                    // Y成分
                    int yy = input[yp] & 0xff;
                    // Luma below 16 is raised to 16, so y1192 is never negative.
                    if (yy < 16)
                        yy = 16;
                    int y1192 = 1192 * (yy - 16);

                    // UV成分
                    if ((x & 1) == 0) {
                        u = (input[vp++]) & 0xFF;
                        u -= 128;

                        v = (input[up++]) & 0xFF;
                        v -= 128;
                    }

                    // These are fixed-point sums with 10 fractional bits. For example, yy = 235
                    // with zero chroma gives 1192 * 219 = 261048 on every channel.
                    int r = y1192 + 1634 * u;
                    int g = y1192 + -400 * v - 833 * u;
                    int b = y1192 + 2066 * v;

                    // Clamping to 0..262143 keeps each channel within 18 bits before the top 8
                    // bits are taken.
                    if (r < 0)
                        r = 0;
                    else if (r > 262143) r = 262143;
                    if (g < 0)
                        g = 0;
                    else if (g > 262143) g = 262143;
                    if (b < 0)
                        b = 0;
                    else if (b > 262143) b = 262143;

                    // Each shift moves bits 10 to 17 of a channel into its byte. For 261048,
                    // (261048 >> 10) = 254, so r lands as 254 in bits 16 to 23 and alpha is forced
                    // to 255.
                    int argb8888 = (255 << 24) | ((r << 6) & 0xFF0000) | ((g >> 2) & 0xFF00)
                            | ((b >> 10) & 0xFF);
                    outputRGB[yp] = argb8888;
                }
            }
        }

        public void lock() {
            mLock.lock();
        }

        public void unlock() {
            mLock.unlock();
        }

        /**
         * Native move and pinch run only while an adapter is set; without one the gesture is
         * dropped.
         */
        public void move(float x, float y) {
            lock();
            if (mAdapter != 0) {
                AndroidVideoView.move(mGLWork, mAdapter, x, y);
            }
            unlock();
        }

        public void pinch(float x, float y, float s) {
            lock();
            if (mAdapter != 0) {
                AndroidVideoView.pinch(mGLWork, mAdapter, x, y, s);
            }
            unlock();
        }

        /**
         * Unlike the other native calls here, this one runs without the lock, and it passes
         * whatever adapter is current, including 0.
         */
        public void requestNotifyDraw() {
            CameraLogger.logTrace("Renderer#requestNotifyDraw");
            AndroidVideoView.requestNotifyDraw(mAdapter, 1);
        }

        /**
         * Called by GLSurfaceView for each requestRender. Holding the lock keeps the adapter and
         * GL work handle from changing while native code draws.
         */
        public void onDrawFrame(GL10 gl) {
            lock();
            drawFrame(mGLWork, mAdapter, mWidth, mHeight);
            unlock();
        }

        /**
         * The native side gets 1 when the redraw loop starts and 0 when it stops.
         */
        public void onRenderingChanged(boolean restart) {
            Log.d("AndroidVideoView.Renderer#onRenderingChanged");
            lock();
            renderingChanged(mGLWork, mAdapter, restart ? 1 : 0);
            unlock();
        }

        /**
         * This records the size that blank captures use, and sets mgl, which lets capture run.
         * When the GL work handle was zeroed by onSurfaceDestroyed, a new one is created before
         * native code is told about the change.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.d("AndroidVideoView.Renderer#onSurfaceChanged");
            lock();
            mWidth = width;
            mHeight = height;
            mgl = gl;

            //ここでmGLWorkを繋ぎなおす。
            if (mGLWork == 0) {
                Log.d("AndroidVideoView.Renderer#onSurfaceChanged. mGLWork reconnect.");
                mGLWork = surfaceCreated(mGLWork);
            }

            surfaceChanged(mGLWork, mAdapter);
            requestNotifyDraw();
            unlock();
        }

        /**
         * The current handle, even a nonzero one from an earlier call, is passed to native code,
         * and the result replaces it. A repeat call is logged only as a warning.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            lock();
            Log.d("AndroidVideoView.Renderer#onSurfaceCreated : thread=" + this + Thread.currentThread().getName());
            if (mGLWork != 0) {
                Log.w("AndroidVideoView.Renderer#onSurfaceCreated : multiple call");
            }
            mGLWork = surfaceCreated(mGLWork);
            unlock();
        }

        /**
         * This is called from the SurfaceHolder callback rather than by GLSurfaceView. Zeroing the
         * handle here is what makes onSurfaceChanged rebuild it.
         */
        public void onSurfaceDestroyed() {
            Log.d("AndroidVideoView.Renderer#onSurfaceDestroyed");
            lock();
            surfaceDestroyed(mGLWork);
            mGLWork = 0;
            unlock();
        }

        /**
         * The decoded ints are drawn through the same red-blue swap as createBitmap but without
         * the vertical flip. For example, a frame of width 640 and height 480 needs a 307200-int
         * buffer.
         */
        public Bitmap getBitmapImageFromYUV(byte[] data, int width, int height) {
            int[] rgb = new int[width * height];
            decodeYUV420p(rgb, data, width, height);
            Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            float[] BLUETOORED =
                    {
                            0, 0, 1, 0, 0,
                            0, 1, 0, 0, 0,
                            1, 0, 0, 0, 0,
                            0, 0, 0, 1, 0,
                    };
            ColorMatrixColorFilter cmF = new ColorMatrixColorFilter(new ColorMatrix(BLUETOORED));
            mPaint.setColorFilter(cmF);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(rgb, 0, width, 0, 0, width, height, false, mPaint);
            return bitmap;
        }

    }

    /**
     * The listener is called only by NotifyDraw.
     */
    public void setDrawOnSurfaceChangedListener(
            DrawOnSurfaceChangedListener mDrawOnSurfaceChangedListener) {
        this.mDrawOnSurfaceChangedListener = mDrawOnSurfaceChangedListener;
    }

    /**
     * Forwards to the draw listener if one is set; otherwise the notification is dropped.
     */
    public void NotifyDraw() {
        CameraLogger.logTrace("AndroidVideoView#NotifyDraw");
        if (mDrawOnSurfaceChangedListener != null) {
            mDrawOnSurfaceChangedListener.onDraw();
        }
    }

    /**
     * mRenderer exists only after init on a GLSurfaceView.
     */
    public void requestNotifyDraw() {
        CameraLogger.logTrace("AndroidVideoView#requestNotifyDraw");
        mRenderer.requestNotifyDraw();
    }

    /**
     * This decides whether the SurfaceHolder callback tells the listener and releases the native
     * GL work when the surface goes away. When it is false, the handle is kept and reused on the
     * next surface change.
     */
    public void setIsRendererDestroyInSurfaceDestroyed(boolean isDestroyed) {
        CameraLogger.logTrace("isDestroyed = " + isDestroyed);
        mIsRendererDestroyInSurfaceDestroyed = isDestroyed;
    }
}
