/*
 * Handles call events while the phone is in the selecting state. Each hook returns a StateResult
 * that either keeps the current state (NOT_CHANGE) or names the next one (IDLE, TALKING,
 * SELECTING, or whatever a shared helper or the superclass returns). The hooks react to remote
 * status notifications, Wi-Fi and connection changes, firmware version reports and user choices.
 * They do this by driving viewHandler, model and callInterface, and by calling shared helpers on
 * BaseCallState.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TALK_STATE;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class StateSelecting extends BaseCallState {

    @Override
    public StateResult onRemoteTStateKind() {
        // Caller state is pushed out before the view is redrawn, so the refresh reflects the new
        // remote kind.
        notifyCallState();
        viewHandler.refreshView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onRemoteCallerId() {
        notifyCallState();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onRemoteBell() {
        // Ring notifications are ignored while selecting.
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult dispatchEvent() {
        // Unlike the other hooks, this reports SELECTING itself rather than NOT_CHANGE.
        return StateResult.SELECTING;
    }

    @Override
    public StateResult onUriEvent(Uri uri) {
        // Links arriving mid-selection are refused with a busy message and do not change state.
        viewHandler.showMessage(R.string.system_busy);
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onConnectionReset(CALL_RET_VAL causeValue) {
        viewHandler.changeScreen(ScreenId.START_DIAL);
        ViewManager.getInstance().showError(ErrorCode.E2_03_2, null);
        // The screen and error are shown first, and the superclass then decides the resulting
        // state.
        return super.onConnectionReset(causeValue);
    }

    @Override
    public StateResult onCallInfo(CallInfo info) {
        if (info == null) {
            return StateResult.NOT_CHANGE;
        }

        // The info is removed before any queued action runs, and the result of that action becomes
        // this hook's result.
        removeCallInfo(info);

        if (hasPendingAction()) {
            return runPendingAction();
        }

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onWifiConnected() {
        int nStrongBaseNo = model.autoSelectBase();
        // Only the CHANGE_BASE and CHANGE_OUS constants lead to a reset; any other value from
        // autoSelectBase keeps the state and leaves the screen untouched.
        if (nStrongBaseNo == model.CHANGE_BASE) {
            resetCallState(true, false);
            model.changeSelectBase();
        } else if (nStrongBaseNo == model.CHANGE_OUS) {
            // Registration is stopped before the reset in this branch, whereas the CHANGE_BASE
            // branch resets first and then re-selects a base.
            callInterface.cancelRegisterTimer();
            callInterface.disableRegister();
            resetCallState(false, false);
        } else {
            return StateResult.NOT_CHANGE;
        }
        viewHandler.changeScreen(ScreenId.START_DIAL);
        return StateResult.IDLE;
    }

    @Override
    public StateResult onFwdlStartTimer() {
        // Timerが終了した場合、SIP Registをする。
        Log.d("StateSelecting", "eventTimerFwdlStart() SIP Regist start");
        // This is the follow-up to the FWDL_START timer that onRemoteFirmwareVersion starts.
        model.changeSelectBase();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onRemoteFirmwareVersion() {
        ViewManager.getInstance().showError(ErrorCode.S1_05, null);

        int currentBaseNumber = CameraSettings.getInstance().getCurrentBaseNo();
        // The connection target is pinned to the stored current base before registration is halted
        // and the FWDL_START timer is armed.
        model.setBaseNumberToConnect(currentBaseNumber);
        resetCallState(false, false);
        callInterface.cancelRegisterTimer();
        callInterface.disableRegister();
        model.startTimer(TIMER_TYPE.FWDL_START);
        return returnToIdle();
    }

    @Override
    public StateResult onConfigReceived() {
        viewHandler.refreshView();

        // The view is redrawn first, and the superclass decides the resulting state.
        return super.onConfigReceived();
    }

    @Override
    public StateResult onBaseReconnect() {
        viewHandler.changeScreen(ScreenId.START_DIAL);
        return super.onBaseReconnect();
    }

    @Override
    public StateResult onInfoSelected(CallInfo info) {
        if (info == null) {
            return StateResult.NOT_CHANGE;
        }

        // If setCallInfo fails, no call log is saved, finishCall is not called, and the state
        // stays unchanged.
        try {
            callInterface.setCallInfo(info);
        } catch (ModelException e) {
            e.printStackTrace();
            return StateResult.NOT_CHANGE;
        }

        // A PSTN call saves an incoming call-log entry, while any other talk state ends the call;
        // either way the state is kept.
        if (info.getTalkState() == TALK_STATE.PSTN) {
            // PSTN通信
            saveIncomingCallLog(info);
        } else {
            finishCall(info);
        }


        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onNotifyMissedCall() {

        DebugLog.d(new Throwable(), new Object[]{"eventNotifyMissedCall() mViewKey=" + viewHandler.getViewKey()});

        // The incoming tab is selected before the log fetch starts and the call-log screen opens,
        // and the state then drops to IDLE.
        viewHandler.selectTab(UiEvent.TAB_INCOMING);
        CallLogModelInterface.getInstance().eventHttpRequestGetResourceAndCallLog();
        viewHandler.changeScreen(ScreenId.START_CALL_LOG);

        return StateResult.IDLE;
    }

    @Override
    public StateResult onNotifyTam() {
        return startTamCall();
    }

    @Override
    public StateResult onCallPrivileged(String msgSubtype) {
        // Privileged call requests are refused regardless of msgSubtype.
        viewHandler.showMessage(R.string.cannot_call);
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onCancel() {
        return returnToIdle();
    }

    @Override
    public StateResult onCallConnected(CallInfo info) {
        if (info == null) {
            return StateResult.NOT_CHANGE;
        }

        // The steps run in order: stop the connect wait, prepare and show the talking screen with
        // audio switched, then enable RSSI notifications and move to TALKING.
        stopConnectWait();

        viewHandler.prepareTalkingScreen();

        model.setFrCallLogSaveFlg(false);

        setAudioModeInCommunication2();
        viewHandler.changeScreen(ScreenId.PHONE_TALKING);

        model.setRssiNotifyEnabled(true);

        return StateResult.TALKING;
    }

    @Override
    public StateResult onRemotePstnState() {
        // INCOM answers the PSTN call from getPstnCallInfo(1), or does nothing if that returns
        // null. TALK barges in only when the handset is not its own. HOLD unholds the call, TAM
        // always barges in, and other states keep the state.
        switch (callInterface.getPstnState()) {
            case INCOM:
                CallInfo info = callInterface.getPstnCallInfo(1);
                if (info == null)
                    break;
                answerCall(info);
                break;
            case TALK:
                if (!isOwnHandset()) {
                    return bargeInCall();
                }
                break;
            case HOLD:
                return unholdCall();
            case TAM:
                return bargeInCall();
            default:
                break;
        }

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onSelectIntercom() {
        DebugLog.d(new Throwable(), new Object[]{"envetUiSelectIntercom called."});
        // The state returned by intercomCall becomes this hook's result.
        return intercomCall();
    }

}
