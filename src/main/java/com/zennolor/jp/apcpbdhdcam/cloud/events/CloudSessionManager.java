/*
 * Keeps the WebView cookies for the cloud host and relays finished HTTP requests to listeners.
 * applyCookies replaces all stored cookies with three signed-access cookies taken from the
 * credentials and remembers the cookie string read back. sendRequest passes requests to a
 * WebApiManager, which calls onResponse once a request has finished, and onResponse forwards it to
 * every registered ResultListener. RetryPolicy, obtained from each request, decides from its
 * response code whether to try again and how long to wait.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.events;

import android.text.format.Time;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * cloud用のセッション管理
 * Cookieの設定を担当
 */
public class CloudSessionManager implements WebApiManager.ApiCallback {

    /** singleton instance */
    private static CloudSessionManager instance;
    /**
     * Kept in registration order; addListener skips any listener equal to one already present, and
     * onResponse calls each in turn.
     */
    private List<ResultListener> listeners = new ArrayList<>();
    private WebApiManager webApiManager;
    /**
     * Cookie string read back by the last applyCookies call with credentials; starts empty and is
     * returned unchanged when credentials are null.
     */
    private String lastCookie = "";

    public CloudSessionManager(){
        // webApi管理クラス生成
        webApiManager = new WebApiManager();
        // Apiコールバック設定
        webApiManager.setCallback(this);
    }

    /**
     * 自身のインスタンスを返す（無ければ生成する）
     *
     * @return this class instance
     */
    public static synchronized CloudSessionManager getInstance() {
        if (instance == null) {
            instance = new CloudSessionManager();
        }
        return instance;
    }

    /**
     * クッキーの設定
     */
    public String applyCookies(String url, RecordItem.Credentials credentials, WebView asyncWebView){
        // URI.create throws IllegalArgumentException for a malformed url, and nothing here catches
        // it.
        URI uri = null;
        uri = URI.create(url);
        String host = uri.getHost();
        CameraLogger.logTrace("host : " + host);

        if (credentials != null) {
            CookieSyncManager.createInstance(ModelInterface.getInstance().getAppContext());
            CookieManager manager = CookieManager.getInstance();

            CameraLogger.logTrace("get Cookie : " + (manager.getCookie(host) != null ? "<redacted>" : null));
            String cookies = manager.getCookie(url);
            // This comparison only logs; the cookies below are cleared and rewritten whether or
            // not they match.
            if ( cookies != null && lastCookie != null && !lastCookie.isEmpty()) {
                CameraLogger.logTrace("cookies : <redacted>");
                if (cookies.equals(lastCookie) ) {
                    CameraLogger.logTrace("Cookie is already set.");
                }
            }

            manager.setAcceptCookie(true);
            // removeAllCookie clears cookies for every host, not only this one.
            manager.removeAllCookie();

            // Each cookie is set on the bare host name, carrying the key-pair id, signature and
            // policy from the credentials respectively.
            manager.setCookie(host, "CloudFront-Key-Pair-Id=" + credentials.getKeyPairId() + ";");
            manager.setCookie(host, "CloudFront-Signature=" + credentials.getSignature() + ";");
            manager.setCookie(host, "CloudFront-Policy=" + credentials.getPolicy() + ";");
            // Third-party cookies for the given WebView are enabled only on API 21 and later,
            // where this method exists.
            if (asyncWebView != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    manager.setAcceptThirdPartyCookies(asyncWebView, true);
                }
            }

            lastCookie = manager.getCookie(host);
            CameraLogger.logTrace("set Cookie : " + (lastCookie != null ? "<redacted>" : null));

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            }
        }

        return lastCookie;
    }

    @Override
    public void onResponse(HttpRequest httpRequest) {
        // Called by WebApiManager on the thread that ran the request, which is its executor thread
        // because sendRequest here always queues.
        for(ResultListener listener: listeners){
            listener.onResult(httpRequest);
        }
    }

    public void addListener(ResultListener listener){
        boolean existing=false;
        for(ResultListener l : listeners){
            if(l.equals(listener)){
                //already exist
                existing=true;
                break;
            }
        }
        if(!existing){
            //add
            listeners.add(listener);
        }
    }

    /**
     * Queues the request; false means the executor rejected it, otherwise the result arrives later
     * through onResponse.
     */
    public boolean sendRequest(HttpRequest request){
        return webApiManager.sendRequest(request);
    }


    public void shutdown(){
        webApiManager.shutdown();
    }

    /**
     * Retry情報のPositiveリスト: 500ms*4, 1000ms*2, 2000ms*1, 4000ms*1で最大9回チャレンジする
     */
    public static class RetryPolicy{

        /**
         * Indexed by retry count minus one: after attempt 1 the wait is 500 ms, after attempt 5 it
         * is 1000 ms, after attempt 8 it is 4000 ms. At count 9 checkRetry stops first, so eight
         * entries cover every retry and the waits total 10000 ms at most.
         */
        private final static int[] retryDelays =
                    {
                        500, 500, 500, 500,
                        1000, 1000,
                        2000,
                        4000,
                    };

        private HttpRequest request;
        private long delay;
        private boolean stopped;
        /**
         * Time keeps whole seconds, so elapsed times measured with these fields are multiples of
         * 1000 ms.
         */
        private Time startTime;
        private Time endTime;

        public RetryPolicy(){
            super();
            this.delay = 0;
            this.startTime = new Time();
            this.endTime = new Time();
        }

        /**
         * リトライチェック
         */
        private boolean checkRetry(){

            // レスポンスコードは該当するか？
            if (!isRetryableResponse()) { return false; }

            // 既に上限回数に達していないかをチェック
            if (request.getRetryCount() >= 9) {
                // Nine attempts is the cap; the retry count is at least 1 on every call because
                // execute increments it before each attempt, so the delay index below runs from 0
                // to 7.
                CameraLogger.logWarn("[CloudWebApiRetry]Reached the upper limit." +
                                " RequestCode:" + request.getRequestId() +
                                " TryCount:" + request.getRetryCount());
                return false;
            }

            // リトライ間隔設定
            setDelay(retryDelays[request.getRetryCount() - 1]);
            return true;
        }

        /**
         * レスポンスコードのチェック
         */
        private boolean isRetryableResponse() {
            CameraLogger.logTrace("[CloudWebApiRetry]isRetryByResponseCode() ResponseCode:" + request.getResponseCode());

            String message = null;

            // Codes -1 and -4 to -7 are local failures set by WebApiManager: no valid status read,
            // connection not opened, illegal state, timeout, failed or interrupted write. -2 (bad
            // URL), -3 (bad method) and every real HTTP status go to default and are never
            // retried.
            switch ( request.getResponseCode() ) {
                case -1:
                case -4: // WifiNotFound
                case -5: // IllegalState
                case -6: // ConnectionTimeout
                case -7: // 通信失敗
                    return true;
                case -8: // Ifnot No Body
                    // -8 means reading the response failed; it is retried only when no body was
                    // stored, as readErrorStream may have saved an error body.
                    byte[] responseBody = request.getResponseBody();
                    if(responseBody!=null && responseBody.length>0) {
                        message = "[CloudWebApiRetry]Body data is found. Not retry.";
                        CameraLogger.logTrace(message);
                        return false;
                    }else {
                        return true;
                    }
                default:
                    message = "[CloudWebApiRetry]Excluded retry response code." +
                                  " ResponseCode:" + request.getResponseCode() +
                                  " RequestCode:"  + request.getRequestId();
                    CameraLogger.logTrace(message);
                    return false;
            }
        }

        public long getDelay() {
            return delay;
        }
        protected void setDelay(long delay) {
            this.delay = delay;
        }
        public void setStopped(boolean stopped) { this.stopped = stopped; }
        public boolean isStopped(){ return stopped; }

        /**
         * リトライ
         */
        public boolean retryRequest(HttpRequest request, boolean isWait) {
            CameraLogger.logTrace("isRetry() isWait = " + isWait);
            // The request is kept for checkRetry, which sets the delay; with isWait the calling
            // thread sleeps it here, and an interrupt during the sleep returns false so no further
            // attempt is made.
            this.request = request;

            // リトライチェック
            boolean retryFlg = checkRetry();

            if (retryFlg) {
                CameraLogger.logInfo("[CloudWebApiRetry]Start retry." +
                                " RequestCode:" + request.getRequestId() +
                                " TryCount:" + request.getRetryCount() +
                                " DelayedTime:" + getDelay());
                if(isWait) {
                    try {
                        // リトライ間隔待機
                        waitForDelay();
                    } catch (InterruptedException e) {
                        CameraLogger.logTrace("doWait() was interrupted.");
                        return false;
                    }
                }

            }
            return retryFlg;
        }

        public void waitForDelay() throws InterruptedException {
             if ( getDelay()!= 0 ) {
                 Thread.sleep(getDelay());
             }
        }

        public void resetTimer(){
            startTime.setToNow();
            endTime.set(startTime);
        }
        /**
         * Start is taken again after resetTimer set both fields, so until stopTimer the end lies
         * at or before the start.
         */
        public void startTimer(){
            //reset
            resetTimer();
            //start
            startTime.setToNow();
        }
        public void stopTimer(){
            endTime.setToNow();
            CameraLogger.logTrace("[CloudWebApiRetry]Execute time is " + getElapsedMillis() + " millisecond");
        }

        public long getElapsedMillis(){
            if(endTime==null || startTime==null){
                return -1;
            }else {
                return endTime.toMillis(false) - startTime.toMillis(false);
            }
        }
    }
}
