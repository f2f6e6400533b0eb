/*
 * Builds a notice alert with a title, a message about video stopping for an update, and an OK
 * button that only dismisses it. It starts from the builder that DialogConfig's
 * createDefaultBuilder supplies, so its look follows that shared default.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;

public class NoticeDialog2 extends DialogConfig implements AlertDialogFactory
{
    /**
     * getTitle returns this fixed string, unlike the sibling dialogs here, which return their
     * class name.
     */
    public static final String NAME = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.z";

    @Override
    public AlertDialog createFragment(final Activity activity)
    {
        // The cast assumes createDefaultBuilder returns a CustomTitleDialog; any other type throws
        // ClassCastException here.
        CustomTitleDialog.TitledDialogBuilder builder = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();

        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_video_stop_update_message);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public String getTitle()
    {
        return NAME;
    }
}
