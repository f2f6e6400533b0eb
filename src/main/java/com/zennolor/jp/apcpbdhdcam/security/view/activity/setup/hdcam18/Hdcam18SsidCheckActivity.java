/*
 * Shows the current SSID and offers two paths: confirm, which leads to the registration-method
 * screen, or change network. The transition flag set in onCreate lets the first onResume through.
 * onResume then clears it, so a later resume finding it still false sends the app to the initial
 * or home-security top tab and finishes this screen. Leaving the app while this screen is current
 * but not the top screen resets to the initial tab.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18SsidCheckActivity extends BaseActivity implements View.OnClickListener {

    private TextView ssidText;
    private LinearLayout verifyNetworkLayout;

    public enum NetworkCheckState {
        VERIFY_NETWORK,
        CHANGE_NETWORK
    }
    /**
     * Private and never reassigned in this class, so the model-type check in onCreate always runs.
     */
    private NetworkCheckState checkMode = NetworkCheckState.VERIFY_NETWORK;

    @Override
    public void onGeofenceToggled() {
        // Do Nothing
    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public void onTemperatureHelpClick() {

    }

    /**
     * onClick function
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // img_icon_restart_app is accepted but does nothing. Done and next go to the
        // registration-method screen, and change network opens the change-network screen.
        switch (v.getId()) {
            case R.id.img_icon_restart_app:
                break;
            case R.id.bt_done:
            case R.id.next:
                appController.setView(ScreenId.HDCAM18_REGISTRATION_METHOD);
                break;
            case R.id.bt_change_network:
                appController.setView(ScreenId.HDCAM18_SSID_CHECK_CHANGE_NET_WORK);
                break;
        }
    }

    @Override
    public void verifyLink() {
        // Do Nothing
    }

    /**
     * onCreate function
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        setContentView(R.layout.hdcameras_inital_setting_sid_int_309_310);

        // Only bt_done and bt_change_network get this activity as their click listener here.
        Button doneBtn = (Button) findViewById(R.id.bt_done);
        doneBtn.setOnClickListener(this);
        ssidText = (TextView) findViewById(R.id.ssid);
        Button bt_next = (Button) findViewById(R.id.bt_change_network);
        bt_next.setOnClickListener(this);
        verifyNetworkLayout = (LinearLayout) findViewById(R.id.layout_verify_network);

        if (checkMode == NetworkCheckState.VERIFY_NETWORK) {//verify network
            // Model types 2, 6, 7 and 8 reveal select_pet_text; every other type leaves it as the
            // layout defines it.
            switch (appSettings.getModelType()) {
                case 2:
                case 6:
                case 7:
                case 8:
                    View petCareTextView = findViewById(R.id.select_pet_text);
                    petCareTextView.setVisibility(View.VISIBLE);
                    break;
                default: // Other
                    break;
            }
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set so the onResume that follows this onCreate does not leave the screen.
        appSettings.setTransitionInProgress(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);

        // Back is consumed: the BACK tab event is sent and a back request is recorded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.selectTab(UiEvent.BACK);
            appController.setBackRequested(true);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * onResume function
     */
    @Override
    protected void onResume() {
        super.onResume();
        ssidText.setText(appSettings.getSsid());
        // A false flag means nothing set it since the last onResume cleared it, for example when
        // the user returns to this screen later. The app then moves to the initial tab when
        // modelInterface reports the initial state, otherwise to home-security top, and finishes.
        if(!appSettings.isTransitionInProgress()){
            if (modelInterface.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }
        // Cleared on every resume, so only a resume preceded by a fresh set passes.
        appSettings.setTransitionInProgress(false);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        /*if current screen is not this*/
        if(appController.getScreenState() != ScreenId.HDCAM18_SSID_CHECK){
            return;
        }

        // When this is not the top screen, the controller drops this activity, selects the initial
        // tab and finishes all activities.
        if(!isTopScreen()){
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }
}
