/*
 * Shows the battery-check step of camera setup. Its Next button moves the flow to the
 * setup-complete screen, and the back key is swallowed. onCreate builds the transparent action bar
 * and layout, keeps the screen on, and registers a one-shot layout listener that stores the
 * header's measured height in headerHeight. stopBlinkTimer runs on every window-focus change and
 * system UI visibility change; it passes that height and other measured view heights to
 * LayoutHeightCalculator and resizes the header to the card top the calculator returns. onResume
 * finishes the screen and switches tabs unless a registration is in progress.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

/**
 *
 * Activity class for check battery life of new camera
 *
 * Use project : APCPBDHDCam
 *
 */

public class HdcamerasCheckBatteryLifeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header height in pixels, captured by the first global layout pass. Until then it stays 0, so
     * a stopBlinkTimer call before layout passes 0 as the header height.
     */
    private int  headerHeight = 0;
    /**
     * Created in onCreate. stopBlinkTimer dereferences it, so that method only works once onCreate
     * has run.
     */
    private LayoutHeightCalculator layoutCalculator;


    @Override
    public void onClick(View view) {
        // Only btn_next is wired to this listener, so every other id falls to the default branch
        // and does nothing.
        switch (view.getId()) {
            case R.id.btn_next:
                appController.setView(ScreenId.HDCAMERAS_SETUP_COMPLETE);
                break;
            default:
                break;
        }
    }

    @Override
    public void verifyLink() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarScreen.ACTION_BAR_TRANSPARENT);

        setContentView(R.layout.hdcameras_check_battery_life);

        // Prevents turning off the screen and to lock the device
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Raised while the screen is being created. onResume lowers it again on every resume,
        // whichever branch runs there.
        appSettings.setActivityFlag(true);

        layoutCalculator = new LayoutHeightCalculator(this);

        findViewById(R.id.btn_next).setOnClickListener(this);

        final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        // Measured sizes are 0 before layout, so the header is read inside a layout callback. The
        // listener removes itself first, so the measurement happens once per creation.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int widthHeader;
                // removeOnGlobalLayoutListener only exists from API 16, so older devices use the
                // deprecated removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                widthHeader = headerLayout.getMeasuredWidth();
                headerHeight = headerLayout.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + widthHeader);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });

        // Showing or hiding the system bars changes the usable content height, so the header is
        // resized again on each visibility change.
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);

                stopBlinkTimer();
            }
        });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace(  "keyCode:"+keyCode);
        // Back is consumed without navigating, so the user cannot step back out of this setup step
        // with the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays only while registration is in progress. Otherwise it goes to the
        // initial tab when the model is in its initial state, or to the home-security top tab when
        // it is not, and then finishes.
        if (appSettings.isRegistrationInProgress()) {
            // keep screen
        } else {
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
        appSettings.setActivityFlag(false);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint" );
        super.onUserLeaveHint();

        // Leaving the app from this screen abandons setup when it is not the top screen. The
        // activity is cleared from the controller, the top tab is selected and every activity is
        // finished.
        if(appController.getScreenState() == ScreenId.HDCAMERAS_CHECK_BATTERY) {

            if (!isTopScreen()) {
                appController.clearCurrentActivity(this);
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                appController.finishAllActivities();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //workaround to avoid blink of layout when changing visibility of system ui
        stopBlinkTimer();

    }

    /**
     * Collects the content height (which depends on whether a navigation bar is present) and the
     * measured heights of the image card, button area and card. It gives these to the calculator
     * along with the stored header height, then uses calculateCardTop as the new header height.
     */
    public void stopBlinkTimer() {
        boolean withNavBar = layoutCalculator.hasNavigationBar(this);
        int contentHeight = layoutCalculator.getContentHeight(withNavBar);
        int imgCardHeight = layoutCalculator.getViewMeasuredHeight(R.id.layout_img_card);
        int btnLayoutHeight = layoutCalculator.getViewMeasuredHeight(R.id.btn_layout);
        int cardHeight = layoutCalculator.getViewMeasuredHeight(R.id.layout_card);

        layoutCalculator.setLayoutHeights(contentHeight, headerHeight, imgCardHeight, cardHeight, btnLayoutHeight);

        // The overflow result is only logged and does not change how the header is sized.
        boolean isScroll = layoutCalculator.isScrollOverflowing(R.id.scrollView);
        CameraLogger.logTrace("isScroll = " + isScroll);

        // This local shadows the field, so the field keeps the first-layout measurement. Repeated
        // calls therefore feed the calculator the original header height, not the resized one.
        int headerHeight = layoutCalculator.calculateCardTop();
        // A result of 0 keeps the header's current height; the unchanged params are simply
        // reapplied.
        if (headerHeight == 0) {
            LinearLayout container = (LinearLayout) findViewById(R.id.layout_header);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
            container.setLayoutParams(lp);
        } else {
            LinearLayout container = (LinearLayout) findViewById(R.id.layout_header);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();

            lp.height = headerHeight;

            container.setLayoutParams(lp);
        }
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
