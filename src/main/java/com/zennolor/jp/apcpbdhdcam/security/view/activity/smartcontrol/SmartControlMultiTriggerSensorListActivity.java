/*
 * Lists the sensors that can trigger a smart-control scenario and passes the chosen one on.
 * handleSensorResponse takes a sensor list response for request 608 or 708, either delivered
 * through handleResponse or replayed from the cached response in onStart. It turns the response
 * into a list with area header rows and binds it to SensorListAdapter. A tap opens either a
 * mimamori edit screen through saveMimamoriSelection or a scenario edit screen through
 * goToScenarioEdit, depending on the current screen id; kinds 5 and 6 first pass a warning dialog
 * whose neutral button resumes the same path. Data moves between screens through appState keys.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.SensorScenario;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartControlMultiTriggerSensorListActivity extends SmartControlScenarioActivity {

	private ListView sensorListView;
	private TextView noSensorText;
	/**
	 * Device the scenario belongs to, read from appState under SmartControlData, or an empty
	 * DeviceInfo in the other branch of onCreate; a device kind of 3 adds an extra list entry.
	 */
	private DeviceInfo smartControlData;
	/**
	 * Row last tapped, kept so the dialog callback can still act on it after the warning is
	 * confirmed.
	 */
	private DeviceInfo selectedSensor;
	private TextView sensorTitleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_control_multi_trigger_sensor_list_activity);

		noSensorText = (TextView) findViewById(R.id.list_no_sensor_txt);
		sensorListView = (ListView) findViewById(R.id.list_sensor);
		sensorListView.setOnItemClickListener(this);
		// The list and the empty-state text both stay hidden until a response decides which one to
		// show.
		sensorListView.setVisibility(View.GONE);
		noSensorText.setVisibility(View.GONE);
		// Any other screen id takes the mimamori branch, which onItemClick tells apart again
		// through SETTING_MIMAMORI_SELECT_SENS.
		if (screenController.getCurrentScreen() == ScreenId.SMART_CONTROL_MULTI_TRIGGER_SENSOR_LIST) {

			smartControlData = (DeviceInfo) appState.getData("SmartControlData");
			setActionBarBackground(0);
			setActionBarLayout(false, true);
			int textColor = getResources().getColor(R.color.hmdect_text_smart_control);
			setActionBarTitleColor(textColor);
			setActionBarSubTitleColor(textColor);
			setActionBarTitle(R.string.setting_autmation);
			smartControlData = (DeviceInfo) appState.getData("SmartControlData");
			String name = smartControlData.getName();
			int deviceAreaNo = smartControlData.getDeviceAreaNo();
			String sensorAreaText = DeviceInfo.formatLocationLabelWrapped(appState, deviceAreaNo, name, 20, false);
			setActionBarSubTitleText(sensorAreaText);

			sensorTitleText = (TextView) findViewById(R.id.sensor_title_text);
			sensorTitleText.setText(R.string.setting_select_the_sensor);
			sensorTitleText.setTextSize(20);
		} else {
			setSetupTitle();
			setActionBarTitleText(appState.getStringResource(R.string.family_care_settings));
			((TextView) findViewById(R.id.sensor_title_text)).setText(R.string.setting_select_the_sensor);
			smartControlData = new DeviceInfo();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		selectedSensor = (DeviceInfo) sensorListView.getAdapter().getItem(position);

		// Area header rows built in handleSensorResponse set no sensor name, so a tap on one does
		// nothing; the kind-7 entry sets an empty name and stays selectable.
		if (selectedSensor.getSensorName() == null) {
			return;
		}
		boolean showWarning = false;
		if (selectedSensor.getSensorKind() == 5 || selectedSensor.getSensorKind() == 6) {
			showWarning = true;
		}

		// For kinds 5 and 6 the warning dialog uses the sensor kind as its id, and onDialogAction
		// continues without the warning once the neutral button is pressed.
		if (ScreenId.SETTING_MIMAMORI_SELECT_SENS == screenController.getCurrentScreen()) {

			if (showWarning) {
				showTransitionRequest(new TransitionRequest(selectedSensor.getSensorKind(),
						R.string.warning,
						R.string.setting_confirm_indoor_camera_sensor,
						new TransitionParams(R.string.cancel),
						new TransitionParams(R.string.ok)));
			}
			else {
				saveMimamoriSelection();
			}
		}
		else {
			goToScenarioEdit(showWarning);
		}
	}

	@Override
	public void handleResponse(final int requestCode, final int result, final JSONObject data, UiEvent event) {
		super.handleResponse(requestCode, result, data, event);

		// Posted to uiHandler because it touches views; only result 200 with a body is processed,
		// and a JSONException falls back to the no-sensor text.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				if (result == 200 && null != data) {
					try {
						handleSensorResponse(requestCode, result, data);
					}
					catch (JSONException e) {
						e.printStackTrace();
						sensorListView.setVisibility(View.GONE);
						noSensorText.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void handleSensorResponse(int requestCode, int result, JSONObject data) throws JSONException {
		final int responceResult = data.getInt("result");

		// A non-zero result field shows a dialog with id R.string.error, which onDialogAction
		// answers by requesting resource control and going back.
		if (responceResult != 0) {
			CameraLogger.logErrorTrace("invalid response received:" + responceResult);
			String msg = ModelInterface.getInstance().getAppContext().getResources()
					.getString(R.string.setting_communication_error)
					+ "\nRequest:" + requestCode + "\nResult Error:" + responceResult + " (BBIC error)";
			TransitionRequest request = new TransitionRequest(
					R.string.error,
					R.string.setting_error,
					msg,
					new TransitionParams(R.string.ok));

			showTransitionRequest(request);
			return;
		}

		if (requestCode == 608
				|| requestCode == 708) {

			JSONObject jsonResponce = data.optJSONObject("data");
			List<DeviceInfo> sensorList = null;

			// For device kind 3 a missing data object does not stop here, so the list still gets
			// its kind-7 entry below.
			if (null == jsonResponce) {
				CameraLogger.logTrace("data is null");
				if (smartControlData.getDeviceKind() == 3) {

				}
				else {
					noSensorText.setText(R.string.no_devices);
					sensorListView.setVisibility(View.GONE);
					noSensorText.setVisibility(View.VISIBLE);
					return;
				}
			}

			// The sensors come from appState, not from the response. For kind 3 a null list
			// becomes empty, so only the extra entry is shown.
			sensorList = this.appState.getSensorList();
			if (null == sensorList || sensorList.isEmpty()) {
				if (smartControlData.getDeviceKind() == 3) {
					if (sensorList == null) {
						sensorList = new ArrayList<DeviceInfo>();
					}
				}
				else {
					CameraLogger.logTrace("data is null");
					TextView textView = (TextView) findViewById(R.id.list_no_sensor_txt);
					textView.setText(R.string.no_devices);
					sensorListView.setVisibility(View.GONE);
					noSensorText.setVisibility(View.VISIBLE);
					return;
				}
			}
			sensorListView.setVisibility(View.VISIBLE);
			Context context = ModelInterface.getInstance().getAppContext();
			View view = new View(context);
			sensorListView.addFooterView(view, null, true);
			noSensorText.setVisibility(View.GONE);
			// Headers go into a copy, so the list held by appState stays without them.
			List<DeviceInfo> tempList = new ArrayList<DeviceInfo>(sensorList);

			// Insert an area header in front of each group of sensors
			int currentArea = -1;
			// Inserting at i moves the current sensor to i+1, which the next pass reads with the
			// same area and so skips. Example with areas [1,1,2]: i=0 gives [H1,s,s,s2], and i=3
			// then gives [H1,s,s,H2,s2].
			for (int i = 0; i < tempList.size(); i++) {
				int areaNo = tempList.get(i).getSensorAreaNo();
				if (currentArea != areaNo
						&& (currentArea != 255 || areaNo != 31)) {
					DeviceInfo sensorHeader = new DeviceInfo();
					sensorHeader.setEnabled(true);
					if (areaNo == 255) {
						sensorHeader.setSensorAreaNo(31); // other
					}
					else {
						sensorHeader.setSensorAreaNo(areaNo);
					}
					tempList.add(i, sensorHeader);
				}
				currentArea = areaNo;
			}
			// Kind 3 devices get an extra kind-7 entry at the very top, ahead of every header,
			// with area 31, sensor number 0 and an empty name.
			if (smartControlData.getDeviceKind() == 3) {
				DeviceInfo sensorHeader = new DeviceInfo();
				sensorHeader.setSensorAreaNo(31);
				sensorHeader.setSensorKind(7);
				sensorHeader.setSensorName("");
				sensorHeader.setSensorNo(0);
				tempList.add(0, sensorHeader);
			}
			sensorListView.setAdapter(new SensorListAdapter(this, tempList));
		}
		else {
			CameraLogger.logTrace("invalid reqCode:" + requestCode);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the cached list on back stops onStart from replaying an old list the next
			// time this screen starts.
			appState.setSensorList(null);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		// On the mimamori screen id the activity steps back as soon as it starts. Otherwise a
		// cached response and a non-empty sensor list are replayed as request 708 with result 200;
		// with nothing cached, only recordUserInteraction runs.
		if (screenController.getCurrentScreen() == ScreenId.SETTING_MIMAMORI_SELECT_SENS) {
			screenController.goBack();
		}
		else {
			try {
				JSONObject lastResponse = appState.getLastResponse();
				List<DeviceInfo> sensors = appState.getSensorList();
				if (lastResponse != null && sensors != null && sensors.size() > 0) {
					handleSensorResponse(708, 200, lastResponse);
				}
				else {
					recordUserInteraction();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDialogAction(DialogInterface dialog, int buttonId, int dialogId, TransitionParams transitionParams) {

		// Error dialogs from handleSensorResponse leave the screen: resource control 6 is
		// requested with START_HOMESECURITY_TOP and the screen goes back. This is skipped while
		// sessionManager reports the resource locked, and a JSONException leaves the screen in
		// place.
		if (dialogId == R.string.error) {
			dialog.dismiss();
			if (!sessionManager.isResourceLocked()) {
				ResourceControl resourceControl = ResourceControl.getInstance();
				try {
					resourceControl.requestResourceControl(6, UiEvent.START_HOMESECURITY_TOP);
					screenController.goBack();
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return;
		}

		// The neutral button confirms the kind 5/6 warning, and selectedSensor still holds the
		// tapped row.
		if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
			if (ScreenId.SETTING_MIMAMORI_SELECT_SENS == screenController.getCurrentScreen()) {
				saveMimamoriSelection();
			}
			else {
				goToScenarioEdit(false);
			}
		}
	}

	public void saveMimamoriSelection() {
		try {
			JSONObject settingsMap = new JSONObject();
			// Fixed values for a new entry: week 127 sets all seven low bits, and the start and
			// end times are both 00:00:00.
			settingsMap.put("mimamoriNo", 255);
			settingsMap.put("sensorKind", selectedSensor.getSensorKind());
			settingsMap.put("sensorNo", selectedSensor.getSensorNo());
			settingsMap.put("noticeCondition", 2);
			settingsMap.put("week", 127);
			settingsMap.put("startingTime", "00:00:00");
			settingsMap.put("endingTime", "00:00:00");
			settingsMap.put("enable", true);
			settingsMap.put("updateInAct", 1);
			settingsMap.put("sensorAreaNo", selectedSensor.getSensorAreaNo());
			settingsMap.put("sensorName", selectedSensor.getSensorName());

			// The map reaches the edit screen only through appState, so it has to be stored before
			// navigating.
			appState.setRequestJson(settingsMap);
			screenController.navigateTo(ScreenId.SETTING_MIMAMORI_EDIT);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void goToScenarioEdit(boolean showWarning) {

		if (showWarning) {
			showTransitionRequest(new TransitionRequest(selectedSensor.getSensorKind(),
					R.string.warning,
					R.string.setting_confirm_indoor_camera_sensor,
					new TransitionParams(R.string.cancel),
					new TransitionParams(R.string.ok)));
		}
		else {
			// SmartControlData is written back so the edit screen finds the same device.
			appState.putData("SmartControlData", smartControlData);
			SensorScenario data = new SensorScenario();
			data.setScenarioKind(3);
			data.setSensorAreaNo(selectedSensor.getSensorAreaNo());
			data.setSensorName(selectedSensor.getSensorName());
			data.setSensorNo(selectedSensor.getSensorNo());
			data.setSensorKind(selectedSensor.getSensorKind());
			data.enable = true;
			appState.putData("SmartControlScenarioEdit", data);
			// The list is left with goBack before the edit screen is opened.
			screenController.goBack();
			screenController.navigateTo(ScreenId.SMART_CONTROL_MULTI_TRIGGER_SCENARIO_EDIT);
		}
	}
}
