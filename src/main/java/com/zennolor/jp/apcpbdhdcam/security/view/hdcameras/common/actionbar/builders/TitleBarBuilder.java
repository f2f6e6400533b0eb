/*
 * Shows an action bar whose title comes from a resource id passed by the caller. The colour is
 * fixed and the back button is visible.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;

public class TitleBarBuilder implements ActionBarStyle {
    private Activity activity;
    private ActionBarScreen mode;
    /**
     * A string resource id passed in by the caller. It is not checked here and is handed straight
     * to setTitleRes.
     */
    private int titleRes;

    public TitleBarBuilder(Activity activity, ActionBarScreen mode, int res) {
        this.activity = activity;
        this.mode = mode;
        this.titleRes = res;
    }


    private HdcamerasActionBar.Builder createConfig() {
        // The -1 title is replaced by titleRes just below. This builder is the only one in the
        // package that passes true as the last argument.
        HdcamerasActionBar.Builder config = new HdcamerasActionBar.Builder(activity, -1,
                R.color.hdcameras_text_title, true);

        config.setTitleRes(titleRes);
        config.setBackVisible(true);
        return config;
    }

    @Override
    public void apply() {
        createConfig().build().show();
    }


}
