/*
 * Entry screen for camera setup: with Wi-Fi connected it shows two choices and copies the phone's
 * SSID, passphrase, Wi-Fi key and DHCP addresses into appSettings, otherwise it shows only the
 * error panel. With legacyFlagA off, a connected onCreate also moves to the device-info step when
 * none is stored, or requests a registration ID through registrationListener. The first button
 * clears stored address settings and opens the access-point search; the second opens the
 * add-device search. onResume applies the registered-count and hub checks after refreshing setup
 * state.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

/**
 * Hdcamの初回セットアップ時の状態確認アクティビティ。
 * 以下のどれかをタップできる。
 *  1.Hdcamの初回セットアップの開始。
 *  2.モバイル機器の追加（ホームネットワークへの追加）
 */
@Deprecated
public class HdcamInitialSettingActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener
{
    // decalre GUI
    private LinearLayout initialSetupButton = null; // 初回設定開始ボタン。
    /**
     * Both buttons stay null without Wi-Fi, since they are only looked up in the connected branch.
     */
    private LinearLayout addPhoneButton = null;     // ホームネットワークへの追加ボタン。

    // for device registration
    private SecurityNotifier registrationManager = SecurityNotifier.getInstance();

    /**
     * Passed to requestRegistrationId in onCreate. It calls prepareRegistration, then with
     * legacyFlagA off and still no ID shows the error dialog, which closes this screen. Otherwise
     * it loads the stored ID and, if that is empty, stores registration state 0, 2. With
     * legacyFlagA on the ID check is skipped and the success branch always runs.
     */
    private SecurityNotifier.RegistrationCallback registrationListener = new SecurityNotifier.RegistrationCallback() {
        @Override
        public void onComplete() {
            final Context context = ModelInterface.getInstance().getAppContext();

            appController.prepareRegistration();

            if (!LegacyLogFlags.legacyFlagA && !registrationManager.hasRegistrationId(context)) {
                // for Log
                CameraLogger.logInfo("RegID Get failure.");
                showErrorDialog(appController.getConnectFailureMessage());
                return;
            } else {
                // for Log
                CameraLogger.logInfo("RegID Get Success.");
                // レジストレーションID取得。
                String strID = registrationManager.loadRegistrationId(context);
                if (strID.isEmpty()) {
                    registrationManager.storeRegistrationState(context, 0, 2);
                }
            }
        }
    };

    /**
     * IPアドレスをStringの"192.168.11.1"に変換して返す。
     */
    private String ipToString(final int WiFiIP) {
        // The lowest byte is printed first: 0x010BA8C0 gives C0=192, A8=168, 0B=11, 01=1.
        String rText = "";
        rText = (((int)(0xff & WiFiIP)) + ".");
        rText += (((int)(0xff & (WiFiIP >> 8))) + ".");
        rText += (((int)(0xff & (WiFiIP >> 16))) + ".");
        rText += ((int)(0xff & (WiFiIP >> 24)));
        return rText;
    }

    /**
     * エラーダイアログを表示し、OKで画面を閉じる。
     */
    private void showErrorDialog(final String errorMessage) {
        // Not cancelable, so back does not dismiss it; only OK closes it, and OK also finishes
        // this activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(errorMessage).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                finish();
                            }
                        }).setCancelable(false).create().show();
    }

    private void stopBlinkTimer() {
        // Shows a dialog fragment with id 1045 and an empty tag; onResume calls this when setting
        // HdcamMaxDeviceRegistered holds Boolean true.
        final CameraDialogFragment dialog = CameraDialogFragment.newInstance();
        dialog.setDialogId(1045);
        dialog.show(getFragmentManager(), "");
    }

    private void getActionBarIcon() {
        // Shows the hdcam_setup_max_registered warning; OK and the back key both send
        // UiEvent.BACK. setCancelable(false) keeps back from simply closing the dialog, so the key
        // listener handles it instead.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning).setMessage(R.string.hdcam_setup_max_registered).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                appController.selectTab(UiEvent.BACK);
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    appController.selectTab(UiEvent.BACK);
                    return true;
                }
                return false;
            }
        }).setCancelable(false).create().show();
    }

    @Override
    public void verifyLink() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSetupTitle();// セットアップバーを設定する
        setActionBarTitle(R.string.hdcam_hd_camera_setup);
        setContentView(R.layout.hdcam_initial_setup);

        final LinearLayout body = (LinearLayout)findViewById(R.id.body);
        final LinearLayout error = (LinearLayout)findViewById(R.id.error);
        final LinearLayout navigation = (LinearLayout)findViewById(R.id.wifi_info);
        // WiFi接続の確認を行う
        if (networkManager.isWifiConnected()) {
            // WiFi環境の場合のGUI表現。
            body.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
            navigation.setVisibility(View.VISIBLE);

            // 初回セットアップボタン。
            initialSetupButton = (LinearLayout)findViewById(R.id.initialSetup);
            initialSetupButton.setOnClickListener(this);

            // ホームネットワークへの追加ボタン。
            addPhoneButton = (LinearLayout)findViewById(R.id.addPhone);
            addPhoneButton.setOnClickListener(this);

            // Copies the phone's current network SSID, passphrase and key into appSettings.
            appSettings.setSsid(networkManager.getSsid());
            appSettings.setPassphrase(networkManager.getPassphrase());
            appSettings.setWifiKey(networkManager.getWifiKey());

            final DhcpInfo dhcpinfo = networkManager.getDhcpInfo();
            // A null DhcpInfo leaves the DHCP addresses in appSettings unchanged.
            if (dhcpinfo != null) {
                // If any setter throws, the stack trace is printed and the addresses after it are
                // not stored.
                try {
                    appSettings.setDhcpIp(ipToString(dhcpinfo.ipAddress));
                    appSettings.setDhcpGateway(ipToString(dhcpinfo.gateway));
                    appSettings.setDhcpDns1(ipToString(dhcpinfo.dns1));
                    appSettings.setDhcpDns2(ipToString(dhcpinfo.dns2));
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            // テキストボックスに、ピックアップしたSSID名をセット。
            final TextView connecting = (TextView)findViewById(R.id.connecting_ssid);
            connecting.setText(networkManager.getSsid());
            appSettings.setSetupFlag(false);

            // At most one follow-up runs per onCreate: missing device info comes first, and a
            // registration ID is requested only when that info exists.
            if (!LegacyLogFlags.legacyFlagA) {
                if (!appSettings.hasVianaInfo()) {
                    // for Log
                    CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
                    appController.resetSetupIfNeeded();
                    appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
                } else if (!registrationManager.hasRegistrationId(this)) {
                    CameraLogger.logInfo("RegistrationID none.");
                    appController.resetSetupIfNeeded();
                    registrationManager.requestRegistrationId(this, registrationListener);
                }
            }
        } else {
            // Wi-Fi未接続の場合のGUI表現。
            body.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
            navigation.setVisibility(View.GONE);
        }
        // Set in both branches; onResume clears it only in setup mode 1 when hub setup exists.
        appSettings.setInitialPending(true);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.initialSetup: // 初回設定開始ボタン。
                CameraLogger.logTrace("Hdcam : [Set up the HD Camera] push !");

                // Clears the camera address and static address values and turns DHCP on, so a new
                // setup does not start from earlier static values.
                appSettings.setCameraAddress("");
                appSettings.setDhcpEnabled(true);   // DHCP有効
                appSettings.setIpAddress("");
                appSettings.setGateway("");
                appSettings.setSubnetMask("");
                appSettings.setDns1("");
                appSettings.setDns2("");
                appSettings.setSetupStep(6);   // セットアップステップを設定する。


                appController.setView(ScreenId.HDCAM_SEARCH_AP);
                // This screen closes after requesting the search view, unlike the add-device
                // branch, which leaves it open.
                finish();
                break;

            case R.id.addPhone: // ホームネットワークへの追加ボタン。
                CameraLogger.logTrace("Hdcam : [Add This Mobile Device] push !");

                appSettings.setSetupStep(3);   // セットアップステップを設定する。
                appController.setView(ScreenId.HDCAM_SEARCH_ADD);
                break;

            default:
                break;
        }
    }

    /*
     * onClick of DialogInterface
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

    /*
     * onKey of DialogInterface
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Returning false leaves every key unhandled by this listener.
        return false;
    }

    @Override
    public void onResume() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onResume");
        super.onResume();

        // Refreshes first so the setup mode, counts and hub state read below are current.
        appSettings.refreshSetupState();
        if (appSettings.getSetupMode() == 1) {
            final int setDirectCount = appSettings.getDirectRegisteredCount();
            CameraLogger.logTrace("[HD_CAMERA_LOG]Direct Registerted HDCAM = " + setDirectCount);
            final int setHubCount = appSettings.getHubRegisteredCount();
            CameraLogger.logTrace("[HD_CAMERA_LOG]Hub Registerted HDCAM = " + setHubCount);
            // The warning shows when direct and hub counts together reach 96, e.g. 90 direct plus
            // 6 hub; it does not stop the checks below.
            if ((setDirectCount + setHubCount) >= 96) {
                getActionBarIcon();
            }
            // Without hub setup the flow returns to the initial tab and this screen closes; the
            // return skips clearing the pending flag.
            if (!appSettings.hasHubSetup()) {
                appController.selectTab(UiEvent.INITIAL);
                finish();
                return;
            }
            // 初期セットアップ待ちが終了したことを設定。
            appSettings.setInitialPending(false);
        } else {
            final Object registed = appSettings.getSetting("HdcamMaxDeviceRegistered");
            // instanceof also rejects null and other types, so only a stored Boolean true shows
            // the dialog.
            if (null != registed && registed instanceof Boolean) {
                final boolean isRegisted = (boolean)registed;
                if (isRegisted) {
                    stopBlinkTimer();
                }
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();

        // Tears the flow down only in state HDCAM_SEARCH_FIRST when isTopScreen is false;
        // otherwise nothing happens.
        switch (appController.getScreenState()) {
            case HDCAM_SEARCH_FIRST:// Hdcamの初回セットアップ時の状態確認画面が表示されていた時。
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
