/*
 * Holds the retry policy and timing that WebApiRequester's RequestTask drives for one request:
 * beginAttempt and markEnd bracket each attempt, retry stores the request, asks shouldRetry and
 * optionally sleeps for the delay, and the requester sets the aborted flag to stop further
 * attempts. The base shouldRetry always returns false, so a plain instance never retries and
 * subclasses supply the decision, with setDelay choosing the pause between attempts.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.text.format.Time;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;

/**
 * 送信リトライ基本クラス
 */
public class WebApiRetryBase {

    /** リクエスト情報 */
    protected HttpRequest request;

    /** 再試行までの待機時間(ミリ秒) */
    private long delay = 0L;
    /** 中止フラグ */
    private boolean aborted;

    /**
     * リクエスト待機時間のセット
     *
     * @param delay
     *            待機時間（ミリ秒）
     */
    protected void setDelay(long delay) {
        this.delay = delay;
    }

    private boolean retried = false;

    /** Request送信開始時間 */
    private Time startTime = new Time();

    /** Request送信終了時間 */
    private Time endTime = new Time();

    /**
     * 送信開始を記録する
     */
    public void markStart() {
        startTime.setToNow();
        // Copying start into end makes getExecutionTime read 0 until markEnd runs.
        endTime.set(startTime);
    }

    public void beginAttempt() {
        markStart();
        startTime.setToNow();
    }

    /**
     * 送信終了を記録する
     */
    public void markEnd() {
        this.endTime.setToNow();
        CameraLogger.logTrace("[WebApiRetryBase]Execute time is "
                               + getExecutionTime() + " millisecond");
    }

    /**
     * 送信時間の差分を返す
     *
     * @return 送信実行時間(ミリ秒) 記録時間がない場合は-1を返す
     */
    public long getExecutionTime() {
        // Both fields are set at construction, so this gives end minus start; Time keeps whole
        // seconds, so an attempt from 12:00:01 to 12:00:03 reports 2000 even if it took 1.4
        // seconds.
        long ret = -1;
        if (endTime != null && startTime != null) {
            ret = this.endTime.toMillis(false) - this.startTime.toMillis(false);
        }
        return ret;
    }

    /**
     * 再試行の実装
     *
     * @return 再試行を行う場合はtrue、行わない場合はfalse
     */
    protected boolean shouldRetry() {
        // Subclasses override this and can read the request field, which retry sets just before
        // calling it.
        return false;
    }

    /**
     * Http処理が失敗した場合は再度Http処理を行うか判定する
     *
     * @return 再試行すべき場合は true。そうでない場合はfalse
     */
    public boolean retry(HttpRequest request, boolean isWait) {
        CameraLogger.logTrace("isRetry() isWait = " + isWait);
        this.request = request;
        boolean ret = shouldRetry();

        if (ret) {
            CameraLogger.logInfo("[WebApiRetryBase]" +
                    "Start retry. RequestCode:" + request.getRequestCode() +
                    " TryCount:" + request.getAttemptCount()+
                    " DelayedTime:" + getDelay());

            if (isWait) {
                try {
                    // An interrupted sleep is only logged, so retry still returns true and the
                    // next attempt starts at once.
                    doWait2();
                } catch (InterruptedException e) {
                    CameraLogger.logTrace("doWait() was interrupted.");
                }
            }

        }
        return ret;
    }

    /**
     * リクエストの待機処理
     *
     * @throws InterruptedException
     *             待機処理キャンセル時
     */
    public void doWait2() throws InterruptedException {
        // A delay of 0, the default, skips sleeping.
        if (getDelay() != 0) {
            Thread.sleep(getDelay());
        }
    }

    public long getDelay() {
        return this.delay;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }
}
