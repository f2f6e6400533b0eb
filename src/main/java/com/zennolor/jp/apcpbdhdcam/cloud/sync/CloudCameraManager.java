package com.zennolor.jp.apcpbdhdcam.cloud.sync;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The cameras of the bases that have a cloud account, by equipment id (base id followed by the
 * camera number): the date each was first seen and its device type. A camera seen again keeps its
 * first record.
 */
public class CloudCameraManager {

    private static CloudCameraManager instance;

    private final Map<String, String> firstSeenDates = new HashMap<String, String>();
    private final Map<String, Integer> deviceTypes = new HashMap<String, Integer>();

    private CloudCameraManager() {
    }

    public static synchronized CloudCameraManager getInstance() {
        if (instance == null) {
            instance = new CloudCameraManager();
        }
        return instance;
    }

    public synchronized void registerCamera(String equipmentId, String date, int deviceType) {
        if (firstSeenDates.containsKey(equipmentId)) {
            return;
        }
        CameraLogger.logInfo("registerCamera " + equipmentId + " date=" + date + " deviceType=" + deviceType);
        firstSeenDates.put(equipmentId, date);
        deviceTypes.put(equipmentId, deviceType);
    }
}
