/*
 * Handles two alarm broadcasts for registration. The expire action only takes the wake lock. The
 * long-retry action cancels its timer and stops when Wi-Fi is down. Otherwise it takes the wake
 * lock and starts a thread that, while the long-retry timer is on, retries registration and marks
 * it updated. The thread then either starts a MAC-address search or enables registration under the
 * own number. onReceive returns as soon as that thread has started.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.BaseInfoTable.BaseInfo;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

public class AlarmNotifyReceiver extends BroadcastReceiver {

    // ////////////////////////////////////////////
    // definition
    // ////////////////////////////////////////////
    private static final String                  TAG = "AlarmNotifyReceiver";

    // ////////////////////////////////////////////
    // intent actions
    // ////////////////////////////////////////////
    public static final String        NOTIFY_REGISTER_EXPIRE_INTENT_ACTION                 = "com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_EXPIRE_INTENT_ACTION";
    public static final String        NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION             = "com.zennolor.jp.apcpbdhdcam.middle.NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION";

    // ////////////////////////////////////////////
    // constructor
    // ////////////////////////////////////////////
    public AlarmNotifyReceiver() {
        Log.d(TAG,"constractor");
    }

    // ////////////////////////////////////////////
    // public methods
    // ////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive start");

        final String action = intent.getAction();
        if(NOTIFY_REGISTER_EXPIRE_INTENT_ACTION.equals(action)) {
            try {
                // A failure to take the wake lock is swallowed, so the broadcast still completes.
                HdvcmAlarm.acquireWakeLock();
            }
            catch(Exception e) {
            }
        }
        else if(NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION.equals(action)) {
            // Without Wi-Fi the long-retry timer is cancelled and no wake lock is taken.
            if(!ModelInterface.getInstance().isWifiConnected()) {
                HdvcmAlarm.cancelRegisterTimer(NOTIFY_REGISTER_LONG_RETRY_INTENT_ACTION);
                return;
            }

            try {
                HdvcmAlarm.acquireWakeLock();
            }
            catch(Exception e) {
            }
            new Thread(new Runnable() {
                // ////////////////////////////////////////////
                // public methods (from interface Runnable)
                // ////////////////////////////////////////////
                @Override
                public void run() {
                    Log.d(TAG,"Thread start");
                    // Checked again on the worker thread. When the timer is off, the wake lock is
                    // released before returning.
                    if( !HdvcmAlarm.getInstance().isLongRetryTimerOn() )
                    {
                        Log.w(TAG,"LongRetryTimer is off. ignore.");
                        HdvcmAlarm.releaseWakeLock();
                        return;
                    }
                    try {
                        Log.d(TAG,"call enableRegister.");
                        HdvcmManager.getInstance().registrationStateLongRetry();
                        HdvcmAlarm.getInstance().setRegisterUpdated();

                        final ModelInterface model = ModelInterface.getInstance();
                        // When the active base number is 36 and no MAC search has run yet, a MAC
                        // search is started instead. This path returns without calling
                        // enableRegister.
                        if(CameraSettings.getInstance().getActiveBaseNo() == 36
                                &&    !(model.isExecutedSearchFromMacAddr()) )
                        {
                            BaseInfo baseInfo = model.getBaseInfo(model.getBaseNumberToConnect());
                            Log.d(TAG,"MAC search start");
                            model.startSearchBaseUnitFromMacaddress(baseInfo);
                            return;
                        }

                        int myNumber;
                        // A nonzero connected base number selects the model's own number.
                        // Otherwise ownExtension comes from the info of the base to connect to,
                        // and missing info ends the thread after releasing the wake lock.
                        if(model.getCurrentConnectedBaseNumber() != Integer.parseInt("0")) {
                            myNumber = model.getOwnNumber();
                        }
                        else {
                            final BaseInfo mParentInfo = ModelInterface.getInstance().getBaseInfo(ModelInterface.getInstance().getBaseNumberToConnect());
                            if(mParentInfo == null) {
                                Log.e(TAG, "could not get OwnExtensionNumber. Thread end");
                                HdvcmAlarm.releaseWakeLock();
                                return;
                            }
                            myNumber = mParentInfo.ownExtension;
                        }

                        // execute
                        HdvcmManager.getInstance().enableRegister(Integer.toString(myNumber));
                        // Reached only when enableRegister returned without throwing.
                        ModelInterface.getInstance().stopTimer(TIMER_TYPE.FWDL_START);
                    }
                    catch(Exception e) {
                        // Any exception from the steps above is printed, and the thread then ends
                        // normally.
                        e.printStackTrace();
                    }
                    Log.d(TAG,"Thread end");
                }
            }).start();
        }
        Log.d(TAG,"onReceive end");
    }

}
