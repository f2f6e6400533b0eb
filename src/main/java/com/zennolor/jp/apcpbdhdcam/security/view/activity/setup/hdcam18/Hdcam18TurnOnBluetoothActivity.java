/*
 * Shows the setup step that asks the user to turn on Bluetooth, and moves to the Bluetooth
 * password-input screen once it is on. onCreate requests that screen at once if Bluetooth is
 * already enabled. Otherwise the Next button re-checks with the second argument true, and
 * onActivityResult advances on request code 1 with RESULT_OK. The leaveEnabled flag is shared by
 * the button handler, onActivityResult and onUserLeaveHint, so leaving the app while a
 * Next-triggered check is pending does not tear down the setup flow.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18TurnOnBluetoothActivity extends BaseActivity {

    /**
     * Shared singleton used for the Bluetooth checks. The button listener and onCreate both call
     * it with this activity.
     */
    private NetworkController connectionChecker = NetworkController.getInstance();

    /**
     * Shared singleton that performs every screen change and teardown from this activity.
     */
    private ViewManager screenNavigator = ViewManager.getInstance();

    private HdcamerasCustomButton nextButton;

    /**
     * Cleared by the Next button before its check, and set again when that check passes or when
     * any activity result arrives. While it is false, onUserLeaveHint returns before even calling
     * super.
     */
    private boolean leaveEnabled = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        CameraLogger.logTrace("Hdcam18 BT log start at onActivityResult() func");
        // Any result, matching or not, restores leave handling that the Next button turned off.
        leaveEnabled = true;
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    screenNavigator.setView(ScreenId.HDCAM18_BT_INPUT_PASSWORD);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGeofenceToggled() {
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = this;
        ActionBarFactory actionBar = new ActionBarFactory();
        actionBar.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        // When Bluetooth is already on, navigation is requested before the layout is set, and the
        // rest of onCreate still inflates this screen.
        if (connectionChecker.checkBluetoothEnabled(this, false)) {
            screenNavigator.setView(ScreenId.HDCAM18_BT_INPUT_PASSWORD);
        }
        setContentView(R.layout.hdcam18_turn_on_bluetooth);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //NEXTボタン
        nextButton = (HdcamerasCustomButton) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays false if the check fails, so leaving the app during whatever follows the
                // failed check does not reset setup until a result comes back.
                leaveEnabled = false;
                if (connectionChecker.checkBluetoothEnabled(activity, true)) {
                    screenNavigator.setView(ScreenId.HDCAM18_BT_INPUT_PASSWORD);
                    leaveEnabled = true;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("Hdcam18 BT log start at onKeyUp() func key = " + keyCode);
        // Back is consumed and routed through the view manager instead of the default handling
        // that would finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            screenNavigator.selectTab(UiEvent.BACK);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onTemperatureHelpClick() {}

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("Hdcam18 BT log start at onUserLeaveHint() func");
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        if (leaveEnabled == false) {
            return;
        }
        super.onUserLeaveHint();
        // Teardown runs only when the manager still reports this screen and it is no longer the
        // top screen: the current activity is cleared, the initial tab is selected and all
        // activities are finished.
        if (screenNavigator.getScreenState() != ScreenId.HDCAM18_TURN_ON_BT) {
            return;
        }
        if (!isTopScreen()) {
            screenNavigator.clearCurrentActivity(Hdcam18TurnOnBluetoothActivity.this);
            screenNavigator.selectTab(UiEvent.INITIAL);
            screenNavigator.finishAllActivities();
        }
    }

}
