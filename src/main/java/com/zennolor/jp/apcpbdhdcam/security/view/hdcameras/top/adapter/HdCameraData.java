/*
 * Holds one element of the HD camera list as a plain mutable record. The constructor sets all
 * thirteen fields at once and getters expose them. copyFrom overwrites an existing instance in
 * place from another, so anyone holding the reference sees the new values without the object being
 * replaced. toString renders every field in bracketed label and value form for logging.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter;

/**
 * Defines the object of the HD camera list elements.
 *
 */
public class HdCameraData {
    private int type;
    private int number;
    private int icon;
    private String name;
    /**
     * Starts at 0, but the only constructor always replaces it with the passed value.
     */
    private int deviceStatus = 0;
    private int thumbnail;
    /**
     * Has no getter; only copyFrom and toString read it.
     */
    private boolean badge;
    private String ipAddress;
    private String macAddress;
    private int listSoftkey;
    private boolean isDbRegistered;
    private int baseDeviceNumber;
    private String baseVianaId;

    
    /**
     * Argument order matches field order. num, thum, ip, mac and baseVianaID map to number,
     * thumbnail, ipAddress, macAddress and baseVianaId. Strings are stored as given, including
     * null.
     */
    public HdCameraData(int type, int num, int icon, String name, int deviceStatus, int thum, boolean badge, String ip, String mac, int listSoftkey,
            boolean isDbRegistered, int baseDeviceNumber, String baseVianaID) {
        super();
        this.type = type;
        this.number = num;
        this.icon = icon;
        this.name = name;
        this.deviceStatus = deviceStatus;
        this.thumbnail = thum;
        this.badge = badge;
        this.ipAddress = ip;
        this.macAddress = mac;
        this.listSoftkey = listSoftkey;
        this.isDbRegistered = isDbRegistered;
        this.baseDeviceNumber=baseDeviceNumber;
        this.baseVianaId=baseVianaID;
        
    }
    
    public int getType() {
        return type;
    }

    /**
     * Overwrites every field of this instance from other. badge is read from the field directly
     * because it has no getter. A null other throws NullPointerException at the first getter call.
     * String fields end up sharing the same String references as other.
     */
    public void copyFrom(final HdCameraData other) {
        this.type = other.getType();
        this.number = other.getNumber();
        this.icon = other.getIcon();
        this.name = other.getName();
        this.deviceStatus = other.getDeviceStatus();
        this.thumbnail = other.getThumbnail();
        this.badge = other.badge;
        this.ipAddress = other.getIpAddress();
        this.macAddress = other.getMacAddress();
        this.listSoftkey = other.getListSoftkey();
        this.isDbRegistered = other.isDbRegistered;
        this.baseDeviceNumber = other.getBaseDeviceNumber();
        this.baseVianaId = other.getBaseVianaId();
    }

    /**
     * @return the num
     */
    public int getNumber() {
        return number;
    }

    /**
     * @return the icon
     */
    public int getIcon() {
        return icon;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the thumb
     */
    public int getThumbnail() {
        return thumbnail;
    }

    /**
     * @return the ip
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * @return the mac
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @return the listSoftkey
     */
    public int getListSoftkey() {
        return listSoftkey;
    }

    /**
     * @return the deviceStatus
     */
    public int getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * @return the isDbRegistered
     */
    public boolean isDbRegistered() {
        return isDbRegistered;
    }

    /**
     * @return baseDeviceNumber
     */
    public int getBaseDeviceNumber() {
        return baseDeviceNumber;
    }
    
    /**
     * @return baseVianaId
     */
    public String getBaseVianaId() {
        return baseVianaId;
    }
    
    @Override
    public String toString() {
        // Builds one string that starts with "## HD camera data" and lists each field in
        // declaration order as [Label = value]. Null strings print as null, isDbRegistered is
        // labelled IsDBRegistFlg, and the last segment ends with a newline.
        String showType = "[Type = " + type + "]";
        String showNumber = "[Number = " + number + "]";
        String showIcon = "[Icon = " + icon + "]";
        String showName = "[Name = " + name + "]";
        String showDeviceStatus = "[DeviceStatus = " + deviceStatus + "]";
        String showThumbnail = "[Thumbnail = " + thumbnail + "]";
        String showBadge = "[Badge = " + badge + "]";
        String showIpAddress = "[IpAddress = " + ipAddress + "]";
        String showMacAddress = "[MacAddress = " + macAddress + "]";
        String showListSoftkey = "[ListSoftkey = " + listSoftkey + "]";
        String showIsDbRegistered = "[IsDBRegistFlg = " + isDbRegistered + "]";
        String showBaseNumber = "[BaseDeviceNumber = "+baseDeviceNumber +"]";
        String showBaseVianaID = "[BaseVianaID = "+baseVianaId +"]\n";
        String showHdData = "## HD camera data " + showType +
                showNumber + showIcon + showName + showDeviceStatus + showThumbnail +
                showBadge + showIpAddress + showMacAddress +
                showListSoftkey + showIsDbRegistered + showBaseNumber + showBaseVianaID;

        return showHdData;
    }

}// End HdCameraData
