/*
 * Shows and edits the base unit's network setup, either DHCP or a static address with subnet mask,
 * gateway and two DNS servers. onCreate disables the address views and sends the first request.
 * The reply arrives through the public handleResponse, is posted to handler, and is handled by the
 * private overload, which branches on the current screen id. On the first load the reply is kept
 * in settingsJson, shown in the form and copied into appSettings. Pressing OK checks static
 * values, writes them to appSettings, switches the screen key to SETTING_IP_SETTING_REFLESH and
 * sends again, so the second reply is read as the save result.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingIPSettingActivity extends SettingActivity implements View.OnClickListener {
	// "0.0.0.0" means the address is not set and is shown as empty
	private String getValidValue(JSONObject value, String key) {
		if (value == null) {
			return "";
		}

		String ret = value.optString(key);
		if ((ret == null) || ret.equals("0.0.0.0")) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Copies the form into appSettings and sends nothing itself; the request is made later by
	 * setHttpRequestCommand in onClick. With DHCP checked only the flag is stored and the address
	 * texts are left out.
	 */
	private void sendIpSettings() {
		String ipAddress = ipAddressField.getText().toString();
		String subnetMask = subnetMaskField.getText().toString();
		String gateway = gatewayField.getText().toString();
		String dnsServer1 = dns1Field.getText().toString();
		String dnsServer2 = dns2Field.getText().toString();

		JSONObject json = new JSONObject();
		try {
			if (dhcpRadio.isChecked()) {
				json.put("isBaseUnitDhcp", true);
			} else {
				json.put("isBaseUnitDhcp", false);
				json.put("ipAddress", ipAddress);
				json.put("subnetMask", subnetMask);
				json.put("gateway", gateway);
				json.put("dnsServer1", dnsServer1);
				json.put("dnsServer2", dnsServer2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Reached only when every put succeeded; after a JSONException appSettings keeps its
		// previous object.
		appSettings.setSettings(json);
	}

	private void handleResponse(int httpStatus, JSONObject jsonO) {
		// Any status other than 200, or a missing body, ends in the common error dialog whatever
		// the screen key is; for example, status 500 shows "HTTP Status Error:500".
		if ((httpStatus != 200) || (jsonO == null)) {
			appController.showCommonErrorDialog(1, "HTTP Status Error:" + httpStatus);
		} else {
			int resCode = jsonO.optInt("result");
			JSONObject resDataObj = jsonO.optJSONObject("data");
			// The screen id tells which request this reply answers: SETTING_IP_SETTING for the
			// first load, SETTING_IP_SETTING_REFLESH once OK has set that key.
			switch (appController.getCurrentScreenId()) {
			case SETTING_IP_SETTING:
				if (resCode != 0) {
					// 100: the base unit is busy, go back after a short delay
					if (resCode == 100) {
						appController.showBusyWarning();
						handler.postDelayed(backRunnable, 2000);
					} else {
						// Any other non-zero result is only logged, and the form is not filled.
						CameraLogger.logErrorTrace("JSON RESULT:" + resCode);
					}
					return;
				}
				// Kept so that a failed check or a 600/601 warning can put the form back to these
				// loaded values.
				settingsJson = resDataObj;

				showSettings(resDataObj);

				// Seeds appSettings with the loaded values, so onResume refills the form from them
				// after an edit screen.
				sendIpSettings();
				break;
			case SETTING_IP_SETTING_REFLESH:
				TransitionRequest req = null;
				// Result 600 picks its message from the DHCP radio. Codes other than 0, 100, 600
				// and 601 return without any dialog.
				switch (resCode) {
				case 0:
					req = new TransitionRequest(0, R.string.setting_ip_setting, R.string.setting_completed, new TransitionParams(R.string.ok));
					break;
				case 100:
					appController.showBusyWarning();
					return;
				// The request codes 600 and 601 given here come back to applyTransitionParams,
				// which then restores the loaded values.
				case 600:
					if (dhcpRadio.isChecked()) {
						req = new TransitionRequest(600, R.string.warning, R.string.setting_port_forwarding_ip_address_cannot_obtain, new TransitionParams(R.string.ok));
					} else {
						req = new TransitionRequest(600, R.string.warning, R.string.input_fail, new TransitionParams(R.string.ok));
					}
					break;
				case 601:
					req = new TransitionRequest(601, R.string.warning, R.string.setting_current_status_ip_address, new TransitionParams(R.string.ok));
					break;
				default:
					return;
				}
				showConfirmDialog(req);
				break;
			default:
				break;
			}
		}
	}

	private void showSettings(JSONObject resDataObj) {
		if (resDataObj == null) {
			return;
		}
		// optBoolean gives false when the key is absent, so such a reply shows the static option
		// with editable fields.
		boolean Dhcp = resDataObj.optBoolean("isBaseUnitDhcp");
		dhcpRadio.setChecked(Dhcp);
		staticRadio.setChecked(!Dhcp);
		ipAddressField.setText(getValidValue(resDataObj, "ipAddress"));
		gatewayField.setText(getValidValue(resDataObj, "gateway"));
		subnetMaskField.setText(getValidValue(resDataObj, "subnetMask"));
		dns1Field.setText(getValidValue(resDataObj, "dnsServer1"));
		dns2Field.setText(getValidValue(resDataObj, "dnsServer2"));
		setFieldsEnabled(Dhcp);
	}

	// With DHCP the address fields are disabled, otherwise they are editable
	private void setFieldsEnabled(boolean isDhcp) {

		// The labels are included so that their colour also shows which mode is active.
		List<TextView> fields = new ArrayList<>();
		fields.add(ipAddressLabel);
		fields.add(gatewayLabel);
		fields.add(subnetMaskLabel);
		fields.add(dns1Label);
		fields.add(dns2LabelView);
		fields.add(ipAddressField);
		fields.add(gatewayField);
		fields.add(subnetMaskField);
		fields.add(dns1Field);
		fields.add(dns2Field);

		if (isDhcp) {
			for (TextView f : fields) {
				f.setTextColor(getResources().getColor(R.color.hmdect_text_disable));
				f.setEnabled(false);
			}
		} else {
			for (TextView f : fields) {
				f.setTextColor(getResources().getColor(R.color.hmdect_text_gray));
				f.setEnabled(true);
			}
		}

	}

	@Override
	public void handleResponse(final int requestCode, final int httpStatus, final JSONObject body, final UiEvent event) {
		super.handleResponse(requestCode, httpStatus, body, event);
		// The reply is posted to handler, because the private overload changes views.
		handler.post(new Runnable() {

			@Override
			public void run() {
				handleResponse(httpStatus, body);
			}
		});
	}

	/**
	 * Data from the first load's reply. It is null until then, and showSettings does nothing with
	 * null.
	 */
	private JSONObject settingsJson = null;

	@Override
	public void applyTransitionParams(final DialogInterface dialog, final int which, final int requestCode, final TransitionParams params) {
		switch (requestCode) {
			case 600:
			case 601:
				// Puts back the loaded values over the entries the unit rejected, before the
				// parent handles the dialog.
				showSettings(settingsJson);
			break;

			default:
				break;
		}
		super.applyTransitionParams(dialog, which, requestCode, params);
	}

	private RadioButton dhcpRadio;
	private RadioButton staticRadio;
	private TextView ipAddressLabel;
	private TextView gatewayLabel;
	private TextView subnetMaskLabel;
	private TextView dns1Label;
	private TextView dns2LabelView;
	private TextView ipAddressField;
	private TextView gatewayField;
	private TextView subnetMaskField;
	private TextView dns1Field;
	private TextView dns2Field;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Set in onPause and cleared in onResume, so the first onResume after onCreate does not fill
	 * the form; the first reply does that.
	 */
	private boolean isPause;

	// An optional field may be empty; otherwise four dot-separated numbers from 0 to 255 are required
	protected boolean isValidIpAddress(String ipAddress, boolean isOption) {
		boolean isValid = true;

		// An optional value that is null or empty passes at once, with no dialog. A required one
		// fails and falls through to the warning below.
		if (isOption) {
			if ((ipAddress == null) || (ipAddress.length() == 0)) {
				return isValid;
			}
		} else {
			if ((ipAddress == null) || (ipAddress.length() == 0)) {
				isValid = false;
			}
		}

		if (isValid) {
			if (!ipAddress.matches("^[0-9.]+$")) {
				isValid = false;
			}
		}

		if (isValid) {
			// split drops trailing empty strings but keeps inner ones: "1..2.3" gives four parts,
			// one of them empty, and parseInt then fails on it.
			String[] addressList = ipAddress.split("\\.");

			if (isValid) {
				if (addressList.length != 4) {
					isValid = false;
				}
			}

			for (int loopCnt = 0; loopCnt < addressList.length; loopCnt++) {
				if (!isValid) {
					break;
				}

				int addressNumber;
				try {
					// Leading zeros are accepted ("010" parses to 10). A part too long for an int
					// throws and counts as invalid.
					addressNumber = Integer.parseInt(addressList[loopCnt]);
				} catch (NumberFormatException e) {
					isValid = false;
					break;
				}
				if ((addressNumber < 0) || (addressNumber > 255)) {
					isValid = false;
				}
			}
		}

		// A failure shows the input warning and resets every field to settingsJson, so all fields
		// return to the loaded values, not just the bad one.
		if (!isValid) {
			appController.showRequest(new TransitionRequest(R.string.warning, R.string.input_fail));
			showSettings(settingsJson);
		}
		return isValid;
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {
		// Each address field opens its own edit screen instead of being edited in place.
		case R.id.editIPAddr:
			appController.setView(ScreenId.SETTING_IP_SETTING_IP);
			break;
		case R.id.editGateWay:
			appController.setView(ScreenId.SETTING_IP_SETTING_GATEWAY);
			break;
		case R.id.editSubnetMask:
			appController.setView(ScreenId.SETTING_IP_SETTING_SUBNET);
			break;
		case R.id.editDNS1:
			appController.setView(ScreenId.SETTING_IP_SETTING_DNS1);
			break;
		case R.id.editDNS2:
			appController.setView(ScreenId.SETTING_IP_SETTING_DNS2);
			break;
		case R.id.radioDHCP:
			// The argument means DHCP mode: true disables the fields and false enables them.
			// sendIpSettings then records the choice in appSettings.
			setFieldsEnabled(true);
			sendIpSettings();
			break;
		case R.id.radioStatic:
			setFieldsEnabled(false);
			sendIpSettings();
			break;
		case R.id.ok:
			// DHCP skips the checks. IP address and subnet mask are required, gateway and DNS are
			// optional, and checking stops at the first failure, so at most one warning appears.
			if (!dhcpRadio.isChecked()) {
				String ipAddress = ipAddressField.getText().toString();
				String gateway = gatewayField.getText().toString();
				String subnet = subnetMaskField.getText().toString();
				String dns1 = dns1Field.getText().toString();
				String dns2 = dns2Field.getText().toString();
				if (!isValidIpAddress(ipAddress, false)) {
					return;
				}
				if (!isValidIpAddress(subnet, false)) {
					return;
				}
				if (!isValidIpAddress(gateway, true)) {
					return;
				}
				if (!isValidIpAddress(dns1, true)) {
					return;
				}
				if (!isValidIpAddress(dns2, true)) {
					return;
				}
			}
			sendIpSettings();
			// The screen key is changed before sending so that the private handleResponse reads
			// the reply as a save result.
			appController.setViewKey(ScreenId.SETTING_IP_SETTING_REFLESH);
			setHttpRequestCommand();
			break;
		case R.id.cancel:
			appController.setView(ScreenId.SETTING_WIFI_SETTING);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.setting_ip_setting);
		setContentView(R.layout.setting_ip_setting_activity);

		dhcpRadio = (RadioButton) findViewById(R.id.radioDHCP);
		staticRadio = (RadioButton) findViewById(R.id.radioStatic);
		ipAddressLabel = (TextView) findViewById(R.id.textIPAddr);
		gatewayLabel = (TextView) findViewById(R.id.textGateWay);
		subnetMaskLabel = (TextView) findViewById(R.id.textSubnetMask);
		dns1Label = (TextView) findViewById(R.id.textDNS1);
		dns2LabelView = (TextView) findViewById(R.id.textDNS2);
		ipAddressField = (TextView) findViewById(R.id.editIPAddr);
		gatewayField = (TextView) findViewById(R.id.editGateWay);
		subnetMaskField = (TextView) findViewById(R.id.editSubnetMask);
		dns1Field = (TextView) findViewById(R.id.editDNS1);
		dns2Field = (TextView) findViewById(R.id.editDNS2);
		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancel);

		ipAddressField.setOnClickListener(this);
		gatewayField.setOnClickListener(this);
		subnetMaskField.setOnClickListener(this);
		dns1Field.setOnClickListener(this);
		dns2Field.setOnClickListener(this);
		dhcpRadio.setOnClickListener(this);
		staticRadio.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		isPause = false;
		// Starts from an empty settings object; the first reply fills it through sendIpSettings.
		appSettings.setSettings(new JSONObject());

		// The fields stay disabled until the first reply tells which mode is active.
		setFieldsEnabled(true);

		// If the parent's onCreate has already finished the activity, no request is sent.
		if (isFinishing()) {
			return;
		}
		setHttpRequestCommand();
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isPause) {
			// Returning from an edit screen shows the values held in appSettings, which may differ
			// from settingsJson.
			showSettings(appSettings.getSettings());
			isPause = false;
		}
	}
}
