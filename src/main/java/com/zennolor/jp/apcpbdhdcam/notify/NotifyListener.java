/*
 * Callback that receives the broadcast intent NotificationReceiver matched to the listener's
 * action.
 */
package com.zennolor.jp.apcpbdhdcam.notify;

import android.content.Intent;

public interface NotifyListener {
    public void sendNotify(Intent intent);
}
