/*
 * Runs the thermostat authorization login in the shared web screen and reports the outcome to the
 * caller through the activity result. onCreate colours the action bar by device type, then loads
 * the authorization URL from the API singleton and shows the progress bar. Each navigation is
 * passed to that singleton's parser. Once the parser accepts a URL, the screen closes with result
 * 1 if a code was stored and 0 otherwise; the back key closes it with result 2.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.oauth;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.TelephoneStateHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.HoneywellApi;

/**
 * サーモスタットOAuth画面
 */
public class ThermostatOAuthActivity extends OAuthWebActivity {

    @Override
    protected void onWebError(int errorCode, String description, String failingUrl) {
        super.onWebError(errorCode, description, failingUrl);
        // A load error blanks the page instead of leaving the error page on screen.
        recordUserInteraction();
    }

    @Override
    protected boolean shouldOverrideUrl(String url) {
        CameraLogger.logTrace("[WebAPI] url=" + url);
        HoneywellApi honeywellApi = HoneywellApi.getInstance();
        if (honeywellApi.parseAuthorizationCode(url)) {
            // The result is set here, before the base client calls finish, so the caller receives
            // 1 or 0 for this path.
            setResult(honeywellApi.hasAuthorizationCode()? 1 : 0);
            // 終了
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Titleとテキストカラーを決定
        setActionBarTitle(R.string.thermostat);
        int titleTextColor = getResources().getColor(R.color.hmdect_text_setup);
        //テレフォンステート取得
        final TelephoneStateHandler telephoneState = homeNavigator.getTelephoneState();
        // Any device type other than the two smart control types and the plug keeps the default
        // setup colour.
        switch(telephoneState.getDeviceType()) {
            case SMART_CONTROL:
            case SMART_CONTROL_MULTI_TRIGGER:
                titleTextColor = getResources().getColor(R.color.hmdect_text_smart_control);
                break;
            case SMART_PLUG:
                titleTextColor = getResources().getColor(R.color.hmdect_text_plug);
                break;
            default:
                break;
        }
        // テキストカラーをセット
        setActionBarTitleColor(titleTextColor);

        // 認証URLを呼び出す
        HoneywellApi honeywellApi = HoneywellApi.getInstance();
        WebPageError.loadUrl(honeywellApi.getAuthorizationUrl());
        showProgress();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Result 2 marks a login left with the back key, which the caller can tell apart
                // from 0 and 1.
                setResult(2);
                finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

}
