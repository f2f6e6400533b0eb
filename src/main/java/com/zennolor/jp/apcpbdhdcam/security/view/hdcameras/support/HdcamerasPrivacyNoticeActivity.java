/*
 * Shows the privacy notice web page in a WebView and decides where to go when the user leaves it.
 * When the screen is created, it records whether it was reached from the support screen, meaning
 * ViewManager's state was HDCAMERAS_SUPPORT. From support, OK asks the controller to navigate to
 * its current state. Otherwise, OK restarts at the startup activity and finishes this one. The
 * back key and leaving the app check the ViewManager state again instead of using the stored flag.
 * The dialog button handler stores the log-upload choice before doing the same restart.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * Privacy notice screen.
 */
public class HdcamerasPrivacyNoticeActivity extends HdcamConnectBaseActivity implements DialogInterface.OnClickListener {
    private WebView privacyWebView;
    private Button okButton;
    /**
     * Decided once in onCreate and read only by the OK button's listener.
     */
    private boolean isSupportScreen = false;

    /**
     *  WebViewClient class definition to start web page browsing in WebView.
     */
    public class PrivacyWebViewClient extends WebViewClient {
        public PrivacyWebViewClient() {
            setSelection(-1, -1);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            refreshAll();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            v.loadUrl(url);
            return true;
        }
    }

    /**
     * Configures the WebView and loads the privacy notice page.
     */
    private void startOutsideHouseConnect() {

        // JavaScript enabled
        privacyWebView.getSettings().setJavaScriptEnabled(true);
        // Use cache
        privacyWebView.getSettings().setAppCacheEnabled(true);
        // Lets the WebView keep form data entered on the notice pages.
        privacyWebView.getSettings().setSaveFormData(true);
        // Plug-in enabled
        privacyWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Allows media on the page to play without a user tap.
        privacyWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // File access enabled
        privacyWebView.getSettings().setAllowFileAccess(true);

        // The client is attached before loadUrl so that the first page's onPageFinished already
        // reaches refreshAll.
        privacyWebView.setWebViewClient(new PrivacyWebViewClient());
        privacyWebView.loadUrl(getResources().getString(R.string.hdcameras_privacy_notice_url));
    }

    @Override
    public void verifyLink() {

    }

    /**
     * Returns to the start-up screen.
     */
    protected void recordUserInteraction() {
        // Starts the startup activity by its class name with the clear-top and clear-task flags
        // set. Both callers call finish() right after this.
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), "com.zennolor.jp.apcpbdhdcam.security.view.startup.StartUpBlankActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Log upload is turned on only for the positive button; a negative or neutral press turns
        // it off. In either case, the dialog is marked to be shown again.
        LogUploadHelper.instance().setLogUploadMode(which == DialogInterface.BUTTON_POSITIVE);
        LogUploadHelper.instance().setRedisplayDialog(true);
        recordUserInteraction();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Above API 22 the status bar is drawn transparent with dark icons. On 5.1 and below, the
        // translucent flag is only cleared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){ // > 5.1
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else{
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.hdcameras_privacy_notice);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.PRIVACY_NOTICE);

        // Read only here, so a later state change does not alter the OK button's behaviour.
        if( ViewManager.getInstance().getCurrentState() == ScreenId.HDCAMERAS_SUPPORT){
            isSupportScreen = true;
        }

        privacyWebView = (WebView)findViewById(R.id.wv_privacy_notice);
        startOutsideHouseConnect();
        okButton = (Button)findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CameraLogger.logTrace("mIsSupportScreen = " + isSupportScreen);
                if( !isSupportScreen ) {
                    recordUserInteraction();
                    finish();
                }else{
                    // This branch does not finish the activity; leaving is left to the
                    // controller's navigation.
                    appController.navigateTo(appController.getCurrentState());
                }

            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("onKeyUp.");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CameraLogger.logTrace("KEYCODE_BACK.");
            if (ViewManager.getInstance().getCurrentState() == ScreenId.HDCAMERAS_SUPPORT) {
                appController.navigateTo(appController.getCurrentState());
            } else {
                finish();
            }
        }
        // Returns false for every key, including back, so the event is never reported as handled.
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        // Outside the support flow the notice closes when the user leaves the app; inside it, only
        // the default handling runs.
        if (ViewManager.getInstance().getCurrentState() != ScreenId.HDCAMERAS_SUPPORT) {
            finish();
        } else {
            super.onUserLeaveHint();
        }
    }
}
