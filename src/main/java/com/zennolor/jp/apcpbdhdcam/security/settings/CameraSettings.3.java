package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CacheStore.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDeviceActionInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.ModeAdapter;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettings implements NotifyListener {

    public static int instanceCount = 0;

    /* Selected account */
    private SettingItem currentAccount = null;

    /* List of saved accounts */
    private List<SettingItem> accountList = null;
    private List<ScenarioEntry> cameraList = null;
    private JSONObject bsInfoJson = null;
    private int selectedCameraNo = -1;

    private Map<String, Object> cacheMap = new HashMap<String, Object>();

    private SecuritySettingsListener listener = null;

    private boolean autoSelect = false;

    private Map<SecurityNotifier.NotifyIdOffset, SecurityNotifier.NotifyInfo> callbackMap = new HashMap<SecurityNotifier.NotifyIdOffset, SecurityNotifier.NotifyInfo>();

    /**
     * Guards legacyLoginHandler and callbackMap. Other fields are accessed without it.
     */
    private final Object lock = new Object();

    private boolean isCancelled = false;

    private boolean autoRefresh = true;

    private int connectionStatus = 0;

    private ScreenChangeListener currentPlan = null;

    private List<DeviceInfo> cameraList2 = null;

    private List<ModeAdapter.ModeItem> modeItems;

    public Object attachment;

    /**
     * Static, so all instances share one cache store.
     */
    private static CacheManager settingsStore = CacheManager.getInstance();

    @Deprecated
    private NotificationSettings legacyLoginHandler;

    private String baseViana = null;

    private final UpnpDeviceSearch networkClient = new UpnpDeviceSearch();

    private boolean cameraLocked = false;

    public List<EventItem> eventList = new ArrayList<EventItem>();

    /**
     * 999.0 lies outside the valid latitude (±90) and longitude (±180) ranges until setLocation
     * replaces it.
     */
    private double latitude = 999.0;
    private double longitude = 999.0;


    private JSONObject baseInfoJson;

    private NotificationSettings activeHub;

    private boolean notifyEnabled;

    private LicenseInfo alarmState;


    /**
     * Each constant exists once per process, so setEnabled changes one flag seen by every user of
     * that constant.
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
        private int presetIndex;
        FilterType(boolean enable) {
            this.enabled = enable;
        }

        FilterType(boolean enable, int index) {
            this.enabled = enable;
            this.presetIndex = index;
        }

        /**
         * Returns the first constant in declaration order with a matching presetIndex. Constants
         * built with the one-argument constructor keep presetIndex 0, so index 0 returns
         * MOTION_FILTER_TYPE. Any index outside 0..4 falls back to SHOOTING_POSITION_FILTER_TYPE.
         */
        public static FilterType fromPresetIndex(int index) {
            for (FilterType filter : FilterType.values()) {
                if (filter.presetIndex == index)
                    return filter;
            }
            return SHOOTING_POSITION_FILTER_TYPE;
        }

        public void setEnabled(boolean filterSettings) {
            this.enabled = filterSettings;
        }

        public boolean isEnabled() {
            return this.enabled;
        }
    }

    private int version;

    private boolean isFwUpdating;

    /**
     * deviceKind and flag are always 0. The record is written under its base number and state.
     */
    public void saveCamera(int mainNumber,
                                 ResponseData result){

        DeviceActionInfoEntry entry = new DeviceActionInfoEntry();
        Context context = ModelInterface.getInstance().getAppContext();
        entry.baseNumber = mainNumber;
        entry.deviceType = "camera";

        entry.state = result.getState();
        entry.time = result.getTime();
        entry.deviceKind = 0;
        entry.deviceNo = result.getDeviceNo();
        entry.flag = 0;
        SecurityDeviceActionInfoUtility.setBaseInfoByKey(context.getContentResolver(),
                entry.baseNumber, entry.state, entry);

    }

    public String formatTemperature(short value) {
        // Create temperature string
        String unit = getTemperatureUnit();
        String hdcameras_temperature_f_unit = getStringById(R.string.hdcameras_temperature_f_unit);
        // Only the Fahrenheit resource string selects Fahrenheit. Any other unit falls through to
        // Celsius and is labelled with the Celsius resource string, not the unit itself.
        if(unit.equals(hdcameras_temperature_f_unit)){
            // [Fahrenheit]
            float data = toFahrenheit(value);
            // Readings at or above boiling (212 °F, 100 °C) are shown as "--". Lower readings are
            // rounded to the nearest integer, e.g. 21.6 shows as 22.
            if(data >= 212){
                return "--"+unit;
            } else {
                return String.valueOf(Math.round(data))+unit;
            }
        } else {
            // [Celsius]
            String hdcameras_temperature_c_unit = getStringById(R.string.hdcameras_temperature_c_unit);
            float data = toCelsius(value);
            if(data >=100){
                return "--"+hdcameras_temperature_c_unit;
            } else {
                return String.valueOf(Math.round(data))+hdcameras_temperature_c_unit;
            }
        }
    }

    public static class NameComparator implements Serializable, Comparator {

        /**
         * a must not be null. A null b sorts after a. Null names count as empty and so sort first.
         * Lowercasing with Locale.US keeps the order independent of the device locale.
         */
        public int compareByName(BaseUnitData a, BaseUnitData b) {

            if(b == null){
                return -1;
            }
            String value1 = a.getName();
            String value2 = b.getName();
            if(value1 == null){
                value1 = "";
            }
            if(value2 == null){
                value2 = "";
            }
            value1 = value1.toLowerCase(Locale.US);
            value2 = value2.toLowerCase(Locale.US);

            return value1.compareTo(value2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments must be BaseUnitData, or the cast throws ClassCastException.
            return compareByName((BaseUnitData)o1, (BaseUnitData)o2);
        }
    }

    /**
     * Each record is copied by serialising and reparsing, so mArray itself is never modified.
     */
    public JSONArray sortByDeviceNo(JSONArray mArray) {
        List<JSONObject> jsonList = new ArrayList<>();
        JSONObject rec;
        try {
            for (int i = 0; i < mArray.length(); i++) {
                String str = mArray.getJSONObject(i).toString();
                rec = new JSONObject(str);
                if(rec.getInt("deviceNo") == 0) {
                    // The own number's decimal text is read as hex, e.g. an own number of 10
                    // becomes "10" and then 16.
                    rec.put("deviceNo", Integer.parseInt(String.valueOf(ModelInterface.getInstance().getOwnNumber()), 16));
                }
                jsonList.add(rec);
            }

            //sort
            for (int i = 0; i < mArray.length() - 1; i++) {
                for (int j = i + 1; j < mArray.length(); j++) {
                    if (jsonList.get(i).getInt("deviceNo") > jsonList.get(j).getInt("deviceNo")) {
                        Collections.swap(jsonList, i, j);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONArray(jsonList);
    }

    public void setLocation(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    private int selectedIndex2;

    public void setSelectedIndex(int position) {
        selectedIndex2 = position;
    }

    /**
     * phoneNo is zero-based, so 0..4 maps to keys _1.._5. Values outside that range are ignored
     * without a write. Null values are stored as empty strings, name first and then number, for
     * the current base.
     */
    public void saveTelephone(int phoneNo, String name, String number) {
        ModelInterface mf = ModelInterface.getInstance();
        String telephone_name_key[] = {
                "telephone_name_1",
                "telephone_name_2",
                "telephone_name_3",
                "telephone_name_4",
                "telephone_name_5",
        };
        String telephone_number_key[] = {
                "telephone_number_1",
                "telephone_number_2",
                "telephone_number_3",
                "telephone_number_4",
                "telephone_number_5",
        };
        if(phoneNo <0 || phoneNo>= telephone_name_key.length){
            return;
        }

        if(name == null) name = "";
        if(number == null) number = "";

        SecurityBaseInfoUtility.setString(
                mf.getAppContext().getContentResolver(),
                getCurrentBaseNo(),
                telephone_name_key[phoneNo],
                name);
        SecurityBaseInfoUtility.setString(
                mf.getAppContext().getContentResolver(),
                getCurrentBaseNo(),
                telephone_number_key[phoneNo],
                number);
    }

    public void setAutoLogin(int baseNo, boolean check){
        ModelInterface mf = ModelInterface.getInstance();
        ContentResolver resolver = mf.getAppContext().getContentResolver();

        int baseId = baseNo;
        // This also changes the current connected base before the flag is stored as 1 or 0.
        setCurrentConnectedBase(baseId);

        int auto_login = check?1:0;
        SecurityBaseInfoUtility.setInt(resolver, baseId, "auto_login", auto_login);
        CameraLogger.logTrace("[AutoLogin]Setting is "+auto_login);
    }

    /**
     * getDeclaredMethod sees only methods declared on the runtime class itself. A missing or
     * inaccessible method falls back to hideActionBarAnimation2.
     */
    public void hideActionBarAnimation(ActionBar actionBar) {
        // No Animation
        try {
            Method m = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            m.invoke(actionBar,false);
        } catch (Exception e) {
            hideActionBarAnimation2(actionBar);
        }
    }

    /**
     * Adds FLAG_FULLSCREEN when on is true and clears it otherwise.
     */
    public void setKeepScreenOn(Activity activity, boolean on) {
        if(on) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * There is one private preferences file per uid. commit writes synchronously.
     */
    public void saveCameraFallState(Context context, int surplus, String uid) {
        String shareperquensetname = "camerafall_" + uid;
        SharedPreferences shareper = context.getSharedPreferences(shareperquensetname,0);

        SharedPreferences.Editor editor = shareper.edit();

        editor.putBoolean("isshowcamerafall", true);
        editor.putInt("surplus", surplus);
        editor.commit();
    }

    public void clearCameraFallState(Context context, String uid) {
        String shareperquensetname ="camerafall_" + uid;
        SharedPreferences shareper = context.getSharedPreferences(shareperquensetname,0);
        // Clears every key in this uid's file, asynchronously.
        shareper.edit().clear().apply();
    }

    /**
     * The intent must carry an action. Each action string matches at most one branch across both
     * chains. An unknown action, or no listener from setUiListener, produces no callback.
     */
    @Override
    public void onNotify(Intent intent) {
        ScreenId id = null;
        if (intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HOME_INTENT_ACTION")) {
            id = ScreenId.HOME;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_CAMERA_LIST_INTENT_ACTION")) {
            id = ScreenId.CAMERA_LIST;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_CAMERA_INTENT_ACTION")) {
            id = ScreenId.CAMERA;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_SENSOR_INTENT_ACTION")) {
            id = ScreenId.SENSOR;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_MIMAMORI_INTENT_ACTION")) {
            id = ScreenId.MIMAMORI;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAM_INTENT_ACTION")) {
            id = ScreenId.HDCAM;
        }

        if (intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION")) {
            id = ScreenId.TOP;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION")) {
            id = ScreenId.LIVE;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION")) {
            id = ScreenId.MODE_CHANGE;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION")) {
            id = ScreenId.REC_LIST;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION")) {
            id = ScreenId.LULLABY_SETTING;
        }

        if(id != null && currentPlan != null)
            currentPlan.onScreenChanged(id);
    }

    public void setLastResult(CALL_RET_VAL ret) {
        lastResult = ret;
    }

    public void buildDigest(CacheCategory category) {
        // Removes every entry of the category from the shared store, not just this instance's
        // entries.
        settingsStore.deleteByCacheKey(category);
    }

    public void setUiListener(ScreenChangeListener currentPlan) {
        this.currentPlan = currentPlan;
    }

    /**
     * Runs under lock. The handler is created once and then reused, so any field this alert does
     * not set keeps its value from an earlier alert. A null alert changes nothing.
     */
    public void updateStatus(DeviceAlert alert) {
        synchronized (lock) {
            if (alert != null) {
                if (legacyLoginHandler == null) {
                    legacyLoginHandler = new NotificationSettings();
                    legacyLoginHandler.setLegacyFlag(true);
                    legacyLoginHandler.setTitle("");
                }
                int type = alert.getAlertKind();
                legacyLoginHandler.setTimeout(alert.getDeviceNo());
                legacyLoginHandler.setLegacyCount(alert.getDeviceKind());
                legacyLoginHandler.setMessage(alert.getDeviceName());
                legacyLoginHandler.setLegacyIndex(alert.getDeviceAreaNo());

                // Priority depends on the alert kind and the device kind; unknown kinds leave it unchanged
                if (type == 1) {
                    switch (alert.getDeviceKind()) {
                        case 2:
                            legacyLoginHandler.setPriority(8);
                            break;
                        case 4:
                            legacyLoginHandler.setPriority(2);
                            break;
                        case 5:
                            legacyLoginHandler.setPriority(4);
                            break;
                        case 6:
                            legacyLoginHandler.setPriority(6);
                            break;
                        case 9:
                            legacyLoginHandler.setPriority(14);
                            break;
                        case 11:
                            legacyLoginHandler.setPriority(10);
                            break;
                        case 16:
                            legacyLoginHandler.setPriority(17);
                            break;
                        case 17:
                            legacyLoginHandler.setPriority(22);
                            break;
                        case 18:
                            legacyLoginHandler.setPriority(20);
                            break;
                        case 20:
                            legacyLoginHandler.setPriority(24);
                            break;
                        case 21:
                            legacyLoginHandler.setPriority(26);
                            break;
                        case 132:
                            legacyLoginHandler.setPriority(30);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (alert.getDeviceKind()) {
                        case 2:
                            legacyLoginHandler.setPriority(7);
                            break;
                        case 4:
                            legacyLoginHandler.setPriority(1);
                            break;
                        case 5:
                            legacyLoginHandler.setPriority(3);
                            break;
                        case 6:
                            legacyLoginHandler.setPriority(5);
                            break;
                        case 10:
                            legacyLoginHandler.setPriority(11);
                            break;
                        case 11:
                            legacyLoginHandler.setPriority(9);
                            break;
                        case 16:
                            legacyLoginHandler.setPriority(16);
                            break;
                        case 17:
                            legacyLoginHandler.setPriority(21);
                            break;
                        case 18:
                            legacyLoginHandler.setPriority(19);
                            break;
                        case 20:
                            legacyLoginHandler.setPriority(23);
                            break;
                        case 21:
                            legacyLoginHandler.setPriority(25);
                            break;
                        case 132:
                            legacyLoginHandler.setPriority(29);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public void setDeviceListener(SecuritySettingsListener listener) {
        this.listener = listener;
    }

    /**
     * The list is created on first use. Duplicates and nulls are accepted.
     */
    public void addAlert(DeviceInfo info) {
        if (cameraList2 == null) {
            cameraList2 = new ArrayList<DeviceInfo>();
        }
        cameraList2.add(info);
    }

    public void setCurrentAccount(SettingItem item){
        currentAccount = item;
    }

    public void setPendingCallback(NotificationSettings loginHandler) {
        this.activeHub = loginHandler;
    }

    public void removeNotifyHandler(SecurityNotifier.NotifyIdOffset id) {
        synchronized (lock) {
            if (id != null) {
                callbackMap.remove(id);
            }
        }
    }

    /**
     * One handler per idOffset, so adding a second handler with the same offset replaces the
     * first. Null is ignored.
     */
    public void addNotifyHandler(SecurityNotifier.NotifyInfo info) {

        synchronized (lock) {
            if(info != null){
                callbackMap.put(info.notifyData.idOffset, info);
            }
        }
    }

    public void setAttachment(Object object) {
        this.attachment = object;
    }

    public void setCurrentLabel(String baseViana) {
        this.baseViana = baseViana;
    }

    public void saveCameraSettings(String baseVianaId, int deviceNo, JSONObject json) {
        // json must not be null. It is stored as text under the base and device number.
        settingsStore.putValueWithoutMac(baseVianaId, deviceNo, CacheCategory.CAMERA_SETTINGS, json.toString());
    }

    public void putProperty(String key, Object value) {
        cacheMap.put(key, value);
    }

    String hostName;
    String label2;

    public void setServerInfo(String hostName, String label2) {
        this.hostName = hostName;
        this.label2= label2;
    }

    public void updateCameraName(String macAddress, String baseVianaId, String deviceName) {
        ExtDeviceInfoEntry entry;
        ModelInterface mf = ModelInterface.getInstance();
        entry = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(
                mf.getAppContext().getContentResolver(), macAddress);
        // A null or empty name is replaced by the default HD camera string. The record is found by
        // MAC address and rewritten under its own kind, base and number.
        if(deviceName == null || deviceName.isEmpty()){
            deviceName = getStringById(R.string.hdcam_hd_camera);
        }
        entry.deviceName = deviceName;

        SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoRecord(
                mf.getAppContext().getContentResolver(),
                entry.deviceKind, entry.baseNumber, entry.number, entry);
    }

    String idText;
    String label4;
    String outputName;
    String deviceName2;

    public void setSessionInfo(String ssid, String password, String targetAddress, String deviceName) {
        this.idText = ssid;
        this.label4 = password;
        this.outputName = targetAddress;
        this.deviceName2 = deviceName;
    }

    public void saveBaseInformation(String baseStationKey, JSONObject json) {
        settingsStore.putValueForBaseStation(baseStationKey, CacheCategory.BASE_INFORMATION, json.toString());
    }

    private String temperatureUnit;
    private String[] argList;
    private String deviceLabel;

    public void setSelection(String temperatureUnit, String[] argList, String label) {
        this.temperatureUnit = temperatureUnit;
        this.argList = argList;
        this.deviceLabel = label;
    }

    List<BaseUnitData> baseUnits = new ArrayList<>();

    /**
     * A discovered unit is skipped when any cached unit has the same IP address or MAC address,
     * ignoring case. Null or empty values never match. Because baseUnits grows inside the loop,
     * duplicates within the same incoming list are also dropped. The first unit seen wins and is
     * never updated.
     */
    public void addUnits(List<BaseUnitData> units) {
        if(units==null) return;
        for(BaseUnitData discovered : units){
            boolean found = false;
            for (BaseUnitData cached : baseUnits) {
                String host1 = discovered.getIpAddress();
                String host2 = cached.getIpAddress();
                if(    host1!= null && !host1.isEmpty()
                        && host2!=null && !host2.isEmpty() && host1.equalsIgnoreCase(host2)){
                    found = true;
                    break;
                }
                host1 = discovered.getMacAddress();
                host2 = cached.getMacAddress();
                if(    host1!= null && !host1.isEmpty() &&
                        host2!=null && !host2.isEmpty() && host1.equalsIgnoreCase(host2)){
                    found = true;
                    break;
                }
            }
            if(!found) {
                baseUnits.add(discovered);
            }
        }
    }

    private CALL_RET_VAL lastResult = CALL_RET_VAL.OK;

    public void setRequestJson(JSONObject baseInfoJson) {
        this.baseInfoJson = baseInfoJson;
    }

    public void setConnected(boolean isFwUpdating) {
        this.isFwUpdating = isFwUpdating;
    }

    /**
     * Only a free-tier profile with a non-empty siteKey gets a keyed LicenseInfo. Every other case
     * gets a plain one and also passes an empty string to saveForecastXml.
     */
    public void setUserProfile(boolean isFreeTier, String siteKey) {
        if(!isFreeTier || siteKey==null || siteKey.isEmpty()){
            alarmState = new LicenseInfo();
            saveForecastXml("");
        } else {
            alarmState = new LicenseInfo(siteKey);
        }
    }

    public boolean hasTelephoneName(int baseId, String number) {
        List<String> specials = getSupportedDeviceList(baseId);
        // getSupportedDeviceList must not return null.
        if(specials.contains(number)) {
            return true;
        }
        return false;
    }

    /**
     * A stored value of -1 means no baseline has been recorded. With no kind-5 base station, the
     * baseline is reset to -1 and the result is false.
     */
    public boolean checkUsageTimerThreeDays(Context context) {
        if (context == null) return false;
        String prefName = "hdcameras_share_preference_useful_feature";
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean hasFiveSeries = hasBaseStationKindFive();

        if (!hasFiveSeries) {
            editor.putInt("hdcameras_share_preference_count_usagetimer", -1);
            editor.apply();
            return false;
        }

        int smartPhoneUsageTimer = sharedPreferences.getInt("hdcameras_share_preference_count_usagetimer", -1);
        List<BaseInformation> baseInformations = getAccessPointList();
        for (BaseInformation baseInformation : baseInformations) {
            if (baseInformation.getDeviceKind() == 5) {
                CameraStatus[] cameraInfos = getCameraArray(baseInformation.getBaseVianaId());
                if (cameraInfos == null || cameraInfos.length == 0) continue;
                // The first camera's timer becomes the baseline and this call does not return
                // true. The local copy stays -1, so every later kind-5 base in the loop overwrites
                // the baseline and the last one wins.
                if (smartPhoneUsageTimer < 0) {
                    CameraLogger.logTrace("checkUsageTimerThreeDays on smartPhone usageTimer is Default");
                    editor.putInt("hdcameras_share_preference_count_usagetimer", cameraInfos[0].getUsageTimer());
                    editor.apply();
                } else {
                    // True once the first camera's timer is 72 or more past the baseline, e.g.
                    // baseline 100 with timer 172. The baseline is not cleared when this returns
                    // true.
                    if ((cameraInfos[0].getUsageTimer() - smartPhoneUsageTimer) >= 72) return true;
                }
            }
        }
        return false;
    }

    /**
     * Membership uses equals. Returns true only when the item was added.
     */
    public boolean addRegisteredDevice(EventItem item) {
        if(!eventList.contains(item)) {
            eventList.add(item);
            return true;
        }

        return false;
    }

    /**
     * Writes only when the entry's number equals the current HD camera number, where -1 means
     * disconnected. The device kind passed is always 1, whatever updateEntry.deviceKind holds.
     */
    public boolean buildDigest(ExtDeviceInfoEntry updateEntry){
        String reason = null;
        int mainNumber = getHdCameraNo();
        if(mainNumber == -1){
            reason = "Database update failed. [HD Camera disconnected]";
        } else if(mainNumber == updateEntry.number){
            ModelInterface mf = ModelInterface.getInstance();
            Context context = mf.getAppContext();
            return SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoRecord(
                    context.getContentResolver(),
                    1,
                    updateEntry.baseNumber,
                    updateEntry.number,
                    updateEntry);
        } else {
            reason = "Database update failed. [Number mismatch]";
        }
        CameraLogger.logErrorTrace(reason);
        return false;
    }

    public boolean requestNetwork(String uuid, int target, UpnpDeviceSearch.SearchCallback callback) {
        return networkClient.searchLocations(uuid, target, callback);
    }

    /**
     * The result comes straight from searchAndDownloadDevice. The search outcome is sent to
     * ViewManager as a success or failure UiEvent, not returned.
     */
    public boolean searchUpnpDevice(String uuid, String url, int target) {
        return networkClient.searchAndDownloadDevice(uuid, url, target, new UpnpDeviceSearch.SearchCallback() {
            @Override
            public void onSearchResult(UpnpDeviceSearch nc, boolean success) {
                if(success) {
                    ViewManager.getInstance().selectTab(UiEvent.UPNP_DEVICE_SEARCH_RESULT_SUCCESS);
                }else{
                    ViewManager.getInstance().selectTab(UiEvent.UPNP_DEVICE_SEARCH_RESULT_FAILED);
                }
            }
        });
    }

    public boolean sendNetworkRequests(List<String> uuids, UpnpDeviceSearch.SearchCallback callback) {
        return networkClient.downloadDeviceXml(uuids, callback);
    }

    public static class CameraInfo{
        public String name;
        public String code;
        public String serialNumber;
        public String title;
        public String address;
        public String firmwareVersion;
        public String extra;
        public String firmwareVersion2;
    }
}
