/*
 * Carries a ViaNa id and status in plain fields, not in its own JSON content, and builds a
 * separate JSON object holding only the id under basevianaid.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class ViaNaPayload extends JSONObject {

    private String viaNaId;
    private String status;


    public ViaNaPayload() {

    }

    public ViaNaPayload(String viaNaId) {
        this.viaNaId = viaNaId;
        this.status = "0";
    }

    /**
     * Builds a JSON object holding only the base ViaNa id.
     */
    public org.json.JSONObject toBaseViaNaJson(){
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            // Putting a null id, as after the no-argument constructor, leaves the object empty.
            obj.put("basevianaid",this.viaNaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
