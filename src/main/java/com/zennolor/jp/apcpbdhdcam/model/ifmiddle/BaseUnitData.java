/*
 * Holds one base unit's name, IP address and MAC address, with flags for whether it is available,
 * selectable and accepting changes. After construction only the name, availability and
 * selectability can change.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

/**
 * This is the data class for the Base display.
 */
public class BaseUnitData {
    private int mId;
    private String mName;
    private String mIpAddress;
    private String mMacAddress;
    private boolean mAvailable;
    private boolean mSelectable;
    private boolean mAccept;// 子機の増設と削除が可能

    /**
     * Builds an entry with a known id; its accept flag always starts false.
     */
    public BaseUnitData(String sName, String sIpAddr, String sMacAddress, int id) {
        this.mId = id;
        this.mName = sName;
        this.mIpAddress = sIpAddr;
        this.mMacAddress = sMacAddress;
        this.mAvailable = true;
        this.mSelectable = false;
        this.mAccept = false;
    }

    /**
     * Builds an entry without an id, marked by -1, whose accept flag comes from the caller, so
     * getId returns -1 for it.
     */
    public BaseUnitData(String sName, String sIpAddr, String sMacAddress, boolean accept) {
        this.mId = -1;
        this.mName = sName;
        this.mIpAddress = sIpAddr;
        this.mMacAddress = sMacAddress;
        this.mAvailable = true;
        this.mSelectable = false;
        this.mAccept = accept;
    }

    public int getId() {
        return mId;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getName() {
        return mName;
    }

    public boolean isAcceptable() {
        return mAccept;
    }

    public boolean isAvailable() {
        return this.mAvailable;
    }

    public boolean isSelectable() {
        return this.mSelectable;
    }

    /**
     * Availability only goes from true to false; no method turns it back on.
     */
    public void setAvailableOff() {
        this.mAvailable = false;
    }

    public void setName(String sName) {
        this.mName = sName;
    }

    public void setSelectable(boolean selectable) {
        this.mSelectable = selectable;
    }
}
