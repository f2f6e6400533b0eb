/*
 * Turns a call log JSON response into a list of caller groups. The constructor walks
 * `data.incomingDateList` in order. An entry that matches the one before it on type and number is
 * added as one more detail of the latest group; any other entry starts a new `CallLogListData`
 * group. Each entry's date has its year replaced by the current year before it is parsed into a
 * `CallLogDetail`. An entry that fails to parse is reported with `printStackTrace` rather than
 * thrown.
 */
package com.zennolor.jp.apcpbdhdcam.model.calllog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogDataSecurity {

    /**
     * The JSON constructor never fills these scalar fields; they only ever hold values passed to
     * the setters.
     */
    private String                  mDate;
    private int                     mKind;
    private String                  mName;
    private String                  mNumber;
    private int                     mIndex;
    private int                     mBbicIdx;
    private ArrayList<CallLogListData> mCallerList;

    /**
     * `mCallerList` stays null with this constructor until `setCallList` is called.
     */
    public CallLogDataSecurity() {
        super();
    }

    /**
     * The list is created before the null checks, so a null `data`, a missing `data` object or a
     * missing `incomingDateList` all give an empty list.
     */
    public CallLogDataSecurity(JSONObject data) throws JSONException {
        mCallerList = new ArrayList<CallLogListData>();
        if(data==null) return;

        JSONObject data2 = data.optJSONObject("data");
        if(data2==null) return;

        JSONArray  list = data2.optJSONArray("incomingDateList");
        if(list==null) return;
        int len = list.length();
        CallLogDetail detail=null;
        for(int i=0; i<len;i++){
            // The first entry has no previous entry to compare with, so it always opens a group.
            if(i==0){
                setCallLogListData(list.getJSONObject(i));
                continue;
            }
            int type =  list.getJSONObject(i).getInt("incomingType");
            int type2 =  list.getJSONObject(i-1).getInt("incomingType");
            String num =  list.getJSONObject(i).getString("incomingNumber");
            String num2 =  list.getJSONObject(i-1).getString("incomingNumber");
            String name =  list.getJSONObject(i).getString("incomingName");
            String name2 =  list.getJSONObject(i-1).getString("incomingName");
            // The second clause can never be true here, because the number must already equal the
            // previous one. So the rule is: same type, same number, and not an empty number paired
            // with a changed name. Two entries with number "" and names "X" then "Y" therefore
            // make two groups.
            if( !( (num.equals("") && !name.equals(name2)) || (name.equals("") && !num.equals(num2)) )
                    && (type==type2 && num.equals(num2)) ) {
                detail = setCallLogDetail(list.getJSONObject(i));
                // The detail joins the group that was added last, which is the group holding the
                // previous entry.
                ArrayList<CallLogDetail> detailList = mCallerList.get(mCallerList.size() - 1).getDetailList();
                detailList.add(detail);
            }else{
                setCallLogListData(list.getJSONObject(i));
            }
        }
    }

    /**
     * Keeps characters 4 to 18 of a "yyyy-MM-dd HH:mm:ss" string, which is "-MM-dd HH:mm:ss", and
     * puts the current year in front. A string shorter than 19 characters throws, and
     * `setCallLogDetail` catches it.
     */
    private String convertIncomingDate(String strWk ){
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR))+strWk.substring(4,19);
    }
    /**
     * When parsing fails, the last fallback is midnight on 1 January of the current year in the
     * default time zone; the method returns null only if that also fails.
     */
    private Date parseSimpleDateFormat(String dateStr){

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=null;
        try {
            date = format.parse(dateStr);
        }catch (ParseException e){
            String strWk = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            try{
                dateStr.toString();
                date = format.parse(strWk+"strWk.substring(4,19)");
                return date;
            }catch (ParseException e2){
                strWk = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                try{
                    date = format.parse(strWk+"-01-01 00:00:00");
                }catch (ParseException e3){
                    date = null;
                }
            }
        }
        return date;
    }
    /**
     * Fields are set in order, so a missing key or a null date stops filling at that point. The
     * partly filled detail is still returned.
     */
    private CallLogDetail setCallLogDetail(JSONObject data2){
        CallLogDetail detail = new CallLogDetail();
        try {
            int idx = data2.getInt("bbicIndex");
            detail.setBbicIdx(idx);
            String dt = data2.getString("incomingDate");
            Date date = parseSimpleDateFormat(convertIncomingDate(dt));
            detail.setIncomingDate(date.toString());
            detail.setIncomingDateLong(date.getTime());
            detail.setIncomingType(data2.getInt("incomingType"));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
    /**
     * Opens a new group whose detail list starts with this entry's detail. If any key is missing,
     * no group is added.
     */
    private void setCallLogListData(JSONObject data) {
        try {
            CallLogDetail detail = setCallLogDetail(data);
            ArrayList<CallLogDetail> detailList = new ArrayList<CallLogDetail>();
            detailList.add(detail);
            CallLogListData callLog = new CallLogListData();
            callLog.callLogListDataSet(data.getInt("bbicIndex"), data.getString("incomingName"),
                    data.getString("incomingNumber"), detailList);

            mCallerList.add(callLog);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getBbicIdx() {
        return mBbicIdx;
    }

    /**
     * Returns the live list, so changes made by callers show up in this object.
     */
    public ArrayList<CallLogListData> getCallList() {
        return mCallerList;
    }

    public String getDate() {
        return mDate;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getKind() {
        return mKind;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    // ****************************************************************
    // setter
    // ****************************************************************
    public void setBbicIdx(int BbicIdx) {
        mBbicIdx = BbicIdx;
    }

    public void setCallList(ArrayList<CallLogListData> callerList) {
        mCallerList = callerList;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setKind(int kind) {
        mKind = kind;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

}
