/*
 * Shows a linking progress screen during camera setup that the Back key cannot leave. onCreate
 * marks linking as started and starts the model's hub-registration timer one second later. It also
 * advances the progress bar by one every 4.8 seconds up to 100, so a full bar takes 480 seconds.
 * verifyLink checks the bar on the handler's thread and moves to the security top screen only once
 * the bar has reached 100. onDestroy stops the model timer if it is still running.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.Timer;
import java.util.TimerTask;

public class SettingCameraLinkingActivity extends SettingActivity {

    private ProgressBar progressBar;
    private Timer progressTimer;
    private int progressValue;

    private void onProgressComplete() {
        // A verifyLink call before the bar is full does nothing, e.g. at progress 60 the screen
        // simply stays.
        if (progressBar.getProgress() >= 100) {
            appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
        }
    }

    /**
     * Posted with a one-second delay from onCreate; onDestroy stops this timer if it is still
     * running when the screen goes away.
     */
    private final Runnable hubRegistrationStarter = new Runnable() {
        @Override
        public void run() {
            ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_REGISTRATED_TO_HUB);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSetupTitle();

        setActionBarTitle(R.string.hdcam_hd_camera_setup);

        setContentView(R.layout.hdcameras_base_unit_search_add);

        ((ImageView) findViewById(R.id.imageProgress3)).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.imageProgress6)).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.tv_first_register_linking_this)).setText(R.string.hdcam_first_register_linking_this);
        ((TextView) findViewById(R.id.tv_add_phone_comment)).setText(R.string.hdcam_add_hub_comment);

        this.progressBar = ((ProgressBar) findViewById(R.id.progressBarScan));

        // Returns before any linking work if the activity is already finishing, so no timer starts
        // and the linking flag is not set.
        if (this.isFinishing()) {
            return;
        }

        appController.hideOnMainThread();
        appSettings.setLinkingStarted(true);
        new Handler().postDelayed(hubRegistrationStarter, 1000);

        this.progressValue = 0;
        // The daemon Timer thread only posts to handler; progressValue and the bar are changed
        // only on the handler's thread.
        this.progressTimer = new Timer(true);
        this.progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressValue++;
                        progressBar.setProgress(progressValue);
                        // Cancelling at 100 stops further ticks, so the bar never goes past 100.
                        if (progressValue >= 100) {
                            progressTimer.cancel();
                        }
                    }
                });
            }
        }, 4800, 4800);
    }

    @Override
    public void onDestroy() {
        if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_REGISTRATED_TO_HUB)) {
            modelInterface.stopTimer(TIMER_TYPE.HDCAM_REGISTRATED_TO_HUB);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up, so the user cannot back out of linking
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void verifyLink() {
        // Posted to handler so the progress check and navigation run on the same thread that
        // updates the bar.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressComplete();
            }
        });
    }
}
