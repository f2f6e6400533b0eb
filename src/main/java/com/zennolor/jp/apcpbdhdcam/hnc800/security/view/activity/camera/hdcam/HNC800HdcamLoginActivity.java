/*
 * Logs in to the selected camera, or first sets its password, depending on isPasswordChanged,
 * which onCreate reads from "HdcamIsChangePassword". onCreate fills the form and the auto-login
 * checkbox from the camera's database row, and the OK button validates and calls sendLoginRequest.
 * handleHnc800Command processes the replies: a successful set-password (10019) is followed by a
 * login (10022), and a successful login stores the encrypted password and finishes with RESULT_OK.
 * Failures finish with RESULT_FIRST_USER and an "errorDetail" extra; lock result 401 starts a
 * 4-second timer that finishes with detail 2.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.RequestBuilder;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class HNC800HdcamLoginActivity extends BaseHdCameraActivity implements TextWatcher, View.OnClickListener {
	// The camera store and the connection under the names this screen uses.
	private final com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager PreferenceStore = com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager.getInstance();
	private final com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager HdcamSettings = com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager.getInstance();
	protected CountDownTimer lockTimer = null; // Count down timer when password is locked.
	private EditText passwordInput;
	private ImageButton helpButton;
	private CheckBox passwordCheckbox;
	private CheckBox autoLoginCheckbox;
	private Button loginButton;
	/**
	 * Captured in onCreate before any variation is applied, so toggling the checkbox always
	 * rebuilds from the same base.
	 */
	private int defaultInputType;
	/**
	 * True sends login request 10022 and false sends set-password request 10019; a missing
	 * preference counts as true.
	 */
	private boolean isPasswordChanged = false;
	/**
	 * Selected camera number from onCreate, the key for every database write on this screen.
	 */
	private int cameraId;

	private void sendLoginRequest() {

		// Runs before any request is built, for both request codes.
		uiController.resetSetupIfNeeded();

		try {
			final String password = passwordInput.getText().toString();

			if (isPasswordChanged) {
				// Log in with the password.
				final JSONObject json = RequestBuilder.getInstance().buildLogin(password);
				HdcamRequestManager.getInstance().sendJsonCommand(10022, json);
			} else {
				// Set the new password.
				final JSONObject json = new JSONObject();
				json.put("loginPassword", password);
				HdcamRequestManager.getInstance().sendJsonCommand(10019, json);
			}
			// Returning on a successful send avoids finishWithError; any JSON or request exception
			// falls through to it with detail 1.
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (HdcamRequestManager.HdcamRequestException e) {
			e.printStackTrace();
		}
		finishWithError(1);
	}

	/**
	 * On encryption failure auto_login is set to 0, the screen finishes with detail 1 and the
	 * password column is left untouched; otherwise auto-login is saved before the encrypted
	 * password.
	 */
	private void savePassword() {
		CameraLogger.logInfo("Update Password");

		// Get new entered password.
		final String passwordEncrypted = AesCrypto.encrypt(passwordInput.getText().toString());

		if (passwordEncrypted == null) {
			CameraLogger.logErrorTrace("Failed encrypt.");
			saveAutoLogin(false);
			finishWithError(1);
			return;
		}

		saveAutoLogin(autoLoginCheckbox.isChecked());

		// Update password.
		SecurityExtDeviceInfoUtility.setStringColumnByNumber(this.getContentResolver(), cameraId, "login_password",
				passwordEncrypted);
	}

	/**
	 * Disconnect Camera.
	 */
	private void sendDisconnectRequest() {
		try {
			// A failed send is only printed; the 401 path that calls this still shows its warning
			// and starts the lock timer.
			HdcamRequestManager.getInstance().sendJsonCommand(10007, null);
			return;
		} catch (HdcamRequestManager.HdcamRequestException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finish this screen with an error detail.
	 */
	private void finishWithError(int id) {

		CameraLogger.logVerbose("HdcamLoginActivity" + " Finish. failedDetail=" + id);

		Intent intent = new Intent();
		intent.putExtra("errorDetail", id);
		// errorDetail is 1 for request and reply failures and 2 when the lock timer expires.
		setResult(RESULT_FIRST_USER, intent);
		finish();
	}

	/**
	 * Remember auto login.
	 */
	private void saveAutoLogin(final boolean isAutoLoginFlg) {

		final String autoLoginStr;
		// The checkbox value becomes "1" or "0" and is parsed back to 1 or 0 for the auto_login
		// column.
		autoLoginStr = (isAutoLoginFlg) ? "1" : "0";
		CameraLogger.logInfo("Update AutoLogin: " + isAutoLoginFlg);
		SecurityExtDeviceInfoUtility.setIntColumnByNumber(this.getContentResolver(), cameraId, "auto_login",
				Integer.parseInt(autoLoginStr, 10));
	}

	@Override
	public void handleHnc800Command(HttpRequest request) {
		try {
			final JSONObject jsonResult = request.parseResponseJson();

			if (jsonResult == null) {
				// A null reply is ignored and the screen stays open.
				return;
			}

			final int result = jsonResult.getInt("result");

			// Local value read fresh from the store and used only for the connection check in case
			// 401.
			int cameraId = PreferenceStore.getSelectedCameraNumber();

			final int requestCode = request.getRequestCode();
			switch (requestCode) {
				case 10019:
					// Password setting
					if (result == 0) {
						// The password is saved before the flag flips, so the following
						// sendLoginRequest sends 10022 with the same typed password.
						savePassword();
						isPasswordChanged = true;
						sendLoginRequest();
						return;
					} else {
						CameraLogger.logErrorTrace("Invalid case.");
					}

					break;

				case 10022:
					// Login with password
					if (result == 0) {
						PreferenceStore.putValue("hdcamLogin", true); //Set LoginResult
						// Store Password if login is success.
						savePassword();
						// Return parent screen with success
						setResult(RESULT_OK);
						finish();
						return;
					}

					// 400 and 401 keep the screen open; any other non-zero result breaks out to
					// finishWithError(1).
					switch (result) {
						case 400: //password error
							refreshAll();
							showError(1012);
							return;
						case 401: //password lock
							if (PreferenceStore.isHdcamConnected(cameraId)) {
								sendDisconnectRequest();
							}
							uiController.showWarningResId(R.string.login_account_lock);
							startLockTimer();
							refreshAll();

							return;
						default:
							CameraLogger.logErrorTrace("Invalid case.");
					}

					break;
				default:
					// Unknown request codes are logged and ignored without finishing.
					CameraLogger.logErrorTrace("Invalid case.");
					return;
			}
			finishWithError(1);
		} catch (JSONException e) {
			e.printStackTrace();
			finishWithError(1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Enabled only for 8 to 16 characters inclusive: 7 disables, 16 enables, 17 disables.
		final boolean enabled = (s != null) && (s.length() >= 8) && (s.length() <= 16);
		loginButton.setEnabled(enabled);
	}

	/**
	 * False when nothing is stored under "getNumber". Otherwise true in connection mode 3, when
	 * the camera record is missing, or when its device kind is not 1.
	 */
	public boolean isAutoLoginCheckedByDefault() {
		final Integer number = (Integer) PreferenceStore.getValue(("getNumber"));
		if (number == null) {
			return false;
		}
		// True for connection mode 3, a missing record or a device kind other than 1.
		return (PreferenceStore.getConnectionMode() == 3 || PreferenceStore.getHdcamRecord(number) == null) || PreferenceStore.getHdcamRecord(number).deviceKind != 1;
	}

	protected void startLockTimer() {
		// Cancelling first keeps at most one timer alive.
		cancelLockTimer();                        // just in case

		// Setup a count down timer for 4 seconds.
		lockTimer = new CountDownTimer(4000, 4000) {
			@Override
			public void onTick(long unit) {
				//nothing
			}

			@Override
			public void onFinish() {
				// Cleared before finishing, so a later cancelLockTimer from onPause does nothing.
				lockTimer = null; //  To prevent double cancellation

				finishWithError(2);
			}
		}.start();
	}

	protected void cancelLockTimer() {
		if (lockTimer == null) {
			return;
		}

		lockTimer.cancel();
		lockTimer = null;
	}

	@Override
	public void onClick(View v) {

		//特殊操作防止
		if (!isIntervalElapsed()) {
			return;
		}

		// Ignore if it is already locked
		// and locked timer is running.
		if (lockTimer != null) {
			return;
		}

		InputMethodManager imm;

		switch (v.getId()) {
			case R.id.help:
				// The keyboard is hidden only when a view has focus, then help dialog 1069 is
				// shown.
				if (this.getCurrentFocus() != null) {
					imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
				}

				this.showError(1069);

				return;

			case R.id.hdcam_password_checkbox:
				passwordInput.setInputType(defaultInputType | (passwordCheckbox.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				// Move cursor to the end.
				passwordInput.setSelection(passwordInput.getText().length());
				break;

			case R.id.hdcam_login_ok:
				// The login path skips validation; the set-password path needs isValidPassword
				// from the base class, otherwise dialog 1044 is shown.
				boolean bInCorrectPassword = true;
				if (isPasswordChanged) {
					bInCorrectPassword = false;
				} else {
					if ((passwordInput.getText() != null)) {
						String pass = passwordInput.getText().toString();

						if (super.isValidPassword(pass)) {
							bInCorrectPassword = false;
						}
					}
				}
				if (bInCorrectPassword) {
					this.showError(1044);
				} else {
					sendLoginRequest();
				}
				break;
			case R.id.hdcam_login_cancel:
				// Unlike the back key, cancel also clears the temporary camera data.
				PreferenceStore.clearHdcamTemporaryData();
				setResult(RESULT_CANCELED);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init header and menu.
		this.setupActionBar();
		this.setTitleText(R.string.login);

		this.setContentView(R.layout.hnc800_hdcam_login_activity);

		// Initialize
		final TextView inputMessage = (TextView) this.findViewById(R.id.hdcam_password_input_message);
		this.passwordInput = (EditText) this.findViewById(R.id.hdcam_password);
		this.helpButton = (ImageButton) this.findViewById(R.id.help);
		this.passwordCheckbox = (CheckBox) this.findViewById(R.id.hdcam_password_checkbox);
		this.autoLoginCheckbox = (CheckBox) this.findViewById(R.id.hdcam_autologin_checkbox);
		this.loginButton = (Button) this.findViewById(R.id.hdcam_login_ok);
		this.loginButton = (Button) this.findViewById(R.id.hdcam_login_ok);

		//表示時エラーチェック実行させる
		passwordInput.addTextChangedListener(this);
		helpButton.setOnClickListener(this);
		passwordCheckbox.setOnClickListener(this);
		autoLoginCheckbox.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		this.findViewById(R.id.hdcam_login_cancel).setOnClickListener(this);

		defaultInputType = this.passwordInput.getInputType();

		// Number of the camera to log in to.
		this.cameraId = PreferenceStore.getSelectedCameraNumber();

		// Disable Login button by default.
		loginButton.setEnabled(false);

		// Make password visible by default.
		passwordCheckbox.setChecked(true);
		passwordInput.setInputType(defaultInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		final Boolean rslt = (Boolean) PreferenceStore.getValue("HdcamIsChangePassword");
		this.isPasswordChanged = (rslt == null) ? true : rslt;
		final Boolean loginResult = (Boolean) PreferenceStore.getValue("HdcamIsLoginError");
		// A stored login error shows dialog 1012 on opening, except on either deregistration
		// screen state.
		if (loginResult != null && loginResult) {
			if (uiController.getScreenState() != ScreenId.HNC800_HDCAM_DEREGISTRATION && uiController.getScreenState() != ScreenId
					.HNC800_HDCAM_DEREGISTRATION_FROM_SETTING) {
				showError(1012);
			}
		}

		int autoLogin = SecurityExtDeviceInfoUtility.getIntByNumberColumn(this.getContentResolver(), cameraId, "auto_login", 0);

		CameraLogger.logInfo("[AutoLogin]Getting is " + autoLogin);

		// Checked when auto-login is on by default or the stored auto_login is 1; for example
		// default false with stored 0 leaves it unchecked.
		autoLoginCheckbox.setChecked(!isAutoLoginCheckedByDefault() && autoLogin != 1 ? false : true);

		// The password has not been changed yet.
		if (!isPasswordChanged) {
			// Ask for a new password.
			inputMessage.setText(R.string.hdcam_login_new_password);
			this.findViewById(R.id.hdcam_password_rule_info_text).setVisibility(View.VISIBLE);
		}

		// On deregistration screens, an unavailable check or a thrown state exception hides the
		// checkbox and replaces any new-password message set above.
		if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_DEREGISTRATION || uiController.getScreenState() == ScreenId
				.HNC800_HDCAM_DEREGISTRATION_FROM_SETTING) {
			boolean success = false;

			try {
				success = HdcamSettings.isAutoLoginAvailable();
			} catch (HdcamRequestManager.HdcamStateException e) {
				e.printStackTrace();
			}

			if (!success) {
				autoLoginCheckbox.setVisibility(View.GONE);
				//change message.
				inputMessage.setText(R.string.hdcam_login_password);
			}

		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (!isIntervalElapsed()) {
					return true;
				}

				//戻るボタンを制御
				setResult(RESULT_CANCELED);
				finish();
				return true;
			default:
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping the timer here means finishWithError(2) cannot fire after pausing, and clicks
		// are accepted again on return because lockTimer is null.
		cancelLockTimer();
	}

}
