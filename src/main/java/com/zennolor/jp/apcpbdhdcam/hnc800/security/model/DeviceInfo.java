/*
 * Holds one device's id, label, address and active flag; only the label can change after
 * construction, and the no-argument constructor leaves the strings null and active false.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.model;

public class DeviceInfo {

    private String id;
    private String label;
    private String address;
    private boolean active;

    public DeviceInfo() {

    }

    public DeviceInfo(String id, String label, String address, boolean active) {
        this.id = id;
        this.label = label;
        this.address = address;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getAddress() {
        return address;
    }

    public boolean isActive() {
        return active;
    }
}
