/*
 * One caller group: an index, a name and a number, contact flags, a photo id, and the list of that
 * caller's individual calls. Groups sort by index alone, while `equals` and `hashCode` compare
 * every field.
 */
package com.zennolor.jp.apcpbdhdcam.model.calllog;

import java.util.ArrayList;

public class CallLogListData implements Comparable<CallLogListData>{

    private boolean                        mExistInContact;
    private String                        mIncomingName;
    private String                        mIncomingNumber;
    private int                            mIndex;
    private long                           mPhotoId;
    /**
     * Starts out empty; `setDetailList` and `callLogListDataSet` replace it with the caller's own
     * list object, not a copy.
     */
    private ArrayList<CallLogDetail> mDetailList = new ArrayList<CallLogDetail>();
    public boolean mIsConvContacts = false;

    // ****************************************************************
    // setter
    // ****************************************************************
    public void callLogListDataSet(int idx, String name, String number, ArrayList<CallLogDetail> detailList) {
        setIndex(idx);
        setName(name);
        setNumber(number);
        setDetailList(detailList);
    }

    /**
     * Sorts in ascending index order. Two groups with the same index compare as 0 even when
     * `equals` is false, so sorted collections treat them as duplicates.
     */
    @Override
    public int compareTo(CallLogListData another) {
        //比較して順位付け
        return this.mIndex - another.mIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallLogListData data = (CallLogListData) o;

        if (mIndex != data.mIndex) return false;
        if (mPhotoId != data.mPhotoId) return false;
        if (mExistInContact != data.mExistInContact) return false;
        if (mIsConvContacts != data.mIsConvContacts) return false;
        if (mIncomingName != null ? !mIncomingName.equals(data.mIncomingName) : data.mIncomingName != null)
            return false;
        if (mIncomingNumber != null ? !mIncomingNumber.equals(data.mIncomingNumber) : data.mIncomingNumber != null)
            return false;
        // `CallLogDetail` does not override `equals`, so the detail lists match only when they
        // hold the same detail instances in the same order.
        return !(mDetailList != null ? !mDetailList.equals(data.mDetailList) : data.mDetailList != null);

    }

    public boolean existInContact() {
        return mExistInContact;
    }

    public ArrayList<CallLogDetail> getDetailList() {
        return mDetailList;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mIncomingName;
    }

    public String getNumber() {
        return mIncomingNumber;
    }

    public long getPhotoId(){
        return mPhotoId;
    }

    /**
     * Folds each field in with the usual multiplier of 31, so the hash agrees with `equals`. The
     * long photo id is reduced to an int by XOR-ing its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = mIndex;
        result = 31 * result + (mIncomingName != null ? mIncomingName.hashCode() : 0);
        result = 31 * result + (mIncomingNumber != null ? mIncomingNumber.hashCode() : 0);
        result = 31 * result + (int) (mPhotoId ^ (mPhotoId >>> 32));
        result = 31 * result + (mExistInContact ? 1 : 0);
        result = 31 * result + (mDetailList != null ? mDetailList.hashCode() : 0);
        result = 31 * result + (mIsConvContacts ? 1 : 0);
        return result;
    }

    public boolean isConvContacts() {
        return mIsConvContacts;
    }

    public void setConvContacts(boolean convContacts) {
        this.mIsConvContacts = convContacts;
    }

    // ****************************************************************
    // setter
    // ****************************************************************
    public void setDetailList(ArrayList<CallLogDetail> detailList) {
        mDetailList = detailList;
    }

    public void setExistInContact(boolean existInContact) {
        mExistInContact = existInContact;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setName(String name) {
        mIncomingName = name;
    }

    public void setNumber(String number) {
        mIncomingNumber = number;
    }

    public void setPhotoId(long photoId){ mPhotoId = photoId; }




}
