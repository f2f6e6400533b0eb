/*
 * Shows the end of setup for the selected base and records it. onCreate shows either the base's
 * stored name or a default label, chosen by the same stored flag the name screen reads, then marks
 * initial setup as successful and starts a log upload. OK sends the termination request. Leaving
 * through Home when this is not the top screen clears and finishes all activities and also sends
 * termination.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

/**
 * スマホ設定完了画面
 */

public class HdcamerasSetUpCompleteActivity extends BaseActivity
        implements View.OnClickListener {

    private TextView txtName;

    @Override
    public void onClick(final View v) {
        // ボタン連打NGの場合、ここに処理を記述
        // ボタン連打OKの場合、switchで処理を記述
        switch (v.getId()) {
            case R.id.ok:
                // Ends setup through ApiClient without changing screens here; each tap sends the
                // termination request again.
                ApiClient.getInstance().sendTermination();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdcameras_setup_complete);
        final ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT_BLACK_TEXT);
        ((Button) findViewById(R.id.ok)).setOnClickListener(this);
        txtName = (TextView) findViewById(R.id.txt_name);

        final int selectedBaseNO = modelInterface.getUserSelectedBaseNumber();
        final DataContract.SettingsContract.BaseInfoTable.BaseInfo baseInfo = modelInterface.getBaseInfo(selectedBaseNO);
        // The name text is filled only when base info exists, and it becomes visible only when the
        // flag is not true.
        if (baseInfo != null) {
            txtName.setText(baseInfo.number);
        }
        final String selectedKey;
        if (homeNavigator.getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
            selectedKey = "isCamera1SetName";
        } else {
            selectedKey = "isBSSetName";
        }

        final Boolean isBSSetName = (Boolean) appSettings.getExtra2(selectedKey);

        // Null counts as false, so the base name is shown when the flag was never stored.
        final boolean isSetName = isBSSetName != null && isBSSetName;

        if (isSetName) {
            findViewById(R.id.txt_name_default).setVisibility(View.VISIBLE);
        } else {
            txtName.setVisibility(View.VISIBLE);
        }

        // 初期設定完了を記録してログを送信
        LogUploadHelper.instance().setInitialSuccess(true);
        // Passes null as the second argument; the upload starts every time this screen is created.
        LogUploadHelper.instance().uploadLogs(this, null);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("keyCode:" + keyCode);
        /* KeyEvent.KEYCODE_BACK: BackKey押下時 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The Back key is consumed and does nothing here.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Runs after the base class handling; nothing more is done when this is the top screen.
        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.finishAllActivities();
            ApiClient.getInstance().sendTermination();
        }
    }

    @Override
    public void verifyLink() {
        // 本画面では対応しない
    }


    @Override
    public void onGeofenceToggled() {
        // not implemented
    }

    @Override
    public void onGeofenceEditClicked() {
        // not implemented
    }

    @Override
    public void onTemperatureHelpClick() {
        // not implemented
    }
}
