/*
 * Opens the geofence area-position screen once after setup. This needs a registered current base,
 * setup not skipped, the "setup_after_first_top" preference true, the first top screen already
 * shown, at most four geofence devices and a missing coordinate for the in-use camera. In every
 * other case it moves on to TutorialSequence.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class InitialGeofenceSequence extends Sequence {

    public InitialGeofenceSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("InitialGeofenceSequence constructor.");
    }

    @Override
    public Sequence run() {
        CameraLogger.logTrace("InitialGeofenceSequence run.");

        // A missing preference is treated like false.
        Boolean setupAfterFirstTop = (Boolean) settings.getPreference("setup_after_first_top");
        if (!settings.isBaseRegistered(settings.getCurrentBaseId())
                || settings.isSetupSkipped()
                || setupAfterFirstTop == null || !setupAfterFirstTop
                || !settings.isFirstTopShown()) {
            this.state = Transition.NEXT_SEQUENCE;
            return new TutorialSequence(this.getActivity());
        }

        // Five or more registered geofence devices skip the setting screen.
        if (settings.getGeofenceDeviceCount() > 4) {
            CameraLogger.logTrace("geofence registered device over.");
            this.state = Transition.NEXT_SEQUENCE;
            return new TutorialSequence(this.getActivity());
        }

        // A coordinate of 999 is treated as not set
        int updateCameraId = settings.getInUseCameraNo();
        // The screen is skipped only when both coordinates are set; latitude 35 with longitude 999
        // still opens it.
        if (settings.getLatitude(updateCameraId) != 999 && settings.getLongitude(updateCameraId) != 999) {
            this.state = Transition.NEXT_SEQUENCE;
            return new TutorialSequence(this.getActivity());
        }

        // The flag is cleared before the screen change so this path runs once; null is returned
        // without setting state.
        settings.setValue("setup_after_first_top", false);
        ViewManager.getInstance().setView(ScreenId.HDCAMERAS_GEOFENCE_SETTING_AREA_POSITION);

        return null;
    }
}
