/*
 * Drives the first screen of camera setup. It shows the images and buttons for the stored model
 * type, saves the current Wi-Fi details into appSettings before setup changes the network, and
 * sends button taps to the next setup screens. LED buttons go to HDCAM18_SEARCH_ADD with the
 * three-step log flag set, WPS images go to the SSID check with it cleared, and the other button
 * goes to LED confirmation. onResume resets setup state and may leave the screen or show a dialog
 * depending on registration limits. The header height is captured once by a layout listener and
 * fed to updateHeaderLayout on focus and system bar changes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class Hdcam18InitialSettingActivity extends BaseActivity implements
        DialogInterface.OnClickListener, View.OnClickListener {

    private String pendingText = null;

    private RelativeLayout petBlinkLayout;

    /**
     * petBlinkAnimation is assigned only for model type 2. For other types it stays null, so the
     * null checks in onResume and onUserLeaveHint skip it.
     */
    private ImageView petOrangeBlinkImage = null;
    private AnimationDrawable petBlinkAnimation = null;

    private ImageView blinkImage = null;
    private AnimationDrawable blinkAnimation = null;

    private LayoutHeightCalculator layoutHelper;
    /**
     * Stays 0 until the first global layout pass, so an updateHeaderLayout call before that passes
     * 0.
     */
    private int headerHeight = 0;

    /**
     * The int holds the address with the first octet in the low byte. Example: 0x0101A8C0 gives
     * 192.168.1.1. Masking with 0xFF drops the sign bits that >> carries in for negative values.
     */
    private String ipToString(int i) {
        String ipaddress = "" + (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 24) & 0xFF);
        return ipaddress;
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     *            If the activity is being re-initialized after previously
     *            being shut down then this Bundle contains the data it most
     *            recently supplied in onSaveInstanceState(Bundle). Note:
     *            Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        // update the layout of the activity
        setContentView(R.layout.hdcam18_initial_setting_2);

        // Click listeners are registered for every model's buttons. The model switch below decides
        // which of them are made visible.
        RelativeLayout sphonePetWpsImage = (RelativeLayout) findViewById(R.id.pet_wps_image);
        sphonePetWpsImage.setOnClickListener(this);
        findViewById(R.id.shelf_wps_image).setOnClickListener(this);
        findViewById(R.id.floor_wps_image).setOnClickListener(this);
        findViewById(R.id.shelf_jp_wps_image).setOnClickListener(this);

        // Orange blinking led for pet camera
        petOrangeBlinkImage = (ImageView) findViewById(R.id.pet_orange_blinking_button);
        RelativeLayout sphonePetGreenButton = (RelativeLayout) findViewById(R.id.pet_green_button);
        sphonePetGreenButton.setOnClickListener(this);

        findViewById(R.id.floor_blue_led_button).setOnClickListener(this);
        findViewById(R.id.floor_white_led_button).setOnClickListener(this);
        findViewById(R.id.shelf_blue_led_button).setOnClickListener(this);
        findViewById(R.id.shelf_white_led_button).setOnClickListener(this);

        findViewById(R.id.window_wps_image).setOnClickListener(this);
        findViewById(R.id.window_blue_led_button).setOnClickListener(this);

        findViewById(R.id.layout_button_other).setOnClickListener(this);

        petBlinkLayout = (RelativeLayout) findViewById(R.id.layout_pet_blink);
        petBlinkLayout.setOnClickListener(this);


        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        layoutHelper = new LayoutHeightCalculator(this);

        // get the IP address before the Wifi is changed
        if (networkManager.isWifiConnected()) {
            appSettings.setPreviousSsid(networkManager.getCurrentSsid());
            appSettings.setPreviousBssid(networkManager.getCurrentBssid());
            appSettings.setPreviousNetworkId(networkManager.getCurrentNetworkId());
            DhcpInfo d = networkManager.getDhcpInfo();
            // A null DhcpInfo skips only the address fields. The SSID, BSSID and network id above
            // are still saved.
            if (d != null) {
                try {
                    appSettings.setPreviousIpAddress(ipToString(d.ipAddress));
                    appSettings.setPreviousGateway(ipToString(d.gateway));
                    appSettings.setPreviousDns1(ipToString(d.dns1));
                    appSettings.setPreviousDns2(ipToString(d.dns2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The restore flag is cleared only on this connected path.
            appSettings.setWifiRestoreFlag(false);
        }

        // To show the image of assigned product
        switch (appSettings.getModelType()) {
            case 4:

                findViewById(R.id.shelf_image).setVisibility(View.VISIBLE);
                findViewById(R.id.shelf_wps_image).setVisibility(View.VISIBLE);
                findViewById(R.id.shelf_blue_led_button).setVisibility(View.VISIBLE);
                findViewById(R.id.shelf_white_led_button).setVisibility(View.VISIBLE);

                break;
            case 8:

                findViewById(R.id.shelf_image).setVisibility(View.VISIBLE);
                findViewById(R.id.shelf_jp_wps_image).setVisibility(View.VISIBLE);
                findViewById(R.id.shelf_blue_led_button).setVisibility(View.VISIBLE);

                break;
            case 3:

                findViewById(R.id.floor_image).setVisibility(View.VISIBLE);
                findViewById(R.id.floor_wps_image).setVisibility(View.VISIBLE);
                findViewById(R.id.floor_blue_led_button).setVisibility(View.VISIBLE);
                findViewById(R.id.floor_white_led_button).setVisibility(View.VISIBLE);

                break;
            case 2:

                findViewById(R.id.pet_image).setVisibility(View.VISIBLE);
                findViewById(R.id.pet_wps_image).setVisibility(View.VISIBLE);
                findViewById(R.id.pet_orange_blinking_button).setVisibility(View.VISIBLE);
                findViewById(R.id.pet_green_button).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pet_blink).setVisibility(View.VISIBLE);

                // Only model type 2 starts the blink animation. Types 6 and 7 show the same button
                // without animating it.
                petOrangeBlinkImage = (ImageView) findViewById(R.id.pet_orange_blinking_button);
                petBlinkAnimation = (AnimationDrawable) petOrangeBlinkImage.getDrawable();
                petBlinkAnimation.start();
                break;
            case 6:

                findViewById(R.id.pet_2_image).setVisibility(View.VISIBLE);
                findViewById(R.id.pet_wps_image).setVisibility(View.VISIBLE);
                findViewById(R.id.pet_orange_blinking_button).setVisibility(View.VISIBLE);
                findViewById(R.id.pet_green_button).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pet_blink).setVisibility(View.VISIBLE);

                break;
            case 7:

                findViewById(R.id.baby_image).setVisibility(View.VISIBLE);
                findViewById(R.id.pet_wps_image).setVisibility(View.VISIBLE);
                findViewById(R.id.pet_orange_blinking_button).setVisibility(View.VISIBLE);
                findViewById(R.id.pet_green_button).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pet_blink).setVisibility(View.VISIBLE);

                break;

            case 5:

                findViewById(R.id.window_image).setVisibility(View.VISIBLE);
                findViewById(R.id.window_wps_image).setVisibility(View.VISIBLE);
                findViewById(R.id.window_blue_led_button).setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }

        // onResume runs after this and sets the flag back to false when modelInterface reports the
        // initial state and registration is allowed.
        appSettings.setInitialSettingFlag(true);

        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_led_status);
        // The listener removes itself on its first call, so headerHeight is captured once.
        // Versions below Jelly Bean only have the older method name.
        headerLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        int width = headerLayout.getMeasuredWidth();
                        headerHeight = headerLayout.getMeasuredHeight();
                        CameraLogger.logTrace(" width header = " + width);
                        CameraLogger.logTrace(" height header = " + headerHeight);
                    }
                });

        // Listen to layout changes for buttons on navigation bar
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                        updateHeaderLayout();
                    }
                });

        appSettings.setSetupStartedFlag(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the same leave flag that onClick sets.
        appSettings.setScreenLeaveFlag(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch ( keyCode )
        {
            // handle the BACK button
            case KeyEvent.KEYCODE_BACK:
            {
                // When the back key is disabled, this returns false without calling super, so the
                // key is neither consumed nor passed on.
                if ( appSettings.isBackKeyEnabled() )
                {
                    appController.selectTab( UiEvent.BACK ) ;
                    appController.setBackKeyPressed(true);
                    return true ;
                } else {
                    return false ;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        // Resets log and setup state on every resume.
        CameraLogger.logTrace("[HD_CAMERA_LOG]onResume");
        super.onResume();
        LogUploadHelper.instance().resetParams();

        appSettings.resetSetupState();

        // In the initial state, if no more cameras can be registered, it sends INITIAL, finishes
        // and returns before the blink restart is scheduled.
        if (modelInterface.isInitial()) {
            CameraLogger.logTrace("[HD_CAMERA_LOG]Direct Registerted HDCAM = " + appSettings.getDirectRegisteredHdcam());
            CameraLogger.logTrace("[HD_CAMERA_LOG]Hub Registerted HDCAM = " + appSettings.getHubRegisteredHdcam());

            if (!appSettings.canRegisterHdcam()) {
                appController.selectTab(UiEvent.INITIAL);
                finish();
                return;
            }
            appSettings.setInitialSettingFlag(false);
        } else {
            // Only a stored Boolean true shows the dialog. A null or non-Boolean value is ignored.
            Object registeredHdcam = appSettings.getValue("HdcamMaxDeviceRegistered");
            if (registeredHdcam != null && registeredHdcam instanceof Boolean
                    && ((Boolean) registeredHdcam).booleanValue()) {
                stopBlinkTimer();
            }
        }

        // After 100 ms the pet animation is restarted and redrawn. This does nothing for models
        // that never created it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (petBlinkAnimation != null) {
                    petBlinkAnimation.start();

                    petBlinkAnimation.invalidateSelf();
                }
            }
        }, 100);
    }

    /**
     * Moves to the next setup screen for the clicked button.
     *
     */
    @Override
    public void onClick(View v) {
        // The leave flag is set before the switch, so it is set even for unknown view ids, which
        // then return.
        appSettings.setScreenLeaveFlag(true);
        ViewManager viewManager = appController;
        ScreenId screenId;

        switch (v.getId()) {
            case R.id.layout_pet_blink:
            case R.id.pet_green_button:
            case R.id.floor_blue_led_button:
            case R.id.floor_white_led_button:
            case R.id.shelf_blue_led_button:
            case R.id.shelf_white_led_button:
            case R.id.window_blue_led_button:
                LogUploadHelper.instance().setInitial3Step(true);

                screenId = ScreenId.HDCAM18_SEARCH_ADD;
                viewManager.setView(screenId);
                break;
            case R.id.pet_wps_image:
            case R.id.shelf_wps_image:
            case R.id.floor_wps_image:
            case R.id.shelf_jp_wps_image:
            case R.id.window_wps_image:
                LogUploadHelper.instance().setInitial3Step(false);
                screenId = ScreenId.HDCAM18_SSID_CHECK;
                viewManager.setView(screenId);
                break;

            case R.id.layout_button_other:

                screenId = ScreenId.HDCAMERAS_WIFI_REGISTRATION_LED_CONFIRM;
                viewManager.setView(screenId);

                break;

            default:
                return;
        }
    }

    @Override
    public void onTemperatureHelpClick() {
    }

    /**
     * onClick reads this value to decide whether to dismiss the dialog.
     */
    private static enum BlinkState {
        NONE,
        LED_BLINK
    }

    private BlinkState blinkState = BlinkState.NONE;

    /**
     * Shows a CameraDialogFragment with dialog id 1045. onResume calls this when the stored
     * max-registered value is true.
     */
    private void stopBlinkTimer() {
        CameraDialogFragment deviceDiscoveryDialog = CameraDialogFragment.newInstance();
        deviceDiscoveryDialog.setDialogId(1045);
        deviceDiscoveryDialog.show(this.getFragmentManager(), "");
    }

    /**
     * Works like the search screen's version but passes the measured headerHeight and logs whether
     * the scroll view overflows. A nonzero calculateCardTop becomes the height of
     * layout_header_led_status.
     */
    public void updateHeaderLayout() {
        boolean navBarPresent = layoutHelper.hasNavigationBar(this);
        int availableHeight = layoutHelper.getContentHeight(navBarPresent);
        int heightIntMax = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card);
        int cardBottomHeight = layoutHelper.getViewMeasuredHeight(R.id.btn_layout);
        int cardHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_card);

        layoutHelper.setLayoutHeights(availableHeight,
                headerHeight, heightIntMax, cardHeight, cardBottomHeight);
        CameraLogger.logTrace("isScroll = " + layoutHelper.isScrollOverflowing(R.id.scrollView));
        int newHeight = layoutHelper.calculateCardTop();
        if (newHeight != 0) {
            LinearLayout headerIntLayout = (LinearLayout)findViewById(R.id.layout_header_led_status);
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)headerIntLayout.getLayoutParams();
            headerParams.height = newHeight;
            headerIntLayout.setLayoutParams(headerParams);
        } else {
            LinearLayout headerIntLayout = (LinearLayout)findViewById(R.id.layout_header_led_status);
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)headerIntLayout.getLayoutParams();
            headerIntLayout.setLayoutParams(headerParams);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed only in LED_BLINK state. The state is then reset to NONE
        // whatever the state was.
        switch (blinkState) {
            case LED_BLINK:
                dialog.dismiss();
                break;
            default:
                break;
        }
        blinkState = BlinkState.NONE;
    }

    @Override
    public void onGeofenceToggled() {
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    /**
     * Stops the pet animation when it exists. The reset to INITIAL happens only when the
     * controller screen is HDCAM18_SEARCH_CONFIRM and this activity is not the top screen.
     */
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");

        super.onUserLeaveHint();

        if(petBlinkAnimation != null)
            petBlinkAnimation.stop();

        if(appController.getScreenState() != ScreenId.HDCAM18_SEARCH_CONFIRM)
            return;
        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputed on focus change because the views have been measured by then.
        updateHeaderLayout();
    }

    @Override
    public void hideMenu() {
    }
}
