package com.zennolor.jp.apcpbdhdcam.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

/**
 * デバッグ用の設定画面: ログのアップロードを有効/無効にする。
 */
public class Preferences extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        CheckBox upload = new CheckBox(this);
        upload.setText("Upload logs");
        upload.setChecked(CameraLogger.isUploadEnabled());
        upload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                CameraLogger.setUploadEnabled(isChecked);
            }
        });
        layout.addView(upload);

        setContentView(layout);
    }
}
