/*
 * Wraps a response body as a JSON object whose getters read fields from its nested data object. If
 * data is missing or not an object, number getters return -1 (imageNo returns 0), text getters
 * return null and presence checks return false. A missing field inside an existing data object
 * gives 0 or an empty string instead, so -1 or null signals an absent data object.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData extends JSONObject {


    private ResponseData(String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    /**
     * Throws JSONException when the text is not a JSON object. The constructor is private, so
     * parse is the only way to create an instance.
     */
    public static ResponseData parse(String jsonResponse) throws JSONException {
        return new ResponseData(jsonResponse);
    }

    public JSONObject getData() throws JSONException {
        return getJSONObject("data");
    }

    public int getState() {
        try {
            return getData().optInt("state");
        } catch (JSONException e) {
            return -1;
        }
    }

    public String getTime() {
        try {
            return getData().optString("time");
        } catch (JSONException e) {
            return null;
        }
    }


    public int getDeviceNo() {
        try {
            return getData().optInt("deviceNo");
        } catch (JSONException e) {
            return -1;
        }
    }

    public String getDeviceName() {
        try {
            return getData().optString("deviceName");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Lets callers tell an absent imageNo from a real 0, since getImageNo returns 0 in both cases.
     */
    public boolean hasImageNo() {
        try {
            return getData().has("imageNo");
        } catch (JSONException e) {
            return false;
        }
    }
    public int getImageNo() {
        try {
            return getData().optInt("imageNo");
        } catch (JSONException e) {
            return 0;
        }
    }

    public boolean hasImageFilePath() {
        try {
            return getData().has("imageFilePath");
        } catch (JSONException e) {
            return false;
        }
    }
    public String getImageFilePath() {
        try {
            return getData().optString("imageFilePath");
        } catch (JSONException e) {
            return null;
        }
    }

    public String getBsMacAddress() {
        try {
            return getData().optString("bsMacAddress");
        } catch (JSONException e) {
            return null;
        }
    }

    public String getBsName() {
        try {
            return getData().optString("bsName");
        } catch (JSONException e) {
            return null;
        }
    }

}
