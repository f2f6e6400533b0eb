/*
 * Holds the app-wide settings and camera replies as one shared instance. Callers read and replace
 * the public JSON and Properties fields directly, while the root camera reply is kept privately
 * and read through getRootData, getProfile, getFunction and getNetwork. Storing a new root through
 * setRootJson at once copies the camera name, location number and MTU setting from it into the
 * selected base-station record and saves that record. reset puts most stores back to empty objects
 * and leaves upnpInfo, pendingProperties and the app properties null. The camera response fields
 * declared further down and the ready and voice flags keep their values through a reset.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.model;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class AppPreferences {

    /**
     * Created when the class loads; only getInstance assigns it again, and only when null, so
     * every caller gets this one object.
     */
    private static volatile AppPreferences instance = new AppPreferences();

    public int selectedIndex;
    public JSONObject deviceSettings;
    public JSONObject cameraStatus;
    public JSONObject networkInfo;
    public JSONObject cameraSettings;
    public JSONObject profileInfo;
    public JSONObject lensSettings;
    public JSONObject recordSettings;
    /**
     * Unlike the stores around it, reset leaves this null, so readers must check it before use.
     */
    public JSONObject upnpInfo;
    public JSONObject sensorSettings;
    public JSONObject displaySettings;
    public JSONObject audioSettings;
    public JSONObject sdSettings;
    public JSONObject timerSettings;
    public JSONObject logSettings;
    public JSONObject wifiSettings;
    public JSONObject bluetoothSettings;
    public JSONObject shortcutSettings;
    public JSONObject tutorialSettings;
    public JSONObject notificationSettings;
    public JSONObject networkSettings;
    public JSONObject bitrateSettings;
    public JSONObject frameSettings;
    public JSONObject colorSettings;
    public JSONObject exposureSettings;
    public JSONObject lullabySettings;
    public JSONObject motionSettings;
    public JSONObject soundSettings;
    public JSONObject temperatureSettings;
    public JSONObject humiditySettings;
    public JSONObject scheduleSettings;
    public JSONObject privacySettings;
    /**
     * Null after reset and after clearBackup.
     */
    public Properties pendingProperties;
    public JSONObject updateSettings;
    public Properties sessionProperties;
    /**
     * Whole camera reply, whose "data" object holds the Profile, Function and Network sections the
     * getters return; reset sets it to an empty object, so those getters then return null.
     */
    private JSONObject rootJson;
    private Properties baseProperties;
    private Properties mergedProperties;
    private Properties deviceProperties;
    private Properties appProperties;
    /**
     * Set true by reset, so a fresh instance reports initialized until setInitialized(false) is
     * called.
     */
    private boolean initialized;
    private boolean ready;

    /**
     * Runs reset so every store starts cleared; the field initializers further down have already
     * run by the time this body executes.
     */
    private AppPreferences() {
        reset();
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Copies Profile.cameraName to deviceName, Profile.locationNumber to locationId and
     * Network.mtuSetting to mtuSetting in the selected base-station record, then saves it. Each
     * copy has its own try block, so a missing or mistyped key only skips that field and logs it;
     * a Profile without locationNumber still updates the name and MTU. The record is saved even
     * when every copy was skipped.
     */
    private void updateStationRecord() {
        JSONObject profile = getProfile();
        final HdCameraManager hdcam = HdCameraManager.getInstance();
        ExtDeviceInfoEntry record = hdcam.getSelectedHdcamRecord();
        JSONObject network = getNetwork();

        // Without a selected record nothing is copied or saved, and no error is logged.
        if (record == null) {
            return;
        }

        try {
            if (profile != null) {
                record.deviceName = profile.getString("cameraName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CameraLogger.logErrorTrace("Device Name update error.");
        }

        try {
            if (profile != null) {
                record.locationId = profile.getInt("locationNumber");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CameraLogger.logErrorTrace("Location ID update error.");
        }

        try {
            if (network != null) {
                record.mtuSetting = network.getInt("mtuSetting");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CameraLogger.logErrorTrace("MTU Setting error.");
        }

        // A failed save is only logged; the copied values stay in the in-memory record.
        if (!hdcam.saveBaseStationRecord(record)) {
            CameraLogger.logErrorTrace("DB update error.");
        }
    }

    public void setBaseProperties(Properties props) {
        this.baseProperties = props;
    }

    /**
     * Storing and syncing happen together, so the base-station record reflects a reply as soon as
     * it is set; with null every section getter returns null and the record is saved with its old
     * values.
     */
    public void setRootJson(JSONObject obj) {
        rootJson = obj;

        updateStationRecord();
    }

    public void setInitialized(boolean i) {
        this.initialized = i;
    }

    /**
     * Puts new objects in place instead of clearing the old ones, so references callers kept to
     * the previous objects still show the old contents.
     */
    public void reset() {
        this.selectedIndex = 0;
        this.deviceSettings = new JSONObject();
        this.cameraStatus = new JSONObject();
        this.networkInfo = new JSONObject();
        this.cameraSettings = new JSONObject();
        this.profileInfo = new JSONObject();
        this.lensSettings = new JSONObject();
        this.recordSettings = new JSONObject();
        this.upnpInfo = null;
        this.sensorSettings = new JSONObject();
        this.displaySettings = new JSONObject();
        this.audioSettings = new JSONObject();
        this.sdSettings = new JSONObject();
        this.timerSettings = new JSONObject();
        this.logSettings = new JSONObject();
        this.wifiSettings = new JSONObject();
        this.bluetoothSettings = new JSONObject();
        this.shortcutSettings = new JSONObject();
        this.tutorialSettings = new JSONObject();
        this.notificationSettings = new JSONObject();
        this.networkSettings = new JSONObject();
        this.bitrateSettings = new JSONObject();
        this.frameSettings = new JSONObject();
        this.colorSettings = new JSONObject();
        this.exposureSettings = new JSONObject();
        this.lullabySettings = new JSONObject();
        this.motionSettings = new JSONObject();
        this.soundSettings = new JSONObject();
        this.temperatureSettings = new JSONObject();
        this.humiditySettings = new JSONObject();
        this.scheduleSettings = new JSONObject();
        this.privacySettings = new JSONObject();
        this.pendingProperties = null;
        this.updateSettings = new JSONObject();
        this.sessionProperties = new Properties();
        this.setBaseProperties(new Properties());
        this.setMergedProperties(new Properties());
        this.setDeviceProperties(new Properties());
        this.rootJson = new JSONObject();
        this.initialized = true;
        // appProperties ends up null rather than empty, so getAppProperties returns null after
        // reset until setAppProperties is called.
        this.setAppProperties(null);
    }

    /** Drops the properties kept aside while a setting was being edited. */
    public void clearBackup() {
        pendingProperties = null;
    }

    public void setMergedProperties(Properties merged) {
        this.mergedProperties = merged;
    }

    public void setReady(boolean r) {
        this.ready = r;
    }

    public Properties getBaseProperties() {
        return baseProperties;
    }

    public void setDeviceProperties(Properties deviceProps) {
        this.deviceProperties = deviceProps;
    }

    public Properties getMergedProperties() {
        return mergedProperties;
    }

    public void setAppProperties(Properties appProps) {
        this.appProperties = appProps;
    }

    public Properties getDeviceProperties() {
        return deviceProperties;
    }

    /**
     * optJSONObject gives null for a missing "data" key or one holding a non-object, instead of
     * throwing.
     */
    public JSONObject getRootData() {
        if (rootJson == null) {
            return null;
        }
        return rootJson.optJSONObject("data");
    }

    /**
     * getProfile, getFunction and getNetwork each return null when the root has no "data" object
     * or that object lacks the named section.
     */
    public JSONObject getProfile() {
        if (getRootData() == null) {
            return null;
        }
        return getRootData().optJSONObject("Profile");
    }

    public JSONObject getFunction() {
        if (getRootData() == null) {
            return null;
        }
        return getRootData().optJSONObject("Function");
    }

    public JSONObject getNetwork() {
        if (getRootData() == null) {
            return null;
        }
        return getRootData().optJSONObject("Network");
    }


    public boolean isInitialized() {
        return initialized;
    }

    public Properties getAppProperties() {
        return appProperties;
    }

    // Camera responses and request state kept for the HD camera screens.
    public JSONObject cameraList;
    /**
     * Starts as an empty object while cameraList beside it starts null; reset touches neither.
     */
    public JSONObject cameraListCache = new JSONObject();
    public JSONObject cameraListResponse;
    public Properties cameraProfileResult;
    public Properties circulateInfo;
    public JSONObject commonSettingResponse;
    public JSONObject dateListResponse;
    public JSONObject movieEndResult;
    public JSONObject playRecording = new JSONObject();
    public JSONObject recordData = new JSONObject();
    public JSONObject recordResponse;
    public JSONObject recordingDateList;
    public JSONObject recordingDateListResponse = new JSONObject();
    public JSONObject recordingList;
    public JSONObject responseData = new JSONObject();
    public JSONObject responseJson;
    public int result;
    public JSONObject startLiveResponse;
    public JSONObject statusResponse;
    public Properties talkProperties;
    public Properties voiceResult;
    private JSONObject cameraInfo;
    private Properties channelInfo;
    private boolean voiceActive;
    private boolean talkRequesting;
    private boolean halfDuplex;

    public void setStartLiveResponse(JSONObject response) {
        this.startLiveResponse = response;
    }

    public void setCameraInfo(JSONObject info) {
        this.cameraInfo = info;
    }

    public void setChannelInfo(Properties info) {
        this.channelInfo = info;
    }

    public void setVoiceActive(boolean active) {
        this.voiceActive = active;
    }

    /**
     * Reads the same flag as isAudioActive; both reflect the last setVoiceActive call.
     */
    public boolean isVoiceEnabled() {
        return voiceActive;
    }

    public void setTalkRequesting(boolean requesting) {
        this.talkRequesting = requesting;
    }

    public void setHalfDuplex(boolean halfDuplex) {
        this.halfDuplex = halfDuplex;
    }

    /** The talk hint overlay belongs to half-duplex (push-to-talk) cameras only. */
    public boolean isOverlayDisabled() {
        return !halfDuplex;
    }

    // ---- names the callers use for the stores above ----
    public JSONObject getMotionSettings() {
        return motionSettings;
    }

    public JSONObject getNotificationSettings() {
        return notificationSettings;
    }

    public JSONObject getTemperatureLimits() {
        return temperatureSettings;
    }

    /** The circulate (loop) recording state of the camera. */
    public Properties getRecordSettings() {
        return circulateInfo;
    }

    /** The channel's video settings ("CH1.video..."). */
    public Properties getVideoSettings() {
        return channelInfo;
    }

    /**
     * Writes the field getVideoSettings returns, so what is stored here is what getVideoSettings
     * hands back.
     */
    public void storeSettings(Properties props) {
        setChannelInfo(props);
    }

    /** The camera profile reply. */
    public void setProfile(Properties props) {
        this.cameraProfileResult = props;
    }

    /**
     * Same as setProfile: replaces cameraProfileResult as a whole.
     */
    public void update(Properties props) {
        setProfile(props);
    }

    public void saveResponse(JSONObject json) {
        this.responseJson = json;
    }

    public boolean isAudioActive() {
        return voiceActive;
    }

    /**
     * Returns the merged properties, which reset sets to an empty Properties.
     */
    public Properties getProperties() {
        return getMergedProperties();
    }
}
