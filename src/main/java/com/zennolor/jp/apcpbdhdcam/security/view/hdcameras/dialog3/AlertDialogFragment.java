/*
 * Wraps an alert dialog in a fragment. newInstance stores the config in the arguments bundle, and
 * onCreateDialog later asks that config to build the AlertDialog, registers this fragment as its
 * show listener and sets whether it can be cancelled.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

public class AlertDialogFragment extends BaseDialogFragment {

    public static AlertDialogFragment newInstance(DialogConfig dialogSpec) {
        Bundle args = createArguments(dialogSpec);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        //make the dialog by it's dialog factory and setup it
        CameraLogger.logTrace("AletDialog getReadyAlertDialog getActivity: " + getActivity());
        // The cast needs the config to implement AlertDialogFactory, which DialogPresenter checks
        // before it picks this fragment; any other config throws ClassCastException here.
        AlertDialog alert = ((AlertDialogFactory) getConfig()).createFragment(getActivity());
        alert.setOnShowListener(this);
        // Cancelability follows the config's isShowsTitle flag, so a config that returns false
        // gives a dialog that back press cannot cancel.
        setCancelable(getConfig().isShowsTitle());

        return alert;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
