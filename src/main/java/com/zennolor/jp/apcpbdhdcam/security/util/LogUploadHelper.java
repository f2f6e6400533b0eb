/*
 * Collects app diagnostics and setup-result records and feeds them, tagged and level-marked, into
 * one shared native upload library object through a single eager instance. The logging methods
 * build a message, prefix it with a caller tag taken from the stack, and pass it to addLogChunked,
 * which masks location digits and splits the text into 1024-character pieces before each piece
 * reaches the uploader. Setup flows record device facts through the setters, and uploadLogs then
 * builds a header and session summary, binds the ids, adds one record and forces an upload,
 * clearing the recorded state when the result was a success. Upload-mode and dialog flags are
 * integers in the security settings store. uploadForceAsync runs a forced upload on a background
 * thread whose handle is guarded by a shared lock.
 */
package com.zennolor.jp.apcpbdhdcam.security.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.loguploadlib.LoguploadLibJNI;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Helper class for performing log uploads.
 */
public class LogUploadHelper {

	/**
	 * Tag given to every record sent through logToUploader.
	 */
	private static final String OWN_TAG = "Hdcameras";

	/**
	 * Put at the start of each callerPrefix result; stays "N/A" until enable() reads the MAC from
	 * the model layer.
	 */
	private static String ownMacAddress = "N/A";

	/**
	 * Eagerly built single instance; getInstance and instance both return it, and the static log
	 * methods route through it.
	 */
	private static LogUploadHelper self = new LogUploadHelper();


	/**
	 * One native uploader shared by every path, so ids bound by bindApVianaId, bindDeviceVianaId
	 * or uploadLogs apply to all later records.
	 */
	private static LoguploadLibJNI uploader = new LoguploadLibJNI();


	/**
	 * Held while checking and replacing uploadThread, so the alive-check and the start of a new
	 * thread cannot interleave between callers.
	 */
	private static final Object lock = new Object();

	/**
	 * Gates logDebug, logInfo, logWarn and logError; enable() sets it true and nothing in this
	 * class sets it back.
	 */
	private static boolean enabled = false;


	/**
	 * Handle of the running forced upload, or null when none; read and written only under lock.
	 */
	private Thread uploadThread = null;

	/**
	 * -1 means unknown and is printed as "N/A" by formatValue; resetParams restores -1.
	 */
	private int deviceVersion = -1;

	/**
	 * Same -1 rule as deviceVersion; shown as the device forwarding place in buildDeviceInfo.
	 */
	private int forwardingPlace = -1;

	private String deviceMac = "N/A";

	/**
	 * Device id used by the setup header; uploadLogs only uses it when it passes isValidVianaId.
	 */
	private String vianaId = "N/A";

	/**
	 * Selects the "(3 step's route)" or "(5 step's route)" label in buildSessionInfo.
	 */
	private boolean initial3Step = false;

	private boolean wifiPasswordSet = false;

	/**
	 * Also picks the record level (debug or error), the result tag, whether error text is added,
	 * and whether resetParams runs after an upload.
	 */
	private boolean initialSuccess = false;  // default result = Error


	/**
	 * Invoked on the background upload thread after the forced upload, not on the thread that
	 * called uploadForceAsync.
	 */
	public interface UploadCallback {
		void onUploadFinished(LogUploadHelper logUploadHelper);
	}

	public static LogUploadHelper getInstance() {
		return self;
	}

	public static LogUploadHelper instance() {
		return self;
	}

	private LogUploadHelper() {
		super();
	}

	/**
	 * Sent at debug level whether or not enable() has run, after a local trace line.
	 */
	public static void logConnectedSsid(String ssid) {
		CameraLogger.logTrace("tag : CONNECTED SSID log : " + ssid);
		self.addLogChunked(LoguploadLibJNI.LOGUPLOAD.LOG_DEBUG, "CONNECTED SSID", ssid);
	}

	public static void logActivityStart(String className) {
		CameraLogger.logTrace("tag : START_ACTIVITY log : " + className);
		self.addLogChunked(LoguploadLibJNI.LOGUPLOAD.LOG_DEBUG, "START_ACTIVITY", className);
	}

	/**
	 * Send-side record; the matching response method uses the same REQ_ID 30101. The phone id is
	 * read from CameraSettings at each call.
	 */
	public static void logStartRemoteConnectRequest(String basePairingCode, int connectionType) {
		String detailLog = "[Send] VIANA_ID_AP=" + basePairingCode +
				", VIANA_ID_SMARTPHONE=" + CameraSettings.getInstance().getVianaId() +
				", REQ_ID=30101" +
				", connectionType=" + connectionType + ", START_REMOTE_CONNECT_REQ";
		logToUploader(detailLog);
	}

	public static void logStartRemoteConnectResponse(String basePairingCode, int connectionType, int result) {
		String detailLog = "[Recv] VIANA_ID_AP=" + basePairingCode +
				", VIANA_ID_SMARTPHONE=" + CameraSettings.getInstance().getVianaId() +
				", REQ_ID=30101" +
				", connectionType=" + connectionType +", result=" + result + ", START_REMOTE_CONNECT_RES";
		logToUploader(detailLog);
	}

	public static void logEndRemoteConnectRequest(String basePairingCode) {
		String detailLog = "[Send] VIANA_ID_AP=" + basePairingCode +
				", VIANA_ID_SMARTPHONE=" + CameraSettings.getInstance().getVianaId() +
				", REQ_ID=30102" + ", END_REMOTE_CONNECT_REQ";
		logToUploader(detailLog);
	}

	public static void logRemoteConnectLoginRequest(String basePairingCode) {
		String detailLog = "[Send] VIANA_ID_AP=" + basePairingCode +
				", VIANA_ID_SMARTPHONE=" + CameraSettings.getInstance().getVianaId() +
				", REQ_ID=30103" + ", REMOTE_CONNECT_LOGIN_REQ";
		logToUploader(detailLog);
	}

	public static void logRemoteConnectLoginResponse(String basePairingCode, int result) {
		String detailLog = "[Recv] VIANA_ID_AP=" + basePairingCode +
				", VIANA_ID_SMARTPHONE=" + CameraSettings.getInstance().getVianaId() +
				", REQ_ID=30103" +
				", result=" + result + ", REMOTE_CONNECT_LOGIN_RES";
		logToUploader(detailLog);
	}

	public static void logStartLiveStreamRequest(String basePairingCode, int cameraNumber) {
		String detailLog = "[Send] VIANA_ID_AP=" + basePairingCode +
				", VIANA_ID_SMARTPHONE=" + CameraSettings.getInstance().getVianaId() +
				", REQ_ID=30301" +
				", cameraNo=" + cameraNumber + ", START_LIVE_STREAM_REQ";
		logToUploader(detailLog);
	}

	public static void logStartLiveStreamResponse(String basePairingCode, int cameraNumber, int result) {
		String detailLog = "[Recv] VIANA_ID_AP=" + basePairingCode +
				", VIANA_ID_SMARTPHONE=" + CameraSettings.getInstance().getVianaId() +
				", REQ_ID=30301" +
				", cameraNo=" + cameraNumber + ", result=" + result + ", START_LIVE_STREAM_RES";
		logToUploader(detailLog);
	}

	/**
	 * callerTag reads a fixed stack depth, so the frame it reports depends on how many wrappers
	 * sit between the public method and callerTag; adding or removing one shifts the reported
	 * frame.
	 */
	public void writeLog(String detailLog) {
		logToUploader(detailLog);
	}

	/**
	 * Unlike the other level methods, writes at verbose level without checking isEnabled.
	 */
	public static void logVerbose(String detailLog, boolean decrypt) {
		self.addLogChunked(LoguploadLibJNI.LOGUPLOAD.LOG_VERBOSE, "Hdcameras [MONITORLOG]", callerPrefix() + detailLog);
	}

	public static void logDebug(String detailLog, boolean decrypt) {
		if (isEnabled()) {
			self.addLogChunked(LoguploadLibJNI.LOGUPLOAD.LOG_DEBUG, "Hdcameras [MONITORLOG]", callerPrefix() + detailLog);
		}
	}


	public static void logInfo(String detailLog, boolean decrypt) {
		if (isEnabled()) {
			self.addLogChunked(LoguploadLibJNI.LOGUPLOAD.LOG_INFO, "Hdcameras [MONITORLOG]", callerPrefix() + detailLog);
		}
	}

	public static void logWarn(String detailLog, boolean decrypt) {
		if (isEnabled()) {
			self.addLogChunked(LoguploadLibJNI.LOGUPLOAD.LOG_WARN, "Hdcameras [MONITORLOG]", callerPrefix() + detailLog);
		}
	}

	/**
	 * The appended trace is captured inside the logging code, so it begins with the logging frames
	 * before the caller chain.
	 */
	public static void logError(String detailLog, boolean decrypt) {
		if (isEnabled()) {
			self.addLogChunked(LoguploadLibJNI.LOGUPLOAD.LOG_ERROR, "Hdcameras [MONITORLOG]", callerPrefix() + detailLog + stackTraceString());
		}
	}

	/**
	 * Text passes through sanitizeLog: a detail such as "Latitude: 35.6" turns every digit in the
	 * whole line to 0, including the header's log time and OS version.
	 */
	public void logGeofenceSetting(String detailLog, Activity activity) {
		String geofenceSetting = new StringBuffer()
				.append("[GeofenceLog]GeofenceSetting : ")
				.append(buildGeofenceHeader())
				.append("GEOFENCE SETTING : " + detailLog)
				.toString();
		logToUploader(geofenceSetting);
	}

	public void logGeofenceNotice(String detailLog) {
		String geofenceNotice = new StringBuffer()
				.append("[GeofenceLog]SendGeofenceNotice : ")
				.append(buildGeofenceHeader())
				.append(detailLog)
				.toString();
		logToUploader(geofenceNotice);
	}

	/**
	 * Floats are concatenated as Java prints them, so a distance of 12.5 appears as "12.5m".
	 */
	public void logGeofenceEvent(String geofenceRadius, String geofenceType, float geofenceDistance, float accuracy) {
		String geofenceEvent = new StringBuffer()
				.append("[GeofenceLog]GeofenceEvent : ")
				.append(buildGeofenceHeader())
				.append("GEOFENCE RADIUS : " + geofenceRadius)
				.append(" | ").append("GEOFENCE TYPE : " + geofenceType)
				.append(" | ").append("GEOFENCE DISTANCE : " + geofenceDistance + "m")
				.append(" | ").append("GEOFENCE ACCURACY : " + accuracy + "m")
				.toString();
		logToUploader(geofenceEvent);
	}

	/**
	 * Traces the raw text locally, then uploads it with the statistics header in front;
	 * logStatisticsDetail does the same.
	 */
	public void logStatistics(String statisticsLog) {
		CameraLogger.logTrace(statisticsLog);
		String fullStatistics=buildStatisticsHeader() + statisticsLog;
		logToUploader(fullStatistics);
	}

	public void logStatisticsDetail(String statisticsLog) {
		CameraLogger.logTrace(statisticsLog);
		String fullStatistics=buildStatisticsHeader() + statisticsLog;
		logToUploader(fullStatistics);
	}

	public void logFeedback(int appRate, String appreciationMessage) {
		String appFeedback = new StringBuffer()
				.append("[FeedbackLog]")
				.append(" | ").append("APP RATE : " + appRate)
				.append(" | ").append("MESSAGE : " + appreciationMessage)
				.toString();
		logToUploader(appFeedback);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * The MAC is captured once here; later changes reach callerPrefix only if enable() runs again.
	 * enableSmartphoneUpload calls this.
	 */
	public void enable() {
		ownMacAddress = ModelInterface.getInstance().getOwnMacAddress();
		enabled = true;
	}


	/**
	 * Records sent this way are info level under OWN_TAG, whether or not enable() has run.
	 */
	private static void logToUploader(String detailLog) {
		self.addLogChunked(LoguploadLibJNI.LOGUPLOAD.LOG_INFO, OWN_TAG, callerTag() + detailLog);
	}

	/**
	 * Keeps the text after the last dot, so "a.b.Foo$Bar" gives "Foo$Bar"; result looks like "MAC
	 * [Foo#run:42]" with the message following directly after the bracket.
	 */
	private static String callerPrefix() {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String callerFile = caller.getClassName();
		callerFile = callerFile.substring(callerFile.lastIndexOf(".") + 1);
		String callerMethod = caller.getMethodName();
		int callerLine = caller.getLineNumber();
		return ownMacAddress + " [" + callerFile + "#" + callerMethod + ":" + callerLine + "]";
	}

	private static String callerTag() {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String className = caller.getClassName();
		// Splits on runs of dots; the last part is the simple class name, as in callerPrefix.
		String[] parts = Pattern.compile("[\\.]+").split(className);
		String simpleName = parts[parts.length - 1];
		String methodName = caller.getMethodName();
		int lineNumber = caller.getLineNumber();
		return "[" + simpleName + "#" + methodName + ":" + lineNumber + "]";
	}

	/**
	 * A new Throwable records the current thread's stack at this point; the writer collects its
	 * printed form.
	 */
	private static String stackTraceString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		new Throwable().printStackTrace(pw);
		pw.flush();
		return "\n" + sw.toString();
	}

	private String getLocalIpAddress(Activity activity) {
		String myIpAddress = "N/A";
		// Taken from the application context rather than the activity.
		WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(wifiManager != null){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			myIpAddress = (ipAddress >> 0 & 0xff) + "." + (ipAddress >> 8 & 0xff) + "."
					+ (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff);
		}
		return myIpAddress;
	}

	/**
	 * "N/A" only when no telephony service is returned; the operator name itself may be empty.
	 */
	private String getCarrierName(Activity activity) {
		String carrierName = "N/A";
		TelephonyManager phoneMgr=(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneMgr != null) {
			carrierName=phoneMgr.getNetworkOperatorName();
		}
		return carrierName;
	}

	/**
	 * Same as getCarrierName but uses the application context, so it needs no activity.
	 */
	private String getCarrierNameFromContext() {
		String carrierName = "N/A";
		TelephonyManager phoneMgr=(TelephonyManager) ModelInterface.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneMgr != null) {
			carrierName=phoneMgr.getNetworkOperatorName();
		}
		return carrierName;
	}

	/**
	 * Falls back to "N/A" when the package lookup throws.
	 */
	private String getAppVersion(Activity activity) {
		String appVersion = "N/A";
		try {
			appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Only -1 maps to "N/A"; any other value, negative ones included, is printed as is.
	 */
	private String formatValue(int value) {
		if (-1 == value) {
			return "N/A";
		}
		return String.valueOf(value);
	}

	private String getDeviceModel() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// Case-insensitive prefix check avoids repeating the maker: maker "Maker" with model
		// "Maker X1" gives "Maker X1", with model "X1" gives "Maker X1".
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	private String currentTimeString() {
		Time now = new Time();
		now.setToNow();
		// Time.month is zero-based, hence +1: January prints as "01". Values are in the device's
		// local time zone.
		return String.format("%04d-%02d-%02d %02d:%02d:%02d",
				now.year, now.month + 1, now.monthDay, now.hour, now.minute, now.second);
	}

	private String getResultTag() {
		String resultTag = "[Error]";
		if (initialSuccess) {
			resultTag = "[Success]";
		}
		return resultTag;
	}

	/**
	 * One pipe-separated line mixing setter-recorded state (version, device MAC, forwarding place)
	 * with values looked up at call time (app version, time, IP, carrier).
	 */
	private String buildDeviceInfo(Activity activity, String deviceName, String vianaId) {
		String deviceInfo = new StringBuffer()
				.append("DEVICE TYPE : " + deviceName)
				.append(" | ").append("DEVICE VERSION : " + formatValue(deviceVersion))
				.append(" | ").append("APP VERSION : " + getAppVersion(activity))
                .append(" | ").append("DEVICE KIKI_ID : " + vianaId)
                .append(" | ").append("MOBILE KIKI_ID : " + CameraSettings.getInstance().getVianaId())
				.append(" | ").append("LOG TIME : " + currentTimeString())
				.append(" | ").append("DEVICE MAC : " + deviceMac)
				.append(" | ").append("MOBILE MAC : " + ModelInterface.getInstance().getOwnMacAddress())
				.append(" | ").append("DEVICE FORWARDING PLACE : " + formatValue(forwardingPlace))
				.append(" | ").append("MOBILE OS VERSION : " + String.valueOf(Build.VERSION.SDK_INT))
				.append(" | ").append("MOBILE MODEL : " + getDeviceModel())
				.append(" | ").append("MOBILE LOCAL IP ADDRESS : " + getLocalIpAddress(activity))
				.append(" | ").append("MOBILE CARRIER : " + getCarrierName(activity))
				.toString();
		return deviceInfo;
	}

	/**
	 * Ends with " | " so callers append their detail straight after it.
	 */
	private String buildGeofenceHeader() {
		String header = new StringBuffer()
				.append("LOG TIME : " + currentTimeString())
				.append(" | ").append("MOBILE OS TYPE : "+"Android")
				.append(" | ").append("MOBILE OS VERSION : " + String.valueOf(Build.VERSION.SDK_INT))
				.append(" | ").append("MOBILE MODEL : " + getDeviceModel())
                .append(" | ").append("MOBILE CARRIER : " + getCarrierNameFromContext())
                .append(" | ")
				.toString();
		return header;
	}

	/**
	 * Counts and ids are read at call time; the base count uses getBaseInfos(true).
	 */
	private String buildStatisticsHeader() {
		String header = new StringBuffer()
								.append("[StatisticsLog]")
								.append(" | ").append("APP VERSION : " + CameraSettings.getInstance().getAppVersionName())
								.append(" | ").append("MOBILE MODEL : " + getDeviceModel())
								.append(" | ").append("MOBILE ID : " + CameraSettings.getInstance().getVianaId())
								.append(" | ").append("MOBILE CARRIER" + getCarrierNameFromContext())
								.append(" | ").append("HNC800 COUNT : " + HdCameraManager.getInstance().getHdcamCount())
								.append(" | ").append("BASE COUNT : " + ModelInterface.getInstance().getBaseInfos(true).size())
								.append(" | ")
								.toString();
		return header;

	}

	private String buildHeader(Activity activity, String vianaId) {
		return buildDeviceInfo(activity, "HNC800", vianaId);
	}

	/**
	 * The route label runs straight into the activity name. Example for a failure with null status
	 * on the 3-step route: "INITIAL ACTIVITY : (3 step's route)Name | ERROR : N/A | ERROR AFTER
	 * WIFI PASSWORD INPUT : false | ".
	 */
	private String buildSessionInfo(String errorMessage) {
		ViewManager viewManager = ViewManager.getInstance();
		StringBuffer sessionInfo = new StringBuffer();
		sessionInfo.append("INITIAL ACTIVITY : ")
				.append(initial3Step ? "(3 step's route)" : "(5 step's route)")
				.append(viewManager.resolveActivity(viewManager.getScreenState()).getSimpleName()).append(" | ");
		if (!initialSuccess) {
			sessionInfo.append("ERROR : ").append(TextUtils.isEmpty(errorMessage) ? "N/A" : errorMessage).append(" | ");
		}
		sessionInfo.append("ERROR AFTER WIFI PASSWORD INPUT : ").append(wifiPasswordSet).append(" | ");
		return sessionInfo.toString();
	}

	/**
	 * Masking runs before splitting so a location value cannot escape by straddling a piece
	 * boundary. A 2500-character log becomes pieces [0,1024), [1024,2048) and [2048,2500), each
	 * its own record under the same level and tag; min tracks each piece's end in step with i. A
	 * null log reaches the uploader unsplit.
	 */
	void addLogChunked(LoguploadLibJNI.LOGUPLOAD level, String tag, String log) {
		String safeLog = log;
		safeLog = sanitizeLog(safeLog);
		int CHUNK_SIZE = 1024;
		if (safeLog == null || safeLog.length() <= CHUNK_SIZE) {
			uploader.logupload_addLog(level, tag, safeLog);
		} else {
			int min = CHUNK_SIZE;
			for (int i = 0; i < safeLog.length(); i += CHUNK_SIZE, min += CHUNK_SIZE) {
				uploader.logupload_addLog(level, tag, safeLog.substring(i, Math.min(min, safeLog.length())));
			}
		}
	}

	/**
	 * Three outcomes: a quoted "latitude" key masks that value and then a quoted "longitude" value
	 * if present; a bare latitude/longitude word or the geofence location marker zeroes every
	 * digit in the whole log; anything else returns unchanged. Any exception is printed and the
	 * log so far is returned.
	 */
	private static String sanitizeLog(String log) {
		try {
			if (log.contains("\"latitude\"")) {
				log = maskNumericValue("\"latitude\"", log);
			} else if (log.contains("latitude") || log.contains("Latitude") || log.contains("longitude") || log.contains("Longitude") || log.contains("[Geofence] Location:")) {
				log = log.replaceAll("[0-9]", "0");
				return log;
			} else {
				return log;
			}
			if (log.contains("\"longitude\"")) {
				log = maskNumericValue("\"longitude\"", log);
			} else {
				return log;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return log;
	}

	/**
	 * Zeroes digits from the key up to the next quote after its value. For
	 * {"latitude":"35.68","longitude":"139.76"}: index 1, start 13, end 18, so "latitude":"35.68
	 * becomes "latitude":"00.00; the longitude pass then gives "000.00". replace affects every
	 * equal occurrence.
	 */
	private static String maskNumericValue(String fieldName, String log) {
		int latIndex = log.indexOf(fieldName);
		if (latIndex > 0) {
			int logLength = log.length();
			int startIndex = latIndex + fieldName.length() + 2; // 2 -> ":
			int endIndex = startIndex + log.substring(startIndex).indexOf("\"");
			if (endIndex > 0 && endIndex < logLength && endIndex > latIndex) {
				String latValue = log.substring(latIndex, endIndex);
				String sLat = latValue.replaceAll("[0-9]", "0");
				log = log.replace(log.substring(latIndex, endIndex), sLat);
			}
		}
		return log;
	}

	/**
	 * Recorded state for buildDeviceInfo and buildSessionInfo; each setter traces its value, and
	 * resetParams clears all of them together.
	 */
	public void setDeviceVersion(int deviceVersion) {
		CameraLogger.logTrace("Log upload set device version: " + deviceVersion);
		this.deviceVersion = deviceVersion;
	}

	public void setForwardingPlace(int forwardingPlace) {
		CameraLogger.logTrace("Log upload set device forwarding place: " + forwardingPlace);
		this.forwardingPlace = forwardingPlace;
	}

	public void setDeviceMac(String deviceMacStr) {
		this.deviceMac = deviceMacStr;
		CameraLogger.logTrace("Log upload set device MAC: " + deviceMacStr);
	}

	public void setVianaId(String vianaId) {
		this.vianaId = vianaId;
		CameraLogger.logTrace("Log upload set device vianaId: " + vianaId);
	}

	public void setInitial3Step(boolean b) {
		CameraLogger.logTrace("Log upload set device initial phase 3 step : " + b);
		this.initial3Step = b;
	}

	public void setWifiPasswordSet(boolean b) {
		this.wifiPasswordSet = b;
		CameraLogger.logTrace("Log upload set device initial wifi password set : " + b);
	}

	public void setInitialSuccess(boolean b) {
		CameraLogger.logTrace("Log upload set device initial success : " + b);
		this.initialSuccess = b;
	}

	/**
	 * Null, empty or the fixed sixteen-eight id all count as no id bound in the uploader.
	 */
	public boolean hasKikiId() {
		String kikiid = uploader.getStKikiIdSs();
		return ((kikiid != null) && (!kikiid.isEmpty()) && (!kikiid.equals("8888888888888888")));
	}

	/**
	 * The setting has three values in this class: 2 written by enableSmartphoneUpload, 1 by
	 * disableSmartphoneUpload, 0 by checkRedisplay. Only 2 counts as enabled.
	 */
	public boolean isSmartphoneUploadEnabled() {
		int smartphoneLogUpload = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "smartphone_log_upload");
		CameraLogger.logTrace("isValidSmartphoneLogupload() smartphoneLogUpload = " + smartphoneLogUpload);
		boolean logUpload = smartphoneLogUpload == 2;
		CameraLogger.logTrace("isValidSmartphoneLogupload() = " + logUpload);
		return logUpload;
	}

	/**
	 * True only for 0, which checkRedisplay writes; the 1 written by disableSmartphoneUpload gives
	 * false here.
	 */
	public boolean isSmartphoneUploadDisabled() {
		int logupload = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(),
				"smartphone_log_upload");
		CameraLogger.logTrace("[LogUpload_IF] > SmartPhoneLogUpload: " + logupload);
		return logupload == 0;
	}

	/**
	 * No base JSON gives false. optInt returns 0 for a missing key, so a record without
	 * "logUpload" counts as off.
	 */
	public boolean isBaseStationUploadOff() {
		int logupload = 1;

		JSONObject baseJson = CameraSettings.getInstance().readBaseInformationJson(CameraSettings.getInstance().getBaseVianaId());
		if(baseJson == null){
			CameraLogger.logTrace("[LogUpload_IF] > BaseStationLogUpload: no info -> false");
			return false;
		}

		logupload = baseJson.optInt("logUpload");

		CameraLogger.logTrace("[LogUpload_IF] > BaseStationLogUpload: " + logupload);
		return logupload == 0;
	}

	/**
	 * Sets the native mode, persists 2, then calls enable() so the level methods start writing.
	 */
	public void enableSmartphoneUpload() {
		CameraLogger.logInfo("[LogUpload_IF] SmartPhone Log Upload is valid.");
		applyUploadMode(1);
		SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "smartphone_log_upload", 2);
		self.enable();
	}

	/**
	 * Leaves the enabled flag as it was; only the native mode and stored setting change.
	 */
	public void disableSmartphoneUpload() {
		CameraLogger.logInfo("[LogUpload_IF] SmartPhone Log Upload is invalid.");
		applyUploadMode(0);
		SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "smartphone_log_upload", 1);
	}

	public void setLogUploadMode(boolean isEmergency) {
		CameraLogger.logTrace("[LogUpload_IF] > setLogUploadMode: " + isEmergency);
		if (isEmergency){
			enableSmartphoneUpload();
		}else{
			disableSmartphoneUpload();
		}
	}

	private void applyUploadMode(int mode) {
		uploader.logupload_setLogUploadMode(mode);
	}

	/**
	 * Both ids must be exactly 16 characters; the phone id is checked first, and the uploader is
	 * untouched when either fails.
	 */
	public boolean bindApVianaId(String deviceId) {
		String smartphoneId = CameraSettings.getInstance().getVianaId();
		if (!isValidVianaId(smartphoneId)) {
			CameraLogger.logErrorTrace("[LogUpload_IF] Smartphone VIANA ID IS ERROR.");
			return false;
		}
		if (!isValidVianaId(deviceId)) {
			CameraLogger.logErrorTrace("[LogUpload_IF] BASE VIANA ID IS ERROR.");
			return false;
		}
		CameraLogger.logTrace("[LogUpload_IF] SMART PHONE VIANA ID : " + smartphoneId + " , AP VIANA ID : " + deviceId);
		uploader.logupload_setKikiId(smartphoneId, deviceId);
		return true;
	}

	/**
	 * Prefers the first base unit from the model layer, else the first remote camera entry; with
	 * neither, deviceId stays empty and validation returns false.
	 */
	public boolean bindDeviceVianaId() {
		String deviceId = "";
		List<BaseUnitData> baseInfoList = ModelInterface.getInstance().getBaseInfos(true);
		List<ExtDeviceInfoEntry> basesList = HdCameraManager.getInstance().getHdcamList();
		if (baseInfoList.size() > 0) {
			deviceId = CameraSettings.getInstance().getBaseNumberString(baseInfoList.get(0).getId());
		}else{
			if(basesList !=null && basesList.size() > 0){
				deviceId = basesList.get(0).vianaId;
			}
		}
		String smartphoneId = CameraSettings.getInstance().getVianaId();
		if (!isValidVianaId(smartphoneId)) {
			CameraLogger.logErrorTrace("[LogUpload_IF] Smartphone VIANA ID IS ERROR.");
			return false;
		}
		if (!isValidVianaId(deviceId)) {
			CameraLogger.logErrorTrace("[LogUpload_IF] BASE VIANA ID IS ERROR.");
			return false;
		}
		CameraLogger.logTrace("[LogUpload_IF] SMART PHONE VIANA ID : " + smartphoneId + " , AP VIANA ID : " + deviceId);
		uploader.logupload_setKikiId(smartphoneId, deviceId);
		return true;
	}

	private boolean isValidVianaId(String viannaId) {
		if (viannaId == null) {
			CameraLogger.logErrorTrace("[LogUpload_IF] VIANA ID IS NULL");
			return false;
		}
		if (viannaId.equals("") || viannaId.length() != 16) {
			CameraLogger.logErrorTrace("[LogUpload_IF] VIANA ID IS FORMAT ERROR. VIANA ID = " + viannaId);
			return false;
		}
		return true;
	}

	/**
	 * Off the setup screen the per-model path handles everything. Otherwise the header shows
	 * this.vianaId when valid, yet the native binding always pairs the phone id with the fixed
	 * sixteen-eight id. Nothing is sent unless the stored setting is 2.
	 */
	public void uploadLogs(Activity activity, String status) {
		HdCameraManager hdcamManager = HdCameraManager.getInstance();
		if(!hdcamManager.isHdcamSetupScreen()){
			sendLogForModel(activity, status);
			return;
		}
		String smartphoneId = "8888888888888888";
		if (!TextUtils.isEmpty(this.vianaId) && isValidVianaId(this.vianaId)) {
			smartphoneId = this.vianaId;
		}

        CameraLogger.logTrace("Log upload prepare to send for : " + smartphoneId + " isHdcamInitial " + hdcamManager.isHdcamSetupScreen());
		if (hdcamManager.isHdcamSetupScreen() && isSmartphoneUploadEnabled()) {
				String header = buildHeader(activity, smartphoneId);
				String body = buildSessionInfo(status);
				header = header + body;
				CameraLogger.logTrace("Log upload prepare to send logupload_setKikiId : " + CameraSettings.getInstance().getVianaId() + " -> " + "8888888888888888");
				uploader.logupload_setKikiId(CameraSettings.getInstance().getVianaId(), "8888888888888888");
				// Success goes out at debug level and failure at error level, both tagged by
				// getResultTag.
				uploader.logupload_addLog(initialSuccess ?
								LoguploadLibJNI.LOGUPLOAD.LOG_DEBUG :
								LoguploadLibJNI.LOGUPLOAD.LOG_ERROR,
						getResultTag(), header);
				uploader.logupload_uploadForce();
				CameraLogger.logTrace("Log upload send : " + getResultTag() + header);
				if(initialSuccess) {
					resetParams();
				}
		}
	}

	private void sendLogForModel(Activity activity, String status) {

		// Kinds 2 to 8 map to their own model strings; any other kind, including 0 or 1, falls to
		// the default branch.
		int lastDevice = CameraSettings.getInstance().getLastInitialDeviceKind();
		String model = null;
		String instVianaId = "8888888888888888";

		switch (lastDevice){
			case 2:
				model =  "HDN205";
				break;
			case 3:
				model =  "HNC850";
				break;
			case 4:
				model =  "HNC810";
				break;
			case 5:
				model =  "HNC500";
				break;
			case 6:
				model =  "HDN215";
				break;
			case 7:
				model =  "HBC200";
				break;
			case 8:
				model =  "HRC100";
				break;
			default:
				model =  "HNB700";
				break;
		}

			CameraLogger.logTrace("Log upload prepare to send for : " + instVianaId);
			// Needs both the enabled setting and the initial setup state; this.vianaId goes into
			// the header without validation.
			if (isSmartphoneUploadEnabled() && HdCameraManager.getInstance().isInitialSetupState()) {
				String kikiId = CameraSettings.getInstance().getVianaId();
				String destinationKikiId = instVianaId;
				String header = buildDeviceInfo(activity, model, this.vianaId);
				String body = buildSessionInfo(status);
				header = header + body;
				CameraLogger.logTrace("Log upload prepare to send logupload_setKikiId : " + kikiId + " -> " + destinationKikiId);
				uploader.logupload_setKikiId(kikiId, destinationKikiId);
				uploader.logupload_addLog(initialSuccess ?
								LoguploadLibJNI.LOGUPLOAD.LOG_DEBUG :
								LoguploadLibJNI.LOGUPLOAD.LOG_ERROR,
						getResultTag(), header);
				uploader.logupload_uploadForce();
				CameraLogger.logTrace("Log upload send : " + getResultTag() + header);
				if(initialSuccess) {
					resetParams();
				}
			}
		}

	/**
	 * Restores the same defaults the fields start with, so the next setup session starts from
	 * unknown/Error values.
	 */
	public void resetParams() {
		CameraLogger.logTrace("Log upload reset params ! ");
		this.deviceVersion = -1;
		this.deviceMac = "N/A";
		this.vianaId = "N/A";
		this.forwardingPlace = -1;
		this.initial3Step = false;
		this.wifiPasswordSet = false;
		this.initialSuccess = false;
	}


	/**
	 * A call while an upload thread is alive only logs a warning and returns; its callback is
	 * never invoked.
	 */
	public void uploadForceAsync(final UploadCallback callback){
		synchronized ( lock ){
			if ( uploadThread != null && uploadThread.isAlive() ){
				CameraLogger.logWarn("[LogUpload_IF] Now processing.");
				return;
			}

			uploadThread = new Thread( new Runnable(){
				@Override
				public void run(){
					CameraLogger.logInfo( "[LogUpload_IF] Force LogUpload Start." );
					uploader.logupload_uploadForce();
					CameraLogger.logInfo( "[LogUpload_IF] Force LogUpload End." );
					finishUpload( callback );
				}
			} );
			uploadThread.start();
		}
	}

	/**
	 * Checked under the same lock uploadForceAsync uses, so it sees a consistent handle.
	 */
	public boolean isUploading(){
		synchronized ( lock ){
			return uploadThread != null && uploadThread.isAlive();
		}
	}

	/**
	 * Clears the handle under the lock before running the callback outside it, so a callback may
	 * start another upload right away.
	 */
	private void finishUpload( UploadCallback callback ){
		synchronized ( lock ){
			uploadThread = null;
		}
		if ( callback != null ){
			callback.onUploadFinished( this );
		}
	}

	/**
	 * 1 means the dialog flag is already set; any other stored value gives false.
	 */
	public boolean isRedisplayDialogSet(){
		int redisplay = SecuritySettingUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "redisplay_smartphone_log_upload_dialog");
		CameraLogger.logTrace("[LogUpload_IF] > redisplay_smartphone_log_upload_dialog: " + redisplay);
		return redisplay == 1;
	}

	public void setRedisplayDialog(boolean display){
		CameraLogger.logTrace("[LogUpload_IF] > set SmartPhone LogUpload redisplay flag : " + display);
		SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "redisplay_smartphone_log_upload_dialog", display ? 1 : 0);
	}

	/**
	 * On the first call the flag is unset: it is set to 1, and when remote cameras exist, no base
	 * units exist and upload is not enabled, the upload setting is written as 0, making
	 * isSmartphoneUploadDisabled true. Later calls only trace.
	 */
	public void checkRedisplay(){
		boolean needToDisplay =true;
		String log = "[LogUpload_IF] > Need to redisplay ";
		if(isRedisplayDialogSet()){
			log = "[LogUpload_IF] > No need to redisplay ";
			needToDisplay = false;
		}else{
			setRedisplayDialog(true);
		}
		if(needToDisplay){
			List<ExtDeviceInfoEntry> remoteHdcams= HdCameraManager.getInstance().getHdcamList();
			boolean hasRemote = remoteHdcams !=null && !remoteHdcams.isEmpty();
			if(hasRemote && ModelInterface.getInstance().getBaseInfos(true).isEmpty() && !isSmartphoneUploadEnabled()){
				SecuritySettingUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "smartphone_log_upload", 0);
				log = "[LogUpload_IF] > Need to redisplay ";
			}else{
				log = "[LogUpload_IF] > No need to redisplay ";
			}
		}
		CameraLogger.logTrace(log);
	}

}
