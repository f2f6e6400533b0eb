/*
 * Builds a tappable list of trigger sensors for the smart-control device stored under
 * SmartControlData, grouped by area. refreshSensorList runs three steps in a fixed order on the
 * cached last response. initLocationMap creates one empty list per area in collator order with
 * area 31 last, loadSensors fills those lists with one or more entries per device, and
 * buildSensorItems flattens them into label and sensor rows. Each sensor row's adapter type is its
 * index in the sensors field, which is how taps and dialog callbacks find the chosen entry.
 * saveSelectedSensor copies that entry into the shared DeviceSchedule before SMART_CONTROL_INFO
 * opens.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceSchedule;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartControlTriggeredSensor extends SmartControlScenarioActivity {

	private ListView sensorList;
	private TextView guideText;
	/**
	 * Shared DeviceSchedule taken from appState at construction; the chosen sensor's fields are
	 * written into it, and it is stored again under the same key.
	 */
	private DeviceSchedule sensorSchedule;
	private TriggeredSensorAdapter adapter;
	private int selectedPosition;
	/**
	 * LinkedHashMap keyed by area number, so insertion order sets the order of the groups on
	 * screen.
	 */
	Map<Integer, List<DeviceSchedule>> sensorsByArea;

	/**
	 * Flat list of every sensor entry shown. Each build appends to it, and each new row's type is
	 * the index it was just given.
	 */
	List<DeviceSchedule> sensors = new ArrayList<DeviceSchedule>();

	public SmartControlTriggeredSensor() {
		this.sensorSchedule = (DeviceSchedule) appState.getData("SmartControlData");
	}

	/**
	 * Orders devices by locale collation of location name plus device name, then moves area 31 to
	 * the end while keeping the sorted order inside both parts. Any JSONException returns an empty
	 * array.
	 */
	public static JSONArray sortDevicesByArea(CameraSettings appState, JSONArray devices) {
		try {
			List<JSONObject> devicesList = new ArrayList<JSONObject>();
			for (int i = 0; i < devices.length(); i++) {
				devicesList.add(devices.getJSONObject(i));
			}

			Collator collator = Collator.getInstance(Locale.getDefault());

			// Exchange sort: position i is swapped with every later entry that collates before it,
			// so it ends up with the smallest remaining key. Example with keys [C,A,B]: i=0 swaps
			// with A, giving [A,C,B], and i=1 swaps with B, giving [A,B,C].
			for (int i = 0; i < (devices.length() - 1); i++) {
				for (int j = i + 1; j < devices.length(); j++) {
					int entry1 = (int) devicesList.get(i).get("deviceAreaNo");
					String name1 = devicesList.get(i).getString("deviceName");
					String placeName1 = appState.getLocationName(entry1) + name1;

					int entry2 = (int) devicesList.get(j).get("deviceAreaNo");
					String name2 = devicesList.get(j).getString("deviceName");
					String placeName2 = appState.getLocationName(entry2) + name2;

					if (collator.compare(placeName1, placeName2) > 0)
						Collections.swap(devicesList, i, j);
				}
			}

			List<JSONObject> information = new ArrayList<JSONObject>();
			List<JSONObject> other = new ArrayList<JSONObject>();

			// A single pass keeps relative order, so the result is the sorted devices outside area
			// 31 followed by the sorted area-31 devices.
			for (JSONObject jso : devicesList) {
				int area = jso.getInt("deviceAreaNo");
				if (area != 31) {
					information.add(jso);
				}
				else {
					other.add(jso);
				}
			}
			information.addAll(other);

			return new JSONArray(information);

		}
		catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	private void initLocationMap() {
		sensorsByArea = new LinkedHashMap<Integer, List<DeviceSchedule>>();

		try {
			JSONObject devicesObject = appState.getLastResponse().optJSONObject("data");
			JSONArray devices = sortDevicesByArea(appState, devicesObject.getJSONArray("devices"));
			for (int i = 0; i < devices.length(); i++) {
				JSONObject device = devices.getJSONObject(i);
				int deviceType = device.getInt("deviceKind");
				// Only device kinds 2, 4, 5, 6 and 0x84 get an area list. Putting an area again
				// replaces its empty list without moving the key.
				switch (deviceType) {
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x02:
				case 0x84:
					int deviceAreaNo = device.getInt("deviceAreaNo");
					List<DeviceSchedule> areaSensors = new ArrayList<DeviceSchedule>();
					sensorsByArea.put(deviceAreaNo, areaSensors);
					break;
				default:
					break;
				}
			}
			// A kind-3 device always gets an area-31 group, which buildSensorItems uses for the
			// extra kind-7 entry even when no device sits in area 31.
			if (sensorSchedule.getDeviceKind() == 0x03) {
				List<DeviceSchedule> areaSensors = new ArrayList<DeviceSchedule>();
				sensorsByArea.put(31, areaSensors);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadSensors() {

		try {
			JSONObject devicesObject = appState.getLastResponse().optJSONObject("data");
			// Devices are read unsorted here, and order within an area is set later by sensor
			// number. The area lists exist only if initLocationMap ran first.
			JSONArray devices = devicesObject.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				JSONObject device = devices.getJSONObject(i);

				int deviceAreaNo = device.getInt("deviceAreaNo");
				List<DeviceSchedule> areaSensors = sensorsByArea.get(deviceAreaNo);
				int deviceType = device.getInt("deviceKind");

				int deviceNo = device.getInt("deviceNo");
				String deviceName = device.getString("deviceName");
				DeviceSchedule sensime = null;
				// Device kinds map to sensor kinds: 4→0, 5→1, 6→2, 0x84→18, 19 and 20, and 2→3, or
				// 4, 6 and 5 for an indoor camera. Multi-entry kinds add their earlier entries
				// inside the case and their last one after the switch.
				switch (deviceType) {
				case 0x04:
					sensime = new DeviceSchedule(0, deviceAreaNo, deviceNo, deviceName);
					break;
				case 0x05:
					sensime = new DeviceSchedule(1, deviceAreaNo, deviceNo, deviceName);
					break;
				case 0x06:
					sensime = new DeviceSchedule(2, deviceAreaNo, deviceNo, deviceName);

					break;
				case 0x02:

					if (device.optBoolean("isIndoorCamera", false) == true) {
						sensime = new DeviceSchedule(4, deviceAreaNo, deviceNo, deviceName);

						areaSensors.add(sensime);
						sensime = new DeviceSchedule(6, deviceAreaNo, deviceNo, deviceName); // Temperature

						areaSensors.add(sensime);
						sensime = new DeviceSchedule(5, deviceAreaNo, deviceNo, deviceName); // Sound
					}
					else {
						sensime = new DeviceSchedule(3, deviceAreaNo, deviceNo, deviceName); // Outdoor

					}
					break;
				case 0x84:
					sensime = new DeviceSchedule(18, deviceAreaNo, deviceNo, deviceName);

					areaSensors.add(sensime);
					sensime = new DeviceSchedule(19, deviceAreaNo, deviceNo, deviceName);

					areaSensors.add(sensime);
					sensime = new DeviceSchedule(20, deviceAreaNo, deviceNo, deviceName);
					break;
				default:
					// Other kinds skip the shared add, since their area list may be null.
					continue;
				}
				areaSensors.add(sensime);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private List<TriggeredSensorAdapter.TriggeredSensorItem> buildSensorItems() {
		List<TriggeredSensorAdapter.TriggeredSensorItem> items = new ArrayList<TriggeredSensorAdapter.TriggeredSensorItem>();
		for (Map.Entry<Integer, List<DeviceSchedule>> entry : sensorsByArea.entrySet()) {
			int locationNo = entry.getKey();

			String locationName = "";
			// Area 31 is labelled with the location_other string. An empty name from
			// getLocationName drops the label row but keeps the sensors.
			if (locationNo != 31) {
				locationName = appState.getLocationName(locationNo);
			}
			else {
				locationName = getString(R.string.location_other);
			}
			if (!locationName.isEmpty()) {
				TriggeredSensorAdapter.TriggeredSensorItem item = new TriggeredSensorAdapter.TriggeredSensorItem();
				item.setLabel(getString(R.string.setting_device_location) + " : "
						+ locationName);
				items.add(item);
			}

			List<DeviceSchedule> areaSensors = entry.getValue();
			// Sorted by sensor number; Collections.sort is stable, so entries with equal numbers
			// keep the order in which loadSensors added them.
			Collections.sort(areaSensors, new SensorNoComparator());

			for (DeviceSchedule sensor : areaSensors) {

				sensors.add(sensor);
				String sensorName = sensor.getSensorName();
				switch (sensor.getSensorKind()) {
				case 3:
				case 4:
					sensorName = sensorName.concat(getString(R.string.setting_sensor_motion));
					break;
				case 5:
					sensorName = sensorName.concat(getString(R.string.setting_sensor_sound));
					break;
				case 6:
					sensorName = sensorName.concat(getString(R.string.setting_sensor_temperature));
					break;
				default:
					break;
				}
				TriggeredSensorAdapter.TriggeredSensorItem item = new TriggeredSensorAdapter.TriggeredSensorItem();
				item.setMainText(locationName + " :");
				item.setSubText(sensorName);
				item.setType(sensors.size() - 1);
				items.add(item);
			}

			// Only a kind-3 device gets the extra kind-7 entry, placed at the end of the area-31
			// group with number 0 and an empty name.
			if (this.sensorSchedule.getDeviceKind() == 0x03 && locationNo == 31) {

				sensors.add(new DeviceSchedule(7,
						locationNo, 0,
						""));

				TriggeredSensorAdapter.TriggeredSensorItem item = new TriggeredSensorAdapter.TriggeredSensorItem();
				item.setMainText(getString(R.string.setting_into_wifi));

				item.setType(sensors.size() - 1);
				items.add(item);
			}
		}
		return items;
	}

	private void saveSelectedSensor() {

		// The adapter type of the tapped row is its index into sensors.
		DeviceSchedule sensor = this.sensors.get(this.adapter.getItemType(this.selectedPosition));

		this.sensorSchedule.setSensorKind(sensor.getSensorKind());
		this.sensorSchedule.setSensorAreaNo(sensor.getSensorAreaNo());
		this.sensorSchedule.setSensorNo(sensor.getSensorNo());
		this.sensorSchedule.setSensorName(sensor.getSensorName());

		appState.putData("SmartControlData", this.sensorSchedule);
	}

	@Override
	public void handleResponse(final int requestCode, final int result, final JSONObject data,
			UiEvent event) {
		super.handleResponse(requestCode, result, data, event);

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (result == 200 && null != data) {
					// A successful response rebuilds the whole list from the cached last response,
					// not from data.
					refreshSensorList();
				}
			}
		});
	}

	@Override
	public void onDialogAction(DialogInterface dialog, int buttonId, int dialogId, TransitionParams transitionParams) {
		// The neutral button confirms the kind 5/6 warning from onItemClick, using the
		// selectedPosition saved there; super still runs for every button.
		if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
			this.saveSelectedSensor();
			this.screenController.navigateTo(ScreenId.SMART_CONTROL_INFO);
		}

		super.onDialogAction(dialog, buttonId, dialogId, transitionParams);
	}

	public void refreshSensorList() {

		// initLocationMap has to run before loadSensors, which adds only into the lists it
		// created.
		initLocationMap();
		loadSensors();
		List<TriggeredSensorAdapter.TriggeredSensorItem> items = buildSensorItems();
		this.adapter = new TriggeredSensorAdapter(this, items);
		this.sensorList.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_control_triggered_sensor);

		this.guideText = (TextView) findViewById(R.id.guide);

		this.sensorList = (ListView) findViewById(R.id.sensor_list);
		this.sensorList.setOnItemClickListener(this);

		String locationName = "";
		int locationNo = this.sensorSchedule.getDeviceAreaNo();
		// Area 31, or an empty location name, leaves the subtitle as the device name alone.
		if (locationNo != 31) {
			locationName = appState.getLocationName(locationNo);
		}
		String headerTitle = locationName.isEmpty() ? sensorSchedule.getDeviceName()
				: (locationName + " : " + sensorSchedule.getDeviceName());
		setActionBarSubTitleText(headerTitle);
		this.guideText.setText(getString(R.string.setting_select_the_sensor));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pointedPos, long position) {

		// Rows of type -1 cannot be selected, and the label rows from buildSensorItems set no
		// type.
		if (this.adapter.getItemType(pointedPos) == -1) {
			return;
		}
		this.selectedPosition = pointedPos;

		DeviceSchedule sensor = this.sensors.get(this.adapter.getItemType(this.selectedPosition));
		CameraLogger.logTrace("data.getSensorKind()" + sensor.getSensorKind());

		int sensorKind = sensor.getSensorKind();
		// Kinds 5 and 6 need the warning first, and the dialog id carries the kind.
		if (sensorKind == 5
				|| sensorKind == 6) {

			showTransitionRequest(new TransitionRequest(sensorKind,
					R.string.warning,
					R.string.setting_confirm_indoor_camera_sensor,
					new TransitionParams(R.string.cancel),
					new TransitionParams(R.string.ok)));
		}
		else {
			this.saveSelectedSensor();
			this.screenController.navigateTo(ScreenId.SMART_CONTROL_INFO);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without a cached response the screen goes back and posts HTTP_REQUEST instead of drawing
		// a list.
		if (this.appState.getLastResponse() == null) {
			CameraLogger.logTrace("send HTTP Request");

			this.screenController.goBack();
			this.screenController.postEvent(UiEvent.HTTP_REQUEST);
		}
		else {
			refreshSensorList();
		}
	}

	private class SensorNoComparator implements Comparator<DeviceSchedule> {

		/**
		 * Ascending by sensor number, returning 0 on ties.
		 */
		public int compareSensorNo(DeviceSchedule lhs, DeviceSchedule rhs) {
			int result = 0;
			if (lhs.getSensorNo() > rhs.getSensorNo()) {
				result = 1;
			}
			else if (lhs.getSensorNo() == rhs.getSensorNo()) {
				result = 0;
			}
			else {
				result = -1;
			}
			return result;

		}

		public int compare(DeviceSchedule lhs, DeviceSchedule rhs) {

			return compareSensorNo(lhs, rhs);
		}
	}
}
