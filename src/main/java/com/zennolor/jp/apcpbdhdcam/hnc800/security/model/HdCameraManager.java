/*
 * Process-wide singleton holding the HD camera feature's shared state: the connected camera's
 * record number, set-up and connection values the screens pass to each other, and a key/value bag
 * for loose flags. Camera and base records are read and written through the security
 * content-provider utilities, and streaming calls are handed to the connection manager singleton.
 * Adaptive bitrate values come from tables the constructor builds, chosen by the current video
 * width, the width's default rate and bitrateCase. Many database reads use getSelectedBaseNumber,
 * which takes the connected base number and falls back to the user-selected one;
 * isAutoLoginEnabled, getInitialSettingState and researchBase rewrite that connected number as a
 * side effect, so the order of these calls matters. Static helpers format dates for display, read
 * JSON with defaults and build MD5 digest keys, and the later part is mostly plain fields with
 * setters, getters and one-line aliases.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.manager.CloudManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Timer;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_TimerListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_RET_VAL;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable;
import com.zennolor.jp.hnc800.security.database.SecurityBaseInfoDao;
import com.zennolor.jp.hnc800.security.database.SecurityDeviceActionInfoUtility;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.hnc800.security.database.SecurityExtWirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtWirelessApInfoTable.ExtWirelessApEntry;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.UpnpDeviceSearch;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.ApiResponse;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceAlert;
import com.zennolor.jp.apcpbdhdcam.security.settings.HomeInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.MenuCategory;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioEntry;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScreenChangeListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecuritySettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SettingItem;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup.HdcamerasSetupDeviceSelectActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance, since the constructor is private; NotifyListener is
 * implemented with an empty onNotify, so delivered intents change nothing here.
 */
public class HdCameraManager implements NotifyListener {
	public static int connectionCounter;
	public static int sessionCount;
	private static HdCameraManager instance;
	/**
	 * Thresholds for getRetryThreshold, indexed by 5 minus the remaining retry number: retry 5
	 * reads index 0 (5), retry 3 reads index 2 (10) and retry 1 reads index 4 (10).
	 */
	private static final int[] successCountThresholds={5,5,10,10,10};
	/**
	 * Target thumbnail height in pixels; scaleBitmapMatrix divides it by the bitmap's height to
	 * get the shrink factor.
	 */
	static private final BigDecimal HUNDRED = new BigDecimal(100);

	private boolean connectedState;
	private boolean setupFlagSet;
	/**
	 * Status listeners: setListener fills listener, while setStatusInfo routes a CameraStatusInfo
	 * into the result, sensor, plug or other slot by its category, under lock.
	 */
	private CameraStatusInfo listener;
	private CameraStatusInfo resultListener;
	private CameraStatusInfo sensorListener;
	private CameraStatusInfo plugListener;
	private CameraStatusInfo otherListener;
	private int hdcamCount;
	private boolean isShowSdcardErrDialog;
	private HdCameraData hdCameraData;
	/**
	 * Non-null only while a non-operation countdown runs; startNonOperationTimer creates it and
	 * clearNonOperationTimer stops and drops it, both synchronized on this object.
	 */
	private IF_Timer nonOperationTimer;
	private JSONObject extraInfo;
	private boolean quickAccessEnabled;
	private int bitrateState;
	private int refreshKey;
	private int elapsedSeconds;
	private int selectedCount = 0;
	private SettingItem settingItem = null;
	private List<SettingItem> settingItems1 = null;
	private List<SettingItem> settingItems2 = null;
	private List<SettingItem> settingItems3 = null;
	private List<SettingItem> settingItems4 = null;
	private List<SettingItem> settingItems5 = null;
	private List<SettingItem> settingItems6 = null;
	private List<SettingItem> settingItems7 = null;
	private List<SettingItem> settingItems8 = null;
	private List<SettingItem> settingItems9 = null;
	private List<SettingItem> settingItems10 = null;
	private List<SettingItem> settingItems11 = null;
	private List<SettingItem> settingItems12 = null;
	private List<ScenarioEntry> scenarioList1 = null;
	private List<ScenarioEntry> scenarioList2 = null;
	private List<ScenarioEntry> scenarioList3 = null;
	private List<ScenarioEntry> scenarioList4 = null;
	/**
	 * Filled by the constructor with the pairs -1→1, 0→0 and 1→2.
	 */
	private SparseIntArray stateCodeMap = new SparseIntArray();
	private boolean isConnectedFlag = false;
	private JSONObject pendingJson = null;
	private int retryIndex = -1;
	/**
	 * Loose key/value store behind putExtra, getExtra and their aliases (putValue, load,
	 * getSettingValue and others); keys used here include "LimitTimerFirst", "maintenance_mode"
	 * and "cameraList". A plain HashMap with no locking, emptied by clearExtras.
	 */
	private Map<String,Object> extraMap = new HashMap<String, Object>();
	private JSONObject extraJson = null;
	private boolean hdcamSetupFlag = false;
	private SecuritySettings securitySettings=null;
	private boolean isSettingsLoaded=false;
	/**
	 * Per-base cache of the stored auth_version; getAuthVersion reads it with -1 as the absent
	 * marker, so only values of 0 or more count as cached. clearAllCaches empties it.
	 */
	private SparseIntArray authVersionCache = new SparseIntArray();
	/**
	 * This phone's VIANA ID once getVianaIdCached has read it; null until the first successful
	 * read.
	 */
	private String vianaIdCache=null;
	/**
	 * Per-base cache of whether send_auth_id is non-zero, filled on the first isSendAuthId call
	 * for a base and emptied by clearAllCaches.
	 */
	private SparseBooleanArray authIdSentCache = new SparseBooleanArray();
	private boolean isSearching = false;
	private boolean pendingState = false;
	private String pendingVianaId=null;
	/**
	 * Monitor for the listener slots written in setStatusInfo and read in getResultListener.
	 */
	private final Object lock = new Object();
	private HomeInfo hdcamBaseInfo=null;
	private List<Integer> priorityCodes = new ArrayList<Integer>();
	/**
	 * LocationNames instance, built on first use by getLocationNames.
	 */
	private LocationNames settingItemAdapter= null;
	private int sequenceNumber=0;
	private boolean listUpdatePending = false;
	private boolean quickAccessFlag=false;
	private boolean settingsDirty=false;
	private DeviceAlert deviceAlert=null;
	private boolean isAdjusting = false;
	private boolean isEnabled=true;
	private ScreenChangeListener screenChangeListener = null;
	private int nextViewItem=-1;
	private int nextViewItemAfterLogin=-1;
	private List<Object> bitrateEntries1=null;
	private List<Object> bitrateEntries2=null;
	private List<Object> bitrateEntries3=null;
	private int selectedBaseNumber = 0;
	private int connectType=0;
	private int expandForwardingPlace=0;
	private boolean isSetupActive=false;
	private String remoteAddress=null;
	private String remoteAddressBackup=null;
	private boolean isMaintenanceActive=false;
	private int forwardingPlace=0;
	private int thumbnailSize=128;
	private String hdcamMacAddress=null;
	private boolean isRegisteredCamera=true;
	private String hdcamNameLabel=null;
	private String vianaIdLabel=null;
	private String firstAddressLabel=null;
	private String secondAddressLabel=null;
	private String thirdAddressLabel=null;
	private String hdcamTitle=null;
	private boolean isUpnpActive = false;
	private boolean isRelayActive = false;
	private String hdcamNumberText=null;
	private boolean isLoginRequired=false;
	/**
	 * Maps a camera forwarding-place code to the area code getCurrentHdcamArea reports; keys 1 to
	 * 25 are filled in the constructor except 2 and 16, and the lint warning about using a
	 * SparseArray is silenced.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer,Integer> areaCodeMap= new HashMap<Integer, Integer>();
	private boolean isSettingWaitingFw=false;
	private int hdcamNumberOverride=-1;
	private int retryStateCounter=0;
	private int errorStateCounter=0;
	private boolean isNetworkChecked = false;
	private List<Object> bitrateListA=null;
	private List<Object> bitrateListB=null;
	private SparseIntArray bitrateSampleMap = new SparseIntArray();
	private List<ApiResponse> notifyListA=null;
	private List<ApiResponse> notifyListB=null;
	private boolean isRecordingSample=false;
	private int autoCounter=0;
	/**
	 * Record number of the connected HD camera, -1 when none; written by setHdcamCount,
	 * setConnectingNumber and setSelectedHdcamRecord and reset to -1 by clearHdcamConnection.
	 */
	private int hdcamNumber=-1;
	/**
	 * The UPnP searches, device lists and selected device in this class all go through
	 * relayHandler; upnpHandler is only handed out by getRelayHandler.
	 */
	private final UpnpDeviceSearch relayHandler= new UpnpDeviceSearch();
	/**
	 * Remaining retry number; -1 means no retry run is active, and decrementRetryNumber leaves -1
	 * untouched.
	 */
	private int hdcamRetry=-1;
	private final UpnpDeviceSearch upnpHandler = new UpnpDeviceSearch();
	private boolean isHdcamReconnecting=false;
	private boolean isHdcamStreaming=false;
	private boolean isHdcamRecvSdNearlyFull=false;
	/**
	 * Last value getConnectState computed, kept so a log line is written only when the value
	 * changes.
	 */
	private int connectState=0;
	private int retryCounter=0;
	private int deleteCounter=0;
	private int forwardingBase = 0;
	private boolean monitoringFlag = false;
	private boolean relayFlag = false;
	private int maxAttempts = 3;
	private boolean isPortForwardingFirstSetting=false;
	private boolean hdcamPortForwardingSetting=false;
	/**
	 * Selects which threshold table the bitrate getters use: 1, 2 or 3, with other values falling
	 * into the default branches (error 1, success 40).
	 */
	private int bitrateCase=1;
	private boolean isHdcamInitialized=false;
	private ScreenId viewState=ScreenId.EXIT;
	private boolean isAppForeground=false;
	private boolean nonOperationTimeout=false;
	private boolean nonOperationTimeoutFlag=false;
	List<BaseUnitData> baseUnitList= new ArrayList<BaseUnitData>();
	private boolean isNonOperationEnabled=true;
	private boolean nonOperationTimeoutDone=false;
	/**
	 * Non-operation timeouts in milliseconds: 180000 is 3 minutes, used for the set-up tab and, on
	 * remote connections, the call log tab; 7200000 is 2 hours, used for the other tab on local
	 * connections.
	 */
	private long timeoutNormal = 180000L;
	private long timeoutRelay = 180000L;
	private long timeoutOther = 7200000L;
	private String smartphoneNameLabel=null;
	private String ownMacLabel=null;
	private String wirelessSsidLabel=null;
	private String wirelessMacLabel=null;
	private int dbVersion=0;
	private boolean isFirmwareUpdateNeeded=false;
	private CALL_RET_VAL resultValue=CALL_RET_VAL.OK;
	private boolean isWaitingAuth = false;
	private boolean settingWaiting=false;
	private int[] bitrateSteps;
	private int bitrateSetting;
	private int sampleCount;
	private int nearlyFullCount;
	private int sdFullCount;
	/**
	 * Step-down tables per video width, keyed by the current bitrate; the High tables, chosen
	 * after an error, drop further than the Low ones. The 640 tables are the same objects as the
	 * 720 ones.
	 */
	private SparseIntArray downBitrateMap1920High;
	private SparseIntArray downBitrateMap1920Low;
	private SparseIntArray downBitrateMap1280High;
	private SparseIntArray downBitrateMap1280Low;
	private SparseIntArray downBitrateMap720High;
	private SparseIntArray downBitrateMap720Low;
	private SparseIntArray downBitrateMap640High;
	private SparseIntArray downBitrateMap640Low;
	/**
	 * Step-up tables per width; each stops at the width's top rate (3000 at 1920, 2000 at 1280,
	 * 1000 at 720 and 640), so a rate already at the top has no key and getUpBitrate gets -1.
	 */
	private SparseIntArray upBitrateMap1920;
	private SparseIntArray upBitrateMap1280;
	private SparseIntArray upBitrateMap720;
	private SparseIntArray upBitrateMap640;

	/**
	 * Runs once, from getInstance, and builds the fixed lookup tables: the state and sample maps,
	 * the area code map and the bitrate step tables; the scenario and list fields start empty.
	 */
	private HdCameraManager(){
		instance=null;
		scenarioList1 = new ArrayList<ScenarioEntry>();
		scenarioList2 = new ArrayList<ScenarioEntry>();

		stateCodeMap.append(-1, 1);
		stateCodeMap.append(0, 0);
		stateCodeMap.append(1, 2);
		bitrateSteps = new int[]{1,-1,0};
		bitrateSetting=1;
		bitrateListA= new ArrayList<Object>();
		bitrateListB= new ArrayList<Object>();
		bitrateSampleMap.append(-1,1);
		bitrateSampleMap.append(0,0);
		bitrateSampleMap.append(-2,2);
		sampleCount=1;
		notifyListA= new ArrayList<ApiResponse>();
		notifyListB= new ArrayList<ApiResponse>();
		nearlyFullCount=0;
		sdFullCount=0;
		hdcamBaseInfo=new HomeInfo();
		deviceAlert=new DeviceAlert();
		// Forwarding-place codes translate to AREA_CODE values here; getCurrentHdcamArea only
		// consults this map for the target regions.
		areaCodeMap.put(new Integer(1), AREA_CODE.G.getCode());
		areaCodeMap.put(new Integer(3), AREA_CODE.PD.getCode());
		areaCodeMap.put(new Integer(4), AREA_CODE.CZ.getCode());
		areaCodeMap.put(new Integer(5), AREA_CODE.SK.getCode());
		areaCodeMap.put(new Integer(6), AREA_CODE.FX.getCode());
		areaCodeMap.put(new Integer(7), AREA_CODE.EX.getCode());
		areaCodeMap.put(new Integer(8), AREA_CODE.SP.getCode());
		areaCodeMap.put(new Integer(9), AREA_CODE.FR.getCode());
		areaCodeMap.put(new Integer(10), AREA_CODE.JT.getCode());
		areaCodeMap.put(new Integer(11), AREA_CODE.NL.getCode());
		areaCodeMap.put(new Integer(12), AREA_CODE.GR.getCode());
		areaCodeMap.put(new Integer(13), AREA_CODE.TR.getCode());
		areaCodeMap.put(new Integer(14), AREA_CODE.HG.getCode());
		areaCodeMap.put(new Integer(15), AREA_CODE.NE.getCode());
		areaCodeMap.put(new Integer(17), AREA_CODE.AL.getCode());
		areaCodeMap.put(new Integer(18), AREA_CODE.NZ.getCode());
		areaCodeMap.put(new Integer(19), AREA_CODE.BL.getCode());
		areaCodeMap.put(new Integer(20), AREA_CODE.E.getCode());
		areaCodeMap.put(new Integer(21), AREA_CODE.HK.getCode());
		areaCodeMap.put(new Integer(22), AREA_CODE.ML.getCode());
		areaCodeMap.put(new Integer(23), AREA_CODE.SN.getCode());
		areaCodeMap.put(new Integer(24), AREA_CODE.UA.getCode());
		areaCodeMap.put(new Integer(25), AREA_CODE.RU.getCode());

		authVersionCache.clear();

		// Example at width 1920: from 2000 an error drop goes to 512 and a normal drop to 1000;
		// from 256 both go to 128, and 128 has no key, so getDownBitrate returns -1 for it.
		downBitrateMap1920High = new SparseIntArray();
		downBitrateMap1920High.put(3000, 1000);
		downBitrateMap1920High.put(2000, 512);
		downBitrateMap1920High.put(1000, 256);
		downBitrateMap1920High.put(512, 256);
		downBitrateMap1920High.put(256, 128);

		downBitrateMap1920Low = new SparseIntArray();
		downBitrateMap1920Low.put(3000, 2000);
		downBitrateMap1920Low.put(2000, 1000);
		downBitrateMap1920Low.put(1000, 512);
		downBitrateMap1920Low.put(512, 256);
		downBitrateMap1920Low.put(256, 128);

		downBitrateMap1280High = new SparseIntArray();
		downBitrateMap1280High.put(2000, 512);
		downBitrateMap1280High.put(1000, 256);
		downBitrateMap1280High.put( 512, 256);
		downBitrateMap1280High.put( 256, 128);

		downBitrateMap1280Low = new SparseIntArray();
		downBitrateMap1280Low.put(2000 , 1000);
		downBitrateMap1280Low.put(1000 , 512);
		downBitrateMap1280Low.put(512 , 256);
		downBitrateMap1280Low.put(256 , 128);

		downBitrateMap720High = new SparseIntArray();
		downBitrateMap720High.put(1000 , 256);
		downBitrateMap720High.put( 512 , 256);
		downBitrateMap720High.put(256 , 128);

		downBitrateMap720Low = new SparseIntArray();
		downBitrateMap720Low.put( 1000 , 512);
		downBitrateMap720Low.put( 512 , 256);
		downBitrateMap720Low.put(256 , 128);

		// The 640 entries alias the 720 tables, so a put into one shows up in the other.
		downBitrateMap640High = downBitrateMap720High;
		downBitrateMap640Low = downBitrateMap720Low;

		upBitrateMap1920 = new SparseIntArray();
		upBitrateMap1920.put( 128, 256);
		upBitrateMap1920.put( 256, 512);
		upBitrateMap1920.put( 512, 1000);
		upBitrateMap1920.put( 1000, 2000);
		upBitrateMap1920.put( 2000, 3000);

		upBitrateMap1280 = new SparseIntArray();
		upBitrateMap1280.put( 128, 256);
		upBitrateMap1280.put( 256, 512);
		upBitrateMap1280.put( 512, 1000);
		upBitrateMap1280.put( 1000, 2000);

		upBitrateMap720 = new SparseIntArray();
		upBitrateMap720.put( 128, 256);
		upBitrateMap720.put( 256, 512);
		upBitrateMap720.put( 512, 1000);

		upBitrateMap640 = upBitrateMap720;
	}

	/**
	 * Returns the int under key, or defValue after logging an error when json is null, the key is
	 * absent or its value cannot be read as an int by JSONObject.getInt.
	 */
	public static int getIntOrDefault(final JSONObject json, final String key, final int defValue){
		String errorMsg;
		if( json != null ) {
			try {
				return json.getInt(key);
			} catch (JSONException e) {
				errorMsg = "There is no JsonData that corresponds to this key:" + key;
			}
		} else {
			errorMsg = "For null, JSONObject can not obtain the data";
		}
		CameraLogger.error( errorMsg );
		return defValue;
	}

	/**
	 * Builds a digest response in the HTTP Digest shape without qop: HA1 = MD5(user:realm:X) where
	 * X is getHashedMacAddress's value in the password slot, HA2 = MD5(method:uri), result =
	 * MD5(HA1:nonce:HA2), all lowercase hex. A null field of params is concatenated as the text
	 * "null". Returns null after logging when MD5 or US-ASCII is unavailable, or when the phone's
	 * MAC address is empty, which makes toHexString throw IllegalArgumentException.
	 */
	public static String buildHashKey(final HashParams params){
		String errorMsg;
		try {
			String hashedUserMac = md5Hex(params.user + ":" + params.realm + ":" + getHashedMacAddress());
			String hashedMethodUri = md5Hex(params.method + ":" + params.uri);
			return md5Hex(hashedUserMac + ":" + params.nonce + ":" + hashedMethodUri);
		}catch( NoSuchAlgorithmException e ) {
			e.printStackTrace();
			errorMsg = "Specified algorithm is not available.";
		}catch( IllegalArgumentException e ) {
			e.printStackTrace();
			errorMsg = "Source is null.";
		}catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
			errorMsg = "Character code is not supported. Failed to encode.";
		}
		CameraLogger.error(errorMsg);
		return null;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text and formats it for display. On a parse error it formats
	 * the current time instead and forces masking, so bad input comes out as separators and '#'
	 * characters only.
	 */
	public static String formatDateTimeString(final String strTime, final boolean withoutConvert) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date dt;
		boolean withoutConv = withoutConvert;
		try {
			dt = fmt.parse(strTime);
		} catch (ParseException e) {
			CameraLogger.error("date2DisplayString parse error : " +  strTime );
			dt = new Date();
			withoutConv = false;
		}

		return formatDateTime( dt , withoutConv);

	}

	/**
	 * Joins the device's locale date format and time format with a space; returns an empty string
	 * when the application context is null. Unless withoutConvert is true, every character other
	 * than - ( ) / : , . and whitespace becomes '#', so a time shown as 10:05 AM turns into ##:##
	 * ##.
	 */
	public static String formatDateTime( final Date dt , final boolean withoutConvert ) {
		Context context = ModelInterface.getInstance().getAppContext();
		if( null == context ) {
			CameraLogger.error("date2DisplayString context is null");
			return new String();
		}

		DateFormat dateFomat =  android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

		String strDate =  dateFomat.format(dt) + " " + timeFormat.format(dt);

		if( !withoutConvert  ) {
			strDate = strDate.replaceAll("[^-()/:,\\.\\s]", "#");
		}
		return strDate;
	}


	/**
	 * Same pattern as getIntOrDefault: the string under key, or defValue with an error log when
	 * json is null or the key is absent.
	 */
	public static String getStringOrDefault(final JSONObject json, final String key, final String defValue){
		String errorMsg;
		if( json != null ) {
			try {
				return json.getString(key);
			} catch (JSONException e) {
				errorMsg = "There is no JsonData that corresponds to this key:" + key;
			}
		} else {
			errorMsg = "For null, JSONObject can not obtain the data";
		}
		CameraLogger.error( errorMsg );
		return defValue;
	}

	/**
	 * Formats each byte as two hex digits; %02x prints a byte by its unsigned value, so -1 becomes
	 * ff and 10 becomes 0a. Throws IllegalArgumentException for null or empty input, which md5Hex
	 * and getHashedMacAddress let pass to their callers.
	 */
	public static String toHexString(final byte[] data){

		if(data == null || data.length == 0){
			throw new IllegalArgumentException("You must input String.");
		}

		StringBuilder result = new StringBuilder();

		for(int i = 0; i < data.length ; i++ ) {
			result.append( String.format("%02x",data[i]));
		}
		return result.toString().toLowerCase(Locale.US);
	}

	/**
	 * Computes 100 / height to two decimals with rounding mode 4 (BigDecimal.ROUND_HALF_UP) and
	 * adds that scale to matrix only when it is below 1. Bitmaps taller than 100 px shrink to
	 * about 100 px; shorter ones keep their size. Example: height 720 gives 0.14, about 101 px
	 * tall; height 80 gives 1.25 and no scale.
	 */
	private void scaleBitmapMatrix(Bitmap bitmap, Matrix matrix) {
		BigDecimal height = new BigDecimal(bitmap.getHeight());
		float scale = HUNDRED.divide(height, 2, 4).floatValue();
		if (scale < 1.0F) {
			matrix.postScale(scale, scale);
		}
	}

	/**
	 * Same pattern as getIntOrDefault for booleans: the value under key, or defValue with an error
	 * log.
	 */
	public static boolean getBooleanOrDefault(final JSONObject json, final String key, final boolean defValue){
		String errorMsg;
		if( json != null ) {
			try {
				return json.getBoolean(key);
			} catch (JSONException e) {
				errorMsg = "There is no JsonData that corresponds to this key:" + key;
			}
		} else {
			errorMsg = "For null, JSONObject can not obtain the data";
		}
		CameraLogger.error( errorMsg );
		return defValue;
	}

	/**
	 * Error-count threshold for bitrateCase 1. A rate below 3000 that differs from the width's
	 * default reads the first table; the default rate or 3000 and above read the second. Unlisted
	 * rates keep 1 with a warning. Example at width 1280 (default 2000): 1000 gives 8 and 2000
	 * gives 2.
	 */
	private int getErrorThresholdMode1(int bitrate) {
		int bitrateErrorCountThresholdsResult = 1;

		if(isNotDefaultBitrate(bitrate)){
			if(2000 == bitrate){
				bitrateErrorCountThresholdsResult = 2;
			}else if(1000 == bitrate){
				bitrateErrorCountThresholdsResult = 8;
			}else if(512 == bitrate || 256 == bitrate  || 128 == bitrate){
				bitrateErrorCountThresholdsResult = 4;
			}else{
				CameraLogger.warn("unexpected bitrate. bitrate = " + bitrate);
			}
		}else{
			if( 3000 <= bitrate){
				bitrateErrorCountThresholdsResult = 1;
			}else if(2000 == bitrate){
				bitrateErrorCountThresholdsResult = 2;
			}else if(1000 == bitrate){
				bitrateErrorCountThresholdsResult = 4;
			}else if(512 == bitrate){
				bitrateErrorCountThresholdsResult = 2;
			}else if(256 == bitrate){
				bitrateErrorCountThresholdsResult = 2;
			}else if(128 == bitrate){
				bitrateErrorCountThresholdsResult = 2;
			}else{
				CameraLogger.warn("unexpected bitrate. bitrate = " + bitrate);
			}
		}
		return bitrateErrorCountThresholdsResult;
	}

	/**
	 * Error-count threshold for bitrateCase 2, chosen like mode 1. Example at width 1920 (default
	 * 3000): 2000 is not the default and gives 24, 3000 gives 25; at width 1280, 2000 is the
	 * default and gives 12. Unlisted rates keep 25.
	 */
	private int getErrorThresholdMode2(int bitrate) {
		int bitrateErrorCountThresholdsResult = 25;

		if( isNotDefaultBitrate(bitrate) ){
			if(2000 == bitrate){
				bitrateErrorCountThresholdsResult = 24;
			}else if(1000 == bitrate){
				bitrateErrorCountThresholdsResult = 12;
			}else if(512 == bitrate || 256 == bitrate  || 128 == bitrate){
				bitrateErrorCountThresholdsResult = 6;
			}else{
				CameraLogger.warn("unexpected bitrate. bitrate = " + bitrate);
			}
		}else{
			if( 3000 <= bitrate){
				bitrateErrorCountThresholdsResult = 25;
			}else if(2000 == bitrate){
				bitrateErrorCountThresholdsResult = 12;
			}else if(1000 == bitrate){
				bitrateErrorCountThresholdsResult = 6;
			}else if(512 == bitrate){
				bitrateErrorCountThresholdsResult = 3;
			}else if(256 == bitrate){
				bitrateErrorCountThresholdsResult = 3;
			}else if(128 == bitrate){
				bitrateErrorCountThresholdsResult = 3;
			}else{
				CameraLogger.warn("unexpected bitrate. bitrate = " + bitrate);
			}
		}
		return bitrateErrorCountThresholdsResult;
	}

	/**
	 * Error-count threshold for bitrateCase 3, chosen like mode 1. Example at width 1920: 2000
	 * gives 16 and 3000 gives 15; at width 720 (default 1000), 1000 gives 4 and 512 gives 4 from
	 * the first table. Unlisted rates keep 15.
	 */
	private int getErrorThresholdMode3(int bitrate) {
		int bitrateErrorCountThresholdsResult = 15;

		if( isNotDefaultBitrate(bitrate) ){
			if(2000 == bitrate){
				bitrateErrorCountThresholdsResult = 16;
			}else if(1000 == bitrate){
				bitrateErrorCountThresholdsResult = 8;
			}else if(512 == bitrate || 256 == bitrate  || 128 == bitrate){
				bitrateErrorCountThresholdsResult = 4;
			}else{
				CameraLogger.warn("unexpected bitrate. bitrate = " + bitrate);
			}
		}else{
			if( 3000 <= bitrate){
				bitrateErrorCountThresholdsResult = 15;
			}else if(2000 == bitrate){
				bitrateErrorCountThresholdsResult = 8;
			}else if(1000 == bitrate){
				bitrateErrorCountThresholdsResult = 4;
			}else if(512 == bitrate){
				bitrateErrorCountThresholdsResult = 2;
			}else if(256 == bitrate){
				bitrateErrorCountThresholdsResult = 2;
			}else if(128 == bitrate){
				bitrateErrorCountThresholdsResult = 2;
			}else{
				CameraLogger.warn("unexpected bitrate. bitrate = " + bitrate);
			}
		}
		return bitrateErrorCountThresholdsResult;
	}

	/**
	 * True when the rate is below 3000 and differs from getDefaultBitrate for the current width.
	 * At width 720 (default 1000), 1000 is false and 512 is true; at any width a rate of 3000 or
	 * more is false.
	 */
	private boolean isNotDefaultBitrate( int bitrate ) {
		if( 3000 <= bitrate ) return false;
		return getDefaultBitrate() != bitrate ? true : false;
	}

	/**
	 * Success-count threshold for bitrateCase 1 by exact rate, falling from 40 at 2000 to 1 at
	 * 128; 3000 is not listed, so it and any other rate keep 40 with a warning.
	 */
	private int getSuccessThresholdMode1(int bitrate) {
		int bitrateSuccessCountThresholdsResult = 40;

		if(2000 == bitrate){
			bitrateSuccessCountThresholdsResult = 40;
		}else if(1000 == bitrate){
			bitrateSuccessCountThresholdsResult = 8;
		}else if(512 == bitrate){
			bitrateSuccessCountThresholdsResult = 2;
		}else if(256 == bitrate){
			bitrateSuccessCountThresholdsResult = 2;
		}else if(128 == bitrate){
			bitrateSuccessCountThresholdsResult = 1;
		}else{
			CameraLogger.warn("unexpected bitrate. bitrate = " + bitrate);
		}

		return bitrateSuccessCountThresholdsResult;
	}

	/**
	 * Success-count threshold for bitrateCase 2: 2000 → 12, 1000 → 6, 512 and 256 → 3, 128 → 1;
	 * other rates, 3000 included, keep 12 with a warning.
	 */
	private int getSuccessThresholdMode2(int bitrate) {
		int bitrateSuccessCountThresholdsResult = 12;

		if(2000 == bitrate){
			bitrateSuccessCountThresholdsResult = 12;
		}else if(1000 == bitrate){
			bitrateSuccessCountThresholdsResult = 6;
		}else if(512 == bitrate){
			bitrateSuccessCountThresholdsResult = 3;
		}else if(256 == bitrate){
			bitrateSuccessCountThresholdsResult = 3;
		}else if(128 == bitrate){
			bitrateSuccessCountThresholdsResult = 1;
		}else{
			CameraLogger.warn("unexpected bitrate. bitrate = " + bitrate);
		}

		return bitrateSuccessCountThresholdsResult;
	}

	/**
	 * Success-count threshold for bitrateCase 3: 2000 → 8, 1000 → 4, 512 and 256 → 2, 128 → 1;
	 * other rates keep 8 with a warning.
	 */
	private int getSuccessThresholdMode3(int bitrate) {
		int bitrateSuccessCountThresholdsResult = 8;

		if(2000 == bitrate){
			bitrateSuccessCountThresholdsResult = 8;
		}else if(1000 == bitrate){
			bitrateSuccessCountThresholdsResult = 4;
		}else if(512 == bitrate){
			bitrateSuccessCountThresholdsResult = 2;
		}else if(256 == bitrate){
			bitrateSuccessCountThresholdsResult = 2;
		}else if(128 == bitrate){
			bitrateSuccessCountThresholdsResult = 1;
		}else{
			CameraLogger.warn("unexpected bitrate. bitrate = " + bitrate);
		}

		return bitrateSuccessCountThresholdsResult;
	}

	public static boolean is24HourFormat() {
		ModelInterface mi = ModelInterface.getInstance();
		Context context =  mi.getAppContext();
		if( null != context ) {
			return android.text.format.DateFormat.is24HourFormat(context);
		} else {
			return true; // without a context the 24-hour format is assumed
		}
	}

	// Caps the bitrate at 512 on a remote TCP relay connection.
	private int limitBitrateForTcpRelay(int bitrate) {
		HdcamConnectionManager con = HdcamConnectionManager.getInstance();
		boolean isLocal;
		try {
			isLocal = con.isHomeApConnected();
		} catch ( HdcamRequestManager.CameraDisconnectedException e ) {
			e.printStackTrace();
			isLocal = true;
		}
		// A failure to tell whether the phone is on the home AP counts as local, so no cap
		// applies. Only a remote, connected relay link of connection type 2 lowers a rate above
		// 512; a -1 from a table miss passes through unchanged.
		if( !isLocal && con.isConnected() && con.isRelayConnected() && con.getConnectionType() == 2 && bitrate > 512 ) {
			CameraLogger.debug("TCP Relay Connect change bitrate:" + bitrate + " to 512");
			bitrate = 512;
		}
		return bitrate;
	}

	/**
	 * Creates the instance on first call; synchronized so two threads cannot both construct it.
	 * Field access elsewhere in the class is mostly unsynchronized.
	 */
	public static synchronized HdCameraManager getInstance(){
		if( instance == null ) {
			instance = new HdCameraManager();
		}
		return instance;
	}

	/**
	 * Date-only counterpart of formatDateTimeString: parses "yyyy-MM-dd", and on failure formats
	 * today masked.
	 */
	public static String formatDateOnlyString( final String strDate, final boolean withoutConvert ){
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date dt;
		boolean withoutConv = withoutConvert;
		try {
			dt = fmt.parse(strDate);
		} catch (ParseException e) {
			CameraLogger.error("date2DisplayString parse error : " + strDate);
			dt = new Date();
			withoutConv = false;
		}

		return formatDateOnly(dt, withoutConv);
	}

	/**
	 * Formats dt with the device's locale date format only; empty string without a context, '#'
	 * masking as in formatDateTime unless withoutConvert is true.
	 */
	public static String formatDateOnly(final Date dt, final boolean withoutConvert ) {
		Context context = ModelInterface.getInstance().getAppContext();
		if( null == context ) {
			CameraLogger.error("date2DisplayString context is null");
			return new String();
		}

		DateFormat dateFomat =  android.text.format.DateFormat.getDateFormat(context);

		String strDate =  "" + dateFomat.format(dt);

		if( !withoutConvert  ) {
			strDate = strDate.replaceAll("[^-()/:,\\.\\s]", "#");
		}
		return strDate;
	}

	/**
	 * Removes colons from the phone's MAC, lowercases it, hex-encodes its ASCII bytes (each
	 * character becomes two hex digits, so "a" becomes "61") and returns the MD5 hex of that text.
	 * Used as the secret part of buildHashKey.
	 */
	private static String getHashedMacAddress() throws UnsupportedEncodingException, NoSuchAlgorithmException{
		ModelInterface mi = ModelInterface.getInstance();
		String mac =  mi.getOwnMacAddress().replaceAll(":", "").toLowerCase(Locale.US);
		String ascii = toHexString(mac.getBytes("US-ASCII"));
		return md5Hex( ascii );
	}

	/**
	 * Thumbnails live in the HDCameraThumbnail folder under the app's files directory, one JPEG
	 * per camera (see getThumbnailFile).
	 */
	private File getThumbnailDir() {
		return new File( getFilesDirPath(), "HDCameraThumbnail");
	}

	/**
	 * True when the folder is already gone. File.delete removes a directory only when it is empty,
	 * so this returns false while any thumbnail file is still inside.
	 */
	private boolean deleteThumbnailDir() {
		File thumbnailDir = getThumbnailDir();
		if( !thumbnailDir.exists() ) return true;
		CameraLogger.debug( "Delete HD Camera thumbnail folder." );
		return thumbnailDir.delete();
	}

	/**
	 * Stores an empty temperature unit so setTemperatureTypeForFirstRegist chooses one again at
	 * the next registration; clearHdcamDb calls it once no camera is registered.
	 */
	private boolean setDefaultTemperatureUnit(){
		Context context = ModelInterface.getInstance().getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		return SecuritySettingUtility.setString( contentResolver, "hdcam_temperature_unit", "");
	}

	/**
	 * Reads an LMS error code only from a reply whose "result" is 9000: data.LMSErrorCode parsed
	 * as an int, "0" when that key is missing. A null argument, another result, a missing data
	 * object or an unparsable code give 0, the last one with an error log.
	 */
	public static int getLmsErrorCode(JSONObject arg) {
		int errorCode = 0;
		String errorCodeStr = null;
		if( null == arg ) return errorCode;

		if( arg.optInt( "result" ) == 9000){
			JSONObject data = arg.optJSONObject( "data" );
			if( null == data ) return errorCode;
			errorCodeStr = data.optString("LMSErrorCode", "0");
			try {
				errorCode = Integer.parseInt(errorCodeStr);
			} catch (NumberFormatException e) {
				CameraLogger.error("parse error LMS_ERROR_CODE > " + errorCodeStr );
			}
		}

		return errorCode;
	}

	/**
	 * Parses "HH:mm" and formats it with the device's time format; on failure it formats the
	 * current time masked.
	 */
	public static String formatTimeString(final String strDate, final boolean withoutConvert) {
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.US);
		Date dt;
		boolean withoutConv = withoutConvert;
		try {
			dt = fmt.parse(strDate);
		} catch (ParseException e) {
			CameraLogger.error("time2DisplayString parse error : " + strDate);
			dt = new Date();
			withoutConv = false;
		}

		return formatTime(dt, withoutConv);
	}

	/**
	 * Time-only counterpart of formatDateTime, with the same empty result for a null context and
	 * the same '#' masking.
	 */
	public static String formatTime(final Date dt, final boolean withoutConvert ) {
		Context context = ModelInterface.getInstance().getAppContext();
		if( null == context ) {
			CameraLogger.error("time2DisplayString context is null");
			return new String();
		}

		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

		String strDate =  timeFormat.format(dt);

		if( !withoutConvert  ) {
			strDate = strDate.replaceAll("[^-()/:,\\.\\s]", "#");
		}
		return strDate;
	}

	public static boolean isSupported() {
		return true;
	}

	/**
	 * Takes full "yyyy-MM-dd HH:mm:ss" text, not a date alone, and shows it unmasked.
	 */
	public static String formatDate(final String strDate) {
		return formatDateTimeString(strDate, true);
	}

	/**
	 * Parses "HH:mm" text and shows it unmasked.
	 */
	public static String formatTimeShort(final String strTime) {
		return formatTimeString(strTime, true);
	}

	/**
	 * MD5 of text's bytes in the platform default charset, returned as 32 lowercase hex digits.
	 * Throws IllegalArgumentException for null or empty text and NoSuchAlgorithmException when MD5
	 * is unavailable.
	 */
	public static String md5Hex(final String text) throws NoSuchAlgorithmException {
		if(text == null || text.isEmpty()){
			throw new IllegalArgumentException("You must input String.");
		}
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(text.getBytes());
		String hized = toHexString(messageDigest.digest());
		return hized;
	}

	/**
	 * True when ver contains one of four listed revision strings. The test is a substring match,
	 * so a longer revision beginning with one of them, such as 1.0.r30301, also matches.
	 */
	public static boolean isKnownRevision(final String ver){
		boolean isRet = false;
		isRet = ver.contains("1.0.r2897") || ver.contains("1.0.r3030")
				|| ver.contains("1.0.r3088") || ver.contains("1.0.r3120");

		return isRet;
	}

	// Revisions below 1.0.r3315 count as older.
	public static boolean isOlderRevision(final String ver) {
		// Null or empty input is not older. The comparison uses the digits after the "1.0.r"
		// prefix against 3315.
		String head = "1.0.r";
		String base = "1.0.r3315";
		if( null == ver ) return false;
		if(ver.isEmpty()) return false;

		boolean isOld=false;
		int compA;
		int compB=-1;

		// Text without the prefix keeps compA 0 and compB -1, so 0 < -1 fails and the result is
		// false.
		if( ver.startsWith(head)  ) {
			String revA= ver.substring(head.length());
			String revB= base.substring(head.length());
			compA=0;
			try {
				// Non-digits are stripped before parsing: "1.0.r3120" gives 3120 < 3315, true, and
				// "1.0.r3315b" gives 3315, false. If revA has no digits the parse throws before
				// compB is set, compB stays -1 and the result is false.
				compA= Integer.parseInt( revA.replaceAll("[^0-9]", "") );
				compB= Integer.parseInt( revB.replaceAll("[^0-9]", "") );
			} catch ( NumberFormatException e ) {
				e.printStackTrace();
			}
		} else {
			compA=0;
		}
		CameraLogger.debug("current revison is " + compA);
		CameraLogger.debug("check revison is " + compB);
		if( compA < compB) {
			isOld = true;
		}

		return isOld;
	}

	/**
	 * Null when the thumbnail folder doesn't exist; otherwise the File thumbnail<mac>.jpg inside
	 * it, whether or not that file exists yet. The MAC address is used as given, colons included.
	 */
	private File getThumbnailFile( final String macAddress ) {
		File dir = getThumbnailDir();
		if (!dir.exists()) {
			CameraLogger.debug( "HD Camera Thumbnail folder not exist." );
			return null;
		}
		String filename = "thumbnail" + macAddress + ".jpg";
		return new File(dir, filename);

	}

	public int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Resolution index to width: 0 gives 576, 2 gives 1500 and any other value 1280.
	 */
	public int getResolutionWidth(int resolution){
		int width = 1280;
		if(resolution == 0){
			width = 576;
		}else if(resolution == 2){
			width = 1500;
		}
		return width;
	}

	public void setHdcamPortForwardingSetting(boolean hdcamPortForwardingSetting) {
		CameraLogger.debug("setHdcamPortForwardingSetting(" + hdcamPortForwardingSetting + ")");
		this.hdcamPortForwardingSetting = hdcamPortForwardingSetting;
	}

	/**
	 * Reads the multi_hub_availability setting; -1 when the read throws.
	 */
	public int getMultiHubAvailability() {
		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		int result = -1;
		try {
			result = SecuritySettingUtility.getInt( contentResolver, "multi_hub_availability");
		}catch ( Exception e ) {
			e.printStackTrace();
		}
		return result;
	}

	public void setCurrentConnectedBaseNumber(final int baseNum){
		ModelInterface mi = ModelInterface.getInstance();
		mi.setCurrentConnectedBaseNumber(baseNum);
	}

	public void setShowSdcardErrDialog(boolean isFlag){
		CameraLogger.debug("setIsShowSdcardErrDialog: " +isFlag);
		isShowSdcardErrDialog = isFlag;
	}

	/**
	 * Empty when any base has function flag 8 or more than four base records exist (an empty list,
	 * not a shortened one). Otherwise collects the VIANA ID of each base whose baseType is 2, in
	 * the provider's key order.
	 */
	public List<String> getRegisteredVianaIds(){
		List<String> vianaIds = new ArrayList<String>();
		if( hasHdcamFlag( 8 ) ) return vianaIds;

		ModelInterface mi = ModelInterface.getInstance();
		SparseArray<BaseInfoEntry> groupList = SecurityBaseInfoDao.getAllSecurityBaseInfo( mi.getAppContext().getContentResolver() );

		if( groupList.size() > 4)return vianaIds;

		for(int index=0; index < groupList.size(); index++){

			BaseInfoEntry hdcamGroup = groupList.get( groupList.keyAt(index) );
			if(hdcamGroup.baseType == 2) vianaIds.add(hdcamGroup.vianaId);

		}

		return vianaIds;
	}

	public void setShortcutMenuPosition(final int position){
		CameraLogger.debug("setShortcutMenu() position=" + position);

		ModelInterface mi = ModelInterface.getInstance();
		Context context =  mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		SecuritySettingUtility.setInt(contentResolver, "shortcut_menu", position);
	}

	public void setRecordingSample(boolean flg) {
		this.isRecordingSample=flg;
	}

	/**
	 * Wraps each id from getRegisteredVianaIds as {"vianaID": id}, in list order; an entry that
	 * fails to build is left out after a stack trace.
	 */
	public JSONArray getVianaIdJsonArray(){
		List<String> vianaIds = getRegisteredVianaIds();
		JSONArray vianaIdsJsonArray = new JSONArray();
		for( int index = 0; index < vianaIds.size(); index++) {
			JSONObject vianaIdJsonObject = new JSONObject();
			try{
				vianaIdJsonObject.put("vianaID", vianaIds.get(index) );
				vianaIdsJsonArray.put(vianaIdJsonObject);
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}

		return vianaIdsJsonArray;
	}

	/**
	 * Writes data_interface_version on the base getSelectedBaseNumber picks; failures are printed
	 * and dropped.
	 */
	public void setDataInterfaceVersion(int version){

		ModelInterface mi = ModelInterface.getInstance();
		int baseNumber = getSelectedBaseNumber();
		try {
			SecurityBaseInfoDao.setInt( mi.getAppContext().getContentResolver(), baseNumber , "data_interface_version", version );
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stores the flag as "1" or "0"; shouldShowIntermHdcamDialog reports true while the stored
	 * text is "0" or nothing is stored.
	 */
	public void setIntermHdcamDialog(final boolean value){

		String valStr="0";
		if(value) valStr="1";

		ModelInterface mi = ModelInterface.getInstance();
		try {
			ContentResolver contentResolver = mi.getAppContext().getContentResolver();
			SecuritySettingUtility.setString(contentResolver, "is_show_interm_hdcam_dialog", valStr);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void setNonOperationTimeout(final boolean flg){
		this.nonOperationTimeout=flg;
	}

	public boolean isHdcamSearching(){
		return isSearching;
	}

	/**
	 * Versions above 350 are refused outright; otherwise the selected base's stored version (100
	 * when none) must be at least the one asked. Example: a stored 300 supports 250 and 300 but
	 * not 320.
	 */
	public boolean isDataInterfaceSupported( int version ){
		if( 350 < version ) return false;
		return getDataInterfaceVersion() >= version ? true : false;
	}

	public void setHdcamNumberOverride(final int value) {
		this.hdcamNumberOverride=value;

	}

	public void setNonOperationTimeoutFlag(final boolean flg){
		this.nonOperationTimeoutFlag=flg;
	}

	// ---- playback stream: handed to the connection manager's stream ----
	public boolean startStreaming() {
		return HdcamConnectionManager.getInstance().startStreaming();
	}

	public boolean stopStreaming() {
		return HdcamConnectionManager.getInstance().stopStreaming();
	}

	public void pauseStreaming() {
		HdcamConnectionManager.getInstance().pausePlayer();
	}

	public void releasePlayback() {
		HdcamConnectionManager.getInstance().releasePlayer();
	}

	public boolean startVideo(int videoPort, int audioPort, boolean multiMode, int height, int width, int frameRate,
			int audioCodec, int echoCancel, int streamMode) {
		return HdcamConnectionManager.getInstance().startVideo(videoPort, audioPort, multiMode, height, width, frameRate,
				audioCodec, echoCancel, streamMode);
	}

	public int getPlayStartTime() {
		return HdcamConnectionManager.getInstance().getPlayStartTime();
	}

	public int getCurrentPlayTime() {
		return HdcamConnectionManager.getInstance().getCurrentPlayTime();
	}

	/** The current time in the camera's file time form (yyyy-MM-dd HH-mm-ss), appended to saved photo names. */
	public String getTimestampSuffix() {
		return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date());
	}

	public boolean isHdcamStreaming(){
		return isHdcamStreaming;
	}

	/**
	 * -1 means disconnect: clearHdcamConnection resets hdcamNumber and tells the connection
	 * manager, while hdcamCount keeps its old value. Any other value goes into both hdcamNumber
	 * and hdcamCount, so the argument is taken as the connected camera's number.
	 */
	public void setHdcamCount(final int count){
		if( count == -1 ) {
			clearHdcamConnection();
			return;
		}
		this.hdcamNumber=count;
		this.hdcamCount = count;
		CameraLogger.info( "Set the number of HD cameras in connection to " + hdcamNumber + "." );
	}

	public boolean isHdcamRecvSdNearlyFull() {
		return isHdcamRecvSdNearlyFull;
	}

	/**
	 * Null for -1; otherwise the camera record with that number, or whatever the utility returns
	 * when none exists.
	 */
	public ExtDeviceInfoEntry getHdcamRecord(int hdcamNum){
		if( hdcamNum == -1 ) return null;

		ModelInterface mi=ModelInterface.getInstance();
		return SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByNumber( mi.getAppContext().getContentResolver(), hdcamNum);
	}

	public boolean isPendingState(){
		return this.pendingState;
	}

	public CameraStatusInfo getListener(){
		return this.listener;
	}

	/**
	 * Clears, through clearHdcamDb, every HD camera record whose baseNumber equals id, so id is
	 * compared as a base number.
	 */
	public void refreshHdcamByNumber(int id) {
		List<ExtDeviceInfoEntry> hdcamList = null;

		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();

		hdcamList = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind( contentResolver, 1, true);

		if(hdcamList == null) return;

		for(ExtDeviceInfoEntry hdcam : hdcamList){
			if(hdcam.baseNumber == id){
				this.clearHdcamDb(hdcam.number);
			}
		}
	}

	/**
	 * Read under lock so it sees the slot setStatusInfo last wrote.
	 */
	public CameraStatusInfo getResultListener(){
		synchronized(lock){
			return this.resultListener;
		}
	}

	public void setHdcamRetry(int count){
		this.hdcamRetry=count;
	}

	public HomeInfo getHdcamBaseInfo() {
		return this.hdcamBaseInfo;
	}

	/**
	 * Order: the thumbnail is deleted first while the record's MAC can still be read, then the
	 * record kind is updated and the camera's wireless AP rows cleared; the registered count is
	 * checked only after that change.
	 */
	public void clearHdcamDb( int id ){
		CameraLogger.info("clear HD camera DB. Number=" + id);

		ModelInterface mi = ModelInterface.getInstance();

		ExtDeviceInfoEntry hdcam=SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByNumber( mi.getAppContext().getContentResolver(), id);
		if(hdcam != null){
			deleteThumbnail(hdcam.macAddress);
		}
		SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoKind( mi.getAppContext().getContentResolver(), 1, id);
		SecurityExtWirelessApInfoUtility.clearByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), id);
		// With no camera left registered: the thumbnail folder goes, the app is marked initial if
		// no base is registered either, and the temperature unit is reset.
		if(!hasHdcamRegistered()){
			deleteThumbnailDir();
			if(mi.getBaseInfoCount(true) <= 0) mi.setInitial(true);
			setDefaultTemperatureUnit();
		}
		// getHdcamCount runs another provider query here; when it reports 0 the stored expand
		// forwarding place is reset to -1.
		if(getHdcamCount() == 0){
			clearExpandForwardingPlace();
		}
	}

	public int getNextViewItemAfterLogin(){
		CameraLogger.debug("getNextViewItemAfterLogin():" + nextViewItemAfterLogin);
		return this.nextViewItemAfterLogin;
	}

	/**
	 * Picks the title icon for a camera: -1 when no record exists or its kind isn't 1, the "non"
	 * icon when the camera is linked to no base (baseNumber -1), the normal one otherwise.
	 */
	public int getHdcamAreaIcon(final int hdcamNum){

		ExtDeviceInfoEntry record = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), hdcamNum);
		if( null != record ) {
			if( record.deviceKind != 1  ) return -1;
			if( record.baseNumber == -1) {
				return R.drawable.hdcam_title_hdcam_non;
			}
			return R.drawable.hdcam_title_hdcam;
		}
		return -1;
	}

	public int getConnectTypeLog(){
		CameraLogger.debug("[BaseConnect-GET]connectType is " + connectType);
		return this.connectType;
	}

	public void setForwardingBase(int value){
		this.forwardingBase = value;
	}

	/**
	 * Connection state code: 0 with no connected camera or neither link type, 1 relay and remote,
	 * 2 home link and remote, 3 relay on the home AP, 4 home link on the home AP. If the home AP
	 * check throws, the link counts as remote.
	 */
	public int getConnectState(){

		int value = 0;
		if( -1 == getHdcamNumber() ) {
			CameraLogger.debug("[HdcamConnect-GET]connectState is " + 0);
			return 0;
		}

		HdcamConnectionManager con = HdcamConnectionManager.getInstance();
		boolean isUpnpFlg = con.isRelayConnected();
		boolean isHomeFlg = con.isHomeConnected();
		boolean isLocal = false;
		try {
			isLocal = con.isHomeApConnected();
		} catch ( HdcamRequestManager.CameraDisconnectedException e) {
		}

		if( isUpnpFlg ) {
			if(isLocal) value = 3;
			else value = 1;
		} else if( isHomeFlg ) {
			if(isLocal) value = 4;
			else value = 2;
		}

		CameraLogger.debug("[HdcamConnect-GET]connectState is " + value );

		// Writes an upload-log line only when the code differs from the last computed one, so
		// repeated calls don't flood the log.
		if( this.connectState != value ){
			this.connectState = value;
			LogUploadHelper.getInstance().writeLog("connectState change " + value );
		}
		return value;
	}

	/**
	 * The -1 guard checks the argument, while the row given initial_setting_state 2 is the
	 * connected camera's (getHdcamNumber()) and the AP info goes to the argument's number.
	 */
	public void updateStateRegistered(int hdcamNum){
		CameraLogger.info("stateUpdateToRegistered number:" + hdcamNum);
		if( hdcamNum == -1 ){
			CameraLogger.error( "HD camera is not connected." );
			return;
		}
		boolean isSuccess = SecurityExtDeviceInfoUtility.setIntColumnByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), getHdcamNumber(), "initial_setting_state", 2);
		if(!isSuccess) CameraLogger.error("Update error.");

		updateWirelessApInfo(hdcamNum);
	}

	/**
	 * Restarts the non-operation countdown for the current tab. If a timeout already fired, the
	 * call only clears that mark and shows the timeout dialog again.
	 */
	public synchronized void startNonOperationTimer() {
		if( this.nonOperationTimeoutDone ) {
			this.nonOperationTimeoutDone = false;
			showTimeoutDialog();
			return;
		}
		// Any countdown in progress is stopped first, so the new one starts from its full length.
		clearNonOperationTimer();
		MenuCategory currentTab = ViewManager.getInstance().getNonOperationTimerType();
		if(currentTab == MenuCategory.NONE){
			return;
		}
		long nonOperationTimeoutMs = 0;

		// Remote connections time out on the set-up and call log tabs, local ones on the set-up
		// and other tabs; any other tab returns with no timer.
		boolean isRemote = HdcamConnectionManager.getInstance().isRemoteHdcamConnection();
		if( isRemote ) {
			if(currentTab == MenuCategory.SETUP)nonOperationTimeoutMs = this.timeoutNormal;
			else if(currentTab == MenuCategory.CALL_LOG)nonOperationTimeoutMs = this.timeoutRelay;
			else return;
		}else{
			if(currentTab == MenuCategory.SETUP)nonOperationTimeoutMs = this.timeoutNormal;
			else if(currentTab == MenuCategory.OTHER)nonOperationTimeoutMs = this.timeoutOther;
			else return;
		}
		ResourceControl res = ResourceControl.getInstance();
		CallLogModelInterface callLog=CallLogModelInterface.getInstance();
		// The countdown starts only while the security side or the call log holds its resource
		// lock; with neither lock held the method returns without a timer.
		if(res.isResourceLocked()){
			CameraLogger.debug("ResourceLock(): Security");
		}else if(callLog.isResourceLock()){
			CameraLogger.debug("ResourceLock(): CallLog");
		}else{
			CameraLogger.debug("ResourceLock(): Non");
			return;
		}

		// Always null at this point, because clearNonOperationTimer ran earlier in this
		// synchronized method.
		if(this.nonOperationTimer == null) {
			this.nonOperationTimer = new IF_Timer(TIMER_TYPE.NON_OPERATION_TIMER, nonOperationTimeoutMs, nonOperationTimeoutMs);
			this.nonOperationTimeoutDone=false;
			CameraLogger.debug("startNonOperationTimer: timerStart");
			this.nonOperationTimer.timerStart(
					new IF_TimerListener() {
						// Runs when the time is up: the timer is dropped and the dialog shown
						// once, nonOperationTimeoutDone guarding against a second showing until it
						// is reset.
						@Override
						public void sendEndTimer(TIMER_TYPE type, boolean result) {
							CameraLogger.debug("startNonOperationTimer: timeOut");
							clearNonOperationTimer();
							if(!nonOperationTimeoutDone){
								nonOperationTimeoutDone = true;
								showTimeoutDialog();
							}
						}
					}
					);
			// Tells the UI the timer was restarted.
			ViewManager.getInstance().selectTab(UiEvent.UPDATE_NON_OPERATION_TIMER);
		}
	}

	/**
	 * True only when the stored initial_setting_state is 3; -1 gives false without a query.
	 */
	public boolean isInitialSettingDone( int hdcamNum ) {
		if( hdcamNum == -1 ) return false;
		int value=SecurityExtDeviceInfoUtility.getIntValueByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), hdcamNum, "initial_setting_state");
		return ( value == 3 ) ;
	}

	/**
	 * Stops and drops the timer if one exists; synchronized with startNonOperationTimer and the
	 * timer listener that calls it.
	 */
	public synchronized void clearNonOperationTimer() {
		if(this.nonOperationTimer != null) {
			CameraLogger.debug("clearNonOperationTimer: timerStop");
				this.nonOperationTimer.timerStop();
				this.nonOperationTimer = null;
		}
	}

	/**
	 * Records the Wi-Fi network the phone is on for the camera hdcamNum, skipping pairs already
	 * stored.
	 */
	public void updateWirelessApInfo(int hdcamNum){

		ModelInterface mi = ModelInterface.getInstance();
		final String ssid=mi.getWirelessSsid();
		final String mac=mi.getWirelessMacAddress();
		CameraLogger.info("connected SSID:" + ssid  + " MAC Address:" + mac);

		if( ssid == null || ssid.isEmpty() ) {
			CameraLogger.warn( "SSID is empty." );
			return;
		}

		// Android reports "<unknown ssid>" when the SSID can't be read, so that value is not
		// stored.
		if( "<unknown ssid>".equals(ssid)  ) {
			CameraLogger.warn( "SSID is invalid. ssid = " + ssid );
			return;
		}

		if( hdcamNum == -1 ) {
			CameraLogger.warn( "Not connected to any Hdcam number, dont't update extWirelessApInfo table" );
			return;
		}

		List<ExtWirelessApEntry>  list = SecurityExtWirelessApInfoUtility.getSecurityExtWirelessApInfo( mi.getAppContext().getContentResolver(),	hdcamNum);
		// check duplicate item.
		if(list != null)
		{
			for(ExtWirelessApEntry layWifiApInfo : list) {
				CameraLogger.debug(" item index: " + layWifiApInfo.number	+ " ssid: "	+ layWifiApInfo.ssid + " mac: "	+ layWifiApInfo.macAddress );

				// A row counts as a duplicate only when SSID, MAC address and camera number all
				// match; the same SSID with another access point MAC is added as a new row.
				if ((ssid.equals(layWifiApInfo.ssid))  && (mac.equals(layWifiApInfo.macAddress))
						&& (hdcamNum == layWifiApInfo.number)){
					CameraLogger.debug(" current Wifi has exist in extWirelessApInfo table");
					return;
				}
			}
		}


		CameraLogger.debug(" Add wifi info to extWirelessApInfo table, hdcamnum: " + hdcamNum
				+ " ssid: " + ssid + " mac: " + mac);

		ExtWirelessApEntry wifiApInfo = new ExtWirelessApEntry();
		wifiApInfo.number = hdcamNum;
		wifiApInfo.ssid = ssid;
		wifiApInfo.macAddress = mac;

		// updateAdditionalAp returns the stored row, or null on failure, which is only logged.
		wifiApInfo = SecurityExtWirelessApInfoUtility.updateAdditionalAp(mi.getAppContext().getContentResolver(), hdcamNum, wifiApInfo);
		if( null == wifiApInfo ) {
			CameraLogger.error("Add error.");
		}

	}

	/**
	 * Picks the error-count threshold table by bitrateCase; an unknown case logs a warning and
	 * gives 1.
	 */
	public int getBitrateErrorThreshold( int nowBitrate ){
		CameraLogger.debug("nowBitrate = " + nowBitrate);

		int bitrateErrorCountThresholdsResult;

		switch(bitrateCase){
		case 1:
			bitrateErrorCountThresholdsResult = getErrorThresholdMode1(nowBitrate);
			break;
		case 2:
			bitrateErrorCountThresholdsResult = getErrorThresholdMode2(nowBitrate);
			break;
		case 3:
			bitrateErrorCountThresholdsResult = getErrorThresholdMode3(nowBitrate);
			break;
		default:
			CameraLogger.warn("Invalid case.");
			bitrateErrorCountThresholdsResult = 1;
			break;
		}

		CameraLogger.debug("nowBitrate:" + nowBitrate + " bitrateErrorCountThresholdsResult:" + bitrateErrorCountThresholdsResult);
		return bitrateErrorCountThresholdsResult;
	}

	 /**
	  * Shows the timeout dialog with code 10003 on a remote camera connection and 10004 otherwise;
	  * startNonOperationTimer calls it both on expiry and on a restart after expiry.
	  */
	 public void showTimeoutDialog( ) {
	    	if(HdcamConnectionManager.getInstance().isRemoteHdcamConnection()){
			    ViewManager.getInstance().showCommonErrorDialog(10003, null);
	    	}else{
			    ViewManager.getInstance().showCommonErrorDialog(10004, null);
	    	}
	}

	/**
	 * Picks the success-count threshold table by bitrateCase; an unknown case logs a warning and
	 * gives 40.
	 */
	public int getBitrateSuccessThreshold( int nowBitrate ){
		CameraLogger.debug("nowBitrate = " + nowBitrate);

		int bitrateSuccessCountThresholdsResult;

		switch(bitrateCase){
		case 1:
			bitrateSuccessCountThresholdsResult = getSuccessThresholdMode1(nowBitrate);
			break;
		case 2:
			bitrateSuccessCountThresholdsResult = getSuccessThresholdMode2(nowBitrate);
			break;
		case 3:
			bitrateSuccessCountThresholdsResult = getSuccessThresholdMode3(nowBitrate);
			break;
		default:
			CameraLogger.warn("Invalid case.");
			bitrateSuccessCountThresholdsResult = 40;
			break;
		}

		CameraLogger.debug("nowBitrate:" + nowBitrate + " bitrateSuccessCountThresholdsResult:" + bitrateSuccessCountThresholdsResult);
		return bitrateSuccessCountThresholdsResult;
	}

	public boolean isSetupInProgress() {
		return this.isSetupActive;
	}

	/**
	 * How often the rate is checked, doubling at each step down: 300 for 3000 and above, 400 for
	 * 2000, 800 for 1000, up to 6400 for 128. Unlisted rates keep 300 with a warning.
	 */
	public int getBitrateCheckInterval( int nowBitrate ){
		CameraLogger.debug("nowBitrate = " + nowBitrate);

		int bitrateCheckIntervalResult = 300;

		if( 3000 <= nowBitrate ){
			bitrateCheckIntervalResult = 300;
		}else if(2000 == nowBitrate){
			bitrateCheckIntervalResult = 400;
		}else if(1000 == nowBitrate){
			bitrateCheckIntervalResult = 800;
		}else if(512 == nowBitrate){
			bitrateCheckIntervalResult = 1600;
		}else if(256 == nowBitrate){
			bitrateCheckIntervalResult = 3200;
		}else if(128 == nowBitrate){
			bitrateCheckIntervalResult = 6400;
		}else{
			CameraLogger.warn("unexpected bitrate. bitrate = " + nowBitrate);
		}

		CameraLogger.debug("nowBitrate:" + nowBitrate + " bitrateCheckIntervalResult:" + bitrateCheckIntervalResult);
		return bitrateCheckIntervalResult;
	}

	public String getRemoteAddressField(){
		return this.remoteAddress;
	}

	/**
	 * Next rate up for the current video width, capped by limitBitrateForTcpRelay. Example at
	 * width 1280: 512 gives 1000, 2000 gives -1 (no step above), and on a remote type-2 relay 512
	 * stays 512 because 1000 is capped. Widths outside the four listed give -1.
	 */
	public int getUpBitrate(int nowBitrate){
		String width = String.valueOf(HdcamConnectionManager.getInstance().getVideoWidth());

		int upBitrate = -1;

		if( width == null ){
			CameraLogger.warn("width is null.");
		}else if( "1920".equals(width) ){
			upBitrate = upBitrateMap1920.get(nowBitrate,-1);
		}else if( "1280".equals(width) ){
			upBitrate = upBitrateMap1280.get(nowBitrate,-1);
		}else if( "720".equals(width) ){
			upBitrate = upBitrateMap720.get(nowBitrate,-1);
		}else if( "640".equals(width) ){
			upBitrate = upBitrateMap640.get(nowBitrate,-1);
		}else{
			CameraLogger.warn("Invalid resolution.");
		}

		upBitrate = limitBitrateForTcpRelay(upBitrate);

		CameraLogger.debug("width:" + width + " nowBitrate:" + nowBitrate + " upBitrate:" + upBitrate);
		return upBitrate;
	}

	public String getRemoteAddressBackupField() {
		return this.remoteAddressBackup;
	}

	public boolean isMaintenanceActive() {
		return this.isMaintenanceActive;
	}

	/**
	 * True when the camera's stored forwarding place is the EX area code.
	 */
	public boolean isHdcamEx(final int hdcamNum){
		int hdcamArea = getForwardingPlace(hdcamNum);
		if (isEuAreaCode(hdcamArea)) {
			return true;
		}

		return false;
	}

	public int getForwardingPlaceValue() {
		return this.forwardingPlace;
	}

	/**
	 * Reads forwarding_place with 37 passed as the read's default; if the read throws, the USA
	 * area code set first is returned.
	 */
	public int getForwardingPlace(final int hdcamNum){
		int ret=AREA_CODE.USA.getCode();
		ModelInterface mi = ModelInterface.getInstance();
		try {
			ret = SecurityExtDeviceInfoUtility.getIntByNumberColumn( mi.getAppContext().getContentResolver(), hdcamNum, "forwarding_place", 37 );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return ret;
	}

	public int getThumbnailSize() {
		return thumbnailSize;
	}

	/**
	 * Fixed network names matched against the phone's SSID (see isViaSsid). Case 0 has no break,
	 * so it lists the four hub names and then falls into case 2's camera name; case 1 gets only
	 * the hub names and other numbers two of them.
	 */
	public List<String> getViaSsidList(int hdcamNum){
		List<String> ssidList= new ArrayList<String>();
		switch(hdcamNum){
		case 0:
			ssidList.add("PanasonicHNB600");
			ssidList.add("KX-HNB600_Panasonic");
			ssidList.add("HOME_NETWORK_Panasonic");
			ssidList.add("Panasonic_Hub");
		case 2:
			ssidList.add("KX-HNC800_Panasonic");
			break;
		case 1:
			ssidList.add("PanasonicHNB600");
			ssidList.add("KX-HNB600_Panasonic");
			ssidList.add("HOME_NETWORK_Panasonic");
			ssidList.add("Panasonic_Hub");
			break;
		default:
			ssidList.add("PanasonicHNB600");
			ssidList.add("KX-HNB600_Panasonic");
		}
		return ssidList;
	}

	public String getHdcamMacAddress() {
		return this.hdcamMacAddress;
	}

	/**
	 * Reads a string resource through the application context.
	 */
	public String getStringResource(int id){
		Context context= ModelInterface.getInstance().getAppContext();
		return context.getString(id);
	}

	/**
	 * Chooses the unit only while no unit is stored (the stored value equals the empty text
	 * setDefaultTemperatureUnit writes): Fahrenheit for the USA area code, Celsius for any other.
	 * Database errors are printed and the outcome logged.
	 */
	public void setTemperatureTypeForFirstRegist(final int hdcamRegion ) {
		String result = "";
		if( ! "".equals( getTemperatureUnit() ) ) {
			result = "Temperature units registered, not setTemperatureTypeForFirstRegist";
		} else {
			String type ;
			if( hdcamRegion == AREA_CODE.USA.getCode() ){
				type = getStringResource( R.string.temp_f ) ;
			}else {
				type = getStringResource( R.string.temp_c ) ;
			}
			boolean ret = false;
			try {
				ret = SecuritySettingUtility.setString( ModelInterface.getInstance().getAppContext().getContentResolver(), "hdcam_temperature_unit", type );
			} catch ( SQLiteException e ) {
				e.printStackTrace();
			} catch ( NullPointerException e ) {
				e.printStackTrace();
			} catch ( IllegalArgumentException e ) {
				e.printStackTrace();
			}
			result = "setTemperatureTypeForFirstRegist. Type " + type +" result: " + ret;
		}
		CameraLogger.debug(result);
	}

	public boolean isRegisteredCamera() {
		return this.isRegisteredCamera;
	}

	public String getHdcamName() {
		return this.hdcamNameLabel;
	}

	/**
	 * Detaches every HD camera linked to baseNumber: each gets baseNumber -1 and deviceNo 0 and is
	 * written back; no thumbnail file is touched.
	 */
	public void clearHdcamThumbnailsForArea(int baseNumber){
		ModelInterface mi = ModelInterface.getInstance();
		List<ExtDeviceInfoEntry> hdcamList = null;

		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();

		hdcamList = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind( contentResolver, 1, true );
		if(hdcamList == null) return;

		for(ExtDeviceInfoEntry hdcam : hdcamList){
			if(hdcam.baseNumber == baseNumber){
				hdcam.baseNumber = -1;
				hdcam.deviceNo = 0;
				SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfo( mi.getAppContext().getContentResolver(), hdcam.deviceKind, hdcam.baseNumber, hdcam.number, hdcam );
			}
		}
	}

	/**
	 * Buffer size from the width alone: 200 for 720 and 640, 400 for 1920, 1280 and unknown
	 * widths; framerate only appears in the log lines.
	 */
	public int getSampleBuffer(int width, int framerate){
		CameraLogger.debug("argWidth = " + width + " , nowFramerate = " + framerate);

		String widthValue = String.valueOf(width);
		int sampleBuffer = 200;
		if( widthValue == null ){
			CameraLogger.warn("width is null.");
			sampleBuffer = 400;
		}else if( "1920".equals(widthValue) || "1280".equals(widthValue) ){
			sampleBuffer = 400;
		}else if( !"720".equals(widthValue) && !"640".equals(widthValue) ){
			CameraLogger.warn("Invalid resolution.");
			sampleBuffer = 400;
		}

		if(framerate != Integer.parseInt( "15" )){
			Integer.parseInt( "10" );
		}
		CameraLogger.debug("width:" + widthValue + " nowFramerate:" + framerate + " sampleBuffer:" + sampleBuffer);

		return sampleBuffer;
	}

	/**
	 * Next rate down for the current width. isErrorBitrate picks the High tables, which drop
	 * further. Example at width 1280 from 2000: 512 after an error, 1000 otherwise. Unknown widths
	 * or rates without a key give -1.
	 */
	public int getDownBitrate(int nowBitrate, boolean isErrorBitrate) {
		String width = String.valueOf( HdcamConnectionManager.getInstance().getVideoWidth() );
		int downBitrate = -1;

		// Rates above 3000 are treated as 3000, the largest key, so 3500 at width 1920 still steps
		// down.
		if( 3000 <= nowBitrate ){
			nowBitrate = 3000;
		}

		if( width == null ){
			CameraLogger.warn("width is null.");
		}else if( "1920".equals(width) ){
			SparseIntArray map = isErrorBitrate ? downBitrateMap1920High : downBitrateMap1920Low ;
			downBitrate = map.get(nowBitrate,-1);
		}else if( "1280".equals(width) ){
			SparseIntArray map = isErrorBitrate ? downBitrateMap1280High : downBitrateMap1280Low ;
			downBitrate = map.get(nowBitrate,-1);
		}else if( "720".equals(width) ){
			SparseIntArray map = isErrorBitrate ? downBitrateMap720High : downBitrateMap720Low ;
			downBitrate = map.get(nowBitrate,-1);
		}else if( "640".equals(width) ){
			SparseIntArray map = isErrorBitrate ? downBitrateMap640High : downBitrateMap640Low ;
			downBitrate = map.get(nowBitrate,-1);
		}else{
			CameraLogger.warn("Invalid resolution.");
		}

		CameraLogger.debug("width:" + width + " nowBitrate:" + nowBitrate + " isHighRateError:" + isErrorBitrate + " downBitrate:" + downBitrate);

		return downBitrate;
	}

	/**
	 * Saves a shrunk JPEG thumbnail of the connected camera. Returns 0 when written, 1 when
	 * compress reports failure and -2 for a null bitmap, a missing thumbnail file location or a
	 * file that can't be opened.
	 */
	public int saveHdcamThumbnail( final Bitmap thumbnailOriginal ) {
		CameraLogger.info("saveHdcamThumbnail");

		if(thumbnailOriginal == null){
			CameraLogger.error( "Bitmap is null!" );
			return -2;
		}
		FileOutputStream os = null;
		int result = -2;

		try {
			File dir = getThumbnailDir();
			// The folder is created here if needed, so the getThumbnailFile call below finds it;
			// mkdir's result isn't checked.
			if( !dir.exists() ) {
				CameraLogger.debug( "HD Camera Thumbnail folder not exist. Make directory." );
				dir.mkdir();
			}

			Matrix matrix = new Matrix();
			// Scales the copy to about 100 px high; the matrix is passed to createBitmap with
			// filtering on.
			scaleBitmapMatrix(thumbnailOriginal, matrix);
			int bmpHeight = thumbnailOriginal.getHeight();
			Bitmap resizeBitmap =
					Bitmap.createBitmap(thumbnailOriginal, 0 , 0
							, thumbnailOriginal.getWidth(), bmpHeight, matrix, true);
			// The file name comes from the connected camera's MAC address, so a camera must be
			// connected before saving.
			File file = getThumbnailFile( getSelectedHdcamRecord().macAddress );
			if( file == null ) return -2;
			os = new FileOutputStream(file);
			// Quality 100; the stream is closed in finally whether or not compress succeeds.
			result = resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os) ? 0 : 1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally {
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public HdCameraData getHdCameraData() {
		return hdCameraData;
	}

	public void setElapsedSeconds(int elapsedSeconds){

		this.elapsedSeconds=elapsedSeconds;
	}

	/**
	 * NotifyListener callback left empty: notifications reaching this object change nothing.
	 */
	@Override
	public void onNotify(Intent intent) {
	}

	public void setListener(final CameraStatusInfo listener){
		this.listener=listener;
	}

	/**
	 * Makes the given device the selected one in relayHandler; getUpnpHandler and
	 * getSelectedDevice return it.
	 */
	public void addUpnpDevice(DeviceInfo deviceInfo) {
		relayHandler.setSelectedDevice(deviceInfo);
	}

	public void setHdCameraData(HdCameraData hdCameraData) {
		this.hdCameraData = hdCameraData;
	}

	public void setViewState(ScreenId viewState) {
		this.viewState = viewState;
	}

	public void setHdcamTitle(String hdcamTitle) {
		this.hdcamTitle = hdcamTitle;
	}

	/**
	 * Stores value under key, replacing any earlier value; read back with getExtra.
	 */
	public void putExtra(String key, Object value) {
		extraMap.put(key, value);
	}

	/**
	 * Looks the record up by MAC address and sets its name to the argument, or to the default HD
	 * camera name when the argument is null or empty, then writes the record back under its own
	 * kind, base and number.
	 */
	public void updateHdcamName(String macAddress, String deviceId, String name) {
		ModelInterface mi = ModelInterface.getInstance();
		ExtDeviceInfoEntry hdcam = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(mi.getAppContext().getContentResolver(), macAddress);
		hdcam.deviceName = name == null || name.isEmpty() ? getStringResource(R.string.hdcam_hd_camera) : name;
		SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfo(mi.getAppContext().getContentResolver(), hdcam.deviceKind, hdcam.baseNumber, hdcam.number, hdcam);
	}

	public void setUpnpAddressList(List<String> addresses) {
		relayHandler.setLocations(addresses);
	}

	public void setPendingJson(JSONObject json) {
		pendingJson = json;
	}

	public void setNonOperationEnabled(boolean flg) {
		this.isNonOperationEnabled = flg;
	}

	/**
	 * True when ssid is one of the names getViaSsidList gives for hdcamNum.
	 */
	public boolean isViaSsid(int hdcamNum, String ssid) {
		if (getViaSsidList(hdcamNum).contains(ssid)) {
			return true;
		}
		return false;
	}

	/**
	 * Opens the URL held by string resource id with an ACTION_VIEW intent; false for a null
	 * context, a NullPointerException or no activity able to open it.
	 */
	public boolean openUrlByResId( final Context context, final int id ) {
		if( null == context ) return false;
		boolean result = true;
		String uriStr = context.getString(id);

		try {
			Uri uri = Uri.parse( uriStr );
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch( NullPointerException e ) {
			e.printStackTrace();
			result = false;

		} catch ( ActivityNotFoundException e ) {
			e.printStackTrace();
			result = false;

		}
		return result;
	}

	/**
	 * Writes the record only when a camera is connected and the record's number equals the
	 * connected one; the write uses device kind 1. Otherwise an error is logged and false
	 * returned.
	 */
	public boolean updateHdcamRecord(final ExtDeviceInfoEntry hdcamGroup) {
		String errorMsg = "";
		int hdcamNumber = getHdcamNumber();
		if(hdcamNumber == -1){
			errorMsg = "Database update failed. [HD Camera disconnected]";
		}else if(hdcamNumber != hdcamGroup.number){
			errorMsg = "Database update failed. [Number mismatch]";
		}else{
			Context context = ModelInterface.getInstance().getAppContext();
			ContentResolver contentResolver = context.getContentResolver();
			return SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfo(contentResolver, 1, hdcamGroup.baseNumber, hdcamGroup.number, hdcamGroup);
		}
		CameraLogger.error( errorMsg );
		return false;
	}

	/**
	 * Runs relayHandler's UPnP search against the target address with the given timeout and
	 * returns its result.
	 */
	public boolean searchUpnpDeviceList(final String targetIpAddress, final int timeout){
		return relayHandler.searchUpnp(targetIpAddress,timeout);
	}

	/**
	 * Starts a target device search; the callback posts a success or failure UI event, so the
	 * outcome arrives through the UI, not through the returned boolean.
	 */
	public boolean searchUpnpDevices(final String ipaddress, final String ssid, final int timeout ){
		return relayHandler.searchTargetDevice(ipaddress, ssid, timeout, new UpnpDeviceSearch.SearchCallback(){
			@Override
			public void onResult(UpnpDeviceSearch upnpHandler, boolean isFound) {
				ViewManager.getInstance().selectTab(isFound? UiEvent.UPNP_DEVICE_SEARCH_RESULT_SUCCESS:UiEvent.UPNP_DEVICE_SEARCH_RESULT_FAILED);
			}
		});
	}

	/**
	 * Stores the remote address and the three LAN and three WAN port values in the selected base's
	 * record. Null arguments become "" and {0, 0, 0}; arrays must hold at least three entries.
	 * False when the base record is missing or any step throws.
	 */
	public boolean updateHdcamNetwork(final String remoteAddr, final int[] selectBitrateSetLAN, int[] selectBitrateSetWAN) {
		Context context = ModelInterface.getInstance().getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		int groupId = getSelectedBaseNumber();
		String remoteAddrWork = remoteAddr;
		if(remoteAddrWork == null) remoteAddrWork = "";
		int[] selectBitrateSetLANWork = selectBitrateSetLAN;
		if(selectBitrateSetLANWork == null) selectBitrateSetLANWork = new int[]{ 0, 0, 0 };
		int[] selectBitrateSetWANWork = selectBitrateSetWAN;
		if(selectBitrateSetWANWork == null) selectBitrateSetWANWork = new int[]{ 0, 0, 0 };
		try {
			BaseInfoEntry hdcamGroup = SecurityBaseInfoDao.getSecurityBaseInfo( contentResolver, groupId );

			if(hdcamGroup != null){
				hdcamGroup.remoteAddress = remoteAddrWork;
				hdcamGroup.localPort1 = selectBitrateSetLANWork[0];
				hdcamGroup.localPort2 = selectBitrateSetLANWork[1];
				hdcamGroup.localPort3 = selectBitrateSetLANWork[2];
				hdcamGroup.remotePort1 = selectBitrateSetWANWork[0];
				hdcamGroup.remotePort2 = selectBitrateSetWANWork[1];
				hdcamGroup.remotePort3 = selectBitrateSetWANWork[2];

				return SecurityBaseInfoDao.setSecurityBaseInfo(contentResolver, groupId, hdcamGroup);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hands the address list to relayHandler's device download, with listener receiving the
	 * results.
	 */
	public boolean addUpnpDeviceList(final List<String> targetIpAddresses, final UpnpDeviceSearch.SearchCallback listener ){
		return relayHandler.downloadDevices(targetIpAddresses,listener);
	}

	/**
	 * Reads the selected base's fast_reconnect column; a failed read counts as 0, so the result is
	 * false.
	 */
	public boolean isAutoLoginFlag() {
		ModelInterface mi = ModelInterface.getInstance();
		int groupId = getSelectedBaseNumber();
		int fastReconnect;
		try {
			fastReconnect = SecurityBaseInfoDao.getInt( mi.getAppContext().getContentResolver(), groupId, "fast_reconnect", 0);
		} catch ( Exception e ) {
			e.printStackTrace();
			fastReconnect = 0;
		}
		return fastReconnect != 0;
	}

	/**
	 * The selected base's stored remote address, or "" when none is stored or the read throws.
	 */
	public String getRemoteAddressText() {
		ModelInterface mi = ModelInterface.getInstance();
		int groupId = getSelectedBaseNumber();

		String stored = "";
		try {
			stored = SecurityBaseInfoDao.getString( mi.getAppContext().getContentResolver() , groupId, "remote_address", "");
		} catch ( Exception e ) {
			e.printStackTrace();

		}
		return stored;
	}

	/**
	 * The selected base's three local port columns; if the read throws, the zero fields of a fresh
	 * BaseInfoEntry are returned.
	 */
	public int[] getSelectedBitrateSet() {
		ModelInterface mi = ModelInterface.getInstance();
		int groupId = getSelectedBaseNumber();
		BaseInfoEntry hdcamGroup = new BaseInfoEntry();

		try {
			hdcamGroup = SecurityBaseInfoDao.getSecurityBaseInfo(mi.getAppContext().getContentResolver(), groupId , hdcamGroup );
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return new int[] {
				hdcamGroup.localPort1, hdcamGroup.localPort2, hdcamGroup.localPort3
		};
	}

	/**
	 * The selected base's three remote port columns, with the same fallback as
	 * getSelectedBitrateSet.
	 */
	public int[] getSelectedBitrateSetUp() {
		ModelInterface mi = ModelInterface.getInstance();
		int groupId = getSelectedBaseNumber();
		BaseInfoEntry hdcamGroup = new BaseInfoEntry();

		try {
			hdcamGroup = SecurityBaseInfoDao.getSecurityBaseInfo(mi.getAppContext().getContentResolver(), groupId , hdcamGroup );
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return new int[]{hdcamGroup.remotePort1, hdcamGroup.remotePort2, hdcamGroup.remotePort3};
	}

	/**
	 * Routes the screen flow by getConnectState: no connection opens the security top, code 1
	 * marks -3 as the view after login, codes 2 and 4 reset set-up and exit the HMDECT side, code
	 * 3 only sets the view key.
	 */
	public void routeAfterTop() {
		ViewManager mgr = ViewManager.getInstance();
		HdcamConnectionManager conn = HdcamConnectionManager.getInstance();
		int stateConnect = getConnectState();
		switch ( stateConnect ) {
		case 0:
			mgr.selectTab(UiEvent.START_HOMESECURITY_TOP);
			break;
		case 1:
			getInstance().setNextViewItem(-3);
			break;
		case 2:
		case 4:
			mgr.resetSetupIfNeeded();
			mgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
			mgr.selectTab( UiEvent.EXIT_HMDECT );
			break;
		case 3:
			mgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
			break;
		default:
			mgr.selectTab( UiEvent.START_HOMESECURITY_TOP);
			break;
		}
	}

	/**
	 * Back-navigation variant: code 0 and unknown codes open security home, and codes 2 and 4
	 * first show the connecting dialog for local or remote (local when the home AP check throws)
	 * before exiting for the HD camera.
	 */
	public void routeAfterTopBack(){
		ViewManager mgr = ViewManager.getInstance();
		HdcamConnectionManager conn = HdcamConnectionManager.getInstance();
		int stateConnect = getConnectState();
		switch ( stateConnect ) {
		case 0:
			mgr.openSecurityHome();
			break;
		case 1:
			getInstance().setNextViewItem(-3);
			break;
		case 2:
		case 4:
			boolean isLocal=true;
			try {
				isLocal = HdcamConnectionManager.getInstance().isHomeApConnected();
			}catch(HdcamRequestManager.CameraDisconnectedException e){
				e.printStackTrace();
			}
			mgr.showConnectingDialog(isLocal);
			mgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
			mgr.selectTab( UiEvent.EXIT_HMDECT_FOR_HDCAM );
			break;
		case 3:
			mgr.setViewKey(ScreenId.DISCONNECT_HMDECT);
			break;
		default:
			mgr.openSecurityHome();
			break;
		}
	}

	/**
	 * True while the SETTING_WAIT_FW_END timer runs or the local waiting flag is set; the
	 * non-short-circuit | evaluates both sides.
	 */
	public boolean isBatteryCheckTimer() {
		ModelInterface mi = ModelInterface.getInstance();

		return mi.isTimerStart(TIMER_TYPE.SETTING_WAIT_FW_END) | this.isSettingWaitingFw;
	}

	/**
	 * Finds this app's process among the running processes and reports whether its importance is
	 * IMPORTANCE_FOREGROUND; false with no context, when the list is null or when the process
	 * isn't listed.
	 */
	public boolean isAppInForeground() {
		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();

		if(context == null) {
			CameraLogger.debug("context is null!");
			return false;
		}

		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();

		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo proc : procs) {
				if (proc.processName.equals(MyApplication.getInstance().getPackageName())) {

					if(proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

						CameraLogger.debug("App:Foreground");
						return true;
					}
					CameraLogger.debug("App:Background");
					return false;
				}
			}
		}
		CameraLogger.debug("App:None");
		return false;
	}

	public boolean isSettingWaiting() {
		return this.settingWaiting;
	}

	/**
	 * Logs each call, so frequent callers add a debug line each time.
	 */
	public int getHdcamNumber() {
		CameraLogger.debug("HD camera in the connection is " + hdcamNumber + "." );
		return hdcamNumber;
	}

	/**
	 * Resets the camera number and marks the connection manager disconnected; camera records are
	 * left as they are.
	 */
	public void clearHdcamConnection() {
		hdcamNumber=-1;
		HdcamConnectionManager.getInstance().setConnected(false);
		CameraLogger.info("HD camera disconnected.");
	}

	/**
	 * Null with no connected camera; otherwise the connected camera's record.
	 */
	public ExtDeviceInfoEntry getSelectedHdcamRecord() {
		if( getHdcamNumber() == -1 ) return null;
		ModelInterface mi = ModelInterface.getInstance();
		return SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByNumber( mi.getAppContext().getContentResolver(), getHdcamNumber() );
	}

	/**
	 * Counts kind-1 records with false passed as the utility's flag; getHdcamCountAll passes true,
	 * and getDirectRegisteredHdcamCount is the difference of the two.
	 */
	public int getHdcamCount(){
		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		int hdcamCount = SecurityExtDeviceInfoUtility.getSecurityExtDeviceCount( contentResolver, false, 1);
		CameraLogger.debug( "HD Camera Count = " + hdcamCount);

		return hdcamCount;
	}

	/**
	 * True when getHdcamCount is above 0; each call runs a provider query.
	 */
	public boolean hasHdcamRegistered(){
		return getHdcamCount() >0;
	}

	public int getHdcamCountAll() {
		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		int hdcamCount = SecurityExtDeviceInfoUtility.getSecurityExtDeviceCount( contentResolver, true, 1);
		CameraLogger.debug( "HD Camera Count = " + hdcamCount);

		return hdcamCount;
	}

	public boolean hasAnyHdcam() {
		return getHdcamCountAll() > 0;
	}

	public List<String> getUpnpDeviceNames() {
		return relayHandler.getLocations();
	}

	public DeviceInfo getUpnpHandler() {
		return relayHandler.getSelectedDevice();
	}

	public void resetRetryNumber(){
		this.hdcamRetry=-1;
	}

	/**
	 * A retry number of -1 stays -1; other values drop by one, including past 0 into negatives.
	 */
	public void decrementRetryNumber(){
		if( this.hdcamRetry != -1  ) this.hdcamRetry--;
	}

	public int getRetryNumber(){
		return this.hdcamRetry;
	}

	/**
	 * Success threshold for the current retry: for retry numbers 1 to 5 the value at index 5 minus
	 * the number, 5 otherwise. Example: retry 4 reads index 1, giving 5; retry 2 reads index 3,
	 * giving 10.
	 */
	public int getRetryThreshold(){
		int remainingRetries = 5;
		if(hdcamRetry > 0 && hdcamRetry <= 5) remainingRetries = successCountThresholds[5 - hdcamRetry];
		return remainingRetries;
	}

	/**
	 * Returns upnpHandler, the second search object, not relayHandler.
	 */
	public UpnpDeviceSearch getRelayHandler() {
		return this.upnpHandler;
	}

	/**
	 * True when the current screen is one of the listed HNC800 camera set-up screens, from the
	 * first search to the restart prompt.
	 */
	public boolean isHdcamSetupScreen(){
		boolean result = false;
		ScreenId state = ViewManager.getInstance().getScreenState();
		switch( state ) {
		case HNC800_HDCAM_SEARCH_FIRST:
		case HNC800_HDCAM_SETUP_FAILED:
		case HNC800_HDCAM_SETUP_FAILED_RECOVERY:
		case HNC800_HDCAM_SEARCH_AP:
		case HNC800_HDCAM_WIFI_PASSWORD:
		case HNC800_HDCAM_WIFI_STATIC_SETTING:
		case HNC800_HDCAM_WIFI_SETTING_IP:
		case HNC800_HDCAM_WIFI_SETTING_GATEWAY:
		case HNC800_HDCAM_WIFI_SETTING_SUBNET:
		case HNC800_HDCAM_WIFI_SETTING_DNS1:
		case HNC800_HDCAM_WIFI_SETTING_DNS2:
		case HNC800_HDCAM_WIFI_CHECK:
		case HNC800_HDCAM_SEARCH_ADD:
		case HNC800_HDCAM_SEARCH_REGIST:
		case HNC800_HDCAM_CHECK_PASSWORD:
		case HNC800_HDCAM_CHECK_LOGIN_PASSWORD:
		case HNC800_HDCAM_SET_LOGIN_PASSWORD:
		case HNC800_HDCAM_VIANA_INFO_SETTING:
		case HNC800_HDCAM_REGISTRATION_ID_SETTING:
		case HNC800_HDCAM_SETUP_RESTART_APP:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * True when the connection handler's state result is HDCAM18_INITIAL or INITIAL, or when the
	 * current activity is the set-up device selection screen.
	 */
	public boolean isInitialSetupState() {
		ScreenResult setupState = ConnectionEventHandler.getInstance().getCurrentState().getResult();
		if( setupState == ScreenResult.HDCAM18_INITIAL ) return true;
		if( setupState == ScreenResult.INITIAL ) return true;
		ViewManager vm = ViewManager.getInstance();
		return (	vm.getCurrentActivityClass() == HdcamerasSetupDeviceSelectActivity.class ) ? true : false;

	}

	/**
	 * Clears the connected camera's rows if one is connected, resets the connection manager, and
	 * marks the app initial when neither a base nor a camera is registered.
	 */
	public void initializeHdcam() {
		CameraLogger.info("Initialize HD camera.");
		ModelInterface mi = ModelInterface.getInstance();
		int hdcamNumber = getHdcamNumber();
		if( hdcamNumber != -1 ) {
			clearHdcamDb( hdcamNumber );
		}
		HdcamConnectionManager.getInstance().reset();
		if( mi.getBaseInfoCount(true) <= 0 && !hasHdcamRegistered() ) {
			mi.setInitial( true );
		}
	}

	/**
	 * Smallest step at or above bitrate: 1500 gives 2000, 2001 gives 3000, 600 gives 1000, and 128
	 * or less gives 128.
	 */
	public int roundUpBitrate(int bitrate) {

		int retBitrate = 128;

		if( 2000 < bitrate ){
			retBitrate = 3000;
		}else if( 1000 < bitrate ){
			retBitrate = 2000;
		}else if( 512 < bitrate ){
			retBitrate = 1000;
		}else if( 256 < bitrate ){
			retBitrate = 512;
		}else if( 128 < bitrate ){
			retBitrate = 256;
		}

		CameraLogger.debug("roundUpBitrate bitrate:" + retBitrate);
		return retBitrate;
	}

	public String getHdcamNameLabelValue() {
		return vianaIdLabel;
	}

	/**
	 * Largest step at or below bitrate: 700 gives 512, 3500 gives 3000, 300 gives 256 (the
	 * starting value covers 256 to 511), and below 256 gives 128.
	 */
	public int roundDownBitrate(int bitrate) {

		int retBitrate = 256;

		if( 3000 <= bitrate ){
			retBitrate = 3000;
		}else if( 2000 <= bitrate ){
			retBitrate = 2000;
		}else if( 1000 <= bitrate ){
			retBitrate = 1000;
		}else if( 512 <= bitrate ){
			retBitrate = 512;
		}else if( 256 > bitrate ){
			retBitrate = 128;
		}

		CameraLogger.debug("roundDownBitrate bitrate:" + retBitrate);
		return retBitrate;
	}

	public String getFirstAddressLabel() {
		return this.firstAddressLabel;
	}

	public String getSecondAddressLabel() {
		return this.secondAddressLabel;
	}

	/**
	 * Stores the count in the "ForcedNegotiationCounter" preferences; commit writes synchronously,
	 * so the value is on disk when the call returns.
	 */
	public void setForcedNegotiationCounter(final int count) {
		CameraLogger.debug("setForcedNegotiationCounter count:" + count);

		ModelInterface mi = ModelInterface.getInstance();
		SharedPreferences sharedPreferences = mi.getAppContext().getSharedPreferences("ForcedNegotiationCounter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("Counter",count);
		editor.commit();
	}

	public String getThirdAddressLabel() {
		return this.thirdAddressLabel;
	}

	public int getExpandForwardingPlace(){
		return this.expandForwardingPlace;
	}

	public String getSmartphoneNameLabel() {
		return this.smartphoneNameLabel;
	}

	public String getOwnMacLabel() {
		return this.ownMacLabel;
	}

	public String getWirelessSsidLabel() {
		return this.wirelessSsidLabel;
	}

	public String getWirelessMacLabel() {
		return this.wirelessMacLabel;
	}

	/**
	 * Resets every base record and every device action row, then empties the per-base auth caches
	 * so the next reads go to the fresh rows.
	 */
	public void clearCaches(){
		Context context= ModelInterface.getInstance().getAppContext();
		SecurityBaseInfoDao.initAll(context.getContentResolver());
		SecurityDeviceActionInfoUtility.initAllSecurityDeviceActionInfo(context.getContentResolver());
		clearAllCaches();
	}

	/**
	 * Returns initial_setting_state of the user-selected base, and like getInitialSettingState
	 * makes that base the connected one.
	 */
	public int getRegionByBase(){
		return getInitialSettingState(getUserSelectedBaseNumber());
	}

	/**
	 * 0 with no connected camera; otherwise the camera's initial_setting_state, 0 when unset.
	 */
	public int getHdcamInitialSettingState() {
		int hdcamNumber = getHdcamNumber();
		if( hdcamNumber == -1 ) return 0;
		return SecurityExtDeviceInfoUtility.getIntByNumberColumn(ModelInterface.getInstance().getAppContext().getContentResolver(), hdcamNumber, "initial_setting_state", 0);
	}

	public int getBitrateState() {
		return bitrateState;
	}

	public boolean isQuickAccessEnabled() {
		return quickAccessEnabled;
	}

	/**
	 * Off whenever the selected base has function flag 8; otherwise follows bit 64 of its enabled
	 * functions.
	 */
	public boolean isExtendedFunctionEnabled() {
		if( getInstance().hasFunctionFlag(8) ) return false;
		return hasFunctionFlag(64);
	}

	/**
	 * The selected base's mtu_setting, 1 when unset or when the read throws.
	 */
	public int getMtuSetting() {
		ModelInterface mi = ModelInterface.getInstance();
		int groupId = getSelectedBaseNumber();
		try {
			return SecurityBaseInfoDao.getInt( mi.getAppContext().getContentResolver(), groupId, "mtu_setting", 1 );
		} catch ( Exception e ) {
			e.printStackTrace();
			return 1;
		}
	}

	/**
	 * Side effect: the user-selected base becomes the connected one before its auto_login value is
	 * read; unset counts as 1, enabled.
	 */
	public boolean isAutoLoginEnabled() {
		ContentResolver contentResolver = ModelInterface.getInstance().getAppContext().getContentResolver();
		int baseNumber = getUserSelectedBaseNumber();
		setCurrentConnectedBaseNumber(baseNumber);
		int autoLogin = SecurityBaseInfoDao.getInt( contentResolver, baseNumber, "auto_login", 1 );
		CameraLogger.info("[AutoLogin]Getting is " + autoLogin);
		return autoLogin == 1;
	}

	/**
	 * True when the stored viana_id setting is non-null and non-empty.
	 */
	public boolean hasOwnDeviceId() {
		String deviceId = SecuritySettingUtility.getStringOrDefault( ModelInterface.getInstance().getAppContext().getContentResolver(), "viana_id", "" );
		if( deviceId != null && !deviceId.equals("") ) return true;
		CameraLogger.info("ownDeviceId is not ready");
		return false;
	}

	/**
	 * Searches for the user-selected base again by its MAC address: the connected number is reset
	 * to 0 first, a search-from-MAC flag set and the SCAN timer started. Nothing happens when no
	 * base info exists for that number.
	 */
	public void researchBase() {
		ModelInterface mi = ModelInterface.getInstance();
		int baseNumber = getUserSelectedBaseNumber();
		setCurrentConnectedBaseNumber(baseNumber);
		BaseInfoTable.BaseInfo baseInfo = mi.getBaseInfo(baseNumber);
		if( baseInfo != null ) {
			CameraLogger.info("[FW_Update] ReSearch");
			setCurrentConnectedBaseNumber(0);
			mi.setExecutedSearchFromMacAddr(true);
			mi.startTimer(TIMER_TYPE.SCAN);
			mi.getCallInterface().searchBaseUnit(null, baseInfo.macAddress);
		}
	}

	/**
	 * Empties the extras map and drops extraJson.
	 */
	public void clearExtrasAndJson() {
		clearExtras();
		setExtraJson((JSONObject) null);
	}

	public int getUserSelectedBaseNumber() {
		int userSelectedBaseNumber = ModelInterface.getInstance().getUserSelectedBaseNumber();
		CameraLogger.info("base num is " + userSelectedBaseNumber);
		return userSelectedBaseNumber;
	}

	/**
	 * Base number most DB reads use: the connected base, or the user-selected one when the
	 * connected number is 0.
	 */
	public int getSelectedBaseNumber() {
		int currentConnectedBaseNumber = ModelInterface.getInstance().getCurrentConnectedBaseNumber();
		return currentConnectedBaseNumber == 0 ? getUserSelectedBaseNumber() : currentConnectedBaseNumber;
	}

	/**
	 * Sorts the base list in place by name, ignoring case, and selects the first; with no bases
	 * the selection is left unchanged.
	 */
	public void selectFirstBaseByName() {
		ModelInterface mi = ModelInterface.getInstance();
		List baseInfos = mi.getBaseInfos(true);
		Collections.sort(baseInfos, new NameComparator());
		if( baseInfos.size() != 0 ) {
			mi.setUserSelectedBaseNumber(((BaseUnitData) baseInfos.get(0)).getId());
		}
	}

	/**
	 * Same sort as selectFirstBaseByName, returning the first base's id without selecting it; 0
	 * when there are none.
	 */
	public int getFirstBaseIdByName() {
		List baseInfos = ModelInterface.getInstance().getBaseInfos(true);
		Collections.sort(baseInfos, new NameComparator());
		if( baseInfos.size() != 0 ) {
			return ((BaseUnitData) baseInfos.get(0)).getId();
		}
		return 0;
	}

	/**
	 * The selected base's data_interface_version, 100 when unset or unreadable.
	 */
	public int getDataInterfaceVersion() {
		ModelInterface mi = ModelInterface.getInstance();
		int groupId = getSelectedBaseNumber();
		try {
			return SecurityBaseInfoDao.getInt( mi.getAppContext().getContentResolver(), groupId, "data_interface_version", 100 );
		} catch ( Exception e ) {
			e.printStackTrace();
			return 100;
		}
	}

	/**
	 * 0 unless the base has sent its auth id; otherwise the stored auth version capped at 1, so a
	 * version of 0 gives 0 and 2 or more gives 1.
	 */
	public int getAuthLevel(int baseNumber) {
		if( !isSupported() ) return 0;
		if( !isSendAuthId(baseNumber) ) return 0;
		return Math.min(1, getAuthVersion(baseNumber));
	}

	/**
	 * Builds a kind-1 record for the user-selected base with initial setting state 3, location 31
	 * and deviceNo set to version; the VIANA ID is filled only for a non-empty deviceId.
	 */
	public int registerHdcam(String macAddress, String deviceId, int version) {
		ModelInterface mi = ModelInterface.getInstance();
		HdCameraManager manager = getInstance();
		ExtDeviceInfoEntry hdcam = new ExtDeviceInfoEntry();
		hdcam.deviceName = mi.getAppContext().getString(R.string.hdcam_hd_camera);
		hdcam.deviceKind = 1;
		hdcam.baseNumber = manager.getUserSelectedBaseNumber();
		hdcam.macAddress = macAddress;
		hdcam.locationId = 31;
		hdcam.deviceNo = version;
		if( deviceId != null && !deviceId.isEmpty() && !deviceId.equals("") ) {
			hdcam.vianaId = deviceId;
		}
		hdcam.initialSettingState = 3;
		ExtDeviceInfoEntry existing = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(mi.getAppContext().getContentResolver(), macAddress);
		// An unknown MAC address inserts a row and returns its number, -1 when the insert fails.
		if( existing == null ) {
			CameraLogger.info("New Mac Address. Insert.");
			ExtDeviceInfoEntry inserted = SecurityExtDeviceInfoUtility.addSecurityExtDeviceInfo(mi.getAppContext().getContentResolver(), hdcam.deviceKind, hdcam.baseNumber, hdcam);
			if( inserted == null ) return -1;
			return inserted.number;
		}
		CameraLogger.info("Mac Address Exist. Update.");
		// A known MAC address keeps its number and is overwritten; its stored Wi-Fi AP rows are
		// cleared, so updateWirelessApInfo records them afresh. -1 when the update fails.
		hdcam.number = existing.number;
		if( !SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfo(mi.getAppContext().getContentResolver(), hdcam.deviceKind, hdcam.baseNumber, hdcam.number, hdcam) ) {
			return -1;
		}
		SecurityExtWirelessApInfoUtility.clearByNumber(mi.getAppContext().getContentResolver(), hdcam.number);
		return existing.number;
	}

	public Object getExtra(String key) {
		return extraMap.get(key);
	}

	/**
	 * Writes forwarding_place for the camera and logs the write result; an exception is printed
	 * and ignored.
	 */
	public void saveForwardingPlace(int hdcamNum, int place) {
		try {
			CameraLogger.info("Save "
					+ SecurityExtDeviceInfoUtility.setIntColumnByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), hdcamNum, "forwarding_place", place)
					+ " hdcam num: " + hdcamNum + " forwardingPlace:" + place);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes info by category: "camera" to the result slot, "sensor" to the sensor slot except
	 * locations 7 and 8, which go to the result slot, and "plug" and "other" to their slots. Null
	 * info or category changes nothing.
	 */
	public void setStatusInfo(CameraStatusInfo info) {
		synchronized (lock) {
			if( info != null ) {
				String category = info.getCategory();
				if( category == null ) return;
				if( category.equals("camera") ) {
					resultListener = info;
				}
				if( category.equals("sensor") ) {
					int type = info.getLocation();
					if( type != 7 && type != 8 ) {
						sensorListener = info;
					} else {
						resultListener = info;
					}
				}
				if( category.equals("plug") ) {
					plugListener = info;
				}
				if( category.equals("other") ) {
					otherListener = info;
				}
			}
		}
	}

	/**
	 * Camera-level counterpart of updateHdcamNetwork, writing the address and ports into the
	 * connected camera's record with the same null defaults; no result is reported and exceptions
	 * are printed.
	 */
	public void updateHdcamNetworkSetting(String remoteAddr, int[] selectBitrateSetLAN, int[] selectBitrateSetWAN) {
		ContentResolver contentResolver = ModelInterface.getInstance().getAppContext().getContentResolver();
		int hdcamNumber = getHdcamNumber();
		if( remoteAddr == null ) remoteAddr = "";
		if( selectBitrateSetLAN == null ) selectBitrateSetLAN = new int[]{ 0, 0, 0 };
		if( selectBitrateSetWAN == null ) selectBitrateSetWAN = new int[]{ 0, 0, 0 };
		try {
			ExtDeviceInfoEntry hdcam = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByNumber(contentResolver, hdcamNumber);
			if( hdcam != null ) {
				hdcam.remoteAddress = remoteAddr;
				hdcam.localPort1 = selectBitrateSetLAN[0];
				hdcam.localPort2 = selectBitrateSetLAN[1];
				hdcam.localPort3 = selectBitrateSetLAN[2];
				hdcam.remotePort1 = selectBitrateSetWAN[0];
				hdcam.remotePort2 = selectBitrateSetWAN[1];
				hdcam.remotePort3 = selectBitrateSetWAN[2];
				SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfo(contentResolver, hdcam.deviceKind, hdcam.baseNumber, hdcamNumber, hdcam);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void setUpnpDevices(List<DeviceInfo> devices) {
		relayHandler.setDevices(devices);
	}

	public void setExtraJson(JSONObject json) {
		extraJson = json;
	}

	public void setSearching(boolean flag) {
		isSearching = flag;
	}

	/**
	 * 5 for bitrateCase 3, otherwise 2.
	 */
	public float getBitrateRatio() {
		if( getBitrateCase() == 3 ) return 5.0F;
		return 2.0F;
	}

	public float getMinBitrateRatio() {
		return 1.0F;
	}

	public String getTemperatureUnit() {
		return SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "hdcam_temperature_unit", "");
	}

	/**
	 * Starts the streaming limit timers only on a remote relay link that is connected; an error in
	 * the home AP check counts as local and starts nothing.
	 */
	public void startRelayLimitTimer() {
		HdcamConnectionManager con = HdcamConnectionManager.getInstance();
		ModelInterface mi = ModelInterface.getInstance();
		boolean isLocal;
		try {
			isLocal = con.isHomeApConnected();
		} catch ( HdcamRequestManager.CameraDisconnectedException e ) {
			e.printStackTrace();
			isLocal = true;
		}
		if( !isLocal && con.isConnected() && con.isRelayConnected() ) {
			// "LimitTimerFirst" is read and then set to false, so the FIRST timer variant runs
			// only on the first call after someone stores true, and only for a USA-area camera.
			Boolean isFirst = (Boolean) getExtra("LimitTimerFirst");
			putExtra("LimitTimerFirst", Boolean.valueOf(false));
			int hdcamNumber = getHdcamNumber();
			mi.startTimer(isFirst != null && isFirst.booleanValue() && isUsaAreaHdcam(hdcamNumber)
					? TIMER_TYPE.HNC800_RELAY_LIMIT_STREAMING_TIMER_FIRST : TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
			// Connection type 1 also starts the decode success count check timer (compare
			// isDecodeCheckEnabled).
			if( con.getConnectionType() == 1 ) {
				mi.startTimer(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER);
			}
		}
	}

	public boolean shouldShowIntermHdcamDialog() {
		return "0".equals(SecuritySettingUtility.getStringOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), "is_show_interm_hdcam_dialog", "0"));
	}

	public boolean isSetupFlagSet() {
		return setupFlagSet;
	}

	public boolean isNonOperationTimeout() {
		return nonOperationTimeout;
	}

	/**
	 * Counter from the "ForcedNegotiationCounter" preferences, 0 before any
	 * setForcedNegotiationCounter.
	 */
	public int getForcedNegotiationCounter() {
		int count = ModelInterface.getInstance().getAppContext().getSharedPreferences("ForcedNegotiationCounter", Context.MODE_PRIVATE)
				.getInt("Counter", 0);
		CameraLogger.debug("getForcedNegotiationCounter count:" + count);
		return count;
	}

	/**
	 * Kind-1 records with false passed as the utility's flag, the same flag getHdcamCount uses.
	 */
	public List<ExtDeviceInfoEntry> getHdcamList() {
		return SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind(ModelInterface.getInstance().getAppContext().getContentResolver(), 1, false);
	}

	public String getFilesDirPath() {
		return ModelInterface.getInstance().getAppContext().getFilesDir().getAbsolutePath();
	}

	public JSONObject getExtraInfo() {
		return extraInfo;
	}

	public boolean isHdcamReconnecting() {
		return isHdcamReconnecting;
	}

	/**
	 * True only when the keyguard does not restrict input and CameraSettings reports the app in
	 * front; false with no context.
	 */
	public boolean checkAppForeground() {
		Context context = ModelInterface.getInstance().getAppContext();
		if( context == null ) {
			CameraLogger.debug("context is null!");
			return false;
		}
		boolean isUnlocked = !((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		boolean isForeground = CameraSettings.getInstance().isAppForeground();
		CameraLogger.debug("checkAppForeground(), " + (isUnlocked && isForeground));
		return isUnlocked && isForeground;
	}

	public int getForwardingBase() {
		return forwardingBase;
	}

	/**
	 * Reads the camera-level fast_reconnect column; only 1 counts as on, and the listed database
	 * errors count as 0.
	 */
	public boolean isFastReconnectEnabled() {
		int fastReconnect;
		try {
			fastReconnect = SecurityExtDeviceInfoUtility.getIntByNumberColumn(ModelInterface.getInstance().getAppContext().getContentResolver(), getHdcamNumber(), "fast_reconnect", 0);
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			fastReconnect = 0;
		} catch ( IllegalArgumentException e ) {
			e.printStackTrace();
			fastReconnect = 0;
		} catch ( SQLiteException e ) {
			e.printStackTrace();
			fastReconnect = 0;
		} catch ( CursorIndexOutOfBoundsException e ) {
			e.printStackTrace();
			fastReconnect = 0;
		}
		return fastReconnect == 1;
	}

	/**
	 * The camera's mtu_setting, 0 when unset, but 1 when one of the listed errors is caught.
	 */
	public int getHdcamMtuSetting() {
		try {
			return SecurityExtDeviceInfoUtility.getIntByNumberColumn(ModelInterface.getInstance().getAppContext().getContentResolver(), getHdcamNumber(), "mtu_setting", 0);
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		} catch ( IllegalArgumentException e ) {
			e.printStackTrace();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
		} catch ( CursorIndexOutOfBoundsException e ) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * The connected camera's stored remote address, "" when unset or unreadable.
	 */
	public String getHdcamRemoteAddress() {
		try {
			return SecurityExtDeviceInfoUtility.getStringValueOrDefault(ModelInterface.getInstance().getAppContext().getContentResolver(), getHdcamNumber(), "remote_address", "");
		} catch ( Exception e ) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The connected camera's three local port columns; if the read throws, the zero fields of a
	 * fresh entry are returned.
	 */
	public int[] getHdcamLanBitrateSet() {
		ExtDeviceInfoEntry hdcam = new ExtDeviceInfoEntry();
		try {
			hdcam = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), getHdcamNumber());
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return new int[]{hdcam.localPort1, hdcam.localPort2, hdcam.localPort3};
	}

	/**
	 * The connected camera's three remote port columns, with the same fallback as
	 * getHdcamLanBitrateSet.
	 */
	public int[] getHdcamWanBitrateSet() {
		ExtDeviceInfoEntry hdcam = new ExtDeviceInfoEntry();
		try {
			hdcam = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), getHdcamNumber());
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return new int[]{hdcam.remotePort1, hdcam.remotePort2, hdcam.remotePort3};
	}

	public boolean isMonitoringFlag() {
		return monitoringFlag;
	}

	/**
	 * True when a camera is connected and its baseNumber is neither -1 nor -2.
	 */
	public boolean isHdcamLinkedToBase() {
		ExtDeviceInfoEntry hdcam = getSelectedHdcamRecord();
		if( hdcam == null ) return false;
		if( hdcam.baseNumber != -1 ) {
			return hdcam.baseNumber != -2;
		}
		return false;
	}

	/**
	 * Runs the kind update on each camera in interim registration (initial setting state 3) and
	 * logs each outcome.
	 */
	public void deleteIntermRegisteredHdcams() {
		ModelInterface mi = ModelInterface.getInstance();
		List<ExtDeviceInfoEntry> hdcamList = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind(mi.getAppContext().getContentResolver(), 1, true);
		if( hdcamList == null ) return;
		for( ExtDeviceInfoEntry hdcam : hdcamList ) {
			if( hdcam.initialSettingState == 3 ) {
				if( SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoKind(mi.getAppContext().getContentResolver(), 1, hdcam.number) ) {
					CameraLogger.debug("Interm registration HD camera delete OK");
					continue;
				}
				CameraLogger.error("Interm registration HD camera delete NG");
			}
		}
	}

	public void resetRetryCounter() {
		retryCounter = 0;
	}

	public int getRetryCounter() {
		return retryCounter;
	}

	public void incrementRetryCounter() {
		retryCounter++;
	}

	/**
	 * True from the fourth incrementRetryCounter after a reset.
	 */
	public boolean isRetryCounterExceeded() {
		return retryCounter >= 4;
	}

	/**
	 * This app's version name, or null when the package manager cannot find it.
	 */
	public String getAppVersionName() {
		ModelInterface mi = ModelInterface.getInstance();
		PackageManager packageManager = mi.getAppContext().getPackageManager();
		try {
			return packageManager.getPackageInfo(mi.getAppContext().getPackageName(), 0).versionName;
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			return null;
		}
	}

	public void setPortForwardingFirstSetting() {
		CameraLogger.debug("portForwardingSettingIsFirstSetting");
		isPortForwardingFirstSetting = true;
	}

	public void clearPortForwardingFirstSetting() {
		CameraLogger.debug("portForwardingSettingIsNotFirstSetting");
		isPortForwardingFirstSetting = false;
	}

	public boolean isPortForwardingFirstSetting() {
		CameraLogger.debug("getPortForwardingSettingIsFirstSetting:" + isPortForwardingFirstSetting);
		return isPortForwardingFirstSetting;
	}

	public boolean isHdcamPortForwardingSetting() {
		CameraLogger.debug("isHdcamPortForwardingSetting(" + hdcamPortForwardingSetting + ")");
		return hdcamPortForwardingSetting;
	}

	/**
	 * Default rate per width: 3000 at 1920, 2000 at 1280, 1000 at 720 and 640, -1 with a warning
	 * for any other width. isNotDefaultBitrate compares against it.
	 */
	public int getDefaultBitrate() {
		HdcamConnectionManager con = HdcamConnectionManager.getInstance();
		CameraLogger.debug("Width = " + con.getVideoWidth());
		String width = String.valueOf(con.getVideoWidth());
		int bitrate = 1000;
		if( width == null ) {
			CameraLogger.warn("width is null.");
			bitrate = -1;
		} else if( "1920".equals(width) ) {
			bitrate = 3000;
		} else if( "1280".equals(width) ) {
			bitrate = 2000;
		} else if( !"720".equals(width) && !"640".equals(width) ) {
			CameraLogger.warn("Invalid resolution.");
			bitrate = -1;
		}
		CameraLogger.debug("width:" + width + " defaultBitrare:" + bitrate);
		return bitrate;
	}

	/**
	 * The name stored for the connected camera, or Build.MODEL when none is stored or the read
	 * throws.
	 */
	public String getSmartphoneName() {
		String name = "";
		try {
			name = SecurityExtDeviceInfoUtility.getStringValueByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), getHdcamNumber(), "smartphone_name");
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return name == null || name.isEmpty() ? Build.MODEL : name;
	}

	public boolean isShowSdcardErrDialog() {
		return isShowSdcardErrDialog;
	}

	public int getBitrateCase() {
		return bitrateCase;
	}

	/**
	 * Sets refreshKey to -2, bitrateState to 999 and quick access off.
	 */
	public void resetSession() {
		resetRefreshKey();
		setBitrateState(999);
		setQuickAccessEnabled(false);
	}

	/**
	 * Acts only when the new base has function flag 8. With at most one base, auto boot is turned
	 * off; otherwise it is turned off when the previous base exists, has a MAC address and lacks
	 * flag 8.
	 */
	public void setAutoLaunchForL(int prevBaseId, int changedBaseId) {
		CameraLogger.info("setAutoLaunchForL() prevBaseId=" + prevBaseId + " changedBaseId=" + changedBaseId);
		if( (getEnableFunctions(changedBaseId) & 8) == 0 ) return;
		ModelInterface mi = ModelInterface.getInstance();
		if( mi.getBaseInfoCount(true) <= 1 ) {
			mi.setApplicationAutoBootEnabled(false);
			CameraLogger.debug("setAutoLaunchForL() AutoBoot OFF for New Hub");
			return;
		}
		BaseUnitData baseUnit = mi.getBaseUnit(prevBaseId);
		if( baseUnit != null && !TextUtils.isEmpty(baseUnit.getMacAddress()) && (getEnableFunctions(prevBaseId) & 8) == 0 ) {
			mi.setApplicationAutoBootEnabled(false);
			CameraLogger.debug("setAutoLaunchForL() AutoBoot OFF for Add/Select Hub");
		}
	}

	public void setPendingVianaId(String vianaId) {
		pendingVianaId = vianaId;
	}

	public void setHdcamStreaming(boolean isHdcamStreaming) {
		this.isHdcamStreaming = isHdcamStreaming;
	}

	/**
	 * The first call for a base reads send_auth_id and caches whether it is non-zero; a failed
	 * read returns false without caching, so the next call tries again.
	 */
	public boolean isSendAuthId(int baseNumber) {
		if( authIdSentCache.indexOfKey(baseNumber) < 0 ) {
			ModelInterface mi = ModelInterface.getInstance();
			try {
				int value = SecurityBaseInfoDao.getInt(mi.getAppContext().getContentResolver(), baseNumber, "send_auth_id", 0);
				authIdSentCache.put(baseNumber, value != 0);
			} catch ( Exception e ) {
				e.printStackTrace();
				return false;
			}
		}
		return authIdSentCache.get(baseNumber);
	}

	/**
	 * Cached value when present; otherwise reads auth_version (0 when unset) and caches it. A
	 * failed read returns -1 and caches nothing.
	 */
	public int getAuthVersion(int baseNumber) {
		ModelInterface mi = ModelInterface.getInstance();
		int version = authVersionCache.get(baseNumber, -1);
		if( version > -1 ) return version;
		try {
			version = SecurityBaseInfoDao.getInt(mi.getAppContext().getContentResolver(), baseNumber, "auth_version", 0);
			authVersionCache.put(baseNumber, version);
			return version;
		} catch ( Exception e ) {
			e.printStackTrace();
			return version;
		}
	}

	/**
	 * Returns a copy, so callers can change it without touching baseUnitList.
	 */
	public List<BaseUnitData> getBaseUnitList() {
		return new ArrayList<BaseUnitData>(baseUnitList);
	}

	public void setRemoteAddressField(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public void setExtraInfo(JSONObject extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setHdcamRecvSdNearlyFull(boolean isHdcamRecvSdNearlyFull) {
		CameraLogger.info("isHdcamRecvSdNearlyFullPush:" + isHdcamRecvSdNearlyFull);
		this.isHdcamRecvSdNearlyFull = isHdcamRecvSdNearlyFull;
	}

	/**
	 * The base's enable_functions bitmask, 0 when unset or unreadable.
	 */
	public int getEnableFunctions(int baseNumber) {
		ModelInterface mi = ModelInterface.getInstance();
		try {
			return SecurityBaseInfoDao.getInt(mi.getAppContext().getContentResolver(), baseNumber, "enable_functions", 0);
		} catch ( Exception e ) {
			e.printStackTrace();
			return 0;
		}
	}

	public String getHdcamTitle() {
		return hdcamTitle;
	}

	public void setRemoteAddressBackupField(String remoteAddressBackup) {
		this.remoteAddressBackup = remoteAddressBackup;
	}

	public void setPendingState(boolean flag) {
		pendingState = flag;
	}

	/**
	 * Sorted location indexes when selected is true, display order otherwise.
	 */
	public List<Integer> getItemIds(boolean selected) {
		if( selected ) {
			return getLocationNames().getSortedIndexes();
		}
		return getLocationNames().getDisplayIndexes();
	}

	public void resetRefreshKey(){
		this.refreshKey=-2;
	}

	public void setHdcamMacAddress(String hdcamMacAddress) {
		this.hdcamMacAddress = hdcamMacAddress;
	}

	/**
	 * True when any bit of flag is set in the selected base's functions; hasHdcamFlag, by
	 * contrast, needs every bit on some base.
	 */
	public boolean hasFunctionFlag(int flag) {
		return (flag & getFunctionFlags()) != 0;
	}

	public void setHdcamExpandYourSystemForwardingPlace(int place) {
		CameraLogger.debug("setHdcamExpandYourSystemForwardingPlace(" + place + ")");
		ModelInterface mi = ModelInterface.getInstance();
		try {
			SecuritySettingUtility.setInt(mi.getAppContext().getContentResolver(), "hdcam_expand_your_system_forwarding_place", place);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void setHdcamName(String hdcamName) {
		this.hdcamNameLabel = hdcamName;
	}

	public void setListUpdatePending(boolean listUpdatePending) {
		this.listUpdatePending = listUpdatePending;
	}

	/**
	 * Reads the "maintenance_mode" extra; false when absent. A stored value that isn't a Boolean
	 * makes the cast throw.
	 */
	public boolean isMaintenanceMode() {
		if( getExtra("maintenance_mode") == null ) return false;
		return (Boolean) getExtra("maintenance_mode");
	}

	public JSONObject getPendingJson() {
		return pendingJson;
	}

	public void setVianaIdLabel(String vianaIdLabel) {
		this.vianaIdLabel = vianaIdLabel;
	}

	public void setQuickAccess(boolean quickAccessFlag) {
		CameraLogger.debug("setQuickAccess:" + quickAccessFlag);
		this.quickAccessFlag = quickAccessFlag;
	}

	/**
	 * True only for the EX area code.
	 */
	public boolean isEuAreaCode(int areaCode) {
		return areaCode == AREA_CODE.EX.getCode();
	}

	public void clearExtras() {
		extraMap.clear();
	}

	public void setFirstAddressLabel(String firstAddressLabel) {
		this.firstAddressLabel = firstAddressLabel;
	}

	public void setSettingsDirty(boolean settingsDirty) {
		this.settingsDirty = settingsDirty;
	}

	public boolean isUsaAreaHdcam(int hdcamNum) {
		if( isUsaAreaCode(getForwardingPlace(hdcamNum)) ) {
			return true;
		}
		return false;
	}

	public void setSecondAddressLabel(String secondAddressLabel) {
		this.secondAddressLabel = secondAddressLabel;
	}

	public boolean isConnectedState() {
		return connectedState;
	}

	/**
	 * Both the USA and the C area codes count as USA.
	 */
	public boolean isUsaAreaCode(int areaCode) {
		return areaCode == AREA_CODE.USA.getCode() || areaCode == AREA_CODE.C.getCode();
	}

	/**
	 * Above SDK 20 the process importance check decides. On older versions the first running
	 * task's top activity is compared with the app's package prefix; false with no context.
	 */
	public boolean isAppOnTop(boolean flag) {
		if( Build.VERSION.SDK_INT > 20 ) {
			return isAppInForeground();
		}
		Context context = ModelInterface.getInstance().getAppContext();
		if( context == null ) {
			CameraLogger.debug("context is null!");
			return false;
		}
		String className = ((ActivityManager.RunningTaskInfo) ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(3).get(0)).topActivity.getClassName();
		CameraLogger.debug("TopActivity:" + className);
		if( className.startsWith("com.zennolor.jp.apcpbdhdcam") ) {
			return true;
		}
		return false;
	}

	public void setRemoteAccessMode(int flg) {
		CameraLogger.debug("setRemoteAccessMode() flg=" + flg);
		try {
			SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "kakin_remote_access_mode", flg);
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		} catch ( IllegalArgumentException e ) {
			e.printStackTrace();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
		}
	}

	public void setThirdAddressLabel(String thirdAddressLabel) {
		this.thirdAddressLabel = thirdAddressLabel;
	}

	public void setNonOperationTimeoutDone(boolean nonOperationTimeoutDone) {
		this.nonOperationTimeoutDone = nonOperationTimeoutDone;
	}

	public int getCurrentAuthLevel() {
		return getAuthLevel(getSelectedBaseNumber());
	}

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	public void setSmartphoneNameLabel(String smartphoneNameLabel) {
		this.smartphoneNameLabel = smartphoneNameLabel;
	}

	public void setSetupInProgress(boolean isSetupActive) {
		this.isSetupActive = isSetupActive;
	}

	/**
	 * Swaps the family care strings for their local versions when isNotNe() or the region is NE.
	 * Since isNotNe is false for NE, this means: region NE, or function flag 1 set on the selected
	 * base. Other ids are returned unchanged.
	 */
	public int getRegionStringId( int strId) {
		int result= strId;
		switch( strId) {
		case R.string.family_care:
			if( getInstance().isNotNe()
					|| ( getRegion() == AREA_CODE.NE.getCode() ) )	 result = R.string.family_care_local;
			break;
		case R.string.family_care_notify_detected:
			if( getInstance().isNotNe()
					|| ( getRegion() == AREA_CODE.NE.getCode() ) )	 result = R.string.family_care_notify_detected_local;
			break;
		case R.string.family_care_notify_undetected:
			if( getInstance().isNotNe()
					|| ( getRegion() == AREA_CODE.NE.getCode() ) )	 result = R.string.family_care_notify_undetected_local;
			break;
		case R.string.family_care_report:
			if( getInstance().isNotNe()
					|| ( getRegion() == AREA_CODE.NE.getCode() ) )	 result = R.string.family_care_report_local;
			break;
		case R.string.family_care_scenario_add_msg:
			if( getInstance().isNotNe()
					|| ( getRegion() == AREA_CODE.NE.getCode() ) )	 result = R.string.family_care_scenario_add_msg_local;
			break;
		case R.string.family_care_scenario_unset_msg:
			if( getInstance().isNotNe()
					|| ( getRegion() == AREA_CODE.NE.getCode() ) ) 	 result = R.string.family_care_scenario_unset_msg_local;
			break;
		case R.string.family_care_settings:
			if( getInstance().isNotNe()
					|| ( getRegion() == AREA_CODE.NE.getCode() ) )	 result = R.string.family_care_settings_local;
			break;
		}
		return result;
	}

	public void clearAllCaches(){
		authVersionCache.clear();
		authIdSentCache.clear();
	}

	public void setOwnMacLabel(String ownMacLabel) {
		this.ownMacLabel = ownMacLabel;
	}

	public void setMaintenanceActive(boolean isMaintenanceActive) {
		this.isMaintenanceActive = isMaintenanceActive;
	}

	/**
	 * Reads the viana_id setting once and keeps the result for later calls; nothing in this class
	 * resets vianaIdCache. On an exception a new empty string is returned and nothing is cached.
	 */
	public String getVianaIdCached(){
		if(vianaIdCache != null) return vianaIdCache;
		ModelInterface mi = ModelInterface.getInstance();
		try {
			Context context = mi.getAppContext();
			ContentResolver contentResolver = context.getContentResolver();
			vianaIdCache = SecuritySettingUtility.getStringOrDefault( contentResolver, "viana_id", "" );
		} catch ( Exception e ) {
			e.printStackTrace();
			return new String();
		}
		return vianaIdCache;
	}

	public void setWirelessSsidLabel(String ssidStr) {

		this.wirelessSsidLabel=ssidStr;
	}

	public void setRegisteredCamera(boolean flg){
		this.isRegisteredCamera=flg;
	}

	/**
	 * True when some base's enableFunctions has every bit of flgCheck set: 129 needs both 1 and
	 * 128 on the same base. False when the provider returns null.
	 */
	public boolean hasHdcamFlag( int flgCheck ){
		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		SparseArray<BaseInfoEntry> groupList = SecurityBaseInfoDao.getAllSecurityBaseInfo(contentResolver);
		if( null == groupList ) return false;
		for(int index = 0, max=groupList.size(); index < max; index++){
			BaseInfoEntry hdcamGroup = groupList.get( groupList.keyAt(index) );
			if( ( hdcamGroup.enableFunctions & flgCheck) == flgCheck) return true;
		}
		return false;
	}

	/**
	 * Enabled-function bits of the base getSelectedBaseNumber picks.
	 */
	public int getFunctionFlags() {
		int groupId = getSelectedBaseNumber();
		return getEnableFunctions( groupId );
	}

	/**
	 * Negative values are ignored, so -1 from a failed getMultiHubAvailability cannot be written
	 * back.
	 */
	public void setMultiHubAvailability(final int value){
		if( value < 0 ) return;

		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		try {
			SecuritySettingUtility.setInt( contentResolver, "multi_hub_availability", value);
		}catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void setWirelessMacLabel(final String macStr) {

		this.wirelessMacLabel= macStr;
	}

	public void setQuickAccessEnabled(boolean flg) {
		this.quickAccessEnabled= flg;
	}

	public int getVersionConstant() {
		return 1787;
	}

	public String getLogRecord(final int pos) {
		return getLocationNames().getName( pos );
	}

	public void setLoginRequired(final boolean flag) {
		this.isLoginRequired= flag;

	}

	public boolean isLoginRequired() {
		return this.isLoginRequired;
	}

	/**
	 * The selected base's region column, read with 37 as the default; if the read throws, the USA
	 * code set first is returned.
	 */
	public int getRegion(){
		ModelInterface mi = ModelInterface.getInstance();
		int groupId = getSelectedBaseNumber();
		int ret=AREA_CODE.USA.getCode();
		try {
			ret = SecurityBaseInfoDao.getInt( mi.getAppContext().getContentResolver(), groupId, "region", 37 );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setNextViewItemPrimary(int itemId){
		this.nextViewItem=itemId;
	}

	public void setFirmwareUpdateNeeded(boolean flag) {
		this.isFirmwareUpdateNeeded = flag;
	}

	/**
	 * Writes -1 to the stored expand forwarding place; clearHdcamDb calls it when no camera is
	 * counted.
	 */
	public void clearExpandForwardingPlace() {
		CameraLogger.debug("clearHdcamExpandYourSystemForwardingPlace()");

		ModelInterface mi = ModelInterface.getInstance();
		try {
			ContentResolver contentResolver = mi.getAppContext().getContentResolver();
			SecuritySettingUtility.setInt( contentResolver, "hdcam_expand_your_system_forwarding_place", -1 );
		}catch( Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * Sets the view to open after login, the value getNextViewItemAfterLogin returns;
	 * routeAfterTop passes -3 here.
	 */
	public void setNextViewItem(int itemId){
		CameraLogger.debug("setNextViewItemAfterLogin(" + itemId + ")");
		this.nextViewItemAfterLogin=itemId;
	}

	public void setConnectionStatusIconEnabled(boolean flg) {
		CameraLogger.debug("setConnectionStatusIconEnabled() flg=" + flg);

		int flgInt = 0;
		if(flg) flgInt = 1;
		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		SecuritySettingUtility.setInt(contentResolver, "display_status_icon", flgInt);
	}

	/**
	 * For the target regions, maps the camera base info's forwarding place through areaCodeMap;
	 * any other region, a missing base info or an unmapped place gives the base's region.
	 */
	public int getCurrentHdcamArea(){
		if(!isTargetArea()) {
			return getRegion();
		}
		HomeInfo hdcamBaseInfo = getHdcamBaseInfo();
		if(hdcamBaseInfo == null) return getRegion();
		int hdcamForwardingPlace = hdcamBaseInfo.getForwardingPlace();
		if(!areaCodeMap.containsKey(hdcamForwardingPlace)) return getRegion();

		return areaCodeMap.get(hdcamForwardingPlace).intValue();
	}

	public DeviceInfo getHdcamByName( String name ){
		return relayHandler.findDevice( name );
	}

	/**
	 * Does nothing when the selected base has function flag 8; otherwise stores 1 or 0.
	 */
	public void setTutorialChecked(boolean flg) {
		if(getInstance().hasFunctionFlag(8)) return;
		CameraLogger.debug("setTutorialChecked() flg=" + flg);

		int flgInt = 0;
		if(flg) flgInt = 1;
		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		SecuritySettingUtility.setInt(contentResolver, "tutorial_checked", flgInt);
	}

	public void setConnectTypeLog(int flg) {
		CameraLogger.debug("[BaseConnect-SET]connectType is " + flg);
		this.connectType=flg;
	}

	/**
	 * Decodes the camera's stored thumbnail; null when the folder or the file is missing, or when
	 * decoding fails.
	 */
	public Bitmap loadThumbnail(String macAddress) {

		Bitmap thumbnail = null;
		File thumbnailFile = getThumbnailFile(macAddress);
		if(thumbnailFile != null && thumbnailFile.exists()){
			thumbnail = BitmapFactory.decodeFile( thumbnailFile.getAbsolutePath() );
		}
		return thumbnail;

	}

	public void setForwardingPlace(int region) {
		this.forwardingPlace=region;
	}

	public void setShortcutTutorialChecked(boolean flg) {
		CameraLogger.debug("setShortcutMenuTutorialChecked() flg=" + flg);

		int flgInt = 0;
		if(flg) flgInt = 1;
		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();
		ContentResolver contentResolver = context.getContentResolver();
		SecuritySettingUtility.setInt(contentResolver, "shortcut_menu_tutorial_checked", flgInt);
	}

	/**
	 * True for the FX, NBL, HM and AZ regions of the selected base; getCurrentHdcamArea uses the
	 * area map only for these.
	 */
	public boolean isTargetArea() {
		int region = getRegion();
		return ( region == AREA_CODE.FX.getCode()
				|| region == AREA_CODE.NBL.getCode()
				|| region == AREA_CODE.HM.getCode()
				|| region == AREA_CODE.AZ.getCode()
				 )? true : false;
	}

	public void setThumbnailSize(int size) {
		this.thumbnailSize=size;
	}

	public boolean isAreaG(){
		return (getCurrentHdcamArea() == AREA_CODE.G.getCode());
	}

	/**
	 * True when there is nothing to delete (no folder or no file); otherwise File.delete's result.
	 */
	public boolean deleteThumbnail(String macAddress) {
		File thumbnailFile = getThumbnailFile(macAddress);
		if(thumbnailFile == null) return true;

		if(thumbnailFile.exists()){
			CameraLogger.debug( "Delete HD Camera thumbnail file. macaddress = " + macAddress );
			return thumbnailFile.delete();
		} else return true;
	}

	/**
	 * Writes the base-level fast_reconnect column that isAutoLoginFlag reads; false when the write
	 * fails or throws.
	 */
	public boolean setFastReconnect(final boolean flag) {
		ModelInterface mi = ModelInterface.getInstance();
		boolean result = false;
		int groupId = getSelectedBaseNumber();
		int ret=0;
		if(flag) ret=1;
		try {
			result = SecurityBaseInfoDao.setInt( mi.getAppContext().getContentResolver(), groupId, "fast_reconnect", ret );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return result;

	}

	public void setExpandPlace(int region_expand) {
		this.expandForwardingPlace = region_expand;
	}

	public void setSmartphoneName(String smartphoneNameStr) {
		ModelInterface mi = ModelInterface.getInstance();
		try {
			boolean ret = SecurityExtDeviceInfoUtility.setStringColumnByNumber(mi.getAppContext().getContentResolver(), getHdcamNumber(), "smartphone_name", smartphoneNameStr );
			if(!ret) {
				CameraLogger.error("Save to failure. smartphoneName:" + smartphoneNameStr );
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setWaitingAuth(final boolean value) {
		this.isWaitingAuth= value;
	}

	/**
	 * True when the current area is G and isNotNe() is false, that is when the region is NE or
	 * flag 1 is off.
	 */
	public boolean isAreaGNotEu() {
		return ( isAreaG() && !isNotNe() );
	}

	/**
	 * Resets the base's record and its device action rows, turns multi-hub availability from 1 to
	 * 0 when no base still has both bits of 129, and empties the per-base caches.
	 */
	public void clearHdcamInfo(int groupId) {
		ModelInterface mi = ModelInterface.getInstance();
		Context context = mi.getAppContext();

		SecurityBaseInfoDao.setDefaultBaseInfo(context.getContentResolver(), groupId);
		SecurityDeviceActionInfoUtility.initSecurityDeviceActionInfo(context.getContentResolver(), groupId);

		if(!hasHdcamFlag(129) && getMultiHubAvailability() == 1) {
			setMultiHubAvailability(0);
		}
		clearAllCaches();
	}

	public void setSettingWaiting(final boolean value) {
		this.settingWaiting= value;
	}

	/**
	 * False for the NE region; elsewhere true when the selected base has function flag 1.
	 */
	public boolean isNotNe() {
		if(getRegion() == AREA_CODE.NE.getCode()) return false;
		return hasFunctionFlag( 1 );
	}

	/**
	 * Side effect: makes baseNumber the connected base before reading its initial_setting_state (0
	 * when unset).
	 */
	public int getInitialSettingState(int baseNumber) {
		ModelInterface mi = ModelInterface.getInstance();
		setCurrentConnectedBaseNumber(baseNumber);
		return SecurityBaseInfoDao.getInt(mi.getAppContext().getContentResolver(), baseNumber, "initial_setting_state", 0);
	}

	public void setHdcamReconnecting(final boolean value) {
		this.isHdcamReconnecting= value;
	}

	/**
	 * True when any registered camera's forwarding place is the EX area code; a SQLiteException
	 * falls through to false like the other caught errors.
	 */
	public boolean hasTrueHdcamEntry(){
		try {
			ModelInterface mi = ModelInterface.getInstance();
			Context context = mi.getAppContext();
			ContentResolver contentResolver = context.getContentResolver();
			List<ExtDeviceInfoEntry> hdcamList = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind( contentResolver, 1, false);

			if(hdcamList == null) return false;

			for(ExtDeviceInfoEntry hdcam : hdcamList){
				if(isEuAreaCode(hdcam.forwardingPlace)) return true;
			}
		}catch(SQLiteException e){
			e.printStackTrace();
		}catch (CursorIndexOutOfBoundsException e){
			e.printStackTrace();
			return false;
		}catch ( NullPointerException e ) {
			e.printStackTrace();
			return false;
		}catch ( IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * A forced update applies only when the revision is older than 1.0.r3315 and the connected
	 * camera is in the USA area.
	 */
	public boolean isForcedUpdateConfirmed(String ver) {
		boolean forcedUpdate = isOlderRevision(ver);

		boolean isRelayAndUpnp = isUsaAreaHdcam( getHdcamNumber() );

		CameraLogger.debug("[CAMERA_LOG] ConfirmDownloadFirmware isForcedUpdate:" + forcedUpdate);
		CameraLogger.debug("[CAMERA_LOG] ConfirmDownloadFirmware isRelayAndUpnp:" + isRelayAndUpnp);

		return forcedUpdate && isRelayAndUpnp;
	}

	/**
	 * Throws IllegalStateException with no connected camera; a failed write is only logged.
	 */
	public void setInitialSettingState(int value ) {
		if( getHdcamNumber() == -1 ){
			throw new IllegalStateException("HD camera is not connected.");
		}
		boolean isSuccess = SecurityExtDeviceInfoUtility.setIntColumnByNumber( ModelInterface.getInstance().getAppContext().getContentResolver(), getHdcamNumber() , "initial_setting_state", value);

		if(!isSuccess) CameraLogger.error("[DB] Update error.");
	}

	/**
	 * Writes the camera-level fast_reconnect column that isFastReconnectEnabled reads, 1 for true
	 * and 0 for false.
	 */
	public void setFastReconnectDb(boolean flag) {
		try {
			SecurityExtDeviceInfoUtility.setIntColumnByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), getHdcamNumber(), "fast_reconnect" , flag ? 1 : 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * True when any registered camera's forwarding place is a USA area code (USA or C).
	 */
	public boolean hasUsaAreaHdcam() {
		try {
			ModelInterface mi = ModelInterface.getInstance();
			Context context = mi.getAppContext();
			ContentResolver contentResolver = context.getContentResolver();
			List<ExtDeviceInfoEntry> hdcamList = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind( contentResolver, 1, false);

			if(hdcamList == null) return false;

			for(ExtDeviceInfoEntry hdcam : hdcamList){
				if(isUsaAreaCode(hdcam.forwardingPlace)) return true;
			}
		}catch(SQLiteException e){
			e.printStackTrace();
		}catch (CursorIndexOutOfBoundsException e){
			e.printStackTrace();
			return false;
		}catch ( NullPointerException e ) {
			e.printStackTrace();
			return false;
		}catch ( IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * The kakin_remote_access_mode setting, 0 when unset or when one of the listed errors is
	 * caught.
	 */
	public int getRemoteAccessMode() {
		ModelInterface ml = ModelInterface.getInstance();
		int ret = 0;
		try {
			ret = SecuritySettingUtility.getInt( ml.getAppContext().getContentResolver(), "kakin_remote_access_mode", 0);
		} catch ( NumberFormatException e ) {
			e.printStackTrace();
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		} catch ( IllegalArgumentException e ) {
			e.printStackTrace();
		} catch ( SQLiteException e ) {
			e.printStackTrace();
		} catch ( CursorIndexOutOfBoundsException e ) {
			e.printStackTrace();
		}
		CameraLogger.debug("getRemoteAccessMode() flg=" + ret);
		return ret;
	}

	public void setBitrateState(final int val){
		bitrateState=val;
	}

	public void setMonitoringFlag(boolean flag) {
		this.monitoringFlag=flag;
	}

	/**
	 * Inputs to buildHashKey; the fields are concatenated as given, so a null field becomes the
	 * text "null".
	 */
	public static class HashParams {
		public String user;
		public String realm;
		public String nonce;
		public String method;
		public String uri;
	}

	/**
	 * Orders bases by name ignoring case with US rules; null names count as empty, and a null
	 * second argument sorts after the first.
	 */
	public static class NameComparator implements Comparator{
		public int compareByName( final BaseUnitData a ,final BaseUnitData b ){
			if(b==null){
				return -1;
			}
			String nameA=a.getName();
			String nameB=b.getName();
			if(nameB==null) nameB="";
			if(nameA==null) nameA="";
			return nameA.toLowerCase(Locale.US).compareTo(nameB.toLowerCase(Locale.US));

		}

		@Override
		public int compare(Object a, Object b) {
			return compareByName( (BaseUnitData)a, (BaseUnitData)b );
		}
	}

	/*
	 * Set-up and connection state kept for the HD camera screens: each value is stored by its setter
	 * and read back by its getter.
	 */
	private int actionStateValue = 0;
	private boolean baseFastReconnectValue = false;
	private boolean dhcpEnabledValue = false;
	private String dnsServer1Value = null;
	private String dnsServer2Value = null;
	private int encryptionTypeValue = 0;
	private boolean firmwareUpdatingValue = false;
	private String gatewayValue = null;
	private int initSetupStartTriggerTypeValue = 0;
	private String ipAddressValue = null;
	private boolean nonModeRegistrationValue = false;
	private boolean pendingNotifyValue = false;
	private JSONObject settingJsonValue = null;
	private int setupStepValue = 0;
	private String ssidValue = null;
	private String staticDns1Value = null;
	private String staticDns2Value = null;
	private String staticGatewayValue = null;
	private String staticIpAddressValue = null;
	private String staticSubnetMaskValue = null;
	private String subnetMaskValue = null;
	private boolean upnpCheckRequestedValue = false;
	private int usageModeValue = 0;
	private int vianaRetryNumValue = 0;
	private String wifiDns1Value = null;
	private String wifiDns2Value = null;
	private String wifiGatewayValue = null;
	private String wifiIpAddressValue = null;
	private String wifiNameValue = null;
	private String wifiSubnetMaskValue = null;

	public void setActionState(int value) {
		this.actionStateValue = value;
	}

	public int getActionState() {
		return this.actionStateValue;
	}

	public void setBaseFastReconnect(boolean value) {
		this.baseFastReconnectValue = value;
	}

	public boolean isBaseFastReconnect() {
		return this.baseFastReconnectValue;
	}

	public void setDhcpEnabled(boolean value) {
		this.dhcpEnabledValue = value;
	}

	public boolean isDhcpEnabled() {
		return this.dhcpEnabledValue;
	}

	public void setDnsServer1(String value) {
		this.dnsServer1Value = value;
	}

	public String getDnsServer1() {
		return this.dnsServer1Value;
	}

	public void setDnsServer2(String value) {
		this.dnsServer2Value = value;
	}

	public String getDnsServer2() {
		return this.dnsServer2Value;
	}

	public void setEncryptionType(int value) {
		this.encryptionTypeValue = value;
	}

	public int getEncryptionType() {
		return this.encryptionTypeValue;
	}

	public void setFirmwareUpdating(boolean value) {
		this.firmwareUpdatingValue = value;
	}

	public boolean isFirmwareUpdating() {
		return this.firmwareUpdatingValue;
	}

	public void setGateway(String value) {
		this.gatewayValue = value;
	}

	public String getGateway() {
		return this.gatewayValue;
	}

	public void setInitSetupStartTriggerType(int value) {
		this.initSetupStartTriggerTypeValue = value;
	}

	public int getInitSetupStartTriggerType() {
		return this.initSetupStartTriggerTypeValue;
	}

	public void setIpAddress(String value) {
		this.ipAddressValue = value;
	}

	public String getIpAddress() {
		return this.ipAddressValue;
	}

	public void setNonModeRegistration(boolean value) {
		this.nonModeRegistrationValue = value;
	}

	public boolean isNonModeRegistration() {
		return this.nonModeRegistrationValue;
	}

	public void setPendingNotify(boolean value) {
		this.pendingNotifyValue = value;
	}

	public boolean hasPendingNotify() {
		return this.pendingNotifyValue;
	}

	public void setSettingJson(JSONObject value) {
		this.settingJsonValue = value;
	}

	public JSONObject getSettingJson() {
		return this.settingJsonValue;
	}

	public void setSetupStep(int value) {
		this.setupStepValue = value;
	}

	public int getSetupStep() {
		return this.setupStepValue;
	}

	public void setSsid(String value) {
		this.ssidValue = value;
	}

	public String getSsid() {
		return this.ssidValue;
	}

	public void setStaticDns1(String value) {
		this.staticDns1Value = value;
	}

	public String getStaticDns1() {
		return this.staticDns1Value;
	}

	public void setStaticDns2(String value) {
		this.staticDns2Value = value;
	}

	public String getStaticDns2() {
		return this.staticDns2Value;
	}

	public void setStaticGateway(String value) {
		this.staticGatewayValue = value;
	}

	public String getStaticGateway() {
		return this.staticGatewayValue;
	}

	public void setStaticIpAddress(String value) {
		this.staticIpAddressValue = value;
	}

	public String getStaticIpAddress() {
		return this.staticIpAddressValue;
	}

	public void setStaticSubnetMask(String value) {
		this.staticSubnetMaskValue = value;
	}

	public String getStaticSubnetMask() {
		return this.staticSubnetMaskValue;
	}

	public void setSubnetMask(String value) {
		this.subnetMaskValue = value;
	}

	public String getSubnetMask() {
		return this.subnetMaskValue;
	}

	public void setUpnpCheckRequested(boolean value) {
		this.upnpCheckRequestedValue = value;
	}

	public boolean isUpnpCheckRequested() {
		return this.upnpCheckRequestedValue;
	}

	public void setUsageMode(int value) {
		this.usageModeValue = value;
	}

	public int getUsageMode() {
		return this.usageModeValue;
	}

	public void setVianaRetryNum(int value) {
		this.vianaRetryNumValue = value;
	}

	public int getVianaRetryNum() {
		return this.vianaRetryNumValue;
	}

	public void setWifiDns1(String value) {
		this.wifiDns1Value = value;
	}

	public String getWifiDns1() {
		return this.wifiDns1Value;
	}

	public void setWifiDns2(String value) {
		this.wifiDns2Value = value;
	}

	public String getWifiDns2() {
		return this.wifiDns2Value;
	}

	public void setWifiGateway(String value) {
		this.wifiGatewayValue = value;
	}

	public String getWifiGateway() {
		return this.wifiGatewayValue;
	}

	public void setWifiIpAddress(String value) {
		this.wifiIpAddressValue = value;
	}

	public String getWifiIpAddress() {
		return this.wifiIpAddressValue;
	}

	public void setWifiName(String value) {
		this.wifiNameValue = value;
	}

	public String getWifiName() {
		return this.wifiNameValue;
	}

	public void setWifiSubnetMask(String value) {
		this.wifiSubnetMaskValue = value;
	}

	public String getWifiSubnetMask() {
		return this.wifiSubnetMaskValue;
	}

	private int hdcamConnectModeValue = 0;

	public void setHdcamConnectMode(int value) {
		this.hdcamConnectModeValue = value;
	}

	public int getHdcamConnectMode() {
		return this.hdcamConnectModeValue;
	}

	private boolean hubRegisteredValue = false;

	public void setHubRegistered(boolean value) {
		this.hubRegisteredValue = value;
	}

	public boolean isHubRegistered() {
		return this.hubRegisteredValue;
	}

	private boolean intermFlagValue = false;

	public void setIntermFlag(boolean value) {
		this.intermFlagValue = value;
	}

	public boolean isIntermFlag() {
		return this.intermFlagValue;
	}

	private int selectedHdcamIdValue = 0;

	public void setSelectedHdcamId(int value) {
		this.selectedHdcamIdValue = value;
	}

	public int getSelectedHdcamId() {
		return this.selectedHdcamIdValue;
	}

	private boolean stopHomeInValue = false;

	public void setStopHomeIn(boolean value) {
		this.stopHomeInValue = value;
	}

	public boolean isStopHomeIn() {
		return this.stopHomeInValue;
	}

	private int upnpSearchCountValue = 0;

	public void setUpnpSearchCount(int value) {
		this.upnpSearchCountValue = value;
	}

	public int getUpnpSearchCount() {
		return this.upnpSearchCountValue;
	}

	private List<String> foundSsidsValue = null;

	public void setFoundSsids(List<String> value) {
		this.foundSsidsValue = value;
	}

	public List<String> getFoundSsids() {
		return this.foundSsidsValue;
	}

	/** The Wi-Fi password the set-up connects with (to the network getSsid names). */
	private String wifiPasswordValue = null;

	public void setWifiPassword(String value) {
		this.wifiPasswordValue = value;
	}

	/**
	 * Returns the Wi-Fi password stored by setWifiPassword or setPassword.
	 */
	public String getPassword() {
		return this.wifiPasswordValue;
	}

	// ---- state and names the callers use (joined to the members above where one stands) ----
	private boolean hubListMode = false;
	private boolean needsRefresh = false;
	private boolean hmdectRunning = false;
	private boolean baseChanging = false;
	private boolean armModeLoaded = false;
	private Object armStatus = null;
	private boolean initialState = false;
	private boolean phoneRegistered = false;
	private int startMode = 0;
	private int houseMode = 0;
	private int removedBaseNumber = -1;
	private int lmsErrorCode = 0;
	private boolean hdcamLocked = false;
	private boolean hdcamConnected = false;
	private boolean vianaInitRequired = false;
	private int streamRateMode = 0;
	private long lastRequestTime = 0L;
	private boolean longRequest = false;
	private int connectResult = 0;
	private boolean apInfoLoaded = false;
	private boolean baseUnitDhcp = true;
	private String baseMacAddress = "";
	private boolean setupCompleted = false;
	private boolean restartPending = false;
	private boolean restartOnExit = false;
	private String pendingAction = null;
	private CameraStatusInfo cameraListener = null;
	private boolean pendingReset = false;
	private boolean errorDialogShowing = false;
	private boolean topViewFlag = false;
	private boolean cbFlag = false;
	private boolean backgroundFlag = false;
	private boolean deregistrationMode = false;
	private long lastUserOperationTime = 0L;
	private int connectingNumber = -1;
	private JSONObject loginRequest = null;
	private boolean vianaConnectCanceled = false;
	private int exitReason = 0;
	private int eventState = 0;
	private boolean returnToTop = false;
	private int cameraState = 0;
	private boolean recordingActive = false;
	private boolean updateInProgress = false;
	private int limitTimer = 0;
	private boolean searchApCanceled = false;
	private boolean portInputSet = false;
	private boolean setupEntryFlag = false;
	private int balloonCount = 0;
	private int addDeviceState = 0;
	private int searchState = 0;
	private boolean awaitingSetup = false;
	private boolean setupComplete = false;
	private boolean ipConfigured = false;
	private String deviceMac = "";
	private String cameraName = "";
	private String cameraMac = "";
	private String cameraSerial = "";
	private String cameraPin = "";
	private List<?> foundCameraList = null;
	private List<?> foundCameraHistory = null;
	private boolean apInfoNotified = false;
	private int lastErrorCode = 0;

	public boolean isHubListMode() {
		return this.hubListMode;
	}

	public void setNeedsRefresh(boolean flag) {
		this.needsRefresh = flag;
	}

	public void setHmdectRunning(boolean flag) {
		this.hmdectRunning = flag;
	}

	public void setBaseChanging(boolean flag) {
		this.baseChanging = flag;
	}

	public void setArmModeLoaded(boolean flag) {
		this.armModeLoaded = flag;
	}

	public void setArmStatus(Object status) {
		this.armStatus = status;
	}

	/**
	 * Mirrors the flag into ModelInterface's initial state as well as the local field.
	 */
	public void setInitialState(boolean flag) {
		this.initialState = flag;
		ModelInterface.getInstance().setInitial(flag);
	}

	public void setPhoneRegistered(boolean flag) {
		this.phoneRegistered = flag;
	}

	public void setStartMode(int mode) {
		this.startMode = mode;
	}

	public void setHouseMode(int mode) {
		this.houseMode = mode;
	}

	public void setSelectedCamera(int hdcamNum) {
		setSelectedHdcamId(hdcamNum);
	}

	public void selectNextBase() {
		selectFirstBaseByName();
	}

	/** The base being deregistered is the one the user selected. */
	public int getDeregisteringBaseNumber() {
		return getUserSelectedBaseNumber();
	}

	public void setRemovedBaseNumber(int baseNumber) {
		this.removedBaseNumber = baseNumber;
	}

	/**
	 * Full reset through clearHdcamInfo (base record, action rows, multi-hub flag, caches);
	 * removeBaseSettings below resets the base record only.
	 */
	public void removeBaseInfo(int baseNumber) {
		clearHdcamInfo(baseNumber);
	}

	public void removeBaseSettings(int baseNumber) {
		SecurityBaseInfoDao.setDefaultBaseInfo(ModelInterface.getInstance().getAppContext().getContentResolver(), baseNumber);
	}

	/**
	 * Drops the camera number, tells the connection manager and clears the streaming flag.
	 */
	public void clearConnectedHdcams() {
		clearHdcamConnection();
		setHdcamStreaming(false);
	}

	/**
	 * Clears retry state and both remote address fields; the camera number is kept.
	 */
	public void clearConnectionInfo() {
		resetRetryNumber();
		resetRetryCounter();
		setRemoteAddressField(null);
		setRemoteAddressBackupField(null);
	}

	/**
	 * True while hdcamNumber is not -1.
	 */
	public boolean isCameraConnected() {
		return getHdcamNumber() != -1;
	}

	public int getBaseConnectType() {
		return this.connectType;
	}

	/**
	 * True when a hub is marked registered and no set-up is in progress.
	 */
	public boolean isHomeReady() {
		return isHubRegistered() && !isSetupInProgress();
	}

	public int getRegistrationMode() {
		return getHdcamConnectMode();
	}

	public void setLmsErrorCode(int code) {
		this.lmsErrorCode = code;
	}

	public void setSearchCount(int count) {
		setUpnpSearchCount(count);
	}

	public int getSearchRetryCount() {
		return getUpnpSearchCount();
	}

	public void resetSearchRetry() {
		setUpnpSearchCount(0);
	}

	public DeviceInfo getSelectedDevice() {
		return getUpnpHandler();
	}

	public UpnpDeviceSearch getUpnpDeviceSearch() {
		return getRelayHandler();
	}

	/**
	 * True when the all-records count is positive but getHdcamCount finds none.
	 */
	public boolean hasPendingHdcam() {
		return hasAnyHdcam() && !hasHdcamRegistered();
	}

	public boolean hasInterimHdcam() {
		return hasPendingHdcam();
	}

	public void markConnectedHdcam(int baseNumber) {
		setCurrentConnectedBaseNumber(baseNumber);
	}

	public CameraStatusInfo getCameraStatusInfo() {
		return getListener();
	}

	public void clearHdcamCache() {
		clearCaches();
	}

	public void clearAllSettings() {
		clearAllCaches();
		clearExtrasAndJson();
	}

	/**
	 * Keeps the new base number and applies the auto-launch rule between the two bases.
	 */
	public void saveLastBase(int userSelectedBaseNumber, int baseNumber) {
		this.selectedBaseNumber = baseNumber;
		setAutoLaunchForL(userSelectedBaseNumber, baseNumber);
	}

	public boolean isForeground() {
		return isAppInForeground();
	}

	public int getCurrentDeviceId() {
		return getHdcamNumber();
	}

	public void setConnectResult(int result) {
		this.connectResult = result;
	}

	public JSONObject getConnectParam() {
		return getPendingJson();
	}

	public boolean isHdcamConnectFlag() {
		return this.isConnectedFlag;
	}

	public void setHdcamLocked(boolean flag) {
		this.hdcamLocked = flag;
	}

	/**
	 * Sets the local flag and the connection manager's state together.
	 */
	public void setHdcamConnected(boolean flag) {
		this.hdcamConnected = flag;
		HdcamConnectionManager.getInstance().setConnected(flag);
	}

	public int getConnectionMode() {
		return getHdcamConnectMode();
	}

	public int getConnectMode() {
		return getHdcamConnectMode();
	}

	/**
	 * Stamps the request time; markLongRequest does the same with the long flag set.
	 */
	public void markRequest() {
		this.lastRequestTime = System.currentTimeMillis();
		this.longRequest = false;
	}

	public void markLongRequest() {
		this.lastRequestTime = System.currentTimeMillis();
		this.longRequest = true;
	}

	public void setStreamRateMode(int mode) {
		this.streamRateMode = mode;
	}

	public void setVianaInitRequired(boolean flag) {
		this.vianaInitRequired = flag;
	}

	/**
	 * Passes localPorts as the LAN set and remotePorts as the WAN set, so the argument order
	 * differs from updateHdcamNetwork's.
	 */
	public void setBaseConnectionInfo(String remoteAddr, int[] remotePorts, int[] localPorts) {
		updateHdcamNetwork(remoteAddr, localPorts, remotePorts);
	}

	/**
	 * The selected base's record, or null when the read throws.
	 */
	private BaseInfoEntry getSelectedBaseInfoEntry() {
		try {
			return SecurityBaseInfoDao.getSecurityBaseInfo(ModelInterface.getInstance().getAppContext().getContentResolver(), getSelectedBaseNumber());
		} catch ( Exception e ) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * "" when the base record can't be read.
	 */
	public String getBaseRemoteAddress() {
		BaseInfoEntry base = getSelectedBaseInfoEntry();
		return base == null ? "" : base.remoteAddress;
	}

	/**
	 * {0, 0, 0} when the base record can't be read.
	 */
	public int[] getBaseRemotePorts() {
		BaseInfoEntry base = getSelectedBaseInfoEntry();
		if (base == null) return new int[]{ 0, 0, 0 };
		return new int[]{ base.remotePort1, base.remotePort2, base.remotePort3 };
	}

	public int[] getBaseLocalPorts() {
		BaseInfoEntry base = getSelectedBaseInfoEntry();
		if (base == null) return new int[]{ 0, 0, 0 };
		return new int[]{ base.localPort1, base.localPort2, base.localPort3 };
	}

	/**
	 * {0, 0, 0} when no camera is connected.
	 */
	public int[] getHdcamRemotePorts() {
		ExtDeviceInfoEntry hdcam = getSelectedHdcamRecord();
		if (hdcam == null) return new int[]{ 0, 0, 0 };
		return new int[]{ hdcam.remotePort1, hdcam.remotePort2, hdcam.remotePort3 };
	}

	public int[] getHdcamLocalPorts() {
		ExtDeviceInfoEntry hdcam = getSelectedHdcamRecord();
		if (hdcam == null) return new int[]{ 0, 0, 0 };
		return new int[]{ hdcam.localPort1, hdcam.localPort2, hdcam.localPort3 };
	}

	public int getBaseMtuType() {
		return getMtuSetting();
	}

	public int getBaseAreaCode() {
		return getForwardingPlaceValue();
	}

	public int getHdcamAreaCode(int hdcamNum) {
		return getForwardingPlace(hdcamNum);
	}

	/**
	 * Reads fastReconnect from the connected camera's record object; false with no connected
	 * camera.
	 */
	public boolean isHdcamFastReconnect() {
		ExtDeviceInfoEntry hdcam = getSelectedHdcamRecord();
		return hdcam != null && hdcam.fastReconnect == 1;
	}

	public boolean matchesSsid(int hdcamNum, String ssid) {
		return isViaSsid(hdcamNum, ssid);
	}

	public List<String> getHomeSsidList(int hdcamNum) {
		return getViaSsidList(hdcamNum);
	}

	public List<String> getSearchSsids(int hdcamNum) {
		return getViaSsidList(hdcamNum);
	}

	public void disconnectHdcam() {
		clearHdcamConnection();
	}

	public void deleteHdcam(int hdcamNum) {
		clearHdcamDb(hdcamNum);
	}

	public void clearSelectedHdcam() {
		clearHdcamConnection();
	}

	public void clearHdcamNumber() {
		clearHdcamConnection();
	}

	public void resetHdcamSession() {
		clearHdcamConnection();
		resetRetryNumber();
		resetRetryCounter();
	}

	public void resetHdcamState() {
		setHdcamStreaming(false);
		setHdcamReconnecting(false);
		clearHdcamConnection();
	}

	public void resetHdcamConnectInfo() {
		resetRetryNumber();
		setPendingJson(null);
	}

	public void resetHdcamLoginState() {
		setLoginRequired(false);
		this.loginRequest = null;
	}

	public ExtDeviceInfoEntry getSelectedBaseStation() {
		return getSelectedHdcamRecord();
	}

	public ExtDeviceInfoEntry getBaseStation() {
		return getSelectedHdcamRecord();
	}

	public ExtDeviceInfoEntry getBaseStationRecord() {
		return getSelectedHdcamRecord();
	}

	public ExtDeviceInfoEntry getSelectedCamera() {
		return getSelectedHdcamRecord();
	}

	/**
	 * Connects to the record's number; a null record leaves the current number unchanged.
	 */
	public void setSelectedHdcamRecord(ExtDeviceInfoEntry record) {
		if (record != null) this.hdcamNumber = record.number;
	}

	public boolean saveBaseStationRecord(ExtDeviceInfoEntry record) {
		return updateHdcamRecord(record);
	}

	public boolean saveStationRecord(ExtDeviceInfoEntry record) {
		return updateHdcamRecord(record);
	}

	public String getBaseSsid() {
		return getSsid();
	}

	public String getStaticDns() {
		return getStaticDns1();
	}

	/**
	 * True when DHCP is marked off.
	 */
	public boolean isStaticAddress() {
		return !isDhcpEnabled();
	}

	public String getSoftApIp() {
		return getWifiIpAddress();
	}

	public String getSoftApGateway() {
		return getWifiGateway();
	}

	public String getSoftApSubnet() {
		return getWifiSubnetMask();
	}

	public String getSoftApDns() {
		return getWifiDns1();
	}

	public void setPhoneSsid(String ssid) {
		setWifiName(ssid);
	}

	// The phone's own Wi-Fi (security type 0-3 and network id), noted before the set-up switches networks.
	private int phoneSecurityType = 0;
	private int phoneNetworkId = -1;

	public void setPhoneSecurityType(int type) {
		this.phoneSecurityType = type;
	}

	public void setPhoneNetworkId(int networkId) {
		this.phoneNetworkId = networkId;
	}

	public void setPhoneIpAddress(String value) {
		setWifiIpAddress(value);
	}

	public void setPhoneGateway(String value) {
		setWifiGateway(value);
	}

	public void setPhoneDns1(String value) {
		setWifiDns1(value);
	}

	public void setPhoneDns2(String value) {
		setWifiDns2(value);
	}

	/**
	 * Stored inverted: a static address means DHCP off.
	 */
	public void setPhoneStaticIp(boolean isStatic) {
		setDhcpEnabled(!isStatic);
	}

	public void setDns1(String value) {
		setDnsServer1(value);
	}

	public void setDns2(String value) {
		setDnsServer2(value);
	}

	public void setIpConfigured(boolean flag) {
		this.ipConfigured = flag;
	}

	@SuppressWarnings("unchecked")
	public void setFoundDevices(List<DeviceInfo> devices) {
		setUpnpDevices(devices);
	}

	public void clearSearchResult() {
		setFoundSsids(null);
		setUpnpDevices(null);
	}

	public boolean hasBaseUnit() {
		return isHubRegistered();
	}

	/**
	 * Registers the camera whose MAC address setHdcamMacAddress stored, with no VIANA ID and
	 * version 0; returns its number, or -1.
	 */
	public int allocateHdcamNumber() {
		return registerHdcam(getHdcamMacAddress(), null, 0);
	}

	public void setApInfoLoaded(boolean flag) {
		this.apInfoLoaded = flag;
	}

	public void setBaseUnitDhcp(boolean flag) {
		this.baseUnitDhcp = flag;
	}

	public void setBaseMacAddress(String mac) {
		this.baseMacAddress = mac;
	}

	public void setBaseForwardingPlace(int hdcamNum, int place) {
		saveForwardingPlace(hdcamNum, place);
	}

	public int getRegisteredCount() {
		return getHdcamCount();
	}

	public void setDefaultForwarding(int place) {
		setForwardingPlace(place);
	}

	public void setSetupCompleted(boolean flag) {
		this.setupCompleted = flag;
	}

	public void setSetupComplete(boolean flag) {
		setSetupCompleted(flag);
	}

	public void resetSetupPhase() {
		setSetupStep(0);
	}

	public int getSetupTriggerType() {
		return getInitSetupStartTriggerType();
	}

	public void setSetupTrigger(int type) {
		setInitSetupStartTriggerType(type);
	}

	public int getSetupStepCount() {
		return getSetupStep();
	}

	public int getSetupState() {
		return getSetupStep();
	}

	public List<String> getFoundBaseList() {
		return getFoundSsids();
	}

	public DeviceInfo findDevice(String filter) {
		return relayHandler.findDevice(filter);
	}

	public DeviceInfo findCamerasByModel(String filter) {
		return findDevice(filter);
	}

	/**
	 * True when no UPnP check was requested.
	 */
	public boolean isSearchSkipped() {
		return !isUpnpCheckRequested();
	}

	public boolean searchDescriptor(String descriptor, int timeout) {
		return searchUpnpDeviceList(descriptor, timeout);
	}

	public boolean searchDevices(List<String> targets, UpnpDeviceSearch.SearchCallback callback) {
		return addUpnpDeviceList(targets, callback);
	}

	public void setRestartPending(boolean flag) {
		this.restartPending = flag;
	}

	public void setRestartOnExit(boolean flag) {
		this.restartOnExit = flag;
	}

	public int getStringResId(int id) {
		return getRegionStringId(id);
	}

	public void setPendingAction(String action) {
		this.pendingAction = action;
	}

	/**
	 * Keeps the listener in both cameraListener and listener, the slot getListener reads.
	 */
	public void setCameraListener(CameraStatusInfo listener) {
		this.cameraListener = listener;
		setListener(listener);
	}

	public void setPendingReset(boolean flag) {
		this.pendingReset = flag;
	}

	public boolean shouldOpenSecurityTop() {
		return isHubRegistered() && !isStopHomeIn();
	}

	public void setErrorDialogShowing(boolean flag) {
		this.errorDialogShowing = flag;
	}

	public void setTopViewFlag(boolean flag) {
		this.topViewFlag = flag;
	}

	public void setCbFlag(boolean flag) {
		this.cbFlag = flag;
	}

	public void setBackgroundFlag(boolean flag) {
		this.backgroundFlag = flag;
	}

	public void setDeregistrationMode(boolean flag) {
		this.deregistrationMode = flag;
	}

	/**
	 * Stamps the time and, when non-operation checking is enabled, restarts the countdown;
	 * startNonOperationTimer itself clears any running one too.
	 */
	public void notifyUserOperation() {
		this.lastUserOperationTime = System.currentTimeMillis();
		if (this.isNonOperationEnabled) {
			clearNonOperationTimer();
			startNonOperationTimer();
		}
	}

	/**
	 * Also sets hdcamNumber, so the camera being connected counts as connected from here on.
	 */
	public void setConnectingNumber(int hdcamNum) {
		this.connectingNumber = hdcamNum;
		this.hdcamNumber = hdcamNum;
	}

	public void setLoginRequest(JSONObject request) {
		this.loginRequest = request;
	}

	public void setVianaConnectCanceled(boolean flag) {
		this.vianaConnectCanceled = flag;
	}

	public void setExitReason(int reason) {
		this.exitReason = reason;
	}

	public Integer getAreaCode() {
		return getCurrentHdcamArea();
	}

	/**
	 * The "cameraList" extra when it is a JSONObject, null otherwise.
	 */
	public JSONObject getCameraListCache() {
		Object cache = getExtra("cameraList");
		return (cache instanceof JSONObject) ? (JSONObject) cache : null;
	}

	public void setCameraList(JSONObject cameraList) {
		putExtra("cameraList", cameraList);
	}

	/**
	 * Registers by MAC address like registerHdcam, then stores ipAddress on the new or updated
	 * row; baseNumber is not used, the user-selected base is.
	 */
	public int registerInterimHdcam(String macAddress, String ipAddress, int baseNumber) {
		int number = registerHdcam(macAddress, null, 0);
		if (number != -1) {
			SecurityExtDeviceInfoUtility.setStringColumnByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), number, "ip_address", ipAddress);
		}
		return number;
	}

	/**
	 * Difference between the two record counts; each call runs two provider queries.
	 */
	public int getDirectRegisteredHdcamCount() {
		return getHdcamCountAll() - getHdcamCount();
	}

	public int getHubRegisteredHdcamCount() {
		return getHdcamCount();
	}

	public int getDirectRegisteredCount() {
		return getDirectRegisteredHdcamCount();
	}

	public int getHubRegisteredCount() {
		return getHubRegisteredHdcamCount();
	}

	public void setEventState(int state) {
		this.eventState = state;
	}

	public int getLastErrorCode() {
		return this.lastErrorCode;
	}

	public void setReturnToTop(boolean flag) {
		this.returnToTop = flag;
	}

	public void setCameraState(int state) {
		this.cameraState = state;
	}

	public void setRecordingActive(boolean flag) {
		this.recordingActive = flag;
	}

	/**
	 * Sets the local flag and the firmware updating state together.
	 */
	public void setUpdateInProgress(boolean flag) {
		this.updateInProgress = flag;
		setFirmwareUpdating(flag);
	}

	public void setLimitTimer(int value) {
		this.limitTimer = value;
	}

	public void setSearchApCanceled(boolean flag) {
		this.searchApCanceled = flag;
	}

	public void markPortInput() {
		this.portInputSet = true;
	}

	public void clearPortInput() {
		this.portInputSet = false;
	}

	public boolean isPortInputSet() {
		return this.portInputSet;
	}

	public void putSetting(String key, boolean value) {
		putExtra(key, value);
	}

	public void putFlag(String key, boolean value) {
		putExtra(key, value);
	}

	public Object load(String key) {
		return getExtra(key);
	}

	public Object getSettingValue(String key) {
		return getExtra(key);
	}

	public void setSetupEntryFlag(boolean flag) {
		this.setupEntryFlag = flag;
	}

	public void setBalloonCount(int count) {
		this.balloonCount = count;
	}

	public void setAddDeviceState(int state) {
		this.addDeviceState = state;
	}

	public void setSearchState(int state) {
		this.searchState = state;
	}

	public boolean isSetupActive() {
		return isSetupInProgress();
	}

	public void setAwaitingSetup(boolean flag) {
		this.awaitingSetup = flag;
	}

	public void setDeviceMac(String mac) {
		this.deviceMac = mac;
	}

	public void setCameraName(String name) {
		this.cameraName = name;
	}

	public void setCameraMac(String mac) {
		this.cameraMac = mac;
	}

	public void setCameraSerial(String serial) {
		this.cameraSerial = serial;
	}

	public void setCameraPin(String pin) {
		this.cameraPin = pin;
	}

	@SuppressWarnings("rawtypes")
	public void setFoundCameraList(List list) {
		this.foundCameraList = list;
	}

	@SuppressWarnings("rawtypes")
	public void setFoundCameraHistory(List list) {
		this.foundCameraHistory = list;
	}

	public void clearFoundCameras() {
		this.foundCameraList = null;
		this.foundCameraHistory = null;
	}

	public void setApInfoNotified(boolean flag) {
		this.apInfoNotified = flag;
	}

	public boolean openUrl(Context context, int id) {
		return openUrlByResId(context, id);
	}

	public int saveImage(Bitmap bitmap) {
		return saveHdcamThumbnail(bitmap);
	}

	/**
	 * Connect mode 1 counts as direct.
	 */
	public boolean isDirectMode() {
		return getHdcamConnectMode() == 1;
	}

	// ---- members other parts call ----
	private boolean gpsEnabled = false;

	public int getCurrentBaseNumber() {
		return ModelInterface.getInstance().getCurrentConnectedBaseNumber();
	}

	public int getHdcamBaseNumber() {
		return getUserSelectedBaseNumber();
	}

	public void deleteIntermHdcams() {
		deleteIntermRegisteredHdcams();
	}

	public boolean isHdcamForwardingEnabled() {
		return isHdcamPortForwardingSetting();
	}

	public void selectCamera(HdCameraData data) {
		setHdCameraData(data);
	}

	public boolean isBaseRegistered() {
		return ModelInterface.getInstance().getBaseInfoCount(true) > 0;
	}

	public boolean hasRegisteredDevice() {
		return hasHdcamRegistered();
	}

	public boolean hasHdCameras() {
		return hasHdcamRegistered();
	}

	public int getConnectType() {
		return this.connectType;
	}

	public void setConnectFlag(int flag) {
		setConnectTypeLog(flag);
	}

	/**
	 * Clears the set-up flag and step and forgets found cameras.
	 */
	public void resetHdcamSetup() {
		setSetupInProgress(false);
		setSetupStep(0);
		clearFoundCameras();
	}

	public void setGpsEnabled(boolean enabled) {
		this.gpsEnabled = enabled;
	}

	/** The HD cameras registered for remote access. */
	public List<ExtDeviceInfoEntry> getHdcamListForRemote() {
		return getHdcamList();
	}

	public static boolean isBs18CamInitial() {
		return getInstance().isInitialSetupState();
	}

	public void reSearchBaseUnit() {
		researchBase();
	}

	public int getNextViewItemAfterLogin2() {
		return getNextViewItemAfterLogin();
	}

	public void setPendingScreen(ScreenId screenId) {
		ViewManager.getInstance().setPendingScreen(screenId);
	}

	/** Paid when the user's plan is one of the cloud service's paid plans (the default plan matches none). */
	public boolean isPaidMember() {
		String planId = CloudManager.getInstance().getCurrentPayingPlan().getId();
		return planId != null && !planId.isEmpty();
	}

	/**
	 * A trial member of a paid plan. The cloud's user record keeps no trial state apart from its plan (PayingInfo
	 * names the plan and a paying state whose values nothing here gives), so the record must name a paid plan, as
	 * for isPaidMember.
	 */
	public boolean isPaidTrialMember() {
		return isPaidMember();
	}

	/** Whether the camera settings hide the time adjustment entry. */
	private boolean timeSettingHidden = false;

	public boolean isTimeSettingHidden() {
		return timeSettingHidden;
	}

	// Built on first use: the names are read from the application's resources.
	private LocationNames getLocationNames() {
		if (settingItemAdapter == null) settingItemAdapter = new LocationNames();
		return settingItemAdapter;
	}

	public List<Integer> getLocationCodes(boolean sorted) {
		return sorted ? getLocationNames().getSortedIndexes() : getLocationNames().getDisplayIndexes();
	}

	public String getLocationName(int locationNumber) {
		return getLocationNames().getName(locationNumber);
	}

	public void removeDevice(int hdcamNum) {
		clearHdcamDb(hdcamNum);
	}

	/** This phone's VIANA ID is stored. */
	public boolean hasVianaInfo() {
		String vianaId = getVianaIdCached();
		return vianaId != null && !vianaId.isEmpty();
	}

	public boolean hasMyDeviceVianaInfo() {
		return hasVianaInfo();
	}

	public boolean isVianaIdAcquired() {
		return hasVianaInfo();
	}

	public boolean hasRegisteredBaseStations() {
		return isBaseRegistered();
	}

	public void clearHdcamTemporaryData() {
		clearExtras();
	}

	public boolean isRegisteredHdcamExists() {
		return hasHdcamRegistered();
	}

	public void removeHdcam(int hdcamNum) {
		clearHdcamDb(hdcamNum);
	}

	public int getSelectedCameraNumber() {
		return getHdcamNumber();
	}

	/**
	 * True when a camera is connected and it is the one asked about.
	 */
	public boolean isHdcamConnected(int hdcamNum) {
		return isCameraConnected() && getHdcamNumber() == hdcamNum;
	}

	public Object getValue(String key) {
		return getExtra(key);
	}

	public void putValue(String key, Object value) {
		putExtra(key, value);
	}

	public int getSecurityType() {
		return getEncryptionType();
	}

	/** An open network (security type 0) takes no password. */
	public boolean isPasswordInputHidden() {
		return getEncryptionType() == 0;
	}

	public String getMacAddress() {
		return getHdcamMacAddress();
	}

	public void setPassword(String password) {
		setWifiPassword(password);
	}

	public void putProperty(String key, Object value) {
		putExtra(key, value);
	}

	/** The enabled functions of the selected base. */
	public int getEnableFunctions() {
		return getEnableFunctions(getSelectedBaseNumber());
	}

	public void setForwardingPlace(int hdcamNum, int place) {
		saveForwardingPlace(hdcamNum, place);
	}

	public void clearPendingState() {
		setPendingState(false);
	}

	/** The selected camera is reached directly: it is registered and the connection mode is direct. */
	public boolean isLocalConnection(int hdcamNumber) {
		return getHdcamRecord(hdcamNumber) != null && isDirectMode();
	}

	/** The decode success check belongs to relay connections of type 1 (see startRelayLimitTimer). */
	public boolean isDecodeCheckEnabled() {
		return HdcamConnectionManager.getInstance().getConnectionType() == 1;
	}

	/** The package whose notification settings the error dialog opens (this app). */
	public String getNotificationTarget() {
		return ModelInterface.getInstance().getAppContext().getPackageName();
	}

	// ---- members the HNC800 screens call ----
	private boolean autoConnect = false;

	public void setAutoConnect(boolean flag) {
		this.autoConnect = flag;
	}

	/** A camera still in interim registration has initial setting state 3 (deleteIntermRegisteredHdcams). */
	public boolean isHdcamIntermRegistration(int hdcamNum) {
		ExtDeviceInfoEntry record = getHdcamRecord(hdcamNum);
		return record != null && record.initialSettingState == 3;
	}

	/** The camera's own VIANA ID and certificate are stored (saved from its VIANA info reply). */
	public boolean isExchangeViana(int hdcamNum) {
		ExtDeviceInfoEntry record = getHdcamRecord(hdcamNum);
		return record != null && record.vianaId != null && !record.vianaId.isEmpty();
	}

	/** The camera hangs under a hub whose VIANA ID is stored, so the hub exchanged it. */
	public boolean isExchangeVianaByHub(int hdcamNum) {
		ExtDeviceInfoEntry record = getHdcamRecord(hdcamNum);
		// A record linked to no hub (negative base number) has no hub VIANA ID to look up.
		if (record == null || record.baseNumber < 0) return false;
		BaseInfoEntry base = SecurityBaseInfoDao.getSecurityBaseInfo(ModelInterface.getInstance().getAppContext().getContentResolver(), record.baseNumber);
		return base != null && base.vianaId != null && !base.vianaId.isEmpty();
	}

	private int vianaInfoExchangedNumber = -1;

	/** Set on SUCCESS_EXCHANGE_VIANA_INFO for the connected camera. */
	public void setVianaInfoExchanged(int hdcamNum) {
		this.vianaInfoExchangedNumber = hdcamNum;
	}

	/**
	 * True unless this camera was marked by setVianaInfoExchanged or its record already holds a
	 * VIANA ID.
	 */
	public boolean isNeedExchangeVianaInfo(int hdcamNum) {
		return hdcamNum != vianaInfoExchangedNumber && !isExchangeViana(hdcamNum);
	}

	/** Sends the HD camera notify request with this code (10012: the registration wait timed out). */
	public void notifyEvent(int code) {
		// A failed request is only printed, so callers get no sign of it.
		try {
			HdcamRequestManager.getInstance().sendCommand(code);
		} catch (HdcamRequestManager.HdcamRequestException e) {
			e.printStackTrace();
		}
	}

	/** The base is reached over VIANA: it becomes the connected base and monitoring starts. */
	public void startMonitoring(int baseNumber) {
		setCurrentConnectedBaseNumber(baseNumber);
		setMonitoringFlag(true);
	}

	/**
	 * The app is not in front: with screenUnlocked the user must also be present (screen on, keyguard
	 * off), otherwise only the foreground process check counts.
	 */
	public boolean isRunningInBackground(boolean screenUnlocked) {
		if (screenUnlocked) {
			return !com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper.getInstance().isUserPresent(null);
		}
		return !isAppInForeground();
	}

	/** Resets the stream controller before a playback starts. */
	public void prepareStreaming() {
		HdcamConnectionManager.getInstance().prepareStream();
	}

	/** Drops what was kept for the connected camera (its thumbnail). */
	public void clearHdcamAssets(int hdcamNum) {
		ExtDeviceInfoEntry record = getHdcamRecord(hdcamNum);
		if (record != null) {
			deleteThumbnail(record.macAddress);
		}
	}

	/** The phone's network state as the network controller keeps it (2, 3 and 5 are connected). */
	public int getNetworkState() {
		return com.zennolor.jp.apcpbdhdcam.security.network.NetworkController.getInstance().getNetworkState();
	}

	/** The UDP reachability check tests the outside path; inside the home it is skipped. */
	public boolean isUdpCheckSkipped() {
		return isInsideHome();
	}

	/** Initial setting not finished: requests then go over HTTPS, as during the first set-up. */
	public boolean isSecureMode() {
		return getHdcamInitialSettingState() < 2;
	}

	/** Connect types 4 and 5 are the in-home ones (as in the security side's NetworkController). */
	public boolean isInsideHome() {
		return connectType == 4 || connectType == 5;
	}

	/** The house's relay and STUN servers, as the hub hands them for remote camera connections (empty until then). */
	private String relayServer = "";
	private int relayPort = 0;
	private String relayUser = "";
	private String relayPassword = "";
	private String relayDomain = "";
	private String stunServer = "";
	private int stunPort = 0;

	public String getRelayServer() {
		return relayServer;
	}

	public int getRelayPort() {
		return relayPort;
	}

	public String getRelayUser() {
		return relayUser;
	}

	public String getRelayPassword() {
		return relayPassword;
	}

	public String getRelayDomain() {
		return relayDomain;
	}

	public String getStunServer() {
		return stunServer;
	}

	public int getStunPort() {
		return stunPort;
	}
}
