/*
 * Shows the first tutorial step of camera setup. It picks an illustration by model type, and when
 * Wi-Fi is unavailable it replaces the tutorial with a Wi-Fi error panel; Next goes to the
 * search-confirm screen. onCreate sets the transition-in-progress flag and onResume clears it, so
 * a resume that finds it already cleared sends the user to the initial or home-security top tab
 * and finishes. onGeofenceToggled checks the stored device info and requests a registration ID
 * through the notifier when none is stored. Failures are recorded in errorState, which
 * stopBlinkTimer turns into an error dialog.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;

public class Hdcam18TutorialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared notifier singleton used to check, request, load and store the registration ID.
     */
    private SecurityNotifier notificationManager = SecurityNotifier.getInstance();

    /**
     * Assigned immediately before each stopBlinkTimer call, which reads it to choose the dialog
     * type.
     */
    private ErrorState errorState = ErrorState.NONE;

    /**
     * Runs when requestRegistrationId finishes. It always dismisses the progress dialog first,
     * then counts the request as failed only when legacyFlagA is false and no registration ID is
     * stored.
     */
    private final SecurityNotifier.RegistrationCallback registrationCallback = new SecurityNotifier.RegistrationCallback() {

        @Override
        public void onComplete() {
            Context context = ModelInterface.getInstance().getAppContext();
            dismissProgressDialog();
            if ((LegacyLogFlags.legacyFlagA || notificationManager.hasRegistrationId(context)) == false) {
                CameraLogger.logInfo("Get Registration ID : Failed");
                errorState = ErrorState.REG_ID_ERROR;
                stopBlinkTimer();
                return;
            }
            CameraLogger.logInfo("Get Registration ID : Success");
            String id = notificationManager.loadRegistrationId(context);
            // A successful request whose loaded ID is empty stores the registration state with the
            // arguments 0 and 1.
            if (id.isEmpty()) {
                notificationManager.storeRegistrationState(context, 0, 1);
            }
        }
    };

    /**
     * Shows an error dialog whose type follows errorState: DEVICE_ID_ERROR gives DIA071 and
     * REG_ID_ERROR gives DIA072. The presenter is created and shown on every call, whatever the
     * state.
     */
    private void stopBlinkTimer() {
        HdcamerasDialogFactory dialogInfo = null;
        switch (errorState) {
            case DEVICE_ID_ERROR:
                dialogInfo = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA071_FAILED_GET_DEVICE_ID);
                break;

            case REG_ID_ERROR:
                dialogInfo = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA072_FAILED_GET_REG_ID);
                break;

            case NONE:
                break;

            default:
                break;
        }
        DialogPresenter errorDialog = new DialogPresenter(this, dialogInfo);
        errorDialog.show();
    }

    @Override
    public void onGeofenceToggled() {
        // Without device info, the device-ID error dialog appears at once. With device info, a
        // registration ID is requested only if none is stored; otherwise the method does nothing.
        if (appSettings.hasDeviceVianaInfo()) {
            if (notificationManager.hasRegistrationId(this) == false) {
                CameraLogger.logInfo("There is no Registration ID.");
                notificationManager.requestRegistrationId(this, registrationCallback);
            }
        } else {
            CameraLogger.logInfo("Failed to get device ID. Show error dialog.");
            dismissProgressDialog();
            errorState = ErrorState.DEVICE_ID_ERROR;
            stopBlinkTimer();
        }
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    @Override

    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.SETUP);
        setContentView( R.layout.hdcam18_tutorial );
        /* NEXT*/
        Button btnNext = (Button)findViewById( R.id.softap_btn_next );
        btnNext.setOnClickListener( this );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unless legacyFlagA is set, missing device info resets setup if needed and jumps to the
        // device-info step; the rest of onCreate still runs afterwards.
        if (!(LegacyLogFlags.legacyFlagA || appSettings.hasDeviceVianaInfo())) {
            CameraLogger.logInfo("My Device VIANA Info none. Go to Next Step.");
            appController.resetSetupIfNeeded();
            UiEvent selectTab = UiEvent.GET_DEVICE_VIANA_INFO;
            appController.selectTab(selectTab);
        }
        // Marks this creation so that the onResume that follows does not treat it as a return and
        // finish.
        appSettings.setTransitionInProgress(true);
        // Without Wi-Fi, the tutorial, progress and Next views are hidden and only the Wi-Fi error
        // info is shown. The model image below is still made visible.
        if (networkManager.isWifiAvailable() == false) {
            View tutorialView = findViewById( R.id.tutorial );
            tutorialView.setVisibility( View.GONE );
            View progressView = findViewById( R.id.progress );
            progressView.setVisibility( View.GONE );
            View nextButtonView = findViewById( R.id.softap_btn_next );
            nextButtonView.setVisibility( View.GONE );
            View wifiErrorInfoView = findViewById( R.id.wifi_error_info );
            wifiErrorInfoView.setVisibility( View.VISIBLE );
        }
        View imgView = null;
        // Model type 3 reveals the floor image, 4 reveals the shelf view and the rear-cover image,
        // and any other value reveals the pet image.
        switch (appSettings.getModelType()) {
            case 3:
                imgView = findViewById(R.id.floor);
                break;

            case 4:
                findViewById(R.id.shelf).setVisibility(View.VISIBLE);
                imgView = findViewById(R.id.rear_cover);
                break;

            default:
                imgView = findViewById(R.id.pet);
                break;
        }
        imgView.setVisibility(View.VISIBLE);
    }

    @Override
    public void verifyLink() {
    }

    @Override
    public void onTemperatureHelpClick() {
    }

    @Override
    public void onClick( View v ) {
        int id = v.getId();
        switch( id ) {
            // Next only requests the search-confirm screen; this activity is not finished here.
            case R.id.softap_btn_next: {
                appController.setView(ScreenId.HDCAM18_SEARCH_CONFIRM);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        CameraLogger.logTrace("keyCode:" + keyCode );
        // Back is consumed and turned into a BACK event for the controller.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            UiEvent selectTab = UiEvent.BACK;
            appController.selectTab(selectTab);
            return true;
        } else {
            return super.onKeyUp( keyCode, event );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace: onCreate sets the flag to true, so the first resume sees true, stays, and clears
        // it. A later resume sees false unless something else set it again; it then selects
        // INITIAL when the app state is initial, otherwise START_HOMESECURITY_TOP, and finishes.
        if (!appSettings.isTransitionInProgress()) {
            if (appState.isInitial()) {
                appController.selectTab(UiEvent.INITIAL);
            } else {
                appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
            }
            this.finish();
        }
        appSettings.setTransitionInProgress(false);
    }

    @Override
    protected void onUserLeaveHint() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onUserLeaveHint");
        super.onUserLeaveHint();
        // Teardown here is tied to HDCAM18_SEARCH_FIRST, so it runs only when the controller
        // reports that screen and this one is not on top.
        if (appController.getScreenState() != ScreenId.HDCAM18_SEARCH_FIRST) {
            return;
        }
        if (!isTopScreen()) {
            appController.clearCurrentActivity(Hdcam18TutorialActivity.this);
            appController.selectTab(UiEvent.INITIAL);
            appController.finishAllActivities();
        }
    }

    /**
     * Which failure the error dialog should report; NONE produces no dialog type.
     */
    private enum ErrorState {
        NONE,
        DEVICE_ID_ERROR,
        REG_ID_ERROR;
    }

}
