/*
 * Hosts one mode screen at a time in the fragment area and forwards the base activity's callbacks
 * to it: socket results, location updates, dialog button presses, back key and connection labels.
 * onCreate copies the base id into the mode id. It then shows the geofence settings screen if a
 * geofence is pending, or the mode switch screen otherwise. showFragment is the only place
 * currentFragment is set, and fragments call back into it to navigate. Positive clicks on the
 * GPS-permission and location-disabled dialogs are handled here by opening the app's system
 * settings page. Every other dialog click goes to the fragment.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasModeControlActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
{
    //====================================================
    // Public Variables
    //====================================================
    public JSONObject modeData;
    public JSONObject pendingJson;

    //====================================================
    // Override and Interface Methods
    //====================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.hdcameras_mode_control_activity);

        // The mode screens work on the base that is in use when this activity opens, so its id is
        // copied before any fragment reads it.
        appSettings.setModeVianaId(appSettings.getBaseVianaId());

        HdcamerasModeFragment fragment;
        // A pending geofence is consumed here: it is cleared before the geofence fragment is
        // shown, so a later recreation of the activity opens the switch screen instead.
        if (appSettings.getPendingGeofence() != null) {
            appSettings.setPendingGeofence(null);
            fragment = GeofenceSettingFragment.newInstance();
        } else {
            fragment = HdcamerasModeSwitchFragment.newInstance();
        }
        // This call sets currentFragment, which later callbacks depend on, so it has to run before
        // any of them.
        showFragment(fragment, false);

        ViewCompat.setOnApplyWindowInsetsListener((RelativeLayout) findViewById(R.id.container), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Stores the bottom system-window inset, such as the navigation bar height, in the
                // public bottomInset field for fragments to read. The insets are returned
                // unconsumed, so child views still receive them.
                bottomInset = insets.getSystemWindowInsetBottom();
                return insets;
            }
        });

        // With ADJUST_PAN the window is shifted so the focused field stays visible when the
        // keyboard opens, instead of being resized.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void verifyLink() {
        // Do nothing here
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
        releaseResources();
        // Clears the flag that marks this screen as showing, after location updates are stopped
        // and the location client is dropped.
        appSettings.setModeControlShowing(false);
    }

    @Override
    public void startLocationTracking() {
        super.startLocationTracking();
    }

    @Override
    public void onLocationUpdated() {
        // Several forwarding methods use currentFragment without a null check, so they rely on
        // onCreate having already set it through showFragment.
        currentFragment.showEmpty();
    }

    /**
     * 位置取得を終えた後の状態に戻す. LocationManager での取得も止め、進捗表示を閉じる.
     */
    public void resetLocationState() {
        stopLocationManagerUpdates();
        dismissProgressDialog();
    }

    /** 位置取得に使ったクライアントを解放する */
    private void releaseResources() {
        stopLocationManagerUpdates();
        fusedLocationClient = null;
        locationCallback = null;
    }

    @Override
    public String truncateUtf8(String name, int i) {
        return super.truncateUtf8(name, i);
    }

    public void recordUserInteraction() {
        currentFragment.onNormalLayout();
    }

    public void startOutsideHouseConnect() {
        currentFragment.onRefresh();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        currentFragment.getActionBarSubTitleView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed here. The fragment decides what back means in refreshView, and
        // the default finish-on-back never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentFragment.refreshView();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLocationReceived(Location location) {
        currentFragment.onLocationReceived(location);
    }

    @Override
    public void applyDeviceInfo(WebSocketMessage websocketMessage) {
        super.applyDeviceInfo(websocketMessage);
        // The result passed on defaults to 2. A connection failure gives -1, and a successful
        // exchange gives the request's "result" value; for example, {"result":0} gives 0. If
        // reading "result" fails, the value stays 2.
        int currentResult = 2;

        if (websocketMessage.getWebsocketResult() == 0) {
            try {
                JSONObject request = websocketMessage.getRequestJson();
                // Only responses to request code 30604 replace modeData; responses to other codes
                // leave it as it was.
                if (websocketMessage.getRequestCode() == 30604) {
                    modeData = websocketMessage.getResponseData();
                }
                if (request != null) {
                    currentResult = request.getInt("result");
                }
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        } else {
            currentResult = -1;
        }
        // Unlike most forwarders, this one checks for null, because socket results can arrive at
        // any time.
        if (currentFragment != null)
            currentFragment.onSocketResult(websocketMessage, currentResult);
    }


    //====================================================
    // Public Methods
    //====================================================
    public void showFragment(HdcamerasModeFragment f, boolean isBack) {
        // A null fragment is logged and ignored, and the current screen stays.
        if (f == null) {
            CameraLogger.logTrace("fragment:null");
            return;
        }
        CameraLogger.logTrace("fragment:" + f.getClass().getName() + " back:" + isBack);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        try {
            if (isBack) {
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            } else {
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            // Each screen replaces the previous one under the same tag, so only one mode fragment
            // is in the area at a time. A close transition is used when going back, an open
            // transition otherwise.
            ft.replace(R.id.fragment_area, f, "currentFragment");
        } finally {
            // Commit and the currentFragment update are in finally, so they still happen even if
            // setting up the transaction throws.
            ft.commit();
            currentFragment = f;
        }
    }


    private HdcamerasModeFragment currentFragment;

    /**
     * Bottom system-window inset in pixels, updated by the listener set in onCreate. It stays 0
     * until the first insets are applied.
     */
    public int bottomInset = 0;


    public void createLocationCallback() {
            currentFragment.getActionBarIcon();
    }

    @Override
    public boolean canDialogDisplayed(String dialogTag) {

        CameraLogger.logTrace("ModeControl canDialogDisplayed check for " + dialogTag);


        // The id shown is the base id, or the user-selected id when no base id is set.
        String currentDisplayedID = appSettings.getBaseVianaId();

        if (currentDisplayedID == null) {
            currentDisplayedID = appSettings.getUserSelectedVianaId();
        }

        CameraLogger.logTrace("inuseVianaId " + appSettings.getBaseVianaId() + " UserSelected :" + appSettings.getUserSelectedVianaId());

        // A dialog is allowed only when its tag equals that id; if both ids are null, no dialog is
        // shown.
        if (currentDisplayedID != null && TextUtils.equals(dialogTag, currentDisplayedID)) {
            CameraLogger.logTrace("ModeControl canDialogDisplayed check for " + dialogTag + " need show");
            return true;
        } else {
            CameraLogger.logTrace("ModeControl canDialogDisplayed check for " + dialogTag + " no need show");
            return false;
        }
    }

    @Override
    public void showTitle(String tag) {
        super.showTitle(tag);
        if (currentFragment !=null){
            currentFragment.getContactPhones(tag);
        }
    }

    @Override
    public void showSubtitle(String infoJson) {
        super.showSubtitle(infoJson);
        currentFragment.canDialogDisplayed(infoJson);
    }

    @Override
    public void showName(String id) {
        super.showName(id);
        if (currentFragment != null) {
            currentFragment.showTitle(id);
        }
    }

    @Override
    public void showLabel(String baseId) {
        super.showLabel(baseId);
        CameraLogger.logTrace("baseVianaId:" + baseId);
        // Stores the base id in the static CameraSettings.currentUser before telling the fragment,
        // which may show a disconnection error for that id.
        CameraSettings.currentUser = baseId;
        if (currentFragment != null) {
            CameraLogger.logTrace("notifyBaseDisconnection.");
            currentFragment.showSubtitle(baseId);
        }
    }

    @Override
    public void onLocationSettingResult(int settingStatus) {
            currentFragment.setProgress3(settingStatus);
    }

    @Override
    public void onCameraSelected(int selectedIndex) {
        super.onCameraSelected(selectedIndex);
        currentFragment.onStatusCode(selectedIndex);
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {

        // dialogTag comes from the base activity. The settings shortcut needs a positive button, a
        // non-empty tag, and a tagged fragment that is still shown as a dialog.
        if (button == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(dialogTag)) {
            FragmentManager mgr = getFragmentManager();
            DialogFragment f = (DialogFragment) mgr.findFragmentByTag(dialogTag);
            if (f != null) {
                if (f != null && f.getShowsDialog()) {
                    // Only the GPS-permission-denied and location-disabled dialogs open this app's
                    // details page in system settings. They return early, so the fragment never
                    // sees that click.
                    if (HdcamerasDialogFactory.DialogType.DIA170_GPS_PERMISSION_DENIED.name().equals(dialogTag) || HdcamerasDialogFactory.DialogType.DIA191_LOCATION_DISABLE.name().equals(dialogTag)) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        return;
                    }
                }
            }
        }
        // All other clicks, including negative buttons and other dialog types, go to the current
        // fragment's onDialogClick.
        if(currentFragment!=null){
            currentFragment.onDialogClick(dialog, button);
        }
    }

}
