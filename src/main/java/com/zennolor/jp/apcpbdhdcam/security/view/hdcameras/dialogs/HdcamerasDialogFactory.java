/*
 * Builds the AlertDialog for one DialogType constant in the HD camera screens. The constructor
 * stores the type. createFragment gets a CustomTitleDialog from createDefaultBuilder, takes its
 * TitledDialogBuilder, lets one private build method per type set the title, message or custom
 * view and the buttons, and returns builder.create(). Besides filling the builder, build methods
 * change settings this factory inherits from DialogConfig, such as cancelability, title
 * visibility, dismiss or cancel listeners and a DialogAction callback, so one factory describes
 * one dialog. Many builders route button clicks to the host activity when it implements
 * DialogInterface.OnClickListener. Some builders read or write the CameraSettings singleton,
 * ViewManager or ModelInterface to pick the text or to move the user on.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.HdcamerasModeControlActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.HdcamerasSettingActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.InitialSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.SequenceRunner;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.HdcamerasRecordingListActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.BaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.activity.StartActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;

/**
 * setCancelable, setCanceledOnTouchOutside, setShowsTitle, setOnDismissListener,
 * setOnCancelListener, setDialogAction and createDefaultBuilder are not defined here and are
 * inherited. Calls to them change this factory object, not the AlertDialog.Builder passed to each
 * build method. A factory is therefore tied to the single dialog its type describes.
 */
public class HdcamerasDialogFactory extends DialogConfig implements AlertDialogFactory{
    /**
     * Fetched when the factory object is created. buildModeControlHelpDialog, both forgot-password
     * builders, buildPrivacyNoticeDialog and the dismiss listeners of buildOtherInUseDialog and
     * buildDownloadInterruptedDialog read it. Other builders call CameraSettings.getInstance()
     * themselves, and two of them declare a local variable with the same name that hides this
     * field.
     */
    protected CameraSettings settings =CameraSettings.getInstance();
    /**
     * Set only by the public constructor. createFragment switches on it, getTitle returns its
     * name, and buildPrivacyModeNoticeDialog compares it with DIA272_NOTICE_CAN_NOT_OPEN_SHUTTER
     * to choose the message text.
     */
    private DialogType dialogType;
    /**
     * Leaves dialogType null. A switch on a null enum throws NullPointerException, so
     * createFragment fails on this path unless a subclass overrides it. getTitle fails the
     * same way.
     */
    protected HdcamerasDialogFactory(){}

    /**
     * Only stores the type. No builder runs and nothing is inflated until createFragment is called
     * with an activity. A null type is accepted here and fails only later, in createFragment or
     * getTitle.
     */
    public HdcamerasDialogFactory(DialogType type){

        this.dialogType=type;
    }

    /**
     * getTitle returns name() of these constants, so renaming one changes the dialog name the
     * caller sees. DIA128 and DIA272 share one builder. A constant with no case in createFragment
     * gets only what createDefaultBuilder set up.
     */
    public enum DialogType {
        /**
         * Its builder adds a Next button, but only when the host is HdcamerasHomeActivity. That
         * button opens a new factory for INT107_INIT_SETTING_FINISH, so the two types form a
         * chain: this dialog is shown first, then the finish dialog.
         */
        INT106_INIT_SETTING_WARNING_BATERY_LIFE,

        /**
         * Built by buildRegisteredNoticeDialog. INT362_INIT_SETTING_FINISH below inflates the same
         * layout and does the same flag handling, but also calls setChannel(0) before it starts
         * InitialSequence.
         */
        INT107_INIT_SETTING_FINISH,
        INT362_INIT_SETTING_FINISH,

        DIA009_ACCESS_POINT_NOT_FOUND,

        DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER,

        DIA061_OUTSIDE_HOME_ERROR_FACTOR_PORTFOWARD_NG,

        DIA011_RELEASE_MOBILE_DEVICE,

        DIA008_PRESS_SETUP_BUTTON,

        DIA005_PASSWORD_DEFINITION_ERROR,

        /**
         * DIA006 is used twice. This constant reaches buildPasswordCheckErrorDialog and
         * DIA006_LOGIN_PASS_ERROR reaches buildLoginPassErrorDialog. Both set the same message
         * resource, so editing that text changes both dialogs.
         */
        DIA006_PASSWORD_CHECK_ERROR,

        DIA007_PASSWORD_FAIL_TO_SETUP,

        INT003_SELECT_COUNTRY_REGION,

        DIA013_REGISTERED_BS,

        DIA004_CHECK_ROUTER_CONNECTION,

        DIA010_RELEASE_ACCESS_POINT,

        DIA071_FAILED_GET_DEVICE_ID,

        DIA072_FAILED_GET_REG_ID,

        DIA027_DEREGISTRATION_COMPLETE,

        DIA048_DEREGISTRATION_CAMERA_FAILED_OTHER,

        DIA029_DEREGISTRATION_CAMERA_FAILD_RECORDING,

        DIA063_ALREADY_DEREGISTRATION_CAMERA,

        /**
         * Two constants carry DIA059. This one builds a non-cancelable error.
         * DIA059_REC_DELETE_PROTECT_RECORD_FAIL builds a cancelable one with the same message
         * resource.
         */
        DIA059_SD_CARD_STATUS_FAILED,

        DIA012_MICROPHONE_PERMISSION_DENIED,
        DIA076_STORAGE_PERMISSION_DENIED,

        DIA035_SETTING_MOTION_ADVANCED_HELP,

        DIA021_RESET_ALL_SETTINGS,

        DIA022_RESET_ACCESSPOINT_SETTINGS,

        DIA045_CHANGE_PASSWORD_FAIL,

        DIA032_IP_SETTING_COMPLETE,

        DIA016_IP_SETTING_INVALID,

        DIA019_REC_CONFIRM_DELETE_RECORD,

        DIA020_REC_DELETED_RECORD,

        DIA093_REC_PROTECTED_RECORD,

        DIA059_REC_DELETE_PROTECT_RECORD_FAIL,

        DIA057_RECORDING_STATUS,

        DIA025_EVENT_LOG_CONFIRM_DELETE,

        DIA055_MODE_CONTROL_HELP,

        DIA037_MODE_NAME_EMPTY_NOTICE,

        DIA036_MODE_CANCEL_CONFIRM,

        DIA001_MODE_EDIT_SETTINGS,

        DIA014_MODE_DELETE_MODE,

        DIA075_EXCLUDE_OUT_GOING_HELP,

        DIA065_PUSH_NOTIFY_CONTROL,

        DIA066_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_ON,

        DIA067_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_OFF,

        DIA018_RECORDINGPLAY_DELETE,

        DIA078_RECORDINGPLAY_FAILED_NO_FILE,

        DIA054_RESET_CAMERAS_SETTINGS,

        DIA017_OTHER_IN_USE,

        TOP024_LOG_UPLOAD_PERMISSION_CONFIRM,

        DIA039_FW_UPDATE_LATEST_VERSION_IS_INSTALLED,

        DIA060_FW_UPDATE_BS_CONFIRM,

        DIA041_FW_UPDATE_ERROR_RECORDING,

        DIA042_FW_UPDATE_ERROR_WATCHING,

        DIA043_FW_UPDATE_ERROR_PROCESSING,

        DIA044_FW_UPDATE_ERROR_SDM_COMMUNICATION_FAILED,

        DIA094_FW_UPDATE_ERROR_LOW_BATTERY,

        DIA040_FW_UPDATE_CAMERA_CONFIRM,

        DIA058_NO_SD_CARD,

        /**
         * Same message resource as DIA006_PASSWORD_CHECK_ERROR. This builder calls no
         * setCancelable, while that one does not either, so the two dialogs differ only in which
         * constant names them.
         */
        DIA006_LOGIN_PASS_ERROR,

        DIA034_LOGIN_PASSMISS_ERROR,

        DIA083_MAX_FILE_RECORDING,
        TOP032_HD_CAMERA_INSTALL_NOTICE,
        DIA084_ECHOSHOW_UNLINKED,
        DIA085_ECHOSHOW_UNLINKED_AGAIN,
        DIA091_GOOGLEHOME_UNLINKED,
        DIA092_GOOGLEHOME_UNLINKED_AGAIN,
        DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED,
        DIA097_HDCAMERS_MANY_FILES_REMOVER_CHECK,
        DIA086_ECHO_GOOGLE_ERROR_ID_INVALID,
        DIA087_ECHO_GOOGLE_ERROR_ID_BLANK,
        DIA088_ECHO_GOOGLE_ERROR_PASSWORD_BLANK,
        DIA089_ECHO_GOOGLE_ERROR_EMAIL_ADDRESSES_INVALID,
        DIA090_ECHO_GOOGLE_ERROR_ID_PASSWORD_INCORRECT,
        DIA095_MAX_FILE_PROTECT_RECORDING,
        SET021_ECHOSHOW_USER_ACCEPT,
        SET031_GOOGLEHOME_USER_ACCEPT,
        DIA099_MODE_COMBINATION_CAMERA_ILLEGAL,

        /**
         * Its builder closes the dialog on OK and does nothing else. The initial-setting variant
         * on the next line sends the user to another screen on OK or cancel, using the same title
         * and message.
         */
        DIA082_COMMUNICATION_ERROR,
        DIA082_INITIAL_SETTING_COMMUNICATION_ERROR,
        DIA068_START_RECORDING_COMMUNICATION_ERROR,
        DIA079_ACCESS_POINT_NOT_RESPONSE_COMMUNICATION_ERROR,
        DIA080_CAMERA_NOT_RESPONSE_COMMUNICATION_ERROR,
        DIA081_NETWORK_SWITCH_COMMUNICATION_ERROR,
        DIA046_CAPTURE_DEVICE_MEMORY_FULL_ERROR,
        DIA100_PLEASE_CHECK_CAMERA_CONDITION,
        DIA101_ACCESS_POINT_RESTART,
        DIA108_MODE_SYNC_HELP,

        DIA145_RESET_CAMERA_SETTINGS,
        DIA146_RESET_NETWORK_CAMERA_SETTINGS,
        DIA147_UPDATE_SSID_COMPLETED,
        DIA148_UPDATE_SSID_UNCOMPLETED,
        DIA129_DELETE_PRESET_LIST,
        /**
         * Both DIA127 constants reach builders that set the same title, message and cancelable
         * flag. The two dialogs therefore look identical and differ only in the name getTitle
         * reports.
         */
        DIA127_REC_DELETE_PROTECT_RECORD_FAIL,
        DIA127_SD_CARD_STATUS_FAILED,

        DIA152_DIGA_SEARCH_ERROR,
        DIA153_DIGA_REGISTRATION_COMP,
        DIA154_DIGA_REGISTRATION_ERROR,

        DIA159_LAUNCH_GOOGLE_MAP,
        DIA160_SMARTPHONE_USE_FOR_JUDGMENT_OF_GEOFENCE_IS_MAXIMUM,

        DIA0143_MAX_FILE_DIGA_DROPBOX_RECORDING,

        DIA128_PRIVACY_MODE_NOTICE,

        /**
         * The three constants with this suffix go to the pet, shelf and floor camera
         * confirmations, in that order. DIA274_FW_UPDATE_CAMERA_CONFIRM further down goes to a
         * different builder.
         */
        DIA139_FW_UPDATE_CAMERA_CONFIRM,
        DIA140_FW_UPDATE_CAMERA_CONFIRM,
        DIA141_FW_UPDATE_CAMERA_CONFIRM,

        DIA137_UNLINK_DROPBOX_CONFIRM,
        DIA126_HDCAM_NO_SDCARD,

        INT397_WIFI_CONNECT_CAMERA_SEARCH_FAILURE,

        DIA150_CAMERA_RESTART,
        DIA138_CAMERA_PROBLEM_MOTOR,

        DIA163_PET_CAM_MAX_REGISTRATION,
        DIA164_SHELF_CAM_MAX_REGISTRATION,
        DIA165_FLOOR_CAM_MAX_REGISTRATION,

        DIA166_DIGA_REGISTRATION_SD,
        DIA167_DIGA_REGISTRATION_ERROR_PASSWORD,
        DIA168_DIGA_REGISTRATION_ERROR_MAX,
        DIA151_DIGA_DEREGISTRATION,
        DIA120_MULTIPLE_CAMERA,
        DIA122_18CAM_RELEASE_MOBILE_DEVICE,
        DIA121_18CAM_PRESS_SETUP_BUTTON,
        DIA123_18CAM_REGISTERED_SMARTPHONE,
        DIA124_18CAM_CHECK_ROUTER_CONNECTION,
        DIA132_PLEASE_CHECK_CAMERA_CONDITION_FOR_CAM_WHITHOUT_BS,
        SET150_TIME_FLUCTUATION_HELP,
        DIA178_LED_BLINKING_WAIT,
        DIA142_FW_NO_BS_UPDATE_ERROR_PROCESSING,

        /**
         * Both softap constants reach buildSoftApTimeoutDialog. Only
         * INT398_SOFTAP_TIMEOUT_WITH_HELP adds the FAQ negative button.
         */
        INT398_SOFTAP_TIMEOUT,
        INT398_SOFTAP_TIMEOUT_WITH_HELP,

        MOD045_SET_AT_HOME,
        DIA162_CANNOT_SET_AT_HOME,
        DIA170_GPS_PERMISSION_DENIED,
        DIA175_PLEASE_SET_AREA_POSITION,
        DIA173_UNDELETABLEMODE_BY_GEOFENCE,
        DIA133_INIT_COMPLETE_GEOFENCE_GUIDE,
        DIA134_GEOFENCE_AFTER_SETTING,
        DIA182_GEOFENCE_OFF,
        DIA171_OTHER_SMARTPHONE_GEOFENCE_OFF,
        DIA136_CAMERA_WITHOUT_BS_NOT_RESPONDING,

        DIA184_LIGHT_SENSOR,
        DIA185_MOTION_SENSOR,
        DIA187_GOOGLE_HOME_LOGIN_SUCCESS,
        DIA186_AMAZON_ALEXA_LOGIN_SUCCESS,
        DIA181_CONFIRM_HELP_SCREEN,
        TOP050_GONE_BG_WHILE_WIFI_PW,
        INT364_GEOFENCE_GEOFENCING,
        DIA188_GEOFENCE_COMPLETED,
        DIA189_GEOFENCE_FAILED,
        INT354_FORGOT_PASSWORD,
        DIA190_CONFIRM_SET_LOCATION,
        TOP026_LOGIN_FORGOT_PASSWORD,
        DIA201_GEOFENCE_DETAIL,
        MOD003_WIFI_ON_GEOFENCE_ACCURACY,
        DIA191_LOCATION_DISABLE,

        DIA241_SCAN_BT_NOT_FOUND,
        DIA243_HDR_HELP,
        DIA242_CONNECT_BT_FAIL,
        SET112_FORMAT_SD_CARD_PROGRESS,

        DIA244_FORMAT_SDCARD,
        DIA245_NOTICE_RECORDING_24H,
        DIA246_SAVE_24H_RECORDING_DATA_TO_SDCARD,

        DIA247_NOTICE_SWITCHING_MODE_GEOFENCE_NOT_SET,
        DIA248_FORMAT_SDCARD_FAIL,

        /**
         * No case in createFragment names this constant. Its dialog therefore gets only what
         * createDefaultBuilder prepared.
         */
        CLD007_CLOUD_TOP_PLAN,
        DIA210_CLOUD_SIGN_IN_DEMAND,
        DIA211_CLOUD_SIGN_OUT,
        DIA217_CLOUD_DEVICE_REGISTRATION_FAILURE,
        DIA220_CLOUD_SIGN_IN_FAILURE,
        DIA228_SDCARD_NOT_INSERTED,
        DIA229_CLOUD_DONT_USE_SERVICE,
        DIA230_CLOUD_SERVICE_OUT,
        DIA232_RESTRICTION_STORAGE,
        /**
         * Its builder takes the TitledDialogBuilder type directly rather than AlertDialog.Builder.
         * The calls it makes are the same ones the other builders use.
         */
        DIA_NOT_REGISTERED,
        DIA249_RECORD_NOTIFY_TURN_ON,
        DIA251_ERROR_FORMAT_SDCARD_RECORDING_PLAYING,
        DIA258_NOTICE_OVERWRITE_RECORDING_24H,

        INT100_PRIVACY_NOTICE,
        DIA234_CLOUD_SERVICE_OUT_OTHER_DEVICES,

        DIA265_CONFIRM_BLE_SCREEN,

        MOD022_SOUND_DETECTION_SETTING_DIALOG,
        MOD023_TEMPERATURE_DETECTION_SETTING_DIALOG,
        DIA260_TEMPERATURE_CORRECTION,
        DIA262_FAIL_DOWNLOAD_RECORD,
        DIA264_ALERT_PRIVACY_MODE,
        DIA266_ALERT_PRESET_PRIVACY_MODE,
        DIA256_FAIL_DOWNLOAD_OUTSIDE,
        DIA253_CONFIRM_DOWNLOAD,
        DIA263_DISABLE_ACTION_COUNT_LOG,
        DIA261_DOWNLOAD_INTERRUPT,
        DIA268_OTHER_IN_USE_PRESET,
        DIA271_NOTICE_LICENSE,
        /**
         * The message depends on which of the two constants was used. This one replaces the
         * formatted DIA128 text with a fixed string.
         */
        DIA272_NOTICE_CAN_NOT_OPEN_SHUTTER,
        DIA273_NOTICE_SHUTTER_CLOSE,
        DIA255_DL_FAIL_CAMERA_PROCESSING,
        /**
         * Despite sharing the FW_UPDATE_CAMERA_CONFIRM suffix, this constant shows a single-OK
         * notice about 24-hour recording, not an OK/Cancel confirmation.
         */
        DIA274_FW_UPDATE_CAMERA_CONFIRM,
        DIA204_REQUEST_ALWAYS_LOCATION_PERMISSION,
        DIA205_REQUEST_LOCATION_SERVICE_PERMISSION,
    }

    /**
     * Non-cancelable error with one OK button whose click goes to the activity's own onClick. The
     * check on the activity followed by a cast is the pattern repeated throughout this class. When
     * the host does not implement DialogInterface.OnClickListener, no button is added at all.
     */
    private void buildSdCardFailedDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_sdcard_read_write_failed_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * The OK button closes the dialog itself and never reaches the activity. It is still added
     * only when the activity is a DialogInterface.OnClickListener, so other hosts show the help
     * with no button.
     */
    private void buildAdvancedHelpDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_advanced_help);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Both OK and Cancel go to the same activity onClick. The activity has to read the which
     * argument, BUTTON_POSITIVE or BUTTON_NEGATIVE, to decide whether the reset goes ahead.
     */
    private void buildResetAllSettingsDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_all_settings_will_be_deleted);

        if(activity instanceof DialogInterface.OnClickListener){
            // The builder setters return the builder, so the negative button is chained onto the
            // same object as the positive one.
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity).
                    setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same shape as the reset-all confirmation but with its own message. Both buttons reach the
     * activity.
     */
    private void buildDeletePresetDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_confirm_delete_preset);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity).
                    setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Unlike the reset-all confirmation, this one is cancelable. It can therefore close without
     * either button reaching the activity.
     */
    private void buildResetAccessPointDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_all_ap_settings_without_network_will_be_deleted);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity).
                    setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable error with a single OK that the activity handles.
     */
    private void buildChangePasswordFailDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_not_change);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Calls no setCancelable, so cancelability stays at whatever the inherited DialogConfig state
     * holds.
     */
    private void buildPushNotifyDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_push_notify_control);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Twin of buildPushOverwriteOffDialog: the title and button are the same, only the message
     * resource differs.
     */
    private void buildPushOverwriteOnDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_push_sd_near_full_overwrite_on);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Matches buildPushOverwriteOnDialog except for the message. Neither builder sets
     * cancelability.
     */
    private void buildPushOverwriteOffDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_push_sd_near_full_overwrite_off);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * OK and Cancel are added in two separate checks of the same flag, which has the same effect
     * as one check. Both buttons are added or neither is, and both go to the activity.
     */
    private void buildMicPermissionDialog(final Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_mic_access_disabled_message);
        boolean listener = activity instanceof DialogInterface.OnClickListener;
        if(listener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
        if(listener){
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }

    }

    /**
     * Same buttons as the microphone dialog. When the host is HdcamerasHomeActivity, it also
     * registers a dismiss listener on this factory. Dismiss listeners run however the dialog
     * closes, so the clean-up below also happens after a button press.
     */
    private void buildStoragePermissionDialog(final Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_storage_access_disabled_message);
        boolean listener = activity instanceof DialogInterface.OnClickListener;
        if(listener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
        if(listener){
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }

        if (activity instanceof HdcamerasHomeActivity) {
            // Registered on the factory rather than the builder, so it takes effect only through
            // the inherited DialogConfig handling.
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(activity != null) {
                        HdcamerasHomeActivity hda = (HdcamerasHomeActivity)activity;
                        // getHomeFragment may return null. The dialog-showing flag is cleared only
                        // when a fragment is there, but the orientation is released in either
                        // case.
                        if (hda.getHomeFragment() != null) {
                            hda.getHomeFragment().setDialogShowing(false);
                        }
                        // SCREEN_ORIENTATION_UNSPECIFIED hands orientation back to the system,
                        // which lifts any fixed orientation the activity requested earlier.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            });
        }

    }


    /**
     * Cancelable notice that reuses the generic completed message. Its OK goes to the activity.
     */
    private void buildIpSettingCompleteDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_dialog_completed);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Cancelable error. Back or an outside touch can close it without the activity seeing a click.
     */
    private void buildIpSettingInvalidDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_ip_invalid);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable confirmation. The only ways out are OK and Cancel, and both go to the
     * activity when the host is a listener.
     */
    private void buildDeleteRecordConfirmDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_delete_selected_file_msg);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Cancelable notice shown after a deletion. Its single OK goes to the activity.
     */
    private void buildRecordDeletedDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_deleted);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same cancelable notice shape as buildRecordDeletedDialog, with the protected-recording
     * message.
     */
    private void buildRecordProtectedDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_recording_protected);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Uses the same message resource as buildSdCardFailedDialog, but this one is cancelable.
     */
    private void buildDeleteProtectFailDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_sdcard_read_write_failed_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }

    }

    /**
     * Passes the text from activity.getString instead of the resource id. The result is the same
     * text, looked up in the activity's resources at build time.
     */
    private void buildRecordingStatusDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(activity.getString(R.string.hdcameras_next_application));
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * OK goes to the activity, while Cancel only dismisses locally. The activity's onClick
     * therefore receives only positive clicks from this dialog.
     */
    private void buildEventLogDeleteDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_delete_log_msg);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the help text by joining resource strings. Always included: the general guide, a
     * blank line, the motion title, a line break and the motion detail. The volume guide is
     * appended after another blank line only for the device kinds checked below.
     */
    private void buildModeControlHelpDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        String messageHelp = activity.getString(R.string.hdcameras_guide_setting_general);
        messageHelp += "\n\n"+ activity.getString(R.string.hdcameras_guide_setting_motion_detect_title);
        messageHelp += "\n"+ activity.getString(R.string.hdcameras_guide_setting_motion_detect_detail);

        // The base id comes from settings.getBaseVianaId(). getBaseInformationData must return an
        // object for that id, or getKindCode throws NullPointerException, since nothing checks it
        // here.
        String baseVianaId = settings.getBaseVianaId();
        // The kind code of the current base is the only input to the volume-guide decision.
        int modelType = settings.getBaseInformationData(baseVianaId).getKindCode();
        // these device kinds and non-BS models show the volume guide
        if (modelType == 2 ||
                modelType == 4 ||
                modelType == 3 ||
                modelType == 6 ||
                modelType == 8 ||
                !settings.isBsModel(modelType)
                ){
            // Worked cases: kind 4 adds the volume title and detail. A kind not listed, for which
            // isBsModel returns false, also adds them. Only a listed-out kind that isBsModel
            // accepts ends without the volume guide.
            messageHelp += "\n\n"+ activity.getString(R.string.hdcameras_guide_setting_volume_title);
            messageHelp += "\n"+ activity.getString(R.string.hdcameras_guide_setting_volume_detail);
        }

        // The combined String is passed as text, so no resource lookup happens after this point.
        builder.setMessage(messageHelp);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable help that uses the mode-sync title instead of the generic notice title. Its
     * OK goes to the activity.
     */
    private void buildModeSyncHelpDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_mode_setting_sync);
        String messageHelp = activity.getString(R.string.hdcameras_mode_setting_sync_description);
        builder.setMessage(messageHelp);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable error asking for a mode name. OK reaches the activity when it is a listener.
     */
    private void buildModeNameEmptyDialog(final Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(activity.getString(R.string.hdcameras_input_mode_name));

        boolean listener = activity instanceof DialogInterface.OnClickListener;
        if(listener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }

        if(listener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
        // With HdcamerasModeControlActivity as host, the activity also becomes the dismiss
        // listener. The cast requires that class to implement DialogInterface.OnDismissListener,
        // or it throws ClassCastException.
        if(activity instanceof HdcamerasModeControlActivity){
            this.setOnDismissListener((DialogInterface.OnDismissListener)activity);
        }
    }

    /**
     * Uses Yes/No labels instead of OK/Cancel. The activity receives BUTTON_POSITIVE for Yes and
     * BUTTON_NEGATIVE for No.
     */
    private void buildModeCancelDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(activity.getString(R.string.hdcameras_confirm_cancel));
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_yes, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_no, (DialogInterface.OnClickListener)activity);
        }
    }


    /**
     * Non-cancelable notice that a mode is currently running. It has only an OK, which the
     * activity handles.
     */
    private void buildModeEditDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(activity.getString(R.string.hdcameras_currently_running_notice));
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable delete confirmation. The activity must tell the two buttons apart by the
     * which value.
     */
    private void buildModeDeleteDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(activity.getString(R.string.hdcameras_delete_mode_confirm));
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Cancelable help whose title is a dedicated resource rather than the generic notice title.
     */
    private void buildExcludeOutGoingDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_excluding_out_going);
        builder.setMessage(activity.getString(R.string.hdcameras_out_going_message));
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Shows a full-screen style notice from a layout instead of a message. It has a button only
     * when the host is HdcamerasHomeActivity.
     */
    private void buildRegisteredNoticeDialog(final Activity activity, AlertDialog.Builder builder) {

        setCanceledOnTouchOutside(false);
        Rect rect = new Rect();
        Window window = activity.getWindow();
        // getWindowVisibleDisplayFrame fills rect with the area not covered by system bars. Its
        // width and height become the minimum size of the inflated view. Example: a 1080 by 2200
        // visible frame makes the content at least 1080 wide and 2200 high.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = new LinearLayout(activity);
        // With a non-null root, inflate attaches the layout to the new LinearLayout and returns
        // that root. The minimum size and setView therefore apply to the wrapper, with the layout
        // inside it.
        View view = inflater.inflate(R.layout.hdcameras_dialog_registered_notice, root);
        view.setMinimumWidth(rect.width());
        view.setMinimumHeight(rect.height());
        builder.setView(view);

        // With any other host the dialog has no button, and setCanceledOnTouchOutside(false) above
        // keeps outside touches from closing it.
        if (activity instanceof HdcamerasHomeActivity) {
            builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CameraLogger.logTrace("INT107_INIT_SETTING_FINISH onClick.");
                            CameraSettings settings = CameraSettings.getInstance();
                            // getExtra2 returns an Object, and the cast unboxes it as a Boolean,
                            // so a stored value of another type throws ClassCastException. The
                            // property is rewritten to false only when it is currently true; a
                            // null or false value leaves the store untouched.
                            Object flag = settings.getExtra2("HdcamInitialSettingsCompleted");
                            boolean flagBoolean = false;
                            if (flag != null && (boolean) flag) {
                                CameraLogger.logTrace("INT107_INIT_SETTING_FINISH SETTING_KEY_INITIAL_SETTINGS_COMPLETED flag down.");
                                settings.putProperty("HdcamInitialSettingsCompleted", flagBoolean);
                            }
                            // InitialSequence starts only when the activity also implements
                            // SequenceRunner.RunnerProvider. The cast to HdcamerasHomeActivity
                            // below cannot fail, because the surrounding check already required
                            // that type.
                            if (activity instanceof SequenceRunner.RunnerProvider) {
                                SequenceRunner runner =
                                        ((SequenceRunner.RunnerProvider)activity).getSequenceRunner();
                                CameraLogger.logTrace("INT107_INIT_SETTING_FINISH InitialSequence start.");
                                runner.run(new InitialSequence((HdcamerasHomeActivity)activity));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Shows the softap timeout layout under a warning title. The showHelp argument comes from the
     * two INT398 cases in createFragment.
     */
    private void buildSoftApTimeoutDialog(Activity activity, AlertDialog.Builder builder, boolean showHelp) {
        LayoutInflater factory = LayoutInflater.from(activity);
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied. setView places the view as given.
        final View textEntryView = factory.inflate(R.layout.dialog_softap_search_time_out, null);
        builder.setTitle(R.string.hdcameras_warning);
        builder.setView(textEntryView);
        if(activity instanceof DialogInterface.OnClickListener){
            // The title is hidden only for listener hosts. Other hosts keep whatever the inherited
            // title setting holds, and they get no buttons either.
            setShowsTitle(false);
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            if (showHelp) {
                // The negative slot carries the FAQ label. The activity's onClick receives
                // BUTTON_NEGATIVE for FAQ, not for a cancel, and must act on it accordingly.
                builder.setNegativeButton(R.string.hnc800_faq, (DialogInterface.OnClickListener)activity);
            }
        }
    }

    /**
     * Error for a camera that cannot be registered. Its single OK reaches the activity only when
     * the activity is a listener.
     */
    private void buildCannotRegisterCameraDialog(Activity activity, CustomTitleDialog.TitledDialogBuilder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_cannot_register_camera);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Needs no activity. OK is a local dismiss that is added unconditionally, so the dialog can
     * close whatever the host is.
     */
    private void buildCommunicationErrorDialog(AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_communication_error_message);

        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Error for a wrong ID or password. It uses the same error title as the other Echo and Google
     * input errors.
     */
    private void buildEchoGoogleIdPasswordIncorrectDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_amazon_google_id_password_incorrect);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * The buttons are labelled Accept and Decline. The activity receives BUTTON_POSITIVE for
     * Accept and BUTTON_NEGATIVE for Decline.
     */
    private void buildEchoShowAcceptDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_amazon_notis_msg);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_accept, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_decline, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same structure and labels as buildEchoShowAcceptDialog, with the Google message.
     */
    private void buildGoogleHomeAcceptDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_google_notis_msg);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_accept, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_decline, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice with one OK for the activity. Cancelability is left to the inherited default.
     */
    private void buildManyFilesCheckAppliedDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_many_video_files_check_applied);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same as buildManyFilesCheckAppliedDialog apart from the message resource.
     */
    private void buildManyFilesRemoveCheckDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_many_video_files_remove_check);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }


    /**
     * Error with one OK for the activity. It calls no setCancelable.
     */
    private void buildModeCombinationCameraIllegalDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_select_more_cameras_and_enable_recording);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }


    /**
     * Picks its message at build time from the static CameraSettings.currentUser. Both outcomes
     * are logged, and OK is a local dismiss that is present whatever the host.
     */
    private void buildAccessPointNotRespondingDialog(AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_connecting);
        Log.i("Base disconencted:" + CameraSettings.currentUser);
        CameraLogger.logTrace("SecurityNetworkInterface.BASEVIANAID_DISCONNECT = " + CameraSettings.currentUser);
        int messageId = R.string.hdcameras_access_point_is_not_responding_message;

        // When isCameraWithoutBaseStation holds for currentUser, the camera-without-BS message
        // replaces the access-point one. Otherwise the default set just above stays.
        if (CameraSettings.getInstance().isCameraWithoutBaseStation(CameraSettings.currentUser)){
            Log.i("Camera without BS disconnect");
            messageId = R.string.hdcameras_camera_without_bs_is_not_responding_message;

        } else {
            Log.i("AP disconnect");
        }

        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Like the plain communication error, it needs no activity. Its OK only dismisses.
     */
    private void buildCameraNotRespondingDialog(AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_camera_is_not_responding_message);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The OK listener depends on the current screen from ViewManager. On either recording-playback
     * screen the activity handles the click. On any other screen OK only dismisses.
     */
    private void buildStartRecordingCommunicationErrorDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_video_stop_rec_start_message);
        DialogInterface.OnClickListener listener;
        // getScreenState is read twice, once for each playback screen id. A change of screen
        // between the two reads could affect the outcome.
        if(ViewManager.getInstance().getScreenState() == ScreenId.HDCAMERAS_REC_PLAY ||
            ViewManager.getInstance().getScreenState() == ScreenId.HDCAMERAS_REC_PLAY_FROM_LIST){
            if(activity instanceof DialogInterface.OnClickListener){
                listener = (DialogInterface.OnClickListener)activity;

            }else {
                // Reached on a playback screen whose activity is not a listener. The method ends
                // with title and message set but no button added.
                return;
            }
        }else{
            listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                };
        }
        // The single positive button gets whichever listener the branches above chose.
        builder.setPositiveButton(R.string.hdcameras_ok, listener);
    }


    /**
     * Notice with a local-dismiss OK. It needs no activity.
     */
    private void buildNetworkSwitchedDialog(AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_connection_network_switched_message);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Error with a local-dismiss OK. It does not depend on the host.
     */
    private void buildDeviceMemoryFullDialog(AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_device_memory_full_message);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Out-of-range notice with its own title and a local-dismiss OK.
     */
    private void buildCameraOutOfRangeDialog(AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_camera_out_of_range_title);
        builder.setMessage(R.string.hdcameras_camera_out_of_range_msg);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same title as buildCameraOutOfRangeDialog with a different message, used for cameras without
     * a base station.
     */
    private void buildCameraWithoutBsOutOfRangeDialog(AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_camera_out_of_range_title);
        builder.setMessage(R.string.hdcameras_camera_no_bs_out_of_range_notice);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Shares the remote-connect title with buildPortForwardingDialog. Only the message differs.
     */
    private void buildWeakSignalDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_remote_connect_error_title);
        builder.setMessage(R.string.hdcameras_not_connect_weak_signal_message);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same title as the weak-signal dialog, with the port-forwarding message. Its OK goes to the
     * activity.
     */
    private void buildPortForwardingDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_remote_connect_error_title);
        builder.setMessage(R.string.hdcameras_miss_setting_port_fowarding_message);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error with one OK for the activity.
     */
    private void buildRouterConnectionDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_check_internet_connection_of_router);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error with one OK for the activity. It sets no cancelability.
     */
    private void buildPasswordDefinitionErrorDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_login_password_definition_error);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Uses the same message resource as buildLoginPassErrorDialog.
     */
    private void buildPasswordCheckErrorDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_login_password_check_error);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error telling the user setup failed. Its OK goes to the activity.
     */
    private void buildPasswordSetupFailedDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_failed_to_setup_and_try_again);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error about the access point not being found after the button press. Its OK goes to the
     * activity.
     */
    private void buildPressSetupButtonDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_access_point_not_found_please_press_button);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error asking to release an existing mobile device. Its OK goes to the activity.
     */
    private void buildReleaseMobileDeviceDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_release_existing_mobile_device_and_try_again);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Single-choice list of region names from RegionResolver. The current selection is read from
     * and written to CameraSettings through the getRetryLimit and setRetryCount methods.
     */
    private void buildCountryRegionDialog(final Activity activity, AlertDialog.Builder builder){
        RegionResolver regionResolver = new RegionResolver();
        regionResolver.setContext(activity);
        CharSequence[] items = regionResolver.getRegionNames();
        final CameraSettings settingsLocal = CameraSettings.getInstance();
        // getRetryLimit supplies the index of the row shown as checked. Under the AlertDialog
        // single-choice API, -1 shows no row checked.
        int currentIdx = settingsLocal.getRetryLimit();
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_country_region);
        // Rows are drawn with the custom single-choice layout. The RegionResolver names fill it in
        // the order they were returned, so a row's position is the stored index.
        builder.setSingleChoiceItems(new ArrayAdapter(activity, R.layout.hdcameras_custom_singlechoise_dialog, items), currentIdx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each tap stores the tapped index at once. The choice is saved even if the dialog
                // is then closed without OK. Example: tapping the third row stores 2.
                settingsLocal.setRetryCount(which);
            }
        });

        if(activity instanceof DialogInterface.OnClickListener){
            // OK reaches the activity only for listener hosts. Otherwise the list has no button
            // and relies on cancelability, which is true here.
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice asking to release the base station this constant names. Its OK goes to the activity.
     */
    private void buildReleaseThisAccessPointDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_release_this_access_point_and_try_again);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error asking to release an existing access point. Its OK goes to the activity.
     */
    private void buildReleaseExistingAccessPointDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_release_existing_access_point_and_try_again);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Shown when the device ID cannot be obtained. The message asks the user to check the internet
     * connection.
     */
    private void buildInternetConnectionDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_confirm_connect_to_internet);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Shown when the registration ID cannot be obtained. The message says a Google account is
     * required.
     */
    private void buildGoogleAccountRequiredDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_require_google_account);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Cancelable notice after a successful deregistration.
     */
    private void buildDeregistrationCompleteDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_deregistration_camera_complete);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable error for a deregistration refused because of recording.
     */
    private void buildDeregistrationRecordingErrorDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_deregistration_err_recording);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable error for other deregistration failures.
     */
    private void buildDeregistrationFailureDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_deregistration_failure);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable notice that the camera was already deregistered.
     */
    private void buildAlreadyDeregisteredDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_already_deregistered_camera);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable error for a missing SD card. Its OK goes to the activity.
     */
    private void buildNoSdCardDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_no_sdcard_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    @Override
    public AlertDialog createFragment(Activity activity) {
        // The cast requires createDefaultBuilder to return a CustomTitleDialog, or it throws
        // ClassCastException. The object is used only to reach its builder.
        CustomTitleDialog dialog = (CustomTitleDialog) createDefaultBuilder(activity);

        // The builder is passed wherever an AlertDialog.Builder is expected, so
        // TitledDialogBuilder is a subtype of it. Builders that declare the TitledDialogBuilder
        // type take it as is.
        CustomTitleDialog.TitledDialogBuilder builder = dialog.getBuilder();


        // Each case calls one builder and breaks. Two labels share a builder by falling through,
        // and the two softap cases share one builder with different flags.
        switch (dialogType){
            case INT106_INIT_SETTING_WARNING_BATERY_LIFE:
                buildBatteryLifeDialog(activity,builder);
                break;
            case INT107_INIT_SETTING_FINISH:
                buildRegisteredNoticeDialog(activity,builder);
                break;
            case INT362_INIT_SETTING_FINISH:
                buildInitialSettingFinishDialog(activity,builder);
                break;
            case DIA009_ACCESS_POINT_NOT_FOUND:
                buildAccessPointNotFoundDialog(activity,builder);
                break;
            case DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER:
                buildWeakSignalDialog(activity,builder);
                break;
            case DIA061_OUTSIDE_HOME_ERROR_FACTOR_PORTFOWARD_NG:
                buildPortForwardingDialog(activity,builder);
                break;
            case DIA011_RELEASE_MOBILE_DEVICE:
                buildReleaseMobileDeviceDialog(activity,builder);
                break;
            case DIA008_PRESS_SETUP_BUTTON:
                buildPressSetupButtonDialog(activity,builder);
                break;
            case DIA005_PASSWORD_DEFINITION_ERROR:
                buildPasswordDefinitionErrorDialog(activity,builder);
                break;
            case DIA006_PASSWORD_CHECK_ERROR:
                buildPasswordCheckErrorDialog(activity,builder);
                break;
            case DIA007_PASSWORD_FAIL_TO_SETUP:
                buildPasswordSetupFailedDialog(activity,builder);
                break;
            case INT003_SELECT_COUNTRY_REGION:
                buildCountryRegionDialog(activity,builder);
                break;
            case DIA013_REGISTERED_BS:
                buildReleaseThisAccessPointDialog(activity,builder);
                break;
            case DIA004_CHECK_ROUTER_CONNECTION:
                buildRouterConnectionDialog(activity,builder);
                break;
            case DIA010_RELEASE_ACCESS_POINT:
                buildReleaseExistingAccessPointDialog(activity,builder);
                break;
            case DIA071_FAILED_GET_DEVICE_ID:
                buildInternetConnectionDialog(activity,builder);
                break;
            case DIA072_FAILED_GET_REG_ID:
                buildGoogleAccountRequiredDialog(activity,builder);
                break;
            case DIA027_DEREGISTRATION_COMPLETE:
                buildDeregistrationCompleteDialog(activity,builder);
                break;
            case DIA048_DEREGISTRATION_CAMERA_FAILED_OTHER:
                buildDeregistrationFailureDialog(activity,builder);
                break;
            case DIA029_DEREGISTRATION_CAMERA_FAILD_RECORDING:
                buildDeregistrationRecordingErrorDialog(activity,builder);
                break;
            case DIA063_ALREADY_DEREGISTRATION_CAMERA:
                buildAlreadyDeregisteredDialog(activity,builder);
                break;
            case DIA059_SD_CARD_STATUS_FAILED:
                buildSdCardFailedDialog(activity,builder);
                break;
            case DIA012_MICROPHONE_PERMISSION_DENIED:
                buildMicPermissionDialog(activity, builder);
                break;
            case DIA076_STORAGE_PERMISSION_DENIED:
                buildStoragePermissionDialog(activity, builder);
                break;
            case DIA035_SETTING_MOTION_ADVANCED_HELP:
                buildAdvancedHelpDialog(activity, builder);
                break;
            case DIA021_RESET_ALL_SETTINGS:
                buildResetAllSettingsDialog(activity,builder);
                break;
            case DIA022_RESET_ACCESSPOINT_SETTINGS:
                buildResetAccessPointDialog(activity,builder);
                break;
            case DIA045_CHANGE_PASSWORD_FAIL:
                buildChangePasswordFailDialog(activity,builder);
                break;
            case DIA065_PUSH_NOTIFY_CONTROL:
                buildPushNotifyDialog(activity,builder);
                break;
            case DIA066_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_ON:
                buildPushOverwriteOnDialog(activity,builder);
                break;
            case DIA067_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_OFF:
                buildPushOverwriteOffDialog(activity,builder);
                break;
            case DIA032_IP_SETTING_COMPLETE:
                buildIpSettingCompleteDialog(activity,builder);
                break;
            case DIA016_IP_SETTING_INVALID:
                buildIpSettingInvalidDialog(activity,builder);
                break;
            case DIA019_REC_CONFIRM_DELETE_RECORD:
                buildDeleteRecordConfirmDialog(activity,builder);
                break;
            case DIA020_REC_DELETED_RECORD:
                buildRecordDeletedDialog(activity,builder);
                break;
            case DIA093_REC_PROTECTED_RECORD:
                buildRecordProtectedDialog(activity,builder);
                break;
            case DIA059_REC_DELETE_PROTECT_RECORD_FAIL:
                buildDeleteProtectFailDialog(activity,builder);
                break;
            case DIA057_RECORDING_STATUS:
                buildRecordingStatusDialog(activity,builder);
                break;
            case DIA025_EVENT_LOG_CONFIRM_DELETE:
                buildEventLogDeleteDialog(activity,builder);
                break;
            case DIA055_MODE_CONTROL_HELP:
                buildModeControlHelpDialog(activity,builder);
                break;
            case DIA108_MODE_SYNC_HELP:
                buildModeSyncHelpDialog(activity,builder);
                break;
            case DIA037_MODE_NAME_EMPTY_NOTICE:
                buildModeNameEmptyDialog(activity,builder);
                break;
            case DIA036_MODE_CANCEL_CONFIRM:
                buildModeCancelDialog(activity,builder);
                break;
            case DIA001_MODE_EDIT_SETTINGS:
                buildModeEditDialog(activity, builder);
                break;
            case DIA014_MODE_DELETE_MODE:
                buildModeDeleteDialog(activity,builder);
                break;
            case DIA075_EXCLUDE_OUT_GOING_HELP:
                buildExcludeOutGoingDialog(activity,builder);
                break;
            case DIA018_RECORDINGPLAY_DELETE:
                buildRecordingDeleteDialog(activity,builder);
                break;
            case DIA078_RECORDINGPLAY_FAILED_NO_FILE:
                buildNoRecordingFileDialog(activity,builder);
                break;
            case DIA054_RESET_CAMERAS_SETTINGS:
                buildResetCamerasSettingsDialog(activity,builder);
                break;
            case DIA017_OTHER_IN_USE:
                buildOtherInUseDialog(activity,builder);
                break;
            case TOP024_LOG_UPLOAD_PERMISSION_CONFIRM:
                buildLogUploadPermissionDialog(activity,builder);
                break;
            case DIA039_FW_UPDATE_LATEST_VERSION_IS_INSTALLED:
                buildFwLatestInstalledDialog(activity,builder);
                break;
            case DIA060_FW_UPDATE_BS_CONFIRM:
                buildFwBsConfirmDialog(activity,builder);
                break;
            case DIA040_FW_UPDATE_CAMERA_CONFIRM:
                buildFwCameraConfirmDialog(activity,builder);
                break;
            case DIA041_FW_UPDATE_ERROR_RECORDING:
                buildFwErrorRecordingDialog(activity,builder);
                break;
            case DIA042_FW_UPDATE_ERROR_WATCHING:
                buildFwErrorWatchingDialog(activity,builder);
                break;
            case DIA043_FW_UPDATE_ERROR_PROCESSING:
                buildFwErrorProcessingDialog(activity,builder);
                break;
            case DIA044_FW_UPDATE_ERROR_SDM_COMMUNICATION_FAILED:
                buildFwErrorCommunicationDialog(activity,builder);
                break;
            case DIA094_FW_UPDATE_ERROR_LOW_BATTERY:
                buildFwLowBatteryDialog(activity,builder);
                break;
            case DIA058_NO_SD_CARD:
                buildNoSdCardDialog(activity,builder);
                break;
            case DIA006_LOGIN_PASS_ERROR:
                buildLoginPassErrorDialog(activity,builder);
                break;
            case DIA034_LOGIN_PASSMISS_ERROR:
                buildLoginPassMissDialog(activity,builder);
                break;
            case DIA083_MAX_FILE_RECORDING:
                buildMaxFileRecordingDialog(activity,builder);
                break;
            case DIA095_MAX_FILE_PROTECT_RECORDING:
                buildMaxFileProtectDialog(activity,builder);
                break;
            case TOP032_HD_CAMERA_INSTALL_NOTICE:
                buildHdCameraInstallDialog(activity,builder);
                break;
            case DIA084_ECHOSHOW_UNLINKED:
                buildEchoShowUnlinkedDialog(activity,builder);
                break;
            case DIA085_ECHOSHOW_UNLINKED_AGAIN:
                buildEchoShowUnlinkedAgainDialog(activity,builder);
                break;
            case DIA091_GOOGLEHOME_UNLINKED:
                buildGoogleHomeUnlinkedDialog(activity,builder);
                break;
            case DIA092_GOOGLEHOME_UNLINKED_AGAIN:
                buildGoogleHomeUnlinkedAgainDialog(activity,builder);
                break;
            case DIA086_ECHO_GOOGLE_ERROR_ID_INVALID:
                buildEchoGoogleIdInvalidDialog(activity, builder);
                break;
            case DIA087_ECHO_GOOGLE_ERROR_ID_BLANK:
                buildEchoGoogleIdBlankDialog(activity, builder);
                break;
            case DIA088_ECHO_GOOGLE_ERROR_PASSWORD_BLANK:
                buildEchoGooglePasswordBlankDialog(activity, builder);
                break;
            case DIA089_ECHO_GOOGLE_ERROR_EMAIL_ADDRESSES_INVALID:
                buildEchoGoogleAddressInvalidDialog(activity, builder);
                break;
            case DIA090_ECHO_GOOGLE_ERROR_ID_PASSWORD_INCORRECT:
                buildEchoGoogleIdPasswordIncorrectDialog(activity, builder);
                break;
            case SET021_ECHOSHOW_USER_ACCEPT:
                buildEchoShowAcceptDialog(activity, builder);
                break;
            case SET031_GOOGLEHOME_USER_ACCEPT:
                buildGoogleHomeAcceptDialog(activity, builder);
                break;
            case DIA096_HDCAMERS_MANY_FILES_CHECK_APPLIED:
                buildManyFilesCheckAppliedDialog(activity, builder);
                break;
            case DIA097_HDCAMERS_MANY_FILES_REMOVER_CHECK:
                buildManyFilesRemoveCheckDialog(activity, builder);
                break;
            case DIA099_MODE_COMBINATION_CAMERA_ILLEGAL:
                buildModeCombinationCameraIllegalDialog(activity, builder);
                break;
            case  DIA082_COMMUNICATION_ERROR:
                buildCommunicationErrorDialog(builder);
                break;
            case  DIA082_INITIAL_SETTING_COMMUNICATION_ERROR:
                buildInitialCommunicationErrorDialog(builder);
                break;
            case  DIA068_START_RECORDING_COMMUNICATION_ERROR:
                buildStartRecordingCommunicationErrorDialog(activity,builder);
                break;
            case  DIA079_ACCESS_POINT_NOT_RESPONSE_COMMUNICATION_ERROR:
                buildAccessPointNotRespondingDialog(builder);
                break;
            case  DIA080_CAMERA_NOT_RESPONSE_COMMUNICATION_ERROR:
                buildCameraNotRespondingDialog(builder);
                break;
            case  DIA081_NETWORK_SWITCH_COMMUNICATION_ERROR:
                buildNetworkSwitchedDialog(builder);
                break;
            case  DIA046_CAPTURE_DEVICE_MEMORY_FULL_ERROR:
                buildDeviceMemoryFullDialog(builder);
                break;
            case  DIA100_PLEASE_CHECK_CAMERA_CONDITION:
                buildCameraOutOfRangeDialog(builder);
                break;
            case  DIA101_ACCESS_POINT_RESTART:
                buildAccessPointRestartDialog(activity, builder);
                break;
            case  DIA145_RESET_CAMERA_SETTINGS:
                buildResetCameraSettingsDialog(activity, builder);
                break;
            case  DIA146_RESET_NETWORK_CAMERA_SETTINGS:
                buildResetNetworkCameraSettingsDialog(activity, builder);
                break;
            case  DIA147_UPDATE_SSID_COMPLETED:
                buildUpdateSsidCompletedDialog(activity, builder);
                break;
            case  DIA148_UPDATE_SSID_UNCOMPLETED:
                buildUpdateSsidFailedDialog(activity, builder);
                break;
            case  DIA129_DELETE_PRESET_LIST:
                buildDeletePresetDialog(activity, builder);
                break;
            case DIA127_REC_DELETE_PROTECT_RECORD_FAIL:
                buildCameraDeleteProtectFailDialog(activity,builder);
                break;
            case DIA127_SD_CARD_STATUS_FAILED:
                buildCameraSdCardStatusFailedDialog(activity, builder);
                break;
            case  DIA152_DIGA_SEARCH_ERROR:
                buildDigaSearchErrorDialog(activity, builder);
                break;
            case  DIA153_DIGA_REGISTRATION_COMP:
                buildDigaRegistrationCompletedDialog(activity, builder);
                break;
            case  DIA154_DIGA_REGISTRATION_ERROR:
                buildDigaRegistrationErrorDialog(activity, builder);
                break;
            case DIA159_LAUNCH_GOOGLE_MAP:
                buildLaunchGoogleMapDialog(activity, builder);
                break;
            case DIA160_SMARTPHONE_USE_FOR_JUDGMENT_OF_GEOFENCE_IS_MAXIMUM:
                buildGeofenceMaximumDialog(activity, builder);
                break;
            case DIA0143_MAX_FILE_DIGA_DROPBOX_RECORDING:
                buildDigaDropboxExceedDialog(activity, builder);
                break;
            // There is no statement between these labels, so DIA272 falls into the DIA128 case.
            // The builder then inspects dialogType to pick the text.
            case DIA272_NOTICE_CAN_NOT_OPEN_SHUTTER:
            case DIA128_PRIVACY_MODE_NOTICE:
                buildPrivacyModeNoticeDialog(activity, builder);
                break;
            case DIA137_UNLINK_DROPBOX_CONFIRM:
                buildUnlinkDropboxConfirmDialog(activity, builder);
                break;
            case DIA139_FW_UPDATE_CAMERA_CONFIRM:
                buildFwPetCameraConfirmDialog(activity, builder);
                break;
            case DIA140_FW_UPDATE_CAMERA_CONFIRM:
                buildFwShelfCameraConfirmDialog(activity, builder);
                break;
            case DIA141_FW_UPDATE_CAMERA_CONFIRM:
                buildFwFloorCameraConfirmDialog(activity, builder);
                break;
            case DIA126_HDCAM_NO_SDCARD:
                buildCameraNoSdCardDialog(activity, builder);
                break;
            case INT397_WIFI_CONNECT_CAMERA_SEARCH_FAILURE:
                buildCameraNotFoundDialog(activity, builder);
                break;
            case DIA150_CAMERA_RESTART:
                buildCameraRestartDialog(activity, builder);
                break;
            case DIA138_CAMERA_PROBLEM_MOTOR:
                buildCameraMotorProblemDialog(activity, builder);
                break;
            case DIA163_PET_CAM_MAX_REGISTRATION:
                buildPetCameraMaxDialog(activity, builder);
                break;
            case DIA164_SHELF_CAM_MAX_REGISTRATION:
                buildShelfCameraMaxDialog(activity, builder);
                break;
            case DIA165_FLOOR_CAM_MAX_REGISTRATION:
                buildFloorCameraMaxDialog(activity, builder);
                break;
            case  DIA166_DIGA_REGISTRATION_SD:
                buildDigaRegistrationSdDialog(activity, builder);
                break;
            case  DIA167_DIGA_REGISTRATION_ERROR_PASSWORD:
                buildDigaRegistrationPasswordErrorDialog(activity, builder);
                break;
            case DIA168_DIGA_REGISTRATION_ERROR_MAX:
                buildDigaRegistrationMaxDialog(activity, builder);
                break;
            case  DIA151_DIGA_DEREGISTRATION:
                buildDigaDeregistrationDialog(activity, builder);
                break;
            case  DIA120_MULTIPLE_CAMERA:
                buildMultipleCameraDialog(activity,builder);
                break;
            case DIA121_18CAM_PRESS_SETUP_BUTTON:
                buildCamera18PressSetupDialog(activity,builder);
                break;
            case DIA122_18CAM_RELEASE_MOBILE_DEVICE:
                buildCamera18ReleaseDeviceDialog(activity,builder);
                break;
            case DIA123_18CAM_REGISTERED_SMARTPHONE:
                buildCamera18AlreadyRegisteredDialog(activity,builder);
                break;
            case DIA124_18CAM_CHECK_ROUTER_CONNECTION:
                buildCamera18NoInternetDialog(activity,builder);
                break;
            case  DIA132_PLEASE_CHECK_CAMERA_CONDITION_FOR_CAM_WHITHOUT_BS:
                buildCameraWithoutBsOutOfRangeDialog(builder);
                break;
            case SET150_TIME_FLUCTUATION_HELP:
                buildLightingRandomizerDialog(activity, builder);
                break;
            case DIA184_LIGHT_SENSOR:
                buildLightSensorDialog(activity, builder);
                break;
            case DIA185_MOTION_SENSOR:
                buildMotionSensorDialog(activity, builder);
                break;
            case DIA178_LED_BLINKING_WAIT:
                buildLedBlinkingDialog(activity, builder);
                break;
            case DIA142_FW_NO_BS_UPDATE_ERROR_PROCESSING:
                buildFwNoBsUpdateErrorDialog(activity, builder);
                break;
            case INT398_SOFTAP_TIMEOUT:
                // isShowHelp is declared in this case, but its scope is the whole switch block.
                // That is why the next case can assign it without declaring it again.
                boolean isShowHelp = false;
                buildSoftApTimeoutDialog(activity, builder, isShowHelp);
                break;
            case INT398_SOFTAP_TIMEOUT_WITH_HELP:
                // Assigned before use here, so this case does not depend on the value set in the
                // case above.
                isShowHelp = true;
                buildSoftApTimeoutDialog(activity, builder, isShowHelp);
                break;
            case MOD045_SET_AT_HOME:
                buildSetAtHomeDialog(activity, builder);
                break;
            case DIA162_CANNOT_SET_AT_HOME:
                buildCannotSetAtHomeDialog(activity, builder);
                break;
            case DIA170_GPS_PERMISSION_DENIED:
                buildGpsPermissionDeniedDialog(activity, builder);
                break;
            case DIA175_PLEASE_SET_AREA_POSITION:
                buildSetAreaPositionDialog(activity, builder);
                break;
            case DIA173_UNDELETABLEMODE_BY_GEOFENCE:
                buildUndeletableByGeofenceDialog(activity, builder);
                break;
            case DIA133_INIT_COMPLETE_GEOFENCE_GUIDE:
                buildGeofenceInitGuideDialog(activity, builder);
                break;
            case DIA134_GEOFENCE_AFTER_SETTING:
                buildGeofenceAfterSettingDialog(activity, builder);
                break;
            case DIA182_GEOFENCE_OFF:
                buildGeofenceOffDialog(activity, builder);
                break;
            case DIA171_OTHER_SMARTPHONE_GEOFENCE_OFF:
                buildOtherSmartphoneGeofenceOffDialog(activity, builder);
                break;
            case DIA136_CAMERA_WITHOUT_BS_NOT_RESPONDING:
                buildCameraWithoutBsNotRespondingDialog(builder);
                break;
            case DIA186_AMAZON_ALEXA_LOGIN_SUCCESS:
                buildAmazonAlexaLoginSuccessDialog(activity, builder);
                break;
            case DIA187_GOOGLE_HOME_LOGIN_SUCCESS:
                buildGoogleHomeLoginSuccessDialog(activity, builder);
                break;
            case DIA181_CONFIRM_HELP_SCREEN:
                buildConfirmHelpScreenDialog(activity, builder);
                break;
            case TOP050_GONE_BG_WHILE_WIFI_PW:
                buildGoneBackgroundWifiPasswordDialog(activity, builder);
                break;
            case INT364_GEOFENCE_GEOFENCING:
                buildGeofenceGeofencingDialog(activity, builder);
                break;
            case DIA188_GEOFENCE_COMPLETED:
                buildGeofenceCompletedDialog(activity, builder);
                break;
            case DIA189_GEOFENCE_FAILED:
                buildGeofenceFailedDialog(activity, builder);
                break;
            case INT354_FORGOT_PASSWORD:
                buildForgotPasswordDialog(activity, builder);
                break;
            case TOP026_LOGIN_FORGOT_PASSWORD:
                buildLoginForgotPasswordDialog(activity, builder);
                break;
             case DIA190_CONFIRM_SET_LOCATION:
                 buildConfirmSetLocationDialog(activity, builder);
                 break;
             case DIA201_GEOFENCE_DETAIL:
                 buildGeofenceDetailDialog(activity, builder);
                 break;
            case MOD003_WIFI_ON_GEOFENCE_ACCURACY:
                buildWifiGeofenceAccuracyDialog(activity, builder);
                break;
             case DIA191_LOCATION_DISABLE:
                 buildLocationDisableDialog(activity, builder);
                 break;
            case DIA241_SCAN_BT_NOT_FOUND:
                buildScanBluetoothNotFoundDialog(activity, builder);
                break;
            case DIA243_HDR_HELP:
                buildHdrHelpDialog(activity, builder);
                break;
            case DIA_NOT_REGISTERED:
                buildCannotRegisterCameraDialog(activity, builder);
                break;
            case DIA244_FORMAT_SDCARD:
                buildFormatSdCardDialog(activity, builder);
                break;
            case DIA248_FORMAT_SDCARD_FAIL:
                buildFormatFailDialog(activity, builder);
                break;
            case DIA251_ERROR_FORMAT_SDCARD_RECORDING_PLAYING:
                buildCannotFormatDialog(activity, builder);
                break;
            case SET112_FORMAT_SD_CARD_PROGRESS:
                buildFormatSdCardProgressDialog(activity, builder);
                break;
            case DIA242_CONNECT_BT_FAIL:
                buildBluetoothConnectFailDialog(activity, builder);
                break;
            case DIA246_SAVE_24H_RECORDING_DATA_TO_SDCARD:
                buildSave24hRecordingToSdDialog(activity, builder);
                break;
            case DIA245_NOTICE_RECORDING_24H:
                buildNotice24hRecordingDialog(activity, builder);
                break;
            case DIA247_NOTICE_SWITCHING_MODE_GEOFENCE_NOT_SET:
                buildSwitchingModeGeofenceNotSetDialog(activity, builder);
                break;
            case DIA258_NOTICE_OVERWRITE_RECORDING_24H:
                buildOverwriteRecording24hDialog(activity, builder);
                break;
            case DIA210_CLOUD_SIGN_IN_DEMAND:
                buildCloudSignInDemandDialog(activity, builder);
                break;
            case DIA211_CLOUD_SIGN_OUT:
                buildCloudSignOutDialog(activity, builder);
                break;
            case DIA217_CLOUD_DEVICE_REGISTRATION_FAILURE:
                buildCloudDeviceRegistrationFailureDialog(activity, builder);
                break;
            case DIA220_CLOUD_SIGN_IN_FAILURE:
                buildCloudSignInFailureDialog(activity, builder);
                break;
            case DIA228_SDCARD_NOT_INSERTED:
                buildSdCardNotInsertedDialog(activity, builder);
                break;
            case DIA229_CLOUD_DONT_USE_SERVICE:
                buildCloudDontUseServiceDialog(activity, builder);
                break;
            case DIA230_CLOUD_SERVICE_OUT:
                buildCloudServiceOutDialog(activity, builder);
                break;
            case DIA232_RESTRICTION_STORAGE:
                buildCloudStorageRestrictionDialog(activity, builder);
                break;
            case DIA249_RECORD_NOTIFY_TURN_ON:
                buildTurnOnRecordNotifyDialog(activity, builder);
                break;
            case INT100_PRIVACY_NOTICE:
                buildPrivacyNoticeDialog(activity, builder);
                break;
            case DIA234_CLOUD_SERVICE_OUT_OTHER_DEVICES:
                buildCloudServiceOutOtherDevicesDialog(activity, builder);
                break;
            case DIA265_CONFIRM_BLE_SCREEN:
                buildBleScreenDialog(activity, builder);
                break;
            case MOD022_SOUND_DETECTION_SETTING_DIALOG:
                buildSoundDetectionSettingDialog(activity, builder);
                break;
            case MOD023_TEMPERATURE_DETECTION_SETTING_DIALOG:
                buildTemperatureDetectionSettingDialog(activity, builder);
                break;
            case DIA260_TEMPERATURE_CORRECTION:
                buildTemperatureCorrectionDialog(activity, builder);
                break;
            case DIA262_FAIL_DOWNLOAD_RECORD:
                buildDownloadRecordFailedDialog(activity, builder);
                break;
            case DIA264_ALERT_PRIVACY_MODE:
                buildPrivacyModeReleasedDialog(activity, builder);
                break;
            case DIA266_ALERT_PRESET_PRIVACY_MODE:
                buildPresetPrivacyModeReleasedDialog(activity, builder);
                break;
            case DIA256_FAIL_DOWNLOAD_OUTSIDE:
                buildDownloadFailedOutsideDialog(activity, builder);
                break;
            case DIA253_CONFIRM_DOWNLOAD:
                buildConfirmDownloadDialog(activity, builder);
                break;
            case DIA263_DISABLE_ACTION_COUNT_LOG:
                buildDisableActionCountLogDialog(activity, builder);
                break;
            case DIA261_DOWNLOAD_INTERRUPT:
                buildDownloadInterruptedDialog(activity, builder);
                break;
            case DIA268_OTHER_IN_USE_PRESET:
                buildPresetInUseDialog(activity, builder);
                break;
            case DIA271_NOTICE_LICENSE:
                buildLicenseNoticeDialog(activity, builder);
                break;
            case DIA273_NOTICE_SHUTTER_CLOSE:
                buildShutterCloseNoticeDialog(activity, builder);
                break;
            case DIA255_DL_FAIL_CAMERA_PROCESSING:
                buildDownloadCameraProcessingDialog(activity, builder);
                break;
            case DIA274_FW_UPDATE_CAMERA_CONFIRM:
                buildCameraUpdateInRecording24hDialog(activity, builder);
                break;
            case DIA204_REQUEST_ALWAYS_LOCATION_PERMISSION:
                buildAlwaysLocationPermissionDialog(activity, builder);
                break;
            case DIA205_REQUEST_LOCATION_SERVICE_PERMISSION:
                buildLocationServicePermissionDialog(activity, builder);
                break;
        }

        // Returns a new dialog created from the builder, not the CustomTitleDialog obtained at the
        // start. Cancelability, listeners and similar settings made through inherited setters live
        // on this factory, not in the builder.
        return builder.create();
    }

    @Override
    public String getTitle() {
        // The result is the exact constant name. For example, a factory built with
        // DIA058_NO_SD_CARD returns "DIA058_NO_SD_CARD".
        return dialogType.name();
    }


    /**
     * Confirmation before unlinking the Dropbox account. OK and Cancel both go to the activity.
     */
    private void buildUnlinkDropboxConfirmDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_unlink_dropbox_account_confirm);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Formats the motor-problem text with the current camera title from
     * CameraSettings.getCameraTitle.
     */
    private void buildCameraMotorProblemDialog(Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_error);

        String expectedCameraName = CameraSettings.getInstance().getCameraTitle();
        // String.format fills the first placeholder with the title. Example: a pattern "Check %s"
        // with title "Entrance" gives "Check Entrance". A pattern with two placeholders would
        // throw MissingFormatArgumentException, and one with none ignores the title.
        String errorMsg = String.format(
                activity.getResources().getString(R.string.hdcameras_dia_problem_motor),
                expectedCameraName);
        builder.setMessage(errorMsg);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that the camera restarts. Its OK goes to the activity.
     */
    private void buildCameraRestartDialog(Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_camera_restart);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that the access point restarts. Its OK goes to the activity.
     */
    private void buildAccessPointRestartDialog(Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_accesspoint_restart);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Reset confirmation with chained OK and Cancel, both sent to the activity. It sets no
     * cancelability.
     */
    private void buildResetNetworkCameraSettingsDialog(Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_reset_network_settings_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity).
                    setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same shape as buildResetNetworkCameraSettingsDialog, with the message about camera settings
     * other than network being deleted.
     */
    private void buildResetCameraSettingsDialog(Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_camera_settings_without_network_will_be_deleted);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity).
                    setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * The listener check only decides whether OK is added. The click itself just dismisses and
     * never reaches the activity.
     */
    private void buildUpdateSsidCompletedDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_update_successful);
        if(activity instanceof DialogInterface.OnClickListener) {
            builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Mirrors buildUpdateSsidCompletedDialog with the failure message. OK is again a local
     * dismiss.
     */
    private void buildUpdateSsidFailedDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_update_failed);
        if(activity instanceof DialogInterface.OnClickListener) {
            builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Produces the same title, message and cancelable flag as buildCameraSdCardStatusFailedDialog.
     */
    private void buildCameraDeleteProtectFailDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_sdcard_read_write_failed_message_camera);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Identical in output to buildCameraDeleteProtectFailDialog. Only the constant that selects it
     * differs.
     */
    private void buildCameraSdCardStatusFailedDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_sdcard_read_write_failed_message_camera);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Shows a layout about installing the app, with buttons that do not depend on the host: OK
     * opens a store link and Cancel closes.
     */
    private void buildHdCameraInstallDialog(final Activity activity, AlertDialog.Builder builder) {

        builder.setTitle(R.string.hdcameras_notice);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = new LinearLayout(activity);
        View view = inflater.inflate(R.layout.hdcameras_dialog_hd_camera_install_notice, root);
        builder.setView(view);

        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The link text comes from a string resource and is parsed into the Uri
                        // for an ACTION_VIEW intent.
                        intent.setData(Uri.parse(activity.getResources().getString(R.string.hdcameras_hns_store_uri_android)));
                        // If no installed app handles the intent, startActivity throws
                        // ActivityNotFoundException. The catch turns that into a logged warning
                        // instead of a crash.
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ae) {
                            CameraLogger.logWarn("GOOGLE_PLAY ActivityNotFoundException.");
                        }
                    }
                }
        );

        builder.setNegativeButton(R.string.hdcameras_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Unlink confirmation with the Amazon title. OK and Cancel both go to the activity.
     */
    private void buildEchoShowUnlinkedDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_amazon_unlink);
        builder.setMessage(R.string.hdcameras_amazon_unlink_msg);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity).
                    setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error shown when unlinking has to be retried. It has only an OK.
     */
    private void buildEchoShowUnlinkedAgainDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_amazon_unlink_try_again);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Google counterpart of buildEchoShowUnlinkedDialog, with the same button wiring.
     */
    private void buildGoogleHomeUnlinkedDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_google_unlink);
        builder.setMessage(R.string.hdcameras_google_unlink_msg);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity).
                    setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Google counterpart of buildEchoShowUnlinkedAgainDialog.
     */
    private void buildGoogleHomeUnlinkedAgainDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_google_unlink_try_again);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * One of four input-validation errors that share the error title and a single OK.
     */
    private void buildEchoGoogleIdInvalidDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_amazon_google_id_invalid);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error for a blank ID. Its OK goes to the activity.
     */
    private void buildEchoGoogleIdBlankDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_amazon_google_id_blank);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error for a blank password. Its OK goes to the activity.
     */
    private void buildEchoGooglePasswordBlankDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_amazon_google_password_blank);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error for an invalid email address. Its OK goes to the activity.
     */
    private void buildEchoGoogleAddressInvalidDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_amazon_google_address_invalid);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }


    /**
     * Sized to the visible display frame in the same way as the registered notice, but inflates
     * the battery-life layout and uses a Next label.
     */
    private void buildBatteryLifeDialog(final Activity activity, AlertDialog.Builder builder) {
        setCanceledOnTouchOutside(false);
        Window window = null;
        Rect rect = new Rect();
        if(window == null){
            window = activity.getWindow();
        }
        // rect receives the visible frame. The view below is given that width and height as its
        // minimum, so the content covers the visible area.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = new LinearLayout(activity);
        View view = inflater.inflate(R.layout.hdcameras_dialog_battery_life, root);
        view.setMinimumWidth(rect.width());
        view.setMinimumHeight(rect.height());
        builder.setView(view);

        if (activity instanceof HdcamerasHomeActivity) {
            builder.setPositiveButton(R.string.hdcameras_next, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the finish dialog through the activity's showConfigDialog with
                            // a new factory. That new factory, not this one, builds the INT107
                            // dialog.
                            CameraLogger.logTrace("INT106_INIT_SETTING_WARNING_BATERY_LIFE onClick INT107_INIT_SETTING_FINISH dialog show.");
                            ((HdcamerasHomeActivity) activity).showConfigDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.INT107_INIT_SETTING_FINISH));
                        }
                    }
            );
        }
    }

    /**
     * Error for a failed SD card format. Its OK goes to the activity when the host is a listener.
     */
    private void buildFormatFailDialog(Activity activity, CustomTitleDialog.TitledDialogBuilder builder) {
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_sd_card_format_fail);
        if (activity instanceof DialogInterface.OnClickListener) {
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener) activity);
        }
    }

    /**
     * Non-cancelable communication error whose OK and cancel listeners follow the same routing.
     * Whichever way the dialog ends, the user lands on the same next screen.
     */
    private void buildInitialCommunicationErrorDialog(AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_communication_error_message);

        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ModelInterface model = ModelInterface.getInstance();
                // Routing: during initial setup, the country-region screen is shown. Otherwise
                // StartActivity is told to move on, and any other activity gets the home reset
                // event. Example: a failure on the home screen after setup selects
                // HDCAMERAS_START_HOME_RESET_SCREEN.
                if (model.isInitial()) {
                    ViewManager.getInstance().setView(ScreenId.HDCAM_COUNTRY_REGION);
                } else {
                    ViewManager view = ViewManager.getInstance();
                    if (view.getCurrentActivityClass() == StartActivity.class) {
                        view.notifyActivityNext();
                    } else {
                        view.selectTab(UiEvent.HDCAMERAS_START_HOME_RESET_SCREEN);
                    }
                }
            }
        });
        // Registered on this factory, so it applies only through the inherited DialogConfig
        // handling. Its body repeats the OK routing step for step.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ModelInterface model = ModelInterface.getInstance();
                if (model.isInitial()) {
                        ViewManager.getInstance().setView(ScreenId.HDCAM_COUNTRY_REGION);
                } else {
                    ViewManager view = ViewManager.getInstance();
                    if (view.getCurrentActivityClass() == StartActivity.class) {
                        view.notifyActivityNext();
                    } else {
                        view.selectTab(UiEvent.HDCAMERAS_START_HOME_RESET_SCREEN);
                    }
                }
            }
        });
    }

    /**
     * Notice after a successful Google login. Its OK goes to the activity.
     */
    private void buildGoogleHomeLoginSuccessDialog(Activity activity,AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_google_login_success);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Amazon counterpart of buildGoogleHomeLoginSuccessDialog.
     */
    private void buildAmazonAlexaLoginSuccessDialog(Activity activity,AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_amazon_login_success);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Yes/No question. The activity tells the answers apart by BUTTON_POSITIVE and
     * BUTTON_NEGATIVE.
     */
    private void buildConfirmHelpScreenDialog(Activity activity,AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_confirm_help_screen);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_yes, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_no, (DialogInterface.OnClickListener)activity);
        }

    }

    /**
     * Non-cancelable notice with FAQ in the negative slot and OK in the positive slot, both to the
     * activity. Calling the negative setter first does not change where the buttons appear.
     */
    private void buildGoneBackgroundWifiPasswordDialog(Activity activity,AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hnc800_setup_failed_application_exited);
        if (activity instanceof DialogInterface.OnClickListener) {
            DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener)activity;
            builder.setNegativeButton(R.string.hnc800_faq,listener);
            builder.setPositiveButton(R.string.hdcameras_ok,listener);
        }
    }

    /**
     * Custom layout under the geofencing title. It is inflated with a null parent, so the layout's
     * root parameters are not applied.
     */
    private void buildGeofenceGeofencingDialog(Activity activity,AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_geofence_geofencing);
        LayoutInflater factory = LayoutInflater.from(activity);
        View content = factory.inflate(R.layout.hdcameras_geofence_geofencing, null);
        builder.setView(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Geofence completion notice with one OK for the activity.
     */
    private void buildGeofenceCompletedDialog(Activity activity,AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_geofence_completed);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Geofence failure notice. Same wiring as the completion dialog.
     */
    private void buildGeofenceFailedDialog(Activity activity,AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_geofence_failed);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable help. The message depends on the device kind recorded at the last initial
     * setup.
     */
    private void buildForgotPasswordDialog(Activity activity,AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hnc800_setup_forgot_password_help_title);

        // change message by device model
        int msgId;
        // If isBsModel accepts the kind from getLastInitialDeviceKind, the base-station
        // explanation is shown. Any other kind gets the camera help text.
        if (settings.isBsModel(settings.getLastInitialDeviceKind())){
            // BS
            msgId = R.string.hdcameras_explain_forgot_password;
        }
        else {
            // CAM
            msgId = R.string.hdcameras_bs_setup_forgot_password_help_message;
        }

        builder.setMessage(msgId);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }


    /**
     * Same help as buildForgotPasswordDialog, but the kind comes from the base that the host
     * screen points at.
     */
    private void buildLoginForgotPasswordDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hnc800_setup_forgot_password_help_title);

        // The id stays empty unless the host is one of the three activity types below. An empty id
        // leads to the camera text without any lookup.
        String baseVianaId = "";
        if(activity instanceof HdcamerasHomeActivity) {
            // The home activity reads getBaseViannaId, while the recording-list and setting
            // activities read getBaseVianaId.
            baseVianaId = settings.getBaseViannaId();
        }
        if(activity instanceof HdcamerasRecordingListActivity ||
                activity instanceof HdcamerasSettingActivity){
            baseVianaId = settings.getBaseVianaId();
        }
        // change message by device model
        int msgId;
        // The null and empty checks come first, so getBaseInformationData is only called with a
        // non-empty id. That lookup must return an object, or getKindCode throws.
        if(baseVianaId != null &&  !baseVianaId.isEmpty()
                && settings.isBsModel(settings.getBaseInformationData(baseVianaId).getKindCode())){
            // BS
            msgId = R.string.hdcameras_explain_forgot_password;
        }else{
            // CAM
            msgId = R.string.hdcameras_bs_setup_forgot_password_help_message;
        }
        builder.setMessage(msgId);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable notice about geofencing in modes. Its OK goes to the activity.
     */
    private void buildGeofenceDetailDialog(Activity activity,AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_mode_notice_geofence);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Custom layout with a checkbox. On OK, the checkbox state is stored as a preference.
     */
    private void buildWifiGeofenceAccuracyDialog(final Activity activity, AlertDialog.Builder builder) {

        LayoutInflater factory = LayoutInflater.from(activity);
        View content = factory.inflate(R.layout.dialog_confirm_with_checkbox, null);

        final CheckBox check = (CheckBox) content.findViewById(R.id.check_confirm);

        // Always starts unchecked, so the stored value is 1 only when the user ticks the box
        // during this showing.
        check.setChecked(false);
        check.setText(R.string.hdcameras_dialog_check);

        TextView text = (TextView) content.findViewById(R.id.text_confirm_message);
        boolean isWifiConnected =   NetworkController.getInstance().isWifiConnected();
        // The text depends on Wi-Fi being connected at build time. Connecting or disconnecting
        // while the dialog is open does not change it.
        text.setText(isWifiConnected ? R.string.hdcameras_turn_on_wifi_geofence_accuracy_mode_2 :
                R.string.hdcameras_turn_on_wifi_geofence_accuracy_mode);

        builder.setView(content);
        builder.setTitle(R.string.hdcameras_notice);
        // The title is set on the builder, but setShowsTitle(false) controls whether the factory
        // shows it.
        setShowsTitle(false);
        if (activity instanceof DialogInterface.OnClickListener) {
            builder.setPositiveButton(R.string.hdcameras_ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                   // The conditional yields the same boolean as isChecked. It becomes "1" or "0",
                   // and Integer.parseInt turns that into 1 or 0. Example: a ticked box stores 1
                   // under the key.
                   boolean isChacked = check.isChecked() ? true : false;
                    int isChackedinteger = Integer.parseInt(isChacked ? "1" : "0");
                    // Written through SecuritySettingUtility with the activity's ContentResolver.
                    // This OK never reaches the activity's own onClick, even though the button is
                    // added only for listener hosts.
                    SecuritySettingUtility.setInt(activity.getContentResolver(), "wifi_on_geofence_accuracy_dont_show", isChackedinteger);
                }
            });

            final String faqLink=activity.getString(R.string.hdcameras_faq_link_geofence);
            // Any link starting with "http", including "https", adds the FAQ button. Any other
            // value leaves the dialog with OK only.
            if(faqLink.startsWith("http")) {
                builder.setNegativeButton(R.string.hnc800_faq, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The link opens only when the host is a BaseActivity. Otherwise
                                // the FAQ click just closes the dialog.
                                if (activity instanceof BaseActivity) {
                                    ((BaseActivity) activity).openUrl(faqLink);
                                }
                            }
                        }
                );
            }

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // For key code 4 with action 1, the dialog is dismissed.
                    if (keyCode == 4 && event.getAction() == 1) {
                        dialog.dismiss();
                    }
                    // Returning false leaves the key event unconsumed, so the dialog's default key
                    // handling still runs after this listener.
                    return false;
                }
            });
        }
    }

    /**
     * OK and Cancel are chained and both go to the activity, which must tell them apart by the
     * which value.
     */
    private void buildLocationDisableDialog(Activity activity,AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_location_allow_all_the_time);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity).setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Help with the HDR title and one OK for the activity.
     */
    private void buildHdrHelpDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_setting_hdr);
        builder.setMessage(R.string.hdcameras_hdr_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }
    /**
     * Format confirmation with chained OK and Cancel for the activity. It sets no cancelability.
     */
    private void buildFormatSdCardDialog(Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);

        builder.setMessage(R.string.hdcameras_sd_card_format_confirm);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity).
                    setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Sets only a progress layout: no title, message or button, so the dialog offers no button to
     * close it.
     */
    private void buildFormatSdCardProgressDialog(Activity activity, AlertDialog.Builder builder) {
        LayoutInflater factory = LayoutInflater.from(activity);
        View content = factory.inflate(R.layout.hdcameras_setting_camera_format_sd_card, null);
        builder.setView(content);
    }

    /**
     * Non-cancelable, with the title hidden. The positive button is labelled Retry, so the
     * activity receives BUTTON_POSITIVE as a request to scan again.
     */
    private void buildScanBluetoothNotFoundDialog(final Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        setShowsTitle(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_scan_bt_not_found);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_retry, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable, with the title hidden. It has a single OK for the activity.
     */
    private void buildBluetoothConnectFailDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        setShowsTitle(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_bt_connect_fail);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Cancelable, with the title shown. OK and Cancel both go to the activity.
     */
    private void buildSave24hRecordingToSdDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        setShowsTitle(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_dia_save_24h_recording_to_SD);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }


    /**
     * The text is passed as a resolved String. It has one OK for the activity.
     */
    private void buildNotice24hRecordingDialog(Activity activity,AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);

        String contents = activity.getString(R.string.hdcameras_notice_recording_24h);
        builder.setMessage(contents);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable, with the title hidden. The flags are set after the message, which makes no
     * difference because they change the factory, not the builder.
     */
    private void buildSwitchingModeGeofenceNotSetDialog(Activity activity,AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);

        String contents = activity.getString(R.string.hdcameras_dia_notice_switching_mode_geofence_not_set);
        builder.setMessage(contents);
        setCancelable(false);
        setShowsTitle(false);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable sign-out confirmation. Both buttons go to the activity.
     */
    private void buildCloudSignOutDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_cloud_sign_out_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * OK is added with a null listener whatever the host. An AlertDialog button closes the dialog
     * after a click even without a listener, so this is the only way out of this non-cancelable
     * dialog.
     */
    private void buildCloudSignInDemandDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_cloud_service_notice);
        builder.setPositiveButton(R.string.hdcameras_ok, null);
    }

    /**
     * Cancelable error for a failed device registration. Its OK goes to the activity.
     */
    private void buildCloudDeviceRegistrationFailureDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_cloud_device_add_failure);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable error for a failed sign-in. Its message is also used by
     * buildCloudServiceOutOtherDevicesDialog.
     */
    private void buildCloudSignInFailureDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_cloud_sign_in_failure);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * OK is always added. Its listener is the activity when it is a
     * DialogInterface.OnClickListener and null otherwise, in which case the click only closes the
     * dialog.
     */
    private void buildSdCardNotInsertedDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_cloud_sd_not_found);
        // The conditional has type Activity, so the outer cast turns either the activity or null
        // into the listener type. Casting null always succeeds.
        builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)(activity instanceof DialogInterface.OnClickListener ? activity : null));
    }

    /**
     * Same button logic as buildSdCardNotInsertedDialog, with the message about not using the
     * service.
     */
    private void buildCloudDontUseServiceDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_cloud_dont_use_service);
        builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)(activity instanceof DialogInterface.OnClickListener ? activity : null));
    }

    /**
     * Non-cancelable error for a camera without an SD card. Its OK goes to the activity.
     */
    private void buildCameraNoSdCardDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_camera_no_sdcard);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }


    /**
     * The DIGA dialogs below share the same single-OK wiring. Apart from one two-button
     * confirmation, they differ only in title and message.
     */
    private void buildDigaSearchErrorDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_diga_not_found);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that DIGA registration completed.
     */
    private void buildDigaRegistrationCompletedDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_diga_complate_msg);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error title, unlike the other DIGA registration outcomes, which use the notice title.
     */
    private void buildDigaRegistrationErrorDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_diga_registration_error_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice about the SD card in DIGA registration.
     */
    private void buildDigaRegistrationSdDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_diga_registration_sd_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * DIGA password error shown under the notice title.
     */
    private void buildDigaRegistrationPasswordErrorDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_diga_registration_error_password_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * DIGA maximum-registration error shown under the notice title.
     */
    private void buildDigaRegistrationMaxDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_diga_registration_error_max_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Confirmation before DIGA deregistration. OK and Cancel both go to the activity.
     */
    private void buildDigaDeregistrationDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_diga_unsubscribe);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Help whose OK only dismisses locally. The button is still added only for listener hosts.
     */
    private void buildLightingRandomizerDialog(final Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_lighting_randomizer);
        builder.setMessage(R.string.hdcameras_description_randomizer);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Same structure as buildLightingRandomizerDialog, with the ambient light sensor title and
     * text.
     */
    private void buildLightSensorDialog(final Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_lighting_ambient_light_sensor);
        builder.setMessage(R.string.hdcameras_description_light_sensor);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Same structure again, with the motion-detect title and text.
     */
    private void buildMotionSensorDialog(final Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_lighting_motion_detect);
        builder.setMessage(R.string.hdcameras_description_motion_sensor);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Notice asking the user to wait for the LED. Its OK goes to the activity.
     */
    private void buildLedBlinkingDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_led_blinking_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Asks before launching the map. OK and Cancel both go to the activity.
     */
    private void buildLaunchGoogleMapDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_launch_google_map_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel,(DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Confirmation before using the current location. Both buttons go to the activity.
     */
    private void buildConfirmSetLocationDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_use_current_location_confirm);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel,(DialogInterface.OnClickListener)activity);
        }
    }


    /**
     * Notice that the number of phones used for geofence judgment is at its maximum.
     */
    private void buildGeofenceMaximumDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_geofence_maximum);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that the DIGA or Dropbox recording limit is exceeded.
     */
    private void buildDigaDropboxExceedDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_diga_dropbox_exceed_notice_msg);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Serves both DIA128 and DIA272. The formatted text is always computed, then replaced by a
     * fixed string for DIA272.
     */
    private void buildPrivacyModeNoticeDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);

        // The same getLastValue() result fills both format arguments. If the pattern uses fewer
        // placeholders, the extra argument is ignored; a pattern needing a third argument would
        // throw MissingFormatArgumentException.
        String content = String.format(activity.getResources().getString(R.string.hdcameras_privacy_mode_notice),
                CameraSettings.getInstance().getLastValue(), CameraSettings.getInstance().getLastValue());

        // Compares against the stored type, so this one builder produces two different messages
        // depending on which constant the factory was created with.
        if (dialogType == DialogType.DIA272_NOTICE_CAN_NOT_OPEN_SHUTTER) {
            content = activity.getResources().getString(R.string.hdcameras_privacy_mode_notice_2);
        }
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }

    }

    /**
     * Non-cancelable firmware confirmation for the pet camera. OK and Cancel go to the activity.
     */
    private void buildFwPetCameraConfirmDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_firmware_update_pet_camera_confirm);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same as the pet camera confirmation with the shelf camera message.
     */
    private void buildFwShelfCameraConfirmDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_firmware_update_shelf_camera_confirm);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same again with the floor camera message.
     */
    private void buildFwFloorCameraConfirmDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_firmware_update_floor_camera_confirm);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable delete confirmation whose two buttons are added by separate checks of the
     * same flag.
     */
    private void buildRecordingDeleteDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_confirm_delete_file);
        boolean listener = activity instanceof DialogInterface.OnClickListener;
        if(listener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }

        if(listener){
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that the recording file no longer exists. Its OK goes to the activity.
     */
    private void buildNoRecordingFileDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_already_video_deleted);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable reset confirmation. OK and Cancel are either both added or both left out.
     */
    private void buildResetCamerasSettingsDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_all_camera_settings_will_be_deleted);
        boolean listener = activity instanceof DialogInterface.OnClickListener;
        if(listener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
        if(listener){
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that the device is in use elsewhere. On HdcamerasHomeActivity, a dismiss listener
     * also restores orientation and can refresh the home screen.
     */
    private void buildOtherInUseDialog(final Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_cannot_using_message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
        if (activity instanceof HdcamerasHomeActivity) {
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(activity != null){
                        HdcamerasHomeActivity ha = (HdcamerasHomeActivity) activity;
                        // The orientation is released only when the home fragment exists and
                        // reports a landscape lock. Otherwise the current request is left as it
                        // is.
                        if(ha.getHomeFragment() != null && ha.getHomeFragment().isLandscapeLocked()) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                        // refreshHome runs only when the camera list is shown and the disconnect
                        // timer is not running. Example: with the list shown but the timer
                        // running, the dismiss does nothing further.
                        if(ha.getHomeFragment() != null && ha.getHomeFragment().isCameraListShown() && !settings.isDisconnectTimerRunning()){
                            ha.refreshHome();
                        }
                    }
                }
            });
        }
    }

    /**
     * Accept/Decline request whose message depends on the base stations. A DialogAction then
     * resizes the window and keeps both buttons disabled until the text is scrolled to the end.
     */
    private void buildLogUploadPermissionDialog(final Activity activity, AlertDialog.Builder builder){
        setShowsTitle(false);
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_request_to_customers);

        CameraSettings settings = CameraSettings.getInstance();
        int msgId;
        // Three outcomes: msg when noBaseStationIsBs holds, msg_2 when allBaseStationsNotBs holds,
        // and msg_3 otherwise.
        if(settings.noBaseStationIsBs()){
            msgId=R.string.hdcameras_request_to_customers_msg;
        }else{
            if(settings.allBaseStationsNotBs()){
                msgId=R.string.hdcameras_request_to_customers_msg_2;
            }else{
                msgId=R.string.hdcameras_request_to_customers_msg_3;
            }
        }
        builder.setMessage(msgId);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_accept, (DialogInterface.OnClickListener)activity).
                    setNegativeButton(R.string.hdcameras_decline, (DialogInterface.OnClickListener)activity);
        }

        // Set on this factory. It receives the built dialog and works on its window and buttons,
        // so those must already exist when the callback is invoked.
        this.setDialogAction(new DialogAction() {
            @Override
            public void onDialogAction(Context context, final DialogInterface dialog) {
                final AlertDialog alertDialog = (AlertDialog)dialog;
                // Looks up a framework view id by the name "scrollView". getIdentifier returns 0
                // when no such id exists, and then the scroll view is not found.
                int id = activity.getResources().getIdentifier("scrollView", "id", "android");

                Rect rect = new Rect();
                Window window=alertDialog.getWindow();
                if(window!=null) {
                    window.getDecorView().getWindowVisibleDisplayFrame(rect);
                    // The window takes the visible frame width and the frame height minus
                    // dpToPixels(100f). Example: a 1080 by 1920 frame with dpToPixels returning
                    // 300 gives a 1080 by 1620 window. The int cast truncates any fraction.
                    window.setLayout(rect.width(), rect.height()-(int)CameraSettings.getInstance().
                            dpToPixels(100f,activity));
                }

                // Enable button if scorll to the bottom
                final ScrollView view = (ScrollView) alertDialog.getWindow().findViewById(id);
                // When no scroll view is found, the buttons are never disabled, so they stay
                // usable from the start.
                if(view!=null){
                    // Both buttons start disabled. getButton needs the buttons to exist, which
                    // they do only when the listener host added them above.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                    view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            // Enables both buttons once the child's bottom is at or above the
                            // visible bottom edge. Example: content bottom 3000 and view height
                            // 1200 enable at scrollY 1800. Nothing disables them again afterwards.
                            if (view != null && view.getChildAt(0).getBottom() <= (view.getHeight() + view.getScrollY())) {
                                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Notice that the latest firmware is already installed.
     */
    private void buildFwLatestInstalledDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_the_latest_firmware_is_already_installed);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable confirmation for the access point firmware update. OK and Cancel go to the
     * activity.
     */
    private void buildFwBsConfirmDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_firmware_update_ap_confirm);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable confirmation for the camera firmware update, wired like the access point
     * version.
     */
    private void buildFwCameraConfirmDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_firmware_update_camera_confirm);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * First of four firmware-update notices that differ only in message.
     */
    private void buildFwErrorRecordingDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_firmware_update_error_recording);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Firmware update blocked while watching.
     */
    private void buildFwErrorWatchingDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_firmware_update_error_watching);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Firmware update blocked while processing.
     */
    private void buildFwErrorProcessingDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_firmware_update_error_processing);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Firmware update failed on communication.
     */
    private void buildFwErrorCommunicationDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_firmware_update_error_failed_communication);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error title rather than notice for the low-battery block.
     */
    private void buildFwLowBatteryDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_battery_low_msg);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same message resource as buildPasswordCheckErrorDialog. Only the constant that selects it
     * differs.
     */
    private void buildLoginPassErrorDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_login_password_check_error);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error for a failed login attempt. Its OK goes to the activity.
     */
    private void buildLoginPassMissDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_login_failed_try_again);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that the selection limit for recordings was reached.
     */
    private void buildMaxFileRecordingDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_notice_recording_select_max);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that the protect limit was exceeded.
     */
    private void buildMaxFileProtectDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_protect_exceed_notice_msg);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice for the multiple-camera case. Its OK goes to the activity.
     */
    private void buildMultipleCameraDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcamera_multiple_error);
        if(activity instanceof  DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener) activity);
        }
    }

    /**
     * The four 18cam builders share the single-OK wiring and differ only in title and message.
     */
    private void buildCamera18PressSetupDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcam18_camera_regist_timeout);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error for too many registered mobile devices.
     */
    private void buildCamera18ReleaseDeviceDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcam18_maximum_number_of_mobile_devices);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that the camera is already registered.
     */
    private void buildCamera18AlreadyRegisteredDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcam18_desired_camera_has_already_registered);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Error for no internet connection.
     */
    private void buildCamera18NoInternetDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcam18_not_connected_to_the_internet);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that a camera without a base station cannot update while in use.
     */
    private void buildFwNoBsUpdateErrorDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_cant_update_because_the_camera_is_in_use);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable single-choice list of modes. The chosen row is passed on through
     * CameraSettings.setAttachment, not through the click.
     */
    private void buildSetAtHomeDialog(Activity activity, AlertDialog.Builder builder){
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_geofence_select_camera);
        final CameraSettings cameraSettings = CameraSettings.getInstance();
        // The rows come from buildModeDataList. Row positions become keys for getExtra, so the
        // attachment follows a row's position, not its text.
        ArrayList list = cameraSettings.buildModeDataList();
        // Index 0 is preselected below. Setting the attachment for key "0" now means that pressing
        // OK without tapping a row already has the matching value.
        cameraSettings.setAttachment(cameraSettings.getExtra(String.valueOf(0)));
        builder.setSingleChoiceItems(new ArrayAdapter(activity, R.layout.hdcameras_custom_singlechoise_dialog, list), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped position becomes the key. Example: tapping the fourth row stores
                // getExtra("3").
                cameraSettings.setAttachment((Object) cameraSettings.getExtra(String.valueOf(which)));
            }
        });

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice about geofencing availability. Outside touches do not close it, while cancelability
     * is left at its default.
     */
    private void buildCannotSetAtHomeDialog(Activity activity, AlertDialog.Builder builder){
        setCanceledOnTouchOutside(false);
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_geofence_function_is_available);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Asks the user to turn on location. OK and Cancel go to the activity.
     */
    private void buildGpsPermissionDeniedDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_location_turn_on);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that the reference position is not registered yet.
     */
    private void buildSetAreaPositionDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.geofence_error_not_regist_reference_position);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that a mode used by geofencing cannot be deleted.
     */
    private void buildUndeletableByGeofenceDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_undelitable_scinario_for_geofence);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Geofence guide after initial setup. Outside touches do not close it.
     */
    private void buildGeofenceInitGuideDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_geofence_current_position_dialog_description);
        builder.setMessage(content);
        setCanceledOnTouchOutside(false);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that settings can be changed later.
     */
    private void buildGeofenceAfterSettingDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_setting_later_message);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Notice that geofencing is off.
     */
    private void buildGeofenceOffDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_geofence_off);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Yes/No question about another phone's geofencing being turned off. The activity tells the
     * answers apart by which.
     */
    private void buildOtherSmartphoneGeofenceOffDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        String content = activity.getString(R.string.hdcameras_geofence_change_to_off_description);
        builder.setMessage(content);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_yes, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_no, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same layout, sizing and flag handling as buildRegisteredNoticeDialog.
     */
    private void buildInitialSettingFinishDialog(final Activity activity, AlertDialog.Builder builder) {
        setCanceledOnTouchOutside(false);
        Window window = null;
        Rect rect = new Rect();
        if(window == null){
            window = activity.getWindow();
        }
        // rect holds the visible frame. The view's minimum width and height are set from it, as in
        // the other full-screen notices.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = new LinearLayout(activity);
        View view = inflater.inflate(R.layout.hdcameras_dialog_registered_notice, root);
        view.setMinimumWidth(rect.width());
        view.setMinimumHeight(rect.height());
        builder.setView(view);

        if (activity instanceof HdcamerasHomeActivity) {
            builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CameraLogger.logTrace("INT362_INIT_SETTING_FINISH onClick.");
                            CameraSettings settings = CameraSettings.getInstance();
                            Object flag = settings.getExtra2("HdcamInitialSettingsCompleted");
                            boolean flagBoolean = false;
                            // The same Boolean unboxing applies: a stored non-Boolean value throws
                            // ClassCastException, and false or null leave the property alone.
                            if (flag != null && (boolean) flag) {
                                CameraLogger.logTrace("INT362_INIT_SETTING_FINISH SETTING_KEY_INITIAL_SETTINGS_COMPLETED flag down.");
                                settings.putProperty("HdcamInitialSettingsCompleted", flagBoolean);
                            }
                            // Done before InitialSequence starts, so the sequence sees channel 0.
                            // This step is the only difference from the INT107 click handler.
                            settings.setChannel(0);
                            if (activity instanceof SequenceRunner.RunnerProvider) {
                                SequenceRunner runner =
                                        ((SequenceRunner.RunnerProvider)activity).getSequenceRunner();
                                CameraLogger.logTrace("INT362_INIT_SETTING_FINISH InitialSequence start.");
                                runner.run(new InitialSequence((HdcamerasHomeActivity)activity));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Error shown when formatting is not possible during recording or playback.
     */
    private void buildCannotFormatDialog(Activity activity, CustomTitleDialog.TitledDialogBuilder builder) {
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_cannot_format_while_recording_playing);

        if (activity instanceof DialogInterface.OnClickListener) {
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener) activity);
        }
    }

    /**
     * Same title and message as the camera-without-BS branch of
     * buildAccessPointNotRespondingDialog, but chosen directly rather than from currentUser.
     */
    private void buildCameraWithoutBsNotRespondingDialog(AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_connecting);
        builder.setMessage(R.string.hdcameras_camera_without_bs_is_not_responding_message);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Non-cancelable cloud-service notice. OK and Cancel go to the activity.
     */
    private void buildCloudServiceOutDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_cloud_service_out_attention);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Cancelable. A listener host gets OK and Cancel, while any other host still gets an OK with a
     * null listener, which only closes the dialog.
     */
    private void buildCloudStorageRestrictionDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_cloud_download_restriction_storage);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }else{
            builder.setPositiveButton(R.string.hdcameras_ok, null);
        }
    }

    /**
     * Cancelable, with the title shown. It asks about turning on start-recording notification, and
     * both buttons go to the activity.
     */
    private void buildTurnOnRecordNotifyDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        setShowsTitle(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_confirm_turn_on_start_recording);
        if (activity instanceof DialogInterface.OnClickListener) {
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener) activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener) activity);
        }
    }

    /**
     * Notice that overwrite recording cannot be turned off in 24-hour recording.
     */
    private void buildOverwriteRecording24hDialog(Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);

        String content = activity.getString(R.string.hdcameras_notice_overwrite_record_cannot_turnoff_24h);
        builder.setMessage(content);
        if (activity instanceof DialogInterface.OnClickListener) {
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener) activity);
        }
    }

    /**
     * Non-cancelable. The text is the personal-information string, a blank line, then the date
     * from settings.getFormattedDate converted by dateStringToDisplay with true.
     */
    private void buildPrivacyNoticeDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_privacy_notice);
        String content = activity.getString(R.string.hdcameras_personal_information)
                + "\n\n" + CameraSettings.dateStringToDisplay(settings.getFormattedDate(),true);
        builder.setMessage(content);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Cancelable error with the sign-in failure message. OK is always added and does more than
     * close the dialog.
     */
    private void buildCloudServiceOutOtherDevicesDialog(final Activity host, AlertDialog.Builder builder) {
        setCancelable(true);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_cloud_sign_in_failure);
        builder.setPositiveButton(R.string.hdcameras_ok, new DialogInterface.OnClickListener () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host's onClick runs first with the same dialog and which arguments, but only
                // when the host is a listener.
                if (host instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener)host).onClick(dialog,which);
                }
                // Runs after any host handling and even when the host is not a listener, so this
                // OK always returns to the HD camera home.
                ViewManager.getInstance().resetHdcamHome();
            }
        });
    }


    /**
     * Notice that BLE is not supported, under its own title.
     */
    private void buildBleScreenDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_ble_not_supported);
        builder.setMessage(R.string.hdcameras_ble_not_supported_description);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable help built from the general guide, a blank line, the sound detail, then a new
     * line indented with two tabs before the motion detail.
     */
    private void buildSoundDetectionSettingDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        String message = activity.getString(R.string.hdcameras_guide_setting_general);
        message += "\n\n"+ activity.getString(R.string.hdcameras_guide_setting_sound_detail);
        message += "\n\t\t"+ activity.getString(R.string.hdcameras_guide_setting_motion_detect_detail);
        builder.setMessage(message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Same layout of text as the sound help, with the temperature detail in the middle.
     */
    private void buildTemperatureDetectionSettingDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        String message = activity.getString(R.string.hdcameras_guide_setting_general);
        message += "\n\n"+ activity.getString(R.string.hdcameras_guide_setting_temperature_detail);
        message += "\n\t\t"+ activity.getString(R.string.hdcameras_guide_setting_motion_detect_detail);
        builder.setMessage(message);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable temperature compensation notice with its own title.
     */
    private void buildTemperatureCorrectionDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_temperature_compensation_dialog);
        builder.setMessage(R.string.hdcameras_message_temperature_compensation_dialog);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable error that a recording cannot be downloaded.
     */
    private void buildDownloadRecordFailedDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_record_can_not_download);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable notice that privacy mode was released.
     */
    private void buildPrivacyModeReleasedDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_set_privacy_released);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable notice for the preset case of privacy mode release.
     */
    private void buildPresetPrivacyModeReleasedDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_used_privacy_released);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable notice that the download failed because the camera is not at home.
     */
    private void buildDownloadFailedOutsideDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_download_error_camera_is_not_home);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable, with the title shown. OK and Cancel both go to the activity.
     */
    private void buildConfirmDownloadDialog(Activity activity, AlertDialog.Builder builder){
        setCancelable(false);
        setShowsTitle(true);
        builder.setTitle(R.string.hdcameras_title_confirm_download_record);
        builder.setMessage(R.string.hdcameras_content_confirm_download_record);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Cancelable confirmation, with the title shown. OK and Cancel go to the activity.
     */
    private void buildDisableActionCountLogDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(true);
        setShowsTitle(true);
        builder.setTitle(R.string.hdcameras_confirm);
        builder.setMessage(R.string.hdcameras_message_disable_action_count_log);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hdcameras_cancel, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable, with the title shown and outside touches ignored. On HdcamerasHomeActivity,
     * closing it calls setFlagDQ(false).
     */
    private void buildDownloadInterruptedDialog(final Activity host, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(host.getString(R.string.hdcameras_download_record_interrupted));
        setCancelable(false);
        setShowsTitle(true);
        setCanceledOnTouchOutside(false);
        if(host instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)host);
        }
        if (host instanceof HdcamerasHomeActivity) {
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(host != null){
                        // Runs for any kind of dismissal, whether by OK or otherwise, because it
                        // is a dismiss listener.
                        settings.setFlagDQ(false);
                    }
                }
            });
        }
    }

    /**
     * Notice that a preset is in use. On HdcamerasHomeActivity, closing it can release a landscape
     * lock.
     */
    private void buildPresetInUseDialog(final Activity host, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_dialog_preset_in_use);
        if(host instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)host);
        }
        if (host instanceof HdcamerasHomeActivity) {
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(host != null){
                        HdcamerasHomeActivity ha = (HdcamerasHomeActivity) host;
                        if(ha.getHomeFragment() != null && ha.getHomeFragment().isLandscapeLocked()) {
                            // Released only when the home fragment exists and reports the lock.
                            // Unlike buildOtherInUseDialog, no refresh follows.
                            host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancelable, with the title hidden. The Next button only dismisses and is added only for
     * listener hosts.
     */
    private void buildLicenseNoticeDialog(Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_notice_license_message);
        setCancelable(true);
        setShowsTitle(false);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_next, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Error under a generic error title, using the message about not being able to register the
     * action.
     */
    private void buildShutterCloseNoticeDialog(Activity activity, AlertDialog.Builder builder) {
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_notice_cannot_register_action_activity);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Non-cancelable notice that a download failed because the camera is busy.
     */
    private void buildDownloadCameraProcessingDialog(Activity activity, AlertDialog.Builder builder) {
        setCancelable(false);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_download_error_camera_is_processing);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Single-OK notice despite its confirm-style constant name.
     */
    private void buildCameraUpdateInRecording24hDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(R.string.hdcameras_cannot_update_in_mode_24_recording);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Outside touches can close it and the title is shown. Set opens the app's details page in
     * system settings, while Not Set goes to the host.
     */
    private void buildAlwaysLocationPermissionDialog(final Activity host, AlertDialog.Builder builder) {
        setCanceledOnTouchOutside(true);
        setShowsTitle(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(host.getString(R.string.hdcameras_geofence_allow_location_msg1));

        if(host instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_dialog_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Builds an ACTION_APPLICATION_DETAILS_SETTINGS intent whose data is
                    // "package:" followed by the host's package name. Example: a package named a.b
                    // gives "package:a.b".
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + host.getPackageName());
                    intent.setData(uri);
                    host.startActivity(intent);
                }
            });
            // Only the negative click reaches the host. The positive click is handled locally and
            // the host is not told about it.
            builder.setNegativeButton(R.string.hdcameras_dialog_not_set, (DialogInterface.OnClickListener)host);
        }
    }

    /**
     * Outside touches and cancel can close it. OK goes to the activity when it is a listener.
     */
    private void buildLocationServicePermissionDialog(final Activity activity, AlertDialog.Builder builder) {
        setCanceledOnTouchOutside(true);
        setShowsTitle(true);
        builder.setTitle(R.string.hdcameras_notice);
        builder.setMessage(activity.getString(R.string.hdcameras_geofence_turn_on_location_msg1));

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
        // Called after the buttons are set. The order makes no difference because this changes the
        // factory, not the builder.
        setCancelable(true);
    }

    /**
     * Error asking the user to check the network because the access point was not found.
     */
    private void buildAccessPointNotFoundDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcameras_access_point_not_found_please_check_network);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * The title is hidden. FAQ sits in the negative slot next to OK, and both go to the activity.
     */
    private void buildCameraNotFoundDialog(Activity activity, AlertDialog.Builder builder){
        setShowsTitle(false);
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcam18_could_not_find_the_camera);

        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
            builder.setNegativeButton(R.string.hnc800_faq,(DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * The three maximum-registration errors below share wiring and differ only in message.
     */
    private void buildPetCameraMaxDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcamera_setup_failed_pet_max);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Shelf camera maximum-registration error.
     */
    private void buildShelfCameraMaxDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcamera_setup_failed_shelf_max);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

    /**
     * Floor camera maximum-registration error.
     */
    private void buildFloorCameraMaxDialog(Activity activity, AlertDialog.Builder builder){
        builder.setTitle(R.string.hdcameras_error);
        builder.setMessage(R.string.hdcamera_setup_failed_floor_max);
        if(activity instanceof DialogInterface.OnClickListener){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)activity);
        }
    }

}
