/*
 * Shows the device-select layout in an error state for a Wi-Fi failure. onCreate hides the list
 * and its text and shows the error layout. Back returns to the device-select screen, either the
 * initial-setup version or the home version. Dialog button clicks do nothing.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.ActionBarCallbacks;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

/**
 * Wi-Fiエラー時に表示される画面
 */

public class HdcamerasSetupDeviceSelectErrorWifiActivity extends BaseActivity
        implements DialogInterface.OnClickListener,
        ActionBarCallbacks.HelpListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        // The layout is shared with device selection, and the error state is switched on right
        // after it is inflated, since findViewById needs the content view set.
        setContentView(com.zennolor.jp.apcpbdhdcam.R.layout.hdcameras_setup_device_select_2);
        setErrorViewVisible(true);
    }

    /**
     * Dialog button clicks are ignored on this screen.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }

    /**
     * The flag works inversely for the list. True hides list_view and text_view and shows
     * error_layout; false shows them and hides error_layout.
     */
    private void setErrorViewVisible(final boolean isVisible) {
        int visibility = View.VISIBLE;
        if (isVisible) {
            visibility = View.GONE;
        }
        findViewById(R.id.list_view).setVisibility(visibility);
        findViewById(R.id.text_view).setVisibility(visibility);
        findViewById(com.zennolor.jp.apcpbdhdcam.R.id.error_layout)
                .setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        /* KeyEvent.KEYCODE_BACK: BackKey押下時 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isInitial chooses the target: HDCAMERAS_SETUP_DEVICE_SELECT during initial setup and
            // HDCAMERAS_SETUP_DEVICE_SELECT_HOME otherwise. The key is consumed either way.
            if (modelInterface.isInitial()) {
                appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
            } else {
                appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT_HOME);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void verifyLink() {
        // 本画面では対応しない
    }


    @Override
    public void onGeofenceToggled() {
        // not implemented
    }

    @Override
    public void onGeofenceEditClicked() {
        // not implemented
    }

    @Override
    public void onTemperatureHelpClick() {
        // not implemented
    }
}
