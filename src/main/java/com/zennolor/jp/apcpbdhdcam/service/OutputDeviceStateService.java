/*
 * Keeps the shared HeadsetStateReceiver registered for as long as the service lives: onCreate
 * registers it and onDestroy unregisters it. The service accepts no binding, and it asks the
 * system to restart it after it is killed.
 */
package com.zennolor.jp.apcpbdhdcam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.model.ifandroid.HeadsetStateReceiver;

/**
 * 音声出力デバイス(ヘッドセット)の状態を監視するサービス。
 * 起動中は HeadsetStateReceiver を登録し、ACTION_HEADSET_PLUG を受け取らせる。
 */
public class OutputDeviceStateService extends Service
{
    private static final String TAG = "OutputDeviceStateService";

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate");
        registerReceiver(HeadsetStateReceiver.getInstance(), HeadsetStateReceiver.getIntentFilter());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY makes the system recreate the service after killing it. Recreating runs
        // onCreate, which registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        unregisterReceiver(HeadsetStateReceiver.getInstance());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
