/*
 * A menu of network settings screens, where each tapped row asks appController to open its screen
 * by ScreenId. In supported areas the port forwarding and MTU rows and their dividers are hidden
 * and given no listeners, so only current status and IP setting can be opened from here.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

public class SettingWifiSettingActivity extends SettingActivity implements View.OnClickListener {

	private TextView currentStatusView;
	private TextView ipSettingView;
	private TextView portForwardingView;
	private TextView portMtuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.setting_wifi_setting);
		setContentView(R.layout.setting_wifi_setting_activity);

		currentStatusView = (TextView)findViewById(R.id.current_status);
		ipSettingView = (TextView)findViewById(R.id.ip_setting);
		portForwardingView = (TextView)findViewById(R.id.port_forwarding);
		portMtuView = (TextView)findViewById(R.id.port_mtu);

		currentStatusView.setOnClickListener(this);
		ipSettingView.setOnClickListener(this);
		if (appSettings.isInSupportedArea()) {
			// Hide Port Forwarding and Port/MTU.
			portForwardingView.setVisibility(View.GONE);
			findViewById(R.id.divider_port_forwarding).setVisibility(View.GONE);
			portMtuView.setVisibility(View.GONE);
			findViewById(R.id.divider_port_mtu).setVisibility(View.GONE);
		} else {
			portForwardingView.setOnClickListener(this);
			portMtuView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.current_status:
			appController.setView(ScreenId.SETTING_CURRENT_STATUS);
			break;
		case R.id.ip_setting:
			appController.setView(ScreenId.SETTING_IP_SETTING);
			break;
		case R.id.port_forwarding:
			appController.setView(ScreenId.SETTING_PORT_FORWARDING);
			break;
		case R.id.port_mtu:
			appController.setView(ScreenId.SETTING_MTU_SETTING);
			break;
		// This id opens the mobile name dialog through showSetMobileNameDialog instead of
		// switching screens.
		case R.id.smartphone_tablet_name:
			showSetMobileNameDialog();
			break;
		default:
			break;
		}
	}

}
