/*
 * Shows a live camera preview with down and up buttons that move the stored brightness one step at
 * a time within -2 to 2. Five indicator images mark the value, and only the one matching the
 * current value is visible. onCreate picks the indoor or outdoor settings object and the matching
 * save event from deviceInfo.isIndoorCamera, creates the network client on the preview surface and
 * starts live view; onStart then starts that client. Each button press writes the new value into
 * the chosen settings, shows dialog 1 and sends the save event. onCaptureFinished redraws the
 * indicators and restarts a timer that closes the screen after 10 seconds.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class OutdoorCameraSettingsBrightActivity extends CameraBaseActivity implements View.OnClickListener {

    /**
     * Holds the running auto-close timer or null. Both onClick and resetAutoCloseTimer cancel it
     * before dropping or replacing it, so at most one timer runs.
     */
    protected CountDownTimer autoCloseTimer;

    private ImageView downButton;
    private ImageView upButton;
    private ImageView zeroIndicator;
    private ImageView plus1Indicator;
    private ImageView plus2Indicator;
    private ImageView minus1Indicator;
    private ImageView minus2Indicator;
    /**
     * Refers to either indoorCameraSettings or outdoorCameraSettings, chosen in onCreate; writes
     * go to that shared object through this reference.
     */
    JSONObject settings;
    /**
     * The event sent after each change, chosen together with settings.
     */
    UiEvent settingEvent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clearTitleBar();
        setContentView(R.layout.outdoor_camera_settings_bright);
        this.previewSurface = (SurfaceView) findViewById(R.id.outdoor_camera_bright_video);
        this.alertFrame = (FrameLayout) findViewById(R.id.bright_camera_video_layout);
        this.downButton = (ImageView) findViewById(R.id.oudoor_camera_settings_down);
        this.upButton = (ImageView) findViewById(R.id.oudoor_camera_settings_up);
        this.zeroIndicator = (ImageView) findViewById(R.id.outdoor_camera_settings_0);
        this.minus1Indicator = (ImageView) findViewById(R.id.outdoor_camera_settings_minus1);
        this.minus2Indicator = (ImageView) findViewById(R.id.outdoor_camera_settings_minus2);
        this.plus1Indicator = (ImageView) findViewById(R.id.outdoor_camera_settings_plus1);
        this.plus2Indicator = (ImageView) findViewById(R.id.outdoor_camera_settings_plus2);
        this.downButton.setOnClickListener(this);
        this.upButton.setOnClickListener(this);
        try {
            setActionBarSubTitleText("[ " + this.deviceState.deviceInfo.getString("deviceName") + " ]");
            setSubTitleTextSize(17);
            if (this.deviceState.deviceInfo.getBoolean("isIndoorCamera")) {
                setActionBarTitle(R.string.indoor_camera_setting);
                this.settings = this.deviceState.indoorCameraSettings;
                this.settingEvent = UiEvent.BABY_MONITOR_SETTING_SET_KEEP;
            } else {
                setActionBarTitle(R.string.outdoor_camera_settings);
                this.settings = this.deviceState.outdoorCameraSettings;
                this.settingEvent = UiEvent.OUTDOOR_CAMERA_SETTING_SET_KEEP;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // Skipped when the activity is already finishing, so no client is created and no live view
        // is started for a closing screen.
        if (!isFinishing()) {
            this.networkClient = this.networkManager.createClient(this.previewSurface);
            // Recalculates the preview layout on every global layout pass of alertFrame, not only
            // the first.
            this.alertFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    OutdoorCameraSettingsBrightActivity.this.calcPreviewLayout();
                }
            });
            // Flag 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, which keeps the display
            // on while the preview runs.
            getWindow().addFlags(128);
            showDialogId(1);
            this.appController.sendEvent(UiEvent.CAMERA_LIST_START_LIVE);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While quick actions are not allowed, every key, back included, is reported as unhandled
        // and never reaches the superclass.
        if (!allowQuickAction()) {
            return false;
        }
        // Key code 4 is KEYCODE_BACK; resetCamera2 runs before the superclass handles back.
        if (keyCode == 4) {
            resetCamera2();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onStart() {
        super.onStart();
        this.networkManager.startClient(this.networkClient);
    }

    /**
     * Restarts the auto-close countdown and shows the one indicator that matches brightness; for
     * example, 1 shows plus1Indicator. A value outside -2 to 2 returns at default with all five
     * hidden.
     */
    public void onCaptureFinished() {

        updateSession();
        resetAutoCloseTimer();
        // All indicators are hidden first, so only the newly chosen one remains visible.
        this.zeroIndicator.setVisibility(View.GONE);
        this.plus1Indicator.setVisibility(View.GONE);
        this.plus2Indicator.setVisibility(View.GONE);
        this.minus1Indicator.setVisibility(View.GONE);
        this.minus2Indicator.setVisibility(View.GONE);
        try {
            ImageView indicator = null;
            int brightness = this.settings.getInt("brightness");
            switch (brightness) {
            case -2:
                indicator = this.minus2Indicator;
                break;
            case -1:
                indicator = this.minus1Indicator;
                break;
            case 0:
                indicator = this.zeroIndicator;
                break;
            case 1:
                indicator = this.plus1Indicator;
                break;
            case 2:
                indicator = this.plus2Indicator;
                break;
            default:
                return;
            }
            indicator.setVisibility(View.VISIBLE);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public void onClick(View view) {
        if (allowQuickAction()) {
            // Stops the countdown while a press is handled, so the timer cannot finish the screen
            // mid-change.
            if (this.autoCloseTimer != null) {
                this.autoCloseTimer.cancel();
                this.autoCloseTimer = null;
            }
            try {
                int brightness = this.settings.getInt("brightness");
                switch (view.getId()) {
                case R.id.oudoor_camera_settings_up:
                    // At a limit the press changes nothing and only restarts the countdown, as
                    // with up at 2 or down at -2.
                    if (brightness == 2) {
                        resetAutoCloseTimer();
                        return;
                    }
                    brightness++;
                    break;
                case R.id.oudoor_camera_settings_down:
                    if (brightness == -2) {
                        resetAutoCloseTimer();
                        return;
                    }
                    brightness--;
                    break;
                }
                // For example, down at -1 stores -2. On this path the countdown stays cancelled
                // until resetAutoCloseTimer runs again, as it does in onCaptureFinished.
                this.settings.put("brightness", brightness);
                showDialogId(1);
                this.appController.sendEvent(this.settingEvent);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    public void onPause() {
        super.onPause();
        // Sends CAMERA_STOP_UPDATE_TIMERS each time the screen leaves the foreground.
        this.appController.sendEvent(UiEvent.CAMERA_STOP_UPDATE_TIMERS);
    }

    // Closes the screen when no brightness change is made for a while.
    public void resetAutoCloseTimer() {
        if (this.autoCloseTimer != null) {
            this.autoCloseTimer.cancel();
            this.autoCloseTimer = null;
        }
        // Runs for 10000 ms with 5000 ms ticks whose handler is empty, so only onFinish matters:
        // the activity finishes 10 seconds after the last restart.
        this.autoCloseTimer = new CountDownTimer(10000L, 5000L) {
            public void onFinish() {
                OutdoorCameraSettingsBrightActivity.this.finish();
            }

            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }
}
