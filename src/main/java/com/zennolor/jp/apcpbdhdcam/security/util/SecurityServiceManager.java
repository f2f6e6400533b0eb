package com.zennolor.jp.apcpbdhdcam.security.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.service.PhoneService;

/**
 * Start-up helper of the launcher screens: starts the app's background service and keeps the
 * privacy notice and log upload choices made on the EULA screens.
 */
public class SecurityServiceManager {
    private static SecurityServiceManager instance = null;

    private boolean serviceStarted = false;

    private SecurityServiceManager() {
    }

    public static synchronized SecurityServiceManager getInstance() {
        if (instance == null) {
            instance = new SecurityServiceManager();
        }
        return instance;
    }

    /**
     * Starts PhoneService, as a foreground service from Android O on.
     */
    public synchronized void startService() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(context, PhoneService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            serviceStarted = context.startForegroundService(intent) != null;
        } else {
            serviceStarted = context.startService(intent) != null;
        }
        CameraLogger.logTrace("startService started=" + serviceStarted);
    }

    public synchronized boolean isServiceStarted() {
        return serviceStarted;
    }

    public void setLogUploadEnabled(boolean enabled) {
        LogUploadHelper.getInstance().setLogUploadMode(enabled);
    }

    public void setPrivacyNoticeDisplayed(boolean displayed) {
        GeneralSettingUtility.setInt(MyApplication.getInstance().getContentResolver(),
                "privacy_notice_displayed", displayed ? 1 : 0);
    }

    /**
     * The privacy notice is skipped once it has been shown.
     */
    public boolean isPrivacyNoticeSkipped() {
        return GeneralSettingUtility.getInt(MyApplication.getInstance().getContentResolver(),
                "privacy_notice_displayed", 0) == 1;
    }

    /** The app runs the demo (no hub of the user's own yet). */
    public boolean isDemoOffboarding() {
        return CameraSettings.getInstance().isDemoMode();
    }

    /**
     * Starts the background non-operation timer; ConnectionEventHandler hands its expiry to the
     * current screen state (onNonOperationBackgroundTimer).
     */
    public void createTimer() {
        ModelInterface.getInstance().startTimer(TIMER_TYPE.NON_OPERATION_BACKGROUND_TIMER);
    }

    public void cancelTimer() {
        ModelInterface.getInstance().stopTimer(TIMER_TYPE.NON_OPERATION_BACKGROUND_TIMER);
    }
}
