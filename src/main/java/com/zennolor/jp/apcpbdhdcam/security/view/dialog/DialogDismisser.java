/*
 * Cancels a dialog after a delay if it is still showing, by posting to a Handler bound to the
 * calling thread's Looper, so callers need a Looper thread such as the main thread.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.app.Dialog;
import android.os.Handler;

@Deprecated
public class DialogDismisser {
    public static void dismissDelayed(final Dialog dialog, long delayMs) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        }, delayMs);
    }
}
