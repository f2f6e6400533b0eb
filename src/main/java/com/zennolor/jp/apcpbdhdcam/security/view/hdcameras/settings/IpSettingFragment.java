/*
 * Lets the user view and change the base unit's network mode, either DHCP or static addresses,
 * over the WebSocket channel with request code 30418. Once the view exists, bindViews wires the
 * widgets and calls connectBaseUnit with that code. The reply arrives in onWebSocketResult and,
 * while submitting is false, fills the form through populateFields. The OK button validates static
 * addresses, sends them with submitSettings and sets submitting, so the next successful reply
 * shows a completion or restart dialog instead of refilling the form. Radio clicks switch the
 * fields between editable stored values and cleared placeholders.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both view clicks and dialog button clicks through its two onClick overloads.
 */
public class IpSettingFragment extends BaseSettingFragment implements View.OnClickListener {
    private EditText ipAddressField, gatewayField, subnetMaskField, dns1Field, dns2Field;
    private Button okButton, cancelButton;
    private RelativeLayout dhcpLayout, staticLayout;
    private RadioButton dhcpRadio, staticRadio;
    /**
     * Mode the base unit last reported, set only in populateFields; radio clicks leave it alone,
     * so onSettingsReceived can compare it with dhcpRadio to detect a switch from static to DHCP.
     */
    private boolean dhcpEnabled;
    private View rootView;

    /**
     * The "data" entry of the last reply; radio clicks write isBaseUnitDhcp into it, and the
     * static radio reads the stored addresses back from it.
     */
    private JSONObject dataObject = null;
    private JSONObject responseObject = null;
    /**
     * The five address fields that setDhcpMode enables or disables together.
     */
    private List<EditText> ipFields = new ArrayList<>();
    /**
     * False while waiting for the initial load, true after OK; decides whether a successful reply
     * refills the form or ends with a result dialog.
     */
    private boolean submitting = false;

    public static IpSettingFragment newInstance() {
        return new IpSettingFragment();
    }

    /**
     * Identifies this screen as the network setting item; the cancel button passes the same value
     * to changeSettingItem.
     */
    @Override
    public com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.HdcamerasSettingActivity.SettingScreen.HDCAMERAS_NETWORK_SETTING;
    }

    @Override
    public void onWebSocketResult(final WebSocketMessage socketMessage, final int result) {
        // Replies for other request codes are only logged and ignored, leaving any progress dialog
        // up.
        if (socketMessage.getRequestCode() != 30418) {
            CameraLogger.logTrace("Invalid case.");
            return;
        }

        // Dismissed before branching, so every outcome for this request clears the wait indicator
        // shown by bindViews or submitSettings.
        dismissProgressDialog();

        switch (result) {
            case 0: {
                // onSettingsReceived either stores this JSON for populateFields or, after a
                // submit, ignores its content and picks a dialog.
                JSONObject resultObject = socketMessage.getRequestJson();
                onSettingsReceived(resultObject);
                break;
            }

            // Base unit refused the request
            case 2: {
                // Also clears submitting, so the next successful reply refills the form rather
                // than reporting a save.
                showInvalidIpDialog();
                break;
            }

            default:
                // Any other result code is left to checkResponse.
                checkResponse(socketMessage);
                break;
        }
    }

    /**
     * Reads the "data" entry of responseObject; if it is missing or not an object, getJSONObject
     * throws, the error is only logged and the fields keep their current contents.
     */
    private void populateFields() {
        try {
            dataObject = responseObject.getJSONObject("data");

            if (dataObject == null) {
                return;
            }

            // optInt yields 0 for a missing key, so an absent flag is treated as static mode.
            dhcpEnabled = dataObject.optInt("isBaseUnitDhcp") == 1;

            if (!dhcpEnabled) {
                ipAddressField.setText(readIpField(dataObject, "ipAddress"));
                subnetMaskField.setText(readIpField(dataObject, "subnetMask"));
                gatewayField.setText(readIpField(dataObject, "gateway"));
                dns1Field.setText(readIpField(dataObject, "dnsServer1"));
                dns2Field.setText(readIpField(dataObject, "dnsServer2"));
            } else {
                // In DHCP mode the text is cleared and hints marked mandatory are shown instead;
                // the second DNS field gets no hint.
                ipAddressField.setText("");
                subnetMaskField.setText("");
                gatewayField.setText("");
                dns1Field.setText("");
                dns2Field.setText("");

                ipAddressField.setHint(getResources().getString(R.string.hdcameras_ip_address) + " "
                        + getResources().getString(R.string.hdcameras_mandatory));
                subnetMaskField.setHint(getResources().getString(R.string.hdcameras_subnet_mask) + " "
                        + getResources().getString(R.string.hdcameras_mandatory));
                gatewayField.setHint(getResources().getString(R.string.hdcameras_default_gateway) + " "
                        + getResources().getString(R.string.hdcameras_mandatory));
                dns1Field.setHint(getResources().getString(R.string.hdcameras_dns1) + " "
                        + getResources().getString(R.string.hdcameras_mandatory));
            }

            // Runs after the text is set so the radios and the enabled state of the fields follow
            // the reported mode.
            setDhcpMode(dhcpEnabled);

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    /**
     * Send the IP settings to the base unit
     */
    private void submitSettings() {
        // DHCP sends only the flag; static sends every address, with dnsServer2 added only when
        // non-empty. For example, static with an empty second DNS sends isBaseUnitDhcp 0,
        // ipAddress, gateway, subnetMask and dnsServer1.
        String ipAddress = ipAddressField.getText().toString();
        String subnetMask = subnetMaskField.getText().toString();
        String gateWay = gatewayField.getText().toString();
        String dns1 = dns1Field.getText().toString();
        String dns2 = dns2Field.getText().toString();

        JSONObject object = new JSONObject();
        try {
            if (dhcpRadio.isChecked()) { // DHCP Mode
                object.put("isBaseUnitDhcp", 1);
            } else {
                // Static Mode
                object.put("isBaseUnitDhcp", 0);
                object.put("ipAddress", ipAddress);
                object.put("gateway", gateWay);
                object.put("subnetMask", subnetMask);
                object.put("dnsServer1", dns1);
                if (!TextUtils.isEmpty(dns2)) {
                    object.put("dnsServer2", dns2);
                }
            }

            sendRequest(30418, object);

            // The wait indicator goes up after the request is handed off; onWebSocketResult
            // dismisses it when the reply arrives.
            showPleaseWait();

        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            // If building the JSON fails, nothing is sent and the error goes to viewController.
            viewController.showErrorMessage(1, "HTTP status error. JSONException = " + e);
        }
    }

    /**
     * Show invalid IP settings dialog
     */
    private void showInvalidIpDialog() {
        submitting = false;

        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA016_IP_SETTING_INVALID));
    }

    private boolean areAllFieldsValid() {
        String ipAddress = ipAddressField.getText().toString();
        String gateWay = gatewayField.getText().toString();
        String subnetMask = subnetMaskField.getText().toString();
        String dns1 = dns1Field.getText().toString();
        String dns2 = dns2Field.getText().toString();

        return isValidIpAddress(ipAddress) &&
                isValidIpAddress(subnetMask) &&
                isValidIpAddress(gateWay) &&
                isValidIpAddress(dns1) &&
                (TextUtils.isEmpty(dns2) || !TextUtils.isEmpty(dns2) && isValidIpAddress(dns2));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies the token; HIDE_NOT_ALWAYS leaves a keyboard
        // that was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(dns1Field.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Check if port forwarding is enabled
     *
     * @return TRUE if enabled. FALSE otherwise
     */
    private boolean isPortForwardingEnabled() {
        try {
            // Reads the stored settings, not the base unit reply; a null JSON, a missing "Network"
            // object (getJSONObject throws) or any flag value other than 1 all give false.
            JSONObject json = settingsStore.toJsonObject(
                    settingsStore.getSettingsData());
            if (json != null) {
                JSONObject networkObject = json.getJSONObject("Network");
                return networkObject.optInt("isEnPortforwarding") == 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Read an IP address field from a JSON object, treating 0.0.0.0 as empty
     */
    private String readIpField(JSONObject jsonObject, String fieldName) {
        String outputIp = "";
        if (jsonObject != null) {
            outputIp = jsonObject.optString(fieldName);
            if (TextUtils.equals(outputIp, "0.0.0.0")) {
                outputIp = "";
            }
        }
        return outputIp;
    }

    /**
     * Perform additional actions after receiving changed
     * settings (Show dialog)
     *
     * @param jsonObject Camera response object
     */
    private void onSettingsReceived(JSONObject jsonObject) {
        // Before OK is pressed each successful reply is the current configuration, so it replaces
        // responseObject and refreshes the form.
        if (!submitting) {
            this.responseObject = jsonObject;
            populateFields();
            return;
        }

        // Show apropriate dialog
        HdcamerasDialogFactory dialog = null;

        // Switched from static mode to DHCP while port forwarding is enabled
        if (!dhcpEnabled && dhcpRadio.isChecked() && isPortForwardingEnabled()) {
            // Reached only when the unit had reported static mode, the user chose DHCP and port
            // forwarding is on; isCameraRestartRequired then chooses between the two restart
            // dialogs.
            if (settingsStore.isCameraRestartRequired()) {
                dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA150_CAMERA_RESTART);
            } else {
                dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA101_ACCESS_POINT_RESTART);
            }
        } else { // IP settings saved
            // Every other case, including a switch from DHCP to static, gets the completion
            // dialog.
            dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA032_IP_SETTING_COMPLETE);
        }
        showDialog(dialog);
    }

    private void bindViews(View rootView) {
        dhcpRadio = (RadioButton) rootView.findViewById(R.id.radioDHCP_setting_ip_fragment);
        staticRadio = (RadioButton) rootView.findViewById(R.id.radioStatic_setting_ip_fragment);
        staticLayout = (RelativeLayout) rootView.findViewById(R.id.rl_Static_setting_ip_fragment);
        dhcpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_DHCP_setting_ip_fragment);

        // The surrounding layouts are clickable as well as the radios; onClick routes both IDs to
        // the same branch.
        staticLayout.setOnClickListener(this);
        dhcpLayout.setOnClickListener(this);

        ipAddressField = (EditText) rootView.findViewById(R.id.editIPAddr_setting_ip_fragment);
        gatewayField = (EditText) rootView.findViewById(R.id.editGateWay_setting_ip_fragment);
        subnetMaskField = (EditText) rootView.findViewById(R.id.editSubnetMask_setting_ip_fragment);
        dns1Field = (EditText) rootView.findViewById(R.id.editDNS1_setting_ip_fragment);
        dns2Field = (EditText) rootView.findViewById(R.id.editDNS2_setting_ip_fragment);

        dhcpRadio.setOnClickListener(this);
        staticRadio.setOnClickListener(this);

        okButton = (Button) rootView.findViewById(R.id.ok_setting_ip_fragment);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setting_ip_fragment);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Only the gateway field toggles its hint while typing: empty text shows the mandatory
        // hint, any text clears it.
        gatewayField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    gatewayField.setHint(getResources().getString(R.string.hdcameras_default_gateway)
                            + " " + getResources().getString(R.string.hdcameras_mandatory));
                } else {
                    gatewayField.setHint("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Rebuilt on each bind so the list refers to the widgets of this view.
        ipFields = new ArrayList<>();

        ipFields.add(ipAddressField);
        ipFields.add(gatewayField);
        ipFields.add(subnetMaskField);
        ipFields.add(dns1Field);
        ipFields.add(dns2Field);

        // Initial load; since submitting is still false, the reply to this request ends in
        // populateFields.
        showPleaseWait();
        connectBaseUnit(30418);
    }

    private void setDhcpMode(boolean dhcpMode) {
        dhcpRadio.setChecked(dhcpMode);
        staticRadio.setChecked(!dhcpMode);

        // Disabled in DHCP mode so no address can be typed; clearFocus drops focus from whichever
        // field held it.
        for (EditText editText : ipFields) {
            editText.setEnabled(!dhcpMode);
            editText.clearFocus();
        }
    }

    public boolean isValidIpAddress(String ipAddress) {
        Pattern pattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])" +
                "\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])" +
                "\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])" +
                "\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
        Matcher matcher = pattern.matcher(ipAddress);
        return matcher.matches();
    }

    // region ------------------------------ Dialog callbacks

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a dialog tag, or when the tagged fragment is gone or not shown as a dialog, the
        // click is ignored.
        if (TextUtils.isEmpty(dialogTag)) {
            return;
        }

        DialogFragment fragment = (DialogFragment) this.getFragmentManager().findFragmentByTag(dialogTag);

        if (fragment == null || !fragment.getShowsDialog()) {
            return;
        }

        if (HdcamerasDialogFactory.DialogType.DIA032_IP_SETTING_COMPLETE.name().equals(dialogTag)
                || HdcamerasDialogFactory.DialogType.DIA101_ACCESS_POINT_RESTART.name().equals(dialogTag)
                || HdcamerasDialogFactory.DialogType.DIA150_CAMERA_RESTART.name().equals(dialogTag)) {

            // Result and restart dialogs act only on the positive button, closing the dialog and
            // then the settings flow through viewController.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dismissCurrentDialog();

                viewController.finishSettings();
            }
        } else if (HdcamerasDialogFactory.DialogType.DIA016_IP_SETTING_INVALID.name().equals(dialogTag)) {
            // The invalid-address dialog closes on any button.
            dismissCurrentDialog();
        }
    }

    // endregion

    // region ------------------------------ OnClickListener

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel switches to the network setting item without sending anything.
            case R.id.cancel_setting_ip_fragment:
                changeSettingItem(com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.HdcamerasSettingActivity.SettingScreen.HDCAMERAS_NETWORK_SETTING);
                break;
            case R.id.ok_setting_ip_fragment:
                hideKeyboard();

                // Set before validation; if validation fails, showInvalidIpDialog clears it again.
                submitting = true;

                // Validation applies only in static mode, so a DHCP submission always sends. After
                // a failed check populateFields reloads the last received data, discarding the
                // typed addresses.
                if (!dhcpRadio.isChecked() && !areAllFieldsValid()) {
                    // Show invalid IP dialog
                    showInvalidIpDialog();
                    populateFields();
                } else {
                    submitSettings();
                }
                break;
            case R.id.radioDHCP_setting_ip_fragment:
            case R.id.rl_DHCP_setting_ip_fragment:
                setDhcpMode(true);

                try {
                    // Set IP settings to default
                    dataObject.put("isBaseUnitDhcp", 1);

                    ipAddressField.setText("");
                    subnetMaskField.setText("");
                    gatewayField.setText("");
                    dns1Field.setText("");
                    dns2Field.setText("");

                    ipAddressField.setHint(getResources().getString(R.string.hdcameras_ip_address) + " "
                            + getResources().getString(R.string.hdcameras_mandatory));
                    subnetMaskField.setHint(getResources().getString(R.string.hdcameras_subnet_mask) + " "
                            + getResources().getString(R.string.hdcameras_mandatory));
                    gatewayField.setHint(getResources().getString(R.string.hdcameras_default_gateway) + " "
                            + getResources().getString(R.string.hdcameras_mandatory));
                    dns1Field.setHint(getResources().getString(R.string.hdcameras_dns1) + " "
                            + getResources().getString(R.string.hdcameras_mandatory));
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                }

                InputMethodManager imm;
                imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                // Unlike hideKeyboard, no flags are passed here, and the token comes from the
                // fragment's root view.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                break;
            case R.id.radioStatic_setting_ip_fragment:
            case R.id.rl_Static_setting_ip_fragment:
                setDhcpMode(false);

                try {
                    // Restore the values received from the base unit
                    dataObject.put("isBaseUnitDhcp", 0);

                    // Brings back the addresses last received from the base unit, not whatever was
                    // typed before switching to DHCP.
                    ipAddressField.setText(readIpField(dataObject, "ipAddress"));
                    subnetMaskField.setText(readIpField(dataObject, "subnetMask"));
                    gatewayField.setText(readIpField(dataObject, "gateway"));
                    dns1Field.setText(readIpField(dataObject, "dnsServer1"));
                    dns2Field.setText(readIpField(dataObject, "dnsServer2"));

                    // Runs after setText, whose text watcher callback would otherwise leave the
                    // mandatory hint on an empty gateway field.
                    gatewayField.setHint("");
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                }

                break;
        }
    }

    // endregion

    // region ------------------------------ Fragment lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and sets up the action bar for the IP setting screen; the
        // widgets are wired in onViewCreated.
        View rootView = inflater.inflate(R.layout.hdcameras_setting_ip_setting_fragment_2, container, false);

        // Setup actionBar widgets
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_IP_SETTING);
        this.rootView = rootView;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first so the buttons exist before the posted layout adjustments below.
        bindViews(view);

        // Posted so adjustButtonLayout runs after onViewCreated returns, once the buttons are
        // attached and can be laid out.
        cancelButton.post(new Runnable() {
            @Override
            public void run() {
                viewController.adjustButtonLayout(cancelButton);
            }
        });
        okButton.post(new Runnable() {
            @Override
            public void run() {
                viewController.adjustButtonLayout(okButton);
            }
        });
    }
// endregion
}
