/*
 * Wraps an HdvcmCore SIP and media engine in a process-wide singleton that other code reaches
 * through getInstance or getHc. createAndStart builds the instance, creates the core with this
 * object as its listener, and starts two single-thread executors: one drives the core's iterate
 * loop every 100 ms, and the other watches registration every 500 ms. Core callbacks such as
 * callState, registrationState, remoteState and messageState go through ListenerDispatcher to one
 * service listener and to the static simple listeners of the matching type. Outgoing SIP MESSAGE
 * bodies are sent one at a time, with a queue that drains as responses arrive. Microphone mute
 * combines three independent reasons under one lock, and destroy tears down the timers and the
 * core.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.TONE_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Timer;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_TimerListener;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.status.SocketEvents;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusManager;
import com.zennolor.remotemanager.RemoteManagerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

/**
 * <b>Main entry point for Hdvcm Java api.</b>
 */
public final class HdvcmManager implements ApplicationErrorCode, HdvcmCoreListener
{
	/**
	 * Implemented by the items that transferPhoneBookPicture hands to TransferFtpClient as one
	 * list, so each item can report whether it is a target, whether it was sent, and its local
	 * file path.
	 */
	public interface DataTransferObject {
		boolean isTarget();
		boolean isTransfered();
		void setTransfered(boolean transfered);
		String getDataTransferAbsolutePath();
	}

	/**
	 * Each constant pairs an index with the key text that toString returns; enterConference,
	 * leaveConference, pauseCall and tamControl put that key after "key=" in an INFO body, so
	 * TAM_SKIP produces "key=TAMskip\r\n".
	 */
	public enum CommandType {
		CONF(0, "Conf"),
		TRANSCANCEL(1, "TransCancel"),
		HOLD(2, "Hold"),
		Int(3, "Int"),
		TAM_ALL_MESSAGE(4, "TAMall_message"),
		TAM_NEW_MESSAGE(5, "TAMnew_message"),
		TAM_SKIP(6, "TAMskip"),
		TAM_REPEAT(7, "TAMrepeat"),
		TAM_STOP(8, "TAMstop"),
		TAM_PAUSE(9, "TAMpause"),
		TAM_PAUSE_RELEASE(10, "TAMpause_release"),
		TAM_ERASE(11, "TAMerase"),
		TAM_ALL_ERASE(12, "TAMall_erase"),
		TAM_ANSWER_ON(13, "TAManswer_on"),
		TAM_ANSWER_OFF(14, "TAManswer_off"),
		STOP_CONF(15, "StopConf"),
		TAM_GREETING_PLAY(16, "TAMgreeting_play"),
		TAM_GREETING_RECORD(17, "TAMgreeting_record"),
		TAM_GREETING_DELETE(18, "TAMgreeting_delete"),
		TAM_GREETING_STOP(19, "TAMgreeting_stop");
		
		private final int mIndex;
		private final String mKey;
		private CommandType(int aIndex, String aKey) {
			mIndex = aIndex;
			mKey = aKey;
		}
		public int toInt() {
			return mIndex;
		}
		@Override
		public String toString() {
			return mKey;
		}
	}
	/**
	 * Thrown by initFromConf and initProxyFromConfig, which wrap a failing HdvcmCoreException with
	 * the message "Wrong settings" or report a missing network address.
	 */
	public static class HdvcmConfigException extends HdvcmException
	{
		public HdvcmConfigException() {
		}

		public HdvcmConfigException(String aMessage) {
			super(aMessage);
		}

		public HdvcmConfigException(String aMessage, Throwable aCause) {
			super(aMessage, aCause);
		}

		public HdvcmConfigException(Throwable aCause) {
			super(aCause);
		}
	}

	/**
	 * Fans each core event out first to the single service listener given at construction, then to
	 * every static simple listener that implements the matching sub-interface, in the order they
	 * were added.
	 */
	private class ListenerDispatcher implements HdvcmSimpleListener.HdvcmServiceListener
	{

		private HdvcmSimpleListener.HdvcmServiceListener mServiceListener;

		/**
		 * ListenerDispatcher Constructor
		 * 
		 * @param aListener
		 */
		public ListenerDispatcher(HdvcmSimpleListener.HdvcmServiceListener aListener) {
			mServiceListener = aListener;
		}

		@Override
		public void onCallStateChanged(HdvcmCall aCall, HdvcmCall.State aState, int aErrorCode) {
			if (mServiceListener != null) {
				mServiceListener.onCallStateChanged(aCall, aState, aErrorCode);
			}

			// getSimpleListeners returns a fresh list, so a listener that adds or removes
			// listeners during this loop does not disturb the iteration.
			for (Iterator<HdvcmSimpleListener.HdvcmOnCallStateChangedListener> iterator = getSimpleListeners(HdvcmSimpleListener.HdvcmOnCallStateChangedListener.class)
					.iterator(); iterator.hasNext();) {
				final HdvcmSimpleListener.HdvcmOnCallStateChangedListener listener = iterator.next();
				listener.onCallStateChanged(aCall, aState, aErrorCode);
			}

		}

		@Override
		public void onDataTransferNotified(Remote.DataState aState) {
			if (mServiceListener != null) {
				mServiceListener.onDataTransferNotified(aState);
			}
			
			for (Iterator<HdvcmSimpleListener.HdvcmOnDataStateNotifiedListener> iterator = getSimpleListeners(HdvcmSimpleListener.HdvcmOnDataStateNotifiedListener.class)
					.iterator(); iterator.hasNext();) {
				final HdvcmSimpleListener.HdvcmOnDataStateNotifiedListener listener = iterator.next();
				listener.onDataTransferNotified(aState);
			}
		}

		@Override
		public void onDisplayStatus(int aErrorCode) {
			// Reaches only the service listener, after ResourceId.fromCode maps the core's error
			// code to a resource id; simple listeners get no display-status events.
			if (mServiceListener == null) {
				return;
			}
			
			int resource = ApplicationErrorCode.ResourceId.fromCode(aErrorCode);
			mServiceListener.onDisplayStatus(resource);
		}

		@Override
		public void onDtmfStateChanged(HdvcmCall aCall, Remote.DTMFState aDtmfState, int aErrorCode) {
			if (mServiceListener != null) {
				mServiceListener.onDtmfStateChanged(aCall, aDtmfState, aErrorCode);
			}

			for (Iterator<HdvcmSimpleListener.HdvcmOnDtmfStateChangedListener> iterator = getSimpleListeners(HdvcmSimpleListener.HdvcmOnDtmfStateChangedListener.class)
					.iterator(); iterator.hasNext();) {
				final HdvcmSimpleListener.HdvcmOnDtmfStateChangedListener listener = iterator.next();
				listener.onDtmfStateChanged(aCall, aDtmfState, aErrorCode);
			}
		}

		@Override
		public void onMediastreamStateNotified(HdvcmCall aCall, HdvcmCall.MediastreamState aMediaState) {
			// When no service listener is set, this returns before the simple listeners are
			// reached, unlike onCallStateChanged, which notifies them either way.
			if (mServiceListener == null) {
				return;
			}
			mServiceListener.onMediastreamStateNotified(aCall, aMediaState);
			
			for (Iterator<HdvcmSimpleListener.HdvcmOnMediastreamStateNotifiedListener> iterator = getSimpleListeners(HdvcmSimpleListener.HdvcmOnMediastreamStateNotifiedListener.class)
					.iterator(); iterator.hasNext();) {
				final HdvcmSimpleListener.HdvcmOnMediastreamStateNotifiedListener listener = iterator.next();
				listener.onMediastreamStateNotified(aCall, aMediaState);
			}
		}

		@Override
		public void onMessageStateChanged(Remote.MessageState aMessageState, String aMessage) {
			if (mServiceListener != null) {
				mServiceListener.onMessageStateChanged(aMessageState, aMessage);
			}

			for (Iterator<HdvcmSimpleListener.HdvcmOnMessageStateChangedListener> iterator = getSimpleListeners(HdvcmSimpleListener.HdvcmOnMessageStateChangedListener.class)
					.iterator(); iterator.hasNext();) {
				final HdvcmSimpleListener.HdvcmOnMessageStateChangedListener listener = iterator.next();
				listener.onMessageStateChanged(aMessageState, aMessage);
			}

			// Every message-state event, success or failure, counts as the response to the SIP
			// MESSAGE in flight, so the next queued message goes out here.
			setSipMessageResponseReceived();
		}

		@Override
		public void onRegistrationStateChanged(HdvcmCore.RegistrationState aRegistrationState, int aErrorCode) {
			// isRegisterOk is set only when a service listener exists; the 500 ms register loop
			// reads it to reset its alarm counters.
			if (mServiceListener == null) {
				return;
			}
			if (aRegistrationState == HdvcmCore.RegistrationState.REGISTRATION_OK) {
				HdvcmManager.this.isRegisterOk = true;
			}
			
			mServiceListener.onRegistrationStateChanged(aRegistrationState, aErrorCode);
		}

		@Override
		public void onRemoteStateChanged(HdvcmRemoteState aRemoteState, HdvcmRemoteState.State aState, String aBody) {
			if (mServiceListener != null) {
				mServiceListener.onRemoteStateChanged(aRemoteState, aState, aBody);
			}

			for (Iterator<HdvcmSimpleListener.HdvcmOnRemoteStateChangedListener> iterator = getSimpleListeners(HdvcmSimpleListener.HdvcmOnRemoteStateChangedListener.class).iterator(); iterator.hasNext();) {
				final HdvcmSimpleListener.HdvcmOnRemoteStateChangedListener listener = iterator.next();
				listener.onRemoteStateChanged(aRemoteState, aState, aBody);
			}
		}

		@Override
		public void onRssiNotified(boolean notify_low) {
			if (mServiceListener != null) {
				mServiceListener.onRssiNotified(notify_low);
			}
		}

	}

	/**
	 * FileType
	 */
	public enum FileType {
		/**
		 * The string value is the content type that TransferHttpClient receives; the upload
		 * methods pass FILE_TYPE_BASE_FIRMWARE, and the version queries pass FILE_TYPE_NONE with
		 * no file path.
		 */
		FILE_TYPE_BASE_FIRMWARE(1, "multipart/form-data"), FILE_TYPE_NONE(-1, "NA");

		private final int mValue;
		private final String mStringValue;

		private FileType(int aValue, String aStringValue) {
			mValue = aValue;
			mStringValue = aStringValue;
		}

		@Override
		public String toString() {
			return mStringValue;
		}
	}
	/**
	 * Result codes given to VpqResultListener; abortVpq reports VPQ_RESULT_ERROR to any pending
	 * listener, while the callbackAudioVpq and callbackVideoVpq paths pass on whatever status the
	 * core gives.
	 */
	public static final int VPQ_RESULT_OK = 0;

	public static final int VPQ_RESULT_TIMEOUT = -1;

	public static final int VPQ_RESULT_ERROR = -2;

	public interface AddressType
	{

		public CharSequence getText();

		public void setText(CharSequence aText);

		public String getDisplayedName();

		public void setDisplayedName(String aDisplayedName);

	};
	/**
	 * Static, so listeners survive destroy and restart; addListener skips entries that are already
	 * present by equals.
	 */
	private static List<HdvcmSimpleListener> sHdvcmSimpleListeners = new ArrayList<HdvcmSimpleListener>();

	private ListenerDispatcher mListenerDispatcher;

	private static HdvcmManager sInstance;
	private static Context sServiceContext;

	/**
	 * Future of the 100 ms iterate task; setCycleTimer replaces it together with mHdvcmExecutor.
	 */
	private ScheduledFuture<?> mHdvcmTimer = null;
	private ScheduledExecutorService mHdvcmExecutor = null;
	/**
	 * Future and executor of the 500 ms registration watcher built in setRegisterUpdateCycleTimer.
	 */
	private ScheduledFuture<?> mHdvcmRegisterUpdateTimer = null;
	private ScheduledExecutorService mHdvcmRegisterUpdateExecutor = null;
	/**
	 * Future and executor of the 300 ms wired-headset poll started on incoming or outgoing calls.
	 */
	private ScheduledFuture<?> mHeadsetTimer = null;
	private ScheduledExecutorService mHdvcmHeadsetExecutor = null;
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, but each new instance creates its
	 * own, so doDestroy can cancel it.
	 */
	private Timer mReleaseLockTimer = new Timer("release lock timer");
	private TimerTask mScreenTimerTask;
	private TimerTask mHeadsetTimerTask;

	private HdvcmCore mHc;
	private String INIT_USERNAME ="Client";
	HdvcmProxyConfig mDefaultProxyConfig;
	private String mTerminal = "";
	private String mServerIP ="";
	private int mSipPort =0;

	private TransferHttpClient mTransferHttpClient = null;
	private TransferFtpClient mTransferFtpClient = null;

	private boolean mSipMessageSending = false;
	/**
	 * FIFO of SIP MESSAGE bodies waiting while mSipMessageSending is true; it is set to null by
	 * doDestroy, and initFromConf creates it again.
	 */
	private ArrayList<String> mSipMessageQueue = null;

	/**
	 * A mute timer period of 0 means muted with no expiry, and -1 means no timer; the timer
	 * callbacks treat both as "nothing to expire".
	 */
	private final long MUTE_TIMER_FOREVER = 0;
	private final long MUTE_TIMER_NOT_USED = -1;
	/**
	 * Guards the three mute flags, their timers and their deadlines, so mute changes and timer
	 * expiries are applied one at a time.
	 */
	private Object mMicMuteLockObject = new Object();
	private boolean mMicMutedForUser = false;
	private boolean mMicMutedForSystem = false;
	private IF_Timer mSystemMuteTimer = null;
	/**
	 * Holds an absolute SystemClock.elapsedRealtime deadline in milliseconds, or one of the two
	 * special values above.
	 */
	private long mSystemMuteTimerPeriod = -1;
	private boolean mMicMutedForDTMF = false;
	private IF_Timer mDTMFMuteTimer = null;
	private long mDTMFMuteTimerPeriod = -1;

	private boolean mIsWiredHeadset;
	/**
	 * RSSI hysteresis state: calcurateRssi needs RSSI_COUNT_LOW consecutive weak readings to enter
	 * LOW, and RSSI_COUNT_NORMAL consecutive strong readings to return to NORMAL.
	 */
	private boolean mRssiNotifyEnabled = false;
	private final int RSSI_STATE_NORMAL = 0;
	private final int RSSI_STATE_LOW = 1;
	private int mRssiState = RSSI_STATE_NORMAL;
	private int mRssiCount = 0;
	private final int RSSI_COUNT_LOW = 10;
	private final int RSSI_COUNT_NORMAL = 20;
	/**
	 * Thresholds in dBm, reloaded from preferences whenever setRssiNotifyEnabled changes the
	 * enabled state.
	 */
	private int mRssiThresholdNormal;
	private int mRssiThresholdLow;

	/**
	 * Cleared on each registration or refresh; the register loop needs it to be true again, via
	 * setRemoteStateAllInfoReceived, before it refreshes registration once more.
	 */
	private boolean mRemoteStateAllInfoReceived = false;
	/**
	 * Counts 500 ms ticks while a registration is pending, and how many voice quality alarms have
	 * been played since the last successful registration.
	 */
	private int mVoiceAlarmCount = 0;
	private int mVoiceAlarmDoneConunt = 0;


	/**
	 * isRegisterStart is set after updateRegister returns on its worker thread; isRegisterOk is
	 * set on REGISTRATION_OK; the register loop clears both once it sees success.
	 */
	private boolean isRegisterStart = false;
	private boolean isRegisterOk = false;

	private HdvcmCall mHdvcmCall;
	private VpqResultListener mVideoVpqListener = null;
	private VpqResultListener mAudioVpqListener = null;
	private boolean mStartVideoVpq = false;
	private boolean mStartAudioVpq = false;
	private final Object  mVpqSyncObj = new Object();

	/**
	 * Zero means SIP calls are not blocked; a nonzero value is the core's max-call count saved
	 * when a GSM call began.
	 */
	private int mSavedMaxCallWhileGsmIncall;
	private List<SocketEvents.Listener> mStatusObservers;
	private String mBasePath;
	private AudioManager mAudioManager;
	private WifiManager mWifiManager;
	/**
	 * Static flag set by destroy and cleared by the constructor, so code can tell "destroyed"
	 * apart from "never created".
	 */
	private static boolean sIsExited = false;

	/**
	 * Wi-Fi IP address as the int form from WifiInfo, recorded by initFromConf; 0 means unknown
	 * and turns off the change check in the register loop.
	 */
	private static int mMyIpAddress;
	private Resources mResources;

	/**
	 * Private; instances come only from createAndStart. StatusManager is registered as the status
	 * observer that notifyStatusChange reports to.
	 */
	private HdvcmManager(Context aContext, HdvcmSimpleListener.HdvcmServiceListener aListener)
	{
		sIsExited = false;
		sServiceContext = aContext;
		mStatusObservers = new ArrayList<SocketEvents.Listener>();
		mStatusObservers.add(StatusManager.getInstance());
		mListenerDispatcher = new ListenerDispatcher(aListener);
		mBasePath = aContext.getFilesDir().getAbsolutePath();
		mAudioManager = (AudioManager) aContext.getSystemService(Context.AUDIO_SERVICE);
		mWifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
		mResources = sServiceContext.getResources();

		mSipMessageSending = false;
		mSipMessageQueue = new ArrayList<String>();

		mMyIpAddress = 0;
	}

	/**
	 * For each kind, audio and video, a VPQ that is running is cancelled in the core and its
	 * listener gets VPQ_RESULT_ERROR; the flag and listener are cleared whether or not it was
	 * running.
	 */
	private void abortVpq()
	{
		Log.d(">>> abortVpq");
		synchronized(mVpqSyncObj) {
			// getHc goes through getInstance, so this must run while sInstance is still set, as in
			// doDestroy.
			final HdvcmCore hc = getHc();
			if(mStartVideoVpq) {
				if(hc!=null)
					hc.cancelVideoVpq();
				if(mVideoVpqListener!=null)
					mVideoVpqListener.onVpqResult(VPQ_RESULT_ERROR);
			}
			mStartVideoVpq = false;
			mVideoVpqListener = null;
			
			if(mStartAudioVpq) {
				if(hc!=null)
					hc.cancelAudioVpq();
				if(mAudioVpqListener!=null)
				mAudioVpqListener.onVpqResult(VPQ_RESULT_ERROR);
			}
			mStartAudioVpq = false;
			mAudioVpqListener = null;
		}
	}

	/**
	 * {@code addListener(HdvcmSimpleListener aHdvcmSimpleListener)}
	 * <p>
	 * Add specific listener
	 * </p>
	 * 
	 * @param aHdvcmSimpleListener
	 */
	public static void addListener(HdvcmSimpleListener aHdvcmSimpleListener)
	{
		if (!sHdvcmSimpleListeners.contains(aHdvcmSimpleListener)) {
			sHdvcmSimpleListeners.add(aHdvcmSimpleListener);
		}
	}

	/**
	 * Undoes preventSIPCalls by restoring the saved max-call count; a saved value of 0 means
	 * nothing was blocked, so the core is left unchanged.
	 */
	private synchronized void allowSIPCalls()
	{
		if (mSavedMaxCallWhileGsmIncall == 0)
		{
			Log.w("SIP calls are already allowed as no GSM call knowned to be running");
			return;
		}
		mHc.setMaxCalls(mSavedMaxCallWhileGsmIncall);
		mSavedMaxCallWhileGsmIncall = 0;

	}

	/**
	 * With the thresholds at -85 (low) and -75 (normal), ten calls in a row reading below -85
	 * while NORMAL switch to LOW and notify true; any reading at or above -85 resets the count.
	 * Twenty readings in a row above -75 while LOW notify false.
	 */
	private void calcurateRssi() {

		int latestRssi = 0;
		if(mRssiNotifyEnabled) {
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			latestRssi = wifiInfo.getRssi();

			if(mRssiState == RSSI_STATE_NORMAL) {
				if(latestRssi < mRssiThresholdLow) {
					mRssiCount++;
					if(mRssiCount >= RSSI_COUNT_LOW) {
						mRssiCount = 0;
						mRssiState = RSSI_STATE_LOW;
						mListenerDispatcher.onRssiNotified(true);
					}
				}
				else
					mRssiCount = 0;
			}
			else if(mRssiState == RSSI_STATE_LOW) {
				if(latestRssi > mRssiThresholdNormal) {
					mRssiCount++;
					if(mRssiCount >= RSSI_COUNT_NORMAL) {
						mRssiCount = 0;
						mRssiState = RSSI_STATE_NORMAL;
						mListenerDispatcher.onRssiNotified(false);
					}
				}
				else
					mRssiCount = 0;
			}
		}
	}

	/**
	 * Chooses speaker or wired-headset routing, then records the headset state that the headset
	 * poll compares against.
	 */
	private synchronized void changeAudioRoute(boolean aIsWiredHeadset)
	{
		if (!aIsWiredHeadset)
		{
			routeAudioToSpeaker();
		}
		else
		{
			routeAudioToWiredHeadset();
		}

		mIsWiredHeadset = aIsWiredHeadset;
	}

	private void copyFiles()
	{
	}

	/**
	 * Writes into the app's private files directory under the name given, copying the raw resource
	 * in 8 KB chunks until read returns -1.
	 */
	private void copyFromRawResource(int resId, String target) throws IOException
	{
		final FileOutputStream outputStream = sServiceContext.openFileOutput(target, Context.MODE_PRIVATE);
		final InputStream inputStream = mResources.openRawResource(resId);

		byte[] buffer = new byte[8192];
		int count = 0;
		while (-1 != (count = inputStream.read(buffer)))
		{
			outputStream.write(buffer, 0, count);
		}

		outputStream.flush();
		outputStream.close();
		inputStream.close();
	}

	/**
	 * The existence check uses the full target path, but the copy goes to the files directory
	 * under the last name segment only, so target should lie in that directory for the check to
	 * match.
	 */
	private void copyIfNotExist(int resourceId, String target) throws IOException
	{
		final File lFileCheck = new File(target);
		if (!lFileCheck.exists())
		{
			copyFromRawResource(resourceId, lFileCheck.getName());
		}
	}

	/**
	 * Create the manager and start the Hdvcm core.
	 * 
	 * @param aContext
	 *            : Android context
	 * @param aListener
	 */
	public static final synchronized HdvcmManager createAndStart(final Context aContext, final HdvcmSimpleListener.HdvcmServiceListener aListener)
	{
		// Throws when an instance already exists. It cancels both register alarms so alarms from
		// an earlier run cannot fire against the new core.
		CameraLogger.logTrace("Thread HdvcmManager: HdvcmManager createAndStart");
		if (sInstance != null) {
			throw new IllegalStateException("Hdvcm Manager is already initialized");
		}

		HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
		HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION");
	
			sInstance = new HdvcmManager(aContext, aListener);
			sInstance.startLibHdvcm();
		// Must run after the constructor, because isGsmOffhook reads sServiceContext, which the
		// constructor sets.
		setGsmOffhook(isGsmOffhook()); //initialize mSavedMaxCallWhileGsmIncall
		
		CameraLogger.logTrace("Thread HdvcmManager: HdvcmManager createAndStart sInstance != null : " + (sInstance != null));
		return sInstance;
	}

	/**
	 * Destroy the HDVCS.
	 */
	public static synchronized void destroy() {
		// Synchronized on the class, like createAndStart and restart, so creation and teardown
		// cannot interleave.
		CameraLogger.logTrace("Thread HdvcmManager: HdvcmManager destroy() sInstance != null : " + (sInstance != null));

		if (sInstance == null){
			return;
		}
		
		// Set before teardown, so getHcIfManagerNotDestroyedOrNull returns null from here on, and
		// getInstance names destruction in its error.
		sIsExited = true;

		HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
		HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION");

		sInstance.doDestroy();

		// Releases any wake lock that the register loop took in acquireWakeLock and that
		// registrationState did not release.
		HdvcmAlarm.releaseWakeLock();
	}

	/**
	 * Cancels the VPQ, the iterate and register executors, the headset future and the timers, then
	 * destroys the core. The finally block clears the SIP queue, the IP and sInstance even if a
	 * step throws, so createAndStart can run again.
	 */
	private void doDestroy() {

		try {
			abortVpq();

			if ( mHdvcmTimer != null ){
				mHdvcmTimer.cancel(true);
				mHdvcmTimer = null;
			}
			if ( mHdvcmExecutor != null ){
				mHdvcmExecutor.shutdownNow();
				mHdvcmExecutor = null;
			}
			if ( mHeadsetTimer != null ){
				mHeadsetTimer.cancel(true);
			}
			mReleaseLockTimer.cancel();

			if ( mScreenTimerTask != null ){
				mScreenTimerTask.cancel();
			}
			if ( mHdvcmRegisterUpdateTimer != null ){
				mHdvcmRegisterUpdateTimer.cancel(true);
				mHdvcmRegisterUpdateTimer = null;
			}
			if ( mHdvcmRegisterUpdateExecutor != null ){
				mHdvcmRegisterUpdateExecutor.shutdownNow();
				mHdvcmRegisterUpdateExecutor = null;
			}
			mHc.destroy();

		} finally {
			mSipMessageQueue = null;
			mSipMessageSending = false;
			mMyIpAddress = 0;
			mHc = null;
			sInstance = null;
		}
	}

	private void dumpMuteState() {
		Log.d(	(new StringBuilder())
		.append("-- dumpMuteState ---------------------------------------------------\n")
		.append("[mMicMutedForUser] ").append(mMicMutedForUser).append('\n')
		.append("[mMicMutedForSystem] ").append(mMicMutedForSystem).append('\n')
		.append("[mSystemMuteTimer] ").append(mSystemMuteTimer).append('\n')
		.append("[mSystemMuteTimerPeriod] ").append(mSystemMuteTimerPeriod).append('\n')
		.append("[mMicMutedForDTMF] ").append(mMicMutedForDTMF).append('\n')
		.append("[mDTMFMuteTimer] ").append(mDTMFMuteTimer).append('\n')
		.append("[mDTMFMuteTimerPeriod] ").append(mDTMFMuteTimerPeriod).append('\n')
		.append("-- dumpMuteState END -----------------------------------------------\n")
		.toString()
		);
	}

	/**
	 * Does nothing when the core has no payload type for this name and clock rate; other codecs
	 * keep their current state.
	 */
	private void enableDisableAudioCodec(String aMime, int aRate, boolean aEnable) throws HdvcmCoreException
	{
		final PayloadType pt = mHc.findPayloadType(aMime, aRate);
		if (pt != null)
		{
			mHc.enablePayloadType(pt, aEnable);
		}
	}

	/**
	 * Enables PCMA at 8 kHz and the payload entry named "new echo canceller"; no codec is disabled
	 * here.
	 */
	private void enableDisableAudioCodecs() throws HdvcmCoreException
	{
		enableDisableAudioCodec("PCMA", 8000, true);
		enableDisableAudioCodec("new echo canceller", 8000, true);
	}

	/**
	 * Throws through getInstance when there is no instance; otherwise returns mHc, which is null
	 * if core creation failed in startLibHdvcm.
	 */
	public static final synchronized HdvcmCore getHc()
	{
		return getInstance().mHc;
	}

	/**
	 * Returns null rather than throwing once destroy has run, but still throws through getInstance
	 * if no manager was ever created.
	 */
	public static synchronized HdvcmCore getHcIfManagerNotDestroyedOrNull()
	{
		if (sIsExited)
		{
			Log.w("Trying to get hdvcm core while HdvcmManager already destroyed");
			return null;
		}
		else
			return getHc();
	}

	/**
	 * Return Hdvcm Manger instance if initialized.
	 * 
	 * @return Hdvcm Manger instance
	 */
	public static final synchronized HdvcmManager getInstance()
	{
		// The two messages tell "destroyed" (sIsExited true) apart from "never created".
		if (sInstance != null)
		{
			return sInstance;
		}
		else
		{
			if(sIsExited)
				throw new IllegalStateException("HdvcmManager was already destroyed. Better use getHcIfManagerNotDestroyed and check returned value");
			else
				throw new IllegalStateException("Hdvcm Manager should be created before accessed");
		}
	}

	/**
	 * isInstance filters the static list, so the unchecked cast only ever sees elements of type T.
	 */
	private <T> List<T> getSimpleListeners(Class<T> aListenerClass)
	{
		List<T> lRetVal = new ArrayList<T>();
		for (HdvcmSimpleListener iterator : sHdvcmSimpleListeners) {
			if (aListenerClass.isInstance(iterator)) {
				lRetVal.add((T) iterator);
			}
		}
		return lRetVal;
	}

	/**
	 * Media encryption is always set to NONE; stream keys are handled separately by setAudioCrypt,
	 * setVideoCrypt and setSrtpInfo.
	 */
	private void initMediaEncryption()
	{
		final HdvcmCore.MediaEncryption encryption = HdvcmCore.MediaEncryption.NONE;
		mHc.setMediaEncryption(encryption);
	}

	/**
	 * Builds the identity "sip:user@domain" and the proxy "sip:host:5060" from fixed values. It
	 * creates a registering default proxy config when the core has none, or edits the existing one
	 * and clears the remote-state flag. Core errors surface as HdvcmConfigException.
	 */
	private void initProxyFromConfig() throws HdvcmConfigException
	{

		mHc.clearProxyConfigs();
		try {
			final String sipUserName = "1111111";
			final String sipSvcdomain = "172.16.0.3";
			final String sipProxyAddr1 = "172.16.0.3";
			final int sioport = 5060;

			HdvcmProxyConfig proxyConfig = null;
			String identityString;
			String addr1String;
			if(TextUtils.isEmpty(sipUserName)) {
				throw new HdvcmCoreException("bad terminalid1");
			}
			if(TextUtils.isEmpty(sipSvcdomain)) {
				throw new HdvcmCoreException("bad sipSvcdomain");
			}
			identityString = "sip:" + sipUserName + "@" + sipSvcdomain;

			if(TextUtils.isEmpty(sipProxyAddr1)) {
				throw new HdvcmCoreException("bad sipProxyAddr1");
			}
			addr1String = "sip:" + sipProxyAddr1 + ":" + sioport;

			proxyConfig = mHc.getDefaultProxyConfig();
			if (proxyConfig == null) {
				proxyConfig = HdvcmCoreFactory.instance().createProxyConfig(identityString, addr1String, null, true);
				Log.d("initProxyFromConfig() (A) :  defaultProxyConfig = ", proxyConfig);
				mHc.addProxyConfig(proxyConfig);
				mHc.setDefaultProxyConfig(proxyConfig);
			} else {
				Log.d("initProxyFromConfig() (B) :  identity = ", identityString, "  addr1 = ", addr1String);
				proxyConfig.edit();
				proxyConfig.setIdentity(identityString);
				proxyConfig.setProxy(addr1String);
				proxyConfig.enableRegister(true);
				proxyConfig.done();
				setRemoteStateAllInfoReceived(false);
			}

		} catch (HdvcmCoreException e) {
			throw new HdvcmConfigException("Wrong settings", e);
		}

	}

	/**
	 * With domain d and port 5060, this gives the identity "<sip:Client@d>" and the proxy
	 * "sip:d:5060". Unlike the no-argument form, the config is created or edited with registration
	 * disabled, and initSip is started afterwards.
	 */
	private void initProxyFromConfig(String sipSvcdomain, int sipport) throws HdvcmConfigException
	{

		mHc.clearProxyConfigs();
		try {
			final String sipUserName = INIT_USERNAME;
			final String sipProxyAddr1 = sipSvcdomain;
			final int sioport = sipport;

			HdvcmProxyConfig proxyConfig = null;
			String identityString;
			String addr1String;
			if(TextUtils.isEmpty(sipUserName)) {
				throw new HdvcmCoreException("bad terminalid1");
			}
			if(TextUtils.isEmpty(sipSvcdomain)) {
				throw new HdvcmCoreException("bad sipSvcdomain");
			}
			identityString = "<sip:" + sipUserName + "@" + sipSvcdomain + ">";

			if(TextUtils.isEmpty(sipProxyAddr1)) {
				throw new HdvcmCoreException("bad sipProxyAddr1");
			}
			addr1String = "sip:" + sipProxyAddr1 + ":" + sioport;

			proxyConfig = mHc.getDefaultProxyConfig();
			if (proxyConfig == null) {
				proxyConfig = HdvcmCoreFactory.instance().createProxyConfig(identityString, addr1String, null, false);
				Log.d("initProxyFromConfig() (A) :  defaultProxyConfig = ", proxyConfig);
				mHc.addProxyConfig(proxyConfig);
				mHc.setDefaultProxyConfig(proxyConfig);
			} else {
				Log.d("initProxyFromConfig() (B) :  identity = ", identityString, "  addr1 = ", addr1String);
				proxyConfig.edit();
				proxyConfig.setIdentity(identityString);
				proxyConfig.setProxy(addr1String);
				proxyConfig.enableRegister(false);
				proxyConfig.done();
			}

			// Saved before initSip; enableRegister, the FTP transfers and updateRegister later
			// rebuild addresses from these values.
			setServerIP(sipSvcdomain);
			setSipPort(sipport);
			mHc.initSip();

		} catch (HdvcmCoreException e) {
			throw new HdvcmConfigException("Wrong settings", e);
		}

	}

	/**
	 * Uses the core's default call parameters and passes the line type's string form to the
	 * invite.
	 */
	private HdvcmCall inviteAddress(HdvcmAddress aAddress, HdvcmCall.LineType aLineType) throws HdvcmCoreException
	{

		final HdvcmCore lHdvcmCore = getHc();
		return lHdvcmCore.inviteAddressWithParams(aAddress, lHdvcmCore.createDefaultCallParameters(), aLineType.getString());
	}

	/**
	 * True only while the telephony call state is OFFHOOK; ringing and idle both count as false.
	 */
	private static boolean isGsmOffhook()
	{
		TelephonyManager lTelephonyManager = (TelephonyManager) sServiceContext.getSystemService(Context.TELEPHONY_SERVICE);
		return TelephonyManager.CALL_STATE_OFFHOOK == lTelephonyManager.getCallState();
	}

	public static final boolean isInstanciated()
	{
		return sInstance != null;
	}

	/**
	 * Saves the current max-call count and sets it to 0 so the core accepts no SIP calls; a
	 * nonzero saved value means this already happened.
	 */
	private synchronized void preventSIPCalls()
	{
		if (mSavedMaxCallWhileGsmIncall != 0)
		{
			Log.w("SIP calls are already blocked due to GSM call running");
			return;
		}
		mSavedMaxCallWhileGsmIncall = mHc.getMaxCalls();
		mHc.setMaxCalls(0);

	}

	/**
	 * {@code removeListener(HdvcmSimpleListener aHdvcmSimpleListener)}
	 * <p>
	 * Remove specific listener
	 * </p>
	 * 
	 * @param aHdvcmSimpleListener
	 */
	public static void removeListener(HdvcmSimpleListener aHdvcmSimpleListener)
	{
		Log.d("HdvcmManager  removeListener() :  listener = ", aHdvcmSimpleListener);
		sHdvcmSimpleListeners.remove(aHdvcmSimpleListener);
	}

	/**
	 * Restart the HDVCS entirely.
	 */
	public static synchronized void restart(Context aCtxt,HdvcmSimpleListener.HdvcmServiceListener aListener) {
		destroy();
		createAndStart(aCtxt,aListener);
	}

	/**
	 * Affects only the current call, and does nothing when there is none or when Bluetooth SCO is
	 * on.
	 */
	private synchronized void routeAudioToSpeakerHelper(boolean aSpeakerOn)
	{
		final HdvcmCall call = mHc.getCurrentCall();
		if (call != null)
		{
			Log.d("Hack to have speaker=", aSpeakerOn, " while on call");
			if (!mAudioManager.isBluetoothScoOn()) {
				call.setAudioMode(aSpeakerOn);
			}

		}
	}

	/**
	 * A null body is sent as empty. When a message is already in flight, the body is queued rather
	 * than sent; for three quick calls, the first goes out and the other two leave one per
	 * messageState response. After doDestroy the queue is null and the body is dropped.
	 */
	private synchronized void sendSipMessage(String aContent) {

		String message = new String(aContent==null ? "" : aContent);

		if ( mSipMessageSending ){
			if ( mSipMessageQueue != null ){
				mSipMessageQueue.add(message);
				Log.d("Previous SIP MESSAGE is sending, enqueue.\n[Body]:\n"+message);
				Log.d("SIP MESSAGE Queue count [" + mSipMessageQueue.size() +"]");
			} else {
				Log.w("mSipMessageQueue is null. Discard the SIP MESSAGE.\n[Body]:\n"+message);
			}

		} else {
			Log.d("Send SIP MESSAGE.\n[Body]:\n"+message);
			mSipMessageSending = true;
			mHc.sendMessage(message);
		}
	}

	private void setAudioManagerMicmute(boolean aMuted)
	{
	}

	/**
	 * Replaces any earlier executor. A single-thread executor at a fixed 100 ms rate, starting
	 * immediately, keeps calls to iterate from overlapping; clockChanged calls this to restart the
	 * schedule.
	 */
	private synchronized void setCycleTimer() {
		if ( mHdvcmTimer != null ){
			mHdvcmTimer.cancel(true);
			mHdvcmTimer = null;
		}
		if ( mHdvcmExecutor != null ){
			mHdvcmExecutor.shutdownNow();
			mHdvcmExecutor = null;
		}

		mHdvcmExecutor = Executors.newSingleThreadScheduledExecutor();

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				mHc.iterate();
			}
		};

		try {
			// attempt to create the timer and start to iterate
			mHdvcmTimer = mHdvcmExecutor.scheduleAtFixedRate(r, 0, 100, TimeUnit.MILLISECONDS);
		} catch ( IllegalStateException e ){
			Log.e(e, "Cannot set Timer");
		}
	}

	/**
	 * {@code setGsmOffhook(boolean aIsCallingGsm)}
	 * <p>
	 * If a GSM call is running, block SIP calls; otherwise restore the saved maximum number of calls.
	 * </p>
	 * 
	 * @param aIsCallingGsm
	 */
	public static void setGsmOffhook(boolean aIsCallingGsm)
	{
		final HdvcmManager lHdvcmManager = HdvcmManager.sInstance;
		if (lHdvcmManager == null)
		{
			return;
		}
		if (!aIsCallingGsm)
		{
			lHdvcmManager.allowSIPCalls();
		}
		else
		{
			lHdvcmManager.preventSIPCalls();
		}
	}
	
	/**
	 * Every 500 ms, the task raises voice quality alarms while a registration is pending, and
	 * resets them on success. When HdvcmAlarm reports the refresh period, it either stops
	 * registration, because the IP changed or remote state info is missing, or refreshes
	 * registration on a separate thread.
	 */
	private synchronized void setRegisterUpdateCycleTimer() {
		if ( mHdvcmRegisterUpdateTimer != null ){
			mHdvcmRegisterUpdateTimer.cancel(true);
			mHdvcmRegisterUpdateTimer = null;
		}
		if ( mHdvcmRegisterUpdateExecutor != null ){
			mHdvcmRegisterUpdateExecutor.shutdownNow();
			mHdvcmRegisterUpdateExecutor = null;
		}

		mHdvcmRegisterUpdateExecutor = Executors.newSingleThreadScheduledExecutor();

		final Runnable r = new Runnable() {
			@Override
			public void run() {
			

				// While a registration is pending, the count reaches 4 after about 2 s of ticks,
				// plays one alarm if fewer than two have played and RSSI notification is on, then
				// restarts at 0; a third alarm cannot play before success resets the done count.
				if(isRegisterStart && !isRegisterOk) {

					mVoiceAlarmCount++;
					if(mVoiceAlarmCount >=4){
						if(mVoiceAlarmDoneConunt<2 && mRssiNotifyEnabled) {
							Log.d("##### @DEV J.Doe #####", " Voice Quality Alarm !!! mVoiceAlarmCount = "+mVoiceAlarmCount+", mVoiceAlarmDoneConunt = "+mVoiceAlarmDoneConunt);
							ModelInterface.getInstance().playTone(TONE_TYPE.VOICE_QUALITY_ALARM,null,null);
							mVoiceAlarmDoneConunt++;
						}
						mVoiceAlarmCount = 0;
					}
					
				}

				if (isRegisterOk) {
					mVoiceAlarmDoneConunt = 0;
					isRegisterStart = false;
					isRegisterOk = false;
				}

				if ( HdvcmAlarm.getInstance().isRegisterUpdatePeriodReached() ) {
					int ownIpAddress = mWifiManager.getConnectionInfo().getIpAddress();
					Log.d("OwnIpAddress is " + ownIpAddress
							+" / Before is "+mMyIpAddress);
					// The check runs only when both the recorded and the current address are
					// nonzero and different while Wi-Fi is connected, so an address that was never
					// recorded (0) never counts as a change.
					if(ModelInterface.getInstance().isWifiConnected() && 
							mMyIpAddress != 0 && ownIpAddress != 0 && ownIpAddress != mMyIpAddress) {
						// own IP address changed: stop registration
						mMyIpAddress = 0;
						mDefaultProxyConfig.enableRegister(false);
						HdvcmAlarm.cancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
						mListenerDispatcher.onRegistrationStateChanged(HdvcmCore.RegistrationState.REGISTRATION_TO, 0);
						ModelInterface.getInstance().ownIpAddressChanged();

					} else {
						if ( mRemoteStateAllInfoReceived ) {
							HdvcmAlarm.getInstance().setRegisterUpdated();
							// updateRegister runs on its own thread, so the scheduled loop keeps
							// its 500 ms rhythm; isRegisterStart is set only if updateRegister
							// returns without throwing.
							final Runnable r = new Runnable() {
								
								@Override
								public void run() {
									Log.d("Thread start");
									try {
										Log.d("call updateRegister.");
										ModelInterface aModeli = ModelInterface.getInstance();
										getInstance().updateRegister(Integer.toString(aModeli.getOwnNumber()));
										isRegisterStart = true;
									} catch (Exception e) {

										e.printStackTrace();
									}
									Log.d("Thread end");
								}
							};
							Thread t = new Thread(r);
							t.start();
						} else {
							// No remote state info arrived since the last registration, so
							// registration is disabled and treated as a timeout, exactly as on an
							// IP change except for the model notification.
							Log.w("RemoteStateAllInfo not received after previous Registration.");

							mDefaultProxyConfig.enableRegister(false);
							HdvcmAlarm.cancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
							mListenerDispatcher.onRegistrationStateChanged(HdvcmCore.RegistrationState.REGISTRATION_TO, 0);
							ModelInterface.getInstance().notifyMonitorTimeouted();
						}
					}
					// Failure to take the wake lock is ignored; registrationState and destroy
					// release it.
					try {
						HdvcmAlarm.acquireWakeLock();
					} catch (Exception e) {
						// nothing to do
					}
				}
			}
		};

		try {
			// attempt to create the timer and start to iterate
			mHdvcmRegisterUpdateTimer = mHdvcmRegisterUpdateExecutor.scheduleAtFixedRate(r, 0, 500, TimeUnit.MILLISECONDS);
		} catch ( IllegalStateException e ){
			Log.e(e, "Cannot set Timer");
		}
	}

	/**
	 * Called for every message-state event; it clears the in-flight flag, then sends the oldest
	 * queued body, if any, and marks it in flight.
	 */
	private synchronized void setSipMessageResponseReceived() {
		mSipMessageSending = false;
		if ( mSipMessageQueue != null ){
			if ( mSipMessageQueue.size() != 0 ){
				String message = mSipMessageQueue.get(0);
				mSipMessageQueue.remove(0);
				Log.d("Send SIP MESSAGE from Queue.\n[Body]:\n"+message);
				Log.d("SIP MESSAGE Queue count [" + mSipMessageQueue.size() +"]");
				mSipMessageSending = true;
				mHc.sendMessage(message);
			}
		}
	}

	/**
	 * A period of 500 ms at elapsed time 10000 sets the deadline to 10500. A period of zero or
	 * less keeps DTMF mute with no expiry (deadline 0). On expiry, the callback unmutes only if
	 * the deadline is a real time that has passed, so a timer that was restarted or stopped does
	 * nothing.
	 */
	private void startDTMFMuteTimer(long millisInFuture)
	{

		if (millisInFuture <= 0) {
			stopDTMFMuteTimer();
			mDTMFMuteTimerPeriod = 0;
			return;
		}

		stopDTMFMuteTimer();

		mDTMFMuteTimerPeriod = SystemClock.elapsedRealtime() + millisInFuture;
		mDTMFMuteTimer = new IF_Timer(TIMER_TYPE.UI_1SHOT, millisInFuture, 0);
		mDTMFMuteTimer.timerStart(new IF_TimerListener() {
			@Override
			public void sendEndTimer(TIMER_TYPE aTimerType, boolean aIsTimeout) {
				synchronized(mMicMuteLockObject) {
					Log.d("DTMFMuteTimer timeouted.");
					long current = SystemClock.elapsedRealtime();
					if(mDTMFMuteTimerPeriod > current || mDTMFMuteTimerPeriod == 0 || mDTMFMuteTimerPeriod == -1) {
						Log.w("May be timeout xed. current time = " + current);
						dumpMuteState();
						return;
					}					
					setMicMutedForDTMF(false, 0);
				}
			}
		});
	}

	/**
	 * Restarts the poll, which every 300 ms compares AudioManager's wired-headset state with
	 * mIsWiredHeadset, and on any difference updates the field and tells ConnectionEventHandler.
	 */
	private void startHeadsetTimer()
	{
		if ( mHeadsetTimer != null ){
			mHeadsetTimer.cancel(true);
			mHeadsetTimer = null;
		}
		if ( mHdvcmHeadsetExecutor != null ){
			mHdvcmHeadsetExecutor.shutdownNow();
			mHdvcmHeadsetExecutor = null;
		}

		mHdvcmHeadsetExecutor = Executors.newSingleThreadScheduledExecutor();

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				final boolean isHeadsetOn = mAudioManager.isWiredHeadsetOn();
				if( mIsWiredHeadset ^ isHeadsetOn ){
					mIsWiredHeadset = isHeadsetOn;
					ConnectionEventHandler.getInstance().wiredHeadsetStateChanged(mIsWiredHeadset);
				}
			}
		};

		mHeadsetTimer = mHdvcmExecutor.scheduleAtFixedRate(r, 0, 300, TimeUnit.MILLISECONDS);

	}

	/**
	 * Creates the core with this object as its listener and the app files directory as its base
	 * path, applies the device mic volume, and starts both cycle timers. Any exception is only
	 * logged, so createAndStart can return an instance whose mHc is null.
	 */
	private synchronized void startLibHdvcm()
	{
		try
		{
			copyFiles();
			final String lDeviceName = HdvcmBuild.getDevice();

			mHc = HdvcmCoreFactory.instance().createHdvcmCore(this, mBasePath, "com.zennolor.jp.apcpbdhdcam", "3.2", lDeviceName);

			mHc.setMicVolume(HdvcmBuild.getMicVolume());

			setCycleTimer();
			setRegisterUpdateCycleTimer();
		}
		catch (Exception exception)
		{
			Log.e(exception, "Cannot start hdvcm");
		}
	}

	/**
	 * Same deadline scheme as startDTMFMuteTimer, but on expiry it clears the system mute reason.
	 */
	private void startSystemMuteTimer(long millisInFuture)
	{
		if (millisInFuture <= 0) {
			stopSystemMuteTimer();
			mSystemMuteTimerPeriod = 0;
			return;
		}

		stopSystemMuteTimer();
		
		mSystemMuteTimerPeriod = SystemClock.elapsedRealtime() + millisInFuture;
		mSystemMuteTimer = new IF_Timer(TIMER_TYPE.UI_1SHOT, millisInFuture, 0);
		mSystemMuteTimer.timerStart(new IF_TimerListener() {
			@Override
			public void sendEndTimer(TIMER_TYPE aTimerType, boolean aIsTimeout) {
				synchronized(mMicMuteLockObject) {
					Log.d("SystemMuteTimer timeouted.");
					long current = SystemClock.elapsedRealtime();
					if(mSystemMuteTimerPeriod > current || mSystemMuteTimerPeriod == 0 || mSystemMuteTimerPeriod == -1) {
						Log.w("May be timeout xed. current time = " + current);
						dumpMuteState();
						return;
					}
					setMicMutedForSystem(false, 0);
				}
			}
		});
	}

	/**
	 * Setting the period to -1 makes a callback that is already under way return without unmuting.
	 */
	private void stopDTMFMuteTimer()
	{
		if (mDTMFMuteTimer != null) {
			mDTMFMuteTimer.timerStop();
			mDTMFMuteTimer = null;
		}
		mDTMFMuteTimerPeriod = MUTE_TIMER_NOT_USED;
	}

	private void stopHeadsetTimer()
	{
		if ( mHeadsetTimer != null ){
			mHeadsetTimer.cancel(true);
			mHeadsetTimer = null;
		}
		if ( mHeadsetTimerTask != null ){
			mHeadsetTimerTask.cancel();
			mHeadsetTimerTask = null;
		}
		if ( mHdvcmHeadsetExecutor != null ){
			mHdvcmHeadsetExecutor.shutdownNow();
			mHdvcmHeadsetExecutor = null;
		}
	}

	private void stopSystemMuteTimer()
	{
		if (mSystemMuteTimer != null) {
			mSystemMuteTimer.timerStop();
			mSystemMuteTimer = null;
		}
		mSystemMuteTimerPeriod = MUTE_TIMER_NOT_USED;
	}

	/**
	 * Sent through the SIP MESSAGE queue as "ChangeName:Name=\"<name>\"\r\n".
	 */
	public void ChangeName2Base(String aName) {
		sendSipMessage("ChangeName:Name=\"" + aName +"\"\r\n");
	}

	public int GetAudioVoiceSwitchStatus() {
		return mHc.GetAudioVoiceSwitchStatus();
	}

	public int GetVideoDecodeSuccessCount() {
		return mHc.GetVideoDecodeSuccessCount();
	}

	public int GetVideoDecodeSuccessRate() {
		return mHc.GetVideoDecodeSuccessRate();
	}

	public void InitVideoDecodeSuccessRate() {
		mHc.InitVideoDecodeSuccessRate();
	}

	public boolean IsMediaStreamActive(int type) {
		return mHc.IsMediaStreamActive(type);
	}
	
	public void Notify2WayTalk() {
		getHc().Notify2WayTalk();
	}

	public void NotifyPushTalk() {
		getHc().NotifyPushTalk();
	}
	
	public void NotifyStartPlayNewFile() {
		getHc().NotifyStartPlayNewFile();
	}
	
	/**
	 * Delegates to RemoteManagerInterface and returns its result; the core is not involved.
	 */
	public boolean StartMediaRelay(String targetIpAddress, String securityHeader) {
		Log.i(">>> Start Media Relay");
		boolean result = RemoteManagerInterface.getInstance().hnc800startMediaRelay(targetIpAddress,securityHeader);
		Log.i("<<< Start Media Relay Result:"+result);
		return result;
	}
	
	public boolean StartRelay(String targetIpAddress,String securityHeader,String socketaddress,String auth,String account, int interval) {
		Log.i(">>> Start Relay");
		boolean result = RemoteManagerInterface.getInstance().hnc800startRelay(targetIpAddress,securityHeader,socketaddress,auth,account,interval);
		Log.i("<<< Start Relay Result:"+result);
		return result;
	}

	/**
	 * Maps the relay stop result to 0 for success and 1 for failure.
	 */
	public int StopRelay(int aErrorCode) {
		Log.d(">>> Stop Relay");
		boolean result = RemoteManagerInterface.getInstance().hnc800stopRelay(aErrorCode);
		Log.d("<<< Stop Relay");
		return result?0:1;
	}

	public void UpdateVolumeConfig() {
		mHc.UpdateVolumeConfig();
	}
	
	public void acceptCall(HdvcmCall aCall)
	{
		mHc.acceptCall(aCall);
	}

	public boolean acceptCallIfIncomingPending()
	{
		return true;
	}

	/**
	 * Invites "sip:BargeIn@<local IP>" with the given line type. When that address is the device
	 * itself, it reports status 35131 and returns null; core errors also give null.
	 */
	public HdvcmCall bargeInCall(HdvcmCall.LineType aLineType)
	{
		try {
			String ipAdder = Utility.getIpAdder(sServiceContext);
			
			HdvcmAddress address = mHc.interpretUrl("sip:"+"BargeIn"+"@"+ipAdder);
	
			if ( ! mHc.isMyself(address.asStringUriOnly()) ){
				return inviteAddress(address, aLineType);
			} else{
				displayStatus(null, 35131);
				return null;
			}
		} catch( HdvcmCoreException ex ){

		}
		return null;
	}

	/**
	 * {@code callState(HdvcmCore aHdvcmCore, HdvcmCall aOwnerCall, HdvcmCall.State aNewState, int aErrorCode)}
	 * <p>
	 * Notify on call state change.
	 * </p>
	 * 
	 * @param aHdvcmCore
	 * @param aOwnerCall
	 * @param aNewState
	 * @param aErrorCode
	 */
	@Override
	public void callState(HdvcmCore aHdvcmCore, HdvcmCall aOwnerCall, HdvcmCall.State aNewState, int aErrorCode)
	{
		// Headset polling starts on incoming or outgoing calls and stops only when an end or error
		// leaves the core with no calls; the event is always dispatched afterwards.
		Log.i("<callState> new state [", aNewState,"], detail [" , aErrorCode , "]");

		if (HdvcmCall.State.INCOMING_RECEIVED == aNewState)
		{
			startHeadsetTimer();
		}
		
		if (HdvcmCall.State.OUTGOING_PROGRESS == aNewState)
		{
			startHeadsetTimer();
		}
		
		if (HdvcmCall.State.CONNECTED == aNewState)
		{
			// not used
		}

		if ((HdvcmCall.State.CALL_END == aNewState) || (HdvcmCall.State.ERROR == aNewState))
		{
			int callCount = mHc.getCallsNb();
			
			if ( callCount == 0 ){
				stopHeadsetTimer();
			}
		}

		mListenerDispatcher.onCallStateChanged(aOwnerCall, aNewState, aErrorCode);
	}

	/**
	 * The listener runs on a new thread under the VPQ lock, so the calling thread returns at once;
	 * cancelAudioVpq then clears the flag so a new audio VPQ can start.
	 */
	public void callbackAudioVpq(final int status) {
		Log.d(">>> callbackAudioVpq result="+status);
		Thread t = new Thread(new Runnable () {
			@Override
			public void run() { 
				synchronized(mVpqSyncObj) {
					if(mAudioVpqListener!=null) {
						mAudioVpqListener.onVpqResult(status);
					}
				}
				cancelAudioVpq();
			}
		});
		t.start();
	}
	
	/**
	 * Video counterpart of callbackAudioVpq; cancelVideoVpq afterwards leaves mStartVideoVpq
	 * false.
	 */
	public void callbackVideoVpq(final int status) {
		Log.d(">>> callbackVideoVpq result="+status);
		Thread t = new Thread(new Runnable () {
			@Override
			public void run() { 
				synchronized(mVpqSyncObj) {
					if(mVideoVpqListener!=null) {
						mVideoVpqListener.onVpqResult(status);
					}
				}
				cancelVideoVpq();
			}
		});
		t.start();
	}
	
	/**
	 * Unlike abortVpq, this does not notify the listener; it only stops the core's VPQ and clears
	 * the state.
	 */
	public void cancelAudioVpq() {
		Log.d(">>> cancelAudioVpq");
		synchronized(mVpqSyncObj) {
			final HdvcmCore hc = getHc();
			if(hc!=null)
				hc.cancelAudioVpq();
			mStartAudioVpq = false;
			mAudioVpqListener = null;
		}
	}
	
	/**
	 * Acts only on an FTP transfer that has not finished; HTTP firmware transfers are not
	 * cancelled here.
	 */
	public void cancelDataTransfer() {
		if ( mTransferFtpClient != null && mTransferFtpClient.done == false )
		{
			android.util.Log.d("TEST","cancelDataTransfer called.");
			mTransferFtpClient.cancel(true);
		}
	}

	public void cancelVideoVpq() {
		Log.d(">>> cancelVideoVpq");
		synchronized(mVpqSyncObj) {
			final HdvcmCore hc = getHc();
			if(hc!=null)
				hc.cancelVideoVpq();
			mStartVideoVpq = false;
			mVideoVpqListener = null;
		}
	}
	
	public void clockChanged() {
		this.setCycleTimer();
	}

	/**
	 * Only the DISCONNECTED state clears the proxy configs; other states are ignored.
	 */
	public void connectivityChanged(NetworkInfo aNetworkInfo) {
		if (aNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
			Log.i(aNetworkInfo.getTypeName()," disconnected: clear proxy configs");
			mHc.clearProxyConfigs();
		}
	}

	@Override
	public void displayStatus(HdvcmCore aHdvcmCore, int aErrorCode) {
		mListenerDispatcher.onDisplayStatus(aErrorCode);
	}

	public void dtmfState(HdvcmCore aHdvcmCore, Remote.DTMFState aState, int aErrorCode) {
		Log.i("detail = " + aErrorCode);

		// The event carries no call, so it is paired with whatever call the core reports as
		// current, which may be null.
		HdvcmCall aCall= aHdvcmCore.getCurrentCall();
		
		mListenerDispatcher.onDtmfStateChanged(aCall, aState, aErrorCode);
	}

	/**
	 * Needs a default proxy config, normally from initFromConf; it stores it in
	 * mDefaultProxyConfig, which registrationState, the register loop and updateRegister use
	 * later. An empty server IP is only logged, giving an identity such as "sip:101@".
	 */
	public void enableRegister( String aTerminalNumber)
	{
		mDefaultProxyConfig = mHc.getDefaultProxyConfig();
		if(mDefaultProxyConfig==null) {
			Log.e("mDefaultProxyConfig is null");
			return;

		}

		if(TextUtils.isEmpty(aTerminalNumber)) {
			Log.e("terminalNumber is null");
			return;
		}
		setTerminalNumber(aTerminalNumber);
		String domain = getServerIP();
		if(TextUtils.isEmpty(domain)) {
			Log.e("domain is null");
		}

		String identity = "sip:"+aTerminalNumber+"@"+domain;
		Log.d("identity = " + identity);

		String proxy = getServerIP();
		if(TextUtils.isEmpty(proxy)) {
			Log.e("proxy IPaddress is null");
		}

		int port = getSipPort();

		String addr1 = "sip:"+proxy+":"+port;
		Log.d("addr1 = " + addr1);

		// Auth info is replaced with the terminal number as user name and a password derived from
		// the MAC address as shown below.
		mHc.clearAuthInfos();
		// the SIP password is the MD5 of the lower-case MAC address without colons
		String MACaddr=HdvcmBuild.getMyMACAddress();
		Log.d("MACaddr(org) = "+MACaddr);
		MACaddr = MACaddr.replaceAll(":", "");
		MACaddr = MACaddr.toLowerCase( Locale.ENGLISH );
		String sipPwd = Utility.md5( MACaddr );
		Log.d("MACaddr = "+MACaddr);

		try {
			final HdvcmAuthInfo authInfo = HdvcmCoreFactory.instance().createAuthInfo(aTerminalNumber,sipPwd);
			mHc.addAuthInfo(authInfo);
		} catch (HdvcmCoreException e) {
			Log.e("Wrong settings");
		}

		mDefaultProxyConfig.edit();
		mDefaultProxyConfig.setIdentity(identity);
		try {
			mDefaultProxyConfig.setProxy(addr1);
		} catch (HdvcmCoreException e) {
			Log.e("mDefaultProxyConfig.setProxy() identity = " + identity);
		}
		mDefaultProxyConfig.enableRegister(true);
		mDefaultProxyConfig.done();
		// Registration is now enabled, so the register loop waits for remote state info before the
		// next refresh.
		setRemoteStateAllInfoReceived(false);

	}

	/**
	 * Ignores aTerminalNumber and always uses "Client" as the user; it returns quietly when no
	 * server IP is saved. It does not update mDefaultProxyConfig, unlike the one-argument form.
	 */
	public void enableRegister( String aTerminalNumber, boolean aRegistrationEnable)
	{
		mHc.clearProxyConfigs();

		final String sipUserName = INIT_USERNAME;
		String domain = getServerIP();
		if(TextUtils.isEmpty(domain)) {
			return;
		}
		final String sipSvcdomain = domain;

		HdvcmProxyConfig proxyConfig = null;
		String identityString;
		String addr1String;
		identityString = "<sip:" + sipUserName + "@" + sipSvcdomain + ">";

		final String sipProxyAddr1 = getServerIP();
		if(TextUtils.isEmpty(sipProxyAddr1)) {
			return;
		}
		final int sioport = getSipPort();
		addr1String = "sip:" + sipProxyAddr1 + ":" + sioport;

		proxyConfig = mHc.getDefaultProxyConfig();
		try {
			if (proxyConfig == null) {
				proxyConfig = HdvcmCoreFactory.instance().createProxyConfig(identityString, addr1String, null, true);
				Log.d("initProxyFromConfig() (A) :  defaultProxyConfig = ", proxyConfig);
				mHc.addProxyConfig(proxyConfig);
				mHc.setDefaultProxyConfig(proxyConfig);
			}
			proxyConfig.edit();
			proxyConfig.setIdentity(identityString);
			proxyConfig.setProxy(addr1String);
			proxyConfig.enableRegister(aRegistrationEnable);
			proxyConfig.done();

		} catch (HdvcmCoreException e) {
			Log.e("mDefaultProxyConfig.setProxy() identity = " + identityString);
		}

		setRemoteStateAllInfoReceived(false);
	}

	/**
	 * {@code enterConference(HdvcmCall aCall, CommandType aCommand)}
	 * <p>
	 * Enter to the conference through existing confernece call
	 * </p>
	 * 
	 * @param aCall
	 * @param aCommand
	 * @return
	 */
	public int enterConference(HdvcmCall aCall, CommandType aCommand)
	{
		// For CONF the INFO body is "key=Conf\r\n"; the return value is whatever the core's
		// sendInfo returns.
		final StringBuffer lBody = new StringBuffer();
		lBody.append("key=");
		lBody.append(aCommand.toString());
		lBody.append("\r\n");
		return getHc().sendInfo(aCall, lBody.toString());
	}

	/**
	 * Clears user, system and DTMF mute in that order. With user and system muted, the first step
	 * only clears the user flag, and the second unmutes the core, because each setter touches the
	 * core only when the other reasons are clear.
	 */
	public void forceUnMuteMic() {
		synchronized(mMicMuteLockObject) {
			Log.d("forceUnMuteMic() called.");
			setMicMutedForUser(false);
			setMicMutedForSystem(false, 0);
			setMicMutedForDTMF(false, 0);
			dumpMuteState();
		}
	}

	public void getCurrentViewInfo(int aStreamId, float[] aInfo) {
		mHc.getCurrentViewInfo(aStreamId,aInfo);
	}
	
	/**
	 * Returns the current call only when it is incoming and still ringing, or in early media;
	 * otherwise null.
	 */
	public synchronized HdvcmCall getPendingIncomingCall()
	{
		final HdvcmCall lHdvcmCall = mHc.getCurrentCall();
		if (lHdvcmCall == null)
		{
			return null;
		}

		final HdvcmCall.State pendingCallState = lHdvcmCall.getState();
		final CallDirection pendingCallDir = lHdvcmCall.getDirection();
		final boolean isInvit = (CallDirection.INCOMING == pendingCallDir && ((pendingCallState == HdvcmCall.State.INCOMING_RECEIVED) || (pendingCallState == HdvcmCall.State.CALL_INCOMING_EARLY_MEDIA)));
		return isInvit ? lHdvcmCall : null;
	}

	/**
	 * Reads the raw Wi-Fi RSSI in dBm from a fresh WifiManager; the hysteresis in calcurateRssi is
	 * not involved.
	 */
	public int getRssiNotified(HdvcmCore aHdvcmCore) {
		WifiManager wifiManager = (WifiManager)sServiceContext.getSystemService(Context.WIFI_SERVICE);
		
		return wifiManager.getConnectionInfo().getRssi();
	}

	public String getServerIP() {
		return mServerIP;
	}

	public int getSipPort() {
		return mSipPort;
	}

	public int getStreamPlayCurrentTimePos() {
		return mHc.getStreamPlayCurrentTimePos();
	}

	public int getStreamPlayPos() {
		return mHc.getStreamPlayPos();
	}

	public int getStreamPlayStartTimePos() {
		return mHc.getStreamPlayStartTimePos();
	}

	public String getTerminalNumber() {
		return mTerminal;
	}

	public float getVideoPacketLossRate() {
		return mHc.getVideoPacketLossRate();
	}

	/**
	 * The speaker turns on only when requested and no wired headset is plugged in, and is left
	 * untouched while Bluetooth SCO is active; the headset state becomes the baseline for the
	 * headset poll.
	 */
	public void initAudioMode(boolean aSpeakerOn)
	{
		final boolean isWiredHeadsetOn = mAudioManager.isWiredHeadsetOn();

		Log.i("initAudioMode:",aSpeakerOn);

		boolean speakerOn = false;
		if (aSpeakerOn)
		{
			speakerOn = !isWiredHeadsetOn;
		}

		if (!mAudioManager.isBluetoothScoOn())
			setSpeakerPhone(speakerOn);

		mIsWiredHeadset = isWiredHeadsetOn;
	}

	/**
	 * Resets the SIP message queue, records the Wi-Fi IP even if it is 0, sets no encryption, 512
	 * bandwidth, the codecs and fixed auth info, then builds the registering proxy config.
	 */
	public synchronized void initFromConf() throws HdvcmConfigException
	{
		HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
		HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION");

		mSipMessageQueue = new ArrayList<String>();
		mSipMessageSending = false;
		
		WifiInfo info = mWifiManager.getConnectionInfo();
		if(info!=null) {
			mMyIpAddress = info.getIpAddress();
			Log.d("OwnIpAddress mMyIpAddress changed to "+mMyIpAddress);
		} else {
			Log.e("WifiManager.getConnectionInfo() returns null");
		}

		initMediaEncryption();
		mHc.setBandwidth(512);

		try
		{
			enableDisableAudioCodecs();
		}
		catch (HdvcmCoreException exception)
		{
			throw new HdvcmConfigException("Wrong settings", exception);
		}

		mHc.clearAuthInfos();
		try
		{
			final HdvcmAuthInfo authInfo = HdvcmCoreFactory.instance().createAuthInfo("1111111", "1111111");
			
			mHc.addAuthInfo(authInfo);
		}
		catch (HdvcmCoreException exception)
		{
			throw new HdvcmConfigException("Wrong settings", exception);
		}

		initProxyFromConfig();
	}

	/**
	 * Unlike the no-argument form, this fails with HdvcmConfigException when there is no Wi-Fi
	 * info or the IP is 0. It also sets the local MAC and IP on the core, and leaves registration
	 * disabled until enableRegister.
	 */
	public synchronized void initFromConf( String aDomain, int aPort ) throws HdvcmConfigException
	{
		HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
		HdvcmAlarm.forceCancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION");

		mSipMessageQueue = new ArrayList<String>();
		mSipMessageSending = false;
		
		WifiInfo info = mWifiManager.getConnectionInfo();
		if(info==null) {
			Log.e("WifiManager.getConnectionInfo() returns null");
			throw new HdvcmConfigException("unable to network");
		}
		int address = info.getIpAddress();
		if(address == 0){
			throw new HdvcmConfigException("unable to network");
		}
		Log.d("OwnIpAddress mMyIpAddress changed to "+mMyIpAddress);
		mMyIpAddress = address;

		initMediaEncryption();
		mHc.setBandwidth(512);

		try
		{
			enableDisableAudioCodecs();
		}
		catch (HdvcmCoreException exception)
		{
			throw new HdvcmConfigException("Wrong settings", exception);
		}

		mHc.clearAuthInfos();
		try
		{
			final String pass = "0123456789ABCDEF0123456789ABCDEF";
			final HdvcmAuthInfo authInfo = HdvcmCoreFactory.instance().createAuthInfo(INIT_USERNAME, pass);

			mHc.addAuthInfo(authInfo);
		}
		catch (HdvcmCoreException exception)
		{
			throw new HdvcmConfigException("Wrong settings", exception);
		}

		String macaddr=HdvcmBuild.getMyMACAddress();
		Log.d("MACaddr(localMacAddr) = "+macaddr);

		if(macaddr != null)
			mHc.setLocalMacAddress(macaddr);
		else
			Log.w("MAC Address is null");

		final String adder = Utility.getIpAdder(sServiceContext);

		mHc.setLocalAddress(adder);

		initProxyFromConfig(aDomain,aPort);

	}

	public void initVideoPacketLossRate(int aNalNumber){
		mHc.initVideoPacketLossRate(aNalNumber);
	}

	public boolean isBluetoothOn() {
		return false;
	}

	public boolean isExitedHdvcmManager() {
		return sIsExited;
	}

	/**
	 * With no system or DTMF mute and the user flag false, the flag is refreshed to true only when
	 * both AudioManager and the core report muted, so a mute made outside these setters counts as
	 * a user mute.
	 */
	public boolean isMicMutedForUser() {
		synchronized(mMicMuteLockObject) {
			Log.d("isMicMutedForUser() called.");
			if (!mMicMutedForSystem && !mMicMutedForDTMF) {
				if (!mMicMutedForUser) {
					mMicMutedForUser  = (mAudioManager.isMicrophoneMute() & getHc().isMicMuted());
				}
			}
		}
		Log.d("isMicMutedForUser() returns " + mMicMutedForUser);
		return mMicMutedForUser;
	}
	
	public int isModeInCommunication(HdvcmCore aHdvcmCore) {
		return ModelInterface.getInstance().isModeInCommunication();
	}
	
	public boolean isReceivedValidPacket(int aNalNumber){
		return mHc.isReceivedValidPacket(aNalNumber);
	}

	public boolean isSpeakerOn() {
		return false;
	}
	
	/**
	 * {@code leaveConference(HdvcmCall aCall, CommandType aCommand)}
	 * <p>
	 * Leave the conference through existing confernece call
	 * </p>
	 * 
	 * @param aCall
	 * @param aCommand
	 * @return
	 */
	public int leaveConference(HdvcmCall aCall, CommandType aCommand)
	{
		StringBuffer lBody = new StringBuffer();
		lBody.append("key=");
		lBody.append(aCommand.toString());
		lBody.append("\r\n");
		return getHc().sendInfo(aCall, lBody.toString());
	}

	@Override
	public void mediastreamState(HdvcmCall aCall, HdvcmCall.MediastreamState aMediastreamState) {
		mListenerDispatcher.onMediastreamStateNotified(aCall, aMediastreamState);
	}

	/**
	 * Feeds setSipMessageResponseReceived through the dispatcher, so every state sent here
	 * releases the next queued SIP MESSAGE.
	 */
	public void messageState(HdvcmCore aHdvcmCore, Remote.MessageState aTransferState, String aErrorCode) {
		Log.i("<messageState> new state [", aTransferState, "], detail [", aErrorCode, "]");

		mListenerDispatcher.onMessageStateChanged(aTransferState, aErrorCode);
	}

	public void natState(HdvcmCore aHdvcmCore, HdvcmCore.NatState state) {
	}

	/**
	 * {@code newOutgoingCall(AddressType aAddressType, HdvcmCall.LineType aLineType)}
	 * <p>
	 * Start a new outgoing call.
	 * </p>
	 * 
	 * @param aAddressType
	 * @param aLineType
	 * @return
	 */
	public HdvcmCall newOutgoingCall(AddressType aAddressType, HdvcmCall.LineType aLineType)
	{
		// Dials "sip:<text>@<local IP>" with the given display name. A URL that cannot be parsed,
		// a failed invite, or a self-address (status 35131) gives null.
		HdvcmAddress lAddress = null;
		final String lUrl = aAddressType.getText().toString();
		try
		{
			String adder = Utility.getIpAdder(sServiceContext);
			
			lAddress = mHc.interpretUrl("sip:"+lUrl+"@"+adder);
			
		}
		catch (HdvcmCoreException exception)
		{
			return null;
		}

		//checking if the user call himself or not.
		if (!mHc.isMyself(lAddress.asStringUriOnly()))
		{
			lAddress.setDisplayName(aAddressType.getDisplayedName());

			HdvcmCall lCall = null;
			try
			{
				lCall = inviteAddress(lAddress, aLineType);
			}
			catch (HdvcmCoreException exception)
			{
				return null;
			}
			return lCall;
		}
		else
		{
			displayStatus(null, 35131);
			return null;
		}
	}

	/**
	 * Starts the stream on bind id 0 and always returns null, whatever the core reports.
	 */
	public HdvcmCall newVideoStream(final Object aSourceIdentifier, final Object aDestinationIdentifier)
	{

		getHc().StartStream(0, aSourceIdentifier,aDestinationIdentifier);

		return null;
	}

	
	/**
	 * Builds a StreamInfo for the stream id and hands it to each status observer; the constructor
	 * adds StatusManager as the one observer.
	 */
	public void notifyStatusChange(int aStreamId, SocketEvents.MessageType aMessageType) {
	    final StatusManager instance = StatusManager.getInstance();
	    final StatusManager.StreamInfo info = instance.new StreamInfo();
	    info.setStreamId(aStreamId);
	    for (SocketEvents.Listener listener : mStatusObservers) {
			listener.onStreamUpdated(info, aMessageType);
		}
	}

	public void onDataTransferNotifiedForManager(Remote.DataState aState) {
		mListenerDispatcher.onDataTransferNotified(aState);
	}

	/**
	 * {@code pauseCall(HdvcmCall aCall, CommandType aCommand)}
	 * <p>
	 * Pause the conference through existing confernece call
	 * </p>
	 * 
	 * @param aCall
	 * @param aCommand
	 * @return
	 */
	public int pauseCall(HdvcmCall aCall, CommandType aCommand)
	{
		StringBuffer lBody = new StringBuffer();

		lBody.append("key=");
		lBody.append(aCommand.toString());
		lBody.append("\r\n");
		return getHc().sendInfo(aCall, lBody.toString());
	}
	
	public void phoneStateChanged(String aReason) {
		if (TelephonyManager.EXTRA_STATE_IDLE.equals(aReason) // call is
				// terminated
				&& !mAudioManager.isSpeakerphoneOn()) // call was active
		{
			final HdvcmCall lHdvcmCall = getHc().getCurrentCall();
			if (lHdvcmCall == null)
			{
				return;
			}

			final HdvcmCall.State lState = lHdvcmCall.getState();
		}
	}

	/**
	 * Sends "Register:MAC=<MAC without colons>;Name=\"<id>\"\r\n" through the queue; unlike
	 * enableRegister, the MAC keeps its case.
	 */
	public void register2Base(String aID) {

		String MACaddr=HdvcmBuild.getMyMACAddress();
		Log.d("MACaddr(MACaddr) = "+MACaddr);
		MACaddr = MACaddr.replaceAll(":", "");
		sendSipMessage("Register:MAC="+MACaddr+";Name=\""+aID+"\"\r\n");
	}

	@Override
	public void registrationState(HdvcmCore aHdvcmCore, HdvcmProxyConfig aHdvcmProxyConfig, HdvcmCore.RegistrationState aState, int aErrorCode) {
		Log.i("new state ["+aState+"]");

		if(aState == HdvcmCore.RegistrationState.REGISTRATION_OK)
		{
			HdvcmAlarm.cancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION");
			HdvcmAlarm.startRegisterTimer(15000,"com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
			mListenerDispatcher.onRegistrationStateChanged(aState, aErrorCode);
			return;
		}

		if (aState == HdvcmCore.RegistrationState.REGISTRATION_TO || aState== HdvcmCore.RegistrationState.REGISTRATION_FAILED)
		{
			mDefaultProxyConfig.enableRegister(false);
			HdvcmAlarm.cancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
			HdvcmAlarm.startRegisterTimer(60000,"com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION");
		} else if (aState == HdvcmCore.RegistrationState.REGISTRATION_FORBIDDEN){
			// No retry
			HdvcmAlarm.cancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION");
			HdvcmAlarm.cancelRegisterTimer("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION");
		}

		mListenerDispatcher.onRegistrationStateChanged(aState, aErrorCode);

		HdvcmAlarm.releaseWakeLock();
	}

	/**
	 * Dispatches REGISTRATION_LONG_RETRY with error code 0; no alarm or proxy state changes here.
	 */
	public void registrationStateLongRetry() {
		Log.i("new state [RegistrationLongRetry]");
		mListenerDispatcher.onRegistrationStateChanged(HdvcmCore.RegistrationState.REGISTRATION_LONG_RETRY, 0);
	}

	/**
	 * Drops events with an empty type or body. CRLF becomes LF before parsing, so the parser and
	 * the listeners see the same LF-only body. Events that fromString rejects are dropped after
	 * their stack trace is printed.
	 */
	@Override
	public void remoteState(HdvcmRemoteState aRemoteState) {

		final String lEventType = aRemoteState.getEventType();
		String lBody = aRemoteState.getBodyMsg();
		if ( lEventType.isEmpty() || lBody.isEmpty() ){
			Log.w("parameter is null.");
			return;
		}

		lBody = lBody.replaceAll("\r\n", "\n");
		Log.d("new remoteState [", lEventType+", "+lBody+"]");

		HdvcmRemoteState.State lState;
		try {
			lState = HdvcmRemoteState.State.fromString(lEventType,lBody);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}


		mListenerDispatcher.onRemoteStateChanged(aRemoteState, lState, lBody);
	}

	public void resetAudioCrypt() {
		getHc().resetAudioCrypt();
	}

	public void resetVideoCrypt() {
		getHc().resetVideoCrypt();		
	}

	/**
	 * Same flow as bargeInCall with the user part "Retrieve".
	 */
	public HdvcmCall resumeCall(HdvcmCall.LineType aLineType)
	{
		try {
			String ipAdder = Utility.getIpAdder(sServiceContext);
			
			HdvcmAddress address = mHc.interpretUrl("sip:"+"Retrieve"+"@"+ipAdder);
	
			if ( ! mHc.isMyself(address.asStringUriOnly()) ){
				return inviteAddress(address, aLineType);
			} else{
				displayStatus(null, 35131);
				return null;
			}
		} catch( HdvcmCoreException ex ){

		}
		return null;
	}

	public void routeAudioToSpeaker()
	{
		if (mAudioManager.isBluetoothScoOn())
		{
			routeAudioToWiredHeadset();
		}
		else
		{
			routeAudioToSpeakerHelper(true);
			final HdvcmCall lCall = mHc.getCurrentCall();
			final boolean lHasBuiltInEchoCanceller = HdvcmBuild.hasBuiltInEchoCanceller();
			if ((lCall != null) && (!lHasBuiltInEchoCanceller))
			{
				// Enable software echo cancellation when the device has no built-in echo canceller.
				lCall.enableEchoCancellation(true);
			}
			else if ((lCall != null) && lHasBuiltInEchoCanceller)
			{
				// Otherwise, ensure that software echo cancellation is disabled.
				lCall.enableEchoCancellation(false);
			}
		}
	}

	/**
	 * Echo cancellation is always turned off for the current call on this route.
	 */
	public void routeAudioToWiredHeadset()
	{
		routeAudioToSpeakerHelper(false);
		final HdvcmCall lCall = mHc.getCurrentCall();
		if (lCall != null)
		{
			lCall.enableEchoCancellation(false);
		}
	}

	/**
	 * {@code sendDTMF(HdvcmCall aCall, String aKey)}
	 * <p>
	 * Send DTMF through existing confernece call
	 * </p>
	 * 
	 * @param aCall
	 * @param aKey
	 * @return
	 */
	public int sendDTMF(HdvcmCall aCall, String aKey)
	{
		// Unlike tamControl, the body carries the key without a "key=" prefix, followed by CRLF.
		StringBuffer lBody = new StringBuffer();

		lBody.append(aKey);
		lBody.append("\r\n");
		return getHc().sendInfo(aCall, lBody.toString());
	}
	
	public boolean setAudioControl(int aIndex, int aValue) {
		return mHc.setAudioControl(aIndex, aValue);
	}

	public boolean setAudioCrypt(long aKeyId, byte[] aKey, byte[] aSalt, byte[] aHeader) {
		return getHc().setAudioCrypt(aKeyId, aKey, aSalt, aHeader);
	}

	public void setBluetoothOn(boolean aIsBluetoothOn) {

	}

	public void setFramerate(int aFrameRate) {
		getHc().setFramerate(aFrameRate);
	}

	/**
	 * The core is changed only when user and system mute are both clear and the DTMF flag really
	 * changes: mute goes to the core first, unmute last. setMicMutedForDTMF(true, 300) with
	 * nothing else muted mutes the core, and 300 ms later the timer calls this with false, which
	 * unmutes it.
	 */
	public void setMicMutedForDTMF(boolean aMuted, long aMillisInFuture) {
		synchronized(mMicMuteLockObject) {
			Log.d("setMicMutedForDTMF() called. muted = " + aMuted + ", interval = " + aMillisInFuture );
			dumpMuteState();

			if (!mMicMutedForUser && !mMicMutedForSystem) {
				if (aMuted && !mMicMutedForDTMF) {
					getHc().muteMic(aMuted);
					setAudioManagerMicmute(aMuted);
				} else if (!aMuted && mMicMutedForDTMF) {
					setAudioManagerMicmute(aMuted);
					getHc().muteMic(aMuted);
				}
			}

			mMicMutedForDTMF = aMuted;
			if (aMuted) {
				startDTMFMuteTimer(aMillisInFuture);
			} else {
				stopDTMFMuteTimer();
			}
			dumpMuteState();
		}
	}
	
	/**
	 * When DTMF mute is active, only the flag and timer change, and the core stays muted under the
	 * DTMF reason; its timer then unmutes the core once this flag is clear.
	 */
	public void setMicMutedForSystem(boolean aMuted, long aMillisInFuture) {
		synchronized(mMicMuteLockObject) {
			Log.d("setMicMutedForSystem() called. muted = " + aMuted + ", interval = " + aMillisInFuture );
			dumpMuteState();

			if (!mMicMutedForUser && !mMicMutedForDTMF) {
				if (aMuted && !mMicMutedForSystem) {
					getHc().muteMic(aMuted);
					setAudioManagerMicmute(aMuted);
				}
				else if (!aMuted && mMicMutedForSystem) {
					setAudioManagerMicmute(aMuted);
					getHc().muteMic(aMuted);
				}
			}

			mMicMutedForSystem = aMuted;
			if (aMuted) {
				startSystemMuteTimer(aMillisInFuture);
			} else {
				stopSystemMuteTimer();
			}
			dumpMuteState();
		}
	}
	
	/**
	 * No transition check and no timer: while no other reason is active, each call pushes the
	 * value to the core even if it is unchanged.
	 */
	public void setMicMutedForUser(boolean aMuted) {
		synchronized(mMicMuteLockObject) {
			Log.d("setMicMutedForUser() called. muted = "+aMuted);

			if (!mMicMutedForSystem && !mMicMutedForDTMF) {
				if (aMuted) {
					getHc().muteMic(aMuted);
					setAudioManagerMicmute(aMuted);
				}
				else {
					setAudioManagerMicmute(aMuted);
					getHc().muteMic(aMuted);
				}
			}
			mMicMutedForUser = aMuted;

			dumpMuteState();
		}
	}

	/**
	 * Changes core mute directly without updating any of the three flags, so later flag-based
	 * calls may not match the core's actual state.
	 */
	public void setMicMutedNoCore(boolean aMuted) {
		synchronized(mMicMuteLockObject) {
			Log.d("setMicMutedNoCore() called. muted = "+aMuted);
			getHc().muteMic(aMuted);
			setAudioManagerMicmute(aMuted);
		}
	}

	public synchronized void setRemoteStateAllInfoReceived(boolean b) {
		Log.d("mRemoteStateAllInfoReceived set to "+b);
		mRemoteStateAllInfoReceived = b;
	}

	/**
	 * Thresholds reload only when the enabled state changes. A stored value above 0 or below -100,
	 * such as "-120", falls back to the resource default, and a parse failure gives -75 for normal
	 * or -85 for low.
	 */
	public void setRssiNotifyEnabled(boolean enable) {
		Log.d("setRssiNotifyEnabled() enable = "+enable+" / mRssiNotifyEnabled = "+ mRssiNotifyEnabled);
		if(mRssiNotifyEnabled != enable){
			Log.d("RSSI Calucurate parameter reset.");
			mRssiState = RSSI_STATE_NORMAL;
			mRssiCount = 0;


			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(sServiceContext);
			String normalValue = SP.getString(sServiceContext.getString(R.string.keyRssiNormalThresholdNumber), sServiceContext.getString(R.string.defaultValueRssiNormalThreshold));
			try {
				mRssiThresholdNormal = Integer.parseInt( normalValue );

				if ( mRssiThresholdNormal > 0 || mRssiThresholdNormal < -100 ){
					mRssiThresholdNormal = Integer.parseInt(sServiceContext.getString(R.string.defaultValueRssiNormalThreshold));
				}
			} catch ( Exception e ){
				mRssiThresholdNormal = -75;
			}
			Log.d("RSSI Threshold for Normal = " + mRssiThresholdNormal + " dB");


			String lowValue = SP.getString(sServiceContext.getString(R.string.keyRssiBadThresholdNumber), sServiceContext.getString(R.string.defaultValueRssiBadThreshold));
			try {
				mRssiThresholdLow = Integer.parseInt( lowValue );
				if ( mRssiThresholdLow > 0 || mRssiThresholdLow < -100 ){
					mRssiThresholdLow = Integer.parseInt(sServiceContext.getString(R.string.defaultValueRssiBadThreshold));
				}
			} catch ( Exception e ){
				mRssiThresholdLow = -85;
			}
			Log.d("RSSI Threshold for Low = " + mRssiThresholdLow + " dB");

		}
		mRssiNotifyEnabled = enable;
	}

	public void setServerIP(String serverIP) {
		mServerIP = serverIP;
	}

	public void setSipPort(int port) {
		mSipPort = port;
	}

	public void setSpeakerOn(boolean aSpeakerOn) {

	}

	public void setSpeakerPhone(boolean aOn) {
		Log.i("setSpeakerPhone:",aOn);

		mAudioManager.setSpeakerphoneOn(aOn);
	}

	public void setSrtpInfo(int aType, int aSsrc, boolean aEnable, long aOptionalData, byte[] aHeader, int aHeaderLen, byte[] aKey, int aKeyLen, int aCipher) {
		mHc.setSrtpInfo(aType, aSsrc, aEnable, aOptionalData, aHeader, aHeaderLen, aKey, aKeyLen, aCipher);
	}

	public void setTemporaryGainAttenuation(int aTrack, int aPercentage, int aDuration) {
		mHc.setTemporaryGainAttenuation(aTrack, aPercentage, aDuration);
	}
	
	public void setTerminalNumber(String aTerminal) {
		mTerminal = aTerminal;
	}
	
	public boolean setVideoCrypt(long aKeyId, byte[] aKey, byte[] aSalt, byte[] aHeader) {
		return getHc().setVideoCrypt(aKeyId, aKey, aSalt, aHeader);
	}

	public void setViewInfo(int aId, float aPosx, float aPosy, float aWidth, float aHeight, boolean aUpdate) {
		mHc.setViewInfo(aId, aPosx, aPosy, aWidth, aHeight, aUpdate);
	}

	/**
	 * Returns false while mHdvcmCall is null; otherwise the core's result for the start request.
	 */
	public boolean startAudioStream(int aStartTime) {
		if ( mHdvcmCall == null ){
			return false;
		}

		return mHc.sendStartAudioStream(aStartTime);
	}

	/**
	 * Refuses with false while an audio VPQ is running; otherwise it stores the listener and
	 * records the core's start result as the running flag.
	 */
	public boolean startAudioVpq(int AudioSocketFd, String RemoteIpAddress,
			int RemotePort, byte Identifier, VpqResultListener aVpqListener) 
	{
		Log.d(">>> startAudioVpq AudioSocketFd="+AudioSocketFd+" RemoteIpAddress="+RemoteIpAddress+" RemotePort="+RemotePort+" Identifier="+Identifier);
		if(mStartAudioVpq) {
			Log.d("startAudioVpq...");
			return false;
		}
		mStartAudioVpq = false;
		mAudioVpqListener = aVpqListener;
		final HdvcmCore hc = getHc();
		if(hc!=null) {
			mStartAudioVpq = hc.startAudioVpq(AudioSocketFd, RemoteIpAddress, RemotePort, Identifier);
		}
		return mStartAudioVpq;
	}
	
	/**
	 * Start to bind stream
	 */
	public boolean startMP4Stream(int aBindId, Object aSource, String aRemoteSipUri, int aTime, int mAutoAnswer, int aVideoFps, boolean aHasVideo) {
		return getHc().StartMp4Stream(aBindId,aSource,aRemoteSipUri,aTime,mAutoAnswer,aVideoFps,aHasVideo);
	}

	/**
	 * The REQUEST status goes out only when the core started the stream and at least one of source
	 * or target is non-null.
	 */
	public boolean startStream(int aBindId,Object aSource, Object aTarget){

		boolean ret = getHc().StartStream(aBindId,aSource, aTarget);

		if ( ret && (aSource != null || aTarget != null) ) {
			notifyStatusChange(aBindId, SocketEvents.MessageType.REQUEST);
		}
		
		return ret;
	}
	
	
	/**
	 * Same rules as startAudioVpq for the video VPQ.
	 */
	public boolean startVideoVpq(int VideoSocketFd, String RemoteIpAddress,
			int RemotePort, byte Identifier, VpqResultListener aVpqListener) 
	{
		Log.d(">>> startVideoVpq VideoSocketFd="+VideoSocketFd+" RemoteIpAddress="+RemoteIpAddress+" RemotePort="+RemotePort+" Identifier="+Identifier);
		if(mStartVideoVpq) {
			Log.d("startVideoVpq...");
			return false;
		}
		mStartVideoVpq = false;
		mVideoVpqListener = aVpqListener;
		final HdvcmCore hc = getHc();
		if(hc!=null) {
			mStartVideoVpq = hc.startVideoVpq(VideoSocketFd, RemoteIpAddress, RemotePort, Identifier);
		}
		
		return mStartVideoVpq;
	}
	
	/**
	 * Stop to stream
	 */
	public boolean stopAudioStream(int aBindId) {
		return mHc.sendStopAudioStream(aBindId);
	}

	/**
	 * Always reports true; the core's result is not checked.
	 */
	public boolean stopStream(int aBindId) {
		getHc().StopStream(aBindId);
		return true;
	}

	/**
	 * Always invites with the RING line type, whatever aLineType is, to "sip:TAMctrl@<local IP>".
	 */
	public HdvcmCall tamAccessCall(HdvcmCall.LineType aLineType)
	{
		HdvcmCall.LineType lLineType = HdvcmCall.LineType.RING;

		try {
			String ipAdder = Utility.getIpAdder(sServiceContext);
			
			HdvcmAddress address = mHc.interpretUrl("sip:"+"TAMctrl"+"@"+ipAdder);

			if ( ! mHc.isMyself(address.asStringUriOnly()) ){
				return inviteAddress(address, lLineType);
			} else{
				displayStatus(null, 35131);
				return null;
			}
		} catch( HdvcmCoreException ex ){

		}
		return null;
	}

	/**
	 * {@code tamControl(HdvcmCall aCall, CommandType aCommand)}
	 * <p>
	 * Send a TAM control command through existing call
	 * </p>
	 * 
	 * @param aCall
	 * @param aCommand
	 * @return
	 */
	public int tamControl(HdvcmCall aCall, CommandType aCommand)
	{
		StringBuffer lBody = new StringBuffer();

		lBody.append("key=");
		lBody.append(aCommand.toString());
		lBody.append("\r\n");
		return getHc().sendInfo(aCall, lBody.toString());
	}
	
	public void terminateCall()
	{
	}

	/**
	 * Terminate HDVCM call.
	 * 
	 * @param aCall
	 *            : HDVCM call entity
	 */
	public void terminateCall(HdvcmCall aCall)
	{
		mHc.terminateCall(aCall);
	}

	/**
	 * Cancels any unfinished FTP transfer before telling the base through the SIP MESSAGE queue.
	 */
	public void transferCancel() {
		cancelDataTransfer();
		sendSipMessage("TransferCancel:\r\n");
	}

	/**
	 * Uploads the file at aPath over HTTP to aUrl with form field "upload-file" and the firmware
	 * file type; each call replaces mTransferHttpClient.
	 */
	public void transferFirmware(String aUrl, String aPath) {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		mTransferHttpClient = new TransferHttpClient(sServiceContext,aUrl,postParameters, "upload-file",aPath,FileType.FILE_TYPE_BASE_FIRMWARE);
		mTransferHttpClient.execute("");
	}

	public void transferFirmwareStart() {
		sendSipMessage("Transfer:Firmware\r\n");
	}

	public void transferFirmwareVersion(String aURL) {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		mTransferHttpClient = new TransferHttpClient(sServiceContext,aURL,postParameters, "upload-file",null,FileType.FILE_TYPE_NONE);
		mTransferHttpClient.execute("");
	}

	/**
	 * Like the one-argument form, but the listener receives the outcome and "get version" is
	 * passed to execute.
	 */
	public void transferFirmwareVersion(String aURL, TransferHttpClient.BooleanResultListener aListener)
	{
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		mTransferHttpClient = new TransferHttpClient(sServiceContext,aURL,postParameters, "upload-file",null,FileType.FILE_TYPE_NONE);
		mTransferHttpClient.setListener(aListener);
		mTransferHttpClient.execute("get version");
	}

	/**
	 * The remote name is the last path segment placed at the FTP root on the saved server IP, port
	 * 21, so "/x/y/song.mp3" is stored as "/song.mp3"; cancelDataTransfer can cancel it.
	 */
	public void transferMusic(String aFileAbsoluteName) {
		String name = aFileAbsoluteName.substring((aFileAbsoluteName.lastIndexOf("/")+1));
		mTransferFtpClient = new TransferFtpClient(getServerIP(),21,"datftpuser","FTP_PASSWORD_PLACEHOLDER",false,"/"+name,aFileAbsoluteName);
		mTransferFtpClient.execute("");
	}

	public void transferMusicDataEnd() {
		sendSipMessage("TransferEnd:Music\r\n");
	}

	public void transferMusicEnd() {
		sendSipMessage("TransferEnd:Music=ALL\r\n");
	}

	/**
	 * Sends "Transfer:Music;PS=<total>\r\n" through the queue.
	 */
	public void transferMusicStart(String aTotal) {
		sendSipMessage("Transfer:Music;PS="+aTotal+"\r\n");
	}

	public void transferPhoneBookData(String aFileAbsoluteName) {
		String name = aFileAbsoluteName.substring((aFileAbsoluteName.lastIndexOf("/")+1));
		mTransferFtpClient = new TransferFtpClient(getServerIP(),21,"datftpuser","FTP_PASSWORD_PLACEHOLDER",false,"/"+name,aFileAbsoluteName);
		mTransferFtpClient.execute("");
	}

	public void transferPhoneBookDataEnd() {
		sendSipMessage("TransferEnd:PhoneBook=Phone_data;\r\n");
	}

	public void transferPhoneBookEnd() {
		sendSipMessage("TransferEnd:PhoneBook=ALL\r\n");
	}

	/**
	 * Sends each item of the list over one FTP client on port 21 of the saved server IP.
	 */
	public void transferPhoneBookPicture(List<DataTransferObject> aList) {
		mTransferFtpClient = new TransferFtpClient(getServerIP(),21,"datftpuser","FTP_PASSWORD_PLACEHOLDER",false,aList);
		mTransferFtpClient.execute("");
	}

	public void transferPhoneBookPictureEnd() {
		sendSipMessage("TransferEnd:PhoneBook=Photo_data;\r\n");
	}

	/**
	 * With (\"5\", true, false) the body is
	 * "Transfer:PhoneBook;Phone_data=yes;Photo_data=no;PS=5\r\n".
	 */
	public void transferPhoneBookStart(String aTotal, boolean aContactDataBaseIsChanged, boolean aContactPhotoDataBaseIsChanged) {
		String phone_data;
		String photo_data;

		if ( aContactDataBaseIsChanged ){
			phone_data = "yes";
		} else {
			phone_data = "no";
		}

		if ( aContactPhotoDataBaseIsChanged ){
			photo_data = "yes";
		} else {
			photo_data = "no";
		}

		sendSipMessage("Transfer:PhoneBook;Phone_data="+phone_data+";Photo_data="+photo_data+";PS="+aTotal+"\r\n");
	}

	public void transferSearch() {
		sendSipMessage("Search:\r\n");
	}

	public void transferWallPaper(String aFileAbsoluteName) {
		String name = aFileAbsoluteName.substring((aFileAbsoluteName.lastIndexOf("/")+1));
		mTransferFtpClient = new TransferFtpClient(getServerIP(),21,"datftpuser","FTP_PASSWORD_PLACEHOLDER",false,"/"+name,aFileAbsoluteName);
		mTransferFtpClient.execute("");
	}

	public void transferWallPaperDataEnd() {
		sendSipMessage("TransferEnd:Wallpaper\r\n");
	}

	public void transferWallPaperEnd() {
		sendSipMessage("TransferEnd:Wallpaper=ALL\r\n");
	}

	public void transferWallPaperStart(String aTotal) {
		sendSipMessage("Transfer:WallPaper;PS="+aTotal+"\r\n");
	}

	public void unregister2Base() {
		sendSipMessage("UnRegister:\r\n");
	}

	/**
	 * Ignores aTerminalNumber and refreshes registration on mDefaultProxyConfig, which
	 * enableRegister must have set; clearing the flag makes the next refresh wait for remote state
	 * info again.
	 */
	public void updateRegister( final String aTerminalNumber )
	{
		mDefaultProxyConfig.updateRegister();
		mDefaultProxyConfig.done();
		setRemoteStateAllInfoReceived(false);
	}

	/**
	 * Receives one of the VPQ_RESULT_* codes from abortVpq, or the core's status passed through
	 * callbackAudioVpq or callbackVideoVpq.
	 */
	public interface VpqResultListener
	{
		void onVpqResult(int aResult);
	}
}
