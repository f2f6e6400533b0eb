/*
 * Builds the action bar for the mode-control screens from the given ActionBarScreen.
 * createConfig() starts from a bar with no logo and sets back to stay visible. It also restyles
 * the activity window's status bar as a side effect, then picks the title, title colour and back
 * button by mode. apply() first hides or shows the platform ActionBar, depending on the mode. It
 * then builds the custom bar and displays it with showSimple(), where the other builders in this
 * package call show().
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;

public class ModeBarBuilder implements ActionBarStyle {

    private Activity activity;
    private ActionBarScreen mode;

    public ModeBarBuilder(Activity activity, ActionBarScreen mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Calling this changes the window's status bar flags as well as returning the builder, so each
     * call restyles the window again.
     */
    private HdcamerasActionBar.Builder createConfig() {
        // Starts with -1 in place of a title resource. Only the four modes handled in the switch
        // replace it through setTitleRes.
        HdcamerasActionBar.Builder config = new HdcamerasActionBar.Builder(activity, -1,
                R.color.hdcameras_text, false);
        // ロゴは表示しない
        config.setLogoVisible(false);
        // 現在の設定で戻るを非表示にしない.
        config.setKeepBackVisible(true);
        //アクティビティウィンドウを取得し、各設定
        Window window = activity.getWindow();
        // True for API 23 and up, that is SDK_INT above 22. On API 22 and below only the
        // translucent flag is cleared and the colour is left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //APIレベルがAndroid 6.0以上の場合のステータスバーの色
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //フラグの追加
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            //Android 5.1 以下のステータスバーの色
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Any mode not listed reaches default and keeps the -1 title and the hdcameras_text
        // colour, with back visibility left at the builder's default. Switching on a null mode
        // throws NullPointerException.
        switch (mode) {
            //タイトルあり
            case MODE_CONTROL_SELECT: {
                // The control-select and settings modes use the white title colour. These are the
                // same two modes for which apply() hides the platform ActionBar.
                config.setTitleColor(R.color.hdcameras_white_text);
                config.setTitleRes(R.string.hdcameras_mode_select);
                config.setBackVisible(true);
                break;
            }
            //タイトル＋戻る
            case MODE_CONTROL_GEOFENCE_SETTING: {
                config.setTitleColor(R.color.hdcameras_text_title);
                config.setTitleRes(R.string.hdcameras_geofence_settings);
                config.setBackVisible(true);
                break;
            }
            //タイトル＋戻る
            case MODE_CONTROL_SELECT_MOBILE_DEVICES: {
                config.setTitleColor(R.color.hdcameras_text_title);
                config.setTitleRes(R.string.hdcameras_select_mobile_devices);
                config.setBackVisible(true);
                break;
            }
            case MODE_CONTROL_SETTINGS:{
                config.setTitleRes(R.string.hdcameras_setting_individual_mode);
                config.setTitleColor(R.color.hdcameras_white_text);
                config.setBackVisible(true);
                break;
            }
            default:
                break;
        }
        return config;
    }


    @Override
    public void apply() {
        // getActionBar() returns null when the activity has no platform action bar. The show/hide
        // step is then skipped, but the custom bar is still built below.
        ActionBar barWrapper = activity.getActionBar();
        if (barWrapper != null) {
            // Example: MODE_CONTROL_SETTINGS hides the platform bar, while
            // MODE_CONTROL_GEOFENCE_SETTING or any unlisted mode calls show().
            if (this.mode == ActionBarScreen.MODE_CONTROL_SELECT || this.mode == ActionBarScreen.MODE_CONTROL_SETTINGS) {
                barWrapper.hide();
            } else {
                barWrapper.show();
            }
        }
        // This runs after the platform bar's visibility is settled, and createConfig() restyles
        // the window at this point too.
        createConfig().build().showSimple();
    }
}
