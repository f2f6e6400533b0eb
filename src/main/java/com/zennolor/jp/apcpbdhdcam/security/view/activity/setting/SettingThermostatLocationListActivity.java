/*
 * Lets the user choose which thermostat location is bound, in one of two modes picked by
 * appController.isFinishing2(). In the setup mode it first registers the first location and then
 * shows the list; in the settings mode it highlights the bound location and lets the user change
 * it. onResume calls refreshInfo, which asks honeywellApi for account info or locations, and those
 * answers arrive in setSettings (codes 4 and 6), which ends in refreshDeviceList. Link-server
 * requests built by sendLocationRequest come back through handleResponse and handleWebApiResult
 * (codes 1202, 1204, 1205), which either re-enter refreshDeviceList or navigate away. The activity
 * and LocationAdapter share the selected row through selectedPosition.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.thermostat.ThermostatBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SettingThermostatLocationListActivity extends ThermostatBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView locationList;
	private Button okButton;
	private Button cancelButton;
	private TextView locationTopMsg;
	private LocationAdapter locationAdapter;
	/**
	 * Row index the OK button acts on. onItemClick sets it, it is reset to 0 whenever the adapter
	 * is rebuilt, and LocationAdapter.getView moves it to the row whose id matches the selected
	 * id.
	 */
	private int selectedPosition;
	/**
	 * Location already bound: the first location in the setup flow, or
	 * appSettings.getBoundLocation() otherwise. onClick compares the chosen id with it to decide
	 * whether a request is needed.
	 */
	private int currentLocationId;
	/**
	 * Screen that notice dialogs lead to: SETTING_REGISTRATION in the setup flow, DEVICE_SETTING
	 * otherwise. It is fixed in onCreate.
	 */
	private ScreenId nextView;

	@Override
	protected void refreshInfo() {
		CameraLogger.logTrace("[WebAPI] refleshInfo");
		if (!appController.isFinishing2()) {
			// A user id of -1 means the account is not known yet, so account info is requested
			// first. Its code-4 reply in setSettings then requests the locations.
			if (honeywellApi.getUserId() != -1) {
				honeywellApi.requestLocations();			
			} else {
				honeywellApi.requestAccountInfo();
			}
		}
		appController.resetSetupIfNeeded();
	}

	@Override
	protected void refreshDeviceList() {
		CameraLogger.logTrace("[WebAPI] refleshViewReal");
		// Outside the setup flow, a failed validateUserId check drops pending thermostat data and
		// shows nothing; every other case goes on to build the list.
		if (!appController.isFinishing2() && !validateUserId(nextView)) {
			honeywellApi.clearPendingThermoData();
		} else {
			JSONArray locations = honeywellApi.getLocations();
			if (locations != null && locations.length() > 0) {
				JSONObject selectedLocation = null;
				if (appController.isFinishing2()) {
					try {
						// Only the first entry is used. A parse failure leaves selectedLocation
						// null, and sendLocationRequest then returns without sending.
						selectedLocation = locations.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(selectedLocation != null) {
						// Use the first location.
						currentLocationId = selectedLocation.optInt("locationID");
					}
					// In the isFinishing2 flow the first location is registered with request 1202
					// before the list is shown. The 1202 response calls refreshDeviceList again, and
					// once the stored request code is 1202 the list is built.
					if(appSettings.getCurrentRequestCode() != 1202) {
						sendLocationRequest(1202, currentLocationId, selectedLocation);
						return;
					} else {
						appController.hideProgress();
						// getView later moves selectedPosition to the row whose id matches
						// currentLocationId as rows are drawn.
						selectedPosition = 0;
						locationAdapter = new LocationAdapter(this, locations, currentLocationId);
						locationList.setAdapter(locationAdapter);
					}
				} else {
					// Settings flow: the highlighted row is the location already stored as bound,
					// and no request is sent before the list is shown.
					currentLocationId = appSettings.getBoundLocation();
					appController.hideProgress();
					selectedPosition = 0;
					locationAdapter = new LocationAdapter(this, locations, currentLocationId);
					locationList.setAdapter(locationAdapter);
				}				
				// OK becomes clickable only once a list has been set.
				okButton.setClickable(true);
			} else {
				// An empty or missing location list closes the screen with a no-location notice
				// that leads to nextView.
				appController.hideProgress();
				honeywellApi.clearPendingThermoData();				
				// Set no location view
				appController.clearCurrentActivity(new ViewManager.TransitionRequest(
						R.string.dialog_title_notice, R.string.thermostat_no_location_msg, nextView, true));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSetupSubTitle();
		setActionBarTitle(R.string.thermostat);
		setActionBarSubTitle(R.string.thermostat_title_location);
		setContentView(R.layout.thermostat_locations);

		locationList = (ListView)findViewById(R.id.location_list);
		locationList.setOnItemClickListener(this);

		locationTopMsg = (TextView) findViewById(R.id.location_top_msg);

		okButton = (Button)findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		okButton.setClickable(false);

		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		nextView = appController.isFinishing2() ? ScreenId.SETTING_REGISTRATION : ScreenId.DEVICE_SETTING;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The setup flow shows the top message and hides Cancel; the settings flow does the
		// reverse.
		if (appController.isFinishing2()) {
			locationTopMsg.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		} else {
			locationTopMsg.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		}
		// Request for refreshing.
		refreshInfo();
	}

	@Override
	protected void onUserLeaveHint() {
		// Tokens are backed up both when the user leaves the app and when the activity is
		// destroyed.
		honeywellApi.backupTokens();
		super.onUserLeaveHint();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		honeywellApi.backupTokens();
	}

	@Override
	public void setSettings(HttpRequest request) {
		super.setSettings(request);
		
		CameraLogger.logTrace("[WebAPI] notifyWebAPICallback");
		// Callbacks outside the Honeywell group are ignored, after the base class has already
		// handled them.
		if (!request.matchesUrl("Honeywell")) {
			CameraLogger.logTrace("[WebAPI] different groups");
			return;
		}

		int httpStatus = request.getStatusCode();
		if (HoneywellApi.isExpectedStatus(request)) {
			switch (request.getRequestCode()) {
			// Code 4 is the account-info reply. BFlag is set true in the settings flow and false
			// in the setup flow, then the location list is requested.
			case 4:
				if(!appController.isFinishing2()) {
					CameraSettings.getInstance().setBFlag(true);
				} else {
					CameraSettings.getInstance().setBFlag(false);
				}
				honeywellApi.requestLocations();
				break;
				
			case 6:
				CameraLogger.logTrace("[WebAPI] get location list success");
				// With a reboot pending and locations present, the bound location is selected and
				// sent again as request 1204 instead of showing the list. Its reply in
				// handleWebApiResult calls refreshDeviceList, and BFlag is cleared right after
				// sending.
				if(appSettings.isRebootPending()) {
					JSONArray locations = honeywellApi.getLocations();
					if (locations != null && locations.length() > 0) {
						// Save location.
						honeywellApi.selectLocation(appSettings.getBoundLocation());
						JSONObject json = buildThermostatRequest();
						appSettings.setRequestJson(json);
						appSettings.setRequestCode(1204);
						sendHttpRequest();
						CameraSettings.getInstance().setBFlag(false);
					} else {
						refreshDeviceList();				
					}
				} else {
					refreshDeviceList();					
				}
				break;
				
			default:
				break;
			}
		} else {
			// A 401 is only logged and the screen stays. Any other unexpected status clears
			// pending data and leaves with a no-access notice.
			if (httpStatus == HttpURLConnection.HTTP_UNAUTHORIZED) {
				CameraLogger.logWarn("[WebAPI] get unauthorized.");
			} else {
				CameraLogger.logWarn("[WebAPI] get failed.");
				honeywellApi.clearPendingThermoData();				
				appController.clearCurrentActivity(new ViewManager.TransitionRequest(
						R.string.dialog_title_notice, R.string.thermostat_no_access_msg, nextView, true));
			}
		}
	}

	@Override
	public void handleResponse(final int requestCode, final int httpStatus, final JSONObject response, UiEvent event) {
		// The result is processed on the handler's thread rather than the caller's, since it ends
		// up setting the list adapter.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleWebApiResult(requestCode, httpStatus, response);
			}
		});
	}
	
	private void handleWebApiResult(int requestCode, int httpStatus, JSONObject response) {
		// A non-200 status or a null body shows a generic error dialog. With status 200, a missing
		// "result" reads as 0 through optInt and counts as success; any other value clears pending
		// data and leaves with a no-access notice.
		if(httpStatus == HttpURLConnection.HTTP_OK && response != null) {
			int rest_result = response.optInt("result");
			if(rest_result == 0){
				switch (requestCode) {
				// 1202 is the setup-flow registration of the first location. After it,
				// refreshDeviceList finds the stored request code 1202 and builds the list.
				case 1202:
					honeywellApi.restoreTokens();
					appSettings.getDeviceSettings().setEnabled(true);
					refreshDeviceList();
					break;
				case 1204:
					refreshDeviceList();
					break;
				// 1205 is the reply to a new location confirmed with OK: the setup flow goes back,
				// and the settings flow opens the device-setting tab.
				case 1205:
					if (appController.isFinishing2()) {
						honeywellApi.clearPendingThermoData();				
						appController.switchViewItem(UiEvent.BACK);
					} else {
						appController.selectTab(UiEvent.START_DEVICE_SETTING_DEVICE_SETTING);
					}
					break;
				}					
			} else {
				honeywellApi.clearPendingThermoData();
				appController.clearCurrentActivity(new ViewManager.TransitionRequest(
						R.string.dialog_title_notice, R.string.thermostat_no_access_msg, nextView, true));
			}					
		} else {
			appController.showCommonErrorDialog(1, "HTTP Status Error:" + httpStatus);
		}
	}
	
	// Send location id request to set location request.
	protected void sendLocationRequest(int requestCode, int locationId, JSONObject locationInfo) {
		// Nothing is sent without location details, because the thermostat ids are extracted from
		// them.
		if (locationInfo == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			// Server ID.
			json.put("serverId", 2);
			// User id.
			json.put("userId", honeywellApi.getUserId());
			
			json.put("deviceKind" , 131);
			// Only registration (1202) carries the user name; location changes (1205) leave it
			// out.
			if(requestCode == 1202) {
				// User name.
				json.put("userName", honeywellApi.getUserName());
			}				
			// Location id to set in link_server.
			json.put("locationId", locationId);
			JSONArray deviceArray = honeywellApi.extractDeviceIds(locationInfo);
			if (deviceArray != null) {
				// Thermostats.
				json.put("thermostatIdArray", deviceArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The body and the code are stored in appSettings before sending, and the stored code is
		// what refreshDeviceList later checks for 1202.
		appSettings.setRequestJson(json);
		appSettings.setRequestCode(requestCode);
		sendHttpRequest();
		
		// The location is selected locally right after the send starts, without waiting for the
		// reply.
		honeywellApi.selectLocation(locationId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// getItemId returns 0 for a row that is not a JSON object, so such a row is compared
			// as id 0.
			int newLocationId = (int) locationAdapter.getItemId(selectedPosition);
			// If the choice is unchanged, the settings flow opens the device-setting tab. The
			// setup flow clears pending data and falls through to the cancel case, which goes
			// back.
			if(currentLocationId == newLocationId) {
				if (appController.isFinishing2()) {
					honeywellApi.clearPendingThermoData();
				} else {
					appController.selectTab(UiEvent.START_DEVICE_SETTING_DEVICE_SETTING);
					break;
				}
			} else {
				// A different location is sent as request 1205, and navigation waits for its reply
				// in handleWebApiResult.
				sendLocationRequest(1205, newLocationId, (JSONObject)locationAdapter.getItem(selectedPosition));
				break;
			}			
		case R.id.cancel:
			appController.switchViewItem(UiEvent.BACK);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CameraLogger.logTrace("[WebAPI] onItemClick position=" + position + " id=" + id);
		// Only the highlight and selectedPosition change here; nothing is sent until OK is
		// pressed.
		selectedPosition = position;
		long locId = locationAdapter.getItemId(position);
		locationAdapter.setSelectedLocationId((int) locId);
	}

	/**
	 * Shows a JSONArray of location objects. Each row displays "name" and checks its radio button
	 * when its "locationID" equals selectedLocationId.
	 */
	private class LocationAdapter extends BaseAdapter {

		private Context context;
		private JSONArray locations;
		private int selectedLocationId;

		LocationAdapter(Context context, JSONArray locations, int selectedLocationId) {
			this.context = context;
			this.locations = locations;
			this.selectedLocationId = selectedLocationId;
		}

		public void setSelectedLocationId(int locationId) {
			selectedLocationId = locationId;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return locations.length();
		}

		@Override
		public Object getItem(int position) {
			return locations.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the "locationID" values, or 0 when the entry is not a JSON object or has
			// no such key.
			long locId = 0;
			JSONObject location = (JSONObject) getItem(position);
			if (location != null) {
				locId = location.optInt("locationID");
			}
			return locId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_thermostat_location, null);
			}
			TextView locationName = (TextView) convertView.findViewById(R.id.row_location_name);
			RadioButton checkBox = (RadioButton) convertView.findViewById(R.id.radio_btn);

			// The text is cleared first because a recycled row view may still hold another
			// location's name.
			locationName.setText("");
			JSONObject location = (JSONObject) getItem(position);
			if (location != null) {
				locationName.setText(location.optString("name"));
				if (location.optInt("locationID") == selectedLocationId) {
					checkBox.setChecked(true);
					// Drawing the matching row writes the outer selectedPosition, so OK points at
					// the highlighted location even before any tap.
					selectedPosition = position;
				} else {
					checkBox.setChecked(false);
				}
			}
			return convertView;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is always consumed. It navigates back only in the settings flow, so in the setup
		// flow it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!appController.isFinishing2()) {
				appController.switchViewItem(UiEvent.BACK);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
