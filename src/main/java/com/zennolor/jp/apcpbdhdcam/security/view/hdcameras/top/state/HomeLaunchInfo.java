/*
 * Base for home screen state. It stores the launch type that records how the home screen was
 * entered and offers helpers that query global singletons. resolveTopScreen picks the top screen
 * from several inputs: the access point list, the stored base and camera records, whether an HD
 * camera is registered, and whether HmdectLauncher reports its app installed.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state;

import android.content.Context;
import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectLauncher;

public abstract class HomeLaunchInfo<T> {
    protected final LaunchType launchType;

    public enum LaunchType {
        EMPTY, LAUNCHE_HOME, PUSH_RECLIST, PUSH_LIVE, PUSH_LULLABY_SETTING
    }

    public enum TopType {
        ADD_DEVICE, GRAN_TOP, TOP
    }

    public HomeLaunchInfo(final LaunchType launchType) {
        super();
        this.launchType = launchType;
    }

    /**
     * Queries the network state on each call; the result is not cached.
     */
    public boolean isConnected() {
        final NetworkController networkController = NetworkController.getInstance();
        return (networkController.isNetworkConnected());
    }


    public boolean isLaunchType(LaunchType type) {
        return launchType == type;
    }

    public TopType resolveTopScreen() {
        final HdCameraManager hdManager = HdCameraManager.getInstance();
        final boolean hdCameraRegistered = hdManager.hasHdcamRegistered();
        final ModelInterface model = ModelInterface.getInstance();
        final Context appContext = model.getAppContext();
        final boolean hdmectInstalled = HmdectLauncher.isInstalled(appContext);

        final int apSsidCount = CameraSettings.getInstance().getAccessPointList().size();
        final SparseArray<BaseInfoEntry> baseInfoTbaleArray = SecurityBaseInfoUtility.getAllSecurityBaseInfo(appContext.getContentResolver());
        // A null table counts as zero bases, so the loop is skipped and the camera count stays 0.
        final int baseCount = baseInfoTbaleArray == null ? 0 : baseInfoTbaleArray.size();
        int registeredCameraCount = 0;
        for (int i = 0; i < baseCount; i++) {
            final BaseInfoEntry entry = baseInfoTbaleArray.valueAt(i);
            // Cameras are looked up by each entry's vianaId, and a base with no array
            // adds nothing. Example: two bases, one with 2 cameras and one with none, give 2, so
            // the result is GRAN_TOP.
            final String baseNumber = entry.vianaId;
            final CameraInfo[] cameraDetailInfoArray = CameraSettings.getInstance().getCameraArray(baseNumber);
            if (cameraDetailInfoArray == null) {
                continue;
            }
            registeredCameraCount += cameraDetailInfoArray.length;
        }
        // Returns ADD_DEVICE only when at least one access point is known and there is no stored
        // camera, no installed launcher app and no registered HD camera. For example, 1 access
        // point, 0 cameras, not installed and none registered gives ADD_DEVICE, while 0 access
        // points always gives GRAN_TOP. TOP is never returned here.
        if (apSsidCount != 0 && registeredCameraCount == 0 && !hdmectInstalled && !hdCameraRegistered) {
            return TopType.ADD_DEVICE;
        } else {
            return TopType.GRAN_TOP;
        }
    }


    @Override
    public String toString() {
        // Prints only the launch type; HomeViewState appends this after its own fields.
        String prefix;
        String strValues = "";
        prefix = "mLaunchType:";
        strValues += prefix + launchType;
        return strValues;
    }
}
