/*
 * Lets the user view and change one camera's video brightness on a five-step scale (0 to 4) while
 * live video plays in a surface view. The down and up buttons step the shared brightness field and
 * send a 30401 request only when the value really moved. The seek bar updates the field and label
 * colours as it moves and sends the request when the drag ends. Replies come back through
 * onWebSocketResult: a 30401 reply closes the progress dialog, and a 30301 reply attaches the
 * video surface and reloads the controls from the cached camera settings through isProcessing.
 * Store notifications for the current base and camera trigger that same reload.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasVideoOverlay;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RelayRestartDialog;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements a touch listener only to swallow touches on the video surface, and a seek bar
 * listener to drive the level labels and send the setting.
 */
public class CameraBrightnessFragment extends BaseSettingFragment implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private TextView cameraName;
    private TextView subCameraName;
    private SeekBar brightnessSeekBar;
    /**
     * Working brightness level, kept in 0..4 by adjustBrightness and used as an index into
     * brightnessIcons. isProcessing and onViewCreated reload it from the cached "Video" settings;
     * buttons and seek bar change it before it is sent.
     */
    private int brightness;
    private ImageView downButton;
    private ImageView upButton;
    private ImageView brightnessBar;

    TextView smallLevel1Label;
    TextView smallLevel2Label;
    TextView centerLevelLabel;
    TextView bigLevel1Label;
    TextView bigLevel2Label;

    private HdcamerasVideoOverlay videoOverlay;
    private LinearLayout shutterCloseLayout;
    private ImageView shutterCloseIcon;
    private LinearLayout nameLayout;
    private LinearLayout headerLayout;

    /**
     * Measured widths from the one-shot layout listeners in setupLayoutListeners; each stays 0
     * until its listener has run.
     */
    int nameLayoutWidth;
    int headerLayoutWidth;

    /**
     * Five bar images indexed by brightness: index 0 is the lowest (down2), index 2 is neutral,
     * index 4 is the highest (up2).
     */
    private final static int[] brightnessIcons = new int[]{R.drawable.etcam_brightness_down2, R.drawable.etcam_brightness_down1, R.drawable.etcam_brightness_0,
            R.drawable.etcam_brightness_up1, R.drawable.etcam_brightness_up2};

    public static CameraBrightnessFragment newInstance() {
        CameraBrightnessFragment fragment = new CameraBrightnessFragment();
        return fragment;
    }

    /**
     * The last value read through settingsStore.findValue for the current camera. It decides the
     * shutter state and lets onTagEvent skip updates when nothing changed.
     */
    private int cachedBrightness = 0;

    /**
     * Rebuilds the controls from the cached camera settings. Both buttons are first enabled, then
     * each is limited by the level (down needs brightness > 0, up needs brightness < 4).
     * updateButtonsEnabled must run last because it can only turn buttons off; run earlier, its
     * result would be overwritten. For example, at brightness 4 only the down button stays
     * enabled, unless updateButtonsEnabled then disables both.
     */
    private void isProcessing() {
        updateShutterState(cachedBrightness);

        downButton.setEnabled(true);
        upButton.setEnabled(true);

        try {
            String baseVianaId = settingsStore.getBaseVianaId();
            int cameraIndex = settingsStore.getInUseCameraNo();
            JSONObject data = settingsStore.loadCameraSettings(baseVianaId, cameraIndex);
            if ( null == data ) {
                CameraLogger.logWarn("Camera Settings cache not found.");
                viewController.showCommonErrorDialog(1, "Camera Settings cache not found.");
                return;
            }
            // getJSONObject throws when "Video" is missing, which leads to the catch; optInt
            // yields 0 when "brightness" is missing.
            JSONObject videoSettings = data.getJSONObject("Video");
            brightness = videoSettings.optInt("brightness");
        } catch (JSONException e) {
            e.printStackTrace();
            viewController.showCommonErrorDialog(1, "Web Socket Response error. : VIEW DISP. ");
        }

        // brightness must be 0..4 here to index the five-entry icon array.
        brightnessBar.setImageResource(brightnessIcons[brightness]);
        downButton.setEnabled(brightness>0);
        upButton.setEnabled(brightness<4);
        updateButtonsEnabled();
    }

    @Override
    public void onWebSocketResult(WebSocketMessage webSocketMessage, int resultCode) {
        // Only request codes 30301 and 30401 are handled; any other reply returns at once, and a
        // handled reply with no request JSON shows an error dialog.
        int resultCode2 = webSocketMessage.getRequestCode();
        if( resultCode2 == 30301 || resultCode2 == 30401){
            JSONObject jsonResponse = webSocketMessage.getRequestJson();
            if (jsonResponse == null) {
                viewController.showCommonErrorDialog(1, "Response null");
                return;
            }
        } else {
            return;
        }

        // A non-zero result code goes to checkResponse and stops here, so no success handling runs
        // for that reply.
        if (resultCode != 0) {
            int resultCode3 = webSocketMessage.getRequestCode();
            if( resultCode3 == 30301 || resultCode3 == 30401){
                checkResponse(webSocketMessage);
                return;
            } else {
                CameraLogger.logTrace("Invalid case.");
            }
        }
        int res = webSocketMessage.getRequestCode();
        switch (res) {
            case 30401: {
                // Reply to the brightness request sent by handleRemoteLoginFailure; it only closes
                // the wait dialog and leaves the controls as they are.
                dismissProgressDialog();
                break;
            }

            case 30301: {
                // Handler.post queues attachSurfaceView to run later, so isProcessing below
                // refreshes the controls before the surface is attached.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        attachSurfaceView();
                    }
                });
                isProcessing();
                break;
            }

            default:
                CameraLogger.logTrace("Invalid case.");
                break;

        }
    }

    @Override
    protected void onStringIntChanged(String uid, int cameraNo) {
        super.onStringIntChanged(uid, cameraNo);
        // Refresh only when the notification is for the base and camera this screen shows;
        // notifications for other cameras are ignored.
        if (TextUtils.equals(settingsStore.getBaseVianaId(), uid) && settingsStore.getInUseCameraNo() == cameraNo) {
            isProcessing();
        }
    }

    @Override
    protected void onTagEvent(String uid) {
        super.onTagEvent(uid);
        String currentUid = settingsStore.getBaseVianaId();
        int currentCameraNo = settingsStore.getInUseCameraNo();
        // This local value shadows the brightness field; it is the store value used for the
        // shutter state, not the level being edited.
        int brightness = settingsStore.findValue(uid, currentCameraNo);
        // Refreshes only for the current base and only when the stored value differs from
        // cachedBrightness, so repeated identical notifications cause no redraw.
        if (TextUtils.equals(currentUid, uid) && cachedBrightness != brightness) {
            cachedBrightness = brightness;
            isProcessing();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Live view starts as soon as the fragment is attached, before its views exist;
        // onCreateView then creates the stream client for the surface.
        startLiveView();

    }

    @Override
    public void onClick(View v) {

        // When isClickEvent returns false the click is dropped entirely, including the base class
        // handling below.
        if (!isClickEvent()) {
            return;
        }

        switch (v.getId()) {
            case R.id.oudoor_hdcam_settings_down:
                // A request is sent only if the level actually moved; at 0 a down press (or at 4
                // an up press) changes nothing and sends nothing.
                if (decreaseBrightness()) {
                    handleRemoteLoginFailure(brightness);
                }
                break;
            case R.id.oudoor_hdcam_settings_up:
                if (increaseBrightness()) {
                    handleRemoteLoginFailure(brightness);
                }
                break;
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new ActionBarFactory().createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_VIDEO_BRIGHTNESS);
        View mainView = inflater.inflate(R.layout.hdcameras_setting_camera_video_brightness, container, false);

        nameLayout = (LinearLayout) mainView.findViewById(R.id.layout_name);
        headerLayout = (LinearLayout) mainView.findViewById(R.id.vertical_header);

        cameraName = (TextView) mainView.findViewById(R.id.hdcameras_select_camera_name);
        subCameraName = (TextView) mainView.findViewById(R.id.hdcameras_sub_camera_name);

        surfaceView = (SurfaceView) mainView.findViewById(R.id.outdoor_camera_bright_video);

        // The surface consumes all touches through onTouch.
        surfaceView.setOnTouchListener(this);

        downButton = (ImageView) mainView.findViewById(R.id.oudoor_hdcam_settings_down);
        upButton = (ImageView) mainView.findViewById(R.id.oudoor_hdcam_settings_up);

        brightnessBar = (ImageView) mainView.findViewById(R.id.brightness_settings_bar);
        videoOverlay = (HdcamerasVideoOverlay) mainView.findViewById(R.id.video_overlay);

        brightnessSeekBar = (SeekBar) mainView.findViewById(R.id.speaker_slider);
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        // Both buttons start disabled and are enabled only once isProcessing has run after a 30301
        // reply or a matching store notification.
        downButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        streamClient = NetworkController.getInstance().createStreamClient(surfaceView);

        shutterCloseLayout = (LinearLayout) mainView.findViewById(R.id.ln_shutter_close);
        shutterCloseIcon = (ImageView) mainView.findViewById(R.id.img_shutter_close_brightness);

        // The seek bar and shutter views must already be found here, because updateShutterState
        // uses them.
        cachedBrightness = settingsStore.findValue(settingsStore.getBaseVianaId(), settingsStore.getInUseCameraNo());
        updateShutterState(cachedBrightness);

        // On failure the level labels are never looked up and no layout listeners are added, so
        // the view is returned only partly set up.
        if ( !bindCameraInfo(mainView) ) {
            viewController.showCommonErrorDialog(1, "no cache data");
            return mainView;
        }

        smallLevel1Label = (TextView) mainView.findViewById(R.id.brightness_1_small);
        smallLevel2Label = (TextView) mainView.findViewById(R.id.brightness_2_small);
        centerLevelLabel = (TextView) mainView.findViewById(R.id.brightness_0);
        bigLevel1Label = (TextView) mainView.findViewById(R.id.brightness_1_big);
        bigLevel2Label = (TextView) mainView.findViewById(R.id.brightness_2_big);

        videoOverlay.showPleaseWait(ThumbnailManager.getInstance().loadAlternateThumbnail());
        NetworkController.getInstance().setViewMode(3);
        // Width measuring starts only after the views are bound, because the listeners read the
        // name and header layouts.
        setupLayoutListeners();
        return mainView;
    }

    @Override
    public void onDestroy() {
        // Live view is stopped before the base class tears down the fragment.
        viewController.postEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        CameraLogger.logTrace("Set brightness onProgressChanged in..");
        applyProgress(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        CameraLogger.logTrace("Set brightness onStartTrackingTouch in..");
        applyProgress(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        CameraLogger.logTrace("Set brightness onStopTrackingTouch in..");
        // The setting is sent once, when the drag ends, with the level reached by the last
        // progress change.
        handleRemoteLoginFailure(brightness);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the video surface, so it gets no default touch
        // handling.
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads the cached level into the seek bar. When no cache exists it returns early and the
        // seek bar keeps its default; a JSON error keeps the previous brightness value and still
        // applies it.
        try {
            String baseVianaId = settingsStore.getBaseVianaId();
            int cameraIndex = settingsStore.getInUseCameraNo();
            JSONObject data = settingsStore.loadCameraSettings(baseVianaId, cameraIndex);
            if ( null == data ) {
                CameraLogger.logWarn("Camera Settings cache not found.");
                return;
            }
            JSONObject videoSettings = data.getJSONObject("Video");
            brightness = videoSettings.optInt("brightness");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setProgress triggers onProgressChanged when the value differs, which reapplies the same
        // level through applyProgress.
        brightnessSeekBar.setProgress(brightness);
        updateLevelColors(brightness);
    }

    @Override
    protected void onRefresh() {
    super.onRefresh();
        // Hides the video overlay after the base class refresh.
        videoOverlay.hide();
    }

    private boolean increaseBrightness() {
        return adjustBrightness(+1);
    }

    private boolean decreaseBrightness() {
        return adjustBrightness(-1);
    }

    /**
     * Can only disable the buttons, never enable them. They stay as set unless all three checks
     * pass: the camera is not both control value 1 and a base-station camera without a
     * user-selected alternative, the base has access, and the network manager allows it.
     */
    private void updateButtonsEnabled() {
        int cameraNo = settingsStore.getInUseCameraNo();
        String baseVianaId = settingsStore.getBaseVianaId();

        int control = CameraSettings.getInstance().findValue(baseVianaId, cameraNo);
        boolean isPrivate = control == 1;
        boolean isMultiCam = settingsStore.isBsCameraWithoutUserSelectedAlt();
        boolean isEnable = !isPrivate || !isMultiCam;
        boolean isRemoteEnabled = networkManager.hasAccess(baseVianaId);
        boolean isRemoteAllowed = networkManager.isAllowed();
        if (!(isEnable && isRemoteEnabled && isRemoteAllowed)) {
            downButton.setEnabled(false);
            upButton.setEnabled(false);
        }
    }

    private void setupLayoutListeners() {

        ViewTreeObserver vto = nameLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Records the measured width, then removes itself so it runs only once.
                nameLayoutWidth = nameLayout.getMeasuredWidth();
                CameraLogger.logTrace(""+ nameLayout.getMeasuredWidth());
                CameraLogger.logTrace(""+ nameLayout.getWidth());

                ViewTreeObserver obs = nameLayout.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }

        });

        ViewTreeObserver vto1 = headerLayout.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                headerLayoutWidth = headerLayout.getMeasuredWidth();
                ViewTreeObserver obs = headerLayout.getViewTreeObserver();

                // Uses the name width recorded by the first listener. For example, at 480 dpi 40
                // dp becomes 120 px; a 600 px name row gives 480, which is not above a 500 px
                // header, so the main name is hidden and the sub name shown.
                obs.removeOnGlobalLayoutListener(this);

                    // Switch to the sub camera name when the name row does not fit
                    if((nameLayoutWidth - dpToPx(40,getActivity())) <= headerLayoutWidth) {
                        cameraName.setVisibility(View.GONE);
                        subCameraName.setVisibility(View.VISIBLE);
                    }
            }

        });

    }

    private int dpToPx(int dp, Context context){
        // The density ratio is cut to an integer before scaling: at 480 dpi it is 3, so 40 dp
        // gives 120 px, but at 240 dpi 1.5 becomes 1 and gives 40 px, and below 160 dpi the result
        // is 0.
        float density = context.getResources().getDisplayMetrics().densityDpi;
        return dp * (int)(density/DisplayMetrics.DENSITY_DEFAULT);
    }

    private void applyProgress(SeekBar seekBar) {
        // Copies the bar position into the shared field so a later stop-tracking event sends it.
        brightness = seekBar.getProgress();
        updateLevelColors(brightness);
    }

    /**
     * Fills the base and camera name views from the cache and returns false when the camera
     * settings are missing or lack a "Name" object. optString yields an empty string when
     * "baseName" or "cameraName" is absent.
     */
    private boolean bindCameraInfo(View mainView) {
        String baseVianaId = settingsStore.getBaseVianaId();
        int cameraIndex = settingsStore.getInUseCameraNo();
        JSONObject data = settingsStore.loadCameraSettings(baseVianaId, cameraIndex);
        if ( null == data ) {
            return false;
        }
        try {
            JSONObject baseInfo = settingsStore.getBaseInformationData(baseVianaId);
            String apName = baseInfo.optString("baseName");
            String cameraTitle = data.getJSONObject("Name").optString("cameraName");
            TextView apNameView = (TextView) mainView.findViewById(R.id.hdcameras_select_ap_name);

           // For such cameras the base name is hidden and both camera name views use the body text
           // style; otherwise the base name is shown followed by a comma and space.
           if(settingsStore.isBsCameraWithoutUserSelectedAlt()){
               apNameView.setVisibility(View.GONE);
               cameraName.setTextAppearance(getActivity(), R.style.HdcamerasBody1);
               subCameraName.setTextAppearance(getActivity(), R.style.HdcamerasBody1);
            }
            else{
               apNameView.setText(apName + ", ");
               apNameView.setVisibility(View.VISIBLE);
            }

            TextView cameraNameView = (TextView) mainView.findViewById(R.id.hdcameras_select_camera_name);
            cameraNameView.setText(cameraTitle);
            // Both views get the same title, so the layout listener can swap between them without
            // setting any text.
            subCameraName.setText(cameraTitle);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sends the brightness setting as {"cameraNo": n, "Video": {"brightness": b}} with request
     * code 30401 and shows the wait overlay; the reply closes it in onWebSocketResult.
     */
    private void handleRemoteLoginFailure(int brightness) {

        JSONObject jParams = new JSONObject();
        JSONObject videoAdjust_Settings = new JSONObject();
        try {
            jParams.put("cameraNo", settingsStore.getInUseCameraNo());
            videoAdjust_Settings.put("brightness", brightness);
            jParams.put("Video", videoAdjust_Settings);
            sendRequest(30401, jParams);
            showPleaseWait();
        } catch (JSONException e) {
            e.printStackTrace();
            viewController.showCommonErrorDialog(1, "Web Socket Request error. : JSONException. ");
        }
    }

    /**
     * Moves the level by step and clamps it to 0..4, returning whether it changed. For example, at
     * 4 with step +1 the value becomes 5, is clamped back to 4 and returns false, so the caller
     * sends no request.
     */
    private boolean adjustBrightness(int step) {
        int oldBrightness = brightness;
        brightness += step;
        brightness = Math.max(brightness, 0);
        brightness = Math.min(brightness, 4);

        final boolean historyChanged = oldBrightness != brightness;
        return historyChanged;
    }

    private void updateShutterState(int newCachedBrightness) {
        // A store value of 1 on a base-station camera without a user-selected alternative shows
        // the shutter overlay and locks the seek bar; any other case hides the overlay and unlocks
        // it.
        boolean isShutterClose = newCachedBrightness == 1 && settingsStore.isBsCameraWithoutUserSelectedAlt();

        if (isShutterClose) {
            shutterCloseLayout.setVisibility(View.VISIBLE);
            shutterCloseIcon.setImageResource(R.drawable.ic_status_privacy_wh);
        } else {
            shutterCloseLayout.setVisibility(View.GONE);
        }
        brightnessSeekBar.setEnabled(!isShutterClose);
    }

    private void updateLevelColors(int cache) {
        // Highlights one of five labels in blue and sets the rest to the title colour: 0 is small
        // level 2, 1 is small level 1, 2 is the centre, 3 is big level 1, 4 is big level 2. Values
        // outside 0..4 leave all colours unchanged.
        switch (cache){
            case 0:
                smallLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_blue_solid));
                smallLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                centerLevelLabel.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                bigLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                bigLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                break;
            case 1:
                smallLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                smallLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_blue_solid));
                centerLevelLabel.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                bigLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                bigLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                break;
            case 2:
                smallLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                smallLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                centerLevelLabel.setTextColor(getResources().getColor(R.color.hdcameras_blue_solid));
                bigLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                bigLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                break;
            case 3:
                smallLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                smallLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                centerLevelLabel.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                bigLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_blue_solid));
                bigLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                break;
            case 4:
                smallLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                smallLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                centerLevelLabel.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                bigLevel1Label.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
                bigLevel2Label.setTextColor(getResources().getColor(R.color.hdcameras_blue_solid));
                break;
        }
    }
    
    @Override
    public void onSettingEnter() {
        viewController.postEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // Stops the live view as a side effect before returning the screen identifier.
        viewController.postEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_VIDEO_SETTING;
    }

    @Override
    public void onSettingShow() {
        viewController.postEvent(UiEvent.CAMERA_LIST_STOP_LIVE);
        // Live view is stopped before the restart dialog is shown.
        showDialog(new RelayRestartDialog());
    }

    @Override
    public void onSettingHide() {
        // Sets the "LimitTimerReStart" property, restarts live view and puts the wait overlay back
        // until video arrives again.
        settingsStore.putProperty("LimitTimerReStart", true);
        viewController.postEvent(UiEvent.CAMERA_LIST_START_LIVE);
        videoOverlay.showPleaseWait(ThumbnailManager.getInstance().loadAlternateThumbnail());
    }

    @Override
    public void onSettingLoad() {
        // Switches the settings activity to the camera video settings screen.
        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_VIDEO_SETTING);
    }
}
