/*
 * Wraps one camera's JSON record from a base and tags it with that base's id under "baseVianaID".
 * The id is passed on to each preset entry and is used to look up the base's name and connection
 * state in the CameraSettings and NetworkController singletons. Field readers fall back to
 * defaults instead of throwing. The nested "geoFence", "lullaby" and "diga" objects are read with
 * getJSONObject, and its JSONException is caught and turned into a fixed fallback. The status and
 * battery helpers turn codes into Android resource ids, with 0 meaning none.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.DetectionArea;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraInfo extends JSONObject {

	/**
	 * Parses the text, then overwrites any "baseVianaID" it held with the given id.
	 */
	public CameraInfo(String baseVianaId, String json) throws JSONException {
		super(json);
		put("baseVianaID", baseVianaId);
	}

	public CameraInfo(String baseVianaId, JSONObject json) throws JSONException {
		this(baseVianaId, json.toString());
	}

	public static CameraInfo create(String baseVianaId, JSONObject json) throws JSONException {
		return new CameraInfo(baseVianaId, json);
	}

	/**
	 * Each element becomes a DetectionArea tagged with this camera's base id. A missing array
	 * yields an empty result. An element that isn't an object throws, and the catch drops every
	 * area read so far, again returning an empty array.
	 */
	public DetectionArea[] getPresetPositions() {
		List<DetectionArea> listDataJson = new ArrayList<>();
		try {
			if (has("presetPositionArray")) {
				JSONArray json = getJSONArray("presetPositionArray");
				for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);
					listDataJson.add(DetectionArea.fromJson(getBaseVianaId(), item));
				}
			}
			return listDataJson.toArray(new DetectionArea[0]);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return new DetectionArea[0];
	}

	/**
	 * A missing or non-object "geoFence" makes getJSONObject throw, which is logged and returns 0;
	 * an object without "range" also reads 0.
	 */
	public int getGeoFenceRange() {
		JSONObject geoFenceData = null;
		try {
			geoFenceData = getJSONObject("geoFence");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return geoFenceData.optInt("range");
	}

	/**
	 * Returns 999 when "geoFence" is missing, has no "areaPosition", or holds an empty latitude
	 * string; 999 lies outside any real latitude, so it can't be mistaken for a position.
	 */
	public double getGeoFenceLatitude() {
		JSONObject geoFenceData = null;
		try {
			geoFenceData = getJSONObject("geoFence");
			if (geoFenceData != null && geoFenceData.has("areaPosition")) {
				JSONObject areaPosition = geoFenceData.optJSONObject("areaPosition");
				String latitude = "";
				if (areaPosition != null) {
					latitude = areaPosition.optString("latitude");
					if (!TextUtils.isEmpty(latitude)) {
						return Double.parseDouble(latitude);
					}
				}
				return 999;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 999;
	}

	/**
	 * Same path as getGeoFenceLatitude but for "longitude", with 999 in each missing case.
	 */
	public double getGeoFenceLongitude() {
		JSONObject geoFenceData = null;
		try {
			geoFenceData = getJSONObject("geoFence");
			if (geoFenceData != null && geoFenceData.has("areaPosition")) {
				JSONObject areaPosition = geoFenceData.optJSONObject("areaPosition");
				String longitude = "";
				if (areaPosition != null) {
					longitude = areaPosition.optString("longitude");
					if (!TextUtils.isEmpty(longitude)) {
						return Double.parseDouble(longitude);
					}
				}
				return 999;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 999;
	}

	/**
	 * Returns null, not an empty array, when "geoFence" or its "smartphoneID" array is missing or
	 * of the wrong type; getTerminalNumbers passes the same null on.
	 */
	public JSONArray getGeoFenceSmartphoneIds(){
		JSONObject geoFenceData = null;
		try {
			geoFenceData = getJSONObject("geoFence");
			if (geoFenceData != null) {
				return geoFenceData.getJSONArray("smartphoneID");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getUsageTimer() {
		return optInt("usageTimer", 0);
	}

	/**
	 * When "lullaby" is absent the readers fall back to -1 for the number, 0 for play time and 1
	 * for volume, the same values used when the object exists but lacks the field.
	 */
	public int getLullabyNo() {
		JSONObject lullabyData = null;
		try {
			lullabyData = getJSONObject("lullaby");
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		return lullabyData.optInt("lullabyNo", -1);
	}

	public int getLullabyPlayTime() {
		JSONObject lullabyData = null;
		try {
			lullabyData = getJSONObject("lullaby");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return lullabyData.optInt("playTime");
	}

	public int getLullabyPlayVolume() {
		JSONObject lullabyData = null;
		try {
			lullabyData = getJSONObject("lullaby");
		} catch (JSONException e) {
			e.printStackTrace();
			return 1;
		}
		return lullabyData.optInt("playVolume", 1);
	}

	public int getLocalDownloadPort() {
		return optInt("localDownloadPort", 8082);
	}

	/**
	 * Returns the stored array itself when present, else a new empty one, so isPresetChanged never
	 * gets null from it.
	 */
	public JSONArray getPresetPositionArray() {
		JSONArray strings = new JSONArray();
		try {
			if (has("presetPositionArray")) {
				strings = getJSONArray("presetPositionArray");
				CameraLogger.logTrace("Data preset getPresetPositionArray : " + strings.toString());
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return strings;
	}

	/**
	 * Wraps each preset as a CameraInfo only to read its fields, and returns the thumbnailIndex of
	 * the first preset whose positionNo equals area. A preset lacking positionNo counts as
	 * position 0, so area 0 can match it. No match, no array or a malformed element gives 0.
	 */
	public long getThumbnailIndexAt(int area) {
		CameraInfo [] list = null;
		try {
			List<CameraInfo>  listDataJson = new ArrayList<>();
			if (has("presetPositionArray")) {
				JSONArray json = getJSONArray("presetPositionArray");
				for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);
					listDataJson.add(CameraInfo.create(getBaseVianaId(), item));
				}
			}
			list = listDataJson.toArray(new CameraInfo[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (list != null) {
			for (CameraInfo data : list) {
				int positionNo = data.optInt("positionNo", 0);
				if (positionNo == area) {
					long thumbnail = data.optLong("thumbnailIndex", 0);
					CameraLogger.logTrace("resetPositionArray thumbnailIndex: " + thumbnail);
					return thumbnail;
				}
			}
		}
		return 0;
	}

	/**
	 * Same scan as getThumbnailIndexAt, returning the first matching preset's isSet flag, or false
	 * when nothing matches.
	 */
	public boolean isPositionSet(int area) {
		CameraInfo [] list = null;
		try {
			List<CameraInfo>  listDataJson = new ArrayList<>();
			if (has("presetPositionArray")) {
				JSONArray json = getJSONArray("presetPositionArray");
				for (int i = 0; i < json.length(); i++) {
					JSONObject item = json.getJSONObject(i);
					listDataJson.add(CameraInfo.create(getBaseVianaId(), item));
				}
			}
			list = listDataJson.toArray(new CameraInfo[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (list != null) {
			for (CameraInfo data : list) {
				int positionNo = data.optInt("positionNo", 0);
				if (positionNo == area) {
					boolean isSet = data.optBoolean("isSet", false);
					CameraLogger.logTrace("resetPositionArray isSet: " + isSet);
					return isSet;
				}
			}
		}
		return false;
	}


	/**
	 * check changed preset data
	 *
	 * @return true : changed
	 */
	public boolean isPresetChanged(JSONArray strings) {
		// Compares serialized text, so equal content with different key order counts as changed; a
		// null argument returns false before any comparison.
		JSONArray stringsData = getPresetPositionArray();
		if (strings == null) {
			return false;
		}
		if (stringsData == null) {
			return false;
		}
		CameraLogger.logTrace("Data preset stringsData : " + stringsData.toString());
		CameraLogger.logTrace("Data preset stringsPreData : " + strings.toString());
		boolean changed = !stringsData.toString().equals(strings.toString());
		CameraLogger.logTrace("Data preset changed : " + changed);
		return changed;
	}

	public String getBaseVianaId() {
		return optString("baseVianaID", "");
	}

	/**
	 * Looks the name up in CameraSettings by the stored id; an empty id or no record there gives
	 * "".
	 */
	public String getBaseName() {
		String baseVianaId = getBaseVianaId();
		if (TextUtils.isEmpty(baseVianaId))
			return "";
		BaseInformation baseInfo = CameraSettings.getInstance().getBaseInformationData(baseVianaId);
		if (baseInfo != null)
			return baseInfo.getBaseName();
		return "";
	}

	/**
	 * Check connection status
	 *
	 * @return true - connected
	 */
	public boolean isConnected() {
		// An empty id counts as not connected without asking NetworkController.
		String baseVianaId = getBaseVianaId();
		if (!TextUtils.isEmpty(baseVianaId))
			return NetworkController.getInstance().isBaseConnected(baseVianaId);
		return false;
	}

	/**
	 * @return The name of the camera
	 */
	public String getCameraName() {
		return optString("cameraName", "");
	}

	/**
	 * @return MAC address of the camera
	 */
	public String getCameraMacAddress() {
		return optString("cameraMacAddress", "");
	}

	public int getCameraNo() {
		return optInt("cameraNo", 0);
	}

	public int getDeviceKind() {
		return optInt("deviceKind", 0);
	}

	public int getRecordStatus() {
		return optInt("recordStatus", 0);
	}

	/**
	 * Codes 1 to 4 show the recording drawable; 0 and any other value give 0, meaning no icon.
	 */
	public int getRecordingIconRes() {
		switch (getRecordStatus()) {
			case 0: // don't show recording icon
				return 0;

			case 1:
			case 2:
			case 3:
			case 4:
				return R.drawable.recording;
		}
		return 0;
	}

	public int getCharge() {
		return optInt("charge", 0);
	}

	public int getBattery() {
		return optInt("battery", 0);
	}

	/**
	 * Charge wins: 1 shows the charging icon and 2 the full icon whatever the battery level. Only
	 * with charge 0 does battery 0 to 3 pick low, level 1, level 2 or full. E.g. charge 0 with
	 * battery 2 gives battery_lv2, while charge 0 with battery 4, or charge 3, ends at 0.
	 */
	public int getBatteryIconRes() {
		int battery = getBattery();
		int charge = getCharge();
		CameraLogger.logTrace("battery:" + battery + "charge:" + charge);
		switch (charge){
			case 0:
				switch (battery) {
					case 0:
						return R.drawable.battery_low;
					case 1:
						return R.drawable.battery_lv1;
					case 2:
						return R.drawable.battery_lv2;
					case 3:
						return R.drawable.battery_full;
				}
				break;
			case 1:
				return R.drawable.battery_charge;
			case 2:
				return R.drawable.battery_full;
		}
		return 0;
	}

	public int getCameraStatus() {
		return optInt("cameraStatus", 0);
	}

	/**
	 * Checks run in order: no connection, then an account mismatch reported by CloudManager, then
	 * a device kind for which CameraSettings.checkBsKind returns true, which suppresses any
	 * message. Only after those does cameraStatus 1 or 3 map to the out-of-range text; any other
	 * status gives 0.
	 */
	public int getStatusMessageRes() {
		if (!isConnected()) {
			return R.string.hdcameras_no_connection;
		}
		if (CloudManager.getInstance().isAccountMismatch(getBaseVianaId())) {
			return  R.string.hdcameras_cloud_usage_camera_account_unmatch_login;
		}
		int deviceKin = getDeviceKind();
		boolean hasCoveredView = CameraSettings.getInstance().checkBsKind(deviceKin);
		if (hasCoveredView) {
			return 0;
		}
		int status = getCameraStatus();
		switch (status) {
			case 1:
				return R.string.hdcameras_out_of_range;
			case 3:
				return R.string.hdcameras_out_of_range;
		}
		return 0;
	}

	public String getIntegrateVersion() {
		return optString("integrateVersion", "");
	}

	public int getFirmwareUpdate() {
		return optInt("firmwareUpdate", 0);
	}

	public boolean isFirmwareUpdate() {
		return getFirmwareUpdate() != 0;
	}

	public long getThumbnailIndex() {
		return optLong("thumbnailIndex", 0);
	}

	public int getPirReactionCount() {
		return optInt("pirReactionCount");
	}

	public String getPirReactionDate() {
		return optString("pirReactionDate");
	}

	public int getLightStatus() {
		return optInt("lightStatus", 0);
	}

	/**
	 * The int is narrowed to short, so a value outside -32768 to 32767 wraps around.
	 */
	public short getTemperature() {
		return (short) optInt("temperature");
	}

	/**
	 * Kinds 2 to 8 are not basic; 0, 1, a missing field and any other value count as basic.
	 */
	public boolean isBasicDevice() {
		int deviceKind = getDeviceKind();
		switch (deviceKind) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				return false;
			case 0:
			case 1:
			default:
				return true;
		}
	}

	public int getShutterStatus() {
		return optInt("shutterStatus", 0);
	}

	/**
	 * A missing "diga" object is logged and read as not registered; getDigaForwardMode falls back
	 * to 0 the same way.
	 */
	public boolean isDigaRegistered() {
		JSONObject json = null;
		try {
			json = getJSONObject("diga");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return json.optBoolean("isRegistered", false);
	}

	public int getDigaForwardMode() {
		JSONObject json = null;
		try {
			json = getJSONObject("diga");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return json.optInt("forwardMode", 0);
	}

	// Members under the other names callers use.
	public String getName() { return getCameraName(); }
	public int getState() { return getCameraStatus(); }
	// The terminals (smartphone numbers) this camera notifies: the geofence list.
	public JSONArray getTerminalNumbers() { return getGeoFenceSmartphoneIds(); }
	public int getCameraNumber() { return getCameraNo(); }
	public String getBaseNumber() { return getBaseVianaId(); }
	public int getStatusCode() { return getCameraStatus(); }
	public int getDeviceType() { return getDeviceKind(); }
	public int getCameraId() { return getCameraNo(); }
	public String getSerialNumber() { return getBaseVianaId(); }
	public String getModelName() { return optString("modelName"); }
	// 0 = the camera offers the "exclude outgoing motion" switch.
	public int getOutGoingType() { return optInt("outGoingType"); }
}
