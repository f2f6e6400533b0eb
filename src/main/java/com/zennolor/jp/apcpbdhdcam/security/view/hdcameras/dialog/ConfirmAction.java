/*
 * Builds a modal confirmation dialog. It takes the title-customising builder from the default
 * builder and sets a fixed confirm title and the given message. When the hosting activity listens
 * for clicks, it wires OK and Cancel to that activity.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;

/**
 * Диалог подтверждения действия
 */

public class ConfirmAction extends DialogConfig implements AlertDialogFactory {
    public static final String TAG = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.a";

    /**
     * Сообщение окна диалога
     */
    private String message;

    public ConfirmAction(String message) {
        this.message = message;
    }

    @Override
    public String getTitle() {
        return TAG;
    }

    @Override
    public AlertDialog createFragment(Activity activity) {
        AlertDialog.Builder builder = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();
        setCancelable(false);
        // This call goes through TitledDialogBuilder's override, so the title is drawn as a custom
        // styled view.
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(message);

        // Without the listener interface no buttons are added. Both buttons share one listener,
        // which tells them apart by its which argument.
        if (activity instanceof DialogInterface.OnClickListener) {
            DialogInterface.OnClickListener clickListener = (DialogInterface.OnClickListener) activity;
            builder.setPositiveButton(R.string.hdcameras_ok, clickListener)
                    .setNegativeButton(R.string.hdcameras_cancel, clickListener);
        }

        return builder.create();
    }
}
