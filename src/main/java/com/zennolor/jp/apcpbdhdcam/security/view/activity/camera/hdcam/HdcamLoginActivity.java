/*
 * Implements the HD camera login screen, which either sets a new login password (request 10019) or
 * logs in (request 10022), based on the "HdcamIsChangePassword" setting, which defaults to login
 * mode when absent. A set-password success saves the password, switches to login mode and
 * immediately sends the login, so setSettings chains the two requests. A login success stores the
 * AES-encrypted password and the auto-login choice for the account and finishes with RESULT_OK.
 * Failures finish with result code 1 and an "errorDetail" extra, while cancel and back finish with
 * RESULT_CANCELED. The OK button is enabled only for passwords of 8 to 16 characters.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief HD camera login activity.
 */
public class HdcamLoginActivity extends HdcamCameraBaseActivity implements TextWatcher, View.OnClickListener {
    /* Password input setting */
    /* text box items */
    private EditText passwordInput;
    /* show password */
    private CheckBox showPasswordCheckbox;
    /* autologin */
    private CheckBox autoLoginCheckbox;
    /* OK button. */
    private Button okButton;
    /* The input text box input type default values. */
    private int defaultInputType;
    /* login password changes */
    private boolean isChangePassword = false;
    /* account ID */
    private int accountId;

    /**
     * Finish processing.
     *
     * @param errorType Error
     */
    private void finishWithError(int errorType) {
        // Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
        // tell an error from a cancel. errorDetail is 2 for a locked account and 1 for everything
        // else.
        CameraLogger.logVerbose("HdcamLoginActivity Finish. failedDetail=" + errorType);
        Intent intent = new Intent();
        intent.putExtra("errorDetail", errorType);
        setResult(1, intent);
        finish();
    }
    
    /**
     * login processing.
     */
    private void sendLogin() {
        appController.resetSetupIfNeeded();

        try {
            String inputPasswrd = passwordInput.getText().toString();
            // In login mode the builder's password JSON goes out as 10022; otherwise the raw text
            // is sent as "loginPassword" in 10019. Either exception falls through to
            // finishWithError(1).
            if (isChangePassword) {
                JSONObject json = NetworkJsonBuilder.getInstance().buildPasswordJson(inputPasswrd);
                ApiClient.getInstance().send(10022, json);
            } else {
                /* Create a JSON object */
                JSONObject json = new JSONObject();
                json.put("loginPassword", inputPasswrd);
                ApiClient.getInstance().send(10019, json);
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
        }
        finishWithError(1);
    }

    /**
     * Save the entered password and the auto-login setting.
     */
    private void savePassword() {
        CameraLogger.logInfo("Update Password");
        // If encryption returns null, auto-login is turned off, nothing is stored and the screen
        // finishes with error 1. Otherwise the checkbox state is saved before the encrypted
        // password is written to the account's login_password column.
        String encryptedPassword = AesCrypto.encrypt(passwordInput.getText().toString());
        if (encryptedPassword == null) {
            CameraLogger.logErrorTrace("Failed encrypt.");
            setAutoLogin(false);
            finishWithError(1);
            return;
        }
        setAutoLogin(autoLoginCheckbox.isChecked());
        SecurityExtDeviceInfoUtility.setStringColumn(getContentResolver(), accountId, "login_password", encryptedPassword);
    }

    /**
     * Account settings for logout.
     */
    private void sendLogoutRequest() {
        try {
            // Failures are only printed. The 10007 reply reaches setSettings' default case, which
            // logs it and returns.
            ApiClient.getInstance().send(10007, null);
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update the auto-login settings.
     */
    private void setAutoLogin(boolean isAutoLogin) {
        CameraLogger.logInfo("Update AutoLogin: " + isAutoLogin);
        // The value stored is 1 or 0; onCreate reads it back with default 0, so an account with no
        // stored value starts unchecked.
        int autoLogin = isAutoLogin ? 1 : 0;
        SecurityExtDeviceInfoUtility.setIntColumn(getContentResolver(), accountId, "auto_login", autoLogin);
    }
    
    /**
     * @param request http request
     */
    @Override
    public void setSettings(HttpRequest request) {
        JSONObject json;
        int result;
        try {
            // A null body returns silently and leaves the screen open. "result" is read before the
            // switch, so a body without it ends with error 1 whatever the request code.
            json = request.parseResponseJson();
            if (json == null) {
                return;
            }
            result = json.getInt("result");
            // This local shadows the field and is read again from appSettings for the lock check
            // and the saved login setting.
            int accountId = appSettings.getAccountId();
            switch (request.getRequestCode()) {
                /* Password setting result */
                case 10019:
                    switch (result) {
                        case 0:
                            savePassword();
                            // Switching to login mode first makes the sendLogin call below send
                            // 10022, so the reply comes back into the 10022 case.
                            isChangePassword = true;
                            sendLogin();
                            return;
                        default:
                            CameraLogger.logErrorTrace("Invalid case.");
                            break;
                    }
                    break;

                /* Login result */
                case 10022:
                    switch (result) {
                        case 0:
                            appSettings.putValue("hdcamLogin", true);
                            savePassword();
                            if (appSettings.isRememberLogin()) {
                                appSettings.setLoginSetting(appSettings.getAccountInfo(accountId));
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                            return;
                        // A 401 always ends with the lock warning and error 2. The logout request
                        // is sent first only when the account is reported as locked.
                        case 401:
                            if (appSettings.isAccountLocked(accountId)) {
                                sendLogoutRequest();
                            }
                            /* login - lock Alert */
                            appController.showWarningResId(R.string.login_account_lock);
                            finishWithError(2);
                            return;
                        // A 400 keeps the screen open and shows dialog 1012, so the user can
                        // retry.
                        case 400:
                            refreshAll();
                            showDialogId(1012);
                            return;
                        default:
                            CameraLogger.logErrorTrace("Invalid case.");
                            break;
                    }
                    break;
                default:
                    CameraLogger.logErrorTrace("Invalid case.");
                    // Unknown request codes, such as the 10007 logout reply, return without
                    // finishing the screen.
                    return;
            }
            // This is reached only through the breaks after the inner default cases, meaning an
            // unexpected result value.
            finishWithError(1);
        } catch (JSONException e) {
            e.printStackTrace();
            finishWithError(1);
        }
    }

    /**
     * Determine whether auto-login is checked by default.
     * @return true to check auto-login
     */
    public boolean shouldCheckAutoLogin() {
        Integer deviceNumber = (Integer) appSettings.getValue("getNumber");
        if (deviceNumber == null) {
            return false;
        }
        // The default is true unless the connection state is not 3 and a record exists; then a
        // kind-1 device gives false. For example, state 0 with a kind-1 record gives false, and
        // onCreate falls back to the stored auto_login value.
        if (appSettings.getConnectionState() != 3 && appSettings.getCameraRecord(deviceNumber.intValue()) != null) {
            return appSettings.getCameraRecord(deviceNumber.intValue()).deviceKind != 1;
        }
        return true;
    }
    
    // **************************************************************************************
    // from TextWatcher.
    // **************************************************************************************
    @Override
    public void afterTextChanged(Editable editable) {
        /* If the number of characters in the password is 8-16 characters. */
        boolean enable = false;
        if (editable != null) {
            // The bounds are inclusive: 7 characters disables OK, 8 and 16 enable it, and 17
            // disables it again.
            if (editable.length() >= 8 && editable.length() <= 16) {
                enable = true;
            }
        }
        okButton.setEnabled(enable);
    }
 
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // nothing to do.
    }
 
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // nothing to do.
    }
 
    // **************************************************************************************
    // //from OnClickListener.
    // **************************************************************************************
    @Override
    public void onClick(View v) {
        if (!allowQuickAction()) {
            return;
        }
        switch (v.getId()) {
            // 「表示」ボタン
            case R.id.hdcam_password_checkbox:
                // 文字表示
                passwordInput.setInputType((showPasswordCheckbox.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD) | defaultInputType);
                // カーソルの位置をセットする。
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case R.id.hdcam_login_ok:
                // In login mode isValidPassword is skipped; in set-password mode a failing
                // password shows dialog 1044 instead of sending.
                if (isChangePassword || (passwordInput.getText() != null && super.isValidPassword(passwordInput.getText().toString()))) {
                    /* login processing. */
                    sendLogin();
                } else {
                    showDialogId(1044);
                }
                break;
            case R.id.hdcam_login_cancel:
                // Cancel clears the connection state, while the back key in onKeyUp finishes with
                // the same result without clearing it.
                appSettings.clearConnectionState();
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
    
    // **************************************************************************************
    // from Activity.
    // **************************************************************************************
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトル表示
        setLoginTitle();
        setActionBarTitle(R.string.login);
        setContentView(R.layout.hdcam_login_activity);
        TextView hdcamPasswordInputMessage = (TextView) findViewById(R.id.hdcam_password_input_message);
        /* text box items */
        passwordInput = (EditText) findViewById(R.id.hdcam_password);
        showPasswordCheckbox = (CheckBox) findViewById(R.id.hdcam_password_checkbox);
        autoLoginCheckbox = (CheckBox) findViewById(R.id.hdcam_autologin_checkbox);
        okButton = (Button) findViewById(R.id.hdcam_login_ok);
        // イベントの設定
        passwordInput.addTextChangedListener(this);
        showPasswordCheckbox.setOnClickListener(this);
        // The auto-login checkbox's clicks hit the default case; its state is read only when
        // savePassword runs.
        autoLoginCheckbox.setOnClickListener(this);
        okButton.setOnClickListener(this);
        findViewById(R.id.hdcam_login_cancel).setOnClickListener(this);
        /* The default input type */
        defaultInputType = passwordInput.getInputType();
        accountId = appSettings.getAccountId();
        // 設定値の反映
        okButton.setEnabled(false); // パスワードが入力されるまでは無効化する。
        showPasswordCheckbox.setChecked(true); // パスワード表示はチェックオンの状態にする。
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | defaultInputType);
        /* login password changes */
        {
            Boolean isChangePassword = (Boolean) appSettings.getValue("HdcamIsChangePassword");
            // A missing setting counts as true, so the screen starts in login mode.
            this.isChangePassword = isChangePassword == null ? true : isChangePassword;
        }

        /* login failed */
        {
            Boolean loginError = (Boolean) appSettings.getValue("HdcamIsLoginError");
            // Dialog 1012 is shown for a previous login error, except when the screen state is
            // HDCAM_DEREGISTRATION.
            if (loginError != null && loginError) {
                if (appController.getScreenState() != ScreenId.HDCAM_DEREGISTRATION) {
                    /* 「HDカメラログインエラー」 */
                    showDialogId(1012);
                }
            }
        }
        /* automatic login. */
        int autoLogin = SecurityExtDeviceInfoUtility.getIntColumnOrDefault(getContentResolver(), accountId, "auto_login", 0);
        CameraLogger.logInfo("[AutoLogin]Getting is "+ autoLogin);
        // When shouldCheckAutoLogin is true, the stored auto_login value is ignored.
        if (shouldCheckAutoLogin()) {
            autoLoginCheckbox.setChecked(true);
        } else {
            autoLoginCheckbox.setChecked(autoLogin == 1);
        }
        // In set-password mode the new-password message and the password rule text are shown.
        if (!isChangePassword) {
            hdcamPasswordInputMessage.setText(R.string.hdcam_login_new_password);
            findViewById(R.id.hdcam_password_rule_info_text).setVisibility(View.VISIBLE);
        }
        if (appController.getScreenState() == ScreenId.HDCAM_DEREGISTRATION) {
            boolean isDigestAuth = false;
            try {
                // If this throws AuthException, isDigestAuth stays false, so the auto-login
                // checkbox is hidden and the plain password message is used.
                isDigestAuth = networkManager.isDigestAuthEnabled();
            } catch (ApiClient.AuthException e) {
                e.printStackTrace();
            }
            if (!isDigestAuth) {
                autoLoginCheckbox.setVisibility(View.GONE);
                hdcamPasswordInputMessage.setText(R.string.hdcam_login_password);
            }
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed even when a quick action is refused, so a refused press
                // neither finishes nor propagates.
                if (!allowQuickAction()) {
                    return true;
                }
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
