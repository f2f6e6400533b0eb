/*
 * Runs the hub password step of setup, from the first check request through to naming the hub and
 * phone. Each request is sent by setting a view key on appController and then selecting
 * UiEvent.HTTP_REQUEST; replies come back through handleResponse and are routed by the
 * controller's current screen state, which is the state shared between sending and handling. A
 * successful check opens either a login-password or a new-password prompt, and a successful
 * password reply chains through proceedToNextStep into optional follow-up requests. When no
 * follow-up request is needed, finishSetup saves the collected plan data and opens the name
 * dialog, then the device-profile prompt. Fields such as multiHubAvailability, servicePlan,
 * contractHubId and isChangePassword carry values from the check reply to these later dialogs and
 * saves.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the hub password step; implements View.OnClickListener so one onClick handles the
 * OK, cancel and show-password controls.
 */
@Deprecated
public class BaseUnitCheckPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Base number taken from appSettings in onCreate; it keys every per-base database write here
     * and the base lookup in the BASE_UNAVAILABLE dialog action.
     */
    private int baseNumber;

    /**
     * Counts replies with result 400 in BASE_CHECK_LOGIN_PASSWORD; it returns to 0 on a successful
     * check or when it reaches 10.
     */
    private int retryCount = 0;

    private EditText passwordField;

    /**
     * -2 means no value was read yet; it is set from the check reply or from the polling reply and
     * is saved to appSettings in finishSetup.
     */
    private int multiHubAvailability = -2;

    /**
     * -1 until the check reply supplies servicePlan; saved to appSettings in finishSetup.
     */
    private int servicePlan = -1;

    private CheckBox autoLoginCheckbox;

    /**
     * Input type of the password field before any variation is added, so toggling visibility ORs a
     * fresh variation onto this base value instead of onto the previous one.
     */
    private int defaultInputType;

    private Button okButton;

    private CheckBox passwordCheckbox;

    /**
     * Read from the check reply only when exactly two hubs are registered; onPrepareDialog shows
     * it in the appendix of dialog 2 when it is not empty.
     */
    private String contractHubId;

    /**
     * At most one result dialog is kept; showResultDialog cancels the previous one before building
     * a new one.
     */
    private AlertDialog resultDialog;

    /**
     * Non-null while the name dialog is open, which stops showNameDialog from stacking a second
     * copy; it is reset to null by the duplicate-name dialog and by onUserLeaveHint.
     */
    private AlertDialog nameDialog;

    /**
     * Uptime in milliseconds when polling for multi-hub availability starts; the poll accepts any
     * reply once 30000 ms have passed since this time.
     */
    private long requestStartTime;

    /**
     * Taken from the check reply; true selects the existing login-password prompt, false the
     * new-password prompt.
     */
    private boolean isChangePassword;

    /**
     * Chooses what the OK button of showResultDialog does: CANCEL_DIALOG closes it and re-arms the
     * password field, BASE_AVAILABLE goes to deregistration, BASE_UNAVAILABLE reports the base as
     * unregistered.
     */
    private static enum DialogAction {
        CANCEL_DIALOG,
        BASE_AVAILABLE,
        BASE_UNAVAILABLE,
    }

    /*
     * Clears the password field and shows the soft keyboard. */
    private void clearPasswordField() {
        // Posted to the handler so the field is cleared and focused after any dialog work already
        // queued there, and the keyboard request follows the focus change.
        handler.post(new Runnable() {
            @Override
            public void run() {
                passwordField.setText("");
                passwordField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Maps the reply's multiHubAvailability to a decision: 1 allows more hubs, 0 means
     * unavailable, -1 is an error and -3 asks the caller to poll. When the key is missing (-2),
     * only the hub count decides.
     */
    private int resolveMultiHub(JSONObject json) {
        int mh = json.optInt("multiHubAvailability", -2);
        if (mh == -2) {
            // Key missing: more than one counted hub gives 1, otherwise 0. For example, a count of
            // 2 gives 1 and a count of 1 gives 0.
            int hubs = appSettings.getHubCount(true);
            return (hubs > 1) ? 1 : 0;
        }
        // Any other value is first overridden by the hub count: more than one hub returns 1
        // whatever the reply said.
        int hubs = appSettings.getHubCount(false);
        if(hubs > 1) {
            return 1;
        } else if(mh == -1) {
            // For -1, servicePlan 1 turns it into 1; otherwise bit 0x80 of enableFunctions turns
            // it into -3. For example, servicePlan 0 with enableFunctions 0x81 gives -3, while
            // 0x01 leaves -1.
            switch(json.optInt("servicePlan", 0)) {
                case 1:
                    return 1;
                default:
                    if((json.optInt("enableFunctions") & 0x80) != 0) {
                        return -3;
                    }
                    break;
            }
        } else if(mh == 0) {
            // A reported 0 becomes 1 when servicePlan is 1; other combinations return the reply's
            // value unchanged.
            if(json.optInt("servicePlan", 0) == 1) {
                mh = 1;
            }
        }
        return mh;
    }

    /**
     * Builds a non-cancelable dialog whose only exit is OK; if viewKey is not null, it becomes the
     * screen state that the next HTTP_REQUEST acts on.
     */
    private void showResultDialog(int title, int message, final ScreenId viewKey, final DialogAction action) {
        // Cancels any earlier result dialog so that only one stays on screen and the field points
        // at the visible dialog.
        dismissResultDialog();
        resultDialog = new AlertDialog.Builder(this)
                .setTitle(getString(title))
                .setMessage(getString(message))
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if(viewKey != null) appController.setViewKey(viewKey);
                                if(action == DialogAction.BASE_AVAILABLE) {
                                    appController
                                            .selectTab(UiEvent.DEREGISTRATION_MYDEVICE_START);
                                    appController.resetSetupIfNeeded();
                                } else if(action == DialogAction.BASE_UNAVAILABLE) {
                                    // The base is reported unregistered only when a base record
                                    // exists and it holds a non-empty MAC address; otherwise only
                                    // the setup reset runs.
                                    BaseInfo baseinfo = modelInterface
                                            .getBaseInfo(baseNumber);
                                    if (baseinfo != null && baseinfo.macAddress != null
                                            && baseinfo.macAddress.length() > 0) {
                                        int removeNum = appSettings.getBaseNumber();
                                        appSettings.setCurrentBase(removeNum);
                                        homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
                                    }
                                    appController.resetSetupIfNeeded();
                                } else {
                                    //CANCEL_DIALOG
                                    dialog.cancel();
                                    // CANCEL_DIALOG returns the user to a cleared, focused
                                    // password field for another attempt.
                                    clearPasswordField();
                                }
                            }
                        }).setCancelable(false).create();
        resultDialog.show();
    }

    /**
     * Handles one HTTP reply by looking at which request the controller's screen state says is
     * outstanding. Each branch either shows an outcome dialog, sends the next request, or calls
     * finishSetup. A JSONException from a required key such as result is only logged, and every
     * step after the throwing call is skipped.
     */
    private void handlePasswordResponse(int statusCode, JSONObject responseJson) {
        ContentResolver contentResolver = getContentResolver();
        int number = baseNumber;
        try {
            switch (appController.getScreenState()) {
                case BASE_GET_MULTI_HUB_AVAILABILITY:
                    CameraLogger.logTrace("[MULTI_HUB_AVAILABILITY]");
                    // Polling reply for multi-hub availability; only 0 and 1 in data count as
                    // valid data.
                    if (statusCode == 200 && responseJson != null) {
                        boolean validData = false;
                        int result = responseJson.getInt("result");
                        if(responseJson.has("data")) {
                            JSONObject data = responseJson.getJSONObject("data");
                            multiHubAvailability = data.optInt("multiHubAvailability", -2);
                            switch(multiHubAvailability) {
                                case 0:
                                case 1:
                                    validData = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Accepts the reply when the result is not 9003 and the data is valid, or
                        // when 30 s have passed. For example, a 9003 reply at 12 s sends the
                        // request again, while any reply at 31 s is accepted.
                        if((result != 9003 && validData) || SystemClock.uptimeMillis() - requestStartTime >= 30000/*30seconds*/) {
                            // After acceptance, a result other than 0, or a value other than 0 or
                            // 1, ends at the network error dialog.
                            if (result == 0) {
                                appController.hideProgress();
                                if(multiHubAvailability == 1) {
                                    showPasswordDialog(isChangePassword);
                                } else if (multiHubAvailability == 0) {
                                    showUnavailableDialog(contractHubId);
                                } else {
                                    showNetworkErrorDialog();
                                }
                            } else {
                                appController.hideProgress();
                                showNetworkErrorDialog();
                            }
                        } else {
                            // Not accepted yet: the same polling request is sent again without
                            // updating requestStartTime, so the 30 s limit counts from the first
                            // poll.
                            appController.setViewKey(ScreenId.BASE_GET_MULTI_HUB_AVAILABILITY);
                            appController.selectTab(UiEvent.HTTP_REQUEST);
                        }
                    } else {
                        // A non-200 status or a missing body ends polling with the failure dialog,
                        // whose OK leads to deregistration.
                        appController.hideProgress();
                        showResultDialog(R.string.warning,
                                R.string.dialog_failed_to_setup, null,
                                DialogAction.BASE_AVAILABLE);
                    }
                    break;
                case BASE_CHECK_PASSWORD:
                    CameraLogger.logTrace("[BASE_CHECK_PASSWORD]");
                    // The auto-login option is shown only outside the first setup.
                    if (!appSettings.isFirstSetup()) {
                        autoLoginCheckbox.setVisibility(View.VISIBLE);
                    }
                    if (statusCode == 200 && responseJson != null) {
                        int result = responseJson.getInt("result");
                        if (result != 0) {
                            appController.hideProgress();
                            showResultDialog(R.string.warning,
                                    R.string.dialog_failed_to_setup, null,
                                    DialogAction.BASE_AVAILABLE);
                        } else {
                            // Stores enableFunctions and forwardingPlace in appSettings and keeps
                            // the plan fields for finishSetup. A missing isChangePassword throws
                            // JSONException, which skips the rest of this step.
                            JSONObject dataJson = responseJson.getJSONObject("data");
                            int enableFunctions = dataJson.optInt("enableFunctions", 0);
                            appSettings.setEnableFunctions(enableFunctions);

                            int forwardingPlace = dataJson.optInt("forwardingPlace", AREA_CODE.USA.getCode());
                            appSettings.setForwardingPlace(forwardingPlace);
                            this.isChangePassword = dataJson.getBoolean("isChangePassword");
                            multiHubAvailability = dataJson.optInt("multiHubAvailability", -2);
                            servicePlan = dataJson.optInt("servicePlan", -1);
                            int hubCount = modelInterface.getBaseInfoCount(true);
                            // The multi-hub decision is applied only when exactly two hubs are
                            // counted; any other count goes straight to the password prompt.
                            if(hubCount == 2) {
                                this.contractHubId = dataJson.optString("contractHubId", "");
                                int mh = resolveMultiHub(dataJson);
                                // 1, and any value other than -1, 0 and -3, falls through to the
                                // password prompt below.
                                switch(mh) {
                                    case -1:
                                        appController.hideProgress();
                                        showNetworkErrorDialog();
                                        return;
                                    case 0:
                                        appController.hideProgress();
                                        showUnavailableDialog(this.contractHubId);
                                        return;
                                    case -3:
                                        appController.setViewKey(ScreenId.BASE_GET_MULTI_HUB_AVAILABILITY);
                                        appController.selectTab(UiEvent.HTTP_REQUEST);
                                        // Records the poll start only after the first poll request
                                        // is queued; the polling branch compares uptime against
                                        // this value.
                                        requestStartTime = SystemClock.uptimeMillis();
                                        return;
                                }
                            }
                            appController.hideProgress();
                            showPasswordDialog(isChangePassword);
                        }
                    } else {
                        appController.hideProgress();
                        showResultDialog(R.string.warning,
                                R.string.dialog_failed_to_setup, null,
                                DialogAction.BASE_UNAVAILABLE);
                    }
                    break;
                case BASE_SET_LOGIN_PASSWORD:
                    CameraLogger.logTrace("[BASE_CHECK_PASSWORD]");
                    // Reply to setting a new login password.
                    if (statusCode == 200 && responseJson != null) {
                        int result = responseJson.getInt("result");
                        if (result != 0) {
                            appController.hideProgress();
                            showResultDialog(R.string.warning,
                                    R.string.setting_login_password_error, null,
                                    DialogAction.BASE_AVAILABLE);
                        } else {
                            // On success, the auto-login choice and the entered password are
                            // stored for this base number before moving on.
                            if (autoLoginCheckbox != null) {
                                SecurityBaseInfoUtility.setInt(contentResolver,
                                        number, "auto_login", autoLoginCheckbox.isChecked() ? 1:0);
                                SecurityBaseInfoUtility.setString(contentResolver, number,
                                        "login_password", passwordField.getText().toString());
                            }
                            // proceedToNextStep returns true when it has sent another request;
                            // false means nothing is left to send, so setup finishes now.
                            if (!proceedToNextStep()) {
                                finishSetup();
                            }
                        }
                    } else {
                        appController.hideProgress();
                        showResultDialog(R.string.warning,
                                R.string.dialog_failed_to_setup, null,
                                DialogAction.BASE_UNAVAILABLE);
                    }
                    break;
                case BASE_CHECK_LOGIN_PASSWORD:
                    if (statusCode == 200 && responseJson != null) {
                        int result = responseJson.getInt("result");
                        if (result != 0) {
                            // After 10 wrong attempts the counter resets and the failure dialog
                            // leads to deregistration; before that, the stored login password is
                            // cleared and the user may retry.
                            if (result == 400) { // 入力したパスワードが間違っていた場合
                                appController.hideProgress();
                                retryCount++;
                                if (retryCount >= 10) {
                                    retryCount = 0;
                                    showResultDialog(R.string.warning,
                                            R.string.dialog_failed_to_setup, null,
                                            DialogAction.BASE_AVAILABLE);
                                } else {
                                    appSettings.setLoginPassword("");
                                    showResultDialog(R.string.warning,
                                            R.string.setting_auto_login_erro_messeage, null,
                                            DialogAction.CANCEL_DIALOG);
                                    passwordField.setText("");
                                }
                            } else if (result == 900) {
                                appController.setViewKey(ScreenId.DEREGISTRATION_INIT);
                                appController.selectTab(UiEvent.EXIT_AND_INITIALIZE_HMDECT);
                            } else {
                                // Any other non-zero result only hides progress and leaves the
                                // form as it is.
                                appController.hideProgress();
                            }
                        } else {
                            // A correct password resets the wrong-attempt counter.
                            retryCount = 0;
                            if (autoLoginCheckbox != null) {
                                SecurityBaseInfoUtility.setInt(contentResolver,
                                        number, "auto_login", autoLoginCheckbox.isChecked() ? 1:0);
                                SecurityBaseInfoUtility.setString(contentResolver, number,
                                        "login_password", passwordField.getText().toString());
                            }
                            if (!proceedToNextStep()) {
                                finishSetup();
                            }
                        }
                    } else {
                        appController.hideProgress();
                        showResultDialog(R.string.warning,
                                R.string.dialog_failed_to_setup, null,
                                DialogAction.BASE_UNAVAILABLE);
                    }
                    break;
                case BASE_VIANA_INFO_SETTING:
                    CameraLogger.logTrace("[BASE_VIANA_INFO_SETTING]");
                    if (statusCode == 200 && responseJson != null) {
                        int result = responseJson.getInt("result");
                        // Only a 200 reply with result 0 may send the registration-ID request; any
                        // failure, or having nothing left to send, finishes setup.
                        if (result == 0) {
                            if (proceedToNextStep()) {
                                break;
                            }
                        }
                    }
                    finishSetup();
                    break;
                case BASE_REGISTRATION_ID_SETTING:
                    CameraLogger.logTrace("[BASE_REGISTRATION_ID_SETTING]");
                    // The reply to the registration-ID request is not inspected; setup finishes
                    // whatever its status.
                    finishSetup();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace("error is " + e);
        }
    }
    /**
     * Opens transition dialog 2; its content, including contractHubId from the field, is built in
     * onPrepareDialog, and the parameter is only logged.
     */
    private void showUnavailableDialog(String contractHubId) {
        CameraLogger.logTrace("showUnavailableDialog(" + contractHubId + ")");
        ViewManager.TransitionParams transitionParams = new ViewManager.TransitionParams(R.string.ok);
        appController.showTransition(new ViewManager.TransitionRequest(2, R.string.error, -1, transitionParams));
    }

    /**
     * Non-cancelable error dialog; its OK clears nameDialog so that showNameDialog passes its
     * guard and reopens the name form. Neither argument is used.
     */
    private void showDuplicateNameDialog(String hubName, final String mobileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.hub_name_duplicate_error_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                nameDialog = null;
                showNameDialog();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns "name ID" unless another base already has that name, and then tries "name 1", "name
     * 2" and so on. For example, with ID 3 and existing names "Base 3" and "Base 1", it returns
     * "Base 2". The loop ends because the list of names is finite.
     */
    private String generateUniqueName(int ID, String name){
        List<BaseUnitData> baseInfos = modelInterface.getBaseInfos(true);

        String str_no = name + " ";
        StringBuilder sb = new StringBuilder(str_no);
        int pos = sb.length();
        sb.append(ID);
        str_no = sb.toString();

        boolean isUnique = false;
        int cnt = 1;

        do{
            isUnique = true;
            for (BaseUnitData baseInfo : baseInfos){
                if(str_no.contentEquals(baseInfo.getName())){
                    isUnique = false;
                    break;
                }
            }
            if(!isUnique){
                // Cuts the builder back to "name " before appending the next counter, so suffixes
                // replace one another and do not pile up.
                sb.setLength(pos);
                sb.append(cnt);
                str_no = sb.toString();
                cnt++;
            }
        } while (!isUnique);
        return str_no;
    }

    /**
     * Shows an info dialog whose OK sets the screen state that the OK button will send:
     * BASE_CHECK_LOGIN_PASSWORD for an existing password, BASE_SET_LOGIN_PASSWORD for a new one.
     */
    private void showPasswordDialog(boolean isChangePassword) {
        final TextView passwordText = (TextView) findViewById(R.id.password_text);
        if (isChangePassword) {
            showResultDialog(R.string.check_login, R.string.dialog_message_password_change_info,
                    ScreenId.BASE_CHECK_LOGIN_PASSWORD, DialogAction.CANCEL_DIALOG);
            // An existing password keeps the saved auto-login choice, and a cancel button is
            // offered except at setup step 6.
            autoLoginCheckbox.setChecked(appSettings.isAutoLoginEnabled());
            passwordText.setText(R.string.login_password);
            if (appSettings.getSetupStep() != 6) {
                Button cancel = (Button) findViewById(R.id.cancel);
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(this);
            }
        } else {
            // A new password shows the password rules and defaults auto-login to on.
            findViewById(R.id.password_rule_info_text).setVisibility(View.VISIBLE);
            autoLoginCheckbox.setChecked(true);
            showResultDialog(R.string.check_login, R.string.dialog_message_password_info,
                    ScreenId.BASE_SET_LOGIN_PASSWORD, DialogAction.CANCEL_DIALOG);
            passwordText.setText(R.string.login_new_password);
        }
    }

    /**
     * Opens transition dialog 1, which onDialogShown makes non-cancelable.
     */
    private void showNetworkErrorDialog() {
        CameraLogger.logTrace("showNetworkErrorDialog()");
        ViewManager.TransitionParams transitionParams = new ViewManager.TransitionParams(
                R.string.ok);
        appController.showTransition(new ViewManager.TransitionRequest(1,
                R.string.error,
                R.string.kakin_reset_service_lms_failure_alert,
                transitionParams));
    }

    // Completes the hub setup and shows the name dialog.
    private void finishSetup() {
        // Hides progress, refreshes, resets the API state and moves the setup phase to 3 before
        // the stored plan values are written.
        appController.hideProgress();
        refreshAll();
        HoneywellApi.getInstance().resetState();
        appSettings.setSetupPhase(3);
        GeneralSettingUtility.setInt(getContentResolver(),
                "seconlyinfochecked", 0);
        appSettings.setMultiHubAvailability(multiHubAvailability);
        appSettings.setServicePlan(servicePlan);
        // With flag 8 set, the connected base's number field, which this code uses as the hub's
        // display name, has the default hub label replaced by the base label. If that name is
        // taken, a numbered unique name is used instead, and the user-to-base link is saved.
        if (appSettings.hasFlag(8)) {
            int nextNumber = modelInterface.getCurrentConnectedBaseNumber();
            BaseInfo nextInfo = modelInterface.getBaseInfo(nextNumber);
            String newName = nextInfo.number.replace(
                    getString(R.string.default_hub_name),
                    getString(R.string.base));
            if(isDuplicateBaseName(nextNumber, newName)) {
                nextInfo.number = generateUniqueName(nextNumber, getString(R.string.base));
            } else {
                nextInfo.number = newName;
            }
            modelInterface.setBaseInfo(nextInfo, nextNumber);
            appSettings.saveUserBase(appSettings.getCurrentUserId(), nextNumber);
        }
        // Ends with the name dialog; nothing after it waits for the user's input.
        showNameDialog();
    }

    /**
     * Sends the next optional request and returns true, or returns false when setup can finish.
     * From the password states, the case falls through to the registration-ID check when the info
     * request is skipped. For example, with both flags false, no device info and no registration
     * ID, it sends BASE_REGISTRATION_ID_SETTING.
     */
    private boolean proceedToNextStep() {
        switch (appController.getScreenState()) {
            case BASE_CHECK_LOGIN_PASSWORD:
            case BASE_SET_LOGIN_PASSWORD:
                if(!LegacyLogFlags.legacyFlagB && appSettings.hasMyDeviceVianaInfo()) {
                    CameraLogger.logInfo("親機ハッシュ取得");
                    appController.setViewKey(ScreenId.BASE_VIANA_INFO_SETTING);
                    appController.selectTab(UiEvent.HTTP_REQUEST);
                    return true;
                } else {
                    CameraLogger.logTrace(LegacyLogFlags.legacyFlagB ? "送信SKIP" : "自端末情報が無い為、次処理へ");
                }
            case BASE_VIANA_INFO_SETTING:
                // Skipped when legacyFlagA is set or when a registration ID is already held;
                // either way the caller finishes setup.
                if(!LegacyLogFlags.legacyFlagA && !SecurityNotifier.getInstance().hasRegistrationId(this)) {
                    CameraLogger.logTrace("自端末RegistrationID通知");
                    appController.setViewKey(ScreenId.BASE_REGISTRATION_ID_SETTING);
                    appController.selectTab(UiEvent.HTTP_REQUEST);
                    return true;
                }
                CameraLogger.logTrace(LegacyLogFlags.legacyFlagA ? "送信SKIP" : "自端末RegistrationIDが無い為、次処理へ");
                return false;
        }
        // Any other screen state has no follow-up request.
        return false;
    }

    private void dismissResultDialog() {
        if (resultDialog != null) {
            resultDialog.cancel();
            resultDialog = null;
        }
    }

    /**
     * Byte limit applied to the device name after the fallback below; MAX_DEVICE_NAME_BYTES is
     * used as a character count when shortening Build.MODEL.
     */
    private static final int MAX_BASE_NAME_BYTES = 40;
    private static final int MAX_DEVICE_NAME_BYTES = 10;
    @SuppressLint("InflateParams")
    private void showNameDialog() {
        // Guard against a second copy; the field is cleared only by the duplicate-name dialog and
        // onUserLeaveHint.
        if(nameDialog != null) {
            return;
        }
        final int number = modelInterface.getCurrentConnectedBaseNumber();
        final BaseInfo info = modelInterface.getBaseInfo(number);

        final View view = getLayoutInflater().inflate(R.layout.hub_and_mobile_name_edit, null);
        final EditText baseNameInput = (EditText) view.findViewById(R.id.edit_hub_name);
        String baseName = info != null ? info.number : "";
        setupTextField(baseNameInput, baseName);
        final EditText mobNameInput = (EditText) view.findViewById(R.id.edit_mobile_name);
        // Filled by setupDeviceNameField; the resulting name becomes the short title and is
        // written to the base record at once if it differs from ownName.
        setupDeviceNameField(mobNameInput, null);
        String deviceName = mobNameInput.getText().toString();
        appController.setShortTitle(deviceName);

        if(info != null && !deviceName.equals(info.ownName)) {
            info.ownName = deviceName;
            modelInterface.setBaseInfo(info, number);
        }

        nameDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.setting_set_mobile_name)
                .setMessage(R.string.setting_set_hub_and_mobile_name_message)
                .setView(view).setPositiveButton(R.string.ok,

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Newlines are stripped, and the name counts as blank unless it
                                // has a character above 0x20 other than the ideographic space
                                // U+3000. A blank name keeps the current hub name.
                                String inputText = baseNameInput.getText().toString().replace("\n", "");
                                boolean isEmpty = true;
                                for(int i = 0, len = inputText.length(); i < len; i++) {
                                    if(inputText.charAt(i) > 0x20 && inputText.charAt(i) != 0x3000) {
                                        isEmpty = false;
                                        break;
                                    }
                                }

                                if(isEmpty) {
                                    inputText = info.number;
                                }
                                String dName = mobNameInput.getText() != null ? mobNameInput.getText().toString() : "";
                                if(dName.length() == 0) {
                                    // An empty device name falls back to Build.MODEL cut to its
                                    // first 10 characters, and the result is then limited to 40
                                    // UTF-8 bytes.
                                    dName = Build.MODEL.length() > MAX_DEVICE_NAME_BYTES ? Build.MODEL.substring(0, MAX_DEVICE_NAME_BYTES) : Build.MODEL;
                                }
                                dName = truncateUtf8(dName, MAX_BASE_NAME_BYTES);
                                // A duplicate hub name shows the error and stops before anything
                                // is saved; that dialog reopens this form.
                                if(isDuplicateBaseName(number, inputText)) {
                                    showDuplicateNameDialog(null, dName);
                                    return;
                                }
                                appController.setShortTitle(dName);
                                if(info != null) {
                                    info.ownName = dName;
                                    info.number = inputText;
                                    modelInterface.setBaseInfo(info, number);
                                }
                                // Marks the own name as not yet registered and moves on to the
                                // device-profile prompt.
                                callInterface.setOwnNameRegistered(false);
                                showDeviceProfilesDialog();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back on key-down saves the unit address as the own name and
                                // continues exactly as OK does, but leaves the hub name unchanged.
                                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
                                    if (info != null) {
                                        info.ownName = appController.getUnitAddress();
                                        modelInterface.setBaseInfo(info, number);
                                    }
                                    callInterface.setOwnNameRegistered(false);
                                    showDeviceProfilesDialog();
                                    dialog.dismiss();
                                    return true;
                                }
                                return false;
                            }
                        }).setCancelable(false).create();

        nameDialog.show();
    }

    // 機器プロファイル設定ダイアログ
    private void showDeviceProfilesDialog() {
        // Final prompt. Yes resets setup and requests resource control for device profiles,
        // falling back to the security top screen on any exception; No and Back go straight to the
        // top screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_device_setting)
                .setMessage(R.string.set_other_device_profiles)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            appController.resetSetupIfNeeded();
                            appController.setViewKey(ScreenId.BASE_GET_RESOURCE_FOR_DEVICE_PROFILES);
                            sessionManager.requestResourceControl(5, UiEvent.INITIAL_TO_DEVICE_PROFILES);
                        } catch (Exception e) {
                            appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                        }
                    }
                }).setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
                            return true;
                        }
                        return false;
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void handleResponse(final int requestCode, final int statusCode,
            final JSONObject responseJson, UiEvent event) {
        // Replies are handled on the handler's thread; requestCode and event are ignored, so the
        // branch taken depends on the screen state when the runnable runs.
        handler.post(new Runnable() {

            @Override
            public void run() {
                handlePasswordResponse(statusCode, responseJson);
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public void onPrepareDialog(int id, AlertDialog.Builder builder) {
        switch(id) {
            // Dialog 2 (multi-hub unavailable) uses a custom layout with plan notes and, when the
            // layout has it, a button that opens the plan web page.
            case 2:
                View layout = getLayoutInflater().inflate(R.layout.description_dialog_kakin_link, null);

                TextView messageText = (TextView) layout.findViewById(R.id.message);
                StringBuilder message = new StringBuilder(getString(R.string.multihub_freeplan_notes));
                messageText.setText(message);

                View button = layout.findViewById(R.id.btn_goto_webpage);
                if(button != null) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl(getString(R.string.kakin_website_url));
                        }
                    });
                }
                // The contract hub ID is appended below the notes only when it is non-empty.
                if(contractHubId != null && contractHubId.length() != 0) {
                    TextView appendix = (TextView) layout.findViewById(R.id.appendix);
                    appendix.setVisibility(View.VISIBLE);
                    message = new StringBuilder(getString(R.string.multihub_kakin_product_key_alert));
                    message.append(":\n");
                    message.append(contractHubId);
                    appendix.setText(message);
                }
                builder.setView(layout);
                break;
        }
    }

    @Override
    public void onDialogShown(int id, AlertDialog dialog) {
        switch(id) {
            // Both transition dialogs opened here are made non-cancelable, so the user must press
            // a button.
            case 1:
            case 2:
                dialog.setCancelable(false);
                break;
        }
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int dialogId, int actionId, ViewManager.TransitionParams params) {
        super.applyTransitionParams(dialog, dialogId, actionId, params);
        // Actions 1 and 2 reset setup and go home through deregistration; any other action returns
        // to a cleared password field.
        switch(actionId) {
            case 1:
            case 2:
                appController.resetSetupIfNeeded();
                appController.setViewKey(ScreenId.DEREGISTRATION_MYDEVICE_START_GO_HOME);
                appController.selectTab(UiEvent.DEREGISTRATION_MYDEVICE_START);
                passwordField.clearFocus();
                break;
            default:
                clearPasswordField();
                break;
        }
    }

    @Override
    protected void onInputTextChanged(Editable inputText) {
        // OK is enabled only for 8 to 16 characters: for example, 7 keeps it disabled, 16 enables
        // it and 17 disables it again.
        boolean enableOK = inputText != null && inputText.length() >= 8 && inputText.length() <= 16;
        okButton.setEnabled(enableOK);
    }

    @Override
    protected boolean onDialogKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        // Re-arms the password field and returns false so the key is still passed on to normal
        // handling.
        clearPasswordField();
        return false;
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

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel, which is shown only for the existing-password prompt, reports the device
                // as unregistered.
                homeNavigator.remoteStateChanged(HdvcmRemoteState.State.UNREGISTER);
                break;
            case R.id.ok:
                // Before any password prompt has set a new state, OK shows the failure dialog and
                // leads to unregistration.
                if (appController.getScreenState() == ScreenId.BASE_CHECK_PASSWORD) {
                    showResultDialog(R.string.warning,
                            R.string.dialog_failed_to_setup, null,
                            DialogAction.BASE_UNAVAILABLE);
                } else if ((appController.getScreenState() == ScreenId.BASE_CHECK_LOGIN_PASSWORD)
                        || (appController.getScreenState() == ScreenId.BASE_SET_LOGIN_PASSWORD)) {
                    // Only a new password is checked with isValidPassword; an existing password is
                    // sent as typed.
                    if (appController.getScreenState() == ScreenId.BASE_SET_LOGIN_PASSWORD
                            && (passwordField.getText() == null
                            || !super.isValidPassword(passwordField.getText().toString()))) {
                        ViewManager.TransitionParams transitionParams = new ViewManager.TransitionParams(R.string.ok);
                        appController.showTransition(new ViewManager.TransitionRequest(R.string.warning,
                                R.string.setting_login_password_error,
                                transitionParams));

                        return;
                    }
                    // The password is stored in appSettings before the request is sent; the
                    // request goes to the screen state set by the prompt's info dialog.
                    appSettings
                            .setLoginPassword(passwordField.getText().toString());
                    appController.resetSetupIfNeeded();
                    appController.selectTab(UiEvent.HTTP_REQUEST);
                }

                break;
            case R.id.password_checkbox:
                // Toggles between visible and masked text on the saved base type, then moves the
                // cursor to the end of the text.
                if (passwordCheckbox.isChecked()) {
                    passwordField.setInputType(defaultInputType
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordField.setInputType(defaultInputType
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordField.setSelection(passwordField.getText().length());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSetupTitle();
        setActionBarTitle(R.string.first_register_setup);
        setContentView(R.layout.base_unit_check_password);

        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.addTextChangedListener(textWatcher);
        autoLoginCheckbox = (CheckBox) findViewById(R.id.autologin_checkbox);
        passwordCheckbox = (CheckBox) findViewById(R.id.password_checkbox);

        passwordCheckbox.setOnClickListener(this);
        defaultInputType = passwordField.getInputType();

        // The password starts visible with the checkbox checked.
        passwordCheckbox.setChecked(true);
        passwordField.setInputType(defaultInputType
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        final int number = appSettings.getBaseNumber();
        baseNumber = number;
        appSettings.setCurrentBase(number);

        String macAddress = SecurityBaseInfoUtility.queryString(modelInterface.getAppContext().getContentResolver(),
                number, "own_mac_address", "");
        // With no stored MAC address for this base, the device's own address is saved; if none is
        // available, a failure dialog is shown and onCreate returns before any request is sent.
        if (macAddress == null || macAddress.equals("")) {
            String macAddr = modelInterface.getOwnMacAddress();
            if (macAddr == null) {
                CameraLogger.logInfo("自端末MACアドレスなし");
                showResultDialog(R.string.warning, R.string.dialog_failed_to_setup, null,
                        DialogAction.BASE_UNAVAILABLE);
                return;
            } else {
                SecurityBaseInfoUtility.setString(modelInterface.getAppContext().getContentResolver(),
                        number, "own_mac_address", macAddr);
                CameraLogger.logTrace("MAC address save to baseinfo DB. macAddr=" + macAddr);
            }
        }

        // Step 6 shows only the sixth progress marker and step 3 only the third; other steps leave
        // both as laid out.
        if(appSettings.getSetupStep() == 6) {
            ImageView imageProgress3 = (ImageView) findViewById(R.id.imageProgress3);
            if(imageProgress3 != null) {
                imageProgress3.setVisibility(View.INVISIBLE);
            }
            ImageView imageProgress6 = (ImageView) findViewById(R.id.imageProgress6);
            if(imageProgress6 != null) {
                imageProgress6.setVisibility(View.VISIBLE);
            }
        } else if(appSettings.getSetupStep() == 3) {
            ImageView imageProgress3 = (ImageView) findViewById(R.id.imageProgress3);
            if(imageProgress3 != null) {
                imageProgress3.setVisibility(View.VISIBLE);
            }

            ImageView imageProgress6 = (ImageView) findViewById(R.id.imageProgress6);
            if(imageProgress6 != null) {
                imageProgress6.setVisibility(View.INVISIBLE);
            }
        }
        SecuritySettingUtility.setString(getContentResolver(), "top_menu_info", "0");
        // OK stays disabled until onInputTextChanged sees a valid length; phase 1 marks the start
        // of this step.
        okButton.setEnabled(false);
        appSettings.setSetupPhase(1);

        this.appController.resetSetupIfNeeded();

        // Sends the first request; its reply is handled in the BASE_CHECK_PASSWORD branch.
        appController.setViewKey(ScreenId.BASE_CHECK_PASSWORD);
        appController.selectTab(UiEvent.HTTP_REQUEST);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed, so the user cannot leave this step with the key.
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        final ScreenId screenId = appController.getScreenState();
        // setSwitch receives false while one of the three password states is active and true
        // otherwise.
        boolean isSetup = screenId == ScreenId.BASE_SET_LOGIN_PASSWORD
                || screenId == ScreenId.BASE_CHECK_LOGIN_PASSWORD
                || screenId == ScreenId.BASE_CHECK_PASSWORD;
        setSwitch(!isSetup);
        super.onUserLeaveHint();
        // The name dialog is dismissed and cleared so that showNameDialog can build it again
        // later.
        if(nameDialog != null) {
            nameDialog.dismiss();
            nameDialog = null;
        }
        switch(appSettings.getProcessState()) {
            case 0:
            case 1:
                break;
            // Only process state 3 raises the BACK_GROUND event.
            case 3:
                CameraLogger.logInfo("アプリ切り替わりをキャッチしました");
                appController.selectTab(UiEvent.BACK_GROUND);
                break;
            default:
                break;
        }
    }
}
