package com.zennolor.jp.apcpbdhdcam.security.settings;

/**
 * One detection in a recording: its kind (1 to 4) and the time stamp within the recording at which
 * it happened.
 */
public class DetectionItem {

    private final int detectionKind;
    private final int timeStamp;

    public DetectionItem(int detectionKind, int timeStamp) {
        this.detectionKind = detectionKind;
        this.timeStamp = timeStamp;
    }

    public int getTimeStamp() {
        return timeStamp;
    }
}
