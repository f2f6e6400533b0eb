/*
 * Turns an FCM data message into a camera notification. enqueueWork makes sure PhoneService has
 * been started, then sends it the original Intent nested under "fcm_intent". onHandleIntent is the
 * instance entry point: it runs handleIntent and, whenever that returns false, passes the same
 * Intent to NotifyMessageHandler. handleIntent validates the extras, parses the "message" JSON
 * into ResponseData, maps its state to a NotificationType and finds the registered base by MAC
 * address. It then drops repeats via SecurityNotifier.resetTimer, fills a NotifyInfo, records it
 * in CameraSettings, and either connects or posts a status-bar notification.
 */
package com.zennolor.jp.apcpbdhdcam.security.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.BaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotifyMessageHandler;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResponseData;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier.NotifyInfo;
import com.zennolor.jp.apcpbdhdcam.service.BootReceiver;
import com.zennolor.jp.apcpbdhdcam.service.PhoneService;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;

/**
 * FCMで受信した通知を処理します。
 */
public class NotificationProcessor {

    private ModelInterface modelInterface;

    private CameraSettings securityModel;

    private NetworkController securityNetwork;

    private SecurityNotifier securityNotification;

    private ConnectionEventHandler securityControl;

    private ViewManager viewManager;

    /**
     * コンストラクタ
     */
    public NotificationProcessor() {
        // Each collaborator comes from its singleton accessor, so every NotificationProcessor
        // shares the same instances.
        modelInterface = ModelInterface.getInstance();
        securityModel = CameraSettings.getInstance();
        securityNetwork = NetworkController.getInstance();
        securityNotification = SecurityNotifier.getInstance();
        securityControl = ConnectionEventHandler.getInstance();
        viewManager = ViewManager.getInstance();

        CameraLogger.logTrace("initialized mModelInterface="+modelInterface+" mSecurityModelInterface="+securityModel+" mSecurityNetworkInterface="+securityNetwork+" mSecurityNotification="+securityNotification+" mSecurityControlManager="+securityControl+" mViewManager="+viewManager);
    }

    /**
     * MACアドレスから、登録ベースの番号を特定します。
     * 英数字以外の記号はワイルドカードとして扱います。
     *
     * @param macAddress MACアドレス
     * @return DBの番号（見つからない場合は0）
     */
    private int getNumberByMacAddress(String macAddress) {
        // 0 doubles as the "not found" result, and handleIntent rejects a base number of 0.
        int baseNumber = 0;

        if (macAddress != null) {
            // 英数字以外をワイルドカードにする
            String baseMacAddres = macAddress.replaceAll("[^0-9a-zA-Z]", "%");
            // Example: "AA:BB:CC" becomes "AA%BB%CC" and then "%AA%BB%CC%". The LIKE match
            // therefore accepts any separator style, such as "AA-BB-CC", and finds the address
            // anywhere in the stored value.
            baseMacAddres = "%" + baseMacAddres + "%";

            Cursor c = BaseInfoUtility.queryRecords(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    new String[]{"number"}, "macaddress LIKE ?",
                    new String[]{baseMacAddres}, null);
            if (c != null) {
                if (c.moveToFirst() && c.getCount() > 0) {
                    // When several rows match, every row is read and the last row's number is the
                    // one returned.
                    for (int i = 0; i < c.getCount(); i++) {
                        baseNumber = c.getInt(0);
                        c.moveToNext();
                    }
                }
                // The cursor is closed whether or not any row matched.
                c.close();
            }
        }
        return baseNumber;
    }


    /**
     * Does nothing while StartupFactory.isActivityPaused() is true. Otherwise it starts
     * PhoneService with type "start" and records the start through
     * BootReceiver.markServiceStarted.
     */
    public static void initialize() {
        if (StartupFactory.isActivityPaused()) {
            // フォアグランドの場合何もしない

        } else {
            // Broadcastから受け取ったときも同じ処理を実行
            CameraLogger.logTrace("Not be initialized yet. initProcessIfNeed() initializing process.");

            MyApplication application = MyApplication.getInstance();
            Intent mIntent = new Intent(application, PhoneService.class);
            mIntent.putExtra("type", "start");
            // From Android O onward a background app must use startForegroundService, which
            // obliges the service to call startForeground soon after. Older releases use plain
            // startService.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                application.startForegroundService(mIntent);
            } else {
                application.startService(mIntent);
            }

            BootReceiver.markServiceStarted();
        }
    }

    /**
     * PhoneService に処理を渡すエントリポイントです。<br>
     *
     * @param context Context
     * @param intent 処理対象のIntent
     */
    public static void enqueueWork(Context context, Intent intent) {
        // initialize runs only when the Intent's component belongs to this app's package. An
        // Intent without a component yields a null package, so initialize is skipped.
        ComponentName callingApp = intent.getComponent();
        String callingPackage = callingApp != null ? callingApp.getPackageName() : null;
        if(null != intent && MyApplication.getInstance().getPackageName().equals(callingPackage))
            NotificationProcessor.initialize();

        CameraLogger.logTrace("enqueueWork");

        // Unlike the start Intent in initialize, this one sets "fcm_action" to "fcm_enqueue" and
        // nests the caller's whole Intent under "fcm_intent".
        Intent mIntent = new Intent(ModelInterface.getInstance().getAppContext(), PhoneService.class);
        mIntent.putExtra("fcm_action", "fcm_enqueue");
        mIntent.putExtra("fcm_intent", intent);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ModelInterface.getInstance().getAppContext().startForegroundService(mIntent);
        } else {
            ModelInterface.getInstance().getAppContext().startService(mIntent);
        }
    }

    /**
     * カメラからのイベントに必要な情報をNotifyInfoに含めます。
     * ResponseData に格納されているものと、アプリ固有のデータを組み合わせて利用するために使われます。
     *
     * NotifyInfo の初期値はここで挿入されます。イベントごとにここで編集されます。
     *
     * @param notifyData NotifyInfo データの器
     * @param jsonData ResponseData
     * @param notificationType 通知の種類
     * @param baseInfo 選択されているベース情報
     */
    private void fillNotifyData(NotifyInfo notifyData, ResponseData jsonData,
                                NotificationType notificationType, BaseInfo baseInfo) {
        // 処理先のアクティビティによる処理の分岐に使用されます。
        final boolean isRecImmediately =
                notificationType == NotificationType.MOTION_DETECT ||
                        notificationType == NotificationType.START_REC_NORMAL ||
                        notificationType == NotificationType.START_REC_CONFLICT ||
                        notificationType == NotificationType.CAM_SOUND_DEETCT ||
                        notificationType == NotificationType.TEMPERATURE_DETECT ||
                        notificationType == NotificationType.HDBABY_SOUND_DETECT;
        // Example: MOTION_DETECT or TEMPERATURE_DETECT selects the LIVE action, and any type
        // outside the list above selects the TOP action. SecurityNotificationReceiver keeps the
        // status-bar entry only for the TOP action.
        notifyData.action = isRecImmediately ?
                "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION" :
                "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION";

        // 通知アプリ設定（カメラごと）

        notifyData.settings.applyDefaults(notificationType, jsonData);

        // 固有なIDの取得

        final int baseUniqueNumber = baseInfo != null ? baseInfo.type : 0;
        /// イベントの種類をセット
        notifyData.type = notificationType;
        /// 通知IDを取得
        notifyData.notifyId = SecurityNotifier.getInstance().notifyIdFor(notificationType, baseUniqueNumber);

        // 通知先を表すデータのセット
        notifyData.text = jsonData.getBsName();
        // imageNo and filePath are set only when the response carries them. Otherwise they keep
        // whatever a new NotifyInfo starts with.
        if (jsonData.hasImageNo()) {
            notifyData.imageNo = jsonData.getImageNo();
        }
        if (jsonData.hasImageFilePath()) {
            notifyData.filePath = jsonData.getImageFilePath();
        }
    }

    /**
     * 通知Intentを処理します。
     *
     * @param intent 通知Intent
     * @return 処理した場合true
     */
    private boolean handleIntent(Intent intent) {
        CameraLogger.logTrace("onHandleIntent intent=" + intent);

        CameraSettings securityModel = CameraSettings.getInstance();
        SecurityNotifier securityNotification = SecurityNotifier.getInstance();

        // A JSONException raised anywhere in this block ends processing with false, which sends
        // the Intent on to NotifyMessageHandler.
        try {
            // 有効なものかを判定（登録されていない場合は処理しない）
            if (!isValidIntent(intent)) {
                return false;
            }

            // EXRAの値からJSON文字列を整形
            final String message = intent.getExtras().getString("message");
            // This is the JSON string that FCMBroadcastReceiver copied from the data payload, and
            // isValidIntent has already checked that it is non-null.
            ResponseData jsonData = ResponseData.parse(message);
            NotificationType notificationType = NotificationType.fromCode(jsonData.getState());
            // A state code with no matching NotificationType is rejected before any lookup or
            // state change.
            if (notificationType == null) {
                CameraLogger.logWarn("NOTIFICATION_TYPE not found.");
                return false;
            }

            NotifyInfo notifyData = new NotifyInfo();
            notifyData.settings = new NotificationSettings(); // 通知設定(カメラごと)

            // 登録ベース情報取得 (ID 番号をセットしておく)
            final int baseNumber = getNumberByMacAddress(jsonData.getBsMacAddress());
            // 0 is the not-found value from getNumberByMacAddress, so an unregistered MAC stops
            // here before the timer, the history or notifications are touched.
            if (baseNumber == 0L) {
                CameraLogger.logTrace("Base info not found.");
                return false;
            }
            // The base number is set on the settings object before fillNotifyData runs
            // applyDefaults on that same object.
            notifyData.settings.setLevel(baseNumber);

            // 同じ通知が短期間に複数きてないかチェックする
            if (securityNotification.resetTimer(
                    baseNumber, jsonData.getState())) {
                // A true result from resetTimer, keyed by base number and state, counts as a
                // repeat of a recent notification, and the message is dropped.
                CameraLogger.logTrace("Same notification.");
                return false;
            }

            // ここまでで登録ベースであると判定済み
            fillNotifyData(
                    notifyData, jsonData, notificationType,
                    ModelInterface.getInstance().getBaseInfo(baseNumber));

            // 履歴データ追加
            securityModel.addNotifyHandler(notifyData);

            // Only types flagged dismissable overwrite the stored last-received data for this
            // camera.
            if (notifyData.type.dismissable) {
                // カメラの前回取得データを更新
                securityModel.saveCamera(baseNumber, jsonData);
            }

            if (notificationType.hasAlert()) { // true ならステータスバー表示しない

                // When connectWithMode returns false, onConnect is called directly. No status-bar
                // notification is posted on this branch.
                if (!NetworkController.getInstance().connectWithMode(NetworkController.ConnectMode.CONNECT_ONLY))
                    securityNotification.onConnect();

            } else {
                //非アクティブの場合はステータスバーに回す
                securityNotification.showNotification(
                        ModelInterface.getInstance().getAppContext(), notifyData);

                // そのステータスバーに対応する画面を開けるようにしておく
                securityModel.setAttachment(notifyData.type.category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // true means the Intent was consumed, including the alert branch where nothing appears in
        // the status bar.
        return true;
    }

    /**
     * 通知Intentを処理します。
     * 処理できなかった場合は NotifyMessageHandler に渡します。
     */
    public void onHandleIntent(@Nullable Intent intent) {
        // Any false from handleIntent hands the same Intent to a fresh NotifyMessageHandler. That
        // covers invalid extras, an unknown state, an unregistered base, a repeat or a JSON error.
        if (!handleIntent(intent)) {
            NotifyMessageHandler handler = new NotifyMessageHandler();
            handler.handleIntent(intent);
        }
    }

    /**
     * 通知データを確認して処理対象であることの確認
     *
     * @param intent 通知Intent
     * @return 処理対象の場合true
     */
    private boolean isValidIntent(Intent intent) {

        // handleIntent calls this first, so the Intent must carry a non-null extras Bundle.
        final Bundle extras = intent.getExtras();
        CameraLogger.logTrace("extras:" + extras.toString());

        // 登録済みベース局であることを確認
        if (ModelInterface.getInstance().getBaseInfoCount(true) < 1) {
            // The registered-base count is checked before the extras, so while no base is
            // registered every message is discarded.
            CameraLogger.logInfo("Discard (Base station is unregistered)");
            return false;
        }

        if (extras.isEmpty()) {
            CameraLogger.logTrace("extras.isEmpty");
            return false;
        }

        /// extraの中のメッセージを取り出す
        if (extras.getString("message") == null) {
            // A missing "message" string rejects the Intent even when other extras are present.
            CameraLogger.logTrace("message is null");
            return false;
        }
        CameraLogger.logTrace("message:" + extras.toString());

        return true;
    }
}
