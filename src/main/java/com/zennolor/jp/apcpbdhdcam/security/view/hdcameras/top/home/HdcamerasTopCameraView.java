/*
 * Runs a camera's live-video screen as a custom frame layout. It inflates a main and a sub video
 * surface with thumbnail, loading and error overlays, toolbars for portrait and landscape, a
 * recording clock, a wipe-position picker and a talk tutorial. setHdcamerasTopFragment must be
 * called before most public methods, because they read that fragment's activity, streaming state
 * and listeners. setVideoViewSetting lays the two surfaces out for list, single and
 * picture-in-picture (wipe) modes. A one-shot layout listener then resizes the surface buffers and
 * writes the visible stream region back through NetworkController. The fields splitState,
 * talkState and audioStreamMuted tie the layout, mute icons and touch handling together.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasLoadingView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateProgressBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * The view registers itself as the touch listener of both video surfaces and of the wipe-picker
 * views, so all their touches arrive in onTouch.
 */
public class HdcamerasTopCameraView extends HdcamerasFrameLayout implements View.OnTouchListener {

    /**
     * Push-to-talk state. Any value other than CALL_NON makes unmuteAudio do nothing and makes
     * updateMuteIcon show sound-off images. getCode exposes the number given to each constant.
     */
    public enum TalkState {
        CALL_NON(0x00),
        CALL_PRESS_TALK(0x01);

        private final int code;

        TalkState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Container of the main surface. It shrinks into the wipe, carries the RectMaskView, and its
     * visibility decides isSubVideoOnly and isMainVideoVisible.
     */
    private HdcamerasFrameLayout mainVideoLayout;
    private ImageView mainImage;
    private SurfaceView mainVideo;
    private FrameLayout subVideoLayout;
    private ImageView subImage;
    private SurfaceView subVideo;
    /**
     * The GONE state of this frame is what isVideoFrameHidden reports. onTouch and
     * RectMaskView.refreshMask treat that state as live video being shown.
     */
    private LinearLayout videoFrame;
    private LinearLayout videoBtnLayout;
    private HdcamerasLoadingView videoLoading;
    private TextView errorText;
    private LinearLayout subVideoFrame;
    private HdcamerasLoadingView subVideoLoading;
    private FrameLayout topBarLayout;
    private ImageView settingIcon;
    private TextView cameraNameText;
    private TextView baseNameText;
    private LinearLayout recIconLayoutH;
    private ImageView floatingIconH;
    private ImageView recFactorIconH;
    private TextView recTimeTextH;
    private FrameLayout topIconLayout;
    private LinearLayout recIconLayout;
    private ImageView recFactorIcon;
    private TextView recTimeText;
    private ImageView batteryIcon;
    private ImageView batteryIconH;
    private LinearLayout liveBandLayout;
    private LinearLayout liveBandLayoutH;
    private FrameLayout bottomIconLayout;
    private ImageView bitrateIcon;
    private ImageView bitrateIconH;
    private ImageView muteIcon;
    private FrameLayout btmBarLayout;
    private ImageView viewSplitButton;
    private ImageView photoButton;
    private ImageView recStartButton;
    private ImageView recStopButton;
    private ImageView voiceButton;
    private ImageView viewSplitButtonLand;
    private ImageView photoButtonLand;
    private ImageView recStartButtonLand;
    private ImageView recStopButtonLand;
    private ImageView voiceButtonLand;
    private ImageView muteButton;
    private LinearLayout bottomBarLayout;
    private TextView toastText;
    /**
     * Set by inflateTalkTutorial. showTalkTutorial looks up its two included tutorial variants, so
     * inflation must happen first.
     */
    private View talkTutorialView;

    private RelativeLayout wipeSettingLayout;
    private TextView wipeInfoText;
    private View wipeTopLeftView;
    private View wipeTopRightView;
    private View wipeBottomLeftView;
    private View wipeBottomRightView;
    /**
     * While this bar is VISIBLE, clearErrorState leaves the dark color filter on both thumbnails.
     */
    HdcamerasFirmUpdateProgressBar firmUpdateProgressBar;
    /**
     * Null until addWipeView runs. Callers check for null before clearing or refreshing the mask.
     */
    private RectMaskView wipeView;

    /**
     * Null until setHdcamerasTopFragment receives a non-null fragment. Most methods below
     * dereference it without a check.
     */
    private HdcamerasTopFragment topFragment;

    /**
     * Whether live audio is muted. It is set from outside through setAudioStreamMuted and cleared
     * by unmuteAudio. updateMuteIcon and setBtmToolBarIconEnable read it to pick icons.
     */
    protected boolean audioStreamMuted;

    /**
     * Computed after layout in showTalkTutorial. It is true when the tutorial text is taller than
     * its ScrollView, so touches scroll the text instead of dismissing the tutorial.
     */
    private boolean canScroll = false;

    /**
     * Screen height minus the toolbar height, stored by setBaseDisplayHeight. Together with
     * mainVideoViewHeight it sizes the sub layout in the portrait wipe layout.
     */
    private int baseDisplayHeight;
    /**
     * Main layout height sampled in setBaseDisplayHeight. It stays 0 if that method is called
     * before the layout has been measured.
     */
    private int mainVideoViewHeight = 0;

    com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager imageHelper = ThumbnailManager.getInstance();

    /**
     * Read by unmuteAudio, updateMuteIcon and onTouch. endTalk resets it to CALL_NON, and
     * setTalkState sets it from outside.
     */
    protected TalkState talkState = TalkState.CALL_NON;
    /**
     * At most one timer is kept: startRecordingTimer cancels the previous one first, and
     * updateRecordingState(0) cancels it as well.
     */
    protected RecordingTimer recordingTimer;
    /**
     * first holds the wipe flag from the previous setVideoViewSetting call and second holds the
     * current one. Both are null after a reset in the recording-list layout or in startConnecting.
     * adjustSurfaceViewSize treats that null state as a first layout and writes a default region.
     * Autoboxing goes through Boolean.valueOf, which returns the cached TRUE and FALSE objects, so
     * the != test in setVideoViewSetting compares values.
     */
    private Pair<Boolean, Boolean> splitState = Pair.create(null, null);

    /**
     * Elements 0 and 1 of the array returned by NetworkController.createVideoViews, bound to
     * mainVideo and subVideo in that order.
     */
    private VideoViewHolder mainVideoController;
    private VideoViewHolder subVideoController;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so
     * posted runnables run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Posted with an 800 ms delay when a finger goes down on the main surface in full-screen
     * display. If the release reaches switchToLiveView before then, the runnable is removed, so
     * only a held press opens the wipe-position picker.
     */
    Runnable showWipeRunnable = new Runnable() {
        @Override
        public void run() {
            wipeSettingLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Inflation and controller setup happen here, but topFragment stays null until
     * setHdcamerasTopFragment is called.
     */
    public HdcamerasTopCameraView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Cancels and drops the timer, so a later start never leaves two timers writing the same text
     * views.
     */
    private void clearRecordingTimer() {
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
    }

    /**
     * Registers a one-shot listener on the main layout. After the next layout pass it clears the
     * wipe mask, resizes the surface buffers, and sets which surfaces and controllers are visible.
     * Each call adds its own listener, so several calls before one layout pass each run once.
     */
    private void addLayoutListener() {
        /*
        mainVideo display OnGlobalLayoutListener
        */
        mainVideoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Clears any drawn wipe mask before resizing. refreshWipeView has to be called
                // again to redraw it.
                if (wipeView != null) wipeView.clearMask();
                adjustSurfaceViewSize();
                // Removed on its first run, so each registration fires only once.
                mainVideoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // While streaming, only the main surface and its controller are visible and the
                // sub ones are hidden.
                if (topFragment.isStreaming()) {
                    mainVideo.setVisibility(VISIBLE);
                    subVideo.setVisibility(GONE);

                    mainVideoController.notifyVisibility(VISIBLE);
                    subVideoController.notifyVisibility(GONE);
                } else {
                    // In the sub-only layout the main surface and its controller are hidden and
                    // the sub surface is shown.
                    if (isSubVideoOnly()) {
                        mainVideo.setVisibility(GONE);
                        if (topFragment.getActivity() instanceof HdcamerasHomeActivity
                                && !((HdcamerasHomeActivity) topFragment.getActivity()).isAllDisp()) {
                            subVideo.setVisibility(GONE);
                        }
                        subVideo.setVisibility(VISIBLE);
                        mainVideoController.notifyVisibility(GONE);
                    } else {
                        if (topFragment.getActivity() instanceof HdcamerasHomeActivity
                                && ((HdcamerasHomeActivity) topFragment.getActivity()).isAllDisp()) {
                            mainVideo.setVisibility(GONE);
                        }
                        mainVideo.setVisibility(VISIBLE);
                        subVideo.setVisibility(VISIBLE);
                        mainVideoController.notifyVisibility(VISIBLE);
                    }
                    // When not streaming, the sub controller is told it is visible in both
                    // layouts.
                    subVideoController.notifyVisibility(VISIBLE);
                }
                // The tutorial is placed from on-screen positions and sizes of laid-out views, so
                // it is shown only here, after a layout pass.
                if (hasTutorialLayout()) {
                    showTalkTutorial();
                }
            }
        });
    }

    /**
     * Checks firmware update status for the selected base first and for the selected camera
     * second. A base status takes precedence and returns without checking the camera. Base status
     * 1 and any camera status dim both thumbnails and show the progress bar with texts and an
     * observed target. Any other base status only shows the connecting state. With neither status
     * the screen is left unchanged.
     */
    private void updateFirmUpdateState() {
        FirmwareUpdateManager manager = FirmwareUpdateManager.getInstance();
        CameraSettings cameraSettings = CameraSettings.getInstance();
        String baseViannaId = cameraSettings.getBaseViannaId();
        if (manager.getBaseStatus(baseViannaId) != null) {
            // Status code 1 is the only base status that shows the progress bar; every other code
            // goes to the connecting branch.
            if (FirmwareUpdateManager.getInstance().getBaseStatus(baseViannaId).getUpdateStatus() == 1) {
                CameraLogger.logTrace("FirmwareUpdating.");
                notifyConnectionState(HdcamerasBaseFragment.ConnectionState.CONNECTED);
                mainImage.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                subImage.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                firmUpdateProgressBar.setVisibility(VISIBLE);
                firmUpdateProgressBar.setPrimaryText(R.string.hdcameras_updating_access_point);
                firmUpdateProgressBar.setSecondaryText(R.string.hdcameras_updating_wait_message);
                // Base targets are built with camera number 0, while the camera branch passes the
                // selected camera number.
                firmUpdateProgressBar.setObserveBs(new FirmUpdateTarget(baseViannaId, 0));
            } else {
                CameraLogger.logTrace("FirmwareUpdating and rebooting.");
                notifyConnectionState(HdcamerasBaseFragment.ConnectionState.CONNECTING);
            }
            return;
        }
        // Reached only when the base has no recorded status.
        int cameraNo = cameraSettings.getSelectedCameraNumber();
        if (manager.getCameraStatus(baseViannaId, cameraNo) != null) {
            notifyConnectionState(HdcamerasBaseFragment.ConnectionState.CONNECTED);
            mainImage.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
            subImage.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
            firmUpdateProgressBar.setVisibility(VISIBLE);
            firmUpdateProgressBar.setPrimaryText(R.string.hdcameras_updating_camera);
            firmUpdateProgressBar.setSecondaryText(null);
            firmUpdateProgressBar.setObserveCamera(new FirmUpdateTarget(baseViannaId, cameraNo));
        }
    }

    /**
     * Inflates the layout into this view and looks up every child. It hides all overlays except
     * the video frame and the live start button, binds the two surfaces to video controllers, and
     * shows the last saved thumbnail on both image views.
     */
    private void initView(Context context) {

        // View.inflate with this view as root attaches the inflated children here and returns this
        // view, so the lookups below search inside it.
        View viewFromXml = View.inflate(context, R.layout.hdcameras_top_camera_view, this);

        mainImage = (ImageView) viewFromXml.findViewById(R.id.hdcameras_main_image);
        mainVideo = (SurfaceView) viewFromXml.findViewById(R.id.hdcameras_main_video);
        // A media-overlay surface is stacked above ordinary surfaces in the window, which keeps
        // the main picture on top when it sits over the sub picture as a wipe.
        mainVideo.setZOrderMediaOverlay(true);
        subImage = (ImageView) viewFromXml.findViewById(R.id.hdcameras_sub_image);
        subVideo = (SurfaceView) viewFromXml.findViewById(R.id.hdcameras_sub_video);
        mainVideoLayout = (HdcamerasFrameLayout) viewFromXml.findViewById(R.id.hdcameras_main_video_layout);
        subVideoLayout = (FrameLayout) viewFromXml.findViewById(R.id.hdcameras_sub_video_layout);
        topIconLayout = (FrameLayout) viewFromXml.findViewById(R.id.hdcameras_top_icon_layout);
        recIconLayout = (LinearLayout) viewFromXml.findViewById(R.id.hdcameras_rec_icon_layout);
        recFactorIcon = (ImageView) viewFromXml.findViewById(R.id.hdcameras_rec_factor_icon);
        recTimeText = (TextView) viewFromXml.findViewById(R.id.hdcameras_rectime_text);
        batteryIcon = (ImageView) viewFromXml.findViewById(R.id.hdcameras_battery_icon);
        bottomIconLayout = (FrameLayout) viewFromXml.findViewById(R.id.hdcameras_bottom_icon_layout);
        bitrateIcon = (ImageView) viewFromXml.findViewById(R.id.hdcameras_bitrate_icon);
        muteIcon = (ImageView) viewFromXml.findViewById(R.id.hdcameras_mute_icon);
        bottomBarLayout = (LinearLayout) viewFromXml.findViewById(R.id.hdcameras_bar_bottom_layout);
        // The portrait toolbar buttons live inside an include, so each one is found under that
        // include's root. The landscape buttons below are found under include_toolbar_bottom_land
        // the same way.
        photoButton = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom)).findViewById(R.id.hdcameras_photo);
        recStartButton = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom)).findViewById(R.id.hdcameras_rec_start);
        recStopButton = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom)).findViewById(R.id.hdcameras_rec_stop);
        voiceButton = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom)).findViewById(R.id.hdcameras_voice);
        viewSplitButton = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom)).findViewById(R.id.hdcameras_view_disp_split);
        videoFrame = (LinearLayout) viewFromXml.findViewById(R.id.hdcameras_video_frame);
        videoBtnLayout = (LinearLayout) viewFromXml.findViewById(R.id.hdcameras_video_btn_layout);
        videoLoading = (HdcamerasLoadingView) viewFromXml.findViewById(R.id.hdcameras_video_text);
        errorText = (TextView) viewFromXml.findViewById(R.id.hdcameras_error_text);
        subVideoFrame = (LinearLayout) viewFromXml.findViewById(R.id.hdcameras_video_frame_sub);
        subVideoLoading = (HdcamerasLoadingView) viewFromXml.findViewById(R.id.hdcameras_video_text_sub);
        toastText = (TextView) viewFromXml.findViewById(R.id.hdcameras_talk_message_txt);
        // The toast frame background is applied only on API 27 (Android 8.1) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            toastText.setBackgroundResource(R.drawable.hdcameras_toast_frame);
        }

        topBarLayout = (FrameLayout) viewFromXml.findViewById(R.id.hdcameras_move_layout_top_h);
        recIconLayoutH = (LinearLayout) viewFromXml.findViewById(R.id.hdcameras_rec_icon_layout_h);
        floatingIconH = (ImageView) viewFromXml.findViewById(R.id.toolbar_floating_icon_h);
        recFactorIconH = (ImageView) viewFromXml.findViewById(R.id.hdcameras_rec_factor_icon_h);
        recTimeTextH = (TextView) viewFromXml.findViewById(R.id.hdcameras_rectime_text_h);
        cameraNameText = viewFromXml.findViewById(R.id.toolbar_title_camera_name_h);
        baseNameText = viewFromXml.findViewById(R.id.toolbar_title_name_base_h);
        settingIcon = (ImageView) viewFromXml.findViewById(R.id.menu_setting_h);

        btmBarLayout = viewFromXml.findViewById(R.id.hdcameras_move_layout_bottom_h);
        batteryIconH = viewFromXml.findViewById(R.id.hdcameras_battery_icon_h);
        bitrateIconH = viewFromXml.findViewById(R.id.hdcameras_bitrate_icon_h);
        photoButtonLand = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom_land)).findViewById(R.id.hdcameras_photo_h);
        recStartButtonLand = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom_land)).findViewById(R.id.hdcameras_rec_start_h);
        recStopButtonLand = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom_land)).findViewById(R.id.hdcameras_rec_stop_h);
        voiceButtonLand = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom_land)).findViewById(R.id.hdcameras_voice_h);
        viewSplitButtonLand = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom_land)).findViewById(R.id.hdcameras_view_disp_split_h);
        muteButton = (ImageView)(viewFromXml.findViewById(R.id.include_toolbar_bottom_land)).findViewById(R.id.hdcameras_view_mute_h);
        liveBandLayout = viewFromXml.findViewById(R.id.hdcameras_live_band_Layout);
        liveBandLayoutH = viewFromXml.findViewById(R.id.hdcameras_live_band_Layout_h_2);

        wipeSettingLayout = (RelativeLayout) viewFromXml.findViewById(R.id.hdcameras_wipe_setting_layout);
        wipeInfoText = (TextView) viewFromXml.findViewById(R.id.hdcameras_wipe_info_text);
        wipeTopLeftView = viewFromXml.findViewById(R.id.hdcameras_wipe_top_left_view);
        wipeTopRightView = viewFromXml.findViewById(R.id.hdcameras_wipe_top_right_view);
        wipeBottomLeftView = viewFromXml.findViewById(R.id.hdcameras_wipe_bottom_left_view);
        wipeBottomRightView = viewFromXml.findViewById(R.id.hdcameras_wipe_bottom_right_view);

        firmUpdateProgressBar = (HdcamerasFirmUpdateProgressBar) viewFromXml.findViewById(R.id.hdcameras_base_station_update_progress);

        // Starting state: the icon bars, loading views, error text, sub frame, bottom bar, wipe
        // picker and recording factor views are hidden. Only the video frame and the live start
        // button show.
        topIconLayout.setVisibility(View.GONE);
        liveBandLayoutH.setVisibility(View.GONE);
        bottomIconLayout.setVisibility(GONE);
        recIconLayout.setVisibility(View.GONE);
        videoFrame.setVisibility(View.VISIBLE);
        videoBtnLayout.setVisibility(VISIBLE);
        videoLoading.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        subVideoFrame.setVisibility(View.GONE);
        recIconLayoutH.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
        wipeSettingLayout.setVisibility(View.GONE);
        recFactorIcon.setVisibility(View.GONE);
        recTimeText.setVisibility(View.GONE);

        //Initialize video controller
        VideoViewHolder[] controllers = NetworkController.getInstance().createVideoViews(mainVideo, subVideo);
        // createVideoViews returns the main controller at index 0 and the sub controller at index
        // 1, matching the argument order.
        mainVideoController = controllers[0];
        subVideoController = controllers[1];
        // Renderers are kept when surfaces are destroyed until enableVideoDisplay switches this to
        // true. restartVideos sets it back to false.
        mainVideoController.setDestroyRendererOnSurfaceDestroyed(false);
        subVideoController.setDestroyRendererOnSurfaceDestroyed(false);
        // Each draw on the sub surface while not streaming passes the main layout's current size
        // to ViewManager. The listener reads topFragment when it runs, so the fragment must be
        // attached by then.
        subVideoController.setDrawListener(new AndroidVideoView.DrawOnSurfaceChangedListener() {
            @Override
            public void onDraw() {
                if (!topFragment.isStreaming()) {
                    ViewManager.getInstance().notifyActivityDialog(
                            mainVideoLayout.getWidth(), mainVideoLayout.getHeight());
                }
            }
        });

        // Both surfaces, the info text and the four corner targets share this listener, and
        // onTouch dispatches on the view id.
        mainVideo.setOnTouchListener(this);
        subVideo.setOnTouchListener(this);
        wipeInfoText.setOnTouchListener(this);
        wipeTopLeftView.setOnTouchListener(this);
        wipeTopRightView.setOnTouchListener(this);
        wipeBottomLeftView.setOnTouchListener(this);
        wipeBottomRightView.setOnTouchListener(this);
        //Set view to last thumbnail
        Bitmap last = imageHelper.loadCurrentThumbnail();
        // The same bitmap object is shown by both image views.
        mainImage.setImageBitmap(last);
        subImage.setImageBitmap(last);
        //Set aspect ratio
        mainVideoLayout.setAspectRatio(0.5625F);
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the main layout
        // starts hidden, so only the sub layout shows.
        if (getResources().getConfiguration().orientation == 2) {
            CameraLogger.logTrace("orientation is LANDSCAPE.mMainViewLayout setVisibility GONE.");
            mainVideoLayout.setVisibility(View.GONE);
        }

        // State 0 falls to the default case of setRemoteConnected and hides the remote access
        // icon.
        setRemoteConnected(0);
    }

    /**
     * Erase all layout rules
     */
    private void clearLayoutRules(final RelativeLayout.LayoutParams layoutParams) {
        // An anchor of 0 turns a RelativeLayout rule off, so each of these fourteen verbs is
        // unset. Any other verb, such as CENTER_IN_PARENT, keeps its earlier value.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,0);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
        layoutParams.addRule(RelativeLayout.BELOW, 0);
        layoutParams.addRule(RelativeLayout.ABOVE, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
    }

    /**
     * Enables or disables the portrait and landscape voice buttons together and gives each the
     * matching enabled or disabled microphone image.
     */
    private void setTalkIconEnable(boolean enabled) {
        voiceButton.setEnabled(enabled);
        voiceButtonLand.setEnabled(enabled);
        voiceButton.setImageResource(enabled ? R.drawable.ic_mic_grey : R.drawable.ic_mic_grey_disable);
        voiceButtonLand.setImageResource(enabled ? R.drawable.ic_mic_white : R.drawable.ic_mic_white_disable);
    }

    /**
     * Returns false when the fragment has no activity. Otherwise it returns true while the
     * activity's view tree still holds the tutorial layout, which dismissTutorial removes.
     */
    public boolean hasTutorialLayout() {
        if (topFragment.getActivity() == null) {
            return false;
        }
        return topFragment.getActivity().findViewById(R.id.hdcameras_tutorial_layout) != null;
    }

    /**
     * Hands both controllers back to NetworkController. stopLive calls this before showing the
     * live start button again.
     */
    public void unbindVideo() {
        NetworkController.getInstance().releaseVideoViews(mainVideoController, subVideoController);
    }

    /**
     * Does nothing during a talk or when audio is already unmuted. Otherwise it switches the audio
     * mode through NetworkController, clears the muted flag and refreshes the mute images.
     */
    public void unmuteAudio() {
        if (talkState != TalkState.CALL_NON) {
            return;
        }
        if (!audioStreamMuted) {
            return;
        }
        NetworkController.getInstance().setAudioMode(2);

        audioStreamMuted = false;

        updateMuteIcon();
    }

    /**
     * Shows or hides only the portrait time text and factor icon; the landscape copies keep their
     * state.
     */
    public void setRecFactorVisibility(int visibility) {
        recTimeText.setVisibility(visibility);
        recFactorIcon.setVisibility(visibility);
    }

    /**
     * Gives each of the four corner targets of the wipe picker the same pixel size.
     * setVideoViewSetting passes a third of the screen in the landscape wipe layout.
     */
    public void setWipeViewSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = wipeTopLeftView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        wipeTopLeftView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams_tr = wipeTopRightView.getLayoutParams();
        layoutParams_tr.width = width;
        layoutParams_tr.height = height;
        wipeTopRightView.setLayoutParams(layoutParams_tr);

        ViewGroup.LayoutParams layoutParams_bl = wipeBottomLeftView.getLayoutParams();
        layoutParams_bl.width = width;
        layoutParams_bl.height = height;
        wipeBottomLeftView.setLayoutParams(layoutParams_bl);

        ViewGroup.LayoutParams layoutParams_br = wipeBottomRightView.getLayoutParams();
        layoutParams_br.width = width;
        layoutParams_br.height = height;
        wipeBottomRightView.setLayoutParams(layoutParams_br);
    }

    /**
     * Sets the error string, centered when gravity is null and scaled when addSpan is true. It
     * then shows both thumbnails and video frames, hides the live start button, loading views and
     * top icons, and applies the dark color filter to both thumbnails.
     */
    public void showErrorText(int stringID, Integer gravity, boolean addSpan) {
        if (gravity == null) {
            errorText.setGravity(Gravity.CENTER);
        } else {
            errorText.setGravity(gravity);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(topFragment.getResources().getString(stringID));
        if (addSpan) {
            // RelativeSizeSpan(0.6f) draws the whole string at 60 percent of the TextView's text
            // size. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end outside the span.
            ssb.setSpan(new RelativeSizeSpan(0.6f), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        errorText.setText(ssb);

        videoBtnLayout.setVisibility(View.GONE);
        videoLoading.setVisibility(View.GONE);

        errorText.setVisibility(View.GONE);
        mainImage.setVisibility(View.VISIBLE);
        videoFrame.setVisibility(View.VISIBLE);

        subVideoLoading.setVisibility(View.GONE);
        subImage.setVisibility(View.VISIBLE);
        subVideoFrame.setVisibility(VISIBLE);

        topIconLayout.setVisibility(View.GONE);

        mainImage.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
        subImage.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
    }

    /**
     * state is a View visibility constant. Landscape uses only the landscape icon row. Portrait
     * uses only the portrait row, with a left padding of hdcameras_padding_10 while streaming and
     * none otherwise.
     */
    public void setRecIconState(int state, boolean isLandscape) {
        if (isLandscape) {
            recIconLayout.setVisibility(View.GONE);
            recIconLayoutH.setVisibility(state);
        } else {
            if (!topFragment.isStreaming()) {
                recIconLayout.setPadding(0, 0, 0, 0);
            } else {
                // getDimension returns pixels as a float, which is truncated to int for the
                // padding.
                recIconLayout.setPadding((int) topFragment.getActivity().getResources().getDimension(R.dimen.hdcameras_padding_10), 0, 0, 0);
            }
            recIconLayout.setVisibility(state);
            recIconLayoutH.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a new timer that shows elapsedTime, the milliseconds already recorded, in the
     * portrait and landscape time texts and adds one second on each tick. The elapsed time is set
     * before the text views because each setter renders the value at once.
     */
    public void startRecordingTimer(long elapsedTime) {
        CameraLogger.logTrace("new recording at: " + elapsedTime);
        clearRecordingTimer();
        recordingTimer = new RecordingTimer(Long.MAX_VALUE, 1000L);
        recordingTimer.setElapsedMillis(elapsedTime);
        recordingTimer.setFirstTextView(recTimeText);
        recordingTimer.setSecondTextView(recTimeTextH);
        recordingTimer.start();
    }

    /**
     * Captures from the main surface while streaming and from the sub surface otherwise, the
     * surface addLayoutListener keeps visible in each case.
     */
    public void setOnCaptureListener(AndroidVideoView.OnCaptureListener listener) {
        VideoViewHolder controller = topFragment.isStreaming() ? mainVideoController : subVideoController;
        controller.requestCapture(listener);
    }

    /**
     * Cancels a pending long-press picker, then toggles the fragment's toolbar. toggleTopBar runs
     * after that toggle and reads the top bar's visibility at that point.
     */
    public void switchToLiveView(HdcamerasHomeActivity activity) {
        handler.removeCallbacks(showWipeRunnable);
        topFragment.toggleToolBar(activity);
        toggleTopBar();
    }

    /**
     * NO_CONNECTION hides the progress bar, loading view, live start button and recording icons
     * and sets the no-connection message. CONNECTING clears the error, hides those views and the
     * icon bars, dims the thumbnails and shows the progress bar. CONNECTED clears the error and
     * hides the progress bar. Any other value changes nothing.
     */
    public void notifyConnectionState(HdcamerasBaseFragment.ConnectionState connectionState) {
        CameraLogger.logTrace("notifyConnecting. type is " + connectionState);
        switch (connectionState) {
            case NO_CONNECTION:
                findViewById(R.id.progress_bar).setVisibility(GONE);
                setVideoTextVisibility(GONE);
                setLiveStartBtnVisibility(GONE);
                setRecIconVisibility(GONE);

                showErrorMessage(R.string.hdcameras_no_connection);

                break;
            case CONNECTING:
                clearErrorState();
                setVideoTextVisibility(GONE);
                setLiveStartBtnVisibility(GONE);
                setRecIconVisibility(GONE);
                topIconLayout.setVisibility(GONE);
                liveBandLayoutH.setVisibility(GONE);

                mainImage.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                subImage.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                findViewById(R.id.progress_bar).setVisibility(VISIBLE);
                break;
            case CONNECTED:
                clearErrorState();
                findViewById(R.id.progress_bar).setVisibility(GONE);
                break;
        }
    }

    /**
     * With updateFlag true, the wipe first moves to the corner stored in CameraSettings. The
     * picker is hidden in both cases.
     */
    public void hideWipeSetting(final boolean updateFlag) {
        if (updateFlag) {
            updateMainVideoRule();
        }
        wipeSettingLayout.setVisibility(GONE);
    }

    /**
     * Lays out the main and sub video views for the current display mode.
     */
    public void setVideoViewSetting(boolean isDisplayWipe, boolean isLandscape, boolean isRecordingListDisp) {
        // Does nothing until a fragment is attached and its activity is HdcamerasHomeActivity.
        if(topFragment == null) {
            return;
        }
        final Activity activity = topFragment.getActivity();
        if(activity == null || !(activity instanceof HdcamerasHomeActivity) ) {
            return;
        }
        final HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity) activity;
        int paddingTop = 0;
        // In full-screen display the top icon bar gets 8 dp of top padding and the bottom icon bar
        // the same bottom padding; at density 3.0 that is 24 px. Otherwise both paddings are 0.
        if(homeActivity.isAllDisp()){
            paddingTop = (int) (getContext().getResources().getDisplayMetrics().density * 8);
        }
        CameraLogger.logTrace("mTopIconLayout/mBottomIconLayout padding="+paddingTop+".");
        topIconLayout.setPadding(topIconLayout.getPaddingLeft(), paddingTop, topIconLayout.getPaddingRight(), topIconLayout.getPaddingBottom());
        bottomIconLayout.setPadding(bottomIconLayout.getPaddingLeft(), bottomIconLayout.getPaddingTop(), bottomIconLayout.getPaddingRight(), paddingTop);

        subVideoLayout.setVisibility(View.VISIBLE);
        subVideo.setVisibility(View.VISIBLE);

        // Shifts the wipe history: the previous current flag becomes first and this call's flag
        // becomes second. The recording-list branch below resets both to null.
        splitState = Pair.create(splitState.second, isDisplayWipe);

        // Display.getSize gives the display size in pixels. It is used for the full-size sub
        // layout and the one-third wipe below.
        Display display = homeActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        RelativeLayout.LayoutParams mainVideoLayoutBryUpdate = (RelativeLayout.LayoutParams) mainVideoLayout.getLayoutParams();
        RelativeLayout.LayoutParams subVideoLayoutBryUpdate = (RelativeLayout.LayoutParams) subVideoLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomIconLayoutBryUpdate = (RelativeLayout.LayoutParams) bottomIconLayout.getLayoutParams();

        CameraLogger.logTrace("[HDCAMERAS] setVideoViewSetting isSplit:" + String.valueOf(isDisplayWipe)
                + " isLand:" + String.valueOf(isLandscape) + " isRecodingListDisp:" + String.valueOf(isRecordingListDisp)
                + " mDispBaseHeight:" + baseDisplayHeight + " mMainVideoViewHeight:" + mainVideoViewHeight);

        // Old anchors are cleared first, so rules from the previous mode do not combine with the
        // new ones.
        clearLayoutRules(mainVideoLayoutBryUpdate);
        clearLayoutRules(subVideoLayoutBryUpdate);

        // Only the portrait wipe branch sets a nonzero top margin again.
        subVideoLayoutBryUpdate.topMargin = 0;

        // Recording list: main takes full width with height 0 and the 0.5625 ratio, and sub is
        // placed below main and left-aligned to it. The split history is reset and any wipe mask
        // is cleared.
        if (isRecordingListDisp) {
            mainVideoLayoutBryUpdate.width = LayoutParams.MATCH_PARENT;
            mainVideoLayoutBryUpdate.height = 0;
            mainVideoLayout.setAspectRatio(0.5625F);
            mainVideoLayout.setVisibility(View.VISIBLE);
            subVideoLayout.setVisibility(View.VISIBLE);
            subVideoLayoutBryUpdate.addRule(RelativeLayout.BELOW, R.id.hdcameras_main_video_layout);
            subVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_LEFT, R.id.hdcameras_main_video_layout);

            splitState = Pair.create(null, null);
            if (wipeView != null) wipeView.clearMask();
        }
        else if(!isDisplayWipe){
            //Adjust to normal size
            mainVideoLayout.setVisibility(View.GONE);
            // Single view: main is hidden and sub takes the whole display size. Portrait leaves
            // the toolbar height free below sub and below the bottom icon bar; landscape uses no
            // bottom margin.
            subVideoLayout.setVisibility(View.VISIBLE);
            subVideoLayoutBryUpdate.width = screenWidth;
            subVideoLayoutBryUpdate.height = screenHeight;
            if(isLandscape) {
                subVideoLayoutBryUpdate.bottomMargin = 0;
                bottomIconLayoutBryUpdate.bottomMargin = 0;
                // For parent-alignment verbs any nonzero anchor turns the rule on, so passing the
                // layout id here acts as true.
                subVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.hdcameras_main_video_layout);
                subVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.hdcameras_main_video_layout);
            }else{
                subVideoLayoutBryUpdate.bottomMargin = getResources().getDimensionPixelSize(R.dimen.hdcameras_home_toolbar_height);
                bottomIconLayoutBryUpdate.bottomMargin = getResources().getDimensionPixelSize(R.dimen.hdcameras_home_toolbar_height);
                subVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_TOP, R.id.hdcameras_main_video_layout);
                subVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_LEFT, R.id.hdcameras_main_video_layout);
            }
        }else{
            // Wipe mode shows both layouts.
            mainVideoLayout.setVisibility(View.VISIBLE);
            subVideoLayout.setVisibility(VISIBLE);
            if(isLandscape) {
                // Landscape wipe: main gets ratio 0.0F and a third of the screen each way, so
                // 2340x1080 gives 780x360, while sub fills the screen. The picker targets get the
                // same size, and updateMainVideoRule pins main to the saved corner.
                mainVideoLayout.setAspectRatio(0.0F);
                mainVideoLayoutBryUpdate.width = screenWidth / 3;
                mainVideoLayoutBryUpdate.height = screenHeight / 3;
                subVideoLayoutBryUpdate.width = screenWidth;
                subVideoLayoutBryUpdate.height = screenHeight;
                setWipeViewSize(mainVideoLayoutBryUpdate.width, mainVideoLayoutBryUpdate.height);
                subVideoLayoutBryUpdate.bottomMargin = 0;
                bottomIconLayoutBryUpdate.bottomMargin = 0;
                updateMainVideoRule();
                subVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                subVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }else{
                // Portrait wipe: main sits on top at full width with the 0.5625 ratio. Sub goes
                // below it with height baseDisplayHeight minus mainVideoViewHeight, for example
                // 1832 - 608 = 1224, plus the second-screen top margin and a toolbar-height bottom
                // margin.
                mainVideoLayoutBryUpdate.width = LayoutParams.MATCH_PARENT;
                mainVideoLayoutBryUpdate.height = 0;
                mainVideoLayout.setAspectRatio(0.5625F);
                subVideoLayoutBryUpdate.width = LayoutParams.MATCH_PARENT;
                subVideoLayoutBryUpdate.height = baseDisplayHeight - mainVideoViewHeight;
                subVideoLayoutBryUpdate.topMargin = getResources().getDimensionPixelSize(R.dimen.hdcameras_home_camera_second_screen_top_margin);
                subVideoLayoutBryUpdate.bottomMargin = getResources().getDimensionPixelSize(R.dimen.hdcameras_home_toolbar_height);
                bottomIconLayoutBryUpdate.bottomMargin = getResources().getDimensionPixelSize(R.dimen.hdcameras_home_toolbar_height);
                subVideoLayoutBryUpdate.addRule(RelativeLayout.BELOW, R.id.hdcameras_main_video_layout);
                subVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_LEFT, R.id.hdcameras_main_video_layout);
            }
        }

        //Update setting
        mainVideoLayout.setLayoutParams(mainVideoLayoutBryUpdate);
        // The params are applied only after all rules and sizes are set. The one-shot listener
        // then refits the surfaces after the layout pass this causes.
        subVideoLayout.setLayoutParams(subVideoLayoutBryUpdate);
        bottomIconLayout.setLayoutParams(bottomIconLayoutBryUpdate);
        addLayoutListener();

        // Requests a sub redraw on the first layout after a reset, except in the recording list.
        // It also requests one in landscape whenever the wipe flag changed since the last call.
        // After startConnecting, a call with the wipe flag true leaves splitState as (null, true),
        // so the first test passes.
        if ((splitState.first == null && !isRecordingListDisp) || (isLandscape && splitState.first != splitState.second)) {
            subVideoController.requestNotifyDraw();
        }
    }

    /**
     * Shows the connecting state: one or both loading views, the saved thumbnail on both image
     * views, cleared error state and visible video frames. The live start button and the icon bars
     * are hidden.
     */
    public void showConnectingDisplay() {
        videoBtnLayout.setVisibility(View.GONE);

        Activity activity = topFragment.getActivity();
        if(activity != null && activity instanceof HdcamerasHomeActivity) {
            boolean isAllDisp = ((HdcamerasHomeActivity) activity).isAllDisp();
            // The main loading view is used only when main is shown and the activity is not in
            // full-screen display; otherwise the sub loading view is used. Outside
            // HdcamerasHomeActivity both are shown.
            if (!isSubVideoOnly() && !isAllDisp) {
                CameraLogger.logTrace("connectingHdcamerasDisp mVideoText...VISIBLE mSubVideoText...GONE.");
                videoLoading.setVisibility(View.VISIBLE);
                subVideoLoading.setVisibility(View.GONE);
            }
            else {
                CameraLogger.logTrace("connectingHdcamerasDisp mVideoText...GONE mSubVideoText...VISIBLE.");
                videoLoading.setVisibility(View.GONE);
                subVideoLoading.setVisibility(View.VISIBLE);
            }
        }
        else {
            CameraLogger.logTrace("connectingHdcamerasDisp isAllDisp is true.mVideoText...VISIBLE mSubVideoText...VISIBLE.(fail safe)");
            videoLoading.setVisibility(View.VISIBLE);
            subVideoLoading.setVisibility(View.VISIBLE);
        }

        clearVideoImage();
        setVideoImage(imageHelper.loadCurrentThumbnail());

        mainImage.setVisibility(View.VISIBLE);
        subImage.setVisibility(View.VISIBLE);

        clearErrorState();
        videoFrame.setVisibility(View.VISIBLE);
        subVideoFrame.setVisibility(VISIBLE);

        topIconLayout.setVisibility(GONE);
        liveBandLayoutH.setVisibility(GONE);

        bottomIconLayout.setVisibility(View.GONE);
    }

    /**
     * Centered, unscaled form of showErrorText.
     */
    public void showErrorMessage(int stringID) {
        showErrorText(stringID, null, false);
    }

    /**
     * Replaces any previous mask view with a new RectMaskView of the given pixel size, added on
     * top of the main layout's children. Width and height must be positive, because
     * Bitmap.createBitmap rejects zero or negative sizes.
     */
    public void addWipeView(int width, int height){
        if (wipeView != null) {
            mainVideoLayout.removeView(wipeView);
        }
        wipeView = new RectMaskView(getContext());
        wipeView.setViewSize(width, height);

        LayoutParams l = new LayoutParams(width, height);
        l.setMargins(0, 0, 0, 0);
        wipeView.setLayoutParams(l);
        mainVideoLayout.addView(wipeView);
    }

    /**
     * Switches from thumbnails to live video: it hides both frames and image views, shows the top
     * icons and battery, and enables the toolbar buttons. Landscape hides the bottom icons and
     * bitrate. Portrait shows them and requests a sub redraw. It ends by registering a one-shot
     * layout listener.
     */
    public void showLiveDisplay(boolean isLandscape) {
        videoFrame.setVisibility(View.GONE);
        mainImage.setVisibility(View.GONE);
        topIconLayout.setVisibility(View.VISIBLE);
        subVideoFrame.setVisibility(View.GONE);
        subImage.setVisibility(View.GONE);
        batteryIcon.setVisibility(View.VISIBLE);

        setBtmToolBarIconEnable(true);
        if (isLandscape) {
            bottomIconLayout.setVisibility(View.GONE);
            setBitrateIconVisibility(View.GONE);
        } else {
            bottomIconLayout.setVisibility(View.VISIBLE);
            setBitrateIconVisibility(View.VISIBLE);
            subVideoController.requestNotifyDraw();
            // isLandscape is the caller's flag and can differ from the current configuration. This
            // checks the configuration itself and hides the top icons if it is landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                topIconLayout.setVisibility(GONE);
            }
        }
        addLayoutListener();
    }

    /**
     * Leaves talk mode. It shows the live band rows, with the landscape row following the top
     * bar's visibility, and hides the bottom icons, toast, bottom bar and bitrate. It then resets
     * talkState, switches the audio mode and lays the views out again.
     */
    public void endTalk() {
        if (bottomIconLayout == null || subVideoLayout == null) {
            return;
        }

        liveBandLayout.setVisibility(View.VISIBLE);
        liveBandLayoutH.setVisibility(topBarLayout.getVisibility());
        bottomIconLayout.setVisibility(View.GONE);
        toastText.setVisibility(View.GONE);

        talkState = TalkState.CALL_NON;
        bottomBarLayout.setVisibility(View.GONE);
        setBitrateIconVisibility(View.GONE);
        // An IllegalStateException from NetworkController is logged and ignored, so the layout
        // call below still runs.
        try {
            NetworkController.getInstance().setAudioMode(3);
        } catch (IllegalStateException e) {
            CameraLogger.logWarn("Decode success rate fail to get. (HdvcmManager.getInstance() Exception)");
            e.printStackTrace();
        }

        // The arguments (false, false, true) select the recording-list branch of
        // setVideoViewSetting, which also resets splitState.
        setVideoViewSetting(false, false, true);
    }

    /**
     * Shows the recording icon for the given mode, or hides it and stops the timer when the mode is 0.
     */
    public void updateRecordingState(int mode) {
        // Mode 0 hides both recording icon rows and stops the timer. recFactorMode keeps its
        // previous value because setRecFactorIcon is not called.
        if (mode == 0) {
            setRecIconVisibility(View.GONE);
            clearRecordingTimer();
            return;
        }
        setRecFactorIcon(mode);
        // The full-screen flag is passed as isLandscape, so in full-screen display the landscape
        // icon row is used.
        setRecIconState(View.VISIBLE, topFragment.getActivity() instanceof HdcamerasHomeActivity
                && ((HdcamerasHomeActivity) topFragment.getActivity()).isAllDisp());
    }

    /**
     * When enabled, sets the active talk images on the fragment's voice icon and on one voice
     * button: the portrait button while the portrait bottom bar is visible, the landscape one
     * otherwise. When disabled, it resets and disables the fragment's icon and disables both voice
     * buttons.
     */
    public void setTalkButtonState(boolean enabled) {
        ImageView talkIcon = topFragment.getVoiceIcon();

        if (enabled) {
            talkIcon.setImageResource(R.drawable.push_to_talk_act);
            if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                voiceButton.setImageResource(R.drawable.ic_mic_active);
            } else {
                voiceButtonLand.setImageResource(R.drawable.ic_mic_active);
            }
        } else {
            talkIcon.setImageResource(R.drawable.hdcameras_selector_bt_voice_in_top_2);
            talkIcon.setEnabled(false);
            setTalkIconEnable(false);
        }
    }

    /**
     * Shows the portrait bottom icon row, time text, factor icon, bitrate icon and bottom bar, and
     * hides the toast. If either recording icon row is visible, it moves the icons to the portrait
     * row. The mute images are refreshed.
     */
    public void showRecordingUi() {
        if (bottomIconLayout == null || subVideoLayout == null) {
            return;
        }
        bottomIconLayout.setVisibility(View.VISIBLE);
        recFactorIcon.setVisibility(View.VISIBLE);
        recTimeText.setVisibility(View.VISIBLE);
        if (isRecIconVisible()) {
            setRecIconState(View.VISIBLE, false);
        }
        updateMuteIcon();
        toastText.setVisibility(View.GONE);

        setBitrateIconVisibility(View.VISIBLE);
        bottomBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The last mode passed to setRecFactorIcon, including unknown modes. updateRecordStatus and
     * isRecFactorMode read it.
     */
    private int recFactorMode = 0;

    /** Live view stops: the video views are released and the live start button shows again. */
    public void stopLive() {
        // Releases the video views first, then setLiveStartBtnVisibility(VISIBLE) brings back the
        // frame with the saved thumbnail.
        unbindVideo();
        setLiveStartBtnVisibility(View.VISIBLE);
    }

    public boolean isLiveRunning() {
        // Reports only the main controller's surface readiness; the sub controller is not checked.
        return mainVideoController.isSurfaceReady();
    }

    /** Shows the recording state again for the last recording mode. */
    public void updateRecordStatus() {
        // Passing 0 here hides the icons. recFactorMode is 0 only before any setRecFactorIcon call
        // or after setRecFactorIcon(0).
        updateRecordingState(recFactorMode);
    }

    public boolean isRecFactorMode(int mode) {
        return recFactorMode == mode;
    }

    /**
     * Change wipe video display position.
     */
    public void updateMainVideoRule() {
        RelativeLayout.LayoutParams mainVideoLayoutBryUpdate = (RelativeLayout.LayoutParams) mainVideoLayout.getLayoutParams();
        CameraSettings cameraSettings = CameraSettings.getInstance();

        clearLayoutRules(mainVideoLayoutBryUpdate);

        // Positions 0 to 3 match the corner views in onTouch: 0 top-left, 1 top-right, 2
        // bottom-left, 3 bottom-right. Any other value is treated as top-left.
        switch (cameraSettings.getPortraitWipePosition()) {
            case 1:
                mainVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mainVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 2:
                mainVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mainVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 3:
                mainVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mainVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                mainVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mainVideoLayoutBryUpdate.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
        }
        mainVideoLayout.setLayoutParams(mainVideoLayoutBryUpdate);
    }

    /**
     * Stores the mode before checking it, so isRecFactorMode sees unknown values too. Modes 1 to 3
     * set the same image on the portrait and landscape factor views; other modes change no image.
     */
    public void setRecFactorIcon(int mode) {
        this.recFactorMode = mode;
        ImageView target;
        switch (mode) {
            case 1:
                target = recFactorIcon;
                target.setImageResource(R.drawable.etcam_cam_schedule);
                recFactorIconH.setImageResource(R.drawable.etcam_cam_schedule);
                break;
            case 2:
                target = recFactorIcon;
                target.setImageResource(R.drawable.mode_motion_white);
                recFactorIconH.setImageResource(R.drawable.mode_motion_white);
                break;
            case 3:
                target = recFactorIcon;
                target.setImageResource(R.drawable.mode_manual_white);
                recFactorIconH.setImageResource(R.drawable.mode_manual_white);
                break;
            default:
                //return without changing the icons.
                return;
        }
    }

    /**
     * Empties both thumbnail views. setVideoImage(int), showConnectingDisplay and
     * setLiveStartBtnVisibility call this before loading a new picture.
     */
    public void clearVideoImage() {
        mainImage.setImageBitmap(null);
        mainImage.setImageDrawable(null);
        subImage.setImageBitmap(null);
        subImage.setImageDrawable(null);
    }

    /**
     * type is a drawable resource id applied to both battery icons. Only the portrait icon is made
     * visible here.
     */
    public void setBatteryIcon(int type) {
        batteryIcon.setImageResource(type);
        batteryIconH.setImageResource(type);
        batteryIcon.setVisibility(VISIBLE);
    }

    /**
     * Hides the error text and removes the thumbnail color filters, except while the firmware
     * progress bar is VISIBLE; then the filters stay.
     */
    public void clearErrorState() {
        errorText.setVisibility(GONE);
        if (firmUpdateProgressBar.getVisibility() != VISIBLE) {
            mainImage.setColorFilter(null);
            subImage.setColorFilter(null);
        }
    }

    /**
     * Picks the bitrate image from the live stream width and from the bitrate rounded down by
     * CameraSettings, and applies it to both the portrait and landscape views.
     */
    public void setBitrateIcon(final int bitrate) {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        NetworkController networkController = NetworkController.getInstance();
        // Display flag 0 hides the icons before clearing their drawables, and returns before any
        // lookup. Hiding must come first because setBitrateIconVisibility skips icons without a
        // drawable.
        if(cameraSettings.getBitrateDisplayFlag() == 0) {
            setBitrateIconVisibility(View.GONE);
            bitrateIcon.setImageDrawable(null);
            bitrateIconH.setImageDrawable(null);
            return;
        }
        int resolution = networkController.getStreamWidth();
        final SparseIntArray resources = new SparseIntArray();
        // Widths 320 and 640 map rounded rates of 512 and above to bit_rate_03. Width 1280 maps
        // 512 to bit_rate_02 and only 1000 and 2000 to bit_rate_03. Any other width clears and
        // hides the icons and leaves the table empty.
        switch (resolution) {
            case 320:
            case 640:
                resources.put(128, R.drawable.bit_rate_01);
                resources.put(256, R.drawable.bit_rate_02);
                resources.put(512, R.drawable.bit_rate_03);
                resources.put(1000, R.drawable.bit_rate_03);
                resources.put(2000, R.drawable.bit_rate_03);
                break;
            case 1280:
                resources.put(128, R.drawable.bit_rate_01);
                resources.put(256, R.drawable.bit_rate_02);
                resources.put(512, R.drawable.bit_rate_02);
                resources.put(1000, R.drawable.bit_rate_03);
                resources.put(2000, R.drawable.bit_rate_03);
                break;
            default:
                CameraLogger.logWarn("Invalid resolution.");
                bitrateIcon.setImageDrawable(null);
                bitrateIconH.setImageDrawable(null);
                setBitrateIconVisibility(View.GONE);
                break;
        }
        // A bitrate of 0 sets bit_rate_00 on both views but leaves visibility unchanged.
        if (bitrate == 0) {
            bitrateIcon.setImageResource(R.drawable.bit_rate_00);
            bitrateIconH.setImageResource(R.drawable.bit_rate_00);
        } else {
            // SparseIntArray.get returns 0 for a missing key, so a rate outside the table or an
            // unknown width keeps the current image. For example, width 1280 with a rate that
            // rounds to 512 gives bit_rate_02. The icons are then shown only if both already hold
            // a drawable.
            final int drawable = resources.get(cameraSettings.roundDownBitrate(bitrate));
            if (drawable > 0) {
                bitrateIcon.setImageResource(drawable);
                bitrateIconH.setImageResource(drawable);
            }
            setBitrateIconVisibility(View.VISIBLE);
        }
    }

    public boolean getAudioStreamMuted() {
        return audioStreamMuted;
    }

    /**
     * Returns the value stored by setBaseDisplayHeight, already reduced by the toolbar height.
     */
    public int getBaseDisplayHeight() {
        return baseDisplayHeight;
    }

    public FrameLayout getBtmBarLayout() {
        return btmBarLayout;
    }

    public TalkState getTalkState() {
        return talkState;
    }

    public FrameLayout getTopBarLayout() {
        return topBarLayout;
    }


    /**
     * Applies the visibility to the main layout, surface and image. The sub trio follows only if
     * the sub layout is VISIBLE right now, so a hidden sub stays hidden. When not streaming and
     * the split display flag is nonzero, the main layout and surface are then forced GONE.
     */
    public void setVideoVisibility(int visibility) {
        CameraLogger.logTrace("visibility =" + visibility);
        mainVideoLayout.setVisibility(visibility);
        mainVideo.setVisibility(visibility);
        mainImage.setVisibility(visibility);
        if (subVideoLayout != null && subVideoLayout.getVisibility() == View.VISIBLE) {
            subVideoLayout.setVisibility(visibility);
            subVideo.setVisibility(visibility);
            subImage.setVisibility(visibility);
        }

        final CameraSettings cameraSettings = CameraSettings.getInstance();
        boolean hide = cameraSettings.getSplitDisplayFlag() != 0;
        if (!topFragment.isStreaming() && hide) {
            mainVideoLayout.setVisibility(GONE);
            mainVideo.setVisibility(GONE);
        }

    }

    /**
     * True only for main GONE with sub VISIBLE; INVISIBLE on either side does not count.
     */
    public boolean isSubVideoOnly() {
        return mainVideoLayout.getVisibility() == GONE && subVideoLayout.getVisibility() == VISIBLE;
    }

    public boolean isWipeSettingVisible() {
        return wipeSettingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * showLiveDisplay sets the frame GONE, so a GONE frame means live video is on screen.
     */
    public boolean isVideoFrameHidden() {
        return videoFrame.getVisibility() == GONE;
    }

    public boolean isRecIconVisible() {
        return recIconLayout.getVisibility() == VISIBLE || recIconLayoutH.getVisibility() == VISIBLE;
    }

    /**
     * Chooses the mute images from the talk and mute state. During a talk, all three images show
     * sound-off. When muted, the landscape button and fragment image show sound-off, and the
     * portrait icon does too except in full-screen display, where it keeps its image. Otherwise
     * sound-on is shown, with the portrait icon emptied in full-screen display. The method returns
     * unchanged without a HdcamerasHomeActivity.
     */
    public void updateMuteIcon() {
        Activity activity = topFragment.getActivity();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof HdcamerasHomeActivity)) {
            return;
        }

        HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity) activity;
        if (talkState != TalkState.CALL_NON) {
            muteIcon.setImageResource(R.drawable.hdcameras_selector_sound_off);
            muteButton.setImageResource(R.drawable.hdcameras_selector_sound_off_h);
            topFragment.setChangeViewImage(R.drawable.hdcameras_selector_sound_off);
        } else if (audioStreamMuted) {
            muteButton.setImageResource(R.drawable.hdcameras_selector_sound_off_h);
            if (!homeActivity.isAllDisp()) {
                muteIcon.setImageResource(R.drawable.hdcameras_selector_sound_off);
            }
            topFragment.setChangeViewImage(R.drawable.hdcameras_selector_sound_off);
        } else {
            muteButton.setImageResource(R.drawable.hdcameras_selector_sound_on_h);
            if (homeActivity.isAllDisp()) {
                muteIcon.setImageDrawable(null);
            } else {
                muteIcon.setImageResource(R.drawable.hdcameras_selector_sound_on);
            }
            topFragment.setChangeViewImage(R.drawable.hdcameras_selector_sound_on);
        }
    }

    /**
     * Re-enables the fragment's bottom buttons and both voice buttons; setTalkButtonState(false)
     * is what disables them.
     */
    public void enableTalk() {
        topFragment.enableBottomButtons();
        setTalkIconEnable(true);
    }

    /**
     * Requires both layouts to be VISIBLE, as in the wipe and recording-list layouts, not the
     * single view.
     */
    public boolean isMainVideoVisible() {
        return mainVideoLayout.getVisibility() == VISIBLE && subVideoLayout.getVisibility() == VISIBLE;
    }

    /**
     * The icon bars take the opposite state of the top bar. When the top bar is VISIBLE, they hide
     * and the landscape live band shows; otherwise the reverse.
     */
    public void toggleTopBar() {
        if (topBarLayout.getVisibility() == View.VISIBLE) {
            topIconLayout.setVisibility(View.GONE);
            bottomIconLayout.setVisibility(View.GONE);
            liveBandLayoutH.setVisibility(View.VISIBLE);
        } else {
            topIconLayout.setVisibility(View.VISIBLE);
            bottomIconLayout.setVisibility(View.VISIBLE);
            liveBandLayoutH.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the mute images and refits the surfaces after the next layout, unless
     * CameraSettings reports isBsCameraWithoutUserSelected.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!CameraSettings.getInstance().isBsCameraWithoutUserSelected()) {
            updateMuteIcon();
            addLayoutListener();
        }
    }

    /**
     * Handles events only when the fragment's activity is HdcamerasHomeActivity. ACTION_UP on a
     * surface toggles toolbars or closes the picker; on a corner target it stores that wipe
     * position. ACTION_DOWN on the main surface in full-screen display schedules the picker.
     * ACTION_MOVE on the main surface is consumed while streaming or with two or more pointers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(topFragment == null) {
            return false;
        }
        HdcamerasHomeActivity homeActivity = null;
        final Activity activity = topFragment.getActivity();
        if(activity != null && activity instanceof HdcamerasHomeActivity) {
            homeActivity = (HdcamerasHomeActivity) activity;
        }
        if(homeActivity == null) {
            return false;
        }
        final CameraSettings cameraSettings = CameraSettings.getInstance();
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            switch (view.getId()) {
                case R.id.hdcameras_main_video:
                case R.id.hdcameras_sub_video:
                    // While the thumbnail frame is shown, the tap is not consumed and nothing
                    // changes.
                    if (!isVideoFrameHidden()) {
                        return false;
                    }
                    // With the picker open, a tap on the sub surface closes it without moving the
                    // wipe; a tap on main leaves it open.
                    if (isWipeSettingVisible()) {
                        if (view.getId() == R.id.hdcameras_sub_video) {
                            hideWipeSetting(false);
                        }
                        return false;
                    }
                    // In full-screen display a tap cancels the pending picker and toggles the
                    // bars. Otherwise only a streaming tap with no talk in progress toggles the
                    // toolbar and consumes the event.
                    if (homeActivity.isAllDisp()) {
                        switchToLiveView(homeActivity);
                    } else {
                        if (topFragment.isStreaming() && getTalkState() == TalkState.CALL_NON) {
                            topFragment.toggleToolBar(homeActivity);
                            return true;
                        }
                    }
                    break;
                case R.id.hdcameras_wipe_top_left_view:
                    // Stores the corner, then hideWipeSetting(true) moves the wipe there through
                    // updateMainVideoRule, which uses the same numbering.
                    cameraSettings.setPortraitWipePosition(0);
                    hideWipeSetting(true);
                    break;
                case R.id.hdcameras_wipe_top_right_view:
                    cameraSettings.setPortraitWipePosition(1);
                    hideWipeSetting(true);
                    break;
                case R.id.hdcameras_wipe_bottom_left_view:
                    cameraSettings.setPortraitWipePosition(2);
                    hideWipeSetting(true);
                    break;
                case R.id.hdcameras_wipe_bottom_right_view:
                    cameraSettings.setPortraitWipePosition(3);
                    hideWipeSetting(true);
                    break;
                // A tap on the info text closes the picker and keeps the current position.
                case R.id.hdcameras_wipe_info_text:
                    hideWipeSetting(false);
                    break;
            }
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.hdcameras_main_video:
                    if (homeActivity.isAllDisp()) {
                        // Consuming ACTION_DOWN makes Android deliver the rest of the gesture to
                        // this view, including the ACTION_UP that may cancel the 800 ms runnable.
                        handler.postDelayed(showWipeRunnable, 800);
                        return true;
                    }
                    break;
                case R.id.hdcameras_wipe_top_left_view:
                case R.id.hdcameras_wipe_top_right_view:
                case R.id.hdcameras_wipe_bottom_left_view:
                case R.id.hdcameras_wipe_bottom_right_view:
                case R.id.hdcameras_wipe_info_text:
                case R.id.hdcameras_wipe_setting_layout:
                    // In full-screen display the picker views consume ACTION_DOWN, so their
                    // ACTION_UP arrives at the cases above.
                    if (homeActivity.isAllDisp()) {
                        return true;
                    }
            }
        }
        // Only moves on the main surface are considered; moves on any other view return false.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (view.getId() != R.id.hdcameras_main_video) {
                return false;
            }
            if (topFragment.isStreaming()) {
                return true;
            } else if (motionEvent.getPointerCount() >= 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sizes the main surface buffer to the main layout width at the stream's aspect. When sub is
     * visible, it sizes the sub buffer to the root layout, less the toolbar and, in the portrait
     * wipe, less the main picture height. It then writes the visible region for view 1 back to
     * NetworkController.
     */
    public void adjustSurfaceViewSize() {
        // Returns early only when the main surface holder is unavailable and the sub surface or
        // its holder is unavailable too.
        if (mainVideo == null || mainVideo.getHolder() == null) {
            if (subVideo == null) {
                return;
            }
            if (subVideo.getHolder() == null) {
                return;
            }
        }
        if (topFragment.getActivity() == null
                || !(topFragment.getActivity() instanceof HdcamerasHomeActivity)) {
            return;
        }
        final HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity) topFragment.getActivity();
        // The region comes as percentages of the frame, 0 to 100, in the order start x, start y,
        // end x, end y.
        float[] currentViewInfo = new float[4]; //sx,sy,ex,ey
        NetworkController.getInstance().getCurrentViewInfo(1, currentViewInfo);
        float sx = currentViewInfo[0];
        float sy = currentViewInfo[1];
        float ex = currentViewInfo[2];
        float ey = currentViewInfo[3];
        CameraLogger.logTrace("displayedPosition::sx:" +sx + "/sy:" +sy + "/ex:" +ex + "/ey:" +ey);

        final int streamHeight = NetworkController.getInstance().getStreamHeight();
        final int streamWidth = NetworkController.getInstance().getStreamWidth();
        CameraLogger.logTrace("Stream size::width:"+ streamWidth +"/height:"+ streamHeight);

        final int subViewWidth = mainVideoLayout.getWidth();
        // Integer arithmetic keeps the stream's aspect: width 1080 with a 1280x720 stream gives
        // 1080*720/1280 = 607. The stream width must be nonzero for this division.
        final int subViewHeight = subViewWidth * streamHeight / streamWidth;
        CameraLogger.logTrace("MainVideoView FixedSize::width:"+ subViewWidth +"/height:"+ subViewHeight);
        mainVideo.getHolder().setFixedSize(subViewWidth, subViewHeight);

        if (subVideoLayout.getVisibility() == View.VISIBLE) {
            // The sub size is set now from the root's current dimensions. The one-shot listener
            // repeats the same calculation after the next layout pass and then requests a sub
            // redraw.
            final View view = findViewById(R.id.hdcameras_video_root_layout);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View localView = findViewById(R.id.hdcameras_video_root_layout);
                    int subViewHeight = mainVideoLayout.getWidth() * streamHeight / streamWidth;
                    int subViewWidth = localView.getWidth();
                    // Outside full-screen display the toolbar height is subtracted. In a portrait
                    // wipe the main picture height is subtracted as well.
                    int height = homeActivity.isAllDisp() ? localView.getHeight() : localView.getHeight() - getResources().getDimensionPixelSize(R.dimen.hdcameras_home_toolbar_height);
                    if (!homeActivity.isAllDisp() && splitState.second != null && splitState.second) {
                        height = height - subViewHeight;
                    }
                    CameraLogger.logTrace("SubVideoView FixedSize::width:" + subViewWidth + "/height:" + height);
                    subVideo.getHolder().setFixedSize(subViewWidth, height);
                    localView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    subVideoController.requestNotifyDraw();
                }
            });
            int width = view.getWidth();
            int height = homeActivity.isAllDisp() ? view.getHeight() : view.getHeight() - getResources().getDimensionPixelSize(R.dimen.hdcameras_home_toolbar_height);
            if (!homeActivity.isAllDisp() && splitState.second != null && splitState.second) {
                height = height - subViewHeight;
            }
            CameraLogger.logTrace("SubVideoView FixedSize::width:" + width + "/height:" + height);
            subVideo.getHolder().setFixedSize(width, height);
            // On the first layout after a reset, a portrait wipe crops the region to a centred
            // horizontal window whose width percentage equals the sub height ratio. For 607 of
            // 1200, sx = (100 - 50.58) / 2 = 24.71 and ex = 75.29, at full height. Every other
            // case uses the whole frame, 0 to 100.
            if (splitState.first == null) {
                if (splitState.second != null && splitState.second && !homeActivity.isAllDisp()) {
                    sx = (100 - (((float) subViewHeight/ height) * 100)) / 2;
                    ex = 100 - sx;
                    sy = 0;
                    ey = 100;
                } else {
                    sx = sy = 0;
                    ex = ey = 100;
                }
                NetworkController.getInstance().setCurrentViewInfo(1, sx, sy, ex, ey, false);
            } else {
                // Otherwise the stored region is kept only if no value is NaN, both starts lie in
                // 0..99, both ends lie in 1..100 and each start is below its end. Anything else is
                // logged and reset to the full frame; sx 30 with ex 20, for example, fails the
                // order test.
                boolean errorFlag = (Float.isNaN(sx) || Float.isNaN(sy) || Float.isNaN(ex) || Float.isNaN(ey));
                errorFlag = errorFlag || ((0 > sx || sx > 99) || (0 > sy || sy > 99) || (1 > ex || ex > 100) || (1 > ey || ey > 100));
                errorFlag = errorFlag || (sx >= ex) || (sy >= ey);
                if (errorFlag) {
                    CameraLogger.logWarn("adjustSurfaceViewSize failed getCurrentViewInfo");
                    sx = 0;
                    sy = 0;
                    ex = 100;
                    ey = 100;
                }
                NetworkController.getInstance().setCurrentViewInfo(1, sx, sy, ex, ey, false);
            }
        }
    }

    /**
     * Image view that darkens the area outside the visible stream region on top of the main layout
     * and outlines the region with a border. setViewSize must run first, because it creates the
     * bitmap and canvas that refreshMask and clearMask draw on.
     */
    @SuppressLint("AppCompatCustomView")
    private class RectMaskView extends ImageView {
        private Bitmap maskBitmap;
        private Canvas maskCanvas;
        Path maskPath = new Path();
        private float viewWidth;
        private float viewHeight;

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint strokePaint;
        private int strokeWidth;

        public RectMaskView(Context context) {
            super(context);
        }

        /**
         * Creates the ARGB_8888 mask bitmap at the stored size and shows it as this view's image.
         * It prepares the border paint from resources and the fill paint, then draws the first
         * mask.
         */
        private void initView() {
            CameraLogger.logTrace("Rect initView.");
            CameraLogger.logTrace("Rect initView. heigt = " + viewWidth + ", width = " + viewHeight);
            maskBitmap = Bitmap.createBitmap((int)viewWidth, (int)viewHeight, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            maskCanvas.drawColor(Color.TRANSPARENT);
            setImageBitmap(maskBitmap);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(getResources().getColor(R.color.hdcameras_boder_white));
            strokeWidth = (int) getResources().getDimension(R.dimen.hdcameras_size_2);
            strokePaint.setStrokeWidth(strokeWidth);

            // #99000000 is black with alpha 0x99, about 60 percent opacity.
            fillPaint.setColor(Color.parseColor("#99000000"));
            fillPaint.setStrokeWidth(10);

            refreshMask();
        }

        /**
         * Returns while the thumbnail frame is showing. Otherwise it converts the percentage
         * region to pixels, erases the bitmap, fills the four bands outside the region, strokes
         * the region's border and invalidates the view.
         */
        public void refreshMask() {
            CameraLogger.logTrace("Rect refresh.");

            if (!isVideoFrameHidden()) {
                CameraLogger.logTrace("Rect isVideoStart is false.return.");
                return;
            }
            float[] currentViewInfo = new float[4]; //sx,sy,ex,ey
            NetworkController.getInstance().getCurrentViewInfo(1, currentViewInfo);
            float sx = currentViewInfo[0];
            float sy = currentViewInfo[1];
            float ex = currentViewInfo[2];
            float ey = currentViewInfo[3];
            float WipeCanvacSX = sx / 100;
            float WipeCanvacSY = sy / 100;
            float WipeCanvacEX = ex / 100;
            float WipeCanvacEY = ey / 100;
            // The percentages become pixels on this view: sx 25 and ex 75 on a 360 px wide view
            // give a region from 90 to 270 px.
            RectF rect = new RectF(WipeCanvacSX * viewWidth, WipeCanvacSY * viewHeight, WipeCanvacEX * viewWidth, WipeCanvacEY * viewHeight);

            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Each band stops half a stroke short of the region edge, so the fill does not cover
            // the border; strokeWidth/2 is integer division. The bands overlap at the corners, and
            // WINDING keeps those overlaps filled in a single fill, so the alpha is applied once.
            RectF left = new RectF(0, 0, WipeCanvacSX * viewWidth - (strokeWidth/2), viewHeight);
            RectF right = new RectF(WipeCanvacEX * viewWidth + (strokeWidth/2), 0, viewWidth, viewHeight);
            RectF up = new RectF(0, 0, viewWidth, WipeCanvacSY * viewHeight - (strokeWidth/2));
            RectF bottom = new RectF(0, WipeCanvacEY * viewHeight + (strokeWidth/2), viewWidth, viewHeight);

            maskPath.reset();
            maskPath.addRect(left, Path.Direction.CW);
            maskPath.addRect(right, Path.Direction.CW);
            maskPath.addRect(up, Path.Direction.CW);
            maskPath.addRect(bottom, Path.Direction.CW);
            maskPath.setFillType(Path.FillType.WINDING);

            maskCanvas.drawPath(maskPath, fillPaint);
            maskCanvas.drawRect(rect, strokePaint);

            invalidate();
        }

        /**
         * Stores the size and rebuilds the bitmap and paints through initView, which also redraws
         * the mask.
         */
        public void setViewSize(int width, int height) {
            CameraLogger.logTrace("Rect setViewSize.");
            viewWidth = width;
            viewHeight = height;
            initView();
        }

        /**
         * Erases the bitmap to full transparency; the stored size and paints stay for the next
         * refreshMask.
         */
        public void clearMask() {
            CameraLogger.logTrace("Rect clear.");
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    /**
     * Countdown timer used as a clock with a 1000 ms interval. Each onTick writes elapsedMillis to
     * both time texts and then adds 1000, so the shown time counts ticks rather than reading a
     * clock.
     */
    private class RecordingTimer extends CountDownTimer {

        /**
         * Milliseconds recorded so far. Hours are shown once this reaches 3,600,000.
         */
        private long elapsedMillis;
        TextView firstTimeText;
        TextView secondTimeText;

        /**
         * @param millisInFuture    number of ms to do this for
         * @param countDownInterval update interval in ms
         */
        public RecordingTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        public void setElapsedMillis(long millis) {
            elapsedMillis = millis;
        }

        /**
         * Renders at once as HH:MM:SS at an hour or more and as MM:SS below that. For example,
         * 3,725,000 ms gives 01:02:05 and 125,000 ms gives 02:05. %1$02d pads to two digits but
         * does not cap larger hour counts.
         */
        public void setFirstTextView(TextView textView) {
            firstTimeText = textView;
            if (elapsedMillis / 1000 / 3600 > 0) {
                firstTimeText.setText(
                        String.format("%1$02d", elapsedMillis / 1000 / 3600) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 3600 / 60) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 60));
            } else {
                firstTimeText.setText(
                        String.format("%1$02d", elapsedMillis / 1000 / 60) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 60));
            }
        }

        /**
         * Same formatting as setFirstTextView, for the landscape time text.
         */
        public void setSecondTextView(TextView textView) {
            secondTimeText = textView;
            if (elapsedMillis / 1000 / 3600 > 0) {
                secondTimeText.setText(
                        String.format("%1$02d", elapsedMillis / 1000 / 3600) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 3600 / 60) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 60));
            } else {
                secondTimeText.setText(
                        String.format("%1$02d", elapsedMillis / 1000 / 60) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 60));
            }
        }

        /**
         * Nothing is done when the countdown ends.
         */
        public void onFinish() {

        }

        /**
         * Writes the current value to both texts with the same formatting as the setters, then
         * advances one second.
         */
        public void onTick(long millisUntilFinished) {
            if (elapsedMillis / 1000 / 3600 > 0) {
                firstTimeText.setText(
                        String.format("%1$02d", elapsedMillis / 1000 / 3600) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 3600 / 60) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 60));
                secondTimeText.setText(
                        String.format("%1$02d", elapsedMillis / 1000 / 3600) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 3600 / 60) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 60));
            } else {
                firstTimeText.setText(
                        String.format("%1$02d", elapsedMillis / 1000 / 60) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 60));
                secondTimeText.setText(
                        String.format("%1$02d", elapsedMillis / 1000 / 60) + ":" +
                                String.format("%1$02d", elapsedMillis / 1000 % 60));
            }

            elapsedMillis += 1000;
        }

    }

    /**
     * Marks both surfaces ready again and restores the renderer-keeping setting that
     * enableVideoDisplay turned off.
     */
    public void restartVideos() {
        mainVideoController.setDestroyRendererOnSurfaceDestroyed(false);
        subVideoController.setDestroyRendererOnSurfaceDestroyed(false);
        mainVideoController.setSurfaceReady();
        subVideoController.setSurfaceReady();
    }

    /**
     * Enters the connecting state: hides the top icons, sets the connecting message and resets the
     * split history, so the next layout writes a default region. It disables the toolbar buttons,
     * lets firmware status override the display, then notifies the fragment.
     */
    public void startConnecting() {
        topIconLayout.setVisibility(View.GONE);
        showErrorMessage(R.string.hdcameras_connecting);
        splitState = Pair.create(null, null);
        setBtmToolBarIconEnable(false);
        updateFirmUpdateState();
        topFragment.onConnectingStarted();
    }

    /**
     * Unlike restartVideos, only surfaces not already ready are marked, and the renderer setting
     * is left as it is.
     */
    public void resumeVideo() {
        if (!mainVideoController.isSurfaceReady()) {
                mainVideoController.setSurfaceReady();
        }
        if (!subVideoController.isSurfaceReady()) {
            subVideoController.setSurfaceReady();
        }
    }

    public void setAudioStreamMuted(boolean audioStreamMuted) {
        this.audioStreamMuted = audioStreamMuted;
    }

    /**
     * Stores height minus the toolbar height and samples the main layout's current height. It
     * should run after the main layout has been measured, since getHeight is 0 before layout. For
     * example, 2000 minus a 168 px toolbar gives 1832.
     */
    public void setBaseDisplayHeight(int height) {
        baseDisplayHeight = height - getResources().getDimensionPixelSize(R.dimen.hdcameras_home_toolbar_height);
        mainVideoViewHeight = mainVideoLayout.getHeight();
    }

    /**
     * Changes nothing unless both bitrate icons hold a drawable, so empty icons are never shown
     * and icons already cleared cannot be hidden here.
     */
    public void setBitrateIconVisibility(int visibility) {

        if (bitrateIcon.getDrawable() != null && bitrateIconH.getDrawable() != null) {
            bitrateIcon.setVisibility(visibility);
            bitrateIconH.setVisibility(visibility);
        }
    }

    public void setBtmBarVisibility(int visibility) {
        bottomBarLayout.setVisibility(visibility);
    }

    /**
     * Enables or disables the view-split and mute controls in both orientations; photo, recording
     * and voice buttons are not touched.
     */
    public void setBtmChangeViewEnable(boolean enabled) {
        viewSplitButton.setEnabled(enabled);
        viewSplitButtonLand.setEnabled(enabled);
        muteIcon.setEnabled(enabled);
        muteButton.setEnabled(enabled);
    }

    public void setBtmIconVisibility(int visibility) {
        bottomIconLayout.setVisibility(visibility);
    }

    /**
     * @param visible true shows the record stop button, false the photo and record start buttons
     */
    public void setBtmRecIcon(boolean visible) {
        if (visible) {
            // The photo buttons go INVISIBLE and keep their space, while the record start buttons
            // go GONE.
            photoButton.setVisibility(View.INVISIBLE);
            photoButtonLand.setVisibility(View.INVISIBLE);
            recStartButton.setVisibility(View.GONE);
            recStartButtonLand.setVisibility(View.GONE);
            recStopButton.setVisibility(View.VISIBLE);
            recStopButtonLand.setVisibility(View.VISIBLE);
        } else {
            photoButton.setVisibility(View.VISIBLE);
            photoButtonLand.setVisibility(View.VISIBLE);
            recStartButton.setVisibility(View.VISIBLE);
            recStartButtonLand.setVisibility(View.VISIBLE);
            recStopButton.setVisibility(View.GONE);
            recStopButtonLand.setVisibility(View.GONE);
        }
    }

    /**
     * Enables or disables every bottom toolbar control in both orientations, including the voice
     * buttons through setTalkIconEnable. It also refreshes the landscape mute image from
     * audioStreamMuted.
     */
    public void setBtmToolBarIconEnable(boolean enable) {

        photoButton.setEnabled(enable);
        recStartButton.setEnabled(enable);
        recStopButton.setEnabled(enable);
        viewSplitButton.setEnabled(enable);

        photoButtonLand.setEnabled(enable);
        recStartButtonLand.setEnabled(enable);
        recStopButtonLand.setEnabled(enable);
        viewSplitButtonLand.setEnabled(enable);

        muteIcon.setEnabled(enable);
        muteButton.setEnabled(enable);

        setTalkIconEnable(enable);

        if (audioStreamMuted) {
            muteButton.setImageResource(R.drawable.hdcameras_selector_sound_off_h);
        } else {
            muteButton.setImageResource(R.drawable.hdcameras_selector_sound_on_h);
        }
    }

    public void setBtmToolBarVisibility(int visibility) {
        btmBarLayout.setVisibility(visibility);
    }

    /**
     * Must be called before any method that reads topFragment. A null fragment is ignored and any
     * earlier one is kept. Buttons get the fragment's main click listener, the voice buttons its
     * control touch listener and the settings icon its menu listener.
     */
    public void setHdcamerasTopFragment(HdcamerasTopFragment f) {

        if (f != null) {
            topFragment = f;
            videoBtnLayout.setOnClickListener(topFragment.getMainClickListener());
            muteIcon.setOnClickListener(topFragment.getMainClickListener());
            muteButton.setOnClickListener(topFragment.getMainClickListener());
            photoButton.setOnClickListener(topFragment.getMainClickListener());
            photoButtonLand.setOnClickListener(topFragment.getMainClickListener());
            recStartButton.setOnClickListener(topFragment.getMainClickListener());
            recStartButtonLand.setOnClickListener(topFragment.getMainClickListener());
            recStopButton.setOnClickListener(topFragment.getMainClickListener());
            recStopButtonLand.setOnClickListener(topFragment.getMainClickListener());
            voiceButton.setOnTouchListener(topFragment.getControlTouchListener());
            voiceButtonLand.setOnTouchListener(topFragment.getControlTouchListener());
            viewSplitButton.setOnClickListener(topFragment.getMainClickListener());
            viewSplitButtonLand.setOnClickListener(topFragment.getMainClickListener());
            settingIcon.setOnClickListener(topFragment.getMenuClickListener());
        }

    }

    /**
     * Hiding affects only the button layout. Showing it also shows the frame, matches the
     * landscape live band to the top bar, hides the top icons, loading view and error text, and
     * reloads the saved thumbnail.
     */
    public void setLiveStartBtnVisibility(int visibility) {
        videoBtnLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            videoFrame.setVisibility(View.VISIBLE);
            liveBandLayoutH.setVisibility(topBarLayout.getVisibility());
            topIconLayout.setVisibility(View.GONE);
            videoLoading.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            clearVideoImage();
            setVideoImage(imageHelper.loadCurrentThumbnail());
        }
    }

    public void setRecIconVisibility(int visibility) {
        recIconLayout.setVisibility(visibility);
        recIconLayoutH.setVisibility(visibility);
    }

    /**
     * @param state remote connection state; 1 to 4 show an out-of-home access icon, anything else hides it
     */
    public void setRemoteConnected(int state) {
        if (floatingIconH == null) {
            return;
        }
        // Visible by default; only states outside 1 to 4 hide the icon.
        int visibility = View.VISIBLE;
        ImageView target;
        switch (state) {
            case 1:
            case 2:
                target = floatingIconH;
                target.setImageResource(R.drawable.out_of_home_access_wh);
                break;
            case 3:
            case 4:
                target = floatingIconH;
                target.setImageResource(R.drawable.out_of_home_access_r_wh);
                break;
            default:
                visibility = View.GONE;
                break;
        }
        floatingIconH.setVisibility(visibility);
    }

    public void setSettingsEnable(boolean enable) {
        settingIcon.setEnabled(enable);
    }

    public void setTalkState(TalkState talkState) {
        this.talkState = talkState;
    }

    public void setToastMes(int strId) {
        toastText.setText(strId);
    }

    public void setToastMesVisibility(int visibility) {
        toastText.setVisibility(visibility);
    }

    /**
     * Splits on newline: the first part goes to the base name and the second, if present, to the
     * camera name. Further parts are ignored, and a title without a newline leaves the camera name
     * unchanged.
     */
    public void setToolBarTitle(final String title) {
        String[] split = title.split("\n");
        if (split.length >= 2){
            baseNameText.setText(split[0]);
            cameraNameText.setText(split[1]);
        }else{
            baseNameText.setText(split[0]);
        }
    }

    public void setTopIconVisibility(int visibility) {
        topIconLayout.setVisibility(visibility);
    }

    public void setTopToolBarVisibility(int visibility) {
        topBarLayout.setVisibility(visibility);
    }

    /**
     * Decodes the drawable resource to a bitmap and shows it on both thumbnails through
     * setVideoImage(Bitmap).
     */
    public void setVideoImage(int id) {
        clearVideoImage();
        setVideoImage(BitmapFactory.decodeResource(getResources(), id));
    }

    /**
     * The same bitmap goes to both image views, which are then made visible.
     */
    public void setVideoImage(Bitmap bm) {
        mainImage.setImageBitmap(bm);
        subImage.setImageBitmap(bm);
        mainImage.setVisibility(View.VISIBLE);
        subImage.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the main loading view's visibility. In full-screen display with main shown, the view is
     * forced GONE whatever is requested. A VISIBLE request turns into the live start button when
     * NetworkController reports a start-video error, and hides that button otherwise. Other
     * requests leave the button alone.
     */
    public void setVideoTextVisibility(int visibility) {
        CameraLogger.logTrace("setVideoTextVisibility visibility=" + visibility);
        Activity activity = topFragment.getActivity();
        if(activity != null && activity instanceof HdcamerasHomeActivity) {
            boolean allDisp = ((HdcamerasHomeActivity) activity).isAllDisp();
            // !(isSubVideoOnly() || !allDisp) is the same as allDisp && !isSubVideoOnly().
            if(!(isSubVideoOnly() || !allDisp)) {
                CameraLogger.logTrace("setVideoTextVisibility mVideoText...GONE.(force)");
                videoLoading.setVisibility(View.GONE);
                return;
            }
        }
        videoLoading.setVisibility(visibility);
        if (NetworkController.getInstance().isStartVideoError() && visibility == View.VISIBLE) {
            CameraLogger.logTrace("Start Video Error");
            videoLoading.setVisibility(View.GONE);
            videoBtnLayout.setVisibility(View.VISIBLE);
        } else if (visibility == View.VISIBLE) {
            videoBtnLayout.setVisibility(View.GONE);
        }
    }

    public void setWipeSettingVisibility(int visibility) {
        wipeSettingLayout.setVisibility(visibility);
    }

    /**
     * From here on, renderers are destroyed together with their surfaces, until restartVideos
     * turns this off again.
     */
    public void enableVideoDisplay() {
        mainVideoController.setDestroyRendererOnSurfaceDestroyed(true);
        subVideoController.setDestroyRendererOnSurfaceDestroyed(true);
    }

    /**
     * Redraws the mask from the current region; before addWipeView this does nothing.
     */
    public void refreshWipeView(){
        if (wipeView != null) {
            wipeView.refreshMask();
        }
    }

    /**
     * Inflates the talk tutorial and adds it over the activity content at full size.
     * showTalkTutorial reads talkTutorialView, so this must run first.
     */
    public void inflateTalkTutorial(){
        talkTutorialView = View.inflate(topFragment.getActivity(), R.layout.hdcameras_talk_tutorial_layout,
                (RelativeLayout) findViewById(R.id.drawer_layout));
        topFragment.getActivity().addContentView(talkTutorialView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the in-top variant while streaming and the toolbar variant otherwise. It then sizes
     * and places a highlight circle, a pointer layer and the text around the current voice
     * control, using that control's on-screen location. Because it needs laid-out views,
     * addLayoutListener calls it after layout.
     */
    public void showTalkTutorial() {
        Activity activity = topFragment.getActivity();
        if (activity == null
                || !(activity instanceof HdcamerasHomeActivity) ) {
            return;
        }
        final HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity) activity;
        boolean hasSmallMarginId = topFragment.isStreaming();
        View voiceTutorialInclude = null;
        if (hasSmallMarginId) {
            CameraLogger.logTrace("requestShowVoiceTutorial in TOP013.");
            voiceTutorialInclude = talkTutorialView.findViewById(R.id.include_talk_tutorial_in_top);
            talkTutorialView.findViewById(R.id.include_talk_tutorial_in_top).setVisibility(VISIBLE);
            talkTutorialView.findViewById(R.id.include_talk_tutorial).setVisibility(GONE);
        } else {
            voiceTutorialInclude = talkTutorialView.findViewById(R.id.include_talk_tutorial);
            talkTutorialView.findViewById(R.id.include_talk_tutorial_in_top).setVisibility(GONE);
            talkTutorialView.findViewById(R.id.include_talk_tutorial).setVisibility(VISIBLE);
        }

        final ScrollView scrollView = (ScrollView)voiceTutorialInclude.findViewById(R.id.scrollview_hdcameras_description);

        // After layout, canScroll records whether the text overflows its ScrollView; a child
        // taller than the view gives a negative difference.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int diff = scrollView.getMeasuredHeight() - scrollView.getChildAt(0).getHeight();
                if (diff < 0) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            }
        });

        // A touch dismisses the tutorial only when the text does not scroll. Returning false lets
        // the ScrollView handle the event in both cases.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CameraLogger.logTrace("isCanScroll = " + canScroll);
                if (canScroll) {
                    return false;
                }
                dismissTutorial();
                return false;
            }
        });

        ImageView locateThumb = (ImageView) voiceTutorialInclude.findViewById(R.id.hdcameras_tutorial_voice);
        HdcamerasDrawCircleTutorial mHdcamerasDrawCircleTutorial = (HdcamerasDrawCircleTutorial) voiceTutorialInclude.findViewById(R.id.hdcameras_tutorial_voice_circle);
        ImageView locateVoice;
        if (hasSmallMarginId) {
            locateVoice = topFragment.getVoiceIcon();
        } else {
            // When not streaming, the landscape voice button is the target in full-screen display
            // and the portrait one otherwise.
            locateVoice = findViewById(homeActivity.isAllDisp() ? R.id.hdcameras_voice_h : R.id.hdcameras_voice);
        }
        //calculation size
        ViewGroup.LayoutParams param = locateThumb.getLayoutParams();
        // The thumb copies the voice control's size, so the highlight matches it.
        param.width = locateVoice.getWidth();
        param.height = locateVoice.getHeight();
        locateThumb.setLayoutParams(param);

        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        int[] location = new int[2];
        locateVoice.getLocationOnScreen(location);

        RelativeLayout voiceDrawLayer = (RelativeLayout) voiceTutorialInclude.findViewById(R.id.hdcameras_tutorial_voice_layout);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) voiceDrawLayer.getLayoutParams();

        int[] locatePlayLayoutInTop = new int[2] ;
        voiceTutorialInclude.getLocationOnScreen(locatePlayLayoutInTop);

        LinearLayout layoutContent = (LinearLayout) voiceTutorialInclude.findViewById(R.id.layout_content);
        if (hasSmallMarginId) {
            // In-top variant: the pointer box sits left of the icon and is vertically centred on
            // it. For an icon at x 500, 100x100 in size, a box 300 wide and a 60 px padding, the
            // left margin is 500 + 50 - 50 - 10 - 300 - 60 = 130.
            voiceDrawLayer.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int miniBoxWidth = voiceDrawLayer.getMeasuredWidth();
            int miniBoxHeigh = voiceDrawLayer.getMeasuredHeight();
            params.setMargins(location[0] + locateVoice.getWidth() / 2 - locateVoice.getHeight() / 2 - 10 - miniBoxWidth - (int)getResources().getDimension(R.dimen.hdcameras_padding_20), location[1] + locateVoice.getHeight() / 2 - miniBoxHeigh / 2, 0, 0);
            // Both radii are half the icon height plus 10, and the circle is centred on the icon.
            mHdcamerasDrawCircleTutorial.setRadius(locateVoice.getHeight()/2 + 10, locateVoice.getHeight()/2 + 10);
            mHdcamerasDrawCircleTutorial.setCoordinates(location[0] + locateVoice.getWidth()/2, location[1] + locateVoice.getHeight()/2);
            voiceDrawLayer.setLayoutParams(params);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)layoutContent.getLayoutParams();
            // The content height runs down to the icon's vertical centre, less twice the margin_50
            // dimension.
            layoutParams.height = location[1] + locateVoice.getHeight() / 2 - (int)getResources().getDimension(R.dimen.hdcameras_size_margin_50) * 2;
            layoutContent.setLayoutParams(layoutParams);
        }
        else {
            TextView childView = (TextView) voiceTutorialInclude.findViewById(R.id.hdcameras_description);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
            int arrowId;
            ImageView arrow = (ImageView) voiceTutorialInclude.findViewById(R.id.hdcameras_to_voice_arrow);
            if (homeActivity.isAllDisp()) {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // When the display is rotated 270 degrees, the x position is shifted left by the
                // soft key width reported by the fragment.
                if (wm.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                    location[0] -= topFragment.getSoftKeyWidth(activity);
                }

                childView.setGravity(Gravity.CENTER);
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.hdcameras_padding_80), 0, (int) getResources().getDimension(R.dimen.hdcameras_padding_80), 0);
                // In full-screen display the circle radii are half the icon height plus 20 and the
                // full icon height plus 20.
                mHdcamerasDrawCircleTutorial.setRadius(locateVoice.getHeight() / 2 + 20, locateVoice.getHeight() + 20);
                mHdcamerasDrawCircleTutorial.setCoordinates(location[0] + locateVoice.getWidth() / 2, location[1] + locateVoice.getHeight() / 2);
                mHdcamerasDrawCircleTutorial.invalidate();

                // The pointer layer starts at the icon's x, with a bottom margin of icon height +
                // 10 + margin_30. The other branch uses height + 5 + padding_20.
                params.setMargins(location[0], 0, 0, locateVoice.getHeight() + 10 + (int) getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_30));
                arrowId = R.drawable.img_arrow_s;
            } else {
                childView.setGravity(Gravity.LEFT);
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.hdcameras_size_margin_40), 0, (int) getResources().getDimension(R.dimen.hdcameras_size_margin_40), 0);
                mHdcamerasDrawCircleTutorial.setRadius(locateVoice.getHeight() / 2 + 10, locateVoice.getHeight() / 2 + 10);
                mHdcamerasDrawCircleTutorial.setCoordinates(location[0] + locateVoice.getWidth() / 2, location[1] + locateVoice.getHeight() / 2);
                mHdcamerasDrawCircleTutorial.invalidate();

                params.setMargins(location[0], 0, 0, locateVoice.getHeight() + 5 + (int) getContext().getResources().getDimension(R.dimen.hdcameras_padding_20));
                arrowId = R.drawable.img_arrow_down;
            }
            arrow.setImageResource(arrowId);

            CameraLogger.logTrace("voice locateVoice x = " + location[0] + ", y = " + location[1]);

            layoutContent.setLayoutParams(layoutParams);
            voiceDrawLayer.setLayoutParams(params);
        }

        // setOnClickListener makes the view clickable, so setClickable(false) must follow it.
        // Dismissal then comes from the touch listener on any touch, which returns false.
        mHdcamerasDrawCircleTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTutorial();
            }
        });

        mHdcamerasDrawCircleTutorial.setClickable(false);
        mHdcamerasDrawCircleTutorial.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                dismissTutorial();

                return false;
            }
        });

        // The tutorial root is made VISIBLE only after all positioning is set.
        showTalkTutorialLayout();
    }

    /**
     * INVISIBLE keeps the layout in the tree, so showTalkTutorialLayout can reveal it again;
     * dismissTutorial removes it instead.
     */
    public void hideTalkTutorial(){
        if (topFragment.getActivity().findViewById(R.id.hdcameras_tutorial_layout) != null) {
            topFragment.getActivity().findViewById(R.id.hdcameras_tutorial_layout).setVisibility(View.INVISIBLE);
        }
    }

    public void showTalkTutorialLayout() {
        CameraLogger.logTrace("Petcamera requestHideVoiceTutorial");
        if (topFragment.getActivity().findViewById(R.id.hdcameras_tutorial_layout) != null) {
            topFragment.getActivity().findViewById(R.id.hdcameras_tutorial_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the tutorial layout from its parent and hides the fragment's toolbar. Once the
     * layout is gone, later calls find nothing and do nothing.
     */
    public void dismissTutorial() {
        if (topFragment.getActivity().findViewById(R.id.hdcameras_tutorial_layout) != null) {
            ((ViewGroup)topFragment.getActivity().findViewById(R.id.hdcameras_tutorial_layout).getParent()).removeView(topFragment.getActivity().findViewById(R.id.hdcameras_tutorial_layout));
            topFragment.hideToolbar();
        }
    }
}
