package com.zennolor.jp.apcpbdhdcam.security.network.exception;

/**
 * The network state asked for cannot be told, e.g. because no network is connected.
 */
public class NetworkStateException extends Exception {
    public NetworkStateException(String message) {
        super(message);
    }
}
