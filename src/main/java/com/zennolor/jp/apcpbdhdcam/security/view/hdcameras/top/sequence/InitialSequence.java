/*
 * If the network client reports setup done for the current base, it moves on to TutorialSequence;
 * otherwise it sets state to TERMINATED and returns null.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

public class InitialSequence extends Sequence {

    public InitialSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("InitialSequence constructor.");
    }

    @Override
    public Sequence run() {
        CameraLogger.logTrace("run.");
        String baseId = settings.getCurrentBaseId();
        boolean setup = networkClient.isSetupDone(baseId);
        if (setup) {
            CameraLogger.logTrace("Sequence continue next TutorialSequence.");
            state = Transition.NEXT_SEQUENCE;
            return new TutorialSequence(getActivity());
        }
        CameraLogger.logTrace("Sequence finish.");
        state = Transition.TERMINATED;
        return null;
    }
}
