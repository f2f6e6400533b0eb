/*
 * Shows the event log of one sensor. onCreate reads the selected device from appSettings'
 * SecuritySettings, shows its image, area and name, then posts HTTP_REQUEST to appController.
 * handleResponse posts the reply to handler, and handleEventLog orders eventLogs with
 * sortJsonByKeyDesc on operationDate and fills a SensorInfoAdapter. SecuritySettings fields serve
 * as carriers: mode holds the device kind, sensitivity the area number and password the device
 * name. Each row stores its time in serverUrl, alert kind in level and alert mode in duration. The
 * update button hides the views and requests again.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecuritySettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorInfoActivity extends SensorBaseActivity implements
		View.OnClickListener
{
	private ListView sensorList = null;
	private Button updateButton = null;
	private TextView noItemText = null;

	/**
	 * Maps the device kind number to a drawable. 20 and 21 share one image, while 16 and 17 set
	 * the garage image and return at once. Unlisted kinds log an error and leave the ImageView as
	 * the layout set it.
	 */
	private void showSensorImage(int sensorType)
	{
		ImageView sensorImage = (ImageView) findViewById(R.id.sensor_info_image);

		int imageResourceId = 0;
		switch (sensorType) {

			case 5:
				imageResourceId = R.drawable.title_sensorhistory;
				break;
			case 6:
				imageResourceId = R.drawable.sal_motion;
				break;
			case 10:
				imageResourceId = R.drawable.sal_waterleak;
				break;
			case 4:
				imageResourceId = R.drawable.sal_window;
				break;
			case 18:
				imageResourceId = R.drawable.sal_sensorlight;
				break;
			case 20:
			case 21:
				imageResourceId = R.drawable.sal_smartswitch;
				break;
			case 13:
				imageResourceId = R.drawable.sal_bub;
				break;
			case 9:
				imageResourceId = R.drawable.sal_kcr;
				break;
			case 11:
				imageResourceId = R.drawable.sal_glassbreak;
				break;
			case 2:
				imageResourceId = R.drawable.sal_camera;
				break;
			case 132:
				imageResourceId = R.drawable.hdcam_sal_hdcam_lightblue;
				break;
			case 16:
			case 17:
				sensorImage.setImageResource(R.drawable.sal_garagesensor);
				return;
			default:
				CameraLogger.logErrorTrace("invalid case:" + sensorType);
				return;
		}

		sensorImage.setImageResource(imageResourceId);
	}

	/**
	 * A null response or a non-200 code only shows noItemText; the list and button keep their
	 * current visibility. Missing data, eventLogs or deviceKind makes the get calls throw
	 * JSONException, which the caller only prints.
	 */
	private void handleEventLog(final int responseId, final JSONObject response) throws JSONException
	{
		if (null == response || 200 != responseId) {
			noItemText.setVisibility(View.VISIBLE);
			return;
		}

		JSONObject data = response.getJSONObject("data");

		JSONArray sortedLogs = NetworkJsonBuilder.sortJsonByKeyDesc(data.getJSONArray("eventLogs"), "operationDate");

		// An empty or null sorted array hides the list and the update button, leaving just the
		// no-item text.
		if (null == sortedLogs || 0 >= sortedLogs.length()) {
			sensorList.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			noItemText.setVisibility(View.VISIBLE);
			return;
		}

		List<SecuritySettings> sensorInfoList = new ArrayList<SecuritySettings>();
		// deviceKind is read once from data, so every row gets the same mode value.
		int deviceKind = data.getInt("deviceKind");
		for (int i = 0; i < sortedLogs.length(); ++i)
		{
			JSONObject rowData = sortedLogs.getJSONObject(i);
			SecuritySettings sensorInfo = new SecuritySettings();

			// reliabilityOfTime defaults to false and operationDate to an empty string when
			// absent; both go to formatDateTimeString.
			boolean isValidTime = CameraSettings.getBooleanOrDefault(rowData, "reliabilityOfTime", false);
			String dateTime = CameraSettings.formatDateTimeString(
					CameraSettings.getStringOrDefault(rowData, "operationDate", ""), isValidTime);
			sensorInfo.setServerUrl(dateTime);
			int alertKind = CameraSettings.getIntOrDefault(rowData, "alertKind", 0);
			sensorInfo.setLevel(alertKind);
			int alertMode = CameraSettings.getIntOrDefault(rowData, "alertMode", 0);
			sensorInfo.setDuration(alertMode);
			sensorInfo.setMode(deviceKind);
			sensorInfoList.add(sensorInfo);
		}

		SensorInfoAdapter adapter = new SensorInfoAdapter(getApplicationContext(), sensorInfoList);
		sensorList.setAdapter(adapter);
		sensorList.setVisibility(View.VISIBLE);
		updateButton.setVisibility(View.VISIBLE);
		noItemText.setVisibility(View.GONE);
	}

	/**
	 * Labels longer than 20 characters are cut to 17 plus a three-character ellipsis, so the
	 * result is 20 long. For example, a 25-character name keeps its first 17 characters.
	 */
	private String shortenLabel(String label)
	{
		if (20 < label.length()) {
			label = label.substring(0, 17) + "・・・";
		}
		return label;
	}

	@Override
	public void handleResponse(final int requestCode, final int responseCode, final JSONObject response,
	                           final UiEvent event)
	{
		// Posting to handler makes handleEventLog, which changes views, run on handler's thread. A
		// JSONException is printed and the views stay as they were.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					handleEventLog(responseCode, response);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setSensorEventLogTitle();
		setContentView(R.layout.sensor_info);

		sensorList = (ListView) findViewById(R.id.list_sensor_info);
		updateButton = (Button) findViewById(R.id.list_update);
		updateButton.setOnClickListener(this);
		noItemText = (TextView) findViewById(R.id.list_no_item_text);

		SecuritySettings sensorInfo = appSettings.getSecuritySettings();
		// With no selected sensor it switches to SENSOR_RECORD_INFO, but the HTTP_REQUEST below is
		// still posted.
		if (null == sensorInfo) {
			appController.showScreen(ScreenId.SENSOR_RECORD_INFO);
		}
		else {
			int mode = sensorInfo.getMode();
			showSensorImage(mode);

			int deviceAreaNo = sensorInfo.getSensitivity();
			CameraLogger.logTrace("deviceAreaNo:" + deviceAreaNo);
			String deviceAreaName;
			// Area number 31 hides the area label, 255 shows the base_unit string, and any other
			// number is looked up with getAreaName.
			if (31 == deviceAreaNo) {
				deviceAreaName = "";
				findViewById(R.id.device_area_name).setVisibility(View.GONE);
			}
			else if (255 == deviceAreaNo) {
				deviceAreaName = getString(R.string.base_unit);
			}
			else {
				deviceAreaName = appSettings.getAreaName(deviceAreaNo);
			}
			String deviceName = sensorInfo.getPassword();

			CameraLogger.logTrace("deviceAreaName:" + deviceAreaName + ", deviceName" + deviceName);
			((TextView) findViewById(R.id.device_area_name)).setText(shortenLabel(deviceAreaName));
			((TextView) findViewById(R.id.device_name)).setText(shortenLabel(deviceName));
			// A finishing activity skips the request.
			if (this.isFinishing()) {
				return;
			}
		}

		appController.postEvent(UiEvent.HTTP_REQUEST);
	}

	@Override
	public void verifyLink()
	{
	}

	@Override
	public void onGeofenceToggled()
	{
		super.onGeofenceToggled();
	}

	@Override
	public void onGeofenceEditClicked()
	{
		super.onGeofenceEditClicked();
	}

	@Override
	public void onTemperatureHelpClick()
	{
		super.onTemperatureHelpClick();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.list_update:
				// All three views stay hidden until the next response makes handleEventLog pick
				// which to show.
				sensorList.setVisibility(View.GONE);
				updateButton.setVisibility(View.GONE);
				noItemText.setVisibility(View.GONE);
				appController.postEvent(UiEvent.HTTP_REQUEST);
				break;
			default:
				CameraLogger.logErrorTrace("invalid case:" + view.getId());
				break;
		}
	}
}
