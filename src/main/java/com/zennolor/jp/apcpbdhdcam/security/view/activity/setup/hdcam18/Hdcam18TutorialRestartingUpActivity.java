/*
 * Shows the "wait while the camera starts up" step: a one-minute progress bar and a m:ss clock
 * driven by a CountDownTimer, a looping wave animation, and text and an image chosen by the stored
 * model type. When the clock reaches 1:00, the screen moves to the Bluetooth password step for
 * model type 5 and to the SoftAP password step for any other type. The header is measured once
 * after the first layout pass. stopBlinkTimer uses that value to resize the header on focus and
 * system UI changes. The timer is cancelled in onDestroy, and the wave animation is stopped in
 * onUserLeaveHint.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18TutorialRestartingUpActivity extends BaseActivity {

    /**
     * elapsedSeconds starts at -1 so that the first tick, which fires as the timer starts, raises
     * it to 0 and shows "0:00".
     */
    private int minutes = 0, seconds = 0, elapsedSeconds = -1;
    /**
     * Created and started in onCreate and cancelled in onDestroy; onFinish does nothing.
     */
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView timeText;
    private AnimationDrawable waveAnimation;
    private LayoutHeightCalculator cameraHelper;
    /**
     * Header height from the first layout pass only; 0 until then.
     */
    private int headerHeight = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcam18_tutorial_starting_up);

        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //It checks when VIANA Info not available
        if(!LegacyLogFlags.legacyFlagA && !appSettings.hasViannaInfo()){
            // Reached only when legacyFlagA is false and no VIANA info is stored; onCreate still
            // continues afterwards.
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            appController.resetSetupIfNeeded();
            appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
        }

        // Lets the first onResume after creation pass; onResume clears it.
        appSettings.setTransitionInProgress(true);

        // Created before the listeners that call stopBlinkTimer are registered.
        cameraHelper = new LayoutHeightCalculator(this);

        final TextView txtCameraDetail = findViewById(R.id.txt_camera_detail);
        // Picks the waiting text and the one image to show: 2 and 6 share the pet text with
        // different images, 4 and 8 share the shelf case, and any other type keeps the layout's
        // defaults.
        switch (appSettings.getModelType()) {

            case 5:
                txtCameraDetail.setText(R.string.hdcameras_init_wait_window);
                findViewById(R.id.img_window_camera).setVisibility(View.VISIBLE);
                break;
            case 3:
                txtCameraDetail.setText(R.string.hdcameras_wait_starting_up_floor);
                findViewById(R.id.img_floor_camera).setVisibility(View.VISIBLE);
                break;
            case 6:
                txtCameraDetail.setText(R.string.hdcameras_wait_starting_up_pet);
                findViewById(R.id.img_pet_2_camera).setVisibility(View.VISIBLE);
                break;
            case 4:
            case 8:
                txtCameraDetail.setText(R.string.hdcameras_wait_starting_up_shelf);
                findViewById(R.id.img_shelf_camera).setVisibility(View.VISIBLE);
                break;
            case 2:
                txtCameraDetail.setText(R.string.hdcameras_wait_starting_up_pet);
                findViewById(R.id.img_pet_camera).setVisibility(View.VISIBLE);
                break;
            case 7:
                txtCameraDetail.setText(R.string.hdcameras_wait_starting_up_hdbaby_int382);
                findViewById(R.id.img_baby_camera).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        progressBar = findViewById(R.id.progress_bar);
        timeText = findViewById(R.id.txt_time);
        // One progress step per elapsed second, so 60 fills the bar at one minute.
        progressBar.setMax(60);
        progressBar.incrementProgressBy(0);
        timeText.setText("0:00");
        minutes = 0;
        seconds = 0;
        // Runs for 62 seconds with a tick each second, leaving room for the tick on which
        // elapsedSeconds reaches 60.
        countDownTimer = new CountDownTimer(62000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                elapsedSeconds++;
                progressBar.setProgress(elapsedSeconds);
                // For example, 7 elapsed seconds gives minutes 0 and seconds 7, shown as "0:07";
                // 60 gives minutes 1 and seconds 0, shown as "1:00".
                seconds = elapsedSeconds % 60;
                minutes = elapsedSeconds / 60;
                String second = String.format((seconds < 10) ? "0%s" : "%s", String.valueOf(seconds));
                timeText.setText(String.format("%s:%s", String.valueOf(minutes),
                        second));

                // Only the tick where elapsedSeconds is exactly 60 produces "1:00"; a later tick
                // shows "1:01", so the next screen is requested at most once per timer run.
                if (timeText.getText().equals("1:00")) {
                    progressBar.setProgress(60);
                    if (appSettings.getModelType() == 5){
                        appController.setView(ScreenId.HDCAM18_BT_INPUT_PASSWORD);
                    } else {
                        appController.setView(ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();

        final ImageView waveImage = findViewById(R.id.img_wave);
        // The image's drawable must be an AnimationDrawable, or this cast fails.
        waveAnimation = (AnimationDrawable) waveImage.getDrawable();
        waveAnimation.start();

        final LinearLayout headerLayout = findViewById(R.id.layout_header_int_308);
        // Measuring has to wait for layout, because views have no measured height in onCreate.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display
                // so we can get the height of the header
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // Removed after the first call so headerHeight keeps the first measurement,
                    // not the height stopBlinkTimer later sets; API levels below 16 use the older
                    // method name.
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int width = headerLayout.getMeasuredWidth();
                headerHeight = headerLayout.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + width);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });

        // Status or navigation bar visibility changes alter the usable height, so the header is
        // resized again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                stopBlinkTimer();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the screen change at 1:00 cannot fire from a
        // destroyed activity.
        countDownTimer.cancel();
    }

    /**
     * Override the key which has been released
     * @param keyCode : Information of pressing button
     * @param event: Information when releases a key
     * @return true when the back key was handled
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        // Back goes to the controller as a BACK event and is marked handled; super is not called,
        // so default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.selectTab(UiEvent.BACK);
            appController.setBackHandled(true);
            return true;

        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Resume Activity
     */
    @Override
    protected void onResume() {
        super.onResume();

            // Still false on a resume other than the first after onCreate: the app goes to INITIAL
            // or to the home-security top, depending on whether the model is initial, and this
            // activity finishes.
            if (!appSettings.isTransitionInProgress()) {
                if (modelInterface.isInitial()) {
                    appController.selectTab(UiEvent.INITIAL);
                } else {
                    appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                }
                finish();
            }
        appSettings.setTransitionInProgress(false);
    }

    /**
     * Called when the user is about to leave the activity
     */
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();

        // Stopped before the screen-state check, so the wave stops even when the method returns
        // early.
        waveAnimation.stop();

        // Returns unless the controller still reports this screen as current.
        if (appController.getScreenState() != ScreenId.HDCAM18_RESTARTING_UP) {
            return;
        }
        // When not on top, the setup flow is dropped: the activity is detached, INITIAL is
        // selected and every activity is finished.
        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    /**
     * Empty because these callbacks do nothing on this screen.
     */
    @Override
    public void verifyLink() {
        //nothing to do
    }

    @Override
    public void onGeofenceToggled() {
        //nothing to do
    }

    @Override
    public void onGeofenceEditClicked() {
        //nothing to do
    }

    @Override
    public void onTemperatureHelpClick() {
        //nothing to do
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost.
        stopBlinkTimer();
    }

    // Resizes the header so that the card fits the visible screen height
    public void stopBlinkTimer() {

        // This layout measures the card image and the bottom area rather than a button layout,
        // along with the card and content height.
        boolean hasNavigationBar = cameraHelper.hasNavigationBar(this);
        int contentHeight = cameraHelper.getContentHeight(hasNavigationBar);

        int layoutCardImgHeight = cameraHelper.getViewMeasuredHeight(R.id.img_card);
        int layoutBtnHeight = cameraHelper.getViewMeasuredHeight(R.id.layout_bottom);
        int layoutCardHeight = cameraHelper.getViewMeasuredHeight(R.id.layout_card);

        // headerHeight is 0 if this runs before the header's first layout pass.
        cameraHelper.setLayoutHeights(contentHeight, headerHeight, layoutCardImgHeight, layoutCardHeight, layoutBtnHeight);

        final int topHeader = cameraHelper.calculateCardTop();

        // Non-zero results become the header's fixed height in pixels; 0 leaves the current
        // height.
        if (topHeader != 0) {
            LinearLayout linearLayout = findViewById(R.id.layout_header_int_308);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.height = topHeader;
            linearLayout.setLayoutParams(layoutParams);
        } else {
            // Sets the same params back with the height unchanged.
            LinearLayout linearLayout = findViewById(R.id.layout_header_int_308);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayout.setLayoutParams(layoutParams);
        }
    }
}
