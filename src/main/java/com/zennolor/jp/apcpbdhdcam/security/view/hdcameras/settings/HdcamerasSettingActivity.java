/*
 * Hosts the HD camera settings screens, showing one fragment at a time in R.id.fragment_area.
 * openScreen maps each SettingScreen value to a new fragment, replaceFragment swaps it in and
 * records it as currentFragment, and onCreate makes the first choice from the app controller's
 * screen state. Almost every communication, dialog, firmware and click callback is forwarded to
 * currentFragment, several only while its view exists. The back key asks the current fragment for
 * its parent screen and finishes the activity once that parent is EXIT.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoStreamController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.HdcamCameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.Random;
import java.util.UUID;

/**
 * Settings activity for HDCAMERAS.
 */
public class HdcamerasSettingActivity extends HdcamCameraBaseActivity implements
        VideoStreamController.EventCallback,
        ViewManager.TimeSource {
    /**
     * Last fragment handed to replaceFragment; only getTimeMillis, calcSuccessCountThreshold and
     * onEvent check it for null, so the rest rely on the navigation done in onCreate.
     */
    private BaseSettingFragment currentFragment = null;

    /**
     * Request ticket generated when this activity is created.
     */
    private int requestTicket = 0;

    /**
     * Random generator for {@link #getTimeMillis()}.
     */
    private Random randomGenerator = new Random();


    /**
     * Forward navigation with the open transition; the result is true only when BACK resolves to
     * EXIT.
     */
    protected boolean navigateTo(SettingScreen next) {
        return openScreen(next, false);
    }

    /**
     * Builds a new fragment for the screen and swaps it in. backStack only chooses the transition
     * animation: no addToBackStack call is made, so going back is handled by
     * calcErrorCountThreshold rather than the fragment manager. Only BACK can return true.
     */
    protected boolean openScreen(SettingScreen next, boolean backStack) {

        BaseSettingFragment fragment = null;

        switch (next) {

            case BACK:
                // BACK builds no fragment here: the current fragment names its parent screen,
                // which is opened with the close transition, or EXIT is reported as true.
                return calcErrorCountThreshold();

            case HDCAMERAS_SETTING_LIST:
                fragment = HdcamerasSettingListFragment.newInstance();
                break;

            case HDCAMERAS_CAMERA_SETTING:
                fragment = CameraSettingListFragment.newInstance();
                break;

            case HDCAMERAS_BASE_STATION_SETTING:
                fragment = BaseStationSettingListFragment.newInstance();
                break;

            case HDCAMERAS_DEREGISTRATION_SELECT:
                fragment = DeregistrationSelectFragment.newInstance();

                break;

            case HDCAMERAS_DEREGISTRATION_MOBILE:
                fragment = DeregisterMobileFragment.newInstance();
                break;

            case HDCAMERAS_DEREGISTRATION_BASE_STATION:
                fragment = HdcamerasDeregistrationFragment.newInstance();
                break;

            case HDCAMERAS_DEREGISTRATION_CAMERA:
                fragment = HdcamerasDeregistrationFragment2.newInstance();
                break;

            case SETTING_CAMERA_SIGNAL_STRENGTH:
                fragment = SignalStrengthFragment.newInstance();
                break;

            case SETTING_CAMERA_SPEAKER_VOLUME:
                fragment = HdcamerasSpeakerVolumeFragment.newInstance();
                break;

            case SETTING_CAMERA_MOTION_DETECTION_AREA:
                fragment = MotionDetectionAreaFragment.newInstance();
                break;

            case SETTING_CAMERA_MOTION_DETECTION_SENSITIVITY:
                fragment = MotionDetectionSensitivityFragment.newInstance();
                break;

            case SETTING_CAMERA_MOTION_DETECTION_ADVANCED:
                fragment = MotionDetectionAdvancedFragment.newInstance();
                break;

            case SETTING_TESTING_CAMERA_MOTION_DETECTION_AREA:
                fragment = HdcamerasMotionDetectionFragment.newInstance();
                break;

            case SETTING_CAMERA_VIDEO_BRIGHTNESS:
                fragment = CameraBrightnessFragment.newInstance();
                break;

            case HDCAMERAS_BASE_STATION_LOGIN_SETTING:
                fragment = BaseStationLoginSettingFragment.newInstance();
                break;

            case HDCAMERAS_BASE_STATION_CHANGE_LOGIN_PASSWORD:
                fragment = BaseStationLoginPasswordFragment.newInstance();
                break;

            case HDCAMERAS_BASE_STATION_INFORMATION:
                fragment = BaseStationInformationFragment.newInstance();
                break;

            case HDCAMERAS_BASE_STATION_RESET_SETTING:
                fragment = ResetSettingFragment.newInstance();
                break;

            case HDCAMERAS_BASE_STATION_AUTO_LOGIN:
                fragment = BaseStationAutoLoginFragment.newInstance();
                break;

            case HDCAMERAS_BASE_STATION_AUTO_LOGIN_PASSWORD:
                fragment = BaseStationPasswordFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_COUNTRY_REGION:
                fragment = CountryRegionSettingFragment.newInstance();
                break;

            case HDCAMERAS_CAMERA_SYSTEM_SETTING:
                fragment = CameraSystemSettingFragment.newInstance();
                break;

            case HDCAMERAS_BASE_STATION_NOTIFICATION_SETTING:
                fragment = NotificationSettingFragment.newInstance();
                break;

            case HDCAMERAS_BASE_STATION_SETTING_SYSTEM:
                fragment = BaseStationSystemSettingFragment.newInstance();
                break;

            case HDCAMERAS_WIRELESS_ACCESSPOINT:
                fragment = WirelessApFragment.newInstance();
                break;

            case HDCAMERAS_RECORDING_SETTING:
                fragment = RecordingSettingFragment2.newInstance();
                break;

            case HDCAMERAS_NETWORK_SETTING:
                fragment = NetworkSettingFragment.newInstance();
                break;

            case HDCAMERAS_IP_SETTINGS:
                fragment = IpSettingFragment.newInstance();
                break;

            case HDCAMERAS_PORT_FORWARDING:
                fragment = PortForwardFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_RECORDING_WITH_SOUND:
                fragment = RecordingSettingFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_RECORDING_TIME_STAMP:
                fragment = TimeStampSettingFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_RECORDING_DIGA:
                fragment = DigaSettingFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_RECORDING_DIGA_SEARCH:
                fragment = DigaSearchFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_RECORDING_DIGA_SELECT:
                fragment = DigaSelectFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_RECORDING_DIGA_LOGIN:
                fragment = DigaLoginFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_RECORDING_DIGA_REGISTRATION:
                fragment = DigaRegistrationFragment.newInstance();
                break;

            case HDCAMERAS_CAMERA_VIDEO_SETTING:
                fragment = VideoSettingFragment.newInstance();
                break;

            case HDCAMERAS_DETECTION_TEST:
                fragment = HdcamerasMotionDetectionTestFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION:
                fragment = CameraDetectionSettingFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_TIME_ADJUSTMENT:
                fragment = TimeAdjustmentFragment.newInstance();
                break;

            case HDCAMERAS_ECHO_SHOW_ACCOUNT:
                // Both server-connection screens share one fragment class and differ only in the
                // int passed to newInstance.
                fragment = ServerConnectionFragment.newInstance(5);
                break;

            case HDCAMERAS_GOOGLE_HOME_ACCOUNT:
                fragment = ServerConnectionFragment.newInstance(6);
                break;

            case HDCAMERAS_RESET_CAMERA_SYSTEM_SETTING:
                fragment = CameraSystemResetFragment.newInstance();
                break;

            case HDCAMERAS_CAMERA_ANGLE:
                fragment = CameraAngleSettingFragment.newInstance();
                break;

            case HDCAMERAS_CAMERA_DROPBOX_ACCOUNT:
                fragment = DropboxAccountFragment.newInstance();
                break;

            case HDCAMERAS_CAMERA_DROPBOX_ACCOUNT_LINKED:
                fragment = DropboxAccountLinkedFragment.newInstance();
                break;

            case HDCAMERAS_CAMERA_DROPBOX_ACCOUNT_BROWSER:
                fragment = DropboxAccountBrowserFragment.newInstance();
                break;

            case SETTING_CAMERA_HOMEPOSITION:
                fragment = HomePositionSettingFragment.newInstance();
                break;

            case HDCAMERAS_SETTING_CAMERA_LIGHTING:
                fragment = HdcamerasLightingSettingFragment.newInstance();
                break;

            case HDCAMERAS_MOBILE_DEVICE_SETTING:
                fragment = MobileDeviceSettingsFragment.newInstance();
                break;

            // Only EXIT and SKIP reach here, since BACK returned above; they are logged and the
            // current fragment stays in place.
            default:
                CameraLogger.logErrorTrace("invalid case:" + next);
                break;
        }

        if (fragment != null) {
            replaceFragment(fragment, next, backStack);
        }

        return false;
    }

    /**
     * The transaction tag is the enum constant's name, which calcSuccessCountThreshold parses back
     * with valueOf, so the two must stay in step. commit() only schedules the transaction, so
     * currentFragment points at the new fragment before its view exists; forwarders that need the
     * view check getView() first.
     */
    private void replaceFragment(BaseSettingFragment fragment, SettingScreen next, boolean backStack) {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Close transition when going back to a parent screen, open transition otherwise.
        transaction.setTransition(backStack
                ? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
                : FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.fragment_area, fragment, next.toString());
        transaction.commit();
        currentFragment = fragment;
    }

    /**
     * Chooses the first screen from the app controller's screen state. For example,
     * HDCAMERAS_INFORMATION opens the base station information screen and
     * HDCAMERAS_CAMERA_SETTING_WITH_LIGHTING opens the lighting screen; any other state opens the
     * settings list.
     */
    private void getFramerateSetting() {
        SettingScreen screen;
        switch (appController.getScreenState()) {
            case HDCAMERAS_INFORMATION:
                screen = SettingScreen.HDCAMERAS_BASE_STATION_INFORMATION;
                break;

            case HDCAMERAS_CAMERA_SETTING:
                screen = SettingScreen.HDCAMERAS_CAMERA_SETTING;
                break;

            case HDCAMERAS_BASE_STATION_SETTING:
                screen = SettingScreen.HDCAMERAS_BASE_STATION_SETTING;
                break;

            case HDCAMERAS_CAMERA_SETTING_WITH_DETECTION:
                screen = SettingScreen.HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION;
                break;

            case HDCAMERAS_CAMERA_SETTING_WITH_LIGHTING:
                screen = SettingScreen.HDCAMERAS_SETTING_CAMERA_LIGHTING;
                break;

            default:
                screen = SettingScreen.HDCAMERAS_SETTING_LIST;
                break;
        }
        navigateTo(screen);
    }

    /**
     * Resolves BACK: the current fragment's getSettingItem names its parent screen. EXIT returns
     * true so the caller can leave the activity; any other screen is opened with the close
     * transition and false is returned. currentFragment must already be set.
     */
    private boolean calcErrorCountThreshold() {
        SettingScreen current = currentFragment.getSettingItem();
        if (current != SettingScreen.EXIT) {
            return openScreen(current, true);
        } else {
            return true;
        }
    }

    /**
     * Recovers the current screen from the fragment tag written in replaceFragment, falling back
     * to the settings list before any fragment exists.
     */
    private SettingScreen calcSuccessCountThreshold() {
        if (null != currentFragment) {
            return SettingScreen.valueOf(currentFragment.getTag());
        }
        return SettingScreen.HDCAMERAS_SETTING_LIST;
    }

    public void showConnectionConfirm(int stepNo) {
        currentFragment.showConnectionConfirm();
    }

    public void handleRemoteConnectFailure(int dialogType, int failedStepNo, int errorType) {
        currentFragment.handleRemoteConnectFailure(dialogType, failedStepNo, errorType);
    }

    @Override
    public void onDialogAction(DialogInterface dialog, int which, int callId, ViewManager.TransitionParams transitionParams) {
        super.onDialogAction(dialog, which, callId, transitionParams);

        // The base activity handles the dialog action first, then the current fragment gets the
        // same arguments.
        currentFragment.onDialogAction(dialog, which, callId, transitionParams);
    }

    /**
     * Full-screen video hides the action bar; exitFullScreen shows it again.
     */
    public void enterFullScreen() {
        // getActionBar() returns null when the window has no action bar, so both methods do
        // nothing then.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    public void exitFullScreen() {
        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    public void setPreviewSurface(SurfaceView surfaceView) {
        this.previewSurface = surfaceView;
    }


    /*------------------------------*/
    /* Communication event handlers */
    /*------------------------------*/

    @Override
    public void onResumeCamera() {
        // A camera resume reaches the fragment as onSettingUpdate.
        currentFragment.onSettingUpdate();
    }

    /**
     * The fragment is notified.
     */
    public void onSettingEnter() {
        currentFragment.onSettingEnter();
    }

    public void onSettingExit() {
        currentFragment.onSettingExit();
    }

    public void onSettingShow() {
        currentFragment.onSettingShow();
    }

    public void onSettingHide() {
        currentFragment.onSettingHide();
    }

    public void onSettingRefresh() {
        currentFragment.onSettingRefresh();
    }

    public void onSettingLoad() {
        currentFragment.onSettingLoad();
    }

    public void onNetworkChanged() {
        // nothing to do
    }

    @Override
    public void setSettings(HttpRequest request) {
        // HTTP requests reach the fragment as onSettingEvent, without the view check some other
        // forwarders use.
        currentFragment.onSettingEvent(request);
    }

    @Override
    public void applyDeviceInfo(WebSocketMessage msg) {
        // The base activity applies the device info before the fragment sees the message; unlike
        // onWebSocketError, this runs whether or not the fragment's view exists.
        super.applyDeviceInfo(msg);
        currentFragment.handleWebSocketResult(msg);
    }

    public void onWebSocketError(WebSocketMessage msg) {
        // The fragment gets the error only once its view exists.
        if (currentFragment.getView() != null) {
            currentFragment.onWebSocketError(msg);
        }
    }

    public void startFirmwareUpdate(String data, boolean isNotInList) {
        CameraLogger.logTrace("firmware update start.");
        // When isNotInList is set, the app returns to the security home.
        if (isNotInList) {
            CameraLogger.logTrace("firmwareUpdate in self.softKeyPressHome.");
            ViewManager.getInstance().openSecurityHome();
        } else {
        }
    }

    public void onFirmwareUpdate(UpdateStatus status) {
        CameraLogger.logTrace("firmwareUpdateOnUpdate.");
        // Progress updates go to onUpdateStatusChanged, while the final status from
        // onFirmwareUpdateFinish goes to onStatusUpdate.
        currentFragment.onUpdateStatusChanged(status);
    }

    public void onFirmwareUpdateFinish(UpdateStatus status) {
        CameraLogger.logTrace("firmwareUpdateOnFinish.");
        currentFragment.onStatusUpdate(status);
    }

    @Override
    public boolean canDialogDisplayed(String tag) {
        CameraLogger.logTrace("SettingActivity canDialogDisplayed check for " + tag);
        // The fragment alone decides whether the dialog with this tag may be shown.
        return currentFragment.canDialogDisplayed(tag);
    }

    public void handleRemoteConnectSuccess() {
        currentFragment.handleRemoteConnectSuccess();
    }

    public void onRemoteLoginStart() {
        currentFragment.onRemoteLoginStart();
    }

    /**
     * Shows the dialog through the current fragment, which tracks its tag.
     */
    public void showConfigDialog(DialogConfig config) {
        currentFragment.showDialog(config);
    }

    public void showRemoteConnectingDialog() {
        // The remote-connecting dialog type is wrapped in a builder and shown through the fragment
        // like any other config.
        currentFragment.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP021_REMOTE_CONNECTING));
    }

    public void applyCameraEvent(HdcamerasDialogFactory.DialogType value) {
        currentFragment.onDialogType(value);
    }

    @Override
    public long getTimeMillis() {
        // Reads no clock. The shared Random is reseeded with the current fragment's hashCode (0
        // when there is none), so nextInt() gives the same number for the same fragment instance.
        // The product with requestTicket is computed in int and wraps before widening to long. For
        // example, a ticket of 3 and a nextInt of -5 give -15; the result is fixed per fragment
        // and can be negative or zero.
        int hashCode = currentFragment != null ? currentFragment.hashCode() : 0;
        randomGenerator.setSeed(hashCode);
        return requestTicket * randomGenerator.nextInt();
    }

    protected void stopBitrateCheck() {
        // Marks the activity to finish on leaving, then sends BACK to the app controller; onKeyUp
        // calls this once the parent screen is EXIT.
        setFinishOnLeave(true);
        appController.dispatchEvent(UiEvent.BACK);
    }

    public void notifyNoResponseByAccessPoint(WebSocketMessage content) {
        // Suppressed while the information screen is showing.
        if (appController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
            CameraLogger.logTrace("VIEW_KEY is HDCAMERAS_INFORMATION. notifyNoResponseByAccessPoint skip.");
        } else {
        }

    }

    @Override
    protected boolean isValidPassword(String password) {
        return super.isValidPassword(password);
    }


    protected void handleUiEvent(UiEvent event) {
    }

    protected long getTimeoutMillis() {
        return 300L;
    }

    @Override
    protected void delayAdjustSurfaceViewSize() {
        super.delayAdjustSurfaceViewSize();
    }

    @Override
    protected void adjustSurfaceView() {
        super.adjustSurfaceView();
        // The fragment is told the connection is ready only after the base class has adjusted the
        // surface view.
        currentFragment.onConnectionReady();
    }

    public void onStringIntChanged(String type, int value) {
        // getView() is null before the fragment's view is created and after it is destroyed, so
        // events arriving then are dropped, not queued; the same check guards the forwarders
        // below.
        if (currentFragment.getView() != null) {
            currentFragment.onStringIntChanged(type, value);
        }
    }

    public void onErrorText(String message) {
        if (currentFragment.getView() != null) {
            currentFragment.onErrorText(message);
        }
    }

    public void onWebSocketResponse(WebSocketMessage message) {
        // Responses are forwarded without a view check, unlike onWebSocketError.
        currentFragment.onWebSocketResponse(message);
    }

    public void onTagEvent(String message) {
        // Only events whose message equals the stored base id go on; TextUtils.equals treats two
        // nulls as equal.
        if (!TextUtils.equals(message, appSettings.getBaseVianaId())) {
            return;
        }

        if (currentFragment.getView() != null) {
            currentFragment.onTagEvent(message);
        }
    }

    public void onStringChanged(String message) {
        if (currentFragment.getView() != null) {
            currentFragment.onStringChanged(message);
        }
    }

    public void onMessage(String message) {
        if (currentFragment.getView() != null) {
            currentFragment.onMessage(message);
        }
    }

    public void onDialogMessage(String message) {
        if (currentFragment.getView() != null) {
            currentFragment.onDialogMessage(message);
        }
    }

    public void handleDisconnect(String value) {
        CameraLogger.logTrace("baseVianaId:" + value);
        // The value is stored in the static CameraSettings.currentUser before the view check, so
        // it is kept even when the fragment cannot be told.
        CameraSettings.currentUser = value;
        if (currentFragment.getView() != null) {
            currentFragment.handleDisconnect(value);
        }
    }

    public void onNameChanged(String message) {
        if (currentFragment.getView() != null) {
            currentFragment.onNameChanged(message);
        }
    }

    public void onBooleanChanged(boolean message) {
        // Only the three deregistration screens handle this value.
        switch (calcSuccessCountThreshold()) {
            case HDCAMERAS_DEREGISTRATION_MOBILE:
            case HDCAMERAS_DEREGISTRATION_BASE_STATION:
            case HDCAMERAS_DEREGISTRATION_CAMERA:
                currentFragment.onBooleanChanged(message);
                break;
            default:
                break;
        }
    }

    public void onIntEvent(int message) {
        // onIntEvent, dismissOnResult and onSsidListUpdated forward to the fragment with no view
        // check.
        currentFragment.onIntEvent(message);
    }

    public void dismissOnResult(boolean result) {
        currentFragment.dismissOnResult(result);
    }

    public void onSsidListUpdated(boolean updated) {
        currentFragment.onSsidListUpdated(updated);
    }


    /**
     * EXIT, BACK and SKIP are navigation signals, not screens: BACK is resolved in openScreen,
     * EXIT from a fragment's getSettingItem ends the activity, and SKIP has no case and is only
     * logged. Constant names double as fragment tags, so renaming one changes what
     * calcSuccessCountThreshold parses.
     */
    protected enum SettingScreen {
        EXIT,
        BACK,
        SKIP,

        HDCAMERAS_SETTING_LIST,

        HDCAMERAS_CAMERA_SETTING,
        SETTING_CAMERA_SIGNAL_STRENGTH,
        SETTING_CAMERA_VIDEO_BRIGHTNESS,
        SETTING_CAMERA_SPEAKER_VOLUME,
        SETTING_CAMERA_MOTION_DETECTION_AREA,
        SETTING_CAMERA_MOTION_DETECTION_SENSITIVITY,
        SETTING_CAMERA_MOTION_DETECTION_ADVANCED,
        SETTING_TESTING_CAMERA_MOTION_DETECTION_AREA,

        HDCAMERAS_BASE_STATION_SETTING,
        HDCAMERAS_DEREGISTRATION_SELECT,
        HDCAMERAS_DEREGISTRATION_MOBILE,
        HDCAMERAS_DEREGISTRATION_BASE_STATION,
        HDCAMERAS_DEREGISTRATION_CAMERA,
        HDCAMERAS_BASE_STATION_LOGIN_SETTING,
        HDCAMERAS_BASE_STATION_CHANGE_LOGIN_PASSWORD,
        HDCAMERAS_BASE_STATION_INFORMATION,
        HDCAMERAS_BASE_STATION_RESET_SETTING,
        HDCAMERAS_BASE_STATION_AUTO_LOGIN_PASSWORD,
        HDCAMERAS_BASE_STATION_AUTO_LOGIN,
        HDCAMERAS_NETWORK_SETTING,
        HDCAMERAS_IP_SETTINGS,
        HDCAMERAS_SETTING_COUNTRY_REGION,
        HDCAMERAS_CAMERA_SYSTEM_SETTING,
        HDCAMERAS_BASE_STATION_NOTIFICATION_SETTING,
        HDCAMERAS_BASE_STATION_SETTING_SYSTEM,
        HDCAMERAS_WIRELESS_ACCESSPOINT,
        HDCAMERAS_RECORDING_SETTING,
        HDCAMERAS_PORT_FORWARDING,
        HDCAMERAS_SETTING_RECORDING_WITH_SOUND,
        HDCAMERAS_SETTING_RECORDING_TIME_STAMP,
        HDCAMERAS_SETTING_RECORDING_DIGA,
        HDCAMERAS_SETTING_RECORDING_DIGA_SEARCH,
        HDCAMERAS_SETTING_RECORDING_DIGA_SELECT,
        HDCAMERAS_SETTING_RECORDING_DIGA_LOGIN,
        HDCAMERAS_SETTING_RECORDING_DIGA_REGISTRATION,
        HDCAMERAS_CAMERA_VIDEO_SETTING,
        HDCAMERAS_DETECTION_TEST,
        HDCAMERAS_SETTING_CAMERA_MOTION_DETECTION,
        HDCAMERAS_SETTING_TIME_ADJUSTMENT,
        HDCAMERAS_ECHO_SHOW_ACCOUNT,
        HDCAMERAS_GOOGLE_HOME_ACCOUNT,
        HDCAMERAS_RESET_CAMERA_SYSTEM_SETTING,
        HDCAMERAS_CAMERA_ANGLE,
        HDCAMERAS_CAMERA_DROPBOX_ACCOUNT,
        HDCAMERAS_CAMERA_DROPBOX_ACCOUNT_LINKED,
        HDCAMERAS_CAMERA_DROPBOX_ACCOUNT_BROWSER,
        SETTING_CAMERA_HOMEPOSITION,
        HDCAMERAS_SETTING_CAMERA_LIGHTING,
        HDCAMERAS_MOBILE_DEVICE_SETTING,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set request-tickets for this session.
        requestTicket = UUID.randomUUID().hashCode();
        // The ticket is any int from a random UUID's hash, possibly negative or zero, and is the
        // multiplier in getTimeMillis.
        CameraLogger.logTrace("generate RequestTicket value [" + requestTicket + "]");

        setContentView(R.layout.hdcameras_setting_layout);
        // Runs after setContentView so that R.id.fragment_area exists for the first replace; this
        // first navigation is what sets currentFragment for the forwarders.
        getFramerateSetting();
    }

    @Override
    public void onClick(View v) {
        // Click, dialog-click and dialog-key events all go straight to the current fragment.
        currentFragment.onClick(v);
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        currentFragment.onClick(dialog, id);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return currentFragment.onDialogKey(dialog, keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the activity is not resumed, the back key is swallowed and nothing
                // navigates.
                if (!isResumed()) {
                    return true;

                } else if (appController.getScreenState() == ScreenId.HDCAMERAS_INFORMATION) {
                    // On the information screen, back returns to the controller's previous screen
                    // without touching the fragments.
                    appController.setScreen(appController.getPreviousScreen());
                    return true;

                } else if (navigateTo(SettingScreen.BACK)) {
                    // navigateTo(BACK) is true only when the parent is EXIT; otherwise the parent
                    // screen has already been opened and the key is still consumed.
                    stopBitrateCheck();
                    return true;

                } else {
                    return true;
                }

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While this activity is in front, the hardware volume keys adjust the ringer stream.
        setVolumeControlStream(AudioManager.STREAM_RING);
    }

    @Override
    public void onEvent() {
        // Unlike most forwarders, this tolerates a missing fragment before triggering onRefresh.
        if (currentFragment != null) {
            currentFragment.onRefresh();
        }
    }
}
