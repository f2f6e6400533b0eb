/*
 * Shows a three-minute waiting screen with an animated image, a progress bar and an elapsed-time
 * counter while the camera is set up over soft AP, and drives the rescan that follows. onCreate
 * posts HDCAM18_SOFTAP_GET_WIFI_INFO, starts the countdown and arms a three-minute flag.
 * verifyLink starts one rescan per visit and, on each call, posts getActionBarIcon.
 * getActionBarIcon moves on to registration once an unregistered base unit appears, or else posts
 * another rescan. Scan timers are shared through modelInterface, and rescanRequested, which
 * onUserLeaveHint clears, keeps the rescan setup to once per visit, while stopBlinkTimer resizes
 * the header from heights gathered after layout.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.softap;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class SoftApWifiCheckActivity extends BaseActivity {

    /**
     * Created on the thread that builds the activity, so runnables posted here run on that
     * thread's looper; it carries the three-minute flag runnable and the queued getActionBarIcon
     * calls.
     */
    private Handler handler8 = new Handler();
    /**
     * Set by timeoutFlagRunnable three minutes after onCreate; once it is set, verifyLink no
     * longer removes pending scanTimeoutRunnable posts from handler8.
     */
    private boolean timeoutReached = false;

    private Runnable pendingTask = null;

    private LayoutHeightCalculator layoutSizer;

    private ProgressBar progressBar;
    private TextView timerText;
    private ImageView waveImage;

    private CountDownTimer countDownTimer;
    private AnimationDrawable waveAnimation;
    private int minutes = 0;
    private int seconds = 0;
    /**
     * Seconds counted by the countdown ticks; minutes and seconds are derived from it on each
     * tick.
     */
    private int elapsedSeconds = 0;

    /**
     * Measured header height, zero until the one-shot global layout listener in onCreate runs;
     * stopBlinkTimer passes it to layoutSizer.
     */
    private int headerHeight = 0;

    /**
     * Makes verifyLink clear base units and post the rescan only once per visit; onUserLeaveHint
     * resets it so that the next call starts over.
     */
    private boolean rescanRequested = false;

    /**
     * Posted one second after a rescan starts, so that the HDCAM_SCAN_TIMEOUT timer that
     * getActionBarIcon checks is running.
     */
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
        }
    };
    private final Runnable timeoutFlagRunnable = new Runnable() {
        @Override
        public void run() {
            timeoutReached = true;
        }
    };

    /**
     * Picks the phone image for img_connecting from the device type. Types 4 and 8 share an image,
     * and any type not listed returns early, leaving the layout's own image in place.
     */
    private void getActionBarTitleView() {
        ImageView view = findViewById(R.id.img_connecting);
        int imageResource;
        switch (appSettings.getDeviceType()) {
            case 4:
            case 8:
                imageResource = R.drawable.sphoneshelf;
                break;
            case 7:
                imageResource = R.drawable.sphone_hdbaby;
                break;
            case 3:
                imageResource = R.drawable.sphonefloor;
                break;
            case 2:
                imageResource = R.drawable.sphonepet;
                break;
            case 6:
                imageResource = R.drawable.sphone_pet2;
                break;
            default:
                return;
        }
        view.setImageResource(imageResource);
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void setSettings(HttpRequest request) {
        // Answers a settings response by posting NOTIFY_AP_INFO for the controller to handle.
        appController.postEvent(UiEvent.NOTIFY_AP_INFO);
    }

    @Override
    public void hideHelp() {
        // Clears both soft AP flags before leaving, so the failure screen does not see setup as
        // still active or scanning.
        appSettings.setSoftApActive(false);
        appSettings.setSoftApScanning(false);
        appController.showScreen(ScreenId.HDCAM18_SETUP_FAILED);
    }

    @Override
    public void onGeofenceToggled() {

    }

    @Override
    public void hideMenu() {
    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        // Initialize UI
        setContentView(R.layout.softap_wifi_check_2);
        progressBar = findViewById(R.id.hdcamSetupprogressBar);
        waveImage = findViewById(R.id.img_sphone_wave);
        // The wave image's drawable in the layout must be an AnimationDrawable, or this cast
        // fails.
        waveAnimation = (AnimationDrawable) waveImage.getDrawable();
        waveAnimation.start();

        timerText = findViewById(R.id.tv_timer);

        getActionBarTitleView();

        // Asks for the Wi-Fi info first, then arms timeoutFlagRunnable for 180000 ms, matching the
        // 180-second countdown below.
        appController.postEvent(UiEvent.HDCAM18_SOFTAP_GET_WIFI_INFO);
        // 3 Minute
        handler8.postDelayed(timeoutFlagRunnable, 180000);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LogUploadHelper.instance().setWifiPasswordSet(true);
        layoutSizer = new LayoutHeightCalculator(this);
        // The bar counts seconds: a max of 180 matches the 180000 ms countdown at one tick per
        // 1000 ms.
        progressBar.setMax(180);
        progressBar.incrementProgressBy(0);
        timerText.setText("00:00");
        minutes = 0;
        seconds = 0;
        countDownTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is set before the increment, so the bar trails the text by one second:
                // on the third tick the bar reads 2 while elapsedSeconds becomes 3 and the text
                // shows 0:03.
                progressBar.setProgress(elapsedSeconds);
                elapsedSeconds++;
                seconds = elapsedSeconds % 60;
                minutes = elapsedSeconds / 60;
                String secondsText;
                // Only the seconds are zero-padded; at 65 elapsed seconds, minutes is 1 and
                // seconds is 5, giving 1:05.
                if (seconds < 10) {
                    secondsText = String.format("0%s", String.valueOf(seconds));
                } else {
                    secondsText = String.format("%s", String.valueOf(seconds));
                }
                timerText.setText(String.format("%s:%s", String.valueOf(minutes), secondsText));
            }

            @Override
            public void onFinish() {
                // Fills the bar, since onTick sets progress before counting and so leaves it below
                // 180.
                progressBar.setProgress(180);
            }
        }.start();

        final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_int_341);
        ViewTreeObserver vto = headerLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout()
            {
                // Removes the listener first so that the measurement runs once; below API 16 only
                // the deprecated remove method exists.
                if (android.os.Build.VERSION.SDK_INT < 16) {
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int width  = headerLayout.getMeasuredWidth();
                headerHeight = headerLayout.getMeasuredHeight();
                CameraLogger.logTrace("width header = " + width);
                CameraLogger.logTrace("height header = " + headerHeight);
            }
        });
        // Each system UI visibility change recomputes the header height for the new content
        // height.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                        stopBlinkTimer();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks from updating the views of a destroyed activity.
        countDownTimer.cancel();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp");
        // Back is consumed and ignored, so the back key does not leave this waiting screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Clears the rescan flag and the restart-wait extra so that verifyLink starts a fresh
        // rescan on return.
        rescanRequested = false;
        appSettings.putExtra("wait_camera_restart", false);
        // If the controller has already moved to another screen, only the soft AP timeout timer is
        // stopped.
        if (appController.getScreenState() != ScreenId.HDCAMERAS_SOFTAP_WIFI_CHECK){
            modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
            return;
        }
        // When this app is on top or the activity is stopped, any running scan timeout is halted
        // along with the scan timer; otherwise nothing more is done.
        if (isTopAppThisApp() || isStopped()) {
            if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT) || modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT)) {
                modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN);
                modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
                modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);
            }
        } else {
            return;
        }
        // When this is not the top screen, the connection is dropped, all activities finish, the
        // flow returns to INITIAL, and goneBgWhileWifiPw is set on HdCameraManager.
        if (!isTopScreen()) {
            networkManager.clearConnection();
            appController.clearCurrentActivity(this);
            appController.postEvent(UiEvent.INITIAL);
            appController.finishAllActivities();
            HdCameraManager.getInstance().putExtra("goneBgWhileWifiPw", true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes, like system UI changes, trigger a recalculation of the header height.
        stopBlinkTimer();
    }
    /**
     * Gathers the content height (with or without a navigation bar) and the measured heights of
     * the card, the top card and the bottom menu. It hands these to layoutSizer along with
     * headerHeight, then applies the computed card top as the header's height.
     */
    public void stopBlinkTimer() {
        boolean isNavigation = layoutSizer.hasNavigationBar(this);
        int contentHeight = layoutSizer.getContentHeight(isNavigation);

        int cardHeight = layoutSizer.getViewMeasuredHeight(R.id.layout_card_341);
        int bottomMenuHeight = layoutSizer.getViewMeasuredHeight(R.id.layout_bottom);
        int cardTopHeight = layoutSizer.getViewMeasuredHeight(R.id.layout_card);
        layoutSizer.setLayoutHeights(contentHeight, headerHeight, cardHeight, cardTopHeight, bottomMenuHeight);

        int headerTopHeight = layoutSizer.calculateCardTop();

        // A zero result keeps the header's current height, and its unchanged params are set back.
        if (headerTopHeight != 0) {
            final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_int_341);
            LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            layoutParams.height = headerTopHeight;
            headerLayout.setLayoutParams(layoutParams);
        } else {
            final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_int_341);
            LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
            headerLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void verifyLink() {
        CameraLogger.logTrace("SoftApWifiCheckActivity refleshView()");
        // While the wait_camera_restart extra is true, the whole call is ignored, including the
        // posted check below.
        Boolean waitCameraRestart = (Boolean) appSettings.getExtra("wait_camera_restart");
        if (Boolean.TRUE.equals(waitCameraRestart)) {
            CameraLogger.logTrace("SoftApWifiCheckActivity : wait 50s");
            return;
        }
        // On the first call of each visit, this clears the stored base units and unit data, posts
        // the rescan, resets controller state and starts the scan timeout one second later.
        if (!rescanRequested) {
            if(!timeoutReached) {
                handler8.removeCallbacks(scanTimeoutRunnable);
            }
            appSettings.clearBaseUnits();
            appController.resetUnitData();
            appController.postEvent(UiEvent.RESCAN_18CAM);
            rescanRequested = true;
            appController.resetState();
            new Handler().postDelayed(scanTimeoutRunnable, 1000);
        }
        // Every call that passes the restart check queues getActionBarIcon on handler8 instead of
        // running it inline.
        handler8.post(new Runnable(){
            @Override
            public void run() {
                getActionBarIcon();
                return;
            }
        });
    }

    /**
     * Does nothing while the SCAN timer runs, or when neither HDCAM scan timeout is running.
     * Otherwise it reloads base units from callInterface. If at least one unit exists and one is
     * unregistered, it stops both timeouts and posts SEARCH_REGIST; otherwise it posts another
     * RESCAN_18CAM.
     */
    private void getActionBarIcon() {
        if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
            return;
        }
        if (!modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT)
                && !modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT)) {
            return;
        }

        appSettings.setBaseUnits(callInterface.getBaseUnitList());
        if (appSettings.getBaseUnits().size() > 0 && appSettings.hasUnregisteredBaseUnit(callInterface.getBaseUnitList())) {
            modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
            modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);
            appController.postEvent(UiEvent.SEARCH_REGIST);
        } else {
            appController.postEvent(UiEvent.RESCAN_18CAM);
        }
    }

}
