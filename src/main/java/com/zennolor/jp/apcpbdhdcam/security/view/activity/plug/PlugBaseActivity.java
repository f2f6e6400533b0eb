/*
 * Shared base for the smart plug screens. It runs the common creation step and turns a back-key
 * release into a BACK event sent to the app controller. The key is consumed, so the activity's
 * default back handling is skipped.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.plug;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

/**
 * スマートプラグBaseActivity
 */
public abstract class PlugBaseActivity extends HdcamConnectBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBarSubTitleView()) {
        }
    }

    /**
     * ハードキーイベント
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                appController.dispatchEvent(UiEvent.BACK);
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

}
