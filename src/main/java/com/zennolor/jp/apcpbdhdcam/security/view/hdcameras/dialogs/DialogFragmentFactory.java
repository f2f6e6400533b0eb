package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * A Dialog Fragment Factory. This Factory creates a DialogFragment for an activity.
 */
public interface DialogFragmentFactory {
    /**
     * Implementations build the DialogFragment that is shown over the given activity.
     */
    DialogFragment createFragment2(final Activity activity);

}
