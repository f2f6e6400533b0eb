/*
 * Shown when the camera's initial setup fails, this screen lets the user go to password help,
 * retry, or restart the softAP search. onCreate picks the camera illustration and LED images from
 * the model type and starts the red LED's frame animation. It also records the header's measured
 * height after the first layout pass, marks setup as completed in settings and uploads logs.
 * Clicks go to appController.setView. updateHeaderHeight runs on window focus changes and on
 * system UI visibility changes. It uses the stored headerHeight and the measured card heights to
 * resize the header to the card top that LayoutHeightCalculator computes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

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

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18InitialSetupFailedActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * LED view whose drawable is cast to AnimationDrawable and started in onCreate; the matching
     * model-type case sets it.
     */
    private ImageView animatedImage;

    /**
     * Height of layout_header, written once by the one-shot global layout listener; it stays 0
     * until that first layout pass, so updateHeaderHeight passes 0 if it runs earlier.
     */
    private int headerHeight = 0;
    private AnimationDrawable animation;

    /**
     * Created in onCreate and used only by updateHeaderHeight to measure views and compute the
     * card top.
     */
    private LayoutHeightCalculator layoutHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setSetupTitle();
        setActionBarTitle(R.string.hdcamera_setup_failed);

        // The action bar is set up before setContentView inflates the layout.
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcam18_initial_setup_failed_2);
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Button passwordFailed = (Button) findViewById(R.id.password_failed);
        final Button retryButton = (Button) findViewById(R.id.retry_button);
        final Button softAPResetBlue = (Button) findViewById(R.id.restart_softap_blue);
        final Button softAPResetGreen = (Button) findViewById(R.id.restart_softap_green);

        // All four buttons share this activity's onClick, which dispatches on the view id.
        passwordFailed.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        softAPResetBlue.setOnClickListener(this);
        softAPResetGreen.setOnClickListener(this);

        int modelType = appSettings.getModelType();
        final ImageView imageGreen;
        final ImageView imageRed;
        final ImageView imageBlue;
        // Model type chooses which device illustration and LED overlays appear and which restart
        // button is shown: types 5, 4, 8 and 3 show the blue button, types 2, 6 and 7 show the
        // green one. The red LED image is the animated one in every case.
        switch (modelType)
        {
            case 5:
                findViewById(R.id.img_window).setVisibility(View.VISIBLE);
                imageGreen = (ImageView) findViewById(R.id.window_red_led);
                imageRed = (ImageView) findViewById(R.id.window_red_led);
                imageBlue = (ImageView) findViewById(R.id.window_blue_led);
                softAPResetBlue.setVisibility(View.VISIBLE);

                imageGreen.setVisibility(View.VISIBLE);
                imageRed.setVisibility(View.VISIBLE);
                imageBlue.setVisibility(View.VISIBLE);
                animatedImage = imageRed;
                break;
            case 4:
            case 8:
                findViewById(R.id.img_shelf).setVisibility(View.VISIBLE);
                imageGreen = (ImageView) findViewById(R.id.shelf_red_led);
                imageRed = (ImageView) findViewById(R.id.shelf_red_led);
                imageBlue = (ImageView) findViewById(R.id.shelf_blue_led);
                softAPResetBlue.setVisibility(View.VISIBLE);

                imageGreen.setVisibility(View.VISIBLE);
                imageRed.setVisibility(View.VISIBLE);
                imageBlue.setVisibility(View.VISIBLE);
                animatedImage = imageRed;
                break;
            case 3:
                findViewById(R.id.img_floor).setVisibility(View.VISIBLE);
                imageGreen = (ImageView) findViewById(R.id.floor_red_led);
                imageRed = (ImageView) findViewById(R.id.floor_red_led);
                imageBlue = (ImageView) findViewById(R.id.floor_blue_led);
                softAPResetBlue.setVisibility(View.VISIBLE);

                imageGreen.setVisibility(View.VISIBLE);
                imageRed.setVisibility(View.VISIBLE);
                imageBlue.setVisibility(View.VISIBLE);
                animatedImage = imageRed;
                break;
            case 2:
                findViewById(R.id.img_pet).setVisibility(View.VISIBLE);
                // Types 2, 6 and 7 reuse the same pet LED ids and differ only in the base image
                // they reveal.
                imageGreen = (ImageView) findViewById(R.id.pet_green_led);
                imageRed = (ImageView) findViewById(R.id.pet_red_led);
                softAPResetGreen.setVisibility(View.VISIBLE);

                imageGreen.setVisibility(View.VISIBLE);
                imageRed.setVisibility(View.VISIBLE);
                animatedImage = imageRed;
                break;
            case 6:
                findViewById(R.id.img_pet2).setVisibility(View.VISIBLE);
                imageGreen = (ImageView) findViewById(R.id.pet_green_led);
                imageRed = (ImageView) findViewById(R.id.pet_red_led);
                softAPResetGreen.setVisibility(View.VISIBLE);

                imageGreen.setVisibility(View.VISIBLE);
                imageRed.setVisibility(View.VISIBLE);
                animatedImage = imageRed;
                break;
            case 7:
                findViewById(R.id.img_baby).setVisibility(View.VISIBLE);
                imageGreen = (ImageView) findViewById(R.id.pet_green_led);
                imageRed = (ImageView) findViewById(R.id.pet_red_led);
                softAPResetGreen.setVisibility(View.VISIBLE);

                imageGreen.setVisibility(View.VISIBLE);
                imageRed.setVisibility(View.VISIBLE);
                animatedImage = imageRed;
                break;
        }

        // Must exist before updateHeaderHeight runs, which can happen from the focus or system UI
        // callbacks registered below.
        layoutHelper = new LayoutHeightCalculator(this);
        // Get the LED image's drawable, which has been compiled to an AnimationDrawable
        // object.
        animation = (AnimationDrawable) animatedImage.getDrawable();

        animation.start();

        final LinearLayout header = (LinearLayout) findViewById(R.id.layout_header);
        ViewTreeObserver viewTreeObserver = header.getViewTreeObserver();
        // A view's measured size is only known after layout, so the listener waits for the first
        // global layout pass to read the header.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself on its first call, so it runs once. Below API 16
                // only the older removeGlobalOnLayoutListener name is available.
                if (Build.VERSION.SDK_INT < 16)
                {
                    header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else
                {
                    header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int width = header.getMeasuredWidth();
                headerHeight = header.getMeasuredHeight();

                CameraLogger.logTrace("width header = " + width);
                CameraLogger.logTrace("height header = " + headerHeight);

            }
        });

        // Showing or hiding system bars changes the usable content height, so the header is
        // resized again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener()
                {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility)
                    {
                        CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                        updateHeaderHeight();
                    }
                });

        // Setup is flagged as completed in settings on reaching this screen, and the logs are then
        // uploaded with the failure message string.
        appSettings.setSetupCompleted(true);

        LogUploadHelper.instance().uploadLogs(Hdcam18InitialSetupFailedActivity.this,
                                              getString(R.string.hdcamera_set_failed));
    }

    /**
     * The geofence, temperature-help and verifyLink hooks required by BaseActivity are no-ops on
     * this screen.
     */
    @Override
    public void onGeofenceToggled()
    {

    }

    @Override
    public void onGeofenceEditClicked()
    {

    }

    @Override
    public void onTemperatureHelpClick()
    {

    }

    @Override
    protected void onUserLeaveHint()
    {
        // Marks the activity as not visible. It then acts only while the controller's screen state
        // is this failure screen: if the activity is not the top screen, it clears it, selects the
        // initial tab and finishes every activity.
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        appSettings.setActivityVisible(false);
        if (appController.getScreenState() != ScreenId.HDCAM18_SETUP_FAILED)
        {
            return;
        }
        if (!isTopScreen())
        {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back is consumed with no action, so this screen can't be left with the Back key; other
        // keys go to the superclass.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.password_failed:
                // Chooses the password-help variant by setup path. WPS screens in the stack or
                // isWpsInitial pick WPS; otherwise Bluetooth screens or
                // isSecondAnsweringDeviceOpen pick Bluetooth; anything else falls through to
                // softAP. WPS is checked first, so it wins if both match.
                if (appController.isScreenInStack(ScreenId.HDCAMERAS_WPS_ROUTER) ||
                        appController.isScreenInStack(ScreenId.HDCAMERAS_WPS_CAMERA) ||
                        appController.isScreenInStack(ScreenId.HDCAMERAS_WPS_CONNECT) ||
                        appSettings.isWpsInitial())
                {
                    appController.setView(ScreenId.HDCAM18_WPS_FAILED_PASSWORD);
                    break;
                }
                else if (appController.isScreenInStack(ScreenId.HDCAM18_TURN_ON_BT) ||
                        appController.isScreenInStack(ScreenId.HDCAM18_BT_CONNECT) ||
                        appSettings.isSecondAnsweringDeviceOpen())
                {
                    CameraLogger.logTrace("[HD_CAM_LOG]When initial setting have been made use Bluetooth");
                    appController.setView(ScreenId.HDCAM18_BT_FAILED_PASSWORD);
                    break;
                }
                appController.setView(ScreenId.HDCAM18_SOFTAP_FAILED_PASSWORD);
                break;
            case R.id.retry_button:
                appController.setView(ScreenId.HDCAM18_RETRY_BUTTON);
                break;
            // Both restart buttons lead to the same screen; only one of them is shown for a given
            // model type.
            case R.id.restart_softap_green:
            case R.id.restart_softap_blue:
                appController.setView(ScreenId.HDCAM18_SEARCH_ADD);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Header sizing runs again on every focus change, including when the window first gains
        // focus.
        updateHeaderHeight();
    }

    /**
     * <p/>
     * Sets header's height to the calculated card top, when there is one <p>
     */
    public void updateHeaderHeight()
    {
        // Content height depends on whether a navigation bar is present. That height, the stored
        // headerHeight and the three measured card heights go to the helper before
        // calculateCardTop is called.
        boolean hasNavigationBar = layoutHelper.hasNavigationBar(this);
        int contentHeight = layoutHelper.getContentHeight(hasNavigationBar);

        int layoutImageCardHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card);
        int btnLayoutHeight = layoutHelper.getViewMeasuredHeight(R.id.btn_layout);
        int layoutCardHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_card);

        layoutHelper.setLayoutHeights(contentHeight, headerHeight, layoutImageCardHeight, layoutCardHeight, btnLayoutHeight);

        int cardTop = layoutHelper.calculateCardTop();

        // A nonzero cardTop becomes the header's height in pixels; a cardTop of 0 leaves the
        // header height unchanged.
        if (cardTop != 0)
        {
            final LinearLayout headerView = (LinearLayout) findViewById(R.id.layout_header);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            llp.height = cardTop;
            headerView.setLayoutParams(llp);
        }
        else{
            final LinearLayout headerView = (LinearLayout) findViewById(R.id.layout_header);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            headerView.setLayoutParams(llp);
        }
    }

    @Override
    public void verifyLink()
    {

    }


}
