/*
 * Shows the HD camera setup screen that asks the user to restart the app, with a guide message
 * that has the current SSID from appSettings put in place of a marker. If the user leaves the app
 * while this screen is the current view and is no longer on top, the screen removes itself, sends
 * INITIAL and clears the activity stack, so setup starts again from the beginning. The geofence,
 * temperature-help and link callbacks do nothing here.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam;

import android.os.Bundle;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

/**
 *  HD Camera  restart application screen
 */
@Deprecated
public class HdcamRestartAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSetupTitle();
        setActionBarTitle(R.string.hdcam_hd_camera_setup);
        // The layout must be set before the findViewById lookup on the next line, or the guide
        // text view would not be found.
        setContentView(R.layout.hdcam_initial_setup_restart_app);
        ((TextView) findViewById(R.id.hdcam_please_restart_app)).setText(getString(R.string.first_setting_softap_guide1).replace("xxxxxxxxxxxxx", appSettings.getSsid()));

    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Only acts when this screen is the current view, so a leave hint fired while moving to
        // another screen does not reset setup.
        if (viewManager.getViewKey() != ScreenId.HDCAM_SETUP_RESTART_APP) {
            return;
        }
        // If this screen is still on top, the user has not really left, so nothing is reset.
        if (isTopScreen()) {
            return;
        }
        // The order matters: this activity is unregistered first, then INITIAL is sent, then the
        // remaining stack is cleared.
        viewManager.removeActivity(this);
        viewManager.sendEvent(UiEvent.INITIAL);
        viewManager.clearActivityStack();
    }

    @Override
    public void onGeofenceToggled() {
        // no implementation is required here.
    }

    @Override
    public void onGeofenceEditClicked() {
        // no implementation is required here.
    }

    @Override
    public void onTemperatureHelpClick() {
        // no implementation
    }
    @Override
    public void verifyLink() {
        //no implementation
    }
}
