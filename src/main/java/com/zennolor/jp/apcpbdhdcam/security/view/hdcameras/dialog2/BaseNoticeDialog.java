package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog2;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

/**
 * Class for provide default settings for notice dialog.
 */
public abstract class BaseNoticeDialog extends DialogConfig {
    /**
     * Apply the default values
     */
    BaseNoticeDialog() {
        // Make the dialog can't escape.
        setCanceledOnTouchOutside(false);
        // Set once here so every notice dialog starts non-cancelable. A subclass may change either
        // flag later in its createFragment.
        setCancelable(false);
    }
}
