package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.zennolor.jp.apcpbdhdcam.call.control.ControlManager;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Timer;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TERMINAL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.ModeAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

/**
 * カメラ設定情報クラス.
 */
public class CameraSettings implements NotifyListener {

    public static int instanceCount = 0;
    /** countdown intervals indexed by (5 - countdown) */
    private static final int[] retryDelays = {5, 5, 10, 10, 10};
    private static SettingsStore settingsStore = SettingsStore.getInstance();
    private int hubPosition;
    private JSONObject settingsJson;
    private String hubAddress;
    private String hubName;
    private String hubMacAddress;
    private List<ModeAdapter> modeAdapters;
    private ArrayList<Geofence> geofenceList;
    private PendingIntent geofencePendingIntent;
    private GeofencingClient geofencingClient;
    private String deviceItemKey;
    private List<DeviceItem> deviceItems;
    private IF_Timer timer;
    private int currentCameraIndex = -1;
    private List<HubItem> hubItems = null;
    private String pendingBaseId = null;
    private int bitrateLimit = 0;
    private int cameraIndex = -1;
    private List<HdCameraData> topCameraList = null;
    private boolean autoConnect = false;
    private int selectionStep = 0;
    private int hubSelectScreenState = 0;
    private int channel = 0;
    private boolean registrationInProgress = false;
    private boolean cameraLocked = false;
    private int retryCount = 3;
    private boolean wpsInitial = false;
    private boolean wpsInitialSecond = false;
    private boolean deleteRequested = false;
    private boolean cameraCheckEnabled = false;
    private boolean hdCamerasPresent = false;
    private CloudManager cloudManager = CloudManager.getInstance();
    private String cloudStatus = "";
    private boolean cloudConnected = false;
    private boolean cloudLoginRequested = false;
    private boolean cloudSyncRequested = false;
    private boolean geofenceRegistered = false;
    private boolean geofenceEnabled = false;
    private String lastHubId = "";
    private String lastHubName = "";
    List<BaseUnitData> baseUnitList = new ArrayList<>();
    private boolean firstLaunch = true;
    private boolean timerRunning = false;
    private long firstInterval = 180000L;
    private long secondInterval = 180000L;
    private long longInterval = 7200000L;
    private String cachedHubId = null;
    private String cachedHubName = null;
    private String cachedCameraId = null;
    private Map<String, Integer> countByKey = new HashMap<>();
    private long lastUpdateTime = 0L;
    private boolean refreshRequested = false;
    private boolean showTutorial = true;
    private boolean updatePending = false;
    private boolean cameraListChanged = false;
    private boolean hubListChanged = false;
    private boolean settingChanged = false;
    private boolean reconnectRequested = false;
    private boolean notificationEnabled = true;
    private boolean soundEnabled = true;

    /** comparator for base information by device name */
    public static class NameComparator implements Serializable, Comparator {
        /**
         * Compare BaseUnitData by name, ignoring case.
         *
         * @param lhs BaseUnitData left side
         * @param rhs BaseUnitData right side
         * @return negative: lhs<rhs positive: lhs>rhs 0: lhs=rhs, -1 if rhs is null
         */
        public int compareByName(BaseUnitData lhs, BaseUnitData rhs) {
            // A null rhs always sorts lhs first. A null lhs object is not handled, but null names
            // compare as empty strings.
            if (rhs == null) {
                return -1;
            }
            String lName = lhs.getName();
            String rName = rhs.getName();
            if (rName == null) {
                rName = "";
            }
            if (lName == null) {
                lName = "";
            }
            // Lowercasing with Locale.US keeps the order independent of the device's default
            // locale.
            return lName.toLowerCase(Locale.US).compareTo(rName.toLowerCase(Locale.US));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByName((BaseUnitData) lhs, (BaseUnitData) rhs);
        }
    }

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
        CameraLogger.logInfo("registCurrentHubForHomeActivity() wifiConnectedEvent result = " + ControlManager.getInstance().wifiConnectedEvent());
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
            mtuSetteing = SecurityExtDeviceInfoUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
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
}
