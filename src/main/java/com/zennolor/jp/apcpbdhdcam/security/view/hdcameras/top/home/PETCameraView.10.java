package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.GL2JNIView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.IconCropView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateProgressBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pet camera home cell. Its visibility state is spread over many views, and isStreaming() and
 * fixedToolbar decide which of them the display methods show.
 */
public class PETCameraView extends HdcamerasFrameLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, TrackingHelper.PantilListener, upsideDownDivider.PresetListener {

    private RelativeLayout controlLayout;
    private ImageView connectionIcon;
    private GL2JNIView mainVideoView;
    private VideoViewHolder liveViewPanel;
    private HdcamerasFrameLayout liveStartFrame;
    private ImageView cameraIcon;
    private GL2JNIView subVideoView;
    private VideoViewHolder secondaryStream;
    private PetCameraViewHelper viewHelper;
    private FrameLayout bottomFrame;
    private RelativeLayout bottomLayout;
    private HdcamerasFrameLayout contentFrame;
    private ImageView modeIcon;
    private TextView recLabel;
    private FrameLayout presetFrame;
    private ImageView enableButton;
    private LinearLayout connectingLayout;
    public ImageView centerIcon;
    private ImageView portraitZoomInIcon;
    private ImageView panSliderBar;
    private GestureDetector gestureDetector;
    private FrameLayout closeFrame;
    private FrameLayout liveFrame;
    private TextView errorText;
    private LinearLayout errorContainer;
    private LinearLayout statusLayout;
    private LinearLayout btmBarLayout;
    private LinearLayout lullabyPanel;
    private FrameLayout topBarLayout;
    private ImageView leftIconTop;
    private ImageView leftIconLower;
    private ImageView micIcon;
    private Button buttonBottom;
    public ImageView bottomCenterIcon;
    private ImageView controlIconE;
    private ImageView iconSetC;
    private TextView toastText;
    private TextView presetNameText;
    private LinearLayout talkTopLayout;
    private ImageView talkMicTop;
    private ImageView shutterTopImage;
    private FrameLayout btmToolBarFrame;
    private FrameLayout landscapeFrame;
    private LinearLayout statusBar;
    private ImageView bitrateIconA;
    private ImageView bitrateIconB;
    private LinearLayout toolBarLayout;
    private LinearLayout recIconLayout;
    private ImageView landscapeMuteIcon;
    private ImageView modeIconBottom;
    private FrameLayout shutterFrame;
    private RelativeLayout bottomBarRelative;
    private RelativeLayout seekbarPanelE;
    private RelativeLayout bottomLayout3;
    private RelativeLayout talkLayoutC;
    private ImageView closeIconImage;
    private Dialog presetDialog;
    private RelativeLayout actionLogLayout;
    private ImageView recTopIcon;
    private ImageView portraitIconA;
    private ImageView portraitIconB;
    private ImageView landscapeIconA;
    private ImageView landscapeIconB;
    private ImageView dirIconA;
    private ImageView dirIconB;
    private DetectionArea currentCamera;
    private int baseHeight;
    private HdcamerasTopFragment cameraController;
    private int cellWidth;
    private int cellHeightH;
    private int cellWidthH;
    private LinearLayout detectTitleBottomLayout;
    private TextView detectTitleText;
    private LinearLayout detectTitleLayout;
    private ImageView topModeIcon;
    private RecyclerView detectAreaRecyclerSub;
    private View detectAreaView;
    private IconCropView cropViewH;
    private IconCropView cropViewSub;
    private int cellHeight;
    public HdcamerasDrawCircleTutorial circleTutorial;
    protected boolean active;
    HdcamerasFirmUpdateProgressBar firmUpdateProgressBar;
    public ImageView cameraIcon2;
    private boolean isTalkActive = false;
    private boolean isActionLogDetect = false;
    private boolean autoTrackPending = false;
    private int toastMessageId = 0;
    private boolean fixedToolbar = false;
    private boolean cancelClicked = false;
    private int shutterStatus = 0;
    public ViewMode viewMode = ViewMode.VIEW;
    public ArrayList<DetectionArea> presetList = new ArrayList<>();
    public DetectionArea selectedCamera = null;
    private CameraSettings cameraSettings = CameraSettings.getInstance();
    private boolean enabledFlag = false;
    private boolean pendingPresetUpdate = false;
    private List<Boolean> imageAreas = new ArrayList<>();
    private boolean hasGetData = false;
    private DetectionArea pendingCamera = null;
    protected TalkState talkState = TalkState.CALL_NON;
    private int displayMode = 0;

    /**
     * getValue() gives 0, 1 and 2 in declaration order.
     */
    public enum TalkState {
        CALL_NON(0),
        CALL_PRESS_TALK(1),
        CALL_MUTUAL_TALK(2);
        private final int value;

        TalkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ViewMode {
        VIEW,
        DELETE
    }

    public void dispTopView() {
        CameraLogger.logTrace("Petcamera dispTopView");
        // Nothing is done unless both frames exist; the other views below are used without null
        // checks.
        if (this.presetFrame == null || this.bottomFrame == null) {
            return;
        }

        // Clearing this lets a later dispCameraView hide the portrait seekbar again.
        fixedToolbar = false;

        // The top recording icon is refreshed here only while Gd is not active.
        if (!cameraSettings.isGdActive()) {
            displayRecordingIconInTop(false);
        }
        this.presetFrame.setVisibility(View.GONE);
        this.bottomLayout3.setVisibility(View.GONE);
        this.toastText.setVisibility(View.GONE);
        this.talkState = TalkState.CALL_NON;
        this.requestClearPresetList2(true);
        this.requestClearLullabyList();
        this.statusBar.setVisibility(View.GONE);
        this.btmBarLayout.setVisibility(View.GONE);
        this.closeFrame.setVisibility(View.GONE);
        this.liveFrame.setVisibility(View.GONE);
        this.landscapeFrame.setVisibility(View.GONE);
        this.btmToolBarFrame.setVisibility(View.GONE);
        this.centerIcon.setVisibility(View.GONE);
        this.bottomCenterIcon.setVisibility(View.GONE);
        setBitrateIconVisibility(View.GONE);
        handleVisibilitySeekbarLandscape(View.GONE);
        handleVisibilitySeekbarPortrait(View.GONE);

        this.cameraController.refreshView();
        this.shutterFrame.setVisibility(View.GONE);
        this.presetNameText.setVisibility(View.GONE);
        this.talkTopLayout.setVisibility(View.VISIBLE);
        this.bottomLayout.setVisibility(View.GONE);

        if (this.presetDialog != null) {
            this.presetDialog.dismiss();
        }

        if (isStreaming()) {
            this.statusBar.setVisibility(View.VISIBLE);
            this.cameraController.setLiveMode(true);
            this.statusLayout.setVisibility(View.VISIBLE);

            // On cameraIndex 1 the close icon is hidden, and the talk layout appears only for
            // device kinds eight or four.
            if(cameraController.cameraIndex == 1){
                closeIconImage.setVisibility(View.GONE);
                if(cameraSettings.isDeviceKindEightOrFour()){
                    this.talkLayoutC.setVisibility(View.VISIBLE);
                }else {
                    this.talkLayoutC.setVisibility(View.GONE);
                }
            } else {
                closeIconImage.setVisibility(View.VISIBLE);
            }

            setEnalbleForButtonLiveViewTop013(true);
            shutterTopImage.setEnabled(true);
            if(cameraSettings.isDeviceKindThree()){
                this.actionLogLayout.setVisibility(View.VISIBLE);
            } else {
                this.actionLogLayout.setVisibility(View.GONE);
            }
        }

        // Either call may throw IllegalStateException. It is caught and logged so that the
        // viewport and layout flags below are still applied.
        try {
            setTalkState(TalkState.CALL_NON);
            NetworkController.getInstance().setPlayModeIndex(3);
        } catch (IllegalStateException e) {
            CameraLogger.logWarn("Decode success rate fail to get. (HdvcmManager.getInstance() Exception)");
            e.printStackTrace();
        }

        NetworkController.getInstance().setViewport(1, 0.0f, 0.0f, 100.0f, 100.0f, false);

        applyLayoutFlags(false, false, true);
    }

    public void setModeIcon(int mode) {

        this.displayMode = mode;

        // Modes other than 2, 3 and 4 are still stored in displayMode, but the icons keep their
        // current image.
        switch (mode) {
            case 2: {
                this.modeIcon.setImageResource(R.drawable.mode_motion_white);
                this.modeIconBottom.setImageResource(R.drawable.mode_motion_white);
                break;
            }

            case 3: {
                this.modeIcon.setImageResource(R.drawable.mode_manual_white);
                this.modeIconBottom.setImageResource(R.drawable.mode_manual_white);
                break;
            }

            case 4: {
                this.modeIcon.setImageResource(R.drawable.mode_rec24h);
                this.modeIconBottom.setImageResource(R.drawable.mode_rec24h);
                break;
            }
        }
    }

    public void displayRecordingIconInTop(boolean dontShowIconWhileStreaming) {
        CameraLogger.logTrace("PETCameraView displayRecordingIconInTop isStreaming = " + isStreaming());

        String cameraId = cameraSettings.getBaseViannaId();
        CameraInfo deviceInfo = this.cameraSettings.findCameraByIndex(cameraId, this.cameraSettings.getSelectedCameraNumber());

        if (deviceInfo == null) {
            return;
        }

        int recordStatus = deviceInfo.getRecordStatus();
        // Status 0 always hides the icons. While streaming they are also hidden, but only when the
        // caller passes true.
        if (recordStatus == 0 ||
            (dontShowIconWhileStreaming && this.isStreaming()))
        {
            this.cameraIcon2.setVisibility(View.GONE);
            this.topModeIcon.setVisibility(View.GONE);
            return;
        }

        // A null controller counts as playing, so the icons are shown in that case.
        this.cameraIcon2.setVisibility(this.cameraController == null || this.cameraController.isPlaying() ? View.VISIBLE : View.GONE);
        this.topModeIcon.setVisibility(this.cameraController == null || this.cameraController.isPlaying() ? View.VISIBLE : View.GONE);

        // Statuses other than 2, 3 and 4 leave the icons visible with their previous image.
        switch (recordStatus)
        {
            case 3: {
                this.topModeIcon.setImageResource(R.drawable.mode_manual_white);
                break;
            }

            case 2: {
                this.topModeIcon.setImageResource(R.drawable.mode_motion_white);
                break;
            }

            case 4: {
                this.topModeIcon.setImageResource(R.drawable.mode_rec24h);
                break;
            }

            default:
                break;
        }
    }

    public void dispCameraView() {
        CameraLogger.logTrace("Petcamera dispCameraView");
        if (this.presetFrame == null||this.bottomFrame == null) {
            return;
        }
        this.cameraIcon2.setVisibility(View.GONE);
        this.topModeIcon.setVisibility(View.GONE);
        // The rec icon is re-shown only when the lullaby panel or the rec icon layout is visible.
        if(isLullabyPanelShown()){
            setRecIconVisibility2( View.VISIBLE, false);
        }
        this.modeIcon.setVisibility(View.VISIBLE);
        this.recLabel.setVisibility(View.VISIBLE);
        updateMuteIcons();
        this.toastText.setVisibility(View.GONE);
        this.statusBar.setVisibility(View.VISIBLE);
        this.cameraController.setLiveMode(false);
        this.talkTopLayout.setVisibility(View.GONE);

        // The portrait seekbar stays visible when returnToLiveView has set fixedToolbar.
        if(!fixedToolbar) {
            handleVisibilitySeekbarPortrait(View.GONE);
        }
        this.liveFrame.setVisibility(View.GONE);
        this.handleOpenButton();
        this.closeIconImage.setVisibility(View.GONE);
        this.actionLogLayout.setVisibility(View.GONE);

        this.panSliderBar.setImageResource(R.drawable.etcam_petlive_pan_slider_bar_base);
        this.portraitZoomInIcon.setImageResource(R.drawable.petcameras_selector_pan_waku_portrait);

        checkPanTiltTutorial();
        hideVoiceTutorial2();
        setBitrateIconVisibility(View.VISIBLE);

        handleDisplayPresetName();
    }

    public void dispBitrateIconSetting(int bitrate) {
        CameraLogger.logTrace("Petcamera dispBitrateIconSetting bitrate = " + bitrate);
        CameraSettings deviceInfo = CameraSettings.getInstance();
        NetworkController hdvcmManager = NetworkController.getInstance();

        // A display flag of 0 hides both icons and clears their images, whatever the bitrate is.
        if (deviceInfo.getBitrateDisplayFlag() == 0) {
            setBitrateIconVisibility(View.GONE);
            this.bitrateIconA.setImageDrawable(null);
            this.bitrateIconB.setImageDrawable(null);
            return;
        }

        int videoResolution = hdvcmManager.getResolution();

        SparseIntArray array = new SparseIntArray();

        switch (videoResolution){
            case 640: {
                array.put(128, R.drawable.bit_rate_01);
                array.put(256, R.drawable.bit_rate_02);
                array.put(512, R.drawable.bit_rate_03);
                array.put(1000, R.drawable.bit_rate_03);
                break;
            }
            case 1280: {
                array.put(128, R.drawable.bit_rate_01);
                array.put(256, R.drawable.bit_rate_02);
                array.put(512, R.drawable.bit_rate_02);
                array.put(1000, R.drawable.bit_rate_03);
                array.put(2000, R.drawable.bit_rate_03);
                break;
            }
            case 1920: {
                array.put(128, R.drawable.bit_rate_01);
                array.put(256, R.drawable.bit_rate_01);
                array.put(512, R.drawable.bit_rate_02);
                array.put(1000, R.drawable.bit_rate_02);
                array.put(2000, R.drawable.bit_rate_03);
                array.put(3000, R.drawable.bit_rate_03);
                break;
            }
            // An unknown resolution leaves the map empty, so the lookup below cannot set an image;
            // only the zero-bitrate image can still be set.
            default: {
                CameraLogger.logWarn("Invalid resolution.");
                this.bitrateIconA.setImageDrawable(null);
                this.bitrateIconB.setImageDrawable(null);
                setBitrateIconVisibility(View.GONE);
                break;
            }
        }

        // A zero bitrate sets the zero image and returns before the visibility step below, so the
        // icons keep whatever visibility they already had.
        if (bitrate == 0) {
            this.bitrateIconA.setImageResource(R.drawable.bit_rate_00);
            this.bitrateIconB.setImageResource(R.drawable.bit_rate_00);
            return;
        }

        // SparseIntArray.get returns 0 for a missing key, so the rounded value must equal one of
        // the keys exactly. Otherwise the check below leaves the previous image in place. Example:
        // at 1280 a value of 512 maps to bit_rate_02, while at 640 the same 512 maps to
        // bit_rate_03.
        int drawableID = array.get(deviceInfo.roundDownBitrate(bitrate));
        if (drawableID > 0) {
            this.bitrateIconA.setImageResource(drawableID);
            this.bitrateIconB.setImageResource(drawableID);
        }

        // The bitrate icons are shown only for cameraIndex 0 while the panel is not hidden.
        if ( this.cameraController.cameraIndex == 0 && !isPanelHidden()) {
            setBitrateIconVisibility(View.VISIBLE);
        } else {
            setBitrateIconVisibility(View.GONE);
        }
    }

    public boolean setPendingPresetUpdate(boolean pendingPresetUpdate) {
        this.pendingPresetUpdate = pendingPresetUpdate;
        // Returns the value just stored.
        return pendingPresetUpdate;
    }

    public void checkPanTiltTutorial() {
        // The tutorial is shown only while the stored value is not "1", and only for device kinds
        // two, six or seven. The stored value must not be null, since equals is called on it.
        if(!cameraSettings.getPetPantiltTutorialChecked().equals("1")){
            if(cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindSeven())
            {
                showPanTiltTutorial();
            }
        }
    }

    public void showAutoTrackToast(boolean autoTrackEnabled) {
        // This is a one-shot flag. It is cleared before the controller and panel checks, so a
        // toast skipped here is not shown later.
        if (!this.autoTrackPending) {
            return;
        }

        this.autoTrackPending = false;

        if (this.cameraController == null) {
            return;
        }

        if (isPanelHidden()) {
            return;
        }

        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) this.cameraController.getActivity();

        if (activity != null) {
            if (autoTrackEnabled) {
                this.cameraController.showToast(activity, R.string.hdcameras_toast_auto_track_on, true, false);
            } else {
                this.cameraController.showToast(activity, R.string.hdcameras_toast_auto_track_off, true, false);
            }
        }
    }

    // True when the recording icon matches the given record status, or while streaming.
    public boolean isRecordingIconConsistent(int recordStatus) {
        // Worked cases: status 0 with the icon INVISIBLE or GONE gives true; status 2 with the
        // icon INVISIBLE gives true, since only GONE counts as hidden; status 2 with the icon GONE
        // gives false unless streaming.
        return (recordStatus == 0 || this.cameraIcon2.getVisibility() != View.GONE)
                && (recordStatus != 0 || this.cameraIcon2.getVisibility() != View.VISIBLE)
                || isStreaming();
    }

    public void clearPreviewImages() {
        this.connectionIcon.setImageBitmap(null);
        this.connectionIcon.setImageDrawable(null);
        this.cameraIcon.setImageBitmap(null);
        this.cameraIcon.setImageDrawable(null);
    }

    public void returnToLiveView(boolean useSelectedPreset) {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) this.cameraController.getActivity();
        if (activity == null) {
            return;
        }
        // Setting this keeps the portrait seekbar visible on a later dispCameraView.
        this.fixedToolbar = true;
        this.cancelClicked = false;
        this.liveStartFrame.setVisibility(View.GONE);
        this.bottomFrame.setVisibility(View.VISIBLE);
        this.mainVideoView.setVisibility(View.GONE);
        this.subVideoView.setVisibility(View.VISIBLE);
        this.liveViewPanel.setVisibility(View.GONE);
        this.secondaryStream.setVisibility(View.VISIBLE);
        applyLayoutFlags(false, true, false);
        if (activity.isLandscape()) {
            this.toolBarLayout.setVisibility(View.VISIBLE);
            this.landscapeMuteIcon.setVisibility(View.INVISIBLE);
        } else {
            setTopIconVisibility(View.VISIBLE);
        }
        this.cameraController.refreshView();
        ((LinearLayout) this.detectAreaView.findViewById(R.id.bottom_button)).setVisibility(View.GONE);
        this.cropViewH.setVisibility(View.GONE);
        ((TextView) this.detectAreaView.findViewById(R.id.txt_note)).setVisibility(View.GONE);
        this.detectAreaRecyclerSub.setVisibility(View.GONE);
        this.detectTitleBottomLayout.setVisibility(View.GONE);
        this.cropViewSub.setVisibility(View.GONE);
        this.detectTitleText.setVisibility(View.GONE);
        this.detectTitleLayout.setVisibility(View.GONE);
        this.contentFrame.setVisibility(View.GONE);
        if (activity.isLandscape()) {
            this.requestClearPresetList2(false);
        } else {
            handleVisibilitySeekbarPortrait(View.VISIBLE);
            this.buttonBottom.setVisibility(View.VISIBLE);
        }
        // true applies selectedCamera; false applies the preset helper's current selection and, in
        // landscape, also shows the top bar and pan-tilt controls.
        if (useSelectedPreset) {
            this.applyDetectionArea(this.selectedCamera, true);
        } else {
            if (activity.isLandscape()) {
                this.topBarLayout.setVisibility(View.VISIBLE);
                setDisplayPantilLandscape(View.VISIBLE);
            }
            this.applyDetectionArea(this.cameraController.getPresetHelper().getSelectedPreset(), true);
        }
        // Cell sizes go back to 0 and the area list is emptied, the same reset that setHasGetData
        // performs on the sizes.
        this.cellWidth = 0;
        this.cellHeight = 0;
        this.cellWidthH = 0;
        this.cellHeightH = 0;
        this.imageAreas.clear();
    }

    public boolean setEnabledFlag(int value) {
        // Any non-zero value counts as enabled.
        this.enabledFlag = value != 0;
        return this.enabledFlag;
    }

    public boolean getAudioStreamMuted() {
        return active;
    }

    public int getBaseDisplayHeight() {
        return baseHeight;
    }

    public FrameLayout getBtmBarLayout() {
        // Returns shutterFrame, not the btmBarLayout field.
        return this.shutterFrame;
    }

    public GestureDetector getGestureDetector() {
        return this.gestureDetector;
    }

    public RelativeLayout getLayoutHorizontalPantilLandscape() {
        return bottomBarRelative;
    }

    public RelativeLayout getLayoutVerticalPantilLandscape() {
        // Device kind three uses controlLayout; all other kinds use seekbarPanelE.
        return (this.cameraSettings.isDeviceKindThree()) ? this.controlLayout : this.seekbarPanelE;
    }

    public int getMesID() {
        return this.toastMessageId;
    }

    public ViewMode getPresetScreenMode() {
        return viewMode;
    }

    public int getShutterStatus() {
        return this.shutterStatus;
    }

    public TalkState getTalkState() {
        return this.talkState;
    }

    public FrameLayout getTopBarLayout() {
        return this.topBarLayout;
    }

    public void resetIconFilters() {
        if (this.errorText != null) {
            this.errorText.setVisibility(GONE);
        }

        // Color filters are left in place while the firmware update progress bar is VISIBLE.
        if (this.firmUpdateProgressBar.getVisibility() != VISIBLE) {
            this.connectionIcon.setColorFilter(null);
            this.cameraIcon.setColorFilter(null);
        }
    }

    public void updateTalkIcons(int talkState) {

        // -1 shows the B icon of each pair; any other value shows the A icons.
        if (talkState == -1) {
            this.portraitIconA.setVisibility(View.GONE);
            this.portraitIconB.setVisibility(View.VISIBLE);
            this.landscapeIconA.setVisibility(View.GONE);
            this.landscapeIconB.setVisibility(View.VISIBLE);
            this.dirIconA.setVisibility(View.GONE);
            this.dirIconB.setVisibility(View.VISIBLE);
        } else {
            this.portraitIconA.setVisibility(View.VISIBLE);
            this.portraitIconB.setVisibility(View.GONE);
            this.landscapeIconA.setVisibility(View.VISIBLE);
            this.landscapeIconB.setVisibility(View.GONE);
            this.dirIconA.setVisibility(View.VISIBLE);
            this.dirIconB.setVisibility(View.GONE);
        }
    }

    public void setHasGetData(boolean hasGetData) {
        this.hasGetData = hasGetData;

        this.cellHeight = 0;
        this.cellWidth = 0;
        this.cellHeightH = 0;
        this.cellWidthH = 0;
    }

    public void handleResultCode(int resultCode) {
        // Only result code 30331 is handled; any other code is ignored.
        if (resultCode != 30331) {
            return;
        }

        // Camera type 4 falls through into type 5, so both types clear the preset list and apply
        // pendingCamera. Type 4 also adopts pendingCamera and sends a move first, so pendingCamera
        // must be non-null here. Other types do nothing.
        switch (this.cameraController.getCameraType()) {
            case 4: {
                this.currentCamera = pendingCamera;
                this.cameraController.sendPositionMove(30326, 3, this.currentCamera.readPositionNo());
                // falls through
            }

            case 5: {
                this.requestClearPresetList2(false);
                this.applyDetectionArea(this.pendingCamera, false);
                return;
            }
        }
    }

    /**
     * "Streaming" here means only that the connecting layout is GONE, so INVISIBLE counts as not
     * streaming. Many show/hide decisions in this class rest on this check.
     */
    public boolean isStreaming() {
        return this.connectingLayout.getVisibility() == GONE;
    }

    public void showStatusLayoutOnly() {
        // Hiding the connecting layout makes isStreaming() return true from here on.
        this.connectingLayout.setVisibility(GONE);
        this.connectionIcon.setVisibility(GONE);
        this.statusLayout.setVisibility(VISIBLE);
        this.errorContainer.setVisibility(GONE);
        this.cameraIcon.setVisibility(GONE);
        setTopIconVisibility(GONE);
    }

    public boolean isLullabyPanelShown() {
        // True if either the lullaby panel or the rec icon layout is VISIBLE.
        return this.lullabyPanel.getVisibility() == VISIBLE
                || this.recIconLayout.getVisibility() == View.VISIBLE;
    }

    public void updateMuteIcons() {
        CameraLogger.logTrace("Petcamera dispMuteIconSetting");
        final int icon_mic_mute_ON_h = R.drawable.hdcameras_selector_sound_on_h,
                ic_mic_mute_ON = R.drawable.hdcameras_selector_sound_on;

        final int standard_mic_mute_OFF = R.drawable.hdcameras_selector_sound_off;
        final int standard_mic_mute_OFF_h = R.drawable.hdcameras_selector_sound_off_h;
        if (this.cameraController == null) {
            return;
        }
        Activity activity = this.cameraController.getActivity();
        // The instanceof test guards the cast below, and it also rejects a null activity.
        if (activity == null || !(activity instanceof HdcamerasHomeActivity)) {
            return;
        }
        HdcamerasHomeActivity activity1 = (HdcamerasHomeActivity) activity;
        // active is also what getAudioStreamMuted() returns; when it is set, the sound-off images
        // are used.
        if (active) {
            this.iconSetC.setImageResource(standard_mic_mute_OFF_h);
            if (!activity1.isLandscape()) {
                this.enableButton.setImageResource(standard_mic_mute_OFF);
            }

            // recTopIcon is updated only while playing; otherwise it keeps its earlier image.
            if (this.cameraController.isPlaying()) {
                this.recTopIcon.setImageResource(standard_mic_mute_OFF);
            }
        } else {
            this.iconSetC.setImageResource(icon_mic_mute_ON_h);
            if (activity1.isLandscape()) {
                // In landscape the unmuted state shows no image on enableButton at all.
                this.enableButton.setImageDrawable(null);
            } else {
                this.enableButton.setImageResource(ic_mic_mute_ON);
            }
            if (this.cameraController.isPlaying()) {
                this.recTopIcon.setImageResource(ic_mic_mute_ON);
            }
        }
        // Talk state is applied after the mute images above and overrides them. Press-to-talk
        // forces the sound-off images and disables all three controls. Mutual talk forces sound-on
        // and enables them.
        if (this.talkState == TalkState.CALL_PRESS_TALK) {
            this.enableButton.setImageResource(standard_mic_mute_OFF);
            this.iconSetC.setImageResource(standard_mic_mute_OFF_h);
            this.recTopIcon.setImageResource(standard_mic_mute_OFF);
            this.enableButton.setEnabled(false);
            this.iconSetC.setEnabled(false);
            this.recTopIcon.setEnabled(false);
        } else if (this.talkState == TalkState.CALL_MUTUAL_TALK) {
            this.enableButton.setEnabled(true);
            this.iconSetC.setEnabled(true);
            this.recTopIcon.setEnabled(true);
            this.recTopIcon.setImageResource(ic_mic_mute_ON);
            this.enableButton.setImageResource(ic_mic_mute_ON);
            this.iconSetC.setImageResource(icon_mic_mute_ON_h);
        } else if (this.isStreaming()) {
            this.enableButton.setEnabled(true);
            this.iconSetC.setEnabled(true);
            this.recTopIcon.setEnabled(true);
        }

        // This runs last, so for cameraIndex 1 these two controls stay disabled whatever the talk
        // state set above.
        if(cameraController.cameraIndex == 1){
            this.enableButton.setEnabled(false);
            this.iconSetC.setEnabled(false);
        }
    }

    public void updateTalkActImage() {
        CameraLogger.logTrace("Petcamera setResourceImageTalkAct");

        TalkState state = getTalkState();

        // The icon that gets updated follows the visible layout: talkMicTop when the top talk
        // layout shows, controlIconE when the bottom bar is not VISIBLE, otherwise micIcon.
        if(talkTopLayout.getVisibility() == VISIBLE ){
            if (state == TalkState.CALL_MUTUAL_TALK) {
                this.talkMicTop.setImageResource(R.drawable.talk_2way_act);
            } else if (state == TalkState.CALL_PRESS_TALK) {
                this.talkMicTop.setImageResource(R.drawable.push_to_talk_act);
            } else {
                this.talkMicTop.setImageResource(R.drawable.ic_mic_active);
            }
        }
        else {
            if(btmBarLayout.getVisibility() != VISIBLE){
                if (state == TalkState.CALL_MUTUAL_TALK) {
                    this.controlIconE.setImageResource(R.drawable.talk_2way_yoko_act);
                } else if (state == TalkState.CALL_PRESS_TALK) {
                    this.controlIconE.setImageResource(R.drawable.push_to_talk_white_act);
                } else {
                    this.controlIconE.setImageResource(R.drawable.ic_mic_active);
                }
            }
            else {
                if (state == TalkState.CALL_MUTUAL_TALK) {
                    this.micIcon.setImageResource(R.drawable.talk_2way_act);
                } else if (state == TalkState.CALL_PRESS_TALK) {
                    this.micIcon.setImageResource(R.drawable.push_to_talk_act);
                } else {
                    this.micIcon.setImageResource(R.drawable.ic_mic_active);
                }
            }
        }
    }
}
