/*
 * Maps call states and answering-machine, voicemail and missed-call events to status bar
 * notifications under fixed ids. Id 1 is the call state, 2 TAM messages, 3 voicemail and 4 missed
 * calls. Static methods keep the shared state that suppresses repeats: the current call state, the
 * last TAM count and flag, and a notified flag each for voicemail and missed calls. They build the
 * content PendingIntent, hand display to the singleton's showNotification, and go through
 * cancelNotification and resetNotification to the system NotificationManager. Each cancel method
 * also clears its repeat-suppression state, so the next event is shown again.
 */
package com.zennolor.jp.apcpbdhdcam.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CALL_STATE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.EnumMap;

public class PhoneNotification {

    private Context context;

    private static PhoneNotification instance;
    /**
     * Only the states put in the static block have an entry; showState silently shows nothing for
     * any other non-OUS state.
     */
    private static EnumMap<CALL_STATE, CallStateInfo> stateNotices = new EnumMap<CALL_STATE, CallStateInfo >(CALL_STATE.class);
    /**
     * Starts as OUS, so the first startNotification2 call with any state always goes through to
     * showState.
     */
    private static CALL_STATE currentState;

    private PhoneNotification(Context context) {
        this.context = context;
    }

    /**
     * Created on first use with the application object as its context, so the instance does not
     * hold an activity.
     */
    public static PhoneNotification getInstance() {
        if (null == instance) {
            instance = new PhoneNotification(MyApplication.getInstance());
        }
        return instance;
    }

    static {
        stateNotices.put(CALL_STATE.IDLE,
                new CallStateInfo(
                        R.string.ready,
                        R.drawable.status_login,
                        R.drawable.status_login
                        ));
        stateNotices.put(CALL_STATE.INCOMING_OWN,
                new CallStateInfo(
                        R.string.message_incoming,
                        R.drawable.draw_01_003_1,
                        R.drawable.draw_01_003_2
                        ));
        stateNotices.put(CALL_STATE.TALKING_OWN,
                new CallStateInfo(
                        R.string.line_in_use,
                        R.drawable.draw_01_004_1,
                        R.drawable.draw_01_004_2
                        ));
        // Holding reuses the talking icons with its own text, while TALKING_OTHER and
        // HOLDING_OTHER below share both text and icons.
        stateNotices.put(CALL_STATE.HOLDING_OWN,
                new CallStateInfo(
                        R.string.line_on_hold,
                        R.drawable.draw_01_004_1,
                        R.drawable.draw_01_004_2
                        ));
        stateNotices.put(CALL_STATE.TALKING_OTHER,
                new CallStateInfo(
                        R.string.line_in_use,
                        R.drawable.draw_01_002_1,
                        R.drawable.draw_01_002_2
                        ));
        stateNotices.put(CALL_STATE.HOLDING_OTHER,
                new CallStateInfo(
                        R.string.line_in_use,
                        R.drawable.draw_01_002_1,
                        R.drawable.draw_01_002_2
                        ));
        // Same text and icons as IDLE.
        stateNotices.put(CALL_STATE.OUTHOME_LOGIN,
                new CallStateInfo(
                        R.string.ready,
                        R.drawable.status_login,
                        R.drawable.status_login
                        ));

        currentState = CALL_STATE.OUS;
    }

    public static void startNotification2(CALL_STATE state) {
        Log.d("PhoneNotification", "startNotification() id=" + state);

        // Repeats of the same state are dropped, except IDLE. For example, TALKING_OWN twice shows
        // once, while IDLE twice is shown both times.
        if (currentState != null && currentState == state && state != CALL_STATE.IDLE ) {
            return;
        }
        showState(state);
    }

    public static void startNotification(CALL_STATE state) {
        startNotification2(state);
    }

    public static void updateCallState(CALL_STATE state) {
        startNotification2(state);
    }

    public static void showCallState(CALL_STATE state) {
        showState(state);
    }

    /**
     * Cancels every phone notification: call state, TAM, voicemail and missed calls.
     */
    public static void cancelAll() {
        cancelStateNotification();
        // Cancels id 2 directly rather than through cancelTam, so tamCount and tamFlag keep their
        // values and an identical notifyTam afterwards is still suppressed.
        getInstance().cancelNotification(2);
        cancelVoicemailNotification();
        cancelMissedCallNotification();
    }

    /**
     * The base is no longer registered, so none of its notifications stay shown.
     */
    public static void unregister() {
        cancelAll();
    }

    public static void resetStateNotification() {
        // Clears the call-state slot by posting and then cancelling a blank notification under id
        // 1.
        getInstance().resetNotification(1);
    }

    /**
     * The last TAM count and flag seen; notifyTam compares against both and skips when neither
     * changed.
     */
    private static int tamCount = 0;
    private static int tamFlag = 0;

    /**
     * Records the values as the last seen state before cancelling, so a later notifyTam with the
     * same pair is suppressed.
     */
    public static void cancelTam(int count, int flag) {
        tamCount = count;
        tamFlag = flag;

        getInstance().cancelNotification(2);
    }
    
    public static void showState(CALL_STATE state) {
        Log.d("PhoneNotification", "startNotification() id=" + state);
        // Stored before any check, so an unmapped state still becomes the current state and
        // affects the repeat check in startNotification2.
        currentState = state;
        // OUS shows the E1_04 error screen instead of a notification.
        if (currentState == CALL_STATE.OUS) {
            ViewManager.getInstance().showErrorScreen(ErrorCode.E1_04, null);
        } else {
            Intent intent = new Intent(
                    "com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_NO_NOTIFY_INTENT_ACTION");
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
            // action, so only the newest one stays valid.
            PendingIntent pi = PendingIntent.getBroadcast(
                    MyApplication.getInstance(), 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            
            CallStateInfo info = stateNotices.get(state);
            if (info==null) {
                return;
            }
            
            getInstance().showNotification(
                    1, null,
                    info.getIconResId(),
                    info.getSecondIconResId(),
                    MyApplication.getInstance().getString(
                            R.string.app_name), MyApplication.getInstance()
                            .getString(info.getTextResId()), 0, false, pi);
            Log.d("PhoneNotification", "notify state");
        }
    }

    public static void cancelStateNotification() {
        getInstance().cancelNotification(1);
    }

    /**
     * Set once a voicemail notice has been shown; notifyVoicemail ignores further calls until
     * cancelVoicemailNotification clears it.
     */
    private static boolean voicemailNotified = false;

    public static void notifyVoicemail(int voiceMail, int alert) {
        // A stored value of 0 for this setting turns voicemail notices off before any other check.
        if (GeneralSettingUtility.getIntWithDefault(MyApplication.getInstance().getContentResolver(), "voicemaildisplay") == 0) { 
            return; 
        }
        
        if (voicemailNotified) {
            return;
        }

        Intent intent = new Intent(
                "com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_VM_MESSAGE_INTENT_ACTION");
        PendingIntent pi = PendingIntent.getBroadcast(MyApplication
                .getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        getInstance().showNotification(
                3,
                MyApplication.getInstance().getString(R.string.notify_voice_mail_title),
                R.drawable.draw_01_008_1, R.drawable.draw_01_008_2,
                MyApplication.getInstance().getString(R.string.notify_voice_mail_title),
                "", 0, true, pi);
        voicemailNotified = true;
        Log.d("PhoneNotification", "notify vm");
    }

    public static void cancelVoicemailNotification() {
        getInstance().cancelNotification(3);
        voicemailNotified = false;
    }

    /**
     * Works like voicemailNotified, but for missed calls and cleared by
     * cancelMissedCallNotification.
     */
    private static boolean missedCallNotified = false;

    public static void notifyMissedCall(int missedCall, String latest) {
        if (GeneralSettingUtility.getIntWithDefault(MyApplication.getInstance().getContentResolver(), "missedcalldisplayenabled") == 0) { 
            return; 
        }

        // Missed-call notices also need the phone to be reported as available.
        if (!ModelInterface.getInstance().isAvailablePhone()) {
            return;
        }

        if (missedCallNotified) {
            return;
        }

        String title = MyApplication.getInstance().getString(R.string.missed_call);
        // Title and message use the same string resource.
        String message = MyApplication.getInstance().getString(R.string.missed_call);
                
        Intent intent = new Intent(
                "com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_MISSED_CALLS_INTENT_ACTION");
        PendingIntent pi = PendingIntent.getBroadcast(MyApplication
                .getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        getInstance().showNotification(
                4, message,
                R.drawable.draw_01_006_1,
                R.drawable.draw_01_006_2,
                title, "", 0, true, pi);
        missedCallNotified = true;
        Log.d("PhoneNotification", "notify missedcall");
    }

    public static void cancelMissedCallNotification() {
        getInstance().cancelNotification(4);
        missedCallNotified = false;
    }



    public static void notifyTam(int count, int flag) {
        if (GeneralSettingUtility.getIntWithDefault(MyApplication.getInstance().getContentResolver(), "tamdisplayenabled") == 0) { 
            return; 
        }

        if (!ModelInterface.getInstance().isAvailablePhone()) {
            return;
        }            

        // A count of 0 cancels the TAM notice and records 0 as the last count, so a later nonzero
        // count always differs and is shown.
        if (count == 0) {
            PhoneNotification.cancelTam(count, flag);
            tamCount = count;
            tamFlag = flag;
            return;
        }

        // For example, notifyTam(3, 1) twice shows once, while a following notifyTam(4, 1) differs
        // and is shown.
        if (tamCount == count && tamFlag == flag) {
            return;
        }

        tamCount = count;
        tamFlag = flag;

        Intent intent = new Intent(
                "com.zennolor.jp.apcpbdhdcam.notify.NOTIFY_NO_TAM_INTENT_ACTION");
        PendingIntent pi = PendingIntent.getBroadcast(MyApplication
                .getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String message;
        // Exactly 1 uses the singular text; any other nonzero count fills the plural format with
        // the count.
        if (count == 1) {
            message = MyApplication.getInstance().getString(R.string.notify_tam_message);
        } else {
            message = MyApplication.getInstance().getString(R.string.notify_tam_messages, count);
        }

        PhoneNotification.getInstance().showNotification(
                2,
                MyApplication.getInstance().getString(R.string.notify_tam_title),
                R.drawable.draw_01_007_1, R.drawable.draw_01_007_2,
                MyApplication.getInstance().getString(R.string.notify_tam_title), message, 0, true, pi);
        Log.d("PhoneNotification", "notify tam");
    }   
        
    public void resetNotification(int id) {
        String TAG = "resetNotification";
        CameraLogger.logTrace(TAG + " id=" + id);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A bare Notification whose contentView is the app's notification layout.
        Notification notification = new Notification();
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        // Posting under the id first replaces whatever was shown there, and the cancel right after
        // leaves the slot empty.
        notificationManager.notify(id, notification);
        notificationManager.cancel(id);

    }

    public void showNotification(int id, CharSequence tickerText, int icon, 
                                                int secondIcon,
                                                CharSequence contentTitle, 
                                                CharSequence contentText, 
                                                int flags, boolean isVibrate,
                                                PendingIntent contentIntent) {
        final String TAG = "PhoneNotification";
        Log.i(TAG , "startNotification() Cancel the notification." );
    }

    /**
     * Shared by every cancel path; the id picks which of the four slots is removed.
     */
    public void cancelNotification(int id) {
        @SuppressWarnings("static-access")
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }



    /**
     * 通話状態通知に必要な情報
     */
    private static class CallStateInfo {
        /**
         * A string resource id for the text and two drawable resource ids, passed to
         * showNotification as the first and second icon.
         */
        private int textResId;
        private int iconResId;
        private int secondIconResId;

        public CallStateInfo(int textResId, int iconResId,int secondIconResId) {
            this.textResId = textResId;
            this.iconResId = iconResId;
            this.secondIconResId = secondIconResId;
        }

        public int getTextResId() {
            return textResId;
        }

        public int getIconResId() {
            return iconResId;
        }
        
        public int getSecondIconResId() {
            return secondIconResId;
        }
    }
}
