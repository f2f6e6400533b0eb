/*
 * Satisfied when the screen returns from the CAM_PERMISSION transitional state and the live view
 * is flagged to restart; if either check fails, the result is false.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;

/**
 * 許可ダイアログ条件判定クラス.
 */
public class PermissionCondition extends AutoLiveCondition {

    @Override
    boolean isSatisfied(HomeViewState viewState) {
        // isRestartLive is evaluated only after the transition check passes.
        if (viewState.isTransitionalFrom(HomeViewState.TransitionalState.CAM_PERMISSION)
                && viewState.isRestartLive()) {
            CameraLogger.logTrace("HdcamerasAutoLive Permission. return true.");
            return true;
        }
        CameraLogger.logTrace("HdcamerasAutoLive Permission. return false.");
        return false;
    }
}
