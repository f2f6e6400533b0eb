/*
 * Startup step that, for a base-station-only setup with location support, asks the user to pick a
 * location or grant location permission before moving on to TutorialSequence. run either returns
 * TutorialSequence directly, or shows the location guidance and a permission dialog and returns
 * null, leaving the hand-off to later calls. onResult undoes the location-selection UI and then
 * starts TutorialSequence through the activity's sequence runner. When the base is connected and
 * selection did not succeed, it waits for a geofence-off dialog to be dismissed first. All
 * settings come from the shared CameraSettings held by Sequence.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

public class GeofenceSequence extends Sequence {

    public GeofenceSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("StartUpGeofenceSequence constructor.");
    }

    /**
     * Every outcome first restores the top view and turns off the guidance, the title icon and the
     * selecting flag set by run. RESULT_OK is -1 and RESULT_CANCELED is 0, so the literal 1 is a
     * separate failure code. Any other value leaves the view reset but starts no next sequence.
     */
    @Override
    public void onResult(int type) {
        getActivity().restoreTopView();
        getActivity().hideLocationGuidance();
        getActivity().hideTitleIcon();
        getActivity().setLocationSelecting(false);

        switch (type) {
            case Activity.RESULT_OK:
                CameraLogger.logTrace("StartUpGeofenceSequence afterLocationSelected OK.");
                state = Transition.NEXT_SEQUENCE;
                getActivity().getSequenceRunner().run(new TutorialSequence(getActivity()));
                break;
            case Activity.RESULT_CANCELED:
            case 1: // failed
                CameraLogger.logTrace("StartUpGeofenceSequence afterLocationSelected FAILED or CANCELED.");
                // With the selected base connected, both the tutorial and the NEXT_SEQUENCE state
                // are deferred to the dismiss listener of the DIA182 dialog. Otherwise
                // TutorialSequence starts at once and state keeps its previous value.
                if (settings.isBaseConnected(settings.getSelectedBaseNumber())) {
                    HdcamerasDialogFactory builder = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA182_GEOFENCE_OFF);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            state = Transition.NEXT_SEQUENCE;
                            getActivity().getSequenceRunner().run(new TutorialSequence(getActivity()));
                        }
                    });
                    getActivity().showDialog(builder);
                } else {
                    getActivity().getSequenceRunner().run(new TutorialSequence(getActivity()));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Below Android 10 (API 29, Q) background location is not a separate runtime permission, so
     * true is returned without checking. From Q on, both fine and background location must be
     * granted, checked against the application context.
     */
    public boolean hasLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        int foreground = PermissionChecker.checkSelfPermission((ModelInterface.getInstance().getAppContext()).getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int background = PermissionChecker.checkSelfPermission((ModelInterface.getInstance().getAppContext()).getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return (foreground == PermissionChecker.PERMISSION_GRANTED) && (background == PermissionChecker.PERMISSION_GRANTED);
    }

    @Override
    public Sequence run() {
        CameraLogger.logTrace("StartUpGeofenceSequence run.");

        if (settings.isBaseStationOnly(settings.getBaseDeviceId())
                && settings.isCyActive()) {

            String mBno = settings.getBaseDeviceId();
            BaseInformation baseInfo = settings.getBaseInformationData(settings.getBaseDeviceId());

            if (settings.isBaseStationOnly(mBno) && settings.hasLocationFeature()) {
                // An empty GPS mode means no location has been chosen yet, so location selection
                // is switched on. The permission dialog and the null return happen only for
                // switching type 2 with the selected base connected. In every other case run still
                // falls through to TutorialSequence while the guidance stays shown.
                if (TextUtils.isEmpty(settings.getGpsMode())) {
                    getActivity().setLocationSelecting(true);
                    getActivity().showLocationGuidance();
                    if (baseInfo.getSwitchingType() == 2
                            && settings.isBaseConnected(settings.getSelectedBaseNumber())) {
                        HdcamerasDialogFactory builder = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA205_REQUEST_LOCATION_SERVICE_PERMISSION);
                        getActivity().showDialog(builder);
                        return null;
                    }
                } else if (!hasLocationPermission()
                        && baseInfo.getSwitchingType() == 2
                        && settings.isBaseConnected(settings.getSelectedBaseNumber())) {
                    HdcamerasDialogFactory builder = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA204_REQUEST_ALWAYS_LOCATION_PERMISSION);
                    getActivity().showDialog(builder);
                    return null;
                }
            }
        }

        // Do next phase
        state = Transition.NEXT_SEQUENCE;
        return new TutorialSequence(getActivity());
    }
}
