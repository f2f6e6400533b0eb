/*
 * Shows a looping camera animation with an OK button that stays disabled until the animation
 * finishes its first pass. Pressing OK records that the window was removed and sends the user to
 * the home top screen. Back is swallowed, so OK is the only way forward. It uses a
 * transition-in-progress flag to tell the first resume from a later one, and it resizes its header
 * from measured heights when focus or system UI visibility changes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class Hdcam18RemoveWindowActivity extends BaseActivity implements View.OnClickListener {

    private LottieAnimationView cameraAnimation;
    private LayoutHeightCalculator layoutHelper;
    private Button okButton;

    /**
     * The OK action stores windowRemoved in appSettings, then selects the home top tab through the
     * ViewManager singleton rather than appController.
     */
    private void getActionBarIcon() {
        appSettings.setWindowRemoved(true);
        ViewManager.getInstance().selectTab(UiEvent.START_HOMESECURITY_TOP);
    }


    @Override
    public void verifyLink() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                getActionBarIcon();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.remove_window);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        // Stays disabled until onAnimationRepeat enables it.
        okButton.setEnabled(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The first onResume clears this flag. A later resume that finds it cleared leaves this
        // screen.
        appSettings.setTransitionInProgress(true);
        layoutHelper = new LayoutHeightCalculator(this);
        cameraAnimation = (LottieAnimationView) findViewById(R.id.img_camera);
        cameraAnimation.playAnimation();
        // Looping makes onAnimationRepeat fire at the end of each pass, and that callback is what
        // unlocks OK.
        cameraAnimation.loop(true);
        final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_int_366);
        ViewTreeObserver vto = headerLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            /**
             * Runs once after the first layout pass, when the header has been
             * measured, and records its height.
             */
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16, so older versions need the
                // deprecated name. Removing the listener keeps headerHeight at the first measured
                // value after stopBlinkTimer resizes the header.
                if (Build.VERSION.SDK_INT < 16) {
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int measuredWidth = headerLayout.getMeasuredWidth();
                headerHeight = headerLayout.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + measuredWidth);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Detect when the navigation bar is shown
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
               // The content height may have changed, so the header height is recomputed.
               stopBlinkTimer();
            }
        });

        cameraAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            // The OK button is enabled once the animation has played through once
            @Override
            public void onAnimationRepeat(Animator animator) {
                // A Handler built here uses the looper of the thread running the callback, and the
                // enable is posted rather than run inline. Each later repeat posts again, which
                // changes nothing once the button is enabled.
                final Handler handler = new Handler();

                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        okButton.setEnabled(true);
                    }
                };

                handler.post(r);

            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and does nothing on this screen.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume with no transition pending leaves setup. It goes to the initial screen if the
        // model is initial, otherwise to the home top screen, and finishes this activity.
        if (!appSettings.isTransitionInProgress()) {
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
                finish();
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                finish();
            }
        }
        appSettings.setTransitionInProgress(false);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Acts only when the controller still holds this as its current screen and it is not top.
        // In that case every activity is finished and the initial screen is selected.
        if(appController.getScreenState() != ScreenId.HDCAM18_REMOVE_WINDOW)
            return;
        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        stopBlinkTimer();
    }

    /**
     * Header height from the first layout pass. It is 0 until that pass has run.
     */
    private int headerHeight = 0;

    public void stopBlinkTimer() {
        boolean containsNavigationBar = layoutHelper.hasNavigationBar(this);
        int heightOfContent = layoutHelper.getContentHeight(containsNavigationBar);
        int heightIntCard = layoutHelper.getViewMeasuredHeight(R.id.layout_card_366);
        int heightIntFooter = layoutHelper.getViewMeasuredHeight(R.id.layout_bottom);
        // The image height is a fixed 246 rather than a measured value, so every call gives the
        // calculator the same figure for it.
        int heightOfImage = 246;
        layoutHelper.setLayoutHeights(heightOfContent,headerHeight,heightIntCard,heightOfImage,heightIntFooter);
        int cardTop = layoutHelper.calculateCardTop();
        // A non-zero card top becomes the header height, which pushes the card down. Zero
        // reapplies the current params unchanged.
        if(cardTop != 0 ) {
            LinearLayout constraintLayoutRemoveWindow = (LinearLayout) findViewById(R.id.layout_header_int_366);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) constraintLayoutRemoveWindow.getLayoutParams();
            layoutParams.height = cardTop;
            
            constraintLayoutRemoveWindow.setLayoutParams(layoutParams);
        } else {
            LinearLayout constraintLayoutRemoveWindow = (LinearLayout) findViewById(R.id.layout_header_int_366);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) constraintLayoutRemoveWindow.getLayoutParams();
            constraintLayoutRemoveWindow.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onGeofenceToggled() {
        //unused
    }

    @Override
    public void onGeofenceEditClicked() {
        //unused
    }

    @Override
    public void onTemperatureHelpClick() {
        // unused
    }
}
