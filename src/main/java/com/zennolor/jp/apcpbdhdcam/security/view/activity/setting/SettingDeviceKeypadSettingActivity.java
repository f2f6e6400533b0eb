/*
 * Edits three keypad options, show-arm status, talking notification and key tone, for the device
 * given by deviceKind and deviceNo in apiRequest. onResume loads the three flags from apiRequest
 * into the fields and toggles, and onCheckedChanged keeps the fields in step with the toggles.
 * Pressing OK sends them with request 715; a reply with result 0 writes the flags back to
 * apiRequest and goes back, while any other result shows an error dialog. The talking-notification
 * row is hidden for area codes FR, TW and C.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceKeypadSettingActivity extends SettingActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Current toggle states, written by onCheckedChanged and sent in request 715.
	 */
	private boolean showArmStatus;
	private boolean talkingNotification;
	private boolean keyTone;
	// UI elements
	private LinearLayout keypadSettingLayout;
	private ToggleButton showArmToggle;
	private ToggleButton talkingNotificationToggle;
	private ToggleButton keyToneToggle;
	private Button okButton;
	
	/**
	 *	キーパッドの設定をセットする
	 */
	private void sendKeypadSettings(int state) {
		CameraLogger.logTrace("makeRequestData_state_" + state);
		// deviceKind and deviceNo must already be stored in apiRequest as Integer; a missing value
		// makes the unboxing throw NullPointerException.
		int deviceKind = (Integer) apiRequest.getValue("deviceKind");
		int deviceNo = (Integer) apiRequest.getValue("deviceNo");
		
		JSONObject request = new JSONObject();
		
		try {
			switch (state) {
			// Only 715 builds a body and sets the request id; 716 returns without sending.
			case 715:
				apiRequest.setRequestId(715);
				request.put("deviceKind", deviceKind);
				request.put("deviceNo", deviceNo);
				// These JSON keys match the apiRequest keys that onResume reads and
				// handleSaveResponse writes back.
				request.put("ShowArm", showArmStatus);
				request.put("TTSSetting", talkingNotification);
				request.put("KeyTone", keyTone);
				break;
			case 716:
				return;
			default:
				break;
			}
			apiRequest.setRequestBody(request);
			setHttpRequestCommand();;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * キーパッドの設定のレスポンスを処理する
	 */
	private void handleSaveResponse(int url_state, int httpStatus, JSONObject response) throws JSONException {
		// get result
		int resResult = 10002;
		try {
			if (response != null) {
				resResult = response.getInt("result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		CameraLogger.logTrace("httpStatus:" + httpStatus);
		CameraLogger.logTrace("resResult:" + resResult);
		
		// 716 stops here; 715 and any unexpected id go on to check the result, the latter after
		// logging.
		switch (url_state) {
		case 716:
			return;
		case 715:
			break;
		default:
			CameraLogger.logErrorTrace("invalid case:" + url_state);
			break;
		}

		// Result is read again here, so a body is required; handleResponse only calls in with HTTP
		// 200 and a non-null response.
		int result = response.getInt("result");
		if (result == 0) {
			// Storing the sent flags in apiRequest means the next onResume loads the saved values.
			apiRequest.putValue("ShowArm", Boolean.valueOf(showArmStatus));
			apiRequest.putValue("TTSSetting", Boolean.valueOf(talkingNotification));
			apiRequest.putValue("KeyTone", Boolean.valueOf(keyTone));
			screenController.setCurrentScreenId(ScreenId.SETTING_DEVICE_KEYPAD);
			screenController.sendEvent(UiEvent.BACK);
			apiRequest.setResponseData(null);
		} else {
			CameraLogger.logErrorTrace("invalid response received:" + result);
			int param = R.string.setting_error_setting_change;
			TransitionRequest request = new TransitionRequest(R.string.error, param, new TransitionParams(R.string.ok));
			appController.showTransition(request);
		}
	}

	@Override
	public void handleResponse(final int reqId, final int httpStatus, final JSONObject response, final UiEvent uiEvent) {
		super.handleResponse(reqId, httpStatus, response, uiEvent);

		handler.post(new Runnable() {

			@Override
			public void run() {
				// Progress is hidden for every reply; non-200 or empty replies are otherwise
				// ignored.
				screenController.hideProgress();
				if (httpStatus == HttpURLConnection.HTTP_OK && response != null) {
					try {
						handleSaveResponse(reqId, httpStatus, response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.button_show_arm_status:
			this.showArmStatus = isChecked;
			break;
		case R.id.button_talking_notification:
			this.talkingNotification = isChecked;
			break;
		case R.id.button_key_tone:
			this.keyTone = isChecked;
			break;
		default:
			CameraLogger.logErrorTrace("ToggleBtn invalid case:" + buttonView.getId());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ok:
			sendKeypadSettings(715);
			break;
		default:
			CameraLogger.logErrorTrace("invalid case:" + id);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarLayout(false, true);
		setActionBarTitle(R.string.setting_device_setting);
		setContentView(R.layout.setting_device_keypad_setting_activity);
		// keypad_setting
		keypadSettingLayout = (LinearLayout) findViewById(R.id.keypad_setting);
		showArmToggle = (ToggleButton) findViewById(R.id.button_show_arm_status);
		talkingNotificationToggle = (ToggleButton) findViewById(R.id.button_talking_notification);
		keyToneToggle = (ToggleButton) findViewById(R.id.button_key_tone);
		okButton = (Button) findViewById(R.id.ok);
		showArmToggle.setOnCheckedChangeListener(this);
		talkingNotificationToggle.setOnCheckedChangeListener(this);
		keyToneToggle.setOnCheckedChangeListener(this);
		okButton.setOnClickListener(this);
		final int areaCode = apiRequest.getAreaCode();
		// For these area codes the row is hidden, but its flag is still loaded and sent.
		if (areaCode == AREA_CODE.FR.getCode() ||
			areaCode == AREA_CODE.TW.getCode() ||
			areaCode == AREA_CODE.C.getCode()) {
			View talkingNotificationLayout = findViewById(R.id.layout_talking_notification);
			talkingNotificationLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setActionBarSubTitle(R.string.setting_keypad_settings);
		keypadSettingLayout.setVisibility(View.VISIBLE);
		// These casts unbox, so ShowArm, TTSSetting and KeyTone must be present in apiRequest;
		// when setChecked below changes a toggle it fires onCheckedChanged, which stores the same
		// value again.
		showArmStatus = (Boolean) apiRequest.getValue("ShowArm");
		talkingNotification = (Boolean) apiRequest.getValue("TTSSetting");
		keyTone = (Boolean) apiRequest.getValue("KeyTone");
		showArmToggle.setChecked(showArmStatus);
		talkingNotificationToggle.setChecked(talkingNotification);
		keyToneToggle.setChecked(keyTone);
		showArmToggle.setVisibility(View.VISIBLE);
		talkingNotificationToggle.setVisibility(View.VISIBLE);
		keyToneToggle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Coming from SETTING_DEVICE_KEYPAD_GET, the id is switched to SETTING_DEVICE_KEYPAD and
		// all three toggles are checked, which also sets the fields through onCheckedChanged.
		if(screenController.getCurrentScreenId() == ScreenId.SETTING_DEVICE_KEYPAD_GET) {
			screenController.setCurrentScreenId(ScreenId.SETTING_DEVICE_KEYPAD);
			showArmToggle.setChecked(true);
			talkingNotificationToggle.setChecked(true);
			keyToneToggle.setChecked(true);
		}
		
	}
	
}
