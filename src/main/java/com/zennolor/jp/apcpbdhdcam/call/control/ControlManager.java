/*
 * Funnels call, registration, remote-device, timer, transfer, UI and device-sensor notifications
 * into one state machine that runs on a dedicated HandlerThread. Each listener and ViewCallback
 * method turns its incoming enum value into an EventType id and posts it to the handler, with any
 * payload in Message.obj. handleMessage then calls the matching method on the current
 * BaseCallState. Each state method returns a StateResult, and changeState installs the state
 * object registered for it in stateMap, keeping the current one on NOT_CHANGE. After each handled
 * event, the starting state, the result and the event are reported to ConnectionEventHandler. The
 * single instance comes from getInstance; its first call builds the states before starting the
 * thread, so currentState is set before any message can arrive.
 */
package com.zennolor.jp.apcpbdhdcam.call.control;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zennolor.jp.apcpbdhdcam.callstate.BaseRegistrationState;
import com.zennolor.jp.apcpbdhdcam.callstate.BaseCallState;
import com.zennolor.jp.apcpbdhdcam.callstate.CallingState;
import com.zennolor.jp.apcpbdhdcam.callstate.ClosingState;
import com.zennolor.jp.apcpbdhdcam.callstate.FwDownloadingState;
import com.zennolor.jp.apcpbdhdcam.callstate.IdleState;
import com.zennolor.jp.apcpbdhdcam.callstate.IncomingState;
import com.zennolor.jp.apcpbdhdcam.callstate.StateResult;
import com.zennolor.jp.apcpbdhdcam.callstate.StateSelecting;
import com.zennolor.jp.apcpbdhdcam.callstate.TalkingStateHandler;
import com.zennolor.jp.apcpbdhdcam.callstate.TamState;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCall;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.middle.Remote;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.NOTIFY_EVENT;
import com.zennolor.jp.apcpbdhdcam.model.OtherEventListener;
import com.zennolor.jp.apcpbdhdcam.model.TELEPHONE_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallEventListener;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewCallback;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.HashMap;
import java.util.List;

/**
 * Instances are built only through getInstance. The class serves as the model listener, the
 * call-event listener and the view callback, and all three roles feed the same message queue.
 */
public class ControlManager implements OtherEventListener, CallEventListener, ViewCallback {

	/**
	 * Log tag passed to DebugLog with every debug and error line, spelled exactly as shown.
	 */
	private String tag = "ContollManager";
	/**
	 * Master switch for both log helpers; when false, neither logDebug nor logError writes
	 * anything.
	 */
	private boolean debugEnabled = true;
	private HandlerThread handlerThread = null;
	private Looper looper = null;
	private Handler handler = null;
	/**
	 * Second gate that applies to logDebug only; handleMessage sets it back to true at the start
	 * of each message, and logError ignores it.
	 */
	private boolean verboseLogging = true;
	/**
	 * Last UI item stored by setUiItem and returned by getUiItem; it starts as DIALOG_OK, and the
	 * dispatch code in this class never reads it.
	 */
	private UiEvent uiItem = UiEvent.DIALOG_OK;
	/**
	 * Lazily created singleton, assigned by getInstance on its first call.
	 */
	private static ControlManager instance = null;
	/**
	 * State object that receives each dispatched event; initStates sets it to IDLE and changeState
	 * replaces it. It is read on the controller thread for dispatch and on caller threads for log
	 * labels.
	 */
	private BaseCallState currentState;
	/**
	 * Maps each StateResult that names a state to one long-lived state object, so returning to a
	 * state reuses the same instance instead of building a new one.
	 */
	private HashMap<StateResult, BaseCallState> stateMap;

	/**
	 * initStates runs before initHandler, so currentState is non-null by the time the controller
	 * thread can deliver its first message.
	 */
	private ControlManager() {
		instance = null;
		initStates();
		initHandler();
	}

	/**
	 * Writes a debug line only when both debugEnabled and verboseLogging are true.
	 */
	private void logDebug(String str) {
		if (debugEnabled && verboseLogging) {
			DebugLog.d(tag, new Throwable(), str);
		}
	}

	/**
	 * Creates the manager on the first call, which also starts the controller thread; later calls
	 * return the same object.
	 */
	public static ControlManager getInstance() {
		if (null == instance) {
			instance = new ControlManager();
		}
		return instance;
	}

	/**
	 * Writes an error line whenever debugEnabled is true, regardless of verboseLogging; it reports
	 * unmapped enum values and event types that have no dispatch case.
	 */
	private void logError(String str) {
		if (debugEnabled) {
			DebugLog.e(tag, new Throwable(), str);
		}
	}

	/**
	 * Starts the controller thread and binds the event handler to its Looper, so handleMessage
	 * runs on that thread one message at a time, in the order the messages were posted.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		this.handlerThread = new HandlerThread("controllerThread");
		this.handlerThread.start();
		// getLooper blocks until the started thread has prepared its Looper, which ensures the
		// handler below is bound to the controller thread and not to the caller's thread.
		this.looper = handlerThread.getLooper();
		handler = new Handler(looper) {

			@Override
			public void handleMessage(Message inputMessage) {
				// Re-enables verbose debug logging for each event before anything is logged.
				verboseLogging = true;
				StateResult retState = StateResult.NOT_CHANGE;
				// Converts the numeric what back into an EventType; an id with no matching type is
				// dropped at the null check without any log line.
				EventType item = EventType.fromId(inputMessage.what);

				if (item == null)
				{
					return;
				}

				// Reads the state label before dispatch. It tags both log lines and is passed to
				// ConnectionEventHandler with the result, so it must be taken before changeState
				// runs.
				StateResult start = currentState.dispatchEvent();
				logDebug("[" + start + "]Event Start:    item = " + item + " view = " + ViewManager.getInstance().getScreenState());

				// Each case forwards to one method of the current state and keeps the StateResult
				// it returns. Several ids share a method. Some ids carry a payload in obj, which
				// must be of the type the sender attached, for example a UiEvent for UI_TAB,
				// UI_KEY and UI_TAM, or a CallInfo for the CALL_STATE cases.
				switch (item) {
				case UI_INITIAL:
					retState = currentState.onInitialStart();
					break;
				case UI_SEARCH_BASE:
					retState = currentState.onSearchBase();
					break;
				case UI_TAB:
					retState = currentState.onViewKey((UiEvent) inputMessage.obj);
					break;
				case UI_DISCONNECT:
				case TIMER_WAIT_CALL_CONNECT: //It is decided as disconnection when timeout occurs.
					retState = currentState.onDisconnect();
					break;
				case UI_CANCEL:
					retState = currentState.onCancel();
					break;
				case UI_CLOSE:
					retState = currentState.onClose();
					break;

				case UI_SELECT_INTERCOM:
					retState = currentState.onSelectIntercom();
					break;
				case UI_MOBILE_PHONE:
					retState = currentState.onMobilePhone();
					break;
				case UI_KEYPAD:
					retState = currentState.onKeypad();
					break;
				case UI_SPEAKER:
					retState = currentState.onSpeaker();
					break;
				case UI_RECEIVER:
					retState = currentState.onReceiver();
					break;
				case UI_BLUETOOTH:
					retState = currentState.onBluetooth();
					break;
				case UI_TALK:
					retState = currentState.onTalk();
					break;
				case UI_MUTE:
					retState = currentState.onMute();
					break;
				case UI_HOLD:
					retState = currentState.onHold();
					break;
				case UI_RECALL_FLASH:
					retState = currentState.onRecallFlash();
					break;
				case UI_INTERCOM:
					retState = currentState.onIntercom();
					break;
				case UI_CONFERENCE:
					retState = currentState.onConference();
					break;
				case UI_STOP_CONFERENCE:
					retState = currentState.onStopConference();
					break;

				case UI_KEY:
					// Example: pressing the 5 key reaches onEventHandled(KEY5), which posts UI_KEY
					// with KEY5 in obj, and here onViewKeyIgnored(KEY5) runs. If it returns
					// NOT_CHANGE the state stays; if it returns TALKING, changeState installs the
					// TalkingStateHandler held in stateMap.
					retState = currentState.onViewKeyIgnored((UiEvent) inputMessage.obj);
					break;
				case UI_BS:
					retState = currentState.onBs();
					break;
				case UI_CLEAR:
					retState = currentState.onClear();
					break;

				case UI_ANSWER:
					retState = currentState.onAnswer();
					break;
				case UI_REJECT:
					retState = currentState.onReject();
					break;
				case UI_DIAL_AREA:
					retState = currentState.onDialArea();
					break;
				case UI_BACK:
					retState = currentState.onBack();
					break;
				case UI_VOLUME_UP:
					retState = currentState.onVolumeUp();
					break;
				case UI_VOLUME_DOWN:
					retState = currentState.onVolumeDown();
					break;
				case UI_TAM:
					retState = currentState.onTam((UiEvent) inputMessage.obj);
					break;

				case UI_LIST_CALL_LOG:
					retState = currentState.onListCallLog();
					break;
				case UI_CALL_LOG_DETAIL:
					retState = currentState.onCallLogDetail();
					break;
				case UI_EXIT:
					retState = currentState.onExit();
					break;
				case UI_DELETE:
					retState = currentState.onDelete();
					break;
				case UI_OK:
					retState = currentState.onOk();
					break;
				case UI_RESCAN:
					retState = currentState.onRescan();
					break;
				case UI_RESCAN_18CAM:
					retState = currentState.onRescan18Cam();
					break;
				case UI_SELECT_BASE_ITEM:
					retState = currentState.onSelectBaseItem();
					break;
				case UI_DIALOG_OK:
					// A dialog OK press is routed to onFirmwareErrorDismissed, not to a general
					// dialog method.
					retState = currentState.onFirmwareErrorDismissed();
					break;
				case UI_DIALOG_CANCEL:
					retState = currentState.onDialogCancel();
					break;
				case UI_DIALOG_FW_UPDATE:
					retState = currentState.onDialogFwUpdate();
					break;
				case UI_DELETE_1RECORD_CALLLOG:
					retState = currentState.onDeleteOneCallLog();
					break;
				case UI_SELECT_CONTACTS:
					retState = currentState.onSelectContacts();
					break;
				case UI_INSERT_CONTACTS:
					retState = currentState.onInsertContacts();
					break;
				case UI_ADD_CONTACTS:
					retState = currentState.onAddContacts();
					break;
				case UI_START_HOME_ON_SETTING_RESET_DONE:
					retState = currentState.onHomeSecurityTop();
					break;

				case TELEPHONE_STATE_IDLE:
					retState = currentState.onTelephoneIdle();
					break;
				case TELEPHONE_STATE_RINGING:
					retState = currentState.onTelephoneRinging();
					break;
				case TELEPHONE_STATE_OFFHOOK:
					retState = currentState.onTelephoneOffhook();
					break;
				case TIMER_CLOSE:
					retState = currentState.onCloseTimer();
					break;
				case TIMER_CW_CLOSE:
					retState = currentState.onCwCloseTimer();
					break;
				case TIMER_SCAN:
					retState = currentState.onScanTimer();
					break;
				case TIMER_FWDL_WAIT_TO_START:
					retState = currentState.onFwdlWaitToStartTimer();
					break;
				case TIMER_FWDL_START:
					retState = currentState.onFwdlStartTimer();
					break;
				case TIMER_FWDL_RESTART:
					retState = currentState.onFwdlRestartTimer();
					break;
				case TIMER_RECV_UNREGIST:
					retState = currentState.onRecvUnregistTimer();
					break;
				case TIMER_DTMF_WAIT_END:
					retState = currentState.onDtmfWaitEndTimer();
					break;
				case TIMER_VOICE_QUALITY_ALARM:
					retState = currentState.onVoiceQualityAlarmTimer();
					break;
				case TIMER_TAM_DISCONNECT:
					retState = currentState.onTamDisconnectTimer();
					break;
				case NOTIFY_CALL:
					retState = currentState.onNotifyCall();
					break;
				case NOTIFY_MISSED_CALL:
					retState = currentState.onNotifyMissedCall();
					break;
				case NOTIFY_TAM:
					retState = currentState.onNotifyTam();
					break;
				case NOTIFY_VM:
					retState = currentState.onNotifyVm();
					break;
				case CALL_STATE_IDLE:
					// The CALL_STATE cases pass the CallInfo posted by callStateChanged to the
					// state; the IDLE call state goes to onCallInfo, and INCOMING_RECEIVED goes to
					// onInfoSelected.
					retState = currentState.onCallInfo((CallInfo) inputMessage.obj);
					break;
				case CALL_STATE_INCOMING_RECEIVED:
					retState = currentState.onInfoSelected((CallInfo) inputMessage.obj);
					break;
				case CALL_STATE_OUTGOING_INIT:
					retState = currentState.onOutgoingInit((CallInfo) inputMessage.obj);
					break;
				case CALL_STATE_OUTGOING_PROGRESS:
					retState = currentState.onOutgoingProgress((CallInfo) inputMessage.obj);
					break;
				case CALL_STATE_OUTGOING_RINGING:
					retState = currentState.onOutgoingRinging((CallInfo) inputMessage.obj);
					break;
				case CALL_STATE_CONNECTED:
					retState = currentState.onCallConnected((CallInfo) inputMessage.obj);
					break;
				case CALL_STATE_STREAMS_RUNNING:
					// STREAMS_RUNNING is routed to startCommunication, and CALL_END, below, is
					// routed to stopSpeakerStream.
					retState = currentState.startCommunication((CallInfo) inputMessage.obj);
					break;
				case CALL_STATE_ERROR:
					retState = currentState.onCallError((CallInfo) inputMessage.obj);
					break;
				case CALL_STATE_CALL_END:
					retState = currentState.stopSpeakerStream((CallInfo) inputMessage.obj);
					break;
				case CALL_STATE_CALL_UPDATED:
					retState = currentState.onCallUpdated((CallInfo) inputMessage.obj);
					break;
				case REMOTE_STATE_REGISTER:
					retState = currentState.onRemoteRegister();
					break;
				case REMOTE_STATE_UNREGISTER:
					retState = currentState.onBaseUnregistered();
					break;
				case REMOTE_STATE_PSTNSTATE:
					retState = currentState.onRemotePstnState();
					break;
				case REMOTE_STATE_TSTATE_KIND:
					retState = currentState.onRemoteTStateKind();
					break;
				case REMOTE_STATE_CALLERID:
					retState = currentState.onRemoteCallerId();
					break;
				case REMOTE_STATE_BELL:
					retState = currentState.onRemoteBell();
					break;
				case REMOTE_STATE_ALREADYREADCID:
					retState = currentState.onRemoteStateAlreadyRead();
					break;
				case REMOTE_STATE_CIDRETRIEVE:
					retState = currentState.onRemoteCidRetrieve();
					break;
				case REMOTE_STATE_OUTGOINGNUM:
					retState = currentState.onRemoteOutgoingNum();
					break;
				case REMOTE_STATE_ENDDIALING:
					// The remote end-of-dialing state is routed to onMicUnmutedBySystem.
					retState = currentState.onMicUnmutedBySystem();
					break;
				case REMOTE_STATE_CALLWAITING:
					retState = currentState.onRemoteCallWaiting();
					break;
				case REMOTE_STATE_TRANSFER_START:
					retState = currentState.onRemoteTransferStart();
					break;
				case REMOTE_STATE_TRANSFER_PROGRESS:
					retState = currentState.onRemoteTransferProgress();
					break;
				case REMOTE_STATE_TRANSFER_ERROR:
					retState = currentState.onRemoteTransferError();
					break;
				case TRANSFER_STATE_TRANSFER_ERROR_FILE_ACCESS:
				case TRANSFER_STATE_TRANSFER_ERROR:
					retState = currentState.onTransferError();
					break;
				case REMOTE_STATE_TRANSFER_SENTCOUNT:
					retState = currentState.onRemoteTransferSentCount();
					break;
				case REMOTE_STATE_TRANSFER_END:
					retState = currentState.onRemoteTransferEnd();
					break;
				case REMOTE_STATE_TRANSFER_FIRMWARESTART:
					retState = currentState.onRemoteTransferFirmwareStart();
					break;
				case REMOTE_STATE_TAM_MESSAGES_WAITING:
					retState = currentState.onTamNotifyRefresh();
					break;
				case REMOTE_STATE_TAM_MESSAGE_NUM:
					retState = currentState.onRemoteTamMessageNum();
					break;
				case REMOTE_STATE_TAM_MESSAGE_END:
					retState = currentState.onRemoteTamMessageEnd();
					break;
				case REMOTE_STATE_TAM_MESSAGE_RES:
					retState = currentState.onRemoteTamMessageRes();
					break;
				case REMOTE_STATE_TAM_MESSAGE_MEMORY_FULL:
					retState = currentState.onRemoteTamMemoryFull();
					break;
				case REMOTE_STATE_MESSAGES_WAITING:
					retState = currentState.onVmNotifyRefresh();
					break;
				case REMOTE_STATE_FIRMWARE_VERSION:
					retState = currentState.onRemoteFirmwareVersion();
					break;
				case REMOTE_STATE_ALL_INFO:
					retState = currentState.onConfigReceived();
					break;
				case REMOTE_STATE_MISSED_CALL:
					retState = currentState.onMissedCallNotifyRefresh();
					break;
				case REMOTE_STATE_INVALID:
					retState = currentState.onRemoteInvalid();
					break;
				case BASE_STATE_CHANGED_EVENT:
					retState = currentState.onBaseStateChanged();
					break;
				case REGISTRATION_STATE_REGISTRATION_NONE:
					retState = currentState.onRegistrationNone();
					break;
				case REGISTRATION_STATE_REGISTRATION_PROGRESS:
					retState = currentState.onRegistrationProgress();
					break;
				case REGISTRATION_STATE_REGISTRATION_OK:
					retState = currentState.onTerminalInserted();
					break;
				case REGISTRATION_STATE_REGISTRATION_INITIALIZED:
					// Only this registration case reads the payload: registrationStateChanged
					// boxes its int status into obj, and this cast unboxes it for onEventCode. The
					// other registration cases ignore the status.
					retState = currentState.onEventCode((int) inputMessage.obj);
					break;
				case REGISTRATION_STATE_REGISTRATION_CLEARED:
					retState = currentState.onConfigCleared();
					break;
				case REGISTRATION_STATE_REGISTRATION_FAILED:
					// The FAILED and FORBIDDEN cases share onConnectionReset and differ only in
					// the CALL_RET_VAL they pass: NG here and FORBIDDEN below.
					retState = currentState.onConnectionReset(CALL_RET_VAL.NG);
					break;
				case REGISTRATION_STATE_REGISTRATION_TO:
					retState = currentState.onBaseReconnect();
					break;
				case REGISTRATION_STATE_REGISTRATION_FORBIDDEN:
					retState = currentState.onConnectionReset(CALL_RET_VAL.FORBIDDEN);
					break;
				case REGISTRATION_STATE_REGISTRATION_LONG_RETRY:
					retState = currentState.onRegistrationLongRetry();
					break;
				// Message results change the state directly; the reported result stays NOT_CHANGE.
				case MESSAGE_STATE_MESSAGE_OK:
					changeState(currentState.onConnectionResetMessage(CALL_RET_VAL.OK, (String) inputMessage.obj));
					break;
				case MESSAGE_STATE_MESSAGE_NG:
					changeState(currentState.onConnectionResetMessage(CALL_RET_VAL.NG, (String) inputMessage.obj));
					break;
				case MESSAGE_STATE_MESSAGE_TO:
					changeState(currentState.onConnectionResetMessage(CALL_RET_VAL.TO, (String) inputMessage.obj));
					break;
				case MESSAGE_STATE_MESSAGE_BUSY:
					// The String in obj is the message id from messageStateChanged. Example:
					// MESSAGE_BUSY with id X is posted as MESSAGE_STATE_MESSAGE_BUSY, reaches
					// onConnectionResetMessage(CALL_RET_VAL.BUSY, X) here, and switches state at
					// once.
					changeState(currentState.onConnectionResetMessage(CALL_RET_VAL.BUSY, (String) inputMessage.obj));
					break;
				case MESSAGE_STATE_MESSAGE_FORBIDDEN:
					changeState(currentState.onConnectionResetMessage(CALL_RET_VAL.FORBIDDEN, (String) inputMessage.obj));
					break;
				case TRANSFER_STATE_TRANSFER_END:
					retState = currentState.onTransferEnd();
					break;
				case TRANSFER_STATE_TRANSFER_FIRMWARE_START:
					retState = currentState.onTransferFirmwareStart();
					break;
				case TRANSFER_STATE_TRANSFER_PROGRESS:
					retState = currentState.onTransferProgress();
					break;
				case TRANSFER_STATE_TRANSFER_SEND_COUNT:
					retState = currentState.onTransferSendCount();
					break;
				case RSSI_NOTIFIED_EVENT:
					// The Boolean is the isCritical flag posted by rssiNotified, unboxed for
					// onBoolEvent.
					retState = currentState.onBoolEvent((Boolean) inputMessage.obj);
					break;
				case WIFI_STATE_CONNECTED_EVENT:
					// The model's auto-add retry is set before the state sees the connection. This
					// applies both to posts from wifiStateChanged(true) and to posts from
					// requestWifiConnect.
					ModelInterface.getInstance().setAutoAddAPRetry();
					retState = currentState.onWifiConnected();
					break;
				case WIFI_STATE_DISCONNECTED_EVENT:
					retState = currentState.onWifiDisconnected();
					break;
				case BLUETOOTH_SCO_STATE_CONNECTED_EVENT:
					retState = currentState.onBluetoothScoConnected();
					break;
				case BLUETOOTH_SCO_STATE_DISCONNECTED_EVENT:
					retState = currentState.onBluetoothScoDisconnected();
					break;
				case WIRED_HEADSET_STATE_CONNECTED_EVENT:
					retState = currentState.onWiredHeadsetConnected();
					break;
				case WIRED_HEADSET_STATE_DISCONNECTED_EVENT:
					retState = currentState.onWiredHeadsetDisconnected();
					break;
				case OWN_IP_ADDRESS_CHANGED_EVENT:
					retState = currentState.onOwnIpAddressChanged();
					break;
				case NOTIFY_MONITOR_TIMEOUTED_EVENT:
					retState = currentState.onMonitorTimeouted();
					break;
				case CALL_PRIVILEGED_EVENT:
					// The String is the number posted by callPrivilegedEventSend.
					retState = currentState.onCallPrivileged((String) inputMessage.obj);
					break;
				case SEND_IMAGE_EVENT:
					// The Uri is the image location posted by sendImageEventSend.
					retState = currentState.onUriEvent((Uri) inputMessage.obj);
					break;
				case PROXIMITY_SENSOR_FAR_EVENT:
					// A far reading is routed to stopProximitySensor, and a near reading is routed
					// to onProximityNear.
					retState = currentState.stopProximitySensor();
					break;
				case PROXIMITY_SENSOR_NEAR_EVENT:
					retState = currentState.onProximityNear();
					break;
				case EXPANSION_FILE_DOWNLOAD_COMPLETED:
					retState = currentState.onExpansionDownloadStopped();
					break;
				case EXPANSION_FILE_DOWNLOAD_FAILED:
					retState = currentState.onExpansionDownloadCancelled();
					break;
				// An EventType with no case here is logged and dropped before any state change or
				// ConnectionEventHandler report.
				default:
					logError("Illegal what:" + item);
					return;
				}

				// Applies the returned result; NOT_CHANGE, which is also the starting value of
				// retState, leaves currentState as it was.
				changeState(retState);

				logDebug("[" + start + "]Event End  :    item = " + item + " view = " + ViewManager.getInstance().getScreenState());
				// Reports each event that reached a case: start is the label from before dispatch
				// and retState is the result. For the MESSAGE_STATE cases the result is
				// NOT_CHANGE, even when they switched state.
				ConnectionEventHandler.getInstance().handleCallEvent(start, retState, item);
			}
		};

	}

	/**
	 * Replaces the current state with the object registered under newState. It is called only from
	 * handleMessage, so state switches happen on the controller thread in event order.
	 */
	private void changeState(StateResult newState) {
		if (newState == StateResult.NOT_CHANGE) {
			return;
		}

		logDebug("Change State:" + newState);
		// changeState takes the object for a result from this map, so the nine keys filled in
		// initStates are the states the machine can enter.
		currentState = stateMap.get(newState);
	}

	/**
	 * Builds the nine long-lived state objects once, keyed by the result value that selects each
	 * one.
	 */
	private void initStates() {
		stateMap = new HashMap<StateResult, BaseCallState>();
		stateMap.put(StateResult.IDLE, new IdleState());
		stateMap.put(StateResult.INCOMING, new IncomingState());
		stateMap.put(StateResult.SELECTING, new StateSelecting());
		stateMap.put(StateResult.CALLING, new CallingState());
		stateMap.put(StateResult.TALKING, new TalkingStateHandler());
		stateMap.put(StateResult.CLOSING, new ClosingState());
		stateMap.put(StateResult.TAM, new TamState());
		stateMap.put(StateResult.INITIAL, new BaseRegistrationState());
		stateMap.put(StateResult.FW_DOWNLOADING, new FwDownloadingState());

		// The machine starts in IDLE. The INITIAL key maps to BaseRegistrationState and is reached
		// only when a state method returns INITIAL.
		this.currentState = stateMap.get(StateResult.IDLE);
	}

	/**
	 * Returns the live state object. The controller thread can replace it at any time, so a caller
	 * on another thread may hold a state that is no longer current.
	 */
	public BaseCallState getState() {
		return currentState;
	}

	/**
	 * The cloud, security and connection callbacks below accept their arguments but do nothing, so
	 * those notifications never enter the state machine.
	 */
	@Override
	public void onCloudUpdate(ApiResult value) {
	}

	@Override
	public void onSecurityUpdate(WebSocketData webSocketMessageWriter) {
		//nop
	}

	@Override
	public void onConnected() {
		//nop
	}

	@Override
	public void onDisconnected() {
		//nop
	}

	@Override
	public void onRetry() {
		//nop
	}

	/**
	 * Stores a UI item for getUiItem; it posts no event and does not affect dispatch.
	 */
	public void setUiItem(UiEvent item) {
		this.uiItem = item;
	}

	/**
	 * The ViewCallback state and list callbacks below do nothing; onEventHandled is the method
	 * that feeds UI input into the machine.
	 */
	@Override
	public void onStateChanged(UiEvent state, Object value) {
		//nop
	}

	@Override
	public void onListReceived(List<String> msg) {
		//nop
	}

	/**
	 * Maps a view UiEvent to its UI_* EventType and posts it. Most items post an empty message;
	 * tab, key and answering-machine items post a shared id with the item itself in obj, so the
	 * state can tell which one was pressed.
	 */
	@Override
	public void onEventHandled(UiEvent item) {
		// The state label in this and the other receive logs is read on the caller's thread at
		// posting time, so it can differ from the state that later handles the event.
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :UI    item = " + item);

		switch (item) {
		case INITIAL:
			handler.sendEmptyMessage(EventType.UI_INITIAL.getEventId());
			break;
		case SEARCH_BASE:
			handler.sendEmptyMessage(EventType.UI_SEARCH_BASE.getEventId());
			break;

		// These screen and transfer items all become UI_TAB. Using return instead of break has the
		// same effect, because nothing follows the switch.
		case TAB_PHONE:
		case TAB_CALL_LOG:
		case TAB_CONTACTS:
		case TAB_MORE:
		case SETTING:
		case REGISTER_TO_BASE:
		case SELECT_BASE:
		case BASE_DETAIL:
		case WIRELESS_AP:
		case DEREGISTRATION:
		case SEND_CONTACTS:
		case ADD_TO_LIST:
		case SELECT_HANDSET:
		case SEND_PROGRESS:
		case SEND_ALL:
		case SEND_CANCEL:
			handler.sendMessage(handler.obtainMessage(EventType.UI_TAB.getEventId(), item));
			return;
		case DISCONNECT:
			handler.sendEmptyMessage(EventType.UI_DISCONNECT.getEventId());
			break;
		case CANCEL:
			handler.sendEmptyMessage(EventType.UI_CANCEL.getEventId());
			break;
		case CLOSE:
			handler.sendEmptyMessage(EventType.UI_CLOSE.getEventId());
			break;

		case SELECT_INTERCOM:
			handler.sendEmptyMessage(EventType.UI_SELECT_INTERCOM.getEventId());
			break;
		case MOBILE_PHONE:
			handler.sendEmptyMessage(EventType.UI_MOBILE_PHONE.getEventId());
			break;
		case KEYPAD:
			handler.sendEmptyMessage(EventType.UI_KEYPAD.getEventId());
			break;
		case SPEAKER:
			handler.sendEmptyMessage(EventType.UI_SPEAKER.getEventId());
			break;
		case RECEIVER:
			handler.sendEmptyMessage(EventType.UI_RECEIVER.getEventId());
			break;
		case BLUETOOTH:
			handler.sendEmptyMessage(EventType.UI_BLUETOOTH.getEventId());
			break;
		case TALK:
			handler.sendEmptyMessage(EventType.UI_TALK.getEventId());
			break;
		case MUTE:
			handler.sendEmptyMessage(EventType.UI_MUTE.getEventId());
			break;
		case HOLD:
			handler.sendEmptyMessage(EventType.UI_HOLD.getEventId());
			break;
		case RECALL_FLASH:
			handler.sendEmptyMessage(EventType.UI_RECALL_FLASH.getEventId());
			break;
		case INTERCOM:
			handler.sendEmptyMessage(EventType.UI_INTERCOM.getEventId());
			break;
		case CONFERENCE:
			handler.sendEmptyMessage(EventType.UI_CONFERENCE.getEventId());
			break;
		case STOP_CONFERENCE:
			handler.sendEmptyMessage(EventType.UI_STOP_CONFERENCE.getEventId());
			break;
		case KEY1:
		case KEY2:
		case KEY3:
		case KEY4:
		case KEY5:
		case KEY6:
		case KEY7:
		case KEY8:
		case KEY9:
		case KEY0:
		case KEY_ASTER:
		case KEY_SHARP:
		case PAUSE:
		case PLUS:
			// Digits, star, sharp, pause and plus share UI_KEY and are told apart by the UiEvent
			// in obj.
			handler.sendMessage(handler.obtainMessage(EventType.UI_KEY.getEventId(), item));
			return;
		case BS:
			handler.sendEmptyMessage(EventType.UI_BS.getEventId());
			break;
		case CLEAR:
			handler.sendEmptyMessage(EventType.UI_CLEAR.getEventId());
			break;

		case ANSWER:
			handler.sendEmptyMessage(EventType.UI_ANSWER.getEventId());
			break;
		case REJECT:
			handler.sendEmptyMessage(EventType.UI_REJECT.getEventId());
			break;
		case DIAL_AREA:
			handler.sendEmptyMessage(EventType.UI_DIAL_AREA.getEventId());
			break;
		case BACK:
			handler.sendEmptyMessage(EventType.UI_BACK.getEventId());
			break;
		case VOLUME_UP:
			handler.sendEmptyMessage(EventType.UI_VOLUME_UP.getEventId());
			break;
		case VOLUME_DOWN:
			handler.sendEmptyMessage(EventType.UI_VOLUME_DOWN.getEventId());
			break;
		case PLAY_MESSAGES:
		case ERASE_ALL_MESSAGES:
		case ANSWER_ON:
		case ANSWER_OFF:
		case SKIP:
		case REPEAT:
		case STOP:
		case ERASE:
		case TAM:
		case PAUSE_ERASE:
		case PAUSE_ERASE_RELEASE:
		case SECURITY_RECORD_GREETING:
		case SECURITY_PLAY_GREETING:
		case SECURITY_DELETE_GREETING:
		case SECURITY_STOP_GREETING:
			// Answering-machine and greeting controls share UI_TAM and reach onTam with the
			// pressed item in obj.
			handler.sendMessage(handler.obtainMessage(EventType.UI_TAM.getEventId(), item));
			return;
		case LIST_CALL_LOG:
			handler.sendEmptyMessage(EventType.UI_LIST_CALL_LOG.getEventId());
			break;
		case CALL_LOG_DETAIL:
			handler.sendEmptyMessage(EventType.UI_CALL_LOG_DETAIL.getEventId());
			break;
		case SELECT_CONTACTS:
			handler.sendEmptyMessage(EventType.UI_SELECT_CONTACTS.getEventId());
			break;
		case INSERT_CONTACTS:
			handler.sendEmptyMessage(EventType.UI_INSERT_CONTACTS.getEventId());
			break;
		case ADD_CONTACTS:
			handler.sendEmptyMessage(EventType.UI_ADD_CONTACTS.getEventId());
			break;
		case EXIT:
			handler.sendEmptyMessage(EventType.UI_EXIT.getEventId());
			break;
		case DELETE:
			handler.sendEmptyMessage(EventType.UI_DELETE.getEventId());
			break;
		case DELETE_1RECODE_CALLLOG:
			handler.sendEmptyMessage(EventType.UI_DELETE_1RECORD_CALLLOG.getEventId());
			break;
		case OK:
			handler.sendEmptyMessage(EventType.UI_OK.getEventId());
			break;

		case RESCAN:
			handler.sendEmptyMessage(EventType.UI_RESCAN.getEventId());
			break;
		case RESCAN_18CAM:
			handler.sendEmptyMessage(EventType.UI_RESCAN_18CAM.getEventId());
			break;
		case SELECT_BASE_ITEM:
			handler.sendEmptyMessage(EventType.UI_SELECT_BASE_ITEM.getEventId());
			break;

		case DIALOG_OK:
			handler.sendEmptyMessage(EventType.UI_DIALOG_OK.getEventId());
			break;
		case DIALOG_CANCEL:
			handler.sendEmptyMessage(EventType.UI_DIALOG_CANCEL.getEventId());
			break;
		case DIALOG_FW_UPDATE:
			handler.sendEmptyMessage(EventType.UI_DIALOG_FW_UPDATE.getEventId());
			break;
		case START_HOME_ON_SETTING_RESET_DONE:
			handler.sendEmptyMessage(EventType.UI_START_HOME_ON_SETTING_RESET_DONE.getEventId());
			break;
		// Items without a mapping are logged and not posted.
		default:
			logError("uiEventSend:Illegal item:" + item);
			return;
		}
	}

	/**
	 * Splits the Bluetooth SCO flag into separate connected and disconnected events, neither of
	 * which carries a payload.
	 */
	@Override
	public void bluetoothScoStateChanged(boolean isConnected) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :BLUETOOTH STATE CHANGED flg:" + isConnected);
		if (isConnected) {
			handler.sendMessage(handler.obtainMessage(EventType.BLUETOOTH_SCO_STATE_CONNECTED_EVENT.getEventId()));
		} else {
			handler.sendMessage(handler.obtainMessage(EventType.BLUETOOTH_SCO_STATE_DISCONNECTED_EVENT.getEventId()));
		}
	}

	public UiEvent getUiItem() {
		return uiItem;
	}

	/**
	 * Posts the privileged-call number as obj for onCallPrivileged.
	 */
	@Override
	public void callPrivilegedEventSend(String number) {
		handler.sendMessage(handler.obtainMessage(EventType.CALL_PRIVILEGED_EVENT.getEventId(), number));
	}

	/**
	 * Posts the CallInfo with the EventType for its middle-layer call state; handleMessage picks
	 * the state method from that type.
	 */
	@Override
	public void callStateChanged(CallInfo info, HdvcmCall.State callState) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :CALL STATE CHANGED state = " + callState);

		switch (callState) {
		case IDLE:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_IDLE.getEventId(), info));
			break;
		case INCOMING_RECEIVED:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_INCOMING_RECEIVED.getEventId(), info));
			break;
		case OUTGOING_INIT:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_OUTGOING_INIT.getEventId(), info));
			break;
		case OUTGOING_PROGRESS:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_OUTGOING_PROGRESS.getEventId(), info));
			break;
		case OUTGOING_RINGING:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_OUTGOING_RINGING.getEventId(), info));
			break;
		case CONNECTED:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_CONNECTED.getEventId(), info));
			break;
		case STREAMS_RUNNING:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_STREAMS_RUNNING.getEventId(), info));
			break;
		case ERROR:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_ERROR.getEventId(), info));
			break;
		case CALL_END:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_CALL_END.getEventId(), info));
			break;
		case CALL_UPDATED:
			handler.sendMessage(handler.obtainMessage(EventType.CALL_STATE_CALL_UPDATED.getEventId(), info));
			break;
		default:
			logError("callStateChanged:Illegal callState:" + callState);
			return;
		}
	}

	/**
	 * Asks the model whether the SCAN timer is running; it reads model state directly and does not
	 * go through the handler.
	 */
	public boolean isScanTimerRunning() {
		return ModelInterface.getInstance().isTimerStart(TIMER_TYPE.SCAN);
	}

	/**
	 * Completion and failure of the expansion file download map to separate events; only
	 * completion writes a receive log line.
	 */
	@Override
	public void expansionFileDownloadCompleted(){
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :EXPANSION_FILE_DOWNLOAD_COMPLETED");
		handler.sendEmptyMessage(EventType.EXPANSION_FILE_DOWNLOAD_COMPLETED.getEventId());
	}

	@Override
	public void expansionFileDownloadFailed(){
		handler.sendEmptyMessage(EventType.EXPANSION_FILE_DOWNLOAD_FAILED.getEventId());
	}

	/**
	 * Posts a base state change for onBaseStateChanged, with no payload.
	 */
	public void sendBaseStateChanged() {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :BASE STATE CHANGED");
		handler.sendEmptyMessage(EventType.BASE_STATE_CHANGED_EVENT.getEventId());
	}

	/**
	 * Posts a Wi-Fi connected event only if none is already queued, so repeated requests before
	 * the controller thread catches up produce one event. Returns true when it posted. Example:
	 * two calls in a row while the first event is still pending return true, then false.
	 */
	public boolean requestWifiConnect() {
		if ( !handler.hasMessages(EventType.WIFI_STATE_CONNECTED_EVENT.getEventId()) ) {
			handler.sendMessage(handler.obtainMessage(EventType.WIFI_STATE_CONNECTED_EVENT.getEventId()));
			return true;
		}
		return false;
	}

	/**
	 * Calls notifyCallState on the current state directly on the caller's thread instead of
	 * posting, so it runs outside the controller thread's event order.
	 */
	public void requestBaseInfo() {
		this.getState().notifyCallState();
	}

	/**
	 * Posts the message id with the event for its MessageState; handleMessage applies the
	 * resulting state change immediately.
	 */
	@Override
	public void messageStateChanged(Remote.MessageState messageState, String messageId) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :MESSAGE STATE CHANGED messageState:" + messageState);
		switch (messageState) {
		case MESSAGE_OK:
			handler.sendMessage(handler.obtainMessage(EventType.MESSAGE_STATE_MESSAGE_OK.getEventId(), messageId));
			break;
		case MESSAGE_NG:
			handler.sendMessage(handler.obtainMessage(EventType.MESSAGE_STATE_MESSAGE_NG.getEventId(), messageId));
			break;
		case MESSAGE_TO:
			handler.sendMessage(handler.obtainMessage(EventType.MESSAGE_STATE_MESSAGE_TO.getEventId(), messageId));
			break;
		case MESSAGE_BUSY:
			handler.sendMessage(handler.obtainMessage(EventType.MESSAGE_STATE_MESSAGE_BUSY.getEventId(), messageId));
			break;
		case MESSAGE_FORBIDDEN:
			handler.sendMessage(handler.obtainMessage(EventType.MESSAGE_STATE_MESSAGE_FORBIDDEN.getEventId(), messageId));
			break;
		default:
			logError("messageStateChanged:Illegal messageState:" + messageState);
			return;
		}
	}

	/**
	 * Posts one of four notification events, none of which carries a payload.
	 */
	@Override
	public void notifyEventSend(NOTIFY_EVENT event) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :Notify event = " + event);

		switch (event) {
		case CALL:
			handler.sendEmptyMessage(EventType.NOTIFY_CALL.getEventId());
			break;
		case MISSED_CALL:
			handler.sendEmptyMessage(EventType.NOTIFY_MISSED_CALL.getEventId());
			break;
		case TAM:
			handler.sendEmptyMessage(EventType.NOTIFY_TAM.getEventId());
			break;
		case VM:
			handler.sendEmptyMessage(EventType.NOTIFY_VM.getEventId());
			break;
		default:
			logError("notifyEventSend:Illegal event:" + event);
			return;
		}
	}

	/**
	 * The monitor timeout and the own-IP-address change below each post a single event with no
	 * payload.
	 */
	@Override
	public void notifyMonitorTimeouted() {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :NOTIFY_MONITOR_TIMEOUTED");
		handler.sendMessage(handler.obtainMessage(EventType.NOTIFY_MONITOR_TIMEOUTED_EVENT.getEventId()));
	}

	@Override
	public void ownIpAddressChanged() {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :OWN_IP_ADDRESS_CHANGED");
		handler.sendMessage(handler.obtainMessage(EventType.OWN_IP_ADDRESS_CHANGED_EVENT.getEventId()));
	}

	@Override
	public void proximitySensorChanged(boolean isFar) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :PROXIMITY_SENSOR_CHANGED isFar:" + isFar);
		if (isFar) {
			handler.sendEmptyMessage(EventType.PROXIMITY_SENSOR_FAR_EVENT.getEventId());
		} else {
			handler.sendEmptyMessage(EventType.PROXIMITY_SENSOR_NEAR_EVENT.getEventId());
		}
	}

	/**
	 * Each registration state is posted with its status boxed in obj, although handleMessage reads
	 * the status only for REGISTRATION_INITIALIZED.
	 */
	@Override
	public void registrationStateChanged(HdvcmCore.RegistrationState regState, int status) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :REGISTRATION STATE CHANGED state = " + regState);
		switch (regState) {
		case REGISTRATION_NONE:
			handler.sendMessage(handler.obtainMessage(EventType.REGISTRATION_STATE_REGISTRATION_NONE.getEventId(), status));
			break;
		case REGISTRATION_PROGRESS:
			handler.sendMessage(handler.obtainMessage(EventType.REGISTRATION_STATE_REGISTRATION_PROGRESS.getEventId(), status));
			break;
		case REGISTRATION_OK:
			handler.sendMessage(handler.obtainMessage(EventType.REGISTRATION_STATE_REGISTRATION_OK.getEventId(), status));
			break;
		case REGISTRATION_INITIALIZED:
			handler.sendMessage(handler.obtainMessage(EventType.REGISTRATION_STATE_REGISTRATION_INITIALIZED.getEventId(), status));
			break;
		case REGISTRATION_CLEARED:
			handler.sendMessage(handler.obtainMessage(EventType.REGISTRATION_STATE_REGISTRATION_CLEARED.getEventId(), status));
			break;
		case REGISTRATION_FAILED:
			handler.sendMessage(handler.obtainMessage(EventType.REGISTRATION_STATE_REGISTRATION_FAILED.getEventId(), status));
			break;
		case REGISTRATION_TO:
			handler.sendMessage(handler.obtainMessage(EventType.REGISTRATION_STATE_REGISTRATION_TO.getEventId(), status));
			break;
		case REGISTRATION_FORBIDDEN:
			handler.sendMessage(handler.obtainMessage(EventType.REGISTRATION_STATE_REGISTRATION_FORBIDDEN.getEventId(), status));
			break;
		case REGISTRATION_LONG_RETRY:
			handler.sendMessage(handler.obtainMessage(EventType.REGISTRATION_STATE_REGISTRATION_LONG_RETRY.getEventId(), status));
			break;
		default:
			logError("registrationStateChanged:Illegal regState:" + regState);
			return;
		}
	}

	/**
	 * Maps each remote-device state to its own event, none of which carries a payload.
	 */
	@Override
	public void remoteStateChanged(HdvcmRemoteState.State state) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :REMOTE STATE CHANGED state = " + state);

		switch (state) {
		case REGISTER:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_REGISTER.getEventId());
			break;
		case UNREGISTER:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_UNREGISTER.getEventId());
			break;
		case PSTNSTATE:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_PSTNSTATE.getEventId());
			break;
		case TSTATE_KIND:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TSTATE_KIND.getEventId());
			break;
		case CALLERID:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_CALLERID.getEventId());
			break;
		case BELL:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_BELL.getEventId());
			break;
		case ALREADYREADCID:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_ALREADYREADCID.getEventId());
			break;
		case CIDRETRIEVE:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_CIDRETRIEVE.getEventId());
			break;
		case OUTGOINGNUM:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_OUTGOINGNUM.getEventId());
			break;
		case ENDDIALING:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_ENDDIALING.getEventId());
			break;
		case CALLWAITING:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_CALLWAITING.getEventId());
			break;
		case TRANSFER_START:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TRANSFER_START.getEventId());
			break;
		case TRANSFER_PROGRESS:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TRANSFER_PROGRESS.getEventId());
			break;
		case TRANSFER_ERROR:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TRANSFER_ERROR.getEventId());
			break;
		// The file-access error is posted under the TRANSFER_STATE id, so it shares
		// onTransferError with the same error coming from transferStateChanged.
		case TRANSFER_ERROR_FILE_ACCESS:
			handler.sendEmptyMessage(EventType.TRANSFER_STATE_TRANSFER_ERROR_FILE_ACCESS.getEventId());
			break;
		case TRANSFER_SENTCOUNT:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TRANSFER_SENTCOUNT.getEventId());
			break;
		case TRANSFER_END:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TRANSFER_END.getEventId());
			break;
		case TRANSFER_FIRMWARESTART:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TRANSFER_FIRMWARESTART.getEventId());
			break;
		case TAM_MESSAGES_WAITING:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TAM_MESSAGES_WAITING.getEventId());
			break;
		case TAM_MESSAGE_NUM:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TAM_MESSAGE_NUM.getEventId());
			break;
		case TAM_MESSAGE_END:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TAM_MESSAGE_END.getEventId());
			break;
		case TAM_MESSAGE_RES:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TAM_MESSAGE_RES.getEventId());
			break;
		case TAM_MESSAGE_MEMORY_FULL:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_TAM_MESSAGE_MEMORY_FULL.getEventId());
			break;
		case MESSAGES_WAITING:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_MESSAGES_WAITING.getEventId());
			break;
		case FIRMWARE_VERSION:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_FIRMWARE_VERSION.getEventId());
			break;
		case ALL_INFO:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_ALL_INFO.getEventId());
			break;
		case MISSED_CALL:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_MISSED_CALL.getEventId());
			break;
		case INVALID:
			handler.sendEmptyMessage(EventType.REMOTE_STATE_INVALID.getEventId());
			break;
		default:
			logError("remoteStateChanged:Illegal state:" + state);
			return;
		}
	}

	/**
	 * Boxes isCritical into obj for onBoolEvent.
	 */
	@Override
	public void rssiNotified(boolean isCritical) {
		handler.sendMessage(handler.obtainMessage(EventType.RSSI_NOTIFIED_EVENT.getEventId(), isCritical));
	}

	/**
	 * Posts the image Uri as obj for onUriEvent.
	 */
	@Override
	public void sendImageEventSend(Uri imageUri) {
		handler.sendMessage(handler.obtainMessage(EventType.SEND_IMAGE_EVENT.getEventId(), imageUri));
	}

	/**
	 * Maps the telephone state to one of three events, none of which carries a payload.
	 */
	@Override
	public void telephoneStateChanged(TELEPHONE_STATE state) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :Telephone state = " + state);

		switch (state) {
		case IDLE:
			handler.sendEmptyMessage(EventType.TELEPHONE_STATE_IDLE.getEventId());
			break;
		case RINGING:
			handler.sendEmptyMessage(EventType.TELEPHONE_STATE_RINGING.getEventId());
			break;
		case OFFHOOK:
			handler.sendEmptyMessage(EventType.TELEPHONE_STATE_OFFHOOK.getEventId());
			break;
		default:
			logError("telephoneStateChanged:Illegal state:" + state);
			return;
		}
	}

	/**
	 * Maps each timer expiry to its event. Because these are posted, the state sees the expiry
	 * only after any events already queued.
	 */
	@Override
	public void timerEventSend(TIMER_TYPE event) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :Timer event = " + event);

		switch (event) {
		case CLOSE:
			handler.sendEmptyMessage(EventType.TIMER_CLOSE.getEventId());
			break;
		case CW_CLOSE:
			handler.sendEmptyMessage(EventType.TIMER_CW_CLOSE.getEventId());
			break;
		case SCAN:
			handler.sendEmptyMessage(EventType.TIMER_SCAN.getEventId());
			break;
		// An IDLE_CHANGE expiry is logged and not posted, so no state sees it.
		case IDLE_CHANGE:
			logDebug("nop");
			return;
		case FWDL_WAIT_TO_START:
			handler.sendEmptyMessage(EventType.TIMER_FWDL_WAIT_TO_START.getEventId());
			break;
		case FWDL_START:
			handler.sendEmptyMessage(EventType.TIMER_FWDL_START.getEventId());
			break;
		case FWDL_RESTART:
			handler.sendEmptyMessage(EventType.TIMER_FWDL_RESTART.getEventId());
			break;
		case RECV_UNREGIST:
			handler.sendEmptyMessage(EventType.TIMER_RECV_UNREGIST.getEventId());
			break;
		// Both DTMF wait timers end in the same onDtmfWaitEndTimer call, so the state cannot tell
		// which one fired.
		case DTMF_PAUSE_WAIT_END:
		case DTMF_FLASH_WAIT_END:
			handler.sendEmptyMessage(EventType.TIMER_DTMF_WAIT_END.getEventId());
			break;
		case VOICE_QUALITY_ALARM:
			handler.sendEmptyMessage(EventType.TIMER_VOICE_QUALITY_ALARM.getEventId());
			break;
		case TAM_DISCONNECT:
			handler.sendEmptyMessage(EventType.TIMER_TAM_DISCONNECT.getEventId());
			break;
		case WAIT_CALL_CONNECTED:
			handler.sendEmptyMessage(EventType.TIMER_WAIT_CALL_CONNECT.getEventId());
			break;
		default:
			logError("timerEventSend:Illegal event:" + event);
			return;
		}
	}

	/**
	 * Posts the DataState as obj for each transfer state, although the transfer cases in
	 * handleMessage call their state methods without reading it.
	 */
	@Override
	public void transferStateChanged(Remote.DataState state) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :TRANSFER STATE CHANGED dataState:" + state);
		switch (state) {
		case TRANSFER_END:
			handler.sendMessage(handler.obtainMessage(EventType.TRANSFER_STATE_TRANSFER_END.getEventId(), state));
			break;
		case TRANSFER_ERROR:
			handler.sendMessage(handler.obtainMessage(EventType.TRANSFER_STATE_TRANSFER_ERROR.getEventId(), state));
			break;
		case TRANSFER_ERROR_FILE_ACCESS:
			handler.sendMessage(handler.obtainMessage(EventType.TRANSFER_STATE_TRANSFER_ERROR_FILE_ACCESS.getEventId(), state));
			break;
		case TRANSFER_FIRMWARE_START:
			handler.sendMessage(handler.obtainMessage(EventType.TRANSFER_STATE_TRANSFER_FIRMWARE_START.getEventId(), state));
			break;
		case TRANSFER_PROGRESS:
			handler.sendMessage(handler.obtainMessage(EventType.TRANSFER_STATE_TRANSFER_PROGRESS.getEventId(), state));
			break;
		case TRANSFER_SEND_COUNT:
			handler.sendMessage(handler.obtainMessage(EventType.TRANSFER_STATE_TRANSFER_SEND_COUNT.getEventId(), state));
			break;
		default:
			logError("transferStateChanged:Illegal dataState:" + state);
			return;
		}
	}

	/**
	 * Posts connected or disconnected without checking the queue, unlike requestWifiConnect, so
	 * duplicate connected events can be queued from here.
	 */
	@Override
	public void wifiStateChanged(boolean isConnected) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :WIFI STATE CHANGED flg:" + isConnected);
		if (isConnected) {
			handler.sendMessage(handler.obtainMessage(EventType.WIFI_STATE_CONNECTED_EVENT.getEventId()));
		} else {
			handler.sendMessage(handler.obtainMessage(EventType.WIFI_STATE_DISCONNECTED_EVENT.getEventId()));
		}
	}

	/**
	 * Splits the wired-headset flag into connected and disconnected events, neither of which
	 * carries a payload.
	 */
	@Override
	public void wiredHeadsetStateChanged(boolean isConnected) {
		logDebug("[" + currentState.dispatchEvent() + "]Event Recv :WIRED_HEADSET_STATE_CHANGED flg:" + isConnected);
		if (isConnected) {
			handler.sendMessage(handler.obtainMessage(EventType.WIRED_HEADSET_STATE_CONNECTED_EVENT.getEventId()));
		} else {
			handler.sendMessage(handler.obtainMessage(EventType.WIRED_HEADSET_STATE_DISCONNECTED_EVENT.getEventId()));
		}
	}
}
