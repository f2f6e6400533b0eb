/*
 * Setup-failed screen with two buttons: one goes to HDCAM_SEARCH_FIRST to start over, the other to
 * HDCAM_SETUP_FAILED_RECOVERY. The connected-SSID panel shows only with Wi-Fi. Back is swallowed
 * so the user must pick a button, and leaving the app while this is not the top screen ends the
 * setup flow.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

/**
 * The Class HdcamInitialSetupFailedActivity.
 */
@Deprecated
public class HdcamInitialSetupFailedActivity extends BaseActivity implements View.OnClickListener
{

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSetupTitle();
        setActionBarTitle(R.string.first_setting_setup_failed);
        setContentView(R.layout.hdcam_initial_setup_failed);
        final LinearLayout navigation = (LinearLayout)findViewById(R.id.wifi_info);

        // 初回セットアップボタン。
        final LinearLayout initialSetupButton = (LinearLayout)findViewById(R.id.initialSetup);
        // Listeners are set before the Wi-Fi check, so both buttons work without Wi-Fi; only the
        // SSID panel depends on it.
        initialSetupButton.setOnClickListener(this);

        // ホームネットワークへの追加ボタン。
        final LinearLayout addPhoneButton = (LinearLayout)findViewById(R.id.addPhone);
        addPhoneButton.setOnClickListener(this);

        // WiFi接続の確認を行う
        if (networkManager.isWifiConnected()) {
            navigation.setVisibility(View.VISIBLE);
            // テキストボックスに、ピックアップしたSSID名をセット。
            final TextView connecting = (TextView)findViewById(R.id.connecting_ssid);
            connecting.setText(networkManager.getSsid());

            // Cleared only in the connected branch.
            appSettings.setSetupFlag(false);
        } else {
            navigation.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            // Consumes back so it never reaches the base class; every other key goes to super.
            case KeyEvent.KEYCODE_BACK: // バックキーを無効にする
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();

        // Only in state HDCAM_SETUP_FAILED with isTopScreen false does this clear the current
        // activity, return to the initial tab and close all activities.
        switch (appController.getScreenState()) {
            case HDCAM_SETUP_FAILED:
                if (isTopScreen()) {
                    break;
                }
                appController.clearCurrentActivity(this);
                appController.selectTab(UiEvent.INITIAL);
                appController.finishAllActivities();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.initialSetup: // 初回設定開始ボタン。
                // Starts over at the initial setup check screen.
                appController.setView(ScreenId.HDCAM_SEARCH_FIRST);
                break;

            case R.id.addPhone: // ホームネットワークへの追加ボタン。
                appController.setView(ScreenId.HDCAM_SETUP_FAILED_RECOVERY); // 復帰用の画面に進む。
                break;

            default:
                break;
        }
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onGeofenceToggled() {
        // do nothing
    }

    @Override
    public void onGeofenceEditClicked() {
        // do nothing
    }

    @Override
    public void onTemperatureHelpClick() {
        // do nothing
    }
}
