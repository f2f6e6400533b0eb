/*
 * Only logError writes to the Android log, using a tag built by prefixing the caller's tag with a
 * fixed header; logDebug and logInfo accept the same arguments.
 */
package com.zennolor.jp.hnc800.security.database;

import android.util.Log;

public class SecurityDataManagerLogger {
    private static final String LOGGER_HEADER = "HNC800SecurityDataManager.";

    public static void logDebug(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logError(String tag, String message) {
        Log.e(LOGGER_HEADER + tag, message);
    }
}
