/*
 * Drives an HD camera connection from the screen side and turns every outcome into one
 * HdcamNotifyCode. startHdcamConnection picks the in-house or outside path. A failed or repeated
 * login triggers a UPnP search by MAC address, and setEnabledFlag stores the found IP and restarts
 * the connection. Login outcomes arrive from callbacks, Web API responses or the login activity,
 * whose result is held until onResume. All of them go through notifyConnectionResult, which resets
 * connection state on errors and shows mapped error dialogs. State is shared through securityModel
 * (camera number, UPnP search count, connect mode) and the upnpRetryPending and loginResultPending
 * flags.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtWirelessApInfoTable.ExtWirelessApEntry;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityBaseInfoDao;
import com.zennolor.jp.hnc800.security.database.SecurityExtWirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.DeviceInfo;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.RequestBuilder;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.HNC800HdcamLoginActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.view.activity.HNC800BaseActivity;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.activity.RequestCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that serves to connect HDcams.
 */
public abstract class HdcamConnectActivity extends HNC800BaseActivity {


    /**
     * Set when the login activity returned; handled in onResume.
     */
    private boolean loginResultPending;

    /**
     * Set after a UPnP re-search was started for a login result of 5.
     */
    private boolean upnpRetryPending = false;

    /**
     * Modal dialog for connection confirmation.
     */
    protected AlertDialog confirmVianaDialog;

    /**
     * Result of the login activity, notified in onResume.
     */
    private HdcamNotifyCode pendingNotifyCode;

    /**
     * Static, so the throttle below is shared by every instance of this class and its subclasses,
     * not kept per activity.
     */
    private static long lastUserActionTime = 0;

    /**
     * Forwards a user operation to securityModel at most once per 5000 ms, and moves the timestamp
     * only when it forwards. For example, touches at 0, 3000 and 6000 ms notify at 0 and 6000: the
     * touch at 3000 is dropped because 3000 < 5000, and 6000 - 0 = 6000 passes.
     */
    private void handleUserInteraction() {
        long now = System.currentTimeMillis();
        if (now - lastUserActionTime < 5000) {
            return;
        }
        lastUserActionTime = now;
        securityModel.notifyUserOperation();
    }

    /**
     * Notification Code of Connection Results.
     */
    public enum HdcamNotifyCode {
        //Success.
        /** Auto-login succeeded. */
        SUCCESS_AUTO_LOGIN,
        /** Login succeeded. */
        SUCCESS_LOGIN,
        /** Login canceled. */
        SUCCESS_LOGIN_CANCELED,
        /** VIANA communication info setting succeeded. */
        SUCCESS_EXCHANGE_VIANA_INFO,

        /** PUSH ID setting succeeded. */
        SUCCESS_SET_PUSH_ID,

        //Failure caused by unexpected error.
        /** Undefined error occurred. */
        ERROR_OTHER,
        /** UPnP search failed. */
        ERROR_UPNP,
        /** Digest authentication failed. */
        ERROR_DIGEST_AUTH,
        /** Digest authentication failed. (Maximum number registered) */
        ERROR_DIGEST_AUTH_MAX_REGISTERED,
        /** Login failed. */
        ERROR_LOGIN_FAILD,

        //Error comes as a login warning.
        /** Auto-login of the selected camera is not possible. */
        ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY,
        /** Backed to the top menu. */
        ERROR_BACK_TO_THE_TOP,
        /** Deregistrated by other VIANA. */
        ERROR_DEREGISTERED_BY_OTHER,

        //Common errors.
        ERROR_COMMON_BUSY,
        /**
         * Together with ERROR_COMMON_BUSY, these come from onLoginError codes 6 to 14, and any
         * other code gives ERROR_COMMON_COMMUNICATION. Every ERROR_COMMON_* constant makes
         * notifyConnectionResult reset the connection and then show one of the error ids 1049 to
         * 1052.
         */
        ERROR_COMMON_FAIL,
        ERROR_COMMON_UNAUTHORIZED,
        ERROR_COMMON_OTHER_IN_USE,
        ERROR_COMMON_DISCONNECTED,
        ERROR_COMMON_RES_DATA,
        ERROR_COMMON_SEQUENCE,
        ERROR_COMMON_PRAMETER,
        ERROR_COMMON_FATAL,
        ERROR_COMMON_COMMUNICATION,
    }

    /**
     * Resets the camera connection state.
     */
    protected void initHdcamConnect() {
        CameraLogger.logInfo("initHdcamConnect");
        // Clearing the flag makes the next login result of 5 start a fresh UPnP re-search instead
        // of being counted as a second failure.
        upnpRetryPending = false;
        // Connection info is cleared before the disconnect is requested, and the login state is
        // cleared after it.
        securityModel.resetHdcamConnectInfo();
        HdcamConnectionManager.getInstance().executeDisconnect();
        securityModel.resetHdcamLoginState();
    }

    /**
     * Called when the login result is obtained.
     * @param errorCode errorcode
     */
    public void onLoginResult(int errorCode) {
        // Stays null only on branches that return early; each branch that reaches the final
        // notifyConnectionResult call assigns it.
        HdcamConnectActivity.HdcamNotifyCode notifyCode = null;
        CameraLogger.logInfo("eventHdcamLoginCallback result=" + errorCode);
        switch (errorCode) {
            case -1:
                upnpRetryPending = false;
                notifyCode = HdcamNotifyCode.ERROR_LOGIN_FAILD;
                break;
            case 0:
                upnpRetryPending = false;
                // A result of 0 sends no notification; it only ends any pending UPnP retry.
                return;
            case 1:
                upnpRetryPending = false;
                // -1 marks a count that was never set, so it is seeded with 5 before the check. A
                // count of -1 becomes 5, passes > 0 and starts a UPnP search; a count already at 0
                // reports ERROR_UPNP instead. startHdcamConnection also reads -1 together with a
                // home or relay link as "already connected".
                if (securityModel.getUpnpSearchCount() == -1) {
                    securityModel.setUpnpSearchCount(5);
                }
                CameraLogger.logTrace("UPnP Re-search count: " + securityModel.getUpnpSearchCount());
                if (securityModel.getUpnpSearchCount() > 0) {
                    showDefaultConfirmVianaDialog();
                } else {
                    CameraLogger.logErrorTrace("UPnP exploration already.");
                    notifyConnectionResult(HdcamConnectActivity.HdcamNotifyCode.ERROR_UPNP);
                }
                return;
            case 3:
                //その他
                notifyCode = HdcamNotifyCode.ERROR_OTHER;
                break;
            case 4:
                notifyCode = HdcamNotifyCode.ERROR_DIGEST_AUTH_MAX_REGISTERED;
                break;
            case 5:
                // Allows one UPnP re-search per connection attempt. The first result of 5 sets the
                // flag and starts a search, and a second result of 5 before anything clears the
                // flag reports ERROR_UPNP. Results -1, 0 and 1, initHdcamConnect and a successful
                // login activity also clear the flag.
                if (upnpRetryPending) {
                    CameraLogger.logErrorTrace("UPnP exploration already.");
                    notifyConnectionResult(HdcamNotifyCode.ERROR_UPNP);
                    upnpRetryPending = false;
                } else {
                    upnpRetryPending = true;
                    showDefaultConfirmVianaDialog();
                }
                return;
            case 6:
                // 他のVIANAによる登録解除
                notifyCode = HdcamNotifyCode.ERROR_DEREGISTERED_BY_OTHER;
                break;
            // Codes not listed here, such as 2, are dropped without any notification.
            default:
                return;
        }

        notifyConnectionResult(notifyCode);
    }

    /**
     * Called when an error occurs during login
     * @param errorCode errorcode
     */
    public void onLoginError(int errorCode) {
        // The initial value and the default branch agree, so an unknown code such as 20 still
        // reports ERROR_COMMON_COMMUNICATION. For example, code 9 gives ERROR_COMMON_OTHER_IN_USE,
        // which notifyConnectionResult shows with message id 1050.
        HdcamConnectActivity.HdcamNotifyCode notifyCode = HdcamNotifyCode.ERROR_COMMON_COMMUNICATION;
        CameraLogger.logInfo("eventHdcamLoginCallback result=" + errorCode);

        switch (errorCode) {
            case 6:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_BUSY;
                break;
            case 7:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_FAIL;
                break;
            case 8:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_UNAUTHORIZED;
                break;
            case 9:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_OTHER_IN_USE;
                break;
            case 10:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_DISCONNECTED;
                break;
            case 11:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_RES_DATA;
                break;
            case 12:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_SEQUENCE;
                break;
            case 13:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_PRAMETER;
                break;
            case 14:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_FATAL;
                break;
            default:
                notifyCode = HdcamNotifyCode.ERROR_COMMON_COMMUNICATION;
        }
        CameraLogger.logTrace("eventHdcamLoginCallback code=" + notifyCode);

        notifyConnectionResult(notifyCode);
    }

    /**
     * Display an error dialog for HDcam.
     * @param messageId Error code
     */
    protected void showHdcamErrorDialog(int messageId) {
        CameraLogger.logTrace("showHdcamErrorDialog id:" + messageId);

        // The current screen type decides both whether the id is translated and which kind of
        // dialog is used.
        final ScreenResult key = ConnectionEventHandler.getInstance().getCurrentState().getScreenType();

        CameraLogger.logTrace("showHdcamErrorDialog SECURITY_STATE_KEY:" + key);
        int dialogMessage = messageId;
        // During initial setting, or on the camera list or HD camera screen, ids 1049 to 1052 are
        // translated to dialog ids. For example, 1051 becomes 10029, and any other id, such as
        // 1053, falls back to 10026.
        if (ModelInterface.getInstance().isInitial() || key == ScreenResult.HNC800_CAMERA_LIST || key == ScreenResult.HNC800_HD_CAMERA) {
            if (messageId == 1049) {
                dialogMessage = 10027;
            } else if (messageId == 1050) {
                dialogMessage = 10028;
            } else if (messageId == 1051) {
                dialogMessage = 10029;
            } else if (messageId == 1052) {
                dialogMessage = 10032;
            } else {
                // エラー
                dialogMessage = 10026;
            }
        }

        CameraLogger.logTrace("showHdcamErrorDialog dialogId:" + dialogMessage);

        // Initial setting is checked first, so it takes priority over the screen type even on the
        // camera screens.
        if (ModelInterface.getInstance().isInitial()) {
            viewManager.showInitialSettingErrorDialog(dialogMessage, "Initial setting Common error.");
        } else {
            if (key == ScreenResult.HNC800_CAMERA_LIST || key == ScreenResult.HNC800_HD_CAMERA) {
                viewManager.showErrorDialog(dialogMessage, "HTTP Request Responce Error");
            } else {
                // On other screens the views are refreshed and the original, untranslated
                // messageId is shown. For example, 1050 is shown as 1050.
                refreshAll();
                viewManager.showErrorMessage(messageId);
            }
        }

    }

    /**
     * Notifies the result of the HD camera connection.
     * @param msg Notification code
     */
    protected void notifyConnectionResult(HdcamConnectActivity.HdcamNotifyCode msg) {
        CameraLogger.logInfo("Notify HD Camera connection. Number=" + securityModel.getHdcamNumber() + " HDCAM_NOTIFY_CODE=" + msg);

        // The first switch resets the connection for every error code except
        // ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY and ERROR_DEREGISTERED_BY_OTHER. Success codes leave
        // the connection state untouched.
        switch (msg) {
            case ERROR_OTHER:
            case ERROR_UPNP:
            case ERROR_DIGEST_AUTH:
            case ERROR_DIGEST_AUTH_MAX_REGISTERED:
            case ERROR_LOGIN_FAILD:
            case ERROR_BACK_TO_THE_TOP:
            case ERROR_COMMON_BUSY:
            case ERROR_COMMON_FAIL:
            case ERROR_COMMON_UNAUTHORIZED:
            case ERROR_COMMON_OTHER_IN_USE:
            case ERROR_COMMON_DISCONNECTED:
            case ERROR_COMMON_RES_DATA:
            case ERROR_COMMON_SEQUENCE:
            case ERROR_COMMON_PRAMETER:
            case ERROR_COMMON_FATAL:
            case ERROR_COMMON_COMMUNICATION:
                this.initHdcamConnect();
                break;
            default:
                break;
        }
        // The second switch shows dialogs only for the ERROR_COMMON_* codes. Errors such as
        // ERROR_UPNP or ERROR_LOGIN_FAILD reset the connection but show nothing here.
        switch (msg) {
            case ERROR_COMMON_BUSY:
                this.showHdcamErrorDialog(1049);
                break;
            case ERROR_COMMON_FAIL:
            case ERROR_COMMON_DISCONNECTED:
            case ERROR_COMMON_RES_DATA:
            case ERROR_COMMON_SEQUENCE:
            case ERROR_COMMON_PRAMETER:
            case ERROR_COMMON_FATAL:
                this.showHdcamErrorDialog(1051);
                break;

            case ERROR_COMMON_UNAUTHORIZED:
            case ERROR_COMMON_COMMUNICATION:
                this.showHdcamErrorDialog(1052);
                break;

            case ERROR_COMMON_OTHER_IN_USE:
                this.showHdcamErrorDialog(1050);
                break;
            // Instead of a connection reset, this branch clears the stored auto-login data and
            // shows the login error.
            case ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY:
                resetAutoLogin();
                return;
            default:
                break;
        }
    }

    /**
     * Starts a connection of the HD camera.
     * @param serialNumber  serial number
     */
    protected void startHdcamConnection(int serialNumber) {

        CameraLogger.logInfo("HD camera connection start. Number:" + serialNumber + " isHdcamIntermRegistration:" + securityModel.isHdcamIntermRegistration(serialNumber));

        // -1 is the value the model uses after clearHdcamNumber and is rejected. The log line
        // above still runs before this check.
        if (serialNumber == -1) {
            throw new IllegalArgumentException("Illegal Number:" + serialNumber);
        }

        // Notification check flags are cleared for the camera's base number, not for the serial
        // passed in.
        NotificationHelper.getInstance().clearCheckFlags(this, securityModel.getHdcamBaseNumber(), "camera");

        // ホームおよびアウトの場合、HD cam接続済の時は処理対象外
        if ((networkController.isHomeConnected() || networkController.isRelayConnected())
                && securityModel.getUpnpSearchCount() == -1) { // 接続済
            // Reached when a home or relay link exists and the search count is still -1. A
            // positive count, set during a UPnP re-search, lets the connection run again.
            CameraLogger.logWarn("Already connected.");
            return;
        }

        // The target camera is recorded before either path is chosen, so both paths see it.
        securityModel.setConnectingNumber(serialNumber);

        networkController.setHdcamLocalFlag(true);

        boolean isConwifi = false;

        // If the home access point check fails with CameraDisconnectedException, the in-house path
        // is taken anyway.
        try {
            isConwifi = networkController.isHomeApConnected();
        } catch (HdcamRequestManager.CameraDisconnectedException exception) {
            exception.printStackTrace();
            isConwifi = true;
        }

        // In-house: the connecting dialog is shown, house mode 1 is set and the HD camera select
        // tab opens. Otherwise the outcome depends on the VIANA state.
        if (isConwifi) {
            this.viewManager.showConnectingDialog(isConwifi);
            networkController.changeHouseMode(1);
            viewManager.selectTab(UiEvent.HNC800_HDCAM_HD_CAMERA_SELECT);
        } else {
            // The outside path sets connect mode -1 and clears the after-disconnect marker before
            // checking the VIANA state.
            securityModel.setHdcamConnectMode(-1);
            securityModel.putExtra("HdcamIsAfterDisconnectingConnect", false);
            switch (networkController.getVianaState()) {
                case 0:
                case 4:
                    startOutsideHouseConnection();
                    break;
                case 2:
                    // In state 2 the connection starts only if checkVianaConnection(1) returns
                    // true; otherwise nothing further happens.
                    if (networkController.checkVianaConnection(1)) {
                        startOutsideHouseConnection();
                    }
                    break;
                case 1:
                case 3:
                default:
                    // States 1 and 3 and any unknown state drop the camera number and return to
                    // the top screen.
                    securityModel.clearHdcamNumber();
                    CameraLogger.logErrorTrace("Invalid case. vianaState:" + networkController.getVianaState());
                    this.viewManager.returnToTop();
            }
        }
    }

    /**
     * Starts the outside house connection, or asks for confirmation first.
     */
    private void startOutsideHouseConnection() {
        // The stored setting defaults to 0 when unset, and 0 means "ask first". A 0 shows the
        // confirmation dialog, except on the two deregistration screens, which go straight to the
        // connect tab. The dialog's checkbox stores 1, so once it is checked this prompt is
        // skipped.
        int confirmOff = Integer.valueOf("0");
        int vianaConnectConfirm = SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", confirmOff);
        ScreenId screenId = viewManager.getCurrentScreenId();
        if (vianaConnectConfirm == confirmOff && ScreenId.HNC800_HDCAM_DEREGISTRATION != screenId
                && ScreenId.HNC800_HDCAM_DEREGISTRATION_FROM_SETTING != screenId) {
            CameraLogger.logInfo("Outside house connection confirmation dialog display.");
            viewManager.showOutsideConnectConfirmDialog();
            return;
        }
        CameraLogger.logInfo("Outside house connection start.");
        viewManager.selectTab(UiEvent.HDCAM_VIANA_CONNECT);
    }

    /**
     * Called when the HD camera registration finishes; sends the follow-up request.
     */
    public void onRegisterHdcamFinished() {

        CameraLogger.logInfo("eventNotifyRegistHdcamFinish");

        try {
            // A timestamp command is sent as request 10015 and the method returns. Only a JSON or
            // request exception falls through to report -1.
            JSONObject jsonObject = RequestBuilder.getInstance().buildTimeStamp();
            HdcamRequestManager.getInstance().sendJsonCommand(10015, jsonObject);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (HdcamRequestManager.HdcamRequestException e) {
            e.printStackTrace();
        }
        viewManager.notifyRegistHdcamResult(-1);
    }

    /**
     * Handles a VIANA connection request.
     */
    public void handleVianaState(int msg) {
        // Collects why nothing was done. It is logged only on the paths that leave the outer
        // switch: home-in, no network, or VIANA state 3 in connect modes 1 and 2. Every other path
        // returns first.
        StringBuilder errMsg = new StringBuilder();
        if (networkController.isHomeIn()) {
            // 宅内時
            errMsg.append("宅内中->処理しない");
        } else if (!networkController.isNetworkConnected()) {
            // ネットワーク未接続時
            errMsg.append("ネットワーク未接続中->処理しない");
        } else {
            // The label lets VIANA state 3 leave both switches and reach the final log call
            // instead of storing the connect mode.
            connectModeSwitch:
            switch (securityModel.getConnectMode()) {
                case 1:
                case 2:
                    switch (networkController.getVianaState()) {
                        case 0:
                        case 4:
                            // 接続前
                        {
                            // The requested mode is stored before the choice.
                            // showConfirmVianaDialog saves this value and restores it when OK is
                            // pressed.
                            securityModel.setHdcamConnectMode(msg);
                            final int viana_connect_confirm = SecuritySettingUtility.getInt(this.getContentResolver(), "confirm_viana_connect", 0);
                            // 0 means the user has not turned off the confirmation, so the dialog
                            // is shown; any other stored value connects directly.
                            if (viana_connect_confirm == Integer.valueOf("0").intValue()) {
                                // ダイアログ表示
                                CameraLogger.logInfo("VIANA接続確認ダイアログ表示");
                                this.viewManager.showConfirmVianaConnectDialog();
                            } else {
                                // 処理へ
                                CameraLogger.logInfo("VIANA接続処理へ");
                                this.viewManager.prepareVianaConnect();
                                viewManager.selectTab(UiEvent.VIANA_CONNECT);
                            }
                            return;
                        }
                        // While a connection is in progress, only the requested mode is stored, by
                        // the call after the inner switch.
                        case 1:
                            // 接続中
                            CameraLogger.logTrace("VIANA接続中->接続完了後の画面遷移先のみ指定");
                            // 接続完了後の画面遷移先を指定
                            break;
                        case 2:
                        {
                            // ログイン処理
                            CameraLogger.logInfo("既にVIANA接続済み・未ログイン->ログイン処理実施");

                            // Auto-login defaults to 1 when nothing is stored, so a camera without
                            // the setting tries to log in with its stored password. That password
                            // defaults to an empty string.
                            int autoLogin = SecurityBaseInfoDao.getInt(this.getContentResolver(), securityModel.getHdcamBaseNumber(), "auto_login", 1);
                            CameraLogger.logInfo("[AutoLogin] autoLogin is " + autoLogin);
                            if (autoLogin == 1) {

                                CameraLogger.logTrace("[AutoLogin]Login Request...");

                                // HDCAM login request.
                                viewManager.showLoginProgress();
                                String password = SecurityBaseInfoDao.getString(this.getContentResolver(), securityModel.getHdcamBaseNumber(), "login_password", "");
                                JSONObject loginPassword = new JSONObject();
                                // JSONObject.put with a non-null key and a String value does not
                                // throw, so the catch never runs here.
                                try {
                                    loginPassword.put("loginPassword", password);
                                    securityModel.setLoginRequest(loginPassword);
                                } catch (JSONException exception) {
                                    // 例外は発生しないはずなのでスキップ
                                }

                                // The next screen is set before the START_LOGIN tab is selected,
                                // so login completion knows where to go.
                                viewManager.setNextScreen(ScreenId.HOME_REQUEST_LOGIN);
                                viewManager.selectTab(UiEvent.START_LOGIN);
                            } else {
                                // HDCAM Login screen.
                                viewManager.changeScreen(ScreenId.HOME_LOGIN);
                            }
                            break;
                        }
                        case 3:
                            errMsg.append("VIANA切断中->処理しない");
                            break connectModeSwitch;
                        default:
                            return;
                    }
                    // VIANA states 1 and 2 both end here, recording msg as the connect mode after
                    // their own handling.
                    securityModel.setHdcamConnectMode(msg);
                    return;
                case 3:
                    CameraLogger.logInfo("既にVIANA接続済み・ログイン済み");
                    return;
                default:
                    return;
            }
        }
        CameraLogger.logInfo(errMsg.toString());
    }

    /**
     * Handles a Web API response.
     */
    @Override
    public void handleHnc800Command(HttpRequest msg) {
        CameraLogger.logInfo("notifyWebAPICallback ReqestCode=" + msg.getRequestCode());
        // Only request codes 10018, 10010 and 10022 are handled; others are ignored. In each
        // handled case, a null body, a missing "result" key or a parse error reports ERROR_OTHER.
        switch (msg.getRequestCode()) {
            case 10018:
                //VIANA間通信
                try {
                    JSONObject responseJson = msg.parseResponseJson();
                    if (responseJson == null) {
                        notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
                        return;
                    }
                    // result 0 reports SUCCESS_EXCHANGE_VIANA_INFO; any other value reports
                    // ERROR_OTHER and resets the connection.
                    notifyConnectionResult(responseJson.getInt("result") == 0 ? HdcamNotifyCode.SUCCESS_EXCHANGE_VIANA_INFO : HdcamNotifyCode.ERROR_OTHER);
                    return;
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
                    return;
                }
            case 10010:
                try {
                    JSONObject responseJson = msg.parseResponseJson();
                    if (responseJson == null) {
                        notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
                        return;
                    }
                    // result 0 reports SUCCESS_SET_PUSH_ID; any other value reports ERROR_OTHER.
                    notifyConnectionResult(responseJson.getInt("result") == 0 ? HdcamNotifyCode.SUCCESS_SET_PUSH_ID : HdcamNotifyCode.ERROR_OTHER);
                    return;
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
                    return;
                }

            case 10022: {
                try {
                    JSONObject responseJson = msg.parseResponseJson();
                    if (responseJson == null) {
                        notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
                        return;
                    }
                    HdcamNotifyCode code;
                    // 400 flags a login error and shows it without a notification. 401 leads to
                    // resetAutoLogin through notifyConnectionResult. 0 clears the local flag and
                    // reports success. Any other value, such as 500, reports ERROR_LOGIN_FAILD,
                    // which resets the connection.
                    switch (responseJson.getInt("result")) {
                        case 400:
                            securityModel.putExtra("HdcamIsLoginError", true);
                            viewManager.showLoginError();
                            return;
                        case 401:
                            code = HdcamNotifyCode.ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY;
                            break;
                        case 0:
                            networkController.setHdcamLocalFlag(false);
                            code = HdcamNotifyCode.SUCCESS_AUTO_LOGIN;
                            break;
                        default:
                            code = HdcamNotifyCode.ERROR_LOGIN_FAILD;
                            break;

                    }

                    notifyConnectionResult(code);
                    return;
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
                    return;
                }
            }
        }
    }

    /**
     * Called when an UPnP search is completed.
     */
    @Override
    public void setEnabledFlag(boolean result) {
        // The base handling runs first, before the search result is acted on.
        super.setEnabledFlag(result);

        // The count is only read here. On failure a positive count retries the search, while 0 or
        // -1 reports ERROR_UPNP.
        int searchCnt = securityModel.getUpnpSearchCount();
        CameraLogger.logInfo("eventNotifyUPnPSearchResult succeeded=" + result + " searchCnt=" + searchCnt);

        DeviceInfo dto = securityModel.getUpnpHandler();
        CameraLogger.logTrace("Model=" + dto.getId() + " Mac=" + dto.getLabel() + " IP=" + dto.getAddress());

        if (!result) {
            if (searchCnt > 0) {
                CameraLogger.logErrorTrace("UPnP Search error. UPnP retry.");
                showDefaultConfirmVianaDialog();
                return;
            } else {
                CameraLogger.logErrorTrace("UPnP Search error. UPnP exploration already.");
                notifyConnectionResult(HdcamConnectActivity.HdcamNotifyCode.ERROR_UPNP);
                return;
            }
        }

        // IPアドレスをDBに登録
        ExtDeviceInfoEntry record = securityModel.getSelectedHdcamRecord();
        if (record == null) {
            CameraLogger.logErrorTrace("DB select error.");
            notifyConnectionResult(HdcamConnectActivity.HdcamNotifyCode.ERROR_UPNP);
            return;
        }

        // The address found by the search is written into the selected camera's record and saved
        // before reconnecting.
        record.ipAddress = dto.getAddress();
        securityModel.updateHdcamRecord(record);

        // The serial is taken from the model and cleared there, then passed explicitly so the
        // connection restarts for the same camera.
        int serialNumber = securityModel.getHdcamNumber();
        securityModel.clearHdcamNumber();

        startHdcamConnection(serialNumber);
    }

    /**
     * Geofence toggles are ignored at this level.
     */
    @Override
    public void onGeofenceToggled() {
    }

    /**
     * User touches are passed on through the 5-second throttle in handleUserInteraction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        handleUserInteraction();
    }

    /**
     * Temperature help clicks are ignored at this level.
     */
    @Override
    public void onTemperatureHelpClick() {
    }

    /**
     * Does nothing by default.
     */
    public void refreshCameraList() {
    }

    /**
     * Override to jump to Activity after acquiring the camera information.
     */
    public void onDeviceInfoFinished() {
        CameraLogger.logInfo("eventNotifyDeviceInfoFinish");

        viewManager.selectTab(UiEvent.HDCAM_CHECK_LOGIN);
    }

    /**
     * Convert ssid to a human-readable format.
     * @param  serialNumber serial number.
     * @return ssid list.
     */
    public List<String> buildWifiSsidList(int serialNumber) {
        // A quoted connected SSID is unquoted so that it compares equal to the unquoted stored
        // entries.
        String connectedSsid = ModelInterface.getInstance().getWirelessSsid();
        if (connectedSsid != null) {
            if (connectedSsid.startsWith("\"") && connectedSsid.endsWith("\"")) {
                connectedSsid = connectedSsid.substring(1, connectedSsid.length() - 1);
            }
        }
        List<ExtWirelessApEntry> wirelessApInfo = SecurityExtWirelessApInfoUtility.getSecurityExtWirelessApInfo(this.getContentResolver(), serialNumber);
        // A null result from the utility is treated as an empty list, giving an empty SSID list.
        wirelessApInfo = wirelessApInfo == null ? new ArrayList<ExtWirelessApEntry>() : wirelessApInfo;

        List<String> ssidList = new ArrayList<String>();
        for (int i = 0; i < wirelessApInfo.size(); ++i) {
            String ssid = wirelessApInfo.get(i).ssid;
            // The length guard leaves a bare pair of quotes unchanged; a value such as "\"Home\""
            // becomes "Home".
            if (ssid.startsWith("\"") && ssid.endsWith("\"") && 2 < ssid.length()) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            String tag = "";
            if (connectedSsid != null && connectedSsid.equals(ssid)) {
                tag = getString(R.string.hdn105_connected);
            }
            // Entries are numbered from 1 and keep a trailing space when untagged. For example, a
            // second entry "Home" that matches the connected SSID becomes "2: Home " followed by
            // the connected label.
            ssidList.add((i + 1) + ": " + ssid + " " + tag);
        }
        return ssidList;
    }

    protected boolean isIntervalElapsed() {
        long nowTime = System.currentTimeMillis();
        // Math.abs also lets the check pass if the clock moves back by a full interval. With
        // lastCheckTime reset to 0 and a 1000 ms interval, calls at 10000, 10500 and 11000 return
        // true, false and true.
        if (Math.abs(nowTime - lastCheckTime) < getIntervalMillis()) {
            return false;
        }
        lastCheckTime = nowTime;
        return true;
    }

    /**
     * Returns the loop intervals.
     * @return Loop time
     */
    protected long getIntervalMillis() {
        // Subclasses can override this to change the throttle used by isIntervalElapsed.
        return 1000;
    }

    /**
     * Last loop execution time.
     */
    protected long lastCheckTime;

    /**
     * Finishes this activity if the state is HOME.
     */
    protected boolean exitIfAtHome() {
        // Only the HOME result forces an exit; any other state returns false.
        ScreenResult state = hdcamStateManager.getCurrentState().getScreenResult();
        if (state == ScreenResult.HOME) {
            // The start-home and firmware-update screens are exempt, so they are never closed by
            // this check.
            if (viewManager.getCurrentScreenId() == ScreenId.START_HOME) {
                return false;
            } else if (viewManager.getCurrentScreenId() == ScreenId.SETTING_FIRMWARE_STARTING_UPDATE) {
                return false;
            }
            CameraLogger.logWarn("state HOME !!!");

            // The screen is switched to START_HOME before finishing, and true tells the caller
            // this activity is ending.
            viewManager.changeScreen(ScreenId.START_HOME);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Starts the HD camera login activity.
     */
    public void startHdcamLoginActivity() {
        CameraLogger.logTrace("Hdcam login activity start.");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // CLEAR_TOP reuses an existing login activity instance in the task instead of stacking
        // another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName((ModelInterface.getInstance().getAppContext()), HNC800HdcamLoginActivity.class));
        // Its result comes back through onActivityResult under HDCAM_LOGIN_ACTIVITY.
        startActivityForRequest(intent, RequestCode.HDCAM_LOGIN_ACTIVITY);
    }

    /**
     * Sets the result based on the return value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CameraLogger.logTrace("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        HdcamConnectActivity.HdcamNotifyCode notifyCode = null;
        // Only the login activity's result is mapped. It is stored here and acted on in onResume,
        // because Android delivers onActivityResult before the activity resumes.
        if (requestCode == RequestCode.HDCAM_LOGIN_ACTIVITY.getCode()) {
            // Handled in onResume.
            loginResultPending = true;
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    this.initHdcamConnect();
                    notifyCode = HdcamConnectActivity.HdcamNotifyCode.SUCCESS_LOGIN_CANCELED;
                    break;
                case Activity.RESULT_OK:
                    upnpRetryPending = false;
                    networkController.setHdcamLocalFlag(false);
                    notifyCode = HdcamConnectActivity.HdcamNotifyCode.SUCCESS_LOGIN;
                    break;
                // Result code 1 carries a detail extra that defaults to 1. A detail of 2 gives
                // ERROR_BACK_TO_THE_TOP, and any other detail gives ERROR_OTHER.
                case 1:
                    this.initHdcamConnect();
                    int value = data.getIntExtra("errorDetail", 1);
                    if (value == 2) {
                        notifyCode = HdcamConnectActivity.HdcamNotifyCode.ERROR_BACK_TO_THE_TOP;
                    } else {
                        notifyCode = HdcamConnectActivity.HdcamNotifyCode.ERROR_OTHER;
                    }
                    break;
                default:
                    CameraLogger.logErrorTrace("Invalid case.");
                    notifyCode = HdcamConnectActivity.HdcamNotifyCode.ERROR_OTHER;
            }
            pendingNotifyCode = notifyCode;
        }
        // Runs for every request code, not only the login one.
        clearRequestCode();
    }

    /**
     * Called when an Activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChecked(true);
        // Starting at 0 makes the first isIntervalElapsed call pass.
        lastCheckTime = 0;
    }

    /**
     * Handles the option menu selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items map to string resources that are opened as URLs; other items go to the
        // base class.
        int messageId = 0;
        switch (item.getItemId()) {
            case R.id.customer_support:
                messageId = R.string.message_operating_instructions_url;
                break;
            case R.id.users_guide:
                messageId = R.string.users_guide_address;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        openUrl(getString(messageId));
        return true;
    }

    /**
     * Called when the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the timestamp makes the first isIntervalElapsed call after a resume pass
        // immediately.
        this.lastCheckTime = 0;

        // The flag is cleared before notifying, so a second resume does not report the same login
        // result again.
        if (loginResultPending) {
            loginResultPending = false;
            // Deferred handling of the login activity result.
            setSelection(-1, -1);
            notifyConnectionResult(pendingNotifyCode);
        }
    }

    /**
     * Display a connection confirmation dialog.
     * @param  isClose             true for the deregistration flow.
     * @param  onCancelListener    Event listener that is called when a dialog button is pressed.
     */
    protected void showConfirmVianaDialog(final boolean isClose, final DialogInterface.OnClickListener onCancelListener) {
        // The base showConnecting runs even when a dialog is already open, because the guard comes
        // after it.
        super.showConnecting();
        // At most one dialog exists at a time; showDisconnected clears the field so a new one can
        // be built.
        if (this.confirmVianaDialog != null) {
            return;
        }

        // The current connect mode is saved and replaced by 0 while the dialog is up. Only OK
        // restores it, along with the two interm flags; cancel and back leave the mode at 0.
        final int intermConn = securityModel.getHdcamConnectMode();
        securityModel.setHdcamConnectMode(0);
        final boolean intermFlag = securityModel.isIntermFlag();
        final boolean intermStopHomeIn = securityModel.isStopHomeIn();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View alertDialogView = inflater.inflate(R.layout.hnc800_dialog_confirm_viana,
                (ViewGroup) findViewById(R.id.alertdialog_layout));
        final CheckBox checkBox = (CheckBox) alertDialogView.findViewById(R.id.checkbox);
        int viana_connect_confirm = SecuritySettingUtility.getInt(this.getContentResolver(), "confirm_viana_connect", 0);
        // The checkbox shows checked when the stored setting is non-zero, meaning the confirmation
        // is turned off.
        checkBox.setChecked(viana_connect_confirm != Integer.valueOf("0").intValue());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_note);
        builder.setView(alertDialogView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewManager.closeConfirmVianaConnectDialog();
                viewManager.prepareVianaConnect();

                // A checked box stores 1, which makes startOutsideHouseConnection and
                // handleVianaState skip the confirmation next time. An unchecked box stores 0.
                int check = checkBox.isChecked() ? 1 : Integer.parseInt("0");
                SecuritySettingUtility.setInt(getContentResolver(), "confirm_viana_connect", check);
                // Deregistration uses connect mode -5. When no hub is registered, the next screen
                // is set to the hub deregistration screen before connecting.
                if (isClose) {
                    viewManager.prepareDeregistration();
                    securityModel.setHdcamConnectMode(-5);
                    if (!securityModel.isHubRegistered()) {
                        viewManager.setNextScreen(ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                    }
                    viewManager.selectTab(UiEvent.VIANA_CONNECT);
                } else {
                    securityModel.setHdcamConnectMode(intermConn);
                    securityModel.setIntermFlag(intermFlag);
                    securityModel.setStopHomeIn(intermStopHomeIn);
                    viewManager.selectTab(UiEvent.VIANA_CONNECT);
                }
                // Despite its parameter name, the listener is called for both the OK and the
                // cancel button.
                if (onCancelListener != null) {
                    onCancelListener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewManager.closeConfirmVianaConnectDialog();
                if (!isClose) {
                    securityModel.setVianaConnectCanceled(true);
                }
                if (onCancelListener != null) {
                    onCancelListener.onClick(dialog, which);
                }
                dialog.cancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Handles only the release of the back key and returns false, so the default back
                // handling still runs afterwards.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    viewManager.closeConfirmVianaConnectDialog();
                    if (!isClose) {
                        securityModel.setVianaConnectCanceled(true);
                    }
                }
                return false;
            }
        });
        this.confirmVianaDialog = builder.create();
        // Taps outside the dialog do not close it, so only the buttons or the back key end it.
        this.confirmVianaDialog.setCanceledOnTouchOutside(false);

        this.confirmVianaDialog.show();

    }

    @Override
    public void showConnecting() {
        // Routes to the non-deregistration dialog with no listener. The dialog calls
        // super.showConnecting, so this override is not re-entered.
        showConfirmVianaDialog(false, null);
    }

    /**
     * Called with the result of a camera disconnection (result 0 success, -1 failure, -2 disconnect
     * failure) and its error factor. The base only logs it; screens that disconnect act on it.
     */
    public void notifyDisconnectResult(int result, int errFactor) {
        CameraLogger.logInfo("notifyDisconnectResult result=" + result + " errFactor=" + errFactor);
    }

    /**
     * Closes the connection confirmation dialog.
     */
    @Override
    public void showDisconnected() {
        CameraLogger.logTrace("[FW_Update]closeConfirmVianaDialog");
        // Dismissing and nulling the field reopens the single-dialog guard in
        // showConfirmVianaDialog.
        if (this.confirmVianaDialog != null) {
            this.confirmVianaDialog.dismiss();
            this.confirmVianaDialog = null;
        }
    }

    @Override
    public void startHomeInBackground() {
        // Do nothing by default.
    }

    /**
     * Checks if it is connected to the camera.
     * @return Connection status
     */
    protected boolean isConnectedState() {
        // Home-in counts as connected only when the PSTN state is not OUS; otherwise only connect
        // mode 3 counts.
        if (networkController.isHomeIn() && callInterface.getPstnState() != PSTN_STATE.OUS) {
            CameraLogger.logInfo("Home In Connected");
        } else if (securityModel.getConnectMode() == 3) {
            CameraLogger.logInfo("Home Out Connected");
        } else {
            // Not connected.
            CameraLogger.logInfo("Not Connected");
            return false;
        }
        // Conncted
        return true;
    }

    /**
     * Starts a UPnP search for the selected camera by its MAC address, then lets setEnabledFlag
     * act on the search outcome.
     */
    protected void showDefaultConfirmVianaDialog() {
        CameraLogger.logInfo("hdcamUpnpDeviceSearch");

        ExtDeviceInfoEntry dto = securityModel.getSelectedHdcamRecord();
        // With no selected record, the method returns without any notification, so the connection
        // attempt goes no further here.
        if (dto == null) {
            CameraLogger.logErrorTrace("SecurityExtDeviceInfoData is null!!");
            return;
        }
        DeviceInfo data = new DeviceInfo();
        data.setLabel(dto.macAddress);
        CameraLogger.logTrace("M Search target = " + data.getLabel());

        // The target device is registered with the model before the search tab is selected.
        securityModel.addUpnpDevice(data);

        viewManager.selectTab(UiEvent.UPNP_DEVICE_SEARCH_TARGET);
    }

    /**
     * This will reset the automatic login information required in the event of connect error.
     */
    public void resetAutoLogin() {
        // 再度ログインを促すために、自動ログイン状態を無効に設定する。
        ContentResolver resolver = getContentResolver();
        // auto_login is set to 0 and the stored password is emptied for the current camera number,
        // then the views are refreshed and the login error is shown.
        int serialNumber = securityModel.getHdcamNumber();
        SecurityExtDeviceInfoUtility.setIntColumn(resolver, serialNumber, "auto_login", 0);
        SecurityExtDeviceInfoUtility.setStringColumn(resolver, serialNumber, "login_password", "");

        refreshAll();

        viewManager.showLoginError();
    }

}
