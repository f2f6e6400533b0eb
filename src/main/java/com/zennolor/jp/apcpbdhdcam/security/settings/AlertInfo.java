package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the other wrappers here, this one carries no base ID.
 */
public class AlertInfo extends JSONObject {

	public AlertInfo(String json) throws JSONException {
		super(json);
	}

	public static AlertInfo create(String json) throws JSONException {
		return new AlertInfo(json);
	}

	/**
	 * A missing or non-object "point" logs a warning and gives 0, the same value as a missing "X".
	 */
	public int getPointX() {
		JSONObject point = optJSONObject("point");
		if (point == null) {
			CameraLogger.logWarn("JSON parse error: point");
			return 0;
		}
		return  point.optInt("X", 0);
	}

	public int getPointY() {
		JSONObject point = optJSONObject("point");
		if (point == null) {
			CameraLogger.logWarn("JSON parse error: point");
			return 0;
		}
		return  point.optInt("Y", 0);
	}

	/**
	 * Gives -1 when "reason" is absent.
	 */
	public int getReason() {
		return  optInt("reason", -1);
	}

	// The pan-tilt position under the names callers use: pan is X, tilt is Y.
	public int getPan() { return getPointX(); }
	public int getTilt() { return getPointY(); }

	// The smartphone id in the base that owns the alert setting (the id the deregistration sends as
	// "smartphoneID"); -1 when absent.
	public int getOwnerNumber() { return optInt("smartphoneID", -1); }
}
