/*
 * Builds the action bar for the detection log and motion count screens. Both types apply the same
 * status bar styling to the activity window and differ only in title resource. Any other type
 * throws IllegalArgumentException from apply() without changing the window. The home icon is shown
 * for both supported types.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

public class DetectionLogActionBar implements ActionBarStyle {

    private Activity activity;
    private ActionBarFactory.ActionBarScreen barType;

    public DetectionLogActionBar(Activity activity,
                                 ActionBarFactory.ActionBarScreen barType) {
        this.activity = activity;
        this.barType = barType;
    }

    private HdcamerasActionBar.Builder createBar() {
        HdcamerasActionBar.Builder builder = new HdcamerasActionBar.Builder(activity,
                R.string.hdcameras_detection_log,
                R.color.hdcameras_text_title,
                false);
        Window window = activity.getWindow();
        switch (barType) {
            case EVENT_LOG:
                // This replaces all earlier system UI flags with the light status bar flag alone,
                // so the status bar icons turn dark.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // API 23 and up get a transparent status bar whose background the window draws.
                // Older versions only lose the translucent flag.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                builder.setTitleRes(R.string.hdcameras_detection_log);
                break;
            case MOTION_COUNT:
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                builder.setTitleRes(R.string.hdcameras_title_motion_count);
                break;
            default:
                throw new IllegalArgumentException("Unsupported BarType. [" + barType + "]");
        }
        // This is set after the switch so it covers both supported types. helpVisible drives the
        // home icon, not the help button.
        builder.setHelpVisible(true);
        return builder;
    }

    @Override
    public void apply() {
        createBar().build().show();
    }
}
