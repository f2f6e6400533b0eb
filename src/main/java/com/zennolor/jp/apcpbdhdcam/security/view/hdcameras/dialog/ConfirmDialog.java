/*
 * Builds a non-cancelable confirmation AlertDialog that shows the message passed to the
 * constructor, on the builder from createDefaultBuilder, which is cast to CustomTitleDialog. OK
 * and Cancel are added only when the activity implements DialogInterface.OnClickListener;
 * otherwise the dialog has no buttons. getTitle returns TAG as its identifier.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

public class ConfirmDialog extends DialogConfig implements AlertDialogFactory {
    public static final String TAG = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.d";
    private String message;

    public ConfirmDialog(String message) {
        this.message = message;
    }

    @Override
    public AlertDialog createFragment(Activity activity) {
        AlertDialog.Builder sb = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();
        setCancelable(false);
        sb.setTitle(R.string.hdcameras_confirm);
        sb.setMessage(message);
        // Both buttons share the activity's listener; it tells them apart by the which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        if (activity instanceof DialogInterface.OnClickListener) {
            DialogInterface.OnClickListener clickListener = (DialogInterface.OnClickListener) activity;
            sb.setPositiveButton(R.string.hdcameras_ok, clickListener)
                    .setNegativeButton(R.string.hdcameras_cancel, clickListener);
        }
        return sb.create();
    }

    @Override
    public String getTitle() {
        return TAG;
    }

}
