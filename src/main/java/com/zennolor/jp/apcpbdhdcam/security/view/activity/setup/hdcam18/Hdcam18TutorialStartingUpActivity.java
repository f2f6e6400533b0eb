/*
 * Shows a one-minute waiting screen while a camera starts up, then moves the app to the
 * search-confirm screen. onCreate picks the message and camera image from the stored device type.
 * It starts a one-second CountDownTimer that drives the progress bar and an m:ss clock, and it
 * starts a wave animation. A transition flag set in onCreate and cleared in onResume lets any
 * later resume detect a return from elsewhere and leave the flow. The header height, measured
 * after the first layout, feeds stopBlinkTimer, which runs on focus and system UI changes to size
 * the header.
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
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

public class Hdcam18TutorialStartingUpActivity extends BaseActivity{

    private TextView timeText;
    /**
     * minutes and seconds are recomputed from elapsedSeconds on every tick and hold the last
     * displayed clock values.
     */
    private int minutes = 0;
    private int seconds = 0;
    private ProgressBar progressBar;
    /**
     * Starts at -1 so the first tick, which CountDownTimer delivers right after start(), raises it
     * to 0 and shows 0:00.
     */
    private int elapsedSeconds = -1;
    private CountDownTimer countDownTimer;
    private AnimationDrawable waveAnimation;
    private LayoutHeightCalculator layoutHelper;

    /**
     * Stays 0 until the header's first layout pass reports its measured height; stopBlinkTimer
     * reads it.
     */
    private int headerHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcam18_tutorial_starting_up);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        // Keeps the display awake for the whole wait, so the timer-driven screen change happens in
        // view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With legacyFlagA false and no VIANA info stored, it asks the controller for the next
        // step and the device-info event, but there is no return, so the rest of this screen is
        // still built.
        if (!LegacyLogFlags.legacyFlagA && appSettings.hasMyDeviceVianaInfo() == false) {
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            appController.prepareNextStep();
            appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
        }

        // Must be set before the first onResume, which treats a true flag as a fresh start and
        // then clears it.
        appSettings.setTransitionInProgress(true);

        layoutHelper = new LayoutHeightCalculator(this);

        TextView txt_camera_detail = (TextView)this.findViewById(R.id.txt_camera_detail);
        // device type decides the message and the camera image
        switch (appSettings.getDeviceType()) {
            case 3:
                txt_camera_detail.setText(R.string.hdcameras_wait_starting_up_floor);
                findViewById(R.id.img_floor_camera).setVisibility(View.VISIBLE);
                break;

            case 2:
                txt_camera_detail.setText(R.string.hdcameras_wait_starting_up_pet);
                findViewById(R.id.img_pet_camera).setVisibility(View.VISIBLE);
                break;

            case 5:
                txt_camera_detail.setText(R.string.hdcameras_init_wait_window);
                findViewById(R.id.img_window_camera).setVisibility(View.VISIBLE);
                break;

            // Types 4 and 8 share the shelf text and image.
            case 4:
            case 8:
                txt_camera_detail.setText(R.string.hdcameras_wait_starting_up_shelf);
                findViewById(R.id.img_shelf_camera).setVisibility(View.VISIBLE);
                break;

            case 7:
                txt_camera_detail.setText(R.string.hdcameras_wait_starting_up_hdbaby);
                findViewById(R.id.img_baby_camera).setVisibility(View.VISIBLE);
                break;

            // Uses the same text as type 2 but shows a different image.
            case 6:
                 txt_camera_detail.setText(R.string.hdcameras_wait_starting_up_pet);
                 findViewById(R.id.img_pet_2_camera).setVisibility(View.VISIBLE);
                 break;

            // Any other type keeps the layout's default text, and no camera image is made visible
            // here.
            default:
                break;
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        timeText =  (TextView) findViewById(R.id.txt_time);

        // A max of 60 makes one progress step equal one elapsed second.
        progressBar.setMax(60);
        progressBar.incrementProgressBy(0);
        timeText.setText("0:00");
        minutes = 0;
        seconds = 0;
        // 62 s in total with 1 s ticks leaves room for the tick that reaches 60. The screen change
        // happens in onTick, not onFinish.
        countDownTimer = new CountDownTimer(62000, 1000  ) {
            @Override
            public void onTick(long millisUntilFinished) {
                elapsedSeconds++;
                progressBar.setProgress(elapsedSeconds);
                // Example: at elapsedSeconds 9, seconds is 9 and minutes is 0. The pad turns 9
                // into "09", so the clock reads 0:09.
                seconds = elapsedSeconds % 60;
                minutes = elapsedSeconds / 60;
                String secondsString = String.format(seconds < 10 ? "0%s" : "%s", String.valueOf(seconds));

                timeText.setText(String.format("%s:%s", String.valueOf(minutes), secondsString));
                // Matches only when elapsedSeconds is 60, so the screen change fires once; later
                // ticks show 1:01 and up.
                if (timeText.getText().equals("1:00")) {
                    progressBar.setProgress(60);
                    appController.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();

        ImageView countdownTimerImage = (ImageView) findViewById(R.id.img_wave);
        waveAnimation = (AnimationDrawable) countdownTimerImage.getDrawable();
        waveAnimation.start();

        // The height this header has after its first layout is what stopBlinkTimer uses.
        final LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header_int_308);
        final ViewTreeObserver observeHeader = headerLayout.getViewTreeObserver();
        observeHeader.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the height is captured once.
                // Below API 16 only the older removal method exists.
                if (Build.VERSION.SDK_INT < 16) {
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

        // Bars showing or hiding change the usable height, so the header is sized again.
        this.getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);

                        Hdcam18TutorialStartingUpActivity.this.stopBlinkTimer();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks after destroy so they no longer touch views or switch screens.
        countDownTimer.cancel();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);

        // The back key is consumed here and routed through the controller instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.selectTab(UiEvent.BACK);
            appController.handleBackKey(true);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False here means no onCreate ran just before this resume, so the screen leaves the flow
        // for the initial or top screen and finishes.
        if (appSettings.isTransitionInProgress() == false) {

            //initial
            if(modelInterface.isInitial()){
                appController.selectTab(UiEvent.INITIAL);
            }
            //top
            else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }

            finish();
        }
        // Cleared on every resume, so the next resume without a new onCreate takes the exit path
        // above.
        appSettings.setTransitionInProgress(false);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // The wave stops on every leave hint, whatever the screen state, and nothing here restarts
        // it on return.
        waveAnimation.stop();
        // Acts only while the controller reports this starting-up screen as current.
        if ( appController.getScreenState() != ScreenId.HDCAM18_STARTING_UP) {
            return;
        }
        // If this activity is not on top, every activity is finished and the app returns to the
        // initial screen.
        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    /**
     * Supertype callback with no action on this screen.
     */
    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onGeofenceToggled() {
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus gain and loss, not only the first.
        stopBlinkTimer();
    }

    // Resizes the header so the card fits into the visible screen height
    public void stopBlinkTimer() {
        // Whether a navigation bar is present decides which content height the helper returns.
        boolean hasNavigationBar = layoutHelper.hasNavigationBar(this);

        int fullHeight = layoutHelper.getContentHeight(hasNavigationBar);
        int heightImage = layoutHelper.getViewMeasuredHeight(R.id.img_card);
        int heightLayoutBottom = layoutHelper.getViewMeasuredHeight(R.id.layout_bottom);
        int heightLayoutCard = layoutHelper.getViewMeasuredHeight(R.id.layout_card);

        // headerHeight is still 0 if the header has not been laid out yet.
        layoutHelper.setLayoutHeights(fullHeight, headerHeight, heightImage, heightLayoutCard, heightLayoutBottom);
        int headerIntHeight = layoutHelper.calculateCardTop();

        // A result of 0 keeps the header's current height. The else branch reapplies the unchanged
        // params.
        if(headerIntHeight != 0){
            LinearLayout layoutHeaderInt = (LinearLayout) findViewById(R.id.layout_header_int_308);
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) layoutHeaderInt.getLayoutParams();

            headerParams.height = headerIntHeight;
            layoutHeaderInt.setLayoutParams(headerParams);
        } else {
                LinearLayout layoutHeaderInt = (LinearLayout) findViewById(R.id.layout_header_int_308);
                LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) layoutHeaderInt.getLayoutParams();
                layoutHeaderInt.setLayoutParams(headerParams);
        }
    }
}
