package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.text.TextUtils;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Timer;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_TimerListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.util.AesCrypto;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettings implements NotifyListener {

	public static int instanceCount;
	
	public static class CameraInfo{

        public String code;
        public String title;
        public String address;
        public String extra;
        public String firmwareVersion;
        public String name;
        public String serialNumber;
        public String firmwareVersion2;
	}

	
	
	@Deprecated
	private NotificationSettings legacyLoginHandler;

	@Deprecated
	public NotificationSettings getLegacyLoginHandler() {
		synchronized (lock) {
			return new NotificationSettings(legacyLoginHandler);
		}
	}

	
	private String baseSerial;
	private boolean isFwUpdating;
	private int cameraNumber;
	private int version;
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
	private NotificationSettings currentResponse;
	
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
	
	private IF_Timer timer;
	public int setBsNumber(int bsNumber) {
		this.bsNumber = bsNumber;
		return bsNumber;
	}

	
	/**
	 * -1 means no base number has been set.
	 */
	private int bsNumber = -1;

	
	private Map<SecurityNotifier.NotifyIdOffset, SecurityNotifier.NotifyInfo> callbackMap = new HashMap<>();

	/**
	 * Returns the live map, so changes by callers alter this object's state.
	 */
	public Map<SecurityNotifier.NotifyIdOffset, SecurityNotifier.NotifyInfo> getCallbackMap() {
		return callbackMap;
	}

	
	private HomeInfo activeSession = null;

	public HomeInfo getActiveSession() {
		return activeSession;
	}

	/**
	 * The password is stored encrypted per base and decrypted on every call.
	 */
	public String getLoginPassword(int baseNo) {
		return AesCrypto.decrypt(SecurityBaseInfoUtility.getStringByIndex(ModelInterface.getInstance()
				.getAppContext().getContentResolver(), baseNo, "login_password", ""));
	}

	/**
	 * A cached value of -1 means unset; the stored setting is read then.
	 */
	public int getCountryRegion(int baseNo) {
		BaseInfo baseInfo = findBaseInfo(getBaseNumberString(baseNo));
		if (baseInfo != null) {
			int countryRegion = baseInfo.getCountryRegion();
			if (countryRegion != -1) {
				return countryRegion;
			}
		}
		return SecurityBaseInfoUtility.getIntValue(ModelInterface.getInstance().getAppContext()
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
		int currentBaseId = getCurrentBaseId();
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
			CameraDetail[] cameras = getCameras(getBaseNumberString(baseNo));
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
		return areaCode;
	}

	public int setCameraNoCache(int cameraNoCache) {
		this.cameraNoCache = cameraNoCache;
		return cameraNoCache;
	}

	public String getBsId() {
		return bsId;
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

	public void setCameraNumber(int cameraNumber) {
		this.cameraNumber = cameraNumber;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	
	private boolean connecting = false;
	private List<SettingItem> settingItems = null;
	private List<SettingItem> accountList = null;
	private List<SettingItem> displayItems = null;

	
	private JSONObject bsInfoJson = null;
	
	
	private int areaCode = 0;
	private int cameraNoCache = -1;
	private final Object lock = new Object();
	
	private boolean firmwareUpdating = false;
	private boolean updateRequired = false;
	
	private DeviceAlert deviceAlert = null;
	
	private int lastCameraNo = -1;
	private int nextViewItemAfterLogin = -1;

	private List<DeviceInfo> deviceInfoList = null;
	private int batteryLevel = 0;
	private int connectType = 0;
	private int baseType = 0;

	
	
	private boolean encrypted = false;
	private String label = null;
	
	private String deviceToken = null;
	
	private boolean configured = false;
	private int resultCode = 0;
	private int bitrate = 128;
	
	private String bsId = null;
	private boolean isDefault = true;
	
	private String ipAddress = null;
	String deviceName;
	private String hostName = null;
	private String macAddress = null;
	private String modelName = null;
	
	private String fwName = null;
	private String firmwareName = null;
	
	private boolean connected = false;
	
	private boolean isBlocked = false;
	
	private String detailText = null;
	
	
	private boolean hasNewBase = false;

	List<BaseUnitData> baseUnits = new ArrayList<>();

	private boolean nonOperationTimeoutNotified = false;
	
	
	/**
	 * Defaults in milliseconds: 180000 is 3 minutes and 7200000 is 2 hours.
	 */
	private long hubTimeoutMs = 180000L;
	private long cameraTimeoutMs = 180000L;
	private long longTimeoutMs = 7200000L;

	
	private int positionPresetSelected = -1;
	
	private int viewMode;
	
	int counter = 0;

	public void setCounter(final int count){
		this.counter = count;
	}
	
	
	public enum FilterType{
		MOTION_FILTER_TYPE(false),
		MANUAL_FILTER_TYPE(false),
		PERSON_FILTER_TYPE(false),
		PROTECT_FILTER_TYPE(false),
		PRESET1_FILTER_TYPE(false ,1),
		PRESET2_FILTER_TYPE(false ,2),
		PRESET3_FILTER_TYPE(false ,3),
		PRESET4_FILTER_TYPE(false ,4),
		SHOOTING_POSITION_FILTER_TYPE(false, 0);
		private int preset;
		
		
		private boolean enabled;
		private FilterType(boolean enabled) {
			this.enabled = enabled;
		}
		private FilterType(boolean enabled, int preset) {
			this.enabled = enabled;
			this.preset = preset;
		}
		
		/**
		 * Positions 1 to 4 pick PRESET1 to PRESET4. Values that match no preset, such as 5 or -1,
		 * return SHOOTING_POSITION_FILTER_TYPE.
		 */
		public static FilterType fromPresetIndex(int position) {
			for (FilterType type : FilterType.values()) {
				if (type.preset == position) {
					return type;
				}
			}
			return SHOOTING_POSITION_FILTER_TYPE;
		}
		/**
		 * enabled is held on the shared enum constant, so a change is seen by every user in the
		 * process.
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		public boolean isEnabled() {
			return enabled;
		}
	}
	/**
	 * Names compare case-insensitively under Locale.US, so sort order does not depend on the
	 * device locale. Null names count as empty, and a null second argument returns -1.
	 */
	public static class NameComparator implements Serializable, Comparator {
		
		public int compareByName(BaseUnitData b1, BaseUnitData b2) {
			if (b2 == null) {
				return -1;
			} else {
				String name1 = b1.getName();
				String name2 = b2.getName();

				if (name1 == null) {
					name1 = "";
				}

				if (name2 == null) {
					name2 = "";
				}
				return name1.toLowerCase(Locale.US).compareTo(name2.toLowerCase(java.util.Locale.US));
			}
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareByName((BaseUnitData) o1, (BaseUnitData) o2);
		}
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
		int geoCameraNumber = SecurityBaseInfoUtility.getIntByIndex(
				ModelInterface.getInstance().getAppContext().getContentResolver(),
				baseNo, "geofence_camera_no",
				0);
		String baseNumber = getBaseNumberString(baseNo);
		CameraDetail camera = findCameraByIndex(baseNumber, geoCameraNumber);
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
		int geoCameraNumber = SecurityBaseInfoUtility.getIntByIndex(
				ModelInterface.getInstance().getAppContext().getContentResolver(),
				baseNo, "geofence_camera_no",
				0);
		String baseNumber = getBaseNumberString(baseNo);
		CameraDetail camera = findCameraByIndex(baseNumber, geoCameraNumber);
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
		int geoCameraNumber = SecurityBaseInfoUtility.getIntByIndex(
				ModelInterface.getInstance().getAppContext().getContentResolver(),
				baseNo, "geofence_camera_no",
				0);
		String baseNumber = getBaseNumberString(baseNo);
		CameraDetail camera = findCameraByIndex(baseNumber, geoCameraNumber);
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
}
