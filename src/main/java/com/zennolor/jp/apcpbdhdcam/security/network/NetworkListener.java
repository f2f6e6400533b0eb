package com.zennolor.jp.apcpbdhdcam.security.network;

import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONObject;

/**
 * Marker interface for network listeners. A listener that sends hub HTTP requests itself receives
 * their replies through eventHttpRequestCallback; the others leave it as it is.
 */
public interface NetworkListener {
    default void eventHttpRequestCallback(int cameraClientCode, int responseCode, int requestCode,
                                          JSONObject json, UiEvent event) {
    }
}
