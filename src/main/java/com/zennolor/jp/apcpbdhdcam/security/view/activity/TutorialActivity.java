/*
 * Shows a tutorial screen whose layout id comes from the "setContentView" intent extra, with
 * tutorial_arm as the default. It closes itself on the first user interaction or when it leaves
 * the foreground.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class TutorialActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getIntent().getIntExtra("setContentView", R.layout.tutorial_arm));
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraLogger.logTrace("onPause");
        finish();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        CameraLogger.logTrace("onUserInteraction");
        finish();
    }
}
