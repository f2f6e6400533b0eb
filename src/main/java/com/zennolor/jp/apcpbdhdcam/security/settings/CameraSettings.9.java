package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDeviceActionInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.DetectionArea;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

/**
 * Holds per-app camera and base-station state and reads or writes the settings stores.
 * settingsStore is static, so every instance shares one CacheManager.
 */
public class CameraSettings implements NotifyListener {
    private int tempUnit;
    private boolean deviceAvailable;
    private boolean aNotifyFlag;
    public static int instanceCount;
    private List<SettingItem> itemListA = null;
    private List<SettingItem> accountList = null;
    private int num4Live;
    private String serialNumber;
    private String currentTarget;
    private Map<String, Object> cacheMap = new HashMap<>();
    private boolean autoSelect = false;
    private List<DeviceInfo> cameraList2 = null;
    private List<DeviceInfo> allModels = null;
    private boolean encrypted = false;
    private String bsId = null;
    private String baseViana = null;
    private static CacheManager settingsStore = CacheManager.getInstance();
    private final UpnpDeviceSearch networkClient = new UpnpDeviceSearch();
    private boolean autoConnect = false;
    private JSONObject settingsJson;
    private boolean cameraSerial = false;
    private boolean cameraModelCode = false;
    private int kmodeVideo;
    private int bsNumber = -1;
    public List<EventItem> eventList = new ArrayList<>();
    private LicenseInfo alarmState;
    private String baseAddress;
    private String hubName;
    private boolean autoConnect2 = false;
    private String addressText = "";
    List<BaseUnitData> baseUnits = new ArrayList<>();
    private boolean storeActive;
    private int writeLimit;
    private String cameraPassword = null;
    private int indexF = -1;
    private int backupIndex = 0;
    private String temperatureUnit = null;
    private String[] argList = null;
    String registerError;
    private String deviceLabel = null;
    String label2;
    String appendError;
    private int counterA;
    String outputName;
    String deviceName2;
    String ipAddress;
    private int version;
    private int shutterStatus;
    int counterB = 0;
    /**
     * Orders BaseUnitData by name, ignoring case. Locale.US keeps the ordering the same whatever
     * the device locale is.
     */
    public static class NameComparator implements Serializable, Comparator {
        public int compareByName(BaseUnitData arg1, BaseUnitData arg2) {
            // A null second argument puts the first one ahead of it.
            if (arg2 == null) {
                return -1;
            }
            String first = arg1.getName();
            String second = arg2.getName();
            // Null names are compared as empty strings, so they sort before any named unit.
            if (first == null) {
                first = "";
            }
            if (second == null) {
                second = "";
            }
            return first.toLowerCase(Locale.US).compareTo(second.toLowerCase(Locale.US));
        }

        @Override
        public int compare(Object object, Object object2) {
            return compareByName ((BaseUnitData)object, (BaseUnitData)object2);
        }
    }
    /**
     * Returns the bases ordered by ascending id. A base with no stored BaseInformation is left
     * out, so the result can be shorter than the base list.
     */
    public List<BaseInformation> getAllBaseStations() {
        List<BaseInformation> bsList = new ArrayList<>();
        List<BaseUnitData> baseInfoList;
        baseInfoList = ModelInterface.getInstance().getBaseInfos(true);
        Collections.sort(baseInfoList, new Comparator() {
            @Override
            public int compare(Object object, Object object2) {
                return compareById((BaseUnitData)object, (BaseUnitData)object2);
            }

            public int compareById(BaseUnitData arg1, BaseUnitData arg2) {
                return arg1.getId() - arg2.getId();
            }
        });
        for (BaseUnitData baseInfo : baseInfoList) {
            BaseInformation bsInfo = getBaseInformationData(getBaseNumberString(baseInfo.getId()));
            if (bsInfo != null) {
                bsList.add(bsInfo);
            }
        }
        CameraLogger.logDebug("getAllBaseStation, size = " + bsList.size());
        return bsList;
    }

    /**
     * True only when there is at least one base and every kind passes isBaseStationKind. An empty
     * list gives false.
     */
    public boolean allBaseStationsNotBs() {
        List<BaseInformation> baseStations = getAllBaseStations();
        if (baseStations.size() == 0) {
            return false;
        }
        for (BaseInformation bs : baseStations) {
            if (!isBaseStationKind(bs.getDeviceKind())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when there is at least one base and no kind passes isBaseStationKind. Because both
     * methods give false on an empty list, this is not the negation of allBaseStationsNotBs().
     */
    public boolean noBaseStationIsBs() {
        List<BaseInformation> baseStations = getAllBaseStations();
        if (baseStations.size() == 0) {
            return false;
        }
        for (BaseInformation bs : baseStations) {
            if (isBaseStationKind(bs.getDeviceKind())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any base reports device kind 5. An empty list gives false.
     */
    public boolean hasBaseStationKindFive() {
        List<BaseInformation> baseStations = getAllBaseStations();
        if (baseStations.size() == 0) {
            return false;
        }
        for (BaseInformation bs : baseStations) {
            if (bs.getDeviceKind() == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to the table default if the content resolver or the query fails. Both paths parse
     * the same default string.
     */
    public int getPortraitWipePosition() {
        int findValue = 0;
        try {
            findValue = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "portrait_wipe_position", Integer.parseInt(SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable.zeroValue4));
            CameraLogger.logInfo("wipePosition is " + findValue);
            return findValue;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        CameraLogger.logInfo("wipePosition is " + SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable.zeroValue4);
        findValue = Integer.parseInt(SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable.zeroValue4);
        return findValue;
    }

    public int getBsNumber() {
        return bsNumber;
    }

    /**
     * A stored number of 0 means no initial-setting base exists, so nothing is deleted.
     */
    public void clearInitialSettingInfo() {
        CameraLogger.logDebug("clearInitialSettingInfo");
        int settingBsNumber = getInitialSettingBsNumber();
        if (settingBsNumber != 0) {
            CameraLogger.logInfo("deleteBaseStationInfo BS Number:" + settingBsNumber);
            deleteBaseStationInfo(settingBsNumber);
        }
    }

    public String getNoticeForecastExpireTimeXml() {
        try {
            GeneralSettingUtility.getString(ModelInterface.getInstance().getAppContext().getContentResolver(), "notice_forecast_expire_time_xml", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getNoticeForecastExpireTimeDb() {
        try {
            GeneralSettingUtility.getString(ModelInterface.getInstance().getAppContext().getContentResolver(), "notice_forecast_expire_time_db", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setKindCode(int kindcode) {
        this.kmodeVideo = kindcode;
    }

    public int getInitialBackupBsNumber() {
        return SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "initial_backup_bsnumber", 0);
    }

    public int getCountryRegion() {
        return SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "general_country_region", -1);
    }

    /**
     * Gives one region per base, in the order getBaseInfos returns them. With no bases it gives a
     * single entry holding the general region, which is -1 when that region is unset.
     */
    public Integer[] getCountryArray() {
        Integer[] countryArray;
        List<BaseUnitData> baseInfos = ModelInterface.getInstance().getBaseInfos(true);
        if (baseInfos == null || baseInfos.size() <= 0) {
            countryArray = new Integer[1];
            countryArray[0] = getCountryRegion();
        } else {
            List<Integer> regionList = new ArrayList<>();
            for (BaseUnitData baseUnitData : baseInfos) {
                regionList.add(getRegionForBase(baseUnitData.getId()));
            }
            countryArray = regionList.toArray(new Integer[0]);
        }
        CameraLogger.logDebug("countryArray " + Arrays.toString(countryArray));
        Log.d("countryArray ", Arrays.toString(countryArray));
        return countryArray;
    }

    /**
     * The first non-null entry with a matching camera number wins. When nothing matches, the
     * result is 0. The entries array itself must not be null.
     */
    public int getCameraEntryValue(String baseViannaId, int cameraNo) {
        CameraEntry[] entries = getCameraEntries(baseViannaId);
        if (entries.length > 0) {
            for (CameraEntry entry : entries) {
                if (entry != null && entry.getCameraNo() == cameraNo) {
                    return entry.getValue();
                }
            }
        }
        return 0;
    }

    /**
     * countryIndex is turned into a region code and then stored against this base number only.
     */
    public void setCountryRegion (int bsNumber, int countryIndex) {
        RegionResolver regionResolver = new RegionResolver();
        CameraLogger.logDebug("setCountryRegion Result:" + SecurityBaseInfoUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), bsNumber, "country_region", regionResolver.codeForIndex(countryIndex)));
    }

    public String getDeviceName() {
        return baseViana;
    }

    public void setCountryCode(int numberFour) {
        this.num4Live = numberFour;
    }

    /**
     * Returns "0" when the value is unset or the read throws one of the caught exceptions. The
     * three tutorial getters below behave the same way.
     */
    public String getTutorialShelfChecked () {
        String tutorialChecked = "0";
        try {
            tutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_shelf_checked", "0");
            CameraLogger.logDebug("tutorialChecked : " + tutorialChecked);
            return tutorialChecked;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return tutorialChecked;
    }

    public String getTutorialEntranceChecked () {
        String tutorialChecked = "0";
        try {
            tutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "show_tutorial_entrance_checked", "0");
            CameraLogger.logDebug("tutorialChecked : " + tutorialChecked);
            return tutorialChecked;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return tutorialChecked;
    }

    public String getTutorialWindowChecked () {
        String tutorialChecked = "0";
        try {
            tutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_window_checked", "0");
            CameraLogger.logDebug("tutorialChecked : " + tutorialChecked);
            return tutorialChecked;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return tutorialChecked;
    }

    public String getTutorialUsefulFeatureChecked () {
        String tutorialChecked = "0";
        try {
            tutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_useful_feature_checked", "0");
            CameraLogger.logDebug("tutorial Useful Checked : " + tutorialChecked);
            return tutorialChecked;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return tutorialChecked;
    }

    public void setSerialNumber(String ser) {
        this.serialNumber = ser;
    }

    public void setCurrentTarget(String target) {
        this.currentTarget = target;
    }

    /**
     * json must be non-null. It is stored as its string form under the smart phone list category
     * for that key.
     */
    public void saveSmartPhoneList(String smartPhoneListFlat, JSONObject json) {
        settingsStore.putValueForBaseStation(smartPhoneListFlat, SettingKeys.CacheCategory.SMART_PHONE_LIST, json.toString());
    }

    public void saveNetworkIpSetting(String key, JSONObject json) {
        settingsStore.putValueForBaseStation(key, SettingKeys.CacheCategory.NETWORK_IP_SETTING, json.toString());
    }

    public void setCameraList(List<SettingItem> items) {
        this.itemListA = items;
    }

    public void setAccountList(List<SettingItem> items) {
        this.accountList = items;
    }

    public void setSettingsJson(JSONObject json) {
        this.settingsJson = json;
    }

    public void setAvailable(boolean available) {
        this.deviceAvailable = available;
    }

    public void setStoreActive(boolean active) {
        this.storeActive = active;
    }

    /**
     * Returns an empty array rather than null when there is no entry for this camera.
     */
    public DetectionArea[] getDetectionAreas(String baseViannaId, int cameraNo) {
        CameraEntry entry = getCameraEntry(baseViannaId, cameraNo);
        if (entry != null) {
            return entry.getDetectionAreas();
        }
        return new DetectionArea[0];
    }

    public String getOutputName() {
        return outputName;
    }

    public String getPairingName() {
        return deviceName2;
    }

    public boolean isCameraWithoutBaseStation () {
        return isCameraWithoutBaseStation(getBaseVianaId());
    }

    /**
     * Uses getBaseViannaId() with the selected camera. The Alt variant uses getBaseVianaId() with
     * the in-use camera instead.
     */
    public boolean isBsCameraWithoutUserSelected () {
        int deviceType = getCameraValue(getBaseViannaId(), getSelectedCameraNumber());
        boolean isBS = isBaseStationKind(deviceType);
        CameraLogger.logDebug("checkCameraWithoutBSUserSelected, deviceType = " + deviceType + "-- isBS = " + isBS);

        return isBS;
    }

    public boolean isBsCameraWithoutUserSelectedAlt() {
        int deviceType = getCameraValue(getBaseVianaId(), getInUseCameraNo());
        boolean isBS = isBaseStationKind(deviceType);
        CameraLogger.logDebug("checkCameraWithoutBSUserSelected, deviceType = " + deviceType + "-- isBS = " + isBS);

        return isBS;
    }

    /**
     * An unset value counts as timeline mode, because the default is "1". A stored value that is
     * not numeric throws NumberFormatException.
     */
    public boolean isTimeLineMode() {
        return Integer.parseInt(SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "is_time_line_mode", "1")) == 1;
    }

    /**
     * True when the stored value is 0 or unset.
     */
    public boolean isEoliaNoticeHidden () {
        return Integer.parseInt(SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "is_display_dialog_eolia_notice", "0")) == Integer.parseInt("0");
    }

    public int getPortValue () {
        return counterB;
    }

    /**
     * True if any camera in cameraArray has isRectangleDisplay set to 1. Every entry is scanned.
     */
    public boolean hasRectangleDisplay() {
        boolean result = false;
        try {
            JSONObject data;
            try {
                data = readCameraInformationJson(getBaseViannaId());
            } catch (Exception e) {
                CameraLogger.logErrorTrace("data is null");
                return result;
            }
            if (data == null) {
                return false;
            }
            for (int i = 0; i < data.getJSONArray("cameraArray").length(); i++) {
                if (data.getJSONArray("cameraArray").getJSONObject(i).optInt("isRectangleDisplay") == 1) {
                    result = true;
                }
            }
        } catch (Exception e) {
            CameraLogger.logErrorTrace("data is null");
        } finally {
            return result;
        }
    }

    /**
     * A read failure here is not caught, unlike in hasRectangleDisplay().
     */
    public boolean hasAutotrack() {
        JSONObject data = readCameraInformationJson(getBaseViannaId());
        if (data == null) {
            return false;
        }
        try {
            for (int i = 0; i < data.getJSONArray("cameraArray").length(); i++) {
                JSONObject obj = data.getJSONArray("cameraArray").getJSONObject(i);
                if (obj.optInt("autotrack") == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            CameraLogger.logErrorTrace("data is null");
        }
        return false;
    }

    public long getUsageTimer() {
        JSONObject data = readCameraInformationJson(getBaseVianaId());

        long result = 0;

        if (data == null) {
            return result;
        }
        try {
            // The value of the last camera in the array is kept.
            for (int i = 0; i < data.getJSONArray("cameraArray").length(); i++) {
                JSONObject obj = data.getJSONArray("cameraArray").getJSONObject(i);
                result = obj.optLong("usageTimer", 0);
            }
        } catch (Exception e) {
            CameraLogger.logErrorTrace("data is null");
        }
        return result;
    }

    /**
     * A camera without a "lullaby" object throws, which leaves the value taken from earlier
     * cameras, or -1 if there were none.
     */
    public int getLullabyNo() {
        JSONObject data = readCameraInformationJson(getBaseVianaId());
        int result = -1;
        if (data == null) {
            return result;
        }
        try {
            // The value of the last camera in the array is kept.
            for (int i = 0; i < data.getJSONArray("cameraArray").length(); i++) {
                JSONObject obj = data.getJSONArray("cameraArray").getJSONObject(i).getJSONObject("lullaby");
                result = obj.optInt("lullabyNo", -1);
            }
        } catch (Exception e) {
            CameraLogger.logErrorTrace("data is null");
        }
        return result;
    }

    public String getLastValue () {
        return addressText;
    }

    /**
     * The unsuffixed kind checks use the selected camera of getBaseViannaId(). The Alt checks use
     * the in-use camera of getBaseVianaId() and log the kind they find.
     */
    public boolean isDeviceKindTwo () {
        String Key = getBaseViannaId();
        int deviceType = getCameraValue(Key, getSelectedCameraNumber());
        return deviceType == 2;
    }

    public boolean isDeviceKindThree () {
        boolean isDKThree = false;
        String Key = getBaseViannaId();
        int deviceType = getCameraValue(Key, getSelectedCameraNumber());
        if (deviceType == 3) {
            isDKThree = true;
        }
        return isDKThree;
    }

    /**
     * Kinds 8 and 4 are treated as one group here.
     */
    public boolean isDeviceKindEightOrFour() {
        boolean isDeviceKindEightFour = false;
        String Key = getBaseViannaId();
        int deviceType = getCameraValue(Key, getSelectedCameraNumber());
        if (deviceType == 8 || deviceType == 4) {
            isDeviceKindEightFour = true;
        }
        return isDeviceKindEightFour;
    }

    public boolean isDeviceKindFive() {
        boolean isDKFive = false;
        String Key = getBaseViannaId();
        int deviceType = getCameraValue(Key, getSelectedCameraNumber());
        if (deviceType == 5) {
            isDKFive = true;
        }
        return isDKFive;
    }


    public boolean isDeviceKindSix() {
        boolean isDKSix = false;
        String Key = getBaseViannaId();
        int deviceType = getCameraValue(Key, getSelectedCameraNumber());
        if (deviceType == 6) {
            isDKSix = true;
        }
        return isDKSix;
    }

    public boolean isDeviceKindSeven() {
        boolean isDKSeven = false;
        String Key = getBaseViannaId();
        int deviceType = getCameraValue(Key, getSelectedCameraNumber());
        if (deviceType == 7) {
            isDKSeven = true;
        }
        return isDKSeven;
    }

    public boolean isDeviceKindFiveAlt () {
        boolean isDKFive = false;

        String Key = getBaseVianaId();
        int deviceType = getCameraValue(Key, getInUseCameraNo());
        CameraLogger.logDebug("devicekind " + deviceType);
        if (deviceType == 5) {
            isDKFive = true;
        }
        return isDKFive;
    }

    public boolean isDeviceKindSixAlt() {

        boolean isDKSix = false;

        String Key = getBaseVianaId();
        int deviceType = getCameraValue(Key, getInUseCameraNo());
        CameraLogger.logDebug("devicekind " + deviceType);
        if (deviceType == 6) {
            isDKSix = true;
        }
        return isDKSix;
    }

    public boolean isDeviceKindSevenAlt() {

        boolean isDKSeven = false;

        String Key = getBaseVianaId();
        int deviceType = getCameraValue(Key, getInUseCameraNo());
        CameraLogger.logDebug("devicekind " + deviceType);
        if (deviceType == 7) {
            isDKSeven = true;
        }
        return isDKSeven;
    }

    /**
     * Created on first use, so callers never get null.
     */
    public LicenseInfo getAlarmState() {
        if (alarmState == null) {
            alarmState = new LicenseInfo();
        }
        return alarmState;
    }

    public boolean isNotifyFlagSet() {
        return aNotifyFlag;
    }

    /**
     * The timer restarts only when there is a packet connection and the base's connect code is 3
     * or 4. The restart flag is cleared in every case.
     */
    public void restartLimitTimer() {
        NetworkController networkController = NetworkController.getInstance();
        boolean isConnected = networkController.isPacketConnected();
        if (isConnected) {
            int connectCode;
            connectCode = networkController.getConnectCodeForBase(getBaseViannaId());
            if (connectCode == 4 || connectCode == 3) {
                ModelInterface.getInstance().startTimer(getTimerType());
            }
        }
        putProperty("LimitTimerReStart", Boolean.valueOf(false));
    }

    /**
     * Each of the three relay limit timers is stopped only if it is currently running.
     */
    public void stopLimitTimers() {
        if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER)) {
            ModelInterface.getInstance().stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
        }
        if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_1MIN)) {
            ModelInterface.getInstance().stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_1MIN);
        }
        if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_2MIN)) {
            ModelInterface.getInstance().stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_2MIN);
        }
    }

    /**
     * True if any one of the three relay limit timers is running.
     */
    public boolean isLimitTimerRunning() {
        if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER)) {
            return true;
        }
        if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_1MIN)) {
            return true;
        }
        if (ModelInterface.getInstance().isTimerStart(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_2MIN)) {
            return true;
        }
        return false;
    }

    public void stopLimitTimersAlt() {
        stopLimitTimers();
    }

    /**
     * Clears both the device name and the pending callback when either startup value is set.
     */
    public void clearNotifyStartUpData() {
        if (getLastError() != null || getActiveHub() != null) {
            CameraLogger.logDebug("Hdcameras push clearNotifyStartUpData");
            setDeviceName((String) null);
            setPendingCallback((NotificationSettings) null);
        }
    }

    /**
     * Both the last action and the active hub must be set. The top-screen action and any unknown
     * action return false.
     */
    public boolean isBootFromNotifyAction() {
        String notifyAction = getLastError();
        if (notifyAction == null || getActiveHub() == null) {
            return false;
        }
        switch (notifyAction) {
            case "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION":
            case "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION":
            case "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION":
            case "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION":
                CameraLogger.logDebug("Hdcameras push isBootFromNotifyAction : true");
                return true;
            case "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION":
            default:
                return false;
        }
    }

    public List<EventItem> getRecordingGroups() {
        return eventList;
    }

    /**
     * Removes from the front once per element, using the size taken before the loop started.
     */
    public void clearRecordingGroups() {
        int listSize = getRecordingGroups().size();
        if (listSize >= 1) {
            for (int i = 0; i < listSize; i++) {
                getRecordingGroups().remove(0);
            }
        }
    }

    public boolean isPending() {
        return autoConnect2;
    }

    /**
     * Expects the XML data list to hold at least one entry, and each entry to be a String array.
     */
    public String[] getFirstBsEntry() {
        List xmlData = networkClient.getXmlDataList();
        return (String[]) xmlData.get(0);
    }

    public String getDeviceNameAlt () {
        return temperatureUnit;
    }

    public String[] getNameArray() {
        return argList;
    }

    public String getDeviceLabel() {
        return deviceLabel;
    }

    public String getNotifyLabelH() {
        return baseAddress;
    }

    public String getNotifyLabelI() {
        return hubName;
    }

    public String getLastActionKey() {
        return registerError;
    }

    public String getLabel2 () {
        return label2;
    }

    public String getLabel3() {
        return ipAddress;
    }

    public String getLabel4() {
        return appendError;
    }

    public int getTypeId() {
        return counterA;
    }

    public SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry getDeviceInfo (int shootingType, int cameraType) {
        return SecurityDeviceActionInfoUtility.getInfoByState(ModelInterface.getInstance().getAppContext().getContentResolver(), shootingType, cameraType);
    }


}
