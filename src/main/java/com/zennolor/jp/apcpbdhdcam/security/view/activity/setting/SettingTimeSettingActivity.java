/*
 * Shows the base unit's clock next to the phone's live clock, and lets the user either set the
 * base unit to the phone time or pick a synchronized smartphone. onCreate sends the first request
 * and starts a one-second clock loop. Replies go through handleResponse to applyTimeResponse,
 * which fills in the base unit time and phone list from a "data" object, or copies the phone time
 * across for a set reply. Both buttons store a body built by requestSyncSettings from syncMode and
 * selectedPhoneId, set the refresh view key, then call setHttpRequestCommand. showTimeFormat is
 * computed once in onCreate and controls how each clock tick is formatted.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SettingTimeSettingActivity extends SettingActivity implements View.OnClickListener {

	private JSONObject responseData  = null;
	private String[]   phoneNames    = null;
	private int[]      phoneIds      = null;
	/**
	 * 0 (EXECUTED_MANUAL) when the user asked to adjust to the phone time, 1 after confirming a
	 * smartphone. applyTimeResponse copies the phone time only in mode 0.
	 */
	private int        syncMode      = 0;
	private final int  EXECUTED_MANUAL = 0;
	/**
	 * Phone id sent in sync requests. It changes only when the dialog's OK is pressed or a reply
	 * lists phones.
	 */
	private int        selectedPhoneId  = 0;
	/**
	 * Row preselected when the smartphone dialog opens.
	 */
	private int        selectedIndex    = 0;
	private final int  TIMER_INTERVAL   = 1000; //One Second.
	private Handler    timerHandler     = new Handler();
	private Runnable   clockRunnable    = null;
	private TextView   baseUnitTimeView       = null;
	private TextView   smartphoneTimeView     = null;
	private Button     adjustmentButton       = null;
	private Button     smartphoneButton       = null;
	private String     currentTime            = null;
	private String     selectedPhoneName      = null;
	private int        showTimeFormat         = 0;
	/**
	 * Phone id picked in the dialog but not yet committed with OK.
	 */
	private int        confirmedSmartphoneId   = 0;
	private int        syncPhoneIndex          = 0;
	protected NetworkJsonBuilder request      = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.setting_time_setting);
		setContentView(R.layout.setting_time_setting_activity);

		baseUnitTimeView   = (TextView) findViewById(R.id.base_unit_time);
		smartphoneTimeView = (TextView) findViewById(R.id.smartphone_time);
		adjustmentButton = (Button)findViewById(R.id.adjustment);
		smartphoneButton = (Button)findViewById(R.id.smartphone);
		smartphoneTimeView.setText(currentTime);
		adjustmentButton.setOnClickListener(this);
		smartphoneButton.setOnClickListener(this);
		request = NetworkJsonBuilder.getInstance();
		// When the activity is finishing, the views are wired but no request is sent and the clock
		// loop is not started.
		if (isFinishing()) {
			return;
		}
		setHttpRequestCommand();
		currentTime = getCurrentTimeString();
		// The display format is decided here from a single formatted sample of the current time.
		showTimeFormat = timeFormatSwitching(CameraSettings.formatDateDisplay(currentTime));
		startClockTimer();
	}


	public void startClockTimer() {
		// Each run reads the clock again, formats it with showTimeFormat and reposts itself 1000
		// ms later, so the first update appears one second after start.
		clockRunnable = new Runnable() {
			public void run() {
				String tmp_time = getCurrentTimeString();
				tmp_time = setTimeFormat(tmp_time);
				smartphoneTimeView.setText(tmp_time);
				//Loops.
				timerHandler.postDelayed(this, TIMER_INTERVAL);
			}
		};

		timerHandler.postDelayed(clockRunnable, TIMER_INTERVAL);
	}

	private String getCurrentTimeString(){
		Time now = new Time();
		now.setToNow();
		// Time.month is 0-based, hence the +1. Fields are zero-padded, so month 0 gives "01" and 9
		// seconds gives "09". The result is also stored in currentTime.
		String result = String.format("%04d-%02d-%02d %02d:%02d:%02d", now.year, now.month + 1, now.monthDay, now.hour, now.minute, now.second);
		currentTime = result;
		return currentTime;
	}

	private String appendTimeFormat(String time, String suffix){
		StringBuilder sb = new StringBuilder(32);
		sb.append(time).append(suffix);
		return new String(sb);
	}

	private void requestSyncSettings() {
		JSONObject json = new JSONObject();
		try {
			// If building fails, the empty JSONObject created above is stored instead.
			json = request.buildSyncSettingsJson(syncMode, selectedPhoneId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This only stores the body; callers send it afterwards with setHttpRequestCommand.
		appSettings.setRequestJson(json);
	}

	private void applyTimeResponse(int httpStatus, JSONObject response) {
		// A null body, or a missing or non-integer "result", is ignored silently. The result is
		// logged but does not change how the reply is handled.
		if (response == null) {
			return;
		}
		int resResult;
		try {
			resResult = response.getInt("result");
		} catch (JSONException e) {
			return;
		}
		try {
			// Only HTTP 200 is handled; any other status has no effect.
			switch (httpStatus) {
			case HttpURLConnection.HTTP_OK:
				CameraLogger.logTrace("httpStatus:"+httpStatus);
				CameraLogger.logTrace("resResult:"+resResult);
				// Obtain Information About The Camera.
				if(response.has("data")){
					CameraLogger.logTrace("622受信結果");
					responseData  = response.getJSONObject("data");
					String time   = responseData.getString("time");
					// ":00" is appended as a seconds field before formatting.
					baseUnitTimeView.setText(CameraSettings.formatDateDisplay(time + ":00"));
					// Get time list.
					JSONArray list = responseData.getJSONArray("syncronizedPhoneList");
					// With no synchronized phones, the button shows the none label and stops
					// responding, and phoneNames keeps its previous value.
					if(list.length() == 0){
						smartphoneButton.setText(R.string.setting_time_setting_none);
						smartphoneButton.setClickable(false);
					}else{
						phoneNames= new String[list.length()];
						phoneIds  = new int[list.length()];
						for(int i = 0;i < list.length();i++ ){
							JSONObject smartphones = list.getJSONObject(i);
							phoneNames[i] = smartphones.getString("phone");
							if(phoneNames[i].isEmpty()) {
								phoneNames[i] = getString(R.string.setting_device_kind_smartphone);
							}
							phoneIds[i] = smartphones.getInt("id");
						}
						syncPhoneIndex = 0;
						// The synchronized phone defaults to the first listed phone, and if it
						// matches none of the ids the index stays 0. Example: ids [5, 9] with
						// syncronizedPhone 9 give index 1, so phone 9 becomes the selected,
						// confirmed and preselected phone.
						int selectedPhone = responseData.optInt("syncronizedPhone",phoneIds[syncPhoneIndex]);
						for(int j = 0;j < phoneIds.length;j++){
							if(selectedPhone == phoneIds[j]) {
								syncPhoneIndex = j;
								break;
							}
						}
						selectedPhoneName = phoneNames[syncPhoneIndex];
						smartphoneButton.setText(selectedPhoneName);
						confirmedSmartphoneId = phoneIds[syncPhoneIndex];
						selectedPhoneId = confirmedSmartphoneId;
						selectedIndex = syncPhoneIndex;
					}
				}else{
					// Only a manual adjustment copies the phone clock shown on screen into the
					// base unit time.
					if (syncMode == EXECUTED_MANUAL) {
						baseUnitTimeView.setText(smartphoneTimeView.getText());
					}
					CameraLogger.logTrace("623受信結果");
				}
				break;
			}
		} catch (JSONException e) {
			CameraLogger.logError("e is " + e);
		}
	}
	// Determine the time format: 0 = 24-hour, 1 = ends with a non-digit, 2 = ends with a digit.
	private int timeFormatSwitching(String time){
		int timeFormat = 0;
		if(CameraSettings.is24HourFormat() == true){
			timeFormat = 0;
		}else{
			// Only the final character of the formatted sample is examined.
			String lastChar = time.substring(time.length()-1);
			if(lastChar.matches("^[0-9]+$")){
				timeFormat = 2;
			}else{
				timeFormat = 1;
			}
		}
		return timeFormat;
	}

	// Format the time for the current display format.
	private String setTimeFormat(String timeValue){
		String time = CameraSettings.formatDateDisplay(timeValue);
		//According to the change time format
		switch(showTimeFormat){
		case 0:
			time = CameraSettings.formatDateDisplay(timeValue);
			break;
		case 1:
			// Case 1 scans backwards for the last digit, so num becomes the count of trailing
			// non-digit characters (1 if no digit is found). For text ending "30 PM", the scan
			// stops at '0' with i = 4, giving num = 3. The text splits into "...30" and " PM", and
			// appendTimeFormat joins them back.
			char[] value = CameraSettings.formatDateDisplay(timeValue).toCharArray();
			int num = 1;
			for(int i = 1; i < value.length ;i++ ){
				String newValue = String.valueOf(value[value.length-i]);
				if(newValue.matches("^[0-9]+$")){
					num = i-1;
					break;
				}
			}
			String month = CameraSettings.formatDateDisplay(timeValue).substring(CameraSettings.formatDateDisplay(timeValue).length()- num);
			time = appendTimeFormat(CameraSettings.formatDateDisplay(timeValue).substring(0,CameraSettings.formatDateDisplay(timeValue).length()- num), month);
			break;
		case 2:
			time = CameraSettings.formatDateDisplay(timeValue);
			break;
		}
		return time;
	}

	@Override
	public void handleResponse(final int requestCode, final int httpStatus,final JSONObject response, UiEvent event) {
		// The base class handles the response first, and the screen update is then posted to the
		// handler.
		super.handleResponse(requestCode, httpStatus, response, event);
		handler.post(new Runnable() {
			@Override
			public void run() {
				applyTimeResponse(httpStatus, response);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adjustment:
			// A manual adjustment sends the last committed selectedPhoneId along with mode 0.
			syncMode = EXECUTED_MANUAL;
			requestSyncSettings();
			appController.setViewKey(ScreenId.SETTING_TIME_SETTING_REFLESH);
			setHttpRequestCommand();
			break;

		case R.id.smartphone:
			// Popup menu to select Smartphone.
			AlertDialog.Builder menu = new AlertDialog.Builder(SettingTimeSettingActivity.this);
			menu.setTitle(R.string.setting_time_setting_select_smartphone);
			// Tapping a row only records a pending choice. selectedIndex moves even if the dialog
			// is dismissed, while selectedPhoneId keeps the last committed id.
			menu.setSingleChoiceItems(phoneNames, selectedIndex,
					// Item to choose the smartphone by pressing.
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectedPhoneName = phoneNames[which];
							confirmedSmartphoneId = phoneIds[which];
							selectedIndex = which;
						}
					});
			// Methods executed according to the selected (set button).
			menu.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					smartphoneButton.setText(selectedPhoneName);
					// OK commits the pending choice in smartphone sync mode 1 and sends it.
					syncMode = 1;
					selectedPhoneId = confirmedSmartphoneId;
					requestSyncSettings();
					appController.setViewKey(ScreenId.SETTING_TIME_SETTING_REFLESH);
					setHttpRequestCommand();
				}
			});
			menu.create().show();
			break;
		}
	}

}
