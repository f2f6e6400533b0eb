/*
 * Walks the user through the first steps of adding an HD camera as a set of layouts inside one
 * screen, showing one at a time. onCreate checks Wi-Fi, records the phone's current network (SSID,
 * security type, network id and DHCP addresses) in settings, and starts at the connect layout or
 * at an error layout. Buttons move between steps through showStep, which also records currentStep
 * so onKeyUp can step back; the add and manual buttons leave for the search screens. onResume
 * resets the setup phase and shows a limit dialog when the registered-camera count or a stored
 * flag blocks further devices.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

/**
 * @function : HD camera initial setting.
 */
public class HDN105HdcamInitialSettingActivity extends HNC800BaseActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Shared NotificationHelper instance; onCreate checks it for a registration id and
     * stateListener reads its balloon and finish state.
     */
    private NotificationHelper registrationStore = NotificationHelper.getInstance();

    private LinearLayout connectLayout = null;
    private LinearLayout firstStepLayout = null;
    private LinearLayout secondStepLayout = null;
    private LinearLayout easyConnectLayout = null;
    private LinearLayout manualResetLayout = null;

    private LinearLayout connectionTypeLayout = null;
    private LinearLayout connectionTypeButtonLayout = null;

    /**
     * Id of the layout last passed to showStep, or R.id.error when Wi-Fi is not connected; onKeyUp
     * uses it to decide what Back does.
     */
    private int currentStep = 0;

    /**
     * Called from onResume outside connection modes 1 and 4, when the stored
     * HdcamMaxDeviceRegistered extra is Boolean true.
     */
    private void showDeviceLimitDialog() {
        HdcamDialogFragment newFragment = HdcamDialogFragment.newInstance();
        newFragment.setDialogId(1045);
        newFragment.show(getFragmentManager(), "");
    }

    /**
     * Turns a DhcpInfo int, whose lowest byte is the first octet, into dotted form by masking each
     * byte from low to high. Example: 0x0101A8C0 gives 192.168.1.1. The final & 0xFF drops the
     * sign bits that >> copies in when the last octet is 128 or more.
     */
    private String ipToString(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * @function : Display registered max dialog message.
     */
    private void showMaxRegisteredDialog() {
        // The dialog cannot be cancelled, so only OK or Back closes it; both send UiEvent.BACK.
        AlertDialog dialog = new AlertDialog.Builder(HDN105HdcamInitialSettingActivity.this)
                .setTitle(R.string.warning).setMessage(R.string.hdcam_setup_max_registered)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uiController.selectTab(UiEvent.BACK);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Reacts on key release only; other keys, and the press of Back, return
                        // false and fall through to default handling.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                uiController.selectTab(UiEvent.BACK);
                                return true;
                            }
                        }
                        return false;
                    }
                }).setCancelable(false).create();
        dialog.show();
    }

    /**
     * Base-class hooks that this screen leaves empty.
     */
    @Override
    public void onGeofenceToggled() {
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    @Override
    public void onTemperatureHelpClick() {
    }

    /**
     * Hides every step layout and the reset button, resets the title, then shows the layouts for
     * id; the easy-connect step sets its own title. The connect step returns early after showing
     * the phone's current SSID. manual_reset shows its layout and reset button directly, and
     * connection_type shows both its layout and its button row. An id not listed leaves everything
     * hidden but is still stored in currentStep.
     */
    public void showStep(int id) {
        setTitleText(R.string.first_setting_welcome);
        connectLayout.setVisibility(View.GONE);
        firstStepLayout.setVisibility(View.GONE);
        secondStepLayout.setVisibility(View.GONE);
        easyConnectLayout.setVisibility(View.GONE);
        manualResetLayout.setVisibility(View.GONE);
        findViewById(R.id.button_reset).setVisibility(View.GONE);
        connectionTypeLayout.setVisibility(View.GONE);
        connectionTypeButtonLayout.setVisibility(View.GONE);
        currentStep = id;

        LinearLayout targetView = null;
        switch (id) {
        case R.id.connect:
            connectLayout.setVisibility(View.VISIBLE);
            // The SSID is read each time the connect step is shown, so it follows Wi-Fi changes
            // made since onCreate.
            String ssid = networkManager.getConnectedWifiSsid();
            TextView tv = (TextView) connectLayout.findViewById(R.id.ssid);
            tv.setText(ssid);
            return;
        case R.id.first_step_layout:
            targetView = firstStepLayout;
            break;
        case R.id.second_step_layout:
            targetView = secondStepLayout;
            break;
        case R.id.easy_conect_layout:
            setTitleText(R.string.hdn105_easy_connection);
            targetView = easyConnectLayout;
            break;
        case R.id.manual_reset_layout:
            manualResetLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.button_reset).setVisibility(View.VISIBLE);
            break;
        case R.id.connection_type_layout:
            connectionTypeLayout.setVisibility(View.VISIBLE);
            targetView = connectionTypeButtonLayout;
            break;
        }

        if (targetView != null) {
            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Advances the wizard from connect to the first step, the second step and then the connection
     * type; the reset help page returns to connect. The add and manual choices leave this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.connect_next:
            showStep(R.id.first_step_layout);
            break;
        // ================================= 1st step ==================================
        case R.id.first_step_next:
            showStep(R.id.second_step_layout);
            break;
        case R.id.first_step_how_to_reset:
            showStep(R.id.manual_reset_layout);
            break;
        case R.id.button_reset:
            showStep(R.id.connect);
            break;
        // ================================= 2nd step ==================================
        case R.id.second_step_next:
            showStep(R.id.connection_type_layout);
            break;
        // ================================ 3rd step ===================================
        case R.id.second_step_add:
        // Both add buttons record setup step 3 and mark the three-step path in LogUploadHelper
        // before opening the search-and-add screen.
        case R.id.easy_step_add:
            CameraLogger.logTrace("Hdcam : [Add This Mobile Device] push !");
            settings.setSetupStep(3);
            LogUploadHelper.instance().setInitial3Step(true);
            uiController.setView(ScreenId.HNC800_HDCAM_SEARCH_ADD);
            break;
        case R.id.second_step_easy:
            showStep(R.id.easy_conect_layout);
            break;
        case R.id.second_step_manual:
            CameraLogger.logTrace("Hdcam : [Set up the HD Camera] push !");
            // The manual path clears the SSID and every static address and turns DHCP on, so the
            // network values start blank. It records setup step 6, clears the three-step mark and,
            // unlike the add path, finishes this activity.
            settings.setSsid("");
            settings.setDhcpEnabled(true);
            settings.setStaticIpAddress("");
            settings.setStaticGateway("");
            settings.setStaticSubnetMask("");
            settings.setStaticDns1("");
            settings.setStaticDns2("");
            settings.setSetupStep(6);
            LogUploadHelper.instance().setInitial3Step(false);
            uiController.setView(ScreenId.HNC800_HDCAM_SEARCH_AP);
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSetupTitleBar();
        setTitleText(R.string.hdn105_hdcam_hd_camera_setup);
        setContentView(R.layout.hdn105_base_unit_search_first);
        // Shown only when Wi-Fi is not connected.
        LinearLayout error = (LinearLayout) findViewById(R.id.error);
        connectLayout = (LinearLayout) findViewById(R.id.connect);
        firstStepLayout = (LinearLayout) findViewById(R.id.first_step_layout);
        secondStepLayout = (LinearLayout) findViewById(R.id.second_step_layout);
        easyConnectLayout = (LinearLayout) findViewById(R.id.easy_conect_layout);
        manualResetLayout = (LinearLayout) findViewById(R.id.manual_reset_layout);
        connectionTypeLayout = (LinearLayout) findViewById(R.id.connection_type_layout);
        connectionTypeButtonLayout = (LinearLayout) findViewById(R.id.connection_type_layout_button);

        findViewById(R.id.connect_next).setOnClickListener(this);

        findViewById(R.id.first_step_next).setOnClickListener(this);
        findViewById(R.id.first_step_how_to_reset).setOnClickListener(this);
        findViewById(R.id.button_reset).setOnClickListener(this);

        findViewById(R.id.second_step_next).setOnClickListener(this);
        findViewById(R.id.second_step_add).setOnClickListener(this);
        findViewById(R.id.second_step_easy).setOnClickListener(this);
        findViewById(R.id.second_step_manual).setOnClickListener(this);

        findViewById(R.id.easy_step_add).setOnClickListener(this);

        // The phone's network is recorded and the connect step shown only when Wi-Fi is connected.
        // Otherwise the error layout stays visible and currentStep becomes R.id.error, so Back
        // goes to the base class.
        boolean isWifiEnabled = networkManager.isWifiConnected();
        if (isWifiEnabled) {
            showStep(R.id.connect);
            error.setVisibility(View.GONE);
            settings.setPhoneSsid(networkManager.getConnectedWifiSsid());
            settings.setPhoneSecurityType(networkManager.getConnectedSecurityType());
            settings.setPhoneNetworkId(networkManager.getConnectedNetworkId());
            DhcpInfo dhcpInfo = networkManager.getDhcpInfo();
            if (dhcpInfo != null) {
                try {
                    settings.setPhoneIpAddress(ipToString(dhcpInfo.ipAddress));
                    settings.setPhoneGateway(ipToString(dhcpInfo.gateway));
                    settings.setPhoneDns1(ipToString(dhcpInfo.dns1));
                    settings.setPhoneDns2(ipToString(dhcpInfo.dns2));
                } catch (Exception e) {
                }
            }
            // The phone is recorded as not using a static IP whether or not DHCP info was
            // available.
            settings.setPhoneStaticIp(false);

            if (!LegacyLogFlags.legacyFlagA) {
                // Check viana info
                if (!settings.hasMyDeviceVianaInfo()) {
                    CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
                    // Step 1. If necessary, perform a Reset Flow and reset
                    // settings.
                    uiController.resetSetupIfNeeded();

                    // Step 2. Request the device VIANA info.
                    uiController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
                } else if (!registrationStore.hasRegistrationId(this)) {
                    CameraLogger.logInfo("RegistrationID none.");
                }
            }
        } else {
            error.setVisibility(View.VISIBLE);
            currentStep = R.id.error;
        }

        // Set on every create; onResume, which runs next, clears it again when the connection mode
        // is 1 or 4 and setup is active.
        settings.setSetupEntryFlag(true);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        if (uiController.getScreenState() != ScreenId.HDN105_HDCAM_SEARCH_FIRST) {
            return;
        }
        if (!isTitleEnabled()) {
            uiController.notifyDeviceEvent(this);
            uiController.selectTab(UiEvent.INITIAL);
            uiController.finishAllActivities();
        }

    }

    /**
     * A set balloonStateEvent clears the balloon state and zeroes the balloon count, add-device
     * state, setup step, search state and initial-setting state. A finished registration then sets
     * initial-setting state to 1, resets the step, clears the finish status and opens the
     * HDCAM_REGIST tab. The finish check runs after the balloon reset, so both can apply in one
     * call.
     */
    private NotificationHelper.NotifyCallback stateListener = new NotificationHelper.NotifyCallback() {
        public void observed() {
            if (registrationStore.balloonStateEvent.get()) {
                registrationStore.setBalloonState(false);
                settings.setBalloonCount(0);
                settings.setAddDeviceState(0);
                settings.setSetupStep(0);
                settings.setSearchState(0);
                settings.setInitialSettingState(0);
            }
            if (registrationStore.isFinished()) {
                CameraLogger.logTrace("[HD_CAMERA_LOG]Remove Device State Listener");
                settings.setInitialSettingState(1);
                settings.setSetupStep(0);
                verifyLink();
                registrationStore.setFinishStatus(false);
                uiController.selectTab(UiEvent.HDCAM_REGIST);
                return;
            }
        }
    };

    /**
     * Nothing to refresh on this screen, though stateListener still calls it.
     */
    @Override
    public void verifyLink() {
    }

    /**
     * Dialog listener methods with no effect; the AlertDialog built here uses its own anonymous
     * listeners.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dummy
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // dummy
        return false;
    }

    /**
     * Runs after onCreate and on each return. In connection mode 1 or 4 it adds the direct and hub
     * registered camera counts and shows the max dialog at 32 or more; for example, 20 direct plus
     * 12 hub gives 32 and the dialog. An inactive setup then sends the app to the initial tab and
     * finishes, while an active one clears the entry flag set in onCreate. Other modes check the
     * stored HdcamMaxDeviceRegistered extra instead and do nothing unless it is Boolean true.
     */
    @Override
    public void onResume() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onResume");
        int registCount = 0;
        super.onResume();

        settings.resetSetupPhase();
        if (settings.getConnectionMode() == 1 || settings.getConnectionMode() == 4) {
            int count = settings.getDirectRegisteredHdcamCount();
            CameraLogger.logTrace("[HD_CAMERA_LOG]Direct Registerted HDCAM = " + count);
            registCount += count;
            int countHub = settings.getHubRegisteredHdcamCount();
            CameraLogger.logTrace("[HD_CAMERA_LOG]Hub Registerted HDCAM = " + countHub);
            registCount += countHub;
            if (registCount >= 32) {
                showMaxRegisteredDialog();
            }
            if (!settings.isSetupActive()) {
                uiController.selectTab(UiEvent.INITIAL);
                finish();
            } else {
                settings.setSetupEntryFlag(false);
            }
        } else {
            Object obj = settings
                    .getExtra("HdcamMaxDeviceRegistered");
            if (obj == null || !(obj instanceof Boolean)) {
                return;
            }
            if ((Boolean) obj) {
                showDeviceLimitDialog();
            }
        }
    }

    /**
     * Touch - hard key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on the connect or error layout goes to the base class, and from a wizard step it
        // returns to connect. On the manual reset page it is swallowed, so only the reset button
        // leaves that page. Any other currentStep asks uiController to go back, and keys other
        // than Back go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (currentStep) {
            case R.id.connect:
            case R.id.error:
                return super.onKeyUp(keyCode, event);
            case R.id.first_step_layout:
            case R.id.second_step_layout:
            case R.id.easy_conect_layout:
            case R.id.connection_type_layout:
                showStep(R.id.connect);
                return true;
            case R.id.manual_reset_layout:
                return true;
            default:
                uiController.switchViewItem(UiEvent.BACK);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
