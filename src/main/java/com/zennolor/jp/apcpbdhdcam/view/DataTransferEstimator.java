/*
 * Estimates, in whole minutes rounded up, how long sending one content type to a number of
 * handsets will take. For contacts it reads photo and name counts from the ViewManager's
 * ContactCounts. Wallpaper uses a fixed time per handset. Any other type is treated as a ringtone,
 * timed from the file's duration as measured by MediaPlayer.
 */
package com.zennolor.jp.apcpbdhdcam.view;

import android.media.MediaPlayer;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.view.manager.ContentType;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

public class DataTransferEstimator {

    private ContentType type;
    private int count;

    public DataTransferEstimator(ContentType type, int count) {
        this.type = type;
        this.count = count;
    }

    /**
     * Rounds up before truncating to int, so 1.2 becomes 2 and exactly 2.0 stays 2.
     */
    private int getCeilValue(double value) {
        Log.d("TEST", "getCeilValue value=" + value);
        int result = (int) Math.ceil(value);
        Log.d("TEST", "getCeilValue Math.ceil(value)=" + Math.ceil(value));
        Log.d("TEST", "getCeilValue (int)Math.ceil=" + result);
        return result;
    }

    public int estimateMinutes() {
        double result = 0;
        if (type == ContentType.CONTACTS) {

            // 写真は1枚あたり4.5秒、姓名は1件あたり10ms

            SendContactsTextView.ContactCounts state = ViewManager.getInstance().getSendContactsState();
            // With count 2, photoCount 3 and displayNameCount 100, this gives (27 + 1) / 60 ≈
            // 0.47, which rounds up to 1. Only the photo term scales with the handset count.
            result = (count * state.photoCount * 4.5 + state.displayNameCount * 0.01) / 60;

            return getCeilValue(result);
        }

        if (type == ContentType.WALLPAPER) {
            if (count == 0) {
                return 0;
            }

            // 1台あたり50秒
            result = (count * 50) / 60.0;

            return getCeilValue(result);
        }

        // 上記以外(リングトーン)
        if (count == 0) {
            return 0;
        }

        // 1台あたり再生時間の4.5倍
        result = (count * 4.5 * getDurationMs()) / 60 / 1000;
        return getCeilValue(result);
    }

    /**
     * Prepares the ringtone file path synchronously to read its length in milliseconds, and any
     * exception yields 0.
     */
    public int getDurationMs() {
        String path = ModelInterface.getInstance().getTransferRingtoneFile();

        Log.v("DataTransferEstimator", "getDuration - " + path);
        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            mp.setDataSource(path);
            mp.prepare();
            duration = mp.getDuration();
            Log.v("DataTransferEstimator", "Duration " + duration);
            mp.release();
            Log.v("DataTransferEstimator", "release");
        }
        catch (Exception e) {
            Log.v("DataTransferEstimator", e.toString());
            duration = 0;
        }
        return duration;
    }

}
