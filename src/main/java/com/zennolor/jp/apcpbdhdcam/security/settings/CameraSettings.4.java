package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.util.SparseIntArray;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtWirelessApInfoTable;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtWirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier.NotifyIdOffset;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier.NotifyInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds mutable state flags together with lookups and writes to the security settings tables
 * through the app context's content resolver.
 */
public class CameraSettings implements NotifyListener{

    public static int instanceCount;

    private boolean firmwareUpdating = false;
    private int connectionStatus = 0;
    /** KEY:ID VALUE:NotifyInfo */
    private Map<NotifyIdOffset, NotifyInfo> callbackMap = new HashMap<>();
    private final Object lock = new Object();

    private int retryCount = 3;

    @Deprecated
    private NotificationSettings legacyLoginHandler;
    private String baseVianaId = null;
    private List<SettingItem> accountList = null;

    @Deprecated
    private NotificationSettings lastResponse;

    private boolean loginEnd = false;
    private boolean mIsAccountListRequestSuccess = false;

    private String cloudUser = "";
    @Deprecated
    private NotificationSettings currentResponse;
    private List<SettingItem> alternateCameras = null;
    private List<SettingItem> cameraList = null;
    private List<SettingItem> deviceList = null;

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
                "general_country_region", regions.codeForIndex(countryRegion));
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
            flag = SecurityBaseInfoUtility.getIntValue(model.getAppContext().getContentResolver(),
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

    public void setNotifyEnabled(boolean flag){
        notifyEnabled = flag;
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

    private boolean canRetry = false;

    private HomeInfo activeSession = null;
    private int selectedIndex = 0;
    private String cameraName;
    private int baseNumber;

    private ScreenChangeListener currentPlan = null;

    /**
     * Orders units by name, ignoring case. A null name sorts as an empty string. A null second
     * argument always returns -1, placing the first argument before it.
     */
    public static class NameComparator implements Serializable, Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareByName((BaseUnitData) obj1, (BaseUnitData) obj2);
        }
        public int compareByName(BaseUnitData obj1, BaseUnitData obj2) {
            if (obj2 == null) {
                return -1;
            }
            String str1 = obj1.getName();
            String str2 = obj2.getName();
            if (str1 == null) {
                str1 = "";
            }
            if (str2 == null) {
                str2 = "";
            }
            // Lowercasing with Locale.US keeps the order the same under every device locale,
            // including locales with special casing rules such as Turkish.
            return (str1.toLowerCase(Locale.US).compareTo(str2.toLowerCase(Locale.US)));
        }
    }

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
    private boolean isCancelled = false;

    private int cameraNumber;

    private boolean autoRefresh = false;

    private String detailText = null;
    private String summaryText = null;
    private boolean hasNewBase = false;
    private boolean active = true;

    private int currentIndex = -1;
    private int connectionState = 0;

    private AnnSceneView video = null;

    private LocationFilter cameraNoSet = new LocationFilter();

    private int counter = 0;
    private int selectedCountryRegion = 0;
    private boolean cameraLocked = false;
    private boolean initialized = false;

    private int mode = 1;

    private boolean downloadActive = false;
    private boolean streamPaused = false;
    private boolean autoReconnect = true;
    private boolean recordingActive = false;
    private boolean cameraRemovalPending = false;
    private boolean settingChanged = false;
    private boolean alertShown = false;
    private boolean dialogShown = false;
    private boolean autoRetry = true;
    private boolean notifyEnabled = true;

    private SparseIntArray bitrateUpMap1920;
    private SparseIntArray bitrateUpMap1280;
    private SparseIntArray bitrateUpMap720;
    private SparseIntArray bitrateUpMap640;
}
