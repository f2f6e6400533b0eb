/*
 * Runs the baby-monitor camera screen: a video preview with temperature, melody, recording and
 * two-way voice state, and buttons that turn user actions into UiEvents sent through
 * appController. Most controls exist twice, a portrait (V) and a landscape (H) copy, and the code
 * updates both so a rotation shows the same state. setupLayout points the orientation-specific
 * views and the slide panel at the current layout, both on create and on configuration change. The
 * screen reads its state from JSON in deviceState.status and cameraData; startOutsideHouseConnect
 * and onCaptureFinished re-read that JSON into the views. operationLocked blocks input after a
 * logout is detected, and onResume clears it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.camera;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.dialog.CameraDialogFragment;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BabyMonitorActivity extends CameraBaseActivity implements
        DialogInterface.OnClickListener, DialogInterface.OnKeyListener, View.OnClickListener, View.OnTouchListener {
    @SuppressWarnings({ "deprecation", "unused" })
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity handles the rotation itself, so the existing views stay and only the
        // orientation-dependent references are re-pointed.
        super.onConfigurationChanged(newConfig);
        // setupLayout rebinds chronometer to the view for the new orientation, so the record
        // timer's text must be written into that view afterwards.
        setupLayout();
        if (recordTimer != null) {
            recordTimer.setTimeText(chronometer);
        }
        recordUserInteraction();
        // A full refresh runs only when dialogFragment is null. onCaptureFinished then calls
        // createLocationCallback, which overwrites the temperature written just above with the
        // value from deviceState.status.
        if (dialogFragment == null) {
            onCaptureFinished();
            startOutsideHouseConnect();
        }
        // In landscape the slide panel is toggled and the auto-hide countdown restarted, the same
        // steps onCreate takes.
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
        }

    }
    
    /**
     * V fields belong to the portrait header and footer and H fields to the landscape ones. Each
     * pair is updated together.
     */
    private TextView photoButtonV = null;
    private TextView photoButtonH = null;
    private TextView movieButtonV = null;
    private TextView movieButtonH = null;
    private TextView voiceButtonV = null;
    private TextView voiceButtonH = null;
    private TextView stopButtonV = null;
    private TextView stopButtonH = null;
    private TextView melodyButtonV = null;
    private TextView melodyButtonH = null;
    private TextView stateText;
    private TextView deviceTextV;
    private TextView deviceTextH;
    private TextView temperatureTextV;
    private TextView temperatureTextH;
    /**
     * Re-pointed by setupLayout to the chronometer of the current orientation, so it is never
     * fixed to one view.
     */
    private TextView chronometer;
    
    private ImageView voiceStateImgV = null;
    private ImageView voiceStateImgH = null;
    
    private TextView recordingTextV;
    private TextView recordingTextH;
    private LinearLayout recordingLayoutH;
    
    private TextView lullabyTextV;
    private TextView lullabyTextH;
    private LinearLayout temperatureLayout = null;
    private LinearLayout lullabyLayoutH = null;
    
    private ImageButton menuButton = null;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before setContentView, and initViews must run after it because every
        // findViewById depends on the inflated layout.
        setCameraTitle();
        setContentView(R.layout.baby_monitor);
        
        initViews();
        setupLayout();
        
        // If the activity is already finishing here, no network client is created and the rest of
        // the setup is skipped.
        if (isFinishing()) {
            return;
        }
        networkClient = networkManager.createClient(previewSurface);
        
        initNetwork();
        
        // The listener is never removed, so the preview layout is recalculated on every global
        // layout pass, including after rotation.
        alertFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                calcPreviewLayout();
            }
        });

        // Shows dialog id 1 while the screen starts up.
        showDialogId(1);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        if (isLandscape()) {
            slidePanel.toggle();
            startAutoHide();
            
        }
        recordUserInteraction();
        // optInt returns 0 when "deviceNo" is absent, so a status without it selects device 0.
        deviceState.selectDevice(deviceState.status.optInt("deviceNo"));
        // Maps each nonzero recordStatus to the icon shown next to the recording text.
        // updateRecordingLayout looks it up, and a status with no entry yields 0, which sets no
        // icon.
        recordIconMap.append(1, R.drawable.camera_manualrec);
        recordIconMap.append(2, R.drawable.camera_schedulerec);
        recordIconMap.append(3, R.drawable.camera_sensorrec);
    }
    
    /**
     * Binds every view that exists in one layout only, plus both orientation copies of each paired
     * control, and wires their listeners once.
     */
    private void initViews() {
        previewSurface = (SurfaceView) findViewById(R.id.baby_monitor_video);
        stateText = (TextView) findViewById(R.id.baby_monitor_state_text);
        
        deviceTextV = (TextView) findViewById(R.id.baby_monitor_device_text_v);
        deviceTextH = (TextView) findViewById(R.id.baby_monitor_device_text_h);
        
        temperatureTextV = (TextView) findViewById(R.id.temperature_v);
        temperatureTextH = (TextView) findViewById(R.id.temperature_h);
        
        photoButtonV = (TextView) findViewById(R.id.baby_monitor_photo_v);
        photoButtonH = (TextView) findViewById(R.id.baby_monitor_photo_h);
        movieButtonV = (TextView) findViewById(R.id.baby_monitor_movie_v);
        movieButtonH = (TextView) findViewById(R.id.baby_monitor_movie_h);
        voiceButtonV = (TextView) findViewById(R.id.baby_monitor_voice_v);
        voiceButtonH = (TextView) findViewById(R.id.baby_monitor_voice_h);
        stopButtonV = (TextView) findViewById(R.id.baby_monitor_stop_v);
        stopButtonH = (TextView) findViewById(R.id.baby_monitor_stop_h);
        melodyButtonV = (TextView) findViewById(R.id.baby_monitor_melody_v);
        melodyButtonH = (TextView) findViewById(R.id.baby_monitor_melody_h);
        
        recordingTextV = (TextView) findViewById(R.id.baby_monitor_recording_text_v);
        recordingTextH = (TextView) findViewById(R.id.baby_monitor_recording_text_h);
        recordingLayoutH = (LinearLayout) findViewById(R.id.baby_monitor_recording_layout_h);
        
        lullabyTextV = (TextView) findViewById(R.id.lullaby_v);
        lullabyTextH = (TextView) findViewById(R.id.lullaby_h);
        
        voiceStateImgV = (ImageView) findViewById(R.id.voice_state_img_v);
        voiceStateImgH = (ImageView) findViewById(R.id.voice_state_img_h);
        
        alertFrame = (FrameLayout) findViewById(R.id.baby_monitor_video_layout);
        
        temperatureLayout = (LinearLayout) findViewById(R.id.temperature_layout);
        lullabyLayoutH = (LinearLayout) findViewById(R.id.lullaby_layout_h);
        
        menuButton = (ImageButton) findViewById(R.id.menu_moreoverflow);

        overlayView = findViewById(R.id.talking_message);

        photoButtonV.setOnClickListener(this);
        photoButtonH.setOnClickListener(this);
        movieButtonV.setOnClickListener(this);
        movieButtonH.setOnClickListener(this);
        // The voice buttons get touch listeners, not click listeners, so onTouch handles press and
        // release through onVoiceTouch.
        voiceButtonV.setOnTouchListener(this);
        voiceButtonH.setOnTouchListener(this);
        stopButtonV.setOnClickListener(this);
        stopButtonH.setOnClickListener(this);
        melodyButtonV.setOnClickListener(this);
        melodyButtonH.setOnClickListener(this);
        
        // Touches on the video surface reach onTouch, which passes them to onSlideTouch.
        previewSurface.setOnTouchListener(this);
        menuButton.setOnClickListener(this);
        
        // The portrait title comes from buildDeviceTitle and the landscape title from
        // getDeviceTitle. onCaptureFinished refreshes both the same way.
        deviceTextV.setText(buildDeviceTitle(deviceState.status, false));
        deviceTextH.setText(getDeviceTitle(deviceState.status));
    }
    
    /**
     * Picks the chronometer, alert and mute views for the current orientation and shows only that
     * orientation's header and footer. It rebuilds slidePanel, which wraps the two movable layouts
     * in landscape and null views in portrait.
     */
    private void setupLayout() {
        if (isLandscape()) {
            chronometer = (TextView) findViewById(R.id.baby_monitor_chronometer_h);
            alertText = (TextView) findViewById(R.id.alertImage_h);
            muteIcon = (ImageView) findViewById(R.id.mute_image_h);
            findViewById(R.id.main_header_v).setVisibility(View.GONE);
            findViewById(R.id.main_footer_v).setVisibility(View.GONE);
            findViewById(R.id.main_header_h).setVisibility(View.VISIBLE);
            findViewById(R.id.main_footer_h).setVisibility(View.VISIBLE);
            FrameLayout top = (FrameLayout) findViewById(R.id.movelayouttop);
            LinearLayout under = (LinearLayout) findViewById(R.id.movelayoutunder);
            // The landscape overlay layouts start invisible; the slide panel is what reveals them.
            top.setVisibility(View.INVISIBLE);
            under.setVisibility(View.INVISIBLE);
            
            setupMenuButton();
            
            slidePanel = new SlidePanel(top, under);
            
            // Landscape hides the action bar, and the overflow menu button set up just above
            // stands in for it.
            hideActionBar();
        } else {
            chronometer = (TextView) findViewById(R.id.baby_monitor_chronometer_v);
            alertText = (TextView) findViewById(R.id.alertImage_v);
            muteIcon = (ImageView) findViewById(R.id.mute_image_v);
            findViewById(R.id.main_header_v).setVisibility(View.VISIBLE);
            findViewById(R.id.main_footer_v).setVisibility(View.VISIBLE);
            findViewById(R.id.main_header_h).setVisibility(View.GONE);
            findViewById(R.id.main_footer_h).setVisibility(View.GONE);
            findViewById(R.id.movelayouttop).setVisibility(View.GONE);
            findViewById(R.id.movelayoutunder).setVisibility(View.GONE);
            
            slidePanel = new SlidePanel(null, null);
            showActionBar();
        }
        // Runs in both orientations because slidePanel was replaced with a new instance just
        // above.
        slidePanel.createAnimations();
        // The listeners are attached again on each call because alertText and muteIcon may now
        // point at the other orientation's views.
        alertText.setOnClickListener(this);
        muteIcon.setOnClickListener(this);
    }
    
    @Override
    public void recordUserInteraction() {
        try {
            String iText = "";
            if (!cameraData.temperatureData.isNull("data")
                    && !cameraData.temperatureData.optJSONObject("data").isNull("temperature")) {
                iText = cameraData.temperatureData.optJSONObject("data").getString("temperature");
                temperatureTextV.setText(formatTemperature(iText) + temperatureUnit);
                // The landscape text is copied from the portrait view so both show the identical
                // formatted string.
                temperatureTextH.setText(temperatureTextV.getText());
            } else {
                temperatureTextV.setText("--" + temperatureUnit);
                temperatureTextH.setText("--" + temperatureUnit);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void startOutsideHouseConnect() {
        try {
            if (operationLocked) {
                return;
            }
            updateRecordingLayout();
            // getJSONObject and getBoolean throw if "data" or "micForceStop" is missing. The catch
            // below then skips every remaining step of this refresh.
            if (cameraData.micData.getJSONObject("data").getBoolean("micForceStop")) {
                // When the device forced the mic off, the local voice request is dropped and
                // onCaptureFinished resets the voice buttons.
                cameraData.voiceRequest = null;
                onCaptureFinished();
            }

            updateAlertIcon();
            requestGpsUpdates();
            
            createLocationCallback();
            
            // updateDeviceStatus writes the status text and returns true when the status means
            // logout.
            boolean logout = updateDeviceStatus(deviceState.status, stateText);
            
            // On logout, lullabyNo -1 and recordStatus 0 are written first, so the following
            // onCaptureFinished hides the melody text and, through updateRecordingLayout, returns
            // to the idle button layout. Setting operationLocked before that call makes any later
            // startOutsideHouseConnect return at once.
            if (logout) {
                deviceState.status.put("lullabyNo", -1);
                deviceState.status.put("recordStatus", 0);
                resetCamera2();
                operationLocked = true;
                onCaptureFinished();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Shows the temperature from deviceState.status.temperature, or "--" with the unit when that
     * key is null or absent.
     */
    public void createLocationCallback() {
        try {
            String iText = null;
            if (!deviceState.status.isNull("temperature")) {
                iText = deviceState.status.getString("temperature");
                temperatureTextV.setText(formatTemperature(iText) + temperatureUnit);
                temperatureTextH.setText(temperatureTextV.getText());
            } else {
                temperatureTextV.setText("--" + temperatureUnit);
                temperatureTextH.setText("--" + temperatureUnit);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Despite its name, this method updates the melody UI from deviceState.status.lullabyNo. It
     * does nothing while a voice request is active, so the melody button keeps the disabled look
     * set in onCaptureFinished.
     */
    public void requestGpsUpdates() {
        try {
            if (cameraData.voiceRequest != null) {
                return;
            }
            // A value of -1 means no melody is playing. optInt returns 0 for a missing key, which
            // counts as melody index 0.
            int lullabyNo= deviceState.status.optInt("lullabyNo");
            if (lullabyNo >= 0) {
                lullabyTextV.setVisibility(View.VISIBLE);
                // The index is zero-based and the label one-based: lullabyNo 2 shows the melody
                // string followed by "3".
                lullabyTextV.setText(getString(R.string.melody) + Integer.toString(lullabyNo + 1));
                lullabyTextH.setVisibility(View.VISIBLE);
                lullabyTextH.setText(getString(R.string.melody) + Integer.toString(lullabyNo + 1));
                lullabyLayoutH.setVisibility(View.VISIBLE);
                // While a melody plays, the melody buttons show a stop icon, and onClick then
                // treats a press as a stop request.
                melodyButtonV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_bt_stop_pink,
                        0, 0);
                melodyButtonH.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_bt_stop_pink,
                        0, 0);
                // Records the playing index in melodyState so it matches the status reported by
                // the device.
                deviceState.melodyState.put("lullabyNo", lullabyNo);
            } else {
                lullabyTextV.setVisibility(View.GONE);
                lullabyTextH.setVisibility(View.GONE);
                melodyButtonV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_bt_melody_pink,
                        0, 0);
                melodyButtonH.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_bt_melody_pink,
                        0, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void setRange(int connectType, int connect) {
        CameraLogger.logInfo("connect is " + connect);
        switch (connect) {
        case 1:
        case 4:
            try {
                resetCamera2();
                // Stops the periodic camera-state timer so no later update overwrites the -1
                // status written next.
                ModelInterface.getInstance().stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                deviceState.status.put("deviceStatus", -1);
                // Writing deviceStatus -1 first means this refresh shows the status text for that
                // value; only a logout result from updateDeviceStatus locks the screen.
                startOutsideHouseConnect();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            break;
        default:
        }
    }
    
    @Override
    public void onCaptureFinished() {
        // If a voice session was asked to stop during start-up (START_IN_STOP) and a request
        // exists, this sends CAMERA_VOICE_END and returns without touching the UI.
        if(voiceState == VoiceState.START_IN_STOP){
            if(cameraData.voiceRequest != null){
                appController.selectTab(UiEvent.CAMERA_VOICE_END);
                voiceState = VoiceState.IDLE;
                return;
            }
        }
        voiceState = VoiceState.IDLE;
        // Resets voiceState to IDLE before the view changes below, for every path except the early
        // return above.
        updateSession();
        try {
            photoButtonV.setVisibility(View.VISIBLE);
            photoButtonH.setVisibility(View.VISIBLE);
            movieButtonV.setVisibility(View.VISIBLE);
            movieButtonH.setVisibility(View.VISIBLE);
            voiceButtonV.setVisibility(View.VISIBLE);
            voiceButtonH.setVisibility(View.VISIBLE);
            melodyButtonV.setVisibility(View.VISIBLE);
            melodyButtonH.setVisibility(View.VISIBLE);
            stopButtonV.setVisibility(View.GONE);
            stopButtonH.setVisibility(View.GONE);
            
            chronometer.setVisibility(View.GONE);
            recordingTextV.setVisibility(View.GONE);
            recordingLayoutH.setVisibility(View.GONE);
            lullabyTextV.setVisibility(View.GONE);
            lullabyTextH.setVisibility(View.GONE);
            lullabyLayoutH.setVisibility(View.GONE);
            
            deviceTextV.setText(buildDeviceTitle(deviceState.status, false));
            deviceTextH.setText(getDeviceTitle(deviceState.status));
            // Runs after the idle reset, so a nonzero recordStatus hides the photo and movie
            // buttons again and shows the stop button and chronometer.
            updateRecordingLayout();
            // A non-empty saveData.data.filename means a file was just saved. The toast appears,
            // and the filename is cleared so the same save is not reported on the next refresh.
            if (!cameraData.saveData.isNull("data")
                    && !cameraData.saveData.optJSONObject("data").isNull("filename")
                    && !cameraData.saveData.getJSONObject("data").getString("filename").equals("")) {
                showToast(getString(R.string.saved));
                cameraData.saveData.getJSONObject("data").put("filename", "");

                photoButtonV.setVisibility(View.VISIBLE);
                photoButtonH.setVisibility(View.VISIBLE);
                movieButtonV.setVisibility(View.VISIBLE);
                movieButtonH.setVisibility(View.VISIBLE);
                voiceButtonV.setVisibility(View.VISIBLE);
                voiceButtonH.setVisibility(View.VISIBLE);
                melodyButtonV.setVisibility(View.VISIBLE);
                melodyButtonH.setVisibility(View.VISIBLE);
            }
            // Runs after the lullaby views were hidden above, so the melody label reappears only
            // when lullabyNo is 0 or more.
            requestGpsUpdates();
            
            // During an active voice request, the voice button shows its active icon and the
            // melody buttons are greyed out and disabled, so a melody cannot start while talking.
            if (cameraData.voiceRequest != null) {
                voiceButtonV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bt_voice_pink_act, 0, 0);
                voiceButtonH.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bt_voice_pink_act, 0, 0);
                melodyButtonV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bt_melody_pink_gray, 0, 0);
                melodyButtonH.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bt_melody_pink_gray, 0, 0);
                melodyButtonV.setEnabled(false);
                melodyButtonH.setEnabled(false);
                voiceStateImgV.setVisibility(View.VISIBLE);
                voiceStateImgH.setVisibility(View.VISIBLE);
            } else {
                voiceButtonV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_bt_voice_pink, 0, 0);
                voiceButtonH.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_bt_voice_pink, 0, 0);
                melodyButtonV.setEnabled(true);
                melodyButtonH.setEnabled(true);
                voiceStateImgV.setVisibility(View.GONE);
                voiceStateImgH.setVisibility(View.GONE);
                // The overlay and auto-hide timers are restarted only when no voice request is
                // active.
                scheduleHideOverlay();
                startAutoHide();
            }
            
            createLocationCallback();
            
            updateMuteIcon();
            
            updateDeviceStatus(deviceState.status, stateText);
            // Status text and camera refresh run last so they use the fully updated JSON.
            refreshCamera();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Keys are recordStatus values and values are drawable resource ids; the map is filled at the
     * end of onCreate.
     */
    protected SparseIntArray recordIconMap = new SparseIntArray();
    
    /**
     * Switches between the idle and recording button sets based on
     * deviceState.status.recordStatus. A missing key reads as 0, which means idle.
     */
    private void updateRecordingLayout(){
        // Width 0 with a weight makes the temperature block share the row by weight: 0.4 when idle
        // and 0.3 while recording, leaving more room for the chronometer.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 0.4f;
        temperatureLayout.setLayoutParams(params);
        int recordStatus = deviceState.status.optInt("recordStatus");
        if(recordStatus == 0){
            // Status 0 stops the record timer and restores the photo and movie buttons.
            cancelRecordTimer();
            photoButtonV.setVisibility(View.VISIBLE);
            photoButtonH.setVisibility(View.VISIBLE);
            movieButtonV.setVisibility(View.VISIBLE);
            movieButtonH.setVisibility(View.VISIBLE);
            stopButtonV.setVisibility(View.GONE);
            stopButtonH.setVisibility(View.GONE);
            
            chronometer.setVisibility(View.GONE);
            recordingTextV.setVisibility(View.GONE);
            recordingLayoutH.setVisibility(View.GONE);
        }else{
            params.weight = 0.3f;
            
            temperatureLayout.setLayoutParams(params);
            // Each call with a nonzero status passes the current chronometer to startRecordTimer.
            // After a rotation the timer is therefore tied to the new orientation's view.
            startRecordTimer(chronometer);
            chronometer.setVisibility(View.VISIBLE);
            recordingTextV.setVisibility(View.VISIBLE);
            recordingLayoutH.setVisibility(View.VISIBLE);
            // In portrait the photo button becomes INVISIBLE so it keeps its space in the row. In
            // landscape it becomes GONE a few lines below.
            photoButtonV.setVisibility(View.INVISIBLE);
            photoButtonH.setVisibility(View.INVISIBLE);
            movieButtonV.setVisibility(View.GONE);
            movieButtonH.setVisibility(View.GONE);
            stopButtonV.setVisibility(View.VISIBLE);
            stopButtonH.setVisibility(View.VISIBLE);
            
            // Example: recordStatus 3 maps to the sensor-recording icon. A status with no map
            // entry returns 0 and leaves the text without an icon.
            int drawableId = recordIconMap.get(recordStatus);
            recordingTextV.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            recordingTextH.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            if(isLandscape()){
                photoButtonV.setVisibility(View.GONE);
                photoButtonH.setVisibility(View.GONE);
            }
        }
        
        
    }
    
    @Override
    public void onClick(View v) {
        if(operationLocked){
            appController.showDialogById(R.string.cant_operate);
            return;
        }
        switch(v.getId()){
        // The overflow button builds a popup with the same four items that onPrepareOptionsMenu
        // shows in the action bar.
        case R.id.menu_moreoverflow:
            PopupMenu popmenu = createActionMenu(v);
            popmenu.getMenu().findItem(R.id.action_camera_speaker_volume).setVisible(true);
            popmenu.getMenu().findItem(R.id.action_baby_monitor_settings).setVisible(true);
            popmenu.getMenu().findItem(R.id.action_sensor_log).setVisible(true);
            popmenu.getMenu().findItem(R.id.action_setting_device_setting).setVisible(true);
            popmenu.show();
            return;
        // The dialog positive button and the volume buttons go straight to the base class, before
        // the allowQuickAction check below.
        case R.id.positive_button:
        case R.id.volume_plus:
        case R.id.volume_minus:
            super.onClick(v);
            return;
        default:
            break;
        }
        
        // Every other click is dropped when allowQuickAction returns false. Otherwise the
        // auto-hide countdown restarts first.
        if (!allowQuickAction()) {
            return;
        }
        startAutoHide();
        switch (v.getId()) {
        case R.id.alertImage_h:
        case R.id.alertImage_v:
            showDialogId(1);
            appController.selectTab(UiEvent.ALERT_STOP);
            break;
        case R.id.baby_monitor_melody_h:
        case R.id.baby_monitor_melody_v:
            // The melody button toggles: with a melody playing (lullabyNo 0 or more) it sends a
            // stop event, otherwise it opens the melody picker.
            if(deviceState.status.optInt("lullabyNo") >= 0){
                showDialogId(1);
                appController.selectTab(UiEvent.BABY_MONITOR_MELODY_STOP);
                return;
            }
            showMelodyDialog();
            break;
        case R.id.baby_monitor_movie_h:
        case R.id.baby_monitor_movie_v:
            showDialogId(1);
            appController.selectTab(UiEvent.CAMERA_MOVIE_START);
            break;
        case R.id.baby_monitor_photo_h:
        case R.id.baby_monitor_photo_v:
            if (networkClient != null) {
                // The capture request is passed this activity. Nothing is sent while networkClient
                // is null.
                networkClient.requestCapture(this);
            }
            break;
        case R.id.baby_monitor_stop_h:
        case R.id.baby_monitor_stop_v:
            showDialogId(1);
            appController.selectTab(UiEvent.CAMERA_MOVIE_END);
            break;
        case R.id.baby_monitor_voice_h:
        case R.id.baby_monitor_voice_v:
            // The voice case toggles on cameraData.voiceRequest, and the request is cleared right
            // after the end event so the next press starts a new session.
            if (cameraData.voiceRequest != null) {
                showDialogId(1);
                appController.selectTab(UiEvent.CAMERA_VOICE_END);
                cameraData.voiceRequest = null;
            } else {
                showDialogId(1);
                appController.selectTab(UiEvent.CAMERA_VOICE_START);
            }
            break;
        default:
            super.onClick(v);
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!allowQuickAction()) {
            return false;
        }
        switch (keyCode) {
        // Back resets the camera and sends CAMERA_FINISH here; the screen change and finish happen
        // in onKeyUp.
        case KeyEvent.KEYCODE_BACK:
            resetCamera2();
            appController.selectTab(UiEvent.CAMERA_FINISH);
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            // Volume keys unmute first and then still reach super, so the normal volume handling
            // also runs.
            unmuteIfMuted();
            break;
        default:
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        CameraLogger.logTrace("[CAMERA_LOG] keyCode = " + keyCode + " vm.getView() = " + appController.getScreenState());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ViewManager vm = null;
            if (appController.isScreenShown(ScreenId.CAMERA_SELECT)) {
                vm = appController;
                vm.setView(ScreenId.CAMERA_SELECT);
            } else {
                vm = appController;
                vm.setView(ScreenId.CAMERA_LIST);
            }
            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (operationLocked) {
            appController.showDialogById(R.string.cant_operate);
            return true;
        }
        try {
            final int itemId = item.getItemId();
            if (itemId == R.id.action_baby_monitor_settings) {
                showDialogId(1);
                appController.selectTab(UiEvent.BABY_MONITOR_SETTING_DISP);
                return true;
            } else if (itemId == R.id.action_camera_speaker_volume) {
                showDialogId(1);
                appController.selectTab(UiEvent.CAMERA_VOLUME_DISP);
                return true;
            } else if (itemId == R.id.action_sensor_log) {
                showDialogId(1);
                appController.selectTab(UiEvent.BABY_MONITOR_SENSOR_LOG_DISP);
                return true;
            } else if (itemId == R.id.action_setting_device_setting) {
                // The device-settings item asks sessionManager for resource control with code 5
                // and the DEVICE_PROFILES_DISP event, then saves settings with a null object.
                appController.resetSetupIfNeeded();
                sessionManager.requestResourceControl(5, UiEvent.DEVICE_PROFILES_DISP);
                appSettings.saveSettings((JSONObject) null);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Items not handled above, and any item whose handling threw a JSONException, fall through
        // to the base class.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            operationLocked = false;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        menu.findItem(R.id.action_camera_speaker_volume).setVisible(true);
        menu.findItem(R.id.action_baby_monitor_settings).setVisible(true);
        menu.findItem(R.id.action_sensor_log).setVisible(true);
        menu.findItem(R.id.action_setting_device_setting).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }
    
    // This method is called whenever the view becomes active.
    @Override
    public void onResume() {
        super.onResume();
        // Resuming always unlocks input and clears voice state, so a lock from a logout does not
        // survive a pause and resume.
        operationLocked = false;
        voiceState = VoiceState.IDLE;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Attaches the client created in onCreate on every start.
        networkManager.attachClient(networkClient);
    }
        
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CameraLogger.logTrace("[CAMERA_LOG] MotionEvent:0x" + Integer.toHexString(event.getAction()));
        startAutoHide();
        switch(v.getId()){
        case R.id.baby_monitor_video:
            onSlideTouch(v, event);
            break;
        case R.id.baby_monitor_voice_v:
        case R.id.baby_monitor_voice_h:
            onVoiceTouch(v, event);
            return true;
        default:
            break;
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        slidePanel.toggle();
        startAutoHide();
        return true;
    }
    
    /**
     * Builds one entry per song from numOfSongs, for example 3 gives the melody string followed by
     * 1, 2 and 3. If the key is missing, num stays 0 and the list is empty.
     */
    public void showMelodyDialog() {
        updateSession();
        int num = 0;
        try {
            num = deviceState.status.getInt("numOfSongs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] items = new String[num];
        for (int i = 0; i < num; i++) {
            items[i] = getString(R.string.melody) + Integer.toString((i+1));
        }
        dialogFragment = CameraDialogFragment.newInstance();
        // The picker opens with the first song selected and uses dialog id 10, which
        // onClick(DialogInterface, int) checks for.
        dialogFragment.setSelectedIndex(0);
        dialogFragment.setItems((CharSequence[]) items);
        dialogFragment.setDialogId(10);
        dialogFragment.show(getFragmentManager(), "dialog");
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (dialogFragment.getDialogId()) {
        case 10:
            // The negative button closes the melody picker without sending anything.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
            } else {
                try {
                    // The zero-based selected index is written to both melodyRequest and
                    // melodyState before MELODY_START is sent, so the request and the local state
                    // agree.
                    deviceState.melodyRequest.put("lullabyNo", dialogFragment.getSelectedIndex());
                    deviceState.melodyState.put("lullabyNo", dialogFragment.getSelectedIndex());
                    showDialogId(1);
                    appController.selectTab(UiEvent.BABY_MONITOR_MELODY_START);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        default:
            super.onClick(dialog, which);
        }
    }
}
