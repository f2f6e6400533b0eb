/*
 * Builds and posts security push notifications for camera events, and keeps the device's Firebase
 * registration id. Pending NotifyInfo entries live in DeviceRepository; when the connection status
 * reaches 3, onConnect sends an image or file request for each unsent entry, or posts at once when
 * the entry has neither. Replies arrive in onWifiStatusReceived, and handleImageCallback attaches
 * the decoded picture to the matching entry. notifyWithWakeLock then posts the tray notification
 * and, when the user is on the app, a toast. Notification ids combine a base number with a
 * per-type offset, and a 5-second timer per id lets callers detect repeats.
 */
package com.zennolor.jp.apcpbdhdcam.security.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDeviceActionInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ItemListEditor;
import com.zennolor.jp.apcpbdhdcam.security.network.WifiNetworkListener;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraList;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance that receives network and WebSocket callbacks through the two interfaces.
 * Only onStatusChanged and onWifiStatusReceived do work; the other callbacks are empty or return
 * null or false.
 */
public class SecurityNotifier implements WifiNetworkListener, ItemListEditor {
    /**
     * Created on the first getInstance call; no shown code ever clears it.
     */
    private static SecurityNotifier instance;

    /**
     * Background task that fetches the Firebase token; it is set while the fetch runs and cleared
     * in onPostExecute.
     */
    private AsyncTask<Void, Void, Void> registrationTask;
    /**
     * Firebase token held in memory; it is null until requestRegistrationId succeeds or a sync
     * method copies the stored value in.
     */
    private String registrationId;

    /**
     * Bound to the looper of the thread that first calls getInstance, since field initializers run
     * in the constructor there; that thread must have a Looper, or construction throws. showToast
     * posts its toast through this handler.
     */
    private Handler handler = new Handler();

    /**
     * Maps a notification id to its running 5-second timer. An entry stays until RemoveTimerTask
     * removes it, so a present key means the id was reset within the last 5 seconds.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Timer> pendingTimers = new HashMap<>();

    /**
     * Creates the instance on the first call without locking and returns that same instance
     * afterwards.
     */
    public static SecurityNotifier getInstance() {
        if (instance == null) {
            instance = new SecurityNotifier();
        }
        return instance;
    }

    private SecurityNotifier() {
    }

    /**
     * Per-type offsets added to base times 10,000,000 in notifyId. Every offset is below
     * 10,000,000, so ids of different bases do not overlap. cancelNotificationsFor walks every
     * constant, so a type whose offset is not listed here is never cancelled by it.
     */
    public enum NotifyIdOffset {
        A(100), B(200), C(300), D(400), E(500), K(1100), L(1200), N(1400), P(1500),;
        private final int offset;

        NotifyIdOffset(int offset) {
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }
    }

    /**
     * Codes compared with the detectionType integer of an image reply and with each pending
     * entry's type. Only the first three get an entry matched in matchImageNotify.
     */
    public enum DetectionType {
        MOTION_DETECTION(0),
        BEFORE_AFTER(1),
        SOUND_DETECTION(2),
        TEMPERATURE_DETECTION(3),
        NON(4);

        private final int code;

        DetectionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Buttons a notification can carry: a label string resource plus the broadcast action its
     * PendingIntent sends. NONE carries no label or action (-1 and null).
     */
    enum NotifyAction {
        NONE(-1, null),
        LIVE(R.string.hdcameras_notify_live,
                "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION"),
        CHANGE_MODE(R.string.hdcameras_notify_mode,
                "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION"),
        RECORDING_LIST(R.string.hdcameras_notify_recording_list,
                "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION"),
        LULLABY_SETTING(R.string.hdcameras_lullaby_setting_push_button,
                "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION")
        ;

        private final int labelResId;
        private final String actionName;

        NotifyAction(int labelResId, String actionName) {
            this.labelResId = labelResId;
            this.actionName = actionName;
        }

        public int getLabelResId() {
            return labelResId;
        }

        public String getActionName() {
            return actionName;
        }
    }

    /**
     * Runs on its Timer's own thread 5 seconds after scheduling and drops its id from
     * pendingTimers. This ends the window in which resetTimer reports a repeat.
     */
    private class RemoveTimerTask extends TimerTask {
        public int id;

        @Override
        public void run() {
            pendingTimers.remove(id);
        }
    }

    /**
     * Mutable record of one pending notification, shared between DeviceRepository's pending map
     * and this class. imageNo or filePath decides which attachment request requestImage sends,
     * image is filled in when the reply arrives, and sent marks that the request has gone out.
     */
    public static final class NotifyInfo {
        public NotifyInfo() {
        }

        public int notifyId;
        public NotificationType type;
        public String text;
        public Bitmap image;
        public String action;
        public NotificationSettings settings;
        public int imageNo;
        public String filePath;
        public boolean sent;
    }

    /**
     * Finds the pending entry that an image reply belongs to and decodes its picture. On error it
     * returns the first motion, before/after or sound entry in the map's iteration order, with no
     * image. Otherwise it takes the first entry whose detection type equals the reply's
     * detectionType; for a temperature or NON match it returns null.
     */
    private NotifyInfo matchImageNotify(boolean errorOccured, WebSocketMessage msg, byte[] imageData) throws JSONException {
        NotifyInfo item = null;
        DeviceRepository repo = DeviceRepository.getInstance();
        if (errorOccured) {
            for (NotifyInfo entry : repo.getPendingNotifyMap().values()) {
                if((entry.type.detectionType.getCode() == SecurityNotifier.DetectionType.MOTION_DETECTION.getCode())
                        || (entry.type.detectionType.getCode() == SecurityNotifier.DetectionType.BEFORE_AFTER.getCode())){
                    CameraLogger.logWarn("notify is no image.");
                    item = entry;
                    return item;
                } else if(entry.type.detectionType.getCode() == SecurityNotifier.DetectionType.SOUND_DETECTION.getCode()){
                    CameraLogger.logWarn("notify of SOUND_DETECTION callback is no image.");
                    item = entry;
                    return item;
                }
            }
            return null;
        }
        JSONObject data = msg.getRequestJson().getJSONObject("data");

        // A missing or null size counts as 0. Both sizes are read from the request's data object,
        // not from the response.
        final int BEFORE_IMAGE_SIZE = data.isNull("fileSize1") ? 0 : data.getInt("fileSize1");
        final int AFTER_IMAGE_SIZE = data.isNull("fileSize2") ? 0 : data.getInt("fileSize2");
        int reqDetectionType = msg.getResponseData().getInt("detectionType");
        for (NotifyInfo entry : repo.getPendingNotifyMap().values()) {
            if (reqDetectionType == entry.type.detectionType.getCode()) {
                // entry is "Motion Detection" and data is "Motion Detection".
                if (entry.type.detectionType.getCode() == SecurityNotifier.DetectionType.MOTION_DETECTION.getCode()) {
                    item = entry;
                    if (!errorOccured) {
                        // The picture is decoded only when the payload length equals the expected
                        // size exactly. On a mismatch the entry is still returned, with its image
                        // left as it was.
                        if (imageData.length == BEFORE_IMAGE_SIZE) {
                            item.image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        }
                    }
                // entry is "Before After Limit Image" and data is "Before After Limit Image".
                } else if (entry.type.detectionType.getCode() == SecurityNotifier.DetectionType.BEFORE_AFTER.getCode()) {
                    item = entry;
                    if (!errorOccured) {
                        // The payload holds the before image followed by the after image, and only
                        // the before part is decoded. Example: fileSize1 1200 and fileSize2 800
                        // need a 2000-byte payload, and bytes 0 to 1199 become the picture.
                        if ((imageData.length == BEFORE_IMAGE_SIZE + AFTER_IMAGE_SIZE) && BEFORE_IMAGE_SIZE != 0) {
                            final byte[] image = Arrays.copyOfRange(imageData, 0, BEFORE_IMAGE_SIZE);
                            item.image = BitmapFactory.decodeByteArray(image, 0, image.length);
                        }
                    }
                // entry is "Sound Detection" and data is "Sound Detection".
                } else if (entry.type.detectionType.getCode() == SecurityNotifier.DetectionType.SOUND_DETECTION.getCode()) {
                    item = entry;
                    if (!errorOccured) {
                        if (imageData.length == BEFORE_IMAGE_SIZE) {
                            item.image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        }
                    }
                }
                // Stops at the first entry whose type matches, even when none of the branches
                // above applied.
                break;
            }
        }
        return item;
    }

    /**
     * Finds the pending entry for a file reply by comparing the reply's filePath with each entry's
     * filePath. On error it returns that entry without an image, or null when nothing matches.
     */
    private NotifyInfo matchFileNotify(boolean errorOccured, WebSocketMessage msg, byte[] imageData) throws JSONException {
        NotifyInfo item = null;
        DeviceRepository repo = DeviceRepository.getInstance();
        if (errorOccured) {
            for (NotifyInfo entry : repo.getPendingNotifyMap().values()) {
                // TextUtils.equals treats two nulls as equal, but getString still throws
                // JSONException when filePath is absent.
                if (TextUtils.equals(msg.getResponseData().getString("filePath"), entry.filePath)) {
                    item = entry;
                    break;
                }
            }
            if (item != null) {
                CameraLogger.logWarn("notify is no image.");
            }
            return item;
        }
        JSONObject data = msg.getRequestJson().getJSONObject("data");
        // A missing or null fileSize counts as 0.
        final int IMAGE_SIZE = data.isNull("fileSize") ? 0 : data.getInt("fileSize");
        for (NotifyInfo entry : repo.getPendingNotifyMap().values()) {
            if (msg.getResponseData().getString("filePath").equals(entry.filePath)) {
                item = entry;
                if (!errorOccured) {
                    // Decodes only when the payload length equals fileSize; on a mismatch the
                    // entry is returned without a new image.
                    if (IMAGE_SIZE == imageData.length) {
                        item.image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    }
                }
                break;
            }
        }
        return item;
    }


    // Combines the base number and a per-type offset into one notification id
    private static int notifyId(int baseNumber, int notifyIdOffset) {
        // Example: base 3 with offset 300 gives 30,000,300. The result stays within int range for
        // base numbers up to 214. The largest id cancelAllNotifications reaches is base 35 with
        // offset 1500, which gives 350,001,500.
        return baseNumber * 10000 * 1000 + notifyIdOffset;
    }

    /**
     * Sends the attachment request for each pending entry not yet marked sent, then marks it sent
     * and hands it back to the repository, so a later connect does not request it again. An entry
     * is marked sent even when building its request threw JSONException.
     */
    void onConnect() {
        CameraLogger.logInfo("SecurityNotification.onConnect");
        DeviceRepository repo = DeviceRepository.getInstance();
        for (NotifyInfo info : repo.getPendingNotifyMap().values()) {
            if (info != null){
                if(!info.sent) {
                    try {
                        requestImage(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    info.sent = true;
                    repo.addNotifyHandler(info);
                }
            }
        }
    }

    /**
     * Chooses the path by what the entry carries. A non-zero imageNo asks the base for an image, a
     * non-empty filePath asks for a file, and with neither the notification is posted at once
     * without a picture. The reply to either request comes back through onWifiStatusReceived.
     */
    private void requestImage(NotifyInfo info) throws JSONException {

        CameraLogger.logTrace("Send get image request.");
        // The base is resolved from settings.getLevel(), the same value showNotification uses as
        // the base number.
        final String baseNumber = DeviceRepository.getInstance().getBaseNumberString(info.settings.getLevel());
        if (info.imageNo != 0){
            // cameraNo is filled from settings.getTimeout(); detectionType lets matchImageNotify
            // pair the reply with this entry by type.
            JSONObject reqData = new JSONObject().put("imageNo", info.imageNo).put("cameraNo", info.settings.getTimeout()).put("detectionType", info.type.detectionType.getCode());
            // 30004: push notification image request
            ViewManager.getInstance().createRequestWithData(baseNumber, 30004, reqData);
        } else if (info.filePath != null && !info.filePath.isEmpty()) {
            JSONObject reqData = new JSONObject().put("filePath", info.filePath);
            // 30203: push notification file request
            ViewManager.getInstance().createRequestWithData(baseNumber, 30203, reqData);
        } else {
            // Nothing needs fetching, so the entry is posted here and its type's category goes to
            // setAttachment, as handleImageCallback does after a reply.
            notifyWithWakeLock(MyApplication.getInstance().getApplicationContext(), info);
            CameraLogger.logTrace("notification send :" + info.notifyId);
            DeviceRepository.getInstance().setAttachment(info.type.category);
        }
    }

    /**
     * Handles replies to the image and file requests. The reply is marked as failed when any check
     * fails, the matching pending entry is picked, and its notification is posted with or without
     * the picture.
     */
    private void handleImageCallback(final WebSocketMessage msg) {
        DeviceRepository repo = DeviceRepository.getInstance();
        boolean errorOccured;
        // The reply counts as failed when the socket result is non-zero, the request JSON is
        // missing, or its result field is not 0. A missing result field defaults to 2 and so
        // counts as failure.
        if(msg.getWebsocketResult() != 0 || msg.getRequestJson() == null || msg.getRequestJson().optInt("result", 2) != 0){
            errorOccured = true;
            CameraLogger.logErrorTrace("[eventRequestPushImageCallback] error.");
            // Without response data the matchers would have nothing to read detectionType or
            // filePath from, so the request JSON is used as the response.
            if(msg.getResponseData() == null){
                msg.setResponseJson(msg.getRequestJson());
            }
        } else {
            errorOccured = false;
        }
        try {
            NotifyInfo item = null;
            // Starts empty so that the matchers get a non-null array even when no binary part
            // arrived.
            byte[] imageData = new byte[]{};
            // A reply without a binary part is treated as failed, so the notification goes out
            // without a picture.
            if (!msg.isBinaryAttached()) {
                CameraLogger.logErrorTrace("BINARY data not found.");
                errorOccured = true;
            } else {
                imageData = msg.getBinaryPayloadCopy();
            }

            // Any other request code leaves item null, so nothing is posted.
            switch (msg.getRequestCode()) {
                case 30004:
                    item = matchImageNotify(errorOccured, msg, imageData);
                    break;
                case 30203:
                    item = matchFileNotify(errorOccured, msg, imageData);
                    break;
            }

            // The entry is handed back to the repository even when it is null because nothing
            // matched.
            repo.addNotifyHandler(item);

            // Posting and setAttachment run only when an entry matched. A JSONException from the
            // matchers skips both.
            if (item != null) {
                this.notifyWithWakeLock(MyApplication.getInstance().getApplicationContext(), item);
                repo.setAttachment(item.type.category);
            }
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
    }

    /**
     * Returns -1 for a null type; otherwise the id combines the base number with the offset of the
     * type's category.
     */
    int notifyIdFor(NotificationType notificationType, int baseNumber) {
        if (notificationType == null) {
            return -1;
        } else {
            return notifyId(baseNumber, notificationType.category.getOffset());
        }
    }

    /**
     * Restarts the 5-second window for one notification id and reports whether a window was still
     * open, so a caller can tell a repeat within 5 seconds from a first event. Example: two calls
     * 3 seconds apart return false and then true; a third call 6 seconds after the second returns
     * false.
     */
    boolean resetTimer(int baseNumber, int notificationType) {
        int id = notifyId(baseNumber, notificationType);
        boolean foundPrevious = false;
        if (pendingTimers.containsKey(id)) {
            foundPrevious = true;
            Timer timer = pendingTimers.get(id);
            // Cancelling stops the old task, so it can no longer remove the id; the put in
            // scheduleTimeout then replaces the map entry.
            timer.cancel();
        }
        scheduleTimeout(id);
        return foundPrevious;
    }

    /**
     * Each call creates a new Timer, which runs the removal once after 5000 ms unless resetTimer
     * cancels it first.
     */
    private void scheduleTimeout(int id) {
        RemoveTimerTask timerItem = new RemoveTimerTask();
        timerItem.id = id;
        Timer timer = new Timer();
        timer.schedule(timerItem, 5000);
        pendingTimers.put(id, timer);
    }

    /**
     * True only when all three checks pass. showToast uses it so that a toast appears only to
     * someone actually looking at the app.
     */
    private boolean isUserActive() {
        DeviceRepository.getInstance();
        ModelInterface mi = ModelInterface.getInstance();

        // no toast while the app is in the background
        if (isAppInForeground() == false) {
            return false;
        }

        // no toast while the screen is off
        PowerManager powerManager = (PowerManager) mi.getAppContext().getSystemService(MyApplication.POWER_SERVICE);
        if(!powerManager.isScreenOn()){
            return false;
        }
        // no toast while the lock screen is shown
        KeyguardManager keymanager = (KeyguardManager) mi.getAppContext().getSystemService(MyApplication.KEYGUARD_SERVICE);
        if(keymanager.inKeyguardRestrictedInputMode()){
            return false;
        }
        return true;
    }

    public static void cancelAllNotifications(Context parent) {
        // Covers base numbers 1 through 35, each with every offset in NotifyIdOffset: 35 times 9
        // gives 315 cancel calls. Notifications of bases outside that range are left in place.
        for (int i = 1; i < 36; ++i) {
            SecurityNotifier.cancelNotificationsFor(parent, i);
        }
    }

    /**
     * Cancels the id of every notification type for one base. Cancelling an id that is not showing
     * has no effect.
     */
    public static void cancelNotificationsFor(Context parent, int baseNumber) {
        NotificationManager mNotificationManager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);
        for (NotifyIdOffset notifyOffset : NotifyIdOffset.values()) {
            final int notifyId = notifyId(baseNumber, notifyOffset.getOffset());
            mNotificationManager.cancel(notifyId);
        }
    }

    /**
     * Lights the screen when it is off, then posts the tray notification and the toast. The wake
     * lock is released right after acquiring it: ACQUIRE_CAUSES_WAKEUP turns the screen on at
     * acquire, and ON_AFTER_RELEASE keeps it on briefly after release, so no lock stays held.
     */
    void notifyWithWakeLock(Context parent, NotifyInfo info) {
        PowerManager powerManager = (PowerManager) parent.getSystemService(MyApplication.POWER_SERVICE);
        if(!powerManager.isScreenOn()) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE,
                    "Your App Tag"
            );
            wakeLock.acquire();
            wakeLock.release();
        }
        clearPending();
        // This must run before the toast: showNotification may fill an empty info.text with the
        // base name, and the toast's label then uses that text.
        showNotification(parent, info);
        showToast(parent, info);
    }

    /**
     * Opens the system notification settings of the given app (from the notification-limit notice
     * of the given push kind).
     */
    public void openNotificationSettings(Activity activity, String packageName, String pushType) {
        // pushType only goes into the log; the settings page that opens depends only on
        // packageName.
        CameraLogger.logInfo("openNotificationSettings " + pushType);
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName);
        activity.startActivity(intent);
    }

    /**
     * Points at the raw resource appsound02 of the calling app's own package through an
     * android.resource URI.
     */
    public static Uri getSoundUri(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/appsound02");
    }

    // Posts the tray notification
    void showNotification(Context context, NotifyInfo info) {
        CameraLogger.logTrace("[sendNotification] notificationId : " + info.notifyId + ", " + "notifyType : " + info.type);

        final ModelInterface model = ModelInterface.getInstance();
        // settings.getLevel() serves as the base number here, both for the base info lookup and
        // for the repository's name lookup.
        final int baseNo = info.settings.getLevel();
        DataContract.SettingsContract.BaseInfoTable.BaseInfo baseInfo = model.getBaseInfo(baseNo);

        // Without a hardware (MAC) address for the base, nothing is posted.
        if (!(baseInfo != null && baseInfo.macAddress != null && baseInfo.macAddress.length() > 0)) {
            return;
        }

        // An empty text is filled first with the stored base name and then, when the repository
        // knows this base, with its BaseInformation name. The filled text stays in info and is
        // reused by the toast.
        if (TextUtils.isEmpty(info.text)){
            info.text = baseInfo.name;
            DeviceRepository repo = DeviceRepository.getInstance();
            String uuid = repo.getBaseNumberString(baseNo);
            if (uuid != null) {
                BaseInformation base = repo.getBaseInformationData(uuid);
                if (base != null) {
                    info.text = base.getBaseName();
                }
            }
        }

        NotificationCompat.Builder notification;
        // On Android 8.0 and later the notification shows only if a channel with this id has been
        // created, and that channel's own sound and vibration settings apply instead of
        // setDefaults and setSound.
        notification = new NotificationCompat.Builder(context, "NOTIFICATION_PUSH_CHANNEL3")
                .setSmallIcon(info.type.pushIconResId)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);
        notification.setSound(getSoundUri(context), AudioManager.STREAM_NOTIFICATION);

        final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // Before Android 7.0 the label and the message share one line, as "[label] message", under
        // the app name as title; from 7.0 on the label is the title and the message is the text.
        // Example: label "Alert - Living" and message "Motion detected" give "[Alert - Living]
        // Motion detected" before 7.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            bigStyle.bigText(String.format("[%s] %s", buildNotifyText(info), context.getString(info.type.messageResId)));
        }
        notification.setStyle(bigStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification.setContentTitle(buildNotifyText(info));
        } else {
            notification.setContentTitle(context.getString(R.string.app_name));
        }
        final String contentText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentText = context.getString(info.type.messageResId);
        } else {
            contentText = String.format("[%s] %s", buildNotifyText(info), context.getString(info.type.messageResId));
        }
        notification.setContentText(contentText);

        // Only alert types get a picture and action buttons. A decoded image replaces the text
        // style with a big picture style, and each configured screen adds a button whose broadcast
        // uses that screen's action.
        if (info.type.hasAlert()) {
            if (info.image != null) {
                final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    bigPictureStyle.setSummaryText(String.format("[%s] %s", buildNotifyText(info), context.getString(info.type.messageResId)));
                }
                bigPictureStyle.bigPicture(info.image);
                notification.setStyle(bigPictureStyle);
            }
            if (info.type.primaryScreen != null) {
                notification.addAction(0, context.getString(info.type.primaryScreen.getLabelResId()),
                        createPendingIntent(context, info.type.primaryScreen.getActionName(), info));
            }
            if (info.type.secondaryScreen != null) {
                notification.addAction(0, context.getString(info.type.secondaryScreen.getLabelResId()),
                        createPendingIntent(context, info.type.secondaryScreen.getActionName(), info));
            }
        }

        // Tapping the notification broadcasts info.action. Every intent here carries the settings
        // and the notification id.
        notification.setContentIntent(createPendingIntent(context, info.action, info));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes any earlier notification with the same id, so the new one is
        // posted afresh rather than updated in place.
        mNotificationManager.cancel(info.notifyId);
        mNotificationManager.notify(info.notifyId, notification.build());
    }

    static void cancelNotification(Context context, int id) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    private void clearPending() {
    }

    @SuppressLint({"InflateParams", "ShowToast"})
    private void showToast(final Context context, final NotifyInfo info) {
        if (!isUserActive()) {
            return;
        }
        // Inflated without a parent because the toast takes the view. The application context is
        // used for inflation, while the toast itself gets the passed context.
        final View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.notify_toast_layout_2, null);
        final ImageView icon = (ImageView) view.findViewById(R.id.image);
        icon.setImageResource(info.type.iconResId);
        ((TextView) view.findViewById(R.id.text)).setText(buildNotifyText(info));
        ((TextView) view.findViewById(R.id.text_name)).setText(context.getString(info.type.messageResId));

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }

    @Deprecated
    public void resetDeviceActionFlags(Context context, int baseNumber, String pushType) {
        SecurityDeviceActionInfoUtility.setIntByKey(context.getContentResolver(), baseNumber, pushType, "check_flag", 1);
        SecurityDeviceActionInfoUtility.setIntByKey(context.getContentResolver(), baseNumber, pushType, "MULTIPLE_NOTIFY", 0);
    }


    @Deprecated
    public DeviceActionInfoEntry getDeviceActionInfo(Context context, int baseNumber, String pushType) {
        // Reads the device action row keyed by base number and push type through the content
        // resolver.
        DeviceActionInfoEntry entry = SecurityDeviceActionInfoUtility.getInfoByKey(context.getContentResolver(), baseNumber, pushType);
        return entry;
    }

    @Deprecated
    public void saveDeviceActionInfo(Context context, int baseNumber, String action, NotificationSettings settings, boolean multipleNotify) {
        // Copies settings into a device action row keyed by base and action: state takes the
        // priority, time takes the title, checkFlag takes the timeout, and deviceNo holds
        // multipleNotify as 1 or 0. rowId is set to the base number.
        DeviceActionInfoEntry entry = new DeviceActionInfoEntry();
        entry.rowId = baseNumber;
        entry.baseNumber = baseNumber;
        entry.key = action;
        entry.state = settings.getPriority();
        entry.time = settings.getTitle();
        entry.checkFlag = settings.getTimeout();
        entry.deviceNo = multipleNotify ? 1 : 0;
        SecurityDeviceActionInfoUtility.setBaseInfoByKey(context.getContentResolver(),entry.baseNumber,entry.key,entry);
    }

    /**
     * Builds the label that serves as the notification title from 7.0 on, or as the bracketed
     * prefix before 7.0, from the settings message and info.text.
     */
    private String buildNotifyText(NotifyInfo info) {
        NotificationType notificationType = info.type;
        StringBuilder text = new StringBuilder();

        DeviceRepository repo = DeviceRepository.getInstance();
        String uuid = repo.getBaseNumberString(info.settings.getLevel());
        // only the message is shown when the first camera is not a basic device
        boolean showUuid = false;
        if (uuid != null){
            CameraList deviceInfo = repo.getCameraInformationData(uuid);
            if (deviceInfo != null) {
                CameraInfo[] caminfo = deviceInfo.getCameras();
                // Only the first camera is checked; a missing or empty list keeps the default of
                // false.
                if (caminfo != null && caminfo.length != 0 && !caminfo[0].isBasicDevice()) {
                    showUuid = true;
                }
            }
        }

        if (showUuid == true){
            text.append(info.settings.getMessage());
        } else {
            // Example: with playSound and statusEnabled, message "Alert" and text "Living" give "Alert
            // - Living".
            if (notificationType.playSound) {
                text.append(info.settings.getMessage());
            }
            // The separator is added only after a non-empty message, so statusEnabled alone gives
            // just the text, and neither flag gives an empty string.
            if (notificationType.statusEnabled) {
                if (text.length() != 0) text.append(" - ");
                text.append(info.text);
            }
        }

        return text.toString();
    }

    /**
     * Builds a broadcast intent carrying the settings and the notification id. The request code is
     * the notification id and FLAG_UPDATE_CURRENT is set, so a later notification with the same id
     * and action reuses the PendingIntent with its extras replaced, while different actions stay
     * separate PendingIntents.
     */
    private PendingIntent createPendingIntent(Context context, String action, NotifyInfo info) {
        Intent intent = new Intent(action);
        intent.putExtra("NotifyData", info.settings);
        intent.putExtra("NotificationID", info.notifyId);
        return PendingIntent.getBroadcast(context, info.notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With an in-memory id, saves it to settings when it differs from the stored one, then updates
     * set_registration_id: value 0 resets it on every base, and any other value is written to the
     * given base only. Without an id it only logs.
     */
    public void logRegistrationState(Context context, int value, int base) {
        if ((registrationId != null) && (!registrationId.isEmpty())) {
            String result = SecuritySettingUtility.getStringOrDefault(context.getContentResolver(), "registration_id", "");

            if ((registrationId != null) && (!registrationId.isEmpty())) {
                if (!registrationId.equals(result)) {
                    boolean saveResultRegistrationId = SecuritySettingUtility.setString(context.getContentResolver(),
                            "registration_id", registrationId);
                    CameraLogger.logInfo("Save the REGISTRATION_ID -> " + saveResultRegistrationId);
                }
            }

            boolean setRegistrationId;
            if (value == 0) {
                setRegistrationId = SecurityBaseInfoUtility.setIntToAll(context.getContentResolver(), "set_registration_id", 0);
            } else {
                setRegistrationId = SecurityBaseInfoUtility.setInt(context.getContentResolver(), base, "set_registration_id", value);
            }
            CameraLogger.logInfo("Save the SET_REGISTRATION_ID -> " + setRegistrationId);
        } else {
            CameraLogger.logErrorTrace("Regid is " + registrationId);
        }
    }

    @Deprecated
    public String lookupRegistrationId(String label, int baseNumber) {
        return "";
    }

    @Deprecated
    public boolean hasBaseRegistration(int baseNumber) {
        return false;
    }

    @Deprecated
    public void clearBase(int baseNumber) {
    }

    @Override
    public void onDeviceEvent(String uuid) {}

    @Override
    public void onRequestSucceeded(String uuid) {}

    @Override
    public void onSslError(String uuid) {}

    @Override
    public void onKeepAlive(String uuid) {}

    @Override
    public void onRequestFailed(String uuid) {}

    @Override
    public WebSocketData findCancelRequest(WebSocketData fee, List<WebSocketData> collection) {
        return null;
    }

    public interface RegistrationCallback {
        void onComplete();
    }

    /**
     * Fetches the Firebase token on a background thread into registrationId. onPostExecute runs on
     * the main thread, clears the task field and calls callback even when the fetch failed, so
     * registrationId may still be null or hold an earlier value. callback must not be null.
     */
    public void requestRegistrationId(Context context, final RegistrationCallback callback) {
        registrationTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    registrationId = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
                } catch (IOException exc) {
                    exc.printStackTrace();
                }

                CameraLogger.logTrace("RegistrationID obtained: " + (registrationId != null));

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                registrationTask = null;
                callback.onComplete();
            }
        };

        // Each call creates a new task and overwrites registrationTask.
        registrationTask.execute(null, null, null);
    }

    public String loadRegistrationId(Context context) {
        // Returns the stored id, or an empty string when none is stored; only whether it is empty
        // goes to the log.
        String value = SecuritySettingUtility.getStringOrDefault(context.getContentResolver(), "registration_id", "");
        CameraLogger.logTrace("getRegistrationIdByDB : " + (value.isEmpty() ? "" : "(stored)"));
        return value;
    }

    /**
     * Like logRegistrationState, but saves the id without comparing it with the stored one. Value
     * 0 resets set_registration_id on every base. A non-zero value is written to the selected base
     * only when notification is 1; otherwise the logged result is that of the id save.
     */
    public void storeRegistrationState(Context context, int value, int notification) {
        if ((registrationId != null) && (!registrationId.isEmpty())) {
            boolean saveResultRegistrationId = SecuritySettingUtility.setString(context.getContentResolver(), "registration_id", registrationId);
            CameraLogger.logInfo("Save the REGISTRATION_ID -> " + saveResultRegistrationId);

            boolean setRegistrationId = saveResultRegistrationId;
            if (value == 0) {
                setRegistrationId = SecurityBaseInfoUtility.setIntToAll(context.getContentResolver(), "set_registration_id", 0);

            } else {
                DeviceRepository repo = DeviceRepository.getInstance();

                if (notification == 1) {
                    setRegistrationId = SecurityBaseInfoUtility.setInt(context.getContentResolver(), repo.getSelectedBaseNumber(), "set_registration_id", value);
                }
            }
            CameraLogger.logInfo("Save the SET_REGISTRATION_ID -> " + setRegistrationId);
        } else {
            CameraLogger.logErrorTrace("Regid is " + registrationId);
        }
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * True when either the in-memory id or the stored id is non-empty. The stored value is read
     * only when memory has none, and it is not copied into registrationId.
     */
    public boolean hasRegistrationId(Context context) {
        String result = "";
        if (registrationId == null || registrationId.isEmpty()) {
            result = loadRegistrationId(context);
        }

        return (registrationId != null && !registrationId.isEmpty()) || !result.isEmpty();
    }

    /**
     * Compares the in-memory id with the stored one for a base. If memory holds a different
     * non-empty id, set_registration_id is reset to 0 on every base and true is returned, without
     * saving the new id here. Otherwise, when this base's flag is 0 and a stored id exists, memory
     * takes the stored id and true is returned. False means neither case applied.
     */
    public boolean syncRegistrationId(Context context, int base) {
        int value = SecurityBaseInfoUtility.getInt(context.getContentResolver(), base, "set_registration_id", 0);
        String result = SecuritySettingUtility.getStringOrDefault(context.getContentResolver(), "registration_id", "");
        if ((registrationId != null) && (!registrationId.isEmpty()) && !registrationId.equals(result)) {
            SecurityBaseInfoUtility.setIntToAll(context.getContentResolver(), "set_registration_id", 0);
            return true;
        }
        if (value == 0 && !result.isEmpty()) {
            registrationId = result;
            return true;
        }
        return false;
    }

    /**
     * Runs the same steps as syncRegistrationId, for the base the repository has selected.
     */
    public boolean syncRegistrationIdWithBase(Context context) {
        DeviceRepository repo = DeviceRepository.getInstance();
        int base = repo.getSelectedBaseNumber();
        int value = SecurityBaseInfoUtility.getInt(context.getContentResolver(), base, "set_registration_id", 0);
        String result = SecuritySettingUtility.getStringOrDefault(context.getContentResolver(), "registration_id", "");
        if ((registrationId != null) && (!registrationId.isEmpty()) && !registrationId.equals(result)) {
            SecurityBaseInfoUtility.setIntToAll(context.getContentResolver(), "set_registration_id", 0);
            return true;
        }
        if (value == 0 && !result.isEmpty()) {
            registrationId = result;
            return true;
        }
        return false;
    }

    @Override
    public void onStatusChanged(int status) {
        // Status 3 triggers onConnect, which sends the pending attachment requests; other statuses
        // are ignored.
        if(status == 3){
            onConnect();
        }
    }

    @Override
    public void onConnectStep(int step) {}

    @Override
    public void onConnectResult(int status, String restriction, boolean wasScanResultFound) {}

    @Override
    public void onResponseReceived(int removed, WebSocketData item) {}

    @Override
    public void onCompleted(int status, WebSocketData item) {}

    @Override
    public void onResponse(int received, WebSocketData item) {}

    @Override
    public void onDeviceInfoReceived(SecurityResult result) {}

    @Override
    public void onDeviceInfoRemoved(SecurityResult result) {}

    @Override
    public void onDeviceInfoUpdated(SecurityResult result) {}

    @Override
    public void onWifiEventReceived(HttpRequest request) {}

    @Override
    public void onWifiEventUpdated(HttpRequest request) {}

    @Override
    public void onWifiStatusReceived(WebSocketData dispatch) {
        // 30004: push notification image, 30203: push notification file
        if (dispatch != null && (dispatch.getRequestCode() == 30004 || dispatch.getRequestCode() == 30203)) {
            // A reply with result code 3 is dropped here and its pending entry is not posted by
            // this path.
            if (dispatch.getResultCode() == 3) {
                return;
            }

            // The cast requires dispatch to be a WebSocketMessage; any other WebSocketData
            // carrying these codes throws ClassCastException.
            handleImageCallback((WebSocketMessage) dispatch);
        }
    }

    @Override
    public boolean handlesNotify(WebSocketData dispatch) {
        return false;
    }

    @Override
    public void onWebSocketData(WebSocketData dispatch) {}

    @Override
    public void onNotify(WebSocketData dispatch) {}

    @Override
    public void onNotifyRetry(WebSocketData dispatch) {}

    @Override
    public void onPasswordResult(boolean method, String detail) {}

    @Override
    public void onScanResults(List<ScanResult> result) {}

    @Override
    public void onConfigList(List<WifiConfiguration> config) {}

    @Override
    public void onBleScanResultsReceived(List<android.bluetooth.le.ScanResult> bleScanResultList) {
    }

    /**
     * Above API 20 the repository's foreground flag decides. On older versions the app counts as
     * foreground when its package owns the top activity of the most recent task.
     */
    public boolean isAppInForeground() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            DeviceRepository repo = DeviceRepository.getInstance();
            return repo.isAppForeground();
        } else {
            // check whether this app owns the top activity
            ActivityManager am = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);

            if (runningTasks != null) {
                for (ActivityManager.RunningTaskInfo task : runningTasks) {
                    if (task.topActivity.getPackageName().equals(MyApplication.getInstance().getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
