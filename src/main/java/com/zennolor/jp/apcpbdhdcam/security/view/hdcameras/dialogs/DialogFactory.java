package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.Dialog;

/**
 * Defines methods required to present a dialog on the screen.
 *
 */
public interface DialogFactory {

    /**
     * Create the dialog
     *
     * @param activity Activity context
     * @return the created dialog
     */
    Dialog createDialog(Activity activity);
}
