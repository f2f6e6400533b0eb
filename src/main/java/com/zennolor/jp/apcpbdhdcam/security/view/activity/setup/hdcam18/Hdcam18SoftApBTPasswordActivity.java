/*
 * Collects the password for the network whose SSID is shown and enables OK only when the text fits
 * the security type stored in appSettings. On OK it saves the password with setBtPassword and
 * moves to the Bluetooth search screen or the Bluetooth turn-on screen. The TextWatcher re-runs
 * validation and toggles the hint on every edit, including text set by onResume and
 * stopBlinkTimer. A decor-view layout listener watches the visible window height and shifts the OK
 * button's margins as the keyboard opens or closes. Leaving the app from this screen disconnects
 * the network and, when this is not the top screen, resets the flow to the initial tab.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18SoftApBTPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button okButton;
    private EditText passwordField;
    private CheckBox showPasswordCheckBox;
    private TextView ssidText;
    /**
     * Input type read in onResume before the checkbox step runs; the checkbox ORs a password
     * variation onto it, so the base class bits are kept.
     */
    private int savedInputType;

    private ImageView showHideIcon;
    private FrameLayout showHideLayout;
    /**
     * Re-read from the btn_layout view on each keyboard change before its margins are edited.
     */
    private LinearLayout.LayoutParams buttonLayoutParams;
    private TextView hintText;

    @Override
    public void onGeofenceToggled() {

    }

    @Override
    public void setSettings(HttpRequest httpRequest) {
        appController.refreshSettings();
    }

    /**
     * Float result is truncated toward zero: at density 2.625, 15 dp is 39.375 and becomes 39, and
     * -5 dp is -13.125 and becomes -13.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void hideMenu() {

    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public void onTemperatureHelpClick() {

    }

    @Override
    protected void onInputTextChanged(Editable str) {
        // The button starts enabled and each security case below may clear it; a null Editable
        // counts as length 0.
        boolean passwordLength = true;
        int len = 0;
        if (null != str) {
            len = str.length();
        }
        boolean isChangeButtonEnable = true;

        switch (appSettings.getCameraSecurityType()) {
            case 0: //Non-encryption
                break;
            case 1: //WEP
                // Any all-hex text, including the empty string, takes this branch and may be 5,
                // 10, 13 or 26 characters long. Text with other characters must be 5 or 13 long.
                // For example, "12AB34CD56" (10 hex digits) passes, while "pass-word1" (10
                // characters, not all hex) fails. Null text goes to the else branch with length 0
                // and fails.
                if((null != str && str.toString().matches("[0-9A-Fa-f]*"))) {
                    if (len != 5 && len != 10 & len != 13 && len != 26) {
                        isChangeButtonEnable = false;
                    }
                }else {
                    if (len != 5 && len != 13) {
                        isChangeButtonEnable = false;
                    }
                }
                break;
            case 2: //WPA
            case 3: //WPA2

                // Exactly 64 hex digits break out early with the button still enabled. Any other
                // text must be 8 to 63 characters, so a 7-character text or 64 non-hex characters
                // disables OK.
                if ((null != str && str.toString().matches("[0-9A-Fa-f]{64}"))) {
                    break;
                } else if (8 > len || len > 63) {
                    passwordLength = false;
                }
                isChangeButtonEnable = passwordLength;
                break;
            // Unknown security codes always disable OK.
            default:
                isChangeButtonEnable = false;
                break;
        }

        // change status of change button at activity
        okButton.setEnabled(isChangeButtonEnable);
    }

    /**
     * afterTextChanged validates the full text after every change. onTextChanged shows the hint
     * only while the field is empty.
     */
    protected TextWatcher passwordWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            onInputTextChanged(s);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, final int before, final int count) {

            // Skipped when the hint view was not found in the layout.
            if (hintText != null) {
                if (s.length() == 0) {
                    hintText.setVisibility(View.VISIBLE);

                } else {
                    hintText.setVisibility(View.GONE);


                }
            }
        }
    };

    @Override
    public void verifyLink() {

    }

    /**
     * Clearing the text fires the watcher, which shows the hint and re-validates. Empty text
     * disables OK for every security type except 0. The method then focuses the field and asks the
     * input method to show the keyboard implicitly.
     */
    private void stopBlinkTimer() {
        passwordField.setText("");
        passwordField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Registers a listener that compares the visible window height between layout passes, using a
     * fixed 150-pixel threshold that is not scaled by density. The first pass only records the
     * height. For example, a drop from 1800 to 1000 passes the check (1800 > 1150), so the
     * keyboard-shown bottom margin of -5 dp is applied. Returning to 1800 passes the other check
     * (1150 < 1800) and restores +5 dp. Changes of 150 pixels or less leave the margins alone.
     * onCreate calls this twice, so two listeners each keep their own lastHeight.
     */
    private void getActionBarIcon() {
        // 1. Get the root view of the decor
        final View decorView = getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Rectangle to store visible portion of screen
            private final Rect rect = new Rect();

            // Store the previous available height to detect changes
            private int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                // Get the visible area of the window
                decorView.getWindowVisibleDisplayFrame(rect);

                int availableHeight = rect.height();

                if (lastHeight != 0) {
                    if (lastHeight > availableHeight + 150) {
                        // Keyboard is shown — move button up
                        buttonLayoutParams = (LinearLayout.LayoutParams)
                                findViewById(R.id.btn_layout).getLayoutParams();
                        buttonLayoutParams.setMargins(dpToPx(15), 0, dpToPx(15), dpToPx(-5));
                        okButton.setLayoutParams(buttonLayoutParams);
                    } else if ((lastHeight + 150) < availableHeight) {
                        // Keyboard is hidden — move button back to original
                        buttonLayoutParams = (LinearLayout.LayoutParams)
                                findViewById(R.id.btn_layout).getLayoutParams();
                        buttonLayoutParams.setMargins(dpToPx(15), 0, dpToPx(15), dpToPx(5));
                        okButton.setLayoutParams(buttonLayoutParams);
                    }
                }
                lastHeight = availableHeight;
            }
        });
    }

    @Override
    public void onDialogButtonClicked(DialogInterface dialog, int which, int buttonId, ViewManager.TransitionParams dialogType) {
        super.onDialogButtonClicked(dialog, which, buttonId, dialogType);
        // Runs after the base class, so every dialog button leaves an emptied, focused password
        // field.
        stopBlinkTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK goes on to the Bluetooth search. setSwitch(true) is
        // set for every result, before the base class handles it.
        CameraLogger.logTrace("Hdcam18 BT log start at onActivityResult() func");

        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                appController.setView(ScreenId.HDCAM18_SEARCH_BT);
            }
        }

        setSwitch(true);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Open networks keep whatever password is already stored; only secured networks
                // save the typed text.
                if(!appSettings.isOpenNetwork()) {
                    appSettings.setBtPassword(passwordField.getText().toString());
                }

                if (networkManager.isBluetoothReady(this, false)) {
                    appController.setView(ScreenId.HDCAM18_SEARCH_BT);
                } else {
                    appController.setView(ScreenId.HDCAM18_TURN_ON_BT);
                }
                // Returns early, so the cursor move at the end applies only to the show/hide and
                // checkbox cases.
                return;
            case R.id.img_show_hide_pw:
            case R.id.layout_show_hide_pw:
                // The tag holds the drawable id the icon currently shows; onCreate sets it, so the
                // Integer cast has a value. When the icon shows hide_pasword, the text is revealed
                // and the icon flips to show_pass; otherwise the text is masked and the icon
                // becomes hide_pasword.
                if ((Integer) showHideIcon.getTag() == R.drawable.hide_pasword) {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showHideIcon.setImageResource(R.drawable.show_pass);
                    showHideIcon.setTag(R.drawable.show_pass);
                } else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showHideIcon.setImageResource(R.drawable.hide_pasword);
                    showHideIcon.setTag(R.drawable.hide_pasword);
                }
                break;
            case R.id.passwordcheckbox:
                if (showPasswordCheckBox.isChecked()) {
                    // Checked reveals the text and unchecked masks it; both keep the bits of
                    // savedInputType.
                    passwordField.setInputType(savedInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordField.setInputType(savedInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            default:
                return;
        }
        // Puts the cursor after the last character once the display of the text has changed.
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * onCreate function
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT_FOR_EDIT_TEXT);

        setContentView(R.layout.softap_wifi_password_2);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        passwordField = (EditText) findViewById(R.id.password);
        okButton = (Button) findViewById(R.id.ok);
        ssidText = (TextView) findViewById(R.id.ssid);
        showHideIcon = (ImageView) findViewById(R.id.img_show_hide_pw);
        // Starting tag is show_pass, so the first toggle takes the masking branch.
        showHideIcon.setTag(R.drawable.show_pass);

        View passwordLayout = findViewById(R.id.input_password);
        // Hidden until onResume decides its visibility from whether the network is open.
        passwordLayout.setVisibility(View.GONE);

        showHideLayout = (FrameLayout) findViewById(R.id.layout_show_hide_pw);
        hintText = (TextView) findViewById(R.id.tv_hint_network_password);
        passwordField.addTextChangedListener(passwordWatcher);

        // Asks for the keyboard to stay visible, then focuses the field and requests the keyboard
        // directly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        getActionBarIcon();

        appSettings.setBtInputFlag(false);

        passwordField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
        getActionBarIcon();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes straight to the registration-method screen and returns true, so the base class
        // never sees the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Back button
            appController.setView(ScreenId.HDCAM18_REGISTRATION_METHOD);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * onResume function
     */
    @Override
    public void onResume() {
        super.onResume();

        ssidText.setText(appSettings.getSsid());
        // setText fires the watcher, so the hint and OK state follow the stored password at once.
        passwordField.setText(appSettings.getBtPassword());

        okButton.setOnClickListener(this);
        showHideIcon.setOnClickListener(this);
        showHideLayout.setOnClickListener(this);

        // An open network keeps the input area laid out but invisible, and OK is not disabled in
        // this branch.
        if (appSettings.isOpenNetwork()) {
            View mView = findViewById(R.id.input_password);
            mView.setVisibility(View.INVISIBLE);
        } else {
            View mView = findViewById(R.id.input_password);
            mView.setVisibility(View.VISIBLE);

            /*Show Password Checkbox*/
            showPasswordCheckBox = (CheckBox) findViewById(R.id.passwordcheckbox);
            showPasswordCheckBox.setOnClickListener(this);

            passwordField.addTextChangedListener(passwordWatcher);

            // OK is disabled here, after setText already validated, so a non-empty stored password
            // must be re-validated below; an empty one leaves OK disabled.
            okButton.setEnabled(false);

            savedInputType = passwordField.getInputType();

            // Checking the box and passing it to onClick applies the visible-password variation on
            // top of savedInputType.
            showPasswordCheckBox.setChecked(true);
            onClick(showPasswordCheckBox);
        }

        if(!passwordField.getText().toString().isEmpty()) {
            onInputTextChanged(passwordField.getText());
        }

        // Runs last in both branches, so the field ends with the plain text class and the default
        // typeface.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordField.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Any key event handled by a dialog empties and refocuses the field; false is returned.
        stopBlinkTimer();
        return false;
    }
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint. VIEW_KEY:"+appController.getScreenState());
        super.onUserLeaveHint();
        // Acts only while the controller reports this screen as current, and only when the app is
        // on top or this activity is stopped.
        if (appController.getScreenState() != ScreenId.HDCAM18_BT_INPUT_PASSWORD) {
            return;
        }
        if(isTopAppThisApp() || isStopped()){
            //nothing to do
        } else {
            return;
        }
        // Disconnects whenever those checks pass. If this is not the top screen, it also removes
        // the network for the stored SSID, resets to the initial tab, finishes every activity and
        // stops the Bluetooth initial scan timer.
        networkManager.disconnect();
        if (!isTopScreen()) {

            networkManager.removeNetwork(appSettings.getSsid());

            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();

            modelInterface.stopTimer(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT);
        }
    }
}
