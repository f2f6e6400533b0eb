package com.zennolor.jp.apcpbdhdcam.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.RING_PATTERN;
import com.zennolor.jp.apcpbdhdcam.model.TONE_TYPE;

/**
 * デバッグ用: 通話品質アラームの有効/無効を切り替え、アラーム音を試しに鳴らす。
 */
public class VoiceQualityAlarmSettings extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final ModelInterface model = ModelInterface.getInstance();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        CheckBox enabled = new CheckBox(this);
        enabled.setText("Voice quality alarm");
        enabled.setChecked(model.isVoiceQualityAlarm());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                model.setVoiceQualityAlarm(isChecked);
            }
        });
        layout.addView(enabled);

        Button play = new Button(this);
        play.setText("Play alarm");
        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                model.playTone(TONE_TYPE.VOICE_QUALITY_ALARM, null, RING_PATTERN.NORMAL);
            }
        });
        layout.addView(play);

        Button stop = new Button(this);
        stop.setText("Stop");
        stop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                model.stopTone();
            }
        });
        layout.addView(stop);

        setContentView(layout);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ModelInterface.getInstance().stopTone();
    }
}
