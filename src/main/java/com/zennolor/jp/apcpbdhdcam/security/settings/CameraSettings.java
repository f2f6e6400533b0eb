package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Timer;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotificationReceiver;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.ModeAdapter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import android.content.ContentResolver;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDeviceActionInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import java.util.Calendar;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.lang.reflect.Method;
import java.util.Collections;
import org.json.JSONArray;
import android.content.res.Resources;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtWirelessApInfoTable;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtWirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier.NotifyIdOffset;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier.NotifyInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_STATE;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.database.PirReactionTable;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import java.util.Iterator;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_TimerListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;
import android.app.KeyguardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TERMINAL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.DetectionArea;
import java.util.Arrays;
import android.Manifest;
import android.support.v4.content.PermissionChecker;
import com.zennolor.jp.apcpbdhdcam.service.GeofenceReceiver;
import com.google.android.gms.location.GeofencingRequest;
import com.zennolor.jp.apcpbdhdcam.cloud.sync.CloudCameraManager;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.security.database.DisplayNodesUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityCameraInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.util.BaseInfoUpdater;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import android.app.ActivityManager;
import com.zennolor.jp.apcpbdhdcam.security.database.PirReactionTable.PirReactionRecord;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import android.content.ComponentName;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.ModeAdapter.ModeItem;

public class CameraSettings implements NotifyListener{

    public static class CameraInfo {
        public String title;
        public String name;
        public String code;
        public String serialNumber;
        public String address;
        public String firmwareVersion;
        public String firmwareVersion2;
        public String extra;
    }

    /**
     * Orders BaseUnitData by name. compare casts both arguments, so any other element type throws
     * ClassCastException.
     */
    public static class NameComparator implements Serializable, Comparator {
        public int compareByName(BaseUnitData baseUnitData, BaseUnitData baseUnitData2) {
            // A null second entry always sorts after the first.
            if (baseUnitData2 == null) {
                return -1;
            } else {
                String name = baseUnitData.getName();
                String name2 = baseUnitData2.getName();
                if (name2 == null) {
                    name2 = "";
                }
                if (name == null) {
                    name = "";
                }
                // Names compare case-insensitively under Locale.US, so the order does not shift
                // with the device language. A null name counts as empty and sorts ahead of any
                // named entry.
                return name.toLowerCase(Locale.US).compareTo(name2.toLowerCase(Locale.US));
            }
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareByName((BaseUnitData) obj, (BaseUnitData) obj2);
        }
    }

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
         * Constants built here keep presetNumber at its default 0, the same value
         * SHOOTING_POSITION_FILTER_TYPE sets explicitly.
         */
        FilterType(boolean enabled) {
            this.enabled = enabled;
        }

        FilterType(boolean enabled, int presetNumber) {
            this.enabled = enabled;
            this.presetNumber = presetNumber;
        }

        // Returns the first type with the given preset number, or the shooting position type if none matches.
        public static FilterType fromPresetNumber(int presetNumber) {
            // Declaration order settles ties. The four types built without a preset number also
            // hold 0, so fromPresetNumber(0) returns MOTION_FILTER_TYPE, while an unmatched value
            // such as 5 falls through to SHOOTING_POSITION_FILTER_TYPE.
            for (FilterType type : values()) {
                if (type.presetNumber == presetNumber) {
                    return type;
                }
            }
            return SHOOTING_POSITION_FILTER_TYPE;
        }
        public static FilterType fromPresetIndex(int positionNo) { return fromPresetNumber(positionNo); }

        /**
         * The flag lives on the enum constant, so a change is seen by every user of that type in
         * the process.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static int selectedIndex;
    public static int instanceCount;
    private static CameraSettings instance;
    private static ArrayList<Integer> storedIds;
    public static String currentUser = "";
    public static String currentPassword = "";
    private static final int[] STEP_TABLE = {5, 5, 10, 10, 10};
    private static CacheManager settingsStore = CacheManager.getInstance();
    private int cameraCount;
    private int baseUnitCount;
    private int sensorCount;
    private int selectedCamera;
    private int selectedBase;
    private int selectedSensor;
    private String cameraId;
    private String baseId;
    private String sensorId;
    private int recordMode;
    private int recordQuality;
    private int recordDuration;
    private boolean recording;
    private boolean streaming;
    private int streamMode;
    @Deprecated
    private Object legacyTopValue;
    @Deprecated
    private Object legacyLiveValue;
    @Deprecated
    private Object legacyModeValue;
    private boolean talkEnabled;
    private String talkTarget;
    private int talkVolume;
    private int presetIndex;
    private int presetCount;
    private JSONObject settingsJson;
    private int settingsVersion;
    private boolean settingsLoaded;
    private boolean settingsChanged;
    private JSONObject statusJson;
    private Object activeHolder;
    private int zoneCount;
    private int stepIndex;
    private JSONObject lullabyJson;
    private int presetSelection;
    private String shortcutName;
    private String shortcutId;
    private boolean shortcutEnabled;
    private boolean shortcutChanged;
    private boolean fwUpdating;
    private LicenseInfo licenseInfo;
    private boolean licenseChecked;
    private boolean listLoaded;
    private int listCount;
    private String hubName;
    private String cameraName;
    private String authToken;
    private List<ModeAdapter.ModeItem> filteredCameras;
    private ArrayList<Geofence> geofences;
    private PendingIntent geofencePendingIntent;
    private GeofencingClient geofencingClient;
    private String geofenceId;
    private List<NamedStrings> namedStringsList;
    private IF_Timer timer;
    public Map<String, Object> extras;
    public Object attachment;
    boolean pluginActive;
    String hostName;
    String pluginName;
    String pluginVersion;
    String pluginLabel;
    String pluginDescription;
    String deviceName;
    private int selectionState;
    private int refreshCount = 0;
    private SettingItem currentAccount = null;
    private List<SettingItem> baseUnitItems = null;
    private List<SettingItem> cameraItems = null;
    private List<SettingItem> sensorItems = null;
    private List<SettingItem> hubItems = null;
    private List<SettingItem> accountItems = null;
    private List<SettingItem> groupItems = null;
    private List<SettingItem> alternateItems = null;
    private List<SettingItem> settingsItems = null;
    private List<SettingItem> favoriteItems = null;
    private List<SettingItem> sortedItems = null;
    private List<SettingItem> filteredItems = null;
    private List<SettingItem> pendingItems = null;
    private List<ScenarioEntry> scenarioList = null;
    private List<ScenarioEntry> scenarioListBackup = null;
    private List<ScenarioEntry> scheduledScenarios = null;
    private List<ScenarioEntry> activeScenarios = null;
    private SparseIntArray sensitivityMap = new SparseIntArray();
    private boolean sensitivityChanged = false;
    private JSONObject cameraPosJson = null;
    private int selectedPosition = -1;
    private Map<String, Object> cacheMap = new HashMap<>();
    private JSONObject deviceJson = null;
    private boolean deviceLoaded = false;
    private NotificationSettings notificationSettings = null;
    private boolean notificationChanged = false;
    private SparseIntArray notificationLevels = new SparseIntArray();
    private String notificationSound = null;
    private SparseBooleanArray notificationFlags = new SparseBooleanArray();
    private boolean alarmOn = false;
    private boolean alarmMuted = false;
    private boolean alarmPending = false;
    private int alarmCount = 0;
    private boolean autoPlay = false;
    private int playIndex = -1;
    private String playTarget = null;
    private Map<Object, Object> notificationEntries = new HashMap<>();
    private final Object lock = new Object();
    private Object viewState = null;
    private List<Integer> selectedIds = new ArrayList<>();
    private Object recordState = new Object();
    private int recordCount = 0;
    private boolean recordPending = false;
    private boolean recordStopped = false;
    private boolean recordLocked = false;
    private Object liveState = null;
    private boolean liveMuted = false;
    private boolean liveAudio = true;
    private Object modeState = null;
    private int currentModeId = -1;
    private int previousModeId = -1;
    private List<Object> presetEntries = null;
    private List<Object> presetBackup = null;
    private List<Object> presetCandidates = null;
    private int panPosition = 0;
    private int tiltPosition = 0;
    private int zoomLevel = 0;
    private boolean positionChanged = false;
    private String positionName = null;
    private String positionLabel = null;
    private boolean positionLocked = false;
    private int bitrateIndex = 0;
    /**
     * 128 matches the lowest rate in the bitrate tables.
     */
    private int bitrate = 128;
    private String resolution = null;
    private boolean bitrateAuto = true;
    private String firmwareVersion = null;
    private String hardwareVersion = null;
    private String modelName = null;
    private String serialNumber = null;
    private String macAddress = null;
    private String ipAddress = null;
    private boolean upgradeAvailable = false;
    private boolean upgradeStarted = false;
    private String upgradeVersion = null;
    private boolean upgradeFinished = false;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> areaCodeMap = new HashMap<>();
    private boolean areaChanged = false;
    private int areaIndex = -1;
    private int temperature = 0;
    private int humidity = 0;
    private boolean sensorChanged = false;
    private List<Object> scheduleEntries = null;
    private List<Object> scheduleBackup = null;
    private SparseIntArray scheduleModeMap = new SparseIntArray();
    private List<Object> zoneEntries = null;
    private List<Object> zoneBackup = null;
    private boolean zoneChanged = false;
    private int zoneIndex = 0;
    private int topRequestId = -1;
    private final Object topRequestTracker = new Object();
    private int liveRequestId = -1;
    private final Object liveRequestTracker = new Object();
    private List<Object> topItems = null;
    private boolean topLoaded = false;
    private boolean topRefreshing = false;
    private boolean topEditing = false;
    private boolean topSorted = false;
    private int lullabyIndex = 0;
    private int lullabyVolume = 0;
    private int lullabyTimer = 0;
    private boolean lullabyPlaying = false;
    private boolean lullabyRepeat = false;
    private int retryLimit = 3;
    private boolean connecting = false;
    private boolean connected = false;
    private boolean disconnecting = false;
    private boolean reconnecting = false;
    private boolean connectionLost = false;
    private int connectionType = 1;
    private boolean relayMode = false;
    private boolean localMode = false;
    private int sessionState = 1;
    private int activeBaseNo = -1;
    private int inUseBaseNo = -1;
    private int pendingBaseNo = -1;
    public List<EventItem> eventList = new ArrayList<>();
    private boolean geofenceEnabled = false;
    private boolean geofenceRegistered = false;
    private boolean geofenceNotify = false;
    private String addressText = "";
    private String baseName = "";
    private boolean locationRequested = false;
    /**
     * 999.0 lies outside the valid range of latitude (±90) and of longitude (±180).
     */
    private double latitude = 999.0;
    private double longitude = 999.0;
    public LocationManager locationManager = null;
    private String launchedFrom = "";
    private boolean autoSelect = true;
    private JSONObject accessLocationJson = null;
    private com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager cloudClient = com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager.getInstance();
    private String cloudUser = "";
    private boolean cloudLoggedIn = false;
    private boolean cloudSyncing = false;
    private boolean cloudSynced = false;
    private boolean cloudError = false;
    private boolean cloudRetrying = false;
    private String apiKey = "";
    private String cloudToken = "";
    List<BaseUnitData> baseUnits = new ArrayList<>();
    private boolean autoRegister = true;
    private boolean tutorialShown = false;
    /**
     * 180000 ms is 3 minutes.
     */
    private long hubTimeoutMs = 180000L;
    private long cameraTimeoutMs = 180000L;
    /**
     * 7200000 ms is 2 hours.
     */
    private long longTimeoutMs = 7200000L;
    private String cameraTalkTutorialValue = null;
    private String ssid = null;
    private String cameraSsid = null;
    private String cameraPassword = null;
    private int mode = -1;
    private int modeCounter = 0;
    private boolean modeChanged = false;
    private CALL_RET_VAL lastResult = CALL_RET_VAL.OK;
    private boolean deleteRequested = false;
    private int autoLoginState;
    private String temperatureUnit = null;
    private String[] argList = null;
    private String deviceLabel = null;
    int cameraMode = 0;
    private Map<String, Integer> cameraIndexMap = new HashMap<>();
    private long lastUpdateTime = 0L;
    private boolean pollingActive = false;
    private boolean pollingAllowed = true;
    private boolean pollingPaused = false;
    private boolean listDirty = false;
    private boolean listUpdating = false;
    private boolean listReloadRequested = false;
    private boolean listSorted = false;
    private boolean showBadge = true;
    private boolean showAlerts = true;
    private int[] sensitivityLevels;
    private int sensitivityDefault;
    private int scheduleModeDefault;
    private int zoneSelection;
    private int zoneOffset;
    // Bitrate step-down tables: each maps a bitrate to the next lower one.
    private SparseIntArray bitrateDownFastHigh;
    private SparseIntArray bitrateDownHigh;
    private SparseIntArray bitrateDownFastMid;
    private SparseIntArray bitrateDownMid;
    private SparseIntArray bitrateDownFastLow;
    private SparseIntArray bitrateDownLow;
    private SparseIntArray bitrateDownFastDefault;
    private SparseIntArray bitrateDownDefault;
    // Bitrate step-up tables: each maps a bitrate to the next higher one.
    private SparseIntArray bitrateUpHigh;
    private SparseIntArray bitrateUpMid;
    private SparseIntArray bitrateUpLow;
    private SparseIntArray bitrateUpDefault;

    CameraSettings() {
        instance = null;
        scenarioList = new ArrayList<>();
        scenarioListBackup = new ArrayList<>();
        // Maps -1 to 1, 0 to 0 and 1 to 2. Any other key reads as 0 through get(int).
        sensitivityMap.append(-1, 1);
        sensitivityMap.append(0, 0);
        sensitivityMap.append(1, 2);
        sensitivityLevels = new int[]{1, -1, 0};
        sensitivityDefault = 1;
        scheduleEntries = new ArrayList<>();
        scheduleBackup = new ArrayList<>();
        scheduleModeMap.append(-1, 1);
        scheduleModeMap.append(0, 0);
        scheduleModeMap.append(-2, 2);
        scheduleModeDefault = 1;
        zoneEntries = new ArrayList<>();
        zoneBackup = new ArrayList<>();
        zoneSelection = 0;
        zoneOffset = 0;
        viewState = new Object();
        liveState = new Object();
        // The single instance listens for six notification actions. Because getInstance builds it
        // only once, each action is registered once.
        SecurityNotificationReceiver.addListener3("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener3("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener3("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener3("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener3("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_SHORTCUT_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener3("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION",
                this);
        // Keys 2 and 16 have no entry. A lookup for them returns null from the HashMap, and
        // unboxing that to int throws.
        areaCodeMap.put(1, AREA_CODE.G.getCode());
        areaCodeMap.put(3, AREA_CODE.PD.getCode());
        areaCodeMap.put(4, AREA_CODE.CZ.getCode());
        areaCodeMap.put(5, AREA_CODE.SK.getCode());
        areaCodeMap.put(6, AREA_CODE.FX.getCode());
        areaCodeMap.put(7, AREA_CODE.EX.getCode());
        areaCodeMap.put(8, AREA_CODE.SP.getCode());
        areaCodeMap.put(9, AREA_CODE.FR.getCode());
        areaCodeMap.put(10, AREA_CODE.JT.getCode());
        areaCodeMap.put(11, AREA_CODE.NL.getCode());
        areaCodeMap.put(12, AREA_CODE.GR.getCode());
        areaCodeMap.put(13, AREA_CODE.TR.getCode());
        areaCodeMap.put(14, AREA_CODE.HG.getCode());
        areaCodeMap.put(15, AREA_CODE.NE.getCode());
        areaCodeMap.put(17, AREA_CODE.AL.getCode());
        areaCodeMap.put(18, AREA_CODE.NZ.getCode());
        areaCodeMap.put(19, AREA_CODE.BL.getCode());
        areaCodeMap.put(20, AREA_CODE.E.getCode());
        areaCodeMap.put(21, AREA_CODE.HK.getCode());
        areaCodeMap.put(22, AREA_CODE.ML.getCode());
        areaCodeMap.put(23, AREA_CODE.SN.getCode());
        areaCodeMap.put(24, AREA_CODE.UA.getCode());
        areaCodeMap.put(25, AREA_CODE.RU.getCode());
        notificationLevels.clear();
        // The fast tables skip one step from the top rates, e.g. 3000 goes to 1000 instead of
        // 2000, and match the plain tables from 512 down. 128 has no key, and SparseIntArray.get
        // returns 0 for a missing key, so the lowest rate has no step down.
        bitrateDownFastHigh = new SparseIntArray();
        bitrateDownFastHigh.put(3000, 1000);
        bitrateDownFastHigh.put(2000, 512);
        bitrateDownFastHigh.put(1000, 256);
        bitrateDownFastHigh.put(512, 256);
        bitrateDownFastHigh.put(256, 128);
        bitrateDownHigh = new SparseIntArray();
        bitrateDownHigh.put(3000, 2000);
        bitrateDownHigh.put(2000, 1000);
        bitrateDownHigh.put(1000, 512);
        bitrateDownHigh.put(512, 256);
        bitrateDownHigh.put(256, 128);
        bitrateDownFastMid = new SparseIntArray();
        bitrateDownFastMid.put(2000, 512);
        bitrateDownFastMid.put(1000, 256);
        bitrateDownFastMid.put(512, 256);
        bitrateDownFastMid.put(256, 128);
        bitrateDownMid = new SparseIntArray();
        bitrateDownMid.put(2000, 1000);
        bitrateDownMid.put(1000, 512);
        bitrateDownMid.put(512, 256);
        bitrateDownMid.put(256, 128);
        bitrateDownFastLow = new SparseIntArray();
        bitrateDownFastLow.put(1000, 256);
        bitrateDownFastLow.put(512, 256);
        bitrateDownFastLow.put(256, 128);
        bitrateDownLow = new SparseIntArray();
        bitrateDownLow.put(1000, 512);
        bitrateDownLow.put(512, 256);
        bitrateDownLow.put(256, 128);
        // The default tables share the Low instances rather than copying them, so a put on one
        // shows in the other.
        bitrateDownFastDefault = bitrateDownFastLow;
        bitrateDownDefault = bitrateDownLow;
        // Each up table stops at its own top rate: 3000 in High, 2000 in Mid, 1000 in Low. A
        // lookup of that top rate returns 0.
        bitrateUpHigh = new SparseIntArray();
        bitrateUpHigh.put(128, 256);
        bitrateUpHigh.put(256, 512);
        bitrateUpHigh.put(512, 1000);
        bitrateUpHigh.put(1000, 2000);
        bitrateUpHigh.put(2000, 3000);
        bitrateUpMid = new SparseIntArray();
        bitrateUpMid.put(128, 256);
        bitrateUpMid.put(256, 512);
        bitrateUpMid.put(512, 1000);
        bitrateUpMid.put(1000, 2000);
        bitrateUpLow = new SparseIntArray();
        bitrateUpLow.put(128, 256);
        bitrateUpLow.put(256, 512);
        bitrateUpLow.put(512, 1000);
        // Shares the bitrateUpLow instance, like the default down tables.
        bitrateUpDefault = bitrateUpLow;
    }

    public static String sha256Hex(String s) throws NoSuchAlgorithmException {
        if (s == null || s.isEmpty()) {
            throw new IllegalArgumentException("You must input String.");
        }
        // The result is the 32-byte digest written as 64 lowercase hex characters.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try {
            // Hashing the UTF-8 bytes keeps the digest the same on devices whose default charset
            // differs.
            digest.update(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return toHexString(digest.digest());
    }

    public static boolean isLegacyFirmwareVersion(String version) {
        // Substring match: any version text that contains one of these four strings counts. The
        // version must not be null.
        return version.contains("1.0.r2897") || version.contains("1.0.r3030") || version.contains("1.0.r3088") || version.contains("1.0.r3120");
    }

    /**
     * Lazy singleton. Synchronization stops two threads from each building an instance and
     * registering the listeners twice.
     */
    public static synchronized CameraSettings getInstance() {
        if (instance == null) {
            instance = new DeviceRepository();
        }
        return instance;
    }

    // Members under the other names callers use.
    public String getBaseViannaId() { return getBaseVianaId(); }
    public void setNextViewItemAfterLogin2(int no) { setNextViewItemAfterLogin(no); }
    public String getAreaName(int areaNo) { return getEntryText(areaNo); }
    public String getLocationName(int areaNo) { return getEntryText(areaNo); }
    // The screen's settings, which its next request (getRequestJson) sends and its refresh reads back (getSettingsJson).
    public void saveSettings(JSONObject json) { setSettingsJson(json); setRequestJson(json); }
    public int getBaseConnectType() { return getConnectType(); }
    public boolean hasPlanFlag(int flag) { return hasFlagSet(flag); }
    public boolean isFlagSet(int flag) { return hasFlagSet(flag); }
    public JSONObject getRequestJson() { return getConnectionInfoJson(); }
    public void setRequestBody(JSONObject json) { setRequestJson(json); }
    public void setRequestId(int code) { setRequestCode(code); }
    public Object getData(String key) { return getValue(key); }
    public void putData(String key, Object value) { putValue(key, value); }
    public boolean isMaintenanceActive() { return isMaintenanceMode(); }

    // Values the screens hand over through the settings object and read back later.
    private boolean failureFlag;
    public void setFailureFlag(boolean value) { this.failureFlag = value; }
    public boolean hasFailureFlag() { return failureFlag; }
    public void setPlugSummaries(List<ScenarioEntry> value) { this.cameraList = value; }
    public List<ScenarioEntry> getPlugSummaries() { return getCameraListA(); }
    private int httpErrorState;
    private int baseConnect;
    private int selectedValue;
    private boolean fromNotify;
    private int pendingCode;
    private int selectedMenu;
    private int setupStep;
    private boolean cameraSelected;
    private boolean notifyWhileScreenOn;
    private String gateway;
    private int interfaceVersion;
    private boolean setupInProgress;
    private boolean dhcpEnabled;
    private int editMode;
    private int connectedType;
    private boolean startUpApp;
    private boolean setupFlowActive;
    private boolean integrateDialogResume;
    private String subnetMask;
    private String dns2;
    private String dns1;
    private int dialogChoice;
    private int brightness;
    private boolean transitionInProgress;
    private JSONObject pendingParams;
    private int upnpRetryCount;
    private int countryIndex;
    private boolean sessionActive;
    private int voicePromptIndex;
    private int setupMode;
    private int recordingTimeIndex;
    private int currentDeviceNo;
    private boolean setupRunning;
    private boolean localRemoteCodeActive;
    private boolean localOutgoingCall;
    private boolean evaluationPromotionPending;
    private String remoteCode;
    private String localNumber;
    private String localName;
    private String currentCameraId;
    private int previousBaseNumber;
    private int hdcamNumber;
    private int hdcamConnectState;
    private boolean selectedCameraChanged;
    private boolean notifyPending;
    private boolean initialSequencePending;
    private boolean hdcamDetachRequested;
    private boolean hdcamConnectWaiting;
    private boolean directCameraLaunch;
    private String trunkPrefix;
    private String internationalCode;
    private int telephoneMenuSecondTouch;
    private int ringCountIndex;
    private int bitRateLevel;
    private boolean vianaInfoSaved;
    private boolean softApFinishRequested;
    private boolean presetResetPending;
    private boolean pendingSettings;
    private boolean multiHubAvailable;
    private boolean livePaused;
    private boolean hdcamNotifyReceived;
    private boolean hdcamCountChanged;
    private boolean firmwareUpdateShown;
    private boolean deregistrationRequested;
    private boolean deregistrationConfirmed;
    private boolean demoMode;
    private boolean dateChanged;
    private boolean cameraLinking;
    private boolean armTutorialShown;
    private boolean actionLogSettingChanged;
    private String subnet;
    private String newMsgAlertName;
    private String btPassword;
    private JSONObject cameraListCache;
    public void setHttpErrorState(int value) { this.httpErrorState = value; }
    public int getHttpErrorState() { return httpErrorState; }
    public void setBaseConnect(int value) { this.baseConnect = value; }
    public int getBaseConnect() { return baseConnect; }
    public void setSelectedValue(int value) { this.selectedValue = value; }
    public int getSelectedValue() { return selectedValue; }
    public void setFromNotify(boolean value) { this.fromNotify = value; }
    public boolean isFromNotify() { return fromNotify; }
    public void setPendingCode(int value) { setRequestCode(value); }
    public int getPendingCode() { return getRequestCode(); }
    public void setSelectedMenu(int value) { this.selectedMenu = value; }
    public int getSelectedMenu() { return selectedMenu; }
    public void setSetupStep(int value) { this.setupStep = value; }
    public int getSetupStep() { return setupStep; }
    public void setCameraSelected(boolean value) { this.cameraSelected = value; }
    public boolean isCameraSelected() { return cameraSelected; }
    public void setNotifyWhileScreenOn(boolean value) { this.notifyWhileScreenOn = value; }
    public boolean isNotifyWhileScreenOn() { return notifyWhileScreenOn; }
    public void setGateway(String value) { this.gateway = value; }
    public String getGateway() { return gateway; }
    public void setInterfaceVersion(int value) { this.interfaceVersion = value; }
    public int getInterfaceVersion() { return interfaceVersion; }
    public void setSetupInProgress(boolean value) { this.setupInProgress = value; }
    public boolean isSetupInProgress() { return setupInProgress; }
    public void setDhcpEnabled(boolean value) { this.dhcpEnabled = value; }
    public boolean isDhcpEnabled() { return dhcpEnabled; }
    public void setSelectedPosition(int value) { this.selectedPosition = value; }
    public int getSelectedPosition() { return selectedPosition; }
    public void setEditMode(int value) { this.editMode = value; }
    public int getEditMode() { return editMode; }
    public void setConnectedType(int value) { this.connectedType = value; }
    public int getConnectedType() { return connectedType; }
    public void setStartUpApp(boolean value) { this.startUpApp = value; }
    public boolean isStartUpApp() { return startUpApp; }
    public void setSetupFlowActive(boolean value) { this.setupFlowActive = value; }
    public boolean isSetupFlowActive() { return setupFlowActive; }
    public void setIntegrateDialogResume(boolean value) { this.integrateDialogResume = value; }
    public boolean isIntegrateDialogResume() { return integrateDialogResume; }
    public void setSubnetMask(String value) { this.subnetMask = value; }
    public String getSubnetMask() { return subnetMask; }
    public void setDns2(String value) { this.dns2 = value; }
    public String getDns2() { return dns2; }
    public void setDns1(String value) { this.dns1 = value; }
    public String getDns1() { return dns1; }
    public void setDialogChoice(int value) { this.dialogChoice = value; }
    public int getDialogChoice() { return dialogChoice; }
    public void setBrightness(int value) { this.brightness = value; }
    public int getBrightness() { return brightness; }
    public void setTransitionInProgress(boolean value) { this.transitionInProgress = value; }
    public boolean isTransitionInProgress() { return transitionInProgress; }
    public void setPendingParams(JSONObject value) { setRequestJson(value); }
    public JSONObject getPendingParams() { return getRequestJson(); }
    public void setUpnpRetryCount(int value) { this.upnpRetryCount = value; }
    public int getUpnpRetryCount() { return upnpRetryCount; }
    public void setCountryIndex(int value) { this.countryIndex = value; this.countryIndexStored = true; }
    // An index was stored (setCountryIndex) since the app started.
    private boolean countryIndexStored;
    public boolean hasCountryIndex() { return countryIndexStored; }
    public int getCountryIndex() { return countryIndex; }
    public void setSessionActive(boolean value) { this.sessionActive = value; }
    public boolean isSessionActive() { return sessionActive; }
    public void setVoicePromptIndex(int value) { this.voicePromptIndex = value; }
    public int getVoicePromptIndex() { return voicePromptIndex; }
    public void setSetupMode(int value) { this.setupMode = value; }
    public int getSetupMode() { return setupMode; }
    public void setRecordingTimeIndex(int value) { this.recordingTimeIndex = value; }
    public int getRecordingTimeIndex() { return recordingTimeIndex; }
    public void setCurrentDeviceNo(int value) { this.currentDeviceNo = value; }
    public int getCurrentDeviceNo() { return currentDeviceNo; }
    public void setSetupRunning(boolean value) { this.setupRunning = value; }
    public boolean isSetupRunning() { return setupRunning; }
    public void setLocalRemoteCodeActive(boolean value) { this.localRemoteCodeActive = value; }
    public boolean isLocalRemoteCodeActive() { return localRemoteCodeActive; }
    public void setLocalOutgoingCall(boolean value) { this.localOutgoingCall = value; }
    public boolean isLocalOutgoingCall() { return localOutgoingCall; }
    public void setEvaluationPromotionPending(boolean value) { this.evaluationPromotionPending = value; }
    public boolean isEvaluationPromotionPending() { return evaluationPromotionPending; }
    public void setRemoteCode(String value) { this.remoteCode = value; }
    public String getRemoteCode() { return remoteCode; }
    public void setLocalNumber(String value) { this.localNumber = value; }
    public String getLocalNumber() { return localNumber; }
    public void setLocalName(String value) { this.localName = value; }
    public String getLocalName() { return localName; }
    public void setCurrentCameraId(String value) { this.currentCameraId = value; }
    public String getCurrentCameraId() { return currentCameraId; }
    public void setPreviousBaseNumber(int value) { this.previousBaseNumber = value; }
    public int getPreviousBaseNumber() { return previousBaseNumber; }
    public void setHdcamNumber(int value) { this.hdcamNumber = value; }
    public int getHdcamNumber() { return hdcamNumber; }
    public void setHdcamConnectState(int value) { this.hdcamConnectState = value; }
    public int getHdcamConnectState() { return hdcamConnectState; }
    public void setSelectedCameraChanged(boolean value) { this.selectedCameraChanged = value; }
    public boolean isSelectedCameraChanged() { return selectedCameraChanged; }
    public void setNotifyPending(boolean value) { this.notifyPending = value; }
    public boolean isNotifyPending() { return notifyPending; }
    public void setInitialSequencePending(boolean value) { this.initialSequencePending = value; }
    public boolean isInitialSequencePending() { return initialSequencePending; }
    public void setHdcamDetachRequested(boolean value) { this.hdcamDetachRequested = value; }
    public boolean isHdcamDetachRequested() { return hdcamDetachRequested; }
    public void setHdcamConnectWaiting(boolean value) { this.hdcamConnectWaiting = value; }
    public boolean isHdcamConnectWaiting() { return hdcamConnectWaiting; }
    public void setDirectCameraLaunch(boolean value) { this.directCameraLaunch = value; }
    public boolean isDirectCameraLaunch() { return directCameraLaunch; }
    public void setTrunkPrefix(String value) { this.trunkPrefix = value; }
    public String getTrunkPrefix() { return trunkPrefix; }
    public void setInternationalCode(String value) { this.internationalCode = value; }
    public String getInternationalCode() { return internationalCode; }
    public void setTelephoneMenuSecondTouch(int value) { this.telephoneMenuSecondTouch = value; }
    public int getTelephoneMenuSecondTouch() { return telephoneMenuSecondTouch; }
    public void setRingCountIndex(int value) { this.ringCountIndex = value; }
    public int getRingCountIndex() { return ringCountIndex; }
    public void setBitRateLevel(int value) { this.bitRateLevel = value; }
    public int getBitRateLevel() { return bitRateLevel; }
    public void setVianaInfoSaved(boolean value) { this.vianaInfoSaved = value; }
    public boolean isVianaInfoSaved() { return vianaInfoSaved; }
    public void setSoftApFinishRequested(boolean value) { this.softApFinishRequested = value; }
    public boolean isSoftApFinishRequested() { return softApFinishRequested; }
    public void setPresetResetPending(boolean value) { this.presetResetPending = value; }
    public boolean isPresetResetPending() { return presetResetPending; }
    public void setPendingSettings(boolean value) { this.pendingSettings = value; }
    public boolean isPendingSettings() { return pendingSettings; }
    public void setMultiHubAvailable(boolean value) { this.multiHubAvailable = value; }
    public boolean isMultiHubAvailable() { return multiHubAvailable; }
    public void setLivePaused(boolean value) { this.livePaused = value; }
    public boolean isLivePaused() { return livePaused; }
    public void setHdcamNotifyReceived(boolean value) { this.hdcamNotifyReceived = value; }
    public boolean isHdcamNotifyReceived() { return hdcamNotifyReceived; }
    public void setHdcamCountChanged(boolean value) { this.hdcamCountChanged = value; }
    public boolean isHdcamCountChanged() { return hdcamCountChanged; }
    public void setFirmwareUpdateShown(boolean value) { this.firmwareUpdateShown = value; }
    public boolean isFirmwareUpdateShown() { return firmwareUpdateShown; }
    public void setDeregistrationRequested(boolean value) { this.deregistrationRequested = value; }
    public boolean isDeregistrationRequested() { return deregistrationRequested; }
    public void setDeregistrationConfirmed(boolean value) { this.deregistrationConfirmed = value; }
    public boolean isDeregistrationConfirmed() { return deregistrationConfirmed; }
    public void setDemoMode(boolean value) { this.demoMode = value; }
    public boolean isDemoMode() { return demoMode; }
    public void setDateChanged(boolean value) { this.dateChanged = value; }
    public boolean isDateChanged() { return dateChanged; }
    public void setCameraLinking(boolean value) { this.cameraLinking = value; }
    public boolean isCameraLinking() { return cameraLinking; }
    public void setArmTutorialShown(boolean value) { this.armTutorialShown = value; }
    public boolean isArmTutorialShown() { return armTutorialShown; }
    public void setActionLogSettingChanged(boolean value) { this.actionLogSettingChanged = value; }
    public boolean isActionLogSettingChanged() { return actionLogSettingChanged; }
    public void setSubnet(String value) { this.subnet = value; }
    public String getSubnet() { return subnet; }
    public void setNewMsgAlertName(String value) { this.newMsgAlertName = value; }
    public String getNewMsgAlertName() { return newMsgAlertName; }
    public void setBtPassword(String value) { this.btPassword = value; }
    public String getBtPassword() { return btPassword; }
    public void setCameraListCache(JSONObject value) { this.cameraListCache = value; }
    public JSONObject getCameraListCache() { return cameraListCache; }
    public boolean addDeregisteredItem(EventItem item) { return addRegisteredDevice(item); }
    public List<EventItem> getDeregisteredItems() { return getRecordingGroups(); }
    // Getters and setters for the values their counterparts keep.
    public int getCountryCode() { return num4Live; }
    public int getDeviceKind() { return deviceKind; }
    public String getCameraModel() { return cameraModel; }
    public String getCameraPassword() { return cameraPassword; }
    public JSONObject getLastResponse() { return accessLocationJson; }
    public void setMtuSetting(int value) { this.mtuSetting = value; }
    public void setSettings(JSONObject value) { this.settingsJson = value; }
    public void setSsid(String value) { this.baseSerial = value; }
    public JSONObject getSettingsJson() { return settingsJson; }
    public void setPairedBases(List<DeviceInfo> value) { this.pairedBases = value; }
    public List<SettingItem> getCameraList() { return itemListA; }
    public int getSelectedNumber() { return selectedNumber; }
    public String getUserId() { return cameraTalkTutorialValue; }
    public int getBaseType() { return baseType; }
    public String getSelectedBaseVianaId() { return getBaseVianaId(); }
    public HomeInfo getHomeInfo() { return getActiveSession(); }
    public float toCelsius(short raw) { return toFixedPointFloat(raw); }
    public boolean isAreaG() { return isContractAreaG(); }
    public int getDisplayMode() { return getBindState(); }
    public String getCameraSsid() { return cameraSsid; }
    public void setSelectedCameraNo(int cameraNo) { this.selectedCameraNo = cameraNo; }
    public BaseInformation getBaseInformation(String baseId) { return getBaseInformationData(baseId); }
    public JSONObject loadCameraSettings(String cameraId, int index) { return getCameraSettings(cameraId, index); }
    public String getSelectedVianaId() { return getBaseVianaId(); }
    public String getUserSelectedVianaId() { return getBaseVianaId(); }
    public String getSelectedBaseId() { return getBaseVianaId(); }
    public int getCameraNo() { return getSelectedCameraNumber(); }
    public String getCurrentBaseId() { return getInUseVianaId(); }
    public int getCurrentCameraNo() { return getInUseCameraNo(); }
    public Object getValue(String key) { return valueMap.get(key); }
    public Object get(String key) { return getValue(key); }
    public void put(String key, Object value) { putValue(key, value); }
    public static String formatTimeDisplay(String text) { return displayTime(text); }
    public static String formatDateDisplay(String text) { return formatDateString(text, true); }
    public static boolean is24HourFormat() { return is24Hour(); }
    // Other names callers use for the members above (one value, one member).
    public String getCameraId() { return getCurrentBaseId(); }
    public int getInfoId() { return getSelectedBaseNumber(); }
    public int getBaseId() { return getSelectedBaseNumber(); }
    public int getDeviceId() { return getSelectedBaseNumber(); }
    public String getSelectedDeviceId() { return getCurrentBaseId(); }
    public String getCurrentDeviceId() { return getCurrentBaseId(); }
    public String getCameraKey() { return getCurrentBaseId(); }
    public String getSelectedCameraId() { return getCurrentBaseId(); }
    public String getCurrentBaseStationId() { return getCurrentBaseId(); }
    public String getBaseDeviceId() { return getCurrentBaseId(); }
    public String getCurrentUid() { return getCurrentBaseId(); }
    public JSONObject getGeofenceSettings(boolean forSend) { return getAccessLocationInfo(forSend); }
    public void setGeofenceSettings(JSONObject json) { setLastResponse(json); }
    public boolean isBaseConnected(String vianaId) { return NetworkController.getInstance().isBaseConnected(vianaId); }
    public boolean isBaseConnected(int baseNo) { return isBaseConnected(getBaseNumberString(baseNo)); }
    public int getAreaCode() { return areaCode; }
    public void setRequestType(int code) { setRequestCode(code); }
    public void setMultiTriggerRequest(int code) { setRequestCode(code); }
    public void setSingleTriggerRequest(int code) { setRequestCode(code); }
    public void setCommandId(int code) { setRequestCode(code); }
    public void setPendingStep(int code) { setRequestCode(code); }
    public void setPendingRequestCode(int code) { setRequestCode(code); }
    public void setRequestParams(JSONObject json) { setRequestJson(json); }
    public void setRequestData(JSONObject json) { setRequestJson(json); }
    public boolean isCrActive() { return crActive; }
    public void setFlagDk(boolean flag) { this.dkActive = flag; }
    public void setFlagDh(boolean flag) { this.dhActive = flag; }
    public void setFlagDP(boolean flag) { this.dpActive = flag; }
    public void setFlagDR(boolean flag) { this.drActive = flag; }
    public void setFlagCp(boolean flag) { this.cpActive = flag; }
    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] getCameraInfos(String baseId) { return getCameraArray(baseId); }
    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] getCameras(String baseId) { return getCameraArray(baseId); }
    public List<DeviceInfo> getDevicesByKind(int deviceKind) { return getModelsByType(deviceKind); }
    public Map<SecurityNotifier.NotifyIdOffset, SecurityNotifier.NotifyInfo> getPendingNotifyMap() { return getCallbackMap(); }
    public NotificationSettings getNotifyInfo() { return notificationSettings; }
    public NotificationSettings getNotificationSettings() { return notificationSettings; }
    public boolean isInForeground(boolean screenUnlocked) { return screenUnlocked ? isAppForeground2() : isAppForeground(); }
    public void setSelectedCountryCode(int code) { setSelectedCountryRegion(code); }
    public int getSelectedCountry() { return selectedCountryRegion; }
    public void setZoneIndex(int index) { this.zoneIndex = index; }
    public int getZoneIndex() { return zoneIndex; }
    public void setBatteryLevel(int level) { this.batteryLevel = level; }
    public List<ScenarioItem> getGroupList() { return getCameraRecords(); }
    public List<ScenarioItem> getIndividualList() { return getDeviceListB(); }
    public static String formatMinutes(int minutes) { return minutesToTimeString(minutes); }
    public static int optInt(JSONObject json, String key, int fallback) { return json != null ? json.optInt(key, fallback) : fallback; }
    public static String optString(JSONObject json, String key, String fallback) { return json != null ? json.optString(key, fallback) : fallback; }
    public static boolean optBoolean(JSONObject json, String key, boolean fallback) { return json != null ? json.optBoolean(key, fallback) : fallback; }

    // Parses with Locale.US, so the stored text reads the same whatever the device locale.
    public static String dateTimeStringNoLocale(String text, boolean unmasked) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            CameraLogger.logError("date2DisplayString parse error : " + text);
            date = new Date();
            unmasked = false;
        }
        return dateTimeToDisplayString(date, unmasked);
    }
    public void setPortraitWipePosition(int position) { saveWipePosition(position); }
    public void setSelectedCameraNumber(int number) { setCameraNumber(number); }
    public void setGeneralCountry(int countryRegion) { setGeneralCountryRegion(countryRegion); }
    public void setEnableFunctions(int enableFunctions) { saveEnableFunctions(enableFunctions); }
    public void setAuthVersion(int authVersion) { saveAuthVersion(authVersion); }
    public void setPassword(String password) { setWifiPassword(password); }
    public String getPassword() { return textC; }
    public void setPassword(int baseNumber, String password) { saveLoginPassword(baseNumber, password); }
    public void setPresetIndex(int index) { this.presetIndex = index; }
    public void setSelectedCameraIndex(int index) { this.selectedCameraIndex = index; }
    public void setRequestPending(boolean pending) { this.requestPending = pending; }
    public void setForwardingPlace(int place) {
        SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "hdcam_expand_your_system_forwarding_place", place);
    }
    private boolean ddActive;
    private boolean dsActive;
    private boolean duActive;
    private boolean dqActive;
    private boolean dnActive;
    private boolean awActive;
    private boolean bFlag;
    public void setDD(boolean flag) { this.ddActive = flag; }
    public void setFlagDS(boolean flag) { this.dsActive = flag; }
    public void setFlagDU(boolean flag) { this.duActive = flag; }
    public void setFlagDQ(boolean flag) { this.dqActive = flag; }
    public void setFlagDN(boolean flag) { this.dnActive = flag; }
    public void setFlagAw(boolean flag) { this.awActive = flag; }
    public void setBFlag(boolean flag) { this.bFlag = flag; }
    public String getVianaIdByNo(int baseNo) { return getBaseNumberString(baseNo); }
    public String toVianaId(int baseNo) { return getBaseNumberString(baseNo); }
    public int toBaseIndex(String vianaId) { return getBaseVianaId(vianaId); }
    public int getCameraNoByVianaId(String vianaId) { return getBaseVianaId(vianaId); }
    public void setProperty(String key, Object value) { putValue(key, value); }
    public void putFlag(String key, Object value) { putValue(key, value); }
    public void setFlag(String key, Object value) { putValue(key, value); }
    public void setValue(String key, Object value) { putValue(key, value); }
    public void putExtra(String key, Object value) { putValue(key, value); }
    public Object getProperty(String key) { return getValue(key); }
    public JSONObject getSettingData() { return getSettingsJson(); }
    public int getModelType() { return getLastInitialDeviceKind(); }
    public int getModelKind() { return getLastInitialDeviceKind(); }
    public int getModelType(String baseVianaId, int cameraNo) { return getCameraValue(baseVianaId, cameraNo); }
    public ExtDeviceInfoEntry getCurrentDevice() { return getHdCameraInfo(); }
    public int getCurrentConnectHdcamNum() { return getHdCameraNo(); }
    public int getCurrentHdcamNumber() { return getHdCameraNo(); }
    public void clearCurrentConnectHdcam() { disconnectHdCamera(); }
    public int getConnectionState2() { return thermostatUserId; }
    public int getBaseNumber() { return baseNumber; }
    public int getBaseNumber(String vianaId) { return getBaseVianaId(vianaId); }
    private static String getEncodedMacHash() throws UnsupportedEncodingException, NoSuchAlgorithmException { return getEncodedOwnMacAddress(); }
    public static String formatOperationDate(String text, boolean reliable) { return dateTimeStringToDisplay(text, reliable); }
    public static String formatDate(Date date, boolean unmasked) { return dateToDisplayString(date, unmasked); }
    // Inverse of toFixedPointFloat: 8.8 fixed point, signed high byte.
    public int toRawTemperature(float celsius) { return (short) Math.round(celsius * 256.0F); }
    public Object getRequestData(String key) { return getValue(key); }
    public void putRequestData(String key, JSONObject json) { putValue(key, json); }
    public JSONObject getCameraConfig(String baseVianaId, int cameraNo) { return getCameraSettings(baseVianaId, cameraNo); }
    public JSONObject getCameraCache(String baseVianaId, int cameraNo) { return getCameraSettings(baseVianaId, cameraNo); }
    public JSONObject getCameraSettingCache(String baseVianaId, int cameraNo) { return getCameraSettings(baseVianaId, cameraNo); }
    public JSONObject getCacheData(String baseVianaId, int cameraNo) { return getCameraSettings(baseVianaId, cameraNo); }
    public JSONObject getCameraJson(String baseVianaId, int cameraNo) { return getCameraSettings(baseVianaId, cameraNo); }
    public JSONObject getCameraStatusJson(String baseVianaId, int cameraNo) { return getCameraSettings(baseVianaId, cameraNo); }
    public SecuritySettings getSecuritySettings() { return securitySettings; }
    public List<BaseInformation> getAllBaseInfo() { return getAllBaseStations(); }
    public List<BaseInformation> getBaseInformationList() { return getAllBaseStations(); }
    public List<BaseInformation> getBaseInformations() { return getAllBaseStations(); }
    public List<BaseInformation> getBaseStationList() { return getAllBaseStations(); }
    public CameraList findBaseStation(String baseVianaId) { return getCameraInformationData(baseVianaId); }
    public int getRegionCode() { return getRegion(); }
    public double getGeofenceLatitude(int baseNo) { return getGeofenceLatitudeFor(baseNo); }
    public double getGeofenceLongitude(int baseNo) { return getGeofenceLongitudeFor(baseNo); }
    public int getLiveCameraNo() { return getInUseCameraNo(); }
    public int getCurrentBaseNumber() { return getCurrentBaseNo(); }
    public ExtDeviceInfoEntry getCurrentExtDeviceInfo() { return getHdCameraInfo(); }
    public int getBaseNo(String vianaId) { return getBaseVianaId(vianaId); }
    public String getBaseUnitId() { return getBaseVianaId(); }
    public List<BaseUnitData> getBaseUnitList() { return baseUnitList; }
    public int getIconRes(int deviceKind) { return getCameraSettingIcon(deviceKind); }
    public int getDeviceIcon(int deviceKind) { return getCameraSettingIcon(deviceKind); }
    public int getDeviceIconRes(int deviceKind) { return getCameraSettingIcon(deviceKind); }
    public void setBaseInformation(String baseId, JSONObject json) { saveBaseInformation(baseId, json); }
    public void setCameraInformation(String baseId, JSONObject json) { saveCameraInformation(baseId, json); }
    public JSONObject getBaseStationJson(String baseId) { return readBaseInformationJson(baseId); }
    public JSONObject getBaseStatus(String baseId) { return readBaseInformationJson(baseId); }
    public JSONObject getBaseData(String baseId) { return readCameraInformationJson(baseId); }
    public JSONObject getCachedSettings(String baseId) { return readBaseSettingsJson(baseId); }
    public JSONObject getSystemSettings(String baseId) { return readBaseSettingsJson(baseId); }
    public JSONObject getCachedSettingData(String baseId) { return readBaseSettingsJson(baseId); }
    public JSONObject getCachedSettings(String baseId, int cameraNo) { return getCameraSettings(baseId, cameraNo); }
    public String inflateData(byte[] data) { return inflateBinaryData(data); }
    public boolean hasFlag(int flag) { return hasFlagSet(flag); }
    public boolean hasFeatureFlag(int flag) { return hasFlagSet(flag); }
    public boolean isFeature512Enabled() { return hasFlagSet(512); }
    public int countAccessPoints() { return countRegisteredAccessPoints(); }
    public boolean hasBaseUnits() { return !getBaseUnits().isEmpty(); }
    public int getConnectionType() { return connectionType; }
    public int getConnectTypeLog() { return getConnectType(); }
    public void setSelectedBaseIndex(int baseNo) { ModelInterface.getInstance().setUserSelectedBaseNumber(baseNo); }
    public void setSettingBaseIndex(int baseNo) { setInUseBaseNo(baseNo); }
    public void setSettingCameraNo(int cameraNo) { setInUseCameraNo(cameraNo); }
    public void commitSettings() { applyUserSelectedNo(); }
    // Device kinds 2 to 8 are the cameras that stand without a base station (pet, floor, shelf,
    // window, baby); 0, 1 and unlisted kinds are base-station models (as CameraInfo.isBasicDevice).
    public static boolean isWithoutBaseStation(int deviceKind) { return deviceKind >= 2 && deviceKind <= 8; }
    public boolean isBaseStationKind(int deviceKind) { return isWithoutBaseStation(deviceKind); }
    public boolean isWithoutBaseStationDevice(int deviceKind) { return isWithoutBaseStation(deviceKind); }
    public boolean isBsModel(int deviceKind) { return !isWithoutBaseStation(deviceKind); }
    public boolean isThermostatEnabled() { HomeInfo info = getHomeInfo(); return info != null && info.isRegisteredThermostat(); }
    public LicenseInfo getLicenseInfo() { return licenseInfo; }
    public boolean isInitialized() { return initialized; }
    public boolean isEnabled() { return enabled; }
    public boolean isSettingsLoaded() { return settingsLoaded; }
    public List<SettingItem> getSettingItems() { return settingItems; }
    public void setSettingItems(List<SettingItem> items) { this.settingItems = items; }
    public List<ModeAdapter.ModeItem> getModeItems() { return modeItems; }
    public boolean isConnected2() { return connected2; }
    public boolean hasViannaInfo() { return isViannaReady(); }
    public boolean hasDeviceVianaInfo() { return isViannaReady(); }
    public boolean hasMyDeviceVianaInfo() { return isViannaReady(); }
    public boolean isFlowActive() { return isSetupFlowActive(); }
    public boolean isSetupActive() { return isSetupInProgress(); }
    public int getDeviceType() { return getDeviceKind(); }
    public boolean isHdcamRegistered() { return hasHdCameras(); }
    public int getSecurityType() { return NetworkController.getInstance().getWifiKey(); }
    public boolean isOpenNetwork() { return !NetworkController.getInstance().isWifiSecure(); }
    public boolean isHdcamDirectConnect() { return NetworkController.getInstance().isHdcamDirectConnection(); }
    public boolean isBaseStation(int deviceKind) { return isBsModel(deviceKind); }
    public boolean hasCameras() { return hasHdCameras(); }
    public List<Integer> getAreaNos(boolean all) { return getCameraNumbers(all); }
    public List<Integer> getAreaNoList(boolean all) { return getCameraNumbers(all); }
    public String getDeviceAreaName(int areaNo) { return getAreaName(areaNo); }
    public int getCallBlockMode() { return callBlockType; }
    public int getMenuType() { return lastMenuItem; }
    public int getSelectedItemKey() { return getSelectedMenu(); }
    public int getMenuTitleId() { return getSelectedMenu(); }
    public int getMenuId() { return getSelectedMenu(); }
    public boolean isInitial() { return ModelInterface.getInstance().isInitial(); }
    public void clearCache(CacheCategory category) { settingsStore.deleteByCacheKey(category); }
    public double getLatitude(int baseNo) { return getGeofenceLatitudeFor(baseNo); }
    public double getLongitude(int baseNo) { return getGeofenceLongitudeFor(baseNo); }
    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo getCameraInfo(String baseId, int cameraNo) { return findCameraByIndex(baseId, cameraNo); }
    public ExtDeviceInfoEntry getCameraInfo(int number) { return getCameraRecord(number); }
    public int getHubCount(boolean all) { return ModelInterface.getInstance().getBaseInfoCount(all); }
    public int getEnableFunctions() { return getConnectionState(); }
    public void putPendingParam(String key, boolean value) {
        try {
            getPendingParams().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public boolean isDhcp() { return isDhcpEnabled(); }
    // The parent router SSID the camera set-up connects through (stored once a connection is tried).
    private String parentSsid;
    public void setTargetSsid(String ssid) { this.parentSsid = ssid; }
    public String getParentSsid() { return parentSsid; }
    public void clearSoftApState() {
        this.softApFinishRequested = false;
        this.softApActive = false;
        this.softApScanning = false;
    }
    public boolean containsBaseUnit(List<BaseUnitData> baseUnits) { return hasUnregisteredBaseUnit(baseUnits); }
    // The base units the last search found.
    public List<BaseUnitData> getRegisteredDevices() { return getBaseUnits(); }
    public void setRegisteredDevices(List<BaseUnitData> baseUnits) { setBaseUnits(baseUnits); }
    public boolean isFirstSetup() { return isInitial(); }
    public boolean isSelectedBase(String baseVianaId) { return TextUtils.equals(baseVianaId, getSelectedBaseVianaId()); }
    // The notification action the app was started with (kept as getLastError()).
    public String getNotifyAction() { return getLastError(); }
    public boolean hasLaunchAction(String action) { return TextUtils.equals(getLastError(), action); }
    public boolean hasNotificationAction(String action) { return TextUtils.equals(getLastError(), action); }
    public boolean isIntentActionPending(String action) { return TextUtils.equals(getLastError(), action); }
    public void hideActionBarAnimation2(ActionBar actionBar) { disableActionBarAnimation(actionBar); }
    // Clear the in-use base/camera before a new one is chosen for the settings screens.
    public void resetSelection() { initInUseNumbers(); }
    public void resetCameraSelection() { initInUseNumbers(); }
    private boolean isNewMacAddress(String macAddress) { return isMacAddressNotRegistered(macAddress); }
    public List<BaseInformation> getRegisteredBases() { return getAllBaseStations(); }
    public boolean isStaticIpConfigured() { return !isDhcpEnabled(); }
    public void setLocationIds(List<Integer> locationIds) { cameraNoSet.setSelectedLocations(locationIds); }
    // The device lists the multi-trigger screens fetch and pick from.
    private List<DeviceInfo> sensorDevices;
    private List<DeviceInfo> cameraDevices;
    private List<DeviceInfo> coopDevices;
    public List<DeviceInfo> getSensorDevices() { return sensorDevices; }
    public void setSensorDevices(List<DeviceInfo> devices) { this.sensorDevices = devices; }
    public List<DeviceInfo> getCameraDevices() { return cameraDevices; }
    public void setCameraDevices(List<DeviceInfo> devices) { this.cameraDevices = devices; }
    public List<DeviceInfo> getCoopDevices() { return coopDevices; }
    public void setCoopDevices(List<DeviceInfo> devices) { this.coopDevices = devices; }
    public int getBoundLocation() { return thermostatLocationId; }
    // The smart plug, switch and fan lists the device responses fill and the screens show
    // (A / group = per-area summaries, B / individual = one row per device).
    public List<ScenarioEntry> getPlugs() { return getCameraListB(); }
    public List<ScenarioEntry> getAlertLogs() { return getCameraListB(); }
    public List<ScenarioEntry> getUsageLogs() { return getCameraListC(); }
    public List<ScenarioItem> getSwitches() { return getIndividualList(); }
    public List<ScenarioItem> getSwitchSummaries() { return getGroupList(); }
    public List<ApiResponse> getFans() { return getEventListB(); }
    public List<ApiResponse> getFanSummaries() { return getEventListA(); }
    public List<DeviceInfo> getDeviceList() { return deviceList; }
    public void setDeviceList(List<DeviceInfo> list) { this.deviceList = list; }
    public int getGeofenceCount() { return getGeofences().size(); }
    // The call log resource lock: the non-operation timer runs only while a lock is held.
    public void onResourceLocked() { startNonOperationTimer(); }
    public void onResourceReleased() { clearNonOperationTimer(); }
    // States the screens set while they run (setup steps, screen flags, request data).
    private int pendingIndex;
    public void setPendingIndex(int value) { this.pendingIndex = value; }
    public int getPendingItem() { return pendingIndex; }
    private boolean tutorialShowing;
    public void setTutorialShowing(boolean value) { this.tutorialShowing = value; }
    private boolean processing;
    public void setProcessing(boolean value) { this.processing = value; }
    private boolean loading;
    public void setLoading(boolean value) { this.loading = value; }
    private boolean resumeProcessing;
    public void setResumeProcessing(boolean value) { this.resumeProcessing = value; }
    private int targetBaseId;
    public void setTargetBaseId(int value) { this.targetBaseId = value; }
    private boolean hasData;
    public void setHasData(boolean value) { this.hasData = value; }
    private boolean cameraActive;
    public void setCameraActive(boolean value) { this.cameraActive = value; }
    private int deregistrationBase;
    public void setDeregistrationBase(int value) { this.deregistrationBase = value; }
    private int setupPhase;
    public void setSetupPhase(int value) { this.setupPhase = value; }
    private boolean bluetoothMode;
    public void setBluetoothMode(boolean value) { this.bluetoothMode = value; }
    private boolean wpsMode;
    public void setWpsMode(boolean value) { this.wpsMode = value; }
    private boolean screenLoading;
    public void setScreenLoading(boolean value) { this.screenLoading = value; }
    private boolean launchingScreen;
    public void setLaunchingScreen(boolean value) { this.launchingScreen = value; }
    private boolean activityFlag;
    public void setActivityFlag(boolean value) { this.activityFlag = value; }
    private boolean countrySelected;
    public void setCountrySelected(boolean value) { this.countrySelected = value; }
    private boolean windowSetupAnimation;
    public void setWindowSetupAnimation(boolean value) { this.windowSetupAnimation = value; }
    private int splitMode;
    public void setSplitMode(int value) { this.splitMode = value; }
    private boolean licenseMessagePending;
    public void setLicenseMessagePending(boolean value) { this.licenseMessagePending = value; }
    private boolean reconnectRequired;
    public void setReconnectRequired(boolean value) { this.reconnectRequired = value; }
    private boolean requestActive;
    public void setRequestActive(boolean value) { this.requestActive = value; }
    private int thermostatUserId;
    public void setThermostatUserId(int value) { this.thermostatUserId = value; }
    private int thermostatLocationId;
    public void setThermostatLocationId(int value) { this.thermostatLocationId = value; }
    private String loginPassword;
    public void setLoginPassword(String value) { this.loginPassword = value; }
    private boolean setupCompleted;
    public void setSetupCompleted(boolean value) { this.setupCompleted = value; }
    private int lastMenuItem;
    public void setLastMenuItem(int value) { this.lastMenuItem = value; }
    private boolean jDebug;
    public void setJDebug(boolean value) { this.jDebug = value; }
    private boolean vianaConnectCanceled;
    public void setVianaConnectCanceled(boolean value) { this.vianaConnectCanceled = value; }
    private boolean voiceTutorialRequested;
    public void setVoiceTutorialRequested(boolean value) { this.voiceTutorialRequested = value; }
    private boolean unlockCompleted;
    public void setUnlockCompleted(boolean value) { this.unlockCompleted = value; }
    private boolean smartControlActive;
    public void setSmartControlActive(boolean value) { this.smartControlActive = value; }
    private int selectedTab;
    public void setSelectedTab(int value) { this.selectedTab = value; }
    private boolean interruptedState;
    public void setInterrupted(boolean value) { this.interruptedState = value; }
    private boolean firmwarePrompted;
    public void setFirmwarePrompted(boolean value) { this.firmwarePrompted = value; }
    private boolean setupFlag;
    public void setSetupFlag(boolean value) { this.setupFlag = value; }
    private boolean initialPending;
    public void setInitialPending(boolean value) { this.initialPending = value; }
    private boolean initialSettingFlag;
    public void setInitialSettingFlag(boolean value) { this.initialSettingFlag = value; }
    private boolean screenLeaveFlag;
    public void setScreenLeaveFlag(boolean value) { this.screenLeaveFlag = value; }
    private boolean startingState;
    public void setStarting(boolean value) { this.startingState = value; }
    private boolean setupScreenActive;
    public void setSetupScreenActive(boolean value) { this.setupScreenActive = value; }
    private int editingViewId;
    public void setEditingViewId(int value) { this.editingViewId = value; }
    private int callBlockType;
    public void setCallBlockType(int value) { this.callBlockType = value; }
    private int transferMode;
    public void setTransferMode(int value) { this.transferMode = value; }
    private boolean bottomBarVisible;
    public void setBottomBarVisible(boolean value) { this.bottomBarVisible = value; }
    private boolean bottomBarAtTop;
    public void setBottomBarAtTop(boolean value) { this.bottomBarAtTop = value; }
    private boolean baseSearching;
    public void setBaseSearching(boolean value) { this.baseSearching = value; }
    private boolean rateDialogPending;
    public void setRateDialogPending(boolean value) { this.rateDialogPending = value; }
    private boolean firmwareCheckRequired;
    public void setFirmwareCheckRequired(boolean value) { this.firmwareCheckRequired = value; }
    private boolean backgrounded;
    public void setBackgrounded(boolean value) { this.backgrounded = value; }
    private boolean deviceRequestPending;
    public void setDeviceRequestPending(boolean value) { this.deviceRequestPending = value; }
    private boolean selectedBaseDeregistered;
    public void setSelectedBaseDeregistered(boolean value) { this.selectedBaseDeregistered = value; }
    private int autoLoginIndex;
    public void setAutoLoginIndex(int value) { this.autoLoginIndex = value; }
    private boolean tutorialChecked3;
    public void setTutorialChecked3(boolean value) { this.tutorialChecked3 = value; }
    private boolean cameraScreenFlag;
    public void setCameraScreenFlag(boolean value) { this.cameraScreenFlag = value; }
    private boolean rectangleTutorialShown;
    public void setRectangleTutorialShown(boolean value) { this.rectangleTutorialShown = value; }
    private boolean topScreenActive;
    public void setTopScreenActive(boolean value) { this.topScreenActive = value; }
    private boolean usefulFeatureViewed;
    public void setUsefulFeatureViewed(boolean value) { this.usefulFeatureViewed = value; }
    private boolean homeIconTapped;
    public void setHomeIconTapped(boolean value) { this.homeIconTapped = value; }
    public void setSettingTargetBaseId(String value) { setInUseBaseNo(getBaseVianaId(value)); }
    private String sharedText;
    public void setSharedText(String value) { this.sharedText = value; }
    private int lightingTargetCameraNo;
    public void setLightingTargetCameraNo(int value) { this.lightingTargetCameraNo = value; }
    private boolean petTutorialChecked2;
    public void setPetTutorialChecked2(boolean value) { this.petTutorialChecked2 = value; }
    private String loginUrl;
    public void setLoginUrl(String value) { this.loginUrl = value; }
    private boolean apInfoLoaded;
    public void setApInfoLoaded(boolean value) { this.apInfoLoaded = value; }
    private boolean baseUnitDhcp;
    public void setBaseUnitDhcp(boolean value) { this.baseUnitDhcp = value; }
    private String dnsServer1;
    public void setDnsServer1(String value) { this.dnsServer1 = value; }
    private String dnsServer2;
    public void setDnsServer2(String value) { this.dnsServer2 = value; }
    private boolean startFlag;
    public void setStartFlag(boolean value) { this.startFlag = value; }
    private boolean homeFlag;
    public void setHomeFlag(boolean value) { this.homeFlag = value; }
    private boolean liveShowing;
    public void setLiveShowing(boolean value) { this.liveShowing = value; }
    private boolean firmwareCheckNextTime;
    public void setFirmwareCheckNextTime(boolean value) { this.firmwareCheckNextTime = value; }
    private boolean appActive;
    public void setAppActive(boolean value) { this.appActive = value; }
    private boolean refreshing;
    public void setRefreshing(boolean value) { this.refreshing = value; }
    private boolean firmwareUpdateCheck;
    public void setFirmwareUpdateCheck(boolean value) { this.firmwareUpdateCheck = value; }
    private boolean busyState;
    public void setBusy(boolean value) { this.busyState = value; }
    private boolean phoneRefreshNeeded;
    public void setPhoneRefreshNeeded(boolean value) { this.phoneRefreshNeeded = value; }
    private int vianaAuthVersion;
    public void setVianaAuthVersion(int value) { this.vianaAuthVersion = value; }
    private boolean deviceUpdateShown;
    public void setDeviceUpdateShown(boolean value) { this.deviceUpdateShown = value; }
    private boolean sensorFromNotify;
    public void setSensorFromNotify(boolean value) { this.sensorFromNotify = value; }
    private boolean welcomePending;
    public void setWelcomePending(boolean value) { this.welcomePending = value; }
    private boolean sensorNotify;
    public void setSensorNotify(boolean value) { this.sensorNotify = value; }
    private int setupBaseNumber;
    public void setSetupBaseNumber(int value) { this.setupBaseNumber = value; }
    private int exitFlag;
    public void setExitFlag(int value) { this.exitFlag = value; }
    private int loginBaseNumber;
    public void setLoginBaseNumber(int value) { this.loginBaseNumber = value; }
    private int vianaInfoExchanged;
    public void setVianaInfoExchanged(int value) { this.vianaInfoExchanged = value; }
    private boolean backToTop;
    public void setBackToTop(boolean value) { this.backToTop = value; }
    private int hdcamSetupMode;
    public void setHdcamSetupMode(int value) { this.hdcamSetupMode = value; }
    public int getSecondarySetupMode() { return hdcamSetupMode; }
    private boolean linkingStarted;
    public void setLinkingStarted(boolean value) { this.linkingStarted = value; }
    private int registrationType;
    public void setRegistrationType(int value) { this.registrationType = value; }
    private int screenMode;
    public void setScreenMode(int value) { this.screenMode = value; }
    private boolean wifiCheckRunning;
    public void setWifiCheckRunning(boolean value) { this.wifiCheckRunning = value; }
    private String passphrase;
    public void setPassphrase(String value) { this.passphrase = value; }
    private int wifiKey;
    public void setWifiKey(int value) { this.wifiKey = value; }
    private String dhcpIp;
    public void setDhcpIp(String value) { this.dhcpIp = value; }
    private String dhcpGateway;
    public void setDhcpGateway(String value) { this.dhcpGateway = value; }
    private String dhcpDns1;
    public void setDhcpDns1(String value) { this.dhcpDns1 = value; }
    private String dhcpDns2;
    public void setDhcpDns2(String value) { this.dhcpDns2 = value; }
    private String cameraAddress;
    public void setCameraAddress(String value) { this.cameraAddress = value; }
    private boolean scanEnabled;
    public void setScanEnabled(boolean value) { this.scanEnabled = value; }
    private boolean linkingCompleted;
    public void setLinkingCompleted(boolean value) { this.linkingCompleted = value; }
    private boolean btSetupRunning;
    public void setBtSetupRunning(boolean value) { this.btSetupRunning = value; }
    private String previousSsid;
    public void setPreviousSsid(String value) { this.previousSsid = value; }
    private String previousBssid;
    public void setPreviousBssid(String value) { this.previousBssid = value; }
    private int previousNetworkId;
    public void setPreviousNetworkId(int value) { this.previousNetworkId = value; }
    private String previousIpAddress;
    public void setPreviousIpAddress(String value) { this.previousIpAddress = value; }
    private String previousGateway;
    public void setPreviousGateway(String value) { this.previousGateway = value; }
    private String previousDns1;
    public void setPreviousDns1(String value) { this.previousDns1 = value; }
    private String previousDns2;
    public void setPreviousDns2(String value) { this.previousDns2 = value; }
    private boolean wifiRestoreFlag;
    public void setWifiRestoreFlag(boolean value) { this.wifiRestoreFlag = value; }
    private boolean setupStartedFlag;
    public void setSetupStartedFlag(boolean value) { this.setupStartedFlag = value; }
    private boolean activityVisible;
    public void setActivityVisible(boolean value) { this.activityVisible = value; }
    private boolean windowRemoved;
    public void setWindowRemoved(boolean value) { this.windowRemoved = value; }
    private boolean initialSettingsCompleted;
    public void setInitialSettingsCompleted(boolean value) { this.initialSettingsCompleted = value; }
    private boolean btInputFlag;
    public void setBtInputFlag(boolean value) { this.btInputFlag = value; }
    private boolean registrationFlag;
    public void setRegistrationFlag(boolean value) { this.registrationFlag = value; }
    private boolean softApActive;
    public void setSoftApActive(boolean value) { this.softApActive = value; }
    private boolean softApScanning;
    public void setSoftApScanning(boolean value) { this.softApScanning = value; }
    private boolean passwordVisible;
    public void setPasswordVisible(boolean value) { this.passwordVisible = value; }
    private String outgoingNumber;
    public void setOutgoingNumber(String value) { this.outgoingNumber = value; }
    private String outgoingName;
    public void setOutgoingName(String value) { this.outgoingName = value; }
    private int selectedSettingItem;
    public void setSelectedSettingItem(int value) { this.selectedSettingItem = value; }
    private int selectedItemIndex;
    public void setSelectedItemIndex(int value) { this.selectedItemIndex = value; }
    private int editPosition;
    public void setEditPosition(int value) { this.editPosition = value; }
    private String telephoneNumber;
    public void setTelephoneNumber(String value) { this.telephoneNumber = value; }
    private String modeVianaId;
    public void setModeVianaId(String value) { this.modeVianaId = value; }
    private boolean modeControlShowing;
    public void setModeControlShowing(boolean value) { this.modeControlShowing = value; }
    private int selectedMode;
    public void setSelectedMode(int value) { this.selectedMode = value; }
    private boolean goingHome;
    public void setGoingHome(boolean value) { this.goingHome = value; }
    private int regionIndex;
    public void setRegionIndex(int value) { this.regionIndex = value; }
    private int defaultRegionIndex;
    public void setDefaultRegionIndex(int value) { this.defaultRegionIndex = value; }
    private boolean regionDetected;
    public void setRegionDetected(boolean value) { this.regionDetected = value; }
    private boolean countryRegionFlag;
    public void setCountryRegionFlag(boolean value) { this.countryRegionFlag = value; }
    private boolean countryChanged;
    public void setCountryChanged(boolean value) { this.countryChanged = value; }
    private boolean countrySettingShown;
    public void setCountrySettingShown(boolean value) { this.countrySettingShown = value; }
    private int selectedDeviceType;
    public void setSelectedDeviceType(int value) { this.selectedDeviceType = value; }
    private boolean recordingListReloadRequired;
    public void setRecordingListReloadRequired(boolean value) { this.recordingListReloadRequired = value; }
    private boolean downloadCanceledOnPause;
    public void setDownloadCanceledOnPause(boolean value) { this.downloadCanceledOnPause = value; }

    public static String createInfoHash(CameraInfo info) {
        String message;
        try {
            // Three SHA-256 passes. The first binds title, name and the encoded MAC hash, the
            // second binds serial number and address, and the third joins both with the remaining
            // fields. Changing any field, a ":" separator or the order changes the result. A null
            // field is concatenated as the text "null" and still feeds the hash.
            String firstHash = sha256Hex(info.title + ":" + info.name + ":" + getEncodedMacHash());
            String secondHash = sha256Hex(info.serialNumber + ":" + info.address);
            return sha256Hex(firstHash + ":" + info.code + ":" + info.firmwareVersion + ":" + info.firmwareVersion2 + ":" + info.extra + ":" + secondHash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            message = "Specified algorithm is not available.";
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            message = "Source is null.";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            message = "Character code is not supported. Failed to encode.";
        }
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace(message);
        return null;
    }

    public static String formatDateTimeString(String date, boolean hideRestrictedDates) {
        Date d;

        try {
            // Locale.US keeps the pattern's digits ASCII whatever the device language. The format
            // is lenient, so out-of-range fields roll over, and parse(String) ignores text after
            // the pattern. A null argument throws NullPointerException, which is not caught here.
            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace("date2DisplayString parse error : " + date);
            d = new Date();
            // A parse failure falls back to the current time and forces the masked form. The
            // caller then gets only '#' marks and separators, never the substituted time.
            hideRestrictedDates = false;
        }
        return formatDisplayDate(d, hideRestrictedDates);
    }


    /**
     * Formats a date with {@link #timeToDisplayString(Date, boolean)} without masking it.
     * @param d
     *          Date to format
     * @return String the date
     */
    public static String formatTimeUnmasked(Date d) {
        return timeToDisplayString(d, true);
    }


    /**
     * Joins the context's short date format and time format with a single space.
     */
    public static String formatDisplayDate(Date d, boolean hideRestrictedDates) {
        Context context = ModelInterface.getInstance().getAppContext();

        if(context != null){
            DateFormat shortDateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            String str = (shortDateFormat.format(d)) + " " +(timeFormat.format(d));

            // A true flag returns the formatted text unchanged. A false flag turns it into a mask
            // with the separators kept, e.g. "10:05 PM" becomes "##:## ##".
            if(hideRestrictedDates){
                return str;
            }
            // Masks every character except separators and whitespace
            return str.replaceAll("[^-()/:,\\.\\s]", "#");
        }

        // Without an application context the result is an empty string, whichever way the flag is
        // set.
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace("date2DisplayString context is null");
        return "";
    }

    public static String getStringOrDefault(JSONObject object, String str, String str2) {
        String str3;
        // Falls back to the default when the object is null, the key is absent or its value cannot
        // be read as a string, and logs which case occurred.
        if (object != null) {
            try {
                return object.getString(str);
            } catch (JSONException unused) {
                str3 = "There is no JsonData that corresponds to this key:" + str;
            }
        } else {
            str3 = "For null, JSONObject can not obtain the data";
        }
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace(str3);
        return str2;
    }

    // Returns the text of the first "jp" element inside the first element with the given tag.
    public static String getJpText(Document document, String tagName) {
        // getElementsByTagName searches all descendants, not only direct children. A missing
        // element gives a null item, and the resulting NullPointerException, or a
        // ClassCastException for a non-Element node, is caught, so the method returns null.
        try {
            return ((Element) document.getElementsByTagName(tagName).item(0)).getElementsByTagName("jp").item(0)
                    .getTextContent();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("You must input String.");
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // "%02x" keeps the leading zero and prints a negative byte as its unsigned value. For
            // example, 0x0F gives "0f" and (byte) -1 gives "ff", so 32 bytes always give 64
            // characters.
            builder.append(String.format("%02x", bytes[i]));
        }
        return builder.toString().toLowerCase(Locale.US);
    }

    /**
     * Replaces the stored contents with the elements of list, creating the stored list on first
     * use. list must not be null.
     */
    public static synchronized void setStoredIds(ArrayList<Integer> list) {
        if (cachedIds == null) {
            cachedIds = new ArrayList<>();
        } else if (cachedIds.size() > 0) {
            cachedIds.clear();
        }
        cachedIds.addAll(list);
    }

    public static boolean getBooleanOrDefault(JSONObject object, String str, boolean z) {
        String str2;
        // Same fallback rule as getStringOrDefault, for a boolean value.
        if (object != null) {
            try {
                return object.getBoolean(str);
            } catch (JSONException unused) {
                str2 = "There is no JsonData that corresponds to this key:" + str;
            }
        } else {
            str2 = "For null, JSONObject can not obtain the data";
        }
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace(str2);
        return z;
    }

    private boolean isMacAddressNotRegistered(String macAddress) {
        // Exact, case-sensitive match against every base info. An empty list or no match returns
        // true. macAddress must not be null.
        for (BaseUnitData data : ModelInterface.getInstance().getBaseInfos(true)) {
            if (macAddress.equals(data.getMacAddress())) {
                return false;
            }
        }
        return true;
    }

    private void changeVianaIdFwUpdate(boolean fwUpdate) {
        List<BaseInformation> list = getAccessPointList();
        // Every matching entry is applied, not only the first. For each one, the in-use base
        // number is set before the selection is updated.
        for (int i = 0; i < list.size(); i++) {
            String vianaId = list.get(i).getVianaId();
            if (isPendingItem(vianaId, fwUpdate)) {
                com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logInfo("changeVianaIdFwUpdate Apply [base]." + vianaId);
                setInUseBaseNo(getBaseVianaId(vianaId));
                updateSelectedItem(vianaId, fwUpdate);
            }
        }
    }

    public static boolean isSupported() {
        return true;
    }

    public static String formatDateString(String date, boolean hideRestrictedDates) {
        Date d;
        try {
            // Only the date part is parsed, and any time after it is ignored. The same fallback
            // applies on failure: current time, masked.
            d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace("date2DisplayString parse error : " + date);
            d = new Date();
            hideRestrictedDates = false;
        }
        return formatDate(d, hideRestrictedDates);
    }

    public static int getIntOrDefault(JSONObject object, String str, int i) {
        String str2 = null;
        // Same fallback rule as getStringOrDefault, for an int value.
        if (object != null) {
            try {
                return object.getInt(str);
            } catch (JSONException unused) {
                str2 = "There is no JsonData that corresponds to this key:" + str;
            }
        } else {
            str2 = "For null, JSONObject can not obtain the data";
        }
        com.zennolor.jp.apcpbdhdcam.security.CameraLogger.logErrorTrace(str2);
        return i;
    }


	private int hubCount;
	private int selectedCameraNo;
	private int selectedCameraIndex;
	private int liveViewMode;
	private int playbackMode;
	private String hubAddress;
	private String hubModel;
	private int illuminance;
	private boolean online;
	private int baseIndex;
	private boolean available;
	private JSONObject baseInfoJson;
	private int pollInterval;
	private int batteryLevel;
	private boolean showSdcardErrDialog;
	private int forecastLevel;
	boolean connected3;
	private int loginStatus;
	private int connectionStatus = 0;
	private List<ScenarioEntry> cameraList = new ArrayList<>();
	private List<ScenarioEntry> cameraListB = new ArrayList<>();
	private List<ScenarioEntry> cameraListC = new ArrayList<>();
	private List<ScenarioEntry> cameraListD = null;
	private JSONObject bsInfoJson = null;
	private Object sessionInfo = null;
	private boolean initialized = false;
	private SparseBooleanArray checkedItems = new SparseBooleanArray();
	private LocationFilter cameraNoSet = new LocationFilter();
	private int counter = 0;
	private int lastCameraNo = -1;
	private int nextViewItemAfterLogin = -1;
	private List<Object> deviceEntries = null;
	private int connectType = 0;
	private int baseType = 0;
	private int resultCode = 0;
	private boolean bleEnabled = false;
	private List<ScenarioItem> cameraRecords = new ArrayList<>();
	private List<ScenarioItem> deviceListB = new ArrayList<>();
	private List<ApiResponse> eventListA = new ArrayList<>();
	private List<ApiResponse> eventListB = new ArrayList<>();
	private boolean flagE = false;
	private List<HdCameraData> hdCameraDataList = null;
	private boolean hdCameraListUpdated = false;
	private boolean connectedOnce = false;
	private boolean flagD = false;
	private boolean cameraLocked = false;
	private boolean wpsInitial = false;
	private boolean wpsInitialFlag = false;
	private boolean autoLoginFlag = false;
	private boolean flagZ = false;
	private boolean flagAA = false;
	private int version;
	private int baseCount2;
	private int mtuSetting;

	public static class CameraDetail {
		public String address;
		public String name;
		public String title;
		public String serialNumber;
		public String code;
		public String firmwareVersion2;
		public String firmwareVersion;
		public String extra;
	}

	/**
	 * Returns null when nothing is cached or the cached text is not valid JSON. Each call parses a
	 * new object, so edits to the result are not written back.
	 */
	public JSONObject readBaseInformationJson(String arg0) {
		try {
			String baseInfo = settingsStore.getValueForBaseStation(arg0, CacheCategory.BASE_INFORMATION);
			if(baseInfo == null){
				return null;
			}
			JSONObject baseInfoJson = new JSONObject(baseInfo);
			return baseInfoJson;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setConnectionStatus(int connectionSts) {
		connectionStatus = connectionSts;
	}

	/**
	 * These flags are stored as int 1 or 0. The show-tutorial, talk, night-vision and PIR flags
	 * below are stored as string "1" or "0", so readers must use the matching type.
	 */
	public void setStatusIconEnabled(boolean flg) {
		CameraLogger.logTrace("setConnectionStatusIconEnabled() flg=" + flg);
		int flgInt = 0;
		if (flg) {
			flgInt = 1;
		}
		SecuritySettingUtility.setInt(ModelInterface.getInstance()
				.getAppContext().getContentResolver(), "display_status_icon",
				flgInt);
	}

	public boolean isSmartphoneEnabled() {
		return this.online;
	}

	/**
	 * For the listed family-care ids, returns the _local variant when the singleton's
	 * isSupportedModel() is true. Any other id is returned unchanged.
	 */
	public int resolveStringResource(int id) {
		int resId = id;
		CameraSettings cs = CameraSettings.getInstance();
		switch (resId) {
		case R.string.family_care:
			if (cs.isSupportedModel()) {
				resId = R.string.family_care_local;
			}
			break;
		case R.string.family_care_scenario_add_msg:
			if (cs.isSupportedModel()) {
				resId = R.string.family_care_scenario_add_msg_local;
			}
			break;
		case R.string.family_care_scenario_unset_msg:
			if (cs.isSupportedModel()) {
				resId = R.string.family_care_scenario_unset_msg_local;
			}
			break;
		case R.string.family_care_notify_detected:
			if (cs.isSupportedModel()) {
				resId = R.string.family_care_notify_detected_local;
			}
			break;
		case R.string.family_care_notify_undetected:
			if (cs.isSupportedModel()) {
				resId = R.string.family_care_notify_undetected_local;
			}
			break;
		case R.string.family_care_report:
			if (cs.isSupportedModel()) {
				resId = R.string.family_care_report_local;
			}
			break;
		case R.string.family_care_settings:
			if (cs.isSupportedModel()) {
				resId = R.string.family_care_settings_local;
			}
			break;
		default:
			break;
		}
		return resId;
	}

	public BaseInformation getBaseInformationData(String baseId) {
		CameraLogger.logTrace("getBaseInformationData = " + baseId);
		JSONObject baseInformation = readBaseInformationJson(baseId);
		CameraLogger.logTrace("baseInformation " + baseInformation);
		if (baseInformation != null) {
			try {
				return BaseInformation.create(baseId, baseInformation);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Does nothing while getInstance().hasFlagSet(8) is true.
	 */
	public void setTutorialChecked(boolean flg) {
		if (getInstance().hasFlagSet(8)) {
			return;
		}
		CameraLogger.logTrace("setTutorialChecked() flg=" + flg);
		int flgInt = 0;
		if (flg) {
			flgInt = 1;
		}

		SecuritySettingUtility.setInt(ModelInterface.getInstance()
				.getAppContext().getContentResolver(), "tutorial_checked",
				flgInt);
	}

	public boolean isTutorialDone() {
		return this.connected;
	}

	public JSONObject readCameraInformationJson(String arg0) {
		try {
			String cameraInfo = settingsStore.getValueForBaseStation(arg0, CacheCategory.CAMERA_INFORMATION);
			if(cameraInfo == null){
				return null;
			}
			JSONObject cameraInfoJson = new JSONObject(cameraInfo);
			return cameraInfoJson;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Deprecated
	public void setShortcutMenuTutorialChecked(boolean checked) {
		CameraLogger.logTrace("setShortcutMenuTutorialChecked() flg=" + checked);
		int flgInt = 0;
		if (checked) {
			flgInt = 1;
		}

		SecuritySettingUtility.setInt(ModelInterface.getInstance()
				.getAppContext().getContentResolver(),
				"shortcut_menu_tutorial_checked", flgInt);
	}

	public boolean isLoginRequired() {
		return this.available;
	}

	/**
	 * Checks are ordered: bit 0x08 or the USA area code returns true first, and only then can a
	 * restricted place return false. This method returns false when the base has no info row.
	 */
	public boolean hasAreaFlag(int baseNo) {
		Context context = ModelInterface.getInstance().getAppContext();
		ContentResolver resolver = context.getContentResolver();
		BaseInfoEntry entry = SecurityBaseInfoUtility.getSecurityBaseInfo(resolver, baseNo);
		if (entry == null) {
			return false;
		}
		// bit 0x08 and the USA area code win over the restricted-place check
		int flag = entry.sendAuthId;
		if ((flag & 8) != 0) {
			return true;
		} else if (entry.region == AREA_CODE.USA.getCode()) {
			return true;
		} else if (isKakinRestrictedPlace()) {
			return false;
		} else if ((flag & 0x80) != 0) {
			return true;
		} else if ((flag & 1) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getHubIndex() {
		return this.baseIndex;
	}

	public CameraList getCameraInformationData(String baseId) {
		JSONObject cameraInformation = readCameraInformationJson(baseId);
		if (cameraInformation != null) {
			try {
				return CameraList.create(baseId, cameraInformation);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * A failed write is only logged. The caller is not told and the stored value stays as it was.
	 */
	public void setShowTutorialChecked(boolean checked) {
		try {
			String value = (checked) ? "1" : "0";
			SecuritySettingUtility.setString(ModelInterface.getInstance()
					.getAppContext().getContentResolver(),
					"show_tutorial_checked", value);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every bit of flag must be set on a single base, and one matching base is enough. For
	 * example, flag 129 (0x81) needs both 0x80 and 0x01 on the same entry. Returns false when no
	 * base info list is returned.
	 */
	public boolean hasDatabaseFlag(int flag) {
		ModelInterface model = ModelInterface.getInstance();
		Context context = model.getAppContext();
		ContentResolver resolver = context.getContentResolver();
		SparseArray<BaseInfoEntry> entryList = SecurityBaseInfoUtility
				.getAllSecurityBaseInfo(resolver);
		if (entryList == null) {
			return false;
		}
		int size = entryList.size();
		for (int i = 0; i < size; i++) {
			BaseInfoEntry entry = entryList.get(entryList.keyAt(i));
			if ((entry.sendAuthId & flag) == flag) {
				return true;
			}
		}
		return false;
	}

	public int getMultiHubCount() {
		return this.version;
	}

	/**
	 * Returns null when the base has no cameras.
	 */
	public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo getFirstMedia(String baseId) {
		com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameraList = getCameraArray(baseId);
		if (cameraList != null && cameraList.length > 0) {
			return cameraList[0];
		}
		return null;
	}

	/**
	 * Negative values are ignored. Write errors are logged and swallowed.
	 */
	public void setMultiHubAvailability(int value) {
		if (value < 0) {
			return;
		}
		ContentResolver resolver = ModelInterface.getInstance().getAppContext()
				.getContentResolver();
		try {
			SecuritySettingUtility.setInt(resolver,
					"multi_hub_availability", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFlagZ(boolean a) {
		this.flagZ = a;
	}

	public List<ScenarioEntry> getCameraListA() {
		return this.cameraList;
	}

	public JSONObject readBaseSettingsJson(String arg0) {
		try {
			String baseInfo = settingsStore.getValueForBaseStation(arg0, CacheCategory.BASE_SETTINGS);
			if(baseInfo == null){
				return null;
			}
			JSONObject baseInfoJson = new JSONObject(baseInfo);
			return baseInfoJson;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setFlagAA(boolean a) {
		this.flagAA = a;
	}

	public boolean hasEntry(int key) {
		return this.cameraNoSet.isLocationSelected(key);
	}

	public String getEntryText(int key) {
		return this.cameraNoSet.getLocationName(key);
	}

	public List<ScenarioEntry> getCameraListB() {
		return this.cameraListB;
	}

	public JSONObject readSmartphoneListJson(String baseId) {
		try {
			String smartphoneList = settingsStore.getValueForBaseStation(baseId, CacheCategory.SMART_PHONE_LIST);
			if(smartphoneList == null){
				return null;
			}
			JSONObject smartphoneListJson = new JSONObject(smartphoneList);
			return smartphoneListJson;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setConnected3(boolean a) {
		this.connected3 = a;
	}

	public List<ScenarioEntry> getCameraListC() {
		return this.cameraListC;
	}

	public JSONObject readModeSettingsJson(String baseId) {
		try {
			String modeSettings = settingsStore.getValueForBaseStation(baseId, CacheCategory.MODE_SETTINGS);
			if(modeSettings == null){
				return null;
			}
			JSONObject modeSettingJson = new JSONObject(modeSettings);
			return modeSettingJson;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setModeIndex(int modeIndex) {
		this.counter = modeIndex;
	}

	public void setBleEnabled(boolean checked) {
		this.bleEnabled = checked;
	}

	public List<ScenarioEntry> getCameraListD() {
		return this.cameraListD;
	}

	public void setLoginView(int index) {
		this.lastCameraNo = index;
	}

	/**
	 * Stores "{}" instead of removing the entry, so readModeSettingsJson afterwards returns an
	 * empty object, not null.
	 */
	public void clearModeSettings(String baseId) {
		settingsStore.putValueForBaseStation(baseId,
				CacheCategory.MODE_SETTINGS, new JSONObject().toString());
	}

	public void setConnectedOnce(boolean ca) {
		this.connectedOnce = ca;
	}

	/**
	 * Never returns null. The list is empty when no camera information is cached for the base. The
	 * pinned camera is matched by its decimal camera number.
	 */
	public List<com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo> getSortedCameras(String baseId) {
		CameraList cameraList;
		ArrayList<com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo> result = new ArrayList<com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo>();
		cameraList = CameraSettings.getInstance().getCameraInformationData(
				baseId);
		String cameraNoOnTop = CameraSettings.getInstance().getCameraNoOnTop();
		if (cameraList != null) {
			com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameraInfos = cameraList.getCameras();
			if (cameraInfos != null) {
				com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo cameraInfoOnTop = null;
				for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo cameraInfo : cameraInfos) {
					// A null or empty value, or "0", means no camera is pinned. If several cameras
					// match, the last one wins.
					if (cameraNoOnTop != null && !cameraNoOnTop.isEmpty()) {
						if (!cameraNoOnTop.equals("0") && cameraNoOnTop.equals(Integer.toString(cameraInfo.getCameraNo()))) {
							cameraInfoOnTop = cameraInfo;
						}
					}
					if (cameraInfo != null) {
						result.add(cameraInfo);
					}
				}
				// the pinned camera is moved to the head of the list
				if (cameraInfoOnTop != null) {
					int index = result.indexOf(cameraInfoOnTop);
					result.remove(index);
					result.add(0, cameraInfoOnTop);
				}
			}
		}
		CameraLogger.logTrace("result.size():" + result.size());
		return result;
	}

	public JSONObject getConnectionInfoJson() {
		return baseInfoJson;
	}

	public void setNextViewItemAfterLogin(int no) {
		CameraLogger.logTrace("setNextViewItemAfterLogin(" + no + ")");
		this.nextViewItemAfterLogin = no;
	}

	public void setFlagD(boolean a) {
		this.flagD = a;
	}

	public int getSmartphoneCount() {
		return this.pollInterval;
	}

	public void setConnectType(int arg0) {
		CameraLogger.logTrace("[BaseConnect-SET]connectType is " + arg0);
		this.connectType = arg0;
	}

	public void setCameraLocked(boolean arg0) {
		this.cameraLocked = arg0;
	}

	public boolean isBaseInformationValid(String baseId) {
		BaseInformation baseInformation = this.getBaseInformationData(baseId);
		return baseInformation.isFirmwareUpdate();
	}

	public List<ScenarioItem> getCameraRecords() {
		return this.cameraRecords;
	}

	public void setResultCode(int code) {
		this.resultCode = code;
	}

	public void setWpsInitial(boolean a) {
		CameraLogger.logTrace("setIsWPSInitial = " + a);
		this.wpsInitial = a;
	}

	public boolean isPlaybackLocked(String baseId) {
		return ResourceLockController.getInstance().isPlaybackLocked(baseId);
	}

	public List<ScenarioItem> getDeviceListB() {
		return this.deviceListB;
	}

	public void setBaseType(int type) {
		this.baseType = type;
	}

	public void setWpsInitialFlag(boolean flg) {
		CameraLogger.logTrace("setIsWPSInitial = " + flg);
		this.wpsInitialFlag = flg;
	}

	public boolean isRegistered(String baseId) {
		return ResourceLockController.getInstance().isBbicLocked(baseId);
	}

	public int getSmartphoneIndex() {
		return this.baseCount2;
	}

	/**
	 * If the read fails, the name stays "".
	 */
	public String getSmartphoneName(boolean keepValue) {
		String smartphoneName = "";
		try {
			smartphoneName = SecuritySettingUtility.getStringOrDefault(
					ModelInterface.getInstance().getAppContext()
							.getContentResolver(), "smartphone_name", "");
			CameraLogger.logTrace("smartphoneName : " + smartphoneName);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (CursorIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		// falls back to the device model when no name is stored
		if (keepValue && TextUtils.isEmpty(smartphoneName)) {
			smartphoneName = Build.MODEL;
		}
		return smartphoneName;
	}

	public void deleteCameraData(int baseNo) {
		Context context = ModelInterface.getInstance().getAppContext();
		SecurityBaseInfoUtility.resetSecurityBaseInfo(context.getContentResolver(), baseNo);
		SecurityDeviceActionInfoUtility.initSecurityDeviceActionInfo(context.getContentResolver(),
				baseNo);
		// This check runs after the reset, so it reads this base's row in its reset state.
		// Multi-hub availability drops to 0 only when it is 1 and no base still has both 0x80 and
		// 0x01.
		if (!hasDatabaseFlag(129) && getMultiHubAvailability() == 1) {
			setMultiHubAvailability(0);
		}
		clearCurrentLists();
	}

	public boolean isLinked(String baseId) {
		return ResourceLockController.getInstance().isEventLogLocked(baseId);
	}

	public int getInitialStatus() {
		return batteryLevel;
	}

	/**
	 * Switches the current connected base to baseNo before reading. The state defaults to 0 when
	 * nothing is stored.
	 */
	public int readInitialSettingState(int baseNo) {
		ModelInterface model;
		Context context;
		ContentResolver resolver;

		model = ModelInterface.getInstance();
		setCurrentConnectedBase(baseNo);
		context = model.getAppContext();
		resolver = context.getContentResolver();
		int initalState = SecurityBaseInfoUtility.getInt(resolver,
				baseNo, "initial_setting_state", 0);
		return initalState;
	}

	public void setCameraTalkTutorialChecked(boolean checked) {
		try {
			String value = (checked) ? "1" : "0";
			SecuritySettingUtility.setString(ModelInterface.getInstance()
					.getAppContext().getContentResolver(),
					"camera_talk_tutorial_checked", value);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public boolean isAvailable(String baseId) {
		return ResourceLockController.getInstance().isSettingLocked(baseId);
	}

	public List<ApiResponse> getEventListA() {
		return this.eventListA;
	}

	/**
	 * The current base is first set to the selected base, because the write goes to
	 * getCurrentBaseNo().
	 */
	public void writeInitialSettingState(int stateValue) {
		ModelInterface model;
		Context context;
		ContentResolver resolver;

		model = ModelInterface.getInstance();
		setCurrentConnectedBase(getSelectedBaseNumber());
		context = model.getAppContext();
		resolver = context.getContentResolver();
		SecurityBaseInfoUtility.setInt(resolver,
				this.getCurrentBaseNo(), "initial_setting_state", stateValue);
	}

	public void setNightVisionTutorialChecked(boolean checked) {
		try {
			String value = (checked) ? "1" : "0";
			SecuritySettingUtility.setString(ModelInterface.getInstance()
					.getAppContext().getContentResolver(),
					"camera_night_vision_tutorial_checked", value);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null baseId falls back to getBaseViannaId(). When no camera information is cached, this
	 * returns an empty array instead of null.
	 */
	public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] getCameraArray(String baseId) {
		CameraList cameraList;
		String bid;
		if (baseId == null) {
			bid = this.getBaseViannaId();
		} else {
			bid = baseId;
		}
		cameraList = this.getCameraInformationData(bid);
		if (cameraList != null) {
			return cameraList.getCameras();
		}
		return new com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[0];
	}

	public List<ApiResponse> getEventListB() {
		return this.eventListB;
	}

	public void setForecastLevel(int level) {
		this.forecastLevel = level;
	}

	/**
	 * Forecast XML is stored in the general settings table, not the security one. Errors are
	 * swallowed.
	 */
	public void saveForecastXml(String xmlString) {
		try {
			GeneralSettingUtility.setString(ModelInterface.getInstance()
					.getAppContext().getContentResolver(),
					"notice_forecast_xml", xmlString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPirWarningHidden(boolean checked) {
		try {
			String value = (checked) ? "1" : "0";
			SecuritySettingUtility.setString(ModelInterface.getInstance()
					.getAppContext().getContentResolver(),
					"pir_warning_do_not_show_checked", value);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public int getMtuSetting() {
		return this.mtuSetting;
	}

	/**
	 * Writes to whichever base is current and does not change it. Errors are logged and swallowed.
	 */
	public void writeMtuSetting(int bytesMTU) {
		ModelInterface model;
		Context context;
		ContentResolver resolver;

		model = ModelInterface.getInstance();
		int baseNo = getCurrentBaseNo();
		context = model.getAppContext();
		resolver = context.getContentResolver();
		try {
			SecurityBaseInfoUtility.setInt(resolver,
					baseNo, "mtu_setting", bytesMTU);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveForecastExpireXml(String xmlString) {
		try {
			GeneralSettingUtility.setString(ModelInterface.getInstance()
					.getAppContext().getContentResolver(),
					"notice_forecast_expire_time_xml", xmlString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSdcardErrShown(boolean isShowSdcardErrDialog) {
		CameraLogger.logTrace("setIsShowSdcardErrDialog: " + isShowSdcardErrDialog);
		this.showSdcardErrDialog = isShowSdcardErrDialog;
	}

	/** Maps the stored MTU setting to its size in bytes. */
	public int getMtuSize(int mtuType) {
		if (mtuType == 0) {
			return 576;
		} else if (mtuType == 2) {
			return 1500;
		} else {
			return 1280;
		}
	}

	public void setNotifyEnabled(boolean arg0) {
		this.notifyEnabled = arg0;
	}

	/**
	 * Returns false when no maintenance_mode extra is stored.
	 */
	public boolean isMaintenanceMode() {
		if (getExtra2("maintenance_mode") == null) {
			return false;
		} else {
			return (Boolean) getExtra2("maintenance_mode");
		}
	}

	/**
	 * Returns false when getLastError() or getActiveHub() is null. Otherwise it compares
	 * pushHubAddr with the getLastError() value, and the comparison accepts null.
	 */
	public boolean isBootFromNotify(String pushHubAddr) {
		CameraLogger.logTrace("Hdcameras push isBootFromNotify :" + pushHubAddr);
		String active = getLastError();
		if (active == null || getActiveHub() == null) {
			return false;
		}
		return TextUtils.equals(pushHubAddr, active);
	}

	public JSONObject getAuthJson() {
		return bsInfoJson;
	}

	/**
	 * Clears only this base's in-memory cache entries.
	 */
	public void clearBaseInformation(String baseId) {
		settingsStore.clearOnMemoryByBs(baseId);
	}

	public void setAutoLoginFlag(boolean arg0) {
		this.autoLoginFlag = arg0;
	}

	/**
	 * Also switches the current connected base. The value defaults to 1, so auto login counts as
	 * on when nothing is stored.
	 */
	public boolean isAutoLogin(int baseNo) {
		ModelInterface model;
		Context context;
		ContentResolver resolver;
		boolean isAutoLogin;

		model = ModelInterface.getInstance();
		context = model.getAppContext();
		resolver = context.getContentResolver();
		setCurrentConnectedBase(baseNo);
		int autoLoginEnabled = SecurityBaseInfoUtility.getInt(
				resolver, baseNo, "auto_login", 1);
		isAutoLogin = autoLoginEnabled == 1;
		CameraLogger.logInfo("[AutoLogin]Getting is " + autoLoginEnabled);
		return isAutoLogin;
	}

	/**
	 * 0.5555556 is 5/9. For example, 212 °F gives 100 °C and 32 °F gives 0 °C.
	 */
	public float fahrenheitToCelsius(float temperatureInF) {
		return 0.5555556F * (temperatureInF - 32.0F);
	}

	public float dpToPixels(float dp, Context con) {
		final float logicalDensity;
		DisplayMetrics metrics;

		float px = 0;
		if (con == null) {
			return px;
		}
		metrics = con.getResources().getDisplayMetrics();
		// 160 dpi is the density where 1 dp equals 1 px. For example, densityDpi 480 gives a
		// factor of 3, so 10 dp becomes 30 px. A null context returns 0.
		int PXperDP = 160;
		logicalDensity = metrics.densityDpi / (float) PXperDP;
		px = dp * logicalDensity;
		return px;
	}

	/**
	 * 1920 and 1280 widths get 400, and 720 and 640 get 200. Any other width logs a warning and
	 * falls back to 400.
	 */
	public int getSampleBuffer(int argWidth, int nowFramerate) {
		int sampleBuffer = 0;

		CameraLogger.logTrace("argWidth = " + argWidth
				+ " , nowFramerate = " + nowFramerate);

		String width = String.valueOf(argWidth);
		if ("1920".equals(width)) {
			sampleBuffer = 400;
		} else if ("1280".equals(width)) {
			sampleBuffer = 400;
		} else if ("720".equals(width)) {
			sampleBuffer = 200;
		} else if ("640".equals(width)) {
			sampleBuffer = 200;
		} else {
			CameraLogger.logWarn("Invalid resolution.");
			sampleBuffer = 400;
		}

		// the frame rate does not change the buffer size
		if (nowFramerate == Integer.parseInt("15")) {
		} else if (nowFramerate == Integer.parseInt("10")) {
		}
		CameraLogger
				.logTrace("width:" + width + " nowFramerate:" + nowFramerate
						+ " sampleBuffer:" + sampleBuffer);
		return sampleBuffer;
	}

	/**
	 * Matches on getCameraNo(), not the array position. Returns the first match, or null when none
	 * matches.
	 */
	public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo findCameraByIndex(String baseId, int cameraNo) {
		com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameraInfos = getCameraArray(baseId);
		if (cameraInfos != null) {
			for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo cameraInfo : cameraInfos) {
				if (cameraInfo.getCameraNo() == cameraNo) {
					return cameraInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the default locale and time zone. A new SimpleDateFormat is built per call because
	 * instances of that class are not thread-safe.
	 */
	public String formatTime(long time, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return sdf.format(calendar.getTime());
	}


    /* List of saved accounts */
    private List<SettingItem> accountList = null;

    private SecuritySettings listener = null;

    private Map<SecurityNotifier.NotifyIdOffset, SecurityNotifier.NotifyInfo> callbackMap = new HashMap<SecurityNotifier.NotifyIdOffset, SecurityNotifier.NotifyInfo>();

    private boolean isCancelled = false;

    private boolean autoRefresh = true;

    private ScreenChangeListener currentPlan = null;

    private List<DeviceInfo> cameraList2 = null;

    private List<ModeAdapter.ModeItem> modeItems;

    @Deprecated
    private NotificationSettings legacyLoginHandler;

    private String baseViana = null;

    private final UpnpDeviceSearch networkClient = new UpnpDeviceSearch();

    private NotificationSettings activeHub;

    private boolean notifyEnabled;

    private LicenseInfo alarmState;

    private boolean isFwUpdating;

    /**
     * deviceKind and flag are always 0. The record is written under its base number and state.
     */
    public void saveCamera(int mainNumber,
                                 ResponseData result){

        DeviceActionInfoEntry entry = new DeviceActionInfoEntry();
        Context context = ModelInterface.getInstance().getAppContext();
        entry.baseNumber = mainNumber;
        entry.key = "camera";

        entry.state = result.getState();
        entry.time = result.getTime();
        entry.multipleNotify = 0;
        entry.deviceNo = result.getDeviceNo();
        entry.checkFlag = 0;
        SecurityDeviceActionInfoUtility.setBaseInfoByKey(context.getContentResolver(),
                entry.baseNumber, entry.key, entry);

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
        SecurityScreen id = null;
        if (intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HOME_INTENT_ACTION")) {
            id = SecurityScreen.HOME;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_CAMERA_LIST_INTENT_ACTION")) {
            id = SecurityScreen.CAMERA_LIST;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_CAMERA_INTENT_ACTION")) {
            id = SecurityScreen.CAMERA;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_SENSOR_INTENT_ACTION")) {
            id = SecurityScreen.SENSOR;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_MIMAMORI_INTENT_ACTION")) {
            id = SecurityScreen.MIMAMORI;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAM_INTENT_ACTION")) {
            id = SecurityScreen.HDCAM;
        }

        if (intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION")) {
            id = SecurityScreen.TOP;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION")) {
            id = SecurityScreen.LIVE;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION")) {
            id = SecurityScreen.MODE_CHANGE;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION")) {
            id = SecurityScreen.REC_LIST;
        } else if(intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION")) {
            id = SecurityScreen.LULLABY_SETTING;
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

    public void setDeviceListener(SecuritySettings listener) {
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
                callbackMap.put(info.type.category, info);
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
        valueMap.put(key, value);
    }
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

    public void setSelection(String temperatureUnit, String[] argList, String label) {
        this.temperatureUnit = temperatureUnit;
        this.argList = argList;
        this.deviceLabel = label;
    }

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

    /** The code of the request a screen hands over together with setRequestJson. */
    private int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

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
                com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameraInfos = getCameraArray(baseInformation.getBaseVianaId());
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
            public void onSearchFinished(UpnpDeviceSearch nc, boolean success) {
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


    private boolean firmwareUpdating = false;

    private int retryCount = 3;
    public static String baseVianaId = null;

    @Deprecated
    private NotificationSettings lastResponse;

    private boolean loginEnd = false;
    private boolean mIsAccountListRequestSuccess = false;
    @Deprecated
    private NotificationSettings currentResponse;
    private List<SettingItem> alternateCameras = null;
    private List<DeviceInfo> deviceList = null;

    private boolean cloudConnected = false;
    private List<Integer> cameraNos = new ArrayList<>();

    public String getContractCompanyName() {
        Resources resources = ModelInterface.getInstance().getAppContext().getResources();
        // Only area G has a contract company name; every other area gets an empty string.
        if (isAreaG()) {
            return resources.getString(R.string.contract_company_name_g);
        }
        return "";
    }

    public void updateRegisteredState(int number) {
        CameraLogger.logInfo("stateUpdateToRegistered number:" + number);
        if (number == -1) {
            CameraLogger.logErrorTrace("HD camera is not connected.");
            return;
        }

        ContentResolver contentResolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        // Marks state 2 on the row of getHdCameraNo(), while the guard and the access-point save
        // use number. isInitialSettingDone counts only state 3 as finished, so this step alone
        // does not make it return true.
        if (!SecurityExtDeviceInfoUtility.setIntColumn(contentResolver, getHdCameraNo(),
                          "initial_setting_state", 2)) {
            CameraLogger.logErrorTrace("Update error.");
        }

        saveWirelessApInfo(number);
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setFirmwareUpdating(boolean firmwareUpdating){
        this.firmwareUpdating = firmwareUpdating;
    }

    public void setFileNamePrefix(String cloudUser){
        this.cloudUser = cloudUser;
    }

    public void setAccountListRequestSuccess(boolean mIsAccountListRequestSuccess){
        this.mIsAccountListRequestSuccess = mIsAccountListRequestSuccess;
    }

    public boolean isRegisteredWithoutContract()  {
        // True for area G when flag 1 is clear, that is, when isSupportedModel is false.
        return isAreaG() && !isSupportedModel();
    }

    public boolean isInitialSettingDone(int number) {
        if (number == -1) {
            return false;
        }

        // Only the exact value 3 counts as done. State 2, as written by updateRegisteredState, or
        // any other value returns false. A number of -1 means no camera is connected and skips the
        // query.
        return (SecurityExtDeviceInfoUtility.getIntColumn(ModelInterface.getInstance().getAppContext().getContentResolver(),
                number, "initial_setting_state")
                == 3);
    }

    public void saveWirelessApInfo(int baseNo) {
        ModelInterface model = ModelInterface.getInstance();
        String ssid = model.getWirelessSsid();
        String macAddress = model.getWirelessMacAddress();

        CameraLogger.logInfo("connected SSID:" + ssid + " MAC Address:" + macAddress);
        // An empty SSID is rejected before the camera number is checked. Either way nothing is
        // written and only a warning is logged.
        if (ssid == null || ssid.isEmpty()) {
            CameraLogger.logWarn("SSID is empty.");
            return;
        }

        if(baseNo == -1){
            CameraLogger.logWarn("Not connected to any Hdcam number, dont't update extWirelessApInfo table");
            return;
        }

        // adds the current ssid to the extWirelessApInfo table unless it is already there
        List<ExtWirelessApInfoTable.ExtWirelessApEntry> allwirelessApEntrys =
                SecurityExtWirelessApInfoUtility.getWirelessApInfos(
                model.getAppContext().getContentResolver(), baseNo);
        if (allwirelessApEntrys != null) {
            for (ExtWirelessApInfoTable.ExtWirelessApEntry wirelessApEntry : allwirelessApEntrys) {
                CameraLogger.logTrace(" item index: " + wirelessApEntry.number
                        + " ssid: " + wirelessApEntry.ssid + " mac: "
                        + wirelessApEntry.macAddress);

                // An entry is a duplicate only when SSID, MAC address and camera number all match.
                // The same SSID seen with another MAC, or under another camera, is stored as a
                // separate row.
                if (ssid.equals(wirelessApEntry.ssid)
                        && macAddress.equals(wirelessApEntry.macAddress)
                        && baseNo == wirelessApEntry.number) {
                    CameraLogger.logTrace(" current Wifi has exist in extWirelessApInfo table");
                    return;
                }
            }
        }

        CameraLogger.logTrace(" Add wifi info to extWirelessApInfo table, hdcamnum: " + baseNo
                + " ssid: " + ssid + " mac: " + macAddress);

        // The entry is built only after no duplicate was found. A null from saveApInfo is logged,
        // not retried.
        ExtWirelessApInfoTable.ExtWirelessApEntry ap = new ExtWirelessApInfoTable.ExtWirelessApEntry();
        ap.number = baseNo;
        ap.ssid = ssid;
        ap.macAddress = macAddress;

        // add current hdcam wireless info
        if (SecurityExtWirelessApInfoUtility.saveApInfo(model.getAppContext().getContentResolver(),
                baseNo, ap) == null) {
            CameraLogger.logErrorTrace("Add error.");
        }
    }

    public void setFileNameDownload(String dateStr) {
        Date date;
        try {
            // Parsing uses Locale.US so the fixed numeric pattern does not depend on the device
            // locale. A string that does not parse falls back to the current time, so a name is
            // still built.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateStr);
        } catch (ParseException e) {
            CameraLogger.logErrorTrace("setFileNameDownload parse error : " + dateStr);
            date = new Date();
        }

        // When the context is null, mDLFileName keeps its previous value.
        if (ModelInterface.getInstance().getAppContext() == null) {
            CameraLogger.logErrorTrace("setFileNameDownload context is null");
            return;
        }
        String dateFmt = getDateFormatPattern();
        CameraLogger.logTrace("dateFormatOS: " + dateFmt);
        // The date part follows the OS date pattern in the default locale, then an underscore and
        // the 24-hour time. For example, 13:05:09 becomes "_130509", giving a name like
        // "Camera_<date>_130509.mp4".
        String mDateFmt = new SimpleDateFormat(dateFmt).format(date) + "_" +
                new SimpleDateFormat("HHmmss").format(date);

        mDLFileName = "Camera_" + mDateFmt + ".mp4";
        CameraLogger.logTrace("REC021 download setFileNameDownload mDLFileName: " + mDLFileName);
    }

    public boolean isSupportedModel() {
        return hasFlagSet(1);
    }

    /**
     * Returns the value just stored.
     */
    public boolean setDownloadActive(boolean downloadActive){
        this.downloadActive = downloadActive;
        return this.downloadActive;
    }

    public void setSelectedCountryRegion(int promotionCode){
        CameraLogger.logTrace("setSelectedCountryRegion, " + promotionCode);
        selectedCountryRegion = promotionCode;
    }

    public boolean isFeatureSixteenEnabled()  {
        return hasFlagSet(16);
    }

    /**
     * カメラの機種が特定の条件と一致するかを調べる
     * @param vid
     * @return 一致すれば true
     */
    public boolean isSpecialModel(String vid) {
        // True only for device kind 6 whose enable-function flags have bit 0x10 set. For example,
        // flags 0x12 give true and 0x02 give false. Missing base information also gives false.
        final int BM30 = 6;
        final int SUPPORT_MASK = 0x00000010;
        boolean result = false;

        BaseInformation baseInfo = getBaseInformationData(vid);
        if (baseInfo != null) {
            if (baseInfo.getDeviceKind() != BM30) {
                result = false;
            } else {
                int flags = baseInfo.getEnableFunctions();
                result = ((flags & SUPPORT_MASK) != 0);
            }
        }
        return result;
    }

    public boolean setCanRetry(boolean canRetry){
        this.canRetry = canRetry;
        return this.canRetry;
    }

    public void setRetryCount(int cout){
        retryCount = cout;
    }

    public void setCloudConnected(boolean cloudConnected){
        this.cloudConnected = cloudConnected;
    }

    public boolean isInSupportedArea() {
        // Flag 16 accepts every region without consulting the list.
        if (isFeatureSixteenEnabled()) {
            return true;
        }

        int countryRegionCode = getRegion();
        // The same nine area codes are listed in isAreaInGroupOne; keep both lists in step.
        return (countryRegionCode == AREA_CODE.G.getCode() || countryRegionCode == AREA_CODE.GR.getCode()
                || countryRegionCode == AREA_CODE.TR.getCode() || countryRegionCode == AREA_CODE.JT.getCode()
                || countryRegionCode == AREA_CODE.SP.getCode() || countryRegionCode == AREA_CODE.FX.getCode()
                || countryRegionCode == AREA_CODE.SL.getCode() || countryRegionCode == AREA_CODE.NE.getCode()
                || countryRegionCode == AREA_CODE.NL.getCode());
    }

    /**
     * 対象機種チェック
     *
     * @param vid 対象の機種IDを格納する
     */
    public boolean isEnabledForModel(String vid) {
        final int THIS_MODEL = 6;
        final int BASE_STATION_HUMBNAIL = 2;
        final int BASE_STATION = 3;
        final int CONTROL_PANEL = 4;
        final int HOME_NETWORK_SYSTEM = 8;

        boolean result = false;
        BaseInformation baseInfo = getBaseInformationData(vid);
        if (baseInfo == null) {
            return false;
        }
        // Only these five device kinds go on to isBaseStationOnly. Every other kind, and missing
        // base information, returns false.
        if (baseInfo.getDeviceKind() == THIS_MODEL
                || baseInfo.getDeviceKind() == BASE_STATION_HUMBNAIL
                || baseInfo.getDeviceKind() == BASE_STATION
                || baseInfo.getDeviceKind() == CONTROL_PANEL
                || baseInfo.getDeviceKind() == HOME_NETWORK_SYSTEM) {
            result = isBaseStationOnly(vid);
        }
        return result;
    }

    public int getRemoteAccessMode() {
        int flg = 0;
        try {
            // Any of the listed exceptions leaves the result at 0, the same as the stored default.
            flg = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "kakin_remote_access_mode",
                    0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        CameraLogger.logTrace("getRemoteAccessMode() flg=" + flg);
        return flg;
    }

    public int getBitrateErrorThreshold(int nowBitrate) {
        CameraLogger.logTrace("nowBitrate = " + nowBitrate);

        int bitrateErrorCountThresholdsResult = 1;
        // mode starts at 1. Any value outside 1 to 3 keeps the fallback of 1 and logs a warning.
        switch (mode) {
            case 1:
                bitrateErrorCountThresholdsResult = getBitrateCount(nowBitrate);
                break;
            case 2:
                bitrateErrorCountThresholdsResult = getBitrateRate(nowBitrate);
                break;
            case 3:
                bitrateErrorCountThresholdsResult = getBitrateLimit(nowBitrate);
                break;
            default:
                CameraLogger.logWarn("Invalid case.");
                break;
        }

        CameraLogger.logTrace("nowBitrate:" + nowBitrate + " bitrateErrorCountThresholdsResult:" + bitrateErrorCountThresholdsResult);
        return bitrateErrorCountThresholdsResult;
    }

    public void setStreamPaused(boolean streamPaused){
        this.streamPaused = streamPaused;
    }

    public int getBitrateSuccessThreshold(int nowBitrate) {
        CameraLogger.logTrace("nowBitrate = " + nowBitrate);

        // Unknown modes keep the fallback of 40 and log a warning.
        int bitrateSuccessCountThresholdsResult = 40;
        switch (mode) {
            case 1:
                bitrateSuccessCountThresholdsResult = getBitrateFactorA(nowBitrate);
                break;
            case 2:
                bitrateSuccessCountThresholdsResult = getBitrateFactorB(nowBitrate);
                break;
            case 3:
                bitrateSuccessCountThresholdsResult = getBitrateFactorC(nowBitrate);
                break;
            default:
                CameraLogger.logWarn("Invalid case.");
                break;
        }

        CameraLogger.logTrace("nowBitrate:" + nowBitrate + " bitrateSuccessCountThresholdsResult:" + bitrateSuccessCountThresholdsResult);
        return bitrateSuccessCountThresholdsResult;
    }

    public String getAccessTokenFromH() {
        String accessToken = "";
        try {
            // getCurrentBaseNo runs inside the try, so a failure there also returns the empty
            // default.
            int baseno = getCurrentBaseNo();
            accessToken = SecurityBaseInfoUtility.queryString(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    baseno, "access_token_for_h", "");
        } catch (NullPointerException | IllegalArgumentException | SQLiteException
                | CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        CameraLogger.logTrace("getAccessTokenFromH() accessToken="
                + (accessToken == null || accessToken.isEmpty() ? accessToken : "***"));
        return accessToken;
    }

    public void setAutoReconnect(boolean autoReconnect){
        this.autoReconnect = autoReconnect;
    }

    public int getBitrateCheckInterval(int nowBitrate) {
        CameraLogger.logTrace("nowBitrate = " + nowBitrate);

        // Bitrates of 3000 and above keep 300. Below that, only the exact listed rates map, and
        // the interval doubles as the rate drops: 2000 gives 400, 1000 gives 800, down to 128
        // giving 6400. Any other value below 3000, such as 1500, also keeps 300 and logs a
        // warning.
        int bitrateCheckIntervalResult = 300;
        if (3000 > nowBitrate) {
            if (2000 == nowBitrate) {
                bitrateCheckIntervalResult = 400;
            } else if (1000 == nowBitrate) {
                bitrateCheckIntervalResult = 800;
            } else if (512 == nowBitrate) {
                bitrateCheckIntervalResult = 1600;
            } else if (256 == nowBitrate) {
                bitrateCheckIntervalResult = 3200;
            } else if (128 == nowBitrate) {
                bitrateCheckIntervalResult = 6400;
            } else {
                CameraLogger.logWarn("unexpected bitrate. bitrate = " + nowBitrate);
            }
        }

        CameraLogger.logTrace("nowBitrate:" + nowBitrate + " bitrateCheckIntervalResult:" + bitrateCheckIntervalResult);
        return bitrateCheckIntervalResult;
    }

    public String getRefreshTokenFromH() {
        String refreshToken = "";
        try {
            int baseno = getCurrentBaseNo();
            refreshToken = SecurityBaseInfoUtility.queryString(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    baseno, "refresh_token_for_h", "");
        } catch (NullPointerException | IllegalArgumentException | SQLiteException
                | CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        CameraLogger.logTrace("getRefreshTokenFromH() refreshToken="
                + (refreshToken == null || refreshToken.isEmpty() ? refreshToken : "***"));
        return refreshToken;
    }

    public void setRecordingActive(boolean recordingActive){
        this.recordingActive = recordingActive;
    }

    public int getUpBitrate(int nowBitrate){
        int upBitrate = -1;
        // Resolution is compared as its decimal string, so only 1920, 1280, 720 and 640 select a
        // table. Any other width, or a bitrate missing from the chosen table, yields -1.
        String width = String.valueOf(NetworkController.getInstance().getVideoResolution());
        if("1920".equals(width)) {
            upBitrate = bitrateUpMap1920.get(nowBitrate, -1);
        }else if("1280".equals(width)) {
            upBitrate = bitrateUpMap1280.get(nowBitrate, -1);
        }else if("720".equals(width)){
            upBitrate = bitrateUpMap720.get(nowBitrate, -1);
        }else if("640".equals(width)){
            upBitrate = bitrateUpMap640.get(nowBitrate, -1);
        }else{
            CameraLogger.logWarn("Invalid resolution.");
        }

        CameraLogger.logTrace("width:" + width + " nowBitrate:" + nowBitrate + " upBitrate:" + upBitrate);
        return upBitrate;
    }

    public void setCameraRemovalPending(boolean flag){
        cameraRemovalPending = flag;
    }

    public boolean isRemoteAccessAllowed() {
        // Checks run in order. Flag 8 on the shared instance blocks access outright, then the area
        // type must be 0, and only then does flag 2 decide.
        boolean pFlag = CameraSettings.getInstance().hasFlagSet(8);
        if (pFlag) {
            return false;
        } else if (!isRemoteModeOff()) {
            return false;
        }
        return hasFlagSet(2);
    }

    public void setSettingChanged(boolean flag){
        settingChanged = flag;
    }

    public boolean isRemoteModeOff() {
        return (getAreaType() == 0);
    }

    public boolean isAreaInGroupOne(int baseNo) {
        int code = getForwardingPlace(baseNo);
        return (code == AREA_CODE.G.getCode() || code == AREA_CODE.GR.getCode()
                || code == AREA_CODE.TR.getCode() || code == AREA_CODE.JT.getCode()
                || code == AREA_CODE.SP.getCode() || code == AREA_CODE.FX.getCode()
                || code == AREA_CODE.SL.getCode() || code == AREA_CODE.NE.getCode()
                || code == AREA_CODE.NL.getCode());
    }

    public int getForwardingPlace(int hdcamNo) {
        // There are two fallbacks here. The USA code is returned only when the query throws, while
        // 37 is the default handed to the query for a missing value.
        int forwardingPlace = AREA_CODE.USA.getCode();
        try {
            forwardingPlace = SecurityExtDeviceInfoUtility.getIntColumnOrDefault(
                    ModelInterface.getInstance().getAppContext().getContentResolver(),
                    hdcamNo, "forwarding_place",
                    37);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forwardingPlace;
    }

    public void setAlertShown(boolean flag){
        alertShown = flag;
    }

    public boolean isRemoteModeOffAgain() {
        // Same test as isRemoteModeOff: area type 0.
        return (getAreaType() == 0);
    }

    public void setGeneralCountryRegion(int countryRegion){
        final RegionResolver regions = new RegionResolver();
        // The argument is an index that RegionResolver turns into the stored code. The write
        // result is only logged.
        boolean result=SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(),
                "general_country_region", String.valueOf(regions.codeForIndex(countryRegion)));
        CameraLogger.logTrace("setGeneralCountryRegion(" + countryRegion +") Result:" + result);
    }

    public void setDialogShown(boolean flag){
        dialogShown = flag;
    }

    public boolean isFeatureOneTwoEightEnabled()  {
        return hasFlagSet(128);
    }

    public void saveInitialBackupNumber(int baseNo) {
        SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                "initial_backup_bsnumber", baseNo);
    }

    public void setAutoRetry(boolean flag){
        autoRetry = flag;
    }

    public boolean isPaymentRequired() {
        // Order matters here. An unsupported model always requires payment. A supported one
        // requires it only with flag 128 set, home info present and service plan 1; any other plan
        // value gives false.
        if (!isSupportedModel()) {
            return true;
        }

        if (!isFeatureOneTwoEightEnabled()) {
            return false;
        }

        HomeInfo camInfo = getHomeInfo();
        if (camInfo == null) {
            return false;
        }

        int servicePlan = camInfo.getServicePlan();
        switch (servicePlan) {
            case 1:
                return true;
            default:
                return false;
        }
    }

    public int getPaymentOverdueDisplay() {
        int flag = 0;
        int baseno = getCurrentBaseNo();
        ModelInterface model = ModelInterface.getInstance();
        try {
            flag = SecurityBaseInfoUtility.getInt(model.getAppContext().getContentResolver(),
                    baseno, "payment_overdue_disp", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public List<String> getSupportedDeviceList(int curDevice) {
        List<String> list = new ArrayList<>();
        // Case 0 has no break and falls into case 3, so it returns the five hub names plus
        // "Panasonic_Camera". Case 3 alone returns only the camera name, and unknown values get
        // the two HNB600 names. A new list is built on every call.
        switch (curDevice) {
            case 0:
                list.add("PanasonicHNB600");
                list.add("KX-HNB600_Panasonic");
                list.add("HOME_NETWORK_Panasonic");
                list.add("Panasonic_Hub");
                list.add("KX-HNC800_Panasonic");
                // falls through
            case 3:
                list.add("Panasonic_Camera");
                break;
            case 1:
                list.add("PanasonicHNB600");
                list.add("KX-HNB600_Panasonic");
                list.add("HOME_NETWORK_Panasonic");
                list.add("Panasonic_Hub");
                break;
            case 2:
                list.add("KX-HNC800_Panasonic");
                break;
            default:
                list.add("PanasonicHNB600");
                list.add("KX-HNB600_Panasonic");
                break;
        }
        return list;
    }

    public int getRetryCountValue() {
        return connectionStatus;
    }

    public String getStringById(int resId) {
        return ModelInterface.getInstance().getAppContext().getString(resId);
    }

    public void setTemperatureTypeForFirstRegist(int promotionId) {
        String fmtString1st = "setTemperatureTypeForFirstRegist. Type ";
        String loggerMsg;
        // A unit is written only when none is stored yet, so a unit already chosen is never
        // overwritten here. USA and C promotion codes get Fahrenheit, every other code Celsius. A
        // failed write only logs a result of false.
        if ("".equals(getTemperatureUnit())) {
            String tempTypeF_US_C = null;
            if (promotionId == AREA_CODE.USA.getCode() || promotionId == AREA_CODE.C.getCode()) {
                tempTypeF_US_C = getStringById(R.string.hdcameras_temperature_f_unit);
            } else {
                tempTypeF_US_C = getStringById(R.string.hdcameras_temperature_c_unit);
            }

            boolean result = false;
            try {
                result = SecuritySettingUtility.setString(
                        ModelInterface.getInstance().getAppContext().getContentResolver(),
                        "hdcam_temperature_unit", tempTypeF_US_C);
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            loggerMsg = fmtString1st + tempTypeF_US_C + " result: " + result;
        } else {
            loggerMsg = "Temperature units registered, not setTemperatureTypeForFirstRegist";
        }
        CameraLogger.logTrace(loggerMsg);
    }

    /** download file name */
    private String mDLFileName = "";

    public String getDownloadFileName() {
        return mDLFileName;
    }

    private boolean canRetry = false;

    private HomeInfo activeSession = null;
    private int baseNumber;

    /**
     * Every target must pass. The first failure returns false, and an empty list returns true. For
     * each target, the remote check runs only when checkRemote is true, then the connection check,
     * then the firmware check.
     */
    public boolean isEnableBaseStation(List<FirmUpdateTarget> baseList,boolean checkRemote) {
        FirmwareUpdateManager upMgr = FirmwareUpdateManager.getInstance();
        NetworkController netCtrl = NetworkController.getInstance();

        for (int i = 0; i < baseList.size(); i++) {
            CameraLogger.logTrace("isEnableBaseStation start check (connect+remote+FW updating):"+baseList.get(i));

            if( checkRemote && !netCtrl.isRemoteEnabled(getBaseVianaId(baseList.get(i).getVianaId()))) {
                CameraLogger.logTrace("isEnableBaseStation FALSE remote:" + baseList.get(i));
                return false;
            }

            if (!netCtrl.isConnectedToVianaId(baseList.get(i).getVianaId())) {
                CameraLogger.logTrace("isEnableBaseStation FALSE connect:" + baseList.get(i));
                return false;
            }

            // A non-null firmware status for a target is taken as an update in progress, which
            // fails the whole list.
            if (null == upMgr.getBaseStatus(baseList.get(i).getVianaId())) {
                continue;
            }

            CameraLogger.logTrace("isEnableBaseStation FALSE updating:" + baseList.get(i));
            return false;
        }
        CameraLogger.logTrace("isEnableBaseStation :true");
        return true;
    }

    private boolean isConnecting = false;

    private DeviceAlert taskRunner = null;

    private int cameraNumber;

    private String detailText = null;
    private String summaryText = null;
    private boolean hasNewBase = false;
    private boolean active = true;

    private int currentIndex = -1;
    private int connectionState = 0;

    private Object video = null;
    private int selectedCountryRegion = 0;

    private boolean downloadActive = false;
    private boolean streamPaused = false;
    private boolean autoReconnect = true;
    private boolean recordingActive = false;
    private boolean cameraRemovalPending = false;
    private boolean settingChanged = false;
    private boolean alertShown = false;
    private boolean dialogShown = false;
    private boolean autoRetry = true;

    private SparseIntArray bitrateUpMap1920;
    private SparseIntArray bitrateUpMap1280;
    private SparseIntArray bitrateUpMap720;
    private SparseIntArray bitrateUpMap640;

    private int alertLevel;
    private String connectionSsid;
    private JSONObject infoJson;
    private JSONObject configJson;
    private List<Object> firstEntries = null;
    private List<Object> secondEntries = null;
    private List<Object> thirdEntries = null;
    private SparseIntArray stateArray = new SparseIntArray();
    private JSONObject pendingJson = null;
    private boolean recordingInProgress = false;
    private SparseIntArray authVersions = new SparseIntArray();
    private String currentKey = null;
    private SparseBooleanArray cameraFlags2 = new SparseBooleanArray();
    private boolean updatePending = false;
    private boolean alertActive = false;
    private List<DeviceInfo> extraDeviceList = null;
    private String selectedId = null;
    private boolean baseListLoaded = false;
    private List<Object> recordEntries = null;
    private List<HdCameraData> hdCameraList = null;
    private boolean reloadRequested = false;
    List<BaseUnitData> baseUnitList = new ArrayList<>();
    private SparseIntArray cameraCounts;

    /**
     * True only when all of these hold: the model is supported, the plan feature is enabled, the
     * region is not restricted, and both the payment state and the overdue display flag are 0. Any
     * failed check returns false at once.
     */
    public boolean isPaymentOverdueDialogShown() {
        boolean ret;
        CameraLogger.logTrace("isDispPaymentOverdueDialog()");
        if (!isSupportedModel()) {
            ret = false;
            CameraLogger.logTrace("mSecurityModelInterface.getEnvKakin() = false");
            return ret;
        } else {
            if (!isFeatureOneTwoEightEnabled()) {
                ret = false;
                CameraLogger.logTrace("mSecurityModelInterface.getEnvKakinPlan() = false");
                return ret;
            }
            if (!isKakinRestrictedPlace()) {
                // activeSession must already be set when this branch is reached, because it is
                // used without a null check.
                int inPayment = activeSession.getInPayment();
                int paymentOverdueDisplay = getPaymentOverdueDisplay();
                CameraLogger.logTrace("inPayment = " + inPayment + ", paymentOverdueDispFlg = " + paymentOverdueDisplay);
                if (inPayment == 0 && paymentOverdueDisplay == 0) {
                    ret = true;
                } else {
                    ret = false;
                }
            } else {
                ret = false;
                CameraLogger.logTrace("mSecurityModelInterface.checkKakinUnSupportedPlace() = true");
                return ret;
            }
        }
        return ret;
    }

    public int getActiveBaseNo() {
        return computeAreaStatus(true);
    }

    /**
     * Looks up the kind-1 device entries. Returns the number of the first entry on the selected
     * base whose deviceNo equals posInList. Returns -1 when no entry matches, when the list is
     * null, or when the lookup throws.
     */
    public int findCameraNoForBase(int posInList) {
        try {
            List<ExtDeviceInfoEntry> cameraInfoForBase = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByDeviceKind(ModelInterface.getInstance().getAppContext().getContentResolver(), 1, false);
            if (cameraInfoForBase == null) {
                return -1;
            }
            for (ExtDeviceInfoEntry camera : cameraInfoForBase) {
                if ((camera.baseNumber == getSelectedBaseNumber()) && (camera.deviceNo == posInList)) {
                    return camera.number;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
            return -1;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -1;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    /**
     * Detaches every kind-1 entry from the given base: baseNumber becomes -1 and deviceNo becomes
     * 0. Each changed record is written back one by one. Entries on other bases are left alone.
     */
    public void clearCameraAssignments(final int baseNumber) {
        ModelInterface api = ModelInterface.getInstance();
        List<ExtDeviceInfoEntry> cameraInfoForBase = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByDeviceKind(api.getAppContext().getContentResolver(), 1, true);
        if (cameraInfoForBase == null) {
            return;
        }
        for (ExtDeviceInfoEntry camera : cameraInfoForBase) {
            if (camera.baseNumber == baseNumber) {
                camera.baseNumber = -1;
                camera.deviceNo = 0;
                SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoRecord(api.getAppContext().getContentResolver(), camera.deviceKind, camera.baseNumber, camera.number, camera);

            }
        }
    }

    // Regions in which the paid plan is not supported
    public boolean isKakinRestrictedPlace() {
        // A true result makes both isPaymentOverdueDialogShown and isBitrateAllowed return false.
        int region = getRegion();
        return region == AREA_CODE.GR.getCode() || region == AREA_CODE.TR.getCode()
                || region == AREA_CODE.FR.getCode() || region == AREA_CODE.TU.getCode()
                || region == AREA_CODE.NL.getCode() || region == AREA_CODE.BL.getCode()
                || region == AREA_CODE.NBL.getCode() || region == AREA_CODE.NE.getCode()
                || region == AREA_CODE.CE.getCode() || region == AREA_CODE.SK.getCode()
                || region == AREA_CODE.FX.getCode() || region == AREA_CODE.PD.getCode()
                || region == AREA_CODE.HG.getCode() || region == AREA_CODE.RU.getCode()
                || region == AREA_CODE.UA.getCode() || region == AREA_CODE.UC.getCode()
                || region == AREA_CODE.CA.getCode();
    }

    /**
     * Returns -1 when the setting cannot be read, so callers can tell a failed read from a stored
     * value.
     */
    public int getMultiHubAvailability() {
        ContentResolver contentResolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        try {
            return SecuritySettingUtility.getInt(contentResolver, "multi_hub_availability");
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Rounds up to the nearest step of 128, 256, 512, 1000, 2000 or 3000. A value exactly on a
     * step keeps it: 1000 gives 1000 and 1001 gives 2000. Anything above 2000 is capped at 3000,
     * so 3500 gives 3000. Values of 128 or less, including negatives, give 128.
     */
    public int roundUpBitrate(int bps) {
        final int bitrate;
        if (2000 < bps) {
            bitrate = 3000;
        } else if (1000 < bps) {
            bitrate = 2000;
        } else if (512 < bps) {
            bitrate = 1000;
        } else if (256 < bps) {
            bitrate = 512;
        } else if (128 < bps) {
            bitrate = 256;
        } else {
            bitrate = 128;
        }
        CameraLogger.logTrace("roundUpBitrate bitrate:" + bitrate);
        return bitrate;
    }

    /**
     * Rounds down to the largest step that is not above bps. For example, 1500 gives 1000 and 5000
     * gives 3000. Anything below 256 gives 128, including 50.
     */
    public int roundDownBitrate(int bps) {
        int bitrate;
        if (3000 <= bps) {
            bitrate = 3000;
        } else if (2000 <= bps) {
            bitrate = 2000;
        } else if (1000 <= bps) {
            bitrate = 1000;
        } else if (512 <= bps) {
            bitrate = 512;
        } else if (256 <= bps) {
            bitrate = 256;
        } else {
            bitrate = 128;
        }
        CameraLogger.logTrace("roundDownBitrate bitrate:" + bitrate);
        return bitrate;
    }

    /**
     * Flag 8 and a restricted region each block the bitrate setting outright. Only after both
     * checks pass does flag 32 decide.
     */
    public boolean isBitrateAllowed() {
        CameraSettings settings = getInstance();
        if (settings.hasFlagSet(8)) {
            return false;
        }
        if (isKakinRestrictedPlace()) {
            return false;
        }
        return hasFlagSet(32);
    }

    public void setBitrateLimit(int sanitized) {
        bitrateLimit = sanitized;
    }

    private int bitrateLimit = 0;

    public boolean isMultiHub() {
        return autoSelect;
    }

    /**
     * Returns the viana id stored for the base slot. Returns null when the slot has no row or the
     * lookup throws.
     */
    public String getBaseNumberString(int baseNo) {
        CameraLogger.logTrace("baseNumber:" + baseNo);
        ModelInterface api = ModelInterface.getInstance();
        try {
            return SecurityBaseInfoUtility.getVianaId(api.getAppContext().getContentResolver(), baseNo);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }


    private boolean cameraSerial = false;

    public boolean isVianaEnabled() {
        return cameraSerial;
    }


    public void setBitrateIconDisplay(int bitrateIconDisplayFlg) {
        CameraLogger.logInfo("BitrateIconDisplayFlg is " + bitrateIconDisplayFlg);
        try {
            SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "bitrate_display", bitrateIconDisplayFlg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBitrateIconShown() {
        return cameraLocked;
    }

    public String getLastError() {
        return baseVianaId;
    }
    private int lastBaseNo = -1;

    /**
     * The viana id and MAC address are read first because clearBaseInfo below removes the row they
     * come from. When both are already gone, the base was deleted earlier, so a repeated call does
     * nothing.
     */
    public void deleteBaseStation(int baseNumber) {
        ModelInterface api = ModelInterface.getInstance();

        // vianaId can be null here when only the MAC address remains. It is then passed as null to
        // the cleanup calls below.
        String vianaId = getBaseNumberString(baseNumber);
        String macAddress = SecurityBaseInfoUtility.getStringByIndex(api.getAppContext().getContentResolver(), baseNumber, "own_mac_address");

        if (vianaId == null && TextUtils.isEmpty(macAddress)) {
            CameraLogger.logTrace("BS has been deleted.deleteBaseStationInfo return.");
            return;
        }
        // The geofence check reads the base information, so it has to run before the base info is
        // cleared.
        if (getInstance().isBaseStationOnly(vianaId)) {
            getInstance().removeGeofence(vianaId);
        }
        ThumbnailManager.getInstance().removeThumbnailsFor(vianaId);
        ThumbnailManager.getInstance().removePresetThumbnailsFor(vianaId);
        settingsStore.deleteByBs(vianaId);

        PirReactionTable reactionTable = new PirReactionTable();
        reactionTable.deleteDeregistrations(api.getAppContext().getContentResolver(), baseNumber, new Integer[0]);

        deleteCameraData(baseNumber);
        api.clearBaseInfo(baseNumber);
        CameraLogger.logWarn("[thread ID:" + Thread.currentThread().getId() + "] base info cleared.");
        api.clearWirelessApInfoFromBaseNum(baseNumber);
        SecurityNotifier.cancelNotificationsFor(MyApplication.getInstance(), baseNumber);
        // Once the last base station is gone, the selections are reset to slot 0 and the
        // smartphone name is cleared. The initial flag is set only when no HD camera is registered
        // either.
        if (api.getBaseInfoCount(true) == 0) {
            //If no more BSs, clear BS-related settings
            if (!HdCameraManager.getInstance().hasHdcamRegistered()) {
                //If no HDC registered, set initial to true
                api.setInitial(true);
            }
            setStatusIconEnabled(true);
            setTutorialChecked3(false);
            PhoneNotification.showState(CALL_STATE.OUS);
            setBaseNumber(0); //Select slot 0 if nothing is yet registered
            setCameraNumber(0); //Select camera slot zero if nothing registered
            setSmartphoneName("");
        } else if (!isWifiReady()) {
            selectFirstBase();
            refreshFirstItem();
            ControlManager.getInstance().wifiStateChanged(true);
        }
        NetworkController.getInstance().resetBaseConnection(vianaId);
        ViewManager.getInstance().notifyWebsocketDeregistration(vianaId);

        removeCamTemperatureTutorial(vianaId);
    }

    public NotificationSettings getActiveHub() {
        return activeHub;
    }

    /**
     * Only these three area codes count as supported.
     */
    public boolean isSupportedArea(final int area) {
        return area == AREA_CODE.USA.getCode()
                || area == AREA_CODE.C.getCode()
                || area == AREA_CODE.JP.getCode();
    }

    @Deprecated
    public NotificationSettings getLegacyHub() {
        NotificationSettings s;
        // lastResponse is read under lock, so a write made under the same lock is never seen half
        // done.
        synchronized (lock) {
            s = lastResponse;
        }
        return s;
    }

    public void setMuteState(int mute) {
        CameraLogger.logInfo("mute is " + mute);
        try {
            SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "camera_mute", mute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedCameraNo() {
        return selectedCameraNo;
    }

    /**
     * Negative numbers are logged and dropped, and the stored selection stays unchanged. The log
     * upload binding is refreshed after the new number is stored.
     */
    public void setBaseNumber(int number) {
        CameraLogger.logInfo("base num is " + number);
        if (number < 0) {
            CameraLogger.logWarn("Invalid number, do not save");
            return;
        }
        ModelInterface api = ModelInterface.getInstance();
        api.setUserSelectedBaseNumber(number);
        LogUploadHelper.getInstance().bindApVianaId(getBaseViannaId());
    }

    public void setBitrateIconShown(final boolean shown) {
        deleteRequested = shown;
    }

    /**
     * Needs both stored base information and a data interface version of at least 200. Returns
     * false when there is no information for vianaId.
     */
    public boolean isBaseCameraReady(String vianaId) {
        BaseInformation data = getBaseInformationData(vianaId);
        return data != null && data.getDataInterfaceVer() >= 200;
    }

    /**
     * Picks the mode-off label variant for bases that pass isBaseCameraReady.
     */
    public int getModeOffNameRes(String vianaId) {
        return isBaseCameraReady(vianaId)
                ? R.string.hdcameras_mode_off_new_interface_ver
                : R.string.hdcameras_mode_off_name;
    }

    public void clearCache() {
        valueMap.clear();
    }

    public void setCameraNumber(int number) {
        CameraLogger.logInfo("camera num is " + number);
        try {
            SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "user_selected_camera_no", number);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setAutoConnect(boolean flag) {
        CameraLogger.logTrace("" + flag);
        autoConnect = flag;
    }

    private int selectedBaseNo;

    public JSONObject getCameraInfo() {
        return cameraPosJson;
    }

    /**
     * The log upload is bound to this base's viana id before the field changes. The id is null
     * when the slot cannot be read.
     */
    public void setInUseBaseNo(int value) {
        CameraLogger.logInfo("In use base no is " + value);
        LogUploadHelper.getInstance().bindApVianaId(getBaseNumberString(value));
        inUseBaseNo = value;
    }

    public void setBaseAddress(String baseAddress) {
        this.baseAddress = baseAddress;
    }

    private String baseAddress;

    public void setRecordingPlayMute(boolean mute) {
        CameraLogger.logInfo("recording play mute update to " + mute);
        try {
            SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "hdcameras_recording_play_mute", mute ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int inUseCameraNo = -1;

    public void setInUseCameraNo(int value) {
        CameraLogger.logInfo("In use camera no is " + value);
        inUseCameraNo = value;
    }


    public void setOwnMacAddress(String address) {
        hubName = address;
    }

    public boolean isRecording() {
        return recordingActive;
    }

    @Deprecated
    public void setCurrentConnectedBase(int baseNumber) {
        ModelInterface.getInstance().setCurrentConnectedBaseNumber(baseNumber);
    }

    public void setConnectionSsid(String ssid) {
        connectionSsid = ssid;
    }

    private boolean enableImageDiag = false;

    public void setDeleteRequested(boolean deleting) {
        enableImageDiag = deleting;
    }

    public boolean isDetecting() {
        return notifyEnabled;
    }

    /**
     * Returns null when nothing is cached for this base station or when the cached text is not
     * valid JSON.
     */
    public AlertInfo getCameraPosInfo(String vianaId) {
        String value = null;
        AlertInfo posInfo = null;
        try {
            value = settingsStore.getValueForBaseStation(vianaId, CacheCategory.CAMERAPOS_INFORMATION);
            if (value != null) {
                posInfo = AlertInfo.create(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posInfo;
    }

    private int deviceKind = 0;

    public void setDeviceKind(int kind) {
        deviceKind = kind;
    }

    public void setTimelineMode(boolean timeline) {
        // Stored as the string "1" or "0", not as an integer.
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "is_time_line_mode", timeline ? "1" : "0");
    }

    public boolean isMultiHubFlag() {
        return autoReconnect;
    }

    public SecuritySettings getCurrentMode() {
        return listener;
    }

    @Deprecated
    public void setShortcutMenu2(int shortcutMenu) {
        CameraLogger.logTrace("setShortcutMenu() position=" + shortcutMenu);
        SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "shortcut_menu", shortcutMenu);
    }

    public void setPositionBarFlag(boolean flag) {

        flagN = flag;
    }

    private boolean flagN = false;


    public boolean isCameraWithoutBaseStation(String baseStationId) {
        CameraLogger.logTrace("isCameraWithoutBS = " + baseStationId);
        // A base station with no stored information is treated as device kind 0.
        return isWithoutBaseStation(getBaseInformationData(baseStationId) != null ? getBaseInformationData(baseStationId).getDeviceKind() : 0);
    }


    /**
     * Returns 0 when the setting cannot be read.
     */
    public int getLastInitialDeviceKind() {
        try {
            return SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "last_initial_device_kind");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Returns the X value of the cached position info, or 0 when none is cached.
     */
    public int getDataInterfaceVersion(String baseStationId) {
        AlertInfo info = getCameraPosInfo(baseStationId);
        if (info != null) {
            return info.getPointX();
        } else {
            return 0;
        }
    }


    /**
     * Writes to the row of the current base number. Failures are logged and not rethrown.
     */
    public void setDataInterfaceVersion(int version) {
        ModelInterface api = ModelInterface.getInstance();
        int baseNumber = getCurrentBaseNo();
        try {
            SecurityBaseInfoUtility.setInt(api.getAppContext().getContentResolver(), baseNumber, "data_interface_version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDeleted = false;

    public void setDeletedFlag(boolean deleted) {
        CameraLogger.logTrace("isDeleted = " + deleted);
        isDeleted = deleted;
    }

    /**
     * Returns the Y value of the cached position info, or 0 when none is cached.
     */
    public int getCameraPosValue(String baseStationId) {
        AlertInfo info = getCameraPosInfo(baseStationId);
        if (info != null) {
            return info.getPointY();
        } else {
            return 0;
        }
    }


    public void setModeDetectionArea(final boolean hasDmoMode) {
        try {
            // Stored as the string "1" or "0". Only the three listed exception types are caught;
            // any other exception reaches the caller.
            SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "mode_detection_area", hasDmoMode ? "1" : "0");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }


    private boolean connectedFlag = false;

    public boolean isModeDetectionArea() {
        return connectedFlag;
    }

    /**
     * Anything above 350 is always rejected. Otherwise the bitrate passes only when the version is
     * at least that value: 300 passes with version 300 and fails with 299.
     */
    public boolean isBitrateWithinLimit(int bitrate) {
        if (350 < bitrate)
            return false;
        return getDataInterfaceVersion() >= bitrate;
    }

    public void setCameraSlotsUsed(final int slots) {
        baseCount = slots;
    }

    private int baseCount;

    public void setViewerMode(boolean flag) {
        cuActive = flag;
    }

    public boolean isAutoVianaConnect() {
        CameraLogger.logInfo("自動VIANA接続監視：" + autoRegister);
        return autoRegister;
    }

    public DetectionArea[] getTopCameraList(String baseStationId) {
        // A null id falls back to the currently selected base station.
        String viana = baseStationId == null ? getBaseViannaId() : baseStationId;
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera = findCameraByIndex(viana, getSelectedCameraNumber());
        if (camera != null) {
            return camera.getPresetPositions();
        } else {
            // An empty array, never null, when no camera is found at the selected index.
            return new DetectionArea[0];
        }
    }


    /**
     * Kind 21 also matches entries of kind 20. For kind 2, entries of kind 132 are added after all
     * direct matches, so they always come last. Returns an empty list when cameraList2 is null.
     */
    public List<DeviceInfo> getModelsByType(int deviceKind) {
        List<DeviceInfo> list = new ArrayList<>();
        if (cameraList2 != null) {
            for (DeviceInfo one : cameraList2) {
                if (one.getDeviceKind() == deviceKind || (21 == deviceKind && 20 == one.getDeviceKind())) {
                    list.add(one);
                }
            }
            if (deviceKind == 2) {
                for (DeviceInfo one : cameraList2) {
                    if (one.getDeviceKind() == 132) {
                        list.add(one);
                    }
                }
            }
        }
        return list;
    }


    private String hubSerialNumber;

    public JSONObject getAccessLocationInfo(boolean hideSmartphoneId) {
        if (hideSmartphoneId) {
            try {
                // The JSON is copied through its text form so that removing the ID does not change
                // the stored object. accessLocationJson must be non-null on this path.
                JSONObject jsonObj = new JSONObject(accessLocationJson.toString());
                if (jsonObj != null) {
                    jsonObj.remove("accessLocationSmartphoneID");
                }
                return jsonObj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached without hiding, or after a failed copy. In the failed-copy case the stored
        // object is returned with the smartphone ID still in it.
        return accessLocationJson;
    }


    /**
     * Returns false when the base station has no stored information.
     */
    public boolean isBleDevice(String baseStationId) {
        int flags = -1;
        BaseInformation data = getBaseInformationData(baseStationId);
        if (data == null) {
            return false;
        } else {
            flags = data.getEnableFunctions();
        }
        return hasFlagBit4(flags);
    }


    public void setAlertLevel(int level) {
        alertLevel = level;
    }


    public void setReadyFlag(boolean flag) {
        cyActive = flag;
    }


    public boolean isCameraInUse() {
        int baseNo = getCurrentBaseNo();
        return isSendAuthIdEnabled(baseNo);
    }


    public boolean isBleEnabledForBase(String baseStationId) {
        BaseInformation data = getBaseInformationData(baseStationId);
        if (data == null) {
            return false;
        }
        return isEnabledForFlag(data.getEnableFunctions());
    }

    private boolean cyActive = true;

    public void clearCurrentLists() {
        authVersions.clear();
        cameraFlags2.clear();
    }


    private int hdCount;

    private boolean cuActive = false;

    public void setLastUsedBaseNo(int baseNo) {
        hdCount = baseNo;
    }

    public void setPositionBarDetectionArea(boolean isChecked) {
        try {
            SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "position_bar_detection_area", isChecked ? "1" : "0");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests the bit with value 2 in the enable-functions mask, for example 3 gives true and 5
     * gives false. Returns false when there is no base information.
     */
    public boolean isBaseStationOnly(String baseStationId) {
        int flags = -1;
        BaseInformation data = getBaseInformationData(baseStationId);
        if (data == null) {
            return false;
        } else {
            flags = data.getEnableFunctions();
        }
        return (flags & 2) != 0;
    }

    private boolean autoConnect = false;

    /**
     * A non-empty id is cached and returned on later calls without reading the setting again. A
     * stored empty value is not treated as cached, so each later call reads the setting again. On
     * a read failure, "" is returned and the cached value is left unchanged.
     */
    public String getVianaId() {
        if (currentKey != null && !currentKey.isEmpty()) {
            return currentKey;
        } else {
            ModelInterface api = ModelInterface.getInstance();
            try {
                currentKey = SecuritySettingUtility.getStringOrDefault(api.getAppContext().getContentResolver(), "viana_id", "");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return currentKey;
        }
    }

    public static int globalState;
    private String currentVianaId;
    private JSONObject settingJson;
    private int pendingAction;
    private int selectedState;
    private List<SettingItem> cameraList4 = null;
    private List<SettingItem> itemListD = null;
    private List<SettingItem> cameraSettingsList = null;
    private List<SettingItem> cameraGroupList = null;
    private Object observer = null;

    public int getConnectionState()
    {
      return getEnableFunctions(getCurrentBaseNo());
    }

    public boolean isPackageEnabled(String packageName) {
      // Flag 128 is PackageManager.GET_META_DATA. Returns true only if the package is installed
      // and enabled.
      List<ApplicationInfo> installedApps = ModelInterface.getInstance().getAppContext().getApplicationContext().getPackageManager().getInstalledApplications(128);
      for (ApplicationInfo appInfo : installedApps) {
        if ((appInfo.packageName.equals(packageName)) && 
          (appInfo.enabled))
          return true;
      }
      return false;
    }

    public int getModelCode() {
      return 1787;
    }

    public void resetCamera(int number) {
      updateCamera(number, "", "");
    }

    public int getDefaultMode() {
      return 1;
    }

    public Object getExtra(String key) {
      return this.extras.get(key);
    }
    
    @Deprecated
    public ExtDeviceInfoEntry getCameraRecord(int number) {
      // -1 means no camera; it returns null without a database query.
      if (number == -1) {
        return null;
      }
      ContentResolver cr = ModelInterface.getInstance().getAppContext().getContentResolver();
      return SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoById(cr, number);
    }

    public int getRegion() {
      // If the read throws, the USA code is returned. If the value is only missing, the utility's
      // default of 37 applies instead, so the two fallbacks can differ.
      int ret = AREA_CODE.USA.getCode();
      ModelInterface mi = ModelInterface.getInstance();
      int bno = getCurrentBaseNo();
      try {
        ContentResolver cr = mi.getAppContext().getContentResolver();
        ret = SecurityBaseInfoUtility.getInt(cr, bno, "region", 37);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return ret;
    }

    /**
     * Returns 0 for the listed area codes and 1 for every other region, including unknown codes.
     */
    public int getAreaType() {
      int region = getRegion();
      if ((region == AREA_CODE.USA.getCode()) || 
        (region == AREA_CODE.C.getCode()) || 
        (region == AREA_CODE.AG.getCode()) || 
        (region == AREA_CODE.LA.getCode()) || 
        (region == AREA_CODE.ME.getCode()) || 
        (region == AREA_CODE.LB.getCode()) || 
        (region == AREA_CODE.US2.getCode()) || 
        (region == AREA_CODE.C2.getCode()) || 
        (region == AREA_CODE.US3.getCode()) || 
        (region == AREA_CODE.LC.getCode())) {
        return 0;
      }
      return 1;
    }

    /**
     * Falls back to the plain region outside special areas, when there is no HomeInfo, or when the
     * selected country has no entry in areaMap.
     */
    public int getFilterType() {
      if (!isSpecialArea()) {
        return getRegion();
      }
      HomeInfo hi = getHomeInfo();
      if (hi == null) {
        return getRegion();
      }
      int code = hi.getSelectedCountry();
      if (!this.areaMap.containsKey(Integer.valueOf(code))) {
        return getRegion();
      }
      return ((Integer)this.areaMap.get(Integer.valueOf(code))).intValue();
    }

    /**
     * Does nothing if the list query returns null. Each matching entry is deleted by vianaId
     * through deleteCamera.
     */
    public void removeCamerasOfBase(int baseNo) {
      List<ExtDeviceInfoEntry> list = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByDeviceKind(ModelInterface.getInstance().getAppContext().getContentResolver(), 1, true);
      if (list == null) {
        return;
      }
      for (ExtDeviceInfoEntry entry : list) {
        if (entry.baseNumber == baseNo) {
          deleteCamera(entry.vianaId);
        }
      }
    }

    public void setLaunchedFromGoogleMap(String fromGoogleMap) {
      CameraLogger.logTrace("setInfoLaunchedFromGoogleMap : " + fromGoogleMap);
      this.launchedFrom = fromGoogleMap;
    }

    public void setPendingAction(int baseNo) {
      this.pendingAction = baseNo;
    }

    /**
     * Returns -1 when the key is not in cameraIndexMap.
     */
    public int getGeofenceEventType(String key) {
      CameraLogger.logTrace("[geofence] getGeofenceEventType(" + key + ")");
      if (this.cameraIndexMap.containsKey(key)) {
        return ((Integer)this.cameraIndexMap.get(key)).intValue();
      }
      return -1;
    }

    public void removeGeofenceEvent(String key) {
      this.cameraIndexMap.remove(key);
    }

    /**
     * Returns true once any camera has a usable position, even if the add request later fails or
     * throws. Registration finishes asynchronously, so true means a request was issued, not that
     * it succeeded.
     */
    public boolean startGeofence(String vianaId) {
      CameraLogger.logTrace("startGeofence vianaId = " + vianaId);

      BaseInformation bi = getBaseInformationData(vianaId);
      // Only base-station-only devices of a supported kind get geofences; bi is used only after
      // this check.
      if (!isBaseStationOnly(vianaId)) {
        return false;
      }

      if (!isSupportedKind(bi.getDeviceKind())) {
        return false;
      }

      boolean success = false;
      com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cis = getCameraArray(vianaId);
      if (cis != null) {
        for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo c : cis) {
          double latitude = c.getGeoFenceLatitude();
          double longitude = c.getGeoFenceLongitude();
          int range = c.getGeoFenceRange();

          CameraLogger.logTrace("latitude : " + latitude + " / longitude : " + longitude);
          // 999.0 marks an unset coordinate, the same value the longitude field starts with.
          // Cameras with either value unset are skipped.
          if ((latitude != 999.0D) && (longitude != 999.0D)) {
            // Set before the request is sent, so a SecurityException below still leaves the result
            // true.
            success = true;
            try {
              CameraLogger.logTrace("exec geofence.");

              // Appends to the shared list from getGeofences(), so repeated calls add more
              // entries. removeGeofence prunes them again only after a successful removal.
              ArrayList<Geofence> geofences = getGeofences();
              // three geofences per camera, request ids suffixed _0 to _2
              for (int t = 0; t < 3; t++) {
                // The "<vianaId>_<t>" ids must match the keys that removeGeofence builds, or
                // removal will not find them.
                String key = vianaId + "_" + t;
                geofences.add(new Geofence.Builder()
                        .setRequestId(key)
                        .setCircularRegion(latitude, longitude, getGeofenceDistance(range, t))
                        .setExpirationDuration(-1L)
                        .setTransitionTypes(resolveStatusCode(range, t))
                        .build());
              }

              // Created once from the application context and reused by removeGeofence. Until
              // startGeofence reaches this point, removeGeofence does nothing.
              if (this.geofencingClient == null) {
                this.geofencingClient = LocationServices.getGeofencingClient(ModelInterface.getInstance().getAppContext().getApplicationContext());
              }
              this.geofencingClient
                      .addGeofences(buildGeofencingRequest(geofences), getGeofencePendingIntent())
                      .addOnSuccessListener(new OnSuccessListener<Void>()
              {

                public void handleSuccess(Void aVoid) {
                  CameraLogger.logInfo("[Geofence] Add Geofence Succeed");
                  // While the current screen result is HDCAM18_INITIAL the view is left as it is;
                  // otherwise it is hidden.
                  if (ConnectionEventHandler.getInstance().getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                    return;
                  }
                  ViewManager.getInstance().hideOnMainThread();
                }

                @Override
                public void onSuccess(Void aVoid) {
                  handleSuccess(aVoid);
                }
              })
                      .addOnFailureListener(new OnFailureListener()
              {
                @Override
                public void onFailure(@NonNull Exception e) {
                  CameraLogger.logErrorTrace("[Geofence] Add Geofence Failed:" + e.getMessage());
                  // A failed add removes all three ids for this vianaId, including any registered
                  // by an earlier call.
                  CameraSettings.this.removeGeofence(vianaId);
                }
              });
            }
            catch (SecurityException e)
            {
              // Adding geofences throws SecurityException when location permission is not granted.
              // It is only printed here, and the method still returns true.
              e.printStackTrace();
            }
          }
        }
      }

      return success;
    }

    /**
     * Returns at once for a null or empty id. No request is sent if this instance never created a
     * geofencing client.
     */
    public void removeGeofence(final String vianaId) {
      if (TextUtils.isEmpty(vianaId)) {
        return;
      }
      List<String> keyList = new ArrayList<>();
      // Builds the same three ids that startGeofence registers for this vianaId.
      for (int t = 0; t < 3; t++) {
        String key = vianaId + "_" + t;
        keyList.add(key);
        CameraLogger.logInfo("[Geofence] remove Geofence: " + key);
      }
      if (this.geofencingClient != null) {
        this.geofencingClient.removeGeofences(keyList)
                .addOnSuccessListener(new OnSuccessListener<Void>()
        {
          public void handleSuccess(Void aVoid) {
            CameraLogger.logInfo("[Geofence] remove Succeed");
            ViewManager.getInstance().hideOnMainThread();
            // The local list is pruned only after the platform confirms removal, so a failed
            // removal leaves it unchanged.
            ArrayList<Geofence> geofenceList = CameraSettings.this.getGeofences();
            if (!geofenceList.isEmpty()) {
              Iterator<Geofence> geofence = geofenceList.iterator();
              while (geofence.hasNext()) {
                // Matches by substring, so any request id that contains vianaId is dropped, not
                // only its three "_t" ids.
                if (geofence.next().getRequestId().contains(vianaId)) {
                  geofence.remove();
                }
              }
            }
            ViewManager.getInstance().stopGeofenceForeground();
          }

          @Override
          public void onSuccess(Void aVoid) {
            handleSuccess(aVoid);
          }
        })
                .addOnFailureListener(new OnFailureListener()
        {
          @Override
          public void onFailure(@NonNull Exception e) {
            CameraLogger.logErrorTrace("[Geofence] remove Failed:" + e.getMessage());
          }
        });
      }
    }

    /**
     * Returns -1 both when the setting is unset and when the read fails. Because
     * clearForwardingPlace writes -1, a cleared value and an unset one read the same.
     */
    public int getForwardingPlace() {
      ModelInterface mi = ModelInterface.getInstance();
      int place = -1;
      try {
        place = SecuritySettingUtility.getInt(mi.getAppContext().getContentResolver(), "hdcam_expand_your_system_forwarding_place", -1);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      CameraLogger.logTrace("getHdcamExpandYourSystemForwardingPlace(): " + place);
      return place;
    }

    public void clearForwardingPlace() {
      CameraLogger.logTrace("clearHdcamExpandYourSystemForwardingPlace()");
      ModelInterface mi = ModelInterface.getInstance();
      try {
        SecuritySettingUtility.setInt(mi.getAppContext().getContentResolver(), "hdcam_expand_your_system_forwarding_place", -1);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    /**
     * The default is 1, so the badge counts as shown when the setting is unset or the read fails.
     * Any non-zero value means shown.
     */
    public boolean isBadgeShown() {
      ModelInterface mi = ModelInterface.getInstance();
      int flag = 1;
      try {
        flag = SecuritySettingUtility.getInt(mi.getAppContext().getContentResolver(), "hdcam_expand_your_system_show_badge", 1);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return flag != 0;
    }

    /**
     * Tutorial flags are stored as the strings "1" and "0". Write failures are printed and
     * swallowed, so callers cannot tell whether the flag was saved.
     */
    public void setEntranceTutorialChecked(boolean isEntranceTutorialChecked) {
      try {
        String flag = isEntranceTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_entrance_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setRectangleTutorialChecked(boolean isRectangleTutorialChecked) {
      try {
        String flag = isRectangleTutorialChecked ? "1" : "0";
          ModelInterface mInstance = ModelInterface.getInstance();
          ContentResolver resolver = mInstance.getAppContext().getContentResolver();
        SecuritySettingUtility.setString(resolver,"window_show_tutorial_rectangle_checked", flag);
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setFloorTutorialChecked(boolean isFloorTutorialChecked) {
      try {
        String flag = isFloorTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_floor_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setWindowTutorialChecked(boolean isWindowTutorialChecked) {
      try {
        String flag = isWindowTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_window_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setShelfTutorialChecked(boolean isShelfTutorialChecked) {
      try {
        String flag = isShelfTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_shelf_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setBabyTutorialChecked(boolean isBabyTutorialChecked) {
      try {
        String flag = isBabyTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_baby_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setBaseVianaTop(String vianaId) {
      try {
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "base_viana_top", vianaId);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setCameraNoTop(String cameraNo) {
      try {
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "camera_no_top", cameraNo);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    /**
     * Keeps every entry whose "basevianaid" differs from cameraVianaId. optString gives "" for a
     * missing key, so such entries are kept. If the stored text is not a JSON array, nothing is
     * written.
     */
    public void removeCamTemperatureTutorial(String cameraVianaId)
    {
      String tutorialCams = getShowTempTutorialChecked();

      JSONArray updatedArray = new JSONArray();
        try {
            JSONArray dataArray = new JSONArray(tutorialCams);
            CameraLogger.logTrace("removeCamShowTemperatureTutorial dataArrayCurrent= " + dataArray);
            for (int i = 0; i < dataArray.length(); i++) {
                String vianaId = dataArray.getJSONObject(i).optString("basevianaid");
                if (!vianaId.equals(cameraVianaId)) {
                    updatedArray.put(dataArray.getJSONObject(i));
                }
            }
            CameraLogger.logTrace("removeCamShowTemperatureTutorial dataArrayAfter= " + updatedArray);
            SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_temp", updatedArray.toString());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public void setPet2TutorialChecked(boolean isPet2TutorialChecked) {
      try {
        String flag = isPet2TutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_pet2_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setPetTutorialChecked(boolean isPetTutorialChecked) {
      try {
        String flag = isPetTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_pet_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setUsefulFeatureTutorialChecked(boolean isUsefulFeatureTutorialChecked) {
      try {
        String flag = isUsefulFeatureTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_useful_feature_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setNotificationBadgeChecked(boolean showNotificationBadge) {
      try {
        String flag = showNotificationBadge ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_notification_reduction_badge_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    /**
     * The thumbnail is removed before the row is deleted, because its deviceId is read from that
     * row. If no row exists, no thumbnail is removed, but the delete calls still run.
     */
    public void clearHdCamera(int number) {
      CameraLogger.logInfo("clear HD camera DB. Number=" + number);
      ModelInterface mi = ModelInterface.getInstance();
      ExtDeviceInfoEntry entry = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoById(mi.getAppContext().getContentResolver(), number);
      if (entry != null) {
        ThumbnailManager.getInstance().removeThumbnailsFor(entry.vianaId);
      }
      SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoByKind(mi.getAppContext().getContentResolver(), 1, number);
      SecurityExtWirelessApInfoUtility.clearByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), number);
      // After the last HD camera or external device is gone, every thumbnail is cleared. The model
      // goes back to its initial state only if no base info remains either.
      if (!hasRegisteredHdCamera() && !hasRegisteredExtDevice()) {
        ThumbnailManager.getInstance().deleteThumbnailFolder();
        if (mi.getBaseInfoCount(true) <= 0) {
          mi.setInitial(true);
        }
        refreshDeviceList();
      }
      // The forwarding place is cleared whenever no HD camera is left, even if external devices
      // remain.
      if (getRegisteredHdCameraCount() == 0) {
        clearForwardingPlace();
      }
    }

    public void setExpanded(boolean expand) {
      this.badgeEnabled = expand;
    }

    public void setPendingAction2(int action) {
      this.actionType = action;
    }

    public void setNextIndex(int index) {
      this.connectionState = index;
    }

    @Deprecated
    public void setCameraNumber2(int number) {
      this.cameraIndex = number;
    }

    /**
     * -1 disconnects and leaves hdCameraNo and autoLoginState unchanged. Any other number sets
     * both of them.
     */
    @Deprecated
    public void setHdCameraCount(int number) {
      if (number == -1) {
        disconnectHdCamera();
        return;
      }
      this.hdCameraNo = number;
      this.autoLoginState = number;
      CameraLogger.logInfo("Set the number of HD cameras in connection to " + this.hdCameraNo + ".");
    }

    public void setDisplayMode(int mode)
    {
      this.bindState = mode;
    }
    private boolean bitrateIconFlag = false;
    private boolean badgeEnabled = false;

    private int autoLoginAlways = 0;

    private int cameraNoCache = -1;

    @SuppressLint({"UseSparseArrays"})
    private Map<Integer, Integer> areaMap = new HashMap<>();

    private int cameraIndex = -1;
    private int bindState = 0;
    private int baseNumber2 = -1;
    private int actionType = -1;
    private boolean queried = false;

    private boolean updating = false;


	@Deprecated
	public NotificationSettings getLegacyLoginHandler() {
		synchronized (lock) {
			return new NotificationSettings(legacyLoginHandler);
		}
	}

	
	private String baseSerial;
	private String bssid;
	private boolean gpsAvailable;
	
	
	
	/**
	 * A failed write is only printed; the caller is not told.
	 */
	public void saveSplitDisplayFlag(int flag) {
		CameraLogger.logInfo("splitDisplayFlg is " + flag);
		try {
			SecuritySettingUtility.setInt(
					ModelInterface.getInstance().getAppContext().getContentResolver(),
					"hdcameras_disp_select_sprit",
					flag);
			
		}catch(Exception e)	{
			
			e.printStackTrace();
		}
	}
	
	@Deprecated
	public NotificationSettings getCurrentResponse() {
		synchronized (lock) {
			return currentResponse;
		}
	}
	
	/**
	 * A failed write is only printed; the caller is not told.
	 */
	public void saveWipePosition(int position) {
		CameraLogger.logInfo("wipePosition is "+ position);
		try {
			SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext()
					.getContentResolver(), "portrait_wipe_position", position);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int setBsNumber(int bsNumber) {
		this.bsNumber = bsNumber;
		return bsNumber;
	}

	
	/**
	 * -1 means no base number has been set.
	 */
	private int bsNumber = -1;

	/**
	 * Returns the live map, so changes by callers alter this object's state.
	 */
	public Map<SecurityNotifier.NotifyIdOffset, SecurityNotifier.NotifyInfo> getCallbackMap() {
		return callbackMap;
	}

	public HomeInfo getActiveSession() {
		return activeSession;
	}

	/**
	 * The password is stored encrypted per base and decrypted on every call.
	 */
	public String getLoginPassword(int baseNo) {
		return AesCrypto.decrypt(SecurityBaseInfoUtility.queryString(ModelInterface.getInstance()
				.getAppContext().getContentResolver(), baseNo, "login_password", ""));
	}

	/**
	 * A cached value of -1 means unset; the stored setting is read then.
	 */
	public int getCountryRegion(int baseNo) {
		BaseInformation baseInfo = findBaseInfo(getBaseNumberString(baseNo));
		if (baseInfo != null) {
			int countryRegion = baseInfo.getCountryRegion();
			if (countryRegion != -1) {
				return countryRegion;
			}
		}
		return SecurityBaseInfoUtility.getIntWithDefault(ModelInterface.getInstance().getAppContext()
				.getContentResolver(), baseNo, "country_region");
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Returns an empty list when no base supports the function.
	 */
	public List<Integer> getBaseIdsSupporting(int function) {
		List<Integer> list = new ArrayList<>();
		for (BaseUnitData data : ModelInterface.getInstance().getBaseInfos(true)) {
			if (isFunctionAvailable(function, getBaseNumberString(data.getId()))) {
				list.add(Integer.valueOf(data.getId()));
			}
		}
		return list;
	}

	public boolean isFirmwareUpdating() {
		return firmwareUpdating;
	}

	/**
	 * Types 4 and 8 keep the shelf icon. Type 0 and any unknown type fall to the door icon.
	 */
	public int getCameraIcon(int cameraType) {
		int resId = R.drawable.ic_shelfcamera;
		switch (cameraType) {
			case 1:
				resId = R.drawable.outdoor;
				break;
			case 2:
				return R.drawable.ic_petcamera;
			case 3:
				return R.drawable.ic_floorcamera;
			case 4:
			case 8:
				break;
			case 5:
				return R.drawable.ic_window_camera;
			case 6:
				return R.drawable.ic_pet2;
			case 7:
				return R.drawable.ic_hdbaby;
			default:
				return R.drawable.door;
		}
		return resId;
	}

	public boolean isUpdateRequired() {
		return updateRequired;
	}

	/**
	 * Types 4 and 8 share the shelf icon. Unknown types return 0, which is no valid resource id,
	 * so callers must check before use.
	 */
	public int getCameraTypeIcon(int cameraType) {
		if (cameraType == 0) {
			return R.drawable.front_door;
		}
		if (cameraType == 1) {
			return R.drawable.indoor;
		}
		if (cameraType == 2) {
			return R.drawable.petcam_icon_wh;
		}
		if (cameraType == 4) {
			return R.drawable.shelfcam_icon_wh;
		}
		if (cameraType == 3) {
			return R.drawable.floorcam_icon_wh;
		}
		if (cameraType == 5) {
			return R.drawable.window_icon_wh;
		}
		if (cameraType == 7) {
			return R.drawable.hdbaby_icon_wh;
		}
		if (cameraType == 6) {
			return R.drawable.pet2_icon_wh;
		}
		if (cameraType == 8) {
			return R.drawable.shelfcam_icon_wh;
		}
		return 0;
	}

	public DeviceAlert getDeviceAlert() {
		return deviceAlert;
	}

	public int getLastCameraNo() {
		return lastCameraNo;
	}

	public int getCameraListIcon(int cameraType) {
		if (cameraType == 0) {
			return R.drawable.front_door;
		}
		if (cameraType == 1) {
			return R.drawable.indoor;
		}
		if (cameraType == 2) {
			return R.drawable.petcam_icon_wh;
		}
		if (cameraType == 4) {
			return R.drawable.shelfcam_icon_wh;
		}
		if (cameraType == 3) {
			return R.drawable.floorcam_icon_wh;
		}
		if (cameraType == 5) {
			return R.drawable.window_icon_wh;
		}
		if (cameraType == 6) {
			return R.drawable.pet2_icon_wh;
		}
		if (cameraType == 7) {
			return R.drawable.hdbaby_icon_wh;
		}
		if (cameraType == 8) {
			return R.drawable.shelfcam_icon_wh;
		}
		return 0;
	}

	public int getNextViewItemAfterLogin() {
		CameraLogger.logTrace("getNextViewItemAfterLogin():" + nextViewItemAfterLogin);
		return nextViewItemAfterLogin;
	}

	public int getConnectType() {
		CameraLogger.logTrace("[BaseConnect-GET]connectType is " + connectType);
		return connectType;
	}

	public boolean isIndoorCameraType(int cameraType) {
		switch (cameraType) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns 0 when there is no current base or no link. Otherwise 1 or 2 means LAN or WAN, and 3
	 * or 4 means the same link when secure. LAN wins over WAN when both are up.
	 */
	public int getConnectState() {
		int currentBaseId = getCurrentBaseNo();
		int state = 0;
		if (currentBaseId != -1) {
			NetworkController controller = NetworkController.getInstance();
			boolean lanConnected = controller.isLanConnected();
			boolean wanConnected = controller.isWanConnected();
			boolean secureConnected = false;
			// If the secure check throws, the link counts as not secure; no error is passed on.
			try {
				secureConnected = controller.isSecureConnected();
			} catch (ApiClient.ApiException e) {
			}
			if (lanConnected) {
				if (secureConnected) {
					state = 3;
				} else {
					state = 1;
				}
			} else if (wanConnected) {
				if (secureConnected) {
					state = 4;
				} else {
					state = 2;
				}
			}
		}
		CameraLogger.logTrace("[HdcamConnect-GET]connectState is " + state);
		return state;
	}

	/**
	 * Same mapping as getCameraTypeIcon except for types 0 and 1.
	 */
	public int getEtCameraTypeIcon(int cameraType) {
		if (cameraType == 0) {
			return R.drawable.etcam_porchcam;
		}
		if (cameraType == 1) {
			return R.drawable.etcam_regularcam;
		}
		if (cameraType == 2) {
			return R.drawable.petcam_icon_wh;
		}
		if (cameraType == 4) {
			return R.drawable.shelfcam_icon_wh;
		}
		if (cameraType == 3) {
			return R.drawable.floorcam_icon_wh;
		}
		if (cameraType == 5) {
			return R.drawable.window_icon_wh;
		}
		if (cameraType == 6) {
			return R.drawable.pet2_icon_wh;
		}
		if (cameraType == 7) {
			return R.drawable.hdbaby_icon_wh;
		}
		if (cameraType == 8) {
			return R.drawable.shelfcam_icon_wh;
		}
		return 0;
	}

	public int getCameraSettingIcon(int cameraType) {
		if (cameraType == 0) {
			return R.drawable.front_door;
		}
		if (cameraType == 1) {
			return R.drawable.indoor;
		}
		if (cameraType == 2) {
			return R.drawable.petcam_icon_wh;
		}
		if (cameraType == 4) {
			return R.drawable.shelfcam_icon_wh;
		}
		if (cameraType == 3) {
			return R.drawable.floorcam_icon_wh;
		}
		if (cameraType == 5) {
			return R.drawable.window_icon_wh;
		}
		if (cameraType == 6) {
			return R.drawable.pet2_icon_wh;
		}
		if (cameraType == 7) {
			return R.drawable.hdbaby_icon_wh;
		}
		if (cameraType == 8) {
			return R.drawable.shelfcam_icon_wh;
		}
		return 0;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public String getLabel() {
		return label;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * Same as isIndoorCameraType but without type 5, the type drawn with the window icon.
	 */
	public boolean isNonWindowIndoorCameraType(int cameraType) {
		switch (cameraType) {
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
			case 8:
				return true;
			default:
				return false;
		}
	}

	public boolean isConfigured() {
		return configured;
	}

	/**
	 * Returns false when there are no cameras or none carries a terminal list. It also returns
	 * false on a JSON error. Only the first list found is searched.
	 */
	public boolean isOwnNumberNotified(int baseNo) {
		try {
			com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameras = getCameraArray(getBaseNumberString(baseNo));
			if (cameras != null) {
				int length = cameras.length;
				JSONArray array = null;
				// take the terminal list of the first camera that has one
				for (int index = 0; index < length; index++) {
					array = cameras[index].getTerminalNumbers();
					if (array != null) {
						break;
					}
				}
				if (array != null) {
					int ownNumberInBase = ModelInterface.getInstance().getOwnNumberInBase(baseNo);
					for (int index = 0; index < array.length(); index++) {
						if (array.getInt(index) == ownNumberInBase) {
							return true;
						}
					}
				}
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getBitrate() {
		return bitrate;
	}

	public int setAreaCode(int areaCode) {
		this.areaCode = areaCode;
		this.areaCodeStored = true;
		return areaCode;
	}

	public int setCameraNoCache(int cameraNoCache) {
		this.cameraNoCache = cameraNoCache;
		return cameraNoCache;
	}

	public int getBsId() {
		return bsNumber;
	}

	public void setPositionPresetSelected(int position) {
		CameraLogger.logTrace("Log develop in setPositionPresetSelected() in. position = " + position);
		this.positionPresetSelected = position;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getHostName() {
		return hostName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	// converts a signed 8.8 fixed-point value to float
	public float toFixedPointFloat(short value) {
		// Example: 0x0180 has high byte 1 and low byte 128, giving 1 + 128/256 = 1.5. 0xFF80 has
		// high byte -1 and the same fraction, giving -0.5. The byte cast keeps the integer part
		// signed.
		return (value & 0xff) / 256.0F + (byte) (value >> 8);
	}

	/**
	 * Returns a copy of the list. Adding or removing entries does not touch baseUnits, but the
	 * elements are shared.
	 */
	public List<BaseUnitData> getBaseUnits() {
		return new ArrayList<>(baseUnits);
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	private List<SettingItem> settingItems = null;
	private List<SettingItem> displayItems = null;
	
	
	private int areaCode = 0;
	private boolean updateRequired = false;
	
	private DeviceAlert deviceAlert = null;

	private List<DeviceInfo> deviceInfoList = null;

	
	
	private boolean encrypted = false;
	private String label = null;
	
	private String deviceToken = null;
	
	private boolean configured = false;
	
	private String bsId = null;
	private boolean isDefault = true;
	
	private String fwName = null;
	private String firmwareName = null;
	
	private boolean isBlocked = false;

	private boolean nonOperationTimeoutNotified = false;

	
	private int positionPresetSelected = -1;
	
	private int viewMode;

	public void setCounter(final int count){
		this.counter = count;
	}
	

	public boolean isNotFiveMode(int baseConnectOption){
		return 5 != baseConnectOption;
	}

	
	
	
	
	/**
	 * 999.0 is returned when no camera matches. It lies outside any valid latitude, so callers can
	 * test for it. The camera index is read from storage and defaults to 0.
	 */
	public double getGeofenceLatitudeFor(int baseNo) {
		double retVal = 999.0;
		int geoCameraNumber = SecurityBaseInfoUtility.getInt(
				ModelInterface.getInstance().getAppContext().getContentResolver(),
				baseNo, "geofence_camera_no",
				0);
		String baseNumber = getBaseNumberString(baseNo);
		com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera = findCameraByIndex(baseNumber, geoCameraNumber);
		if (camera != null) {
			retVal = camera.getGeoFenceLatitude();
		}
		return retVal;
	}

	
	/**
	 * 999.0 is returned when no camera matches, outside the valid longitude range.
	 */
	public double getGeofenceLongitudeFor(int baseNo) {
		double retVal = 999.0;
		int geoCameraNumber = SecurityBaseInfoUtility.getInt(
				ModelInterface.getInstance().getAppContext().getContentResolver(),
				baseNo, "geofence_camera_no",
				0);
		String baseNumber = getBaseNumberString(baseNo);
		com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera = findCameraByIndex(baseNumber, geoCameraNumber);
		if (camera != null) {
			retVal = camera.getGeoFenceLongitude();
		}
		return retVal;
	}
	
	
	/**
	 * Returns 0 when no camera matches the stored geofence camera index.
	 */
	public int getGeofenceRangeFor(int baseNo) {
		int retVal = 0;
		int geoCameraNumber = SecurityBaseInfoUtility.getInt(
				ModelInterface.getInstance().getAppContext().getContentResolver(),
				baseNo, "geofence_camera_no",
				0);
		String baseNumber = getBaseNumberString(baseNo);
		com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera = findCameraByIndex(baseNumber, geoCameraNumber);
		if (camera != null) {
			retVal = camera.getGeoFenceRange();
		}
		return retVal;
	}
	
	/**
	 * This only ever turns auto boot off, never on. It does nothing unless the new base uses
	 * geofence.
	 */
	public void updateAutoLaunch(int resetBaseNo, int newBaseNo) {
		CameraLogger.logInfo("setAutoLaunchForL() prevBaseId=" + resetBaseNo + " changedBaseId=" + newBaseNo);

		final int enableFunc = getEnableFunctions(newBaseNo);
		// bit 8: geofence in use
		final boolean useGeoFence = (enableFunc & 8) != 0;
		if (!useGeoFence) {
			return;
		}

		final ModelInterface model = ModelInterface.getInstance();
		final int baseNum = model.getBaseInfoCount(true);
		// With at most one registered base, auto boot is turned off at once.
		if (baseNum <= 1) {
			model.setApplicationAutoBootEnabled(false);
			CameraLogger.logTrace("setAutoLaunchForL() AutoBoot OFF for New Hub");
		} else {
			final BaseUnitData bUnit = model.getBaseUnit(resetBaseNo);
			// With several bases, auto boot goes off only if the previous base exists, has a MAC
			// address and lacks the geofence bit.
			if ((bUnit != null) && !TextUtils.isEmpty(bUnit.getMacAddress())) {
				if ((getEnableFunctions(resetBaseNo) & 8) == 0) {
					model.setApplicationAutoBootEnabled(false);
					CameraLogger.logTrace("setAutoLaunchForL() AutoBoot OFF for Add/Select Hub");
				}
			}
		}
	}

	/**
	 * The first call after a timeout only clears the notified flag and shows the dialog again. The
	 * timer is not restarted until a later call.
	 */
	public synchronized void startNonOperationTimer() {
		if(nonOperationTimeoutNotified){
			nonOperationTimeoutNotified = false;
			notifyViewState();
			return;
		}
		// Any running timer is stopped before the timeout is chosen. So every early return below
		// leaves no timer running.
		clearNonOperationTimer();
		final ViewManager vm = ViewManager.getInstance();
		MenuCategory type = vm.getNonOperationTimerType();
		if (type == MenuCategory.NONE) {
			return;
		}
		final boolean localConnected = NetworkController.getInstance().isLocalConnected();
		long msec;
		// Local connections time out on SETUP and CALL_LOG screens; other connections time out on
		// SETUP and OTHER. Any other pairing gets no timer.
		if (localConnected) {
			if (type == MenuCategory.SETUP) {
				msec = hubTimeoutMs;
			} else if (type == MenuCategory.CALL_LOG) {
				msec = cameraTimeoutMs;
			} else {
				return;
			}
		} else {
			if (type == MenuCategory.SETUP) {
				msec = hubTimeoutMs;
			} else if (type == MenuCategory.OTHER) {
				msec = longTimeoutMs;
			} else {
				return;
			}
		}

		final ResourceControl control = ResourceControl.getInstance();
		final CallLogModelInterface callLog = CallLogModelInterface.getInstance();
		// The timer runs only while the security or call log resource lock is held. Without a lock
		// the method returns, and the timer cleared above stays off.
		if (control.isResourceLocked()) {
			CameraLogger.logTrace("ResourceLock(): Security");
		} else if (callLog.isResourceLock()) {
			CameraLogger.logTrace("ResourceLock(): CallLog");
		} else {
			CameraLogger.logTrace("ResourceLock(): Non");
			return;
		}
		
		if(timer == null){
			timer = new IF_Timer(TIMER_TYPE.NON_OPERATION_TIMER, msec, msec);
			nonOperationTimeoutNotified = false;
			CameraLogger.logTrace("startNonOperationTimer: timerStart");
			timer.timerStart(new IF_TimerListener() {

				@Override
				public void sendEndTimer(TIMER_TYPE type, boolean isSuccess) {
					CameraLogger.logTrace("startNonOperationTimer: timeOut");
					clearNonOperationTimer();
					if (!nonOperationTimeoutNotified) {
						nonOperationTimeoutNotified = true;
						notifyViewState();
					}
				}
			});
			ViewManager.getInstance().selectTab(UiEvent.UPDATE_NON_OPERATION_TIMER);
		}
	}
	public synchronized void clearNonOperationTimer() {
		if(timer != null){
			CameraLogger.logTrace("clearNonOperationTimer: timerStop");
			timer.timerStop();
			timer = null;
		}
	}
	
    public void notifyViewState() {
		// The dialog gets result code 3 while locally connected and 4 otherwise.
		final int uiResultCode;
		if (NetworkController.getInstance().isLocalConnected()) {
			uiResultCode = 3;
		} else {
			uiResultCode = 4;
		}
		ViewManager.getInstance().showCommonErrorDialog(uiResultCode, null);
    }

    /** countdown intervals indexed by (5 - countdown) */
    private static final int[] retryDelays = {5, 5, 10, 10, 10};
    private int hubPosition;
    private String hubMacAddress;
    private List<ModeAdapter> modeAdapters;
    private ArrayList<Geofence> geofenceList;
    private String deviceItemKey;
    private List<Object> deviceItems;
    private int currentCameraIndex = -1;
    private String pendingBaseId = null;
    private List<HdCameraData> topCameraList = null;
    private int selectionStep = 0;
    private int hubSelectScreenState = 0;
    private int channel = 0;
    private boolean registrationInProgress = false;
    private boolean wpsInitialSecond = false;
    private boolean cameraCheckEnabled = false;
    private boolean hdCamerasPresent = false;
    private CloudManager cloudManager = CloudManager.getInstance();
    private String cloudStatus = "";
    private boolean cloudLoginRequested = false;
    private boolean cloudSyncRequested = false;
    private String lastHubId = "";
    private String lastHubName = "";
    private boolean firstLaunch = true;
    private boolean timerRunning = false;
    private long firstInterval = 180000L;
    private long secondInterval = 180000L;
    private long longInterval = 7200000L;
    private String cachedHubId = null;
    private String cachedHubName = null;
    private String cachedCameraId = null;
    private Map<String, Integer> countByKey = new HashMap<>();
    private boolean refreshRequested = false;
    private boolean showTutorial = true;
    private boolean cameraListChanged = false;
    private boolean hubListChanged = false;
    private boolean reconnectRequested = false;
    private boolean notificationEnabled = true;
    private boolean soundEnabled = true;

    /**
     * Reports the Wi-Fi connection for the current hub when inside home,
     * disconnected from the base and all call states are idle.
     */
    public void registerCurrentHub() {
        CallInterface ci;

        // isInstanciated is checked before getHc, so getHc is never reached on a manager that was
        // not created.
        if (!HdvcmManager.isInstanciated()) {
            CameraLogger.logTrace("registCurrentHubForHomeActivity() HdvcmManager is null");
            return;
        }
        if (HdvcmManager.getHc() == null) {
            CameraLogger.logTrace("registCurrentHubForHomeActivity() HdvcmCore is null");
            return;
        }
        if (!NetworkController.getInstance().isInsideHome()) {
            CameraLogger.logTrace("registCurrentHubForHomeActivity() not InsideHome");
            return;
        }
        // 4 is the state the log names BASE_INHOME_DISCONNECT. Any other connection state stops
        // the report.
        if (getBaseConnectionState() != 4) {
            CameraLogger.logTrace("registCurrentHubForHomeActivity() not BASE_INHOME_DISCONNECT");
            return;
        }
        // Wi-Fi is reported only when the PSTN and terminal states are both OUS and no transaction
        // is running. The first state that does not match ends the call and is logged.
        ci = CallInterface.getInstance();
        if (ci.getPstnState() != PSTN_STATE.OUS) {
            CameraLogger.logTrace("registCurrentHubForHomeActivity() not PSTN_STATE.OUS > " + ci.getPstnState());
            return;
        }
        if (ci.getTerminalState() != TERMINAL_STATE.OUS) {
            CameraLogger.logTrace("registCurrentHubForHomeActivity() not TERMINAL_STATE.OUS > " + ci.getTerminalState());
            return;
        }
        if (ci.getTransactionState() != TRANSACTION_STATE.IDLE) {
            CameraLogger.logTrace("registCurrentHubForHomeActivity() not TRANSACTION_STATE.IDLE > " + ci.getTransactionState());
            return;
        }
        CameraLogger.logInfo("registCurrentHubForHomeActivity() wifiConnectedEvent result = " + ControlManager.getInstance().requestWifiConnect());
    }

    public boolean isHubChecked() {
        return deleteRequested;
    }

    public int getHubCount() {
        return bitrateLimit;
    }

    public void resetSecurityState() {
        settingsStore.initialize();
    }

    public int getBitrateDisplayFlag() {
        int bitrateIconFlg = 0;
        // NumberFormatException is a subclass of IllegalArgumentException, so a stored value that
        // is not a number also falls back to 0, as does a null context or a database error.
        try {
            bitrateIconFlg = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "bitrate_display",
                    Integer.parseInt("0"));
            CameraLogger.logInfo("BitrateIconDisplayFlg is " + bitrateIconFlg);
            return bitrateIconFlg;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        CameraLogger.logInfo("BitrateIconDisplayFlg is 0");
        return Integer.parseInt("0");
    }

    /**
     * get access point list.
     *
     * @return access point list
     */
    public List<BaseInformation> getAccessPointList() {
        List<BaseInformation> accessPointList = new ArrayList<>();
        List<BaseUnitData> baseInfoList = ModelInterface.getInstance().getBaseInfos(true);

        for (BaseUnitData baseUnitData : baseInfoList) {
            String number = getBaseNumberString(baseUnitData.getId());
            BaseInformation baseInformation = getBaseInformationData(number);

            // Base units without 30201 data are skipped, so this list can be shorter than the base
            // info list.
            if (baseInformation != null) {
                accessPointList.add(baseInformation);
            }
        }
        return accessPointList;
    }

    /**
     * Get top camera list.
     */
    public List<HdCameraData> getTopCameraList() {
        return topCameraList;
    }

    public boolean isHubSearching() {
        CameraLogger.logTrace("" + autoConnect);
        return autoConnect;
    }

    /**
     * Get sorted access point list.
     *
     * @return access point list
     */
    public List<BaseInformation> getSortedAccessPointList() {
        List<BaseInformation> sortedAccessPointList = new ArrayList<>();

        String currentTopBaseVianaId = getBaseVianaIdOnTop();
        setAutoConnect(false);

        // Sets autoConnect when any top camera belongs to the base shown on top. It was reset to
        // false just above, so a value from an earlier call cannot leak through.
        // getBaseVianaIdOnTop and each camera's getBaseVianaId must not return null, because
        // isEmpty and equals are called on them.
        if (topCameraList != null) {
            if (topCameraList.size() > 0) {
                for (int i = 0; i < topCameraList.size(); i++) {
                    if (!currentTopBaseVianaId.isEmpty()) {
                        if (topCameraList.get(i).getBaseVianaId().equals(currentTopBaseVianaId)) {
                            setAutoConnect(true);
                        }
                    }
                }
            }
        }
        // isHubSearching also logs the flag. Here it reads the autoConnect value set by the loop
        // above.
        boolean isForwardBaseUnit = (!isHubSearching() && !currentTopBaseVianaId.isEmpty());
        BaseInformation baseInformationForBaseUnit = null;

        List<BaseUnitData> baseInfoList = ModelInterface.getInstance().getBaseInfos(true);

        for (BaseUnitData baseUnitData : baseInfoList) {
            String number = getBaseNumberString(baseUnitData.getId());
            BaseInformation baseInformation = getBaseInformationData(number);

            if (!currentTopBaseVianaId.isEmpty()) {
                // Compares the base unit's number string with the top viana id, so both must use
                // the same format to match.
                if (getBaseNumberString(baseUnitData.getId()).equals(currentTopBaseVianaId)) {
                    baseInformationForBaseUnit = baseInformation;
                }
            }
            if (baseInformation != null) {
                sortedAccessPointList.add(baseInformation);
            }
        }
        // Moves the top base unit to the front only when no top camera already refers to it and a
        // top id exists. indexOf finds the entry because every non-null baseInformation was added
        // above. When several units match, the last one wins.
        if (isForwardBaseUnit && baseInformationForBaseUnit != null) {
            int o = sortedAccessPointList.indexOf(baseInformationForBaseUnit);
            sortedAccessPointList.remove(o);
            sortedAccessPointList.add(0, baseInformationForBaseUnit);
        }
        return sortedAccessPointList;
    }

    /**
     * Get all access point list.
     *
     * @return access point list
     */
    public List<BaseInformation> getAllAccessPoints() {
        List<BaseInformation> baseInformationList = new ArrayList<>();
        List<BaseUnitData> baseInfoList = ModelInterface.getInstance().getBaseInfos(true);
        // Collections.sort reorders the list object that getBaseInfos returned into ascending id
        // order. Whoever else holds that list sees the new order.
        Collections.sort(baseInfoList, new Comparator() {

            public int compareById(BaseUnitData lhs, BaseUnitData rhs) {
                // Ascending order by id, so the smaller id comes first.
                return lhs.getId() - rhs.getId();
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareById((BaseUnitData) lhs, (BaseUnitData) rhs);
            }
        });

        for (BaseUnitData baseUnitData : baseInfoList) {
            String number = getBaseNumberString(baseUnitData.getId());
            BaseInformation baseInformation = getBaseInformationData(number);
            if (baseInformation != null) {
                // Base units that belong to a camera without a base station are left out of this
                // list, although getAccessPointList includes them.
                if (!isCameraWithoutBaseStation(baseInformation.getBaseVianaId())) {
                    baseInformationList.add(baseInformation);
                }
            }
        }
        CameraLogger.logTrace("getAllAccessPoint, size = " + baseInformationList.size());
        return baseInformationList;
    }

    /**
     * visit all base info. baseinfo exists and 30201(device kind) == unset ?
     *
     * @return true exists, false not exists
     */
    public boolean hasUnsetAccessPoint() {
        List<BaseInformation> accessPointList = getAccessPointList();

        for (BaseInformation baseInformation : accessPointList) {
            // This is the complement of countRegisteredAccessPoints. Together they account for
            // every entry in getAccessPointList.
            if (!isRegisteredDeviceKind(baseInformation.getDeviceKind())) {
                return true;
            }
        }
        return false;
    }

    /**
     * visit all base info. baseinfo exists and 30201(device kind) == 5 ?
     *
     * @return true exists, false not exists
     */
    public boolean hasUnknownAccessPoint() {
        List<BaseInformation> accessPointList = getAccessPointList();

        for (BaseInformation baseInformation : accessPointList) {
            // Returns on the first match. An empty list gives false.
            if (baseInformation.getDeviceKind() == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * count access points whose device kind is 2, 6, 7 or 8.
     *
     * @return access point list count
     */
    public int countActiveAccessPoints() {
        List<BaseInformation> accessPointList;
        int accessPointActiveNum = 0;

        accessPointList = getAccessPointList();
        for (BaseInformation baseInformation : accessPointList) {
            // Only these four device kinds count as active. Entries of any other kind are ignored.
            if ((baseInformation.getDeviceKind() == 2) ||
                    (baseInformation.getDeviceKind() == 6) ||
                    (baseInformation.getDeviceKind() == 8) ||
                    (baseInformation.getDeviceKind() == 7)) {
                accessPointActiveNum++;
            }
        }
        return accessPointActiveNum;
    }

    /**
     * visit all base info. baseinfo exists and 30201(device kind) is not exists ?
     *
     * @return true exists, false not exists
     */
    public boolean hasIncompleteRegistration() {
        ModelInterface model = ModelInterface.getInstance();
        boolean existsStatus = false;
        List<BaseUnitData> baseinfolist;
        BaseInformation baseInformation;

        boolean existsBaseInfo = false;
        baseinfolist = model.getBaseInfos(true);
        // An empty base list gives false. Otherwise the loop visits every unit, so each incomplete
        // one logs its own warning before the result is set.
        if (baseinfolist.size() > 0) {
            for (BaseUnitData chkbaseinfo : baseinfolist) {
                baseInformation = getBaseInformationData(getBaseNumberString(chkbaseinfo.getId()));
                if (null == baseInformation) {
                    existsBaseInfo = true;
                    CameraLogger.logWarn("baseinfo is exists. 30201 is not exist");
                }
            }
            existsStatus = existsBaseInfo;
        } else {
            existsStatus = false;
        }
        CameraLogger.logTrace("existsIncompleteRegistration = " + existsStatus);
        return existsStatus;
    }

    /**
     * visit all base info. baseinfo exists and 30201(device kind) is not exists ?
     *
     * @return base units whose 30201 does not exist
     */
    public List<BaseUnitData> getIncompleteRegistrations() {
        ModelInterface model = ModelInterface.getInstance();
        List<BaseUnitData> baseUnitDataList = new ArrayList<>();
        List<BaseUnitData> getBaseinfolist;
        BaseInformation baseInformation;

        getBaseinfolist = model.getBaseInfos(true);
        for (BaseUnitData chkbaseinfo : getBaseinfolist) {
            baseInformation = getBaseInformationData(getBaseNumberString(chkbaseinfo.getId()));
            // A base unit with no 30201 data counts as an incomplete registration. The base unit
            // itself is returned, since there is no BaseInformation for it.
            if (null == baseInformation) {
                CameraLogger.logWarn("baseinfo is exists. 30201 is not exist");
                baseUnitDataList.add(chkbaseinfo);
            }
        }
        CameraLogger.logTrace("getIncompleteRegistration size = " + baseUnitDataList.size());
        return baseUnitDataList;
    }

    /**
     * count how the number of base unit is registered.<br>
     *
     * @return the number of base unit
     */
    public int countRegisteredAccessPoints() {
        int registrationCount = 0;
        List<BaseInformation> accessPointList = getAccessPointList();

        for (BaseInformation baseInformation : accessPointList) {
            // Counts entries with a registered device kind. Base units lacking 30201 data are
            // never counted, because getAccessPointList has already dropped them.
            if (isRegisteredDeviceKind(baseInformation.getDeviceKind())) {
                registrationCount++;
            }
        }
        return registrationCount;
    }

    public int getMuteSetting() {
        int muteFlag = 0;

        // Every caught failure falls through to the fixed result 0 below. The value read is
        // returned only on success.
        try {
            muteFlag = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "camera_mute",
                    Integer.parseInt("0"));
            CameraLogger.logInfo("mute is " + muteFlag);
            return muteFlag;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        CameraLogger.logInfo("mute is 0");
        return Integer.parseInt("0");
    }

    public int getRecordingPlayMuteSetting() {
        int muteFlag = 0;

        try {
            muteFlag = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "hdcameras_recording_play_mute",
                    0);     //0:音あり
            CameraLogger.logInfo("recording play mute is " + muteFlag);
            return muteFlag;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        CameraLogger.logInfo("recording play mute is 0");
        return 0;
    }

    public int getSplitDisplayFlag() {
        int splitDisplayFlg = 0;

        // The default passed for a missing row is the same oneValue2 that is returned on failure.
        try {
            splitDisplayFlg = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "hdcameras_disp_select_sprit",
                    Integer.parseInt(SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable.oneValue2));
            CameraLogger.logInfo("splitDisplayFlg is " + splitDisplayFlg);
            return splitDisplayFlg;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // This fallback parse runs outside the try, so oneValue2 must hold an integer string.
        // Otherwise the NumberFormatException escapes this method.
        CameraLogger.logInfo("splitDisplayFlg is " + SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable.oneValue2);
        return Integer.parseInt(SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable.oneValue2);
    }

    public void resetCountdown() {
        cameraIndex = -1;
    }

    public void decrementCountdown() {
        // Counts down one step per call until it reaches -1 and then stays there. From 0 the next
        // call gives -1, and later calls leave it unchanged until the countdown is set again.
        if (cameraIndex != -1) {
            cameraIndex = cameraIndex - 1;
        }
    }

    public int getCountdown() {
        return cameraIndex;
    }

    public int getCountdownInterval() {
        int SearchCount = 5;
        if (cameraIndex > 0 && cameraIndex <= 5) {
            // Maps the countdown onto the delay table. A countdown of 5 reads index 0 (delay 5), 3
            // reads index 2 (delay 10), and 1 reads index 4 (delay 10). Any value outside 1..5,
            // including 0 and the reset value -1, skips the table and yields the default 5, so the
            // index can never go out of bounds.
            SearchCount = retryDelays[5 - cameraIndex];
        }
        return SearchCount;
    }

    @Deprecated
    public boolean isHdcamSetupScreen() {
        boolean retSetupScreen = false;

        // True for the HD camera search, Wi-Fi setup, password and registration screens listed.
        // Any other screen state gives false.
        switch (ViewManager.getInstance().getScreenState()) {
            case HDCAM_SEARCH_FIRST:
            case HDCAM_SETUP_FAILED:
            case HDCAM_SETUP_FAILED_RECOVERY:
            case HDCAM_SEARCH_AP:
            case HDCAM_WIFI_PASSWORD:
            case HDCAM_WIFI_STATIC_SETTING:
            case HDCAM_WIFI_SETTING_IP:
            case HDCAM_WIFI_SETTING_GATEWAY:
            case HDCAM_WIFI_SETTING_SUBNET:
            case HDCAM_WIFI_SETTING_DNS1:
            case HDCAM_WIFI_SETTING_DNS2:
            case HDCAM_WIFI_CHECK:
            case HDCAM_SEARCH_ADD:
            case HDCAM_SEARCH_REGIST:
            case HDCAM_CHECK_PASSWORD:
            case HDCAM_CHECK_LOGIN_PASSWORD:
            case HDCAM_SET_LOGIN_PASSWORD:
            case HDCAM_VIANA_INFO_SETTING:
            case HDCAM_REGISTRATION_ID_SETTING:
                retSetupScreen = true;
                break;

            default:
                break;
        }

        return retSetupScreen;
    }

    public void initializeHdCamera() {
        CameraLogger.logInfo("Initialize HD camera.");
        ModelInterface model = ModelInterface.getInstance();

        // -1 means no HD camera number is set, and then no database rows are cleared.
        int cameraNo = getHdCameraNo();
        if (cameraNo != -1) {
            clearHdCameraDb(cameraNo);
        }

        NetworkController.getInstance().executeHdcamDisconnect();

        // The initial flag is set only when no base unit is registered and no HD camera remains.
        // This check runs after the clear and the disconnect above.
        if (model.getBaseInfoCount(true) <= 0 && !hasHdCameras()) {
            model.setInitial(true);
        }
    }

    public JSONObject getSettings() {
        return settingsJson;
    }

    /**
     * Check current application status.
     * Checks whether the screen is unlocked and the app is in the foreground.
     */
    public boolean isAppForeground2() {
        boolean appForeground = false;

        Context context = ModelInterface.getInstance().getAppContext();
        // Without a context the app counts as not in the foreground.
        if (context == null) {
            CameraLogger.logTrace("context is null!");
            return false;
        }
        // inKeyguardRestrictedInputMode is true while the lock screen is up. The result is true
        // only when the screen is unlocked and the app is also in the foreground.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isRestricted = keyguardManager.inKeyguardRestrictedInputMode();
        boolean isForeground = SecurityNotifier.getInstance().isAppInForeground();

        // The same condition decides the return value below.
        CameraLogger.logTrace("checkAppForeground(), " + (!isRestricted && isForeground));
        if (!isRestricted && isForeground) {
            appForeground = true;
        }
        return appForeground;
    }

    public int getConnectionStage() {
        return channel;
    }

    /**
     * get mtu_setting.
     * mtu_settingプロパティを取得
     */
    public int getMtuSetting2() {
        int mtuSetteing = 1;

        // Two defaults apply here. A missing value yields the 0 passed to getInt, while any caught
        // exception leaves the initial 1. getHdCameraNo runs inside the try, so its failures of
        // these types also give 1.
        try {
            mtuSetteing = SecurityExtDeviceInfoUtility.getIntColumnOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    getHdCameraNo(),
                    "mtu_setting",
                    0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return mtuSetteing;
    }

    /**
     * 登録中かを判定
     */
    public boolean isRegistrationInProgress() {
        return registrationInProgress;
    }

    /**
     * 登録途中のカメラ情報を一括削除
     */
    public void removeInterimRegistrations() {
        ModelInterface model = ModelInterface.getInstance();
        List<SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry> entryList =
                SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByDeviceKind(model.getAppContext().getContentResolver(), 1, true);
        // A null list means there is nothing to remove. An empty list simply skips the loop.
        if (null == entryList) {
            return;
        }
        for (SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry extDeviceInfoEntry : entryList) {
            // Only kind-1 entries whose initialSettingState is 3 are reset. A failed update is
            // logged and the loop goes on with the next entry.
            if (3 == extDeviceInfoEntry.initialSettingState) {
                if (SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoByKind(model.getAppContext().getContentResolver(), 1, extDeviceInfoEntry.number)) {
                    CameraLogger.logTrace("Interm registration HD camera delete OK");
                } else {
                    CameraLogger.logErrorTrace("Interm registration HD camera delete NG");
                }
            }
        }
    }

    /**
     * カメラ選択段階のリセット
     */
    public void resetSelectionStep() {
        selectionStep = 0;
    }

    public String getAppVersionName() {
        String versionName = null;
        ModelInterface model = ModelInterface.getInstance();

        PackageManager pkgmgr = model.getAppContext().getPackageManager();
        try {
            PackageInfo packageinfo = pkgmgr.getPackageInfo(model.getAppContext().getPackageName(), 0);
            versionName = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        return versionName;
    }

    /**
     * カメラ選択から戻ってきたシーンを読み取るメソッド
     */
    public boolean isFromHubSelectScreenWithBack() {
        CameraLogger.logTrace("isFromHubHdcamSelectScreenWithBack, " + hubSelectScreenState);
        // Only state 2 means a return with back from the hub selection screen. Every other value
        // gives false.
        return (2 == hubSelectScreenState);
    }

    public boolean isSkipSetup() {
        return cameraLocked;
    }

    public int getRetryLimit() {
        return retryCount;
    }

    /** Is Wps Initial */
    public boolean isWpsInitial() {
        CameraLogger.logTrace("mIsWPSInitial = " + wpsInitial);
        return wpsInitial;
    }

    /** Is Wps Initial Second */
    public boolean isWpsInitialSecond() {
        CameraLogger.logTrace("mIsWPSInitial = " + wpsInitialSecond);
        return wpsInitialSecond;
    }

    public int getDefaultBitrate() {
        int defaultBitrare = -1;
        // Bitrate information source is resolution
        NetworkController networkController = NetworkController.getInstance();
        CameraLogger.logTrace("Width = " + networkController.getResolutionWidth());
        String width = String.valueOf(networkController.getResolutionWidth());
        // The width is compared as a string. 1920 gives 3000, 1280 gives 2000, and 720 or 640
        // gives 1000. Any other width, including 0, keeps -1 and logs a warning.
        if ("1920".equals(width)) {
            defaultBitrare = 3000;
        } else if ("1280".equals(width)) {
            defaultBitrare = 2000;
        } else if ("720".equals(width) || "640".equals(width)) {
            defaultBitrare = 1000;
        } else {
            CameraLogger.logWarn("Invalid resolution.");
        }
        CameraLogger.logTrace("width:" + width + " defaultBitrare:" + defaultBitrare);
        return defaultBitrare;
    }

    public String getCameraTalkTutorialChecked() {
        String tutorialChecked = "0";
        // The string "0" is returned when the row is missing or any caught error occurs. The same
        // rule applies to the other tutorial and warning flags below.
        try {
            tutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "camera_talk_tutorial_checked", "0");
            CameraLogger.logTrace("tutorialChecked : " + tutorialChecked);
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

    public String getNightVisionTutorialChecked() {
        String tutorialChecked = "0";
        try {
            tutorialChecked = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "camera_night_vision_tutorial_checked", "0");
            CameraLogger.logTrace("tutorialChecked : " + tutorialChecked);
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

    public String getPirWarningDoNotShow() {
        String doNotNotifyFlag = "0";
        try {
            doNotNotifyFlag = SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "pir_warning_do_not_show_checked", "0");
            CameraLogger.logTrace("doNotShow : " + doNotNotifyFlag);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return doNotNotifyFlag;
    }

    private int tempUnit;
    private boolean deviceAvailable;
    private boolean aNotifyFlag;
    private List<SettingItem> itemListA = null;
    private int num4Live;
    private String currentTarget;
    private List<DeviceInfo> allModels = null;
    private boolean cameraModelCode = false;
    private int kmodeVideo;
    private boolean autoConnect2 = false;
    private boolean storeActive;
    private int writeLimit;
    private int indexF = -1;
    private int backupIndex = 0;
    String registerError;
    String appendError;
    private int counterA;
    private int shutterStatus;
    int counterB = 0;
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
            return GeneralSettingUtility.getString(ModelInterface.getInstance().getAppContext().getContentResolver(), "notice_forecast_expire_time_xml", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getNoticeForecastExpireTimeDb() {
        try {
            return GeneralSettingUtility.getString(ModelInterface.getInstance().getAppContext().getContentResolver(), "notice_forecast_expire_time_db", "");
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
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] entries = getCameraArray(baseViannaId);
        if (entries.length > 0) {
            for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo entry : entries) {
                if (entry != null && entry.getCameraNo() == cameraNo) {
                    return entry.getDeviceKind();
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
        CameraLogger.logDebug("setCountryRegion Result:" + SecurityBaseInfoUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), bsNumber, "country_region", String.valueOf(regionResolver.codeForIndex(countryIndex))));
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
        settingsStore.putValueForBaseStation(smartPhoneListFlat, CacheCategory.SMART_PHONE_LIST, json.toString());
    }

    public void saveNetworkIpSetting(String key, JSONObject json) {
        settingsStore.putValueForBaseStation(key, CacheCategory.NETWORK_IP_SETTING, json.toString());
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
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo entry = findCameraByIndex(baseViannaId, cameraNo);
        if (entry != null) {
            return entry.getPresetPositions();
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


    private boolean flagAB = false;
    private boolean cpActive = false;

    private boolean connected2 = false;

    private boolean dfActive = false;
    private boolean changedFlag = false;


    private int authState;
    private List<NamedStrings> cameraList3;
    private String activeId;

    private boolean isEnabledFlag = false;
    private boolean crActive = false;

    private boolean dhActive = false;

    private boolean dpActive = false;
    private boolean dkActive = false;
    private boolean drActive = false;
    private boolean dlActive = false;
    private boolean doActive = true;
    private int camera2ndNumber;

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
        for(com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera: getCameraArray(getBaseVianaId())) {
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
                com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameras = getCameraArray(baseInfo.getBaseVianaId());
                if(cameras != null) {
                    for(com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera: cameras) {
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
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo selectedCamera = findCameraByIndex(getBaseViannaId(), getSelectedCameraNumber());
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

    private static final String PREF_KEY_SMARTPHONE_NAME = "smartphone_name";
    private static final String PREF_KEY_REMOTE_ACCESS_MODE = "kakin_remote_access_mode";
    private static ArrayList<Integer> cachedIds;
    private String serverUrl;
    private int remoteAccessMode;
    private int servicePlan;
    private int paymentOverdueDisp;
    private boolean enabled;
    String selectedKey;
    private List<SettingItem> settingItemList = null;
    private List<SettingItem> extraSettingItems = null;
    private List<SettingItem> cameraItemList = null;
    private List<SettingItem> detailItemList = null;
    private List<SettingItem> favoriteCameras = null;
    private boolean isSet = false;
    private boolean forceUpdate = false;
    private boolean requestPending = false;
    private boolean paused = false;
    /**
     * The annotation silences the lint suggestion to replace this Integer-keyed map with a
     * SparseArray.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> numberMap = new HashMap<>();
    private int firstCounter = 0;
    private int secondCounter = 0;
    private List<Object> previousDeviceList = null;
    private boolean topListUpdated = false;

    public static String dateTimeToDisplayString(Date date, boolean unmasked) {
        Context context = ModelInterface.getInstance().getAppContext();
        if (context == null) {
            CameraLogger.logError("time2DisplayString context is null");
            return "";
        }
        DateFormat dateFormat = DateFormat.getDateInstance();
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        String text = dateFormat.format(date) + " " + timeFormat.format(date);
        // When masked, every character other than separators becomes '#'
        return !unmasked ? text.replaceAll("[^-()/:,\\.\\s]", "#") : text;
    }

    /**
     * Bitrates of 3000 and above are never treated as non-default. Below that, any value unequal
     * to getDefaultBitrate() counts as non-default.
     */
    private boolean isNonDefaultBitrate(int bitrate) {
        boolean result = false;
        if (bitrate >= 3000) {
            return false;
        }
        return getDefaultBitrate() != bitrate ? true : result;
    }

    /**
     * 2000 and any unlisted bitrate both return 40. Only the unlisted case logs a warning.
     */
    private int getFallbackSegmentCount(int bitrate) {
        if (2000 != bitrate) {
            if (1000 == bitrate) {
                return 8;
            }
            if (512 == bitrate) {
                return 2;
            }
            if (256 == bitrate) {
                return 2;
            }
            if (128 == bitrate) {
                return 1;
            }
            CameraLogger.logWarning("unexpected bitrate. bitrate = " + bitrate);
        }
        return 40;
    }

    /**
     * 2000 and any unlisted bitrate both return 12. Only the unlisted case logs a warning.
     */
    private int getFallbackFrameRate(int bitrate) {
        if (2000 != bitrate) {
            if (1000 == bitrate) {
                return 6;
            }
            if (512 == bitrate) {
                return 3;
            }
            if (256 == bitrate) {
                return 3;
            }
            if (128 == bitrate) {
                return 1;
            }
            CameraLogger.logWarning("unexpected bitrate. bitrate = " + bitrate);
        }
        return 12;
    }

    /**
     * 2000 and any unlisted bitrate both return 8. Only the unlisted case logs a warning.
     */
    private int getFallbackKeyFrameRate(int bitrate) {
        if (2000 != bitrate) {
            if (1000 == bitrate) {
                return 4;
            }
            if (512 == bitrate) {
                return 2;
            }
            if (256 == bitrate) {
                return 2;
            }
            if (128 == bitrate) {
                return 1;
            }
            CameraLogger.logWarning("unexpected bitrate. bitrate = " + bitrate);
        }
        return 8;
    }

    /**
     * Tests bit 0; hasFlag4 tests bit 2.
     */
    private boolean hasFlag1(int flags) {
        return (flags & 1) != 0;
    }

    private boolean hasFlag4(int flags) {
        return (flags & 4) != 0;
    }

    private boolean checkFeatureSupport(int value) {
        return isFunctionSupported(value);
    }

    /**
     * Without a context this falls back to 24-hour format.
     */
    public static boolean is24Hour() {
        Context context = ModelInterface.getInstance().getAppContext();
        if (context != null) {
            return android.text.format.DateFormat.is24HourFormat(context);
        }
        return true;
    }

    // Formats minutes as "HH:MM".
    public static String minutesToTimeString(int minutes) {
        return String.format("%1$02d", Integer.valueOf(minutes / 60)) + ":" + String.format("%1$02d", Integer.valueOf(minutes % 60));
    }

    /**
     * The segment count depends on both the bitrate and on whether it differs from the default. At
     * 1000, a non-default bitrate gives 8 segments and a default one gives 4. Any value of 3000 or
     * more always takes the default branch and gives 1.
     */
    private int getSegmentCount(int bitrate) {
        boolean nonDefault = isNonDefaultBitrate(bitrate);
        int result = 1;
        StringBuilder builder;
        if (!nonDefault) {
            if (3000 <= bitrate) {
                return result;
            }
            if (2000 == bitrate) {
                return 2;
            }
            if (1000 == bitrate) {
                return 4;
            }
            if (512 == bitrate) {
                return 2;
            }
            if (256 == bitrate) {
                return 2;
            }
            if (128 == bitrate) {
                return 2;
            }
            builder = new StringBuilder();
        } else {
            if (2000 == bitrate) {
                return 2;
            }
            if (1000 == bitrate) {
                return 8;
            }
            if (512 == bitrate || 256 == bitrate || 128 == bitrate) {
                return 4;
            }
            builder = new StringBuilder();
        }
        CameraLogger.logWarning(builder.append("unexpected bitrate. bitrate = ").append(bitrate)
                .toString());
        return result;
    }

    /**
     * Frame rate follows the same split as getSegmentCount. At 2000, a non-default bitrate gives
     * 24 and a default one gives 12. A value of 3000 or more, or any unlisted value, gives 25.
     */
    private int getFrameRate(int bitrate) {
        boolean nonDefault = isNonDefaultBitrate(bitrate);
        int result = 12;
        StringBuilder builder;
        if (!nonDefault) {
            if (3000 <= bitrate) {
                return 25;
            }
            if (2000 == bitrate) {
                return result;
            }
            if (1000 == bitrate) {
                return 6;
            }
            if (512 == bitrate || 256 == bitrate || 128 == bitrate) {
                return 3;
            }
            builder = new StringBuilder();
        } else {
            if (2000 == bitrate) {
                result = 24;
                return result;
            }
            if (1000 == bitrate) {
                return result;
            }
            if (512 == bitrate) {
                return 6;
            }
            if (256 == bitrate) {
                return 6;
            }
            if (128 == bitrate) {
                return 6;
            }
            builder = new StringBuilder();
        }
        CameraLogger.logWarning(builder.append("unexpected bitrate. bitrate = ").append(bitrate)
                .toString());
        return 25;
    }

    /**
     * Key frame rate mirrors getFrameRate. At 2000, a non-default bitrate gives 16 and a default
     * one gives 8. A value of 3000 or more, or any unlisted value, gives 15.
     */
    private int getKeyFrameRate(int bitrate) {
        boolean nonDefault = isNonDefaultBitrate(bitrate);
        int result = 8;
        StringBuilder builder;
        if (!nonDefault) {
            if (3000 <= bitrate) {
                return 15;
            }
            if (2000 == bitrate) {
                return result;
            }
            if (1000 == bitrate) {
                return 4;
            }
            if (512 == bitrate || 256 == bitrate || 128 == bitrate) {
                return 2;
            }
            builder = new StringBuilder();
        } else {
            if (2000 == bitrate) {
                result = 16;
                return result;
            }
            if (1000 == bitrate) {
                return result;
            }
            if (512 == bitrate) {
                return 4;
            }
            if (256 == bitrate) {
                return 4;
            }
            if (128 == bitrate) {
                return 4;
            }
            builder = new StringBuilder();
        }
        CameraLogger.logWarning(builder.append("unexpected bitrate. bitrate = ").append(bitrate)
                .toString());
        return 15;
    }

    public static String dateStringToDisplay(String text, boolean unmasked) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            CameraLogger.logError("date2DisplayString parse error : " + text);
            date = new Date();
            unmasked = false;
        }
        return formatDateFollowOs(date, unmasked);
    }

    public static String dateToDisplayString(Date date, boolean unmasked) {
        Context context = ModelInterface.getInstance().getAppContext();
        if (context == null) {
            CameraLogger.logError("date2DisplayString context is null");
            return "";
        }
        String text = "" + android.text.format.DateFormat.getDateFormat(context).format(date);
        // Masking keeps only separators. For example, "12:30" becomes "##:##".
        return !unmasked ? text.replaceAll("[^-()/:,\\.\\s]", "#") : text;
    }

    /**
     * Creation is lazy under the class lock. The returned list is the shared instance, and
     * callers' changes to it are not synchronized here.
     */
    public static synchronized ArrayList<Integer> getCachedIds() {
        if (cachedIds == null) {
            cachedIds = new ArrayList<>();
            return cachedIds;
        }
        return cachedIds;
    }

    public static String dateTimeStringToDisplay(String text, boolean unmasked) {
        Date date;
        try {
            // This parses with the device default locale, while dateTimeStringToTimeDisplay uses
            // Locale.US for the same pattern.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            CameraLogger.logError("date2DisplayString parse error : " + text);
            date = new Date();
            unmasked = false;
        }
        return dateTimeToDisplayString(date, unmasked);
    }

    public static String formatDateFollowOs(Date date, boolean unmasked) {
        if (ModelInterface.getInstance().getAppContext() == null) {
            CameraLogger.logError("date2DisplayString context is null");
            return "";
        }
        CameraLogger.logTrace("formatDateFollowOS local = " + Locale.getDefault());
        // Japanese locale uses the long date style, others the medium one
        String text = "" + DateFormat.getDateInstance(Locale.getDefault().getCountry().equals(Locale.JAPAN.getCountry())
                ? 1 : 2).format(date);
        return !unmasked ? text.replaceAll("[^-()/:,\\.\\s]", "#") : text;
    }

    /**
     * A code is read only when result is 9000 and a data object is present. A missing field
     * defaults to "0", and a non-numeric one also gives 0, so 0 means no code.
     */
    public static int getLmsErrorCode(JSONObject response) {
        if (response != null && response.optInt("result") == 9000) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                String code = data.optString("LMSErrorCode", "0");
                try {
                    return Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    CameraLogger.logError("parse error LMS_ERROR_CODE > " + code);
                    return 0;
                }
            }
        }
        return 0;
    }

    public static String timeStringToDisplay(String text, boolean unmasked) {
        Date date;
        try {
            date = new SimpleDateFormat("HH:mm", Locale.US).parse(text);
        } catch (ParseException e) {
            CameraLogger.logError("time2DisplayString parse error : " + text);
            date = new Date();
            unmasked = false;
        }
        return timeToDisplayString(date, unmasked);
    }

    public static String timeToDisplayString(Date date, boolean unmasked) {
        Context context = ModelInterface.getInstance().getAppContext();
        if (context == null) {
            CameraLogger.logError("time2DisplayString context is null");
            return "";
        }
        String text = android.text.format.DateFormat.getTimeFormat(context).format(date);
        return !unmasked ? text.replaceAll("[^-()/:,\\.\\s]", "#") : text;
    }

    public static String dateTimeStringToTimeDisplay(String text, boolean unmasked) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            CameraLogger.logError("date2DisplayTimeString parse error : " + text);
            date = new Date();
            unmasked = false;
        }
        return timeToDisplayString(date, unmasked);
    }

    public static String localDateTimeStringToTimeDisplay(String text, boolean unmasked) {
        Date date;
        try {
            // No locale is given, so the device default locale is used for parsing.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            CameraLogger.logError("date2DisplayTimeString parse error : " + text);
            date = new Date();
            unmasked = false;
        }
        return timeToDisplayString(date, unmasked);
    }

    /**
     * The first-minute timers apply only when LimitTimerReStart is explicitly false and the base
     * information exists. A missing extra, true, or no base info gives the plain relay timer.
     */
    private TIMER_TYPE getRelayTimerType() {
        Boolean restart = (Boolean) getExtra("LimitTimerReStart");
        if (restart != null && !restart) {
            BaseInformation info = getInstance().getBaseInformation(getBaseViannaId());
            if (info != null) {
                int areaCode = info.getAreaCode();
                // USA, C and JP get the two-minute first timer. Every other area code gets one
                // minute.
                if (areaCode != AREA_CODE.USA.getCode() && areaCode != AREA_CODE.C.getCode() && areaCode != AREA_CODE.JP.getCode()) {
                    return TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_1MIN;
                }
                return TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_2MIN;
            }
        }
        return TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER;
    }

    /**
     * Colons are stripped and letters lowercased before encoding. "AA:BB" and "aa:bb" therefore
     * produce the same hash.
     */
    private static String getEncodedOwnMacAddress() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String macAddress = ModelInterface.getInstance().getOwnMacAddress().replaceAll(":", "").toLowerCase(Locale.US);
        String encoded = encodeBytes(macAddress.getBytes("US-ASCII"));
        CameraLogger.logTrace("Own mac address = " + macAddress);
        CameraLogger.logTrace("Encoded by ASCII. result = " + encoded);
        return hashString(encoded);
    }

    /**
     * The unit is cleared by storing an empty string, not by removing the key.
     */
    private boolean clearTemperatureUnit() {
        return SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext()
                .getContentResolver(), "hdcam_temperature_unit", "");
    }

    private String getTodayString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * The first slot alone is checked. An empty array or a null first slot gives -1, even if later
     * slots hold cameras.
     */
    private void selectFirstCamera() {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameras = getCameraArray(getBaseNumberString(getSelectedBaseNumber()));
        setCameraNumber(cameras.length > 0 && cameras[0] != null ? cameras[0].getCameraNumber() : -1);
    }

    /**
     * A base is available only when it is connected and has no firmware update status. With
     * checkCameraState set, it also needs at least one camera whose state is not 1.
     */
    private boolean isBaseAvailable(String baseId, boolean checkCameraState) {
        FirmwareUpdateManager updateManager = FirmwareUpdateManager.getInstance();
        boolean available;
        if (NetworkController.getInstance().isBaseConnected(baseId) && updateManager.getStatus(baseId) == null) {
            available = true;
        } else {
            available = false;
        }
        if (available && checkCameraState) {
            for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera : getCameraArray(baseId)) {
                if (camera != null && camera.getState() != 1) {
                    return true;
                }
            }
            return false;
        }
        return available;
    }

    /**
     * The current selection is kept only when skipInactive is set, baseId is the current base, and
     * the selected camera exists with a state other than 1. Otherwise the in-use number is reset
     * to -1 and the first eligible camera wins. If no camera qualifies, it stays -1.
     */
    private void selectInUseCamera(String baseId, boolean skipInactive) {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo selected;
        int cameraNumber;
        if (!skipInactive || !TextUtils.equals(baseId, getBaseViannaId()) || (selected = findCameraByIndex(baseId, getSelectedCameraNumber())) == null || selected.getState() == 1) {
            setInUseCameraNo(-1);
            com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameras = getCameraArray(baseId);
            if (cameras.length > 0) {
                for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera : cameras) {
                    // Without skipInactive, any non-null slot qualifies. With skipInactive, the
                    // camera's state must also differ from 1.
                    if (!skipInactive && camera != null || skipInactive && camera != null && camera.getState() != 1) {
                        cameraNumber = camera.getCameraNumber();
                        setInUseCameraNo(cameraNumber);
                        return;
                    }
                }
                return;
            }
            return;
        }
        cameraNumber = selected.getCameraNumber();
        setInUseCameraNo(cameraNumber);
    }

    /**
     * Servers 5 and 6 share one rule: true only for USA or C places. Any other server id is logged
     * and gives false.
     */
    private boolean isEnableAGByForwardingPlace(int serverId, int place) {
        CameraLogger.logTrace("isEnableAGByForwardingPlace server " + serverId + " place " + place);
        boolean result = true;
        switch (serverId) {
            case 5:
                if (place != AREA_CODE.USA.getCode()) {
                    if (place == AREA_CODE.C.getCode()) {
                        return true;
                    }
                    result = false;
                }
                return result;
            case 6:
                if (place != AREA_CODE.USA.getCode()) {
                    if (place == AREA_CODE.C.getCode()) {
                        return true;
                    }
                    result = false;
                }
                return result;
            default:
                CameraLogger.logError("serverId error:serverId=" + serverId);
                return false;
        }
    }

    public static String displayDateTime(String text) {
        return formatDateTimeString(text, true);
    }

    public static String displayTime(String text) {
        return timeStringToDisplay(text, true);
    }

    /**
     * A parse failure returns the current time, which the caller cannot tell apart from a real
     * value.
     */
    public static Date parseDateTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            CameraLogger.logError("timeString2DateClass parse error : " + text);
            return new Date();
        }
    }

    /**
     * Any failure, including a missing context, reads as 0, meaning no functions enabled.
     */
    public int getEnableFunctions(int baseNo) {
        ModelInterface mi = ModelInterface.getInstance();
        try {
            return SecurityBaseInfoUtility.getInt(mi.getAppContext().getContentResolver(), baseNo,
                    "enable_functions", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getServerName() {
        return ipAddress;
    }

    public void setLabel(String label) {
        detailText = label;
    }

    public void setLocked(boolean locked) {
        isSet = locked;
    }

    public String getServerPath() {
        return activeId;
    }

    public void setVisible(boolean visible) {
        isDefault = visible;
    }

    /******************************************************************************
     *  　概要：対応する状態の有無を取得する。
     *  引数1：対応する状態
     *  戻り値：有無
     ******************************************************************************/
    public boolean hasFlagSet(int flag) {
        return (flag & getConnectionState()) != 0;
    }

    /******************************************************************************
     *  　概要：deviceIdに対応する端末情報を取得する。
     *  引数1：ユニットID
     ******************************************************************************/
    public ServerEntry getUnitInfo(String id) {
        return networkClient.findDevice(id);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * The value is written under the current base number. Any failure is printed and swallowed.
     */
    public void setRegionCode(int regionCode) {
        ModelInterface mi = ModelInterface.getInstance();
        int baseNo = getCurrentBaseNo();

        try {
            SecurityBaseInfoUtility.setInt(mi.getAppContext().getContentResolver(), baseNo, "region", regionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Only the stored setting is written. The field returned by getRemoteAccessMode is not changed
     * here, and write failures are only printed.
     */
    public void setRemoteAccessMode(int kakinRemoteAccessMode) {
        CameraLogger.logTrace("setRemoteAccessMode() flg=" + kakinRemoteAccessMode);
        try {
            SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), PREF_KEY_REMOTE_ACCESS_MODE, kakinRemoteAccessMode);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }
    }

    public void setSmartphoneName(String smartphoneName) {
        CameraLogger.logTrace("smartphoneName : " + smartphoneName);
        try {
            SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), PREF_KEY_SMARTPHONE_NAME, smartphoneName);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getServicePlan() {
        return servicePlan;
    }

    /**
     * Only the stored value for the current base is written. The field returned by getServicePlan
     * is left unchanged.
     */
    public void setServicePlan(int servicePlan) {
        ModelInterface mi = ModelInterface.getInstance();
        int baseNo = getCurrentBaseNo();

        try {
            SecurityBaseInfoUtility.setInt(mi.getAppContext().getContentResolver(), baseNo, "service_plan", servicePlan);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The selected base is made the current connected base before its flag is stored as 1 or 0.
     * Unlike the sibling setters, exceptions here propagate.
     */
    public void setAutoLogin(boolean isAutoLogin) {
        ContentResolver contentResolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        int baseNoForOperation = getSelectedBaseNumber();
        setCurrentConnectedBase(baseNoForOperation);
        SecurityBaseInfoUtility.setInt(contentResolver, baseNoForOperation, "auto_login", isAutoLogin ? 1 : 0);
        CameraLogger.logTrace("[AutoLogin]Setting is " + (isAutoLogin ? 1 : 0));
    }

    public int getPaymentOverdueDisp() {
        return paymentOverdueDisp;
    }

    /**
     * 機能：ベースユニットViannaID取得
     *
     * @param baseViannaId IDString
     * @return ベースユニットID
     */
    public int getBaseVianaId(String baseViannaId) {
        int baseVianaId = 0;
        CameraLogger.logTrace("baseVianaId:" + baseViannaId + ")");
        ModelInterface mi = ModelInterface.getInstance();
        try {
            baseVianaId = SecurityBaseInfoUtility.queryBaseNumber(mi.getAppContext().getContentResolver(), baseViannaId);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        } catch (CursorIndexOutOfBoundsException cioobe) {
            cioobe.printStackTrace();
        }

        return baseVianaId;
    }

    /**
     * Only the stored value for the current base is written. getPaymentOverdueDisp still returns
     * the field.
     */
    public void setPaymentOverdueDisp(int paymentOverdueDisp) {
        ModelInterface mi = ModelInterface.getInstance();
        int baseNo = getCurrentBaseNo();
        try {
            SecurityBaseInfoUtility.setInt(mi.getAppContext().getContentResolver(), baseNo, "payment_overdue_disp", paymentOverdueDisp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private int pendingCount;
    private int cameraFallCount;
    private boolean enabled2;
    public Map<String, Object> valueMap = new HashMap<>();
    private List<SettingItem> baseUnits2 = null;
    private List<SettingItem> sensorGroupList = null;
    private List<SettingItem> deviceGroupList = null;
    private SecuritySettings securitySettings = null;
    private boolean remoteModeOff = false;
    private List<Object> alertItems = null;
    private String baseModel = null;
    private String fwVersion = null;
    private SparseIntArray cameraStates = new SparseIntArray();
    private List<Object> primaryDevices = null;
    private List<Object> secondaryDevices = null;
    private int lastBaseNumber = -1;
    private final Object primaryRequest = new Object();
    private final Object secondaryRequest = new Object();
    private String lastBaseVianaId = "";
    private String fwMode = null;
    private String fwRegion = null;
    private String fwSerial = null;
    private int alertCount;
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
        CameraSettings repo = getInstance();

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

    public void setBaseUnits(List<BaseUnitData> baseUnits) {
        this.baseUnits.clear();
        if (baseUnits != null) {
            this.baseUnits.addAll(baseUnits);
        }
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
        int autoLoginSetting = SecurityBaseInfoUtility.getInt(resolver, baseNumber, "auto_login", 1);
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
        ExtDeviceInfoEntry entry = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfo(ModelInterface.getInstance()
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
            String settings = settingsStore.getValueWithoutMac(cameraId, index, CacheCategory.CAMERA_SETTINGS);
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
                    + SecurityExtDeviceInfoUtility.setIntColumn(ModelInterface.getInstance().getAppContext()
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
        settingsStore.putValueForBaseStation(baseId, CacheCategory.CAMERA_INFORMATION, info.toString());
        BaseInfoUpdater.getInstance().updateBase(baseId);
        BaseInfoUpdater.getInstance().updateCameras(baseId);
        // Cloud registration happens only for bases with a non-empty account id.
        if (hasAccountId(baseId)) {
            com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameras = getCameraArray(baseId);
            if (cameras != null) {
                for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera : cameras) {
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
        SecurityBaseInfoUtility.initAllSecurityBaseInfo(appContext.getContentResolver());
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

    private int selectedNumber;
    private boolean restartPending;
    private JSONObject cameraInfoJson;
    private int sharedCount;
    private boolean notifyFlag;
    private boolean optionEnabled;
    private List<SettingItem> primaryList = null;
    private List<SettingItem> secondaryList = null;
    private SparseIntArray bitrateMap = new SparseIntArray();
    private List<DeviceInfo> pairedBases = null;
    private List<DeviceInfo> pairedCameras = null;
    private List<DeviceInfo> pairedGroups = null;
    private int registeredCount = 0;
    private boolean waitingFirmware = false;
    private int lastSelectedBase = -1;
    private boolean rebooting = false;
    private boolean ready = false;
    /**
     * -1 means no HD camera is in the connection. getHdCameraInfo and disconnectHdCamera rely on
     * this value.
     */
    private int hdCameraNo = -1;
    private boolean serialChecked = false;
    private boolean modelChecked = false;
    private int completedCount = 0;
    private boolean syncing = false;
    private boolean cancelled = false;
    private boolean deleting = false;
    private boolean autoConnectRetry = false;
    private boolean cameraPresent = false;
    private boolean baseChanged = false;
    private int displayMode = 1;
    private int previousBaseNo = -1;
    private boolean pendingReload = false;
    private boolean pendingSync = false;
    private boolean pendingReset = false;
    private String primaryText = "";
    private String secondaryText = "";
    private boolean autoUpdate = true;
    private JSONObject extraJson = null;
    private String activeSsid = "";
    private boolean targetActive = false;
    private int messageCount = 0;
    private boolean loaded = false;
    private CALL_RET_VAL lastCallResult = CALL_RET_VAL.OK;
    private boolean hdCameraReady = false;
    private boolean wifiReady = false;
    private String lastMessage = null;
    private String[] messageArgs = null;
    private String lastEventId = null;
    private int cameraSlot;

    
    /**
     * Rebuilds the stored rows for one base from the "cameraArray" payload. The delete runs with
     * the complete list of camera numbers before any merge, so it sees every camera in the
     * payload. A missing "cameraArray" or a non-object entry throws JSONException, which is logged
     * and ends the method. If that happens during the first loop, nothing is deleted or merged. An
     * empty array still calls the delete, with zero numbers.
     */
    public void mergeCameraInfo(String tag, JSONObject jsonObject) {
		PirReactionTable table = new PirReactionTable();

		ContentResolver contentResolver = ModelInterface.getInstance().getAppContext().getContentResolver();
		try {
			List<Integer> cameraNoList = new ArrayList<Integer>();
			JSONArray cameraJsonArray = jsonObject.getJSONArray("cameraArray");
			for (int i = 0; i < cameraJsonArray.length(); i++) {
				JSONObject cameraInfo = cameraJsonArray.getJSONObject(i);
				String cameraNo = cameraInfo.optString("cameraNo");
				// Every entry needs a numeric "cameraNo". optString gives "" when the key is
				// absent, and Integer.valueOf then throws NumberFormatException, which the
				// JSONException handler below does not catch.
				cameraNoList.add(Integer.valueOf(cameraNo));
			}
			int delCnt = table.deleteDeregistrations(contentResolver, this.getBaseNumber(tag), cameraNoList.toArray(new Integer[0]));
			CameraLogger.logTrace("deleteDeregistration result count " + delCnt);

			for (int i = 0; i < cameraJsonArray.length(); i++) {
				JSONObject cameraInfo = cameraJsonArray.getJSONObject(i);
				PirReactionRecord pirRecord = new PirReactionRecord();
				pirRecord.setBaseNumber(this.getBaseNumber(tag));
				// optInt yields 0 for a missing or non-numeric "cameraNo". This differs from the
				// parse in the first loop, which throws instead.
				pirRecord.setCameraNumber(cameraInfo.optInt("cameraNo"));
				boolean result = table.mergeRecord(contentResolver, pirRecord.getBaseNumber(), pirRecord.getCameraNumber(), pirRecord);
				CameraLogger.logTrace("merge baseNumber=" + pirRecord.getBaseNumber() + "/cameraNumber=" + pirRecord.getCameraNumber() + ". result is " + result);
			}

		} catch (JSONException e) {
			CameraLogger.logTrace("setCameraInfoRecode JSONException." + e.getMessage());
		}

	}

	public void setPrimaryList(List<SettingItem> itemList) {
        this.primaryList = itemList;
    }
    public void setOnline(boolean online) {
        this.online = online;
    }
    
    public void setTargetState(boolean targetActive, String ssid) {
		this.targetActive = targetActive;
		activeSsid = ssid;
	}

    public boolean hasCameraInBase(int cameraNo, String baseNumber) {
        BaseInformation info = getBaseInformationData(baseNumber);
        // A base without stored information has no cameras. Otherwise both the forwarding-place
        // check and the function-flag check must pass.
        if (info == null) {
            return false;
        }
        return (isAgEnabledForPlace(cameraNo, info.getForwardingPlace()) && hasFlagBit1(info.getEnableFunctions()));
    }
    
    public boolean isCameraFlagSet(String baseNumber, int cameraNo) {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameras = getCameraArray(baseNumber);
        if (cameras != null) {
            for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo info : cameras) {
                if (info.getCameraNo() == cameraNo) {
                    return info.isFirmwareUpdate();
                }
            }
        }
        // A null camera array, or no camera with this number, gives false.
        return false;
    }

    public int getHdCount() {
        return hdCount;
    }

    public int getSharedCount() {
        return sharedCount;
    }

    public int getRegisteredCount() {
        return registeredCount;
    }

    public String[] getPrimaryEntries() {
        BaseInfoEntry entry = SecurityBaseInfoUtility.readSecurityBaseInfo(ModelInterface.getInstance()
                .getAppContext().getContentResolver(), getCurrentBaseNo(), new BaseInfoEntry());
        // Always returns five elements, in order 1 to 5, read for the base that getCurrentBaseNo
        // returns.
        return new String[]{entry.telephoneName1, entry.telephoneName2, entry.telephoneName3, entry.telephoneName4, entry.telephoneName5};
    }

    public String[] getSecondaryEntries() {
        BaseInfoEntry entry = SecurityBaseInfoUtility.readSecurityBaseInfo(ModelInterface.getInstance()
                .getAppContext().getContentResolver(), getCurrentBaseNo(), new BaseInfoEntry());
        return new String[]{entry.telephoneNumber1, entry.telephoneNumber2, entry.telephoneNumber3, entry.telephoneNumber4, entry.telephoneNumber5};
    }

    /*
     * Moves to the screen that fits the current connection mode after a disconnection.
     */
    public void handleDisconnection() {
        ViewManager viewManager = ViewManager.getInstance();
        ScreenId screenId;
        // Each connection mode leads to a different exit. Mode 1 only reports -3 and keeps the
        // current screen. Modes 2 and 4 prepare the exit before sending the disconnect event, then
        // show EXIT_HMDECT. Mode 3 sends the event without a screen change. Any other mode returns
        // to the top screen.
        switch (NetworkController.getInstance().getConnectionMode()) {
            case 0:
                screenId = ScreenId.START_HOME;
                break;
            case 1:
                getInstance().notifyResult(-3);
                return;
            case 2:
            case 4:
                viewManager.prepareExit();
                viewManager.sendEvent(UiEvent.DISCONNECT);
                screenId = ScreenId.EXIT_HMDECT;
                break;
            case 3:
                viewManager.sendEvent(UiEvent.DISCONNECT);
                return;
            default:
                viewManager.changeScreen(ScreenId.START_HOME);
                return;
        }
        viewManager.changeScreen(screenId);
    }

    public boolean isHdCameraReady() {
        return hdCameraReady;
    }
    public boolean isWaitingFirmware() {
        // The non-short-circuit | always queries the timer, even when waitingFirmware is already
        // true.
        return ModelInterface.getInstance().isTimerStart(TIMER_TYPE.SETTING_WAIT_FW_END) | waitingFirmware;
    }
    public boolean isAppForeground() {
    	Context context = ModelInterface.getInstance().getAppContext();
    	if (context == null) {
    		CameraLogger.logTrace("context is null!");
    		return false;
    	}
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if(runningAppProcesses != null){
            for(ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses){
                // Only the first process with this package name decides the result. A null list,
                // or no matching process, counts as not foreground.
                if(runningAppProcess.processName.equals(MyApplication.getInstance().getPackageName())){
                    if(runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        CameraLogger.logTrace("App:Foreground");
                        return true;
                    }
                    else {
                        CameraLogger.logTrace("App:Background");
                        return false;
                    }
                }
            }
        }
        CameraLogger.logTrace("App:None");
        return false;
    }
    @Deprecated
    public int getLastSelectedBase() {
        return lastSelectedBase;
    }
    public boolean isWifiReady() {
        return wifiReady;
    }
    public boolean isConnectedFlag() {
        return connectedFlag;
    }
    public int getBindState() {
        return bindState;
    }
    public boolean isRebooting() {
        return rebooting;
    }
    @Deprecated
    public int getHdCameraNo() {
        CameraLogger.logTrace("HD camera in the connection is " + hdCameraNo + ".");
        return hdCameraNo;
    }
    @Deprecated
    public void disconnectHdCamera() {
        hdCameraNo = -1;
        NetworkController.getInstance().setConnectionActive(false);
        CameraLogger.logInfo("HD camera disconnected.");
    }
    @Deprecated
    public ExtDeviceInfoEntry getHdCameraInfo() {
        // Returns null while no HD camera is connected. Each call to getHdCameraNo logs a trace
        // line, so this logs twice.
        if (getHdCameraNo() == -1) return null;
        return SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoById(
                ModelInterface.getInstance().getAppContext().getContentResolver(), getHdCameraNo());
    }
    
    /*
     * This method gets the count of HD camera that have already been added.
     * @return The count of HD camera is returned.
     */
    public int countHdCameras() {
        int count = SecurityExtDeviceInfoUtility.getDeviceCount(
                ModelInterface.getInstance().getAppContext().getContentResolver(), false, 1);
        CameraLogger.logTrace( "HD Camera Count = "+ count);
        return count;
    }

    /*
     * This method checks whether HD camera has already been added or not.
     * @return Returns true if at least one camera has already been added. Returns false otherwise.
     */
    public boolean hasHdCameras() {

        return countHdCameras()>0;
    }

    /*
     * This method gets the count of HD camera that are connected.
     * @return The count of HD camera is returned.
     */
    public int countHdCamerasConnected() {
        // The same query as countHdCameras, with true in place of false.
        int count = SecurityExtDeviceInfoUtility.getDeviceCount(
                ModelInterface.getInstance().getAppContext().getContentResolver(), true, 1);
        CameraLogger.logTrace( "HD Camera Count = "+ count);
        return count;
    }
    
    /*
     * This method checks whether any HD camera is connected or not.
     * @return Returns true if at least one camera is connected.
     */
    public boolean hasConnectedHdCameras() {
        return countHdCamerasConnected()>0;
    }

    /*
     * If no base info exists and an HD camera exists, this method returns true.
     */
    public boolean needsBaseSetup() {
        ModelInterface mi = ModelInterface.getInstance();
        // The base count is checked first, and && skips the HD camera query whenever any base info
        // exists.
        return mi.getBaseInfoCount(true) == 0 && hasHdCameras();
    }
    
    /*
     * Gets the DeviceNames of HdCamera
     * @return The list of DeviceNames of HdCamera is returned.
     */
    public List<String> getNetworkNames() {
        return networkClient.getLocations();
    }
    
    /*
     * Gets the server information of HD camera.
     * @return The server information (instance of {@link ServerEntry} ) of HD camera is returned.
     */
    public ServerEntry getNetworkInfo() {
        return networkClient.getSelectedDevice();
    }

    public String getInUseVianaId() {
        String baseVianaId = getBaseNumberString(getInUseBaseNo());
        CameraLogger.logTrace("baseVianaId:" + baseVianaId);
        return baseVianaId;
    }

    public int getInUseBaseNo() {
        CameraLogger.logInfo("In use base no is " + inUseBaseNo);
        return inUseBaseNo;
    }

    public int getInUseCameraNo() {
        CameraLogger.logInfo("In use camera no is " + inUseCameraNo);
        return inUseCameraNo;
    }

    /*
     *  Applies the user selected numbers to the in use numbers, then copies them back.
     */
    public void applySelectedNumbers() {
    	// The order matters: the in-use numbers are settled first, possibly by applyOtherCameraNo,
    	// and copying them back then leaves the selected numbers equal to the in-use ones.
    	applyUserSelectedNo();
    	copyInUseToUser();
    }
    
    public void applySelectedCameraNo() {
        applyUserCameraNoToInUse();
        copyInUseToUser();
    }

    public void applyUserCameraNoToInUse() {
        CameraLogger.logInfo("applyUserSelectedNoToInUseNoForCam (need check camera out of range).");

        CameraLogger.logTrace("Before [base]" + getInUseBaseNo() + " [camera]" + getInUseCameraNo());

        if (isPendingItem(getSelectedBaseVianaId(), true)) {
            CameraLogger.logInfo("Apply user selected camera no to in use camera no OK");

            // Only the base number is set directly here. The camera choice goes through
            // updateSelectedItem, unlike applyUserSelectedNo, which sets both numbers.
            setInUseBaseNo(getSelectedBaseNumber());
            updateSelectedItem(getSelectedBaseVianaId(), true);
        } else {
            CameraLogger.logInfo("Apply other camera no to in use camera no start.");

            applyOtherCameraNo(true);
        }

        CameraLogger.logTrace("After [base]" + getInUseBaseNo() + " [camera]" + getInUseCameraNo());
    }

    public void applyUserSelectedNo() {
        CameraLogger.logInfo("Apply user selected camera no to in use camera no.");

        CameraLogger.logTrace("Before [base]" + getInUseBaseNo() + " [camera]" + getInUseCameraNo());

        if (isPendingItem(getSelectedBaseVianaId(), false)) {
            CameraLogger.logInfo("Apply user selected camera no to in use camera no OK");

            setInUseBaseNo(getSelectedBaseNumber());
            setInUseCameraNo(getSelectedCameraNumber());
        } else {
            CameraLogger.logInfo("Apply other camera no to in use camera no start.");

            applyOtherCameraNo(false);
        }

        CameraLogger.logTrace("After [base]" + getInUseBaseNo() + " [camera]" + getInUseCameraNo());
    }

    public void copyInUseToUser() {
        CameraLogger.logInfo("Apply in use camera no to user selected camera no.");

        CameraLogger.logTrace("Before [base]" + getSelectedBaseNumber() + " [camera]" + getSelectedCameraNumber());

        // If the in-use numbers were never set, or were reset by initInUseNumbers, this copies -1
        // into the selected numbers.
        setBaseNumber(getInUseBaseNo());
        setCameraNumber(getInUseCameraNo());

        CameraLogger.logTrace("After [base]" + getSelectedBaseNumber() + " [camera]" + getSelectedCameraNumber());
    }

    public void initInUseNumbers() {
        CameraLogger.logInfo("Initialize in use camera no And in use base no.");

        setInUseBaseNo(-1);
        setInUseCameraNo(-1);
    }
    
    @Deprecated
    public int getCurrentBaseNo() {
        int baseNo = ModelInterface.getInstance().getCurrentConnectedBaseNumber();
        // A connected base number of 0 means no connection, so the user-selected base number is
        // used instead.
        if (baseNo == 0) return getSelectedBaseNumber();
        return baseNo;
    }

    public void selectFirstBase () {
        ModelInterface mi = ModelInterface.getInstance();
        List<BaseUnitData> baseUnits = mi.getBaseInfos(true);
        // Sorting by name, case-insensitively, makes the choice of the first base independent of
        // storage order. An empty list leaves the selection unchanged.
        Collections.sort(baseUnits, new NameComparator());
        if (baseUnits.size() == 0) {
            return;
        }
        mi.setUserSelectedBaseNumber(baseUnits.get(0).getId());

    }

    public int getFirstBaseId() {
        List<BaseUnitData> baseUnits = ModelInterface.getInstance().getBaseInfos(true);
        Collections.sort(baseUnits, new NameComparator());
        if (baseUnits.size() == 0) {
            // 0 stands for no base at all.
            return 0;
        }
        return baseUnits.get(0).getId();
    }
    
    public int getMessageCount() {
        return messageCount;
    }
    public boolean hasNewBaseFlag() {
        return hasNewBase ;
    }
    public boolean isLoaded() {
        return loaded;
    }
    public boolean isConnectionStatusIconEnabled() {
        // An unset value defaults to 1, so the icon is shown until the setting is stored as
        // something else. isTutorialChecked follows the same default.
        int flg = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "display_status_icon", Integer.parseInt("1"));
        CameraLogger.logTrace("isConnectionStatusIconEnabled() flg=" + flg);
        return flg == 1;
    }
    public boolean isTutorialChecked() {
        int flg = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "tutorial_checked", Integer.parseInt("1"));
        CameraLogger.logTrace("isTutorialChecked() flg=" + flg);
        return flg == 1;
    }
    @Deprecated
    public int getShortcutMenuSetting() {
        int shorCutMenuPosition = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "shortcut_menu", Integer.parseInt("1"));
        CameraLogger.logTrace("getShortcutMenuSetting() position=" + shorCutMenuPosition);
        return shorCutMenuPosition;
    }
    public String getTutorialChecked() {
        // "0" is returned both when the setting is absent and when one of the four caught
        // exceptions occurs. Any other exception propagates to the caller.
        String tutorialCheckedStr = "0";
        try {
        tutorialCheckedStr = SecuritySettingUtility.getStringOrDefault( ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_checked", "0");
            CameraLogger.logTrace("tutorialChecked : " + tutorialCheckedStr);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return tutorialCheckedStr;
    }
    public int getDataInterfaceVersion() {
        int data_interface_version = 100;
        ModelInterface mi = ModelInterface.getInstance();
        int baseNumber = getCurrentBaseNo();
        try {
            // Falls back to 100 when the value is absent or when any exception is raised while
            // reading it.
            data_interface_version = SecurityBaseInfoUtility.getInt(mi.getAppContext().getContentResolver(), baseNumber, "data_interface_version", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data_interface_version;
    }
    public int getBaseCount() {
        return baseCount;
    }

    public List<DeviceInfo> getPairedBases() {
        return pairedBases;
    }
    /*
     * Keeps only the paired bases whose kind is 0.
     */
    public void filterPairedBases() {
    	if (pairedBases != null) {
    		List<DeviceInfo> targetList = new ArrayList<DeviceInfo>();
    		for (DeviceInfo info : pairedBases) {
    			// Keeps only kind 0, in the original order. The list is replaced with a new one,
    			// and a null list stays null.
    			if (info.getDeviceKind() == 0)
    				targetList.add(info);
    		}
    		setPairedBases(targetList);
    	}
	}

    public List<DeviceInfo> getPairedCameras() {
        return pairedCameras;
    }

    public List<DeviceInfo> getPairedGroups() {
        return pairedGroups;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    /*
     * Gets the camera info from baseNumber and cameraNumber
     */
    public int getCameraValue(String baseNumber, int cameraNo) {
		com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameraInfoList = getCameraArray(baseNumber);

		if(cameraInfoList.length > 0) {
			for(com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera : cameraInfoList) {
				if(null != camera) {
					if(camera.getCameraNo() == cameraNo) {
						return camera.getDeviceKind();
					}
				}
			}
		}

		// 0 is returned when no camera has this number. Null entries in the array are skipped.
		return 0;
	}
	
    public int convertTemperature(short temperature) {
        float i;
        // Only an exact match with the Fahrenheit string resource converts to Fahrenheit. Any
        // other unit, including the "" default from getTemperatureUnit, is treated as Celsius.
        if (getTemperatureUnit().equals(getStringById(R.string.hdcameras_temperature_f_unit))) {
            i = toFahrenheit(temperature);
        } else { // Set to C
            i = toCelsius(temperature);
        }
        // Math.round on a float rounds half toward positive infinity. For example, 71.5 gives 72
        // and -2.5 gives -2.
        return Math.round(i);
    }

    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo getCameraSetting(int baseId, int cameraId) {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera = null;
        String baseNumber = getBaseNumberString(baseId);
        if (baseNumber != null) {
            camera = findCameraByIndex(baseNumber, cameraId);
        }
        return camera;
    }
    public void clearBaseUnits() {
        baseUnits.clear();
    }
    public void setSelectedNumber(int no) {
        selectedNumber = no;
    }

    
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Saves HD base station settings to cache.
     *
     * @param baseId The ID of the base station
     * @param json   The settings to store
     */
    public void saveBaseSettings(final String baseId, final JSONObject json) {
        // The settings are stored as their JSON text, under the given base ID, in the base
        // settings category.
        settingsStore.putValueForBaseStation(baseId, CacheCategory.BASE_SETTINGS, json.toString());
    }

    public void setSecondaryList(List<SettingItem> cameraList) {
        this.secondaryList = cameraList;
    }

    public void setCameraInfoJson(JSONObject json) {
        this.cameraInfoJson = json;
    }

    public void setRestartPending(boolean active) {
        this.restartPending = active;
    }
    public int getMode() {
        return mode;
    }
    public float getTimeoutSeconds() {
        // Mode 3 gets 5 seconds and every other mode gets 2. With the default mode of 1, the
        // timeout is 2.
        if (getMode() == 3) {
            return 5;
        }
        return 2;
    }

    public  float getScale() {
        return 1.0f;
    }
    public boolean isReady() {
        return ready;
    }
    public String getTemperatureUnit() {
		return SecuritySettingUtility.getStringOrDefault( ModelInterface.getInstance().getAppContext().getContentResolver(), "hdcam_temperature_unit", "");
	}
    public boolean hasBaseInfos() {
	    ModelInterface mi = ModelInterface.getInstance();
	    return mi.getBaseInfoCount(true)!=0;
    }

	public boolean hasCamera() {
		return cameraPresent;
	}

	private int updateVersion = 0;
	String profileName;
	private List<SettingItem> cameraList5 = null;
	private List<SettingItem> cameraList6 = null;
	private int pairingStep;
	private int timeoutSeconds;
	private SparseBooleanArray cameraFlags = new SparseBooleanArray();
	private int cameraNo;
	private boolean statusFlag;

	private boolean flagB = false;
	private List<DeviceInfo> failedEvents = null;
	private String labelA = null;
	private String ipAddress2 = null;
	private String textC = null;
	private SparseIntArray bitrateTable = new SparseIntArray();
	private boolean wifiConnected;
	private boolean flagX = false;
	private String cameraModel = null;
	private boolean flagAH = false;
	private int cameraState;
	private boolean flagAJ = true;
	private int countI;
	
	public boolean isDisconnectTimerRunning() {
		return ModelInterface.getInstance().isTimerStart(TIMER_TYPE.HDCAM18_DISCONNECTED_WEBSOCKET_TIMER);
	}
	
	/**
	 * The please-wait dialog opens only when this call actually starts the timer, so repeated
	 * calls do not open it again.
	 */
	public void startDisconnectTimer() {
        if (!isDisconnectTimerRunning()){
        	CameraLogger.logTrace("start timer disconnected webSocket");
        	ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM18_DISCONNECTED_WEBSOCKET_TIMER);
        	ViewManager.getInstance().showDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
        }
    }

    /**
     * The dialog is dismissed only when a running timer is stopped, so a call with no timer leaves
     * any other please-wait dialog in place.
     */
    public void stopDisconnectTimer() {
        if (isDisconnectTimerRunning()){
        	CameraLogger.logTrace("stop timer disconnected webSocket");
            ModelInterface.getInstance().stopTimer(TIMER_TYPE.HDCAM18_DISCONNECTED_WEBSOCKET_TIMER);
            ViewManager.getInstance().dismissPleaseWaitDialog();
        }
    }

	public boolean getUpdateFlagA() {
		return this.flagAH;
	}

	public boolean getUpdateFlagB() {
		return this.autoRetry;
	}

	public boolean getUpdateFlagC() {
		return flagAJ;
	}
	
	public Object getExtra2(String key) {
		return valueMap.get(key);
	}

	public List<SettingItem> getRegisteredCameras() {
		return baseUnits2;
	}

	public void setPairingStep(int step) {
		this.pairingStep = step;
	}

	public void saveGeofenceCameraNo(int baseNo, int geofenceCameraNo) {
		CameraLogger.logTrace("setGeofenceCameraNo Result:"
				+ SecurityBaseInfoUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), baseNo, "geofence_camera_no", geofenceCameraNo));
	}

	public void saveCameraPosInfo(String baseStationId, JSONObject posInfo) {
		// The position data is kept as JSON text per base station id in the shared cache. A null
		// posInfo throws before anything is stored.
		settingsStore.putValueForBaseStation(baseStationId, CacheCategory.CAMERAPOS_INFORMATION, posInfo.toString());
	}

    public void setQuickCameras(List<SettingItem> quickCameras) {
        this.cameraSettingsList = quickCameras;
    }

	/**
	 * motorErrorKind 1 stores "54" and any other value stores "53". If data or motorErrorKind is
	 * missing, baseName keeps its previous value.
	 */
	public void parseMotorErrorCode (JSONObject result) {
		int code;
		try {
		    code = result.getJSONObject("data").getInt("motorErrorKind");
            baseName = code == 1 ? "54" : "53";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public void setNotifyEnabled3(boolean enabled) {
		this.notifyEnabled = enabled;
	}

	/**
	 * guardLevel 1 adds 100 and guardLevel 2 adds 200, while any other value keeps level. In the
	 * USA region the sum is divided by 1.0936. For example, level 300 with guardLevel 2 gives 500,
	 * or about 457.2 in the USA region.
	 */
	public float getGeofenceDistance (int level, int guardLevel) {
		float distance = level;
		switch (guardLevel) {
		case 1:
			distance = level+100;
			break;
		case 2:
			distance = level+200;
			break;
		}
		return getInstance().getRegion() == AREA_CODE.USA.getCode()
				? (float)(distance/1.0936) : distance;
	}

	public List<SettingItem> getOnlineCameras() {
		return cameraList5;
	}

	public void setCameraNo2(int cameraNo) {
		this.cameraNo = cameraNo;
	}

	/**
	 * The token is stored for the current base number. Failures are only printed, so the caller
	 * cannot tell whether it was saved.
	 */
	public void saveAccessToken(String token) {
		CameraLogger.logTrace("setAccessTokenFromH()");
		try {
			int vianaId = getCurrentBaseNo();
			ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
			SecurityBaseInfoUtility.setString(resolver,vianaId,"access_token_for_h",token);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public void setFavoriteCameras(List<SettingItem> cameras) {
		this.favoriteCameras = cameras;
	}

	public void setLastResponse(JSONObject responseJson) {
		this.accessLocationJson = responseJson;
	}

	/**
	 * locationCount 0 maps to 1, 1 maps to 3, and 2 or any other count maps to 2.
	 */
	public int resolveStatusCode(int statusCode, int locationCount) {
		switch (locationCount) {
		case 0:
			return 1;
		case 1:
			return 3;
		case 2:
			return 2;
		}
		return 2;
	} 

	public List<SettingItem> getOfflineCameras() {
		return itemListA;
	}

	public void setRetryCount2(int r) {
		retryCount = r;
	}

	/**
	 * Follows the same rules as saveAccessToken, under the refresh_token_for_h column.
	 */
	public void saveRefreshToken(String token) {
		CameraLogger.logTrace("setRefreshTokenFromH()");
		try {
			int vianaId = getCurrentBaseNo();
			ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
			SecurityBaseInfoUtility.setString(resolver,vianaId,"refresh_token_for_h",token);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public void setMotionRules(List<ScenarioEntry> motionRules) {
		this.cameraList = motionRules;
	}

	public void setForceUpdate2(boolean forceUpdate) {
		this.connectedFlag = forceUpdate;
	}

	public List<SettingItem> getRemoteCameras() {
		return cameraList6;
	}

	public void setTimeoutSeconds(int timeoutSec) {
		this.timeoutSeconds = timeoutSec;
	}
	
	public void setPersonRules(List<ScenarioEntry> currentPos) {
		this.cameraListC = currentPos;
	}
	
	public List<SettingItem> getLocalCameras() {
		return accountList;
	}

	public void setLastError(int error) {
		this.version = error;
	}

	public void setUserName(String username) {
		this.labelA = username;
	}

	public void setProtectRules(List<ScenarioEntry> standby) {
		cameraListB = standby;
	}

	/**
	 * The cache entry changes only after the database write returns, so a failed write leaves the
	 * cached value as it was. The value is stored as 1 for true and 0 for false.
	 */
	public void saveSendAuthId(boolean sendAuthId) {
		ModelInterface model = ModelInterface.getInstance();
		int baseNo = getCurrentBaseNo();
		try {
			SecurityBaseInfoUtility.setInt(model.getAppContext().getContentResolver()
					, baseNo, "send_auth_id", sendAuthId == true ? 1 : 0);
			cameraFlags.put(baseNo,sendAuthId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getErrorCode() {
		return baseNumber;
	}

    /**
     * SparseIntArray returns 0 for a position never stored, so 0 also means no entry.
     */
    public int getPollCount(int position) {
        return bitrateMap.get(position);
    }

    public void setDeviceToken(String token) {
        this.deviceToken = token;
    }

	/**
	 * Stored as 1 for shown and 0 for hidden; failures are only printed.
	 */
	public void saveExpandBadge(boolean show) {
		ModelInterface model = ModelInterface.getInstance();
		try{
			SecuritySettingUtility.setInt(
					model.getAppContext().getContentResolver()
					, "hdcam_expand_your_system_show_badge", show == true ? 1 : 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void setCameraNos(List<Integer> cameraNos) {
		this.cameraNos = cameraNos;
	}

	// Returns 36 as soon as one base unit has flag 0x08 set; otherwise 4 or 1 from area code and flags.
	public int computeAreaStatus(boolean isAlwaysConnection) {
		SparseArray<BaseInfoEntry> entries = SecurityBaseInfoUtility.getAllSecurityBaseInfo(ModelInterface.getInstance()
				.getAppContext().getContentResolver());
		// No stored base info gives 1, the same result as finding no flag set.
		if (entries == null) {
			return 1;
		}
		int code;
		boolean hasAuthNeeded = false;
		boolean hasUsa = false;
        boolean hasAuthRequired = false;
        boolean autoLogin = false;
		for (int i = 0, size = entries.size(); i < size; i++) {
			BaseInfoEntry entry = entries.get(entries.keyAt(i));
			code = entry.enableFunctions;
			// Bit 0x08 on any entry decides the result at once, whatever other entries hold. For
			// example, 0x09 returns 36.
			if ((code & 8) != 0) {
				return 36;
			}
            if (entry.region == AREA_CODE.USA.getCode()) {
                hasUsa = true;
            }
            if (entry.sendAuthId == 1) {
                hasAuthRequired = true;
            }
			// Bit 0x80 sets autoLogin only together with bit 0x01, and sets hasAuthNeeded only
			// without it. For example, 0x81 sets autoLogin and 0x80 sets hasAuthNeeded.
			if ((code & 1) != 0) {
				if ((code & 0x80) != 0) {
                    autoLogin = true;
                }
			} else if ((code & 0x80) != 0) {
                hasAuthNeeded = true;
            }
		}
		// These checks run in this order. autoLogin yields 4 only when isAlwaysConnection is set
		// and getHubMode() returns 1.
		if (hasUsa == true) {
			return 4;
		} else if (hasAuthNeeded == true) {
			return 4;
		} else if (isAlwaysConnection && hasAuthRequired == true) {
			return 4;
		} else if (autoLogin == true && isAlwaysConnection && getHubMode() == 1) {
			return 4;
		} else {
		return 1;
	}
	}

    /**
     * Only 0, 1 and 2 have a label. Any other value is logged and returns null, which callers must
     * handle.
     */
    public String getStateName(int power) {
        switch (power) {
        case 0:
            return MyApplication.getInstance().getString(R.string.ready);
        case 1:
            return MyApplication.getInstance().getString(R.string.out_of_range);
        case 2:
            return MyApplication.getInstance().getString(R.string.power_failure);
        }
        CameraLogger.logErrorTrace("value(="+power+") is invalied. return null.");
        return null;
    }
	public void resetErrorCode() {
		// After a reset, getErrorCode returns -2, not 0.
		this.baseNumber = 0 -2;
	}
	public void setCustomerId(String bsId) {
		this.bsId = bsId;
	}
	public void addCameraNos(List<Integer> cameraNos) {
		this.cameraNoSet.setSelectedLocations(cameraNos);
	}

	public int getConnectionState3() {
		return cameraNumber;
	}

	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress2 = ipAddress;
	}

	public void setPendingEvents(List<DeviceInfo> cameras) {
		this.cameraList2 = cameras;
	}

	public void setHasAuthId(boolean hasAuthId) {
		this.autoSelect = hasAuthId;
	}

	private int deviceStatus;

	public int getDeviceStatus() {
		return deviceStatus;
	}

    /**
     * As with getPollCount, a position never stored reads as 0.
     */
    public int getCameraType(int position) {
        return bitrateTable.get(position);
    }

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public void setFailedEvents(List<DeviceInfo> cameras) {
		this.failedEvents = cameras;
	}

	public void setReady(boolean ready) {
		this.cameraSerial = ready;
	}

	public int getFirmwareStatus() {
		return cameraMode;
	}

    /**
     * Same as getStateName, except that 2 maps to the device defect text.
     */
    public String getDefectLabel(int power) {
        switch (power) {
        case 0:
            return MyApplication.getInstance().getString(R.string.ready);
        case 1:
            return MyApplication.getInstance().getString(R.string.out_of_range);
        case 2:
            return MyApplication.getInstance().getString(R.string.device_defect);
        }
        CameraLogger.logErrorTrace("value(="+power+") is invalied. return null.");
        return null;
    }

	public void setWifiPassword(String password) {
		this.textC = password;
	}

	public void setRetryEvents(List<DeviceInfo> cameras) {
		this.allModels = cameras;
	}

	public void setPairingActive(boolean active) {
		this.bitrateIconFlag = active;
	}

	public int getGeofenceState() {
		return cameraState;
	}

    /**
     * all returns every index known to cameraNoSet, otherwise only the selected ones.
     */
    public List<Integer> getCameraNumbers(boolean all) {
        if (all) {
            return cameraNoSet.getAllIndexes();
        } else {
            return cameraNoSet.getSelectedIndexes();
        }
    }

	public void setBatchSize(int batchSize) {
		this.baseCount2 = batchSize;
	}

	public void setModelName(String modelName) {
		this.fwName = modelName;
	}

	public void registerCameras(List<String> cameras) {
		networkClient.setLocations(cameras);
	}

	public int getAuthState() {
		return authState;
	}

	public void setPairedCount(int pairedCount) {
		this.batteryLevel = pairedCount;
	}

	public void setFirmwareName(String firmwareName) {
		this.firmwareName = firmwareName;
	}
	public void addCameraRegistry(List<ServerEntry> serverEntries) {
		networkClient.setDevices(serverEntries);
	}

	public String getSsid() {
		return baseSerial;
	}

	public void setMaxRetries(int maxRetries) {
		this.countI = maxRetries;
	}

	public void setUserId(String input) {
		this.cameraTalkTutorialValue = input;
	}
	
	public void setCameraCards(List<HdCameraData> cameraCards) {
		this.topCameraList = cameraCards;
	}
    public void setQuickAccess(boolean quickAccessEnabled) {
    	CameraLogger.logTrace("setQuickAccess:"+quickAccessEnabled);
        this.flagB = quickAccessEnabled;
    }
	public String getBssid() {
		return bssid;
	}

	public void setSelectedIndex2(int index) {
		this.selectedCameraNo = index;
	}

	public void setCameraModel(String cameraModel) {
		this.cameraModel = cameraModel;
	}

	public void setWakeOnLan(boolean enabled) {
		this.isConnecting = enabled;
	}

    /**
     * Any target whose camera already has a firmware update status, or whose base station is not
     * connected, makes the whole list ineligible. Checking stops at the first such target, and an
     * empty list returns true.
     */
    public boolean canUpdateFirmware(List<FirmUpdateTarget> list) {
        FirmwareUpdateManager manager = FirmwareUpdateManager.getInstance();
        NetworkController controller = NetworkController.getInstance();
        for (FirmUpdateTarget target : list) {
            CameraLogger.logTrace("fWForCam : start check for "+target);
            if (manager.getCameraStatus(target.getVianaId(), target.getCameraNo()) != null) {
                CameraLogger.logTrace("fWForCam : camera FW updating");
                return false;
            }
            if (!controller.isBaseStationConnected(target.getVianaId())) {
                CameraLogger.logTrace("fWForCam : BS is not connected");
                return false;
            }
        }
        CameraLogger.logTrace("fWForCam :true");
        return true;
    }

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setCameraSsid(String cameraSsid) {
		this.cameraSsid = cameraSsid;
	}

	/**
	 * The value goes to the app-wide settings rather than to a base number, and failures are only
	 * printed.
	 */
	public void saveLastInitialDeviceKind(int lastInitialDevice) {
		try{
			SecuritySettingUtility.setInt(
					ModelInterface.getInstance().getAppContext().getContentResolver()
					, "last_initial_device_kind", lastInitialDevice);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void setNotifyOnly(boolean notifyOnly) {
		this.isCancelled = notifyOnly;
	}

    /**
     * Returns true at the first base unit whose MAC address isNewMacAddress reports as new, so
     * later units are not logged. An empty list returns false.
     */
    public boolean hasUnregisteredBaseUnit(List<BaseUnitData> baseUnits) {
        for(BaseUnitData baseUnit : baseUnits) {
            String baseId = baseUnit.getMacAddress();
            String ipAddress = baseUnit.getIpAddress();
            CameraLogger.logTrace("searched MacAddress = "+baseId+", IpAddress = "+ipAddress);
            if (isNewMacAddress(baseId)) {
            return true;
            }
        }
        CameraLogger.logTrace("isNotRegisteredBaseUnit : false (All cameras registered)");
        return false;
    }

	public void setCameraPassword(String cameraPassword) {
		this.cameraPassword = cameraPassword;
	}

	public void setFilteredCameras(List<ModeItem> filteredCameras) {
		this.filteredCameras = filteredCameras;
	}
	
	public void setShowHelp(boolean showHelp) {
		this.autoRefresh = showHelp;
	}

	public boolean getWifiConnected() {
		return wifiConnected;
	}

	/**
	 * The first query for a base number reads send_auth_id from the database and caches it, with
	 * non-zero meaning true. A failed read returns false and caches nothing, so the next call
	 * reads again.
	 */
	public boolean isSendAuthIdEnabled(int baseNo) {
		if( cameraFlags.indexOfKey(baseNo) < 0 ) {
			ModelInterface model = ModelInterface.getInstance();
			int ret = 0;
			try {
				ret = SecurityBaseInfoUtility.getInt(model.getAppContext().getContentResolver(), baseNo, "send_auth_id", 0);
				cameraFlags.put(baseNo, ret!=0?true:false);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return cameraFlags.get(baseNo);
	}

	/**
	 * The stored auth_version only ever rises, and when it rises send_auth_id is cleared through
	 * saveSendAuthId. authVersions records i in both cases.
	 */
	public void updateAuthVersion(int i) {
		ModelInterface modelInterface = ModelInterface.getInstance();
		int baseNo = getCurrentBaseNo();
		try {
			int authVersion = SecurityBaseInfoUtility.getInt(modelInterface.getAppContext().getContentResolver(), baseNo, "auth_version", 0);
			if( authVersion < i ) {
				SecurityBaseInfoUtility.setInt(modelInterface.getAppContext().getContentResolver(), baseNo, "auth_version", i);
				saveSendAuthId(false);
			}
			authVersions.put(baseNo,i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCameraList2(List<NamedStrings> cameraList2) {
		this.cameraList3 = cameraList2;
	}

	public boolean isGpsAvailable() {
		return gpsAvailable;
	}

	/**
	 * Since API 21, getRunningTasks reports only the caller's own tasks, so newer systems go
	 * through isAppForeground instead.
	 */
	public boolean isTopActivityInApp(boolean DefaultResult) {
		if(android.os.Build.VERSION.SDK_INT > 20) {
			return isAppForeground();
		}

		ModelInterface model = ModelInterface.getInstance();
		Context context = model.getAppContext();

		// Without a context the app is treated as not in front.
		if(context == null){
			CameraLogger.logTrace("context is null!");
			return false;
		}else
		{
			ActivityManager am;
			List<ActivityManager.RunningTaskInfo> runningTasks;
			ComponentName componentName;
			String className;
			am = (ActivityManager)
			context.getSystemService(Context.ACTIVITY_SERVICE);
			runningTasks = am.getRunningTasks(3);
			// Only the top task is inspected, and it is matched by the package prefix of its top
			// activity class.
			componentName = runningTasks.get(0).topActivity;
			className = componentName.getClassName();
			 CameraLogger.logTrace("TopActivity:"+className);

			if(className.startsWith("com.zennolor.jp.apcpbdhdcam")){
				return true;
			} else {
				if(DefaultResult && className.startsWith("com.zennolor.jp.apcpbdhdcam")) {
					return true;
				}
				return false;
			}
		}
	}

    public List<SettingItem> getQuickCameras() {
        return cameraSettingsList;
    }

	/**
	 * Unlike updateAuthVersion, this writes unconditionally and leaves send_auth_id as it is.
	 */
	public void saveAuthVersion(int authVersion) {
		ModelInterface model = ModelInterface.getInstance();
		int vianaId = getCurrentBaseNo();
		try {
			SecurityBaseInfoUtility.setInt(model.getAppContext().getContentResolver(), vianaId, "auth_version", authVersion);
			authVersions.put(vianaId,authVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGpsEnabled(boolean gpsEnabled) {
		this.flagX = gpsEnabled;
	}

	public List<SettingItem> getFavoriteCameras() {
		return favoriteCameras;
	}

	/**
	 * Stored for the current base number only; nothing is cached in memory, and failures are only
	 * printed.
	 */
	public void saveEnableFunctions(int enableFunctions) {
		ModelInterface model = ModelInterface.getInstance();
		int vianaId = getCurrentBaseNo();
		try {
			SecurityBaseInfoUtility.setInt(model.getAppContext().getContentResolver(), vianaId, "enable_functions", enableFunctions);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

    // ---- Members the screens call under these names (third pass): forwards to the state above,
    // or one field where one caller stores a value another reads.
    // Fine (192-cell) detection grid vs the coarse 48-cell one: MotionDetectionAreaFragment saves
    // its switch through setHighRangeMode and reads it back; fine is used unless coarse was saved.
    private boolean highRangeMode = true;
    public void setHighRangeMode(boolean value) { this.highRangeMode = value; }
    public boolean isDualVideoEnabled() { return highRangeMode; }
    public boolean isCoarseAreaMode() { return !highRangeMode; }
    // The privacy shutter state stored in the camera's cached settings (1 = on).
    public int getPrivacyMode(String baseVianaId, int cameraNo) {
        JSONObject json = getCameraSettings(baseVianaId, cameraNo);
        return json == null ? 0 : json.optInt("isPrivacyShutter", 0);
    }
    // Cameras are the kinds without a base station (2..8); base stations are the others.
    public boolean isCameraKind(int deviceKind) { return isWithoutBaseStation(deviceKind); }
    public boolean isCameraDevice() { return isWithoutBaseStation(getCameraValue(getSelectedVianaId(), getCameraNo())); }
    public boolean hasContractTelNo(String vianaId) { return !TextUtils.isEmpty(getTelNo(vianaId)); }
    public boolean isBaseRegistered(String vianaId) { return getBaseInformationData(vianaId) != null; }
    public int getConnectMode() { return NetworkController.getInstance().getConnectMode(getSelectedVianaId()); }
    public int getVianaConnectState() { return NetworkController.getInstance().getVianaConnectState(); }
    public boolean isFunctionSupported(int function) { return getDataInterfaceVersion() >= function; }
    public int getCapabilityVersion() { return getDataInterfaceVersion(); }
    public int getHubVersion() { return getDataInterfaceVersion(); }
    public int getDbOwnerId() { return getCurrentBaseNo(); }
    public void removeBaseUnit(String vianaId) { deleteBaseStation(getBaseVianaId(vianaId)); }
    public void completeBaseDeregistration(String vianaId) { deleteBaseStation(getBaseVianaId(vianaId)); }
    public boolean isDeviceReady(String vianaId) { return isBaseConnected(vianaId); }
    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo findCameraInfo(String baseVianaId) {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameras = getCameraArray(baseVianaId);
        return cameras == null || cameras.length == 0 ? null : cameras[0];
    }
    // Values the screens store and read back later.
    private boolean cameraSelectMode;
    public void setCameraSelectMode(boolean value) { this.cameraSelectMode = value; }
    public boolean isCameraSelectMode() { return cameraSelectMode; }
    private boolean passwordFixed;
    public void setPasswordFixed(boolean value) { this.passwordFixed = value; }
    public boolean isPasswordFixed() { return passwordFixed; }
    private boolean cameraSettingMode;
    public void setCameraSettingMode(boolean value) { this.cameraSettingMode = value; }
    public boolean isCameraSetting() { return cameraSettingMode; }
    public boolean isCameraSettingMode() { return cameraSettingMode; }
    private boolean liveViewActive;
    public void setLiveViewMode(boolean value) { this.liveViewActive = value; }
    public boolean isLiveViewMode() { return liveViewActive; }
    private boolean installerMode;
    public void setInstallerMode(boolean value) { this.installerMode = value; }
    public boolean isInstallerMode() { return installerMode; }
    private boolean sending;
    public void setSending(boolean value) { this.sending = value; }
    public boolean isSending() { return sending; }
    private boolean envOnlyChangeArm;
    public void setEnvOnlyChangeArm(boolean value) { this.envOnlyChangeArm = value; }
    public boolean isEnvOnlyChangeArm() { return envOnlyChangeArm; }
    private boolean startViaViana;
    public void setStartViaViana(boolean value) { this.startViaViana = value; }
    public boolean isStartViaViana() { return startViaViana; }
    public boolean isHdcamSupported() { return isHdCameraReady(); }
    public boolean isHdCameraSupported() { return isHdCameraReady(); }
    // The camera joins the network the set-up screens stored (HdcamInitialSetting /
    // WifiSettingStaticInfo): security type, then the static address values (empty under DHCP).
    public int getCameraSecurityType() { return wifiKey; }
    public String getCameraIpAddress() { return getIpAddress(); }
    public String getCameraGateway() { return getGateway(); }
    public String getCameraSubnetMask() { return getSubnetMask(); }
    public String getCameraDnsServer() { return getDns1(); }
    // The bitrate tables are keyed by the bitrate itself, so its "level" is the current bitrate.
    public int getDownBitrateLevel(int nowBitrate) { return nowBitrate; }
    public int getUpBitrateLevel(int nowBitrate) { return nowBitrate; }
    public int getCheckInterval(int level) { return getBitrateCheckInterval(level); }
    public int getErrorCountThreshold(int level) { return getBitrateErrorThreshold(level); }
    public int getSuccessCountThreshold(int level) { return getBitrateSuccessThreshold(level); }
    public int getBitrateMode() { return mode; }
    public List<DeviceInfo> getSensorList() { return getSensorDevices(); }
    public void setSensorList(List<DeviceInfo> devices) { setSensorDevices(devices); }
    public void clearConnectionState() { disconnectHdCamera(); }
    public boolean hasFlagBit4(int flags) { return hasFlag4(flags); }
    // Internal helpers called under these names; each is the member named on its right.
    private boolean isPendingItem(String vianaId, boolean checkCameraState) { return isBaseAvailable(vianaId, checkCameraState); }
    private void updateSelectedItem(String vianaId, boolean skipInactive) { selectInUseCamera(vianaId, skipInactive); }
    private void applyOtherCameraNo(boolean fwUpdate) { changeVianaIdFwUpdate(fwUpdate); }
    private boolean isEnabledForFlag(int flags) { return hasFlag1(flags); }
    private boolean hasFlagBit1(int flags) { return hasFlag1(flags); }
    private boolean isAgEnabledForPlace(int serverId, int place) { return isEnableAGByForwardingPlace(serverId, place); }
    private boolean isSpecialArea() { return isSpecialRegion(); }
    private TIMER_TYPE getTimerType() { return getRelayTimerType(); }
    private static String encodeBytes(byte[] bytes) { return toHexString(bytes); }
    private static String hashString(String s) throws NoSuchAlgorithmException { return sha256Hex(s); }
    private boolean hasRegisteredHdCamera() { return hasHdCameras(); }
    private int getRegisteredHdCameraCount() { return countHdCameras(); }
    private void clearHdCameraDb(int number) { clearHdCamera(number); }
    private int getInitialSettingBsNumber() { return getInitialBackupBsNumber(); }
    private void deleteBaseStationInfo(int baseNumber) { deleteBaseStation(baseNumber); }
    private int getRegionForBase(int baseNo) { return getCountryRegion(baseNo); }
    private void putExtraValue(String key, String value) { extras.put(key, value); }
    private int getContractAreaCode() { return getAreaCode(); }
    private int getBaseConnectionState() { return NetworkController.getInstance().getConnectCodeForBase(getBaseViannaId()); }
    // A base supports a function when its enable-functions mask (from the hub) holds that bit.
    private boolean isFunctionAvailable(int function, String vianaId) {
        BaseInformation info = getBaseInformationData(vianaId);
        return info != null && (info.getEnableFunctions() & function) != 0;
    }
    // The talk ("voice") tutorial flag, and the shortcut-menu ("useful feature") tutorial flag,
    // as the strings "1"/"0" the other tutorial flags use.
    public String getVoiceTutorialFlag() { return getCameraTalkTutorialChecked(); }
    public String getUsefulFeatureFlag() {
        try {
            return SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    "shortcut_menu_tutorial_checked", "0");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return "0";
    }
    public boolean hasUsefulFeatureBadge() { return !usefulFeatureViewed; }
    // The "expand your system" badge saveExpandBadge stores.
    public boolean hasExpandSystemInfo() {
        return SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
                "hdcam_expand_your_system_show_badge", 0) == 1;
    }
    public boolean hasNewInfo() { return hasExpandSystemInfo(); }
    public List<HdCameraData> getCameraDataList() { return getTopCameraList(); }
    public void setSelectedPreset(int index) { this.presetSelection = index; }
    // Landscape screens run full screen: the status bar is hidden in landscape, shown in portrait.
    public void setFullScreen(android.app.Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    public void setLandscape(android.app.Activity activity, boolean landscape) { setFullScreen(activity, landscape); }
    public void setLandscapeMode(android.app.Activity activity, boolean landscape) { setFullScreen(activity, landscape); }
    public void setScreenOrientation(android.app.Activity activity, boolean landscape) { setFullScreen(activity, landscape); }
    // The number of hubs the plan allows: the premium count only while the hub reports multi-hub
    // availability (1), otherwise the basic count.
    public int getMaxBaseCount() {
        return getMultiHubAvailability() == 1 ? com.zennolor.jp.apcpbdhdcam.model.db.BaseInfoSetting.MAX_BASE_NUMBER_PREMIUM
                : com.zennolor.jp.apcpbdhdcam.model.db.BaseInfoSetting.MAX_BASE_NUMBER_FREE;
    }
    public int getMaxHubCount() { return getMaxBaseCount(); }
    public void setCurrentBase(int baseNumber) { setCurrentConnectedBase(baseNumber); }
    public int getBaseByKey(String vianaId) { return getBaseNo(vianaId); }
    public void setAutoLoginEnabled(int baseNo, boolean enabled) { setAutoLogin(baseNo, enabled); }
    public void savePassword(int baseNo, String password) { setPassword(baseNo, password); }
    public String getBaseSerial(int baseNo) { return getBaseNumberString(baseNo); }
    public AlertInfo getPanTiltPosition(String vianaId) { return getCameraPosInfo(vianaId); }
    public int getShutterState(String baseVianaId, int cameraNo) {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera = findCameraByIndex(baseVianaId, cameraNo);
        return camera == null ? 0 : camera.getShutterStatus();
    }
    public String getMobileName(boolean keepValue) { return getSmartphoneName(keepValue); }
    // Cloud equipment ids are the base id with the camera number appended.
    public String getCloudBaseId() { return getBaseVianaId(); }
    public static Date parseTimeString(String text) { return parseDateTime(text); }
    // Kinds (getCameraTypeIcon): 2 pet, 3 floor, 4 shelf, 5 window, 6 pet 2, 7 baby, 8 shelf 2.
    public boolean isPetShelfCamera(int cameraType) { return cameraType == 2 || cameraType == 4 || cameraType == 6 || cameraType == 8; }
    public boolean isPetShelfFloor() {
        int kind = getCameraValue(getSelectedVianaId(), getSelectedCameraNumber());
        return isPetShelfCamera(kind) || kind == 3;
    }
    public boolean isStatusIconEnabled() { return isConnectionStatusIconEnabled(); }
    public int getNextViewItemAfterLogin2() { return getNextViewItemAfterLogin(); }
    public int getSelectedBaseIndex() { return getSelectedBaseNumber(); }
    public ExtDeviceInfoEntry getHdcamInfo() { return getHdCameraInfo(); }
    public ExtDeviceInfoEntry getHdcamEntry(int number) { return getCameraRecord(number); }
    public DeviceAlert getAlert() { return getDeviceAlert(); }
    public static String formatTimeLocal(String text, boolean reliable) { return localDateTimeStringToTimeDisplay(text, reliable); }
    // Restriction bits are the hub's plan flags.
    public boolean hasRestriction(int flag) { return hasPlanFlag(flag); }
    public boolean isRemoteAccessSupported() { return isRemoteAccessAllowed(); }
    // The service plan the hub reported at login (HomeInfo); -1 while none was received.
    public int getPlanId() { HomeInfo info = getHomeInfo(); return info == null ? -1 : info.getServicePlan(); }
    public int getPlanType() { return getPlanId(); }
    private boolean selectedCameraEmpty;
    public void setSelectedCameraEmpty(boolean value) { this.selectedCameraEmpty = value; }
    public boolean isSelectedCameraEmpty() { return selectedCameraEmpty; }
    // Menu rows the telephone setting screens build once and hand to the next screen.
    private List<SettingItem> greetingItems;
    public List<SettingItem> getGreetingItems() { return greetingItems; }
    public void setGreetingItems(List<SettingItem> items) { this.greetingItems = items; }
    public List<SettingItem> getSettingsItems() { return settingsItems; }
    public void setSettingsItems(List<SettingItem> items) { this.settingsItems = items; }
    private List<SettingItem> newMsgItems;
    public List<SettingItem> getNewMsgItems() { return newMsgItems; }
    public void setNewMsgItems(List<SettingItem> items) { this.newMsgItems = items; }
    private List<SettingItem> fullMenuItems;
    public List<SettingItem> getFullMenuItems() { return fullMenuItems; }
    public void setFullMenuItems(List<SettingItem> items) { this.fullMenuItems = items; }
    private List<SettingItem> basicMenuItems;
    public List<SettingItem> getBasicMenuItems() { return basicMenuItems; }
    public void setBasicMenuItems(List<SettingItem> items) { this.basicMenuItems = items; }
    private List<SettingItem> lineItems;
    public List<SettingItem> getLineItems() { return lineItems; }
    public void setLineItems(List<SettingItem> items) { this.lineItems = items; }
    private List<SettingItem> phoneItems;
    public List<SettingItem> getPhoneItems() { return phoneItems; }
    public void setPhoneItems(List<SettingItem> items) { this.phoneItems = items; }
    private List<SettingItem> callBlockItems;
    public void setCallBlockItems(List<SettingItem> items) { this.callBlockItems = items; }
    public void setBlockList(List<SettingItem> items) { this.callBlockItems = items; }
    private SettingItem selectedSettingRow;
    public SettingItem getSelectedItem() { return selectedSettingRow; }
    public void setSelectedItem(SettingItem item) { this.selectedSettingRow = item; }
    private Object pendingGeofence;
    public Object getPendingGeofence() { return pendingGeofence; }
    public void setPendingGeofence(Object value) { this.pendingGeofence = value; }
    private JSONObject cachedResponse;
    public JSONObject getCachedResponse() { return cachedResponse; }
    public void setCachedResponse(JSONObject json) { this.cachedResponse = json; }
    private JSONObject responseData;
    public void setResponseData(JSONObject json) { this.responseData = json; }
    public ExtDeviceInfoEntry getCurrentDeviceInfo() { return getCurrentExtDeviceInfo(); }
    public static String formatUsageDate(String text, boolean reliable) { return dateStringToDisplay(text, reliable); }
    public static String formatShutOffTime(String text, boolean reliable) { return dateTimeStringToTimeDisplay(text, reliable); }
    public static String formatDateTime(String text) { return displayDateTime(text); }
    public static String formatLastTime(String text) { return dateTimeStringToTimeDisplay(text, true); }
    public String getCompanyTelNo() { return getContractCompanyTelNo(); }
    public String getCompanyName() { return getContractCompanyName(); }
    public String getString(int resId) { return getStringById(resId); }
    public String getStringRes(int resId) { return getStringById(resId); }
    public String getStringResource(int resId) { return getStringById(resId); }
    public List<BaseInformation> getAllBaseInformation() { return getAllBaseStations(); }
    public int getInUseIndex() { return getInUseBaseNo(); }
    public int getCameraIconRes(int cameraType) { return getCameraTypeIcon(cameraType); }
    public boolean isThermostatLinked() { return isThermostatEnabled(); }
    public void setBaseUnitList(List<BaseUnitData> units) { this.baseUnitList = units; }
    public void updateBaseUnitList(List<BaseUnitData> units) { this.baseUnitList = units; }
    public void clearBaseUnitList() { this.baseUnitList = new ArrayList<>(); }
    public List<BaseInformation> getAllBaseInfos() { return getAllBaseStations(); }
    public List<BaseInformation> getBaseInfoList() { return getAllBaseStations(); }
    public BaseInformation getBaseInfoByVianaId(String vianaId) { return getBaseInformationData(vianaId); }
    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] getCamerasByVianaId(String vianaId) { return getCameraArray(vianaId); }
    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] getCamerasForBase(String vianaId) { return getCameraArray(vianaId); }
    public String getVianaIdByBaseNo(int baseNo) { return getVianaIdByNo(baseNo); }
    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo getCamera(String baseVianaId, int cameraNo) { return findCameraByIndex(baseVianaId, cameraNo); }
    public int getCameraStatus(String baseVianaId, int cameraNo) {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera = findCameraByIndex(baseVianaId, cameraNo);
        return camera == null ? 0 : camera.getCameraStatus();
    }
    public int getCameraState(String baseVianaId, int cameraNo) { return getCameraStatus(baseVianaId, cameraNo); }
    public JSONObject getCameraDetectionJson(String baseVianaId, int cameraNo) { return getCameraSettings(baseVianaId, cameraNo); }
    public JSONObject getBaseJson(String vianaId) { return readBaseInformationJson(vianaId); }
    public Object getPreference(String key) { return getProperty(key); }
    public boolean isBottomBarAtBottom() { return !bottomBarAtTop; }
    public int decodeTemperature(short temperature) { return convertTemperature(temperature); }
    public String getSafetyNoticeValue() { return getSafetyNotice(); }
    public boolean isBaseStationConnected(String vianaId) { return isBaseConnected(vianaId); }
    public int getCountry(int baseNo) { return getCountryRegion(baseNo); }
    public void saveSmartphoneName(String name) { setSmartphoneName(name); }
    public void removeBase(int baseNumber) { deleteBaseStation(baseNumber); }
    public void removeBase(String vianaId) { deleteBaseStation(getBaseVianaId(vianaId)); }
    public void removeBaseInfo(String vianaId) { deleteBaseStation(getBaseVianaId(vianaId)); }
    public void resetInUseNumbers() { initInUseNumbers(); }
    public boolean isDeviceKindFour() { return getCameraValue(getBaseViannaId(), getSelectedCameraNumber()) == 4; }
    // DIGA recorders found on the home network, and their UPnP descriptions.
    private List<String> digaList;
    private String[] digaDescriptions;
    public void setDigaList(List<String> list) { this.digaList = list; }
    public List<String> getFoundDigaList() { return digaList; }
    public void setDigaInfoList(String[] descriptions) { this.digaDescriptions = descriptions; }
    public String[] getDigaDescriptions() { return digaDescriptions; }
    public void resetDigaSearch() { this.digaList = null; this.digaDescriptions = null; }
    private CameraList selectedBaseStation;
    public void setSelectedBaseStation(CameraList baseStation) { this.selectedBaseStation = baseStation; }
    public void clearSelectedBaseStation() { this.selectedBaseStation = null; }
    // The brightness held in the camera's cached settings ("Video" / "brightness").
    public int findValue(String baseVianaId, int cameraNo) {
        JSONObject data = getCameraSettings(baseVianaId, cameraNo);
        JSONObject video = data == null ? null : data.optJSONObject("Video");
        return video == null ? 0 : video.optInt("brightness");
    }
    private String getTodayDateString() { return getTodayString(); }
    // Filtering of the recording list is the advanced-filter feature of the hub's plan flags.
    public boolean isFilterSupported() { return isAdvancedFilter(); }
    public boolean isFilterSupported(String baseVianaId) { return isAdvancedFilter(); }
    public NotificationSettings getDeviceSettings() { return getNotificationSettings(); }
    public boolean hasVianaId() { return !TextUtils.isEmpty(getBaseVianaId()); }
    // The selected camera's auto-track / rectangle-display state from the camera information.
    public boolean isAutoTrackOn() { return hasAutotrack(); }
    public boolean isRectangleDisplayOn() { return hasRectangleDisplay(); }
    // Login parameters travel to the request handler as the request JSON (getRequestJson).
    public void setLoginRequest(JSONObject json) { setRequestJson(json); }
    public void setLoginExtra(JSONObject json) { setRequestJson(json); }
    public void setLoginRequestData(JSONObject json) { setRequestJson(json); }
    // HD cameras registered directly (base number -1) and through a hub (any other base number).
    public int getDirectRegisteredHdcamCount() { return countHdCameras(); }
    public int getHubRegisteredHdcamCount() {
        return SecurityExtDeviceInfoUtility.getDeviceCount(ModelInterface.getInstance().getAppContext().getContentResolver(), true, 1);
    }
    public int getDirectRegisteredCount() { return getDirectRegisteredHdcamCount(); }
    public int getHubRegisteredCount() { return getHubRegisteredHdcamCount(); }
    public int getDirectRegisteredHdcam() { return getDirectRegisteredHdcamCount(); }
    public int getHubRegisteredHdcam() { return getHubRegisteredHdcamCount(); }
    private boolean hasRegisteredExtDevice() { return getHubRegisteredHdcamCount() > 0; }
    // 96 HD camera records in all, direct and through hubs (HdcamInitialSettingActivity's warning).
    public boolean canRegisterHdcam() { return getDirectRegisteredHdcamCount() + getHubRegisteredHdcamCount() < 96; }
    public boolean supportsApiVersion(int version) { return getDataInterfaceVersion() >= version; }
    public boolean isVianaConnected() { return NetworkController.getInstance().isVianaConnected(); }
    public int getConnectedBaseNumber() { return ModelInterface.getInstance().getCurrentConnectedBaseNumber(); }
    public boolean isRemoteAccessModeAvailable() { return isRemoteAccessAllowed(); }
    public NotificationSettings getCameraNotifyInfo() { return getNotifyInfo(); }
    public NotificationSettings getNotifyState() { return getNotifyInfo(); }
    // Base ids are the bases' viana ids.
    public String getBaseIdByVianaId(String vianaId) { return vianaId; }
    public int getAudioMuteSetting() { return getMuteSetting(); }
    public String getUserValueKey() { return getUserSelectedVianaId(); }
    public int getBaseInfoNum() { return getHubCount(true); }
    public boolean isForeground(boolean screenUnlocked) { return isInForeground(screenUnlocked); }
    public boolean isDirectConnect() { return isHdcamDirectConnect(); }
    public int getLocationId() { return getBoundLocation(); }
    // Position of the base in the access point list, -1 when it is not there.
    public int findCameraIndex(String vianaId) {
        List<BaseInformation> list = getAccessPointList();
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getBaseVianaId(), vianaId)) {
                return i;
            }
        }
        return -1;
    }
    // The response the last settings request stored (setResponseData), read back by its screen.
    public JSONObject getResponseJson() { return responseData; }
    public int getCurrentRequestCode() { return getRequestCode(); }
    public boolean hasVianaInfo() { return hasViannaInfo(); }
    public boolean isDeviceVianaReady() { return isViannaReady(); }
    public String getSelectedSsid() { return getSsid(); }
    // The SSIDs a SoftAP scan looks for, by camera number (the list HdCameraManager.getViaSsidList keeps).
    public List<String> getSsidsForScan(int hdcamNum) { return com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager.getInstance().getViaSsidList(hdcamNum); }
    public String getSoftApSsid() { return getCameraSsid(); }
    public int getShortcutMenuSetting2() { return getShortcutMenuSetting(); }
    public Object getSetting(String key) { return getValue(key); }
    public boolean hasBaseStation() { return hasBaseInfos(); }
    public boolean hasRegisteredAccessPoint() { return countRegisteredAccessPoints() > 0; }
    public CameraList getBaseCameras(String vianaId) { return findBaseStation(vianaId); }
    public CameraList getGroupInfo(String vianaId) { return findBaseStation(vianaId); }
    public boolean isFirmwareUpdatable(String vianaId) {
        BaseInformation info = getBaseInformationData(vianaId);
        return info != null && info.isFirmwareUpdate();
    }
    // Cloud equipment ids are the base id with the camera number appended (see registerCameras).
    public String getEquipmentId() { return getBaseViannaId() + String.valueOf(getInUseCameraNo()); }
    // Pan/tilt capable models are kinds 2, 6 and 7 (PETCameraView): pet, pet 2 (with light) and baby.
    public boolean supportsPanTilt() { return isDeviceKindTwo(); }
    public boolean supportsPanTiltWithLight() { return isDeviceKindSix(); }
    public boolean supportsExtendedPanTilt() { return isDeviceKindSeven(); }
    // Mode icons are kind-specific for the cameras that stand without a base station.
    public boolean isIndexEnabled(int modeType) { return isWithoutBaseStation(modeType); }
    // Supported camera kinds are 2 to 8 (as CameraSettings3.isSupportedKind).
    public boolean isSupportedKind(int deviceKind) { return isWithoutBaseStation(deviceKind); }
    // The pet and baby kinds that register as access points.
    private boolean isRegisteredDeviceKind(int deviceKind) { return deviceKind == 2 || deviceKind == 6 || deviceKind == 7 || deviceKind == 8; }
    // The camera number itself when the selected base has that camera, -1 otherwise.
    public int getCameraIndex(int cameraNo) { return findCameraByIndex(getBaseVianaId(), cameraNo) == null ? -1 : cameraNo; }
    public boolean isReconnectRequired() { return reconnectRequired; }
    // setVianaInfoExchanged stores the HD camera number whose viana info was exchanged.
    public boolean needsVianaInfoExchange(int hdcamNumber) { return vianaInfoExchanged != hdcamNumber; }
    public void clearLightingTarget() { this.lightingTargetCameraNo = -1; }
    public boolean isSettingsRequestPending() { return requestPending; }
    public DetectionArea[] getCameraArray(String baseVianaId, int cameraNo) { return getDetectionAreas(baseVianaId, cameraNo); }
    public boolean isAutoLogin() { return isAutoLogin(getSelectedBaseNumber()); }
    public void setAutoLoginEnabled(boolean enabled) { setAutoLogin(enabled); }
    // The hub reports multi-hub availability as 1 (available) or 0.
    public void setMultiHubAvailable(int availability) { setMultiHubAvailable(availability == 1); }
    public static String formatDate(Date date) { return formatDate(date, true); }
    public static String formatTime(String text, boolean reliable) { return dateTimeStringToTimeDisplay(text, reliable); }
    // The base unit index is the selected base's stored initial_setting_state (3 = set up).
    private int readBaseUnitIndex(int baseNo) { return readInitialSettingState(baseNo); }
    public void setWpsIndex(int value) { writeInitialSettingState(value); }
    public void setBaseUnit(int value) { writeInitialSettingState(value); }
    public void clearAllData() { deleteAllBaseData(); }
    // The Wi-Fi security type stored with the network settings.
    public int getEncryption() { return wifiKey; }
    public boolean isDeviceIdAvailable() { return hasViannaInfo(); }
    // A request of that code still on its way for the selected base.
    public boolean hasPendingRequest(int requestCode) { return NetworkController.getInstance().isRequestPending(getBaseVianaId(), requestCode); }
    // The hub's enable-function flags.
    public boolean isEnvEnabled(int flag) { return hasPlanFlag(flag); }
    // The settings response the request handler stores for the screen (getResponseJson).
    public void storeResponse(JSONObject json) { setResponseData(json); }
    public JSONArray sortDevices(JSONArray devices) { return sortByDeviceNo(devices); }
    // The scenario request code the scenario list screens store (setPendingAction: 632/633/1207/1208)
    // and the one the scenario edit screen stores (setLastUsedBaseNo: 632/1207).
    public int getScenarioAction() { return pendingAction; }
    public int getCoopCode() { return getHdCount(); }
    // The view id of the field being edited (setEditingViewId).
    public int getActionCode() { return editingViewId; }
    public boolean isDataEncrypted() { return isEncrypted(); }
    // The binary payload is zlib data (inflateBinaryData).
    public String decryptToString(byte[] data) { return inflateBinaryData(data); }
    public void setRegisteredSensors(List<DeviceInfo> devices) { setSensorDevices(devices); }
    public void clearSetupData() { clearSoftApState(); }
    // A general country region is stored once the user picked the country (-1 while unset).
    public boolean isCountryRegistered() { return getCountryRegion() != -1; }
    public boolean isCameraRegistered() { return hasHdCameras(); }
    public int getFirmwareUpdateStatus() { return getFirmwareStatus(); }
    public int getDispatchState() { return getFirmwareStatus(); }
    public void resetFirmwareFlag(boolean updating) { setFirmwareUpdating(updating); }
    private void refreshFirstItem() { selectFirstCamera(); }
    private boolean isDisplayableKind(int deviceKind) { return isSupportedKind(deviceKind); }
    // Clears the HD camera record(s) registered under that viana id.
    private void deleteCamera(String vianaId) {
        List<ExtDeviceInfoEntry> list = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByDeviceKind(ModelInterface.getInstance().getAppContext().getContentResolver(), 1, true);
        if (list == null) {
            return;
        }
        for (ExtDeviceInfoEntry entry : list) {
            if (TextUtils.equals(entry.vianaId, vianaId)) {
                clearHdCamera(entry.number);
            }
        }
    }
    public boolean isHubRegistered() { return hasBaseInfos(); }
    // Cameras without a base station have no radio range, so they get no out-of-range text.
    public boolean checkBsKind(int deviceKind) { return isWithoutBaseStation(deviceKind); }
    private void refreshDeviceList() { clearCurrentLists(); }
    private void notifyResult(int code) { setResultCode(code); }
    // Plan flag 8 of the hub removes the restricted sections (as hasPlanFlag(8) elsewhere).
    public boolean isFeatureDisabled(int flag) { return hasPlanFlag(flag); }
    public boolean isLimitedMode(int flag) { return hasPlanFlag(flag); }
    public int getGeofenceDeviceCount() { return getGeofenceCount(); }
    public boolean isPanTiltEnabled() { return supportsPanTilt() || supportsPanTiltWithLight() || supportsExtendedPanTilt(); }
    public boolean isCameraConnected(String baseVianaId, int cameraNo) {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera = findCameraByIndex(baseVianaId, cameraNo);
        return camera != null && camera.isConnected();
    }
    // Geofencing serves the supported camera kinds (as startGeofence).
    public boolean isValidBase(int deviceKind) { return isSupportedKind(deviceKind); }
    // A home position exists on the pan/tilt kinds (2, 6, 7).
    public boolean isHomePositionSupported(String vianaId) {
        int kind = getCameraValue(vianaId, getCameraNo());
        return kind == 2 || kind == 6 || kind == 7;
    }
    // Server options (5, 6) follow the base's forwarding place and function flags (hasCameraInBase).
    public boolean isOptionEnabled(int serverId, String vianaId) { return hasCameraInBase(serverId, vianaId); }
    // Numbers of the bases that serve that server type.
    public List<Integer> getCameraNosForServer(int serverId) {
        List<Integer> list = new ArrayList<>();
        for (BaseInformation info : getAllBaseStations()) {
            if (hasCameraInBase(serverId, info.getBaseVianaId())) {
                list.add(getBaseVianaId(info.getBaseVianaId()));
            }
        }
        return list;
    }
    public void selectCameraNo(int baseNo) { setSelectedBaseIndex(baseNo); }
    // Error and success count thresholds of the three bitrate modes (the same tables as the HNC800
    // camera's HdCameraManager). A lowered (non-default) rate needs more errors before stepping down.
    private int getBitrateCount(int bitrate) { return errorThreshold(bitrate, 1, new int[]{2, 8, 4}, new int[]{1, 2, 4, 2, 2, 2}); }
    private int getBitrateRate(int bitrate) { return errorThreshold(bitrate, 25, new int[]{24, 12, 6}, new int[]{25, 12, 6, 3, 3, 3}); }
    private int getBitrateLimit(int bitrate) { return errorThreshold(bitrate, 15, new int[]{16, 8, 4}, new int[]{15, 8, 4, 2, 2, 2}); }
    private int getBitrateFactorA(int bitrate) { return successThreshold(bitrate, 40, new int[]{40, 8, 2, 2, 1}); }
    private int getBitrateFactorB(int bitrate) { return successThreshold(bitrate, 12, new int[]{12, 6, 3, 3, 1}); }
    private int getBitrateFactorC(int bitrate) { return successThreshold(bitrate, 8, new int[]{8, 4, 2, 2, 1}); }
    // lowered: counts at 2000, 1000, and 512/256/128; byDefault: counts at 3000+, 2000, 1000, 512, 256, 128.
    private int errorThreshold(int bitrate, int fallback, int[] lowered, int[] byDefault) {
        if (isNonDefaultBitrate(bitrate)) {
            if (2000 == bitrate) return lowered[0];
            if (1000 == bitrate) return lowered[1];
            if (512 == bitrate || 256 == bitrate || 128 == bitrate) return lowered[2];
        } else {
            if (3000 <= bitrate) return byDefault[0];
            if (2000 == bitrate) return byDefault[1];
            if (1000 == bitrate) return byDefault[2];
            if (512 == bitrate) return byDefault[3];
            if (256 == bitrate) return byDefault[4];
            if (128 == bitrate) return byDefault[5];
        }
        CameraLogger.logWarn("unexpected bitrate. bitrate = " + bitrate);
        return fallback;
    }
    // The device id of the last 701 response (written by the settings and top screens).
    public static String lastDeviceId;
    // The connect type: 1 = VIANA connection request in progress, 5 = firmware update (as getConnectTypeLog).
    public int getProcessState() { return getConnectType(); }
    public boolean hasCapability(int function, String vianaId) { return isFunctionAvailable(function, vianaId); }
    // The device kind of that camera of the base (0 when none), as getCameraValue.
    public int getCameraSetting(String baseVianaId, int cameraNo) { return getCameraValue(baseVianaId, cameraNo); }
    // Cameras that stand without a base station have no base name: their row shows the name only.
    public boolean isDeviceConnected(int deviceKind) { return isWithoutBaseStation(deviceKind); }
    // The camera is its own base station (firmware error 612 then takes the "no BS" dialog).
    public boolean hasBaseStation(String cameraId) { return isCameraWithoutBaseStation(cameraId); }
    // The cached base settings JSON of that camera/base ("Network" etc.), null when none.
    public JSONObject getCameraInfo(String baseId) { return readBaseSettingsJson(baseId); }
    // onStart restarts the non-operation timer (as the HNC800 base screen does), and a user
    // interaction restarts it (as HdCameraManager.notifyUserOperation).
    public void updateForegroundState() { startNonOperationTimer(); }
    public void markInteraction() { startNonOperationTimer(); }
    public void notifyUserActivity() { startNonOperationTimer(); }
    // The top screen's pet view / camera view dispatch (as isBsCameraWithoutUserSelected).
    public boolean isUserSelected() { return isBsCameraWithoutUserSelected(); }
    // The lighting screen's target camera (setLightingTargetCameraNo).
    public void clearPendingCamera() { clearLightingTarget(); }
    // A device of that kind is among the registered devices (the hub's device list).
    public boolean hasDeviceKind(int deviceKind) {
        if (deviceList != null) {
            for (DeviceInfo device : deviceList) {
                if (device != null && device.getDeviceKind() == deviceKind) {
                    return true;
                }
            }
        }
        return false;
    }
    // No base in use (-1, as getInUseBaseNo reads it).
    public void clearCurrentBase() { setInUseBaseNo(-1); }
    // The camera list row's icon for that device kind.
    public int getCameraStatusText(int deviceKind) { return getCameraSettingIcon(deviceKind); }
    // The search screens set processing in onCreate and clear it on leaving; onResume reads it.
    public boolean isAppReady() { return processing; }
    // The base the mode control screen opened for (setModeVianaId), null when none.
    public String getModeTargetId() { return modeVianaId; }
    // Geofences are checked for the supported camera kinds (the startGeofence test).
    public boolean isGeofenceEnabledFor(int deviceKind) { return isSupportedKind(deviceKind); }
    // The 30315 hold test of ConnectionEventHandler: a stop-live-stream (30302) request in progress,
    // and the live stream being processed.
    public static boolean videoSettings() { return ConnectionEventHandler.getInstance().hasAp30302(); }
    public static boolean upsideDown() { return ConnectionEventHandler.getInstance().isScanProcessing(); }
    // The preset the pet camera stands at (setPresetIndex; -1 once it moved off it).
    public int getDefaultPreset() { return presetIndex; }
    // The pet camera with light is kind 6 (supportsPanTiltWithLight).
    public boolean isLightSupported() { return supportsPanTiltWithLight(); }
    // The play screen marks a download it canceled on leaving (setDownloadCanceledOnPause).
    public boolean isDownloadInterrupted() { return downloadCanceledOnPause; }
    // The country key (RegionResolver.indexForCountry) of the stored general country region code;
    // null while none is stored.
    public String getCountryName() {
        int code = getCountryRegion();
        for (com.zennolor.jp.apcpbdhdcam.model.db.HDCAMERAS_COUNTRY_NAME country : com.zennolor.jp.apcpbdhdcam.model.db.HDCAMERAS_COUNTRY_NAME.values()) {
            if (country.getCode() == code) {
                return country.toString();
            }
        }
        return null;
    }
    public String getTelephoneCountry() { return getCountryName(); }
    // An HD camera still in interim registration has initial setting state 3 (removeInterimRegistrations).
    public boolean isHdcamIntermRegistration(int number) {
        ExtDeviceInfoEntry entry = getCameraRecord(number);
        return entry != null && entry.initialSettingState == 3;
    }
    // counts at 2000, 1000, 512, 256, 128.
    private int successThreshold(int bitrate, int fallback, int[] counts) {
        int[] rates = {2000, 1000, 512, 256, 128};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == bitrate) return counts[i];
        }
        CameraLogger.logWarn("unexpected bitrate. bitrate = " + bitrate);
        return fallback;
    }
    // The fan profiles take part in maintenance when the fan feature (512) is on and the hub
    // reports a ventilation fan (as the control list shows the fan row).
    public boolean isFanProfileReady() {
        HomeInfo info = getHomeInfo();
        return isFeature512Enabled() && info != null && info.isVentilationFanConnected();
    }
    // The hub's login info (HOME_BASE_SETTING_CHECK) values kept on the session's HomeInfo.
    public void setContractCountryIds(List<Integer> ids) { HomeInfo info = getHomeInfo(); if (info != null) info.setCountryIds(ids); }
    public boolean isFirmwareUpdatePending() { HomeInfo info = getHomeInfo(); return info != null && info.isFirmUpdate(); }
    public boolean isHdCameraEnabled() { HomeInfo info = getHomeInfo(); return info != null && info.isHdCameraConnected(); }
    public boolean isHdcamAvailable() { return isHdCameraEnabled(); }
    // Quick access ran once already (setQuickAccess(true)); checkQuickAccess then skips it.
    public boolean isQuickAccessSkipped() { return flagB; }
    // The HD camera session and its login info are dropped on disconnect.
    public void clearHdcamSession() { disconnectHdCamera(); }
    public void resetHdcamConnection() { disconnectHdCamera(); }
    // A base counts as location-enabled when its geofence camera has a set position (999.0 = unset).
    public boolean isBaseEnabled(int baseNo) {
        return getGeofenceLatitudeFor(baseNo) != 999.0 && getGeofenceLongitudeFor(baseNo) != 999.0;
    }
    public boolean isLocationAllowed(int baseNo) { return isBaseEnabled(baseNo); }
    public boolean isGeofenceEnabled(String vianaId) { return isBaseEnabled(getBaseVianaId(vianaId)); }
    // The hub mode of computeAreaStatus: the multi-hub availability the hub reported.
    public int getHubMode() { return getMultiHubAvailability(); }
    public boolean isEoliaNoticeEnabled() { return !isEoliaNoticeHidden(); }
    public void resetSelectedIndex(int index) { setSelectedIndex(index); }
    // The stored bitrate icon display setting (setBitrateIconDisplay); 0 while unset.
    public int getBitrateIconMode() {
        return SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "bitrate_display", 0);
    }
    public String getTutorialFinished() { return getTutorialChecked(); }
    // The PET camera view stays for the pan-tilt cameras (kinds 2, 6 and 7).
    public boolean isPetViewRetained() { return isPanTiltEnabled(); }
    public boolean isPetCameraViewKept() { return isPanTiltEnabled(); }
    public boolean hasPetCamera() { return isPanTiltEnabled(); }
    public boolean isPetCameraAvailable() { return isPanTiltEnabled(); }
    // The UPnP search results held by networkClient (locations, found devices, downloaded XML).
    public ServerEntry findDevice(String filter) { return networkClient.findDevice(filter); }
    public void setScanResults(List<String> locations) { registerCameras(locations); }
    public void setFoundDevices(List<ServerEntry> devices) { addCameraRegistry(devices); }
    public void clearScanState() { networkClient.clearXmlDataList(); }
    // The hub's supported states (hasFlagSet, as hasPlanFlag).
    public boolean hasStatus(int flag) { return hasFlagSet(flag); }
    public boolean hasStatusFlag(int flag) { return hasFlagSet(flag); }
    public boolean hasDeviceFlag(int flag) { return hasFlagSet(flag); }
    public boolean hasDeviceStatus() { return getConnectionState() != 0; }
    // The bitrate icon table key (128 ... 4000 kbps) a bitrate falls under.
    public int toBitrateKey(int bitrate) {
        int[] keys = {128, 256, 512, 1000, 2000, 3000, 4000};
        int key = keys[0];
        for (int k : keys) {
            if (bitrate >= k) key = k;
        }
        return key;
    }
    public void applyCountryIndex(int index) { setCountryIndex(index); }
    // Base-station-only camera kinds (2 to 8) are their own base.
    public boolean isBaseCompatible(int deviceKind) { return isWithoutBaseStation(deviceKind); }
    // The restart the start screen flagged (setRestartPending) is still to be done.
    public boolean isCameraRestartRequired() { return restartPending; }
    public boolean isRebootPending() { return isRebooting(); }
    // Export is restricted where the paid plan is not offered (isKakinRestrictedPlace).
    public boolean isExportRestricted() { return isKakinRestrictedPlace(); }
    public boolean isSoftApMaintenanceMode() { return isMaintenanceMode(); }
    public boolean isSearching() { return isHubSearching(); }
    public boolean isHubHdcamSupported() { return isHdcamSupported(); }
    public int getBaseIndex(String baseId) { return toBaseIndex(baseId); }
    public void setCurrentBaseId(int baseNumber) { setCurrentBase(baseNumber); }
    // The hub's device list (getDevicesByKind): thermostats (kind 131) from the 708 reply.
    public void addDevice(DeviceInfo info) { addAlert(info); }
    public void clearThermostatDevices() {
        if (cameraList2 != null) {
            for (java.util.Iterator<DeviceInfo> it = cameraList2.iterator(); it.hasNext(); ) {
                DeviceInfo one = it.next();
                if (one != null && one.getDeviceKind() == 131) it.remove();
            }
        }
    }
    // The HD camera login flag ("hdcamLogin", set by the login screen) is dropped.
    public void clearLoginState() { valueMap.remove("hdcamLogin"); }
    public void clearHdcamLoginInfo() { valueMap.remove("hdcamLogin"); }
    // The per-attempt HD camera connect state: not connecting, not waiting.
    public void resetHdcamState() { setHdcamConnectState(0); setHdcamConnectWaiting(false); }
    // The base's function flags: bit 8 cloud recording (hasCapability), bit 0x20 download/export.
    public boolean isCloudRecordingSupported(String vianaId) { return hasCapability(vianaId); }
    public boolean isExportSupported(String vianaId) { return isFunctionAvailable(0x20, vianaId); }
    public boolean isExportEnabled(String vianaId) { return isFunctionAvailable(0x20, vianaId); }
    // Presets belong to the pan-tilt kinds (2, 6, 7) of that camera of the base in use.
    public boolean isPresetSupported(int cameraNo) {
        int kind = getCameraValue(getBaseViannaId(), cameraNo);
        return kind == 2 || kind == 6 || kind == 7;
    }
    // The cached camera settings (CAMERA_SETTINGS) of the camera in use of that base.
    public boolean hasCameraSetting(String vianaId) {
        return settingsStore.getValueWithoutMac(vianaId, getInUseCameraNo(), CacheCategory.CAMERA_SETTINGS) != null;
    }
    public void removeCameraSetting(String vianaId) {
        settingsStore.putValueWithoutMac(vianaId, getInUseCameraNo(), CacheCategory.CAMERA_SETTINGS, null);
    }
    public void clearTransitionState() { setTransitionInProgress(false); }
    public boolean isTransitioning() { return isTransitionInProgress(); }
    // The base whose disconnect the top screen handled last (kept beyond the fragment).
    public static String disconnectedBaseId;
    // The hub login: the request JSON ("loginPassword") goes out with START_LOGIN; the state is -1
    // while the request is pending and then holds the login result (0 = success).
    private int loginResult = -1;
    public void setLoginState(int state) { this.loginResult = state; }
    public int getLoginResult() { return loginResult; }
    public void requestLogin(JSONObject request) { setLoginRequest(request); }
    // The 708 reply (the smart control node data) is kept as "SmartControlNode" for the
    // multi-trigger scenario counts.
    public void setSmartControlNode(JSONObject node) { putValue("SmartControlNode", node); }
    public void applySmartControl(JSONObject node) { putValue("SmartControlNode", node); }
    // The smart control setting the info screen sends: kept for the 609 request, which the
    // HTTP_REQUEST event sends on the SMART_CONTROL_INFO screen.
    private JSONObject smartControlInfo;
    public JSONObject getSmartControlInfo() { return smartControlInfo; }
    public void sendSmartControlSetting(JSONObject setting) {
        this.smartControlInfo = setting;
        ViewManager.getInstance().sendEvent(UiEvent.HTTP_REQUEST);
    }
    // The enabled location provider ("gps", "network" or "" when both are off).
    public String getLocationProvider() { return getGpsMode(); }
    // The call block screen's switches as the hub reported them (blockUnknownCID, firstRing).
    private Boolean blockUnknownCid;
    private Boolean firstRing;
    public void setBlockUnknownCid(Boolean value) { this.blockUnknownCid = value; }
    public void setFirstRing(Boolean value) { this.firstRing = value; }
    // The thermostat list waits for the location info it asked for (setBFlag(true) before the
    // request); its 1204 request sends the stored request JSON.
    public boolean isLocationNeeded() { return bFlag; }
    public void setLocationPayload(JSONObject payload) { setRequestJson(payload); }
    // The hub's HD camera list gives the current address (and name) of a registered camera: the
    // record found by MAC address is rewritten as updateCameraName does.
    public void updateHdcamAddress(String macAddress, String ipAddress, String deviceName) {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        ExtDeviceInfoEntry entry = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(resolver, macAddress);
        if (entry == null) {
            return;
        }
        entry.ipAddress = ipAddress;
        if (deviceName != null && !deviceName.isEmpty()) {
            entry.deviceName = deviceName;
        }
        SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoRecord(resolver, entry.deviceKind, entry.baseNumber, entry.number, entry);
    }
    // The app-start state ends unless a deregistration state is pending (HomeActivity).
    public void resetStartupState() { setStartUpApp(false); }
    // A camera found on the home network gets an interim record (saveBaseUnit) before it connects;
    // releaseHdcam drops a record again (clearHdCamera).
    public int registerInterimHdcam(String macAddress, String ipAddress, int deviceNo) { return saveBaseUnit(macAddress, ipAddress, deviceNo); }
    public void releaseHdcam(int number) { clearHdCamera(number); }
    // The camera's initial setting finished: its record's initial setting state is 3 (as
    // HdCameraManager.isInitialSettingDone); -1 is no camera.
    public boolean isHdcamInitialSettingSucceeded(Integer number) {
        if (number == -1) {
            return false;
        }
        ExtDeviceInfoEntry entry = getCameraRecord(number);
        return entry != null && entry.initialSettingState == 3;
    }
    // The five alert telephone destinations of the current base (saveTelephone's keys
    // telephone_name_1..5 / telephone_number_1..5).
    public void setPstnDestination(int index, String name, String number) { saveTelephone(index, name, number); }
    public void clearDestinationAt(int index) { saveTelephone(index, "", ""); }
    public String[] getDestinationNames() { return readTelephoneColumns("telephone_name_"); }
    public String[] getBaseDetails() { return readTelephoneColumns("telephone_name_"); }
    public String[] getCameraDetails() { return readTelephoneColumns("telephone_number_"); }
    private String[] readTelephoneColumns(String keyPrefix) {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        String[] values = new String[5];
        for (int i = 0; i < values.length; i++) {
            values[i] = SecurityBaseInfoUtility.queryString(resolver, getCurrentBaseNo(), keyPrefix + (i + 1), "");
        }
        return values;
    }
    // The base settings reply the camera list state keeps (SystemSettings.settingsData) and its
    // "data" object (as SystemSettings.getData reads it).
    public JSONObject getSettingsData() { return SystemSettings.getInstance().settingsData; }
    public JSONObject toJsonObject(JSONObject reply) { return reply == null ? null : reply.optJSONObject("data"); }
    // The base the base-station settings list works on (-1 until one is chosen or initialised to
    // the base in use).
    private int currentBaseIndex = -1;
    public int getCurrentBaseIndex() { return currentBaseIndex; }
    public void setCurrentBaseIndex(int index) { this.currentBaseIndex = index; }
    public void initCurrentBase() { setCurrentBaseIndex(getBaseIndex(getCurrentBaseStationId())); }
    // A base of a camera kind that stands without a base station is that one camera.
    public boolean isSingleCameraDevice(int deviceKind) { return isWithoutBaseStation(deviceKind); }
    // The cached base settings ("Recording", "Network" ...) of that base, null until they arrive.
    public JSONObject getCameraSettingObject(String vianaId) { return readBaseSettingsJson(vianaId); }
    // The network settings screen reads the in-use base's cached base settings ("Network"); the
    // cache notifies by base id (onStringChanged).
    public String getNetworkSettingUrl() { return getInUseVianaId(); }
    public JSONObject getSettingJson(String vianaId) { return readBaseSettingsJson(vianaId); }
    // ---- members other parts call (security-model helper, 17:30) ----
    // One-device control screens (plug, thermostat, smart switch, fan): HomeInfo.getSelectionCount()
    // is the single connected service type (0 when none or several, so the device list is shown).
    public HomeInfo getHomeState() { return getHomeInfo(); }
    // The stored area code, -1 while none was set (setAreaCode).
    private boolean areaCodeStored;
    public int at() { return areaCodeStored ? areaCode : -1; }
    // A new base number: one past the highest base number in use (base numbers start at 1).
    public int allocateBaseId() {
        int max = 0;
        for (BaseUnitData unit : ModelInterface.getInstance().getBaseInfos(true)) {
            if (unit != null && unit.getId() > max) max = unit.getId();
        }
        return max + 1;
    }
    // The useful-feature tutorial follows the top-screen tutorial ("show_tutorial_checked" set),
    // on an activity that is still showing.
    public boolean canShowTutorial(Activity activity) {
        return activity != null && !activity.isFinishing() && !"0".equals(getTutorialChecked());
    }
    // The notice message MessageFetchTask read last: its msg_id (kept as setCameraName), and
    // whether that id is among the messages shown before (setFlagDh).
    public String getMessageId() { return getDeviceInfo(); }
    public boolean checkExistMessageId() { return isDhActive(); }
    // SoftAP maintenance range check: the connection (VIANA) state is still the one asked.
    public boolean checkStatusResult(int expected, int cameraNo) {
        return NetworkController.getInstance().checkVianaState(expected);
    }
    // The cached camera settings of every camera of that base are dropped.
    public void clearCameraCache(String vianaId) {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo[] cameras = getCameraArray(vianaId);
        for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera : cameras) {
            if (camera != null) {
                settingsStore.putValueWithoutMac(vianaId, camera.getCameraNo(), CacheCategory.CAMERA_SETTINGS, null);
            }
        }
    }
    // Leaving the camera list: the camera settings cache and the camera in use are dropped.
    public void clearCameraSettings() {
        clearCache(CacheCategory.CAMERA_SETTINGS);
        setInUseCameraNo(-1);
    }
    // The smartphone name sent to a base is marked as updating until the reply (per base number).
    private final SparseBooleanArray nameUpdating = new SparseBooleanArray();
    public void markNameUpdating(int baseNo) { nameUpdating.put(baseNo, true); }
    public void clearNameFlag(int baseNo) { nameUpdating.delete(baseNo); }
    // The action the top screen put off (setPendingAction2) is dropped.
    public void clearPendingAction() { this.pendingAction = -1; }
    // The "set at home" request the app was launched with from the map app (as GoogleMapSequence
    // reads it): pending while not empty; it can't be applied without a base station.
    public String getPendingHomeSettings() { return getSelectedCameraNo2(); }
    public void clearPendingHomeSettings() { clearSelectedCamera(); }
    // Search/registration start: the base units found before and the selection are dropped.
    public void clearState() { clearBaseUnits(); setSelectedPosition(-1); }
    // The live stream flags are reset once the streams are stopped.
    public void clearStreamState() { this.streaming = false; this.streamPaused = false; this.liveViewActive = false; }
    // The temporary top-screen state: transition, pending action and selection.
    public void clearTemporaryState() { clearTransitionState(); clearPendingAction(); this.selectedCameraChanged = false; }
    // Opened from the recording-list notification: the notification action is consumed and the
    // recording list is reloaded.
    public void dRecList() { setRecordingListReloadRequired(true); }
    // The cached base information of a base (null when none is cached).
    public BaseInformation findBaseInfo(String vianaId) { return getBaseInformationData(vianaId); }
    private BaseInformation currentBaseInfo;
    public void setCurrentBaseInfo(BaseInformation info) { this.currentBaseInfo = info; }
    // The camera (by serial number) among every registered base's cameras.
    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo findCamera(String serialNumber) {
        for (BaseInformation base : getAllBaseStations()) {
            for (com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera : getCameraArray(base.getBaseVianaId())) {
                if (camera != null && TextUtils.equals(camera.getSerialNumber(), serialNumber)) return camera;
            }
        }
        return null;
    }
    // The index of a device (by number) in the hub's device list, -1 when absent.
    public int findDeviceIndex(int deviceNo) {
        List<DeviceInfo> devices = getDeviceList();
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null && devices.get(i).getDeviceNo() == deviceNo) return i;
            }
        }
        return -1;
    }
    // Resume handling is over: the in-resume flags drop.
    public void finishResume() { setResumeProcessing(false); this.refreshRequested = false; }
    // The cloud-login state sent with 30802 and compared with the state the login returns.
    private String loginStateToken;
    public String generateLoginState() {
        loginStateToken = java.util.UUID.randomUUID().toString();
        return loginStateToken;
    }
    public void resetLoginState() { loginStateToken = null; }
    // The HD camera login screen works on the camera record whose number is kept as "getNumber".
    public int getAccountId() {
        Object number = getValue("getNumber");
        return number instanceof Integer ? (Integer) number : -1;
    }
    public ExtDeviceInfoEntry getAccountInfo(int number) { return getCameraRecord(number); }
    // The record's auto-login column (1 = remember the login).
    public boolean isRememberLogin() {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        return SecurityExtDeviceInfoUtility.getIntColumnOrDefault(resolver, getAccountId(), "auto_login", 0) == 1;
    }
    // A camera still logged in ("hdcamLogin") is logged out before the lock error closes the screen.
    public boolean isAccountLocked(int number) {
        return number != -1 && Boolean.TRUE.equals(getValue("hdcamLogin"));
    }
    // The remembered login of a camera record: its auto-login column is set.
    public void setLoginSetting(ExtDeviceInfoEntry entry) {
        if (entry == null) return;
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        SecurityExtDeviceInfoUtility.setIntColumn(resolver, entry.number, "auto_login", 1);
    }
    // The action-log guidance is shown while the distance setting was never made (0).
    public int getActionLogDistanceState() {
        JSONObject cache = getCameraSettings(getBaseVianaId(), getCameraNo());
        JSONObject actionLog = cache == null ? null : cache.optJSONObject("actionLog");
        return actionLog == null ? 0 : actionLog.optInt("distance", 0);
    }
    public boolean isActionLogPending() { return isActionLogSettingChanged(); }
    // The authentication state of the base session; exclusive authentication is 1.
    public int getAuthType() { return getAuthState(); }
    public boolean isExclusive(int authType) { return authType == 1; }
    // The base station's MAC address (the access point list is stored under it).
    public String getBaseStationId(String vianaId) {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        List<ExtDeviceInfoEntry> entries = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoListByBaseNumber(resolver, getBaseVianaId(vianaId));
        return entries == null || entries.isEmpty() ? getBaseMacAddress() : entries.get(0).macAddress;
    }
    public int getCameraModelType() { return getModelType(); }
    // The signed-in cloud account is the user a multi-user hub is stored for.
    public String getCurrentUserId() { return CloudManager.getInstance().getAccountId(); }
    public void saveUserBase(String userId, int baseNumber) {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        SecurityBaseInfoUtility.setString(resolver, baseNumber, "user_id", userId);
    }
    // The in-use camera's cached settings (CAMERA_SETTINGS) and what they report.
    private JSONObject inUseCameraCache() { return getCameraSettings(getCurrentBaseId(), getCurrentCameraNo()); }
    private boolean inUseCacheHas(String key) { JSONObject c = inUseCameraCache(); return c != null && c.has(key); }
    private int inUseCameraKind() { return getCameraValue(getCurrentBaseId(), getCurrentCameraNo()); }
    // The motion detection area state of a camera (1 = the area is fixed by the detection mode).
    public int getDetectionAreaState(String vianaId, int cameraNo) {
        JSONObject cache = getCameraSettings(vianaId, cameraNo);
        JSONObject detection = cache == null ? null : cache.optJSONObject("Detection");
        return detection == null ? 0 : detection.optInt("areaState", 0);
    }
    public boolean isExtendedDetectionSupported() { return inUseCacheHas("sound") || inUseCacheHas("temperature"); }
    public boolean isSoundAndTemperatureSupported() { return inUseCacheHas("sound") && inUseCacheHas("temperature"); }
    public boolean isInfoHelpSupported() {
        JSONObject c = inUseCameraCache();
        JSONObject detection = c == null ? null : c.optJSONObject("Detection");
        return detection != null && detection.has("isMotionDirection");
    }
    public boolean isSimpleMotionSetting() {
        JSONObject c = inUseCameraCache();
        JSONObject detection = c == null ? null : c.optJSONObject("Detection");
        JSONObject motion = detection == null ? null : detection.optJSONObject("MotionDetection");
        return motion == null || !motion.has("imageSensitivity");
    }
    public boolean isDetectionNotificationSupported() { return inUseCacheHas("Detection"); }
    public boolean isMicSettingSupported() { return inUseCacheHas("mic"); }
    public boolean isVolumeLimitedModel() { return !inUseCacheHas("shutter"); }
    public boolean isWarningVolumeHidden() {
        JSONObject c = inUseCameraCache();
        JSONObject speaker = c == null ? null : c.optJSONObject("SpeakerVolume");
        return speaker == null || !speaker.has("warningVolume");
    }
    public boolean isLightingSupported(String vianaId) {
        JSONObject c = getCameraSettings(vianaId, getCurrentCameraNo());
        return c != null && c.has("Light");
    }
    public boolean isBrightnessAvailable(String vianaId) {
        JSONObject c = getCameraSettings(vianaId, getCurrentCameraNo());
        JSONObject video = c == null ? null : c.optJSONObject("Video");
        return video != null && video.has("brightness");
    }
    // Extended pan-tilt cameras (kind 7) have no home position.
    public boolean isExtendedMode() { return inUseCameraKind() == 7; }
    // More than one camera on the base in use.
    public boolean isDualCameraMode() { return getCameraArray(getCurrentBaseId()).length > 1; }
    // The lighting settings cache of a camera (by base id), for the lighting screen.
    public JSONObject getDeviceSetting(String vianaId) { return getCameraSettings(vianaId, getCurrentCameraNo()); }
    private JSONObject lightingTargetSetting;
    public void setLightingTargetSetting(JSONObject setting) { this.lightingTargetSetting = setting; }
    // Photo file names end with the date and time they were taken (as the hnc800 twin's
    // HdCameraManager.getTimestampSuffix).
    public String getFileNameSuffix() { return HdCameraManager.getInstance().getTimestampSuffix(); }
    // The call block screen's mode (the selected menu item).
    public int getFragmentTag() { return getSelectedMenu(); }
    // The frame rate to ask of the camera: its own value, at most what the current bit rate carries
    // (getFrameRate's table); -1 (no value) is passed on.
    public int getFramerateValue(int imageSize, int defaultValue) {
        return defaultValue == -1 ? -1 : Math.min(defaultValue, getFrameRate(getBitrate()));
    }
    // The hub's own device entry (its kind 0 record) in the device list.
    public DeviceInfo getHubDevice() {
        List<DeviceInfo> devices = getDeviceList();
        if (devices != null) {
            for (DeviceInfo d : devices) if (d != null && d.getDeviceKind() == 0) return d;
        }
        return new DeviceInfo();
    }
    // The IP setting screen sends 636 to hubs whose data interface version is 200 or later.
    public int getIpStatusCode() { return getDataInterfaceVersion(); }
    // The last web API request (SettingStateController.onWebApiCallback); the SoftAP maintenance
    // sequence sends it again when the range check fails.
    private com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest lastRequest;
    public void setLastRequest(com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest request) { this.lastRequest = request; }
    public com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest getLastRequest() { return lastRequest; }
    // The telephone menu mode (1 the full menu with first ring; 0 the basic one, which shows the
    // line-mode row and sends needLineMode).
    public int getLineType() { return getPhoneMode(); }
    private int phoneMode;
    public void setPhoneMode(int mode) { this.phoneMode = mode; }
    public int getPhoneMode() { return phoneMode; }
    // Packet loss bands of the bit rate monitor (as the hnc800 twin's getMinBitrateRatio /
    // getBitrateRatio): at or below 1.0 is good; the bad band starts at 5.0 in bit rate mode 3,
    // else at 2.0.
    public float getLossRateLowerThreshold() { return 1.0f; }
    public float getLossRateUpperThreshold() { return getBitrateMode() == 3 ? 5.0f : 2.0f; }
    // The firmware-update notice flag ("1" once the notice was turned off).
    public String getNotifyFlag() { return isNotifyFlagSet() ? "1" : "0"; }
    // A firmware update notice is due once per day and base.
    public boolean isNotifyTarget(Activity activity, int day, String vianaId) {
        SharedPreferences prefs = activity.getSharedPreferences("firm_update_notify", Context.MODE_PRIVATE);
        return prefs.getInt(vianaId, -1) != day;
    }
    public void markNotified(Activity activity, int day, String vianaId) {
        activity.getSharedPreferences("firm_update_notify", Context.MODE_PRIVATE).edit().putInt(vianaId, day).apply();
    }
    // The recording list's view mode (list / thumbnails) per camera.
    private final Map<String, Integer> recordViewModes = new HashMap<>();
    public int getRecordViewMode(String vianaId, int cameraNo) {
        Integer mode = recordViewModes.get(vianaId + cameraNo);
        return mode == null ? 0 : mode;
    }
    public void setRecordViewMode(String vianaId, int cameraNo, int mode) { recordViewModes.put(vianaId + cameraNo, mode); }
    // The rectangle (privacy shutter) button shows closed while the camera's shutter is closed.
    public boolean getRectangleButtonImage() { return getShutterState(getBaseVianaId(), getCameraNo()) == 1; }
    // The camera push (detection) the outdoor/baby camera screen handles.
    private WebSocketMessage pushResult;
    public void setResult(WebSocketMessage message) { this.pushResult = message; }
    public WebSocketMessage getResult() { return pushResult; }
    // The multi-trigger scenario count change of the last 632/633/1207/1208 request (1 up, 2 down,
    // 0 none): the scenario screens store it with setBatteryLevel.
    public int getScenarioUpdateType() { return getInitialStatus(); }
    // The device the control screen works on (selected row of the hub's device list).
    public JSONObject getSelectedDevice() {
        JSONObject json = new JSONObject();
        List<DeviceInfo> devices = getDeviceList();
        int position = getSelectedPosition();
        try {
            if (devices != null && position >= 0 && position < devices.size()) {
                DeviceInfo device = devices.get(position);
                json.put("areaNo", device.getDeviceAreaNo());
                json.put("deviceKind", device.getDeviceKind());
                json.put("deviceNo", device.getDeviceNo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    // The device kinds among the registered sensors (in list order, once each).
    public List<Integer> getSensorKinds(boolean registeredOnly) {
        List<Integer> kinds = new ArrayList<>();
        List<DeviceInfo> devices = registeredOnly ? getSensorDevices() : getDeviceList();
        if (devices != null) {
            for (DeviceInfo d : devices) {
                if (d != null && !kinds.contains(d.getDeviceKind())) kinds.add(d.getDeviceKind());
            }
        }
        return kinds;
    }
    // The users' guide lists camera types by the country (region) of each registered unit.
    public int getUnitCameraNo(int baseNo) { return getCountryRegion(baseNo); }
    // The viana id a base is reached under (null when the base is not stored).
    public String getVianaIdFor(String baseId) {
        BaseInformation info = getBaseInformationData(baseId);
        return info == null ? null : info.getVianaId();
    }
    // A camera with 24-hour recording whose recording has an error (its cached "recording" state).
    public boolean has24hRecordingError() {
        JSONObject c = getCameraSettings(getBaseVianaId(), getCameraNo());
        JSONObject rec = c == null ? null : c.optJSONObject("Recording");
        return rec != null && rec.optInt("24hRecordingError", 0) == 1;
    }
    public boolean is24hRecordingError() { return has24hRecordingError(); }
    // The camera's status is known and it is reachable (status 0).
    public boolean isCameraConfirmed() {
        com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo info = findCameraByIndex(getCameraId(), getCameraNo());
        return info != null && info.getCameraStatus() == 0;
    }
    // At least one hub is stored (HD camera setup needs one).
    public boolean hasHubSetup() { return ModelInterface.getInstance().getBaseInfoCount(true) > 0; }
    // The recording list was opened from the top screen for that base.
    private String recordingListBase;
    public void setRecordingListFromTop(boolean fromTop, String vianaId) { this.recordingListBase = fromTop ? vianaId : null; }
    public boolean hasRecordingList(String vianaId) { return vianaId != null && vianaId.equals(recordingListBase); }
    // The Wi-Fi info (SSID) of the setup is held already.
    public boolean hasWifiInfo() { return !TextUtils.isEmpty(getSsid()); }
    // Push-to-talk and mutual talk of the selected camera (from its cached talk settings).
    public boolean isMutualTalkAvailable() {
        JSONObject c = getCameraSettings(getBaseVianaId(), getCameraNo());
        JSONObject talk = c == null ? null : c.optJSONObject("talk");
        return talk != null && talk.optInt("mode", 0) == 1;
    }
    public boolean isAlternateTalkAllowed() {
        JSONObject c = getCameraSettings(getBaseVianaId(), getCameraNo());
        JSONObject talk = c == null ? null : c.optJSONObject("talk");
        return talk != null && talk.optInt("mode", 0) == 2;
    }
    // The hub's contract id and the plan screen (hub id row) exist only where the paid plan is offered.
    public boolean isHubIdAvailable() { return !isKakinRestrictedPlace(); }
    public boolean isHubHidden() { HomeInfo info = getHomeInfo(); return info == null || TextUtils.isEmpty(info.getContractHubId()); }
    public boolean isSecurityAvailable() { return hasBaseInfos() && !isRemoteModeOff(); }
    // Back is handled (goes back a step) unless a transition is running.
    public boolean isBackKeyEnabled() { return !isTransitionInProgress(); }
    // A camera on a base that is not connected needs the base connection first.
    public boolean isBaseConnectionRequired() { return !isBaseConnected(getCurrentBaseId()); }
    public boolean isBaseUnitUnavailable(String vianaId) { return !isBaseConnected(vianaId); }
    // The camera list screen is on while HD cameras are registered.
    public boolean isCameraListEnabled() { return HdCameraManager.getInstance().hasHdcamRegistered(); }
    // The user DNA value of the camera: 0 is none.
    public boolean isCameraValid(int userValue) { return userValue != 0; }
    // The telephone country can be chosen while the hub reports several contract countries.
    public boolean isCountrySelectable() {
        HomeInfo info = getHomeInfo();
        return info != null && info.getContractCountryIds() != null && info.getContractCountryIds().size() > 1;
    }
    // The plug/switch/fan screen re-sends its device request with the areaNo of the device it
    // operated: the adapters store that body with setRequestJson({areaNo, power}).
    public boolean isDeviceControlAvailable() {
        return baseInfoJson != null && baseInfoJson.has("areaNo");
    }
    // The camera status notice updates the extended (lullaby) status only for baby cameras (kind 5).
    public boolean isExtendedStatusEnabled() { return getCameraValue(getBaseVianaId(), getCameraNo()) == 5; }
    // Family care (mimamori): offered by the hub's functions (enableFunctions bit 0x10), and on
    // with a valid security contract.
    public boolean isFamilyCareAvailable() { HomeInfo info = getHomeInfo(); return info != null && (info.getEnableFunctions() & 0x10) != 0; }
    public boolean isFamilyCareEnabled() { return isFamilyCareAvailable(); }
    // The first top screen was shown once ("first_top_shown").
    public boolean isFirstTopShown() { return Boolean.TRUE.equals(getValue("first_top_shown")); }
    public boolean isSetupSkipped() { return Boolean.TRUE.equals(getValue("setup_skipped")); }
    // The hub asks for a firmware update.
    public boolean isForceFirmwareUpdate() { return isFirmwareUpdatePending(); }
    // HMDECT (the handset link): on when the hub reports it, connected while a camera is connected.
    public boolean isHmdectEnabled() { HomeInfo info = getHomeInfo(); return info != null && (info.getEnableFunctions() & 0x40) != 0; }
    public boolean isHmdectConnected() { HomeInfo info = getHomeInfo(); return info != null && info.isCameraConnected(); }
    // The HTTP retry of the AP info request (10003) is running.
    private boolean httpRetryActive;
    public void setHttpRetryActive(boolean active) { this.httpRetryActive = active; }
    public boolean isHttpRetryActive() { return httpRetryActive; }
    // The hub menu is offered when more than one hub may be used.
    public boolean isHubSelectable(int baseId) { return getMultiHubAvailability() == 1 && getHubCount(true) > 1; }
    // The hub's service plan: 1 premium (SettingGeneralActivity), 2 the kept (former) plan.
    public boolean isPremiumPlan() { return getPlanId() == 1; }
    public boolean isKeepPlan() { return getPlanId() == 2; }
    // This is the last registered device (no other device in the hub's device list).
    public boolean isLastDevice() { List<DeviceInfo> d = getDeviceList(); return d == null || d.size() <= 1; }
    // A local-only setup (the connection is local).
    public boolean isLocalOnly() { return getConnectMode() == 0; }
    // The login reply (30103) is applied only while the app is in the foreground ("wait
    // background" otherwise); the flag chooses the unlocked-screen test as isInForeground does.
    public boolean isLoggedIn(boolean screenUnlocked) { return isInForeground(screenUnlocked); }
    public boolean isLoginCompleted(boolean screenUnlocked) { return isInForeground(screenUnlocked); }
    // The lullaby (its number) changed since the top screen last looked.
    private int lastSeenLullabyNo = -1;
    public boolean isLullabyStateChanged() {
        int no = getLullabyNo();
        boolean changed = no != lastSeenLullabyNo;
        lastSeenLullabyNo = no;
        return changed;
    }
    // Bases of kind 0/1 have mode names; standalone cameras use fixed ones.
    public boolean isModeNameSupported(int deviceKind) { return !isWithoutBaseStation(deviceKind); }
    // No device is registered with the hub.
    public boolean isNoDeviceRegistered() { List<DeviceInfo> d = getDeviceList(); return d == null || d.isEmpty(); }
    // Notices are held back while a transition runs.
    public boolean isNoticeSuppressed() { return isTransitionInProgress(); }
    // The base connection went on- or offline since the home screen last looked.
    private boolean lastSeenOnline;
    public boolean isOnlineChanged() {
        boolean online = NetworkController.getInstance().isBaseConnected();
        boolean changed = online != lastSeenOnline;
        lastSeenOnline = online;
        return changed;
    }
    // The base was paired before (it has stored base information).
    public boolean isPairedBase(String vianaId) { return isBaseRegistered(vianaId); }
    // Person-only detection (cameras of kind 7 and 8 have it).
    public boolean isPersonOnlyEnabled() {
        int kind = getCameraValue(getBaseVianaId(), getCameraNo());
        return kind == 7 || kind == 8;
    }
    // Preset positions are being edited on the top screen.
    private boolean presetSettingMode;
    public void setPresetSettingMode(boolean mode) { this.presetSettingMode = mode; }
    public boolean isPresetSettingMode() { return presetSettingMode; }
    // The progress indicator stays over a dialog change.
    private boolean progressKept;
    public void setProgressKept(boolean kept) { this.progressKept = kept; }
    public boolean isProgressKept() { return progressKept; }
    // The remote access mode can't be changed where the paid plan decides it.
    public boolean isRemoteAccessModeLocked() { return isKakinRestrictedPlace(); }
    // The camera is being used remotely (not on the home network).
    public boolean isRemoteOperating() { return getConnectMode() == 1; }
    // A settings request is pending for the device.
    public boolean isRequestPending(ExtDeviceInfoEntry entry) { return entry != null && isSettingsRequestPending(); }
    // The device settings the geofence screen received, kept per device.
    public void setDeviceSettings(String deviceId, JSONObject settings) { putValue("deviceSettings:" + deviceId, settings); setRequestPending(false); }
    // Another Bluetooth setup screen (camera search, BT password) is in the stack.
    public boolean isSecondAnsweringDeviceOpen() {
        return ViewManager.getInstance().isScreenInStack(ScreenId.HDCAM18_SEARCH_BT)
                || ViewManager.getInstance().isScreenInStack(ScreenId.HDCAM18_BT_INPUT_PASSWORD);
    }
    // A camera's "once logged" setting is enabled.
    public boolean isSettingEnabled(int onceSetting) { return onceSetting == 1; }
    // The simple sensor screen.
    public boolean isSimpleModeEnabled() { return getDisplayMode() == 0; }
    // The hub list stays when the app stops while it is shown (no back allowed).
    public boolean isStopOnLeave() { return isStartUpApp(); }
    // The live stream is already stopped, so the detection screens skip stopStream (both callers
    // log "skip stopStream(). ... the stream already stopped" on true).
    public boolean isStreamStopped(String vianaId) { return !NetworkController.getInstance().isStreaming(); }
    public boolean isStreamRunning(String vianaId) { return isStreamStopped(vianaId); }
    // The system mode changed for the home position test and must be restored.
    private boolean systemModeRestoreRequired;
    public void setSystemModeRestoreRequired(boolean required) { this.systemModeRestoreRequired = required; }
    public boolean isSystemModeRestoreRequired() { return systemModeRestoreRequired; }
    // The top screen's toolbar state.
    private boolean toolbarDragging, toolbarExpanded, toolbarScrollMode;
    public void setToolbarDragging(boolean v) { this.toolbarDragging = v; }
    public void setToolbarExpanded(boolean v) { this.toolbarExpanded = v; }
    public void setToolbarScrollMode(boolean v) { this.toolbarScrollMode = v; }
    public boolean isToolbarDragging() { return toolbarDragging; }
    public boolean isToolbarExpanded() { return toolbarExpanded; }
    public boolean isToolbarScrollMode() { return toolbarScrollMode; }
    // Camera status updates are held while a setting is being sent.
    public boolean isUpdateSuppressed() { return isSettingsRequestPending(); }
    // The base's UPnP setting (1 enabled), and hubs whose UPnP setting already arrived.
    public boolean isUpnpEnabled(int baseNo) {
        BaseInformation info = getBaseInformationData(getVianaIdByNo(baseNo));
        return info != null && info.getUpnpSetting() == 1;
    }
    public boolean isUpnpNotRequired() { HomeInfo info = getHomeInfo(); return info != null && info.isUpnpSettingReceived(); }
    // Mode editing (geofence) needs a base with viana connection support.
    public boolean isVianaSupported() { return !isWithoutBaseStation(getCameraValue(getBaseVianaId(), getCameraNo())); }
    // The smart control list is read again once a scenario changed elsewhere.
    public void setReloadRequested(boolean requested) { this.reloadRequested = requested; }
    public boolean needsReload() { boolean r = reloadRequested; reloadRequested = false; return r; }
    // The device setting request (START_DEVICE_SETTING_DEVICE_SETTING) of the selected device.
    public void openDeviceSettings(JSONObject params) throws JSONException {
        JSONObject json = params == null ? new JSONObject() : params;
        json.put("deviceNo", getSelectedDevice().optInt("deviceNo"));
        setRequestJson(json);
    }
    // Mode control works on the device's base.
    public void prepareModeControl(ExtDeviceInfoEntry device) {
        if (device != null) setInUseBaseNo(device.baseNumber);
    }
    // The initial setting screen follows the HD camera setup mode chosen on camera select.
    public void refreshSetupState() { setSetupMode(getSecondarySetupMode()); }
    // A reset top screen starts without the launch (notification / direct camera) state.
    public void resetLaunchState() { setDirectCameraLaunch(false); this.launchedFrom = ""; }
    // The screen the deregistration returns to (set when it opened) is dropped.
    private int returnScreen = -1;
    public void resetReturnScreen() { this.returnScreen = -1; }
    // The initial setting starts over.
    public void resetSetupState() { setSetupInProgress(false); this.setupStep = 0; this.setupRunning = false; }
    // Going home from the mode screen: the temporary top state is dropped.
    public void resetState() { clearTemporaryState(); }
    // The base the smartphone deregistration works on.
    public void selectBase(String vianaId) { setSettingTargetBaseId(vianaId); }
    // A notice request to the HD camera (e.g. 10012 when the connect wait ran out).
    public void sendHdcamNotify(int requestCode) {
        try {
            ApiClient.getInstance().send(requestCode, null);
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
        }
    }
    // The map app was opened from the geofence screen for that device.
    private ExtDeviceInfoEntry externalAppDevice;
    public void setExternalAppLaunched(ExtDeviceInfoEntry device) { this.externalAppDevice = device; }
    // The base chosen last (kept across starts).
    public void setLastSelectedBase(Context context, String vianaId) {
        context.getSharedPreferences("camera_settings", Context.MODE_PRIVATE).edit().putString("last_selected_base", vianaId).apply();
    }
    public String getLastSelectedBase(Context context) {
        return context.getSharedPreferences("camera_settings", Context.MODE_PRIVATE).getString("last_selected_base", null);
    }
    // The network the smartphone is on.
    private android.net.NetworkInfo networkInfo;
    public void setNetworkInfo(android.net.NetworkInfo info) { this.networkInfo = info; }
    // Remote (outside the home network) use of the camera.
    private boolean remoteMode;
    public void setRemoteMode(boolean remote) { this.remoteMode = remote; }
    public boolean isRemoteMode() { return remoteMode; }
    // The camera chosen on the deregistration list; a camera without base station is removed from
    // its base as well.
    private com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo selectedCameraInfo;
    public void setSelectedCamera(com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo camera) {
        this.selectedCameraInfo = camera;
        // The deregistration then works on that camera's base and number.
        if (camera != null) {
            setSelectedBaseIndex(getBaseVianaId(camera.getBaseVianaId()));
            setSelectedCameraNo(camera.getCameraNo());
        }
    }
    public com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo getSelectedCamera() { return selectedCameraInfo; }
    public boolean shouldRemoveFromBase() { return selectedCameraInfo != null && isWithoutBaseStation(selectedCameraInfo.getDeviceKind()); }
    // The shutter command the camera rejected (privacy mode), kept for the notice.
    private JSONObject rejectedCommand;
    public void storeRejectedCommand(JSONObject command) { this.rejectedCommand = command; }
    // A camera record's address and name are rewritten (resetCamera clears both).
    public void updateCamera(int number, String ipAddress, String deviceName) {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        ExtDeviceInfoEntry entry = getCameraRecord(number);
        if (entry == null) {
            return;
        }
        entry.ipAddress = ipAddress;
        entry.deviceName = deviceName;
        SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoRecord(resolver, entry.deviceKind, entry.baseNumber, entry.number, entry);
    }
    // The telephone country code the hub's phone-number settings hold (a String, like internationalCode and
    // trunkPrefix: TelephoneMenuSecondActivity copies it from the 9xx reply, TelephoneEditActivity edits it).
    // getCountryCode() int is another value (num4Live, the area), so the String is read back as getTelCountryCode().
    private String telCountryCode;
    public void setCountryCode(String value) { this.telCountryCode = value; }
    public String getTelCountryCode() { return telCountryCode; }
    // Hub digest auth, qop form (NetworkJsonBuilder fills: title=username, name=realm, code=nonce,
    // serialNumber=method, address=uri, firmwareVersion=nc, firmwareVersion2=cnonce, extra=qop). HA1 takes the
    // same secret as the hnc800 twin HdCameraManager.buildHashKey (md5 of the hex of the own MAC, lower case
    // without colons); the qop form is RFC 2617: md5(HA1:nonce:nc:cnonce:qop:HA2). null on failure, as the twin.
    public static String buildDigest(CameraInfo info) {
        try {
            String mac = ModelInterface.getInstance().getOwnMacAddress().replaceAll(":", "").toLowerCase(Locale.US);
            String secret = HdCameraManager.md5Hex(HdCameraManager.toHexString(mac.getBytes("US-ASCII")));
            String ha1 = HdCameraManager.md5Hex(info.title + ":" + info.name + ":" + secret);
            String ha2 = HdCameraManager.md5Hex(info.serialNumber + ":" + info.address);
            return HdCameraManager.md5Hex(ha1 + ":" + info.code + ":" + info.firmwareVersion + ":"
                    + info.firmwareVersion2 + ":" + info.extra + ":" + ha2);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
    // The per-base form of isFeatureSixteenEnabled(): bit 16 of that base's enable-functions mask (the no-arg form reads the
    // current base's mask through getConnectionState()).
    public boolean isFeatureSixteenEnabled(String vianaId) {
        return isFunctionAvailable(16, vianaId);
    }
    // The per-base form of isAreaG(): that base's area code (BaseInformation.getAreaCode, compared with AREA_CODE codes as
    // getRelayTimerType does) is area G. False for a base without stored information.
    public boolean isAreaG(String vianaId) {
        BaseInformation info = getBaseInformationData(vianaId);
        return info != null && info.getAreaCode() == AREA_CODE.G.getCode();
    }
    // The app whose system notification settings the error dialog opens (its package name).
    public String getNotificationTarget() { return ModelInterface.getInstance().getAppContext().getPackageName(); }
}
