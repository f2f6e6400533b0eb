/*
 * Combines four view-state checks with a short-circuit AND, so the first failing check ends
 * evaluation and yields false; it is the first entry AutoLiveChecker tries.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;

/**
 * 以下の全ての条件を満たす時に Auto Live を起動する。
 * Top画面であること、TOPからの遷移でないこと、ホームからの起動であること、接続されていること。
 */
public class TopCondition extends AutoLiveCondition {
    @Override
    boolean isSatisfied(HomeViewState viewState) {
        // Example: a connected home launch showing TOP that was reached from the TOP transitional
        // state fails the second check and returns false.
        if (viewState.resolveTopScreen() == HomeLaunchInfo.TopType.TOP
                && !viewState.isTransitionalFrom(HomeViewState.TransitionalState.TOP)
                && viewState.isLaunchType(HomeLaunchInfo.LaunchType.LAUNCHE_HOME)
                && viewState.isConnected()) {
            CameraLogger.logTrace("HdcamerasAutoLive TopCondition. return true.");
            return true;
        }
        CameraLogger.logTrace("HdcamerasAutoLive TopCondition. return false.");
        return false;
    }
}
