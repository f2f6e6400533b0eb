/*
 * Handles events while an incoming call is ringing, mapping each event to a StateResult that tells
 * the caller whether to stay in this state or move on. Slot 0 of callInterface is treated as the
 * ringing call; nearly every handler returns NOT_CHANGE when it is null. Answering goes through
 * answerCall, and a connected call returns TALKING. A base switch on Wi-Fi returns IDLE, and the
 * top call ending ends in returnToIdle, a pending action or closing. The inherited callInterface,
 * model and viewHandler are shared with BaseCallState.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.model.RING_PATTERN;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.DISCONNECTED_REASON;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TALK_STATE;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class IncomingState extends BaseCallState {

    @Override
    public StateResult dispatchEvent() {
        // Reporting INCOMING keeps this state as the current one.
        return StateResult.INCOMING;
    }

    @Override
    public StateResult onUriEvent(final Uri uri) {
        // A URI dial request cannot be served while a call is ringing, so only a busy message is
        // shown.
        viewHandler.showMessage(R.string.system_busy);
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onConnectionReset(final CALL_RET_VAL result) {
        // The dial screen and error are shown before the base class picks the returned state, so
        // the UI is reset whatever super returns.
        viewHandler.changeScreen(ScreenId.START_DIAL);
        ViewManager.getInstance().showError(ErrorCode.E2_03_2, null);
        return super.onConnectionReset(result);
    }

    @Override
    public StateResult onCallInfo(final CallInfo callInfo) {
        DebugLog.d(new Throwable(), "eventCallStateIdle() called.");
        if (callInfo == null) {
            return StateResult.NOT_CHANGE;
        }
        if (callInterface.getCallInfo(0) == null) {
            return StateResult.NOT_CHANGE;
        }

        // Captured before removeCallInfo, so the comparison uses slot 0 as it was when the event
        // arrived.
        final boolean isTopCall = callInfo.equals(callInterface.getCallInfo(0));

        removeCallInfo(callInfo);
        
        if (isTopCall) {
            // Only the end of the top call changes state, and a pending action takes priority over
            // block handling. An ended non-top call is just removed and the state stays.
            if (hasPendingAction()) {
                clearCallState();
                return runPendingAction();
            } else if (callInfo.getDisconnectedReason() == DISCONNECTED_REASON.CALL_BLOCK) {
                // A blocked caller is shown, then closing starts with the false flag.
                viewHandler.showBlockedCall(callInfo);
                return startClosing(callInfo, false);
            } else {
                return returnToIdle();
            }
        }

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onViewKey(final UiEvent event) {
        DebugLog.d(new Throwable(), "StateIncoming#eventUiTabKey() called.");
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onWifiConnected() {
        // When autoSelectBase returns CHANGE_BASE, the state is reset and the base switched.
        // CHANGE_OUS cancels the register timer and disables registration before the reset. Any
        // other value leaves the ringing untouched. Both switching branches fall through to the
        // dial screen and IDLE.
        final int target = model.autoSelectBase();
        if (target == model.CHANGE_BASE) {
            resetCallState(true, false);
            model.changeSelectBase();
        } else if (target == model.CHANGE_OUS) {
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
    public StateResult onTelephoneIdle() {
        final CallInfo call = callInterface.getCallInfo(0);
        if (call == null) {
            return StateResult.NOT_CHANGE;
        }
        // When the device phone goes idle, the ring tone restarts with the NORMAL pattern for the
        // top call.
        playRingTone(call, RING_PATTERN.NORMAL);
        viewHandler.refreshCallView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onTelephoneRinging() {
        if (callInterface.getCallInfo(0) == null) {
            return StateResult.NOT_CHANGE;
        }
        // When the device phone rings, this app's ringing is stopped.
        stopRinging();
        viewHandler.refreshCallView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult stopSpeakerStream(CallInfo callInfo) {
        final CallInfo call = callInterface.getCallInfo(0);
        if (call == null) {
            return StateResult.NOT_CHANGE;
        }

        // A PSTN top call returns straight to idle; any other call is finished while the state
        // stays incoming.
        if (call.getTalkState() == TALK_STATE.PSTN) {
            return returnToIdle();
        }
        finishCall(call);
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBaseReconnect() {
        viewHandler.changeScreen(ScreenId.START_DIAL);
        return super.onBaseReconnect();
    }

    @Override
    public StateResult onInfoSelected(final CallInfo info) {
        if (info == null) {
            return StateResult.NOT_CHANGE;
        }
        try {
            // If setCallInfo throws, nothing further is done.
            callInterface.setCallInfo(info);
        } catch (ModelException e) {
            e.printStackTrace();
            return StateResult.NOT_CHANGE;
        }
        // A PSTN selection only saves an incoming log entry when the top call is not PSTN, and is
        // finished when the top call is also PSTN. For example, a VoIP top call with a PSTN
        // selection leads to saveIncomingCallLog. A non-PSTN selection is always finished.
        if (info.getTalkState() == TALK_STATE.PSTN) {
            if (callInterface.getCallInfo(0) == null) {
                return StateResult.NOT_CHANGE;
            }
            if (callInterface.getCallInfo(0).getTalkState() != TALK_STATE.PSTN) {
                saveIncomingCallLog(info);
            } else {
                finishCall(info);
            }
        } else {
            finishCall(info);
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onCallPrivileged(final String number) {
        viewHandler.showMessage(R.string.cannot_call);
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onCallConnected(final CallInfo info) {
        DebugLog.d(new Throwable(), "eventCallStateConnected() called.");
        if (info == null) {
            return StateResult.NOT_CHANGE;
        }
        stopConnectWait();

        // The last incoming log entry is re-marked INCOMING_CALL only for PSTN calls, and only if
        // one exists.
        if (info.getTalkState() == TALK_STATE.PSTN && model.getLastIncomingData() != null) {
            model.updateCallLogStatus(model.getLastIncomingData(), CALL_LOG_STATUS.INCOMING_CALL);
        }
        // Ringing stops before the view is told of the connection. Audio mode and the talking
        // screen are then set, and RSSI notifications are enabled before TALKING is returned.
        stopRinging();
        viewHandler.onCallConnected();
        model.setFrCallLogSaveFlg(false);
        setAudioModeInCommunication2();
        viewHandler.changeScreen(ScreenId.PHONE_TALKING);
        model.setRssiNotifyEnabled(true);
        return StateResult.TALKING;
    }

    @Override
    public StateResult onRemoteCallerId() {
        DebugLog.d(new Throwable(), "eventRemoteStateCallerid() called.");
        if (callInterface.getCallInfo(0) == null) {
            return StateResult.NOT_CHANGE;
        }

        // The caller ID event rings with the pattern from getRingPattern, saves a missed call log
        // entry and refreshes the view. The bell event below only rings.
        playRingTone(callInterface.getCallInfo(0), getRingPattern());
        saveMissedCallLog();
        viewHandler.refreshCallView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onRemoteBell() {
        DebugLog.d(new Throwable(), "eventRemoteStateBell() called.");
        if (callInterface.getCallInfo(0) == null) {
            return StateResult.NOT_CHANGE;
        }

        playRingTone(callInterface.getCallInfo(0), getRingPattern());
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onAnswer() {
        if (callInterface.getCallInfo(0) == null) {
            return StateResult.NOT_CHANGE;
        }

        // The next state is whatever answerCall decides for the top call.
        return answerCall(callInterface.getCallInfo(0));
    }

    @Override
    public StateResult onReject() {
        if (callInterface.getCallInfo(0) == null) {
            return StateResult.NOT_CHANGE;
        }
        // Rejecting finishes the top call but keeps this state.
        finishCall(callInterface.getCallInfo(0));
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onCancel() {
        // Cancel and off-hook share this check, leaving the tone alone while a hold alarm is
        // active.
        if (!hasHoldAlarm()) {
            model.stopTone();
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onTelephoneOffhook() {
        if (!hasHoldAlarm()) {
            model.stopTone();
        }
        return StateResult.NOT_CHANGE;
    }
    
    // True while any held call still has its hold alarm active; the tone must keep playing then.
    private boolean hasHoldAlarm() {
        // The count is reread on each pass and null slots are skipped. With no calls the loop is
        // skipped and false is returned.
        for (int i = 0; i < callInterface.getCountCallInfo(); i++) {
            final CallInfo call = callInterface.getCallInfo(i);
            if (call != null && call.isHoldAlarmFlag()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public StateResult onRemotePstnState() {
        // A PSTN state change is only forwarded through notifyCallState.
        notifyCallState();
        return StateResult.NOT_CHANGE;
    }

}
