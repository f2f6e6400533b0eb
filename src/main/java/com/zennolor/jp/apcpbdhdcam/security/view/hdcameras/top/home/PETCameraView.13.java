package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarHorizontalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasLoadingView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;

public class PETCameraView extends HdcamerasFrameLayout implements
    GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener {
    private boolean allowScroll = true;
    private boolean flinging = false;
    private boolean connected = true;
    private boolean isTalkActive = false;
    private boolean cancelClicked = false;
    private boolean backKeyPressed = false;
    private boolean isFirstNotify = false;
    private boolean clickAutoTrack = false;
    private TouchHandler.GestureListener callbackListener;
    private int toastMessageId = 0;
    public boolean isEoliaMode = false;
    private boolean fixedToolbar = false;
    private boolean isActionLogDetect = false;

    /**
     * getValue gives 0 for no talk, 1 for push to talk and 2 for mutual talk.
     */
    public enum TalkState{
        CALL_NON(0),        // non
        CALL_PRESS_TALK(1), // push to talk
        CALL_MUTUAL_TALK(2);// mutual

        private final int value;
        private TalkState(int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }
    private TouchHandler gestureHandler;
    ThumbnailManager settingsManager = ThumbnailManager.getInstance();
    public ViewMode viewMode = ViewMode.VIEW;
    private CameraSettings cameraSettings = CameraSettings.getInstance();
    public boolean isDisplayed = false;
    /**
     * -1 means no preset overlay, so setVideoImage uses the bitmap it is given.
     */
    private int overlayImageIndex = -1;
    protected TalkState talkState = TalkState.CALL_NON;
    /**
     * Both states are null until assigned.
     */
    private Pair<Boolean, Boolean> buttonStatePair = Pair.create(null, null);
    private VideoViewHolder liveViewPanel;
    private VideoViewHolder secondaryStream;
    private ImageView connectionIcon;
    private ImageView cameraIcon;
    private HdcamerasFrameLayout contentFrame;
    private LinearLayout lullabyPanel;
    private FrameLayout liveFrame;
    private ImageView openIcon;
    private ImageView shutterTopImage;
    private RelativeLayout shutterClosedLayout;
    private HdcamerasFrameLayout liveStartFrame;
    private HdcamerasFrameLayout videoFrame;
    private ImageView statusIcon;
    private ImageView landscapeControlIcon;
    private LinearLayout connectingLayout;
    private LinearLayout connectingSubLayout;
    private FrameLayout closeFrame;
    private HdcamerasLoadingView connectingTopLoading;
    private TextView errorText;
    private LinearLayout statusLayout;
    private FrameLayout topToolBarFrame;
    private ImageView leftIcon;
    private CustomSeekbarHorizontalPantil seekbarPortrait;
    private CustomSeekbarHorizontalPantil seekbarLandscape;
    private ImageView controlIconLeft;
    private ImageView landscapeBackIcon;
    private RelativeLayout landscapeShutterClosedLayout;
    private TextView toastText;
    private TextView presetNameText;
    private ImageView talkMicTop;
    private FrameLayout btmToolBarFrame;
    private FrameLayout landscapeFrame;
    private LinearLayout shutterButtonsLayout;
    private LinearLayout topToolBarLayout;
    private LinearLayout recIconLayout;
    private ImageView accessIconImage;
    private ImageView landscapeMuteIcon;
    private FrameLayout landscapeControlFrame;
    private RelativeLayout landscapeBottomLayout;
    private RelativeLayout bottomLayout3;
    private RelativeLayout talkLayoutC;
    private RelativeLayout landscapeTalkLayout;
    private ImageView closeIconImage;
    private TextView toolBarTitle;
    private RelativeLayout actionLogLayout;
    private ImageView rectangleButtonLeft;
    private ImageView bottomWindowIcon;
    private ImageView bottomWindowIconAlt;
    private ImageView dirIconA;
    private ImageView dirIconB;
    private View panTiltTutorialView;
    private PetCameraFragment cameraController;
    public HdcamerasDrawCircleTutorial circleTutorial;
    private PanTiltController subView;
    protected boolean active;
    RelativeLayout.LayoutParams relativeLayoutParams;

    /**
     * Only the landscape mute icon follows this setting.
     */
    public void setSettingsEnable(boolean isEnable) {
        landscapeMuteIcon.setEnabled(isEnable);

    }

    public ArrayList<DetectionArea> presetList = new ArrayList<DetectionArea>();

    public void setShowActionLogDetectArea(boolean isActionLogDetect) {
        this.isActionLogDetect = isActionLogDetect;
    }

    public void setPresetSettingMode(boolean mode) {
        fixedToolbar = mode;
    }

    /**
     * While the panel is hidden, the given title is ignored in favour of a preset title, whose
     * variant depends on whether the pet preset is locked.
     */
    public void setToolBarTitle(String title) {
        if (isPanelHidden()) {
            if (isPetPresetLocked()) {
                this.toolBarTitle.setText(R.string.hdcameras_preset_title_2);
            } else {
                this.toolBarTitle.setText(R.string.hdcameras_preset_title);
            }
        } else {
            this.toolBarTitle.setText(title);
        }
        // On API 22 and below, the top padding is forced to padding_5 and the other three sides
        // are kept.
        if(Build.VERSION.SDK_INT <= 22) {
            this.toolBarTitle.setPadding(this.toolBarTitle.getPaddingLeft(), (int)getResources().getDimension(R.dimen.hdcameras_padding_5), this.toolBarTitle.getPaddingRight(), this.toolBarTitle.getPaddingBottom());
        }
    }

    public void setRecIconVisibility(int visibility) {
        recIconLayout.setVisibility(visibility);
        lullabyPanel.setVisibility(visibility);

    }

    /**
     * Applies the shutter state to the whole live-view layout. Status 0 means the shutter is open
     * and any other value means closed, though some branches test for exactly 1. Nothing happens
     * without a controller attached to an HdcamerasHomeActivity. applyShutterStatus takes the
     * camera index, not the status.
     */
    public void setShutterDisplay(int status) {
        CameraLogger.logTrace("Petcamera setShutterDisplayTop010");
        CameraLogger.logTrace("shutter status= " + status);
        if (cameraController == null) {
            return;
        }
        Activity activity = cameraController.getActivity();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof HdcamerasHomeActivity)) {
            return;
        }
        applyShutterStatus(cameraController.cameraIndex);
        // While the connecting layout is showing, only the shutter status is applied and every
        // panel is left as it is.
        if (connectingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity) activity;
        if (!isShowActionLogDetectArea2()) {
            setDisplayIconEolia(isEoliaMode);
        }
        updateTopIcons();
        presetNameText.setVisibility(GONE);
        // This branch runs only when nothing is playing and no action-log detect area is shown.
        // Otherwise the method hands over to setShutterDisplayTop013 below and hides the bottom
        // toolbar.
        if (!cameraController.isPlaying() && !isShowActionLogDetectArea2()) {
            // The bitrate icon shows only with an open shutter, bitrate icon mode 1 and a visible
            // panel. Any other status hides it.
            if (status == 0 && cameraSettings.getBitrateIconMode() == 1) {
                if (!isPanelHidden()) {
                    setBitrateIconVisibility(VISIBLE);
                }
            } else {
                setBitrateIconVisibility(GONE);
            }
            if (homeActivity.isLandscape()) {
                closeFrame.setVisibility(GONE);
                if (!isPanelHidden()) {
                    landscapeControlFrame.setVisibility(VISIBLE);
                    if (status == 0) {
                        landscapeShutterClosedLayout.setVisibility(GONE);
                        landscapeBottomLayout.setVisibility(VISIBLE);
                        landscapeFrame.setVisibility(VISIBLE);
                    } else {
                        landscapeShutterClosedLayout.setVisibility(VISIBLE);
                        landscapeFrame.setVisibility(GONE);
                        btmToolBarFrame.setVisibility(GONE);
                        if (cameraSettings.isDeviceKindEightOrFour()) {
                            landscapeTalkLayout.setVisibility(VISIBLE);
                        } else {
                            landscapeTalkLayout.setVisibility(GONE);
                        }
                        landscapeBottomLayout.setVisibility(GONE);
                    }
                } else if (status == 1) {
                    statusLayout.setVisibility(INVISIBLE);
                    landscapeShutterClosedLayout.setVisibility(GONE);
                    landscapeTalkLayout.setVisibility(GONE);
                    bottomLayout3.setVisibility(GONE);
                }
                topToolBarFrame.setVisibility(VISIBLE);
                handleVisibilitySeekbarLandscape(VISIBLE);
                if (status == 0) {
                    controlIconLeft.setImageResource(R.drawable.petcameras_selector_close_shutter_h);
                    shutterClosedLayout.setVisibility(GONE);
                    topToolBarLayout.setVisibility(VISIBLE);
                    isPanelHidden();
                } else {
                    controlIconLeft.setImageResource(R.drawable.petcameras_selector_open_shutter_h);
                    shutterClosedLayout.setVisibility(VISIBLE);
                    // With a closed shutter in landscape, the ratio is dropped and the video frame
                    // is stretched to the parent's height. The portrait branch below restores
                    // 0.5625 with height 0.
                    videoFrame.setAspectRatio(0.0F);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoFrame.setLayoutParams(layoutParams);
                    closeFrame.setVisibility(GONE);
                    topToolBarLayout.setVisibility(GONE);
                    landscapeControlIcon.setEnabled(false);
                }
            } else {
                if (!isPanelHidden()) {
                    updatePortraitPanel();
                }
                handleVisibilitySeekbarPortrait(VISIBLE);
                statusLayout.setVisibility(VISIBLE);
                if (status == 0) {
                    leftIcon.setImageResource(R.drawable.petcameras_selector_close_shutter);
                    shutterClosedLayout.setVisibility(GONE);
                    shutterButtonsLayout.setVisibility(VISIBLE);
                    bottomLayout3.setVisibility(GONE);
                    openIcon.setVisibility(VISIBLE);
                } else {
                    statusLayout.setVisibility(INVISIBLE);
                    leftIcon.setImageResource(R.drawable.petcameras_selector_open_shutter);
                    shutterClosedLayout.setVisibility(VISIBLE);
                    // 0.5625 is 9/16. Ratios here are height over width (see setVideoImage), so a
                    // 1080 px wide frame is about 607 px high.
                    videoFrame.setAspectRatio(0.5625F);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                    layoutParams.height = 0;
                    videoFrame.setLayoutParams(layoutParams);
                    shutterButtonsLayout.setVisibility(GONE);
                    if (cameraSettings.isDeviceKindEightOrFour()) {
                        bottomLayout3.setVisibility(VISIBLE);
                    } else {
                        bottomLayout3.setVisibility(GONE);
                    }
                    openIcon.setVisibility(GONE);
                }
            }
            // Each listener removes itself on its first callback, so layoutPanTiltTutorial runs
            // once after the next layout pass of the seekbar for the current orientation. Every
            // call of this method adds a new listener.
            if (isShowingTutorial() && isPanTiltEnabled()) {
                // re-layout the pan/tilt tutorial once the seekbar has been laid out
                ViewTreeObserver viewTreeObserver;
                ViewTreeObserver.OnGlobalLayoutListener listener;
                if (homeActivity.isLandscape()) {
                    viewTreeObserver = seekbarLandscape.getViewTreeObserver();
                    listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            PETCameraView.this.seekbarLandscape.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            PETCameraView.this.layoutPanTiltTutorial();
                        }
                    };
                } else {
                    viewTreeObserver = seekbarPortrait.getViewTreeObserver();
                    listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            PETCameraView.this.seekbarPortrait.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            PETCameraView.this.layoutPanTiltTutorial();
                        }
                    };
                }
                viewTreeObserver.addOnGlobalLayoutListener(listener);
                // With a closed shutter the tutorial is hidden at once. The pending listener still
                // positions it after layout.
                if (status == 1) {
                    panTiltTutorialView.setVisibility(INVISIBLE);
                }
            }
            return;
        }
        setShutterDisplayTop013(cameraController.cameraIndex);
        btmToolBarFrame.setVisibility(GONE);
    }

    /**
     * Here status 1 means closed and any other value means open. Device kind three gets the
     * action-log layout. The bottom layout rule is reapplied at the end of both branches.
     */
    public void setShutterDisplayTop013(int status) {
        CameraLogger.logTrace("Petcamera setShutterDisplayTop013");
        if (cameraController == null) {
            return;
        }
        Activity activity = cameraController.getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof HdcamerasHomeActivity) {
            if (this.cameraSettings.isDeviceKindThree()) {
                this.actionLogLayout.setVisibility(View.VISIBLE);
            } else {
                this.actionLogLayout.setVisibility(View.GONE);
            }
            CameraLogger.logTrace("shutter status= " + status);

            if (status == 1) {
                shutterTopImage.setImageResource(R.drawable.petcameras_selector_open_shutter);
                controlIconLeft.setImageResource(R.drawable.petcameras_selector_open_shutter_h);
                leftIcon.setImageResource(R.drawable.petcameras_selector_open_shutter);
                // While an action-log detect area is shown, the content frame stays visible and
                // the landscape back icon is disabled.
                if (!isShowActionLogDetectArea2()) {
                    contentFrame.setVisibility(GONE);
                    landscapeBackIcon.setEnabled(true);
                } else {
                    landscapeBackIcon.setEnabled(false);
                }

                setEnalbleForButtonLiveViewTop013(false);

                // The direction icons are re-enabled only if at least one of them is currently
                // visible.
                if (dirIconA.getVisibility() == View.VISIBLE || dirIconB.getVisibility() == View.VISIBLE) {
                    dirIconA.setEnabled(true);
                    dirIconB.setEnabled(true);
                }
                shutterTopImage.setEnabled(true);
                closeIconImage.setVisibility(INVISIBLE);
                closeIconImage.setEnabled(false);

                liveStartFrame.setVisibility(VISIBLE);
                statusLayout.setVisibility(INVISIBLE);
                shutterButtonsLayout.setVisibility(GONE);
                bottomLayout3.setVisibility(GONE);
                openIcon.setVisibility(VISIBLE);
                // The talk layout appears only for device kinds eight or four, matching
                // bottomLayout3 in setShutterDisplay.
                if(cameraSettings.isDeviceKindEightOrFour()) talkLayoutC.setVisibility(View.VISIBLE);
                else talkLayoutC.setVisibility(View.GONE);

            } else {
                shutterTopImage.setImageResource(R.drawable.petcameras_selector_close_shutter);
                leftIcon.setImageResource(R.drawable.petcameras_selector_close_shutter);
                controlIconLeft.setImageResource(R.drawable.petcameras_selector_close_shutter_h);
                contentFrame.setVisibility(View.VISIBLE);
                liveStartFrame.setVisibility(GONE);
                // When an action-log detect area is shown, the status icons, live-view buttons and
                // close icon are left unchanged.
                if (!isShowActionLogDetectArea2()) {
                    talkMicTop.setImageResource(R.drawable.hdcameras_selector_bt_voice_in_top_2);
                    statusLayout.setVisibility(VISIBLE);
                    setEnalbleForButtonLiveViewTop013(true);
                    shutterButtonsLayout.setVisibility(VISIBLE);
                    closeIconImage.setVisibility(VISIBLE);
                    closeIconImage.setEnabled(true);
                }

            }
            updateBottomLayoutRule();
        }
    }

    /**
     * true selects the "on" drawables for all three rectangle buttons, and false the "off" ones.
     */
    public void setImageResourceRectangleButton(boolean closeShutter) {
        if (closeShutter) {
            rectangleButtonLeft.setImageResource(R.drawable.hdcameras_selector_bt_rectangle_on_in_top_2);
            bottomWindowIcon.setImageResource(R.drawable.hdcameras_selector_bt_rectangle_on_in_top_2);
            bottomWindowIconAlt.setImageResource(R.drawable.hdcameras_selector_bt_rectangle_on_wh);
        } else {
            rectangleButtonLeft.setImageResource(R.drawable.hdcameras_selector_bt_rectangle_off_in_top_2);
            bottomWindowIcon.setImageResource(R.drawable.hdcameras_selector_bt_rectangle_off_in_top_2);
            bottomWindowIconAlt.setImageResource(R.drawable.hdcameras_selector_bt_rectangle_off_wh);
        }
    }

    public void setTopIconVisibility(int visibility) {
        statusLayout.setVisibility(visibility);

    }

    public void setTopToolBarVisibility(int visibility) {
        topToolBarFrame.setVisibility(visibility);
        topToolBarLayout.setVisibility(visibility);
    }

    public void setOpenCloseBtnVisibility(int isShow) {
        closeFrame.setVisibility(isShow);
    }

    /**
     * Only VISIBLE resets the view to its start-live state; any other value changes only the
     * connecting sub-layout. cameraController must be set.
     */
    public void setLiveStartBtnVisibility(int visible) {
        connectingSubLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            presetNameText.setVisibility(GONE);
            liveStartFrame.setVisibility(View.GONE);
            if (cameraController.isPlaying()) {
                contentFrame.setVisibility(View.VISIBLE);
            }
            connectingLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.INVISIBLE);
            connectingTopLoading.setVisibility(View.GONE);
            errorText.setVisibility(GONE);
            setEnalbleForButtonLiveViewTop013(false);

            dirIconA.setEnabled(true);
            dirIconB.setEnabled(true);
            handleVisibilitySeekbarPortrait(GONE);
            liveFrame.setVisibility(GONE);
            closeFrame.setVisibility(GONE);
            resetControlPanel();
            // The stored thumbnail is put back so the frame is not blank while live view is
            // stopped.
            setVideoImage(settingsManager.loadCurrentThumbnail());
            closeIconImage.setVisibility(View.GONE);
            updateBottomLayoutRule();
            actionLogLayout.setVisibility(GONE);

            // Live state 3 is sent only when a stream is playing.
            if (cameraController.isPlaying()) {
                NetworkController.getInstance().setLiveState(3);
            }
        }
    }

    /**
     * Marks both stream surfaces ready. Calling it again has no effect on a surface that is
     * already ready.
     */
    public void ensureSurfacesReady() {
        if (!liveViewPanel.isSurfaceReady()) {
            liveViewPanel.setSurfaceReady();
        }
        if (!secondaryStream.isSurfaceReady()) {
            secondaryStream.setSurfaceReady();
        }
    }

    /**
     * Renderers are destroyed together with their surfaces from here on, and the view is marked as
     * no longer displayed. isDisplayed is always false afterwards.
     */
    public void notifyOnPause() {
        CameraLogger.logTrace("Petcamera notifyOnPause");
        liveViewPanel.setDestroyRendererOnSurfaceDestroyed(true);
        secondaryStream.setDestroyRendererOnSurfaceDestroyed(true);
        if (isDisplayed) {
            isDisplayed = !isDisplayed;
        }
    }

    public void notifyGestureEvent() {
        if (callbackListener != null) {
            callbackListener.onEvent();
        }
    }

    public void setTalkState(TalkState talkState) {
        this.talkState = talkState;
    }

    /**
     * The message id is stored as well as shown. Unlike setToastMesVisibility, this requires
     * toastText to be set.
     */
    public void setToastMes(int message) {
        toastMessageId = message;
        toastText.setText(message);
    }

    public void setToastMesVisibility(int visibility) {
        if (toastText == null) {
            return;
        }
        toastText.setVisibility(visibility);
    }

    /**
     * View.VISIBLE is 0, so status 0 makes the landscape frame visible.
     */
    public void setStatusOpenCloseLandscape(int status) {
        CameraLogger.logTrace("Petcamera setStatusOpenCloseLandscape");

        if (status == 0) {
            landscapeFrame.setVisibility(status);
            btmToolBarFrame.setVisibility(View.GONE);
            presetNameText.setVisibility(GONE);
        } else {
            landscapeFrame.setVisibility(View.INVISIBLE);
            btmToolBarFrame.setVisibility(View.VISIBLE);
            // The preset name shows only for camera index 0.
            if (cameraController.cameraIndex == 0) {
                presetNameText.setVisibility(View.VISIBLE);
            } else {
                presetNameText.setVisibility(GONE);
            }
            // Unless the toolbar is fixed for preset setting, camera index 1 gets no bottom
            // toolbar.
            if (!fixedToolbar) {
                if (cameraController.cameraIndex != 1) {
                    btmToolBarFrame.setVisibility(View.VISIBLE);
                } else {
                    btmToolBarFrame.setVisibility(View.GONE);
                }
            }

            landscapeFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A preset overlay index other than -1 replaces the given bitmap with that preset's bitmap.
     * Both icons show the same image.
     */
    public void setVideoImage(Bitmap data) {
        Bitmap bitmap = data;

        if(overlayImageIndex != -1) {
            bitmap = this.getPresetBitmap(overlayImageIndex);
        }
        connectionIcon.setImageBitmap(bitmap);
        cameraIcon.setImageBitmap(bitmap);
        connectionIcon.setVisibility(VISIBLE);
        cameraIcon.setVisibility(VISIBLE);

        int width = 0;
        int height = 0;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraIcon.getLayoutParams();
        params.width = contentFrame.getWidth();
        params.height = contentFrame.getHeight();
        width = params.width;
        height = params.height;
        // Before the content frame has been laid out its size is 0, so the display width is used
        // and the height is derived from the frame ratio. For example, 1080 px at 0.5625 gives 607
        // px. If no activity is available, the size stays 0×0.
        if (params.width == 0 || params.height == 0) {
            HdcamerasHomeActivity activity = (HdcamerasHomeActivity) cameraController.getActivity();
            if (activity != null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point outSize = new Point();
                display.getSize(outSize);
                // getSize strips the two top mode bits, so an ordinary pixel width passes through
                // unchanged.
                width = View.MeasureSpec.getSize(outSize.x);
                height = (int) ((float) width * contentFrame.getAspectRatio());
                params.width = width;
                params.height = height;

            }
        }
        cameraIcon.setLayoutParams(params);
        CameraLogger.logTrace("Petcamera setVideoImage height = " + contentFrame.getHeight() + ", width = " + contentFrame.getWidth() + ", params.width = " + params.width + ", params.height = " + params.height);
    }

    /**
     * visible is a View visibility value, and 0 is VISIBLE. In landscape inside the home activity
     * the loading view is always hidden and the rest is skipped.
     */
    public void setVideoTextVisibility(int visible) {
        CameraLogger.logTrace("setVideoTextVisibility visibility=" + visible);
        if (cameraController == null) {
            return;
        }
        Activity activity = cameraController.getActivity();
        if (activity != null && activity instanceof HdcamerasHomeActivity) {
            setToastMesVisibility(GONE);

            if (((HdcamerasHomeActivity) activity).isLandscape()) {
                CameraLogger.logTrace("setVideoTextVisibility mVideoText...GONE.(force)");
                connectingTopLoading.setVisibility(GONE);
                return;
            }
        }
        connectingTopLoading.setVisibility(visible);
        // A failed video start is reported once. The flag is cleared here, the loader is hidden
        // and auto-hide is turned off.
        if (NetworkController.getInstance().isVideoStartFailed() && visible == 0 && cameraController.isStreaming()) {
            CameraLogger.logTrace("StartVideo error visibility =" + visible);
            connectingTopLoading.setVisibility(View.GONE);
            NetworkController.getInstance().setVideoStartFailed(false);
            cameraController.setAutoHide(false);
        } else if (visible == View.VISIBLE) {
            connectingSubLayout.setVisibility(View.GONE);
        }

        // When the loading view is not shown and pan/tilt is off, the live controls are disabled
        // as in setLiveStartBtnVisibility.
        if (visible != 0 && !isPanTiltEnabled()) {
            presetNameText.setVisibility(GONE);
            setEnalbleForButtonLiveViewTop013(false);
            dirIconA.setEnabled(true);
            dirIconB.setEnabled(true);
            handleVisibilitySeekbarPortrait(GONE);
            liveFrame.setVisibility(GONE);
            closeFrame.setVisibility(GONE);
            closeIconImage.setVisibility(GONE);
            actionLogLayout.setVisibility(GONE);
        }
    }

    /**
     * Statuses 1 and 2 share one icon, and 3 and 4 share the other. Any other value hides the
     * icon. Nothing happens while the icon view is null.
     */
    public void setRemoteConnected(int status) {
        CameraLogger.logTrace("Petcamera setRemoteConnected");
        if (accessIconImage != null) {
            int visibility;
            switch (status) {
                case 1:
                    accessIconImage.setImageResource(R.drawable.out_of_home_access_wh);
                    accessIconImage.setVisibility(VISIBLE);
                    break;
                case 2:
                    accessIconImage.setImageResource(R.drawable.out_of_home_access_wh);
                    accessIconImage.setVisibility(VISIBLE);
                    break;
                case 3:
                    accessIconImage.setImageResource(R.drawable.out_of_home_access_r_wh);
                    accessIconImage.setVisibility(VISIBLE);
                    break;
                case 4:
                    accessIconImage.setImageResource(R.drawable.out_of_home_access_r_wh);
                    accessIconImage.setVisibility(VISIBLE);
                    break;
                default:
                    visibility = GONE;
                    accessIconImage.setVisibility(visibility);
                    break;
            }
        }
    }

    /**
     * The tutorial is added to the activity's content and starts invisible until it is positioned.
     * When drawer_layout is found, View.inflate attaches the layout to it and returns that root.
     */
    public void addPanTiltTutorial() {
        panTiltTutorialView = View.inflate(cameraController.getActivity(), R.layout.petcameras_tutorial_pan_tilt, (RelativeLayout) findViewById(R.id.drawer_layout));
        cameraController.getActivity().addContentView(panTiltTutorialView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panTiltTutorialView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only acts while the tutorial layout is in the activity. The circle is reset to 0,0 so no old
     * position is drawn when it is next shown.
     */
    public void requestHideVoiceTutorial() {
        CameraLogger.logTrace("Petcamera requestHideVoiceTutorial");
        Activity activity = cameraController.getActivity();
        View linear = activity.findViewById(R.id.layout_tutorial_pantilt);
        if (linear != null) {
            panTiltTutorialView.setVisibility(View.INVISIBLE);
            HdcamerasDrawCircleTutorial circle = (HdcamerasDrawCircleTutorial) panTiltTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
            circle.setCirclePosition(0, 0);
        }
    }


    /**
     * Removes the tutorial layout from its parent. isShowingTutorial returns false afterwards.
     */
    public void requestClearPanTiltTutorial() {
        CameraLogger.logTrace("Petcamera requestClearPanTiltTutorial");
        Activity activity = cameraController.getActivity();
        View linear = activity.findViewById(R.id.layout_tutorial_pantilt);
        if (linear != null) {
            ViewGroup viewGroup = (ViewGroup) linear.getParent();
            viewGroup.removeView(linear);
        }
    }

    /**
     * A tutorial counts as showing whenever its layout exists in the activity, even when
     * invisible. Returns false with no controller or activity.
     */
    public boolean isShowingTutorial() {
        CameraLogger.logTrace("Petcamera isShowingTutorial");
        boolean isInTutorial = false;
        if (cameraController != null) {
            if (cameraController.getActivity() == null) {
                return false;
            }
            if (cameraController.getActivity().findViewById(R.id.layout_tutorial_pantilt) != null) {
                isInTutorial = true;
            }
        }

        return isInTutorial;
    }
}
