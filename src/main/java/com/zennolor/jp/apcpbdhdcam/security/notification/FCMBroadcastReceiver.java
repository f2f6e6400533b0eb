/*
 * Receives Firebase Cloud Messaging pushes, logs the sender and data payload, and forwards the
 * payload's "message" value to NotificationProcessor.enqueueWork inside an Intent that targets
 * NotificationProcessor.
 */
package com.zennolor.jp.apcpbdhdcam.security.notification;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class FCMBroadcastReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        CameraLogger.logTrace("Message from: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            CameraLogger.logTrace("Message data: " + remoteMessage.getData());
        }
        // This is null when the payload has no "message" key, and the Intent is still forwarded
        // with the null extra.
        String extra = remoteMessage.getData().get("message");
        if (extra != null && !extra.isEmpty()) {
            CameraLogger.logTrace("Message extra: " + extra);
        }
        // The component set here carries this app's package, which is what makes enqueueWork call
        // initialize before handing the Intent to PhoneService.
        Intent intent = new Intent(this, NotificationProcessor.class);
        intent.putExtra("message", extra);
        NotificationProcessor.enqueueWork(this, intent);
    }
}
