/*
 * Shows the Wi-Fi network name for the user to check before the starting-up step. It moves forward
 * to BASE_STARTING_UP on Next, or back to BASE_CONNECT_ROUTER on the back key. The SSID label is
 * refreshed on every resume. As on the starting-up screen, onCreate sets the
 * transition-in-progress flag and onResume clears it, so only a later resume routes to another tab
 * and finishes the activity. Leaving the app while this step is current and not on top finishes
 * all activities.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class HdcamerasTutorialVerifyNetworkActivity extends BaseActivity implements  View.OnClickListener {

    private TextView ssidText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcameras_tutorial_verify_network);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this,ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appSettings.setTransitionInProgress(true);

        Button nextButton  = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        ssidText = (TextView)findViewById(R.id.ssid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so a network change made while away is shown. Double quotes are
        // stripped, so "\"Home\"" displays as Home.
        String ssid = ModelInterface.getInstance().getWirelessSsid();
        ssid = ssid.replace("\"","");
        ssidText.setText(ssid);
        // False only on a resume after the first one, because onCreate sets the flag and the line
        // below clears it.
        if (!appSettings.isTransitionInProgress()) {
            if(modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
        appSettings.setTransitionInProgress(false);
    }

    @Override
    public void verifyLink() {
        // not used on this screen
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Next always leads to the starting-up step; clicks from any other view are
                // ignored.
                appController.setView(ScreenId.BASE_STARTING_UP);
                return;
            default:
                return;
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            appController.setBackNavigation(true);
            appController.setView(ScreenId.BASE_CONNECT_ROUTER);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onGeofenceToggled() {
        // not used on this screen
    }

    @Override
    public void onGeofenceEditClicked() {}

    @Override
    public void onTemperatureHelpClick() {}

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Leaving the app resets setup only while the screen state is this SSID check step.
        if(appController.getScreenState() != ScreenId.BASE_SSID_CHECK) {
            return;
        }
        if(!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }
}
