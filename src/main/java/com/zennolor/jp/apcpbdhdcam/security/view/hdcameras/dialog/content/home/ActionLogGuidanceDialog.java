/*
 * Builds a non-cancelable alert for one of two action-log guidance notices. The title is fixed,
 * the message is picked by the guidance id, and the OK button is wired to the activity only when
 * it listens for clicks. getTitle returns the id's name, so each guidance id gets its own tag, and
 * the host can tell the two notices apart.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.content.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

/**
 * Action log guidance (camera distance or focus). The id's name is the title, which is also the
 * fragment tag; the OK button goes to the activity's listener.
 */
public class ActionLogGuidanceDialog extends DialogConfig implements AlertDialogFactory {

    public enum GuidanceId {
        PET017_ACTION_LOG_GUIDANCE_DISTANCE,
        PET018_ACTION_LOG_GUIDANCE_FOCUS,
    }

    private final GuidanceId guidanceId;

    public ActionLogGuidanceDialog(GuidanceId guidanceId) {
        this.guidanceId = guidanceId;
    }

    @Override
    public AlertDialog createFragment(Activity activity) {
        AlertDialog.Builder builder = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_action_log_pet2);
        // Only PET017 picks the distance text. PET018, and any constant added to the enum later,
        // falls to the focus text unless this test is extended.
        int messageId = (guidanceId == GuidanceId.PET017_ACTION_LOG_GUIDANCE_DISTANCE)
                ? R.string.hdcameras_action_log_guidance_distance
                : R.string.hdcameras_action_log_guidance_focus;
        builder.setMessage(messageId);
        // Without an activity listener the notice is built with no button at all, and
        // setCancelable(false) above keeps back presses from closing it.
        if (activity instanceof DialogInterface.OnClickListener) {
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener) activity);
        }
        return builder.create();
    }

    @Override
    public String getTitle() {
        return guidanceId.name();
    }
}
