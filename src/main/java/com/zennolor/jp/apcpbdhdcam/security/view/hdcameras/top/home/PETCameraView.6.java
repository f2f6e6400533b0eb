package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.GL2JNIView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.util.app.EoliaLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarHorizontalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarVerticalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasLoadingView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateProgressBar;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * Live view for the pet camera. Portrait and landscape control sets are inflated together and
 * shown or hidden by orientation and device kind. The view listens for clicks, touches, gestures
 * and preset events itself.
 */
public class PETCameraView extends HdcamerasFrameLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener {
    private RelativeLayout contentLayout;
    private RelativeLayout controlLayout;
    private ImageView connectionIcon;
    private GL2JNIView mainVideoView;
    private VideoViewHolder liveViewPanel;
    private HdcamerasFrameLayout contentFrame;
    private ImageView cameraIcon;
    private GL2JNIView subVideoView;
    private VideoViewHolder secondaryStream;
    private TouchHandler gestureHandler;
    private FrameLayout bottomFrame;
    private RelativeLayout bottomLayout;
    private HdcamerasFrameLayout liveStartFrame;
    private HdcamerasFrameLayout previewFrame;
    private ImageView recordTypeIcon;
    private TextView recLabel;
    private FrameLayout presetFrame;
    private ImageView enableButton;
    private LinearLayout connectingLayout;
    private LinearLayout connectingSubLayout;
    public ImageView centerIcon;
    private ImageView landscapeSnapIcon;
    private ImageView panIconA;
    private ImageView portraitZoomInIcon;
    private ImageView landscapeZoomInIcon;
    private ImageView portraitZoomOutIcon;
    private ImageView landscapeZoomOutIcon;
    private ImageView portraitPresetIcon;
    private ImageView landscapePresetIcon;
    private ImageView portraitFocusIcon;
    private ImageView landscapeFocusIcon;
    private ImageView horizontalPortraitBg;
    private TextView autoTrackLabel;
    private ImageView landscapeRecIcon;
    private ImageView portraitMuteIcon;
    private ImageView portraitPhotoIcon;
    private LinearLayout bottomBar;
    private LinearLayout panelSecondary;
    private FrameLayout closeFrame;
    private FrameLayout liveFrame;
    private FrameLayout openFrameB;
    private ImageView portraitSettingsIcon;
    private ImageView openIcon;
    private HdcamerasLoadingView connectingTopLoading;
    private TextView errorText;
    private LinearLayout errorContainer;
    private HdcamerasLoadingView loadingView;
    private LinearLayout statusLayout;
    private LinearLayout btmBarLayout;
    private LinearLayout lullabyPanel;
    private FrameLayout shutterFrame;
    private ImageView cameraIcon2;
    private ImageView recStartIcon;
    private ImageView stopIconTop;
    private ImageView callTypeIcon;
    private ImageView homeButtonImage;
    private ImageView portraitLockIcon;
    private Button autoTrackButton;
    private ImageView micIcon;
    private CustomSeekbarHorizontalPantil horizontalPanSeekBar;
    private CustomSeekbarHorizontalPantil horizontalPanSeekBarSub;
    private CustomSeekbarVerticalPantil portraitVerticalSeek;
    private CustomSeekbarVerticalPantil landscapeVerticalSeek;
    private CustomSeekBarLighting lightingSeekBarTop;
    private CustomSeekBarLighting landscapeLightingSeek;
    private CustomSeekBarLighting lightingSeekBar;
    private Button buttonTop;
    private Button buttonBottom;
    private ImageView tiltIcon;
    public ImageView btmVideoText;
    private HorizontalScrollView bottomScrollView;
    private RelativeLayout presetLayout;
    private RelativeLayout autoTrackStatusLayoutH;
    private ImageView controlIconLeft;
    private ImageView controlIconB;
    private ImageView controlIconC;
    private ImageView controlIconD;
    private ImageView controlIconE;
    private ImageView cameraPositionIcon;
    private ImageView bottomIcon;
    private Button autoTrackButtonHori;
    private ImageView iconSetC;
    private ImageView landscapeBackIcon;
    private ImageView landscapeSettingsIcon;
    private LinearLayout landscapeBottomLayout;
    private RelativeLayout presetLayout2;
    private TextView toastText;
    private TextView presetNameText;
    private FrameLayout presetNameFrame;
    private LinearLayout talkTopLayout;
    private ImageView photoIcon;
    private ImageView photoStopIcon;
    private ImageView recStopIcon;
    private ImageView talkMicTop;
    private ImageView bufferIcon;
    private ImageView shutterTopImage;
    private FrameLayout landscapeFrame;
    private FrameLayout btmToolBarFrame;
    private ImageView portraitFlipIcon;
    private ImageView landscapeFlipIcon;
    private TextView temperatureTextV;
    private TextView statusText;
    private LinearLayout statusBar;
    private ImageView bitrateIconA;
    private ImageView bitrateIconB;
    private LinearLayout shutterButtonsLayout;
    private LinearLayout toolBarLayout;
    private LinearLayout recIconLayout;
    private ImageView accessIconImage;
    private ImageView landscapeMuteIcon;
    private ImageView statusIcon;
    private ImageView recordTypeIconH;
    private TextView recLabelTop;
    private FrameLayout bottomGrayFrame;
    private RelativeLayout bottomPortraitBar;
    private RelativeLayout seekbarPanelB;
    private RelativeLayout bottomBarRelative;
    private RelativeLayout seekbarPanelD;
    private RelativeLayout seekbarPanelE;
    private RelativeLayout bottomLayout2;
    private RelativeLayout bottomLayout3;
    private RelativeLayout talkLayoutC;
    private TextView privacyModeGlobalText;
    private TextView privacyModeJapanText;
    private TextView privacyModeJapanPetText;
    private TextView privacyModeGlobalFloorText;
    private ImageView closeIconImage;
    private TextView toolBarTitle;
    private ImageView muteIcon2;
    private RelativeLayout actionLogLayout;
    private ImageView recTopIcon;
    private Button autoTrackButtonTop;
    private LinearLayout leftPantilLayout;
    private LinearLayout rightPantilLayout;
    private ImageView recordIconTop;
    private ImageView windowRecStartIcon;
    private ImageView recStopIconTop;
    private ImageView rectangleButtonLeft;
    private ImageView bottomWindowIcon;
    private ImageView bottomWindowIconAlt;
    private ImageView leftIconLower;
    private ImageView leftIcon;
    private ImageView leftIconTop;
    private ImageView leftIconMiddle;
    private ImageView portraitIconA;
    private ImageView portraitIconB;
    private CameraController cameraController;
    private ImageView extraIcon;
    private ImageView typeRecordIcon;
    private View detectAreaView;
    protected boolean processing;
    HdcamerasFirmUpdateProgressBar firmUpdateProgressBar;
    public ImageView recordingTimeIcon;
    RelativeLayout.LayoutParams layoutParams;
    public boolean isEoliaMode = false;
    ThumbnailManager settingsManager = ThumbnailManager.getInstance();
    public ViewMode viewMode = ViewMode.VIEW;
    private CameraSettings cameraSettings = CameraSettings.getInstance();
    public boolean active = false;
    /**
     * -1 means no preset image is overlaid; otherwise it holds the selected index copied from
     * CameraSettings.
     */
    private int overlayImageIndex = -1;

    /**
     * Each talk state carries a fixed int code: 0 for none, 1 for press-to-talk and 2 for two-way
     * talk. Use getValue to read the code rather than relying on declaration order.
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
            return this.value;
        }
    }

    /**
     * The view starts in VIEW mode (see viewMode); DELETE is the other mode.
     */
    public enum ViewMode {
        VIEW,
        DELETE
    }

    /**
     * Binds every child view and sets the starting state, so it must run before any other method
     * touches these fields. The steps depend on each other in order: views are bound, then
     * visibility defaults are set, then video holders are created, then the device-kind controls
     * are set up, then the thumbnail is loaded.
     */
    public void inflateView(Context context) {
        // View.inflate with a non-null root attaches the layout to this view and returns that
        // root, so detectAreaView is this view itself. Every lookup below therefore searches this
        // view's whole inflated tree.
        this.detectAreaView = View.inflate(context, R.layout.pet_camera_view, this);
        this.connectionIcon = (ImageView) this.detectAreaView.findViewById(R.id.hdcameras_main_image);
        this.mainVideoView = (GL2JNIView) this.detectAreaView.findViewById(R.id.hdcameras_main_video);
        this.cameraIcon = (ImageView) this.detectAreaView.findViewById(R.id.hdcameras_sub_image);
        this.subVideoView = (GL2JNIView) this.detectAreaView.findViewById(R.id.hdcameras_sub_video);
        this.contentFrame = (HdcamerasFrameLayout) this.detectAreaView.findViewById(R.id.hdcameras_main_video_layout_pet);
        this.bottomFrame = (FrameLayout) this.detectAreaView.findViewById(R.id.hdcameras_sub_video_layout_pet);
        this.recordTypeIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_record_type_v);
        this.recLabel = (TextView) this.detectAreaView.findViewById(R.id.txt_recording_time_v);
        this.presetFrame = (FrameLayout) this.detectAreaView.findViewById(R.id.fr_mute_type_v);
        this.enableButton = (ImageView) this.detectAreaView.findViewById(R.id.img_mute_type_v);
        this.toolBarTitle = (TextView) this.detectAreaView.findViewById(R.id.txt_camera_type);
        this.muteIcon2 = (ImageView) this.detectAreaView.findViewById(R.id.icon_mute_landscape);
        this.bottomBar = (LinearLayout) this.detectAreaView.findViewById(R.id.ln_list_item_head);
        this.panelSecondary = (LinearLayout) this.detectAreaView.findViewById(R.id.ln_list_item_late);
        this.portraitMuteIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_next);
        this.portraitPhotoIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_previous);
        // This is the same id as presetFrame (fr_mute_type_v), so openFrameB and presetFrame refer
        // to one view. Hiding presetFrame further down also hides openFrameB.
        this.openFrameB = (FrameLayout) this.detectAreaView.findViewById(R.id.fr_mute_type_v);
        this.liveFrame = (FrameLayout) this.detectAreaView.findViewById(R.id.fr_operation_close);
        this.closeFrame = (FrameLayout) this.detectAreaView.findViewById(R.id.fr_operation_open);
        this.portraitSettingsIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_operation_open);
        this.openIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_operation_close);
        this.landscapeFrame = (FrameLayout) this.detectAreaView.findViewById(R.id.fr_operation_open_landscape);
        this.btmToolBarFrame = (FrameLayout) this.detectAreaView.findViewById(R.id.fr_operation_close_landscape);
        this.portraitFlipIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_operation_open_landscape);
        this.landscapeFlipIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_operation_close_landscape);
        this.temperatureTextV = (TextView) this.detectAreaView.findViewById(R.id.txt_temperature_number_v);
        this.statusBar = (LinearLayout) this.detectAreaView.findViewById(R.id.ln_temperature_layout);
        this.statusText = (TextView) this.detectAreaView.findViewById(R.id.txt_temperature_number_h);
        this.bitrateIconA = (ImageView) this.detectAreaView.findViewById(R.id.icon_bit_rate_v);
        this.bitrateIconB = (ImageView) this.detectAreaView.findViewById(R.id.icon_bit_rate_h);
        this.shutterButtonsLayout = (LinearLayout) this.detectAreaView.findViewById(R.id.txt_live);
        this.toolBarLayout = (LinearLayout) this.detectAreaView.findViewById(R.id.txt_live_h);
        // Portrait and landscape toolbars are separate includes that may reuse the same child ids.
        // Scoping the lookup to the include picks the portrait copy; the landscape copies are
        // looked up through include_toolbar_foudation_bottom_land.
        this.cameraIcon2 = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_bottom_portraint).findViewById(R.id.icon_shooting_image);
        this.recStartIcon = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_bottom_portraint).findViewById(R.id.hdcameras_rec_start);
        this.stopIconTop = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_bottom_portraint).findViewById(R.id.hdcameras_rec_stop);
        this.callTypeIcon = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_bottom_portraint).findViewById(R.id.icon_call_type);
        this.homeButtonImage = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_bottom_portraint).findViewById(R.id.icon_preset);
        this.portraitLockIcon = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_bottom_portraint).findViewById(R.id.icon_home_camera_position);
        this.autoTrackButton = (Button) this.detectAreaView.findViewById(R.id.include_toolbar_bottom_portraint).findViewById(R.id.icon_track_type);
        this.leftIconLower = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_bottom_portraint).findViewById(R.id.img_lullaby_play_type);
        this.leftIcon = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_bottom_portraint).findViewById(R.id.img_lullaby_stop_type);
        this.leftIconTop = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.img_lullaby_play_type_h);
        this.leftIconMiddle = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.img_lullaby_stop_type_h);
        this.micIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_shutter_icon_v);
        this.horizontalPanSeekBar = (CustomSeekbarHorizontalPantil) this.detectAreaView.findViewById(R.id.seekbar_horizontal_portrait_pantil);
        this.horizontalPanSeekBarSub = (CustomSeekbarHorizontalPantil) this.detectAreaView.findViewById(R.id.seekbar_horizontal_landscape_pantil);
        this.portraitVerticalSeek = (CustomSeekbarVerticalPantil) this.detectAreaView.findViewById(R.id.seekbar_vertical_portrait_pantil);
        this.landscapeVerticalSeek = (CustomSeekbarVerticalPantil) this.detectAreaView.findViewById(R.id.seekbar_vertical_landscape_pantil);
        this.buttonTop = (Button) this.detectAreaView.findViewById(R.id.btn_register_landscape);
        this.buttonBottom = (Button) this.detectAreaView.findViewById(R.id.btn_register_portrait);
        this.landscapeRecIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_pan_landscape);
        this.landscapeSnapIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_tilt_landscape);
        this.portraitPresetIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_center_hori_portrait);
        this.landscapeZoomInIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_progress_pan_landscape);
        this.portraitZoomOutIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_progress_tilt_portrait);
        this.landscapeZoomOutIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_progress_tilt_landscape);
        this.portraitZoomInIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_progress_pan_portrait);
        this.landscapePresetIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_hor_landscape);
        this.portraitFocusIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_centerdot_tilt_portrait);
        this.landscapeFocusIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_centerdot_tilt_landscape);
        this.panIconA = (ImageView) this.detectAreaView.findViewById(R.id.icon_pan);
        this.autoTrackLabel = (TextView) this.detectAreaView.findViewById(R.id.text_auto_tracking_landscape);
        this.tiltIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_tilt);
        this.bottomPortraitBar = (RelativeLayout) this.detectAreaView.findViewById(R.id.fr_pantil_horizontal_portrait);
        this.seekbarPanelB = (RelativeLayout) this.detectAreaView.findViewById(R.id.fr_pantil_vertical_portrait);
        this.bottomBarRelative = (RelativeLayout) this.detectAreaView.findViewById(R.id.fr_pantil_horizontal_landscape);
        this.seekbarPanelD = (RelativeLayout) this.detectAreaView.findViewById(R.id.rl_pantil_horizontal_landscape_layout);
        this.seekbarPanelE = (RelativeLayout) this.detectAreaView.findViewById(R.id.fr_pantil_vertical_landscape);
        this.horizontalPortraitBg = (ImageView) this.detectAreaView.findViewById(R.id.horizontal_potrait_bg);
        this.statusLayout = (LinearLayout) this.detectAreaView.findViewById(R.id.ln_gray_top_vertical);
        this.shutterFrame = (FrameLayout) this.detectAreaView.findViewById(R.id.fr_gray_foudation_top_horizontal);
        this.btmBarLayout = (LinearLayout) this.detectAreaView.findViewById(R.id.ln_bar_bottom_portrait);
        this.lullabyPanel = (LinearLayout) this.detectAreaView.findViewById(R.id.hdcameras_rec_icon_layout_v);
        this.connectingLayout = (LinearLayout) this.detectAreaView.findViewById(R.id.hdcameras_video_frame);
        this.connectingSubLayout = (LinearLayout) this.detectAreaView.findViewById(R.id.hdcameras_video_btn_layout);
        this.connectingTopLoading = (HdcamerasLoadingView) this.detectAreaView.findViewById(R.id.hdcameras_video_text);
        this.errorText = (TextView) this.detectAreaView.findViewById(R.id.hdcameras_error_text);
        this.errorContainer = (LinearLayout) this.detectAreaView.findViewById(R.id.hdcameras_video_frame_sub);
        this.loadingView = (HdcamerasLoadingView) this.detectAreaView.findViewById(R.id.hdcameras_video_text_sub);
        this.presetNameText = (TextView) this.detectAreaView.findViewById(R.id.txt_preset_name);
        this.presetNameFrame = (FrameLayout) this.detectAreaView.findViewById(R.id.fr_preset_name);
        this.talkTopLayout = (LinearLayout) this.detectAreaView.findViewById(R.id.ln_bottom_top13);
        this.talkMicTop = (ImageView) this.detectAreaView.findViewById(R.id.icon_call_type_bottom_top13);
        this.photoIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_capture_bottom_top13);
        this.bufferIcon = (ImageView) this.detectAreaView.findViewById(R.id.hdcameras_bt_full_bottom_top13);
        // These bottom icons in the top013 bar are bound here and registered straight away, so
        // onClick receives their presses.
        this.bufferIcon.setOnClickListener(this);
        this.recStopIcon = (ImageView) this.detectAreaView.findViewById(R.id.hdcameras_rec_stop_bottom_top13);
        this.recStopIcon.setOnClickListener(this);
        this.photoStopIcon = (ImageView) this.detectAreaView.findViewById(R.id.hdcameras_rec_start_bottom_top13);
        this.photoStopIcon.setOnClickListener(this);
        // These lookups are scoped to talkTopLayout, so talkTopLayout must be bound first, as it
        // is a few lines above. The ids resolved here only need to be unique inside that layout.
        this.leftPantilLayout = (LinearLayout) this.talkTopLayout.findViewById(R.id.layout_for_pet_shelf_floor);
        this.rightPantilLayout = (LinearLayout) this.talkTopLayout.findViewById(R.id.layout_for_window);
        this.recordIconTop = (ImageView) this.talkTopLayout.findViewById(R.id.img_capture_bottom_window_top13);
        this.windowRecStartIcon = (ImageView) this.talkTopLayout.findViewById(R.id.hdcameras_rec_start_bottom_window_top13);
        this.recStopIconTop = (ImageView) this.talkTopLayout.findViewById(R.id.hdcameras_rec_stop_bottom_window_top13);
        this.rectangleButtonLeft = (ImageView) this.talkTopLayout.findViewById(R.id.img_rectangle_bottom_window_top13);
        this.portraitIconA = (ImageView) this.talkTopLayout.findViewById(R.id.img_lullaby_play_type_top013);
        this.portraitIconB = (ImageView) this.talkTopLayout.findViewById(R.id.img_lullaby_stop_type_top013);
        // The window-layout record start and stop icons share this view's onClick with the icons
        // above.
        this.windowRecStartIcon.setOnClickListener(this);
        this.recStopIconTop.setOnClickListener(this);
        // This runs before bottomWindowIcon and every field bound after it are assigned, so those
        // fields are still null while it executes.
        setupBottomWindowViews();
        this.bottomWindowIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_rectangle_v);
        this.bottomWindowIconAlt = (ImageView) this.detectAreaView.findViewById(R.id.icon_rectangle_h);
        this.shutterTopImage = (ImageView) this.detectAreaView.findViewById(R.id.img_shutter_top013);
        this.bottomLayout = (RelativeLayout) this.detectAreaView.findViewById(R.id.fr_shutter_close_petcamera);
        this.liveStartFrame = (HdcamerasFrameLayout) this.detectAreaView.findViewById(R.id.hdcameras_main_video_layout_shutter);
        this.previewFrame = (HdcamerasFrameLayout) this.detectAreaView.findViewById(R.id.layout_center_close_shutter);
        this.toastText = (TextView) this.detectAreaView.findViewById(R.id.hdcameras_talk_message_txt);
        // API 27 is Android 8.1. On older releases the message text keeps whatever background the
        // layout gives it.
        if (Build.VERSION.SDK_INT >= 27) {
            this.toastText.setBackgroundResource(R.drawable.hdcameras_toast_frame);
        }
        this.centerIcon = (ImageView) this.detectAreaView.findViewById(R.id.icon_eolia);
        this.btmVideoText = (ImageView) this.detectAreaView.findViewById(R.id.icon_eolia_land);
        // The portrait and landscape icons share one click handler; onClick tells them apart by
        // the view passed in.
        this.centerIcon.setOnClickListener(this);
        this.btmVideoText.setOnClickListener(this);
        this.recIconLayout = (LinearLayout) this.detectAreaView.findViewById(R.id.hdcameras_rec_icon_top_layout_h);
        this.accessIconImage = (ImageView) this.detectAreaView.findViewById(R.id.img_p2p_connection);
        this.landscapeMuteIcon = (ImageView) this.detectAreaView.findViewById(R.id.menu_setting_h);
        this.bottomGrayFrame = (FrameLayout) this.detectAreaView.findViewById(R.id.rl_gray_foudation_bottom_horizontal);
        this.recordTypeIconH = (ImageView) this.detectAreaView.findViewById(R.id.icon_record_type_h);
        this.recLabelTop = (TextView) this.detectAreaView.findViewById(R.id.txt_recording_time_h);
        this.controlIconLeft = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.img_shutter_operation_h);
        this.controlIconB = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.icon_shooting_image_h);
        this.controlIconC = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.icon_movie_start_h);
        this.controlIconD = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.icon_movie_stop_h);
        this.controlIconE = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.icon_call_type_h);
        this.cameraPositionIcon = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.icon_preset_h);
        this.bottomIcon = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.icon_home_camera_position_h);
        this.autoTrackButtonHori = (Button) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.icon_track_type_h);
        this.iconSetC = (ImageView) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.img_mute_type_h);
        this.presetLayout2 = (RelativeLayout) this.detectAreaView.findViewById(R.id.layout_deactive_line_bottom_landscape);
        this.bottomLayout2 = (RelativeLayout) this.detectAreaView.findViewById(R.id.layout_sheltcam_privacy);
        this.bottomLayout3 = (RelativeLayout) this.detectAreaView.findViewById(R.id.layout_sheltcam_privacy_top013);
        this.talkLayoutC = (RelativeLayout) this.detectAreaView.findViewById(R.id.layout_sheltcam_privacy_landscape);
        this.landscapeBackIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_shutter_close_top013);
        this.landscapeSettingsIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_shutter_close_petcamera);
        this.extraIcon = (ImageView) this.detectAreaView.findViewById(R.id.menu_trash_h);
        // These landscape toolbar controls get touch listeners rather than click listeners. Their
        // presses go to onTouch and are not handled in onClick.
        this.autoTrackButtonHori.setOnTouchListener(this);
        this.bottomIcon.setOnTouchListener(this);
        this.cameraPositionIcon.setOnTouchListener(this);
        this.controlIconB.setOnTouchListener(this);
        this.controlIconC.setOnTouchListener(this);
        this.controlIconD.setOnTouchListener(this);
        this.iconSetC.setOnTouchListener(this);
        this.statusIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_temperature_h);
        this.firmUpdateProgressBar = (HdcamerasFirmUpdateProgressBar) this.detectAreaView.findViewById(R.id.hdcameras_base_station_update_progress);
        this.actionLogLayout = (RelativeLayout) this.detectAreaView.findViewById(R.id.rl_lighting_bar_layout_top013);
        this.landscapeBottomLayout = (LinearLayout) this.detectAreaView.findViewById(R.id.include_toolbar_foudation_bottom_land).findViewById(R.id.ln_bottom_group_second_icon_land);
        this.contentLayout = (RelativeLayout) this.detectAreaView.findViewById(R.id.rl_lighting_bar_layout_v);
        this.controlLayout = (RelativeLayout) this.detectAreaView.findViewById(R.id.rl_lighting_bar_layout_h);
        this.recTopIcon = (ImageView) this.detectAreaView.findViewById(R.id.img_mute_type_top013);
        this.autoTrackButtonTop = (Button) this.detectAreaView.findViewById(R.id.icon_auto_track_top013);
        this.recordingTimeIcon = (ImageView) this.detectAreaView.findViewById(R.id.hdcameras_icon_recording_time);
        this.typeRecordIcon = (ImageView) this.detectAreaView.findViewById(R.id.hdcameras_icon_type_record);
        this.lightingSeekBarTop = (CustomSeekBarLighting) this.detectAreaView.findViewById(R.id.seekbar_lighting_setting_portrait);
        this.landscapeLightingSeek = (CustomSeekBarLighting) this.detectAreaView.findViewById(R.id.seekbar_lighting_setting_landscape);
        this.lightingSeekBar = (CustomSeekBarLighting) this.detectAreaView.findViewById(R.id.seekbar_lighting_setting);
        this.privacyModeGlobalText = (TextView) this.detectAreaView.findViewById(R.id.text_privacy_mode_global);
        this.privacyModeJapanText = (TextView) this.detectAreaView.findViewById(R.id.text_privacy_mode_japan);
        this.privacyModeJapanPetText = (TextView) this.detectAreaView.findViewById(R.id.text_privacy_mode_japan_pet);
        this.privacyModeGlobalFloorText = (TextView) this.detectAreaView.findViewById(R.id.text_privacy_mode_global_floor);
        // This is read once per inflate, so a change in availability is only picked up the next
        // time the view is inflated.
        this.isEoliaMode = EoliaLauncher.isAvailable(context);
        this.presetLayout = (RelativeLayout) this.detectAreaView.findViewById(R.id.ln_auto_track_status);
        this.autoTrackStatusLayoutH = (RelativeLayout) this.detectAreaView.findViewById(R.id.ln_auto_track_status_h);
        this.bottomScrollView = (HorizontalScrollView) this.detectAreaView.findViewById(R.id.scroll_toolbar_view);
        this.closeIconImage = (ImageView) this.detectAreaView.findViewById(R.id.hdcameras_bt_full_top013);
        this.closeIconImage.setOnClickListener(this);
        // Visibility codes: 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE. statusLayout and
        // recIconLayout use INVISIBLE, so they keep their space in the layout while hidden. The
        // views below set to GONE give up their space.
        this.statusLayout.setVisibility(4);
        this.presetFrame.setVisibility(8);
        this.lullabyPanel.setVisibility(8);
        // The view starts in the connecting state: the connecting frame and its button area are
        // shown, while the loading text and the error text and container are hidden.
        this.connectingLayout.setVisibility(0);
        this.connectingSubLayout.setVisibility(0);
        this.connectingTopLoading.setVisibility(8);
        this.errorText.setVisibility(8);
        this.errorContainer.setVisibility(8);
        this.recIconLayout.setVisibility(4);
        this.btmBarLayout.setVisibility(8);
        // Pan/tilt capable models hide the buffer icon; the others hide the auto-track controls instead
        if (this.cameraSettings.isDeviceKindTwo() || this.cameraSettings.isDeviceKindSix() || this.cameraSettings.isDeviceKindSeven()) {
            this.bufferIcon.setVisibility(8);
        } else {
            this.autoTrackButtonTop.setVisibility(8);
            this.panelSecondary.setVisibility(8);
            this.portraitMuteIcon.setVisibility(8);
        }
        // The lighting bar layouts are only kept for device kind three. Every other kind hides
        // both the portrait and landscape copies.
        if (!this.cameraSettings.isDeviceKindThree()) {
            this.controlLayout.setVisibility(8);
            this.contentLayout.setVisibility(8);
        }
        // Index 0 feeds the main GL view and index 1 the sub view, in the order they are passed.
        // The returned array must hold at least two holders.
        VideoViewHolder[] holders = NetworkController.getInstance().createVideoHolders(this.mainVideoView, this.subVideoView);
        this.liveViewPanel = holders[0];
        this.secondaryStream = holders[1];
        // Both holders are set the same way. The flag is false, so destroying a surface is not
        // meant to destroy its renderer.
        this.liveViewPanel.setDestroyRendererOnSurfaceDestroyed(false);
        this.secondaryStream.setDestroyRendererOnSurfaceDestroyed(false);
        // The callback reads cameraController, which this method never assigns. It must be set
        // before the sub stream first draws, or the callback throws NullPointerException. When the
        // controller is not playing, the dialog is sized to the main frame, not to the sub view.
        this.secondaryStream.setDrawListener(new AndroidVideoView.DrawOnSurfaceChangedListener() {
            @Override
            public void onDraw() {
                if (!PETCameraView.this.cameraController.isPlaying()) {
                    ViewManager.getInstance().notifyActivityDialog(PETCameraView.this.contentFrame.getWidth(), PETCameraView.this.contentFrame.getHeight());
                }
            }
        });
        // Both GL views send their touches to onTouch. Only kinds two, six and seven also get a
        // gesture handler below.
        this.mainVideoView.setOnTouchListener(this);
        this.subVideoView.setOnTouchListener(this);
        if (this.cameraSettings.isDeviceKindTwo() || this.cameraSettings.isDeviceKindSix() || this.cameraSettings.isDeviceKindSeven()) {
            // An existing handler is reused if inflateView runs again. The listener is set again
            // every time, so it always points at this view.
            if (this.gestureHandler == null) {
                this.gestureHandler = new TouchHandler();
            }
            this.gestureHandler.setListener(this);
        }
        // Device kinds two, six and seven get pan/tilt seek bars and auto-track images, and kind
        // three gets lighting seek bars. Every other kind gets neither set.
        if (this.cameraSettings.isDeviceKindTwo() || this.cameraSettings.isDeviceKindSix() || this.cameraSettings.isDeviceKindSeven()) {
            setupPantilSeekBars();
            setResourceImageAutoTrack();
        } else if (this.cameraSettings.isDeviceKindThree()) {
            setupLightingSeekBars();
            // The lighting controls start from the empty state: no camera info and a level of 0.
            updateLightStatus((CameraInfo) null, 0);
        }
        // The stored current thumbnail is the default. If a preset is selected (index other than
        // -1), that preset's bitmap is shown instead and its index is kept in overlayImageIndex.
        // The main and sub image views always get the same bitmap.
        Bitmap tmp = this.settingsManager.loadCurrentThumbnail();
        if (this.cameraSettings.getSelectedIndex() != -1) {
            this.overlayImageIndex = this.cameraSettings.getSelectedIndex();
            tmp = getPresetBitmap(this.overlayImageIndex);
        }
        this.connectionIcon.setImageBitmap(tmp);
        this.cameraIcon.setImageBitmap(tmp);
        // 0.5625 is 9/16, the shape of a 16:9 picture; for example 1080 / 1920 = 0.5625.
        this.contentFrame.setAspectRatio(0.5625f);
        // 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the main video layout is GONE
        // from the start, whatever the device kind.
        if (getResources().getConfiguration().orientation == 2) {
            CameraLogger.logTrace("orientation is LANDSCAPE.mMainViewLayout setVisibility GONE.");
            this.contentFrame.setVisibility(8);
        }
        setRemoteConnected(0);
        this.actionLogLayout.setVisibility(8);
        // This runs after all the default visibilities above, so any visibility it sets overrides
        // them.
        updateButtonVisibility();
    }
}
