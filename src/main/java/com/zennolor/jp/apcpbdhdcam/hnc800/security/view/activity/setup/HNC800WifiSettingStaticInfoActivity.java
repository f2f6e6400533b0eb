/*
 * Lets the user choose DHCP or a static IPv4 setup for a Wi-Fi connection, then saves or discards
 * that choice in the shared settings object. onCreate binds the views, fills them through
 * verifyLink and snapshots the stored values. onResume calls verifyLink again so the screen
 * matches settings on return. Tapping an address field only opens a per-field screen, while the
 * radio buttons write the DHCP flag to settings at once. OK validates and writes the fields,
 * whereas Cancel and Back write the snapshot back through updateIpAddress; each then moves to a
 * password screen whose variant depends on the current screen state.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.HdcamConnectActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class HNC800WifiSettingStaticInfoActivity extends HdcamConnectActivity implements View.OnClickListener {

    private RadioButton dhcpRadio, staticRadio;

    private TextView ipAddressText, subnetMaskText, gatewayText, dns1Text, dns2Text;

    private TextView editIPAddress, editSubnetMask, editGateway, editDNS1, editDNS2;
    private Button okButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSetupTitleBar();

        // The same activity serves two flows; the screen state chooses the title here and, in
        // onClick and onKeyUp, whether the HNC800_HDCAM_ screen ids or the generic ones are used.
        if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
            setTitleText(R.string.hdcam_hd_camera_setup);
        } else {
            setTitleText(R.string.first_register_setup);
        }
        setContentView(R.layout.hnc800_setting_ip_setting_activity);

        dhcpRadio = (RadioButton) findViewById(R.id.radioDHCP);
        staticRadio = (RadioButton) findViewById(R.id.radioStatic);
        ipAddressText = (TextView) findViewById(R.id.textIPAddr);
        // Label and edit fields are bound crosswise by id: subnetMaskText and editSubnetMask take
        // the GateWay views, and gatewayText and editGateway take the SubnetMask views. verifyLink
        // and onClick follow the same pairing, so the editGateWay view shows and saves the gateway
        // and the editSubnetMask view the subnet mask.
        subnetMaskText = (TextView) findViewById(R.id.textGateWay);
        gatewayText = (TextView) findViewById(R.id.textSubnetMask);
        dns1Text = (TextView) findViewById(R.id.textDNS1);
        dns2Text = (TextView) findViewById(R.id.textDNS2);
        editIPAddress = (TextView) findViewById(R.id.editIPAddr);
        editSubnetMask = (TextView) findViewById(R.id.editGateWay);
        editGateway = (TextView) findViewById(R.id.editSubnetMask);
        editDNS1 = (TextView) findViewById(R.id.editDNS1);
        editDNS2 = (TextView) findViewById(R.id.editDNS2);

        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);

        // set listener for the view.
        editIPAddress.setOnClickListener(this);
        editSubnetMask.setOnClickListener(this);
        editGateway.setOnClickListener(this);
        editDNS1.setOnClickListener(this);
        editDNS2.setOnClickListener(this);
        dhcpRadio.setOnClickListener(this);
        staticRadio.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // verifyLink only reads settings, so the snapshot taken next still holds the values as
        // they were stored when the screen opened.
        verifyLink();

        // keep the stored values so that cancel/back can restore them
        enabled = settings.isDhcpEnabled();
        ipddr = settings.getStaticIpAddress();
        subnet = settings.getStaticSubnetMask();
        gateway = settings.getStaticGateway();
        addr1 = settings.getStaticDns1();
        addr2 = settings.getStaticDns2();
    }

    @Override
    public void onResume() {
        super.onResume();
        verifyLink();
    }

    @Override
    public void verifyLink() {
        boolean isDhcpEnabled = settings.isDhcpEnabled();
        dhcpRadio.setChecked(isDhcpEnabled);
        staticRadio.setChecked(!isDhcpEnabled);

        editIPAddress.setText(settings.getStaticIpAddress());
        editSubnetMask.setText(settings.getStaticGateway());
        editGateway.setText(settings.getStaticSubnetMask());
        editDNS1.setText(settings.getStaticDns1());
        editDNS2.setText(settings.getStaticDns2());

        // A DHCP selection greys out and disables all ten address views; a static selection
        // enables them.
        setTextDisplay(isDhcpEnabled);
    }

    /**
     * Snapshot of the DHCP flag and the five static addresses, taken in onCreate. updateIpAddress
     * writes it back on Cancel or Back, which undoes the DHCP flag that the radio buttons write to
     * settings immediately.
     */
    private boolean enabled;
    private String ipddr;
    private String subnet;
    private String gateway;
    private String addr1;
    private String addr2;

    /**
     * enable control the display text
     *
     * @param togle
     *            True, the texts are shown disabled<br>
     *            False, the texts are shown enabled
     */
    private void setTextDisplay(boolean togle) {
        // The list is rebuilt on each call and holds the five labels and the five fields, so one
        // loop sets colour and enabled state on all ten.
        List<TextView> listCtrls = new ArrayList<TextView>();
        listCtrls.add(ipAddressText);
        listCtrls.add(subnetMaskText);
        listCtrls.add(gatewayText);
        listCtrls.add(dns1Text);
        listCtrls.add(dns2Text);

        listCtrls.add(editIPAddress);
        listCtrls.add(editSubnetMask);
        listCtrls.add(editGateway);
        listCtrls.add(editDNS1);
        listCtrls.add(editDNS2);

        if (togle) {
            for (TextView ctrl : listCtrls) {
                ctrl.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                ctrl.setEnabled(false);
            }

        } else {
            for (TextView ctrl : listCtrls) {
                ctrl.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                ctrl.setEnabled(true);
            }
        }

    }

    /**
     * Restores settings from the onCreate snapshot; Cancel and Back use it so that leaving without
     * OK discards radio changes and any other change settings picked up while this screen instance
     * lived.
     */
    private void updateIpAddress() {
        settings.setDhcpEnabled(enabled);
        settings.setStaticIpAddress(ipddr);
        settings.setStaticGateway(gateway);
        settings.setStaticSubnetMask(subnet);
        settings.setStaticDns1(addr1);
        settings.setStaticDns2(addr2);
    }

    protected boolean validateIpAddress(String ipAddress, boolean isDNS) {

        boolean valide = true;
        if (isDNS) {
            if (null == ipAddress || ipAddress.length() == 0) {
                return true;
            }
        } else {
            if (null == ipAddress || ipAddress.length() == 0) {
                valide = false;
            }
        }
        // check format for input data
        if (valide) {
            if (!ipAddress.matches("^[0-9.]+$")) {
                valide = false;
            }
        }

        // check input data
        if (valide) {
            String[] arryipAddress = ipAddress.split("\\.");
            if (valide && arryipAddress.length != 4) {
                valide = false;
            }
            for (int i = 0; i < arryipAddress.length && valide; i++) {
                if (0 > Integer.parseInt(arryipAddress[i]) || 255 < Integer.parseInt(arryipAddress[i])) {
                    valide = false;
                }
            }
        }
        if (!valide) {
            uiController.dispatchTransition(new ViewManager.TransitionRequest(R.string.warning, R.string.input_fail));
        }
        return valide;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.ok:
            // Only the static branch validates; with DHCP checked, just the flag is saved and the
            // stored addresses stay as they are.
            if (staticRadio.isChecked()) {
                String ip = editIPAddress.getText().toString();
                String sub = editGateway.getText().toString();
                String gate = editSubnetMask.getText().toString();
                String dns1 = editDNS1.getText().toString();
                String dns2 = editDNS2.getText().toString();
                // IP address and subnet mask are required, while the gateway value and both DNS
                // servers may be empty. The first failing field returns at once, leaving settings
                // unchanged and the screen open.
                if (!validateIpAddress(ip, false))
                    return;
                if (!validateIpAddress(sub, false))
                    return;
                if (!validateIpAddress(gate, true))
                    return;
                if (!validateIpAddress(dns1, true))
                    return;
                if (!validateIpAddress(dns2, true))
                    return;

                settings.setDhcpEnabled(false);
                settings.setStaticIpAddress(ip);
                // gate came from the editGateWay view and sub from the editSubnetMask view, so
                // each value lands in its matching setting.
                settings.setStaticGateway(gate);
                settings.setStaticSubnetMask(sub);
                settings.setStaticDns1(dns1);
                settings.setStaticDns2(dns2);
            } else if (dhcpRadio.isChecked()) {
                settings.setDhcpEnabled(true);
            }

            // After OK, Cancel or Back the flow moves forward to the password screen of the
            // current variant, not back to an earlier screen.
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
                uiController.setView(ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
            } else {
                uiController.setView(ScreenId.WIFI_PASSWORD);
            }
            break;
        case R.id.cancel:
            updateIpAddress();
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
                uiController.setView(ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
            } else {
                uiController.setView(ScreenId.WIFI_PASSWORD);
            }
            break;
        case R.id.radioDHCP:
            // Radio taps change settings immediately, before OK; this is why Cancel and Back
            // restore the snapshot.
            setTextDisplay(true);
            settings.setDhcpEnabled(true);
            break;
        case R.id.radioStatic:
            setTextDisplay(false);
            settings.setDhcpEnabled(false);
            break;
        // Each address field opens its own entry screen; the editGateWay view leads to the gateway
        // screen and the editSubnetMask view to the subnet screen.
        case R.id.editIPAddr:
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
                uiController.setView(ScreenId.HNC800_HDCAM_WIFI_SETTING_IP);
            } else {
                uiController.setView(ScreenId.WIFI_SETTING_IP);
            }
            break;
        case R.id.editGateWay:
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
                uiController.setView(ScreenId.HNC800_HDCAM_WIFI_SETTING_GATEWAY);
            } else {
                uiController.setView(ScreenId.WIFI_SETTING_GATEWAY);
            }
            break;
        case R.id.editSubnetMask:
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
                uiController.setView(ScreenId.HNC800_HDCAM_WIFI_SETTING_SUBNET);
            } else {
                uiController.setView(ScreenId.WIFI_SETTING_SUBNET);
            }
            break;
        case R.id.editDNS1:
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
                uiController.setView(ScreenId.HNC800_HDCAM_WIFI_SETTING_DNS1);
            } else {
                uiController.setView(ScreenId.WIFI_SETTING_DNS1);
            }
            break;
        case R.id.editDNS2:
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
                uiController.setView(ScreenId.HNC800_HDCAM_WIFI_SETTING_DNS2);
            } else {
                uiController.setView(ScreenId.WIFI_SETTING_DNS2);
            }
            break;
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up is consumed. Only Back acts: like Cancel, it restores the snapshot and
        // moves to the password screen.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            updateIpAddress();
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_WIFI_STATIC_SETTING) {
                uiController.setView(ScreenId.HNC800_HDCAM_WIFI_PASSWORD);
            } else {
                uiController.setView(ScreenId.WIFI_PASSWORD);
            }
            return true;
        default:
            return true;
        }
    }
}
