/*
 * Handles events while an outgoing call is being placed, with each handler returning a StateResult
 * that names the next state, NOT_CHANGE meaning stay. The audio-route handlers (speaker, receiver,
 * Bluetooth, wired headset) only adjust the shared model flags and refresh the audio view, so they
 * never leave this state. Call-progress events move on: onCallConnected goes to TALKING,
 * onDisconnect and a main-call onCallInfo go through startClosing, onBack goes through
 * returnToIdle, and onWifiConnected goes to IDLE when the model picks another base. The current
 * call is read from index 0 of callInterface, and onTalk reads a second one from index 1.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.INFO_KIND;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TALK_STATE;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * 発信中状態
 */
public class CallingState extends BaseCallState {

    //########################################UI Action Event(A)######################################################################################

    @Override
    public StateResult onSpeaker() {
        // Speaker output replaces Bluetooth routing, but the Bluetooth flag is touched only when a
        // headset is detected.
        if(model.isDetectBluetoothHeadset()){
            model.setBluetoothHeadset(false);
        }

        // The toast is shown only on an actual change, so pressing the speaker button twice gives
        // a single toast.
        if (!model.isSpeakerOn()) {
            model.setSpeakerOn(true);
            viewHandler.showToast(R.string.speaker_on);
        }

        // Choosing a route from the UI also clears a user mute; the system mute set in
        // onRemoteOutgoingNum is a separate flag.
        if (model.isMicMutedForUser()) {
            model.setMicMutedForUser(false);
        }
        // The audio view is refreshed even when no flag changed.
        viewHandler.updateAudioView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onReceiver() {
        // Mirrors onSpeaker: Bluetooth off when detected, speaker off with a toast only if it was
        // on, then the user mute is cleared.
        if(model.isDetectBluetoothHeadset()){
            model.setBluetoothHeadset(false);
        }

        if (model.isSpeakerOn()) {
            model.setSpeakerOn(false);
            viewHandler.showToast(R.string.speaker_off);
        }

        if (model.isMicMutedForUser()) {
            model.setMicMutedForUser(false);
        }
        viewHandler.updateAudioView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBluetoothScoDisconnected() {
        // Falls back to the receiver route when the SCO link drops, then closes the audio menu;
        // onReceiver already refreshed the audio view once.
        onReceiver();
        viewHandler.closeAudioMenu();
        viewHandler.updateAudioView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBluetooth() {
        // Bluetooth takes over from the speaker; the order matters only for the toast, which is
        // shown before the Bluetooth flag is set.
        if (model.isSpeakerOn()) {
            model.setSpeakerOn(false);
            viewHandler.showToast(R.string.speaker_off);
        }

        // With no headset detected, this handler only turns the speaker off and clears the mute.
        if(model.isDetectBluetoothHeadset()){
            model.setBluetoothHeadset(true);
        }

        if (model.isMicMutedForUser()) {
            model.setMicMutedForUser(false);
        }
        viewHandler.updateAudioView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onWiredHeadsetConnected() {
        // A wired headset is ignored while Bluetooth is the active route, leaving the speaker and
        // the view untouched.
        if (model.isBluetoothHeadset()) {
            return StateResult.NOT_CHANGE;
        }

        // Plugging in a headset turns the speaker off, but unlike the route buttons it leaves the
        // user mute unchanged.
        boolean beforeSpeakerOn = model.isSpeakerOn();
        if (beforeSpeakerOn) {
            model.setSpeakerOn(false);
            viewHandler.showToast(R.string.speaker_off);
        }
        viewHandler.updateAudioView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onBluetoothScoConnected() {
        if(model.isDetectBluetoothHeadset()){
            // The view is refreshed only when setBluetoothHeadset reports success; with no headset
            // detected nothing happens at all.
            boolean result = model.setBluetoothHeadset(true);
            if(result){
                viewHandler.updateAudioView();
            }
        }

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onWiredHeadsetDisconnected() {
        // Unplugging a wired headset reuses the Bluetooth route, which turns the speaker off and
        // selects Bluetooth only if a headset is detected.
        onBluetooth();
        viewHandler.closeAudioMenu();
        viewHandler.updateAudioView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onDisconnect() {
        // Index 0 holds the outgoing call; with no call there, the event is ignored.
        CallInfo callInfo = callInterface.getCallInfo(0);

        if (callInfo == null) {
            return StateResult.NOT_CHANGE;
        }

        // The call is ended and the dialog shown before startClosing picks the next state; false
        // is passed here, while the remote-end path in onCallInfo passes true.
        finishCall(callInfo); // 切断

        viewHandler.showDisconnectDialog(callInfo); // 切断ダイアログ表示

        return startClosing(callInfo, false); // Closing状態に変更
    }

    @Override
    public StateResult onTalk() {
        // Talk acts only when the outgoing call is an intercom call; it then ends that call and
        // joins the line call according to the PSTN state.
        final CallInfo intercomCallInfo = callInterface.getCallInfo(0);
        if (intercomCallInfo == null) {
            return StateResult.NOT_CHANGE;
        }

        if(intercomCallInfo.getTalkState() != TALK_STATE.INTERCOM) {
            DebugLog.d(new Throwable(), "eventUiTalk() Outgoing call is not INTERCOM call. ignore.");
            return StateResult.NOT_CHANGE;
        }

        // INCOM answers the waiting call at index 1, TALK barges in unless isOwnHandset is true,
        // HOLD unholds and TAM barges in. Each branch must finish the intercom call first, and if
        // finishCall returns false the state stays. For example, INCOM with a call count of 1 has
        // no second call to answer, so nothing happens.
        switch (callInterface.getPstnState()) {
            case INCOM:
                if (callInterface.getCountCallInfo() <= 1) {
                    return StateResult.NOT_CHANGE;
                }
                if (!finishCall(intercomCallInfo)) {
                    return StateResult.NOT_CHANGE;
                }
                return answerCall(callInterface.getCallInfo(1));
            case TALK:
                if (isOwnHandset()) {
                    // On its own handset it breaks out and returns NOT_CHANGE without ending the
                    // intercom call.
                    break;
                }
                if (!finishCall(intercomCallInfo)) {
                    return StateResult.NOT_CHANGE;
                }
                return bargeInCall();
            case HOLD:
                if (!finishCall(intercomCallInfo)) {
                    return StateResult.NOT_CHANGE;
                }
                return unholdCall();
            case TAM:
                if (!finishCall(intercomCallInfo)) {
                    return StateResult.NOT_CHANGE;
                }
                return bargeInCall();
            default:
                break;
        }

        return StateResult.NOT_CHANGE;
    }


    //########################################UI Action Event(A)######################################################################################


    //########################################Message Receive Event(C)#################################################################################

    @Override
    public StateResult onCallPrivileged(String callId) {
        // Any privileged call request is refused with a toast while dialing.
        viewHandler.showToast(R.string.cannot_call);
        return StateResult.NOT_CHANGE;
    }

    //########################################Message Receive Event(C)#################################################################################


    //########################################Receive Message Event(F)#################################################################################

    @Override
    public StateResult onCallConnected(CallInfo callInfo) {
        if (callInfo == null) {
            return StateResult.NOT_CHANGE;
        }
        // 相手端末からの応答待機中と待ちうけ中の呼び出し音を止める
        stopRinging();

        // コネクト待機ダイアログを非表示
        stopConnectWait();

        // A line (PSTN) call whose info kind is CALL gets the PSTN talk view; every other
        // connected call, intercom included, gets the general talk view.
        if (callInfo.getTalkState() == TALK_STATE.PSTN && callInfo.getInfoKind() == INFO_KIND.CALL) {
            viewHandler.updatePstnTalkView();
        } else {
            viewHandler.updateTalkView();
        }

        // Audio is put into communication mode before the talking screen opens and RSSI
        // notification is enabled; the result then switches the state to TALKING.
        setAudioModeInCommunication2();

        //通話中画面へ遷移
        viewHandler.changeScreen(ScreenId.PHONE_TALKING);

        model.setRssiNotifyEnabled(true);

        return StateResult.TALKING;
    }

    @Override
    public StateResult onOutgoingRinging(CallInfo callInfo) {
        if (callInfo == null) {
            return StateResult.NOT_CHANGE;
        }

        // Each ringing notification shows the calling screen and starts the ringback without
        // changing state.
        viewHandler.changeScreen(ScreenId.PHONE_CALLING); // 発信中画面へ変更

        // 呼び出し先からの呼び出し音鳴動中と応答待機中呼び出し音
        playIntRingBack();

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onRemotePstnState() {
        // A change on the remote PSTN line is passed on through notifyCallState and reflected in
        // the audio view, keeping the state.
        notifyCallState();
        viewHandler.updateAudioView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onMissedCallNotifyRefresh() {
        saveMissedCallLog();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onCallError(CallInfo callInfo) {
        // Call errors are ignored here and the state stays CALLING.
        return StateResult.NOT_CHANGE;
    }

    //########################################Receive Message Event(F)#################################################################################


    //########################################State Event(G)###########################################################################################

    @Override
    public StateResult dispatchEvent() {
        // Returns CALLING, the result that names this state.
        return StateResult.CALLING;
    }

    @Override
    public StateResult onUriEvent(Uri uri) {
        // New URI requests are refused with a busy toast while a call is being placed.
        viewHandler.showToast(R.string.system_busy);
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onWifiConnected() {
        // CHANGE_BASE resets the call state with true and reselects the base; CHANGE_OUS cancels
        // and disables registration, then resets with false. Both end on the dial screen in IDLE,
        // and any other value keeps the state.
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

        viewHandler.changeScreen(ScreenId.START_DIAL); // 発信画面の表示
        return StateResult.IDLE;
    }

    @Override
    public StateResult onBack() {
        // With no call at index 0, back is ignored.
        CallInfo callInfo = callInterface.getCallInfo(0);

        if (callInfo == null) {
            return StateResult.NOT_CHANGE;
        }

        // 自分自身で切断したことをセット
        callInfo.setSelfDisconnect(true);

        // Unlike onDisconnect, back ends the call and goes straight to idle, without the
        // disconnect dialog or the Closing state.
        finishCall(callInfo);
        return returnToIdle();
    }

    @Override
    public StateResult onKeypad() {
        // Refreshes the audio view, then lets the base class handle the keypad event and decide
        // the result.
        viewHandler.updateAudioView();
        return super.onKeypad();
    }

    @Override
    public StateResult onRemoteOutgoingNum() {
        // Uses the system mute, separate from the user mute that the route handlers clear, then
        // redraws the talk view.
        model.setMicMutedForSystem(true, 1000L);
        viewHandler.updateTalkView();
        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onConfigReceived() {
        // Refreshes the audio view before the base class processes the received config and decides
        // the result.
        viewHandler.updateAudioView();
        return super.onConfigReceived();
    }

    @Override
    public StateResult onBaseReconnect() {
        // Plays the alarm, returns to the dial screen and shows the error toast before the base
        // class decides the next state.
        playOusAlarm();
        viewHandler.changeScreen(ScreenId.START_DIAL);
        viewHandler.showToast(R.string.error_string_02);
        return super.onBaseReconnect();
    }

    @Override
    public StateResult onInfoSelected(CallInfo callInfo) {
        // The new call is stored first, and if storing throws it is logged and ignored. A line
        // (PSTN) call is kept and logged as incoming, while any other second call is ended at
        // once.
        if (callInfo == null) {
            return StateResult.NOT_CHANGE;
        }

        try {
            callInterface.setCallInfo(callInfo);
        } catch (ModelException e) {
            e.printStackTrace();
            return StateResult.NOT_CHANGE;
        }

        if (callInfo.getTalkState() == TALK_STATE.PSTN) {
            saveIncomingCallLog(callInfo);
        } else {
            // 2回線目が通常通話以外の場合は即切り
            finishCall(callInfo);
        }

        return StateResult.NOT_CHANGE;
    }

    @Override
    public StateResult onConnectionReset(CALL_RET_VAL ret) {
        // Same as onBaseReconnect, but it also shows the E2_03_2 dialog through ViewManager.
        playOusAlarm();
        viewHandler.changeScreen(ScreenId.START_DIAL); // 発信画面へ変更
        viewHandler.showToast(R.string.error_string_02);
        ViewManager.getInstance().showDialog(ErrorCode.E2_03_2, null);
        return super.onConnectionReset(ret);
    }

    @Override
    public StateResult onCallInfo(CallInfo info) {
        if (info == null) {
            return StateResult.NOT_CHANGE;
        }


        // Only a report for the main call at index 0 ends the dialing; a report for any other call
        // is just removed and the state stays.
        CallInfo mainCallInfo = callInterface.getCallInfo(0);
        if (mainCallInfo == null) {
            return StateResult.NOT_CHANGE;
        }

        // fromMainCall is computed before removeCallInfo runs, so the comparison uses the list as
        // it was.
        boolean fromMainCall = info.equals(mainCallInfo);
        removeCallInfo(info);

        if (fromMainCall) {
            // A pending action takes precedence: call state is cleared and the pending action's
            // result is returned instead of closing. Otherwise the disconnect dialog is shown and
            // startClosing is called with true.
            if (hasPendingAction()) {
                clearCallState();
                return runPendingAction();
            }
            viewHandler.showDisconnectDialog(info);
            return startClosing(info, true);
        }

        return StateResult.NOT_CHANGE;

    }

    //########################################State Event(G)###########################################################################################
}
