/*
 * Shows the HD camera's live video and lets the user step its brightness through five levels, from
 * "-2" to "2". Attaching starts the live stream and a loading dialog. Network replies then drive
 * the screen. Codes 10100 (with result 0) and 100004 trigger a profile fetch, and code 100011
 * stores the returned profile and redraws the level indicator. The down and up buttons read the
 * stored "brightness" value and convert it to an index from 0 to 4. They then put an action "set"
 * request into the shared AppSession properties before dispatching it, so the stored profile must
 * be loaded before clicks give meaningful steps.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.Properties;

import org.json.JSONObject;

/**
 * <p>
 * Camera setting brightness
 * </p>
 */
public class BrightnessSettingFragment extends BaseHdcamSettingFragment {

    private ImageView minus2Button;
    private ImageView minus1Button;
    private ImageView level0Button;
    private ImageView plus1Button;
    private ImageView plus2Button;
    private ImageView downButton;
    private ImageView upButton;

    /**
     * Maps indexes 0 to 4 onto the brightness strings the camera uses. It is filled by
     * initLevelLabels, either in onCreateView or lazily by the lookup helpers.
     */
    private SparseArray<String> levelLabels;

    public static BrightnessSettingFragment newInstance() {
        return new BrightnessSettingFragment();
    }

    /**
     * Builds the table on first use, then returns the label. For example, index 3 gives "1". An
     * index outside 0 to 4 gets null from SparseArray.get.
     */
    private String getLevelLabel(int index) {
        if (levelLabels == null) {
            initLevelLabels();
        }
        return levelLabels.get(index);
    }

    /**
     * Shows the loading dialog only if it is not already up, so back-to-back commands share one
     * dialog.
     */
    private void sendCommand(UiEvent event) {
        messageLogger.dispatch(event);
        if (!isLoadingDialogShown()) {
            showLoadingDialog();
        }
    }

    /**
     * Searches linearly for the matching label. For example, "0" gives 2. A null or unknown value
     * matches nothing and falls back to 0, which the view treats as the lowest level.
     */
    private int indexOfLevel(String level) {
        if (levelLabels == null) {
            initLevelLabels();
        }
        for (int i = 0; i < levelLabels.size(); i++) {
            if (levelLabels.get(i).equals(level)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Hides all five indicators and then shows only the one for the current index. An index
     * outside 0 to 4 leaves all of them hidden.
     */
    private void updateBrightnessView() {
        dismissLoadingDialog();
        int currentLevel = indexOfLevel(settingsStore.cameraProfileResult.getProperty("brightness"));
        level0Button.setVisibility(View.GONE);
        plus1Button.setVisibility(View.GONE);
        plus2Button.setVisibility(View.GONE);
        minus1Button.setVisibility(View.GONE);
        minus2Button.setVisibility(View.GONE);
        switch (currentLevel) {
            case 0:
                minus2Button.setVisibility(View.VISIBLE);
                break;
            case 1:
                minus1Button.setVisibility(View.VISIBLE);
                break;
            case 2:
                level0Button.setVisibility(View.VISIBLE);
                break;
            case 3:
                plus1Button.setVisibility(View.VISIBLE);
                break;
            case 4:
                plus2Button.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Disables down at index 0 and up at index 4, so the buttons cannot leave the range of the
        // table.
        if (currentLevel <= 0) {
            downButton.setEnabled(false);
        } else {
            downButton.setEnabled(true);
        }
        if (currentLevel >= 4) {
            upButton.setEnabled(false);
        } else {
            upButton.setEnabled(true);
        }
    }

    /**
     * Replaces the shared session properties with a single action "get" entry, then dispatches the
     * profile request.
     */
    private void requestCameraProfile() {
        Properties properties = new Properties();
        properties.setProperty("action", "get");
        AppSession.getInstance().properties = properties;
        sendCommand(UiEvent.HDCAM_VIDEO_SETTING_GET_CAM_PROFILE);
    }

    private void initLevelLabels() {
        levelLabels = new SparseArray<>();
        levelLabels.put(0, "-2");
        levelLabels.put(1, "-1");
        levelLabels.put(2, "0");
        levelLabels.put(3, "1");
        levelLabels.put(4, "2");
    }

    @Override
    public void onNetworkResult(HttpRequest response) {
        switch (response.getRequestCode()) {
            case 10100:
                JSONObject data = response.getResponseJson();
                // A missing reply or a non-zero result closes the dialog and returns to the video
                // settings page instead of fetching the profile.
                if (data != null && data.optInt("result") == 0) {
                    requestCameraProfile();
                } else {
                    dismissLoadingDialog();
                    switchScreenDelayed(HNC800HdcamSettingActivity.SettingPage.VIDEO_SETTING);
                }
                break;
            case 100004:
                requestCameraProfile();
                break;
            case 100011:
                // The store must be updated first, because updateBrightnessView reads
                // settingsStore.cameraProfileResult.
                settingsStore.update(response.parseResponseProperties());
                updateBrightnessView();
                break;
        }
        // Runs for every request code, including those not matched above.
        super.onNetworkResult(response);
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.VIDEO_SETTING;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appSettings.putExtra("LimitTimerFirst", true);
        messageLogger.dispatch(UiEvent.CAMERA_LIST_START_LIVE);
        showLoadingDialog();
        notifyActivityFlag(true);
    }

    @Override
    public void onClick(View v) {
        // Example: the stored value "1" gives index 3, and up makes it 4, which sends "2". At
        // index 4, up makes 5 and returns early, without a command and without calling
        // super.onClick.
        String level = settingsStore.cameraProfileResult.getProperty("brightness");
        int pos = indexOfLevel(level);
        switch (v.getId()) {
            case R.id.oudoor_hdcam_settings_down:
                --pos;
                if (pos < 0) {
                    return;
                }
                break;
            case R.id.oudoor_hdcam_settings_up:
                pos++;
                if (pos > 4) {
                    return;
                }
                break;
        }
        // A click on any other view leaves pos unchanged, so no command is sent.
        if (pos != indexOfLevel(level)) {
            Properties properties = new Properties();
            properties.put("brightness", getLevelLabel(pos));
            properties.setProperty("action", "set");
            AppSession.getInstance().properties = properties;
            sendCommand(UiEvent.HDCAM_VIDEO_SETTING_BRIGHTNESS);
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get view
        View view = inflater.inflate(R.layout.hnc800_outdoor_hdcamera_settings_bright, container, false);
        surfaceView = (SurfaceView) view.findViewById(R.id.outdoor_camera_bright_video);
        downButton = (ImageView) view.findViewById(R.id.oudoor_hdcam_settings_down);
        upButton = (ImageView) view.findViewById(R.id.oudoor_hdcam_settings_up);
        level0Button = (ImageView) view.findViewById(R.id.outdoor_camera_settings_0);
        minus1Button = (ImageView) view.findViewById(R.id.outdoor_camera_settings_minus1);
        minus2Button = (ImageView) view.findViewById(R.id.outdoor_camera_settings_minus2);
        plus1Button = (ImageView) view.findViewById(R.id.outdoor_camera_settings_plus1);
        plus2Button = (ImageView) view.findViewById(R.id.outdoor_camera_settings_plus2);

        // Set listener
        downButton.setOnClickListener(this);
        upButton.setOnClickListener(this);

        // Binds the live stream to this layout's surface, then refreshes the surface and activity
        // 100 ms later.
        streamView = HdcamConnectionManager.getInstance().attachSurface(surfaceView);
        // Update the surface after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSurfaceAndActivity();
            }
        }, 100);

        // set flag show screen on
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initLevelLabels();
        activity.showVideoSettings();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops HD camera playback whenever the fragment pauses.
        cameraInfo.requestStopPlayHdcam();
    }
}
