/*
 * Handles user actions, timer expiries and network or remote callbacks while the phone side is in
 * the idle call state. Each handler reads the pending transaction from callInterface, the visible
 * screen from viewHandler and stored bases from model, acts, and most return NOT_CHANGE; a few
 * leave with INITIAL, FW_DOWNLOADING, SELECTING or a ring, dial or unhold result. Registration
 * passes through onEventCode, onBaseStateChanged, onConnectionResetMessage and onTerminalInserted,
 * with onConnectionReset and onBaseReconnect covering failures. Data transfers start in
 * onViewKey(SEND_PROGRESS) and advance a shared TransferStep through onConnectionResetMessage,
 * onTransferEnd and onRemoteTransferEnd until it returns to TS_IDLE.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.TransferStep;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.GeneralSettingsTable;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.middle.Remote;
import com.zennolor.jp.apcpbdhdcam.middle.TransferHttpClient;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.RING_PATTERN;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_AndroidSystem;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TERMINAL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity.FirmwareDialogType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

public class IdleState extends BaseCallState {

	/**
	 * Tag for most log lines here; the auto-selection handlers log under the same literal text
	 * directly.
	 */
	private String logTag = "StateIdle";
	Handler handler = new Handler();
	/**
	 * Both deferred-dialog flags are reset at the start of every SEND_PROGRESS transfer and read
	 * in onRemoteTransferEnd, which shows the matching dialog once and clears the flag, but only
	 * while the send-progress or phonebook-end screen is visible.
	 */
	boolean noSdCardPending = false;
	boolean noFilePending = false;

	//
	// Common actions
	//
	private void finishTransfer() {
		// Ends a transfer that failed or was aborted: the progress list is redrawn, the phonebook
		// end screen too if it is showing, and the step goes back to TS_IDLE so the next
		// SEND_PROGRESS starts clean.
		viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
		if (isPhoneBookEndVisible()) {
			viewHandler.refreshOnListScreen(ScreenId.DATA_TRANSFER_PHONEBOOK_END);
		}
		setFileTransferState(TransferStep.TS_IDLE);
	}

	//
	// Message Event Handlers
	//

	@Override
	public StateResult onExit() {
		// Clears the transfer view and shows the exit screen before the model shuts the system
		// down; the state itself is not changed here.
		viewHandler.clearTransferView();
		viewHandler.setView(ScreenId.EXIT);
		model.exitSystem();
		return StateResult.NOT_CHANGE;
	}

	/**
	 * What gets deleted depends on the visible screen. On the call log, the outgoing tab deletes
	 * locally and hides, while the incoming tab only sends an HTTP delete request with the literal
	 * 803 and leaves the view alone. On the wireless AP screens the value returned by
	 * getLastErrorId() is used as the AP number to clear.
	 */
	@Override
	public StateResult onDelete() {
		Log.d(logTag, "eventUiDelete() mViewKey=" + viewHandler.getScreenState());
		int wirelessAPNum;
		switch (viewHandler.getScreenState()) {
			case START_CALL_LOG:
				UiEvent viewTabKey = viewHandler.getCurrentViewItem();
				switch (viewTabKey) {
					case TAB_OUTGOING:
						model.deleteCallLog(CALL_LOG_STATUS.OUTGOING_CALL);
						viewHandler.hideOnMainThread();
						break;
					case TAB_INCOMING:
						CallLogModelInterface.getInstance().
								eventHttpRequestDeteleCallLog(803);
						break;
				}
				break;
			case WIRELESS_AP:
				wirelessAPNum = viewHandler.getLastErrorId();
				model.clearWirelessApInfo(wirelessAPNum);
				// From the single AP detail screen the user goes back to settings; the selection
				// screens below redraw themselves instead.
				viewHandler.setView(ScreenId.START_SETTING);
				break;
			case SETTING_SELECT_WIRELESS:
			case SETTING_SELECT_STARTING_WIRELESS:
				wirelessAPNum = viewHandler.getLastErrorId();
				model.clearWirelessApInfo(wirelessAPNum);
				// Setting the current screen again rebuilds it, so the cleared entry disappears
				// from the list.
				viewHandler.setView(viewHandler.getScreenState());
				break;
			default:
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Both base search screens show S1_02 and store the chosen base number, taken from
	 * getTimestamp() cast to int, as the base to register. BASE_SEARCH_REGIST only needs non-null
	 * unit data, while BASE_SEARCH also needs the unit to be available and selectable, otherwise
	 * nothing happens.
	 */
	@Override
	public StateResult onOk() {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventUiOK()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);

		BaseUnitData baseData;
		int baseNumberForRegist;
		switch (viewHandler.getScreenState()) {
			case BASE_SEARCH_REGIST:
				baseData = viewHandler.getBaseUnitData();
				if (baseData == null) {
					break;
				}
				viewHandler.showErrorCode(ErrorCode.S1_02, null);
				baseNumberForRegist = (int) viewHandler.getTimestamp();
				model.setBaseNumberToRegist(baseNumberForRegist);
				break;
			case BASE_SEARCH:
				baseData = viewHandler.getBaseUnitData();
				if (baseData == null || !baseData.isAvailable()
						|| !baseData.isSelectable()) {
					break;
				}
				viewHandler.showErrorCode(ErrorCode.S1_02, null);
				baseNumberForRegist = (int) viewHandler.getTimestamp();
				model.setBaseNumberToRegist(baseNumberForRegist);
				break;
			case HUBLIST_DEREGISTRATION_FROM_HUB:
			case DEREGISTRATION:
				// Deregistering the base currently connected goes through unregister2Base and is
				// completed by the handlers that check for the UNREGIST transaction; any other
				// base is removed from local storage right away together with its wireless AP
				// records.
				baseNumberForRegist = (int) viewHandler.getTimestamp();
				int connectedBaseNum = model.getCurrentConnectedBaseNumber();
				int selectedBaseNum = model.getUserSelectedBaseNumber();
				if (baseNumberForRegist == connectedBaseNum) {
					ViewManager.getInstance().resetSetupIfNeeded();
					callInterface.unregister2Base();
					break;
				}
				model.clearBaseInfo(baseNumberForRegist);
				model.clearWirelessApInfoFromBaseNum(baseNumberForRegist);
				// When the removed base was the user's selection, the selection falls back to
				// GeneralSettingsTable.defaultValue parsed as an int, or to 0 when that text is
				// not a number.
				if (baseNumberForRegist == selectedBaseNum) {
					try {
						model.setUserSelectedBaseNumber(Integer.parseInt(GeneralSettingsTable.defaultValue));
					} catch (NumberFormatException e) {
						Log.w(logTag, "eventUiOK() Invalid parameter : " +
								"GeneralSettings.USER_SELECTED_BASE_NUMBER_DEFAULT_VALUE="
								+ GeneralSettingsTable.defaultValue);
						model.setUserSelectedBaseNumber(0);
					}
				}

				// With no registered base left and no HD camera configured, the app returns to
				// initial mode. For example, deleting the only base with no cameras makes
				// isInitial true, so the call state is reset and INITIAL is returned; deleting one
				// of two bases keeps the idle state.
				if (model.getBaseInfoCount(true) <= 0 &&
						!CameraSettings.getInstance().hasHdCameras()) {
					model.setInitial(true);
				}

				if (model.isInitial()) {
					resetCallState(true, false);
					ConnectionEventHandler.getInstance().onEventHandled(UiEvent.INITIAL);
					return StateResult.INITIAL;
				}

				// Bases remain but there are no cameras: go back to the settings screen and stop
				// the activity.
				if (!CameraSettings.getInstance().hasHdCameras()) {
					viewHandler.setView(ScreenId.START_SETTING);
					ViewManager.getInstance().stopActivity();
				}
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * On START_HOME with stored info for the base to connect, the model searches for that base's
	 * MAC address; when no info is stored, the case falls through into the plain search used by
	 * the search screens. BASE_SEARCH additionally hides the overlay after starting the search.
	 */
	@Override
	public StateResult onRescan() {
		Log.d(logTag, "eventUiRescan() mViewKey=" + viewHandler.getScreenState());
		BaseInfo baseInfo;
		switch (viewHandler.getScreenState()) {
			case START_HOME:
				baseInfo = model.getBaseInfo(model.getBaseNumberToConnect());
				if (baseInfo != null) {
					model.startBaseSearch(null, baseInfo.macAddress);
					break;
				}
			case BASE_SEARCH_REGIST:
			case BASE_SEARCH_ADD:
				callInterface.searchBaseUnit(null, null);
				break;
			case BASE_SEARCH:
				callInterface.searchBaseUnit(null, null);
				viewHandler.hideOnMainThread();
				break;
			default:
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Same shape as onRescan, but it switches on ScreenId ordinals, so reordering that enum
	 * changes which screens match. Ordinal 47 searches by MAC address when base info exists and
	 * otherwise falls through to the plain search shared by 43, 358, 361, 378 and 397; ordinal 18
	 * also hides after searching.
	 */
	@Override
	public StateResult onRescan18Cam() {
		Log.d(logTag, "eventUiRescan18cam() mViewKey=" + viewHandler.getScreenState());
		BaseInfo baseInfo;
		// cases are ScreenId ordinals
		switch (viewHandler.getScreenState().ordinal()) {
			case 47:
				baseInfo = model.getBaseInfo(model.getBaseNumberToConnect());
				if (baseInfo != null) {
					model.start18camSearch(null, baseInfo.macAddress);
					break;
				}
			case 43:
			case 358:
			case 361:
			case 378:
			case 397:
				callInterface.search18camUnit(null, null);
				break;
			case 18:
				callInterface.search18camUnit(null, null);
				viewHandler.hideOnMainThread();
				break;
			default:
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onDeleteOneCallLog() {
		model.deleteCallLog(viewHandler.getCallLog());
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Appends the selected call-log number to what is already dialed and switches to the phone
	 * tab; a missing log entry does nothing.
	 */
	@Override
	public StateResult onDialArea() {
		CallLogData callLogData = viewHandler.getCallLog();
		if (callLogData == null) {
			return StateResult.NOT_CHANGE;
		}
		// Keeps only digits and the characters , p P + R F # *, so "(03) 1234-5678" becomes
		// "0312345678".
		String strNumber = callLogData.getDialNumber().replaceAll("[^0-9,pP+RF#*]", "");
		// The combined length is capped at 48. With 40 characters already dialed, a 10-character
		// number gives 50 > 48, so cannot_call is shown and the dial string stays the same; with
		// 38 dialed the total is exactly 48 and it is accepted. The overlay is hidden either way.
		if ((strNumber.length() + model.getDial().length()) > 48) {
			viewHandler.showDialogById(R.string.cannot_call);
		} else {
			model.setDial(model.getDial() + strNumber);
			viewHandler.switchView(UiEvent.TAB_PHONE);
		}
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onClose() {
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onInsertContacts() {
		// Adds the selected contact together with the selected call-log entry to the contacts,
		// then hides the overlay.
		model.updateContactsAdd(viewHandler.getSelectedContact(), viewHandler.getCallLog());
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	/**
	 * For a pending UNREGIST, the transaction returns to IDLE, then the app either goes INITIAL
	 * when in initial mode or shows E4_02. In any other transaction, a pending firmware update
	 * error dialog is only marked as handled; otherwise the screen ordinal picks the follow-up.
	 */
	@Override
	public StateResult onFirmwareErrorDismissed() {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventUiDialogOK()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);
		switch (stateTransaction) {
			case UNREGIST:
				callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				if (model.isInitial()) {
					ConnectionEventHandler.getInstance().onEventHandled(UiEvent.INITIAL);
					return StateResult.INITIAL;
				} else {
					ViewManager.getInstance()
							.showErrorCode(ErrorCode.E4_02, null);
				}
				break;
			default:
				if (model.isFirmwareUpdateErrorDialog) {
					model.isFirmwareUpdateErrorDialog = false;
					break;
				}
				// cases are ScreenId ordinals
				switch (viewHandler.getScreenState().ordinal()) {
					case 43:
						// SCAN is stopped only when it is running, while SCAN_TIMEOUT_LONG is
						// stopped unconditionally.
						if (model.isTimerStart(TIMER_TYPE.SCAN)) {
							model.stopTimer(TIMER_TYPE.SCAN);
						}
						model.stopTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
						model.stopBaseSerch();
						ConnectionEventHandler.getInstance()
								.onEventHandled(UiEvent.BACK);
						break;
					case 3: {
						ViewManager.getInstance()
								.showErrorCode(ErrorCode.E1_04, null);
						break;
					}
					case 18:
						viewHandler.setView(ScreenId.START_SETTING);
						break;
					case 0:
						viewHandler.setView(ScreenId.START_SETTING);
						break;
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
						viewHandler.setView(ScreenId.START_MORE);
						break;
				}
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Firmware sending starts only when the expansion file exists: the dialog and progress are
	 * shown, the model starts the transfer, the transaction becomes TRANSFER_FW_START and
	 * FW_DOWNLOADING moves the machine out of idle. Without the file, the sending flag is consumed
	 * and E6_01 is shown while staying idle.
	 */
	@Override
	public StateResult onDialogFwUpdate() {
		if (model.expansionFileExists()) {
			viewHandler.showFirmwareDialog(FirmwareDialogType.SENDING);
			viewHandler.showFirmwareProgress();
			model.transferFirmwareStart();
			callInterface.setTransactionState(TRANSACTION_STATE.TRANSFER_FW_START);
			return StateResult.FW_DOWNLOADING;
		}

		viewHandler.consumeSendingFlag();
		viewHandler.showErrorCode(ErrorCode.E6_01, null);
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Only START_MORE reacts to back here; every other screen ignores it in idle.
	 */
	@Override
	public StateResult onBack() {
		if (viewHandler.getScreenState() == ScreenId.START_MORE) {
			viewHandler.hideOnMainThread();
		}
		return StateResult.NOT_CHANGE;
	}

	//
	//Callback Event Handlers
	//

	@Override
	public StateResult onBaseUnregistered() {
		// In UNREGIST the completion counts only while the RECV_UNREGIST timer is still running,
		// so a report after the timer stopped changes nothing. Any other transaction hands the
		// event to handleUnregisterBase.
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventRemoteStateUnregister()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);
		switch (stateTransaction) {
			case UNREGIST:
				if (model.isTimerStart(TIMER_TYPE.RECV_UNREGIST)) {
					model.stopTimer(TIMER_TYPE.RECV_UNREGIST);
					resetCallState(true, true);
					// The count is taken after resetCallState; at most one registered base and
					// zero HD cameras, e.g. the last base being removed, sends the INITIALIZED
					// event and returns INITIAL, otherwise SUCCESS is reported with E4_02.
					if (model.getBaseInfoCount(true) <= 1 &&
							CameraSettings.getInstance().countHdCameras() == 0) {
						ConnectionEventHandler.getInstance()
								.onEventHandled(UiEvent.DEREGISTRATION_MYDEVICE_END_INITIALIZED);
						return StateResult.INITIAL;
					}
					ConnectionEventHandler.getInstance().onEventHandled(UiEvent.DEREGISTRATION_MYDEVICE_END_SUCCESS);
					ViewManager.getInstance()
							.showErrorCode(ErrorCode.E4_02, null);
				}
				break;
			default:
				handleUnregisterBase();
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * After notifying the new call state, the phone-lock holding screen is dropped once the line
	 * is no longer on hold or the hold belongs to another handset, and an open dial screen is
	 * hidden.
	 */
	@Override
	public StateResult onCallUpdated(CallInfo callInfo) {
		notifyCallState();
		if ((viewHandler.getScreenState() == ScreenId.PHONE_LOCK_HOLDING)
				&& ((callInterface.getPstnState() != PSTN_STATE.HOLD) || !isOwnHandset())) {
			viewHandler.clearPhoneLockView();
			showStartDial();
		} else if (viewHandler.getScreenState() == ScreenId.START_DIAL) {
			viewHandler.hideOnMainThread();
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * A failed call only ends the wait for a connection; the state stays idle.
	 */
	@Override
	public StateResult onCallError(CallInfo callInfo) {
		stopConnectWait();
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult stopSpeakerStream(CallInfo callInfo) {
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Reports IDLE as the result this state dispatches to.
	 */
	@Override
	public StateResult dispatchEvent() {
		return StateResult.IDLE;
	}

	/**
	 * eventCode 0 is success. 35701 is logged as a port in use and shows E1_05, and any other
	 * nonzero code shows E1_04; both error paths return the transaction to IDLE.
	 */
	@Override
	public StateResult onEventCode(int eventCode) {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventRegistrationStateInitialized()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);
		int baseNumToConnect;
		boolean isMacaddrSearch;
		switch (stateTransaction) {
			case REG_INIT:
				if (35701 == eventCode) {
					ViewManager.getInstance()
							.showErrorCode(ErrorCode.E1_05, null);
					callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
					Log.e(logTag, "eventRegistrationStateInitialized() : port in use : detail="
							+ eventCode);
				} else if (eventCode != 0) {
					ViewManager.getInstance()
							.showErrorCode(ErrorCode.E1_04, null);
					callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
					Log.e(logTag, "eventRegistrationStateInitialized() detail=" + eventCode);
				} else {
					// On success in REG_INIT, a known base (number > 0) either enables SIP
					// registration with its stored extension or, when no MAC search has been done
					// yet and the active base number equals 36, starts a search by that base's MAC
					// address. With no known base the phone registers as new under its own unit
					// name, and any exception becomes E1_04 with the transaction set to IDLE.
					baseNumToConnect = model.getBaseNumberToConnect();
					if (baseNumToConnect > 0) {
						BaseInfo info = model.getBaseInfo(baseNumToConnect);
						isMacaddrSearch = model.isExecutedSearchFromMacAddr();
						if (isMacaddrSearch
								|| (CameraSettings.getInstance().getActiveBaseNo() != 36)) {
							Log.d(logTag, "eventRegistrationStateInitialized() SIP Regist start");
							callInterface.enableRegister(info.ownExtension);
						} else {
							Log.d(logTag, "eventRegistrationStateInitialized() MAC search start");
							model.startSearchBaseUnitFromMacaddress(info);
						}
					} else {
						viewHandler.showErrorCode(ErrorCode.S1_02, null);
						try {
							Log.d(logTag, "eventRegistrationStateInitialized()"
									+ " Register to base start");
							callInterface.register2Base(viewHandler.getUnitNameOwn());
						} catch (Exception e) {
							ViewManager.getInstance()
									.showErrorCode(ErrorCode.E1_04, null);
							callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
							Log.e(logTag, "eventRegistrationStateInitialized():Exception:"
									+ e.getMessage());
						}
					}
				}
				break;
			default:
				// Outside REG_INIT only error codes act and 0 is ignored. On 35701 with a base in
				// the middle of registering, that half-written base record and its AP entries are
				// removed and the user selection falls back as in onOk.
				if (35701 == eventCode) {
					ViewManager.getInstance().showErrorCode(ErrorCode.E1_05, null);
					if (model.isBaseInfoOnRegistering()) {
						baseNumToConnect = model.getBaseNumberToRegist();
						int selectedBaseNum = model.getUserSelectedBaseNumber();
						model.setBaseInfoOnRegistering(false);
						model.clearBaseInfo(baseNumToConnect);
						model.clearWirelessApInfoFromBaseNum(baseNumToConnect);
						if (baseNumToConnect == selectedBaseNum) {
							try {
								model.setUserSelectedBaseNumber(Integer.parseInt(GeneralSettingsTable.defaultValue));
							} catch (NumberFormatException e) {
								Log.w(logTag, "eventRegistrationStateInitialized() " +
										"Invalid parameter : " +
										"GeneralSettings.USER_SELECTED_BASE_NUMBER_DEFAULT_VALUE="
										+ GeneralSettingsTable.defaultValue);
								model.setUserSelectedBaseNumber(0);
							}
						}
					}
					callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
					Log.e(logTag, "eventRegistrationStateInitialized() : port in use : detail="
							+ eventCode);
				} else if (eventCode != 0) {
					ViewManager.getInstance().showErrorCode(ErrorCode.E1_04, null);
					callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
					Log.e(logTag, "eventRegistrationStateInitialized() detail=" + eventCode);
				}
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onUriEvent(Uri uri) {
		// The pending transfer is consumed first, so it is cleared whether or not the dial URI is
		// accepted.
		viewHandler.consumeTransferPending();
		// A dial URI is refused with system_busy while the line is OUS, a transfer runs, or PS
		// data transfer is unavailable; otherwise the activity is refreshed and the URI handed
		// over.
		if (callInterface.getPstnState() == PSTN_STATE.OUS
				|| isTransferInProgress()
				|| !callInterface.isPsDataTransferAvailable()) {
			viewHandler.showDialogById(R.string.system_busy);
		} else {
			viewHandler.refreshActivity();
			viewHandler.handleDialUri(uri);
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Registration failed. The on-registering flag is always cleared first, so onEventCode can no
	 * longer roll back that base. In REG_LOCATE with connect state 0 or 4, the UI base change is
	 * dropped and the hub failure is notified before the retry logic.
	 */
	@Override
	public StateResult onConnectionReset(CALL_RET_VAL reset) {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventRegistrationStateFailed()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);

		model.setBaseInfoOnRegistering(false);
		switch (stateTransaction) {
			case REG_LOCATE:
				int connectState = NetworkController.getInstance().getVianaConnectState();
				if ((0 == connectState)
						|| (4 == connectState)) {
					model.setUiChangeBase(false);
					viewHandler.notifyEventHubConnectionFailed();
				}

				// For a known base the first failure starts one MAC-targeted search under the SCAN
				// timer; while the MAC flag stays set, later failures return without reporting.
				// Both returns skip super.onConnectionReset.
				int connectBaseNo = model.getBaseNumberToConnect();
				if (connectBaseNo > 0) {
					if (!model.isExecutedSearchFromMacAddr()) {
						model.setExecutedSearchFromMacAddr(true);
						BaseInfo info = model.getBaseInfo(connectBaseNo);
						ModelInterface.getInstance().startTimer(TIMER_TYPE.SCAN);
						callInterface.searchBaseUnit(null, info.macAddress);
					}
					return StateResult.NOT_CHANGE;
				}
				// Cancel base search
				if (model.isTimerStart(TIMER_TYPE.SCAN)) {
					model.stopTimer(TIMER_TYPE.SCAN);
					model.stopBaseSerch();
				}
				if (!model.isUiChangeBase()) {
					if (model.isExecutedSearchFromMacAddr()) {
						ViewManager.getInstance()
								.showErrorCode(ErrorCode.E2_03_2, null);
					} else {
						ViewManager.getInstance()
								.showErrorCode(ErrorCode.E2_02, null);
					}
					model.setExecutedSearchFromMacAddr(false);
				} else {
					ViewManager.getInstance()
							.showErrorCode(ErrorCode.E2_03, null);
					connectBaseNo = CameraSettings.getInstance().getCurrentBaseNo();
					model.setBaseNumberToConnect(connectBaseNo);
				}
				callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				callInterface.setConfigRecieved(false);
				return StateResult.NOT_CHANGE;
			// Idle and data-transfer transactions show E2_03_2; if the send-progress screen is up,
			// every PS is marked E5_06 and the transfer is closed before the base handler runs.
			case IDLE:
			case TRANSFER_PHONEBOOK_DATA:
			case TRANSFER_PHONEBOOK_DATA_START:
			case TRANSFER_PHONEBOOK_DATA_END:
			case TRANSFER_PICTURE_DATA:
			case TRANSFER_PICTURE_DATA_END:
			case TRANSFER_PHONEBOOK_END:
			case TRANSFER_RINGTONE_DATA:
			case TRANSFER_RINGTONE_DATA_START:
			case TRANSFER_RINGTONE_DATA_END:
			case TRANSFER_WALLPAPER_DATA:
			case TRANSFER_WALLPAPER_DATA_START:
			case TRANSFER_WALLPAPER_DATA_END:
				ViewManager.getInstance().showErrorCode(ErrorCode.E2_03_2, null);
				if (viewHandler.getScreenState() == ScreenId.SEND_PROGRESS) {
					callInterface.setPictureTransferError("ALL", ErrorCode.E5_06);
					callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
					finishTransfer();
				}
				break;
			default:
				ViewManager.getInstance()
						.showErrorCode(ErrorCode.E2_03_2, null);
		}

		return super.onConnectionReset(reset);
	}

	/**
	 * Dispatches a response from the base according to the transaction that was pending when it
	 * arrived.
	 */
	@Override
	public StateResult onConnectionResetMessage(CALL_RET_VAL stateRet, String reset) {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventMessageStateChange()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);

		switch (stateTransaction) {
			case REG_NAME:
				// A successful REG_NAME reply carries the own extension number as text;
				// non-numeric text becomes 0. The new BaseInfo is built from the unit selected in
				// viewHandler plus the number to register, marked as registering, and the current
				// SSID and MAC are stored as its AP when none exists yet, before SIP registration
				// starts.
				if (CALL_RET_VAL.OK == stateRet) {
					int ownExtNumber;
					try {
						ownExtNumber = Integer.parseInt(reset);
					} catch (NumberFormatException e) {
						Log.w(logTag, "eventMessageStateChange() Invalid parameter : detail=" + reset);
						e.printStackTrace();
						ownExtNumber = 0;
					}
					model.setUserSelectedBaseNumber(model.getBaseNumberToRegist());
					BaseInfo baseInfo = new BaseInfo();
					baseInfo.type = model.getBaseNumberToRegist();
					baseInfo.ipAddress = viewHandler.getBaseUnitData().getIpAddress();
					baseInfo.macAddress = viewHandler.getBaseUnitData().getMacAddress();
					baseInfo.name = viewHandler.getBaseUnitData().getName();
					baseInfo.number = viewHandler.getUnitNumber();
					baseInfo.ownExtension = ownExtNumber;
					baseInfo.ownName = viewHandler.getUnitNameOwn();
					model.setBaseInfo(baseInfo, baseInfo.type);
					model.setBaseInfoOnRegistering(true);
					String regSsid = model.getWirelessSsid();
					String regMac = model.getWirelessMacAddress();
					WirelessApData wirelessData = new WirelessApData(0, regSsid, regMac, baseInfo.type);
					model.addWirelessApInfoIfNothingForSecurity(wirelessData);

					viewHandler.resetUnitData();
					callInterface.setOwnNameRegistered(true);

					Log.d(logTag, "eventMessageStateChange() SIP Regist start");
					callInterface.enableRegister(ownExtNumber);
				} else {
					// A failed name registration clears the unit data and returns to IDLE.
					// FORBIDDEN shows E2_01, TO shows E3_01, BUSY only shows the busy dialog
					// without leaving the screen, and any other result shows E1_04, each of the
					// non-busy paths on the settings screen.
					viewHandler.resetUnitData();
					callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
					switch (stateRet) {
						case FORBIDDEN:
							// E2-01
							viewHandler.setView(ScreenId.START_SETTING);
							viewHandler.showErrorCode(ErrorCode.E2_01, null);
							break;
						case TO:
							// E3-01
							viewHandler.setView(ScreenId.START_SETTING);
							viewHandler.showErrorCode(ErrorCode.E3_01, null);
							break;
						case BUSY:
							viewHandler.showDialogById(R.string.system_busy);
							break;
						default:
							// E1-04
							viewHandler.setView(ScreenId.START_SETTING);
							viewHandler.showErrorCode(ErrorCode.E1_04, null);
							break;
					}
				}
				break;
			// After a cancel is acknowledged, the requested tab is cleared so that opening the
			// More tab is not redirected.
			case TRANSFER_CANCEL:
				callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				viewHandler.setRequestedTab((UiEvent) null);
				viewHandler.openTab(UiEvent.TAB_MORE);
				break;
			// OK only starts the RECV_UNREGIST timer, so the outcome comes later from
			// onBaseUnregistered or onRecvUnregistTimer. A timeout is handled like the timer
			// expiring, and the transaction is explicitly set to UNREGIST after the reset so that
			// later UNREGIST checks, such as in onFirmwareErrorDismissed, still match.
			case UNREGIST:
				if (CALL_RET_VAL.OK == stateRet) {
					model.startTimer(TIMER_TYPE.RECV_UNREGIST);
				} else {
					switch (stateRet) {
						case TO:
							if (model.getBaseInfoCount(true) <= 1 &&
									CameraSettings.getInstance().countHdCameras() == 0) {
								ConnectionEventHandler.getInstance()
										.onEventHandled(UiEvent.DEREGISTRATION_MYDEVICE_END_INITIALIZED);
							} else {
								ConnectionEventHandler.getInstance()
										.onEventHandled(UiEvent.DEREGISTRATION_MYDEVICE_END_SUCCESS);
							}
							ViewManager.getInstance().showErrorCode(ErrorCode.E2_04, null);
							resetCallState(true, true);

							callInterface.setTransactionState(TRANSACTION_STATE.UNREGIST);
							break;
						// On BUSY with calls waiting, the incoming call is announced and its ring
						// result returned instead of reporting the deregistration error.
						case BUSY:
							viewHandler.showDialogById(R.string.system_busy);
							callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
							if (callInterface.getCountCallInfo() > 0) {
								ViewManager.getInstance().notifyIncomingCall();
								return ringIncoming(RING_PATTERN.STEP_UP_RINGER);
							}
							ConnectionEventHandler.getInstance().onEventHandled(UiEvent.DEREGISTRATION_MYDEVICE_ERROR);
							break;
						default:
							ConnectionEventHandler.getInstance().onEventHandled(UiEvent.DEREGISTRATION_MYDEVICE_ERROR);
							resetCallState(true, true);
					}
				}
				break;
			// A start reply sets the transaction back to IDLE and, on OK, advances the step.
			// Phonebook sends the contact data and marks the pseudo entry "-1" as SENDING;
			// ringtone and wallpaper mark the current PS number. TS_PHONEBOOK_END means contacts
			// were skipped, so an end record with empty kind is queued and onRemoteTransferEnd
			// runs at once to begin the picture phase.
			case TRANSFER_PHONEBOOK_DATA_START:
			case TRANSFER_RINGTONE_DATA_START:
			case TRANSFER_WALLPAPER_DATA_START:
				callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				switch (stateRet) {
					case OK:
						viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
						String sendingPsNumber;
						TransferStep next;
						TransferStep current = getFileTransferState();
						switch (current) {
							case TS_PHONEBOOK_START:
								model.transferPhoneBookData();
								next = TransferStep.TS_PHONEBOOK;
								setFileTransferState(next);
								sendingPsNumber = "-1";
								callInterface.setPictureTransferStatus
										(sendingPsNumber, TransferStatus.SENDING);
								break;
							case TS_RINGTONE_START:
								model.transferMusic();
								next = TransferStep.TS_RINGTONE;
								setFileTransferState(next);
								sendingPsNumber = callInterface.
										getCurrentTransferPsNumber();
								callInterface.setPictureTransferStatus
										(sendingPsNumber, TransferStatus.SENDING);
								break;
							case TS_WALLPAPER_START:
								model.transferWallPaper();
								next = TransferStep.TS_WALLPAPER;
								setFileTransferState(next);
								sendingPsNumber = callInterface.
										getCurrentTransferPsNumber();
								callInterface.setPictureTransferStatus
										(sendingPsNumber, TransferStatus.SENDING);
								break;
							case TS_PHONEBOOK_END:
								sendingPsNumber = "";
								callInterface.addRemoteStateTransferEndInfo
										(callInterface.new RemoteStateTransferEndInfo(sendingPsNumber, false));
								onRemoteTransferEnd();
								break;
							default:
								Log.w(logTag, "eventMessageStateChange() TransferState error"
										+ " stateTransaction=" + stateTransaction
										+ " fileTransferState=" + current);
						}
						break;
					case BUSY:
					case TO:
						finishTransfer();
						break;
					default:
						Log.w(logTag, "eventMessageStateChange() "
								+ "stateTransaction=" + stateTransaction + " retVal=" + stateRet);
						finishTransfer();
				}
				break;
			// End replies only refresh the progress list on OK, because onTransferEnd already
			// moved the step; BUSY, TO and other results abort the transfer.
			case TRANSFER_PHONEBOOK_DATA_END:
			case TRANSFER_PICTURE_DATA_END:
			case TRANSFER_PHONEBOOK_END:
			case TRANSFER_RINGTONE_DATA_END:
			case TRANSFER_WALLPAPER_DATA_END:
				callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				switch (stateRet) {
					case OK:
						viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
						break;
					case BUSY:
					case TO:
						finishTransfer();
						break;
					default:
						Log.w(logTag, "eventMessageStateChange()"
								+ " stateTransaction=" + stateTransaction + " retVal=" + stateRet);
						finishTransfer();
						break;
				}
				break;
			// OK marks the new name as registered; any result frees the transaction and rings when
			// calls arrived meanwhile.
			case CHANGE_MOBILEPHONE_NAME:
				if (CALL_RET_VAL.OK == stateRet) {
					callInterface.setOwnNameRegistered(true);
				}
				callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				if (callInterface.getCountCallInfo() > 0) {
					return ringIncoming(RING_PATTERN.STEP_UP_RINGER);
				}
				break;
			default:
				Log.d(logTag, "eventMessageStateChange() switch-default");
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * A call ended: a null info is ignored, otherwise the info is removed, then a queued action
	 * runs before falling back to idle.
	 */
	@Override
	public StateResult onCallInfo(CallInfo selectedCallInfo) {
		DebugLog.d(new Throwable(), "eventCallStateIdle() called.");

		if (selectedCallInfo == null) {
			return StateResult.NOT_CHANGE;
		}

		removeCallInfo(selectedCallInfo);
		if (hasPendingAction()) {
			return runPendingAction();
		} else {
			return returnToIdle();
		}
	}

	/**
	 * Most keys just open their screen. TAB_CALL_LOG clears the new marks and selects the incoming
	 * tab first, and TAB_MORE erases all wallpaper transfer files before showing More.
	 */
	@Override
	public StateResult onViewKey(UiEvent key) {
		switch (key) {
			case TAB_PHONE:
				viewHandler.setView(ScreenId.START_DIAL);
				break;
			case TAB_CALL_LOG:
				model.updateAllNewOff();
				viewHandler.selectTab(UiEvent.TAB_INCOMING);
				viewHandler.setView(ScreenId.START_CALL_LOG);

				break;
			case TAB_MORE:
				ModelInterface.getInstance().eraseTransferWallPaperFileAll();
				viewHandler.setView(ScreenId.START_MORE);
				break;
			case SETTING:
				viewHandler.setView(ScreenId.START_SETTING);
				break;
			case REGISTER_TO_BASE:
				viewHandler.setView(ScreenId.REGISTER_TO_BASE);
				break;
			case SELECT_BASE:
				viewHandler.setView(ScreenId.SELECT_BASE);
				break;
			case BASE_DETAIL:
				viewHandler.setView(ScreenId.BASE_DETAIL);
				break;
			case WIRELESS_AP:
				viewHandler.setView(ScreenId.WIRELESS_AP);
				break;
			case DEREGISTRATION:
				viewHandler.setView(ScreenId.DEREGISTRATION);
				break;
			case SEND_CONTACTS:
				viewHandler.setView(ScreenId.SEND_CONTACTS);
				break;
			case ADD_TO_LIST:
				viewHandler.setView(ScreenId.ADD_TO_LIST);
				break;
			case SELECT_HANDSET:
				viewHandler.setView(ScreenId.SELECT_HANDSET);
				break;

			// SEND_PROGRESS starts a transfer of the kind shown in the content list, resetting the
			// deferred-dialog flags first.
			case SEND_PROGRESS:
				noSdCardPending = false;
				noFilePending = false;
				String sendingPsNumber;
				TransferStep nextFileTransferState = TransferStep.TS_IDLE;
				ContentType dataTranstarType = viewHandler.getContactListState();
				switch (dataTranstarType) {
					case CONTACTS:
						callInterface.clearAlTransferInfo();
						// The contacts themselves are sent as a pseudo PS entry numbered "-1" and
						// labelled with the contacts string. It is put at the head unless the list
						// already begins with a negative number: [PS 1, PS 2] becomes ["-1", PS 1,
						// PS 2], while ["-1", PS 1] stays as it is.
						List<PsInfoForTransfer> psInfoforTransferList = callInterface.getPsInfoForTransferList();
						PsInfoForTransfer phoneBookPsInfo;
						if (psInfoforTransferList.size() > 0) {
							if (psInfoforTransferList.get(0).getPsNumberInt() >= 0) {
								phoneBookPsInfo = new PsInfoForTransfer("-1",
										MyApplication.getInstance().getString(R.string.contacts),
										3);
								psInfoforTransferList.add(0, phoneBookPsInfo);
							}
						} else {
							phoneBookPsInfo = new PsInfoForTransfer("-1",
									MyApplication.getInstance().getString(R.string.contacts),
									3);
							psInfoforTransferList.add(0, phoneBookPsInfo);
						}
						callInterface.setPsInfoForTransferList(psInfoforTransferList);

						boolean sendContacts = false;
						boolean sendPictures = false;

						// The "-1" entry decides whether contacts are sent, the other entries
						// whether pictures are. An entry counts when it is RE_SEND and a transfer
						// target, with its old error cleared, or READY or without status; for
						// pictures the READY case also needs the phonebook to be checked on
						// screen.
						for (PsInfoForTransfer psInfo : psInfoforTransferList) {
							TransferStatus status = psInfo.getSendStatus();
							if (psInfo.getPsNumberInt() == -1) {
								if ((status == TransferStatus.RE_SEND)
										&& psInfo.isTransferTarget()) {
									psInfo.setErrorCode(null);
									sendContacts = true;
								}
								if ((status == TransferStatus.READY) || (status == null)) {
									sendContacts = true;
								}
							} else {
								if ((status == TransferStatus.RE_SEND)
										&& psInfo.isTransferTarget()) {
									psInfo.setErrorCode(null);
									sendPictures = true;
								}
								if ((status == TransferStatus.READY) || (status == null)) {
									if (ViewManager.getInstance().hasCheckedPhoneBook()) {
										sendPictures = true;
									}
								}
							}
						}

						// "000000" is passed as it stands. With contacts the step waits at
						// TS_PHONEBOOK_START for the start reply; without, the photo flags are
						// cleared and TS_PHONEBOOK_END makes the start reply go straight to the
						// picture phase. This path returns early and does not set a current PS
						// number.
						model.transferPhoneBookStart("000000", sendContacts, sendPictures);
						if (sendContacts) {
							nextFileTransferState = TransferStep.TS_PHONEBOOK_START;
						} else {
							clearPhotoTransferFlags();
							nextFileTransferState = TransferStep.TS_PHONEBOOK_END;
						}
						setFileTransferState(nextFileTransferState);
						return StateResult.NOT_CHANGE;
					// Wallpaper and ringtone both wait at their START step; the first PS string
					// then becomes the current transfer target, which the OK start reply marks as
					// SENDING.
					case WALLPAPER:
						callInterface.clearAlTransferInfo();
						model.transferWallPaperStart("000000");
						nextFileTransferState = TransferStep.TS_WALLPAPER_START;
						break;
					case RINGTONE:
						callInterface.clearAlTransferInfo();
						model.transferMusicStart("000000");
						nextFileTransferState = TransferStep.TS_RINGTONE_START;
						break;
					default:
						DebugLog.w(new Throwable(), "eventUiTabKey() SEND_PROGRESS dataTransfarType="
								+ dataTranstarType);
						return StateResult.NOT_CHANGE;
				}
				setFileTransferState(nextFileTransferState);
				sendingPsNumber = callInterface.getPsString1st();
				callInterface.setCurrentTransferPsNumber(sendingPsNumber);
				break;

			case SEND_ALL:
				viewHandler.setView(ScreenId.SEND_ALL);
				break;

			case SEND_CANCEL:
				model.transferCancel();
				break;

		}
		return StateResult.NOT_CHANGE;
	}

	//
	// Information callback(S) from network
	//

	@Override
	public StateResult onMonitorTimeouted() {
		// autoSelectBase decides: CHANGE_BASE resets the call state and switches base, CHANGE_OUS
		// stops registration and resets more narrowly, and any other value does nothing.
		// onWifiConnected and onOwnIpAddressChanged follow the same pattern.
		int changed = model.autoSelectBase();
		if (changed == model.CHANGE_BASE) {
			Log.d("StateIdle", "NOTIFY_MONITOR_CHANGED -- changeSelectBase");
			resetCallState(true, false);
			model.changeSelectBase();
		} else if (changed == model.CHANGE_OUS) {
			callInterface.cancelRegisterTimer();
			callInterface.disableRegister();
			resetCallState(false, false);
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * The local data send finished, so each data step moves to its END step after telling the
	 * model; wallpaper also erases its temporary file. The END steps are what
	 * onRemoteTransferProgress and onRemoteTransferEnd expect next, and an unknown step clears the
	 * transfer view.
	 */
	@Override
	public StateResult onTransferEnd() {
		TransferStep current = getFileTransferState();
		Log.d(logTag, "eventTransferStateTransferEnd()" + " fileTransferState=" + current);
		switch (current) {
			case TS_PHONEBOOK:
				model.transferPhoneBookDataEnd();
				setFileTransferState(TransferStep.TS_PHONEBOOK_END);
				break;
			case TS_PHONEBOOK_PICTURE:
				model.transferPhoneBookPictureEnd();
				setFileTransferState(TransferStep.TS_PHONEBOOK_PICTURE_END);
				break;
			case TS_RINGTONE:
				model.transferMusicDataEnd();
				setFileTransferState(TransferStep.TS_RINGTONE_END);
				break;
			case TS_WALLPAPER:
				ModelInterface.getInstance().eraseTransferWallPaperFile();
				model.transferWallPaperDataEnd();
				setFileTransferState(TransferStep.TS_WALLPAPER_END);
				break;
			default:
				viewHandler.clearTransferView();
				Log.w(logTag, "eventTransferStateTransferEnd()"
						+ " invalid status fileTransferState=" + current);
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * During any firmware transaction an error only resets the transaction and step. Otherwise
	 * data sending is force-stopped and the transfer closed by kind: all phonebook steps end at
	 * TS_PHONEBOOK_PICTURE_END, wallpaper at TS_WALLPAPER_END after erasing its file, ringtone at
	 * TS_RINGTONE_END. Those END steps let onRemoteTransferEnd finish the transfer later.
	 */
	@Override
	public StateResult onTransferError() {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		switch (stateTransaction) {
			case TRANSFER_FW_START:
			case TRANSFER_FW_START_READY:
			case TRANSFER_FW_VERSION:
			case TRANSFER_FW:
			case TRANSFER_FW_END:
				callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				setFileTransferState(TransferStep.TS_IDLE);
				break;

			default:
				TransferStep current = getFileTransferState();
				Log.d(logTag, "eventTransferStateTransferError()" +
						" fileTransferState=" + current);
				model.forceStopDataTransfer();
				TransferStep next;
				switch (current) {
					case TS_PHONEBOOK_START:
					case TS_PHONEBOOK:
					case TS_PHONEBOOK_PICTURE:
						next = TransferStep.TS_PHONEBOOK_PICTURE_END;
						model.transferPhoneBookEnd();
						setFileTransferState(next);
						break;
					case TS_PHONEBOOK_END:
					case TS_PHONEBOOK_PICTURE_END:
						next = TransferStep.TS_PHONEBOOK_PICTURE_END;
						model.transferPhoneBookEnd();
						setFileTransferState(next);
						break;
					case TS_WALLPAPER:
					case TS_WALLPAPER_START:
					case TS_WALLPAPER_END:
						model.transferWallPaperEnd();
						setFileTransferState(TransferStep.TS_WALLPAPER_END);
						ModelInterface.getInstance().eraseTransferWallPaperFile();
						break;
					case TS_RINGTONE_START:
					case TS_RINGTONE:
					case TS_RINGTONE_END:
						model.transferMusicEnd();
						next = TransferStep.TS_RINGTONE_END;
						setFileTransferState(next);
						break;
					default:
						Log.w(logTag, "eventTransferStateTransferError()" +
								" fileTransferState=" + current);
				}
				viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Unlike onDialogFwUpdate, this uploads directly: photo flags are cleared and SIP registration
	 * stopped before the upload, the transaction becomes TRANSFER_FW and the phase FIRM_CHECKED.
	 * Without the expansion file nothing happens.
	 */
	@Override
	public StateResult onTransferFirmwareStart() {
		if (model.expansionFileExists()) {
			viewHandler.showFirmwareDialog(FirmwareDialogType.SENDING);
			viewHandler.showFirmwareProgress();
			clearPhotoTransferFlags();
			callInterface.cancelRegisterTimer();
			callInterface.disableRegister();
			model.transferFirmwareUpload();
			callInterface.setTransactionState(TRANSACTION_STATE.TRANSFER_FW);
			setAppPhase(AppPhase.FIRM_CHECKED);
			return StateResult.FW_DOWNLOADING;
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Automatic base selection is skipped when the bsId is 5, 2 or 3, while a user-initiated base
	 * change is pending, while the connection handler is in INITIAL, or on the first base search
	 * screen; otherwise the outcome is handled as in onMonitorTimeouted.
	 */
	@Override
	public StateResult onWifiConnected() {
		boolean bNoMonitor = false;

		int bsId = CameraSettings.getInstance().getBsId();
		if (bsId == 5 || bsId == 2 || bsId == 3) {
			bNoMonitor = true;
		}

		if (bNoMonitor || model.isUiChangeBase()) {
			return StateResult.NOT_CHANGE;
		}

		if (ConnectionEventHandler.getInstance().getCurrentState().getResult() == ScreenResult.INITIAL) {
			return StateResult.NOT_CHANGE;
		}

		if (viewHandler.getScreenState() == ScreenId.BASE_SEARCH_FIRST) {
			return StateResult.NOT_CHANGE;
		}

		int changed = model.autoSelectBase();
		if (changed == model.CHANGE_BASE) {
			resetCallState(true, false);
			model.changeSelectBase();
		} else if (changed == model.CHANGE_OUS) {
			callInterface.cancelRegisterTimer();
			callInterface.disableRegister();
			resetCallState(false, false);
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * With no call info nothing happens. Outside DISCONNECT the waiting call rings with the
	 * telephone pattern; in DISCONNECT, a line held by this handset while locked shows the
	 * lock-holding screen.
	 */
	@Override
	public StateResult onTelephoneIdle() {
		if (callInterface.getCountCallInfo() <= 0) {
			return StateResult.NOT_CHANGE;
		}

		if (callInterface.getTransactionState() != TRANSACTION_STATE.DISCONNECT) {
			return ringIncoming(RING_PATTERN.STEP_UP_RINGER_TEL);
		} else if (callInterface.getPstnState() == PSTN_STATE.HOLD) {
			if (isOwnHandset() && model.isLocked()) {
				viewHandler.setView(ScreenId.PHONE_LOCK_HOLDING);
			}
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * The base search always stops. Only with a known target base is anything more done: the MAC
	 * flag is cleared so a later failure may search by MAC again, REG_INIT gets a long retry and
	 * keeps its transaction, and otherwise CHANGE_OUS stops registration while any other selection
	 * result, CHANGE_BASE included, shows E1_04 before returning to IDLE.
	 */
	@Override
	public StateResult onScanTimer() {
		Log.d(logTag, "eventTimerScan()"
				+ " mViewKey=" + viewHandler.getScreenState());
		model.stopBaseSerch();
		int connectBaseNo = model.getBaseNumberToConnect();
		if (connectBaseNo > 0) {
			model.setExecutedSearchFromMacAddr(false);
			//Timeout error on REG_INIT: retry search later
			if (callInterface.getTransactionState() == TRANSACTION_STATE.REG_INIT) {
				callInterface.setLongRetryTimer();
			} else {
				int state = model.autoSelectBase();
				if (state == model.CHANGE_OUS) {
					callInterface.cancelRegisterTimer();
					callInterface.disableRegister();
				} else {
					ViewManager.getInstance()
							.showErrorCode(ErrorCode.E1_04, null);
				}
				callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				Log.d(logTag, "eventTimerScan() Base Search Timeout!");
			}
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Handles the FWDL_START timer that onRemoteFirmwareVersion starts, by running base selection
	 * again.
	 */
	@Override
	public StateResult onFwdlStartTimer() {
		Log.d(logTag, "eventTimerFwdlStart() SIP Regist start");
		model.changeSelectBase();
		return StateResult.NOT_CHANGE;
	}

	/**
	 * No reply arrived before RECV_UNREGIST ran out, so in UNREGIST the deregistration is treated
	 * as done, the same way as a TO reply in onConnectionResetMessage; when Wi-Fi is ready the
	 * pending sync is cleared as well.
	 */
	@Override
	public StateResult onRecvUnregistTimer() {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventTimerRecvUnregist()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);
		switch (stateTransaction) {
			case UNREGIST:
				if (model.getBaseInfoCount(true) <= 1 &&
						!CameraSettings.getInstance().hasHdCameras()) {
					ConnectionEventHandler.getInstance()
							.onEventHandled(UiEvent.DEREGISTRATION_MYDEVICE_END_INITIALIZED);
				} else {
					ConnectionEventHandler.getInstance()
							.onEventHandled(UiEvent.DEREGISTRATION_MYDEVICE_END_SUCCESS);
				}

				ViewManager.getInstance().showErrorCode(ErrorCode.E2_04, null);
				resetCallState(true, true);
				callInterface.setTransactionState(TRANSACTION_STATE.UNREGIST);
				if (CameraSettings.getInstance().isWifiReady()) {
					viewHandler.notifyPendingSync(false);
				}
				break;
			default:
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Remote progress events only redraw the list, and only for the steps where that event is
	 * expected; anything else is logged.
	 */
	@Override
	public StateResult onRemoteTransferStart() {
		TransferStep current = getFileTransferState();
		switch (current) {
			case TS_PHONEBOOK_PICTURE_END:
				viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				break;
			case TS_WALLPAPER:
			case TS_RINGTONE:
				viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				break;
			default:
				Log.w(logTag, "eventRemoteStateTransferStart()"
						+ " invalid status fileTransferState=" + current);
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onRemoteTransferProgress() {
		TransferStep current = getFileTransferState();
		switch (current) {
			case TS_PHONEBOOK_END:
				viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				break;
			case TS_PHONEBOOK_PICTURE_END:
				viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				break;
			case TS_WALLPAPER_END:
			case TS_RINGTONE_END:
				viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				break;
			default:
				Log.w(logTag, "eventRemoteStateTransferProgress()"
						+ " invalid status fileTransferState=" + current);
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * In any active transfer step the list is redrawn; E5_02 additionally shows its code, sets the
	 * security flag and refreshes the More screen.
	 */
	@Override
	public StateResult onRemoteTransferError() {
		TransferStep current = getFileTransferState();
		switch (current) {
			case TS_PHONEBOOK_START:
			case TS_PHONEBOOK_PICTURE_END:
			case TS_PHONEBOOK:
			case TS_PHONEBOOK_PICTURE:
			case TS_PHONEBOOK_END:
			case TS_WALLPAPER_START:
			case TS_RINGTONE_START:
			case TS_WALLPAPER:
			case TS_RINGTONE:
			case TS_WALLPAPER_END:
			case TS_RINGTONE_END:
				viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				ErrorCode errorCode = callInterface.getDataTransferError();
				switch (errorCode) {
					case E5_02:
						viewHandler.showErrorCode(
								errorCode, null);
						viewHandler.setSecurityFlag(true);
						viewHandler.refreshOnListScreen(ScreenId.START_MORE);
						break;
					default:
						break;
				}
				break;
			default:
				Log.w(logTag, "eventRemoteStateTransferError()"
						+ " fileTransferState=" + current);
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Works on the end record queued in callInterface; with none queued, it only logs. A forced
	 * end stops sending and closes by kind, with the ringtone's E5_02 shown only when no call is
	 * waiting, then returns after one refresh, so a forced end does not reach TS_IDLE here.
	 */
	@Override
	public StateResult onRemoteTransferEnd() {
		TransferStep current = getFileTransferState();
		String endKind;

		CallInterface.RemoteStateTransferEndInfo state = callInterface.getRemoteStateTransferEndInfo();
		if (state == null) {
			Log.w(logTag, "eventRemoteStateTransferEnd() invalid parameter. no data");
			return StateResult.NOT_CHANGE;
		}
		endKind = state.mTransferEndKind;
		boolean transferForceEndFlag = state.mTransferForceEndFlag;
		Log.d(logTag, "eventRemoteStateTransferEnd()"
				+ " fileTransferState=" + current
				+ " endKind=" + endKind
				+ " transferForceEndFlag=" + transferForceEndFlag);

		if (transferForceEndFlag) {
			model.forceStopDataTransfer();
			TransferStep next;
			switch (current) {
				case TS_PHONEBOOK_START:
				case TS_PHONEBOOK:
				case TS_PHONEBOOK_PICTURE:
				case TS_PHONEBOOK_END:
				case TS_PHONEBOOK_PICTURE_END:
					next = TransferStep.TS_PHONEBOOK_PICTURE_END;
					model.transferPhoneBookEnd();
					setFileTransferState(next);
					break;
				case TS_WALLPAPER:
				case TS_WALLPAPER_START:
				case TS_WALLPAPER_END:
					model.transferWallPaperEnd();
					setFileTransferState(TransferStep.TS_WALLPAPER_END);
					break;
				case TS_RINGTONE:
				case TS_RINGTONE_START:
				case TS_RINGTONE_END:
					ErrorCode errorCode = callInterface.getDataTransferError();
					if (errorCode != null) {
						switch (errorCode) {
							case E5_02:
								if (callInterface.getCountCallInfo() <= 0) {
									viewHandler.showErrorCode(
											errorCode, null);
									viewHandler.setSecurityFlag(true);
									viewHandler.refreshOnListScreen(ScreenId.START_MORE);
								}
								break;
							default:
								break;
						}
					}
					model.transferMusicEnd();
					setFileTransferState(TransferStep.TS_RINGTONE_END);
					break;
				default:
					break;
			}
			viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
			return StateResult.NOT_CHANGE;
		}

		// A normal end at TS_PHONEBOOK_END starts the picture phase when photos are listed, or
		// else closes the phonebook. In the END steps the end kind decides: "...=ALL" closes it
		// for the model, the single-item kind only refreshes, and a null or empty kind completes.
		// For wallpaper, "Wallpaper" refreshes, "Wallpaper=ALL" ends it, and a final "" returns to
		// TS_IDLE.
		boolean bEndComplete = false;
		ScreenId completeScreen = ScreenId.SEND_PROGRESS;
		switch (current) {
			case TS_PHONEBOOK_END:
				List<IF_Contacts.Contact> photoTransferList = getPhotoTransferList();
				if (hasPhotoToTransfer(photoTransferList)) {
					model.transferPhoneBookPicture(photoTransferList);
					setFileTransferState(TransferStep.TS_PHONEBOOK_PICTURE);
					callInterface.setTransactionState(TRANSACTION_STATE.TRANSFER_PICTURE_DATA);
				} else {
					Log.d(logTag, "eventRemoteStateTransferEnd()"
							+ " no picture send");
					model.transferPhoneBookEnd();
					setFileTransferState(TransferStep.TS_PHONEBOOK_PICTURE_END);
				}
				viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				break;
			case TS_PHONEBOOK_PICTURE_END:
				if ((endKind == null) || (endKind.equals(""))) {
					// A completed phonebook transfer redraws its end screen instead of the
					// progress list.
					completeScreen = ScreenId.DATA_TRANSFER_PHONEBOOK_END;
					bEndComplete = true;
				} else if (endKind.equals("PhoneBook=ALL")) {
					model.transferPhoneBookEnd();
				} else if (endKind.equals("PhoneBook=Photo_data")) {
					viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				} else {
					Log.w(logTag, "eventRemoteStateTransferEnd() invalid parameter"
							+ " fileTransferState=" + current
							+ " endKind=" + endKind);
				}
				break;
			case TS_RINGTONE_END:
				if ((endKind == null) || (endKind.equals(""))) {
					bEndComplete = true;
				} else if (endKind.equals("Music=ALL")) {
					model.transferMusicEnd();
				} else if (endKind.equals("Music")) {
					viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				} else {
					Log.w(logTag, "eventRemoteStateTransferEnd() invalid parameter"
							+ " fileTransferState=" + current
							+ " endKind=" + endKind);
				}
				break;
			case TS_WALLPAPER_END:
				if ((endKind == null) || (endKind.equals(""))) {
					bEndComplete = true;
				} else if (endKind.equals("Wallpaper=ALL")) {
					model.transferWallPaperEnd();
				} else if (endKind.equals("Wallpaper")) {
					viewHandler.refreshOnListScreen(ScreenId.SEND_PROGRESS);
				} else {
					Log.w(logTag, "eventRemoteStateTransferEnd() invalid parameter"
							+ " fileTransferState=" + current
							+ " endKind=" + endKind);
				}
				break;
			default:
				Log.w(logTag, "eventRemoteStateTransferEnd()"
						+ " invalid status fileTransferState=" + current);
		}

		if (bEndComplete) {
			viewHandler.refreshOnListScreen(completeScreen);
			callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
			setFileTransferState(TransferStep.TS_IDLE);
		}

		// Deferred dialogs appear only on the progress or phonebook end screen; on any other
		// screen the flag stays set for a later end event.
		if (noSdCardPending && ((viewHandler.getScreenState() == ScreenId.SEND_PROGRESS ||
				viewHandler.getScreenState() == ScreenId.DATA_TRANSFER_PHONEBOOK_END))) {
			Log.w(logTag, "showNoSdCardDialog call");
			viewHandler.showNoSdCardDialog();
			noSdCardPending = false;
		}

		if (noFilePending && ((viewHandler.getScreenState() == ScreenId.SEND_PROGRESS ||
				viewHandler.getScreenState() == ScreenId.DATA_TRANSFER_PHONEBOOK_END))) {
			Log.w(logTag, "showNoFileDialog call");
			viewHandler.showStartMoreWarningSticky();
			noFilePending = false;
		}

		// Once the transfer is back to TS_IDLE, a call that arrived during it starts ringing.
		if (TransferStep.TS_IDLE == getFileTransferState() && callInterface.getCountCallInfo() > 0) {
			Log.d(logTag, "eventRemoteStateTransferEnd() startReIncoming");
			return ringIncoming(RING_PATTERN.STEP_UP_RINGER);
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * The base reported a firmware version: S1_05 is shown, the connect target set to the current
	 * base, and registration stopped before FWDL_START is started, whose expiry in
	 * onFwdlStartTimer selects the base again.
	 */
	@Override
	public StateResult onRemoteFirmwareVersion() {
		ViewManager.getInstance().showErrorCode(ErrorCode.S1_05, null);
		int connectBaseNo = CameraSettings.getInstance().getCurrentBaseNo();
		model.setBaseNumberToConnect(connectBaseNo);
		resetCallState(false, false);
		callInterface.cancelRegisterTimer();
		callInterface.disableRegister();
		model.startTimer(TIMER_TYPE.FWDL_START);
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onRemoteRegister() {
		notifyCallState();
		return StateResult.NOT_CHANGE;
	}

	/**
	 * The config flag is set first so onTerminalInserted can choose between S1_03 and starting the
	 * notification. In REG_LOCATE only the startup phase advances, and dismissing the lock-holding
	 * screen also returns early; both skip super. A dial or More screen is hidden before notifying
	 * and calling super.
	 */
	@Override
	public StateResult onConfigReceived() {
		Log.d(logTag, "eventRemoteStateAllInfo()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + callInterface.getTransactionState());

		callInterface.setConfigRecieved(true);
		if (callInterface.getTransactionState() == TRANSACTION_STATE.REG_LOCATE) {
			if (appPhase == AppPhase.APP_STARTUP) {
				setAppPhase(AppPhase.REGISTERED);
			}
			return StateResult.NOT_CHANGE;
		} else if ((viewHandler.getScreenState() == ScreenId.PHONE_LOCK_HOLDING)
				&& ((callInterface.getPstnState() != PSTN_STATE.HOLD) || !isOwnHandset())) {
			viewHandler.clearPhoneLockView();
			showStartDial();
			return StateResult.NOT_CHANGE;
		} else if (viewHandler.getScreenState() == ScreenId.START_DIAL
				|| viewHandler.getScreenState() == ScreenId.START_MORE) {
			viewHandler.hideOnMainThread();
		}
		notifyCallState();
		return super.onConfigReceived();
	}

	/**
	 * A search found a unit. In REG_INIT or REG_LOCATE with a known base, scanning stops and the
	 * stored IP is updated from the first entry of the unit list. Without a known base the case
	 * falls through, and the only remaining action is hiding the BASE_SEARCH overlay.
	 */
	@Override
	public StateResult onBaseStateChanged() {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventBaseStateChange()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);

		int baseNumToConnect;
		switch (stateTransaction) {
			case REG_INIT:
			case REG_LOCATE:
				baseNumToConnect = model.getBaseNumberToConnect();
				if (baseNumToConnect > 0) {
					model.stopTimer(TIMER_TYPE.SCAN);
					model.stopBaseSerch();

					BaseUnitData bu = (BaseUnitData) callInterface.getBaseUnitList().get(0);
					BaseInfo baseInfo = model.getBaseInfo(baseNumToConnect);
					baseInfo.ipAddress = bu.getIpAddress();
					model.setBaseInfo(baseInfo, baseInfo.type);

					// firmware update
					if (model.isExecutedSearchFromMacAddr()
							&& bu.getName().startsWith("Updatefail")) {
						TransferHttpClient.BooleanResultListener listener = new TransferHttpClient.BooleanResultListener() {
							@Override
							public void onComplete(boolean success) {
								if (success) {
									ConnectionEventHandler.getInstance()
											.transferStateChanged(Remote.DataState.TRANSFER_FIRMWARE_START);
								} else {
									callInterface.cancelRegisterTimer();
									callInterface.setLongRetryTimer();
								}
							}
						};
						ModelInterface.getInstance().transferFirmwareVersion(listener);
						return StateResult.NOT_CHANGE;
					}

					viewHandler.showErrorCode(ErrorCode.S1_02, null);
					Log.d(logTag, "eventBaseStateChange() SIP Regist start");
					callInterface.registBaseUnit(baseInfo.ipAddress, baseInfo.ownName);

					// The transaction is read again after registBaseUnit; only in REG_INIT is the
					// number stored as the base to register.
					if (callInterface.getTransactionState() == TRANSACTION_STATE.REG_INIT) {
						model.setBaseNumberToRegist(baseNumToConnect);
					}
					return StateResult.NOT_CHANGE;
				}
			default:
		}

		switch (viewHandler.getScreenState()) {
			case BASE_SEARCH:
				viewHandler.hideOnMainThread();
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Registration succeeded: the terminal is marked inserted and the UI change and on-registering
	 * flags are cleared, which keeps the new base record. In REG_LOCATE a known base becomes the
	 * connected one and gets its AP appended. A new registration becomes connected and selected
	 * and leaves initial mode with CHECK_PASSWORD, unless its number is 0 or its initial setting
	 * state reads 3.
	 */
	@Override
	public StateResult onTerminalInserted() {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventRegistrationStateOK()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);
		callInterface.setTerminalState(TERMINAL_STATE.INS);
		model.setUiChangeBase(false);
		model.setBaseInfoOnRegistering(false);
		switch (stateTransaction) {
			case REG_LOCATE:
				if (model.isTimerStart(TIMER_TYPE.SCAN)) {
					model.stopTimer(TIMER_TYPE.SCAN);
					model.stopBaseSerch();
				}

				int connectBaseNo = model.getBaseNumberToConnect();
				if (connectBaseNo > 0) {
					model.setCurrentConnectedBaseNumber(connectBaseNo);
					model.clearChangeBaseVariable();
					model.appendCurrentAP(connectBaseNo);
				} else {
					int registerBaseNo = model.getBaseNumberToRegist();
					int initialState = CameraSettings.getInstance().readInitialSettingState(registerBaseNo);
					if (registerBaseNo != 0 && initialState != 3) {
						model.setCurrentConnectedBaseNumber(registerBaseNo);
						model.setUserSelectedBaseNumber(registerBaseNo);
						model.setInitial(false);
						Log.d(logTag, "[CHECK_PASSWORD]");
						viewHandler.setView(ScreenId.CHECK_PASSWORD);
					}
				}
				callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				// S1_03 is shown while the config has not arrived yet; otherwise the idle
				// notification starts. The first registration after startup moves the phase from
				// APP_STARTUP to REGISTERED.
				if (!callInterface.isConfigRecieved()) {
					viewHandler.showErrorCode(ErrorCode.S1_03, null);
				} else {
					PhoneNotification.startNotification2(CALL_STATE.IDLE);
				}

				if (appPhase == AppPhase.APP_STARTUP) {
					setAppPhase(AppPhase.REGISTERED);
				}

				viewHandler.pauseActivity();
				break;

			default:
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Registration timed out. With connect state 0 or 4 the UI change is dropped and the failure
	 * notified. In REG_LOCATE a known base gets one MAC search, unless that was already done or
	 * the first search screen is showing, and otherwise E1_04; with no known base E1_04 is shown
	 * and the connect target restored from the number to register. Idle and transfer states abort
	 * as in onConnectionReset, then defer to super.
	 */
	@Override
	public StateResult onBaseReconnect() {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventRegistrationStateTimeouted()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);

		int connectState = NetworkController.getInstance().getVianaConnectState();
		if ((0 == connectState)
				|| (4 == connectState)) {
			model.setUiChangeBase(false);
			viewHandler.notifyEventHubConnectionFailed();
		}

		int connectBaseNo;
		switch (stateTransaction) {
			case REG_LOCATE:
				if (model.isTimerStart(TIMER_TYPE.SCAN)) {
					model.stopTimer(TIMER_TYPE.SCAN);
					model.stopBaseSerch();
				}
				viewHandler.notifyEventHubConnectionFailed();

				connectBaseNo = model.getBaseNumberToConnect();
				if (connectBaseNo > 0) {
					if (!model.isExecutedSearchFromMacAddr() &&
							viewHandler.getScreenState() != ScreenId.BASE_SEARCH_FIRST) {
						model.setExecutedSearchFromMacAddr(true);
						BaseInfo info = model.getBaseInfo(connectBaseNo);
						ModelInterface.getInstance().startTimer(TIMER_TYPE.SCAN);
						callInterface.searchBaseUnit(null, info.macAddress);
					} else {
						ViewManager.getInstance().showErrorCode(ErrorCode.E1_04, null);
						model.setExecutedSearchFromMacAddr(false);
						callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
					}
				} else {
					ViewManager.getInstance().showErrorCode(ErrorCode.E1_04, null);
					//Restore reg no
					model.setBaseNumberToConnect(model.getBaseNumberToRegist());
					callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
				}
				callInterface.setConfigRecieved(false);
				break;

			case IDLE:
			case TRANSFER_PHONEBOOK_DATA:
			case TRANSFER_PHONEBOOK_DATA_START:
			case TRANSFER_PHONEBOOK_DATA_END:
			case TRANSFER_PICTURE_DATA:
			case TRANSFER_PICTURE_DATA_END:
			case TRANSFER_PHONEBOOK_END:
			case TRANSFER_RINGTONE_DATA:
			case TRANSFER_RINGTONE_DATA_START:
			case TRANSFER_RINGTONE_DATA_END:
			case TRANSFER_WALLPAPER_DATA:
			case TRANSFER_WALLPAPER_DATA_START:
			case TRANSFER_WALLPAPER_DATA_END:
				if (viewHandler.getScreenState() == ScreenId.SEND_PROGRESS) {
					callInterface.setPictureTransferError("ALL", ErrorCode.E5_06);
					callInterface.setTransactionState(TRANSACTION_STATE.IDLE);
					finishTransfer();
				}
				return super.onBaseReconnect();
			default:
				return super.onBaseReconnect();
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Only logs; a long retry needs no action in idle.
	 */
	@Override
	public StateResult onRegistrationLongRetry() {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventRegistrationStateLongRetry()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onOwnIpAddressChanged() {
		int changed = model.autoSelectBase();
		if (changed == model.CHANGE_BASE) {
			Log.d("StateIdle", "OWN_IP_ADDRESS_CHANGED -- changeSelectBase");
			resetCallState(true, false);
			model.changeSelectBase();
		} else if (changed == model.CHANGE_OUS) {
			callInterface.cancelRegisterTimer();
			callInterface.disableRegister();
			resetCallState(false, false);
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * An incoming call is handled at once only in IDLE. During any other transaction the info is
	 * stored and logged without ringing, and a failed store drops the call; handlers that finish a
	 * transaction later ring when the call count is above zero.
	 */
	@Override
	public StateResult onInfoSelected(CallInfo selectedInfo) {
		if (selectedInfo == null) {
			return StateResult.NOT_CHANGE;
		}

		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventCallStateIncomingReceived()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);

		if (TRANSACTION_STATE.IDLE == stateTransaction) {
			return handleIncomingCall(selectedInfo);
		}

		try {
			callInterface.setCallInfo(selectedInfo);
		} catch (ModelException e) {
			return StateResult.NOT_CHANGE;
		}
		saveIncomingCallLog(selectedInfo);
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onViewKeyIgnored(UiEvent key) {
		// Keypad keys ignored by the view still play their dial tone for the idle destination.
		model.clickDialButton
				(toDialKey(key), IF_AndroidSystem.DialToneDestination.FOR_IDLE);

		return StateResult.NOT_CHANGE;
	}

	/**
	 * Opening a missed call clears the dial string and new marks, shows the incoming log, and
	 * fetches resources first only from the dial activity.
	 */
	@Override
	public StateResult onNotifyMissedCall() {
		Log.d(logTag, "eventNotifyMissedCall() mViewKey=" + viewHandler.getScreenState());

		model.clearDial();
		model.updateAllNewOff();
		viewHandler.consumeTransferPending();
		viewHandler.selectTab(UiEvent.TAB_INCOMING);
		if (viewHandler.isDialActivity()) {
			CallLogModelInterface.getInstance().eventHttpRequestGetResourceAndCallLog();
		}
		viewHandler.setView(ScreenId.START_CALL_LOG);
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onNotifyTam() {
		model.clearDial();
		return startTamCall();
	}

	/**
	 * The chosen base number comes from getTimestamp(). Only REG_INIT, REG_LOCATE, IDLE, REG_NAME
	 * and CHANGE_MOBILEPHONE_NAME allow a change; any other transaction stores the currently
	 * selected number as pending and shows the busy dialog.
	 */
	@Override
	public StateResult onSelectBaseItem() {
		if (model.isUiChangeBase()) {
			model.setUiChangeBase(false);
		}

		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventUiChangeBase()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);
		CameraSettings cameraSettings = CameraSettings.getInstance();
		switch (stateTransaction) {
			case REG_INIT:
			case REG_LOCATE:
			case IDLE:
			case REG_NAME:
			case CHANGE_MOBILEPHONE_NAME:
				model.clearChangeBaseVariable();
				int newSelectedBaseNo = (int) viewHandler.getTimestamp();
				int userSelectedBaseNo = cameraSettings.getSelectedBaseNumber();
				int connectedBaseNo = model.getCurrentConnectedBaseNumber();
				// A number of 0 or less means automatic selection. If already automatic, the dial
				// screen opens. Otherwise the selection is set to 0, and when no base is connected
				// autoSelectBase runs, with CHANGE_BASE marking a UI change; a connected base is
				// kept and gets its AP info if missing.
				if (newSelectedBaseNo <= 0) {
					if (userSelectedBaseNo == 0) {
						viewHandler.setView(ScreenId.START_DIAL);
					} else {
						model.setUserSelectedBaseNumber(0);
						if (connectedBaseNo == 0) {
							int changed = model.autoSelectBase();
							if (changed == model.CHANGE_BASE) {
								resetCallState(true, false);
								model.setUiChangeBase(true);
								model.changeSelectBase();
							} else if (changed == model.CHANGE_OUS) {
								callInterface.cancelRegisterTimer();
								callInterface.disableRegister();
								resetCallState(false, false);
							}
						} else {
							model.addWirelessApInfoIfNothing(model.getCurrentConnectedBaseNumber());
							viewHandler.setView(ScreenId.START_DIAL);
						}
					}
					viewHandler.notifyBaseStarted(false);
				} else {
					// Choosing the base already in use goes home. For example, selected 0 and
					// connected 2 with 2 chosen, or selected 2 and connected 2 with 2 chosen, goes
					// home; selected 1 and connected 2 with 2 chosen starts a change.
					if ((userSelectedBaseNo == 0 && connectedBaseNo == newSelectedBaseNo) ||
							(userSelectedBaseNo == connectedBaseNo && connectedBaseNo == newSelectedBaseNo)) {
						viewHandler.setView(ScreenId.START_HOME);
						viewHandler.notifyBaseStarted(false);
					} else {
						NetworkController controller = NetworkController.getInstance();

						model.setUiChangeBase(true);
						int bsId = cameraSettings.getBsId();
						boolean bNoMonitor = false;
						// For bsId 5, 2 or 3 the active link is dropped; for others a unit waiting
						// for firmware only gets an HD camera status update instead of a session
						// disconnect.
						if (bsId == 5 || bsId == 2 || bsId == 3) {
							bNoMonitor = true;
						}

						boolean isUpgrade = cameraSettings.isWaitingFirmware();

						boolean isConnected = controller.isVianaConnected();

						if (bNoMonitor) {
							if (isConnected) {
								controller.vianaDisconnect();
							} else {
								controller.disconnectWifi();
							}
						} else {
							if (isUpgrade) {
								viewHandler.notifyHdcamStatus(false);
							} else {
								controller.disconnectSession();
							}
						}

						// The change-base disconnect event is posted in every case except bsId 5,
						// 2 or 3 with a live connection.
						if (bNoMonitor && isConnected) {
							//do nothing
						} else {
							ConnectionEventHandler.getInstance()
									.onEventHandled(UiEvent.DISCONNECT_ON_CHANGE_BASE);
						}
					}
				}

				viewHandler.hideOnMainThread();
				break;

			default:
				viewHandler.setPendingTime(cameraSettings.getSelectedBaseNumber());
				viewHandler.hideOnMainThread();
				viewHandler.showDialogById(R.string.system_busy);
				viewHandler.notifyBaseStarted(false);
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	/**
	 * Back to the security top: registration state and search flags are reset so the base search
	 * screen starts over.
	 */
	@Override
	public StateResult onHomeSecurityTop() {
		callInterface.cancelRegisterTimer();
		model.clearChangeBaseVariable();
		resetCallState(true, true);
		ModelInterface.getInstance().setInit(false);
		ModelInterface.getInstance().setBaseSearched(false);
		viewHandler.setView(ScreenId.BASE_SEARCH);
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onTam(UiEvent buttonId) {
		// Only the TAM button starts a TAM call; any other id is ignored.
		if (buttonId != UiEvent.TAM) {
			return StateResult.NOT_CHANGE;
		}
		return startTamCall();
	}

	/**
	 * A privileged call is refused during a transfer, in INCOM or TALK, on this handset's own
	 * hold, and in any unlisted PSTN state. IDLE and a hold by another handset are allowed,
	 * because the HOLD case falls into default only for the own handset.
	 */
	@Override
	public StateResult onCallPrivileged(String telephoneNumber) {
		if (isTransferInProgress()) {
			viewHandler.showDialogById(R.string.cannot_call);
			return StateResult.NOT_CHANGE;
		}

		switch (callInterface.getPstnState()) {
			case IDLE:
				break;
			case INCOM:
				viewHandler.showDialogById(R.string.cannot_call);
				return StateResult.NOT_CHANGE;
			case TALK:
				viewHandler.showDialogById(R.string.cannot_call);
				return StateResult.NOT_CHANGE;
			case HOLD:
				if (!isOwnHandset()) {
					break;
				}
			default:
				viewHandler.showDialogById(R.string.cannot_call);
				return StateResult.NOT_CHANGE;
		}

		// An empty number is ignored silently; after the same character filter as onDialArea, more
		// than 48 characters is refused, and the number replaces the dial string rather than being
		// appended.
		if ((telephoneNumber == null) || (telephoneNumber.equals(""))) {
			return StateResult.NOT_CHANGE;
		}

		telephoneNumber = telephoneNumber.replaceAll("[^0-9,pP+RF#*]", "");

		if (telephoneNumber.length() > 48) {
			viewHandler.showDialogById(R.string.cannot_call);
			return StateResult.NOT_CHANGE;
		}
		model.setDial(telephoneNumber);

		return lineCall();
	}

	/**
	 * Ordinals 19, 20, 22 and 23 go back to settings; 18 also shows E1_04 first when the
	 * transaction is IDLE.
	 */
	@Override
	public StateResult onCancel() {
		TRANSACTION_STATE stateTransaction = callInterface.getTransactionState();
		Log.d(logTag, "eventUiCancel()"
				+ " mViewKey=" + viewHandler.getScreenState()
				+ " TransactionState=" + stateTransaction);
		// cases are ScreenId ordinals
		switch (viewHandler.getScreenState().ordinal()) {
			case 19:
				//fall through
			case 20:
				//fall through
			case 22:
				//fall through
			case 23:
				viewHandler.setView(ScreenId.START_SETTING);
				break;
			case 18:
				if (stateTransaction == TRANSACTION_STATE.IDLE) {
					ViewManager.getInstance()
							.showErrorCode(ErrorCode.E1_04, null);
				}
				viewHandler.setView(ScreenId.START_SETTING);
				break;
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onTalk() {
		// A busy telephone ignores the key. Dialed digits are called, otherwise the telephone just
		// starts; the dial string is cleared in both cases.
		if (isTelephoneBusy()) {
			return StateResult.NOT_CHANGE;
		}

		if (model.isDial()) {
			model.callTelephone();
		} else {
			model.startTelephone();
		}
		model.clearDial();

		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}

	/**
	 * In OUS or IDLE, dialed digits start a line call, otherwise the previous number is restored.
	 * In TALK only another handset's call is joined or dialed over. INCOM and TAM dial when digits
	 * exist and barge in otherwise.
	 */
	@Override
	public StateResult onMobilePhone() {
		DebugLog.d(new Throwable(), "@@@" + "PSTNSTATE:" + callInterface.getPstnState());
		DebugLog.d(new Throwable(), "@@@" + "isDial:" + model.isDial());
		switch (callInterface.getPstnState()) {
			case OUS:
			case IDLE:
				if (model.isDial()) {
					return lineCall();
				} else {
					model.setPreviousDial();
					viewHandler.hideOnMainThread();
				}
				break;
			case TALK:
				if (!isOwnHandset()) {
					if (model.isDial()) {
						return lineCall();
					} else {
						return bargeInCall();
					}
				}
				break;
			case INCOM:
				if (model.isDial()) {
					return lineCall();
				} else {
					return bargeInCall();
				}
			// HOLD on this handset with digits does nothing, and without digits unholds; HOLD on
			// another handset with digits places a line call, and without digits unholds.
			case HOLD:
				if (isOwnHandset()) {
					if (model.isDial()) {
						break;
					}
				} else if (model.isDial()) {
					return lineCall();
				}
				return unholdCall();
			case TAM:
				if (model.isDial()) {
					return lineCall();
				} else {
					return bargeInCall();
				}
		}
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onRecallFlash() {
		model.clickDialButton(
				toDialKey(UiEvent.RECALL_FLASH), IF_AndroidSystem.DialToneDestination.FOR_IDLE);
		return StateResult.NOT_CHANGE;
	}

	/**
	 * During OUS the intercom key is ignored; otherwise the intercom selector opens and SELECTING
	 * leaves idle.
	 */
	@Override
	public StateResult onIntercom() {
		if ((TERMINAL_STATE.OUS == callInterface.getTerminalState())) {
			Log.d(logTag, "eventUiIntercom() during OUS. ignore.");
			return StateResult.NOT_CHANGE;
		} else {
			viewHandler.setView(ScreenId.SELECT_INTERCOM);
			return StateResult.SELECTING;
		}
	}

	/**
	 * On the incoming tab both the selected number and name must pass isValidCallerNumber,
	 * otherwise the dial string is cleared and an empty dial screen opens. Other tabs mark the
	 * entry checked before validating its number.
	 */
	@Override
	public StateResult onListCallLog() {
		String strNumber = "";
		if (viewHandler.getCurrentViewItem() == UiEvent.TAB_INCOMING) {
			CallLogModelInterface callLogModel = CallLogModelInterface.getInstance();
			if (isValidCallerNumber(callLogModel.getCallLogSelectNumber()) &&
					isValidCallerNumber(callLogModel.getCallLogSelectName())) {
				strNumber = callLogModel.getCallLogSelectNumber();
			} else {
				model.setDial("");
				viewHandler.setView(ScreenId.START_DIAL);
				return StateResult.NOT_CHANGE;
			}
		} else {
			CallLogData callLogData = viewHandler.getCallLog();
			if (callLogData == null) {
				return StateResult.NOT_CHANGE;
			}
			model.setCallLogChecked(callLogData);
			if (!isValidCallerNumber(callLogData.getDialNumber())) {
				return StateResult.NOT_CHANGE;
			}
			strNumber = callLogData.getDialNumber();
		}
		strNumber = strNumber.replaceAll("[^0-9,pP+RF#*]", "");
		// The pattern removes only the first leading digit, so the copy is empty only for an empty
		// or one-digit number. "5" gives "" and nothing is set; "0312" gives "312" and the number
		// is put in the dial string.
		String numTest = strNumber.replaceAll("^[0-9]", "");
		if (numTest.length() == 0) {
			return StateResult.NOT_CHANGE;
		}
		model.setDial(strNumber);
		viewHandler.setView(ScreenId.START_DIAL);
		return StateResult.NOT_CHANGE;
	}

	@Override
	public StateResult onCallLogDetail() {
		// Marks the entry as checked and hides the overlay; a missing entry is ignored.
		CallLogData callLogData = viewHandler.getCallLog();
		if (callLogData == null) {
			return StateResult.NOT_CHANGE;
		}
		model.setCallLogChecked(callLogData);
		viewHandler.hideOnMainThread();
		return StateResult.NOT_CHANGE;
	}
}
