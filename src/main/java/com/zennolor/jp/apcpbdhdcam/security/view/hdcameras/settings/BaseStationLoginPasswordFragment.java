/*
 * Lets the user enter a new base station login password and sends it as request 30403 under the
 * key loginPassword. On result 0 the text still in the field is saved for the selected base number
 * and the screen returns to login settings; result 300 shows a change-failed dialog. The text
 * watcher keeps the OK button disabled below 8 characters and hides the hint while text is
 * present, and the OK handler rejects input that fails isValidPassword or exceeds 16 characters.
 * Password visibility has two separate controls, a checkbox that changes the input type and an
 * icon whose tag records its state. The soft keyboard is shown after the first layout and hidden
 * on send and on pause.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.HdcamerasSettingActivity.SettingScreen;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class manages the layout for changing the login password
 */

public class BaseStationLoginPasswordFragment extends BaseSettingFragment
    implements
    TextWatcher {

    /**
     * Source of the password for both the request and the local save.
     */
    private EditText passwordField;
    private Button okButton;
    private FrameLayout showHideLayout;
    /**
     * Its tag holds the drawable resource id currently shown, and onClick reads it to decide the
     * next state.
     */
    private ImageView showHideIcon;
    private CheckBox showPasswordCheckBox;
    private TextView hintText;

    public static BaseStationLoginPasswordFragment newInstance() {
        return new BaseStationLoginPasswordFragment();
    }

    /**
     * Returns "" before the view is created or when the text is null, so callers never get null.
     */
    private String getPasswordText() {
        if (passwordField == null || passwordField.getText() == null) {
            return "";
        }

        return passwordField.getText().toString();
    }

    @Override
    public void onWebSocketResult(WebSocketMessage message, int resultCode) {
        switch (message.getRequestCode()) {
            case 30403:
                dismissProgressDialog();

                switch (resultCode) {
                    case 0:
                        // The password saved is read from the field when the reply arrives, so it
                        // matches what was sent only if the field is unchanged meanwhile.
                        settingsStore.saveLoginPassword(settingsStore.getSelectedBaseNumber(), getPasswordText());
                        changeSettingItem(SettingScreen.HDCAMERAS_BASE_STATION_LOGIN_SETTING);
                        break;
                    // Result 300 shows the specific change-failed dialog; any other non-zero
                    // result goes to the base class checkResponse.
                    case 300:
                        HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(
                            HdcamerasDialogFactory.DialogType.DIA045_CHANGE_PASSWORD_FAIL);
                        showDialog(dialog);
                        break;
                    default:
                        checkResponse(message);
                        break;
                }
                break;
            default:
                CameraLogger.logTrace("Invalid case.");
                break;
        }
    }

    @Override public SettingScreen getSettingItem() {
        // Same screen the Cancel button and a successful save navigate to.
        return SettingScreen.HDCAMERAS_BASE_STATION_LOGIN_SETTING;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        new ActionBarFactory().createActionBar(
            settingActivity, ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_CHANGE_LOGIN_PASSWORD
        );

        View layout = inflater.inflate(R.layout.hdcameras_setting_bs_login_password_update_2,
            container, false);

        passwordField = (EditText) layout.findViewById(R.id.setting_input_password);
        okButton = (Button) layout.findViewById(R.id.setting_ok);
        showPasswordCheckBox = (CheckBox) layout.findViewById(R.id.setting_password_checkbox);

        Button btnCancel = (Button) layout.findViewById(R.id.setting_cancel);

        btnCancel.setOnClickListener(this);
        passwordField.addTextChangedListener(this);
        okButton.setOnClickListener(this);
        okButton.setEnabled(false); //Default OK button is disabled
        showPasswordCheckBox.setOnClickListener(this);
        showHideLayout = (FrameLayout) layout.findViewById(R.id.layout_show_hide_pw);
        showHideLayout.setOnClickListener(this);
        showHideIcon = (ImageView) layout.findViewById(R.id.img_show_hide_pw);
        showHideIcon.setOnClickListener(this);
        showHideIcon.setTag(R.drawable.show_pass); // Default when create fragment password should be hide
        hintText = (TextView) layout.findViewById(R.id.tv_hint);
        passwordField.requestFocus();
        final InputMethodManager inputMethod = (InputMethodManager) settingActivity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the keyboard waits for the first global layout, when the field is laid out and
        // can take input.
        passwordField.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    inputMethod.showSoftInput(passwordField, 0);
                    // We want this call back only once.
                    passwordField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        );
        return layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_cancel:
                changeSettingItem(SettingScreen.HDCAMERAS_BASE_STATION_LOGIN_SETTING);
                break;

            case R.id.setting_ok:
                // Combined with the 8-character minimum for enabling OK, accepted lengths are 8 to
                // 16: a 17-character entry that passes isValidPassword still gets the
                // definition-error dialog.
                if (!settingActivity.isValidPassword(getPasswordText())
                    || passwordField.getText().length() > 16) {
                    showDialog(new HdcamerasDialogFactory(
                        HdcamerasDialogFactory.DialogType.DIA005_PASSWORD_DEFINITION_ERROR));
                    break;
                }

                try {
                    // The keyboard is hidden and the wait dialog shown only if the request JSON
                    // was built; a JSONException shows the common error dialog with code 1
                    // instead.
                    sendRequest(30403,
                        new JSONObject().put("loginPassword", getPasswordText()));

                    InputMethodManager inputMethodManager = (InputMethodManager) settingActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    showPleaseWait();
                } catch (JSONException e) {
                    e.printStackTrace();

                    ViewManager.getInstance().showCommonErrorDialog(
                        1, "Web Socket Request error");
                }
                break;
            case R.id.setting_password_checkbox:
                if (showPasswordCheckBox.isChecked()) {
                    // Checked shows plain text through the visible-password variation; unchecked
                    // restores class text plus the password variation, whose distinct bit flags
                    // make the sum equal to an OR.
                    passwordField.setInputType(
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    );
                } else {
                    passwordField.setInputType(
                        InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                    );
                }
                // Changing the input type can reset the cursor, so it is moved back to the end of
                // the text.
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.layout_show_hide_pw:
            case R.id.img_show_hide_pw:
                // Starting from the show_pass tag set in onCreateView, the first tap applies the
                // password mask and switches the icon and tag to hide_pasword; the next tap shows
                // the text again and restores show_pass.
                int currentIcon = (int) showHideIcon.getTag();

                if (currentIcon == R.drawable.hide_pasword) {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showHideIcon.setImageResource(R.drawable.show_pass);
                    currentIcon = R.drawable.show_pass;
                } else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showHideIcon.setImageResource(R.drawable.hide_pasword);
                    currentIcon = R.drawable.hide_pasword;
                }
                showHideIcon.setTag(currentIcon);

                passwordField.setSelection(passwordField.getText().length());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-apply the current input type so the field's text display is refreshed
        int inputType = passwordField.getInputType();
        passwordField.setInputType(inputType);
        passwordField.setSelection(passwordField.getText().length());
    }

    @Override
    public void onPause() {
        super.onPause();

        final InputMethodManager inputManager = (InputMethodManager) settingActivity
            .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard so it does not stay open after the fragment leaves the screen.
        inputManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (hintText != null) {
            // The hint shows only while the field is empty.
            hintText.setVisibility(charSequence.length() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // OK is enabled from 8 characters: 7 keeps it disabled and 8 enables it; the upper limit
        // is checked only on click.
        okButton.setEnabled(
            editable != null && editable.length() >= 8
        );
    }
}
