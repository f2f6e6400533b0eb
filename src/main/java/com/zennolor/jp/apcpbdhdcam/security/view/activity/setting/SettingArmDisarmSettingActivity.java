/*
 * Builds the arm and disarm settings menu, a list of four text rows, and sends each tap to its
 * sub-screen through appController.setView. onCreate enables or greys out the PIN-change row by
 * the capability version from appSettings, where 300 or more enables it. It also greys out the PIN
 * and sensor-alert rows when networkManager reports the feature unavailable. onClick applies both
 * checks again, so a tap on one of these rows shows a notice dialog or does nothing instead of
 * navigating.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;

public class SettingArmDisarmSettingActivity extends SettingActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int resId = v.getId();

        // When the network feature is unavailable, only the PIN and sensor-alert rows are blocked;
        // a notice with a single OK button is shown and the method returns before the switch.
        if ((networkManager.isFeatureAvailable() == false)
                && ((R.id.change_arm_pin == resId) || (R.id.sensor_alert_to_telephone == resId))) {
            showConfirmDialog(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.setting_error_not_available,
                    new TransitionParams(R.string.ok)));
            return;
        }
        switch (resId) {
            case R.id.home_arm_settings:
                //在宅警戒設定切り替え
                appController.setView(ScreenId.SETTING_HOME_ARM);
                break;
            case R.id.out_arm_settings:
                //外出警戒時設定切り替え
                appController.setView(ScreenId.SETTING_OUT_ARM);
                break;
            case R.id.sensor_alert_to_telephone:
                //センサー発動時
                appController.setView(ScreenId.SETTING_SENSOR_ALEART_TO_TELEPHONE);
                break;
            case R.id.change_arm_pin:
                //PIN変更
                if (appSettings.getCapabilityVersion() < 300) {
                    break;
                }
                appController.setView(ScreenId.SETTING_CHANGE_ARM_PIN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.setting_arm_disarm);

        setContentView(R.layout.setting_arm_disarm_setting_activity);
        TextView homeArmSettings = (TextView) findViewById(R.id.home_arm_settings);
        TextView outArmSettings = (TextView) findViewById(R.id.out_arm_settings);
        TextView sensorAlermToTelephone = (TextView) findViewById(R.id.sensor_alert_to_telephone);
        TextView changePin = (TextView) findViewById(R.id.change_arm_pin);
        // Holds the PIN row's text colour; both branches below overwrite this initial value.
        int color = 0x00;
        if (appSettings.getCapabilityVersion() >= 300) {
            changePin.setEnabled(true);
            color = getResources().getColor(R.color.hmdect_text_gray);
        } else {
            changePin.setEnabled(false);
            color = getResources().getColor(R.color.hmdect_text_disable);
        }
        changePin.setTextColor(color);

        // Runs after the capability branch, so with the feature unavailable the PIN row takes the
        // disabled colour even at version 300 or more, while staying enabled; onClick then shows
        // the notice.
        if (networkManager.isFeatureAvailable() == false) {
            sensorAlermToTelephone.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
            changePin.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
        }
        // Listeners are attached to all four rows whatever their state; onClick does the
        // filtering.
        homeArmSettings.setOnClickListener(this);
        outArmSettings.setOnClickListener(this);
        sensorAlermToTelephone.setOnClickListener(this);
        changePin.setOnClickListener(this);
    }
}
