/*
 * Writes Android log lines under the tag "Hdvcm" or one the caller names, each suffixed with a
 * caller location read from a Throwable the caller supplies. Every d, e, i and w overload first
 * checks android.util.Log.isLoggable for its level and returns early if it is disabled. It then
 * joins the message parts, appends the location and passes the result, plus any second Throwable,
 * to the matching android.util.Log method.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public class DebugLog extends Log {
	/**
	 * TAG is both the default output tag and the key passed to isLoggable, so the overloads taking
	 * their own tag are still enabled or muted by the level set for "Hdvcm".
	 */
	public static final String TAG = "Hdvcm";
	
	/**
	 * With this flag true, each guard reduces to the isLoggable check. By the platform default
	 * only INFO and above are loggable, so the d overloads print nothing unless the level for
	 * "Hdvcm" is lowered.
	 */
	private static final boolean useIsLoggable = true;
	static {
		if (useIsLoggable) {
			Log.i("debugmode = ", Boolean.valueOf(false));
		}
	}
	
	private static String buildDebugString(Throwable throwable, String message) {
		StackTraceElement[] stackElements = throwable.getStackTrace();
		// Element 1 is the caller of the method that created the Throwable. A Throwable with fewer
		// than two stack frames makes this index throw.
		String className  = stackElements[1].getClassName();
		String methodName = stackElements[1].getMethodName();
		int    lineNumber = stackElements[1].getLineNumber();
		StringBuilder builder = new StringBuilder(60);
		return builder.append(message).append("[").append(className).append(".").append(methodName).append(":").append(lineNumber).append("]").toString();
	}
	
	public static void d(String tag, Throwable throwable, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.DEBUG) != true)) {
			return;
		}
		android.util.Log.d(tag, buildDebugString(throwable, toString(message)));
	}

	public static void d(Throwable throwable, Throwable tr, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.DEBUG) != true)) {
			return;
		}
		android.util.Log.d(TAG, buildDebugString(throwable, toString(message)), tr);
	}

	public static void d(Throwable throwable, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.DEBUG) != true)) {
			return;
		}
		android.util.Log.d(TAG, buildDebugString(throwable, toString(message)));
	}

	public static void e(String tag, Throwable throwable, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.ERROR) != true)) {
			return;
		}
		android.util.Log.e(tag, buildDebugString(throwable, toString(message)));
	}

	public static void e(Throwable throwable, Throwable tr, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.ERROR) != true)) {
			return;
		}
		android.util.Log.e(TAG, buildDebugString(throwable, toString(message)), tr);
	}

	public static void e(Throwable throwable, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.ERROR) != true)) {
			return;
		}
		android.util.Log.e(TAG, buildDebugString(throwable, toString(message)));
	}

	/**
	 * Rethrows e when ERROR logging is enabled for "Hdvcm", which holds under the default level,
	 * and otherwise returns silently.
	 */
	public static void f(Exception e) throws Exception {
		if ((useIsLoggable != true) || (isLoggable(android.util.Log.ERROR) == true)) {
			throw e;
		}
	}

	public static void i(String tag, Throwable throwable, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.INFO) != true)) {
			return;
		}
		android.util.Log.i(tag, buildDebugString(throwable, toString(message)));
	}

	public static void i(Throwable throwable, Throwable tr, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.INFO) != true)) {
			return;
		}
		android.util.Log.i(TAG, buildDebugString(throwable, toString(message)), tr);
	}

	public static void i(Throwable throwable, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.INFO) != true)) {
			return;
		}
		android.util.Log.i(TAG, buildDebugString(throwable, toString(message)));
	}

	private static boolean isLoggable(int level) {
		return android.util.Log.isLoggable(TAG, level);
	}

	/**
	 * Parts are joined with no separator, null parts appear as "null", and an empty array gives an
	 * empty string.
	 */
	private static String toString(Object... message) {
		StringBuilder builder = new StringBuilder();
		for (Object word : message) {
			builder.append(word);
		}
		return builder.toString();
	}

	public static void w(Throwable throwable, Throwable tr, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.WARN) != true)) {
			return;
		}
		android.util.Log.w(TAG, buildDebugString(throwable, toString(message)), tr);
	}

	public static void w(Throwable throwable, Object... message) {
		if ((useIsLoggable == true) && (isLoggable(android.util.Log.WARN) != true)) {
			return;
		}
		android.util.Log.w(TAG, buildDebugString(throwable, toString(message)));
	}
}
