/*
 * Lets the user type a new login password for the active HD camera and sends it to the camera as
 * command 10019 under the key "loginPassword". When the camera answers with result 0, the password
 * is encrypted with AesCrypto and stored in the device info table under the camera's number, and
 * the screen then switches to general settings. A text watcher enables OK only for 8 to 16
 * characters, and the checkbox switches the field between plain and masked text. The stored value
 * is read from the field again when the response arrives, so it is whatever the field holds at
 * that moment. Dialog callbacks for the back key and the positive button bring the soft keyboard
 * back.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for change login password screen.
 */
public class ChangeLoginPasswordFragment extends BaseHdcamSettingFragment
        implements TextWatcher, CompoundButton.OnCheckedChangeListener {

    /**
     * Read twice: once when the request is built in onClick, and again in onNetworkResult to
     * produce the stored encrypted value.
     */
    private EditText passwordInput;
    private Button okButton;
    private CheckBox showPasswordCheckBox;
    private HdcamDialogFragment progressDialog;

    /**
     * Get an instance of ChangeLoginPasswordFragment
     *
     * @return an instance of ChangeLoginPasswordFragment
     */
    public static ChangeLoginPasswordFragment newInstance() {
        return new ChangeLoginPasswordFragment();
    }

    /**
     * Get latest changed password
     *
     * @return new password
     */
    private String getPassword() {
        // Returns an empty string if the view is not created yet or the field has no text, so
        // callers never receive null.
        if (passwordInput != null && passwordInput.getText() != null) {
            return passwordInput.getText().toString();
        }

        return "";
    }

    /**
     * This method is used to handle error when change password
     *
     * @param message error message
     */
    private void showError(String message) {
        CameraLogger.logErrorTrace(message);
        dismissLoadingDialog();
        // Clearing the field also fires afterTextChanged with length 0, which disables the OK
        // button until a valid length is typed again.
        passwordInput.setText("");
    }

    /**
     * Encode current password for storing
     *
     * @return encoded password string
     */
    private String getHashedPassword() {
        // The result is what gets written to the login_password column, so it matches the sent
        // password only if the field has not changed since the request.
        return AesCrypto.encrypt(getPassword());
    }

    /**
     * Display Progress Dialog
     */
    private void showProgressDialog() {
        // A new dialog is built on every call and the previous reference is overwritten; it is
        // shown with id 1022 both on screen creation and when the password check fails.
        progressDialog = HdcamDialogFragment.newInstance();
        progressDialog.setDialogId(1022);
        progressDialog.show(getFragmentManager(), "");
    }

    /**
     * Display keyboard
     */
    private void showSoftKeyboard() {
        passwordInput.requestFocus(passwordInput.getText().length());
        // Puts the caret after the existing text so typing continues at the end.
        passwordInput.setSelection(passwordInput.getText().length());
        InputMethodManager manger = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, forcing it open when it is hidden.
        manger.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onNetworkResult(HttpRequest result) {
        int activeHdcam = appSettings.getHdcamNumber();
        // -1 means no camera number is active; the response is not parsed and the field is
        // cleared.
        if (activeHdcam == -1) {
            showError("HD Camera numbers in the connection has not been set.");
            return;
        }

        // If parseResponseJson returns null, the getInt call below throws NullPointerException,
        // which the last catch reports with code 10001.
        JSONObject responseJson = result.parseResponseJson();
        try {
            if (responseJson.getInt("result") == 0) {
                // Writes the encrypted password under the active camera's number; the boolean
                // return decides between leaving the screen and showing error 10001.
                if (SecurityExtDeviceInfoUtility.setStringColumnByNumber(activity.getContentResolver(), activeHdcam,
                        "login_password", getHashedPassword())) {
                    dismissLoadingDialog();
                    switchScreen(HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL);
                } else {
                    dismissLoadingDialog();
                    messageLogger.showCommonErrorDialog(10001,
                            "HTTP Request error. Update password not success");
                }
            } else {
                dismissLoadingDialog();
                messageLogger.showCommonErrorDialog(10032,
                        "HTTP Request error. Response is not success");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            messageLogger.showCommonErrorDialog(10032, "HTTP Request error");
        } catch (NullPointerException e){
            e.printStackTrace();
            messageLogger.showCommonErrorDialog(10001, "HTTP Request error");
        }
    }

    @Override
    public boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // A back key in a dialog opened from this screen reopens the keyboard, then lets the base
        // class handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSoftKeyboard();
        }

        return super.onDialogKey(dialog, keyCode, event);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Length bounds are inclusive, for example 7 characters disables OK, 8 and 16 enable it,
        // and 17 disables it again.
        boolean status = (editable != null && editable.length() >= 8 && editable.length() <= 16);
        okButton.setEnabled(status);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        //none
    }


    @Override
    public HNC800HdcamSettingActivity.SettingPage getSettingType() {
        return HNC800HdcamSettingActivity.SettingPage.SETTING_GENERAL;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checked shows the password as plain text; onCreateView checks the box at startup, so the
        // password is visible at first.
        if (isChecked) {
            passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        } else {
            passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Keeps the caret at the end of the text after the input type is replaced.
        passwordInput.setSelection(passwordInput.getText().length());

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Reopens the keyboard after the positive button so the user can edit again, then lets the
        // base class handle the click.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            showSoftKeyboard();
        }

        super.onClick(dialog, which);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_cancel:
                goToGeneralSettings();
                break;
            case R.id.setting_ok:
                // When activity.isValidPassword rejects the text, nothing is sent and dialog 1022
                // is shown instead.
                if (!activity.isValidPassword(getPassword())) {
                    showProgressDialog();
                    break;
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("loginPassword", getPassword().toString());

                    // The camera's reply comes back through onNetworkResult, where the stored
                    // password is updated.
                    HdcamRequestManager.getInstance().sendJsonCommand(10019, jsonObject);
                    InputMethodManager manger = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the fragment root's window token before the loading
                    // dialog appears.
                    manger.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    showLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageLogger.showCommonErrorDialog(10001, "HTTP Request error");
                } catch (HdcamRequestManager.HdcamRequestException e) {
                    e.printStackTrace();
                    messageLogger.showCommonErrorDialog(10032,
                            "HTTP Request error");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hnc800_hdcam_setting_change_login_password, container, false);

        passwordInput = (EditText)rootView.findViewById(R.id.setting_input_password);
        passwordInput.addTextChangedListener(this);

        okButton = (Button)rootView.findViewById(R.id.setting_ok);
        okButton.setOnClickListener(this);
        // Starts disabled because the field is empty; afterTextChanged enables it once the length
        // rule passes.
        okButton.setEnabled(false);

        showPasswordCheckBox = (CheckBox)rootView.findViewById(R.id.setting_passwordcheckbox);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        // The listener is registered first, so setChecked(true) runs onCheckedChanged and switches
        // the field to plain text.
        showPasswordCheckBox.setChecked(true);

        rootView.findViewById(R.id.setting_cancel).setOnClickListener(this);

        showProgressDialog();
        activity.scheduleBitrateCheck();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager manger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard whenever the fragment pauses so it does not stay open over the next
        // screen.
        manger.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);// Close keyboard
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        //None
    }
}
