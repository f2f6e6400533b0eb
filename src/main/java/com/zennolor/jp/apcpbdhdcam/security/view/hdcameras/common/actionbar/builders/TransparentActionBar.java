/*
 * Hides the platform action bar, if any, then styles the status bar by screen type. The plain
 * transparent type gets dark icons and a transparent status bar drawn by the window on API 23 and
 * up. The black-text type lets the window extend past the screen decorations with dark icons.
 * Every other type gets the same extension with system UI flags reset.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

public class TransparentActionBar implements ActionBarStyle {
    private Activity activity;
    private ActionBarFactory.ActionBarScreen barType;

    public TransparentActionBar(Activity activity, ActionBarFactory.ActionBarScreen barType) {
        this.activity = activity;
        this.barType = barType;
    }

    @Override
    public void apply() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        Window window = activity.getWindow();
        if (barType == ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                window.setStatusBarColor(Color.TRANSPARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            }
        } else if(barType == ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT_BLACK_TEXT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend outside the screen bounds, so content
            // draws under the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any light status bar flag an earlier
            // style left, giving light icons.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
