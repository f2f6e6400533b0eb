/*
 * Shows the change-network guidance screen and sizes its header so the card below sits where
 * LayoutHeightCalculator places it. A one-shot layout listener records the header's first measured
 * height. stopBlinkTimer then feeds that height, with the content, image, card and bottom heights,
 * into the calculator and applies the resulting header height. It runs on every window focus
 * change and system UI visibility change. Resume and leave-hint handling follow the same
 * transition-flag and reset rules as the SSID check screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18SsidCheckChangeNetWork extends BaseActivity implements View.OnClickListener {

    private ImageView appIconView;

    /**
     * Stays 0 until the header's first layout pass; stopBlinkTimer calls made before that pass use
     * 0.
     */
    private int headerHeight = 0;
    private LayoutHeightCalculator cardLayoutHelper;

    /**
     * check return icon
     *
     * @return
     */
    private boolean getActionBarIcon() {

        return false;
    }

    /**
     * get resource icon
     */
    private void getActionBarTitleView() {

        // Because getActionBarIcon returns false, the else drawable is always set.
        if (getActionBarIcon()) {
            appIconView.setImageResource(R.drawable.app_icon_suma);
        } else {
            appIconView.setImageResource(R.drawable.app_icon_homehawk);
        }
    }
    @Override
    public void onGeofenceToggled() {
        // Do Nothing
    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public void onTemperatureHelpClick() {

    }

    @Override
    public void verifyLink() {
        // Do Nothing
    }

    /**
     * onClick function
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * onCreate function
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcam18_ssid_check_change_net_work_int_310);

        appIconView = (ImageView) findViewById(R.id.img_icon_restart_app);
        getActionBarTitleView();
        // Keep Screen On
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set so the onResume right after onCreate does not leave the screen.
        appSettings.setTransitionInProgress(true);
        cardLayoutHelper = new LayoutHeightCalculator(this);

        LinearLayout headerLayout = findViewById(R.id.layout_header_int_310);
        // The listener removes itself on its first call, using the older removal method below
        // JELLY_BEAN. headerHeight therefore keeps the first measured value, and header resizing
        // done in stopBlinkTimer never feeds back into later calculations.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int headerWidth = headerLayout.getMeasuredWidth();
                headerHeight = headerLayout.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + headerWidth);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });

        // Every system UI visibility change re-runs the header sizing.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                stopBlinkTimer();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);

        // Back is consumed: the BACK tab event is sent and a back request is recorded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.selectTab(UiEvent.BACK);
            appController.setBackRequested(true);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * onResume function
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A false flag means nothing set it since the last resume cleared it. The app then moves
        // to the initial tab or home-security top, depending on modelInterface, and finishes.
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

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
    /*if current screen is not this*/
        if (appController.getScreenState() != ScreenId.HDCAM18_SSID_CHECK_CHANGE_NET_WORK) {
            return;
        }

        // Resets to the initial tab and finishes all activities when this is not the top screen.
        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus.
        stopBlinkTimer();
    }

    public void stopBlinkTimer() {

        // Content height depends on whether a navigation bar is present. The measured heights of
        // the image, bottom area and card are passed with the recorded header height, and
        // calculateCardTop gives the new header height.
        boolean hasBottomSoftBar = cardLayoutHelper.hasNavigationBar(this);
        int screenHeight = cardLayoutHelper.getContentHeight(hasBottomSoftBar);
        int imgHeight = cardLayoutHelper.getViewMeasuredHeight(R.id.img_card);
        int layoutBottomHeight = cardLayoutHelper.getViewMeasuredHeight(R.id.layout_bottom);
        int cardHeight = cardLayoutHelper.getViewMeasuredHeight(R.id.layout_card);
        cardLayoutHelper.setLayoutHeights(screenHeight, headerHeight, imgHeight, cardHeight, layoutBottomHeight);
        int headerHeightNew = cardLayoutHelper.calculateCardTop();
        // A non-zero result becomes the header's height. Zero re-applies the current layout params
        // unchanged.
        if (headerHeightNew != 0) {

            LinearLayout headerLayout = findViewById(R.id.layout_header_int_310);
            LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            headerLayoutParams.height = headerHeightNew;
            headerLayout.setLayoutParams(headerLayoutParams);
        } else {
            LinearLayout headerLayout = findViewById(R.id.layout_header_int_310);
            LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            headerLayout.setLayoutParams(headerLayoutParams);
        }
    }
}
