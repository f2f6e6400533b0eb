/*
 * Runs the login-password step of an initial setup flow and switches between entering an existing
 * password and setting a new one. onCreate picks a layout by flow, then
 * sendRequestGetBsInformation sends request 20004 and shows a please-wait dialog. Every response
 * comes back through setSettings, which screens it with checkResponse and then dispatches on
 * request code. The 20004 answer sets changePasswordFlag and the screen key, and OK/Next clicks
 * read that key to send 20005 (create) or 20006 (login). passwordErrorState links each error
 * dialog to the dialog-click handler that restores input or returns to the search screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class HdcamerasCheckPasswordActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Set in onStop to true when the screen key no longer belongs to this activity, and false when
     * it still does. It is then handed to setLeaveState.
     */
    private boolean pendingFlag = false;

    /**
     * Records which error dialog is showing, so that onClick(DialogInterface, int) knows whether
     * to clear the input (CHECK_ERROR, DEFINITION_ERROR) or leave for the search screen
     * (FAIL_TO_SETUP). It is reset to NONE after every dialog click.
     */
    private enum PasswordErrorState {
        NONE,
        DEFINITION_ERROR,
        CHECK_ERROR,
        FAIL_TO_SETUP,
    }

    /**
     * Values stored in changePasswordFlag. Some code compares that flag with the literal 1, which
     * equals AUTO_LOGIN_ON.
     */
    private static final int AUTO_LOGIN_OFF = 0;
    private static final int AUTO_LOGIN_ON = 1;

    /**
     * Stays 0 until the 20004 response, which sets it to AUTO_LOGIN_ON when data.isChangePassword
     * is true. While it is 1, the hint is left alone, OK stays enabled in the HDCAM18 flow, and
     * the back key cancels and leaves.
     */
    private int changePasswordFlag = 0;
    private PasswordErrorState passwordErrorState = PasswordErrorState.NONE;
    private Button cancelButton;
    private Button nextButton;
    private Button okButton;
    private EditText passwordField;
    private CheckBox showPasswordCheckBox;
    private CheckBox autoLoginCheckBox;
    /**
     * Captured from the layout before onCreate overwrites the input type, so the show-password
     * checkbox can OR a text variation onto the original flags.
     */
    private int originalInputType;
    private FrameLayout showHidePasswordLayout;
    private ImageView showHidePasswordImage;
    private TextView titleView, newTitleView ,hintView;
    /**
     * Shared by the keyboard layout listener, which rewrites the bottom margin of btn_layout on
     * each keyboard open or close.
     */
    private LinearLayout.LayoutParams buttonLayoutParams;

    /**
     * Wired to the password field. onTextChanged toggles the hint, and afterTextChanged hands the
     * text to onInputTextChanged to enable or disable the buttons.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // In check-existing-password mode the 20004 handler has already hidden the hint for
            // good, so the watcher must not bring it back.
            if (changePasswordFlag != AUTO_LOGIN_ON) {
                if (hintView != null) {
                    // Example: clearing the field to "" shows the hint, and typing one character
                    // hides it.
                    if (s.length() == 0) {
                        hintView.setVisibility(View.VISIBLE);
                    } else {
                        hintView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            onInputTextChanged(s);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView inflate any views. The
        // HDCAM18_INITIAL flow keeps the activity's default theme.
        if (homeNavigator.getCurrentState().getResult() != ScreenResult.HDCAM18_INITIAL) {
            setTheme(R.style.HdcamerasTheme);
        }

        super.onCreate(savedInstanceState);
        ActionBarFactory commontWithoutActionBar = new ActionBarFactory();
        commontWithoutActionBar.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT_FOR_EDIT_TEXT);

        // The HDCAM18 layout is picked for HDCAM18_INITIAL. nextButton is only looked up outside
        // that flow, so it stays null there, and every later use of it sits behind the same flow
        // check.
        final int layout_art = homeNavigator.getCurrentState().getResult()==ScreenResult.HDCAM18_INITIAL?R.layout.hdcam18_check_password_2:R.layout.hdcameras_hdcam_check_password_2;
        setContentView(layout_art);

        // okボタン
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        if (homeNavigator.getCurrentState().getResult() != ScreenResult.HDCAM18_INITIAL) {
            nextButton = (Button) findViewById(R.id.next);
            nextButton.setOnClickListener(this);
        }

        // パスワード入力エディットテキスト
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.addTextChangedListener(textWatcher);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.autologin_checkbox);
        // パスワード表示チェックボックス
        showPasswordCheckBox = (CheckBox) findViewById(R.id.password_checkbox);
        showPasswordCheckBox.setOnClickListener(this);
        // インプットタイプ
        originalInputType = passwordField.getInputType();
        // The password starts out visible: the checkbox is checked and the field is switched to
        // plain text class with the default typeface.
        showPasswordCheckBox.setChecked(true);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordField.setTypeface(Typeface.DEFAULT);

        // パスワード表示ボタン
        showHidePasswordLayout = (FrameLayout) findViewById(R.id.layout_show_hide_pw);
        if (showHidePasswordLayout != null) {
            showHidePasswordLayout.setOnClickListener(this);
        }
        showHidePasswordImage = (ImageView) findViewById(R.id.img_show_hide_pw);
        if (showHidePasswordImage != null) {
            showHidePasswordImage.setOnClickListener(this);
            // The tag holds the id of the drawable the image currently stands for, and the
            // show/hide click reads it to choose a branch. Starting at show_pass, the first click
            // takes the else branch, masks the text and switches the tag to hide_pasword.
            showHidePasswordImage.setTag(Integer.valueOf(R.drawable.show_pass));
        }
        titleView = (TextView) findViewById(R.id.title);
        newTitleView = (TextView) findViewById(R.id.new_title);
        hintView = (TextView) findViewById(R.id.tv_hint);
        // Both buttons stay disabled until onInputTextChanged sees an 8 to 16 character entry, or
        // until the 20004 handler enables OK in HDCAM18 check mode.
        okButton.setEnabled(false);
        if (homeNavigator.getCurrentState().getResult() != ScreenResult.HDCAM18_INITIAL) {
            nextButton.setEnabled(false);
        }
       
        appSettings.setBaseUnit(1);
        
        // Keeps the display on while this window is shown, since the step waits on several network
        // round trips.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        /* Request the BS information and show the "Please wait" dialog */
        sendRequestGetBsInformation();
        
        // Moves the button row when the soft keyboard opens or closes.
        registerKeyboardLayoutListener();
    }
    
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("onUserLeaveHint");
        super.onUserLeaveHint();
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("onKeyUp");
        // Back is always consumed by returning true, so it does nothing unless changePasswordFlag
        // is 1. In that case the pending request is cancelled, the initial-setting info is
        // cleared, and the flow's search screen opens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(changePasswordFlag == 1) {
                sendRequestCancel();
                appSettings.clearInitialSettingInfo();
                if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                    appController.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                } else {
                    appController.setView(ScreenId.BASE_SEARCH_FIRST);
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onStop() {
        
        /* When onStop and screen does not match this activity start pending */
        if (isMatchThisActivity()) {
            /* Cancel all connection */
        	sendRequestCancel();
            appSettings.clearInitialSettingInfo();
            if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.INITIAL_SELECT);
            }
            CameraLogger.logTrace("onUserLeaveHint : Match Activity.");
            pendingFlag = false;
        } else {
            CameraLogger.logTrace("onUserLeaveHint : Unmatch Activity.");
            pendingFlag = true;
        }

        // setLeaveState runs before super.onStop, after pendingFlag has been decided for this
        // stop.
        setLeaveState(pendingFlag);
        
        super.onStop();
    }

    @Override
    protected void onResume() {
        CameraLogger.logTrace("onResume : VIEW_KEY = " + appController.getScreenState());
        super.onResume();
        // Puts the cursor at the end of any text that is still in the field when the activity
        // comes back.
        passwordField.setSelection(passwordField.getText().length());
    }
    
    /**
     * Request the BS information, show the "Please wait" dialog and mark this screen as current
     */
    private void sendRequestGetBsInformation() {
        CameraLogger.logTrace("sendRequestGetBsInformation()");
        
        try {
            // The request is sent before the wait dialog is shown. Either exception goes to
            // showCommunicationError, which also sends the cancel request.
            JSONObject jsonObject = NetworkJsonBuilder.getInstance().buildInterfaceVersionJson();
            ApiClient.getInstance().sendRequest(20004, jsonObject);
            PleaseWaitDialog dialog = new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
            DialogPresenter dialogHelper;
            dialogHelper = new DialogPresenter(this, dialog);
            dialogHelper.show();
            
            // HDCAM_CHECK_PASSWORD marks "waiting for the first response". The 20004 handler later
            // replaces it with the check or set key, and until then OK/Next only raises a
            // communication error.
            if (appController.getScreenState() != ScreenId.HDCAM_CHECK_PASSWORD) {
                appController.setViewKey(ScreenId.HDCAM_CHECK_PASSWORD);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            showCommunicationError();
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
            showCommunicationError();
        }
    }
    
    /**
     * Send the entered password as the new login password
     */
    private void sendRequestCreateLoginPassword() {
        CameraLogger.logTrace("sendRequestCreateLoginPassword()");
        
        try {
            // The raw field text goes into the create request without a length check here. The OK
            // handler checks it with isValidPassword before calling this.
            JSONObject jsonObject = NetworkJsonBuilder.getInstance().buildPasswordJson(passwordField.getText().toString());
            ApiClient.getInstance().sendRequest(20005, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            showCommunicationError();
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
            showCommunicationError();
        }
    }
    
    /**
     * Send a login request with the entered password
     */
    private void sendRequestLoginRequest() {
        CameraLogger.logTrace("sendRequestLoginRequest()");
        
        try {
            // Same body builder as the create request, but sent as request code 20006, whose
            // response is handled as a login.
            JSONObject jsonObject = NetworkJsonBuilder.getInstance().buildPasswordJson(passwordField.getText().toString());
            ApiClient.getInstance().sendRequest(20006, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            showCommunicationError();
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
            showCommunicationError();
        }
    }
    
    /**
     * Send the country, the smartphone name and, if not set yet, the base name
     */
    private void sendRequestDefaultAndCountry() {
        CameraLogger.logTrace("sendRequestDefaultAndCountry()");
        int base = appSettings.getSelectedBaseNumber();
        int country = appSettings.getCountry(base);
        // A throwaway EditText is filled by setupDeviceNameField, and only its text is used as the
        // smartphone name, so no visible field is touched.
        EditText editText = new EditText(this);
        setupDeviceNameField(editText, null);
        String mobileName = editText.getText().toString();
        // The flag key depends on the flow: isCamera1SetName for HDCAM18_INITIAL, isBSSetName
        // otherwise.
        String currentViewKey = homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL ? "isCamera1SetName" : "isBSSetName";
        Boolean isSetName = (Boolean) appSettings.getValue(currentViewKey);
        // A missing setting (null Boolean) counts as false, which avoids an unboxing
        // NullPointerException.
        boolean setNameFlag = isSetName == null ? false : isSetName;
        
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject().put("country", country).put("smartphoneName", mobileName);
            // baseName is added only while the name flag is false and the selected base has unit
            // data. Otherwise the body holds just country and smartphoneName.
            if (!setNameFlag) {
                BaseUnitData baseData = null;
                baseData = modelInterface.getBaseUnit(base);
                if (baseData != null) {
                    String baseName = baseData.getName();
                    jsonObject.put("baseName", baseName);
                }
            }
            ApiClient.getInstance().sendRequest(20010, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            showCommunicationError();
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
            showCommunicationError();
        }
    }
    
    /**
     * Cancel Connect request
     */
    private void sendRequestCancel() {
        
        try {
            // Failures are only printed. Passing them to showCommunicationError would call back
            // into this method.
            ApiClient.getInstance().sendRequest(20011, (JSONObject) null);
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * show communication error dialog
     */
    private void showCommunicationError() {
        // The cancel is sent before the error dialog, so the failed exchange is dropped whatever
        // the caller does next.
        sendRequestCancel();

        appController.showCommunicationErrorDialog();
        CameraLogger.logTrace("showCommunicationError()");
    }

    /**
     * check Response
     */
    private boolean checkResponse(HttpRequest data) {
        CameraLogger.logTrace("checkResponse");
        boolean result = false;

        JSONObject jsonObject = data.getJson();
        if ((data.getStatusCode() == HttpURLConnection.HTTP_OK) && (jsonObject != null)) {
            int errorCode = jsonObject.optInt("result", 2);
        
            /* if jsonErrorCode == 0, continue to proceed */
            switch (errorCode) {
                case 0:
                    break;
                /* パスワード不正エラー */
                case 400:
                    // A wrong password closes the wait dialog and shows DIA006, and the dialog
                    // click later clears the field through restoreInput.
                    result = true;
                    dismissProgressDialog();
                    passwordErrorState = PasswordErrorState.CHECK_ERROR;
                    HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA006_PASSWORD_CHECK_ERROR);
                    DialogPresenter dialogHelper = new DialogPresenter(this, dialog);
                    dialogHelper.show();
                    LogUploadHelper.getInstance().uploadLogs(this, getString(R.string.hdcameras_login_password_check_error));
                    break;
                /* ネットワーク設定未完了エラー */
                case 401:
                    // FAIL_TO_SETUP makes the dialog click clear the setup info and go back to the
                    // flow's search screen.
                    result = true;
                    dismissProgressDialog();
                    passwordErrorState = PasswordErrorState.FAIL_TO_SETUP;
                    HdcamerasDialogFactory dialog2 = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA007_PASSWORD_FAIL_TO_SETUP);
                    DialogPresenter dialogHelper2 = new DialogPresenter(this, dialog2);
                    dialogHelper2.show();
                    LogUploadHelper.getInstance().uploadLogs(this, getString(R.string.hdcameras_failed_to_setup_and_try_again));
                    break;
                default:
                    result = true;
                    /** Communication error */
                    showCommunicationError();
                    CameraLogger.logErrorTrace("Login request " + data.getRequestCode() + " not success - result code = " + errorCode);
                    break;
            }
        } else {
            // A non-200 status or missing JSON is handled like any other communication error.
            result = true;
            CameraLogger.logErrorTrace("checkResponse error. HTTP Status:" + data.getStatusCode());
            CameraLogger.logTrace("checkResponse error. JSON:" + jsonObject);
            /* Communication error(http error) */
            showCommunicationError();
        }
        return result;
    }
    
    @Override
    public void verifyLink() {
    }
    
    @Override
    public void onGeofenceToggled() {
    }
    
    @Override
    public void onGeofenceEditClicked() {
    }
    
    /**
     * Acts only when the reported system id equals the selected base's number string. It then
     * moves to the battery check screen, or to setup complete in the HDCAM18 flow.
     */
    @Override
    public void showTip(String systemID) {
        CameraLogger.logTrace("notifyFailedGetTopInfo ");

        String deviceViana = appSettings.getBaseNumberString(appSettings.getSelectedBaseNumber());
        CameraLogger.logTrace("notifyFailedGetTopInfo" + deviceViana);

        if (!TextUtils.equals(systemID, deviceViana)) {
            return;
        }

        ViewManager vm = ViewManager.getInstance();
        ScreenId selectedKey = ScreenId.HDCAMERAS_CHECK_BATTERY;
        if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
            selectedKey = ScreenId.HDCAM18_SETUP_COMPLETE;
        }
        vm.setView(selectedKey);
    }
    
    @Override
    public void onTemperatureHelpClick() {
    }
    
    @Override
    protected void onInputTextChanged(Editable s) {
        CameraLogger.logTrace("onDecideInput");
        boolean wasActivate = false;
        if (s != null) {
            String text = s.toString();
            if(text.length() >= 8
                    && text.length() <= 16){
                wasActivate = true;
            }
        }
        if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
            // In HDCAM18 check mode OK stays enabled whatever the length, matching the 20004
            // handler, which enables it before anything is typed.
            if( changePasswordFlag == 1 ) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(wasActivate);
            }
        } else {
            okButton.setEnabled(wasActivate);
        }
        if (homeNavigator.getCurrentState().getResult() != ScreenResult.HDCAM18_INITIAL) {
            nextButton.setEnabled(wasActivate);
            
        }
    }
    
    /**
     * Clear the password field and show the keyboard again
     */
    private void restoreInput() {
        CameraLogger.logTrace("restore");
        // Posted to the handler so it runs after the current dialog callback returns. Clearing the
        // text fires the watcher, which shows the hint again and disables the buttons.
        handler.post(new Runnable() {
            @Override
            public void run() {
                passwordField.setText("");
                passwordField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    private boolean isMatchThisActivity() {
        CameraLogger.logTrace("isMatchThisActivity");

        ScreenId screenKey = appController.getScreenState();
        // These are the three screen keys this activity assigns itself: the waiting key and the
        // two keys set by the 20004 handler.
        if (screenKey == ScreenId.HDCAM_CHECK_PASSWORD
                || screenKey == ScreenId.HDCAM_CHECK_LOGIN_PASSWORD
                || screenKey == ScreenId.HDCAM_SET_LOGIN_PASSWORD) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setSettings(HttpRequest data) {
        CameraLogger.logTrace("notifyWebAPICallback");
        // Responses checkResponse has already handled end here. Only a successful result reaches
        // saveResponse and the dispatch below.
        if (checkResponse(data)) {
            return;
        }
        boolean success = ApiClient.getInstance().saveResponse(data);
        if (!success) {
            CameraLogger.logErrorTrace("Response save error.");
            showCommunicationError();
            return;
        }
        JSONObject jsonObject = data.getJson();
        CameraLogger.logTrace("VIEW_KEY = " + appController.getScreenState() + " , data.getId() = " + data.getRequestCode());
        switch (data.getRequestCode()) {
            case 20004: {
            	// Without a data object, only the wait dialog is closed. The screen key stays
            	// HDCAM_CHECK_PASSWORD, so a later OK only shows a communication error.
            	JSONObject jsonData = jsonObject.optJSONObject("data");
            	if (jsonData == null) {
            		PleaseWaitDialog.PleaseWaitType dialog = PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT;
                    String tag = dialog.name();
                    // The wait dialog is found by the tag it was shown under, its enum name.
                    // dismissAllowingStateLoss still works after the activity state has been
                    // saved.
                    DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
                    if (fragment != null && fragment.getShowsDialog()) {
                        fragment.dismissAllowingStateLoss();
                        CameraLogger.logTrace("dismiss dialog tag : " + tag);
                    }
                    return;
            	}
            		
            	// isChangePassword true gives 1 and check-existing-password mode under
            	// HDCAM_CHECK_LOGIN_PASSWORD. False or missing gives 0 and set-new-password mode
            	// under HDCAM_SET_LOGIN_PASSWORD.
            	changePasswordFlag = jsonData.optBoolean("isChangePassword") ? AUTO_LOGIN_ON : AUTO_LOGIN_OFF;
                // パスワードチェック画面遷移
                boolean isAutoLogin = appSettings.isAutoLogin();
                CameraLogger.logInfo("[AutoLogin]Getting is " + isAutoLogin);
                autoLoginCheckBox.setChecked(isAutoLogin);

                // Must be looked up here, because its text depends on the mode and, in check mode,
                // on the flow.
                TextView txtPasswordInfo = (TextView) findViewById(R.id.password_text);
                if (changePasswordFlag == AUTO_LOGIN_ON) {
                    appController.setViewKey(ScreenId.HDCAM_CHECK_LOGIN_PASSWORD);
                    txtPasswordInfo.setText(R.string.hdcameras_enter_camera_password);
                    // HDCAM18 keeps its single OK button. The hint is cleared, the underlined
                    // forgot-password link is shown, and OK is enabled right away.
                    if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                        findViewById(R.id.new_password_text).setVisibility(View.GONE);
                        findViewById(R.id.new_password_rule_info_text).setVisibility(View.GONE);
                        findViewById(R.id.word_area).setVisibility(View.GONE);
                        findViewById(R.id.new_title).setVisibility(View.GONE);
                        findViewById(R.id.new_password_text).setVisibility(View.GONE);
                        findViewById(R.id.password_text).setVisibility(View.VISIBLE);
                        findViewById(R.id.title).setVisibility(View.VISIBLE);
                        TextView cancel = (TextView) findViewById(R.id.txt_forgot_password);
                        cancel.setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_forgot_password).setOnClickListener(this);
                        cancel.setPaintFlags(cancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        passwordField.setHint("");
                        hintView.setVisibility(View.GONE);
                        okButton.setEnabled(true);
                    } else {
                        // The other flow swaps btn_layout for btn_layout_2, which holds the cancel
                        // button. This is the only place cancelButton is assigned.
                        cancelButton = (Button) findViewById(R.id.cancel);

                        findViewById(R.id.btn_layout).setVisibility(View.GONE);
                        findViewById(R.id.btn_layout_2).setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(this);

                        txtPasswordInfo.setText(R.string.hdcameras_enter_system_login_password);
                        findViewById(R.id.new_password_text).setVisibility(View.GONE);
                        findViewById(R.id.new_password_rule_info_text).setVisibility(View.GONE);
                        findViewById(R.id.word_area).setVisibility(View.GONE);
                        findViewById(R.id.new_title).setVisibility(View.GONE);
                        findViewById(R.id.password_text).setVisibility(View.VISIBLE);
                        findViewById(R.id.title).setVisibility(View.VISIBLE);
                        TextView cancel = (TextView) findViewById(R.id.txt_forgot_password);
                        cancel.setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_forgot_password).setOnClickListener(this);
                        cancel.setPaintFlags(cancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        passwordField.setHint("");
                        hintView.setVisibility(View.GONE);
                    }
                } else {
                    // In the HDCAM18 flow the layout's own text stays in password_text, and that
                    // view is hidden anyway.
                    appController.setViewKey(ScreenId.HDCAM_SET_LOGIN_PASSWORD);
                    if (homeNavigator.getCurrentState().getResult() != ScreenResult.HDCAM18_INITIAL) {
                        txtPasswordInfo.setText(R.string.hdcameras_set_system_login_password);
                    }
                    findViewById(R.id.new_password_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.new_password_rule_info_text).setVisibility(View.GONE);
                    findViewById(R.id.word_area).setVisibility(View.GONE);
                    findViewById(R.id.new_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.password_text).setVisibility(View.GONE);

                }
                // The keyboard is raised for the first entry once the mode is known.
                passwordField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                
                // 情報取得後、引き続きdefaultとcountryを設定するAPIを呼び出す
                sendRequestDefaultAndCountry();
                
                break;
            }
            case 20006: {
                // The password and auto-login choice are saved before branching, so they are
                // stored even when the flow moves to the naming screen.
                savePassword();
                String tag = "isBSSetName";
                if(homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                    tag = "isCamera1SetName";
                }
                Boolean isSetName = (Boolean) appSettings.getValue(tag);
                boolean setNameFlag = isSetName == null ? false : isSetName;
                String mobileName = appSettings.getMobileName(false);
                // If the name flag is set and the stored mobile name is not empty, the wait dialog
                // stays and the client goes on to its next request. Otherwise the dialog closes
                // and BASE_SET_NAME opens, in both flows.
                if (setNameFlag && !TextUtils.isEmpty(mobileName)) {
                    ApiClient.getInstance().sendNextRequest();
                } else {
                    dismissProgressDialog();
                    appController.setView(ScreenId.BASE_SET_NAME);
                }
                break;
            }
            case 20005: {
                // Handled the same way as the login response: save first, then continue or go to
                // naming.
                savePassword();
                String tag = "isBSSetName";
                if(homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                    tag = "isCamera1SetName";
                }
                Boolean isSetName = (Boolean) appSettings.getValue(tag);
                boolean setNameFlag = isSetName == null ? false : isSetName;
                String mobileName = appSettings.getMobileName(false);
                if (setNameFlag && !TextUtils.isEmpty(mobileName)) {
                    ApiClient.getInstance().sendNextRequest();
                } else {
                    dismissProgressDialog();
                    appController.setView(ScreenId.BASE_SET_NAME);
                }
                break;
            }
            case 20010: {
                // The response to the chained 20010 request only closes the wait dialog, and this
                // screen stays open for password input.
                PleaseWaitDialog.PleaseWaitType dialog = PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT;
                String tag = dialog.name();
                DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
                if (fragment != null && fragment.getShowsDialog()) {
                    fragment.dismissAllowingStateLoss();
                    CameraLogger.logTrace("dismiss dialog tag : " + tag);
                }
                return;
            }
            case 20009: {
                // Hands off to the network controller in connect-and-request mode, and this screen
                // does nothing more.
                NetworkController.getInstance().connect(NetworkController.ConnectMode.CONNECT_AND_REQUEST);
                return;
            }
        }
    }

    private void savePassword() {
        CameraLogger.logTrace("savePassword");
        // The auto-login choice is saved only when the checkbox exists. The password is always
        // stored under the selected base number.
        if (autoLoginCheckBox != null) {
            appSettings.setAutoLogin(autoLoginCheckBox.isChecked());
        }
        appSettings.setPassword(appSettings.getSelectedBaseNumber(), passwordField.getText().toString());
    }
    
    @Override
    public void applyDeviceInfo(WebSocketMessage noticeData) {
        CameraLogger.logTrace("notifyWebSocketCallback " + noticeData.getDeviceId() + " request code" + noticeData.getRequestCode());
        String deviceViana = appSettings.getBaseNumberString(appSettings.getSelectedBaseNumber());
        CameraLogger.logTrace("notifyWebSocketCallback currentBaseVianaId" + deviceViana);

        // Only notices whose device id equals the selected base's number string and whose request
        // code is 30201 close the wait dialog and move on.
        if (!TextUtils.equals(noticeData.getDeviceId(), deviceViana)) {
            return;
        }

        if (noticeData.getRequestCode() != 30201) {
            return;
        }
        dismissProgressDialog();
        
        ViewManager vm = ViewManager.getInstance();
        ScreenId selectedKey = ScreenId.HDCAMERAS_CHECK_BATTERY;
        if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
            selectedKey = ScreenId.HDCAM18_SETUP_COMPLETE;
        }
        vm.setView(selectedKey);
    }
    
    @Override
    public void startPreview() {
        CameraLogger.logTrace("notifyWebSocketDisconnection");

        String deviceViana = appSettings.getBaseNumberString(appSettings.getSelectedBaseNumber());

        CameraLogger.logTrace("notifyWebSocketDisconnection" + deviceViana);

        // Moves on to the next screen after any disconnection notice unless the selected base has
        // no number string.
        if (deviceViana == null) {
            return;
        }

        // Device.disconnected
        dismissProgressDialog();

        ViewManager vm = ViewManager.getInstance();
        ScreenId selectedKey = ScreenId.HDCAMERAS_CHECK_BATTERY;
        if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
            selectedKey = ScreenId.HDCAM18_SETUP_COMPLETE;
        }
        vm.setView(selectedKey);
    }
    
    @Override
    public void onClick(View v) {
        CameraLogger.logTrace("onClick");
        // Every branch ends in break. The forgot-password case is the last one.
        switch (v.getId()) {
            case R.id.cancel:
                appSettings.clearInitialSettingInfo();
                if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                    appController.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                } else {
                    appController.setView(ScreenId.BASE_SEARCH_FIRST);
                }
                break;
            case R.id.ok:
            case R.id.next:
                // OK and Next act the same way and depend on the screen key set by the 20004
                // handler.
                switch (this.appController.getScreenState()) {
                    case HDCAM_CHECK_PASSWORD:
                        // The first response has not been handled yet, so the screen cannot tell
                        // which password to send.
                        showCommunicationError();
                        break;
                    case HDCAM_SET_LOGIN_PASSWORD:
                        // isValidPassword decides validity. A valid entry sends 20005 behind a
                        // long-wait dialog.
                        if (passwordField.getText() != null && super.isValidPassword(passwordField.getText().toString())) {
                            this.appController.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_LONG_TIME);
                            // システム登録パスワードの登録
                            sendRequestCreateLoginPassword();
                        } else {
                            passwordErrorState = PasswordErrorState.DEFINITION_ERROR;
                            HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA005_PASSWORD_DEFINITION_ERROR);
                            // The state is set even when the dialog is skipped. The dialog is
                            // skipped only in HDCAM18 with changePasswordFlag 1.
                            if (homeNavigator.getCurrentState().getResult() != ScreenResult.HDCAM18_INITIAL || changePasswordFlag != 1) {
                                DialogPresenter dialogHelper;
                                dialogHelper = new DialogPresenter(this, dialog);
                                dialogHelper.show();
                            }
                            LogUploadHelper.getInstance().uploadLogs(this, getString(R.string.hdcameras_login_password_definition_error));
                        }
                        break;
                    case HDCAM_CHECK_LOGIN_PASSWORD:
                        this.appController.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT_LONG_TIME);
                        sendRequestLoginRequest();
                        break;
                }
                break;
            case R.id.password_checkbox:
                if (showPasswordCheckBox.isChecked()) {
                    // The chosen text variation is ORed onto the input type saved in onCreate, and
                    // the cursor then goes back to the end.
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | originalInputType);
                } else {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | originalInputType);
                }
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.img_show_hide_pw:
            case R.id.layout_show_hide_pw:
                int showHidePasswordImgId = (Integer) showHidePasswordImage.getTag();
                int imgResId = R.drawable.hide_pasword;
                // Example: the tag is hide_pasword, so the text is unmasked and the tag becomes
                // show_pass. The next click masks the text and sets the tag back to hide_pasword.
                if (showHidePasswordImgId == R.drawable.hide_pasword) {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    imgResId = R.drawable.show_pass;
                    showHidePasswordImage.setImageResource(imgResId);
                    showHidePasswordImage.setTag(Integer.valueOf(imgResId));
                } else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    showHidePasswordImage.setImageResource(imgResId);
                    showHidePasswordImage.setTag(Integer.valueOf(imgResId));
                }
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.txt_forgot_password:
                HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.INT354_FORGOT_PASSWORD);
                DialogPresenter dialogHelper;
                dialogHelper = new DialogPresenter(this, dialog);
                dialogHelper.show();
	    	break;
    	}
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The dialog is dismissed first. Any click that arrives while the state is NONE does
        // nothing more.
        dialog.dismiss();
        switch (passwordErrorState) {
            case CHECK_ERROR:
            case DEFINITION_ERROR:
                restoreInput();
                break;
            case FAIL_TO_SETUP:
                 appSettings.clearInitialSettingInfo();
                 if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                     appController.setView(ScreenId.HDCAM18_SEARCH_FIRST);
                 } else {
                     appController.setView(ScreenId.BASE_SEARCH_FIRST);
                 }
                break;
            default:
                break;
        }
        // Reset so the next dialog click does not repeat this action.
        passwordErrorState = PasswordErrorState.NONE;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause the keyboard is hidden and the focused view loses focus, only while something
        // holds focus with a window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * Register keyboard appear listener
     */
    private void registerKeyboardLayoutListener() {
        // The listener measures the visible window area on every global layout pass and compares
        // it with the previous pass.
        final View decorView = getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                // visibleFrame will be populated with the coordinates of the area still visible.
                decorView.getWindowVisibleDisplayFrame(visibleFrame);

                int height = visibleFrame.height();
                // The first pass only records a height, because lastHeight starts at 0.
                if (lastHeight != 0) {
                    // A height change of more than 150 is taken as the keyboard opening or closing
                    if (lastHeight > height + 150) {
                        buttonLayoutParams = ((LinearLayout.LayoutParams) findViewById(R.id.btn_layout).getLayoutParams());
                        buttonLayoutParams.setMargins(dpToPixels(0), 0, dpToPixels(0), dpToPixels(-7));
                        findViewById(R.id.btn_layout).setLayoutParams(buttonLayoutParams);
                        // on screen keyboard
                    } else if (lastHeight + 150 < height) {
                        buttonLayoutParams = ((LinearLayout.LayoutParams) findViewById(R.id.btn_layout).getLayoutParams());
                        buttonLayoutParams.setMargins(dpToPixels(0), 0, dpToPixels(0), dpToPixels(5));
                        findViewById(R.id.btn_layout).setLayoutParams(buttonLayoutParams);
                        // off screen keyboard
                    }
                }
                lastHeight = height;
            }
        });
    }
    /**
     * Converts dp to pixels with the display density and truncates toward zero. Example: at
     * density 3.0, 5dp gives 15px and -7dp gives -21px.
     */
    private int dpToPixels(int dpSize) {
        Resources resources = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, resources.getDisplayMetrics());
    }
    
    /**
     * This method is called when the current window gains or loses focus. This is the best indicator of whether this activity is visible to the user. The default
     * implementation calls Window.CallBack.onWindowFocusChanged(boolean).
     * 
     * @param hasFocus Whether the window of this Activity has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change. The cancel button is adjusted only when changePasswordFlag
        // is 1, the mode in which the 20004 handler may have assigned it.
        appController.adjustButton(okButton);
        if (changePasswordFlag == 1) {
            appController.adjustButton(cancelButton);
        }
    }
}
