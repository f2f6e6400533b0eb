/*
 * Routes notification taps and shortcut broadcasts to listeners registered by intent action.
 * onReceive reads the NotificationSettings extra and, when the app is in the background, stores it
 * in CameraSettings. For non-TOP actions it cancels the status-bar entry, then calls
 * dispatchAction. dispatchAction brings up BrankActivity when needed, starts the system and closes
 * the notification shade. A worker thread then waits for an Activity before posting the listener
 * call to the Handler.
 */
package com.zennolor.jp.apcpbdhdcam.security.notification;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.view.activity.BrankActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class SecurityNotificationReceiver extends BroadcastReceiver {

	/**
	 * リスナー受け渡し用のクラス
	 */
	private static class ListenerEntry {

		/**
		 * This is compared with the received action using equals, so it must match the action
		 * string exactly.
		 */
		String intentAction;

		NotifyListener listener;

		ListenerEntry(String intentAction, NotifyListener listener) {

			CameraLogger.logTrace(
					"SecurityNotificationReceiverBase() add NotifyListener intentAction=" + intentAction);

			this.intentAction = intentAction;
			this.listener = listener;
		}

	}

	//
	// メンバ
	//

	/**
	 * Activity起動待ち用ハンドラ
	 */
	private Handler handler = new Handler();

	/**
	 * プロセスの状態を取得するための参照
	 */
	private SecurityNotifier securityNotification;

	/**
	 * セキュリティ固有の情報
	 */
	private CameraSettings securityModel;

	/**
	 * View制御(画面遷移など)
	 */
	private ViewManager viewManager;

	//
	// リスナー関連
	//

	/**
	 * 登録されているリスナーの保持
	 */
	static List<ListenerEntry> listeners = new ArrayList<>();

	public SecurityNotificationReceiver() {

		securityNotification = SecurityNotifier.getInstance();
		securityModel = CameraSettings.getInstance(); // セキュリティモデルインタフェース
		viewManager = ViewManager.getInstance(); // ビューマネージャ

	}

	/**
	 * 処理開始
	 *
	 * @param context Context
	 * @param intent Intent
	 * @param action Received intent action
	 * @param wasForeground アプリがフォアグランドだったか
	 */
	private void dispatchAction(Context context, Intent intent, String action, boolean wasForeground) {

		// Only the first entry whose action matches is used, because the break after it skips any
		// later entries. With no match, nothing happens.
		for (final ListenerEntry entry : listeners) {
			if (!action.equals(entry.intentAction)) {
				continue;
			}
			try {
				// リスナーがイベントを処理するためのActivityが起動されるまで待つ必要があるので
				// 背景で起動しているときは起動する
				if (!wasForeground || !ViewManager.getInstance().isActivityBusy()) {
					// dummy activity を起動させながら処理する

					Intent activityIntent = new Intent(context, BrankActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is needed to start an Activity from a receiver
					// Context. BrankActivity starts when the app was in the background or its
					// Activity was not busy.
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(activityIntent);
				}
				StartupFactory.startSystem(context, intent);
				// 2.ステータスバーと通知領域を閉じる
				context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

				// システムが復帰(Activityが起動)された後に呼ぶ
				new Thread(new Runnable() {
					@Override
					public void run() {

						// アプリ起動中になるまで待つ
						while (!ViewManager.getInstance().hasActivity()) {
							// Polls every 100 ms on this worker thread until ViewManager reports
							// an Activity, so onReceive itself never blocks on the wait.
							try {
								CameraLogger.logTrace("wait for Activity start");
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						CameraLogger.logTrace("Activity is running");
						// The listener call goes through the Handler created with this receiver.
						// onNotify therefore runs on that Handler's looper thread, not on the
						// polling thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (entry.listener != null) {
									entry.listener.onNotify(intent);

									CameraLogger.logTrace("sendNotify");
								}
							}
						});
					}
				}).start();

			} catch (Exception ex) {
				// Exceptions from starting the activity or the system are logged. The loop still
				// breaks, so no other entry is tried.
				CameraLogger.logErrorTrace(ex.getMessage());
			}
			break;
		}
	}

	//
	// オーバーライドメソッド
	//

	/**
	 * Broadcast Receive メッセージを受け取ったときonReceiveに処理が来る
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		CameraLogger.logTrace("onReceive() Intent:action=" + action + " flag=" + Integer.toHexString(intent.getFlags()));

		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return;
		}

		// Shortcut broadcasts skip the NotifyData and NotificationID handling and go straight to
		// dispatch with the current foreground state.
		if (action.equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_SHORTCUT_INTENT_ACTION")) {
			dispatchAction(context, intent, action, securityNotification.isAppInForeground());
			return;
		}

		// 通知データ取得
		NotificationSettings data = null;
		if (intent.getSerializableExtra("NotifyData") != null) {
			data = (NotificationSettings) intent.getSerializableExtra("NotifyData");
		}
		// Any other action without a NotificationSettings extra is ignored.
		if (data == null) {
			return;
		}
		// 通知キャンセル

		int notificationId = -1;
		// -1 marks a missing ID, and in that case no notification is cancelled.
		if (intent.hasExtra("NotificationID")) {
			notificationId = intent.getIntExtra("NotificationID", -1);
		}

		// フォアグランドフラグ
		boolean wasForeground = securityNotification.isAppInForeground();
		// The action and data are saved through setDeviceName and setPendingCallback only when the
		// app is in the background.
		if (!wasForeground) {
			securityModel.setDeviceName(intent.getAction());
			securityModel.setPendingCallback(data);
		}
		// TOP画面以外は、ステータスバーを消す
		if (!intent.getAction().equals("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_TOP_INTENT_ACTION")) {
			if (notificationId != -1)
				SecurityNotifier.cancelNotification(context, notificationId);
		}

		// 受け渡し
		dispatchAction(context, intent, action, wasForeground);
	}

	/**
	 * イベントリスナーの追加
	 *
	 * @param category アクション
	 * @param listener イベントリスナー
	 */
	public static void addListener3(final String category, final NotifyListener listener) {
		CameraLogger.logTrace("addListener() intentAction=" + category);

		// Listeners live in a static list shared by every receiver instance. Adding the same
		// action twice appends a second entry that dispatchAction never reaches.
		ListenerEntry entry = new ListenerEntry(category, listener);
		listeners.add(entry);
		return;

	}
}
