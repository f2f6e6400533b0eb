package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.GL2JNIView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.app.EoliaLauncher;
import com.zennolor.jp.apcpbdhdcam.security.util.external.applaunch.AppLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.IconCropView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pet camera live-view screen. It routes clicks on its controls, touches and flings on the video,
 * and rotation changes, and it sizes the video surfaces to the stream.
 */
public class PETCameraView extends HdcamerasFrameLayout implements View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener, GestureDetector.OnGestureListener, View.OnClickListener{
    private RelativeLayout bottomLayout;
    private ImageView bottomIcon;
    private LinearLayout statusLayout;
    public ImageView bufferIcon;
    private ImageView controlIconB;
    private ImageView controlIconC;
    private ImageView controlIconD;
    private ImageView controlIconE;
    private GL2JNIView mainVideoView;
    private GL2JNIView subVideoView;

    private VideoViewHolder liveViewPanel;
    private VideoViewHolder secondaryStream;

    private Dialog presetDialog;

    private LinearLayout lullabyPanel;
    private FrameLayout lullabyFrame;

    private LinearLayout bottomBar;
    private FrameLayout bottomFrame;
    private HdcamerasFrameLayout contentFrame;
    private Button autoTrackButton;
    private RelativeLayout bottomLayout3;
    private PanTiltController subView;
    private FrameLayout presetFrame;
    private ImageView iconSetC;

    private HdcamerasTopFragment cameraController;
    private TouchHandler gestureHandler;

    private boolean allowScroll = true;
    private boolean flinging = false;
    private boolean cancelClicked = false;

    private LinearLayout panelSecondary;
    private boolean isFirstNotify = false;
    private boolean clickAutoTrack = false;

    private LinearLayout btmBarLayout;

    private FrameLayout closeFrame;
    private FrameLayout liveFrame;

    private ImageView micIcon;
    public ImageView muteIcon;

    public HdcamerasDrawCircleTutorial circleTutorial;
    private Button buttonBottom;
    protected boolean active;

    private IconCropView cropViewSub;
    private IconCropView cropViewH;
    private ImageView centerIcon;
    private ImageView leftIconMiddle;
    private ImageView cameraPositionIcon;
    private ImageView cameraIcon2;
    private ImageView toolbarImage;
    private Button autoTrackButtonHori;
    private ImageView landscapeMuteIcon;

    private CustomSeekBarLighting landscapeLightingSeek;
    RelativeLayout.LayoutParams layoutParams;

    private ImageView controlIconLeft;
    private boolean fixedToolbar = false;

    public static enum ViewMode {VIEW, DELETE}
    public ViewMode viewMode = ViewMode.VIEW;
    public DetectionArea selectedCamera = null;

    private CameraSettings cameraSettings = CameraSettings.getInstance();

    public boolean isDisplayed = false;
    private boolean hiddenTimerRunning = false;
    public boolean deleteRequested = false;
    private List<Boolean> imageAreas = new ArrayList<>();
    private Pair<Boolean, Boolean> talkPairState = Pair.create(null, null);
    private int displayMode = 0;

    /**
     * getValue returns the numeric code of each talk state: 0, 1 and 2.
     */
    public enum TalkState {
        CALL_NON(0),            // Not communicating
        CALL_PRESS_TALK(1),     // Press talk button
        CALL_MUTUAL_TALK(2);    // Mutual talk button

        private final int value;
        private TalkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public void updatePushTalkEnabled() {
        CameraLogger.logTrace("Petcamera readyPushTalk");

        // Push-to-talk is turned off only for camera index 1. With no controller it stays enabled.
        boolean readyPushTalk = !(cameraController != null && cameraController.cameraIndex == 1);
        micIcon.setEnabled(readyPushTalk);
        controlIconE.setEnabled(readyPushTalk);
    }

    public void toggleToolbar() {
        // While the lullaby frame is shown, the status bar, preset frame and bottomLayout3 are
        // hidden. The else branch shows the first two again but leaves bottomLayout3 as it is.
        if (lullabyFrame.getVisibility() == View.VISIBLE) {
            statusLayout.setVisibility(View.INVISIBLE);
            presetFrame.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            presetFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = cameraController.getActivity();
        HdcamerasHomeActivity homeActivity = null;
        if (activity != null && activity instanceof HdcamerasHomeActivity) {
            homeActivity = (HdcamerasHomeActivity) activity;
        }

        // Every case except the two full-screen buttons returns, so only those two reach
        // setShutterDisplay after the switch.
        switch (v.getId()) {
            case R.id.btn_delete:
            case R.id.btn_delete_h:
                if (homeActivity != null) {
                    showDeletePresetDialog(homeActivity);
                }
                return;
            case R.id.img_delete:
            case R.id.img_delete_h:
                deleteRequested = true;
                viewMode = ViewMode.DELETE;
                showPresetList(viewMode);
                return;
            case R.id.btn_cancel:
            case R.id.btn_cancel_h:
                viewMode = ViewMode.VIEW;
                showPresetList(viewMode);

                // Cancel releases any orientation lock so the screen can rotate again.
                cameraController.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                return;
            case R.id.petcam_preset_list_layout:
                // Tapping the list background in DELETE mode only returns to VIEW mode. In VIEW
                // mode the same tap clears the list.
                if (viewMode == ViewMode.DELETE) {
                    viewMode = ViewMode.VIEW;
                    showPresetList(viewMode);
                } else {
                    requestClearPresetList2(true);
                }
                return;
            case R.id.hdcam_settings_image_set:
            case R.id.hdcam_settings_image_set_h:
                if (homeActivity == null) {
                    return;
                }
                IconCropView cropView;
                // The crop view depends on orientation: cropViewSub in landscape, cropViewH in
                // portrait.
                if (homeActivity.isLandscape()) {
                    imageAreas.clear();
                    cropView = cropViewSub;
                } else {
                    imageAreas.clear();
                    cropView = cropViewH;
                }

                imageAreas = cropView.computeImageAreas();

                CameraLogger.logTrace("[PET015] mImageAreas16x12 save: " + imageAreas);

                // showPresetNameDialog
                if (!isDialogShowing()) {
                    showPresetNameDialog(selectedCamera, true);
                }
                return;
            case R.id.hdcam_settings_cancel:
            case R.id.hdcam_settings_cancel_h:
                cancelImageSetting(true);
                return;
            case R.id.btn_up:
                cameraSettings.setPositionBarDetectionArea(true);
                setPositionBarLanscape(true);
                return;
            case R.id.btn_down:
                cameraSettings.setPositionBarDetectionArea(false);
                setPositionBarLanscape(false);
                return;
            case R.id.icon_eolia:
            case R.id.icon_eolia_land:
                if (homeActivity != null) {
                    if (!homeActivity.isAppLaunchAllowed()) {
                        return;
                    }
                    final AppLauncher appLauncher = new AppLauncher(homeActivity, new EoliaLauncher());
                    appLauncher.launch();
                }
                return;
            case R.id.hdcameras_bt_full_bottom_top13:
                CameraLogger.logTrace("open full screen");
                if (homeActivity == null) {
                    return;
                }
                if (cameraController.isFullScreen()) {
                    cameraController.toggleFullScreen(homeActivity);
                }
                // This button only leaves full screen; it does nothing when the view is not
                // already full screen.
                break;
            case R.id.hdcameras_bt_full_top013:
                if (homeActivity != null) {
                    cameraController.toggleFullScreen(homeActivity);
                } else {
                    return;
                }
                break;
            case R.id.hdcameras_rec_start_bottom_top13:
            case R.id.hdcameras_rec_start_bottom_window_top13:
                if (!homeActivity.isRecordClickAllowed()) {
                    CameraLogger.logTrace("recording press start record : can not click multi times");
                    return;
                }

                CameraLogger.logTrace("start record top13");

                if (cameraSettings.isDeviceKindFive()) {
                    CameraInfo selectedCamera = cameraSettings.findCameraByIndex(cameraSettings.getBaseViannaId(), cameraSettings.getSelectedCameraNumber());
                    // On device kind five, a camera in record status 4 gets the 24-hour notice
                    // instead of a start request.
                    if (selectedCamera != null) {
                        CameraLogger.logTrace("check record status when request manual = " + selectedCamera.getRecordStatus());
                        // Record status 4: 24-hour recording
                        if (selectedCamera.getRecordStatus() == 4) {
                            if (homeActivity != null) {
                                homeActivity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA245_NOTICE_RECORDING_24H));
                            }
                            return;
                        }
                    }
                }

                NetworkController controller = NetworkController.getInstance();
                // check exist manual record start request queue
                if (controller.hasQueuedRequest(cameraSettings.getBaseViannaId(), 30305)) {
                    CameraLogger.logTrace("recording: exists 30305 request.no send 30305 request.");
                    return;
                }
                cameraController.sendRequest(30305);
                return;
            case R.id.hdcameras_rec_stop_bottom_top13:
            case R.id.hdcameras_rec_stop_bottom_window_top13:
                if (!homeActivity.isRecordClickAllowed()) {
                    CameraLogger.logTrace("recording press stop record : can not click multi times");
                    return;
                }
                CameraLogger.logTrace("stop record top13");

                // Record status 4: 24-hour recording
                if (displayMode == 4) {
                    if (homeActivity != null) {
                        homeActivity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA245_NOTICE_RECORDING_24H));
                    }
                    return;
                }

                NetworkController networkController = NetworkController.getInstance();
                // check exist manual record stop request queue
                if (networkController.hasQueuedRequest(cameraSettings.getBaseViannaId(), 30306)) {
                    CameraLogger.logTrace("exists 30306 request.no send 30306 request.");
                } else {
                    cameraController.sendRequest(30306);
                }

                // The stop flag is set whether a new stop request was sent or one was already
                // queued. The 24-hour notice path returns before reaching this.
                cameraController.setManualRecordStopped(true);
                return;
            default:
                return;
        }
        setShutterDisplay(cameraController.cameraIndex);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CameraLogger.logTrace("onConfigurationChanged_View");

        super.onConfigurationChanged(newConfig);
        // After the base class handling, everything below runs only when
        // isBsCameraWithoutUserSelected() is true. The display area is then reset to the full
        // 0..100 range before the layout is rebuilt.
        if (!cameraSettings.isBsCameraWithoutUserSelected()) return;

        reloadLayout();
        NetworkController.getInstance().setDisplayArea(1, 0f, 0f, 100f, 100f,false);

        if (!isShowActionLogDetectArea2()) {
            setupGlobalLayoutListener();
        }

        Configuration currentConfig = newConfig;
        int orientation = currentConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handleVisibilitySeekbarLandscape(View.VISIBLE);
            if (isPanelHidden() || isShowActionLogDetectArea2()) {
                landscapeMuteIcon.setVisibility(View.GONE);
            } else {
                landscapeMuteIcon.setVisibility(View.VISIBLE);
            }
        } else {
            handleVisibilitySeekbarLandscape(View.GONE);
            if (isLiveViewReady() && !cameraController.isFullScreen()) {
                handleOpenButton();
            }

            if (fixedToolbar) {
                closeFrame.setVisibility(View.GONE);
                liveFrame.setVisibility(View.GONE);
            }
        }

        // Icon display
        setShutterDisplay(cameraController.cameraIndex);

        if (hasPresetListLayout()) {
            if ((viewMode == ViewMode.VIEW || viewMode == ViewMode.DELETE) && (presetDialog == null || !presetDialog.isShowing())) {
                CameraLogger.logTrace("Petcamera onConfig isShowingPreset");

                showPresetList(viewMode);
            }
        }

        if (isShowingPresetList2() && (presetDialog == null || !presetDialog.isShowing())) {
            CameraLogger.logTrace("Petcamera onConfig isShowingLullabySetting");
        }

        if (!fixedToolbar) {
            setShutterDisplay(cameraController.cameraIndex);
        }

        if (isShowActionLogDetectArea2()) {
            showActionLogDetectArea();
        }

        // Only portrait and landscape change the controller's landscape flag; any other
        // orientation value leaves it as it was.
        if (subView != null) {
            subView.refresh();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                subView.setLandscape(false);
            }
            if (orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
                subView.setLandscape(true);
            }
        }
        toggleSelectionFlag();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // flinging is set before the try, so it stays true even if reading the events throws.
        flinging = true;
        try {

            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();

            // A fling counts as horizontal when it moves farther in x than in y, by more than 50
            // pixels, at more than 100 pixels per second. Any other fling turns off allowScroll.
            // Both paths return false, so the fling is never consumed.
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 50 && Math.abs(velocityX) > 100) {
                // A horizontal swipe only reads the panel state
                (diffX > 0 ? panelSecondary : btmBarLayout).getVisibility();
                return false;
            }
            allowScroll = false;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While bottomLayout is visible, every touch is consumed and nothing below runs.
        if (bottomLayout.getVisibility() == View.VISIBLE) return true;

        // The gesture handler sees every sub video event, before the controller and activity
        // checks can return early.
        if (v == subVideoView && gestureHandler != null) {
            gestureHandler.onTouch(v, event);
        }
        if (cameraController == null) return false;

        Activity activity = cameraController.getActivity();
        HdcamerasHomeActivity homeActivity = null;
        if (activity != null && activity instanceof HdcamerasHomeActivity) {
            homeActivity = (HdcamerasHomeActivity) activity;
        }
        if (homeActivity == null) return false;

        CameraLogger.logTrace("getview id = " + v.getId() + "---event action = " + event.getAction());

        // Touch event
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int id = v.getId();
            if (id == R.id.hdcameras_bt_full) {
                CameraLogger.logTrace("open full screen");
                if (cameraController.isFullScreen()) {
                    cameraController.toggleFullScreen(homeActivity);
                    return false;
                }

                setShutterDisplay(cameraController.cameraIndex);
            } else if (id == R.id.hdcameras_main_video || id == R.id.hdcameras_sub_video){
                // On device kinds two, six and seven, a tap on the video is ignored unless the
                // view is already full screen.
                if (cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindSeven()) {
                    boolean isFullScreen = cameraController.isFullScreen();
                    if (!isFullScreen) return false;
                }

                // Press TalkButton
                if (getTalkState() == TalkState.CALL_PRESS_TALK) {
                    return false;
                }

                if (isLiveViewReady()) {
                    if (homeActivity.isLandscape()) {
                        handleLandscapeVideoTap(homeActivity);
                    } else {
                        if (cameraController.isFullScreen()) {
                            cameraController.toggleFullScreen(homeActivity);
                            setShutterDisplay(cameraController.cameraIndex);
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.getId();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isPanelHidden()) {
                return true;
            }

            int id = v.getId();
            if (id == R.id.hdcameras_main_video) {
                boolean isHorizontal = cameraController.isFullScreen();
                if (isHorizontal) {
                    return true;
                }

                // Outside full screen, a move with two or more pointers is consumed.
                if (event.getPointerCount() >= 2) {
                    return true;
                }
            } else {
                switch (id) {
                    case R.id.icon_track_type_h:
                    case R.id.icon_home_camera_position_h:
                    case R.id.icon_preset_h:
                    case R.id.icon_shooting_image_h:
                    case R.id.icon_movie_start_h:
                    case R.id.icon_movie_stop_h:
                    case R.id.img_mute_type_h:
                    case R.id.img_shutter_operation_h:
                        // Pressing any toolbar icon stops the hide timer. Otherwise the timer is
                        // started once, and hiddenTimerRunning stops each following MOVE event
                        // from restarting it.
                        if (cameraPositionIcon.isPressed() || bottomIcon.isPressed() || autoTrackButtonHori.isPressed() ||
                                controlIconLeft.isPressed() || controlIconB.isPressed() || controlIconC.isPressed() ||
                                controlIconD.isPressed() || iconSetC.isPressed()) {
                            CameraLogger.logTrace("stopTimerHiddenToolbarLandscape");
                            cameraController.stopHiddenToolbarTimer();
                            hiddenTimerRunning = false;
                        } else if (!hiddenTimerRunning) {
                            cameraController.startHiddenToolbarTimer();
                            hiddenTimerRunning = true;
                        }
                        break;

                }
            }
        }
        return false;
    }

    // Fits the video surfaces to the layout and sets the displayed area of the stream
    public void adjustSurfaceViewSize() {
        CameraLogger.logTrace("Petcamera adjustSurfaceViewSize");

        // Do not call because SurfaceView is destroyed
        if ((mainVideoView == null || mainVideoView.getHolder() == null)
                && (subVideoView == null || subVideoView.getHolder() == null))
            return;

        // Window reference
        if (cameraController.getActivity() == null || !(cameraController.getActivity() instanceof HdcamerasHomeActivity)) return;
        layoutToast();

        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) cameraController.getActivity();

        // Display position of current area
        float[] position = new float[4];
        // Stream 1's display area is filled in as start x, start y, end x and end y percentages,
        // in that order. These values are checked further down before being sent back.
        NetworkController.getInstance().getDisplayArea(1, position);
        float sx = position[0];
        float sy = position[1];
        float ex = position[2];
        float ey = position[3];
        CameraLogger.logTrace("displayedPosition::sx:" + sx + "/sy:" + sy + "/ex:" + ex + "/ey:" + ey);

        // Stream size
        int height = NetworkController.getInstance().getStreamHeight();
        int width = NetworkController.getInstance().getStreamWidth();
        CameraLogger.logTrace("Stream size::width:" + width + "/height:" + height);

        // Screen size of holder canvas
        int holderWidth = contentFrame.getWidth();
        // Holder height keeps the stream's aspect ratio using integer arithmetic, which truncates.
        // A 1080-pixel-wide frame and a 1280x720 stream give 1080 * 720 / 1280 = 607. A stream
        // width of 0 throws ArithmeticException here.
        int holderHeight = holderWidth * height / width;
        CameraLogger.logTrace("MainVideoView1 FixedSize::width:" + holderWidth + "/height:" + holderHeight);

        if (cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindSeven()) {
            // The pan-tilt controller is built only once, sized from the frame at that moment;
            // later size changes do not rebuild it. When contentFrame is GONE and isGdActive() is
            // true, the width comes from the full display instead.
            if (subView == null) {
                if (contentFrame.getVisibility() == View.GONE && cameraSettings.isGdActive()) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    holderWidth = View.MeasureSpec.getSize(point.x);
                    holderHeight = holderWidth * height / width;
                    CameraLogger.logTrace("MainVideoView2 FixedSize::width:" + holderWidth + "/height:" + holderHeight);
                }

                subView = new PanTiltController(subVideoView, holderWidth, holderHeight, cameraSettings.getBaseViannaId());
            }

            if (gestureHandler == null) {
                gestureHandler = new TouchHandler();
            }
        }

        if (bottomFrame.getVisibility() == View.VISIBLE) {
            final View rootView = findViewById(R.id.hdcameras_video_root_layout);
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final View rootView = findViewById(R.id.hdcameras_video_root_layout);
                    int width = rootView.getWidth();
                    int height = rootView.getHeight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
                    layoutParams.height = height;
                    layoutParams.width = width;
                    bottomFrame.setLayoutParams(layoutParams);

                    CameraLogger.logTrace("SubVideoView FixedSize::width:" + width + "/height:" + height);
                    subVideoView.getHolder().setFixedSize(width, height);

                    // The listener removes itself after its first layout pass, so each
                    // registration produces exactly one resize. Every call made while bottomFrame
                    // is visible registers a new one.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    secondaryStream.requestNotifyDraw();

                    // The tutorial and preset list are refreshed only after the surface has been
                    // given the root view's laid-out size.
                    if (isShowingTutorial2() && isLiveViewReady()) {
                        showTutorial();
                    }

                    if (isPresetListOpen()) {
                        cameraController.getListAdapter().refresh();
                    }

                }
            });

            // Setting this listener replaces the previous one, so repeated calls keep a single
            // listener. Visibility 0 is SYSTEM_UI_FLAG_VISIBLE and 2 is
            // SYSTEM_UI_FLAG_HIDE_NAVIGATION. Either one changes the usable area, so the surfaces
            // are refitted.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            CameraLogger.logInfo("onSystemUiVisibilityChange: " + visibility);

                            if (visibility == 2 || visibility == 0) {
                                adjustSurfaceViewSize();
                            }
                        }
                    });

            // The root size is also applied now, not only from the layout listener. Before the
            // first layout pass these values can be 0; the listener sets the size again once the
            // real dimensions are known.
            int width2 = rootView.getWidth();
            int height2 = rootView.getHeight();
            CameraLogger.logTrace("SubVideoView FixedSize::width:" + width2 + "/height:" + height2);
            subVideoView.getHolder().setFixedSize(width2, height2);

            secondaryStream.requestNotifyDraw();

            NetworkController controller = NetworkController.getInstance();
            // The first-time branch runs only while talkPairState.first is null and isDisplayed is
            // false. The full-area path sets first to true, so later calls take the else branch.
            // The margin path leaves the pair unchanged, so it is taken again on the next call.
            if (talkPairState.first == null && !isDisplayed) {
                if (talkPairState.second != null && talkPairState.second && !activity.isLandscape()) {
                    // Horizontal margin so that the shown area keeps the video's height ratio
                    float sizeBlack = (100.0F - (float) holderHeight / height2 * 100.0F) / 2.0F;

                    // Example: a holderHeight of 600 inside a root height2 of 1000 gives (100 -
                    // 60) / 2 = 20. The area then runs from 20 to 80 horizontally and covers the
                    // full height.
                    float calcSx = sizeBlack;
                    float calcSy = 0.0F;
                    float calcEx = 100.0F - sizeBlack;
                    float calcEy = 100.0F;

                    controller.setDisplayArea(1, calcSx, calcSy, calcEx, calcEy, false);
                } else {
                    // Full area display
                    float calcSx = 0.0f;
                    float calcSy = 0.0f;
                    float calcEx = 100.0f;
                    float calcEy = 100.0f;
                    controller.setDisplayArea(1, calcSx, calcSy, calcEx, calcEy, false);

                    talkPairState = Pair.create(true, null);
                }
            } else {
                // Clearing isDisplayed means only one call skips the first-time branch because of
                // it. The next call can reach that branch again if talkPairState.first is still
                // null.
                if (isDisplayed) {
                    isDisplayed = false;
                }

                // Fall back to the full area when the current area is invalid
                boolean ifFaultArea = (Float.isNaN(sx) || Float.isNaN(sy) || Float.isNaN(ex) || Float.isNaN(ey));
                // Valid areas are percentages with sx and sy in 0..99, ex and ey in 1..100, and
                // each start below its end. NaN gets its own test above because every comparison
                // with NaN is false, so these range checks alone would let it through.
                ifFaultArea = ifFaultArea || (0.0f > sx || sx > 99.0f || 0.0f > sy || sy > 99.0f || 1.0f > ex || ex > 100.0f || 1.0f > ey || ey > 100.0f);
                ifFaultArea = ifFaultArea || (sx >= ex || sy >= ey);
                if (ifFaultArea) {
                    CameraLogger.logWarn("adjustSurfaceViewSize failed getCurrentViewInfo");

                    sx = 0.0f;
                    sy = 0.0f;
                    ex = 100.0f;
                    ey = 100.0f;
                }

                controller.setDisplayArea(1, sx, sy, ex, ey, false);
            }
        }
    }
}
