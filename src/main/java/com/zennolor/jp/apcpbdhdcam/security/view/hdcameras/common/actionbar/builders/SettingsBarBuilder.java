/*
 * Builds and shows the action bar for the settings and control screens, picking the title and a
 * few flags from the ActionBarScreen mode. createConfig() starts from a settings title, the
 * hdcameras_text_title colour and a visible back button. Each case changes only what differs, and
 * an unlisted mode throws IllegalArgumentException. apply() shows the built bar, then asks for
 * dark status bar content and, on API 23 and up, a transparent status bar. The PRIVACY_NOTICE case
 * also reads the ViewManager singleton's transfer state, so its result depends on when apply() is
 * called.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory.ActionBarScreen;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * 制御系・設定系のActionBarスタイルクラス.
 */

public class SettingsBarBuilder implements ActionBarStyle {
    private Activity activity;
    private ActionBarScreen mode;

    public SettingsBarBuilder(Activity activity, ActionBarScreen mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Returns a new builder on each call. When the default case throws, no builder is returned and
     * apply() touches neither the bar nor the window.
     */
    private HdcamerasActionBar.Builder createConfig() {
        HdcamerasActionBar.Builder config = new HdcamerasActionBar.Builder(activity, R.string.hdcameras_settings,
                R.color.hdcameras_text_title, false);
        // 戻るを表示する
        config.setBackVisible(true);

        // Switching on a null mode throws NullPointerException before any case runs.
        switch (mode) {
            case SETTING_SETTING_LIST:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_settings);
                break;
            case SETTING_CAMERA_SETTING_LIST:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_camera_settings);
                break;
            case SETTING_BASE_STATION_SETTING_LIST:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_access_point_settings);
                break;

            // These three information modes share one title through fall-through. The comments
            // between the case labels carry no code.
            case SETTING_CAMERA_INFORMATION:
                // 表示・色
            case HDCAMERAS_INFORMATION:
                // 表示・色
            case SETTING_BASE_STATION_INFORMATION:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_information);
                break;
            // The three deregistration modes share the deregistration title through fall-through.
            case SETTING_DEREGISTRATION_MOBILE:
                // 表示・色
            case SETTING_DEREGISTRATION_BASE_STATION:
                // 表示・色
            case SETTING_DEREGISTRATION_CAMERA:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_deregistration);
                break;
            // Camera and base-station system settings share the system title.
            case SETTING_CAMERA_SYSTEM_SETTING:
                // 表示・色
            case SETTING_BASE_STATION_SYSTEM_SETTING:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_system);
                break;

            // Recording with sound and recording settings share the recording title.
            case SETTING_CAMERA_RECORDING_WITH_SOUND:
                // 表示・色
            case SETTING_RECORDING_SETTING:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_recording);
                break;

            case SETTING_CAMERA_SIGNAL_STRENGTH:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_signal_strength);
                break;
            case SETTING_CAMERA_SPEAKER_VOLUME:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_sound);
                break;

            case SETTING_CAMERA_MOTION_DETECTION:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_detection);
                break;

            case SETTING_CAMERA_MOTION_DETECTION_AREA:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_motion_detection_area);
                break;
            case SETTING_CAMERA_MOTION_DETECTION_SENSITIVITY:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_motion_detection_sensitivity);
                break;
            case SETTING_CAMERA_MOTION_DETECTION_ADVANCED:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_motion_detection_advanced);
                break;
            case SETTING_CAMERA_DETECTION_TEST:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_detection_test);
                break;

            // This case has no break. After hiding back it falls into the next case and also gets
            // the single-space title text, so it ends with a blank title and no back button.
            // ADD_CAMERA_BS_SETTING_TUTORIAL on its own gets the same blank title but keeps back
            // visible.
            case REGISTER_CAMERA_BS_COMPLETED:
                // 表示・色
                config.setBackVisible(false);
            case ADD_CAMERA_BS_SETTING_TUTORIAL:
                // 表示・色
                config.setTitleText(" ");
                break;

                // ★★★以下アプリ設定系
            case SETTING_MOBILE_DEVICES:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_mobile_device_settings);
                break;
            // Back stays visible from the start, and the logo is hidden. The keep-back setting
            // asks the bar not to hide back under the current settings.
            case SETTING_RECORDING_DIGA:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_diga_cooperation);
                // ロゴは表示しない
                config.setLogoVisible(false);
                // 現在の設定で戻るを非表示にしない.
                config.setKeepBackVisible(true);
                break;
            // Here keep-back is set to true and then back visibility to false. The builder, not
            // this class, decides how the two settings combine.
            case SETTING_RECORDING_DIGA_REGISTRATION:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_diga_device_registration);
                // ロゴは表示しない
                config.setLogoVisible(false);
                // 現在の設定で戻るを非表示にしない.
                config.setKeepBackVisible(true);
                // 戻るを表示しない
                config.setBackVisible(false);
                break;
            // Back starts hidden and is turned on only when the ViewManager transfer state equals
            // HDCAMERAS_SUPPORT at the moment createConfig() runs. For example, a state of
            // HDCAMERAS_SUPPORT gives a back button, and any other state gives none.
            case PRIVACY_NOTICE:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_privacy_notice);
                config.setBackVisible(false);
                if (ViewManager.getInstance().getTransferState() == ScreenId.HDCAMERAS_SUPPORT) {
                    config.setBackVisible(true);
                }
                break;
            // The three Dropbox account modes share one title through fall-through.
            case SETTING_DROPBOX_ACCOUNT:
            case SETTING_DROPBOX_ACCOUNT_BROWSER:
            case SETTING_DROPBOX_ACCOUNT_LINKED:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_dropbox);
                break;
            // ★★★
            case SETTING_BASE_STATION_LOGIN_SETTING:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_login_settings);
                break;

            case SETTING_BASE_STATION_CHANGE_LOGIN_PASSWORD:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_change_login_password);
                break;

            case SETTING_BASE_STATION_RESET_SETTING:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_reset_access_point);
                break;
            case SETTING_BASE_STATION_AUTO_LOGIN_PASSWORD:
                //表示・色
                config.setTitleRes(R.string.hdcameras_auto_login);
                break;
            case SETTING_BASE_STATION_TIME_ADJUSTMENT:
                // 表示・色
                config.setTitleRes(R.string.hdcameras_time_adjustment);
                break;

            case SETTING_DEREGISTRATION_SELECT:
                config.setTitleRes(R.string.hdcameras_deregistration_select);
                break;
            case SETTING_CAMERA_LIGHTING_SETTING:
                config.setTitleRes(R.string.hdcameras_lighting);
                break;
            case SETTING_CAMERA_VIDEO_BRIGHTNESS:
                //表示・色
                config.setTitleRes(R.string.hdcameras_camera_brightness);
                break;

            case SETTING_BASE_STATION_NOTIFICATION_SETTING:
                //表示・色
                config.setTitleRes(R.string.hdcameras_notification);
                break;

            case SETTING_CAMERA_ANGLE:
                //表示・色
                config.setTitleRes(R.string.hdcameras_orientation_camera_operation);
                break;

            case SETTING_NETWORK_SETTING:
                //表示・色
                config.setTitleRes(R.string.hdcameras_network);
                break;


            case SETTING_CAMERA_RECORDING_TIME_STAMP:
                //表示・色
                config.setTitleRes(R.string.hdcameras_time_stamp);
                break;

            case SETTING_WIRELESS_ACCESS_POINT:
                //表示・色
                config.setTitleRes(R.string.hdcameras_home_wifi_ssid);
                break;

            case SETTING_CAMERA_VIDEO:
                //表示・色
                config.setTitleRes(R.string.hdcameras_video);
                break;

            case SETTING_IP_SETTING:
                //表示・色
                config.setTitleRes(R.string.hdcameras_ip_settings);
                break;

            case SETTING_CAMERA_RESET_SETTING:
                //表示・色
                config.setTitleRes(R.string.hdcameras_reset_camera_settings);
                break;

            case SETTING_PORT_FORWARDING_SETTING:
                //表示・色
                config.setTitleRes(R.string.hdcameras_port_forwarding);
                break;
            case SETTING_ACCESS_POINT_COUNTRY_REGION:
                //表示・色
                config.setTitleRes(R.string.hdcameras_country_region);
                break;

            // This case and the next hide the logo and keep back visible, in the same way as the
            // DIGA case. The braces only scope the case body.
            case SETTING_SERVER_CONNECTION_ECHO_SHOW: {
                // 表示・色
                config.setTitleRes(R.string.hdcameras_amazon_title);
                // ロゴは表示しない
                config.setLogoVisible(false);
                // 現在の設定で戻るを非表示にしない.
                config.setKeepBackVisible(true);
                break;
            }
            case SETTING_SERVER_CONNECTION_GOOGLE_HOME: {
                // 表示・色
                config.setTitleRes(R.string.hdcameras_google_title);
                // ロゴは表示しない
                config.setLogoVisible(false);
                // 現在の設定で戻るを非表示にしない.
                config.setKeepBackVisible(true);
                break;
            }

            // This throws for every mode not listed above, including modes that other builders in
            // this package handle. The message contains the mode's name.
            default:
                // アサートせずに例外を投げる
                throw new IllegalArgumentException("Unsupported BarType. [" + mode + "]");
        }
        return config;
    }

    @Override
    public void apply() {
        // The bar is shown before the window is styled. If createConfig() throws, the window flags
        // stay unchanged.
        createConfig().build().show();
        Window window = activity.getWindow();
        // This replaces the decor view's whole system UI flag set with the light-status-bar flag,
        // which clears any flags set earlier.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // True from API 23 upward. API 22 and below only clear the translucent flag.
        if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //APIレベルがAndroid 6.0以上の場合のステータスバーの色
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //フラグの追加
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            //Android 5.1 以下のステータスバーの色
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
