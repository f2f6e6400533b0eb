/*
 * Shows the useful-features menu's action bar with a fixed title, the button text colour and a
 * visible back button. The same bar results for every mode.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;

/**
 * 便利機能系のActionBarスタイルクラス
 */

public class UsefulFeatureBarBuilder implements ActionBarStyle {
    private Activity activity;

    public UsefulFeatureBarBuilder(Activity activity, ActionBarScreen mode) {
        this.activity = activity;
    }

    /**
     * There is no branching, so each call returns an identical new configuration.
     */
    private HdcamerasActionBar.Builder createConfig() {
        HdcamerasActionBar.Builder config = new HdcamerasActionBar.Builder(activity, R.string.hdcameras_useful_feature_menu,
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
