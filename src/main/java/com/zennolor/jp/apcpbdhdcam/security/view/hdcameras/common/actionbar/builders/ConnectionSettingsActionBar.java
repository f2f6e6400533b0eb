/*
 * Builds the action bar for the connection settings screen and supports only the HNC800 connection
 * setting type. Any other type throws IllegalArgumentException when apply() runs, before the
 * window or bar is touched. For the supported type, it restyles the window's status bar first,
 * then builds a bar with the connection settings title and the home icon hidden.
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

public class ConnectionSettingsActionBar implements ActionBarStyle {

    private Activity activity;
    private ActionBarFactory.ActionBarScreen barType;

    public ConnectionSettingsActionBar(Activity activity,
                                              ActionBarFactory.ActionBarScreen barType) {
        this.activity = activity;
        this.barType = barType;
    }

    private HdcamerasActionBar.Builder createBar() {
        HdcamerasActionBar.Builder builder = new HdcamerasActionBar.Builder(activity,
                R.string.hdcameras_connect_settings,
                R.color.hdcameras_text_title,
                false);
        builder.setHelpVisible(false);
        switch (barType) {
            case HNC800_CONNECTION_SETTING: {
                Window window = activity.getWindow();
                // setSystemUiVisibility replaces every earlier system UI flag with the light
                // status bar flag alone, which gives dark status bar icons.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // Above API 22 the window draws the status bar background itself in a transparent
                // color. Older versions only have the translucent flag cleared.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else {
                    window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
                }
                builder.setTitleRes(R.string.hdcameras_connect_settings);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported BarType. [" + barType + "]");
        }
        return builder;
    }

    @Override
    public void apply() {
        createBar().build().show();
    }
}
