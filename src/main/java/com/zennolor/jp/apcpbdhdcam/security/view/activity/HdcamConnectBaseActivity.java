/*
 * Connects the app to an HD camera and reacts to the outcome. startHdcamConnection stores the
 * camera number and goes either to the camera-select screen or, depending on the Viana state, to
 * the outside-house connect, which may first ask for confirmation. Login runs in a separate
 * activity: onActivityResult stores its result and onResume hands it to notifyConnectionResult.
 * Web API responses (setSettings), login callbacks (setProgress3) and common errors
 * (onHdcamCommonError) also end in notifyConnectionResult, which tears the session down on errors
 * and shows an error dialog for the common ones. The class also takes a single location fix (fused
 * provider, with a platform GPS fallback), debounces taps over the shared lastActionTime, maps
 * video quality between list indices, device modes and labels, reads contacts, and shows the Viana
 * confirmation dialog whose checkbox is saved as the confirm_viana_connect setting.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PSTN_STATE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.DisplayNodesUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.EventItem;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.ShortcutMenu;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.ShortcutMenuListener;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamLoginActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamDialogArgs;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.RequestCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Activity display Hd Camera Connect.
 */
public abstract class HdcamConnectBaseActivity extends BaseActivity
        implements LocationListener, ShortcutMenuListener
{

    /**
     * Ways the activity can be finished; pendingAction holds the pending one and starts as NONE.
     */
    public enum FinishAction
    {
        HOME,
        BACK,
        AUTO_STOP,
        NONE
    }

    protected boolean initialFlag = false;

    /** HD camera connect return code . */
    public enum HdcamNotifyCode
    {
        SUCCESS_AUTO_LOGIN,
        SUCCESS_LOGIN,
        SUCCESS_LOGIN_CANCELED,
        SUCCESS_EXCHANGE_VIANA_INFO,
        SUCCESS_SET_PUSH_ID,
        /**
         * notifyConnectionResult resets the connection for every ERROR_* value except
         * ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY and ERROR_DEREGISTERED_BY_OTHER; SUCCESS_* values
         * keep the session.
         */
        ERROR_OTHER,
        ERROR_UPNP,
        ERROR_DIGEST_AUTH,
        ERROR_DIGEST_AUTH_MAX_REGISTERED,
        ERROR_LOGIN_FAILD,
        ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY,
        ERROR_BACK_TO_THE_TOP,
        ERROR_DEREGISTERED_BY_OTHER,
        /**
         * onHdcamCommonError produces the ERROR_COMMON_* values from error codes 6 to 14 in
         * declaration order (BUSY through FATAL); any other code becomes
         * ERROR_COMMON_COMMUNICATION.
         */
        ERROR_COMMON_BUSY,
        ERROR_COMMON_FAIL,
        ERROR_COMMON_UNAUTHORIZED,
        ERROR_COMMON_OTHER_IN_USE,
        ERROR_COMMON_DISCONNECTED,
        ERROR_COMMON_RES_DATA,
        ERROR_COMMON_SEQUENCE,
        ERROR_COMMON_PRAMETER,
        ERROR_COMMON_FATAL,
        ERROR_COMMON_COMMUNICATION,
    }

    /**
     * Outcome of the last login activity. onActivityResult sets it and onResume delivers it, so it
     * is null until a login result has arrived.
     */
    private HdcamNotifyCode loginResult;
    /**
     * Set when the login activity returns. onResume clears it before delivering loginResult, so
     * each login result is notified only once.
     */
    private boolean returnedFromLogin;
    public FinishAction pendingAction = FinishAction.NONE;


    /**
     * Static, so every instance shares it and the 5-second throttle in recordUserInteraction
     * carries across activity switches.
     */
    private static long lastInteractionTime;
    /**
     * Time of the last accepted action for allowQuickAction, allowSlowAction and getActionBarIcon.
     * All three read and write this one value, so an action accepted by one also blocks the others
     * inside their own windows; onCreate and onResume reset it to 0.
     */
    protected long lastActionTime;
    public void stopBlinkTimer() {
    }

    /** Notifies user activity at most once every 5 seconds. */
    private void recordUserInteraction() {
        // Example: calls at 0, 3000 and 6000 ms notify at 0 and at 6000. The call at 3000 is
        // dropped because 3000 < 5000, and since the time moves only on a notify, each window
        // counts from the last notify.
        long now = System.currentTimeMillis();
        if (now - lastInteractionTime < 5000) {
            return;
        }
        lastInteractionTime = now;
        this.appSettings.notifyUserActivity();
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /** Confirm Viana connection dialog. */
    protected AlertDialog confirmDialog;

    /** Tag of the dialog fragment currently shown. */
    public String dialogTag;

    /**
     * onUserInteraction toggles it and onDestroy dismisses it, each only when it is non-null.
     */
    @Deprecated
    private ShortcutMenu inactivityTimer = null;

    @Deprecated
    private int retryCount = 0;

    /**
     * Cancelled with interruption and set to null on destroy, on a configuration change and on
     * every window focus change.
     */
    @Deprecated
    AsyncTask<Integer, Integer, Integer> searchTask = null;

    /**
     * UPnP search is running.<br>
     * true: running<br>
     * false: stop
     */
    private boolean upnpSearching = false;

    /**
     * Created by startLocationTracking; stopLocationUpdates does nothing while it is null.
     */
    public FusedLocationProviderClient fusedLocationClient = null;
    /**
     * The request, callback and settings client are replaced on each startLocationTracking call.
     */
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    public SettingsClient settingsClient;

    /**
     * 位置情報を停止します。
     */
    public void stopLocationUpdates()
    {
        // Without a client no updates were requested, so stopping before tracking started is a
        // no-op.
        if (fusedLocationClient == null) {
            return;
        }
        // Removal runs asynchronously and the completion listener only logs.
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        CameraLogger.logTrace("mFusedLocationClient is remove");
                    }
                });
    }

    /**
     * Hook called with each fused fix before its coordinates are stored; empty here.
     */
    public void onLocationReceived(Location location)
    {
    }

    /**
     * Hook called after a location has been stored, from both the fused callback and the GPS
     * onLocationChanged path.
     */
    public void onLocationUpdated()
    {
    }

    private void createLocationCallback()
    {
        // The callback takes only the latest location of the result, stores its latitude and
        // longitude, stops updates and then calls onLocationUpdated, so one tracking run yields a
        // single fix.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                onLocationReceived(location);
                appSettings.setLocation(location.getLatitude(), location.getLongitude());
                stopLocationUpdates();
                onLocationUpdated();
            }
        };
    }

    public void startLocationTracking()
    {
        CameraLogger.logInfo("[Geofence] request Location.");

        // A second call while updates are active overwrites locationCallback, after which
        // stopLocationUpdates can remove only the newer callback.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        createLocationCallback();

        locationRequest = new LocationRequest();
        // Zero intervals ask for fixes as fast as they come; the callback stops updates after the
        // first one anyway.
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Location settings are checked before any request. The success listener is bound to the
        // activity and runs on the main thread, so Looper.myLooper() there gives the main looper
        // for the callback.
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        CameraLogger.logTrace("[Geofence] checkLocationSettings onSuccess");
                        try {
                            fusedLocationClient.requestLocationUpdates(locationRequest,
                                    locationCallback,
                                    Looper.myLooper());
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        CameraLogger.logTrace("[Geofence] checkLocationSettings onFailure");
                        // On failure the stored provider decides the path. The GPS provider falls
                        // back to the platform LocationManager through requestGpsUpdates. Any
                        // other provider casts the exception to ResolvableApiException and starts
                        // its resolution screen, whose result comes back through onActivityResult
                        // as HDCAMERAS_LOCATION_RESULT and goes to onLocationSettingResult.
                        stopLocationUpdates();
                        final String provider = appSettings.getLocationProvider();
                        if (provider.equals(LocationManager.GPS_PROVIDER)) {
                            requestGpsUpdates();
                        } else {
                            try {
                                final ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(
                                        HdcamConnectBaseActivity.this,
                                        RequestCode.HDCAMERAS_LOCATION_RESULT.getCode());
                            } catch (IntentSender.SendIntentException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void stopLocationManagerUpdates()
    {
        // Unregisters this activity as the GPS listener and drops the manager, so a second call
        // does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    private LocationManager locationManager = null;

    /** 300ms以内に連続でこのメソッドに来た場合、初段のみの処理 */
    protected boolean allowQuickAction()
    {
        // Example: taps at 1000 and 1200 ms. The second returns false because 200 < 300, and since
        // a rejected tap leaves lastActionTime alone, a tap at 1400 passes. Math.abs also rejects
        // a clock that moved back by less than 300 ms.
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastActionTime) < 300L) {
            return false;
        }
        lastActionTime = now;
        return true;
    }

    protected boolean allowSlowAction()
    {
        // Same check as allowQuickAction with a 10-second window. Because lastActionTime is
        // shared, a quick action accepted 2 s earlier makes this return false.
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastActionTime) < 10000L) {
            return false;
        }
        lastActionTime = now;
        return true;
    }

    /** 連絡先の表示名を取得 */
    protected String getDisplayName(Uri uri)
    {
        // Returns null for a null uri, a null cursor or an empty result; only DISPLAY_NAME of the
        // first row is read.
        if (uri == null) {
            return null;
        }
        String displayName = null;
        Cursor c = null;
        try {
            c = getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                displayName = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return displayName;
    }

    /** Returns the label of the sensor kind. */
    protected String getSensorLabel(JSONObject sensor)
    {
        String label = "";
        // optInt gives 0 when sensorKind is missing or not numeric, which yields the empty label,
        // as does any kind outside 3 to 6. Kinds 3 and 4 share the motion label.
        int kind = sensor.optInt("sensorKind");
        if (kind == 3 || kind == 4) {
            label = getResources().getString(R.string.setting_sensor_motion);
        } else if (kind == 5) {
            label = getResources().getString(R.string.setting_sensor_sound);
        } else if (kind == 6) {
            label = getResources().getString(R.string.setting_sensor_temperature);
        }
        return label;
    }

    protected void applyImageAreaFlags(int before, int after, JSONObject limit)
    {

        try {
            // Image areas are changed only when returnHomeIfNeeded is true.
            if (returnHomeIfNeeded() == false) {
                return;
            }

            boolean setValue;
            // Only a change between zero and non-zero acts: non-zero to zero clears every flag,
            // zero to non-zero sets every flag. Example: before=0 and after=2 sets all flags to
            // true; before=1 and after=2 returns with limit unchanged.
            if ((before != 0) && (after == 0)) {
                setValue = false;
            } else if ((before == 0) && (after != 0)) {
                setValue = true;
            } else {
                return;
            }
            // The array is turned into a boolean list, overwritten entry by entry and written back
            // under the same key, replacing the old array in limit. A missing imageAreas key
            // throws JSONException, which is caught and leaves limit as it was.
            List<Boolean> imageFlags =
                    NetworkJsonBuilder.jsonArrayToBooleanBits(limit.getJSONArray("imageAreas"));

            int size = imageFlags.size();
            for (int i = 0; i < size; i++) {
                imageFlags.set(i, setValue);
            }
            limit.put("imageAreas", NetworkJsonBuilder.booleanBitsToJsonArray(imageFlags));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnabledFlag(boolean enabled)
    {
    }

    protected boolean showTutorialIfNeeded()
    {
        // Returns true only when it launches the tutorial. A tutorial already shown, or
        // appSettings.hasStatus(8), skips it.
        boolean showTutorial = true;
        if (appSettings.isArmTutorialShown()) {
            showTutorial = false;
        } else if (appSettings.hasStatus(8)) {
            showTutorial = false;
        } else {
            Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
            intent.putExtra("setContentView", R.layout.tutorial_arm);

            setFinishOnLeave(false);
            setChecked(true);
            startActivity(intent);
            // The shown flag is saved after launching, so later calls return false.
            appSettings.setArmTutorialShown(true);
        }
        return showTutorial;
    }

    @Deprecated
    protected boolean isDeregistrationPending()
    {
        return false;
    }

    /** Returns whether the app is connected in home or out of home. */
    protected boolean checkConnectionStatus()
    {

        String isConnect = "";

        // A home connection counts only when the PSTN state is not OUS; failing that, Viana
        // connect state 3 counts as connected out of home. The two true cases differ only in the
        // logged text.
        if ((networkManager.isHomeConnected()) && (callInterface.getPstnState() != PSTN_STATE.OUS)) {

            isConnect = "Home In Connected";
        } else if (appSettings.getVianaConnectState() == 3) {

            isConnect = "Home Out Connected";
        } else {
            isConnect = "Not Connected";
            CameraLogger.logInfo(isConnect);
            return false;
        }

        CameraLogger.logInfo(isConnect);

        return true;

    }

    /**
     * Returns whether function 320 is supported.
     */
    protected boolean returnHomeIfNeeded()
    {
        // The result equals appSettings.isFunctionSupported(320). The quality helpers below use it
        // to decide whether an Off level exists and how indices line up.
        boolean ret = true;
        if (appSettings.isFunctionSupported(320) == false) {
            ret = false;
        }
        return ret;
    }

    protected void onUpnpSearchRequested()
    {
    }

    /**
     * Close HD camera connect.
     */
    protected void resetHdcamConnection()
    {
        CameraLogger.logInfo("initHdcamConnect");
        // Clears the UPnP flag and the session, sends the disconnect, then clears the login info.
        // notifyConnectionResult calls this for most errors, and onActivityResult calls it for
        // cancelled and failed logins.
        upnpSearching = false;
        appSettings.clearHdcamSession();
        NetworkController.getInstance().executeHdcamDisconnect();
        appSettings.clearHdcamLoginInfo();
    }

    public void clearLoginCredentials() {
        // Turns off auto-login and blanks the stored password for the current camera number, then
        // refreshes and starts the login flow, so the user must type the password again.
        // notifyConnectionResult runs it for ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY.
        ContentResolver contentResolver = getContentResolver();
        int cameraNo = appSettings.getHdcamNumber();
        SecurityExtDeviceInfoUtility.setIntColumn(contentResolver, cameraNo, "auto_login", 0);
        SecurityExtDeviceInfoUtility.setStringColumn(contentResolver, cameraNo, "login_password", "");
        refreshAll();
        this.appController.startHdcamLogin();
    }

    /**
     * Close specified dialog.
     */
    public void dismissTaggedDialog()
    {
        // With no recorded tag there is nothing to look up.
        if (TextUtils.isEmpty(dialogTag)) {
            return;
        }
        // close dialog fragment.
        DialogFragment dialog =
                (DialogFragment)getFragmentManager().findFragmentByTag(dialogTag);
        if (dialog != null) {
            // Only a fragment that is showing as a dialog is dismissed, and only then is the tag
            // cleared. State loss is allowed, so the call does not fail after the state is saved.
            if (dialog.getShowsDialog()) {
                dialog.dismissAllowingStateLoss();
                CameraLogger.logTrace("dismiss dialog tag : " + dialogTag);
                dialogTag = "";
            }
        }
    }

    public boolean isReturnedFromLogin() {
        return this.returnedFromLogin;
    }

    public HdcamNotifyCode getLoginResult() {
        return this.loginResult;
    }

    protected void showOutsideConnectDialog()
    {
        // Get whether you can omit dialog display.
        int omitFlag = Integer.parseInt("0");
        // The setting defaults to 0 when absent. A value of 0 means confirmation is still needed
        // and dialog request 2100 is made; any other value goes straight to the remote-connect
        // tab.
        int flag = SecuritySettingUtility.getInt(getContentResolver(),
                "confirm_viana_connect", omitFlag);

        if (flag == omitFlag) {
            // When it is necessary to display dialog.
            CameraLogger.logInfo("Outside house connection confirmation dialog display.");
            appController.requestDialog(2100);
        } else {

            CameraLogger.logInfo("Outside house connection start.");
            appController.selectTab(UiEvent.HDCAMERAS_REMOTE_CONNECT_START);
        }
    }

    private void requestGpsUpdates()
    {
        try {
            // The manager is kept in a field so stopLocationManagerUpdates can unregister it. Zero
            // time and distance ask for every update, and onLocationChanged stops after the first.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Mirrors the fused callback: store the coordinates, stop GPS updates, then notify.
        appSettings.setLocation(location.getLatitude(), location.getLongitude());
        stopLocationManagerUpdates();
        onLocationUpdated();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resetting lastActionTime lets the first tap after returning pass every debounce.
        lastActionTime = 0;
        // onActivityResult runs before onResume, so the login result stored there is delivered
        // here once the activity is resumed, after the selection is reset to -1, -1.
        if (this.returnedFromLogin) {
            returnedFromLogin = false;
            setSelection(-1, -1);
            notifyConnectionResult(loginResult);
        }
    }

    public void onCloudEvent(HttpRequest req)
    {
    }

    @Override
    public void setSettings(HttpRequest response)
    {
        CameraLogger.logInfo("notifyWebAPICallback ReqestCode=" + response.getRequestCode());
        // Only request codes 10010, 10018 and 10022 are handled; any other code is ignored.
        int requestCode = response.getRequestCode();
        try {
            JSONObject json;
            switch (requestCode) {
                // For 10010 and 10018, a missing body or a non-zero result gives ERROR_OTHER, and
                // 0 gives the matching success code.
                case 10010:
                    json = response.getResponseJson();
                    if (json == null) {
                        notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
                        return;
                    }
                    notifyConnectionResult(json.getInt("result") != 0
                            ? HdcamNotifyCode.ERROR_OTHER : HdcamNotifyCode.SUCCESS_SET_PUSH_ID);
                    break;
                case 10018:
                    json = response.getResponseJson();
                    if (json == null) {
                        notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
                        return;
                    }
                    notifyConnectionResult(json.getInt("result") != 0
                            ? HdcamNotifyCode.ERROR_OTHER : HdcamNotifyCode.SUCCESS_EXCHANGE_VIANA_INFO);
                    break;
                case 10022:
                    json = response.getResponseJson();
                    if (json == null) {
                        notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
                        return;
                    }
                    int result = json.getInt("result");
                    HdcamNotifyCode code;
                    // Result 0 ends the connecting state and reports SUCCESS_AUTO_LOGIN. 400 sets
                    // the login-error flag and starts manual login without notifying. 401 reports
                    // ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY, which clears the stored credentials.
                    // Any other value reports ERROR_LOGIN_FAILD.
                    switch (result) {
                        case 0:
                            networkManager.setConnectingHdcam(false);
                            code = HdcamNotifyCode.SUCCESS_AUTO_LOGIN;
                            break;
                        case 400:
                            appSettings.putFlag("HdcamIsLoginError", Boolean.valueOf(true));
                            appController.startHdcamLogin();
                            return;
                        case 401:
                            code = HdcamNotifyCode.ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY;
                            break;
                        default:
                            code = HdcamNotifyCode.ERROR_LOGIN_FAILD;
                            break;
                    }
                    notifyConnectionResult(code);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A missing or non-integer result field ends here and is reported as ERROR_OTHER.
            e.printStackTrace();
            notifyConnectionResult(HdcamNotifyCode.ERROR_OTHER);
        }
    }

    protected void notifyConnectionResult(HdcamNotifyCode result)
    {
        CameraLogger.logInfo("Notify HD Camera connection. Number=" +
                appSettings.getHdcamNumber() + " HDCAM_NOTIFY_CODE=" + result);
        // The first switch tears down the session for errors; success codes,
        // ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY and ERROR_DEREGISTERED_BY_OTHER keep it.
        switch (result) {
            case ERROR_OTHER:
            case ERROR_UPNP:
            case ERROR_DIGEST_AUTH:
            case ERROR_DIGEST_AUTH_MAX_REGISTERED:
            case ERROR_LOGIN_FAILD:
            case ERROR_BACK_TO_THE_TOP:
            case ERROR_COMMON_BUSY:
            case ERROR_COMMON_FAIL:
            case ERROR_COMMON_UNAUTHORIZED:
            case ERROR_COMMON_OTHER_IN_USE:
            case ERROR_COMMON_DISCONNECTED:
            case ERROR_COMMON_RES_DATA:
            case ERROR_COMMON_SEQUENCE:
            case ERROR_COMMON_PRAMETER:
            case ERROR_COMMON_FATAL:
            case ERROR_COMMON_COMMUNICATION:
                resetHdcamConnection();
                break;

            default:
                break;
        }

        int errID = -1;

        // Only ERROR_COMMON_* codes get an error id, so only they show a dialog. Example:
        // ERROR_COMMON_FAIL gives 1051, which showHdcamErrorDialog turns into dialog 29 in the
        // camera-list or home state. ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY clears credentials
        // instead of showing a dialog.
        switch (result) {
            case ERROR_COMMON_BUSY:
                errID = 1049;
                break;
            case ERROR_COMMON_FAIL:
            case ERROR_COMMON_DISCONNECTED:
            case ERROR_COMMON_RES_DATA:
            case ERROR_COMMON_SEQUENCE:
            case ERROR_COMMON_PRAMETER:
            case ERROR_COMMON_FATAL:
                errID = 1051;
                break;
            case ERROR_COMMON_UNAUTHORIZED:
            case ERROR_COMMON_COMMUNICATION:
                errID = 1052;
                break;
            case ERROR_COMMON_OTHER_IN_USE:
                errID = 1050;
                break;
            case ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY:
                clearLoginCredentials();
                break;
            default:
                break;
        }

        if (errID != -1) {
            showHdcamErrorDialog(errID);
        }
    }

    public void showConfigDialog(DialogConfig config)
    {
        // The tag is recorded before showing, so dismissTaggedDialog can look up a fragment by
        // this title. Two configs with the same title share one tag.
        dialogTag = config.getTitle();
        DialogPresenter pressenter = new DialogPresenter(this, config);
        pressenter.show();
        CameraLogger.logTrace("show dialog tag : " + dialogTag);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        CameraLogger.logTrace("onDestroy");

        // Stops any search task and inactivity timer that are still alive, so neither outlives the
        // activity.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        if (inactivityTimer != null) {
            inactivityTimer.dismiss();
            inactivityTimer = null;
        }
    }

    protected void startHdcamConnection(int deviceNo)
    {
        CameraLogger.logInfo("HD camera connection start. Number:" +
                deviceNo + " isHdcamIntermRegistration:" +
                appSettings.isHdcamIntermRegistration(deviceNo));

        // -1 is rejected with IllegalArgumentException, but only after the start has been logged.
        if (deviceNo == -1) {
            throw new IllegalArgumentException("Illegal Number:" + deviceNo);
        }

        // The camera action flags of the current base are reset before the already-connected
        // check, so they are reset even when the call ends early.
        SecurityNotifier.getInstance().resetDeviceActionFlags(
                HdcamConnectBaseActivity.this, appSettings.getCurrentBaseNo(),
                "camera");


        // An existing or pending camera connection ends the call unless the UPnP retry count
        // differs from -1. setProgress3 sets that count to 5 on its first retry.
        if ((networkManager.isHdcamConnected() || networkManager.isHdcamConnecting()) &&
                (appSettings.getUpnpRetryCount() == -1)) {
            CameraLogger.logWarn("Already connected.");
            return;
        }

        // The number is stored and the connecting state set before branching;
        // notifyConnectionResult and clearLoginCredentials read this number later.
        appSettings.setHdcamNumber(deviceNo);
        networkManager.setConnectingHdcam(true);

        // Defaults to multiple when the query throws an auth error, so that failure leads to the
        // camera-select screen.
        boolean multiDevice = true;
        try {
            multiDevice = networkManager.hasMultipleHdcams();
        } catch (ApiClient.AuthException e) {
            e.printStackTrace();
        }
        if (multiDevice) {
            appController.setMultipleHdcam(multiDevice);
            networkManager.setConnectMode(1);

            appController.selectTab(UiEvent.HDCAM_HD_CAMERA_SELECT);
        } else {
            appSettings.setConnectedType(-1);
            appSettings.putFlag("HdcamIsAfterDisconnectingConnect", false);

            // Viana state 2 goes on to the outside-house connect only if checkVianaState(1) is
            // true, by falling through to cases 0 and 4. Any other state resets the camera
            // selection and returns to the top.
            switch (networkManager.getVianaState()) {
                case 2:
                    if (networkManager.checkVianaState(1) == false) {
                        return;
                    }
                case 0:
                case 4:
                    startOutsideHouseConnect();
                    break;
                default:
                    appSettings.resetCameraSelection();
                    CameraLogger.logErrorTrace(
                            "Invalid case. vianaState:" + networkManager.getVianaState());
                    appController.returnToTop();
                    break;
            }
        }

    }

    private void startOutsideHouseConnect()
    {
        // Get whether you can omit dialog display.
        int omitFlag = Integer.parseInt("0");
        // A setting of 0 asks for confirmation through notifyActivityP, except on the
        // HDCAM_DEREGISTRATION screen; otherwise HDCAM_VIANA_CONNECT is selected directly.
        int flag = SecuritySettingUtility.getInt(getContentResolver(),
                "confirm_viana_connect", omitFlag);
        ScreenId screenKey = appController.getScreenState();
        boolean dialogFlag = true;
        if (screenKey == ScreenId.HDCAM_DEREGISTRATION) {
            dialogFlag = false;
        }

        if ((flag == omitFlag) && (dialogFlag == true)) {
            // When it is necessary to display dialog.
            CameraLogger.logInfo("Outside house connection confirmation dialog display.");

            appController.notifyActivityP();
        } else {
            // When you want to suppress the dialog.

            CameraLogger.logInfo("Outside house connection start.");
            appController.selectTab(UiEvent.HDCAM_VIANA_CONNECT);
        }
    }

    public void onConnectionClosed()
    {
    }

    protected boolean getActionBarIcon()
    {
        // Debounces like allowQuickAction, but the window comes from getActionBarTitleView, 1000
        // ms in this class, so overriding that method changes the window.
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastActionTime) < getActionBarTitleView()) {
            return false;
        }
        lastActionTime = now;
        return true;
    }

    protected void onOutsideConnectClick(UiEvent event) {
        // Checked in this order: remote connected and logged in runs the event; remote connected
        // but not logged in starts login; at home with a remote connection still open disconnects
        // it and parks the event; at home otherwise runs the event; anything else shows the
        // outside-connect dialog. showStoppedState can later replay a parked event through this
        // method.
        if (this.appController.isRemoteConnected()) {
            if (networkManager.isRemoteLoggedIn()) {
                CameraLogger.logTrace("Remote Login -> Live Start");
                appController.selectTab(event);
            } else {
                CameraLogger.logTrace("Remote no Login -> Login");
                appController.startHdcamLogin();
            }
        } else if (networkManager.isHomeConnected()) {
            if (this.appController.hasRemoteConnection()) {
                CameraLogger.logTrace("Remote connection is disconnected.");
                this.appController.disconnectRemote();
                this.appController.setPendingEvent(event);
                this.appController.startDisconnect();
            } else {
                CameraLogger.logTrace("In Home -> Live Start");
                this.appController.selectTab(event);
            }
        } else {
            CameraLogger.logTrace("Out Home -> Connect Dialog");
            showOutsideConnectDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
    }

    /** Returns to the home screen when the security state is HOME; true if finished. */
    protected boolean getActionBarSubTitleView() {
        // Acts only when the handler state is HOME. It stays on START_HOME or
        // SETTING_FIRMWARE_STARTING_UPDATE; otherwise it switches the view to START_HOME, finishes
        // this activity and returns true, so the caller should stop its own work.
        if (ConnectionEventHandler.getInstance().getCurrentState().getStateKey() == ScreenResult.HOME) {
            if (this.appController.getScreenState() == ScreenId.START_HOME) {
                return false;
            }
            if (this.appController.getScreenState() != ScreenId.SETTING_FIRMWARE_STARTING_UPDATE) {
                CameraLogger.logWarn("state HOME !!!");
                this.appController.setView(ScreenId.START_HOME);
                finish();
                return true;
            }
        }
        return false;
    }

    protected long getActionBarTitleView()
    {
        return 1000L;
    }

    public void showStoppedState()
    {
        // A pending connect is cleared before the replay, and the replay runs the stored event
        // through onOutsideConnectClick.
        if (appController.hasPendingConnect()) {
            CameraLogger.logTrace("restart connect action.");
            appController.clearPendingConnect();
            onOutsideConnectClick(appController.getPendingEvent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Like onResume, starts the debounce from 0 so the first action is always accepted.
        setChecked(true);
        this.lastActionTime = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        CameraLogger.logTrace("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        HdcamNotifyCode result = null;
        // For a login result, OK ends the search and the connecting state as SUCCESS_LOGIN, and
        // cancel resets the connection. Result code 1 resets too and reads errorDetail (default
        // 1), where 2 gives ERROR_BACK_TO_THE_TOP and any other value ERROR_OTHER. Other result
        // codes give ERROR_OTHER. The result is only stored here; onResume notifies it.
        if (requestCode == RequestCode.HDCAM_LOGIN_ACTIVITY.getCode()) {
            returnedFromLogin = true;
            switch (resultCode) {
                case RESULT_OK:
                    upnpSearching = false;
                    networkManager.setConnectingHdcam(false);
                    result = HdcamNotifyCode.SUCCESS_LOGIN;
                    break;
                case RESULT_CANCELED:
                    resetHdcamConnection();
                    result = HdcamNotifyCode.SUCCESS_LOGIN_CANCELED;
                    break;
                case 1:
                    resetHdcamConnection();
                    int errorDetail = data.getIntExtra("errorDetail", 1);
                    if (errorDetail == 2) {
                        result = HdcamNotifyCode.ERROR_BACK_TO_THE_TOP;
                    } else {
                        result = HdcamNotifyCode.ERROR_OTHER;
                    }
                    break;
                    default:
                        CameraLogger.logErrorTrace("Invalid case.");
                        result = HdcamNotifyCode.ERROR_OTHER;
                        break;

            }
            loginResult = result;

        } else if (requestCode == RequestCode.HDCAMERAS_LOCATION_RESULT.getCode()) {
            CameraLogger.logTrace("HDCAMERAS_LOCATION_RESULT : " + resultCode);
            onLocationSettingResult(resultCode);
        }
        // Runs for every request code, including ones not handled above.
        clearActivityRequestCode();
    }

    /**
     * Called with the result of the location settings resolution.
     *
     * @param resultCode result code of the resolution activity
     */
    public void onLocationSettingResult(int resultCode)
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = false;

        int addrResId;
        // Both help items open a URL taken from string resources and consume the event; other
        // items go to the superclass.
        switch (item.getItemId()) {
            case R.id.users_guide:
                addrResId = R.string.users_guide_address;
                ret = true;
                break;
            case R.id.customer_support:
                addrResId = R.string.message_operating_instructions_url;
                ret = true;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        if (ret) {
            openUrl(getString(addrResId));
        }
        return ret;
    }

    /**
     * String array, Get quality's label.<br>
     * Setting mode priority.<br>
     * High -> Normal -> Low -> Ultra Low -> (Off)
     *
     * @return Quality's label.
     */
    public String[] getQualityLabels() {
        // Labels run from High to Ultra low, with Off appended only when returnHomeIfNeeded is
        // true. In that case index i names mode mapQualityToDevice(i): index 1, Normal, maps to
        // mode 3, which getQualityLabel also names Normal.
        String[] labels;
        String high = getString(R.string.high);
        String normal = getString(R.string.normal);
        String low = getString(R.string.low);
        String ultraLow = getString(R.string.ultra_low);
        if (returnHomeIfNeeded()) {
            String off = getString(R.string.off);
            labels = new String[]{high, normal, low, ultraLow, off};
        } else {
            labels = new String[]{high, normal, low, ultraLow};
        }
        return labels;
    }

    public String[] disablePermanentMenuKey() {  // qualityLabels
        // Always returns all five labels, Off included, in the same order as getQualityLabels,
        // whatever function support says.
        String[] labels;
        String high = getString(R.string.high);
        String normal = getString(R.string.normal);
        String low = getString(R.string.low);
        String ultraLow = getString(R.string.ultra_low);
        String off = getString(R.string.off);
        labels = new String[]{high, normal, low, ultraLow, off};

        return labels;
    }

    public int reverseQualityIndex(int mode) {
        // Mode 4 to 0 maps to index 0 to 4, that is 4 minus mode, and a mode out of range gives 0.
        // With function 320 this undoes mapQualityToDevice: index 1 maps to mode 3, which maps
        // back to 1.
        int index = 0;
        switch (mode) {
            case 4: index = 0; break;
            case 3: index = 1; break;
            case 2: index = 2; break;
            case 1: index = 3; break;
            case 0: index = 4; break;
        }
        return index;
    }

    protected boolean isQualityIndexMatched(int index, int level) {
        // Without function 320 the index is one ahead of the level, so index 3 matches level 2.
        if (returnHomeIfNeeded()) {
            return index == level;
        }
        return index - 1 == level;
    }

    public String getQualityLabelByIndex(int index) {
        // The order ascends, unlike getQualityLabels. With function 320, index 0 is Off and 4 is
        // High; without it, index 0 is Ultra low and 3 is High. An index out of range returns the
        // empty string.
        if (returnHomeIfNeeded()) {
            switch (index) {
                case 0:
                    return getString(R.string.off);
                case 1:
                    return getString(R.string.ultra_low);
                case 2:
                    return getString(R.string.low);
                case 3:
                    return getString(R.string.normal);
                case 4:
                    return getString(R.string.high);
                default:
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    return getString(R.string.ultra_low);
                case 1:
                    return getString(R.string.low);
                case 2:
                    return getString(R.string.normal);
                case 3:
                    return getString(R.string.high);
                default:
                    break;
            }
        }
        return "";
    }

    public boolean isAllowedRate(int code, int largeRate) {
        boolean isOK = true;
        // Rejects a code not in the active country codes or a rate above 350; a rate of exactly
        // 350 passes.
        if (!DisplayNodesUtility.getActiveCountryCodes().contains(code)) {
            isOK = false;
        } else if (largeRate > 350) {
            isOK = false;
        }
        return isOK;
    }

    public String getQualityLabel(int quality) {
        int resId;

        // Takes a device mode, not a list position. An unknown mode returns an empty string
        // instead of throwing.
        switch (quality) {
            case 4: resId = R.string.high; break;
            case 3: resId = R.string.normal; break;
            case 2: resId = R.string.low; break;
            case 1: resId = R.string.ultra_low; break;
            case 0: resId = R.string.off; break;
            default:
                return "";
        }

        return getString(resId);
    }

    public int mapQualityToDevice(int index) {
        int mode;
        // With function 320 the mode is 4 minus the index, and index 4, any larger index or a
        // negative one gives 0. Without it, 0 gives 3, 1 gives 2, 2 gives 1, and 3 or anything
        // else gives 0.
        if (returnHomeIfNeeded()) {
            switch (index) {
                case 0: mode = 4;break;
                case 1: mode = 3;break;
                case 2: mode = 2;break;
                case 3: mode = 1;break;
                case 4:
                default:
                    mode = 0;
            }
        } else {
            switch (index) {
                case 0: mode = 3;break;
                case 1: mode = 2;break;
                case 2:
                    mode = 1;break;
                case 3:
                default:
                    mode = 0;
            }
        }

        return mode;
    }

    protected void showConfirmVianaDialog(final boolean isDeregistration,
                                             final DialogInterface.OnClickListener listener)
    {
        // super.showDisconnected runs before the guard, so it also runs when a dialog is already
        // open and no new one is shown.
        super.showDisconnected();

        if (confirmDialog != null) {
            return;
        }

        // The connected type is 0 while the dialog is open. The original type and both
        // deregistration flags are captured so OK without deregistration can restore them.
        final int originalConnectedType = appSettings.getConnectedType();

        appSettings.setConnectedType(0);
        final boolean isDEReq = appSettings.isDeregistrationRequested();
        final boolean isDEConfirmed = appSettings.isDeregistrationConfirmed();

        LayoutInflater inflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View checkLayout = inflater.inflate(R.layout.dialog_confirm_viana,
                (ViewGroup)findViewById(R.id.alertdialog_layout));
        final CheckBox checkBox = (CheckBox)checkLayout.findViewById(R.id.checkbox);

        int isDialogOmitted = SecuritySettingUtility.getInt(getContentResolver(),
                "confirm_viana_connect", 0);

        // The checkbox starts checked when the setting is non-zero. OK saves it back as 1 or 0;
        // cancel and back leave the setting alone.
        checkBox.setChecked(isDialogOmitted != Integer.parseInt("0"));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_note);
        builder.setView(checkLayout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                HdcamConnectBaseActivity.this.appController.notifyActivityStart();
                HdcamConnectBaseActivity.this.appController.prepareVianaConnect();

                int newAttr =
                        checkBox.isChecked() ? 1 : Integer.parseInt("0");
                SecuritySettingUtility.setInt(getContentResolver(),
                        "confirm_viana_connect", newAttr);

                // Deregistration sets connected type -5 and, when no hub is registered, points the
                // view key at HOME_DEREGISTRATION_FROM_HUB; otherwise the saved type and flags are
                // restored. Both paths then select VIANA_CONNECT and call the caller's listener
                // last.
                if (isDeregistration) {

                    appController.prepareDeregistration();

                    appSettings.setConnectedType(-5);

                    if (appSettings.isHubRegistered() == false) {
                        appController.setViewKey(
                                ScreenId.HOME_DEREGISTRATION_FROM_HUB);
                    }
                } else {

                    appSettings.setConnectedType(originalConnectedType);
                    appSettings.setDeregistrationRequested(isDEReq);
                    appSettings.setDeregistrationConfirmed(isDEConfirmed);
                }

                appController.selectTab(UiEvent.VIANA_CONNECT);

                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                HdcamConnectBaseActivity.this.appController.notifyActivityStart();

                // Only a cancelled normal connect sets the Viana connect canceled flag; a
                // cancelled deregistration does not.
                if (!isDeregistration) {
                    appSettings.setVianaConnectCanceled(true);

                }

                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.cancel();
            }
        });
        builder.setOnKeyListener(
                new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event)
                    {
                        // Back on key release sets the same flag as cancel. Returning false leaves
                        // back to the dialog's default handling, and the caller's listener is not
                        // called.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                                (event.getAction() == KeyEvent.ACTION_UP)) {

                            HdcamConnectBaseActivity.this.appController.notifyActivityStart();

                            if (!isDeregistration) {

                                appSettings.setVianaConnectCanceled(true);
                            }
                        }
                        return false;
                    }
                });

        confirmDialog = builder.create();
        // Touches outside the dialog do not close it, so OK, cancel and back are the only ways
        // out.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    public void closeConfirmVianaDialog()
    {
        CameraLogger.logTrace("[FW_Update]closeConfirmVianaDialog");
        // Dismissing and clearing the field lets showConfirmVianaDialog show a new dialog.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * 連絡先から電話番号を取得します.
     */
    protected String[] getContactPhones(String contactName)
    {
        String[] phones;
        Cursor cursor = null;
        try {
            // Returns an empty array, not null, when no row matches or the cursor is null.
            phones = new String[0];
            String selection = ContactsContract.Contacts.DISPLAY_NAME + "=?";

            cursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, selection, new String[]{contactName}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                phones = new String[ cursor.getCount() ];
                do {
                    int colIdx =
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phone = cursor.getString(colIdx);
                    // The cursor position indexes the array, so it holds one number per matching
                    // row in cursor order, covering every contact whose display name equals
                    // contactName.
                    phones[cursor.getPosition()] = phone;
                }while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phones;
    }

    public void onAddNewMode(int errorOption) {
        String reason;

        // At home or without a network nothing is done beyond logging the reason at the end.
        if (networkManager.isHomeConnected()) {
            // Nothing to do during home connection
            reason = "宅内中->処理しない";
        } else if (networkManager.isNetworkConnected() == false) {

            reason = "ネットワーク未接続中->処理しない";
        } else {

            // Only Viana connect states 1 and 2 act; state 3 and any other state return after at
            // most a log.
            switch (appSettings.getVianaConnectState()) {
                case 1:
                case 2:
                    switch (networkManager.getVianaState()) {
                        case 0:
                        case 4:


                            // For Viana state 0 or 4, errorOption is stored as the connected type.
                            // A setting of 0 then stops the activity flow so the confirmation
                            // dialog can run; otherwise the Viana connect is prepared and started.
                            appSettings.setConnectedType(errorOption);


                            final int omitDialog = Integer.parseInt("0");
                            int flag = SecuritySettingUtility.getInt(getContentResolver(),
                                    "confirm_viana_connect", 0);
                            if (flag == omitDialog) {
                                CameraLogger.logInfo("VIANA接続確認ダイアログ表示");
                                appController.notifyActivityStop();
                                return;
                            }
                            CameraLogger.logInfo("VIANA接続処理へ");

                            appController.prepareVianaConnect();
                            appController.selectTab(UiEvent.VIANA_CONNECT);
                            return;

                        // Already connecting, so only the connected type is recorded after the
                        // switch.
                        case 1:

                            CameraLogger.logTrace("VIANA接続中->接続完了後の画面遷移先のみ指定");
                            break;

                        case 2:

                            CameraLogger.logInfo("既にVIANA接続済み・未ログイン->ログイン処理実施");
                            // auto_login defaults to 1 when unset. When on, the saved password
                            // goes into the login extra and login starts at HOME_REQUEST_LOGIN;
                            // when off, the login screen is shown. Either way errorOption is
                            // stored after the switch.
                            int autoLogin = SecurityBaseInfoUtility.getInt(getContentResolver(),
                                    SecurityBaseInfoUtility.queryBaseNumber(getContentResolver(), appSettings.getCurrentBaseId()), "auto_login", 1);
                            CameraLogger.logInfo("[AutoLogin] autoLogin is " + autoLogin);
                            if (autoLogin == 1) {
                                CameraLogger.logTrace("[AutoLogin]Login Request...");
                                appController.showLoginProgress();
                                String loginPassword =
                                        SecurityBaseInfoUtility.queryString(getContentResolver(),
                                                SecurityBaseInfoUtility.queryBaseNumber(getContentResolver(), appSettings.getCurrentBaseId()), "login_password", "");

                                JSONObject extra = new JSONObject();
                                try {
                                    // put with a non-null key and a String value does not throw,
                                    // so the empty catch below is not reached.
                                    extra.put("loginPassword", loginPassword);
                                    appSettings.setLoginExtra(extra);
                                } catch (JSONException e) {
                                }
                                appController.setViewKey(ScreenId.HOME_REQUEST_LOGIN);
                                appController.selectTab(UiEvent.START_LOGIN);
                            } else {
                                appController.setView(ScreenId.HOME_LOGIN);
                            }
                            break;
                        case 3:

                            CameraLogger.logInfo("VIANA切断中->処理しない");
                            return;
                        default:
                            return;
                    }
                    // Reached only from Viana states 1 and 2.
                    appSettings.setConnectedType(errorOption);
                    return;

                case 3:
                    CameraLogger.logInfo("既にVIANA接続済み・ログイン済み");
                    return;
                default:
                    return;
            }

        }
        // Reached only in the home and no-network cases, which set the reason.
        CameraLogger.logInfo(reason);
    }

    /**
     * Check the camera's firmware.<br>
     * If the firmware is updating, display dialog.
     */
    @Override
    public void setFlagByKey(String deviceKey, boolean self) {
        CameraLogger.logTrace("firmware update start.");
        // An update by this device only logs. Another device's update shows common error 42 only
        // when canDialogDisplayed allows it, which this class's version never does, so a subclass
        // must override it for the dialog to appear.
        if (self) {
            CameraLogger.logTrace("firmwareUpdate in self.");
        } else {
            if (canDialogDisplayed(deviceKey)) {
                ViewManager.getInstance().showCommonErrorDialog(42, "Firm Updating.");
            }
        }
    }

    public boolean canDialogDisplayed(String deviceKey) {
        CameraLogger.logTrace("SecurityBaseActivity canDialogDisplayed check for " + deviceKey);
        return false;
    }

    public void onCameraSelected(int position)
    {
    }

    public void showHdcamLogin(boolean b) {
        // Shows a dialog only for the first deregistered item and, when that item is a camera
        // kind, completes the deregistration of its base.
        if (appSettings.getDeregisteredItems().size() >= 1) {
            DialogPresenter pressenter = new DialogPresenter(this, new HdcamDialogArgs(((EventItem)appSettings.getDeregisteredItems().get(0)).getName()));
            pressenter.show();
            if (appSettings.isCameraKind(((EventItem)appSettings.getDeregisteredItems().get(0)).getDeviceKind()))
                appSettings.completeBaseDeregistration(((EventItem)appSettings.getDeregisteredItems().get(0)).getBaseId());
        }
    }

    @Override
    public void showSpinner() {
        CameraLogger.logInfo("eventNotifyDeviceInfoFinish");
        // Moves on to the HDCAM_CHECK_LOGIN tab.
        appController.selectTab(UiEvent.HDCAM_CHECK_LOGIN);
    }

    @Override
    public void showBusy() {
        CameraLogger.logInfo("eventNotifyRegistHdcamFinish");
        try {
            // Sends request 20004 with the interface-version JSON and returns. Only when building
            // or sending throws is registration reported as failed with -1.
            JSONObject param = NetworkJsonBuilder.getInstance().buildInterfaceVersionJson();
            ApiClient.getInstance().sendRequest(20004, param);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
        }
        appController.notifyRegistrationResult(-1);
    }

    @Override
    public void showEmpty() {
        CameraLogger.logTrace("Hdcam login activity start.");

        // Starts HdcamLoginActivity under HDCAM_LOGIN_ACTIVITY, whose result onActivityResult
        // turns into loginResult. CLEAR_TOP removes activities above an existing instance of it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName(
                this.modelInterface.getAppContext(), HdcamLoginActivity.class));
        startActivityForRequest(intent, RequestCode.HDCAM_LOGIN_ACTIVITY);
    }

    public void showTitleView()
    {
    }

    protected void showHdcamErrorDialog(int errorCode) {
        CameraLogger.logTrace("showHdcamErrorDialog id:" + errorCode);
        ScreenResult securityState =
                ConnectionEventHandler.getInstance().getCurrentState().getStateKey();

        CameraLogger.logTrace("showHdcamErrorDialog SECURITY_STATE_KEY:" + securityState);
        int dialogId = errorCode;

        // During initial setup or in the camera-list or home state the id is remapped: 1049 to 27,
        // 1050 to 28, 1051 to 29, 1052 to 32 and anything else to 26. In any other state it passes
        // through unchanged.
        if (this.modelInterface.isInitial() ||
                (securityState == ScreenResult.CAMERA_LIST) ||
                (securityState == ScreenResult.HOME)) {
            switch (errorCode) {
                case 1049:
                    dialogId = 27;
                    break;
                case 1050:
                    dialogId = 28;
                    break;
                case 1051:
                    dialogId = 29;
                    break;
                case 1052:
                    dialogId = 32;
                    break;
                default:
                    dialogId = 26;
                    break;
            }
        }

        CameraLogger.logTrace("showHdcamErrorDialog dialogId:" + dialogId);
        // Initial setup takes precedence over the state. Outside those cases the view is refreshed
        // and the unmapped code goes to showErrorDialog.
        if (this.modelInterface.isInitial()) {
            this.appController.showInitialErrorDialog(dialogId, "Initial setting Common error.");
        } else if ((securityState == ScreenResult.CAMERA_LIST) ||
                (securityState == ScreenResult.HOME)) {
            this.appController.showCommonErrorDialog(dialogId,
                    "HTTP Request Responce Error");

        } else {
            refreshAll();
            this.appController.showErrorDialog(errorCode);
        }
    }

    public void onGeofenceClicked()
    {
    }

    public void onGeofenceOptionClicked()
    {
    }

    public void setProgress3(int errorCode)
    {
        CameraLogger.logInfo("eventHdcamLoginCallback result=" + errorCode);
        HdcamNotifyCode result = null;
        // Maps numeric login callback codes. Code 0, code 2 and any code not listed produce no
        // notify.
        switch (errorCode) {
            case -1:
                upnpSearching = false;
                result = HdcamNotifyCode.ERROR_LOGIN_FAILD;
                break;

            case 0:
                upnpSearching = false;
                break;

            case 3:
                result = HdcamNotifyCode.ERROR_OTHER;
                break;

            case 1:
                upnpSearching = false;
                // The first time, the count -1 becomes 5. While it is above 0 another search is
                // requested; at 0 or below ERROR_UPNP is reported. This method never lowers the
                // count.
                int count = appSettings.getUpnpRetryCount();
                if (count == -1) {
                    appSettings.setUpnpRetryCount(5);
                }
                CameraLogger.logTrace("UPnP Re-search count: " + appSettings.getUpnpRetryCount());
                if (appSettings.getUpnpRetryCount() > 0) {
                    onUpnpSearchRequested();
                    break;
                }
                CameraLogger.logErrorTrace("UPnP exploration already.");
                result = HdcamNotifyCode.ERROR_UPNP;
                break;

            case 5:
                // A second code 5 before the flag clears reports ERROR_UPNP at once and clears the
                // flag; otherwise the flag is set and a search is requested.
                if (upnpSearching) {
                    CameraLogger.logErrorTrace("UPnP exploration already.");
                    notifyConnectionResult(HdcamNotifyCode.ERROR_UPNP);
                    upnpSearching = false;
                } else {
                    upnpSearching = true;
                    onUpnpSearchRequested();
                }
                break;

            case 4:
                result = HdcamNotifyCode.ERROR_DIGEST_AUTH_MAX_REGISTERED;
                break;

            case 6:
                result = HdcamNotifyCode.ERROR_DEREGISTERED_BY_OTHER;
                break;
        }
        if (result != null) {
            notifyConnectionResult(result);
        }
    }

    public void onHdcamCommonError(int errorCode)
    {
        CameraLogger.logInfo("eventHdcamLoginCallback result=" + errorCode);
        HdcamNotifyCode result;
        // Codes 6 to 14 map in order from BUSY to FATAL, and any other code becomes
        // ERROR_COMMON_COMMUNICATION. Every call therefore ends in a reset and an error dialog.
        switch (errorCode) {
            case 6:
                result = HdcamNotifyCode.ERROR_COMMON_BUSY;
                break;
            case 7:
                result = HdcamNotifyCode.ERROR_COMMON_FAIL;
                break;
            case 8:
                result = HdcamNotifyCode.ERROR_COMMON_UNAUTHORIZED;
                break;
            case 9:
                result = HdcamNotifyCode.ERROR_COMMON_OTHER_IN_USE;
                break;
            case 10:
                result = HdcamNotifyCode.ERROR_COMMON_DISCONNECTED;
                break;
            case 11:
                result = HdcamNotifyCode.ERROR_COMMON_RES_DATA;
                break;
            case 12:
                result = HdcamNotifyCode.ERROR_COMMON_SEQUENCE;
                break;
            case 13:
                result = HdcamNotifyCode.ERROR_COMMON_PRAMETER;
                break;
            case 14:
                result = HdcamNotifyCode.ERROR_COMMON_FATAL;
                break;
            default:
                result = HdcamNotifyCode.ERROR_COMMON_COMMUNICATION;
                break;
        }
        CameraLogger.logTrace("eventHdcamLoginCallback code=" + result);
        notifyConnectionResult(result);
    }

    @Override
    public void showDisconnected() {
        // Opens the normal connect confirmation with no extra listener. showConfirmVianaDialog
        // calls super.showDisconnected, not this override, so there is no loop.
        showConfirmVianaDialog(false, null);
    }

    @Override
    public void showNotice(String baseId) {
        CameraLogger.logTrace("notifyDeregisteredSmartPhone.");
        // An unknown base id is ignored. The item name is the first camera's name for a camera
        // kind (empty when it has none) and the base name otherwise.
        BaseInformation baseInfo = this.appSettings.getBaseInformation(baseId);
        if (baseInfo != null) {
            String typeName = "";
            if (this.appSettings.isCameraKind(baseInfo.getDeviceKind())) {
                final CameraInfo[] cameras = this.appSettings.getCameraInfos(baseId);
                if ((cameras != null) && (cameras.length >= 1)) typeName = cameras[0].getCameraName();
            } else {
                typeName = baseInfo.getBaseName();
            }
            final EventItem item = new EventItem(baseId, typeName, baseInfo.getDeviceKind());

            // Only when addDeregisteredItem returns true and the list then holds exactly one item
            // does the current base switch to it. A selected camera base is also marked
            // deregistered; later items wait behind the first.
            if (this.appSettings.addDeregisteredItem(item)) {
                if (this.appSettings.getDeregisteredItems().size() != 1) {
                    return;
                }
                final EventItem eventItem = (EventItem)this.appSettings.getDeregisteredItems().get(0);
                if ((baseId.equals(this.appSettings.getSelectedBaseId())) &&
                        (this.appSettings.isCameraKind(baseInfo.getDeviceKind()))) {
                    this.appSettings.setSelectedBaseDeregistered(true);
                }

                this.appSettings.setCurrentBase(this.appSettings.getBaseByKey(eventItem.getBaseId()));
            }
        }
    }

    @Override
    public void dispatchTouchEvent2(MotionEvent event) {
        dispatchTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Lets the shortcut menu react to the interaction before the throttled activity
        // notification.
        if (this.inactivityTimer != null) {
            this.inactivityTimer.toggleIfExtended();
        }
        recordUserInteraction();
    }

    @Override
    public void onTouchDown() {
        // Shares the 5-second throttle with onUserInteraction, so touches and interactions
        // together notify at most once per window.
        recordUserInteraction();
    }

    public void setThumbnail() {
    }

    public void showShoot() {
    }

    public void showShutter(boolean b) {
    }

    /**
     * Connects Viana first. The state is kept as the HTTP error state, which the login result (or
     * START_HOME's replay of a click) reads; -1 runs the base setting check.
     */
    protected void connectAndClick(int state) {
        // The state is saved before branching. A setting of 0 asks for confirmation; any other
        // value shows the connecting indicator and sends VIANA_CONNECT directly.
        appSettings.setHttpErrorState(state);
        if (SecuritySettingUtility.getInt(getContentResolver(), "confirm_viana_connect", 0) == Integer
                .parseInt("0")) {
            appController.confirmVianaConnect();
        } else {
            appController.showVianaConnecting();
            appController.sendEvent(UiEvent.VIANA_CONNECT);
        }
    }
}
