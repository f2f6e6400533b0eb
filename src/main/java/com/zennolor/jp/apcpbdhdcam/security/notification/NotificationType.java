/*
 * Defines the fixed catalogue of notification kinds, each tying a numeric code to how it is
 * presented: an id category, two drawable resources, a message string resource, several flags, two
 * NotifyAction targets and a DetectionType. Constants are built through two constructors, and the
 * shorter one fills the alert, action and detection fields with off, NONE or NON defaults, so only
 * six constants set them explicitly. Callers turn an incoming numeric code into a constant with
 * fromCode, which may return null, and then read the public final fields or call hasAlert. Nothing
 * changes after class initialisation.
 */
package com.zennolor.jp.apcpbdhdcam.security.notification;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier.DetectionType;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier.NotifyAction;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier.NotifyIdOffset;

public enum NotificationType {
    /**
     * Six constants use the long constructor: this one, BEFORE_AFTER, the two recording starts,
     * PERSON_DETECT and HDBABY_SOUND_DETECT. Each passes alertEnabled true and alertRepeat false,
     * then a LIVE primary action and a secondary action that depends on the type.
     */
    MOTION_DETECT(
            1000,
            SecurityNotifier.NotifyIdOffset.A,
            R.drawable.ic_motion_detected,
            R.drawable.push_motion_detection,
            true,
            true,
            R.string.hdcameras_motion_detected,
            true,
            false,
            NotifyAction.LIVE,
            NotifyAction.CHANGE_MODE,
            SecurityNotifier.DetectionType.MOTION_DETECTION,
            false),
    /**
     * Matches MOTION_DETECT in every argument except the code and the DetectionType, so both show
     * the same message and icons.
     */
    BEFORE_AFTER(
            1001,
            SecurityNotifier.NotifyIdOffset.A,
            R.drawable.ic_motion_detected,
            R.drawable.push_motion_detection,
            true,
            true,
            R.string.hdcameras_motion_detected,
            true,
            false,
            NotifyAction.LIVE,
            NotifyAction.CHANGE_MODE,
            SecurityNotifier.DetectionType.BEFORE_AFTER,
            false),
    /**
     * The two recording-start entries share category C, icons and actions, and only the code and
     * the message resource tell them apart.
     */
    START_REC_NORMAL(
            1002,
            SecurityNotifier.NotifyIdOffset.C,
            R.drawable.ic_camera,
            R.drawable.etcam_push_recordingstart_small,
            true,
            true,
            R.string.hdcameras_camera_recording,
            true,
            false,
            NotifyAction.LIVE,
            NotifyAction.RECORDING_LIST,
            SecurityNotifier.DetectionType.NON,
            false),
    START_REC_CONFLICT(
            1003,
            SecurityNotifier.NotifyIdOffset.C,
            R.drawable.ic_camera,
            R.drawable.etcam_push_recordingstart_small,
            true,
            true,
            R.string.hdcameras_camera_recording_another_is_stopped,
            true,
            false,
            NotifyAction.LIVE,
            NotifyAction.RECORDING_LIST,
            SecurityNotifier.DetectionType.NON,
            false),
    /**
     * From here on, every constant except PERSON_DETECT and HDBABY_SOUND_DETECT uses the
     * eight-argument constructor. These constants therefore carry no alert, NotifyAction.NONE for
     * both screens and DetectionType.NON.
     */
    CAMERA_REGISTRATION_COMPLETE(
            1004,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            true,
            R.string.hdcameras_camera_registered,
            false),
    MODE_CHANGE(
            1005,
            SecurityNotifier.NotifyIdOffset.D,
            R.drawable.ic_camera,
            R.drawable.etcam_push_modechange_small,
            true,
            false,
            R.string.hdcameras_mode_was_changed,
            false),
    ERROR_RECORDING_NO_SD(
            1006,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_recording_error_no_sd,
            false),
    /**
     * Codes jump from 1006 to 1008 here, and no constant holds 1007, so fromCode(1007) returns
     * null.
     */
    ERROR_RECORDING_SD_FULL(
            1008,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_recording_error_memory_full,
            false),
    ERROR_RECORDING_ACCESS(
            1009,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_recording_error_sd_error,
            false),
    ERROR_RECORDING_OTHER(
            1010,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_recording_error_push_notification,
            false),
    ERROR_CAMERA_LOW_BATTERY(
            1011,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            true,
            R.string.hdcameras_notify_low_battery,
            false),
    /**
     * Code 1012 is likewise unassigned, so 1011 is followed directly by 1013.
     */
    ERROR_CAMERA_OUT_OF_RANGE(
            1013,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            true,
            R.string.hdcameras_out_of_range,
            false),
    ERROR_CAMERA_OUT_OF_BATTERY(
            1014,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            true,
            R.string.hdcameras_out_of_battery,
            false),
    /**
     * First of the three constants built with dismissable true, alongside NOTIFY_CONTROL and
     * ERROR_SD_NEARLY_FULL_OVERWRITE_OFF. Its message resource is also used by that last one and
     * by BEFOR_LIMIT_FILES, so a message id does not identify a single type.
     */
    ERROR_SD_NEARLY_FULL__OVERWRITE_ON(
            1015,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_sd_is_nearly_full,
            true),
    ERROR_SD_ACCESS(
            1016,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_sd_error,
            false),
    BASE_FW_UPDATE_SUCCESS(
            1017,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_update_successful_ap,
            false),
    BASE_FW_UPDATE_FAIL(
            1018,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_update_failed_ap,
            false),
    CAMERA_FW_UPDATE_SUCCESS(
            1019,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            true,
            R.string.hdcameras_update_successful_camera,
            false),
    CAMERA_ERROR_FW_UPDATE(
            1020,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            true,
            R.string.hdcameras_update_failed_camera,
            false),
    /**
     * Dismissable like the two SD nearly-full entries, although every other argument matches the
     * plain category E error entries.
     */
    NOTIFY_CONTROL(
            1021,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_monthly_limit_reached,
            true),
    ERROR_CAMERA_TEMPERATURE_ABNORMALITY(
            1022,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            true,
            R.string.hdcameras_camera_operation_may_stop,
            false),
    ERROR_SD_NEARLY_FULL_OVERWRITE_OFF(
            1023,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            true,
            false,
            R.string.hdcameras_sd_is_nearly_full,
            true),
    /**
     * From this code through FAN_ERROR (1039), every constant passes statusEnabled false. The
     * entries from 1000 to 1023 and the final HDBABY_SOUND_DETECT pass true.
     */
    CAM_SOUND_DEETCT(
            1024,
            SecurityNotifier.NotifyIdOffset.K,
            R.drawable.ic_sound_detected,
            R.drawable.push_sound_detect,
            false,
            true,
            R.string.hdcameras_push_sound_detected,
            false),
    TEMPERATURE_DETECT(
            1025,
            SecurityNotifier.NotifyIdOffset.K,
            R.drawable.ic_temp,
            R.drawable.push_temp_detect,
            false,
            true,
            R.string.hdcameras_push_temperature_detect,
            false),
    SHUTTER_OPEN(
            1026,
            SecurityNotifier.NotifyIdOffset.L,
            R.drawable.ic_privacy,
            R.drawable.push_shutter_open,
            false,
            true,
            R.string.hdcameras_push_privacy_mode_deactivate,
            false),
    SHUTTER_CLOSE(
            1027,
            SecurityNotifier.NotifyIdOffset.L,
            R.drawable.ic_privacy_detected,
            R.drawable.push_shutter,
            false,
            true,
            R.string.hdcameras_push_privacy_mode_activate,
            false),
    CAMERA_ERROR_BATTERY(
            1028,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_push_low_battery,
            false),
    /**
     * Shares its message resource with ERROR_RECORDING_SD_FULL (1008) but differs from it in
     * statusEnabled and playSound.
     */
    ERROR_RECORDING_LIMIT_FILES(
            1029,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_recording_error_memory_full,
            false),
    BEFOR_LIMIT_FILES(
            1030,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_sd_is_nearly_full,
            false),
    ERROR_RECORDING_SHUTTER_CLOSE(
            1031,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_push_recording_error_privacy_mode,
            false),
    ERROR_RECORDING_DIGA_TRANSFER(
            1032,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_push_diga_capacity_shortage,
            false),
    FW_UPDATE_SUCCESS(
            1033,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_push_update_succcessful,
            false),
    FW_UPDATE_FAIL(
            1034,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_push_update_failed,
            false),
    CAMERA_ABNORMAL_TEMPERRATURE_LIGHTING(
            1035,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_push_abnormal_lighting,
            false),
    CAMERA_CHANGED_BATTERY(
            1036,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_push_changed_battery_driven,
            false),
    CAMERA_CHANGED_POWER_SUPPLY(
            1037,
            SecurityNotifier.NotifyIdOffset.E,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_push_changed_power_supply_driven,
            false),
    /**
     * The only constant in category B. It still reports DetectionType.MOTION_DETECTION, the same
     * as MOTION_DETECT, so only the code or the category separates it from that entry.
     */
    PERSON_DETECT(
            1038,
            SecurityNotifier.NotifyIdOffset.B,
            R.drawable.ic_person_detected,
            R.drawable.push_person_detection,
            false,
            true,
            R.string.hdcameras_person_detected,
            true,
            false,
            NotifyAction.LIVE,
            NotifyAction.CHANGE_MODE,
            SecurityNotifier.DetectionType.MOTION_DETECTION,
            false),
    /**
     * The only constant in category N.
     */
    FAN_ERROR(
            1039,
            SecurityNotifier.NotifyIdOffset.N,
            R.drawable.ic_other_o,
            R.drawable.etcam_push_other_small,
            false,
            true,
            R.string.hdcameras_fan_error,
            false),
    /**
     * Reuses the sound-detect icons and message of CAM_SOUND_DEETCT. Unlike that entry, it has
     * statusEnabled true, an alert and LULLABY_SETTING as its secondary action. The semicolon
     * after it ends the constant list.
     */
    HDBABY_SOUND_DETECT(
            1040,
            SecurityNotifier.NotifyIdOffset.K,
            R.drawable.ic_sound_detected,
            R.drawable.push_sound_detect,
            true,
            true,
            R.string.hdcameras_push_sound_detected,
            true,
            false,
            NotifyAction.LIVE,
            NotifyAction.LULLABY_SETTING,
            SecurityNotifier.DetectionType.SOUND_DETECTION,
            false);

    /**
     * Numeric key matched by fromCode. Every constant's value is distinct, so a match identifies
     * at most one constant.
     */
    public final int code;
    /**
     * Grouping value from SecurityNotifier, shared by several constants per offset; for example, E
     * covers most error and firmware entries.
     */
    public final NotifyIdOffset category;
    /**
     * Drawable and string ids are plain ints from the generated R class, and nothing here checks
     * them.
     */
    public final int iconResId;
    public final int pushIconResId;
    /**
     * Flags set per constant. Their effect is decided by the code that reads them, not here.
     */
    public final boolean statusEnabled;
    public final boolean playSound;
    public final int messageResId;
    /**
     * hasAlert combines both alert fields, and in the shown constants alertRepeat is always false.
     */
    public final boolean alertEnabled;
    public final boolean alertRepeat;
    /**
     * NONE for every constant built by the short constructor.
     */
    public final NotifyAction primaryScreen;
    public final NotifyAction secondaryScreen;
    public final DetectionType detectionType;
    /**
     * True for exactly three constants.
     */
    public final boolean dismissable;

    /**
     * Short form used by most constants. It forwards to the full constructor with alertEnabled and
     * alertRepeat false, both screens NotifyAction.NONE and DetectionType.NON, and keeps
     * dismissable as given.
     */
    NotificationType(int code, NotifyIdOffset category, int iconResId, int pushIconResId,
            boolean statusEnabled, boolean playSound, int messageResId, boolean dismissable) {
        this(code, category, iconResId, pushIconResId, statusEnabled,
                playSound, messageResId, false, false,
                NotifyAction.NONE, NotifyAction.NONE,
                DetectionType.NON, dismissable);
    }

    /**
     * Full form. It assigns each argument to its field unchanged, with no validation, so null
     * actions or a repeated code would be accepted.
     */
    NotificationType(int code, NotifyIdOffset category, int iconResId, int pushIconResId,
            boolean statusEnabled, boolean playSound, int messageResId,
            boolean alertEnabled, boolean alertRepeat, NotifyAction primaryScreen,
            NotifyAction secondaryScreen, DetectionType detectionType,
            boolean dismissable) {
        this.code = code;
        this.category = category;
        this.iconResId = iconResId;
        this.pushIconResId = pushIconResId;
        this.statusEnabled = statusEnabled;
        this.playSound = playSound;
        this.messageResId = messageResId;
        this.alertEnabled = alertEnabled;
        this.alertRepeat = alertRepeat;
        this.primaryScreen = primaryScreen;
        this.secondaryScreen = secondaryScreen;
        this.detectionType = detectionType;
        this.dismissable = dismissable;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals the
     * argument, so a lookup costs up to one pass over the thirty-nine entries. For example,
     * fromCode(1005) returns MODE_CHANGE, while fromCode(1007), or any value outside 1000 to 1040,
     * finds nothing.
     */
    public static NotificationType fromCode(int code) {
        // values() returns a fresh copy of the constant array on each call, so every lookup
        // allocates one.
        for (NotificationType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // Reached only when no constant matches. The miss is traced and null is returned, so
        // callers must check for null before reading fields.
        CameraLogger.logTrace("Invalid case.");
        return null;
    }

    /**
     * True when either alert flag is set. With the shown constants this equals alertEnabled: true
     * for the six long-form entries and false for the rest.
     */
    public boolean hasAlert() {
        return alertEnabled || alertRepeat;
    }
}
