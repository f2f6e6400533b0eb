/*
 * Sets up the whole application: the log upload native library is loaded when the class loads, the
 * instance keeps a static reference to itself, and onCreate registers the foreground/background
 * tracker, prepares notification channels on Android 8 and later, starts PhoneService, records the
 * application context, resets StatusManager and applies PRNGFixes. The nested AppLifecycleObserver
 * counts resumed activities across the app and tells registered AppInOutLifecycleObserver objects
 * when the app comes to the foreground or, after a short grace period, goes to the background,
 * calling them on its own thread.
 */
package com.zennolor.jp.apcpbdhdcam.model;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.multidex.MultiDexApplication;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.loguploadlib.LoguploadLibJNI;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.util.PRNGFixes;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.FirmUpdateSequence;
import com.zennolor.jp.apcpbdhdcam.service.PhoneService;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリケーションの初期化を担うクラス
 */
public class MyApplication extends MultiDexApplication {
    /**
     * Set from the constructor, so getInstance already works before onCreate runs.
     */
    private static MyApplication instance;
    private AppLifecycleObserver mLifecycleObserver = new AppLifecycleObserver();
    /**
     * Filled only in onCreate; getResourcesStatic needs it, so it may only be called after
     * onCreate.
     */
    private static Context mContext = null;

    /**
     * Loads the log upload native library on application startup.
     */
    static {
        // Runs once when the class is loaded, before the constructor and onCreate.
        LoguploadLibJNI.loadLibrary();
    }

    public MyApplication() {
        super();
        MyApplication.setInstance(this);
    }

    public static MyApplication getInstance() {
        return MyApplication.instance;
    }

    public static Resources getResourcesStatic() {
        return mContext.getResources();
    }

    static void setInstance(MyApplication instance) {
        MyApplication.instance = instance;
    }

    public void addAppLifecycleObserver(AppInOutLifecycleObserver mLifecycleObserver) {
        this.mLifecycleObserver.addAppLifecycleObserver(mLifecycleObserver);
    }

    /**
     * アプリ全体の初期化時に呼び出されます。<br>
     * 1.StatusManagerのリセット<br>
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Firmware Update Logics
        mLifecycleObserver.addAppLifecycleObserver(FirmUpdateSequence.getLifecycleObserver());
        // Registering here lets resume and pause events from every activity of the app reach the
        // counter.
        registerActivityLifecycleCallbacks(mLifecycleObserver);

        // Notification Service
        createNotificationService();

        // start service
        Intent intent = new Intent(this, PhoneService.class);
        // From Android 8 a background start needs startForegroundService, after which the service
        // must call startForeground within a short time; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        mContext = getApplicationContext();

        StatusManager.getInstance().reset();
        // PRNGFixes errors are printed and swallowed so that application start continues.
        try {
            PRNGFixes.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void createNotificationService() {
        // Notification channels exist only from Android 8, so nothing is done below that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // Delete the invalid status bar channel
        if (notificationManager.getNotificationChannel("NOTIFICATION_STATUSBAR_CHANNEL") != null) {
            notificationManager.deleteNotificationChannel("NOTIFICATION_STATUSBAR_CHANNEL");
            CameraLogger.logInfo("Invalid NotificationChannel was deleted. The Channel ID is : " + "NOTIFICATION_STATUSBAR_CHANNEL");
        }

        // Status bar channel without sound
        if (notificationManager.getNotificationChannel("NOTIFICATION_STATUSBAR_CHANNEL2") == null) {
            NotificationChannel notificationChannel
                    = new NotificationChannel("NOTIFICATION_STATUSBAR_CHANNEL2",
                    getString(R.string.hdcameras_notification_channel_name_for_statusbar),
                    NotificationManager.IMPORTANCE_LOW);
            // A null sound makes this channel silent, and with low importance and no badge its
            // notifications stay quiet.
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
            CameraLogger.logInfo("New NotificationChannel has been created. The Channel ID is : " + "NOTIFICATION_STATUSBAR_CHANNEL2");
        } else {
            CameraLogger.logInfo("NotificationChannel was already created. The Channel ID is : " + "NOTIFICATION_STATUSBAR_CHANNEL2");
        }

        // Delete the invalid push notification channels
        if (notificationManager.getNotificationChannel("NOTIFICATION_PUSH_CHANNEL") != null) {
            notificationManager.deleteNotificationChannel("NOTIFICATION_PUSH_CHANNEL");
            CameraLogger.logInfo("Invalid NotificationChannel was deleted. The Channel ID is : " + "NOTIFICATION_PUSH_CHANNEL");
        }

        if (notificationManager.getNotificationChannel("MOTION_DETECTED") != null) {
            notificationManager.deleteNotificationChannel("MOTION_DETECTED");
            CameraLogger.logInfo("Invalid NotificationChannel was deleted. The Channel ID is : " + "MOTION_DETECTED");
        }

        if (notificationManager.getNotificationChannel("NOTIFICATION_PUSH_CHANNEL2") != null) {
            notificationManager.deleteNotificationChannel("NOTIFICATION_PUSH_CHANNEL2");
            CameraLogger.logInfo("Invalid NotificationChannel was deleted. The Channel ID is : " + "NOTIFICATION_PUSH_CHANNEL2");
        }

        // Push notification channel with sound and vibration
        if (notificationManager.getNotificationChannel("NOTIFICATION_PUSH_CHANNEL3") == null) {
            NotificationChannel channelPush
                    = new NotificationChannel("NOTIFICATION_PUSH_CHANNEL3",
                    getString(R.string.hdcameras_notification_channel_name_for_push),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Sound comes from SecurityNotifier with the default notification audio attributes,
            // and vibration is switched on.
            channelPush.setSound(SecurityNotifier.getSoundUri(this),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channelPush.enableVibration(true);
            notificationManager.createNotificationChannel(channelPush);
            CameraLogger.logInfo("New NotificationChannel has been created. The Channel ID is : " + "NOTIFICATION_PUSH_CHANNEL3");
        } else {
            CameraLogger.logInfo("NotificationChannel was already created. The Channel ID is : " + "NOTIFICATION_PUSH_CHANNEL3");
        }
    }

    public interface AppInOutLifecycleObserver {
        void onForeground();
        void onBackground();
    }

    /**
     * mResumeCounter is the number of currently resumed activities, and mOnBack says whether the
     * app was last reported as in the background.
     */
    private static class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks {
        /**
         * Grace period in milliseconds between the last pause and the background report, so moving
         * between activities does not look like leaving the app.
         */
        private static final long TIMEOUT = 700;
        private int mResumeCounter = 0;
        private Handler mHandler;
        List<AppInOutLifecycleObserver> mObservers = new ArrayList<AppInOutLifecycleObserver>();
        /**
         * Starts true so the very first resume reports the app as in the foreground.
         */
        private boolean mOnBack = true;

        public AppLifecycleObserver(){
            // The runnables run on this dedicated thread, so observers are called there and not on
            // the main thread.
            HandlerThread mHandlerThread = new HandlerThread(AppLifecycleObserver.class.getSimpleName());
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        private Runnable mForegroundRunnable = new Runnable() {
            @Override
            public void run() {
                // Re-checks the counter when it runs; it reports only if exactly one activity is
                // resumed.
                if (mResumeCounter == 1) {
                    CameraLogger.logTrace("AppLifecycleObserver.call onForeground.");
                    for (AppInOutLifecycleObserver observer : mObservers) {
                        observer.onForeground();
                    }
                }
            }
        };

        private Runnable mBackgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs 700 ms after the counter reached zero and reports only if no activity has
                // resumed since.
                if (mResumeCounter == 0) {
                    CameraLogger.logTrace("AppLifecycleObserver.call onBackground.");
                    for (AppInOutLifecycleObserver observer : mObservers) {
                        mOnBack = true;
                        observer.onBackground();
                    }
                }
            }
        };

        public void addAppLifecycleObserver(AppInOutLifecycleObserver observer) {
            mObservers.add(observer);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mResumeCounter++;
            // Only a first resume after a background report posts onForeground. Otherwise a
            // pending background report is cancelled: if activity A pauses (count 0, report
            // posted) and B resumes 300 ms later (count 1, mOnBack still false), the report is
            // removed and observers hear nothing.
            if( mResumeCounter == 1 && mOnBack ){
                mHandler.post(mForegroundRunnable);
                mOnBack = false;
            }else{
                mHandler.removeCallbacks(mBackgroundRunnable);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mResumeCounter--;
            // Only the pause that leaves no resumed activity schedules the delayed background
            // check.
            if (mResumeCounter == 0) {
                mHandler.postDelayed(mBackgroundRunnable, TIMEOUT);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
