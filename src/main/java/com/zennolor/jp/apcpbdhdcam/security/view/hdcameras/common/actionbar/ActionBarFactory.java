/*
 * Chooses and applies an action bar style for an activity according to the screen it is showing. A
 * caller passes an Activity and an ActionBarScreen constant. createActionBar maps the constant
 * through a switch to one of several builder classes, builds it with the activity and the screen,
 * holds it as an ActionBarStyle, then calls apply() on it. createHomePositionActionBar follows the
 * same path for the one screen that also needs a camera id. Neither method keeps state between
 * calls, and a constant with no matching case creates no builder and leads to no apply() call.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar;

import android.app.Activity;

import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.ActionBarStyle;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.CloudServiceActionBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.ConnectionSettingsActionBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.DetectionLogActionBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.FirmwareUpdateActionBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.HiddenActionBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.InstallationRemovalBarBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.ModeBarBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.RecordingListBarBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.SettingsBarBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.SetupBarBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.SupportBarBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.TitleBarBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.TransparentActionBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders.UsefulFeatureBarBuilder;

/**
 * Has no fields, so one instance can serve any number of calls; each call creates a new builder
 * and keeps no reference to it after apply().
 */
public class ActionBarFactory {
    //enum of actionbar screen which user interact
    public enum ActionBarScreen {
        /**
         * Each constant is turned into a builder by createActionBar or
         * createHomePositionActionBar. Several constants often share one builder class, which is
         * also given the constant itself.
         */
        SETUP,
        SETUP_FAILED,
        SETTING_SETTING_LIST,
        SETTING_CAMERA_SETTING_LIST,
        SETTING_CAMERA_SIGNAL_STRENGTH,
        SETTING_CAMERA_VIDEO_BRIGHTNESS,
        SETTING_CAMERA_SPEAKER_VOLUME,
        SETTING_CAMERA_MOTION_DETECTION_AREA,
        SETTING_CAMERA_MOTION_DETECTION_SENSITIVITY,
        SETTING_CAMERA_MOTION_DETECTION_ADVANCED,
        SETTING_BASE_STATION_SETTING_LIST,
        SETTING_DEREGISTRATION_SELECT,
        SETTING_DEREGISTRATION_MOBILE,
        SETTING_DEREGISTRATION_BASE_STATION,
        SETTING_DEREGISTRATION_CAMERA,
        SETTING_BASE_STATION_CHANGE_LOGIN_PASSWORD,
        SETTING_BASE_STATION_INFORMATION,
        SETTING_BASE_STATION_RESET_SETTING,
        SETTING_BASE_STATION_AUTO_LOGIN_PASSWORD,
        SETTING_BASE_STATION_LOGIN_SETTING,
        START_UP,
        SETTING_NETWORK_SETTING,
        SETTING_IP_SETTING,
        SETTING_PORT_FORWARDING_SETTING,
        SETTING_RECORDING_SETTING,
        SETTING_BASE_STATION_SYSTEM_SETTING,
        SETTING_BASE_STATION_NOTIFICATION_SETTING,
        SETTING_CAMERA_SYSTEM_SETTING,
        SETTING_CAMERA_RECORDING_WITH_SOUND,
        SETTING_CAMERA_RECORDING_TIME_STAMP,
        SETTING_ACCESS_POINT_COUNTRY_REGION,
        SETTING_BASE_STATION_TIME_ADJUSTMENT,
        SETTING_CAMERA_VIDEO,
        SETTING_CAMERA_DETECTION_TEST,
        SETTING_WIRELESS_ACCESS_POINT,
        SETTING_CAMERA_MOTION_DETECTION,
        RECORDING_LIST,
        MODE_CONTROL_SELECT,
        EVENT_LOG,
        MODE_CONTROL_SETTINGS,
        MODE_CONTROL_GEOFENCE_SETTING,
        MODE_CONTROL_SELECT_MOBILE_DEVICES,
        /**
         * RECORDING_PLAY has no case in either method, so passing it creates no builder and
         * applies nothing.
         */
        RECORDING_PLAY,
        HDCAMERAS_INFORMATION,
        SETTING_SERVER_CONNECTION_ECHO_SHOW,
        SETTING_SERVER_CONNECTION_GOOGLE_HOME,
        USERS_GUIDE,
        SUPPORT,
        USEFUL_FEATURE,
        REGISTRATION,
        SETTING_CAMERA_INFORMATION,
        SETTING_CAMERA_ANGLE,
        SETTING_DROPBOX_ACCOUNT,
        SETTING_DROPBOX_ACCOUNT_LINKED,
        SETTING_DROPBOX_ACCOUNT_BROWSER,
        FW_UPDATE,
        /**
         * SETTING_CAMERA_HOME_POSITION is matched only by createHomePositionActionBar;
         * createActionBar sends it to default and does nothing with it.
         */
        SETTING_CAMERA_HOME_POSITION,
        SETTING_RECORDING_DIGA,
        SETTING_RECORDING_DIGA_REGISTRATION,
        SETTING_CAMERA_RESET_SETTING,
        SETTING_CAMERA_LIGHTING_SETTING,
        SETUP_SET_HOME_POSITION,
        /**
         * Of the four transparent constants, three go to TransparentActionBar, while
         * ACTION_BAR_TRANSPARENT_FOR_EDIT_TEXT goes to HiddenActionBar.
         */
        ACTION_BAR_TRANSPARENT,
        ACTION_BAR_TRANSPARENT_FOR_EDIT_TEXT,
        ACTION_BAR_TRANSPARENT_WHITE_TEXT,
        ACTION_BAR_TRANSPARENT_BLACK_TEXT,
        ADD_CAMERA_BS_SETTING_TUTORIAL,
        REGISTER_CAMERA_BS_COMPLETED,
        SETTING_MOBILE_DEVICES,
        HNC800_CONNECTION_SETTING,
        CLOUD_SIGN_IN,
        CLOUD_SIGN_IN_ACCOUNT_INFORMATION,
        CLOUD_SERVICE_SETTINGS,
        CLOUD_DEVICE_LIST,
        MOTION_COUNT,
        PRIVACY_NOTICE,
    }

    /**
     * Throws IllegalArgumentException if either argument is null. Otherwise it selects exactly one
     * builder for the screen, or none, and applies it once.
     */
    public void createActionBar(Activity activity, ActionBarScreen actionBarScreen) {
        // The check must come before the switch, because switching on a null enum throws
        // NullPointerException. This way the caller gets IllegalArgumentException before any
        // builder is made.
        if (actionBarScreen == null || activity == null) {
            throw new IllegalArgumentException("generate actionbar but null.");
        }
        // Stays null when no case matches, which the check after the switch relies on.
        ActionBarStyle actionBarStyle = null;
        switch (actionBarScreen) {
            // SETUP and SETUP_FAILED pass a literal constant equal to actionBarScreen. They
            // therefore build the same SetupBarBuilder as START_UP, REGISTRATION and
            // SETUP_SET_HOME_POSITION further down, each with its own constant.
            case SETUP:
                actionBarStyle = new SetupBarBuilder(activity, ActionBarScreen.SETUP);
                break;
            case SETUP_FAILED:
                actionBarStyle = new SetupBarBuilder(activity, ActionBarScreen.SETUP_FAILED);
                break;
            // All of these screens share SettingsBarBuilder. A new settings screen must have its
            // constant added to this list; otherwise it falls to default and gets no style from
            // this method.
            case SETTING_SETTING_LIST:
            case SETTING_CAMERA_SETTING_LIST:
            case SETTING_BASE_STATION_SETTING_LIST:
            case SETTING_DEREGISTRATION_SELECT:
            case SETTING_DEREGISTRATION_MOBILE:
            case SETTING_DEREGISTRATION_BASE_STATION:
            case SETTING_DEREGISTRATION_CAMERA:
            case SETTING_BASE_STATION_LOGIN_SETTING:
            case SETTING_BASE_STATION_CHANGE_LOGIN_PASSWORD:
            case SETTING_BASE_STATION_INFORMATION:
            case SETTING_BASE_STATION_RESET_SETTING:
            case SETTING_BASE_STATION_AUTO_LOGIN_PASSWORD:
            case SETTING_CAMERA_SIGNAL_STRENGTH:
            case SETTING_CAMERA_SPEAKER_VOLUME:
            case SETTING_CAMERA_MOTION_DETECTION_AREA:
            case SETTING_CAMERA_MOTION_DETECTION_SENSITIVITY:
            case SETTING_CAMERA_MOTION_DETECTION_ADVANCED:
            case SETTING_CAMERA_VIDEO_BRIGHTNESS:
            case SETTING_NETWORK_SETTING:
            case SETTING_IP_SETTING:
            case SETTING_PORT_FORWARDING_SETTING:
            case SETTING_BASE_STATION_SYSTEM_SETTING:
            case SETTING_BASE_STATION_NOTIFICATION_SETTING:
            case SETTING_CAMERA_SYSTEM_SETTING:
            case SETTING_CAMERA_RECORDING_WITH_SOUND:
            case SETTING_CAMERA_RECORDING_TIME_STAMP:
            case SETTING_RECORDING_SETTING:
            case SETTING_ACCESS_POINT_COUNTRY_REGION:
            case SETTING_BASE_STATION_TIME_ADJUSTMENT:
            case SETTING_CAMERA_VIDEO:
            case SETTING_CAMERA_DETECTION_TEST:
            case SETTING_WIRELESS_ACCESS_POINT:
            case SETTING_CAMERA_MOTION_DETECTION:
            case HDCAMERAS_INFORMATION:
            case SETTING_SERVER_CONNECTION_ECHO_SHOW:
            case SETTING_SERVER_CONNECTION_GOOGLE_HOME:
            case SETTING_CAMERA_INFORMATION:
            case SETTING_CAMERA_ANGLE:
            case SETTING_RECORDING_DIGA:
            case SETTING_RECORDING_DIGA_REGISTRATION:
            case SETTING_CAMERA_RESET_SETTING:
            case SETTING_CAMERA_LIGHTING_SETTING:
            case SETTING_DROPBOX_ACCOUNT:
            case SETTING_DROPBOX_ACCOUNT_LINKED:
            case SETTING_DROPBOX_ACCOUNT_BROWSER:
            case ADD_CAMERA_BS_SETTING_TUTORIAL:
            case REGISTER_CAMERA_BS_COMPLETED:
            case SETTING_MOBILE_DEVICES:
            case PRIVACY_NOTICE:
                // The builder receives actionBarScreen itself, so one class serves every screen
                // listed above and is told which one it is drawing for.
                actionBarStyle = new SettingsBarBuilder(activity, actionBarScreen);
                break;
            case START_UP:
            case REGISTRATION:
            case SETUP_SET_HOME_POSITION:
                actionBarStyle = new SetupBarBuilder(activity, actionBarScreen);
                break;
            case MODE_CONTROL_SELECT:
            case MODE_CONTROL_SETTINGS:
            case MODE_CONTROL_GEOFENCE_SETTING:
            case MODE_CONTROL_SELECT_MOBILE_DEVICES:
                actionBarStyle = new ModeBarBuilder(activity, actionBarScreen);
                break;
            case RECORDING_LIST:
                actionBarStyle = new RecordingListBarBuilder(activity, actionBarScreen);
                break;
            case EVENT_LOG:
            case MOTION_COUNT:
                // For example, a call with EVENT_LOG constructs DetectionLogActionBar(activity,
                // EVENT_LOG), and a call with MOTION_COUNT constructs the same class with
                // MOTION_COUNT. Either one is then applied below.
                actionBarStyle = new DetectionLogActionBar(activity, actionBarScreen);
                break;
            case USERS_GUIDE:
                actionBarStyle = new InstallationRemovalBarBuilder(activity, actionBarScreen);
                break;
            case SUPPORT:
                actionBarStyle = new SupportBarBuilder(activity, actionBarScreen);
                break;
            case USEFUL_FEATURE:
                actionBarStyle = new UsefulFeatureBarBuilder(activity, actionBarScreen);
                break;
            case FW_UPDATE:
                actionBarStyle = new FirmwareUpdateActionBar(activity, actionBarScreen);
                break;
            case ACTION_BAR_TRANSPARENT:
            case ACTION_BAR_TRANSPARENT_WHITE_TEXT:
            case ACTION_BAR_TRANSPARENT_BLACK_TEXT:
                actionBarStyle = new TransparentActionBar(activity, actionBarScreen);
                break;
            case ACTION_BAR_TRANSPARENT_FOR_EDIT_TEXT:
                actionBarStyle = new HiddenActionBar(activity, actionBarScreen);
                break;
            case HNC800_CONNECTION_SETTING:
                actionBarStyle = new ConnectionSettingsActionBar(activity, actionBarScreen);
                break;
            case CLOUD_SIGN_IN:
            case CLOUD_SIGN_IN_ACCOUNT_INFORMATION:
            case CLOUD_SERVICE_SETTINGS:
            case CLOUD_DEVICE_LIST:
                actionBarStyle = new CloudServiceActionBar(activity, actionBarScreen);
                break;
            // Unmatched constants end here without an exception, so a constant added to the enum
            // needs a case above before it gets any style.
            default:
                break;
        }
        // apply() runs only when a builder was created, so an unmatched screen leads to no call on
        // the activity from this method.
        if (actionBarStyle != null) {
            actionBarStyle.apply();
        }
    }

    /**
     * Kept apart from createActionBar because TitleBarBuilder also takes cameraId. The id is
     * passed through unchecked, so any int value reaches the builder.
     */
    public void createHomePositionActionBar(Activity activity, ActionBarScreen actionBarScreen, int cameraId) {
        // Same null guard and exception type as createActionBar; cameraId is not part of the
        // check.
        if (actionBarScreen == null || activity == null) {
            throw new IllegalArgumentException("generate actionbar but null");
        }
        ActionBarStyle actionBarStyle = null;
        switch (actionBarScreen) {
            // The only screen this method handles. For example, (activity,
            // SETTING_CAMERA_HOME_POSITION, 2) builds TitleBarBuilder(activity,
            // SETTING_CAMERA_HOME_POSITION, 2) and applies it.
            case SETTING_CAMERA_HOME_POSITION:
                actionBarStyle = new TitleBarBuilder(activity, actionBarScreen, cameraId);
                break;
            // Every other screen does nothing here, including screens that createActionBar does
            // handle.
            default:
                break;
        }
        // Guards apply() for the default case, where no builder exists.
        if (actionBarStyle != null) {
            actionBarStyle.apply();
        }
    }
}
