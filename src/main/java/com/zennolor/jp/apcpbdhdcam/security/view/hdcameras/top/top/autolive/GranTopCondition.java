/*
 * Satisfied when the Top screen was reached from the GRAN_TOP transitional state, with no further
 * check on launch type or connection; each call trace-logs its result for AutoLiveChecker.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;

/**
 * GranTop条件判定クラス.
 */
public class GranTopCondition extends AutoLiveCondition {
    @Override
    boolean isSatisfied(HomeViewState viewState) {
        if (viewState.isTransitionalFrom(HomeViewState.TransitionalState.GRAN_TOP)) {
            CameraLogger.logTrace("HdcamerasAutoLive GranTopCondition. return true.");
            return true;
        }
        CameraLogger.logTrace("HdcamerasAutoLive GranTopCondition. return false.");
        return false;
    }
}
