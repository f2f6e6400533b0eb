/*
 * Wraps one detection area's JSON object. Built from JSON, it also gets a "baseVianaID" key. Each
 * read* or get* accessor pulls one value with an opt* default, caches it in a field and returns
 * it. The four-argument constructor fills those fields directly and leaves the JSON empty. On such
 * an instance a read* call returns the JSON default (0, "" or false) and overwrites the cached
 * field, so getPositionNo returns 0 after readPositionNo. The enabled flag lives only in memory
 * and is never read from JSON.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity class to handle the JSON data of detection area in atomic level.
 */

public class DetectionArea extends JSONObject {
    private JSONArray motionCountMonth;
    private JSONArray actionLogDetectArea;
    public String name;
    private int pointX, pointY;
    private int positionNo;
    private boolean set;
    private boolean enabled = false;
    private long timestamp;

    public DetectionArea() {

    }

    public DetectionArea(int position, boolean hasArea, String name, long timestamp) {
        this.positionNo = position;
        this.set = hasArea;
        this.name = name;
        this.timestamp = timestamp;
    }

    /**
     * Parses the text through the JSONObject constructor, which throws JSONException on malformed
     * input, then adds the baseVianaID key to the parsed copy.
     */
    public DetectionArea(String baseVianaId, String data) throws JSONException {
        super(data);
        this.put("baseVianaID", baseVianaId);
    }

    public DetectionArea(String baseVianaId, JSONObject data) throws JSONException {
        // Goes through toString and a fresh parse, so the new object holds its own copy of the
        // values and never shares maps with the caller's data.
        this(baseVianaId, data.toString());
    }

    public static DetectionArea fromJson(String baseVianaId, JSONObject data) throws JSONException {
        return new DetectionArea(baseVianaId, data);
    }

    /**
     * optInt yields 0 when "positionNo" is missing or not numeric, and the result replaces the
     * value that getPositionNo returns.
     */
    public int readPositionNo() {
        positionNo = this.optInt("positionNo");
        return positionNo;
    }

    public void setEnabled(boolean isEnable) {
        this.enabled = isEnable;
    }

    public int getPositionNo() {
        return positionNo;
    }

    public String readName() {
        name = this.optString("name");
        return name;
    }

    public boolean readIsSet() {
        set = this.optBoolean("isSet");
        return set;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * X sits in a nested "point" object. With no such object, this logs a warning, returns 0 and
     * leaves pointX unchanged.
     */
    public int readPointX() {
        JSONObject o = this.optJSONObject("point");
        if (o == null) {
            CameraLogger.logWarn("JSON parse error: point");
            return 0;
        }
        pointX = o.optInt("X");
        return pointX;
    }

    public int readPointY() {
        JSONObject o = this.optJSONObject("point");
        if (o == null) {
            CameraLogger.logWarn("JSON parse error: point");
            return 0;
        }
        pointY = o.optInt("Y");
        return pointY;
    }

    public JSONArray getMotionCountMonth() {
        motionCountMonth = this.optJSONArray("motionCountMonth");
        return motionCountMonth;
    }

    /**
     * This key starts with a capital letter, unlike the others. optJSONArray returns null when the
     * key is absent or holds no array.
     */
    public JSONArray getActionLogDetectArea() {
        actionLogDetectArea = this.optJSONArray("ActionLogDetectArea");
        return actionLogDetectArea;
    }
}
