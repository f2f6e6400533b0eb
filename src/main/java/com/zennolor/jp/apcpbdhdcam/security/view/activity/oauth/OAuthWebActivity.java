/*
 * Provides a base screen that hosts an in-app browser for an authorization flow. onCreate inflates
 * the layout, attaches OAuthWebClient, enables JavaScript and removes all cookies, so each login
 * starts without an earlier session. Subclasses load the first page and hook in through two
 * overridable methods: onWebError receives load failures, and shouldOverrideUrl inspects each
 * navigation, where a true result closes the activity. Subclasses show the progress bar, and the
 * client hides it whenever a page finishes loading. Both views are assigned in onCreate, so the
 * helpers that touch them must run only after it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.oauth;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;

/**
 * 認証系WebViewActivity基底クラス
 */
public abstract class OAuthWebActivity extends HdcamConnectBaseActivity {

    /**
     * Assigned in onCreate to the main web view; recordUserInteraction and subclasses load pages
     * into it.
     */
    protected WebView WebPageError;
    protected ProgressBar progressBar;

    /**
     *  終了処理
     */
    protected void recordUserInteraction() {
        // 空白のページを読み込んで表示を消す
        WebPageError.stopLoading();
        // Loading an empty document replaces whatever error or partial page was on screen.
        // stopLoading runs first to cancel the pending load, so that load cannot replace the blank
        // page afterwards.
        WebPageError.loadData("<html><head></head><body></body></html>", "text/html", null);
    }

    /**
     * OAuth用のWebViewClient
     */
    class OAuthWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished load hides the progress bar, including the blank page loaded by
            // recordUserInteraction.
            hideProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            CameraLogger.logTrace("[WebAPI] onReceivedError errorCode=" + errorCode + " description=" + description);
            // The base onWebError does nothing, so an error only has an effect when a subclass
            // overrides it.
            onWebError(errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CameraLogger.logTrace("[WebAPI] shouldOverrideUrlLoading url=" + url);
            // When the subclass hook claims the URL, the activity finishes, and returning true
            // keeps the view from navigating there. Otherwise the default handling lets the page
            // load.
            if (shouldOverrideUrl(url)) {
                // 終了
                finish();
                return true;
            }
            // そのまま遷移
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * WebViewエラー通知
     */
    protected void onWebError(int errorCode, String description, String failingUrl) {
    }

    /**
     * URLフック
     * @return 終了の場合はtrue
     */
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    /**
     * プログレスの表示
     */
    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oauth_activity);
        WebPageError = (WebView)findViewById(R.id.webview_main);
        WebPageError.setWebViewClient(new OAuthWebClient());
        WebPageError.getSettings().setJavaScriptEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        progressBar = (ProgressBar)findViewById(R.id.progress_main);
    }

    /**
     * プログレス非表示
     */
    protected void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void verifyLink() {
    }

}
