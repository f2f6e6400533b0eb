/*
 * Shows one notice dialog for the first camera, on a base with area code 5, whose usage timer has
 * reached the threshold and that settings says is due for that day count. It then returns null to
 * stop the run. When no camera qualifies, it hands over to FirmUpdateSequence.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.CameraFallDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

public class FirmUpdateNotifySequence extends Sequence {

    /**
     * Shared instance, created lazily by getInstance through the private constructor.
     */
    private static FirmUpdateNotifySequence instance = null;

    private FirmUpdateNotifySequence() {
    }

    public FirmUpdateNotifySequence(HdcamerasHomeActivity activity) {
        super(activity);
        getInstance();
    }

    private CameraFallDialog firmUpdateDialog;

    public static FirmUpdateNotifySequence getInstance() {
        if(instance == null) {
            // This is only on a first getInstance() call.
            instance = new FirmUpdateNotifySequence();
        }
        return instance;
    }

    @Override
    public Sequence run() {
        for(BaseInformation info : settings.getAllBaseInfo()) {
            if (info.getAreaCode() != 5) {
                continue;
            }
            CameraInfo[] mCameras = settings.getCameras(info.getBaseVianaId());
            if(mCameras == null) continue;
            for(CameraInfo cameraInfo : mCameras){
                // Integer division: a timer of 4500 gives day 2, and any value under 2160 gives 0,
                // so that camera is skipped.
                int day = cameraInfo.getUsageTimer() / 2160;
                if (day < 1){
                    continue;
                }
                boolean notifyFlag = settings.isNotifyTarget(getActivity(),day,cameraInfo.getBaseVianaId());

                // The dialog is shown only while the global notify flag is "0"; the camera is
                // marked notified for that day count, and state is left unchanged.
                if(notifyFlag && settings.getNotifyFlag().equals("0")){
                    firmUpdateDialog = CameraFallDialog.newInstance(cameraInfo.getCameraName());
                    firmUpdateDialog.showDialog(firmUpdateDialog,getActivity().getFragmentManager());

                    settings.markNotified(getActivity(),day,cameraInfo.getBaseVianaId());

                    return null;
                }
            }
        }
        state = Transition.NEXT_SEQUENCE;
        CameraLogger.logTrace("Sequence continue next FirmUpdateSequence.");
        return new FirmUpdateSequence(getActivity());
    }

    /**
     * Lets a caller set the NEXT_SEQUENCE transition from outside run.
     */
    public void markNextSequence() {
        state = Transition.NEXT_SEQUENCE;
    }
}
