package com.zennolor.jp.apcpbdhdcam.security.database;

import android.util.Log;

/**
 * The class to log in SecurityDataBase with {@link Log}.<br>
 */
public class SecurityDataLogger {

    /**
     * This prefix is applied only by logError; the WithArgs variants use the given tag unchanged.
     */
    private static final String TAG_EXTENSION_CLASS = "SecurityDataManager.";

    /**
     * Log output(error level) of SecurityDatabase.<br>
     *
     * @param tag tag Log tag.
     * @param msg msg Log message.
     */
    public static void logError(String tag, String msg) {
        Log.e(TAG_EXTENSION_CLASS + tag, msg);
    }

    /**
     * Log output(error level) of SecurityDatabase.<br>
     *
     * @param tag     tag Log tag.
     * @param code    code Error code.
     * @param method  method Method name.
     * @param args    arguments of a method.
     * @param message Error log contents.
     */
    public static void logErrorWithArgs(String tag, String code, String method, String[] args, String message) {
        // One call emits up to four separate log lines: code and method, the message, a fixed
        // hint, and the arguments.
        Log.e(tag, "[" + code + "][" + method + "]");
        Log.e(tag, message);
        Log.e(tag, "Please check the database or the argument.");
        if (args != null) {
            StringBuilder stringBuilder = new StringBuilder();
            // Each argument is followed by ", ", so {"a", "b"} prints "a, b, ". A null array skips
            // this line, and a null element prints "null".
            for (String arg : args) {
                stringBuilder.append(arg + ", ");
            }
            Log.e(tag, stringBuilder.toString());
        }
    }

    /**
     * Warning log of SecurityDatabase; produces no output.<br>
     *
     * @param tag tag Log tag.
     * @param msg msg Log message.
     */
    public static void logWarning(String tag, String msg) {
        // No output at this level.
    }

    /**
     * Warning log output of SecurityDatabase.<br>
     *
     * @param tag     tag Log tag.
     * @param code    code Error code.
     * @param method  method Method name.
     * @param args    arguments of a method.
     * @param message Error log contents.
     */
    public static void logWarningWithArgs(String tag, String code, String method, String[] args, String message) {
        Log.w(tag, "[" + code + "][" + method + "]");
        Log.w(tag, message);
        Log.w(tag, "Please check the database or the argument.");
        if (args != null) {
            StringBuilder stringBuilder = new StringBuilder();
            // Unlike the error variant, the argument line starts with "Arguments, ".
            stringBuilder.append("Arguments, ");
            for (String arg : args) {
                stringBuilder.append(arg + ", ");
            }
            Log.w(tag, stringBuilder.toString());
        }
    }

    /**
     * Info log of SecurityDatabase; produces no output.<br>
     *
     * @param tag tag Log tag.
     * @param msg msg Log message.
     */
    public static void logInfo(String tag, String msg) {
        // No output at this level.
    }

    /**
     * Debug log of SecurityDatabase; produces no output.<br>
     *
     * @param tag tag Log tag.
     * @param msg msg Log message.
     */
    public static void logDebug(String tag, String msg) {
        // No output at this level.
    }

}
