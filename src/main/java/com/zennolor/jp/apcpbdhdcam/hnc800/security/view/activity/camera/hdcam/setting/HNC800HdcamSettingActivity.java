/*
 * Hosts all HD camera setting pages as fragments in one activity and chooses each fragment from a
 * SettingPage value. onCreate loads the selected base station's name into userName and opens the
 * first page: NODE_LIST when the controller's screen id is the device-profile node list, otherwise
 * SETTING_GENERAL. applyCameraEvent builds a new fragment for a page and showFragment swaps it in,
 * records it as currentFragment and tags it with the page name. Network replies, dialog clicks,
 * dialog keys and back presses are then forwarded to currentFragment. The protected show/get
 * helpers set the action-bar title, colors and subtitle, switching between a basic and a full
 * layout based on the inSubScreen flag.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.setting;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.BaseHdCameraActivity;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.lang.reflect.Field;

public class HNC800HdcamSettingActivity extends BaseHdCameraActivity {

    //***************************************************************************
    // Instance variables
    //***************************************************************************
    private String userName;
    /**
     * True while the layout set by setupBasicActionBar is active; the two setup methods flip it,
     * so the layout and height change only when moving between basic and full pages.
     */
    private boolean inSubScreen;

    /**
     * Null until the first showFragment; several handlers below use it without a check, so they
     * rely on onCreate having shown the first page.
     */
    private BaseHdcamSettingFragment currentFragment;

    //***************************************************************************
    // Protected enumerator
    //***************************************************************************
    protected enum SettingPage {
        EXIT,                                   // Special code for letting a fragment tell us to return to top-level
        BACK,                                   // Special code for letting a fragment tell us to go to previous page

        AUTOMATIC_LOGIN,
        CHANGE_PASSWORD,
        DEREGISTER_DEVICE,
        SENSOR_SETTING,
        NOTIFICATION_SETTING,
        VIDEO_SETTING,
        WIFI_SETTING,
        WIRELESS_AP,
        RESET_HD_CAMERA,
        DATE_SETTING,
        NODE_LIST,
        NODE_DETAIL,
        SETTING_GENERAL,
        TEMPERATURE,
        DETECTION,
        SOUND,
        CURRENT_STATUS,
        IP_SETTINGS,
        PORT_FORWARDING,
        MTU_SETTINGS,
        EDIT_PORT_FORWARD_A,
        EDIT_PORT_FORWARD_B,
        EDIT_PORT_FORWARD_C,
        EDIT_PORT_FORWARD_D,
        EDIT_PORT_FORWARD_E,
        EDIT_PORT_FORWARD_F,
        SETTING_IP_SETTING_IP_FRAGMENT,
        SETTING_IP_SETTING_GATEWAY_FRAGMENT,
        SETTING_IP_SETTING_SUBNET_FRAGMENT,
        SETTING_IP_SETTING_DNS1_FRAGMENT,
        SETTING_IP_SETTING_DNS2_FRAGMENT,
        VIDEO_UPSIDE_DOWN,
        VIDEO_OTHER_SETTING,
        VIDEO_BRIGHTNESS,
        DEVICE_PROFILE_EDIT_NAME,
        DEVICE_PROFILE_SELECT_LOCATION,
        TIME_STAMP,
        SKIP,
        MOTION_DETECTION_TIMER;
    }

    //***************************************************************************
    // Private method
    //***************************************************************************

    private void showFragment (BaseHdcamSettingFragment target, SettingPage page) {
        // The order matters: currentFragment is set before onSettingsShown, because the override
        // below calls onViewReady on it. commit only schedules the replacement and does not run it
        // at once.
        onBeforeSettingsShown();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The tag is the enum name, for example "NODE_LIST", which is what currentPage parses
        // back.
        transaction.replace(R.id.fragment_area, target, page.toString());
        transaction.commit();
        currentFragment = target;
        onSettingsShown();
    }


    private void showInitialScreen () {
        ScreenId screen = uiController.getScreenId();
        // SETTING_GENERAL is the default; only the node-list screen id switches the start page.
        SettingPage initialPage = SettingPage.SETTING_GENERAL;

        switch (screen) {
            case HNC800_DEVICE_PROFILE_HDCAM_NODE_LIST:
                initialPage = SettingPage.NODE_LIST;
                break;
        }
        applyCameraEvent(initialPage);
    }

    /**
     * Asks the current fragment for the page to return to. Any page other than EXIT is opened
     * through applyCameraEvent, which returns false, so the activity stays open; EXIT returns
     * true, and onKeyUp then leaves the settings.
     */
    private boolean handleBackExit () {
        SettingPage headPage = currentFragment.getSettingType();
        if (headPage != SettingPage.EXIT) {
            return applyCameraEvent(headPage);
        }
        return true;
    }

    /**
     * Background and title color are set on every call, but the layout and the 48 dp height change
     * only when coming from a full page, and inSubScreen then records the switch.
     */
    private void setupBasicActionBar () {
        setActionBarBackground(R.color.hmdect_action_bar_hdcam);
        setTitleColor(getResources().getColor(R.color.hmdect_text_gray));
        if (!inSubScreen) {
            setActionBarLayout(false, false);
            applyNewBitrate(48);
            inSubScreen = true;
        }
    }

    /** Empties the subtitle left by the previous page; full pages set their own afterwards. */
    private void clearActionBar () {
        setSubTitle("");
    }

    /**
     * Clears the subtitle first, then sets colors and a subtitle size of 17; the layout with the
     * second flag true and the 64 dp height are applied only when coming from a basic page.
     */
    private void setupFullActionBar () {
        clearActionBar();
        setActionBarBackground(R.color.hmdect_action_bar_hdcam);

        setTitleColor(getResources().getColor(R.color.hmdect_text_gray));
        setSubTitleColor(getResources().getColor(R.color.hmdect_text_gray));

        setSubTitleSize(17);

        if (inSubScreen) {
            setActionBarLayout(false, true);
            applyNewBitrate(64);
            inSubScreen = false;
        }
    }

    /**
     * SETTING_GENERAL is returned before any fragment is shown; after that, the tag set by
     * showFragment is parsed back into its constant.
     */
    private SettingPage currentPage () {
        SettingPage result = SettingPage.SETTING_GENERAL;
        if (currentFragment!=null) {
            result = SettingPage.valueOf(currentFragment.getTag());
        }
        return result;
    }

    // Sets the action bar content height (in dp) through reflection
    private void applyNewBitrate (int h) {
        // Converts dp to pixels and truncates the fraction: 48 dp at density 2.0 becomes 96 px,
        // and at 1.5 becomes 72 px.
        int height = (int) (h * getResources().getDisplayMetrics().density);
        ViewGroup actionBar = (ViewGroup) getWindow().getDecorView()
                .findViewById(getResources().getIdentifier("action_bar", "id", "android"));
        try {
            // The field is looked up on the superclass of the action-bar view's class. A missing
            // field or a refused access is caught and ignored, so the height stays as it was.
            Field f = actionBar.getClass().getSuperclass().getDeclaredField("mContentHeight");
            f.setAccessible(true);
            f.set(actionBar, height);
        } catch (NoSuchFieldException nfe) {
            nfe.getMessage();
        } catch (IllegalAccessException iae) {
            iae.getMessage();
        }
    }

    //***************************************************************************
    // Protected methods
    //***************************************************************************
    @Override
    protected void onBeforeSettingsShown() {
        super.onBeforeSettingsShown();
    }

    @Override
    protected void onSettingsShown() {
        super.onSettingsShown();
        // Lets the newly recorded fragment react once the activity's show steps are done.
        currentFragment.onViewReady();
    }

    //***************************************************************************
    // Public method
    //***************************************************************************
    public void setSurfaceView (SurfaceView view) {
        // Stores the view in the inherited videoView field, which updateSurface then resizes.
        videoView = view;
    }

    /** Fits the surface set by setSurfaceView to the video size. */
    public void updateSurface() {
        delayedAdjustSurfaceViewSize();
    }

    //***************************************************************************
    // Camera control
    //***************************************************************************
    @Override
    public void handleHnc800Command(HttpRequest request) {
        switch (request.getRequestCode()) {
            // Reply 10023 hides the busy indicator and returns to the home-security top screen
            // without base handling; every other code goes to the base class.
            case 10023:
                uiController.hideBusy();
                uiController.dispatchEvent(UiEvent.START_HOMESECURITY_TOP);
                break;

            default:
                super.handleHnc800Command(request);
                break;
        }
        // Every reply, including 10023, is then passed on to the current fragment.
        currentFragment.onNetworkResult(request);
    }

    //***************************************************************************
    // Event Handler
    //***************************************************************************
    protected boolean applyCameraEvent(SettingPage event) {
        // Each call builds a new fragment instance, so returning to a page never reuses an earlier
        // one.
        BaseHdcamSettingFragment target = null;
        switch (event) {
            case BACK:
                // Special code for let a fragment tell us to go to previous page
                return handleBackExit();

            case SETTING_GENERAL:
                target = GeneralSettingFragment.newInstance();
                break;
            case CHANGE_PASSWORD:
                target = ChangeLoginPasswordFragment.newInstance();
                break;
            case DEREGISTER_DEVICE:
                target = DeregisterMobileDeviceFragment.newInstance();
                break;
            case SENSOR_SETTING:
                target = HdcamSensorSettingFragment.newInstance();
                break;
            case NOTIFICATION_SETTING:
                target = NotificationSettingsFragment.newInstance();
                break;
            case VIDEO_SETTING:
                target = VideoSettingFragment.newInstance();
                break;
            case VIDEO_BRIGHTNESS:
                target = BrightnessSettingFragment.newInstance();
                break;
            case VIDEO_UPSIDE_DOWN:
                target = UpsideDownFragment.newInstance();
                break;
            case  VIDEO_OTHER_SETTING:
                target =  OtherSettingsFragment.newInstance();
                break;
            case WIFI_SETTING:
                target = HdcamSettingsMenuFragment.newInstance();
                break;
            case WIRELESS_AP:
                target = WirelessApFragment.newInstance();
                break;
            case RESET_HD_CAMERA:
                target = ResetSettingsFragment.newInstance();
                break;
            case DATE_SETTING:
                target = DateSettingFragment.newInstance();
                break;

            case NODE_LIST:
                target = NodeListFragment.newInstance();
                break;
            case NODE_DETAIL:
                target = NodeDetailFragment.newInstance();
                break;
            case DEVICE_PROFILE_SELECT_LOCATION:
                target = DeviceLocationFragment.newInstance();
                break;
            case DEVICE_PROFILE_EDIT_NAME:
                target = DeviceNameFragment.newInstance();
                break;
            // These eleven constants share one fragment class and differ only in the tag that
            // showFragment gives it.
            case EDIT_PORT_FORWARD_A:
            case EDIT_PORT_FORWARD_B:
            case EDIT_PORT_FORWARD_C:
            case EDIT_PORT_FORWARD_D:
            case EDIT_PORT_FORWARD_E:
            case EDIT_PORT_FORWARD_F:
            case SETTING_IP_SETTING_IP_FRAGMENT:
            case SETTING_IP_SETTING_SUBNET_FRAGMENT:
            case SETTING_IP_SETTING_GATEWAY_FRAGMENT:
            case SETTING_IP_SETTING_DNS1_FRAGMENT:
            case SETTING_IP_SETTING_DNS2_FRAGMENT:
                target = EnterSettingFragment.newInstance();
                break;
            case TIME_STAMP:
                target = TimestampSettingFragment.newInstance();
                break;
            case TEMPERATURE:
                target = TempSettingFragment.newInstance();
                break;
            case DETECTION:
                target = HdcamImageSettingFragment.newInstance();
                break;
            case SOUND:
                target = SoundSettingFragment.newInstance();
                break;
            case CURRENT_STATUS:
                target = CurrentStatusFragment.newInstance();
                break;
            case IP_SETTINGS:
                target = IpSettingFragment.newInstance();
                break;
            case PORT_FORWARDING:
                target = PortForwardingFragment.newInstance();
                break;
            case MTU_SETTINGS:
                target = MtuSettingFragment.newInstance();
                // Only this case sets the action bar here, before showFragment runs
                // onBeforeSettingsShown.
                showMtuSettings();
                break;

            case MOTION_DETECTION_TIMER:
                target = MotionDetectionTimerFragment.newInstance();
                break;

            // EXIT, AUTOMATIC_LOGIN and SKIP have no case, so they are logged and the current page
            // stays.
            default:
                CameraLogger.logErrorTrace("invalid case:"+event);
                break;
        }

        if (target != null) {
            showFragment(target, event);
        }

        // False for every page; true is returned only through handleBackExit when the fragment
        // reports EXIT.
        return false;
    }

    protected void showPortForwarding() {
        setupBasicActionBar();
        setTitleText(R.string.setting_port_forwarding);
    }

    protected void showMtuSettings() {
        setupBasicActionBar();
        setTitleText(R.string.setting_mtu_setting);
    }

    protected void showVideoSettings() {
        setupFullActionBar();
        setTitleText(R.string.hdcam_video_settings);
        setSubTitle("[ " + userName + " ]");
    }

    protected void showVideoOtherSettings () {
        setupBasicActionBar();
        setTitleText(R.string.hdcam_video_other_setting);
    }

    protected void showUpsideDown () {
        setupBasicActionBar();
        setTitleText(R.string.upside_down);
    }

    protected void showTimeSetting() {
        setupBasicActionBar();

        // On the node-list screen the title switches to the setup color; this runs after
        // setupBasicActionBar so it overrides its gray.
        if (uiController.getScreenId() == ScreenId.HNC800_DEVICE_PROFILE_HDCAM_NODE_LIST) {
            setTitleColor(getResources().getColor(R.color.hmdect_text_setup));
        }
        setTitleText(R.string.setting_time_setting);
    }

    protected void showDeviceSetting() {
        setupFullActionBar();
        if (uiController.getScreenId() == ScreenId.HNC800_DEVICE_PROFILE_HDCAM_NODE_LIST) {
            setTitleColor(getResources().getColor(R.color.hmdect_text_setup));
            setSubTitleColor(getResources().getColor(R.color.hmdect_text_setup));
        }
        setTitleText(R.string.setting_device_setting);
        setSubTitle(getString(R.string.setting_select_the_location));
    }

    protected void showDeviceSettingBasic() {
        setupBasicActionBar();
        if (uiController.getScreenId() == ScreenId.HNC800_DEVICE_PROFILE_HDCAM_NODE_LIST) {
            setTitleColor(getResources().getColor(R.color.hmdect_text_setup));
        }
        setTitleText(R.string.setting_device_setting);
    }

    protected void showNotificationSetting() {
        setupFullActionBar();
        setTitleText(R.string.setting_statusbar_notification);
        setSubTitle("[ " + userName + " ]");
    }

    protected void showTimeStamp() {
        setupBasicActionBar();
        setTitleText(R.string.hdcam_time_stamp);
    }

    /**
     * Copies the selected base station's name into userName and shows it in brackets, for example
     * "Hall" becomes "[ Hall ]". With no station selected, userName keeps its old value, null at
     * first, which string concatenation shows as "null".
     */
    protected void cancelBitrateMonitor () {
        ExtDeviceInfoEntry baseStation = settings.getSelectedBaseStation();

        if(baseStation !=null){
            userName = baseStation.deviceName;
        }
        setSubTitle("[ " + userName + " ]");
    }

    protected long getDelayMillis() {
        return 300L;
    }

    /**
     * This and the next few helpers only apply the basic action bar and set a title string.
     */
    protected void scheduleBitrateCheck() {
        setupBasicActionBar();
        setTitleText(R.string.setting_login_password);
    }

    protected void getBitrateLimitFromFramerate() {

        setupBasicActionBar();
        setTitleText(R.string.hdcam_deregister_the_mobile);
    }

    protected void getErrorCountThreshold() {
        setupBasicActionBar();
        setTitleText(R.string.hdcam_setting_reset);
    }

    protected void getSuccessCountThreshold() {
        setupBasicActionBar();
        setTitleText(R.string.hdcam_wireless_settings);
    }

    protected void getCheckIntervalMillis() {
        setupBasicActionBar();
        setTitleText(R.string.wireless_access_point);
    }

    /**
     * The full-layout helpers that show userName rely on onCreate having set it before the first
     * page.
     */
    protected void getDownBitrate() {
        setupFullActionBar();
        setTitleText(R.string.settings);
        setSubTitle("[ " + userName + " ]");
    }

    protected void getUpBitrate() {
        setupFullActionBar();
        setTitleText(R.string.hdcam_sensor_settings);
        setSubTitle("[ " + userName + " ]");
    }

    protected void sendMaxBitrateRequest() {
        setupFullActionBar();
        if (uiController.getScreenId()==ScreenId.HNC800_DEVICE_PROFILE_HDCAM_NODE_LIST) {
            setTitleColor(getResources().getColor(R.color.hmdect_text_setup));
            setSubTitleColor(getResources().getColor(R.color.hmdect_text_setup));
        }
        setTitleText(R.string.setting_device_setting);
        // Unlike the other full pages, the name is shown here without brackets.
        setSubTitle(userName);
    }

    /**
     * The A, B and C variants set exactly the same title and subtitle.
     */
    protected void showSensorSettingsA() {
        setupFullActionBar();
        setTitleText(R.string.hdcam_sensor_settings);
        setSubTitle("[ " + userName + " ]");
    }

    protected void showSensorSettingsB() {
        setupFullActionBar();
        setTitleText(R.string.hdcam_sensor_settings);
        setSubTitle("[ " + userName + " ]");
    }

    protected void showSensorSettingsC() {
        setupFullActionBar();
        setTitleText(R.string.hdcam_sensor_settings);
        setSubTitle("[ " + userName + " ]");
    }

    protected void showCurrentStatus() {
        setupBasicActionBar();
        setTitleText(R.string.setting_current_status);
    }

    protected void showIpSetting() {
        setupBasicActionBar();
        setTitleText(R.string.setting_ip_setting);
    }

    @Override
    protected boolean isValidPassword (String passWord) {
        return super.isValidPassword(passWord);
    }

    //***************************************************************************
    // [Android API]
    //***************************************************************************
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SettingPage currentPage = currentPage();
        switch (currentPage) {
            case VIDEO_UPSIDE_DOWN:
            case VIDEO_BRIGHTNESS:
                // On the upside-down and brightness pages, drag moves are swallowed while down and
                // up still pass, so taps work but drags never reach the views.
                if (ev.getAction()==MotionEvent.ACTION_MOVE) {
                    // drop touch move event
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment always sees the click first; the base class also gets it only for dialog
        // ids 35 and 1067.
        currentFragment.onClick(dialog, which);
        if (dialogFragment != null) {
            int code = dialogFragment.getDialogId();
            // this code list are treated by base activity too
            switch (code) {
                case 35:
                case 1067:
                    super.onClick(dialog, which);
                    break;
            }
        }
    }

    //***************************************************************************
    // [Android API remake]
    //***************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hnc800_hdcam_setting_layout);

        // Starting with false makes the first basic page apply its layout and height, while a
        // first full page leaves the layout as it is. userName is loaded before the first page so
        // its subtitle can use it.
        inSubScreen = false;
        cancelBitrateMonitor();
        showInitialScreen();
    }

    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Dialog key events go only to the current fragment, whose result decides whether the key
        // is consumed.
        return currentFragment.onDialogKey(dialog, keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A back press that arrives too soon after the last one is consumed and ignored.
                if (!isIntervalElapsed()) {
                    return true;
                }

                // Only when the fragment reports EXIT is the activity set to finish on pause and
                // the BACK event dispatched; otherwise the parent page has already been shown.
                if (applyCameraEvent(SettingPage.BACK)) {
                    setFinishOnPause(true);
                    uiController.dispatchEvent(UiEvent.BACK);
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    //***************************************************************************
    // [CameraControl]
    //***************************************************************************
    @Override
    public void verifyLink() {
        // UI edge control
        if (currentFragment instanceof BrightnessSettingFragment
                || currentFragment instanceof UpsideDownFragment
                || currentFragment instanceof  HdcamImageSettingFragment) {
            currentFragment.dismissLoadingDialog();
        }
    }
}
