// Stand-in for Firebase Cloud Messaging's RemoteMessage (no registry serves Firebase here): a received
// push message, its sender and its data, read from the Intent that delivered it.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Intent intent) {
        extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!"from".equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
