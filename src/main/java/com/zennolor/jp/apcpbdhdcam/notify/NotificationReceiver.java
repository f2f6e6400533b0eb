/*
 * Routes broadcast intents to listeners registered by action string. On a match it may bring up
 * BrankActivity and starts the system through StartupFactory. A background thread then polls every
 * 100 ms until ViewManager reports an activity, and posts the listener's sendNotify back onto the
 * receiver's handler. The listener list is static and shared by every receiver instance, so
 * addListener2 has to run before the matching broadcast arrives.
 */
package com.zennolor.jp.apcpbdhdcam.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.jp.apcpbdhdcam.view.activity.BrankActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Bound to the looper of the thread that creates the receiver; the listener call is posted
     * here so it does not run on the polling thread.
     */
    private Handler handler = new Handler();
    /**
     * Appended to and never pruned here; duplicate actions are allowed, but only the first entry
     * with a matching action is ever served.
     */
    static List<ListenerEntry> listeners = new ArrayList<ListenerEntry>();

    private static class ListenerEntry {
        String intentAction;
        NotifyListener listener;

        ListenerEntry(String intentAction, NotifyListener listener) {
            Log.d("NotificationReceiverBase", "NotificationReceiverBase() add NotifyListener intentAction=" + intentAction);
            this.intentAction = intentAction;
            this.listener = listener;
        }
    }

    /**
     * Adds without checking for an existing entry with the same action or listener.
     */
    public static void addListener2(String intentAction, NotifyListener listener) {
        Log.d("NotificationReceiver", "addListener() intentAction=" + intentAction);
        ListenerEntry entry = new ListenerEntry(intentAction, listener);
        listeners.add(entry);
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        final String TAG = "NotificationReceiver";
        Log.d(TAG, "onReceive() Intent:action=" + action + " flag=" + Integer.toHexString(intent.getFlags()));

        // A context without a content resolver makes the broadcast a no-op, before any listener is
        // looked at.
        if (context.getContentResolver() == null) {
            return;
        }
        
        for (ListenerEntry listenerEntry : listeners) {
            if (action.equals(listenerEntry.intentAction)) {
                try {
                    // The launch is skipped only when the app is in the foreground and the view
                    // manager reports a busy activity; in every other case BrankActivity is
                    // started.
                    if (SecurityNotifier.getInstance().isAppInForeground() == false ||
                            ViewManager.getInstance().isActivityBusy() == false) {
                        Intent startIntent = new Intent(context, BrankActivity.class);
                        // Needed because the receiver's context is not an activity, so the new
                        // activity has to start in a new task.
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                    }

                    // Runs whether or not the activity launch above happened.
                    StartupFactory.startSystem(context, intent);

                    new Thread(new Runnable() {
                        public void run() {

                            // No timeout: the thread keeps polling until an activity is
                            // registered, and exceptions from sleep are swallowed so the loop just
                            // continues.
                            for (;;) {
                                // Activityが起動するまで待機
                                if (ViewManager.getInstance().hasActivity()) {
                                    break;
                                }
                                try {
                                    Log.d(TAG, "wait for Activity start");
                                    Thread.sleep(100);
                                } catch (Exception es) {
                                }
                            }

                            Log.d(TAG, "Activity is running");
                            handler.post(new Runnable() {
                                public void run() {
                                    // An entry registered with a null listener still triggers the
                                    // launch and startup, but nothing is notified.
                                    if (listenerEntry.listener != null) {
                                        listenerEntry.listener.sendNotify(intent);
                                        Log.d(TAG, "sendNotify");
                                    }
                                }
                            });
                        }
                    }).start();

                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);

                }
                // Stops after the first matching entry, also when the block above threw.
                return;
            }
        }
    }




}
