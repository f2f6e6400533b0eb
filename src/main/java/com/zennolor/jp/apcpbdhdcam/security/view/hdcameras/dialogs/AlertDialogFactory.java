package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Defines methods required for a dialog displaying alerts.
 *
 */
public interface AlertDialogFactory {

    /**
     * createDefaultBuilder checks for this interface to choose a CustomTitleDialog builder.
     */
    AlertDialog createFragment(Activity activity);
}
