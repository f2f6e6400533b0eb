/*
 * Cloud sign-in screen that runs a three-step exchange. Opening the screen sends request 40201
 * with sessionState to get the authorization link URL. The sign-in button validates email and
 * password, then a worker thread posts the credentials to that URL and hands the result back
 * through handler. A matching state and a returned code trigger request 40202, whose reply stores
 * the account and triggers 40101 with the stored tokens; the 40101 reply leaves the screen. Every
 * cloud reply enters onCloudEvent, and every failure ends in showSignInError, which picks a dialog
 * by code.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.cloudservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for cloud sign in view.
 */
public class CloudSignInActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Link URL from the 40201 reply; it stays null until that reply arrives with a zero status,
     * and it is passed as is to requestAuthCode.
     */
    private String requestUrl = null;
    private String authorizationCode = null;
    /**
     * The vianaId from appSettings, sent as state with 40201 and to requestAuthCode, then compared
     * with the state the network manager reports, so that a code issued for a different state is
     * rejected.
     */
    private String sessionState;
    /**
     * Result of the background auth-code call: 0 means success, and any other value is a code for
     * showSignInError. It starts at 500 and is reset to 500 before each attempt.
     */
    private int authResult = 500;
    private ImageView passwordToggleIcon;
    private EditText emailField = null;
    private EditText passwordField = null;

    /**
     * Button presses on this screen's dialogs need no action here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onCloudEvent(HttpRequest msg) {
        CameraLogger.logTrace("sendRequestGetDateListFromCloud id = " + msg.getRequestId());
        // Transport and parse failures map to 500, the general sign-in failure dialog.
        if (msg.getResponseCode() != 200) {
            showSignInError(500);
            return;
        }

        JSONObject response = msg.parseResponseJson();
        if (response == null) {
            showSignInError(500);
            return;
        }
        int status = response.optInt("status_code", -1);
        int result = response.optInt("request_code", -1);

        if (status != 0) {
            // A failed link URL request shows no dialog, and requestUrl keeps its previous value.
            if (result != 40201) {
                showSignInError(500);
            }
            return;
        }

        try {
            // handle cloud event
            JSONObject body = response.getJSONObject("body");
            switch (result) {
                // authorization link URL
                case 40201:
                    requestUrl = body.optString("request_url", "");
                    break;
                // authorization code
                case 40202:
                    // setAccount runs before sendAuthRequest(40101), which reads the access and
                    // refresh tokens from CloudManager; the email is read from the field when the
                    // reply arrives.
                    CloudManager.getInstance().setAccount(emailField.getText().toString(), body);
                    sendAuthRequest(40101);
                    break;
                // access token
                case 40101:
                    appController.hideLoading();

                    // In the initial sign-in flow the user goes on to device selection. Otherwise,
                    // base stations that have the capability but no contract tel no are collected
                    // by id and passed to notifyListChanged before the settings screen opens.
                    if (appController.getScreenState() == ScreenId.HDCAMERAS_CLOUD_SIGN_IN_START) {
                        appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                    } else {
                        CameraSettings data = CameraSettings.getInstance();
                        List<BaseInformation> list = data.getAllBaseStations();
                        ArrayList<String> deviceList = new ArrayList<>();
                        for (BaseInformation information : list) {
                            if (data.hasCapability(information.getBaseVianaId())
                                    && !data.hasContractTelNo(information.getBaseVianaId())) {
                                deviceList.add(information.getBaseVianaId());
                            }
                        }
                        appController.notifyListChanged(deviceList);
                        appController.setView(ScreenId.HDCAMERAS_CLOUD_SERVICE_SETTINGS);
                    }
                    break;
                default:
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_fogot_password:
            case R.id.button_signing_in_merit:
            case R.id.button_device_registration: {
                Uri uri = Uri.parse("https://www.google.com/?hl=ja");
                Intent signInAppeal = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(signInAppeal);
                break;
            }
            case R.id.button_sign_in:
                recordUserInteraction();
                break;

            case R.id.button_cancel:
                appController.selectTab(UiEvent.BACK);
                break;

            case R.id.button_later:
                appController.setView(ScreenId.HDCAMERAS_SETUP_DEVICE_SELECT);
                break;

            case R.id.img_show_hide_pw:
            case R.id.layout_show_hide_pw:
                // The icon tag holds the drawable currently shown. hide_pasword means the password
                // is masked, so the tap reveals it and switches the icon to show_pass; any other
                // tag masks it again.
                int tag = (int) passwordToggleIcon.getTag();
                int resId = R.drawable.hide_pasword;
                if (tag == R.drawable.hide_pasword) {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    resId = R.drawable.show_pass;
                } else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordToggleIcon.setImageResource(resId);
                passwordToggleIcon.setTag(resId);
                // Puts the cursor back at the end of the text after the transformation change.
                passwordField.setSelection(passwordField.getText().length());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_sign_in);
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(this, ActionBarFactory.ActionBarScreen.CLOUD_SIGN_IN);

        findViewById(R.id.img_show_hide_pw).setOnClickListener(this);
        findViewById(R.id.button_fogot_password).setOnClickListener(this);
        findViewById(R.id.button_signing_in_merit).setOnClickListener(this);
        findViewById(R.id.button_device_registration).setOnClickListener(this);

        findViewById(R.id.button_sign_in).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_later).setOnClickListener(this);

        emailField = findViewById(R.id.text_signin_id);
        passwordField = findViewById(R.id.text_password);

        // Must be set before the 40201 request below, which puts it in the request body.
        sessionState = appSettings.getVianaId();
        sendAuthRequest(40201);

        passwordToggleIcon = findViewById(R.id.img_show_hide_pw);
        passwordToggleIcon.setOnClickListener(this);
        // Seeds the tag that the toggle in onClick casts to int.
        passwordToggleIcon.setTag(R.drawable.hide_pasword);

        // The Later button appears in the initial sign-in flow, and the Cancel button in every
        // other flow.
        View button = appController.getScreenState() == ScreenId.HDCAMERAS_CLOUD_SIGN_IN_START ?
                        findViewById(R.id.button_later) : findViewById(R.id.button_cancel);
        button.setVisibility(View.VISIBLE);

        // In this screen state, the sign-in demand dialog opens over the form.
        if (appController.getScreenState() == ScreenId.HDCAMERAS_CLOUD_SIGN_IN_DIA) {
            HdcamerasDialogFactory factory1 =
                    new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA210_CLOUD_SIGN_IN_DEMAND);
            showDialog(factory1);
        }
    }

    /**
     * Builds the cloud request for the given request code and hands it to the app controller.
     * @param requestCode request code.
     */
    private void sendAuthRequest(int requestCode) {
        ApiResult event = new ApiResult();
        event.setStatusCode(1);
        event.setRetryCount(requestCode);
        JSONObject requestParams = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            // The body depends on the step: 40201 sends state, 40202 sends the authorization code,
            // and 40101 sends both tokens. The code is kept with setRetryCount and written as
            // request_code next to the body. org.json drops a key whose value is null, so a
            // missing code or token is left out of the body.
            switch (requestCode) {
                case 40201:
                    body.put("state", sessionState);
                    break;
                case 40202:
                    body.put("AuthorizationCode", authorizationCode);
                    break;
                case 40101:
                    String accessToken = CloudManager.getInstance().getAccessToken();
                    String refreshToken = CloudManager.getInstance().getRefreshToken();
                    body.put("access_token", accessToken);
                    body.put("refresh_token", refreshToken);
                    break;
                default:
                    break;
            }

            requestParams.put("request_code", event.getRetryCount());
            requestParams.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        event.setBody(requestParams);

        appController.notifyCloudEvent(event);
    }

    /**
     * Validates the entered sign-in data and requests an authorization code in the background.
     */
    private void recordUserInteraction() {
        authorizationCode = new String("authCode");
        // Reset before validation so the value from an earlier attempt is not left behind.
        authResult = 500;
        // Validation stops at the first failure: a blank email gives 600, an invalid email 100 and
        // a blank password 700. Only the email is trimmed.
        int result = validateEmail(emailField.getText().toString().trim());
        if (result != 0) {
            showSignInError(result);
            return;
        }

        result = validatePassword(passwordField.getText().toString());
        if (result != 0) {
            showSignInError(result);
            return;
        }

        appController.showLoading();
        // The network call runs off the main thread. Its result is written to authResult, and
        // startOutsideHouseConnect is posted through handler instead of being called from the
        // worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                authResult = networkManager.requestAuthCode(requestUrl, emailField.getText().toString(),
                        passwordField.getText().toString(), sessionState);
                handler.post(new Runnable() {
                    public void run() {
                        startOutsideHouseConnect();
                    }
                });
            }
        }).start();
    }

    private void startOutsideHouseConnect() {
        CameraLogger.logTrace("getAuthCode result = " + authResult);
        CameraLogger.logTrace("getAuthCode stete = " + networkManager.getAuthState());
        // Logs only whether an auth code is present, not the code itself.
        CameraLogger.logTrace("getAuthCode AuthCode = "
                + (TextUtils.isEmpty(networkManager.getAuthCode()) ? "empty" : "set"));

        if (authResult != 0) {
            showSignInError(authResult);
        } else {
            // A state other than sessionState is rejected as a general failure (500) before the
            // auth code is used.
            if (!TextUtils.equals(sessionState, networkManager.getAuthState())) {
                showSignInError(500);
                return;
            }
            authorizationCode = networkManager.getAuthCode();
            sendAuthRequest(40202);
        }
    }

    private int validateEmail(String inputText) {
        int result;
        if (!(inputText.length() > 0)) {
            result = 600;
        } else if (!(inputText.length() <= 254)) {
            result = 100;
        } else if (!inputText.matches("^[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}\\.]+@[a-zA-Z0-9\\-\\.]+(\\.[a-zA-Z0-9]+)+$")) {
            result = 100;
        } else {
            result = 0;
        }
        return result;
    }

    private int validatePassword(String inputText) {
        int result;
        if (!(inputText.length() > 0)) {
            result = 700;
        } else {
            result = 0;
        }
        return result;
    }

    private void showSignInError(int statusCode) {
        // 0 is success and ends here, so callers can pass any result straight in.
        if (statusCode == 0) {
            return;
        }

        // Every error hides the loading indicator and clears the password field before the dialog
        // opens.
        appController.hideLoading();
        passwordField.setText("");

        HdcamerasDialogFactory factory;
        // 400 can reach here only from authResult, since the validators in this class return 0,
        // 100, 600 or 700. 500 and any unlisted code fall to the general sign-in failure dialog.
        switch (statusCode) {
            case 100:
                factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA089_ECHO_GOOGLE_ERROR_EMAIL_ADDRESSES_INVALID);
                break;
            case 400:
                factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA090_ECHO_GOOGLE_ERROR_ID_PASSWORD_INCORRECT);
                break;
            case 600:
                factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA087_ECHO_GOOGLE_ERROR_ID_BLANK);
                break;
            case 700:
                factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA088_ECHO_GOOGLE_ERROR_PASSWORD_BLANK);
                break;
            default:
                factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA220_CLOUD_SIGN_IN_FAILURE);
                break;
        }

        showDialog(factory);
    }
}
