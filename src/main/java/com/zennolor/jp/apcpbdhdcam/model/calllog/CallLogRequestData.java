/*
 * A shared holder for the call log request bodies; the delete flow writes `mCallLogDel` before it
 * sends a request.
 */
package com.zennolor.jp.apcpbdhdcam.model.calllog;

import org.json.JSONObject;

public class CallLogRequestData {

    /**
     * Created eagerly, so the null check in `getInstance` only matters if the field is ever set to
     * null.
     */
    private static CallLogRequestData instance = new CallLogRequestData();

    public JSONObject mCallLogGet = new JSONObject();
    public JSONObject mCallLogDel = new JSONObject();

    public static CallLogRequestData getInstance() {
        if( instance == null ) {
            instance = new CallLogRequestData();
        }
        return instance;
    }

    /**
     * Each clear method replaces the field with a new empty object, so code still holding the old
     * object keeps its contents.
     */
    void DataClearmCallLogGet() {
        this.mCallLogGet = new JSONObject();
    }
    void DataClearmmCallLogDel() {
        this.mCallLogDel= new JSONObject();
    }
    void allDataClear() {
        this.mCallLogGet = new JSONObject();
        this.mCallLogDel = new JSONObject();
    }

}
