package com.zennolor.jp.apcpbdhdcam.model;

import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;
import com.zennolor.jp.apcpbdhdcam.middle.TransferHttpClient;
import com.zennolor.jp.apcpbdhdcam.model.db.Area;
import com.zennolor.jp.apcpbdhdcam.model.db.BaseInfoSetting;
import com.zennolor.jp.apcpbdhdcam.model.db.CallLog;
import com.zennolor.jp.apcpbdhdcam.model.db.TemporaryContacts;
import com.zennolor.jp.apcpbdhdcam.model.db.WirelessAp;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.GalleryHandler;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_AndroidSystem;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_AndroidSystemListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Timer;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_TimerListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TERMINAL_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.TRANSACTION_STATE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.WirelessApData;
import com.zennolor.jp.apcpbdhdcam.notify.NotificationReceiver;
import com.zennolor.jp.apcpbdhdcam.notify.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.DeviceSearcher;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * データ連携層のインターフェースクラスです。<br>
 * 表示・操作層から呼び出され、Androidコンポーネントや中間層のインターフェースのとなります。
 */
public class ModelInterface implements
		IDownloaderClient,
		OnWriteContactListener,
		IF_AndroidSystemListener,
		IF_TimerListener,
		NotifyListener {

	/**
	 * Tag for this class's android.util.Log output. The catch blocks in playTone log under their
	 * own method-specific tags instead, and the CameraLogger calls do not use it.
	 */
	public final static String TAG = "Hmdect_Model";

// --------------------------------------------------------------------------
// public 変数
// --------------------------------------------------------------------------
	/** Timerのインターバル：40003 接続タイムアウトタイマー */
	public static final int HDCAM18_CONNECT_BT_TIMER             =    180 * 1000;
	/** Timerのインターバル：40003 スキャンタイムアウトタイマー */
	public static final int HDCAM18_SCAN_BT_TIMER                =     30 * 1000;
	/**
	 * Both values are 3 × 60 × 1000 = 180,000 ms, which is three minutes. createTimerMap registers
	 * the same figure for TIMER_TYPE.NOTIFY_AP_INFO_TIMER as its own literal, so changing this
	 * constant does not change that timer.
	 */
	public static final int NOTIFY_AP_INFO_TIMER                 =   3 * 60 * 1000;
	public static final int SOFTAP_SCAN_TIMER                    =   3 * 60 * 1000;
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, or 30 minutes. createTimerMap registers the same figure
	 * separately for TIMER_TYPE.SETTING_WAIT_FW_END. The HDCAM constant on the next line is half
	 * of it, 900,000 ms.
	 */
	public static final int SETTING_WAIT_FW_END                  =  30 * 60 * 1000;
	public static final int HDCAM_SETTING_WAIT_FW_END            =  15 * 60 * 1000;
	/**
	 * Marker text for a ringtone URI. When playTone gets a ringer URI whose string form equals
	 * this value, it starts the vibrator and returns before any MediaPlayer is created, so the
	 * ring is silent but still vibrates.
	 */
	public static final String RINGTONE_SILENT = "TGDECT_SPECIAL_STRING_SLT";
	public static final int DB_HOLD = 0;
	public static final int DB_DISCONNECT = 1;

// --------------------------------------------------------------------------
// private 変数
// --------------------------------------------------------------------------
	/**
	 * Android演算処理層のインターフェース
	 */
	private IF_AndroidSystem mIfAndroidSystem;
	/**
	 * 電話帳情報
	 */
	private IF_Contacts mIfContacts;
	/**
	 * Call Logs table value
	 */
	private CallLog mCallLog = new CallLog();

	/**
	 * Base Information Setting 取得・設定・更新用インスタンス
	 */
	private BaseInfoSetting mBaseInfoSetting = new BaseInfoSetting();
	/**
	 * Slot for the base chosen for registration. changeSelectBase writes it only when
	 * CallInterface reports REG_INIT right after registBaseUnit, and getBaseNumberToRegist reads
	 * it back.
	 */
	private int m_iBaseNumberToRegist = 0;
	/**
	 * Base targeted by the next connection. changeSelectBase and the firmware transfer methods
	 * look up its BaseInfo, and clearChangeBaseVariable resets it to 0.
	 */
	private int m_iBaseNumberToConnect = 0;

	/**
	 * In-memory flags for the base-change flow. clearChangeBaseVariable resets all three to false
	 * together, and startSearchBaseUnitFromMacaddress raises the MAC-search flag before it starts
	 * searching.
	 */
	private boolean m_bIsExecutedSearchFromMacAddr = false;
	private boolean m_bIsUiChangeBase = false;
	private boolean m_bIsBaseInfoOnRegistering = false;

	/**
	 * Wireless AP Information Setting 取得・設定・更新用インスタンス
	 */
	private WirelessAp mWirelessAp = new WirelessAp();

	// Android層からもらうとき用一時保管
	WirelessApData m_apDataForAddList = null;

	/**
	 * Receivers of the events this class passes on. addOtherEventListener skips any listener equal
	 * to one already present, so each distinct listener gets each event once. Every loop over the
	 * list runs on the caller's thread without a lock.
	 */
	private List<OtherEventListener> mOtherListeners = new ArrayList<OtherEventListener>();

	/**
	 * Shared random source. Only setBaseUnitDataManually draws from it, to pick the accept flag.
	 */
	private static final Random RANDOM = new Random();

	/** 暫定対応。  */
	private String mDialNumber = "";

	/**
	 * Last state reported through telephoneStateChanged. It starts at IDLE, and a report equal to
	 * the stored state is dropped before any listener hears of it.
	 */
	private TELEPHONE_STATE mTelephoneState = TELEPHONE_STATE.IDLE;

	/**
	 * 共通情報
	 */
	private Area mArea = new Area();
	/**
	 * Both firmware fields start as null, but clearModelInterfaceInfo sets them to empty strings,
	 * so callers can see either form for "none".
	 */
	private String mFirmwareVersion;
	private String mBaseFirmwareFile = null;
	/**
	 * Created during construction, so it is bound to the looper of the thread that first calls
	 * getInstance, and runnables posted to it run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Default adapter, used only in getBluetoothProfiles to request the HEADSET and A2DP proxies.
	 */
	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * The two proxies are filled in by mProfileListener once the system binds them and are set
	 * back to null when the profile service disconnects. Every method here that uses them checks
	 * for null first and then reports that no device is present.
	 */
	private BluetoothHeadset mBluetoothHeadset = null;
	private BluetoothA2dp mBluetoothA2dp = null;
	/**
	 * One listener receives both proxies requested in getBluetoothProfiles and tells them apart by
	 * the profile id. An id other than HEADSET or A2DP is ignored.
	 */
	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = (BluetoothHeadset) proxy;
				Log.d(TAG, "onServiceConnected() mBluetoothHeadset is set");
			} else if (profile == BluetoothProfile.A2DP) {
				mBluetoothA2dp = (BluetoothA2dp) proxy;
				Log.d(TAG, "onServiceConnected() mBluetoothA2dp is set");
			}
		}
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = null;
				Log.e(TAG, "onServiceDisconnected() mBluetoothHeadset = null");
			} else if (profile == BluetoothProfile.A2DP) {
				mBluetoothA2dp = null;
				Log.e(TAG, "onServiceDisconnected() mBluetoothA2dp = null");
			}

		}
	};

	/**
	 * BroadCast検索用 
	 */
	private DeviceSearcher.SearchListener mSearchResultListener;
	/**
	 * Base Station 検索用
	 */
	private DeviceSearcher mBaseStationSearchUtil = new DeviceSearcher();
	/**
	 * HD Camera 検索用
	 */
	private DeviceSearcher mHdcam18SearchUtil = new DeviceSearcher();
	
	/**
	 * 検索済みか否か
	 */
	private boolean m_isSearched = false;

	/**
	 * Assigned in setAppContext, which the constructor runs first. The constructor's later setMode
	 * call and the speaker, SCO, volume and mode methods all depend on it being set by then.
	 */
	private AudioManager mAudioManager = null;

	/** バイブレータコントロール */
	private VibraterControl mVibraterControl = null;

	/**
	 * Lazily created instance. getInstance is synchronized on the class, so concurrent first calls
	 * still build only one object.
	 */
	private static ModelInterface mInstance;

	/**
	 * Static so that static helpers such as deleteGalleryFile, and the inner tasks, can reach the
	 * context. It is set only once the singleton has been constructed.
	 */
	private static Context sContext;
	private ContentResolver mContentResolver;

	/**
	 * Type and URI of the tone now loaded in mRingerTone. playTone compares them with a new
	 * request to avoid restarting an identical tone, and stopTone clears both.
	 */
	private TONE_TYPE mToneType;
	private Uri mToneUri;
	/**
	 * Three separate players, so a voice-quality or sensor alarm can sound without interrupting a
	 * ringer. stopTone releases only mRingerTone.
	 */
	private MediaPlayer mRingerTone = null;
	private MediaPlayer mVoiceQualityAlarm = null;
	private MediaPlayer mSensorAlarm = null;
	/**
	 * Sentinel meaning that no alarm volume is saved. playTone saves the STREAM_ALARM volume for
	 * HOLD_ALARM only while firstAlertVolume equals -1. stopTone restores any saved value above -1
	 * and then resets it; for example, a saved 5 is written back and the field returns to -1.
	 */
	private static final int unsavedfirstAlertVolume = -1;
	private int firstAlertVolume = unsavedfirstAlertVolume;

	/**
	 * Exists only while step-up ringing is in use. playTone creates it only when it is null, and
	 * stopTone stops it, nulls it and restores mRingToneNormalVol.
	 */
	private IF_Timer mStepupRingerTimer = null;
	/**
	 * STREAM_RING volume read when step-up ringing starts. The ramp climbs back up to it, and
	 * stopTone writes it back.
	 */
	private int mRingToneNormalVol;

	/**
	 * Stays NON until setLastSentDtmfDial records a key; nothing else here changes it.
	 */
	private DIAL_KEY mLastSentDtmfDial = DIAL_KEY.NON;
	/** DailKey dial buffer */
	private List<DIAL_KEY> mDtmfNoSendDials = new ArrayList<DIAL_KEY>();

	/** コールログ保存フラグ（デフォルト：false（コール履歴を保存しない）） */
	private boolean mCallLogSaveFlg = false;
	/**
	 * Flag, saved record and pool for a call-log entry. This class only stores and returns them
	 * through their accessors, and nothing here writes them to the CallLog table.
	 */
	private boolean mFrCallLogSaveFlg = false;
	private CallLogData mFrCallLogSave = null;
	private List<CallLogData> mFrCallLogPools = new ArrayList<CallLogData>();
	/**
	 * clearModelInterfaceInfo sets this and mCallWaitingData back to null. mLastOutgoingData is
	 * cleared there as well.
	 */
	private CallLogData mLastIncomingData = null;
	private CallLogData mLastOutgoingData = null;
	private CallLogData mCallWaitingData = null;
	/**
	 * Cached count that changes only when setMissedCallLogCount queries CallLog, so it can lag
	 * behind the table.
	 */
	private int mMissedCallLogCount = 0;

	/**
	 * Running timers, at most one per TIMER_TYPE: a type is in this map exactly while its timer is
	 * running. mIntervals holds the period for each type, and startTimer ignores any type that has
	 * no entry there.
	 */
	private Map<TIMER_TYPE, IF_Timer> mTimers = new EnumMap<TIMER_TYPE, IF_Timer>(TIMER_TYPE.class);
	private Map<TIMER_TYPE, Long> mIntervals = new EnumMap<TIMER_TYPE, Long>(TIMER_TYPE.class);

	/**
	 * Starts as NONE, so setTamKind can always log the previous value with toString.
	 */
	private TAM_KIND mTamKind = TAM_KIND.NONE;
	/**
	 * Path used by FirmwareUriType.FILE_TRANSFER and appended to the base URL in
	 * getTargetFirmwareUrl.
	 */
	private static final String TARGET_FW_PATH = "/cgi-bin/upload_all.sh";
	/**
	 * Longest dial number that insertCallLog stores; a longer number is cut to its first 48
	 * characters before insertion.
	 */
	private static final int MAX_URI_LENGTH = 48;

	/**
	 * 自動AP追加のリトライ残回数
	 */
	private int RetryCountAPAutoAdd = 0;
	/**
	 * Public and not final, so it can be changed at run time. The constructor and
	 * setAutoAddAPRetry copy it into the retry counter, and decreaseAutoAdd never takes that
	 * counter below zero, so the counter stays between 0 and this value.
	 */
	public int AUTO_AP_ADD_RETRY_COUNT = 2;

	// 基地局変更状態変数
	public static final int NOT_CHANGE_BASE = 0x00;
	/**
	 * Possible results of choosing a base. autoSelectBase returns NOT_CHANGE_BASE unconditionally.
	 */
	public static final int CHANGE_BASE = 0x01;
	public static final int CHANGE_OUS = 0x02;

	/** 転送する壁紙・着信音ファイル */
	private String mTransferWallPaperFile = null;
	/**
	 * Paths of files staged for transfer. transferMusic and transferWallPaper send whatever path
	 * is set, and eraseTransferWallPaperFile deletes the wallpaper file and then nulls its field.
	 */
	private String mTransferRingtoneFile = null;

	/**
	 * 初期化完了か
	 */
	private boolean m_isInit = false;

	/** 
	 * ModelInterfaceのインスタンスを取得します。<br>
	 */
	public static synchronized ModelInterface getInstance() {
		// Creates the instance on the first call; after that the same object is returned for the
		// life of the process.
		if (mInstance == null)
			mInstance = new ModelInterface();
		return mInstance;
	}

	/**
	 * Private, so instances come only from getInstance. The order inside matters: every later step
	 * uses what setAppContext stores.
	 */
	private ModelInterface() {
		mInstance = null;

		// Uses the application object rather than an Activity, so the stored context outlives any
		// screen.
		setAppContext(MyApplication.getInstance());
		mIfAndroidSystem = new IF_AndroidSystem();
		mIfContacts = new IF_Contacts();

		// Registers for four notification actions. sendNotify maps each of them to a NOTIFY_EVENT
		// and ignores any other action.
		NotificationReceiver.addListener2("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_NO_NOTIFY_INTENT_ACTION", this);
		NotificationReceiver.addListener2("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_MISSED_CALLS_INTENT_ACTION", this);
		NotificationReceiver.addListener2("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_NO_TAM_INTENT_ACTION", this);
		NotificationReceiver.addListener2("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_VM_MESSAGE_INTENT_ACTION", this);

		// Routes Android-system callbacks, such as telephone-state and proximity changes, to this
		// object, which passes them on to mOtherListeners.
		mIfAndroidSystem.addIfAndroidSystemListener(this);

		// Interface for Timer定義
		createTimerMap();

		// CallLog table の一括処理 context取得後に実行
		mCallLog.setContext(MyApplication.getInstance());
		// Clears the "new" mark on every call-log row at start-up. The context has to be set on
		// mCallLog first, on the line above.
		mCallLog.updateAllNewOff();

		// 通話音声接続設定の初期化
		mAudioManager.setMode(AudioManager.MODE_NORMAL);

		// BluetoothHeadset の未接続のリセット
		if (isDetectBluetoothHeadset()) {
			// Turns SCO off if a headset is already connected, so a new session does not start
			// with audio routed to it. While the headset proxy is still unbound the check returns
			// false and nothing happens.
			setBluetoothHeadset(false);
		}

		// Fills the auto-add retry budget, which is 2 by default.
		RetryCountAPAutoAdd = AUTO_AP_ADD_RETRY_COUNT;

		// One listener is shared by both searchers, so results from the base-station search and
		// the HD camera search take the same path.
		mSearchResultListener = new DeviceSearcher.SearchListener() {

			@Override
			synchronized public void onSearchDiscovered(String ownName,
					String ipAddress, String macAddress, boolean isRegisted) {
				// Each discovery is appended to CallInterface's base-unit list. The method is
				// synchronized on the listener, so discoveries that arrive concurrently are added
				// one at a time.
				BaseUnitData baseUnitData = new BaseUnitData(
						ownName, ipAddress, macAddress, isRegisted);
				CallInterface.getInstance().addBaseUnitList(baseUnitData);

				ViewManager view = ViewManager.getInstance();

				CameraLogger.logTrace("Search result discover, view =" + view.getScreenState());
				
				// On the search and Bluetooth-connect screens a discovery only closes the modal.
				// On any other screen it raises a background-search-result tab event instead.
				switch (view.getScreenState()) { 
				case BASE_SEARCH_REGIST:
				case BASE_SEARCH:
				case HDCAM18_BT_CONNECT:
					// モーダルを閉じるだけ
					view.hideOnMainThread();
					break;
				default:
					// 検索結果を画面に通知する
					view.selectTab(UiEvent.HDCAMERAS_BS_BACKGROUND_SEARCH_RESULT);
				}

			}

			@Override
			public void onSearchError() {
				// A search error only stops the broadcast timeout timer if it is running; no
				// OtherEventListener is told.
				CameraLogger.logErrorTrace("Search error.");
				// stop timer
				if (isTimerStart(TIMER_TYPE.BROADCAST_SEARCH_TIMEOUT_TIMER))
					stopTimer(TIMER_TYPE.BROADCAST_SEARCH_TIMEOUT_TIMER);
			}

		};

		// Both searchers report to the same listener.
		mBaseStationSearchUtil.setListener(mSearchResultListener);
		mHdcam18SearchUtil.setListener(mSearchResultListener);
	}

	/**
	 * Create MAC address from UUID.<br>
	 * 
	 * @return MAC address
	 */
	private String createMacAddress() {
		String macAddress = "";
		String uuid = "";
		UUID u = UUID.randomUUID();

		//xxxxxxxxxxxx 12keta
		uuid = u.toString().replace("-", ""); 
        // The UUID text without dashes is 32 hex digits, and its first 12 become the six octets of
        // the address.
        String id = uuid.substring(0, 12);
        StringBuilder builder = new StringBuilder(id); 
        //xx:xx:xx:xx:xx:xx
        for( int i = (builder.length()/2)-1; i>0 ; i-- ){ 
            // Colons are inserted from right to left, at offsets 10, 8, 6, 4 and 2, so each
            // insertion leaves the earlier offsets unchanged. For example, "0a1b2c3d4e5f" becomes
            // "0a:1b:2c:3d:4e:5f". The loop stops before i reaches 0, so no leading colon is
            // added.
            builder.insert(2*i, ":"); 
        } 
        macAddress = builder.toString();

        CameraLogger.logTrace("Create the MAC address from the UUID. macAddress="+macAddress);

		return macAddress;
	}

	/**
	 * Interface for Timer定義(Android固有の動きが含まれる定義はこのクラスで定義しないこと)<br>
	 */
	private void createTimerMap() {
		 // Timer interval
		mIntervals.put(TIMER_TYPE.IDLE_CHANGE,     5 * 1000L);
		// Periods are in milliseconds and keyed by timer type. startTimer passes each value as
		// both numeric arguments of IF_Timer, and a type with no entry here cannot be started
		// through startTimer.
		mIntervals.put(TIMER_TYPE.CLOSE,           5 * 1000L);
		mIntervals.put(TIMER_TYPE.CW_CLOSE,       30 * 1000L);
		mIntervals.put(TIMER_TYPE.SCAN,            5 * 1000L); // Base Search
		mIntervals.put(TIMER_TYPE.FWDL_WAIT_TO_START, 1 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.FWDL_START,     8 * 60 * 1000L);
		// 1 × 90 × 1000 = 90,000 ms, which is 90 seconds, not one minute.
		mIntervals.put(TIMER_TYPE.FWDL_RESTART,   1 * 90 * 1000L);
		mIntervals.put(TIMER_TYPE.RECV_UNREGIST, 18 * 1000L);
		mIntervals.put(TIMER_TYPE.DTMF_PAUSE_WAIT_END, 3500L);
		mIntervals.put(TIMER_TYPE.DTMF_FLASH_WAIT_END,  900L);
		mIntervals.put(TIMER_TYPE.VOICE_QUALITY_ALARM,  5000L);
		mIntervals.put(TIMER_TYPE.SCAN_TIMEOUT,               20 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM_SCAN_TIMEOUT,         40 * 1000L); // Base Search(HD Camera)
		mIntervals.put(TIMER_TYPE.SCAN_TIMEOUT_LONG,   5 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.SOFTAP_CONNECT_TIMER, 3 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.SOFTAP_RESCAN_TIMER,        10 * 1000L);
		mIntervals.put(TIMER_TYPE.NOTIFY_AP_INFO_TIMER, 3 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.SMART_PLUG_UPDATE,  10 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.CAMERA_STATE_UPDATE,5 * 1000L);
		mIntervals.put(TIMER_TYPE.SETTING_WAIT_PAIRING,   32 * 1000L);
		mIntervals.put(TIMER_TYPE.SETTING_WAIT_REGISTER,   5 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.SETTING_WAIT_SIGNAL,   120 * 1000L);
		mIntervals.put(TIMER_TYPE.SETTING_WAIT_FW_END,	30 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.NON_OPERATION_BACKGROUND_TIMER, 60 * 1000L);
		mIntervals.put(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_IN, 60 * 1000L);
		// The int term 60 × 1000 is added to a long, giving 90,000 ms. The other _OUT progress-bar
		// timers below use the same sum.
		mIntervals.put(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_OUT,
				       60 * 1000 + 30 * 1000L);

		// Interval Settingの個別設定したいタイマー 
		mIntervals.put(TIMER_TYPE.TAM_DISCONNECT,    210 * 1000L);
		mIntervals.put(TIMER_TYPE.WAIT_CALL_CONNECTED,
				60 * 1000L);
		mIntervals.put(TIMER_TYPE.THERMOSTAT_SETTING_TIMER, 2 * 1000L);
		mIntervals.put(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER, 60 * 1000L);
		mIntervals.put(TIMER_TYPE.DECODE_SUCCESS_COUNT_CHECK_TIMER,  15 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM_SCAN,              10 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE, 5 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE, 5 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM_GET_RC_DT_LST_INT,        3000L);
		mIntervals.put(TIMER_TYPE.HDCAM_GET_RSLT_RC_DT_LST_INT,   3000L);
		mIntervals.put(TIMER_TYPE.HDCAM_RMV_ALL_RC_DT_LST_INT,    3000L);
		mIntervals.put(TIMER_TYPE.HDCAM_RMV_INDIV_RC_DT_LST_INT,  3000L);
		mIntervals.put(TIMER_TYPE.HDCAM_GET_RSLT_RMV_RC_DT_LST_INT,   3000L);
		mIntervals.put(TIMER_TYPE.HDCAM_GET_RC_LST_INT,           3000L);
		mIntervals.put(TIMER_TYPE.HDCAM_GET_RSLT_RC_LST_INT,      3000L);
		mIntervals.put(TIMER_TYPE.HDCAM_RMV_ALL_RC_LIST_INT,      3000L);
		mIntervals.put(TIMER_TYPE.HDCAM_RMV_INDIV_RC_LIST_INT,    3000L);
		mIntervals.put(TIMER_TYPE.HDCAM_GET_RSLT_RMV_RC_LST_INT,  3000L);
		// 8 × 60 × 1000 = 480,000 ms, or eight minutes.
		mIntervals.put(TIMER_TYPE.HDCAM_REGISTRATED_TO_HUB,       8 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM_UPNP_BACKGROUND_SEARCH_RETRY, 60 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_IN, 60 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM_LIMIT_PROGRESS_BAR_TIMER_OUT,
        60 * 1000 + 30 * 1000L);
		mIntervals.put(TIMER_TYPE.SOFTAP_MAINTENANCE_MODE,         60 * 1000L);
		// The shortest period in the table, one second.
		mIntervals.put(TIMER_TYPE.SOFTAP_MAINTENANCE_RANGE_CHECK,       1000L);
		mIntervals.put(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER,  10 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_1MIN, 1 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER_FIRST_2MIN, 2 * 60 * 1000L);
		// BroadCastの検索タイムアウトとして使用
		mIntervals.put(TIMER_TYPE.BROADCAST_SEARCH_TIMEOUT_TIMER, 20 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_TIMER_IN, 60 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_TIMER_OUT,
				60 * 1000 + (30 * 1000L));
		mIntervals.put(TIMER_TYPE.HNC800_RELAY_LIMIT_STREAMING_TIMER_FIRST, 2 * 60 * 1000L);
		mIntervals.put(TIMER_TYPE.SOFTAP_STARTSCAN_TIMEOUT_TIMER,   10 * 1000L);
		mIntervals.put(TIMER_TYPE.DIGA_REGISTRATION_TIMER,  1 * 60 * 1000L);
		// 60,000 × 6 = 360,000 ms, or six minutes.
		mIntervals.put(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_LONGTIMER_IN, 60 * 1000L * 6);
		mIntervals.put(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT,         70 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM18_SCAN_TIMEOUT_LONG,   90 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT,   10 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM18_CONNECT_BT_TIMEOUT,        10 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM18_BT_GET_MTU_TIMEOUT,        10 * 1000L);
		// 180,000 ms, the same value as the public HDCAM18_CONNECT_BT_TIMER constant, but written
		// as a separate literal.
		mIntervals.put(TIMER_TYPE.HDCAM18_INITIAL_SETUP_BT_TIMER,    180 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM18_REQUEST_GATT_SERVER_TIMER, 10 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM18_REQUEST_40003_GATT_SERVER_TIMER, 60 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM18_BT_GET_INFO_GATT_TIMEOUT,  10 * 1000L);
	    mIntervals.put(TIMER_TYPE.HDCAM18_REQUEST_40004_GATT_SERVER_TIMER, 60 * 1000L);
		mIntervals.put(TIMER_TYPE.HDCAM18_DISCONNECTED_WEBSOCKET_TIMER, 15 * 1000L);
	}

	/**
	 * ギャラリー(MediaStore)から指定パスの画像を削除します。
	 * @param path 画像ファイルのパス
	 * @return true:削除対象あり、false:削除対象なし
	 */
	public static boolean deleteGalleryFile(String path) {
		// Static, and it depends on sContext, which is set only by constructing the singleton. A
		// null path returns false without any query.
		if (path == null) {
			return false;
		}
		ContentResolver resolver = sContext.getContentResolver();
		if (resolver == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Looks up the row whose _data column equals the path. Only the first matching row is
			// deleted, and the method returns true once a row was found, whatever the delete call
			// reports.
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { "_id" }, "_data = ?", new String[] { path }, null);
			if (cursor == null || cursor.getCount() == 0) {
				return false;
			}
			cursor.moveToFirst();
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			Uri uri = ContentUris.appendId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(), id).build();
			resolver.delete(uri, null, null);
		} finally {
			// The finally block closes the cursor on every path, including the early return when
			// no row matched.
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * ModelInterfaceのContext値を設定します。
	 * @param context コンテキスト
	 */
	private void setAppContext(Context context) {
		// sContext must be set before getBluetoothProfiles runs, because that method passes it to
		// the adapter.
		setsContextValue(context);
		mContentResolver = context.getContentResolver();
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Seeds the speaker flag from the system, so isSpeakerOn reflects the real state before
		// any setSpeakerOn call. The field initializer runs before the constructor body, so this
		// value replaces its false default.
		mIsSpeakerOn = mAudioManager.isSpeakerphoneOn();

		// getBluetoothProfileS
		getBluetoothProfiles();

		mVibraterControl = new VibraterControl(context);

		mBaseInfoSetting.setContext(context);

		// WirelessAp Tableへのcontext設定
		mWirelessAp.setContext(context);
	}

	/**
	 * Base Info情報を取得します。
	 */
	// (制限:正式実装時に消す 基地局検索ダイアログ 候補表示 暫定実装2)
	private void setBaseUnitDataManually() {
		String tmpOwnName = "HMB700";
		String tmpIpAddress = "192.168.111.103";
		String tmpMacAddress = "FF:FF:FF:FF:FF:FF";
		// The accept flag is random, so repeated calls add entries that are unpredictably marked
		// as registered or unregistered.
		boolean tmpBaseAccept = RANDOM.nextBoolean();
		Log.d(TAG, "setBaseUnitDataManually(): tmpBaseAccept is " + tmpBaseAccept);

		BaseUnitData baseUnitData = new BaseUnitData(
				tmpOwnName, tmpIpAddress, tmpMacAddress, tmpBaseAccept);
		CallInterface.getInstance().addBaseUnitList(baseUnitData);

		// (正式実装時に消す)
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// clearCallState runs later, on mHandler's thread, after this method has returned.
				ConnectionEventHandler.getInstance().clearCallState();
			}
		});

	}

	/**
	 * static 変数にcontextを設定します。
	 */
	private static void setsContextValue(Context context) {
		sContext = context;
	}

	public void addFrCallLogPools(CallLogData data) {
		mFrCallLogPools.add(data);
	}

	/**
	 * A listener equal to one already registered is ignored, so adding the same listener twice
	 * still delivers each event once.
	 */
	public void addOtherEventListener(OtherEventListener l) {
		for (OtherEventListener temp : mOtherListeners) {
			if (temp.equals(l)) return;
		}
		mOtherListeners.add(l);
	}

	@Deprecated
	public boolean addWirelessApInfo(WirelessApData apData) {
		return mWirelessAp.addWirelessApInfo(apData);
	}

	public boolean addWirelessApInfoIfNothing(int baseNumber) {
		return mWirelessAp.addWirelessApInfoIfNothing(baseNumber);
	}

	@Deprecated
	public boolean addWirelessApInfoIfNothing(int baseNumber, WirelessApData apData) {
		// The base number argument overwrites the one inside apData before it is stored, so the
		// caller's object is changed as well.
		apData.setBaseNumber(baseNumber);
		return mWirelessAp.addWirelessApInfoIfNothing(baseNumber, apData);
	}

	public boolean addWirelessApInfoIfNothingForSecurity(WirelessApData apData) {
		return mWirelessAp.addWirelessApInfoIfNothingForSecurity(apData);
	}

	/**
	 * Same as addWirelessApInfoIfNothing(int), with its result dropped.
	 */
	public void appendCurrentAP(int baseNumber) {
		addWirelessApInfoIfNothing(baseNumber);
	}

	public int autoSelectBase() {
		Log.d(TAG, "autoSelectBase() start");
		// Returns NOT_CHANGE_BASE on every call, so callers never get a base change from here.
		return NOT_CHANGE_BASE;
	}

	public void bluetoothScoStateChanged(boolean isOn) {
		// Events are delivered to each listener in the order it was registered.
		for (OtherEventListener l : mOtherListeners) {
			l.bluetoothScoStateChanged(isOn);
		}
	}

	public void callPrivilegedEventSend(String number) {
		for (OtherEventListener l : mOtherListeners) {
			l.callPrivilegedEventSend(number);
		}
	}

	public void callTelephone() {
		// Uses the stored dial buffer, which is an empty string after clearDial.
		callTelephone(getDial());
	}

	public void callTelephone(String number) {
		mIfAndroidSystem.callTelephone(number);
	}

	public void changeSelectBase() {
		// Reads the BaseInfo for the base to connect, and sets the S1_02 screen state before
		// registration starts.
		int selectBase = getBaseNumberToConnect();
		BaseInfo bi = getBaseInfo(selectBase);
		ViewManager.getInstance().setScreenState(ErrorCode.S1_02, null);
		getCallInterface().setOwnNameRegistered(false);
		getCallInterface().registBaseUnit(bi.ipAddress, bi.ownName);
		// The base number is copied into the registration slot only when the transaction state,
		// read right after registBaseUnit, is REG_INIT.
		if (getCallInterface().getTransactionState() == TRANSACTION_STATE.REG_INIT) {
			setBaseNumberToRegist(selectBase);
		}
	}

	@Deprecated
	public boolean changeWirelessApInfo(int index) {
		return mWirelessAp.changeWirelessApInfo(index);
	}

	@Deprecated
	public boolean changeWirelessApInfo(int baseNumber, WirelessApData apData) {
		apData.setBaseNumber(baseNumber);
		return mWirelessAp.changeWirelessApInfo(baseNumber, apData);
	}

	/**
	 * 外部ストレージに空きがあり、ファイルを作成できるかを確認します。
	 */
	public boolean checkExternalStorage() {
		// A null directory, which occurs when external storage is not available, gives false at
		// once.
		File dir = sContext.getExternalFilesDir(null);
		boolean available = false;
		if (dir == null) {
			return false;
		}
		String path = dir.getAbsolutePath();
		// Requires more than zero free bytes before it tries a real file creation. With 0 bytes
		// free the result is false and nothing is written to the disk.
		if (0 < getInstance().getAvailableSize(path)) {
			available = true;
		}
		if (!available) {
			return available;
		}
		return testCreateNewFile(path);
	}

	/**
	 * 内部データ領域に空きがあり、ファイルを作成できるかを確認します。
	 */
	public boolean checkInternalDataArea() {
		// Same two-step check as checkExternalStorage, applied to the app's internal files
		// directory.
		File dir = sContext.getFilesDir();
		boolean available = false;
		if (dir == null) {
			return false;
		}
		String path = dir.getAbsolutePath();
		if (0 < getAvailableSize(path)) {
			available = true;
		}
		if (!available) {
			return available;
		}
		return testCreateNewFile(path);
	}

	/**
	 * 基地局情報を全て削除します。
	 */
	public void clearAllBaseInfo() {
		mBaseInfoSetting.clearAllBaseInfo();
	}

	public boolean clearAllWirelessApInfo() {
		return mWirelessAp.clearAllWirelessApInfo();
	}

	/**
	 * 指定の基地局番号の基地局情報をクリア（削除）します。
	 * @param baseNumber 対象基地局の番号
	 * @return true:削除成功、false:削除失敗
	 */
	public boolean clearBaseInfo(int baseNumber) {
		return mBaseInfoSetting.clearBaseInfo(baseNumber);
	}

	public void clearChangeBaseVariable() {
		// Resets the base-change state: base number 0 and all three flags false.
		setBaseNumberToConnect(0);
		setExecutedSearchFromMacAddr(false);
		setUiChangeBase(false);
		setBaseInfoOnRegistering(false);
	}

	/**
	 * 暫定対応
	 */
	public void clearDial() {
		mDialNumber = "";
	}

	/**
	 * Empties the queue of DTMF keys that have not yet been sent.
	 */
	public void clearDtmfDial() {
		mDtmfNoSendDials.clear();
		return;
	}
	
	public void clearFrCallLogPools() {
		mFrCallLogPools.clear();
	}
	
	public void clearLastCallLog() {
		mCallLog.clearLastCallLog();
	}

	public void clearModelInterfaceInfo() {

		// Drops the last incoming, outgoing and call-waiting records, stops both searches (which
		// can hide a search modal) and stops the timers listed. Timers not named here keep
		// running.
		setLastIncomingData(null);
		setLastOutgoingData(null);
		setCallWaitingData(null);
	
		stopBaseSerch();
	
		// 貯まっているタイマーを止める
		stopTimer(TIMER_TYPE.CLOSE);
		stopTimer(TIMER_TYPE.CW_CLOSE);
		stopTimer(TIMER_TYPE.SCAN);
		stopTimer(TIMER_TYPE.RECV_UNREGIST);
		stopTimer(TIMER_TYPE.DTMF_PAUSE_WAIT_END);
		stopTimer(TIMER_TYPE.DTMF_FLASH_WAIT_END);
		stopTimer(TIMER_TYPE.VOICE_QUALITY_ALARM);
		stopTimer(TIMER_TYPE.SCAN_TIMEOUT);
		stopTimer(TIMER_TYPE.SCAN_TIMEOUT_LONG);
		stopTimer(TIMER_TYPE.SETTING_WAIT_PAIRING);
		stopTimer(TIMER_TYPE.SETTING_WAIT_REGISTER);
		stopTimer(TIMER_TYPE.SETTING_WAIT_SIGNAL);
		stopTimer(TIMER_TYPE.SMART_PLUG_UPDATE);
		stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
		stopTimer(TIMER_TYPE.NON_OPERATION_TIMER);
		stopTimer(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_IN);
		stopTimer(TIMER_TYPE.LIMIT_PROGRESS_BAR_TIMER_OUT);
// HDM800/HDM110  BLOCK START
		stopTimer(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_TIMER_IN);
		stopTimer(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_TIMER_OUT);
		stopTimer(TIMER_TYPE.HDCAMERAS_LIMIT_PROGRESS_BAR_LONGTIMER_IN);
		stopTimer(TIMER_TYPE.HDCAM18_SCAN_TIMEOUT_LONG);
// HDM800/HDM110  BLOCK END
	
		setFirmwareVersion("");
		// The firmware fields become empty strings, not null.
		setBaseFirmwareFile("");
	}

	/**
	 * 指定されたWirless AP情報をクリア（削除）します。
	 * @param baseNumber 宅内電話No.
	 * @return 処理結果(true:成功,false:失敗)
	 */
	public boolean clearWirelessApInfo(int baseNumber) {
		return mWirelessAp.clearWirelessApInfo(baseNumber);
	}

	/**
	 * 指定された宅内電話No.のWirless AP情報をクリアします。
	 * @param baseNumber 宅内電話No.
	 */
	public boolean clearWirelessApInfoFromBaseNum(int baseNumber) {
		return mWirelessAp.clearWirelessApInfoFromBaseNum(baseNumber);
	}

	/**
	 * DIALキーが押された時のイベント処理を行います。
	 * @param key DIALキーのキーコード
	 * @param tone ダイヤル音の出力先
	 */
	public void clickDialButton(DIAL_KEY key, IF_AndroidSystem.DialToneDestination tone) {
		// ダイヤル音の再生
		mIfAndroidSystem.startDialTone(key, tone);
		// ボタンバイブの再生
		startButtonVibrator();
	}

	/**
	 * 引数の基地局の持つWireless AP情報数を返します。
	 * @param baseNumber 宅内電話No.
	 * @return Wireless AP情報数
	 */
	public int getSavedWirelessApCount(int baseNumber) {
		return mWirelessAp.getSavedWirelessApCount(baseNumber);
	}

	/**
	 * カメラ検索時の自動AP登録のカウントをデクリメントします。
	 */
	public void decreaseAutoAdd() {
		// Never goes below zero: from the default of 2, two calls use up the budget and a third
		// has no effect.
		if (RetryCountAPAutoAdd > 0)
			--RetryCountAPAutoAdd;
	}

	/**
	 * ダイヤルDTMFキーを保持します。
	 * @param key 押下されたDIALキーのキーコード
	 */
	public void addDtmfDial(DIAL_KEY key) {
		// Keys join the tail of the queue, while getDtmfDial reads the head and delDtmfDial
		// removes it, so keys leave in the order they were pressed. For example, after adding 1
		// then 2, getDtmfDial returns 1; after one delDtmfDial it returns 2.
		mDtmfNoSendDials.add(key);
	}

	public void delDtmfDial() {
		// Does nothing when the queue is empty.
		if (!isDtmfDial()) return;
		mDtmfNoSendDials.remove(0);
	}

	public void deleteCallLog(CALL_LOG_STATUS status) {
		mCallLog.deleteCallLog(status);
	}

	public void deleteCallLog(CallLogData calldata) {
		mCallLog.deleteCallLog(calldata);
	}

	/**
	 * 電話帳テンポラリーテーブルの写真ファイルを削除します。
	 */
	public void deleteDataTransferResources() {
		// テンポラリーテーブルデータのクリア（各パスファイルの削除＋テーブルからの削除）
		new DeleteAsyncTask().execute(0);
	}

	/**
	 * 拡張ファイルをダウンロードします。
	 */
	public void downloadExpansionFile() {
		// Returns at once when the expansion file already exists, so no stub or service is
		// created.
		if (expansionFileExists()) {
			return;
		}

		try {
			// Falls back to the application instance if sContext has not been set yet.
			final Context context = (sContext == null)
					? MyApplication.getInstance() : sContext;

			// The stub must exist before onServiceConnected runs, because that callback passes the
			// stub's messenger to the service.
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(
					this, ExpansionFileDownloaderService.class);

			final Intent intent = new Intent("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_NO_NOTIFY_INTENT_ACTION");
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Only a NO_DOWNLOAD_REQUIRED result tells the listeners at once that the download is
			// complete. Any other result connects the stub and waits for onDownloadStateChanged.
			int startResult = DownloaderClientMarshaller
					.startDownloadServiceIfRequired(context, pendingIntent,
							ExpansionFileDownloaderService.class);

			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				mDownloaderClientStub.connect(context);
			} else {
				// ダウンロード不要通知
				for (OtherEventListener l : mOtherListeners) {
					l.expansionFileDownloadCompleted();
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Only NameNotFoundException is caught, and it is logged; no listener hears about it.
			Log.e(TAG, "downloadExpansionFile(): NameNotFoundException: " + e.getMessage());
		}
	}

	/**
	 * 内線No.が有効範囲内にあるか否かを検証します。
	 * @return true:有効範囲内にある、false 有効範囲外
	 */
	public boolean enableOwnNumber() {
		// Extension numbers 25 to 28 inclusive are rejected, so 24 or 29 give true and 26 gives
		// false. getOwnNumber returns 0 when there is no BaseInfo row, and 0 counts as enabled.
		return !(25 <= getOwnNumber() && getOwnNumber() <= 28);
	}

	public void eraseTransferWallPaperFile() {
		if (mTransferWallPaperFile != null) {
			// Deletes the file, logs the outcome, removes the matching MediaStore row and then
			// forgets the path even if the delete failed.
			File file = new File(mTransferWallPaperFile);
			StringBuilder s = new StringBuilder();
			Formatter f = new Formatter(s, null);
			String delResult = (file.delete()) ? "Deleted the %s success" : "Deleted the %s false";
			f.format(delResult, file.getAbsolutePath());
			Log.d(TAG, s.toString());

			// Galleryからも削除
			deleteGalleryFile(mTransferWallPaperFile);

			mTransferWallPaperFile = null;
			Log.d(TAG, "eraseTransferWallPaperFile() success");
		}
	}

	public void eraseTransferWallPaperFileAll() {
		Log.d(TAG, "eraseTransferWallPaperFileAll() start");

		String gWallPaperPath = GalleryHandler.getTmpWallpaperDir();
		File dir = new File(gWallPaperPath);

		if (dir.exists() && dir.isDirectory()) {
			// Each entry in the temporary wallpaper directory is deleted from the disk and from
			// the gallery. File.delete does not remove a non-empty subdirectory, so only its
			// gallery lookup runs for such an entry.
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(dir, children[i]);

				Log.d(TAG,"eraseTransferWallPaperFileAll() file="+children[i]);

				StringBuilder s = new StringBuilder();
				Formatter f = new Formatter(s, null);
				String delResult = (file.delete()) ? "Deleted the %s success" : "Deleted the %s false";
				f.format(delResult, file.getAbsolutePath());
				Log.d(TAG, s.toString());

				// Galleryからも削除
				deleteGalleryFile(gWallPaperPath+"/"+children[i]);
			}

		}

	}

	/**
	 * システムを終了します。
	 */
	public void exitSystem() {
		mIfAndroidSystem.exitSystem();
	}

	/**
	 * 拡張ファームファイルがダウンロード中か否か調べます。
	 * @return true: ダウンロード中
	 * 		   false:非ダウンロード中もしくはダウンロード済み
	 */
	public boolean expansionFileDownloading() {
		// Changed only by setExpansionFileDownloading; the download callbacks in this class do not
		// update it.
		return mExpansionFileDownloading;
	}

	public boolean expansionFileExists() {
		// Uses the application instance if sContext has not been set yet.
		Context context = (sContext == null) ? MyApplication.getInstance() : sContext;
		return FirmwareVersionInfo.expansionFileExists(context);
	}

	/**
	 * ファイル転送を強制的にキャンセルします。
	 */
	public void forceStopDataTransfer() {
		HdvcmManager.getInstance().cancelDataTransfer();
	}

	public void forceUnMuteMic() {
		// Refused while a UPnP connection to the HD camera is in progress; the call is then only
		// logged.
		if (NetworkController.getInstance().isUpnpConnecting()) {
			CameraLogger.logInfo("HD Camera is connected. Don't call forceUnMuteMic.");
			return;
		}
		HdvcmManager.getInstance().forceUnMuteMic();
	}

	/**
	 * アプリケーションコンテキストを取得します。
	 * 
	 * @return アプリケーションコンテキスト
	 */
	public Context getAppContext() {
		return sContext;
	}

	/**
	 * 地域コードを取得します。
	 * @return 地域コード
	 */
	public int getAreaCode() {
		Log.d(TAG, "getAreaCode() areaCode=" + mArea.getAreaCode());
		return mArea.getAreaCode();
	}

	public long getAvailableSize(String sdcardPath) {
		// Multiplies block size by available blocks. Both are cast to long before the
		// multiplication, because for example 4096 × 1,000,000 = 4,096,000,000 would not fit in an
		// int.
		StatFs stat = new StatFs(sdcardPath);
		long startSize = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();
		return startSize;
	}

	public String getBaseFirmwareFile() {
		Log.d(TAG, "getBaseFirmwareFile() mBaseFirmwareFile=" + mBaseFirmwareFile);
		return mBaseFirmwareFile;
	}

	/**
	 * 宅内電話機種固有の情報を取得します。
	 * @param baseNumber 宅内電話No.
	 * @return 宅内電話機種固有情報
	 */
	public BaseInfo getBaseInfo(int baseNumber) {
		return mBaseInfoSetting.getBaseInfo(baseNumber);
	}

	/**
	 * 基地局情報の数を取得します。
	 * @return 基地局情報の数
	 */
	public int getBaseInfoCount(boolean baseAll) {
		return mBaseInfoSetting.getBaseInfoCount(baseAll);
	}

	/**
	 * 基地局情報を取得します。
	 * @return 現在保存している基地局情報のリスト
	 */
	public List<BaseUnitData> getBaseInfos() {
		return mBaseInfoSetting.getBaseInfos();
	}
	
	/**
	 * 基地局情報を取得します。
	 * @return 現在保存している基地局情報のリスト
	 */
	public List<BaseUnitData> getBaseInfos(boolean baseAll) {
		return mBaseInfoSetting.getBaseInfos(baseAll);
	}

	public int getBaseNumberToConnect() {
		return m_iBaseNumberToConnect;
	}

	public int getBaseNumberToRegist() {
		return m_iBaseNumberToRegist;
	}

	public BaseUnitData getBaseUnit(int base) {
		return mBaseInfoSetting.getBaseUnit(base);
	}

	public CallInterface getCallInterface() {
		return CallInterface.getInstance();
	}

	/**
	 * コールログDBからデータを取得します。
	 * @return コールログデータのリスト
	 */
	public List<CallLogData> getCallLogData(CALL_LOG_STATUS status) {
		return mCallLog.getCallLogData(status);
	}
	
	public CallLogData getCallLogRealData(CallLogData param) {
		return mCallLog.getCallLogRealData(param);
	}

	public CallLogData getCallLogSave() {
		Log.d(TAG, "getCallLogSave() mFrCallLogSave=" + mFrCallLogSave);
		return mFrCallLogSave;
	}
	
	public CallLogData getCallWaitingData() {
		Log.d(TAG, "getCallWaitingData() mCallWaitingData=" + mCallWaitingData);
		return mCallWaitingData;
	}

	public IF_Contacts.Contact getContact(Uri uri) {
		return mIfContacts.getContactInfo(uri);
	}

	public int getContactCount() {
		return mIfContacts.getCount();
	}

	public long getContactId(String photoId) {
		return mIfContacts.getContactId(photoId);
	}

	public String getContactName(long displayId) {
		return mIfContacts.getName(displayId);
	}

	public long getContactPhotoId(long displayId) {
		return mIfContacts.getPhotoId(displayId);
	}

	/**
	 * 電話帳テンポラリーテーブルからデータを取得します。
	 * @return 電話帳テンポラリーテーブルのデータリスト
	 */
	public List<CallLogData> getContactsData() {
		return mIfContacts.getContactsData();
	}

	/**
	 * 電話帳テンポラリーテーブルのデータ夫々の数を取得します。
	 * @return 電話帳テンポラリーテーブルのデータ数
	 */
	public IF_Contacts.ContactsValue getContactsValue() {
		return mIfContacts.getContactsValue();
	}

	public int getCurrentConnectedBaseNumber() {
		// Read from the general settings store; the default for a missing value comes from
		// GeneralSettingUtility.
		return GeneralSettingUtility.getIntWithDefault(mContentResolver, "currentconnectedbasenumber");
	}

	public String getDial() {
		return mDialNumber;
	}

	public IStub getDownloaderClientStub() {
		return mDownloaderClientStub;
	}

	public DIAL_KEY getDtmfDial() {
		// Returns null when the queue is empty.
		if (!isDtmfDial()) return null;
		return mDtmfNoSendDials.get(0);
	}

	public String getFirmwareVersion() {
		Log.d(TAG, "getFirmwareVersion() mFirmwareVersion=" + mFirmwareVersion);
		return mFirmwareVersion;
	}

	public List<CallLogData> getFrCallLogPools() {
		Log.d(TAG, "getFrCallLogPools() mFrCallLogPools=" + mFrCallLogPools);
		// Returns the list itself, so changes made by the caller also change the pool held here.
		return mFrCallLogPools;
	}
	
	public Uri getIntercomRingtoneUri() {
		// A missing setting becomes Uri.parse(""), an empty URI. getToneUri treats empty text as
		// unplayable and yields null for it.
		Uri uri = GeneralSettingUtility.getUriOrNull(mContentResolver, "extensionringtoneuri");
		if (uri == null) uri = Uri.parse("");
		Log.d(TAG, "getIntercomRingtoneUri() uri=" + uri);
		return uri;
	}

	public Uri getLandlineRingtoneUri() {
		Uri uri = GeneralSettingUtility.getUriOrNull(mContentResolver, "externalringtoneuri");
		if (uri == null) uri = Uri.parse("");
		Log.d(TAG, "getLandlineRingtoneUri() uri=" + uri);
		return uri;
	}

	public Uri getLandlineRingtoneUri(long contactId) {
		// A contact's own ringtone takes priority; otherwise the global landline ringtone is used.
		Uri contactTone = mIfContacts.getRingTone(contactId);
		if (contactTone != null) {
			return contactTone;
		}
		return getLandlineRingtoneUri();
	}

	public CallLogData getLastIncomingData() {
		Log.d(TAG, "getLastIncomingData() mLastIncomingData=" + mLastIncomingData);
		return mLastIncomingData;
	}

	public CallLogData getLastOutgoingData() {
		return mLastOutgoingData;
	}

	public DIAL_KEY getLastSentDtmfDial() {
		return mLastSentDtmfDial;
	}


	/**
	 * フォルダ共通設定のうち不在着信表示設定情報を取得します。
	 * @return true:不在着信表示ON、false:不在着信表示OFF
	 */
	public boolean getMissedCallDisplayEnabled() {
		int flg = GeneralSettingUtility.getIntWithDefault(mContentResolver, "missedcalldisplayenabled");
		Log.d(TAG, "getMissedCallDisplayEnabled() flg=" + flg);
		// Stored as an int: only 1 means true, and 0 or any other value means false.
		return (flg == 1) ? true : false;
	}

	public int getMissedCallLogCount() {
		Log.d(TAG, "getMissedCallLogCount() mMissedCallLogCount=" + mMissedCallLogCount);
		return mMissedCallLogCount;
	}

	/**
     * Get the MAC address from the generalsettings DB.<br>
     * 
     * @return MAC address
     */
    public String getOwnMacAddress() {
		// Uses null as the default here, whereas createOwnMacAddress uses "", so null means the
		// value was never stored.
		String smartPhoneMacAddress = SecuritySettingUtility.getStringOrDefault(getAppContext().getContentResolver(), "smartphone_mac_address", null);
        CameraLogger.logTrace("Get the MAC address from the generalsettings DB. smartPhoneMacAddress="+smartPhoneMacAddress);
        return smartPhoneMacAddress;
    }

    /**
     * Create MAC address from UUID.<br>
     * 
     */
    public void createOwnMacAddress() {
    	String smartPhoneMacAddress = SecuritySettingUtility.getStringOrDefault(getAppContext().getContentResolver(), "smartphone_mac_address", "");
        CameraLogger.logTrace("Get the MAC address from the generalsettings DB. smartPhoneMacAddress="+smartPhoneMacAddress);
        // Generates an address only when nothing is stored; a stored value is kept unchanged.
        if (smartPhoneMacAddress == null || smartPhoneMacAddress.isEmpty()) {
            int baseCnt = getBaseInfoCount(true);
            String macAddress = null;
            // When bases exist, the own_mac_address of baseinfo row 1 is reused unless it is null,
            // empty or equal to the fixed value tested on the next line. In those cases a new
            // address is generated and written back to row 1, so both tables hold the same value.
            if( baseCnt > 0 ) {
                	//基準カムから取得
            	String baseMacAddress = SecurityBaseInfoUtility.getStringByIndex(getAppContext().getContentResolver(), 1, "own_mac_address");
                CameraLogger.logTrace("Get the MAC address from the baseinfo DB. macAddress="+baseMacAddress);
                if (baseMacAddress == null || baseMacAddress.isEmpty() || baseMacAddress.equals("02:00:00:00:00:00")) {
                	macAddress = createMacAddress();
                }
                // macAddress is non-null here only when it was generated just above; otherwise the
                // base's stored value is reused.
                if (macAddress != null) {
                    // 作成したMACアドレスを保存
                	SecurityBaseInfoUtility.setString(getAppContext().getContentResolver(), 1, "own_mac_address", macAddress);
                    CameraLogger.logTrace("MAC address save to baseinfo DB. newMacAddress="+macAddress);
               } else {
            	   macAddress = baseMacAddress;
               }
            } else {
            	// With no bases stored, a fresh address is generated. Either branch then saves the
            	// result as smartphone_mac_address.
            	macAddress = createMacAddress();
            }
            smartPhoneMacAddress = macAddress;
            // 取得したMACアドレスを保存
            SecuritySettingUtility.setString(getAppContext().getContentResolver(), "smartphone_mac_address", smartPhoneMacAddress);
            CameraLogger.logTrace("MAC address save to generalsettings DB. newMacAddress="+smartPhoneMacAddress);
        }
    }

    /**
	 * 内線No.を取得します。
	 * @return 内線No.
	 */
	public int getOwnNumber() {
		// Reads the extension number from the BaseInfo of the currently connected base, and
		// returns 0 when that row is missing.
		int connectedBase = getCurrentConnectedBaseNumber();
		BaseInfo info = getBaseInfo(connectedBase);
		if (info == null) {
			Log.w(TAG, "getOwnNumber() DB info get failure : Base Num=" + connectedBase);
			return 0;
		}
		Log.w(TAG, "getOwnNumber() ownExtensionNumber:" + info.ownExtension);
		return info.ownExtension;
	}
	
	/**
	 * 指定した基地局の内線No.を取得します。
	 * @return 内線No.
	 */
	public int getOwnNumberInBase(int base) {
		BaseInfo info = getBaseInfo(base);
		if (info == null) {
			Log.w(TAG, "getOwnNumberInBase() DB info get failure : Base Num=" + base);
			return 0;
		}
		Log.w(TAG, "getOwnNumber() ownExtensionNumber:" + info.ownExtension);
		return info.ownExtension;
	}

	public String getPathFromUri(Uri mediaData) {
		Cursor cursor = null;
		String path;
		try {
			// Queries the DATA column. The result is null when there is no cursor or no row;
			// otherwise it is the first column of the first row.
			cursor = sContext.getContentResolver().query(mediaData,
					new String[] { android.provider.MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			path = cursor.getString(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	public int getPhonenumberCount() {
		return mIfContacts.getPhonenumberCount();
	}

	/**
	 * フォルダ共通設定のうちRedialNumMax19設定情報を取得します。
	 * @return RedialNumMax19設定値
	 */
	public int getRedialNumMax19() {
		int flg = GeneralSettingUtility.getIntWithDefault(mContentResolver, "redialnummax19enabled");
		Log.d(TAG, "getRedialNumMax19() flg=" + flg);
		return flg;
	}

	public boolean getTamDisplayEnabled() {
		int flg = GeneralSettingUtility.getIntWithDefault(mContentResolver, "tamdisplayenabled");
		Log.d(TAG, "getTamDisplayEnabled() flg=" + flg);
		return (flg == 1) ? true : false;
	}
	/**
	 * フォルダ共通設定のうちTamFunction設定情報を取得します。
	 * @return TamFunction設定値
	 */
	public int getTamFunction() {
		int flg = GeneralSettingUtility.getIntWithDefault(mContentResolver, "tamaccessenabled");
		Log.d(TAG, "getTamFunction() flg=" + flg);
		return flg;
	}

	public TAM_KIND getTamKind() {
		return mTamKind;
	}

	public String getTargetFirmwareUrl(String baseIp, String port,
			FirmwareUriType type) {
		StringBuilder s = new StringBuilder("http://");
		s.append(baseIp).append(":").append(port).append(type.uri);
		Log.d(TAG, "getTargetFirmwareUrl() url=" + s.toString());
		return s.toString();
	}

	public TELEPHONE_STATE getTelephoneState() {
		return mTelephoneState;
	}

	public String getTransferContactsFile() {
		return mIfContacts.getPath();
	}

	public String getTransferRingtoneFile() {
		return mTransferRingtoneFile;
	}

	public String getTransferWallPaperFile() {
		return mTransferWallPaperFile;
	}

	/**
	 * 現在使用している端末状態を取得します。
	 * @return 端末状態
	 */
	public TELEPHONE_STATE getUsedTelephone() {
		return mTelephoneState;
	}

	public int getUserSelectedBaseNumber() {
		int baseNumber = GeneralSettingUtility.getIntWithDefault(mContentResolver, "userselectedbasenumber");
		CameraLogger.logTrace("base number : " + baseNumber);
		return baseNumber;
	}

	/**
	 * 引数で指定された発着信相手のView名を取得します。
	 * @param displayId フレームワークのデータベースDisplayName値
	 * @param eventName 表示名
	 * @return 表示する名前
	 */
	public String getViewName(long displayId, String eventName) {
		// A null event name is treated as "", which matches none of the special names.
		if (eventName == null) eventName = "";

		final String PrivateCaller = "PrivateCaller";
		final String OutOfArea = "OutOfArea";
		final String LongDistance = "LongDistance";
		final String CoinPhone = "CoinPhone";
		final String International = "International";
		final String CallerBlocked = "CallerBlocked";
		final String UnavailableName = "UnavailableName_No.";
		final String Unavailable = "Unavailable";
		final String NameNo = "Name_No.";

		// The default result is the raw event name. The first six special names only replace this
		// default, so a contact's name still wins when displayId is not -1.
		String robocall = eventName;

		// Private番号のチェック
		if (eventName.equals(PrivateCaller)) {
			robocall = sContext.getString(R.string.private_caller);
		}
		// Out of Area番号のチェック
		else if (eventName.equals(OutOfArea)) {
			robocall = sContext.getString(R.string.out_of_area);
		}
		// 長距離電話のチェック
		else if (eventName.equals(LongDistance)) {
			robocall = sContext.getString(R.string.long_distance);
		}
		// 公衆電話のチェック
		else if (eventName.equals(CoinPhone)) {
			robocall = sContext.getString(R.string.coin_phone);
		}
		// 国際電話のチェック
		else if (eventName.equals(International)) {
			robocall = sContext.getString(R.string.international);
		}
		// Caller Blockedのチェック
		else if (eventName.equals(CallerBlocked)) {
			robocall = sContext.getString(R.string.caller_blocked);
		}
		// UnavailableName_No.のチェック
		else if (eventName.equals(UnavailableName)) {
			// These three names return at once and skip the contact lookup.
			return sContext.getString(R.string.unavailable) + " " + sContext.getString(R.string.name_no);
		}
		// Unavailableのチェック
		else if (eventName.equals(Unavailable)) {
			return sContext.getString(R.string.unavailable);
		}
		// Name_No.のチェック
		else if (eventName.equals(NameNo)) {
			return sContext.getString(R.string.name_no);
		}

		// A displayId of -1 means there is no contact to look up.
		if (displayId == -1) {
			return robocall;
		}
		// 電話帳に名前が登録されている場合はその名前を表示する
		String name = mIfContacts.getName(displayId);
		// An empty or missing contact name falls back to the event label.
		if (name != null && !name.equals("")) {
			return name;
		}
		return robocall;
	}

	/**
	 * 引数で指定された発着信相手の番号を取得します。
	 * @param number 電話番号
	 * @param eventName 未使用
	 * @return 表示する番号
	 */
	public String getViewNumber(String number, String eventName) {
		// Null gives "" rather than null.
		if (number == null) {
			return "";
		}

		final String Anonymous = "anonymous";
		final String PrivateCaller = "PrivateCaller";
		final String OutOfArea = "OutOfArea";
		final String LongDistance = "LongDistance";
		final String CoinPhone = "CoinPhone";
		final String International = "International";
		final String CallerBlocked = "CallerBlocked";
		final String UnavailableName = "UnavailableName_No.";
		final String Unavailable = "Unavailable";
		final String NameNo = "Name_No.";

		// Anonymousのチェック
		if (number.equals(Anonymous)) {
			// Only lowercase "anonymous" is hidden as no number. The other special names are
			// translated, and any other number is returned unchanged.
			return "";
		}
		// Private番号のチェック
		else if (number.equals(PrivateCaller)) {
			return sContext.getString(R.string.private_caller);
		}
		// Out of Area番号のチェック
		else if (number.equals(OutOfArea)) {
			return sContext.getString(R.string.out_of_area);
		}
		// 長距離電話のチェック
		else if (number.equals(LongDistance)) {
			return sContext.getString(R.string.long_distance);
		}
		// 公衆電話のチェック
		else if (number.equals(CoinPhone)) {
			return sContext.getString(R.string.coin_phone);
		}
		// 国際電話のチェック
		else if (number.equals(International)) {
			return sContext.getString(R.string.international);
		}
		// Caller Blockedのチェック
		else if (number.equals(CallerBlocked)) {
			return sContext.getString(R.string.caller_blocked);
		}
		// UnavailableName_No.のチェック
		else if (number.equals(UnavailableName)) {
			return sContext.getString(R.string.unavailable) + " " + sContext.getString(R.string.name_no);
		}
		// Unavailableのチェック
		else if (number.equals(Unavailable)) {
			return sContext.getString(R.string.unavailable);
		}
		// Name_No.のチェック
		else if (number.equals(NameNo)) {
			return sContext.getString(R.string.name_no);
		}
		return number;
	}

	/**
	 * フォルダ共通設定のうちボイスメールメッセージ数表示情報を取得します。
	 * @return true:ボイスメール表示ON、false:ボイスメール表示OFF
	 */
	public boolean getVoiceMailDisplay() {
		int flg = GeneralSettingUtility.getIntWithDefault(mContentResolver, "voicemaildisplay");
		Log.d(TAG, "getVoiceMailDisplay() flg=" + flg);
		return (flg == 1) ? true : false;
	}

	/**
	 * フォルダ共通設定のうちWifiTalkAbortExec設定値を取得します。
	 * @return WifiTalkAbortExec設定値
	 */
	public int getWifiTalkAbortExec() {
		int flg = GeneralSettingUtility.getIntWithDefault(mContentResolver, "wifitalkabortexec");
		Log.d(TAG, "getWifiTalkAbortExec() flg=" + flg);
		return flg;
	}

	public WirelessApData getWirelessApDataForAddList() {
		return m_apDataForAddList;
	}

	/**
	 * 引数で指定されたMAC addressのWirless AP情報を全件取得します。
	 * @param mac MAC address
	 * @return Wirless AP情報（{@link WirelessApData}のリスト）
	 */
	public List<WirelessApData> getWirelessApInfofromMacAddress(String mac) {
		return mWirelessAp.getWirelessApInfofromMacAddress(mac);
	}
	/**
	 * 引数で指定されたSSIDのWirless AP情報を全件取得します。
	 * @param ssid SSID
	 * @return Wirless AP情報（{@link WirelessApData}のリスト）
	 */
	public List<WirelessApData> getWirelessApInfofromSsid(String ssid) {
		return mWirelessAp.getWirelessApInfofromSsid(ssid);
	}
	/**
	 * Wirless AP情報を全件取得します。
	 * @return Wirless AP情報（{@link WirelessApData}のリスト）
	 */
	@Deprecated
	public List<WirelessApData> getWirelessApInfos() {
		return mWirelessAp.getWirelessApInfos();
	}

	/**
	 * 引数で指定された宅内電話No.のWirless AP情報を全件取得します。
	 * @param baseNumber 宅内電話No.
	 * @return Wirless AP情報（{@link WirelessApData}のリスト）
	 */
	public List<WirelessApData> getWirelessApInfos(int baseNumber) {
		return mWirelessAp.getWirelessApInfos(baseNumber);
	}

	/**
	 * 接続中APのBSSIDを取得します。
	 * @return BSSID
	 */
	public String getWirelessMacAddress() {
		String macAddress = "";
		// Returns the BSSID of the current connection, with null replaced by "".
		WifiManager wManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wManager.getConnectionInfo();
		macAddress = wInfo.getBSSID();
		if (macAddress == null) {
			macAddress = "";
		}
		return macAddress;
	}

	public String getWirelessSsid() {
		String ssid = "";

	    WifiManager wManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wInfo = wManager.getConnectionInfo();
	    // Takes the SSID as WifiInfo reports it, but forces it to "" when isWifiConnected is
	    // false, so a value reported while not connected is never returned.
	    ssid = wInfo.getSSID();

	    if (ssid == null) {
	        ssid = "";
	    }

	    // WIFIに未接続状態の場合は空にして返す。
	    if (!isWifiConnected()) {
	        ssid = "";
	    }

		return ssid;
	}

	public boolean hasNewFirmware() {
		// Returns false on every call.
		return false;
	}

	public void insertCallLog(CallLogData calldata) {
		// Entries whose number is null or empty are dropped without a message.
		if (calldata == null) {
			return;
		}
		
		if (calldata.getDialNumber() == null) {
			return;
		}
		
		if (calldata.getDialNumber().length() <= 0) {
			return;
		}
		
		// A number of 60 characters, for example, keeps its first 48. The caller's object is
		// changed in place before the insert.
		if (calldata.getDialNumber().length() > MAX_URI_LENGTH) {
            String rectifedString = calldata.getDialNumber().substring(0, MAX_URI_LENGTH);
            calldata.setDialNumber(rectifedString);
		}
		mCallLog.insertCallLog(calldata);
	}

	/**
	 * フォルダ共通設定の保存されているアプリの自動起動設定を取得します。
	 * @return true:アプリの自動起動ON、false:アプリの自動起動OFF
	 */
	public boolean isApplicationAutoBootEnabled() {
		int flg = GeneralSettingUtility.getIntWithDefault(mContentResolver, "applicationautobootenabled");
		Log.d(TAG, "isApplicationAutoBootEnabled() flg=" + flg);
		return (flg == 1) ? true : false;
	}

	public boolean isAvailablePhone() {
		// The OUS terminal state makes the phone unavailable whatever the extension number is.
		if (getCallInterface().getTerminalState() == TERMINAL_STATE.OUS) {
			return false;
		}
		return enableOwnNumber();
	}

	// 該当番号の基地局が登録側一覧にあるかチェック
	public boolean isBaseExist() {
		// Uses the selected base number from CameraSettings.
		return isBaseExist(CameraSettings.getInstance().getSelectedBaseNumber());
	}
	
	public boolean isBaseExist(int baseNumber) {
		NetworkController networkController = NetworkController.getInstance();
		// The value from NetworkController.getMacAddress is compared with the SSID of each stored
		// entry.
		String wifiMacAddress = networkController.getMacAddress();

		Log.d(TAG, "getConnectedWiFiSSID() = " + wifiMacAddress);

		List<WirelessApData> wirelessInfoList = getWirelessApInfos(baseNumber);

		// Scans from the last entry to the first, and the first equal entry ends the search with
		// the inverse of isSsidHidden. No match, or an empty list, gives false.
		for (int i = wirelessInfoList.size(); i > 0; i--) {
			WirelessApData tmp = wirelessInfoList.get(i - 1);
			if (tmp.getSsid() != null) {
				Log.d(TAG, "tmp.getSsid() = " + tmp.getSsid());
				if (tmp.getSsid().equals(wifiMacAddress)) {
					return !networkController.isSsidHidden();
				}
			}
		}

		return false;
	}

	public boolean isBaseInfoOnRegistering() {
		return m_bIsBaseInfoOnRegistering;
	}

	public boolean isBaseSearched() {
		return m_isSearched;
	}

	public boolean isBluetoothHeadset() {
		if (mBluetoothHeadset == null){
			Log.e(TAG, "isBluetoothHeadset() mBluetoothHeadset instance is null");
			return false;
		}
		boolean ret = false;
		boolean a2dp_connect = false;
		//一応、接続台数も取得(複数台接続されている場合)
		List<BluetoothDevice> list = mBluetoothHeadset.getConnectedDevices();
		// The SCO state is read once, before the loop.
		boolean bluetoothScoOn = mAudioManager.isBluetoothScoOn();
		Log.d(TAG, "isBluetoothScoOn() returns "+bluetoothScoOn);
		//現在使っているデバイスを使用中時のみにする
		for (BluetoothDevice device : list) {
			// True only when SCO is on and at least one connected headset device has an audio
			// connection. The loop does not stop early, but the result is the same.
			a2dp_connect = mBluetoothHeadset.isAudioConnected(device);
			if(a2dp_connect){
				if(bluetoothScoOn){
					ret = true;
				}
			}
		}
		return ret;
	}

	public boolean isBluetoothHeadsetA2dp() {
		if (mBluetoothA2dp == null) {
			Log.e(TAG, "isBluetoothHeadset() mBluetoothA2dp instance is null");
			return false;
		}
		boolean a2dp_connect = false;

		List<BluetoothDevice> list = mBluetoothA2dp.getConnectedDevices();

		// Any connected A2DP device gives true; its audio state is not checked.
		if (list != null && !list.isEmpty()) {
			a2dp_connect = true;
		}
		Log.d(TAG, "isBluetoothHeadsetA2dp() a2dp_connect = " + a2dp_connect);

		return a2dp_connect; //ここでは、接続有無のみ返す
	}

	/**
	 * コールログを保存するかしないかのフラグを取得します。
	 * @return true:コールログを保存する、false:コールログを保存しない
	 */
	public boolean isCallLogSave() {
		Log.d(TAG, "isCallLogSave() mCallLogSaveFlg=" + mCallLogSaveFlg);
		return mCallLogSaveFlg;
	}

	public boolean isDetectBluetoothHeadset() {
		if (mBluetoothHeadset == null) {
			Log.e(TAG, "isDetectBluetoothHeadset() mBluetoothHeadset instance is null");
			return false;
		}
		boolean ret = false;

		List<BluetoothDevice> list = mBluetoothHeadset.getConnectedDevices();

		// True when at least one headset device is connected; the loop body only marks that one
		// exists.
		for (BluetoothDevice tmp : list) {
			ret = true;
		}

		return ret;
	}

	/**
	 * ダイヤル在りかないかを取得します。
	 * @return true:在り、false:なし
	 */
	public boolean isDial() {
		// An empty dial buffer gives false.
		return (mDialNumber.length() != 0) ? true : false;
	}

	public boolean isDtmfDial() {
		return (mDtmfNoSendDials.size() == 0) ? false : true;
	}

	public boolean isExecutedSearchFromMacAddr() {
		return m_bIsExecutedSearchFromMacAddr;
	}
	/**
	 * 電話アプリの終了確認に戻るかを取得します。
	 * @return 電話アプリの終了確認に戻るか情報
	 * 		   true: 電話アプリの終了確認に戻る
	 *         false:電話アプリの終了確認に戻らない
	 */
	public boolean isExitDialog() {
		// Only a stored 1 counts as enabled.
		if (GeneralSettingUtility.getIntWithDefault(mContentResolver, "exitcheckboxenabled") == 1) {
			return true;
		}
		return false;
	}
	/**
	 * 引数のコール履歴を保存するかしないかのフラグを取得します。
	 * @return true:コール履歴を保存する、false:コール履歴を保存しない
	 */
	public boolean isFrCallLogSave() {
		Log.d(TAG, "isFrCallLogSave() mFrCallLogSaveFlg=" + mFrCallLogSaveFlg);
		return mFrCallLogSaveFlg;
	}
	
	public boolean isInit() {
		return m_isInit;
	}

	public boolean isInitial() {
		int flg = GeneralSettingUtility.getIntWithDefault(mContentResolver, "initialregistercompleted");
		Log.d(TAG, "isInitial() flg=" + flg);
		// A stored initialregistercompleted of 0 means initial setup is still pending; setInitial
		// stores the inverse of its argument.
		return (flg == 0) ? true : false;
	}

	/**
	 * スクリーンロック状態かを判定します
	 */
	public boolean isLocked() {
		return mIfAndroidSystem.isLocked();
	}

	public boolean isMicMutedForUser() {
		return HdvcmManager.getInstance().isMicMutedForUser();
	}

	public int isModeInCommunication() {

		// Returns 1 or 0 as an int, not a boolean.
		if (mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 海外域設定か否か
	 * @return true: 海外域、false:国内
	 */
	public boolean isOper() {
		Log.d(TAG, "isOper() " + mArea.isOper());
		return mArea.isOper();
	}

	public boolean isRecall() {
		Log.d(TAG, "isRecall() " + mArea.isRecall());
		return mArea.isRecall();
	}

	/**
	 * 自動AP追加のリトライ回数が残っているかチェック
	 * @return true:残っている、false:使い切っている(残っていない)
	 */
	public boolean isRemainAutoAddAP() {
		return (RetryCountAPAutoAdd > 0) ? true : false;
	}

	/**
	 * SDカードが使用可能かを取得します。
	 * @param requireWritable true:読み取り専用のマウントを対象外とする
	 */
	public boolean isSdCardPresent(boolean requireWritable) {
		String sdStatus = Environment.getExternalStorageState();
		boolean rtn = false;

        // A mounted card always qualifies, and a read-only mount qualifies only when
        // requireWritable is false. Any other state gives false without checking external_sd.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED) ||
        		(!requireWritable && sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {
            rtn = isExternalSdCardPresent();
        }
        Log.d(TAG, "isSdCardPresent() rtn=" + rtn + " sdStatus=" + sdStatus);
        return rtn;
    }

	private boolean isExternalSdCardPresent() {
		boolean rtn = true;
		String externalFilePath = getSdCardPath() + "/external_sd";

		// An external_sd folder that exists but reports a total size of 0 counts as no card, while
		// a missing folder counts as present.
		if(isDirectoryExists(externalFilePath) == true) {
			long externalAllSize = getSize(externalFilePath);
			if(0 == externalAllSize) {
				rtn = false;
			}
			Log.d(TAG, "isExternalSdCardPresent() rtn="+rtn+" externalAllSize="+externalAllSize);
		} else {
			Log.d(TAG, "isExternalSdCardPresent() external SD not exists.");
		}

		Log.d(TAG, "isExternalSdCardPresent() rtn="+rtn);
		return rtn;
	}

	/**
     * 該当パスのサイズを取得
     * @param path パス
     * @return サイズ(バイト)
     */
    private long getSize(String path) {
            StatFs statFs = new StatFs(path);
            // Gives total size from the block count, where getAvailableSize uses free blocks only.
            return (long)statFs.getBlockSize() * (long)statFs.getBlockCount();
    }

    /**
     * 該当パスにフォルダが存在するかを取得
     * @param dir 該当パス
     */
    private boolean isDirectoryExists(String dir) {
            File dirPath = new File(dir);
            return dirPath.exists();
    }

    /**
     * 外部ストレージ格納ディレクトリパスを取得
     * @return パス
     */
    private String getSdCardPath() {
            File sdCardPath = Environment.getExternalStorageDirectory();
            if (sdCardPath != null) {
                    return sdCardPath.getPath();
            }

            return null;
    }

	public boolean isSpeakerOn() {
		return mIsSpeakerOn;
	}

	public boolean isSpeakerOnStreamRunning() {
		return mIsSpeakerStreamRunning;
	}

	/**
	 * Presence in mTimers means the timer is running; stopTimer and sendEndTimer remove the entry.
	 */
	public boolean isTimerStart(TIMER_TYPE type) {
		// タイマーの存在チェック
		return (mTimers.get(type) != null) ? true : false;
	}

	public boolean isUiChangeBase() {
		return m_bIsUiChangeBase;
	}

	public boolean isVoiceQualityAlarm() {
		int flg = GeneralSettingUtility.getIntWithDefault(mContentResolver, "voicequalityalarmenabled");
		Log.d(TAG, "isVoiceQualityAlarm() flg=" + flg);
		return (flg == 1) ? true : false;
	}

	public boolean isWifiConnected() {
		boolean isWiFi = false;
	    // On Android Q and newer, a COMPLETED supplicant state counts as connected. Older releases
	    // require an active network that is connected and of Wi-Fi type.
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	        //Wi-Fiに接続中か判定
	        WifiManager wm = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wm.getConnectionInfo();

	        CameraLogger.logTrace( "isWiFiConnect WifiInfo = " + info.toString());

	        SupplicantState sSt = info.getSupplicantState();

	        isWiFi =  sSt.equals(SupplicantState.COMPLETED);
	    }else {
	        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = cm.getActiveNetworkInfo();
	        isWiFi = (info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI));
	    }
		return isWiFi;
	}

	public boolean isWiredHeadsetOn() {
		return mAudioManager.isWiredHeadsetOn();
	}

	public void notifyMonitorTimeouted() {
		for (OtherEventListener l : mOtherListeners) {
			l.notifyMonitorTimeouted();
		}
	}

	@Override
	public void onDelete(IF_Contacts.Contact contact, boolean contract) {
		if (contact == null) {
			return;
		}
		// Deletes the contact's file only when contract is true.
		if (contract) {
			contact.deleteFile();
		}
	}

	/**
	 * 拡張ファームファイルダウンロード時の通知を受け取るメソッドです。
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		final Context context = (sContext == null) ? MyApplication.getInstance() : sContext;

		switch (newState) {
		// States 1 to 4 need no action.
		case 1:
		case 2:
		case 3:
		case 4: {
			break;
		}
		case 5: { // ダウンロード成功
			// Disconnects first and then tells every listener that the download is complete.
			mDownloaderClientStub.disconnect(context);
			for (OtherEventListener l : mOtherListeners) {
				l.expansionFileDownloadCompleted();
			}
			break;
		}
		case 8:
		case 9: {
			// Sets download flags to 1 and asks the service to continue; the stub stays connected.
			mDownloaderService.setDownloadFlags(1);
			mDownloaderService.requestContinueDownload();
			break;
		}
		case 7:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18: {
			// ダウンロード失敗通知
			mDownloaderClientStub.disconnect(context);
			// For these states the stub disconnects and every listener is told the download
			// failed.
			for (OtherEventListener l : mOtherListeners) {
				l.expansionFileDownloadFailed();
			}
			break;
		}
		default: {
			// Only this branch checks the stub for null before disconnecting.
			if (mDownloaderClientStub != null)
				mDownloaderClientStub.disconnect(context);
			break;
		}
		}
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Builds the proxy to the service and then registers the client's messenger so that
		// progress reaches onDownloadStateChanged. It needs the stub created in
		// downloadExpansionFile.
		mDownloaderService = DownloaderServiceMarshaller.CreateProxy(m);
		mDownloaderService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/**
	 * 電話帳情報を保存します。
	 */
	@Override
	public boolean onWrite(IF_Contacts.Contact con, boolean write, boolean download) {
		if (con == null) {
			return false;
		}
		try {
			// write saves the contact to a file. When download is true the method returns
			// savePhoto's result directly; with neither flag it returns true.
			if (write) {
				con.toFile();
			}
			if (download) {
				return con.savePhoto();
			}
		} catch (IOException e) {
			final ModelInterface ins = ModelInterface.getInstance();
			final Context context = ModelInterface.sContext;
        	
        	// On an IO failure, zero free bytes in the files directory leads to
        	// notifyPendingFinish and any free space to showStartMoreWarning; both cases return
        	// false.
        	if (0 >= ins.getAvailableSize(context.getFilesDir().getAbsolutePath())) {
        		ViewManager.getInstance().notifyPendingFinish();
        	} else {
        		ViewManager.getInstance().showStartMoreWarning();
        	}
			
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void ownIpAddressChanged() {
		for (OtherEventListener l : mOtherListeners) {
			l.ownIpAddressChanged();
		}
	}

	public void playTone(TONE_TYPE type, Uri ringUri, RING_PATTERN repeat) {
		// getToneUri yields a URI only for the two ringer types with a playable ringUri, and null
		// for every other case.
		Uri uri = getToneUri(type, ringUri);
		Log.d(TAG, "[tone data]mToneType=" + mToneType
				+ " mToneUri=" + mToneUri
				+ " toneType="  + type
				+ " toneUri=" + uri);
		// 既存判定
		if ((type == TONE_TYPE.VOICE_QUALITY_ALARM) || (type == TONE_TYPE.OUS_ALARM)) {
			// Alarms bypass the ringer player and leave any ringer that is playing running.
			playVoiceQualityAlarm(type);
			return;
		}
		if (type == TONE_TYPE.SENSOR_ALARM) {
			playSensorAlarm(type);
			return;
		}
		// A request for the same type and URI while that tone is still playing does nothing.
		if (mRingerTone != null && mRingerTone.isPlaying()) {
			if (mToneType == type && mToneUri.equals(uri)) {
				Log.d(TAG, "NOP tone");
				return;
			}
		}

		// The previous player is stopped and released first, which also restores saved volumes and
		// stops the vibrator.
		if (mRingerTone != null) {
			Log.d(TAG, "STOP tone");
			stopTone();
		}
		mToneType = type;
		mToneUri = uri;

		if (type == TONE_TYPE.LANDLINE_RINGER_TONE
		 || type == TONE_TYPE.INTERCOM_RINGER_TONE) {
			// The vibrator starts before the silent check, so a silent ringtone still vibrates.
			setRingVibrator(true);
			if (ringUri.toString().equals(RINGTONE_SILENT)) return;

			// The step-up timer is created only if none exists. The TEL pattern passes 10000
			// instead of 5000 as the first numeric argument and is then handled as STEP_UP_RINGER.
			if (repeat == RING_PATTERN.STEP_UP_RINGER && mStepupRingerTimer == null) {
				mStepupRingerTimer = new IF_Timer(TIMER_TYPE.STEP_UP_RINGER, 5000, 5000);
			} else if(repeat == RING_PATTERN.STEP_UP_RINGER_TEL && mStepupRingerTimer == null) {
				mStepupRingerTimer = new IF_Timer(TIMER_TYPE.STEP_UP_RINGER, 10000, 5000);
				repeat = RING_PATTERN.STEP_UP_RINGER;
			}
		}

		// A new player is created for each tone, and its stream is chosen by type; a type not
		// listed keeps the player's default stream.
		mRingerTone = new MediaPlayer();
		switch (type) {
		case LANDLINE_RINGER_TONE:
		case INTERCOM_RINGER_TONE:
			Log.d(TAG, "@DEBUG playTone : setAudioStreamType (STREAM_RING)");
			mRingerTone.setAudioStreamType(AudioManager.STREAM_RING);
			break;
		case HOLD_ALARM:
			Log.d(TAG, "@DEBUG playTone : setAudioStreamType (STREAM_ALARM)");
			mRingerTone.setAudioStreamType(AudioManager.STREAM_ALARM);
			// The alarm volume is saved only once and forced to 2; stopTone restores the saved
			// value.
			if (firstAlertVolume == unsavedfirstAlertVolume) {
				firstAlertVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
			}
			break;
		case INT_RING_BACK_TONE:
		case INTERRUPT_TONE:
		case INDOOR_CAMERA_ALARM:
		case BUSY_TONE:
			Log.d(TAG, "@DEBUG playTone : setAudioStreamType (STREAM_VOICE_CALL)");
			mRingerTone.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			break;
		}
		try {
			mRingerTone.setDataSource(sContext, mToneUri);
			mRingerTone.prepare();
			// The listed types loop until stopTone is called, and any other type plays once.
			if (mToneType == TONE_TYPE.BUSY_TONE
					|| mToneType == TONE_TYPE.HOLD_ALARM
					|| mToneType == TONE_TYPE.INT_RING_BACK_TONE
					|| mToneType == TONE_TYPE.LANDLINE_RINGER_TONE
					|| mToneType == TONE_TYPE.INTERCOM_RINGER_TONE
					|| mToneType == TONE_TYPE.INDOOR_CAMERA_ALARM) {
				mRingerTone.setLooping(true);
			} else {
				mRingerTone.setLooping(false);
			}

			if ((mToneType == TONE_TYPE.LANDLINE_RINGER_TONE
					|| mToneType == TONE_TYPE.INTERCOM_RINGER_TONE)
					&& repeat == RING_PATTERN.STEP_UP_RINGER) {
				// Ringing starts at the smaller of the normal volume and 2. With a normal volume
				// of 7 it starts at 2, ticks raise it to 4 and 6, then 6 + 2 = 8 exceeds 7, so it
				// is set to 7 and the timer stops. With a normal volume of 1, the first tick sets
				// 1 and stops.
				mRingToneNormalVol = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
				if (mRingToneNormalVol > 2) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
				} else {
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mRingToneNormalVol, 0);
				}
				// 一定間隔で着信音量を元の音量まで上げていく
				mStepupRingerTimer.timerStart(new IF_TimerListener() {
					@Override
					public void sendEndTimer(TIMER_TYPE timerType, boolean priority) {
						if (mAudioManager != null) {
							if (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) + 2 <= mRingToneNormalVol) {
								mAudioManager.setStreamVolume(
										AudioManager.STREAM_RING,
										mAudioManager.getStreamVolume(AudioManager.STREAM_RING) + 2,
										0);
							} else {
								mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mRingToneNormalVol, 0);
								mStepupRingerTimer.timerStop();
							}
						}
					}
				});
			}
			Log.d(TAG, "START tone");
			mRingerTone.start();
		} catch (IllegalArgumentException e) {
			// Any failure during setup calls stopTone, so no half-prepared player is kept and
			// saved volumes are restored.
			Log.e("ModelInterface:playTone():IllegalArgumentException", "ModelInterface:playTone():IllegalArgumentException: " + e.getMessage());
			stopTone();
		} catch (SecurityException e) {
			Log.e("ModelInterface:playTone():SecurityException", "ModelInterface:playTone():SecurityException: " + e.getMessage());
			stopTone();
		} catch (IllegalStateException e) {
			Log.e("ModelInterface:playTone():IllegalStateException", "ModelInterface:playTone():IllegalStateException: " + e.getMessage());
			stopTone();
		} catch (IOException e) {
			Log.e("ModelInterface:playTone():IOException", "ModelInterface:playTone():IOException: " + e.getMessage());
			stopTone();
		}
	}

	private void playVoiceQualityAlarm(TONE_TYPE type) {
		// Accepts only the two alarm types. VOICE_QUALITY_ALARM also needs its setting enabled,
		// while OUS_ALARM has no such check.
		if (type != TONE_TYPE.VOICE_QUALITY_ALARM && type != TONE_TYPE.OUS_ALARM) {
			return;
		}
		if (type == TONE_TYPE.VOICE_QUALITY_ALARM && !isVoiceQualityAlarm()) {
			return;
		}
		// The previous alarm player is released before a new one is made.
		if (mVoiceQualityAlarm != null) {
			mVoiceQualityAlarm.release();
			mVoiceQualityAlarm = null;
		}

		try {
			mVoiceQualityAlarm = new MediaPlayer();
			// OUS_ALARM outside communication mode uses the ring stream, and every other case uses
			// the voice-call stream.
			if (type != TONE_TYPE.VOICE_QUALITY_ALARM && mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
				Log.d(TAG, "@DEBUG playVoiceQualityAlarm : setAudioStreamType (STREAM_RING)");
				mVoiceQualityAlarm.setAudioStreamType(AudioManager.STREAM_RING);
			} else {
				Log.d(TAG, "@DEBUG playVoiceQualityAlarm : setAudioStreamType (STREAM_VOICE_CALL)");
				mVoiceQualityAlarm.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			mVoiceQualityAlarm.setLooping(false);
			mVoiceQualityAlarm.prepare();
			mVoiceQualityAlarm.start();
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "ModelInterface:playVoiceQualityAlarm()");
			Log.e(TAG, "\t Voice Quality Alarm: IllegalArgumentException: " + e.getMessage());
		} catch (SecurityException e) {
			Log.d(TAG, "ModelInterface:playVoiceQualityAlarm()");
			Log.e(TAG, "\t Voice Quality Alarm: SecurityException: " + e.getMessage());
		} catch (IllegalStateException e) {
			Log.d(TAG, "ModelInterface:playVoiceQualityAlarm()");
			Log.e(TAG, "\t Voice Quality Alarm: IllegalStateException: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "ModelInterface:playVoiceQualityAlarm()");
			Log.e(TAG, "\t Voice Quality Alarm: IOException: " + e.getMessage());
		}
	}
	private void playSensorAlarm(TONE_TYPE type) {
		if (type != TONE_TYPE.SENSOR_ALARM) {
			return;
		}
		// Uses the same release-then-create pattern as the voice-quality alarm.
		if (mSensorAlarm != null) {
			mSensorAlarm.release();
			mSensorAlarm = null;
		}

		try {
			mSensorAlarm = new MediaPlayer();
			Log.d(TAG, "@DEBUG playSensorAlarm : setAudioStreamType (STREAM_VOICE_CALL)");
			mSensorAlarm.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			mSensorAlarm.setLooping(false);
			mSensorAlarm.prepare();
			mSensorAlarm.start();
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "ModelInterface:playSensorAlarm()");
			Log.e(TAG, "\t Sensor Alarm: IllegalArgumentException: " + e.getMessage());
		} catch (SecurityException e) {
			Log.d(TAG, "ModelInterface:playSensorAlarm()");
			Log.e(TAG, "\t Sensor Alarm: SecurityException: " + e.getMessage());
		} catch (IllegalStateException e) {
			Log.d(TAG, "ModelInterface:playSensorAlarm()");
			Log.e(TAG, "\t Sensor Alarm: IllegalStateException: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "ModelInterface:playSensorAlarm()");
			Log.e(TAG, "\t Sensor Alarm: IOException: " + e.getMessage());
		}
	}

	@Override
	public void proximitySensorChanged(boolean isNear) {
		for (OtherEventListener l : mOtherListeners) {
			l.proximitySensorChanged(isNear);
		}
	}

	private void retryBluetoothHeadset(boolean mode) {
		// When SCO is on and the request is on, SCO is restarted only if no headset audio is
		// actually connected. When both are off, only a log entry is written.
		if (mAudioManager.isBluetoothScoOn() && mode ) {
			if(!isBluetoothHeadset()){
				mAudioManager.setBluetoothScoOn(false);
				mAudioManager.startBluetoothSco();
				mAudioManager.setBluetoothScoOn(true);
				Log.d(TAG, "retryBluetoothHeadset() reset BluetoothSco");
			}else{
				Log.d(TAG, "retryBluetoothHeadset() true,true return");
			}
		}else if (mAudioManager.isBluetoothScoOn() || mode) {
			// When this method is called from setBluetoothHeadset, this branch is reached only if
			// the SCO state changed between the two reads.
			Log.e(TAG, "retryBluetoothHeadset() program error");
		}else{
			Log.d(TAG, "retryBluetoothHeadset() false,false return");
		}
	}

	public void registerProximitySensorListener() {
		mIfAndroidSystem.registerProximitySensorListener();
	}

	public void removeAllExtractedFirmwares() {
		// Removes every extracted firmware file through FirmwareVersionInfo, passing true through
		// to it.
		final Context context = (sContext == null) ? MyApplication.getInstance() : sContext;
		FirmwareVersionInfo firmwareVersionInfo = new FirmwareVersionInfo(context);
		firmwareVersionInfo.removeAllExtractedFirmwares(context, true);
	}

	public void removeOtherEventListener(OtherEventListener l) {
		for (OtherEventListener temp : mOtherListeners) {
			if (temp.equals(l)) {
				// Returns right after removing, so the for-each iterator never advances over the
				// changed list. Only the first equal listener is removed.
				mOtherListeners.remove(temp);
				return;
			}
		}
	}

	public List<CallLogData> selectContactsDial(Uri uri) {
		return mIfContacts.selectContactsDial(uri);
	}

	@Override
	public void sendEndTimer(TIMER_TYPE type, boolean priority) {
		// Callback from IF_Timer. A type no longer in the map, because it was stopped meanwhile,
		// is ignored, so a late expiry after stopTimer is not reported.
		IF_Timer timer = mTimers.get(type);
		if (timer == null) {
			return;
		}
		// タイマーを停止
		timer.timerStop();
		// タイマーの削除
		mTimers.remove(type);

		// The timer is removed even when priority is false, but listeners hear about it only when
		// priority is true.
		if (priority == false) return;

		for (OtherEventListener l : mOtherListeners) {
			// タイマーイベントを通知
			l.timerEventSend(type);
		}
	}
	/**
	 * 画像情報を通知します。
	 * @param uri 画像情報
	 */
	public void sendImageEventSend(Uri uri) {
		for (OtherEventListener l : mOtherListeners) {
			l.sendImageEventSend(uri);
		}
	}

	/**
	 * 通知情報イベントを通達します。
	 * @param intent 通知に設定されたIntentデータ
	 */
	@Override
	public void sendNotify(Intent intent) {
		NOTIFY_EVENT ev = null;
		// Maps each registered action to its event; any other action gives no event and nothing is
		// sent.
		if (intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_NO_NOTIFY_INTENT_ACTION"))
			ev = NOTIFY_EVENT.CALL;
		else if (intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_MISSED_CALLS_INTENT_ACTION"))
			ev = NOTIFY_EVENT.MISSED_CALL;
		else if (intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_NO_TAM_INTENT_ACTION"))
			ev = NOTIFY_EVENT.TAM;
		else if (intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_VM_MESSAGE_INTENT_ACTION"))
			ev = NOTIFY_EVENT.VM;
		if (ev == null) return;
		for (OtherEventListener l : mOtherListeners) {
			l.notifyEventSend(ev);
		}
	}
	/**
	 * フォルダ共通設定の保存されているアプリの自動起動設定を登録します。
	 * @param flg true:アプリの自動起動ON、false:アプリの自動起動OFF
	 */
	public void setApplicationAutoBootEnabled(boolean flg) {
		Log.d(TAG, "setApplicationAutoBootEnabled() flg=" + flg);
		// Stored as 1 for true and 0 for false.
		GeneralSettingUtility.setInt(mContentResolver, "applicationautobootenabled", flg ? 1 : 0);
	}
	/**
	 * 地域コードを設定します。
	 * @param areaCode 地域コード
	 */
	public void setAreaCode(int areaCode) {
		Log.d(TAG, "setAreaCode() areaCode=" + areaCode);
		mArea.setAreaCode(areaCode);
	}

	public void setAudioMode(int mode) {
		mAudioManager.setMode(mode);
	}

	public void setAutoAddAPRetry() {
		// Refills the retry counter from AUTO_AP_ADD_RETRY_COUNT.
		RetryCountAPAutoAdd = AUTO_AP_ADD_RETRY_COUNT;
	}

	/**
	 * ファームファイル
	 * @param file
	 */
	public void setBaseFirmwareFile(String file) {
		mBaseFirmwareFile = file;
		Log.d(TAG, "setBaseFirmwareFile() mBaseFirmwareFile=" + mBaseFirmwareFile);
	}

	/**
	 * 基地局情報をDBに設定します。<br>
	 * @param baseInfo 基地局電話固有情報
	 * @param baseNumber 宅内電話No.
	 */
	public void setBaseInfo(BaseInfo baseInfo, int baseNumber) {
		mBaseInfoSetting.setBaseInfo(baseInfo, baseNumber);
	}

	public void setBaseInfoOnRegistering(boolean isOnRegisting) {
		m_bIsBaseInfoOnRegistering = isOnRegisting;
	}

	public void setBaseNumberToConnect(int base) {
		m_iBaseNumberToConnect = base;
	}

	public void setBaseNumberToRegist(int regist) {
		m_iBaseNumberToRegist = regist;
	}

	public void setBaseSearched(boolean isSearch) {
		m_isSearched = isSearch;
	}

	public boolean setBluetoothHeadset(boolean mode) {
		// Returns false when no headset is connected, and true otherwise, even when the SCO state
		// did not change.
		if(!isDetectBluetoothHeadset()){
			Log.e(TAG, "setBluetoothHeadset() BluetoothHeadset nonDetect");
			return false;
		}
		// The speaker is turned off before the headset is enabled.
		if(mode && isSpeakerOn()){
			//Bluetoothとスピーカーは排他のため、Bluetoothにする場合はスピーカーをoffにする
			setSpeakerOn(false);
		}
		// Starting calls startBluetoothSco before setBluetoothScoOn, while stopping reverses that
		// order.
		if(!mAudioManager.isBluetoothScoOn() && mode){
			//startするときは共に操作
			mAudioManager.startBluetoothSco();
			mAudioManager.setBluetoothScoOn(mode);
		}else if (mAudioManager.isBluetoothScoOn() && !mode) {
			//stopするときは共に操作
			mAudioManager.setBluetoothScoOn(mode);
			mAudioManager.stopBluetoothSco();
		}else{
			Log.e(TAG, "setBluetoothHeadset() status error (status:"+mAudioManager.isBluetoothScoOn()+") (" + mode + ")");
			// A request that matches the current state goes to retryBluetoothHeadset.
			retryBluetoothHeadset(mode);
		}
		return true;
	}

	/**
	 * コールログを確認済みにします。
	 * @param calldata コールログデータ
	 */
	public void setCallLogChecked(CallLogData calldata) {
		mCallLog.setCallLogChecked(calldata);
	}

	public void setCallLogSave(CallLogData model) {
		mFrCallLogSave = model;
		Log.d(TAG, "setCallLogSave() mFrCallLogSave=" + mFrCallLogSave);
	}

	public void setCallLogSaveFlg(boolean isSave) {
		mCallLogSaveFlg = isSave;
		Log.d(TAG, "setCallLogSaveFlg() mCallLogSaveFlg=" + mCallLogSaveFlg);
	}

	/**
	 * コールログの時刻を更新します。
	 */
	public void setCallLogTime(int maxAdd) {
		mCallLog.updateCallLogTime(maxAdd);
	}

	public void setCallWaitingData(CallLogData model) {
		mCallWaitingData = model;
		Log.d(TAG, "setCallWaitingData() mCallWaitingData=" + mCallWaitingData);
	}

	public void setContactsValue(boolean isLoad) {
		mIfContacts.setContactsValue(isLoad);
	}

	/**
	 * 各コンポーネントにコンテキストを設定します。
	 */
	public void setContext(Context context) {
		// Points the helpers at the given context. Unlike setAppContext it does not change
		// sContext, the AudioManager or the Bluetooth proxies.
		mIfAndroidSystem.setContext(context);
		mIfContacts.setContext(context);
		mArea.setContext(context);
		mCallLog.setContext(context);
		CallInterface.getInstance().setContext(context);
	}

	public void setCurrentConnectedBaseNumber(int baseNumber) {
		GeneralSettingUtility.setInt(mContentResolver, "currentconnectedbasenumber", baseNumber);
	}

	public void setDial(String number) {
		mDialNumber = number;
		return;
	}
	/**
	 * 引数のexecutedSearchFromMacAddr値を保持します。
	 * @param flg executedSearchFromMacAddr値
	 */
	public void setExecutedSearchFromMacAddr(boolean flg) {
		m_bIsExecutedSearchFromMacAddr = flg;
	}

	/**
	 * 引数でexitDialog値を保持します。
	 * @param exitDialog Exit Dialog値
	 */
	public void setExitDialog(boolean exitDialog) {
		if (exitDialog) {
			GeneralSettingUtility.setInt(mContentResolver, "exitcheckboxenabled", 1);
		} else {
			GeneralSettingUtility.setInt(mContentResolver, "exitcheckboxenabled", 0);
		}
	}

	/**
	 * 拡張ファーム通知を設定します。
	 * @param isDownloading true:ダウンロード中、false 非ダウンロード中
	 */
	public void setExpansionFileDownloading(boolean isDownloading) {
		mExpansionFileDownloading = isDownloading;
	}

	public void setFirmwareVersion(String version) {
		mFirmwareVersion = version;
		Log.d(TAG, "setFirmwareVersion() mFirmwareVersion=" + mFirmwareVersion);
	}
	
	/**
	 * 引数のコール履歴を保存するかしないかのフラグを設定します。
	 * @param isSave true:コール履歴を保存する、false コール履歴を保存しない
	 */
	public void setFrCallLogSaveFlg(boolean isSave) {
		mFrCallLogSaveFlg = isSave;
		Log.d(TAG, "setFrCallLogSaveFlg() mFrCallLogSaveFlg=" + mFrCallLogSaveFlg);
	}

	public void setInit(boolean isInit) {
		m_isInit = isInit;
	}

	public void setInitial(boolean flg) {
		Log.d(TAG, "setInitial() flg=" + flg);
		// true stores 0, meaning registration is not completed, and also resets seconlyinfochecked
		// to 0. false stores 1 and leaves the other key alone.
		GeneralSettingUtility.setInt(mContentResolver, "initialregistercompleted", flg ? 0 : 1);
		if (flg) GeneralSettingUtility.setInt(mContentResolver, "seconlyinfochecked", 0);
	}

	/**
	 * 内線着信音を設定します。
	 * @param uri 内線着信音
	 */
	public void setIntercomRingtoneUri(Uri uri) {
		Log.d(TAG, "setIntercomRingtoneUri() uri=" + uri);
		GeneralSettingUtility.setUri(mContentResolver, "extensionringtoneuri", uri);
	}
	/**
	 * 外線着信音を設定します。
	 * @param uri 外線着信音
	 */
	public void setLandlineRingtoneUri(Uri uri) {
		Log.d(TAG, "setLandlineRingtoneUri() uri=" + uri);
		GeneralSettingUtility.setUri(mContentResolver, "externalringtoneuri", uri);
	}

	public void setLastCallLog(CallLogData calldata) {
		mCallLog.setLastCallLog(calldata);
	}

	public void setLastIncomingData(CallLogData model) {
		mLastIncomingData = model;
		Log.d(TAG, "setLastIncomingData() mLastIncomingData=" + mLastIncomingData);
	}

	public void setLastOutgoingData(CallLogData model) {
		mLastOutgoingData = model;
	}

	public void setLastSentDtmfDial(DIAL_KEY dialKey) {
		mLastSentDtmfDial = dialKey;
	}

	public void setMicMutedForDTMF(boolean isMuted, long muteTimeMillis) {
		HdvcmManager.getInstance().setMicMutedForDTMF(isMuted, muteTimeMillis);
	}

	public void setMicMutedForSystem(boolean isMuted, long muteTimeMillis) {
		HdvcmManager.getInstance().setMicMutedForSystem(isMuted, muteTimeMillis);
	}

	public void setMicMutedForUser(boolean isMuted) {
		HdvcmManager.getInstance().setMicMutedForUser(isMuted);
	}

	public void setMissedCallDisplayEnabled(boolean flg) {
		Log.d(TAG, "setMissedCallDisplayEnabled() flg=" + flg);
		GeneralSettingUtility.setInt(mContentResolver, "missedcalldisplayenabled", flg ? 1 : 0);
	}

	public void setMissedCallLogCount() {
		// Refreshes the cached count from the new missed-call rows in CallLog.
		mMissedCallLogCount = mCallLog.getNewMissedCallCount();
		Log.d(TAG, "setMissedCallLogCount() mMissedCallLogCount=" + mMissedCallLogCount);
	}

	/**
	 * 内線Ｎｏ．を設定します。
	 * @param ownNumber 内線Ｎｏ．値
	 */
	public void setOwnNumber(int ownNumber) {
		int connectedBase = getCurrentConnectedBaseNumber();
		// Updates the extension number of the base that the settings record as currently
		// connected.
		boolean ret = mBaseInfoSetting.updateOwnExtensionNumber(connectedBase, ownNumber);
		Log.d(TAG, "setOwnNumber() ownExtensionNumber=" + ownNumber + " Base Num=" + connectedBase);
		if (ret) {
			Log.w(TAG, "setOwnNumber() DB info update failure");
		}
	}

	public void setPreviousDial() {
		// Replaces the dial buffer with the previous dial taken from the call log.
		mDialNumber = mCallLog.getPreviousDial();
	}

	public void setProximitySensorDetection(boolean needSensor) {
		mIfAndroidSystem.setProximitySensorDetection(needSensor);
		return;
	}

	/**
	 * フォルダ共通設定にRedialNumMax19設定情報を登録します。
	 * @param flg RedialNumMax19設定値
	 */
	public void setRedialNumMax19(int flg) {
		Log.d(TAG, "setRedialNumMax19() redialNumMax19=" + flg);
		GeneralSettingUtility.setInt(mContentResolver, "redialnummax19enabled", flg);
	}

	/**
	 * フォルダ共通設定にTamAccess設定情報を登録します。
	 * @param flg TamAccess設定値
	 */
	public void setTamFunction(int flg) {
		Log.d(TAG, "setTamFunction() tamFunction=" + flg);
		GeneralSettingUtility.setInt(mContentResolver, "tamaccessenabled", flg);
	}

	public void setRingVibrator(boolean start) {
		if (start) {
			mVibraterControl.startRingVibrator();
		} else {
			mVibraterControl.stopRingVibrator();
		}
	}

	public void setRssiNotifyEnabled(boolean flag) {
		HdvcmManager.getInstance().setRssiNotifyEnabled(flag);
	}

	public void setSpeakerOn(boolean isSpeakerOn) {
		// The requested value is stored before any check, so isSpeakerOn reports the request even
		// when the system setting is left as it is. For example, asking for true while no stream
		// is running sets the flag to true and leaves the speakerphone off.
		mIsSpeakerOn = isSpeakerOn;
		if (mAudioManager.isSpeakerphoneOn() == isSpeakerOn) {
			return;
		} else {
			if (isSpeakerOn && !isSpeakerOnStreamRunning()) {
				// ストリーミング再生中以外は、スピーカーモードに変更しない
				return;
			}
		}
		// Turning the speaker on first drops active Bluetooth headset audio.
		if(isSpeakerOn && isDetectBluetoothHeadset() && isBluetoothHeadset() ){
			setBluetoothHeadset(false);
		}
		mAudioManager.setSpeakerphoneOn(isSpeakerOn);
	}

	public void setSpeakerOnStreamRunning(boolean isSpeakerOnStreamRunning) {
		mIsSpeakerStreamRunning = isSpeakerOnStreamRunning;
	}

	public void setTamDisplayEnabled(boolean flg) {
		Log.d(TAG, "setTamDisplayEnabled() flg=" + flg);
		GeneralSettingUtility.setInt(mContentResolver, "tamdisplayenabled", flg ? 1 : 0);
	}

	public void setTamKind(TAM_KIND tamKind) {
		// mTamKind starts as NONE, so toString on the previous value is safe to call; a null
		// argument would fail here.
		Log.d(TAG, "ModelInterface: setTamKind() prev = " + mTamKind.toString() + " / new = " + tamKind.toString());
		mTamKind = tamKind;
	}

	public void setTransferRingtoneFile(String fileName) {
		mTransferRingtoneFile = fileName;
	}

	public void setTransferWallPaperFile(String fileName) {
		mTransferWallPaperFile = fileName;
	}

	public void setUiChangeBase(boolean isChangeBase) {
		m_bIsUiChangeBase = isChangeBase;
	}

	public void setUserSelectedBaseNumber(int baseNumber) {
		CameraLogger.logTrace("base number : " + baseNumber);
		GeneralSettingUtility.setInt(mContentResolver, "userselectedbasenumber", baseNumber);
	}

	/**
	 * フォルダ共通設定にボイスメールメッセージ数表示設定情報を登録します。
	 * @param flg true:ボイスメール表示ON、false:ボイスメール表示OFF
	 */
	public void setVoiceMailDisplay(boolean flg) {
		Log.d(TAG, "setVoiceMailDisplay() flg=" + flg);
		GeneralSettingUtility.setInt(mContentResolver, "voicemaildisplay", flg ? 1 : 0);
	}

	/**
	 * フォルダ共通設定に音質回復アラーム設定を登録します。
	 * @param flg VoiceQualityAlarm値
	 */
	public void setVoiceQualityAlarm(boolean flg) {
		Log.d(TAG, "setVoiceQualityAlarm() flg=" + flg);
		GeneralSettingUtility.setInt(mContentResolver, "voicequalityalarmenabled", flg ? 1 : 0);
	}

	/**
	 * フォルダ共通設定にWifiTalkAbortExec設定値を登録します。
	 * @param flag WifiTalkAbortExec設定値
	 */
	public void setWifiTalkAbortExec(int flag) {
		Log.d(TAG, "setWifiTalkAbortExec() flg=" + flag);
		GeneralSettingUtility.setInt(mContentResolver, "wifitalkabortexec", flag);
	}

	public void setWirelessApDataForAddList(WirelessApData wirelessApDataForAddList) {
		m_apDataForAddList = wirelessApDataForAddList;
	}

	/**
	 * Wirless AP情報を追加・修正します。
	 * @param apData 追加・修正を行うWireless AP情報
	 * @return 処理結果(true:成功,false:失敗)
	 */
	@Deprecated
	public boolean setWirelessApInfo(WirelessApData apData) {
		return mWirelessAp.setWirelessApInfo(apData);
	}


	public synchronized void start18camSearch(final String myName, final String myNickName) {

		Log.d(TAG, "start18camSearch() start");

		// The two searches differ only in the searcher instance used and the numeric argument
		// passed.
		mHdcam18SearchUtil.startSearch(getAppContext(), 50010,
				"apcpbdhdcam", myName, myNickName);

		Log.d(TAG, "start18camSearch() finish");
	}

	/**
	 * 登録側・登録確認側双方のBase検索を行う。
	 *
	 * @param myName
	 * @param myNickName
	 */
	public synchronized void startAllBaseSearch(String myName, String myNickName) {

		Log.d(TAG, "startAllBaseSearch() start");

		// The base search starts first, then the camera search; both methods are synchronized on
		// this object.
		startBaseSearch(myName, myNickName);
		start18camSearch(myName, myNickName);

		Log.d(TAG, "startAllBaseSearch() finish");

	}
	

	/**
	 * BroadCastによる通常の検索を行う。
	 * @param myName
	 * @param myNickName
	 */
	public synchronized void startBaseSearch(final String myName, final String myNickName) {

		Log.d(TAG, "startBaseSearch() start");
		mBaseStationSearchUtil.startSearch(getAppContext(),
				50008, "apcpbdhdcam", myName, myNickName);

		Log.d(TAG, "startBaseSearch() finish");
	}

	/**
	 * ボタン押下バイブの再生。
	 */
	public void startButtonVibrator() {
		mVibraterControl.startButtonVibrator();
	}

	/**
	 * 未登録時にMACアドレス指定での捜索を行います。
	 * @param baseInfo BaseInfoDataインスタンス
	 */
	public void startSearchBaseUnitFromMacaddress(BaseInfo baseInfo) {
		Log.d(TAG, "startSearchBaseUnitFromMacaddress()");
		// The flag is set and the 5-second SCAN timer is started before the search request, so the
		// timer is already running when results arrive.
		setExecutedSearchFromMacAddr(true);
		startTimer(TIMER_TYPE.SCAN);
		getCallInterface().searchBaseUnit(null, baseInfo.macAddress);
	}

	public void startTelephone() {
		startTelephone(getDial());
	}

	public void startTelephone(String number) {
		mIfAndroidSystem.startTelephone(number);
	}

	public void startTimer(TIMER_TYPE type) {
		// インターバル時間の取得
		Long interval = mIntervals.get(type);
		// A type with no interval is a silent no-op.
		if (interval == null) {
			return;
		}
		// タイマーの存在チェック
		if (mTimers.get(type) != null) {
			// Starting a running type stops and replaces the old timer, so there is never more
			// than one per type.
			stopTimer(type);
		}
		// 引数から各パラメータを取得しIF_Timerクラスのインスタンス生成
		IF_Timer timer = new IF_Timer(type, interval, interval);
		// タイマースタート
		timer.timerStart(this);
		// 各パラメータをMapに登録
		mTimers.put(type, timer);
	}

	public synchronized void stopBaseSerch() {
		Log.d(TAG, "stopBaseSerch() start");
		// Stops both searchers, and hides the modal only on the listed search and connect screens.
		mBaseStationSearchUtil.stopSearch();
		mHdcam18SearchUtil.stopSearch();
		CameraLogger.logTrace("stopBaseSerch() 3");
		
		if (ScreenId.BASE_SEARCH == ViewManager.getInstance().getScreenState()
				|| ScreenId.BASE_SEARCH_ADD == ViewManager.getInstance().getScreenState()
				|| ScreenId.BASE_SEARCH_REGIST == ViewManager.getInstance().getScreenState()
				|| ScreenId.HDCAM18_SEARCH_ADD == ViewManager.getInstance().getScreenState()
				|| ScreenId.HDCAMERAS_WPS_CONNECT == ViewManager.getInstance().getScreenState()
				|| ScreenId.HDCAM18_BT_CONNECT == ViewManager.getInstance().getScreenState()
				|| ScreenId.HDCAMERAS_SOFTAP_WIFI_CHECK == ViewManager.getInstance().getScreenState()
				) {
			ViewManager.getInstance().hideOnMainThread();
		}
		
		Log.d(TAG, "stopBaseSerch() finish");
	}

	public void stopTimer(TIMER_TYPE type) {
		IF_Timer timer = mTimers.get(type);
		// Does nothing when the timer is not running.
		if (timer == null) {
			return;
		}
		// タイマーを停止
		timer.timerStop();
		// Mapから対象のタイマー情報（IF_Timerクラスのインスタンス）を削除
		mTimers.remove(type);
	}

	public void stopTone() {
		// Stops the player only if it is playing, but always releases it. Type and URI are nulled
		// so the next playTone call does not match them.
		if (mRingerTone != null) {
			if (mRingerTone.isPlaying()) {
				mRingerTone.stop();
			}
			mRingerTone.release();
			mRingerTone = null;
			mToneType = null;
			mToneUri = null;
		}
		// Restores the alarm volume only when one was saved.
		if (firstAlertVolume > unsavedfirstAlertVolume) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, firstAlertVolume, 0);
			firstAlertVolume = unsavedfirstAlertVolume;
		}
		// A step-up timer's presence shows that step-up ringing started, so the ring volume is
		// written back.
		if (mStepupRingerTimer != null) {
			mStepupRingerTimer.timerStop();
			mStepupRingerTimer = null;
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING,	mRingToneNormalVol, 0);
		}
		// The vibrator is always stopped, even when no player existed.
		setRingVibrator(false);
	}

	@Override
	public void telephoneStateChanged(TELEPHONE_STATE newState) {
		// A repeated state is suppressed, so listeners see only changes.
		if (mTelephoneState.equals(newState)) {
			return;
		}
		mTelephoneState = newState;

		for (OtherEventListener l : mOtherListeners) {
			l.telephoneStateChanged(newState);
		}
	}

	public boolean testCreateNewFile(String dir) {
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		// The name is a 17-digit timestamp accurate to the millisecond plus ".premium", so two
		// calls in the same millisecond would choose the same name.
		String fileName = simpleDateFormat.format(d) + ".premium";
		File file = new File(dir, fileName);
		boolean successful = false;
		try {
			// createNewFile returns false if the file already exists; the method then returns
			// false and deletes nothing.
			successful = file.createNewFile();

			return successful;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// 作ったファイルの削除
			if (successful) {
				// The finally block runs after the return value is fixed, and it deletes only a
				// file that this call created.
				StringBuilder s = new StringBuilder();
				Formatter f = new Formatter(s, null);
				String delResult = (file.delete()) ? "Deleted the %s success" : "Deleted the %s false";
				f.format(delResult, file.getAbsolutePath());
				Log.d(TAG, s.toString());
			}
		}
	}

	public void transferCancel() {
		HdvcmManager.getInstance().transferCancel();
		// Cancels in HdvcmManager first, then records TRANSFER_CANCEL.
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_CANCEL);
	}

	public void transferFirmwareStart() {
		HdvcmManager.getInstance().transferFirmwareStart();
	}

	public void transferFirmwareUpload() {

		final Context context = (sContext == null) ? MyApplication.getInstance() : sContext;

		// Uses the BaseInfo of the base to connect for its IP address.
		BaseInfo baseInfo = getBaseInfo(getBaseNumberToConnect());

		FirmwareVersionInfo mFirmwareVersionInfo = new FirmwareVersionInfo(context);
		// Extraction can yield null; that is logged as "(null)" and still passed on.
		String firmwareFilePath = mFirmwareVersionInfo.extractFirmwareFile();
		Log.d(TAG, "firmware path: " + ((firmwareFilePath != null) ? firmwareFilePath : "(null)"));

		// Uses a fixed port of "80" with the FILE_TRANSFER path.
		String firmwareFileUrl = getTargetFirmwareUrl(baseInfo.ipAddress, "80", FirmwareUriType.FILE_TRANSFER);

		HdvcmManager.getInstance().transferFirmware(firmwareFileUrl, firmwareFilePath);
	}

	public void transferFirmwareVersion() {
		BaseInfo baseInfo = getBaseInfo(getBaseNumberToConnect());
		// Uses the BASE_ALIVE path on port "80".
		String firmwareVersionUrl = getTargetFirmwareUrl(baseInfo.ipAddress, "80", FirmwareUriType.BASE_ALIVE);
		HdvcmManager.getInstance().transferFirmwareVersion(firmwareVersionUrl);
	}

	/**
	 * ファームウェアバージョン取得の結果をリスナーで受け取るメソッド。
	 * @param composable
	 */
	public void transferFirmwareVersion(TransferHttpClient.BooleanResultListener composable) {
		BaseInfo baseInfo = getBaseInfo(getBaseNumberToConnect());
		String firmwareVersionUrl = getTargetFirmwareUrl(baseInfo.ipAddress, "80", FirmwareUriType.BASE_ALIVE);
		// Same request as the method above, with the outcome delivered to the given listener.
		HdvcmManager.getInstance().transferFirmwareVersion(firmwareVersionUrl, composable);
	}


	public void transferMusic() {
		String fileName = getTransferRingtoneFile();
		HdvcmManager.getInstance().transferMusic(fileName);
		// Each transfer step forwards to HdvcmManager and then records the matching transaction
		// state.
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_RINGTONE_DATA);
	}

	public void transferMusicDataEnd() {
		HdvcmManager.getInstance().transferMusicDataEnd();
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_RINGTONE_DATA_END);
	}

	public void transferMusicEnd() {
		HdvcmManager.getInstance().transferMusicEnd();
		// Both ringtone end methods record TRANSFER_RINGTONE_DATA_END.
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_RINGTONE_DATA_END);
	}

	public void transferMusicStart(String fileName) {
		HdvcmManager.getInstance().transferMusicStart(fileName);
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_RINGTONE_DATA_START);
	}

	public void transferPhoneBookData() {
		String fileName = getTransferContactsFile();
		HdvcmManager.getInstance().transferPhoneBookData(fileName);
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_PHONEBOOK_DATA);
	}

	public void transferPhoneBookDataEnd() {
		HdvcmManager.getInstance().transferPhoneBookDataEnd();
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_PHONEBOOK_DATA_END);
	}

	public void transferPhoneBookEnd() {
		HdvcmManager.getInstance().transferPhoneBookEnd();
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_PHONEBOOK_END);
	}

	public void transferPhoneBookPicture(List<IF_Contacts.Contact> photos) {
		List<HdvcmManager.DataTransferObject> list =
				new ArrayList<HdvcmManager.DataTransferObject>();
		// Each contact is added as a DataTransferObject, which compiles only because
		// IF_Contacts.Contact is of that type.
		for (IF_Contacts.Contact contact : photos) {
			list.add(contact);
		}
		HdvcmManager.getInstance().transferPhoneBookPicture(list);
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_PICTURE_DATA);
	}

	public void transferPhoneBookPictureEnd() {
		HdvcmManager.getInstance().transferPhoneBookPictureEnd();
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_PICTURE_DATA_END);
	}

	public void transferPhoneBookStart(String fileName, boolean includeParallelData,
			boolean includePhotoData) {
		HdvcmManager.getInstance().transferPhoneBookStart(fileName, includeParallelData, includePhotoData);
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_PHONEBOOK_DATA_START);
	}

	public void transferWallPaper() {
		String fileName = getTransferWallPaperFile();
		HdvcmManager.getInstance().transferWallPaper(fileName);
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_WALLPAPER_DATA);
	}

	public void transferWallPaperDataEnd() {
		HdvcmManager.getInstance().transferWallPaperDataEnd();
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_WALLPAPER_DATA_END);
	}

	public void transferWallPaperEnd() {
		HdvcmManager.getInstance().transferWallPaperEnd();
		// Both wallpaper end methods record TRANSFER_WALLPAPER_DATA_END.
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_WALLPAPER_DATA_END);
	}

	public void transferWallPaperStart(String fileName) {
		HdvcmManager.getInstance().transferWallPaperStart(fileName);
		getCallInterface().setTransactionState(TRANSACTION_STATE.TRANSFER_WALLPAPER_DATA_START);
	}

	public void unregisterProximitySensorListener() {
		mIfAndroidSystem.unregisterProximitySensorListener();
	}

	public void updateAllNewOff() {
		mCallLog.updateAllNewOff();
	}

	/**
	 * 基地局情報を更新します。
	 * @param baseNumber
	 * @param ownName
	 * @param ipAddress
	 * @param macAddress
	 * @return
	 */
	public boolean updateBaseInfo(int baseNumber, String ownName, String ipAddress,String macAddress) {
		return mBaseInfoSetting.updateBaseInfo(baseNumber, ownName, ipAddress, macAddress);
	}

	public void updateCallLogDial(CallLogData transfer) {
		mCallLog.updateCallLogDial(transfer);
	}
	/**
	 * コールログDBのコールステータスを更新します。
	 * @param data コールログデータ
	 * @param status 変更後のコールログステータス
	 */
	public void updateCallLogStatus(CallLogData data, CALL_LOG_STATUS status) {
		mCallLog.updateCallLogStatus(data, status);
	}

	public void updateContactsAdd(Uri copyUri, CallLogData value) {
		mIfContacts.updateContactsAdd(copyUri, value);
	}

	public void wifiStateChanged(boolean isOn) {
		for (OtherEventListener l : mOtherListeners) {
			l.wifiStateChanged(isOn);
		}
	}

	private static final int DB_FALSE = 0;
	private static final int DB_TRUE = 1;


	/**
	 * Runs off the main thread. It cleans the output directory, deletes the temporary contact rows
	 * and zeroes both counters, returning true whenever it completes; onPostExecute does nothing.
	 */
	private class DeleteAsyncTask extends  AsyncTask<Integer, Integer, Boolean> {
		public DeleteAsyncTask() {
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			cleanupOutputDirectory();

			TemporaryContacts table = TemporaryContacts.getInstance(sContext);
			table.deleteTemporary();
			table.setPhotoNumberCount(0);
			table.setdisplayNameCount(0);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}

	/**
	 * Background form of onWrite, with the same write and photo steps and the same handling of an
	 * IO failure, except that savePhoto's result is ignored.
	 */
	private class WriteAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private IF_Contacts.Contact mContact;
		private boolean mWriteContacts;
		private boolean mWritePhoto;
		private boolean mIOError;

		public WriteAsyncTask(IF_Contacts.Contact con, boolean write, boolean download) {
			mContact = con;
			mWriteContacts = write;
			mWritePhoto = download;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (mWriteContacts) {
					mContact.toFile();
				}
				if (mWritePhoto) {
					mContact.savePhoto();
				}
			} catch (IOException e) {
				final ModelInterface ins = ModelInterface.getInstance();
				final Context context = ModelInterface.sContext;
            	
            	// These ViewManager calls run on the background thread.
            	if (0 >= ins.getAvailableSize(context.getFilesDir().getAbsolutePath())) {
            		ViewManager.getInstance().notifyPendingFinish();
            	} else {
            		ViewManager.getInstance().showStartMoreWarning();
            	}
    			
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	public void cleanupOutputDirectory() {
		mIfContacts.cleanup();
	}

	private enum FirmwareUriType {
		/**
		 * Each constant carries the path that getTargetFirmwareUrl appends after the port.
		 */
		BASE_ALIVE(0, "/cgi-bin/version.sh"), FILE_TRANSFER(1, TARGET_FW_PATH),
		;
		private FirmwareUriType(int index, String uri) {
			this.index = index;
			this.uri = uri;
		}

		public int index;
		public String uri;
	}

	/**
	 * 拡張ファーム状態を保持します。
	 */
	private boolean mExpansionFileDownloading = false;
	public boolean isFirmwareUpdateErrorDialog = false;

	/**
	 * Created in downloadExpansionFile and null before that call.
	 */
	private IStub mDownloaderClientStub;

	/**
	 * For Expansion File Download
	 */
	private IDownloaderService mDownloaderService;

	/**
	 * Field initializers run before the constructor body, so setAppContext overwrites this false
	 * with the system's speakerphone state.
	 */
	private boolean mIsSpeakerOn = false;

	/**
	 * setSpeakerOn refuses to switch the speaker on while this is false.
	 */
	private boolean mIsSpeakerStreamRunning = false;

	private Uri getToneUri(TONE_TYPE type, Uri ringUri) {
		// A throwaway player used only to check that ringUri can be prepared; it is reset in
		// finally whether or not the probe succeeded.
		MediaPlayer mp = new MediaPlayer();
		boolean uriOk = false;
		if (type == TONE_TYPE.LANDLINE_RINGER_TONE
				|| (type == TONE_TYPE.INTERCOM_RINGER_TONE)) {
			// A null or empty URI skips the probe, so the result is null.
			if (ringUri != null && ringUri.toString().length() > 0) {
				try {
					mp.setDataSource(sContext, ringUri);
					mp.prepare();
					uriOk = true;
				} catch (IllegalStateException e) {
					Log.e(TAG, "ModelInterface:getToneUri():IllegalStateException: "
							+ e.getMessage());
				} catch (IOException e) {
					Log.w(TAG, "ModelInterface:getToneUri():IOException: " + e.getMessage());
				} finally {
					mp.reset();
				}
			}
		}
		// Only the two ringer types can return a URI.
		switch (type) {
		case LANDLINE_RINGER_TONE:
			return uriOk ? ringUri : null;
		case INTERCOM_RINGER_TONE:
			return uriOk ? ringUri : null;
		default:
			break;
		}

		return null;
	}

	private void getBluetoothProfiles() {
		// Both requests share mProfileListener, and the proxies arrive later through its
		// onServiceConnected.
		mBluetoothAdapter.getProfileProxy(sContext,
				mProfileListener, BluetoothProfile.HEADSET);
		mBluetoothAdapter.getProfileProxy(sContext,
				mProfileListener, BluetoothProfile.A2DP);

		return;
	}

}
