/*
 * Holds a plan and state read from "paying_plan" and "paying_state", defaulting to "" and -1 when
 * absent or built without JSON.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.model;

import org.json.JSONObject;

public class PayingInfo {
    private String plan = "";
    private int state = -1;
    public PayingInfo () {
    }

    public PayingInfo (JSONObject data) {
        plan = data.optString("paying_plan", "");
        state = data.optInt("paying_state", -1);
    }

    public String getPlan () {
        return plan;
    }

    public int getState () {
        return state;
    }
}
