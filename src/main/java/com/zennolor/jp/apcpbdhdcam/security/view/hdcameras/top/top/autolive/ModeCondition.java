/*
 * Satisfied only when the screen came from the MODE transitional state and the view state also
 * asks for the live view to restart.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;

/**
 * モード遷移後条件判定クラス.
 */
public class ModeCondition extends AutoLiveCondition {
    @Override
    boolean isSatisfied(HomeViewState viewState) {
        // Both checks are required, so arriving from MODE without the restart flag returns false.
        if (viewState.isTransitionalFrom(HomeViewState.TransitionalState.MODE)
                && viewState.isRestartLive()) {
            CameraLogger.logTrace("HdcamerasAutoLive ModeCondition. return true.");
            return true;
        }
        CameraLogger.logTrace("HdcamerasAutoLive ModeCondition. return false.");
        return false;
    }
}
