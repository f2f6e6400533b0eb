package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ConnectionManager;
import com.zennolor.jp.apcpbdhdcam.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONObject;

public class DeviceRepository implements NotifyListener {
    private static final String PREF_KEY_SMARTPHONE_NAME = "smartphone_name";
    private static final String PREF_KEY_REMOTE_ACCESS_MODE = "kakin_remote_access_mode";

    public static int instanceCount;
    private static ArrayList<Integer> cachedIds;

    // = = Fields = =

    private String ipAddress;
    private String activeId;
    private String serverUrl;
    private int remoteAccessMode;
    private int servicePlan;
    private int paymentOverdueDisp;
    private JSONObject settingsJson;
    private boolean enabled;
    String selectedKey;
    private int selectedIndex;
    private List<SettingItem> settingItemList = null;
    private List<SettingItem> extraSettingItems = null;
    private List<SettingItem> cameraSettingsList = null;
    private List<SettingItem> accountList = null;
    private List<SettingItem> cameraItemList = null;
    private List<SettingItem> detailItemList = null;
    private List<SettingItem> alternateCameras = null;
    private List<SettingItem> cameraGroupList = null;
    private List<SettingItem> favoriteCameras = null;
    private boolean autoConnect = false;
    private List<ScenarioItem> cameraRecords = null;
    private boolean isSet = false;
    private int bitrate = 128;
    private boolean isDefault = true;
    private boolean forceUpdate = false;
    private boolean requestPending = false;
    private String detailText = null;
    private boolean paused = false;
    /**
     * The annotation silences the lint suggestion to replace this Integer-keyed map with a
     * SparseArray.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> numberMap = new HashMap<>();
    private boolean hasNewBase = false;
    /**
     * -1 means no index is chosen yet.
     */
    private int currentIndex = -1;
    private int firstCounter = 0;
    private int secondCounter = 0;
    private boolean bleEnabled = false;
    private List<DeviceItem> deviceList = null;
    private List<DeviceItem> previousDeviceList = null;
    private final UpnpDeviceSearch networkClient = new UpnpDeviceSearch();
    private List<HdCameraData> topCameraList = null;
    private boolean topListUpdated = false;
    List<BaseUnitData> baseUnits = new ArrayList<>();

    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms.
     */
    private long longTimeoutMs = 2 * 60 * 60 * 1000; // 2 hours
    private int version;

    // = = Sub-types = =

    public static class CameraInfo {
        public String name;
        public String firmwareVersion;
        public String firmwareVersion2;
        public String code;
        public String address;
        public String title;
        public String serialNumber;
        public String extra;
    }

    public static class NameComparator implements Serializable, Comparator
    {
        /**
         * A null second object sorts first. Null names compare as empty strings. Lowercasing with
         * Locale.US keeps the order case-insensitive and independent of the device language.
         */
        public int compareByName(BaseUnitData object1, BaseUnitData object2) {
            if (object2 == null)return -1;
            String val1 = object1.getName();
            String val2 = object2.getName();
            if(val2 == null)val2 = "";
            if(val1 == null)val1 = "";
            val1 = val1.toLowerCase(Locale.US);
            val2 = val2.toLowerCase(Locale.US);
            return val1.compareTo(val2);
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareByName((BaseUnitData) object1, (BaseUnitData) object2);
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

        private boolean selected;
        private int presetNumber;

        FilterType(boolean selected) {
            this.selected = selected;
        }

        FilterType(boolean selected, int presetNumber) {
            this.selected = selected;
            this.presetNumber = presetNumber;
        }

        // Returns the first type whose preset number matches.
        public static FilterType fromPresetNumber(int presetNumber) {
            for (FilterType type : values()) {
                if (type.presetNumber == presetNumber) {
                    return type;
                }
            }
            return SHOOTING_POSITION_FILTER_TYPE;
        }

        /**
         * Enum constants are process-wide singletons, so this selection is shared by every user of
         * the type.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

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
        return isFeatureSupported();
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
        CameraData[] cameras = getCameraArray(getBaseNumberString(getSelectedBaseNumber()));
        setCameraNumber(cameras.length > 0 && cameras[0] != null ? cameras[0].getCameraNumber() : -1);
    }

    /**
     * A base is available only when it is connected and has no firmware update status. With
     * checkCameraState set, it also needs at least one camera whose state is not 1.
     */
    private boolean isBaseAvailable(String baseId, boolean checkCameraState) {
        FirmwareUpdateManager updateManager = FirmwareUpdateManager.getInstance();
        boolean available;
        if (ConnectionManager.getInstance().isConnected(baseId) && updateManager.getStatus(baseId) == null) {
            available = true;
        } else {
            available = false;
        }
        if (available && checkCameraState) {
            for (CameraData camera : getCameraArray(baseId)) {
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
        CameraData selected;
        int cameraNumber;
        if (!skipInactive || !TextUtils.equals(baseId, getBaseViannaId()) || (selected = findCameraByIndex(baseId, getSelectedCameraNumber())) == null || selected.getState() == 1) {
            setInUseCameraNo(-1);
            CameraData[] cameras = getCameraArray(baseId);
            if (cameras.length > 0) {
                for (CameraData camera : cameras) {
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

    public int getRemoteAccessMode() {
        return remoteAccessMode;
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
}
