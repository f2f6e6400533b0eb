/*
 * Startup step that acts only when the gran top mode is nonzero. It moves on to
 * FirmUpdateNotifySequence once the tutorial has been checked, or else may show the first gran top
 * tutorial screen and ends with NEXT_ACTIVITY. With mode 0 it returns null and leaves state
 * untouched.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class TutorialSequence extends Sequence { // For HDC Tutorial


    public TutorialSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("TutorialSequence constructor.");
    }

    @Override
    public Sequence run() {
        CameraLogger.logTrace("run.");

        // Both counts are taken before the mode check, so getAccessPointList and getCameraList are
        // dereferenced even when the mode is 0.
        int accessPointListSize = settings.getAccessPointList().size();
        int count = getActivity().getCameraList().length;

        if(getActivity().getGranTopMode() != 0) {
            CameraLogger.logTrace("TutorialSequence getYModeIcon != 0");
            // Any value other than "0" counts as checked.
            if (!settings.getTutorialChecked().equals("0")) {
                CameraLogger.logTrace("Sequence continue next CameraFallSequence.");
                state = Transition.NEXT_SEQUENCE;
                return new FirmUpdateNotifySequence(getActivity());
            }

            // Skipped only when access points exist, no camera is listed and neither the launcher app nor a registered camera is found
            boolean needsTutorial = !(accessPointListSize != 0 && count == 0
                    && !HmdectLauncher.isInstalled(getActivity())
                    && HdCameraManager.getInstance().hasHdcamRegistered() == false);

            // Example: two access points, no listed camera, the launcher not installed and no
            // registered camera give needsTutorial false. No tutorial appears, but state still
            // becomes NEXT_ACTIVITY.
            if (needsTutorial) {
                CameraLogger.logTrace("Sequence continue next TOP016.");
                HdcamerasHomeActivity activity = getActivity();
                CameraLogger.logTrace("activity.getXModeIcon()=" + activity.getGranTopMode());
                ViewManager.getInstance().showTutorialFirst(activity.getGranTopMode(), ScreenId.HDCAMERAS_MODE_TUTORIAL_GRAN_TOP);
            }
            state = Transition.NEXT_ACTIVITY;
        }
        CameraLogger.logTrace("TutorialSequence run out !" );
        return null;
    }
}
