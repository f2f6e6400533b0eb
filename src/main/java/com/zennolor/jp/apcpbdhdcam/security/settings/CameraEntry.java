package com.zennolor.jp.apcpbdhdcam.security.settings;

/**
 * One camera offered for choice in a list: the base it belongs to, its name and its number there.
 */
public class CameraEntry {

    private final String baseVianaId;
    private final String name;
    private final int cameraNo;

    public CameraEntry(String baseVianaId, String name, int cameraNo) {
        this.baseVianaId = baseVianaId;
        this.name = name;
        this.cameraNo = cameraNo;
    }

    public String getBaseVianaId() {
        return baseVianaId;
    }

    public String getName() {
        return name;
    }

    public String getCameraName() {
        return name;
    }

    public int getCameraNo() {
        return cameraNo;
    }
}
