/*
 * Checks whether the microphone can capture 16-bit mono PCM at 44.1 kHz. It opens a recorder,
 * starts it and reads one buffer, and the finally block always stops and releases it. Failure
 * reasons are only logged, so callers get a plain true or false.
 */
package com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zennolor.jp.apcpbdhdcam.middle.Log;

public class AndroidAudioRecord {

    private static final String TAG = "AndroidAudioRecord";
    private static int mSampleRate = 44100;

    public static boolean testOpen() {
        int bufferSize;
        AudioRecord audio_record = null;
        Log.d(TAG, "testOpen called.");

        // This priority stays on the calling thread after the method returns.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
            bufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // A zero or negative value is an error code from getMinBufferSize, so no recorder is
            // created.
            if (bufferSize <= 0) {
                Log.d(TAG, " testOpen: operation failure:" + bufferSize);
                return false;
            }

            // The recorder's internal buffer is twice the minimum size, while the read below asks
            // for only one minimum-size chunk.
            audio_record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            if (AudioRecord.STATE_INITIALIZED != audio_record.getState()) {
                Log.d(TAG, " testOpen: illegal state error");
                return false;
            }

            try {
                audio_record.startRecording();
            } catch (IllegalStateException e) {
                Log.d(TAG, " testOpen: startRecording error");
                return false;
            }
            byte[] mBuff = new byte[bufferSize];
            // At least one byte must be read; zero or a negative error code fails the check.
            if (audio_record.read(mBuff, 0, bufferSize) <= 0) {
                Log.d(TAG, " testOpen: read buffer error");
                return false;
            }

            return true;

        } finally {
            Log.d(TAG, " finally called.");
            // This runs on every exit path. stop can throw when recording never started, so that
            // is caught and release still runs.
            if (audio_record != null) {
                try {
                    audio_record.stop();
                } catch (IllegalStateException e) {
                    Log.d(TAG, " testOpen: stop error");
                }
                audio_record.release();
            }
        }
    }
}
