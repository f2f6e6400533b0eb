/*
 * Shows the action bar for the installation and removal screen, then styles the status bar.
 * apply() first builds and shows a bar with a fixed title and colour and a visible back button. It
 * then asks for dark status bar content and, depending on the API level, makes the status bar
 * transparent. No branch reads the stored mode, so every instance produces the same result.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;

/**
 * 設置/撤去の ActionBar のスタイルクラス
 */

public class InstallationRemovalBarBuilder implements ActionBarStyle {
    private Activity activity;
    private ActionBarScreen mode;

    public InstallationRemovalBarBuilder(Activity activity, ActionBarScreen mode) {
        this.activity = activity;
        this.mode = mode;
    }


    /**
     * Returns a new builder on each call, so nothing set by an earlier apply() carries over to the
     * next one.
     */
    private HdcamerasActionBar.Builder createConfig() {
        HdcamerasActionBar.Builder config = new HdcamerasActionBar.Builder(activity, R.string.hdcameras_installation_removal,
                R.color.hdcameras_text_title, false);
        // 戻るを表示する
        config.setBackVisible(true);
        return config;
    }

    @Override
    public void apply() {
        createConfig().build().show();

        // setSystemUiVisibility replaces the decor view's whole flag set with the light-status-bar
        // flag alone, which clears any other system UI flags set earlier.
        Window window = activity.getWindow();
        // ステータスバーの内容を暗い色で表示する
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // SDK_INT > LOLLIPOP_MR1 (22) is true from API 23 upward, so an API 22 device takes the
        // else branch.
        if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //APIレベルがAndroid 6.0以上の場合のステータスバーの色
            window.setStatusBarColor(Color.TRANSPARENT);
            // A transparent status bar colour only shows when the translucent flag is cleared and
            // the window draws its own system bar backgrounds, so both flag changes go with the
            // colour.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //フラグの追加
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            //Android 5.1 以下のステータスバーの色
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
