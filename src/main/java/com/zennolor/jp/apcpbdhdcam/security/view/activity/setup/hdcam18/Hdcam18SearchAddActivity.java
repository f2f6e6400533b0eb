/*
 * Camera search screen that starts a scan, shows a 40-second progress bar and timer, and reacts to
 * search results. onCreate clears old units, posts RESCAN_18CAM, starts polling, and one second
 * later starts the HDCAM_SCAN_TIMEOUT timer. Each verifyLink call is queued onto handler7 and runs
 * stopBlinkTimer. That method rescans while the unit list is empty and moves on to registration
 * once units exist. A search failure shows a dialog whose buttons either restart the search or
 * open the FAQ page, with state linking the dialog to its click handler. Back and leaving the app
 * stop the timers and the base search before posting events.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

/**
 * Class of Hdcam18 Search-Activity display
 */
public class Hdcam18SearchAddActivity extends BaseActivity implements DialogInterface.OnClickListener {

    /**
     * Status of transition
     */
    private enum SearchState {
        /**
         * Default
         */
        NONE,
        /**
         * Display error-dialog, move to installation manual
         */
        CHECK_NETWORK
    }

    /** Notification from the dialog pressed flag */
    private SearchState state = SearchState.NONE;
    /**
     * Filled with the saved SSID on every onResume.
     */
    TextView ssidText;
    private AnimationDrawable waveAnimation;
    private ImageView waveImage;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * verifyLink work runs there rather than on the caller's thread.
     */
    private Handler handler7 = new Handler();
    private ProgressBar progressBar;
    private TextView timerText;
    private int minutes = 0;
    private int seconds = 0;
    /**
     * Seconds shown on the current tick. It is not reset in onCreate, only at construction.
     */
    private int elapsedSeconds = 0;
    /**
     * Cancelled in onDestroy so ticks stop updating views after the activity is gone.
     */
    private CountDownTimer scanCountDown;

    private final Runnable scanStartRunnable = new Runnable() {
        public void run() {
            ModelInterface.getInstance().startTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
        }
    };

    /**
     * The camera search is complete.
     */
    private void stopBlinkTimer() {
        // Called through verifyLink; it only acts when all three checks below pass.
        CameraLogger.logTrace("refleshViewReal vm.getIsKeyBack() = " + appController.getIsKeyBack());
        // Terminating condition determination

        if (!modelInterface.isTimerStart(TIMER_TYPE.SCAN)
                && (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT) || modelInterface
                .isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT))
                && !appController.getIsKeyBack()) {

            // Acts only when the periodic SCAN timer is stopped, an HD camera scan timeout is
            // running and back was not pressed. This means a back press stops later results from
            // posting events. The unit list is copied from callInterface before its size is
            // checked.
            appSettings.setBaseUnitList(callInterface.getBaseUnitList());
            if (appSettings.getBaseUnitList().size() <= 0) {
                // No units yet, so another search round is requested.
                appController.postEvent(UiEvent.RESCAN_18CAM);
            } else {
                // Both timeouts are stopped before SEARCH_REGIST is posted; a later verifyLink
                // then fails the timeout check and does nothing.
                modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
                modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);
                CameraLogger.logTrace("Start INT342");
                appController.postEvent(UiEvent.SEARCH_REGIST);
            }
        }
    }

    /**Icon Display */
    private void getActionBarIcon() {

        ImageView connectImg = ((ImageView) findViewById(R.id.img_connecting));
        int icon;
        // For example, model 8 shares the shelf icon with model 4. Any unlisted model returns
        // early and keeps the layout's image.
        switch (appSettings.getModelType()) {
            case 2:
                icon = R.drawable.sphonepet;
                break;
            case 3:
                icon = R.drawable.sphonefloor;
                break;
            case 4:
            case 8:
                icon = R.drawable.sphoneshelf;
                break;
            case 5:
                icon = R.drawable.sphone_window;
                break;
            case 6:
                icon = R.drawable.sphone_pet2;
                break;
            case 7:
                icon = R.drawable.sphone_hdbaby;
                break;
            default:
                return;
        }
        connectImg.setImageResource(icon);
    }

    @Override
    public void showWifiSettings() {
        // Set before the dialog is shown so onClick knows which dialog produced the button press.
        state = SearchState.CHECK_NETWORK;

        HdcamerasDialogFactory factory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.INT397_WIFI_CONNECT_CAMERA_SEARCH_FAILURE);
        new DialogPresenter(this, factory).show();

        // The search failure also uploads logs, tagged with the "could not find the camera"
        // message.
        LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcam18_could_not_find_the_camera));
    }

    @Override
    public void onGeofenceToggled() {
    }

    public void onAuxiliaryEvent() {
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Screen transition to the pressed position the dialog
        switch (state) {
            case CHECK_NETWORK:
                // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE: positive
                // restarts at the first search screen, and negative opens the FAQ link in a
                // viewer.
                if (which == -1) {
                    appController.changeScreen(ScreenId.HDCAM18_SEARCH_FIRST);
                } else if (which == -2) {
                    // Display installation manual
                    Uri uri = Uri.parse(getString(R.string.hdcameras_faq_link_camera_not_found));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        // Reset after any press, so later clicks do nothing until showWifiSettings runs again.
        state = SearchState.NONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ActionBarFactory().createActionBar(this, ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.hdcam18_search_add_2);
        ssidText = (TextView) findViewById(R.id.ssid);
        waveImage = (ImageView) findViewById(R.id.img_sphone_wave);
        if (appSettings.getModelType() == 5) {
            // Model type 5 swaps in another wave animation before the drawable is cast and
            // started. The cast needs each of these drawables to be an AnimationDrawable.
            waveImage.setImageDrawable(getResources().getDrawable(R.drawable.sphone02_wave_animation));
        }
        progressBar = (ProgressBar) findViewById(R.id.hdcamSetupprogressBar);

        waveAnimation = (AnimationDrawable) waveImage.getDrawable();
        waveAnimation.start();
        timerText = (TextView)findViewById(R.id.tv_timer);

        // Icon Display
        getActionBarIcon();
        // Fix Display ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Marks the first onResume as expected; without it, that onResume would finish this screen
        // at once.
        appSettings.setTransitionInProgress(true);
        //Clear list if exists list data before start scan timer
        appSettings.clearBaseUnitList();
        // Old units are cleared before the search starts so stopBlinkTimer only sees units from
        // this scan.
        appController.resetUnitData();
        // Basic search start
        appController.postEvent(UiEvent.RESCAN_18CAM);
        //start scan, Start polling.
        appController.startPolling();
        //Set Scan Timeout Timer, start scan
        new Handler().postDelayed(scanStartRunnable, 1000);

        // The bar's 0–40 range matches the 40 seconds the timer counts up.
        progressBar.setMax(40);
        progressBar.incrementProgressBy(0);
        timerText.setText("0:00");
        minutes = 0;
        seconds = 0;
        // Ticks every 1000 ms over 41000 ms. Each tick shows elapsedSeconds, then increments it: 7
        // gives seconds 7 and minutes 0, padded to "0:07".
        scanCountDown = new CountDownTimer(41000, 1000) {
            @Override
            public void onTick(long l) {
                progressBar.setProgress(elapsedSeconds);
                seconds = elapsedSeconds % 60;
                minutes = elapsedSeconds / 60;
                String secondString = seconds < 10 ? String.format("0%s", String.valueOf(seconds)) : String.format("%s", String.valueOf(seconds));
                timerText.setText(String.format("%s:%s", String.valueOf(minutes), secondString));
                elapsedSeconds++;
            }

            @Override
            public void onFinish() {
                // Pins the display to the full 40 seconds even if the last tick was skipped.
                timerText.setText("0:40");
                progressBar.setProgress(40);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Cancel count down timer
        scanCountDown.cancel();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("onKeyUp keyCode = " + keyCode + "| event =" + event);
        // Process according to input key value
        switch (keyCode) {
            // The back flag is set first so stopBlinkTimer ignores any result still queued. Each
            // timer is stopped only if running, then the base search stops and BACK is posted.
            case KeyEvent.KEYCODE_BACK:
                appController.setIsKeyBack(true);
                if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
                    modelInterface.stopTimer(TIMER_TYPE.SCAN);
                }
                if (modelInterface.isTimerStart(TIMER_TYPE.SCAN_TIMEOUT)) {
                    modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT);
                }
                if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_TIMEOUT)) {
                    modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_TIMEOUT);
                }
                if (modelInterface.isTimerStart(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT)) {
                    modelInterface.stopTimer(TIMER_TYPE.HDCAM_SCAN_WPS_TIMEOUT);
                }
                modelInterface.stopBaseSerch();
                appController.postEvent(UiEvent.BACK);
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ssidText.setText(appSettings.getSsid());
        // In this class only onCreate sets the flag, which is cleared below. A resume after the
        // first, such as returning from the FAQ viewer or the background, posts INITIAL or
        // START_HOMESECURITY_TOP and finishes this screen.
        if (!appSettings.isTransitionInProgress()) {
            if (modelInterface.isInitial()) {
                appController.postEvent(UiEvent.INITIAL);
            } else {
                appController.postEvent(UiEvent.START_HOMESECURITY_TOP);
            }
            finish();
        }

        appSettings.setTransitionInProgress(false);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Not in forefront ?
        ScreenId screenId = this.appController.getCurrentScreen();
        // Only acts while this is the controller's current screen; otherwise the method returns
        // without stopping anything.
        if (screenId == ScreenId.HDCAM18_SEARCH_ADD) {
            // Do the regular search is running?
            if (modelInterface.isTimerStart(TIMER_TYPE.SCAN)) {
                // Stop regular search
                modelInterface.stopTimer(TIMER_TYPE.SCAN);
            }
            // SCAN_TIMEOUT is stopped without a running check, unlike SCAN above.
            modelInterface.stopTimer(TIMER_TYPE.SCAN_TIMEOUT);
            modelInterface.stopBaseSerch();
            this.appController.setLeftActivity(this);
            if (modelInterface.isInitial()) {
                this.appController.postEvent(UiEvent.INITIAL);
            } else {
                this.appController.postEvent(UiEvent.START_HOMESECURITY_TOP);
            }
        } else {
            return;
        }
    }

    @Override
    public void verifyLink() {
        // Results may arrive off the UI thread, so the check is posted rather than run inline.
        handler7.post(new Runnable() {

            @Override
            public void run() {
                //The camera search is complete
                stopBlinkTimer();
            }
        });

    }

}
