/*
 * Holds the state of one call: who is on the other end, whether it is an outside line or an inside
 * handset call, its talk, hold, block and disconnect status, and a second caller slot for call
 * waiting. One constructor builds the state from a middle-layer call object and always marks it
 * INCOMING. The other builds it from explicit values and has no middle-layer object. The waiting
 * slot can be moved into the main caller fields with copyToCallerInfoFromCallWaitingInfo, which
 * then clears it. setTalkState keeps the previous state and a change flag together, and most
 * accessors log the value they read or write.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCall;

import java.util.ArrayList;
import java.util.List;

public class CallInfo {

    private static final String TAG = "CallInfo";

    /**
     * True for an outside line, false for an inside call. It decides whether the remote identity
     * goes into mDestNumber/mDestName or into the handset lists, and whether the first talk state
     * is PSTN (true) or INTERCOM (false).
     */
    private boolean mLineFlag;
    /**
     * For outside calls built from a middle-layer call this is never null ("" stands in for a
     * missing user name). For inside calls it is set to null.
     */
    private String mDestNumber;
    private String mDestName;
    /**
     * Both constructors insert one entry at index 0, so this list starts with exactly one element.
     * For an outside incoming call that element is "".
     */
    private List<String> mDialHandsetNumber = new ArrayList<String>();
    /**
     * Filled only for inside incoming calls. Outside incoming calls and the explicit constructor
     * leave it empty, so callers must not assume an index 0 entry.
     */
    private List<String> mDialHandsetName = new ArrayList<String>();

    private boolean mTamAccessFlag = false;

    /**
     * For inside incoming calls this is -1. For outside incoming calls it keeps the field default
     * 0 until set. The explicit constructor takes it from its argument.
     */
    private long mContactsId;
    private TALK_STATE mTalkState;
    /**
     * Starts equal to mTalkState and only moves when setTalkState receives a different state.
     */
    private TALK_STATE mBeforeTalkState;
    private boolean mRingerFlag;
    private boolean mHoldAlarmFlag;
    /**
     * Set to true by setTalkState on a real state change. Nothing in this class resets it to false
     * except setChangeTalkStateFlag.
     */
    private boolean mChangeTalkStateFlag;

    /**
     * Both constructors overwrite this default: the middle-layer constructor sets INCOMING, the
     * explicit one uses its argument.
     */
    private INFO_KIND mInfoKind = INFO_KIND.NONE;

    private boolean mIsSelfDisconnect = false;

    private boolean mTransactionFlag;

    /**
     * Stays null until setCallStatus is called, because neither constructor assigns it.
     */
    private TRANSACTION_STATE mCallStatus;

    // Outgoing Number (CID on outgoing call)
    private boolean mOutgoingNumberInd;
    /**
     * Keeps the int default 0 until setCallResult is called.
     */
    private int mCallResult;

    private boolean mCallWaitingBlockedFlag;

    /**
     * The waiting-caller slot is not set by either constructor. Its strings are null and the id is
     * 0 until they are set or clearCallWaitingInfo runs.
     */
    private long mCallWaitingContactsId;
    private String mCallWaitingNumber;
    private String mCallWaitingName;

    private boolean mCallBlockedFlag;
    private boolean mReminderFlag;

    private HOLD_TYPE mHoldType;
    /**
     * Both constructors reset the disconnect reason to NON and the hold state to not held with
     * type NONE.
     */
    private DISCONNECTED_REASON mDisconnectedReason;
    private boolean mHoldFlag;

    private boolean mOwnerFlag;

    // for middle
    private HdvcmCall mHdvcmCall;

    /**
     * Derives the line, ringer and hold-alarm flags from the call's line type, then fills identity
     * fields by side. Example: for INTERCOM, mLineFlag is false and mRingerFlag is true, so the
     * remote user name goes into mDialHandsetNumber, mTalkState becomes INTERCOM and mContactsId
     * becomes -1.
     */
    public CallInfo(HdvcmCall hdvcmCall) {
        mHdvcmCall = hdvcmCall;
        // A null hdvcmCall throws NullPointerException here, before any field except mHdvcmCall is
        // set.
        switch (mHdvcmCall.getLineType()) {
        case RING:
            mLineFlag = true;
            mRingerFlag = true;
            mHoldAlarmFlag = false;
            break;
        case NO_RING:
            mLineFlag = true;
            mRingerFlag = false;
            mHoldAlarmFlag = false;
            break;
        case INTERCOM:
            mLineFlag = false;
            mRingerFlag = true;
            mHoldAlarmFlag = false;
            break;
        // The hold-alarm line type still counts as an outside line. Example: START_HOLD_ALARM
        // gives mLineFlag true, mRingerFlag false and mHoldAlarmFlag true, so it takes the PSTN
        // branch below.
        case START_HOLD_ALARM:
            mLineFlag = true;
            mRingerFlag = false;
            mHoldAlarmFlag = true;
            break;
        // Any other line type turns every flag off, so the call is treated as inside and is
        // silent.
        default:
            mLineFlag = false;
            mRingerFlag = false;
            mHoldAlarmFlag = false;
            break;
        }

        if (mLineFlag) {
            // outside
            mDestNumber = mHdvcmCall.getRemoteAddress().getUserName();
            // A missing user name becomes "" so readers of getDestNumber see an empty string
            // instead of null.
            if (mDestNumber == null) {
                mDestNumber = "";
            }
            // Gives the handset number list its index 0 entry even though an outside call has no
            // handset.
            mDialHandsetNumber.add(0, "");
            mDestName = mHdvcmCall.getRemoteAddress().getDisplayName();
            if (mDestName == null) {
                mDestName = "";
            }
            mTalkState = TALK_STATE.PSTN;
        } else {
            // inside
            mDestNumber = null;
            // getRemoteAddress() is called again for each field read. The "" fallbacks keep index
            // 0 present in both lists, and the warning is logged.
            if (mHdvcmCall.getRemoteAddress().getUserName() != null) {
                mDialHandsetNumber.add(0, mHdvcmCall.getRemoteAddress().getUserName());
            } else {
                Log.w(TAG, "Illegal parameter : hdvcmCall.getRemoteAddress().getUserName()=" + mHdvcmCall.getRemoteAddress().getUserName());
                mDialHandsetNumber.add(0, "");
            }
            if (mHdvcmCall.getRemoteAddress().getDisplayName() != null) {
                mDialHandsetName.add(0, mHdvcmCall.getRemoteAddress().getDisplayName());
            } else {
                Log.w(TAG, "Illegal parameter : hdvcmCall.getRemoteAddress().getDisplayName()=" + mHdvcmCall.getRemoteAddress().getDisplayName());
                mDialHandsetName.add(0, "");
            }
            mTalkState = TALK_STATE.INTERCOM;
            // -1 marks that no contact entry is linked to this inside call.
            mContactsId = -1; // invalid value
        }
        // Previous and current state match at the start, so no change is recorded until
        // setTalkState sees a different value.
        mBeforeTalkState = mTalkState;

        mChangeTalkStateFlag = false;
        mTransactionFlag = false;
        mDisconnectedReason = DISCONNECTED_REASON.NON;
        mCallBlockedFlag = false;
        mReminderFlag = false;
        mHoldFlag = false;
        mHoldType = HOLD_TYPE.NONE;
        mOwnerFlag = false;
        // Set last and unconditionally, so every call object built from the middle layer starts as
        // INCOMING whatever its line type.
        mInfoKind = INFO_KIND.INCOMING;
    }

    /**
     * Builds call state from given values with no middle-layer call. getHdvcmCall returns null
     * until setHdvcmCall is called. The ringer starts on and the hold alarm off, and
     * mDialHandsetName stays empty.
     */
    public CallInfo(boolean lineFlag, String destNumber, String destName,
            String dialHandsetNumber, long contactsId, INFO_KIND infoKind) {
        mLineFlag = lineFlag;
        mDestNumber = destNumber;
        mDestName = destName;
        // Stored as given with no null check, so a null argument becomes a null element at index
        // 0.
        mDialHandsetNumber.add(0, dialHandsetNumber);
        mContactsId = contactsId;
        // The talk state follows lineFlag just as in the other constructor: true gives PSTN and
        // false gives INTERCOM.
        mTalkState = (mLineFlag) ? TALK_STATE.PSTN : TALK_STATE.INTERCOM;
        mBeforeTalkState = mTalkState;

        mChangeTalkStateFlag = false;
        mInfoKind = infoKind;
        mHdvcmCall = null;
        mRingerFlag = true;
        mHoldAlarmFlag = false;
        mTransactionFlag = false;
        mDisconnectedReason = DISCONNECTED_REASON.NON;
        mCallBlockedFlag = false;
        mReminderFlag = false;
        mHoldFlag = false;
        mHoldType = HOLD_TYPE.NONE;
        mOwnerFlag = false;

        // for Outgoing Number (CID on outgoing call)
        mOutgoingNumberInd = false;
    }

    /**
     * CallWaitingInfo関連データのクリア
     */
    public void clearCallWaitingInfo() {
        // Resets the slot to 0 and empty strings rather than null, so the getters return "" after
        // a clear.
        mCallWaitingContactsId = 0;
        mCallWaitingNumber = "";
        mCallWaitingName = "";
        mCallWaitingBlockedFlag = false;
    }

    /**
     * CallerInfo関連データへCallWaitingInfo関連データをコピー
     */
    public void copyToCallerInfoFromCallWaitingInfo() {
        // Moves the waiting caller's id, number and name into the main caller fields. The waiting
        // blocked flag is not carried into mCallBlockedFlag.
        mContactsId = mCallWaitingContactsId;
        mDestNumber = mCallWaitingNumber;
        mDestName = mCallWaitingName;
        // Clearing after the copy means a second call would overwrite the main caller with 0 and
        // "".
        clearCallWaitingInfo();
    }

    /**
     * @return the mBeforeTalkState
     */
    public TALK_STATE getBeforeTalkState() {

        Log.d(TAG, "getBeforeTalkState() mBeforeTalkState=" + mBeforeTalkState);

        return mBeforeTalkState;
    }

    /**
     * @return the mCallResult
     */
    public int getCallResult() {

        Log.d(TAG, "getCallResult() mCallResult=" + mCallResult);

        return mCallResult;
    }

    /**
     * @return the mCallStatus
     */
    public TRANSACTION_STATE getCallStatus() {

        Log.d(TAG, "getCallStatus() mCallStatus=" + mCallStatus);

        return mCallStatus;
    }

    /**
     * @return the mCallWaitingContactsId
     */
    public long getCallWaitingContactId() {

        // Unlike most getters here, this one and the hdvcmCall and self-disconnect accessors do
        // not log.
        return mCallWaitingContactsId;
    }

    /**
     * @return the mCallWaitingName
     */
    public String getCallWaitingName() {

        Log.d(TAG, "getCallWaitingName() mCallWaitingName=" + mCallWaitingName);

        return mCallWaitingName;
    }

    /**
     * @return the mCallWaitingNumber
     */
    public String getCallWaitingNumber() {

        Log.d(TAG, "getCallWaitingNumber() mCallWaitingNumber=" + mCallWaitingNumber);

        return mCallWaitingNumber;
    }

    /**
     * @return the mContactsId
     */
    public long getContactsId() {

        Log.d(TAG, "getContactsId() mContactsId=" + mContactsId);

        return mContactsId;
    }

    /**
     * @return the mDestName
     */
    public String getDestName() {

        Log.d(TAG, "getDestName() mDestName=" + mDestName);

        return mDestName;
    }

    /**
     * @return the mDestNumber
     */
    public String getDestNumber() {

        Log.d(TAG, "getDestNumber() mDestNumber=" + mDestNumber);

        return mDestNumber;
    }

    /**
     * @return the mDialHandsetName
     */
    public List<String> getDialHandsetName() {

        Log.d(TAG, "getDialHandsetName() mDialHandsetName=" + mDialHandsetName);

        // Returns the list this object holds, so any change the caller makes changes this call's
        // state.
        return mDialHandsetName;
    }

    /**
     * @return the mDialHandsetNumber
     */
    public List<String> getDialHandsetNumber() {

        Log.d(TAG, "getDialHandsetNumber() mDialHandsetNumber=" + mDialHandsetNumber);

        // Returns the list this object holds. Callers that add or remove entries change the index
        // 0 layout set up by the constructors.
        return mDialHandsetNumber;
    }

    /**
     * @return the mDisconnectedReason
     */
    public DISCONNECTED_REASON getDisconnectedReason() {

        Log.d(TAG, "getDisconnectedReason() mDisconnectedReason=" + mDisconnectedReason);

        return mDisconnectedReason;
    }

    /**
     * @return the mHdvcmCall
     */
    public HdvcmCall getHdvcmCall() {

        // May be null for objects built with the explicit constructor.
        return mHdvcmCall;
    }

    /**
     * @return the mHoldType
     */
    public HOLD_TYPE getHoldType() {

        Log.d(TAG, "getHoldType() mHoldType=" + mHoldType);

        return mHoldType;
    }

    /**
     * @return the mInfoKind
     */
    public INFO_KIND getInfoKind() {

        Log.d(TAG, "getInfoKind() mInfoKind=" + mInfoKind);

        return mInfoKind;
    }

    /**
     * @return the mTalkState
     */
    public TALK_STATE getTalkState() {

        Log.d(TAG, "getTalkState() mTalkState=" + mTalkState);

        return mTalkState;
    }

    /**
     * @return the mCallBlockedFlag
     */
    public boolean isCallBlockedFlag() {

        Log.d(TAG, "isCallBlockedFlag() mCallBlockedFlag=" + mCallBlockedFlag);

        return mCallBlockedFlag;
    }

    /**
     * @return the mCallWaitingBlockedFlag
     */
    public boolean isCallWaitingBlockedFlag() {

        Log.d(TAG, "isCallWaitingBlockedFlag() mCallWaitingBlockedFlag=" + mCallWaitingBlockedFlag);

        return mCallWaitingBlockedFlag;
    }

    /**
     * @return the mChangeTalkStateFlag
     */
    public boolean isChangeTalkStateFlag() {

        Log.d(TAG, "isChangeTalkStateFlag() mChangeTalkStateFlag=" + mChangeTalkStateFlag);

        return mChangeTalkStateFlag;
    }

    /**
     * @return the mHoldAlarmFlag
     */
    public boolean isHoldAlarmFlag() {

        Log.d(TAG, "isHoldAlarmFlag() mHoldAlarmFlag=" + mHoldAlarmFlag);

        return mHoldAlarmFlag;
    }

    /**
     * @return the mHoldFlag
     */
    public boolean isHoldFlag() {

        Log.d(TAG, "isHoldFlag() mHoldFlag=" + mHoldFlag);

        return mHoldFlag;
    }

    /**
     * @return the mLineFlag
     */
    public boolean isLineFlag() {

        Log.d(TAG, "isLineFlag() mLineFlag=" + mLineFlag);

        return mLineFlag;
    }

    /**
     * @return the outgoingNumberInd
     */
    public boolean isOutgoingNumberInd() {

        Log.d(TAG, "isOutgoingNumberInd() mOutgoingNumberInd=" + mOutgoingNumberInd);

        return mOutgoingNumberInd;
    }

    /**
     * @return the mOwnerFlag
     */
    public boolean isOwnerFlag() {

        Log.d(TAG, "isOwnerFlag() mOwnerFlag=" + mOwnerFlag);

        return mOwnerFlag;
    }

    /**
     * @return the mReminderFlag
     */
    public boolean isReminderFlag() {

        Log.d(TAG, "isReminderFlag() mReminderFlag=" + mReminderFlag);

        return mReminderFlag;
    }

    /**
     * @return the mRingerFlag
     */
    public boolean isRingerFlag() {

        Log.d(TAG, "isRingerFlag() mRingerFlag=" + mRingerFlag);

        return mRingerFlag;
    }

    public boolean isSelfDisconnect() {

        // Stays false unless setSelfDisconnect has stored true.
        return mIsSelfDisconnect;
    }

    /**
     * @return the mTamAccessFlag
     */
    public boolean isTamAccessFlag() {

        Log.d(TAG, "isTamAccessFlag() mTamAccessFlag=" + mTamAccessFlag);

        return mTamAccessFlag;
    }

    /**
     * @return the mTransactionFlag
     */
    public boolean isTransactionFlag() {

        Log.d(TAG, "isTransactionFlag() mTransactionFlag=" + mTransactionFlag);

        return mTransactionFlag;
    }

    /**
     * @param callBlockedFlag
     */
    public void setCallBlockedFlag(boolean callBlockedFlag) {
        mCallBlockedFlag = callBlockedFlag;

        Log.d(TAG, "setCallBlockedFlag() mCallBlockedFlag=" + mCallBlockedFlag);
    }

    /**
     * @param callResult
     */
    public void setCallResult(int callResult) {
        mCallResult = callResult;

        Log.d(TAG, "setCallResult() mCallResult=" + mCallResult);
    }

    /**
     * @param callStatus
     *            the mCallStatus to set
     */
    public void setCallStatus(TRANSACTION_STATE callStatus) {
        mCallStatus = callStatus;

        Log.d(TAG, "setCallStatus() mCallStatus=" + mCallStatus);
    }

    /**
     * @param callWaitingBlockedFlag
     *            the callWaitingBlockedFlag to set
     */
    public void setCallWaitingBlockedFlag(boolean callWaitingBlockedFlag) {
        mCallWaitingBlockedFlag = callWaitingBlockedFlag;

        Log.d(TAG, "setCallWaitingBlockedFlag() mCallWaitingBlockedFlag=" + mCallWaitingBlockedFlag);
    }

    /**
     * @param callWaitingContactId
     *            the callWaitingContactId to set
     */
    public void setCallWaitingContactId(long callWaitingContactId) {
        // Unlike the other call-waiting setters, this one does not log.
        mCallWaitingContactsId = callWaitingContactId;
    }

    /**
     * @param callWaitingName
     *            the callWaitingName to set
     */
    public void setCallWaitingName(String callWaitingName) {
        mCallWaitingName = callWaitingName;

        Log.d(TAG, "setCallWaitingName() mCallWaitingName=" + mCallWaitingName);
    }

    /**
     * @param callWaitingNumber
     *            the callWaitingNumber to set
     */
    public void setCallWaitingNumber(String callWaitingNumber) {
        mCallWaitingNumber = callWaitingNumber;

        Log.d(TAG, "setCallWaitingNumber() mCallWaitingNumber=" + mCallWaitingNumber);
    }

    /**
     * @param changeTalkStateFlag
     *            the changeTalkStateFlag to set
     */
    public void setChangeTalkStateFlag(boolean changeTalkStateFlag) {
        mChangeTalkStateFlag = changeTalkStateFlag;

        Log.d(TAG, "setChangeTalkStateFlag() mChangeTalkStateFlag=" + mChangeTalkStateFlag);
    }

    /**
     * @param contactsId
     *            the mContactsId to set
     */
    public void setContactsId(long contactsId) {
        mContactsId = contactsId;

        Log.d(TAG, "setContactsId() mContactsId=" + mContactsId);
    }

    /**
     * @param destName
     *            the destName to set
     */
    public void setDestName(String destName) {

        mDestName = destName;

        Log.d(TAG, "setDestName() mDestName=" + mDestName);
    }

    /**
     * @param destNumber
     *            the destNumber to set
     */
    public void setDestNumber(String destNumber) {

        mDestNumber = destNumber;

        Log.d(TAG, "setDestNumber() mDestNumber=" + mDestNumber);
    }

    /**
     * @param dialHandsetName
     *            the dialHandsetName to set
     */
    public void setDialHandsetName(List<String> dialHandsetName) {
        // Keeps the reference passed in, so later changes to that list appear here. Passing null
        // makes getDialHandsetName return null.
        mDialHandsetName = dialHandsetName;

        Log.d(TAG, "setDialHandsetName() mDialHandsetName=" + mDialHandsetName);
    }

    /**
     * @param dialHandsetNumber
     */
    public void setDialHandsetNumber(List<String> dialHandsetNumber) {

        // Keeps the reference passed in and replaces the list built by the constructor, including
        // its index 0 entry. Null is stored as is.
        mDialHandsetNumber = dialHandsetNumber;

        Log.d(TAG, "setDialHandsetNumber() mDialHandsetNumber=" + mDialHandsetNumber);

    }

    /**
     * @param disconnectedReason
     *            the disconnectedReason to set
     */
    public void setDisconnectedReason(DISCONNECTED_REASON disconnectedReason) {
        mDisconnectedReason = disconnectedReason;

        Log.d(TAG, "setDisconnectedReason() mDisconnectedReason=" + mDisconnectedReason);
    }

    /**
     * @param hdvcmCall
     *            the hdvcmCall to set
     */
    public void setHdvcmCall(HdvcmCall hdvcmCall) {

        // Swaps only the middle-layer reference. The flags and identity fields taken from the
        // first call object are not recomputed.
        mHdvcmCall = hdvcmCall;
    }

    /**
     * @param holdAlarmFlag
     *            the holdAlarmFlag to set
     */
    public void setHoldAlarmFlag(boolean holdAlarmFlag) {
        mHoldAlarmFlag = holdAlarmFlag;

        Log.d(TAG, "setHoldAlarmFlag() mHoldAlarmFlag=" + mHoldAlarmFlag);
    }

    /**
     * @param holdFlag
     *            the holdFlag to set
     */
    public void setHoldFlag(boolean holdFlag) {
        mHoldFlag = holdFlag;

        Log.d(TAG, "setHoldFlag() mHoldFlag=" + mHoldFlag);
    }

    /**
     * @param holdType
     *            the holdType to set
     */
    public void setHoldType(HOLD_TYPE holdType) {
        mHoldType = holdType;

        Log.d(TAG, "setHoldType() mHoldType=" + mHoldType);
    }

    /**
     * @param infoKind
     *            the infoKind to set
     */
    public void setInfoKind(INFO_KIND infoKind) {
        mInfoKind = infoKind;

        Log.d(TAG, "setInfoKind() mInfoKind=" + mInfoKind);
    }

    /**
     * @param lineFlag
     *            the lineFlag to set
     */
    public void setLineFlag(boolean lineFlag) {
        // Changes only the flag. mTalkState and the destination or handset fields keep the values
        // chosen when the object was built.
        mLineFlag = lineFlag;

        Log.d(TAG, "setLineFlag() mLineFlag=" + mLineFlag);
    }

    /**
     * @param outgoingNumberInd
     *            the outgoingNumberInd to set
     */
    public void setOutgoingNumberInd(boolean outgoingNumberInd) {
        mOutgoingNumberInd = outgoingNumberInd;

        Log.d(TAG, "setOutgoingNumberInd() mOutgoingNumberInd=" + mOutgoingNumberInd);
    }

    /**
     * @param ownerFlag
     *            the mOwnerFlag to set
     */
    public void setOwnerFlag(boolean ownerFlag) {
        mOwnerFlag = ownerFlag;

        Log.d(TAG, "setOwnerFlag() mOwnerFlag=" + mOwnerFlag);
    }

    /**
     * @param reminderFlag
     *            the mReminderFlag to set
     */
    public void setReminderFlag(boolean reminderFlag) {
        mReminderFlag = reminderFlag;

        Log.d(TAG, "setReminderFlag() mReminderFlag=" + mReminderFlag);
    }

    /**
     * @param ringerFlag
     *            the mRingerFlag to set
     */
    public void setRingerFlag(boolean ringerFlag) {
        mRingerFlag = ringerFlag;

        Log.d(TAG, "setRingerFlag() mRingerFlag=" + mRingerFlag);
    }

    public void setSelfDisconnect(boolean doneOptional) {

        // Stores the given value as is. Nothing else in this class reads it except
        // isSelfDisconnect.
        mIsSelfDisconnect = doneOptional;
    }

    /**
     * @param mTalkState
     *            the mTalkState to set
     */
    public void setTalkState(TALK_STATE mTalkState) {

        // Enum values compare by identity. Only a real change saves the old state and raises the
        // change flag. Example: from PSTN, setTalkState(INTERCOM) makes mBeforeTalkState PSTN and
        // the flag true. Repeating setTalkState(INTERCOM) leaves both unchanged.
        if ((this.mTalkState == mTalkState)) {
            ;
        } else {
            mBeforeTalkState = this.mTalkState;
            mChangeTalkStateFlag = true;
        }

        // Assigned after the old value has been saved, because mBeforeTalkState must hold the
        // state being left.
        this.mTalkState = mTalkState;

        // Logs all three related fields together so one line shows the full transition.
        Log.d(TAG, "setTalkState() mTalkState=" + this.mTalkState + " mBeforeTalkState=" + mBeforeTalkState + " mChangeTalkStateFlag=" + mChangeTalkStateFlag);

    }

    /**
     * @param tamAccessFlag
     *            the mTamAccessFlag to set
     */
    public void setTamAccessFlag(boolean tamAccessFlag) {
        mTamAccessFlag = tamAccessFlag;

        Log.d(TAG, "setTamAccessFlag() mTamAccessFlag=" + mTamAccessFlag);
    }

    /**
     * @param transactionFlag
     *            the mTransactionFlag to set
     */
    public void setTransactionFlag(boolean transactionFlag) {
        mTransactionFlag = transactionFlag;

        Log.d(TAG, "setTransactionFlag() mTransactionFlag=" + mTransactionFlag);
    }

    // for Debug
    @Override
    public String toString() {
        // Only the destination number is reported, and it is also logged on each call. A null
        // number prints as "mDestNumber:null".
        StringBuffer buf = new StringBuffer();
        Log.d(TAG, "mDestNumber:" + mDestNumber);

        return buf.append("mDestNumber:").append(mDestNumber).toString();
    }
}
