/*
 * Builds and shows the action bar for the setup screens from the ActionBarScreen mode. Three modes
 * hide the logo and keep back visible, and two modes only change the title. Any other mode throws
 * IllegalArgumentException before anything is shown. Back visibility and the status bar are never
 * set here.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;

/**
 * セットアップ系スタイルクラス.
 */

public class SetupBarBuilder implements ActionBarStyle {
    private Activity activity;
    private ActionBarScreen mode;

    public SetupBarBuilder(Activity activity, ActionBarScreen mode) {
        this.activity = activity;
        this.mode = mode;
    }


    /**
     * Starts with the set-up title and the hdcameras_text colour. Back visibility keeps the
     * builder's default because no case sets it.
     */
    private HdcamerasActionBar.Builder createConfig() {
        HdcamerasActionBar.Builder config = new HdcamerasActionBar.Builder(activity,R.string.hdcameras_set_up,
                R.color.hdcameras_text, false);
        switch (mode) {
            // Registration, setup and setup-failed share the same pattern: a mode title, no logo,
            // and back kept visible.
            case REGISTRATION:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_registration);
                //　ロゴは表示しない
                config.setLogoVisible(false);
                //　現在の設定で戻るを非表示にしない.
                config.setKeepBackVisible(true);
                break;
            // This sets the same title resource the constructor was already given.
            case SETUP:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_set_up);
                //　ロゴは表示しない
                config.setLogoVisible(false);
                //　現在の設定で戻るを非表示にしない.
                config.setKeepBackVisible(true);
                break;
            case SETUP_FAILED:
                // 表示・色
                config.setTitleRes(R.string.hdcamera_setup_failed);
                //　ロゴは表示しない
                config.setLogoVisible(false);
                //　現在の設定で戻るを非表示にしない.
                config.setKeepBackVisible(true);
                break;


            // START_UP and SETUP_SET_HOME_POSITION only replace the title. The logo and keep-back
            // settings stay at the builder defaults.
            case START_UP:
                config.setTitleRes(R.string.hdcameras_app_name);
                break;

            case SETUP_SET_HOME_POSITION:
                config.setTitleRes(R.string.hdcameras_geofence_set_home_position);
                break;

            // Every mode not listed throws. A null mode throws NullPointerException at the switch
            // instead.
            default:
                // アサートせずに例外を投げる.
                throw new IllegalArgumentException("Unsupported BarType. [" + mode + "]");

        }
        return config;
    }

    @Override
    public void apply() {
        createConfig().build().show();
    }

}
