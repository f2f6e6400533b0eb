/*
 * Builds the device settings menu and turns each row tap into navigation. onCreate binds the rows
 * and greys four of them when networkManager reports HMDECT unavailable. It shows the family-care
 * and contract-number rows only in area G, and hides the arm/disarm, telephone, answering-device
 * and status-bar rows when flag 8 is set. onClick either blocks an unavailable row with a notice,
 * jumps straight to a screen or tab, or asks sessionManager for resource control with a UiEvent.
 * appController.refreshState runs on resume, on pause, on session update and on a failed
 * contract-number response.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceSettingActivity<BR>
 * The setting activity.
 * 
 */
public class DeviceSettingActivity extends SettingActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the title
        setHomeArmSettingTitle();
        setContentView(R.layout.device_setting_activity);
        final TextView armDisarm = (TextView) findViewById(R.id.device_setting_arm_disarm);
        final LinearLayout mimamoriSettings =
                (LinearLayout) findViewById(R.id.device_setting_mimamori_settings);
        final TextView statusbarNotification =
                (TextView) findViewById(R.id.device_setting_statusbar_notification);
        final TextView deviceSettings = (TextView) findViewById(R.id.device_setting_general);
        final TextView deviceRegistration =
                (TextView) findViewById(R.id.device_setting_device_registration);
        final TextView otherDeviceSettings = (TextView) findViewById(R.id.device_settings);
        final TextView wifiSetting = (TextView) findViewById(R.id.device_setting_wifi_setting);

        final TextView telephoneSetting =
                (TextView) findViewById(R.id.device_setting_telephone_setting);
        final TextView answeringDevice =
                (TextView) findViewById(R.id.device_setting_answering_device);
        final TextView reset = (TextView) findViewById(R.id.device_setting_reset);

        // Only the text colour changes here. The rows stay clickable, and onClick intercepts their
        // taps with a notice dialog.
        if (!networkManager.isHmdectAvailable()) {
            int colorDisable = getResources().getColor(R.color.hmdect_text_disable);
            wifiSetting.setTextColor(colorDisable);
            telephoneSetting.setTextColor(colorDisable);
            answeringDevice.setTextColor(colorDisable);
            reset.setTextColor(colorDisable);
        }

        // Register click listeners.

        // Arm/Disarm
        armDisarm.setOnClickListener(this);
        statusbarNotification.setOnClickListener(this);
        deviceSettings.setOnClickListener(this);
        deviceRegistration.setOnClickListener(this);
        otherDeviceSettings.setOnClickListener(this);
        wifiSetting.setOnClickListener(this);
        telephoneSetting.setOnClickListener(this);
        answeringDevice.setOnClickListener(this);
        reset.setOnClickListener(this);

        // The family-care row is relabelled through resolveStringResource. When the device is
        // registered without a contract, the row is greyed, disabled and given no listener, so
        // onClick never receives its id.
        if (appSettings.isAreaG()) {
            mimamoriSettings.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mimamori)).setText(appSettings
                    .resolveStringResource(R.string.family_care_settings));
            if (appSettings.isRegisteredWithoutContract()) {
                ((TextView) findViewById(R.id.mimamori)).setTextColor(
                        getResources().getColor(R.color.hmdect_text_disable));
                ((TextView) findViewById(R.id.mimamori)).setEnabled(false);
            } else {
                ((TextView) findViewById(R.id.mimamori)).setOnClickListener(this);
            }
        }

        // Outside area G the contract number row gets no listener, and its visibility and its
        // divider's are left as the layout sets them.
        if (appSettings.isAreaG()) {
            View contractNumberView = findViewById(R.id.device_setting_contract_number);
            contractNumberView.setOnClickListener(this);
            contractNumberView.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_device_setting_contract_number)
                    .setVisibility(View.VISIBLE);
        }

        // GONE removes these rows from the menu so they take no space; this hides the status-bar
        // notification row as well.
        if (appSettings.hasFlag(8)) {
            LinearLayout armdisarmSettings =
                    (LinearLayout) findViewById(R.id.layout_arm_disarm_settings);
            LinearLayout telephoneSettings =
                    (LinearLayout) findViewById(R.id.layout_telephone_settings);
            LinearLayout answeringDeviceSettings =
                    (LinearLayout) findViewById(R.id.layout_answering_device_settings);
            armdisarmSettings.setVisibility(View.GONE);
            telephoneSettings.setVisibility(View.GONE);
            answeringDeviceSettings.setVisibility(View.GONE);
            statusbarNotification.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        appController.refreshState();

    }

    /**
     * Click event.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The same four rows greyed in onCreate: while HMDECT is unavailable, their taps show a
        // notice and return before any navigation. Other ids fall through.
        if (!networkManager.isHmdectAvailable()) {
            switch (id) {
                case R.id.device_setting_wifi_setting:
                case R.id.device_setting_telephone_setting:
                case R.id.device_setting_answering_device:
                case R.id.device_setting_reset:
                    showDialog(new ViewManager.TransitionRequest(R.string.dialog_title_notice,
                            R.string.setting_error_not_available,
                            new ViewManager.TransitionParams(R.string.ok)));
                    return;
                default:
                    break;
            }
        }
        // Stays null for an id not listed below, and then nothing further happens.
        UiEvent msg = null;
        // Ids mapped to a UiEvent go through resource control below. The registration, telephone,
        // Wi-Fi and answering-device rows switch screen or tab directly and return early, without
        // any setup reset.
        if (id == R.id.mimamori) {
            msg = UiEvent.SETTING_MIMAMORI_DISP;
        } else if (id == R.id.device_setting_arm_disarm) {
            msg = UiEvent.START_DEVICE_SETTING_ARM_DISARM;
        } else if (id == R.id.device_setting_statusbar_notification) {
            msg = UiEvent.START_DEVICE_SETTING_STATUSBAR_NOTIFICATION;
        } else if (id == R.id.device_setting_general) {
            msg = UiEvent.START_DEVICE_SETTING_GENERAL;
        } else if (id == R.id.device_setting_device_registration) {
            // Shortcut to a separate screen
            appController.setView(ScreenId.SETTING_DEVICEREGISTRATION);
            return;
        } else if (id == R.id.device_setting_telephone_setting) {
            // Shortcut to a separate screen
            appController.selectTab(UiEvent.START_TELEPHONE_MENU);
            return;
        } else if (id == R.id.device_setting_wifi_setting) {
            appController.selectTab(UiEvent.START_DEVICE_SETTING_WIFI_SETTING);
            return;
        } else if (id == R.id.device_settings) {
            msg = UiEvent.START_DEVICE_SETTING_DEVICE_SETTING;
            // The stored settings JSON is cleared before resource control is requested for the
            // device setting screen.
            appSettings.setSettingsJson((JSONObject) null);
        } else if (id == R.id.device_setting_answering_device) {
            appController.selectTab(UiEvent.START_ANSWERING_DEVICE);
            return;
        } else if (id == R.id.device_setting_reset) {
            msg = UiEvent.START_DEVICE_SETTING_RESET;
        } else if (id == R.id.device_setting_contract_number) {
            msg = UiEvent.START_DEVICE_SETTING_CONTRACT_NUMBER_BEFORE_CHECK_FW_UPDATE;
        }

        try {
            if (msg != null) {
                // Setup is reset if needed before each resource-control request, which carries 5
                // and the chosen event. A JSONException from this block is only printed, and the
                // tap then has no further effect.
                appController.resetSetupIfNeeded();
                sessionManager.requestResourceControl(5, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateSession() {
        // State is refreshed again after the base session update.
        super.updateSession();
        appController.refreshState();
    }

    @Override
    public void handleResponse(int event, int statusCode, JSONObject response, UiEvent message) {
        // Successful responses that have a body are ignored. Only a failure for event 616 that
        // carries the contract-number event refreshes state, for example a 500 status or a 200
        // with a null body.
        if (!(statusCode == HttpURLConnection.HTTP_OK && response != null)) {
            if (event == 616
                    && message == UiEvent.START_DEVICE_SETTING_CONTRACT_NUMBER_BEFORE_CHECK_FW_UPDATE) {
                appController.refreshState();
            }
        }
    }

    @Override
    public void verifyLink() {
        // Do nothing
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed here: returning true keeps the default key-up handling from running
        // after switchViewItem.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.switchViewItem(UiEvent.BACK);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // State is refreshed on pause as well as on resume.
        appController.refreshState();
    }

}
