package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.ModeAdapter.ModeItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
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

public class DeviceRepository implements NotifyListener {

	public static int sharedCount;

	/**
	 * One CacheManager serves every DeviceRepository instance.
	 */
	private static CacheManager settingsStore = CacheManager.getInstance();

	private int version;
	private int updateVersion = 0;
	private int baseCount2;
	private int cameraNumber;
	String deviceName2;
	String profileName;
	private String baseSerial;
	private String bssid;
	private String serialNumber;
	private List<SettingItem> baseUnits2 = null;
	private List<SettingItem> cameraList4 = null;
	private List<SettingItem> cameraList5 = null;
	private List<SettingItem> itemListA = null;
	private List<SettingItem> cameraList6 = null;
	private List<SettingItem> accountList = null;
	private List<SettingItem> cameraSettingsList = null;
	private List<SettingItem> favoriteCameras = null;
	private List<ScenarioEntry> cameraList = null;
	private List<ScenarioEntry> cameraListB = null;
	private List<ScenarioEntry> cameraListC = null;
	private int selectedIndex2;
	private int baseNumber;
	private int pairingStep;
	private int timeoutSeconds;

	private SparseIntArray bitrateMap = new SparseIntArray();
	private boolean autoReconnect = false;
	private int selectedCameraNo = -1;
	private Map<String,Object> cacheMap =  new HashMap<String,Object>();

	private SecuritySettings listener = null;
	private boolean connectedFlag = false;
	private int authState;
	private SparseIntArray authVersions = new SparseIntArray();
	private SparseBooleanArray cameraFlags = new SparseBooleanArray();
	private int retryCount;
	private int cameraNo;

	private boolean autoSelect = false;
	private boolean bitrateIconFlag = false;
	private boolean statusFlag;

	private String baseVianaId = null;
	private HomeInfo activeSession = null;

	private List<Integer> cameraNos = new ArrayList<Integer>();
	private LocationFilter cameraNoSet = new LocationFilter();

	private boolean firmwareUpdating = false;

	private boolean flagB = false;
    private boolean isConnecting;
	private boolean isCancelled = false;
	private boolean autoRefresh = true;
	private List<DeviceInfo> cameraList2 = null;
	private List<DeviceInfo> failedEvents = null;
	private List<DeviceInfo> allModels = null;
	private boolean encrypted = false;
	private int pollInterval;
	private String labelA = null;
	private String deviceToken = null;
	private String bsId = null;
	private String ipAddress2 = null;
	private String macAddress = null;
	private String textC = null;
	private int cameraMode;
	private String fwName = null;
	private String firmwareName = null;
	private boolean notifyEnabled;
	private SparseIntArray bitrateTable = new SparseIntArray();
	private int batteryLevel;
	private int cameraFlags2;
	private final UpnpDeviceSearch networkClient = new UpnpDeviceSearch();

	private List<HdCameraData> topCameraList = null;

	private boolean gpsAvailable;
	private boolean wifiConnected;
	private boolean cameraSerial = false;
	private boolean cameraLocked = false;
	private int cameraSlot = 1;
	private String baseName = "";
	private JSONObject accessLocationJson = null;
	List<BaseUnitData> baseUnits = new ArrayList<BaseUnitData>();
	private boolean autoRegister = true;
	private List<ModeItem> filteredCameras;
	private boolean flagX = false;
	private String cameraTalkTutorialValue = null;
	private String cameraModel = null;
	private String cameraSsid = null;
	private String cameraPassword = null;
	int counterB = 0;
	private boolean flagAH = false;
	private int cameraState;
	private List<NamedStrings> cameraList3;
	private boolean autoRetry = true;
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
		return cacheMap.get(key);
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

	public void setAutoReconnect(boolean reconnect) {
		this.autoReconnect = reconnect;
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

	public void setDeviceName(String viavianati) {
		this.baseVianaId = viavianati;
	}
	
	public void setPersonRules(List<ScenarioEntry> currentPos) {
		this.cameraListC = currentPos;
	}
	
	public void setBleEnabled(boolean autoRegister) {
		this.autoRegister = autoRegister;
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
			code = entry.liveViewStatus;
			// Bit 0x08 on any entry decides the result at once, whatever other entries hold. For
			// example, 0x09 returns 36.
			if ((code & 8) != 0) {
				return 36;
			}
            if (entry.vianaId == AREA_CODE.USA.getCode()) {
                hasUsa = true;
            }
            if (entry.refreshTokenForH == 1) {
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

	public int getDeviceStatus() {
		return cameraFlags2;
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

	public void setFirmwareUpdating(boolean updating) {
		this.firmwareUpdating = updating;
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

	public static enum FilterType {
        MOTION_FILTER_TYPE(false),
        MANUAL_FILTER_TYPE(false),
        PERSON_FILTER_TYPE(false),
        PROTECT_FILTER_TYPE(false),
        PRESET1_FILTER_TYPE(false, 1),
        PRESET2_FILTER_TYPE(false, 2),
        PRESET3_FILTER_TYPE(false, 3),
        PRESET4_FILTER_TYPE(false, 4),
        SHOOTING_POSITION_FILTER_TYPE(false, 0),
        ;
        
        /**
         * Each enum constant exists once per process, so setEnabled changes the flag for every
         * user of that constant until it is set again.
         */
        private boolean enabled;
        private int presetIndex;

        private FilterType(boolean enabled) {
            this.enabled = enabled;
        }
        private FilterType(boolean enabled, int presetIndex) {
            this.enabled = enabled;
            this.presetIndex = presetIndex;
        }
        
        /**
         * Constants built with the one-argument constructor keep presetIndex 0, so index 0 matches
         * MOTION_FILTER_TYPE before SHOOTING_POSITION_FILTER_TYPE is reached. The fallback is
         * returned only for an index outside 0 to 4.
         */
        public static FilterType fromPresetIndex(int index) {
            for (FilterType type : FilterType.values()) {
                if (type.presetIndex == index) {
                    return type;
                }
            }
            return SHOOTING_POSITION_FILTER_TYPE;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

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
     * Names compare case-insensitively under Locale.US, so the order does not shift with the
     * device locale. A null name sorts as the empty string, and a null second unit sorts after the
     * first.
     */
    public static class NameComparator implements Serializable, Comparator {
        public int compareByName(BaseUnitData baseUnitData, BaseUnitData baseUnitData1) {
            if (baseUnitData1 == null) {
                return -1;
            } else {
                String left = baseUnitData.getName() == null ? "" : baseUnitData.getName();
                String right = baseUnitData1.getName() == null ? "" : baseUnitData1.getName();
                return left.toLowerCase(Locale.US).compareTo(right.toLowerCase(Locale.US));
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments must be BaseUnitData; anything else throws ClassCastException.
            return this.compareByName((BaseUnitData)o1, (BaseUnitData)o2);
        }
    }
}
