/*
 * Wraps the native logupload library. A static block loads it, and the Java methods forward log
 * lines, statistics, ID and mode changes, and forced uploads to native functions. The local and
 * remote IDs and the upload mode live in fields. Their setters update these fields just before
 * calling setKikiId or setLoguploadMode, which take no arguments.
 */
package com.zennolor.jp.apcpbdhdcam.loguploadlib;

import android.os.Handler;
import android.util.Log;

import java.nio.charset.Charset;

public class LoguploadLibJNI {

    // ////////////////////////////////////////////
    // definitions
    // ////////////////////////////////////////////
    public static final String LOGUPLOAD_LIB = "logupload";
    private static final String LOG_TAG = LoguploadLibJNI.class.getSimpleName();

    // ////////////////////////////////////////////
    // variables
    // ////////////////////////////////////////////
    private static LoguploadLibJNI instance = null;

    /**
     * Local and remote IDs as bytes in the platform default charset, empty until
     * logupload_setKikiId runs. The getters decode them with the same default charset.
     */
    private byte[] stKikiID_st = (new String("")).getBytes(Charset.defaultCharset());
    private byte[] stKikiID_ss = (new String("")).getBytes(Charset.defaultCharset());
    private int inLogUploadMode;
    // ////////////////////////////////////////////
    // static initialization
    // ////////////////////////////////////////////

    static {
        loadLibrary();
    }

    /**
     * Loads c++_shared before logupload and logs a warning if an Exception is thrown.
     */
    public static void loadLibrary() {
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary(LOGUPLOAD_LIB);
        } catch (Exception e) {
            Log.w(LOG_TAG, e.toString());
        }
        Log.i(LOG_TAG, "  success LoadLibrary " + LOGUPLOAD_LIB + "   ");
    }

    // ////////////////////////////////////////////
    // handler
    // ////////////////////////////////////////////
    Handler mHandler = new Handler();

    // ////////////////////////////////////////////
    // JNI functions
    // ////////////////////////////////////////////
    public native void addLogData(int level, String tag, String message);

    public native void setKikiId();

    private native void uploadLogForce();

    private native void setLoguploadMode();

    // ////////////////////////////////////////////
    // Other methods
    // ////////////////////////////////////////////

    public void logupload_StartCB() {
        Log.i(LOG_TAG, "logupload_StartCB");
    }

    public void logupload_EndCB(int ret) {
        Log.i(LOG_TAG, "logupload_EndCB");
    }

    public String getStKikiIdSt() {
        return new String(stKikiID_st);
    }

    public String getStKikiIdSs() {
        return new String(stKikiID_ss);
    }

    public void logupload_setKikiId(String localId, String remoteId) {
        Log.i(LOG_TAG, "logupload_setKikiId::::::TEST");
        Log.i(LOG_TAG, "logupload_setKikiId");
        Log.i(LOG_TAG, "logupload_setKikiId_localId[" + localId + "]");
        Log.i(LOG_TAG, "logupload_setKikiId_remoteId[" + remoteId + "]");
        // Both fields are replaced before setKikiId is called. A null id throws here, before the
        // native call.
        stKikiID_st = localId.getBytes(Charset.defaultCharset());
        stKikiID_ss = remoteId.getBytes(Charset.defaultCharset());
        setKikiId();
    }

    public void logupload_setLogUploadMode(int inInlogUploadMode) {
        Log.i(LOG_TAG, "logupload_setLogUploadMode");
        // The mode is stored before setLoguploadMode is called.
        inLogUploadMode = inInlogUploadMode;
        setLoguploadMode();

    }

    /**
     * Appends a newline and passes the level's numeric id. For example, LOG_WARN sends 5.
     */
    public void logupload_addLog(LoguploadLibJNI.LOGUPLOAD level, String tag, String message) {
        String wWork = message;
        wWork = wWork + "\n";
        addLogData(level.id, tag, wWork);
    }

    public void logupload_addStatistics(String tag, String message) {
        Log.i(LOG_TAG, "logupload_addStatistics");
        // For message "x", the text sent is "[STATISTICS]x\n" at LOG_INFO, which is id 4.
        String wWork = "[STATISTICS]";
        wWork = wWork + message + "\n";
        addLogData(LOGUPLOAD.LOG_INFO.id, tag, wWork);
    }

    public void logupload_uploadForce() {
        Log.i(LOG_TAG, "logupload_uploadForce");
        uploadLogForce();
    }

    // ////////////////////////////////////////////
    // enumerations
    // ////////////////////////////////////////////
    public enum LOGUPLOAD {
        /**
         * Each level's id is the number handed to addLogData.
         */
        LOG_VERBOSE(2), LOG_DEBUG(3), LOG_INFO(4), LOG_WARN(5), LOG_ERROR(6), LOG_FATAL(
                7);

        private final int id;

        LOGUPLOAD(int id) {
            this.id = id;
        }
    }
}
