/*
 * Lists the account's thermostats after loading them through a chain of web API and hub calls.
 * onResume calls refreshInfo, which requests account info when no user ID is held and otherwise
 * checks the user and requests location info. In setSettings, a code 4 success requests location
 * info, and a code 14 success either sends a thermostat request through the hub as pending action
 * 1204 or redraws the list at once. The hub's 1204 reply, handled on the handler, redraws the list
 * when its result is 0. navTarget, set in onCreate, is where every error transition leads.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control.thermostat;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * thermostat device list activity
 */
public class ThermostatDeviceListActivity extends ThermostatBaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv;
	private ScreenId navTarget;

	/*
	 * HDCam Response
	 */
	@Override
	public void handleResponse(final int id, final int status, final JSONObject resultsObj, final UiEvent event) {

		// Posts to the handler so the UI work runs there; hub responses with ids other than 1204
		// are ignored.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// HSP result
				if (id == 1204) {
					handleDeviceListResponse(id, status, resultsObj);
				}
			}
		});
	}

	private void handleDeviceListResponse(int id, int status, JSONObject resultsObj) {

		// A non-200 status or null body is reported as an HTTP error; a 200 with a nonzero result
		// opens the no-access notice, and result 0 redraws the list.
		if (status == 200 && resultsObj != null) {
			int hsp_result = resultsObj.optInt("result");
			if (hsp_result != 0) {
				appController.requestTransition(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg,
						navTarget, true));
			} else {
				switch (id) {
				case 1204:
					refreshDeviceList();
					break;
				}
			}
		} else {
			// 200以外はHTTPエラー
			appController.reportError(1, "HTTP Status Error:" + status);
		}
	}

	@Override
	public void setSettings(HttpRequest request) {
		super.setSettings(request);
		// super.setSettings has already run. For a 401 it has already requested a token refresh,
		// and this method still continues below.
		if (!request.matchesUrl("Honeywell")) {
			CameraLogger.logTrace("[WebAPI] different groups");
			return;
		}

		int resCode = request.getStatusCode();
		CameraLogger.logWarn("[WebAPI] notifyWebAPICallback() resCode = " + resCode);
		if (HoneywellApi.isExpectedStatus(request)) {
			CameraLogger.logTrace("[WebAPI] thermostat list interface success. ID=" + request.getRequestCode());
			int id = request.getRequestCode();
			switch (id) {
			// Success on code 4 moves the chain on to the location request.
			case 4:
				// Get location information
				CameraLogger.logTrace("[WebAPI] get account success.");
				DeviceRepository.getInstance().setBFlag(true);
				honeywellApi.requestLocationInfo();
				break;
			case 14:
				CameraLogger.logTrace("[WebAPI] get location success");
				// Call thermostat list interface
				if (appSettings.isLocationNeeded()) {
					JSONObject postData = buildThermostatRequest();
					appSettings.setLocationPayload(postData);
					// 1204 is the id handleResponse waits for, so the hub's reply leads to
					// refreshDeviceList.
					appSettings.setPendingAction(1204);
					sendHttpRequest();
					DeviceRepository.getInstance().setBFlag(false);
				} else {
					refreshDeviceList();
				}
				break;
			}
		} else {
			// A 401 is only logged, because the superclass already asked for a token refresh, and
			// a successful code 2 calls refreshInfo again.
			if (resCode != 401) {
				CameraLogger.logWarn("[WebAPI] thermostat list interface failed. ID=" + request.getRequestCode());
				appController.requestTransition(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_access_msg,
						navTarget, true));
			} else {
				CameraLogger.logWarn("[WebAPI] thermostat list unauthorized.");
			}
		}
	}

	@Override
	protected void refreshDeviceList() {
		CameraLogger.logTrace("[WebAPI] refleshViewReal");
		// Clear progress bar and show UI
		appController.clearProgress();
		// UserIdチェック
		if (!validateUserId(navTarget)) return;

		JSONArray devices = honeywellApi.getDevices();
		// A null or empty array opens the no-registered notice instead of drawing an empty list.
		if (devices != null && devices.length() > 0) {
			hideLoading();
			String locationName = honeywellApi.getCurrentLocationName();
			// A new adapter is built on every refresh from the current array and location name.
			DeviceAdapter adapter = new DeviceAdapter(this, devices, locationName);
			lv.setAdapter(adapter);
		} else {
			appController.requestTransition(new ViewManager.TransitionRequest(R.string.dialog_title_notice, R.string.thermostat_no_registered_errmsg,
					navTarget, true));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバー設定
		setThermostatTitle();

		setContentView(R.layout.thermostat_devices);
		lv = (ListView) findViewById(R.id.device_list);

		lv.setOnItemClickListener(this);

		// Any control device type other than 0 (home opened this screen directly) returns to START_HOME
		// on errors. Type 0 returns to CONTROL_DEVICES. This must be set before onResume calls refreshInfo.
		navTarget = appSettings.getHomeInfo().getConnectionType() != 0 ?
				ScreenId.START_HOME : ScreenId.CONTROL_DEVICES;
	}

	/*
	 * Thermostat List clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CameraLogger.logTrace("[WebAPI] onItemClick position="+position + " id=" + id);
		// The id comes from getItemId, so it is the entry's deviceID, or 0 when the entry is not a
		// JSON object.
		honeywellApi.setSelectedDeviceId((int) id);
		appController.dispatchEvent(UiEvent.START_THERMOSTAT_CONTROLLER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen becomes visible, not only on first creation.
		refreshInfo();
	}

	@Override
	protected void refreshInfo() {
		CameraLogger.logTrace("[WebAPI] refleshInfo");
		// A user ID of -1 means no account info is held yet, so account info is requested instead
		// of location info.
		if (honeywellApi.getUserId() != -1) {
			// UserIdチェック
			if (!validateUserId(navTarget)) return;

			// Get location information
			honeywellApi.requestLocationInfo();
			DeviceRepository.getInstance().setBFlag(false);
		} else {
			// Get account access rights information
			honeywellApi.requestAccountInfo();
		}
		// Show loading progress
		appController.refreshScreen();
	}

	/*
	 * List adapter for thermostat devices
	 */
	private class DeviceAdapter extends BaseAdapter {

		private Context context;
		private JSONArray devices;
		private final String locationName;

		DeviceAdapter(Context context, JSONArray devices, String locationName) {
			this.context = context;
			this.devices = devices;
			this.locationName = locationName;
		}

		@Override
		public int getCount() {
			return devices.length();
		}

		@Override
		public Object getItem(int position) {
			return devices.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			JSONObject device = (JSONObject) getItem(position);
			// Entries that are not JSON objects get id 0.
			return device != null ? device.optInt("deviceID") : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so both visibilities and texts are reset before filling; otherwise
			// a recycled row could show a previous device.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_2line_setting, null);
			}
			LinearLayout line1Layout = (LinearLayout) convertView.findViewById(R.id.line1_layout);
			LinearLayout line2Layout = (LinearLayout) convertView.findViewById(R.id.line2_layout);
			TextView firstText = (TextView) convertView.findViewById(R.id.first_text);
			TextView secondText = (TextView) convertView.findViewById(R.id.second_text);
			line1Layout.setVisibility(View.GONE);
			line2Layout.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			firstText.setText("");
			secondText.setText("");

			JSONObject device = (JSONObject) getItem(position);
			if (device != null) {
				firstText.setText(locationName + " :");
				secondText.setText(device.optString("name"));
				// Offline devices are drawn in the disabled color
				int colorId = device.optBoolean("isAlive") ? R.color.hmdect_text_gray : R.color.hmdect_text_disable;
				Resources res = getResources();
				firstText.setTextColor(res.getColor(colorId));
				secondText.setTextColor(res.getColor(colorId));
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			JSONObject device = (JSONObject) getItem(position);
			if (device != null) {
				// Offline devices cannot be clicked, while entries that are not JSON objects stay
				// enabled.
				return device.optBoolean("isAlive");
			}
			return true;
		}
	}

}
