/*
 * Shows one toggle for the current camera's base-station auto-login setting, with its starting
 * state read from settingsStore when the view is built. Turning the setting off writes false to
 * the store at once. Turning it on saves nothing here and switches to the auto-login password
 * setting screen instead.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

public class BaseStationAutoLoginFragment extends BaseSettingFragment  {

    private ToggleButton automaticToggle = null;
    /**
     * Mirror of the stored auto-login flag, set in onCreateView. onClick branches on this field
     * rather than on the toggle, because the ToggleButton has already flipped its own checked
     * state by the time the click listener runs.
     */
    private boolean automaticEnabled;
    public static BaseStationAutoLoginFragment newInstance() {
        return new BaseStationAutoLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_AUTO_LOGIN_PASSWORD);
        View v = inflater.inflate(R.layout.hdcameras_setting_bs_auto_login, container, false);
        // The flag is stored per camera, so the current camera number selects which entry is read.
        automaticEnabled = settingsStore.isAutoLogin(settingsStore.getCurrentCameraNo());
        automaticToggle = (ToggleButton) v.findViewById(R.id.automatic);
        automaticToggle.setOnClickListener(this);
        automaticToggle.setChecked(automaticEnabled);
        return v;
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_LOGIN_SETTING;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.automatic:
            if (automaticEnabled) {
                settingsStore.setAutoLoginEnabled(settingsStore.getCurrentCameraNo(), false);
                automaticToggle.setChecked(false);
                // Flips the local copy to false, so the next click takes the enable branch and
                // opens the password screen.
                automaticEnabled = !automaticEnabled;
            } else {
                // Enabling stores nothing here; the flag stays false until another screen sets it.
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_AUTO_LOGIN_PASSWORD);
            }

        default:
            break;
        }
    }
}
