/*
 * Collects a password for the current camera's base-station auto-login. OK stays disabled until
 * the field holds at least eight characters. Pressing it saves the password, turns auto-login on
 * in settingsStore, and then falls through to the same navigation as cancel, back to the login
 * setting screen. A checkbox changes the field's input type, and a show/hide icon changes its
 * transformation method, using the icon's tag to track which drawable is showing. The soft
 * keyboard opens after the first layout and is hidden on pause.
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

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

public class BaseStationPasswordFragment extends BaseSettingFragment implements TextWatcher {

    private EditText passwordField = null;
    private CheckBox showPasswordCheckBox = null;
    private ImageView showHideIcon;
    private FrameLayout showHideLayout;
    private Button okButton;

    public static BaseStationPasswordFragment newInstance() {
        return new BaseStationPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_BASE_STATION_AUTO_LOGIN_PASSWORD);
        View v = inflater.inflate(R.layout.hdcameras_setting_bs_auto_login_password_2, container, false);
        passwordField = (EditText) v.findViewById(R.id.password);
        showPasswordCheckBox = (CheckBox) v.findViewById(R.id.password_checkbox);
        passwordField.addTextChangedListener(this);
        okButton = (Button) v.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        // The field starts empty, so OK starts disabled; afterTextChanged enables it later.
        okButton.setEnabled(false);
        v.findViewById(R.id.cancel).setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);

        showHideLayout = (FrameLayout) v.findViewById(R.id.layout_show_hide_pw);
        showHideLayout.setOnClickListener(this);
        showHideIcon = (ImageView) v.findViewById(R.id.img_show_hide_pw);
        showHideIcon.setOnClickListener(this);
        // The tag stores the drawable id now shown, and the click handler reads it to choose the
        // next state. It must be set before any click, or the Integer cast and intValue on the tag
        // would find no value. From this start, the first tap masks the text and shows
        // hide_pasword; the second tap reveals the text and shows show_pass again.
        showHideIcon.setTag(R.drawable.show_pass);
        passwordField.requestFocus();
        final InputMethodManager imm = (InputMethodManager)settingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput is deferred until the field has been laid out. The listener removes
        // itself, so the keyboard is requested only once.
        passwordField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
            	imm.showSoftInput(passwordField, 0);
                passwordField.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
        return v;
    }

    public void afterTextChanged(Editable s) {
        // Enables OK only at eight or more characters: 7 characters keeps it disabled, 8 enables
        // it.
        okButton.setEnabled(s.length() >= 8 ? true : false);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        return;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        return;
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_LOGIN_SETTING;
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager)settingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token to close the keyboard opened in onCreateView when the
        // screen leaves the foreground.
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

    private void doShowPasswordClick() {
        // Checked selects the visible-password input type; unchecked selects a text field with the
        // password variation, which masks the input.
        if (showPasswordCheckBox.isChecked()) {
            passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Puts the caret back at the end, because setting a new input type can move it.
        passwordField.setSelection(passwordField.getText().length());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the field's current input type and moves the caret to the end when the
        // fragment resumes.
        int inputType = passwordField.getInputType();
        passwordField.setInputType(inputType);
        passwordField.setSelection(passwordField.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok:
            // OK has no break: after saving the password and enabling auto-login, it runs the
            // cancel case below to return to the login setting screen.
            settingsStore.savePassword(settingsStore.getCurrentCameraNo(), passwordField.getText().toString());
            settingsStore.setAutoLoginEnabled(settingsStore.getCurrentCameraNo(), true);
        case R.id.cancel:
            changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_BASE_STATION_LOGIN_SETTING);
            break;
        case R.id.password_checkbox:
            doShowPasswordClick();
            break;
        case R.id.layout_show_hide_pw:
        case R.id.img_show_hide_pw:
            // Both the frame and the icon share this handler. The tag holds the drawable id stored
            // at creation or by the previous tap.
            int iconTag = ((Integer) showHideIcon.getTag()).intValue();
            int drawableRes;
            if (iconTag == R.drawable.hide_pasword) {
            	// Icon showing hide_pasword means the text is masked, so this tap reveals it and
            	// switches the icon to show_pass.
            	passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                drawableRes = R.drawable.show_pass;
            } else {
            	passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                drawableRes = R.drawable.hide_pasword;
            }
            showHideIcon.setImageResource(drawableRes);
            showHideIcon.setTag(drawableRes);
            // Keeps the caret at the end after the transformation changes.
            passwordField.setSelection(passwordField.getText().length());
            break;
        default:
            break;
        }
    }
}
