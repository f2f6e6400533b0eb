/*
 * Shows the name and icon of a just-registered device and sends the user home on OK or Back.
 * onCreate fills two tables keyed by the same device type numbers, one of display names and one of
 * drawable ids, and then calls refreshInfo, which looks up the type number from the device
 * settings in both tables. verifyLink repeats that refresh as a posted task. Leaving the screen
 * cancels notification 99, and OK also cancels the selected device's notifications.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

/**
 * DeviceRegisteredActivity<BR>
 * Shows the device that has just been registered.
 *
 */
public class DeviceRegisteredActivity extends HdcamConnectBaseActivity implements View.OnClickListener {

    private TextView nameView;

    private ImageView deviceImage;

    /**
     * Type number to display name, filled in onCreate. It must hold the same keys as typeIcons,
     * because refreshInfo checks only this table before reading an icon.
     */
    SparseArray<String> typeNames = new SparseArray<String>();
    /**
     * Type number to drawable id; SparseIntArray reads a missing key as 0.
     */
    SparseIntArray typeIcons = new SparseIntArray();

    /**
     * Shows the name and icon of the registered device.
     */
    public void refreshInfo() {

        NotificationSettings deviceSettings = appSettings.getDeviceSettings();
        int legacyNumber = deviceSettings.getLegacyNumber();
        // When the type number has no name, only the unknown-device image is set and nameView
        // keeps whatever text it already had.
        if (typeNames.get(legacyNumber) == null) {
            deviceImage.setImageResource(R.drawable.sa_node_add_unknown);
        } else {
            String name;
            // For 132 the name stands alone; every other known type gets a space and the timeout
            // appended, so type 6 with timeout 3 shows the motion sensor string followed by " 3".
            if (legacyNumber == 132) {
                name = typeNames.get(legacyNumber);
            } else {
                name = typeNames.get(legacyNumber) + " " + deviceSettings.getTimeout();
            }
            nameView.setText(name);
            deviceImage.setImageResource(typeIcons.get(legacyNumber));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                // The selected number is read first so that its notifications are cancelled before
                // the screen switches home.
                final int selectedNumber = appSettings.getSelectedNumber();
                SecurityNotifier.cancelNotificationsFor(this, selectedNumber);
                appController.setView(ScreenId.START_HOME);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSensorAlertTitle();

        setActionBarTitle(R.string.setting_device_registered);
        setContentView(R.layout.device_registered);
        findViewById(R.id.ok_button).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.registName);
        deviceImage = (ImageView) findViewById(R.id.device_image);

        // Some types share one name yet keep separate keys: 4 and 5 have the same name but
        // different icons below.
        typeNames.put(1, getString(R.string.setting_a_type_device));
        typeNames.put(2, getString(R.string.camera));
        typeNames.put(3, getString(R.string.setting_device_kind_smart_plug));
        typeNames.put(4, getString(R.string.setting_device_kind_window_door_sensor));
        typeNames.put(5, getString(R.string.setting_device_kind_window_door_sensor));
        typeNames.put(6, getString(R.string.setting_device_kind_motion_sensor));
        typeNames.put(7, getString(R.string.phone));
        typeNames.put(8, getString(R.string.setting_device_kind_keypad));
        typeNames.put(9, getString(R.string.setting_device_kind_keychain_remote));
        typeNames.put(10, getString(R.string.setting_device_kind_water_leak));
        typeNames.put(11, getString(R.string.setting_device_kind_glass_break));
        typeNames.put(12, getString(R.string.setting_device_kind_siren));
        typeNames.put(13, getString(R.string.setting_device_kind_battery_box));
        typeNames.put(16, getString(R.string.setting_device_kind_garage_otherdoor_sensor));
        typeNames.put(17, getString(R.string.setting_device_kind_garage_otherdoor_sensor));
        typeNames.put(18, getString(R.string.setting_device_kind_outdoor_motion_light));
        typeNames.put(20, getString(R.string.setting_device_kind_dimmer_switch));
        typeNames.put(21, getString(R.string.setting_device_kind_onoff_switch));

        typeNames.put(132, getString(R.string.hdcam_hd_camera));

        typeNames.put(22, getString(R.string.e_ventilation_fan));

        // Keys match typeNames one for one, including 14, 22 and 132 added further down, so each
        // named type also has an icon.
        typeIcons.put(1, R.drawable.sa_phone);
        typeIcons.put(2, R.drawable.sa_camera);
        typeIcons.put(3, R.drawable.sa_plug);
        typeIcons.put(4, R.drawable.sa_window);
        typeIcons.put(5, R.drawable.sa_door);
        typeIcons.put(6, R.drawable.sa_motion);
        typeIcons.put(7, R.drawable.sa_phone);
        typeIcons.put(8, R.drawable.sa_akp);
        typeIcons.put(9, R.drawable.sa_kcr);
        typeIcons.put(10, R.drawable.sa_waterleak);
        typeIcons.put(11, R.drawable.sa_glassbreak);
        typeIcons.put(12, R.drawable.sa_siren);
        typeIcons.put(13, R.drawable.sa_bub);
        typeIcons.put(16, R.drawable.sa_garagesensor);
        typeIcons.put(17, R.drawable.sa_garagesensor);
        typeIcons.put(18, R.drawable.sa_sensorlight);
        typeIcons.put(20, R.drawable.sa_smartswitch);
        typeIcons.put(21, R.drawable.sa_smartswitch);

        // HD camera
        typeIcons.put(132, R.drawable.sa_hdcam);

        typeIcons.put(22, R.drawable.sa_fan);

        // Repeater
        typeNames.put(14, getString(R.string.repeater));
        typeIcons.put(14, R.drawable.bt_relayantenna);

        // Called only after both tables are filled, so every lookup in refreshInfo sees all the
        // types.
        refreshInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates home, but the event still goes on to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.setView(ScreenId.START_HOME);

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel the notification
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every pause, so notification 99 is cleared whenever this screen leaves the
        // foreground, not only when OK is pressed.
        notificationManager.cancel(99);
    }

    @Override
    public void verifyLink() {
        // The refresh runs as a task posted to handler instead of directly in the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshInfo();
            }
        });
    }

}
