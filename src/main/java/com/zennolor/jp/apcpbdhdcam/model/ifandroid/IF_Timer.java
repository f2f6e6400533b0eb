/*
 * Delivers the end of a delay or a repeating period to an IF_TimerListener on a background handler
 * thread. A java.util.Timer fires a TimerTask, which posts to a Handler on the static
 * HandlerThread, and that thread calls sendEndTimer(type, true). Every instance shares that one
 * thread, which the first constructor starts. timerStart replaces any running timer, and timerStop
 * cancels it.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifandroid;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Androidのタイマーインターフェース実装場所
 */
public class IF_Timer {
    private static boolean mHandlerThreadStarted;
    private static HandlerThread mHandlerThread = new HandlerThread("timerThread");

    private IF_TimerListener mListener;
    private Timer mTimer = null;
    private Handler mHandler = null;
    private Looper mLooper = null;
    private TimerTask mTimerTask = null;
    private TIMER_TYPE mType;
    private long mDelay;
    private long mPeriod;


    public IF_Timer(TIMER_TYPE type, long delay, long period) {
        mType = type;
        mDelay = delay;
        mPeriod = period;

        // A HandlerThread can be started only once, so this flag ensures only the first IF_Timer
        // starts the shared thread.
        if (!mHandlerThreadStarted) {
            mHandlerThread.start();
            setHandlerThreadStarted(true);
        }
    }
    static void setHandlerThreadStarted(boolean started) {
        mHandlerThreadStarted = started;
    }

    /**
     * Timerをスタートさせる
     *
     * @param listener 終了を通知するリスナ
     */
    public synchronized void timerStart(IF_TimerListener listener) {
        mListener = listener;
        // Calling start again replaces the previous timer rather than running two at once.
        if (mTimer != null) {
            timerStop();
        }
        mTimer = new Timer();
        // getLooper waits until the handler thread has prepared its Looper.
        mLooper = mHandlerThread.getLooper();
        mHandler = new Handler(mLooper);

        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                // This moves the callback off the Timer's own thread, so listeners always run on
                // the shared handler thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.sendEndTimer(mType, true);
                        }
                    }
                });

            }

        };

        // A one-shot fires once after mDelay ms. Otherwise, with delay 0 and period 1000, it fires
        // at 0, 1000, 2000 ms and so on.
        if (mType.is1Shot()) {
            mTimer.schedule(mTimerTask, mDelay);
        } else {
            mTimer.schedule(mTimerTask, mDelay, mPeriod);
        }

        Log.d(getClass().getSimpleName(), "Start Timer:" + mType);
    }

    /**
     * Timerをストップさせる
     */
    public synchronized void timerStop() {
        // Stopping when nothing is scheduled does nothing.
        if (mTimer == null) {
            return;
        }

        // cancel ends all future runs, and purge drops the cancelled task from the timer's queue.
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
        mHandler = null;

        mTimerTask.cancel();
        mTimerTask = null;
        Log.d(getClass().getSimpleName(), "Stop Timer:" + mType);
    }
}
