/*
 * Builds and shows the app's camera, sensor and hub alerts. getMessage and getIconResource turn a
 * device type and event code into text and an icon; sendNotification posts a system notification
 * under an id from getNotificationId; showToast shows an in-app banner only when isUserPresent
 * finds the app in front on a lit, unlocked screen. handleStateChange keeps a five-second window
 * per category and state, so a repeat inside that window can be reported as a duplicate. The push
 * registration id is cached in registrationId and kept in step with the settings database through
 * refreshRegistrationId, saveRegistrationId and hasRegistrationId, while per-device event records
 * go to the device action table. One shared instance comes from getInstance, and its constructor
 * builds the lookup tables behind getCategory, getPriority, getFlag and the icon choice.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.notification;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.hnc800.security.database.SecurityDeviceActionInfoUtility;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.CameraStatusInfo;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * The static initializer creates this object. The constructor's write of null to this field
     * runs before the initializer's assignment completes, so after class loading the field holds
     * the new object.
     */
    private static NotificationHelper instance = new NotificationHelper();
    /**
     * Keyed by base id; cancelNotifications deletes a base's entry and cancelAll clears every
     * entry.
     */
    private static SparseIntArray notificationCodes = new SparseIntArray();
    /**
     * Static, but filled by the constructor, so it is ready only once the singleton exists; it
     * maps short icon names to drawable ids.
     */
    private static HashMap<String, Integer> notifyIconMap;

    /**
     * Maps an event code to a NotificationManager importance and is read by getCategory. A code
     * that is not listed reads as 0, which equals IMPORTANCE_NONE, so a missing code cannot be
     * told apart from one mapped to NONE.
     */
    private SparseIntArray alertTypes;
    /**
     * Same scheme as alertTypes with its own set of codes, read by getPriority.
     */
    private SparseIntArray priorities;
    /**
     * Third code-to-importance table, read by getFlag; unlisted codes also read as 0.
     */
    private SparseIntArray flags;
    /**
     * In-memory copy of the push registration id; it stays null until refreshRegistrationId finds
     * a non-empty value in the settings database.
     */
    private String registrationId;

    /**
     * Bound to the main looper so that showToast can show its toast on the UI thread, whatever
     * thread calls it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The key is a category plus a state from handleStateChange. An entry lives for five seconds
     * after its last refresh and is then removed by the ScheduledRemoval task of its timer.
     */
    private Map<String, Timer> pendingTimers = new HashMap<>();

    public static NotificationHelper getInstance() {
        if (instance == null)
            instance = new NotificationHelper();
        return instance;
    }

    private NotificationHelper() {
        instance = null;
        alertTypes = new SparseIntArray();
        // SparseIntArray.append expects rising keys. Out-of-order entries, such as 10 before 7 or
        // -4 after 9, fall back to a sorted insert, so lookups do not depend on the order written
        // here.
        alertTypes.append(-3, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(-2, NotificationManager.IMPORTANCE_LOW);
        alertTypes.append(-1, NotificationManager.IMPORTANCE_MIN);
        alertTypes.append(1, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(2, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(3, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(4, NotificationManager.IMPORTANCE_HIGH);
        alertTypes.append(5, NotificationManager.IMPORTANCE_HIGH);
        alertTypes.append(6, NotificationManager.IMPORTANCE_NONE);
        alertTypes.append(10, NotificationManager.IMPORTANCE_HIGH);
        alertTypes.append(11, NotificationManager.IMPORTANCE_HIGH);
        alertTypes.append(7, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(8, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(9, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(-4, NotificationManager.IMPORTANCE_MIN);
        alertTypes.append(-7, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(10003, NotificationManager.IMPORTANCE_HIGH);
        alertTypes.append(10002, NotificationManager.IMPORTANCE_HIGH);
        alertTypes.append(10004, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(10005, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(10006, NotificationManager.IMPORTANCE_DEFAULT);
        alertTypes.append(10008, NotificationManager.IMPORTANCE_DEFAULT);

        priorities = new SparseIntArray();
        priorities.append(-3, NotificationManager.IMPORTANCE_DEFAULT);
        priorities.append(-2, NotificationManager.IMPORTANCE_LOW);
        priorities.append(-1, NotificationManager.IMPORTANCE_MIN);
        priorities.append(3, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(4, NotificationManager.IMPORTANCE_NONE);
        priorities.append(1, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(2, NotificationManager.IMPORTANCE_NONE);
        priorities.append(5, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(6, NotificationManager.IMPORTANCE_NONE);
        priorities.append(7, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(8, NotificationManager.IMPORTANCE_NONE);
        priorities.append(9, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(10, NotificationManager.IMPORTANCE_NONE);
        priorities.append(11, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(12, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(13, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(14, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(16, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(17, NotificationManager.IMPORTANCE_NONE);
        priorities.append(18, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(19, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(20, NotificationManager.IMPORTANCE_NONE);
        priorities.append(21, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(22, NotificationManager.IMPORTANCE_NONE);
        priorities.append(23, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(24, NotificationManager.IMPORTANCE_NONE);
        priorities.append(25, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(26, NotificationManager.IMPORTANCE_NONE);
        priorities.append(1000, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(1001, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(29, NotificationManager.IMPORTANCE_HIGH);
        priorities.append(30, NotificationManager.IMPORTANCE_NONE);

        flags = new SparseIntArray();
        flags.append(-1, NotificationManager.IMPORTANCE_MIN);
        flags.append(1, NotificationManager.IMPORTANCE_DEFAULT);
        flags.append(2, NotificationManager.IMPORTANCE_LOW);
        flags.append(-3, NotificationManager.IMPORTANCE_HIGH);
        flags.append(-7, NotificationManager.IMPORTANCE_HIGH);
        flags.append(-8, NotificationManager.IMPORTANCE_LOW);
        flags.append(-9, NotificationManager.IMPORTANCE_DEFAULT);
        flags.append(-10, NotificationManager.IMPORTANCE_DEFAULT);

        notifyIconMap = new HashMap<>();
        notifyIconMap.put("error", R.drawable.notify_error);
        notifyIconMap.put("sensor", R.drawable.notify_sensor);
        notifyIconMap.put("temp", R.drawable.notify_temp);
        notifyIconMap.put("hdcam_notify_hdcam_alert_darkblue", R.drawable.notify_hdcam_alert_darkblue);
        notifyIconMap.put("hdcam_notify_hdcam_non_darkblue", R.drawable.notify_hdcam_non_darkblue);
    }

    /**
     * Returns the importance for the event code, or 0 when alertTypes has no entry for it.
     */
    public int getCategory(int type) {
        return alertTypes.get(type);
    }

    /**
     * Lookup in priorities: for example, 3 gives IMPORTANCE_HIGH, 4 gives IMPORTANCE_NONE, and 15,
     * which is not listed, gives 0.
     */
    public int getPriority(int type) {
        return priorities.get(type);
    }

    public int getFlag(int type) {
        return flags.get(type);
    }
    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Folds the two names of each camera icon pair onto one drawable.
     * 'hdcam_notify_hdcam_darkblue' yields the same id as 'hdcam_notify_hdcam_non_darkblue', and
     * 'hdcam_notify_hdcam_alert' the same id as the alert icon. Any other name returns -1, which
     * is not a drawable id. iconName must not be null.
     */
    private int iconResourceFor(boolean isM, String iconName) {
        int iconId = -1;
        if (iconName.equals("hdcam_notify_hdcam_non_darkblue")
                || iconName.equals("hdcam_notify_hdcam_darkblue")) {
            iconId = notifyIconMap.get("hdcam_notify_hdcam_non_darkblue");
        } else if (iconName.equals("hdcam_notify_hdcam_alert_darkblue")
                || iconName.equals("hdcam_notify_hdcam_alert")) {
            iconId = notifyIconMap.get("hdcam_notify_hdcam_alert_darkblue");
        }
        return iconId;
    }

    /**
     * Returns true whenever the database holds a non-empty id, or the cached id is set and differs
     * from the stored one. In the second case every row's set_registration_id flag is reset to 0,
     * and the cache keeps its old value. Examples: cache 'A' and stored 'B' give a reset and true;
     * cache 'A' and stored 'A' take the second branch and also return true; a null cache with an
     * empty stored id returns false.
     */
    public boolean refreshRegistrationId(Context context) {
        boolean isChanged = false;
        HdCameraManager hdCameraMgr = HdCameraManager.getInstance();
        String tempId = SecuritySettingUtility.getStringOrDefault(context.getContentResolver(), "registration_id", "");
        if (registrationId != null && !registrationId.isEmpty()
                && !registrationId.equals(tempId)) {
            // regId changed
            SecurityExtDeviceInfoUtility.setIntForAllRows(context.getContentResolver(), "set_registration_id", 0);
            isChanged = true;
        } else if (!tempId.isEmpty()) {
            registrationId = tempId;
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Writes the cached id to the settings database, then records the outcome. isSuccess 0 clears
     * set_registration_id on every row. Any other value is stored on the current camera's row only
     * when hdCamId is 2; other hdCamId values leave the rows alone. Nothing is written when the
     * cache is null or empty.
     */
    public void saveRegistrationId(Context context, int isSuccess, int hdCamId) {
        if (registrationId != null && !registrationId.isEmpty()) {
            boolean resultId = SecuritySettingUtility.setString(context.getContentResolver(), "registration_id", registrationId);
            CameraLogger.logInfo("Save the REGISTRATION_ID -> " + resultId);

            boolean resultStatus = false;
            if (isSuccess == 0) {
                resultStatus = SecurityExtDeviceInfoUtility.setIntForAllRows(context.getContentResolver(), "set_registration_id", 0);
            } else {
                HdCameraManager hdCameraMgr = HdCameraManager.getInstance();
                if (hdCamId == 2) {
                    resultStatus = SecurityExtDeviceInfoUtility.setIntColumnByNumber(
                            context.getContentResolver(),
                            hdCameraMgr.getHdcamNumber(),
                            "set_registration_id",
                            isSuccess);
                }
            }
            CameraLogger.logInfo("Save the SET_REGISTRATION_ID -> " + resultId);
            CameraLogger.logTrace("Save the SET_REGISTRATION_ID(HDCAM) -> " + resultStatus);
        } else {
            CameraLogger.logErrorTrace("Regid is " + registrationId);
        }
    }

    /**
     * The log masks the id as *** so that traces show only whether it is empty.
     */
    public String getRegistrationIdFromDb(Context context) {
        String id = SecuritySettingUtility.getStringOrDefault(context.getContentResolver(), "registration_id", "");
        CameraLogger.logTrace("getResistrationIdByDB : " + (id.isEmpty() ? "" : "***"));
        return id;
    }

    /**
     * Looks the record up by event type and device number, the same pair that saveNotifyRecord
     * writes under.
     */
    public DeviceActionInfoEntry getNotifyRecord(Context context, int type, String number) {
        return SecurityDeviceActionInfoUtility.getSecurityDeviceActionInfo(context.getContentResolver(), type, number);
    }

    /**
     * Overwrites the record for (type, number) with the event's code, device number and time.
     * multipleNotify is reset to 0 and checkFlag stores checked as 1 or 0; info must not be null.
     */
    public void saveNotifyRecord(Context context, int type, String number, CameraStatusInfo info, boolean checked) {
        DeviceActionInfoEntry record = new DeviceActionInfoEntry();
        record.baseNumber = type;
        record.key = number;
        record.state = info.getCode();
        record.deviceNo = info.getNumber();
        record.multipleNotify = 0;
        record.time = info.getTime();
        record.checkFlag = checked ? 1 : 0;
        SecurityDeviceActionInfoUtility.setBaseInfo(context.getContentResolver(), record.baseNumber, record.key, record);
    }

    /**
     * Starts from the normal camera icon, which every device type other than 'camera' keeps. For
     * 'camera' the code picks the icon: for example, 10002 gives the temperature drawable and
     * 10015 the error drawable. An unlisted code such as 10016 is logged and keeps the normal
     * icon.
     */
    public int getIconResource(String deviceType, int type, boolean isM) {
        int iconId = iconResourceFor(isM, "hdcam_notify_hdcam_non_darkblue");
        if (deviceType.equals("camera")) {
            switch (type) {
                // Show notification icons
                case 10001:
                case 10004:
                case 10005:
                case 10006:
                    iconId = iconResourceFor(isM, "hdcam_notify_hdcam_alert_darkblue");
                    break;

                // Show error icons
                case 19999:
                case 10007:
                case 10008:
                case 10009:
                case 10012:
                case 10013:
                case 10015:
                    iconId = notifyIconMap.get("error");
                    break;

                // Show sensor icons
                case 10002:
                    iconId = notifyIconMap.get("temp");
                    break;
                case 10003:
                    iconId = notifyIconMap.get("sensor");
                    break;

                // Show normal icons
                case 10010:
                case 10011:
                case 10014:
                    iconId = iconResourceFor(isM, "hdcam_notify_hdcam_non_darkblue");
                    break;

                // Other
                default:
                    CameraLogger.logErrorTrace("Invalid case.");
                    break;
            }
        }
        return iconId;
    }
    /**
     * Prefixes text with the log-record name for type, joined by ' : '. As an icon label, text of
     * 11 or more characters is returned bare, and a name longer than 10 characters is cut to its
     * first 7 characters plus '...'. Example: the name 'Living room camera' with the text 'Front
     * door' gives 'Living ... : Front door'. Type 31 and an empty name add no prefix, and null
     * text gives an empty string.
     */
    private String formatMessage(int type, String text, boolean isIconLabel) {
        if (text == null)
            return "";

        String header = "";
        if (!isIconLabel || text.length() < 11) {
            // type 31 is shown without a label prefix
            if (type != 31) {
                header = HdCameraManager.getInstance().getLogRecord(type);
            }
            if (isIconLabel) {
                if (header.length() > 10)
                    header = header.substring(0, 7) + "...";
            }
            if (header.length() > 0) {
                header += " : ";
            }
        }
        return header + text;
    }

    /**
     * Maps a device type and an event code to a localized string; unknown device types give an
     * empty string. The same code can mean different things for different types: 11 is a firmware
     * failure for 'other' but an HD temperature alert for 'camera'.
     */
    public String getMessage(String deviceType, int type) {
        if (deviceType.equals("plug")) {
            switch (type) {
                case -1:
                    return MyApplication.getInstance().getString(R.string.out_of_range);
                case 1:
                    return MyApplication.getInstance().getString(R.string.power_failure_alert);
                case 2:
                    return MyApplication.getInstance().getString(R.string.failed_to_set);
                case 0:
                default:
                    return "";
            }
        } else if (deviceType.equals("other")) {
            switch (type) {
                case 1:
                    return MyApplication.getInstance().getString(R.string.other_user_accessing);
                case 2:
                    return MyApplication.getInstance().getString(R.string.notify_hub_busy);
                case 30:
                    return MyApplication.getInstance().getString(R.string.hub_recovered_from_power_failure);
                case 20:
                    return MyApplication.getInstance().getString(R.string.arm_mode_was_changed);
                case 50:
                    return MyApplication.getInstance().getString(R.string.setting_device_registered);
                case 51:
                    return MyApplication.getInstance().getString(R.string.registration_error);
                case 60:
                    return MyApplication.getInstance().getString(R.string.sd_memory_alert);
                case 11:
                    return MyApplication.getInstance().getString(R.string.firmware_update_failed);
                case 40:
                    return MyApplication.getInstance().getString(R.string.notification_limit);
                default:
                    return "";
            }
        } else if (deviceType.equals("camera")) {
            switch (type) {
                case 11:
                    return MyApplication.getInstance().getString(R.string.hdcam_temperature_alert_hd);
                case 10:
                    return MyApplication.getInstance().getString(R.string.hdcam_sound_detection_alert);
                case 5:
                    return MyApplication.getInstance().getString(R.string.temperature_alert);
                case 4:
                    return MyApplication.getInstance().getString(R.string.sound_detection_alert_indoor);
                case 1:
                case 2:
                case 3:
                case 7:
                case 8:
                case 9:
                case 10004:
                case 10005:
                case 10006:
                    return MyApplication.getInstance().getString(R.string.setting_camera_record);
                case 6:
                    return MyApplication.getInstance().getString(R.string.cold_alert);
                case -7:
                case -3:
                case 10008:
                    return MyApplication.getInstance().getString(R.string.camera_record_failure);
                case -2:
                case 19999:
                    return MyApplication.getInstance().getString(R.string.device_defect);
                case -4:
                case -1:
                    return MyApplication.getInstance().getString(R.string.out_of_range);
                case 10001:
                    return MyApplication.getInstance().getString(R.string.hdcam_motion_detection);
                case 10003:
                    return MyApplication.getInstance().getString(R.string.hdcam_notify_sound);
                case 10002:
                    return MyApplication.getInstance().getString(R.string.hdcam_notify_temp);
                case 10011:
                    return MyApplication.getInstance().getString(R.string.hdcam_notify_shutter_close);
                case 10015:
                    return MyApplication.getInstance().getString(R.string.hdcam_notify_sd_error);
                case 10007:
                    return MyApplication.getInstance().getString(R.string.hdcam_notify_no_sd);
                case 10009:
                    return MyApplication.getInstance().getString(R.string.hdcam_failed_to_read);
                case 10010:
                    return MyApplication.getInstance().getString(R.string.hdcam_notify_shutter_open);
                case 10013:
                    return MyApplication.getInstance().getString(R.string.sd_memory_alert);
                case 10012:
                    return MyApplication.getInstance().getString(R.string.firmware_update_failed);
                case 10014:
                    return MyApplication.getInstance().getString(R.string.hdcam_update_success);
                default:
                    return "";
            }
        } else if (deviceType.equals("sensor")) {
            switch (type) {
                case -3:
                    return MyApplication.getInstance().getString(R.string.device_defect);
                case -2:
                    return MyApplication.getInstance().getString(R.string.low_battery);
                case -1:
                    return MyApplication.getInstance().getString(R.string.out_of_range);
                case 0:
                    return "";
                case 1:
                    return MyApplication.getInstance().getString(R.string.window_sensor_alert);
                case 3:
                    return MyApplication.getInstance().getString(R.string.door_sensor_alert);
                case 5:
                    return MyApplication.getInstance().getString(R.string.motion_sensor_alert);
                case 7:
                    return MyApplication.getInstance().getString(R.string.camera_motion_sensor_alert);
                case 9:
                    return MyApplication.getInstance().getString(R.string.glass_break_sensor_alert);
                case 11:
                    return MyApplication.getInstance().getString(R.string.water_leak_sensor_alert);
                case 12:
                    return MyApplication.getInstance().getString(R.string.battery_box_power_outage);
                case 13:
                    return MyApplication.getInstance().getString(R.string.battery_box_power_recovery);
                case 14:
                    return MyApplication.getInstance().getString(R.string.alert_call);
                case 16:
                case 21:
                    return MyApplication.getInstance().getString(R.string.garage_sensor_alert);
                case 18:
                    return MyApplication.getInstance().getString(R.string.garage_sensor_standby_alert);
                case 19:
                    return MyApplication.getInstance().getString(R.string.motion_light_sensor_alert);
                case 23:
                    return MyApplication.getInstance().getString(R.string.dimmer_switch_sensor_alert);
                case 25:
                    return MyApplication.getInstance().getString(R.string.on_off_switch_sensor_alert);
                case 29:
                    return MyApplication.getInstance().getString(R.string.hdcam_notify_motion_sensor_alert);
                case 35:
                    return MyApplication.getInstance().getString(R.string.dimmer_auto_change);
                case 1000:
                    // Family care texts go through HdCameraManager's resource mapping instead of
                    // using the resource id directly.
                    return MyApplication.getInstance().getString(
                            HdCameraManager.getInstance().getStringResId(R.string.family_care_notify_detected));
                case 1001:
                    return MyApplication.getInstance().getString(
                            HdCameraManager.getInstance().getStringResId(R.string.family_care_notify_undetected));
                default:
                    // Any sensor code not listed above, such as 2 or 4, lands here and yields the
                    // entry-delay text rather than an empty string.
                    return MyApplication.getInstance().getString(R.string.entry_delay_start);
            }
        }
        return "";
    }

    /**
     * True if either the cached id or the stored id is non-empty. Unlike refreshRegistrationId, it
     * does not copy the stored id into the cache.
     */
    public boolean hasRegistrationId(Context context) {
        // falls back to the id stored in the database
        if ((registrationId == null || registrationId.isEmpty())
                && getRegistrationIdFromDb(context).isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public static Uri getSoundUri(Context context) {
        return SecurityNotifier.getSoundUri(context);
    }

    /**
     * Posts one notification on channel NOTIFICATION_PUSH_CHANNEL3 with vibration, lights and the
     * app's sound. From API 24 on, applyStyle replaces the app-name title set here with the event
     * label. deviceData must not be null: its base id selects the base info, and it travels as the
     * NotifyData extra of the broadcast fired on tap. Posting again with the same notificationId
     * replaces the earlier notification.
     */
    public void sendNotification(
            Context context,
            int notificationId,
            int resource,
            String msg,
            String title,
            String action,
            CameraStatusInfo deviceData) {
        CameraLogger.logTrace("[sendNotification] mNotificationId : " + notificationId + ", mNotifyMsg : " + msg);
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context, "NOTIFICATION_PUSH_CHANNEL3")
                .setSmallIcon(resource)
                .setContentTitle(MyApplication.getInstance().getString(R.string.app_name))
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setTicker(title)
                .setAutoCancel(true);
        Uri sound = getSoundUri(context);
        mBuilder.setSound(sound, AudioManager.STREAM_NOTIFICATION);

        ModelInterface model = ModelInterface.getInstance();
        int nType = model.getBaseInfoCount(true);

        BaseInfo baseInfo = model.getBaseInfo(deviceData.getBaseId());
        applyStyle(mBuilder, deviceData, msg, nType, baseInfo);

        Intent intent = new Intent(action);
        intent.putExtra("NotifyData", deviceData);
        // Request code 0 with FLAG_UPDATE_CURRENT means that all taps for the same action share
        // one PendingIntent, whose NotifyData extra is overwritten by the latest call.
        mBuilder.setContentIntent(
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Where the label goes depends on the platform: before API 24 it is bracketed in front of the
     * message, and from 24 on it becomes the title. Example: the label 'Hall : Door' with msg
     * 'Opened' gives the text '[Hall : Door] Opened' on older systems, or the title 'Hall : Door'
     * with the text ' Opened' on newer ones. A null msg leaves only the label.
     */
    private void applyStyle(NotificationCompat.Builder builder, CameraStatusInfo info, String msg,
            int baseInfoCount, BaseInfo baseInfo) {
        String label = formatMessage(info.getLocation(), info.getText(), true);
        String body;
        if (msg == null) {
            body = "";
        } else {
            body = " " + msg;
        }
        NotificationCompat.BigTextStyle style;
        if (Build.VERSION.SDK_INT < 24) {
            String header = "[" + label + "]";
            builder.setContentText(header + body);
            style = new NotificationCompat.BigTextStyle().bigText(header + body);
        } else {
            builder.setContentTitle(label);
            builder.setContentText(body);
            style = new NotificationCompat.BigTextStyle().bigText(body);
        }
        builder.setStyle(style);
    }

    /**
     * Shows a full-width toast at the top only when isUserPresent holds. With info, the main line
     * shows the formatted location label and text moves to the text_name line; without info, text
     * stays in the main line. The view is inflated on the caller's thread, then a new thread posts
     * the show to mainHandler, so the Toast is always created on the main looper.
     */
    @SuppressLint("InflateParams")
    public void showToast(final Context context, int id, String text, CameraStatusInfo info) {
        if(!isUserPresent(info))
            return;
        final LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        final View view = inflater.inflate(R.layout.hnc800_notify_toast_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageResource(id);

        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(text);

        TextView hubNameView = (TextView) view.findViewById(R.id.hub_name);
        if (info != null) {
            textView.setText(formatMessage(info.getLocation(), info.getText(), true));

            TextView textNameView = (TextView) view.findViewById(R.id.text_name);
            textNameView.setText(text);
            textNameView.setVisibility(View.VISIBLE);
        }
        hubNameView.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
                        toast.setView(view);
                        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                });
            }
        }).start();
    }

    /**
     * From API 21 on, this asks HdCameraManager. On older systems it compares the package of the
     * top running task with the app's own package, and a null task list counts as background.
     */
    public boolean isAppInForeground() {
        boolean isForeGround = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            isForeGround = HdCameraManager.getInstance().isAppInForeground();

        } else {
            final ActivityManager activityManager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null) {
                for(ActivityManager.RunningTaskInfo task : tasks) {
                    if (task.topActivity.getPackageName().equals(MyApplication.getInstance().getPackageName())) {
                        isForeGround = true;
                        break;
                    }
                }
            }
        }

        return isForeGround;
    }

    /**
     * True for the camera codes that getMessage maps to the recording text: 1 to 3, 7 to 9 and
     * 10004 to 10006.
     */
    public boolean isAlertType(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10004:
            case 10005:
            case 10006:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the id as the base id times 10000 plus a slot for each code group: 700 for 10001, 800
     * for 10002 and 10003, 900 for the shutter, update and SD codes, and 600 for every other code.
     * Example: baseId 3 with code 10002 gives 30800.
     */
    public int getNotificationId(String type, int code, int baseId) {
        int notificationCode = 600;
        switch (code) {
            case 10001:
                notificationCode = 700;
                break;
            case 10002:
            case 10003:
                notificationCode = 800;
                break;
            case 10004:
            case 10005:
            case 10006:
            case 10010:
            case 10011:
            case 10012:
            case 10013:
            case 10014:
            case 10015:
                notificationCode = 900;
                break;
        }

        // cancelNotifications cancels exactly these four slots, so any new slot must be added
        // there too.
        return (10000 * baseId) + notificationCode;
    }

    /**
     * Marks the (type, number) record as checked and resets its multiple-notify value, the two
     * columns that saveNotifyRecord also sets.
     */
    public void clearCheckFlags(Context context, int type, String number) {
        SecurityDeviceActionInfoUtility.setInt(context.getContentResolver(), type, number, "check_flag", 1);
        SecurityDeviceActionInfoUtility.setInt(context.getContentResolver(), type, number, "MULTIPLE_NOTIFY", 0);
    }

    /**
     * Cancels all four slots that getNotificationId can produce for this base, which removes the
     * base's notifications whatever their code.
     */
    public static void cancelNotifications(Context context, int baseId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel((baseId * 10000) + 600);
        notificationManager.cancel((baseId * 10000) + 700);
        notificationManager.cancel((baseId * 10000) + 800);
        notificationManager.cancel((baseId * 10000) + 900);

        notificationCodes.delete(baseId);
    }

    /**
     * Walks base ids 1 to 35 and cancels through the application context rather than the context
     * passed in.
     */
    public static void cancelAll(Context context) {
        notificationCodes.clear();
        for (int i = 1; i < 36; i++) {
            cancelNotifications(MyApplication.getInstance(), i);
        }
    }

    /**
     * Timer task that removes its key when it fires, which ends the five-second duplicate window
     * in handleStateChange.
     */
    class ScheduledRemoval extends TimerTask {
        public String key;

        @Override
        public void run() {
            pendingTimers.remove(key);
        }
    }

    /**
     * Each call starts a new Timer, whose own thread runs the removal after 5000 ms. A timer
     * already stored under the key is replaced in the map without being cancelled here, so callers
     * cancel it first, as handleStateChange does.
     */
    public void scheduleRemoval(String key) {
        ScheduledRemoval removal = new ScheduledRemoval();
        removal.key = key;
        Timer t = new Timer();
        t.schedule(removal, 5000L);

        pendingTimers.put(key, t);
    }

    /**
     * Reports whether this state change repeats one seen in the last five seconds. The categories
     * baseUnit, aps, device and hub are never checked and return false. For any other category the
     * key is the category name plus body[category].state, so 'door' and '1' give 'door1'. A call
     * inside the window returns true and restarts the window; a call outside it returns false and
     * opens a new window. Missing JSON fields are printed and give false.
     */
    public boolean handleStateChange(String category, JSONObject body) {
        try {
            JSONObject element;
            String valid[] = { "baseUnit", "aps", "device" };
            boolean isCheckTarget = false;
            for (String item : valid) {
                if (category.equals(item)) {
                    isCheckTarget = true;
                    break;
                }
            }

            if (!isCheckTarget) {
                if (category.equals("hub")) {
                    return false;
                }
                element = body.getJSONObject(category);
                String state = element.getString("state");

                String entry = category + state;

                // Cancelling the old timer keeps its pending removal from deleting the new entry
                // early.
                if (pendingTimers.containsKey(entry)) {
                    Timer oldTimer = pendingTimers.get(entry);
                    oldTimer.cancel();
                    scheduleRemoval(entry);
                    return true;
                } else {
                    scheduleRemoval(entry);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All three checks must pass: the app is in front, the screen is on, and the keyguard is not
     * restricting input. The system services come from ModelInterface's application context.
     */
    public boolean isUserPresent(final CameraStatusInfo cameraStatusInfo) {
        HdCameraManager.getInstance();
        ModelInterface model = ModelInterface.getInstance();
        if (!isAppInForeground()) {
            return false;
        }
        PowerManager pm = (PowerManager) model.getAppContext().getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            return false;
        }
        KeyguardManager km = (KeyguardManager) model.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        return !km.inKeyguardRestrictedInputMode();
    }

    /**
     * Opens the system's notification settings of the package: the given channel's page from API 26
     * on, the app's page before.
     */
    public void openNotificationSettings(android.app.Activity activity, String packageName, String channelId) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName);
            intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId);
        } else {
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + packageName));
        }
        activity.startActivity(intent);
    }

    // Set-up progress flags the set-up screen's listener reads and clears.
    public final java.util.concurrent.atomic.AtomicBoolean balloonStateEvent = new java.util.concurrent.atomic.AtomicBoolean(false);
    /**
     * Starts false; setFinishStatus writes it and isFinished reads it.
     */
    private boolean registrationFinished = false;

    public void setBalloonState(boolean state) {
        balloonStateEvent.set(state);
    }

    public boolean isFinished() {
        return registrationFinished;
    }

    public void setFinishStatus(boolean finished) {
        this.registrationFinished = finished;
    }

    public interface NotifyCallback {
    }
}
