/*
 * Holds one wireless access point entry: an id, SSID, MAC address and base number, plus two flags.
 * A new entry starts available and not selectable. Availability can only be switched off after
 * that, while selectability can be set either way.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

public class WirelessApData {
    private int mId;
    private String mSsid;
    private String mMacAddress;
    private int mBaseNumber;
    private boolean mAvailable;
    private boolean mSelectable;


    public WirelessApData(final int id, final String ssid, final String macAddress, final int baseNumber) {
        super();
        mId = id;
        mSsid = ssid;
        mMacAddress = macAddress;
        mBaseNumber = baseNumber;
        // Entries start available; setAvailableOff is the only way to change this, and no method
        // turns it back on.
        mAvailable = true;
        mSelectable = false;
    }

    public int getId() {
        return mId;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public int getBaseNumber() {
        return mBaseNumber;
    }

    public boolean isAvailable() {
        return this.mAvailable;
    }

    public boolean isSelectable() {
        return this.mSelectable;
    }

    public void setId(final int id) {
        this.mId = id;
    }

    public void setSsid(final String ssid) {
        this.mSsid = ssid;
    }

    public void setMacAddress(final String macAddress) {
        mMacAddress = macAddress;
    }

    public void setBaseNumber(final int baseNumber) {
        mBaseNumber = baseNumber;
    }

    /**
     * One-way switch: once off, the entry stays unavailable for the rest of the object's life.
     */
    public void setAvailableOff() {
        this.mAvailable = false;
    }

    public void setSelectable(final boolean selectable) {
        this.mSelectable = selectable;
    }
}
