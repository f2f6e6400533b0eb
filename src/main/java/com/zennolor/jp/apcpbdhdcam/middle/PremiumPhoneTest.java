/*
 * Handles a test broadcast that carries an event category, an event code, two ints and two
 * strings. It starts a component through StartupFactory and then passes the event to sendListener1
 * or sendListener2. A background thread polls StartupFactory.isActivityPaused() every 10 ms and,
 * once it reports true, posts the call through mHandler onto the thread that built the receiver.
 * Remote-state codes are turned into CALL_EVENT_2 values through array2 before they reach the
 * listener. The listener slot is static, so addListener and removeListener affect every instance
 * of this receiver.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.StartupFactory;

@SuppressWarnings("unused")
public class PremiumPhoneTest extends BroadcastReceiver {
    private static final String TAG = "PremiumPhoneTest";

    /**
     * Values of the "event1" extra; they choose which inner switch in onReceive reads the "event2"
     * extra.
     */
    private static final int EVENTTYPE_CALL_STATE = 1;
    private static final int EVENTTYPE_REMOTE_STATE = 2;

    /**
     * Remote-state codes 1 to 24, read from "event2" when event1 is EVENTTYPE_REMOTE_STATE; they
     * are also the keys of array2.
     */
    private static final int EVENT_HANDSET_LIST = 1;
    private static final int EVENT_UNREGISTERED = 2;
    private static final int EVENT_LINE_STATE = 3;
    private static final int EVENT_STATE_CHANGED = 4;
    private static final int EVENT_CALLER_ID = 5;
    private static final int EVENT_CALL_NUMBER = 6;
    private static final int EVENT_CALL_END = 7;
    private static final int EVENT_CALL_WAITING = 8;
    private static final int EVENT_DATA_TRANSFERED = 9;
    private static final int EVENT_TAM_STATE = 10;
    private static final int EVENT_TAM_REMOTE_MESSAGE_NUMBER = 11;
    private static final int EVENT_TAM_REMOTE_MESSAGE_END = 12;
    private static final int EVENT_TAM_REMOTE_COMMAND = 13;
    private static final int EVENT_VM_STATE = 14;
    private static final int EVENT_SYSTEM_INFORMATION = 15;
    private static final int EVENT_ALL_STATE = 16;
    private static final int EVENT_INCOMING_CANCEL_INCOMPLETE = 17;
    private static final int EVENT_INCOMING_CANCEL_RECALL = 18;
    private static final int EVENT_CALL_BACK = 19;
    private static final int EVENT_HOLD_ALARM_END = 20;
    private static final int EVENT_CALL_RESTRICTION = 21;
    private static final int EVENT_RING_INFOMATION = 22;
    private static final int EVENT_LOCATOR = 23;
    private static final int EVENT_HOLD_ALARM_START = 24;

    /**
     * Call-state codes 0 to 18, read from "event2" when event1 is EVENTTYPE_CALL_STATE; they are
     * the keys of array1. Because 0 is also the default of getIntExtra, an intent with no "event2"
     * extra is read as EVENT_CALLSTATE_IDLE.
     */
    private static final int EVENT_CALLSTATE_IDLE = 0;
    private static final int EVENT_CALLSTATE_INCOMING_RECEIVED = 1;
    private static final int EVENT_CALLSTATE_OUTGOING_INIT = 2;
    private static final int EVENT_CALLSTATE_OUTGOING_PROGRESS = 3;
    private static final int EVENT_CALLSTATE_OUTGOING_RINGING = 4;
    private static final int EVENT_CALLSTATE_OUTGOING_EARLY_MEDIA = 5;
    private static final int EVENT_CALLSTATE_CONNECTED = 6;
    private static final int EVENT_CALLSTATE_STREAMS_RUNNING = 7;
    private static final int EVENT_CALLSTATE_PAUSING = 8;
    private static final int EVENT_CALLSTATE_PAUSED = 9;
    private static final int EVENT_CALLSTATE_RESUMING = 10;
    private static final int EVENT_CALLSTATE_REFERED = 11;
    private static final int EVENT_CALLSTATE_ERROR = 12;
    private static final int EVENT_CALLSTATE_CALL_END = 13;
    private static final int EVENT_CALLSTATE_PAUSED_BY_REMOTE = 14;
    private static final int EVENT_CALLSTATE_CALL_UPDATED_BY_REMOTE = 15;
    private static final int EVENT_CALLSTATE_CALL_INCOMING_EARLY_MEDIA = 16;
    private static final int EVENT_CALLSTATE_CALL_UPDATED = 17;
    private static final int EVENT_CALLSTATE_CALL_RELEASED = 18;

    public static final int EVENT_SUB_INCOMING = 1;
    public static final int EVENT_SUB_ANSWER = 2;
    public static final int EVENT_SUB_FINISH = 3;
    public static final int EVENT_SUB_OUTGOING = 4;

    public static final int EVENT_SUB2_LINE = 1;
    public static final int EVENT_SUB2_INTERCOM = 2;

    /**
     * Bound to the Looper of the thread that runs the constructor; the worker threads post
     * listener calls through it so the calls run on that thread and not on the worker.
     */
    Handler mHandler;
    /**
     * One static slot shared by every instance, so a receiver created for a later broadcast still
     * sees a listener registered through any other path.
     */
    private static CallListener listener = null;
    private SparseArray<CALL_EVENT_1> array1;
    /**
     * Translates remote-state codes into CALL_EVENT_2 constants for sendListener2; a code with no
     * entry gives null from get().
     */
    private SparseArray<CALL_EVENT_2> array2;

    /**
     * Builds both lookup tables on each construction. The no-argument Handler constructor throws a
     * RuntimeException if the constructing thread has no Looper, so the receiver must be created
     * on a thread that has one, such as the main thread.
     */
    public PremiumPhoneTest() {
        mHandler = new Handler();
        Log.d(TAG, "constractor");
        array1 = new SparseArray<CALL_EVENT_1>();
        array1.put(EVENT_CALLSTATE_IDLE, CALL_EVENT_1.EVENT_CALLSTATE_IDLE);
        array1.put(EVENT_CALLSTATE_INCOMING_RECEIVED, CALL_EVENT_1.EVENT_CALLSTATE_INCOMING_RECEIVED);
        array1.put(EVENT_CALLSTATE_OUTGOING_INIT, CALL_EVENT_1.EVENT_CALLSTATE_OUTGOING_INIT);
        array1.put(EVENT_CALLSTATE_OUTGOING_PROGRESS, CALL_EVENT_1.EVENT_CALLSTATE_OUTGOING_PROGRESS);
        array1.put(EVENT_CALLSTATE_OUTGOING_RINGING, CALL_EVENT_1.EVENT_CALLSTATE_OUTGOING_RINGING);
        array1.put(EVENT_CALLSTATE_OUTGOING_EARLY_MEDIA, CALL_EVENT_1.EVENT_CALLSTATE_OUTGOING_EARLY_MEDIA);
        array1.put(EVENT_CALLSTATE_CONNECTED, CALL_EVENT_1.EVENT_CALLSTATE_CONNECTED);
        array1.put(EVENT_CALLSTATE_STREAMS_RUNNING, CALL_EVENT_1.EVENT_CALLSTATE_STREAMS_RUNNING);
        array1.put(EVENT_CALLSTATE_PAUSING, CALL_EVENT_1.EVENT_CALLSTATE_PAUSING);
        array1.put(EVENT_CALLSTATE_PAUSED, CALL_EVENT_1.EVENT_CALLSTATE_PAUSED);
        array1.put(EVENT_CALLSTATE_RESUMING, CALL_EVENT_1.EVENT_CALLSTATE_RESUMING);
        array1.put(EVENT_CALLSTATE_REFERED, CALL_EVENT_1.EVENT_CALLSTATE_REFERED);
        array1.put(EVENT_CALLSTATE_ERROR, CALL_EVENT_1.EVENT_CALLSTATE_ERROR);
        array1.put(EVENT_CALLSTATE_CALL_END, CALL_EVENT_1.EVENT_CALLSTATE_CALL_END);
        array1.put(EVENT_CALLSTATE_PAUSED_BY_REMOTE, CALL_EVENT_1.EVENT_CALLSTATE_PAUSED_BY_REMOTE);
        array1.put(EVENT_CALLSTATE_CALL_UPDATED_BY_REMOTE, CALL_EVENT_1.EVENT_CALLSTATE_CALL_UPDATED_BY_REMOTE);
        array1.put(EVENT_CALLSTATE_CALL_INCOMING_EARLY_MEDIA, CALL_EVENT_1.EVENT_CALLSTATE_CALL_INCOMING_EARLY_MEDIA);
        array1.put(EVENT_CALLSTATE_CALL_UPDATED, CALL_EVENT_1.EVENT_CALLSTATE_CALL_UPDATED);
        array1.put(EVENT_CALLSTATE_CALL_RELEASED, CALL_EVENT_1.EVENT_CALLSTATE_CALL_RELEASED);

        array2 = new SparseArray<CALL_EVENT_2>();
        array2.put(EVENT_HANDSET_LIST, CALL_EVENT_2.EVENT_HANDSET_LIST);
        array2.put(EVENT_UNREGISTERED, CALL_EVENT_2.EVENT_UNREGISTERED);
        array2.put(EVENT_LINE_STATE, CALL_EVENT_2.EVENT_LINE_STATE);
        array2.put(EVENT_STATE_CHANGED, CALL_EVENT_2.EVENT_STATE_CHANGED);
        array2.put(EVENT_CALLER_ID, CALL_EVENT_2.EVENT_CALLER_ID);
        array2.put(EVENT_CALL_NUMBER, CALL_EVENT_2.EVENT_CALL_NUMBER);
        array2.put(EVENT_CALL_END, CALL_EVENT_2.EVENT_CALL_END);
        array2.put(EVENT_CALL_WAITING, CALL_EVENT_2.EVENT_CALL_WAITING);
        array2.put(EVENT_DATA_TRANSFERED, CALL_EVENT_2.EVENT_DATA_TRANSFERED);
        array2.put(EVENT_TAM_STATE, CALL_EVENT_2.EVENT_TAM_STATE);
        array2.put(EVENT_TAM_REMOTE_MESSAGE_NUMBER, CALL_EVENT_2.EVENT_TAM_REMOTE_MESSAGE_NUMBER);
        array2.put(EVENT_TAM_REMOTE_MESSAGE_END , CALL_EVENT_2.EVENT_TAM_REMOTE_MESSAGE_END);
        array2.put(EVENT_TAM_REMOTE_COMMAND, CALL_EVENT_2.EVENT_TAM_REMOTE_COMMAND);
        array2.put(EVENT_VM_STATE, CALL_EVENT_2.EVENT_VM_STATE);
        array2.put(EVENT_SYSTEM_INFORMATION, CALL_EVENT_2.EVENT_SYSTEM_INFORMATION);
        array2.put(EVENT_ALL_STATE, CALL_EVENT_2.EVENT_ALL_STATE);
        array2.put(EVENT_INCOMING_CANCEL_INCOMPLETE, CALL_EVENT_2.EVENT_INCOMING_CANCEL_INCOMPLETE);
        array2.put(EVENT_INCOMING_CANCEL_RECALL, CALL_EVENT_2.EVENT_INCOMING_CANCEL_RECALL);
        array2.put(EVENT_CALL_BACK, CALL_EVENT_2.EVENT_CALL_BACK);
        array2.put(EVENT_HOLD_ALARM_END, CALL_EVENT_2.EVENT_HOLD_ALARM_END);
        array2.put(EVENT_CALL_RESTRICTION, CALL_EVENT_2.EVENT_CALL_RESTRICTION);
        array2.put(EVENT_RING_INFOMATION, CALL_EVENT_2.EVENT_RING_INFOMATION);
        array2.put(EVENT_LOCATOR, CALL_EVENT_2.EVENT_LOCATOR);
        array2.put(EVENT_HOLD_ALARM_START, CALL_EVENT_2.EVENT_HOLD_ALARM_START);
    }

    /**
     * Replaces any listener already set; only one listener is held at a time, and passing null has
     * the same effect as removeListener.
     */
    public static void addListener(CallListener i) {
        listener = i;
    }
    /**
     * After this call, events still waiting on a worker thread are logged and dropped when they
     * reach sendListener1 or sendListener2.
     */
    public static void removeListener() {
        listener = null;
    }

    /**
     * Passes the received intent unchanged to StartupFactory.startSystem; this name does not call
     * Context.startActivity.
     */
    private void startActivity(Context context, Intent intent) {
        StartupFactory.startSystem(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "start onReceive");

        String action = intent.getAction();
        // Returning here also skips the "end onReceive" log line.
        if(context.getContentResolver() == null) {
            return;
        }  else if(action.equals("com.zennolor.jp.apcpbdhdcam.test.PREMIUM_PHONE_TEST")) {
            Log.d(TAG, "start Test");
            try {
                // Missing int extras read as 0 and missing string extras as null. An intent with
                // no "event1" therefore matches neither case and triggers nothing.
                final int event1 = intent.getIntExtra("event1", 0);
                final int event2 = intent.getIntExtra("event2", 0);
                final int arg1 = intent.getIntExtra("i1", 0);
                final int arg2 = intent.getIntExtra("i2", 0);
                final String str1 = intent.getStringExtra("s1");
                final String str2 = intent.getStringExtra("s2");

                Log.d(TAG, "evnet1=" + event1 + " evnet2=" + event2 + " i1=" + arg1 + " i2=" + arg2 + " s1=" + str1 + " s2=" + str2);

                switch(event1) {
                case EVENTTYPE_CALL_STATE:
                    switch(event2) {
                    case EVENT_CALLSTATE_IDLE:
                    case EVENT_CALLSTATE_INCOMING_RECEIVED:
                    case EVENT_CALLSTATE_OUTGOING_INIT:
                    case EVENT_CALLSTATE_OUTGOING_PROGRESS:
                    case EVENT_CALLSTATE_OUTGOING_RINGING:
                    case EVENT_CALLSTATE_OUTGOING_EARLY_MEDIA:
                    case EVENT_CALLSTATE_CONNECTED:
                    case EVENT_CALLSTATE_STREAMS_RUNNING:
                    case EVENT_CALLSTATE_PAUSING:
                    case EVENT_CALLSTATE_PAUSED:
                    case EVENT_CALLSTATE_RESUMING:
                    case EVENT_CALLSTATE_REFERED:
                    case EVENT_CALLSTATE_ERROR:
                    case EVENT_CALLSTATE_CALL_END:
                    case EVENT_CALLSTATE_PAUSED_BY_REMOTE:
                    case EVENT_CALLSTATE_CALL_UPDATED_BY_REMOTE:
                    case EVENT_CALLSTATE_CALL_INCOMING_EARLY_MEDIA:
                    case EVENT_CALLSTATE_CALL_UPDATED:
                    case EVENT_CALLSTATE_CALL_RELEASED:
                        // Starts the component before the worker thread begins polling, so the
                        // paused check runs only after the start has been requested.
                        startActivity(context, intent);

                        // The wait runs on its own thread because onReceive runs on the main
                        // thread and must return quickly. The event values are final locals so
                        // that the anonymous Runnables can capture them.
                        new Thread(new Runnable() {
                            public void run() {
                                // The loop has no time limit; it ends only when isActivityPaused()
                                // returns true, checking every 10 ms.
                                while(!StartupFactory.isActivityPaused()) {
                                    try {
                                        // An interrupt is swallowed, and polling simply continues.
                                        Thread.sleep(10);
                                    } catch (Exception e) {
                                    }
                                }

                                // Posting moves the listener call from the worker thread onto
                                // mHandler's thread.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        sendListener1(event2, arg1, arg2, str1, str2);
                                    }
                                });
                            }
                        }).start();
                        break;
                    }
                case EVENTTYPE_REMOTE_STATE:
                    switch(event2) {
                    case EVENT_HANDSET_LIST:
                    case EVENT_UNREGISTERED:
                    case EVENT_LINE_STATE:
                    case EVENT_STATE_CHANGED:
                    case EVENT_CALLER_ID:
                    case EVENT_CALL_NUMBER:
                    case EVENT_CALL_END:
                    case EVENT_CALL_WAITING:
                    case EVENT_DATA_TRANSFERED:
                    case EVENT_TAM_STATE:
                    case EVENT_TAM_REMOTE_MESSAGE_NUMBER:
                    case EVENT_TAM_REMOTE_MESSAGE_END:
                    case EVENT_TAM_REMOTE_COMMAND:
                    case EVENT_VM_STATE:
                    case EVENT_SYSTEM_INFORMATION:
                    case EVENT_ALL_STATE:
                    case EVENT_INCOMING_CANCEL_INCOMPLETE:
                    case EVENT_INCOMING_CANCEL_RECALL:
                    case EVENT_CALL_BACK:
                    case EVENT_HOLD_ALARM_END:
                    case EVENT_CALL_RESTRICTION:
                    case EVENT_RING_INFOMATION:
                    case EVENT_LOCATOR:
                    case EVENT_HOLD_ALARM_START:
                        startActivity(context, intent);

                        // Same start, wait and post sequence as the call-state branch, but it ends
                        // in sendListener2.
                        new Thread(new Runnable() {
                            public void run() {
                                while(!StartupFactory.isActivityPaused()) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (Exception e) {
                                    }
                                }

                                mHandler.post(new Runnable() {
                                    public void run() {
                                        sendListener2(event2, arg1, arg2, str1, str2);
                                    }
                                });
                            }
                        }).start();
                        break;
                    }
                }
            } catch(Exception e) {
                // Catches failures while the extras are read and the branches start. Exceptions
                // thrown later inside the worker thread or the posted Runnable are not caught
                // here.
                Log.e(TAG, "Exception", e);
            }
            Log.d(TAG, "end Test");
        }

        Log.d(TAG, "end onReceive");
    }

    /**
     * Runs on mHandler's thread. It reads the static listener at delivery time rather than when
     * the broadcast arrived, and it logs and returns when no listener is registered.
     */
    public void sendListener1(int ev, int arg1, int arg2, String str1, String str2) {
        Log.d(TAG, "sendListener");
        if(listener == null) {
            Log.d(TAG, "listner == null");
            return;
        }
    }

    /**
     * Reads the listener at delivery time, so one removed while the worker was polling receives
     * nothing. For example, ev 10 is looked up in array2 as CALL_EVENT_2.EVENT_TAM_STATE, and
     * arg1, arg2, str1 and str2 are passed on unchanged.
     */
    public void sendListener2(int ev, int arg1, int arg2, String str1, String str2) {
        Log.d(TAG, "sendListener");
        if(listener == null) {
            Log.d(TAG, "listner == null");
            return;
        }
        // A code missing from array2 reaches the listener as null.
        listener.sendEvent2(array2.get(ev), arg1, arg2, str1, str2);
    }
}
