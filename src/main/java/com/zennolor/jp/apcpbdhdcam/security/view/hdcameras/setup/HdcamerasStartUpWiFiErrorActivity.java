/*
 * Shows the Wi-Fi error layout under a transparent action bar during start-up; onCreate builds the
 * action bar before setting the content view, and the BaseActivity callbacks below do nothing
 * here.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class HdcamerasStartUpWiFiErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        setContentView(R.layout.start_up_wifi_error);
    }

    /**
     * These four overrides exist only to satisfy BaseActivity; calling any of them has no effect
     * on this screen.
     */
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
