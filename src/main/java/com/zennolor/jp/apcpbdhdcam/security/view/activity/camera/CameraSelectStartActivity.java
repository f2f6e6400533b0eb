/*
 * Start-up camera selection screen, marked deprecated, built on CameraSelectActivity. Before the
 * superclass sets up the screen, onCreate starts PhoneService and OutputDeviceStateService,
 * registers the activity with appController, runs StartupFactory initialisation and clears the
 * camera selection. The kill_immediately intent extra makes both onCreate and onResume just
 * finish. onStart and onResume also finish when appController holds a finish request. onResume
 * then sends INITIAL for an initial model and otherwise any pending event. The back key becomes a
 * single EXIT_HMDECT_FOR_HDCAM event, guarded by the BACK_HMDECT screen id.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.service.OutputDeviceStateService;
import com.zennolor.jp.apcpbdhdcam.service.PhoneService;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

@Deprecated
public class CameraSelectStartActivity extends CameraSelectActivity {


    private final int initialMode = 0;

    private boolean needsRefresh = false;

    protected void createLocationCallback() {
        onLocationUpdated();
    }

    @Override
    public void onCaptureFinished() {
        // Cancels any pending connect and, while a search is running, stops the blink timer. It
        // then clears cameraItems in place, refills it and hands it to the adapter.
        cancelPendingConnect();

        if (appSettings.isSearching()) {
            stopBlinkTimer();
        }

        // アイテムの作り直し
        cameraItems.clear();
        loadHdCamerasInto(cameraItems);
        cameraAdapter.updateItems(cameraItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // kill_immediately指定時は画面を閉じるだけ
        boolean killImmediately = getIntent().getBooleanExtra("kill_immediately", false);
        if (killImmediately) {
            // super.onCreate is still called before finish, because an Activity that skips it
            // fails with SuperNotCalledException.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        GeneralSettingUtility.setInt(getContentResolver(), "NeedFirstWiFiConnectDetection", 0);

        // PhoneService開始
        Intent intent = new Intent(this, PhoneService.class);
        // Android 8.0 and later restrict starting services from the background, so the foreground
        // start is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // OutputDeviceStateService開始
        startService(new Intent(this, OutputDeviceStateService.class));

        appController.setExiting(false);
        appController.setActivity(this);

        modelInterface.setContext(this);

        // 必要な情報を初期化
        StartupFactory.initialize();

        appSettings.setSelectedCameraIndex(999);
        appSettings.setCameraSelected(false);

        // The superclass onCreate runs only after the services, appController and startup state above
        // are set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The screen id is set before the event is sent, so repeated back presses yield one
            // event until the id changes.
            if (appController.getScreenId() == ScreenId.BACK_HMDECT) {
                CameraLogger.logInfo("Already in Back key processing. Do not process.");
                return true;
            }
            CameraLogger.logInfo("Back key processing execution start.");
            appController.setScreenId(ScreenId.BACK_HMDECT);
            appController.sendEvent(UiEvent.EXIT_HMDECT_FOR_HDCAM);
            return true;

        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * True while another activity of the app is still open besides this one.
     */
    private boolean hasRemainingActivity() {
        for (Activity activity : appController.getActivities()) {
            if (activity != null && activity != this) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onRestart() {
        // Re-registers this activity first. The screen id is restored only while another activity
        // of the app is still open.
        appController.setActivity(this);

        if (hasRemainingActivity()) {
            appController.restoreScreenId(appController.getScreenId());
        }
        super.onRestart();
    }

    @Override
    public void onResume() {
        // kill_immediately指定時は画面を閉じるだけ
        boolean killImmediately = getIntent().getBooleanExtra("kill_immediately", false);
        if (killImmediately) {
            finish();
            return;
        }

        // finish() does not end the method, so super.onResume and the steps below still run
        // afterwards.
        if (appController.isFinishRequested()) {
            CameraLogger.logInfo("FINISH:onResume");
            appController.clearFinishRequest();
            setVolumeControlStream(AudioManager.STREAM_RING);
            finish();
        }

        super.onResume();
        setVolumeControlStream(AudioManager.STREAM_RING);

        // The screen id is restored when appController's current activity class is a different
        // one.
        if (appController.getCurrentActivityClass() != null) {
            if (!appController.getCurrentActivityClass().equals(getClass())) {
                appController.restoreScreenId(appController.getScreenId());
            }
        } else {
            CameraLogger.logTrace("onResume: getActivity() is null.");
        }

        if (appController.getStatusListener() != null) {
            appController.getStatusListener().onStatusChanged(2);
        }

        appController.notifyActivityStatus();

        // An initial model sends INITIAL and returns early, skipping the pending event, the login
        // cleanup and the loading reset below.
        if (modelInterface.isInitial()) {
            appController.sendEvent(UiEvent.INITIAL);
            return;
        }
        if (appController.hasPendingEvent()) {
            appController.sendPendingEvent();
        }

        Boolean shownCameraList = (Boolean) appSettings.getValue("hdcamLogin");
        // Only an explicit false clears the login state; an absent value leaves it as it is.
        if (shownCameraList != null && !shownCameraList) {
            appSettings.clearLoginState();
        }

        if (appSettings.isConnecting()) {
            stopBlinkTimer();
        }
        appSettings.setLoading(false);

        if (needsRefresh) {
            stopBlinkTimer();
        }
    }

    @Override
    protected void onStart() {
        if (appController.isFinishRequested()) {
            CameraLogger.logInfo("FINISH:onStart");
            appController.clearFinishRequest();
            setVolumeControlStream(AudioManager.STREAM_RING);
            finish();
        }
        // super.onStart runs even after finish, as the Activity lifecycle requires.
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the current camera id each time the screen stops.
        appSettings.setCurrentCameraId((String) null);
    }
}
