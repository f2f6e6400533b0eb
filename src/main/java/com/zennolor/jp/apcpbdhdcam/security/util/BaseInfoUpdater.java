package com.zennolor.jp.apcpbdhdcam.security.util;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraList;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

/**
 * Brings the stored device records in line with the camera information a base just reported (the
 * CAMERA_INFORMATION cache, saved right before these run). Only the ext device rows of the cameras
 * the base lists are touched, matched by MAC address.
 */
public class BaseInfoUpdater {

    private static BaseInfoUpdater instance;

    private BaseInfoUpdater() {
    }

    public static synchronized BaseInfoUpdater getInstance() {
        if (instance == null) {
            instance = new BaseInfoUpdater();
        }
        return instance;
    }

    /**
     * Listed cameras whose stored row names another base are assigned to this base (its number in
     * baseinfo). A base without a stored row changes nothing.
     */
    public void updateBase(String baseVianaId) {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        int baseNumber = SecurityBaseInfoUtility.queryBaseNumber(resolver, baseVianaId);
        if (baseNumber == 0) {
            return;
        }
        for (CameraInfo camera : listedCameras(baseVianaId)) {
            ExtDeviceInfoEntry entry = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(resolver, camera.getCameraMacAddress());
            if (entry != null && entry.baseNumber != baseNumber) {
                entry.baseNumber = baseNumber;
                CameraLogger.logInfo("updateBase number=" + entry.number + " base=" + baseNumber + " result="
                        + SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoRecord(resolver, entry.deviceKind, entry.baseNumber, entry.number, entry));
            }
        }
    }

    /**
     * Listed cameras whose stored row has another name take the name the base reports; an empty
     * reported name leaves the row as it is.
     */
    public void updateCameras(String baseVianaId) {
        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        for (CameraInfo camera : listedCameras(baseVianaId)) {
            String name = camera.getCameraName();
            ExtDeviceInfoEntry entry = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoByMacAddress(resolver, camera.getCameraMacAddress());
            if (entry != null && !TextUtils.isEmpty(name) && !name.equals(entry.deviceName)) {
                entry.deviceName = name;
                CameraLogger.logInfo("updateCameras number=" + entry.number + " result="
                        + SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfoRecord(resolver, entry.deviceKind, entry.baseNumber, entry.number, entry));
            }
        }
    }

    /**
     * The cameras of the cached camera information that carry a MAC address; none when nothing is
     * cached or it does not parse.
     */
    private java.util.List<CameraInfo> listedCameras(String baseVianaId) {
        java.util.List<CameraInfo> result = new java.util.ArrayList<CameraInfo>();
        CameraList list = CameraSettings.getInstance().getCameraInformationData(baseVianaId);
        CameraInfo[] cameras = list == null ? null : list.getCameras();
        if (cameras != null) {
            for (CameraInfo camera : cameras) {
                if (camera != null && !TextUtils.isEmpty(camera.getCameraMacAddress())) {
                    result.add(camera);
                }
            }
        }
        return result;
    }
}
