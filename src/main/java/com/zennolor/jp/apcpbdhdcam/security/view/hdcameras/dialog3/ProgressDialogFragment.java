/*
 * Shows a ProgressDialog that the config builds through ProgressDialogProvider, created through
 * newInstance like the other fragments in this package.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.ProgressDialogProvider;

public class ProgressDialogFragment extends BaseDialogFragment {

    public static ProgressDialogFragment newInstance(DialogConfig dialogSpec) {
        Bundle args = createArguments(dialogSpec);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //create dialog
        super.onCreateDialog(savedInstanceState);

        //make the dialog by it's dialog factory and setup it
        ProgressDialog progress = ((ProgressDialogProvider) getConfig()).createProgressDialog(getActivity());
        // Unlike the alert and custom fragments, this one never calls setCancelable, so
        // cancelability stays whatever the fragment already has.
        progress.setOnShowListener(this);

        return progress;
    }

   /**
    * Dismissal is passed straight to the superclass with nothing added.
    */
   @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
