/*
 * Drives the live view of one HD camera: it binds paired portrait (V) and landscape (H) controls
 * from one layout, shows whichever set fits the current orientation, and turns clicks, long
 * presses, touches, keys and menu choices into UiEvent tabs or ApiClient requests. Completed
 * requests come back through setSettings, keyed by request code, which updates recording, voice,
 * volume, shutter and title views or moves to another screen. refreshPreview re-derives most views
 * from the shared deviceState.status JSON and cameraData, so those must be filled for the views to
 * show real values. lastRequestCode is -1 from onStart until a menu choice stores an item id, and
 * onStop stops the network session only while it is still -1. onCreate must bind views before it
 * builds the network client on previewSurface.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.hdcam;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.ApiClient;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkJsonBuilder;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraBaseActivity.SlidePanel;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraBaseActivity.VoiceState;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.DismissCallback;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live view for one HD camera: builds both portrait (V) and landscape (H) controls from one
 * layout, handles request results in setSettings, and keeps the stream open across in-app
 * screens through lastRequestCode.
 */
public class HdcamActivity extends HdcamCameraBaseActivity implements View.OnLongClickListener, View.OnTouchListener, DismissCallback {

    /**
     * Most widgets come in V/H pairs from the same layout, and update methods write both twins, so
     * a rotation only has to change which one is visible, not re-sync text or icons.
     */
    protected TextView deviceTextV;
    private TextView deviceTextH;
    protected TextView temperatureTextV;
    private TextView temperatureTextH;
    protected TextView photoTextV;
    private TextView photoTextH;
    protected TextView movieTextV;
    private TextView movieTextH;
    private TextView stopTextV;
    private TextView stopTextH;
    protected TextView recordingListTextV;
    private TextView recordingListTextH;
    private LinearLayout recordingLayoutV;
    private TextView recordingTextV;
    private TextView recordingTextH;
    private ImageView voiceStateImageV;
    private ImageView voiceStateImageH;
    private TextView reactedSensorTextV;
    private TextView reactedSensorTextH;
    private ImageButton moreOverflowButton;
    private TextView chronometerText;
    private LinearLayout nameGroupLayout;
    private FrameLayout mainHeaderLayout;
    protected LinearLayout footerLayout;
    protected LinearLayout stopLayoutH;
    private LinearLayout footerIconLayout;
    private LinearLayout videoCoverLayout;
    private RelativeLayout bitrateLayout;
    private TextView bitrateHdText, bitrateSpText, bitrateLossRateText, bitrateUpText, bitrateDownText;
    /**
     * Set when the talk-mode dialog picks temporary talk while a voice session is open; the
     * voice-end result (10126) or onCaptureFinished then starts temporary talk and clears it, so
     * the two sessions do not overlap.
     */
    private boolean temporaryTalkPending;
    /**
     * Guards the back key so repeated releases switch views once; onResume resets it.
     */
    private boolean backPressed;
    /**
     * speakerLevel is re-read from deviceState.volumeSetting on each view click and stepped within
     * 0..6 by the volume buttons; lastRequestCode is -1 after onStart and otherwise holds the menu
     * item id recorded by onStatusChanged2.
     */
    private int speakerLevel, lastRequestCode;
    /**
     * Created on the first shutter sound and reset before each later one, so one player is reused
     * across captures.
     */
    private MediaPlayer thumbnailPlayer;
    protected TextView areaText;
    /**
     * Holds the name exactly as the portrait title shows it, so onCaptureFinished can re-split it
     * onto two lines without reading back already-wrapped text.
     */
    private String deviceNameCache;
    private LinearLayout mainFooterLayoutV;
    private TextView talkMessageText;
    private ImageView shutterImage;
    /**
     * Set when the firmware interface-version request is sent; checkFirmwareUpdate consumes it to
     * choose between dialog 1027 and dialog 1028.
     */
    public boolean firmwareUpdatePending;
    /**
     * Maps recordStatus 1, 2 and 3 to manual, schedule and sensor badges; filled in onCreate, and
     * a status with no entry yields 0, which sets no drawable.
     */
    protected SparseIntArray recordingIconMap = new SparseIntArray();
    /**
     * Keeps one delayed refresh pending at a time: onConfigurationChanged cancels the previous
     * task before starting the next.
     */
    AsyncTask<Integer, Integer, Integer> refreshTask = null;

    /**
     * Records the chosen menu item so onStop keeps the session open and handleMenuAction can later
     * navigate to it; while streaming it shows progress dialog 1 and stops the session first,
     * otherwise it resets the camera directly.
     */
    private void onStatusChanged2(int id) {
        lastRequestCode = id;
        if(networkManager.isStreaming()){
            showDialogId(1);
            networkManager.stopSession();
        } else {
            resetCamera2();
        }
    }

    /**
     * The properties go onto the shared deviceState before the event fires, so whatever handles
     * the event can read requestProperties for this command.
     */
    private void sendCommandWithProps(final UiEvent event, Properties props) {
        deviceState.requestProperties = props;
        appController.selectTab(event);
    }

    /**
     * Builds a two-line message from the camera's firmwareVersion property and this app's package
     * versionName, each in square brackets after its label, e.g. "<camera label> [1.2]" then "<app
     * label> [3.4]", shown as dialog 1010.
     */
    private void showVersionDialog(Properties props){
        CameraLogger.logTrace("[HD_CAMERA_LOG]showDialogHdcamVersion");
        // A null response means the request gave no properties, so an error dialog replaces the
        // version dialog.
        if (props == null) {
            appController.showCommonErrorDialog(1, "HTTP Requset Error. Version Dialog Disp failed. Get Properties.");
            return;
        }
        String firmVersion = props.getProperty("firmwareVersion");
        if(firmVersion == null) {
            appController.showCommonErrorDialog(1, "HTTP Requset Error. Version Dialog Disp failed. Get Version.");
        }
        dialogFragment = CameraDialogFragment.newInstance();
        dialogFragment.setDialogId(1010);
        // Get the package manager from the application's context
        PackageManager pm = getApplicationContext().getPackageManager();

        // Stays null if the package lookup throws; the message is still built and shown after the
        // error dialog.
        String versionName = null;
        try {
            // Get the PackageInfo from the package name
            PackageInfo packageInfo = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appController.showCommonErrorDialog(32, "HTTP Requset Error. Version Dialog Disp failed.");
        }
        String version = getString(R.string.hdcam_hd_camera) + " [" + firmVersion + "]\n" +
                getString(R.string.hdcam_setting_app) + " [" + versionName + "]";
        dialogFragment.setMessage(version);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Shows the fixed camera actions; the firmware update item turns visible only when the network
     * manager reports both support and a connection, and an AuthException from that check leaves
     * its visibility as it was.
     */
    private void updateMenuVisibility(Menu menu) {
        menu.findItem(R.id.action_hdcam_settings).setVisible(true);
        menu.findItem(R.id.action_hdcam_smart_recording).setVisible(true);
        menu.findItem(R.id.action_hd_camera_speaker_volume).setVisible(true);
        menu.findItem(R.id.action_hdcam_set_thumbnail).setVisible(true);
        menu.findItem(R.id.action_hdcam_sensor_log).setVisible(true);
        try {
            if(networkManager.isFirmwareUpdateSupported() && networkManager.isConnected()) {
                menu.findItem(R.id.action_hdcam_fw_update).setVisible(true);
            }
        } catch (ApiClient.AuthException e) {
            e.printStackTrace();
        }
        menu.findItem(R.id.action_hdcam_version).setVisible(true);
    }

    /**
     * Runs from onStop: when voiceState is not IDLE and voice properties exist, it clears them,
     * returns the state to IDLE and sends the half-duplex end event so no voice session is left
     * open while the screen is stopped.
     */
    private void getFramerateSetting() {
        if (voiceState != VoiceState.IDLE) {
            if (cameraData.voiceProperties != null) {
                cameraData.voiceProperties = null;
                voiceState = VoiceState.IDLE;
                appController.selectTab(UiEvent.CAMERA_VOICE_END_HALF_DUPLEX);
            }
        }
    }

    /**
     * Binds the views of hdcam_hd_camera and registers this activity as click, touch and
     * long-click listener; it must follow setContentView and precede calcSuccessCountThreshold,
     * which reads videoCoverLayout.
     */
    private void calcErrorCountThreshold(){
        CameraLogger.logInfo("[HD_CAMERA_LOG]viewSetting");

        nameGroupLayout = (LinearLayout) findViewById(R.id.hdcam_name_group);
        // measure(0, 0) gives the name group a measured height before the first layout pass;
        // onCaptureFinished divides that height into thirds.
        nameGroupLayout.measure(0, 0);
        previewSurface = (SurfaceView) findViewById(R.id.hdcam_video);
        deviceTextV = (TextView) findViewById(R.id.hdcam_device_text_v);
        deviceTextH = (TextView) findViewById(R.id.hdcam_device_text_h);
        temperatureTextV = (TextView) findViewById(R.id.hdcam_temperature_v);
        temperatureTextH = (TextView) findViewById(R.id.hdcam_temperature_h);
        photoTextV = (TextView) findViewById(R.id.hdcam_photo_v);
        photoTextH = (TextView) findViewById(R.id.hdcam_photo_h);
        voiceButton = (TextView) findViewById(R.id.hdcam_voice_v);
        voiceButtonBottom = (TextView) findViewById(R.id.hdcam_voice_h);
        movieTextV = (TextView) findViewById(R.id.hdcam_movie_v);
        movieTextH = (TextView) findViewById(R.id.hdcam_movie_h);
        stopTextV = (TextView) findViewById(R.id.hdcam_stop_v);
        stopTextH = (TextView) findViewById(R.id.hdcam_stop_h);
        recordingListTextV = (TextView) findViewById(R.id.hdcam_recording_list_v);
        recordingListTextH = (TextView) findViewById(R.id.hdcam_recording_list_h);
        recordingLayoutV = (LinearLayout) findViewById(R.id.hdcam_recording_layout_v);
        reactedSensorTextV = (TextView) findViewById(R.id.reacted_sensor_v);
        reactedSensorTextH = (TextView) findViewById(R.id.reacted_sensor_h);
        recordingTextV = (TextView) findViewById(R.id.hdcam_recording_text_v);
        recordingTextH = (TextView) findViewById(R.id.hdcam_recording_text_h);
        voiceStateImageV = (ImageView) findViewById(R.id.hdcam_voice_state_img_v);
        voiceStateImageH = (ImageView) findViewById(R.id.hdcam_voice_state_img_h);
        alertFrame = (FrameLayout) findViewById(R.id.hdcam_video_layout);
        moreOverflowButton = (ImageButton) findViewById(R.id.menu_moreoverflow);
        overlayView = findViewById(R.id.hdcam_talking_message);
        areaText = (TextView) findViewById(R.id.hdcam_area_text_v);
        mainHeaderLayout = (FrameLayout) findViewById(R.id.hdcam_main_header_v);
        footerIconLayout = (LinearLayout) findViewById(R.id.hdcam_footer_icon_v);
        footerLayout = (LinearLayout) findViewById(R.id.ll_footer);
        stopLayoutH = (LinearLayout) findViewById(R.id.ll_hdcam_stop_h);
        mainFooterLayoutV = (LinearLayout) findViewById(R.id.hdcam_main_footer_v);
        talkMessageText = (TextView) findViewById(R.id.txt_hdcam_talk_message);
        videoCoverLayout = (LinearLayout) findViewById(R.id.hdcam_video_cover);
        bitrateLayout = (RelativeLayout) findViewById(R.id.hdcam_bitrate_layout);
        bitrateHdText = (TextView) findViewById(R.id.bitrate_hd_value);
        bitrateSpText = (TextView) findViewById(R.id.bitrate_sp_value);
        bitrateLossRateText = (TextView) findViewById(R.id.bitrate_lossrate_value);
        bitrateUpText = (TextView) findViewById(R.id.hdcam_bitrate_up_value);
        bitrateDownText = (TextView) findViewById(R.id.hdcam_bitrate_down_value);

        shutterImage = (ImageView) findViewById(R.id.hdcam_image_shutter);

        photoTextV.setOnClickListener(this);
        photoTextH.setOnClickListener(this);
        movieTextV.setOnClickListener(this);
        movieTextH.setOnClickListener(this);
        stopTextV.setOnClickListener(this);
        stopTextH.setOnClickListener(this);
        recordingListTextV.setOnClickListener(this);
        recordingListTextH.setOnClickListener(this);
        moreOverflowButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        voiceButtonBottom.setOnClickListener(this);
        // Voice buttons get all three listener kinds: onTouch handles presses while not talking,
        // onLongClick opens the talk-mode dialog while talking, and onClick runs
        // calcCheckInterval.
        voiceButton.setOnTouchListener(this);
        voiceButtonBottom.setOnTouchListener(this);

        // Touches on the video surface reach onTouch, which slides the landscape panels while the
        // HD camera screen is current.
        previewSurface.setOnTouchListener(this);
        voiceButton.setOnLongClickListener(this);
        voiceButtonBottom.setOnLongClickListener(this);
    }

    /**
     * Picks the orientation-specific alert, mute and chronometer views and the matching header and
     * footers. Landscape hides the portrait header and footer, makes the video cover fill its
     * parent and builds a SlidePanel from the two navigation bars; portrait hides those bars and
     * builds a SlidePanel with null views. Runs on create and on each configuration change, so
     * listeners move to whichever alert and mute views are now active.
     */
    private void calcSuccessCountThreshold(){
        CameraLogger.logInfo("[HD_CAMERA_LOG]viewSwitch");
        // The cover's existing params are edited in place and set back after the branch, which is
        // what makes the new height take effect.
        ViewGroup.LayoutParams coverParamsPort = videoCoverLayout.getLayoutParams();
        if (isLandscape()) {
            alertText = (TextView) findViewById(R.id.hdcam_alert_image_h);
            muteIcon = (ImageView) findViewById(R.id.mute_image_h);
            chronometerText = (TextView) findViewById(R.id.hdcam_chronometer_h);
            findViewById(R.id.hdcam_main_header_v).setVisibility(View.GONE);
            findViewById(R.id.hdcam_main_footer_v).setVisibility(View.GONE);
            findViewById(R.id.hdcam_main_footer_h).setVisibility(View.VISIBLE);
            FrameLayout navigationV = (FrameLayout) findViewById(R.id.hdcam_move_layout_top);
            LinearLayout navigationH = (LinearLayout) findViewById(R.id.hdcam_move_layout_ubnder);
            coverParamsPort.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            navigationV.setVisibility(View.INVISIBLE);
            navigationH.setVisibility(View.INVISIBLE);
            // The landscape navigation bars start INVISIBLE; the SlidePanel and its animations
            // reveal them on toggle.
            setupMenuButton();
            slidePanel = new SlidePanel(navigationV, navigationH);
            hideActionBar();
        } else {
            alertText = (TextView) findViewById(R.id.hdcam_alert_image_v);
            muteIcon = (ImageView) findViewById(R.id.mute_image_v);
            chronometerText = (TextView) findViewById(R.id.hdcam_chronometer_v);
            findViewById(R.id.hdcam_main_header_v).setVisibility(View.VISIBLE);
            findViewById(R.id.hdcam_main_footer_v).setVisibility(View.VISIBLE);
            findViewById(R.id.hdcam_main_footer_h).setVisibility(View.GONE);
            findViewById(R.id.hdcam_move_layout_top).setVisibility(View.GONE);
            findViewById(R.id.hdcam_move_layout_ubnder).setVisibility(View.GONE);
            coverParamsPort.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            slidePanel = new SlidePanel(null, null);
            showActionBar();
        }
        videoCoverLayout.setLayoutParams(coverParamsPort);
        slidePanel.createAnimations();
        alertText.setOnClickListener(this);
        muteIcon.setOnClickListener(this);
        updateMuteIcon();

        // Re-applies recording state so the newly chosen chronometer view shows or hides
        // correctly.
        refreshRecordingTime();
    }

    /**
     * Does nothing unless cameraData.isTalking(). Without voice properties it sends half-duplex
     * start and sets audio control 0; with them it sets audio control 3 when muted or 2 otherwise,
     * marks START_IN_STOP and sends half-duplex end, which onCaptureFinished resolves later.
     * Progress dialog 1 is shown in both cases.
     */
    private void calcCheckInterval() {
        if (!cameraData.isTalking()) {
            return;
        }
        showDialogId(1);
        if (cameraData.voiceProperties == null) {
            appController.selectTab(UiEvent.CAMERA_VOICE_START_HALF_DUPLEX);
            setAudioControl3(0);
        } else {
            setAudioControl3(muted ? 3 : 2);
            voiceState = VoiceState.START_IN_STOP;
            appController.selectTab(UiEvent.CAMERA_VOICE_END_HALF_DUPLEX);
        }
    }

    /**
     * Sends request 10500 with no body; setSettings answers it by saving the camera number under
     * HdcamNumberUpdateFirmware and going back. On failure it tries ApiClient.recover and only
     * stacks the error, showing a dialog only if recover also throws.
     */
    private void calcDownBitrate() {
        try {
            ApiClient.getInstance().request(10500, (JSONObject) null);
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
            try {
                ApiClient.getInstance().recover();
                appController.addErrorStack(32, "Request error. code=10500");
            } catch (ApiClient.ApiException e1) {
                e1.printStackTrace();
                appController.showCommonErrorDialog(32, "Request error. code=10500");
            }
        }
    }

    /**
     * Asks the camera for device info (request 100015, action "get"); setSettings passes the
     * result to showVersionDialog.
     */
    private void calcUpBitrate() {
        Properties props = new Properties();
        props.setProperty("action", "get");
        try {
            ApiClient.getInstance().request(100015, props);
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
            appController.showCommonErrorDialog(32, "HTTP Request error. Get Device Info Request is not success");
        }
    }

    /**
     * Redraws both voice buttons from two flags: an active voiceState picks the "act"/"talk"
     * drawables and shows the state images, while idle (or null) picks the plain or "_st"
     * drawables. Example: voiceState START with talking true gives hdcam_bt_hd_voice_talk; IDLE
     * with talking false gives hdcam_bt_hd_voice, hides the state images and restarts the overlay
     * and auto-hide timers.
     */
    private void sendSetTemporaryMaxBitrateRequest() {
        if (voiceState != null && voiceState != VoiceState.IDLE) {
            if (cameraData.isTalking()) {
                setCompoundDrawablesTop(voiceButton, R.drawable.hdcam_bt_hd_voice_talk_l);
                setCompoundDrawablesTop(voiceButtonBottom, R.drawable.hdcam_bt_hd_voice_talk);
            } else {
                setCompoundDrawablesTop(voiceButton, R.drawable.hdcam_bt_hd_voice_l_act);
                setCompoundDrawablesTop(voiceButtonBottom, R.drawable.hdcam_bt_hd_voice_act);
            }
            voiceStateImageV.setVisibility(ImageView.VISIBLE);
            voiceStateImageH.setVisibility(ImageView.VISIBLE);
        } else {
            if(cameraData.isTalking()) {
                setCompoundDrawablesTop(voiceButton, R.drawable.hdcam_bt_hd_voice_talk_l_st);
                setCompoundDrawablesTop(voiceButtonBottom, R.drawable.hdcam_bt_hd_voice_talk_st);
            } else {
                setCompoundDrawablesTop(voiceButton, R.drawable.hdcam_bt_hd_voice_l);
                setCompoundDrawablesTop(voiceButtonBottom, R.drawable.hdcam_bt_hd_voice);
            }
            voiceStateImageV.setVisibility(ImageView.INVISIBLE);
            // The portrait image goes INVISIBLE to keep its slot in the header, while the
            // landscape one goes GONE and collapses.
            voiceStateImageH.setVisibility(ImageView.GONE);
            scheduleHideOverlay();
            startAutoHide();
        }
        updateMuteIcon();
    }

    /**
     * Hidden when the stored camera info has bitrateDisplay 0. Otherwise a table is chosen by
     * stream width and indexed by the bitrate key; e.g. width 1280 with key 1000 gives
     * hdcam_bitrate_03, while width 1920 with the same key gives hdcam_bitrate_02. A null camera
     * info still shows the icon.
     */
    private void updateBitrateIcon() {
        ImageView imageV = (ImageView) findViewById(R.id.bitrate_img);
        ImageView imageH = (ImageView) findViewById(R.id.bitrate_img_h);
        SparseIntArray bitrateMap = new SparseIntArray();
        int cameraId = appSettings.getCurrentHdcamNumber();
        ExtDeviceInfoEntry securityExtDeviceInfo = appSettings.getCameraInfo(cameraId);
        if (securityExtDeviceInfo != null && securityExtDeviceInfo.bitrateDisplay == 0) {
            imageV.setVisibility(View.GONE);
            imageH.setVisibility(View.GONE);
            return;
        }
        // Width is compared as text; any width other than 1920, 1280, 720 or 640 leaves the table
        // empty, so the lookup below falls back to hdcam_bitrate_00.
        String str = String.valueOf(networkManager.getResolutionWidth());
        if ("1920".equals(str)) {
            bitrateMap.put(128, R.drawable.hdcam_bitrate_01);
            bitrateMap.put(256, R.drawable.hdcam_bitrate_01);
            bitrateMap.put(512, R.drawable.hdcam_bitrate_02);
            bitrateMap.put(1000, R.drawable.hdcam_bitrate_02);
            bitrateMap.put(2000, R.drawable.hdcam_bitrate_03);
            bitrateMap.put(3000, R.drawable.hdcam_bitrate_03);
            bitrateMap.put(4000, R.drawable.hdcam_bitrate_03);
        } else if ("1280".equals(str)) {
            bitrateMap.put(128, R.drawable.hdcam_bitrate_01);
            bitrateMap.put(256, R.drawable.hdcam_bitrate_02);
            bitrateMap.put(512, R.drawable.hdcam_bitrate_02);
            bitrateMap.put(1000, R.drawable.hdcam_bitrate_03);
            bitrateMap.put(2000, R.drawable.hdcam_bitrate_03);
            bitrateMap.put(3000, R.drawable.hdcam_bitrate_03);
            bitrateMap.put(4000, R.drawable.hdcam_bitrate_03);
        } else if ("720".equals(str) || "640".equals(str)) {
            bitrateMap.put(128, R.drawable.hdcam_bitrate_01);
            bitrateMap.put(256, R.drawable.hdcam_bitrate_02);
            bitrateMap.put(512, R.drawable.hdcam_bitrate_03);
            bitrateMap.put(1000, R.drawable.hdcam_bitrate_03);
            bitrateMap.put(2000, R.drawable.hdcam_bitrate_03);
            bitrateMap.put(3000, R.drawable.hdcam_bitrate_03);
            bitrateMap.put(4000, R.drawable.hdcam_bitrate_03);
        } else {
            CameraLogger.logWarn("Invalid resolution.");
        }
        int bitrate = deviceState.getSelectedBitrate();
        // A selected bitrate of 0 means none has been chosen, so the app default is used before
        // toBitrateKey converts it to a table key.
        int defaultBitrate = bitrate == 0 ? appSettings.getDefaultBitrate() : bitrate;
        int iconId;
        iconId = bitrateMap.get(appSettings.toBitrateKey(defaultBitrate));
        // SparseIntArray.get returns 0 for a missing key, which here selects the empty-bars icon.
        if(iconId == 0) {
            iconId = R.drawable.hdcam_bitrate_00;
        }
        imageV.setImageResource(iconId);
        imageH.setImageResource(iconId);
    }

    /**
     * Needs deviceState.status; when either temperature part is missing the text becomes "--" plus
     * the unit, and the landscape view copies the portrait text so both match.
     */
    private void updateTemperatureText() {
        if (deviceState.status == null) {
            return;
        }
        String temp = formatTemperature(getTemperatureAsString());
        if (temp != null) {
            temperatureTextV.setText(temp + temperatureUnit);
        } else {
            temperatureTextV.setText("--" + temperatureUnit);
        }
        temperatureTextH.setText(temperatureTextV.getText());
    }

    /**
     * Joins the whole and fractional parts from status into one decimal string:
     * currentTemperatureUpside "23" and currentTemperatureDownside "5" give "23.5". isNull is true
     * both for an absent key and a JSON null, so either case returns null, as does a read error.
     */
    private String getTemperatureAsString() {

        String isUpside = "currentTemperatureUpside";
        String isDownside = "currentTemperatureDownside";

        String temperature2 = null;
        if (deviceState.status.isNull(isUpside)) {
            return temperature2;
        }
        if (deviceState.status.isNull(isDownside)) {
            return temperature2;
        }
        try {
            String temperature0 = deviceState.status.getString(isUpside);
            String temperature1  = deviceState.status.getString(isDownside);
            temperature2 = temperature0 + "." + temperature1;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return temperature2;
    }



    /**
     * Puts the controls into the idle state: photo and movie shown, stop, recording badge and
     * chronometer hidden, after asking appController to refresh the current view. With camera info
     * present, bitrateDisplay 0 hides the whole bitrate row, otherwise only the recording part
     * becomes INVISIBLE so the bitrate icon keeps its position.
     */
    private void showStoppedState2() {
        appController.refreshCurrentView();
        photoTextV.setVisibility(View.VISIBLE);
        photoTextH.setVisibility(View.VISIBLE);
        LinearLayout photoLayout = (LinearLayout) findViewById(R.id.ll_hdcam_photo_h);
        photoLayout.setVisibility(View.VISIBLE);
        LinearLayout movieLayout = (LinearLayout) findViewById(R.id.ll_hdcam_movie_h);
        movieLayout.setVisibility(View.VISIBLE);
        movieTextV.setVisibility(View.VISIBLE);
        movieTextH.setVisibility(View.VISIBLE);
        stopTextV.setVisibility(View.GONE);
        stopTextH.setVisibility(View.GONE);
        LinearLayout recordingLayout = (LinearLayout) findViewById(R.id.hdcam_linear_recording);
        recordingLayout.setVisibility(View.GONE);
        recordingTextH.setVisibility(View.GONE);
        int id = appSettings.getCurrentHdcamNumber();
        ExtDeviceInfoEntry cameraInfoTmp = appSettings.getCameraInfo(id);
        if (null != cameraInfoTmp) {
            if (cameraInfoTmp.bitrateDisplay == 0) {
                LinearLayout actionStartRecoding = (LinearLayout) findViewById(R.id.liner_bitrate_recording);
                actionStartRecoding.setVisibility(View.GONE);
            } else {
                LinearLayout actionStartRecoding = (LinearLayout) findViewById(R.id.hdcam_linear_recording);
                actionStartRecoding.setVisibility(View.INVISIBLE);
                recordingTextH.setVisibility(View.INVISIBLE);
            }
        }
        recordingLayoutV.setVisibility(View.INVISIBLE);
        chronometerText.setVisibility(View.GONE);
        stopLayoutH.setVisibility(View.GONE);
    }

    /**
     * Inverse of showStoppedState2: shows the recording rows, chronometer and stop controls and
     * hides movie. Photo goes INVISIBLE in portrait but GONE, with its landscape container, in
     * landscape. The badge comes from recordingIconMap by recordStatus; without status it looks up
     * 0 and sets no drawable.
     */
    private void showRecordingState2() {
        LinearLayout actionStartRecoding = (LinearLayout) findViewById(R.id.hdcam_linear_recording);
        actionStartRecoding.setVisibility(View.VISIBLE);
        recordingTextH.setVisibility(View.VISIBLE);
        LinearLayout actionBitrate = (LinearLayout) findViewById(R.id.liner_bitrate_recording);
        actionBitrate.setVisibility(View.VISIBLE);
        recordingLayoutV.setVisibility(View.VISIBLE);

        chronometerText.setVisibility(View.VISIBLE);
        photoTextV.setVisibility(View.INVISIBLE);
        photoTextH.setVisibility(View.INVISIBLE);
        movieTextV.setVisibility(View.GONE);
        movieTextH.setVisibility(View.GONE);
        stopTextV.setVisibility(View.VISIBLE);
        stopTextH.setVisibility(View.VISIBLE);
        stopLayoutH.setVisibility(View.VISIBLE);

        int recordStatus = 0;
        if(deviceState.status != null) {
            recordStatus = deviceState.status.optInt("recordStatus");
        }
        // A recordStatus outside 1..3 finds no entry and clears the left drawable of both
        // recording texts.
        int id = recordingIconMap.get(recordStatus);
        recordingTextV.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        recordingTextH.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        if(isLandscape()) {
            LinearLayout photoLayout = (LinearLayout) findViewById(R.id.ll_hdcam_photo_h);
            LinearLayout movieLayout = (LinearLayout) findViewById(R.id.ll_hdcam_movie_h);
            photoTextV.setVisibility(View.GONE);
            photoTextH.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
            movieLayout.setVisibility(View.GONE);
        }
    }

    /**
     * recordStatus 0 switches to the idle controls. Otherwise recordTime seconds become
     * milliseconds, e.g. 90 becomes 90000, and the chronometer starts from there. A nonzero status
     * with recordTime 0 or missing leaves the views as they were.
     */
    private void refreshRecordingTime() {
        if(deviceState.status == null) {
            return;
        }
        if (deviceState.status.optInt("recordStatus") == 0) {
            showStoppedState2();
        } else {
            long i = deviceState.status.optLong("recordTime") * 1000;
            if(i > 0){
                startRecordingTimer(chronometerText, i);
                showRecordingState2();
            }
        }
    }

    /**
     * Used when the movie-start result (10107) arrives: the chronometer restarts at zero before
     * the recording controls appear.
     */
    private void resetRecordingTime() {
        startRecordingTimer(chronometerText, 0);
        showRecordingState2();
    }

    /**
     * The reacted-sensor label shows only when status exists and isTemperatureAlert is true;
     * missing status or a missing flag hides it.
     */
    private void updateTemperatureAlert(){
        if (deviceState.status != null) {
            if (deviceState.status.optBoolean("isTemperatureAlert", false)) {
                reactedSensorTextV.setVisibility(TextView.VISIBLE);
                reactedSensorTextH.setVisibility(TextView.VISIBLE);
            } else {
                hideTemperatureAlert();
            }
        } else {
            hideTemperatureAlert();
        }
    }

    /**
     * Portrait INVISIBLE keeps header spacing stable, landscape GONE collapses the footer slot.
     */
    private void hideTemperatureAlert() {
        reactedSensorTextV.setVisibility(View.INVISIBLE);
        reactedSensorTextH.setVisibility(View.GONE);
    }

    /**
     * Copies isHalfDuplex from the status JSON into cameraData, defaulting to true when the key is
     * absent; with no status JSON nothing changes.
     */
    private void syncHalfDuplexMode() {
        JSONObject json = cameraData.getStatusJson();
        if (json == null) {
            return;
        }
        boolean halfDuplex = json.optBoolean("isHalfDuplex", true);
        cameraData.setHalfDuplex(halfDuplex);
    }

    /**
     * Runs the navigation for the menu item stored by onStatusChanged2, reached from setSettings
     * on result 10101. Any stored value other than -1 is replaced by 1 first, so it still differs
     * from -1 and the following onStop keeps the session. The thumbnail screen also stops both
     * camera update timers; an unmatched value, including -1, does nothing.
     */
    private void handleMenuAction() {
        int what = lastRequestCode;
        if (lastRequestCode != -1) {
            lastRequestCode = 1;
        }
        switch (what) {
            case R.id.action_hdcam_set_thumbnail:
                modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
                modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
                appController.showScreen(ScreenId.HDCAM_THUMBNAIL);
                break;
            case R.id.action_hdcam_smart_recording:
                appController.showScreen(ScreenId.SMART_RECORDING_LIST);
                break;
            case R.id.action_hdcam_settings:
                appController.showScreen(ScreenId.SETTING_HDCAM_GENERAL);
                break;
            case R.id.action_hdcam_sensor_log:
                appController.showScreen(ScreenId.HDCAM_SENSOR_LOG);
                break;
            default:
                break;
        }
    }

    /**
     * Posted by restartDialogTimeout; when it fires it calls updateSession only if the volume
     * dialog (1058) is still the current dialog, so a newer dialog is left alone.
     */
    private Runnable hideDialogRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialogFragment == null || dialogFragment.getDialogId() != 1058) {
                    return;
                }
                updateSession();
            }
        };

    /**
     * Offers half-duplex and temporary push-to-talk, preselecting index 0, as dialog 1006;
     * onClick(DialogInterface) acts only when index 1 is chosen.
     */
    private void showTalkModeDialog() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]showDialogTalkMode");
        updateSession();
        CharSequence[] items = new CharSequence[] {
                getString(R.string.hdcam_talk_mode_half_duplex_mode),
                getString(R.string.hdcam_talk_mode_push_to_talk)
                        + " " + getString(R.string.hdcam_talk_mode_push_to_talk_temporary)
        };
        dialogFragment = CameraDialogFragment.newInstance();
        dialogFragment.setSelectedIndex(0);
        dialogFragment.setItems(items);
        dialogFragment.setDialogId(1006);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Opens the volume dialog and starts its 10-second inactivity timeout.
     */
    private void showVolumeDialog() {
        showDialogId(1058);
        restartDialogTimeout();
    }

    /**
     * Removing before posting keeps one pending timeout, so each volume press moves the deadline
     * to 10000 ms after that press.
     */
    private void restartDialogTimeout() {
        handler.removeCallbacks(hideDialogRunnable);
        handler.postDelayed(hideDialogRunnable, 10000L);
    }

    /**
     * Returns early on an AuthException or when updates are supported but the camera is
     * disconnected. When the HdcamIsFirmwareUpdate flag is set, dialog 1027 is shown and the flag
     * cleared if an update was requested here or the camera info's firmwareUpdateDisplay is "0";
     * when the flag is not set, a pending request shows dialog 1028 and is cleared.
     */
    private void checkFirmwareUpdate() {
        try {
            if (networkManager.isFirmwareUpdateSupported() && networkManager.isConnected() == false) {
                return;
            }
        } catch (ApiClient.AuthException e) {
            e.printStackTrace();
            return;
        }

        Boolean isUpdate = (Boolean) appSettings.getValue("HdcamIsFirmwareUpdate");
        if(isUpdate != null && isUpdate) {
            if(firmwareUpdatePending || "0".equals(SecurityExtDeviceInfoUtility
                    .getSecurityExtDeviceInfo(getContentResolver(), appSettings.getCurrentHdcamNumber()).firmwareUpdateDisplay)) {
                appSettings.putValue("HdcamIsFirmwareUpdate", false);
                showDialogId(1027);
            }
        } else {
            if (firmwareUpdatePending) {
                firmwareUpdatePending = false;
                showDialogId(1028);
            }
        }
    }

    /**
     * Reads isShutterClose from the shutter status data into isMuteLocked; without shutter data
     * the previous value is kept. Closed: audio is forced mute, the shutter image and a black
     * background cover the preview and the volume toast is hidden. Open: audio control is 3 or 2
     * (muted or not) without voice properties, 0 while talking, else 1. Returns the lock so
     * callers can hide the toast.
     */
    private boolean updatePrivateShutter() {
        if (cameraData.shutterStatus != null) {
            JSONObject data = cameraData.shutterStatus.optJSONObject("data");
            if (data != null) {
                isMuteLocked = data.optBoolean("isShutterClose");
            }
        }
        CameraLogger.logInfo("[HD_CAMERA_LOG]viewPrivateShutter mIsShutterClose" + isMuteLocked);
        if (isMuteLocked) {
            if (!muted) {
                setMute(true);
            }
            shutterImage.setVisibility(ImageView.VISIBLE);
            previewSurface.setBackgroundColor(getResources().getColor(R.color.black));
            findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.GONE);
        } else {
            if(cameraData.voiceProperties == null) {
                setAudioControl3(muted ? 3 : 2);
            } else if(cameraData.isTalking()) {
                setAudioControl3(0);
            } else {
                setAudioControl3(1);
            }
            updateMuteIcon();
            shutterImage.setVisibility(ImageView.GONE);
            previewSurface.setBackgroundColor(Color.TRANSPARENT);

        }
        return isMuteLocked;
    }

    /**
     * Carries the current speakerLevel as text with action setAudioDevice; the volume buttons send
     * it with HDCAM_SET_SPEAKER_VOLUME.
     */
    private Properties buildAudioProperties() {
        Properties props = new Properties();
        props.setProperty("speakerLevel", String.valueOf(speakerLevel));
        props.setProperty("action", "setAudioDevice");
        return props;
    }

    /**
     * Portrait shows the area from requestGpsUpdates() and the name in separate views, appending "
     * : " to a non-empty area; landscape shows one line "area : name", or the name alone when the
     * area is empty.
     */
    private void updateDeviceTitle() {
        deviceTextV.setText(getTemperatureText(false));
        areaText.setText(requestGpsUpdates());
        if(!requestGpsUpdates().isEmpty()) {
            areaText.append(" : ");
        }
        // Taken right after setText so the cache matches the unwrapped name that onCaptureFinished
        // may split.
        deviceNameCache = deviceTextV.getText().toString();
        String str = requestGpsUpdates();
        if(str.isEmpty()) {
            deviceTextH.setText(getTemperatureText(false));
        } else {
            deviceTextH.setText(str + " : " + getTemperatureText(false));
        }
    }

    /**
     * Acts only while volume dialog 1058 has a live Dialog: its seven level icons are hidden and
     * the one for speaker 0..6 shown, so e.g. 4 shows volset_04 and 7 shows none. The level is
     * then stored in deviceState.volumeSetting, where onClick reads it back.
     */
    private void updateVolumeIcon(int speaker) {
        if (dialogFragment == null || dialogFragment.getDialog() == null || dialogFragment.getDialogId() != 1058) {
            return;
        }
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
            switch (speaker) {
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
            default:
                break;
            }
            deviceState.volumeSetting.put("speakerLevel", speaker);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches completed requests by request code; a JSONException in any branch is logged and
     * the rest of that branch skipped. Codes 10106 and 10128 go to the base class and unknown
     * codes are ignored.
     */
    @Override
    public void setSettings(HttpRequest request) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]notifyWebAPICallback id=" + request.getRequestCode());
        try {
            switch (request.getRequestCode()) {
            // Result of the interface-version request sent by stopBitrateCheck;
            // checkFirmwareUpdate then reads firmwareUpdatePending to choose the dialog.
            case 10015:
                updateSession();
                checkFirmwareUpdate();
                break;
            case 10500:
                // Stores which camera is being updated before going back.
                appSettings.putValue("HdcamNumberUpdateFirmware", appSettings.getCurrentHdcamNumber());
                appController.selectTab(UiEvent.BACK);
                break;
            case 10023:
                // With no base info entries left the stack is cleared and the start home screen
                // shown; otherwise the camera list opens unless TOP_HMDECT is already current.
                if (modelInterface.getBaseInfoCount(true) == 0) {
                    appController.clearScreenStack();
                    appController.setView(ScreenId.START_CAMERA_SELECT_HOME);
                } else {
                    if (appController.getScreenState() != ScreenId.TOP_HMDECT) {
                        appController.clearScreenStack();
                        appController.showScreen(ScreenId.CAMERA_SELECT);
                    }
                }
                break;
            case 10100:
                // result starts at 2 so an unparsable response matches neither branch. 700 returns
                // to camera selection after a 2000 ms delay; 0 refreshes the views and syncs
                // half-duplex mode.
                int result = 2;
                JSONObject response5 = request.parseResponseJson();
                if (response5 != null) {
                    result = response5.getInt("result");
                }
                if (result == 700) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (modelInterface.getBaseInfoCount(true) == 0) {
                                appController.selectTab(UiEvent.START_CAMERA_SELECT_TOP);
                            } else{
                                appController.selectTab(UiEvent.CAMERA_SELECT);
                            }
                        }
                    }, 2000L);
                } else if(result == 0) {
                    refreshPreview();
                    syncHalfDuplexMode();
                }
                break;
            case 10101:
                handleMenuAction();
                break;
            case 10106:
            case 10128:
                super.setSettings(request);
                break;
            // Movie-start result: the stack is cleared and the chronometer restarts from zero.
            case 10107:
                appController.clearScreenStack();
                updateSession();
                resetRecordingTime();
                break;
            // Movie-end result: a "saved" toast appears and the controls return to idle.
            case 10108:
                appController.clearScreenStack();
                updateSession();
                showToast(getString(R.string.saved));
                showStoppedState2();
                break;
            // Voice start accepted: the state becomes START and both voice buttons are redrawn.
            case 10125:
                appController.refreshCurrentView();
                voiceState = VoiceState.START;
                sendSetTemporaryMaxBitrateRequest();
                break;
            // Voice end done: the state returns to IDLE. A pending temporary talk starts now and
            // keeps this response's properties as the new voiceProperties; otherwise only the
            // buttons are redrawn.
            case 10126:
                voiceState = VoiceState.IDLE;
                if (temporaryTalkPending) {
                    appController.selectTab(UiEvent.HDCAM_START_TEMPORARY_TALK);
                    temporaryTalkPending = false;
                    cameraData.voiceProperties = request.parseResponseProperties();
                } else {
                    appController.refreshCurrentView();
                    sendSetTemporaryMaxBitrateRequest();
                }
                break;
            // When a temporary talk was pending the voice buttons are redrawn and the flag cleared
            // before the voice icon update.
            case 10127:
                appController.refreshCurrentView();
                if (temporaryTalkPending) {
                    sendSetTemporaryMaxBitrateRequest();
                    temporaryTalkPending = false;
                }
                updateVoiceButtonIcon();
                break;
            case 10202:
                appController.refreshCurrentView();
                // The alert was stopped, so its control is hidden.
                alertText.setVisibility(ImageButton.INVISIBLE);
                break;
            // Answer to the 10301 request sent from onCreate; fills the title views.
            case 10301:
                updateDeviceTitle();
                break;
            // The shutter view and audio control follow the newly received state.
            case 10307:
                createLocationCallback();
                updatePrivateShutter();
                break;
            // Volume read result. Integer.parseInt throws NumberFormatException for a missing or
            // non-numeric speakerLevel, so such values become 0; the level is stored before the
            // volume dialog opens so its buttons start from it.
            case 100016:
                if (request.parseResponseProperties() == null) {
                    appController.showCommonErrorDialog(1, "HTTP Request error. Response is not success");
                } else {
                    int tmp = 0;
                    try {
                        tmp = Integer.parseInt(request.parseResponseProperties()
                                .getProperty("speakerLevel"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    deviceState.volumeSetting.put("speakerLevel", tmp);
                    showVolumeDialog();
                }
                break;
            // Version result; showVersionDialog handles a null property set by showing an error
            // instead.
            case 100015:
                Properties versionProp = request.parseResponseProperties();
                updateSession();
                showVersionDialog(versionProp);
                break;
            // Volume set result: a progress dialog, when present, is dismissed and its limit
            // timers stopped, then the dialog icon shows the level that was sent.
            case 100017:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    stopLimitTimers();
                }
                updateVolumeIcon(speakerLevel);
                break;
            case 100003:
                // circulateEnabled 1 selects dialog 1007, any other number dialog 1008.
                if (Integer.parseInt(cameraData.circulateProperties.getProperty("circulateEnabled")) == 1) {
                    showDialogId(1007);
                } else {
                    showDialogId(1008);
                }
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-derives alert, recording, temperature, shutter and bitrate views from current state;
     * synchronized on the activity so overlapping calls run one after another. Called from
     * onCreate, onConfigurationChanged and result 10100.
     */
    @Override
    protected synchronized void refreshPreview() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]refleshViewRealCameraStateSync");
        updateTemperatureAlert();
        refreshRecordingTime();
        updateTemperatureText();
        updatePrivateShutter();
        updateBitrateIcon();
    }

    /**
     * Starts the firmware update flow: sends the interface-version JSON as request 10015, shows
     * progress and marks the update pending, and setSettings then runs checkFirmwareUpdate. On an
     * ApiException it runs updateSession and tries recover, showing an error dialog only if
     * recover fails too.
     */
    public void stopBitrateCheck() {
        try {
            JSONObject json = NetworkJsonBuilder.getInstance().buildInterfaceVersionJson();
            ApiClient.getInstance().request(10015, json);
            showDialogId(1);
            firmwareUpdatePending = true;
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
            updateSession();
            try {
                ApiClient.getInstance().recover();
                appController.addErrorStack(32, "Request error. code=10500");
            } catch (ApiClient.ApiException e1) {
                e1.printStackTrace();
                appController.showCommonErrorDialog(32, "Request error. code=10500");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The volume toast appears only while the shutter is open; updatePrivateShutter also
     * re-applies the shutter state as part of the check.
     */
    public void showVolumeToast() {
        if(updatePrivateShutter()) {
            findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.GONE);
        } else {
            findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the volume toast unconditionally, for callers that end the volume display.
     */
    public void hideVolumeToast() {
        findViewById(R.id.hdcam_toast_display_seconds).setVisibility(View.GONE);
    }

    @Override
    public void onDismissed() {
        startAutoHide();
    }

    /**
     * Plays a bundled sound resource on the voice-call stream after a photo request, reusing one
     * player. prepare() is synchronous, so start follows at once; failures are logged and the
     * capture itself is not affected.
     */
    protected void getTimeMillis() {
        Context context = getApplicationContext();
        if (thumbnailPlayer == null) {
            thumbnailPlayer = new MediaPlayer();
        } else {
            thumbnailPlayer.reset();
        }
        try {
            Uri uri = android.net.Uri.parse("android.resource://" + context.getPackageName() + "/2131755009");
            CameraLogger.logTrace("@DEBUG playSoundThumbnail : setAudioStreamType (STREAM_VOICE_CALL)");
            // MediaPlayer applies the stream type only if it is set before prepare.
            thumbnailPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            thumbnailPlayer.setLooping(false);
            thumbnailPlayer.setDataSource(context, uri);
            thumbnailPlayer.prepare();
            thumbnailPlayer.start();
        } catch (IllegalArgumentException e) {
            CameraLogger.logError("HdcamThumbnailActivity.playSound()");
            CameraLogger.logError("\t Sound Thumbnail: IllegalArgumentException: " + e.getMessage());
        }  catch (SecurityException e) {
            CameraLogger.logError("HdcamThumbnailActivity.playSound()");
            CameraLogger.logError("\t Sound Thumbnail: SecurityException: " + e.getMessage());
        } catch (IllegalStateException e) {
            CameraLogger.logError("HdcamThumbnailActivity.playSound()");
            CameraLogger.logError("\t Sound Thumbnail: IllegalStateException: " + e.getMessage());
        } catch (IOException e) {
            CameraLogger.logError("HdcamThumbnailActivity.playSound()");
            CameraLogger.logError("\t Sound Thumbnail: IOException: " + e.getMessage());
        }
    }

    /**
     * The rate is shown as given with a percent sign, e.g. 1.5 shows "1.5%"; the null check covers
     * calls before the views are bound.
     */
    @Override
    protected void onBitrateChecked(float syncErrorRate) {
        if(bitrateLossRateText != null) {
            bitrateLossRateText.setText(syncErrorRate + "%");
        }
    }

    /**
     * Returns to home only when TOP_HMDECT is the current screen.
     */
    public void onStopRequested(int requestId) {
        if(appController.getScreenState() == ScreenId.TOP_HMDECT) {
            appController.selectTab(UiEvent.HOME);
        }
    }

    /**
     * Finishes layout-dependent work. If a voice end is pending (START_IN_STOP) it resets to IDLE
     * and then either sends CAMERA_VOICE_END while voice properties remain or starts a pending
     * temporary talk, returning early in both cases. Otherwise it sizes portrait elements from the
     * display and header, places the landscape talk message, then refreshes voice, temperature,
     * alert and mute views.
     */
    @Override
    public void onCaptureFinished() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]refleshViewReal");
        if(voiceState != null && voiceState == VoiceState.START_IN_STOP) {
            voiceState = VoiceState.IDLE;
            if (cameraData.voiceProperties != null) {
                appController.selectTab(UiEvent.CAMERA_VOICE_END);
                return;
            } else if (temporaryTalkPending) {
                appController.selectTab(UiEvent.HDCAM_START_TEMPORARY_TALK);
                temporaryTalkPending = false;
                return;
            }
        }
        // A pending progress dialog (id 1) is handled through updateSession once the view is
        // ready.
        if (dialogFragment != null && dialogFragment.getDialogId() == 1) {
            updateSession();
        }
        if(!isLandscape()) {

            int x = (int) alertText.getX();
            int x1 = (int) nameGroupLayout.getX();
            int w = nameGroupLayout.getWidth();
            // h is a third of the name group's measured height: 150 gives h = 50, so the name gets
            // 100, the area text 50 and the voice state image 50 of top padding.
            int h = nameGroupLayout.getMeasuredHeight() / 3;

            Display deviceDisplay = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            deviceDisplay.getSize(size);
            int width = size.x;
            int height = size.y;
            // Paddings scale with the display: on 1080 x 1920, paddingSize1 = 43, paddingSize2 =
            // 38 and paddingIcon is about 18.0; a 200-pixel header gives paddingSize3 = 40 and
            // paddingSize4 = 10.
            int paddingSize1 = (int) (width * 0.04);
            int paddingSize2 = (int) (height * 0.02);
            int paddingSize3 = mainHeaderLayout.getHeight() / 5;
            int paddingSize4 = paddingSize3 / 4;
            float paddingIcon = width * 0.0167F;
            // The talk message sits just below the top of the portrait footer, offset by 1% of the
            // display height.
            talkMessageText.setY((float) (mainFooterLayoutV.getY() + height * 0.01));
            deviceTextV.setHeight(2 * h);
            // Wraps the last five characters of a name that overlaps the alert icon
            if(x1 + w > x) {
                // Example: "Front Door Cam" (14 characters) splits into "Front Doo" and "r Cam",
                // keeping the last five characters on the second line.
                int countSize = deviceNameCache.length();
                String line1 = deviceNameCache.substring(0, countSize - 5);
                String line2 = deviceNameCache.substring(countSize - 5, countSize);
                String shapedText = line1 + "\n" + line2;
                deviceTextV.setText(shapedText);
            }
            muteIcon.setPadding(paddingSize1, paddingSize2, 0, 0);
            reactedSensorTextV.setPadding(0, paddingSize2, 0, 0);
            temperatureTextV.setPadding(0,0,0, paddingSize4);
            voiceStateImageV.setPadding(5, h, 5, 0);
            areaText.setHeight(h);
            alertText.setPadding(0, paddingSize3 / 2, (int) paddingIcon, 0);
            footerIconLayout.setPadding((int) paddingIcon, 0, (int) paddingIcon, 0);

        } else {

            Display deviceDisplay = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            deviceDisplay.getSize(size);
            int height = size.y;
            // The landscape talk message sits at 60% of the display height, e.g. 648 on a
            // 1080-pixel-high display.
            float footerHeight = (float) (height * 0.6);
            talkMessageText.setY(footerHeight);

        }

        // The voice icons, temperature, alert and mute views are refreshed last so they reflect
        // the state just resolved above.
        sendSetTemporaryMaxBitrateRequest();
        updateTemperatureText();
        updateTemperatureAlert();
        updateMuteIcon();
    }


    /**
     * Handles dialog buttons by the current dialog id, sending unknown ids to the base class.
     * Dialog 1006 acts when a button other than negative is pressed with index 1: with an open
     * voice session it ends it via calcCheckInterval and marks temporary talk pending, so the talk
     * starts once the end is confirmed; without one it starts at once.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogFragment == null) {
            return;
        }
        switch (dialogFragment.getDialogId()) {
        case 1006:
            if (which != Dialog.BUTTON_NEGATIVE) {
                if (dialogFragment.getSelectedIndex() == 1) {
                    if (cameraData.voiceProperties != null) {
                        calcCheckInterval();
                        temporaryTalkPending = true;
                    } else {
                        appController.selectTab(UiEvent.HDCAM_START_TEMPORARY_TALK);
                        temporaryTalkPending = false;
                    }
                }
            }
            break;
        case 1058:
            // Any button on the volume dialog pushes its timeout back.
            restartDialogTimeout();
            break;
        case 1027:
            // Confirming the firmware update marks the prompt as shown, finishes the camera view
            // and sends request 10500.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showDialogId(1);
                appSettings.setFirmwarePrompted(true);
                appController.selectTab(UiEvent.CAMERA_FINISH);
                calcDownBitrate();
            }
            break;
        case 1028:
        case 1029:
            break;
        case 1056:
            // Declining clears the login flag and goes back; confirming shows progress and
            // restarts the live view when the camera reports a connection.
            if(which != DialogInterface.BUTTON_POSITIVE) {
                appController.resetSetupIfNeeded();
                appSettings.putValue("hdcamLogin", false);
                appController.switchViewItem(UiEvent.BACK);
            } else {
                showDialogId(1);
                try {
                    if(networkManager.checkHdcamConnected()) {
                        appController.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
                    }
                } catch (ApiClient.AuthException e) {
                    e.printStackTrace();
                }
            }
            break;
        default:
            super.onClick(dialog, which);
            break;
        }
    }

    /**
     * Ignored while voice talking is active. speakerLevel is reloaded from the stored volume
     * before each click, so volume steps start from the last recorded level. The overflow button
     * opens the popup menu without restarting auto-hide; other clicks restart it first.
     */
    @Override
    public void onClick(View view) {
        if(isVoiceTalking) {
            return;
        }
        CameraLogger.logInfo("[HD_CAMERA_LOG]onClick viewId=" + Integer.toHexString(view.getId()));
        speakerLevel = deviceState.volumeSetting.optInt("speakerLevel");
        if(view.getId() == R.id.menu_moreoverflow) {
            trackingPopupMenu = inflateActionMenu(view);
            trackingPopupMenu.setOnMenuItemClickListener(this);
            updateMenuVisibility(trackingPopupMenu.getMenu());
            trackingPopupMenu.show();
            return;
        }
        startAutoHide();
        switch (view.getId()) {
        case R.id.positive_button:
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            break;
        case R.id.mute_image_h:
        case R.id.mute_image_v:
            // A closed shutter locks mute, so taps on the mute icon are dropped.
            if(isMuteLocked) {
                return;
            } else {
                super.onClick(view);
            }
            break;
        case R.id.volume_minus:
            restartDialogTimeout();
            // Steps are bounded to 0..6 and the dialog timeout is restarted even at a limit: at 0
            // minus sends nothing, at 3 plus sends 4.
            if (speakerLevel == 0) {
                return;
            }
            speakerLevel--;
            sendCommandWithProps(UiEvent.HDCAM_SET_SPEAKER_VOLUME, buildAudioProperties());
            appController.resetSetupIfNeeded();
            break;
        case R.id.volume_plus:
            restartDialogTimeout();
            if (speakerLevel == 6) {
                return;
            }
            speakerLevel++;
            sendCommandWithProps(UiEvent.HDCAM_SET_SPEAKER_VOLUME, buildAudioProperties());
            appController.resetSetupIfNeeded();

            break;
        case R.id.hdcam_alert_image_h:
        case R.id.hdcam_alert_image_v:
            // The alert control is disabled so repeated taps do not send more stop events while
            // the first is handled.
            alertText.setEnabled(false);
            showDialogId(1);
            appController.selectTab(UiEvent.ALERT_STOP);
            break;
        case R.id.hdcam_photo_h:
        case R.id.hdcam_photo_v:
            // The capture request and shutter sound are issued only when a network client exists.
            if (networkClient != null) {
                networkClient.requestCapture(this);
                getTimeMillis();
            }
            break;

        case R.id.hdcam_movie_h:
        case R.id.hdcam_movie_v:
            showDialogId(1);
            appController.selectTab(UiEvent.CAMERA_MOVIE_START);
            break;

        case R.id.hdcam_stop_h:
        case R.id.hdcam_stop_v:
            // The camera-active flag is cleared before the movie-end event goes out.
            appSettings.setCameraActive(false);
            showDialogId(1);
            appController.selectTab(UiEvent.CAMERA_MOVIE_END);
            break;
        case R.id.hdcam_recording_list_h:
        case R.id.hdcam_recording_list_v:
            showDialogId(1);
            appController.selectTab(UiEvent.HDCAM_RECORDING_LIST_DISP);
            break;

        case R.id.hdcam_voice_h:
        case R.id.hdcam_voice_v:
            calcCheckInterval();
            break;

        default:
            super.onClick(view);
            break;
        }
    }

    /**
     * Re-lays the screen for the new orientation without recreating it: state views are rebuilt,
     * the control set switched, the running recording timer moved to the new chronometer view, and
     * with no dialog open the sizing runs immediately. A DelayedRefreshTask then runs
     * onCaptureFinished again 100 ms later so the measurements it reads are taken after the new
     * layout has had time to run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        closeOptionsMenu();
        controlsHidden = false;
        refreshPreview();
        calcSuccessCountThreshold();
        if (recordingTimer != null) {
            recordingTimer.setTimeText(chronometerText);
        }
        if (dialogFragment == null) {
            onCaptureFinished();
            adjustSurfaceView();
        }
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
        }
        overlayView.setVisibility(View.INVISIBLE);

        // Cancelling the previous task prevents two delayed refreshes from stacking after quick
        // rotations.
        if(refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        refreshTask = new DelayedRefreshTask(100);
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
    }

    /**
     * Order matters: title and camera selection, then setContentView, view binding and orientation
     * setup; if the activity is finishing it stops before touching the network. It then builds the
     * network client on the preview surface, initialises the network, refreshes the views, keeps
     * the screen on, logs identity details when the camera is not connected, and requests device
     * info (10301) for the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onCreate");
        super.onCreate(savedInstanceState);

        setHdCameraTitle();

        int id = appSettings.getCurrentHdcamNumber();
        int cameraId = appSettings.getCameraIndex(id);
        // -1 means the camera number has no index, so the current selection is left unchanged.
        if(cameraId != -1) {
            appSettings.setSelectedCameraIndex(cameraId);
        }

        setContentView(R.layout.hdcam_hd_camera);
        calcErrorCountThreshold();
        calcSuccessCountThreshold();
        // Setup above may end the activity; returning here avoids building a network client for a
        // finishing screen.
        if (isFinishing()) {
            return;
        }

        networkClient = networkManager.createNetworkClient(previewSurface);
        initNetwork();
        refreshPreview();
        showDialogId(1);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
        }
        recordingIconMap.append(1, R.drawable.hdcam_camera_manual_rec);
        recordingIconMap.append(2, R.drawable.hdcam_camera_schedule_rec);
        recordingIconMap.append(3, R.drawable.hdcam_camera_sensor_rec);
        updateMuteIcon();
        // Database or auth failures while building the log line are only logged so startup
        // continues.
        try {
            if(networkManager.checkHdcamConnected() == false) {
                CameraLogger.logInfo("Connected to Hdcamera, SmartPhoneVianaID: " + SecuritySettingUtility.getStringOrDefault(getContentResolver(), "viana_id", "") +
                        ", HdcameraVianaId " + SecurityExtDeviceInfoUtility.getStringColumn(getContentResolver(),
                        id, "viana_id", "") +
                        ", smartphone name: " + appSettings.getSmartphoneName(true));
            }
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ApiClient.AuthException e) {
            e.printStackTrace();
        }
        try {
            // On failure the app tries recover and stacks the error, falling back to an error
            // dialog only if recover throws.
            ApiClient.getInstance().request(10301, (JSONObject) null);
        } catch (ApiClient.ApiException e) {
            e.printStackTrace();
            try {
                ApiClient.getInstance().recover();
                appController.addErrorStack(32, "Request error. code=10301");
            } catch (ApiClient.ApiException e1) {
                e1.printStackTrace();
                appController.showCommonErrorDialog(32, "Request error. code=10301");
            }
        }
        updateBitrateIcon();
    }

    /**
     * Volume keys unmute. The back key is handled once until onResume clears backPressed: it
     * clears the login flag, resets setup if needed and goes back, returning false so the base
     * class does not handle it too.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("[HD_CAMERA_LOG]onKeyUp keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                unmuteIfMuted();
                break;
            case KeyEvent.KEYCODE_BACK:
                if(backPressed) {
                    return false;
                }
                backPressed = true;
                appSettings.putValue("hdcamLogin", false);
                appController.resetSetupIfNeeded();
                appController.switchViewItem(UiEvent.BACK);
                return false;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * A long press on either voice button opens the talk-mode dialog only while talking; every
     * path returns false, so the long press is not reported as consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onLongClick viewId=" + Integer.toHexString(view.getId()));
        switch (view.getId()) {
            case R.id.hdcam_voice_h:
            case R.id.hdcam_voice_v:
                if (!cameraData.isTalking()) {
                    return false;
                } else {
                    showTalkModeDialog();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * In landscape the slide panel is revealed if hidden and controlsHidden set, which
     * onOptionsMenuClosed clears before restarting auto-hide.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if(isLandscape()) {
            if(!slidePanel.isVisible()) {
                slidePanel.toggle();
            }
            controlsHidden = true;
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Volume asks the camera for its audio device, and result 100016 opens the volume dialog; the
     * four navigation items go through onStatusChanged2, which stops streaming first. Version uses
     * cached properties or requests them. Volume and unknown items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onOptionsItemSelected ItemId="
                + Integer.toHexString(item.getItemId()));
        switch (item.getItemId()) {
            case R.id.action_hd_camera_speaker_volume:
                Properties props = new Properties();
                props.setProperty("action", "getAudioDevice");
                sendCommandWithProps(UiEvent.HDCAM_GET_SPEAKER_VOLUME, props);
                showDialogId(1);
                break;
            case R.id.action_hdcam_set_thumbnail:
                onStatusChanged2(item.getItemId());
                return true;
            case R.id.action_hdcam_smart_recording:
                onStatusChanged2(item.getItemId());
                return true;
            case R.id.action_hdcam_settings:
                onStatusChanged2(item.getItemId());
                return true;
            case R.id.action_hdcam_sensor_log:
                onStatusChanged2(item.getItemId());
                return true;
            case R.id.action_hdcam_version:
                if (cameraData.getVersionProperties() == null) {
                    showDialogId(1);
                    calcUpBitrate();
                } else {
                    showVersionDialog(cameraData.getVersionProperties());
                }
                return true;
            case R.id.action_hdcam_fw_update:
                stopBitrateCheck();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Landscape controls resume their auto-hide countdown once the menu is gone.
        if(isLandscape()) {
            controlsHidden = false;
            startAutoHide();
        }
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Visibility is re-applied on each preparation so the firmware item follows the current
     * connection state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Resets the back guard and voice state, runs the firmware check, then shows dialog 1030 for
     * pending code 10012 or 1029 for 10014. It also clears the firmware-prompted flag, sets a
     * 999-second timeout and hides the temperature alert until new status arrives.
     */
    @Override
    public void onResume() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onResume");
        super.onResume();
        backPressed = false;
        voiceState = VoiceState.IDLE;
        int code = appSettings.getPendingCode();
        checkFirmwareUpdate();
        if (code == 10012) {
            showDialogId(1030);
        } else if (code == 10014) {
            showDialogId(1029);
        }
        appSettings.setFirmwarePrompted(false);
        appSettings.setTimeoutSeconds(999);
        hideTemperatureAlert();
    }

    /**
     * -1 marks that no menu navigation is in progress, which lets onStop stop the session; the
     * network client is attached after the base start.
     */
    @Override
    protected void onStart() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onStart");
        lastRequestCode = -1;
        appSettings.setCameraActive(false);
        super.onStart();
        networkManager.attachClient(networkClient);
    }

    /**
     * Ends any voice session, stops the update timers and bitrate monitoring, resets the controls
     * to idle and stores the mute state as 1 or 0 under camera_mute.
     */
    @Override
    protected void onStop() {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onStop");
        getFramerateSetting();
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
        modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
        stopBitrateMonitoring();
        showStoppedState2();
        int mute = muted ? 1 : 0;
        SecuritySettingUtility.setInt(getContentResolver(), "camera_mute", mute);

        // The session stays open when a menu navigation was recorded or this is a
        // HdcamThumbnailActivity, so those screens can reuse the stream.
        if (lastRequestCode == -1 && !((Object) this instanceof HdcamThumbnailActivity)) {
            networkManager.stopSession();
        }
        appSettings.setCameraActive(false);
        super.onStop();
    }

    /**
     * While talking, voice-button touches return false so click and long-click handling proceeds;
     * otherwise the touch drives onVoiceTouch and is consumed. Video-surface touches are consumed
     * unhandled unless the HD camera screen is current, where they slide the panels and return
     * false.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onTouch viewId=" + view.getId()
                + "MotionEvent:0x" + Integer.toHexString(event.getAction()));
        startAutoHide();
        switch (view.getId()) {
            case R.id.hdcam_voice_h:
            case R.id.hdcam_voice_v:
                if(cameraData.isTalking()) {
                    return false;
                } else {
                    onVoiceTouch(view, event);
                }
                return true;
            case R.id.hdcam_video:
                if(appController.getScreenState() != ScreenId.HD_CAMERA) {
                    return true;
                } else {
                    onSlideTouch(view, event);
                }
                break;
        }
        return false;
    }

    /**
     * Touches not consumed by a child view toggle the slide panel and restart auto-hide.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CameraLogger.logInfo("[HD_CAMERA_LOG]onTouchEvent MotionEvent:0x" + Integer.toHexString(event.getAction()));
        slidePanel.toggle();
        startAutoHide();
        return true;
    }

    /**
     * Shows the requested bitrate in Kbps, e.g. 2000 shows "2000Kbps"; the null check covers calls
     * before binding.
     */
    @Override
    protected void onBitrateRequested(int requestBitrate) {
        if(bitrateSpText != null) {
            bitrateSpText.setText(requestBitrate + "Kbps");
        }
    }

    /**
     * Shows the success count from bitrate monitoring as plain digits.
     */
    @Override
    protected void onSuccessCountChanged(int success) {
        if(bitrateUpText != null) {
            bitrateUpText.setText(String.valueOf(success));
        }
    }

    /**
     * Shows the error count from bitrate monitoring as plain digits.
     */
    @Override
    protected void onErrorCountChanged(int error) {
        if(bitrateDownText != null) {
            bitrateDownText.setText(String.valueOf(error));
        }
    }

    /**
     * Sleeps delayMillis on a pool thread, then onCaptureFinished runs on the UI thread through
     * onPostExecute unless the task was cancelled; an interrupted sleep is logged and the task
     * still completes.
     */
    private class DelayedRefreshTask extends AsyncTask {
        private int delayMillis = 0;

        public DelayedRefreshTask(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        /**
         * Returns 0 in every case; the value only carries the task to onPostExecute.
         */
        protected Integer sleepDelay(Integer... params) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 0;
        }
        /**
         * The isCancelled check skips the refresh for a task cancelled during its sleep.
         */
        protected void refreshAfterSleep(Integer result) {
            if(isCancelled()) {
                return;
            }
            onCaptureFinished();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // onConfigurationChanged passes an Integer array, so this cast holds.
            return sleepDelay((Integer[]) params);
        }

        @Override
        protected void onCancelled() {
            CameraLogger.logTrace("onCancelled");
        }

        @Override
        protected void onPostExecute(Object result) {
            // AsyncTask calls onCancelled instead of this once the task is cancelled.
            refreshAfterSleep((Integer) result);
        }
    }
}
