package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Pair;
import android.view.Display;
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
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasLoadingView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.tutorial.event.model.GuidanceEvent;

import java.util.ArrayList;

/**
 * Pet camera screen layer: it switches between live view and preset setting mode and lays out the
 * main and sub video frames.
 */
public class PETCameraView extends HdcamerasFrameLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener {
    public ViewMode viewMode = ViewMode.VIEW;
    public ArrayList<DetectionArea> presetList = new ArrayList<>();
    public DetectionArea selectedCamera = null;
    RelativeLayout.LayoutParams layoutParams;
    public ImageView centerIcon;
    public boolean isEoliaMode = false;
    public ImageView muteIcon;
    private ImageView connectionIcon;
    public ImageView btmVideoText;
    private TextView toolBarTitle;
    private int displayMode = 0;
    private boolean firstResume = true;
    private boolean recIconHidden = false;
    private ImageView cameraIcon;
    private TextView statusText;
    private TextView cameraNameText;
    private TextView presetNameText;
    private ImageView muteIcon2;
    private ImageView landscapeMuteIcon;
    private ImageView extraIcon;
    private ImageView openIcon;
    private HdcamerasFrameLayout contentFrame;
    private FrameLayout bottomFrame;
    private VideoViewHolder secondaryStream;
    private GL2JNIView subVideoView;
    private LinearLayout statusLayout;
    private LinearLayout btmBarLayout;
    private FrameLayout landscapeFrame;
    private ImageView homeButtonImage;
    private FrameLayout btmToolBarFrame;
    private RelativeLayout bottomLayout;
    private HdcamerasLoadingView loadingView;
    private ImageView portraitZoomInIcon;
    private ImageView recIconView;
    private TextView recLabel;
    private FrameLayout liveFrame;
    private FrameLayout shutterFrame;
    private FrameLayout closeFrame;
    private ImageView closeIconImage;
    private LinearLayout errorContainer;
    private TextView errorText;
    private LinearLayout connectingLayout;
    private ImageView landscapeSliderIcon;
    private VideoViewHolder liveViewPanel;
    private HdcamerasLoadingView connectingTopLoading;
    private ImageView landscapeRecIcon;
    private RelativeLayout bottomBarRelative;
    private RelativeLayout actionLogLayout;
    private RelativeLayout bottomPortraitBar;
    private FrameLayout lullabyFrame;
    private ImageView panIconA;
    private RelativeLayout seekbarPanelE;
    private LinearLayout leftPantilLayout;
    private LinearLayout rightPantilLayout;
    private Button buttonTop;
    private Button buttonBottom;
    private TextView autoTrackLabel;
    private ImageView enableButton;
    private CustomSeekBarLighting landscapeLightingSeek;
    private LinearLayout topToolbarLayout;
    private PanTiltController callbackListener;
    private boolean flinging = false;
    private RelativeLayout bottomLayout3;
    private FrameLayout talkTopLayout;
    private boolean isTalkActive = false;
    private TouchHandler gestureHandler;
    private boolean cancelClicked = false;
    private boolean backKeyPressed = false;
    private boolean clickAutoTrack = false;
    private int frameHeight = 0;
    private int baseHeight;
    private boolean fixedToolbar = false;
    private HdcamerasTopFragment cameraController;
    private boolean isPresetLocked = false;
    private CameraSettings cameraSettings = CameraSettings.getInstance();
    private boolean hasGetData = false;
    /**
     * Starts as (null, null). The second value tracks the last split flag passed to
     * setVideoViewSetting.
     */
    private Pair<Boolean, Boolean> talkPairState = Pair.create(null, null);

    /**
     * Puts the view into preset setting mode for the given preset. isActionCountLog selects the
     * title, sets isPresetLocked, chooses what Next does, and together with preset.readIsSet()
     * decides whether the trash icons show.
     */
    public void showPresetSettingMode(final DetectionArea preset, final boolean isActionCountLog) {
        CameraLogger.logTrace("Petcamera showPresetSettingMode");

        CameraLogger.logTrace("Log develop in showPresetSettingMode() in." + "isActionCountLog = " + isActionCountLog);
        if (isMenuOpen()) {
            setMenuOpen(false);
        }
        closePanels();
        fixedToolbar = true;
        // isPresetLocked simply mirrors the mode flag.
        isPresetLocked = isActionCountLog;
        setRecIconVisibility(View.INVISIBLE);
        cameraController.refreshView();
        cameraController.getPresetPanel().setStartIconVisibility(View.INVISIBLE);
        cameraController.getPresetPanel().setEndIconVisibility(View.INVISIBLE);
        presetNameText.setVisibility(View.GONE);

        if (!isActionCountLog) {
            toolBarTitle.setText(R.string.hdcameras_preset_title);

        } else {
            toolBarTitle.setText(R.string.hdcameras_preset_title_2);
        }
        final HdcamerasHomeActivity homeActivity;
        Activity activity = cameraController.getActivity();
        // When the activity is null or of another type, homeActivity stays null. The landscape
        // setup below is then skipped, and Next shows no guidance.
        if (activity != null && activity instanceof HdcamerasHomeActivity) {
            homeActivity = (HdcamerasHomeActivity) activity;
        } else {
            homeActivity = null;
        }
        if (homeActivity != null && homeActivity.isLandscape()) {
            landscapeFrame.setVisibility(View.VISIBLE);
            setDisplayPantilLandscape(View.VISIBLE);

        }
        liveFrame.setVisibility(View.GONE);
        closeFrame.setVisibility(View.GONE);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        float scale = getResources().getDisplayMetrics().density;
        // A subject of 0 removes the ABOVE rule, so both bars anchor to the parent bottom instead
        // of to a sibling. The same params object is given to both bars.
        barParams.addRule(RelativeLayout.ABOVE, 0);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomPortraitBar.setLayoutParams(barParams);
        bottomBarRelative.setLayoutParams(barParams);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A subject of 0 clears any BELOW anchor left over from another mode.
        params.addRule(RelativeLayout.BELOW, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekbarPanelE.setLayoutParams(params);

        landscapeSliderIcon.setImageResource(R.drawable.etcam_positionset_pan_slider_bar_base);
        portraitZoomInIcon.setImageResource(R.drawable.petcameras_selector_pan_waku_preset_portrait);
        buttonTop.setText(R.string.hdcameras_next);
        buttonBottom.setText(R.string.hdcameras_next);
        buttonTop.setVisibility(View.VISIBLE);
        buttonTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Next acts only for camera index 0 with a ready surface; otherwise the click does
                // nothing and hasGetData is unchanged. The landscape and portrait buttons share
                // this logic.
                if (cameraController.cameraIndex == 0
                        && liveViewPanel.isSurfaceReady()) {

                    if (isActionCountLog) {
                        CameraLogger.logTrace("[PET015] Enter from PET012 Landscape");
                        // The preset is stored before the guidance is shown, so later steps of the
                        // action-log flow can read it from selectedCamera.
                        selectedCamera = preset;
                        if (homeActivity != null) {
                            homeActivity.showGuidance(new GuidanceEvent(GuidanceEvent.GuidanceType.PET018_ACTION_LOG_GUIDANCE_FOCUS));
                        }
                    } else {
                        showPresetNameDialog(preset, false);
                    }
                    hasGetData = false;
                }
            }
        });
        buttonBottom.setVisibility(View.VISIBLE);
        buttonBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cameraController.cameraIndex == 0
                        && liveViewPanel.isSurfaceReady()) {

                    if (isActionCountLog) {
                        CameraLogger.logTrace("[PET015] Enter from PET012 Portrait");
                        selectedCamera = preset;
                        if (homeActivity != null) {
                            homeActivity.showGuidance(new GuidanceEvent(GuidanceEvent.GuidanceType.PET018_ACTION_LOG_GUIDANCE_FOCUS));
                        }
                    } else {
                        showPresetNameDialog(preset, false);
                    }
                    hasGetData = false;
                }
            }
        });
        setBitrateIconVisibility(View.GONE);
        openIcon.setVisibility(View.GONE);
        btmToolBarFrame.setVisibility(View.GONE);
        lullabyFrame.setVisibility(View.GONE);
        muteIcon2.setVisibility(View.GONE);
        landscapeMuteIcon.setVisibility(View.INVISIBLE);
        updateBottomBarVisibility(1);
        centerIcon.setVisibility(View.GONE);
        btmVideoText.setVisibility(View.GONE);
        shutterFrame.setVisibility(View.GONE);
        btmBarLayout.setVisibility(View.GONE);
        autoTrackLabel.setVisibility(View.GONE);
        btmBarLayout.setBackgroundColor(Color.TRANSPARENT);
        // The shutter display is refreshed only for camera index 1.
        if (cameraController.cameraIndex == 1) {
            setShutterDisplay(cameraController.cameraIndex);
        }
        panIconA.setImageResource(R.drawable.hdcameras_selector_icon_pan_2);
        landscapeRecIcon.setImageResource(R.drawable.hdcameras_selector_icon_pan_2);
        // The trash icons appear only for an already set preset in action-count-log mode; every
        // other case hides them.
        if (preset.readIsSet() && isActionCountLog) {
            CameraLogger.logTrace("Log develop in showPresetSettingMode() in." + " setTrashIconVisible");
            cameraController.getPresetPanel().setTrashIconVisibility(View.VISIBLE);
            extraIcon.setVisibility(View.VISIBLE);
        } else {
            cameraController.getPresetPanel().setTrashIconVisibility(View.GONE);
            extraIcon.setVisibility(View.GONE);
        }

    }

    public void setNameAndStatus(final String name) {
        cameraNameText.setText(name);
        statusText.setText(name);
    }

    /**
     * Leaves preset setting mode and restores the live-view toolbar, icons and bar anchors for the
     * current orientation. It may also send request 30332.
     */
    public void exitPresetSettingMode(String name, boolean isSendRequest) {
        CameraLogger.logTrace("Log develop in exitPresetSettingMode() in." + " cameraName = " + name + "" +
                "is send request #30332 : " + isSendRequest);
        // The flag is cleared before the early return, so the toolbar is released even when the
        // rest of the exit is skipped during playback.
        fixedToolbar = false;
        if (cameraController.isPlaying()) {
            return;
        }
        presetNameText.setVisibility(View.GONE);
        cameraController.refreshView();
        cameraController.getPresetPanel().setStartIconVisibility(View.VISIBLE);
        cameraController.getPresetPanel().setEndIconVisibility(View.VISIBLE);
        resetPantilVisibility();
        toolBarTitle.setText(name);
        setBitrateIconVisibility(View.VISIBLE);
        cameraController.getPresetPanel().setTrashIconVisibility(View.GONE);
        extraIcon.setVisibility(View.GONE);
        final HdcamerasHomeActivity homeActivity;
        Activity activity = cameraController.getActivity();
        if (activity != null && activity instanceof HdcamerasHomeActivity) {
            homeActivity = (HdcamerasHomeActivity) activity;
        } else {
            homeActivity = null;
        }
        setDisplayIconEolia(isEoliaMode);

        updateBottomBarVisibility(cameraController.cameraIndex);
        updateLayout();
        if (homeActivity != null && homeActivity.isLandscape()) {
            // This block runs only while the shutter frame is hidden. It makes the frame visible
            // itself, so a repeated call leaves the landscape bar alone.
            if (shutterFrame.getVisibility() != View.VISIBLE) {
                layoutParams = (RelativeLayout.LayoutParams) bottomBarRelative.getLayoutParams();
                // A value of 0 drops the parent-bottom rule, so the bar sits above the gray bottom
                // foundation instead.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.rl_gray_foudation_bottom_horizontal);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bottomBarRelative.setLayoutParams(layoutParams);
                landscapeMuteIcon.setVisibility(View.VISIBLE);
                buttonTop.setVisibility(View.GONE);
                btmToolBarFrame.setVisibility(View.VISIBLE);
                shutterFrame.setVisibility(View.VISIBLE);
            }
        } else {
            // This block is skipped when btmBarLayout is already visible, so the portrait bar is
            // not re-anchored.
            if (btmBarLayout.getVisibility() != View.VISIBLE) {
                RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                barParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                barParams.addRule(RelativeLayout.ABOVE, R.id.ln_bar_bottom_portrait);
                bottomPortraitBar.setLayoutParams(barParams);
                buttonBottom.setVisibility(View.GONE);
                updatePortraitBottomBar();
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        seekbarPanelE.setLayoutParams(params);
        landscapeSliderIcon.setImageResource(R.drawable.etcam_petlive_pan_slider_bar_base);
        portraitZoomInIcon.setImageResource(R.drawable.petcameras_selector_pan_waku_portrait);
        // The icon is VISIBLE only when recIconHidden is true and displayMode is non-zero;
        // otherwise it is INVISIBLE.
        setRecIconVisibility((!recIconHidden || displayMode == 0) ? View.INVISIBLE : View.VISIBLE);

        if (cameraController.cameraIndex == 1) {
            setShutterDisplay(cameraController.cameraIndex);
        }
        if (homeActivity != null && homeActivity.getLockState() == HdcamerasHomeActivity.LockState.UNLOCK) {
            // Request 30332 goes out only when the screen is unlocked, isSendRequest is true, and
            // either a talk is pending or the device is kind seven.
            if ((isTalkPending() || cameraSettings.isDeviceKindSeven()) && isSendRequest) {
                cameraController.handleRequestResult(30332);
            }
        }
    }

    public void showTopVideoConnectView(boolean isLiveViewOrientation) {
        CameraLogger.logTrace("Petcamera dispTopVideoConnectView");
        connectingLayout.setVisibility(View.GONE);
        connectionIcon.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        cameraIcon.setVisibility(View.GONE);
        setBtmToolBarIconEnable(true);
        if (isLiveViewOrientation) {
            talkTopLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            setShutterDisplay(cameraController.cameraIndex);
            setEnalbleForButtonLiveViewTop013(true);
            handleVisibilitySeekbarPortrait(View.GONE);
            liveFrame.setVisibility(View.GONE);
            closeFrame.setVisibility(View.GONE);
            setBitrateIconVisibility(View.GONE);

            // Camera index 1 keeps the close icon's space but hides it.
            if (cameraController.cameraIndex == 1) {
                closeIconImage.setVisibility(View.INVISIBLE);
            } else {
                closeIconImage.setVisibility(View.VISIBLE);
            }
            // The action log row appears only for device kind three, and only in the live-view
            // orientation.
            if (cameraSettings.isDeviceKindThree()) {
                actionLogLayout.setVisibility(View.VISIBLE);
            } else {
                actionLogLayout.setVisibility(View.GONE);
            }

        } else {
            talkTopLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            topToolbarLayout.setVisibility(View.GONE);
            handleVisibilitySeekbarPortrait(View.GONE);
            liveFrame.setVisibility(View.GONE);
            closeFrame.setVisibility(View.GONE);
            setShutterDisplay(cameraController.cameraIndex);
            secondaryStream.requestNotifyDraw();
            closeIconImage.setVisibility(View.GONE);
            actionLogLayout.setVisibility(View.GONE);
            // In landscape the status row is INVISIBLE rather than GONE, so it still takes space
            // after being made visible at the top of this method.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                statusLayout.setVisibility(View.INVISIBLE);
            }
        }

        setupGlobalLayoutListener();

    }

    /**
     * Lays out the main and sub video frames for the recording list, the full-screen sub view or
     * the split case, then schedules a redraw when needed.
     */
    public void setVideoViewSetting(boolean split, boolean isLand, boolean isShowRecListLayout) {
        CameraLogger.logTrace("Petcamera setVideoViewSetting");
        // Stored before the null checks, so the flag is recorded even when no layout is done.
        firstResume = isShowRecListLayout;
        if (cameraController == null) {
            return;
        }
        Activity activity = cameraController.getActivity();
        if (activity == null || !(activity instanceof HdcamerasHomeActivity)) {
            return;
        }
        HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity) activity;
        // Set padding of the mTopIconLayout/mBottomIconLayout
        int topIconPadding = 0;
        if (homeActivity.isLandscape()) {
            // This converts 8 dp to pixels, for example 24 px at density 3.0. Portrait keeps a top
            // padding of 0.
            topIconPadding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        }
        CameraLogger.logTrace("mTopIconLayout/mBottomIconLayout padding=" + topIconPadding + ".");
        statusLayout.setPadding(statusLayout.getPaddingLeft(),
                topIconPadding,
                statusLayout.getPaddingRight(),
                statusLayout.getPaddingBottom());

        bottomFrame.setVisibility(View.VISIBLE);
        subVideoView.setVisibility(View.VISIBLE);
        // Only the second value is updated here; the first keeps whatever it held.
        talkPairState = Pair.create(talkPairState.first, split);
        // All screen resolution
        Display display = homeActivity.getWindowManager().getDefaultDisplay();
        Point screen = new Point();
        display.getSize(screen);
        int screenWidth = screen.x;
        int screenHeight = screen.y;
        CameraLogger.logTrace("Screen para width = " + screen.x + "/height = " + screen.y);

        // Set relative layout for main video view/sub video view
        // content frame = main video view
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
        // bottom frame = sub video view
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
        // set video view size.
        CameraLogger.logTrace("[HDCAMERAS] setVideoViewSetting isSplit:" + String.valueOf(split) +
                " isLand:" + String.valueOf(isLand) + " isRecodingListDisp:" + String.valueOf(isShowRecListLayout) +
                " mDispBaseHeight:" + baseHeight + " mMainVideoViewHeight:" + frameHeight);

        // Rules from the previous call are cleared first, so an old anchor cannot combine with the
        // new one. The top margin is zeroed for the same reason.
        clearRelativeLayoutRules(contentParams);
        clearRelativeLayoutRules(bottomParams);
        bottomParams.topMargin = 0;
        if (isShowRecListLayout) {
            contentParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // The height is left at 0 and an aspect ratio is given instead; 0.5625 is 9/16.
            contentParams.height = 0;
            contentFrame.setAspectRatio(0.5625F);
            contentFrame.setVisibility(View.VISIBLE);

            // Hide sub video view.
            bottomFrame.setVisibility(View.GONE);
            bottomParams.addRule(RelativeLayout.BELOW, R.id.hdcameras_main_video_layout_pet);
            bottomParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.hdcameras_main_video_layout_pet);
            talkPairState = Pair.create(null, null);
            if (callbackListener != null) {
                callbackListener.resetScale();
            }
        } else {
            // When split is true, both frames keep their previous sizes and end up with no rules
            // at all, because they were cleared above.
            if (!split) {
                // sub video view fills the screen
                contentFrame.setVisibility(View.GONE);
                bottomFrame.setVisibility(View.VISIBLE);
                // The full display size is used because the sub video view is the only visible
                // frame in this case.
                bottomParams.width = screenWidth;
                bottomParams.height = screenHeight;
                if (isLand) {
                    // For parent-alignment verbs RelativeLayout only checks for a non-zero value,
                    // so the id here acts as TRUE.
                    bottomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.hdcameras_main_video_layout_pet);
                    bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.hdcameras_main_video_layout_pet);
                } else {
                    bottomParams.addRule(RelativeLayout.ALIGN_TOP, R.id.hdcameras_main_video_layout_pet);
                    bottomParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.hdcameras_main_video_layout_pet);
                }
            }
        }
        contentFrame.setLayoutParams(contentParams);
        bottomFrame.setLayoutParams(bottomParams);
        setupGlobalLayoutListener();

        // A redraw is requested when the pair's first value is still null outside the recording
        // list, or in landscape when the pair's two values differ. The second value was just set
        // to split above, and the recording-list branch resets both values to null.
        if ((talkPairState.first == null && !isShowRecListLayout)
                || (isLand && talkPairState.first != talkPairState.second)) {
            secondaryStream.requestNotifyDraw();
        }
    }

    public boolean hasConnectionIcon() {
        return this.connectionIcon != null;
    }

    /**
     * Check whether the touch coordinates lie inside the given view.
     *
     * @param x x coordinates of touch
     * @param y y coordinates of touch
     * @param v The view which receives touch
     * @return true if the point lies inside the view, false otherwise or if the view is null
     */
    public boolean isPointInView(int x, int y, ImageView v) {
        boolean ret = false;
        if (v == null) {
            return ret;
        }
        Rect rect = new Rect();
        int[] location = new int[2]; // view's location[0]=x, location[1]=y;
        v.getLocationOnScreen(location);
        v.getDrawingRect(rect);
        // getDrawingRect is in view-local coordinates. The offset moves it to screen coordinates,
        // so x and y must be screen coordinates too. Example: a 50x50 view at (100,200) gives the
        // rect (100,200)-(150,250); a point at x=150 is outside, because the right edge is
        // exclusive.
        rect.offset(location[0], location[1]);
        ret = rect.contains(x, y);
        return ret;
    }

    public void resetAutoTrackClick() {
        if (clickAutoTrack) {
            clickAutoTrack = false;
        }
    }

    public void hideStatusIfShutter() {
        // Only camera index 1 hides the status row; other indexes keep its current visibility.
        if (cameraController.cameraIndex == 1) {
            statusLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void handleLightingSeekBar() {
        // Lighting seek bars are set up only for device kind three; other kinds leave them
        // untouched.
        if (cameraSettings.isDeviceKindThree()) {
            CameraLogger.logTrace("call handle seekbar lighting.");
            setupLightingSeekBars();
            updateLightStatus((CameraInfo) null, 0);
        }
    }

    public void toggleLeftRightPantil() {
        // Exactly one pan/tilt layout is visible: the right one for device kind five, the left one
        // for every other kind.
        if (cameraSettings.isDeviceKindFive()) {
            rightPantilLayout.setVisibility(View.VISIBLE);
            leftPantilLayout.setVisibility(View.GONE);
        } else {
            leftPantilLayout.setVisibility(View.VISIBLE);
            rightPantilLayout.setVisibility(View.GONE);
        }

    }

    public boolean isTutorialRectangleShowing() {
        // Returns false when either the tutorial fragment or its dialog is null.
        if (cameraController.getTutorialDialogFragment() != null && cameraController.getTutorialDialogFragment().getDialog() != null) {
            CameraLogger.logTrace("isShowingTutorialRectangle = " + cameraController.getTutorialDialogFragment().getDialog().isShowing());
            return cameraController.getTutorialDialogFragment().getDialog().isShowing();
        }
        return false;
    }

    public enum ViewMode {
        VIEW,
        DELETE
    }

    /**
     * getValue returns the fixed number given to each constant, not its ordinal, so reordering the
     * constants keeps the values.
     */
    public enum TalkState {
        CALL_NON(0),
        CALL_PRESS_TALK(1),
        CALL_MUTUAL_TALK(2);

        private final int value;

        TalkState(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }
}
