/*
 * Builds a Toast for the given text and duration and returns it without showing it, so the caller
 * must call show(). On API level O_MR1 and above, it inflates a custom layout and puts the text
 * into its message view. On older levels, it falls back to Toast.makeText.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class ToastHelper {
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            CameraLogger.logTrace("toast on android 8.1");
            // Inflated with a null parent because a toast view has no container; any layout params
            // on the layout's root are therefore ignored.
            View toastView = LayoutInflater.from(context).inflate(R.layout.hdcameras_custom_toast, null);
            TextView tv = (TextView) toastView.findViewById(R.id.hdcameras_toast_message);
            tv.setText(text);

            Toast toast = new Toast(context);
            toast.setDuration(duration);
            toast.setView(toastView);
            return toast;
        } else {
            CameraLogger.logTrace("toast on android 8.0 and below");
            return Toast.makeText(context, text, duration);
        }
    }
}
