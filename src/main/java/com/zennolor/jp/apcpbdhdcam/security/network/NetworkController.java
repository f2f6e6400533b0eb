package com.zennolor.jp.apcpbdhdcam.security.network;

public class NetworkController {
    private static NetworkController instance = null;

    public enum ConnectMode {
        CONNECT_ONLY,
        CONNECT_AND_REQUEST
    }

    private NetworkController() {
    }

    public static synchronized NetworkController getInstance() {
        if (instance == null) {
            instance = new NetworkController();
        }
        return instance;
    }
}
