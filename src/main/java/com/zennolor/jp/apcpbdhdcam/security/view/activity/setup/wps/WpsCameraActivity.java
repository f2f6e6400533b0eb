/*
 * Shows a WPS pairing instruction step. onCreate picks a looping Lottie animation from the device
 * kind in setupData, and the OK button asks viewManager for the WPS connect screen. setupData's
 * transition flag is set true in onCreate and cleared in onResume, so a resume that finds it
 * already false sends the flow back to the initial or top screen and finishes this activity. The
 * header's height is captured once after the first layout pass. stopBlinkTimer then feeds it, with
 * other measured heights, into LayoutHeightCalculator and resizes the header on each window focus
 * change and each system UI visibility change.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.wps;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

public class WpsCameraActivity extends BaseActivity implements View.OnClickListener {

    private ImageView cameraImage = null;
    private AnimationDrawable animation = null;
    private LottieAnimationView animationView;
    private LayoutHeightCalculator layoutHelper;
    private int headerHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.wps_camera_2);
        Button button = (Button) findViewById(R.id.ok);
        button.setOnClickListener(this);

        // KEEP SCREEN ALWAYS ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Marks a forward transition as in progress so the first onResume after this onCreate
        // passes its check; onResume then clears the flag again.
        setupData.setTransitionInProgress(true);
        layoutHelper = new LayoutHeightCalculator(this);
        TextView tvCharacterDescription = (TextView) findViewById(R.id.txt_character_description);
        // Each listed device kind loads its own Lottie asset into img_camera and loops it; any
        // other kind leaves img_camera as the layout defines it, and animationView stays null.
        switch (setupData.getDeviceKind()) {
            case 4:
            case 8:
                animationView = (LottieAnimationView) findViewById(R.id.img_camera);
                animationView.setAnimation("INT_312_S.json");
                animationView.playAnimation();
                animationView.loop(true);
                break;

            case 6:
                animationView = (LottieAnimationView) findViewById(R.id.img_camera);
                animationView.setAnimation("pet2_INT312_pairing.json");
                animationView.playAnimation();
                animationView.loop(true);
                break;
            case 7:
                animationView = (LottieAnimationView) findViewById(R.id.img_camera);
                animationView.setAnimation("HDbaby_INT312_pairing.json");
                animationView.playAnimation();
                animationView.loop(true);
                break;
            case 3:
                animationView = (LottieAnimationView) findViewById(R.id.img_camera);
                animationView.setAnimation("INT_312_f.json");
                animationView.playAnimation();
                animationView.loop(true);
                break;

            case 2:
                animationView = (LottieAnimationView) findViewById(R.id.img_camera);
                animationView.setAnimation("INT312_P.json");
                animationView.playAnimation();
                animationView.loop(true);
                break;

            case 5:
                animationView = (LottieAnimationView) findViewById(R.id.img_camera);
                animationView.setAnimation("int312_window.json");
                animationView.playAnimation();
                animationView.loop(true);
                // Only kind 5 also replaces the character description text.
                tvCharacterDescription.setText(R.string.hdcameras_windowcamera_button_5s);
                break;
            default:
                break;
        }
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_header_int_312);
        // One-shot listener: it removes itself on the first layout pass, so later layouts,
        // including those caused by stopBlinkTimer resizing this same header, do not overwrite
        // headerHeight.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); older
                // releases need the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int width = linearLayout.getMeasuredWidth();
                // headerHeight stays 0 until this runs, so a stopBlinkTimer call before the first
                // layout pass passes 0 as the header height.
                headerHeight = linearLayout.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + width);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });

        // Showing or hiding the system bars changes the space available, so the header is resized
        // again on each change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                stopBlinkTimer();
            }
        });
    }

    /**
     * Empty overrides here and below leave these inherited callbacks without effect on this
     * screen.
     */
    @Override
    public void hideMenu() {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        // Back is consumed here: the key is flagged handled and viewManager receives a BACK event
        // instead of Activity's default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewManager.setKeyHandled(true);
            viewManager.selectTab(UiEvent.BACK);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A false flag means no new transition started since the last resume, so the screen leaves
        // the setup flow: INITIAL when the model is in its initial state, otherwise the home
        // security top screen, then finish.
        if (setupData.isTransitionInProgress() == false) {
            if (modelInterface.isInitial() == true) {
                viewManager.selectTab(UiEvent.INITIAL);
            } else {
                viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }

        // Cleared on every resume, so only a fresh onCreate, or other code setting the flag, lets
        // the next resume stay on this screen.
        setupData.setTransitionInProgress(false);

        if (animation != null) {
            animation.start();
            animation.invalidateSelf();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        if (animation != null) {
            animation.stop();
        }
        // Acts only while viewManager still reports this screen as current and isTopScreen is
        // false: this activity is dropped, INITIAL is sent and every activity viewManager holds is
        // finished.
        if (viewManager.getScreenState() == ScreenId.HDCAMERAS_WPS_CAMERA) {
            boolean isTopScreen = this.isTopScreen();
            if (!isTopScreen) {
                viewManager.clearCurrentActivity(this);
                viewManager.selectTab(UiEvent.INITIAL);
                viewManager.finishAllActivities();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // OK advances to the WPS connect step.
            case R.id.ok:
                viewManager.showScreen(ScreenId.HDCAMERAS_WPS_CONNECT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputes the header height each time the window gains or loses focus.
        stopBlinkTimer();
    }

    /**
     * Sizes the header from LayoutHeightCalculator: it measures the content area (with or without
     * a navigation bar), the card image and the bottom layout, passes them with headerHeight, and
     * writes the result of calculateCardTop into the header's layout height.
     */
    public void stopBlinkTimer() {
        LinearLayout linearLayout;
        LinearLayout.LayoutParams params;
        boolean hasNavigationBar = layoutHelper.hasNavigationBar(this);
        int contentHeight = layoutHelper.getContentHeight(hasNavigationBar);
        int imageHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_card_312);
        int layoutBottom = layoutHelper.getViewMeasuredHeight(R.id.layout_bottom);
        // The fourth height here is the constant 246 rather than a measured view height.
        layoutHelper.setLayoutHeights(contentHeight, headerHeight, imageHeight, 246, layoutBottom);
        int calculateCardTop = layoutHelper.calculateCardTop();
        // A result of 0 keeps params.height as it was and only re-applies the same params; a
        // result of 180, for example, makes the header 180 px tall.
        if (calculateCardTop != 0) {
            linearLayout = (LinearLayout) findViewById(R.id.layout_header_int_312);
            params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            params.height = calculateCardTop;
            linearLayout.setLayoutParams(params);
        } else {
            linearLayout = (LinearLayout) findViewById(R.id.layout_header_int_312);
            params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayout.setLayoutParams(params);
        }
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
    public void onTemperatureHelpClick() {

    }

}
