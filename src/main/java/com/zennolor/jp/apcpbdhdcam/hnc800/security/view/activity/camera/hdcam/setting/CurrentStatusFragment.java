package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONObject;

/**
 * This Fragment shows the camera's current network status.
 */
public class CurrentStatusFragment extends BaseHdcamSettingFragment implements View.OnClickListener {

    private TextView modeTileView = null;
    private TextView networkNameTitleView = null;
    private TextView macAddressTitleView = null;
    private TextView ipAddressTitleView = null;
    private TextView subnetMaskTitleView = null;
    private TextView gatewayTitleView = null;
    private TextView dns1TitleView = null;
    private TextView dns2TitleView = null;

    private TextView modeValueView = null;
    private TextView networkNameValueView = null;
    private TextView macAddressValueView = null;
    private TextView ipAddressValueView = null;
    private TextView subnetMaskValueView = null;
    private TextView gatewayValueView = null;
    private TextView dns1ValueView = null;
    private TextView dns2ValueView = null;


    public static CurrentStatusFragment newInstance(){
        CurrentStatusFragment _return = new CurrentStatusFragment();
        return _return;
    }

    /**
     * Some parameters can contain value 0.0.0.0 from Camera. This method check and return Empty string.
     */
    private String optAddress(JSONObject self, String key){
        // A null object yields an empty string, so callers can pass a missing data object without
        // checking it first.
        if(self == null){
            return "";
        }

        String v = self.optString(key);
        if(v == null){
            return "";
        } else if (v.equals("0.0.0.0")){
            return "";
        }

        return v;
    }

    private void showCurrentStatus(JSONObject data){
        // The mode is always shown as the client string; no field of the reply is read for it.
        modeValueView.setText(R.string.setting_current_status_client);

        // The network name is written only while its view is not GONE, so a hidden name field
        // keeps whatever it held.
        if (networkNameValueView.getVisibility() != View.GONE) {
            networkNameValueView.setText(data.optString("SSID"));
        }

        macAddressValueView.setText(data.optString("macAddress"));
        ipAddressValueView.setText(data.optString("ipAddress"));
        subnetMaskValueView.setText(data.optString("subnetMask"));
        gatewayValueView.setText(optAddress(data, "gateway"));


        // Fall back to the alternate key spelling when the value is empty.
        String v = optAddress(data, "dnsserver1");
        if(v.isEmpty()){
            v = optAddress(data, "dnsServer1");
        }
        dns1ValueView.setText(v);

        v = optAddress(data, "dnsserver2");
        if(v.isEmpty()){
            v = optAddress(data, "dnsServer2");
        }
        dns2ValueView.setText(v);
    }

    private void requestStatus(){
        try {
            // The loading dialog opens only after the command is sent; if sending throws, the
            // error is logged and no dialog or retry follows.
            HdcamRequestManager.getInstance().sendJsonCommand(10013, (JSONObject) null);
            showLoadingDialog();
        } catch (HdcamRequestManager.HdcamRequestException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    @Override
    public void onNetworkResult(HttpRequest requestData) {
        super.onNetworkResult(requestData);

        JSONObject json = new JSONObject();
        json = requestData.parseResponseJson();

        // The dialog is closed before parsing, so it goes away even when the reply turns out to be
        // an error.
        dismissLoadingDialog();
        try {

            // A null parse result, or a missing "result" or "data" key, throws here or below and
            // lands in the catch, which reports 10001.
            int resultCode = json.getInt("result");

            // A non-zero result leaves the value fields as they were.
            if(resultCode != 0){
                messageLogger.report(10032, "HTTP Request error. Response is not success");
                return;
            }

            JSONObject data = json.getJSONObject("data");
            showCurrentStatus(data);
        } catch(Exception ex){
            ex.printStackTrace();
            messageLogger.report(10001, "HTTP status error");
        }
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.WIFI_SETTING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hnc800_setting_current_status_fragment, container, false);
        modeValueView = (TextView) v.findViewById(R.id.mode_setting_current_status_fragment);
        networkNameValueView = (TextView) v.findViewById(R.id.network_name_setting_current_status_fragment);
        macAddressValueView = (TextView) v.findViewById(R.id.mac_address_setting_current_status_fragment);
        ipAddressValueView = (TextView) v.findViewById(R.id.ip_address_setting_current_status_fragment);
        subnetMaskValueView = (TextView) v.findViewById(R.id.subnet_mask_setting_current_status_fragment);
        gatewayValueView = (TextView) v.findViewById(R.id.default_gateway_setting_current_status_fragment);
        dns1ValueView = (TextView) v.findViewById(R.id.dns1_setting_current_status_fragment);
        dns2ValueView = (TextView) v.findViewById(R.id.dns2_setting_current_status_fragment);

        modeTileView = (TextView) v.findViewById(R.id.mode_tile_setting_current_status_fragment);
        networkNameTitleView = (TextView) v.findViewById(R.id.network_name_title_setting_current_status_fragment);
        macAddressTitleView = (TextView) v.findViewById(R.id.mac_address_title_setting_current_status_fragment);
        ipAddressTitleView = (TextView) v.findViewById(R.id.ip_address_title_setting_current_status_fragment);
        subnetMaskTitleView = (TextView) v.findViewById(R.id.subnet_mask_title_setting_current_status_fragment);
        gatewayTitleView = (TextView) v.findViewById(R.id.default_gateway_title_setting_current_status_fragment);
        dns1TitleView = (TextView) v.findViewById(R.id.dns1_title_setting_current_status_fragment);
        dns2TitleView = (TextView) v.findViewById(R.id.dns2_title_setting_current_status_fragment);

        // Each title keeps its layout text but gains brackets, e.g. "IP address" becomes "[ IP
        // address ]".
        modeTileView.setText("[ " + modeTileView.getText().toString() + " ]");
        networkNameTitleView.setText("[ " + networkNameTitleView.getText().toString() + " ]");
        macAddressTitleView.setText("[ " + macAddressTitleView.getText().toString() + " ]");
        ipAddressTitleView.setText("[ " + ipAddressTitleView.getText().toString() + " ]");
        subnetMaskTitleView.setText("[ " + subnetMaskTitleView.getText().toString() + " ]");
        gatewayTitleView.setText("[ " + gatewayTitleView.getText().toString() + " ]");
        dns1TitleView.setText("[ " + dns1TitleView.getText().toString() + " ]");
        dns2TitleView.setText("[ " + dns2TitleView.getText().toString() + " ]");

        // The value fields are bound above before the request goes out, because the reply handler
        // writes into them.
        requestStatus();
        activity.showCurrentStatus();

        return v;
    }

}
