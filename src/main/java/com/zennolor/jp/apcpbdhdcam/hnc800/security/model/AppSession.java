/*
 * Keeps the session's per-camera request objects as one shared instance that reads camera data
 * from the AppPreferences instance. selectCamera finds the camera with a given device number in
 * the preferences' cameraStatus reply and keeps that entry as selectedCamera. It also writes the
 * device number into cameraRoot and most per-feature objects, so requests built from them address
 * that camera. reset swaps those objects for fresh ones, dropping the device numbers, so
 * selectCamera has to run after each reset for them to carry the ids again.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.model;

import android.annotation.SuppressLint;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class AppSession {

    /**
     * Created when the class loads; its constructor calls AppPreferences.getInstance, so loading
     * this class also brings up the preferences instance.
     */
    private static volatile AppSession instance = new AppSession();

    /**
     * This is the matching entry inside preferences.cameraStatus itself, not a copy, so puts on it
     * (deviceKind, bitrate) change that reply too.
     */
    public JSONObject selectedCamera;
    public int connectionId;

    AppPreferences preferences;
    public JSONObject activeDevice;
    public JSONObject cameraRoot;
    public JSONObject activeSetting;
    public JSONObject exposureInfo;
    public JSONObject whiteBalanceInfo;
    public JSONObject colorInfo;
    public JSONObject meteringInfo;
    public JSONObject stabilizerInfo;
    public JSONObject shutterInfo;
    public JSONObject apertureInfo;
    public JSONObject isoInfo;
    public JSONObject aiInfo;
    public JSONObject audioInfo;
    public JSONObject microphoneInfo;
    public JSONObject speakerInfo;
    public JSONObject powerInfo;
    public JSONObject timerInfo;
    public JSONObject pendingInfo;
    public JSONObject recordInfo;
    public JSONObject streamInfo;
    public JSONObject liveInfo;
    public JSONObject playbackInfo;
    public JSONObject lullabyInfo;
    public JSONObject sensorInfo;
    public JSONObject eventInfo;
    public JSONObject lensInfo;
    public JSONObject pendingEventInfo;
    public JSONObject motionInfo;
    public JSONObject zoomInfo;
    public JSONObject focusInfo;
    public JSONObject temperatureInfo;
    public JSONObject humidityInfo;
    public Properties sessionProperties;

    private AppSession() {
        preferences = AppPreferences.getInstance();
        reset();
    }

    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /**
     * Expects cameraStatus shaped as {"data":{"cameraArray":[{"deviceNo":...},...]}}. Every entry
     * whose deviceNo equals num gets stamped, and the loop does not stop at a match, so with
     * duplicate numbers the last entry wins. When nothing matches, all fields keep their previous
     * values. Example: num 3 with entries numbered 1 and 3 selects the second entry and writes
     * deviceNo 3 everywhere.
     */
    public void selectCamera(int num) {
        try {
            // A missing "data" or "cameraArray" throws here and ends the method in the catch with
            // nothing changed; an entry without an int deviceNo ends it the same way, keeping the
            // puts made for earlier matches.
            JSONArray list = preferences.cameraStatus.getJSONObject("data")
                    .getJSONArray("cameraArray");
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = list.getJSONObject(i);
                if (object.getInt("deviceNo") == num) {
                    selectedCamera = object;
                    selectedCamera.put("deviceKind", 2);
                    JSONObject camera = new JSONObject();
                    camera.put("deviceKind", 2);
                    camera.put("deviceNo", object.getInt("deviceNo"));
                    // cameraRoot gets a new camera object holding only deviceKind and deviceNo,
                    // replacing any earlier one.
                    this.cameraRoot.put("camera", camera);

                    // Only the objects stamped below carry the device ids; isoInfo, aiInfo,
                    // audioInfo, microphoneInfo, speakerInfo, powerInfo, timerInfo, motionInfo,
                    // temperatureInfo, humidityInfo and the request fields declared lower down are
                    // left untouched.
                    exposureInfo.put("deviceKind", 2);
                    exposureInfo.put("deviceNo", object.getInt("deviceNo"));

                    whiteBalanceInfo.put("deviceKind", 2);
                    whiteBalanceInfo.put("deviceNo", object.getInt("deviceNo"));

                    colorInfo.put("deviceKind", 2);
                    colorInfo.put("deviceNo", object.getInt("deviceNo"));

                    meteringInfo.put("deviceKind", 2);
                    meteringInfo.put("deviceNo", object.getInt("deviceNo"));

                    stabilizerInfo.put("deviceKind", 2);
                    stabilizerInfo.put("deviceNo", object.getInt("deviceNo"));

                    shutterInfo.put("deviceKind", 2);
                    shutterInfo.put("deviceNo", object.getInt("deviceNo"));

                    apertureInfo.put("deviceKind", 2);
                    apertureInfo.put("deviceNo", object.getInt("deviceNo"));

                    recordInfo.put("deviceKind", 2);
                    recordInfo.put("deviceNo", object.getInt("deviceNo"));

                    streamInfo.put("deviceKind", 2);
                    streamInfo.put("deviceNo", object.getInt("deviceNo"));

                    liveInfo.put("deviceKind", 2);
                    liveInfo.put("deviceNo", object.getInt("deviceNo"));

                    playbackInfo.put("deviceKind", 2);
                    playbackInfo.put("deviceNo", object.getInt("deviceNo"));

                    lullabyInfo.put("deviceKind", 2);
                    lullabyInfo.put("deviceNo", object.getInt("deviceNo"));

                    sensorInfo.put("deviceKind", 2);
                    sensorInfo.put("deviceNo", object.getInt("deviceNo"));

                    sensorInfo.put("deviceKind", 2);
                    sensorInfo.put("deviceNo", object.getInt("deviceNo"));

                    lensInfo.put("deviceKind", 2);
                    lensInfo.put("deviceNo", object.getInt("deviceNo"));

                    zoomInfo.put("deviceKind", 2);
                    zoomInfo.put("deviceNo", object.getInt("deviceNo"));

                    focusInfo.put("deviceKind", 2);
                    focusInfo.put("deviceNo", object.getInt("deviceNo"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseSparseArrays")
    /** Drops the values kept aside while a setting was being edited. */
    public void clearBackup() {
        pendingInfo = null;
        pendingEventInfo = null;
    }

    /**
     * Puts new objects in place rather than clearing the old ones, and nulls activeDevice,
     * activeSetting, pendingInfo, eventInfo and pendingEventInfo; selectedCamera, connectionId and
     * the request fields declared below keep their values.
     */
    public void reset() {
        activeDevice = null;

        cameraRoot = new JSONObject();
        activeSetting = null;
        exposureInfo = new JSONObject();
        whiteBalanceInfo = new JSONObject();
        colorInfo = new JSONObject();
        meteringInfo = new JSONObject();
        stabilizerInfo = new JSONObject();
        shutterInfo = new JSONObject();
        apertureInfo = new JSONObject();
        isoInfo = new JSONObject();
        aiInfo = new JSONObject();
        audioInfo = new JSONObject();
        microphoneInfo = new JSONObject();
        speakerInfo = new JSONObject();
        powerInfo = new JSONObject();
        timerInfo = new JSONObject();
        pendingInfo = null;
        recordInfo = new JSONObject();
        streamInfo = new JSONObject();
        liveInfo = new JSONObject();
        playbackInfo = new JSONObject();
        lullabyInfo = new JSONObject();
        sensorInfo = new JSONObject();
        eventInfo = null;
        lensInfo = new JSONObject();
        pendingEventInfo = null;
        motionInfo = new JSONObject();
        zoomInfo = new JSONObject();
        focusInfo = new JSONObject();
        temperatureInfo = new JSONObject();
        humidityInfo = new JSONObject();

        sessionProperties = new Properties();

        try {
            // lullabyInfo is the only object that starts with a key, lullabyNo set to -1; put with
            // a non-null key and an int does not throw, so the catch only covers the checked
            // exception.
            this.lullabyInfo.put("lullabyNo", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only overwrites an existing bitrate key: with no selected camera, or an entry without
     * bitrate, nothing happens. Because selectedCamera is the entry inside
     * preferences.cameraStatus, the new value shows there as well.
     */
    public void setBitrate(int kbps) {
        if ((selectedCamera != null) && (selectedCamera.has("bitrate"))) {
            try {
                selectedCamera.put("bitrate", kbps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives 0 when there is no selected camera, no bitrate key, or a value getInt cannot read as
     * an int; {"bitrate":"2048"} gives 2048 because getInt parses numeric strings, while
     * {"bitrate":"high"} gives 0.
     */
    public int getBitrate() {
        if ((selectedCamera != null) && (selectedCamera.has("bitrate"))) {
            try {
                return selectedCamera.getInt("bitrate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    // Request parameters and camera state kept for the HD camera screens.
    public int cameraIndex;
    public JSONObject cameraInfoParam = new JSONObject();
    public JSONObject commonSettingGetParam = new JSONObject();
    public JSONObject dateListParams = new JSONObject();
    public JSONObject dateListRequest = new JSONObject();
    public JSONObject deleteDateListRequest = new JSONObject();
    public JSONObject deleteDateParams = new JSONObject();
    public JSONObject deleteRecordingParams = new JSONObject();
    public JSONObject deleteRequest = new JSONObject();
    public JSONObject extraValues = new JSONObject();
    public JSONObject playControlParams = new JSONObject();
    public JSONObject playRequest = new JSONObject();
    public JSONObject playStartParams = new JSONObject();
    /**
     * Starts as its own object, separate from the AppPreferences field of the same name.
     */
    public JSONObject recordData = new JSONObject();
    public JSONObject recordListRequest = new JSONObject();
    public JSONObject recordSettings = new JSONObject();
    public JSONObject recordStatusParam = new JSONObject();
    public JSONObject recordingDateListParam = new JSONObject();
    public JSONObject recordingListParams = new JSONObject();
    public JSONObject recordingListRequest = new JSONObject();
    public JSONObject speakerSettings = new JSONObject();
    public JSONObject startLiveParam = new JSONObject();
    public JSONObject stopLiveParam = new JSONObject();
    public JSONObject cameraStatus;
    public JSONObject commonSettingData;
    public JSONObject json;
    public JSONObject statusData;
    public JSONObject statusJson;
    public Properties pendingProperties;
    public Properties settingsParams = new Properties();
    public Properties requestProperties;
    public Properties pendingRequest;
    public Properties properties;
    public JSONObject settings = new JSONObject();
    public JSONObject playControl = new JSONObject();
}
