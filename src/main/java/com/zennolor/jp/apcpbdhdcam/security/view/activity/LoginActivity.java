/*
 * Collects the login password for the selected base, checks it locally, and hands it to the app
 * controller as a START_LOGIN event. The server's answer comes back through handleResponse, which
 * posts handleLoginResponse onto the UI handler. That method branches on the controller's screen
 * state. HOME_LOGIN handles the login itself. HOME_DEREGISTRATION_FROM_HUB_LOGIN handles the
 * follow-up request that the login path issues when appSettings.getBitrate() is -5. The -5 to -9
 * values from getBitrate decide where the flow goes next, and the connection callbacks
 * updateCounter, setRange and showCount use them to pick a hub deregistration screen. On success
 * the password and the auto-login choice are saved per base.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends HdcamConnectBaseActivity implements View.OnClickListener {
    /**
     * Regex character classes that isValidPassword2 wraps in .*, so a password must contain at
     * least one ASCII letter and at least one digit somewhere.
     */
    private final String passwordPattern = "[a-zA-Z]";
    private final String digitPattern = "[0-9]";
    /**
     * The minimum is enforced only by enabling the OK button in onCreate's text watcher; the
     * maximum is checked in isValidPassword2.
     */
    private final int minPasswordLength = 8;
    private final int maxPasswordLength = 16;
    private Button okButton;
    private CheckBox passwordCheckBox;
    private CheckBox autoLoginCheckBox;
    private EditText passwordInput;
    /**
     * Input type read from the layout in onCreate before any change, so the show-password toggle
     * can OR the visible or hidden variation onto the same base flags each time.
     */
    private int inputTypeFlags;

    @Override
    public void verifyLink() {
        // Posted to the handler so the check and any screen switch run on the handler's thread
        // rather than on the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordUserInteraction();
            }
        });
    }

    private void recordUserInteraction() {
        // When the base reports a connection while this screen is still waiting for a password,
        // login is dropped and the home security top screen is selected.
        if (networkManager.isBaseConnected()) {
            CameraLogger.logInfo("[Base connect]ログインパスワード入力中に宅内へ移動された");
            appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
        }
    }

    /**
     * Runs on the handler thread via handleResponse. The screen state tells which request this
     * response answers. onClick sets HOME_LOGIN before START_LOGIN. The -5 success path below sets
     * HOME_DEREGISTRATION_FROM_HUB_LOGIN before its HTTP_REQUEST, so that reply lands in the
     * second case.
     */
    private void handleLoginResponse(int resultCode, JSONObject dataJS) {
        switch (appController.getScreenState()) {
            case HOME_LOGIN:
                if (resultCode == 200 && dataJS != null) {
                    // The login outcome is read from appSettings rather than from dataJS; dataJS
                    // only has to be non-null. getMessageCount supplies the secondary code that
                    // case 402 uses to detect an account lock.
                    int loginResult = appSettings.getResultCode();
                    int responseCode = appSettings.getMessageCount();

                    appSettings.setDeviceKind(loginResult);
                    CameraLogger.logTrace("loginResult:" + loginResult);
                    switch (loginResult) {
                        // Every branch of this case ends in break; a new branch without one would
                        // fall into the 402 handling.
                        case 0:
                            ContentResolver resolver = getContentResolver();
                            int baseNo = appSettings.getSelectedBaseNumber();
                            appSettings.setCurrentConnectedBase(baseNo);
                            // Stored under the selected base number, so each base keeps its own
                            // auto-login flag (1 checked, 0 not) and password; onCreate reads the
                            // flag back as the checkbox default.
                            SecurityBaseInfoUtility.setInt(resolver, baseNo,
                                    "auto_login",
                                    (autoLoginCheckBox.isChecked() == true ? 1 : 0));
                            SecurityBaseInfoUtility.setString(resolver, baseNo,
                                    "login_password",
                                    passwordInput.getText().toString());
                            // In the -5 flow a request to deregister this device follows. The
                            // screen key is switched first so that the reply to HTTP_REQUEST is
                            // handled by the HOME_DEREGISTRATION_FROM_HUB_LOGIN case.
                            if (appSettings.getBitrate() == -5) {
                                appController.setViewKey(ScreenId.HOME_DEREGISTRATION_FROM_HUB_LOGIN);
                                try {
                                    // The own number's decimal text is parsed as hexadecimal, so a
                                    // number printed as 12 is sent as 0x12, which is 18.
                                    int ownHex = Integer.parseInt(String.valueOf(modelInterface.getOwnNumber()), 16);
                                    JSONObject jsonRequestData = new JSONObject();
                                    // Device kind 7 and the parsed number form the request body,
                                    // stored as the RequestData property together with the
                                    // DeregistrationMyDevice flag before HTTP_REQUEST is fired.
                                    jsonRequestData.put("deviceKind", 0x07);
                                    jsonRequestData.put("deviceNo", ownHex);
                                    appSettings.putProperty("RequestData", (Object) jsonRequestData);
                                    appSettings.putProperty("DeregistrationMyDevice", true);
                                    appController.selectTab(UiEvent.HTTP_REQUEST);
                                    break;
                                } catch (JSONException ignored) {
                                    // If the body cannot be built, the flow gives up the same way
                                    // as a failed -5 login: next item -7, quick access on, and a
                                    // disconnect.
                                    appSettings.setNextViewItemAfterLogin2(-7);
                                    appSettings.setQuickAccess(true);
                                    appController.selectTab(UiEvent.VIANA_DISCONNECT);
                                    break;
                                }
                            } else if (appSettings.getBitrate() == -9) {
                                // -9 goes to camera selection instead of the home top screen.
                                appController.hideProgress();
                                appController.selectTab(UiEvent.CAMERA_SELECT);
                                break;
                            } else {
                                appController.hideProgress();
                                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                                break;
                            }
                        case 402:
                            appController.hideProgress();
                            // A secondary code of 402 clears the field and shows the account-lock
                            // toast. Any other value shows a warning dialog with id 402, and
                            // onDialogButton also shows the lock toast for that dialog.
                            if (responseCode == 402) {
                                passwordInput.setText("");
                                Toast.makeText(getApplicationContext(), R.string.login_account_lock, Toast.LENGTH_LONG).show();
                            } else {
                                TransitionRequest transition = new TransitionRequest(402, R.string.warning,
                                        R.string.login_err_dialog, new TransitionParams(R.string.ok, null, true));
                                showRequest(transition);
                            }
                            break;
                        case 400:
                            appController.hideProgress();
                            TransitionRequest transition = new TransitionRequest(400, R.string.warning,
                                    R.string.login_err_dialog, new TransitionParams(R.string.ok, null, true));
                            showRequest(transition);
                            break;
                        case 900:
                            appController.hideProgress();
                            // 900 acts only in the -5 flow. It sets next item -6 and opens the
                            // hub-list or home deregistration screen, depending on whether Wi-Fi
                            // is ready; otherwise only the progress indicator is hidden.
                            if (appSettings.getBitrate() == -5) {
                                appSettings.setNextViewItemAfterLogin2(-6);
                                if (appSettings.isWifiReady()) {
                                    appController.setView(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
                                } else {
                                    appController.setView(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                                }
                            }
                            break;
                        default:
                            appController.hideProgress();
                            appController.showCommonErrorDialog(1, "Login Error");
                            break;
                    }
                } else {
                    // A non-200 code or a missing body: in the -5 flow the connection is dropped
                    // with next item -7; otherwise the progress indicator is hidden and the user
                    // stays here to retry.
                    if (appSettings.getBitrate() == -5) {
                        appSettings.setNextViewItemAfterLogin2(-7);
                        appSettings.setQuickAccess(true);
                        appController.selectTab(UiEvent.VIANA_DISCONNECT);
                    } else {
                        appController.hideProgress();
                    }
                }
                break;

            case HOME_DEREGISTRATION_FROM_HUB_LOGIN:
                // Stays false unless the reply carries result 0. So a non-200 code, a null body, a
                // missing or non-integer result key, or a non-zero result all reach the -7
                // fallback below.
                boolean logined = false;
                if (resultCode == 200 && dataJS != null) {
                    try {
                        int result = dataJS.getInt("result");
                        // On success next item is -6. If the hub is still connected the connection
                        // is dropped; otherwise Wi-Fi readiness picks the hub list or the home top
                        // screen.
                        if (result == 0) {
                            appSettings.setNextViewItemAfterLogin2(-6);
                            if (networkManager.isHubConnected()) {
                                appController.selectTab(UiEvent.VIANA_DISCONNECT);
                            } else {
                                if (appSettings.isWifiReady()) {
                                    appController.selectTab(UiEvent.HUBLIST_DEREGISTRATION_FROM_HUB);
                                } else {
                                    appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                                }
                            }
                            logined = true;
                        }
                    } catch (JSONException ignored) {
                    }
                }
                if (!logined) {
                    appSettings.setNextViewItemAfterLogin2(-7);
                    if (appSettings.isWifiReady()) {
                        appController.selectTab(UiEvent.HUBLIST_DEREGISTRATION_FROM_HUB);
                    } else {
                        appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                    }
                }
                break;
        }
    }

    /**
     * Returns false for null, for more than maxPasswordLength characters, or when a letter or a
     * digit is missing; the lower bound is not checked here. For example abc12345 passes, abcdefgh
     * fails for lack of a digit, and a 17-character mix fails on length.
     */
    private boolean isValidPassword2(String str) {
        if (str != null && str.length() <= maxPasswordLength) {
            // String.matches tests the whole string, hence the .* on both sides to find the class
            // anywhere in it.
            if (!str.matches(".*" + passwordPattern + ".*") ||
                    !str.matches(".*" + digitPattern + ".*")) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Connection callback that acts only in the -5 to -8 flows; other getBitrate values are
     * ignored. counterType -1 routes to deregistration with next item -7 and -2 with -6, whatever
     * the connection state. Any other counterType acts only when getConnectionState is 0 or 4, and
     * then routes as showCount does.
     */
    @Override
    public void updateCounter(int counterType, int handle) {
        CameraLogger.logInfo("eventReqVianaConnectCallback(" + counterType + ", " + handle + ")");

        int request = appSettings.getBitrate();
        switch (request) {
            case -8:
            case -7:
            case -6:
            case -5:
                if (counterType == -1) {
                    appSettings.setNextViewItemAfterLogin2(-7);
                    if (appSettings.isWifiReady()) {
                        appController.setView(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
                    } else {
                        appController.setView(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                    }
                    return;

                } else if (counterType == -2) {
                    appSettings.setNextViewItemAfterLogin2(-6);
                    if (appSettings.isWifiReady()) {
                        appController.setView(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
                    } else {
                        appController.setView(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                    }
                    return;
                }
                int state = networkManager.getConnectionState();
                if (state != 0 && state != 4) {
                    return;
                }
                // -8 and -6 keep whatever next item is already stored, while -7 and -5 force it to
                // -7.
                switch (request) {
                    case -8:
                    case -6:
                        if (appSettings.isWifiReady()) {
                            appController.setView(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
                        } else {
                            appController.setView(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                        }
                        break;
                    case -7:
                    case -5:
                        appSettings.setNextViewItemAfterLogin2(-7);
                        if (appSettings.isWifiReady()) {
                            appController.setView(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
                        } else {
                            appController.setView(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                        }
                        break;
                }
                break;

        }
    }

    @Override
    public void handleResponse(int responseCode, int resultCode, JSONObject dataJS, UiEvent event) {
        // The base class sees the response first, on the caller's thread; the login handling is
        // posted so it touches views on the handler's thread.
        super.handleResponse(responseCode, resultCode, dataJS, event);
        handler.post(new Runnable() {
            public void run() {
                handleLoginResponse(resultCode, dataJS);
            }
        });
    }

    @Override
    public void onDialogButton(DialogInterface dialog, int which, int dialogId,
                               TransitionParams params) {
        // Every dialog button clears the password field first.
        passwordInput.setText("");
        switch (dialogId) {
            // Dialog 402 shows the account-lock toast and then falls through into default, with no
            // break.
            case 402:
                Toast.makeText(getApplicationContext(), R.string.login_account_lock, Toast.LENGTH_LONG).show();
            default:
                // Without a target the handler ends after clearing the field. With a target, a
                // true flag also raises the view manager's security flag before switching to that
                // screen.
                if (params.target == null) {
                    return;
                }
                if (params.flag == true) {
                    ViewManager.getInstance().setSecurityFlag(true);
                }
                appController.setView(params.target);
                break;
        }
    }

    @Override
    public void onGeofenceEditClicked() {
        super.onGeofenceEditClicked();
    }

    @Override
    public void onGeofenceToggled() {
        super.onGeofenceToggled();
    }

    @Override
    public void onTemperatureHelpClick() {
        super.onTemperatureHelpClick();
    }

    /**
     * state 0 acts only in the -5 flow: it refreshes, sets next item -7 and selects the hub-list
     * deregistration or home top screen by Wi-Fi readiness. state 1 routes the same way as
     * showCount. Other states and flows do nothing.
     */
    @Override
    public void setRange(int kind, int state) {
        switch (state) {
        case 0:
            switch (appSettings.getBitrate()) {
            case -5:
                refreshAll();
                appSettings.setNextViewItemAfterLogin2(-7);
                if (appSettings.isWifiReady()) {
                    appController.selectTab(UiEvent.HUBLIST_DEREGISTRATION_FROM_HUB);
                } else {
                    appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                }
                break;
            }
            break;
        case 1:
            switch (appSettings.getBitrate()) {
            case -8:
            case -6:
                if (appSettings.isWifiReady()) {
                    appController.setView(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
                } else {
                    appController.setView(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                }
                break;
            case -7:
            case -5:
                appSettings.setNextViewItemAfterLogin2(-7);
                if (appSettings.isWifiReady()) {
                    appController.setView(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
                } else {
                    appController.setView(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                }
                break;
            }
            break;
        }
    }

    @Override
    public void showCount(int status) {
        // The progress indicator is hidden in any screen state. Routing happens only while one of
        // the two login screens is current, using the same -8/-6 versus -7/-5 split as
        // updateCounter.
        appController.hideProgress();
        ScreenId currentId = appController.getScreenState();
        CameraLogger.logTrace(String.format("eventNotifyVianaDisconnect(%d) VIEW_KEY:%s", status, currentId));
        switch (currentId) {
            case HOME_LOGIN:
            case HOME_DEREGISTRATION_FROM_HUB_LOGIN:
                switch (appSettings.getBitrate()) {
                    case -8:
                    case -6:
                        if (appSettings.isWifiReady()) {
                            appController.setView(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
                        } else {
                            appController.setView(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                        }
                        break;

                    case -7:
                    case -5:
                        appSettings.setNextViewItemAfterLogin2(-7);
                        if (appSettings.isWifiReady()) {
                            appController.setView(ScreenId.HUBLIST_DEREGISTRATION_FROM_HUB);
                        } else {
                            appController.setView(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                        }
                        break;
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The OK button is enabled only once the text watcher sees at least 8 characters,
                // so this always holds that many.
                String password = passwordInput.getText().toString();
                if (!isValidPassword2(password)) {
                    TransitionRequest transition = new TransitionRequest(
                            R.string.warning,
                            R.string.setting_login_password_error,
                            new TransitionParams(R.string.ok, null, true));
                    showRequest(transition);
                } else {
                    try {
                        // The password reaches the login request inside the camera info JSON under
                        // loginPassword. The screen key is set before START_LOGIN so that
                        // handleLoginResponse takes the HOME_LOGIN branch.
                        appController.resetSetupIfNeeded();
                        JSONObject dataJS = new JSONObject();
                        dataJS.put("loginPassword", password);
                        appSettings.setCameraInfo(dataJS);
                        appController.setViewKey(ScreenId.HOME_LOGIN);
                        appController.selectTab(UiEvent.START_LOGIN);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.cancel:
                appController.resetSetupIfNeeded();
                // In the -5 flow cancelling records next item -8; otherwise it is reset to 0
                // through CameraSettings' instance. Both paths turn quick access on and drop the
                // connection.
                if( appSettings.getBitrate() == -5 ) {
                    appSettings.setNextViewItemAfterLogin2(-8);
                } else {
                    CameraSettings.getInstance().setNextViewItemAfterLogin2(0);
                }
                appSettings.setQuickAccess(true);
                appController.selectTab(UiEvent.VIANA_DISCONNECT);
                break;
            case R.id.passwordcheckbox:
                if( passwordCheckBox.isChecked() ) {
                    // Checked means visible text, which matches the checked default set in
                    // onCreate.
                    passwordInput.setInputType(inputTypeFlags | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(inputTypeFlags | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                /* カーソルを末尾に移動 */
                passwordInput.setSelection(passwordInput.getText().length());
                break;

            // Nothing happens on toggle; the checkbox state is read only when a login succeeds.
            case R.id.autologincheckbox:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSetupTitle();

        // With more than one base, the title shows the selected base's number. With one base, or
        // when no base info exists for the selected number, the generic login title is used.
        if (modelInterface.getBaseInfoCount(true) > 1) {
            int id = appSettings.getSelectedBaseNumber();
            BaseInfo selectedBase = modelInterface.getBaseInfo(id);
            if (selectedBase != null) {
                setActionBarTitleText(selectedBase.number);
            } else {
                setActionBarTitle(R.string.login);
            }
        } else {
            setActionBarTitle(R.string.login);
        }

        setContentView(R.layout.login_password_activity);
        passwordInput = (EditText) findViewById(R.id.password);
        okButton = (Button) findViewById(R.id.ok);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        passwordCheckBox = (CheckBox) findViewById(R.id.passwordcheckbox);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.autologincheckbox);
        // Stays disabled until the text watcher sees at least minPasswordLength characters.
        okButton.setEnabled(false);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        passwordCheckBox.setOnClickListener(this);
        autoLoginCheckBox.setOnClickListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                okButton.setEnabled((s.length() >= minPasswordLength));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        inputTypeFlags = passwordInput.getInputType();
        // The password starts visible with the show-password box checked, so the field and the box
        // agree from the start.
        passwordCheckBox.setChecked(true);
        passwordInput.setInputType(inputTypeFlags | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Defaults to 1, so auto-login starts checked when nothing is stored for the current base.
        int autoLogin = SecurityBaseInfoUtility.getInt(getContentResolver(),
                appSettings.getCurrentBaseNo(),
                "auto_login", 1);
        autoLoginCheckBox.setChecked(autoLogin == 1);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_debug).setVisible(false);
        menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like cancel, with two differences: it always resets next item to 0 through
        // CameraSettings' instance, and it does not turn quick access on. The key event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.resetSetupIfNeeded();
            CameraSettings.getInstance().setNextViewItemAfterLogin2(0);
            appController.selectTab(UiEvent.VIANA_DISCONNECT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen pauses so it does not stay open over the next
        // screen.
        InputMethodManager imr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imr.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
