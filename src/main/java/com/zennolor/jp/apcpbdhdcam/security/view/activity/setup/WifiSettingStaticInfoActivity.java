/*
 * Lets the user pick DHCP or static addressing for a Wi-Fi connection and shows the IP address,
 * gateway, subnet mask and two DNS values held in appSettings. onCreate binds the views, fills
 * them through verifyLink, then copies the current appSettings values into fields as a snapshot.
 * onResume refills the views each time the screen returns. Tapping an address field only navigates
 * to its edit screen, while the radio buttons write the DHCP flag into appSettings at once. OK
 * validates and saves the static values, while cancel and the back key write the snapshot back.
 * Every exit picks the HDCAM_ screen ids when the screen state is HDCAM_WIFI_STATIC_SETTING and
 * the WIFI_ ids otherwise.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi接続のIPアドレス設定（DHCP／スタティック）を行う画面。
 */
@Deprecated
public class WifiSettingStaticInfoActivity extends HdcamConnectBaseActivity implements View.OnClickListener {

    /**
     * Label views beside each address field; setIpFieldsEnabled colors and enables or disables
     * them together with the matching value views.
     */
    private TextView ipAddrLabel;
    private TextView gatewayLabel;
    private TextView subnetMaskLabel;
    private TextView dns1Label;
    private TextView dns2Label;
    /**
     * Value views; a tap on one opens that field's edit screen through onClick.
     */
    private TextView ipAddrEdit;
    private TextView gatewayEdit;
    private TextView subnetMaskEdit;
    private TextView dns1Edit;
    private TextView dns2Edit;
    private RadioButton staticRadio;
    private RadioButton dhcpRadio;
    private Button okButton;
    private Button cancelButton;
    /**
     * Snapshot of appSettings taken at the end of onCreate; recordUserInteraction writes these
     * back on cancel or back, undoing the DHCP flag that the radio buttons store immediately.
     */
    private boolean dhcpEnabled;
    private String  ipAddress;
    private String  gateway;
    private String  subnetMask;
    private String  dns1;
    private String  dns2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSetupTitle();// セットアップバーを設定する
        // Same screen state check that picks the HDCAM_ or WIFI_ screen ids throughout this class.
        if(appController.getScreenState() == ScreenId.HDCAM_WIFI_STATIC_SETTING){
            setActionBarTitle(R.string.hdcam_hd_camera_setup);
        }else{
            setActionBarTitle(R.string.first_register_setup);
        }
        setContentView(R.layout.setting_ip_setting_activity);

        dhcpRadio = (RadioButton)findViewById(R.id.radioDHCP);
        staticRadio = (RadioButton)findViewById(R.id.radioStatic);
        ipAddrLabel = (TextView) findViewById(R.id.textIPAddr);
        gatewayLabel = (TextView) findViewById(R.id.textGateWay);
        subnetMaskLabel = (TextView) findViewById(R.id.textSubnetMask);
        dns1Label = (TextView) findViewById(R.id.textDNS1);
        dns2Label = (TextView) findViewById(R.id.textDNS2);

        ipAddrEdit = (TextView) findViewById(R.id.editIPAddr);
        gatewayEdit = (TextView) findViewById(R.id.editGateWay);
        subnetMaskEdit = (TextView) findViewById(R.id.editSubnetMask);
        dns1Edit = (TextView) findViewById(R.id.editDNS1);
        dns2Edit = (TextView) findViewById(R.id.editDNS2);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);

        ipAddrEdit.setOnClickListener(this);
        gatewayEdit.setOnClickListener(this);
        subnetMaskEdit.setOnClickListener(this);
        dns1Edit.setOnClickListener(this);
        dns2Edit.setOnClickListener(this);
        dhcpRadio.setOnClickListener(this);
        staticRadio.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Must follow the findViewById calls because verifyLink writes into those views; the
        // snapshot below then reads the same appSettings values that were just displayed.
        verifyLink();
        dhcpEnabled = appSettings.isDhcpEnabled();
        ipAddress = appSettings.getIpAddress();
        gateway = appSettings.getGateway();
        subnetMask = appSettings.getSubnetMask();
        dns1 = appSettings.getDns1();
        dns2 = appSettings.getDns2();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Returns true for every key, so no key-up event reaches the base class; only back does
        // anything.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            // 戻るボタンの場合は強制的に戻る。
                // 初期登録中の場合
                recordUserInteraction();
                if(appController.getScreenState() == ScreenId.HDCAM_WIFI_STATIC_SETTING){
                    appController.setView(ScreenId.HDCAM_WIFI_PASSWORD);   // WiFi設定 の パスワード入力画面
                }else{   // 初期登録以外の場合
                    appController.setView(ScreenId.WIFI_PASSWORD);   // WiFi設定 の パスワード入力画面
                }
                return true;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refills every view from appSettings, so the fields show whatever appSettings holds on
        // return from a per-field edit screen.
        verifyLink();
    }

    /*
     * 画面を閉じる際の処理を行う。
     */
    private void recordUserInteraction() {
        // Writes every snapshot value back exactly as it was read in onCreate, overwriting
        // anything stored since then.
        appSettings.setDhcpEnabled(dhcpEnabled);
        appSettings.setIpAddress(ipAddress);
        appSettings.setGateway(gateway);
        appSettings.setSubnetMask(subnetMask);
        appSettings.setDns1(dns1);
        appSettings.setDns2(dns2);
    }

    @Override
    public void verifyLink() {
        // One flag drives the radio pair and the field state, so the two radios always show
        // opposite states.
        final boolean dhcp = appSettings.isDhcpEnabled();

        dhcpRadio.setChecked(dhcp);
        staticRadio.setChecked(!dhcp);
        ipAddrEdit.setText(appSettings.getIpAddress());
        gatewayEdit.setText(appSettings.getGateway());
        subnetMaskEdit.setText(appSettings.getSubnetMask());
        dns1Edit.setText(appSettings.getDns1());
        dns2Edit.setText(appSettings.getDns2());

        /* ラジオボタンがチェックされたかどうかで、スタティックIP入力フィールドの有効・無効を切り替える */
        setIpFieldsEnabled(dhcp);
    }

    /**
     * スタティックIPのフィールドの有効・無効切り替え。
     * DHCPの場合は無効にし、セットする色も変わる。
     * @param dhcp trueの場合は無効にする
     */
    private void setIpFieldsEnabled(final boolean dhcp) {
        // Labels and values are gathered into lists so one loop per list gives all ten views the
        // same color and enabled state.
        List<TextView> labelList = new ArrayList<TextView>();
        labelList.add(ipAddrLabel);
        labelList.add(gatewayLabel);
        labelList.add(subnetMaskLabel);
        labelList.add(dns1Label);
        labelList.add(dns2Label);
        List<TextView> editList = new ArrayList<TextView>();
        editList.add(ipAddrEdit);
        editList.add(gatewayEdit);
        editList.add(subnetMaskEdit);
        editList.add(dns1Edit);
        editList.add(dns2Edit);

        // dhcp true greys out every static field and disables it; a disabled value view no longer
        // fires its click listener, so its edit screen cannot be opened.
        if(dhcp){
            for(TextView text : labelList){
                text.setTextColor( getResources().getColor(R.color.hmdect_text_disable) );
                text.setEnabled(false);
            }
            for(TextView text : editList){
                text.setTextColor( getResources().getColor(R.color.hmdect_text_disable) );
                text.setEnabled(false);
            }
        }else{
            for(TextView text : labelList){
                text.setTextColor( getResources().getColor(R.color.hmdect_text_gray) );
                text.setEnabled(true);
            }
            for(TextView text : editList){
                text.setTextColor( getResources().getColor(R.color.hmdect_text_gray) );
                text.setEnabled(true);
            }
        }
    }

    protected boolean validateIpAddress(final String value, final boolean canBeEmpty) {
        boolean result = true;

        if (canBeEmpty) {
            if (value == null || value.length() == 0) {
                return true;
            }
        } else {
            if (value == null || value.length() == 0) {
                result = false;
            }
        }
        // Reached with result true only for a non-empty value, so matches is never called on null.
        if (result) {
            if (!value.matches("^[0-9.]+$")) {
                result = false;
            }
        }
        if (result) {
            // split takes a regex, so the dot must be escaped; an unescaped "." would match every
            // character.
            String[] ipList = value.split("\\.");

            if (result && ipList.length != 4) {
                result = false;
            }
            for (int i = 0; i < ipList.length && result; i++) {
                final int num = Integer.parseInt(ipList[i]);

                if (num < 0 || 255 < num) {
                    result = false;
                }
            }
        }

        // Posts one warning per failed call; the OK handler stops at the first failure, so one
        // press requests at most one dialog.
        if (!result) {
            appController.postRequest(new ViewManager.TransitionRequest(R.string.warning, R.string.input_fail));
        }
        return result;
    }

    @Override
    public void onClick(final View v) {
        // Stays null for the radio buttons and unknown views, which keep the user on this screen.
        ScreenId nextScreen = null;

        switch (v.getId()) {
            case R.id.radioDHCP:
                // Disables the fields and stores DHCP in appSettings at once; cancel or back
                // undoes this through the snapshot.
                setIpFieldsEnabled(true);
                appSettings.setDhcpEnabled(true);
                break;
            case R.id.radioStatic:
                setIpFieldsEnabled(false);
                appSettings.setDhcpEnabled(false);
                break;
            case R.id.editIPAddr:
                // Each field opens its own edit screen in the flow that matches the current screen
                // state.
                if(appController.getScreenState() == ScreenId.HDCAM_WIFI_STATIC_SETTING)   // 初期登録画面
                    nextScreen = ScreenId.HDCAM_WIFI_SETTING_IP;    // 初期登録の IPアドレス設定画面
                else   // 初期登録以外の場合
                    nextScreen = ScreenId.WIFI_SETTING_IP;    // WiFi設定  IPアドレス設定画面
                break;
            case R.id.editSubnetMask:
                if(appController.getScreenState() == ScreenId.HDCAM_WIFI_STATIC_SETTING)   // 初期登録画面
                    nextScreen = ScreenId.HDCAM_WIFI_SETTING_SUBNET;    // 初期登録の  サブネットマスク設定画面
                else   // 初期登録以外の場合
                    nextScreen = ScreenId.WIFI_SETTING_SUBNET;    // WiFi設定  サブネットマスク設定画面
                break;
            case R.id.editGateWay:
                if(appController.getScreenState() == ScreenId.HDCAM_WIFI_STATIC_SETTING)   // 初期登録画面
                    nextScreen = ScreenId.HDCAM_WIFI_SETTING_GATEWAY;    // 初期登録の ゲートウェイ設定画面
                else   // 初期登録以外の場合
                    nextScreen = ScreenId.WIFI_SETTING_GATEWAY;    // WiFi設定  ゲートウェイ設定画面
                break;
            case R.id.editDNS1:
                if(appController.getScreenState() == ScreenId.HDCAM_WIFI_STATIC_SETTING)   // 初期登録画面
                    nextScreen = ScreenId.HDCAM_WIFI_SETTING_DNS1;    // 初期登録の DNS1設定の画面
                else   // 初期登録以外の場合
                    nextScreen = ScreenId.WIFI_SETTING_DNS1;    // WiFi設定  DNS1設定 の画面
                break;
            case R.id.editDNS2:
                if(appController.getScreenState() == ScreenId.HDCAM_WIFI_STATIC_SETTING)   // 初期登録画面
                    nextScreen = ScreenId.HDCAM_WIFI_SETTING_DNS2;    // 初期登録の DNS2設定の画面
                else   // 初期登録以外の場合
                    nextScreen = ScreenId.WIFI_SETTING_DNS2;    // WiFi設定  DNS2設定 の画面
                break;
            case R.id.ok:

                // Static mode checks IP and mask as required, then gateway, DNS1 and DNS2 as
                // optional, in that order; the first failure returns before any write, leaving
                // appSettings and the screen as they were.
                if (staticRadio.isChecked()) {
                    // Locals dns1 and dns2 hide the snapshot fields of the same names, so the
                    // snapshot keeps its onCreate values.
                    final String ip = ipAddrEdit.getText().toString();
                    final String gw = gatewayEdit.getText().toString();
                    final String mask = subnetMaskEdit.getText().toString();
                    final String dns1 = dns1Edit.getText().toString();
                    final String dns2 = dns2Edit.getText().toString();

                    if (!validateIpAddress(ip, false)) {
                        return;
                    } else if (!validateIpAddress(mask, false)) {
                        return;
                    } else if (!validateIpAddress(gw, true)) {
                        return;
                    } else if (!validateIpAddress(dns1, true)) {
                        return;
                    } else if (!validateIpAddress(dns2, true)) {
                        return;
                    }
                    appSettings.setDhcpEnabled(false);
                    appSettings.setIpAddress(ip);
                    appSettings.setGateway(gw);
                    appSettings.setSubnetMask(mask);
                    appSettings.setDns1(dns1);
                    appSettings.setDns2(dns2);
                } else if (dhcpRadio.isChecked()) {
                    appSettings.setDhcpEnabled(true);
                }

                if(appController.getScreenState() == ScreenId.HDCAM_WIFI_STATIC_SETTING)   // 初期登録画面
                    nextScreen = ScreenId.HDCAM_WIFI_PASSWORD;   // パスワード入力画面に戻ります
                else   // 初期登録以外の場合
                    nextScreen = ScreenId.WIFI_PASSWORD;   // WiFi設定画面に戻ります
                break;
            case R.id.cancel:

                // Restores the snapshot so radio changes made on this screen are thrown away.
                recordUserInteraction();

                if(appController.getScreenState() == ScreenId.HDCAM_WIFI_STATIC_SETTING)   // 初期登録画面
                    nextScreen = ScreenId.HDCAM_WIFI_PASSWORD;   // パスワード入力画面に戻ります
                else   // 初期登録以外の場合
                    nextScreen = ScreenId.WIFI_PASSWORD;   // WiFi設定画面に戻ります
                break;
            default:
                break;
        }
        // Navigation runs once, after the switch, for every case that chose a screen.
        if (nextScreen != null) {
            appController.setView(nextScreen);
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
