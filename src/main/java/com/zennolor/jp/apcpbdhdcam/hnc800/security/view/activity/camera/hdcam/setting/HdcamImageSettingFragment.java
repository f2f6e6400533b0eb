/*
 * Lets the user choose which of 32 grid cells over the live camera picture take part in motion
 * detection, and saves the choice to the camera. The cell flags are unpacked from the
 * "EnDetectionArea" long in the stored motion settings, flipped by taps or all set on by reset,
 * and packed back into a long for the save request. Saving sends command 10300, its response
 * triggers command 10301, and that response returns to the sensor settings page and closes the
 * loading dialog. The video surface is attached on creation and sized to the video's aspect ratio
 * once the view is ready, and the cell grid gets the same size so it overlays the picture.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.RequestBuilder;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.HNC800CustomViewDetectionArea;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HdcamImageSettingFragment
        extends BaseHdcamSettingFragment
        implements View.OnClickListener {
    private LinearLayout imageAreaLayout;
    private Button resetButton;
    private HNC800CustomViewDetectionArea detectionArea;
    private HNC800CustomViewDetectionArea noDetectionArea;
    /**
     * True when no cell was on as the settings were loaded; saveSettings uses this snapshot, not
     * the current flags, to decide whether to switch motion sensitivity on.
     */
    private boolean noneSelected2;
    /**
     * One flag per cell at the same index as imageViews; true marks a cell that is on, and a list
     * with no true flag counts as detection off.
     */
    private List<Boolean> noneSelected;
    /**
     * Cell views in index order; the order they are added in onCreateView must match the indices
     * that onClick passes to toggleImage.
     */
    private List<View> imageViews = new ArrayList<>();

    public static HdcamImageSettingFragment newInstance() {
        return new HdcamImageSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hnc800_hdcam_setting_image, container, false);

        surfaceView = (SurfaceView) v.findViewById(R.id.hdcam_image_video);
        frameLayout = (FrameLayout) v.findViewById(R.id.image_camera_video_layout);
        // Each add fixes a cell's index; updateImageStates looks up imageViews by flag index, so
        // the flag list must not be longer than these 32 views.
        imageViews.add(v.findViewById(R.id.hdcam_image0));
        imageViews.add(v.findViewById(R.id.hdcam_image1));
        imageViews.add(v.findViewById(R.id.hdcam_image2));
        imageViews.add(v.findViewById(R.id.hdcam_image3));
        imageViews.add(v.findViewById(R.id.hdcam_image4));
        imageViews.add(v.findViewById(R.id.hdcam_image5));
        imageViews.add(v.findViewById(R.id.hdcam_image6));
        imageViews.add(v.findViewById(R.id.hdcam_image7));
        imageViews.add(v.findViewById(R.id.hdcam_image8));
        imageViews.add(v.findViewById(R.id.hdcam_image9));
        imageViews.add(v.findViewById(R.id.hdcam_image10));
        imageViews.add(v.findViewById(R.id.hdcam_image11));
        imageViews.add(v.findViewById(R.id.hdcam_image12));
        imageViews.add(v.findViewById(R.id.hdcam_image13));
        imageViews.add(v.findViewById(R.id.hdcam_image14));
        imageViews.add(v.findViewById(R.id.hdcam_image15));
        imageViews.add(v.findViewById(R.id.hdcam_image16));
        imageViews.add(v.findViewById(R.id.hdcam_image17));
        imageViews.add(v.findViewById(R.id.hdcam_image18));
        imageViews.add(v.findViewById(R.id.hdcam_image19));
        imageViews.add(v.findViewById(R.id.hdcam_image20));
        imageViews.add(v.findViewById(R.id.hdcam_image21));
        imageViews.add(v.findViewById(R.id.hdcam_image22));
        imageViews.add(v.findViewById(R.id.hdcam_image23));
        imageViews.add(v.findViewById(R.id.hdcam_image24));
        imageViews.add(v.findViewById(R.id.hdcam_image25));
        imageViews.add(v.findViewById(R.id.hdcam_image26));
        imageViews.add(v.findViewById(R.id.hdcam_image27));
        imageViews.add(v.findViewById(R.id.hdcam_image28));
        imageViews.add(v.findViewById(R.id.hdcam_image29));
        imageViews.add(v.findViewById(R.id.hdcam_image30));
        imageViews.add(v.findViewById(R.id.hdcam_image31));
        resetButton = (Button) v.findViewById(R.id.hdcam_settings_reset);
        imageAreaLayout = (LinearLayout) v.findViewById(R.id.image_area_layout);
        detectionArea = (HNC800CustomViewDetectionArea) v.findViewById(R.id.hdcam_detection);
        noDetectionArea = (HNC800CustomViewDetectionArea) v.findViewById(R.id.hdcam_no_detection);
        // These two views are set once here and are never touched by updateImageStates.
        detectionArea.showPlaceholder();
        noDetectionArea.showDetectionFrame();

        // Stays up until onViewReady finds a usable surface and dismisses it.
        showLoadingDialog();
        for (View view : imageViews) {
            view.setOnClickListener(this);
        }

        v.findViewById(R.id.hdcam_settings_image_set).setOnClickListener(this);
        resetButton.setOnClickListener(this);

        JSONObject motionSettingsJson = settingsStore.getMotionSettings();
        try {
            // The stored long is unpacked into one boolean per cell.
            noneSelected = RequestBuilder.longToBoolList(motionSettingsJson.getLong("EnDetectionArea"));
            noneSelected2 = !noneSelected.contains(true);
        } catch (JSONException e) {
            e.printStackTrace();
            messageLogger.showError(10001, "HTTP Response error. : VIEW DISP. ");
        }

        // The stream view returned here is kept in the inherited streamView field.
        streamView = HdcamConnectionManager.getInstance().attachSurface(surfaceView);

        // Posted with a 100 ms delay, so it runs on the handler after onCreateView has returned
        // the view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSurfaceAndActivity();
            }
        }, 100);

        HdcamConnectionManager.getInstance().setStartScreen(3);
        // Keeps the display awake while the live video is shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity.showSensorSettingsB();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops camera playback whenever the fragment pauses.
        cameraInfo.requestStopPlayHdcam();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hdcam_image0:
                toggleImage(0);
                break;
            case R.id.hdcam_image1:
                toggleImage(1);
                break;
            case R.id.hdcam_image2:
                toggleImage(2);
                break;
            case R.id.hdcam_image3:
                toggleImage(3);
                break;
            case R.id.hdcam_image4:
                toggleImage(4);
                break;
            case R.id.hdcam_image5:
                toggleImage(5);
                break;
            case R.id.hdcam_image6:
                toggleImage(6);
                break;
            case R.id.hdcam_image7:
                toggleImage(7);
                break;
            case R.id.hdcam_image8:
                toggleImage(8);
                break;
            case R.id.hdcam_image9:
                toggleImage(9);
                break;
            case R.id.hdcam_image10:
                toggleImage(10);
                break;
            case R.id.hdcam_image11:
                toggleImage(11);
                break;
            case R.id.hdcam_image12:
                toggleImage(12);
                break;
            case R.id.hdcam_image13:
                toggleImage(13);
                break;
            case R.id.hdcam_image14:
                toggleImage(14);
                break;
            case R.id.hdcam_image15:
                toggleImage(15);
                break;
            case R.id.hdcam_image16:
                toggleImage(16);
                break;
            case R.id.hdcam_image17:
                toggleImage(17);
                break;
            case R.id.hdcam_image18:
                toggleImage(18);
                break;
            case R.id.hdcam_image19:
                toggleImage(19);
                break;
            case R.id.hdcam_image20:
                toggleImage(20);
                break;
            case R.id.hdcam_image21:
                toggleImage(21);
                break;
            case R.id.hdcam_image22:
                toggleImage(22);
                break;
            case R.id.hdcam_image23:
                toggleImage(23);
                break;
            case R.id.hdcam_image24:
                toggleImage(24);
                break;
            case R.id.hdcam_image25:
                toggleImage(25);
                break;
            case R.id.hdcam_image26:
                toggleImage(26);
                break;
            case R.id.hdcam_image27:
                toggleImage(27);
                break;
            case R.id.hdcam_image28:
                toggleImage(28);
                break;
            case R.id.hdcam_image29:
                toggleImage(29);
                break;
            case R.id.hdcam_image30:
                toggleImage(30);
                break;
            case R.id.hdcam_image31:
                toggleImage(31);
                break;
        }

        // Only the reset and save buttons are gated by isClickAllowed.
        if (!isClickAllowed()) return;

        switch (v.getId()) {
            case R.id.hdcam_settings_reset:
                // Reset turns every cell on, the same state in which updateImageStates disables
                // the reset button.
                setAllImages(true);
                break;
            case R.id.hdcam_settings_image_set:
                saveSettings();
                // The dialog stays up until the 10301 response in onNetworkResult dismisses it.
                showLoadingDialog();
                break;
        }
    }

    private void toggleImage(int index) {
        // Flips one cell, then redraws all cells so the reset button's state follows too.
        noneSelected.set(index, !noneSelected.get(index));
        updateImageStates();
    }

    private void setAllImages(boolean isChecked) {
        CameraLogger.logTrace("reset clicked");
        int len = noneSelected.size();
        for (int i = 0; i < len; ++i) {
            noneSelected.set(i, isChecked);
        }
        updateImageStates();
    }

    /**
     * Redraws every cell from its flag: an on cell hides its placeholder and an off cell hides its
     * detection frame. The reset button is enabled only if at least one cell is off; with every
     * flag on it is disabled, since reset would change nothing.
     */
    private void updateImageStates() {
        boolean shouldEnableResetButton = false;
        for (int i = 0, len = noneSelected.size(); i < len; ++i) {
            if (noneSelected.get(i)) {
                ((HNC800CustomViewDetectionArea) imageViews.get(i)).hidePlaceholderView();
            } else {
                ((HNC800CustomViewDetectionArea) imageViews.get(i)).hideDetectionFrame();
                shouldEnableResetButton = true;
            }
        }
        resetButton.setEnabled(shouldEnableResetButton);
    }

    private void saveSettings() {
        try {
            // Packs the flags back into one long, sent under the same key it was read from.
            long sensible = RequestBuilder.boolListToLong(noneSelected);
            JSONObject functionJson = new JSONObject();
            functionJson.put("EnDetectionArea", sensible);
            CameraLogger.logTrace("Set enDetectionArea = " + sensible);

            JSONObject motionSettingsJsonOld = settingsStore.getMotionSettings();
            // A missing settings object becomes a JSONException, so it is reported through the
            // same error path as a malformed request.
            if (motionSettingsJsonOld == null) {
                throw new JSONException("Motion Sensitivity check fault.");
            }
            // A sensitivity of 0 means motion detection was off before this save.
            boolean wasOff = motionSettingsJsonOld.getInt("motionSensitivity") == 0;
            boolean isOff = !noneSelected.contains(true);

            // Sensitivity is set to 3 only when it was 0, every cell was off when the page opened,
            // and some cell is on now; opening with all cells off at sensitivity 0 and tapping one
            // cell sends 3. When neither branch applies, motionSensitivity is left out of the
            // request.
            if (wasOff && noneSelected2 && !isOff) {
                // areas were all off and at least one is now on: turn the sensitivity on
                functionJson.put("motionSensitivity", 3);
            } else if (!wasOff && isOff) {
                // no area is left on: turn the sensitivity off
                functionJson.put("motionSensitivity", 0);
            }

            JSONObject requestJson = new JSONObject();
            // The body has the shape {"Function": {"EnDetectionArea": n}}, plus
            // "motionSensitivity" inside Function when one of the branches above added it.
            requestJson.put("Function", functionJson);
            HdcamRequestManager.getInstance().sendJsonCommand(10300, requestJson);
        } catch (JSONException e) {
            e.printStackTrace();
            messageLogger.showError(10001, "HTTP Request error. : JSONException. ");
        } catch (HdcamRequestManager.HdcamRequestException e) {
            e.printStackTrace();
            messageLogger.showError(10032, "HTTP Request error. : ExtDeviceNetworkException. ");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These run as soon as the fragment attaches, before its view exists.
        appSettings.putExtra("LimitTimerFirst", true);
        messageLogger.sendUiEvent(UiEvent.CAMERA_LIST_START_LIVE);
        notifyActivityFlag(true);
    }

    @Override
    public void onNetworkResult(HttpRequest data) {
        try {
            switch (data.getRequestCode()) {
                case 10300:
                    HdcamRequestManager.getInstance().sendJsonCommand(10301, (JSONObject) null);
                    break;
                case 10301:
                    switchScreen(HNC800HdcamSettingActivity.SettingPage.SENSOR_SETTING);
                    dismissLoadingDialog();
                    break;
                case 10100:
                    JSONObject json = data.parseResponseJson();
                    // A missing response or a non-zero result for 10100 sends the user back to
                    // sensor settings after a delay; a zero result keeps this page.
                    if (json == null || json.optInt("result") != 0) {
                        switchScreenDelayed(HNC800HdcamSettingActivity.SettingPage.SENSOR_SETTING);
                    }
                    break;
            }
        } catch (HdcamRequestManager.HdcamRequestException e) {
            e.printStackTrace();
            // The failing request code is appended to the message.
            messageLogger.showError(10032, "HTTP Request error. : ExtDeviceNetworkException. data.getId() = " + data.getRequestCode());
        }
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.SENSOR_SETTING;
    }

    @Override
    protected void onViewReady() {
        // Runs only when the surface and its holder exist; until then the loading dialog and the
        // hidden grid stay as they were.
        if (surfaceView != null && surfaceView.getHolder() != null) {

            dismissLoadingDialog();
            imageAreaLayout.setVisibility(View.VISIBLE);
            // The grid becomes visible and is drawn from the loaded flags here, not in
            // onCreateView.
            updateImageStates();
            // 縦横比を調整する。
            CameraLogger.logDebug("[HD_CAMERA_LOG]adjustSurfaceViewSize");

            Display disp = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            int calcWidth = size.x;
            int calcHeight = size.y;

            // Video width and height must both be non-zero, since each is used as an integer
            // divisor below.
            int h = cameraInfo.getVideoHeight();
            int w = cameraInfo.getVideoWidth();
            if (isLandscape()) {
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                // Landscape fits the screen height first and clamps to the screen width: a 2400 x
                // 1080 screen with 640 x 480 video gives 1080 * 640 / 480 = 1440 wide, within
                // 2400, so the result is 1440 x 1080.
                calcWidth = calcHeight * w / h;
                if (calcWidth > size.x) {
                    calcWidth = size.x;
                    calcHeight = calcWidth * h / w;
                }

            } else {
                // Portrait keeps the full screen width: a 1080-wide screen with 1280 x 720 video
                // gives 1080 * 720 / 1280 = 607 after integer division.
                calcHeight = calcWidth * h / w;
            }

            surfaceView.getHolder().setFixedSize(calcWidth, calcHeight);
            // The grid layout copies the surface's layout size so the cells cover the same area as
            // the video.
            LinearLayout.LayoutParams lp = createSurfaceLayoutParams();
            ViewGroup.LayoutParams lp2 = imageAreaLayout.getLayoutParams();
            lp2.width = lp.width;
            lp2.height = lp.height;
            imageAreaLayout.setLayoutParams(lp2);
        }
    }
}
