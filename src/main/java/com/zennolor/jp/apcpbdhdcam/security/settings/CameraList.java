/*
 * Wraps a base's camera-list JSON, tags it with the base id, and turns each "cameraArray" element
 * into a CameraInfo that carries that id. getCameraInfos and getCameraList both make this same
 * call.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraList extends JSONObject {

	public CameraList(String baseVianaId, String json) throws JSONException {
		super(json);
		put("baseVianaID", baseVianaId);
	}

	public CameraList(String baseVianaId, JSONObject json) throws JSONException {
		this(baseVianaId, json.toString());
	}

	public static CameraList create(String baseVianaId, JSONObject json) throws JSONException {
		return new CameraList(baseVianaId, json);
	}

	public String getBaseVianaId() {
		return optString("baseVianaID", "");
	}


	public CameraInfo [] getCameraInfos() { return getCameras(); }
	public CameraInfo [] getCameraList() { return getCameras(); }

	/**
	 * A missing array gives an empty result, but an element that isn't an object makes the whole
	 * call return null, so callers can get either.
	 */
	public CameraInfo [] getCameras() {
		try {
			List<CameraInfo>  listDataJson = new ArrayList<>();
			if (has("cameraArray")) {
				JSONArray json = getJSONArray("cameraArray");
				for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);
					listDataJson.add(CameraInfo.create(getBaseVianaId(), item));
				}
			}
			return listDataJson.toArray(new CameraInfo[0]);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
