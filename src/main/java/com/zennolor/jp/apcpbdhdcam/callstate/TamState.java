/*
 * Handles call events while the app is in the answering-machine (TAM) call state, as a
 * BaseCallState subclass whose handlers each return a StateResult: NOT_CHANGE keeps the state, and
 * values such as IDLE leave it. onTam sends a user command for the current call (slot 0 of
 * callInterface) and records it as the model's TamKind; onCallUpdated later reads that kind to act
 * on the result and resets it to NONE, so the two work as a request/response pair. Greeting
 * record, play and delete screens are driven by onCallConnected, onRemoteTamMessageEnd and
 * onRemoteTamMessageRes, which pick a step from the security TAM id held by viewHandler. The audio
 * handlers switch the model's speaker and Bluetooth headset flags, and onClose and onDisconnect
 * finish the current call and return to idle.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.TAM_KIND;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.DISCONNECTED_REASON;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TALK_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class TamState extends BaseCallState {
    /**
     * Log tag used by the Log.d calls here; the DebugLog calls pass "TAM" or no tag.
     */
    private String tag2 = "StateTam";

    // Common to STATE TAM
    // =============================================================

    /**
     * Called when UI "BACK" key pressed.
     * <p/>
     * Stops the TAM_DISCONNECT timer and disconnects the current call.
     */


    @Override
    public StateResult onBack() {
        Log.d(tag2, "eventUiBack");
        // The TAM_DISCONNECT timer is stopped before closing so no timeout stays pending after the
        // user leaves; IDLE is returned even when onClose found no call and returned NOT_CHANGE.
        model.stopTimer(TIMER_TYPE.TAM_DISCONNECT);
        onClose();
        return StateResult.IDLE;
    }


    /**
     * Called when the remote PSTN state changes.
     */


    @Override
    public StateResult onRemotePstnState() {
        DebugLog.d(new Throwable(), "eventRemoteStatePstnstate() called.");
        // The connect wait is stopped on any PSTN state change, but only an incoming PSTN call
        // (INCOM) moves the screen to the disconnect tab and sets the security TAM id to the
        // disconnect string, which the greeting handlers later compare against.
        stopConnectWait();
        if (callInterface.getPstnState() == PSTN_STATE.INCOM) {
            viewHandler.setSecurityTamId(R.string.disconnect);
            viewHandler.selectTab(UiEvent.DISCONNECT);
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onMissedCallNotifyRefresh() {
        // Missed-call notifications only save the log; the TAM session goes on.
        saveMissedCallLog();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onCallError(CallInfo callInfo) {
        // Call errors are ignored in this state; disconnection arrives through onCallInfo or
        // onConnectionReset instead.
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult dispatchEvent() {
        // Dispatch always reports TAM, so events keep being routed to this state.
        return StateResult.TAM;
    }

    /**
     * URIs are not accepted in TAM state.
     */

    @Override
    public StateResult onUriEvent(Uri uri) {
        // The URI is dropped and the user only sees a busy dialog.
        viewHandler.showDialogById(R.string.system_busy);
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onConnectionReset(CALL_RET_VAL reason) {
        // The alarm and error dialog fire only when the current call is a TAM access and a TAM
        // connection is still in progress (TamKind CONNECTING); error code E2_03_2 is shown in
        // every case, and the base class then decides the resulting state.
        CallInfo callInfo = callInterface.getCallInfo(0);
        if (callInfo != null && callInfo.isTamAccessFlag() && model.getTamKind() == TAM_KIND.CONNECTING) {
            playOusAlarm();
            viewHandler.showDialogById(R.string.error_string_02);
        }
        ViewManager.getInstance().showErrorCode(ErrorCode.E2_03_2, null);
        return super.onConnectionReset(reason);
    }

    /**
     * Called when a call has become idle.
     */

    @Override
    public StateResult onCallInfo(CallInfo curCall) {
        // A null event call or an empty slot 0 leaves nothing to compare, so the state is kept.
        if (curCall == null) {
            return StateResult.NOT_CHANGE;
        }
        if (callInterface.getCallInfo(0) == null) {
            return StateResult.NOT_CHANGE;
        }

        DebugLog.d("TAM", new Throwable(), "eventCallStateIdle() called.");
        model.stopTimer(TIMER_TYPE.TAM_DISCONNECT);
        // The comparison is taken before removeCallInfo so it reflects slot 0 as it stood when the
        // idle event arrived.
        boolean isCurrentDone = curCall.equals(callInterface.getCallInfo(0));
        removeCallInfo(curCall);

        if (isCurrentDone) {
            // A pending action takes precedence: call state and audio mode are reset first and its
            // result becomes the new state; a BUSY disconnect shows the call and starts closing;
            // any other reason returns to idle, while a non-current call ending keeps the state.
            if (hasPendingAction()) {
                clearCallState();
                setAudioModeNormal2();
                return runPendingAction();
            } else if (curCall.getDisconnectedReason() == DISCONNECTED_REASON.BUSY) {
                viewHandler.setCallInfo(curCall);
                return startClosing(curCall, true);
            }
            return returnToIdle();
        } else {
            return StateResult.NOT_CHANGE;
        }
    }

    @Override
    public StateResult onViewKey(UiEvent uiEvent) {
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onWifiConnected() {
        // CHANGE_BASE resets the call state and switches the selected base; CHANGE_OUS cancels and
        // disables registration before resetting; both leave to IDLE, and any other result keeps
        // TAM.
        int result = model.autoSelectBase();
        switch (result) {
            case ModelInterface.CHANGE_BASE:
                resetCallState(true, false);
                model.changeSelectBase();
                return StateResult.IDLE;

            case ModelInterface.CHANGE_OUS:
                callInterface.cancelRegisterTimer();
                callInterface.disableRegister();
                resetCallState(false, false);
                return StateResult.IDLE;

            default:
                return StateResult.NOT_CHANGE;
        }
    }

    @Override
    public StateResult onWiredHeadsetDisconnected() {
        // Removing the wired headset routes audio through onBluetooth, which turns the speaker off
        // and enables a detected Bluetooth headset, before the view is refreshed.
        onBluetooth();
        viewHandler.notifyDataReady();
        viewHandler.hideOnMainThread();
        return StateResult.NOT_CHANGE;
    }

    /**
     * Not an override; selects the speaker via onSpeaker and then refreshes the view in the same
     * way as onWiredHeadsetDisconnected.
     */
    public StateResult eventSpeakerAudioSelected() {
        onSpeaker();
        viewHandler.notifyDataReady();
        viewHandler.hideOnMainThread();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onWiredHeadsetConnected() {
        // An active Bluetooth headset wins over a newly plugged wired one, so nothing changes
        // then; otherwise the speaker is turned off with a dialog only if it was on.
        if (model.isBluetoothHeadset()) {
            return StateResult.NOT_CHANGE;
        }
        if (model.isSpeakerOn()) {
            model.setSpeakerOn(false);
            viewHandler.showDialogById(R.string.speaker_off);
        }
        viewHandler.hideOnMainThread();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBluetoothScoConnected() {
        // The headset flag is set only when a Bluetooth headset is detected, and the view is
        // hidden only when setBluetoothHeadset reports true.
        if (model.isDetectBluetoothHeadset()) {
            if (model.setBluetoothHeadset(true)) {
                viewHandler.hideOnMainThread();
            }
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onDisconnect() {
        // Unlike onClose, the call is finished without marking it as a self disconnect.
        CallInfo curInfo = callInterface.getCallInfo(0);
        if (curInfo == null) {
            return StateResult.NOT_CHANGE;
        }


        finishCall(curInfo);
        return returnToIdle();
    }

    @Override
    public StateResult onTamDisconnectTimer() {
        Log.d(tag2, "eventTimerTamDisconnect");
        // Timer expiry closes the call like onBack and returns IDLE whatever onClose returned.
        onClose();
        return StateResult.IDLE;
    }

    @Override
    public StateResult onTamNotifyRefresh() {
        DebugLog.d("TAM", new Throwable(), "eventRemoteStateTamMessagesWaiting() called.");
        viewHandler.hideOnMainThread();
        // The view is hidden first and the base class decides the resulting state.
        return super.onTamNotifyRefresh();
    }

    @Override
    public StateResult onRemoteTamMessageNum() {
        DebugLog.d("TAM", new Throwable(), "eventRemoteStateTamMessageNum() called.");
        viewHandler.hideOnMainThread();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onRemoteTamMessageEnd() {
        DebugLog.d("TAM", new Throwable(), "eventRemoteStateTamMessageEnd() called.");
        // On either greeting screen the security id picks the step: record-greeting plays the
        // greeting, locks the back key and requires a restart; any other id stops playback,
        // unlocks the back key and returns to the greeting tab. Outside those screens the TAM
        // start screen is shown.
        if (ScreenId.START_ANS_DEV_GREETING_RECORD == viewHandler.getScreenState() ||
                ScreenId.START_ANS_DEV_GREETING == viewHandler.getScreenState()) {
            if (viewHandler.getSecurityTamId() == R.string.greeting_menu_record_greeting) {
                viewHandler.playGreeting();
                viewHandler.setRestartRequired(true);
                viewHandler.setBackKeyInvalid(true);
            } else {
                viewHandler.stopGreeting();
                viewHandler.setRestartRequired(false);
                viewHandler.setBackKeyInvalid(false);
                viewHandler.selectTab(UiEvent.START_ANS_DEV_GREETING);
            }
            viewHandler.hideOnMainThread();
        } else {
            viewHandler.setView(ScreenId.TAM_START);
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onRemoteTamMessageRes() {
        // The response is matched as an exact string; null and unmatched strings change nothing.
        String result = callInterface.getTamMessageRes();
        DebugLog.d("TAM", new Throwable(), "eventRemoteStateTamMessageRes(): res = " + result);
        if (result == null) {
            return StateResult.NOT_CHANGE;
        }
        // Both single and full erase responses show the same erased dialog.
        if (result.equals("all_erase") || result.equals("erase")) {
            viewHandler.showDialogById(R.string.erased);
        } else if (result.equals("greeting_stop")) {
            Log.d(tag2, "greeting eventRemoteStateTamMessageRes() VIEW_KEY = " + viewHandler.getScreenState());
            // A greeting_stop while the record-greeting id is set is ignored; otherwise playback
            // stops and the back key is released before the tab switch.
            if (viewHandler.getSecurityTamId() != R.string.greeting_menu_record_greeting) {
                Log.d(tag2, "greeting eventRemoteStateTamMessageRes() Play Stop");
                viewHandler.setBackKeyInvalid(false);
                viewHandler.stopGreeting();
                try {
                    // wait(100) holds this object's monitor and pauses this thread about 100 ms
                    // between stopping the greeting and switching the tab; an interrupt only
                    // prints the trace and the steps go on.
                    synchronized (this) {
                        wait(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                viewHandler.selectTab(UiEvent.START_ANS_DEV_GREETING);
                viewHandler.hideOnMainThread();
            }
        } else if (result.equals("TamOgmControlOK")) {
            // TamOgmControlOK starts playback under the check-greeting id, or deletes the greeting
            // and moves to the disconnect tab under the pre-recorded id; under any other id it
            // does nothing.
            if (viewHandler.getSecurityTamId() == R.string.greeting_menu_check_greeting) {
                Log.d(tag2, "greeting eventRemoteStateTamMessageRes() Play");
                viewHandler.playGreeting();
            } else if (viewHandler.getSecurityTamId() == R.string.greeting_menu_pre_recorded) {
                Log.d(tag2, "greeting eventRemoteStateTamMessageRes() Delete");
                viewHandler.deleteGreeting();
                viewHandler.notifyActivityRefresh();
                viewHandler.setSecurityTamId(R.string.disconnect);
                viewHandler.selectTab(UiEvent.DISCONNECT);
            }
        } else if (result.equals("MemoryFull")) {
            Log.d(tag2, "greeting eventRemoteStateTamMessageRes() MemoryFull");
            // MemoryFull and the "Invarid" response each pass their own result code to the view
            // and keep the current screen.
            viewHandler.notifyGreetingResult(5);
        } else if (result.equals("Invarid")) {
            Log.d(tag2, "greeting eventRemoteStateTamMessageRes() Invalid");
            viewHandler.notifyGreetingResult(1);
        } else if (result.equals("OgmTimeEndOk")) {
            // OgmTimeEndOk switches the security id to check-greeting, selects the play tab and
            // then the record tab, and plays the recorded greeting back, so the later greeting
            // handlers treat the screen as checking rather than recording.
            Log.d(tag2, "greeting eventRemoteStateTamMessageRes() TimeEnd");
            Log.d(tag2, "greeting eventRemoteStateTamMessageRes() Record Stop");
            viewHandler.setBackKeyInvalid(false);
            viewHandler.showDialogById(R.string.greeting_menu_check_greeting);
            viewHandler.setSecurityTamId(R.string.greeting_menu_check_greeting);
            viewHandler.selectTab(UiEvent.SECURITY_PLAY_GREETING);
            viewHandler.selectTab(UiEvent.START_ANS_DEV_GREETING_RECORD);
            viewHandler.playGreeting();
            viewHandler.hideOnMainThread();
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBaseReconnect() {
        CallInfo callInfo = callInterface.getCallInfo(0);
        // Same alarm condition as onConnectionReset, but no error code is shown before the base
        // class handles the reconnect.
        if (callInfo != null && callInfo.isTamAccessFlag() && model.getTamKind() == TAM_KIND.CONNECTING) {
            playOusAlarm();
            viewHandler.showDialogById(R.string.error_string_02);
        }
        return super.onBaseReconnect();
    }


    // Select line
    @Override
    public StateResult onInfoSelected(CallInfo info) {
        // A null selection is ignored; if setCallInfo throws, the selected call is left untouched.
        if (info == null) {
            return StateResult.NOT_CHANGE;
        }

        try {
            callInterface.setCallInfo(info);
        } catch (ModelException e) {
            e.printStackTrace();
            return StateResult.NOT_CHANGE;
        }

        // A PSTN call only gets its incoming log saved; a call in any other talk state is
        // finished.
        if (info.getTalkState() == TALK_STATE.PSTN) {
            saveIncomingCallLog(info);
        } else {
            finishCall(info);
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onTam(UiEvent item) {
        DebugLog.d("TAM", new Throwable(), "eventUiTam(): item = " + item.toString() +
                " getTamKind() = " + model.getTamKind().toString() +
                " getTransactionState() = " + callInterface.getTransactionState().toString());
        // Commands are dropped while the telephone is busy, before any TamKind change.
        if (isTelephoneBusy()) {
            return StateResult.NOT_CHANGE;
        }
        // While paused, ERASE and PAUSE_ERASE_RELEASE are only recorded and carried out on the next call update
        if (model.getTamKind() == TAM_KIND.PAUSE_ERASE) {
            // With TamKind PAUSE_ERASE, which lasts until the next call update or connect, ERASE
            // and PAUSE_ERASE_RELEASE become *_CALLED markers that onCallUpdated runs once the
            // pause succeeds; other items fall through and are rejected by the checks below, since
            // the kind is not NONE.
            switch (item) {
                case ERASE:
                    model.setTamKind(TAM_KIND.PAUSE_ERASE_CALLED);
                    return StateResult.NOT_CHANGE;
                case PAUSE_ERASE_RELEASE:
                    model.setTamKind(TAM_KIND.PAUSE_RELEASE_CALLED);
                    return StateResult.NOT_CHANGE;
            }
        }
        // Commands go out only while no other transaction runs (IDLE or DISCONNECT).
        if (callInterface.getTransactionState() != TRANSACTION_STATE.IDLE && callInterface.getTransactionState() != TRANSACTION_STATE.DISCONNECT) {
            return StateResult.NOT_CHANGE;
        }
        // Only one command may be outstanding: TamKind stays non-NONE until onCallUpdated or
        // onCallConnected resets it.
        if (model.getTamKind() != TAM_KIND.NONE) {
            return StateResult.NOT_CHANGE;
        }
        if (callInterface.getCallInfo(0) == null) {
            return StateResult.NOT_CHANGE;
        }
        // Each case sends its command for the call in slot 0 and then records the matching TamKind
        // so onCallUpdated knows how to read the result.
        switch (item) {
            case ERASE:
                callInterface.eraseTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.ERASE);
                viewHandler.hideOnMainThread();
                break;
            case PAUSE_ERASE_RELEASE:
                callInterface.unPauseTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.PAUSE_ERASE_RELEASE);
                viewHandler.hideOnMainThread();
                break;
            case PLAY_MESSAGES:
                // Playback is new-only when new messages exist: with 3 new, playNewTam and
                // NEW_PLAY; with 0, playAllTam and ALL_PLAY.
                if (callInterface.getTamMessageNew() > 0) {
                    callInterface.playNewTam(callInterface.getCallInfo(0));
                    model.setTamKind(TAM_KIND.NEW_PLAY);
                } else {
                    callInterface.playAllTam(callInterface.getCallInfo(0));
                    model.setTamKind(TAM_KIND.ALL_PLAY);
                }
                viewHandler.hideOnMainThread();
                break;
            case ERASE_ALL_MESSAGES:
                callInterface.allEraseTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.ALL_ERASE);
                viewHandler.hideOnMainThread();
                break;
            case ANSWER_ON:
                callInterface.answerOnTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.ANSWER_ON);
                viewHandler.hideOnMainThread();
                break;
            case ANSWER_OFF:
                callInterface.answerOffTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.ANSWER_OFF);
                viewHandler.hideOnMainThread();
                break;
            case SKIP:
                callInterface.skipTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.SKIP);
                viewHandler.hideOnMainThread();
                break;
            case REPEAT:
                callInterface.repeatTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.REPEAT);
                viewHandler.hideOnMainThread();
                break;
            case STOP:
                callInterface.stopTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.STOP);
                viewHandler.hideOnMainThread();
                break;
            case PAUSE_ERASE:
                callInterface.pauseTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.PAUSE_ERASE);
                viewHandler.hideOnMainThread();
                break;
            case SECURITY_RECORD_GREETING:
                callInterface.greetingRecordTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.SECURITY_RECORD_GREETING);
                viewHandler.hideOnMainThread();
                break;
            case SECURITY_PLAY_GREETING:
                callInterface.greetingPlayTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.SECURITY_PLAY_GREETING);
                viewHandler.hideOnMainThread();
                break;
            case SECURITY_DELETE_GREETING:
                callInterface.greetingDeleteTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.SECURITY_DELETE_GREETING);
                viewHandler.hideOnMainThread();
                break;
            case SECURITY_STOP_GREETING:
                callInterface.greetingStopTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.SECURITY_STOP_GREETING);
                viewHandler.hideOnMainThread();
                break;
            default:
                // Items that are not TAM commands are logged and leave TamKind unchanged.
                logError("Illegal item:" + item);
                break;
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onCallPrivileged(String uri) {
        // Calls cannot be placed from this state; only a dialog is shown.
        viewHandler.showDialogById(R.string.cannot_call);
        return StateResult.NOT_CHANGE;
    }

    // ====================================================================

    @Override
    public StateResult onClose() {
        // With no current call there is nothing to close and the state is kept.
        CallInfo curInfo = callInterface.getCallInfo(0);
        if (curInfo == null) {
            return StateResult.NOT_CHANGE;
        }


        // The self-disconnect flag is set before finishCall so the finished call records that this
        // side ended it.
        curInfo.setSelfDisconnect(true);

        finishCall(curInfo);
        return returnToIdle();
    }


    // ====================================================================


    @Override
    public StateResult onCallConnected(CallInfo curCall) {
        if (curCall == null) {
            return StateResult.NOT_CHANGE;
        }

        TRANSACTION_STATE state = callInterface.getTransactionState();
        Log.d(tag2, "eventCallStateConnected() mViewKey=" + viewHandler.getScreenState()
                + " TransactionState=" + state);
        // The disconnect timer and connect wait are stopped as soon as the call is up.
        model.stopTimer(TIMER_TYPE.TAM_DISCONNECT);
        stopConnectWait();
        // A TAM_CONTROL transaction is set to IDLE both locally and in callInterface, so the check
        // below treats it as idle.
        if (TRANSACTION_STATE.TAM_CONTROL == state) {
            state = TRANSACTION_STATE.IDLE;
            callInterface.setTransactionState(state);
        }

        // Only a TAM-access call with an idle transaction goes on; TamKind returns to NONE so
        // onTam accepts commands again.
        if (TRANSACTION_STATE.IDLE == state && curCall.isTamAccessFlag()) {
            model.setTamKind(TAM_KIND.NONE);
            if (ScreenId.START_ANS_DEV_GREETING == viewHandler.getScreenState()) {
                // On the greeting screen the back key is locked first; only the check-greeting
                // branch unlocks it.
                viewHandler.setBackKeyInvalid(true);
                switch (viewHandler.getSecurityTamId()) {
                    case R.string.greeting_menu_record_greeting:    // Record Greeting
                        Log.d(tag2, "eventCallStateConnected() Record Greeting");
                        try {
                            // A half-second pause comes before the record tabs are selected; an
                            // interrupt just ends the pause early.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {

                        }
                        viewHandler.selectTab(UiEvent.SECURITY_RECORD_GREETING);
                        viewHandler.selectTab(UiEvent.START_ANS_DEV_GREETING_RECORD);
                        break;
                    // Check-greeting selects the play tab, then the record tab, requires a restart
                    // and unlocks the back key.
                    case R.string.greeting_menu_check_greeting: // Record Play
                        Log.d(tag2, "eventCallStateConnected() Record Play");
                        viewHandler.selectTab(UiEvent.SECURITY_PLAY_GREETING);
                        viewHandler.selectTab(UiEvent.START_ANS_DEV_GREETING_RECORD);
                        viewHandler.setRestartRequired(true);
                        viewHandler.setBackKeyInvalid(false);
                        break;
                    // Delete selects only the delete tab, and the back key stays locked.
                    case R.string.greeting_menu_pre_recorded:   // Record Delete
                        Log.d(tag2, "eventCallStateConnected() Record Delete");
                        viewHandler.selectTab(UiEvent.SECURITY_DELETE_GREETING);
                        break;
                    default:    // Record Other
                        Log.d(tag2, "eventCallStateConnected() Record Other");
                        break;
                }
            } else {
                // Outside the greeting screen a connected TAM call shows the TAM start screen.
                Log.d(tag2, "eventCallStateConnected() Tam Start");
                viewHandler.setView(ScreenId.TAM_START);
            }
        }
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onSpeaker() {
        // A detected Bluetooth headset is switched off, and the speaker is turned on with a dialog
        // only if it was off, so repeated selection shows the dialog once.
        if (model.isDetectBluetoothHeadset()) {
            model.setBluetoothHeadset(false);
        }
        if (!model.isSpeakerOn()) {
            model.setSpeakerOn(true);
            viewHandler.showDialogById(R.string.speaker_on);
        }
        viewHandler.hideOnMainThread();
        return StateResult.NOT_CHANGE;
    }

    /**
     * The call argument is unused; only the view's greeting is deleted.
     */
    public StateResult eventGreetingDeleted(CallInfo curCall) {
        viewHandler.deleteGreeting();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBluetoothScoDisconnected() {
        // After SCO drops, both the Bluetooth and speaker flags end up off, with a dialog only if
        // the speaker was on.
        if (model.isDetectBluetoothHeadset()) {
            model.setBluetoothHeadset(false);
        }
        if (model.isSpeakerOn()) {
            model.setSpeakerOn(false);
            viewHandler.showDialogById(R.string.speaker_off);
        }
        viewHandler.hideOnMainThread();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBluetooth() {
        // Mirror of onSpeaker: the speaker goes off with a dialog if it was on, and a detected
        // headset is enabled.
        if (model.isSpeakerOn()) {
            model.setSpeakerOn(false);
            viewHandler.showDialogById(R.string.speaker_off);
        }
        if (model.isDetectBluetoothHeadset()) {
            model.setBluetoothHeadset(true);
        }
        viewHandler.hideOnMainThread();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onCallUpdated(CallInfo curCall) {
        if (curCall == null) {
            return StateResult.NOT_CHANGE;
        }
        DebugLog.d("TAM", new Throwable(), "eventCallStateCallUpdated(): getCallResult() = " + curCall.getCallResult() +
                " getTamKind() = " + model.getTamKind().toString());
        // A non-zero result is an error: a busy dialog is shown and TamKind reset, so any command
        // waiting on it, deferred ones included, is dropped.
        if (curCall.getCallResult() == 0) {//Success
            // After a successful play request the message count is cleared and the play screen is
            // shown.
            if (model.getTamKind() == TAM_KIND.NEW_PLAY ||
                    model.getTamKind() == TAM_KIND.ALL_PLAY) {
                callInterface.setTamMessageNum(0);
                viewHandler.setView(ScreenId.TAM_PLAY);
                model.setTamKind(TAM_KIND.NONE);
            } else if (model.getTamKind() == TAM_KIND.PAUSE_ERASE_CALLED) { //ERASE was pressed while the Tam was paused
                // A deferred command is sent now and its kind recorded, so the next update settles
                // it: PAUSE_ERASE, then ERASE pressed gives PAUSE_ERASE_CALLED, a success gives
                // eraseTam and ERASE, and the next success gives NONE.
                callInterface.eraseTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.ERASE);
            } else if (model.getTamKind() == TAM_KIND.PAUSE_RELEASE_CALLED) { //PAUSE ERASE RELEASE was pressed while the Tam was paused
                callInterface.unPauseTam(callInterface.getCallInfo(0));
                model.setTamKind(TAM_KIND.PAUSE_ERASE_RELEASE);
            } else {
                // Answer on or off gets a confirmation dialog; every other kind is just reset to
                // NONE.
                if (model.getTamKind() == TAM_KIND.ANSWER_ON) {
                    viewHandler.showDialogById(R.string.answer_on);
                } else if (model.getTamKind() == TAM_KIND.ANSWER_OFF) {
                    viewHandler.showDialogById(R.string.answer_off);
                }
                model.setTamKind(TAM_KIND.NONE);
            }
        } else {    //Error
            viewHandler.showDialogById(R.string.system_busy);
            model.setTamKind(TAM_KIND.NONE);
        }
        return StateResult.NOT_CHANGE;
    }

}
