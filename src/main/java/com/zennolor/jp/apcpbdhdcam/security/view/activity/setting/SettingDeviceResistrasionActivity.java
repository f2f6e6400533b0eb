/*
 * Menu for device registration that opens the registration, deregistration and signal-strength
 * screens. It also handles server replies: for a 200 reply with a body while the current screen id
 * is SETTING_REGISTRATION_CHECK, result 304 moves to SETTING_REGISTRATION_CHECK and any other
 * result to SETTING_REGISTRATION. Replies under other screen ids, with another HTTP status or
 * without a body, change nothing.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceResistrasionActivity extends SettingActivity implements View.OnClickListener {
	
	/**
	 *	機器登録のレスポンスを処理する
	 */
	private void handleRegistrationResponse(int httpStatus, JSONObject response) throws JSONException {
		// A body without an integer result throws here, and the caller's catch drops the reply.
		int resResult = response.getInt("result");
		switch (screenController.getCurrentScreenId()) {
		case SETTING_REGISTRATION_CHECK:
			if (resResult == 304) {
				CameraLogger.logTrace("親機が既にペアリング待機中の為、次画面へ遷移");
				screenController.setView(ScreenId.SETTING_REGISTRATION_CHECK);
			} else {
				screenController.setView(ScreenId.SETTING_REGISTRATION);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleResponse(final int reqId, final int httpStatus, final JSONObject response, final UiEvent uiEvent) {
		super.handleResponse(reqId, httpStatus, response, uiEvent);

		// Work is posted to handler so the screen change runs on that handler's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (httpStatus == HttpURLConnection.HTTP_OK && response != null) {
					try {
						handleRegistrationResponse(httpStatus, response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.registration:
			screenController.setView(ScreenId.SETTING_REGISTRATION);
			break;
		case R.id.deregistration:
			screenController.setView(ScreenId.SETTING_DEREGISTRATION);
			break;
		case R.id.signal_strength:
			screenController.setView(ScreenId.SETTING_SIGNAL_STRENGTH);
			break;
		// onCreate registers only the registration, deregistration and signal_strength views with
		// this listener.
		case R.id.device_settings:
			// 何もしない
			break;
		default:
			CameraLogger.logErrorTrace("invalid case:" + id);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.setting_device_registration);
		setContentView(R.layout.setting_device_registrasion_activity);
		TextView deviceRegistrasion = (TextView) findViewById(R.id.registration);
		TextView deviceDeregistrasion = (TextView) findViewById(R.id.deregistration);
		TextView deviceSignalStrength = (TextView) findViewById(R.id.signal_strength);
		deviceRegistrasion.setOnClickListener(this);
		deviceDeregistrasion.setOnClickListener(this);
		deviceSignalStrength.setOnClickListener(this);
	}

}
