/*
 * Handles the events that arrive while a call is in progress, as one state of a call state
 * machine: each handler returns a StateResult, where NOT_CHANGE keeps this state and other values
 * or helper results move the machine on. Most handlers act on the current call from
 * callInterface.getCallInfo(0); index 1 and getPstnCallInfo(1) give a second, incoming or waiting
 * call. Digits entered during the call go through queueDtmfKey, which appends to the model's DTMF
 * queue and sends a key only when no transaction is running and no pause or flash wait timer is
 * active; onCallUpdated and onDtmfWaitEndTimer send the keys that waited. Dialed digits are also
 * appended to the model's dial string and, when FR log saving is on, to the pending FR call log
 * entry, while pooled FR entries are written to the call log on certain events. The audio handlers
 * switch between speaker, receiver and Bluetooth headset, and also clear the user mute.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.DIAL_KEY;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.model.TONE_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_AndroidSystem;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.DISCONNECTED_REASON;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.HOLD_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TALK_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.view.manager.CallState;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * dispatchEvent reports TALKING, and almost every handler returns NOT_CHANGE, so the machine stays
 * here unless a handler returns IDLE, SELECTING or the result of a base-class helper.
 */
public class TalkingStateHandler extends BaseCallState {

	@Override
	public StateResult onClose() {
		// setView runs only when another screen is showing; either way the call state is kept.
		if (viewHandler.getScreenState() != ScreenId.PHONE_TALKING) {
			viewHandler.setView(ScreenId.PHONE_TALKING);
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onListCallLog() {
		// While a second call occupies the line, a chosen log entry is ignored rather than dialed.
		if ( isTelephoneBusy() ) {
			return StateResult.NOT_CHANGE;
		}
		//履歴を得る
		CallLogData item = viewHandler.getCallLog();
		if ( item == null ) {
			return StateResult.NOT_CHANGE;
		}
		//発信番号を得る（0-9,*,#,p,P,R,F,カンマ以外を除去する）
		String dialNum = item.getDialNumber().replaceAll("[^0-9,pPRF#*]", "");
		// True only when FR log saving is on and nothing has been dialed yet in this call, so a
		// '+' can only be restored as the first character.
		boolean fixAddNumber = (model.isFrCallLogSave() && TextUtils.isEmpty(model.getDial()));
		//国際電話番号の場合
		boolean isInternationalPhoneNumber = item.getDialNumber().startsWith("+");
		//電話番号に「＋」を付加する
		if (fixAddNumber && isInternationalPhoneNumber) {
			// For example "+81-3" with an empty dial string gives "+813", and parseDialKeys turns
			// the leading '+' into PLUS.
			dialNum = "+" + dialNum;
		}
		//DTMF送信（まとめて送信）
		List<UiEvent> dialDigits = parseDialKeys(dialNum);
		// Every key goes through queueDtmfKey, so at most the first is sent at once; the rest wait
		// in the model's queue.
		for (UiEvent ev : dialDigits) {
			queueDtmfKey(ev);
		}
		if ( model.isFrCallLogSave() ) {
			CallLogData callLogSave = model.getCallLogSave();
			if (callLogSave != null){
				// Keeps the pending FR log entry's number in step with what was actually sent as
				// DTMF.
				callLogSave.setDialNumber(callLogSave.getDialNumber() + dialNum);
			}
		}	
		model.setDial( model.getDial() + dialNum );
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onRemotePstnState() {
		DebugLog.d(new Throwable(), "eventRemoteStatePstnstate() called.");
		// The call state is notified before the talk state change is handled, and the handler
		// stays in the talking state either way.
		notifyCallState();
		handleTalkStateChange(callInterface.getCallInfo(0));
		viewHandler.hideOnMainThread();
		
		return StateResult.NOT_CHANGE;
	}
	
	@Override
	public StateResult onRemoteTStateKind() {
		DebugLog.d(new Throwable(), "eventRemoteStateTstateKind() called.");
		
		handleTalkStateChange(callInterface.getCallInfo(0));
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}
	
	@Override
	public StateResult onRemoteCallerId() {
		DebugLog.d(new Throwable(), "eventRemoteStateCallerid() called.");

		// The missed call log is saved before the second PSTN call is checked, so it is saved even
		// when that call is null.
		saveMissedCallLog();
		CallInfo incoming = callInterface.getPstnCallInfo(1);
		if (incoming == null) {
			return StateResult.NOT_CHANGE;
		}
		// Pooled FR entries are written only when the caller ID is not a reminder; the pool is
		// cleared afterwards, so entries skipped for having neither number nor name are dropped
		// too.
		if (!incoming.isReminderFlag()) {
			// FR向けのバッファ内の着信履歴を登録
			for (CallLogData frc : model.getFrCallLogPools()) {
				String dialNumber = frc.getDialNumber();
				String name = frc.getName();
				// 番号も名前も無い履歴は登録しない
				if ("".equals(dialNumber) && name.equals("")) {
					continue;
				}
				model.insertCallLog(frc);
			}
			model.clearFrCallLogPools();
		}
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}
	
	@Override
	public StateResult onRemoteInvalid() {
		return StateResult.NOT_CHANGE;
	}
	
	@Override
	public StateResult onRemoteCidRetrieve() {
		DebugLog.d(new Throwable(), "eventRemoteStateCidretrieve() called.");
		
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}
	
	@Override
	public StateResult onCloseTimer() {
		// FR向けのバッファ内の発信履歴を登録
		for ( CallLogData frc : model.getFrCallLogPools() ){
			if (!TextUtils.isEmpty(frc.getDialNumber())){
				model.insertCallLog(frc);
			}
		}
		model.clearFrCallLogPools();

		viewHandler.hideOnMainThread();

		return super.onCloseTimer();
	}
	
	@Override
	public StateResult dispatchEvent() {
		return StateResult.TALKING;
	}

	@Override
	public StateResult onUriEvent(Uri uri) {
		// A URI request during a call is not acted on; only the busy dialog is shown.
		viewHandler.showDialogById(R.string.system_busy);
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onConnectionReset(CALL_RET_VAL call_ret_val) {
		//1. Save call start time of current file into model for call log
		model.setCallLogTime(viewHandler.getCurrentTime());
		//2. Change current screen to start dial screen
		viewHandler.setView(ScreenId.START_DIAL);
		//3. Show error code
		ViewManager.getInstance().showErrorCode(ErrorCode.E2_03_2,null);
		// After the log time and screen are reset, the base handler chooses the resulting state.
		return super.onConnectionReset(call_ret_val);
	}

	@Override
	public StateResult onCallInfo(CallInfo ci) {
		DebugLog.d(new Throwable(), "eventCallStateIdle() called.");
		
		if (ci == null) {
			return StateResult.NOT_CHANGE;
		}
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		// The comparison is made before removeCallInfo, so it reflects the call that was current
		// when the event arrived.
		boolean isCurrentCall = ci.equals(callInfo);
		
		removeCallInfo(ci);
		if (isCurrentCall) {
			finishCallLog();
			// A pending action takes precedence over any hold or closing handling once the current
			// call's log is finished.
			if (hasPendingAction()) {
				clearCallState();
				return runPendingAction();
			}
			// A call ended by hold with type TRANSFER (as started by onIntercom) leads to the
			// intercom selection screen, unless the line is busy; any other hold type returns to
			// idle.
			if (ci.getDisconnectedReason() == DISCONNECTED_REASON.HOLD) {
				switch (ci.getHoldType()) {
				case TRANSFER:
					if (isTelephoneBusy()) {
						return returnToIdle();
					}
					setAudioModeNormal2();
					viewHandler.setView(ScreenId.SELECT_LOCK_INTERCOM);
					return StateResult.SELECTING;
				default:
					return returnToIdle();
				}
			} else {
				viewHandler.setCallInfo(ci);
				// A normal end of the current call goes to the closing sequence;
				// onWifiDisconnected and onDisconnect pass false in the same place.
				return startClosing(ci, true);
			}
		} else {
			// A call other than the current one ended: ringing stops and the talking state is
			// kept; only a call-block disconnect shows the closing state, timed by the CLOSE
			// timer.
			stopRinging();
			if (ci.getDisconnectedReason() == DISCONNECTED_REASON.CALL_BLOCK) {
				// 着信拒否からの切断の時
				viewHandler.setCallInfo(ci);
				model.startTimer(TIMER_TYPE.CLOSE);
				viewHandler.setCallState(CallState.CLOSING);
			} else {
				viewHandler.setCallState(CallState.NON);
			}
			viewHandler.hideOnMainThread();
			viewHandler.refreshCallButtons();
			return StateResult.NOT_CHANGE;
		}
	}

	@Override
	public StateResult onViewKey(UiEvent e) {
		switch (e) {
			case TAB_PHONE:
				viewHandler.setView(ScreenId.DIAL_ADDVIEW);
				break;
			case TAB_CALL_LOG:
				// Opening the call log tab clears the new marks on all entries before the web API
				// callback and the screen change.
				model.updateAllNewOff();
				viewHandler.notifyWebApiCallback(UiEvent.TAB_INCOMING);
				viewHandler.setView(ScreenId.DIAL_CALL_LOG);
				break;
			default:
				break;
		}
		return StateResult.NOT_CHANGE;
	}
	
	@Override
	public StateResult onBoolEvent(boolean b) {
		if ( b ) {
			//Error on
			if (!model.isTimerStart(TIMER_TYPE.VOICE_QUALITY_ALARM)) {
				model.playTone(TONE_TYPE.VOICE_QUALITY_ALARM, null,null);
				model.startTimer(TIMER_TYPE.VOICE_QUALITY_ALARM);
			}
		} else {
			//Error off
			model.stopTimer(TIMER_TYPE.VOICE_QUALITY_ALARM);
		}

		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onWifiConnected() {
		// CHANGE_BASE resets the call state and switches base; CHANGE_OUS cancels and disables
		// registration; both end on the start dial screen with IDLE, and any other result keeps
		// the call.
		int ret = model.autoSelectBase();
		if (ret == model.CHANGE_BASE) {
			resetCallState(true,false);
			model.changeSelectBase();
		} else if (ret == model.CHANGE_OUS) {
			callInterface.cancelRegisterTimer();
			callInterface.disableRegister();
			resetCallState(false,false);
		} else {
			return StateResult.NOT_CHANGE;
		}
		viewHandler.setView(ScreenId.START_DIAL);
		return StateResult.IDLE;
	}

	@Override
	public StateResult onWiredHeadsetDisconnected() {
		// Routing falls back through onBluetooth, which turns the speaker off and selects the
		// Bluetooth headset only if one is detected.
		onBluetooth();
		viewHandler.notifyDataReady();
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onBluetoothScoDisconnected() {
		// Losing the Bluetooth audio link routes audio to the ear receiver.
		onReceiver();
		viewHandler.notifyDataReady();
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onWiredHeadsetConnected() {
		//disconnect SP
		if ( model.isBluetoothHeadset() ) {
			return StateResult.NOT_CHANGE;
		} else {
			if ( model.isSpeakerOn() ) {
				model.setSpeakerOn(false);
				viewHandler.showDialogById(R.string.speaker_off);
			}
		}
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onBluetoothScoConnected() {
		//connect HS
		if ( model.isDetectBluetoothHeadset() ) {
			if(model.setBluetoothHeadset(true)) {
				viewHandler.hideOnMainThread();
			}
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onWifiDisconnected() {
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		// For PSTN calls the configured wifi abort setting decides: 0 holds the call, when no
		// transaction is running, and keeps talking; 1 or any other value falls through to
		// disconnect, as do intercom, conference and unknown talk states.
		switch (callInfo.getTalkState()) {
		case PSTN:
			//PSTN
			switch (model.getWifiTalkAbortExec()) {
			case 0:
				//hold
				if (callInterface.getTransactionState() == TRANSACTION_STATE.IDLE) {
					if (callInterface.hold(callInfo, HOLD_TYPE.HOLD)) {
						viewHandler.setListLoaded(false);
						viewHandler.refreshCallView();
						viewHandler.hideOnMainThread();
					}
				}
				return StateResult.NOT_CHANGE;
			case 1:
				//disconnect
				break;
			default:
				logDebug("Illegal db wifi talk abort exec=" + model.getWifiTalkAbortExec());
				break;
			}
			break;
		// INTERCOM has no statements of its own and falls into the CONF case.
		case INTERCOM:
			//INTERCOM
		case CONF:
			//CONF
			break;
		default:
			//illegal
			logDebug("Illegal db wifi talk state=" + callInfo.getTalkState());
			break;
		}
		//disconnect
		finishCall(callInfo);
		viewHandler.setCallInfo(callInfo);
		return startClosing(callInfo, false);
	}

	@Override
	public StateResult onClear() {
		viewHandler.setCallState(CallState.NON);
		viewHandler.hideOnMainThread();
		viewHandler.refreshCallButtons();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onCwCloseTimer() {
		// The CW_CLOSE timer is started by onRemoteCallWaiting, and its expiry clears the pending
		// flag that the call waiting event set.
		viewHandler.setFirstSetupPending(false);
		viewHandler.hideOnMainThread();
		viewHandler.refreshCallButtons();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onDtmfWaitEndTimer() {
		//Timeout
		if(model.isDtmfDial() 
			&& callInterface.getTransactionState() == TRANSACTION_STATE.IDLE
			&& !model.isTimerStart(TIMER_TYPE.DTMF_PAUSE_WAIT_END)
			&& !model.isTimerStart(TIMER_TYPE.DTMF_FLASH_WAIT_END)){
			model.setMicMutedForDTMF(true, 0);
			callInterface.sendDTMF(callInterface.getCallInfo(0),model.getDtmfDial());
			// The sent key is recorded before it is removed, so onCallUpdated can tell whether a
			// pause or flash wait must follow.
			model.setLastSentDtmfDial(model.getDtmfDial());
			model.delDtmfDial();
			callInterface.setTransactionState(TRANSACTION_STATE.SENDDTMF);
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onVoiceQualityAlarmTimer() {
		//Timeout(keep)
		model.playTone(TONE_TYPE.VOICE_QUALITY_ALARM, null,null);
		model.startTimer(TIMER_TYPE.VOICE_QUALITY_ALARM);
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onMicUnmutedBySystem() {
		//enddialing
		DebugLog.d(new Throwable(), "eventRemoteStateEnddialing() called.");

		// The two calls run in this order, so the last setting applied is muted with the value
		// 1000.
		model.setMicMutedForSystem(false, 0);
		model.setMicMutedForSystem(true, 1000);
		
		viewHandler.refreshCallScreen();
		viewHandler.hideOnMainThread();
		
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onRemoteCallWaiting() {
		//callwaiting
		DebugLog.d(new Throwable(), "eventRemoteStateCallwaiting() called.");
		
		// CW_CLOSE is started here and stopped by onKeypad, onRecallFlash or an intercom switch in
		// handleTalkStateChange; each of those also clears the pending flag set below.
		model.startTimer(TIMER_TYPE.CW_CLOSE);
		saveCallWaitingLog();
		viewHandler.setFirstSetupPending(true);
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onConfigReceived() {
		//configget
		viewHandler.hideOnMainThread();
		return super.onConfigReceived();
	}
	
	@Override
	public StateResult onBaseReconnect() {
		// The log time is taken before the screen change and before the base handler chooses the
		// resulting state.
		model.setCallLogTime(viewHandler.getCurrentTime());
		viewHandler.setView(ScreenId.START_DIAL);
		return super.onBaseReconnect();
	}

	@Override
	public StateResult onInfoSelected(CallInfo info) {
		if(info == null){
			//error
			return StateResult.NOT_CHANGE;
		}
		// A selection the call interface rejects with ModelException leaves the state unchanged.
		try {
			callInterface.setCallInfo(info);
		} catch (ModelException e) {
			e.printStackTrace();
			return StateResult.NOT_CHANGE;
		}
		// Read after setCallInfo, so it reflects the current call once the selection has been
		// applied.
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		// Switching from a non-PSTN call to a PSTN call is handled as an incoming call: the
		// interrupt tone plays unless the line is busy, the incoming log is saved, and the CLOSE
		// timer is stopped so the closing sequence does not end the call.
		if (callInfo.getTalkState() != TALK_STATE.PSTN && info.getTalkState() == TALK_STATE.PSTN) {
			if (!isTelephoneBusy()) {
			   playInterruptTone();
			}
			saveIncomingCallLog(info);
			model.stopTimer(TIMER_TYPE.CLOSE);
			viewHandler.setCallState(CallState.INCOMING);
			viewHandler.hideOnMainThread();
		} else {
			finishCall(info);
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onViewKeyIgnored(UiEvent e) {
		// Keypad digits are ignored while a second call occupies the line.
		if (isTelephoneBusy()) {
			return StateResult.NOT_CHANGE;
		}
		//DTMF
		queueDtmfKey(e);			
		// The key is queued for DTMF first, then the local dial tone is played for it.
		model.clickDialButton(toDialKey(e), IF_AndroidSystem.DialToneDestination.FOR_TALKING);
		if ( model.isFrCallLogSave() ) {
			CallLogData callLogSave = model.getCallLogSave();
			if (callLogSave != null) {
				callLogSave.setDialNumber(callLogSave.getDialNumber() + toDialKey(e).getString());
			}
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onSelectIntercom() {
		//switchService
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		// A dialog is shown only for PSTN calls; in any other talk state the request has no
		// effect.
		if (callInfo.getTalkState() == TALK_STATE.PSTN) {
			viewHandler.showDialogById(R.string.cant_operate);
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onCallPrivileged(String value) {
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		// Only a PSTN call can take dialed digits; null or empty input is ignored.
		if (callInfo.getTalkState() != TALK_STATE.PSTN) {
			viewHandler.showDialogById(R.string.cannot_call);
		} else {
			if (value == null || value.equals("")) {
				return StateResult.NOT_CHANGE;
			} else {
				// Unlike onListCallLog, '+' is kept here; for example "03-1234-5678" becomes
				// "0312345678".
				String noHyphenVal = value.replaceAll("[^0-9,pP+RF#*]", "");
				List<UiEvent> dialDigits = parseDialKeys(noHyphenVal);
				for (UiEvent ev : dialDigits) {
					queueDtmfKey(ev);
				}
				
				if ( model.isFrCallLogSave() ) {
					CallLogData callLogSave = model.getCallLogSave();
					if (callLogSave != null){
						callLogSave.setDialNumber(callLogSave.getDialNumber() + noHyphenVal);
					}
				}	
				model.setDial( (model.getDial() + noHyphenVal) );
				viewHandler.hideOnMainThread();
			}
		}

		return StateResult.NOT_CHANGE;
	}
	
	/**
	 * split("") gives one-character strings, and each is matched against the DIAL_KEY strings; a
	 * character with no match is skipped, so empty input yields an empty list.
	 */
	private List<UiEvent> parseDialKeys( String dialString ) {
		List<UiEvent> dialDigits = new ArrayList<>();
		String[] temp = dialString.split("");
		UiEvent keyEvent;
		for( String item : temp ) {
			if ( item.equals(DIAL_KEY.KEY0.getString()) ) {
				keyEvent = UiEvent.KEY0;
			} else if ( item.equals(DIAL_KEY.KEY1.getString()) ) {
				keyEvent = UiEvent.KEY1;
			} else if ( item.equals(DIAL_KEY.KEY2.getString()) ) {
				keyEvent = UiEvent.KEY2;
			} else if ( item.equals(DIAL_KEY.KEY3.getString()) ) {
				keyEvent = UiEvent.KEY3;
			} else if ( item.equals(DIAL_KEY.KEY4.getString()) ) {
				keyEvent = UiEvent.KEY4;
			} else if ( item.equals(DIAL_KEY.KEY5.getString()) ) {
				keyEvent = UiEvent.KEY5;
			} else if ( item.equals(DIAL_KEY.KEY6.getString()) ) {
				keyEvent = UiEvent.KEY6;
			} else if ( item.equals(DIAL_KEY.KEY7.getString()) ) {
				keyEvent = UiEvent.KEY7;
			} else if ( item.equals(DIAL_KEY.KEY8.getString()) ) {
				keyEvent = UiEvent.KEY8;
			} else if ( item.equals(DIAL_KEY.KEY9.getString()) ) {
				keyEvent = UiEvent.KEY9;
			} else if ( item.equals(DIAL_KEY.KEY0.getString()) ) {
				keyEvent = UiEvent.KEY0;
			} else if ( item.equals(DIAL_KEY.KEY_ASTER.getString()) ) {
				keyEvent = UiEvent.KEY_ASTER;
			} else if ( item.equals(DIAL_KEY.KEY_SHARP.getString()) ) {
				keyEvent = UiEvent.KEY_SHARP;
			} else if ( item.equals(DIAL_KEY.PAUSE.getString()) ) {
				keyEvent = UiEvent.PAUSE;
			} else if ( item.equals(DIAL_KEY.PAUSE_SMALL.getString()) ) {
				keyEvent = UiEvent.PAUSE_SMALL;
			} else if ( item.equals(DIAL_KEY.PAUSE_COMMA.getString()) ) {
				keyEvent = UiEvent.PAUSE_COMMA;
			} else if ( item.equals(DIAL_KEY.PLUS.getString()) ) {
				keyEvent = UiEvent.PLUS;
			} else if ( item.equals(DIAL_KEY.RECALL_FLASH.getString()) ) {
				keyEvent = UiEvent.RECALL_FLASH;
			} else {
				continue;
			}
			dialDigits.add( keyEvent );
		}
		return dialDigits;
	}

	private void queueDtmfKey( UiEvent e ) {
		// busy is read before the new key is added, so a key that is added to an already non-empty
		// queue waits behind the earlier ones.
		boolean busy = model.isDtmfDial();
		model.addDtmfDial(toDialKey(e));
		// For example, queuing "123" while idle sends "1" and sets SENDDTMF; "2" and "3" then stay
		// queued until the transaction state returns to IDLE and onCallUpdated or
		// onDtmfWaitEndTimer sends them.
		if (callInterface.getTransactionState() == TRANSACTION_STATE.IDLE
				&& !busy
				&& !model.isTimerStart(TIMER_TYPE.DTMF_PAUSE_WAIT_END)
				&& !model.isTimerStart(TIMER_TYPE.DTMF_FLASH_WAIT_END)) {
			// The microphone is muted for the DTMF before the key is sent, and the key is removed
			// from the queue only after it is recorded as the last one sent.
			model.setMicMutedForDTMF(true, 0);
			callInterface.sendDTMF(callInterface.getCallInfo(0),model.getDtmfDial());
			model.setLastSentDtmfDial(model.getDtmfDial());
			model.delDtmfDial();
			callInterface.setTransactionState(TRANSACTION_STATE.SENDDTMF);
		}
	}

	// 通話種別（外線/内線/会議）が切り替わった時の処理
	private void handleTalkStateChange( CallInfo info ) {
		if (info == null) {
			return;
		}
		// Acts only once per change: the flag is cleared at the end, so a later event for the same
		// call does nothing here.
		if (info.isChangeTalkStateFlag()) {
			switch (info.getTalkState()) {
			case PSTN:
				switch (info.getBeforeTalkState()) {
				case INTERCOM:
					viewHandler.refreshCallScreen();
					break;
				default:
					break;
				}
				break;
			case INTERCOM:
				switch (info.getBeforeTalkState()) {
				case PSTN:
				case CONF:
					// Leaving PSTN or conference for intercom writes the FR logs, resets the call
					// log data and drops any call waiting information with its timer.
					saveFrCallLogs();
					model.setCallLogTime(viewHandler.getCurrentTime());
					model.setCallLogSaveFlg(false);
					model.clearLastCallLog();
					model.setCallWaitingData(null);
					info.clearCallWaitingInfo();
					model.stopTimer(TIMER_TYPE.CW_CLOSE);
					viewHandler.setFirstSetupPending(false);
					viewHandler.refreshCallScreen();
					viewHandler.setListLoaded(true);
					break;
				default:
					break;
				}
				break;
			case CONF:
				switch (info.getBeforeTalkState()) {
				case PSTN:
					// Going from PSTN to conference reloads the talking screen; from intercom, a
					// refresh is enough.
					viewHandler.setView(ScreenId.PHONE_TALKING);
					break;
				case INTERCOM:
					viewHandler.refreshCallScreen();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			info.setChangeTalkStateFlag(false);
		}
	}

	@Override
	public StateResult onDisconnect() {
		CallInfo ci = callInterface.getCallInfo(0);
		if (ci == null) {
			return StateResult.NOT_CHANGE;
		}
		// Marked as a self disconnect before finishCall, so the hang-up is recorded as coming from
		// this side.
		ci.setSelfDisconnect(true);
		finishCall(ci);
		finishCallLog();
		viewHandler.setCallInfo(ci);
		return startClosing(ci, false);
	}

	@Override
	public StateResult onBack() {
		viewHandler.setView(ScreenId.PHONE_TALKING);
		return StateResult.NOT_CHANGE;
	}
	
	@Override
	public StateResult onCallConnected(CallInfo info) {
		if(info == null){
			return StateResult.NOT_CHANGE;
		}
		// Connect waiting and ringing stop, and FR log saving is turned off once the call is
		// connected.
		stopConnectWait();
		stopRinging();
		
		viewHandler.refreshCallScreen();
		model.setFrCallLogSaveFlg(false);
		viewHandler.hideOnMainThread();
		
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onKeypad() {
		if (isTelephoneBusy()) {
			//Already call 2
			return StateResult.NOT_CHANGE;
		}
		// CW_CLOSE is stopped even when no PSTN call exists and the keypad screen is not opened.
		model.stopTimer(TIMER_TYPE.CW_CLOSE);
		CallInfo ci = callInterface.getPstnCallInfo(0);
		if (ci == null) {
			return StateResult.NOT_CHANGE;
		}
		viewHandler.setFirstSetupPending(false);
		viewHandler.setView(ScreenId.DIAL_ADDVIEW);
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onSpeaker() {
		//use load speaker
		if ( model.isDetectBluetoothHeadset() ) {
			model.setBluetoothHeadset(false);
		}
		if ( !model.isSpeakerOn() ) {
			model.setSpeakerOn(true);
			viewHandler.showDialogById(R.string.speaker_on);
		}
		//unmute
		if ( model.isMicMutedForUser() ) {
			model.setMicMutedForUser(false);
		}
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onReceiver() {
		//use ear speaker
		if ( model.isDetectBluetoothHeadset() ) {
			model.setBluetoothHeadset(false);
		}
		if ( model.isSpeakerOn() ) {
			model.setSpeakerOn(false);
			viewHandler.showDialogById(R.string.speaker_off);
		}
		//unmute
		if ( model.isMicMutedForUser() ) {
			model.setMicMutedForUser(false);
		}
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onBluetooth() {
		//use BTHS
		if ( model.isSpeakerOn() ) {
			model.setSpeakerOn(false);
			viewHandler.showDialogById(R.string.speaker_off);
		}
		if ( model.isDetectBluetoothHeadset() ) {
			model.setBluetoothHeadset(true);
		}
		//unmute
		if ( model.isMicMutedForUser() ) {
			model.setMicMutedForUser(false);
		}
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onCallUpdated(CallInfo info) {
		if(info == null){
			return StateResult.NOT_CHANGE;
		}
		// A non-zero call result marks the list as loaded before the DTMF chain below is handled.
		if ( info.getCallResult() != 0 ) {
			viewHandler.setListLoaded(true);
		}
		
		DIAL_KEY last = model.getLastSentDtmfDial();
		// The branches are checked in order: a pause just sent starts the pause wait with 3500, a
		// flash starts the flash wait with 900, otherwise the next queued key is sent when idle,
		// and with nothing to send the mic value depends on the call result.
		if (last == DIAL_KEY.PAUSE || last == DIAL_KEY.PAUSE_COMMA || last == DIAL_KEY.PAUSE_SMALL) {
			//PAUSE
			model.startTimer(TIMER_TYPE.DTMF_PAUSE_WAIT_END);
			model.setMicMutedForDTMF(true, 3500);
		} 
		else if(last == DIAL_KEY.RECALL_FLASH){
			//KEY_RECALL_FLASH 
			model.startTimer(TIMER_TYPE.DTMF_FLASH_WAIT_END);
			model.setMicMutedForDTMF(true, 900);
		}
		else if(model.isDtmfDial() 
			&& callInterface.getTransactionState() == TRANSACTION_STATE.IDLE){
			//待機中のDTMFを送信
			if(!model.isTimerStart(TIMER_TYPE.DTMF_PAUSE_WAIT_END)
			&& !model.isTimerStart(TIMER_TYPE.DTMF_FLASH_WAIT_END)){
				model.setMicMutedForDTMF(true, 0);
				callInterface.sendDTMF(callInterface.getCallInfo(0),model.getDtmfDial());
				model.setLastSentDtmfDial(model.getDtmfDial());
				model.delDtmfDial();
				callInterface.setTransactionState(TRANSACTION_STATE.SENDDTMF);
			}
		}
		else if ( info.getCallResult() != 0 ) {
			model.setMicMutedForDTMF(false, 0);
		} 
		else {
			model.setMicMutedForDTMF(true, 1000);
		}
		
		handleTalkStateChange(info);

		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onTalk() {
		//Ui.TALK
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		// Only an intercom call can take the PSTN line this way; PSTN and conference calls are
		// ignored.
		if (callInfo.getTalkState() != TALK_STATE.INTERCOM) {
			//PSTN
			//CONF
			DebugLog.d(new Throwable(), "eventUiTalk() Talking call is not INTERCOM call. ignore.");
			return StateResult.NOT_CHANGE;
		}
		// INCOM answers the second call; TAM always barges in; TALK barges in only for another
		// handset; HOLD unholds for another handset or cancels the transfer. If finishCall on the
		// intercom call fails, nothing changes.
		switch (callInterface.getPstnState()){
		case INCOM:
			if (!finishCall(callInfo)) {
				return StateResult.NOT_CHANGE;
			}
			return answerCall(callInterface.getCallInfo(1));
		case HOLD:
			// Stays -1 when the first dial handset entry is not numeric, so the owner comparison
			// below cannot match.
			int dialNumber = -1;
			try{
				dialNumber = Integer.parseInt(callInfo.getDialHandsetNumber().get(0));
			}
			catch (NumberFormatException e) {
				DebugLog.d(e, "getDialHandsetNumber = " + callInfo.getDialHandsetNumber().get(0));
			}
			if (!isOwnHandset() && callInterface.getOwnerHandsetNumber() != dialNumber) {
				if (!finishCall(callInfo)) {
					return StateResult.NOT_CHANGE;
				}
				return unholdCall();
			} else {
				if (callInterface.getTransactionState() == TRANSACTION_STATE.IDLE && !isTelephoneBusy()) {
					callInterface.transCancel(callInfo);
					if ( model.isMicMutedForUser() ) {
						model.setMicMutedForUser(false);
					}
				}
			}
			break;
		case TALK:
			if (!isOwnHandset()) {
				if (!finishCall(callInfo)) {
					return StateResult.NOT_CHANGE;
				}
				return bargeInCall();
			}
			break;
		case TAM:
			if (!finishCall(callInfo)) {
				return StateResult.NOT_CHANGE;
			}
			return bargeInCall();
		default:
			//illegal handset state
			break;
		}

		//nothing to do.
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onMute() {
		//callmute
		int resourceId = 0;
		// Toggles the user mute and shows the notice matching the new setting.
		if ( model.isMicMutedForUser() ) {
			model.setMicMutedForUser(false);
			resourceId = R.string.mute_off;
		} else {
			model.setMicMutedForUser(true);
			resourceId = R.string.mute_on;
		}
		viewHandler.showDialogById(resourceId);
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onHold() {
		//hold
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		if (isTelephoneBusy()) {
			return StateResult.NOT_CHANGE;
		}
		// The call is held only when no transaction is running; the user mute is cleared
		// afterwards either way, unless the line is busy.
		if (callInterface.getTransactionState() == TRANSACTION_STATE.IDLE) {
			if (callInterface.hold(callInfo, HOLD_TYPE.HOLD)) {
				viewHandler.setListLoaded(false);
				viewHandler.refreshCallView();
				viewHandler.hideOnMainThread();
			}
		}
		if ( model.isMicMutedForUser() ) {
			model.setMicMutedForUser(false);
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onRecallFlash() {
		//call new add
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		// The flash is queued like any DTMF key and its local tone is played before the FR log
		// entries are rotated.
		queueDtmfKey(UiEvent.RECALL_FLASH);
		model.clickDialButton(toDialKey(UiEvent.RECALL_FLASH), IF_AndroidSystem.DialToneDestination.FOR_TALKING);
		model.setMicMutedForUser(false);
		// The previous pending entry, if it has a number, is timestamped and either written at
		// once or pooled for later, depending on isCallLogSave.
		if ( model.isFrCallLogSave() ) {
			CallLogData callLog = model.getCallLogSave();
			if (model.isCallLogSave()) {
				if (callLog != null && !"".equals(callLog.getDialNumber())) {
					callLog.setTime(viewHandler.getCurrentTime());
					model.insertCallLog(callLog);
				}
			}
			else {
				if (callLog != null && !"".equals(callLog.getDialNumber())) {
					callLog.setTime(viewHandler.getCurrentTime());
					model.addFrCallLogPools(callLog);
				}
			}
			model.setFrCallLogSaveFlg(false);
			model.setCallLogSave(null);
		}
		model.setCallLogTime(viewHandler.getCurrentTime());
		model.clearLastCallLog();
		model.setFrCallLogSaveFlg(true);
		// A new empty outgoing entry starts the next FR number; later digits are appended to it by
		// the dialing handlers.
		CallLogData log = new CallLogData(0,"",CALL_LOG_STATUS.OUTGOING_CALL,System.currentTimeMillis(),0,"",false);
		model.setCallLogSave(log);

		// Only when both the waiting number and name are non-empty does the waiting call become
		// the caller: its log entry changes to an incoming call and becomes the last call log.
		if ((callInfo.getCallWaitingNumber() != null && !callInfo.getCallWaitingNumber().equals("")) && (callInfo.getCallWaitingName() != null && !callInfo.getCallWaitingName().equals(""))) {
			if (model.getCallWaitingData() != null) {
				model.updateCallLogStatus(model.getCallWaitingData(), CALL_LOG_STATUS.INCOMING_CALL);
			}
			callInfo.copyToCallerInfoFromCallWaitingInfo();
			model.stopTimer(TIMER_TYPE.CW_CLOSE);
			viewHandler.setFirstSetupPending(false);
			model.setLastCallLog(model.getCallWaitingData());
			model.setCallWaitingData(null);
		}

		viewHandler.refreshCallScreen();
		
		// The destination fields and dial string are cleared so the next dialing starts from
		// nothing.
		callInfo.setDestNumber("");
		callInfo.setDestName("");
		callInfo.setContactsId(-1);
		
		model.clearDial();
		viewHandler.hideOnMainThread();

		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onIntercom() {
		//call conversion
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		if (isTelephoneBusy()) {
			return StateResult.NOT_CHANGE;
		}
		if (callInterface.getTransactionState() == TRANSACTION_STATE.IDLE) {
			// Held with type TRANSFER; onCallInfo routes a call disconnected with reason HOLD and
			// this hold type to the intercom selection screen.
			if (callInterface.hold(callInfo, HOLD_TYPE.TRANSFER)) {
				viewHandler.setListLoaded(false);
				viewHandler.refreshCallView();
				viewHandler.hideOnMainThread();
			}
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onConference() {
		//conference
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		if (isTelephoneBusy()) {
			return StateResult.NOT_CHANGE;
		}
		// Conference is entered only when no transaction is running, and only then is the view
		// refreshed and the user mute cleared.
		if (callInterface.getTransactionState() == TRANSACTION_STATE.IDLE) {
			callInterface.enterConference(callInfo);
			
			viewHandler.refreshCallView();
			if ( model.isMicMutedForUser() ) {
				model.setMicMutedForUser(false);
			}
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onStopConference() {
		//conference off
		CallInfo callInfo = callInterface.getCallInfo(0);
		if (callInfo == null) {
			return StateResult.NOT_CHANGE;
		}
		if (isTelephoneBusy()) {
			return StateResult.NOT_CHANGE;
		}
		// Leaves the conference only when no transaction is running; a user mute is cleared only
		// in that case.
		if (callInterface.getTransactionState() == TRANSACTION_STATE.IDLE) {
			callInterface.leaveConference(callInfo);
			if ( model.isMicMutedForUser() ) {
				model.setMicMutedForUser(false);
			}
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onDialArea() {
		//fr add
		if (isTelephoneBusy()) {
			return StateResult.NOT_CHANGE;
		}
		//履歴を得る
		CallLogData item = viewHandler.getCallLog();
		if ( item == null ) {
			return StateResult.NOT_CHANGE;
		}
		// The entry is marked as checked even when its number is not a valid caller number and
		// nothing is dialed.
		model.setCallLogChecked(item);
		if ( isValidCallerNumber(item.getDialNumber()) ) {
			//発信番号を得る（0-9,*,#,+,p,P,R,F,カンマ以外を除去する）
			String dialNum = item.getDialNumber().replaceAll("[^0-9,pP+RF#*]", "");
			//DTMF送信（まとめて送信）
			List<UiEvent> dialDigits = parseDialKeys(dialNum);
			for (UiEvent ev : dialDigits) {
				queueDtmfKey(ev);
			}
			if (model.isFrCallLogSave()) {
				CallLogData callLogSave = model.getCallLogSave();
				if (callLogSave != null){
					callLogSave.setDialNumber(callLogSave.getDialNumber() + dialNum);
				}
			}
			model.setDial(model.getDial() + dialNum);
			// Unlike onListCallLog, '+' is kept and the add-dial screen is shown instead of the
			// screen being hidden.
			viewHandler.setView(ScreenId.DIAL_ADDVIEW);
		}

		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onCallLogDetail() {
		//phone call log click(talking)
		CallLogData item = viewHandler.getCallLog();
		if ( item == null ) {
			return StateResult.NOT_CHANGE;
		}
		// Only records the chosen entry; nothing is dialed from here.
		model.setCallLogChecked(item);
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}
}
