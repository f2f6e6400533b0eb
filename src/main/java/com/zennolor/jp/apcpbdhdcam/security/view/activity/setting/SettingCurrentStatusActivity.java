/*
 * Shows the device's network status from one HTTP request issued at the end of onCreate. The reply
 * goes to the base class, then handleStatusResponse parses it on the handler. Result 0 fills the
 * eight value fields; the mode field is always set to the client label rather than read from the
 * reply. Result 100 reports a data error and runs backRunnable 2 seconds later. Other results and
 * JSON errors are only logged, and a bad status or null body shows an error.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingCurrentStatusActivity extends SettingActivity {

    private TextView modeText = null;
    private TextView networkNameText = null;
    private TextView macAddressText = null;
    private TextView ipAddressText = null;
    private TextView subnetMaskText = null;
    private TextView gatewayText = null;
    private TextView dns1Text = null;
    private TextView dns2Text = null;

    private String optAddress(JSONObject parent, String key) {
        if (parent == null) {
            return "";
        }
        String value = parent.optString(key);
        if (value == null || value.equals("0.0.0.0")) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Wraps each title in brackets, so a label "DNS1" becomes "[ DNS1 ]". It must run once after
     * setContentView, because a second call would wrap the text again. Ids not found in the layout
     * are skipped.
     */
    private void decorateTitles() {
        int[] titles = new int[] {
                R.id.setting_current_status_mode_tile,
                R.id.setting_current_status_network_name_title,
                R.id.setting_current_status_mac_address_title,
                R.id.setting_current_status_ip_address_title,
                R.id.setting_current_status_subnet_mask_title,
                R.id.setting_current_status_default_gateway_title,
                R.id.setting_current_status_dns1_title,
                R.id.setting_current_status_dns2_title,
        };
        for (int id : titles) {
            TextView textView = (TextView) findViewById(id);
            if (textView == null) {
                continue;
            }
            textView.setText("[ " + textView.getText().toString() + " ]");
        }
    }
    private void handleStatusResponse(int httpStatus, JSONObject json) {
        // Both a non-200 status and a null body go through showError with code 1, and the message
        // carries the status.
        if (httpStatus != 200 || json == null) {
            viewManager.showError(1, "HTTP Status Error:"+httpStatus);
            return;
        }
        try {
            int resResult = json.getInt("result");
            switch (resResult) {
                case 0:
                    // Throws when "data" is absent. The exception is caught below and only logged,
                    // so the fields keep their previous text.
                    JSONObject data  = json.getJSONObject("data");
                    modeText.setText(R.string.setting_current_status_client);
                    networkNameText.setText(data.optString("SSID"));
                    macAddressText.setText(data.optString("macAddress"));
                    ipAddressText.setText(data.optString("ipAddress"));
                    subnetMaskText.setText(data.optString("subnetMask"));
                    gatewayText.setText(optAddress(data, "gateway"));
                    dns1Text.setText(optAddress(data, "dnsServer1"));
                    dns2Text.setText(optAddress(data, "dnsServer2"));
                    break;
                case 100:
                    viewManager.notifyDataError();
                    // The 2000 ms delay keeps the error notice visible before backRunnable runs.
                    handler.postDelayed(backRunnable, 2000);
                    break;
                default:
                    CameraLogger.logErrorTrace("JSON RESULT:" + resResult);
                    break;
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace("JSONException:" + e);
        }
    }
    @Override
    public void handleResponse(final int id, final int httpStatus, final JSONObject json, final UiEvent caller) {
        super.handleResponse(id, httpStatus, json, caller);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleStatusResponse(httpStatus, json);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle( R.string.setting_current_status);
        setContentView(R.layout.setting_current_status_activity);
        decorateTitles();
        modeText = (TextView) findViewById(R.id.setting_current_status_mode);
        networkNameText = (TextView) findViewById(R.id.setting_current_status_network_name);
        macAddressText = (TextView) findViewById(R.id.setting_current_status_mac_address);
        ipAddressText = (TextView) findViewById(R.id.setting_current_status_ip_address);
        subnetMaskText = (TextView) findViewById(R.id.setting_current_status_subnet_mask);
        gatewayText = (TextView) findViewById(R.id.setting_current_status_default_gateway);
        dns1Text = (TextView) findViewById(R.id.setting_current_status_dns1);
        dns2Text = (TextView) findViewById(R.id.setting_current_status_dns2);
        // Skips the request when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        setHttpRequestCommand();
    }
}
