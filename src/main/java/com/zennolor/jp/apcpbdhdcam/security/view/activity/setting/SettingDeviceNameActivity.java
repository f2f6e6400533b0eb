/*
 * Lets the user edit the device name held in apiRequest under deviceName. OK with a blank name
 * shows an error dialog and stays on the screen; otherwise the text is stored and the screen goes
 * back, as Cancel does. The OK button is enabled only while the field is non-empty.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

public class SettingDeviceNameActivity extends SettingActivity implements View.OnClickListener {

	// UI elements
	private EditText deviceNameEditText;
	private Button cancelButton;
	private Button okButton;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ok:
			// This check runs on every press, since afterTextChanged only disables OK for
			// zero-length text.
			if (isBlank(deviceNameEditText.getText().toString())) {
				TransitionParams positive = new TransitionParams(R.string.ok);
				TransitionRequest req = new TransitionRequest(
						R.string.setting_error, R.string.setting_device_name_not_entered, positive);
				appController.showTransition(req);
				return;
			}
			// The name is only stored in apiRequest; nothing is sent to the device here.
			apiRequest.putValue("deviceName", deviceNameEditText.getText().toString());
			// 保存後はキャンセルと同様に前画面へ戻る
		case R.id.cancel:
			screenController.sendEvent(UiEvent.BACK);
			break;
		default:
			CameraLogger.logErrorTrace("invalid case:" + id);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.setting_device_setting);
		setContentView(R.layout.setting_device_name_activity);
		cancelButton = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.ok);
		deviceNameEditText = (EditText) findViewById(R.id.device_name);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		deviceNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The watcher is added before setText below, so loading a stored name also updates
				// OK; with no stored name, OK keeps its layout state until the first edit.
				okButton.setEnabled(s.length() > 0);
			}
		});
		String text = (String) apiRequest.getValue("deviceName");
		if (text != null) {
			deviceNameEditText.setText(text);
			// Places the cursor after the loaded text.
			deviceNameEditText.setSelection(text.length());
		}
		// Keeps the soft keyboard shown when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

}
