/*
 * Lets the user set a new login password for the base unit. onCreate shows the password rule
 * dialog and makes the text visible. OK stays disabled until the text watcher sees 8 to 16
 * characters. OK runs the parent's isValidPassword, stores the value in appSettings and in the
 * password field, and calls selectTab with UiEvent.HTTP_REQUEST. The reply is posted to handler
 * for handleChangeResponse, which on status 200 shows the accepted message, saves the same value
 * through SecurityBaseInfoUtility and opens the general settings screen 4000 ms later.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingLoginPasswordActivity extends SettingActivity implements View.OnClickListener {

	/**
	 * Called after dialog keys and dialog results, so the user retypes from scratch with the soft
	 * keyboard shown.
	 */
	private void clearPasswordField() {
		passwordField.setText("");
		passwordField.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
	}

	private void handleChangeResponse(final int httpStatus, final JSONObject body) {
		int resResult;
		// A null body is mapped to 10002, which is only logged. A body without an integer result
		// makes getInt throw, and the method returns with no message shown.
		try {
			if (body != null) {
				resResult = body.getInt("result");
			} else {
				resResult = 10002;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		CameraLogger.logTrace("httpStatus:"+httpStatus);
		CameraLogger.logTrace("resResult:"+resResult);

		// Only the HTTP status decides what happens; resResult is just logged. Any status other
		// than 200 shows nothing.
		if (httpStatus == 200) {
			appController.showWarningResId(R.string.setting_login_password_accept);
			// Stores the value kept by savePassword, not the current field text, under
			// "login_password" for this base number.
			CameraLogger.logTrace("password変更flg:"+SecurityBaseInfoUtility.setString(this.getContentResolver(), appSettings.getBaseNumber(), "login_password", password));
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					appController.setView(ScreenId.SETTING_GENERAL);
				}
			}, 4000);
		}
	}

	// The password must be 8 to 16 characters long
	@Override
	protected void onInputTextChanged(final Editable editable) {
		// For example, 7 characters disable OK, 8 or 16 enable it, and 17 disables it again.
		boolean isOk = ((editable != null) && (editable.length() >= 8) && (editable.length() <= 16));
		okButton.setEnabled(isOk);
	}

	@Override
	protected boolean onDialogKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		// Any key event from a dialog clears the field.
		clearPasswordField();
		return false;
	}

	@Override
	public void handleResponse(final int requestCode, final int httpStatus, final JSONObject body, final UiEvent event) {
		// The progress display is dismissed right away on the calling thread, before the posted
		// handling runs.
		appController.dismissProgress();
		handler.post(new Runnable() {

			@Override
			public void run() {
				handleChangeResponse(httpStatus, body);
			}
		});
	}

	@Override
	public void applyTransitionParams(final DialogInterface dialog, final int which, final int requestCode, final TransitionParams params) {
		super.applyTransitionParams(dialog, which, requestCode, params);
		clearPasswordField();
	}

	private EditText passwordField;
	private Button okButton;
	private CheckBox showPasswordCheck;
	private int baseInputType;
	/**
	 * Holds the last saved value so that handleChangeResponse can store it once the unit accepts
	 * it.
	 */
	private String password="";
	private void savePassword(String word){
		JSONObject json = new JSONObject();
		try {
			json.put("loginPassword", word);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		appSettings.setSettings(json);
		password = word;
	}

	@Override
	public void onClick(final View v) {

		int id = v.getId();
		switch (id) {
		case R.id.ok:
			// The watcher limits the length, and the parent's isValidPassword decides the content.
			// A rejection shows the error dialog, and its result clears the field through
			// applyTransitionParams.
			if((passwordField.getText() != null) && super.isValidPassword(passwordField.getText().toString())) {
				savePassword(passwordField.getText().toString());
				appController.resetSetupIfNeeded();
				appController.selectTab(UiEvent.HTTP_REQUEST);
			} else {
				showConfirmDialog(new TransitionRequest(R.string.warning, R.string.setting_login_password_error, new TransitionParams(R.string.ok)));
			}
			break;
		case R.id.cancel:
			appController.setView(ScreenId.SETTING_GENERAL);
			break;
		case R.id.passwordcheckbox:
			if (showPasswordCheck.isChecked()) {
				// baseInputType is the layout's type captured before any variation was added, so
				// each toggle ORs one variation onto the same base.
				passwordField.setInputType(baseInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordField.setInputType(baseInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Puts the cursor back at the end after the input type changes.
			passwordField.setSelection(passwordField.getText().length());
			break;
		default:
			break;
		}
	}

	private final int redirectDelayMs = 4000;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSetupTitle();
		setActionBarTitle(R.string.setting_login_password);
		setContentView(R.layout.setting_login_password_activity);

		passwordField = (EditText) findViewById(R.id.password);
		okButton = (Button) findViewById(R.id.ok);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		showPasswordCheck = (CheckBox) findViewById(R.id.passwordcheckbox);

		passwordField.addTextChangedListener(textWatcher);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		showPasswordCheck.setOnClickListener(this);

		okButton.setEnabled(false);
		baseInputType = passwordField.getInputType();
		// Starts with the password visible and the check box ticked to match.
		showPasswordCheck.setChecked(true);
		passwordField.setInputType(baseInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		if (isFinishing()) {
			return;
		}
		// The rule dialog appears on entry. Its result clears the field and opens the keyboard
		// through applyTransitionParams.
		showConfirmDialog(new TransitionRequest(R.string.setting_login_password, R.string.setting_login_password_error, new TransitionParams(R.string.ok)));
	}

}
