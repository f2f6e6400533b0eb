/*
 * Lets the user enter the network key for soft AP setup, then sends them on to the access-point
 * search. onResume fills in the SSID and the stored password and, unless the password is fixed,
 * shows the entry section with OK disabled. Every text change then runs onInputTextChanged, which
 * enables OK only when the length fits the stored security type. Pressing OK saves the typed key
 * unless it is fixed, then shows HDCAMERAS_SOFTAP_SEARCH_AP. A window layout listener moves the OK
 * button's margin as the soft keyboard opens and closes, and dialog keys or transitions clear the
 * field and reopen the keyboard.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.softap;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class SoftApWifiPasswordActivity extends BaseActivity implements View.OnClickListener{

    /**
     * View
     */
    private TextView ssidText;
    private EditText passwordEdit;
    private Button okButton;
    private CheckBox showPasswordCheckBox;
    private TextView passwordHintText;
    private ImageView showHideIcon;
    private FrameLayout showHideLayout;
    /**
     * Reused by the keyboard listener each time it changes the button's margins.
     */
    private LinearLayout.LayoutParams buttonLayoutParams;

    /**
     * The field's input type, read in onResume before the checkbox's first update; the checkbox
     * ORs a password variation into it.
     */
    private int baseInputType;
    private TextView titleText;

    /**
     * Converts dp to pixels using the display density, truncating the result; at density 2.0, 15
     * dp gives 30 px and -5 dp gives -10 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                displayMetrics);
        return px;
    }

    /**
     * Empties the field, puts focus back on it and asks for the soft keyboard, so the key can be
     * typed again after a dialog event.
     */
    private void stopBlinkTimer() {
        passwordEdit.setText("");
        passwordEdit.requestFocus();
        InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordEdit, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Compares the visible window height on each layout pass. A drop of more than 150 px from the
     * last height gives the OK button a -5 dp bottom margin, and a rise of more than 150 px gives
     * it 5 dp. The first pass only records the height, and changes of 150 px or less leave the
     * margins alone: 1800 to 1000 px sets -5 dp, while 1800 to 1750 does nothing.
     */
    private void getActionBarIcon() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private final Rect visibleFrame = new Rect();
                    private int previousHeight;

                    @Override
                    public void onGlobalLayout() {
                        decorView.getWindowVisibleDisplayFrame(visibleFrame);
                        int currentHeight = visibleFrame.height();
                        if(previousHeight != 0){
                            if(previousHeight > (currentHeight + 150)) {
                                buttonLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.btn_layout).getLayoutParams();
                                buttonLayoutParams.setMargins(dpToPx(15), 0, dpToPx(15), dpToPx(-5));
                                okButton.setLayoutParams(buttonLayoutParams);
                            } else if (previousHeight + 150 < currentHeight){
                                buttonLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.btn_layout).getLayoutParams();
                                buttonLayoutParams.setMargins(dpToPx(15), 0, dpToPx(15), dpToPx(5));
                                okButton.setLayoutParams(buttonLayoutParams);
                            }
                        }
                        previousHeight = currentHeight;
                    }
                });
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int requestCode, ViewManager.TransitionParams transitionParams) {
        super.applyTransitionParams(dialog, which, requestCode, transitionParams);
        stopBlinkTimer();
    }

    /**
     * Check Input value.
     * @param s the input string editable.
     */
    @Override
    protected void onInputTextChanged(Editable s) {
        // Null text counts as length zero, which every length check below rejects; only type 0
        // skips the checks.
        int len = 0;
        if(s != null){
            len = s.length();
        }

        // The security type decides the allowed lengths. For type 1, a ten-character all-hex key
        // passes, while ten non-hex letters fail because non-hex keys must be 5 or 13 characters
        // long.
        int passwordType = appSettings.getSecurityType();
        boolean isInputData = true;
        switch (passwordType) {
            case 1:
                if (s != null && s.toString().matches("[0-9A-Fa-f]*")) {
                    // HEX input allows lengths 10 and 26 as well.
                    if (len != 5 && len != 10 && len != 13 && len != 26) {
                        isInputData = false;
                    }
                } else {
                    if (len != 5 && len != 13){
                        isInputData = false;
                    }
                }
                break;
            case 2:
            case 3:
                // If the input is 64 hexadecimal value(HEX),
                // consider it as a OK.
                if (s != null && s.toString().matches("[0-9A-Fa-f]{64}")) {
                    isInputData = true;
                } else {
                    if ((len < 8) || (63 < len)){
                        isInputData = false;
                    }
                }
                break;
            // Type 0 accepts any text, even empty text; an unknown type disables OK.
            case 0:
                break;
            default:
                isInputData = false;
                break;
        }
        okButton.setEnabled(isInputData);
    }

    @Override
    public void setSettings(HttpRequest request) {
        appController.refresh();
    }

    @Override
    protected boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Clears and refocuses the field, and returns false so the key is not reported as
            // consumed.
            stopBlinkTimer();
            return false;
    }

    @Override
    public void onGeofenceToggled() {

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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.passwordcheckbox) {
            if (showPasswordCheckBox.isChecked()) {
                // The checkbox chooses the visible or the masked password variation on top of
                // baseInputType.
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | baseInputType);
            } else {
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | baseInputType);
            }
        } else if (id == R.id.img_show_hide_pw || id == R.id.layout_show_hide_pw) {
            // The icon's tag tracks which drawable is shown. It starts as show_pass in onCreate,
            // so the first tap masks the text and swaps to hide_pasword.
            int currentTag = (int) showHideIcon.getTag();
            if (currentTag == R.drawable.hide_pasword) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showHideIcon.setImageResource(R.drawable.show_pass);
                showHideIcon.setTag(R.drawable.show_pass);
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showHideIcon.setImageResource(R.drawable.hide_pasword);
                showHideIcon.setTag(R.drawable.hide_pasword);
            }
        } else if (id == R.id.ok) {
            // A fixed password is kept as stored; OK returns here without moving the cursor.
            if (!appSettings.isPasswordFixed()) {
                appSettings.setPassword(passwordEdit.getText().toString());
            }
            appController.showScreen(ScreenId.HDCAMERAS_SOFTAP_SEARCH_AP);
            return;
        } else {
            return;
        }
        // Moves the cursor to the end after the display change, so typing continues after the
        // existing text.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT_FOR_EDIT_TEXT);
        setContentView(R.layout.softap_wifi_password_2);
        // Initialize UI
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        passwordEdit = findViewById(R.id.password);
        okButton = findViewById(R.id.ok);
        ssidText = findViewById(R.id.ssid);
        showHideIcon = findViewById(R.id.img_show_hide_pw);
        // The tag must be set before any click, since onClick casts it to int.
        showHideIcon.setTag(R.drawable.show_pass);

        // The password entry section starts hidden; onResume shows it when the password is not
        // fixed.
        findViewById(R.id.input_password).setVisibility(View.GONE);
        showHideLayout = findViewById(R.id.layout_show_hide_pw);
        passwordHintText = findViewById(R.id.tv_hint_network_password);
        // From here on, every text change updates the hint and runs validation again.
        passwordEdit.addTextChangedListener(passwordWatcher);
        titleText = findViewById(R.id.tv_title);
        titleText.setText(R.string.hdcameras_enter_encryption_key);

        passwordEdit.requestFocus();
        InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordEdit, InputMethodManager.SHOW_IMPLICIT);
        getActionBarIcon();
        appSettings.setPasswordVisible(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here and passed to the controller as a BACK event, after marking
            // that back was pressed.
            appController.setBackPressed(true);
            appController.postEvent(UiEvent.BACK);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        ssidText.setText(appSettings.getSsid());
        // Setting the saved password fires the watcher, which validates it against the security
        // type.
        passwordEdit.setText(appSettings.getPassword());
        okButton.setOnClickListener(this);
        showHideIcon.setOnClickListener(this);
        showHideLayout.setOnClickListener(this);
        // With a fixed password, the entry section stays hidden and OK keeps the state that
        // validation gave it.
        if (appSettings.isPasswordFixed()) {
            findViewById(R.id.input_password).setVisibility(View.GONE);
        } else {
            // Shows the entry section, disables OK, saves the field's input type as baseInputType,
            // checks the show-password box and runs onClick on it, so the field starts with the
            // visible-password variation.
            findViewById(R.id.input_password).setVisibility(View.VISIBLE);
            // Initialize CheckBox for show password.
            showPasswordCheckBox = (CheckBox) findViewById(R.id.passwordcheckbox);
            showPasswordCheckBox.setOnClickListener(this);
            // Initialize text listener
            passwordEdit.addTextChangedListener(passwordWatcher);
            // Set Button disabled.
            okButton.setEnabled(false);
            // Set inputType for EditText View.
            // This mask value is used when call Edit.setInputType().
            baseInputType = passwordEdit.getInputType();
            // Initialize CheckBox
            showPasswordCheckBox.setChecked(true);
            // Update EditText view status according to the CheckBox.
            onClick(showPasswordCheckBox);
        }
        // OK was just disabled in the non-fixed branch, so a non-empty field is validated again to
        // restore it.
        if (!passwordEdit.getText().toString().isEmpty()){
            onInputTextChanged(passwordEdit.getText());
        }
        // Runs after either branch, so the field ends with the plain text class and the default
        // typeface, replacing the type that onClick set.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordEdit.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint. VIEW_KEY:" + appController.getScreenState());
        super.onUserLeaveHint();
        // Acts only while this is the current screen and the app is on top or the activity is
        // stopped.
        if (appController.getScreenState() != ScreenId.HDCAMERAS_SOFTAP_PASSWORD) {
            return;
        }
        if (!isTopAppThisApp() && !isStopped()) {
            return;
        }
        // The connection is cleared in either case. When this is not the top screen, the SSID is
        // saved through networkManager, all activities finish, the flow returns to INITIAL and the
        // soft AP timeout is stopped.
        networkManager.clearConnection();
        if (!isTopScreen()) {
            networkManager.saveSsid(appSettings.getSsid());
            appController.clearCurrentActivity(this);
            appController.postEvent(UiEvent.INITIAL);
            appController.finishAllActivities();
            modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
        }
    }

    @Override
    public void verifyLink() { }

    protected TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The hint shows only while the field is empty.
            if (passwordHintText != null) {
                passwordHintText.setVisibility((s.length() == 0) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Validation runs after every change, so the OK button follows the text as it is
            // typed.
            onInputTextChanged(s);
        }
    };
}
