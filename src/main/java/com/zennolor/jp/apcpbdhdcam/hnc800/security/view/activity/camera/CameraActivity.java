/*
 * Base screen for a camera's live view: it sizes the video surface at a 640:480 aspect, shows one
 * numbered HdcamDialogFragment at a time, and turns touches, menu picks and dialog buttons into
 * audio commands and UI events for networkManager and uiController. Every dialog goes through
 * showHdcamDialog, which first calls updateSession to dismiss the current one, so dialogFragment
 * always holds the dialog most recently shown. The mute flag, the push-to-talk voiceState and the
 * landscape SlidingPanel share state with timers that post back to the main thread. Screens extend
 * it and override the empty hooks such as onHoldFinished and onVoiceRecordStopped.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.notification.NotificationHelper;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.HdcamConnectActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.model.DspConfig;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.ToastHelper;
import com.zennolor.jp.apcpbdhdcam.view.TrackingPopupMenu;
import com.zennolor.jp.apcpbdhdcam.view.activity.VolumeDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public abstract class CameraActivity extends HdcamConnectActivity implements
        DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, AndroidVideoView.OnCaptureListener {

    /**
     * The dialog most recently opened by showHdcamDialog, or null once updateSession has dismissed
     * it; its getDialogId() drives the button, key and timeout handling below.
     */
    protected HdcamDialogFragment dialogFragment;
    /**
     * Shared JSON-backed session state (speakerSettings, recordSettings, cameraIndex) read and
     * written by this screen.
     */
    protected AppSession settings2 = AppSession.getInstance();
    protected AppPreferences status = AppPreferences.getInstance();
    /**
     * Unit label read in onCreate and compared with the temp_c string in formatTemperature; any
     * other value yields Fahrenheit.
     */
    protected String temperatureUnit;
    /**
     * When true, a press on the talk control shows the cant_operate message instead of starting to
     * talk.
     */
    protected boolean voiceBlocked;
    protected long recordElapsed;
    public RecordingTimer recordTimer;
    /**
     * Set through setFinishOnPause; when true, onPause finishes this activity.
     */
    private boolean finishOnPause;
    protected NotificationHelper deviceController = NotificationHelper.getInstance();
    public enum VoiceState{
        IDLE,
        START,
        START_IN_STOP
    }
    /**
     * Push-to-talk phase: onVoiceTouch sets START on press and START_IN_STOP when the finger lifts
     * while still in START.
     */
    protected VoiceState voiceState;
    /**
     * When true, refreshAll leaves the current dialog open.
     */
    protected boolean keepDialog = false;
    protected CountDownTimer pendingTimer;
    /**
     * Non-null only while the four-second auto-hide of the sliding panel is pending.
     */
    protected CountDownTimer holdTimer = null;
    /**
     * Set on ACTION_DOWN in onHoldTouch, so that only a full tap on the video toggles the panel.
     */
    protected boolean touchDown;
    protected SlidingPanel slidingPanel = null;
    protected SurfaceView videoView = null;
    protected VideoViewHolder networkClient = null;
    protected FrameLayout videoContainer = null;
    /**
     * Ten-second timer, restarted by each volume step, that closes dialog 11 when it runs out.
     */
    protected CountDownTimer volumeTimer;

    // Volume control
    protected VolumeDialog volumePopup;
    public ImageView volumeOff = null;
    public ImageView volumeLevel1 = null;
    public ImageView volumeLevel2 = null;
    public ImageView volumeLevel3 = null;
    public ImageView volumeLevel4 = null;
    public ImageView volumeLevel5 = null;
    public ImageView volumeLevel6 = null;
    // Context menu
    protected TrackingPopupMenu popupMenu;
    protected TextView hintText = null;
    // Audio
    protected boolean muted;
    protected ImageView muteIcon = null;
    protected View messageOverlay = null;

    /**
     * Checked by SlidingPanel.canSlide: while true, the panel does not slide.
     */
    protected boolean volumeKeysActive = false;

    public static float celsiusToFahrenheit(float celsius) {
        // Standard conversion: 25.5 gives 25.5 * 1.8 + 32 = 77.9.
        return (celsius * 1.8f) + 32f;
    }

    // The high byte is the signed integer part, the low byte the fraction in 1/256 steps.
    public static float decodeTemperature(int param) {
        // Casting to byte keeps the sign of the high byte, so 0xFF80 decodes to -1 + 128/256 =
        // -0.5, while 0x1980 decodes to 25 + 0.5 = 25.5.
        byte b = (byte) (param >> 8);
        float remainder = (float)(param & 0x000000FF);
        return b + (remainder / 256f);
    }

    public static int toFahrenheitRounded(int param) {
        // Example: 0x1980 decodes to 25.5 C, which is 77.9 F and rounds to 78.
        float celsius = decodeTemperature(param);
        return Math.round(celsiusToFahrenheit(celsius));
    }

    /**
     * Requires dialogFragment to hold a showing dialog with the seven volset views, since each
     * lookup result is used without a null check.
     */
    private void showVolumeLevel(int level) {
        Dialog dialog = this.dialogFragment.getDialog();

        volumeOff = (ImageView) dialog.findViewById(R.id.volset_off);
        volumeLevel1 = (ImageView) dialog.findViewById(R.id.volset_01);
        volumeLevel2 = (ImageView) dialog.findViewById(R.id.volset_02);
        volumeLevel3 = (ImageView) dialog.findViewById(R.id.volset_03);
        volumeLevel4 = (ImageView) dialog.findViewById(R.id.volset_04);
        volumeLevel5 = (ImageView) dialog.findViewById(R.id.volset_05);
        volumeLevel6 = (ImageView) dialog.findViewById(R.id.volset_06);

        // All seven icons are hidden first, so at most one stays visible; a level outside 0 to 6
        // leaves all of them hidden yet is still stored.
        volumeOff.setVisibility(View.GONE);
        volumeLevel1.setVisibility(View.GONE);
        volumeLevel2.setVisibility(View.GONE);
        volumeLevel3.setVisibility(View.GONE);
        volumeLevel4.setVisibility(View.GONE);
        volumeLevel5.setVisibility(View.GONE);
        volumeLevel6.setVisibility(View.GONE);
        try {

            switch (level) {
                case 0:
                    volumeOff.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    volumeLevel1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    volumeLevel2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    volumeLevel3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    volumeLevel4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    volumeLevel5.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    volumeLevel6.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // The stored level is what the next plus or minus press reads back, and restarting the
            // timeout keeps the dialog open for ten more seconds.
            settings2.speakerSettings.put("speakerVolume", level);
            startVolumeTimeout();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onVoiceRecordStopped() {

    }

    /**
     * Auto-hides the panel four seconds after it is shown; it is not armed when there is no panel,
     * when the panel is hidden or while a talk session is active.
     */
    protected void startHoldTimer() {
        // Cancelling first means repeated taps restart the countdown rather than stacking timers.
        cancelHoldTimer();
        if (slidingPanel == null) {
            return;
        }
        if (slidingPanel.isVisible() == false) {
            return;
        }
        if (status.talkProperties != null) {
            return;
        }
        holdTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // cancelHoldTimer nulls this field, so a finish arriving after a cancel does not
                // toggle the panel.
                if (holdTimer != null) {
                    slidingPanel.toggle();
                }
                holdTimer = null;
            }
        }.start();
    }

    protected void cancelHoldTimer() {
        if (holdTimer == null) {
            return;
        }
        holdTimer.cancel();
        holdTimer = null;
    }

    /** Starts the stream on the attached view unless it is already playing. */
    protected void startPlayback() {
        // Guarding on isPlaying keeps a second call from restarting a stream that is already
        // running.
        if (!networkManager.isPlaying()) {
            networkManager.startStreaming();
        }
    }

    protected void stopPlayback() {
        networkManager.stopStreaming();
    }

    /**
     * Fits the video into the screen at 640:480 and applies that size to the surface buffer as
     * well as returning it as layout parameters.
     */
    public LinearLayout.LayoutParams computeVideoLayoutParams() {
        int heightSize;
        int widthSize;
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthSize = size.x;
        heightSize = size.y;

        if (isLandscape()) {
            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // The visible frame's top is the status bar height, which is taken off before the
            // width is derived from the height.
            int statusBarHeight = rect.top;
            heightSize -= statusBarHeight;
            // Example: a 1920 by 1080 screen with a 63 px status bar gives height 1017 and width
            // 1017 * 640 / 480 = 1356, under the 1440 cap of six eighths of 1920, so both stay.
            widthSize = heightSize * 640 / 480;
            if (widthSize > size.x * 6 / 8) {
                // When the cap applies, the height is derived again from the capped width to keep
                // the 4:3 shape.
                widthSize = size.x * 6 / 8;
                heightSize = widthSize * 480 / 640;
            }
        } else {
            // Portrait uses the full width: 1080 px wide gives 1080 * 480 / 640 = 810 px high.
            heightSize = widthSize * 480 / 640;
        }

        if (videoView != null)
        {
            SurfaceHolder holder = videoView.getHolder();
            if (holder != null) {
                holder.setFixedSize(widthSize, heightSize);
            }
        }
        return new LinearLayout.LayoutParams(widthSize, heightSize);
    }

    public void startVolumeTimeout() {
        if (volumeTimer != null) {
            volumeTimer.cancel();
            volumeTimer = null;
        }

        // Only onFinish matters; the ticks do nothing.
        volumeTimer = new CountDownTimer(10000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The volume level is committed only if dialog 11 is still the current one, in the
                // same way as its button and back-key paths.
                if (dialogFragment != null && dialogFragment.getDialogId() == 11) {
                    uiController.sendEvent(UiEvent.CAMERA_VOLUME_SET);
                    showHdcamDialog(1);
                }
            }
        }.start();
    }

    /**
     * Resets recordElapsed only when a timer exists; with no timer the value is left as it is.
     */
    protected void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
            recordElapsed = 0;
        }
    }

    /**
     * Counts up elapsed recording time in whole seconds and shows it as mm:ss; owner and display
     * are used without null checks, so both must be set before the timer starts.
     */
    public class RecordingTimer extends CountDownTimer {
        CameraActivity owner;
        TextView display;
        private long elapsedMillis;

        protected RecordingTimer() {
            super(0, 0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick adds a fixed 1000 ms whatever the real interval was; 75 ticks give 75000
            // ms, shown as 01:15.
            elapsedMillis += 1000;
            display.setText(String.format("%1$02d", elapsedMillis / 1000 / 60) + ":" + String.format("%1$02d", (elapsedMillis / 1000) % 60));
        }

        @Override
        public void onFinish() {
            try {
                // On finish the session's record status goes back to 0 and any stored filename is
                // cleared before the owner is told.
                owner.settings2.recordSettings.put("recordStatus", 0);
                if (!owner.status.recordData.isNull("data")) {
                    owner.status.recordData.getJSONObject("data").put("filename", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            owner.onRecordTimerFinished();
        }
    }

    public void onRecordTimerFinished() {
        // Posting through handler runs the hook on the handler's thread, so subclasses can touch
        // views in onHoldFinished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onHoldFinished();
            }
        });
    }

    public void onHoldFinished() {

    }

    public void notifyVoiceRecordStopped() {
        // Same hand-off as onRecordTimerFinished: onVoiceRecordStopped runs on the handler's
        // thread, not the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onVoiceRecordStopped();
            }
        });
    }

    protected void setupMenuButton() {
        ImageButton button = (ImageButton) findViewById(R.id.menu_moreoverflow);
        // Devices with a hardware menu key get no on-screen overflow button; the others get the
        // overflow icon, looked up by resource name.
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        if (!hasMenuKey) {
            Resources res = getResources();
            String name = "ic_menu_moreoverflow_normal_holo_dark";
            String nm = "@drawable/" + name;
            int id = res.getIdentifier(nm, null, null);

            button.setImageResource(id);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    protected void onResponseError() {
        // The link is dropped before the error is stacked with code 10002.
        networkManager.executeDisconnect();
        uiController.addErrorStack(10002, "ResponseData Error");
    }

    public void loadSettings() {
        // Check flags of the "camera" kind are always cleared for this base; those of the "sensor"
        // kind are cleared only when the sensor record's baseNumber is 7 or 8.
        deviceController.clearCheckFlags(this, settings.getHdcamBaseNumber(), "camera");
        DeviceActionInfoEntry alarmInfo = deviceController.getNotifyRecord(this, settings.getHdcamBaseNumber(), "sensor");
        if (alarmInfo == null) {
            return;
        }
        if (alarmInfo.baseNumber == 7 || alarmInfo.baseNumber == 8) {
            deviceController.clearCheckFlags(this, settings.getHdcamBaseNumber(), "sensor");
        }
    }

    /**
     * An active talk session forces the muted icon whatever the mute flag holds.
     */
    public void updateMuteIcon() {
        if (status.talkProperties != null)//i.e. camera is talking
        {
            muteIcon.setImageResource(R.drawable.mute_on);
        } else if (muted) {
            muteIcon.setImageResource(R.drawable.mute_on);
        } else {
            muteIcon.setImageResource(R.drawable.mute_off);
        }
    }

    public void unmuteCamera() {
        if (status.talkProperties != null)//i.e. camera is talking
        {
            return; // don't unmute during voice call
        }
        if (muted == false)//already unmuted
        {
            return;
        }
        // Audio control 2 is the value handleUserInteraction sends when leaving mute; unlike that
        // method, this one does not write camera_mute back to settings.
        networkManager.sendAudioControl(2);
        muted = false;
        updateMuteIcon();
    }

    public void loadMuteState() {
        // Only a stored 1 means muted; any other stored value reads as unmuted.
        muted = SecuritySettingUtility.getInt(getContentResolver(), "camera_mute") == 1;
        updateMuteIcon();
    }

    private Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            if (messageOverlay != null) {
                messageOverlay.setVisibility(View.INVISIBLE);
            }
        }
    };

    protected void showOverlay() {
        // Removing the pending hide first stops an earlier scheduleHideOverlay from hiding the
        // overlay just shown.
        handler.removeCallbacks(hideOverlayTask);
        if (messageOverlay != null && status.isOverlayDisabled() == false) {
            messageOverlay.setVisibility(View.VISIBLE);
        }
    }

    protected void scheduleHideOverlay() {
        // Each call restarts the two-second delay, so the overlay hides two seconds after the last
        // call.
        handler.removeCallbacks(hideOverlayTask);
        handler.postDelayed(hideOverlayTask, 2000);
    }

    @Override
    public void hideProgressDialog() {
        // Shows dialog 1053, which through showHdcamDialog also dismisses the current dialog.
        showHdcamDialog(1053);
    }

    @Override
    public boolean isConnected() {
        if (dialogFragment == null) {
            return false;
        }
        // True only while dialog 1048, the one setVisibleFlag opens on loss of visibility, is the
        // current dialog.
        if (dialogFragment.getDialogId() == 1048)
            return true;
        else
            return false;
    }

    public String formatTemperature(String temp) {
        // The input is the encoded decimal integer; a non-numeric string throws
        // NumberFormatException. With temp_c, 6528 (0x1980) gives "26"; otherwise it gives "78".
        int param = Integer.parseInt(temp);
        return String.valueOf(temperatureUnit.equals(getString(R.string.temp_c))
                ? Math.round(CameraActivity.decodeTemperature(param))
                : CameraActivity.toFahrenheitRounded(param)
        );
    }

    public void showHdcamDialog(int id) {
        showHdcamDialog(id, null);
    }

    public void showHdcamDialog(int id, Bundle args) {
        String un = "";
        // Dialogs 1004 and 1020 are dropped while dialog 35 or 1067 is showing, except on the
        // HNC800_HDCAM_REC_PLAY screen.
        if ((id == 1004 || id == 1020)
                && isVolumeDialogShowing()
                && (uiController.getScreenState() != ScreenId.HNC800_HDCAM_REC_PLAY)) {
            un = "Relay dialog showing";
            CameraLogger.logWarn(un);
            return;
        }
        // The reverse rule: dialogs 35 and 1067 are dropped while 1004 or 1020 is showing, with
        // the same screen exception, so neither pair replaces the other.
        if ((id == 35 || id == 1067)
                && dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing() && (dialogFragment.getDialogId() == 1004 || dialogFragment.getDialogId() == 1020) && uiController.getScreenState() != ScreenId.HNC800_HDCAM_REC_PLAY) {
            un = "There is no SD card showing";
            CameraLogger.logWarn(un);
            return;
        }

        // Dismissal of the current dialog happens before the paused check, so a call made while
        // paused still closes the old dialog but opens none.
        updateSession();
        if (isPaused()) {
            un = "Already onPaused!";
            CameraLogger.logWarn(un);
            return;
        }

        // Dialog 11 gets the ten-second timeout that commits the volume and moves on to dialog 1.
        if (id == 11) {
            startVolumeTimeout();
        }
        dialogFragment = HdcamDialogFragment.newInstance();
        dialogFragment.setDialogId(id);
        if (args != null) {
            dialogFragment.setArguments(args);
        }

        // The fragment tag includes the id, for example "dialog1053".
        dialogFragment.show(getFragmentManager(), "dialog" + id);
        // Dialog 1 also starts the progress timer, which updateSession stops again when it
        // dismisses that dialog.
        if (id == 1) {
            startProgressTimer(-1);
        }
    }

    protected void onVoiceTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Presses that come too soon after the last accepted one are ignored.
            if (!isIntervalElapsed())
                return;
            if (voiceBlocked) {
                uiController.showDialogById(R.string.cant_operate);
                return;
            }
            // The press opens dialog 1 and sends CAMERA_VOICE_START before the orientation is
            // locked and audio control 1 is sent.
            showHdcamDialog(1);
            uiController.sendEvent(UiEvent.CAMERA_VOICE_START);
            voiceState = VoiceState.START;
            Configuration config = getResources().getConfiguration();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            int rotation = display.getRotation();

            CameraLogger.logInfo("[Camera] Rotation fixed. orientation=" + config.orientation + " rotation=" + rotation);

            // Lock the current orientation while talking
            switch (rotation) {
                // The orientation is locked while talking. For each rotation, config.orientation
                // tells whether the device's natural position is portrait or landscape, so the
                // lock matches what is on screen.
                case Surface.ROTATION_0:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case Surface.ROTATION_90:
                    // On a device whose natural position is portrait, a quarter turn reads as
                    // landscape; otherwise the same turn shows reverse portrait.
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    break;
                case Surface.ROTATION_180:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;
                case Surface.ROTATION_270:
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                default:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
            }
            networkManager.sendAudioControl(1);
            showOverlay();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing always unlocks the orientation and restores audio: control 3 if muted, 2
            // if not.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (muted) {
                networkManager.sendAudioControl(3);
            } else {
                networkManager.sendAudioControl(2);
            }
            // A release while still in START is recorded as START_IN_STOP and ends handling, so
            // the stop is not sent before the talk has begun.
            if (voiceState == VoiceState.START) {
                voiceState = VoiceState.START_IN_STOP;
                return;
            }
            // The end event is sent only when a talk session is actually active.
            if (status.talkProperties != null) {
                showHdcamDialog(1);
                uiController.sendEvent(UiEvent.CAMERA_VOICE_END);
            }
        }
    }

    protected void onHoldTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // A tap toggles the panel and rearms its auto-hide; touchDown is left set on this
                // path.
                if (touchDown) {
                    slidingPanel.toggle();
                    startHoldTimer();
                    return;
                }
            // An up with no prior down falls through to here; a cancel or any other action also
            // clears the flag.
            default:
                touchDown = false;
                break;
        }

    }

    /** Shows the screen's own toast views; the base has none. */
    public void showHdcamToast() {
    }

    /** Hides the screen's own toast views; the base has none. */
    public void hideHdcamToast() {
    }

    /**
     * The toast is anchored at the talk-hint text, moved up by the small padding; in portrait that
     * position is then replaced by one just under the video.
     */
    public void showToastOnVideo(String message) {
        CameraLogger.logTrace("toastBottomVideoView");
        Toast toast = ToastHelper.makeToast(this, message, Toast.LENGTH_SHORT);
        if (messageOverlay != null) {
            View hintMessage = messageOverlay.findViewById(R.id.txt_hdcam_talk_message);
            int bottomMargin = hintMessage.getTop() - getResources().getDimensionPixelSize(R.dimen.padding_small);
            toast.setGravity(Gravity.TOP, 0, bottomMargin);
        }
        if (videoView == null)
        {
            toast.show();
            return;
        }
        if (isLandscape() == false) {
            int loc[] = new int[2];
            videoView.getLocationOnScreen(loc);
            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);

            int statusBarHeight = rect.top;//Rect.top of the visible display frame is the height of the status bar.
            // Example: video top at 200 px on screen, 810 px high, with a 63 px status bar, puts
            // the toast at 200 + 810 - 63 = 947 px.
            int bottomMargin = loc[1] + videoView.getHeight() - statusBarHeight;
            toast.setGravity(Gravity.TOP, 0, bottomMargin);
        }
        toast.show();
    }

    protected void showVolumePopup() {
        // The dialog opens with the stored speaker and microphone volumes; its click saves both
        // into a fresh DspConfig through the application context.
        volumePopup = new VolumeDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DspConfig dsp = new DspConfig();
                dsp.setSpeakerVolume(volumePopup.getSpeakerVolume());
                dsp.setMicrophoneVolume(volumePopup.getMicrophoneVolume());
                dsp.save(getApplicationContext());
            }
        });
        DspConfig dsp = new DspConfig();
        dsp.load(this);
        volumePopup.setSpeakerVolume(dsp.getSpeakerVolume());
        volumePopup.setMicrophoneVolume(dsp.getMicrophoneVolume());
        volumePopup.show();
    }

    public void setFinishOnPause(boolean parentIsFinishing) {
        finishOnPause = parentIsFinishing;
    }

    /**
     * Hidden shows dialog 1048 with the base number as its message, such as "[ 3 ]", and marks
     * uiController as awaiting a result; visible shows dialog 1. Nothing is done if that id is
     * already the current dialog.
     */
    @Override
    public void setVisibleFlag(boolean isVisible) {
        int dialogType;
        Bundle args = null;
        if (!isVisible) {
            dialogType = 1048;
            uiController.setAwaitingResult(true);
            String base_no = "";
            ExtDeviceInfoEntry sb = settings.getBaseStation();
            if (sb != null)
                base_no = "[ " + sb.baseNumber + " ]";
            args = new Bundle();
            args.putString("message", base_no);
        } else {
            dialogType = 1;
        }

        if (dialogFragment != null && dialogFragment.getDialogId() == dialogType) {
            return;
        }
        showHdcamDialog(dialogType, args);
    }

    @Override
    public void onCapture(Bitmap snapShot) {
        try {
            boolean compress;
            Date date = new Date(System.currentTimeMillis());
            // The file stamp is the device-locale date with slashes removed, then "_kkmmss" with
            // hours 01 to 24; a capture at 14:05:09 adds "_140509".
            String mDate =  DateFormat.getDateFormat(this).format(date);
            mDate = mDate.replace("/","");
            SimpleDateFormat sdfFileName = new SimpleDateFormat("_kkmmss", Locale.US);
            mDate += sdfFileName.format(date);

            // From Android 10 the image goes through MediaStore into the Pictures collection;
            // earlier releases write a file in the public Pictures folder directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String nameImage;
                nameImage = startOutsideHouseConnection() + "_" + mDate + ".jpg";
                String folder = Environment.DIRECTORY_PICTURES;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, nameImage);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);

                ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

                OutputStream fos = resolver.openOutputStream(uri);
                // The JPEG is written at full quality 100; a failed compress shows dialog 38
                // instead of the file-name toast.
                compress = snapShot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                if (!compress) {
                    showHdcamDialog(38);
                } else {
                    fos.flush();
                    showToastOnVideo(nameImage);
                }
            }
            else {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                String nameImage;
                nameImage = startOutsideHouseConnection() + "_" + mDate + ".jpg";
                File snapShotFile = new File(folder, nameImage);

                FileOutputStream fos = new FileOutputStream(snapShotFile);
                compress = snapShot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                if (!compress) {
                    showHdcamDialog(38);
                } else {
                    // Scanning adds the new file to the media index so that gallery apps can list
                    // it.
                    MediaScannerConnection.scanFile(this, new String[]{snapShotFile.getPath()}, null, null);
                    showToastOnVideo(nameImage);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGeofenceToggled() {

    }

    @Override
    public void onGeofenceEditClicked() {

    }

    @Override
    public void onTemperatureHelpClick() {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // dialogFragment is read without a null check, so a click must come from the current
        // dialog.
        int dialogId = dialogFragment.getDialogId();
        switch (dialogId) {
            case 35:
                // On dialog 35 the positive button exits with reason 1 and moves to the
                // DISCONNECT_HMDECT screen; any other button sends
                // CAMERA_START_DECODE_COUNT_TIMER.
                if (Dialog.BUTTON_POSITIVE == i) {
                    settings.setExitReason(1);
                    uiController.prepareExit();
                    uiController.changeScreen(ScreenId.DISCONNECT_HMDECT);
                    uiController.sendEvent(UiEvent.EXIT_HMDECT);
                } else {
                    uiController.sendEvent(UiEvent.CAMERA_START_DECODE_COUNT_TIMER);
                }
                return;
            case 11:
                // Any button on dialog 11 commits the volume and shows dialog 1.
                uiController.sendEvent(UiEvent.CAMERA_VOLUME_SET);
                showHdcamDialog(1);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.volume_plus:
                    // getInt throws JSONException when speakerVolume is missing; the catch below
                    // prints it and nothing changes.
                    int level = settings2.speakerSettings.getInt("speakerVolume");
                    // The level stays within 0 to 6: plus does nothing at 6, minus does nothing at
                    // 0.
                    if (level == 6) {
                        return;
                    }
                    level++;
                    showVolumeLevel(level);
                    break;
                case R.id.volume_minus:
                    int level1 = settings2.speakerSettings.getInt("speakerVolume");
                    if (level1 == 0) {
                        return;
                    }
                    level1--;
                    showVolumeLevel(level1);
                    break;
                case R.id.mute_image_h:
                case R.id.mute_image_v:
                    handleUserInteraction();
                    break;
                case R.id.positive_button:
                    uiController.sendEvent(UiEvent.CAMERA_VOLUME_SET);
                    showHdcamDialog(1);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.logTrace("[CAMERA_LOG] [" + this.getClass().getSimpleName() + "]");
        super.onCreate(savedInstanceState);
        // The stored unit defaults to an empty string when unset.
        temperatureUnit = SecuritySettingUtility.getStringOrDefault(getContentResolver(), "\uff54emperature_unit", "");
        loadSettings();
        // A stored "C" is rewritten from the area code: USA gets temp_f and every other area gets
        // temp_c.
        if (temperatureUnit.equals("C")) {
            Integer currentAreaCode = settings.getAreaCode();
            String unit = getString(currentAreaCode == AREA_CODE.USA.getCode() ? R.string.temp_f : R.string.temp_c);
            SecuritySettingUtility.setString(getContentResolver(), "\uff54emperature_unit", unit);
        }
        pendingTimer = null;
        volumeTimer = null;
        recordElapsed = 0;
        // Muted is the starting state until loadMuteState reads the stored value.
        muted = true;
        try {
            // Any record status left in the session is reset to 0 on creation.
            if (settings2.recordSettings != null) {
                settings2.recordSettings.put("recordStatus", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (exitIfAtHome()) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        CameraLogger.logTrace("[CAMERA_LOG] [" + this.getClass().getSimpleName() + "]");
        super.onDestroy();
        // Clearing videoView makes computeVideoLayoutParams and showToastOnVideo skip the surface;
        // the record timer is also cancelled so it does not tick into a destroyed screen.
        videoView = null;
        cancelRecordTimer();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Only key-down events act; ups are passed on.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back on dialog 35 restarts the decode count timer; back on 11 commits the
                // volume; every other case returns at once.
                int dialogId = dialogFragment.getDialogId();
                switch (dialogId) {
                    case 35:
                        uiController.sendEvent(UiEvent.CAMERA_START_DECODE_COUNT_TIMER);
                        return false;
                    case 11:
                        break;
                    default:
                        return false;
                }
                break;
            default:
                return false;
        }
        uiController.sendEvent(UiEvent.CAMERA_VOLUME_SET);
        showHdcamDialog(1);
        // False is returned on every path, so the dialog still runs its own key handling after
        // this.
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        CameraLogger.logTrace("[CAMERA_LOG] [" + this.getClass().getSimpleName() + "]");
        super.onPause();
        // Leaving the screen dismisses the current dialog (unless it is 1040) and the volume
        // popup.
        updateSession();
        if (finishOnPause) {
            finish();
            CameraLogger.logTrace("[CAMERA_LOG] [" + this.getClass().getSimpleName() + "] finish called");
        }
    }

    @Override
    public void onResume() {
        CameraLogger.logTrace("[CAMERA_LOG] [" + this.getClass().getSimpleName() + "]");
        super.onResume();
        // The hardware volume keys then adjust the voice-call stream while this screen is in
        // front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    public void handleUserInteraction() {
        // During a talk session the mute toggle does nothing.
        if (status.talkProperties != null)
        {
            return;
        }
        if (muted) {
            networkManager.sendAudioControl(2);
            muted = false;
        } else {
            networkManager.sendAudioControl(3);
            muted = true;
        }
        // The new state is saved as camera_mute, 1 for muted, which loadMuteState reads back.
        SecuritySettingUtility.setInt(getContentResolver(), "camera_mute", muted ? 1 : 0);
        updateMuteIcon();
    }

    protected String startOutsideHouseConnection() {
        // Camera label plus the one-based camera number, so cameraIndex 0 gives the label followed
        // by 1; onCapture uses it as the file-name prefix.
        String myCamName = getString(R.string.camera) + (settings2.cameraIndex + 1);
        return myCamName;
    }

    public boolean isLandscape() {
        Configuration configuration = getResources().getConfiguration();
        return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }


    public boolean isVolumeDialogShowing() {
        // True only while the current dialog is 35 or 1067 and actually showing.
        return dialogFragment != null && dialogFragment.getDialog() != null
                && dialogFragment.getDialog().isShowing()
                && (dialogFragment.getDialogId() == 35
                || dialogFragment.getDialogId() == 1067);
    }

    @Override
    public void updateSession() {
        try {
            // Dialog 1040 is never dismissed here; any other current dialog is closed and the
            // reference cleared.
            if (dialogFragment != null
                    && dialogFragment.getDialogId() != 1040) {
                // The progress timers that showHdcamDialog starts for dialog 1 are stopped along
                // with it.
                if (dialogFragment.getDialogId() == 1) {
                    stopProgressTimers();
                }
                dialogFragment.dismiss();
                dialogFragment = null;
            }
            if (volumePopup != null) {
                volumePopup.dismiss();
                volumePopup = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            dialogFragment = null;
            volumePopup = null;
        }
    }

    @Override
    public void refreshAll() {
        super.refreshAll();
        // A refresh closes the current dialog unless keepDialog is set or the dialog is 1068.
        if (!keepDialog) {
            if (dialogFragment == null
                    || dialogFragment.getDialogId() != 1068) {
                updateSession();
            }
        }
    }

    /**
     * Slides a top frame and an optional bottom bar on and off the video; it acts only in
     * landscape.
     */
    public class SlidingPanel {
        private FrameLayout frameLayout = null;
        private LinearLayout linearLayout = null;
        private TranslateAnimation slideInTop = null;
        private TranslateAnimation slideInBottom = null;
        private TranslateAnimation slideOutTop = null;
        private TranslateAnimation slideOutBottom = null;

        public SlidingPanel(FrameLayout topPanel, LinearLayout bottomPanel) {
            frameLayout = topPanel;
            linearLayout = bottomPanel;
        }

        private boolean canSlide() {
            if (isLandscape() == false) {
                return false;
            }
            if (frameLayout == null) {
                return false;
            }
            // A panel still animating is left alone, so quick taps cannot start overlapping
            // slides.
            if (frameLayout.getAnimation() != null && !frameLayout.getAnimation().hasEnded()) {
                return false;
            }
            // On the HNC800_HD_CAMERA screen an open popup menu is the only blocker;
            // volumeKeysActive is checked only when that case does not apply.
            if (uiController.getScreenState() == ScreenId.HNC800_HD_CAMERA && popupMenu != null) {
                return !popupMenu.isShowing();
            }
            return !volumeKeysActive;
        }

        public void toggle() {
            if (!canSlide()) {
                return;
            }

            // Margins are reset to zero before each slide, undoing any offset from
            // setMargins(false).
            setMargins(true);
            if (slideInTop == null || slideInBottom == null || slideOutTop == null || slideOutBottom == null) {
                createAnimations();
            }
            // Visibility is set right after each animation starts, and fillAfter is false, so the
            // final state comes from visibility rather than the animation.
            if (View.INVISIBLE == frameLayout.getVisibility()) {
                frameLayout.startAnimation(slideInTop);
                frameLayout.setVisibility(View.VISIBLE);
                // With no bottom bar only the top frame slides.
                if (linearLayout == null) {
                    return;
                }
                linearLayout.startAnimation(slideInBottom);
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                frameLayout.startAnimation(slideOutTop);
                frameLayout.setVisibility(View.INVISIBLE);
                if (linearLayout == null) {
                    return;
                }
                linearLayout.startAnimation(slideOutBottom);
                linearLayout.setVisibility(View.INVISIBLE);
            }
        }

        protected void setMargins(boolean visible) {
            if (!canSlide()) {
                return;
            }
            if (visible == true) {
                if (frameLayout != null) {
                    MarginLayoutParams mlp = (MarginLayoutParams) frameLayout.getLayoutParams();
                    mlp.setMargins(0, 0, 0, 0);
                    frameLayout.setLayoutParams(mlp);
                }
                if (linearLayout != null) {
                    MarginLayoutParams mlp = (MarginLayoutParams) linearLayout.getLayoutParams();
                    mlp.setMargins(0, 0, 0, 0);
                    linearLayout.setLayoutParams(mlp);
                }
            } else {
                if (frameLayout != null) {
                    // Hiding puts each panel off the video by a negative margin equal to its own
                    // height, for example -120 px for a 120 px bar.
                    int panel1Height = frameLayout.getHeight();
                    MarginLayoutParams mlp = (MarginLayoutParams) frameLayout.getLayoutParams();
                    mlp.setMargins(0, 0 - panel1Height, 0, 0);
                    frameLayout.setLayoutParams(mlp);
                    frameLayout.setVisibility(View.INVISIBLE);
                }
                if (linearLayout != null) {
                    int panel2Height = linearLayout.getHeight();
                    MarginLayoutParams mlp = (MarginLayoutParams) linearLayout.getLayoutParams();
                    mlp.setMargins(0, 0, 0, 0 - panel2Height);
                    linearLayout.setLayoutParams(mlp);
                    linearLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        public void createAnimations() {
            if (!canSlide()) {
                return;
            }
            // Each of the four slides lasts 500 ms.
            int durationMillis = 500;
            // Offsets are fractions of the parent's height: -1 starts the top frame one parent
            // height above its place and 1 starts the bottom bar one parent height below.
            slideInTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0);
            slideInTop.setDuration(durationMillis);
            slideInTop.setFillAfter(false);
            slideInBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0);
            slideInBottom.setDuration(durationMillis);
            slideInBottom.setFillAfter(false);
            slideOutTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1f);
            slideOutTop.setDuration(durationMillis);
            slideOutTop.setFillAfter(false);
            slideOutBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1f);
            slideOutBottom.setDuration(durationMillis);
            slideOutBottom.setFillAfter(false);
        }

        public boolean isVisible() {
            if (frameLayout == null) {
                return false;
            }
            // Anything other than INVISIBLE, GONE included, counts as visible.
            return (View.INVISIBLE != frameLayout.getVisibility());
        }

        /** Slides the panels out when they are shown. */
        public void close() {
            if (isVisible()) {
                toggle();
            }
        }
    }
}
