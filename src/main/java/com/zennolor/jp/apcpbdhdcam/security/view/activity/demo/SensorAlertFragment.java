/*
 * Shows the demo's sensor alert screen: a red window-open image, a device label and a stop button,
 * with an alarm sound played through SoundPool on the alarm stream. loadSound, called from
 * onViewCreated, records the current alarm volume and creates a one-stream pool whose
 * load-complete listener calls playAlertSound when a load succeeds. The stop button releases the
 * sound and hands control to DEMO_MENU. onPause also releases it, and the soundReleased flag keeps
 * the pool from being released twice.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.DemoActivity.DemoAction;

public class SensorAlertFragment extends DemoFragment implements View.OnClickListener {
    private TextView deviceText;
    private ImageView alertImage;
    private TextView entryDelayText;
    private TextView stopButton;

    private SoundPool soundPool;
    private int alertSoundId;
    /**
     * Alarm stream volume read in loadSound; playAlertSound passes it as both the left and right
     * volume.
     */
    private int previousVolume = 0;
    /**
     * Reset to false in onCreate and set by releaseSound.
     */
    protected boolean soundReleased;

    public static SensorAlertFragment newInstance(int mode) {
        SensorAlertFragment frag = new SensorAlertFragment();
        Bundle args = new Bundle();
        args.putInt("MODE_SELECT", mode);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Plays only when the ringer mode is normal, so silent and vibrate modes suppress the alarm;
     * priority 0, no looping, normal rate.
     */
    private void playAlertSound() {
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        CameraLogger.logDebug("RingerMode:"+audioManager.getRingerMode());
        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
            soundPool.play(alertSoundId, previousVolume, previousVolume, 0, 0, 1.0f);
        }
    }

    @Override
    public DemoAction getNextAction() {
        return DemoAction.DEMO_HOME;
    }

    /**
     * Must run before any sound is played or released, because it creates soundPool.
     */
    protected void loadSound() {
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // Status 0 is SoundPool's success code, so a failed load plays nothing.
                if (status == 0) {
                    playAlertSound();
                }
            }
        });
    }

    /**
     * Both the stop button and onPause call this, so the flag ensures the pool is released once;
     * requires loadSound to have run.
     */
    protected void releaseSound() {
        if (soundReleased) {
            return;
        }

        soundPool.release();
        soundReleased = true;
    }

    /**
     * Requires the arguments set by newInstance; getInt on null arguments throws.
     */
    @Override
    public void onAttach(Activity arg0) {
        super.onAttach(arg0);
        Bundle bundle = getArguments();
        demoMode = bundle.getInt("MODE_SELECT");
    }

    @Override
    public void onClick(View v) {
        if (!isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.stopButton:
                // Switches the button to its pressed look before leaving the screen.
                stopButton.setBackgroundResource(R.drawable.bt_green_act);
                stopButton.setTextColor(this.getResources().getColor(R.color.hmdect_pure_white));
                releaseSound();
                activity.handleAction(DemoAction.DEMO_MENU);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance starts with its sound not yet released.
        soundReleased = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sensor_alert, container, false);

        deviceText = (TextView) view.findViewById(R.id.TextViewDevice);
        alertImage = (ImageView) view.findViewById(R.id.ImageViewAlert);
        entryDelayText = (TextView) view.findViewById(R.id.TextViewEntryDelay);
        stopButton = (TextView) view.findViewById(R.id.stopButton);

        // The entry-delay text is hidden, so only the open-window alert image shows.
        alertImage.setImageResource(R.drawable.sa_window_open_red);
        entryDelayText.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseSound();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stopButton.setOnClickListener(this);

        String device = getString(R.string.location_name_5)+" : "+getString(R.string.setting_window)+" 1";
        deviceText.setText(device);
        // The sound loads after the views are filled in, so the screen is complete when the alarm
        // starts.
        loadSound();
    }
}
