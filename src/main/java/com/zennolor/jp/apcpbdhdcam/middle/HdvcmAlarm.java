/*
 * Schedules repeating wake-up alarms for two register broadcast actions, remembers in static flags
 * which of them is running, keeps the time of the last register update and manages one partial
 * wake lock. The singleton and the static methods share these static fields. While the expire
 * timer runs, isRegisterUpdatePeriodReached measures the time since setRegisterUpdated.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.model.MyApplication;

public class HdvcmAlarm
{
	/**
	 * Created lazily by getInstance without locking; the constructor resets every timer flag and
	 * the last update time.
	 */
	private static HdvcmAlarm mInstance = null;
	private static final String TAG = "HdvcmAlarm";

	/**
	 * 1 while that action's alarm is scheduled, else 0; the long-retry flag below follows the same
	 * rule.
	 */
	private static int mTimerOnRegisterExpire = 0;
	private static int mTimerOnRegisterLongRetry = 0;
	private static PowerManager.WakeLock mAlarmNotifyWakeLock = null;
	private static long mLastRegisterUpdateTime = 0;	// REGISTER最終更新時刻(ms)

	private HdvcmAlarm()
	{
		Log.d(TAG, "constractor");
		mInstance = null;
		mTimerOnRegisterExpire = 0;
		mTimerOnRegisterLongRetry = 0;
		mLastRegisterUpdateTime = 0;
	}

	public static HdvcmAlarm getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new HdvcmAlarm();
		}

		return mInstance;
	}

	/**
	 * False unless the expire flag is 1. With the last update at 100000 ms, a clock of 114999
	 * gives false and 115000 gives true. After clearRegisterUpdated the stored 0 makes it true
	 * once the device has been up for 15 seconds.
	 */
	public boolean isRegisterUpdatePeriodReached()
	{
		boolean result = false;
		if(mTimerOnRegisterExpire != 1) {
			return result;
		}
		// 現在のシステム時刻と、最終REGISTER更新時刻を比較して、予定の時刻が経過しているかどうか
		result = (SystemClock.elapsedRealtime() - mLastRegisterUpdateTime) >= 15*1000;
		return result;
	}

	public void setRegisterUpdated()
	{
		mLastRegisterUpdateTime = SystemClock.elapsedRealtime();
	}

	public void clearRegisterUpdated()
	{
		mLastRegisterUpdateTime = 0;
	}

	public boolean isLongRetryTimerOn()
	{
		return (mTimerOnRegisterLongRetry == 1);
	}

	public static void startRegisterTimer(int interval, String intentName)
	{
		Log.d(TAG,"SetAlarmTimer (mTimerOnRegisterExpire ="+mTimerOnRegisterExpire+" mTimerOnRegisterLongRetry ="+mTimerOnRegisterLongRetry+", timer="+interval+")");

		// A running timer for the same action is left as it is, so a new interval is ignored until
		// that timer is cancelled.
		if( ("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION".equals(intentName) && mTimerOnRegisterExpire != 0) ||
			("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION".equals(intentName) && mTimerOnRegisterLongRetry != 0)){
			return;
		}

		if( "com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION".equals(intentName)){
			mTimerOnRegisterExpire = 1;
		}else if( "com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION".equals(intentName)){
			mTimerOnRegisterLongRetry = 1;
		}
		Intent intent = new Intent(intentName);
		PendingIntent sender = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, intent, 0);

		// 初回はinterval経過後に起動し、以降interval毎に繰り返す
		long timeval = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. interval is in
		// milliseconds, and inexact repetition lets the system shift each firing.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeval + interval, interval, sender);
		Log.d(TAG,"SetAlarmTimer end (mTimerOnRegisterExpire ="+mTimerOnRegisterExpire+" mTimerOnRegisterLongRetry ="+mTimerOnRegisterLongRetry+", timer="+interval+")");

		return;
	}

	public static void forceCancelRegisterTimer(String intentName)
	{
		Log.d(TAG,"forceCancelRegisterTimer start");
		Intent intent = new Intent(intentName);
		// Same action, request code and flags as in startRegisterTimer, so this PendingIntent
		// matches the scheduled alarm.
		PendingIntent sender = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, intent, 0);
		AlarmManager am = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		if( "com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION".equals(intentName)){
			mTimerOnRegisterExpire = 0;
		}else if( "com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION".equals(intentName)){
			mTimerOnRegisterLongRetry = 0;
		}
		Log.d(TAG,"forceCancelRegisterTimer end");

		return;
	}

	public static void cancelRegisterTimer(String intentName)
	{
		Log.d(TAG,"CancelAlarmTimer (mTimerOnRegisterExpire ="+mTimerOnRegisterExpire+" mTimerOnRegisterLongRetry ="+mTimerOnRegisterLongRetry+")");

		// Cancels only when the matching flag is set; for any other action name the check fails
		// and the alarm is cancelled anyway.
		if( ("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION".equals(intentName) && mTimerOnRegisterExpire == 0) ||
			("com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION".equals(intentName) && mTimerOnRegisterLongRetry == 0)){
			return;
		}


		forceCancelRegisterTimer(intentName);

		Log.d(TAG,"CancelAlarmTimer end (mTimerOnRegisterExpire ="+mTimerOnRegisterExpire+" mTimerOnRegisterLongRetry ="+mTimerOnRegisterLongRetry+")");

		return ;
	}

	public static void acquireWakeLock()
	{
		Log.d(TAG, "acquireWakeLock start.");

		if(mAlarmNotifyWakeLock != null && mAlarmNotifyWakeLock.isHeld()) {
			Log.d(TAG, "wakelock is Held. no need to acquire.");
			return;
		}

		mAlarmNotifyWakeLock = ((PowerManager)MyApplication.getInstance().getSystemService(Context.POWER_SERVICE)).
			newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "hmdect_alarm_notify");

		if (!mAlarmNotifyWakeLock.isHeld()) {
			// Acquired with no timeout, so it stays held until releaseWakeLock; a lock that is
			// already held is reused rather than replaced.
			mAlarmNotifyWakeLock.acquire();
			Log.d(TAG, "wakelock acquired. isHeld = " + mAlarmNotifyWakeLock.isHeld());
		}
		else {
			Log.w(TAG, "new wakelock instance created but already held...");
		}
	}

	public static void releaseWakeLock()
	{
		Log.d(TAG, "releaseWakeLock start.");

		if(mAlarmNotifyWakeLock != null && mAlarmNotifyWakeLock.isHeld()) {
			mAlarmNotifyWakeLock.release();
			Log.d(TAG, "wakelock released. isHeld = " + mAlarmNotifyWakeLock.isHeld());
		}
	}

}
