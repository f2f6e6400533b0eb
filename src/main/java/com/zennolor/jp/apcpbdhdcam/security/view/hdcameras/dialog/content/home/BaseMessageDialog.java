package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.content.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

/**
 * Message text sent by the base station, shown as a notice that cannot be cancelled with a single
 * OK button. The click goes to the activity only if it implements DialogInterface.OnClickListener.
 */
public class BaseMessageDialog extends DialogConfig implements AlertDialogFactory {
    public static final String TAG = "BaseMessageDialog";
    private final String message;

    public BaseMessageDialog(String message) {
        this.message = message;
    }

    @Override
    public AlertDialog createFragment(Activity activity) {
        AlertDialog.Builder sb = ((CustomTitleDialog) createDefaultBuilder(activity)).getBuilder();
        setCancelable(false);
        sb.setTitle(R.string.hdcameras_notice);
        sb.setMessage(message);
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
