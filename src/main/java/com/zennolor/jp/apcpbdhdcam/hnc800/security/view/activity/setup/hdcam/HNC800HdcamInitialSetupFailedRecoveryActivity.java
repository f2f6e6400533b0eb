/*
 * Shows the recovery instructions after a failed HD camera setup. OK moves to the first search
 * screen and back returns to the setup-failed screen. Leaving the app while this screen is current
 * and the title is disabled resets navigation to the initial tab and closes all activities.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class HNC800HdcamInitialSetupFailedRecoveryActivity extends HNC800BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setupActionBar();
        this.setTitleText(R.string.first_setting_setup_failed);
        this.setContentView(R.layout.hnc800_hdcam_initial_setup_failed_recovery);

        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and routed through the controller to the setup-failed screen
                // rather than finishing this activity directly.
                uiController.setView(ScreenId.HNC800_HDCAM_SETUP_FAILED);
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        if (uiController.getScreenState() != ScreenId.HNC800_HDCAM_SETUP_FAILED_RECOVERY) {
            return;
        }
        if (!isTitleEnabled()) {
            uiController.clearCurrentActivity(this);
            uiController.selectTab(UiEvent.INITIAL);
            uiController.finishAllActivities();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Goes to the first search screen without finishing this activity here.
                uiController.setView(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition when this activity pauses.
        overridePendingTransition(0, 0);
    }

    /**
     * Empty overrides; this screen has nothing to do for these base-class hooks.
     */
    @Override
    public void verifyLink() {
    }

    @Override
    public void onTemperatureHelpClick(){
        // Do nothing
    }

    @Override
    public void onGeofenceEditClicked(){

    }

    @Override
    public void onGeofenceToggled(){

    }

}
