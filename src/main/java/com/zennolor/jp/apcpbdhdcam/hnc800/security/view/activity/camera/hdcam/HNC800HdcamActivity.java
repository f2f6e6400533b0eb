/*
 * Runs the live view screen for one HD camera: video playback, photo capture, movie recording,
 * voice talk, speaker volume, shutter state and a settings menu, in one layout that holds both a
 * portrait (_v) and a landscape (_h) set of views. onCreate binds every view and picks the
 * orientation set, attaches the video surface and sends command 10301. Replies then arrive in
 * handleHnc800Command, which switches on the request code to update views and shared state.
 * Further refreshes come through onSurfaceAdjusted and onHoldFinished. The fields voiceState,
 * status.talkProperties, temporaryTalkPending and pendingMenuId tie the click, menu, dialog and
 * reply handlers together, and dialog button presses are routed by the current dialogFragment id.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.CameraDisconnectedException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager.HdcamRequestException;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.RequestBuilder;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraActivity.SlidingPanel;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraActivity.VoiceState;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.view.DismissCallback;
import com.zennolor.jp.apcpbdhdcam.view.TrackingPopupMenu;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

/**
 * Besides the listener interfaces it declares, it receives view clicks and dialog button presses
 * through its two onClick overloads. It also receives popup menu dismissal through onDismissed.
 */
public class HNC800HdcamActivity extends BaseHdCameraActivity
        implements View.OnLongClickListener, View.OnTouchListener, DismissCallback {
    protected TextView deviceNameViewV;
    protected TextView temperatureViewV;
    protected TextView photoButtonV;
    protected TextView movieButtonV;
    protected TextView recordingListButtonV;
    protected TextView areaTextV;
    protected LinearLayout footerLayout;
    protected LinearLayout stopLayoutH;
    /**
     * Set by cancelBitrateMonitor once the menu firmware check request has been sent.
     * checkFirmwareUpdate clears it when no update dialog is due, and shows dialog 1028 in that
     * case.
     */
    public boolean firmwareUpdatePending;
    private TrackingPopupMenu actionMenu;
    private TextView movieButtonH;
    private TextView stopButtonV;
    private TextView stopButtonH;
    private TextView recordingListButtonH;
    private TextView reactedSensorV;
    private TextView reactedSensorH;
    private LinearLayout recordingLayoutV;
    private TextView recordingTextV;
    private TextView recordingTextH;
    private ImageView voiceStateImgV;
    private ImageView voiceStateImgH;
    private ImageButton moreOverflowButton;
    private TextView chronometerView;
    private LinearLayout nameGroupLayout;
    private String deviceNameText;
    private FrameLayout mainHeaderV;
    private LinearLayout footerIconLayout;
    private LinearLayout videoCoverLayout;
    private RelativeLayout bitrateLayout;
    private TextView bitrateHdValue;
    private TextView bitrateSpValue;
    private TextView bitrateLossRateValue;
    private TextView bitrateUpValue;
    private TextView bitrateDownValue;
    /**
     * True when temporary talk was chosen while a half-duplex session was still open. The 10126
     * reply, the 10127 reply or onHoldFinished then starts temporary talk or clears the flag.
     */
    private boolean temporaryTalkPending;
    /**
     * Working speaker level, from 0 to 6. It is reloaded from settings2 "speakerLevel" on every
     * click, stepped by the volume buttons, sent with buildSpeakerVolumeProperties and shown when
     * reply 100017 arrives.
     */
    private int speakerVolume;
    private TextView deviceTextH;
    private TextView temperatureH;
    private TextView photoButtonH;
    private LinearLayout mainFooterV;
    private TextView talkMessageText;
    /**
     * Makes the back key act only once; onResume sets it false again.
     */
    private boolean backPressed;
    /**
     * -1, set in onStart, means no menu navigation is pending. applyNewBitrate stores a menu item
     * id here; any other value keeps onStop from sending camera end.
     */
    private int pendingMenuId;
    private MediaPlayer mediaPlayer;
    private ImageView shutterImage;
    /**
     * True only across the self-restart in getCheckIntervalMillis. While it is set, onStop skips
     * stopping the timers and saving mute, then sets it back to false.
     */
    private boolean restarting = false;
    /**
     * Set by a permission callback and consumed by onResume, which then shows dialog 3007 and
     * clears the flag; the next field does the same for dialog 3008.
     */
    private boolean pendingAppSettings = false;
    private boolean pendingStorageSettings = false;

    /**
     * Builds the screen in a fixed order. Views are bound and the orientation set chosen before
     * the surface is attached, playback started and the loading dialog (id 1) shown, because
     * playback and layout use the views that viewSwitch selects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onCreate");
        super.onCreate(savedInstanceState);
        setHdCameraTitle();
        int hdcamID = settings.getSelectedHdcamId();
        int orientation = settings.getHdcamAreaIcon(hdcamID);
        // -1 means no title icon for this camera (unknown number or not an HD camera), and the
        // icon is left unchanged.
        if (orientation != -1) {
            setTitleIcon(orientation);
        }
        setContentView(R.layout.hnc800_hdcam_hd_camera);
        viewSetting();
        viewSwitch();

        // If the activity is already finishing at this point, nothing below runs: no surface, no
        // playback and no requests.
        if (isFinishing()) {
            return;
        }
        networkClient = networkManager.attachSurface(videoView);
        startPlayback();
        delayedAdjustSurfaceViewSize();
        showDialogById(1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Landscape starts with one toggle of the sliding panel and a running hold timer. In
        // portrait the panel is built without views, so no toggle is done here.
        if (isLandscape()) {
            slidingPanel.toggle();
            startHoldTimer();
        }
        // Keys are recordStatus values from the camera status, read by showRecordingView. Any
        // other status reads as 0, which sets no icon.
        recordStatusIcons.append(1, R.drawable.hdcam_camera_manual_rec);
        recordStatusIcons.append(2, R.drawable.hdcam_camera_schedule_rec);
        recordStatusIcons.append(3, R.drawable.hdcam_camera_sensor_rec);
        updateMuteIcon();
        // Logging only. On a connection that is not the home AP, the phone and camera viana_id
        // values are written to the log, and every lookup error is printed and ignored so creation
        // goes on.
        try {
            if (!networkManager.isHomeApConnected()) {
                CameraLogger.logInfo("Connected to Hdcamera, SmartPhoneVianaID: "
                                                     + SecuritySettingUtility.getStringOrDefault(getContentResolver(),
                                                                                                 "viana_id",
                                                                                                 "") + ", HdcameraVianaId "
                                                     + SecurityExtDeviceInfoUtility.getStringValueOrDefault(getContentResolver(),
                                                                                                            hdcamID, "viana_id",
                                                                                                            "")
                                                     + ", smartphone name: " + settings.getSmartphoneName());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (CameraDisconnectedException e) {
            e.printStackTrace();
        }
        // The 10301 reply reaches handleHnc800Command, which fills in the device name. If sending
        // fails, the request queue is stopped and the error stacked; the error dialog is shown
        // directly only when stopping fails as well.
        try {
            HdcamRequestManager.getInstance().sendJsonCommand(10301, (JSONObject) null);
        } catch (HdcamRequestException e) {
            e.printStackTrace();
            try {
                HdcamRequestManager.getInstance().requestStop();
                viewManager.addErrorStack(10032, "Request error. code=" + 10301);
            } catch (HdcamRequestException e1) {
                e1.printStackTrace();
                viewManager.showCommonErrorDialog(10032, "Request error. code=" + 10301);
            }
        }
        // Set bit rate icon image
        updateBitrateIcons();
    }

    /**
     * Picks one bitrate icon, used in both orientations, from the stream width and the configured
     * bitrate. The bitrate is the settings2 value, or the default when that is 0; it is rounded
     * down by settings.roundDownBitrate and looked up in the map for the width. A key with no
     * entry returns 0, which gives hdcam_bitrate_00. For example, a rounded value of 256 shows
     * hdcam_bitrate_02 on a 1280 wide stream but hdcam_bitrate_01 on a 1920 wide one.
     */
    private void updateBitrateIcons() {
        ImageView bitRateIconLeft = (ImageView) findViewById(R.id.bitrate_img);
        ImageView bitRateIconRight = (ImageView) findViewById(R.id.bitrate_img_h);

        int devId = settings.getSelectedHdcamId();
        ExtDeviceInfoEntry baseStationRecord = settings.getHdcamRecord(devId);

        // A camera record with bitrateDisplay 0 hides both icons and stops here. When no record is
        // found, the icons stay shown and are filled in below.
        if (baseStationRecord != null) {
            if (baseStationRecord.bitrateDisplay == 0) {
                bitRateIconLeft.setVisibility(View.GONE);
                bitRateIconRight.setVisibility(View.GONE);
                return;
            }
        }

        String wString = String.valueOf(networkManager.getVideoWidth());
        SparseIntArray bitrateIcon = new SparseIntArray();
        if (wString != null) {
            // Any width other than 1920, 1280, 720 or 640 leaves the map empty. Every bitrate then
            // falls back to hdcam_bitrate_00 after the error log.
            if ("1920".equals(wString)) {
                bitrateIcon.put(128, R.drawable.hdcam_bitrate_01);
                bitrateIcon.put(256, R.drawable.hdcam_bitrate_01);
                bitrateIcon.put(512, R.drawable.hdcam_bitrate_02);
                bitrateIcon.put(1000, R.drawable.hdcam_bitrate_02);
                bitrateIcon.put(2000, R.drawable.hdcam_bitrate_03);
                bitrateIcon.put(3000, R.drawable.hdcam_bitrate_03);
                bitrateIcon.put(4000, R.drawable.hdcam_bitrate_03);
            } else if ("1280".equals(wString)) {
                bitrateIcon.put(128, R.drawable.hdcam_bitrate_01);
                bitrateIcon.put(256, R.drawable.hdcam_bitrate_02);
                bitrateIcon.put(512, R.drawable.hdcam_bitrate_02);
                bitrateIcon.put(1000, R.drawable.hdcam_bitrate_03);
                bitrateIcon.put(2000, R.drawable.hdcam_bitrate_03);
                bitrateIcon.put(3000, R.drawable.hdcam_bitrate_03);
                bitrateIcon.put(4000, R.drawable.hdcam_bitrate_03);
            } else if ("720".equals(wString) || "640".equals(wString)) {
                bitrateIcon.put(128, R.drawable.hdcam_bitrate_01);
                bitrateIcon.put(256, R.drawable.hdcam_bitrate_02);
                bitrateIcon.put(512, R.drawable.hdcam_bitrate_03);
                bitrateIcon.put(1000, R.drawable.hdcam_bitrate_03);
                bitrateIcon.put(2000, R.drawable.hdcam_bitrate_03);
                bitrateIcon.put(3000, R.drawable.hdcam_bitrate_03);
                bitrateIcon.put(4000, R.drawable.hdcam_bitrate_03);
            } else {
                CameraLogger.logErrorTrace("Invalid resolution.");
            }
        } else {
            CameraLogger.logErrorTrace("width is null.");
        }

        int bitrate = settings2.getBitrate();
        if (bitrate == 0) {
            bitrate = settings.getDefaultBitrate();
        }
        // Keys are exact values (128, 256, 512, 1000, 2000, 3000, 4000), so the lookup only hits
        // when the rounding returns one of them.
        int resId = bitrateIcon.get(settings.roundDownBitrate(bitrate));
        if (resId == 0) {
            resId = R.drawable.hdcam_bitrate_00;
        }
        bitRateIconLeft.setImageResource(resId);
        bitRateIconRight.setImageResource(resId);
    }

    /**
     * Binds both orientation sets of views from the one layout so that viewSwitch only has to show
     * or hide groups. It registers this activity for clicks on the buttons, touches on the video
     * and voice buttons, and long clicks on the voice buttons.
     */
    private void viewSetting() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]viewSetting");
        nameGroupLayout = findViewById(R.id.hdcam_name_group);
        // The name group is measured once with unspecified specs so its measured height exists
        // early. adjustLayoutOnGlobalLayout later splits that height into thirds.
        nameGroupLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        videoView = findViewById(R.id.hdcam_video);

        deviceNameViewV = findViewById(R.id.hdcam_device_text_v);
        deviceTextH = findViewById(R.id.hdcam_device_text_h);
        temperatureViewV = findViewById(R.id.hdcam_temperature_v);
        temperatureH = findViewById(R.id.hdcam_temperature_h);
        photoButtonV = findViewById(R.id.hdcam_photo_v);
        photoButtonH = findViewById(R.id.hdcam_photo_h);
        voiceButtonPrimary = findViewById(R.id.hdcam_voice_v);
        voiceButtonSecondary = findViewById(R.id.hdcam_voice_h);
        movieButtonV = findViewById(R.id.hdcam_movie_v);
        movieButtonH = findViewById(R.id.hdcam_movie_h);
        stopButtonV = findViewById(R.id.hdcam_stop_v);
        stopButtonH = findViewById(R.id.hdcam_stop_h);
        recordingListButtonV = findViewById(R.id.hdcam_recording_list_v);
        recordingListButtonH = findViewById(R.id.hdcam_recording_list_h);
        recordingLayoutV = findViewById(R.id.hdcam_recording_layout_v);
        reactedSensorV = findViewById(R.id.reacted_sensor_v);
        reactedSensorH = findViewById(R.id.reacted_sensor_h);
        recordingTextV = findViewById(R.id.hdcam_recording_text_v);
        recordingTextH = findViewById(R.id.hdcam_recording_text_h);
        voiceStateImgV = findViewById(R.id.hdcam_voice_state_img_v);
        voiceStateImgH = findViewById(R.id.hdcam_voice_state_img_h);
        videoContainer = findViewById(R.id.hdcam_video_layout);
        moreOverflowButton = findViewById(R.id.menu_moreoverflow);
        messageOverlay = findViewById(R.id.hdcam_talking_message);
        areaTextV = findViewById(R.id.hdcam_area_text_v);
        mainHeaderV = findViewById(R.id.hdcam_main_header_v);

        footerIconLayout = findViewById(R.id.hdcam_footer_icon_v);
        footerLayout = findViewById(R.id.ll_footer);
        stopLayoutH = findViewById(R.id.ll_hdcam_stop_h);
        mainFooterV = findViewById(R.id.hdcam_main_footer_v);
        talkMessageText = findViewById(R.id.txt_hdcam_talk_message);
        // On Android 8.1 and later the talk message gets the framed toast background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            talkMessageText.setBackgroundResource(R.drawable.hdcameras_toast_frame);
        }
        videoCoverLayout = findViewById(R.id.hdcam_video_cover);
        bitrateLayout = findViewById(R.id.hdcam_bitrate_layout);
        bitrateHdValue = findViewById(R.id.bitrate_hd_value);
        bitrateSpValue = findViewById(R.id.bitrate_sp_value);
        bitrateLossRateValue = findViewById(R.id.bitrate_lossrate_value);
        bitrateUpValue = findViewById(R.id.hdcam_bitrate_up_value);
        bitrateDownValue = findViewById(R.id.hdcam_bitrate_down_value);
        shutterImage = findViewById(R.id.hdcam_image_shutter);
        photoButtonV.setOnClickListener(this);
        photoButtonH.setOnClickListener(this);
        movieButtonV.setOnClickListener(this);
        movieButtonH.setOnClickListener(this);
        stopButtonV.setOnClickListener(this);
        stopButtonH.setOnClickListener(this);
        recordingListButtonV.setOnClickListener(this);
        recordingListButtonH.setOnClickListener(this);
        moreOverflowButton.setOnClickListener(this);
        voiceButtonPrimary.setOnClickListener(this);
        voiceButtonSecondary.setOnClickListener(this);
        voiceButtonPrimary.setOnTouchListener(this);
        voiceButtonSecondary.setOnTouchListener(this);
        videoView.setOnTouchListener(this);
        voiceButtonPrimary.setOnLongClickListener(this);
        voiceButtonSecondary.setOnLongClickListener(this);
    }

    /**
     * Runs from onCreate and from every configuration change. It points hintText, muteIcon and
     * chronometerView at the views for the current orientation and builds a new SlidingPanel.
     * Portrait shows the _v header and footer, wraps the cover height and gives the panel no
     * views. Landscape shows the _h footer, fills the height with the cover, starts both move
     * layouts INVISIBLE so the panel can reveal them, and hides the action bar.
     */
    private void viewSwitch() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]viewSwitch");
        boolean isPortrait = !isLandscape();
        ViewGroup.LayoutParams params = videoCoverLayout.getLayoutParams();
        if (isPortrait) {
            hintText = findViewById(R.id.hdcam_alert_image_v);
            muteIcon = findViewById(R.id.mute_image_v);
            chronometerView = findViewById(R.id.hdcam_chronometer_v);

            findViewById(R.id.hdcam_main_header_v).setVisibility(View.VISIBLE);
            findViewById(R.id.hdcam_main_footer_v).setVisibility(View.VISIBLE);
            findViewById(R.id.hdcam_main_footer_h).setVisibility(View.GONE);
            findViewById(R.id.hdcam_move_layout_top).setVisibility(View.GONE);
            findViewById(R.id.hdcam_move_layout_ubnder).setVisibility(View.GONE);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            slidingPanel = new SlidingPanel(null, null);
            showActionBar();
        } else {
            hintText = findViewById(R.id.hdcam_alert_image_h);
            muteIcon = findViewById(R.id.mute_image_h);
            chronometerView = findViewById(R.id.hdcam_chronometer_h);

            findViewById(R.id.hdcam_main_header_v).setVisibility(View.GONE);
            findViewById(R.id.hdcam_main_footer_v).setVisibility(View.GONE);
            findViewById(R.id.hdcam_main_footer_h).setVisibility(View.VISIBLE);
            FrameLayout top = findViewById(R.id.hdcam_move_layout_top);
            LinearLayout under = findViewById(R.id.hdcam_move_layout_ubnder);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            top.setVisibility(View.INVISIBLE);
            under.setVisibility(View.INVISIBLE);
            setupMenuButton();
            slidingPanel = new SlidingPanel(top, under);
            hideActionBar();
        }
        // The changed height is written back with setLayoutParams. Changing the returned params
        // object alone does not request a new layout.
        videoCoverLayout.setLayoutParams(params);
        slidingPanel.createAnimations();

        // Listeners are set again on each call because hintText and muteIcon may now be the other
        // orientation's views.
        hintText.setOnClickListener(this);
        muteIcon.setOnClickListener(this);

        updateMuteIcon();
        updateRecordingTime();
    }

    /**
     * Handles camera replies by request code; codes without a case are ignored. A JSONException in
     * any case is printed, and the rest of that case is skipped.
     */
    @Override
    public void handleHnc800Command(HttpRequest request) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]notifyWebAPICallback id=" + request.getRequestCode());
        try {
            switch (request.getRequestCode()) {
                // 10015 answers the firmware check sent by cancelBitrateMonitor; the session is
                // refreshed before the check reads its flags.
                case 10015:
                    updateSession();
                    checkFirmwareUpdate();
                    break;
                case 10023:
                    viewManager.clearPendingState();
                    viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
                    break;
                // result stays 2 when the reply has no JSON, and 2 matches neither branch. A
                // result of 700 returns to the home security top after 2 seconds. A result of 0
                // resizes the video surface and applies the camera's half-duplex flag.
                case 10100:
                    int result = 2;
                    JSONObject json = request.parseResponseJson();
                    if (json != null) {
                        result = json.getInt("result");
                    }
                    if (result == 700) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewManager.selectTab(UiEvent.START_HOMESECURITY_TOP);
                            }
                        }, 2000L);
                    } else if (result == 0) {
                        delayedAdjustSurfaceViewSize();
                        applyHalfDuplexSetting();
                    }
                    break;
                // 10101 carries out the navigation that applyNewBitrate stored in pendingMenuId.
                case 10101:
                    handleSettingsMenuAction();
                    break;
                case 10106:
                case 10128:
                    super.handleHnc800Command(request);
                    break;
                // 10107 restarts the chronometer from zero and shows the recording controls. 10108
                // shows the saved toast and puts back the controls for a stopped recording.
                case 10107:
                    viewManager.clearPendingState();
                    updateSession();
                    resetRecordingTime();
                    break;
                case 10108:
                    viewManager.clearPendingState();
                    updateSession();
                    showToastOnVideo(getString(R.string.saved));
                    showRecordingStoppedView();
                    break;
                // 10125 marks talk as started. 10126 returns to idle, and when temporary talk was
                // requested while half duplex was open, it starts temporary talk now and stores
                // the reply properties as the talk session.
                case 10125:
                    viewManager.refreshCurrentView();
                    voiceState = VoiceState.START;
                    updateVoiceButtons();
                    showOverlay();
                    break;
                case 10126:
                    voiceState = VoiceState.IDLE;
                    if (temporaryTalkPending) {
                        viewManager.selectTab(UiEvent.HDCAM_START_TEMPORARY_TALK);
                        temporaryTalkPending = false;
                        status.talkProperties = request.parseResponseProperties();
                    } else {
                        viewManager.refreshCurrentView();
                        updateVoiceButtons();
                    }
                    break;
                // The pending flag is cleared only after the buttons are redrawn, so
                // updateVoiceButtons still runs for a temporary-talk request.
                case 10127:
                    viewManager.refreshCurrentView();
                    if (temporaryTalkPending) {
                        updateVoiceButtons();
                        temporaryTalkPending = false;
                    }
                    updateVoiceIcons();
                    break;
                // 10202 answers the alert stop sent from the alert image. The image stays hidden
                // until another update shows it.
                case 10202:
                    viewManager.refreshCurrentView();
                    hintText.setVisibility(View.INVISIBLE);
                    break;
                case 10301:
                    updateDeviceName();
                    break;
                case 10307:
                    updateAlertStatus();
                    updateShutterState();
                    break;
                // 10500 answers requestCameraEnd from the update dialog. The selected camera
                // number is saved for the firmware update, then the view goes back.
                case 10500:
                    settings.putExtra("HdcamNumberUpdateFirmware", Integer.valueOf(settings.getSelectedHdcamId()));
                    viewManager.selectTab(UiEvent.BACK);
                    break;
                // circulateEnabled in status.circulateInfo must hold an integer string. The value
                // 1 shows dialog 1007, and any other number shows dialog 1008.
                case 100003:
                    int circulateEnabled = Integer.parseInt(status.circulateInfo.getProperty("circulateEnabled"));
                    if (circulateEnabled == 1) {
                        showDialogById(1007);
                    } else {
                        showDialogById(1008);
                    }
                    break;
                case 100015:
                    Properties properties = request.parseResponseProperties();
                    updateSession();
                    showVersionDialog(properties);
                    break;
                // 100016 answers the menu's speaker volume read. A speakerLevel that is not a
                // number is stored as 0 before the volume dialog opens. A reply with no properties
                // shows error 10001 instead.
                case 100016:
                    if (request.parseResponseProperties() != null) {
                        int spvol;
                        try {
                            spvol = Integer.valueOf(request.parseResponseProperties().getProperty("speakerLevel"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            spvol = 0;
                        }
                        settings2.extraValues.put("speakerLevel", spvol);
                        showVolumeDialog();
                    } else {
                        viewManager.showCommonErrorDialog(10001,
                                                          "HTTP Request error. Response is not success");
                    }
                    break;
                // 100017 confirms a volume change. The progress dialog and its timers are cleared,
                // and the dialog shows speakerVolume, the level this activity sent.
                case 100017:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        stopProgressTimers();
                    }
                    showSpeakerVolumeIcon(speakerVolume);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads isShutterClose from the data object of the last response into muteEnabled; without
     * that object the previous value stays. A closed shutter forces mute, shows the shutter image
     * over a black video background and hides the toast seconds view. An open shutter picks a
     * volume level: 3 when muted or 2 when not, if there is no talk session; 0 while voice is
     * enabled; otherwise 1. The return value lets startScan choose whether to show the seconds
     * view.
     */
    private boolean updateShutterState() {
        if (status.responseJson != null) {
            JSONObject shutterInfo = status.responseJson.optJSONObject("data");
            if (shutterInfo != null) {
                muteEnabled = shutterInfo.optBoolean("isShutterClose");
            }
        }
        CameraLogger.logInfo("[HD_CAMERA_LOG]viewPrivateShutter mIsShutterClose" + muteEnabled);
        if (muteEnabled) {
            if (!muted) {
                setMute(true);
            }
            shutterImage.setVisibility(View.VISIBLE);
            if (videoView != null) {
                videoView.setBackgroundColor(getResources().getColor(R.color.black));
            }
            findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.GONE);
        } else {
            if (status.talkProperties == null) {
                showVolumeLevel(muted ? 3 : 2);
            } else if (status.isVoiceEnabled()) {
                showVolumeLevel(0);
            } else {
                showVolumeLevel(1);
            }
            updateMuteIcon();
            shutterImage.setVisibility(View.GONE);
            if (videoView != null) {
                videoView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return muteEnabled;
    }

    /**
     * Permission callback, per its log tag. When the requested orientation equals
     * Configuration.ORIENTATION_PORTRAIT, it is reset to unspecified so the system picks the
     * orientation again.
     */
    void getBitrateLimitFromFramerate() {
        CameraLogger.logTrace("[Runtime Permission]");
        if (getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Same orientation reset, then dialog 3008, whose positive button opens this app's details
     * page in system settings.
     */
    void getErrorCountThreshold() {
        CameraLogger.logTrace("[Runtime Permission]");
        if (getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        showDialogById(3008);
    }

    /**
     * Same orientation reset, then dialog 3007, which is handled like 3008.
     */
    void getDownBitrate() {
        CameraLogger.logTrace("[Runtime Permission]");
        if (getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        showDialogById(3007);
    }

    /**
     * Only sets a flag. onResume shows dialog 3007 and clears the flag.
     */
    void getUpBitrate() {
        CameraLogger.logTrace("[Runtime Permission]");
        pendingAppSettings = true;
    }

    /**
     * Only sets a flag. onResume shows dialog 3008 and clears the flag.
     */
    void getSuccessCountThreshold() {
        CameraLogger.logTrace("[Runtime Permission]");
        pendingStorageSettings = true;
    }

    /**
     * Restarts the activity with its own intent after the orientation reset. Mute is saved here,
     * and restarting is set so the onStop that follows neither saves mute again nor stops the two
     * update timers.
     */
    void getCheckIntervalMillis() {
        CameraLogger.logTrace("[Runtime Permission]");
        if (getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Restart this activity without animation, keeping the mute setting
        restarting = true;
        int mute = muted ? 1 : 0;
        SecuritySettingUtility.setInt(getContentResolver(), "camera_mute", mute);
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Passing overridePendingTransition(0, 0) both after finish and after startActivity
        // removes the closing and the opening animation.
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Cancels the recording timer and puts back the photo and movie buttons, while hiding the stop
     * buttons, chronometer and recording texts. It runs at startup, on reply 10108, in onStop and
     * whenever recordStatus is 0.
     */
    private void showRecordingStoppedView() {
        cancelRecordingTimer();
        // Recording is stopped
        photoButtonV.setVisibility(View.VISIBLE);
        photoButtonH.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_hdcam_photo_h).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_hdcam_movie_h).setVisibility(View.VISIBLE);
        movieButtonV.setVisibility(View.VISIBLE);
        movieButtonH.setVisibility(View.VISIBLE);
        stopButtonV.setVisibility(View.GONE);
        stopButtonH.setVisibility(View.GONE);
        findViewById(R.id.hdcam_linear_recording).setVisibility(View.GONE);
        recordingTextH.setVisibility(View.GONE);
        int devId = settings.getSelectedHdcamId();
        ExtDeviceInfoEntry baseStationRecord = settings.getHdcamRecord(devId);

        // With bitrateDisplay 0 the bitrate recording row is removed. Otherwise the recording row
        // and the landscape text turn INVISIBLE, so their space stays reserved next to the bitrate
        // values. When no record is found, both stay GONE.
        if (baseStationRecord != null) {
            if (baseStationRecord.bitrateDisplay == 0) {
                findViewById(R.id.liner_bitrate_recording).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hdcam_linear_recording).setVisibility(View.INVISIBLE);
                recordingTextH.setVisibility(View.INVISIBLE);
            }
        }
        recordingLayoutV.setVisibility(View.INVISIBLE);
        chronometerView.setVisibility(View.GONE);
        stopLayoutH.setVisibility(View.GONE);
    }

    /**
     * Shows the recording row, the chronometer and the stop buttons, and hides photo and movie.
     * The recording icon comes from recordStatusIcons by the current recordStatus: 1, 2 and 3 give
     * the manual, schedule and sensor rec drawables, and any other value gives no drawable.
     */
    private void showRecordingView() {
        findViewById(R.id.hdcam_linear_recording).setVisibility(View.VISIBLE);
        recordingTextH.setVisibility(View.VISIBLE);
        findViewById(R.id.liner_bitrate_recording).setVisibility(View.VISIBLE);

        recordingLayoutV.setVisibility(View.VISIBLE);
        chronometerView.setVisibility(View.VISIBLE);

        photoButtonV.setVisibility(View.INVISIBLE);
        photoButtonH.setVisibility(View.INVISIBLE);
        movieButtonV.setVisibility(View.GONE);
        movieButtonH.setVisibility(View.GONE);
        stopButtonV.setVisibility(View.VISIBLE);
        stopButtonH.setVisibility(View.VISIBLE);
        stopLayoutH.setVisibility(View.VISIBLE);
        int recordStatus = 0;
        if (settings2.statusJson != null) {
            recordStatus = settings2.statusJson.optInt("recordStatus");
        }
        int iconResource = recordStatusIcons.get(recordStatus);
        recordingTextV.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
        recordingTextH.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
        // In landscape the photo and movie groups are GONE rather than INVISIBLE, so the stop
        // layout can take their place.
        if (isLandscape()) {
            photoButtonV.setVisibility(View.GONE);
            photoButtonH.setVisibility(View.GONE);
            findViewById(R.id.ll_hdcam_photo_h).setVisibility(View.GONE);
            findViewById(R.id.ll_hdcam_movie_h).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the formatted "upside.downside" value followed by temperatureUnit, or "--" followed by
     * the unit when either part is missing. The landscape text copies the portrait text.
     */
    private void updateTemperatureText() {
        if (settings2.statusJson == null) {
            return;
        }
        String temperature = formatTemperature(buildTemperatureText());
        if (temperature != null) {
            temperatureViewV.setText(temperature + temperatureUnit);
        } else {
            temperatureViewV.setText("--" + temperatureUnit);
        }
        temperatureH.setText(temperatureViewV.getText());
    }

    /**
     * Joins the two status fields with a dot, so "23" and "5" give "23.5". org.json's isNull is
     * also true for a missing key, so a missing or null part returns null.
     */
    private String buildTemperatureText() {
        if (settings2.statusJson.isNull("currentTemperatureUpside")) {
            return null;
        }
        if (settings2.statusJson.isNull("currentTemperatureDownside")) {
            return null;
        }
        try {
            String temperatureA = settings2.statusJson.getString("currentTemperatureUpside");
            String temperatureB = settings2.statusJson.getString("currentTemperatureDownside");

            return temperatureA + "." + temperatureB;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing isTemperatureAlert counts as false and hides both sensor marks.
     */
    private void updateTemperatureAlert() {
        if (settings2.statusJson != null && settings2.statusJson.optBoolean("isTemperatureAlert", false)) {
            reactedSensorV.setVisibility(View.VISIBLE);
            reactedSensorH.setVisibility(View.VISIBLE);
        } else {
            hideSensorAlert();
        }
    }

    /**
     * recordTime is in seconds, so 95 becomes 95000 ms for the timer. A nonzero recordStatus with
     * recordTime 0 or missing leaves the views as they are.
     */
    private void updateRecordingTime() {
        if (settings2.statusJson == null) {
            return;
        }
        if (settings2.statusJson.optInt("recordStatus") == 0) {
            showRecordingStoppedView();
        } else {
            long recordTimeInMillis = settings2.statusJson.optLong("recordTime") * 1000;
            if (recordTimeInMillis > 0) {
                startRecordingTimer(chronometerView, recordTimeInMillis);
                showRecordingView();
            }
        }
    }

    /**
     * The properties are put into settings2 before selectTab, because the request that the event
     * starts reads them from there.
     */
    private void sendCommandWithProperties(UiEvent event, Properties properties) {
        settings2.pendingProperties = properties;
        viewManager.selectTab(event);
    }

    /**
     * Used on reply 10107: the chronometer starts at 0 ms and the recording controls are shown.
     */
    private void resetRecordingTime() {
        startRecordingTimer(chronometerView, 0);
        showRecordingView();
    }

    /**
     * Ends an open half-duplex talk, and only when voiceState is not IDLE and a talk session
     * exists. The session is cleared and the state set to IDLE before the end event is selected.
     * Called from onStop.
     */
    private void sendMaxBitrateRequest() {
        if (voiceState != VoiceState.IDLE && status.talkProperties != null) {
            status.talkProperties = null;
            voiceState = VoiceState.IDLE;
            viewManager.selectTab(UiEvent.CAMERA_VOICE_END_HALF_DUPLEX);
        }
    }

    /**
     * Opens volume dialog 1058 and starts its 10-second timer.
     */
    private void showVolumeDialog() {
        showDialogById(1058);
        resetDialogTimer();
    }

    /**
     * Removing the runnable first keeps only one pending run, so each call pushes the deadline
     * back to 10 seconds from now. For example, a click 4 seconds in moves the deadline to 14
     * seconds.
     */
    private void resetDialogTimer() {
        handler.removeCallbacks(dismissTalkDialogRunnable);
        handler.postDelayed(dismissTalkDialogRunnable, 10000L);
    }

    /**
     * Fires 10 seconds after the last volume activity. It calls updateSession only if dialog 1058
     * is still the current dialog.
     */
    private Runnable dismissTalkDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialogFragment != null && dialogFragment.getDialogId() == 1058) {
                updateSession();
            }
        }
    };

    /**
     * Maps recordStatus to a rec icon; filled in onCreate and read by showRecordingView.
     */
    protected SparseIntArray recordStatusIcons = new SparseIntArray();

    // Volume Layout Mapping
    private void showSpeakerVolumeIcon(int speakerLevel) {
        // Only acts while the current dialog is the volume dialog (1058) and it is showing. The
        // seven level images are looked up in that dialog on each call, all are hidden, and then
        // the one for the level from 0 to 6 is shown; any other level leaves all hidden. The level
        // is stored under speakerLevel, so the next click reads it back into speakerVolume.
        if (dialogFragment == null || dialogFragment.getDialog() == null) {
            return;
        }
        if (dialogFragment.getDialogId() == 1058) {
            Dialog dialog = dialogFragment.getDialog();
            volumeOff = dialog.findViewById(R.id.volset_off);
            volumeLevel1 = dialog.findViewById(R.id.volset_01);
            volumeLevel2 = dialog.findViewById(R.id.volset_02);
            volumeLevel3 = dialog.findViewById(R.id.volset_03);

            volumeLevel4 = dialog.findViewById(R.id.volset_04);
            volumeLevel5 = dialog.findViewById(R.id.volset_05);
            volumeLevel6 = dialog.findViewById(R.id.volset_06);

            volumeOff.setVisibility(View.GONE);
            volumeLevel1.setVisibility(View.GONE);
            volumeLevel2.setVisibility(View.GONE);
            volumeLevel3.setVisibility(View.GONE);

            volumeLevel4.setVisibility(View.GONE);
            volumeLevel5.setVisibility(View.GONE);
            volumeLevel6.setVisibility(View.GONE);

            try {
                switch (speakerLevel) {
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
                settings2.extraValues.put("speakerLevel", speakerLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs firmwareVersion in the properties. Missing properties or a missing version show error
     * 10001 and stop. The message has a camera line and an app line, each with its version in
     * brackets, and the app version is the package versionName. The dialog uses id 1010, which
     * onClick(DialogInterface) passes to the base class.
     */
    private void showVersionDialog(Properties properties) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]showDialogHdcamVersion");
        if (properties == null) {
            viewManager.showCommonErrorDialog(10001,
                                              "HTTP Requset Error. Version Dialog Disp failed. Get Properties.");
            return;
        }
        String cameraVersion = properties.getProperty("firmwareVersion");
        if (cameraVersion == null) {
            viewManager.showCommonErrorDialog(10001,
                                              "HTTP Requset Error. Version Dialog Disp failed. Get Version.");
            return;
        }
        dialogFragment = HdcamDialogFragment.newInstance();
        dialogFragment.setDialogId(1010);
        PackageManager manager = this.getApplicationContext().getPackageManager();
        String appVersion = null;
        try {
            PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            viewManager.showCommonErrorDialog(10032,
                                              "HTTP Requset Error. Version Dialog Disp failed.");
        }
        String message = getString(R.string.hdcam_hd_camera) + " [" + cameraVersion + "]\n" + getString(R.string.hdcam_setting_app)
                + " [" + appVersion
                + "]";
        dialogFragment.setMessage(message);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Chooses between the active and idle voice icon sets, each split by whether voice is enabled.
     * In the idle state it also hides the talk state images (the portrait one keeps its space),
     * schedules the overlay hide and restarts the hold timer. The mute icon is refreshed in both
     * cases.
     */
    private void updateVoiceButtons() {
        if (voiceState != null && voiceState != VoiceState.IDLE) {
            if (status.isVoiceEnabled()) {
                setCompoundDrawableTop(voiceButtonPrimary, R.drawable.hdcam_bt_hd_voice_talk_l);
                setCompoundDrawableTop(voiceButtonSecondary, R.drawable.hdcam_bt_hd_voice_talk);
            } else {
                setCompoundDrawableTop(voiceButtonPrimary, R.drawable.hdcam_bt_hd_voice_l_act);
                setCompoundDrawableTop(voiceButtonSecondary, R.drawable.hdcam_bt_hd_voice_act);
            }
            voiceStateImgV.setVisibility(View.VISIBLE);
            voiceStateImgH.setVisibility(View.VISIBLE);
        } else {
            if (status.isVoiceEnabled()) {
                setCompoundDrawableTop(voiceButtonPrimary, R.drawable.hdcam_bt_hd_voice_talk_l_st);
                setCompoundDrawableTop(voiceButtonSecondary, R.drawable.hdcam_bt_hd_voice_talk_st);
            } else {
                setCompoundDrawableTop(voiceButtonPrimary, R.drawable.hdcam_bt_hd_voice_l);
                setCompoundDrawableTop(voiceButtonSecondary, R.drawable.hdcam_bt_hd_voice);
            }
            voiceStateImgV.setVisibility(View.INVISIBLE);
            voiceStateImgH.setVisibility(View.GONE);
            scheduleHideOverlay();
            startHoldTimer();
        }
        updateMuteIcon();
    }

    /**
     * Shows dialog 1027 and clears the one-shot HdcamIsFirmwareUpdate flag when an update is due.
     * Otherwise a menu-started check that found nothing ends with dialog 1028. The check is
     * skipped on a remote connection (home network but not the camera's home AP), and also when
     * the connection check throws.
     */
    private void checkFirmwareUpdate() {
        boolean isNowFirmwareUpdate = false;
        try {
            if (networkManager.isHomeConnected() && !networkManager.isHomeApConnected()) {
                return;
            }
        } catch (CameraDisconnectedException e) {
            e.printStackTrace();
            return;
        }

        // A missing extra reads as null and counts the same as false.
        Boolean isFirmwareUpdate = (Boolean) settings.getExtra("HdcamIsFirmwareUpdate");
        if (isFirmwareUpdate != null && isFirmwareUpdate) {
            if (firmwareUpdatePending) {
                isNowFirmwareUpdate = true;
            } else {
                boolean isFWUpdate = false;
                String devVersion = "0";
                int devId = settings.getSelectedHdcamId();
                Properties fwProps = AppPreferences.getInstance().getAppProperties();
                if (fwProps != null) {
                    String version = fwProps.getProperty("firmwareVersion", "");
                    isFWUpdate = HdCameraManager.isOlderRevision(version);
                }
                if (TextUtils.equals(devVersion, "0") || isFWUpdate) {
                    isNowFirmwareUpdate = true;
                }
            }
        }
        if (isNowFirmwareUpdate) {
            settings.putExtra("HdcamIsFirmwareUpdate", false);
            showDialogById(1027);
        } else {
            if (firmwareUpdatePending) {
                firmwareUpdatePending = false;
                showDialogById(1028);
            }
        }
    }

    /**
     * Shared by the options menu and the popup menu so both show the same items. Every item except
     * firmware update is set visible each time.
     */
    private void updateMenuVisibility(Menu menu) {
        boolean enabled = true;
        menu.findItem(R.id.action_hdcam_settings).setVisible(enabled);
        menu.findItem(R.id.action_hdcam_smart_recording).setVisible(enabled);
        menu.findItem(R.id.action_hd_camera_speaker_volume).setVisible(enabled);
        menu.findItem(R.id.action_hdcam_set_thumbnail).setVisible(enabled);
        menu.findItem(R.id.action_hdcam_sensor_log).setVisible(enabled);
        try {
            // The firmware update item is made visible only on a local home connection (home
            // network and the camera's home AP), not on a remote one.
            if (networkManager.isHomeConnected() && networkManager.isHomeApConnected()) {
                menu.findItem(R.id.action_hdcam_fw_update).setVisible(enabled);
            }
        } catch (CameraDisconnectedException e) {
            e.printStackTrace();
        }
        menu.findItem(R.id.action_hdcam_version).setVisible(enabled);
    }

    /**
     * The portrait mark turns INVISIBLE and keeps its space; the landscape mark turns GONE.
     */
    private void hideSensorAlert() {
        reactedSensorV.setVisibility(View.INVISIBLE);
        reactedSensorH.setVisibility(View.GONE);
    }

    /**
     * A missing isHalfDuplex counts as true. With no function object, the current setting stays.
     */
    private void applyHalfDuplexSetting() {
        JSONObject session = status.getFunction();
        if (session == null) {
            return;
        }
        status.setHalfDuplex(session.optBoolean("isHalfDuplex", true));
    }

    /**
     * Runs on reply 10101 and opens the screen for the menu item stored by applyNewBitrate. The id
     * is copied before pendingMenuId is replaced by 1. That keeps the field unequal to -1, so
     * onStop still does not send camera end. An id of -1, or one without a case, opens nothing.
     * The thumbnail screen first stops the two update timers.
     */
    private void handleSettingsMenuAction() {
        int menuItemId = pendingMenuId;
        if (pendingMenuId != -1) {
            pendingMenuId = 1;
        }
        switch (menuItemId) {
            case R.id.action_hdcam_settings:
                viewManager.showScreen(ScreenId.HNC800_SETTING_HDCAM_GENERAL);
                break;
            case R.id.action_hdcam_smart_recording:
                viewManager.showScreen(ScreenId.HNC800_SMART_RECORDING_LIST);
                break;
            case R.id.action_hdcam_set_thumbnail:
                cameraRegistry.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
                cameraRegistry.stopTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
                viewManager.showScreen(ScreenId.HNC800_HDCAM_THUMBNAIL);
                break;
            case R.id.action_hdcam_sensor_log:
                viewManager.showScreen(ScreenId.HNC800_HDCAM_SENSOR_LOG);
                break;
            case R.id.action_hdcam_version:
                viewManager.showScreen(ScreenId.HDN105_HDCAM_SETTING_INFO);
                break;
        }
    }

    /**
     * Dialog 1006 offers half duplex (index 0, preselected) and temporary push to talk (index 1).
     * The choice is handled in onClick(DialogInterface). The session is refreshed before the
     * dialog opens.
     */
    private void showTalkModeDialog() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]showDialogTalkMode");
        updateSession();
        CharSequence[] items = {
                getString(R.string.hdcam_talk_mode_half_duplex_mode), getString(R.string.hdcam_talk_mode_push_to_talk) + " "
                        + getString(R.string.hdcam_talk_mode_push_to_talk_temporary)};
        dialogFragment = HdcamDialogFragment.newInstance();
        dialogFragment.setSelectedIndex(0);
        dialogFragment.setItems(items);
        dialogFragment.setDialogId(1006);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Sends 10500, whose reply saves the camera number for the firmware update and goes back.
     * Failures use the same stop-then-stack fallback as onCreate.
     */
    private void requestCameraEnd() {
        try {
            HdcamRequestManager.getInstance().sendJsonCommand(10500, (JSONObject) null);
        } catch (HdcamRequestException e) {
            e.printStackTrace();
            try {
                HdcamRequestManager.getInstance().requestStop();
                viewManager.addErrorStack(10032, "Request error. code=10500");
            } catch (HdcamRequestException e1) {
                e1.printStackTrace();
                viewManager.showCommonErrorDialog(10032, "Request error. code=10500");
            }
        }
    }

    /**
     * Sends CGI request 100015 with action=get. Its reply goes to showVersionDialog, and a failed
     * send shows error 10032.
     */
    private void requestDeviceInfo() {
        Properties properties = new Properties();
        properties.setProperty("action", "get");
        try {
            HdcamRequestManager.getInstance().sendCgiCommand(100015, properties);
        } catch (HdcamRequestException e) {
            e.printStackTrace();
            viewManager.showCommonErrorDialog(10032, "HTTP Request error. Get Device Info Request is not success");
        }
    }

    /**
     * One MediaPlayer is kept and reused; reset returns it to the idle state that setDataSource
     * needs before a second sound. The sound plays once on the voice call stream and is prepared
     * synchronously. On success the method returns before the logging at the end. Each of the four
     * caught exceptions builds the same kind of error line with its message.
     */
    protected void playSoundThumbnail() {
        Context applicationContext = getApplicationContext();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        StringBuilder builder;
        String message;
        try {
            Uri uri = Uri.parse("android.resource://" + applicationContext.getPackageName() + "/2131755009");
            CameraLogger.logTrace("@DEBUG playSoundThumbnail : setAudioStreamType (STREAM_VOICE_CALL)");
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setLooping(false);
            mediaPlayer.setDataSource(applicationContext, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
            return;
        } catch (IllegalArgumentException e) {
            CameraLogger.logError("HNC800HdcamThumbnailActivity.playSound()");
            builder = new StringBuilder();
            builder.append("\t Sound Thumbnail: IllegalArgumentException: ");
            message = e.getMessage();
        } catch (SecurityException e) {
            CameraLogger.logError("HNC800HdcamThumbnailActivity.playSound()");
            builder = new StringBuilder();
            builder.append("\t Sound Thumbnail: SecurityException: ");
            message = e.getMessage();
        } catch (IllegalStateException e) {
            CameraLogger.logError("HNC800HdcamThumbnailActivity.playSound()");
            builder = new StringBuilder();
            builder.append("\t Sound Thumbnail: IllegalStateException: ");
            message = e.getMessage();
        } catch (IOException e) {
            CameraLogger.logError("HNC800HdcamThumbnailActivity.playSound()");
            builder = new StringBuilder();
            builder.append("\t Sound Thumbnail: IOException: ");
            message = e.getMessage();
        }
        CameraLogger.logError(builder.append(message).toString());
    }

    /**
     * When the view manager reports TOP_HMDECT, the HOME tab is selected before the base class
     * handles the state.
     */
    @Override
    public void onScreenStateChanged(int state) {
        if (viewManager.getScreenState() == ScreenId.TOP_HMDECT) {
            viewManager.selectTab(UiEvent.HOME);
        }
        super.onScreenStateChanged(state);
    }

    /**
     * Delays a refresh off the main thread. doInBackground sleeps delayMillis and returns 0.
     * onPostExecute runs on the main thread and calls onHoldFinished unless the task was
     * cancelled. An interrupt from cancel(true) ends the sleep early and is only printed.
     */
    private class DelayTask extends AsyncTask {
        private int delayMillis = 0;

        public DelayTask(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        protected Integer sleepInBackground(Integer... arg0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 0;
        }

        protected void refreshAfterDelay(Integer result) {
            if (isCancelled()) {
                return;
            }

            onHoldFinished();
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            return sleepInBackground((Integer[]) arg0);
        }

        @Override
        protected void onCancelled() {
            CameraLogger.logTrace("onCancelled");
        }

        @Override
        protected void onPostExecute(Object result) {
            refreshAfterDelay((Integer) result);
        }
    }

    /**
     * The most recent delayed refresh. It is kept so the next configuration change can cancel it
     * before starting another.
     */
    AsyncTask<Integer, Integer, Integer> delayTask = null;

    /**
     * Rebuilds the view for the new orientation. viewSwitch must run before the recording timer is
     * rebound, because it replaces chronometerView with the other orientation's view. Without an
     * open dialog the view is refreshed at once. In every case onHoldFinished runs again through a
     * 100 ms DelayTask, and any earlier one is cancelled, so quick repeated rotations leave a
     * single delayed refresh.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        closeOptionsMenu();
        volumeKeysActive = false;
        delayedAdjustSurfaceViewSize();
        viewSwitch();
        if (recordingTimer != null) {
            recordingTimer.bindTimerText(chronometerView);
        }
        if (dialogFragment == null) {
            onHoldFinished();
            requestSurfaceAdjust();
        }
        if (isLandscape()) {
            slidingPanel.toggle();
            startHoldTimer();
        }
        messageOverlay.setVisibility(View.INVISIBLE);
        if (delayTask != null) {
            delayTask.cancel(true);
            delayTask = null;
        }
        delayTask = new DelayTask(100);
        delayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
    }

    /**
     * Back is handled once until onResume: it clears hdcamLogin, resets setup if needed and
     * navigates back, and it returns false so the base class does not act on it. The volume keys
     * unmute the camera and then go on to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (backPressed) {
                    return false;
                }
                backPressed = true;
                settings.putExtra("hdcamLogin", false);
                viewManager.resetSetupIfNeeded();
                viewManager.switchViewItem(UiEvent.BACK);
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                unmuteCamera();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * pendingMenuId is reset before super.onStart, so each visible period starts with no menu
     * navigation pending.
     */
    @Override
    protected void onStart() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onStart");
        pendingMenuId = -1;
        settings.setRecordingActive(false);
        super.onStart();
        networkManager.setViewHolder(networkClient);
    }

    /**
     * Ends any half-duplex talk first. Except during a self-restart it stops both update timers,
     * resets the recording view and saves mute, and recording is marked inactive. Bitrate
     * monitoring always stops.
     */
    @Override
    protected void onStop() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onStop");
        sendMaxBitrateRequest();
        if (!restarting) {
            CameraLogger.logInfo("[HD_CAMERA_LOG] isReload");
            cameraRegistry.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
            cameraRegistry.stopTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
            // stop recording view
            showRecordingStoppedView();
            // save mute value
            int mute = muted ? 1 : 0;
            SecuritySettingUtility.setInt(getContentResolver(), "camera_mute", mute);
            settings.setRecordingActive(false);
        }
        restarting = false;
        stopBitrateMonitoring();
        // Camera end is sent only when no menu navigation is pending, because applyNewBitrate has
        // already ended playback itself. The thumbnail subclass never sends it here.
        if ((pendingMenuId == -1) && !(this instanceof HNC800HdcamThumbnailActivity)) {
            networkManager.sendCameraEnd();
        }
        super.onStop();
    }

    /**
     * Rationale callback: the storage permission request goes on unchanged.
     */
    @SuppressLint("NoCorrespondingNeedsPermission")
    void onStorageGranted(PermissionRequest callback) {
        CameraLogger.logTrace("[Runtime Permission]");
        callback.proceed();
    }

    /**
     * Rationale callback: the audio permission request goes on unchanged.
     */
    @SuppressLint("NoCorrespondingNeedsPermission")
    void onAudioGranted(PermissionRequest callback) {
        CameraLogger.logTrace("[Runtime Permission]");
        callback.proceed();
    }

    /**
     * Logs each permission with its result, then passes the request code and results on to
     * CameraPermissionHelper.
     */
    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            CameraLogger.logTrace("[Runtime Permission]" + permissions[i] + "= " + grantResults[i]);
        }
        CameraPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Receives touches that no view consumed. It toggles the sliding panel, restarts the hold
     * timer and always consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onTouchEvent MotionEvent:0x" + Integer.toHexString(event.getAction()));
        slidingPanel.toggle();
        startHoldTimer();
        return true;
    }

    /**
     * Each touch restarts the hold timer. The video passes touches to onHoldTouch only while the
     * live camera screen is current. On the voice buttons, an ACTION_DOWN without RECORD_AUDIO on
     * Android 6 and later starts the permission request and consumes the event. With voice enabled
     * it returns false so the tap (toggleVoiceTalk) and the long press (talk mode dialog) still
     * reach their listeners; otherwise onVoiceTouch takes the touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onTouch viewId=" + view.getId() + "MotionEvent:0x"
                                     + Integer.toHexString(event.getAction()));
        startHoldTimer();
        switch (view.getId()) {
            case R.id.hdcam_video:
                if (viewManager.getScreenState() != ScreenId.HNC800_HD_CAMERA) {
                    return true;
                }
                onHoldTouch(view, event);
                break;
            case R.id.hdcam_voice_v:
            case R.id.hdcam_voice_h:
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        && (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PermissionChecker.PERMISSION_GRANTED)) {
                    CameraPermissionHelper.checkAudioPermission(this);
                    return true;
                }
                if (status.isVoiceEnabled()) {
                    return false;
                }
                onVoiceTouch(view, event);
                return true;
        }
        return false;
    }

    /**
     * Settings, smart recording, thumbnail and sensor log go through applyNewBitrate, which ends
     * playback first; the navigation itself happens on reply 10101. Speaker volume starts a read
     * whose reply is 100016, shows the loading dialog and returns false through the break.
     * Firmware update starts the check, and version uses the cached properties or requests them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onOptionsItemSelected ItemId=" + Integer.toHexString(item.getItemId()));
        switch (item.getItemId()) {

            case R.id.action_hdcam_settings:
                applyNewBitrate(item.getItemId());
                return true;
            case R.id.action_hdcam_smart_recording:
                applyNewBitrate(item.getItemId());
                return true;
            case R.id.action_hd_camera_speaker_volume:
                Properties audioDeviceInfoReq = new Properties();
                audioDeviceInfoReq.setProperty("action", "getAudioDevice");
                sendCommandWithProperties(UiEvent.HDCAM_GET_SPEAKER_VOLUME, audioDeviceInfoReq);
                showDialogById(1);
                break;
            case R.id.action_hdcam_set_thumbnail:
                applyNewBitrate(item.getItemId());
                return true;
            case R.id.action_hdcam_sensor_log:
                applyNewBitrate(item.getItemId());
                return true;
            case R.id.action_hdcam_fw_update:
                cancelBitrateMonitor();
                return true;
            case R.id.action_hdcam_version:
                if (status.getAppProperties() == null) {
                    showDialogById(1);
                    requestDeviceInfo();
                } else {
                    showVersionDialog(status.getAppProperties());
                }
                return true;
        }
        return false;
    }

    /**
     * Runs before the options menu is shown, so item visibility follows the current connection.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * In landscape, opening the menu brings the sliding panel into view and turns volumeKeysActive
     * on. onOptionsMenuClosed turns it off again and restarts the hold timer.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (isLandscape()) {
            if (!slidingPanel.isVisible()) {
                slidingPanel.toggle();
            }
            volumeKeysActive = true;
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Stores the chosen menu id for handleSettingsMenuAction. While video is playing, it shows the
     * loading dialog and ends the camera session; otherwise it only stops playback.
     */
    private void applyNewBitrate(final int menuId) {
        pendingMenuId = menuId;
        if (networkManager.isPlaying()) {
            showDialogById(1);
            networkManager.sendCameraEnd();
        } else {
            stopPlayback();
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        if (isLandscape()) {
            volumeKeysActive = false;

            startHoldTimer();
        }
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Resets the back guard and voiceState for the new visible period and runs the firmware check.
     * Last error 10012 shows dialog 1030 and 10014 shows dialog 1029. The update flag is cleared
     * and the limit timer set to 999. The sensor marks are hidden, and the settings dialogs
     * postponed by permission callbacks are shown and their flags cleared.
     */
    @Override
    public void onResume() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onResume");
        super.onResume();
        settings.putExtra("LimitTimerFirst", true);
        backPressed = false;
        voiceState = VoiceState.IDLE;
        int errorCode = settings.getLastErrorCode();
        checkFirmwareUpdate();
        if (errorCode == 10012) {
            showDialogById(1030);
        } else if (errorCode == 10014) {
            showDialogById(1029);
        }
        settings.setUpdateInProgress(false);
        settings.setLimitTimer(999);
        hideSensorAlert();
        if (pendingAppSettings) {
            showDialogById(3007);
            pendingAppSettings = false;
        }
        if (pendingStorageSettings) {
            showDialogById(3008);
            pendingStorageSettings = false;
        }
    }

    /**
     * Refreshes everything that depends on the camera status once the surface has been adjusted.
     * It is synchronized on the activity, so two calls cannot interleave their view updates.
     */
    @Override
    protected synchronized void onSurfaceAdjusted() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]refleshViewRealCameraStateSync");
        updateTemperatureAlert();
        updateRecordingTime();
        updateTemperatureText();
        updateShutterState();
        // Set bit rate icon image
        updateBitrateIcons();
    }

    /**
     * Adds a one-time listener that removes itself after the first layout pass, when view sizes
     * and positions are known. In portrait, sizes come from fractions of the display and the name
     * group height. On a 1080 by 1920 display, the 2% height gap is 38, the mute icon's left
     * padding is 43 (4% of the width) and the side margin is 18 (1.67% of the width). A 90 pixel
     * name group gives a pitch of 30, so the device name gets 60 and the area text 30.
     */
    private void adjustLayoutOnGlobalLayout() {
        nameGroupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isLandscape()) {
                    float lastLeftIconMarginLeft = hintText.getX();
                    float lastRightIconMarginRight = nameGroupLayout.getX();
                    float lastIconWidth = nameGroupLayout.getWidth();

                    int heightPixel = nameGroupLayout.getMeasuredHeight();
                    int pitch = heightPixel / 3;

                    WindowManager windowManager = getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    double height = size.y;

                    int qold2BobyHeight = (int) (0.02 * height);

                    // A 150 pixel header gives a header step of 30 and a footer step of 7 after
                    // integer division.
                    int headerMarginCenter = mainHeaderV.getHeight() / 5;
                    int footerIconMarginCenter = headerMarginCenter / 4;

                    talkMessageText.setY((float) (mainFooterV.getY() + 0.01 * height));
                    deviceNameViewV.setHeight(2 * pitch);
                    muteIcon.setPadding((int) (0.04 * width), qold2BobyHeight, 0, 0);
                    reactedSensorV.setPadding(0, qold2BobyHeight, 0, 0);
                    temperatureViewV.setPadding(0, 0, 0, footerIconMarginCenter);
                    voiceStateImgV.setPadding(5, pitch, 5, 0);
                    areaTextV.setHeight(pitch);
                    int sideMargin = (int) (0.0167f * width);
                    hintText.setPadding(0, headerMarginCenter / 2, sideMargin, 0);
                    footerIconLayout.setPadding(sideMargin, 0, sideMargin, 0);
                } else {
                    WindowManager windowManager = getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int height = size.y;
                    talkMessageText.setY((float) (0.6 * height));
                }
                nameGroupLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The portrait area text shows the status label followed by " : " when the label is not empty,
     * and the device text shows the date string. The landscape device text shows both joined as
     * "label : date", or only the date when the label is empty. deviceNameText keeps the portrait
     * text.
     */
    private void updateDeviceName() {
        deviceNameViewV.setText(getStatusDate(false));
        // left area
        areaTextV.setText(getStatusLabel());
        if (!getStatusLabel().isEmpty()) {
            areaTextV.append(" : ");
        }
        deviceNameText = deviceNameViewV.getText().toString();

        // Right area
        String areaText = getStatusLabel();
        if (areaText.isEmpty()) {
            deviceTextH.setText(getStatusDate(false));
        } else {
            deviceTextH.setText(areaText + " : " + getStatusDate(false));
        }
    }

    /**
     * The toast seconds view is shown only while the shutter is open, since a closed shutter hides
     * it.
     */
    @Override
    public void startScan() {
        if (updateShutterState()) {
            findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.GONE);
        } else {
            findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.VISIBLE);
        }
        super.startScan();
    }

    /**
     * Hides the seconds view that startScan may have shown before the base class stops.
     */
    @Override
    public void stopScan() {
        findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.GONE);
        super.stopScan();
    }

    /**
     * Shows the temporary bitrate with its unit; 512 reads "512Kbps".
     */
    @Override
    protected void onTemporaryBitrateChanged(int bitrate_sp) {
        if (bitrateSpValue != null) {
            bitrateSpValue.setText(bitrate_sp + "Kbps");
        }
    }

    /**
     * Shows the loss rate as a float followed by %, so 1.5f reads "1.5%".
     */
    @Override
    protected void onLossRateUpdate(float lossRate) {
        if (bitrateLossRateValue != null) {
            bitrateLossRateValue.setText(lossRate + "%");
        }
    }

    /**
     * Shows the count passed in as plain digits.
     */
    @Override
    protected void onSuccessCountChanged(int countUp) {
        if (bitrateUpValue != null) {
            bitrateUpValue.setText(String.valueOf(countUp));
        }
    }

    /**
     * Shows the count passed in as plain digits.
     */
    @Override
    protected void onErrorCountChanged(int countDown) {
        if (bitrateDownValue != null) {
            bitrateDownValue.setText(String.valueOf(countDown));
        }
    }

    /**
     * A long press on a voice button opens the talk mode dialog only when voice is enabled. It
     * always returns false, so the event is never marked as consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onLongClick viewId=" + Integer.toHexString(v.getId()));
        switch (v.getId()) {
            case R.id.hdcam_voice_h:
            case R.id.hdcam_voice_v:
                if (!status.isVoiceEnabled()) {
                    return false;
                }
                showTalkModeDialog();
                break;
        }
        return false;
    }

    /**
     * speakerVolume is reloaded from the stored level before anything else, so the volume buttons
     * step from the last known value. The overflow button works without restarting the hold timer
     * and is blocked while a voice talk is running; every other click restarts the timer first.
     */
    @Override
    public void onClick(View v) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onClick viewId=" + Integer.toHexString(v.getId()));
        speakerVolume = settings2.extraValues.optInt("speakerLevel");
        if (v.getId() == R.id.menu_moreoverflow) {
            if (isVoiceTalking) {
                return;
            }
            actionMenu = createActionMenu(v);
            actionMenu.setDismissCallback(this);
            updateMenuVisibility(actionMenu.getMenu());
            actionMenu.show();
            return;
        }
        startHoldTimer();
        switch (v.getId()) {
            case R.id.hdcam_voice_v:
            case R.id.hdcam_voice_h:
                toggleVoiceTalk();
                return;
            case R.id.positive_button:
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
                break;
            // The volume buttons keep the level between 0 and 6, and each press restarts the
            // dialog's 10-second timer. For example, 3 minus one sends 2, while pressing plus at 6
            // sends nothing.
            case R.id.volume_minus:
                resetDialogTimer();
                if (speakerVolume == 0) {
                    return;
                }
                speakerVolume--;
                sendCommandWithProperties(UiEvent.HDCAM_SET_SPEAKER_VOLUME, buildSpeakerVolumeProperties());
                viewManager.resetSetupIfNeeded();
                break;
            case R.id.volume_plus:
                resetDialogTimer();
                if (speakerVolume == 6) {
                    return;
                }
                speakerVolume++;
                sendCommandWithProperties(UiEvent.HDCAM_SET_SPEAKER_VOLUME, buildSpeakerVolumeProperties());
                viewManager.resetSetupIfNeeded();
                break;

            // The alert image is disabled until its 10202 reply, which prevents repeat alert stop
            // requests.
            case R.id.hdcam_alert_image_v:
            case R.id.hdcam_alert_image_h:
                hintText.setEnabled(false);
                showDialogById(1);
                viewManager.selectTab(UiEvent.ALERT_STOP);
                break;

            case R.id.hdcam_photo_v:
            case R.id.hdcam_photo_h:
                // Photo needs WRITE_EXTERNAL_STORAGE on Android 6 and later; without it only the
                // permission request starts. With a client attached, the capture is requested and
                // the shutter sound is played.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)) {
                    CameraPermissionHelper.checkStoragePermission(this);
                    return;

                }
                if (networkClient != null) {
                    networkClient.requestCapture(this);
                    playSoundThumbnail();
                }
                break;

            case R.id.hdcam_movie_h:
            case R.id.hdcam_movie_v:
                showDialogById(1);
                viewManager.selectTab(UiEvent.CAMERA_MOVIE_START);
                break;

            case R.id.hdcam_stop_h:
            case R.id.hdcam_stop_v:
                settings.setRecordingActive(false);
                showDialogById(1);
                viewManager.selectTab(UiEvent.CAMERA_MOVIE_END);
                break;
            case R.id.hdcam_recording_list_v:
            case R.id.hdcam_recording_list_h:
                if (isVoiceTalking) {
                    return;
                }
                showDialogById(1);
                viewManager.selectTab(UiEvent.HDCAM_RECORDING_LIST_DISP);
                break;

            // While the shutter is closed (muteEnabled), the mute toggle does nothing, because
            // updateShutterState keeps the camera muted.
            case R.id.mute_image_v:
            case R.id.mute_image_h:
                if (muteEnabled) {
                    return;
                }
                super.onClick(v);
                return;
            // These two ids are accepted and ignored, so they do not reach the base class handler.
            case R.id.hdcam_eolia_link:
            case R.id.hdcam_eolia_link_h:
                return;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Does nothing unless voice is enabled. Without a talk session it starts half duplex and shows
     * level 0. With a session it shows level 3 or 2 (muted or not), sets START_IN_STOP and ends
     * half duplex; onHoldFinished later uses that state to finish the stop.
     */
    private void toggleVoiceTalk() {
        if (!status.isVoiceEnabled()) {
            return;
        }
        showDialogById(1);
        if (status.talkProperties == null) {
            viewManager.selectTab(UiEvent.CAMERA_VOICE_START_HALF_DUPLEX);
            showVolumeLevel(0);
        } else {
            showVolumeLevel(muted ? 3 : 2);
            voiceState = VoiceState.START_IN_STOP;
            viewManager.selectTab(UiEvent.CAMERA_VOICE_END_HALF_DUPLEX);
        }
    }

    /**
     * Routes a dialog button press by the id of the current dialogFragment; with no fragment the
     * press is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogFragment == null) {
            return;
        }
        switch (dialogFragment.getDialogId()) {
            // Dialog 1027 positive marks an update in progress, finishes the camera view and sends
            // 10500, whose reply leads to the update.
            case 1027:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showDialogById(1);
                    settings.setUpdateInProgress(true);
                    viewManager.selectTab(UiEvent.CAMERA_FINISH);
                    requestCameraEnd();
                }
                break;
            case 1028:
            case 1029:
                break;
            // Dialog 1056 positive reconnects: on the home AP it starts live view from the camera
            // list, otherwise it asks the network manager to reconnect. Any other button clears
            // hdcamLogin and goes back.
            case 1056:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showDialogById(1);
                    try {
                        if (networkManager.isHomeApConnected()) {
                            viewManager.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
                        } else {
                            networkManager.reconnect();
                        }
                    } catch (CameraDisconnectedException e) {
                        e.printStackTrace();
                    }
                } else {
                    viewManager.resetSetupIfNeeded();
                    settings.putExtra("hdcamLogin", false);
                    viewManager.switchViewItem(UiEvent.BACK);
                }
                break;
            // In dialog 1006 only index 1, temporary talk, acts. With a half-duplex session open,
            // that session is ended and the flag set, so the 10126 reply starts temporary talk.
            // With no session, temporary talk starts at once.
            case 1006:
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    return;
                }
                if (dialogFragment.getSelectedIndex() == 1) {
                    if (status.talkProperties != null) {
                        toggleVoiceTalk();
                        temporaryTalkPending = true;
                    } else {
                        viewManager.selectTab(UiEvent.HDCAM_START_TEMPORARY_TALK);
                        temporaryTalkPending = false;
                    }
                }
                break;
            case 3007:
            case 3008:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            // Any button in the volume dialog restarts its 10-second timer.
            case 1058:
                resetDialogTimer();
                break;
            default:
                super.onClick(dialog, which);
                break;
        }
    }

    /**
     * Starts the firmware check from the menu. It sends 10015 with a timestamp, shows the loading
     * dialog and sets firmwareUpdatePending only after the send succeeds; the reply then runs
     * checkFirmwareUpdate. On a send failure the session is refreshed, the queue stopped and the
     * error stacked, or the error dialog shown if stopping also fails.
     */
    public void cancelBitrateMonitor() {
        try {
            JSONObject properties = RequestBuilder.getInstance().buildTimeStamp();
            HdcamRequestManager.getInstance().sendJsonCommand(10015, properties);
            showDialogById(1);
            firmwareUpdatePending = true;
        } catch (HdcamRequestException e) {
            e.printStackTrace();
            updateSession();
            try {
                HdcamRequestManager.getInstance().requestStop();
                viewManager.addErrorStack(10032, "Request error. code=" + 10500);
            } catch (HdcamRequestException e1) {
                e1.printStackTrace();
                viewManager.showCommonErrorDialog(10032, "Request error. code=" + 10500);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Volume Layout Mapping
    private Properties buildSpeakerVolumeProperties() {
        // Builds the setAudioDevice request carrying speakerVolume as a decimal string. The 100017
        // reply later shows this same level.
        Properties properties = new Properties();
        properties.setProperty("speakerLevel", String.valueOf(speakerVolume));
        properties.setProperty("action", "setAudioDevice");
        return properties;
    }

    /**
     * Finishes a talk stop that toggleVoiceTalk started. If the session is still open,
     * CAMERA_VOICE_END is selected; if temporary talk is pending, it starts. Either case returns
     * without a view refresh. Otherwise the session is updated while the loading dialog is
     * showing, the layout listener is added and the voice, temperature and mute views are
     * refreshed.
     */
    @Override
    public void onHoldFinished() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]refleshViewReal");
        if (voiceState != null && voiceState == VoiceState.START_IN_STOP) {
            voiceState = VoiceState.IDLE;
            if (status.talkProperties != null) {
                viewManager.selectTab(UiEvent.CAMERA_VOICE_END);
                return;
            } else if (temporaryTalkPending) {
                viewManager.selectTab(UiEvent.HDCAM_START_TEMPORARY_TALK);
                temporaryTalkPending = false;
                return;
            }
        }
        if (dialogFragment != null && dialogFragment.getDialogId() == 1) {
            updateSession();
        }
        adjustLayoutOnGlobalLayout();
        updateVoiceButtons();
        updateTemperatureText();
        updateTemperatureAlert();
        updateMuteIcon();
    }

    /**
     * Closing the popup menu restarts the hold timer that the menu interrupted.
     */
    @Override
    public void onDismissed() {
        startHoldTimer();
    }
}
