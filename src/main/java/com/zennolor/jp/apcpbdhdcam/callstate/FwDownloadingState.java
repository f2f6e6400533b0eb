/*
 * Runs a firmware transfer to the base, driven by transaction states kept in callInterface and by
 * model timers. A successful start reply moves to TRANSFER_FW_START_READY and starts
 * FWDL_WAIT_TO_START; a remote transfer-start request begins the upload in TRANSFER_FW; transfer
 * end shows the updating dialog and starts FWDL_RESTART, whose expiry reselects the base and
 * returns to IDLE. A transfer error, a cancellation or a wait timeout reached while still in
 * START_READY shows E6_01, clears the expansion-download flag and returns IDLE. Incoming calls are
 * ended at once so the transfer continues, except in TRANSFER_FW_START, where handleIncomingCall
 * may take over.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * ファームウェアダウンロード中状態
 */
public class FwDownloadingState extends BaseCallState {

    /**
     * Tag for the Log.d calls in this class.
     */
    private String logTag = "StateFwDownloading";
    Handler handler = new Handler();

    /**
     * Abandons the download: clears the config-received flag, picks the user-selected base or,
     * when that is 0, the connected one, ends every listed call only while Wi-Fi is connected,
     * then resets the connection and audio. For example, a user-selected base of 0 with connected
     * base 3 sets 3 as the base to connect to.
     */
    private void resetFwDownload() {
        callInterface.setConfigRecieved(false);
        int baseNo = model.getUserSelectedBaseNumber();
        if (baseNo == 0) {
            // ベースユーザが選択されていない場合
            baseNo = model.getCurrentConnectedBaseNumber();
        }

        model.setBaseNumberToConnect(baseNo);

        // WiFi状態時にすべての通話を終了
        if (model.isWifiConnected()) {
            int cnt = callInterface.getCountCallInfo();
            // Null entries within the count are skipped.
            for (int i = 0; i < cnt; i++) {
                CallInfo callInfo = callInterface.getCallInfo(i);
                if (callInfo != null) {
                    finishCall(callInfo);
                }
            }
        }
        resetConnectionState();
        setAudioModeNormal2();
        model.setUiChangeBase(false);
    }

    //########################################UI Action Event(A)######################################################################################
    @Override
    public StateResult onExpansionDownloadCancelled() {
        viewHandler.resetFunctionSelect(); // ファンクション選択の表示のステータスを戻す
        final TRANSACTION_STATE transactionState = callInterface.getTransactionState();

        // Base reselection is needed only when the transfer has reached TRANSFER_FW while the
        // expansion file is still downloading.
        if (transactionState == TRANSACTION_STATE.TRANSFER_FW && model.expansionFileDownloading()) {
            model.changeSelectBase();
        }

        viewHandler.hideFirmwareDownloadDialog();
        viewHandler.showDialog(ErrorCode.E6_01, null);
        // Records that the firmware error dialog is showing; it is set wherever E6_01 is shown in
        // this class.
        model.isFirmwareUpdateErrorDialog = true;

        model.setExpansionFileDownloading(false);
        return StateResult.IDLE;
    }
    //########################################UI Action Event(A)######################################################################################

    //########################################Message Receive Event(C)#################################################################################

    @Override
    public StateResult onCallPrivileged(String callId) {
        viewHandler.showToast(R.string.cannot_call);
        return StateResult.NOT_CHANGE;
    }
    //########################################Message Receive Event(C)#################################################################################


    //########################################State Event(G)###########################################################################################

    @Override
    public StateResult onTransferError() {
        // Extracted firmware files are removed before the error dialog, and the base is reselected
        // so registration can resume before returning IDLE.
        model.removeAllExtractedFirmwares();
        viewHandler.hideFirmwareDownloadDialog();
        viewHandler.showDialog(ErrorCode.E6_01, null);
        model.isFirmwareUpdateErrorDialog = true;

        Log.d(logTag, "eventTransferStateTransferError() SIP Regist enabled");
        model.changeSelectBase();
        viewHandler.resetFunctionSelect(); // ファンクション選択の表示のステータスを戻す

        model.setExpansionFileDownloading(false);

        return StateResult.IDLE;
    }

    @Override
    public StateResult onRemoteTransferFirmwareStart() {
        // The upload starts before the state is marked TRANSFER_FW, the value that the cancel,
        // reset and stop handlers test.
        model.transferFirmwareUpload();
        callInterface.setTransactionState(TRANSACTION_STATE.TRANSFER_FW);
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onTransferEnd() {
        // On success the extracted files are removed and the state stays here until FWDL_RESTART
        // expires and onFwdlRestartTimer returns IDLE.
        model.removeAllExtractedFirmwares();
        viewHandler.showFirmwareDialog(BaseActivity.FirmwareDialogType.UPDATING);
        model.startTimer(TIMER_TYPE.FWDL_RESTART);
        callInterface.setTransactionState(TRANSACTION_STATE.TRANSFER_FW_END);
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onFwdlRestartTimer() {
        // Ends the post-transfer wait: hides the dialog, reselects the base and clears the
        // download flag before going idle.
        viewHandler.hideFirmwareDownloadDialog();
        viewHandler.resetFunctionSelect(); // ファンクション選択の表示のステータスを戻す
        Log.d(logTag, "eventTimerFwdlRestart() SIP Regist start");
        model.changeSelectBase();
        model.setExpansionFileDownloading(false);
        return StateResult.IDLE;
    }

    @Override
    public StateResult onFwdlWaitToStartTimer() {
        // The timeout fails the transfer only if the state is still TRANSFER_FW_START_READY, so no
        // transfer start has arrived; in any later state it is ignored.
        final TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        if (transactionState == TRANSACTION_STATE.TRANSFER_FW_START_READY) {
            viewHandler.resetFunctionSelect(); // ファンクション選択の表示のステータスを戻す
            viewHandler.hideFirmwareDownloadDialog(); // ファームウェア・ダウンロードダイアログを非表示
            viewHandler.showDialog(ErrorCode.E6_01, null);
            model.isFirmwareUpdateErrorDialog = true;

            // With the PSTN side in OUS the base is reselected; otherwise only the transaction
            // goes back to IDLE.
            if (callInterface.getPstnState() == PSTN_STATE.OUS) {
                model.changeSelectBase();
            } else {
                callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
            }

            model.setExpansionFileDownloading(false);

            return StateResult.IDLE;
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBaseReconnect() {
        // While the expansion file is still downloading and the transfer has not reached
        // TRANSFER_FW, the flag is cleared and the base class handles the reconnect. Otherwise the
        // download is reset unless PSTN state is OUS, and the state stays.
        if (model.expansionFileDownloading() && callInterface.getTransactionState() != TRANSACTION_STATE.TRANSFER_FW) {
            model.setExpansionFileDownloading(false);
            return super.onBaseReconnect();
        }

        if (callInterface.getPstnState() != PSTN_STATE.OUS) {    // ワイヤレスポイントスリープ状態以外はファームウェア・ダウンロードを停止して通話を継続
            resetFwDownload();
        }

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onInfoSelected(CallInfo callInfo) {
        if (callInfo == null) {
            return StateResult.NOT_CHANGE;
        }

        final TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        Log.d(logTag, "eventCallStateIncomingReceived() mViewKey=" + viewHandler.getViewKey() + " TransactionState=" + transactionState);

        // Only in TRANSFER_FW_START may an incoming call take over; when handleIncomingCall
        // changes state, the firmware dialog is hidden first.
        if (TRANSACTION_STATE.TRANSFER_FW_START == transactionState) {
            final StateResult stateResult = handleIncomingCall(callInfo);
            if (stateResult != StateResult.NOT_CHANGE) {
                viewHandler.hideFirmwareDownloadDialog(); // ファームウェア・ダウンロードダイアログを非表示
                return stateResult;
            }
        }
        // The transaction state is saved before finishCall and written back afterwards, so ending
        // the call leaves the transfer progress as it was.
        TRANSACTION_STATE transactionStateTmp = callInterface.getTransactionState();
        // 即切りし、ファームウェア・ダウンロードは継続
        finishCall(callInfo);
        callInterface.setTransactionState(transactionStateTmp);

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onUriEvent(Uri uri) {
        viewHandler.showToast(R.string.system_busy); // 端末はビジー中です
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onConnectionReset(CALL_RET_VAL ret) {
        // Same decision as onBaseReconnect, with the base class's reset handling used for the
        // early exit.
        if (model.expansionFileDownloading() && callInterface.getTransactionState() != TRANSACTION_STATE.TRANSFER_FW) {
            model.setExpansionFileDownloading(false);
            return super.onConnectionReset(ret);
        }

        if (callInterface.getPstnState() != PSTN_STATE.OUS) {    // ワイヤレスポイントスリープ状態以外はファームウェア・ダウンロードを停止して通話を継続
            resetFwDownload();
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onConnectionResetMessage(CALL_RET_VAL ret, String reason) {
        // Only TRANSFER_FW_START is handled: OK moves to START_READY and starts the wait timer,
        // and any other result aborts like the timeout, but with showFirmwareStartError instead of
        // E6_01.
        final TRANSACTION_STATE transactionState = callInterface.getTransactionState();
        Log.d(logTag, "eventMessageStateChange() mViewKey=" + viewHandler.getViewKey() + " TransactionState=" + transactionState);
        switch (transactionState) {
            case TRANSFER_FW_START:
                if (CALL_RET_VAL.OK == ret) {
                    callInterface.setTransactionState(TRANSACTION_STATE.TRANSFER_FW_START_READY);
                    model.startTimer(TIMER_TYPE.FWDL_WAIT_TO_START);
                } else {
                    viewHandler.resetFunctionSelect(); // ファンクション選択の表示のステータスを戻す
                    if (callInterface.getPstnState() == PSTN_STATE.OUS) {
                        model.changeSelectBase();
                    } else {
                        callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
                    }

                    viewHandler.hideFirmwareDownloadDialog(); // ファームウェア・ダウンロードダイアログを非表示
                    viewHandler.showFirmwareStartError();
                    model.setExpansionFileDownloading(false);

                    return StateResult.IDLE;
                }
                break;

            default:
                Log.d(logTag, "eventMessageStateChange() switch-default");
                break;
        }

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult dispatchEvent() {
        // Returns FW_DOWNLOADING, the result that names this state.
        return StateResult.FW_DOWNLOADING;
    }

    @Override
    public StateResult onExit() {
        // Both firmware timers are stopped before the exit screen and model.exitSystem.
        model.stopTimer(TIMER_TYPE.FWDL_WAIT_TO_START);
        model.stopTimer(TIMER_TYPE.FWDL_RESTART);
        viewHandler.prepareExit();
        viewHandler.changeScreen(ScreenId.EXIT);
        model.exitSystem();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onRemoteFirmwareVersion() {
        // Stops the start-wait timer, then, outside OUS, saves the current base number and resets
        // the connection; registration is disabled in every case before the version transfer
        // begins and the state becomes TRANSFER_FW_VERSION.
        model.stopTimer(TIMER_TYPE.FWDL_WAIT_TO_START);

        ViewManager.getInstance().showDialog(ErrorCode.S1_05, null);

        if (callInterface.getPstnState() != PSTN_STATE.OUS) {
            //検出ベース番号保存
            int baseNo = CameraSettings.getInstance().getCurrentBaseNo();
            model.setBaseNumberToConnect(baseNo);
            resetConnectionState();
        }

        callInterface.cancelRegisterTimer();
        callInterface.disableRegister();

        model.transferFirmwareVersion();
        callInterface.setTransactionState(TRANSACTION_STATE.TRANSFER_FW_VERSION);

        return StateResult.NOT_CHANGE;
    }

    //########################################State Event(G)###########################################################################################


    @Override
    public StateResult onExpansionDownloadStopped() {
        // Clears the expansion-download flag before choosing between transferFirmwareUpload and
        // transferFirmwareStart.
        model.setExpansionFileDownloading(false);

        if(callInterface.getTransactionState() == TRANSACTION_STATE.TRANSFER_FW && model.expansionFileDownloading()) {
            model.transferFirmwareUpload();
        }else {
            model.transferFirmwareStart();
        }

        return StateResult.NOT_CHANGE;
    }
    //########################################State Event(G)###########################################################################################

}
