/*
 * Runs the password and first-registration steps of the HD camera's initial setup as a chain of
 * JSON commands sent through HdcamRequestManager, with each response arriving in
 * handleHnc800Command. onResume sends 10015 and moves the screen to CHECK_PASSWORD. That response
 * decides whether the user enters an existing login password or creates one. The OK button sends
 * 10017 or 10019, whose response saves the password and sends login 10022. sendRequestItem then
 * picks the optional 10018 and 10010 steps. 10301 opens the name dialog, and its 10300 finishes
 * setup. The current ScreenId from uiController is the shared state that routes every response, so
 * each step must set it before the next reply arrives.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.setup.hdcam;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.HdcamRequestException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.RequestBuilder;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doubles as the click and key listener for the name dialog and as the click listener for its own
 * buttons, so both onClick overloads and onKey are reached from more than one source.
 */
public class HNC800HdcamCheckPasswordActivity extends HNC800BaseActivity
        implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Its checked state is written to the auto_login column by saveLoginPassword, and it is preset
     * when the check-password response arrives.
     */
    private CheckBox autoLoginCheckBox;
    private CheckBox passwordCheckBox;
    private ImageButton helpButton;
    /**
     * Holds at most one alert at a time: showAlert and the help button both cancel the previous
     * one through dismissAlertDialog before replacing it.
     */
    private AlertDialog alertDialog;
    private EditText passwordInput;
    private Button okButton;

    /**
     * Only HDCAM_AVAILABLE and HDCAM_UNAVAILABLE change behaviour: with them, closing the alert
     * leaves the password field as it is instead of clearing it and refocusing it.
     */
    private enum DialogAction {
        CANCEL_DIALOG,
        HDCAM_AVAILABLE,
        HDCAM_UNAVAILABLE
    }

    /**
     * Set while the name dialog from showInputNameDialog is open. onClick(DialogInterface) and
     * onKey use it to recognise that dialog by id 1047.
     */
    private HdcamDialogFragment inputNameDialog;
    /**
     * The input type the password field had in the layout, before any password variation was
     * added. Both toggles OR a variation onto this base, so each one replaces the previous
     * variation instead of adding to it.
     */
    private int baseInputType;

    /**
     * Counts login replies with result 400. On the tenth one the camera is disconnected and the
     * count goes back to 0. A successful reply on the check-login screen also resets it.
     */
    private int loginFailureCount = 0;
    /**
     * Set when a login reply returns 401 and a disconnect (10007) has been sent, so that the 10007
     * reply shows the setup-failed alert instead of being handled as an ordinary response.
     */
    private boolean disconnectPending = false;

    /**
     * vk chooses the screen that the alert's OK button moves to. The two SEARCH_FIRST screens go
     * through setView, any other screen through setViewKey, and null stays on the current screen.
     */
    private void showAlert(final int titleRes, final int messageRes, final ScreenId vk,
                           final DialogAction action) {
        dismissAlertDialog();
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(titleRes))
                .setMessage(getString(messageRes))
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (vk != null) {
                                    if (vk == ScreenId.HNC800_HDCAM_SEARCH_FIRST
                                            || vk == ScreenId.HDN105_HDCAM_SEARCH_FIRST) {
                                        uiController.setView(vk);
                                    } else {
                                        uiController.setViewKey(vk);
                                    }
                                }
                                dialog.cancel();

                                // After a wrong-password alert (CANCEL_DIALOG) the field is
                                // emptied and the keyboard is reopened, so the user can type again
                                // at once.
                                if (action != DialogAction.HDCAM_AVAILABLE
                                        && action != DialogAction.HDCAM_UNAVAILABLE) {
                                    resetPasswordInput();
                                }
                            }
                        }).setCancelable(false).create();

        // Every warning alert also uploads the logs, with the warning text attached.
        if (titleRes == R.string.warning) {
            LogUploadHelper.instance().uploadLogs(this, getString(messageRes));
        }

        alertDialog.show();
    }

    /**
     * Returns true when it has sent a further command, which means the caller must wait for that
     * reply. It returns false when nothing remains, and then the caller goes on to 10301. The
     * switch relies on deliberate fall-through. From either login-password screen it first tries
     * 10018 and then drops into the notification step. From VIANA_INFO_SETTING, which is reached
     * after the 10018 reply, it tries only 10010. Example: with both flags false, no stored info
     * and a refreshed registration id, a login reply leads straight to 10010.
     */
    private boolean sendRequestItem() throws HdcamRequestException, JSONException {
        CameraLogger.logTrace("[HD_CAMERA_LOG]sendRequestItem() : vm.getView() = " + uiController.getScreenState());
        switch (uiController.getScreenState()) {

            case HNC800_HDCAM_CHECK_LOGIN_PASSWORD:
            case HNC800_HDCAM_SET_LOGIN_PASSWORD:
                if (!LegacyLogFlags.legacyFlagB) {
                    // The view key is set to VIANA_INFO_SETTING before sending, so that the 10018
                    // reply is routed to that case in handleHnc800Command.
                    if (settings.hasVianaInfo()) {
                        CameraLogger.logTrace("HDCamera VIANA-ID GET");

                        // Both values are read with an empty-string default, so a missing entry is
                        // sent as an empty string rather than failing.
                        String vianaId = SecuritySettingUtility.getStringOrDefault(
                                modelInterface.getAppContext().getContentResolver(),
                                "viana_id", "");
                        String certificate = SecuritySettingUtility.getStringOrDefault(
                                modelInterface.getAppContext().getContentResolver(),
                                "certificate", "");

                        JSONObject jsonBody = new JSONObject();
                        jsonBody.put("vianaID", vianaId);
                        jsonBody.put("cert", certificate);

                        uiController.setViewKey(ScreenId.HNC800_HDCAM_VIANA_INFO_SETTING);
                        HdcamRequestManager.getInstance().sendJsonCommand(10018, jsonBody);
                        return true;
                    }

                    CameraLogger.logTrace("My Device VIANA Info none. Go to Next Step.");

                } else {
                    CameraLogger.logTrace("VIANA_INFO_SETTING SKIP");
                }
            case HNC800_HDCAM_VIANA_INFO_SETTING:
                if (!LegacyLogFlags.legacyFlagA) {
                    if (NotificationHelper.getInstance().refreshRegistrationId(this)) {
                        CameraLogger.logTrace("My SmartPhone RegistrationId Notify.");

                        JSONObject jsonBody = new JSONObject();
                        jsonBody.put("pushID", NotificationHelper.getInstance().getRegistrationId());
                        // Goes out with the registration id as a fixed value, 1. The screen is
                        // then set to REGISTRATION_ID_SETTING, and the reply (10010) leads to
                        // 10301.
                        jsonBody.put("phoneType", 1);

                        uiController.setViewKey(ScreenId.HNC800_HDCAM_REGISTRATION_ID_SETTING);
                        HdcamRequestManager.getInstance().sendJsonCommand(10010, jsonBody);
                        return true;
                    }

                    CameraLogger.logTrace("My Device VIANA Info none. Go to Next Step.");
                } else {
                    CameraLogger.logTrace("NOTIFY SKIP");
                }
                break;
        }
        return false;
    }

    /**
     * Returns true when the response has been fully handled here and the caller must stop. That
     * happens for unparsable JSON and for any non-zero result outside the VIANA step. A missing
     * result field counts as 2, which goes to the generic communication error. On
     * VIANA_INFO_SETTING a failure returns false, so the caller moves on to 10301 and setup
     * continues without that step.
     */
    private boolean handleLoginResponse(final HttpRequest data) {
        JSONObject json = data.parseResponseJson();
        if (json == null) {
            CameraLogger.logErrorTrace("JSON response is null");
            uiController.showInitialSettingCommError();
            return true;
        }

        final int result = json.optInt("result", 2);
        if (result != 0) {
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_VIANA_INFO_SETTING) {
                return false;
            }

            final ScreenId vk = ScreenId.HNC800_HDCAM_SEARCH_FIRST;
            switch (result) {
                // Wrong password. Up to the ninth failure the stored password and the field are
                // cleared and the user is asked again. On the tenth the camera is disconnected and
                // the alert sends the user back to the search screen.
                case 400: {
                    uiController.clearPendingRequest();
                    loginFailureCount++;
                    if (loginFailureCount >= 10) {
                        sendDisconnectRequest();
                        loginFailureCount = 0;
                        showAlert(R.string.warning, R.string.dialog_failed_to_setup, vk, DialogAction.HDCAM_AVAILABLE);
                        return true;
                    }
                    settings.setPassword("");
                    showAlert(R.string.warning, R.string.setting_auto_login_erro_messeage, null, DialogAction.CANCEL_DIALOG);
                    passwordInput.setText("");
                    return true;
                }
                // Nothing is shown here. The alert waits for the 10007 reply, which
                // handleHnc800Command catches through disconnectPending.
                case 401:
                    sendDisconnectRequest();
                    disconnectPending = true;
                    return true;
                default:
                    uiController.showInitialSettingCommError();
                    CameraLogger.logErrorTrace("Login request " + data.getRequestCode() + " not success - result code = " + result);
                    return true;
            }
        }
        return false;
    }

    private void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    /**
     * Sends 10015 and then switches to CHECK_PASSWORD, so that its reply is handled by the
     * CHECK_PASSWORD branch of handleHnc800Command. If the screen is already CHECK_PASSWORD it
     * returns early and the open name dialog is kept. Otherwise any open name dialog is closed
     * first.
     */
    private void sendRequestCheckPasswordSetHdcam() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]sendRequestCheckPasswordSetHdcam()");
        try {
            JSONObject body = RequestBuilder.getInstance().buildTimeStamp();
            HdcamRequestManager.getInstance().sendJsonCommand(10015, body);
            uiController.resetSetupIfNeeded();
            if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_CHECK_PASSWORD)
                return;

            if (inputNameDialog != null) {
                inputNameDialog.dismiss();
                inputNameDialog = null;
            }

            uiController.setViewKey(ScreenId.HNC800_HDCAM_CHECK_PASSWORD);
        } catch (JSONException e) {
            e.printStackTrace();
            uiController.showInitialSettingCommError();
        } catch (HdcamRequestException e) {
            e.printStackTrace();
            uiController.showInitialSettingCommError();
        }
    }

    /**
     * Logs in with whatever is currently in the password field. It is called only after the check
     * or set reply, while the field still holds the value just confirmed.
     */
    private void sendRequestLoginHdcam() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]sendRequestLoginHdcam()");
        try {
            JSONObject body = RequestBuilder.getInstance().buildLogin(passwordInput.getText().toString());
            HdcamRequestManager.getInstance().sendJsonCommand(10022, body);
        } catch (JSONException e) {
            e.printStackTrace();
            uiController.showInitialSettingCommError();
        } catch (HdcamRequestManager.HdcamRequestException e) {
            e.printStackTrace();
            uiController.showInitialSettingCommError();
        }
    }

    /**
     * Sends 10301 with no body. Its reply updates the base-station record and opens the name
     * dialog.
     */
    private void sendRequestGetCameraAllSetting() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]sendRequestGetCameraAllSetting()");
        try {
            HdcamRequestManager.getInstance().sendJsonCommand(10301, (JSONObject) null);
            uiController.resetSetupIfNeeded();
        } catch (HdcamRequestException e) {
            e.printStackTrace();
            uiController.showInitialSettingCommError();
        }
    }

    /**
     * The id 1047 is how onClick(DialogInterface) and onKey tell this dialog's events apart from
     * others.
     */
    private void showInputNameDialog() {
        inputNameDialog = HdcamDialogFragment.newInstance();
        inputNameDialog.setDialogId(1047);
        inputNameDialog.show(getFragmentManager(), "inputNameDialog");
    }

    private void resetPasswordInput() {
        // Posted to the handler rather than run inline, so that it runs after the current dialog
        // callback has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                passwordInput.setText("");
                passwordInput.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * These five screens make up the password-and-registration phase. onResume restarts the phase
     * from 10015 when the screen is in any of them, and onUserLeaveHint uses the same set to
     * choose the switch value.
     */
    private boolean isHdcamSetupState() {
        ScreenId screenState = uiController.getScreenState();
        return screenState == ScreenId.HNC800_HDCAM_CHECK_PASSWORD
                || screenState == ScreenId.HNC800_HDCAM_CHECK_LOGIN_PASSWORD
                || screenState == ScreenId.HNC800_HDCAM_SET_LOGIN_PASSWORD
                || screenState == ScreenId.HNC800_HDCAM_VIANA_INFO_SETTING
                || screenState == ScreenId.HNC800_HDCAM_REGISTRATION_ID_SETTING;
    }

    /**
     * Last step, reached from the 10300 reply. It marks setup as successful for log upload, stores
     * the completed flag and step 2, and refreshes the network. A trigger type of 1 is reset to 0,
     * other values are left as they are. It then opens the home-security tab.
     */
    private void completeInitialSetup() {
        LogUploadHelper.instance().setInitialSuccess(true);
        LogUploadHelper.instance().uploadLogs(this, null);

        CameraLogger.logTrace("[HD_CAMERA_LOG] goToCameraSelect()");

        settings.putExtra("HdcamInitialSettingsCompleted", true);

        settings.setSetupStep(2);
        CameraLogger.logTrace("[HD_CAMERA_LOG] HDCamera Initial Setup Completed.");

        networkManager.refreshNetwork();

        if (settings.getInitSetupStartTriggerType() == 1) {
            settings.setInitSetupStartTriggerType(0);
            CameraLogger.logTrace("HdcamInitSetupStartTrigerType : " + settings.getInitSetupStartTriggerType());
        }

        uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
    }

    /**
     * Writes to the device row chosen by getHdcamNumber. auto_login becomes 1 when the box is
     * checked and 0 when not, and the field text is stored AES-encrypted.
     */
    private void saveLoginPassword() {
        ContentResolver resolver = getContentResolver();
        int number = settings.getHdcamNumber();
        if (number == -1) {
            CameraLogger.logErrorTrace("HD Camera numbers in the connection has not been set.");
            uiController.showInitialSettingCommError();
        }

        // 自動ログイン設定
        if (autoLoginCheckBox != null) {
            int autoLoginType = autoLoginCheckBox.isChecked() ? 1 : 0;
            SecurityExtDeviceInfoUtility.setIntColumnByNumber(resolver, number, "auto_login", autoLoginType);
        }

        // ログインパスワード保存（暗号化）
        String encrypted = AesCrypto.encrypt(passwordInput.getText().toString());
        // When encryption returns null or empty, the login_password column is left as it was. The
        // auto_login value written above stays.
        if (encrypted == null || encrypted.isEmpty()) {
            CameraLogger.logErrorTrace("Encrypt Error. Encrypted password is null.");
            return;
        }
        SecurityExtDeviceInfoUtility.setStringColumnByNumber(resolver, number, "login_password", encrypted);
    }

    /**
     * Clears the stored assets for the connected camera number. When no camera number is set (-1)
     * there is nothing to clear.
     */
    private void deleteAssets() {
        // if HDCamera connection has been completed, clear asset information
        if (settings.getHdcamNumber() == -1) {
            // if HDCamera connection did not been completed, don't clear.
            CameraLogger.logTrace("[HD_CAMERA_LOG][deleteAssets] HD Camera disconnected.");
            return;
        }
        settings.clearHdcamAssets(settings.getHdcamNumber());
    }

    /**
     * A failure to send is only printed. This method is used on the error paths of
     * handleLoginResponse, where an alert or the 10007 reply handles what the user sees next.
     */
    private void sendDisconnectRequest() {
        try {
            HdcamRequestManager.getInstance().sendJsonCommand(10007, (JSONObject) null);
        } catch (HdcamRequestException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogAction(DialogInterface dialog, final int button, int requestCode, ViewManager.TransitionParams params) {
        super.onDialogAction(dialog, button, requestCode, params);
        resetPasswordInput();
    }

    @Override
    protected void onInputChanged(Editable text) {
        // OK is enabled only for 8 to 16 characters inclusive. For example, 7 characters disable
        // it, 8 and 16 enable it, and 17 disable it again.
        boolean enabled = text != null && text.length() >= 8 && text.length() <= 16;
        okButton.setEnabled(enabled);
    }

    @Override
    public void handleHnc800Command(HttpRequest data) {
        CameraLogger.logTrace("[HD_CAMERA_LOG] notifyWebAPICallback ");

        // Only a 10007 reply that follows a 401 lands here. A 10007 reply without the flag goes
        // through the normal path below.
        if (disconnectPending && data.getRequestCode() == 10007) {
            final ScreenId vk = ScreenId.HNC800_HDCAM_SEARCH_FIRST;
            uiController.clearPendingRequest();
            showAlert(R.string.warning, R.string.dialog_failed_to_setup, vk, DialogAction.HDCAM_AVAILABLE);
            settings.setPendingNotify(false);
            disconnectPending = false;
            return;
        }

        ContentResolver resolver = getContentResolver();
        int number = settings.getHdcamNumber();
        if (number == -1) {
            CameraLogger.logErrorTrace("HD Camera numbers in the connection has not been set.");
            uiController.showInitialSettingCommError();
        }

        if (handleLoginResponse(data)) return;

        String errorMessage;
        JSONObject json = data.parseResponseJson();
        uiController.clearPendingRequest();


        // 非同期処理が完了。
        CameraLogger.logTrace("[HD_CAMERA_LOG] VIEW_KEY = " + uiController.getScreenState() + " , data.getId() = " + data.getRequestCode());

        // 10010, 10022, 10300 and 10301 are matched by request code. Replies to 10015, 10017,
        // 10018 and 10019 fall to default and are told apart by the screen state that was set
        // before sending.
        switch (data.getRequestCode()) {
            case 10010:
                sendRequestGetCameraAllSetting();
                break;
            case 10022:
                try {
                    // The login reply starts the optional steps. When sendRequestItem sends
                    // nothing, this goes straight to 10301.
                    if (!sendRequestItem()) {
                        uiController.clearPendingRequest();
                        sendRequestGetCameraAllSetting();
                    }
                    return;
                } catch (JSONException e) {
                    uiController.showInitialSettingCommError();
                    errorMessage = e.getMessage();
                } catch (HdcamRequestException e) {
                    uiController.showInitialSettingCommError();
                    errorMessage = e.getMessage();
                }
                CameraLogger.logErrorTrace(errorMessage);
                break;
            case 10300:
                completeInitialSetup();
                break;
            case 10301: {
                // Location number and MTU come from app preferences and are copied into the stored
                // base-station record, which is written back keyed by its own kind and number
                // before the name dialog opens.
                int locationNumber = AppPreferences.getInstance().getProfile().optInt("locationNumber");
                int mtuSetting = AppPreferences.getInstance().getNetwork().optInt("mtuSetting");
                ExtDeviceInfoEntry record = settings.getBaseStationRecord();
                record.mtuSetting = mtuSetting;
                record.locationId = locationNumber;
                SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfo(getContentResolver(), record.deviceKind, record.number, record.number, record);

                showInputNameDialog();
                break;
            }
            default:
                try {
                    boolean isChangePassword;
                    TextView passwordText;

                    // Reached for replies whose code has no case above, so the screen state set
                    // just before sending decides what the reply means.
                    switch (uiController.getScreenState()) {
                        case HNC800_HDCAM_CHECK_PASSWORD:
                            CameraLogger.logTrace("[HNC800_HDCAM_CHECK_PASSWORD] data.getId() = "
                                    + data.getRequestCode());
                            uiController.clearPendingRequest();
                            if (handleLoginResponse(data)) {
                                return;
                            }
                            // The reply decides the mode. When isChangePassword is true the user
                            // must enter the camera's existing login password
                            // (CHECK_LOGIN_PASSWORD). When it is false the user creates a new one
                            // (SET_LOGIN_PASSWORD). The alert's OK button switches to the chosen
                            // screen.
                            isChangePassword = json.getJSONObject("data").getBoolean("isChangePassword");
                            passwordText = (TextView) findViewById(R.id.password_text);

                            if (isChangePassword) {
                                showAlert(R.string.check_login, R.string.dialog_message_password_change_info,
                                        ScreenId.HNC800_HDCAM_CHECK_LOGIN_PASSWORD, DialogAction.CANCEL_DIALOG);
                                // Missing auto_login values read as 0.
                                int autoLogin = SecurityExtDeviceInfoUtility.getIntByNumberColumn(resolver, number, "auto_login", 0);
                                CameraLogger.logInfo("[AutoLogin]Getting is " + autoLogin);
                                autoLoginCheckBox.setChecked((autoLogin != 0) ? false : true);
                                passwordText.setText(R.string.hdcameras_login_password);

                                // The cancel button is hidden and given this listener unless the
                                // setup step is 6.
                                if (settings.getSetupStep() != 6) {
                                    Button cancel = (Button) findViewById(R.id.cancel);
                                    cancel.setVisibility(View.GONE);
                                    cancel.setOnClickListener(this);
                                }

                                helpButton.setVisibility(View.VISIBLE);

                            } else {
                                ((TextView) findViewById(R.id.password_rule_info_text)).setVisibility(View.VISIBLE);
                                // Default is AutoLogin ON.
                                autoLoginCheckBox.setChecked(true);
                                showAlert(R.string.hdcameras_check_login, R.string.hdcameras_dialog_message_password_info, ScreenId.HNC800_HDCAM_SET_LOGIN_PASSWORD, DialogAction.CANCEL_DIALOG);
                                passwordText.setText(R.string.hdcameras_creaste_password_hdcamera);
                                helpButton.setVisibility(View.GONE);
                            }

                            break;
                        case HNC800_HDCAM_CHECK_LOGIN_PASSWORD:
                            CameraLogger.logTrace("[HNC800_HDCAM_CHECK_LOGIN_PASSWORD] data.getId() = "
                                    + data.getRequestCode());
                            // Reaching here means the password check succeeded, so the run of 400
                            // failures starts again from zero.
                            loginFailureCount = 0;
                            saveLoginPassword();
                            uiController.clearPendingRequest();
                            sendRequestLoginHdcam();

                            break;
                        case HNC800_HDCAM_SET_LOGIN_PASSWORD:
                            CameraLogger.logTrace("[HNC800_HDCAM_SET_LOGIN_PASSWORD] data.getId() = "
                                    + data.getRequestCode());
                            saveLoginPassword();
                            sendRequestLoginHdcam();

                            break;
                        case HNC800_HDCAM_VIANA_INFO_SETTING:
                            CameraLogger.logTrace("[HNC800_HDCAM_VIANA_INFO_SETTING] data.getId() = "
                                    + data.getRequestCode());

                            // Only a 200 response with result 0 goes on to the next optional step.
                            // Any other outcome skips straight to 10301, so a failed 10018 does
                            // not stop setup.
                            if (data.getResponseCode() == 200 && json != null) {
                                int result = json.getInt("result");
                                if (result == 0) {
                                    if (!sendRequestItem()) {
                                        uiController.clearPendingRequest();
                                        sendRequestGetCameraAllSetting();
                                    }
                                    return;
                                }

                            }

                            uiController.clearPendingRequest();
                            sendRequestGetCameraAllSetting();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace("error is " + e);
                    e.printStackTrace();
                    uiController.showInitialSettingCommError();
                    return;
                } catch (HdcamRequestException e) {
                    e.printStackTrace();
                    uiController.showInitialSettingCommError();
                    return;
                }
                break;
        }
    }

    @Override
    public void verifyLink() {
        // Do nothing.
    }

    @Override
    public void onGeofenceToggled() {
        // do nothing
    }

    @Override
    public void onGeofenceEditClicked() {
        // do nothing
    }

    @Override
    public void onTemperatureHelpClick() {
        // do nothing
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (inputNameDialog == null
                || inputNameDialog.getDialogId() != 1047) {
            return;
        }

        if (which == DialogInterface.BUTTON_POSITIVE) {
            String name = inputNameDialog.getNameText();

            // Empty name falls back to the device model, cut to 10 characters
            if (name.isEmpty()) {
                String model = Build.MODEL;
                name = model.length() > 10 ? model.substring(0, 10) : model;
            }

            settings.setSmartphoneName(name);
            try {
                JSONObject body = new JSONObject();
                // The name is nested under "Other" in the 10300 body. The 10300 reply then
                // triggers completeInitialSetup.
                body.put("smartphoneName", name);

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("Other", body);
                HdcamRequestManager.getInstance().sendJsonCommand(10300, jsonBody);
                uiController.resetSetupIfNeeded();
            } catch (JSONException e) {
                e.printStackTrace();
                uiController.showInitialSettingCommError();
            } catch (HdcamRequestManager.HdcamRequestException e) {
                e.printStackTrace();
                uiController.showInitialSettingCommError();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_checkbox:
                // Checked shows the password as plain text and unchecked masks it. Each branch ORs
                // the variation onto the saved base type.
                if (passwordCheckBox.isChecked()) {
                    passwordInput.setInputType(baseInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(baseInputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the caret back at the end of the text after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
                break;
            case R.id.help:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the help dialog opens.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                dismissAlertDialog();
                alertDialog = HdcamDialogFragment.createForgotPasswordHelpDialog(this);
                alertDialog.show();
                break;
            case R.id.cancel:
                // Cancel drops the stored camera assets and returns to the initial HD camera tab,
                // the same as the back key in onKeyUp.
                deleteAssets();
                uiController.selectTab(UiEvent.INITIAL_HDCAM);
                break;
            case R.id.ok:
                // OK is not expected on CHECK_PASSWORD, where the screen is still waiting for the
                // 10015 reply, so pressing it there shows the communication error.
                if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_CHECK_PASSWORD) {
                    uiController.showInitialSettingCommError();
                } else if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_CHECK_LOGIN_PASSWORD
                        || uiController.getScreenState() == ScreenId.HNC800_HDCAM_SET_LOGIN_PASSWORD) {
                    // 作成画面の場合、
                    if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_SET_LOGIN_PASSWORD
                            && (passwordInput.getText() == null
                            || !super.isValidPassword(passwordInput.getText().toString()))) {
                        showMessageDialog(new ViewManager.TransitionRequest(
                                R.string.warning, R.string.setting_login_password_error, new ViewManager.TransitionParams(R.string.ok)));
                        LogUploadHelper.instance().uploadLogs(this, getString(R.string.setting_login_password_error));
                        break;
                    }

                    uiController.resetSetupIfNeeded();
                    try {
                        JSONObject jsonBody;
                        // 10017 checks an existing password and 10019 sets a new one. Both replies
                        // go back through the default branch of handleHnc800Command, which saves
                        // the password and logs in.
                        switch (uiController.getScreenState()) {
                            case HNC800_HDCAM_CHECK_LOGIN_PASSWORD:
                                jsonBody = new JSONObject();
                                jsonBody.put("loginPassword", passwordInput.getText().toString());
                                HdcamRequestManager.getInstance().sendJsonCommand(10017, jsonBody);
                                break;
                            case HNC800_HDCAM_SET_LOGIN_PASSWORD:
                                jsonBody = new JSONObject();
                                jsonBody.put("loginPassword", passwordInput.getText().toString());
                                HdcamRequestManager.getInstance().sendJsonCommand(10019, jsonBody);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiController.showInitialSettingCommError();
                    } catch (HdcamRequestManager.HdcamRequestException e) {
                        e.printStackTrace();
                        uiController.showInitialSettingCommError();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setTitleText(R.string.hdcam_hd_camera_setup);
        setContentView(R.layout.hnc800_hdcam_check_password);

        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.addTextChangedListener(searchTextWatcher);

        helpButton = (ImageButton) findViewById(R.id.help);
        helpButton.setOnClickListener(this);

        autoLoginCheckBox = (CheckBox) findViewById(R.id.autologin_checkbox);
        passwordCheckBox = (CheckBox) findViewById(R.id.password_checkbox);
        passwordCheckBox.setOnClickListener(this);

        // Captured before any variation is added, so the checkbox toggles always start from the
        // layout's own type.
        baseInputType = passwordInput.getInputType();
        passwordCheckBox.setChecked(true);
        passwordInput.setInputType(baseInputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        if (settings.getSetupStep() == 6) {
            ImageView imageView;
            imageView = (ImageView) findViewById(R.id.imageProgress3);
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
            }
            imageView = (ImageView) findViewById(R.id.imageProgress6);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
        } else if (settings.getSetupStep() == 3) {
            ImageView imageView;
            imageView = (ImageView) findViewById(R.id.imageProgress3);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            imageView = (ImageView) findViewById(R.id.imageProgress6);
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        // Disabled until onInputChanged sees 8 to 16 characters.
        okButton.setEnabled(false);
        settings.setSetupStep(1);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKey(DialogInterface)");

        // Interception back key disable
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return (inputNameDialog.getDialogId() == 1047);
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                deleteAssets();
                uiController.selectTab(UiEvent.INITIAL_HDCAM);
                break;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onResume() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onResume : "
                + "VIEW_KEY = " + uiController.getScreenState());
        super.onResume();

        if (isHdcamSetupState()) {
            sendRequestCheckPasswordSetHdcam();
        }

    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        boolean enableSwitch = false;
        if (isHdcamSetupState()) {
            CameraLogger.logTrace("onUserLeaveHint : Match Activity.");
        } else {
            CameraLogger.logTrace("onUserLeaveHint : Unmatch Activity.");
            enableSwitch = true;
        }

        setSwitch(enableSwitch);

        super.onUserLeaveHint();

        if (inputNameDialog != null) {
            inputNameDialog.dismiss();
            inputNameDialog = null;
        }
    }
}
