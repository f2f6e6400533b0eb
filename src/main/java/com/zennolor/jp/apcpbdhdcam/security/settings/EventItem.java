package com.zennolor.jp.apcpbdhdcam.security.settings;

/**
 * A base or camera that was deregistered: the base it belonged to, the name shown for it and its
 * device kind.
 */
public class EventItem {

    private final String baseId;
    private final String name;
    private final int deviceKind;

    public EventItem(String baseId, String name, int deviceKind) {
        this.baseId = baseId;
        this.name = name;
        this.deviceKind = deviceKind;
    }

    public String getBaseId() {
        return baseId;
    }

    public String getName() {
        return name;
    }

    public int getDeviceKind() {
        return deviceKind;
    }
}
