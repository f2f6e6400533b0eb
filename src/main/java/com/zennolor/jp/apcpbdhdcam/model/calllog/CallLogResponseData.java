/*
 * A shared holder for the latest call log replies. `CallLogModelInterface` stores each good fetch
 * reply in `mCallLogGet` and resets that field when a fetch fails.
 */
package com.zennolor.jp.apcpbdhdcam.model.calllog;

import org.json.JSONObject;

public class CallLogResponseData {

    private static CallLogResponseData instance = new CallLogResponseData();
    public JSONObject mCallLogResourceRelease = new JSONObject();

    /**
     * Assigned directly from the network callback, so it holds the reply object itself, including
     * its "result" header.
     */
    public JSONObject mCallLogGet = new JSONObject();
    public JSONObject mCallLogDel = new JSONObject();

    public static CallLogResponseData getInstance() {
        if( instance == null ) {
            instance = new CallLogResponseData();
        }
        return instance;
    }

    /**
     * Package-private, unlike the single-field clear methods below, which other packages can call.
     */
    void allDataClear() {
        this.mCallLogResourceRelease = new JSONObject();
        this.mCallLogGet = new JSONObject();
        this.mCallLogDel = new JSONObject();
    }

    public void dataClearCallLogResourceRelease(){
        this.mCallLogResourceRelease = new JSONObject();
    }
    /**
     * Replaces the field rather than emptying it, so a reader that already holds the previous
     * reply is not affected.
     */
    public void dataClearmCallLogGet(){
        this.mCallLogGet = new JSONObject();
    }
    public void dataClearmmCallLogDel(){
        this.mCallLogDel= new JSONObject();
    }


}
