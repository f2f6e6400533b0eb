/*
 * Sends data manager diagnostics to the Android log. The five-argument logError and logWarning
 * write, under the caller's tag, a header of id and function name, the message, a fixed hint line
 * and, when a list is given, the parameters joined into one line. The two-argument logError
 * prefixes its tag with "DataManager.", while the two-argument logWarning, logInfo and logDebug
 * drop their input.
 */
package com.zennolor.jp.apcpbdhdcam.datamanager.log;

import android.util.Log;

public class DataManagerLogger {

    public static void logError(String tag, String message) {
        Log.e("DataManager." + tag, message);
    }

    public static void logError(String tag, String id, String funcName,
                                String[] paramList, String message)
    {
        Log.e(tag, "[" + id + "][" + funcName + "]");
        Log.e(tag, message);
        Log.e(tag, "Please check the database or the argument.");
        if (paramList != null) {
            StringBuilder paramListSb = new StringBuilder();
            // Each parameter is followed by ", ", so the line ends with a trailing separator, and
            // an empty array logs an empty line.
            for (String param : paramList) {
                paramListSb.append(param).append(", ");
            }
            Log.e(tag, paramListSb.toString());
        }
    }

    public static void logWarning(String tag, String message) {
        // Intentionally does nothing.
    }

    public static void logWarning(String tag, String id, String funcName,
                                  String[] paramList, String message)
    {
        Log.w(tag, "[" + id + "][" + funcName + "]");
        Log.w(tag, message);
        Log.w(tag, "Please check the database or the argument.");
        if (paramList != null) {
            StringBuilder paramListSb = new StringBuilder();
            // Unlike logError, the warning parameter line starts with "Arguments, ", so an empty
            // array logs just that prefix.
            paramListSb.append("Arguments, ");
            for (String param : paramList) {
                paramListSb.append(param).append(", ");
            }
            Log.w(tag, paramListSb.toString());
        }
    }

    public static void logInfo(String tag, String message) {
        // Intentionally does nothing.
    }

    public static void logDebug(String tag, String message) {
        // Intentionally does nothing.
    }
}
