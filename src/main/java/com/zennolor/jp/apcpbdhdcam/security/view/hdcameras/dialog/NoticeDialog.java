/*
 * Builds a non-cancelable notice AlertDialog whose message is a string resource id, on the builder
 * from createDefaultBuilder cast to CustomTitleDialog. It has a single OK button, added only when
 * the activity implements DialogInterface.OnClickListener; otherwise the dialog has no buttons.
 * getTitle returns TAG as its identifier.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

public class NoticeDialog extends DialogConfig implements AlertDialogFactory {
    public static final String TAG = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.b";
    private int messageId;

    public NoticeDialog(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public AlertDialog createFragment(Activity activity) {
        AlertDialog.Builder sb = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();
        setCancelable(false);
        sb.setTitle(R.string.hdcameras_notice);
        sb.setMessage(messageId);
        // Tapping OK delivers BUTTON_POSITIVE to the activity's onClick.
        if (activity instanceof DialogInterface.OnClickListener) {
            sb.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener) activity);
        }
        return sb.create();
    }

    @Override
    public String getTitle() {
        return TAG;
    }
}
