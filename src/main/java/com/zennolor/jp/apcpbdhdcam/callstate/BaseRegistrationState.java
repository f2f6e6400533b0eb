/*
 * Handles UI, timer and network events while the app registers with a base unit, deciding for each
 * event what to show, what to keep in the model and which transaction state comes next. Handlers
 * branch on the current screen from viewHandler, on the transaction state from callInterface, or
 * on both. Registration advances through transaction states: onEventCode starts provisional
 * registration in REG_INIT, onConnectionResetMessage stores the base info and enables registration
 * in REG_NAME, and onTerminalInserted finishes it in REG_LOCATE. The failure handlers share one
 * rollback: clear the stored base and access-point info for the target base number, reset the
 * user's selection if it pointed at that base, and return the transaction to IDLE. Almost every
 * handler returns NOT_CHANGE; dispatchEvent returns INITIAL, and onTerminalInserted returns IDLE
 * after a located registration.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TERMINAL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup.HdcamerasSearchRegistActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * ベース登録状態の処理を記述したクラス<br>
 */
public class BaseRegistrationState extends BaseCallState {
    /**
     * Tag used by every Log call in this class.
     */
    private final String logTag = "StateInitial";
    Handler handler = new Handler();

    /**
     * Rescanが選択された時に呼ばれる。<br>
     * ベースの再検索を行う。<br>
     */
    @Override
    public StateResult onRescan() {
        Log.d(logTag, "eventUiRescan() mViewKey=" + viewHandler.getScreenState());
        // On the registration and add-search screens the base search restarts with null arguments.
        // On BASE_SEARCH the view is also hidden on the main thread. Other screens ignore the
        // request.
        switch (viewHandler.getScreenState()) {
            case BASE_SEARCH_REGIST:
            case BASE_SEARCH_ADD: {
                callInterface.searchBaseUnit(null, null);
                break;
            }
            case BASE_SEARCH: {
                callInterface.searchBaseUnit(null, null);
                viewHandler.hideOnMainThread();
                break;
            }
            default:
                // else-nop
                break;
        }
        return StateResult.NOT_CHANGE;
    }

    /**
     * 18camのRescanが選択された時に呼ばれる。<br>
     * 18camの再検索を行う。<br>
     */
    @Override
    public StateResult onRescan18Cam() {
        Log.d(logTag, "eventUiRescan18cam() mViewKey=" + viewHandler.getScreenState());
        // The three connection-check screens log a trace and then fall through into the shared
        // branch. They therefore restart the camera search exactly like BASE_SEARCH_REGIST and
        // HDCAM18_SEARCH_ADD.
        switch (viewHandler.getScreenState()) {
            case HDCAMERAS_SOFTAP_WIFI_CHECK:
            case HDCAMERAS_WPS_CONNECT:
            case HDCAM18_BT_CONNECT:
                CameraLogger.logTrace("Hdcam18 BT log eventUiRescan18cam BT connect");
                // fall through
            case BASE_SEARCH_REGIST:
            case HDCAM18_SEARCH_ADD: {
                callInterface.search18camUnit(null, null);
                break;
            }
            case BASE_SEARCH: {
                callInterface.search18camUnit(null, null);
                viewHandler.hideOnMainThread();
                break;
            }
            default:
                // else-nop
                break;
        }
        return StateResult.NOT_CHANGE;
    }

    /**
     * Confirms the base picked on a search screen. When the view handler holds a base, it shows
     * the S1_02 screen and records the base number to register from the view handler's timestamp.
     * BASE_SEARCH_REGIST only needs a non-null base, while BASE_SEARCH also requires it to be
     * available and selectable. The transaction state is read only for logging.
     */
    @Override
    public StateResult onOk() {
        TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        Log.d(logTag, "eventUiOK() mViewKey=" + viewHandler.getScreenState() + " TransactionState="
                + transactionState);
        switch (viewHandler.getScreenState()) {
            case BASE_SEARCH_REGIST: {
                BaseUnitData baseUnitData = viewHandler.getBaseUnitData();
                if (baseUnitData == null) {
                    return StateResult.NOT_CHANGE;
                }
                viewHandler.showErrorScreen(ErrorCode.S1_02, null);
                model.setBaseNumberToRegist((int) viewHandler.getTimestamp());
            }
            break;
            case BASE_SEARCH: {
                BaseUnitData baseUnitData = viewHandler.getBaseUnitData();
                if (baseUnitData == null || !baseUnitData.isAvailable() || !baseUnitData.isSelectable()) {
                    return StateResult.NOT_CHANGE;
                }

                viewHandler.showErrorScreen(ErrorCode.S1_02, null);
                model.setBaseNumberToRegist((int) viewHandler.getTimestamp());
            }
            break;
            default:
                break;
        }
        return StateResult.NOT_CHANGE;
    }

    /**
     * キャンセルが選択された場合。<br>
     * ベース検索画面では検索状態をクリアする。<br>
     */
    @Override
    public StateResult onCancel() {
        Log.d(logTag, "eventUiCancel() mViewKey=" + viewHandler.getScreenState());
        switch (viewHandler.getScreenState()) {
            // Only BASE_SEARCH reacts. It resets both the searched and init flags to false before
            // hiding the view.
            case BASE_SEARCH: {
                // 状態クリア
                model.setBaseSearched(false);
                model.setInit(false);
                viewHandler.hideOnMainThread();
            }
            break;
            default:
                // else-nop
                break;
        }
        return StateResult.NOT_CHANGE;
    }

    /**
     * Unlike the other handlers, this one always asks the caller to switch to the INITIAL state.
     */
    @Override
    public StateResult dispatchEvent() {
        return StateResult.INITIAL;
    }

    /**
     * Handles the result code of a registration step. In REG_INIT, code 0 shows S1_02 and sends
     * the unit address to register2Base, 35701 shows E1_05, and any other code shows E1_04; the
     * last two return the transaction to IDLE. In other transaction states, 0 is ignored, unknown
     * codes show E1_04 and go to IDLE, and 35701 shows E1_05, rolls back a base marked as
     * registering and then goes to IDLE.
     */
    @Override
    public StateResult onEventCode(int detail) {
        TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        Log.d(logTag, "eventRegistrationStateInitialized() mViewKey=" + viewHandler.getScreenState()
                + " TransactionState=" + transactionState);

        switch (transactionState) {
            case REG_INIT:
                switch (detail) {
                    case 35701:
                        ViewManager.getInstance().showErrorScreen(ErrorCode.E1_05, null);
                        callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
                        Log.e(logTag, "eventRegistrationStateInitialized() detail=" + detail);
                        break;
                    case 0: {
                        viewHandler.showErrorScreen(ErrorCode.S1_02, null);
                        // 子のID仮登録
                        try {
                            Log.d(logTag, "eventRegistrationStateInitialized() Register to base start");
                            // If register2Base throws, the exception is caught and the flow ends
                            // the same way as an unknown code: E1_04 and IDLE.
                            callInterface.register2Base(viewHandler.getUnitAddress());
                        } catch (Exception e) {
                            ViewManager.getInstance().showErrorScreen(ErrorCode.E1_04, null);
                            callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
                            Log.e(logTag, "eventRegistrationStateInitialized():Exception:" + e.getMessage());
                        }
                    }
                    break;
                    default:
                        ViewManager.getInstance().showErrorScreen(ErrorCode.E1_04, null);
                        callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
                        Log.e(logTag, "eventRegistrationStateInitialized() detail=" + detail);
                        break;
                }
                break;
            default:
                switch (detail) {
                    case 35701:
                        ViewManager.getInstance().showErrorScreen(ErrorCode.E1_05, null);
                        // The rollback runs only while the registering flag is set, and
                        // onConnectionResetMessage sets that flag after storing the base info. The
                        // flag is cleared first, so a repeated 35701 still shows E1_05 and sets
                        // IDLE but skips the rollback.
                        if (model.isBaseInfoOnRegistering()) {
                            int baseNumberToRegist = model.getBaseNumberToRegist(); // 登録対象のベース番号
                            int userSelectedBaseNumber = model.getUserSelectedBaseNumber(); // 選択されたベース番号
                            model.setBaseInfoOnRegistering(false);

                            model.clearBaseInfo(baseNumberToRegist); // ベース情報をクリア
                            model.clearWirelessApInfoFromBaseNum(baseNumberToRegist); // AP情報をクリア
                            // この登録対象のベースが選択中のベースである場合は選択状態もクリアする
                            if (baseNumberToRegist == userSelectedBaseNumber) {
                                // The selection falls back to the parsed default from the general
                                // settings table, or to 0 if that text is not an integer. Example:
                                // with target base 2 and base 2 selected, the default becomes
                                // selected; with target 2 and base 1 selected, 1 stays.
                                try {
                                    // 選択中のベース
                                    model.setUserSelectedBaseNumber(Integer
                                            .parseInt(DataContract.SettingsContract.GeneralSettingsTable.defaultValue));
                                } catch (NumberFormatException e) {
                                    Log.w(logTag, "eventRegistrationStateInitialized() Invalid parameter : "
                                            + "GeneralSettings.USER_SELECTED_BASE_NUMBER_DEFAULT_VALUE="
                                            + DataContract.SettingsContract.GeneralSettingsTable.defaultValue);
                                    model.setUserSelectedBaseNumber(0);
                                }
                            }
                        }
                        callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
                        Log.e(logTag, "eventRegistrationStateInitialized() detail=" + detail);
                        break;
                    case 0:
                        break;
                    default:
                        ViewManager.getInstance().showErrorScreen(ErrorCode.E1_04, null);
                        callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
                        Log.e(logTag, "eventRegistrationStateInitialized() detail=" + detail);
                        break;
                }
                break;
        }

        return StateResult.NOT_CHANGE;
    }


    /**
     * A URI arriving in this state is not acted on. The pending transfer is consumed and a
     * system-busy dialog is shown instead.
     */
    @Override
    public StateResult onUriEvent(Uri value) {
        viewHandler.consumeTransferPending();
        viewHandler.showDialogById(R.string.system_busy);
        return StateResult.NOT_CHANGE;
    }

    /**
     * Registration failure path. It always clears config-received and the registering flag. Only
     * REG_LOCATE shows E2_03, rolls back the target base's info and selection, and goes to IDLE.
     */
    @Override
    public StateResult onConnectionReset(CALL_RET_VAL retVal) {
        TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        Log.d(logTag, "eventRegistrationStateFailed() mViewKey=" + viewHandler.getScreenState()
                + " TransactionState=" + transactionState);

        callInterface.setConfigRecieved(false);
        // 接続状態が0または4の場合はベース切替を解除して通知する
        int connectState = NetworkController.getInstance().getVianaConnectState();
        // Connect states 0 and 4 cancel a base change and report the failure to the view. Any
        // other value leaves the base-change flag untouched.
        if (connectState == 0 || connectState == 4) {
            model.setUiChangeBase(false);
            viewHandler.notifyEventHubConnectionFailed();
        }

        model.setBaseInfoOnRegistering(false);
        switch (transactionState) {
            case REG_LOCATE:
                ViewManager.getInstance().showErrorScreen(ErrorCode.E2_03, null);

                int baseNumberToRegist = model.getBaseNumberToRegist(); // 登録対象のベース番号
                int userSelectedBaseNumber = model.getUserSelectedBaseNumber(); // 選択されたベース番号

                model.clearBaseInfo(baseNumberToRegist); // ベース情報をクリア
                model.clearWirelessApInfoFromBaseNum(baseNumberToRegist); // AP情報をクリア
                // この登録対象のベースが選択中のベースである場合は選択状態もクリアする
                if (baseNumberToRegist == userSelectedBaseNumber) {
                    // This is the same selection fallback as in onEventCode: the parsed table
                    // default, or 0 when parsing fails.
                    try {
                        // 選択中のベース
                        model.setUserSelectedBaseNumber(Integer
                                .parseInt(DataContract.SettingsContract.GeneralSettingsTable.defaultValue));
                    } catch (NumberFormatException e) {
                        Log.w(logTag, "eventRegistrationStateFailed() Invalid parameter : "
                                + "GeneralSettings.USER_SELECTED_BASE_NUMBER_DEFAULT_VALUE="
                                + DataContract.SettingsContract.GeneralSettingsTable.defaultValue);
                        model.setUserSelectedBaseNumber(0);
                    }
                }
                callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
                break;
            default:
                // else-nop
                break;
        }

        // This sits after the switch, so the call state is reset whatever the transaction state
        // was.
        resetCallState(true, false);
        return StateResult.NOT_CHANGE;
    }


    /**
     * Acts only in REG_NAME. On OK, detail carries the extension number; the registered base is
     * saved in the model and registration is enabled for that extension. On any other result, the
     * transaction goes to IDLE, and when the search-register activity is current the target base
     * is rolled back and ABORT_BASE_REGIST is selected.
     */
    @Override
    public StateResult onConnectionResetMessage(CALL_RET_VAL retVal, String detail) {
        TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        Log.d(logTag, "eventMessageStateChange() mViewKey=" + viewHandler.getScreenState()
                + " TransactionState=" + transactionState);

        switch (transactionState) {
            case REG_NAME:
                if (CALL_RET_VAL.OK == retVal) {
                    // 子のID本登録
                    int extNumber = 0;
                    try {
                        // A non-numeric detail is logged and leaves extNumber at 0, which is then
                        // stored as ownExtension and passed to enableRegister. Example: "12" gives
                        // 12, while "abc" gives 0.
                        extNumber = Integer.parseInt(detail);
                    } catch (NumberFormatException e) {
                        Log.w(logTag, "eventMessageStateChange() Invalid parameter : detail=" + detail);
                        e.printStackTrace();
                    }
                    if (0 != model.getUserSelectedBaseNumber())
                        model.setUserSelectedBaseNumber(model.getBaseNumberToRegist());
                    // 登録したベース情報を保持
                    DataContract.SettingsContract.BaseInfoTable.BaseInfo baseInfo = new DataContract.SettingsContract.BaseInfoTable.BaseInfo();
                    // The base number to register serves as both the record's type and the key
                    // given to setBaseInfo. It is the same number the failure handlers pass to
                    // clearBaseInfo. The view handler must still hold the selected base here,
                    // because each getter below reads it again.
                    baseInfo.type = model.getBaseNumberToRegist();
                    baseInfo.ipAddress = viewHandler.getBaseUnitData().getIpAddress();
                    baseInfo.macAddress = viewHandler.getBaseUnitData().getMacAddress();
                    baseInfo.name = viewHandler.getBaseUnitData().getName();
                    baseInfo.number = viewHandler.getUnitName();
                    baseInfo.ownExtension = extNumber;
                    baseInfo.ownName = viewHandler.getUnitAddress();
                    model.setBaseInfo(baseInfo, baseInfo.type);

                    // Marks the stored info as in registration. A later 35701 code in onEventCode
                    // then rolls it back, while onConnectionReset, onTerminalInserted and
                    // onBaseReconnect clear this flag.
                    model.setBaseInfoOnRegistering(true);

                    // AP情報を保持
                    WirelessApData wirelessApData = new WirelessApData(0, model.getWirelessSsid(),
                            model.getWirelessMacAddress(), baseInfo.type);
                    // Records the current Wi-Fi SSID and MAC from the model as the access point
                    // tied to the new base number.
                    model.addWirelessApInfoIfNothingForSecurity(wirelessApData);
                    callInterface.setOwnNameRegistered(true);

                    Log.d(logTag, "eventMessageStateChange() SIP Regist start");
                    // Registration is enabled only after the base and AP info are stored, so a
                    // later failure handler has a record to roll back.
                    callInterface.enableRegister(extNumber);
                }
                 else {
                    // For failure results the transaction ends first. Only BUSY shows a dialog;
                    // TO, FORBIDDEN and unknown values are just logged.
                    callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
                    switch (retVal) {
                        case BUSY:
                            viewHandler.showDialogById(R.string.system_busy);

                            Log.i(logTag, "eventMessageStateChange() retVal=BUSY");
                            break;
                        case TO:
                            Log.i(logTag, "eventMessageStateChange() retVal=TO");
                            break;
                        case FORBIDDEN:
                            Log.i(logTag, "eventMessageStateChange() retVal=FORBIDDEN");
                            break;
                        default:
                            Log.e(logTag, "eventMessageStateChange() Invalid retVal=" + retVal);
                            break;
                    }

                    // The rollback and abort happen only when the search-register activity is the
                    // current activity. On other screens nothing is cleared.
                    if (viewHandler.getCurrentActivityClass() == HdcamerasSearchRegistActivity.class) {

                        int baseNumberToRegist = model.getBaseNumberToRegist(); // 登録対象のベース番号
                        int userSelectedBaseNumber = model.getUserSelectedBaseNumber(); // 選択されたベース番号

                        model.clearBaseInfo(baseNumberToRegist);// ベース情報をクリア
                        model.clearWirelessApInfoFromBaseNum(baseNumberToRegist); // AP情報をクリア
                        // この登録対象のベースが選択中のベースである場合は選択状態もクリアする

                        if (baseNumberToRegist == userSelectedBaseNumber) {
                            try {
                                Log.d(logTag, "eventRegistrationStateTimeouted() set USER_SELECTED_BASE_NUMBER_DEFAULT_VALUE");
                                // 選択中のベース
                                model.setUserSelectedBaseNumber(Integer
                                        .parseInt(DataContract.SettingsContract.GeneralSettingsTable.defaultValue));
                            } catch (NumberFormatException e) {
                                Log.w(logTag, "eventRegistrationStateFailed() Invalid parameter : "
                                        + "GeneralSettings.USER_SELECTED_BASE_NUMBER_DEFAULT_VALUE="
                                        + DataContract.SettingsContract.GeneralSettingsTable.defaultValue);
                                model.setUserSelectedBaseNumber(0);
                            }
                        }

                        // The failing retVal is stored in camera settings before the abort tab is
                        // selected.
                        CameraSettings.getInstance().setLastResult(retVal);
                        Log.i(logTag, "eventRegistrationStateTimeouted ABORT_BASE_REGIST");
                        viewHandler.selectTab(UiEvent.ABORT_BASE_REGIST);
                    }
                }
                break;
            default:
                Log.d(logTag, "eventMessageStateChange() switch-default");
        }

        return StateResult.NOT_CHANGE;
    }

    /**
     * Tab keys are ignored in this state apart from a log line.
     */
    @Override
    public StateResult onViewKey(UiEvent key) {
        Log.d(logTag, "eventUiTabKey() called.");
        return StateResult.NOT_CHANGE;
    }


    /**
     * スキャンタイマー満了時に呼ばれる。<br>
     */
    @Override
    public StateResult onScanTimer() {
        // When the scan timer expires, the base search is stopped whatever screen is shown.
        Log.d(logTag, "eventTimerScan() mViewKey=" + viewHandler.getScreenState());
        model.stopBaseSerch();
        return StateResult.NOT_CHANGE;
    }

    /**
     * ベースの状態が変化した時に呼ばれる。<br>
     */
    @Override
    public StateResult onBaseStateChanged() {
        // A base state change closes either search screen. Other screens ignore it.
        Log.d(logTag, "eventBaseStateChange() mViewKey=" + viewHandler.getScreenState());
        switch (viewHandler.getScreenState()) {
            case BASE_SEARCH_REGIST:
            case BASE_SEARCH: {
                viewHandler.hideOnMainThread();
                break;
            }
            default:
                // else-nop
                break;
        }
        return StateResult.NOT_CHANGE;
    }

    /**
     * Registration success path. Every transaction state gets terminal state INS and has the
     * base-change and registering flags cleared. Only in REG_LOCATE does it make the target base
     * the connected one, clear the first-launch flag, go to IDLE, open the password check screen
     * and return IDLE, so the caller leaves this state.
     */
    @Override
    public StateResult onTerminalInserted() {
        TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        Log.d(logTag, "eventRegistrationStateOK() mViewKey=" + viewHandler.getScreenState()
                + " TransactionState=" + transactionState);

        callInterface.setTerminalState(TERMINAL_STATE.INS);
        model.setUiChangeBase(false);

        model.setBaseInfoOnRegistering(false);

        switch (transactionState) {
            case REG_LOCATE:
                int baseNumberToRegist = model.getBaseNumberToRegist(); // 登録対象のベース番号
                // 登録したベースを選択状態に
                model.setCurrentConnectedBaseNumber(baseNumberToRegist);
                // 初回起動フラグをfalseに
                model.setInitial(false);

                callInterface.setTransactionState(TRANSACTION_STATE.IDLE);

                Log.d(logTag, "eventRegistrationStateOK() START_HOME");
                CameraLogger.logTrace("[CHECK_PASSWORD]");
                viewHandler.setView(ScreenId.CHECK_PASSWORD);

                // If no config has been received, S1_03 is shown. Otherwise the incoming-call
                // notification starts with an IDLE call state.
                if (!callInterface.isConfigRecieved()) {
                    viewHandler.showErrorScreen(ErrorCode.S1_03, null);
                } else {
                    // 着信ステータス通知
                    PhoneNotification.startNotification2(CALL_STATE.IDLE);
                }
                // The phase moves to REGISTERED only from APP_STARTUP. Any other phase is left as
                // it is.
                if (appPhase == AppPhase.APP_STARTUP) {
                    setAppPhase(AppPhase.REGISTERED);
                }
                return StateResult.IDLE;
            default:
                // else-nop
                break;
        }

        return StateResult.NOT_CHANGE;
    }

    /**
     * Timeout path, shaped like onConnectionReset but showing E1_04 in REG_LOCATE. The base
     * rollback and the abort tab happen only when the search-register activity is current, and the
     * stored last result is TO. Unlike onConnectionReset, it does not call resetCallState.
     */
    @Override
    public StateResult onBaseReconnect() {
        TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        Log.d(logTag, "eventRegistrationStateTimeouted() mViewKey=" + viewHandler.getScreenState()
                + " TransactionState=" + transactionState);

        callInterface.setConfigRecieved(false);
        // 接続状態が0または4の場合はベース切替を解除して通知する
        int connectState = NetworkController.getInstance().getVianaConnectState();
        if (connectState == 0 || connectState == 4) {
            model.setUiChangeBase(false);
            viewHandler.notifyEventHubConnectionFailed();
        }

        model.setBaseInfoOnRegistering(false);
        switch (transactionState) {
            case REG_LOCATE:
                ViewManager.getInstance().showErrorScreen(ErrorCode.E1_04, null);
                callInterface.setTransactionState(TRANSACTION_STATE.IDLE);

                if (viewHandler.getCurrentActivityClass() == HdcamerasSearchRegistActivity.class) {

                    int baseNumberToRegist = model.getBaseNumberToRegist(); // 登録対象のベース番号
                    int userSelectedBaseNumber = model.getUserSelectedBaseNumber(); // 選択されたベース番号

                    model.clearBaseInfo(baseNumberToRegist);// ベース情報をクリア
                    model.clearWirelessApInfoFromBaseNum(baseNumberToRegist); // AP情報をクリア
                    // この登録対象のベースが選択中のベースである場合は選択状態もクリアする

                    if (baseNumberToRegist == userSelectedBaseNumber) {
                        try {
                            Log.d(logTag, "eventRegistrationStateTimeouted() set USER_SELECTED_BASE_NUMBER_DEFAULT_VALUE");
                            // 選択中のベース
                            model.setUserSelectedBaseNumber(Integer
                                    .parseInt(DataContract.SettingsContract.GeneralSettingsTable.defaultValue));
                        } catch (NumberFormatException e) {
                            Log.w(logTag, "eventRegistrationStateFailed() Invalid parameter : "
                                    + "GeneralSettings.USER_SELECTED_BASE_NUMBER_DEFAULT_VALUE="
                                    + DataContract.SettingsContract.GeneralSettingsTable.defaultValue);
                            model.setUserSelectedBaseNumber(0);
                        }
                    }

                    CameraSettings.getInstance().setLastResult(CALL_RET_VAL.TO);
                    Log.i(logTag, "eventRegistrationStateTimeouted ABORT_BASE_REGIST");
                    viewHandler.selectTab(UiEvent.ABORT_BASE_REGIST);
                }

            // REG_LOCATE reaches this point without a break, and the default branch does nothing
            // further.
            default:
                // else-nop
                break;
        }

        return StateResult.NOT_CHANGE;
    }

    /**
     * Long registration retries are only logged, and nothing changes.
     */
    @Override
    public StateResult onRegistrationLongRetry() {
        TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        Log.d(logTag, "eventRegistrationStateLongRetry() mViewKey=" + viewHandler.getScreenState()
                + " TransactionState=" + transactionState);

        return StateResult.NOT_CHANGE;
    }

    /**
     * Calls are refused while this state is active. callSipId is ignored and a cannot-call dialog
     * is shown.
     */
    @Override
    public StateResult onCallPrivileged(String callSipId) {
        // ポップアップ表示
        viewHandler.showDialogById(R.string.cannot_call);
        return StateResult.NOT_CHANGE;
    }

    /**
     * Dismissing the firmware error on BASE_SEARCH stops the scan timer and the search, clears the
     * init and searched flags, and hides the view. Other screens ignore it.
     */
    @Override
    public StateResult onFirmwareErrorDismissed() {
        Log.d(logTag, "eventUiDialogOK() mViewKey=" + viewHandler.getScreenState());
        switch (viewHandler.getScreenState()) {
            case BASE_SEARCH: {
                model.stopTimer(TIMER_TYPE.SCAN);
                model.stopBaseSerch();
                model.setInit(false);
                model.setBaseSearched(false);
                viewHandler.hideOnMainThread();
                break;
            }
            default:
                // else-nop
                break;
        }
        return StateResult.NOT_CHANGE;
    }


}
