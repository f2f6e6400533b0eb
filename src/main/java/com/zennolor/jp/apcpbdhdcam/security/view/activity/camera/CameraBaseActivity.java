/*
 * Provides the shared behaviour of the camera screens: dialog handling, push-to-talk, mute and
 * speaker volume, record-time display, the sliding control panel, snapshots and temperature
 * conversion. Subclasses supply the views (previewSurface, slidePanel, muteIcon, alertText,
 * overlayView, networkClient) and call these helpers from their own handlers. At most one
 * CameraDialogFragment is tracked in dialogFragment, and showDialogFragment always runs
 * updateSession first, so the old dialog is dismissed before a new one is shown. State is shared
 * through the CameraSettings2 and SystemSettings singletons, whose JSON objects (recordInfo,
 * settingsI, voiceStatus, alertInfo) drive talk, record and alert display. Timers and posted
 * Runnables close the volume dialog, hide the panel and the overlay, and count record time.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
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
import com.zennolor.jp.apcpbdhdcam.model.DspConfig;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.SystemSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.ErrorDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.TrackingPopupMenu;
import com.zennolor.jp.apcpbdhdcam.view.activity.VolumeDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, key and menu listener for its own dialogs, views and popup menus, and as the
 * capture listener of the video view, so each of those callbacks has to tell its source apart by
 * dialog id or view id.
 */
public abstract class CameraBaseActivity extends HdcamConnectBaseActivity implements
        DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, AndroidVideoView.OnCaptureListener {
    /**
     * Shared singletons: changes made here are seen by every other user of the same instance, and
     * the reverse.
     */
    protected CameraSettings2 deviceState = CameraSettings2.getInstance();
    protected SystemSettings cameraData = SystemSettings.getInstance();
    protected SecurityNotifier notifier = SecurityNotifier.getInstance();
    /**
     * When true, refreshAll leaves the current dialogs open instead of dismissing them through
     * updateSession.
     */
    protected boolean keepDialogOnPause = false;
    protected String temperatureUnit;
    /**
     * Starts as true in onCreate. toggleMute and unmuteIfMuted change it, and loadMuteState
     * reloads it from the persisted "camera_mute" setting.
     */
    protected boolean muted;
    protected CountDownTimer countdownTimer;
    protected CountDownTimer volumeTimer;
    /**
     * Set on a press of the slide area and cleared by any action other than down, up or move, so
     * only a completed press starts the auto-hide timer.
     */
    protected boolean voicePressed;
    /**
     * The dialog currently shown by showDialogFragment. onKey, onClick(DialogInterface) and
     * onStatusChanged2 read it without a null check, so they must only run while a dialog is
     * shown.
     */
    protected CameraDialogFragment dialogFragment;
    /**
     * Push-to-talk handler. On press it checks permission and the operation lock, shows dialog 1,
     * requests the talk start, pins the orientation and switches audio mode to 1. On release it
     * unpins the orientation and restores audio mode 3 when muted or 2 otherwise.
     */
    protected void onVoiceTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(!isVoiceReady()){
                return;
            }
            if (operationLocked) {
                appController.showDialogById(R.string.cant_operate);
                return;
            }
            // Shown before the talk-start event is sent, so the user sees dialog 1 while the
            // request is pending.
            showDialogId(1);
            appController.selectTab(UiEvent.CAMERA_VOICE_START);
            voiceState = VoiceState.START;
            // Lock the current orientation while the talk button is held
            Configuration config = getResources().getConfiguration();
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            CameraLogger.logInfo("[Camera] Rotation fixed. orientation="+ config.orientation+" rotation="+rotation);
            // The rotation and orientation together tell which way the device is held. On a device
            // whose natural orientation is portrait, ROTATION_90 reports landscape and maps to
            // SCREEN_ORIENTATION_LANDSCAPE. On a device whose natural orientation is landscape,
            // the same rotation reports portrait and maps to REVERSE_PORTRAIT.
            switch(rotation){
            case Surface.ROTATION_90:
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
            networkManager.setAudioMode(1);
            showOverlay();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            //設定を端末の回転に戻す
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (muted) {
                networkManager.setAudioMode(3);
            } else {
                networkManager.setAudioMode(2);
            }
            // A release while the state is still START only marks START_IN_STOP and sends nothing.
            // A release in any other state sends the talk-end event, but only when a voice status
            // is present.
            if (this.voiceState == VoiceState.START) {
                this.voiceState = VoiceState.START_IN_STOP;
            } else {
                if (this.cameraData.voiceStatus != null) {
                    showDialogId(1);
                    appController.selectTab(UiEvent.CAMERA_VOICE_END);
                }
            }
        }
    }

    /** Talk can start only with the microphone permission (RECORD_AUDIO) granted. */
    protected boolean isVoiceReady() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * START is set when talk is pressed. START_IN_STOP marks a release that arrived while the
     * state was still START.
     */
    public enum VoiceState {
        IDLE, START, START_IN_STOP
    };

    protected VoiceState voiceState;

    protected VolumeDialog volumeDialog;

    @Override
    public boolean isConnected() {
        // True exactly while the tracked dialog has id 1048, the dialog that setVisibleFlag(false)
        // opens.
        return dialogFragment != null && dialogFragment.getDialogId() == 1048;
    }
    /**
     * Pending auto-hide countdown from startAutoHide, or null when none is running. cancelAutoHide
     * cancels it and sets it to null.
     */
    protected CountDownTimer autoHideTimer = null;

    
    /**
     * Hook called when the content's slide-down animation ends. It is the only slide animation
     * with a listener.
     */
    public void onSlideAnimationEnd(Animation animation) {}
    
    /**
     * Animates a top panel and an optional bottom content bar in and out together in landscape.
     * createAnimations must have run while canAnimate was true before toggle is used, because
     * toggle starts the animations it builds.
     */
    public class SlidePanel {
        private FrameLayout panel = null;
        private LinearLayout content = null;
        private TranslateAnimation panelSlideIn = null;
        private TranslateAnimation contentSlideUp = null;
        private TranslateAnimation panelSlideOut = null;
        private TranslateAnimation contentSlideDown = null;

        public SlidePanel(FrameLayout p, LinearLayout l) {
            panel = p;
            content = l;
        }

        /**
         * Sliding is allowed only in landscape, with a panel present and no slide still running.
         * On the HD camera screen with a tracking popup menu, it is refused while that menu is
         * showing; elsewhere it is refused while controlsHidden is set.
         */
        private boolean canAnimate() {
            if (!isLandscape()) {
                return false;
            }
            if (panel == null) {
                return false;
            }
            if (panel.getAnimation() != null && !panel.getAnimation().hasEnded()) {
                return false;
            }
            if (appController.getScreenState() == ScreenId.HD_CAMERA && trackingPopupMenu != null) {
                return !trackingPopupMenu.isShowing();
            } else {
                return !controlsHidden;
            }
        }

        public void toggle() {
            // The onSlideStart hook runs on every toggle request, even one that canAnimate then
            // refuses.
            onSlideStart();
            if (!canAnimate()) {
                return;
            }
            // Margins are cleared before the visibility flip, so panels hidden with negative
            // margins by applyLayout(false) slide back into their normal position.
            applyLayout(true);
            // Only INVISIBLE counts as hidden, so a GONE panel is treated as visible and gets the
            // slide-out.
            if (View.INVISIBLE == 
                    panel.getVisibility()) {
                panel.startAnimation(panelSlideIn);
                panel.setVisibility(View.VISIBLE);
                if (content == null) {
                    return;
                }
                content.startAnimation(contentSlideUp);
                content.setVisibility(View.VISIBLE);
            } else {
                panel.startAnimation(panelSlideOut);
                panel.setVisibility(View.INVISIBLE);
                if (content == null) {
                    return;
                }
                content.startAnimation(contentSlideDown);
                content.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * With visible true, the margins of panel and content are set to zero. With false, the
         * panel is pushed up by its own height and the content down by its own height, both set
         * INVISIBLE. For example, a 120 px panel gets a top margin of -120. The whole call is
         * skipped when canAnimate is false.
         */
        protected void applyLayout(boolean visible) {
            if (!canAnimate()) {
                return;
            }
            if (visible) {
                if (panel != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panel
                            .getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    panel.setLayoutParams(lp);
                }
                if (content != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content
                            .getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    content.setLayoutParams(lp);
                }
            } else {
                if (panel != null) {
                    int height = panel.getHeight();
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panel
                            .getLayoutParams();
                    lp.setMargins(0, 0 - height, 0, 0);
                    panel.setLayoutParams(lp);
                    panel.setVisibility(View.INVISIBLE);
                }
                if (content != null) {
                    int height = content.getHeight();
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content
                            .getLayoutParams();
                    lp.setMargins(0, 0, 0, 0 - height);
                    content.setLayoutParams(lp);
                    content.setVisibility(View.INVISIBLE);
                }
            }
        }

        public void createAnimations() {
            if (!canAnimate()) {
                return;
            }
            // Offsets are fractions of the parent's size: the panel moves from -1.0 (one parent
            // height above) to 0, and the content from +1.0 (below) to 0. Each slide lasts 500 ms.
            panelSlideIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            panelSlideIn.setDuration(500);
            // fillAfter is false because the setVisibility call made right after starting the
            // animation holds the final state.
            panelSlideIn.setFillAfter(false);
            contentSlideUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            contentSlideUp.setDuration(500);
            contentSlideUp.setFillAfter(false);
            panelSlideOut = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f);
            panelSlideOut.setDuration(500);
            panelSlideOut.setFillAfter(false);
            contentSlideDown = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f);
            contentSlideDown.setDuration(500);
            contentSlideDown.setFillAfter(false);
            // Only the slide-down gets a listener, so onSlideAnimationEnd fires after a hide and
            // never after a show.
            contentSlideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onSlideAnimationEnd(animation);
                }
            });
        }

        /**
         * Reports false with no panel. Any visibility other than INVISIBLE, including GONE, counts
         * as visible.
         */
        public boolean isVisible() {
            if (panel == null) {
                return false;
            }
            return View.INVISIBLE != 
                    panel.getVisibility();
        }
    }

    protected SlidePanel slidePanel = null;
    protected SurfaceView previewSurface = null;
    protected VideoViewHolder networkClient = null;
    protected FrameLayout alertFrame = null;
    public ImageView volumeOffIcon = null;
    public ImageView volumeLevel1Icon = null;
    public ImageView volumeLevel2Icon = null;
    public ImageView volumeLevel3Icon = null;
    public ImageView volumeLevel4Icon = null;
    public ImageView volumeLevel5Icon = null;
    public ImageView volumeLevel6Icon = null;
    protected TextView alertText = null;
    protected ImageView muteIcon = null;
    protected View overlayView = null;

    protected boolean controlsHidden = false;
    /**
     * Posted by scheduleHideOverlay 2000 ms after the call. showOverlay removes it again, so the
     * overlay stays visible while talk is pressed.
     */
    private Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            if (overlayView != null) {
                overlayView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Counts record time upward: elapsedMs starts from the device's reported time and gains 1000
     * on each tick, shown as mm:ss.
     */
    public class RecordTimer extends CountDownTimer {
        TextView timeText;
        private long elapsedMs;

        public RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setElapsedMs(long uptime) {
            elapsedMs = uptime;
        }

        /**
         * Writes the current elapsedMs into the view at once, so setElapsedMs must already have
         * run for the first text to be right.
         */
        public void setTimeText(TextView text) {
            timeText = text;
            // Minutes are not wrapped at an hour. 125000 ms shows "02:05", and 3725000 ms shows
            // "62:05".
            timeText.setText(String.format("%1$02d", elapsedMs / 1000 / 60)
                    + ":" + String.format("%1$02d", elapsedMs / 1000 % 60));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            elapsedMs += 1000;
            timeText.setText(String.format("%1$02d", elapsedMs / 1000 / 60)
                    + ":" + String.format("%1$02d", elapsedMs / 1000 % 60));
        }

        /**
         * On finish the record status is set back to 0 and any record file name is blanked.
         * verifyLink then posts onCaptureFinished.
         */
        @Override
        public void onFinish() {
            try {
                deviceState.recordInfo.put("recordStatus", 0);
                // isNull also returns true when "data" is missing, so a missing entry is skipped
                // instead of throwing.
                if (!cameraData.recordFileInfo.isNull("data")) {
                    cameraData.recordFileInfo.getJSONObject("data").put("filename", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            verifyLink();
        }

    }

    public RecordTimer recordTimer;
    protected long recordTimeMs;
    protected boolean operationLocked;
    protected TrackingPopupMenu trackingPopupMenu;
    private boolean finishOnPause;

    /**
     * 0.5555556 is 5/9. For example, 77 °F gives 0.5555556 × 45 ≈ 25.0 °C.
     */
    public static float fahrenheitToCelsius(float fahrenheit)
    {
        return 0.5555556F * (fahrenheit - 32.0F);
    }

    /**
     * Decodes the fixed-point value to Celsius, then converts. 6528 decodes to 25.5 °C, and 25.5 ×
     * 1.8 + 32 = 77.9 rounds to 78.
     */
    public static int toFahrenheit(int temperature)
    {
        float celsius = decodeTemperature(temperature);
        float fahrenheit = celsius * 1.8F + 32.0F;
        return Math.round(fahrenheit);
    }

    public static float decodeTemperature(int temperature)
    {
        // Fixed-point 8.8 format: the low byte is a fraction of 1/256, and the next byte is cast
        // to a signed byte for the whole part. 0x1980 (6528) gives 128/256 + 25 = 25.5, and 0xFF80
        // gives 0.5 + (-1) = -0.5.
        return (temperature & 0xFF) / 256.0F + ((byte)(temperature >> 8));
    }
    
    /**
     * Builds the 8.8 form in the other direction. 25.5 gives whole part 25, shifted to 6400, OR-ed
     * with 0.5 × 256 = 128, which makes 6528.
     */
    public int encodeTemperature(float temp) {
        int whole = (int) temp;
        return (int) (256.0F * (temp - whole)) | whole << 8;
    }
    
    @Override
    public boolean isLandscape() {
        // Only ORIENTATION_LANDSCAPE gives true; square or undefined configurations count as
        // portrait.
        Configuration conf = getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void hideProgressDialog(){
        // Replaces whatever dialog is tracked with dialog 1053, since showDialogId dismisses the
        // current one first.
        showDialogId(1053);
    }

    public void startOutsideHouseConnect(){}
    
    public void recordUserInteraction(){}
    
    /**
     * Redraws the volume dialog's level icons and stores the new level. All seven icons are hidden
     * first and only the one for vol 0–6 is shown; any other value leaves them all hidden but is
     * still stored. The tracked dialog must contain these views.
     */
    private void onStatusChanged2(int vol) {
        Dialog dialog = dialogFragment.getDialog();
        volumeOffIcon = (ImageView) dialog.findViewById(R.id.volset_off);
        volumeLevel1Icon = (ImageView) dialog.findViewById(R.id.volset_01);
        volumeLevel2Icon = (ImageView) dialog.findViewById(R.id.volset_02);
        volumeLevel3Icon = (ImageView) dialog.findViewById(R.id.volset_03);
        volumeLevel4Icon = (ImageView) dialog.findViewById(R.id.volset_04);
        volumeLevel5Icon = (ImageView) dialog.findViewById(R.id.volset_05);
        volumeLevel6Icon = (ImageView) dialog.findViewById(R.id.volset_06);
        volumeOffIcon.setVisibility(View.GONE);
        volumeLevel1Icon.setVisibility(View.GONE);
        volumeLevel2Icon.setVisibility(View.GONE);
        volumeLevel3Icon.setVisibility(View.GONE);
        volumeLevel4Icon.setVisibility(View.GONE);
        volumeLevel5Icon.setVisibility(View.GONE);
        volumeLevel6Icon.setVisibility(View.GONE);
        try {
            switch (vol) {
            case 0:
                volumeOffIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                volumeLevel1Icon.setVisibility(View.VISIBLE);
                break;
            case 2:
                volumeLevel2Icon.setVisibility(View.VISIBLE);
                break;
            case 3:
                volumeLevel3Icon.setVisibility(View.VISIBLE);
                break;
            case 4:
                volumeLevel4Icon.setVisibility(View.VISIBLE);
                break;
            case 5:
                volumeLevel5Icon.setVisibility(View.VISIBLE);
                break;
            case 6:
                volumeLevel6Icon.setVisibility(View.VISIBLE);
                break;

            default :
                break;
            }
            // Storing the level and then restarting the volume timer keeps the dialog open for 10
            // s after the last change.
            this.deviceState.settingsI.put("speakerVolume", vol);
            startVolumeTimer();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVisibleFlag(boolean isSuccess) {
        int dialogId;
        Bundle args;
        // On failure, dialog 1048 carries the HD camera's name in brackets, for example "[ Porch
        // ]", or an empty message when no camera info exists. On success, dialog 1 is shown
        // without arguments.
        if(!isSuccess){
            dialogId = 1048;
            appController.setAwaitingResult(true);
            ExtDeviceInfoEntry deviceInfo = appSettings.getHdCameraInfo();
            String msg = deviceInfo != null ? "[ " + deviceInfo.deviceName + " ]" : "";
            args = new Bundle();
            args.putString("message", msg);
        }else{
            dialogId = 1;
            args = null;
        }
        // Skips showing when the same dialog id is already tracked, so repeated calls don't
        // dismiss and reopen it.
        if (dialogFragment == null
                || dialogFragment.getDialogId() != dialogId) {
            showDialogFragment(dialogId, args);
        }
    }
    
    @Override
    public void onGeofenceToggled() {
    }

    public String formatTime(JSONObject item, String format){
        return CameraSettings.formatTime(format, item.optBoolean("reliabilityOfTime"));
    }
    
    public String formatTimeLocal(JSONObject item, String format){
        return CameraSettings.formatTimeLocal(format, item.optBoolean("reliabilityOfTime"));
    }

    public String getDeviceTitle(JSONObject item){
        return buildDeviceTitle(item, true);
    }
    
	/**
	 * Prefixes the area name unless the area number is 31, which is also the value used when
	 * "deviceAreaNo" is missing. With area "Garden" and device "Front", a title gives "Garden :
	 * Front"; with isTitle false it gives "Garden : " and a line break before "Front".
	 */
	public String buildDeviceTitle(JSONObject item, boolean isTitle){
        if(item == null){
            return "";
        }
        String area = "";
        int areaNo = item.optInt("deviceAreaNo", 31);
        if(areaNo != 31){
            area = appSettings.getAreaName(areaNo) + " : ";
            if(!isTitle){
                area += "\n";
            }
        }
        String name = area + getDeviceName(item);
        return name;
    }
    
    /**
     * Uses "deviceName" when it is non-empty, otherwise the camera label plus a space plus
     * "deviceNo". If "deviceName" is missing, the JSONException leaves the result as "".
     */
    public String getDeviceName(JSONObject item){
        String msg = "";
        try {
            msg = item.getString("deviceName");
            if(!msg.equals("")){
                return msg; 
            }
            msg = item.getString("deviceNo");
            msg = getString(R.string.camera) + " " +  msg;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
    
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        CameraLogger.logTrace("[CAMERA_LOG] [" + getClass().getSimpleName() + "]");
        super.onCreate(saveInstanceState);

        // Reads the stored unit string with "" as the default. A stored "C" is replaced with the
        // temp_f text in the USA area and the temp_c text elsewhere.
        this.temperatureUnit = SecuritySettingUtility.getStringOrDefault(
                this.getContentResolver(), "\uff54emperature_unit", "");
        refreshSensors();
        if (this.temperatureUnit.equals("C")) {
            String value = this.getString(appSettings.getAreaCode() == AREA_CODE.USA.getCode() ? R.string.temp_f : R.string.temp_c);
            SecuritySettingUtility.setString(this.getContentResolver(), "\uff54emperature_unit", value);
        }
        // Clears timers and the record counter so that startRecordTimer begins a fresh count, and
        // starts muted until loadMuteState runs.
        this.countdownTimer = null;
        this.volumeTimer = null;
        this.recordTimeMs = 0;
        this.muted = true;
        try {
            // Any record status left in the shared singleton from an earlier screen is reset to 0.
            if (this.deviceState.recordInfo != null) {
                this.deviceState.recordInfo.put("recordStatus", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void refreshCamera() {
        showNotificationDialog();
    }

    /**
     * Network step of screen setup, run once networkClient holds the new surface: the client
     * becomes the stream's view, and playback restarts on it when no stream is running.
     */
    protected void initNetwork() {
        networkManager.attachClient(networkClient);
        if (!networkManager.isStreaming()) {
            networkManager.startStream();
        }
    }

    @Override
    protected void onDestroy() {
        CameraLogger.logTrace("[CAMERA_LOG] [" + getClass().getSimpleName() + "]");
        super.onDestroy();
        // Clearing the surface makes showToast fall back to the default toast position. Cancelling
        // the timer stops ticks from writing to views of the destroyed screen.
        this.previewSurface = null;
        cancelRecordTimer();
    }

    /**
     * Also zeroes recordTimeMs, which startRecordTimer reads as "no timer running".
     */
    protected void cancelRecordTimer() {
        if (this.recordTimer != null) {
            this.recordTimer.cancel();
            this.recordTimer = null;
            this.recordTimeMs = 0;
        }
    }

    /**
     * updateSession runs first, so the current dialog and the volume dialog are dismissed even
     * when the pause check then refuses to show the new one.
     */
    public void showDialogFragment(int dialogId, Bundle args){
        updateSession();
        if(isPaused()){
            CameraLogger.logWarn("Already onPaused!");
            return;
        }
        // The volume dialog (11) gets its 10-second auto-close timer as soon as it opens.
        if(dialogId == 11){
            startVolumeTimer();
        }
        this.dialogFragment = CameraDialogFragment.newInstance();
        this.dialogFragment.setDialogId(dialogId);
        if(args!=null){
            dialogFragment.setArguments(args);
        }
        // The fragment tag is "dialog" plus the id, for example "dialog11".
        dialogFragment.show(getFragmentManager(), "dialog"+dialogId);
        // Opening dialog 1 resets the progress timer through updateProgressTimer(-1).
        if(dialogId == 1){
            updateProgressTimer(-1);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key-up events are ignored, so each back press is handled once, on key-down. The method
        // always returns false, so the dialog's own back handling still runs.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            int dialogId = dialogFragment.getDialogId();
            switch (dialogId) {
            // Back on the volume dialog commits the volume in the same way as its positive button
            // and the timeout.
            case 11:
                this.appController.selectTab(UiEvent.CAMERA_VOLUME_SET);
                showDialogId(1);
                break;
            case 35:
                this.appController.selectTab(UiEvent.CAMERA_START_DECODE_COUNT_TIMER);
                break;
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Routes popup selections through the options-menu handler, so both menus share one
        // switch.
        return onOptionsItemSelected(item);
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        int dialogId = dialogFragment.getDialogId();
        switch (dialogId) {
        case 11:
            this.appController.selectTab(UiEvent.CAMERA_VOLUME_SET);
            showDialogId(1);
            break;
        case 35:
            // A positive answer on dialog 35 sets the exit flag, resets setup if needed and moves
            // to the disconnect screen. Any other button resumes with the count-timer event, as
            // back does.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                appSettings.setExitFlag(1);
                appController.resetSetupIfNeeded();
                appController.setViewKey(ScreenId.DISCONNECT_HMDECT);
                appController.selectTab(UiEvent.EXIT_HMDECT);
            }else{
                appController.selectTab(UiEvent.CAMERA_START_DECODE_COUNT_TIMER);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
    	try {
    		switch (v.getId()) {
	    	case R.id.volume_minus:
	    		// getInt throws JSONException when "speakerVolume" is missing; the outer catch
	    		// then ignores the click.
	    		int speaker_vols = this.deviceState.settingsI.getInt("speakerVolume");
	    		// The level is clamped to 0–6: minus at 0 and plus at 6 return without changes, so
	    		// the dialog's timer is not restarted either.
	    		if (speaker_vols == 0) {
	    			return;
	    		}
	    		speaker_vols --;
	    		onStatusChanged2(speaker_vols);
	    		break;
	    	case R.id.volume_plus:
	    		speaker_vols = this.deviceState.settingsI.getInt("speakerVolume");
	    		if (speaker_vols == 6) {
	    			return;
	    		}
	    		speaker_vols ++;
	    		onStatusChanged2(speaker_vols);
	    		break;
	    	case R.id.mute_image_h:
	    	case R.id.mute_image_v:
	    		toggleMute();
	    		break;
	    	case R.id.positive_button:
	    		this.appController.selectTab(UiEvent.CAMERA_VOLUME_SET);
	    		showDialogId(1);
	    		break;
	    	default:
	    		break;
    		}
    	} catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Ignored while a voice status is present. Otherwise it switches between audio mode 2 (sound
     * on) and 3 (muted) and persists the choice as "camera_mute" 1 or 0 for loadMuteState.
     */
    public void toggleMute(){
        if (this.cameraData.voiceStatus != null) {
            return;
        }
        if (muted) {
            networkManager.setAudioMode(2);
            muted = false;
        } else {
            networkManager.setAudioMode(3);
            muted = true;
        }
        SecuritySettingUtility.setInt(getContentResolver(), "camera_mute", muted ? 1
                : 0);
        updateMuteIcon();
    }
    
    protected String getCameraName(){
        // cameraIndex is zero-based, so index 0 gives the camera label followed by "1". onCapture
        // uses this name at the start of the file name.
        return getString(R.string.camera) + (deviceState.cameraIndex + 1);
    }

    /**
     * The dialog starts from the saved DspConfig values, and its OK listener writes both volumes
     * back through a fresh DspConfig using the application context.
     */
    protected void showVolumeSettings() {
        volumeDialog = new VolumeDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DspConfig config = new DspConfig();
                        config.setSpeakerVolume(volumeDialog.getSpeakerVolume());
                        config.setMicrophoneVolume(volumeDialog.getMicrophoneVolume());
                        config.save(getApplicationContext());
                    }
                });

        DspConfig config = new DspConfig();
        config.load(this);
        volumeDialog.setSpeakerVolume(config.getSpeakerVolume());
        volumeDialog.setMicrophoneVolume(config.getMicrophoneVolume());
        volumeDialog.show();
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        if (previewSurface == null) {
            toast.show();
            return;
        }
        // In portrait the toast is placed just below the preview. The TOP offset is measured from
        // the visible frame, so the frame's top is subtracted: a preview at screen y 200 with
        // height 810 and frame top 63 gives y = 947. Landscape keeps the default position.
        if (!isLandscape()) {
            final int y;
            {
                int[] pos = new int[2];
                previewSurface.getLocationOnScreen(pos);
                Rect winFrame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(
                        winFrame);
                y = pos[1] + previewSurface.getHeight() - winFrame.top;
                toast.setGravity(android.view.Gravity.TOP, 0, y);
            }
        }
        toast.show();
    }

    @Override
    public void onCapture(Bitmap bitmap) {
        try {
            Date now = new Date(System.currentTimeMillis());
            // The name combines the locale's short date with the slashes removed and a "_kkmmss"
            // time; kk is the 1–24 hour, so 14:05:30 adds "_140530".
            String timestamp = DateFormat.getDateFormat(this).format(now).replace("/", "")
                    + new SimpleDateFormat("_kkmmss", Locale.US).format(now);
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!picturesDir.exists()) {
                CameraLogger.logTrace(picturesDir.mkdirs()
                        ? String.format("%s%s%s", "Created the directory ",
                        picturesDir.getAbsolutePath(), " success") : "The directory is exists");
            }
            String fileName = getCameraName() + "_" + timestamp + ".jpg";
            File file = new File(picturesDir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100. When compress fails, dialog 38 is shown and the file is neither
            // scanned nor announced.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            if (!compressed) {
                showDialogId(38);
                return;
            }
            // The media scan makes the new picture visible to gallery apps, and the toast reports
            // the file name.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
            showToast(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Restarts a 4-second countdown that then toggles the panel. It starts only when the panel
     * exists, is visible and no voice status is present, so the panel is not hidden during talk.
     */
    protected void startAutoHide(){
        cancelAutoHide();
        if(this.slidePanel == null){
            return;
        }
        if(!this.slidePanel.isVisible()){
            return;
        }
        if (this.cameraData.voiceStatus != null) {
            return;
        }
        autoHideTimer = new CountDownTimer(4000, 1000) {
            
            @Override
            public void onTick(long millisUntilFinished) {
            }
            
            @Override
            public void onFinish() {
                // cancelAutoHide sets the field to null, so a finish that still arrives after
                // cancelling does not toggle.
                if (autoHideTimer != null) {
                    slidePanel.toggle();
                }
                autoHideTimer = null;
            }
        }.start();
    }
    
    protected void cancelAutoHide(){
        if(autoHideTimer == null){
            return;
        }
        autoHideTimer.cancel();
        autoHideTimer = null;
    }
    public void onSlideStart(){}
    /**
     * A touch sequence that ends in ACTION_UP after a down starts auto-hide. Moves keep the flag,
     * and any other action such as cancel clears it.
     */
    protected void onSlideTouch(View v, MotionEvent event){
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            voicePressed = true;
            break;
        case MotionEvent.ACTION_UP:
            if (voicePressed) {
                startAutoHide();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        default:
            voicePressed = false;
            break;
        }
    }

    protected void resetCamera2() {
        networkManager.refreshStatus();
    }

    /**
     * Sizes the preview at 4:3. In landscape the height is the screen height minus the visible
     * frame's top, and the width is capped at 3/4 of the screen. For example, 1280×800 with top 0
     * gives a width of 1066, capped to 960 with a height of 720. In portrait the full width is
     * used: 1080 gives a height of 810. previewSurface must be set.
     */
    public LinearLayout.LayoutParams calcPreviewLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int previewWidth = outSize.x;
        int previewHeight;

        if (isLandscape()) {
            Rect winFrame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(
                    winFrame);
            previewHeight = outSize.y - winFrame.top;
            previewWidth = previewHeight * 640 / 480;
            if (previewWidth > outSize.x * 6 / 8) {
                previewWidth = outSize.x * 6 / 8;
                previewHeight = previewWidth * 480 / 640;
            }
        } else {
            previewHeight = previewWidth * 480 / 640;
        }

        // The surface buffer is fixed to the same size as the returned layout, so frames are not
        // drawn at a mismatched size.
        previewSurface.getHolder()
                .setFixedSize(previewWidth, previewHeight);
        return new LinearLayout.LayoutParams(previewWidth, previewHeight);
    }
    
    public void onCaptureFinished(){
    }
    
    public void startVolumeTimer(){
        if(volumeTimer != null){
            volumeTimer.cancel();
            volumeTimer = null;
        }
        // Runs for 10 s; its ticks do nothing. At the end, if the volume dialog is still tracked,
        // the level is committed and dialog 1 shown, as the positive button does. Each call
        // cancels the previous timer.
        volumeTimer = new CountDownTimer(10000, 5000) {
            
            @Override
            public void onTick(long millisUntilFinished) {
            }
            
            @Override
            public void onFinish() {
                if(dialogFragment != null && dialogFragment.getDialogId() == 11){
                    appController.selectTab(UiEvent.CAMERA_VOLUME_SET);
                    showDialogId(1);
                }
            }
        }.start();
    }
    
    /**
     * Styles a camera button from "deviceStatus": 0 and 1 show grey "out of range" or "device
     * defect", 2 enables the normal selector, and other values show the error-code text. It
     * returns true when the camera is unusable, and false when usable or when the status is
     * missing, in which case the view is left unchanged.
     */
    public boolean updateDeviceStatus(JSONObject item, TextView cameraTxt) {
        try {
            switch (item.getInt("deviceStatus")) {
            case 0:
                cameraTxt.setBackgroundColor(Color.parseColor("#808080"));
                cameraTxt.setText(getString(R.string.out_of_range));
                cameraTxt.setEnabled(false);
                return true;
            case 1:
                cameraTxt.setBackgroundColor(Color.parseColor("#808080"));
                cameraTxt.setText(getString(R.string.device_defect));
                cameraTxt.setEnabled(false);
                return true;
            case 2:
                cameraTxt.setBackgroundResource(R.drawable.selector_camera);
                cameraTxt.setText("");
                cameraTxt.setEnabled(true);
                return false;
            default:
                cameraTxt.setBackgroundColor(Color.parseColor("#808080"));
                cameraTxt.setText(ErrorDialogFragment
                        .getErrorCodeText(CameraBaseActivity.this));
                cameraTxt.setEnabled(false);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Shows the dialog with the given id and no arguments.
     * @param dialogId
     */
    public void showDialogId(int dialogId){
        showDialogFragment(dialogId, (Bundle)null);
    }
    /**
     * recordTime from the device is in seconds. recordTimeMs being non-zero means a timer is
     * running. An equal report changes nothing; a smaller report resets the count to that time; a
     * larger report only updates recordTimeMs and leaves the displayed count as it is. Otherwise a
     * new timer starts from the report, for example 30 s showing "00:30".
     */
    public void startRecordTimer(final TextView videoRecordTimeTxt) {
        try {
            long recordTimeTemp = this.deviceState.recordInfo
                    .getLong("recordTime") * 1000;
            if (recordTimeMs != 0 && recordTimeMs == recordTimeTemp) {
                return;
            }
            if (recordTimeMs != 0 && recordTimeMs>recordTimeTemp) {
                recordTimer.setElapsedMs(recordTimeTemp);
                recordTimeMs = recordTimeTemp;
                return;
            }
            if (recordTimeMs != 0 && recordTimeTemp>recordTimeMs) {
                recordTimeMs = recordTimeTemp;
                return;
            }

            cancelRecordTimer();
            // A report of 0 is stored as 1 so the running marker stays non-zero. The next report
            // of 0 is then smaller, resets the count to 0 and stores 0, so the report after that
            // starts a new timer.
            recordTimeMs = recordTimeTemp==0?1:recordTimeTemp;
            videoRecordTimeTxt.setText(String.format("%1$02d",
                    recordTimeTemp / 1000 / 60)
                    + ":"
                    + String.format("%1$02d", recordTimeTemp / 1000 % 60));
            // Long.MAX_VALUE makes the countdown effectively unbounded, so the timer only stops
            // through cancelRecordTimer.
            recordTimer = new RecordTimer(Long.MAX_VALUE, 1000);
            recordTimer.setTimeText(videoRecordTimeTxt);
            recordTimer.setElapsedMs(recordTimeTemp);
            recordTimer.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Camera action flags for the current base are always reset. Sensor flags are reset only when
     * the sensor's action state is 7 or 8, and nothing more happens when the sensor has no action
     * info.
     */
    public void refreshSensors() {
        notifier.resetDeviceActionFlags(this, appSettings.getCurrentBaseNo(), "camera");
        DeviceActionInfoEntry action = this.notifier.getDeviceActionInfo(this, appSettings.getCurrentBaseNo(), "sensor");
        if (action == null) {
            return;
        }
        if (action.state == 7 || action.state == 8) {
            this.notifier.resetDeviceActionFlags(this, appSettings.getCurrentBaseNo(), "sensor");
        }
    }
    protected void onResponseError() {
        // Clears the manager's error state before recording error 2 with the controller.
        networkManager.resetErrorState();
        appController.addErrorStack(2, "ResponseData Error");
    }
    protected void updateAlertIcon() {
        try {
            // optInt returns 0 when "alertKind" is missing, which hides the alert. Kinds other
            // than 0, 1 and 2 leave the view as it is, and a missing "data" object throws into the
            // catch.
            switch (this.cameraData.alertInfo.getJSONObject("data")
                    .optInt("alertKind")) {
            case 0:
                this.alertText.setVisibility(View.INVISIBLE);
                return;
            case 1:
                this.alertText.setVisibility(View.VISIBLE);
                this.alertText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.selector_camera_alert_blue, 0, 0);
                alertText.setTextColor(getResources().getColor(R.color.hmdect_text_blue));
                break;
            case 2:
                this.alertText.setVisibility(View.VISIBLE);
                this.alertText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.selector_camera_alert_red, 0, 0);
                alertText.setTextColor(getResources().getColor(R.color.hmdect_text_red));
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void updateMuteIcon() {
        // While a voice status is present the icon always shows muted, whatever the muted flag
        // says.
        if(cameraData.voiceStatus != null) {
            muteIcon.setImageResource(R.drawable.mute_on);
            return;
        } else {
            muteIcon.setImageResource(muted ? R.drawable.mute_on : R.drawable.mute_off);
        }
    }
    /**
     * Turns sound on only when it is muted and no voice status is present. Unlike toggleMute it
     * does not write "camera_mute", so loadMuteState later restores the stored choice.
     */
    public void unmuteIfMuted() {
        if (this.cameraData.voiceStatus != null) {
            return;
        }
        if(!muted) {
            return;
        }
        networkManager.setAudioMode(2);
        this.muted = false;
        updateMuteIcon();
    }
    protected void showOverlay(){
        // Removing the pending hide keeps an earlier scheduleHideOverlay from hiding the overlay
        // while it should be visible.
        handler.removeCallbacks(hideOverlayTask);
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }
    protected void scheduleHideOverlay(){
        handler.removeCallbacks(hideOverlayTask);
        handler.postDelayed(hideOverlayTask, 2000);
    }
    public void loadMuteState() {
        // Only a stored 1 means muted; any other value means sound on.
        this.muted = SecuritySettingUtility.getInt(this.getContentResolver(), "camera_mute") == 1;
        updateMuteIcon();
    }

    /**
     * The input is the decimal 8.8 fixed-point value. Celsius is chosen only when the unit text
     * equals the temp_c string; anything else gives rounded Fahrenheit. "6528" gives "26" in
     * Celsius (25.5 rounded) and "78" in Fahrenheit. A non-numeric string throws
     * NumberFormatException.
     */
    public String formatTemperature(String temperature) {
        String temp;
        if (this.temperatureUnit.equals(getString(R.string.temp_c))) {
            float t = decodeTemperature(Integer.parseInt(temperature));
            temp = String.valueOf(Math.round(t));
        } else {
            int t = toFahrenheit(Integer.parseInt(temperature));
            temp = String.valueOf(t);
        }
        return temp;
    }

    @Override
    public void onTemperatureHelpClick() {
        
    }
    
    @Override
    public void onGeofenceEditClicked() {
    }

    @Override
    public void onPause() {
        CameraLogger.logTrace("[CAMERA_LOG] [" + getClass().getSimpleName() + "]");
        super.onPause();
        // Dialogs are dismissed on every pause. A screen marked by setFinishOnPause also finishes
        // here.
        updateSession();
        if (this.finishOnPause) {
            finish();
            CameraLogger.logTrace("[CAMERA_LOG] [" + getClass().getSimpleName() + "] finish called");
        }
    }
    
    @Override
    public void onResume() {
        CameraLogger.logTrace("[CAMERA_LOG] [" + getClass().getSimpleName() + "]");
        super.onResume();
        // Hardware volume keys control the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void updateSession() {
        // Dismisses the tracked dialog unless its id is 1040, which is left on screen. Dismissing
        // dialog 1 first tells the controller to show progress. The volume dialog is always
        // dismissed.
        try {
            if (dialogFragment != null) {
                if(dialogFragment.getDialogId() != 1040) {
                    if(dialogFragment.getDialogId() == 1){
                        appController.showProgress();
                    }
                    dialogFragment.dismiss();
                    dialogFragment = null;
                }
            }
            if (volumeDialog != null) {
                volumeDialog.dismiss();
                volumeDialog = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            dialogFragment = null;
            volumeDialog = null;
        }
    }
    protected PopupMenu createActionMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.action, popupMenu.getMenu());
        Menu menu = popupMenu.getMenu();
        // The debug and voice-quality test entries of the shared menu are hidden, and selections
        // go to onMenuItemClick.
        menu.findItem(R.id.action_debug).setVisible(false);
        menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);
        popupMenu.setOnMenuItemClickListener(this);
        return popupMenu;
    }
    
    public void setFinishOnPause(boolean isFinish){
        this.finishOnPause = isFinish;
    }
    
    @Override
    public void refreshAll() {
        super.refreshAll();
        if (!keepDialogOnPause) {
            updateSession();
        }
    }

    protected void setupMenuButton() {
        ImageButton moreoverflow = (ImageButton) findViewById(R.id.menu_moreoverflow);
        // Without a hardware menu key, the overflow icon is looked up by name at runtime;
        // getIdentifier returns 0 when no such drawable exists. With a hardware key, the button is
        // hidden.
        if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
            int id = getResources().getIdentifier("@drawable/ic_menu_moreoverflow_normal_holo_dark", null, null);
            moreoverflow.setImageResource(id);
        } else {
            moreoverflow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void verifyLink(){
        // Posts onCaptureFinished through handler, so the hook runs on that handler's thread
        // rather than the caller's, for example when RecordTimer finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCaptureFinished();
            }
        });
    }
    
    @Override
    public void validateInput(){
        // Posts the recordUserInteraction hook through handler, in the same way verifyLink posts
        // onCaptureFinished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordUserInteraction();
            }
        });
    }
}
