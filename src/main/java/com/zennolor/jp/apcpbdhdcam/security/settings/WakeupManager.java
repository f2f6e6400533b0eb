package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmAlarm;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

/**
 * Keeps the device awake for the hub's alarm notifications. Once the smartphone is deregistered
 * from the hub (HubListActivity, after the device info is cleared) nothing more arrives, so the
 * wake lock is let go.
 */
public class WakeupManager {
    private static final WakeupManager instance = new WakeupManager();

    public static WakeupManager getInstance() {
        return instance;
    }

    public void disabled() {
        CameraLogger.logTrace("WakeupManager disabled");
        HdvcmAlarm.releaseWakeLock();
    }
}
