/*
 * Holds system-wide JSON sections, camera responses and property sets as public mutable fields on
 * one eagerly created instance, which reset fills with fresh objects. settingsData is the root of
 * the getData, getProfile, getFunction and getNetwork chain, and each step returns null when the
 * level above is missing. setSettingsData stores new data and at once writes the camera name,
 * location number and MTU setting into the device entry that CameraSettings supplies. The ready
 * and half-duplex flags and the dialog view are plain state that callers set and query.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SystemSettings {


    @Deprecated
    public JSONObject sectionB;
    @Deprecated
    public JSONObject sectionC;
    @Deprecated
    public JSONObject sectionD;
    @Deprecated
    public JSONObject sectionE;
    @Deprecated
    public JSONObject sectionF;
    @Deprecated
    public JSONObject sectionG;
    @Deprecated
    public JSONObject sectionH;
    @Deprecated
    public JSONObject sectionI;
    @Deprecated
    public JSONObject sectionJ;
    @Deprecated
    public JSONObject sectionK;
    @Deprecated
    public JSONObject sectionL;
    @Deprecated
    public JSONObject sectionM;
    @Deprecated
    public JSONObject sectionN;
    @Deprecated
    public JSONObject sectionO;
    @Deprecated
    public JSONObject sectionP;
    @Deprecated
    public JSONObject sectionQ;
    @Deprecated
    public JSONObject sectionR;
    @Deprecated
    public JSONObject sectionS;
    @Deprecated
    public JSONObject sectionT;
    @Deprecated
    public JSONObject sectionU;
    @Deprecated
    public JSONObject sectionV;
    @Deprecated
    public JSONObject sectionW;
    @Deprecated
    public JSONObject sectionX;
    @Deprecated
    public JSONObject sectionY;
    @Deprecated
    public JSONObject sectionZ;
    @Deprecated
    public JSONObject blockA;
    @Deprecated
    public JSONObject blockB;
    @Deprecated
    public JSONObject blockC;
    @Deprecated
    public JSONObject blockD;
    @Deprecated
    public JSONObject blockE;
    @Deprecated
    public JSONObject blockF;
    @Deprecated
    public Properties blockG;

    @Deprecated
    public JSONObject blockH;
    @Deprecated
    public Properties blockI;
    @Deprecated
    public int streamMode;
    /**
     * Set through the setters below; of these four, only systemProperties is read back here,
     * through getSystemProperties and getVersionProperties.
     */
    private Properties loadedProperties;
    private Properties systemProperties;
    private Properties defaultProperties;
    private Properties userProperties;
    public JSONObject settingsData;

    // Responses and held data of the hub-paired camera screens, under the names their callers use.
    public JSONObject alertInfo;
    public JSONObject atDateListData;
    public JSONObject babyMonitorSettingsResponse;
    public JSONObject cameraListData;
    public JSONObject cameraListJson;
    public JSONObject cameraListResponse;
    public JSONObject cameraStatus;
    public JSONObject commonSetting;
    public JSONObject commonSettingResponse;
    public JSONObject commonSettingsResponse;
    public JSONObject dateListData;
    public JSONObject deleteRequest;
    public JSONObject fileInfo;
    public JSONObject individualSettingResponse;
    public JSONObject jsonData;
    public JSONObject lastIndividualResponse;
    public JSONObject liveStartResponse;
    public JSONObject micData;
    public JSONObject movieStartResponse;
    public JSONObject movieStopResponse;
    public JSONObject outdoorSettingsResponse;
    public JSONObject photoResponse;
    public JSONObject recordDateListResult;
    public JSONObject recordFileInfo;
    public JSONObject recordInfo;
    public JSONObject recordList;
    public JSONObject recordListInfo;
    public JSONObject recordResponse;
    public JSONObject recordingList;
    public JSONObject recordingListResponse;
    public JSONObject responseJson;
    public JSONObject saveData;
    public JSONObject selectedRecord;
    public JSONObject selectedRecording;
    public JSONObject sensorLogResponse;
    public JSONObject stateResponse;
    public JSONObject statusData;
    public JSONObject talkResponse;
    public JSONObject temperatureData;
    public JSONObject volumeResponse;
    /**
     * reset does not touch status, response, shutterStatus, the voice fields or dialogView. They
     * stay null until assigned and keep their values across a reset.
     */
    public JSONObject status;
    public JSONObject response;
    public JSONObject shutterStatus;
    public JSONObject voiceSession;
    public JSONObject voiceRequest;
    public JSONObject voiceStatus;
    public Properties voiceProperties;
    public Properties circulateProperties;
    public android.view.View dialogView;
    /**
     * Set to true by each reset; setReady overrides it.
     */
    private boolean ready;

    /**
     * Private and built at class load; the constructor's reset fills the fields.
     */
    private volatile static SystemSettings instance = new SystemSettings();

    private SystemSettings() {
        reset();
    }

    /**
     * Returns the instance built at class load, and creates a fresh one only when the field is
     * null.
     */
    @Deprecated
    public static SystemSettings getInstance() {
        if (instance == null) {
            instance = new SystemSettings();
        }

        return instance;
    }

    /**
     * Does nothing when CameraSettings has no device entry. Name, location and MTU are each read
     * in their own try, so a missing or mistyped key logs its error and leaves that field
     * unchanged while the others still apply. Example: Profile {"cameraName":"Door"} with no
     * locationNumber sets the name, logs the location error, keeps locationId and then calls
     * buildDigest.
     */
    @Deprecated
    private void saveProfileToDb() {
        JSONObject profile = getProfile();
        CameraSettings cs = CameraSettings.getInstance();

        SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry device = cs.getHdCameraInfo();

        JSONObject network = getNetwork();

        if (device == null) return;
        if (profile != null) {
            try {
                device.deviceName = profile.getString("cameraName");
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logErrorTrace("Device Name update error.");
            }

            try {
                device.locationId = profile.getInt("locationNumber");
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logErrorTrace("Location ID update error.");
            }
        }
        if (network != null) {
            try {
                device.mtuSetting = network.getInt("mtuSetting");
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logErrorTrace("MTU Setting error.");
            }
        }

        // A false result from buildDigest is only logged; the device entry keeps the values
        // written above.
        if (!cs.buildDigest(device)) {
            CameraLogger.logErrorTrace("DB update error.");
        }
    }

    @Deprecated
    public void setLoadedProperties(Properties loadedProperties) {
        this.loadedProperties = loadedProperties;
    }

    /**
     * Set this only once CameraSettings holds the device entry; otherwise saveProfileToDb returns
     * early and the profile is not saved.
     */
    @Deprecated
    public void setSettingsData(JSONObject settingsData) {
        this.settingsData = settingsData;

        // Save name, location and MTU setting to database.
        saveProfileToDb();
    }

    @Deprecated
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Assigns settingsData directly rather than through setSettingsData, so a reset writes nothing
     * to the database. sectionI, blockG and systemProperties end up null, and streamMode ends up
     * 0.
     */
    @Deprecated
    public void reset() {
        streamMode = 0;

        this.sectionB = new JSONObject();
        this.sectionC = new JSONObject();
        this.sectionD = new JSONObject();
        this.sectionE = new JSONObject();
        this.sectionF = new JSONObject();
        this.sectionG = new JSONObject();
        this.sectionH = new JSONObject();
        this.sectionI = null;
        this.sectionJ = new JSONObject();
        this.sectionK = new JSONObject();
        this.sectionL = new JSONObject();
        this.sectionM = new JSONObject();
        this.sectionN = new JSONObject();
        this.sectionO = new JSONObject();
        this.sectionP = new JSONObject();
        this.sectionQ = new JSONObject();
        this.sectionR = new JSONObject();
        this.sectionS = new JSONObject();
        this.sectionT = new JSONObject();
        this.sectionU = new JSONObject();
        this.sectionV = new JSONObject();
        this.sectionW = new JSONObject();
        this.sectionX = new JSONObject();
        this.sectionY = new JSONObject();
        this.sectionZ = new JSONObject();
        this.blockA = new JSONObject();


        this.blockB = new JSONObject();


        this.blockC = new JSONObject();

        this.blockD = new JSONObject();

        this.blockE = new JSONObject();

        this.blockF = new JSONObject();
        this.blockG = null;
        this.blockH = new JSONObject();
        this.blockI = new Properties();
    
        
        // loadedProperties, defaultProperties and userProperties each get an empty Properties
        // through their setters.
        setLoadedProperties(new Properties());
        setDefaultProperties(new Properties());
        setUserProperties(new Properties());
        settingsData = new JSONObject();
        alertInfo = new JSONObject();
        atDateListData = new JSONObject();
        babyMonitorSettingsResponse = new JSONObject();
        cameraListData = new JSONObject();
        cameraListJson = new JSONObject();
        cameraListResponse = new JSONObject();
        cameraStatus = new JSONObject();
        commonSetting = new JSONObject();
        commonSettingResponse = new JSONObject();
        commonSettingsResponse = new JSONObject();
        dateListData = new JSONObject();
        deleteRequest = new JSONObject();
        fileInfo = new JSONObject();
        individualSettingResponse = new JSONObject();
        jsonData = new JSONObject();
        lastIndividualResponse = new JSONObject();
        liveStartResponse = new JSONObject();
        micData = new JSONObject();
        movieStartResponse = new JSONObject();
        movieStopResponse = new JSONObject();
        outdoorSettingsResponse = new JSONObject();
        photoResponse = new JSONObject();
        recordDateListResult = new JSONObject();
        recordFileInfo = new JSONObject();
        recordInfo = new JSONObject();
        recordList = new JSONObject();
        recordListInfo = new JSONObject();
        recordResponse = new JSONObject();
        recordingList = new JSONObject();
        recordingListResponse = new JSONObject();
        responseJson = new JSONObject();
        saveData = new JSONObject();
        selectedRecord = new JSONObject();
        selectedRecording = new JSONObject();
        sensorLogResponse = new JSONObject();
        stateResponse = new JSONObject();
        statusData = new JSONObject();
        talkResponse = new JSONObject();
        temperatureData = new JSONObject();
        volumeResponse = new JSONObject();
        circulateProperties = new Properties();
        ready = true;
        setSystemProperties(null);
    }

    @Deprecated
    public void setDefaultProperties(Properties defaultProperties) {
        this.defaultProperties = defaultProperties;
    }

    /**
     * optJSONObject gives null when "data" is missing or is not an object, so the result can be
     * null even when settingsData is set.
     */
    @Deprecated
    public JSONObject getData() {
        if (settingsData == null) return null;

        return settingsData.optJSONObject("data");
    }

    @Deprecated
    public void setUserProperties(Properties userProperties) {
        this.userProperties = userProperties;
    }

    /**
     * Example: settingsData {"data":{"Profile":{...}}} returns the inner Profile object; a missing
     * "data" or "Profile" gives null.
     */
    @Deprecated
    public JSONObject getProfile() {
        if (getData() == null) return null;

        return getData().optJSONObject("Profile");
    }

    @Deprecated
    public void setSystemProperties(Properties systemProperties) {
        this.systemProperties = systemProperties;
    }

    /**
     * The same null-safe chain as getProfile, ending at the Function section.
     */
    @Deprecated
    public JSONObject getFunction() {
        if (getData() == null) return null;

        return getData().optJSONObject("Function");
    }

    /**
     * The same chain ending at the Network section, which supplies mtuSetting to saveProfileToDb.
     */
    @Deprecated
    public JSONObject getNetwork() {
        if (getData() == null) return null;

        return getData().optJSONObject("Network");
    }

    @Deprecated
    public boolean isReady() {
        return ready;
    }

    @Deprecated
    public Properties getSystemProperties() {
        return systemProperties;
    }

    /** Talk runs half duplex (talk and listen alternate), as the camera status reports it. */
    private boolean halfDuplex;

    public void setHalfDuplex(boolean halfDuplex) {
        this.halfDuplex = halfDuplex;
    }

    /**
     * Returns the flag last given to setHalfDuplex, false before the first call; reset does not
     * clear it.
     */
    public boolean isTalking() {
        return halfDuplex;
    }

    /** The camera status last received (null until one arrives). */
    public JSONObject getStatusJson() {
        return status;
    }

    /** The camera's version properties, kept as the system properties (null until set). */
    public Properties getVersionProperties() {
        // reset sets systemProperties to null, so this returns null after every reset until
        // setSystemProperties runs.
        return systemProperties;
    }

    /** Back to the state after creation. */
    public void clear() {
        // Renews only what reset covers; the fields reset skips keep their values.
        reset();
    }

    /** A dialog view is up on screen. */
    public boolean isShowing() {
        // isShown is true only while the view and all its ancestors are visible; reset does not
        // clear dialogView.
        return dialogView != null && dialogView.isShown();
    }
}
