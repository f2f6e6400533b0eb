package com.zennolor.jp.apcpbdhdcam.security.network;

/**
 * Marker interface for network listeners.
 */
public interface NetworkListener {
}
