/*
 * Collects a login password, submits it through the app controller's HTTP request flow, and on
 * success stores it with the auto-login flag for the current device. onInputTextChanged enables OK
 * only for 8 to 16 characters. Tapping OK calls sendLoginPassword, which puts the JSON body into
 * appSettings and keeps the password in a field, then raises UiEvent.HTTP_REQUEST. The reply comes
 * back through handleResponse and is posted to handler. handleLoginResponse then either saves the
 * settings and goes back, or shows an error dialog whose OK also goes back.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SettingAutoLoginPasswordActivity extends SettingActivity implements View.OnClickListener {

    /**
     * Set by sendLoginPassword and read only when a success reply arrives, so it must be assigned
     * before the request is sent; it is this value that gets persisted, not the field's text at
     * reply time.
     */
    private String password = "";
    private EditText passwordField = null;
    private Button cancelButton = null;
    private CheckBox passwordCheckBox = null;
    private Button okButton = null;
    /**
     * Base input type read from the field in onCreate; the checkbox handler ORs password
     * variations onto this base, so toggling never piles up earlier flags.
     */
    private int inputTypeFlags;

    private void handleLoginResponse(final int httpStatus, JSONObject response) {
        // Default used when the response is null; it is non-zero, so a missing body with HTTP 200
        // takes the error-dialog path.
        int resResult = 10002;
        if (response != null) {
            try {
                resResult = response.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
                // A body without an integer result is dropped with no dialog and no navigation.
                return;
            }
        }

        CameraLogger.logTrace("httpStatus:" + httpStatus);
        CameraLogger.logTrace("resResult:" + resResult);
        // Non-200 statuses return without any dialog, after status and result have been logged.
        if (httpStatus != HttpURLConnection.HTTP_OK) {
            return;
        }

        if (resResult == 0) {
            // Success stores the password and sets auto_login to 1 under the current device id;
            // SettingAutomaticLoginActivity re-reads that flag on resume to show its toggle as on.
            SecurityBaseInfoUtility.setString(getContentResolver(), appSettings.getDeviceId(),
                    "login_password", this.password);
            SecurityBaseInfoUtility.setInt(getContentResolver(), appSettings.getDeviceId(),
                    "auto_login", 1);
            appController.selectTab(UiEvent.BACK);
        } else {
            // Dialog id 1 is handled in applyTransitionParams, which goes back when the dialog's
            // OK is pressed.
            ViewManager.TransitionRequest error = new ViewManager.TransitionRequest(1, R.string.warning,
                    R.string.setting_auto_login_erro_messeage, new TransitionParams(R.string.ok));
            showConfirmDialog(error);
        }
    }

    private void sendLoginPassword(String password) {
        JSONObject postJson = new JSONObject();

        try {
            postJson.put("loginPassword", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is only handed over through appSettings here; the request itself starts when
        // the caller raises UiEvent.HTTP_REQUEST.
        appSettings.setLoginRequestData(postJson);
        this.password = password;
    }

    @Override
    public void handleResponse(int requestCode, final int httpStatus, final JSONObject response, UiEvent event) {
        // The progress dialog is dismissed at once, while result handling is posted to handler so
        // the UI work runs on its thread.
        appController.dismissProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLoginResponse(httpStatus, response);
            }
        });
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int id, TransitionParams params) {
        switch (id) {
            case 1:
                appController.selectTab(UiEvent.BACK);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onInputTextChanged(Editable editable) {
        // Inclusive length check only: 7 characters disables OK, 8 through 16 enable it, 17
        // disables it.
        boolean isEnabled = (editable != null) && (editable.length() >= 8)
                && (editable.length() <= 16);
        okButton.setEnabled(isEnabled);
    }

    @Override
    protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down of Back acts; returning false leaves the event unconsumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    appController.selectTab(UiEvent.BACK);
                    break;

                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.ok:
                sendLoginPassword(this.passwordField.getText().toString());
                // The order matters: sendLoginPassword must store the body before the HTTP_REQUEST
                // event starts the request.
                appController.resetSetupIfNeeded();
                appController.selectTab(UiEvent.HTTP_REQUEST);
                break;
            case R.id.cancel:
                appController.setView(ScreenId.SETTING_AUTOMATIC_LOGIN);
                break;
            case R.id.passwordcheckbox:
                // Checked shows the text by setting both variation flags, as onCreate does;
                // unchecked keeps only the password variation. The cursor is then put back at the
                // end of the text.
                if (this.passwordCheckBox.isChecked()) {
                    this.passwordField.setInputType((this.inputTypeFlags | (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)));

                } else {
                    this.passwordField.setInputType((this.inputTypeFlags | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                }
                this.passwordField.setSelection(this.passwordField.getText().length());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setSetupTitle();

        setActionBarTitle(R.string.login);
        setContentView(R.layout.setting_aut_login_password_activity);

        this.passwordField = ((EditText) findViewById(R.id.password));
        this.passwordField.addTextChangedListener(this.textWatcher);
        this.okButton = ((Button) findViewById(R.id.ok));
        this.cancelButton = ((Button) findViewById(R.id.cancel));
        this.passwordCheckBox = ((CheckBox) findViewById(R.id.passwordcheckbox));

        // The checkbox starts checked to match the visible input type set at the end of onCreate,
        // so the two start in step.
        this.passwordCheckBox.setChecked(true);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.passwordCheckBox.setOnClickListener(this);

        // OK stays disabled until the text watcher reports 8 to 16 characters.
        this.okButton.setEnabled(false);

        this.inputTypeFlags = this.passwordField.getInputType();
        this.passwordField.setInputType(this.inputTypeFlags | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }
}
