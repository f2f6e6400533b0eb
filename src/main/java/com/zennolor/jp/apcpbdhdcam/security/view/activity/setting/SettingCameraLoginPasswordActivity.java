/*
 * Asks for a camera login password during setup and sends it as a pairing request. OK is enabled
 * for 8 to 16 characters. On a tap, the base-class isValidPassword check either shows a warning,
 * or the pairing JSON is stored under RequestData in appSettings and UiEvent.HTTP_REQUEST is
 * raised. The reply arrives in handleResponse and is processed on the handler's thread by
 * handleRegisterResponse. Result 0 notifies networkManager and opens the linking screen, while 300
 * or 308 shows a dialog. applyTransitionParams acts on dialog ids 2, which resends using the
 * current text, and 3, which closes the screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SettingCameraLoginPasswordActivity extends SettingActivity implements View.OnClickListener {

    private EditText passwordField;
    private CheckBox passwordCheckBox;
    private Button okButton;
    private int inputTypeFlags;

    /**
     * Only HTTP 200 replies are examined; any other status leaves the screen as it is with no
     * message.
     */
    private void handleRegisterResponse(final int httpStatus, JSONObject response) {
        if (httpStatus != HttpURLConnection.HTTP_OK) {
            return;
        }
        // Default used for a null body; it matches no case below, so a 200 reply without a body is
        // ignored.
        int resResult = 10002;
        ViewManager.TransitionRequest error;
        if (response != null) {
            try {
                resResult = response.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        // Result codes other than 0, 300 and 308 fall to default and show nothing.
        switch (resResult) {
            case 0:
                // Pairing success is reported to networkManager before the view changes to the
                // linking progress screen.
                networkManager.notifyPairingSucceeded();
                appController.setView(ScreenId.SETTING_CAMERA_LINKING);
                break;

            case 300:
                // Dialog id 3 makes applyTransitionParams finish this activity.
                error = new ViewManager.TransitionRequest(3, R.string.error, R.string.setting_device_system_busy,
                        new TransitionParams(R.string.ok));
                showConfirmDialog(error);
                break;

            case 308:
                // Dialog id 1 has no case in applyTransitionParams here, so its OK triggers
                // nothing from this class.
                error = new ViewManager.TransitionRequest(1, R.string.warning, R.string.hdcam_max_registered_in_hub,
                        new TransitionParams(R.string.ok));
                showConfirmDialog(error);
                break;

            default:
                break;
        }
    }

    private void sendPairingRequest(String password) {
        JSONObject postJson = new JSONObject();
        try {
            // Every request carries the fixed pairingType 5 and isBaseUnitDhcp true; only the
            // password varies.
            postJson.put("pairingType", 5);
            postJson.put("isBaseUnitDhcp", true);
            postJson.put("password", password);
            // If any put fails, the exception skips this line, so no new request data is stored.
            appSettings.putData("RequestData", (Object) postJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(int requestCode, final int httpStatus, final JSONObject response, UiEvent event) {
        // The progress dialog is dismissed at once, while result handling is posted to handler so
        // the UI work runs on its thread.
        appController.dismissProgressDialog();
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleRegisterResponse(httpStatus, response);
            }
        });
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int id, TransitionParams params) {
        switch (id) {

            case 2:
                // Id 2 rebuilds the request from the field's current text and resends it, in the
                // same order as onClick.
                sendPairingRequest(this.passwordField.getText().toString());
                appController.resetSetupIfNeeded();
                appController.selectTab(UiEvent.HTTP_REQUEST);
                break;

            case 3:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onInputTextChanged(Editable editable) {
        // Inclusive length check: 7 characters disables OK, 8 through 16 enable it, 17 disables
        // it.
        boolean isEnabled = (editable != null) && (editable.length() >= 8)
                && (editable.length() <= 16);
        this.okButton.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.ok:
                // isValidPassword is a second check beyond length; a failure shows the warning
                // with dialog id 1 and sends nothing.
                if ((this.passwordField.getText() == null) || (super.isValidPassword(this.passwordField.getText().toString()) == false)) {
                    ViewManager.TransitionRequest request = new ViewManager.TransitionRequest(1, R.string.warning, R.string.setting_login_password_error,
                            new TransitionParams(R.string.ok));
                    showConfirmDialog(request);
                } else {
                    sendPairingRequest(this.passwordField.getText().toString());
                    // The request data must be stored by sendPairingRequest before HTTP_REQUEST
                    // starts the request.
                    appController.resetSetupIfNeeded();
                    appController.selectTab(UiEvent.HTTP_REQUEST);
                }
                break;
            case R.id.passwordcheckbox:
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
        setActionBarTitle(R.string.hdcam_hd_camera_setup);
        setContentView(R.layout.setting_login_password_activity);

        this.passwordField = ((EditText) findViewById(R.id.password));
        this.okButton = ((Button) findViewById(R.id.ok));
        this.passwordCheckBox = ((CheckBox) findViewById(R.id.passwordcheckbox));

        // The cancel button from the shared layout is hidden on this screen.
        findViewById(R.id.cancel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.createPassword)).setText(R.string.hdcam_login_new_password);

        this.passwordField.addTextChangedListener(this.textWatcher);
        this.okButton.setOnClickListener(this);
        this.passwordCheckBox.setOnClickListener(this);

        this.okButton.setEnabled(false);
        // The base input type is captured before the visible variation is added, so the checkbox
        // handler can rebuild from it.
        this.inputTypeFlags = this.passwordField.getInputType();
        this.passwordCheckBox.setChecked(true);
        this.passwordField.setInputType(this.inputTypeFlags | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }
}
