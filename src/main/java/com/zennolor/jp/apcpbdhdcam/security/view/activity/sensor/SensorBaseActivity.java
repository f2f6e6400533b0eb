/*
 * Base class for the sensor screens. It sends requests through networkManager and tells
 * appController after each one goes out. It also turns a Back key release into UiEvent.BACK for
 * appController instead of the default handling.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.sensor;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

abstract class SensorBaseActivity extends HdcamConnectBaseActivity
{
	protected String pageTitle = null;

	/**
	 * Sends with request code 0 and a null last argument. notifyRequestSent runs only when
	 * sendRequest returns normally; a JSONException is only logged, so callers get no failure
	 * signal.
	 */
	protected void sendHttpRequest(int action, JSONObject data)
	{
		CameraLogger.logTrace("send HTTP Request");

		try {
			if (false) {
				throw (JSONException) null;
			}
			networkManager.sendRequest(0, action, data, null);
			appController.notifyRequestSent();
		}
		catch (JSONException e) {
			CameraLogger.logErrorTrace("HTTPリクエスト失敗");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getActionBarSubTitleView()) {
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back goes to appController. Returning true keeps super.onKeyUp from also handling it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			appController.handleEvent(UiEvent.BACK);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
