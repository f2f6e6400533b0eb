/*
 * When the device leaves Doze on Android 8.0 or later, starts the phone service if StartupFactory
 * does not report a paused activity, then re-registers geofences. After starting the service it
 * calls BootReceiver.markServiceStarted, which sets the shared flag and releases any broadcast
 * BootReceiver is still holding back.
 */
package com.zennolor.jp.apcpbdhdcam.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class DozeStateReceiver extends BroadcastReceiver {
    private static final String TAG = "DozeStateReceiver";

    /**
     * A false isActivityPaused is treated as an uninitialized process. The start request goes
     * through the application context, so it does not depend on the receiver's context.
     */
    private void startServiceIfNeeded() {
        // Start the service when the process has not been initialized yet.
        if(!StartupFactory.isActivityPaused()){
            CameraLogger.logTrace("Not be initialized yet. initProcessIfNeed() initializing process.");
            MyApplication application = MyApplication.getInstance();
            Intent intent = new Intent(application, PhoneService.class);
            intent.putExtra("type", "start");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CameraLogger.logInfo("##### startForegroundService #####");
                application.startForegroundService(intent);
            }
            else {
                CameraLogger.logInfo("##### startService #####");
                application.startService(intent);
            }
            BootReceiver.markServiceStarted();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CameraLogger.logTrace("DozeStateReceiver onReceive");

        // Below 8.0 the broadcast is ignored entirely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            boolean isDoze = powerManager.isDeviceIdleMode();
            CameraLogger.logTrace("isDoze: " + isDoze);
            // Geofences are registered again on every non-idle broadcast, even when the service
            // start was skipped.
            if(!isDoze){
                startServiceIfNeeded();
                // Register the geofences again.
                ViewManager.getInstance().setGeofence();
            }
        }
    }
}
