/*
 * Decides whether the Top screen should open Auto Live by asking a fixed list of condition objects
 * about one HomeViewState; the first satisfied condition makes the answer true, and none satisfied
 * makes it false.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive;

import java.util.ArrayList;
import java.util.List;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;

/**
 * Top画面からAuto Live起動可否の判定を行う。.
 */
public class AutoLiveChecker {

    /**
     * Filled once in the constructor; isAvailable checks the entries in the order they were added.
     */
    List<AutoLiveCondition> conditions = new ArrayList<>();

    public AutoLiveChecker() {
        // Auto live 起動可能条件を追加する。
        conditions.add(new TopCondition());
        conditions.add(new GranTopCondition());
        conditions.add(new PushLiveCondition());
        conditions.add(new ModeCondition());
        conditions.add(new ChangeCameraCondition());
        conditions.add(new PermissionCondition());
    }

    public boolean isAvailable(HomeViewState viewState) {
        CameraLogger.logTrace("HdcamerasAutoLive availableAutoLive. property:\n" + viewState.toString());

        // Stops at the first satisfied condition, so later conditions are neither evaluated nor
        // logged; for example, a PUSH_LIVE launch returns true before ModeCondition is asked.
        for (AutoLiveCondition condition : conditions) {
            if (condition.isSatisfied(viewState)) {
                CameraLogger.logTrace("HdcamerasAutoLive availableAutoLive. return true.");
                return true;
            }
        }
        CameraLogger.logTrace("HdcamerasAutoLive availableAutoLive. return false.");
        return false;
    }
}
