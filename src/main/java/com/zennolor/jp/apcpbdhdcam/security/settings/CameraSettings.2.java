package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDeviceActionInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.CacheKeys.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NotifyListener. Most values live in fields, the shared settingsStore cache or the
 * content-resolver tables, and several methods change the current connected base as a side effect.
 */
public class CameraSettings implements NotifyListener {

	public static int instanceCount;

	private static CacheManager settingsStore = CacheManager.getInstance();

	private int hubCount;
	private int cameraCount;
	private int selectedCameraNo;
	private int selectedCameraIndex;
	private int liveViewMode;
	private int playbackMode;
	private String hubAddress;
	private String hubName;
	private String hubModel;
	private int temperature;
	private int humidity;
	private int illuminance;
	private boolean online;
	private boolean connected;
	private int baseIndex;
	private boolean available;
	private int temperatureUnit;
	private JSONObject baseInfoJson;
	private int pollInterval;
	private int batteryLevel;
	private boolean showSdcardErrDialog;
	private int forecastLevel;
	boolean connected3;
	private int loginStatus;
	private int connectionStatus = 0;
	private List<ScenarioEntry> cameraList = null;
	private List<ScenarioEntry> cameraListB = null;
	private List<ScenarioEntry> cameraListC = null;
	private List<ScenarioEntry> cameraListD = null;
	private JSONObject bsInfoJson = null;
	private SessionInfo sessionInfo = null;
	private boolean initialized = false;
	private SparseBooleanArray checkedItems = new SparseBooleanArray();
	private LocationSelector cameraNoSet = new LocationSelector();
	private int counter = 0;
	private int lastCameraNo = -1;
	private int nextViewItemAfterLogin = -1;
	private List<DeviceEntry> deviceEntries = null;
	private int connectType = 0;
	private int baseType = 0;
	private int resultCode = 0;
	private boolean bleEnabled = false;
	private List<ScenarioItem> cameraRecords = null;
	private List<ScenarioItem> deviceListB = null;
	private List<ApiResponse> eventListA = null;
	private List<ApiResponse> eventListB = null;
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
	 * Ordering is case-insensitive and uses Locale.US, so the result does not depend on the device
	 * locale. A null name sorts as an empty string.
	 */
	public static class NameComparator implements Serializable, Comparator<BaseUnitData> {

		public int compareByName(BaseUnitData lhs, BaseUnitData rhs) {
			// A null rhs always reports lhs as smaller.
			if (rhs == null) {
				return -1;
			}
			String name0 = lhs.getName();
			String name1 = rhs.getName();
			if (name1 == null) {
				name1 = "";
			}
			if (name0 == null) {
				name0 = "";
			}
			return name0.toLowerCase(Locale.US)
					.compareTo(name1.toLowerCase(Locale.US));
		}

		@Override
		public int compare(BaseUnitData arg0, BaseUnitData arg1) {
			return compareByName(arg0, arg1);
		}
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
		} else if (entry.areaCode == AREA_CODE.USA.getCode()) {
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
	public CameraInfo getFirstMedia(String baseId) {
		CameraInfo[] cameraList = getCameraArray(baseId);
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
	public List<CameraInfo> getSortedCameras(String baseId) {
		CameraList cameraList;
		ArrayList<CameraInfo> result = new ArrayList<CameraInfo>();
		cameraList = CameraSettings.getInstance().getCameraInformationData(
				baseId);
		String cameraNoOnTop = CameraSettings.getInstance().getCameraNoOnTop();
		if (cameraList != null) {
			CameraInfo[] cameraInfos = cameraList.getCameras();
			if (cameraInfos != null) {
				CameraInfo cameraInfoOnTop = null;
				for (CameraInfo cameraInfo : cameraInfos) {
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
		int initalState = SecurityBaseInfoUtility.getIntOrDefault(resolver,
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
	public CameraInfo[] getCameraArray(String baseId) {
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
		return new CameraInfo[0];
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
		this.flagE = arg0;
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
		int autoLoginEnabled = SecurityBaseInfoUtility.getIntOrDefault(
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
	public CameraInfo findCameraByIndex(String baseId, int cameraNo) {
		CameraInfo[] cameraInfos = getCameraArray(baseId);
		if (cameraInfos != null) {
			for (CameraInfo cameraInfo : cameraInfos) {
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
}
