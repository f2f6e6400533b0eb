/*
 * Hosts a general Dialog built by the config's DialogFactory, following the same newInstance then
 * onCreateDialog path as the alert fragment.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

public class CustomDialogFragment extends BaseDialogFragment {

    public static CustomDialogFragment newInstance(DialogConfig dialogSpec) {
        Bundle args = createArguments(dialogSpec);
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        //make the dialog by it's dialog factory and setup it
        Dialog dialog = ((DialogFactory) getConfig()).createDialog(getActivity());
        // Passing this fragment as the show listener requires BaseDialogFragment to implement
        // DialogInterface.OnShowListener.
        dialog.setOnShowListener(this);
        // As in the alert fragment, the config's isShowsTitle result decides whether the dialog
        // can be cancelled.
        setCancelable(getConfig().isShowsTitle());
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * onStart and onDismiss only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
