package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

/**
 * One entry of the lullaby list: the number sent to the camera, the cover image and the title.
 */
public class LullabyItem {
    private final int lullabyNo;
    private final int iconResId;
    private final String title;

    public LullabyItem(int lullabyNo, int iconResId, String title) {
        this.lullabyNo = lullabyNo;
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getLullabyNo() {
        return lullabyNo;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }
}
