/*
 * Drives the soft-AP camera search screen, showing a one-second elapsed-time ticker and progress
 * bar while the inherited model reports the soft-AP connect timer as running, plus a looping wave
 * animation. The screen and model timers are driven by events sent through the app controller:
 * onStart requests a connect when the timer is idle, and onUserLeaveHint cancels the connect and
 * stops both soft-AP timers. Failure dialogs record a ResultState first, so the shared onClick
 * knows which dialog a button press belongs to. The header height is measured once after the first
 * layout and then used to resize the header whenever focus or system UI visibility changes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.softap;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class SoftApSearchApActivity extends BaseActivity implements DialogInterface.OnClickListener {
    /**
     * Counts timer ticks, one per second; the bar's maximum of 180 means it fills after three
     * minutes of ticks.
     */
    private int elapsedSeconds = 0;
    /**
     * Pending tick posted on the inherited handler; kept so stopScan can remove it.
     */
    private Runnable timerRunnable = null;
    private int minutes = 0;
    private int seconds = 0;
    /**
     * Measured header height; stays 0 until the first global layout callback in onCreate has run.
     */
    private int headerHeight = 0;
    /**
     * Tells onClick which dialog is showing; reset to NONE after every click.
     */
    private ResultState resultState = ResultState.NONE;
    private ProgressBar progressBar;
    private ImageView waveImage;
    private TextView timerText;
    private AnimationDrawable waveAnimation;
    private LayoutHeightCalculator layoutHelper;

    @Override
    public void verifyLink() {
        // Wi-Fi info is reset and requested again only when the settings hold none yet.
        if (appSettings.hasWifiInfo() != true) {
            appController.resetWifiInfo();
            appController.sendEvent(UiEvent.HDCAM18_SOFTAP_GET_WIFI_INFO);
        }
    }

    /**
     * The values are set just before a dialog is shown, so the button handler can dispatch on
     * them.
     */
    private enum ResultState {
        NONE,
        MULTIPLE,
        TIMEOUT,
    }

    private void getActionBarIcon() {
        ImageView imgActionBar = (ImageView) findViewById(R.id.img_connecting);
        int resid;
        // Model types 4 and 8 share one image; any unlisted type returns early and keeps whatever
        // image the layout declares.
        switch (appSettings.getModelType()) {
            case 2:
                resid = R.drawable.sphonepet;
                break;
            case 3:
                resid = R.drawable.sphonefloor;
                break;
            case 4:
            case 8:
                resid = R.drawable.sphoneshelf;
                break;
            case 7:
                resid = R.drawable.sphone_hdbaby;
                break;
            case 6:
                resid = R.drawable.sphone_pet2;
                break;
            default:
                return;
        }
        imgActionBar.setImageResource(resid);
    }

    @Override
    public void stopScan() {
        handler.removeCallbacks(timerRunnable);
        timerRunnable = null;
    }

    @Override
    public void setSettings(HttpRequest httpRequest) {
        // The request argument is not read; any call just moves on to the Wi-Fi check screen.
        appController.showScreen(ScreenId.HDCAMERAS_SOFTAP_WIFI_CHECK);
    }

    public void showMultipleCameraError() {
        // Must be set before the dialog shows, or its button press would fall into the NONE case
        // and do nothing.
        resultState = ResultState.MULTIPLE;
        HdcamerasDialogFactory hdcamerasDialogFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA120_MULTIPLE_CAMERA);
        DialogPresenter dialogPresenter = new DialogPresenter(this, hdcamerasDialogFactory);
        dialogPresenter.show();
        LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcamera_multiple_error));
    }

    public void showSetupFailed() {
        // The help variant of the timeout dialog is chosen only when the FAQ string is a web
        // address, since its negative button opens that string as a URI in onClick.
        boolean hasHttpUrl = getString(R.string.hdcameras_faq_link_softap_not_found).startsWith("http");
        HdcamerasDialogFactory.DialogType dialogType = hasHttpUrl ?
                HdcamerasDialogFactory.DialogType.INT398_SOFTAP_TIMEOUT_WITH_HELP :
                HdcamerasDialogFactory.DialogType.INT398_SOFTAP_TIMEOUT;
        resultState = ResultState.TIMEOUT;
        HdcamerasDialogFactory failedAlertDialogFragment = new HdcamerasDialogFactory(dialogType);
        DialogPresenter dialogPresenter = new DialogPresenter(this, failedAlertDialogFragment);
        dialogPresenter.show();
        LogUploadHelper.instance().uploadLogs(this, getString(R.string.hdcamera_setup_failed_dialog));
    }

    @Override
    public void startScan() {
        // Restarting the scan clears the counter, so the ticker shows 0:00 again.
        elapsedSeconds = 0;
        ProgressBar progressBarTimer;

        progressBarTimer = (ProgressBar) findViewById(R.id.hdcamSetupprogressBar);
        progressBarTimer.setMax(180);
        progressBarTimer.incrementProgressBy(0);
        minutes = 0;
        seconds = 0;
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick checks the model timer; once it has stopped, the bar is forced full
                // and the runnable is not posted again, which ends the ticking.
                if (modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
                    elapsedSeconds++;
                    progressBar.setProgress(elapsedSeconds);

                    // Re-posting comes before the text update, so the next tick is already queued
                    // when the label changes.
                    handler.postDelayed(this, 1000L);

                    seconds = elapsedSeconds % 60;
                    // Seconds are zero-padded to two digits; for example 65 elapsed ticks give
                    // seconds 5, minutes 1 and the label "1:05", while 75 gives "1:15".
                    String tmpSeconds = String.format("%s", (seconds < 10) ? "0" + String.valueOf(seconds) : String.valueOf(seconds));
                    minutes = elapsedSeconds / 60;
                    timerText.setText(String.format("%s:%s", String.valueOf(minutes), tmpSeconds));
                } else {
                    // 180 equals the maximum set in startScan, so the bar shows as complete.
                    progressBar.setProgress(180);
                }
            }
        };
        // Uses the progressBar field, so this must run after onCreate has assigned it.
        handler.postDelayed(timerRunnable, 1000L);
    }

    @Override
    public void onGeofenceToggled() {
    }

    public void onPrivacyAccepted() {

    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // MULTIPLE dismisses and sends a new connect event whatever button was pressed; TIMEOUT
        // distinguishes positive (back to search confirm) from negative (open the FAQ link).
        switch (resultState) {
            case MULTIPLE:
                dialog.dismiss();
                appController.sendEvent(UiEvent.SOFTAP_CONNECT);
                break;
            case TIMEOUT:
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    appController.showScreen(ScreenId.HDCAM18_SEARCH_CONFIRM);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    Uri uri = Uri.parse(getString(R.string.hdcameras_faq_link_softap_not_found));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            default:
                //resultState == ResultState.NONE
                break;
        }
        // Cleared so a later click with no tracked dialog falls through the default case
        // harmlessly.
        resultState = ResultState.NONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarFactory accionBarFactory = new ActionBarFactory();
        accionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);
        setContentView(R.layout.softap_search_ap_2);

        waveImage = (ImageView) findViewById(R.id.img_sphone_wave);
        // The cast assumes the layout gives this image an animation-list drawable; the animation
        // runs until onUserLeaveHint stops it.
        waveAnimation = (AnimationDrawable) waveImage.getDrawable();
        waveAnimation.start();

        timerText = (TextView) findViewById(R.id.tv_timer);
        getActionBarIcon();

        // Keeps the display on for the search, which can take minutes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progressBar = (ProgressBar) findViewById(R.id.hdcamSetupprogressBar);

        layoutHelper = new LayoutHeightCalculator(this);
        final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_header_int_322);
        // The listener removes itself on its first call, so the header height is captured once,
        // from the layout before any resizing.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Below Jelly Bean only the older, deprecated removal method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int width = headerLayout.getMeasuredWidth();
                headerHeight = headerLayout.getMeasuredHeight();
                CameraLogger.info("width header = " + width);
                CameraLogger.info("height header = " + headerHeight);
            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                CameraLogger.debug("onSystemUiVisibilityChange: " + visibility);
                // System bar changes alter the visible area, so the header is recalculated.
                stopBlinkTimer();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the runnable does not touch views after the activity is
        // destroyed.
        stopScan();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed to the app controller as an event instead of finishing the activity
            // directly, and is consumed.
            appController.sendEvent(UiEvent.BACK);
            return true;
        }
        // then pass it to the system. Don't consume the action.
        return super.onKeyUp(keyCode, e);
    }

    @Override
    protected void onStart() {
        // If this screen is current but the connect timer is idle, a connect is requested again;
        // this runs before super.onStart.
        if (appController.getCurrentScreen() == ScreenId.HDCAMERAS_SOFTAP_SEARCH_AP) {
            if (!modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
                appController.sendEvent(UiEvent.SOFTAP_CONNECT);
            }
        }
        super.onStart();
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.info("[HD_CAMERA_LOG]onUserLeaveHint");
        // On Android Q and later, while a network request is in progress, leaving only calls
        // setSwitch(false) and keeps the timers and animation running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                networkManager.isRequestingNetwork()) {
            setSwitch(false);
            super.onUserLeaveHint();
            return;
        }
        super.onUserLeaveHint();
        waveAnimation.stop();
        // Timer ON
        if (modelInterface.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)) {
            // The connect is cancelled before both soft-AP timers stop; stopping the connect timer
            // also makes the next tick end the ticker.
            networkManager.cancelSoftApConnect();
            modelInterface.stopTimer(TIMER_TYPE.SOFTAP_CONNECT_TIMER);
            modelInterface.stopTimer(TIMER_TYPE.SOFTAP_TIMEOUT_TIMER);
        }
        if (appController.getCurrentScreen() != ScreenId.HDCAMERAS_SOFTAP_SEARCH_AP) {
            return;
        }
        // When this screen is current but not on top, the activity is dropped and the flow
        // restarts from the initial screen with a cleared stack.
        if (!isTopScreen()) {
            appController.removeActivity(this);
            appController.sendEvent(UiEvent.INITIAL);
            appController.resetScreenStack();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes happen after layout, so measured heights are available for the resize.
        stopBlinkTimer();
    }

    // Resizes the header so the card layout fits the visible window area
    public void stopBlinkTimer() {
        boolean hasNavigationBar = layoutHelper.hasNavigationBar(SoftApSearchApActivity.this);
        int windowHeight = layoutHelper.getContentHeight(hasNavigationBar);
        int layoutVaryingHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_card_322);
        int bottomHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_bottom);
        int cardHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_card);
        layoutHelper.setLayoutHeights(windowHeight, headerHeight, layoutVaryingHeight, cardHeight, bottomHeight);

        // A result of 0 leaves the header height unchanged; any other value becomes the header's
        // new fixed height.
        int headerLayoutHeight = layoutHelper.calculateCardTop();
        LinearLayout linearLayout;
        LinearLayout.LayoutParams headerParams;
        if (headerLayoutHeight != 0) {
            linearLayout = (LinearLayout) findViewById(R.id.layout_header_int_322);
            headerParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            headerParams.height = headerLayoutHeight;
            linearLayout.setLayoutParams(headerParams);
        } else {
            linearLayout = (LinearLayout) findViewById(R.id.layout_header_int_322);
            headerParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayout.setLayoutParams(headerParams);

        }
    }
}
