/*
 * Callback through which CloudSessionManager hands each finished HttpRequest to registered
 * listeners.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.events;

import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;

public interface ResultListener {
    void onResult(HttpRequest httpRequest);
}
