/*
 * Satisfied only when the view state reports a camera change of kind ONLIVE; it is one of the
 * alternatives AutoLiveChecker tries, and each call trace-logs its result before returning it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;

/**
 * カメラ切替条件判定クラス.
 */
public class ChangeCameraCondition extends AutoLiveCondition {
    @Override
    boolean isSatisfied(HomeViewState viewState) {
        if (viewState.isChangeCamera(HomeViewState.CameraChange.ONLIVE)) {
            CameraLogger.logTrace("HdcamerasAutoLive ChangeCameraCondition. return true.");
            return true;
        }
        CameraLogger.logTrace("HdcamerasAutoLive ChangeCameraCondition. return false.");
        return false;
    }
}
