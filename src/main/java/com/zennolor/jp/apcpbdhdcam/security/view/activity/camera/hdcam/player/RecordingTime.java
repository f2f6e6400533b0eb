package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.player;

/**
 * Play length of a recorded file, in seconds, and its display text.
 */
public class RecordingTime {

    private int recordTime = 0;

    public void setRecordTime(int seconds) {
        recordTime = seconds;
    }

    public int getRecordTime() {
        return recordTime;
    }

    /**
     * Same form as RecordItem.getRecordTimeText: 3725 s gives "01:02:05" and 125 s gives "02:05".
     * A negative duration returns null.
     */
    public String getRecordTimeText() {
        int inDuration = getRecordTime();
        if (inDuration < 0) return null;
        int hours = inDuration / 3600;
        int minutes = (inDuration % 3600) / 60;
        int seconds = inDuration % 60;
        String timeTxt = "";

        if (hours > 0) {
            timeTxt = String.format("%1$02d", hours);
            timeTxt += ":";
            timeTxt += String.format("%1$02d", minutes);
            timeTxt += ":";
            timeTxt += String.format("%1$02d", seconds);
        } else {
            timeTxt = String.format("%1$02d", minutes);
            timeTxt += ":";
            timeTxt += String.format("%1$02d", seconds);
        }

        return timeTxt;
    }
}
