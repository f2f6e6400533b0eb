/*
 * Shows restart instructions chosen by the device kind being set up and moves to the restarting
 * screen when Next is pressed. During onCreate it may also hand off to the device-info step when
 * no Vianna info is stored and the legacy flag is off. A transition-in-progress flag tells the
 * first resume from a later one that leaves setup. The header is resized from measured heights on
 * system UI changes and whenever the window gains focus.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class Hdcam18RestartCameraActivity extends BaseActivity implements View.OnClickListener {

    private LayoutHeightCalculator layoutHelper;

    @Override
    public void verifyLink() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                appController.setView(ScreenId.HDCAM18_RESTARTING_UP);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcam18_restart_camera);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With the legacy flag off and no stored Vianna info, setup is reset if needed and the
        // controller is sent to GET_DEVICE_VIANA_INFO. onCreate still goes on to build this screen
        // afterwards.
        if (!LegacyLogFlags.legacyFlagA && !appSettings.hasViannaInfo()) {
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            appController.resetSetupIfNeeded();
            appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
        }

        TextView textView = (TextView) findViewById(R.id.txt_restart_camera);
        // The first onResume clears this flag. A later resume that finds it cleared leaves this
        // screen.
        appSettings.setTransitionInProgress(true);
        // Text and image depend on the kind of camera being set up
        switch (appSettings.getDeviceKind()) {
            // Kinds 4 and 8 share one text and image. Kinds 2 and 6 share the pet text but show
            // different images. Any kind not listed keeps the layout's default text and shows no
            // restart image.
            case 4:
            case 8:
                textView.setText(R.string.hdcameras_restart_shelf);
                findViewById(R.id.img_restart_shelf).setVisibility(View.VISIBLE);
                break;

            case 5:
                textView.setText(R.string.hdcameras_restart_window);
                findViewById(R.id.img_restart_window).setVisibility(View.VISIBLE);
                break;

            case 7:
                textView.setText(R.string.hdcameras_restart_hdbaby);
                findViewById(R.id.img_restart_hd_baby).setVisibility(View.VISIBLE);
                break;

            case 3:
                textView.setText(R.string.hdcameras_restart_floor);
                findViewById(R.id.img_restart_floor).setVisibility(View.VISIBLE);
                break;

            case 2:
                textView.setText(R.string.hdcameras_restart_pet);
                findViewById(R.id.img_restart_pet).setVisibility(View.VISIBLE);
                break;

            case 6:
                textView.setText(R.string.hdcameras_restart_pet);
                findViewById(R.id.img_restart_pet_2).setVisibility(View.VISIBLE);
                break;
        }
        findViewById(R.id.btn_next).setOnClickListener(this);

        layoutHelper = new LayoutHeightCalculator(this);
        final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_int_381);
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
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Selects the BACK transition, then marks back as pressed. Returning true consumes the
            // key so the default finish does not run.
            appController.selectTab(UiEvent.BACK);
            appController.setBackPressed(true);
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
        if(appController.getScreenState() != ScreenId.HDCAM18_RESTART)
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
        // Recomputes only when focus is gained. A loss of focus leaves the layout as it is.
        if(hasFocus) {
            stopBlinkTimer();
        }
    }

    /**
     * Header height from the first layout pass. It is 0 until that pass has run.
     */
    private int headerHeight = 0;

    /**
     * Feeds the content, header, card, image and footer heights to the calculator and applies the
     * card top it returns.
     */
    public void stopBlinkTimer() {
        boolean containsNavigationBar = layoutHelper.hasNavigationBar(this);
        int heightOfContent = layoutHelper.getContentHeight(containsNavigationBar);
        int heightIntCard = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card);
        int heightIntFooter = layoutHelper.getViewMeasuredHeight(R.id.btn_layout);
        int heightOfImage = layoutHelper.getViewMeasuredHeight(R.id.layout_card);
        layoutHelper.setLayoutHeights(heightOfContent,headerHeight,heightIntCard,heightOfImage,heightIntFooter);
        int cardTop = layoutHelper.calculateCardTop();

        // A non-zero card top becomes the header height, which pushes the card down. Zero
        // reapplies the current params unchanged.
        if(cardTop != 0 ) {
            LinearLayout constraintLayoutRemoveWindow = (LinearLayout) findViewById(R.id.layout_header_int_381);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) constraintLayoutRemoveWindow.getLayoutParams();
            layoutParams.height = cardTop;
            
            constraintLayoutRemoveWindow.setLayoutParams(layoutParams);
        } else {
            LinearLayout constraintLayoutRemoveWindow = (LinearLayout) findViewById(R.id.layout_header_int_381);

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
