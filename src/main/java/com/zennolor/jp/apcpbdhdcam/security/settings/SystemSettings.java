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
    private Properties loadedProperties;
    private Properties systemProperties;
    private Properties defaultProperties;
    private Properties userProperties;
    public JSONObject settingsData;
    private boolean ready;

    /**
     * Created eagerly, so reset() runs at class load and isReady() is true from the start.
     */
    private volatile static SystemSettings instance = new SystemSettings();

    private SystemSettings() {
        reset();
    }

    @Deprecated
    public static SystemSettings getInstance() {
        if (instance == null) {
            instance = new SystemSettings();
        }

        return instance;
    }

    /**
     * Copies cameraName, locationNumber and mtuSetting into the stored HD camera entry and writes
     * it back through buildDigest. Each field is read on its own, so a missing one is only logged
     * and the others still apply.
     */
    @Deprecated
    private void saveProfileToDb() {
        JSONObject profile = getProfile();
        CameraSettings cs = CameraSettings.getInstance();

        SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry device = cs.getHdCameraInfo();

        JSONObject network = getNetwork();

        // Without a device entry nothing is written, and the profile and network read above are
        // discarded.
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

        // Runs even when profile and network are both null, writing the entry back with its
        // current fields.
        if (!cs.buildDigest(device)) {
            CameraLogger.logErrorTrace("DB update error.");
        }
    }

    @Deprecated
    public void setLoadedProperties(Properties loadedProperties) {
        this.loadedProperties = loadedProperties;
    }

    /**
     * settingsData is assigned first because saveProfileToDb reads it through getData().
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
     * Leaves sectionI, blockG and systemProperties null and everything else empty. It sets ready
     * to true rather than false, and it does not call setSettingsData, so nothing is written to
     * the database.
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
    
        
        setLoadedProperties(new Properties());
        setDefaultProperties(new Properties());
        setUserProperties(new Properties());
        settingsData = new JSONObject();
        ready = true;
        setSystemProperties(null);
    }

    @Deprecated
    public void setDefaultProperties(Properties defaultProperties) {
        this.defaultProperties = defaultProperties;
    }

    /**
     * optJSONObject gives null when "data" is missing or not an object, so getProfile, getFunction
     * and getNetwork return null instead of throwing.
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

    @Deprecated
    public JSONObject getProfile() {
        if (getData() == null) return null;

        return getData().optJSONObject("Profile");
    }

    @Deprecated
    public void setSystemProperties(Properties systemProperties) {
        this.systemProperties = systemProperties;
    }

    @Deprecated
    public JSONObject getFunction() {
        if (getData() == null) return null;

        return getData().optJSONObject("Function");
    }

    @Deprecated
    public JSONObject getNetwork() {
        if (getData() == null) return null;

        return getData().optJSONObject("Network");
    }

    @Deprecated
    public boolean isReady() {
        return ready;
    }

    /**
     * Null after reset() until setSystemProperties is called with a value.
     */
    @Deprecated
    public Properties getSystemProperties() {
        return systemProperties;
    }
}
