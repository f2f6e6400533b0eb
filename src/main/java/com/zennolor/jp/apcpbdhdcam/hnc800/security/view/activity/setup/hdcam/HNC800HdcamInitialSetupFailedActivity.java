/*
 * Shows the HD camera setup-failed screen, which records the current Wi-Fi network details into
 * settings and lets the user pick one of three recovery paths. Each path first reveals an
 * explanation panel, with a log upload of its text, and a button on that panel then acts. Initial
 * setup opens the Wi-Fi setting dialog, add device moves to the add-phone search at step 3, and
 * reset leads through instruction panels to an OK that returns to the first search screen.
 * showPanel keeps exactly one panel visible and switches the Wi-Fi info and OK button with it, and
 * back steps from the recovery panel to the reset panel or otherwise to the main choices.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.WifiSettingDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class HNC800HdcamInitialSetupFailedActivity extends HNC800BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    private LinearLayout wifiInfoLayout;
    private LinearLayout setupMainLayout;
    private View greenPanel;
    private View bluePanel;
    private View whitePanel;
    private View recoveryPanel;
    private View okButton;
    /**
     * Holds the title of the Wi-Fi dialog shown from this screen until its confirmation is
     * handled, then goes back to null.
     */
    private String dialogTag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setupActionBar();
        this.setTitleText(R.string.first_setting_setup_failed);
        this.setContentView(R.layout.hnc800_hdcam_initial_setup_failed);

        wifiInfoLayout = (LinearLayout) findViewById(R.id.wifi_info);
        setupMainLayout = (LinearLayout) findViewById(R.id.setup_failed_main);
        // The green and blue panels are the only ones shown together with the Wi-Fi info block.
        greenPanel = (RelativeLayout) findViewById(R.id.setup_failed_green);
        bluePanel = (RelativeLayout) findViewById(R.id.setup_failed_blue);
        whitePanel = findViewById(R.id.setup_failed_white);
        recoveryPanel = findViewById(R.id.setup_failed_recovery);
        okButton = findViewById(R.id.ok);

        // set button
        findViewById(R.id.initialSetup).setOnClickListener(this);
        findViewById(R.id.addPhone).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.buttonInitialSetup).setOnClickListener(this);
        findViewById(R.id.buttonAddDevice).setOnClickListener(this);
        findViewById(R.id.buttonHowToInitializeCamera).setOnClickListener(this);
        // The OK button is a single view shared by the reset and recovery panels; showPanel shows
        // it only with those two.
        okButton.setOnClickListener(this);

        // show status
        if(networkManager.isWifiConnected()) {
            TextView connectingSSID = (TextView) findViewById(R.id.connecting_ssid);
            connectingSSID.setText(networkManager.getConnectedWifiSsid());

            settings.setWifiName(networkManager.getConnectedWifiSsid());
            settings.setGateway(networkManager.getGatewayAddress());
            settings.setSubnetMask(networkManager.getSubnetMask());
            DhcpInfo dhcp = networkManager.getDhcpInfo();
            if(dhcp != null) {
                settings.setIpAddress(formatIpAddress(dhcp.ipAddress));
                // With DHCP info present, this gateway replaces the one set just above from the
                // network manager.
                settings.setGateway(formatIpAddress(dhcp.gateway));
                settings.setDns1(formatIpAddress(dhcp.dns1));
                settings.setDns2(formatIpAddress(dhcp.dns2));
            }
            settings.setIpConfigured(false);
        }

        // Runs on every creation, whether or not Wi-Fi is connected.
        LogUploadHelper.instance().uploadLogs(this, getString(R.string.hnc800_setup_failed_check_led));
    }

    // Shows only the given panel; the Wi-Fi info and OK button follow the panel shown
    private void showPanel(View view) {
        // The main choices layout is hidden too, so calling showPanel(setupMainLayout) is how the
        // main choices are brought back.
        setupMainLayout.setVisibility(View.GONE);
        greenPanel.setVisibility(View.GONE);
        bluePanel.setVisibility(View.GONE);
        whitePanel.setVisibility(View.GONE);
        recoveryPanel.setVisibility(View.GONE);
        wifiInfoLayout.setVisibility((greenPanel == view || bluePanel == view) ? View.VISIBLE : View.GONE);
        okButton.setVisibility((whitePanel == view || recoveryPanel == view) ? View.VISIBLE : View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back from the recovery panel returns to the reset panel. From the main choices,
                // green, blue or white panel it shows the main choices, so back never leaves this
                // screen.
                showPanel((recoveryPanel.getVisibility() == View.VISIBLE) ? whitePanel : setupMainLayout);
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Acts only while the controller's screen state is the setup-failed screen.
        if (uiController.getScreenState() != ScreenId.HNC800_HDCAM_SETUP_FAILED) {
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
            // Initial setup
            case R.id.initialSetup:
                // The first tap only reveals the explanation; the dialog opens from
                // buttonInitialSetup on that panel.
                showPanel(greenPanel);
                LogUploadHelper.instance().uploadLogs(this, getString(R.string.hub_search_faild_from_softap_paragraphs2));
                return;

            case R.id.buttonInitialSetup:
                CameraLogger.logTrace("Hdcam : [Set up the HD Camera] push !");
                WifiSettingDialog addMainUnitDialog = new WifiSettingDialog(settings.getWifiName());
                // onClick(DialogInterface) proceeds only when this title equals the
                // WifiSettingDialog class name.
                dialogTag = addMainUnitDialog.getTitle();
                new DialogPresenter(this, addMainUnitDialog).show();
                return;

            // Add this mobile device
            case R.id.addPhone:
                showPanel(bluePanel);
                LogUploadHelper.instance().uploadLogs(this, getString(R.string.hnc800_setup_failed_try_register_again));
                return;
            case R.id.buttonAddDevice:
                CameraLogger.logTrace("Hdcam : [Add This Mobile Device] push !");
                // Same step and flag values as the add-phone button on the initial setting screen.
                settings.setSetupStep(3);
                LogUploadHelper.instance().setInitial3Step(true);
                uiController.setView(ScreenId.HNC800_HDCAM_SEARCH_ADD);
                return;

            // Reset the camera
            case R.id.reset:
                showPanel(whitePanel);
                LogUploadHelper.instance().uploadLogs(this, getString(R.string.hnc800_setup_failed_need_initialize_camera));
                return;
            case R.id.buttonHowToInitializeCamera:
                // The recovery panel carries the same OK button as the white panel, so both lead
                // to the first search screen.
                showPanel(recoveryPanel);
                return;

            case R.id.ok:
                uiController.setView(ScreenId.HNC800_HDCAM_SEARCH_FIRST);
                return;
        }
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

    @Override
    public void verifyLink() {
    }

    private String formatIpAddress(int value) {
        return (0xff & value) + "." + (0xff & (value >> 0x08)) + "."
                + (0xff & (value >> 0x10)) + "."
                + (0xff & (value >> 0x18));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogFragment wifiDialog = (DialogFragment)getFragmentManager().findFragmentByTag(dialogTag);
        if (wifiDialog != null && wifiDialog.getShowsDialog() &&
                WifiSettingDialog.class.getName().equals(dialogTag)) {
            dialogTag = null;
            settings.setWifiPassword("");
            // Set flag Setup complete
            settings.setSetupComplete(true);
            // delete camera name and pin code for reset all infomation about camera
            settings.setDeviceMac("");
            settings.setCameraName("");
            settings.setCameraMac("");
            settings.setCameraSerial("");
            settings.setCameraPin("");
            settings.setSetupStep(6);
            LogUploadHelper.instance().setInitial3Step(false);
            // go to search softap screen
            uiController.setView(ScreenId.HNC800_HDCAM_SEARCH_AP);
            this.finish();
        }
    }
}
