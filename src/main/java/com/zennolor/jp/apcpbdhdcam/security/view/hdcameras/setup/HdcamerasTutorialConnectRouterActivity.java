/*
 * Shows the setup step that asks whether the device is connected to the router. The next button
 * sets the view to BASE_SSID_CHECK, and back returns to BASE_PLUG_IN. onCreate keeps the screen on
 * and may reset setup and request VIANA device info before wiring the button. It then records the
 * header height with a one-shot layout listener. stopBlinkTimer later combines that height with
 * the measured card parts through LayoutHeightCalculator to resize the header on focus and system
 * UI changes. onResume leaves the screen without an active session and clears the tutorial-showing
 * flag.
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
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

/**
 * ルーターに接続しましたか
 */
public class HdcamerasTutorialConnectRouterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate ahead of the listeners and focus callback that call stopBlinkTimer,
     * which dereferences it.
     */
    private LayoutHeightCalculator layoutHelper;

    /**
     * Header height in pixels, written once by the global layout listener; it is 0 before that
     * pass.
     */
    private int headerHeight = 0;

    @Override
    public void onClick(View view) {
        // Only btn_next is registered with this listener; any other id falls through to the empty
        // default.
        switch (view.getId()) {
            case R.id.btn_next:
                appController.setView(ScreenId.BASE_SSID_CHECK);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hdcameras_tutorial_connect_router);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        // この画面では画面を消灯させない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // VIANA情報が未取得なら取得処理へ進む
        if (!LegacyLogFlags.legacyFlagA && !appSettings.hasViannaInfo()) {
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            // The setup state is reset before the device-info fetch is requested. Setting
            // LegacyLogFlags.legacyFlagA skips both steps.
            appController.resetSetupIfNeeded();
            appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
        }

        findViewById(R.id.btn_next).setOnClickListener(this);

        // Set true here but cleared by onResume, which the activity lifecycle always runs after
        // onCreate, so the flag stays true only between the two.
        appSettings.setTutorialShowing(true);

        layoutHelper = new LayoutHeightCalculator(this);

        findViewById(R.id.btn_next).setOnClickListener(this);

        final LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header_plugin);
        ViewTreeObserver viewTreeObserver = headerLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener unregisters itself on the first layout so the header is measured
                // once. API levels below JELLY_BEAN lack removeOnGlobalLayoutListener and need the
                // deprecated name.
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
        // Showing or hiding system bars changes the available height, so the header is
        // recalculated on every visibility change.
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
        CameraLogger.logTrace("keyCode:" + keyCode);
        // Back is consumed: the controller records the back press first, then returns to
        // BASE_PLUG_IN, the step whose next button leads here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.setBackPressed(true);
            appController.setView(ScreenId.BASE_PLUG_IN);
            return true;
        }

        // For other keys the base class's result is returned, so they count as consumed only if
        // the default handling consumes them.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without an active session, the screen routes to INITIAL or START_HOMESECURITY_TOP
        // according to modelInterface.isInitial() and finishes.
        if (!appSettings.isSessionActive()) {
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }

        // This still runs after finish() above, because finish() does not end onResume early.
        appSettings.setTutorialShowing(false);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Home-key handling applies only while the controller reports BASE_CONNECT_ROUTER as the
        // current screen state.
        if (appController.getScreenState() != ScreenId.BASE_CONNECT_ROUTER) {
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
     * Derives the header height that positions the card: it passes the content height and the
     * measured image, button and card heights, plus the stored header height, to the calculator,
     * then applies the card top it returns.
     */
    public void stopBlinkTimer() {
        final boolean hasNavigationBar = layoutHelper.hasNavigationBar(this);
        final int contentHeight = layoutHelper.getContentHeight(hasNavigationBar);
        final int heightImg = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card_plugin);
        final int heightBtn = layoutHelper.getViewMeasuredHeight(R.id.btn_layout);
        final int heightCard = layoutHelper.getViewMeasuredHeight(R.id.layout_card);

        layoutHelper.setLayoutHeights(contentHeight, this.headerHeight, heightImg, heightCard, heightBtn);

        // This shadows the field of the same name; here it is the calculator's result, not the
        // measured header.
        int headerHeight = layoutHelper.calculateCardTop();

        // A non-zero result becomes the header height. On 0, the existing params are set again
        // without change.
        if (headerHeight != 0) {
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header_plugin);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
            params.height = headerHeight;
            headerLayout.setLayoutParams(params);
        } else {
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.layout_header_plugin);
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
