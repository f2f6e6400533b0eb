/*
 * Runs the first setup screen, which checks before the user goes on that a device ID and a
 * registration ID exist, and shows a please-wait dialog while either is fetched. Unless
 * legacyFlagA is set, onCreate fires GET_DEVICE_VIANA_INFO when there is no device ID. When the
 * device ID exists but there is no registration ID, it asks SecurityNotifier for one.
 * onGeofenceToggled repeats the device ID check and may request the registration ID itself.
 * Failures set errorState, show a matching dialog and upload logs, and that dialog's button
 * finishes the activity. Meanwhile two LED images blink from a self-reposting runnable, and three
 * buttons lead to the LAN check, the router check or SEARCH_ADD.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class HdcamerasSearchFirstActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Single notifier instance used for every registration ID check, request and store on this
     * screen.
     */
    private final SecurityNotifier _registrationManager = SecurityNotifier.getInstance();

    /**
     * Selects which dialog showErrorDialog builds. Any non-NONE value makes the dialog button
     * finish the activity.
     */
    private enum ErrorState {
        NONE,
        DEVICE_ID_ERROR,
        REG_ID_ERROR,
    }

    private ErrorState errorState = ErrorState.NONE;

    private final SecurityNotifier.RegistrationCallback registrationCallback = new SecurityNotifier.RegistrationCallback() {
        // Runs when a registration request completes. The wait dialog is closed first. Unless
        // legacyFlagA is set, a still-missing ID becomes REG_ID_ERROR and stops here. Otherwise,
        // if the stored ID loads as empty, storeRegistrationState is called with 0 and 1.
        @Override
        public void onComplete() {
            Context ctx = ModelInterface.getInstance().getAppContext();
            dismissProgressDialog();
            if (!LegacyLogFlags.legacyFlagA && !_registrationManager.hasRegistrationId(ctx)) {
                CameraLogger.logInfo("Get Registration ID : Failed");
                errorState = ErrorState.REG_ID_ERROR;
                showErrorDialog();
                return;
            }
            CameraLogger.logInfo("Get Registration ID : Success");
            if (_registrationManager.loadRegistrationId(ctx).isEmpty()) {
                _registrationManager.storeRegistrationState(ctx, 0, 1);
            }
        }
    };

    /**
     * Expects errorState to be set first. DEVICE_ID_ERROR maps to DIA071 with the internet
     * message, and REG_ID_ERROR maps to DIA072 with the account message. The same message is
     * attached to the log upload.
     */
    private void showErrorDialog() {
        HdcamerasDialogFactory dialog = null;
        String logMessage = "";

        switch (errorState) {
            case DEVICE_ID_ERROR:
                dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA071_FAILED_GET_DEVICE_ID);
                logMessage = getString(R.string.hdcameras_confirm_connect_to_internet);
                break;
            case REG_ID_ERROR:
                dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA072_FAILED_GET_REG_ID);
                logMessage = getString(R.string.hdcameras_require_google_account);
                break;
        }

        DialogPresenter dialogPresenter = new DialogPresenter(HdcamerasSearchFirstActivity.this, dialog);
        dialogPresenter.show();

        LogUploadHelper.instance().uploadLogs(HdcamerasSearchFirstActivity.this, logMessage);
    }

    @Override
    public void onGeofenceToggled() {
        // With a device ID present, a registration ID is requested only if none is stored, and the
        // callback closes the wait dialog. Without a device ID, the wait dialog is closed here and
        // the device ID error is shown.
        if (appSettings.isDeviceIdAvailable()) {
            // There is viana information.
            if (!_registrationManager.hasRegistrationId(this)) {
                // There is no Registration ID.
                CameraLogger.logInfo("There is no Registration ID.");
                _registrationManager.requestRegistrationId(HdcamerasSearchFirstActivity.this, registrationCallback);
            }
        } else {
            CameraLogger.logInfo("Failed to get device ID. Show error dialog.");
            dismissProgressDialog();
            errorState = ErrorState.DEVICE_ID_ERROR;
            showErrorDialog();
        }
    }

    @Override
    public void onGeofenceEditClicked() {
        /* 処理なし */
    }

    @Override
    public void onTemperatureHelpClick() {
        /* 処理なし */
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both error states end the screen; errorState returns to NONE after any button.
        switch (errorState) {
            case DEVICE_ID_ERROR:
            case REG_ID_ERROR:
                finish();
                break;
        }
        errorState = ErrorState.NONE;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        ScreenId next = null;
        // Only addPhone goes through a UI event; the two check buttons set the screen directly,
        // and other ids are ignored.
        switch (id) {
            case R.id.checkLanConnection:
                next = ScreenId.HDCAMERAS_CHECK_ETHERNET_CONNECTION;
                appController.setView(next);
                break;
            case R.id.checkRouterSetting:
                next = ScreenId.HDCAMERAS_CHECK_ROUTER_SETTINGS;
                appController.setView(next);
                break;
            case R.id.addPhone:
                appController.selectTab(UiEvent.SEARCH_ADD);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If appController's current activity class is not this one, the view for the stored
        // screen state is set again before this layout is built.
        if (appController.getCurrentActivityClass() != getClass()) {
            appController.setView(appController.getScreenState());
        }
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.SETUP);
        this.setContentView(R.layout.hdcameras_base_unit_search_first);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LinearLayout add = (LinearLayout) findViewById(R.id.addPhone);
        add.setOnClickListener(this);

        LinearLayout lan_check = (LinearLayout) findViewById(R.id.checkLanConnection);
        lan_check.setOnClickListener(this);

        LinearLayout router_check = (LinearLayout) findViewById(R.id.checkRouterSetting);
        router_check.setOnClickListener(this);

        // With legacyFlagA set, both ID checks are skipped. Otherwise a missing device ID is
        // fetched first, and a registration ID is requested only when the device ID exists. Each
        // path shows the please-wait dialog before starting.
        if (!LegacyLogFlags.legacyFlagA) {
            if (!appSettings.isDeviceIdAvailable()) {
                // There is no viana information.
                CameraLogger.logInfo("There is no viana information.");
                appController.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                appController.selectTab(UiEvent.GET_DEVICE_VIANA_INFO);
            } else if (!_registrationManager.hasRegistrationId(this)) {
                // There is no Registration ID.
                CameraLogger.logInfo("There is no Registration ID.");
                appController.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                _registrationManager.requestRegistrationId(this, registrationCallback);
            }
        }

        // Blink timer for indicator on main unit.
        final ImageView imageView_green = (ImageView) findViewById(R.id.led_green_flash);
        final ImageView imageView_yellow = (ImageView) findViewById(R.id.led_yellow_flash);
        final Activity activity = this;
        // Toggles both LEDs together and reposts itself every 160 ms until the activity is
        // finishing. For example, the flips happen at 400 ms, then 560 ms, then 720 ms after
        // creation.
        Runnable blinkTimer = new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (imageView_green.getVisibility() == View.VISIBLE) {
                    imageView_green.setVisibility(View.GONE);
                    imageView_yellow.setVisibility(View.GONE);
                } else {
                    imageView_green.setVisibility(View.VISIBLE);
                    imageView_yellow.setVisibility(View.VISIBLE);
                }
                handler.postDelayed(this, 160);
            }
        };

        handler.postDelayed(blinkTimer, 400);

        // Clears the first-setup pending flag and raises the processing flag, which onResume
        // clears once the app is ready.
        appController.setFirstSetupPending(false);

        appSettings.setProcessing(true);
    }

    @Override
    public boolean onKeyUp(int keyCode,
                           KeyEvent event) {
        // The base result is discarded and true is returned, so every key-up, including back, is
        // reported as handled.
        super.onKeyUp(keyCode, event);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the app is not ready, this routes to INITIAL or the top screen and finishes. The
        // early return skips the SSID refresh and the processing flag update.
        if (!appSettings.isAppReady()) {
            appController.selectTab(modelInterface.isInitial() ? UiEvent.INITIAL : UiEvent.START_HOMESECURITY_TOP);
            finish();
            return;
        }

        TextView ssidText = (TextView) findViewById(R.id.setup_ssid);
        // The SSID is refreshed on every resume, with all double quotes removed, and appended to
        // the fixed label text.
        ssidText.setText(getString(R.string.hdcameras_check_ssid) + ModelInterface.getInstance().getWirelessSsid().replace("\"", ""));

        appSettings.setProcessing(false);
    }

    @Override
    public void verifyLink() {
    }
}
