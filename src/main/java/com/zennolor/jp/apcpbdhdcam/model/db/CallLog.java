/*
 * Reads, merges, inserts and updates rows of the device call log through CallLogUtility,
 * translating between the table's numeric type column and CALL_LOG_STATUS values. setContext must
 * run before any other public method, because every query and update goes through mContext's
 * ContentResolver. getCallLogData groups consecutive rows into CallLogData entries that can carry
 * several row ids. The update and delete methods then act on all of an entry's ids at once through
 * whereId. getCallLogRealData refreshes contact fields from IF_Contacts and writes back only the
 * ones that differ. mLastCallLog holds the entry whose duration updateCallLogTime may later
 * rewrite.
 */
package com.zennolor.jp.apcpbdhdcam.model.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.CallLogUtility;
import com.zennolor.jp.apcpbdhdcam.model.CALL_LOG_STATUS;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CallLog {
    private Context mContext;
    /**
     * WHERE clause per status, used by getCallLogData and deleteCallLog(CALL_LOG_STATUS).
     * MISSED_CALL covers both missed codes 3 and 5, and INCOMING_CALL includes them as well.
     */
    private Map<CALL_LOG_STATUS, String> mSelections = new EnumMap<CALL_LOG_STATUS, String>(CALL_LOG_STATUS.class);
    /**
     * Reverse lookup from the type column to a status, read by getStatus. Only codes 1, 2, 3 and 5
     * are mapped, so NON and MISSED_CALL never come out of a row, and any other code yields null.
     */
    private SparseArray<CALL_LOG_STATUS> mTypes = new SparseArray<CALL_LOG_STATUS>();
    private IF_Contacts mIfContacts = new IF_Contacts();
    /**
     * Entry set by setLastCallLog, or by insertCallLog when its isLastCallLogSave flag holds.
     * updateCallLogTime does nothing while it is null.
     */
    private CallLogData mLastCallLog = null;


    public CallLog(){
        mSelections.put(CALL_LOG_STATUS.NON, "");
        mSelections.put(CALL_LOG_STATUS.OUTGOING_CALL, "type IN (2)");
        mSelections.put(CALL_LOG_STATUS.INCOMING_CALL, "type IN (1, 3, 5)");
        mSelections.put(CALL_LOG_STATUS.MISSED_CALL, "type IN (3, 5)");
        mSelections.put(CALL_LOG_STATUS.MISSED_CALL_CHECKED, "type IN (5)");
        mSelections.put(CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED, "type IN (3)");

        mTypes.put(2, CALL_LOG_STATUS.OUTGOING_CALL);
        mTypes.put(1, CALL_LOG_STATUS.INCOMING_CALL);
        mTypes.put(3, CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED);
        mTypes.put(5, CALL_LOG_STATUS.MISSED_CALL_CHECKED);
    }

    public void setContext(Context context){
        mContext = context;
        mIfContacts.setContext(mContext);
    }

    public void setLastCallLog(CallLogData data){
        mLastCallLog = data;
    }

    public void clearLastCallLog(){
        mLastCallLog = null;
    }

    /**
     * Returns the rows matching status as CallLogData entries, newest first, or an empty list when
     * the query returns null or no rows. Example with rows sorted by date: number 1 type 3, number
     * 1 type 3, number 2 type 2 gives two entries. The first holds both ids through setAppendData,
     * plus only the newest row's name, photo and number fields.
     */
    public List<CallLogData> getCallLogData(CALL_LOG_STATUS status){
        CallLogData data = null;
        List<CallLogData> list = new ArrayList<CallLogData>();
        ContentResolver	contentResolver = mContext.getContentResolver();
        String projection[] = { "_id",
                                "number",
                                "date",
                                "duration",
                                "type",
                                "new",
                                "name",
                                "numbertype",
                                "numberlabel",
                                "lookup_uri",
                                "matched_number",
                                "normalized_number",
                                "photo_id",
                                "formatted_number",
                                "callerid"
                               };
        String selection     =  mSelections.get(status);
        String selectionArgs[] = null;
        String sortOrder     = "date DESC";

        // The first row always opens a new entry because data is still null and the condition
        // short-circuits, so these start values are never compared against it.
        String previousNumber = "";
        String previousCallerId = "";
        CALL_LOG_STATUS previousStatus = CALL_LOG_STATUS.NON;
        long id = 0;
        String number = "";
        long date = 0;
        int  time = 0;
        CALL_LOG_STATUS stat = null;
        String callerid = "";
        String name = "";
        long photoId = 0;
        int numberType = 0;
        String numberLabel = "";
        String lookupUri = "";
        String matchedNumber = "";
        String normalizedNumber = "";
        String formattedNumber = "";

        Cursor cursor = CallLogUtility.queryCalls(contentResolver, projection, selection, selectionArgs, sortOrder);

        if(cursor == null){
            return list;
        }

        if(cursor.getCount() <= 0){
            cursor.close();
            return list;
        }

        cursor.moveToFirst();

        do {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            number = cursor.getString(cursor.getColumnIndex("number"));
            date = cursor.getLong(cursor.getColumnIndex("date"));
            time = cursor.getInt(cursor.getColumnIndex("duration"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int newFlag = cursor.getInt(cursor.getColumnIndex("new"));
            // newFlag is passed, but getStatus looks only at type.
            stat = getStatus(type, newFlag);
            // Caller ids split a group only when they differ and one of them is a predefined
            // value. For example, "abcde" followed by "xyz" stays merged, while "abcde" followed
            // by "PrivateCaller" starts a new entry.
            callerid = cursor.getString(cursor.getColumnIndex("callerid"));
            // Consecutive rows with the same number, status and caller id are merged into one entry
            if(data == null || !previousNumber.equals(number)
               || isPredefinedCallIdChanged(previousCallerId, callerid) || previousStatus != stat){

                // A finished entry is added only when the next group starts, so the last group has
                // to be added after the loop ends.
                if(data != null){
                    list.add(data);
                }
                data = new CallLogData(id, number, stat, date, time, callerid);

                name = cursor.getString(cursor.getColumnIndex("name"));
                data.setName(name);

                photoId = cursor.getInt(cursor.getColumnIndex("photo_id"));
                data.setPhotoId(photoId);

                numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
                data.setNumberType(numberType);

                numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
                data.setNumberLabel(numberLabel);

                lookupUri = cursor.getString(cursor.getColumnIndex("lookup_uri"));
                data.setLookupUri(lookupUri);

                matchedNumber = cursor.getString(cursor.getColumnIndex("matched_number"));
                data.setMatchedNumber(matchedNumber);

                normalizedNumber = cursor.getString(cursor.getColumnIndex("normalized_number"));
                data.setNormalizedNumber(normalizedNumber);

                formattedNumber = cursor.getString(cursor.getColumnIndex("formatted_number"));
                data.setFormattedNumber(formattedNumber);

                // Only the group's first, newest row sets these, so later rows are compared
                // against that head row rather than against their immediate predecessor.
                previousStatus = stat;
                previousNumber = number;
                previousCallerId = callerid;
            } else {
                // A matching row only adds its id, status, date, duration and caller id; its name
                // and number columns are not read.
                data.setAppendData(id, stat, date, time, callerid);
            }
        }while(cursor.moveToNext());

        if(data != null){
            list.add(data);
        }
        cursor.close();

        return list;
    }

    /**
     * Looks up the contact for the entry's dial number and copies each differing field into both
     * the entry and a ContentValues. When no contact is found, a blank CallLogData is the
     * comparison target, so fields are reset to its values. Only if something changed are all of
     * the entry's rows updated, the change logged and the update flag set. Returns the same object
     * it was given.
     */
    public CallLogData getCallLogRealData(CallLogData data){
        CallLogData contactsData = mIfContacts.getContactsData(data.getDialNumber());
        if(contactsData == null){
            data.setContactsId(-1L);
            contactsData = new CallLogData(0L, "", null, 0L, 0, "");
        }

        ContentValues cv = new ContentValues();

        if(!data.getName().equals(contactsData.getName())){
            cv.put("name", contactsData.getName());
            data.setName(contactsData.getName());
        }

        if(data.getPhotoId() != contactsData.getPhotoId()){
            cv.put("photo_id", contactsData.getPhotoId());
            data.setPhotoId(contactsData.getPhotoId());
        }

        if(data.getNumberType() != contactsData.getNumberType()){
        	cv.put("numbertype", contactsData.getNumberType());
            data.setNumberType(contactsData.getNumberType());
        }

        if(!data.getNumberLabel().equals(contactsData.getNumberLabel())){
            cv.put("numberlabel", contactsData.getNumberLabel());
            data.setNumberLabel(contactsData.getNumberLabel());
        }

        if(!data.getLookupUri().equals(contactsData.getLookupUri())){
        	cv.put("lookup_uri", contactsData.getLookupUri());
            data.setLookupUri(contactsData.getLookupUri());
        }

        if(!data.getMatchedNumber().equals(contactsData.getMatchedNumber())){
            cv.put("matched_number", contactsData.getMatchedNumber());
            data.setMatchedNumber(contactsData.getMatchedNumber());
        }

        if(!data.getNormalizedNumber().equals(contactsData.getNormalizedNumber())){
            cv.put("normalized_number", contactsData.getNormalizedNumber());
            data.setNormalizedNumber(contactsData.getNormalizedNumber());
        }

        if(!data.getFormattedNumber().equals(contactsData.getFormattedNumber())){
            cv.put("formatted_number", contactsData.getFormattedNumber());
            data.setFormattedNumber(contactsData.getFormattedNumber());
        }
        data.setContactsId(contactsData.getContactsId());
        if(cv.size() > 0){
            // whereId covers every id held by the entry, so all merged rows receive the same
            // contact fields.
            int count = CallLogUtility.updateCalls(mContext.getContentResolver(), cv, whereId(data), null);
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATED:").append(count).append(" Data:");
            for(String key : cv.keySet()){
                sb.append("KEY[").append(key).append("]VALUE[").append(cv.getAsString(key)).append("]\n");
            }
            Log.d("CallLog", sb.toString());
            data.setUpdateFlgOn();
        }
        return data;
    }

    /**
     * Counts rows with type 3 and new = 1, returning 0 when the query returns null or no rows.
     */
    public int getNewMissedCallCount(){
        ContentResolver	contentResolver = mContext.getContentResolver();
        String projection[] = { "_id" };

        String selection = "type IN (3) AND new = 1";
        String selectionArgs[] = null;

        Cursor cursor = CallLogUtility.queryCalls(contentResolver, projection, selection, selectionArgs, null);

        int count = 0;

        if(cursor == null){
            return count;
        }

        if(cursor.getCount() <= 0){
            cursor.close();
            return count;
        }

        cursor.moveToFirst();
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    public String getPreviousDial(){
        return CallLogUtility.getLastOutgoingNumber(mContext);
    }

    /**
     * Inserts one row built from the entry's first status, duration and caller id, timestamped
     * with the current time. Entries with no data, or with status NON, INCOMING_CALL or
     * MISSED_CALL, insert nothing. The new row is then queried through the returned Uri so its _id
     * can be stored at index 0 before getCallLogRealData writes contact fields to it.
     */
    public void insertCallLog(CallLogData data){
        Uri uri = null;
        int type;
        if(data.getCount() <= 0){
            return;
        }

        // Type codes here mirror mTypes: OUTGOING_CALL to 2, MISSED_CALL_NOT_CHECKED to 3,
        // MISSED_CALL_CHECKED to 5.
        switch (data.getStatus(0)) {
        case NON:
            return;
        case OUTGOING_CALL:
            type = 2;
            break;
        case INCOMING_CALL:
            return;
        case MISSED_CALL_NOT_CHECKED:
            type = 3;
            break;
        case MISSED_CALL_CHECKED:
            type = 5;
            break;
        default:
            return;
        }
        uri = CallLogUtility.addCallLog(null, mContext,
                                        data.getDialNumber(),
                                        getPresentation(data.getDialNumber()),
                                        type,
                                        System.currentTimeMillis(),
                                        data.getTime(0),
                                        data.getCallerId(0));

        Cursor cursor = CallLogUtility.queryCalls(mContext.getContentResolver(),
                                       uri,
                                       new String[] { "_id" },
                                       null, null, "date DESC");
        if(cursor == null){
            return;
        }
        if(cursor.getCount() <= 0){
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        // The id must be set before getCallLogRealData runs, because its update finds the row
        // through whereId.
        data.setId(0, cursor.getLong(cursor.getColumnIndex("_id")));

        getCallLogRealData(data);

        if(data.isLastCallLogSave()){
            mLastCallLog = data;
        }
        cursor.close();
    }

    /**
     * Passes a null selection to deleteCalls. It then inserts 30 rounds of numbers 1, 2 and 3 with
     * types 1, 2 and 3, plus two more rows for number 4, for 92 rows in all.
     */
    public void createTestCallLog(){
        CallLogUtility.deleteCalls(mContext.getContentResolver(), null, null);
        for(int i = 0; i < 30; i++){
            createDebugDataA("1");
            createDebugDataB("2");
            createDebugDataC("3");
        }
        createDebugDataC("4");
        createDebugDataC("4");
    }

    public void deleteCallLog(CALL_LOG_STATUS type){
        CallLogUtility.deleteCalls(mContext.getContentResolver(), mSelections.get(type), null);
    }

    public void deleteCallLog(CallLogData callLog){
        CallLogUtility.deleteCalls(mContext.getContentResolver(), whereId(callLog), null);
    }

    /**
     * Only an entry whose first status is MISSED_CALL_NOT_CHECKED changes. All its rows get type
     * 5, which mTypes reads back as MISSED_CALL_CHECKED.
     */
    public void setCallLogChecked(CallLogData data){
        if(data.getStatus(0) != CALL_LOG_STATUS.MISSED_CALL_NOT_CHECKED){
            return;
        }

        if(data.getCount() <= 0){
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("type", 5);

        CallLogUtility.updateCalls(mContext.getContentResolver(), contentValues, whereId(data), null);
    }

    /**
     * Clears the new flag on every row that has it, which leaves getNewMissedCallCount nothing to
     * count.
     */
    public void updateAllNewOff(){
        ContentValues cv = new ContentValues();
        cv.put("new", 0);
        CallLogUtility.updateCalls(mContext.getContentResolver(), cv, "new = 1", null);
    }

    /**
     * Writes the entry's dial number into the number column of all its rows; null entries and
     * entries without rows are ignored.
     */
    public void updateCallLogDial(CallLogData data){
        if(data == null){
            return;
        }

        if(data.getCount() <= 0){
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("number", data.getDialNumber());
        CallLogUtility.updateCalls(mContext.getContentResolver(), contentValues, whereId(data), null);
    }

    public void updateCallLogStatus(CallLogData data, CALL_LOG_STATUS state){
        if(data == null){
            return;
        }

        if(data.getCount() <= 0){
            return;
        }

        int type = 0;
        ContentValues contentValues = new ContentValues();
        // Reverse of mTypes. NON and any other status, including MISSED_CALL, leave the rows
        // unchanged.
        switch(state){
        case OUTGOING_CALL:
            type = 2;
            break;
        case INCOMING_CALL:
            type = 1;
            break;
        case MISSED_CALL_CHECKED:
            type = 5;
            break;
        case MISSED_CALL_NOT_CHECKED:
            type = 3;
            break;
        case NON:
        default:
            return;
        }
        contentValues.put("type", type);
        CallLogUtility.updateCalls(mContext.getContentResolver(), contentValues, whereId(data), null);

    }

    /**
     * Writes time as the duration of every row of mLastCallLog, but only when it differs from that
     * entry's first stored duration. The entry's own stored time is left as it was.
     */
    public void updateCallLogTime(int time){
        if(mLastCallLog == null){
            return;
        }

        ContentValues cv = new ContentValues();
        if(mLastCallLog.getTime(0) != time){
            cv.put("duration", time);
        }
        if(cv.size() > 0){
            CallLogUtility.updateCalls(mContext.getContentResolver(), cv, whereId(mLastCallLog), null);
        }
    }

    /**
     * Returns 1 for any number; the argument is not read.
     */
    private int getPresentation(String dialNum){
        return 1;
    }

    private CALL_LOG_STATUS getStatus(int type, int newState){
        return mTypes.get(type);
    }

    /**
     * Exact, case-sensitive match against eight fixed strings; null is never predefined.
     */
    private boolean isPredefinedCallId(String callerId){
        if(callerId == null){
            return false;
        } else if(callerId.equals("PrivateCaller")) {
            return true;
        } else if(callerId.equals("OutOfArea")) {
            return true;
        } else if(callerId.equals("LongDistance")) {
            return true;
        } else if(callerId.equals("CoinPhone")) {
            return true;
        } else if(callerId.equals("International")) {
            return true;
        } else if(callerId.equals("CallerBlocked")) {
            return true;
        } else if(callerId.equals("Unavailable")) {
            return true;
        } else if(callerId.equals("Name_No.")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null ids count as empty strings. Equal ids never split a group; differing ids split it only
     * when at least one of them is predefined.
     */
    private boolean isPredefinedCallIdChanged(String callerId1, String callerId2){
        if(callerId1 == null){
            callerId1 = "";
        }
        if(callerId2 == null){
            callerId2 = "";
        }
        if(callerId1.equals(callerId2)){
            return false;
        } else if((isPredefinedCallId(callerId1)) || (isPredefinedCallId(callerId2))){
            return true;
        }
        return false;
    }

    // Builds an "_id IN (...)" clause from all stored ids, skipping -1
    private String whereId(CallLogData data){
        // Example: ids 10, -1 and 12 give "_id IN (10, 12)". When every id is -1, or there are
        // none, the string stays empty and no IN clause is built.
        String buf = "";
        for(int i = 0; i < data.getCount(); i++){
            long id = data.getId(i);
            if(id != -1L){
                if(TextUtils.isEmpty(buf)){
                    buf = String.valueOf(id);
                } else {
                    buf += ", " + String.valueOf(id);
                }
            }
        }
        if(!TextUtils.isEmpty(buf)){
            buf = "_id IN (" + buf + ")";
        }

        return buf;
    }

    /**
     * The three debug writers differ only in type code (1, 2 or 3) and duration. Each uses
     * presentation 1, the current time and caller id "abcde".
     */
    private void createDebugDataA(String dial){
        CallLogUtility.addCallLog(null, mContext,
                dial,
                1,
                1,
                System.currentTimeMillis(),
                10000,
                "abcde");
    }
    private void createDebugDataB(String dial){
        CallLogUtility.addCallLog(null, mContext,
                dial,
                1,
                2,
                System.currentTimeMillis(),
                1000,
                "abcde");
    }
    private void createDebugDataC(String dial){
        CallLogUtility.addCallLog(null, mContext,
                dial,
                1,
                3,
                System.currentTimeMillis(),
                1000,
                "abcde");
    }

}
