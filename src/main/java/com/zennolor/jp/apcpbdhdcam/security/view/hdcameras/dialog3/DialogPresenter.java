package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3;

import android.app.Activity;
import android.app.DialogFragment;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogFragmentFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.ProgressDialogProvider;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class DialogPresenter {

    Activity activity;
    DialogConfig dialogSpec;

    /**
     * @param dialogSpec fragment template object, factory methods will be called on demand
     * @param activity where we will create all fragments
     */
    public DialogPresenter(Activity activity, DialogConfig dialogSpec) {
        // Both arguments are required; null fails at once rather than at show time.
        if (dialogSpec == null || activity == null) {
            throw new IllegalArgumentException("create dialog instance but param is null.");
        }

        this.activity = activity;
        this.dialogSpec = dialogSpec;
    }

    /**
     * Creates and displays a fragment dialog.
     * This method automatically detects type of the fragment.
     *
     * @return the shown or already existing DialogFragment, or null
     */
    public DialogFragment show() {

        // No dialog is shown for a finishing or transitioning activity, and the caller gets null.
        if (activity.isFinishing()) {
            return null;
        }

        if (activity instanceof BaseActivity) {
            if (((BaseActivity) activity).isStartingActivity()) {
                CameraLogger.logTrace("show dialog failed. activity is transitioning.");
                return null;
            }
        }

        //stop making another fragments with same TAG
        DialogFragment fragment = null;

        try {
            // The title doubles as the fragment tag. When a dialog with the same title already
            // exists, it is returned instead of showing a duplicate.
            fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(dialogSpec.getTitle());
            if (fragment != null) {
                // A fragment under that tag that is not a DialogFragment is ignored, and a new
                // dialog is created.
                return fragment;
            }
        } catch (ClassCastException e) {
            //skip
        }

        // A config that is both an alert and a progress dialog is rejected before any fragment is
        // made.
        if (dialogSpec instanceof AlertDialogFactory && dialogSpec instanceof ProgressDialogProvider) {
            throw new UnsupportedOperationException("only one interface of the dialog can be implemented.");
        }

        //pick the fragment type by the interfaces the config implements
        if (dialogSpec instanceof AlertDialogFactory && dialogSpec instanceof DialogFragmentFactory) {
            fragment = ((DialogFragmentFactory) dialogSpec).createFragment2(activity);
        } else if (dialogSpec instanceof AlertDialogFactory) {
            fragment = AlertDialogFragment.newInstance(dialogSpec);
        } else if (dialogSpec instanceof ProgressDialogProvider) {
            fragment = ProgressDialogFragment.newInstance(dialogSpec);
        } else if (dialogSpec instanceof DialogFactory) {
            fragment = CustomDialogFragment.newInstance(dialogSpec);
        } else {
            throw new UnsupportedOperationException("dialogInterface implements is required.");
        }

        try {
            // Showing after the activity has saved its state throws IllegalStateException, which
            // is only logged. The fragment is still returned even if it was not shown.
            fragment.show(activity.getFragmentManager(), dialogSpec.getTitle());
        } catch (IllegalStateException e) {
            // The dialog could not be shown; only log it.
            CameraLogger.logTrace("show dialog failed. IllegalStateException.");
        }

        return fragment;
    }
}
