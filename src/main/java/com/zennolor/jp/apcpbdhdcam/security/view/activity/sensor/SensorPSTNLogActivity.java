/*
 * Shows the calling log. onCreate shows the empty-state text, switches appController to
 * SENSOR_PSTN_CALLING_LOG and posts HTTP_REQUEST. handleResponse posts the reply to handler.
 * handleCallingLogs orders callingLogs by operationDate, replaces each destination number with its
 * name from destinationList and fills a SensorPstnAdapter. Each row reuses SecuritySettings: token
 * holds the number or name, serverUrl the formatted time and startHour the result code.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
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

public class SensorPSTNLogActivity extends SensorBaseActivity implements
		View.OnClickListener
{
	private TextView noItemText = null;
	private ListView callingLogList = null;
	private Button updateButton = null;

	// Returns the registered name for the number, or the number itself when none is set.
	private String findDestinationName(JSONArray destinationList, String number)
	{
		// The null-list check comes first, so a null list with a null number returns null, while a
		// list with a null number returns "".
		if (null == destinationList) {
			return number;
		}

		if (null == number) {
			return "";
		}

		for (int i = 0; i < destinationList.length(); ++i)
		{
			JSONObject destination = destinationList.optJSONObject(i);

			String destinationNo = CameraSettings.getStringOrDefault(destination, "number", "");
			// The first matching entry wins, and an empty or absent name falls back to the number.
			// For example, number "123" with an entry whose number is "123" and name is "" returns
			// "123".
			if (number.equals(destinationNo)) {
				String name = CameraSettings.getStringOrDefault(destination, "name", "");
				return name.isEmpty() ? number : name;
			}
		}

		return number;
	}

	private void handleCallingLogs(final int responseId, final JSONObject response)
	{
		// A null response or a non-200 code leaves only the no-item text visible.
		if (null == response || 200 != responseId) {
			callingLogList.setVisibility(View.GONE);
			noItemText.setVisibility(View.VISIBLE);
			return;
		}

		try {
			JSONObject data = response.getJSONObject("data");
			JSONArray rowDataArray = data.getJSONArray("callingLogs");

			// optJSONArray gives null when destinationList is absent, and findDestinationName then
			// keeps every number as it is.
			JSONArray destinationList = data.optJSONArray("destinationList");

			JSONArray sortedLogs = NetworkJsonBuilder.sortJsonByKeyDesc(rowDataArray,
					"operationDate");

			if (null == sortedLogs || 0 >= sortedLogs.length()) {
				callingLogList.setVisibility(View.GONE);
				noItemText.setVisibility(View.VISIBLE);
				return;
			}
			else {
				// The views switch to the list before the rows are built. A JSONException while
				// building is caught below and switches them back.
				noItemText.setVisibility(View.GONE);
				callingLogList.setVisibility(View.VISIBLE);
			}

			List<SecuritySettings> callingLogs = new ArrayList<SecuritySettings>();
			for (int i = 0; i < sortedLogs.length(); ++i)
			{
				JSONObject rowData = sortedLogs.getJSONObject(i);
				SecuritySettings callingLog = new SecuritySettings();
				// A row without destination gets "", which also matches a list entry that has no
				// number.
				String number = CameraSettings.getStringOrDefault(rowData, "destination", "");
				number = findDestinationName(destinationList, number);
				callingLog.setToken(number);
				boolean isValidTime = CameraSettings.getBooleanOrDefault(rowData, "reliabilityOfTime", false);
				String dateTime = CameraSettings.formatDateTimeString(
						CameraSettings.getStringOrDefault(rowData, "operationDate", ""), isValidTime);
				callingLog.setServerUrl(dateTime);
				// A missing result is stored as 0.
				int result = CameraSettings.getIntOrDefault(rowData, "result", 0);
				callingLog.setStartHour(result);
				callingLogs.add(callingLog);
			}

			SensorPstnAdapter adapter = new SensorPstnAdapter(getApplicationContext(), callingLogs);
			callingLogList.setAdapter(adapter);
		}
		catch (JSONException e) {
			e.printStackTrace();
			callingLogList.setVisibility(View.GONE);
			noItemText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handleResponse(final int requestCode, final int responseCode, final JSONObject response,
	                           final UiEvent event)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				handleCallingLogs(responseCode, response);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setSensorCallingLogTitle();

		setContentView(R.layout.sensor_pstn_log);

		updateButton = (Button) findViewById(R.id.update);
		updateButton.setOnClickListener(this);

		callingLogList = (ListView) findViewById(R.id.list_sensor_calling);
		// The screen starts in the empty state until handleCallingLogs shows the list.
		callingLogList.setVisibility(View.GONE);

		noItemText = (TextView) findViewById(R.id.list_no_item_text);
		noItemText.setVisibility(View.VISIBLE);

		// A finishing activity skips the screen switch and the request.
		if (this.isFinishing()) {
			return;
		}

		appController.showScreen(ScreenId.SENSOR_PSTN_CALLING_LOG);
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
			case R.id.update:
				// The update button resets to the empty state and repeats the onCreate request
				// sequence.
				callingLogList.setVisibility(View.GONE);
				noItemText.setVisibility(View.VISIBLE);
				appController.showScreen(ScreenId.SENSOR_PSTN_CALLING_LOG);
				appController.postEvent(UiEvent.HTTP_REQUEST);
				break;
			default:
				break;
		}
	}
}
