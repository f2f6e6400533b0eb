/*
 * Base class for the states of a call state machine. Each on* method is an event hook that a
 * concrete state may override, and each returns a StateResult naming the state to move to; most
 * defaults return NOT_CHANGE. Helpers act on the ViewManager, ModelInterface and CallInterface
 * singletons taken in the constructor, so every state shares one call list, one set of timers and
 * tones, and one screen stack; appPhase is likewise static and shared. Line, intercom, TAM,
 * barge-in, unhold and answer actions follow one pattern: refuse when the line is OUS or the
 * telephone is busy, create and register a CallInfo when the transaction is IDLE, or park the
 * action while the transaction is DISCONNECT so runPendingAction can replay it. Teardown runs
 * through clearCallState, saveFrCallLogs and stopRinging, and resetCallState adds the wider model,
 * interface and manager reset.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.TransferStep;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmBuild;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.DIAL_KEY;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.RING_PATTERN;
import com.zennolor.jp.apcpbdhdcam.model.TAM_KIND;
import com.zennolor.jp.apcpbdhdcam.model.TELEPHONE_STATE;
import com.zennolor.jp.apcpbdhdcam.model.TONE_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInfo;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.INFO_KIND;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TALK_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TERMINAL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.view.manager.CallState;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.HashMap;
import java.util.List;

public abstract class BaseCallState {
    private final boolean initialized;
    /**
     * Assigned from singletons in the constructor; subclasses use these handles directly, so every
     * state instance talks to the same view, model and call interface.
     */
    protected ViewManager viewHandler;
    protected ModelInterface model;
    protected CallInterface callInterface;
    /**
     * Taken from the runtime subclass's simple name, so log lines show which concrete state wrote
     * them.
     */
    private final String tag;

    /**
     * Static, so one value is shared by every state instance. checkFirmwareUpdate acts only while
     * this is REGISTERED and then moves it to FIRM_CHECKED, so the firmware check runs at most
     * once for each time the phase is set to REGISTERED.
     */
    static AppPhase appPhase = AppPhase.APP_STARTUP;

    /**
     * Writes the shared static field, so the new phase is seen at once by every state object, not
     * only the caller.
     */
    static void setAppPhase(AppPhase phase) {
        appPhase = phase;
    }

    /**
     * Of these phases only REGISTERED is tested in this class, inside checkFirmwareUpdate.
     */
    protected enum AppPhase {
        APP_STARTUP,
        REGISTERED,
        FIRM_CHECKED
    }

    /**
     * Each concrete state supplies this; nothing in this class calls it.
     */
    public abstract StateResult dispatchEvent();

    /**
     * The plain hooks from here on return NOT_CHANGE, so a state that does not override one
     * ignores that event and stays where it is.
     */
    public StateResult onSearchBase() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onDisconnect() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onCancel() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onClose() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onSelectIntercom() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onEventCode(int transactionStatusCode){
        return StateResult.NOT_CHANGE;
    }

    public StateResult onUriEvent(Uri uri) {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onMobilePhone() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onKeypad() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onSpeaker() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onReceiver() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onBluetooth() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTalk() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onMute() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Clears the model's public firmware-error-dialog flag and stays put; a subclass that
     * overrides this must clear the flag itself or call super, or the flag stays set.
     */
    public StateResult onFirmwareErrorDismissed() {
        model.isFirmwareUpdateErrorDialog = false;
        return StateResult.NOT_CHANGE;
    }

    public StateResult onHold() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRecallFlash() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Stopping and cancelling the expansion download both clear the same downloading flag; neither
     * changes state.
     */
    public StateResult onExpansionDownloadStopped() {
        model.setExpansionFileDownloading(false);
        return StateResult.NOT_CHANGE;
    }

    public StateResult onExpansionDownloadCancelled() {
        model.setExpansionFileDownloading(false);
        return StateResult.NOT_CHANGE;
    }

    public StateResult onIntercom() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Always returns IDLE, even when handleUnregisterBase returns early because the user-selected
     * base number is 0 and no reset took place.
     */
    public StateResult onBaseUnregistered() {
        handleUnregisterBase();
        return StateResult.IDLE;
    }

    public StateResult onConference() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onStopConference() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onBs() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onClear() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteStateAlreadyRead() {
        DebugLog.d(new Throwable(), "eventRemoteStateAlreadyreadcid() called.");
        model.getLastIncomingData();
        return StateResult.NOT_CHANGE;
    }

    public StateResult onAnswer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onReject() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Handles a lost connection. With Wi-Fi up, the saved base number becomes the base to
     * reconnect to, every listed call is finished and the manager is kept; without Wi-Fi the
     * manager reset is requested. isReManager is passed as false, so no call-state notification is
     * posted during the reset.
     */
    public StateResult onConnectionReset(CALL_RET_VAL status) {
        callInterface.setConfigRecieved(false);
        boolean shouldResetManager = true;
        if (model.isWifiConnected()) {
            final int savedBaseNumber = DeviceRepository.getInstance().getCurrentBaseNo();
            model.setBaseNumberToConnect(savedBaseNumber);
            shouldResetManager = false;
            // The count is read once before the loop; getCallInfo can yield null for an index, and
            // such entries are skipped rather than finished.
            final int callCount = callInterface.getCountCallInfo();
            for (int i = 0; i < callCount; i++) {
                final CallInfo info = callInterface.getCallInfo(i);
                if (null != info) {
                    finishCall(info);
                }
            }
        }
        // shouldResetManager is true only when Wi-Fi is down; resetCallState may still skip the
        // manager reset for its own home Wi-Fi, viana and UPnP checks.
        resetCallState(shouldResetManager, false);
        setAudioModeNormal2();
        // Only viana connect state 0 or 4 clears the UI base-change flag and calls
        // finishBaseChange; any other value leaves both as they are.
        final int currentState = NetworkController.getInstance().getVianaConnectState();
        if ((currentState == 0) || (currentState == 4)) {
            model.setUiChangeBase(false);
            viewHandler.finishBaseChange();
        }
        return StateResult.IDLE;
    }

    public StateResult onConnectionResetMessage(CALL_RET_VAL status,
            String originalMessage) {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onCallInfo(CallInfo info) {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Common ending for a call that has disconnected. Per-call state is cleared first; if the
     * telephone is busy or the line is OUS it only stops ringing and shows the dial screen (IDLE).
     * Otherwise the IDLE_CHANGE and CLOSE timers start, a closing sound is chosen, and
     * PHONE_CLOSING is shown with result CLOSING, unless the answering-device greeting screen is
     * up.
     */
    protected StateResult startClosing(final CallInfo callInfo, boolean isMissedCall) {
        clearCallState();
        if ((isTelephoneBusy()) || callInterface.getPstnState() == PSTN_STATE.OUS) {
            stopRinging();
            return showStartDial();
        }
        stopRinging();
        model.startTimer(TIMER_TYPE.IDLE_CHANGE);
        model.startTimer(TIMER_TYPE.CLOSE);
        // A missed intercom or conference call plays the busy tone; the same talk states with
        // isMissedCall false fall to the last else and only reset audio, e.g. a CONF call that was
        // not missed ends silently in normal audio mode.
        if (((callInfo.getTalkState() == TALK_STATE.INTERCOM) && isMissedCall) ||
                ((callInfo.getTalkState() == TALK_STATE.CONF) && isMissedCall)) {
            model.playTone(TONE_TYPE.BUSY_TONE, null, RING_PATTERN.STEP_UP_RINGER);
        } else if (callInfo.getTalkState() == TALK_STATE.PSTN) {
            // For a landline call only a RISTRICTED or BUSY disconnect reason plays the busy tone;
            // every other reason resets audio to normal.
            switch (callInfo.getDisconnectedReason()) {
            case RISTRICTED:
            case BUSY:
                model.playTone(TONE_TYPE.BUSY_TONE, null, RING_PATTERN.STEP_UP_RINGER);
                break;
            default:
                setAudioModeNormal2();
                break;
            }
        } else {
            setAudioModeNormal2();
        }

        // On the greeting screen the other-user notice is shown and returnToIdle picks the next
        // screen from the current line state, so PHONE_CLOSING is never shown there and the result
        // is whatever returnToIdle decides.
        if (ScreenId.START_ANS_DEV_GREETING == viewHandler.getScreenState()) {
            viewHandler.showOtherUserAccessing();
            return returnToIdle();
        } else {
            viewHandler.setView(ScreenId.PHONE_CLOSING);
            return StateResult.CLOSING;
        }
    }

    /**
     * Maps five transfer-related UI events to the screen of the same name; every other event is
     * ignored, and the state never changes here.
     */
    public StateResult onViewKey(final UiEvent key) {
        switch (key) {
        case SEND_CONTACTS:
            viewHandler.setView(ScreenId.SEND_CONTACTS);
            break;
        case ADD_TO_LIST:
            viewHandler.setView(ScreenId.ADD_TO_LIST);
            break;
        case SELECT_HANDSET:
            viewHandler.setView(ScreenId.SELECT_HANDSET);
            break;
        case SEND_PROGRESS:
            viewHandler.setView(ScreenId.SEND_PROGRESS);
            break;
        case SEND_ALL:
            viewHandler.setView(ScreenId.SEND_ALL);
            break;
        default:
            break;
        }
        return StateResult.NOT_CHANGE;
    }

    public StateResult onBoolEvent(boolean arg) {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Instance field, not static, so each state object tracks its own transfer step;
     * isTransferInProgress and isPhoneBookEndVisible read it.
     */
    protected TransferStep fileTransferState = TransferStep.TS_IDLE;
    /**
     * Pattern used by the last ring started in playRingTone; stopRinging puts it back to NORMAL,
     * and getRingPattern exposes it.
     */
    private RING_PATTERN ringPattern;
    /**
     * Records the step and tells the view: any of the three START steps fires
     * notifyFileTransferStart, TS_IDLE fires notifyFileTransferIdle, and every other step only
     * changes the field. Setting the same START step twice notifies twice.
     */
    protected void setFileTransferState(TransferStep state) {
        Log.d(tag, "setFileTransferState() " + this.fileTransferState + " -> " + state);
        fileTransferState = state;
        switch (state) {
        case TS_PHONEBOOK_START:
        case TS_WALLPAPER_START:
        case TS_RINGTONE_START:
            viewHandler.notifyFileTransferStart();
            break;
        case TS_IDLE:
            viewHandler.notifyFileTransferIdle();
            break;
        default:
            break;
        }
    }
    /**
     * Decides what to sound for an incoming call. A null info or a busy telephone plays nothing; a
     * hold-alarm call plays the hold alarm; a call without the ringer flag stops any tone. Those
     * three paths leave ringPattern untouched, so only a real ring updates it.
     */
    protected void playRingTone(CallInfo info, final RING_PATTERN ringType) {
        if (info == null) return;
        if (isTelephoneBusy()) return;

        if (info.isHoldAlarmFlag()) {
            model.playTone(TONE_TYPE.HOLD_ALARM, null, RING_PATTERN.NORMAL);
            return;
        }
        if (info.isRingerFlag() == false) {
            model.stopTone();
            return;
        }

        // While the IDLE_CHANGE timer runs, any requested pattern other than STEP_UP_RINGER_TEL is
        // raised to STEP_UP_RINGER; e.g. NORMAL requested with the timer running plays
        // STEP_UP_RINGER, while STEP_UP_RINGER_TEL always plays as asked.
        RING_PATTERN pattern = ringType;
        if ((ringType != RING_PATTERN.STEP_UP_RINGER_TEL) && model.isTimerStart(TIMER_TYPE.IDLE_CHANGE)) {
            pattern = RING_PATTERN.STEP_UP_RINGER;
        }

        TONE_TYPE toneType;
        Uri ringtoneUri;
        // Landline calls use a ringtone looked up by the caller's contact id; every other talk
        // state uses the single intercom ringtone.
        if (info.getTalkState() == TALK_STATE.PSTN) {
            toneType = TONE_TYPE.LANDLINE_RINGER_TONE;
            ringtoneUri = model.getLandlineRingtoneUri(info.getContactsId());
        } else {
            toneType = TONE_TYPE.INTERCOM_RINGER_TONE;
            ringtoneUri = model.getIntercomRingtoneUri();
        }
        model.playTone(toneType, ringtoneUri, pattern);
        this.ringPattern = pattern;
    }

    /**
     * Builds the shared handles from singletons; callInterface is whatever getCallInterface
     * returns at construction time and is not refreshed later.
     */
    public BaseCallState() {
        initialized = true;
        tag = getClass().getSimpleName();
        ringPattern = RING_PATTERN.NORMAL;
        viewHandler = ViewManager.getInstance();
        model = ModelInterface.getInstance();
        callInterface = ModelInterface.getInstance().getCallInterface();
        initKeyMap();
    }

    /**
     * PAUSE and PAUSE_SMALL both map to DIAL_KEY.PAUSE, while PAUSE_COMMA keeps its own key;
     * events not listed here become DIAL_KEY.NON through toDialKey.
     */
    private void initKeyMap() {
        keyMap.put(UiEvent.KEY0, DIAL_KEY.KEY0);
        keyMap.put(UiEvent.KEY1, DIAL_KEY.KEY1);
        keyMap.put(UiEvent.KEY2, DIAL_KEY.KEY2);
        keyMap.put(UiEvent.KEY3, DIAL_KEY.KEY3);
        keyMap.put(UiEvent.KEY4, DIAL_KEY.KEY4);
        keyMap.put(UiEvent.KEY5, DIAL_KEY.KEY5);
        keyMap.put(UiEvent.KEY6, DIAL_KEY.KEY6);
        keyMap.put(UiEvent.KEY7, DIAL_KEY.KEY7);
        keyMap.put(UiEvent.KEY8, DIAL_KEY.KEY8);
        keyMap.put(UiEvent.KEY9, DIAL_KEY.KEY9);
        keyMap.put(UiEvent.KEY_ASTER, DIAL_KEY.KEY_ASTER);
        keyMap.put(UiEvent.KEY_SHARP, DIAL_KEY.KEY_SHARP);
        keyMap.put(UiEvent.PAUSE, DIAL_KEY.PAUSE);
        keyMap.put(UiEvent.PAUSE_SMALL, DIAL_KEY.PAUSE);
        keyMap.put(UiEvent.PAUSE_COMMA, DIAL_KEY.PAUSE_COMMA);
        keyMap.put(UiEvent.PLUS, DIAL_KEY.PLUS);
        keyMap.put(UiEvent.RECALL_FLASH, DIAL_KEY.RECALL_FLASH);
    }

    protected void logDebug(final String message) {
        DebugLog.d(tag, new Throwable(), message);
    }


    /**
     * Full teardown for connection loss and unregistration. Per-call state and timers are cleared,
     * pooled call logs are written before the model info is cleared, ringing stops, and only then
     * are view, call interface and model info wiped. The manager itself is reset only when asked
     * and no network condition below forbids it.
     */
    public void resetCallState(boolean isManagerReset, boolean isReManager) {
        clearCallState();
        saveFrCallLogs();
        stopRinging();

        viewHandler.clearViewState();
        callInterface.clearCallInterfaceInfo();
        // Runs after clearCallInterfaceInfo, so the notification reports whatever PSTN state the
        // interface holds after that clear.
        if (isReManager) {
            notifyCallState();
        }
        model.clearModelInterfaceInfo();
        try {
            int CONNETED_BASE_NUMBER_DEFAULT_NUM = Integer.parseInt("0");
            model.setCurrentConnectedBaseNumber(CONNETED_BASE_NUMBER_DEFAULT_NUM);
        } catch (NumberFormatException nfe) {
            Log.w(tag, "eventUiOK() Invalid parameter : GeneralSettings.CURRENT_CONNECTED_BASE_NUMBER_DEFAULT_VALUE=0");
            model.setCurrentConnectedBaseNumber(0);
        }
        // Away from home Wi-Fi, viana states 1, 2 and 3 keep the manager alive; state 0, 4 or any
        // other value still allows the reset.
        final NetworkController controller = NetworkController.getInstance();
        boolean isHomeWifiConnected = controller.isHomeWifiConnected();
        boolean bReset = true;
        if (!isHomeWifiConnected) {
            final int vianaState = controller.getVianaConnectState();
            switch (vianaState) {
                case 2:
                case 1:
                case 3:
                    CameraLogger.logInfo("宅外かつVIANA接続してたらリセットさせない");
                    bReset = false;
                    break;
                default:
                    break;
            }
        }
        // An ongoing UPnP connection blocks the reset whatever the Wi-Fi state.
        if(controller.isUpnpConnecting()) {
            bReset = false;
            CameraLogger.logInfo("HD Camera is connected. bReset = false");
        }

        // Both conditions are needed: e.g. isManagerReset true with home Wi-Fi down and viana
        // state 2 leaves resetManager uncalled.
        if (isManagerReset && bReset) {
            callInterface.resetManager();
        }
        // These two view calls run on every reset, whether or not the manager was reset.
        viewHandler.releaseCameraAndShowLive();
        viewHandler.hideOnMainThread();
    }

    protected boolean hasPendingAction() {
        return pendingAction != BaseSelector.NONE;
    }

    /**
     * Replays the action parked while the transaction was DISCONNECT. pendingAction is cleared
     * before the action runs because lineCall, intercomCall, bargeInCall, unholdCall and
     * answerCall return NOT_CHANGE while an action is pending, so the replay would otherwise do
     * nothing. pendingCallInfo is cleared only afterwards, so ANSWER still gets its info; an
     * action that meets DISCONNECT again parks itself anew.
     */
    protected StateResult runPendingAction() {
        final BaseSelector action = pendingAction;
        pendingAction = BaseSelector.NONE;
        StateResult s = StateResult.NOT_CHANGE;
        switch (action) {
        case LINE_CALL:
            s = lineCall();
            break;
        case INTERCOM_CALL:
            s = intercomCall();
            break;
        case BARGEIN:
            s = bargeInCall();
            break;
        case UNHOLD:
            s = unholdCall();
            break;
        case TAM_CALL:
            s = startTamCall();
            break;
        case ANSWER:
            s = answerCall(pendingCallInfo);
            break;
        default:
            break;
        }
        pendingCallInfo = null;
        return s;
    }

    /**
     * True when at least one contact has its photo checked and not yet flagged as transferred. If
     * the handset string equals "000000" the list is not scanned and false is returned; an empty
     * list also yields false.
     */
    protected boolean hasPhotoToTransfer(List<IF_Contacts.Contact> list) {
        boolean ret = false;
        final String extNumList = callInterface.getPsString();
        Log.d(tag, "hasAnyTransferPhoto() extNumList" + extNumList);
        if (extNumList.equals("000000")) {
            Log.d(tag, "hasAnyTransferPhoto() no HS selected");
        } else {
            for (IF_Contacts.Contact contacts : list) {
                if (contacts.isPhotoChecked() && !contacts.isPhotoFileTransferdFlag()) {
                    ret = true;
                    Log.d(tag, "hasAnyTransferPhoto() true");
                    break;
                }
            }
            if (!ret) {
                Log.d(tag, "hasAnyTransferPhoto() false");
            }
        }
        return ret;
    }

    /**
     * Compares the handset that owns the line with this device's own number; notifyCallState and
     * returnToIdle use the same test to tell own hold or talk from another handset's.
     */
    protected boolean isOwnHandset() {
        return callInterface.getOwnerHandsetNumber() == model.getOwnNumber();
    }

    /**
     * Writes a missed-call entry for the PSTN call info at index 1, doing nothing when there is
     * none. Reminder calls are skipped and leave the save flag alone; blocked calls, empty numbers
     * and withheld forms without a name write no entry but still set the flag to true.
     */
    protected void saveMissedCallLog() {
        final CallInfo info = callInterface.getPstnCallInfo(1);
        if (info == null) {
            return;
        }
        if (info.isReminderFlag() == false) {
            if (false == info.isCallBlockedFlag()) {
                String cliNum = info.getDestNumber();
                String nameStr = info.getDestName();
                if ((cliNum == null) || cliNum.equals("")) {
                    // 電話番号無しは保存させない
                } else {
                    if ((cliNum.equals("anonymous") || cliNum.equals("------------------------"))
                            && TextUtils.isEmpty(nameStr)) {
                        // "anonymous or HYPHEN8" は名前有が必須
                    } else {
                        // Name_No. paired with the name Unavailable is stored as number anonymous
                        // with name UnavailableName_No.; any other pair is stored unchanged.
                        if (cliNum.equals("Name_No.") && "Unavailable".equals(nameStr)) {
                            nameStr = "UnavailableName_No.";
                            cliNum = "anonymous";
                        }
                        // The entry is stamped with the current wall-clock time and also kept as
                        // the model's last incoming data.
                        final CallLogData callLog = new CallLogData(0, cliNum,
                                CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED, System.currentTimeMillis(), 0,
                                nameStr);
                        model.insertCallLog(callLog);
                        model.setLastIncomingData(callLog);
                    }
                }
            }
            model.setCallLogSaveFlg(true);
        }
    }

    /**
     * Logs a caller that came in as call waiting. The PSTN info at index 0 is preferred and the
     * conference info is used only when that is null; if both are null an error is logged and
     * nothing is written. Number and name come from the call-waiting fields, not the destination
     * ones, and unlike saveMissedCallLog this never touches the save flag.
     */
    protected void saveCallWaitingLog() {
        final CallInfo info = callInterface.getPstnCallInfo(0);
        final CallInfo pCallInfo = callInterface.getConferenceCallInfo();
        if ((info == null) && (pCallInfo == null)) {
            Log.e(tag, "callWaitingCallLogSave() invalid CallInfo ");
            return;
        }
        final CallInfo callInfo = (null == info) ? pCallInfo : info;
        if (false == callInfo.isCallWaitingBlockedFlag()) {
            String cliNum = callInfo.getCallWaitingNumber();
            String nameStr = callInfo.getCallWaitingName();
            if ((cliNum == null) || cliNum.equals("")) {
                // 電話番号無しは保存させない
            } else {
                if ((cliNum.equals("anonymous") || cliNum.equals("------------------------"))
                        && TextUtils.isEmpty(nameStr)) {
                    // "anonymous or HYPHEN8" は名前有が必須
                } else {
                    if (cliNum.equals("Name_No.") && "Unavailable".equals(nameStr)) {
                        nameStr = "UnavailableName_No.";
                        cliNum = "anonymous";
                    }
                    // The extra false argument is the only difference from the entry
                    // saveMissedCallLog builds; the entry is also kept as call-waiting data, which
                    // clearCallState later sets back to null.
                    final CallLogData callLog = new CallLogData(0, cliNum,
                            CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED, System.currentTimeMillis(), 0,
                            nameStr,
                            false);
                    model.insertCallLog(callLog);
                    model.setCallWaitingData(callLog);
                }
            }
        }
    }

    /**
     * Logs the dialled number of the PSTN call info at index 2. The number is cut at the first R
     * when recall is on, otherwise at the first F, and only the part before it is kept; e.g.
     * "0123F45" stores "0123". The save flag is set to true even when the number is too long to
     * store.
     */
    protected void saveOutgoingCallLog() {
        final CallInfo info = callInterface.getPstnCallInfo(2);
        if (info == null) {
            logError("not found pstn info");
            return;
        }
        String[] splited;
        if (model.isRecall()) {
            splited = info.getDestNumber().split("R");
        } else {
            splited = info.getDestNumber().split("F");
        }
        // String.split drops trailing empty strings, so a number made only of separators, e.g.
        // "F", yields a zero-length array; an empty number is then used so splited[0] stays valid.
        if ((splited == null) || (splited.length == 0)) {
            splited = new String[1];
            splited[0] = "";
        }

        // A number is stored when the redial-19 setting equals 1 or the kept part is shorter than
        // 19 characters; e.g. with the setting at 0 an 18-digit number is logged and a 19-digit
        // one is not.
        final boolean isNonHyphenLength = ((model.getRedialNumMax19() == 1) || (splited[0].length() < 19));
        if (isNonHyphenLength) {
            final CallLogData callLog = new CallLogData(0, splited[0],
                    CALL_LOG_STATUS.OUTGOING_CALL, System.currentTimeMillis(), 0,
                    info.getDestName());
            model.insertCallLog(callLog);
            model.setLastOutgoingData(callLog);
        }
        model.setCallLogSaveFlg(true);
    }

    /**
     * Any telephone state other than IDLE counts as busy; the call actions, ring and alarm helpers
     * test this first and refuse or stay silent while it holds.
     */
    protected boolean isTelephoneBusy() {
        return model.getTelephoneState() != TELEPHONE_STATE.IDLE;
    }

    /**
     * Turns the PSTN line state into a notification state. HOLD and TALK split into own and other
     * through the owning handset number, TAM always counts as TALKING_OTHER, and any other value
     * is logged with no notification posted.
     */
    public void notifyCallState() {
        final CALL_STATE state;
        switch (callInterface.getPstnState()) {
            case IDLE:
                state = CALL_STATE.IDLE;
                break;
            case OUS:
                state = CALL_STATE.OUS;
                break;
            case INCOM:
                state = CALL_STATE.INCOMING_OWN;
                break;
            case HOLD:
                state = (callInterface.getOwnerHandsetNumber() == model.getOwnNumber()) ? CALL_STATE.HOLDING_OWN
                        : CALL_STATE.HOLDING_OTHER;
                break;
            case TALK:
                state = (callInterface.getOwnerHandsetNumber() == model.getOwnNumber()) ? CALL_STATE.TALKING_OWN
                        : CALL_STATE.TALKING_OTHER;
                break;
            case TAM:
                state = CALL_STATE.TALKING_OTHER;
                break;
            default:
                Log.e(tag, "Illegal Arguments: pstnState="
                        + callInterface.getPstnState());
                return;
        }
        PhoneNotification.startNotification2(state);
    }

    /**
     * Posts the answering-machine notification only when the TAM function setting equals 1 and a
     * message is waiting; every other case cancels it, passing the same new and total counts.
     */
    protected void notifyTamMessage() {
        if ((model.getTamFunction() == 1)
                && callInterface.isTamMessageWaiting()) {
            PhoneNotification.notifyTam(callInterface.getTamMessageNew(),
                    callInterface.getTamMessageTotal());
        } else {
            PhoneNotification.cancelTam(callInterface.getTamMessageNew(),
                    callInterface.getTamMessageTotal());
        }
    }

    /**
     * Posts the voicemail notification with new and total counts while a message waits, and
     * cancels it otherwise.
     */
    protected void notifyVmMessage() {
        if (callInterface.isVmMessageWaiting()) {
            PhoneNotification.notifyVoicemail(callInterface.getVmMessageNew(),
                    callInterface.getVmMessageTotal());
        } else {
            PhoneNotification.cancelVoicemailNotification();
        }
    }

    /**
     * Posts with count 0 and an empty string whenever the interface reports a missed call, and
     * cancels otherwise; onMissedCallNotifyRefresh and onConfigReceived both reach this.
     */
    public void notifyMissedCall() {
        if (callInterface.isMissedCall()) {
            PhoneNotification.notifyMissedCall(0, "");
        } else {
            PhoneNotification.cancelMissedCallNotification();
        }
    }

    /**
     * The phase moves to FIRM_CHECKED before the model is asked, so later calls skip the check
     * even when no new firmware was found this time.
     */
    protected void checkFirmwareUpdate() {
        if (appPhase == AppPhase.REGISTERED) {
            appPhase = AppPhase.FIRM_CHECKED;
            if (model.hasNewFirmware()) {
                viewHandler.startTransferIfStorage();
            }
        }
    }

    /**
     * Does nothing when the user-selected base number is 0. Otherwise everything is reset,
     * including a manager reset request and the call-state notification, and the view moves to the
     * deregistration screen and tab. The DeregistrationMyDevice property is written as false only
     * when it has no value yet, so an existing value is kept.
     */
    protected void handleUnregisterBase() {
        Log.d(tag, "recvUnregistBase");
        final int baseNum = model.getUserSelectedBaseNumber();
        if (baseNum == 0) {
            return;
        }
        resetCallState(true, true);
        viewHandler.setViewKey(ScreenId.DEREGISTRATION_INIT);
        viewHandler.selectTab(UiEvent.EXIT_AND_INITIALIZE_HMDECT);
        final DeviceRepository handler = DeviceRepository.getInstance();
        final Boolean bDereggistered = (Boolean) handler
                .getExtra2("DeregistrationMyDevice");
        if (bDereggistered == null) {
            handler.putProperty("DeregistrationMyDevice", false);
        }
    }

    /**
     * Uses the first PsInfoForTransfer entry as the reference, so psList must hold at least one
     * entry. When its error code is E5_05, every contact at position transComp or later is flagged
     * as transferred; e.g. transComp 3 flags contacts 3, 4 and on and leaves 0 to 2. With any
     * other error code the list comes back unchanged.
     */
    protected List<IF_Contacts.Contact> getPhotoTransferList() {
        final List<IF_Contacts.Contact> contactList = viewHandler.getContactList();
        final List<PsInfoForTransfer> psList = callInterface.getPsInfoForTransferList();
        int indexLimit = psList.get(0).getTransComp();
        final ErrorCode errorCode = psList.get(0).getErrorCode();
        int inde = 0;
        // The flags are set on the contact objects in the view's own list, which is returned as
        // is, so hasPhotoToTransfer sees the change through the same objects.
        for (IF_Contacts.Contact contacts : contactList) {
            if (inde >= indexLimit && errorCode == ErrorCode.E5_05) {
                Log.w(tag, "getNextPictureFile() send count over. inde=" + inde
                        + " indexLimit=" + indexLimit);
                contacts.setPhotoFileTransferdFlag(true);
            }
            inde++;
        }
        return contactList;
    }

    /**
     * Clears every transferred flag, so each contact with a checked photo counts again in
     * hasPhotoToTransfer.
     */
    protected void clearPhotoTransferFlags() {
        for (IF_Contacts.Contact contact : viewHandler.getContactList()) {
            contact.setPhotoFileTransferdFlag(false);
        }
    }

    /**
     * Checks four sources in order and returns true at the first hit: the current screen, the
     * activity state while picking contacts or pictures or cropping, the call interface's
     * transaction state, and this object's fileTransferState. False only when none of them holds a
     * transfer-related value.
     */
    protected boolean isTransferInProgress() {
        switch (viewHandler.getScreenState()) {
        case START_CONTACTS:
        case SEND_CONTACTS:
        case ADD_TO_LIST:
        case SELECT_HANDSET:
        case SEND_PROGRESS:
        case SEND_ALL:
        case DATA_TRANSFER_PHONEBOOK_END:
        case START_WALLPAPER:
        case SEND_RINGTONE:
        case START_RINGTONE:
        case SEND_CANCEL:
            return true;
        default:
            break;
        }
        switch (viewHandler.getActivityState()) {
        case PICK_CONTACT:
        case PICK_PICTURE:
        case REQUEST_CROP_PICK:
            return true;
        default:
            break;
        }
        switch (callInterface.getTransactionState()) {
        case TRANSFER_PHONEBOOK_DATA:
        case TRANSFER_PHONEBOOK_DATA_START:
        case TRANSFER_PHONEBOOK_DATA_END:
        case TRANSFER_PHONEBOOK_END:

        case TRANSFER_PICTURE_DATA:
        case TRANSFER_PICTURE_DATA_END:

        case TRANSFER_WALLPAPER_DATA_START:
        case TRANSFER_WALLPAPER_DATA:
        case TRANSFER_WALLPAPER_DATA_END:

        case TRANSFER_RINGTONE_DATA_START:
        case TRANSFER_RINGTONE_DATA:
        case TRANSFER_RINGTONE_DATA_END:

        case TRANSFER_CANCEL:
            return true;
        default:
            break;
        }
        // TS_IDLE and any step not listed fall through to false.
        switch (getFileTransferState()) {
        case TS_PHONEBOOK:
        case TS_PHONEBOOK_START:
        case TS_PHONEBOOK_END:
        case TS_PHONEBOOK_PICTURE:
        case TS_PHONEBOOK_PICTURE_END:
        case TS_WALLPAPER_START:
        case TS_WALLPAPER_END:
        case TS_RINGTONE_START:
        case TS_RINGTONE_END:
        case TS_WALLPAPER:
        case TS_RINGTONE:
            return true;
        default:
            break;
        }
        return false;
    }

    /**
     * Stops WAIT_CALL_CONNECTED, which lineCall starts on a successful call, and only if it is
     * running.
     */
    protected void stopConnectWait() {
        if (model.isTimerStart(TIMER_TYPE.WAIT_CALL_CONNECTED)) {
            model.stopTimer(TIMER_TYPE.WAIT_CALL_CONNECTED);
        }

    }

    /**
     * Chooses the first screen at startup. Base unit index 1 sets the WPS index to 0 and opens the
     * password check, index 2 opens base naming, both returning IDLE. Otherwise an initial setup
     * shows the select, region or Wi-Fi error screen and returns INITIAL; after setup, a pending
     * base setup selects the camera tab (INITIAL) and anything else opens the home screen (IDLE).
     */
    public StateResult onInitialStart() {
        viewHandler.clearViewState();
        // Init and base-searched flags are cleared first, so every branch below starts with both
        // false.
        ModelInterface.getInstance().setInit(false);
        ModelInterface.getInstance().setBaseSearched(false);
        final DeviceRepository handler = DeviceRepository.getInstance();
        final int baseUnitIndex = handler.getBaseUnitIndex();
        boolean isWPS = baseUnitIndex == 1;
        if (isWPS) {
            handler.setWpsIndex(0);
            viewHandler.setView(ScreenId.HDCAM_CHECK_PASSWORD);
            return StateResult.IDLE;
        }
        boolean isManual = baseUnitIndex == 2;
        if (isManual) {
            viewHandler.setView(ScreenId.BASE_SET_NAME);
            return StateResult.IDLE;
        }
        // Returning from the hub select screen with back goes to the initial selection and sets
        // the country region to 0; otherwise the region screen is shown only while Wi-Fi is
        // enabled, and the Wi-Fi error screen when it is not.
        if (model.isInitial()) {
            if (handler.isFromHubSelectScreenWithBack()) {
                viewHandler.setView(ScreenId.INITIAL_SELECT);
                handler.setSelectedCountryRegion(0);
            } else {
                if (NetworkController.getInstance().isWifiEnabled()) {
                    viewHandler.setView(ScreenId.HDCAM_COUNTRY_REGION);
                } else {
                    viewHandler.setView(ScreenId.HDCAMERAS_STARTUP_WIFI_ERROR);
                }
            }
            viewHandler.finishInitialization();
            return StateResult.INITIAL;
        } else {
            if (handler.needsBaseSetup() == true) {
                viewHandler.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
                return StateResult.INITIAL;
            }
            viewHandler.setView(ScreenId.START_HOME);
            return StateResult.IDLE;
        }
    }

    public StateResult onInfoSelected(CallInfo info) {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onViewKeyIgnored(UiEvent event) {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Switches the view to the home-security top item but keeps the call state.
     */
    public StateResult onHomeSecurityTop() {
        viewHandler.switchViewItem(UiEvent.START_HOMESECURITY_TOP);
        return StateResult.NOT_CHANGE;
    }

    public StateResult onDialArea() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onBack() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onVolumeUp() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onVolumeDown() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Turns detection off before unregistering the listener, then clears the view's proximity
     * state; the state does not change.
     */
    public StateResult stopProximitySensor() {
        model.setProximitySensorDetection(false);
        model.unregisterProximitySensorListener();
        viewHandler.clearProximityState();
        return StateResult.NOT_CHANGE;
    }

    public StateResult onListCallLog() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Field initialisers run before the constructor body, so this map already exists when the
     * constructor calls initKeyMap; each state instance has its own copy.
     */
    private HashMap<UiEvent, DIAL_KEY> keyMap = new HashMap<>();
    protected RING_PATTERN getRingPattern() {
        return ringPattern;
    }

    /**
     * Only one action can be parked. startTamCall does not check for a pending action, so parking
     * TAM_CALL replaces whatever was parked; the other actions return early instead.
     * pendingCallInfo is set only for ANSWER and is cleared by runPendingAction or by
     * removeCallInfo for the same info.
     */
    private BaseSelector pendingAction = BaseSelector.NONE;
    private CallInfo pendingCallInfo = null;

    public TransferStep getFileTransferState() {
        return fileTransferState;
    }

    /**
     * True when the ordinal of fileTransferState is 1 to 5, so the result depends on the
     * declaration order of TransferStep; adding or moving constants there changes which steps
     * count.
     */
    public boolean isPhoneBookEndVisible() {
        boolean ret = false;
        // ordinals of the phonebook transfer steps
        switch (fileTransferState.ordinal()) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            ret = true;
            break;
        default:
            break;
        }
        Log.d(tag, "isFileTransferPhonebookState() " + ret + " mFileTransferState="
                + fileTransferState);
        return ret;
    }

    /**
     * Intercom ring-back plays with the NORMAL pattern and, unlike playOusAlarm, without a busy
     * check.
     */
    protected void playIntRingBack() {
        model.playTone(TONE_TYPE.INT_RING_BACK_TONE, null, RING_PATTERN.NORMAL);
    }

    protected void playInterruptTone() {
        model.playTone(TONE_TYPE.INTERRUPT_TONE, null, RING_PATTERN.NORMAL);
    }

    /**
     * Like playRingTone, stays silent while the telephone is busy.
     */
    protected void playOusAlarm() {
        if (isTelephoneBusy()) {
            return;
        }
        model.playTone(TONE_TYPE.OUS_ALARM, null, RING_PATTERN.NORMAL);
    }

    /**
     * Stops whatever tone is playing, not only ring tones, and resets the recorded pattern so
     * getRingPattern reports NORMAL afterwards.
     */
    protected void stopRinging() {
        model.stopTone();
        ringPattern = RING_PATTERN.NORMAL;
    }

    /**
     * Sets audio mode 0, routes away from a detected Bluetooth headset and turns the speaker off;
     * showStartDial, startClosing and ringIncoming all pass through here.
     */
    protected void setAudioModeNormal2() {
        Log.d(tag, "@DEBUG setAudioModeNormal() start");
        model.setAudioMode(0);
        if (model.isDetectBluetoothHeadset()) {
            model.setBluetoothHeadset(false);
        }
        model.setSpeakerOn(false);
        Log.d(tag, "@DEBUG setAudioModeNormal() end");
    }

    /**
     * Sets audio mode 3 and routes to a detected Bluetooth headset; unlike setAudioModeNormal2 it
     * leaves the speaker setting alone.
     */
    protected void setAudioModeInCommunication2() {
        Log.d(tag, "@DEBUG setAudioModeInCommunication() start");
        model.setAudioMode(3);
        if (model.isDetectBluetoothHeadset()) {
            model.setBluetoothHeadset(true);
        }
        Log.d(tag, "@DEBUG setAudioModeInCommunication() end");
    }

    /**
     * Picks the screen once a call is over and always returns IDLE after forcing normal audio.
     * When the connection handler's current screen result is not PHONE, no screen is set and only
     * a log line is written. Otherwise the key is START_DIAL if contacts are loaded, else
     * HDCAM_EXIT if a base setup is needed, else EXIT.
     */
    protected StateResult showStartDial() {
        viewHandler.clearViewState();
        if (ConnectionEventHandler.getInstance().getCurrentState()
                .getScreenResult() != ScreenResult.PHONE) {
            Log.d(tag, "HomeSec setViewStartDial() key = " + viewHandler.getScreenState());
        } else {
            ScreenId key = ScreenId.EXIT;
            if (viewHandler.isContactsLoaded() == true) {
                key = ScreenId.START_DIAL;
            } else if (DeviceRepository.getInstance().needsBaseSetup() == true) {
                key = ScreenId.HDCAM_EXIT;
            }
            // setViewKey is used while busy outside SELECT_INTERCOM, or when the security TAM id
            // equals the disconnect string, which is then cleared; every other case goes through
            // setView.
            if (isTelephoneBusy()
                    && viewHandler.getScreenState() != ScreenId.SELECT_INTERCOM) {
                viewHandler.setViewKey(key);
            } else {
                if (viewHandler.getSecurityTamId() == R.string.disconnect) {
                    viewHandler.setViewKey(key);
                    viewHandler.clearSecurityTamId();
                } else {
                    viewHandler.setView(key);
                }
            }
        }
        setAudioModeNormal2();
        return StateResult.IDLE;
    }

    /**
     * Decides where to go after a call, testing in order: already on START_HOME (NOT_CHANGE,
     * ringing left as is), line OUS, telephone busy, a call still listed while the transaction is
     * not DISCONNECT, which is rung as incoming, and plain idle. An own held call on a locked
     * device shows PHONE_LOCK_HOLDING instead of the dial screen.
     */
    protected StateResult returnToIdle() {
        clearCallState();
        Log.d(tag, "[disconnect]VIEW_KEY:" + viewHandler.getScreenState());
        if (viewHandler.getScreenState() == ScreenId.START_HOME) {
            return StateResult.NOT_CHANGE;
        } else if (callInterface.getPstnState() == PSTN_STATE.OUS) {
            stopRinging();
            return showStartDial();
        } else if (isTelephoneBusy()) {
            stopRinging();
            // The busy branch shows the lock screen with setViewKey, while the idle branch below
            // uses setView for the same screen.
            if (callInterface.getPstnState() == PSTN_STATE.HOLD && isOwnHandset()
                    && model.isLocked()) {
                setAudioModeNormal2();
                viewHandler.setViewKey(ScreenId.PHONE_LOCK_HOLDING);
                return StateResult.IDLE;
            }

            return showStartDial();
        } else if (callInterface.getCountCallInfo() != 0
                && callInterface.getTransactionState() != TRANSACTION_STATE.DISCONNECT) {
            // Cannot loop back: returnToIdle reaches ringIncoming only when the telephone is not
            // busy, and ringIncoming calls returnToIdle only when it is.
            return ringIncoming(RING_PATTERN.STEP_UP_RINGER);
        } else {
            stopRinging();
            // Starting IDLE_CHANGE here makes the next ring from playRingTone use STEP_UP_RINGER
            // while the timer runs.
            model.startTimer(TIMER_TYPE.IDLE_CHANGE);
            if (callInterface.getPstnState() == PSTN_STATE.HOLD && isOwnHandset()
                    && model.isLocked()) {
                setAudioModeNormal2();
                viewHandler.setView(ScreenId.PHONE_LOCK_HOLDING);
                return StateResult.IDLE;
            }
            return showStartDial();
        }
    }

    /**
     * Used when the middle layer refuses a call. A busy telephone goes straight to the dial screen
     * with no tone; otherwise the busy tone plays in audio mode 3, IDLE_CHANGE and CLOSE start,
     * PHONE_BUSY is shown and the result is CLOSING.
     */
    protected StateResult handleBusy() {
        clearCallState();
        if (isTelephoneBusy()) {
            stopRinging();
            return showStartDial();
        } else {
            setAudioModeInCommunication2();
            model.playTone(TONE_TYPE.BUSY_TONE, null, RING_PATTERN.STEP_UP_RINGER);
            model.startTimer(TIMER_TYPE.IDLE_CHANGE);
            model.startTimer(TIMER_TYPE.CLOSE);
            viewHandler.setView(ScreenId.PHONE_BUSY);
            return StateResult.CLOSING;
        }
    }

    /**
     * Only an IDLE telephone rings: audio is set to normal, the first listed call rings and
     * PHONE_INCOMING is shown with result INCOMING. Any other telephone state clears the view and
     * falls into returnToIdle, which then stops at its START_HOME, OUS or busy branch.
     */
    protected StateResult ringIncoming(final RING_PATTERN ringType) {
        final StateResult s;
        switch (model.getTelephoneState()) {
        case IDLE:
            setAudioModeNormal2();
            // getCallInfo(0) may be null; playRingTone then plays nothing, but the incoming screen
            // is still shown.
            playRingTone(callInterface.getCallInfo(0), ringType);
            viewHandler.setView(ScreenId.PHONE_INCOMING);
            s = StateResult.INCOMING;
            break;
        default:
            viewHandler.clearViewState();
            s = returnToIdle();
            break;
        }
        return s;
    }

    /**
     * Pooled logs are written first, then the view's call start time goes to the model, and only
     * then is call state cleared, which also clears the last call log and the save flag.
     */
    protected void finishCallLog() {
        saveFrCallLogs();
        model.setCallLogTime(viewHandler.getCallStartTime());
        clearCallState();
    }

    /**
     * Resets per-call data without touching the call list: five call timers (IDLE_CHANGE,
     * WAIT_CALL_CONNECTED and TAM_DISCONNECT keep running), the view's retry count, call state and
     * display, dial and DTMF buffers, mic mute, the save flag, the last and call-waiting logs, and
     * RSSI notification.
     */
    protected void clearCallState() {
        model.stopTimer(TIMER_TYPE.CLOSE);
        model.stopTimer(TIMER_TYPE.CW_CLOSE);
        model.stopTimer(TIMER_TYPE.DTMF_PAUSE_WAIT_END);
        model.stopTimer(TIMER_TYPE.DTMF_FLASH_WAIT_END);
        model.stopTimer(TIMER_TYPE.VOICE_QUALITY_ALARM);
        viewHandler.resetRetryCount();
        viewHandler.setFirstSetupPending(false);
        viewHandler.setCallState(CallState.NON);
        viewHandler.clearCallDisplay();
        model.clearDial();
        model.forceUnMuteMic();
        model.setCallLogSaveFlg(false);
        model.clearLastCallLog();
        model.setCallWaitingData(null);
        model.clearDtmfDial();
        model.setLastSentDtmfDial(DIAL_KEY.NON);
        viewHandler.setListLoaded(true);
        model.setRssiNotifyEnabled(false);
    }

    /**
     * Only when the FR save flag is set are pooled entries and the saved call log inserted,
     * skipping any whose dial number is empty; the saved entry is stamped with the view's call
     * start time. Pools and saved entry are cleared whether or not anything was written.
     */
    protected void saveFrCallLogs() {
        if (model.isFrCallLogSave()) {
            final List<CallLogData> list = model.getFrCallLogPools();
            for (CallLogData callLogData : list) {
                if (!TextUtils.isEmpty(callLogData.getDialNumber())) {
                    model.insertCallLog(callLogData);
                }
            }
            final CallLogData data = model.getCallLogSave();
            if ((data != null) && !TextUtils.isEmpty(data.getDialNumber())) {
                data.setTime(viewHandler.getCallStartTime());
                model.insertCallLog(data);
            }
        }
        model.clearFrCallLogPools();
        model.setCallLogSave(null);
    }

    /**
     * Same first steps as resetCallState, but it leaves the view and camera alone, posts no
     * notification and never resets the manager.
     */
    protected void resetConnectionState() {
        clearCallState();
        saveFrCallLogs();
        stopRinging();

        callInterface.clearCallInterfaceInfo();
        model.clearModelInterfaceInfo();
        try {
            int CONNETED_BASE_NUMBER_DEFAULT_NUM = Integer.parseInt("0");
            model.setCurrentConnectedBaseNumber(CONNETED_BASE_NUMBER_DEFAULT_NUM);
        } catch (NumberFormatException nfe) {
            Log.w(tag, "eventUiOK() Invalid parameter : GeneralSettings.CURRENT_CONNECTED_BASE_NUMBER_DEFAULT_VALUE=0");
            model.setCurrentConnectedBaseNumber(0);
        }
    }

    /**
     * Starts answering-machine access with the same OUS, busy and DISCONNECT handling as the other
     * actions, but it has no early return for an already pending action. On success the call runs
     * in audio mode 3, the TAM kind becomes CONNECTING, TAM_DISCONNECT starts and the result is
     * TAM.
     */
    protected StateResult startTamCall() {
        // Runs before the OUS and busy checks, so it takes effect even when the TAM call is then
        // refused.
        viewHandler.consumeTransferPending();
        if (callInterface.getPstnState() == PSTN_STATE.OUS) {
            viewHandler.showDialogById(R.string.error_string_02);
            playOusAlarm();
            return returnToIdle();
        }
        if (isTelephoneBusy()) {
            // BUSY
            viewHandler.showDialogById(R.string.toast_mobile_phone_use);
            return returnToIdle();
        }

        StateResult s = StateResult.NOT_CHANGE;
        switch (callInterface.getTransactionState()) {
            case IDLE:
                final int size = callInterface.getCountCallInfo();
                if (size > 0) {
                    logDebug("Already exists CallInfo");
                    s = returnToIdle();
                } else {
                    CallInfo info = null;
                    viewHandler.prepareCall();
                    try {
                        info = createCallInfo(2);
                    } catch (ModelException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    if (info == null) {
                        logError("tamCall create info is null");
                        s = StateResult.NOT_CHANGE;
                        break;
                    }
                    viewHandler.notifyCallStarting();
                    final boolean retTam = callInterface.callTam(info);
                    if (retTam == true) {
                        model.clearDial();
                        model.setAudioMode(3);

                        // Output choice: a detected Bluetooth headset is used if
                        // setBluetoothHeadset accepts it, else the speaker turns on; without
                        // Bluetooth, a wired headset leaves the speaker off and no headset turns
                        // it on.
                        if (model.isDetectBluetoothHeadset()) {
                            if (!model.setBluetoothHeadset(true))
                                model.setSpeakerOn(true);
                        } else {
                            if (model.isWiredHeadsetOn()) {
                            } else {
                                model.setSpeakerOn(true);
                            }
                        }
                        model.setTamKind(TAM_KIND.CONNECTING);
                        model.startTimer(TIMER_TYPE.TAM_DISCONNECT);
                        s = StateResult.TAM;
                    } else {
                        viewHandler.setCallInfo(info);
                        removeCallInfo(info);
                        s = handleBusy();
                    }
                }
                break;
            case DISCONNECT:
                s = StateResult.NOT_CHANGE;
                pendingAction = BaseSelector.TAM_CALL;
                break;
            default:
                s = StateResult.NOT_CHANGE;
                break;
        }
        return s;
    }

    /**
     * Places a landline call with the dial buffer. Refused with a dialog when the line is OUS or
     * the telephone is busy, ignored while an action is pending, parked as LINE_CALL while the
     * transaction is DISCONNECT. In IDLE it proceeds only when no CallInfo is listed; any other
     * transaction state does nothing.
     */
    protected StateResult lineCall() {
        if (callInterface.getPstnState() == PSTN_STATE.OUS) {
            viewHandler.showDialogById(R.string.error_string_02);
            playOusAlarm();
            return returnToIdle();
        }
        if (isTelephoneBusy()) {
            // BUSY
            viewHandler.showDialogById(R.string.toast_mobile_phone_use);
            return returnToIdle();
        } else if (hasPendingAction()) {
            return StateResult.NOT_CHANGE;
        }

        StateResult s = StateResult.NOT_CHANGE;
        switch (callInterface.getTransactionState()) {
            case IDLE:
                final int size = callInterface.getCountCallInfo();
                if (size > 0) {
                    logDebug("Already exists CallInfo");
                    s = returnToIdle();
                } else {
                    CallInfo info = null;
                    viewHandler.prepareCall();
                    try {
                        info = createCallInfo(0);
                    } catch (ModelException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    if (info == null) {
                        logError("lineCall create info is null");
                        s = StateResult.NOT_CHANGE;
                        break;
                    }
                    viewHandler.notifyCallStarting();

                    // On success both save flags are reset and the dial buffer cleared before
                    // saveOutgoingCallLog runs; that method reads the number from
                    // getPstnCallInfo(2), not from the buffer.
                    final boolean retLine = callInterface.call(info);
                    if (retLine == true) {
                        model.setCallLogSaveFlg(false);
                        model.setFrCallLogSaveFlg(false);
                        model.clearDial();
                        saveOutgoingCallLog();
                        setAudioModeInCommunication2();
                        // The mic stays muted for the system and WAIT_CALL_CONNECTED runs;
                        // onMicUnmutedBySystem and stopConnectWait are the matching undo steps.
                        model.setMicMutedForSystem(true, 0L);
                        viewHandler.setView(ScreenId.PHONE_CALLING_PRE);
                        model.startTimer(TIMER_TYPE.WAIT_CALL_CONNECTED);
                        s = StateResult.CALLING;
                    } else {
                        // On refusal the view gets the info before it is removed from the
                        // interface, then handleBusy chooses between the busy tone and the dial
                        // screen.
                        viewHandler.setCallInfo(info);
                        removeCallInfo(info);
                        s = handleBusy();
                    }
                }
                break;
            case DISCONNECT:
                s = StateResult.NOT_CHANGE;
                pendingAction = BaseSelector.LINE_CALL;
                break;
            default:
                s = StateResult.NOT_CHANGE;
                break;
        }
        return s;
    }

    /**
     * Same flow as lineCall for an intercom call to the handset number chosen in the view, but on
     * success the log save flag is set to true, no outgoing log is written, and neither the system
     * mic mute nor the connect timer is used. A ModelException or null info returns NOT_CHANGE
     * directly.
     */
    protected StateResult intercomCall() {
        if (callInterface.getPstnState() == PSTN_STATE.OUS) {
            viewHandler.showDialogById(R.string.error_string_02);
            playOusAlarm();
            return returnToIdle();
        }
        if (isTelephoneBusy()) {
            // BUSY
            viewHandler.showDialogById(R.string.toast_mobile_phone_use);
            return returnToIdle();
        } else if (hasPendingAction()) {
            return StateResult.NOT_CHANGE;
        }

        final StateResult s;
        switch (callInterface.getTransactionState()) {
            case IDLE:
                final int infoCount = callInterface.getCountCallInfo();
                if (infoCount > 0) {
                    logDebug("Already exists CallInfo");
                    s = returnToIdle();
                } else {
                    CallInfo info = null;
                    viewHandler.prepareCall();
                    try {
                        info = createCallInfo(1);
                    } catch (ModelException e1) {
                        e1.printStackTrace();
                        return StateResult.NOT_CHANGE;
                    }
                    if (info == null) {
                        logError("IntercomCall create info is null");
                        return StateResult.NOT_CHANGE;
                    }
                    viewHandler.notifyCallStarting();

                    final boolean retIntercom = callInterface.call(info);
                    if (retIntercom == true) {
                        model.setCallLogSaveFlg(true);
                        model.setFrCallLogSaveFlg(false);
                        model.clearDial();
                        setAudioModeInCommunication2();
                        viewHandler.setView(ScreenId.PHONE_CALLING_PRE);
                        s = StateResult.CALLING;
                    } else {
                        viewHandler.setCallInfo(info);
                        removeCallInfo(info);
                        s = handleBusy();
                    }
                }
                break;
            case DISCONNECT:
                s = StateResult.NOT_CHANGE;
                pendingAction = BaseSelector.INTERCOM_CALL;
                break;
            default:
                s = StateResult.NOT_CHANGE;
                break;
        }
        return s;
    }

    /**
     * Same checks and parking as intercomCall; on success it sends bargeIn and returns CALLING
     * without changing the screen, unlike line and intercom calls, which show PHONE_CALLING_PRE.
     */
    protected StateResult bargeInCall() {
        if (callInterface.getPstnState() == PSTN_STATE.OUS) {
            viewHandler.showDialogById(R.string.error_string_02);
            playOusAlarm();
            return returnToIdle();
        }
        if (isTelephoneBusy()) {
            // BUSY
            viewHandler.showDialogById(R.string.toast_mobile_phone_use);
            return returnToIdle();
        } else if (hasPendingAction()) {
            return StateResult.NOT_CHANGE;
        }

        final StateResult s;
        switch (callInterface.getTransactionState()) {
            case IDLE:
                final int infoCount = callInterface.getCountCallInfo();
                if (infoCount > 0) {
                    logDebug("Already exists CallInfo");
                    s = returnToIdle();
                } else {
                    CallInfo info = null;
                    viewHandler.prepareCall();
                    try {
                        info = createCallInfo(3);
                    } catch (ModelException e1) {
                        e1.printStackTrace();
                        return StateResult.NOT_CHANGE;
                    }
                    if (info == null) {
                        logError("bargeIn create info is null");
                        return StateResult.NOT_CHANGE;
                    }
                    viewHandler.notifyCallStarting();

                    final boolean retBargeIn = callInterface.bargeIn(info);
                    if (retBargeIn == true) {
                        model.setCallLogSaveFlg(true);
                        model.setFrCallLogSaveFlg(false);
                        model.clearDial();
                        setAudioModeInCommunication2();
                        s = StateResult.CALLING;
                    } else {
                        viewHandler.setCallInfo(info);
                        removeCallInfo(info);
                        s = handleBusy();
                    }
                }
                break;
            case DISCONNECT:
                s = StateResult.NOT_CHANGE;
                pendingAction = BaseSelector.BARGEIN;
                break;
            default:
                s = StateResult.NOT_CHANGE;
                break;
        }
        return s;
    }

    /**
     * Same flow as bargeInCall, but the request goes through unHold and a DISCONNECT transaction
     * parks UNHOLD.
     */
    protected StateResult unholdCall() {
        if (callInterface.getPstnState() == PSTN_STATE.OUS) {
            viewHandler.showDialogById(R.string.error_string_02);
            playOusAlarm();
            return returnToIdle();
        }
        if (isTelephoneBusy()) {
            // BUSY
            viewHandler.showDialogById(R.string.toast_mobile_phone_use);
            return returnToIdle();
        } else if (hasPendingAction()) {
            return StateResult.NOT_CHANGE;
        }

        final StateResult s;
        switch (callInterface.getTransactionState()) {
            case IDLE:
                final int infoCount = callInterface.getCountCallInfo();
                if (infoCount > 0) {
                    logDebug("Already exists CallInfo");
                    s = returnToIdle();
                } else {
                    CallInfo info = null;
                    viewHandler.prepareCall();
                    try {
                        info = createCallInfo(4);
                    } catch (ModelException e1) {
                        e1.printStackTrace();
                        return StateResult.NOT_CHANGE;
                    }
                    if (info == null) {
                        logError("unHold create info is null");
                        return StateResult.NOT_CHANGE;
                    }
                    viewHandler.notifyCallStarting();

                    final boolean retUnhold = callInterface.unHold(info);
                    if (retUnhold == true) {
                        model.setCallLogSaveFlg(true);
                        model.setFrCallLogSaveFlg(false);
                        model.clearDial();
                        setAudioModeInCommunication2();
                        s = StateResult.CALLING;
                    } else {
                        viewHandler.setCallInfo(info);
                        removeCallInfo(info);
                        s = handleBusy();
                    }
                }
                break;
            case DISCONNECT:
                s = StateResult.NOT_CHANGE;
                pendingAction = BaseSelector.UNHOLD;
                break;
            default:
                s = StateResult.NOT_CHANGE;
                break;
        }
        return s;
    }

    public StateResult onCallLogDetail() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onOutgoingInit(CallInfo info) {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTam(UiEvent event) {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onCallPrivileged(String message) {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onExit() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onOutgoingProgress(CallInfo callInfo) {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Unmapped events, including null, give DIAL_KEY.NON rather than null.
     */
    protected DIAL_KEY toDialKey(UiEvent event) {
        DIAL_KEY key = keyMap.get(event);
        return key == null ? DIAL_KEY.NON : key;
    }

    // 0: line, 1: intercom, 2: TAM, 3: barge-in, 4: unhold
    protected CallInfo createCallInfo(int accessId) throws ModelException {
        // Each new info is registered with the call interface before it is returned, so a caller
        // that later fails must call removeCallInfo; an unknown id returns null without
        // registering anything. The line info carries the dial buffer and -1, the others 0.
        CallInfo info = null;
        switch (accessId) {
        case 0:
            info = new CallInfo(true, model.getDial(), "", "",
                    -1L, INFO_KIND.CALL);
            break;
        case 1:
            info = new CallInfo(false, null, null, String.valueOf(viewHandler.getPsNumber()), 0,
                    INFO_KIND.CALL);
            break;
        case 2:
            info = new CallInfo(false, null, null, "", 0, INFO_KIND.TAM);
            info.setTamAccessFlag(true);
            break;
        case 3:
            info = new CallInfo(true, "", "", "", 0, INFO_KIND.BARGE_IN);
            break;
        case 4:
            info = new CallInfo(true, "", "", "", 0, INFO_KIND.UNHOLD);
            break;
        default:
            return null;
        }
        callInterface.setCallInfo(info);
        return info;
    }

    public StateResult onDelete() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onOutgoingRinging(CallInfo callInfo) {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onOk() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onCallConnected(CallInfo callInfo) {
        return StateResult.NOT_CHANGE;
    }

    protected void logError(final String message) {
        DebugLog.e(tag, new Throwable(), message);
    }

    public StateResult onRescan() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Re-applies the current speaker setting once the speaker stream is marked running. When the
     * build flag asks for it, the mic is muted for the user and unmuted again with 200 ms pauses
     * around the mute, so the calling thread is held for about 400 ms.
     */
    public StateResult startCommunication(CallInfo callInfo) {
        model.setSpeakerOnStreamRunning(true);
        model.setSpeakerOn(model.isSpeakerOn());

        if (HdvcmBuild.shouldMuteOffInCommunication() == true) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            model.setMicMutedForUser(true);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            model.setMicMutedForUser(false);
        }
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRescan18Cam() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onCallError(CallInfo callInfo) {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onSelectBaseItem() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Pairs with startCommunication by clearing the stream-running flag; the state does not
     * change.
     */
    public StateResult stopSpeakerStream(CallInfo callInfo) {
        model.setSpeakerOnStreamRunning(false);
        return StateResult.NOT_CHANGE;
    }

    public StateResult onDialogCancel() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onCallUpdated(CallInfo callInfo) {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onDialogFwUpdate() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Returns the call interface's result as is; the callers in this class ignore it.
     */
    protected boolean finishCall(final CallInfo info) {
        return callInterface.finish(info);
    }

    public StateResult onDeleteOneCallLog() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onSelectContacts() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Rejects null, empty and nine fixed placeholder strings by exact, case-sensitive match; e.g.
     * "Anonymous" with a capital A, or the dashed form used in the log savers, counts as valid.
     */
    protected boolean isValidCallerNumber(final String callerNumber) {
        if (null == callerNumber) {
            return false;
        } else if (callerNumber.equals("")) {
            return false;
        } else if (callerNumber.equals("anonymous")) {
            return false;
        } else if (callerNumber.equals("PrivateCaller")) {
            return false;
        } else if (callerNumber.equals("OutOfArea")) {
            return false;
        } else if (callerNumber.equals("LongDistance")) {
            return false;
        } else if (callerNumber.equals("CoinPhone")) {
            return false;
        } else if (callerNumber.equals("International")) {
            return false;
        } else if (callerNumber.equals("CallerBlocked")) {
            return false;
        } else if (callerNumber.equals("Unavailable")) {
            return false;
        } else if (callerNumber.equals("Name_No.")) {
            return false;
        }

        return true;
    }

    /**
     * Drops a parked action waiting on this same info, so runPendingAction cannot later answer a
     * deleted call, then deletes the info from the interface. Null is ignored.
     */
    protected void removeCallInfo(CallInfo info) {
        if (info == null) return;
        if (hasPendingAction() && pendingCallInfo != null
                && info.equals(pendingCallInfo)) {
            pendingAction = BaseSelector.NONE;
            pendingCallInfo = null;
        }
        callInterface.deleteCallInfo(info);
    }

    /**
     * Registers the info before any check, then stays put while the transaction is DISCONNECT,
     * finishes the call when the base unit index is below 3, and while busy keeps landline calls
     * silently but finishes other kinds. Otherwise it shows the incoming screen, rings, logs and
     * returns INCOMING.
     */
    protected StateResult handleIncomingCall(final CallInfo info) {
        if (null == info) {
            return StateResult.NOT_CHANGE;
        }
        try {
            callInterface.setCallInfo(info);
        } catch (ModelException e1) {
            e1.printStackTrace();
            return StateResult.NOT_CHANGE;
        }

        if (callInterface.getTransactionState() == TRANSACTION_STATE.DISCONNECT) {
            return StateResult.NOT_CHANGE;
        }
        // Base unit index 0, 1 or 2 ends the incoming call here; only 3 or more continues.
        if (3 > DeviceRepository.getInstance().getBaseUnitIndex()) {
            finishCall(info);
            return StateResult.NOT_CHANGE;
        }
        if (isTelephoneBusy()) {
            final TALK_STATE talkState = info.getTalkState();
            if (talkState == TALK_STATE.PSTN) {
                return StateResult.NOT_CHANGE;
            } else {
                finishCall(info);
                return StateResult.NOT_CHANGE;
            }
        }
        viewHandler.setIncomingCall(true);
        model.stopTimer(TIMER_TYPE.CLOSE);
        // The dial buffer is read before it is cleared: a non-empty buffer, e.g. "12", asks for
        // STEP_UP_RINGER, an empty or null one for NORMAL, which playRingTone may still raise
        // while IDLE_CHANGE runs.
        final String callLog = model.getDial();
        model.clearDial();
        setAudioModeNormal2();
        viewHandler.setView(ScreenId.PHONE_INCOMING);

        NetworkController.getInstance().releaseNetworkLock();
        viewHandler.prepareCall();

        playRingTone(info, (callLog != null && callLog.length() > 0) ? RING_PATTERN.STEP_UP_RINGER
                : RING_PATTERN.NORMAL);

        // Landline calls get their incoming log entry at once; other calls only mark the log as to
        // be saved.
        if (info.getTalkState() == TALK_STATE.PSTN) {
            saveIncomingCallLog(info);
        } else {
            model.setCallLogSaveFlg(true);
        }
        model.setFrCallLogSaveFlg(false);
        return StateResult.INCOMING;
    }

    public StateResult onInsertContacts() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Answers an incoming call after the same OUS, busy and pending checks as the other actions.
     * In IDLE it returns NOT_CHANGE whether answer succeeds or not, and only success clears the FR
     * save flag; in DISCONNECT it parks ANSWER together with this info.
     */
    protected StateResult answerCall(final CallInfo info) {
        if (null == info) {
            return StateResult.NOT_CHANGE;
        }
        if (callInterface.getPstnState() == PSTN_STATE.OUS) {
            viewHandler.showDialogById(R.string.error_string_02);
            playOusAlarm();
            return returnToIdle();
        }
        if (isTelephoneBusy()) {
            // BUSY
            viewHandler.showDialogById(R.string.toast_mobile_phone_use);
            return returnToIdle();
        } else if (hasPendingAction()) {
            return StateResult.NOT_CHANGE;
        }
        switch (callInterface.getTransactionState()) {
        case IDLE:
            final boolean isAnswer = callInterface.answer(info);
            if (isAnswer == false) {
                return StateResult.NOT_CHANGE;
            }
            model.setFrCallLogSaveFlg(false);
            return StateResult.NOT_CHANGE;
        case DISCONNECT:
            pendingAction = BaseSelector.ANSWER;
            pendingCallInfo = info;
            return StateResult.NOT_CHANGE;
        default:
            break;
        }
        return StateResult.NOT_CHANGE;
    }

    public StateResult onAddContacts() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Only landline calls are handled; other talk states change nothing. Hold-alarm calls write no
     * entry but set the save flag to true; empty numbers and withheld forms with an empty name set
     * it to false and return.
     */
    protected void saveIncomingCallLog(CallInfo info) {
        final TALK_STATE talkState = info.getTalkState();
        if (talkState == TALK_STATE.PSTN) {
            if (info.isHoldAlarmFlag() == false) {
                String cliNum = info.getDestNumber();
                if ((cliNum == null) || cliNum.equals("")) {
                    model.setCallLogSaveFlg(false);
                    return;
                } else {
                    String nameStr = info.getDestName();
                    if ((cliNum.equals("anonymous") || cliNum.equals("------------------------"))
                            && ((cliNum.equals("anonymous") || cliNum.equals("------------------------"))
                                    && nameStr.equals(""))) {
                        model.setCallLogSaveFlg(false);
                        return;
                    } else {
                        // Name_No. with the name Unavailable is stored as number anonymous and
                        // name UnavailableName_No., the same rewrite the missed-call saver uses.
                        if (cliNum.equals("Name_No.") && nameStr.equals("Unavailable")) {
                            nameStr = "UnavailableName_No.";
                            cliNum = "anonymous";
                        }
                        final CallLogData callLog = new CallLogData(0, cliNum,
                                CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED,
                                System.currentTimeMillis(), 0, nameStr);
                        model.insertCallLog(callLog);
                        model.setLastIncomingData(callLog);
                    }
                }
            }
            model.setCallLogSaveFlg(true);
        }
    }

    public StateResult onTelephoneIdle() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTelephoneRinging() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTelephoneOffhook() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onCloseTimer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onCwCloseTimer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onScanTimer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onMissedCallNotifyRefresh() {
        notifyMissedCall();
        return StateResult.NOT_CHANGE;
    }

    /**
     * Marks config as received, then refreshes the call-state, answering-machine, voicemail and
     * missed-call notifications in that order.
     */
    public StateResult onConfigReceived() {
        callInterface.setConfigRecieved(true);
        notifyCallState();
        notifyTamMessage();
        notifyVmMessage();
        notifyMissedCall();
        return StateResult.NOT_CHANGE;
    }

    public StateResult onConfigCleared() {
        callInterface.setConfigRecieved(false);
        return StateResult.NOT_CHANGE;
    }

    /**
     * Same as onConnectionReset, but passes isReManager true, so notifyCallState runs during the
     * reset.
     */
    public StateResult onBaseReconnect() {
        // Its steps otherwise match onConnectionReset one for one, so a change to either one needs
        // checking against the other.
        callInterface.setConfigRecieved(false);
        boolean shouldResetManager = true;
        if (model.isWifiConnected()) {
            final int savedBaseNumber = DeviceRepository.getInstance().getCurrentBaseNo();
            model.setBaseNumberToConnect(savedBaseNumber);
            shouldResetManager = false;
            final int callCount = callInterface.getCountCallInfo();
            for (int i = 0; i < callCount; i++) {
                final CallInfo info = callInterface.getCallInfo(i);
                if (null != info) {
                    finishCall(info);
                }
            }
        }
        resetCallState(shouldResetManager, true);
        setAudioModeNormal2();
        final int currentState = NetworkController.getInstance().getVianaConnectState();
        if ((currentState == 0) || (currentState == 4)) {
            model.setUiChangeBase(false);
            viewHandler.finishBaseChange();
        }

        return StateResult.IDLE;
    }

    /**
     * Clears the config-received flag and logs the screen and transaction state; it neither
     * retries nor changes state.
     */
    public StateResult onRegistrationLongRetry() {
        callInterface.setConfigRecieved(false);
        final TRANSACTION_STATE lastTransationState = callInterface.getTransactionState();
        Log.d(tag, "eventRegistrationStateLongRetry() mViewKey="
                + viewHandler.getScreenState()
                + " TransactionState="
                + lastTransationState);
        return StateResult.NOT_CHANGE;
    }

    public StateResult onFwdlWaitToStartTimer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onFwdlStartTimer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onFwdlRestartTimer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRecvUnregistTimer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onDtmfWaitEndTimer() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Undoes the system mute that lineCall sets on a successful call.
     */
    public StateResult onMicUnmutedBySystem() {
        model.setMicMutedForSystem(false, 0L);
        return StateResult.NOT_CHANGE;
    }

    public StateResult onVoiceQualityAlarmTimer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTamDisconnectTimer() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onNotifyCall() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onNotifyMissedCall() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onNotifyTam() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onNotifyVm() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteRegister() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemotePstnState() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTStateKind() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteCallerId() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteBell() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteCidRetrieve() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteOutgoingNum() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteCallWaiting() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTransferStart() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTransferProgress() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTransferError() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTransferError() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTransferSentCount() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTransferEnd() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTransferFirmwareStart() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTamMessageNum() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTamMessageEnd() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTamMessageRes() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteTamMemoryFull() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteFirmwareVersion() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Refreshes only the answering-machine notification from the interface's current counts.
     */
    public StateResult onTamNotifyRefresh() {
        notifyTamMessage();
        return StateResult.NOT_CHANGE;
    }

    public StateResult onVmNotifyRefresh() {
        notifyVmMessage();
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRemoteInvalid() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onBaseStateChanged() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRegistrationNone() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onRegistrationProgress() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTransferEnd() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTransferFirmwareStart() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTransferProgress() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onTransferSendCount() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onWifiConnected() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onWifiDisconnected() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onBluetoothScoConnected() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onBluetoothScoDisconnected() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onWiredHeadsetConnected() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onWiredHeadsetDisconnected() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onOwnIpAddressChanged() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onMonitorTimeouted() {
        return StateResult.NOT_CHANGE;
    }

    public StateResult onProximityNear() {
        return StateResult.NOT_CHANGE;
    }

    /**
     * Records the terminal as inserted and clears the UI base-change flag, staying in the current
     * state.
     */
    public StateResult onTerminalInserted() {
        callInterface.setTerminalState(TERMINAL_STATE.INS);
        model.setUiChangeBase(false);
        return StateResult.NOT_CHANGE;
    }
}
