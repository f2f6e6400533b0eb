/*
 * Startup step whose run always passes on to LogUploadSequence. When a dialog click is delivered
 * to it, it starts PushSequence through the activity's sequence runner if any camera is listed, or
 * ends startup when none is.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

public class WebSocketNoticeSequence extends Sequence implements DialogInterface.OnClickListener {

    public WebSocketNoticeSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("WebSocketNoticeSequence constructor.");
    }

    @Override
    public Sequence run() {
        CameraLogger.logTrace("run.");
        CameraLogger.logTrace("Sequence continue next LogUpLoadSequence.");
        state = Transition.NEXT_SEQUENCE;
        return new LogUploadSequence(getActivity());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The which argument is ignored; only the length of the camera list decides.
        if (getActivity().getCameraList().length > 0) {
            CameraLogger.logTrace("Sequence continue next StartUpPushSequence.");
            state = Transition.NEXT_SEQUENCE;
            getActivity().getSequenceRunner().run(new PushSequence(getActivity()));
        } else {
            CameraLogger.logTrace("Sequence finish.");
            state = Transition.TERMINATED;
            getActivity().finishStartUp();
        }
    }
}
