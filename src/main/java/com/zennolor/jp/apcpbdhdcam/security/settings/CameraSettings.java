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
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.TopAdapter;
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
    private ValueHolder legacyTopValue;
    @Deprecated
    private ValueHolder legacyLiveValue;
    @Deprecated
    private ValueHolder legacyModeValue;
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
    private ValueHolder activeHolder;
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
    private Map<com.zennolor.jp.apcpbdhdcam.security.notification.NotificationEvents.Type, com.zennolor.jp.apcpbdhdcam.security.notification.NotificationEvents.Entry> notificationEntries = new HashMap<>();
    private final Object lock = new Object();
    private ViewState viewState = null;
    private List<Integer> selectedIds = new ArrayList<>();
    private RecordState recordState = new RecordState();
    private int recordCount = 0;
    private boolean recordPending = false;
    private boolean recordStopped = false;
    private boolean recordLocked = false;
    private LiveState liveState = null;
    private boolean liveMuted = false;
    private boolean liveAudio = true;
    private ModeState modeState = null;
    private int currentModeId = -1;
    private int previousModeId = -1;
    private List<PresetEntry> presetEntries = null;
    private List<PresetEntry> presetBackup = null;
    private List<PresetEntry> presetCandidates = null;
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
    private List<ScheduleEntry> scheduleEntries = null;
    private List<ScheduleEntry> scheduleBackup = null;
    private SparseIntArray scheduleModeMap = new SparseIntArray();
    private List<ZoneEntry> zoneEntries = null;
    private List<ZoneEntry> zoneBackup = null;
    private boolean zoneChanged = false;
    private int zoneIndex = 0;
    private int topRequestId = -1;
    private final com.zennolor.jp.apcpbdhdcam.security.network.RequestTracker topRequestTracker = new com.zennolor.jp.apcpbdhdcam.security.network.RequestTracker();
    private int liveRequestId = -1;
    private final com.zennolor.jp.apcpbdhdcam.security.network.RequestTracker liveRequestTracker = new com.zennolor.jp.apcpbdhdcam.security.network.RequestTracker();
    private List<TopAdapter.TopItem> topItems = null;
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
    private boolean autoLoginState = false;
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

    private CameraSettings() {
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
        viewState = new ViewState();
        liveState = new LiveState();
        // The single instance listens for six notification actions. Because getInstance builds it
        // only once, each action is registered once.
        SecurityNotificationReceiver.addListener("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_SHORTCUT_INTENT_ACTION",
                this);
        SecurityNotificationReceiver.addListener("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION",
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
            instance = new CameraSettings();
        }
        return instance;
    }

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
     * Formats a date with {@link #formatTime(Date, boolean)} without masking it.
     * @param d
     *          Date to format
     * @return String the date
     */
    public static String formatTimeUnmasked(Date d) {
        return formatTime(d, true);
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
        if (storedIds == null) {
            storedIds = new ArrayList<>();
        } else if (storedIds.size() > 0) {
            storedIds.clear();
        }
        storedIds.addAll(list);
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
}
