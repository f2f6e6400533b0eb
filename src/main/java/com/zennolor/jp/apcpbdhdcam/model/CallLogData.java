/*
 * Collects the call-log entries for one dial number: each entry's id, status, date, duration and
 * caller id sit at the same index of five parallel lists, which the constructors and setAppendData
 * grow together, so getCount (the status list's size) counts entries. Indexed getters return a
 * fallback instead of failing when the index is at or past the count. Contact details such as
 * name, label, lookup URI and photo id are kept once per number through setters that turn null
 * into an empty string, and getTimeAgo formats the first entry's date.
 */
package com.zennolor.jp.apcpbdhdcam.model;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogData {
    /**
     * Returned by getId when the index has no entry.
     */
    public static final int NON_ID = -1;
    /**
     * Stored in place of a null caller id, and returned by getCallerId past the last entry.
     */
    public static final String NON_CALLER_ID = "";

    private String mDialNumber = ""; // number
    private List<CALL_LOG_STATUS> mStatus;
    private List<Long> mIds;
    private List<String> mCallerIds;
    private List<Long> mDates;
    private List<Integer> mTimes;

    private String mName = "";
    private int mNumberType = 0;
    private String mNumberLabel = "";
    private String mLookupUri = "";
    private String mMatchedNumber = "";
    private String mNormalizedNumber = "";
    private long mPhotoId = 0;

    private String mFormattedNumber = "";
    private boolean mIsUpdate = false;

    /**
     * Stays -1 until setContactsId assigns a value.
     */
    private long mContactsId = -1;

    /**
     * True unless the seven-argument constructor or setLastCallLogSave clears it.
     */
    private boolean mIsLastCallLogSave = true;

    /**
     * Starts every list with a single entry at index 0; a null callerId is stored as
     * NON_CALLER_ID, so getCallerId never returns null.
     */
    public CallLogData(long id, String number, CALL_LOG_STATUS status, long date, int time, String callerId) {
        mStatus = new ArrayList<CALL_LOG_STATUS>();
        mIds = new ArrayList<Long>();
        mCallerIds = new ArrayList<String>();
        mDates = new ArrayList<Long>();
        mTimes = new ArrayList<Integer>();

        mDialNumber = number;
        mDates.add(date);
        mTimes.add(time);
        mStatus.add(status);
        mIds.add(id);
        if (callerId == null) {
            callerId = NON_CALLER_ID;
        }
        mCallerIds.add(callerId);
    }

    /**
     * Same as the six-argument constructor but also sets the last-call-log-save flag.
     */
    public CallLogData(long id, String number, CALL_LOG_STATUS status, long date, int time, String callerId, boolean isLastCallLogSave) {
        mStatus = new ArrayList<CALL_LOG_STATUS>();
        mIds = new ArrayList<Long>();
        mCallerIds = new ArrayList<String>();
        mDates = new ArrayList<Long>();
        mTimes = new ArrayList<Integer>();

        mDialNumber = number;
        mDates.add(date);
        mTimes.add(time);
        mStatus.add(status);
        mIds.add(id);
        if (callerId == null) {
            callerId = NON_CALLER_ID;
        }
        mCallerIds.add(callerId);
        mIsLastCallLogSave = isLastCallLogSave;
    }

    public String getCallerId(int index) {
        // Checks only the upper bound: with two entries, index 2 returns NON_CALLER_ID instead of
        // throwing.
        if (getCount() <= index) {
            return NON_CALLER_ID;
        }

        return mCallerIds.get(index);
    }

    public long getContactsId() { return mContactsId; }

    public int getCount() {
        return mStatus.size();
    }

    public long getDate(int index) {
        if (getCount() <= index) {
            return 0;
        }
        return mDates.get(index);
    }

    public String getDialNumber() {
        return mDialNumber;
    }

    public String getFormattedNumber() {
        return mFormattedNumber;
    }

    public long getId(int index) {
        if (getCount() <= index) {
            return NON_ID;
        }
        return mIds.get(index);
    }

    public String getLookupUri() { return mLookupUri; }

    public String getMatchedNumber() { return mMatchedNumber; }

    public String getName() { return mName; }

    public String getNormalizedNumber() { return mNormalizedNumber; }

    public String getNumberLabel() { return mNumberLabel; }

    public int getNumberType() { return mNumberType; }

    public long getPhotoId() { return mPhotoId; }

    public CALL_LOG_STATUS getStatus(int index) {
        if (getCount() <= index) {
            return CALL_LOG_STATUS.NON;
        }

        return mStatus.get(index);
    }

    public int getTime(int index) {
        if (getCount() <= index) {
            return 0;
        }
        return mTimes.get(index);
    }

    /**
     * Uses only entry 0, measured against the current clock at minute resolution with abbreviated
     * units.
     */
    public String getTimeAgo() {
        return (String) DateUtils.getRelativeTimeSpanString(
                (Long) mDates.get(0),
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    public boolean isLastCallLogSave() {
        return mIsLastCallLogSave;
    }

    public boolean isUpdate() {
        return mIsUpdate;
    }

    /**
     * Appends one entry across all five lists at the next index; after the constructor it lands at
     * index 1 and getCount becomes 2.
     */
    public void setAppendData(long id, CALL_LOG_STATUS status, long date, int time, String callerId) {
        mStatus.add(status);
        mIds.add(id);
        mDates.add(date);
        mTimes.add(time);
        if (callerId == null) {
            callerId = NON_CALLER_ID;
        }
        mCallerIds.add(callerId);
    }

    public void setContactsId(long id) { mContactsId = id; }

    public void setDialNumber(String number) {
        mDialNumber = number;
    }

    public void setFormattedNumber(String formattedNumber) {
        if (formattedNumber == null) {
            formattedNumber = "";
        }
        mFormattedNumber = formattedNumber;
    }

    /**
     * Replaces the id at an existing index; List.set throws IndexOutOfBoundsException when index
     * is not below getCount.
     */
    public void setId(int index, long id) {
        mIds.set(index, id);
    }

    public void setLastCallLogSave(boolean isLastCallLogSave) {
        mIsLastCallLogSave = isLastCallLogSave;
    }

    public void setLookupUri(String lookupUri) {
        if (lookupUri == null) {
            lookupUri = "";
        }
        mLookupUri = lookupUri;
    }

    public void setMatchedNumber(String matchedNumber) {
        if (matchedNumber == null) {
            matchedNumber = "";
        }
        mMatchedNumber = matchedNumber;
    }

    public void setName(String name) {
        if (name == null) {
            name = "";
        }
        mName = name;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        if (normalizedNumber == null) {
            normalizedNumber = "";
        }
        mNormalizedNumber = normalizedNumber;
    }

    public void setNumberLabel(String numberLabel) {
        if (numberLabel == null) {
            numberLabel = "";
        }
        mNumberLabel = numberLabel;
    }

    public void setNumberType(int type) {
        mNumberType = type;
    }

    public void setPhotoId(long photoId) { mPhotoId = photoId; }

    /**
     * Drops every stored duration and keeps one, so afterward only index 0 holds a duration
     * whatever getCount reports.
     */
    public void setTime(int time) {
        mTimes.clear();
        mTimes.add(time);
    }

    /**
     * One-way flag: no method of this class sets mIsUpdate back to false.
     */
    public void setUpdateFlgOn() {
        mIsUpdate = true;
    }
}
