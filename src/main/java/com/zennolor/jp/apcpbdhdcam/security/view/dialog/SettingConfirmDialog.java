/*
 * Builds a two-button confirmation dialog chosen by an id, which setDialogListener supplies
 * together with the click listener. That call must come before the fragment is shown, because
 * onCreateDialog reads both fields.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

@Deprecated
@SuppressLint("ValidFragment")
public class SettingConfirmDialog extends DialogFragment{
    /**
     * Receives both buttons; its which argument tells OK from Cancel.
     */
    private DialogInterface.OnClickListener listener = null;
    // 1 = contract number confirmation
    private int dialogId = -1;
    private int flags = 0;

    /**
     * Private, so instances come only from newInstance; the ValidFragment lint check is suppressed
     * on the class because of it.
     */
    private SettingConfirmDialog(){};

    public static SettingConfirmDialog newInstance(){
        SettingConfirmDialog newDialogFragment = new SettingConfirmDialog();
        Bundle args = new Bundle();
        newDialogFragment.setArguments(args);
        return newDialogFragment;
    }

    public void setDialogListener(int id, DialogInterface.OnClickListener listener){
        dialogId = id;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CameraLogger.logTrace("[Setting_Log] ["+getClass().getSimpleName()+"] DialogId:"+dialogId);

        Dialog dialog = null;

        // Only id 1 builds a dialog; any other id, including the default -1, returns null.
        switch (dialogId){
            case 1:
                dialog = buildDialog(R.string.dialog_title_notice, R.string.setting_contract_number_confirm_msg, R.string.ok, R.string.cancel);
                break;
        }

        // Taps outside the dialog do not dismiss it.
        if(dialog != null)
            dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * A title id of 0 leaves the dialog without a title. The message and both button labels are
     * always looked up, so those ids must be valid resources.
     */
    private Dialog buildDialog(int titleResId, int messageResId, int okResId, int cancelResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(titleResId != 0)
            builder.setTitle(getString(titleResId));

        builder.setMessage(getString(messageResId));
        builder.setPositiveButton(getString(okResId), listener);
        builder.setNegativeButton(getString(cancelResId), listener);

        return builder.create();
    }
}
