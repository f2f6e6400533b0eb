/*
 * Holds one call entry: an index, a display date string, the date in epoch milliseconds, and the
 * call type. `getTimeAgo` turns the millisecond value into a relative time label.
 */
package com.zennolor.jp.apcpbdhdcam.model.calllog;

import android.text.format.DateUtils;

public class CallLogDetail {

    private int    mBbicIdx;
    private String mIncomingDate;
    private long mIncomingDateLong;
    private int    mIncomingType;

    // ****************************************************************
    // setter
    // ****************************************************************
    public void callLogDetailListSet(int bbicIdx, String date, int type) {
        setBbicIdx(bbicIdx);
        setIncomingDate(date);
        setIncomingType(type);

    }

    public int getBbicIdx() {
        return mBbicIdx;
    }

    public String getIncomingDate() {
        return mIncomingDate;
    }

    public long getIncomingDateLong() {
        return mIncomingDateLong;
    }

    /**
     * Uses minute resolution with abbreviated wording, so a call a few minutes old reads like "5
     * min. ago", and anything under a minute reads as "0 min. ago".
     */
    public String getTimeAgo() {
        return (String) DateUtils.getRelativeTimeSpanString(mIncomingDateLong, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
    }
    public int getIncomingType() {
        return mIncomingType;
    }

    // ****************************************************************
    // setter
    // ****************************************************************
    public void setBbicIdx(int BbicIdx) {
        mBbicIdx = BbicIdx;
    }

    public void setIncomingDate(String incomingDate) {
        mIncomingDate = incomingDate;
    }
    public void setIncomingDateLong(long incomingDateLong) {
        mIncomingDateLong = incomingDateLong;
    }

    public void setIncomingType(int incomingType) {
        mIncomingType = incomingType;
    }

}
