/*
 * Singleton that turns user call actions into HdvcmManager commands, and HdvcmSimpleListener
 * callbacks back into model state and listener events. Action methods send a command, set one
 * shared transaction state, flag the CallInfo and write it back with updateCallInfo, which needs
 * the CallInfo registered by setCallInfo first. Callbacks parse each event's detail through
 * HdvcmRemoteState and ChangeCheckParam into fields here, ModelInterface settings and per-PS
 * transfer records. They notify CallEventListeners of call, data and remote-state events only when
 * that parsing succeeds. Transfer events are read according to the session's TransferStep, and
 * transfer-end events are queued first in, first out. restartManager blocks until
 * notifyForManagerRestart is called.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.call.control.TransferStep;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.middle.AddressText;
import com.zennolor.jp.apcpbdhdcam.middle.DebugLog;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmAlarm;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCall;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager.CommandType;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmRemoteState;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmSimpleListener;
import com.zennolor.jp.apcpbdhdcam.middle.LineType;
import com.zennolor.jp.apcpbdhdcam.middle.Remote;
import com.zennolor.jp.apcpbdhdcam.model.DIAL_KEY;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_AndroidSystem;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView.TransferStatus;
import com.zennolor.jp.apcpbdhdcam.view.SendContactsTextView;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallInterface implements HdvcmSimpleListener.HdvcmServiceListener {

    private String TAG = "CallInterface";

    /**
     * Kind selectors for getPstnCallInfo. NONE returns the first PSTN call, INCOMING only a call
     * whose info kind is INCOMING, and OUTGOING a call whose info kind is anything but INCOMING.
     * Any other value returns null.
     */
    public static final int INFO_KIND_NONE = 0;
    public static final int INFO_KIND_INCOMING = 1;
    public static final int INFO_KIND_OUTGOING = 2;
    /**
     * PS-number key of the record that holds contacts-data progress and errors in the transfer
     * list. Because it parses to -1, getPsString and getPsString1st skip it.
     */
    public static final String TRANSFER_CONTACT_EXT_NAME = "-1";

    /**
     * When the base's area code equals any of these seven values, setParamRemoteCallerID reports a
     * caller-ID event whose blocked flag is set as not handled, so listeners are not notified of
     * it.
     */
    private final int AREA_CODE_AG = 21;
    private final int AREA_CODE_LA = 34;
    private final int AREA_CODE_M = 37;
    private final int AREA_CODE_C = 38;
    private final int AREA_CODE_LB = 39;
    private final int AREA_CODE_LC = 41;
    private final int AREA_CODE_ME = 43;

    // default ps string of transmitting contacts.
    public static final String DEFAULT_PS_STRING = "000000";

    private static final int BASE_REG_PORT = 5060;

    /**
     * Calls known to the model, in registration order. Matching is by equals, both for lookup by
     * HdvcmCall and in updateCallInfo. Index 0 is the call that setParamRemotePstnState and
     * setParamRemoteTalkStatus update.
     */
    private List<CallInfo> mCallInfoList = new ArrayList<CallInfo>();
    /**
     * Search results. The list is emptied at the start of each search and by clearBaseUnit, and
     * appended to by addBaseUnitList without duplicate checks. getBaseUnitList hands it out only
     * as a copy.
     */
    List<BaseUnitData> mBaseUnitDatas;
    /**
     * Receivers of the call, remote-state, data-transfer, message, registration and RSSI
     * callbacks, called in registration order. addCallEventListener keeps equal listeners out.
     */
    private List<CallEventListener> mCallListeners = new ArrayList<CallEventListener>();

    /**
     * Registered PS list from the base, static and shared by every reader. setPsInfoList and
     * setPsInfoListValue store the caller's list object itself, and clearPsInfoList empties that
     * same object.
     */
    private static List<PsInfo> mPsInfoList = new ArrayList<PsInfo>();
    /**
     * Per-PS transfer records (send status, progress, error code, target flag), looked up by PS
     * number string. Several getters hand out and prune this very list rather than a copy, so
     * their edits are seen by every later reader.
     */
    private static List<PsInfoForTransfer> mPsInfoForTransferList = new ArrayList<PsInfoForTransfer>();
    /**
     * Both states start at OUS. While the terminal state is OUS, getPstnState reports OUS whatever
     * mPstnState holds.
     */
    private PSTN_STATE mPstnState = PSTN_STATE.OUS;
    private TERMINAL_STATE mTerminalState = TERMINAL_STATE.OUS;
    private boolean mVmMessageWaiting;
    private int mOwnerHandsetNumber = 0;
    private String mAlreadyReadCIDNum = null;
    private boolean mMissedCall;

    private boolean mTamMessageWaiting;
    private int mTamMessageNum;
    private String mTamMessageRes;
    private int mVmMessageNew;
    private int mVmMessageTotal;
    private int mTamMessageNew;
    private int mTamMessageTotal;
    /**
     * The one user action in flight. Action methods set it and onCallStateChanged returns it to
     * IDLE on the matching call events. onMessageStateChanged and onDataTransferNotified read it
     * to decide how a result maps onto transfer errors.
     */
    private TRANSACTION_STATE mTransactionState = TRANSACTION_STATE.IDLE;
    private Context mContext;

    // for DataTransfer
    private String mCurrentTransferPsNumber = "";
    /**
     * Aggregate phonebook progress, kept apart from the per-PS records. Only
     * setPhonebookTransferProgress, setPhonebookTransferProgress_State and
     * clearPhonebookTransferProgress change these fields.
     */
    private int mTransferComplete = 0;
    private int mTransferAll = 0;
    private TransferStatus mTransferState = TransferStatus.READY;
    /**
     * Overall data-transfer error, null when there is none. It is static so that the static
     * setErrorCode can write it.
     */
    private static ErrorCode mErrorCode;

    /**
     * Last outgoing number reported by an OUTGOINGNUM event. It is kept even when no outgoing PSTN
     * call exists to receive it.
     */
    private String mOutgoingNumDial = "";

    private static CallInterface mInstance = null;

    ChangeCheckParam changeParam;

    private boolean mConfigRecieved;

    /**
     * Static flag read by setParamRemoteAllInfo: once it is true, a differing name for the own
     * extension no longer triggers changeName2Base. registBaseUnit sets it back to false.
     */
    private static boolean mOwnNameRegistered;

    /**
     * Handshake flag for restartManager, true from the request until notifyForManagerRestart. It
     * is read and written under this object's monitor.
     */
    private boolean mManagerRestartRequested = false;

    // queued transfer-end events.
    private ArrayList<RemoteStateTransferEndInfo> mRemoteStateTransferEndInfoList = new ArrayList<RemoteStateTransferEndInfo>();
    /**
     * One queued TRANSFER_END result: the end-kind string, stored empty instead of null so
     * consumers can call equals on it, and a flag that setParamRemoteTransferEnd sets only for an
     * ALL end kind. setParamRemoteTransferEnd appends these entries and
     * getRemoteStateTransferEndInfo takes them oldest first.
     */
    public class RemoteStateTransferEndInfo {
        public String mTransferEndKind = "";
        public boolean mTransferForceEndFlag = false;
        public RemoteStateTransferEndInfo(String endKind, boolean forceEndFlag) {
            if (endKind == null) mTransferEndKind = "";
            else mTransferEndKind = endKind;
            mTransferForceEndFlag = forceEndFlag;
        }
    }

    /**
     * Android-side helpers created with the instance. They have no Context until setContext passes
     * one on.
     */
    private IF_AndroidSystem mIfAndroidSystem;
    private IF_Contacts mIfContacts;

    /**
     * Only getInstance calls this constructor. The two PS lists are static fields and are not
     * reset here.
     */
    private CallInterface(){
        mBaseUnitDatas = new ArrayList<BaseUnitData>();
        changeParam = new ChangeCheckParam();
        mInstance = null;

        mIfAndroidSystem = new IF_AndroidSystem();
        mIfContacts = new IF_Contacts();
    }

    /**
     * 対象のCallInfoを取得
     * (getCallInfo()を使用すること)
     * @param hdvcmCall
     * @return null/CallInfo
     */
    private CallInfo getCallInfo(HdvcmCall hdvcmCall){
        if(hdvcmCall == null){
            Log.e(TAG, "getCallInfo() invalid parameter");
            return null;
        }

        CallInfo callInfo;
        // Linear scan by HdvcmCall.equals. A null result tells onCallStateChanged that the call
        // was never registered with setCallInfo.
        for(Iterator<CallInfo> it = mCallInfoList.iterator(); it.hasNext();){
            callInfo = it.next();
            if(hdvcmCall.equals(callInfo.getHdvcmCall())){
                return callInfo;
            }
        }

        return null;
    }

    /**
     * Lazily creates the shared instance. It is synchronized so two first callers cannot create
     * two objects.
     */
    public static synchronized CallInterface getInstance() {
        if(mInstance == null){
            mInstance = new CallInterface();
        }

        return mInstance;
    }

    /**
     * True only in the three phonebook-contacts steps. setParamRemoteTransferError uses it to
     * accept an error addressed to PS 00 as a contacts error.
     */
    private boolean isSendingPhonebookContactsState() {
        boolean rtn = false;
        TransferStep mState = ConnectionEventHandler.getInstance().getSessionInfo().getFileTransferState();
        switch (mState) {
            case TS_PHONEBOOK_START:
            case TS_PHONEBOOK:
            case TS_PHONEBOOK_END:
                rtn = true;
                break;
            default:
                break;
        }
        Log.d(TAG, "isSendingPhonebookContactsState() rtn=" + rtn + " mState=" + mState);
        return rtn;
    }

    /**
     * Synchronous restart handshake. The pending flag is set first, then sendBroadcastSync
     * delivers the broadcast to local receivers on this thread. waitForManagerRestart then blocks
     * until notifyForManagerRestart clears the flag. If a receiver clears it during the broadcast,
     * the wait returns at once; otherwise another thread must clear it.
     */
    private void restartManager() {
        setManagerRestartRequested(true);

        Intent intent = new Intent();
        intent.setAction("com.zennolor.jp.apcpbdhdcam-magager-restart");
        Context context;
        // Falls back to the application context when setContext has not run yet, so the broadcast
        // can still be sent.
        if (mContext == null) {
            Log.d(TAG, "restartManager() mContext is null.");
            context = MyApplication.getInstance().getApplicationContext();
        } else {
            Log.d(TAG, "restartManager() mContext is not null.");
            context = mContext;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcastSync(intent);
        waitForManagerRestart();
    }

    static void setErrorCode(ErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Synchronized so the write happens under the same monitor that waitForManagerRestart loops
     * on.
     */
    private synchronized void setManagerRestartRequested(boolean restart) {
        mManagerRestartRequested = restart;
    }

    static void setOwnNameRegisteredValue(boolean registered) {
        mOwnNameRegistered = registered;
    }

    /**
     * Stamps the call with the transaction state in flight and the raw reason. onCallStateChanged
     * reads the result straight after; a result of 0 is the case that may turn the call back into
     * an incoming PSTN call.
     */
    private void setParamCallCallUpdate(HdvcmCall hdvcmCall, int reason, CallInfo callInfo) {
    	callInfo.setCallStatus(getTransactionState());
        callInfo.setCallResult(reason);
    }

    /**
     * Converts the middle layer's cancel reason. When ChangeCheckParam rejects it, the previous
     * disconnected reason stays and the IDLE event is still passed to listeners.
     */
    private void setParamCallIdle(HdvcmCall hdvcmCall, int reason, CallInfo callInfo) {
        try {
            callInfo.setDisconnectedReason(changeParam.changeDisconnectedReason(hdvcmCall.getCancelReason()));
        } catch (ModelException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the ALL_INFO snapshot in two phases. First every field is read and checked, and a
     * null string or a -1 number returns false before anything is stored; then the values are
     * applied. A ModelException from a conversion in the apply phase returns false, but setters
     * that already ran keep their new values. For example, the PS list stays replaced when the
     * PSTN state string is rejected after it.
     */
    private boolean setParamRemoteAllInfo(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteAllInfo() detail=" + detail);
        boolean rtn = false;
        try {
            List<PsInfo> psList = remoteState.getRegisterPsList(detail);
            if (psList == null) return false;

            String pstnState = remoteState.getPSTNstate(detail);
            if (pstnState == null) return false;

            String ownerHandset = remoteState.getOwnerNum(detail);
            if (ownerHandset == null) return false;

            int functionEnable = remoteState.getTAMfunction(detail);
            if (functionEnable == -1) return false;

            String tamMessageWaiting = null;
            int tamMessageNew = 0;
            int tamMessageTotal = 0;
            // The three TAM values are required only when the TAM function value is 1. Otherwise
            // they are neither checked nor applied.
            if (functionEnable == 1) {
                tamMessageWaiting = remoteState.getTAM_Message_Waiting(detail);
                tamMessageNew = remoteState.getTAM_Message_New(detail);
                tamMessageTotal = remoteState.getTAM_Message_Total(detail);
                if (tamMessageWaiting == null) return false;
                if (tamMessageNew == -1) return false;
                if (tamMessageTotal == -1) return false;
            }

            String vmMessageWaiting = remoteState.getMessage_Waiting(detail);
            if (vmMessageWaiting == null) return false;

            int vmMessageNew = remoteState.getVoice_Message_New(detail);
            int vmMessageTotal = remoteState.getVoice_Message_Old(detail);
            // The total comes from getVoice_Message_Old. Either count at -1 rejects the whole
            // snapshot.
            if ((vmMessageNew == -1) || (vmMessageTotal == -1)) return false;

            String firmware = remoteState.getFirmwareVersion(detail);
            if (firmware == null) return false;

            int areaCode = remoteState.getAreaCode(detail);
            if (areaCode == -1) return false;

            int redial = remoteState.getRedialNumMax19(detail);
            if (redial == -1) return false;

            String missedCall = remoteState.getMissed_Call(detail);

            setPsInfoList(psList);
            PSTN_STATE oldPstnState = getPstnState();
            PSTN_STATE newPstnState = changeParam.changeStringToPstnState(pstnState);
            setPstnState(newPstnState);

            // Fires the base-connect notification on the change from OUS to IDLE. The old value
            // comes from getPstnState, which reports OUS while the terminal state is OUS, so in
            // that case every snapshot with an IDLE state fires it.
            if (oldPstnState == PSTN_STATE.OUS && newPstnState == PSTN_STATE.IDLE) {
                Log.d(TAG,"eventNotifyBaseConnect");
                ConnectionEventHandler.getInstance().notifyBaseConnect();
            }
            setOwnerHandsetNumber(changeParam.changeStringToOwnerHandsetNumber(ownerHandset));
            setVmMessageWaiting(changeParam.changeStringToVmMessageWaiting(vmMessageWaiting));
            setVmMessageNew(vmMessageNew);
            setVmMessageTotal(vmMessageTotal);
            setMissedCall(changeParam.changeStringToMissedCall(missedCall));

            ModelInterface.getInstance().setFirmwareVersion(firmware);
            // ModelInterface values are written only when they differ, so an unchanged snapshot
            // rewrites nothing there except the firmware version.
            if (ModelInterface.getInstance().getAreaCode() != areaCode) {
                ModelInterface.getInstance().setAreaCode(areaCode);
            }
            if (ModelInterface.getInstance().getTamFunction() != functionEnable) {
                ModelInterface.getInstance().setTamFunction(functionEnable);
            }
            if (ModelInterface.getInstance().getRedialNumMax19() != redial) {
                ModelInterface.getInstance().setRedialNumMax19(redial);
            }
            if (functionEnable == 1) {
                setTamMessageWaiting(changeParam.changeStringToTamMessageWaiting(tamMessageWaiting));
                setTamMessageNew(tamMessageNew);
                setTamMessageTotal(tamMessageTotal);
            }

            // Syncs the stored record of the connected base, but only when the record's type
            // equals the base number. The firmware version is saved if it changed, and the own
            // extension's PS name is compared with the stored own name.
            int baseNum = ModelInterface.getInstance().getCurrentConnectedBaseNumber();
            BaseInfo baseInfo = ModelInterface.getInstance().getBaseInfo(baseNum);
            if ((baseInfo != null) && (baseInfo.type == baseNum)) {
                String baseFirmware = ModelInterface.getInstance().getFirmwareVersion();
                if ((baseFirmware != null) && (!baseFirmware.equals(baseInfo.version))) {
                    baseInfo.version = baseFirmware;
                    ModelInterface.getInstance().setBaseInfo(baseInfo, baseNum);
                }

                // A null own name or an own extension of 0 skips the name check. Otherwise the
                // first PS whose numeric number matches is compared, and changeName2Base is called
                // only while the own name is not yet registered.
                if ((baseInfo.ownName != null) && (baseInfo.ownExtension != 0)) {
                    for (PsInfo psInfo : getPsInfoList()) {
                        if (psInfo.getPsNumberInt() == baseInfo.ownExtension) {
                            String psName = psInfo.getPsName();
                            if ((!baseInfo.ownName.equals(psName)) && (!isOwnNameRegistered())) {
                                changeName2Base(baseInfo.ownName);
                            }
                            break;
                        }
                    }
                }
            }
            rtn = true;
        } catch (ModelException e) {
            e.printStackTrace();
            return false;
        }

        return rtn;
    }

    /**
     * A number that checkCallerIdNum rejects leaves the stored value unchanged and returns false,
     * so listeners are not told.
     */
    private boolean setParamRemoteAlreadyReadCID(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteAlreadyReadCID() detail=" + detail);
        try {
            setAlreadyReadCIDNum(changeParam.checkCallerIdNum(remoteState.getAlreadyReadCidNumber(detail)));
        } catch (ModelException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean setParamRemoteBellState(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteBellState() detail=" + detail);
        // Only an incoming PSTN call can take the bell flag; without one the event is dropped.
        CallInfo callInfo = this.getPstnCallInfo(INFO_KIND_INCOMING);
        if(callInfo == null){
            Log.e(TAG, "setParamRemoteCallerID() invalid CallInfo ");
            return false;
        }

        try {
            callInfo.setRingerFlag(changeParam.changeStringToRingerFlag(remoteState.getCallerIdBell(detail)));
        } catch (ModelException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean setParamRemoteCallWaiting(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteCallWaiting() detail=" + detail);

        // Targets the first PSTN call and falls back to the conference call. The waiting number is
        // checked before anything is written, so a rejected number leaves all waiting fields as
        // they were. The contact id is then looked up from the stored, checked number.
        CallInfo callInfo = this.getPstnCallInfo(INFO_KIND_NONE);
        CallInfo confCallInfo = this.getConferenceCallInfo();
        if(callInfo == null && confCallInfo == null){
            Log.e(TAG, "setParamRemoteCallWaiting() invalid CallInfo ");
            return false;
        }
        if(callInfo == null)
        	callInfo = confCallInfo;

        try {
        	callInfo.setCallWaitingNumber(changeParam.checkCallWaitingNumber(remoteState.getCallWaitingNumber(detail)));
        } catch (ModelException e) {
            e.printStackTrace();
            return false;
        }
        callInfo.setCallWaitingName(changeParam.checkCallWaitingName(remoteState.getCallWaitingName(detail)));
        callInfo.setCallWaitingBlockedFlag(remoteState.isCallWaitingBlocked(detail));

        callInfo.setCallWaitingContactId(ModelInterface.getInstance().getContactId(callInfo.getCallWaitingNumber()));

        return true;
    }

    /**
     * Returns false, which keeps listeners from being notified, in four cases. These are: no
     * incoming PSTN call; a number or bell value rejected by ChangeCheckParam, where the number
     * may already be stored when only the bell value fails; a repeat of the same number and name
     * without the reminder flag; and a blocked caller while the area code is one of the seven
     * AREA_CODE values. In the last two cases the CallInfo is still updated.
     */
    private boolean setParamRemoteCallerID(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteCallerID() detail=" + detail);
        CallInfo callInfo = this.getPstnCallInfo(INFO_KIND_INCOMING);
        if(callInfo == null){
            Log.e(TAG, "setParamRemoteCallerID() invalid CallInfo ");
            return false;
        }

        String oldDestNumber = callInfo.getDestNumber();
        String newDestNumber = remoteState.getCallerIdNumber(detail);
        String newDestName = remoteState.getCallerIdName(detail);
        String oldDestNumber2 = callInfo.getDestNumber();
        String oldDestName = callInfo.getDestName();
        boolean funcBlocked = false;

        try {
            callInfo.setDestNumber(changeParam.checkCallerIdNum(remoteState.getCallerIdNumber(detail)));
            callInfo.setRingerFlag(changeParam.changeStringToRingerFlag(remoteState.getCallerIdBell(detail)));
        } catch (ModelException e) {
            e.printStackTrace();
            return false;
        }

        callInfo.setDestName(changeParam.checkCallerIdName(remoteState.getCallerIdName(detail)));
        callInfo.setCallBlockedFlag(remoteState.isCallerIdBlocked(detail));
        callInfo.setReminderFlag(remoteState.isCallerIdReminder(detail));

        // The contact id is looked up again only when the stored number changed, so a repeated
        // number causes no new lookup.
        if ((callInfo.getDestNumber() != null) && (!callInfo.getDestNumber().equals(oldDestNumber))) {
            callInfo.setContactsId(ModelInterface.getInstance().getContactId(callInfo.getDestNumber()));
        }

        // The repeat test compares the raw number and name from this event with the values stored
        // before the update. For example, stored 0123/A and an event 0123/A without the reminder
        // flag returns false, while the same event with the reminder flag goes through. If the
        // check methods rewrite a value, the stored and raw strings differ and the event does not
        // count as a repeat.
        if (!remoteState.isCallerIdReminder(detail)) {
            if ((oldDestNumber2 != null) && (newDestNumber != null) && (oldDestNumber2.equals(newDestNumber))) {
                if ((oldDestName != null) && (newDestName != null) && (oldDestName.equals(newDestName))) {
                    return false;
                }
            }
        }

        int AreaCode = ModelInterface.getInstance().getAreaCode();

        if(AreaCode == AREA_CODE_AG ||
                AreaCode == AREA_CODE_LA ||
                AreaCode == AREA_CODE_M ||
                AreaCode == AREA_CODE_C ||
                 AreaCode == AREA_CODE_LB ||
                 AreaCode == AREA_CODE_LC ||
                 AreaCode == AREA_CODE_ME){
             if(callInfo.isCallBlockedFlag() == true)
                 funcBlocked = true;
        }

        if(funcBlocked == true){
            return false;
        }

        return true;
    }

    private boolean setParamRemoteCallerIdRetrieve(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteCallerIdRetrieve() detail=" + detail);
        // Writes the raw retrieved name and number into the first PSTN call without
        // ChangeCheckParam checks. Either value being null aborts before anything is written, and
        // the contact id is refreshed only when the number changed.
        CallInfo callInfo = this.getPstnCallInfo(INFO_KIND_NONE);
        if(callInfo == null){
            Log.e(TAG, "setParamRemoteCallerIdRetrieve() invalid CallInfo ");
            return false;
        }

        String retrieveName = remoteState.getCidRetrieveName(detail);
        if (retrieveName == null) return false;
        String retrieveNumber = remoteState.getCidRetrieveNumber(detail);
        if (retrieveNumber == null) return false;

        String oldDestNumber = callInfo.getDestNumber();

        callInfo.setDestName(retrieveName);
        callInfo.setDestNumber(retrieveNumber);

        if ((callInfo.getDestNumber() != null) && (!callInfo.getDestNumber().equals(oldDestNumber))) {
            callInfo.setContactsId(ModelInterface.getInstance().getContactId(callInfo.getDestNumber()));
        }

        return true;
    }

    /**
     * Firmware-only counterpart of the ALL_INFO handler. It applies the same null and -1 checks to
     * the same four values before any write, makes the same change-only ModelInterface updates and
     * syncs the stored base record's firmware, but does no own-name check.
     */
    private boolean setParamRemoteFirmwareInfo(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteFirmwareInfo() detail=" + detail);

        int functionEnable = remoteState.getTAMfunction(detail);
        if (functionEnable == -1) return false;

        String firmware = remoteState.getFirmwareVersion(detail);
        if (firmware == null) return false;

        int areaCode = remoteState.getAreaCode(detail);
        if (areaCode == -1) return false;

        int redial = remoteState.getRedialNumMax19(detail);
        if (redial == -1) return false;

        ModelInterface.getInstance().setFirmwareVersion(firmware);
        if (ModelInterface.getInstance().getAreaCode() != areaCode) {
            ModelInterface.getInstance().setAreaCode(areaCode);
        }
        if (ModelInterface.getInstance().getTamFunction() != functionEnable) {
            ModelInterface.getInstance().setTamFunction(functionEnable);
        }
        if (ModelInterface.getInstance().getRedialNumMax19() != redial) {
            ModelInterface.getInstance().setRedialNumMax19(redial);
        }

        int baseNum = ModelInterface.getInstance().getCurrentConnectedBaseNumber();
        BaseInfo baseInfo = ModelInterface.getInstance().getBaseInfo(baseNum);
        if ((baseInfo != null) && (baseInfo.type == baseNum)) {
            String baseFirmware = ModelInterface.getInstance().getFirmwareVersion();
            if ((baseFirmware != null) && (!baseFirmware.equals(baseInfo.version))) {
                baseInfo.version = baseFirmware;
                ModelInterface.getInstance().setBaseInfo(baseInfo, baseNum);
            }
        }

        return true;
    }

    /**
     * Updates the waiting flag and the new-message count from getVoice_Message_NewOnly; the total
     * is left as it was. A rejected flag string or a -1 count writes nothing.
     */
    private boolean setParamRemoteMessageWaiting(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteMessageWaiting() detail=" + detail);
        String messageWaiting = remoteState.getMessage_Waiting(detail);
        if (messageWaiting == null) return false;
        boolean vmWaiting;
        try {
            vmWaiting = changeParam.changeStringToVmMessageWaiting(messageWaiting);
        } catch (ModelException e) {
            return false;
        }

        int newOnly = remoteState.getVoice_Message_NewOnly(detail);
        if (newOnly == -1) return false;
        setVmMessageWaiting(vmWaiting);
        setVmMessageNew(newOnly);

        return true;
    }

    /**
     * A null or rejected missed-call string leaves the flag unchanged, and the event is not
     * forwarded.
     */
    private boolean setParamRemoteMissedCall(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteMissedCall() detail=" + detail);
        String missedCall = remoteState.getMissed_Call(detail);
        if (missedCall == null) return false;
        try {
            setMissedCall(changeParam.changeStringToMissedCall(missedCall));
        } catch (ModelException e) {
            return false;
        }

        return true;
    }

    private boolean setParamRemoteOutgoingNum(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteOutgoingNum() detail=" + detail);

        // The checked number is kept in mOutgoingNumDial even when there is no outgoing PSTN call.
        // When such a call exists, it is also marked with the outgoing-number flag and given the
        // number as its destination. Having no such call still counts as handled.
        try {
            mOutgoingNumDial = changeParam.checkOutgoingNum(remoteState.getOutGoingNum(detail));
        } catch (ModelException e) {
            e.printStackTrace();
            return false;
        }

        CallInfo callInfo = getPstnCallInfo(INFO_KIND_OUTGOING);
        if (callInfo == null) return true;
        callInfo.setOutgoingNumberInd(true);
        callInfo.setDestNumber(mOutgoingNumDial);

        return true;
    }

    /**
     * Replaces the PS list wholesale. A null list from the parser drops the event and keeps the
     * old list.
     */
    private boolean setParamRemotePsList(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemotePsList() detail=" + detail);
        List<PsInfo> psList = remoteState.getRegisterPsList(detail);
        if (psList == null) return false;

        setPsInfoList(psList);
        return true;
    }

    /**
     * Both strings must be present before anything is stored. After the update, a first call in
     * CONF talk state becomes INTERCOM when the reported PSTN state is HOLD. getPstnState reports
     * HOLD only while the terminal state is not OUS.
     */
    private boolean setParamRemotePstnState(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemotePstnState() detail=" + detail);
        String pstnState = remoteState.getPSTNstate(detail);
        String ownerHandset = remoteState.getOwnerNum(detail);
        if ((pstnState == null) || (ownerHandset == null)) return false;
        try {
            setPstnState(changeParam.changeStringToPstnState(pstnState));
        } catch (ModelException e) {
            e.printStackTrace();
            return false;
        }
        setOwnerHandsetNumber(changeParam.changeStringToOwnerHandsetNumber(ownerHandset));

        CallInfo callInfo = this.getCallInfo(0);
        if ((getPstnState() == PSTN_STATE.HOLD) &&
            (callInfo != null) &&
            (callInfo.getTalkState() == TALK_STATE.CONF)) {
            callInfo.setTalkState(TALK_STATE.INTERCOM);
        }

        return true;
    }

    private boolean setParamRemoteTalkStatus(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteTalkStatus() detail=" + detail);
        // Always updates the first call in the list. All three state strings and the
        // handset-number list must be present.
        CallInfo callInfo = this.getCallInfo(0);
        if(callInfo == null){
            Log.e(TAG, "setParamRemoteTalkStatus() invalid CallInfo ");
            return false;
        }

        String talkStateKind = remoteState.getTstate_kind(detail);
        String talkStateHold = remoteState.getTstate_hold(detail);
        String talkStateOwner = remoteState.getTstate_owner(detail);
        List<String> talkStateIntNum = remoteState.getTstate_intnum(detail);
        if ((talkStateKind == null) || (talkStateHold == null) ||(talkStateOwner == null)) {
            return false;
        }
        if (talkStateIntNum == null) return false;
        // A ModelException midway leaves the setters that ran before it applied; for example, the
        // talk state may be set while the hold flag is not.
        try {
            callInfo.setTalkState(changeParam.changeStringToTalkState(talkStateKind));
            callInfo.setHoldFlag(changeParam.changeStringToHoldFlag(talkStateHold));
            callInfo.setOwnerFlag(changeParam.changeStringToOwnerFlag(talkStateOwner));
            callInfo.setDialHandsetNumber(talkStateIntNum);

            // Builds a name list index-aligned with the handset numbers, using an empty name for a
            // number missing from the PS list. For example, numbers [1, 3] with only PS 1 named A
            // give names [A, empty].
            List<String> dialHandsetNames = callInfo.getDialHandsetNumber();
            if (dialHandsetNames != null) {
                List<String> names = new ArrayList<String>();
                for (String handsetNum : dialHandsetNames) {
                    PsInfo psInfo = getPsInfo(handsetNum.toString());
                    String name = "";
                    if (psInfo != null) {
                        name = psInfo.getPsName();
                    }
                    names.add(name);
                }
                callInfo.setDialHandsetName(names);
            }
        } catch (ModelException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean setParamRemoteTamMessageNum(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteTamMessageNum() detail=" + detail);
        int num = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-digits, so
            // both cases are logged and dropped.
            num = Integer.parseInt(remoteState.getTAM_Message_Num(detail));
        } catch (NumberFormatException e) {
            Log.w(TAG, "Illegal parameter : getTAM_Message_Num(detail)=" + remoteState.getTAM_Message_Num(detail));
            return false;
        }
        setTamMessageNum(num);
        return true;
    }

    private boolean setParamRemoteTamMessageRes(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteTamMessageRes() detail=" + detail);
        try {
            // A result that checkTamMessageRes rejects keeps the previous value and is not
            // forwarded.
            setTamMessageRes(changeParam.checkTamMessageRes(remoteState.getTAM_Message_Res(detail)));
        } catch (ModelException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean setParamRemoteTamMessageWaiting(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteTamMessageWaiting() detail=" + detail);
        // All three values are checked and the waiting string converted before any setter runs, so
        // a failure leaves all three TAM fields unchanged.
        String tamWaiting = remoteState.getTAM_Message_Waiting(detail);
        int tamNew = remoteState.getTAM_Message_New(detail);
        int tamTotal = remoteState.getTAM_Message_Total(detail);
        if ((tamWaiting == null) || (tamNew == -1)) return false;
        if (tamTotal == -1) return false;
        try {
            setTamMessageWaiting(changeParam.changeStringToTamMessageWaiting(tamWaiting));
            setTamMessageNew(tamNew);
            setTamMessageTotal(tamTotal);
        } catch (ModelException e) {
            Log.w(TAG, "Illegal parameter : getTAM_Message_Waiting(detail)=" + tamWaiting);
            return false;
        }

        return true;
    }

    /**
     * Interprets a TRANSFER_END according to the session's current file-transfer step. An ALL kind
     * for that step's data re-applies the error and progress carried by the same event and queues
     * an entry with the flag set. A single-item kind does the same, marks the record END_OK when
     * it holds no error, and clears the current transfer PS, except for contacts data, which
     * leaves the current PS alone. Unknown kinds and steps return false and queue nothing. An
     * empty kind queues an entry with the flag unset in the picture, wallpaper and ringtone steps,
     * but is rejected in the phonebook steps.
     */
    private boolean setParamRemoteTransferEnd(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteTransferEnd() detail=" + detail);
        boolean flag = false;
        String endKind = "";
        TransferStep mState = ConnectionEventHandler.getInstance().getSessionInfo().getFileTransferState();
        switch (mState) {
            case TS_PHONEBOOK_START:
            case TS_PHONEBOOK:
            case TS_PHONEBOOK_END:
                endKind = remoteState.getTransferEndKind(detail);
                if (endKind.equals("PhoneBook=Phone_data")) {    // 連絡先データ送信完了
                    setParamRemoteTransferError(remoteState, detail);
                    setParamRemoteTransferProgress(remoteState, detail);
                    // 連絡先データのステータス設定
                    if (getPictureTransferError(TRANSFER_CONTACT_EXT_NAME) == null) { // エラー無いのでOK
                        setPictureTransferStatus(TRANSFER_CONTACT_EXT_NAME, TransferStatus.END_OK);
                    }
                    Log.d(TAG, "setParamRemoteTransferEnd() Contacts data");
                } else if (endKind.equals("PhoneBook=ALL")) { // 連絡先データと画像送信完了
                    setParamRemoteTransferError(remoteState, detail);
                    setParamRemoteTransferProgress(remoteState, detail);
                    Log.d(TAG, "setParamRemoteTransferEnd() All mState=" + mState);
                    flag = true;
                } else {
                    Log.w(TAG, "Illegal parameter : setParamRemoteTransferEnd():TS_PHONEBOOK_END mTransferEndKind=" + endKind);
                    return false;
                }
                break;

            case TS_PHONEBOOK_PICTURE_END:
            case TS_PHONEBOOK_PICTURE:
                endKind = remoteState.getTransferEndKind(detail);
                Log.d(TAG, "setParamRemoteTransferEnd():TS_PHONEBOOK_PICTURE_END mTransferEndKind=" + endKind);
                if (endKind == null || endKind.equals("")) { // データ無し
                    Log.d(TAG, "setParamRemoteTransferEnd() no parameter");
                } else if (endKind.equals("PhoneBook=ALL")) { // 連絡先データと画像送信完了
                    setParamRemoteTransferError(remoteState, detail);
                    setParamRemoteTransferProgress(remoteState, detail);
                    Log.d(TAG, "setParamRemoteTransferEnd() All mState=" + mState);
                    flag = true;
                } else if (endKind.equals("PhoneBook=Photo_data")) {     // 画像データのみ送信完了
                    setParamRemoteTransferError(remoteState, detail);
                    setParamRemoteTransferProgress(remoteState, detail);
                    // 対象PSデータのステータス設定
                    if (getPictureTransferError(getCurrentTransferPsNumber()) == null) { // エラー無いのでOK
                        setPictureTransferStatus(remoteState.getTransferEndExtNumber(detail), TransferStatus.END_OK);
                    }
                    // setPictureTransferProgress(int, int) routes progress through this field, so
                    // clearing it stops later progress from being credited to the finished PS.
                    setCurrentTransferPsNumber("");
                    Log.d(TAG, "setParamRemoteTransferEnd():TS_PHONEBOOK_PICTURE_END PS=" + remoteState.getTransferEndExtNumber(detail));
                } else {
                    Log.w(TAG, "Illegal parameter : setParamRemoteTransferEnd():TS_PHONEBOOK_PICTURE_END mTransferEndKind=" + endKind);
                    return false;
                }
                break;

            case TS_WALLPAPER_START:
            case TS_WALLPAPER:
            case TS_WALLPAPER_END:
                endKind = remoteState.getTransferEndKind(detail);
                if (endKind == null || endKind.equals("")) { // データ無し
                } else if (endKind.equals("Wallpaper=ALL")) { // 対象PS全て
                    setParamRemoteTransferError(remoteState, detail);
                    setParamRemoteTransferProgress(remoteState, detail);
                    Log.d(TAG, "setParamRemoteTransferEnd() All mState=" + mState);
                    flag = true;
                } else if (endKind.equals("Wallpaper")) {         // 対象PS個別:送信ステータス設定
                    setParamRemoteTransferError(remoteState, detail);
                    setParamRemoteTransferProgress(remoteState, detail);
                    // 対象PSデータのステータス設定
                    if (getPictureTransferError(getCurrentTransferPsNumber()) == null) { // エラー無いのでOK
                        setPictureTransferStatus(remoteState.getTransferEndExtNumber(detail), TransferStatus.END_OK);
                    }
                    setCurrentTransferPsNumber("");
                    Log.d(TAG, "setParamRemoteTransferEnd():TS_WALLPAPER_END PS=" + remoteState.getTransferEndExtNumber(detail));
                } else {
                    Log.w(TAG, "Illegal parameter : setParamRemoteTransferEnd():TS_WALLPAPER_END mTransferEndKind=" + endKind);
                    return false;
                }
                break;

            case TS_RINGTONE_START:
            case TS_RINGTONE:
            case TS_RINGTONE_END:
                endKind = remoteState.getTransferEndKind(detail);
                if (endKind == null || endKind.equals("")) { // データ無し
                } else if (endKind.equals("Music=ALL")) {   // 対象PS全て
                    setParamRemoteTransferError(remoteState, detail);
                    setParamRemoteTransferProgress(remoteState, detail);
                    Log.d(TAG, "setParamRemoteTransferEnd() All mState=" + mState);
                    flag = true;
                } else if (endKind.equals("Music")) {       // 対象PS個別:送信ステータス設定
                    setParamRemoteTransferError(remoteState, detail);
                    setParamRemoteTransferProgress(remoteState, detail);
                    // 対象PSデータのステータス設定
                    if (getPictureTransferError(getCurrentTransferPsNumber()) == null) { // エラー無いのでOK
                        setPictureTransferStatus(remoteState.getTransferEndExtNumber(detail), TransferStatus.END_OK);
                    }
                    setCurrentTransferPsNumber("");
                    Log.d(TAG, "setParamRemoteTransferEnd():TS_RINGTONE_END PS=" + remoteState.getTransferEndExtNumber(detail));
                } else {
                    Log.w(TAG, "Illegal parameter : setParamRemoteTransferEnd():TS_RINGTONE_END mTransferEndKind=" + endKind);
                    return false;
                }
                break;

            default:
                Log.w(TAG, "Illegal state : setParamRemoteTransferEnd(): mState=" + mState);
                return false;
        }

        // 通知処理のためイベント情報を保存する
        addRemoteStateTransferEndInfo(new RemoteStateTransferEndInfo(endKind, flag));

        return true;
    }

    /**
     * Routes an error by the PS field of the event. Null sets only the overall error, and only
     * when a code is present; ALL marks every pending target and sets the overall error. 00 means
     * the contacts record, but only during a phonebook-contacts step, and any other value names
     * one PS. The per-PS branches store the carried progress first, even when the code is null and
     * no error is then recorded.
     */
    private boolean setParamRemoteTransferError(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteTransferError() detail=" + detail);
        int transComp = 0;
        int transAll = 0;
        // Progress is parsed leniently here: a bad value keeps 0, and a bad completed count also
        // skips the total. For example, completed x with total 10 gives 0/0, while completed 5
        // with total x gives 5/0.
        try {
            transComp = Integer.parseInt(remoteState.getTransferProgressComplete(detail));
            transAll = Integer.parseInt(remoteState.getTransferProgressTotal(detail));
        } catch (NumberFormatException e) {
            // ここでは処理しない
        }
        ErrorCode errorCode = changeParam.changeStringToTransferErrorCode(remoteState.getTransferErrorCode(detail));
        String errorExtNumber = remoteState.getTransferErrorExtNumber(detail);
        if (errorExtNumber == null) {
            // データ無し
            if (errorCode == null) return true;
            setDataTransferError(errorCode);
            return true;
        } else if (errorExtNumber.equals("ALL")) {
            setPictureTransferError("ALL", errorCode);
            setDataTransferError(errorCode);
            return true;
        } else if (errorExtNumber.equals("00")) { // 連絡先データ送信エラー
            // Outside those steps, a 00 error is logged and ignored but still returns true, so
            // listeners are notified of it.
            if (isSendingPhonebookContactsState() == false) {
                Log.w(TAG, "Illegal parameter : setParamRemoteTransferError(): errorExtNumber=" + errorExtNumber);
                return true;
            }
            Log.d(TAG, "setParamRemoteTransferError() errorCode=" + errorCode + " transComp=" + transComp);
            setPictureTransferProgress(TRANSFER_CONTACT_EXT_NAME, transComp, transAll);
            errorExtNumber = TRANSFER_CONTACT_EXT_NAME;
        } else { // 対象PS個別:送信ステータス設定
            setPictureTransferProgress(errorExtNumber, transComp, transAll);
        }

        setPictureTransferError(errorExtNumber, errorCode);
        return true;
    }

    /**
     * Unlike the error handler, this returns false for a missing or non-numeric count. Only the
     * four END steps are accepted: picture, wallpaper and ringtone progress goes to the PS
     * recorded at TRANSFER_START, and contacts progress goes to the -1 record. Other steps return
     * false, so progress passed on from setParamRemoteTransferEnd in a non-END step is not stored.
     */
    private boolean setParamRemoteTransferProgress(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteTransferProgress() detail=" + detail);
        int transComp = 0;
        int transAll = 0;
        try {
            transComp = Integer.parseInt(remoteState.getTransferProgressComplete(detail));
            transAll = Integer.parseInt(remoteState.getTransferProgressTotal(detail));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        TransferStep mFileTransferState = ConnectionEventHandler.getInstance().getSessionInfo().getFileTransferState();
        switch (mFileTransferState) {
            case TS_PHONEBOOK_PICTURE_END:
                // For example, with current PS 2 and counts 3 and 5, record 2 gets 3/5.
                setPictureTransferProgress(transComp, transAll);
                Log.d(TAG, "setParamRemoteTransferProgress() fileTransferState=" + mFileTransferState + " progress=" + transComp + "/" + transAll);
                break;
            case TS_WALLPAPER_END:
                setPictureTransferProgress(transComp, transAll);
                Log.d(TAG, "setParamRemoteTransferProgress() fileTransferState=" + mFileTransferState + " progress=" + transComp + "/" + transAll);
                break;
            case TS_RINGTONE_END:
                setPictureTransferProgress(transComp, transAll);
                Log.d(TAG, "setParamRemoteTransferProgress() fileTransferState=" + mFileTransferState + " progress=" + transComp + "/" + transAll);
                break;
            case TS_PHONEBOOK_END:
                setPictureTransferProgress(TRANSFER_CONTACT_EXT_NAME, transComp, transAll);
                Log.d(TAG, "setParamRemoteTransferProgress() fileTransferState=" + mFileTransferState + " progress=" + transComp + "/" + transAll);
                break;
            default:
                Log.w(TAG, "Illegal parameter : setParamRemoteTransferProgress() fileTransferState=" + mFileTransferState);
                return false;
        }

        return true;
    }

    /**
     * Accepted in five steps. The event's PS number passes checkCallerIdNum, becomes the current
     * transfer PS that later progress and end events use, and its record is marked SENDING. In any
     * other step, or when the number is rejected, nothing changes and false is returned.
     */
    private boolean setParamRemoteTransferStart(HdvcmRemoteState remoteState, String detail) {
        Log.d("Hmdect_Model", "setParamRemoteTransferStart() detail=" + detail);
        TransferStep mFileTransferState = ConnectionEventHandler.getInstance().getSessionInfo().getFileTransferState();
        switch (mFileTransferState) {
            case TS_PHONEBOOK_PICTURE_END:
            case TS_WALLPAPER:
            case TS_WALLPAPER_END:
            case TS_RINGTONE:
            case TS_RINGTONE_END:
                // 送信PSセット
                try {
                    String ext = changeParam.checkCallerIdNum(remoteState.getTransferStartExtNumber(detail));
                    setCurrentTransferPsNumber(ext);
                    setPictureTransferStatus(ext, TransferStatus.SENDING);
                    Log.d(TAG, "setParamRemoteTransferStart() PS=" + ext);
                } catch (ModelException e) {
                    e.printStackTrace();
                    return false;
                }
                break;
            default:
                Log.w(TAG, "Illegal parameter : setParamRemoteTransferStart() fileTransferState=" + mFileTransferState);
                return false;
        }

        return true;
    }

    /**
     * Stores the caller's list object itself, so later in-place edits here reach the caller's list
     * too.
     */
    static void setPsInfoForTransferListValue(List<PsInfoForTransfer> psInfoForTransferLsit) {
        mPsInfoForTransferList = psInfoForTransferLsit;
    }

    /**
     * Stores the caller's list object and logs each entry, so psList must not be null.
     */
    public static void setPsInfoList(List<PsInfo> psList) {
        CallInterface.mPsInfoList = psList;
        Log.d("Hmdect_Model", "setPsInfoList()");
        for (PsInfo psInfo : psList) {
            Log.d("Hmdect_Model", "\t" + psInfo.getPsNumber() + ":" + psInfo.getPsName() + ", " + psInfo.getPsWifi());
        }
    }

    static void setPsInfoListValue(List<PsInfo> psInfoList) {
        mPsInfoList = psInfoList;
    }

    /**
     * Loops on the flag, so a wake-up that comes before notifyForManagerRestart clears it puts the
     * thread back to waiting. An interrupt is printed and the loop goes on, so the method returns
     * only once the flag is false.
     */
    private synchronized void waitForManagerRestart() {
        while (mManagerRestartRequested) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends without a duplicate check; the search methods clear the list before each new search.
     */
    public void addBaseUnitList(BaseUnitData baseUnitData){
    	mBaseUnitDatas.add(baseUnitData);
    }

    /**
     * Ignores a listener already present by equals, so the same listener is not registered twice.
     */
    public void addCallEventListener(CallEventListener listener){
    	for (CallEventListener listItem : mCallListeners) {
            if (listItem.equals(listener)) return;
        }
    	mCallListeners.add(listener);
    }

    /**
     * Appends to the tail while getRemoteStateTransferEndInfo takes from the head, so entries come
     * out in arrival order. A null entry is logged and not added.
     */
    public void addRemoteStateTransferEndInfo(RemoteStateTransferEndInfo remoteInfo) {
        if (remoteInfo == null) {
            Log.w(TAG, "addRemoteStateTransferEndInfo() invalid parameter");
            return;
        }

        mRemoteStateTransferEndInfoList.add(remoteInfo);
        Log.d(TAG, "addRemoteStateTransferEndInfo() endKind=" + remoteInfo.mTransferEndKind + " flag=" + remoteInfo.mTransferForceEndFlag);
        Log.d(TAG, "addRemoteStateTransferEndInfo() ListSize=" + mRemoteStateTransferEndInfoList.size() + " info=" + remoteInfo);
    }

    /**
     * Like the other TAM wrappers, this forwards one CommandType to tamControlCom, which does the
     * null check, the manager call and the state update.
     */
    public boolean allEraseTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_ALL_ERASE);
    }

    /**
     * 応答(アクセプト)
     * @param callInfo
     * @return true/false
     */
    public boolean answer(CallInfo callInfo){

    	if(callInfo == null){
    		Log.e(TAG, "answer() invalid parameter");
    		return false;
    	}

    	// Success here only means the CallInfo was in the list. The NORMAL state and transaction
    	// flag set below are cleared again by onCallStateChanged when this call reaches
    	// OUTGOING_RINGING or CONNECTED.
    	HdvcmManager hdvcmManager = HdvcmManager.getInstance();
    	hdvcmManager.acceptCall(callInfo.getHdvcmCall());
    	setTransactionState(TRANSACTION_STATE.NORMAL);
    	callInfo.setTransactionFlag(true);
        // updateCallInfo throws for a CallInfo never passed to setCallInfo. The method then
        // returns false after the command was sent and the state changed, as the other action
        // methods do.
        try {
			updateCallInfo(callInfo);
		} catch (ModelException e) {
			e.printStackTrace();
			return false;
		}

    	return true;
    }

    public boolean answerOffTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_ANSWER_OFF);
    }

    public boolean answerOnTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_ANSWER_ON);
    }

    /**
     * Barge-In
     * @param callInfo
     * @return true/false
     */
    public boolean bargeIn(CallInfo callInfo){
    	if(callInfo == null){
    		Log.e(TAG, "bargeIn() invalid parameter");
    		return false;
    	}

    	HdvcmManager hdvcmManager = HdvcmManager.getInstance();
    	// bargeInCall hands back a new call object that replaces the one stored in the CallInfo,
    	// so later onCallStateChanged events for it are matched to this CallInfo.
    	HdvcmCall hdvcmCall = hdvcmManager.bargeInCall(HdvcmCall.LineType.RING);
    	if(hdvcmCall == null){
    		Log.i(TAG, "bargeIn() bargeInCall failed");
    		return false;
    	}
        callInfo.setHdvcmCall(hdvcmCall);

    	setTransactionState(TRANSACTION_STATE.BARGEIN_START);
    	callInfo.setTransactionFlag(true);
        try {
			updateCallInfo(callInfo);
		} catch (ModelException e) {
			e.printStackTrace();
			return false;
		}

    	return true;
    }

    /**
     * 発信
     * @param callInfo
     * @return true/false
     */
    public boolean call(CallInfo callInfo){
    	if(callInfo == null){
    		Log.e(TAG, "call() invalid parameter");
    		return false;
    	}

    	DebugLog.d(new Throwable(), "@@@callInfo:" + callInfo.toString());

        // makeAddressType reads the first dial-handset number for every call, so that list must
        // not be empty; a line call also needs a destination number.
        AddressText addr = makeAddressType(callInfo);

        HdvcmManager hdvcmManager = HdvcmManager.getInstance();
        HdvcmCall hdvcmCall;
        // A line flag of true places the call on LineType.RING and false places it on INTERCOM;
        // makeAddressType picks the address line type from the same flag.
        if(callInfo.isLineFlag() == true){
        	hdvcmCall = hdvcmManager.newOutgoingCall(addr, HdvcmCall.LineType.RING);
        } else{
        	hdvcmCall = hdvcmManager.newOutgoingCall(addr, HdvcmCall.LineType.INTERCOM);
        }

    	if(hdvcmCall == null){
    		Log.i(TAG, "call() newOutgoingCall failed");
    		return false;
    	}
        callInfo.setHdvcmCall(hdvcmCall);

    	setTransactionState(TRANSACTION_STATE.NORMAL);
    	callInfo.setTransactionFlag(true);
        try {
			updateCallInfo(callInfo);
		} catch (ModelException e) {
			e.printStackTrace();
			return false;
		}

    	return true;
    }

    public boolean callTam(CallInfo callInfo){
    	if(callInfo == null){
    		Log.e(TAG, "callTam() invalid parameter");
    		return false;
    	}

    	HdvcmManager hdvcmManager = HdvcmManager.getInstance();
    	// Opens the TAM access call on the INTERCOM line and stores it in the CallInfo. The TAM
    	// commands later act on that stored call through tamControlCom.
    	HdvcmCall hdvcmCall = hdvcmManager.tamAccessCall(HdvcmCall.LineType.INTERCOM);

    	if(hdvcmCall == null){
    		Log.i(TAG, "callTam() tamAccessCall failed");
    		return false;
    	}
        callInfo.setHdvcmCall(hdvcmCall);

    	setTransactionState(TRANSACTION_STATE.TAM_CONTROL);
    	callInfo.setTransactionFlag(true);

        try {
			updateCallInfo(callInfo);
		} catch (ModelException e) {
			e.printStackTrace();
			return false;
		}

    	return true;
    }

    /**
     * リトライタイマーのキャンセル
     */
    public void cancelRegisterTimer() {
        // Cancels both register timers by their intent action; setLongRetryTimer starts the second
        // one again.
        HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
        HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION");
    }

    public void changeName2Base(String name) {
    }

    /**
     * 転送ステータスクリア
     */
    public void clearAlTransferInfo() {
        // Resets the current PS, the aggregate progress and the overall error. Per-PS records are
        // reset separately by clearResultFromPsInfoForTransferList.
        setCurrentTransferPsNumber("");
        clearPhonebookTransferProgress();
        setDataTransferError(null);
    }

    public boolean clearBaseUnit(){
        Log.d(TAG, "clearBaseUnit");

        // While the SCAN timer that the search methods start is running, returns false and leaves
        // the list intact.
        if(ModelInterface.getInstance().isTimerStart(TIMER_TYPE.SCAN)){
            Log.d(TAG, "clearBaseUnit failed. SCAN timer has started.");
            return false;
        }
    	mBaseUnitDatas.clear();

    	return true;
    }

    /**
     * Resets call data and line state. Transfer records, message counts and listeners are left as
     * they are.
     */
    public void clearCallInterfaceInfo(){
    	deleteAllCallInfo();
    	setTransactionState(TRANSACTION_STATE.IDLE);
    	setTerminalState(TERMINAL_STATE.OUS);
    	setPstnState(PSTN_STATE.OUS);
    	setOwnerHandsetNumber(0);
    	setAlreadyReadCIDNum(null);
    	clearPsInfoList();
    }

    /**
     * 連絡先データ、画像データ送信進捗クリア
     */
    public void clearPhonebookTransferProgress() {
        // Returns the aggregate counters to 0/0 and READY; per-PS records are untouched.
        mTransferComplete = 0;
        mTransferAll = 0;
        mTransferState = TransferStatus.READY;
        Log.d(TAG, "clearPhonebookTransferProgress() mTransferComplete=" + mTransferComplete + " mTransferAll=" + mTransferAll  + " mTransferState=" + mTransferState);
    }

    public void clearPsInfoForTransferList() {
        Log.d(TAG, "clearPsInfoForTransferList()");
    	// Empties the list in place, which also empties any list object handed in through
    	// setPsInfoForTransferList.
    	mPsInfoForTransferList.clear();
    }

    public void clearPsInfoList(){
    	// Empties the list in place; that list is the same object last passed to setPsInfoList or
    	// setPsInfoListValue.
    	mPsInfoList.clear();
    }

    /**
     * 待ち合わせResultを全てクリアする
     */
    public void clearRemoteStateTransferEndInfo() {
        // Drops queued end results that have not been taken yet.
        Log.d(TAG, "clearRemoteStateTransferEndInfo()");
        mRemoteStateTransferEndInfoList.clear();
    }

    public void clearResultFromPsInfoForTransferList() {
        Log.d(TAG, "clearResultFromPsInfoForTransferList()");
        // Returns every record to READY with 0/0 progress, no error and the target flag set, so
        // all PS are selected again for the next transfer.
        if (mPsInfoForTransferList == null) {
            Log.d(TAG, "clearResultFromPsInfoForTransferList() mPsInfoForTransferList=" + mPsInfoForTransferList);
	} else {
	    for (PsInfoForTransfer psInfo : mPsInfoForTransferList) {
		psInfo.setSendStatus(TransferStatus.READY);
		psInfo.setTransComp(0);
		psInfo.setTransAll(0);
		psInfo.setErrorCode(null);
		psInfo.setTransferTarget(true);
	    }
	    Log.d(TAG, "clearResultFromPsInfoForTransferList() End");
	}
    }

    public void copyPsInfoForTransferList(){
    	Log.d(TAG, "copyPsInfoForTransferList()");
    	// Rebuilds the records in place from the current PS list, one per PS and in the same
    	// order. Earlier results and target choices are lost.
    	mPsInfoForTransferList.clear();
    	PsInfoForTransfer psInfoForTransfer;
    	for (PsInfo psInfo : mPsInfoList) {
            psInfoForTransfer = new PsInfoForTransfer(psInfo);
            mPsInfoForTransferList.add(psInfoForTransfer);
        }
    }

    public void deleteAllCallInfo(){
    	mCallInfoList.clear();
    }

    public void deleteCallInfo(CallInfo callInfo){
    	if(callInfo == null){
    		Log.e(TAG, "deleatCallInfo() invalid parameter");
    		return;
    	}

    	// Removes the first entry equal to it; an entry that is not in the list is ignored.
    	mCallInfoList.remove(callInfo);
    }

    public void disableRegister() {
        final ModelInterface modelInterface = ModelInterface.getInstance();
        int ExtremeNum;
    	// With a connected base number other than 0, the own number from ModelInterface is used.
    	// With 0, the own extension stored for the base about to be connected is used, and nothing
    	// is sent when that record is missing. For example, connected base 0 and a record with own
    	// extension 3 send enableRegister("3", false).
    	if(modelInterface.getCurrentConnectedBaseNumber() != Integer.parseInt("0")){
    		ExtremeNum = modelInterface.getOwnNumber();
    	} else {
    		BaseInfo info = modelInterface.getBaseInfo(modelInterface.getBaseNumberToConnect());
    		if(info == null)
                return;
    		ExtremeNum = info.ownExtension;
    	}
        HdvcmManager hdvcmManager = HdvcmManager.getInstance();
        hdvcmManager.enableRegister(Integer.toString(ExtremeNum), false);
    }

    public void enableRegister(int baseId) {
    }

    public boolean enterConference(CallInfo callInfo){
    	if(callInfo == null){
    		Log.e(TAG, "enterConference() invalid parameter");
    		return false;
    	}

        // A CallInfo without a call object returns false before any command is sent or state
        // changed.
        if(callInfo.getHdvcmCall() == null){
        	return false;
        }

        HdvcmManager hdvcmManager = HdvcmManager.getInstance();
        int rc = hdvcmManager.enterConference(callInfo.getHdvcmCall(), CommandType.CONF);

        // A nonzero manager result leaves the transaction state untouched.
        if(rc != 0){
	    	Log.e(TAG, "enterConference() failed. " + rc);
	    	return false;
	    }

		setTransactionState(TRANSACTION_STATE.CONF_START);
    	callInfo.setTransactionFlag(true);
        try {
			updateCallInfo(callInfo);
		} catch (ModelException e) {
			e.printStackTrace();
			return false;
		}

        return true;
    }

    public boolean eraseTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_ERASE);
    }

    /**
     * 通話終了
     * @param callInfo
     * @return true/false
     */
    public boolean finish(CallInfo callInfo){
    	if(callInfo == null){
    		Log.e(TAG, "finish() invalid parameter");
    		return false;
    	}

    	// Clears the dial entry before terminating. The state becomes DISCONNECT without setting
    	// the transaction flag, and the CallInfo stays in the list until deleteCallInfo removes
    	// it.
    	ModelInterface.getInstance().clearDial();

    	HdvcmManager hdvcmManager = HdvcmManager.getInstance();
    	hdvcmManager.terminateCall(callInfo.getHdvcmCall());
    	setTransactionState(TRANSACTION_STATE.DISCONNECT);
        try {
			updateCallInfo(callInfo);
		} catch (ModelException e) {
			e.printStackTrace();
			return false;
		}

    	return true;
    }

    public String getAlreadyReadCIDNum() {
        Log.d("Hmdect_Model", "getAlreadyReadCIDNum() mAlreadyReadCIDNum=" + mAlreadyReadCIDNum);
        return mAlreadyReadCIDNum;
    }

    public List<BaseUnitData> getBaseUnitList() {
        // Returns a new ArrayList, so the caller can change it without touching the search
        // results.
        return new ArrayList<BaseUnitData>(mBaseUnitDatas);
    }

    public CallInfo getCallInfo(int pos){
    	CallInfo callInfo;
    	// Only the upper bound is checked. With 2 entries, pos 2 returns null, while a negative
    	// pos goes on to List.get, which throws IndexOutOfBoundsException.
    	if((mCallInfoList.size() == 0) || (mCallInfoList.size() - 1 < pos)){
    		Log.e(TAG, "getCallInfo() invalid parameter index=" + pos);
    		return null;
    	}

    	callInfo = mCallInfoList.get(pos);
    	return callInfo;
    }

    public CallInfo getConferenceCallInfo() {
    	// Returns the first call in list order whose talk state is CONF, or null.
    	for (int loopCnt = 0; loopCnt < mCallInfoList.size(); loopCnt++) {
    		CallInfo callInfo = mCallInfoList.get(loopCnt);
            if (callInfo.getTalkState() == TALK_STATE.CONF) {
            	return callInfo;
            }
        }
        return null;
    }

    public int getCountCallInfo(){
    	return mCallInfoList.size();
    }

    public String getCurrentTransferPsNumber() {
        // Empty until TRANSFER_START names a PS, and empty again after that PS's end event or
        // clearAlTransferInfo.
        Log.d(TAG, "getCurrentTransferPsNumber() mCurrentTransferPsNumber=" + mCurrentTransferPsNumber);
        return mCurrentTransferPsNumber;
    }

    public ErrorCode getDataTransferError() {
        Log.d(TAG, "getDataTransferError() mErrorCode=" + mErrorCode);
        return mErrorCode;
    }

    public String getOutgoinNumDial() {
    	return mOutgoingNumDial;
    }

    public int getOwnerHandsetNumber() {
        Log.d("Hmdect_Model", "getOwnerHandsetNumber() mOwnerHandsetNumber=" + mOwnerHandsetNumber);
        return mOwnerHandsetNumber;
    }

    public int getPhonebookTransferProgress_All() {
        Log.d(TAG, "getPhonebookTransferProgress_All() mTransferAll=" + mTransferAll);
        return mTransferAll;
    }

    public int getPhonebookTransferProgress_Complete() {
        Log.d(TAG, "getPhonebookTransferProgress_Complete() mTransferComplete=" + mTransferComplete);
        return mTransferComplete;
    }

    public TransferStatus getPhonebookTransferProgress_State() {
        Log.d(TAG, "getPhonebookTransferProgress_State() mTransferState=" + mTransferState);
        return mTransferState;
    }

    public ErrorCode getPictureTransferError(String ext) {
        // Null covers both an absent error for that PS and an absent record with that number; the
        // end handler treats both as success.
        for (PsInfoForTransfer psInfo : mPsInfoForTransferList) {
            if ((psInfo.getPsNumber() != null) && (psInfo.getPsNumber().equals(ext))) {
                Log.d(TAG, "getPictureTransferError() psNumber=" + ext + " errorCode=" + psInfo.getErrorCode());
                return psInfo.getErrorCode();
            }
        }

        Log.w(TAG, "getPictureTransferError() invalid parameter. psNumber=" + ext);
        return null;
    }
    
    public PsInfo getPsInfo(String ext) {
        // Matches the PS number string exactly, so 3 and 03 are different keys.
        for (PsInfo psInfo : mPsInfoList) {
            if ((psInfo.getPsNumber() != null) && (psInfo.getPsNumber().equals(ext))) {
                return psInfo;
            }
        }
        return null;
    }

    public List<PsInfoForTransfer> getPsInfoForTransferList() {
        // Returns the shared list itself, so the caller's edits change the transfer records.
        return mPsInfoForTransferList;
    }

    public List<PsInfoForTransfer> getPsInfoForTransferTargetList() {
        List<PsInfoForTransfer> transferTargetList = getPsInfoForTransferList();
        // Removes non-target records from the shared list itself, so after this call they are gone
        // for every reader, including getPsString.
        for (Iterator<PsInfoForTransfer> it = transferTargetList.iterator(); it.hasNext();) {
            PsInfoForTransfer psInfo = it.next();
            if (psInfo.isTransferTarget() == false) {
                it.remove();
            }
        }
        return transferTargetList;
    }

    public List<PsInfo> getPsInfoList(){
    	Log.d("Hmdect_Model", "getPsInfoList() mPsInfoList=" + mPsInfoList);
    	return mPsInfoList;
    }

    /**
     * 転送対象PS番号を6桁の文字列0/1の組み合わせで返却する.
     *
     * @return
     */
    public String getPsString() {
        // Uses the shared transfer list; the layout is built by the overload below.
        return getPsString(mPsInfoForTransferList);
    }

    /**
     * 転送対象PS番号を6桁の文字列0/1の組み合わせで返却する.
     *
     * @param list
     * @return
     */
    public String getPsString(List<PsInfoForTransfer> list) {
        // Builds six characters where position n-1 is 1 when PS n is a target and 0 otherwise.
        // Negative numbers, such as the -1 contacts record, are skipped. Every other number must
        // parse and lie in 1..6 to fit the array. For example, PS 1 and 3 targeted and PS 2 not
        // targeted gives 101000.
        StringBuilder psString = new StringBuilder();
        String[] psFlag = new String[6];
        for (int loop=0; loop<psFlag.length; loop++) {
            psFlag[loop] = "0";
        }
        for (PsInfoForTransfer psInfo : list) {
            String psNumberString = psInfo.getPsNumber();
            int n = Integer.parseInt(psNumberString);
            if (n < 0) continue; // -1(連絡先データ)は無視する.
            if (psInfo.isTransferTarget()) {
                psFlag[n-1] = "1";
            } else {
                psFlag[n-1] = "0";
            }
        }
        for (String flag : psFlag) {
            psString.append(flag);
        }
        return psString.toString();
    }

    /**
     * 転送対象最初のPS番号（番号指定送信用）を返却する.
     *
     * @return
     */
    public String getPsString1st() {
        return getPsString1st(mPsInfoForTransferList);
    }

    /**
     * 転送対象最初のPS番号（番号指定送信用）を返却する.
     *
     * @param list
     * @return
     */
    public String getPsString1st(List<PsInfoForTransfer> list) {
        String psNumberString = "";
        // Returns the first targeted PS in list order, skipping negative numbers, or an empty
        // string when none is targeted. For example, records -1, 2 (not a target), 4 and 5
        // (targets) give 4.
        for (PsInfoForTransfer psInfo : list) {
            String psNumber = psInfo.getPsNumber();
            int n = Integer.parseInt(psNumber);
            if (n < 0) continue; // -1(連絡先データ)は無視する.
            if (psInfo.isTransferTarget() == true) {
                psNumberString = psNumber;
                break;
            }
        }
        return psNumberString;
    }

    /**
     * 指定した種別のPSTNコールが所有するCallInfoを取得します。
     * @param kind 指定PSTNコール状態
     * @return CallInfo
     */
    public CallInfo getPstnCallInfo(int kind) {
    	CallInfo callInfo;

    	// Only calls in PSTN talk state qualify, and the first match in list order wins. With an
    	// unknown kind, the first PSTN call met returns null.
    	for (int loopCnt = 0; loopCnt < mCallInfoList.size(); loopCnt++) {
    		callInfo = mCallInfoList.get(loopCnt);
            if (callInfo.getTalkState() == TALK_STATE.PSTN) {
            	switch (kind) {
            	case INFO_KIND_NONE:
            		return callInfo;
            	case INFO_KIND_INCOMING:
            		if (callInfo.getInfoKind() == INFO_KIND.INCOMING) {
            			return callInfo;
            		}
            		break;
            	case INFO_KIND_OUTGOING:
            		if (callInfo.getInfoKind() != INFO_KIND.INCOMING) {
            			return callInfo;
            		}
            		break;
                default:
                	return null;
            	}
            }
        }
        return null;
    }

    public PSTN_STATE getPstnState() {
        Log.d("Hmdect_Model", "getPstnState() mPstnState=" + mPstnState + " / mTerminalState=" + mTerminalState);
        // For example, mPstnState IDLE with the terminal state OUS reports OUS.
        if (mTerminalState == TERMINAL_STATE.OUS) return PSTN_STATE.OUS;
        return mPstnState;
    }

    /**
     * 保存済みの転送終了情報を先頭から1件取り出す
     * @return RemoteStateTransferEndInfo
     */
    public RemoteStateTransferEndInfo getRemoteStateTransferEndInfo() {
        RemoteStateTransferEndInfo rtn = null;

        // Returns null on an empty queue; otherwise removes and returns the oldest entry.
        if (mRemoteStateTransferEndInfoList.isEmpty()) {
            Log.w(TAG, "getRemoteStateTransferEndInfo() list is empty.");
            return rtn;
        }

        rtn = mRemoteStateTransferEndInfoList.get(0);
        mRemoteStateTransferEndInfoList.remove(0); // 今回使う分を取得したのでリストから削除
        Log.d(TAG, "getRemoteStateTransferEndInfo() ListSize=" + mRemoteStateTransferEndInfoList.size() + " rtn=" + rtn);

        return rtn;
    }

    /**
     * リトライ送信対象PS情報を取得する
     * @return
     */
    public List<PsInfoForTransfer> getRetryPsInfoTransferList() {
        List<PsInfoForTransfer> retryTransferList = getPsInfoForTransferList();
        // Prepares the shared records in place for a retry. Targets already at END_OK stop being
        // targets, the other targets keep the flag and get 0/0 progress and no error, and
        // non-targets stay as they are. The send status of a retried PS is not reset here.
        for (PsInfoForTransfer psInfo : retryTransferList) {
            if (psInfo.isTransferTarget() == false) continue;

            if (psInfo.getSendStatus() == TransferStatus.END_OK) {
                psInfo.setTransferTarget(false);
            } else {
                psInfo.setTransComp(0);
                psInfo.setTransAll(0);
                psInfo.setErrorCode(null);
                psInfo.setTransferTarget(true);
            }
        }
        return retryTransferList;
    }

    public int getTamMessageNew() {
        Log.d("Hmdect_Model", "getTamMessageNew() mTamMessageNew=" + mTamMessageNew);
        return mTamMessageNew;
    }

    public int getTamMessageNum() {
        Log.d("Hmdect_Model", "getTamMessageNum() mTamMessageNum=" + mTamMessageNum);
        return mTamMessageNum;
    }

    public String getTamMessageRes() {
        Log.d("Hmdect_Model", "getTamMessageRes() mTamMessageRes=" + mTamMessageRes);
        return mTamMessageRes;
    }

    public int getTamMessageTotal() {
        Log.d("Hmdect_Model", "getTamMessageTotal() mTamMessageTotal=" + mTamMessageTotal);
        return mTamMessageTotal;
    }

    public TERMINAL_STATE getTerminalState() {
        Log.d("Hmdect_Model", "getTerminalState() mTerminalState=" + mTerminalState);
        return mTerminalState;
    }

    public TRANSACTION_STATE getTransactionState(){
    	Log.d("Hmdect_Model", "getTransactionState() mTransactionState=" + mTransactionState);
    	return mTransactionState;
    }

    public int getVmMessageNew() {
        Log.d("Hmdect_Model", "getVmMessageNew() mVmMessageNew=" + mVmMessageNew);
        return mVmMessageNew;
    }

    public int getVmMessageTotal() {
        Log.d("Hmdect_Model", "getVmMessageTotal() mVmMessageTotal=" + mVmMessageTotal);
        return mVmMessageTotal;
    }

    public boolean greetingDeleteTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_GREETING_DELETE);
    }

    public boolean greetingPlayTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_GREETING_PLAY);
    }

    public boolean greetingRecordTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_GREETING_RECORD);
    }

    public boolean greetingStopTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_GREETING_STOP);
    }

    /**
     * HOLD
     * @param callInfo
     * @param holdType
     * @return true/false
     */
    public boolean hold(CallInfo callInfo, HOLD_TYPE holdType){
    	if((callInfo == null)){
    		Log.e(TAG, "hold() invalid parameter");
    		return false;
    	}

    	// The hold type is stored before the command, so it stays on the CallInfo even if
    	// pauseCall fails.
    	callInfo.setHoldType(holdType);

    	int rc;
    	HdvcmManager hdvcmManager = HdvcmManager.getInstance();
    	// HOLD sends CommandType.HOLD and TRANSFER sends CommandType.Int through the same
    	// pauseCall. Any other type returns false without sending a command.
    	switch(holdType){
    	case HOLD:
    		rc = hdvcmManager.pauseCall(callInfo.getHdvcmCall(), CommandType.HOLD);
    		if(rc != 0){
    			Log.e(TAG, "hold() HOLD pauseCall failed. " + rc);
    			return false;
    		}
    		break;
    	case TRANSFER:
    		rc = hdvcmManager.pauseCall(callInfo.getHdvcmCall(), CommandType.Int);
    		if(rc != 0){
    			Log.e(TAG, "hold() TRANSFER pauseCall failed. " + rc);
    			return false;
    		}
    		break;
    	default:
    		Log.e(TAG, "hold() invalid parameter holdType=" + holdType);
    		return false;
    	}
    	setTransactionState(TRANSACTION_STATE.HOLD);
    	callInfo.setTransactionFlag(true);
        try {
			updateCallInfo(callInfo);
		} catch (ModelException e) {
			e.printStackTrace();
			return false;
		}

    	return true;
    }

    public boolean isConfigRecieved() {
        Log.d(TAG, "setConfigRecieved() mConfigRecieved=" + mConfigRecieved);
        return mConfigRecieved;
  }

    public boolean isMissedCall() {
        Log.d("Hmdect_Model", "isVmMessageWaiting() mMissedCall=" + mMissedCall);
        return mMissedCall;
    }

    public boolean isOwnNameRegistered() {
        Log.d(TAG, "setConfigRecieved() mOwnNameRegistered=" + mOwnNameRegistered);
        return mOwnNameRegistered;
    }

    public boolean isPsDataTransferAvailable() {
        Log.d("Hmdect_Model", "isPsDataTransferAvailable()");
        boolean rtn = false;
        // Returns true as soon as one PS reports Wi-Fi data transfer and is not a smartphone; an
        // empty PS list gives false.
        for (PsInfo psInfo : mPsInfoList) {
            if (psInfo.isWifiDataTransfer() && (psInfo.isSmartphone() == false)) {
                rtn = true;
                break;
            }
        }
        Log.d("Hmdect_Model", "isPsDataTransferAvailable() rtn=" + rtn);
        return rtn;
    }

    public boolean isTamMessageWaiting() {
        Log.d("Hmdect_Model", "isTamMessageWaiting() mTamMessageWaiting=" + mTamMessageWaiting);
        return mTamMessageWaiting;
    }

    public boolean isVmMessageWaiting() {
        Log.d("Hmdect_Model", "isVmMessageWaiting() mVmMessageWaiting=" + mVmMessageWaiting);
        return mVmMessageWaiting;
    }

    public boolean leaveConference(CallInfo callInfo) {
        if(callInfo == null){
    		Log.e(TAG, "leaveConference() invalid parameter");
    		return false;
    	}

        if(callInfo.getHdvcmCall() == null){
        	return false;
        }

        HdvcmManager hdvcmManager = HdvcmManager.getInstance();
        // On success, the CONF_STOP state lets a later CALL_UPDATED with result 0 turn this call
        // back into an incoming PSTN call.
        int rc = hdvcmManager.leaveConference(callInfo.getHdvcmCall(), CommandType.STOP_CONF);

        if(rc != 0){
	    	Log.e(TAG, "leaveConference() failed. " + rc);
	    	return false;
	    }

		setTransactionState(TRANSACTION_STATE.CONF_STOP);
    	callInfo.setTransactionFlag(true);
        try {
			updateCallInfo(callInfo);
		} catch (ModelException e) {
			e.printStackTrace();
			return false;
		}

        return true;
    }

    public AddressText makeAddressType(CallInfo callInfo) {
    	if(callInfo == null){
    		Log.e(TAG, "makeAddressType() invalid parameter");
    		return null;
    	}

        AddressText addr = new AddressText(mContext, null);
        CharSequence tmp;

        addr.setDisplayedName(callInfo.getDestName());

        // For a line call, the text is the destination number with each match of PAUSE_SMALL's
        // string replaced by PAUSE's string. String.replaceAll reads the first string as a regular
        // expression. An intercom call uses the first dial-handset number as its text.
        if(callInfo.isLineFlag() == true){
        	addr.setLineType(LineType.PSTN);
        	tmp = callInfo.getDestNumber();
        	tmp = tmp.toString().replaceAll(DIAL_KEY.PAUSE_SMALL.getString(), DIAL_KEY.PAUSE.getString());
        } else{
        	addr.setLineType(LineType.INT);
        	tmp = callInfo.getDialHandsetNumber().get(0);
        }

        addr.setText(tmp);
        // The handset number is the first dial-handset entry for both line types.
        tmp = callInfo.getDialHandsetNumber().get(0);
        addr.setHandsetNumber(tmp);

        return addr;
    }

    /**
     * Clears the flag, then wakes one thread waiting in waitForManagerRestart. The flag is cleared
     * first so the woken loop ends.
     */
    public synchronized void notifyForManagerRestart() {
        setManagerRestartRequested(false);
        notify();
    }

    @Override
    public void onCallStateChanged(HdvcmCall hdvcmCall,
                                   HdvcmCall.State state,
                                   int reason) {
        // For known calls, OUTGOING_RINGING and CONNECTED end a NORMAL transaction only if this
        // CallInfo started it, and OUTGOING_INIT resets to IDLE unconditionally. CALL_UPDATED
        // records the reason and resets to IDLE, and IDLE stores the disconnect reason. An
        // unregistered call is wrapped in a new CallInfo only for INCOMING_RECEIVED. Other states
        // for an unregistered call, and unlisted states for known calls, reach no listener.
        boolean flag = true;
        CallInfo callInfo;

        Throwable th = new Throwable();
        DebugLog.d(th, "onCallStateChanged called. state:" + state.toString());

        // Call対象のCallInfoを取得
        callInfo = this.getCallInfo(hdvcmCall);    // null/callInfo

        // Callが新規なのか既存なのか判定
        if(callInfo != null){
        	// Stores the object just received, which equals the one already held.
        	callInfo.setHdvcmCall(hdvcmCall);
            // Stateに応じて必要な情報を登録する
            switch(state){

            case OUTGOING_RINGING:
            case CONNECTED:
                if ((getTransactionState() == TRANSACTION_STATE.NORMAL) && (callInfo.isTransactionFlag())) {
                    setTransactionState(TRANSACTION_STATE.IDLE);
                    callInfo.setTransactionFlag(false);
                }
                break;

            case OUTGOING_PROGRESS:
            case STREAMS_RUNNING:
            case INCOMING_RECEIVED:
            case ERROR:
            case CALL_END:
                    	break;

            case OUTGOING_INIT:
                setTransactionState(TRANSACTION_STATE.IDLE);
                callInfo.setTransactionFlag(false);
                break;

            case CALL_UPDATED:
                setParamCallCallUpdate(hdvcmCall, reason, callInfo);
            	// A result of 0 after TRANSCANCEL or CONF_STOP puts the call back in PSTN talk
            	// state as an incoming call, so getPstnCallInfo(INFO_KIND_INCOMING) finds it
            	// again.
            	if(callInfo.getCallResult() == 0){
            		if((getTransactionState() == TRANSACTION_STATE.TRANSCANCEL) || (getTransactionState() == TRANSACTION_STATE.CONF_STOP)) {
            				callInfo.setTalkState(TALK_STATE.PSTN);
            				callInfo.setInfoKind(INFO_KIND.INCOMING);
                	}
            	}
            	setTransactionState(TRANSACTION_STATE.IDLE);
            	break;

            case IDLE:
            	setParamCallIdle(hdvcmCall, reason, callInfo);
            	setTransactionState(TRANSACTION_STATE.IDLE);
            	break;

            default:
                flag = false;
                break;
            }
        }
        else{
            switch(state){
            case INCOMING_RECEIVED:
            	// The new CallInfo is not added to mCallInfoList here. Listeners receive it and
            	// must register it with setCallInfo for later events to match it.
            	callInfo = new CallInfo(hdvcmCall);
            	break;
            default:
                flag = false;
                Log.e("Hmdect_Model", "Illegal HdvcmCall.State : state = " + state);
                break;
            }
        }

        // イベント発生
    	if(flag){
    		int i;
    		// Listeners run in registration order on the thread that delivered the callback.
    		for (i = 0; i < mCallListeners.size(); i++) {
    			CallEventListener listener = mCallListeners.get(i);
    			listener.callStateChanged(callInfo, state);
    		}
        }
    }

    @Override
    public void onDataTransferNotified(Remote.DataState dataState) {
        boolean flag = true;
        // TRANSFER_ERROR during a TRANSFER_FW_VERSION or TRANSFER_FW transaction is only
        // forwarded. In other transactions it falls through to the file-access case and marks
        // every pending target PS with E5_06. Unlisted states are not forwarded.
        switch (dataState) {
            case TRANSFER_END:
            case TRANSFER_FIRMWARE_START:
            case TRANSFER_PROGRESS:
            case TRANSFER_SEND_COUNT:
                break;

            case TRANSFER_ERROR:
                if ((getTransactionState() == TRANSACTION_STATE.TRANSFER_FW_VERSION) ||
                        (getTransactionState() == TRANSACTION_STATE.TRANSFER_FW)) {
                    break;
                }
            case TRANSFER_ERROR_FILE_ACCESS:
                setPictureTransferError("ALL", ErrorCode.E5_06);
                break;

            default:
                flag = false;
                break;
        }
        if (flag) {
            for (CallEventListener listener : mCallListeners) {
                listener.transferStateChanged(dataState);
            }
        }
    }

    @Override
    public void onDisplayStatus(int status) {
        // not used
    }

    @Override
    public void onDtmfStateChanged(HdvcmCall hdvcmCall,
                                   Remote.DTMFState state,
                                   int ret) {
        // not used
    }

    @Override
    public void onMediastreamStateNotified(HdvcmCall hdvcmCall,
                                           HdvcmCall.MediastreamState state) {
        // not used
    }

    @Override
    public void onMessageStateChanged(Remote.MessageState messageState,
                                      String detail) {

        // How a message result is read depends on the transaction in flight; listeners receive it
        // afterwards in every case.
        switch (getTransactionState()) {
        case REG_NAME:
            if (Remote.MessageState.MESSAGE_OK == messageState) {
                try {
                    // An OK result's detail is parsed as the own number. A non-numeric detail is
                    // logged and the own number is left unchanged.
                    ModelInterface.getInstance().setOwnNumber(Integer.parseInt(detail));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "onMessageStateChanged() invalid parameter : detail=" + detail);
                    e.printStackTrace();
                }
            }
            break;

        case TRANSFER_PHONEBOOK_DATA_START:
        case TRANSFER_PHONEBOOK_DATA_END:
            // BUSY marks every pending target PS with E5_07 and TO marks them with E5_06. Records
            // that already ended keep their result.
            switch (messageState) {
                case MESSAGE_BUSY:
                    setPictureTransferError("ALL", ErrorCode.E5_07);
                    break;
                case MESSAGE_TO:
                    setPictureTransferError("ALL", ErrorCode.E5_06);
                    break;
                case MESSAGE_OK:
                    break;
                default:
                    Log.w(TAG, "onMessageStateChanged() invalid parameter : transacion=" +
                            getTransactionState() + " messageState=" + messageState);
                    break;
            }
            break;

        // Same mapping as the phonebook-data group above.
        case TRANSFER_PICTURE_DATA_END:
        case TRANSFER_PHONEBOOK_END:
        case TRANSFER_WALLPAPER_DATA_START:
        case TRANSFER_WALLPAPER_DATA_END:
        case TRANSFER_RINGTONE_DATA_START:
        case TRANSFER_RINGTONE_DATA_END:
            switch (messageState) {
                case MESSAGE_BUSY:
                    setPictureTransferError("ALL", ErrorCode.E5_07);
                    break;
                case MESSAGE_TO:
                    setPictureTransferError("ALL", ErrorCode.E5_06);
                    break;
                case MESSAGE_OK:
                    break;
                default:
                    Log.w(TAG, "onMessageStateChanged() invalid parameter : transacion=" +
                            getTransactionState() + " messageState=" + messageState);
                    break;
            }
            break;
        }

        for (CallEventListener listItem : mCallListeners) {
            listItem.messageStateChanged(messageState, detail);
        }
    }

    @Override
    public void onRegistrationStateChanged(HdvcmCore.RegistrationState registrationState,
                                           int ret) {
        CallEventListener listener;
    	// Passed through to every listener without any state change.
    	for (int i = 0; i < mCallListeners.size(); i++){
    		listener = mCallListeners.get(i);
    		listener.registrationStateChanged(registrationState, ret);
    	}
    }

    @Override
    public void onRemoteStateChanged(HdvcmRemoteState remoteState,
                                     HdvcmRemoteState.State state,
                                     String detail) {
        Log.d("Hmdect_Model", "onRemoteStateChanged() state=" + state + " detail=" + detail);

        boolean flag = true;
        // Each parser's result decides whether listeners hear about the state. States with nothing
        // to parse (ENDDIALING, TRANSFER_FIRMWARESTART, UNREGISTER, TAM_MESSAGE_END,
        // TAM_MESSAGE_MEMORY_FULL) keep the flag true and are forwarded as they are. Unlisted
        // states are dropped.
        switch (state) {
            case PSTNSTATE:
                flag = setParamRemotePstnState(remoteState, detail);
                break;
            case CALLERID:
                flag = setParamRemoteCallerID(remoteState, detail);
                break;
            case BELL:
                flag = setParamRemoteBellState(remoteState, detail);
                break;
            case ALREADYREADCID:
                flag = setParamRemoteAlreadyReadCID(remoteState, detail);
                break;
            case OUTGOINGNUM:
                flag = setParamRemoteOutgoingNum(remoteState, detail);
                break;
            case ENDDIALING:
                break;
            case REGISTER:
                flag = setParamRemotePsList(remoteState, detail);
                break;
            case TSTATE_KIND:
                flag = setParamRemoteTalkStatus(remoteState, detail);
                break;
            case CIDRETRIEVE:
                flag = setParamRemoteCallerIdRetrieve(remoteState, detail);
                break;
            case CALLWAITING:
                flag = setParamRemoteCallWaiting(remoteState, detail);
                break;
            case TRANSFER_START:
                flag = setParamRemoteTransferStart(remoteState, detail);
                break;
            case TRANSFER_PROGRESS:
                flag = setParamRemoteTransferProgress(remoteState, detail);
                break;
            case TRANSFER_ERROR:
                flag = setParamRemoteTransferError(remoteState, detail);
                break;
            case TRANSFER_FIRMWARESTART:
                break;
            case TRANSFER_END:
                flag = setParamRemoteTransferEnd(remoteState, detail);
                break;
            case UNREGISTER:
                break;
            case TAM_MESSAGES_WAITING:
                flag = setParamRemoteTamMessageWaiting(remoteState, detail);
                break;
            case TAM_MESSAGE_NUM:
                flag = setParamRemoteTamMessageNum(remoteState, detail);
                break;
            case TAM_MESSAGE_END:
                break;
            case TAM_MESSAGE_RES:
                flag = setParamRemoteTamMessageRes(remoteState, detail);
                break;
            case TAM_MESSAGE_MEMORY_FULL:
                break;
            case MESSAGES_WAITING:
                flag = setParamRemoteMessageWaiting(remoteState, detail);
                break;
            case FIRMWARE_VERSION:
                flag = setParamRemoteFirmwareInfo(remoteState, detail);
                break;
            case ALL_INFO:
                // The received flag is set before parsing, so it is true even when the snapshot is
                // rejected.
                HdvcmManager.getInstance().setRemoteStateAllInfoReceived(true);
                flag = setParamRemoteAllInfo(remoteState, detail);
                break;
            case MISSED_CALL:
                flag = setParamRemoteMissedCall(remoteState, detail);
                break;
            default:
                flag = false;
                break;
        }

        if (flag) {
            CallEventListener listener;
            for (int i = 0; i < mCallListeners.size(); i++){
                listener = mCallListeners.get(i);
                listener.remoteStateChanged(state);
            }
        }
    }

    @Override
    public void onRssiNotified(boolean rssi) {
        // Forwarded unchanged to every listener.
        for (CallEventListener listItem : mCallListeners) {
            listItem.rssiNotified(rssi);
        }
    }

    public boolean pauseTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_PAUSE);
    }

    public boolean playAllTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_ALL_MESSAGE);
    }

    public boolean playNewTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_NEW_MESSAGE);
    }

    public void registBaseUnit(String baseId, String baseName) {
        try {
            // Resets the connected base number to 0 and clears the own-name registration, so the
            // next ALL_INFO snapshot may send the name again. It then stops the FWDL_START timer.
            ModelInterface.getInstance().setCurrentConnectedBaseNumber(Integer.parseInt("0"));
        } catch (NumberFormatException e) {
            Log.w(TAG, "registBaseUnit() Invalid parameter : GeneralSettings.CURRENT_CONNECTED_BASE_NUMBER_DEFAULT_VALUE=0");
            ModelInterface.getInstance().setCurrentConnectedBaseNumber(0);
        }
        setOwnNameRegistered(false);
        ModelInterface.getInstance().stopTimer(TIMER_TYPE.FWDL_START);
    }

    public void register2Base(String phoneName) {
    }

    public void removeCallEventListener(CallEventListener listener){
    	// Returns right after removing, because continuing the for-each over the modified
    	// ArrayList would throw ConcurrentModificationException.
    	for (CallEventListener listItem : mCallListeners) {
            if (listItem.equals(listener)){
            	mCallListeners.remove(listItem);
            	return;
            }
        }
    }

    /**
     * PSリストから先頭以外を除去する
     * @return List<PsInfoForTransfer>
     */
    public List<PsInfoForTransfer> removeHandsetFromPsInfoForTransferList() {
        // Keeps only the first record of the shared list and removes the rest in place. For
        // example, records -1, 1, 2 become just -1, and an empty list stays empty.
        List<PsInfoForTransfer> removeHandsetList = getPsInfoForTransferList();
        boolean hanset = false;
        for (Iterator<PsInfoForTransfer> it = removeHandsetList.iterator(); it.hasNext();) {
            PsInfoForTransfer psInfo = it.next();
            if (hanset) {
                it.remove();
            }
            hanset = true;
        }
        return removeHandsetList;
    }

    public boolean repeatTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_REPEAT);
    }

    public void resetManager(){
    	// Blocks like restartManager until notifyForManagerRestart runs.
    	restartManager();
    }

    public void search18camUnit(String baseId, String baseName) {
        // Results are cleared and the SCAN timer started before the Wi-Fi check, so without Wi-Fi
        // the list is empty while the timer still runs. A running broadcast-timeout timer is
        // stopped before the search starts.
        Log.d(TAG, "CallInterface.search18camUnit() start");
        mBaseUnitDatas.clear();
        ModelInterface.getInstance().startTimer(TIMER_TYPE.SCAN);

        if(!ModelInterface.getInstance().isWifiConnected()){
            Log.i("CallInterface", "search18camUnit: disconnected wifi");
            return;
        }

        if(ModelInterface.getInstance().isTimerStart(TIMER_TYPE.BROADCAST_SEARCH_TIMEOUT_TIMER)) {
            ModelInterface.getInstance().stopTimer(TIMER_TYPE.BROADCAST_SEARCH_TIMEOUT_TIMER);
        }

        ModelInterface.getInstance().start18camSearch(baseId, baseName);

        Log.d(TAG, "CallInterface.search18camUnit() finish");
    }

    public void searchBaseUnit(String baseId, String baseName) {
        // Same flow as search18camUnit, but starts the base search instead.
        Log.d(TAG, "CallInterface.searchBaseUnit() start");
    	mBaseUnitDatas.clear();
        ModelInterface.getInstance().startTimer(TIMER_TYPE.SCAN);

        if(!ModelInterface.getInstance().isWifiConnected()){
        	Log.i("CallInterface", "searchBaseUnit: disconnected wifi");
        	return;
        }

        if(ModelInterface.getInstance().isTimerStart(TIMER_TYPE.BROADCAST_SEARCH_TIMEOUT_TIMER)) {
            ModelInterface.getInstance().stopTimer(TIMER_TYPE.BROADCAST_SEARCH_TIMEOUT_TIMER);
        }

        ModelInterface.getInstance().startBaseSearch(baseId, baseName);

        Log.d(TAG, "CallInterface.searchBaseUnit() finish");
    }

    /**
     * DTMFトーンの送信を行います。
     * @param callInfo 送信元コールのCallInfo
     * @param dialKey 所定のDTMFトーンを表す定数
     * @return true/false
     */
    public boolean sendDTMF(CallInfo callInfo, DIAL_KEY dialKey){
    	// callInfo is used without a null check. The dial key's string is sent, a nonzero result
    	// returns false, and the transaction state is not touched.
    	HdvcmManager hdvcmManager = HdvcmManager.getInstance();
    	int rc = hdvcmManager.sendDTMF(callInfo.getHdvcmCall(), dialKey.getString());

    	if(rc != 0){
	    	Log.e(TAG, "sendDTMF() failed. " + rc);
	    	return false;
	    }

    	return true;
    }

    public void setAlreadyReadCIDNum(String alreadyReadCIDNum) {
        mAlreadyReadCIDNum = alreadyReadCIDNum;
        Log.d("Hmdect_Model", "setAlreadyReadCIDNum() mAlreadyReadCIDNum=" + mAlreadyReadCIDNum);
    }

    public void setCallInfo(CallInfo callInfo) throws ModelException{
    	// Registers a CallInfo so the action methods and onCallStateChanged can find it. Null is
    	// ignored, and an entry already present by equals throws ModelException.
    	if(callInfo == null){
    		Log.e(TAG, "setCallInfo() invalid parameter");
    		return;
    	}

        DebugLog.d(new Throwable(), "setCallInfo called. callInfo : " + callInfo.toString());

    	if(mCallInfoList.contains(callInfo)){
    		throw new ModelException("callInfo is included in the list.");
    	}

    	mCallInfoList.add(callInfo);
    }

    public void setConfigRecieved(boolean value) {
        mConfigRecieved = value;
        Log.d(TAG, "setConfigRecieved() mConfigRecieved=" + mConfigRecieved);
    }

    public void setContext(Context context) {
        // restartManager and makeAddressType use this Context, and the Android helpers get the
        // same one.
        mContext = context;
        mIfAndroidSystem.setContext(mContext);
        mIfContacts.setContext(mContext);
    }

    public void setCurrentTransferPsNumber(String ext) {
        mCurrentTransferPsNumber = ext;
        Log.d(TAG, "setCurrentTransferPsNumber() mCurrentTransferPsNumber=" + mCurrentTransferPsNumber);
    }

    public void setDataTransferError(ErrorCode errorCode) {
        // Goes through the static setErrorCode, so the value lands in the static mErrorCode that
        // getDataTransferError returns.
        setErrorCode(errorCode);
        Log.d(TAG, "setDataTransferError() mErrorCode=" + mErrorCode);
    }

    /**
     * リトライタイマーのセット
     */
    public void setLongRetryTimer() {
      // 60 * 1000 = 60000 ms, so the long-retry register timer is started with one minute;
      // cancelRegisterTimer cancels it.
      HdvcmAlarm.startRegisterTimer(
                   60 * 1000,
                   "com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION");
    }

    public void setMissedCall(boolean flag) {
        mMissedCall = flag;
    	Log.d("Hmdect_Model", "setMissedCall() mMissedCall=" + mMissedCall);
    }

    public void setOwnNameRegistered(boolean value) {
        setOwnNameRegisteredValue(value);
        Log.d(TAG, "setConfigRecieved() mOwnNameRegistered=" + mOwnNameRegistered);
    }

    public void setOwnerHandsetNumber(int ownerHandsetNumber) {
        mOwnerHandsetNumber = ownerHandsetNumber;
        Log.d("Hmdect_Model", "setOwnerHandsetNumber() mOwnerHandsetNumber=" + mOwnerHandsetNumber);
    }

    /**
     * 転送進捗セット
     * @param progressComplete
     * @param progressAll
     */
    public void setPhonebookTransferProgress(int progressComplete, int progressAll) {
        // Stores the aggregate counters as given, without range checks.
        mTransferComplete = progressComplete;
        mTransferAll = progressAll;
        Log.d(TAG, "setPhonebookTransferProgress() mTransferComplete=" + mTransferComplete + " mTransferAll=" + mTransferAll);
    }

    public void setPhonebookTransferProgress_State(TransferStatus status) {
        mTransferState = status;
        Log.d(TAG, "setPhonebookTransferProgress_State() mTransferState=" + mTransferState);
    }

    /**
     * 指定PS(または"ALL"で全対象PS)に送信エラーを設定する
     * @param ext
     * @param transferErrorCode
     */
    public void setPictureTransferError(String ext, ErrorCode transferErrorCode) {
        // A null code is ignored. ALL marks each target that has not ended as END_NG, so records
        // already at END_OK or END_NG keep their first result, while a named PS is overwritten
        // even if it already ended. For example, with target 1 at END_OK and target 2 at SENDING,
        // ALL leaves 1 as it is and sets 2 to END_NG.
        Log.d(TAG, "setPictureTransferError() psNumber=" + ext + " errorCode=" + transferErrorCode);
        // エラーを受信した時エラーコードが設定されていなければ処理しない
        if (transferErrorCode == null) {
            Log.d(TAG, "setPictureTransferError() invalid error code.");
            return;
        }

        // When the view reports contact counts, each record marked here passes them to
        // setTransAllWhenNotSet; when the counts are null, that step is skipped.
        SendContactsTextView.ContactCounts contactCounts = ViewManager.getInstance().getSendContactsState();
        if (ext.equals("ALL")) {
            Log.d(TAG, "setPictureTransferError() set error code to ALL PS");
            for (PsInfoForTransfer psInfo : mPsInfoForTransferList) {
                if (psInfo.isTransferTarget()) {
                    // 送信終了済みのPSは更新しない
                    if ((psInfo.getSendStatus() == TransferStatus.END_OK) || (psInfo.getSendStatus() == TransferStatus.END_NG)) continue;

                    Log.d(TAG, "setPictureTransferError() psNumber=" + psInfo.getPsNumber() + " errorCode=" + transferErrorCode);
                    psInfo.setSendStatus(TransferStatus.END_NG);
                    psInfo.setErrorCode(transferErrorCode);
                    if (contactCounts != null) {
                        psInfo.setTransAllWhenNotSet(contactCounts.displayNameCount, contactCounts.photoCount);
                    }
                }
            }
            return;
        }

        for (PsInfoForTransfer psInfo : mPsInfoForTransferList) {
            if ((psInfo.getPsNumber() != null) && (psInfo.getPsNumber().equals(ext))) {
                Log.d(TAG, "setPictureTransferError() psNumber=" + ext + " errorCode=" + transferErrorCode);
                psInfo.setSendStatus(TransferStatus.END_NG);
                psInfo.setErrorCode(transferErrorCode);
                if (contactCounts != null) {
                    psInfo.setTransAllWhenNotSet(contactCounts.displayNameCount, contactCounts.photoCount);
                }
                return;
            }
        }

        Log.w(TAG, "setPictureTransferError() invalid PS number.");
    }

    public void setPictureTransferProgress(int transComp, int transAll) {
        // Credits the PS recorded at TRANSFER_START; setParamRemoteTransferEnd clears that field
        // when the PS finishes.
        setPictureTransferProgress(mCurrentTransferPsNumber, transComp, transAll);
    }

    public void setPictureTransferProgress(String psNumber, int transComp, int transAll) {
        // The first record with an equal PS number gets the counts; an unknown number is only
        // logged.
        for (PsInfoForTransfer psInfo : mPsInfoForTransferList) {
            if ((psInfo.getPsNumber() != null) && (psInfo.getPsNumber().equals(psNumber))) {
                Log.d(TAG, "setPictureTransferProgress() psNumber=" + psNumber + " " + transComp + "/" + transAll);
                psInfo.setTransComp(transComp);
                psInfo.setTransAll(transAll);
                return;
            }
        }

        Log.w(TAG, "setPictureTransferProgress() invalid parameter. mCurrentTransferPsNumber=" + mCurrentTransferPsNumber +
                " transComp=" + transComp + " transAll=" + transAll);
    }

    public void setPictureTransferStatus(String ext, TransferStatus status) {
        // Sets the status on the first record with an equal PS number; an unknown number is only
        // logged.
        for (PsInfoForTransfer psInfo : mPsInfoForTransferList) {
            if ((psInfo.getPsNumber() != null) && (psInfo.getPsNumber().equals(ext))) {
                Log.d(TAG, "setPictureTransferStatus() psNumber=" + ext + " sendStatus=" + status);
                psInfo.setSendStatus(status);
                return;
            }
        }
        Log.w(TAG, "setPictureTransferStatus() invalid parameter. psNumber=" + ext + " sendStatus=" + status);
    }

    public void setPsInfoForTransferList(List<PsInfoForTransfer> psInfoForTransferList) {
        setPsInfoForTransferListValue(psInfoForTransferList);
    }

    public void setPstnState(PSTN_STATE pstnState) {
        Log.d("Hmdect_Model", "setPstnState() mPstnState=" + mPstnState + "to state=" + pstnState);
        mPstnState = pstnState;
    }

    public void setTamMessageNew(int tamMessageNew) {
        mTamMessageNew = tamMessageNew;
        Log.d("Hmdect_Model", "setTamMessageNew() mTamMessageNew=" + mTamMessageNew);
    }

    public void setTamMessageNum(int tamMessageNum) {
        mTamMessageNum = tamMessageNum;
        Log.d("Hmdect_Model", "setTamMessageNum() mTamMessageNum=" + mTamMessageNum);
    }

    public void setTamMessageRes(String tamMessageRes) {
        mTamMessageRes = tamMessageRes;
        Log.d("Hmdect_Model", "setTamMessageRes() mTamMessageRes=" + mTamMessageRes);
    }

    public void setTamMessageTotal(int tamMessageTotal) {
        mTamMessageTotal = tamMessageTotal;
        Log.d("Hmdect_Model", "setTamMessageTotal() mTamMessageTotal=" + mTamMessageTotal);
    }

    public void setTamMessageWaiting(boolean flag) {
        mTamMessageWaiting = flag;
        Log.d("Hmdect_Model", "setTamMessageWaiting() mTamMessageWaiting=" + mTamMessageWaiting);
    }

    public void setTerminalState(TERMINAL_STATE terminalState) {
        Log.d("Hmdect_Model", "setTerminalState() mTerminalState=" + mTerminalState + "to state=" + terminalState);
        mTerminalState = terminalState;
    }

    public void setTransactionState(TRANSACTION_STATE transactionState){
        mTransactionState = transactionState;
        Log.d("Hmdect_Model", "setTransactionState() mTransactionState=" + mTransactionState);
    }

    public void setVmMessageNew(int vmMessageNew) {
        mVmMessageNew = vmMessageNew;
        Log.d("Hmdect_Model", "setVmMessageNew() mVmMessageNew=" + mVmMessageNew);
    }

    public void setVmMessageTotal(int vmMessageTotal) {
        mVmMessageTotal = vmMessageTotal;
        Log.d("Hmdect_Model", "setVmMessageTotal() mVmMessageTotal=" + mVmMessageTotal);
    }

    public void setVmMessageWaiting(boolean flag) {
        mVmMessageWaiting = flag;
        Log.d("Hmdect_Model", "setVmMessageWaiting() mVmMessageWaiting=" + mVmMessageWaiting);
    }

    public boolean skipTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_SKIP);
    }

    public boolean stopTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_STOP);
    }

    /**
     * A result of 0 means the command was taken, and only then are TAM_CONTROL, the transaction
     * flag and the list update applied. A nonzero result returns false with the state unchanged.
     */
    public boolean tamControlCom(CallInfo callInfo, CommandType commandType){
    	if(callInfo == null){
    		Log.e(TAG, "callTam() invalid parameter");
    		return false;
    	}

    	HdvcmManager hdvcmManager = HdvcmManager.getInstance();
    	int rc = hdvcmManager.tamControl(callInfo.getHdvcmCall(), commandType);
    	if(rc == 0){
    		setTransactionState(TRANSACTION_STATE.TAM_CONTROL);
    		callInfo.setTransactionFlag(true);
    		try {
				updateCallInfo(callInfo);
			} catch (ModelException e) {
				e.printStackTrace();
				return false;
			}
    		return true;
    	} else{
    		Log.e(TAG, "callTam() tamControl failed. " + rc);
    	}

    	return false;
    }

    public boolean transCancel(CallInfo callInfo){
    	if(callInfo == null){
    		Log.e(TAG, "transCancel() invalid parameter");
    		return false;
    	}

    	HdvcmManager hdvcmManager = HdvcmManager.getInstance();
    	// Sends TRANSCANCEL through pauseCall. The TRANSCANCEL state lets a later CALL_UPDATED
    	// with result 0 restore the call to an incoming PSTN call.
    	int rc = hdvcmManager.pauseCall(callInfo.getHdvcmCall(), CommandType.TRANSCANCEL);
    	if(rc == 0){
    		setTransactionState(TRANSACTION_STATE.TRANSCANCEL);
    		callInfo.setTransactionFlag(true);
    		try {
				updateCallInfo(callInfo);
			} catch (ModelException e) {
				e.printStackTrace();
				return false;
			}
    		return true;
    	} else{
    		Log.e(TAG, "transCancel() pauseCall failed. " + rc);
    	}

    	return false;
    }

    /**
     * UNHOLD
     * @param callInfo
     * @return true/false
     */
    public boolean unHold(CallInfo callInfo){
    	if(callInfo == null){
    		Log.e(TAG, "unHold() invalid parameter");
    		return false;
    	}

    	HdvcmManager hdvcmManager = HdvcmManager.getInstance();
    	// resumeCall takes no call argument and returns a call object on the RING line. As in
    	// bargeIn, that object replaces the one stored in the CallInfo.
    	HdvcmCall hdvcmCall = hdvcmManager.resumeCall(HdvcmCall.LineType.RING);

    	if(hdvcmCall == null){
    		Log.i(TAG, "unHold() resumeCall failed");
    		return false;
    	}
        callInfo.setHdvcmCall(hdvcmCall);

    	setTransactionState(TRANSACTION_STATE.NORMAL);
    	callInfo.setTransactionFlag(true);
        try {
			updateCallInfo(callInfo);
		} catch (ModelException e) {
			e.printStackTrace();
			return false;
		}

    	return true;
    }

    public boolean unPauseTam(CallInfo callInfo){
    	return tamControlCom(callInfo, CommandType.TAM_PAUSE_RELEASE);
    }

    public void unregister2Base() {
        // The UNREGIST state is set before the manager is told.
        setTransactionState(TRANSACTION_STATE.UNREGIST);
        HdvcmManager hdvcmManager = HdvcmManager.getInstance();
        hdvcmManager.unregister2Base();
    }

    public void updateCallInfo(CallInfo callInfo) throws ModelException{
    	if(callInfo == null){
    		Log.e(TAG, "updateCallInfo() invalid parameter");
    		return;
    	}

    	// Finds the entry by equals and puts the given object in its place. When the given object
    	// is the stored one, only the membership check has an effect: a CallInfo that is not in
    	// the list throws ModelException.
    	int index = mCallInfoList.indexOf(callInfo);
    	if(index == -1){
    		throw new ModelException("callInfo is not in the list.");
    	}

    	mCallInfoList.set(index, callInfo);
    }
}
