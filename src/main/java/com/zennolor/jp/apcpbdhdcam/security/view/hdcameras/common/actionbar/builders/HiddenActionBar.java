/*
 * Hides the activity's platform action bar when it has one. It then styles the status bar with
 * dark icons, transparent and drawn by the window on API 23 and up; on older versions only the
 * translucent flag is cleared.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

public class HiddenActionBar implements ActionBarStyle {
    private Activity activity;

    public HiddenActionBar(Activity activity,
                           ActionBarFactory.ActionBarScreen barType) {
        this.activity = activity;
    }

    @Override
    public void apply() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        Window window = activity.getWindow();
        // This replaces every earlier system UI flag with the light status bar flag alone.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
        }
    }
}
