/*
 * Shows a camera settings menu of four entries and opens the chosen sub-page through switchScreen.
 * Before it opens the IP settings page, it puts a copy of the stored function JSON into the
 * appSettings extras under HdcamNetworkSetting. When the view is built, it clears the
 * isEnPortforwarding extra and hides the port-forwarding entry for cameras that isHdcamEx reports.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HdcamSettingsMenuFragment extends BaseHdcamSettingFragment implements View.OnClickListener {
    private TextView statusButton;
    private TextView ipSettingButton;
    private TextView portForwardingButton;
    private TextView mtuButton;

    public static HdcamSettingsMenuFragment newInstance() {
        HdcamSettingsMenuFragment fragment = new HdcamSettingsMenuFragment();
        return fragment;
    }

    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL;
    }

    @Override
    public void onClick(View v) {
        // The starting value is overwritten by every handled case. Unknown view ids return before
        // switchScreen, so a stray click never changes the page.
        HNC800HdcamSettingActivity.SettingPage page = HNC800HdcamSettingActivity.SettingPage.CURRENT_STATUS;
        switch (v.getId()) {
            case R.id.current_status_hdcam:
                page = HNC800HdcamSettingActivity.SettingPage.CURRENT_STATUS;
                break;
            case R.id.ip_setting_hdcam:
                JSONObject object = null;
                try {
                    // Re-parsing the toString output hands the next page a new JSONObject built
                    // from the stored one. If parsing fails, object stays null and null is what
                    // gets stored under HdcamNetworkSetting.
                    object = new JSONObject(settingsStore.getFunction().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                appSettings.putExtra("HdcamNetworkSetting", object);
                page = HNC800HdcamSettingActivity.SettingPage.IP_SETTINGS;
                break;
            case R.id.port_forwarding_hdcam:
                page = HNC800HdcamSettingActivity.SettingPage.PORT_FORWARDING;
                break;
            case R.id.port_mtu_hdcam:
                page = HNC800HdcamSettingActivity.SettingPage.MTU_SETTINGS;
                break;
            default:
                return;
        }
        switchScreen(page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.hnc800_setting_wifi_setting_fragment, container, false);
        statusButton = (TextView) fragmentView.findViewById(R.id.current_status_hdcam);
        ipSettingButton = (TextView) fragmentView.findViewById(R.id.ip_setting_hdcam);
        portForwardingButton = (TextView) fragmentView.findViewById(R.id.port_forwarding_hdcam);
        mtuButton = (TextView) fragmentView.findViewById(R.id.port_mtu_hdcam);
        statusButton.setOnClickListener(this);
        ipSettingButton.setOnClickListener(this);
        portForwardingButton.setOnClickListener(this);
        mtuButton.setOnClickListener(this);
        activity.getSuccessCountThreshold();
        // Clearing this extra makes PortForwardingFragment.loadSettings fall back to the stored
        // isEnPortforwarding value the next time it loads, so a radio choice left from an earlier
        // visit is not reused.
        appSettings.putExtra("isEnPortforwarding", null);
        int hdcam = appSettings.getHdcamNumber();
        // For cameras that isHdcamEx reports, both the port-forwarding row and its divider are
        // hidden, so the menu keeps no dangling separator.
        if (appSettings.isHdcamEx(hdcam)) {
            portForwardingButton.setVisibility(View.GONE);
            fragmentView.findViewById(R.id.divider_port_forwarding).setVisibility(View.GONE);
        }
        return fragmentView;
    }
}
