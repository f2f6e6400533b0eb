package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.util.SparseIntArray;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.PirReactionTable;
import com.zennolor.jp.apcpbdhdcam.security.database.PirReactionTable.PirReactionRecord;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRepository implements NotifyListener {

    public static int instanceCount;
    private static DeviceRepository instance;

    private static CacheManager settingsStore = CacheManager.getInstance();

    private int cameraNumber;
    private int selectedNumber;
    private boolean online;
    private boolean restartPending;
    private String deviceName;
    private int baseCount;
    private int cameraCount;
    private int hdCount;
    private JSONObject baseInfoJson;
    private JSONObject cameraInfoJson;
    private JSONObject settingsJson;
    private int sharedCount;
    private boolean notifyFlag;
    private LicenseInfo licenseInfo;
    private boolean optionEnabled;
    private boolean initialized;
    private int bsNumber;
    boolean connectedFlag;
    String hostName;
    private List<SettingItem> primaryList = null;
    private List<SettingItem> secondaryList = null;
    private List<SettingItem> favoriteCameras = null;
    private SparseIntArray bitrateMap = new SparseIntArray();
    private JSONObject cameraPosJson = null;
    private SettingsListener listener = null;
    private boolean autoSelect = false;
    private boolean autoRefresh = true;
    private List<DeviceInfo> pairedBases = null;
    private List<DeviceInfo> pairedCameras = null;
    private List<DeviceInfo> pairedGroups = null;
    private int registeredCount = 0;
    private boolean hasNewBase = false;
    private boolean waitingFirmware = false;
    private int lastSelectedBase = -1;
    private int connectionState = 0;
    private int bindState = 0;
    private boolean rebooting = false;
    private boolean ready = false;
    /**
     * -1 means no HD camera is in the connection. getHdCameraInfo and disconnectHdCamera rely on
     * this value.
     */
    private int hdCameraNo = -1;

    /*
     * A instance of UPnPDeviceSearch class.
     */
    private final UpnpDeviceSearch networkClient = new UpnpDeviceSearch();

    private List<HdCameraData> topCameraList = null;
    private boolean autoConnect = false;
    private boolean connectedOnce = false;
    private boolean serialChecked = false;
    private boolean modelChecked = false;
    private int pendingCount = 0;
    private int completedCount = 0;
    private int channel = 0;
    private boolean syncing = false;
    private boolean cameraLocked = false;
    private int retryCount = 3;
    private boolean cancelled = false;
    private boolean settingChanged = false;
    private boolean updating = false;
    private boolean deleting = false;
    private boolean autoConnectRetry = false;
    private int mode = 1;
    private boolean cameraPresent = false;
    private boolean baseChanged = false;
    private int displayMode = 1;
    private int previousBaseNo = -1;
    /**
     * -1 marks an unset number. initInUseNumbers restores both in-use numbers to it.
     */
    private int inUseBaseNo = -1;
    private int inUseCameraNo = -1;
    private boolean pendingReload = false;
    private boolean pendingSync = false;
    private boolean pendingReset = false;
    private String primaryText = "";
    private String secondaryText = "";
    private boolean geofenceEnabled = false;
    /**
     * 999.0 lies outside any valid latitude or longitude, so it cannot be mistaken for a real
     * position.
     */
    private double latitude = 999.0;
    private double longitude = 999.0;
    private String geofenceId = "";
    private boolean autoUpdate = true;
    private JSONObject extraJson = null;
    private String activeSsid = "";
    private boolean targetActive = false;
    List<BaseUnitData> baseUnits = new ArrayList<>();
    private int messageCount = 0;
    private boolean loaded = false;
    private CALL_RET_VAL lastCallResult = CALL_RET_VAL.OK;
    private boolean hdCameraReady = false;
    private boolean wifiReady = false;
    private String lastMessage = null;
    private String[] messageArgs = null;
    private String lastEventId = null;
    private int cameraSlot;
    private SparseIntArray bitrate640High;
    private SparseIntArray bitrate640Low;
    private SparseIntArray bitrate1280High;
    private SparseIntArray bitrate1280Low;
    private SparseIntArray bitrate1920High;
    private SparseIntArray bitrate1920Low;
    private SparseIntArray bitrate720High;
    private SparseIntArray bitrate720Low;
    private SparseIntArray bitrateUpMap640;
    private SparseIntArray bitrateUpMap1280;
    private SparseIntArray bitrateUpMap1920;
    private SparseIntArray bitrateUpMap720;

    public static class NameComparator implements Serializable, Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareByName((BaseUnitData)object1, (BaseUnitData)object2);
        }

        /**
         * A null second argument always returns -1, whatever the first one is. A null name on
         * either side compares as the empty string, so unnamed bases sort before named ones.
         */
        public int compareByName (BaseUnitData object1, BaseUnitData object2) {
            if (object2 == null) {
                return -1;
            }
            String name1 = object1.getName();
            String name2 = object2.getName();
            if (name2 == null) {
                name2 = "";
            }
            if (name1 == null) {
                name1 = "";
            }

            // Lowercasing with Locale.US makes the order case-insensitive and independent of the
            // device locale. For example, "base" and "BASE" compare equal.
            name1 = name1.toLowerCase(Locale.US);
            name2 = name2.toLowerCase(Locale.US);
            return name1.compareTo(name2);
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

        /**
         * Enum constants are single process-wide instances, so setEnabled changes this flag for
         * every holder of the constant.
         */
        private boolean enabled;
        private int presetIndex;

        FilterType(boolean enabled) {
            this.enabled = enabled;
        }

        FilterType(boolean enabled, int presetIdx) {
            this.enabled = enabled;
            this.presetIndex = presetIdx;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Returns the first constant, in declaration order, whose presetIndex matches. The
         * one-argument constructor leaves presetIndex at 0, so an index of 0 returns
         * MOTION_FILTER_TYPE rather than SHOOTING_POSITION_FILTER_TYPE.
         */
        public static FilterType fromPresetIndex(int presetIndex) {
            FilterType[] filterTypes = values();

            for (FilterType type : filterTypes) {
                if (type.presetIndex == presetIndex) {
                    return type;
                }
            }
            // Any index without a match, such as 5 or -1, falls back to this constant.
            return SHOOTING_POSITION_FILTER_TYPE;
        }
    }

    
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
    public void setSettingsJson(JSONObject json) {
        cameraPosJson = json;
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
        CameraInfo[] cameras = getCameraArray(baseNumber);
        if (cameras != null) {
            for (CameraInfo info : cameras) {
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
        BaseInfoEntry entry = SecurityBaseInfoUtility.getBaseInfo(ModelInterface.getInstance()
                .getAppContext().getContentResolver(), getCurrentBaseNo(), new BaseInfoEntry());
        // Always returns five elements, in order 1 to 5, read for the base that getCurrentBaseNo
        // returns.
        return new String[]{entry.primaryValue1, entry.primaryValue2, entry.primaryValue3, entry.primaryValue4, entry.primaryValue5};
    }

    public String[] getSecondaryEntries() {
        BaseInfoEntry entry = SecurityBaseInfoUtility.getBaseInfo(ModelInterface.getInstance()
                .getAppContext().getContentResolver(), getCurrentBaseNo(), new BaseInfoEntry());
        return new String[]{entry.secondaryValue1, entry.secondaryValue2, entry.secondaryValue3, entry.secondaryValue4, entry.secondaryValue5};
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
                screenId = ScreenId.START_HOMESECURITY_TOP;
                break;
            case 1:
                getInstance().notifyResult(-3);
                return;
            case 2:
            case 4:
                viewManager.prepareExit();
                viewManager.sendEvent(UiEvent.DISCONNECT_HMDECT);
                screenId = ScreenId.EXIT_HMDECT;
                break;
            case 3:
                viewManager.sendEvent(UiEvent.DISCONNECT_HMDECT);
                return;
            default:
                viewManager.changeScreen(ScreenId.START_HOMESECURITY_TOP);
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
    public int getConnectionState() {
        return connectionState;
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

    public int getInUseBaseNo() {
        CameraLogger.logInfo("In use base no is " + inUseBaseNo);
        return inUseBaseNo;
    }

    public String getBaseVianaId() {
        String baseVianaId = getBaseNumberString(getInUseBaseNo());
        CameraLogger.logTrace("baseVianaId:" + baseVianaId);
        return baseVianaId;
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
        int flg = SecuritySettingUtility.getIntOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "display_status_icon", Integer.parseInt("1"));
        CameraLogger.logTrace("isConnectionStatusIconEnabled() flg=" + flg);
        return flg == 1;
    }
    public boolean isTutorialChecked() {
        int flg = SecuritySettingUtility.getIntOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "tutorial_checked", Integer.parseInt("1"));
        CameraLogger.logTrace("isTutorialChecked() flg=" + flg);
        return flg == 1;
    }
    @Deprecated
    public int getShortcutMenuSetting() {
        int shorCutMenuPosition = SecuritySettingUtility.getIntOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "shortcut_menu", Integer.parseInt("1"));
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
    			if (info.getKind() == 0)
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
		CameraInfo[] cameraInfoList = getCameraArray(baseNumber);

		if(cameraInfoList.length > 0) {
			for(CameraInfo camera : cameraInfoList) {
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

    public CameraInfo getCameraSetting(int baseId, int cameraId) {
        CameraInfo camera = null;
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
        settingsStore.putValueForBaseStation(baseId, CacheConstants.CacheCategory.BASE_SETTINGS, json.toString());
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

}
