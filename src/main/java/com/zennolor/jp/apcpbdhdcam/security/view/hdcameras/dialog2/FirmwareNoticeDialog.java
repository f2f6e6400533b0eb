/*
 * Builds a notice about the firmware update whose OK button reports to the running
 * FirmUpdateSequence. If the activity provides no runner, or the current sequence is of another
 * kind, the dialog is created without any button.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.FirmUpdateSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.Sequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.SequenceRunner;

/**
 * Class for notice dialog of firmware update sequence
 */
public class FirmwareNoticeDialog extends BaseNoticeDialog implements AlertDialogFactory {

    private static final String CLASS_NAME = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.a.a";

    @Override
    public AlertDialog createFragment(Activity activity) {
        CustomTitleDialog.TitledDialogBuilder builder = ((CustomTitleDialog)createDefaultBuilder(activity)).getBuilder();

        CameraLogger.logTrace("getReadyAlertDialog activity: "+activity);

        Sequence runningSequence = null;

        if(activity instanceof SequenceRunner.RunnerProvider){
            runningSequence = ((SequenceRunner.RunnerProvider)activity).getSequenceRunner().getCurrentSequence();
        }

        // Back-key cancel stays off, but touching outside is allowed to cancel, which overrides
        // the base constructor's setting.
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        builder.setTitle(R.string.hdcameras_notice);

        builder.setMessage(R.string.hdcameras_firmup_notice);

        CameraLogger.logTrace("getReadyAlertDialog runningSequence: "+runningSequence);

        // The sequence is cast to DialogInterface.OnClickListener, so FirmUpdateSequence is
        // expected to implement it.
        if(runningSequence != null && runningSequence instanceof FirmUpdateSequence ){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)runningSequence);
        }
        return builder.create();
    }

    @Override
    public String getTitle() {
        return CLASS_NAME;
    }
}
