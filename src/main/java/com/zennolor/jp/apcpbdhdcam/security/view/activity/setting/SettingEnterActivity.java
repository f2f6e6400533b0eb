/*
 * A single text-entry screen that edits one network value: an IP address, gateway, subnet mask,
 * DNS 1 or 2, or port-forwarding port A, B or C. Which value it edits is decided by the screen
 * controller's current state. onCreate first sets the title and input rules, then fills the field
 * from the stored settings. On OK, WIFI_ and HDCAM_ states store the text through apiRequest
 * setters, while SETTING_IP_ and port states put it into the settings JSON under a key;
 * saveSettings then runs, and the screen goes back to its parent. Cancel and the hardware Back key
 * go back without saving.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingEnterActivity extends com.zennolor.jp.apcpbdhdcam.security.view.activity.setting.SettingActivity
        implements View.OnClickListener, View.OnFocusChangeListener {
    private TextView titleView;
    private EditText inputField;
    private Button okButton;
    private Button cancelButton;
    /**
     * Does nothing when apiRequest has no settings object, even for the WIFI_ and HDCAM_ states,
     * which read from apiRequest getters and not from that object. States not listed leave the
     * field empty.
     */
    public void populateField() {
        JSONObject settings = apiRequest.getSettings();
        if (settings != null) {
            switch (this.screenController.getScreenState()) {
                case WIFI_SETTING_IP:
                case HDCAM_WIFI_SETTING_IP:
                    this.inputField.setText(apiRequest.getIpAddress());
                    break;
                case WIFI_SETTING_GATEWAY:
                case HDCAM_WIFI_SETTING_GATEWAY:
                    this.inputField.setText(apiRequest.getGateway());
                    break;
                case WIFI_SETTING_SUBNET:
                case HDCAM_WIFI_SETTING_SUBNET:
                    this.inputField.setText(apiRequest.getSubnet());
                    break;
                case WIFI_SETTING_DNS1:
                case HDCAM_WIFI_SETTING_DNS1:
                    this.inputField.setText(apiRequest.getDns1());
                    break;
                case WIFI_SETTING_DNS2:
                case HDCAM_WIFI_SETTING_DNS2:
                    this.inputField.setText(apiRequest.getDns2());
                    break;
                case SETTING_IP_SETTING_IP:
                    this.inputField.setText(settings.optString("ipAddress"));
                    break;
                case SETTING_IP_SETTING_GATEWAY:
                    this.inputField.setText(settings.optString("gateway"));
                    break;
                case SETTING_IP_SETTING_SUBNET:
                    this.inputField.setText(settings.optString("subnetMask"));
                    break;
                case SETTING_IP_SETTING_DNS1:
                    this.inputField.setText(settings.optString("dnsServer1"));
                    break;
                case SETTING_IP_SETTING_DNS2:
                    this.inputField.setText(settings.optString("dnsServer2"));
                    break;
                case SETTING_PORT_FORWARDING_A:
                    // optInt gives 0 for a missing or unparsable port, and 0 is shown as an empty
                    // field: 8080 shows "8080", a missing key shows "".
                    int userPortA = settings.optInt("userPortA");
                    this.inputField.setText(String.valueOf(userPortA == 0 ? "" : Integer.valueOf(userPortA)));
                    break;
                case SETTING_PORT_FORWARDING_B:
                    int userPortB = settings.optInt("userPortB");
                    this.inputField.setText(String.valueOf(userPortB == 0 ? "" : Integer.valueOf(userPortB)));
                    break;
                case SETTING_PORT_FORWARDING_C:
                    int userPortC = settings.optInt("userPortC");
                    this.inputField.setText(String.valueOf(userPortC == 0 ? "" : Integer.valueOf(userPortC)));
                    break;
            }
        }
    }
    /**
     * The first switch picks the action-bar title by family, so WIFI_ states get the
     * first-registration title, HDCAM_ states the camera setup title and SETTING_IP_ states the
     * IP-setting title, along with the prompt for the field. The second switch sets the input type
     * and filters.
     */
    public void configureTitleAndInput() {
        switch (this.screenController.getScreenState()) {
            case WIFI_SETTING_IP:
                setActionBarTitle(R.string.first_register_setup);
                this.titleView.setText(getString(R.string.enter_ip_address));
                break;
            case HDCAM_WIFI_SETTING_IP:
                setActionBarTitle(R.string.hdcam_hd_camera_setup);
                this.titleView.setText(getString(R.string.enter_ip_address));
                break;
            case WIFI_SETTING_GATEWAY:
                setActionBarTitle(R.string.first_register_setup);
                this.titleView.setText(getString(R.string.enter_default_gateway));
                break;
            case HDCAM_WIFI_SETTING_GATEWAY:
                setActionBarTitle(R.string.hdcam_hd_camera_setup);
                this.titleView.setText(getString(R.string.enter_default_gateway));
                break;
            case WIFI_SETTING_SUBNET:
                setActionBarTitle(R.string.first_register_setup);
                this.titleView.setText(getString(R.string.enter_subnet_mask));
                break;
            case HDCAM_WIFI_SETTING_SUBNET:
                setActionBarTitle(R.string.hdcam_hd_camera_setup);
                this.titleView.setText(getString(R.string.enter_subnet_mask));
                break;
            case WIFI_SETTING_DNS1:
                setActionBarTitle(R.string.first_register_setup);
                this.titleView.setText(getString(R.string.enter_dns1));
                break;
            case HDCAM_WIFI_SETTING_DNS1:
                setActionBarTitle(R.string.hdcam_hd_camera_setup);
                this.titleView.setText(getString(R.string.enter_dns1));
                break;
            case WIFI_SETTING_DNS2:
                setActionBarTitle(R.string.first_register_setup);
                this.titleView.setText(getString(R.string.enter_dns2));
                break;
            case HDCAM_WIFI_SETTING_DNS2:
                setActionBarTitle(R.string.hdcam_hd_camera_setup);
                this.titleView.setText(getString(R.string.enter_dns2));
                break;
            case SETTING_IP_SETTING_IP:
                setActionBarTitle(R.string.setting_ip_setting);
                this.titleView.setText(getString(R.string.enter_ip_address));
                break;
            case SETTING_IP_SETTING_GATEWAY:
                setActionBarTitle(R.string.setting_ip_setting);
                this.titleView.setText(getString(R.string.enter_default_gateway));
                break;
            case SETTING_IP_SETTING_SUBNET:
                setActionBarTitle(R.string.setting_ip_setting);
                this.titleView.setText(getString(R.string.enter_subnet_mask));
                break;
            case SETTING_IP_SETTING_DNS1:
                setActionBarTitle(R.string.setting_ip_setting);
                this.titleView.setText(getString(R.string.enter_dns1));
                break;
            case SETTING_IP_SETTING_DNS2:
                setActionBarTitle(R.string.setting_ip_setting);
                this.titleView.setText(getString(R.string.enter_dns2));
                break;
            case SETTING_PORT_FORWARDING_A:
            case SETTING_PORT_FORWARDING_B:
            case SETTING_PORT_FORWARDING_C:
                setActionBarTitle(R.string.setting_port_forwarding);
                this.titleView.setText(getString(R.string.enter_port));
                break;
        }
        switch (this.screenController.getScreenState()) {
            case WIFI_SETTING_IP:
            case HDCAM_WIFI_SETTING_IP:
            case WIFI_SETTING_GATEWAY:
            case HDCAM_WIFI_SETTING_GATEWAY:
            case WIFI_SETTING_SUBNET:
            case HDCAM_WIFI_SETTING_SUBNET:
            case WIFI_SETTING_DNS1:
            case HDCAM_WIFI_SETTING_DNS1:
            case WIFI_SETTING_DNS2:
            case HDCAM_WIFI_SETTING_DNS2:
            case SETTING_IP_SETTING_IP:
            case SETTING_IP_SETTING_GATEWAY:
            case SETTING_IP_SETTING_SUBNET:
            case SETTING_IP_SETTING_DNS1:
            case SETTING_IP_SETTING_DNS2:
                {
                // strips everything except digits and dots
                InputFilter filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String input = String.valueOf(source);
                        if (input.matches(".*[^0-9\\.]+.*")) {
                            input = source.toString();
                            return input.replaceAll("[^0-9\\.]", "");
                        }
                        return null;
                    }
                };
                // 15 characters fits the longest dotted address, 255.255.255.255. The length
                // filter is listed before the character filter.
                InputFilter lengthFilter = new InputFilter.LengthFilter(15);
                this.inputField.setInputType(177);
                this.inputField.setFilters(new InputFilter[]{lengthFilter, filter});
            }
            break;
            case SETTING_PORT_FORWARDING_A:
            case SETTING_PORT_FORWARDING_B:
            case SETTING_PORT_FORWARDING_C:
                // Five digits covers the largest port number, 65535.
                InputFilter lengthFilter = new InputFilter.LengthFilter(5);
                this.inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                this.inputField.setFilters(new InputFilter[]{lengthFilter});
                break;
        }
    }
    /**
     * Sends each state family to its parent screen. For any unlisted state it returns without
     * changing the view.
     */
    public void navigateBack() {
        switch (this.screenController.getScreenState()) {
            case WIFI_SETTING_IP:
            case WIFI_SETTING_GATEWAY:
            case WIFI_SETTING_SUBNET:
            case WIFI_SETTING_DNS1:
            case WIFI_SETTING_DNS2:
                this.screenController.setView(ScreenId.WIFI_STATIC_SETTING);
                break;
            case HDCAM_WIFI_SETTING_IP:
            case HDCAM_WIFI_SETTING_GATEWAY:
            case HDCAM_WIFI_SETTING_SUBNET:
            case HDCAM_WIFI_SETTING_DNS1:
            case HDCAM_WIFI_SETTING_DNS2:
                this.screenController.setView(ScreenId.HDCAM_WIFI_STATIC_SETTING);
                break;
            case SETTING_IP_SETTING_IP:
            case SETTING_IP_SETTING_GATEWAY:
            case SETTING_IP_SETTING_SUBNET:
            case SETTING_IP_SETTING_DNS1:
            case SETTING_IP_SETTING_DNS2:
                this.screenController.setView(ScreenId.SETTING_IP_SETTING);
                break;
            case SETTING_PORT_FORWARDING_A:
            case SETTING_PORT_FORWARDING_B:
            case SETTING_PORT_FORWARDING_C:
                this.screenController.setView(ScreenId.SETTING_PORT_FORWARDING);
                break;
            default:
                return;
        }
        return;
    }

    @Override
    public void onClick(View view) {
        try {
            // The save starts from the stored settings object, or from an empty one if there is
            // none, so keys that are not edited here are kept.
            JSONObject changedSettings = apiRequest.getSettings();
            String editFieldContents = this.inputField.getText().toString();
            if (changedSettings == null) {
                changedSettings = new JSONObject();
            }
            switch (view.getId()) {
                case R.id.ok:
                    switch (this.screenController.getScreenState()) {
                        case WIFI_SETTING_IP:
                        case HDCAM_WIFI_SETTING_IP:
                            apiRequest.setIpAddress(editFieldContents);
                            break;
                        case WIFI_SETTING_GATEWAY:
                        case HDCAM_WIFI_SETTING_GATEWAY:
                            apiRequest.setGateway(editFieldContents);
                            break;
                        case WIFI_SETTING_SUBNET:
                        case HDCAM_WIFI_SETTING_SUBNET:
                            apiRequest.setSubnet(editFieldContents);
                            break;
                        case WIFI_SETTING_DNS1:
                        case HDCAM_WIFI_SETTING_DNS1:
                            apiRequest.setDns1(editFieldContents);
                            break;
                        case WIFI_SETTING_DNS2:
                        case HDCAM_WIFI_SETTING_DNS2:
                            apiRequest.setDns2(editFieldContents);
                            break;
                        case SETTING_IP_SETTING_IP:
                            changedSettings.put("ipAddress", editFieldContents);
                            break;
                        case SETTING_IP_SETTING_GATEWAY:
                            changedSettings.put("gateway", editFieldContents);
                            break;
                        case SETTING_IP_SETTING_SUBNET:
                            changedSettings.put("subnetMask", editFieldContents);
                            break;
                        case SETTING_IP_SETTING_DNS1:
                            changedSettings.put("dnsServer1", editFieldContents);
                            break;
                        case SETTING_IP_SETTING_DNS2:
                            changedSettings.put("dnsServer2", editFieldContents);
                            break;
                        case SETTING_PORT_FORWARDING_A:
                            // The port is stored as the entered text, not as a number; an empty
                            // entry stores an empty string.
                            changedSettings.put("userPortA", editFieldContents);
                            break;
                        case SETTING_PORT_FORWARDING_B:
                            changedSettings.put("userPortB", editFieldContents);
                            break;
                        case SETTING_PORT_FORWARDING_C:
                            changedSettings.put("userPortC", editFieldContents);
                            break;
                    }
                    // saveSettings is also called for WIFI_ and HDCAM_ states, whose value went
                    // through a setter and not into this object.
                    apiRequest.saveSettings(changedSettings);
                    // falls through: after saving, return to the previous screen as on cancel
                case R.id.cancel:
                    navigateBack();
                    break;
                default:
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_enter);
        this.titleView = (TextView) findViewById(R.id.title);
        this.inputField = (EditText)findViewById(R.id.edit);
        this.okButton = (Button) findViewById(R.id.ok);
        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.inputField.setOnFocusChangeListener(this);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        configureTitleAndInput();
        populateField();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.edit:
                    // Places the cursor after the existing text whenever the field gains focus, so
                    // typing appends to the prefilled value.
                    this.inputField.setSelection(this.inputField.getText().toString().length());
                    break;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed on key-up and routed through navigateBack, so the base handling never
        // runs. In a state that navigateBack does not list, the key does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
