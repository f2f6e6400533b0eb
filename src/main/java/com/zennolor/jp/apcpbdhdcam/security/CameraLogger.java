package com.zennolor.jp.apcpbdhdcam.security;

import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;

import java.util.Calendar;
import java.util.regex.Pattern;

public class CameraLogger {

	static boolean uploadEnabled;
	static Calendar uploadExpiry;
	static String tag = "Hdcameras";
	
	
	/**
	 * Logs an debug message
	 * 
	 * @param str
	 */
	public static void logDebug(String str) {
		// Debug, trace and verbose messages go only to the upload helper, never to Logcat, and
		// only while the upload window is open.
		if (refreshUploadState()) {
			LogUploadHelper.getInstance().logDebug(passThrough(str),
					uploadEnabled);
		}
	}
	
	public static void logError(String str, Throwable t) {
		Log.e(tag, callerTag() + str, t);
		if (refreshUploadState()) {
			LogUploadHelper.getInstance().logError(passThrough(str),
					uploadEnabled);
		}
	}
	
	public static void logErrorTrace(String str) {
		Log.e(tag, callerTag() + str, new Throwable());
		if (refreshUploadState()) {
			LogUploadHelper.getInstance().logError(passThrough(str),
					uploadEnabled);
		}
	}
	

	public static void logError(String str) {
		Log.e(tag, callerTag() + str);
		if (refreshUploadState()) {
			LogUploadHelper.getInstance().logError(passThrough(str),
					uploadEnabled);
		}
	}

	public static void logInfo(String str) {
		Log.i(tag, callerTag() + str);
		if (refreshUploadState()) {
			LogUploadHelper.getInstance().logInfo(passThrough(str),
					uploadEnabled);
		}
	}
	
	public static void setUploadEnabled(boolean enabled) {
		uploadEnabled = enabled;
		
		if (uploadEnabled) {
			uploadExpiry = Calendar.getInstance();
			// Enabling opens a one-hour upload window from now; calling it again while enabled
			// restarts the hour.
			uploadExpiry.add(Calendar.HOUR, 1);
		} else {
			uploadExpiry = null;
		}
	}
	
	public static boolean isUploadEnabled() {
		return uploadEnabled;
	}
	

	private static String callerTag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The caller is the first frame after this class's own frames, so the log methods under
        // their other names (info, debug ...), which pass on to the ones above, tag it as well.
        int index = 0;
        while (index < trace.length - 1 && !trace[index].getClassName().equals(CameraLogger.class.getName())) {
            index++;
        }
        while (index < trace.length - 1 && trace[index].getClassName().equals(CameraLogger.class.getName())) {
            index++;
        }
        StackTraceElement caller = trace[index];

        final String packagePattern = "[\\.]+";
        String caller_package_name = null;
        {
            String t = caller.getClassName();
            // Keeps the text after the last dot, e.g. "a.b.Foo" gives "Foo". Nested classes keep
            // "Foo$Bar".
            String[] arr = Pattern.compile(packagePattern).split(t);
            caller_package_name = arr[arr.length - 1];
        }

        StringBuilder builder = new StringBuilder();
        // The tag looks like "[Foo#run:42]".
        builder.append("[").append(caller_package_name).append("#").append(caller.getMethodName()).append(":").append(caller.getLineNumber()).append("]");

        return builder.toString();
    }
	public static void logWarn(String str) {
		Log.w(tag, callerTag() + str);
		if (refreshUploadState()) {
			LogUploadHelper.getInstance().logWarn(passThrough(str),
					uploadEnabled);
		}
	}
	public static void logTrace(String str) {
		if (refreshUploadState()) {
			LogUploadHelper.getInstance().logVerbose(passThrough(str),
					uploadEnabled);
		}
	}
	
	public static void logVerbose(String str) {
		if (refreshUploadState()) {
			LogUploadHelper.getInstance().logVerbose(passThrough(str),
					uploadEnabled);
		}
	}
	
	
	
	/**
	 * Refresh uploads status.  If upload is enabled, it will determine if
	 * it is past the 1 hour limit of enablement.  If so, it will force a 
	 * log upload and disable future upload requests.  The method will return 
	 * whether or not it is appropriate to send log messages to the server.
	 *  
	 * @return
	 */
	private static boolean refreshUploadState() {

		// Is upload enabled?
		if (uploadEnabled) {
			if (isUploadActive()) {
				return true;
			} else {
				// Once the hour has passed, the first log call forces one upload and closes the
				// window. The callback's logTrace then finds uploads disabled, so it does not
				// trigger a second upload.
				LogUploadHelper.getInstance().uploadForceAsync(new LogUploadHelper.UploadCallback(){

					@Override
					public void onUploadFinished(LogUploadHelper obj) {
						CameraLogger.logTrace("MonitorLogUpload end. LogUpload Force !");
					}
					
				});
				setUploadEnabled(false);
			}
		}

		// The message that found the window expired is not forwarded either.
		return false;		
	}

	// The same log methods under the other names callers use.
	public static void info(String str) { logInfo(str); }
	public static void debug(String str) { logDebug(str); }
	public static void warn(String str) { logWarn(str); }
	public static void logWarning(String str) { logWarn(str); }
	public static void error(String str) { logError(str); }
	public static void e(String str) { logError(str); }
	public static void verbose(String str) { logVerbose(str); }
	public static void log(String str) { logTrace(str); }

	private static String passThrough(String in) {
		return in;
	}
	
	private static boolean isUploadActive() {
		// Active only while the expiry is strictly later than now. A null expiry means inactive.
		return (uploadExpiry != null && uploadExpiry.compareTo(Calendar.getInstance()) > 0) ? true : false;
	}
}
