/*
 * Recovery guidance shown after a failed setup; its only button returns to the HDCAM_SEARCH_FIRST
 * check screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam;

import android.os.Bundle;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

/**
 * The Class HdcamInitialSetupFailedRecoveryActivity.
 */
@Deprecated
public class HdcamInitialSetupFailedRecoveryActivity extends BaseActivity implements View.OnClickListener
{

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSetupTitle();
        setActionBarTitle(R.string.first_setting_setup_failed);
        setContentView(R.layout.hdcam_initial_setup_failed_recovery);
        // 「戻る」ボタン。
        final View back = findViewById(R.id.ok);
        // The view with id ok acts as the back button here and navigates rather than confirming
        // anything.
        back.setOnClickListener(this);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();

        switch (appController.getScreenState()) {
            // Same teardown as the failed screen, keyed to this screen's own state; when
            // isTopScreen is true nothing is cleared.
            case HDCAM_SETUP_FAILED_RECOVERY:
                if (isTopScreen()) {
                    break;
                }
                appController.clearCurrentActivity(this);
                appController.selectTab(UiEvent.INITIAL);
                appController.finishAllActivities();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ok: // 「戻る」ボタン。
                // Returns to the same check screen that the failed screen's retry button opens.
                appController.setView(ScreenId.HDCAM_SEARCH_FIRST); // 初回セットアップの状態確認画面に進む。
                break;

            default:
                break;
        }
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onGeofenceToggled() {
        // do nothing
    }

    @Override
    public void onGeofenceEditClicked() {
        // do nothing
    }

    @Override
    public void onTemperatureHelpClick() {
        // do nothing
    }
}
