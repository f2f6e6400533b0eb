/*
 * Shows the setup step that asks the user to remove or lift the camera cover, with text, a static
 * image or a looping Lottie animation chosen by the stored model type. Next leads to the plug-in
 * step or the search-confirm step, depending on the integer extra "key" in the starting intent.
 * After the first layout pass, the header height is measured once. stopBlinkTimer then uses that
 * height to resize the header on focus and system UI changes. As on the other setup steps, the
 * transition flag set in onCreate lets the first onResume pass, and a later resume closes the
 * screen and returns to the initial or home-security screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18TutorialRemoveCoverActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Header height from the first layout pass only; 0 until that pass has run.
     */
    private int headerHeight = 0;
    /**
     * Must be set before any listener that calls stopBlinkTimer can fire.
     */
    private LayoutHeightCalculator cameraHelper;
    /**
     * Read from the "key" intent extra in onCreate, defaulting to 0; it is separate from the model
     * type used for the text and image.
     */
    private int cameraType;
    /**
     * Shown and played only for model types 6 and 7.
     */
    private LottieAnimationView animationView;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            // cameraType comes from the "key" extra, not from appSettings.getModelType(). Only 1
            // leads to the plug-in step. A missing extra gives 0, which goes to search confirm.
            if (cameraType == 1) {
                appController.setView(ScreenId.HDCAM18_PLUG_IN);
            } else {
                appController.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
            }
        }
    }

    /**
     * Create Activity
     * @param savedInstanceState : Data when last finished
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcam18_tutorial_remove_cover);
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //It checks when VIANA Info not available
        if(!LegacyLogFlags.legacyFlagA && !appSettings.hasViannaInfo()){
            // Runs only when legacyFlagA is false and no VIANA info is stored; the rest of
            // onCreate still runs afterwards.
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            appController.resetSetupIfNeeded();
            appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
        }

        // Lets the first onResume after creation pass without closing the screen; onResume resets
        // it.
        appSettings.setTransitionInProgress(true);

        TextView petDetail = findViewById(R.id.txt_pet_detail);
        TextView petText = findViewById(R.id.text_remove_cover);
        animationView = findViewById(R.id.img_camera_animation);
        // Types 5, 4 and 8 show a static image with a cover-removal text; 6 and 7 change both
        // texts to "lift the cover" and loop an animation loaded from assets; any other type
        // leaves the layout's defaults with nothing extra shown.
        switch (appSettings.getModelType()){
            case 5:
                findViewById(R.id.img_window_camera).setVisibility(View.VISIBLE);
                petDetail.setText(R.string.hdcameras_init_remove_cover_window);
                break;
            case 4:
            case 8:
                findViewById(R.id.img_shelf_camera).setVisibility(View.VISIBLE);
                petDetail.setText(R.string.hdcameras_remove_the_cover_shelf);
                break;
            case 6:
                petText.setText(R.string.hdcameras_lift_the_cover);
                petDetail.setText(R.string.hdcameras_lift_the_cover_pet_baby);
                animationView.setVisibility(View.VISIBLE);
                animationView.setAnimation("pet2_pullup.json");
                animationView.playAnimation();
                animationView.loop(true);
                break;
            case 7:
                petText.setText(R.string.hdcameras_lift_the_cover);
                petDetail.setText(R.string.hdcameras_lift_the_cover_pet_baby);
                animationView.setVisibility(View.VISIBLE);
                animationView.setAnimation("HDbaby_pullup.json");
                animationView.playAnimation();
                animationView.loop(true);
                break;
        }
       // Created before the listeners below, which reach stopBlinkTimer through it.
       cameraHelper = new LayoutHeightCalculator(this);

        findViewById(R.id.btn_next).setOnClickListener(this);
        Intent intent = getIntent();
        // Read while onCreate is still running on the main thread, so it is set before any click
        // on Next can be handled.
        cameraType = intent.getIntExtra("key", 0);

        final LinearLayout headerLayout = findViewById(R.id.layout_header_remove_cover);
        // Sizes are only known after layout, so the header is measured from this callback.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display
                // so we can get the height of the header
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // Removed after the first call so later layout passes, including those caused
                    // by resizing the header, do not overwrite headerHeight; API levels below 16
                    // use the older method name.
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

        // A status or navigation bar appearing or disappearing changes the usable height, so the
        // header is recalculated.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                stopBlinkTimer();
            }
        });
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
        // Back is reported to the controller and marked handled; returning true without calling
        // super skips the default back behaviour.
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

        // False here means this is not the first resume after onCreate; the app then goes to
        // INITIAL if the model is initial, or to the home-security top otherwise, and this
        // activity finishes.
        if (!appSettings.isTransitionInProgress()) {
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
        // Cleared on every resume, so only the resume that directly follows onCreate sees true.
        appSettings.setTransitionInProgress(false);
    }

    /**
     * Called when the user is about to leave the activity
     */
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();

        // Does nothing unless the controller still has this screen as its current state.
        if (appController.getScreenState() != ScreenId.HDCAM18_REMOVE_COVER) {
            return;
        }
        // When not on top, the whole setup flow is torn down: the activity is detached, INITIAL is
        // selected and all activities are finished.
        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    /**
     * Empty because this screen has no use for these callbacks.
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
        // Called on both gaining and losing focus.
        stopBlinkTimer();
    }

    // Resizes the header so that the card fits the visible screen height
    public void stopBlinkTimer() {
        // Gathers the content height and the measured heights of the card image, button area and
        // card for the calculator.
        boolean hasNavigationBar = cameraHelper.hasNavigationBar(this);
        int contentHeight = cameraHelper.getContentHeight(hasNavigationBar);

        int layoutCardImgHeight = cameraHelper.getViewMeasuredHeight(R.id.layout_img_card_remove_cover);
        int layoutBtnHeight = cameraHelper.getViewMeasuredHeight(R.id.btn_layout);
        int layoutCardHeight = cameraHelper.getViewMeasuredHeight(R.id.layout_card);
        cameraHelper.setLayoutHeights(contentHeight, headerHeight, layoutCardImgHeight, layoutCardHeight, layoutBtnHeight);
        // The result is only logged and does not change how the header is sized.
        boolean scrollResult = cameraHelper.isScrollOverflowing(R.id.scrollView);
        CameraLogger.logTrace("isScroll = " + scrollResult);
        final int topHeader = cameraHelper.calculateCardTop();

        // 0 means no header height was derived, and the header keeps its current size; otherwise
        // that value becomes its fixed height in pixels.
        if (topHeader != 0) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_header_remove_cover);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.height = topHeader;
            linearLayout.setLayoutParams(layoutParams);
        } else {
            // Re-applies the unchanged params.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_header_remove_cover);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayout.setLayoutParams(layoutParams);
        }
    }
}
