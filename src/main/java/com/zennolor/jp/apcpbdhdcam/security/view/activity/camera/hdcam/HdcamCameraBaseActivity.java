/*
 * Base for the HD camera screens, shared by subclasses that fill in the empty hooks. It runs a
 * packet-loss bitrate loop: a 10106 response starts it, each check on the handler either
 * reschedules itself or steps the bitrate, and the 10128 response stores the new bitrate and
 * schedules the next check. The counters, thresholds and temporaryMaxBitrate are shared between
 * the check runnable, onStatusChanged2 and setSettings. It also runs an inactivity timer that
 * restarts on every user interaction, push-to-talk with an orientation lock and audio-mode codes 0
 * to 3, an elapsed recording display, and preview surface sizing from the stream size.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.sensor.HdcamSensorLogActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.smartrecording.SmartRecordingConfigureTriggerActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam.smartrecording.SmartRecordingListActivity;
import com.zennolor.jp.apcpbdhdcam.view.TrackingPopupMenu;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base whose empty protected hooks (onBitrateChecked, onSuccessCountChanged,
 * onErrorCountChanged, onBitrateRequested, refreshPreview) let subclasses show or extend the
 * shared camera behaviour.
 */
public abstract class HdcamCameraBaseActivity extends CameraBaseActivity {

    @Override
    public void onCameraSelected(int cameraId) {
    }

    /**
     * When true, setAudioControl3 turns code 2 into 3 and code 0 into 1, and updateMuteIcon shows
     * the mute-off image whatever the session state.
     */
    protected boolean isMuteLocked = false;

    /**
     * One shared instance, so that removeCallbacks in delayAdjustSurfaceViewSize and onStop can
     * find and drop a pending post.
     */
    private AdjustSurfaceViewRunnable adjustViewRunnable = new AdjustSurfaceViewRunnable();

    private SystemSettings deviceSettings = SystemSettings.getInstance();

    protected TextView voiceButton;
    protected TextView voiceButtonBottom;
    /**
     * Null when no recording display is running; startRecordingTimer only creates a timer while
     * this is null.
     */
    protected CountDownDisplayTimer recordingTimer;
    /**
     * True from the ACTION_DOWN to the ACTION_UP of the voice button.
     */
    protected boolean isVoiceTalking;

    /**
     * Counts up despite extending CountDownTimer: each tick shows the stored elapsed time as mm:ss
     * and then adds one second. startRecordingTimer starts it with Long.MAX_VALUE, so it does not
     * finish on its own.
     */
    public class CountDownDisplayTimer extends CountDownTimer {

        /**
         * Elapsed milliseconds to show next; it must be set before setTimeText, which renders it
         * at once.
         */
        private long remainingMillis;
        TextView timeText;

        public CountDownDisplayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setRemainingMillis(long millis) {
            this.remainingMillis = millis;
        }

        public void setTimeText(TextView timeText) {
            this.timeText = timeText;
            // Renders at once so the text is not stale until the first tick. Example: 125000 ms is
            // 125 s, giving "02:05". Minutes are not wrapped, so 3600000 ms gives "60:00".
            String timeString = String.format("%1$02d", remainingMillis / 1000 / 60)
                    + ":"
                    + String.format("%1$02d", remainingMillis / 1000 % 60);
            this.timeText.setText(timeString);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String timeString = String.format("%1$02d", remainingMillis / 1000 / 60)
                    + ":"
                    + String.format("%1$02d", remainingMillis / 1000 % 60);
            this.timeText.setText(timeString);
            remainingMillis += 1000;
        }

        @Override
        public void onFinish() { }

    }

    /**
     * Start value from the last startRecordingTimer call; a later call with a smaller value
     * restarts the display.
     */
    private long recordingStartTime;

    /**
     * Passed to getDownBitrate. Successes, in-between losses and resets set it true; an error with
     * loss below 20 sets it false.
     */
    private boolean isHighRateError;
    /**
     * Both thresholds are recomputed from the current bitrate each time a check is scheduled.
     */
    private int bitrateErrorThreshold;
    private int bitrateSuccessThreshold;
    private int temporaryMaxBitrate;
    private int mBitrateErrorCount = 0;

    public class AdjustSurfaceViewRunnable implements Runnable {
        @Override
        public void run() {
            adjustSurfaceView();
        }
    }

    /**
     * Gate read by getTimeMillis; while false no check is posted, so clearing it ends the loop.
     */
    boolean isBitrateMonitoring = false;

    /**
     * temporaryMaxBitrate must be set before the request because the 10128 handler in
     * setSettings stores it as the current bitrate. During a firmware update the request is
     * skipped, but the hook still runs and the counters are still cleared. This gives the new
     * bitrate a fresh count of successes and errors.
     */
    private void onStatusChanged2(int newBitrate) {
        CameraLogger.logTrace("sendTemporaryMaxBitrateRequest Bitrate:" + CameraSettings2.getInstance().getBitrate() + " NewBitrate" + newBitrate + " BitrateErrorCount:" + mBitrateErrorCount + " BitrateSuccessCount:" + mBitrateSuccessCount + " IsHighRateError:" + isHighRateError + " BitrateMode:" + appSettings.getBitrateMode());
        temporaryMaxBitrate = newBitrate;
        if (!appSettings.isFirmwareUpdating()) {
            sendSetTemporaryMaxBitrateRequest();
        } else {
            CameraLogger.logTrace("During the firmware update. Request Code:10128");
        }
        // The hook runs with the requested value even when the firmware update skipped the
        // request.
        onBitrateRequested(temporaryMaxBitrate);

        mBitrateErrorCount = 0;
        onErrorCountChanged(mBitrateErrorCount);
        mBitrateSuccessCount = 0;
        onSuccessCountChanged(mBitrateSuccessCount);
        isHighRateError = true;
    }

    private int mBitrateSuccessCount = 0;

    /**
     * Resets the counters and thresholds, sets the framerate from the camera settings, then posts
     * the first check. setSettings calls this on a 10106 response only while monitoring is off.
     */
    protected void startBitrateMonitoring() {
        CameraLogger.logInfo("startBitreateMonitoring BitrateMode:" +appSettings.getBitrateMode());
        mBitrateErrorCount = 0;
        onErrorCountChanged(mBitrateErrorCount);
        mBitrateSuccessCount = 0;
        onSuccessCountChanged(mBitrateSuccessCount);
        isHighRateError = true;

        bitrateErrorThreshold = calcErrorCountThreshold();
        bitrateSuccessThreshold = calcSuccessCountThreshold();

        networkManager.setFramerate(getFramerateSetting());
        // Must be set before getTimeMillis, which returns without posting while the flag is false.
        isBitrateMonitoring = true;

        // Posts the first check after calcCheckInterval milliseconds rather than running it at
        // once; nothing is posted unless the HD_CAMERA screen is current.
        getTimeMillis();
    }

    /**
     * Clearing the flag before removing the pending post means a check already running cannot post
     * another one, because getTimeMillis checks the flag.
     */
    protected void stopBitrateMonitoring() {
        CameraLogger.logInfo("stopBitreateMonitoring");
        isBitrateMonitoring = false;
        stopBitrateCheck();
    }

    private CountDownTimer inactivityTimer2 = null;

    /**
     * Called from onCreate and on every user interaction, so the timeout counts from the last
     * touch. The sensor log, thumbnail and smart recording screens get 3 minutes. The recording
     * date, list and play screens get 30 minutes, but only when checkHdcamConnected returns false;
     * true or an AuthException leaves no timer. Any other top activity gets no timer. The old
     * timer is cancelled first, so every early return leaves none running.
     */
    protected void startInactivityTimer() {
        cancelInactivityTimer();

        long timeOut = 30 * 60 * 1000;
        if (appController.getTopActivityClass() == HdcamSensorLogActivity.class
                || appController.getTopActivityClass() == HdcamThumbnailActivity.class
                || appController.getTopActivityClass() == SmartRecordingListActivity.class
                || appController.getTopActivityClass() == SmartRecordingConfigureTriggerActivity.class) {
            timeOut = 3 * 60 * 1000;
        } else if (appController.getTopActivityClass() == HdcamRecordingDateListActivity.class
                || appController.getTopActivityClass() == HdcamRecordingListActivity.class
                || appController.getTopActivityClass() == HdcamRecordingPlayActivity.class) {
            try {
                if (networkManager.checkHdcamConnected()) return;
            } catch (ApiClient.AuthException e) {
                e.printStackTrace();
                return;
            }
        } else {
            return;
        }

        // Interval equal to the timeout gives a single firing; onTick has no work.
        inactivityTimer2 = new CountDownTimer(timeOut, timeOut) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Closes the app with code 3 once the whole timeout passes without a restart.
                appController.finishApp(3, null);
            }
        }.start();
    }

    protected void cancelInactivityTimer() {
        if (inactivityTimer2 != null) {
            inactivityTimer2.cancel();
            inactivityTimer2 = null;
        }
    }

    /**
     * One packet-loss check per run. Loss at or below the lower threshold counts as a success and
     * clears the error count. Loss between the thresholds clears both counts. Loss at or above the
     * upper threshold counts as an error and clears the success count. Once a count reaches its
     * threshold the bitrate is stepped up or down. Every path that does not change the bitrate
     * reschedules itself through getTimeMillis. After a change, the next check is scheduled by the
     * 10128 branch of setSettings.
     */
    private Runnable mBitrateMonitorRunnable = new Runnable() {
        @Override
        public void run() {
            // -1 means no new bitrate; each exit that leaves it -1 reschedules instead.
            int newBitrate = -1;
            float lossRate = networkManager.getPacketLossRate();
            onBitrateChecked(lossRate);
            if (lossRate <= appSettings.getLossRateLowerThreshold()) {
                mBitrateErrorCount = 0;
                onErrorCountChanged(mBitrateErrorCount);
                isHighRateError = true;
                CameraLogger.logTrace("LossRate:" + lossRate + " BitrateErrorCount:" + mBitrateErrorCount + " mIsHighRateError:" + isHighRateError);
                mBitrateSuccessCount++;
                onSuccessCountChanged(mBitrateSuccessCount);
                CameraLogger.logTrace("LossRate:" + lossRate + " BitrateSuccessCount:" + mBitrateSuccessCount);
                if (mBitrateSuccessCount < bitrateSuccessThreshold) {
                    getTimeMillis();
                    return;
                }

                // In control mode 0 the bitrate is never raised: the count is pinned at the
                // threshold, so each further success reaches it again. Example: with a threshold
                // of 5 the count goes 5, then 6, and is pinned back to 5.
                if (networkManager.getBitrateControlMode() == 0) {
                    mBitrateSuccessCount = bitrateSuccessThreshold;
                    getTimeMillis();
                    return;
                }

                newBitrate = calcUpBitrate();
                CameraLogger.logTrace("upBitrate:" + newBitrate);
                // -1 comes from calcUpBitrate when the current bitrate is 0 or when getUpBitrate
                // returns -1; the loop keeps running at the same bitrate.
                if (newBitrate == -1) {
                    CameraLogger.logTrace("Bitrate reduction not.");
                    getTimeMillis();
                    return;
                }
                onStatusChanged2(newBitrate);
            } else {
                if (lossRate < appSettings.getLossRateUpperThreshold()) {
                    mBitrateErrorCount = 0;
                    onErrorCountChanged(mBitrateErrorCount);
                    mBitrateSuccessCount = 0;
                    onSuccessCountChanged(mBitrateSuccessCount);
                    isHighRateError = true;
                    CameraLogger.logTrace("LossRate:" + lossRate + " BitrateErrorCount:" + mBitrateErrorCount + " mIsHighRateError:" + isHighRateError);
                    getTimeMillis();
                    return;
                } else {
                    mBitrateSuccessCount = 0;
                    onSuccessCountChanged(mBitrateSuccessCount);
                    mBitrateErrorCount++;
                    onErrorCountChanged(mBitrateErrorCount);
                    // Loss below 20 clears the flag. Loss of 20 or more keeps its earlier value,
                    // which may be false from an earlier error in the same run of errors, since
                    // only successes and in-between losses set it back to true.
                    if (lossRate < 20) {
                        isHighRateError = false;
                    }
                    CameraLogger.logTrace("LossRate:" + lossRate + " BitrateErrorCount:" + mBitrateErrorCount + " mIsHighRateError:" + isHighRateError);
                    // The down step needs bitrateErrorThreshold errors in a row, because any
                    // success or in-between loss clears the error count.
                    if (mBitrateErrorCount < bitrateErrorThreshold) {
                        getTimeMillis();
                        return;
                    }
                    newBitrate = calcDownBitrate();
                    CameraLogger.logTrace("downBitrate:" + newBitrate);
                    if (newBitrate == -1) {
                        CameraLogger.logTrace("Bitrate reduction not.");
                        getTimeMillis();
                        return;
                    }
                }

                // Only the error branch reaches this, with a valid lowered bitrate; the success
                // branch calls onStatusChanged2 itself.
                onStatusChanged2(newBitrate);
            }
        }
    };

    /**
     * Empty hooks for subclasses: one per check with the measured loss, one per counter change,
     * and one per requested bitrate.
     */
    protected void onBitrateChecked(float lossRate) {
    }

    protected void onSuccessCountChanged(int mBitrateSuccessCount) {
    }

    protected void onErrorCountChanged(int mBitrateErrorCount) {
    }

    protected void onBitrateRequested(int bitrate) {
    }

    /**
     * Drops a pending post of the check runnable; a check that is already running is not affected.
     */
    private void stopBitrateCheck() {
        handler.removeCallbacks(mBitrateMonitorRunnable);
    }

    /**
     * Schedules the next check despite its name. Removing the pending post first keeps at most one
     * check queued. Leaving the HD_CAMERA screen stops posting, and the loop resumes only when
     * another call reaches this method, such as the 10128 response.
     */
    private void getTimeMillis() {
        stopBitrateCheck();
        if (!isBitrateMonitoring) return;
        if (appController.getCurrentScreenId() != ScreenId.HD_CAMERA) return;
        // Thresholds follow the current bitrate level, which onStatusChanged2 and the 10128
        // response may have changed.
        bitrateErrorThreshold = calcErrorCountThreshold();
        bitrateSuccessThreshold = calcSuccessCountThreshold();

        int currentTimeMsec = calcCheckInterval();
        handler.postDelayed(mBitrateMonitorRunnable, currentTimeMsec);
    }

    /**
     * A current bitrate of 0 counts as unknown and yields -1. Otherwise the down level of the
     * current bitrate and isHighRateError pick the lower value.
     */
    private int calcDownBitrate() {
        int nowBitrate = CameraSettings2.getInstance().getBitrate();
        if (nowBitrate == 0) {
            CameraLogger.logWarn("Not found. name:bitrate");
            return -1;
        }
        int level = appSettings.getDownBitrateLevel(nowBitrate);
        return appSettings.getDownBitrate(level, isHighRateError);
    }

    /**
     * Same as calcDownBitrate, but uses the up level and does not depend on isHighRateError.
     */
    private int calcUpBitrate() {
        int nowBitrate = CameraSettings2.getInstance().getBitrate();
        if (nowBitrate == 0) {
            CameraLogger.logWarn("Not found. name:bitrate");
            return -1;
        }
        int level = appSettings.getUpBitrateLevel(nowBitrate);
        return appSettings.getUpBitrate(level);
    }

    /**
     * Delay for postDelayed in milliseconds: 300 when the bitrate is unknown, otherwise the value
     * for the current down level.
     */
    private int calcCheckInterval() {
        CameraLogger.logTrace("defaultBitrate = " + appSettings.getDefaultBitrate() );

        int intervalTimeResult;

        int nowBitrate = CameraSettings2.getInstance().getBitrate();

        if (nowBitrate == 0) {
            intervalTimeResult = 300;
            CameraLogger.logTrace("Fail to get latest Bitrate. So Default interval tiem set.\nintervalTimeResult = " + intervalTimeResult);
        } else {
            int level = appSettings.getDownBitrateLevel(nowBitrate);
            intervalTimeResult = appSettings.getCheckInterval(level);
            CameraLogger.logTrace("Success to calc intervalTime : nowBitrate = " + nowBitrate + " , intervalTimeResult = " + intervalTimeResult);
        }
        return intervalTimeResult;
    }

    /**
     * Unlike calcDownBitrate, an unknown bitrate falls back to the default bitrate rather than
     * failing. The error threshold is keyed by the down level.
     */
    private int calcErrorCountThreshold() {

        int bitrateErrorCountThresholds;

        int nowBitrate = CameraSettings2.getInstance().getBitrate();
        if (nowBitrate == 0) {
            nowBitrate = appSettings.getDefaultBitrate();
            CameraLogger.logTrace("Fail to get latest Bitrate. So Default Thresholds set.\n");
        }

        int level = appSettings.getDownBitrateLevel(nowBitrate);
        bitrateErrorCountThresholds = appSettings.getErrorCountThreshold(level);
        CameraLogger.logTrace("bitrateErrorCountThresholds = " + bitrateErrorCountThresholds );
        return bitrateErrorCountThresholds;
    }

    /**
     * The success threshold is keyed by the up level, with the same default-bitrate fallback for
     * an unknown bitrate.
     */
    private int calcSuccessCountThreshold() {

        int bitrateSuccessCountThresholds;

        int nowBitrate = CameraSettings2.getInstance().getBitrate();
        if (nowBitrate == 0) {
            nowBitrate = appSettings.getDefaultBitrate();
            CameraLogger.logTrace("Fail to get latest Bitrate. So Default Thresholds set.\n");
        }

        int level = appSettings.getUpBitrateLevel(nowBitrate);
        bitrateSuccessCountThresholds = appSettings.getSuccessCountThreshold(level);
        CameraLogger.logTrace("bitrateSuccessCountThresholds = " + bitrateSuccessCountThresholds );
        return bitrateSuccessCountThresholds;
    }

    /**
     * Maps the camera's stored framerate through the current stream width; a missing "framerate"
     * key yields -1.
     */
    private int getFramerateSetting() {
        int imageSize = networkManager.getStreamWidth();
        JSONObject currentCamera = null;
        int defaultValue = -1;
        CameraSettings2 cs = CameraSettings2.getInstance();
        try {
            currentCamera = cs.currentCamera;
            defaultValue = currentCamera.getInt("framerate");
            return appSettings.getFramerateValue(imageSize, defaultValue);
        } catch (JSONException e) {
            CameraLogger.logWarn("Not found. name:framerate");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends request 10128 with the temporary maximum. Errors are printed and not rethrown, so
     * onStatusChanged2 still runs its hook and resets the counters.
     */
    private void sendSetTemporaryMaxBitrateRequest() {
        CameraLogger.logInfo("sendSetTemporaryMaxBitrateRequest bitrate:" + temporaryMaxBitrate);
        try {
            JSONObject message = new JSONObject();
            message.put("maxBitrate", temporaryMaxBitrate);
            ApiClient.getInstance().sendRequest(10128, message);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current device entry's deviceName, or an empty string when there is no current
     * entry.
     */
    public String getTemperatureText(boolean withUnit) {

        ExtDeviceInfoEntry currentDeviceInfo = appSettings.getCurrentExtDeviceInfo();
        if (currentDeviceInfo == null) {
            return "";
        }

        return currentDeviceInfo.deviceName;

    }

    /**
     * Returns null for a null input and for readings at or below -20. A non-numeric string makes
     * Float.parseFloat throw NumberFormatException. Example: "25.4" gives "25" when
     * temperatureUnit equals the temp_c string and "78" otherwise (32 + 45.72 = 77.72, rounded).
     */
    @Override
    public String formatTemperature(String value) {
        if (value == null) {
            return null;
        }
        float celsius = Float.parseFloat(value);
        if (celsius <= -20) {
            return null;
        }

        return String.valueOf(temperatureUnit.equals(getString(R.string.temp_c)) ? Math.round(celsius) : toFahrenheit(celsius));
    }

    /**
     * Rounds to the nearest whole degree: 0 gives 32 and 37.0 gives 99 (98.6 rounded).
     */
    private static int toFahrenheit(float celsius) {
        return Math.round((32 + (celsius * 1.8f)));
    }


    /**
     * The file-name resource text followed by the app's suffix.
     */
    @Override
    protected String getCameraName() {
        return getString(R.string.hdcam_photo_file_name) + appSettings.getFileNameSuffix();
    }

    @Override
    protected PopupMenu createActionMenu(View actionMenuButton) {
        return inflateActionMenu(actionMenuButton);
    }

    /**
     * Builds the action menu with the debug and voice-quality alarm items hidden, and routes
     * clicks back to this activity.
     */
    protected TrackingPopupMenu inflateActionMenu(View actionMenuButton) {
        TrackingPopupMenu popup = new TrackingPopupMenu(this, actionMenuButton);

        popup.getMenuInflater().inflate(R.menu.action, popup.getMenu());
        Menu popupMenu = popup.getMenu();
        popupMenu.findItem(R.id.action_debug).setVisible(false);
        popupMenu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);
        popup.setOnMenuItemClickListener(this);
        return popup;
    }

    @Override
    protected void onVoiceTouch(View view, final MotionEvent event) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onTouchVoice");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            CameraLogger.logTrace("[HD_CAMERA_LOG]onTouchVoice : ACTION_DOWN");
            // When voice is not ready or operation is locked, nothing changes: no talk flag and no
            // orientation lock.
            if (!isVoiceReady()) return;
            if (operationLocked) {
                appController.showToast(R.string.cant_operate);
                return;
            }

            verifyLink();

            isVoiceTalking = true;
            showDialogId(1);
            appController.sendEvent(UiEvent.CAMERA_VOICE_START);

            setCompoundDrawablesTop(voiceButton, R.drawable.hdcam_bt_hd_voice_l_act);
            setCompoundDrawablesTop(voiceButtonBottom, R.drawable.hdcam_bt_hd_voice_act);

            // START tells the ACTION_UP branch that the start has not yet been turned into a stop.
            voiceState = VoiceState.START;

            // Lock the screen orientation while talking
            Configuration config = getResources().getConfiguration();
            Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = disp.getRotation();
            CameraLogger.logInfo("[HD_CAMERA_LOG] Rotation fixed. orientation=" + config.orientation + " rotation=" + rotation);

            // Turns the current rotation and orientation into a fixed requested orientation, so
            // the screen stays as it is while talking. Example: ROTATION_270 in landscape requests
            // REVERSE_LANDSCAPE; in portrait it requests PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_90:
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    break;
                case Surface.ROTATION_180:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;
                case Surface.ROTATION_270:
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                default:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
            }

            // Code 1 is the code setMute uses for a muted voice session; setAudioControl3 leaves 1
            // unchanged.
            setAudioControl3(1);
            showOverlay();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            CameraLogger.logTrace("[HD_CAMERA_LOG]onTouchVoice : ACTION_UP");

            // Ends the lock requested on ACTION_DOWN.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            isVoiceTalking = false;

            // Back to the listening codes: 3 when muted, 2 otherwise, and setAudioControl3 turns 2
            // into 3 while muting is locked.
            if (muted) {
                setAudioControl3(3);
            } else {
                setAudioControl3(2);
            }

            // A stop event is sent when the talk started on this press, or, when it did not, only
            // if a voice session exists.
            if (voiceState == VoiceState.START) {
                voiceState = VoiceState.START_IN_STOP;
                showDialogId(1);
                appController.sendEvent(UiEvent.CAMERA_VOICE_END);
            } else {
                if (cameraData.voiceSession != null) {
                    showDialogId(1);
                    appController.sendEvent(UiEvent.CAMERA_VOICE_END);
                }
            }
        }
    }

    /**
     * A null button is ignored, so callers can pass either voice button without checking it.
     */
    protected void setCompoundDrawablesTop(TextView voiceButton, int resId) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]setCompoundDrawablesTop");
        if (voiceButton == null) {
            return;
        }
        voiceButton.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    /**
     * The second argument is the elapsed time to show first. A call with a smaller value than the
     * stored start restarts the display. Example: a timer started at 90000 and then called with
     * 5000 restarts at "00:05", while a call with 120000 only updates recordingStartTime and the
     * running timer keeps its own count.
     */
    public void startRecordingTimer(TextView remainTime, long timeMillis) {
        if (recordingTimer != null
                && recordingStartTime > timeMillis) {
            CameraLogger.logTrace("new recording at: " + timeMillis);
            cancelRecordingTimer();
        }
        recordingStartTime = timeMillis;
        if (recordingTimer == null) {
            recordingTimer = new CountDownDisplayTimer(Long.MAX_VALUE, 1000);
            recordingTimer.setRemainingMillis(timeMillis);
            recordingTimer.setTimeText(remainTime);
            recordingTimer.start();
        }
    }

    /**
     * 10128 confirms the temporary maximum: it is stored as the current bitrate before the next
     * check is scheduled, so thresholds and interval use the new value. 10106 starts monitoring
     * only once. All other codes go to the parent.
     */
    @Override
    public void setSettings(HttpRequest request) {
        CameraLogger.logInfo("notifyWebAPICallback ReqestCode=" + request.getRequestCode());
        switch (request.getRequestCode()) {
            case 10128:
                CameraSettings2.getInstance().setBitrate(temporaryMaxBitrate);
                getTimeMillis();
                break;
            case 10106:
                if (!isBitrateMonitoring) {
                    startBitrateMonitoring();
                }
                break;

            default:
                super.setSettings(request);
        }
    }

    /**
     * Empty here; startOutsideHouseConnect calls it, so subclasses supply the refresh.
     */
    protected synchronized void refreshPreview() {
    }

    /**
     * Both defaults return -1 here.
     */
    public int getDefaultBitrateMode() {
        return -1;
    }

    public int getDefaultFramerate() {
        return -1;
    }

    public void onSettingsChanged() {
    }

    /**
     * Builds a delete list holding the selected record's recordDate, puts it into deleteRequest,
     * replaces the recording list's "Recoding" array with an empty one and sends the delete event.
     * The dialog depends on the screen: 1 on playback, 1061 on the list, none elsewhere. A record
     * without recordDate throws before anything is changed, and the exception is only printed.
     */
    protected void deleteRecordingDate() {
        try {
            JSONArray recordingArray = new JSONArray();
            JSONArray deleteList = new JSONArray();
            JSONObject deleteListData = new JSONObject();
            String delRecordDate = cameraData.selectedRecord.getString("recordDate");
            deleteListData.put("recordDate", delRecordDate);
            deleteList.put(deleteListData);

            if (appController.getCurrentScreenId() == ScreenId.HDCAM_REC_PLAY) {
                showDialogId(1);
            } else if (appController.getCurrentScreenId() == ScreenId.HDCAM_RECORDING_LIST) {
                showDialogId(1061);
            }
            cameraData.deleteRequest.put("deleteList", deleteList);
            cameraData.recordingList.getJSONObject("data").put("Recoding", recordingArray);
            appController.sendEvent(UiEvent.HDCAM_REC_DELETE_DATE_SELECT_LIST);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field lets the next startRecordingTimer create a fresh timer.
     */
    public void cancelRecordingTimer() {
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
    }

    /**
     * Never finishes the login screen. When the camera list is enabled and the navigator is at
     * CAMERA_LIST, it finishes this activity, opens the camera-select home and returns true, so
     * onCreate skips the rest of its setup.
     */
    protected boolean finishIfCameraList() {
        if (this instanceof HdcamLoginActivity) return false;
        if (appSettings.isCameraListEnabled()) {
            if (homeNavigator.getCurrentState().getScreen() == ScreenResult.CAMERA_LIST) {
                CameraLogger.logWarn("[HD_CAMERA_LOG] state CAMERA_LIST !!!");
                finish();
                appController.changeScreen(ScreenId.START_CAMERA_SELECT_HOME);
                return true;
            }
        }
        return false;
    }

    public void onResumeCamera() {
    }

    /**
     * Sets alertText from the status's alertStatus: 0 hides it, 1 shows it blue, 2 shows it red;
     * other values, a null status or a null alertStatus change nothing. A JSON error closes the
     * app with code 1.
     */
    protected void createLocationCallback() {
        try {
            if (cameraData.status != null) {
                if (cameraData.status.isNull("alertStatus")) {
                    return;
                }
                TextView tv;
                switch (cameraData.status.getInt("alertStatus")) {
                    case 0:
                        alertText.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        alertText.setVisibility(View.VISIBLE);
                        alertText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_camera_alert_blue, 0, 0);
                        alertText.setTextColor(getResources().getColor(R.color.hmdect_text_blue));
                        tv = alertText;
                        tv.setEnabled(true);
                        break;
                    case 2:
                        alertText.setVisibility(View.VISIBLE);
                        alertText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_camera_alert_red, 0, 0);
                        alertText.setTextColor(getResources().getColor(R.color.hmdect_text_red));
                        tv = alertText;
                        tv.setEnabled(true);
                        break;
                    default:
                        //Unknown alertStaus, do nothing.
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            appController.finishApp(1, "HTTP RESPONSE Error. : Get Status(10307) JSONException");
        }
    }

    /**
     * Returns the location name for the current device, or an empty string when there is no device
     * or its locationId is 31.
     */
    public String requestGpsUpdates() {
        ExtDeviceInfoEntry currentDevice = appSettings.getCurrentExtDeviceInfo();
        if (currentDevice == null) return "";

        if (currentDevice.locationId == 31) {
            return "";
        }
        return appSettings.getLocationName(currentDevice.locationId);
    }

    /**
     * Remove-then-post keeps a single adjustment queued on the surface, so repeated calls run
     * calcPreviewLayout once.
     */
    protected void delayAdjustSurfaceViewSize() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]delayedAdjustSurfaceViewSize");
        if (adjustViewRunnable != null) {
            previewSurface.removeCallbacks(adjustViewRunnable);
            previewSurface.post(adjustViewRunnable);
        } else {
            CameraLogger.logErrorTrace("[HD_CAMERA_LOG]mDelayAdjustView is null.");
        }
    }

    protected void adjustSurfaceView() {
        calcPreviewLayout();
    }

    @Override
    public LinearLayout.LayoutParams calcPreviewLayout() {
        if (previewSurface == null || previewSurface.getHolder() == null) return null;
        CameraLogger.logInfo("[HD_CAMERA_LOG]adjustSurfaceViewSize");
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int streamHeight = networkManager.getStreamHeight();
        int streamWidth = networkManager.getStreamWidth();

        if (isLandscape()) {
            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            width = (height * streamWidth / streamHeight);
            if (width > size.x) {
                width = size.x;
                height = streamHeight * width / streamWidth;
            }
        } else {
            height = (streamHeight * width / streamWidth);
        }
        previewSurface.getHolder().setFixedSize(width, height);
        return null;
    }

    /**
     * Skipped while talking, so the active icon set on ACTION_DOWN stays; otherwise the icon is
     * picked by orientation for both buttons.
     */
    protected void updateVoiceButtonIcon() {
        Configuration config = getResources().getConfiguration();
        if (cameraData.isTalking()) return;

        int resourceId;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resourceId = R.drawable.selector_bt_voice_hdcam_h;
        } else {
            resourceId = R.drawable.selector_bt_voice_hdcam;
        }
        setCompoundDrawablesTop(voiceButton, resourceId);
        setCompoundDrawablesTop(voiceButtonBottom, resourceId);
    }

    /**
     * Codes as used in this class: 0 and 1 with a voice session, 2 and 3 without one, the odd code
     * being the muted form. Codes other than 0 and 2 pass through unchanged.
     */
    protected void setAudioControl3(int audioControl) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]setAudioControl audioControl=" + audioControl);
        // While muting is locked, the requested mode is replaced by its muted counterpart
        switch (audioControl) {
            case 2:
                if (isMuteLocked) {
                    audioControl = 3;
                }
                break;
            case 0:
                if (isMuteLocked) {
                    audioControl = 1;
                }
                break;
            default:
        }
        CameraLogger.logInfo("[HD_CAMERA_LOG]setAudioControl Execution audioControl=" + audioControl);
        networkManager.setAudioControl(audioControl);
    }

    /**
     * Picks the code by whether a voice session exists; it does not change the muted field, unlike
     * toggleMute.
     */
    protected void setMute(boolean mute) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]setMute mute=" + mute + " mIsAudioStreamMuted=" + muted);

        int muteAudioControl;
        if (cameraData.voiceSession != null) {
            if (mute) {
                muteAudioControl = 1;
            } else {
                muteAudioControl = 0;
            }
        } else {
            if (mute) {
                muteAudioControl = 3;
            } else {
                muteAudioControl = 2;
            }
        }
        setAudioControl3(muteAudioControl);
        updateMuteIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (finishIfCameraList()) return;
        // Runs only when the screen was not closed, so a finished activity starts no inactivity
        // timer.
        startInactivityTimer();

        // Any stored value other than the temp_c string makes formatTemperature output Fahrenheit.
        temperatureUnit = SecuritySettingUtility.getStringOrDefault(getContentResolver(), "hdcam_temperature_unit", "");
    }

    /**
     * Each touch or key restarts the inactivity countdown.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        startInactivityTimer();
    }

    @Override
    public void showDialogFragment(int id, Bundle arg) {
        if (dialogFragment != null && dialogFragment.getDialogId() == id && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
            return;
        }
        super.showDialogFragment(id, arg);
    }

    @Override
    protected void startAutoHide() {
        CameraLogger.logTrace("[HD_CAMERA_LOG]startBarEraseTimer");
        cancelAutoHide();
        if (slidePanel == null) {
            return;
        }
        if (!slidePanel.isVisible()) {
            return;
        }
        if (cameraData.isTalking() && (cameraData.voiceSession != null)) {
            return;
        }
        autoHideTimer = new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (autoHideTimer != null) {
                    slidePanel.toggle();
                }
                autoHideTimer = null;
            }
        }.start();
    }

    @Override
    protected void onStop() {
        if (adjustViewRunnable != null && previewSurface != null) {
            previewSurface.removeCallbacks(adjustViewRunnable);
        }
        super.onStop();
        cancelInactivityTimer();
    }

    @Override
    protected void resetCamera2() {
        appController.sendEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        super.resetCamera2();
    }

    @Override
    public void toggleMute() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onClickMute");
        if (cameraData.voiceSession != null) {
            return;
        }
        muted = !muted;
        setAudioControl3(muted ? 3 : 2);
        updateMuteIcon();
    }

    @Override
    protected void setupMenuButton() {
        ImageButton menuButton = (ImageButton) findViewById(R.id.menu_moreoverflow);
        if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
            menuButton.setVisibility(View.INVISIBLE);
        } else {
            int id = getResources().getIdentifier("@drawable/ic_menu_moreoverflow_normal_holo_dark", null, null);
            menuButton.setImageResource(id);
        }
    }

    @Override
    protected void onResponseError() {
        try{
            ApiClient.getInstance().disconnect();
            appController.finishApp(1, "Unexpected Exception.");
        } catch (ApiClient.ApiException ex) {
            ex.printStackTrace();
            appController.finishApp(1, "Unexpected Exception with ExtDeviceNetworkException.");
        }
    }

    @Override
    public void updateMuteIcon() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]viewMute");
        if (isMuteLocked) {
            muteIcon.setImageResource(R.drawable.hdcam_camera_mute_off);
        } else if (cameraData.voiceSession != null) {
            if (cameraData.isTalking()) {
                muteIcon.setImageResource(R.drawable.hdcam_camera_mute_on);
            } else {
                muteIcon.setImageResource(R.drawable.hdcam_camera_mute_off);
            }
        } else {
            if (muted) {
                muteIcon.setImageResource(R.drawable.hdcam_camera_mute_off);
            } else {
                muteIcon.setImageResource(R.drawable.hdcam_camera_mute_on);
            }
        }
    }

    @Override
    public void unmuteIfMuted() {
        if (cameraData.voiceSession != null) {
            return;
        }
        if (!muted) {
            return;
        }
        setAudioControl3(2);
        muted = false;
        updateMuteIcon();
    }

    @Override
    public void startOutsideHouseConnect() {
        refreshPreview();
    }
}
