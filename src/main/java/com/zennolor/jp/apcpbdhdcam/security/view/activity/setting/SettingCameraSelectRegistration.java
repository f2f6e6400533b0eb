/*
 * Screen that lets the user pick one of two ways to register a camera. Tapping either row opens a
 * confirmation dialog with request code 1 or 2, and applyTransitionParams switches on that code
 * when a dialog button is pressed. Code 1 posts START_SETTING_HDCAM_INTEGRATE, but only after a
 * connectivity check passes. Code 2 sets registration type 3 and posts INITIAL_HDCAM. Only the
 * neutral button acts in either case.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionParams;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager.TransitionRequest;

/**
 * カメラの登録方法を選択する画面
 */
public  class SettingCameraSelectRegistration extends SettingActivity implements View.OnClickListener {

    /**
     * Returns false and shows an OK-only error dialog when isConnected() reports no connection.
     * Callers must stop on false so that registration is not started offline.
     */
    private boolean ensureConnected() {
        if (!isConnected()) {
            TransitionRequest request = new TransitionRequest(R.string.setting_error,
                    R.string.not_connected_at_the_time_of_registration, new TransitionParams(R.string.ok));
            appController.showTransition(request);
            return false;
        }
        return true;
    }

    @Override
    public void applyTransitionParams(DialogInterface dialog, int which, int requestCode, TransitionParams items) {

        switch (requestCode) {
            case 1:
                // Any button other than neutral, and any request code other than 1 or 2, does
                // nothing here.
                if((which == DialogInterface.BUTTON_NEUTRAL)) {
                    if (!ensureConnected())
                        return;
                    viewManager.postEvent(UiEvent.START_SETTING_HDCAM_INTEGRATE);
                }
                break;
            case 2:
                if((which == DialogInterface.BUTTON_NEUTRAL)) {
                    // MobileLinkのときはカメラを初期化
                    requestModel.setRegistrationType(3);
                    viewManager.postEvent(UiEvent.INITIAL_HDCAM);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        TransitionRequest request = null;
        switch (id) {
            case R.id.hubLink:
                request = new TransitionRequest(1, R.string.hdcam_method_1, R.string.hdcam_method_1_dialog,
                        new TransitionParams(R.string.cancel),
                        new TransitionParams(R.string.hdcam_continue));
                break;
            case R.id.mobileLink:
                request = new TransitionRequest(2, R.string.hdcam_method_2, R.string.hdcam_method_2_dialog,
                        new TransitionParams(R.string.cancel),
                        new TransitionParams(R.string.hdcam_continue));
                break;
            // A click from any other view returns early, so showTransition is never called with a
            // null request.
            default:
                return;
        }
        appController.showTransition(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcam_select_registration);
        setActionBarTitle(R.string.registration);
        LinearLayout hubLink = (LinearLayout)findViewById(R.id.hubLink);
        LinearLayout mobileLink = (LinearLayout)findViewById(R.id.mobileLink);
        // Both rows share this activity as listener, and onClick tells them apart by view id.
        hubLink.setOnClickListener(this);
        mobileLink.setOnClickListener(this);
    }
}
