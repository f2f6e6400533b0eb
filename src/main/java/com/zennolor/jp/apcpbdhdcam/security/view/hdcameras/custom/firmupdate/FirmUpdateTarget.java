/*
 * Mutable key that names a base station by vianaId and, for camera targets, a camera by cameraNo,
 * with an enabled flag that defaults to true.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate;

public class FirmUpdateTarget {

    private String vianaId;
    private int cameraNo;
    /**
     * hasUpdateAvailable skips disabled targets, while hasFirmwareInfo ignores this flag.
     */
    private boolean enabled = true;
    private boolean badgeVisible = true;

    public FirmUpdateTarget(){}

    public FirmUpdateTarget(String vianaId, int cameraNo){
        this.vianaId = vianaId;
        this.cameraNo = cameraNo;
    }

    public FirmUpdateTarget(String vianaId, int cameraNo, boolean enabled, boolean badgeVisible) {
        this.vianaId = vianaId;
        this.cameraNo = cameraNo;
        this.enabled = enabled;
        this.badgeVisible = badgeVisible;
    }

    public String getVianaId() {
        return vianaId;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    /**
     * Changing the id or camera number of a target already added to an observer changes which
     * statuses it matches from then on.
     */
    public void setVianaId(String vianaId) {
        this.vianaId = vianaId;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public boolean isEnabled(){
        return enabled;
    }
}
