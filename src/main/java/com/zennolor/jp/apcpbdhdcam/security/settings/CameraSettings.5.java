package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.content.ContentResolver;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_STATE;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.PirReactionTable;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.PresetPosition;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存された情報を管理クラス
 */
public class CameraSettings implements NotifyListener {

    /**
     * Orders BaseUnitData by name, ignoring case. Names are lowercased with Locale.US so the order
     * does not change with the device language. A null name sorts as an empty string, so it comes
     * before any named unit.
     */
    public static class NameComparator implements Serializable, Comparator {
        public int compareByName(final BaseUnitData data1, final BaseUnitData data2) {
            // A null second unit always ranks after the first one.
            if (data2 == null) {
                return -1;
            }
            String str1 = data1.getName();
            String str2 = data2.getName();
            if (str2 == null) {
                str2 = "";
            }
            if (str1 == null) {
                str1 = "";
            }

            return str1.toLowerCase(Locale.US).compareTo(str2.toLowerCase(Locale.US));
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments must be BaseUnitData; anything else fails the cast with a
            // ClassCastException.
            return compareByName((BaseUnitData) o1, (BaseUnitData) o2);
        }
    }

    public static int instanceCount;

    private static CacheManager settingsStore = CacheManager.getInstance();

    private int baseNumber;
    private boolean connected;
    private int cameraNumber;
    private boolean available;
    private int alertLevel;
    private HomeInfo activeSession = null;
    private String connectionSsid;

    private JSONObject statusJson;
    private JSONObject infoJson;
    private JSONObject configJson;
    private List<ListEntry> firstEntries = null;
    private List<ListEntry> secondEntries = null;
    private List<ListEntry> thirdEntries = null;
    private SparseIntArray stateArray = new SparseIntArray();
    private boolean autoReconnect = false;
    private JSONObject pendingJson = null;
    private int selectedCameraNo = -1;
    private Map<String, Object> cacheMap = new HashMap<>();
    private JSONObject cameraPosJson = null;
    private boolean recordingInProgress = false;
    private SecurityMode listener = null;
    private SparseIntArray authVersions = new SparseIntArray();
    private String currentKey = null;
    private SparseBooleanArray cameraFlags2 = new SparseBooleanArray();
    private boolean updatePending = false;
    private String baseVianaId = null;
    private boolean alertActive = false;
    private boolean alertShown = false;
    private SessionInfo sessionInfo = null;
    private List<DeviceInfo> cameraList2 = null;
    private List<DeviceInfo> deviceList = null;
    private List<DeviceInfo> extraDeviceList = null;
    private String selectedId = null;
    private boolean baseListLoaded = false;
    private List<RecordEntry> recordEntries = null;
    private List<HdCameraData> hdCameraList = null;
    private boolean reloadRequested = false;
    private int inUseBaseNo = -1;
    private JSONObject accessLocationJson = null;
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

    private boolean autoSelect = false;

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

    private boolean cameraLocked = false;

    public boolean isBitrateIconShown() {
        return cameraLocked;
    }


    private int retryCount = 3;

    public String getLastError() {
        return baseVianaId;
    }

    private int lastCameraNo = -1;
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

    private NotificationSettings activeHub;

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

    private final Object lock = new Object();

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

    private boolean deleteRequested = false;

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
        cacheMap.clear();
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


    private String hubName;
    private boolean recording;

    public void setRecordingActive(boolean active) {
        recording = active;
    }

    public boolean isRecording() {
        return recordingInProgress;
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

    @Deprecated
    private NotificationSettings lastResponse;

    @Deprecated
    private NotificationSettings currentResponse;

    private boolean notifyEnabled;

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
                posInfo = AlertInfo.fromJsonString(value);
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

    public SecurityMode getCurrentMode() {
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

    public PresetPosition[] getTopCameraList(String baseStationId) {
        // A null id falls back to the currently selected base station.
        String viana = baseStationId == null ? getBaseViannaId() : baseStationId;
        CameraInfo camera = findCameraByIndex(viana, getSelectedCameraNumber());
        if (camera != null) {
            return camera.getPresetPositions();
        } else {
            // An empty array, never null, when no camera is found at the selected index.
            return new PresetPosition[0];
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

    private boolean autoRegister = true;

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
}
