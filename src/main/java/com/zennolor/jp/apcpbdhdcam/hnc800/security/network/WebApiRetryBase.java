/*
 * Base retry policy driven by WebApiClient's request loop: it times each attempt, holds a finished
 * flag the client sets on interruption, and decides through shouldRetry whether another attempt
 * follows, sleeping delay milliseconds first when asked. The base shouldRetry always returns
 * false, so retries happen only in subclasses that override it.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import android.text.format.Time;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class WebApiRetryBase {
    protected HttpRequest request;
    private long delay = 0;
    private boolean waiting = false;
    private boolean finished;
    private Time startTime = new Time();
    private Time endTime = new Time();

    protected void setDelay(long dly) {
        delay = dly;
    }

    public void setWaiting(boolean wt) {
        waiting = wt;
    }

    /**
     * Subclasses can read the protected request field, which runRetry assigns just before calling
     * this.
     */
    protected boolean shouldRetry() {
        return false;
    }

    public boolean runRetry(HttpRequest request, boolean isWait) {
        CameraLogger.logTrace("isRetry() isWait = " + isWait);
        this.request = request;

        boolean isRetry = shouldRetry();
        if (isRetry) {
            CameraLogger.logInfo("[WebApiRetryBase]Start retry. RequestCode:" + request.getRequestCode() + " TryCount:" + request.getAttemptCount()
                    + " DelayedTime:" + getDelay());
            if (isWait) {
                try {
                    waitDelay();
                } catch (InterruptedException e) {
                    CameraLogger.logTrace("doWait() was interrupted.");
                }
            }
        }
        return isRetry;
    }

    public void setFinished(boolean f) {
        finished = f;
    }

    public void waitDelay() throws InterruptedException {
        if (getDelay() != 0L) {
            Thread.sleep(getDelay());
        }
    }

    public long getDelay() {
        return delay;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void markStart() {
        startTime.setToNow();
        endTime.set(startTime);
    }

    /**
     * markStart copies the start time into the end time, so getExecutionTime reports 0 until end()
     * runs.
     */
    public void begin() {
        markStart();
        startTime.setToNow();
    }

    public void end() {
        endTime.setToNow();
        CameraLogger.logTrace("[WebApiRetryBase]Execute time is " + getExecutionTime() + " millisecond");
    }

    /**
     * Time stores whole seconds, so the result is a multiple of 1000; an attempt spanning 12:00:01
     * to 12:00:03 reports 2000.
     */
    public long getExecutionTime() {
        long value = -1;
        if (!(null == endTime || null == startTime)) {
            value = endTime.toMillis(false) - startTime.toMillis(false);
        }
        return value;
    }

    /**
     * @return whether the request was marked as finished
     */
    public boolean isFinished() {
        return finished;
    }
}
