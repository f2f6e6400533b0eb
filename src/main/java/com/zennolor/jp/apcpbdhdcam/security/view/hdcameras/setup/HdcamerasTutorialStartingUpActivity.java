/*
 * Runs a timed setup step. It keeps the screen on, loops a camera animation, and counts elapsed
 * seconds on a progress bar and an m:ss label until a CountDownTimer finishes and moves the app to
 * BASE_SEARCH_CONFIRM. A one-shot layout listener records the header's measured height.
 * stopBlinkTimer later passes that height to LayoutHeightCalculator to resize the header whenever
 * window focus or system UI visibility changes. onCreate sets the transition-in-progress flag and
 * onResume clears it, so the screen can tell its first resume from a later return; a later return
 * routes elsewhere and finishes the activity.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class HdcamerasTutorialStartingUpActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView timeText;
    private CountDownTimer countDownTimer;
    private LottieAnimationView cameraAnimation;

    private int minutes = 0;
    private int seconds = 0;
    /**
     * Starts at -1 so that the first tick, which CountDownTimer delivers right after start(),
     * raises it to 0 and shows 0:00.
     */
    private int elapsedSeconds = -1;
    /**
     * Measured header height. It stays 0 until the global layout listener runs, and it is passed
     * to the card calculation in stopBlinkTimer.
     */
    private int headerHeight = 0;
    private LayoutHeightCalculator cardHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcameras_tutorial_starting_up);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this,ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Unless legacyFlagA is set, a missing device VIANA info record sends setup to the step
        // that fetches it; the rest of onCreate still runs.
        if (!LegacyLogFlags.legacyFlagA && !appSettings.hasMyDeviceVianaInfo()) {
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            appController.resetSetupIfNeeded();
            appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
        }
        // Marks the first onResume after creation as part of this transition, so that resume does
        // not finish the screen.
        appSettings.setTransitionInProgress(true);

        cardHelper = new LayoutHeightCalculator(this);

        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        timeText = (TextView)findViewById(R.id.txt_time);

        // Progress is counted in seconds, so a full bar is 60; onFinish sets 60 explicitly, and
        // ProgressBar clamps any larger value to the max.
        progressBar.setMax(60);
        progressBar.incrementProgressBy(0);

        timeText.setText(String.valueOf("0:00"));
        minutes = 0;
        seconds = 0;

        //count timer 60 seconds here
        countDownTimer = new CountDownTimer(62000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //update counter and timer text here
                elapsedSeconds++;
                progressBar.setProgress(elapsedSeconds);
                // Splits the count into minutes and seconds. For example, 65 gives seconds 5 and
                // minutes 1, so the label reads 1:05; seconds under 10 get a leading zero.
                seconds = elapsedSeconds % 60;
                minutes = elapsedSeconds / 60;
                String secondsStr = seconds < 10 ? String.format("0%s", String.valueOf(seconds)) : String.format("%s", String.valueOf(seconds));
                String result = String.format("%s:%s", String.valueOf(minutes), secondsStr);
                timeText.setText(result);

            }

            @Override
            public void onFinish() {
                // fill the progress bar
                progressBar.setProgress(60);
                // Moves setup on once the span has elapsed. onDestroy cancels the timer, so this
                // does not fire after the screen is gone.
                appController.setView(ScreenId.BASE_SEARCH_CONFIRM);
            }
        }.start();

        final  LinearLayout layoutHeader = (LinearLayout) findViewById(R.id.layout_header_int_308);
        layoutHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
                // deprecated name. Removing the listener first makes this body run just once.
                if (Build.VERSION.SDK_INT < 16) {
                    layoutHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layoutHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int width  = layoutHeader.getMeasuredWidth();
                // Saved for stopBlinkTimer; until this runs, that method works with a header
                // height of 0.
                headerHeight = layoutHeader.getMeasuredHeight();

                CameraLogger.logTrace("width header = " + width);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                // Recomputes the header height whenever the system bars show or hide.
                stopBlinkTimer();
            }
        });

        cameraAnimation = (LottieAnimationView) findViewById(R.id.img_camera);
        cameraAnimation.setAnimation("B1_format.json");
        cameraAnimation.playAnimation();
        cameraAnimation.loop(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On any resume after the one that follows onCreate, the flag has already been cleared.
        // The screen then routes to the initial tab or the home security top tab, depending on
        // modelInterface.isInitial(), and closes itself.
        if (!appSettings.isTransitionInProgress()) {
            if(modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
        // Cleared so that any later resume takes the branch above.
        appSettings.setTransitionInProgress(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks and onFinish, so the timer neither updates views nor navigates after
        // destruction.
        countDownTimer.cancel();
    }

    @Override
    public void verifyLink() {
        // not used on this screen
    }

    @Override
    public void onGeofenceToggled() {
        // not used on this screen
    }

    @Override
    public void onGeofenceEditClicked() {}

    @Override
    public void onTemperatureHelpClick() {}

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        // Back goes to the SSID check screen, flagged as back navigation, and the event is
        // consumed.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            appController.setBackNavigation(true);
            appController.setView(ScreenId.BASE_SSID_CHECK);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Acts only while the app's screen state is still this starting-up step.
        if(appController.getScreenState() != ScreenId.BASE_STARTING_UP) {
            return;
        }
        // When the user leaves and this is no longer the top screen, setup is abandoned: the
        // initial tab is selected and all activities finish.
        if(!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change, gained or lost, re-runs the header sizing.
        stopBlinkTimer();
    }

    public  void stopBlinkTimer(){

        // The content height depends on whether a navigation bar is present.
        boolean hasNavBar = cardHelper.hasNavigationBar(this);
        int tempHeight = cardHelper.getContentHeight(hasNavBar);

        int imageCardViewHeight = cardHelper.getViewMeasuredHeight(R.id.img_card);
        int footerLayoutHeight = cardHelper.getViewMeasuredHeight(R.id.layout_bottom);
        int cardViewHeight = cardHelper.getViewMeasuredHeight(R.id.layout_card);
        // The calculator receives all the heights here, before calculateCardTop is called.
        cardHelper.setLayoutHeights(tempHeight, headerHeight, imageCardViewHeight, cardViewHeight, footerLayoutHeight);
        if (hasNavBar){
            tempHeight =  cardHelper.calculateCardTop();
        }else{
            tempHeight =  cardHelper.calculateCardTop();
        }

        // A non-zero result becomes the header's height; with 0, the existing layout params are
        // set back unchanged.
        if (tempHeight != 0) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.layout_header_int_308);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.height = tempHeight;
            layout.setLayoutParams(params);
        }else{
            LinearLayout layout = (LinearLayout)findViewById(R.id.layout_header_int_308);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layout.setLayoutParams(params);
        }
    }
}
