/*
 * Shows the login settings of the selected base station: an auto-login toggle with a status
 * message, a link to the auto-login screen and a password-change link that is enabled only when
 * networkManager allows access to the selected base. The toggle starts from the auto-login flag
 * that settingsStore keeps for the selected base number. Switching it off clears that flag here,
 * while switching it on only opens the auto-login password screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.HdcamerasSettingActivity.SettingScreen;

public class BaseStationLoginSettingFragment extends BaseSettingFragment {
    /**
     * Mirror of the stored flag; onClick uses it to decide between enabling through another screen
     * and disabling here.
     */
    private boolean autoLoginEnabled;
    private ToggleButton autoLoginToggle = null;
    private TextView autoLoginText;

    public static BaseStationLoginSettingFragment newInstance() {
        return new BaseStationLoginSettingFragment();
    }

    private void updateAutoLoginText(boolean isChecked) {
        autoLoginText.setText(isChecked ? R.string.hdcameras_auto_login_on_msg : R.string.hdcameras_auto_login_off_msg);
    }

    @Override
    public SettingScreen getSettingItem() {
        // The screen reported to the base class depends on whether settings are for a camera or a
        // base station.
        if (settingsStore.isCameraSettingMode()) {
            return SettingScreen.HDCAMERAS_CAMERA_SETTING;
        } else {
            return SettingScreen.HDCAMERAS_BASE_STATION_SETTING;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new ActionBarFactory().createActionBar(
            settingActivity, ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_LOGIN_SETTING
        );
        View layout = inflater.inflate(R.layout.hdcameras_setting_bs_login_setting_2, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        View autoLogIn = view.findViewById(R.id.tvAutoLogin);
        autoLogIn.setOnClickListener(this);

        View changePassword = view.findViewById(R.id.tvPasswordChange);
        changePassword.setOnClickListener(this);
        // Without access the password-change row stays visible but is neither enabled nor
        // clickable, so its click never reaches onClick.
        boolean isOwner = networkManager.isAccessAllowed(settingsStore.getSelectedBaseId());
        changePassword.setEnabled(isOwner);
        changePassword.setClickable(isOwner);

        autoLoginText = (TextView) view.findViewById(R.id.txt_auto_login);

        autoLoginEnabled = settingsStore.isAutoLogin(settingsStore.getSelectedBaseNumber());

        autoLoginToggle = (ToggleButton) view.findViewById(R.id.automatic);
        autoLoginToggle.setOnClickListener(this);
        autoLoginToggle.setChecked(autoLoginEnabled);
        updateAutoLoginText(autoLoginEnabled);
    }

    @Override
    public void onClick(View view) {
        SettingScreen screenId;

        switch (view.getId()) {
            case R.id.tvAutoLogin:
                screenId = SettingScreen.HDCAMERAS_BASE_STATION_AUTO_LOGIN;
                changeSettingItem(screenId);
                break;
            case R.id.tvPasswordChange:
                screenId = SettingScreen.HDCAMERAS_BASE_STATION_CHANGE_LOGIN_PASSWORD;
                changeSettingItem(screenId);
                break;
            case R.id.automatic:
                // When auto-login is off, the toggle opens the auto-login password screen and
                // leaves the stored flag and autoLoginEnabled unchanged; when it is on, the flag
                // is cleared at once and the toggle is forced off.
                if (!autoLoginEnabled) {
                    screenId = SettingScreen.HDCAMERAS_BASE_STATION_AUTO_LOGIN_PASSWORD;
                    changeSettingItem(screenId);
                } else {
                    settingsStore.setAutoLogin(settingsStore.getSelectedBaseNumber(), false);
                    autoLoginToggle.setChecked(false);
                    autoLoginEnabled = false;
                }
                // The message always follows autoLoginEnabled, so on the enable path it still
                // shows the off text until the flag changes.
                updateAutoLoginText(autoLoginEnabled);
                break;
            default:
                break;
        }
    }

}
