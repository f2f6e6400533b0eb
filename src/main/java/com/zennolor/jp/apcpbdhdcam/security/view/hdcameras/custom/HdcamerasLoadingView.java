/*
 * Shows a loading layout and, while the view stays visible, runs one delayed task on its own
 * Handler that reveals a network warning message when it fires. The view is itself the Runnable.
 * Becoming VISIBLE restarts the timer. Becoming INVISIBLE or GONE, or being detached, cancels it,
 * and hiding through setVisibility also collapses the warning layout. Both the delay and the
 * message depend on whether NetworkController reports a direct connection. Each expiry that finds
 * the view visible also notifies RatingTracker.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RatingTracker;

public class HdcamerasLoadingView extends FrameLayout implements Runnable {
    private CameraSettings settings = CameraSettings.getInstance();
    private Context context;
    private TextView warningText;
    private RelativeLayout warningTextLayout;
    private RatingTracker warningHelper = new RatingTracker();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * view, and run executes on that thread.
     */
    private final Handler handler = new Handler();

    public HdcamerasLoadingView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public HdcamerasLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public HdcamerasLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HdcamerasLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }

    /**
     * Attaches the layout as children of this view. The two warning views looked up here are later
     * used by run and setVisibility.
     */
    private void inflateLayout(Context context) {
        View root = inflate(context, R.layout.hdcameras_loading_view, this);
        warningTextLayout = root.findViewById(R.id.hdcameras_loading_warning_text_layout);
        warningText = root.findViewById(R.id.hdcameras_loading_warning_text);
        this.context = context;
    }

    private void startWarningTimer(){
        CameraLogger.logTrace("startWarningTimer.");
        // Clearing first keeps at most one expiry pending, so repeated VISIBLE events restart the
        // countdown instead of stacking several.
        handler.removeCallbacks(this);
        if(!NetworkController.getInstance().isDirectConnection()) {
            // Not directly connected: warn after 30 seconds.
            CameraLogger.logTrace("startWarningTimer time out:30000");
            handler.postDelayed(this, 30000L);
        } else {
            CameraLogger.logTrace("startWarningTimer time out:60000");
            handler.postDelayed(this, 60000L);
        }

    }

    /**
     * Drops any pending run so a hidden or detached view does not show a warning later.
     */
    private void removeWarningTimer(){
        CameraLogger.logTrace("removeWarningTimer.");
        handler.removeCallbacks(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the expiry so run cannot touch the child views after the view has left its
        // window.
        removeWarningTimer();
    }

    /**
     * Also called when an ancestor's visibility changes, since changedView may be an ancestor. The
     * switch follows the reported visibility, not this view's own flag.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        switch (visibility){
            case View.VISIBLE:
                startWarningTimer();
                break;
            case View.INVISIBLE:
            case View.GONE:
                removeWarningTimer();
                break;
        }
    }

    @Override
    public void run() {
        CameraLogger.logTrace("Warning time out.");
        // Checks only this view's own visibility flag. An expiry that was already posted does
        // nothing if the view was hidden in the meantime.
        if(getVisibility() != View.VISIBLE){
            CameraLogger.logTrace("current visibility not VISIBLE.return.");
            return;
        }

        // Without a direct connection the warning appears only when the stream width is 1920 and
        // the network state is 256. Otherwise the warning layout keeps whatever visibility it had.
        if(!NetworkController.getInstance().isDirectConnection()) {
            int width = NetworkController.getInstance().getStreamWidth();
            CameraLogger.logTrace("width=" + width + "|getBitRate = " + NetworkController.getInstance().getNetworkState());
            if((width == 1920) && (NetworkController.getInstance().getNetworkState() == 256)) {
                warningTextLayout.setVisibility(VISIBLE);
                warningText.setText(R.string.hdcameras_video_streaming_change_network_warning_even_bit_rate_lowest);
            }
        } else {
            // With a direct connection the warning is always shown, and the camera selection
            // setting decides which text it uses.
            warningTextLayout.setVisibility(VISIBLE);
            if(settings.isBsCameraWithoutUserSelected()){
                warningText.setText(R.string.hdcameras_video_streaming_change_network_warning_for_camera_without_bs);
            } else {
                warningText.setText(R.string.hdcameras_video_streaming_change_network_warning);
            }
        }
        // Reached on every expiry that passes the visibility check, whether or not a warning was
        // shown.
        warningHelper.setActiveStreamVideo(context, true);
    }

    @Override
    public void setVisibility(int visibility) {
        // When the value changes, the super call also triggers onVisibilityChanged, which cancels
        // the timer for INVISIBLE or GONE.
        super.setVisibility(visibility);
        // Collapses the warning so the view next appears without the old message. VISIBLE leaves
        // the warning layout untouched.
        switch (visibility) {
            case View.INVISIBLE:
            case View.GONE:
                warningTextLayout.setVisibility(View.GONE);
                break;
        }
    }
}
