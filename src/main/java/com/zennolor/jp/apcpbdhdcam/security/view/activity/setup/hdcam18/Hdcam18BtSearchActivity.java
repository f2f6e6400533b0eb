/*
 * Runs the Bluetooth camera search screen, with a 30-second progress bar and an m:ss timer driven
 * by a Runnable that reposts itself on the shared handler, plus a wave animation and an image
 * picked by model type. Scan outcomes arrive through showScanResults, which opens a picker dialog
 * when several cameras are found, and disableMenu, which opens a not-found dialog. Each of these
 * records a DiscoveryState. The dialog onClick reads that state to choose the next screen or UI
 * event, then resets it to NONE. Pressing back or leaving the app ends the scan timeout timer in
 * modelInterface, and the header height is recomputed whenever focus or the system bars change.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.LayoutHeightCalculator;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DeviceDiscoveryDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

public class Hdcam18BtSearchActivity extends BaseActivity implements DialogInterface.OnClickListener, DiscoveredDeviceAdapter.DeviceSelectListener {

    /**
     * Shows the elapsed search time as m:ss and is rewritten on each one-second tick of timerTask.
     */
    private TextView timerText;

    /**
     * Counts ticks since resetView. The task stops reposting once this passes 30, which matches
     * the progress bar maximum.
     */
    private int elapsedSeconds = 0;
    private ProgressBar progressBar;
    /**
     * Stays null until resetView creates it. refreshView cancels any pending tick and clears it.
     */
    private Runnable timerTask = null;

    /**
     * Derived from elapsedSeconds on each tick. Because ticks stop at 30, minutes stays 0.
     */
    private int minutes = 0;
    private int seconds = 0;

    private ImageView sphoneWaveImage;

    /**
     * Never reassigned in this class, so updateHeaderLayout always passes 0 in the header-height
     * slot of setLayoutHeights.
     */
    private int layoutMode = 0;

    /**
     * Records which dialog is open, because one onClick handles the buttons of both dialogs.
     */
    private static enum DiscoveryState {
        NONE,
        MULTIPLE,
        NOT_FOUND
    }

    private DiscoveryState discoveryState = DiscoveryState.NONE;

    private LayoutHeightCalculator layoutHelper;
    /**
     * Starts as the first scan result and is replaced when the user taps another entry in the
     * picker.
     */
    private BluetoothDevice selectedDevice = null;

    /** Returns the Bluetooth device selected by the user. */
    private BluetoothDevice stopBlinkTimer() {
        CameraLogger.logTrace("Hdcam18 BT log start at getBluetoothDeviceSelected() func");
        // Read by onClick when the positive button of the picker dialog is pressed.
        return selectedDevice;
    }

    /**
     * Sets img_connecting to a drawable chosen by model type code 4, 3, 2 or 5. Any other code
     * leaves the image from the layout.
     */
    private void getActionBarIcon() {
        ImageView imageConnecting = (ImageView) this.findViewById(R.id.img_connecting);
        switch (appSettings.getModelType()) {
            case 4:
                imageConnecting.setImageResource(R.drawable.sphoneshelf);
                break;
            case 3:
                imageConnecting.setImageResource(R.drawable.sphonefloor);
                break;
            case 2:
                imageConnecting.setImageResource(R.drawable.sphonepet);
                break;
            case 5:
                imageConnecting.setImageResource(R.drawable.sphone_window);
                break;
            default:
                break;
        }
    }

    /**
     * Taken from img_sphone_wave in onCreate, started in onStart and stopped in onUserLeaveHint.
     */
    private AnimationDrawable waveAnimation;

    /**
     * Cancels the pending timer tick. onDestroy calls this so that no tick updates views after the
     * activity is gone.
     */
    @Override
    public void refreshView() {
        handler.removeCallbacks(timerTask);
        timerTask = null;
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onDeviceSelected(ScanResult scanResult) {
        CameraLogger.logTrace("Hdcam18 BT log start at onItemClick() func scanResult = " + scanResult.getDevice());
        // This overrides the default pick made in showScanResults, so a positive click uses the
        // tapped camera.
        selectedDevice = scanResult.getDevice();
    }

    @Override
    public void setSettings(HttpRequest request) {
        CameraLogger.logTrace("Hdcam18 BT log start at notifyWebAPICallback() func");
    }

    /**
     * scanResults must hold at least one entry, because get(0) throws on an empty list.
     */
    @Override
    public void showScanResults(List<ScanResult> scanResults) {
        CameraLogger.logTrace("Hdcam18 BT log start at showMultipleCameraBtDiscoveredDialog() func");

        // The state is set before the dialog is shown, so any button click routes to the MULTIPLE
        // branch of onClick.
        discoveryState = DiscoveryState.MULTIPLE;
        DeviceDiscoveryDialog deviceDiscoveryDialog = new DeviceDiscoveryDialog(scanResults);

        DialogPresenter dialogPresenter = new DialogPresenter(this, deviceDiscoveryDialog);
        dialogPresenter.show();
        // Preselects the first result, so a positive click without any tap still passes a device.
        selectedDevice = scanResults.get(0).getDevice();
    }

    @Override
    public void resetView() {
        CameraLogger.logTrace("Hdcam18 BT log start at setProgressBar() func in Search activity");

        // Resets the counters and caps the bar at 30, the same limit at which the tick stops.
        elapsedSeconds = 0;
        ProgressBar progressBarLocal = (ProgressBar) this.findViewById(R.id.hdcamSetupprogressBar);
        progressBarLocal.setMax(30);
        progressBarLocal.incrementProgressBy(0);

        minutes = 0;
        seconds = 0;
        timerTask = new Runnable() {
            @Override
            public void run() {
                // Trace: tick 30 sets progress to 30 and reposts, then tick 31 returns without
                // reposting, so the display ends at 0:30.
                elapsedSeconds++;
                if (elapsedSeconds > 30) {
                    return;
                }
                progressBar.setProgress(elapsedSeconds);
                handler.postDelayed(this, 1000);

                // Example: at elapsedSeconds 7, seconds is 7 and minutes is 0, and the zero
                // padding below gives "0:07".
                seconds = elapsedSeconds % 60;
                minutes = elapsedSeconds / 60;

                String strSeconds = "";
                if (seconds < 10) {
                    strSeconds = String.format("0%s", String.valueOf(seconds));
                } else {
                    strSeconds = String.format("%s", String.valueOf(seconds));
                }

                timerText.setText(String.format("%s:%s", String.valueOf(minutes), strSeconds));
            }
        };
        // The first tick runs one second after the reset. Each later tick is scheduled by the task
        // itself.
        handler.postDelayed(timerTask, 1000);
    }


    @Override
    public void onGeofenceToggled() {
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void hideMenu() {
    }

    /**
     * Shows the not-found dialog. Its buttons are handled in onClick under NOT_FOUND.
     */
    @Override
    public void disableMenu() {
        CameraLogger.logTrace("Hdcam18 BT log start at showNotFoundBtCameraDiscoveredDialog() func");

        HdcamerasDialogFactory.DialogType dialogType = HdcamerasDialogFactory.DialogType.DIA241_SCAN_BT_NOT_FOUND;

        discoveryState = DiscoveryState.NOT_FOUND;

        HdcamerasDialogFactory hdCamFactory = new HdcamerasDialogFactory(dialogType);
        DialogPresenter dialogPresenter = new DialogPresenter(this, hdCamFactory);
        dialogPresenter.show();
    }

    /**
     * Measures the available height and three card sections and hands them to
     * LayoutHeightCalculator. A nonzero calculateCardTop becomes the header height, while zero
     * reapplies the current params unchanged.
     */
    public void updateHeaderLayout() {
        boolean navBarPresent = layoutHelper.hasNavigationBar(this);
        int availableHeight = layoutHelper.getContentHeight(navBarPresent);
        int heightIntMax = layoutHelper.getViewMeasuredHeight(R.id.layout_card_322);
        int cardBottomHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_bottom);
        int cardHeight = layoutHelper.getViewMeasuredHeight(R.id.layout_card);

        layoutHelper.setLayoutHeights(availableHeight,
                layoutMode, heightIntMax, cardHeight, cardBottomHeight);
        int newHeight = layoutHelper.calculateCardTop();
        if (newHeight != 0) {
            LinearLayout headerIntLayout = (LinearLayout)findViewById(R.id.layout_header_int_322);
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)headerIntLayout.getLayoutParams();
            headerParams.height = newHeight;
            headerIntLayout.setLayoutParams(headerParams);
        } else {
            LinearLayout headerIntLayout = (LinearLayout)findViewById(R.id.layout_header_int_322);
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)headerIntLayout.getLayoutParams();
            headerIntLayout.setLayoutParams(headerParams);
        }
    }

    /**
     * When several cameras were found, positive passes the chosen device to the controller and
     * sends HDCAM18_SELECTED_BT, and negative clears the device and returns to the password
     * screen. When none were found, positive rescans and negative opens HDCAM18_SEARCH_CONFIRM.
     * With state NONE the dialog is not dismissed here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (discoveryState) {
            case MULTIPLE:
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    CameraLogger.logTrace("Hdcam18 BT log start at onClick() func  DialogInterface.BUTTON_POSITIVE");
                    appController.setBtDeviceSelectedId2(stopBlinkTimer());
                    appController.selectTab(UiEvent.HDCAM18_SELECTED_BT);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    CameraLogger.logTrace("Hdcam18 BT log start at onClick() func  DialogInterface.BUTTON_NEGATIVE");
                    appController.setBtDeviceSelectedId2((BluetoothDevice) null);

                    appController.setView(ScreenId.HDCAM18_BT_INPUT_PASSWORD);
                }
                break;
            case NOT_FOUND:
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    appController.selectTab(UiEvent.HDCAM18_INITIAL_BT_SCAN);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    appController.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                }
                break;
            default:
                break;
        }
        // Resetting to NONE means a later click from a stale dialog falls to the default branch.
        discoveryState = DiscoveryState.NONE;
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     *            If the activity is being re-initialized after previously
     *            being shut down then this Bundle contains the data it most
     *            recently supplied in onSaveInstanceState(Bundle). Note:
     *            Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        CameraLogger.logTrace("Hdcam18 BT log start at onCreate() func");

        // The action bar is configured before setContentView inflates the layout.
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

// update the layout of the activity
        setContentView(R.layout.hdcam18_search_bt);

        sphoneWaveImage = (ImageView)findViewById(R.id.img_sphone_wave);
        // The cast requires the image's drawable to be an AnimationDrawable.
        waveAnimation = (AnimationDrawable)sphoneWaveImage.getDrawable();
        timerText = (TextView)findViewById(R.id.tv_timer);
        getActionBarIcon();

        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progressBar = (ProgressBar) this.findViewById(R.id.hdcamSetupprogressBar);

        layoutHelper = new LayoutHeightCalculator(this);
        // Recomputes the header whenever the system bars show or hide, since the available height
        // changes.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);
                        updateHeaderLayout();
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer after super.onDestroy so that no tick is left queued on the handler.
        refreshView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Ends the scan timeout timer only if it is running, then shows the password screen
            // and consumes the key by returning true.
            case KeyEvent.KEYCODE_BACK:
                // stop the scan timer if it is running
                if(modelInterface.isTimerStart(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT))
                    modelInterface.sendEndTimer(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT, true);
                // then go back to the above screen
                appController.setView(ScreenId.HDCAM18_BT_INPUT_PASSWORD);
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        // The scan restarts only when the controller still points at this screen and no scan
        // timeout timer is running, so a running scan is not started twice.
        if(appController.getScreenState() == ScreenId.HDCAM18_SEARCH_BT && !modelInterface.isTimerStart(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT)) {
            appController.selectTab(UiEvent.HDCAM18_INITIAL_BT_SCAN);      // show the ongoing BT search, after the app is resumed from recent.
        }
        // start the wave animation
        if(waveAnimation != null)
            waveAnimation.start();

        super.onStart();
    }

    /**
     * Stops the animation and the scan timeout timer. If the controller is still on this screen
     * and this activity is not the top screen, it clears the current activity, sends INITIAL and
     * finishes all activities.
     */
    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");

        super.onUserLeaveHint();

        waveAnimation.stop();
        if(modelInterface.isTimerStart(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT))
            modelInterface.sendEndTimer(TIMER_TYPE.HDCAM18_BT_INITIAL_SCAN_TIMEOUT, true);
        if(appController.getScreenState() != ScreenId.HDCAM18_SEARCH_BT)
            return;
        if (!isTopScreen()) {
            appController.clearCurrentActivity(this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Layout is measured by the time focus changes, so this is a point at which the header
        // heights can be computed.
        updateHeaderLayout();
    }
}
