/*
 * Activity with no layout that calls finish in onCreate, so it closes as soon as it is created.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 起動後すぐに終了する空のActivityクラス
 * 
 */
public class BrankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }


}
