/*
 * Builds an AndroidVideoView on a SurfaceView and serves as the handle for it. The view's
 * surface-ready, surface-destroyed and tap callbacks are relayed to the listener given at
 * construction, and zoom-range updates go to ViewManager. A surfaceReady flag is set at
 * construction and by setSurfaceReady, and cleared when the surface is destroyed. The other
 * methods pass capture, draw, ratio and visibility requests to the video view until release drops
 * it.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.view.SurfaceView;

import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class VideoViewHolder {

    private AndroidVideoView videoView = null;
    private SurfaceView surfaceView = null;
    /**
     * Defaults that initVideoView replaces with the SurfaceView's current size.
     */
    private int viewHeight = 640, viewWidth = 480;
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean destroyOnSurfaceDestroyed = false;
    private boolean surfaceReady = false;

    /**
     * The listener is assigned before initVideoView because the callbacks installed there read it.
     * A null surfaceView leaves videoView null.
     */
    VideoViewHolder(SurfaceView surfaceView, AndroidVideoView.VideoViewListener listener) {
        this.listener = listener;
        surfaceReady = true;
        initVideoView(surfaceView);
    }

    /**
     * Returns false and creates nothing for a null surfaceView. Otherwise both listeners are
     * attached before init is called on the view.
     */
    private boolean initVideoView(SurfaceView surfaceView) {
        if (surfaceView == null)
            return false;
        viewHeight = surfaceView.getHeight();
        viewWidth = surfaceView.getWidth();
        videoView = new AndroidVideoView(surfaceView);
        videoView.setListener(new AndroidVideoView.VideoViewListener() {

            @Override
            public void onVideoRenderingSurfaceReady(final AndroidVideoView videoView, final SurfaceView surfaceView) {
                CameraLogger.logTrace("onVideoRenderingSurfaceReady");
                // The holder's surfaceView field is set only here, from the callback, and not from
                // the constructor's argument.
                VideoViewHolder.this.surfaceView = surfaceView;
                if (listener != null)
                    listener.onVideoRenderingSurfaceReady(videoView, surfaceView);
            }

            /* (非 Javadoc)
             * @see com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView.VideoViewListener#onVideoRenderingSurfaceDestroyed(com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView)
             */
            @Override
            public void onVideoRenderingSurfaceDestroyed(final AndroidVideoView videoView) {
                CameraLogger.logTrace("onVideoRenderingSurfaceDestroyed");
                VideoViewHolder.this.surfaceView = null;
                // Cleared only by this callback; it becomes true again only through
                // setSurfaceReady.
                surfaceReady = false;
                if (listener != null)
                    listener.onVideoRenderingSurfaceDestroyed(videoView);
            }

            /* (非 Javadoc)
             * @see com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView.VideoViewListener#onVideoRenderingSurfaceTap(com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView)
             */
            @Override
            public void onVideoRenderingSurfaceTap(final AndroidVideoView videoView) {
                CameraLogger.logTrace("onVideoRenderingSurfaceTap");
                if (listener != null)
                    listener.onVideoRenderingSurfaceTap(videoView);
            }
        });
        videoView.setRangeControlListener(new AndroidVideoView.RangeControlListener() {
            @Override
            public void onRangeUpdate(float rate,float x,float y) {
                // Forwards the zoom rate and point to the ViewManager singleton.
                ViewManager.getInstance().notifyRangeControl(rate,x,y);
            }
        });
        videoView.init();
        return true;
    }

    AndroidVideoView getVideoView() {
        return videoView;
    }

    public void setVideoRatio(float videoLengthRight, float videoLengthBottom, float zoomRatio) {
        // Goes through getVideoView and checks for null, so a call before init or after release
        // does nothing.
        AndroidVideoView av = getVideoView();
        if (av != null)
            av.setVideoViewRatio(videoLengthRight, videoLengthBottom, zoomRatio);
    }

    public void notifyVisibility(int visibility) {
        videoView.notifyVisibility(visibility);
    }

    private final AndroidVideoView.VideoViewListener listener;

    public void setDrawListener(AndroidVideoView.DrawOnSurfaceChangedListener listener) {
        videoView.setDrawOnSurfaceChangedListener(listener);
    }

    public void requestCapture(AndroidVideoView.OnCaptureListener listener) {
        CameraLogger.logTrace("requestCapture");
        // With no video view, the listener still gets a callback with null, so a caller waiting
        // for a capture gets an answer.
        if (videoView == null) {
            CameraLogger.logErrorTrace("AndroidVideoView is null");
            if (listener != null)
                listener.onCapture(null);
            return;
        }
        videoView.setOnCaptureListener(listener);
        videoView.requestCapture();
    }

    public void setDestroyOnSurfaceDestroyed(boolean destroy) {
        destroyOnSurfaceDestroyed = destroy;
    }

    /**
     * videoView is nulled after release, so a second call does nothing.
     */
    public void release() {
        CameraLogger.logTrace("onDestroy");
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
    }

    public void setDestroyRendererOnSurfaceDestroyed(boolean isDestroyed) {
        CameraLogger.logTrace("isDestroyed = " + isDestroyed);
        videoView.setIsRendererDestroyInSurfaceDestroyed(isDestroyed);
    }

    public void setSurfaceReady() {
        surfaceReady = true;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public boolean isDestroyOnSurfaceDestroyed() {
        return destroyOnSurfaceDestroyed;
    }

    public void requestNotifyDraw() {
        videoView.requestNotifyDraw();
    }
}
