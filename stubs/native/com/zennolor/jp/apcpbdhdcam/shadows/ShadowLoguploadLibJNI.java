package com.zennolor.jp.apcpbdhdcam.shadows;

import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.loguploadlib.LoguploadLibJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for libloguploadlib.so (with libc++_shared.so), the log upload library behind
 * LoguploadLibJNI. Log lines are kept in the library's buffer and written to logcat; a forced
 * upload hands the buffered lines over (to {@link #uploaded()}) between the start and end
 * callbacks, as the library does towards its log server. The device ids and the upload mode are
 * read from the fields the Java side fills before each call.
 */
@Implements(value = LoguploadLibJNI.class, isInAndroidSdk = false)
public class ShadowLoguploadLibJNI {
    private static final List<String> UPLOADED = new ArrayList<>();

    @RealObject
    private LoguploadLibJNI real;
    private final List<String> buffer = new ArrayList<>();
    private String localId = "";
    private String remoteId = "";
    private int mode;

    /** Lines handed over by the forced uploads so far, oldest first. */
    public static synchronized List<String> uploaded() {
        return new ArrayList<>(UPLOADED);
    }

    @Implementation
    protected void addLogData(int level, String tag, String message) {
        synchronized (buffer) {
            buffer.add(level + "/" + tag + ": " + message);
        }
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), tag == null ? "logupload" : tag,
                message == null ? "" : message);
    }

    @Implementation
    protected void setKikiId() {
        localId = real.getStKikiIdSt();
        remoteId = real.getStKikiIdSs();
    }

    @Implementation
    protected void setLoguploadMode() {
        mode = ReflectionHelpers.getField(real, "inLogUploadMode");
    }

    @Implementation
    protected void uploadLogForce() {
        final List<String> lines;
        synchronized (buffer) {
            lines = new ArrayList<>(buffer);
            buffer.clear();
        }
        NativeThread.post(() -> {
            real.logupload_StartCB();
            synchronized (ShadowLoguploadLibJNI.class) {
                for (String line : lines) {
                    UPLOADED.add("[" + localId + "->" + remoteId + " mode " + mode + "] " + line);
                }
            }
            real.logupload_EndCB(0);
        });
    }
}
