package com.zennolor.jp.apcpbdhdcam.security.settings;
import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.google.android.gms.location.Geofence;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDeviceActionInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.ModeAdapter;
import com.zennolor.jp.apcpbdhdcam.service.GeofenceReceiver;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettings implements com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener {
    private static final int[] retryDelays = {5, 5, 10, 10, 10};
    private static CacheManager settingsStore = CacheManager.getInstance();
    public static int instanceCount;
    public Object attachment;
    public Map<String, Object> extras;
    List<BaseUnitData> baseUnits = new ArrayList<>();
    String deviceName2;

    private boolean flagAB = false;
    private boolean cyActive = true;
    private boolean cpActive = false;
    private boolean autoConnect = false;

    private boolean connected2 = false;


    /**
     * 999 lies outside every valid latitude and longitude, so a position that was never set can't
     * be mistaken for a real one.
     */
    private double latitude = 999.0D;
    private double longitude = 999.0D;

    private boolean dfActive = false;
    private boolean changedFlag = false;
    private int areaCode = 0;


    private int authState;


    private List<ModeAdapter.ModeItem> filteredCameras;
    private List<SettingItem> alternateCameras = null;
    private SecuritySettings listener = null;
    private JSONObject settingsJson;
    private List<NamedStrings> cameraList3;
    private String activeId;
    private String baseViana = null;
    private String currentKey = null;
    private String launchedFrom = "";

    private String cameraName;
    private int cameraNumber;
    private int version;

    private boolean connectedOnce = false;

    private boolean isEnabledFlag = false;
    private int indexF = -1;
    private Map<String, Integer> cameraIndexMap = new HashMap<String, Integer>();
    private boolean cameraSerial = false;

    private String addressText = "";
    private String baseName = "";
    private boolean crActive = false;
    private boolean cuActive = false;

    public LocationManager locationManager = null;

    private boolean dhActive = false;

    private boolean cameraModelCode = false;
    private ArrayList<Geofence> geofences;
    private PendingIntent geofencePendingIntent;

    private boolean dpActive = false;
    private boolean dkActive = false;
    private boolean drActive = false;
    private boolean dlActive = false;
    private int selectedIndex2 = -1;

    private String cloudUser = "";
    private String apiKey = "";
    private boolean alertShown = false;
    private boolean doActive = true;
    private boolean cameraRemovalPending = false;
    private boolean canRetry = false;

    private SettingItem currentAccount = null;
    private int camera2ndNumber;

    private boolean badgeEnabled = false;
    private boolean autoSelect = false;

    public static class NameComparator implements Serializable, Comparator {
        // Case-insensitive comparison of base unit names, treating a missing name as empty
        public int compareByName(BaseUnitData data, BaseUnitData otherData) {
            // Only the second argument may be null. A null there orders the first argument ahead
            // of it, so nulls sort last. A null first argument fails on getName.
            if (otherData == null) {
                return -1;
            }
            String name = data.getName();
            String otherName = otherData.getName();
            String otherText = otherName == null ? "" : otherName;
            // Locale.US keeps the lowercasing, and so the sort order, the same whatever the device
            // language is.
            return (name == null ? "" : name).toLowerCase(Locale.US).compareTo(otherText.toLowerCase(Locale.US));
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments must be BaseUnitData, or the cast throws ClassCastException.
            return compareByName((BaseUnitData) o1, (BaseUnitData) o2);
        }
    }

    /**
     * The enum constants are shared singletons, so the enabled flag set through any CameraSettings
     * instance is seen by every other instance and by every later caller.
     */
    public enum FilterType {
        MOTION_FILTER_TYPE(false),
        MANUAL_FILTER_TYPE(false),
        PERSON_FILTER_TYPE(false),
        PROTECT_FILTER_TYPE(false),
        PRESET1_FILTER_TYPE(false, 1),
        PRESET2_FILTER_TYPE(false, 2),
        PRESET3_FILTER_TYPE(false, 3),
        PRESET4_FILTER_TYPE(false, 4),
        SHOOTING_POSITION_FILTER_TYPE(false, 0);

        private boolean enabled;
        private int presetNumber;

        /**
         * presetNumber stays 0 here, which matters to fromPresetNumber's first-match search.
         */
        FilterType(boolean enabled) {
            this.enabled = enabled;
        }

        FilterType(boolean enabled, int presetNumber) {
            this.enabled = enabled;
            this.presetNumber = presetNumber;
        }

        // Returns the first type with the given preset number, or the shooting position type if none matches
        public static FilterType fromPresetNumber(int presetNumber) {
            for (FilterType type : values()) {
                if (type.presetNumber == presetNumber) {
                    return type;
                }
            }
            return SHOOTING_POSITION_FILTER_TYPE;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Always writes 1. Nothing here resets check_flag.
     */
    public void saveCheckFlag(int deviceNumber, int tableIndex) {
        SecurityDeviceActionInfoUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), deviceNumber, tableIndex, "check_flag", 1);
    }

    public void setLastIndex(int newAuthState) {
        this.authState = newAuthState;
    }

    public boolean isDfActive() {
        return this.dfActive;
    }

    /**
     * Read-and-clear: once it has returned true, later calls return false until changedFlag is set
     * again. It is not synchronized.
     */
    public boolean consumeDgFlag() {
        boolean flag = this.changedFlag;
        this.changedFlag = false;
        return flag;
    }

    public void setSettingList(List<SettingItem> paramList) {
        this.alternateCameras = paramList;
    }

    public List<ModeAdapter.ModeItem> getModeList() {
        return this.filteredCameras;
    }

    public boolean isDhActive() {
        return this.dhActive;
    }

    public List<NamedStrings> getFilterList() {
        return this.cameraList3;
    }

    public String getDeviceInfo() {
        return this.cameraName;
    }

    public boolean isDkActive() {
        return this.dkActive;
    }

    public int getCountdown2() {
        return this.areaCode;
    }

    /**
     * A nonzero stored value clears canRetry for good, so later calls return false even if the
     * stored value goes back to 0.
     */
    public boolean isGuidanceShown() {
        int codeVal;
        codeVal = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "recording_start_guidance", Integer.parseInt("0"));
        if (codeVal != Integer.parseInt("0")) {
            this.canRetry = false;
            return false;
        }
        return this.canRetry;
    }

    public boolean isCpActive() {
        return this.cpActive;
    }

    public boolean isHgChanged() {
        return this.crActive;
    }

    /**
     * This clears state that is global to the process, not just to this object.
     */
    public void resetAllFilterTypes() {
        FilterType.PROTECT_FILTER_TYPE.setEnabled(false);
        FilterType.PERSON_FILTER_TYPE.setEnabled(false);
        FilterType.MANUAL_FILTER_TYPE.setEnabled(false);
        FilterType.MOTION_FILTER_TYPE.setEnabled(false);
        FilterType.PRESET1_FILTER_TYPE.setEnabled(false);
        FilterType.PRESET2_FILTER_TYPE.setEnabled(false);
        FilterType.PRESET3_FILTER_TYPE.setEnabled(false);
        FilterType.PRESET4_FILTER_TYPE.setEnabled(false);
        FilterType.SHOOTING_POSITION_FILTER_TYPE.setEnabled(false);
    }

    public boolean isDetectionAreaDefault() {
        // A missing value counts as the default. A stored value that is not an integer makes
        // parseInt throw NumberFormatException.
        String cachedValue = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "mode_detection_area", "0");
        return Integer.parseInt(cachedValue) == Integer.parseInt("0");
    }

    /**
     * An empty access point list gives true.
     */
    public boolean isAllModeCodeFive() {
        for(BaseInformation baseInfo: getAccessPointList()) {
            if (baseInfo.getDeviceKind() != 5) {
                return false;
            }
        }
        return true;
    }

    public boolean isDlActive() {
        return this.dlActive;
    }

    public String getCameraTitle() {
        return this.baseName;
    }

    public boolean isCuActive() {
        return this.cuActive;
    }

    public boolean isAutoConnect() {
        return this.autoConnect;
    }

    /**
     * Only device types 3, 4 and 8 count. Any other type is logged and gives false.
     */
    public boolean checkCameraWithoutBSUserSelected() {
        int deviceType = getCameraValue(getBaseVianaId(), getInUseCameraNo());
        if (deviceType != 4 && deviceType != 3 && deviceType != 8) {
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("checkCameraWithoutBSUserSelected, deviceType = " + deviceType
                    + "-- isBS = false");
            return false;
        }
        return true;
    }

    public String getBaseVianaIdOnTop() {
        // An empty string means no value is cached.
        String cachedValue = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "base_viana_top", "");
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("getBaseVianaIdOnTop from cache: " + cachedValue);
        return cachedValue;
    }

    public String getCameraNoOnTop() {
        String cachedValue = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "camera_no_top", "");
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("getCameraNoOnTop from cache: " + cachedValue);
        return cachedValue;
    }

    public boolean hasLocationFeature() {
        boolean hasFeature = ModelInterface.getInstance().getAppContext().getPackageManager().hasSystemFeature("android.hardware.location");
        return hasFeature;
    }

    /**
     * Key order follows the HashMap and is unspecified. Each key appears once, because
     * putGeofenceInfo with an existing key overwrites the stored index.
     */
    public List<String> getGeofenceNotifyTargetList2() {
        List<String> targetList = new ArrayList<String>();
        for(String geofenceTarget: this.cameraIndexMap.keySet()) {
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("[geofence] getGeofenceNotifyTargetList(" + geofenceTarget + ")");
            targetList.add(geofenceTarget);
        }
        return targetList;
    }

    /**
     * GPS takes precedence over the network provider. An empty string means there is no context or
     * both providers are off.
     */
    public String getGpsMode() {
        Context appContext = ModelInterface.getInstance().getAppContext();
        if (appContext == null) {
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("context is null!");
            return "";
        } else {
            // Overwrites the public locationManager field on every call.
            this.locationManager = (LocationManager)appContext.getSystemService("location");
            if (this.locationManager.isProviderEnabled("gps")) {
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("checkGpsMode GPS_PROVIDER");
                return "gps";
            } else if (this.locationManager.isProviderEnabled("network")) {
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("checkGpsMode NETWORK_PROVIDER");
                return "network";
            } else {
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("checkGpsMode OFF");
                return "";
            }
        }
    }

    public boolean hasFineLocationPermission() {
        // Before API 23, permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        return PermissionChecker.checkSelfPermission(ModelInterface.getInstance().getAppContext().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PermissionChecker.PERMISSION_GRANTED;
    }

    public int countEnabledBaseUnits() {
        int enabledCount = 0;
        List<BaseUnitData> baseInfos = ModelInterface.getInstance().getBaseInfos(true);
        for(BaseUnitData base: baseInfos) {
            if(isBaseEnabled(base.getId())) {
                ++enabledCount;
            }
        }
        return enabledCount;
    }

    /**
     * Returns the first non-null id array among the cameras of the current base, or null if none
     * has one.
     */
    public JSONArray getCameraRecordArray() {
        JSONArray cameraIds = null;
        for(CameraInfo camera: getCameraArray(getBaseVianaId())) {
            cameraIds = camera.getGeoFenceSmartphoneIds();
            if(cameraIds != null) {
                return cameraIds;
            }
        }

        return cameraIds;
    }

    /**
     * A JSONException, such as an entry that is not an int, is caught, and the method then returns
     * false even if a later entry would have matched.
     */
    public boolean isOwnNumberInCameraArray() {
        boolean retVal = false;
        JSONArray cameraIds = null;
        try {
            cameraIds = getCameraRecordArray();
            if(cameraIds != null) {
                for (int index = 0; index < cameraIds.length(); index++) {
                    if( cameraIds.getInt(index) == ModelInterface.getInstance().getOwnNumberInBase(getInUseBaseNo())) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public String getSelectedCameraNo2() {
        return this.launchedFrom;
    }

    public void clearSelectedCamera() {
        setLaunchedFromGoogleMap("");
    }

    /**
     * Replaces extras on every call. The key for each entry is that name's position in the
     * returned list, as a string, so extras "2" holds the base id of modeNames.get(2).
     */
    public ArrayList<String> buildModeDataList() {
        ArrayList<String> modeNames = new ArrayList();
        int index = 0;
        this.extras = new HashMap<>();
        for(BaseInformation baseInfo: getAccessPointList()) {
            if (isBaseStationOnly(baseInfo.getBaseVianaId())) {
                // A base that is skipped adds no names and uses no index, so the keys stay gapless
                // from "0".
                if(!isDisplayableKind(baseInfo.getDeviceKind())) {
                    continue;
                }
                CameraInfo[] cameras = getCameraArray(baseInfo.getBaseVianaId());
                if(cameras != null) {
                    for(CameraInfo camera: cameras) {
                        modeNames.add(camera.getCameraName());
                        putExtraValue(String.valueOf(index), camera.getBaseVianaId());
                        ++index;
                    }
                }
            }
        }
        return modeNames;
    }

    public Object getUserData() {
        return this.attachment;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public boolean isCyActive() {
        return this.cyActive;
    }

    /**
     * Checks every base-station-only entry instead of stopping at the first success. The result is
     * true if at least one geofence started.
     */
    public boolean startGeofenceDeviceBoot()
    {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("startGeofenceDeviceBoot");
        boolean geofenceStarted = false;
        String baseVianaId = "";
        Iterator it = getAccessPointList().iterator();
        while (it.hasNext()) {
            BaseInformation baseInfo = (BaseInformation) it.next();
            baseVianaId = baseInfo.getBaseVianaId();
            if( isBaseStationOnly(baseVianaId)){
                if(startGeofence(baseVianaId)) {
                    geofenceStarted = true;
                }
            }
        }
        return geofenceStarted;
    }

    /**
     * An empty list is replaced as well, so a reference taken earlier to an empty list is not the
     * one returned afterward.
     */
    public ArrayList<Geofence> getGeofences(){
        if(this.geofences == null || this.geofences.isEmpty()) {
            ArrayList<Geofence> geofence = new ArrayList<Geofence>();
            this.geofences = geofence;
        }
        return this.geofences;
    }

    /**
     * Built once and cached. Request code 0 with FLAG_UPDATE_CURRENT makes the system hand back
     * the same PendingIntent for this receiver and update its extras, so geofences added and
     * removed through it refer to the same intent.
     */
    public PendingIntent getGeofencePendingIntent(){
        if(this.geofencePendingIntent != null) {
            return this.geofencePendingIntent;
        }
        Intent intent = new Intent(ModelInterface.getInstance().getAppContext(),
                GeofenceReceiver.class);
        this.geofencePendingIntent = PendingIntent.getBroadcast(ModelInterface.getInstance().getAppContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return  this.geofencePendingIntent;
    }


    /**
     * Only the four listed exception types are turned into the default "0". Any other exception
     * propagates. The tutorial getters below follow the same pattern.
     */
    public String getShowTempTutorialChecked(){
        String retTutorialChecked = "0";
        try {
            retTutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_temp", "0");
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("getShowTempTutorialChecked : " + retTutorialChecked);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return retTutorialChecked;
    }

    public String getNotificationReductionBadgeChecked(){
        String retTutorialChecked = "0";
        try {
            retTutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_notification_reduction_badge_checked", "0");
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("notification reduction badge Checked : " + retTutorialChecked);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return retTutorialChecked;
    }

    /**
     * True only when the usage timer check passes and the badge has not yet been marked as
     * checked.
     */
    public boolean isReductionBadgeUnchecked() {
        if(checkUsageTimerThreeDays(ModelInterface.getInstance().getAppContext())) {
            if(getNotificationReductionBadgeChecked().equals("0")) {
                return true;
            }
        }
        return false;
    }

    public String getTutorialBabyChecked(){
        String retTutorialChecked = "0";
        try {
            retTutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_baby_checked", "0");
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("tutorialChecked : "+ retTutorialChecked);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return retTutorialChecked;
    }

    public String getTutorialPet2Checked(){
        String retTutorialChecked = "0";
        try {
            retTutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_pet2_checked", "0");
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("tutorialChecked : "+ retTutorialChecked);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return retTutorialChecked;
    }

    public String getPetPantiltTutorialChecked(){
        String retTutorialChecked = "0";
        try {
            retTutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "pet_show_tutorial_pantilt_checked", "0");
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("tutorialChecked : "+ retTutorialChecked);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return retTutorialChecked;
    }

    public String getWindowRectangleTutorialChecked(){
        String retTutorialChecked = "0";
        try {
            retTutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "window_show_tutorial_rectangle_checked", "0");
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("tutorialChecked : "+ retTutorialChecked);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return retTutorialChecked;
    }
    public String getPetTutorialChecked(){
        String retTutorialChecked = "0";
        try {
            retTutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_pet_checked", "0");
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("tutorialChecked : "+ retTutorialChecked);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return retTutorialChecked;
    }
    public String getFloorTutorialChecked(){
        String retTutorialChecked = "0";
        try {
            retTutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_floor_checked", "0");
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("tutorialChecked : "+ retTutorialChecked);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return retTutorialChecked;
    }

    /**
     * Same rule as isDetectionAreaDefault: a missing value counts as default, and a non-integer
     * value throws.
     */
    public boolean isPositionBarDetectionAreaDefault() {
        String cachedValue = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "position_bar_detection_area", "0");
        return Integer.parseInt(cachedValue) == Integer.parseInt("0");
    }

    public SettingItem getCurrentSetting() {
        return this.currentAccount;
    }

    public void setActiveId(String paramString) {
        this.activeId = paramString;
    }

    public void putGeofenceInfo(String key, int cameraIdx) {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("[geofence] setGeofenceInfo(" + key + ")");
        this.cameraIndexMap.put(key, cameraIdx);
    }

    /**
     * Stores the whole JSON as one string under the mode settings category, replacing whatever was
     * cached for that base.
     */
    public void saveModeSettings(String baseViannaId, JSONObject settingsJson) {
        settingsStore.putValueForBaseStation(baseViannaId, CacheCategory.MODE_SETTINGS, settingsJson.toString());
    }

    /**
     * If the JSON has no "data" object or no "smartphoneName" string, addressText keeps its
     * previous value.
     */
    public void parseSmartphoneName(JSONObject paramJSONObject) {
        try {
            this.addressText = paramJSONObject.getJSONObject("data").getString("smartphoneName");
            return;
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
            return;
        }
    }

    public void setEnabledFlag(boolean enabled) {
        this.isEnabledFlag = enabled;
    }

    public String getSafetyNotice() {
        return SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "setting_safety_notice", "0");
    }

    /**
     * Formats a fixed timestamp, not the current time, so the result is always the same string.
     */
    public String getFormattedDate(){
        long tTime = 1614816223487L;
        return formatTime(tTime, "yyyy-MM-dd");
    }

    public int getSelectedIndex() {
        return this.selectedIndex2;
    }

    public boolean isGdActive() {
        return this.flagAB;
    }

    /**
     * With no base information the kind stays 0, which falls outside the recordable kinds 2, 3, 4
     * and 8.
     */
    public boolean isRecordableMode() {
        int deviceType = 0;
        if(getBaseInformationData(getBaseVianaId())!= null) {
            deviceType =  getBaseInformationData(getBaseVianaId()).getDeviceKind();
        }
        switch (deviceType) {
            case 2:
            case 3:
            case 4:
            case 8:
                return true;
        }
        return false;
    }

    public String getPrimaryName(){
        return this.cloudUser;
    }

    public String getSecondaryName(){
        return this.apiKey;
    }

    public int getLocalDownloadPort(){
        CameraInfo selectedCamera = findCameraByIndex(getBaseViannaId(), getSelectedCameraNumber());
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("REC021 download local port = " + selectedCamera.getLocalDownloadPort());
        return selectedCamera.getLocalDownloadPort();
    }

    /**
     * Turns the device's day/month/year order into a digits-only pattern. For example, an order of
     * M, d, y gives month 0, day 1, year 2, which yields "MMddyyyy". Any order not listed, or a
     * missing order, keeps "yyyyMMdd".
     */
    public String getDateFormatPattern(){
        String dateFormat = "yyyyMMdd";
        char[] fmtDateOrder = android.text.format.DateFormat.getDateFormatOrder(ModelInterface.getInstance().getAppContext());
        if(fmtDateOrder != null)
        {
            int dayOfMonthIndex = 0;
            int monthIndex = 0;
            int yearIndex = 0;
            // If a letter appears more than once, its last index wins. A letter that never appears
            // leaves its index at 0.
            for(int index = 0; index<fmtDateOrder.length; index++)
            {
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace(" fmtDateOrder: " + fmtDateOrder[index]);
                if(fmtDateOrder[index] == 'd' || fmtDateOrder[index] == 'D')
                    dayOfMonthIndex = index;
                if(fmtDateOrder[index] == 'm' || fmtDateOrder[index] == 'M')
                    monthIndex = index;
                if(fmtDateOrder[index] ==  'y' || fmtDateOrder[index] == 'Y')
                    yearIndex = index;
            }
            if(dayOfMonthIndex == 1 && monthIndex == 0 && yearIndex == 2) {
                dateFormat = "MMddyyyy";
            } else if(dayOfMonthIndex == 0 && monthIndex == 1 && yearIndex == 2) {
                dateFormat = "ddMMyyyy";
            } else if(dayOfMonthIndex == 2 && monthIndex == 1 && yearIndex == 0) {
                dateFormat = "yyyyMMdd";
            }
        }
        return dateFormat;
    }

    public boolean isDoActive(){
        return this.doActive;
    }

    public int getPositionPresetSelected2() {
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logTrace("Log develop in getPositionPresetSelected() in. mPositionPresetSelected = "+this.indexF);
        return this.indexF;
    }

    public boolean isDpActive(){
        return this.dpActive;
    }

    public boolean isDqActive() { return this.cameraRemovalPending; }

    public boolean isDrActive(){
        return this.drActive;
    }

    /**
     * True only when the in-memory alert flag is set and the stored notice value is anything other
     * than "1". A missing value reads as "0".
     */
    public boolean isProtectionNoticeNeeded() {
        String cachedValue = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "protection_notice", "0");
        return !cachedValue.equals("1") && this.alertShown;
    }

    /**
     * Synchronized, so two threads can't both find the id not ready and fetch it at the same time.
     * The result is true when the id is already ready.
     */
    public synchronized boolean checkVianaInfo() {

        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("checkDeviceVianaInfo start");
        boolean bRet = true;
            if (!isViannaReady()) {
                bRet = fetchViannaId();

            }
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("checkDeviceVianaInfo bRet : "+ bRet);
        return bRet;
    }


}
