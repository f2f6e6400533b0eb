/*
 * Shows the HD camera live stream so a thumbnail can be taken from it. A tap on the photo view
 * asks networkClient for a frame, onCapture stretches the frame to the video view's size and
 * switches to preview mode 2, and from there the image is saved through settings or discarded back
 * to capture mode 1. onCreate hides the normal live-view controls and starts live streaming
 * through uiController. onResume always returns to mode 1 and onPause stops streaming.
 * handleHnc800Command leaves the screen two seconds after a failed response to request 10100 and
 * goes to the home security top on 10023.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONObject;

/**
 * Activity that captures a thumbnail image from the HD camera stream.
 */
public class HNC800HdcamThumbnailActivity extends HNC800HdcamActivity {

    /** Capture view */
    private View photoView;
    /** Layout of the captured image */
    private View thumbnailLayout;
    /** Captured image view */
    private ImageView thumbnailImage;
    /** Captured image */
    private Bitmap capturedBitmap;
    /** 1: capture view, 2: captured image */
    private int viewMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        networkManager.setStartScreen(3);
        // Binds the thumbnail views and click listeners, and hides the standard live-view
        // controls.
        sendMaxBitrateRequest();

        settings.putExtra("LimitTimerFirst", true);

        notifyCode(1);
        uiController.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
    }

    private void sendMaxBitrateRequest() {
        photoView = findViewById(R.id.thumbnail_photo);
        thumbnailLayout = findViewById(R.id.thumbnail_layout);
        thumbnailImage = (ImageView) findViewById(R.id.thumbnail_image);

        findViewById(R.id.thumbnail_cancel).setOnClickListener(this);
        findViewById(R.id.thumbnail_save).setOnClickListener(this);
        photoView.setOnClickListener(this);

        muteIcon.setVisibility(View.INVISIBLE);
        temperatureViewV.setVisibility(View.INVISIBLE);
        footerLayout.setVisibility(View.GONE);
        photoButtonV.setVisibility(View.GONE);
        voiceButtonPrimary.setVisibility(View.GONE);
        recordingListButtonV.setVisibility(View.GONE);
        movieButtonV.setVisibility(View.GONE);
    }

    @Override
    public void handleHnc800Command(HttpRequest request) {
        int requestCode = request.getRequestCode();
        switch (requestCode) {
            case 10100:
                JSONObject obj = request.parseResponseJson();
                // A null body or any result other than 0 schedules a return to the previous screen
                // after 2000 ms. updateSession runs in every case.
                if (obj == null || obj.optInt("result") != 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setFinishOnPause(true);
                            uiController.selectTab(UiEvent.BACK);
                        }
                    }, 2 * 1000);

                }
                updateSession();
                break;
            case 10023:
                uiController.prepareReturnToTop();
                uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                break;
            default:
                break;
        }
    }

    /**
     * Switches between the capture view and the captured image.
     * 
     * @param mode
     *            1: capture view, 2: captured image
     */
    public void applyNewBitrate(int mode) {
        viewMode = mode;

        // Header texts are refreshed on every switch. " : " is appended only when the label is not
        // empty.
        deviceNameViewV.setText(getStatusDate(false));
        areaTextV.setText(getStatusLabel());
        if (!getStatusLabel().isEmpty()) {
            areaTextV.append(" : ");
        }

        if (viewMode == 1) {
            photoView.setVisibility(View.VISIBLE);
            thumbnailLayout.setVisibility(View.GONE);
            thumbnailImage.setVisibility(View.GONE);
        } else if (viewMode == 2) {
            photoView.setVisibility(View.GONE);
            thumbnailLayout.setVisibility(View.VISIBLE);
            // In mode 2 without a captured bitmap, the image view keeps its previous state.
            if (capturedBitmap != null) {
                thumbnailImage.setImageBitmap(capturedBitmap);
                thumbnailImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scales the captured frame to the size of the video view and shows it.
     * 
     * @see HNC800HdcamActivity#onCapture(android.graphics.Bitmap)
     */
    @Override
    public void onCapture(Bitmap bitmap) {
        // The frame is stretched to the video view's size regardless of aspect ratio, for example
        // 1920x1080 drawn into 1080x608. A view with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(videoView.getWidth(), videoView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, videoView.getWidth(), videoView.getHeight()), null);
        // The mutable copy is what the preview shows and what gets saved.
        capturedBitmap = bmp.copy(bmp.getConfig(), true);
        applyNewBitrate(2);
    }

    @Override
    public void onClick(View view) {
        CameraLogger.logInfo("onClick viewId=" + view.getId());

        switch (view.getId()) {
            case R.id.thumbnail_photo:
                if (networkClient != null) {
                    // The progress dialog (1) is shown before the capture is requested. Without
                    // networkClient, only an error is logged.
                    showDialogById(1);
                    // Dialog 1 is shown before the capture is requested, and the frame later
                    // arrives in onCapture.
                    networkClient.requestCapture(this);
                    CameraLogger.logTrace("Request Capture.");
                } else {
                    CameraLogger.logErrorTrace("mStreamView is null.");
                }
                break;

            case R.id.thumbnail_cancel:
                applyNewBitrate(1);
                break;

            case R.id.thumbnail_save:
                saveThumbnail(capturedBitmap);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_debug).setVisible(false);
        menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back in preview mode returns to capture mode. In capture mode it leaves the
                // screen. Either way the key is consumed.
                if (viewMode == 2) {
                    applyNewBitrate(1);
                } else {
                    setFinishOnPause(true);
                    uiController.selectTab(UiEvent.BACK);
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    private void saveThumbnail(Bitmap bitmap) {
        CameraLogger.logInfo("saveThumbnail");

        int result = settings.saveImage(bitmap);
        // 0 shows the saved toast, 1 notifies code 38 and any other value shows a failure toast.
        // Every result then goes back to the HD camera display.
        switch (result) {
            case 0:
                showToastOnVideo(getString(R.string.saved));
                break;

            case 1:
                notifyCode(38);
                break;

            default:
                showToastOnVideo(getString(R.string.camera_failed));
                break;
        }

        uiController.selectTab(UiEvent.HD_CAMERA_DISP);
        setFinishOnPause(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any preview is dropped when the screen resumes.
        applyNewBitrate(1);
    }

    @Override
    public void onPause() {
        // Streaming is stopped before the superclass pause runs.
        networkManager.stopStreaming();
        super.onPause();
    }
}
