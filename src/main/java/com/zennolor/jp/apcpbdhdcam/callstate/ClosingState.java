/*
 * Handles events while a call is being torn down, returning a StateResult for the next state. Most
 * user actions (disconnect, back, cancel) and stopSpeakerStream go straight to returnToIdle, and
 * onCallInfo drops the finished call and then runs any pending action. A late onCallConnected
 * still moves to TALKING, and onTalk can pick up the line call by answering, barging in or
 * unholding. Firmware-version and Wi-Fi events lead to idle, while reconnect and reset events
 * defer to the base class.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TALK_STATE;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * 切断中状態
 */
public class ClosingState extends BaseCallState {

    //########################################UI Action Event(A)######################################################################################

    @Override
    public StateResult onDisconnect() {
        // A further disconnect does not wait for teardown to finish and returns through
        // returnToIdle.
        return returnToIdle();
    }
    //########################################UI Action Event(A)######################################################################################


    //########################################Message Receive Event(C)#################################################################################
    @Override
    public StateResult onCallPrivileged(String callId) {
        // Any privileged call request is refused with a toast while closing.
        viewHandler.showToast(R.string.cannot_call);
        return StateResult.NOT_CHANGE;
    }
    //########################################Message Receive Event(C)#################################################################################

    //########################################Receive Message Event(F)#################################################################################

    @Override
    public StateResult stopSpeakerStream(CallInfo callInfo) {
        // When the speaker stream stops, closing ends through returnToIdle.
        return returnToIdle();
    }

    @Override
    public StateResult onCallConnected(CallInfo callInfo) {

        // Unlike the connect path in CallingState, this one does not call stopRinging and clears
        // the call-log save flag before switching to TALKING.
        if (callInfo == null) {
            return StateResult.NOT_CHANGE;
        }
        /* コネクト待機ダイアログを非表示 */
        stopConnectWait();
        viewHandler.updateTalkView();

        model.setFrCallLogSaveFlg(false);

        setAudioModeInCommunication2();

        //通話中画面へ遷移
        viewHandler.changeScreen(ScreenId.PHONE_TALKING);

        model.setRssiNotifyEnabled(true);

        return StateResult.TALKING;
    }

    @Override
    public StateResult onMissedCallNotifyRefresh() {
        // Missed-call refreshes are saved to the log without changing state.
        saveMissedCallLog();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onCallError(CallInfo callInfo) {
        // StateClosingではUAC側から切断を要求しているため、切断通知を出さない
        return StateResult.NOT_CHANGE;
    }

    //########################################Receive Message Event(F)#################################################################################


    //########################################State Event(G)###########################################################################################

    @Override
    public StateResult onCallInfo(CallInfo info) {
        if (info == null) {
            return StateResult.NOT_CHANGE;
        }

        // The finished call is removed first; with no pending action, the state stays CLOSING
        // until another event ends it.
        removeCallInfo(info);

        // pending action があれば実行
        if (hasPendingAction()) {
            return runPendingAction();
        }

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onWifiConnected() {
        // Same base-selection handling as in CallingState: CHANGE_BASE or CHANGE_OUS resets the
        // call state and goes to IDLE on the dial screen, and any other value keeps the state.
        int nextState = model.autoSelectBase();
        if (nextState == model.CHANGE_BASE) {
            resetCallState(true, false);
            model.changeSelectBase();
        } else if (nextState == model.CHANGE_OUS) {
            callInterface.cancelRegisterTimer();
            callInterface.disableRegister();
            resetCallState(false, false);
        } else {
            return StateResult.NOT_CHANGE;
        }

        viewHandler.changeScreen(ScreenId.START_DIAL); // 発信画面に変更
        return StateResult.IDLE;
    }

    @Override
    public StateResult onRemoteFirmwareVersion() {
        // Shows S1_05, stores the current base number to connect to, resets the call state and
        // registration, and starts the FWDL_START timer, whose expiry onFwdlStartTimer handles by
        // calling changeSelectBase.
        ViewManager.getInstance().showDialog(ErrorCode.S1_05, null);

        int baseNo = CameraSettings.getInstance().getCurrentBaseNo();
        model.setBaseNumberToConnect(baseNo);
        resetCallState(false, false);
        callInterface.cancelRegisterTimer();
        callInterface.disableRegister();

        model.startTimer(TIMER_TYPE.FWDL_START);

        return returnToIdle();
    }

    @Override
    public StateResult onConfigReceived() {
        viewHandler.updateAudioView();
        // Refreshes the audio view, then leaves the result to the base class.
        return super.onConfigReceived();
    }

    @Override
    public StateResult onBaseReconnect() {
        // Returns to the dial screen, then lets the base class decide the reconnect result.
        viewHandler.changeScreen(ScreenId.START_DIAL);
        return super.onBaseReconnect();
    }

    @Override
    public StateResult onInfoSelected(CallInfo callInfo) {
        if (callInfo == null) {
            return StateResult.NOT_CHANGE;
        }

        // If the incoming dialog's call was hung up locally, the new call is handled as a fresh
        // incoming call; with no dialog, isHungUp stays false.
        final CallInfo dlgCallInfo = viewHandler.getIncomingDialogCallInfo(); // 着信ダイアログ
        boolean isHungUp = false;
        if (dlgCallInfo != null) {
            isHungUp = dlgCallInfo.isSelfDisconnect();
        }
        if (isHungUp) {
            return handleIncomingCall(callInfo);
        }

        // 2回線目が通常通話の場合
        if (callInfo.getTalkState() == TALK_STATE.PSTN) {
            // A line call is stored and logged as incoming but keeps the state; a failure to store
            // it is logged and ignored.
            try {
                callInterface.setCallInfo(callInfo);
            } catch (ModelException e) {
                e.printStackTrace();
                return StateResult.NOT_CHANGE;
            }
            saveIncomingCallLog(callInfo);
        } else {
            // A non-line call is handled as a new incoming call only when no line call sits at
            // index 1; otherwise it is stored and ended at once.
            if (callInterface.getPstnCallInfo(1) == null) {
                return handleIncomingCall(callInfo);
            }

            try {
                callInterface.setCallInfo(callInfo);
            } catch (ModelException e) {
                e.printStackTrace();
                return StateResult.NOT_CHANGE;
            }

            // 通常通話以外の場合は即切り
            finishCall(callInfo);
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onUriEvent(Uri uri) {
        viewHandler.showToast(R.string.system_busy); // 端末はビジー中です
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onConnectionReset(CALL_RET_VAL ret) {
        // Returns to the dial screen and shows E2_03_2 before the base class handles the reset.
        viewHandler.changeScreen(ScreenId.START_DIAL);
        ViewManager.getInstance().showDialog(ErrorCode.E2_03_2, null);
        return super.onConnectionReset(ret);
    }

    @Override
    public StateResult onNotifyTam() {
        // A TAM notification starts the TAM call, and its result decides the next state.
        return startTamCall();
    }

    @Override
    public StateResult dispatchEvent() {
        return StateResult.CLOSING;
    }

    @Override
    public StateResult onRemotePstnState() {
        notifyCallState();
        viewHandler.updateAudioView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBack() {
        return returnToIdle();
    }

    @Override
    public StateResult onCancel() {
        return returnToIdle();
    }

    @Override
    public StateResult onFwdlStartTimer() {
        // Logs under the tag StateClosing.
        Log.d("StateClosing", "eventTimerFwdlStart() SIP Regist start");
        model.changeSelectBase();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onTalk() {

        // Each acting branch clears call state, stops ringing and restores normal audio first.
        // INCOM answers the call at index 1 only when one is present and then returns NOT_CHANGE;
        // TALK barges in unless isOwnHandset is true; HOLD unholds; TAM barges in.
        switch (callInterface.getPstnState()) {
            case INCOM:
                final CallInfo callInfo = callInterface.getPstnCallInfo(1);
                if (callInfo != null) {
                    clearCallState();
                    stopRinging();
                    setAudioModeNormal2();
                    answerCall(callInfo);
                }
                break;
            case TALK:
                if (!isOwnHandset()) {
                    clearCallState();
                    stopRinging();
                    setAudioModeNormal2();
                    return bargeInCall();
                }
                break;
            case HOLD:
                clearCallState();
                stopRinging();
                setAudioModeNormal2();
                return unholdCall();
            case TAM:
                clearCallState();
                stopRinging();
                setAudioModeNormal2();
                return bargeInCall();
            default:
                break;
        }
        return StateResult.NOT_CHANGE;
    }

    //########################################State Event(G)###########################################################################################
}
