package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Supplies a progress dialog for an activity
 */
public interface ProgressDialogProvider {
    /**
     * Creates a progress dialog for the given activity
     */
    ProgressDialog createProgressDialog(Activity activity);
}
