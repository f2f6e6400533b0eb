/*
 * Edits the base unit's IP configuration, either DHCP or static address, subnet, gateway and two
 * DNS servers. onCreateView loads the shared "HdcamNetworkSetting" JSON into settings, and
 * onResume shows it in the fields. Tapping a field saves its text into that JSON, sets changed and
 * opens a separate entry page. OK validates the static values and then runs a two-step exchange:
 * request 10300 carries the settings, and once it succeeds, request 10013 is sent with no body.
 * When 10013 succeeds, dialog 1054 is shown, and dismissing it returns to the Wi-Fi settings page.
 * onStop discards the shared JSON unless changed is set, so it survives only trips out to the
 * field entry pages.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.DatabaseContract.DeviceDefaults;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting.HNC800HdcamSettingActivity.SettingPage;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for ip setting
 */
public class IpSettingFragment extends BaseHdcamSettingFragment implements View.OnClickListener {

    private RadioButton dhcpRadio;
    private RadioButton staticRadio;
    private TextView ipAddressLabel;
    private TextView gatewayLabel;
    private TextView subnetMaskLabel;
    private TextView dns1Label;
    private TextView dns2Label;

    private TextView ipAddressField;
    private TextView gatewayField;
    private TextView subnetMaskField;
    private TextView dns1Field;
    private TextView dns2Field;

    private Button okButton;
    private Button cancelButton;

    /**
     * Shared working copy taken from the "HdcamNetworkSetting" extra. The field-entry pages
     * presumably read it through that same extra, and every handler here writes into this object.
     */
    private JSONObject settings = null;
    /**
     * Set when a field is sent to its entry page; cleared by Cancel and by a successful 10013
     * reply. onStop keeps the shared extra only while this is true.
     */
    private boolean changed;
    private HdcamDialogFragment errorDialog;
    /**
     * Accepts only digits and dots. Splitting into octets and checking their ranges happens in
     * isValidIpAddress.
     */
    private final String ipPattern = "^[0-9.]+$";
    /**
     * Becomes true after a successful 10300 reply and is never reset in this class, so every later
     * sendSettings call sends 10013 instead of 10300.
     */
    private boolean configSent = false;
    /**
     * The 10013 success path acts only after the user has pressed OK.
     */
    private boolean okPressed = false;

    /**
     * create instance of class IpSettingFragment
     */
    public static IpSettingFragment newInstance() {
        return new IpSettingFragment();
    }

    private String optIpValue(JSONObject json, String key) {
        if (json == null) {
            return "";
        }

        String ipAddr = json.optString(key);
        if (ipAddr == null || ipAddr.equals("0.0.0.0")) {
            ipAddr = "";
        }

        return ipAddr;
    }

    /**
     * show ip setting error dialog by id
     */
    private void showErrorDialog(int dialogId) {
        errorDialog = new HdcamDialogFragment();
        errorDialog.setDialogId(dialogId);
        errorDialog.show(getFragmentManager(), "ipsetting");
    }

    /**
     * Marks the screen as changed before writing, so onStop keeps the shared settings while the
     * entry page for this key is open.
     */
    private void putFieldValue(String key, TextView field) {
        changed = true;
        try {
            String value = (field == null) ? "" : field.getText().toString();
            settings.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSavedSettings() {
        if (settings == null) {
            return;
        }
        // A missing flag reads as false, so a settings object without it is shown as static.
        boolean isBaseUnitDhcp = settings.optBoolean("isBaseUnitDhcp");
        dhcpRadio.setChecked(isBaseUnitDhcp);
        staticRadio.setChecked(!isBaseUnitDhcp);
        if (!isBaseUnitDhcp) {
            ipAddressField.setText(optIpValue(settings, "ipAddress"));
            subnetMaskField.setText(optIpValue(settings, "subnetMask"));
            gatewayField.setText(optIpValue(settings, "gateway"));
            dns1Field.setText(optIpValue(settings, "dnsserver1"));
            dns2Field.setText(optIpValue(settings, "dnsserver2"));
        } else {
            ipAddressField.setText("");
            subnetMaskField.setText("");
            gatewayField.setText("");
            dns1Field.setText("");
            dns2Field.setText("");
        }

        // Passing true here means DHCP, which disables the fields.
        setFieldsEnabled(isBaseUnitDhcp);
    }

    /**
     * A true mode greys out and disables every label and field, as used for DHCP; false enables
     * them for static entry.
     */
    private void setFieldsEnabled(boolean mode) {
        List<TextView> fields = new ArrayList<>();
        fields.add(ipAddressLabel);
        fields.add(gatewayLabel);
        fields.add(subnetMaskLabel);
        fields.add(dns1Label);
        fields.add(dns2Label);
        fields.add(ipAddressField);
        fields.add(gatewayField);
        fields.add(subnetMaskField);
        fields.add(dns1Field);
        fields.add(dns2Field);
        if (mode) {
            for (TextView field : fields) {
                field.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
                field.setEnabled(false);
            }
        } else {
            for (TextView field : fields) {
                field.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
                field.setEnabled(true);
            }
        }
    }

    /**
     * Builds the body from the current field text, not from settings. Which request goes out
     * depends on configSent, and the loading dialog is shown only if the send does not throw.
     */
    private void sendSettings() {
        String ipAddress = ipAddressField.getText().toString();
        String subnetMask = subnetMaskField.getText().toString();
        String gateway = gatewayField.getText().toString();
        String dns1 = dns1Field.getText().toString();
        String dns2 = dns2Field.getText().toString();

        JSONObject network = new JSONObject();
        // This local shadows the settings field. The field is neither read nor changed here.
        JSONObject settings = new JSONObject();
        try {
            // DHCP mode sends only the flag; static mode also sends all five field values, empty
            // or not.
            if (dhcpRadio.isChecked()) {
                network.put("isBaseUnitDhcp", true);
            } else {
                network.put("isBaseUnitDhcp", false);
                network.put("ipAddress", ipAddress);
                network.put("subnetMask", subnetMask);
                network.put("gateway", gateway);
                network.put("dnsserver1", dns1);
                network.put("dnsserver2", dns2);
            }
            settings.put("Network", network);
            // This is the second step of the exchange: onNetworkResult sets configSent after 10300
            // succeeds and then calls back here.
            if (configSent) {
                HdcamRequestManager.getInstance().sendJsonCommand(10013, (JSONObject) null);
            } else {
                HdcamRequestManager.getInstance().sendJsonCommand(10300, settings);
            }

            showLoadingDialog();

        } catch (JSONException e) {
            e.printStackTrace();
            messageLogger.showCommonErrorDialog(10001, "HTTP status error. JSONException = " + e);
        } catch (HdcamRequestManager.HdcamRequestException e) {
            e.printStackTrace();
            messageLogger.showCommonErrorDialog(10032, "HTTP status error. ExtDeviceNetworkException = " + e);
        }
    }

    @Override
    public void onNetworkResult(HttpRequest request) {
        super.onNetworkResult(request);

        // Replies are ignored when no camera is selected (number -1).
        if (appSettings.getHdcamNumber() == -1) {
            return;
        }

        switch (request.getRequestCode()) {
            case 10300: {
                JSONObject response = request.parseResponseJson();
                // An unparseable or empty reply is dropped with no dialog, and the loading dialog
                // is not closed here.
                if (response == null) break;

                try {
                    int result = response.getInt("result");
                    // Any non-zero result stops the exchange with error dialog 1055.
                    if (result != 0) {
                        showErrorDialog(1055);
                        break;
                    }
                    // Setting the flag before the call makes this sendSettings send 10013.
                    configSent = true;
                    sendSettings();
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageLogger.showCommonErrorDialog(10001, "HTTP status error. JSONException = " + e);
                }
                break;
            }
            case 10013: {
                JSONObject response = request.parseResponseJson();
                if (response == null) break;
                try {
                    int result = response.getInt("result");
                    if (result == 0) {
                        if (okPressed) {
                            changed = false;
                            // On success, the selected camera record's device name is set to the
                            // entered IP address and saved only if the IP is non-empty. Dialog
                            // 1054 is then shown, and its click handler returns to the Wi-Fi page.
                            ExtDeviceInfoEntry selected =
                                    appSettings.getSelectedHdcamRecord();
                            selected.deviceName = ipAddressField.getText().toString();
                            if (!selected.deviceName.isEmpty()) {
                                appSettings.setSelectedHdcamRecord(selected);
                            }
                            showErrorDialog(1054);
                        }
                    } else {
                        messageLogger.showCommonErrorDialog(10032, "HTTP status error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    messageLogger.showCommonErrorDialog(10001, "HTTP status error. JSONException = " + e);
                }
                break;
            }
        }
    }

    /**
     * check if a string is valid ip address
     *
     * @param address ip address
     * @return true if valid
     */
    protected boolean isValidIpAddress(String address, boolean allowEmpty) {
        // Empty or null input returns true when allowEmpty is true and fails otherwise. Non-empty
        // input must match the digits-and-dots pattern, split into exactly four parts, and have
        // each part parse to a number from 0 to 255. Any failure shows dialog 1055 and resets the
        // fields to the saved settings.
        boolean matched = true;

        if (allowEmpty) {
            if (address == null || address.isEmpty()) {
                return true;
            }
        } else {
            if (address == null || address.isEmpty()) {
                matched = false;
            }
        }

        //check ipAddress pattern(0-9 and '.')
        if (matched) {
            if (!address.matches(ipPattern)) {
                matched = false;
            }
        }

        //check ipAddress rule
        if (matched) {
            String[] values = address.split("\\.");
            if (matched) {
                if (values.length != 4) {
                    matched = false;
                }
            }

            for (int i = 0; i < values.length; i++) {
                if (!matched) break;

                int elem;
                try {
                    // An empty part, as in "1..2.3", or a run of digits too long for an int throws
                    // here and counts as invalid.
                    elem = Integer.parseInt(values[i]);
                } catch (NumberFormatException e) {
                    matched = false;
                    break;
                }
                if (elem < 0 || elem > 255) {
                    matched = false;
                }
            }
        }

        // Resetting on failure means the user's rejected entry is replaced by the stored values.
        if (!matched) {
            showErrorDialog(1055);
            showSavedSettings();  // fallback to saved value
        }

        return matched;
    }

    // return setting screen value
    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return SettingPage.WIFI_SETTING;
    }


    // listener of dialog click event
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // With no error dialog shown yet, there is no id to check, so only the base handling runs.
        if (errorDialog == null) {
            super.onClick(dialogInterface, i);
            return;
        }
        // Only the 1054 success dialog leads back to the Wi-Fi page. Dismissing error dialog 1055
        // keeps the user on this screen.
        if (errorDialog.getDialogId() == 1054) {
            switchScreen(SettingPage.WIFI_SETTING);
        }
        super.onClick(dialogInterface, i);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.radioDHCP_setting_ip_fragment:
                    // Selecting DHCP disables and clears the fields on screen. The static values
                    // stay in settings, so picking static again brings them back.
                    setFieldsEnabled(true);
                    settings.put("isBaseUnitDhcp", true);
                    ipAddressField.setText("");
                    subnetMaskField.setText("");
                    gatewayField.setText("");
                    dns1Field.setText("");
                    dns2Field.setText("");
                    break;
                case R.id.radioStatic_setting_ip_fragment:
                    setFieldsEnabled(false);
                    settings.put("isBaseUnitDhcp", false);
                    ipAddressField.setText(optIpValue(settings, "ipAddress"));
                    subnetMaskField.setText(optIpValue(settings, "subnetMask"));
                    gatewayField.setText(optIpValue(settings, "gateway"));
                    dns1Field.setText(optIpValue(settings, "dnsserver1"));
                    dns2Field.setText(optIpValue(settings, "dnsserver2"));
                    break;
                case R.id.editIPAddr_setting_ip_fragment:
                    // Saves the field's current text, then opens the entry page for that value.
                    putFieldValue("ipAddress", ipAddressField);
                    switchScreen(SettingPage.SETTING_IP_SETTING_IP_FRAGMENT);
                    break;
                case R.id.editGateWay_setting_ip_fragment:
                    putFieldValue("gateway", gatewayField);
                    switchScreen(SettingPage.SETTING_IP_SETTING_GATEWAY_FRAGMENT);
                    break;
                case R.id.editSubnetMask_setting_ip_fragment:
                    putFieldValue("subnetMask", subnetMaskField);
                    switchScreen(SettingPage.SETTING_IP_SETTING_SUBNET_FRAGMENT);
                    break;
                case R.id.editDNS1_setting_ip_fragment:
                    putFieldValue("dnsserver1", dns1Field);
                    switchScreen(SettingPage.SETTING_IP_SETTING_DNS1_FRAGMENT);
                    break;
                case R.id.editDNS2_setting_ip_fragment:
                    putFieldValue("dnsserver2", dns2Field);
                    switchScreen(SettingPage.SETTING_IP_SETTING_DNS2_FRAGMENT);
                    break;

                case R.id.ok_setting_ip_fragment:
                    okPressed = true;
                    // Only static mode is validated, in the order IP, subnet, gateway, DNS1, DNS2.
                    // IP and subnet are required; the other three may be empty. The first failure
                    // stops the checks, so at most one error dialog appears.
                    if (!dhcpRadio.isChecked()) {
                        String ipAddress = ipAddressField.getText().toString();
                        String gateway = gatewayField.getText().toString();
                        String subnetMask = subnetMaskField.getText().toString();
                        String dns1 = dns1Field.getText().toString();
                        String dns2 = dns2Field.getText().toString();

                        if (!isValidIpAddress(ipAddress, false)) {
                            break;
                        }
                        if (!isValidIpAddress(subnetMask, false)) {
                            break;
                        }
                        if (!isValidIpAddress(gateway, true)) {
                            break;
                        }
                        if (!isValidIpAddress(dns1, true)) {
                            break;
                        }
                        if (!isValidIpAddress(dns2, true)) {
                            break;
                        }
                    }
                    // valid check ok, send current value
                    sendSettings();
                    break;
                case R.id.cancel_setting_ip_fragment:
                    // Clearing changed lets onStop discard the edited shared settings.
                    changed = false;
                    switchScreen(SettingPage.WIFI_SETTING);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.hnc800_setting_ip_setting_fragment, container, false);

        dhcpRadio = (RadioButton) view.findViewById(R.id.radioDHCP_setting_ip_fragment);
        staticRadio = (RadioButton) view.findViewById(R.id.radioStatic_setting_ip_fragment);
        ipAddressLabel = (TextView) view.findViewById(R.id.textIPAddr_setting_ip_fragment);
        gatewayLabel = (TextView) view.findViewById(R.id.textGateWay_setting_ip_fragment);
        subnetMaskLabel = (TextView) view.findViewById(R.id.textSubnetMask_setting_ip_fragment);
        dns1Label = (TextView) view.findViewById(R.id.textDNS1_setting_ip_fragment);
        dns2Label = (TextView) view.findViewById(R.id.textDNS2_setting_ip_fragment);

        ipAddressField = (TextView) view.findViewById(R.id.editIPAddr_setting_ip_fragment);
        gatewayField = (TextView) view.findViewById(R.id.editGateWay_setting_ip_fragment);
        subnetMaskField = (TextView) view.findViewById(R.id.editSubnetMask_setting_ip_fragment);
        dns1Field = (TextView) view.findViewById(R.id.editDNS1_setting_ip_fragment);
        dns2Field = (TextView) view.findViewById(R.id.editDNS2_setting_ip_fragment);

        okButton = (Button) view.findViewById(R.id.ok_setting_ip_fragment);
        cancelButton = (Button) view.findViewById(R.id.cancel_setting_ip_fragment);

        ipAddressField.setOnClickListener(this);
        gatewayField.setOnClickListener(this);
        subnetMaskField.setOnClickListener(this);
        dns1Field.setOnClickListener(this);
        dns2Field.setOnClickListener(this);
        dhcpRadio.setOnClickListener(this);
        staticRadio.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Fields start disabled until onResume applies the loaded mode through showSavedSettings.
        setFieldsEnabled(true);

        // May be null when the extra is not set. showSavedSettings then leaves the defaults, and
        // optIpValue returns "".
        settings = (JSONObject) appSettings.getExtra("HdcamNetworkSetting");
        activity.showIpSetting();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a field entry page, so the fields are
        // refilled from settings.
        showSavedSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The shared settings are cleared only when the screen is left without pending edits, so
        // the field entry pages can still read them.
        if (!changed) {
            appSettings.putExtra("HdcamNetworkSetting", null);
        }
    }
}
