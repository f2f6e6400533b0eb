/*
 * Shows the setup screen where the user chooses between an existing device and a new one: the
 * connect button sets the view to BASE_SEARCH_CONFIRM and the add-new button to BASE_PLUG_IN.
 * onCreate keeps the screen on, marks the tutorial as showing, and registers a one-shot layout
 * listener that stores the header's measured height in headerHeight. Each window focus or system
 * UI visibility change then runs stopBlinkTimer, which feeds that height and the measured image,
 * card and button heights to LayoutHeightCalculator and resizes the header to the computed card
 * top. onResume leaves the screen when no session is active.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.annotation.SuppressLint;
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
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

/**
 * 新規設定／既存設定 選択
 */
public class HdcamerasTutorialAddNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header height in pixels from the first global layout pass; it stays 0 until that pass runs,
     * so an earlier stopBlinkTimer call passes 0 to setLayoutHeights.
     */
    private int headerHeight = 0;

    /**
     * Assigned in onCreate before the listeners that call stopBlinkTimer are registered.
     */
    private LayoutHeightCalculator layoutHelper;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_connect:
                appController.setView(ScreenId.BASE_SEARCH_CONFIRM);
                break;
            case R.id.btn_add_new:
                appController.setView(ScreenId.BASE_PLUG_IN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hdcameras_tutorial_add_new);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        // この画面では画面を消灯させない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Unlike the plug-in and router screens, onResume here never resets this flag to false.
        appSettings.setTutorialShowing(true);

        findViewById(R.id.btn_add_new).setOnClickListener(this);
        findViewById(R.id.btn_connect).setOnClickListener(this);

        layoutHelper = new LayoutHeightCalculator(this);
        final LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header_new_exist);
        ViewTreeObserver viewTreeObserver = headerLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the header is measured only
                // once. removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so
                // older devices use the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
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
        // A change in system UI visibility can change the usable window height, so the header
        // height is recalculated each time.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(final int visibility) {
                CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                stopBlinkTimer();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed here. The controller gets the BACK event and is told a back
        // press happened, and the activity's default back handling never runs.
        if (keyCode == event.KEYCODE_BACK) {
            appController.selectTab(UiEvent.BACK);
            appController.setBackPressed(true);
            return true;
        } else {
            // Other keys still get the default handling, but its result is discarded and the event
            // is always reported as consumed.
            super.onKeyUp(keyCode, event);
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no active session, the screen sends INITIAL or START_HOMESECURITY_TOP depending on
        // modelInterface.isInitial(), then finishes itself.
        if (!appSettings.isSessionActive()) {
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // This only acts while the controller's screen state is BASE_SEARCH_FIRST; in any other
        // state, leaving the app is ignored here.
        if (appController.getScreenState() != ScreenId.BASE_SEARCH_FIRST) {
            return;
        }
        if (!isTopScreen()) {
            // ホームキー押下でホーム画面に遷移する。
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        stopBlinkTimer();
    }

    /**
     * Recomputes the header height from the current window. The content height, with or without a
     * navigation bar, and the measured image, button and card heights go into the calculator, and
     * the card top it returns becomes the header's height.
     */
    public void stopBlinkTimer() {
        final boolean hasNavigationBar = layoutHelper.hasNavigationBar(this);
        final int contentHeight = layoutHelper.getContentHeight(hasNavigationBar);
        final int heightImg = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card_new_exist);
        final int heightBtn = layoutHelper.getViewMeasuredHeight(R.id.btn_layout_new_exist);
        final int heightCard = layoutHelper.getViewMeasuredHeight(R.id.layout_card);

        layoutHelper.setLayoutHeights(contentHeight, this.headerHeight, heightImg, heightCard, heightBtn);
        final boolean isScroll = layoutHelper.isScrollOverflowing(R.id.scrollView);
        CameraLogger.logTrace("isScroll = " + isScroll);
        // This local shadows the field. The field (the first measured height) was passed in above,
        // while this holds the calculated card top.
        int headerHeight = layoutHelper.calculateCardTop();

        // A result of 0 keeps the header's current height; the params are re-applied unchanged.
        if (headerHeight != 0) {
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header_new_exist);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
            params.height = headerHeight;
            headerLayout.setLayoutParams(params);
        } else {
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header_new_exist);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
            headerLayout.setLayoutParams(params);
        }
    }

    @Override
    public void verifyLink() {

    }

    @Override
    public void onTemperatureHelpClick() {

    }

    @Override
    public void onGeofenceToggled() {

    }

    @Override
    public void onGeofenceEditClicked() {

    }
}
