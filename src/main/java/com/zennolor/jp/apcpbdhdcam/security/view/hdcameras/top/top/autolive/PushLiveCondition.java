/*
 * Satisfied when the screen was launched with launch type PUSH_LIVE, regardless of transition or
 * connection state; AutoLiveChecker tries it third, after the two Top conditions.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;

/**
 * Push Live 条件判定クラス.
 */
public class PushLiveCondition extends AutoLiveCondition {

    @Override
    boolean isSatisfied(HomeViewState viewState) {
        // Other launch types, including the LAUNCHE_HOME type that TopCondition expects, fall
        // through to false.
        if (viewState.isLaunchType(HomeLaunchInfo.LaunchType.PUSH_LIVE)) {
            CameraLogger.logTrace("HdcamerasAutoLive PushLiveCondition. return true.");
            return true;
        }
        CameraLogger.logTrace("HdcamerasAutoLive PushLiveCondition. return false.");
        return false;
    }
}
