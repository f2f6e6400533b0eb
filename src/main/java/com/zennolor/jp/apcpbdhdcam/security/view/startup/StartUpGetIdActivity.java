/*
 * Runs the app's startup gate: before any camera screen opens, it makes sure fine location
 * permission is granted and the device location settings are usable. It then checks that Play
 * services are available, loads the device ID and obtains a push registration ID. Work starts in
 * onResume through checkPermissionsAndStart, which may pass through a permission request, a
 * settings resolution or a Play services error dialog. Each of these re-enters
 * checkPermissionsAndStart, handlePermissionResult or onActivityResult when it completes. The
 * initialized, settingShown and permissionShowing flags, updated by the lifecycle callbacks,
 * decide whether the next onResume restarts the whole check. On success it launches either camera
 * selection or the main screen and finishes.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.startup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.LegacyLogFlags;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.service.OutputDeviceStateService;
import com.zennolor.jp.apcpbdhdcam.service.PhoneService;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Also acts as the click listener for its own dialogs; onClick tells the Wi-Fi password notice
 * apart from other cases by looking up that dialog's fragment tag.
 */
public class StartUpGetIdActivity extends FragmentActivity implements DialogInterface.OnClickListener {
    /**
     * Request code for the Play services error dialog; its result comes back through
     * onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for the location settings resolution started in resolveLocationSettings;
     * onActivityResult re-checks the settings when it returns.
     */
    private static final int REQUEST_CHECK_SETTINGS = 10000;
    /**
     * Request code for the runtime location permission request; the answer arrives in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 11000;

    /**
     * Shared notifier used to request, load and store the push registration ID.
     */
    private SecurityNotifier pushManager = SecurityNotifier.getInstance();

    private ImageView logoView;
    /**
     * Held so the anonymous registration callback below can reach this activity as a Context.
     */
    private Context context = this;
    /**
     * Main-thread handler that receives the device ID result from the worker thread in
     * checkPermissionsAndStart. It is assigned in onCreate when fine location is already granted,
     * or in startServices.
     */
    private Handler handler;
    /**
     * Gate for onResume: while true, resuming skips the startup check. It is cleared in onPause
     * (unless a settings or permission screen is pending), in onStop and in onUserLeaveHint.
     */
    private boolean initialized = false;
    /**
     * True while a permission request or a location settings resolution is pending. onPause then
     * leaves initialized set, so returning from that system UI does not rerun the whole startup
     * check.
     */
    private boolean settingShown = false;
    /**
     * The one plain alert dialog tracked at a time; each show method dismisses the previous one
     * first, and onPause dismisses and clears it.
     */
    AlertDialog alertDialog = null;
    /**
     * True while a runtime permission request is in flight. onStop uses it with settingShown to
     * decide whether to reset initialized.
     */
    private boolean permissionShowing = false;
    /**
     * Enum name of the last dialog opened through showDialog, used as its fragment tag. onPause
     * finishes the activity if that fragment is still present.
     */
    private String currentDialogTag = null;
    /**
     * Built lazily on the first settings check and reused on every later call.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Fine and background location are requested together under one request code. Only the fine
     * location result decides whether startup continues.
     */
    private static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * PermissionsDispatcher request object for the rationale path. It holds the activity weakly,
     * so a pending request does not keep a destroyed activity alive; both callbacks do nothing
     * once it has been collected.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static final class ActivityPermissionRequester implements PermissionRequest {

        private final WeakReference<StartUpGetIdActivity> activityRef;

        ActivityPermissionRequester(StartUpGetIdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            // Resolves the weak reference each time; if the activity is gone, nothing is
            // requested.
            StartUpGetIdActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity,
                    locationPermissions,
                    REQUEST_LOCATION_PERMISSION);
        }

        @Override
        public void cancel() {
            StartUpGetIdActivity activity = activityRef.get();
            if (activity == null) return;
            // Cancelling the rationale falls back to the in-app dialog that explains why location
            // is needed.
            activity.showLocationSettingsDialog();
        }
    }

    /**
     * Result of a location settings check. settingsOk is false only when the status says the user
     * can resolve the settings.
     */
    private interface LocationSettingsCallback {
        void onResult(Status status, boolean settingsOk);
    }

    /**
     * Runs after requestRegistrationId. Unless legacyFlagA is set, a missing registration ID shows
     * the DIA072 error and stops startup here.
     */
    private SecurityNotifier.RegistrationCallback registrationCallback = new SecurityNotifier.RegistrationCallback() {
        @Override
        public void onComplete() {

            if (!LegacyLogFlags.legacyFlagA && !pushManager.hasRegistrationId(context)) {
                showDialog(HdcamerasDialogFactory.DialogType.DIA072_FAILED_GET_REG_ID);
                return;
            }
            String regId = pushManager.loadRegistrationId(context);
            // Under legacyFlagA an empty ID can reach this point. The registration state is then
            // stored with the values 0 and 1 before moving on.
            if (regId.isEmpty()) {
                pushManager.storeRegistrationState(context, 0, 1);
            }
            proceedToNextScreen();
        }

    };

    /**
     * Checks, without changing anything, whether the device settings meet a balanced-power
     * location request. The answer goes to callback on the Play services result thread, which is
     * the main thread here.
     */
    private void requestLocationSettings(FragmentActivity context, final LocationSettingsCallback callback) {
        // Cleared before the asynchronous check; connecting or receiving the result sets it again.
        settingShown = false;
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(500);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Asks the system to show the resolution dialog even when the user declined it before.
        builder.setAlwaysShow(true);
        // Only the first call builds the client. enableAutoManage ties its connect and disconnect
        // to this activity's lifecycle, so no explicit connect call is made.
        if (googleApiClient == null) {
            final GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                }
            };

            GoogleApiClient.Builder builder1 = new GoogleApiClient.Builder(context.getApplicationContext());
            builder1.enableAutoManage(context, onConnectionFailedListener);
            builder1.addApi(LocationServices.API);
            builder1.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    // A live connection marks settings work as pending, so a pause during the
                    // check keeps initialized set.
                    settingShown = true;
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            });
            builder1.addOnConnectionFailedListener(onConnectionFailedListener);
            googleApiClient = builder1.build();
        }

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                // The check has finished, so nothing is pending any more.
                settingShown = false;
                Status status = locationSettingsResult.getStatus();
                // Any status other than RESOLUTION_REQUIRED, success or any other code, is passed
                // on as settingsOk true. For example, RESOLUTION_REQUIRED gives false and leads
                // resolveLocationSettings to start the system dialog.
                boolean enabled = status.getStatusCode() != LocationSettingsStatusCodes.RESOLUTION_REQUIRED;

                if (callback != null) {
                    callback.onResult(status, enabled);
                }
            }
        });
    }

    /**
     * Show dialog with specified type.
     *
     * @param type type of dialog to show
     */
    private void showDialog(HdcamerasDialogFactory.DialogType type) {
        // No dialog is attached once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // Recorded so onPause can find the shown fragment by the same tag and close the activity.
        currentDialogTag = type.name();
        new DialogPresenter(StartUpGetIdActivity.this, new HdcamerasDialogFactory(type))
                .show();
    }

    /**
     * Handles the location permission answer on Android 10 and later. It resumes startup when fine
     * location is granted; otherwise it either explains again or records a permanent refusal.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void handlePermissionResult(StartUpGetIdActivity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CameraLogger.logTrace("grantresults.length = " + grantResults.length);
        // Empty or mismatched arrays, as delivered when a request is interrupted, are ignored. No
        // dialog follows, and the next onResume decides what happens.
        if (grantResults.length != permissions.length || grantResults.length <= 0) {
            return;
        }
        boolean grantflg;
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                grantflg = false;
                // Success needs only the fine location entry to be granted. For example,
                // permissions [FINE, BACKGROUND] with results [GRANTED, DENIED] give grantflg true
                // and start services.
                for (int i = 0; i < grantResults.length; i++) {
                    if (PermissionUtils.verifyPermissions(new int[]{grantResults[i]}) && (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))) {
                        grantflg = true;
                        break;
                    }
                }
                CameraLogger.logTrace("grantflg = " + grantflg);
                if (grantflg) {
                    activity.startServices();
                    CameraLogger.logTrace("[Runtime Permission]　ACCESS_FINE_LOCATION: granted");
                } else {
                    // When no rationale should be shown, the permission counts as denied for good.
                    // The refusal is stored and the dialog that kills the process is shown;
                    // otherwise the explanation dialog is offered again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                        activity.onLocationPermissionDenied();
                    } else {
                        activity.showLocationSettingsDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Central startup step, entered from onResume, startServices and the settings callbacks.
     * skipPermissionCheck true means the location settings check has already been done, so the
     * method goes straight to Play services and the ID steps.
     */
    private void checkPermissionsAndStart(boolean skipPermissionCheck) {
        ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        int accessFineLocationPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);

        ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        if (accessFineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            //position privilege is denied.
            //check permission_denied status
            CameraLogger.logTrace("[Runtime Permission]");
            // The stored permission_denied flag, 0 by default, chooses between first-time guidance
            // and asking again at once. onLocationPermissionDenied sets it to 1.
            int status = GeneralSettingUtility.getInt(getContentResolver(), "permission_denied", 0);
            if (status == 0) {
                // permission_denied = false( permission is not denied. )
                //show geofence notice dialog
                showGeofenceNoticeDialog();
            } else {
                //permission was denied before.
                //request the permission again
                settingShown = true;
                // Marks the request as in flight so onPause and onStop keep the startup state
                // while the system dialog covers this activity.
                permissionShowing = true;
                // Android 10 and later use the in-class flow that also asks for background
                // location; older versions use LocationPermissionHelper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestLocationPermission(this);
                } else {
                    LocationPermissionHelper.requestLocationPermission(this);
                }
            }
        } else {
            // Once granted, any earlier refusal is forgotten, so a later revocation starts again
            // from the notice dialog.
            GeneralSettingUtility.setInt(getContentResolver(), "permission_denied", 0);

            // On Android 6 and later the first pass checks the location settings.
            // resolveLocationSettings calls back with true, which lands in the branch below; below
            // Android 6 that branch is taken directly.
            if (!skipPermissionCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// need to resolve for GPS setting if not enabled.
                resolveLocationSettings(this);
            } else {
                // Under legacyFlagA the Play services, device ID and registration steps are
                // skipped.
                if (LegacyLogFlags.legacyFlagA) {
                    launchMainScreen();
                    finish();
                } else if (checkPlayServices()) {
                    // for Viana ID get
                    ModelInterface.getInstance();
                    // init settings
                    NetworkController.getInstance();
                    // These singletons are created on the main thread before the worker thread
                    // reads settings through hasDeviceId.
                    CameraSettings.getInstance();
                    // The device ID check runs off the main thread, and its result is handed back
                    // through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean gotIdResult = hasDeviceId();

                            // If the activity finished while the check ran, the result is only
                            // logged and no dialog or registration follows.
                            if (StartUpGetIdActivity.this.isFinishing()) {
                                CameraLogger.logInfo("Checking Viana ID finished after activity died.");
                                return;
                            }

                            // Back on the main thread, a failed device ID shows DIA071. Success
                            // requests a registration ID, whose callback moves on to the next
                            // screen.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 端末のVIANA ID取得
                                    if (!gotIdResult) {
                                        CameraLogger.logInfo("端末のVIANA ID取得失敗");
                                        showDialog(HdcamerasDialogFactory.DialogType.DIA071_FAILED_GET_DEVICE_ID);
                                        return;
                                    }
                                    CameraLogger.logInfo("端末のVIANA ID取得成功");
                                    pushManager.requestRegistrationId(StartUpGetIdActivity.this, registrationCallback);
                                }
                            });
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Asks for fine and background location on Android 10 and later. If fine location is already
     * held, it skips the request and starts services, which reruns the startup check.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void requestLocationPermission(StartUpGetIdActivity context) {
        if (PermissionUtils.hasSelfPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            startServices();
        } else {
            // When a rationale is expected, the request goes through handleRuntimePermission with
            // a weak-reference requester; either way the same two permissions are requested under
            // REQUEST_LOCATION_PERMISSION.
            if (PermissionUtils.shouldShowRequestPermissionRationale(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                handleRuntimePermission(new ActivityPermissionRequester(context));
            } else {
                ActivityCompat.requestPermissions(context,
                        locationPermissions,
                        REQUEST_LOCATION_PERMISSION);
            }
        }
    }

    /**
     * Final step after a successful registration: opens base setup or the main screen and finishes
     * this activity, unless the Wi-Fi password notice has to be shown first.
     */
    private void proceedToNextScreen() {
        // check Wi-Fi password gone while Background
        HdCameraManager manager = HdCameraManager.getInstance();
        // A one-shot flag kept in the camera manager. It is read and cleared together, so when
        // onClick calls this method again after the notice, startup continues.
        Boolean goneBgWhileWifiPw = (Boolean) manager.getExtra("goneBgWhileWifiPw");
        manager.putExtra("goneBgWhileWifiPw", null);
        CameraLogger.logTrace("goneBgWhileWifiPw:" + goneBgWhileWifiPw);
        // Only an explicit TRUE shows the notice; null or FALSE go straight on. The method returns
        // without finishing, and this activity stays under the notice.
        if (Boolean.TRUE.equals(goneBgWhileWifiPw)) {
            // show dialog
            HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.TOP050_GONE_BG_WHILE_WIFI_PW);
            new DialogPresenter(StartUpGetIdActivity.this, dialog).show();
            return;
        }

        // Base setup still being needed sends the user to camera selection instead of the main
        // screen.
        if (CameraSettings.getInstance().needsBaseSetup()) {
            launchCameraSelect();
        } else {
            launchMainScreen();
        }
        finish();
    }

    /**
     * Always runs the full check, including the location settings step.
     */
    private void runStartupCheck() {
        checkPermissionsAndStart(false);
    }

    /**
     * Check whether or not position privilege is given.
     *
     * @return true: area privilege is given
     * false: permission is denied and a permission request has been started
     */
    private boolean ensureLocationPermission() {
        // Reached from the explanation dialog's Yes button. When permission is missing it flags
        // the request as in flight and starts it, with the same split by Android version as the
        // other request paths.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            settingShown = true;
            permissionShowing = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestLocationPermission(this);
            } else {
                LocationPermissionHelper.requestLocationPermission(this);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise a dialog is shown and startup
     * waits for onActivityResult or the DIA072 error.
     */
    private boolean checkPlayServices() {

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        CameraLogger.logInfo("isGooglePlayServicesAvailable resultCode : " + status);

        if (status != ConnectionResult.SUCCESS) {
            // A recoverable error shows the platform dialog under
            // PLAY_SERVICES_RESOLUTION_REQUEST. Cancelling it ends in DIA072; completing it
            // returns through onActivityResult.
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CameraLogger.logInfo("show GooglePlayService error");
                        showDialog(HdcamerasDialogFactory.DialogType.DIA072_FAILED_GET_REG_ID);
                    }
                });
                // Touches outside the dialog do not cancel it; the back key still does, which
                // leads to DIA072.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                CameraLogger.logInfo("Playサービスがサポートされていない端末です");
                showDialog(HdcamerasDialogFactory.DialogType.DIA072_FAILED_GET_REG_ID);
            }
            return false;
        }
        return true;
    }

    /**
     * Delegates to the settings singleton. It is called from the worker thread in
     * checkPermissionsAndStart and on the main thread in onActivityResult.
     */
    private boolean hasDeviceId() {
        // request for the settings to load device id
        return CameraSettings.getInstance().checkVianaInfo();
    }

    /**
     * Explanation dialog with no cancel. Yes retries the permission request, and No leads to the
     * dialog that ends the process.
     */
    private void showLocationPermissionDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }

        this.alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.hdcameras_notice)
                .setMessage(R.string.hdcameras_startup_permission_description)
                .setPositiveButton(R.string.hdcameras_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ensureLocationPermission();
                    }
                })
                .setNegativeButton(R.string.hdcameras_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showPermissionDeniedDialog();
                    }
                })
                .show();
    }

    /**
     * Terminal dialog: its only button kills this app's process, so startup cannot continue
     * without location permission.
     */
    private void showPermissionDeniedDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }

        this.alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.hdcameras_error)
                .setMessage(R.string.hdcameras_startup_permission_not_available)
                .setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Process.killProcess(Process.myPid());
                    }
                })
                .show();
    }

    /**
     * First-time notice, shown while permission_denied is 0. Its single OK button starts the
     * permission request.
     */
    private void showGeofenceNoticeDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }

        this.alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.hdcameras_notice)
                .setMessage(R.string.hdcameras_geofence_permission_notice)
                .setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        grantLocationPermission();
                    }
                })
                .show();
    }

    /**
     * Public entry to the permission request. It sets both pending flags before the system dialog
     * pauses this activity.
     */
    public void grantLocationPermission() {
        CameraLogger.logTrace("[Runtime Permission]");
        settingShown = true;
        permissionShowing = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestLocationPermission(this);
        } else {
            LocationPermissionHelper.requestLocationPermission(this);
        }
    }

    /**
     * Always proceeds at once, with no rationale UI of its own, so the requester only ever issues
     * the permission request from here.
     */
    @SuppressLint("NoCorrespondingNeedsPermission")
    void handleRuntimePermission(PermissionRequest callback) {
        CameraLogger.logTrace("[Runtime Permission]");
        callback.proceed();
    }

    /**
     * check if location gps setting is in enable state.
     * while location gps setting is not yet to enable
     * then prompt a dialog to allow enable gps
     */
    public void resolveLocationSettings(final FragmentActivity context) {
        // The check always runs against this activity. The context parameter is only used to start
        // the resolution dialog, whose result returns to onActivityResult under
        // REQUEST_CHECK_SETTINGS.
        requestLocationSettings(this, new LocationSettingsCallback() {
            @Override
            public void onResult(Status status, boolean settingsOk) {
                if (settingsOk) {
                    // gps is enabled.
                    checkPermissionsAndStart(true);
                    return;
                }

                try {
                    // Set after the resolution starts, so the pause it causes keeps initialized
                    // and onResume does not restart the check.
                    status.startResolutionForResult(context, REQUEST_CHECK_SETTINGS);
                    settingShown = true;
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution cannot be started, startup continues as if the settings
                    // were fine.
                    checkPermissionsAndStart(true);
                }
            }
        });
    }

    /**
     * Chooses the target from ViewManager's state. After setup completion it reopens the activity
     * class ViewManager reports as current; otherwise it opens the start activity.
     */
    protected void launchMainScreen() {
        Intent intent = new Intent();
        String classnameTarget;
        String pkgTarget;
        // if screen state is hdcam18_setup_complete,
        //   then bring the current activity back to top
        if (ViewManager.getInstance().getScreenState() == ScreenId.HDCAM18_SETUP_COMPLETE) {
            pkgTarget = getPackageName();
            classnameTarget = ViewManager.getInstance().getCurrentActivityClass().getName();
        } else {
            pkgTarget = getPackageName();
            classnameTarget = "com.zennolor.jp.apcpbdhdcam.view.activity.StartActivity";
        }
        intent.setClassName(pkgTarget, classnameTarget);
        // Both flags ask the system to drop the activities above or around the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A non-empty EXTRA_TEXT from the intent that opened this activity is passed on to the
        // main screen; null or empty values are dropped.
        if (null != getIntent()) {
            String extra = getIntent().getStringExtra("EXTRA_TEXT");
            CameraLogger.logTrace("startSmartPhoneConnect extra_data : " + extra);
            if (null != extra && !extra.isEmpty()) {
                intent.putExtra("EXTRA_TEXT", extra);
            }
        }
        startActivity(intent);
    }

    /**
     * Opens camera selection for base setup with the same task-clearing flags as the main screen
     * launch.
     */
    protected void launchCameraSelect() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraSelectStartActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Runs once fine location is granted. The handler is created before runStartupCheck because
     * the device ID thread started from there posts its result to it.
     */
    void startServices() {
        CameraLogger.logTrace("[Runtime Permission]");
        // Prepare handler for main thread.
        handler = new Handler();
        runStartupCheck();

        Intent ret = new Intent(this, PhoneService.class);
        // Android 8 and later need startForegroundService to start a service while the app may be
        // in the background; before that, plain startService is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(ret);
        } else {
            startService(ret);
        }
        ret = new Intent(this, OutputDeviceStateService.class);
        startService(ret);
    }

    /**
     * Reached when the location rationale is cancelled or the permission is refused with a
     * rationale still allowed.
     */
    void showLocationSettingsDialog() {
        CameraLogger.logTrace("[Runtime Permission]");
        showLocationPermissionDialog();
    }

    void onLocationPermissionDenied() {
        CameraLogger.logTrace("[Runtime Permission]");
        // Stores the permanent refusal so later checks skip the notice dialog and request again
        // directly.
        GeneralSettingUtility.setInt(getContentResolver(), "permission_denied", 1);
        showPermissionDeniedDialog();
    }

    /**
     * Requires logoView, so it can only be called after onCreate has found the view.
     */
    public void showAppLogo() {
        logoView.setImageResource(R.drawable.etcam_applogo);
    }

    /**
     * Returns a flag for the top of the application screen or not.
     */
    public boolean isAppOnTop() {
        // Above API 20 the foreground state comes from CameraSettings. On older versions the base
        // activity of the top running task is compared with the app's package literal.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            return CameraSettings.getInstance().isAppForeground();
        } else {
            String topPkg = ((ActivityManager.RunningTaskInfo) ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0)).baseActivity.getPackageName();
            if (topPkg.equals("com.zennolor.jp.apcpbdhdcam")) {
                return true;
            } else {
                CameraLogger.logTrace("[BASE] [" + getClass().getSimpleName() + "]TopApp:" + topPkg);
                return false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the settings dialog, the settings are checked again whatever resultCode
        // says.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            requestLocationSettings(this, new LocationSettingsCallback() {
                @Override
                public void onResult(Status status, boolean settingsOk) {
                    // The resolution is over, so a later pause may reset initialized again.
                    settingShown = false;
                    if (settingsOk) {
                        checkPermissionsAndStart(true);
                        return;
                    }

                    // GPS is still off. Back cancels the dialog and restarts the check, which
                    // prompts again; End closes this screen through ViewManager.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(StartUpGetIdActivity.this);
                    builder.setTitle(R.string.hdcameras_notice);
                    builder.setMessage(R.string.hdcameras_gps_need_enabled_message);
                    builder.setNegativeButton(R.string.hdcameras_back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.setPositiveButton(R.string.hdcameras_end, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            ViewManager.getInstance().finishActivity();
                        }
                    });
                    // Cancelling, by the Back button or the back key, reruns the full startup
                    // check including the settings prompt.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            checkPermissionsAndStart(false);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                    // Tracked so onPause dismisses it and the next dialog replaces it.
                    alertDialog = alert;
                }
            });
            return;
        }
        // After the Play services dialog, startup continues only if the services are now
        // available. The device ID is then checked on the main thread, unlike the worker thread
        // used in checkPermissionsAndStart.
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST
                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            if (hasDeviceId()) {
                CameraLogger.logInfo("端末のVIANA ID取得成功");
                pushManager.requestRegistrationId(this, registrationCallback);
            } else {
                CameraLogger.logInfo("端末のVIANA ID取得失敗");
                showDialog(HdcamerasDialogFactory.DialogType.DIA071_FAILED_GET_DEVICE_ID);
            }
            return;
        }
        // Any other result, including Play services still missing, ends in the registration
        // failure dialog.
        CameraLogger.logInfo("show GooglePlayService error");
        showDialog(HdcamerasDialogFactory.DialogType.DIA072_FAILED_GET_REG_ID);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Looks in the framework fragment manager for the Wi-Fi password notice by its enum name.
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager()
                .findFragmentByTag(HdcamerasDialogFactory.DialogType.TOP050_GONE_BG_WHILE_WIFI_PW.name());
        //Close the screen if the dialog is not showing
        if (dialogFragment == null || dialogFragment.getDialog() == null || !dialogFragment.getDialog().isShowing()) {
            // Without a showing notice, a click means an error dialog was answered, so startup
            // stops and ViewManager is told start processing is over.
            finish();
            ViewManager.getInstance().setStartProcessing(false);
            return;
        }
        // Negative opens the FAQ link in a browser; if no app can handle it, the error is only
        // printed. The screen closes in both cases, and any other button continues startup.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // open FAQ.
            final Uri uri = Uri.parse(getString(R.string.hnc800_faq_link_softap_connect_failed));
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
            finish();
        } else {
            // continue startup
            proceedToNextScreen();
        }
    }

    /**
     * Only prepares the screen and the handler; the startup check itself runs in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set up a transparent action bar.
        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(this, ActionBarFactory.ActionBarScreen.ACTION_BAR_TRANSPARENT);

        // Forces the first onResume to run the startup check.
        initialized = false;

        setContentView(R.layout.start_up_get_id);
        logoView = (ImageView) findViewById(R.id.imageView4);
        showAppLogo();

        ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        int accessFineLocationPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);

        ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // Of the checks above, only the fine location result is used. The handler is created here
        // when permission already exists; otherwise startServices creates it after the grant.
        if (accessFineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED) {

            CameraLogger.logTrace("[Runtime Permission] permission check ok");
            handler = new Handler();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key-up keeps the default back handling from running, so the user
        // cannot leave during startup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        CameraLogger.logTrace("onPause");
        // A pause caused by our own permission or settings UI keeps initialized. Any other pause
        // marks startup for a rerun on the next resume.
        if (!settingShown) {
            initialized = false;
        }

        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }

        // An error dialog from showDialog still being attached on pause closes this screen and
        // clears ViewManager's start processing flag.
        if (currentDialogTag != null) {
            if (getFragmentManager().findFragmentByTag(currentDialogTag) != null) {
                finish();
                ViewManager.getInstance().setStartProcessing(false);
            }
        }

        super.onPause();
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // The permission dialog is gone, so both pending flags are cleared before the result is
        // handled.
        settingShown = false;
        permissionShowing = false;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = 0; i < grantResults.length; i++) {
            CameraLogger.logTrace("[Runtime Permission]" + permissions[i] + "= " + grantResults[i]);
        }

        // Android 10 and later handle the result in this class; older versions pass it to
        // LocationPermissionHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            handlePermissionResult(this, requestCode, permissions, grantResults);
        } else {
            LocationPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    /*
    * check and start a initialization process of application
    * */
    @Override
    public void onResume() {
        super.onResume();

        CameraLogger.logTrace("onResume mInit= " + initialized + "|mPermissionIsShowing=" + permissionShowing);

        // Set while a flow started earlier is still running, for example while returning from a
        // permission dialog whose result arrives separately.
        if (initialized) {
            return;
        }

        // A fresh run starts with no pending UI flags before the full startup check.
        settingShown = false;
        permissionShowing = false;
        initialized = true;

        runStartupCheck();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CameraLogger.logTrace("onStop mPermissionIsShowing=" + permissionShowing + " | mIsSettingShown = " + settingShown + "| mInit= " + initialized);
        // Stopping while a permission request and a settings check are both pending resets
        // initialized, so the next resume starts over.
        if (permissionShowing && settingShown && initialized) {
            initialized = false;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        CameraLogger.logTrace("onUserLeaveHint mPermissionIsShowing=" + permissionShowing + " | mIsSettingShown = " + settingShown + "| mInit= " + initialized);
        // Leaving for another app resets initialized, so coming back reruns the startup check.
        if (!isAppOnTop()) {
            initialized = false;
        }
    }
}
