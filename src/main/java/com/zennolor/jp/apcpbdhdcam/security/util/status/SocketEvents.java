/*
 * Declares the message kinds and the two callbacks that StatusManager implements, each passing one
 * update together with the MessageType that decides how it is applied.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.status;

import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;

public interface SocketEvents {
    public enum MessageType {
        INITIALSIZE,
        REQUEST,
        RESPONSE,
        DEVICE_NOTIFY
    }

    public interface StreamListener {
        public void onWebSocketUpdated(WebSocketData data, MessageType reason);
    }

    public interface Listener {
        public void onStreamUpdated(StatusManager.StreamInfo data, MessageType reason);
    }
}
