package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.util.SparseIntArray;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.sync.CloudCameraManager;
import com.zennolor.jp.apcpbdhdcam.datamanager.base.info.model.BaseInfoData.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.DisplayNodesUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityCameraInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtWirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.schema.SecurityContract.ExtDeviceInfo.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.RequestState;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;
import com.zennolor.jp.apcpbdhdcam.security.util.BaseInfoUpdater;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.CameraTopAdapter.CameraItem;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRepository implements NotifyListener {
    public static int globalState;
	private static final int[] retryDelays = {5, 5, 10, 10, 10};
    private static CacheManager settingsStore = CacheManager.getInstance();
    private int baseNumber;
    private int baseIndex;
    private int retryCount;
    private int version;
    private NotificationSettings notificationSettings;
    private int pendingCount;
    private int cameraFallCount;
    private JSONObject settingsJson;
    private String baseSerial;
    private boolean gpsAvailable;
    private boolean enabled2;
    private int forecastLevel;
    public Map<String, Object> valueMap;
    private int autoLoginState;
    private List<SettingItem> baseUnits2 = null;
    private List<SettingItem> cameraGroupList = null;
    private List<SettingItem> sensorGroupList = null;
    private List<SettingItem> deviceGroupList = null;
    private List<ScenarioEntry> cameraList = null;
    private JSONObject bsInfoJson = null;
    private SecuritySettings securitySettings = null;
    private boolean initialized = false;
    private int areaCode = 0;
    private int selectedPosition = -1;
    private String baseVianaId = null;
    private boolean remoteModeOff = false;
    private List<AlertItem> alertItems = null;
    private int baseType = 0;
    private String baseModel = null;
    private String fwVersion = null;
    private boolean connected2 = false;
    private String detailText = null;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> areaMap = new HashMap<>();
    private boolean updatePending = false;
    private int currentIndex = -1;
    private int connectionState = 0;
    private int bindState = 0;
    private boolean bleEnabled = false;
    private List<ScenarioItem> cameraRecords = null;
    private SparseIntArray cameraStates = new SparseIntArray();
    private List<DeviceItem> primaryDevices = null;
    private List<DeviceItem> secondaryDevices = null;
    private boolean autoConnect = false;
    private int bitrateLimit = 0;
    private int lastBaseNumber = -1;
    private final RequestState primaryRequest = new RequestState();
    private int cameraIndex = -1;
    private final RequestState secondaryRequest = new RequestState();
    private List<CameraItem> cameraItems = null;
    private boolean tutorialShown = false;
    private int channel = 0;
    private String lastBaseVianaId = "";
    private boolean changedFlag = false;
    private String fwMode = null;
    private String fwRegion = null;
    private String fwSerial = null;
    private String fwName = null;
    private int baseCount;
    private int cameraCount;
    private int alertCount;
    private int sensorCount;
    private SparseIntArray bitrate1920High;
    private SparseIntArray bitrate1920Low;
    private SparseIntArray bitrate1280High;
    private SparseIntArray bitrate1280Low;
    private SparseIntArray bitrate720High;
    private SparseIntArray bitrate720Low;
    private SparseIntArray bitrate640High;
    private SparseIntArray bitrate640Low;

    /**
     * Creates or updates the HD camera row keyed by MAC address and returns its record number, or
     * -1 if the insert or update fails.
     */
    public int saveBaseUnit(String macAddress, String ipAddress, int i) {
        ModelInterface modelInterface = ModelInterface.getInstance();
        DeviceRepository repo = getInstance();

        ExtDeviceInfoEntry entry = new ExtDeviceInfoEntry();
        entry.deviceName = modelInterface.getAppContext().getString(R.string.hdcam_hd_camera);
        entry.deviceKind = 1;
        entry.baseNumber = repo.getSelectedBaseNumber();
        entry.macAddress = macAddress;
        entry.locationId = 31;
        entry.deviceNo = i;
        // A null or empty address leaves ipAddress unset on the entry.
        if (ipAddress != null && !ipAddress.isEmpty() && !ipAddress.equals("")) {
            entry.ipAddress = ipAddress;
        }
        entry.initialSettingState = 3;
        ExtDeviceInfoEntry existing = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(modelInterface.getAppContext().getContentResolver(), macAddress);
        // An unknown MAC gets a new row. A known MAC keeps its existing number and is overwritten
        // in place.
        if (existing == null) {
            CameraLogger.logInfo("New Mac Address. Insert.");
            ExtDeviceInfoEntry inserted = SecurityExtDeviceInfoUtility.addSecurityExtDeviceInfo(modelInterface.getAppContext().getContentResolver(), entry.deviceKind, entry.baseNumber, entry);
            if (inserted == null) {
                return -1;
            }
            return inserted.number;
        }
        CameraLogger.logInfo("Mac Address Exist. Update.");
        entry.number = existing.number;
        if (!SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoRecord(modelInterface.getAppContext().getContentResolver(), entry.deviceKind, entry.baseNumber, entry.number, entry)) {
            return -1;
        }
        // Wireless AP data for this number is cleared only after the update succeeds, and only on
        // the update path, never for a fresh insert.
        SecurityExtWirelessApInfoUtility.clearByNumber(modelInterface.getAppContext().getContentResolver(), entry.number);
        return existing.number;
    }

    public boolean hasCapability(String viannaId) {
        BaseInformation info = getBaseInformationData(viannaId);
        if (info == null) {
            return false;
        }
        // Only bit 8 of the enable-functions mask is tested. Unknown ids report false.
        return (info.getEnableFunctions() & 8) != 0;
    }

    public String getTelNo(String viannaId) {
        BaseInformation info = getBaseInformationData(viannaId);
        // Returns "" when no base information exists for the id.
        if (info == null) {
            return "";
        }
        return info.getAccountId();
    }

    public float toFahrenheit(short raw) {
        // For example, a value that converts to 20.0 °C gives 20 × 1.8 + 32 = 68.0 °F.
        float celsius = toCelsius(raw);
        return celsius * 1.8f + 32.0f;
    }

    // Encodes the value as 8.8 fixed point: whole part in the high byte, fraction in the low byte.
    public int encodeTemperature(float temperature) {
        int whole = (int) temperature;
        // The fraction is truncated to 1/256 steps. 25.5 gives whole 25 and fraction 128, so the
        // result is 6400 | 128 = 6528 (0x1980).
        int fraction = (int) ((temperature - whole) * 256f);
        return fraction | (whole << 8);
    }

    public GeofencingRequest buildGeofencingRequest(ArrayList<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With both initial triggers, a geofence fires on registration whether the device is
        // already inside it or outside it.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Enum constants are single shared instances, so setEnabled changes the flag for every user of
     * the type across the whole process.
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

        FilterType(boolean enabled) {
            this.enabled = enabled;
        }

        FilterType(boolean enabled, int presetIndex) {
            this.enabled = enabled;
            this.presetIndex = presetIndex;
        }

        /**
         * The one-argument constructor leaves presetIndex at 0, so index 0 matches
         * MOTION_FILTER_TYPE first. SHOOTING_POSITION_FILTER_TYPE is returned for indexes outside
         * 0..4.
         */
        public static FilterType fromPresetIndex(int presetIndex) {
            for (FilterType type : values()) {
                if (type.presetIndex == presetIndex) {
                    return type;
                }
            }
            return SHOOTING_POSITION_FILTER_TYPE;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }
    }

    /**
     * Looks up the next lower bitrate for the current resolution width. Returns -1 if the width is
     * not 1920, 1280, 720 or 640, or if the table has no entry for the exact bitrate.
     */
    public int getDownBitrate(int bitrate, boolean highRateError) {
        int resolution = NetworkController.getInstance().getResolutionWidth();
        String width = String.valueOf(resolution);
        // Anything at or above 3000 is looked up as 3000. For example, 4500 uses the 3000 entry.
        if (bitrate >= 3000) {
            bitrate = 3000;
        }
        int downBitrate = -1;
        SparseIntArray table;
        if ("1920".equals(width)) {
            table = highRateError ? bitrate1920High : bitrate1920Low;
            downBitrate = table.get(bitrate, -1);
        } else if ("1280".equals(width)) {
            table = highRateError ? bitrate1280High : bitrate1280Low;
            downBitrate = table.get(bitrate, -1);
        } else if ("720".equals(width)) {
            table = highRateError ? bitrate720High : bitrate720Low;
            downBitrate = table.get(bitrate, -1);
        } else if ("640".equals(width)) {
            table = highRateError ? bitrate640High : bitrate640Low;
            downBitrate = table.get(bitrate, -1);
        } else {
            CameraLogger.logWarn("Invalid resolution.");
        }
        CameraLogger.logTrace("width:" + width + " nowBitrate:" + bitrate + " isHighRateError:" + highRateError + " downBitrate:" + downBitrate);
        return downBitrate;
    }

    /**
     * The stored setting holds either a plain "0"/"1" flag or a JSON array of base entries. Each
     * call appends one entry. Passing show=false stores "0" and drops the whole list.
     */
    public void addTempTutorialData(boolean show, String baseVianaId) {
        try {
            CameraLogger.logTrace("setShowTempTutorialChecked baseViana= " + baseVianaId);
            String currentTempTutorialData = getShowTempTutorialChecked();
            JSONArray currentArray;
            // A bare flag value cannot be parsed as an array, so it starts a new, empty list.
            if (currentTempTutorialData.equals("0") || currentTempTutorialData.equals("1")) {
                currentArray = new JSONArray();
            } else {
                currentArray = new JSONArray(currentTempTutorialData);
            }
            CameraLogger.logTrace("setShowTempTutorialChecked dataArrayCurrent=" + currentArray.toString());

            currentArray.put(new ViaNaPayload(baseVianaId).toBaseViaNaJson());

            CameraLogger.logTrace("HdcamerasTemperatureTutorialData = " + currentArray.toString());
            String saveValue = show ? currentArray.toString() : "0";
            SecuritySettingUtility.setString(
                    ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "show_tutorial_temp",
                    saveValue);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders base units by name, ignoring case. Lowercasing uses Locale.US so the order does not
     * change with the device locale.
     */
    public static class NameComparator implements Serializable, Comparator {
        public int compareByName(BaseUnitData baseUnitData1, BaseUnitData baseUnitData2) {
            // A null second argument sorts the first argument ahead of it.
            if (baseUnitData2 == null) {
                return -1;
            }

            String name1 = baseUnitData1.getName();
            // Null names compare as "", so they sort before any named unit.
            if (name1 == null) {
                name1 = "";
            }

            String name2 = baseUnitData2.getName();
            if (name2 == null) {
                name2 = "";
            }
            return name1.toLowerCase(Locale.US).compareTo(name2.toLowerCase(Locale.US));
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByName((BaseUnitData) obj1, (BaseUnitData) obj2);
        }
    }

    public static class DeviceDetail {
        public String code;
        public String extra;
        public String address;
        public String firmwareVersion;
        public String serialNumber;
        public String firmwareVersion2;
        public String name;
        public String title;
    }

    public boolean shouldShowCameraFall(Context context, int alertId, String cameraSsid) {
        // Settings live in a separate preferences file per camera SSID, opened in private mode
        // (0).
        SharedPreferences settings = context.getSharedPreferences("camerafall_" + cameraSsid, 0);
        boolean disableIt = settings.getBoolean("isshowcamerafall", false);
        int surplus = settings.getInt("surplus", 0);
        // While the flag is set, only alert ids above the stored surplus are shown. With surplus
        // 5, alertId 6 and up return true. Without the flag every alert is shown.
        if (disableIt) {
            return alertId >= surplus + 1;
        }
        return true;
    }

    public void saveLoginPassword(int baseNumber, String password) {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        String encryptedPassword = AesCrypto.encrypt(password);
        if (encryptedPassword == null || encryptedPassword.isEmpty()) {
            CameraLogger.logErrorTrace("Encrypt Error. Encrypted password is null.");
        }
        SecurityBaseInfoUtility.setString(resolver, baseNumber, "login_password", encryptedPassword);
    }

    public String getBaseModel() {
        return baseModel;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public int getRetryCount() {
        return baseType;
    }

    public String getFwMode() {
        return fwMode;
    }

    public String getFwRegion() {
        return fwRegion;
    }

    public String getFwSerial() {
        return fwSerial;
    }

    public boolean isConnected() {
        return connected2;
    }

    public int getBaseUnitIndex() {
        return readBaseUnitIndex(getSelectedBaseNumber());
    }

    public int getPhase() {
        return forecastLevel;
    }

    public void setCameraInfo(JSONObject info) {
        this.bsInfoJson = info;
    }

    public void resetBaseState() {
        resetErrorCode();
        setForecastLevel(999);
        setEnabled(false);
    }

    public boolean isShowingAlert() {
        return enabled2;
    }

    public void setBaseUnits(List<SettingItem> baseUnits) {
        this.baseUnits2 = baseUnits;
    }

    public void setCameraNo(int baseNumber) {
        this.baseNumber = baseNumber;
    }

    public void setBaseSerial(String baseSerial) {
        this.baseSerial = baseSerial;
    }

    public boolean isAdvancedFilter() {
        // Flag 8 takes precedence: when it is set, the result is false even if flag 64 is also
        // set.
        if (getInstance().hasFlagSet(8)) {
            return false;
        }
        return hasFlagSet(64);
    }

    public boolean hasFeature18() {
        return DisplayNodesUtility.getActiveCountryCodes().contains(18);
    }

    public boolean isFeature512() {
        // Flag 512 counts only while isRemoteModeOffAgain() holds.
        if (!isRemoteModeOffAgain()) {
            return false;
        }
        return hasFlagSet(512);
    }

    public String getBaseMacAddress() {
        return detailText;
    }

    public void resetSettings() {
        clearCache();
        setSettingsJson((JSONObject) null);
    }

    public int getSelectedBaseNumber() {
        int baseNumber = ModelInterface.getInstance().getUserSelectedBaseNumber();
        CameraLogger.logInfo("base num is " + baseNumber);
        // A negative user selection is clamped to base 0, so callers never see a negative number.
        if (baseNumber < 0) {
            baseNumber = 0;
            CameraLogger.logWarn("Invalid number, change to " + baseNumber);
        }
        return baseNumber;
    }

    /**
     * Any read failure returns 0, which cannot be told apart from a stored selection of camera 0.
     */
    public int getSelectedCameraNumber() {
        try {
            ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
            int cameraNumber = SecuritySettingUtility.getInt(resolver, "user_selected_camera_no", 0);
            CameraLogger.logInfo("camera num is " + cameraNumber);
            return cameraNumber;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        CameraLogger.logInfo("camera num is 0");
        return 0;
    }

    public boolean isAutoLoginEnabled() {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        int baseNumber = getSelectedBaseNumber();
        // As a side effect, this marks the selected base as the current connected base.
        setCurrentConnectedBase(baseNumber);
        // A base with no stored setting counts as auto-login enabled, because the default is 1.
        int autoLoginSetting = SecurityBaseInfoUtility.getIntOrDefault(resolver, baseNumber, "auto_login", 1);
        CameraLogger.logInfo("[AutoLogin]Getting is " + autoLoginSetting);
        return autoLoginSetting == 1;
    }

    public boolean isViannaReady() {
        String vianaId = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "viana_id", "");
        String errorMessage;
        // Ready means a stored own device id and a verified certificate. The log line names
        // whichever check failed first.
        if (vianaId != null && !vianaId.equals("")) {
            if (NetworkController.getInstance().verifyCertificate()) {
                return true;
            }
            errorMessage = "certificate is not ready";
        } else {
            errorMessage = "ownDeviceId is not ready";
        }
        CameraLogger.logInfo(errorMessage);
        return false;
    }

    public boolean fetchViannaId() {
        boolean success = false;
        NetworkController controller = NetworkController.getInstance();
        // No attempt is made unless the network is connecting. The controller is initialized with
        // the app context before the WebSocket connect.
        if (controller.isNetworkConnecting()) {
            CameraLogger.logInfo("vianaID getting...");
            controller.initialize(ModelInterface.getInstance().getAppContext());
            success = controller.connectWebSocketFromNetwork();
        }
        CameraLogger.logInfo(success ? "vianaID get Success!" : "vianaID get Failed!");
        return success;
    }

    public void researchFirmware() {
        ModelInterface modelInterface = ModelInterface.getInstance();
        int baseNumber = getSelectedBaseNumber();
        // The selected base is made current so its info can be read. The current base is then
        // reset to 0 before the search starts.
        setCurrentConnectedBase(baseNumber);
        BaseInfo baseInfo = modelInterface.getBaseInfo(baseNumber);
        if (baseInfo != null) {
            CameraLogger.logInfo("[FW_Update] ReSearch");
            setCurrentConnectedBase(0);
            // The search-from-MAC flag and the scan timer are both set before the search call is
            // issued, and the search targets only this base's MAC address.
            modelInterface.setExecutedSearchFromMacAddr(true);
            modelInterface.startTimer(TIMER_TYPE.SCAN);
            modelInterface.getCallInterface().searchBaseUnit(null, baseInfo.macAddress);
        }
    }

    public boolean isSpecialRegion() {
        int region = getRegion();
        return region == AREA_CODE.FX.getCode() || region == AREA_CODE.NBL.getCode() || region == AREA_CODE.HM.getCode()
                || region == AREA_CODE.AZ.getCode();
    }

    public int getHdCameraTitleIcon(int cameraNo) {
        ExtDeviceInfoEntry entry = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByNumber(ModelInterface.getInstance()
                .getAppContext().getContentResolver(), cameraNo);
        if (entry != null) {
            // Returns -1 when there is no row or the row is not device kind 1, the kind
            // saveBaseUnit writes.
            if (entry.deviceKind != 1) {
                return -1;
            }
            // Base number -1 marks a camera not tied to a base, which gets the "non" title icon.
            if (entry.baseNumber == -1) {
                return R.drawable.hdcam_title_hdcam_non;
            }
            return R.drawable.hdcam_title_hdcam;
        }
        return -1;
    }

    public void setPetPanTiltTutorialChecked(boolean checked) {
        try {
            String value = checked ? "1" : "0";
            SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext()
                    .getContentResolver(), "pet_show_tutorial_pantilt_checked", value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public boolean isContractAreaG() {
        return getContractAreaCode() == AREA_CODE.G.getCode();
    }

    public boolean hasAccountId(String viannaId) {
        BaseInformation info = getBaseInformationData(viannaId);
        if (info == null) {
            return false;
        }
        return !info.getAccountId().isEmpty();
    }

    public String getContractCompanyTelNo() {
        Resources resources = ModelInterface.getInstance().getAppContext().getResources();
        if (isContractAreaG()) {
            return resources.getString(R.string.contract_company_telno_g);
        }
        return "";
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void updateChangedFlag(boolean changed) {
        // The flag is set only when changed is true and the camera-without-base-station status
        // differs between the last base and the current one.
        changedFlag = isCameraWithoutBaseStation(lastBaseVianaId) != isCameraWithoutBaseStation(getBaseVianaId()) && changed;
    }

    // Inflates zlib-compressed data into a string; returns "" for empty or malformed input.
    public String inflateBinaryData(byte[] data) {
        // Output is drained in 100-byte chunks. The loop stops at the first call that produces
        // nothing. The text is decoded with the platform default charset.
        if (data != null && data.length > 0) {
            CameraLogger.logTrace("parse bindata: length=" + data.length);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Inflater inflater = new Inflater();
            inflater.setInput(data, 0, data.length);
            byte[] buffer = new byte[100];
            try {
                int inflated;
                do {
                    inflated = inflater.inflate(buffer, 0, 100);
                    if (inflated > 0) {
                        stream.write(buffer, 0, inflated);
                    }
                } while (inflated != 0);
                inflater.end();
                return stream.toString();
            } catch (DataFormatException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public JSONObject getCameraSettings(String cameraId, int index) {
        try {
            // Returns null both when nothing is cached and when the cached text is not valid JSON.
            String settings = settingsStore.getData(cameraId, index, CacheKeys.DataType.CAMERA_SETTINGS);
            if (settings == null) {
                return null;
            }
            return new JSONObject(settings);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveForwardingPlace(int cameraNo, int forwardingPlace) {
        try {
            // The log line carries the update call's result. Any exception is only printed.
            CameraLogger.logInfo("Save "
                    + SecurityExtDeviceInfoUtility.updateIntColumn(ModelInterface.getInstance().getAppContext()
                    .getContentResolver(), cameraNo, "forwarding_place", forwardingPlace) + " hdcam num: " + cameraNo + " forwardingPlace:" + forwardingPlace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Turns off the action bar's show/hide animation through its private fields.
    public void disableActionBarAnimation(ActionBar bar) {
        try {
            // Relies on private field names in the platform action bar classes. If any lookup or
            // access fails, the exception is printed and the animation settings are left as they
            // were.
            Field actionBarField = bar.getClass().getSuperclass().getDeclaredField("mActionBar");
            actionBarField.setAccessible(true);
            Object actionBar = actionBarField.get(bar);
            Field animationEnabledField = actionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
            animationEnabledField.setAccessible(true);
            animationEnabledField.set(actionBar, false);
            Field currentAnimField = actionBar.getClass().getDeclaredField("mCurrentShowAnim");
            currentAnimField.setAccessible(true);
            // Clearing the current show animation drops the reference to any animation already
            // assigned there.
            currentAnimField.set(actionBar, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putValue(String key, Object value) {
        valueMap.put(key, value);
    }

    public void saveCameraInformation(String baseId, JSONObject info) {
        // The raw info is cached before the updaters run and before the merge.
        settingsStore.putData(baseId, CacheKeys.DataType.CAMERA_INFORMATION, info.toString());
        BaseInfoUpdater.getInstance().updateBase(baseId);
        BaseInfoUpdater.getInstance().updateCameras(baseId);
        // Cloud registration happens only for bases with a non-empty account id.
        if (hasAccountId(baseId)) {
            CameraInfo[] cameras = getCameraArray(baseId);
            if (cameras != null) {
                for (CameraInfo camera : cameras) {
                    int deviceType = camera.getDeviceType();
                    // The key is the base id with the camera number appended as text. For example,
                    // base "B1" and camera 3 give "B13".
                    String cameraKey = baseId + String.valueOf(camera.getCameraNo());
                    CloudCameraManager.getInstance().registerCamera(cameraKey, getTodayDateString(), deviceType);
                }
            }
        }
        mergeCameraInfo(baseId, info);
    }

    public void setGpsAvailable(boolean gpsAvailable) {
        this.gpsAvailable = gpsAvailable;
    }

    public String getFwName() {
        return fwName;
    }

    public void deleteAllBaseData() {
        Context appContext = ModelInterface.getInstance().getAppContext();
        // Database rows are deleted before the in-memory lists are cleared.
        SecurityBaseInfoUtility.deleteAll(appContext.getContentResolver());
        SecurityCameraInfoUtility.deleteAll(appContext.getContentResolver());
        clearCurrentLists();
    }

    public int getInitialSettingState() {
        int cameraNo = getHdCameraNo();
        // Returns 0 when there is no current HD camera number, the same as the column default.
        if (cameraNo == -1) {
            return 0;
        }
        return SecurityExtDeviceInfoUtility.getIntColumnOrDefault(ModelInterface.getInstance().getAppContext()
                .getContentResolver(), cameraNo, "initial_setting_state", 0);
    }

    public String getBaseVianaId() {
        // The id is derived from the selected base number, so it follows the clamping in
        // getSelectedBaseNumber.
        String vianaId = getBaseNumberString(getSelectedBaseNumber());
        CameraLogger.logTrace("baseVianaId:" + vianaId);
        return vianaId;
    }

}
