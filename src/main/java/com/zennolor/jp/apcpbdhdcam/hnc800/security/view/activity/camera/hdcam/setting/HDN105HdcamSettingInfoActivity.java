/*
 * Shows an information screen: the app's version name, the phone's local IP address, the HD
 * camera's firmware version, IP and MAC address, and the SSIDs of the selected base station.
 * onCreate fills in the local values at once, shows the busy indicator and starts a two-step
 * request chain. Request 10013 (a JSON command) returns the IP and MAC; only if its result is 0
 * does handleHnc800Command send request 100015 (a CGI command), whose reply carries the firmware
 * version. The replies are kept in fields, and onHoldFinished then copies them into the views
 * along with the newline-joined SSID list.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.BaseHdCameraActivity;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class HDN105HdcamSettingInfoActivity extends BaseHdCameraActivity {
    private TextView smapVersionView;
    private TextView smapIpAddressView;
    private TextView firmwareVersionView;
    private TextView hdcamMacAddressView;
    private TextView hdcamIpAddressView;
    private TextView ssidView;
    /**
     * These start as empty strings, so any value that never arrives is shown blank instead of
     * null.
     */
    private String hdcamIpAddress = "" ;
    private String hdcamMacAddress = "" ;
    private String firmwareVersion = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zennolor.jp.apcpbdhdcam.R.layout.hdn105_setting_hdcam_info);

        // Initialize controls
        smapVersionView = (TextView)findViewById(com.zennolor.jp.apcpbdhdcam.R.id.smaph_ver);
        smapIpAddressView = (TextView)findViewById(com.zennolor.jp.apcpbdhdcam.R.id.smaph_ip_addr);
        firmwareVersionView = (TextView)findViewById(com.zennolor.jp.apcpbdhdcam.R.id.firmware_ver);
        hdcamMacAddressView = (TextView)findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcam_mac_addr);
        hdcamIpAddressView = (TextView)findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcam_ip_addr);
        ssidView = (TextView)findViewById(com.zennolor.jp.apcpbdhdcam.R.id.ssid_text);


        setActionBarLayout(false, false);
        setTitleText(com.zennolor.jp.apcpbdhdcam.R.string.hdn105_information);
        setTitleColor(getResources().getColor(com.zennolor.jp.apcpbdhdcam.R.color.hmdect_text_hdcam));

        String versionName = null;
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for no extra package details; only versionName is needed. If the own
            // package can't be found, the version view stays unset and only the stack trace is
            // printed.
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
            smapVersionView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String smaph_ip_addr = HdcamConnectionManager.getInstance().getLocalIpAddress();
        smapIpAddressView.setText(smaph_ip_addr);

        uiController.showBusy();
        // Starts the chain; the busy indicator shown here is hidden only when the 100015 reply is
        // handled.
        applyNewBitrate(10013);


    }

    @Override
    public void handleHnc800Command(HttpRequest request) {
        // The base class handles every reply first, including the two codes handled below.
        super.handleHnc800Command(request);

        int requestCode = request.getRequestCode();
        switch(requestCode) {
            case  10013:
                JSONObject responseObject = request.parseResponseJson();
                try {
                    // The result is read as an int and turned into a string, so a result of 0
                    // matches "0" and any other value, for example 3, goes to message 10032. A
                    // missing "result" or "data" key throws, and the catch below shows the same
                    // dialog id with a different text.
                    String responseCode = String.valueOf(responseObject.getInt("result"));
                    // request success
                    if (responseCode.equals("0")) {
                        JSONObject HdcamResponse=new JSONObject();
                        HdcamResponse = responseObject.getJSONObject("data");

                        // optString returns an empty string for an absent key, so a reply without
                        // ipAddress or macAddress leaves that field blank instead of failing.
                        hdcamIpAddress = HdcamResponse.optString("ipAddress");
                        hdcamMacAddress = HdcamResponse.optString("macAddress");

                        // The firmware request goes out only after a successful address reply, so
                        // the two requests never overlap.
                        applyNewBitrate(100015);
                    } else {
                        uiController.showMessage(10032, "HTTP Request error. Response is not success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiController.showMessage(10032, "HTTP status error");
                }
                break;

            case  100015:
                uiController.hideBusy();
                Properties params = request.parseResponseProperties();
                // Despite the variable name, this holds the firmwareVersion property of the CGI
                // reply.
                String responseCode = params.getProperty("firmwareVersion");
                firmwareVersion = responseCode;

                // Called directly here, so the views are filled only after both replies have
                // arrived.
                onHoldFinished();
                break;
        }
    }

    @Override public void onHoldFinished() {
        firmwareVersionView.setText(firmwareVersion);
        hdcamIpAddressView.setText(hdcamIpAddress);
        hdcamMacAddressView.setText(hdcamMacAddress);

        // The SSIDs come from the number of the base station currently selected in settings.
        ExtDeviceInfoEntry wifiSettings = settings.getSelectedBaseStation();
        List<String> wifi_ssids = buildWifiSsidList(wifiSettings.number);
        String wifi_list = "";
        // Joins the SSIDs with newlines and no leading separator: ["A","B"] gives "A\nB", a single
        // SSID gives "A", and an empty list gives "".
        for (String ssid : wifi_ssids) {
            if (!wifi_list.equals(""))
                wifi_list = wifi_list+"\n";
            wifi_list = wifi_list+ssid;
        }
        ssidView.setText(wifi_list);
    }

    /**
     * Chooses the request by code: 10013 sends a JSON command with no body, 100015 sends a CGI
     * command with action=get, and any other code does nothing. A send failure is only logged, so
     * no reply arrives and the chain stops there.
     */
    private void applyNewBitrate(int request) {
        if (request==10013) {
            // Request IP and MAC address of the HD camera
            try {
                uiController.showBusy();
                HdcamRequestManager.getInstance().sendJsonCommand(10013, (JSONObject) null);
            } catch (HdcamRequestManager.HdcamRequestException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        } else if (request==100015) {
            try {
                Properties param = new Properties();
                param.setProperty("action", "get");
                HdcamRequestManager.getInstance().sendCgiCommand(
                        100015,
                        param);
            } catch (HdcamRequestManager.HdcamRequestException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }
    }
}
