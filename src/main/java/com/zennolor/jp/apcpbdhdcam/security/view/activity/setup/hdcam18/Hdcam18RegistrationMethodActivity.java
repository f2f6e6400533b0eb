/*
 * Shows the choice of how to register a camera: SoftAP, WPS or Bluetooth. It shows the Japan or
 * global button set depending on the stored country region and device kind. Each button writes the
 * Bluetooth and WPS mode flags to appSettings and asks appController for the next screen. The help
 * icon and the no-BLE case open confirmation dialogs, and the shared DialogInterface click handler
 * routes their answers using confirmState. The skipResume flag lets one resume and one leave-hint
 * pass unchecked after Bluetooth preparation starts, and stopBlinkTimer resizes the header from
 * measured heights whenever focus or system UI visibility changes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.db.HDCAMERAS_COUNTRY_NAME;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class Hdcam18RegistrationMethodActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    private ImageView helpImage;
    /**
     * Measures views and derives the header height that positions the card. It is created in
     * onCreate, before any focus or system UI callback can call stopBlinkTimer.
     */
    private LayoutHeightCalculator layoutHelper;

    /**
     * False only between a Bluetooth button press that did not navigate and the next onResume.
     * While it is false, onResume and onUserLeaveHint return early, so coming back from whatever
     * the Bluetooth preparation or the BLE dialog put in front does not send the user away from
     * setup.
     */
    private boolean skipResume = true;

    /**
     * Shows the DIA265 dialog when the device lacks Bluetooth LE. Setting confirmState first makes
     * a click on that dialog only dismiss it.
     */
    private void getActionBarIcon() {
        confirmState = ConfirmState.CONFIRM_BT_SCREEN;
        HdcamerasDialogFactory mDialogFactry = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA265_CONFIRM_BLE_SCREEN);
        DialogPresenter mPresenter = new DialogPresenter(this, mDialogFactry);
        mPresenter.show();
    }

    /**
     * Records which confirmation dialog is open so the shared dialog click handler knows what was
     * answered. NONE makes that handler ignore clicks.
     */
    private ConfirmState confirmState = ConfirmState.NONE;

    private enum ConfirmState {
        NONE, CONFIRM_HELP_SCREEN, CONFIRM_BT_SCREEN
    }

    @Override
    public void onHelpClick() {
        // Set before showing the dialog so its answer is routed to the branch that can open the
        // help link.
        confirmState = ConfirmState.CONFIRM_HELP_SCREEN;
        HdcamerasDialogFactory mDialogFactry = new HdcamerasDialogFactory(
            HdcamerasDialogFactory.DialogType.DIA181_CONFIRM_HELP_SCREEN);
        DialogPresenter mPresenter = new DialogPresenter(this, mDialogFactry);
        mPresenter.show();
    }

    @Override
    public String getHelpUrl() {
        // onCreate shows the help icon only when this string is not the literal TBD.
        return getString(R.string.hdcameras_faq_link_registration_method);
    }

    @Override
    public void verifyLink() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CameraLogger.logTrace("INT304 onActivityResult() func");
        // Request code 1 with RESULT_OK goes straight to the Bluetooth password screen. Any other
        // result leaves the user on this screen.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                appController.setView(ScreenId.HDCAM18_BT_INPUT_PASSWORD);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each known state dismisses the dialog and resets to NONE before acting. In NONE the
        // dialog is left open.
        switch (confirmState) {
            case CONFIRM_HELP_SCREEN:
                dialog.dismiss();
                confirmState = ConfirmState.NONE;
                // Only the positive button opens the help link, handing the URI to a viewer
                // through ACTION_VIEW.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final Uri uri = Uri.parse(getHelpUrl());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            case CONFIRM_BT_SCREEN:
                dialog.dismiss();
                confirmState = ConfirmState.NONE;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_help:
                onHelpClick();
                break;
            case R.id.softap_bluetooth:
                CameraLogger.logTrace("INT304 onClick bluetooth button ");
                // The flags are written before the BLE check, so they hold on both the dialog path
                // and the preparation path.
                appSettings.setBluetoothMode(true);
                appSettings.setWpsMode(false);
                // Cleared before prepareBluetooth so the next resume is skipped. It is set back to
                // true only when preparation returns true and navigation happens at once.
                skipResume = false;

                // Without Bluetooth LE the dialog is shown instead, and skipResume stays false
                // until the next onResume consumes it.
                if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    getActionBarIcon();
                } else {
                    if (networkManager.prepareBluetooth(this, true)) {
                        appController.setView(ScreenId.HDCAM18_BT_INPUT_PASSWORD);
                        skipResume = true;
                    }
                }
                break;
            case R.id.softap:
            case R.id.softap_global:
                // For device kind 5, the access-point buttons switch to Bluetooth mode and open
                // the turn-on-Bluetooth screen. Other kinds go to the SoftAP password screen with
                // both flags off.
                if (appSettings.getDeviceKind() == 5) {
                    appSettings.setBluetoothMode(true);
                    appSettings.setWpsMode(false);
                    appController.setView(ScreenId.HDCAM18_TURN_ON_BT);
                } else {
                    appSettings.setWpsMode(false);
                    appSettings.setBluetoothMode(false);
                    appController.setView(ScreenId.HDCAMERAS_SOFTAP_PASSWORD);
                }
                break;
            case R.id.wps:
            case R.id.wps_bluetooth:
            case R.id.wps_global:
                // All three WPS buttons, including the Bluetooth-labelled one, turn Bluetooth mode
                // off.
                appSettings.setWpsMode(true);
                appSettings.setBluetoothMode(false);
                appController.setView(ScreenId.HDCAMERAS_WPS_ROUTER);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcam18_registration_method_2);
        helpImage = (ImageView) findViewById(R.id.img_help);
        helpImage.setOnClickListener(this);
        if (!(getHelpUrl().equals("TBD"))) {
            findViewById(R.id.img_help).setVisibility(View.VISIBLE);
        }
        ((Button) findViewById(R.id.softap)).setOnClickListener(this);

        ((Button) findViewById(R.id.softap_global)).setOnClickListener(this);

        ((Button) findViewById(R.id.wps)).setOnClickListener(this);

        ((Button) findViewById(R.id.wps_global)).setOnClickListener(this);
        ((Button) findViewById(R.id.wps_bluetooth)).setOnClickListener(this);
        ((Button) findViewById(R.id.softap_bluetooth)).setOnClickListener(this);

        CameraSettings cameraSettings = CameraSettings.getInstance();
        // The Japan region shows the Japan block whatever the device kind. Otherwise, kind 5 gets
        // the Bluetooth text and button and hides the image card, and other kinds get the global
        // buttons.
        if (cameraSettings.getCountryRegion() == HDCAMERAS_COUNTRY_NAME.JAPAN.getCode()) {
            findViewById(R.id.japan).setVisibility(View.VISIBLE);
            findViewById(R.id.japan_rooter).setVisibility(View.VISIBLE);
            findViewById(R.id.japan_btn).setVisibility(View.VISIBLE);
        } else {
            if(cameraSettings.getDeviceKind() == 5) {
                findViewById(R.id.global).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.global)).setText(R.string.hdcameras_set_supported_bluetooth_registration);
                findViewById(R.id.global_rooter).setVisibility(View.VISIBLE);
                findViewById(R.id.bluetooth_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_img_card).setVisibility(View.GONE);
            } else {
                findViewById(R.id.global).setVisibility(View.VISIBLE);
                findViewById(R.id.global_rooter).setVisibility(View.VISIBLE);
                findViewById(R.id.global_btn).setVisibility(View.VISIBLE);
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Marks the first onResume after creation as expected. onResume clears the flag, and a
        // later resume that finds it cleared leaves this screen.
        appSettings.setTransitionInProgress(true);
        layoutHelper = new LayoutHeightCalculator(this);
        final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_server_connection);
        ViewTreeObserver vto = headerLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            /**
             * Runs once after the first layout pass, when the header has been
             * measured, and records its height.
             **/
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16, so older versions need the
                // deprecated name. Removing the listener keeps headerHeight at the first measured
                // value even after stopBlinkTimer resizes the header.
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
                // The usable content height may have changed, so the header height is recomputed.
                stopBlinkTimer();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed: it marks back as pressed and asks the controller for the BACK
        // transition instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.setBackPressed(true);
            appController.selectTab(UiEvent.BACK);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        CameraLogger.logTrace("INT304 onResume in.");
        super.onResume();
        // Consumes the one-shot skip set by the Bluetooth button, bypassing the transition check
        // below once.
        if (skipResume == false) {
            skipResume = true;
            return;
        }

        // A resume with no transition pending, such as a return from the background, leaves setup.
        // It goes to the initial screen if the model is initial, otherwise to the home top screen,
        // and finishes this activity.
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
        CameraLogger.logTrace("INT304 [HD_CAMERA_LOG]onUserLeaveHint");
        // While a Bluetooth preparation is pending, leaving is not treated as the user quitting
        // setup.
        if (skipResume == false) {
            return;
        }
        super.onUserLeaveHint();
        // Acts only when the controller still holds this as its current screen and it is not top.
        // In that case every activity is finished and the initial screen is selected.
        if(appController.getScreenState() != ScreenId.HDCAM18_REGISTRATION_METHOD)
            return;
        if(!isTopScreen()) {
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
     * Header height from the first layout pass. It is 0 until then, and stopBlinkTimer passes it
     * to the calculator as it is.
     */
    private int headerHeight = 0;

    public void stopBlinkTimer() {
        // Gathers the content height, which depends on whether a navigation bar is present, and
        // the measured card, footer and image heights. The calculator then derives the card's top
        // from them.
        boolean containsNavigationBar = layoutHelper.hasNavigationBar(this);
        int heightOfContent = layoutHelper.getContentHeight(containsNavigationBar);
        int heightIntCard = layoutHelper.getViewMeasuredHeight(R.id.layout_img_card);
        int heightIntFooter = layoutHelper.getViewMeasuredHeight(R.id.btn_layout);
        int heightOfImage = layoutHelper.getViewMeasuredHeight(R.id.layout_card);
        layoutHelper.setLayoutHeights(heightOfContent, headerHeight, heightIntCard, heightOfImage, heightIntFooter);
        CameraLogger.logTrace("isScroll = " + layoutHelper.isScrollOverflowing(R.id.scrollView));
        int cardTop = layoutHelper.calculateCardTop();
        // A non-zero result becomes the header height, which pushes the card down. Zero reapplies
        // the current params unchanged.
        if (cardTop != 0) {
            LinearLayout constraintLayoutRemoveWindow = (LinearLayout) findViewById(R.id.layout_header_server_connection);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) constraintLayoutRemoveWindow.getLayoutParams();
            layoutParams.height = cardTop;

            constraintLayoutRemoveWindow.setLayoutParams(layoutParams);
        } else {
            LinearLayout constraintLayoutRemoveWindow = (LinearLayout) findViewById(R.id.layout_header_server_connection);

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
