/*
 * Confirmation screen whose result is read by ThermostatBaseActivity.onActivityResult. Outside
 * registration mode, OK returns RESULT_OK at once, while cancel and back return RESULT_CANCELED.
 * In registration mode, OK sends resource control request 5 and leaves the screen open until the
 * hub answers in handleResponse. That method maps result 0 to RESULT_OK and 100 to
 * RESULT_CANCELED, leaves other results unchanged and finishes in every case.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control.thermostat;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneStateHandler;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Connection confirmation screen
 */
public class ThermostatRegistMsgActivity extends ThermostatBaseActivity implements View.OnClickListener {

	@Override
	public void handleResponse(final int id, final int status, final JSONObject resultsObj, final UiEvent event) {
		super.handleResponse(id, status, resultsObj, event);
		// Any result other than 0 or 100 sets nothing, so the result already set is returned.
		int ret = resultsObj.optInt("result");
		switch (ret) {
		case 0:
			setResult(RESULT_OK);
			break;
		case 100:
			setResult(RESULT_CANCELED);
			break;
		default:
			break;
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.ok:
			if (appController.isRegistrationMode()) {
				try {
					// The screen stays open here; handleResponse sets the result and finishes when
					// the hub answers.
					sessionManager.requestResourceControl(5, UiEvent.START_THERMOSTAT_LOCATIONS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバー設定
		int color_type = getResources().getColor(R.color.hmdect_text_setup);
		TelephoneStateHandler h = homeNavigator.getTelephoneHandler();
		switch (h.getDeviceType()) {
		case SMART_PLUG :
			color_type = getResources().getColor(R.color.hmdect_text_plug);
			break;
		case SMART_CONTROL :
		case SMART_CONTROL_MULTI_TRIGGER :
			color_type = getResources().getColor(R.color.hmdect_text_smart_control);
			break;
		default:
			// Do nothing
			break;
		}
		setActionBarTitleColor(color_type);

		setContentView(R.layout.thermostat_message);
		TextView text = (TextView) findViewById(R.id.dialog_message);
		// The title and message depend on registration mode: registration text there, login and
		// account confirmation text otherwise.
		if (appController.isRegistrationMode()) {
			setActionBarTitle(R.string.setting_registration);
			text.setText(R.string.thermostat_no_registered_msg);
		} else {
			setActionBarTitle(R.string.login);
			text.setText(R.string.thermostat_account_auth_conf_msg);
		}
		((Button)findViewById(R.id.cancel)).setOnClickListener(this);
		((Button)findViewById(R.id.ok)).setOnClickListener(this);
	}

	/*
	 * Back Button pressed
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back acts like cancel and consumes the key.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
