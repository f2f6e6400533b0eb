/*
 * Covers the video with either a thumbnail plus a loading indicator or an error text, depending on
 * a private state value. hide and showPleaseWait set that state, and showPleaseWait also sets the
 * pending bitmap. Both then call updateView, which hides every child and shows only the ones the
 * state needs.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * Overlay shown over the video in a "please wait", "out of range"
 * or "communication error" state.
 */
public class HdcamerasVideoOverlay extends FrameLayout {
    /**
     * One value per display mode. updateView reads it to decide which children to show.
     */
    private enum OverlayState {
        GONE,
        PLEASE_WAIT,
        ERROR_OUT_OF_RANGE,
        ERROR_COMMUNICATION_ERROR,
    }

    private View loadingView;
    private ImageView thumbnailView;
    /**
     * Set only by hide and showPleaseWait, each of which then redraws through updateView.
     */
    private OverlayState state;
    /**
     * Stays referenced after hide until the next showPleaseWait replaces it.
     */
    private Bitmap pendingBitmap;
    private TextView errorText;

    public HdcamerasVideoOverlay(Context context) {
        this(context, null);
    }

    public HdcamerasVideoOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HdcamerasVideoOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HdcamerasVideoOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        View v = inflate(context, R.layout.hdcameras_video_overlay, this);
        thumbnailView = v.findViewById(R.id.thumbnail);
        loadingView = v.findViewById(R.id.loading);
        errorText = v.findViewById(R.id.error_text);
    }

    private void updateView() {
        // GONE hides the whole overlay without resetting its children, so they keep their last
        // visibility until the next non-GONE update.
        if (state == OverlayState.GONE) {
            setVisibility(View.GONE);
            return;
        }

        // Resets all three children so that only the current state's views end up visible.
        thumbnailView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        switch (state) {
            case PLEASE_WAIT:
                // A null bitmap leaves the loading indicator showing on its own.
                if (pendingBitmap != null) {
                    thumbnailView.setImageBitmap(pendingBitmap);
                    thumbnailView.setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(View.VISIBLE);
                break;

            case ERROR_OUT_OF_RANGE:
                errorText.setText(R.string.hdcameras_out_of_range_lc);
                errorText.setVisibility(View.VISIBLE);
                break;

            case ERROR_COMMUNICATION_ERROR:
                errorText.setText(R.string.hdcameras_communication_error_message);
                errorText.setVisibility(View.VISIBLE);
                break;
        }

        // Applied last, after the children are set, for every state except GONE.
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        state = OverlayState.GONE;
        updateView();
    }

    public void showPleaseWait(Bitmap pendingBitmap) {
        state = OverlayState.PLEASE_WAIT;
        this.pendingBitmap = pendingBitmap;
        updateView();
    }
}
