/*
 * Shows the support menu's action bar with a fixed title, the button text colour and a visible
 * back button, whatever mode is passed.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;

/**
 * サポート系の　ActionBar スタイルクラス
 */

public class SupportBarBuilder implements ActionBarStyle{
    private Activity activity;
    private ActionBarScreen mode;

    public SupportBarBuilder(Activity activity, ActionBarScreen mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * There is no branching here, so every call returns an identical configuration.
     */
    private HdcamerasActionBar.Builder createConfig() {
        HdcamerasActionBar.Builder config = new HdcamerasActionBar.Builder(activity, R.string.hdcameras_menu_support,
                R.color.hdcameras_text_button, false);
        // 戻るを表示する
        config.setBackVisible(true);
        return config;
    }

    @Override
    public void apply() {
        createConfig().build().show();
    }

}
