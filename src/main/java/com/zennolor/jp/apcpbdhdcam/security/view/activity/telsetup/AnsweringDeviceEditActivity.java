/*
 * Runs one edit screen in two modes chosen by appSettings.getEditMode(): the new-message alert
 * name (at most 16 characters) and a remote code (at most 3 characters). onCreate reads the mode
 * before super.onCreate to pick a theme, then sets the titles, binds the views and calls
 * recordUserInteraction. That call shows the matching field and preloads its stored value. OK
 * saves the value to appSettings, and for the remote code also sends it as a request tagged 909
 * before switching tab. In any other mode both buttons return without action.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.telsetup;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiJsonStore;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AnsweringDeviceEditActivity extends HdcamConnectBaseActivity implements TextWatcher, View.OnClickListener, View.OnKeyListener
{
	private TextView titleView;
	private EditText nameEdit;
	private EditText numberEdit;
	private Button okButton;
	private Button cancelButton;

	/**
	 * This singleton's apiJson field holds the request body built in onClick.
	 */
	protected ApiJsonStore settings = ApiJsonStore.getInstance();
	private void recordUserInteraction()
	{
		// This is the full remote-code length. OK is disabled for lengths 1 and 2 and enabled for
		// 0 or 3.
		int TXT_NAME_LENGTH = 3;
		InputFilter[] FilterArray = new InputFilter[1];
		// Only the active field is visible and enabled. The other is hidden, cleared and disabled,
		// so onClick reads only the relevant text.
		switch(appSettings.getEditMode())
		{
			case R.id.new_msg_alert_name_edittext:
				FilterArray[0] = new InputFilter.LengthFilter(16);
				nameEdit.setFilters(FilterArray);
				nameEdit.setVisibility(View.VISIBLE);
				nameEdit.setEnabled(true);
				numberEdit.setVisibility(View.GONE);
				numberEdit.setText("");
				numberEdit.setEnabled(false);
				titleView.setText(getString(R.string.new_msg_alert_title_name));
				nameEdit.setText(appSettings.getNewMsgAlertName());	// Set Edit Text
				nameEdit.requestFocus();
				okButton.setEnabled(true);
			break;

			case R.string.settings_menu_remote_code:
				FilterArray[0] = new InputFilter.LengthFilter(3);
				numberEdit.setFilters(FilterArray );
				numberEdit.setVisibility(View.VISIBLE);
				numberEdit.setEnabled(true);
				nameEdit.setVisibility(View.GONE);
				nameEdit.setText("");
				nameEdit.setEnabled(false);
				titleView.setText(getString(R.string.settings_enter_code));
				numberEdit.setText(appSettings.getRemoteCode());	// Set Edit Text
				numberEdit.requestFocus();
				// The watcher is attached in remote-code mode only, after the stored code has been
				// set, so the following check applies the length rule once to the preloaded value.
				numberEdit.addTextChangedListener(this);
				// For example, a stored code of 12 has length 2, so OK starts disabled until a
				// third character is typed or the field is emptied.
				if ((numberEdit.length() > 0) && (numberEdit.length() < TXT_NAME_LENGTH))
				{
					okButton.setEnabled(false);
				}
				else
				{
					okButton.setEnabled(true);
				}
			break;

			default:
			break;
		}
	}

	@Override
	public void verifyLink() {
		// no required
	}

	public void sendRequest(int tag, JSONObject json) {
		// The pending flag is set before the send is attempted.
		appSettings.setRequestPending(true);
		try {
			networkManager.sendRequest(0, tag, json, (UiEvent) null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		int TXT_NAME_LENGTH = 3;
		// This is the same rule as the initial check. The 3-character filter means input longer
		// than 3 never reaches it.
		if ((numberEdit.length() > 0) && (numberEdit.length() < TXT_NAME_LENGTH))
		{
			okButton.setEnabled(false);
		}
		else
		{
			okButton.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// no required
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// no required
	}

	@Override
	public void onClick(View v)
	{
		UiEvent nextTab;
		int mode = appSettings.getEditMode();
		// The outer switch picks the button and the inner switch picks the mode. Any unmatched
		// combination returns without changing tab.
		switch (v.getId())
		{
			case R.id.cancel:
			{
				switch(mode)
				{
					case R.id.new_msg_alert_name_edittext:
						nextTab = UiEvent.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL;
					break;

					case R.string.settings_menu_remote_code:
						nextTab = UiEvent.START_ANS_DEV_SETTINGS;
					break;

					default:
						return;
				}
			}
			break;

			case R.id.ok:
			{
				switch (mode)
				{
					case R.id.new_msg_alert_name_edittext:
						appSettings.setNewMsgAlertName(nameEdit.getText().toString());	// Set alert name
						nextTab = UiEvent.START_ANS_DEV_NEW_MSG_ALERT_OUTGOING_DETAIL;
						break;

					case R.string.settings_menu_remote_code:
						appSettings.setRemoteCode(numberEdit.getText().toString());	// Set remote code
						CameraLogger.logTrace("onClick RemoteCode OK please Wait Open");
						appController.resetSetupIfNeeded();
						try
						{
							// The body holds only the remoteCode value, read back from appSettings
							// right after it was saved.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("remoteCode", appSettings.getRemoteCode()); // remote code
							settings.apiJson = jsonObject;
							sendRequest(909, settings.apiJson);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						// Close keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null)
						{
							// The window token comes from the currently focused view.
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						}
						nextTab = UiEvent.START_ANS_DEV_SETTINGS;
					break;

					default:
						return;
				}
			}
			break;

			default:
				return;
		}
		appController.selectTab(nextTab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The mode is read before super.onCreate because setTheme must be applied before any views
		// are created.
		int mode = appSettings.getEditMode();
		switch(mode)
		{
			case R.id.new_msg_alert_name_edittext:
				setTheme(R.style.hmdect2lineTheme);
			break;

			case R.string.settings_menu_remote_code:
				setTheme(R.style.hmdectTheme);
			break;

			default:
		}

		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard shown, since both modes are text entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		switch(mode)
		{
			case R.id.new_msg_alert_name_edittext:
				setSetupSubTitle();
				setActionBarTitle(R.string.new_msg_alert_title_outgoing_call);
				setActionBarSubTitle(R.string.new_msg_alert_title_notification);
			break;

			case R.string.settings_menu_remote_code:
				setSetupTitle();
				setActionBarTitle(R.string.settings_menu_remote_code);
			break;

			default:
		}
		setContentView(R.layout.answering_device_edit);

		titleView = (TextView) findViewById(R.id.answering_device_edit_title);
		nameEdit = (EditText) findViewById(R.id.answering_device_edit_text);
		nameEdit.setOnKeyListener(this);
		numberEdit = (EditText) findViewById(R.id.number_edit_text);
		numberEdit.setOnKeyListener(this);
		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The name field is the default; recordUserInteraction then sets visibility for the actual
		// mode.
		nameEdit.setVisibility(View.VISIBLE);
		numberEdit.setVisibility(View.GONE);
		recordUserInteraction();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Releasing Enter hides the keyboard. Returning false lets the key continue to normal
		// handling, so text entry is unaffected.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			// Close Soft Keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		return false;
	}
}
