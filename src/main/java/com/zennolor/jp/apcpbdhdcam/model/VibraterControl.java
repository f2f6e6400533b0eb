/*
 * Vibrates the device for button presses and incoming rings, following the user's system settings.
 * Ring vibration is a loop on a static Handler: each message schedules the next one after duration
 * plus interval and then vibrates for the duration, until stopRingVibrator removes the pending
 * message and cancels the vibrator. The Vibrator, Handler and timing fields are static, so all
 * instances share one ring loop.
 */
package com.zennolor.jp.apcpbdhdcam.model;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;

/**
 * バイブレータの動作を制御するクラス
 */
public class VibraterControl {
    /**
     * Taken from MyApplication when the class loads, so the application instance must already
     * exist.
     */
    private static Vibrator mVibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    private Context mContext;
    /**
     * Built without a Looper argument, so it uses the Looper of the thread that first loads this
     * class; that thread must have one.
     */
    private static Handler mHandler = new MyHandler();

    private static final int MESSAGE_VIB_TIMEOUT = 0;
    private static final int VIB_RING_DURATION = 1000;
    private static final int VIB_RING_INTERVAL = 1000;

    private static int mDuration;     //振動時間
    private static int mInterval;     //休止時間

    public VibraterControl(Context context) {
        mContext = context;
    }

    /**
     * ボタンの振動かどうかを返す
     */
    private boolean isButtonVibrator() {
        try {
            // Reads the system haptic feedback setting; a missing setting counts as off.
            int settingValue = Settings.System.getInt(mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED);
            return settingValue != 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 着信の振動かどうかを返す.<br>
     * Android4.1 以降の場合は「着信時」もバイブレーションの項目も考慮された振動判定になる。<br>
     * Android4.1 より前の場合は「着信時」もバイブレーションの項目を考慮しない。<br>
     */
    private boolean isRingVibrator() {
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
        } else {
            int ringerMode = audioManager.getRingerMode();
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    return true;
                case AudioManager.RINGER_MODE_SILENT:
                    return false;
                case AudioManager.RINGER_MODE_NORMAL: {
                    // In normal ringer mode the vibrate_when_ringing system setting decides, read
                    // with 0 as its default, so an absent value means no vibration.
                    int vibrateWhenRinging = Settings.System.getInt(mContext.getContentResolver(), "vibrate_when_ringing", 0);
                    return vibrateWhenRinging != 0;
                }
                default:
                    return false;
            }
        }
    }

    /**
     * 振動時間を設定する。<br>
     *
     * @param duration 振動時間
     */
    static void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * 振動の一時停止時間を設定する。<br>
     *
     * @param interval 休止
     */
    static void setInterval(int interval) {
        mInterval = interval;
    }

    public void startButtonVibrator() {
        if (isButtonVibrator()) {
            mVibrator.vibrate(80);
        }
    }

    /**
     * 着信の振動を開始する
     */
    public void startRingVibrator() {
        if (!isRingVibrator()) return;
        // Stopping first removes any pending message, so two calls never run two loops at once.
        stopRingVibrator();
        //timerを使用して振動させる
        setDuration(VIB_RING_DURATION);
        setInterval(VIB_RING_INTERVAL);
        mHandler.sendEmptyMessage(MESSAGE_VIB_TIMEOUT);
    }

    /**
     * 着信の振動を終了する
     */
    public void stopRingVibrator() {
        mHandler.removeMessages(MESSAGE_VIB_TIMEOUT);
        mVibrator.cancel();
        setDuration(0);
        setInterval(0);
    }

    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With 1000 ms on and 1000 ms off, each message vibrates for 1 s and the next one
            // arrives 2 s later, leaving a 1 s pause between pulses.
            mHandler.sendEmptyMessageDelayed(MESSAGE_VIB_TIMEOUT, mDuration + mInterval);
            mVibrator.vibrate(mDuration);
        }
    }
}
