/*
 * Builds and shows the action bar for the recording list. Only the RECORDING_LIST mode is
 * accepted. For that mode createConfig() makes the status bar transparent and sets the title and
 * colour. Any other mode makes createConfig() throw IllegalArgumentException, so apply() shows
 * nothing.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;

/**
 * 録画リスト系のActionBarスタイルクラス.
 */

public class RecordingListBarBuilder implements ActionBarStyle {
    private Activity activity;
    private ActionBarScreen mode;

    public RecordingListBarBuilder(Activity activity, ActionBarScreen mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * The returned builder has the recording-list title, a visible back button and the
     * hdcameras_text colour, which the RECORDING_LIST case then replaces.
     */
    private HdcamerasActionBar.Builder createConfig() {
        HdcamerasActionBar.Builder config = new HdcamerasActionBar.Builder(activity, R.string.hdcameras_recording_list,
                R.color.hdcameras_text, false);
        // 戻るを表示する
        config.setBackVisible(true);

        // The switch has one case, and it returns from inside. Reaching the throw below therefore
        // means the mode was not RECORDING_LIST. A null mode throws NullPointerException here
        // instead.
        switch (mode) {
            case RECORDING_LIST: {
                //アクティビティウィンドウを取得し、各設定
                Window window = activity.getWindow();
                // True from API 23 upward. The window is changed only for the supported mode,
                // before the builder is returned.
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

                // 表示・色
                config.setTitleColor(R.color.hdcameras_text_title);
                // This sets the same title resource the constructor was given. The colour line
                // above replaces hdcameras_text with hdcameras_text_title.
                config.setTitleRes(R.string.hdcameras_recording_list);
                return config;
            }
        }
        // アサートせずに例外を投げる
        throw new IllegalArgumentException("Unsupported BarType. [" + this.mode + "]");
    }

    @Override
    public void apply() {
        createConfig().build().show();
    }
}
