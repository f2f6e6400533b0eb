package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.GL2JNIView;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.AlertInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarHorizontalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarVerticalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasLoadingView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.IconCropView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateProgressBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.LullabySettingDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DetectionAreaAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import java.util.Collections;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import org.json.JSONException;
import org.json.JSONObject;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.util.app.EoliaLauncher;
import android.support.v7.widget.LinearLayoutManager;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.content.home.ActionLogGuidanceDialog;
import android.app.DialogFragment;
import android.widget.Toast;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import android.util.SparseIntArray;
import com.zennolor.jp.apcpbdhdcam.security.util.applaunch.AppLauncher;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;


public class PETCameraView extends HdcamerasFrameLayout implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener, TouchHandler.GestureListener, PresetAdapter.PresetListener {

    //region Enums
    public enum ViewMode {
        VIEW,
        DELETE
    };

    /**
     * getValue gives 0, 1 or 2, in declaration order.
     */
    public enum TalkState{
        CALL_NON(0),
        CALL_PRESS_TALK(1),
        CALL_MUTUAL_TALK(2),
        ;

        private final int value;

        TalkState(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

    }
    // endregion

    //region Members
    private int cellHeight;
    /**
     * cellHeight and cellWidth hold the portrait grid cell size, and the H fields hold the
     * landscape size. Zero means not measured yet, which is what setIconCropView checks.
     */
    private int cellWidth;
    private int cellHeightH;
    private int cellWidthH;
    private int baseHeight;
    private int frameWidth = 0;
    private int frameHeight = 0;
    protected boolean active;

    // Linear layouts
    private LinearLayout secondaryPanel;
    private LinearLayout connectingLayout;
    private LinearLayout connectingSubLayout;
    private LinearLayout landscapeBottomLayout;
    private LinearLayout pullDownLayout;
    private LinearLayout shutterButtonsLayout;
    private LinearLayout bufferLayout;
    private LinearLayout errorContainer;
    private LinearLayout statusLayout;
    private LinearLayout bottomButtonLayout;
    private LinearLayout lullabyPanel;
    private LinearLayout detectTitleBottomLayout;
    private LinearLayout toolBarLayout;
    private LinearLayout recIconLayout;
    private LinearLayout leftPantilLayout;
    private LinearLayout rightPantilLayout;
    private LinearLayout deleteLayout;
    private LinearLayout landscapeDeleteLayout;
    private HdcamerasFrameLayout videoFrame;
    private FrameLayout closeFrame;
    private FrameLayout liveFrame;
    private FrameLayout lullabyFrame;
    private FrameLayout presetFrame;
    private FrameLayout bottomFrame;
    private HdcamerasFrameLayout liveStartFrame;
    private HdcamerasFrameLayout previewFrame;
    private FrameLayout presetNameFrame;
    private FrameLayout toolbarFrame;

    // Relative layouts
    private RelativeLayout controlLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout presetLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomSubLayout;
    private RelativeLayout bottomPortraitBar;
    private RelativeLayout bottomBarRelative;
    private RelativeLayout seekbarPanel;
    private RelativeLayout portraitBottomSubLayout;
    private RelativeLayout landscapeSeekbarPanel;
    private RelativeLayout lightingPanel;
    private RelativeLayout talkLayout;
    private RelativeLayout landscapeTalkLayout;
    private RelativeLayout landscapePresetLayout;
    RelativeLayout.LayoutParams videoLayoutParams;

    // Image views
    private ImageView mainVideoImage;
    private ImageView subVideoImage;
    private ImageView statusIcon;
    private ImageView connectionIcon;
    public ImageView centerIcon;
    private ImageView landscapeZoomInIcon;
    private ImageView landscapeZoomOutIcon;
    private ImageView portraitZoomInIcon;
    private ImageView portraitZoomOutIcon;
    private ImageView portraitPresetIcon;
    private ImageView landscapePresetIcon;
    private ImageView portraitFocusIcon;
    private ImageView landscapeFocusIcon;
    private ImageView landscapeAutoIcon;
    private ImageView landscapeMuteIcon;
    private ImageView landscapeFlipIcon;
    private ImageView portraitMuteIcon;
    private ImageView shutterIcon;
    private ImageView photoIcon;
    public ImageView bufferIcon;
    private ImageView secondaryStatusIcon;
    private ImageView recordingIcon;
    private ImageView portraitPanTiltIcon;
    private ImageView landscapePanTiltIcon;
    private ImageView accessIcon;
    private ImageView homeButtonImage;
    private ImageView portraitLockIcon;
    private ImageView actionLogIcon;
    private ImageView cameraIcon;
    public ImageView previewIcon;
    private ImageView leftTopIcon;
    private ImageView leftMiddleIcon;
    private ImageView leftLowerIcon;
    private ImageView closeIcon;
    private ImageView portraitPhotoIcon;
    private ImageView cameraPositionIcon;
    private ImageView bottomIcon;
    public ImageView muteIcon;
    private ImageView landscapeBackIcon;
    private ImageView landscapeSettingsIcon;
    private ImageView recordTopIcon;
    private ImageView portraitFlipIcon;
    private ImageView stopTopIcon;
    private ImageView recordStopTopIcon;
    private ImageView bottomWindowIcon;
    private ImageView bottomWindowSubIcon;
    private ImageView shutterTopIcon;
    private ImageView landscapeMicIcon;
    private ImageView portraitSettingsIcon;
    private ImageView openIcon;
    private ImageView rightIcon;
    private ImageView micIcon;
    private ImageView extraIcon;
    private ImageView upIcon;
    private ImageView downIcon;
    private ImageView talkMicTopIcon;
    private ImageView photoStopIcon;
    private ImageView recordStopIcon;
    private ImageView detectTitleIcon;
    private ImageView bitrateIcon;
    private ImageView bitrateHighIcon;
    private ImageView rectangleLeftIcon;
    private ImageView cameraTitleHomeIcon;
    private ImageView landscapeUpIcon;
    private ImageView landscapeDownIcon;
    private ImageView portraitIconA;
    private ImageView portraitIconB;
    private ImageView landscapeIconA;
    private ImageView landscapeIconB;
    private ImageView dirIconA;
    private ImageView dirIconB;
    private ImageView landscapeApplyIcon;
    private ImageView landscapeHomeIcon;
    private ImageView recordIcon;
    private ImageView panIcon;
    private ImageView panGrayIcon;
    public ImageView talkIcon;

    // Buttons
    private Button autoTrackButton;
    private Button presetSaveButton;
    private Button presetCancelButton;
    private Button autoTrackButtonHori;
    private Button talkButton;
    private Button landscapeTalkButton;
    private Button deleteButton;
    private Button landscapeDeleteButton;
    private Button autoTrackButtonTop;

    // Text views
    private TextView statusText;
    private TextView recLabel;
    private TextView connectingText;
    private TextView presetTitleText;
    private TextView presetNameText;
    private TextView recTimeText;
    private TextView landscapeRecTimeText;
    private TextView toastText;
    private TextView errorText;
    private TextView detectTitleText;
    private TextView explanatoryText;
    private TextView landscapeExplanatoryText;
    private TextView landscapeTitleText;
    private TextView lullabyTitleText;
    private TextView lullabyNameText;
    private TextView lullabyTimeText;
    private TextView dialogTitleText;
    private TextView dialogMessageText;
    private TextView dialogErrorText;
    private TextView detectAreaTitleText;

    // Seekbars
    private CustomSeekbarHorizontalPantil horizontalPanSeekBar;
    private CustomSeekbarHorizontalPantil landscapeHorizontalPanSeekBar;
    private CustomSeekbarVerticalPantil portraitVerticalSeek;
    private CustomSeekbarVerticalPantil landscapeVerticalSeek;
    private CustomSeekBarLighting lightingSeekBar;
    private CustomSeekBarLighting lightingSeekBarTop;
    private CustomSeekBarLighting landscapeLightingSeek;

    // Video views & video sessions
    private GL2JNIView mainVideoView;
    private VideoViewHolder liveViewPanel;
    private GL2JNIView subVideoView;
    private VideoViewHolder secondaryStream;
    private HdcamerasFrameLayout contentFrame;
    private HdcamerasFrameLayout mainVideoFrame;
    private HdcamerasFrameLayout subVideoFrame;

    // Others
    private HdcamerasLoadingView connectingTopLoading;
    private HdcamerasLoadingView loadingView;
    HdcamerasFirmUpdateProgressBar firmUpdateProgressBar;
    public HdcamerasDrawCircleTutorial circleTutorial;
    private HdcamerasTopFragment cameraController;
    private LullabySettingDialog lullabyDialog;
    private GestureDetector gestureDetector;
    private TouchHandler gestureHandler;
    private PanTiltController panTiltController;
    private HorizontalScrollView presetScrollView;
    protected ElapsedTimer recordingTimer;
    private DetectionArea currentCamera;
    private CameraSettings cameraSettings = CameraSettings.getInstance();

    // Views
    public View hiddenOverlayView;
    private View panTiltTutorialView;
    private View tutorialAnchorView;
    private View imageSetButton;
    private View landscapeImageSetButton;
    private View detectAreaView;

    // RecyclerView & Adapters
    private RecyclerView detectAreaRecyclerH;
    private RecyclerView detectAreaRecyclerSub;
    private DetectionAreaAdapter detectAreaAdapter;
    private PresetAdapter presetAdapter;

    // Crop views
    private IconCropView cropViewH;
    private IconCropView cropViewSub;

    // ViewMode and presets
    public ViewMode viewMode = ViewMode.VIEW;
    public ArrayList<DetectionArea> presetList = new ArrayList<>();
    private Dialog presetDialog;
    private EditText presetNameEdit;
    private String editingPresetName;
    public DetectionArea selectedCamera = null;
    private DetectionArea lastSelectedPreset = null;

    // Flags & state
    private boolean allowScroll = true;
    private boolean flinging = false;
    private boolean connected = true;
    private boolean backKeyPressed = false;
    private boolean isFirstNotify = false;
    public boolean isEoliaMode = false;
    private boolean isActionLogDetect = false;
    private boolean isPresetLocked = false;
    public boolean isDisplayed = false;
    private boolean isTalkActive = false;
    private boolean pendingRefresh = false;
    private boolean pendingPresetUpdate = false;
    private boolean hiddenTimerRunning = false;
    private boolean isOverlayVisible = false;
    public boolean deleteRequested = false;
    private boolean isPresetSaving = false;
    public boolean isEditMode = false;
    private boolean isSeekingPreset = false;
    private boolean isMuted = false;
    private boolean isZooming = false;
    private boolean isFirstLayout = true;
    private int lastStatus = -1;
    private int selectedIndex = -1;
    private int displayMode = 0;
    /**
     * -1 means no preset matches the current camera position.
     */
    private int presetIndex = -1;
    private int overlayImageIndex = -1;
    private int currentMode = 0;
    /**
     * These are row-major flags for the 16 x 12 detection grid, 192 entries when complete.
     */
    private List<Boolean> imageAreas = new ArrayList<>();
    private List<Boolean> previousImageAreas = new ArrayList<>();
    private List<View> detectAreaViews = new ArrayList<>();
    private String presetName = "";
    private float panX = 0f;
    private float panY = 0f;

    /**
     * This stays false until the first setIconCropView pass. While it is false, imageAreas are
     * kept instead of read from a crop view.
     */
    private boolean hasGetData = false;
    private boolean hasOffsetIndex = false;
    private boolean isCallEnabled = false;

    protected TalkState talkState = TalkState.CALL_NON;
    /**
     * Both parts start as null, so unboxing either one before it is set throws.
     */
    private Pair<Boolean,Boolean> talkPairState = Pair.create(null,null);

    // endregion

    public PETCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //region Utilities: Layout & Views

    /**
     * Returns the on-screen X position of the video root layout.
     *
     * @param activity The current activity.
     * @return The left coordinate of the video root in pixels, or 0 without an activity.
     */
    public int getVideoRootX(Activity activity) {
        if (activity == null) return 0;
        // The position is in screen coordinates, so it includes any offset of the window itself.
        View videoRoot = activity.findViewById(R.id.hdcameras_video_root_layout);
        int[] location = new int[2];
        videoRoot.getLocationOnScreen(location);

        return location[0];
    }

    /**
     * Converts a JSONArray to a list of Boolean flags.
     * A value of 0 = false, any other value = true.
     *
     * @param json The JSON array to convert.
     * @return List of Boolean values.
     */
    private List<Boolean> parseBooleanArray(JSONArray json) {
        List<Boolean> booleanList = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // org.json's optInt returns 0 for missing or non-numeric entries, so those become
            // false. An empty array yields an empty list.
            booleanList.add(i, json.optInt(i) == 0 ? false : true);
        }
        return booleanList;
    }
    /**
     * Sets left and right margins for a LinearLayout child view.
     */
    private void setLinearMargins(int leftMargin, int rightMargin, View view) {
        // The view must sit in a LinearLayout, or the cast throws. Top and bottom margins are
        // reset to 0.
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        iconParams.setMargins(leftMargin, 0, rightMargin, 0);
        view.setLayoutParams(iconParams);
    }
    /**
     * Sets margins for any child view inside a ViewGroup.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Views without margin parameters are left unchanged, with no error.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Clears all RelativeLayout rules that affect positioning (ABOVE, BELOW, LEFT_OF, etc).
     */
    private void clearRelativeLayoutRules(RelativeLayout.LayoutParams params) {
        CameraLogger.logTrace("Petcamera removeAllRelativeLayoutRule");

        // Passing 0 removes the rule. Rules not listed, such as CENTER_IN_PARENT or
        // ALIGN_BASELINE, stay in effect. The params still have to be applied or the view relaid
        // out before the change shows.
        params.addRule(RelativeLayout.ALIGN_TOP, 0);
        params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
        params.addRule(RelativeLayout.ALIGN_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.LEFT_OF, 0);
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        params.addRule(RelativeLayout.BELOW, 0);
        params.addRule(RelativeLayout.ABOVE, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
    }
    //endregion

    //region Preset & Pan/Tilt UI Handling

    /**
     * Validates the current preset position against the camera position.
     * If the position differs from the selected preset, it resets the preset label to empty.
     *
     * @param alertInfo       The current position (may be null).
     * @param resetOnMismatch Not used.
     */
    private void checkPositionPreset(AlertInfo alertInfo, boolean resetOnMismatch) {
        // An empty name means no preset is shown, so the index is reset along with it.
        if (!presetName.isEmpty()) {
            // presetIndex must be a valid index into the top camera list for the base id. Without
            // position info, the label is kept as it is.
            if (alertInfo != null && presetIndex != -1) {
                DetectionArea info = cameraSettings.getTopCameraList(cameraSettings.getBaseViannaId())[presetIndex];
                CameraLogger.logTrace("Petcamera checkPositionPreset select preset = " + presetIndex);
                // Any difference in X or Y drops the preset. The stored index in CameraSettings is
                // cleared as well, so both stay in step.
                if(info.readPointX() != alertInfo.getPointX() || info.readPointY() != alertInfo.getPointY()) {
                    presetName = "";
                    presetIndex = -1;
                    cameraSettings.setPresetIndex(-1);
                }
            }
        } else {
            presetName = "";
            presetIndex = -1;
        }

        // The label is rewritten on every call, even when nothing changed.
        presetNameText.setText(presetName);
    }

    /**
     * Sizes and positions the crop view of the current orientation over the selected detection areas.
     */
    private void updateCropView(List<Boolean> detectionStates) {
        // A fragment without an activity ends the method here, so the crop views keep their old
        // position.
        HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity) cameraController.getActivity();
        if (homeActivity == null) {
            CameraLogger.logTrace("updateCropView activity is null");
            return;
        }

        // With no selected cell, both loops do nothing, so neither crop view is moved and only the
        // redraw below happens.
        int startRow = 0;
        int startCol = 0;

        // The grid is 16 cells wide, so index i sits at column i % 16 and row i / 16. If cells 17
        // and 50 are the first and last selected, that is col 1 row 1 to col 2 row 3, which gives
        // 2 columns by 3 rows.
        final int GRID_WIDTH = 16;
        int rowCount = 0;
        int colCount = 0;
        // Find the last selected detection area (bottom-right corner of the selection)
        for (int i = detectionStates.size() - 1; i >= 0; i--) {
            if (detectionStates.get(i)) {
                startCol = i % GRID_WIDTH;
                startRow = i / GRID_WIDTH;
                break;
            }
        }

        // Compute rectangle dimensions from the first selected area
        for (int i = 0; i < detectionStates.size(); i++) {
            if (!detectionStates.get(i)) continue;

            int col = i % GRID_WIDTH;
            int row = i / GRID_WIDTH;

            // The size is right only when the selected cells form one rectangle. If the first
            // cell's column lies right of the last cell's column, colCount drops to zero or below.
            colCount = startCol - col + 1;
            rowCount = startRow - row + 1;

            // Only the crop view of the current orientation is sized. Its cell sizes stay 0 until
            // setIconCropView has measured that orientation's grid.
            if (homeActivity.isLandscape()) {
                // Landscape detect area
                cropViewSub.setSideY(cellHeightH * rowCount);
                cropViewSub.setSideX(cellWidthH * colCount);
                cropViewSub.setTopLeft(cellWidthH * col, cellHeightH * row);
            } else {
                // Portrait detect area
                cropViewH.setSideY(cellHeight * rowCount);
                cropViewH.setSideX(cellWidth * colCount);
                cropViewH.setTopLeft(cellWidth * col, cellHeight * row);
            }
            break;
        }

        // Both views are redrawn whatever the orientation.
        cropViewH.invalidate();
        cropViewSub.invalidate();
    }

    /**
     * Initialize RecyclerView for detection area grid (16x12)
     */
    private void setupRecyclerViews() {
        // Portrait: Use 16 columns fixed grid layout
        GridLayoutManager manager16 = new GridLayoutManager(getContext(), 16) {
            @Override
            public boolean canScrollVertically() {
                return false; // disable vertical scrolling
            }
        };
        detectAreaRecyclerH.setLayoutManager(manager16);
        detectAreaRecyclerH.setHasFixedSize(true);

        // The landscape grid keeps default vertical scrolling. Both grids use 16 columns, matching
        // GRID_WIDTH in updateCropView and the division by 16 in setIconCropView.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 16, GridLayoutManager.VERTICAL, false);
        detectAreaRecyclerSub.setLayoutManager(manager);
        detectAreaRecyclerSub.setHasFixedSize(true);
    }

    /**
     * Measures the detection grid cell size for the current orientation if not known yet,
     * then takes over the detection areas and updates the crop view.
     */
    private void setIconCropView() {
        final HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity) cameraController.getActivity();
        if (homeActivity == null) return;

        if (homeActivity.isLandscape()) {
            CameraLogger.logTrace("[PET015] setIconCropView Landscape");

            // Cell sizes stay 0 until measured, so this branch runs once per orientation. The
            // measurement is posted because the grid has no size before layout.
            if (cellHeightH == 0 && cellWidthH == 0) {
                detectAreaRecyclerSub.post(new Runnable() {
                    @Override
                    public void run() {
                        // The grid is 12 rows by 16 columns, and integer division drops the
                        // remainder. For example, a 650 x 490 grid gives cells of 40 x 40.
                        int cellHeight = detectAreaRecyclerSub.getHeight() / 12;
                        int cellWidth = detectAreaRecyclerSub.getWidth() / 16;
                        CameraLogger.logTrace("[PET015] cellUnitHeight: " + cellHeight + "- cellUnitWidth: " + cellWidth);

                        setCellHeightH(cellHeight);
                        setCellWidthH(cellWidth);

                        // The crop view cannot shrink below one cell.
                        cropViewSub.setMinimumSideLengthHeight(cellHeight);
                        cropViewSub.setMinimumSideLengthWidth(cellWidth);

                        // When cached data is missing, the error dialog is shown and the crop view
                        // keeps its old position.
                        if (!getCacheData()) {
                            ViewManager.getInstance().showCommonErrorDialog(1, "no cache data");
                            return;
                        }

                        // The first pass keeps imageAreas as they stand. Later passes take the
                        // selection from the portrait crop view, which carries it over after a
                        // rotation.
                        if (hasGetData) {
                            CameraLogger.logTrace("[PET015] hasGetData = true");
                            imageAreas.clear();
                            imageAreas = cropViewH.computeImageAreas();
                        } else {
                            hasGetData = true;
                        }
                        CameraLogger.logTrace("[PET015] mImageAreas16x12 update: " + imageAreas);
                        updateCropView(imageAreas);
                    }
                });
                return;
            } else {
                // Once cells are measured, getCacheData is not called again on this path.
                if (hasGetData) {
                    CameraLogger.logTrace("[PET015] hasGetData = true");
                    imageAreas.clear();
                    imageAreas = cropViewH.computeImageAreas();
                } else {
                    hasGetData = true;
                }
                CameraLogger.logTrace("[PET015] mImageAreas16x12 update: " + imageAreas);
                updateCropView(imageAreas);
            }
        } else {
            CameraLogger.logTrace("[PET015] setIconCropView Portrait");
            // Mirrors the landscape branch but reads the selection from the landscape crop view.
            if (cellHeight == 0 && cellWidth == 0) {
                detectAreaRecyclerH.post(new Runnable() {
                    @Override
                    public void run() {
                        int cellHeight = detectAreaRecyclerH.getHeight() / 12;
                        int cellWidth = detectAreaRecyclerH.getWidth() / 16;
                        CameraLogger.logTrace("[PET015] cellUnitHeight: " + cellHeight + "- cellUnitWidth: " + cellWidth);

                        setCellHeight(cellHeight);
                        setCellWidth(cellWidth);

                        cropViewH.setMinimumSideLengthHeight(cellHeight);
                        cropViewH.setMinimumSideLengthWidth(cellWidth);

                        if (!getCacheData()) {
                            ViewManager.getInstance().showCommonErrorDialog(1, "no cache data");
                            return;
                        }

                        if (hasGetData) {
                            CameraLogger.logTrace("[PET015] hasGetData = true");
                            imageAreas.clear();
                            imageAreas = cropViewSub.computeImageAreas();
                        } else {
                            hasGetData = true;
                        }
                        CameraLogger.logTrace("[PET015] mImageAreas16x12 update: " + imageAreas);
                        updateCropView(imageAreas);
                    }
                });
                return;
            } else {
                if (hasGetData) {
                    CameraLogger.logTrace("[PET015] hasGetData = true");
                    imageAreas.clear();
                    imageAreas = cropViewSub.computeImageAreas();
                } else {
                    hasGetData = true;
                }
                CameraLogger.logTrace("[PET015] mImageAreas16x12 update: " + imageAreas);
                updateCropView(imageAreas);
            }
        }
    }

    /**
     * Converts the detection area flags into a JSON array of 1 and 0
     */
    private JSONArray getImageAreasJson() {
        JSONArray jsonArray = new JSONArray();
        // This is the inverse of parseBooleanArray: true is written as 1 and false as 0, in list
        // order. A null entry throws on unboxing.
        for (Boolean flag : imageAreas) {
            jsonArray.put(flag ? 1 : 0);
        }
        return jsonArray;
    }

    /**
     * Update UI icon visibility based on the connected camera model
     */
    private void updateButtonVisibility() {
        // Models other than kinds two, six and seven hide the home, preset and lullaby controls.
        if (!cameraSettings.isDeviceKindTwo() && !cameraSettings.isDeviceKindSix() && !cameraSettings.isDeviceKindSeven()) {
            arrangeIcons();
            homeButtonImage.setVisibility(View.GONE);
            portraitLockIcon.setVisibility(View.GONE);
            presetLayout.setVisibility(View.GONE);
            cameraPositionIcon.setVisibility(View.GONE);
            bottomIcon.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.GONE);

            dirIconA.setVisibility(View.GONE);
            dirIconB.setVisibility(View.GONE);

            portraitIconA.setVisibility(View.GONE);
            portraitIconB.setVisibility(View.GONE);
            landscapeIconA.setVisibility(View.GONE);
            landscapeIconB.setVisibility(View.GONE);
            autoTrackButtonTop.setVisibility(View.GONE);

            // Kind five gets a different toolbar and bottom window layout from the other models in
            // this group.
            setLayoutParamsForToolbarBottomWindow(cameraSettings.isDeviceKindFive());
        }

        // The blocks are not exclusive. If a camera matched more than one kind, the later block
        // would win, since each sets the same views.
        if (cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindTwo()) {
            arrangeIcons();
            homeButtonImage.setVisibility(View.VISIBLE);
            cameraPositionIcon.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.VISIBLE);
            bottomLayout2.setVisibility(View.VISIBLE);

            portraitLockIcon.setVisibility(View.VISIBLE);
            bottomIcon.setVisibility(View.VISIBLE);
            portraitLockIcon.setImageResource(R.drawable.petcameras_selector_bt_home_preset);
            bottomIcon.setImageResource(R.drawable.petcameras_selector_bt_movetohome_hori);
            autoTrackButtonTop.setVisibility(View.VISIBLE);

            dirIconA.setVisibility(View.GONE);
            dirIconB.setVisibility(View.GONE);

            portraitIconA.setVisibility(View.GONE);
            portraitIconB.setVisibility(View.GONE);
            landscapeIconA.setVisibility(View.GONE);
            landscapeIconB.setVisibility(View.GONE);
        }

        if (cameraSettings.isDeviceKindSeven()) {
            arrangeIcons();
            homeButtonImage.setVisibility(View.VISIBLE);
            cameraPositionIcon.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.VISIBLE);
            bottomLayout2.setVisibility(View.VISIBLE);

            autoTrackButtonTop.setVisibility(View.GONE);
            portraitLockIcon.setVisibility(View.VISIBLE);
            bottomIcon.setVisibility(View.VISIBLE);
            portraitLockIcon.setImageResource(R.drawable.petcameras_selector_bt_home_preset);
            bottomIcon.setImageResource(R.drawable.petcameras_selector_bt_movetohome_hori);

            // A lullaby number of -1 shows the B icons instead of the A icons.
            if(cameraSettings.getLullabyNo() != -1){
                portraitIconA.setVisibility(View.VISIBLE);
                portraitIconB.setVisibility(View.GONE);
                landscapeIconA.setVisibility(View.VISIBLE);
                landscapeIconB.setVisibility(View.GONE);

                dirIconA.setVisibility(View.VISIBLE);
                dirIconB.setVisibility(View.GONE);
            }else{
                portraitIconA.setVisibility(View.GONE);
                portraitIconB.setVisibility(View.VISIBLE);
                landscapeIconA.setVisibility(View.GONE);
                landscapeIconB.setVisibility(View.VISIBLE);

                dirIconA.setVisibility(View.GONE);
                dirIconB.setVisibility(View.VISIBLE);
            }
        }

        // This is recomputed on every call from the base camera id.
        hasOffsetIndex = cameraSettings.isSpecialModel(cameraSettings.getBaseViannaId());

        checkActivityCountSet();

        // These images replace the ones set above, so this step must stay after the kind-specific
        // blocks.
        if(hasOffsetIndex){
            portraitLockIcon.setImageResource(R.drawable.pet2baby_selector_bt_action_count_setting);
            bottomIcon.setImageResource(R.drawable.pet2baby_selector_bt_action_count_setting_hori);

        }
    }

    //endregion

    private ImageView enableButton;
    private LinearLayout bottomBar;
    private ImageView leftIconTop;
    private ImageView leftIconMiddle;
    private ImageView leftIconLower;
    private ImageView leftIcon;

    private CustomSeekbarHorizontalPantil horizontalPanSeekBarSub;
    private Button buttonTop;
    private Button buttonBottom;

    private RelativeLayout bottomLayout2;

    private ImageView controlIconLeft;
    private ImageView controlIconB;
    private ImageView controlIconC;
    private ImageView controlIconD;
    private ImageView controlIconE;
    private ImageView iconSetC;
    private ScaleCallback callbackListener;

    /** Told when the view's scale is reset and when a gesture event happens. */
    public interface ScaleCallback {
        void resetScale();

        void onEvent();
    }

    public ImageView cameraIcon2;

    //Screen state
    private boolean cancelClicked = false;

    public boolean isPaused = false;

    /**
     * Lays out the icon rows for three camera types: no pan/tilt support, extended pan/tilt, and
     * plain pan/tilt. Extended is tested first, so a camera reporting several kinds gets the
     * extended layout. Every branch ends by giving lastIcon the margin_25 value as its first
     * margin.
     */
    private void arrangeIcons() {
        int callPortrait;
        ImageView lastIcon;
        if(!cameraSettings.supportsPanTilt() && !cameraSettings.supportsPanTiltWithLight() && !cameraSettings.supportsExtendedPanTilt())
        {
            int landTop = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_36);
            setLinearMargins(0, landTop, leftIcon);
            setLinearMargins(0, landTop, leftIconTop);
            setLinearMargins(0, landTop, leftIconMiddle);
            setLinearMargins(0, landTop, leftIconLower);
            setLinearMargins(0, landTop, micIcon);
            setLinearMargins(0 , 0 , enableButton);
            // center the bottom bar
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
            // Without pan/tilt the bottom bar is centred. Both pan/tilt branches use LEFT gravity
            // instead.
            layoutParams.gravity = Gravity.CENTER;
            bottomBar.setLayoutParams(layoutParams);

            int callLandscape = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_36);
            callPortrait = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_25);
            setLinearMargins(callPortrait, callLandscape , controlIconLeft);
            setLinearMargins(0, callLandscape , controlIconB);
            setLinearMargins(0, callLandscape , controlIconC);
            setLinearMargins(0, callLandscape , controlIconD);
            setLinearMargins(0, callLandscape , controlIconE);
            lastIcon = iconSetC;
        }
        else
        {
            int callLandscape;
            int bottomLayoutTop;
            if(cameraSettings.supportsExtendedPanTilt())
            {
                int controlIconsA = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_30);
                int CallMarginLeft = (int)getContext().getResources().getDimension(R.dimen.hdcameras_padding_15);
                setLinearMargins(CallMarginLeft , controlIconsA, leftIcon);
                setLinearMargins(0, controlIconsA, leftIconTop);
                setLinearMargins(0, controlIconsA, leftIconMiddle);
                setLinearMargins(0, controlIconsA, leftIconLower);
                setLinearMargins(0, controlIconsA , micIcon);
                setLinearMargins(0 , controlIconsA , enableButton);

                // set layout gravity at left for the bottom bar
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                bottomBar.setLayoutParams(layoutParams);

                // Extended pan/tilt uses padding_20 for the call row, where plain pan/tilt uses
                // margin_28.
                callLandscape = (int)getContext().getResources().getDimension(R.dimen.hdcameras_padding_20);
                callPortrait = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_25);
                setLinearMargins(callPortrait, callLandscape , controlIconLeft);
                setLinearMargins(0, callLandscape , controlIconB);
                setLinearMargins(0, callLandscape , controlIconC);
                setLinearMargins(0, callLandscape , controlIconD);
                setLinearMargins(0, callLandscape , controlIconE);
                setLinearMargins(0, callLandscape , iconSetC);
                setLinearMargins(0, 0 , landscapeIconA);
                setLinearMargins(0, 0 , landscapeIconB);
                // Literal values, not resolved from dimension resources like the other margins in
                // this method.
                bottomLayoutTop = 5;
            }
            else
            {
                int controlIconsA = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_30);
                int CallMarginLeft = (int)getContext().getResources().getDimension(R.dimen.hdcameras_padding_15);
                setLinearMargins(CallMarginLeft , controlIconsA, leftIcon);
                setLinearMargins(0, controlIconsA, leftIconTop);
                setLinearMargins(0, controlIconsA, leftIconMiddle);
                setLinearMargins(0, controlIconsA, leftIconLower);
                setLinearMargins(0, controlIconsA , micIcon);
                setLinearMargins(0 , controlIconsA , enableButton);

                // set layout gravity at left for the bottom bar
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                bottomBar.setLayoutParams(layoutParams);

                callLandscape = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_28);
                callPortrait = (int)getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_25);
                setLinearMargins(callPortrait, callLandscape , controlIconLeft);
                setLinearMargins(0, callLandscape , controlIconB);
                setLinearMargins(0, callLandscape , controlIconC);
                setLinearMargins(0, callLandscape , controlIconD);
                setLinearMargins(0, callLandscape , controlIconE);
                // iconSetC gets a literal 8 here, and callLandscape in the extended branch.
                // Without pan/tilt it is lastIcon instead.
                setLinearMargins(0, 8 , iconSetC);
                bottomLayoutTop = 13;
            }
            setLinearMargins(0 , bottomLayoutTop , bottomLayout2);
            //top VI
            setLinearMargins(0, callLandscape , bottomIcon);
            //portrait VI
            lastIcon = cameraPositionIcon;
        }
        setLinearMargins(0, callPortrait, lastIcon);
    }


    /**
     * The reference is cleared after cancelling. A repeated call then does nothing, and a null
     * timer means none is pending.
     */
    private void cancelTimeout(){
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
    }

    /**
     * The listener removes itself, so the resize and the stream switch run once, on the first
     * layout pass after registration. Each call to this method adds a fresh listener.
     */
    private void setupGlobalLayoutListener() {
        CameraLogger.logTrace("Petcamera setGlobalLayoutListener");
        contentFrame.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The scale callback is optional. When it is null, only the scale reset is
                        // skipped.
                        if(callbackListener!=null)
                        {
                            callbackListener.resetScale();
                        }
                        adjustSurfaceViewSize();
                        contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Exactly one GL view is visible: the main one while playing, the sub one
                        // otherwise. Each holder is notified with the same visibility as its view,
                        // so they stay in step.
                        if(cameraController.isStreaming()){
                            mainVideoView.setVisibility(View.VISIBLE);
                            subVideoView.setVisibility(View.GONE);


                            liveViewPanel.notifyVisibility(View.VISIBLE);
                            secondaryStream.notifyVisibility(View.GONE);}
                        else{
                            if (cameraController.getActivity() instanceof HdcamerasHomeActivity
                                    && ((HdcamerasHomeActivity) cameraController.getActivity()).isLandscape()) {
                                mainVideoView.setVisibility(View.GONE);
                            }
                            mainVideoView.setVisibility(View.GONE);
                            subVideoView.setVisibility(View.VISIBLE);
                            liveViewPanel.notifyVisibility(View.GONE);
                            secondaryStream.notifyVisibility(View.VISIBLE);
                        }

                        // Posted rather than run inline, so the tutorial check happens after this
                        // layout pass has finished. new Handler() binds to the looper of the
                        // thread running this callback.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(isShowingTutorial())
                                { layoutPanTiltTutorial();}
                            }
                        });

                    }
                });
    }

    /**
     * The base station's status takes precedence. The selected camera's status is checked only
     * when no base status exists. When neither exists, nothing on screen changes.
     */
    private void checkFirmUpdate()
    {
        CameraLogger.logTrace("Petcamera firmUpdateSetting");
        FirmwareUpdateManager firmUpdateManager = FirmwareUpdateManager.getInstance();
        String vianna = cameraSettings.getBaseViannaId();
        if(firmUpdateManager.getBaseStatus(vianna) != null) {
            UpdateStatus updStates = FirmwareUpdateManager.getInstance().getBaseStatus(vianna);
            // Status 1 takes the updating path, which shows the progress bar. Any other base
            // status only moves the connection state to CONNECTING.
            if(updStates != null && updStates.getUpdateStatus() == 1) {
                CameraLogger.logTrace("FirmwareUpdating.");
                onConnectionStateChanged(HdcamerasBaseFragment.ConnectionState.CONNECTED);
                connectionIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                cameraIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                firmUpdateProgressBar.setVisibility(View.VISIBLE);
                firmUpdateProgressBar.setPrimaryText(R.string.hdcameras_updating_access_point);
                firmUpdateProgressBar.setSecondaryText(R.string.hdcameras_updating_wait_message);
                // The base is observed with camera number 0, while the camera path below uses the
                // selected camera's number.
                firmUpdateProgressBar.setObserveBs(new FirmUpdateTarget(vianna, 0));
            } else {
                CameraLogger.logTrace("FirmwareUpdating and rebooting.");
                onConnectionStateChanged(HdcamerasBaseFragment.ConnectionState.CONNECTING);
            }
        } else {
            int selectedCameraNumber = cameraSettings.getSelectedCameraNumber();
            if(firmUpdateManager.getCameraStatus(vianna, selectedCameraNumber) != null) {
                onConnectionStateChanged(HdcamerasBaseFragment.ConnectionState.CONNECTED);
                connectionIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                cameraIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                firmUpdateProgressBar.setVisibility(View.VISIBLE);
                firmUpdateProgressBar.setPrimaryText(R.string.hdcameras_updating_camera);
                firmUpdateProgressBar.setSecondaryText(R.string.hdcameras_updating_wait_message);
                firmUpdateProgressBar.setObserveCamera(new FirmUpdateTarget(vianna, selectedCameraNumber));
            }

        }

    }

    /**
     * Wires the four pan/tilt bars as two mirrored pairs: horizontalPanSeekBar with
     * horizontalPanSeekBarSub, and portraitVerticalSeek with landscapeVerticalSeek. Each release
     * copies the progress to the partner bar, so either orientation starts from the same position.
     */
    private void setupPantilSeekBars() {
        String vianna =  cameraSettings.getBaseViannaId();
        applyCameraSettings(vianna);
        horizontalPanSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, final int progress) {
                horizontalPanSeekBarSub.setProgressAndThumb(progress);
                // Every command carries both axes, so the axis not being dragged is read from
                // another bar. Tilt here comes from portraitVerticalSeek.
                cameraController.sendPointMove(30326,1, progress, portraitVerticalSeek.getCurrentPosition());

                // Set by the first pan or tilt command from any bar. Nothing here sets it back to
                // false.
                if(!isFirstNotify) {
                    isFirstNotify = true;
                }
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                // Commands are also sent on every progress change during a drag, not only on
                // release.
                cameraController.sendPointMove(30326,1, progress, portraitVerticalSeek.getCurrentPosition());
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
            }
        });


        portraitVerticalSeek.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener(){
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, int progress) {
                landscapeVerticalSeek.setProgressAndThumb(progress);
                cameraController.sendPointMove(30326,1, horizontalPanSeekBar.getCurrentPosition(), progress);
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                cameraController.sendPointMove(30326, 1, horizontalPanSeekBar.getCurrentPosition(), progress);
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
            }
        });
        horizontalPanSeekBarSub.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener(){
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, int progress) {
                horizontalPanSeekBar.setProgressAndThumb(progress);
                // Tilt is read from portraitVerticalSeek even for this landscape pan bar. Its
                // value stays equal to landscapeVerticalSeek only through the touch-up mirroring.
                // Mid-drag, the two bars can differ.
                cameraController.sendPointMove(30326,1, progress ,portraitVerticalSeek.getCurrentPosition());
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
                // Only the landscape bars restart the erase-bar timer. A release uses the activity
                // variant and a drag uses the plain one.
                cameraController.startEraseBarTimerFromActivity();
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                cameraController.sendPointMove(30326, 1, progress, portraitVerticalSeek.getCurrentPosition());
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
                cameraController.startEraseBarTimer();
            }
        });
        landscapeVerticalSeek.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener(){
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, int progress) {
                portraitVerticalSeek.setProgressAndThumb(progress);
                // Pan comes from horizontalPanSeekBarSub here, while the portrait bars read
                // horizontalPanSeekBar. The two agree only after a release has mirrored them.
                cameraController.sendPointMove(30326, 1, horizontalPanSeekBarSub.getCurrentPosition(), progress);
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
                cameraController.startEraseBarTimerFromActivity();
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                cameraController.sendPointMove(30326, 1, horizontalPanSeekBarSub.getCurrentPosition(), progress);
                if(!isFirstNotify){
                    isFirstNotify = true;
                }
                cameraController.startEraseBarTimer();
            }
        });
    }


    /**
     * Brightness is sent only when a lighting bar is released; dragging sends nothing. Unlike the
     * pan/tilt bars, the three lighting bars are not mirrored into one another.
     */
    private void setupLightingSeekBars() {
        lightingSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, final int progress) {
                cameraController.sendBrightnessRequest(30324, progress);
                // Posted so the custom progress is applied after the current touch event has been
                // handled, not from inside the bar's own callback.
                lightingSeekBar.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lightingSeekBar.setCustomProgress(progress);
                    }
                });
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        lightingSeekBarTop.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, final int progress) {
                cameraController.sendBrightnessRequest(30324,progress);
                lightingSeekBarTop.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lightingSeekBarTop.setCustomProgress(progress);
                    }
                });
            }

            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
            }
        });


        landscapeLightingSeek.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onTouchDown(CustomSeekBar seekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar seekBar, final int progress) {
                cameraController.sendBrightnessRequest(30324,progress);
                landscapeLightingSeek.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        landscapeLightingSeek.setCustomProgress(progress);
                    }
                });
                cameraController.startEraseBarTimerFromActivity();
            }

            // Only the landscape lighting bar reacts during a drag, and it only restarts the
            // erase-bar timer.
            @Override
            public void onProgressChanged2(CustomSeekBar seekBar, int progress, boolean fromUser) {
                CameraLogger.logTrace("onProgressChanged mSeekbarLightingLandscape");
                cameraController.startEraseBarTimer();
            }
        });
    }

    /**
     * Anchors the toast in one of two ways. While playing, it always sits above ln_bottom_top13
     * with a 5 dp gap. Otherwise the anchor depends on orientation and pan/tilt support.
     */
    private void layoutToast() {
        // positions the toast text above the bottom controls for the current orientation and camera type
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toastText.getLayoutParams();

        // The framed toast background is applied only from API 27 (O_MR1). Older versions keep the
        // view's existing background.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ) {            toastText.setBackgroundResource(R.drawable.hdcameras_toast_frame);
        }

        int sizeDpPortrait = 65;
        int sizeDpLandscape = 5;
        if(!cameraController.isStreaming())
        {
            HdcamerasHomeActivity homeActivity = (HdcamerasHomeActivity)cameraController.getActivity();
            // A null activity adds no rule and sets no margin, but the existing params are still
            // reapplied at the end.
            if(homeActivity!=null)
            {
                if(homeActivity.isLandscape()) {
                    if(cameraSettings.supportsPanTilt() || cameraSettings.supportsPanTiltWithLight() || cameraSettings.supportsExtendedPanTilt()) {
                        params.addRule(RelativeLayout.ABOVE, R.id.fr_pantil_horizontal_landscape);
                    }
                    else
                    {
                        // Without pan/tilt in landscape, the toast sits directly above the gray
                        // bottom bar with all margins cleared.
                        params.addRule(RelativeLayout.ABOVE, R.id.rl_gray_foudation_bottom_horizontal);
                        setViewMargins(toastText, 0, 0, 0, 0);
                    }
                }
                else {//portrait
                    if(cameraSettings.supportsPanTilt() || cameraSettings.supportsPanTiltWithLight() || cameraSettings.supportsExtendedPanTilt()) {
                        params.addRule(RelativeLayout.ABOVE, R.id.fr_pantil_horizontal_portrait);
                    }
                    else{
                        // Portrait without pan/tilt adds no ABOVE rule here. Only the 65 dp bottom
                        // margin lifts the toast.
                        setViewMargins(toastText, 0, 0, 0, dpToPx(sizeDpPortrait));
                    }
                }
            }
        }
        else{//playing
            params.addRule(RelativeLayout.ABOVE, R.id.ln_bottom_top13);
            setViewMargins(toastText, 0, 0, 0, dpToPx(sizeDpLandscape));
        }
        toastText.setLayoutParams(params);
    }

    /**
     * Counts entries whose isEnabled() is true. An empty list gives 0, and a null list throws
     * NullPointerException from the loop.
     */
    private int countEnabled(ArrayList<DetectionArea> list) {
        int enable = 0;
        for (DetectionArea detection : list) {
            if (detection.isEnabled()) enable++;
        }
        return enable;
    }

    /**
     * Builds a new delete-preset dialog on every call and hands it to the activity to show.
     */
    private void showDeletePresetDialog(HdcamerasHomeActivity homeActivity){
        HdcamerasDialogFactory deleteDialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA129_DELETE_PRESET_LIST);
        homeActivity.showDialog(deleteDialog);
    }

    public ImageView btmVideoText;
    private TextView cancelButton2;
    private TextView okButton;
    private ImageView bottomWindowIconAlt;
    private LinearLayout bottomBarLayout;
    private ImageView btnUp;
    private ImageView btnDown;
    private LinearLayout statusBar;


    private PanTiltController subView;
    private FrameLayout btmToolBarFrame;

    RelativeLayout.LayoutParams layoutParams;

    private FrameLayout landscapeFrame;
    private RelativeLayout seekbarPanelB;
    private RelativeLayout seekbarPanelD;
    private RelativeLayout seekbarPanelE;
    private ImageView controlIconA;
    private boolean fixedToolbar = false;
    private EditText presetNameInput;
    ThumbnailManager settingsManager = ThumbnailManager.getInstance();
    private String lastValidPresetName;



    /**
     * Shows the full-screen dialog for naming a preset. The extended form also sends the
     * image-area grid with the name.
     */
    private void showPresetNameDialog(DetectionArea camera, boolean extended) {
        // Opening the dialog marks playback as stopped on the controller.
        cameraController.isPlaying = false;
        currentCamera = camera;
        presetDialog = new Dialog(getContext(), R.style.HdcamerasCustomDialogTheme);
        presetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        presetDialog.setContentView(R.layout.preset_name_register_dialog);
        // The window fills the screen, so rl_layout can catch taps anywhere outside the card.
        presetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.roboto_condensed_medium);

        TextView txtPresetNameRegister = presetDialog.findViewById(R.id.txt_preset_name_register);
        txtPresetNameRegister.setTypeface(typeface);

        txtPresetNameRegister.setText(extended ? R.string.hdcameras_preset_name_dialog_title_2 : R.string.hdcameras_preset_name_dialog_title);
        presetDialog.show();

        okButton = presetDialog.findViewById(R.id.btn_ok);
        cancelButton2 = presetDialog.findViewById(R.id.btn_cancel);
        okButton.setText(R.string.hdcameras_preset_registration);

        //edittext will input default preset name
        presetNameInput = presetDialog.findViewById(R.id.edt_input_preset_name);
        // An empty or unset preset is prefilled with a generated default name, and a set preset
        // keeps its stored name.
        if (currentCamera.readName().equals("") || !currentCamera.readIsSet()) {
            String defaultName = getDefaultPresetName(currentCamera.readPositionNo());
            presetNameInput.setText(defaultName);
        } else {
            presetNameInput.setText(currentCamera.readName());
        }
        //when edittext enter character, enable OK button
        if (!presetNameInput.getText().toString().equals("")) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }

        presetNameInput.requestFocus();
        presetNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Limit maximum number of characters to 40 bytes
                    if (presetNameInput.getText().toString().getBytes("UTF-8").length
                            <= 40) {
                        // Keeps the last text within the byte limit so an over-long edit can be
                        // rolled back to it.
                        lastValidPresetName = presetNameInput.getText().toString();
                    } else { // Maximum number of characters entered over, rewrite before editing text
                        // setText fires this watcher again. The restored text was accepted
                        // earlier, so it passes the byte check and the nested call does not revert
                        // again.
                        presetNameInput.setText(lastValidPresetName);
                        // Move cursor to last
                        presetNameInput.setSelection(presetNameInput.getText().length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!presetNameInput.getText().toString().equals("")) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("[PET015] PET014 click OK");

                // With no activity attached, nothing is sent and the dialog stays open.
                if (cameraController.getActivity() == null) {
                    return;
                }

                InputMethodManager imm = (InputMethodManager) cameraController.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = cameraController.getActivity().getCurrentFocus();
                if (focusedView != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                if(extended) {
                    JSONArray imageAreaArray =   getImageAreasJson();
                    // Mode 2 sends the grid of image areas along with the name, while mode 1 sends
                    // the name alone.
                    sendPresetCommand(30327, 1, currentCamera.readPositionNo(), presetNameInput.getText().toString(), 2, imageAreaArray);
                } else {
                    sendPresetCommand(30327, 1, currentCamera.readPositionNo(), presetNameInput.getText().toString(), 1, null);
                }

                final Activity activity = cameraController.getActivity();
                if (activity != null && activity instanceof HdcamerasHomeActivity) {
                    HdcamerasHomeActivity hdcHomeActivity = (HdcamerasHomeActivity) activity;
                    // The result handler is only run while the drawer is unlocked and either a
                    // talk is pending or the device is kind seven.
                    if(hdcHomeActivity.getLockState() == HdcamerasHomeActivity.DrawerLockState.UNLOCK
                            && (isTalkPending() || cameraSettings.isDeviceKindSeven())) {
                        cameraController.handleRequestResult(30332);
                    }
                }
                // Keep-screen-on is cleared after sending, but only while GD is active.
                if (cameraSettings.isGdActive()) {
                    cameraSettings.setKeepScreenOn(activity, false);
                }
            }
        });

        cancelButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClicked = true;
                presetDialog.dismiss();
            }
        });

        presetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only ACTION_UP is acted on, so one back press dismisses once and not on both
                // down and up.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    backKeyPressed = true;
                    presetDialog.dismiss();
                }
                // Returning false lets the dialog handle the key as well.
                return false;
            }
        });

        // Taps inside the card are consumed here, so they never reach the full-screen rl_layout
        // behind it, which submits the name.
        presetDialog.findViewById(R.id.layout_card).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("not dismiss dialog");
            }
        });

        // A tap outside the card submits the name the same way OK does, but only when it is not
        // empty. Unlike OK, this path does not hide the soft keyboard or clear keep-screen-on.
        presetDialog.findViewById(R.id.rl_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraLogger.logTrace("click rl_layout dialog");

                if (!presetNameInput.getText().toString().equals("")) {

                    if(extended) {
                        JSONArray imageAreaArray =   getImageAreasJson();
                        sendPresetCommand(30327, 1, currentCamera.readPositionNo(), presetNameInput.getText().toString(), 2, imageAreaArray);
                    } else {
                        sendPresetCommand(30327, 1, currentCamera.readPositionNo(), presetNameInput.getText().toString(), 1, null);
                    }


                    final Activity activity = cameraController.getActivity();
                    if (activity != null && activity instanceof HdcamerasHomeActivity) {
                        HdcamerasHomeActivity hdcHomeActivity = (HdcamerasHomeActivity) activity;
                        if(hdcHomeActivity.getLockState() == HdcamerasHomeActivity.DrawerLockState.UNLOCK
                                && (isTalkPending() || cameraSettings.isDeviceKindSeven())) {
                            cameraController.handleRequestResult(30332);
                        }
                    }
                }
            }
        });

        presetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing restores orientation: landscape goes back to unspecified, and
                // portrait is locked to portrait.
                if (cameraController.getActivity() != null) {
                    if (isLandscape()) {
                        cameraController.getActivity()
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    } else {
                        cameraController.getActivity()
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

                CameraLogger.logTrace("mIsPresetSettingMode: "
                        + fixedToolbar + "|isCancelButtonClick :"
                        + cancelClicked + "| isBackeyPressed :" + backKeyPressed);

                // Any pending preset update is dropped once the dialog closes, whether by OK,
                // cancel, back or an outside tap.
                if (pendingPresetUpdate) {
                    pendingPresetUpdate = false;
                }
            }
        });
    }


    /**
     * Counts only entries marked as set, so unset slots in the list are skipped.
     */
    private int countPresets(ArrayList<DetectionArea> presets)
    {
        int count = 0;
        for (DetectionArea area : presets) {
            if (area.readIsSet()) {
                count++;
            }
        }
        return count;
    }

    private String truncateName(String name)
    {
        if (name != null) {
            // Names longer than 20 characters are cut to 20 plus "...", so a 25-character name
            // becomes 23 characters. A null name becomes "".
            if (name.length() > 20) {
                name = name.substring(0, 20) + "...";
            }
        } else {
            name = "";
        }
        return name;
    }


    /**
     * Loads the detection-area cells for the selected camera. It uses the stored area when the
     * first entry is set and has one, and otherwise resets to the default centre block. Every path
     * returns true.
     */
    private boolean getCacheData() {

        String baseId = cameraSettings.getBaseViannaId();
        int cameraNo = cameraSettings.getSelectedCameraNumber();

        DetectionArea[] cameras = DeviceRepository.getInstance()
                .getCameraArray(baseId, cameraNo);

        List<DetectionArea> presets = new ArrayList<>();
        Collections.addAll(presets, cameras);
        // Only the first camera entry decides whether the stored detection area is used. Any other
        // entries are ignored.
        DetectionArea presetCamera = presets.get(0);
        if (presetCamera.readIsSet() && presetCamera.getActionLogDetectArea() != null) {
            JSONArray jsonArray =  presetCamera.getActionLogDetectArea();

            if(jsonArray != null) {
                imageAreas.clear();
                // This replaces the list with the parsed one, so its size follows the JSON array
                // and not the 192-cell grid. The clear() above only empties the old list.
                imageAreas = parseBooleanArray(jsonArray);
            }

            return true;
        } else {
            if (imageAreas.size() == 0) {
                // An empty list is filled with 192 entries (16 x 12), all false, before the centre
                // block is set, because set() needs those indexes to exist.
                for (int i = 0; i < 192; i++) {
                    imageAreas.add(false);
                }

                for (int cl = 6; cl < 10; cl++) {
                    for (int rw = 4; rw < 8; rw++) {
                        // The area is a 16-column by 12-row grid stored row by row, so a cell's
                        // index is row * 16 + column. Columns 6 to 9 and rows 4 to 7 mark a
                        // centred 4 x 4 block of 16 cells, from index 4 * 16 + 6 = 70 up to 7 * 16
                        // + 9 = 121.
                        int pos = rw * 16 + cl;
                        imageAreas.set(pos, true);
                    }
                }

            } else {
                //set to init 192
                for (int i = 0; i < 192; i++) {
                    imageAreas.set(i, false);
                }

                for (int cl = 6; cl < 10; cl++) {
                    for (int rw = 4; rw < 8; rw++) {
                        int pos = rw * 16 + cl;
                        imageAreas.set(pos, true);
                    }
                }
            }

            return true;

        }


    }



    /**
     * Mode 1 hides the status views and disables the bar. Any other mode shows them and enables
     * the bar, unless the panel is hidden.
     */
    private void updateBottomBarVisibility(int mode) {
        if (mode == 1) {
            statusIcon.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            statusBar.setVisibility(View.INVISIBLE);
            cameraController.setBarEnabled(false);
        } else {
            if (!isPanelHidden()) {
                statusIcon.setVisibility(VISIBLE);
                statusText.setVisibility(VISIBLE);
                statusBar.setVisibility(VISIBLE);
                cameraController.setBarEnabled(true);
            } else {
                statusIcon.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                statusBar.setVisibility(View.INVISIBLE);
            }
        }

        // This runs after the mode branch, so kind five always ends with the status views GONE,
        // whatever the mode.
        if (cameraSettings.isDeviceKindFive()) {
            statusIcon.setVisibility(GONE);
            statusText.setVisibility(GONE);
            statusBar.setVisibility(GONE);
        }
    }


    /**
     * Later blocks override earlier ones. Outside landscape the portrait bar, panel B and the
     * content layout always end up GONE, and both toolbar frames are always GONE on exit.
     */
    private void handleVisibilitySeekbarPortrait(int visibility) {

        CameraLogger.logTrace("Petcamera handleVisibilitySeekbarPortrait : " + visibility);

        if(cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix()
                || cameraSettings.isDeviceKindSeven()) {
            bottomPortraitBar.setVisibility(visibility);
            seekbarPanelB.setVisibility(visibility);

            // For camera index 1 with the panel shown, every bar set visible above is hidden
            // again.
            if(cameraController.cameraIndex == 1 && !isPanelHidden()) {
                bottomPortraitBar.setVisibility(GONE);
                seekbarPanelB.setVisibility(GONE);
                bottomBarRelative.setVisibility(GONE);
                seekbarPanelE.setVisibility(GONE);
                liveFrame.setVisibility(GONE);

            }
        } else {
            bottomPortraitBar.setVisibility(GONE);
            seekbarPanelB.setVisibility(GONE);
            bottomBarRelative.setVisibility(GONE);
            seekbarPanelE.setVisibility(GONE);
        }

        if(cameraSettings.isDeviceKindThree()) {
            contentLayout.setVisibility(visibility);
            controlLayout.setVisibility(GONE);
        }

        if(!isLandscape()) {
            bottomPortraitBar.setVisibility(GONE);
            seekbarPanelB.setVisibility(GONE);
            contentLayout.setVisibility(GONE);
        }

        btmToolBarFrame.setVisibility(GONE);
        landscapeFrame.setVisibility(GONE);
    }

    private void handleVisibilitySeekbarLandscape(int visibility) {

        CameraLogger.logTrace("Petcamera handleVisibilitySeekbarLanscape : " + visibility);

        bottomBarRelative.setVisibility(visibility);

        if(cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix()
                || cameraSettings.isDeviceKindSeven()) {
            //for landscape mode
            seekbarPanelE.setVisibility(visibility);
            seekbarPanelD.setVisibility(View.VISIBLE);
            // A visible seekbar shows the landscape frame in place of the bottom toolbar frame,
            // and a hidden one does the reverse.
            if(visibility == VISIBLE) {
                btmToolBarFrame.setVisibility(GONE);
                landscapeFrame.setVisibility(VISIBLE);
            } else {
                btmToolBarFrame.setVisibility(VISIBLE);
                landscapeFrame.setVisibility(GONE);
            }

            if(cameraController.cameraIndex == 1 && !isPanelHidden()) {
                bottomPortraitBar.setVisibility(GONE);
                seekbarPanelB.setVisibility(GONE);
                seekbarPanelD.setVisibility(GONE);
                seekbarPanelE.setVisibility(GONE);
                landscapeFrame.setVisibility(GONE);
                buttonTop.setVisibility(GONE);
            } else {
                if(isPanelHidden()) {
                    buttonTop.setVisibility(VISIBLE);
                }
            }

        } else {
            bottomPortraitBar.setVisibility(GONE);
            seekbarPanelB.setVisibility(GONE);
            seekbarPanelD.setVisibility(GONE);
            seekbarPanelE.setVisibility(GONE);
        }


        // This runs after the device-kind branch, so a hidden panel or active playback hides both
        // frames whatever was set above.
        if(isPanelHidden() || cameraController.isStreaming()) {
            landscapeFrame.setVisibility(GONE);
            btmToolBarFrame.setVisibility(GONE);
        }


        // In landscape, kind three shows the control layout and hides the content layout, which is
        // the reverse of portrait.
        if(cameraSettings.isDeviceKindThree()) {
            controlLayout.setVisibility(visibility);
            contentLayout.setVisibility(GONE);
        }
    }

    private int dpToPx(int dp) {
        Resources resources = getResources();
        // The cast truncates toward zero: 3 dp at density 1.5 is 4.5 px, which becomes 4.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }

    private Bitmap getPresetBitmap(int index) {

        String baseId = cameraSettings.getBaseViannaId();
        int cameraNo = cameraSettings.getSelectedCameraNumber();
        CameraInfo camera = cameraSettings.findCameraByIndex(baseId,
                cameraNo);

        // Loads the thumbnail for the given preset index of the currently selected camera.
        return ThumbnailManager.getInstance().loadPresetThumbnail(camera, index);
    }

    private String getDefaultPresetName(int position) {

        // While a talk is pending, position 1 gets the action-log name and not a numbered one.
        if(isTalkPending() && position == 1) {
            return getContext().getString(R.string.hdcam_pet2_action_log_preset_name);
        }

        // With the offset flag, the number shown is one lower than the position, so position 3 is
        // shown as 2.
        position = hasOffsetIndex ? position - 1 : position;
        return String.format(getContext().getString(R.string.hdcameras_preset_name), position);
    }

    private void setCellHeight(int height) {cellHeight = height;}

    private void setCellHeightH(int height) {cellHeightH = height;}

    private void setCellWidth(int width) {
        cellWidth = width;
    }

    private void setCellWidthH(int width) {
        cellWidthH = width;
    }

    private void setColorTextAutoTrack(boolean isAutoTracking) {
    }

    private void setDisplayIconEolia(boolean isAutoTracking) {
        CameraLogger.logTrace("Petcamera setDisplayIconEolia");

        // These early returns leave the current icon visibility unchanged.
        if(cameraController == null) {
            return;
        }

        Activity activity = cameraController.getActivity();
        if(activity == null) {
            return;
        }

        if(!(activity instanceof HdcamerasHomeActivity)) {
            return;
        }

        HdcamerasHomeActivity hdcHomeActivity = (HdcamerasHomeActivity) activity;

        // The icon and the text are both hidden while playing, when auto tracking is off, or when
        // the panel is hidden.
        if(cameraController.isStreaming() || !isAutoTracking || isPanelHidden()) {
            centerIcon.setVisibility(GONE);
            btmVideoText.setVisibility(GONE);
        } else {
            // Preview mode shows the bottom text in place of the centre icon.
            if (hdcHomeActivity.isPreviewMode()) {
                centerIcon.setVisibility(GONE);
                btmVideoText.setVisibility(VISIBLE);
                return;
            }
            centerIcon.setVisibility(VISIBLE);
            btmVideoText.setVisibility(GONE);
        }
    }

    private void setLayoutParamsForToolbarBottomWindow(boolean isBottomWindow) {
        if (isBottomWindow) {
            micIcon.setVisibility(GONE);
            enableButton.setVisibility(GONE);
            leftIcon.setVisibility(GONE);
            bottomWindowIcon.setVisibility(VISIBLE);

            // getDimension already returns pixels for the current density, and the cast drops the
            // fraction.
            int leftMarginDp = (int) getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_95);
            setLinearMargins(0,0,leftIconTop);
            setLinearMargins(leftMarginDp,leftMarginDp,leftIconMiddle);
            setLinearMargins(leftMarginDp,leftMarginDp,leftIconLower);
            setLinearMargins(0,0,bottomWindowIcon);

            controlIconE.setVisibility(GONE);
            iconSetC.setVisibility(GONE);
            controlIconLeft.setVisibility(GONE);
            bottomWindowIconAlt.setVisibility(VISIBLE);

            leftMarginDp = (int) getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_61);
            setLinearMargins(leftMarginDp,0,controlIconB);
            leftMarginDp = (int) getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_55);
            setLinearMargins(leftMarginDp,leftMarginDp,controlIconC);
            setLinearMargins(leftMarginDp,leftMarginDp,controlIconD);
        } else {
            micIcon.setVisibility(VISIBLE);
            enableButton.setVisibility(VISIBLE);
            leftIcon.setVisibility(VISIBLE);
            bottomWindowIcon.setVisibility(GONE);

            controlIconE.setVisibility(VISIBLE);
            iconSetC.setVisibility(VISIBLE);
            controlIconLeft.setVisibility(VISIBLE);
            bottomWindowIconAlt.setVisibility(GONE);
        }
    }

    /**
     * addRule(verb, 0) clears the opposite alignment first. With both top and bottom alignment
     * set, the bar would stretch to fill its parent instead of moving.
     */
    private void setPositionBarLanscape(boolean isBtminPosition) {
        // change position of bottom bar
        if (isBtminPosition) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bottomBarLayout.setLayoutParams(layoutParams1);
            btnUp.setVisibility(GONE);
            btnDown.setVisibility(VISIBLE);
            detectTitleText.setVisibility(GONE);
            detectTitleBottomLayout.setVisibility(VISIBLE);
        } else {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBarLayout.setLayoutParams(layoutParams1);
            btnUp.setVisibility(VISIBLE);
            btnDown.setVisibility(GONE);
            detectTitleText.setVisibility(VISIBLE);
            detectTitleBottomLayout.setVisibility(GONE);
        }
    }
	private ImageView shutterTopImage;
	private ImageView recIcon;
	private ImageView talkMicTop;
	public View talkTutorialView;
	private boolean clickAutoTrack = false;
	private int toastMessageId = 0;
	private View talkTutorialRoot;
	private ImageView talkTargetIcon;
	private boolean canScrollTalkDesc = false;
	private boolean canScrollDes1 = false;
	private boolean canScrollDes2 = false;

	public void showPanTiltTutorial() {
		// Does nothing while another tutorial is showing, so two overlays never stack.
		if (!isShowingTutorial()) {
			int cameraId = this.cameraController.cameraIndex;
			// Camera index 1 never gets the pan/tilt tutorial.
			if (cameraId == 1) {
				return;
			}
			final Activity activity = this.cameraController.getActivity();
			if ((activity != null) && (activity instanceof HdcamerasHomeActivity)) {
				final HdcamerasHomeActivity hdcamerasHomeActivity = (HdcamerasHomeActivity) activity;
				// The checked flag is set before any layout work. It stays set even if the overlay
				// is never drawn, for example when the layout pass does not run.
				this.cameraSettings.setPetTutorialChecked2(true);
				final HdcamerasDrawCircleTutorial tutorialPanTilt = (HdcamerasDrawCircleTutorial) this.panTiltTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
				final RelativeLayout layoutBelow = (RelativeLayout) this.panTiltTutorialView.findViewById(R.id.layout_below);
				final RelativeLayout layoutBelowHorizontal = (RelativeLayout) this.panTiltTutorialView.findViewById(R.id.layout_below_h);

				final RelativeLayout layoutPortrait = (RelativeLayout) this.panTiltTutorialView.findViewById(R.id.layout_portrait);
				final RelativeLayout layoutLandscape = (RelativeLayout) this.panTiltTutorialView.findViewById(R.id.layout_landscape);

				tutorialPanTilt.setTutorialPanTilt(true);

				// Landscape subtracts the video root's x offset from screen coordinates, while
				// portrait uses raw screen coordinates. Keep this difference if the overlay's
				// parent changes.
				final int[] locationPan = new int[2];
				CameraLogger.logTrace("rootView location x " + this.getVideoRootX(activity));
				if (hdcamerasHomeActivity.isLandscape()) {// Land mode
					layoutPortrait.setVisibility(View.INVISIBLE);
					// These bounds make a band of height margin_56 centred on the seek bar's
					// middle. For example, a bar 100 high with margin 56 gives topY = 50 - 28 = 22
					// and bottomY = 50 + 28 = 78. Each half is truncated separately, so odd sizes
					// lose a pixel.
					final int bottomY = this.horizontalPanSeekBarSub.getHeight() / 2 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2;
					final int topY = this.horizontalPanSeekBarSub.getHeight() / 2 - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2;
					this.horizontalPanSeekBarSub.getLocationOnScreen(locationPan);
					locationPan[0] = locationPan[0] - this.getVideoRootX(activity);
					tutorialPanTilt.setmDrawLeft(locationPan[0]);
					tutorialPanTilt.setmDrawRight(locationPan[0] + this.horizontalPanSeekBarSub.getWidth());
					tutorialPanTilt.setmDrawTop(locationPan[1] + this.horizontalPanSeekBarSub.getHeight() / 2 - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2);
					tutorialPanTilt.setmDrawBottom(locationPan[1] + this.horizontalPanSeekBarSub.getHeight() / 2 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2);
					// These setters run after the ones above, so their values are the ones that
					// take effect.
					tutorialPanTilt.setmDrawLeft(locationPan[0] - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_padding_20));
					tutorialPanTilt.setmDrawRight(locationPan[0] + this.horizontalPanSeekBarSub.getWidth());
					tutorialPanTilt.setmDrawTop(locationPan[1] + topY);
					tutorialPanTilt.setmDrawBottom(locationPan[1] + bottomY);
					// The hidden-circle position is only valid after layout, so it is read in a
					// one-shot layout callback. The listener removes itself first so it runs once.
					layoutLandscape.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							PETCameraView.this.panTiltTutorialView.findViewById(R.id.layout_landscape).getViewTreeObserver().removeOnGlobalLayoutListener(this);
							final HdcamerasDrawCircleTutorial mHdcamerasDrawCircleTutorial = (HdcamerasDrawCircleTutorial) PETCameraView.this.panTiltTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
							final View viewHiddenCircle = PETCameraView.this.panTiltTutorialView.findViewById(R.id.view_hidden_circle_h);
							mHdcamerasDrawCircleTutorial.setRadius((int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40));
							final int[] location = new int[2];
							viewHiddenCircle.getLocationOnScreen(location);
							location[0] = location[0] - PETCameraView.this.getVideoRootX(activity);
							mHdcamerasDrawCircleTutorial.setCoordinates(location[0] + (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40), location[1] + (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40));
							mHdcamerasDrawCircleTutorial.invalidate();
						}
					});
					// Becoming visible triggers the layout pass that fires the listener added just
					// above. The listener must be registered before this line.
					layoutLandscape.setVisibility(View.VISIBLE);

					CameraLogger.logTrace("requestShowPantiltTutorial Land locationPan x = " + locationPan[0] + ", y = " + locationPan[1] + ", width = " + this.horizontalPanSeekBarSub.getWidth());
				} else {// Portrait mode
					layoutLandscape.setVisibility(View.INVISIBLE);
					final int bottomY = this.horizontalPanSeekBar.getHeight() / 2 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2;
					final int topY = this.horizontalPanSeekBar.getHeight() / 2 - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_56) / 2;
					this.horizontalPanSeekBar.getLocationOnScreen(locationPan);
					tutorialPanTilt.setmDrawLeft(locationPan[0] - (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_padding_20));
					tutorialPanTilt.setmDrawRight(locationPan[0] + this.horizontalPanSeekBar.getWidth());
					tutorialPanTilt.setmDrawTop(locationPan[1] + topY);
					tutorialPanTilt.setmDrawBottom(locationPan[1] + bottomY);
					layoutPortrait.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							PETCameraView.this.panTiltTutorialView.findViewById(R.id.layout_portrait).getViewTreeObserver().removeOnGlobalLayoutListener(this);
							final HdcamerasDrawCircleTutorial mHdcamerasDrawCircleTutorial = (HdcamerasDrawCircleTutorial) PETCameraView.this.panTiltTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
							mHdcamerasDrawCircleTutorial.setRadius((int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40));
							final View viewHiddenCircle = PETCameraView.this.panTiltTutorialView.findViewById(R.id.view_hidden_circle);
							final int[] location = new int[2];
							viewHiddenCircle.getLocationOnScreen(location);
							mHdcamerasDrawCircleTutorial.setCoordinates(location[0] + (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40), location[1] + (int) PETCameraView.this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_40));
							mHdcamerasDrawCircleTutorial.invalidate();
						}
					});
					layoutPortrait.setVisibility(View.VISIBLE);
				}

				tutorialPanTilt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PETCameraView.this.requestClearPanTiltTutorial();
					}
				});
				final ScrollView scr_des_1 = (ScrollView) this.panTiltTutorialView.findViewById(R.id.scr_des_1);
				final ScrollView scr_des_2 = (ScrollView) this.panTiltTutorialView.findViewById(R.id.scr_des_2);
				scr_des_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scr_des_1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// A negative value means the text is taller than the ScrollView, so the
						// user needs to scroll. The layout must give each ScrollView a child, or
						// getChildAt(0) is null here.
						final int hTextViewVisib = scr_des_1.getMeasuredHeight() - scr_des_1.getChildAt(0).getHeight();
						if (hTextViewVisib < 0){
							PETCameraView.this.canScrollDes1 = true;
						}
						else {
							PETCameraView.this.canScrollDes1 = false;
						}
					}
				});
				scr_des_1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						CameraLogger.logTrace("mIsScrollDes1: " + PETCameraView.this.canScrollDes1);
						// A touch on text that cannot scroll dismisses the tutorial. Scrollable
						// text keeps the touch for scrolling.
						if (!PETCameraView.this.canScrollDes1){
							PETCameraView.this.requestClearPanTiltTutorial();
						}
						// Returning false leaves the event to the ScrollView, so scrolling still
						// works.
						return false;
					}
				});

				scr_des_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scr_des_2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						final int hTextViewVisib = scr_des_2.getMeasuredHeight() - scr_des_2.getChildAt(0).getHeight();
						if (hTextViewVisib < 0){
							PETCameraView.this.canScrollDes2 = true;
						}
						else {
							PETCameraView.this.canScrollDes2 = false;
						}
					}
				});
				scr_des_2.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						CameraLogger.logTrace("mIsScrollDes2: " + PETCameraView.this.canScrollDes2);
						if (!PETCameraView.this.canScrollDes2){
							PETCameraView.this.requestClearPanTiltTutorial();
						}
						return false;
					}
				});
				this.panTiltTutorialView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Must run before showVoiceTutorial, which reads talkTutorialRoot without a null check.
	 */
	public void addTalkTutorial(){
		// Inflate the talk tutorial overlay and add it on top of the activity content
		talkTutorialRoot = View.inflate(this.cameraController.getActivity(), R.layout.hdcameras_talk_tutorial_layout, (RelativeLayout) this.findViewById(R.id.drawer_layout));
		this.cameraController.getActivity().addContentView(talkTutorialRoot, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showVoiceTutorial() {

		CameraLogger.logTrace("Petcamera requestShowVoiceTutorial");
		final Activity activity = this.cameraController.getActivity();
		// Only an HdcamerasHomeActivity host shows the tutorial. A null activity fails the
		// instanceof test, so nothing happens.
		if ((activity != null) && (activity instanceof HdcamerasHomeActivity)) {
			final HdcamerasHomeActivity hdcamerasHomeActivity = (HdcamerasHomeActivity) activity;
			// Exactly one of the two tutorial includes is visible. talkTutorialView and
			// circleTutorial are rebound to that include on every call.
			if (this.cameraController.isTalkInTop()) {
				talkTutorialView = talkTutorialRoot.findViewById(R.id.include_talk_tutorial_in_top_for_whithoutbs);
				talkTutorialRoot.findViewById(R.id.include_talk_tutorial_in_top_for_whithoutbs).setVisibility(View.VISIBLE);
				talkTutorialRoot.findViewById(R.id.include_talk_tutorial_for_whithoutbs).setVisibility(View.GONE);
				circleTutorial = (HdcamerasDrawCircleTutorial) talkTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
				final TextView hdcamerasTutorialTitle2 = (TextView) talkTutorialView.findViewById(R.id.hdcameras_description_2);
				final ImageView imgHalfDuplexCallTutorial = (ImageView) talkTutorialView.findViewById(R.id.img_half_duplex_call);
				// The message depends on the setting value for the selected camera. Values not
				// listed get an empty message and no half-duplex image.
				switch (this.cameraSettings.getCameraSetting(this.cameraSettings.getBaseViannaId(), this.cameraSettings.getSelectedCameraNumber())) {
					case 2:
					case 6:
					case 7:
						hdcamerasTutorialTitle2.setText(R.string.hdcameras_tutorial_two_way_talk_message);
						imgHalfDuplexCallTutorial.setVisibility(View.VISIBLE);
						break;
					case 3:
					case 4:
					case 8:
						hdcamerasTutorialTitle2.setText(R.string.shelf_floor_tutorial_talk_message_second);
						imgHalfDuplexCallTutorial.setVisibility(View.VISIBLE);
						break;
					default:
						hdcamerasTutorialTitle2.setText("");
						imgHalfDuplexCallTutorial.setVisibility(View.GONE);
						break;
				}
			} else {
				talkTutorialView = talkTutorialRoot.findViewById(R.id.include_talk_tutorial_for_whithoutbs);
				talkTutorialRoot.findViewById(R.id.include_talk_tutorial_in_top_for_whithoutbs).setVisibility(View.GONE);
				talkTutorialRoot.findViewById(R.id.include_talk_tutorial_for_whithoutbs).setVisibility(View.VISIBLE);
				circleTutorial = (HdcamerasDrawCircleTutorial) talkTutorialView.findViewById(R.id.hdcameras_tutorial_voice_circle);
				final TextView talkDescriptionTextField2 = (TextView) talkTutorialView.findViewById(R.id.txt_desc_two_ways_talk_h);
				final TextView talkDescriptionTextField = (TextView) talkTutorialView.findViewById(R.id.txt_desc_two_ways_talk);
				final TextView talkDescriptionTextField1 = (TextView) talkTutorialView.findViewById(R.id.txt_desc_push_to_talk);

				// Text is centred in landscape and left-aligned in portrait.
				if (hdcamerasHomeActivity.isLandscape()) {
					talkDescriptionTextField.setGravity(Gravity.CENTER);
					talkDescriptionTextField1.setGravity(Gravity.CENTER);
				} else {
					talkDescriptionTextField.setGravity(Gravity.LEFT);
					talkDescriptionTextField1.setGravity(Gravity.LEFT);
				}
				if (this.cameraSettings.isDeviceKindTwo() == false && this.cameraSettings.isDeviceKindSix() == false && this.cameraSettings.isDeviceKindSeven() == false) {
					talkDescriptionTextField.setText(R.string.shelf_floor_tutorial_talk_message_second);
					talkDescriptionTextField2.setText(R.string.shelf_floor_tutorial_talk_message_second);
				} else {
					talkDescriptionTextField.setText(R.string.hdcameras_tutorial_two_way_talk_message);
					talkDescriptionTextField2.setText(R.string.hdcameras_tutorial_two_way_talk_message);
				}
			}

			final ScrollView scrollView_talk_description_1 = (ScrollView) this.talkTutorialView.findViewById(R.id.scrollView);
			scrollView_talk_description_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					scrollView_talk_description_1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					final int hTextViewVisib = scrollView_talk_description_1.getMeasuredHeight() - scrollView_talk_description_1.getChildAt(0).getHeight();
					if (hTextViewVisib < 0){
						PETCameraView.this.canScrollTalkDesc = true;
					}
					else {
						PETCameraView.this.canScrollTalkDesc = false;
					}
				}
			});
			scrollView_talk_description_1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					CameraLogger.logTrace("isCanScroll: " + PETCameraView.this.canScrollTalkDesc);
					// As with the pan/tilt text, a touch dismisses only when the description
					// cannot scroll. Returning false keeps normal scrolling.
					if (!PETCameraView.this.canScrollTalkDesc){
						PETCameraView.this.clearVoiceTutorial();
					}
					return false;
				}
			});
			// setOnClickListener makes a view clickable again, so setClickable(false) must come
			// after it to stay in force.
			this.circleTutorial.setOnClickListener(this.cameraController.getMainClickListener());
			this.circleTutorial.setClickable(false);
			this.circleTutorial.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					boolean isClickOutsideTalkIcon = true;
					// Raw coordinates are used because the target icon's position is taken from
					// getLocationOnScreen.
					final int x = (int) event.getRawX();
					final int y = (int) event.getRawY();
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// A true result is treated as a touch outside the target icon. That
							// dismisses the tutorial and returns false, so the rest of the gesture
							// is not consumed.
							isClickOutsideTalkIcon = !PETCameraView.this.isPointInView(x, y, PETCameraView.this.talkTargetIcon);
							if (isClickOutsideTalkIcon) {
								PETCameraView.this.clearVoiceTutorial();
								return false;
							}
							break;
						// A press that started on the icon also dismisses the tutorial when the
						// finger lifts. Returning true on ACTION_DOWN is what makes this ACTION_UP
						// arrive.
						case MotionEvent.ACTION_UP:
							PETCameraView.this.clearVoiceTutorial();
							break;
						default:
							break;
					}
					return true;
				}
			});
			ImageView targetIcon;
			// The ring targets controlIconE in landscape. In portrait it targets the top mic when
			// talk is in the top area, otherwise micIcon.
			if (hdcamerasHomeActivity.isLandscape()) {
				targetIcon = this.controlIconE;
			} else {
				if (this.cameraController.isTalkInTop()) {
					targetIcon = this.talkMicTop;
				} else {
					targetIcon = this.micIcon;
				}

			}
			this.talkTargetIcon = targetIcon;
			final int[] locationMicIcon = new int[2];
			// The icon must already be laid out. Before layout its location and size are zero and
			// the ring lands at the corner.
			targetIcon.getLocationOnScreen(locationMicIcon);
			if (this.cameraController.isTalkInTop()) {
				final LinearLayout ln_talk_tutorial_layout_vertical_top = (LinearLayout) this.talkTutorialView.findViewById(R.id.hdcameras_to_voice_arrow_layout);
				// The arrow layout is measured here so its size is known before it is positioned.
				ln_talk_tutorial_layout_vertical_top.measure(-2, -2);

				final int mScrollView_talk_description_PortraitWidth_Top = ln_talk_tutorial_layout_vertical_top.getMeasuredWidth();
				final int mScrollView_talk_description_PortraitHeight_Top = ln_talk_tutorial_layout_vertical_top.getMeasuredHeight();
				final ViewGroup.MarginLayoutParams mmScrollView_talk_description_PortraitParams_Top = (ViewGroup.MarginLayoutParams) ln_talk_tutorial_layout_vertical_top.getLayoutParams();
				// The arrow block sits left of the ring. Its right edge is 10 plus padding_20 past
				// the ring's left edge, and it is vertically centred on the icon. For example, an
				// icon at x 900 with width and height 60, a block width of 300 and padding 20 give
				// 900 + 30 - 30 - 10 - 300 - 20 = 570.
				mmScrollView_talk_description_PortraitParams_Top.setMargins(locationMicIcon[0] + targetIcon.getWidth() / 2 - targetIcon.getHeight() / 2 - 10 - mScrollView_talk_description_PortraitWidth_Top - (int) this.getResources().getDimension(R.dimen.hdcameras_padding_20),
						locationMicIcon[1] + targetIcon.getHeight() / 2 - mScrollView_talk_description_PortraitHeight_Top / 2, 0, 0);
				ln_talk_tutorial_layout_vertical_top.setLayoutParams(mmScrollView_talk_description_PortraitParams_Top);
				// The ring radius is half the icon height plus 10 px. This offset is in raw
				// pixels, not a dimension resource, so it does not scale with density.
				this.circleTutorial.setRadius(targetIcon.getHeight() / 2 + 10,
						targetIcon.getHeight() / 2 + 10);
				this.circleTutorial.setCoordinates(locationMicIcon[0] + targetIcon.getWidth() / 2,
						locationMicIcon[1] + targetIcon.getHeight() / 2);
			} else {
				final LinearLayout ln_talk_tutorial_layout_vertical = (LinearLayout) this.talkTutorialView.findViewById(R.id.ln_talk_tutorial_layout_vertical);
				final RelativeLayout mHdcamerasTutorialPetTalkContent = (RelativeLayout) this.talkTutorialView.findViewById(R.id.hdcameras_tutorial_voice_layout);
				final ViewGroup.MarginLayoutParams lvMmContent = (ViewGroup.MarginLayoutParams) mHdcamerasTutorialPetTalkContent.getLayoutParams();
				final ImageView mHdcamerasDownArrow = (ImageView) this.talkTutorialView.findViewById(R.id.hdcameras_arrow_down);
				final ViewGroup.MarginLayoutParams mmScrollView_talk_description_PortraitParams = (ViewGroup.MarginLayoutParams) ln_talk_tutorial_layout_vertical.getLayoutParams();

				if (!hdcamerasHomeActivity.isLandscape()) {
					mHdcamerasDownArrow.setImageResource(R.drawable.img_arrow_down);
					ln_talk_tutorial_layout_vertical.setGravity(Gravity.LEFT);
					this.circleTutorial.setRadius(targetIcon.getHeight() / 2 + 10, targetIcon.getHeight() / 2 + 10);
					// The bottom margin keeps the description block above the icon. The gap is the
					// icon height plus 5 plus padding_20.
					lvMmContent.setMargins(locationMicIcon[0], 0, 0, targetIcon.getHeight() + 5 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_padding_20));

					mmScrollView_talk_description_PortraitParams.setMargins((int) this.getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) this.getResources().getDimension(R.dimen.hdcameras_size_margin_50), (int) this.getResources().getDimension(R.dimen.hdcameras_size_margin_40), (int) this.getResources().getDimension(R.dimen.hdcameras_size_margin_40));
				} else {
					CameraLogger.logTrace("mHdcamerasTopFragment.getWidthNavigationBarByScreenSize(activity) = " + this.cameraController.getSoftKeyWidth(activity));
					CameraLogger.logTrace("rootView location x " + this.getVideoRootX(activity));
					// In landscape the x position is made relative to the video root, matching the
					// pan/tilt overlay.
					locationMicIcon[0] = locationMicIcon[0] - this.getVideoRootX(activity);
					ln_talk_tutorial_layout_vertical.setGravity(Gravity.CENTER);
					mmScrollView_talk_description_PortraitParams.setMargins((int) this.getResources().getDimension(R.dimen.hdcameras_padding_80), (int) this.getResources().getDimension(R.dimen.hdcameras_padding_20), (int) this.getResources().getDimension(R.dimen.hdcameras_padding_80), (int) this.getResources().getDimension(R.dimen.hdcameras_padding_20));
					mHdcamerasDownArrow.setImageResource(R.drawable.img_arrow_s);
					// In landscape the ring is 20 px beyond the icon instead of 10, and the
					// content sits icon height plus 20 plus margin_30 above it.
					this.circleTutorial.setRadius(targetIcon.getHeight() / 2 + 20, targetIcon.getHeight() / 2 + 20);
					lvMmContent.setMargins(locationMicIcon[0], 0, 0, targetIcon.getHeight() + 20 + (int) this.getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_30));

				}

				this.circleTutorial.setCoordinates(locationMicIcon[0] + targetIcon.getWidth() / 2,
						locationMicIcon[1] + targetIcon.getHeight() / 2);
				this.circleTutorial.invalidate();
				// Margin objects are edited in place above. They only take effect once they are
				// reassigned here.
				mHdcamerasTutorialPetTalkContent.setLayoutParams(lvMmContent);
				ln_talk_tutorial_layout_vertical.setLayoutParams(mmScrollView_talk_description_PortraitParams);
			}
			this.hideVoiceTutorial();
		}
	}
    private LinearLayout talkTopLayout;
    private TextView autoTrackLabel;
    private TextView recLabelTop;
    private ImageView panIconA;
    private ImageView landscapeRecIcon;
    private LinearLayout panelSecondary;
    private RelativeLayout bottomLayout3;
    private FrameLayout openFrameB;
    private ImageView closeIconImage;
    private LinearLayout btmBarLayout;
    private RelativeLayout actionLogLayout;
    private TouchHandler touchHandler;
    private int recordMode = 0;

    public void hideVoiceTutorial() {
        CameraLogger.logTrace("Petcamera requestHideVoiceTutorial");
        if (cameraController == null) {
            return;
        }

        Activity activity = cameraController.getActivity();
        if (activity == null)
            return;

        if (activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout) != null) {
            activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout).setVisibility(VISIBLE);
        }
    }

    /**
     * The tutorial layout is removed from its parent rather than hidden, so isShowingTutorial
     * returns false afterwards. The toolbar is hidden only when a tutorial was actually present.
     */
    public void clearVoiceTutorial() {
        CameraLogger.logTrace("Petcamera requestClearVoiceTutorial");
        if (cameraController == null) {
            return;
        }

        Activity activity = cameraController.getActivity();
        if (activity == null)
            return;

        if (activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout) != null) {
            ((ViewGroup) activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout).getParent()).removeView(activity.findViewById(com.zennolor.jp.apcpbdhdcam.R.id.hdcameras_tutorial_layout));
            // The layout is restored only for the second tutorial.
            if (isShowingTutorial()) {
                restoreAfterTutorial();
            }
            cameraController.hideToolbar();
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

    public boolean hasPresetListLayout() {
        return cameraController.getActivity().findViewById(com.zennolor.jp.apcpbdhdcam.R.id.petcam_preset_list_layout) != null;
    }

    public void showSecondaryPanel() {
        bottomBar.setVisibility(GONE);
        panelSecondary.setVisibility(VISIBLE);
    }

    public void showPrimaryPanel() {
        bottomBar.setVisibility(VISIBLE);
        panelSecondary.setVisibility(GONE);
    }

    /**
     * This does nothing while playing. Only camera index 0 also hides the centre icon and video
     * text.
     */
    public void handleCloseButton() {
        CameraLogger.logTrace("Petcamera handleOperationCloseButon()");
        if (cameraController.isStreaming()) {
            return;
        }
        btmBarLayout.setVisibility(GONE);
        liveFrame.setVisibility(GONE);
        openFrameB.setVisibility(GONE);
        closeFrame.setVisibility(VISIBLE);
        if (cameraController.cameraIndex == 0) {
            centerIcon.setVisibility(View.GONE);
            btmVideoText.setVisibility(View.GONE);
        }
        handleVisibilitySeekbarPortrait(GONE);
        presetNameText.setVisibility(VISIBLE);
    }

    /**
     * This does nothing while playing. The mic icon is refreshed only when it is enabled, so a
     * disabled icon keeps its current image.
     */
    public void handleOpenButton() {
        CameraLogger.logTrace("Petcamera handleOperationOpenButon()");
        if (cameraController.isStreaming()) {
            return;
        }
        btmBarLayout.setVisibility(VISIBLE);
        liveFrame.setVisibility(VISIBLE);
        openFrameB.setVisibility(VISIBLE);
        closeFrame.setVisibility(GONE);
        handleVisibilitySeekbarPortrait(VISIBLE);
        setDisplayIconEolia(isEoliaMode);
        presetNameText.setVisibility(GONE);
        TalkState talkState = getTalkState();
        if (micIcon.isEnabled()) {
            if (talkState == TalkState.CALL_MUTUAL_TALK) {
                micIcon.setImageResource(R.drawable.talk_2way_white_act);
            } else {
                micIcon.setImageResource(R.drawable.ic_mic_grey);
            }
        }
        liveStartFrame.setVisibility(GONE);
        enableDisablePanTilt();
        // With a fixed toolbar the bottom bar stays hidden. Otherwise the portrait bar is
        // re-anchored above the portrait bottom bar, and the value 0 clears any earlier
        // ALIGN_PARENT_BOTTOM rule.
        if (!fixedToolbar) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, R.id.ln_bar_bottom_portrait);
            bottomPortraitBar.setLayoutParams(params);
            buttonBottom.setVisibility(GONE);
            openIcon.setVisibility(VISIBLE);
            // The enable button stays disabled for camera index 1.
            if (cameraController.cameraIndex == 1) {
                enableButton.setEnabled(false);
            }
            btmBarLayout.setVisibility(VISIBLE);
        } else {
            btmBarLayout.setVisibility(GONE);
        }
    }

    public boolean isPanelHidden() {
        return fixedToolbar;
    }

    public void enableDisablePanTilt() {
        CameraLogger.logTrace("Petcamera enableDisablePanTilt");
        Activity mainActivity = cameraController.getActivity();
        HdcamerasHomeActivity homeActivity = null;
        boolean isLandScapeMode = false;
        // Orientation is read only from HdcamerasHomeActivity. Any other or missing activity is
        // treated as portrait.
        if (mainActivity != null && mainActivity instanceof HdcamerasHomeActivity) {
            homeActivity = (HdcamerasHomeActivity) mainActivity;
            isLandScapeMode = homeActivity.isLandscape();
        }
        // Pan/tilt is enabled only when this is not camera index 1, the secondary surface is
        // ready, no camera was auto-opened, and the view is live. Otherwise control falls through
        // to the disabling branch below.
        if (cameraController.cameraIndex != 1 && secondaryStream.isSurfaceReady() && (!isShowActionLogDetectArea() || cameraController.cameraIndex != 1) && !cameraController.hasAutoOpenedCamera && !cameraController.isNotLive()) {
            if (isLandScapeMode) {
                horizontalPanSeekBarSub.setEnableForCircle(true);
                landscapeVerticalSeek.setEnableForCircle(true);
                setEnableBottomLandscape(true);
            } else {
                horizontalPanSeekBar.setEnableForCircle(true);
                portraitVerticalSeek.setEnableForCircle(true);
                setEnableBottomPortrait(true);
            }
            checkActivityCountSet();
            return;
        }
        if (isLandScapeMode) {
            horizontalPanSeekBarSub.setEnableForCircle(false);
            landscapeVerticalSeek.setEnableForCircle(false);
            buttonTop.setVisibility(GONE);
            setEnableBottomLandscape(false);
            if (secondaryStream.isSurfaceReady() && !cameraController.hasAutoOpenedCamera && !cameraController.isNotLive()) {
                landscapeIconA.setEnabled(true);
                landscapeIconB.setEnabled(true);
                leftIcon.setEnabled(true);
                controlIconLeft.setEnabled(true);
            }
        } else {
            horizontalPanSeekBar.setEnableForCircle(false);
            portraitVerticalSeek.setEnableForCircle(false);
            setEnableBottomPortrait(false);
            if (secondaryStream.isSurfaceReady() && !cameraController.hasAutoOpenedCamera && !cameraController.isNotLive()) {
                portraitIconA.setEnabled(true);
                portraitIconB.setEnabled(true);
                leftIcon.setEnabled(true);
                controlIconLeft.setEnabled(true);
            }
        }
        // Only the disabling path clears the auto-open flag. The next call can then enable the
        // controls. The enabling path returns early, and it can only be reached with the flag
        // already false.
        cameraController.hasAutoOpenedCamera = false;
    }

    /**
     * isFirstNotify is cleared before the listeners are reattached, so the next seek bar
     * notification is treated as the first one.
     */
    public void resetPanTiltSeekbars() {
        isFirstNotify = false;
        horizontalPanSeekBar.attachChangeListener();
        portraitVerticalSeek.attachChangeListener();
        horizontalPanSeekBarSub.attachChangeListener();
        landscapeVerticalSeek.attachChangeListener();
    }

    /**
     * A preset list layout that exists but is GONE or INVISIBLE counts as not showing.
     */
    public boolean isShowingPresetList() {
        CameraLogger.logTrace("Petcamera isShowingPresetList");
        View v = cameraController.getActivity().findViewById(com.zennolor.jp.apcpbdhdcam.R.id.petcam_preset_list_layout);
        return v != null && v.getVisibility() == VISIBLE;
    }

    public void hideSecondDialog() {
        if (presetDialog != null) {
            presetDialog.dismiss();
        }
    }

    public boolean isAllowScroll() {
        return allowScroll;
    }

    public boolean isFlinging() {
        return flinging;
    }

    /**
     * This only ever clears the flag. A false value stays false.
     */
    public void toggleSelectionFlag() {
        if (isDisplayed)
            isDisplayed = !isDisplayed;
    }

    /**
     * This acts only while a name is shown. An empty name leaves the label untouched. If the
     * stored preset at presetIndex is no longer set, the name, the local index and the persisted
     * index are all cleared together.
     */
    public void updatePresetLabel() {
        if (!presetName.isEmpty()) {
            if (presetIndex != -1) {
                // presetIndex is used directly as an array index into the base camera's list. It
                // must be a valid slot whenever it is not -1.
                DetectionArea _area = cameraSettings.getTopCameraList(cameraSettings.getBaseViannaId())[presetIndex];
                CameraLogger.logTrace("Petcameara preset = " + presetIndex +  " isSet = " + _area.readIsSet());
                presetName = truncateName(_area.readName());
                if (!_area.readIsSet()) {
                    presetName = "";
                    presetIndex = -1;
                    cameraSettings.setPresetIndex(-1);
                }
            } else {
                presetName = "";
                presetIndex = -1;
            }
            presetNameText.setText(presetName);
        }
    }

    /**
     * Only enabled presets are written. A JSON failure is logged and drops just that entry. An
     * empty or fully disabled list yields an empty array.
     */
    public JSONArray buildPresetJsonArray(ArrayList<DetectionArea> presetList) {
        JSONArray presetJson = new JSONArray();
        for (DetectionArea presetArea : presetList) {
            if (presetArea.isEnabled()) {
                try {
                    JSONObject presetObj = new JSONObject();
                    presetObj.put("positionKind", 1);
                    presetObj.put("registKind", 0);
                    presetObj.put("positionNo", presetArea.readPositionNo());
                    presetObj.put("name", presetArea.readName());
                    presetJson.put(presetObj);
                } catch (JSONException e) {
                    CameraLogger.logErrorTrace(e.getMessage());
                }
            }
        }
        return presetJson;
    }

    public void showErrorMessage(int textResourceId) {
        showErrorMessageWithGravity(textResourceId, null, false);
    }

    public void sendPresetCommand(int position, int action, int label, String name, int registKind, JSONArray positions) {
        cameraController.sendPositionRegist(position, action, label, name, registKind, positions);
    }

    /**
     * A null gravity centres the text on both axes. useMiniText shrinks the whole message to 60%
     * of its size.
     */
    public void showErrorMessageWithGravity(int textId, Integer gravity, boolean useMiniText) {
        CameraLogger.logTrace("Petcamera dispErrorMes");
        if (gravity == null) {
            errorText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } else {
            errorText.setGravity(gravity);
        }
        SpannableStringBuilder word = new SpannableStringBuilder();
        final Activity activity = cameraController.getActivity();
        // The text is added only while the fragment is attached and has an activity. Otherwise the
        // label is left empty.
        if (cameraController.isAdded() && activity != null)
            word.append(cameraController.getResources().getString(textId));

        if (useMiniText) {
            word.setSpan(new RelativeSizeSpan(0.6f), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
        }
        errorText.setText(word);
        connectingSubLayout.setVisibility(View.GONE);
        connectingTopLoading.setVisibility(View.GONE);
        // The error view is always shown, but the message text is hidden while disconnected.
        if (!connected) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
        }
        connectionIcon.setVisibility(VISIBLE);
        connectingLayout.setVisibility(VISIBLE);
        loadingView.setVisibility(View.GONE);
        cameraIcon.setVisibility(VISIBLE);
        errorContainer.setVisibility(VISIBLE);
        setEnalbleForButtonLiveViewTop013(false);
        closeIconImage.setVisibility(View.GONE);
        actionLogLayout.setVisibility(View.GONE);
        handleVisibilitySeekbarPortrait(GONE);
        liveFrame.setVisibility(GONE);
        closeFrame.setVisibility(GONE);
        statusLayout.setVisibility(INVISIBLE);
        bottomLayout3.setVisibility(GONE);
        openFrameB.setVisibility(View.GONE);
        // If playback started while the live-start frame was up, the content frame is brought back
        // in its place.
        if (cameraController.isStreaming() && liveStartFrame.getVisibility() == VISIBLE) {
            contentFrame.setVisibility(VISIBLE);
            liveStartFrame.setVisibility(GONE);
        }
        connectionIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
        cameraIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
        // This must run after the live-start frame visibility changes above, because the talk
        // bar's anchor depends on it.
        updateBottomLayoutRule();
    }

    /**
     * While recording, the rec icon replaces the lullaby panel. Otherwise the rec icon becomes
     * INVISIBLE, so it keeps its space, and the lullaby panel takes the given visibility. It is
     * indented only while playing.
     */
    public void setRecIconVisibility2(int visibility, boolean isRec) {
        CameraLogger.logTrace("Petcamera setRecIconVisibility");
        if (isRec) {
            recIconLayout.setVisibility(visibility);
            lullabyPanel.setVisibility(GONE);
        } else {
            if (cameraController.isStreaming()) {
                Resources resources = cameraController.getActivity().getResources();
                int paddingLeft = (int) resources.getDimension(com.zennolor.jp.apcpbdhdcam.R.dimen.hdcameras_padding_10);
                lullabyPanel.setPadding(paddingLeft, 0, 0, 0);
            } else {
                lullabyPanel.setPadding(0, 0, 0, 0);
            }
            recIconLayout.setVisibility(INVISIBLE);
            lullabyPanel.setVisibility(visibility);
        }
    }

    public void startRecordingTimer(long startTime) {
        CameraLogger.logTrace("recording new recording at: " + startTime);
        // In record mode 4 the labels show a fixed REC text and no timer is started.
        if (recordMode == 4) {
            recLabelTop.setText(R.string.hdcameras_rec);
            recLabel.setText(R.string.hdcameras_rec);
            return;
        }
        // Any running timer is cancelled first, so only one timer writes to the two REC labels.
        cancelTimeout();
        recordingTimer = new ElapsedTimer(Long.MAX_VALUE, 1000L);
        recordingTimer.setElapsed(startTime);
        recordingTimer.setPrimaryLabel(recLabel);
        recordingTimer.setSecondaryLabel(recLabelTop);
        recordingTimer.start();
    }

    /**
     * Every autotrack button's drawable and text colour follow the settings flag.
     */
    public void setResourceImageAutoTrack() {
        CameraLogger.logTrace("Petcamera setResourceImageAutoTrack");
        setAutoTrackFlag(cameraSettings.hasAutotrack());
        if (!cameraSettings.hasAutotrack()) {
            autoTrackButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_off), null, null);
            autoTrackButton.setTextColor(getResources().getColor(R.color.hdcameras_color_auto_track_off));

            autoTrackButtonHori.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_off_hori), null, null);
            autoTrackButtonHori.setTextColor(getResources().getColor(R.color.hdcameras_color_auto_track_off_hori));

            autoTrackButtonTop.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_off_top013), null, null);
            autoTrackButtonTop.setTextColor(getResources().getColor(R.color.hdcameras_color_auto_track_off));
            panIconA.setImageResource(R.drawable.hdcameras_selector_icon_pan_2);
            landscapeRecIcon.setImageResource(R.drawable.hdcameras_selector_icon_pan_2);
        } else {

            // The pan icons switch to the auto image only while the panel is shown. With the panel
            // hidden they keep their previous image.
            if (!isPanelHidden()) {
                autoTrackLabel.setVisibility(View.GONE);
                landscapeRecIcon.setImageResource(R.drawable.selector_icon_pan_auto);
                panIconA.setImageResource(R.drawable.selector_icon_pan_auto);
            }
            autoTrackButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_on), null, null);
            autoTrackButton.setTextColor(getResources().getColorStateList(R.color.hdcameras_color_text_auto_track));

            autoTrackButtonHori.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_autotrack_on_hori), null, null);
            autoTrackButtonHori.setTextColor(getResources().getColorStateList(R.drawable.hdcameras_selector_auto_track_color_hori));

            autoTrackButtonTop.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.petcameras_selector_bt_auto_track_on_top013), null, null);
            autoTrackButtonTop.setTextColor(getResources().getColorStateList(R.color.hdcameras_color_text_auto_track));
        }
    }

    /**
     * Default images are set first and then replaced for mutual talk, so every other talk state
     * gets the defaults.
     */
    public void setImageNoAct() {
        CameraLogger.logTrace("Petcamera setImageNoAct");
        talkMicTop.setImageResource(R.drawable.hdcameras_selector_bt_voice_in_top_2);
        micIcon.setImageResource(R.drawable.ic_mic_grey);
        controlIconE.setImageResource(R.drawable.ic_mic_white);

        if (getTalkState() == TalkState.CALL_MUTUAL_TALK) {
            talkMicTop.setImageResource(R.drawable.hdcameras_selector_bt_voice_mutual_in_top);
            micIcon.setImageResource(R.drawable.talk_2way_white_act);
            controlIconE.setImageResource(R.drawable.talk_2way_yoko_act);
        }
    }

    /**
     * Resetting applies the inverse of the current scale to the stream, centred on panX/panY. For
     * example, a scale of 2.0 gives a ratio of 0.5. Nothing happens when there is no stream or
     * view, or when the scale is already 1.0.
     */
    public void resetRatioVideo() {
        if (secondaryStream != null && subView != null && subView.getScale() != 1.0F) {
            CameraLogger.logTrace("resetRatioVideo");
            PanTiltController panTiltController = subView;
            float zoomScale = 1.0F / subView.getScale();
            secondaryStream.setVideoRatio(panX, panY, zoomScale);
            subView.resetScale();
        }
    }

    /**
     * This resets only the view's scale. Unlike resetRatioVideo, the stream ratio is left as it
     * is.
     */
    public void refreshZoomRatio() {
        if (subView != null)
            subView.resetScale();
    }

    /**
     * Puts the given preset positions into the shown preset list; with hasOffsetIndex the first
     * entry is dropped, as when the list is built.
     */
    public void setPresetInfo(DetectionArea[] presets, boolean hasOffsetIndex) {
        presetList.clear();
        if (presets != null) {
            Collections.addAll(presetList, presets);
        }
        if (hasOffsetIndex && !presetList.isEmpty()) {
            presetList.remove(0);
        }
        notifyPresetListChanged();
    }

    public void notifyPresetListChanged() {
        if (presetAdapter != null) {
            presetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The talk bar sits below the pet video layout when the live-start frame is GONE, and below
     * the shutter layout otherwise. Call this after every change to that frame's visibility.
     */
    public void updateBottomLayoutRule() {
        RelativeLayout.LayoutParams btmLayoutParam = (RelativeLayout.LayoutParams) talkTopLayout.getLayoutParams();
        int layoutId = liveStartFrame.getVisibility() == GONE ? R.id.hdcameras_main_video_layout_pet : R.id.hdcameras_main_video_layout_shutter;
        btmLayoutParam.addRule(RelativeLayout.BELOW, layoutId);
        talkTopLayout.setLayoutParams(btmLayoutParam);
    }
    private ImageView recordTypeIcon;
    private ImageView landscapeSnapIcon;
    private ImageView horizontalPortraitBg;
    private FrameLayout shutterFrame;
    private ImageView recStartIcon;
    private ImageView stopIconTop;
    private ImageView callTypeIcon;
    private ImageView tiltIcon;
    private HorizontalScrollView bottomScrollView;
    private RelativeLayout autoTrackStatusLayoutH;
    private RelativeLayout presetLayout2;
    private ImageView recStopIcon;
    private TextView temperatureTextV;
    private ImageView bitrateIconA;
    private ImageView bitrateIconB;
    private ImageView accessIconImage;
    private ImageView recordTypeIconH;
    private FrameLayout bottomGrayFrame;
    private RelativeLayout talkLayoutC;
    private TextView privacyModeGlobalText;
    private TextView privacyModeJapanText;
    private TextView privacyModeJapanPetText;
    private TextView privacyModeGlobalFloorText;
    private TextView toolBarTitle;
    private ImageView muteIcon2;
    private ImageView recTopIcon;
    private ImageView recordIconTop;
    private ImageView windowRecStartIcon;
    private ImageView recStopIconTop;
    private ImageView rectangleButtonLeft;
    private ImageView typeRecordIcon;
    protected boolean processing;
    public ImageView recordingTimeIcon;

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
                if (!PETCameraView.this.cameraController.isStreaming()) {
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
    private ImageView tutorialIcon;
    private LinearLayout deleteLayoutH;
    private Button cancelButton;
    private ImageView deleteIcon;
    private Button deleteButton2;
    private Button cancelButtonH;
    private ImageView deleteIconH;
    private TextView explanatoryTextH;
    private TextView presetTitleTextH;
    public ImageView thumbnailIcon;
    private boolean isTouching = false;
    private boolean isBarVisible = false;
    private boolean isTutorialShown = false;
    public boolean isZoomed = false;
    private DetectionArea pendingCamera = null;

    public void clearClickListener(View v) {
        v.setOnClickListener(null);
    }


    /**
     * Capture goes to the live view panel while playing, otherwise to the secondary stream.
     */
    public void setCaptureListener(AndroidVideoView.OnCaptureListener captureListener) {
        VideoViewHolder holder = cameraController.isStreaming() ? liveViewPanel
                : secondaryStream;
        holder.requestCapture(captureListener);
    }

    /**
     * Acts only for device kind three. With no info, it shows the light status of the first media
     * of the base id. With info, it redraws only when the stored status differs from lightStatus.
     */
    public void updateLightStatus(CameraInfo info, int lightStatus) {

        if (!cameraSettings.isDeviceKindThree()) {
            return;
        }

        if (info == null) {
            CameraInfo tmp = cameraSettings.getFirstMedia(cameraSettings.getBaseViannaId());
            if (tmp != null) {
                int status = tmp.getLightStatus();
                // The status is used both as an index into hdcameras_icon_light_array and as seek
                // bar progress, so it must lie within that array.
                landscapeLightingSeek.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                lightingSeekBarTop.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                lightingSeekBar.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                landscapeLightingSeek.setCustomProgress(status);
                lightingSeekBarTop.setCustomProgress(status);
                lightingSeekBar.setCustomProgress(status);
            }
            return;
        } else {
            int status = info.getLightStatus();
            // Equal values leave all three seek bars untouched.
            if (lightStatus != status) {
                cameraController.retryCount = status;
                CameraLogger.logTrace("updateLightStatusDisp is " + status);
                landscapeLightingSeek.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                lightingSeekBarTop.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                lightingSeekBar.setCustomProgressIcon(MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array).getDrawable(status));
                landscapeLightingSeek.setCustomProgress(status);
                lightingSeekBarTop.setCustomProgress(status);
                lightingSeekBar.setCustomProgress(status);
                return;
            }
            return;
        }
    }


    /**
     * The status layout is made INVISIBLE so it keeps its space, while the preset frame is GONE
     * and frees its space.
     */
    public void showBarLandscape(HdcamerasHomeActivity a) {
        CameraLogger.logTrace("Petcamera showBarLandscape");
        cameraController.setBarLandscape(a);
        statusLayout.setVisibility(View.INVISIBLE);

        presetFrame.setVisibility(View.GONE);

    }


    @Override
    public void onPresetClick(HdcamerasHomeActivity activity, DetectionArea cr) {
        currentCamera = cr;
        presetName = truncateName(cr.name);
        presetNameText.setText(presetName);
        // Position numbers are one-based, so position 1 gives presetIndex 0.
        presetIndex = cr.getPositionNo() - 1;
        requestClearPresetList(false);
        cameraController.sendPositionMove(30326, 3, currentCamera.readPositionNo());
        // The stored selection is cleared to -1 unless it is the preset just clicked.
        if (cameraSettings.getSelectedIndex() != cr.getPositionNo()) {
            cameraSettings.resetSelectedIndex(-1);
        }
        resetPanTiltSeekbars();
    }

    /**
     * Only NO_CONNECTION and CONNECTED change the connected flag. CONNECTING leaves it as it was.
     */
    public void onConnectionStateChanged(
            HdcamerasBaseFragment.ConnectionState type) {
        CameraLogger.logTrace("notifyConnecting. type is "+type);
        CameraLogger.logTrace("Petcamera notifyConnecting: " + type);
        switch (type) {
            case NO_CONNECTION:
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                connected = false;
                setVideoTextVisibility(View.GONE);
                setLiveStartBtnVisibility(View.GONE);
                setRecIconVisibility(View.INVISIBLE);
                setRequestedOrientationNone(R.string.hdcameras_no_connection);
                // Losing the connection always forces portrait orientation.
                cameraController.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (cameraController.isStreaming()) {
                    // While recording, the viewport is reset to the full 0 to 100 range. The sub
                    // video view and its holder are then hidden and shown again, each notified of
                    // both changes.
                    NetworkController.getInstance().setViewport(1, 0.0F, 0.0F, 100.0F, 100.0F, false);
                    subVideoView.setVisibility(View.GONE);
                    secondaryStream.notifyVisibility(View.GONE);
                    subVideoView.setVisibility(View.VISIBLE);
                    secondaryStream.notifyVisibility(View.VISIBLE);
                }

                return;
            case CONNECTING:
                resetLiveView();
                setVideoTextVisibility(View.GONE);
                setLiveStartBtnVisibility(View.GONE);
                setRecIconVisibility(View.INVISIBLE);
                statusLayout.setVisibility(View.INVISIBLE);
                connectionIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                cameraIcon.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                // Live view top buttons stay disabled while connecting.
                setEnalbleForButtonLiveViewTop013(false);
                updateBottomLayoutRule();
                return;
            case CONNECTED:
                connected = true;
                resetLiveView();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onPresetEdit(DetectionArea cr) {
        if (cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindSeven()) {
            cameraController.setCameraIndex(4);
            pendingCamera = cr;
            cameraController.handleRequestResult(30331);
        } else {
            currentCamera = cr;
            cameraController.sendPositionMove(30326, 3, currentCamera.readPositionNo());
            requestClearPresetList(false);
            showPresetNameDialog(cr, false);
        }
    }

    /**
     * Each call inflates a new preset list layout and adds it to the activity. Nothing happens
     * without a home activity or while not recording.
     */
    public void showPresetList(ViewMode modeNormal) {
        CameraLogger.logTrace("Petcamera requestShowPresetList : " + modeNormal);
        // Every rebuild unlocks the presets.
        isPresetLocked = false;
        ArrayList<DetectionArea> tempPresetList = new ArrayList<>();
        viewMode = modeNormal;
        requestClearPresetList(false);
        HdcamerasHomeActivity homeActivity = null;
        Activity activity = cameraController.getActivity();
        if (activity != null && activity instanceof HdcamerasHomeActivity) {
            homeActivity = (HdcamerasHomeActivity) activity;
        }
        if (homeActivity == null) {
            return;
        }

        if (!cameraController.isStreaming()) {
            return;
        }
        View view = View.inflate(cameraController.getActivity(), R.layout.petcam_preset_list,
                (RelativeLayout) findViewById(R.id.drawer_layout));
        cameraController.getActivity().addContentView(view, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        deleteLayout = (LinearLayout) view.findViewById(R.id.btn_delete_layout);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteIcon = (ImageView) view.findViewById(R.id.img_delete);
        deleteIcon.setOnClickListener(this);

        deleteLayoutH = (LinearLayout) view.findViewById(R.id.btn_delete_layout_h);
        deleteButton2 = (Button) view.findViewById(R.id.btn_delete_h);
        cancelButtonH = (Button) view.findViewById(R.id.btn_cancel_h);
        cancelButtonH.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);

        explanatoryText = (TextView) view.findViewById(R.id.tv_explanatory_preset_item);
        explanatoryTextH = (TextView) view.findViewById(R.id.tv_explanatory_preset_item_h);
        presetTitleText = (TextView) view.findViewById(R.id.txt_preset_title);
        presetTitleTextH = (TextView) view.findViewById(R.id.txt_preset_title_h);

        deleteIconH = (ImageView) view.findViewById(R.id.img_delete_h);
        deleteIconH.setOnClickListener(this);
        FrameLayout fl_presets_layout = (FrameLayout) view.findViewById(R.id.petcam_preset_list_layout);
        fl_presets_layout.setOnClickListener(this);
        if (!cameraController.isStreaming()) {
            fl_presets_layout.setVisibility(View.GONE);
        } else {
            FrameLayout presetListLayout = (FrameLayout) view.findViewById(R.id.fl_preset_list_layout);
            presetListLayout.setOnClickListener(this);
            RecyclerView mPresetListView = (RecyclerView) view.findViewById(R.id.rv_preset_list);
            mPresetListView.setHasFixedSize(true);
            LinearLayoutManager llmPresetListView = new LinearLayoutManager(homeActivity);
            mPresetListView.setLayoutManager(llmPresetListView);

            FrameLayout presetListLayoutH = (FrameLayout) view.findViewById(R.id.fl_preset_list_layout_h);
            presetListLayoutH.setOnClickListener(this);
            RecyclerView mPresetListView_H = (RecyclerView) view.findViewById(R.id.rv_preset_list_h);
            LinearLayoutManager llmPresetListView_H = new LinearLayoutManager(homeActivity);
            llmPresetListView_H.setOrientation(LinearLayoutManager.HORIZONTAL);
            mPresetListView_H.setHasFixedSize(true);
            mPresetListView_H.setLayoutManager(llmPresetListView_H);

            int resourceID = R.string.hdcameras_preset_list_title;
            if (cameraSettings.isDeviceKindSix()) {
                resourceID = R.string.hdcameras_preset_list_title_2;
            }
            presetTitleText.setText(resourceID);
            presetTitleTextH.setText(resourceID);

            DetectionArea[] tmpPresets = cameraSettings.getTopCameraList(cameraSettings.getBaseViannaId());
            Collections.addAll(tempPresetList, tmpPresets);
            // Drops the entry skipped by hasOffsetIndex before the list is shown or counted.
            if (hasOffsetIndex) {
                tempPresetList.remove(0);
            }
            if (modeNormal != ViewMode.DELETE) {
                presetList = tempPresetList;
            }
            // Delete buttons are enabled only when at least one preset counts as enabled.
            deleteButton.setEnabled(countEnabled(presetList) > 0);
            deleteButton2.setEnabled(countEnabled(presetList) > 0);

            int size = countPresets(presetList);
            if (homeActivity.isLandscape()) {
                presetAdapter = new PresetAdapter(presetList, homeActivity, this, modeNormal, true);
                cameraController.startEraseBarTimer();
                presetListLayoutH.setVisibility(View.VISIBLE);
                presetListLayout.setVisibility(View.GONE);
                // With no presets, the delete icon can't be pressed.
                if (size == 0) {
                    deleteIconH.setEnabled(false);
                    deleteIconH.setClickable(false);
                }
                // Placeholders are added only in VIEW mode, so DELETE mode lists only real
                // entries.
                if (modeNormal == ViewMode.VIEW) {
                    fillEmptyPresets(presetAdapter, presetList);
                    deleteIconH.setVisibility(View.VISIBLE);
                    deleteLayoutH.setVisibility(View.GONE);
                } else {
                    deleteIconH.setVisibility(View.INVISIBLE);
                    deleteLayoutH.setVisibility(View.VISIBLE);
                }
                mPresetListView_H.setAdapter(presetAdapter);
            } else {
                presetAdapter = new PresetAdapter(presetList, homeActivity, this, modeNormal, false);
                presetListLayout.setVisibility(View.VISIBLE);
                presetListLayoutH.setVisibility(View.GONE);
                if (size == 0) {
                    deleteIcon.setEnabled(false);
                    deleteIcon.setClickable(false);
                }
                if (modeNormal == ViewMode.VIEW) {
                    fillEmptyPresets(presetAdapter, presetList);
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.INVISIBLE);
                } else {
                    deleteIcon.setVisibility(View.INVISIBLE);
                    deleteLayout.setVisibility(View.VISIBLE);
                }
                mPresetListView.setAdapter(presetAdapter);
            }

            // When isDisplayed is set, the adapter and layouts are built a second time and the
            // flag is cleared, so this happens once per setting.
            if (isDisplayed) {
                if (homeActivity.isLandscape()) {
                    presetAdapter = new PresetAdapter(presetList, homeActivity, this, modeNormal, true);
                    cameraController.startEraseBarTimer();
                    presetListLayoutH.setVisibility(View.VISIBLE);
                    presetListLayout.setVisibility(View.GONE);
                    if (size == 0) {
                        deleteIconH.setEnabled(false);
                        deleteIconH.setClickable(false);
                    }
                    if (modeNormal == ViewMode.VIEW) {
                        fillEmptyPresets(presetAdapter, presetList);
                        deleteIconH.setVisibility(View.VISIBLE);
                        deleteLayoutH.setVisibility(View.GONE);
                    } else {
                        deleteIconH.setVisibility(View.INVISIBLE);
                        deleteLayoutH.setVisibility(View.VISIBLE);
                    }
                    mPresetListView_H.setAdapter(presetAdapter);
                } else {
                    presetAdapter = new PresetAdapter(presetList, homeActivity, this, modeNormal, false);
                    presetListLayout.setVisibility(View.VISIBLE);
                    presetListLayoutH.setVisibility(View.GONE);
                    if (size == 0) {
                        deleteIcon.setEnabled(false);
                        deleteIcon.setClickable(false);
                    }
                    if (modeNormal == ViewMode.VIEW) {
                        fillEmptyPresets(presetAdapter, presetList);
                        deleteIcon.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.INVISIBLE);
                    } else {
                        deleteIcon.setVisibility(View.INVISIBLE);
                        deleteLayout.setVisibility(View.VISIBLE);
                    }
                    mPresetListView.setAdapter(presetAdapter);
                }
                isDisplayed = false;
            }
            // Posted so that it runs after the current work on this thread. If the lullaby dialog
            // is showing at that point, its list is closed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (null != lullabyDialog && lullabyDialog.getDialog() != null) {
                        CameraLogger.logTrace("Petcamera requestShowPresetList but isShowingLullabySetting");
                        requestClearLullabyList();
                    }
                }
            });
        }
    }

    @Override
    public void onDrag(TouchHandler.DragState state) {
        if (subView == null) {
            return;
        }
        subView.onMove(state);

    }

    /**
     * Any pinch marks the view as zoomed, even one that ends at the starting scale.
     */
    @Override
    public void onPinch(TouchHandler.PinchState state, float someValue) {
        if (subView == null) {
            return;
        }
        CameraLogger.logTrace("ratio:" + someValue);

        subView.onPinch(state, someValue);

        isZoomed = true;

        // Scales strictly between 1 and 8 clear the preset name and index. A scale of exactly 1.0
        // or 8.0 keeps them.
        if (subView.getScale() > 1.0F && subView.getScale() < 8.0F) {
            presetName = "";
            presetNameText.setText(presetName);
            presetIndex = -1;
        }
    }

    /**
     * Taps are ignored during press-to-talk. The raw finger position is stored before conversion,
     * so panX and panY change even when no move is sent.
     */
    @Override
    public void onPoint(TouchHandler.Point2 finger) {
        if (subView == null || getTalkState() == TalkState.CALL_PRESS_TALK) {
            CameraLogger.logTrace("Talk state = " + getTalkState());
            return;
        }
        panX = finger.x;
        panY = finger.y;

        PanTiltController.Point2 coordinate = subView.calculatePointFromEvent(finger);
        // The converted point can be null, and then no move request goes out.
        if (coordinate != null) {
            CameraLogger.logTrace("coordinate x:" + coordinate.x);
            CameraLogger.logTrace("coordinate y:" + coordinate.y);
            cameraController.sendPointMove(30326, 1, coordinate.x, coordinate.y);
        }
    }

    // Pads the list with placeholder presets until the adapter shows four slots (one less with an offset index).
    public void fillEmptyPresets(PresetAdapter mAdapter, ArrayList<DetectionArea> presets) {
        int emptySize = 4 - (hasOffsetIndex ? 1 : 0);
        // The loop ends only if the adapter's item count grows as presets grows, so presets must
        // be the list backing mAdapter.
        while (mAdapter.getItemCount() < emptySize) {
            // Example: without an offset and one real preset, this adds Preset 2, 3 and 4. With an
            // offset the target is 3 slots, so one preset gets Preset 3 and Preset 4.
            int position = mAdapter.getItemCount() + 1;
            int pos = position + (hasOffsetIndex ? 1 : 0);
            DetectionArea da = new DetectionArea(pos, false, "Preset " + pos, 0L);
            presets.add(da);
        }
    }
    private boolean firstResume = true;
    private boolean recIconHidden = false;
    private TextView cameraNameText;
    private ImageView recIconView;
    private ImageView landscapeSliderIcon;
    private LinearLayout topToolbarLayout;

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
        cameraController.getPresetPanel().setHomeIconVisibility(View.INVISIBLE);
        cameraController.getPresetPanel().setSettingsVisibility(View.INVISIBLE);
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
                            homeActivity.showGuidance(new ActionLogGuidanceDialog(ActionLogGuidanceDialog.GuidanceId.PET018_ACTION_LOG_GUIDANCE_FOCUS));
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
                            homeActivity.showGuidance(new ActionLogGuidanceDialog(ActionLogGuidanceDialog.GuidanceId.PET018_ACTION_LOG_GUIDANCE_FOCUS));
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
        if (cameraController.isStreaming()) {
            return;
        }
        presetNameText.setVisibility(View.GONE);
        cameraController.refreshView();
        cameraController.getPresetPanel().setHomeIconVisibility(View.VISIBLE);
        cameraController.getPresetPanel().setSettingsVisibility(View.VISIBLE);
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
        if (homeActivity != null && homeActivity.getLockState() == HdcamerasHomeActivity.DrawerLockState.UNLOCK) {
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
        if (cameraController.getListAdapter() != null && cameraController.getListAdapter().getDialog() != null) {
            CameraLogger.logTrace("isShowingTutorialRectangle = " + cameraController.getListAdapter().getDialog().isShowing());
            return cameraController.getListAdapter().getDialog().isShowing();
        }
        return false;
    }
    private ImageView overlayIcon;
    private View imageSetButtonSub;
    private Button actionButton;




    /**
     * Opens the detection-area editor. Both flags are set before the activity check, so they
     * change even if the method returns early. Landscape uses the "_h" grid and crop views, and
     * portrait uses the others.
     */
    public void showActionLogDetectArea() {
        CameraLogger.logTrace("[PET015] showActionLogDetectArea mImageAreas16x12: " + imageAreas);

        fixedToolbar = false;
        isActionLogDetect = true;
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) cameraController.getActivity();
        if (activity == null) return;

        TextView txtNote = detectAreaView.findViewById(R.id.txt_note);
        detectAreaRecyclerH = detectAreaView.findViewById(R.id.image_area_layout_for_pet_shelf_floor);
        detectAreaRecyclerSub = detectAreaView.findViewById(R.id.image_area_layout_for_pet_shelf_floor_h);
        cropViewH = detectAreaView.findViewById(R.id.view_crop);
        cropViewSub = detectAreaView.findViewById(R.id.view_crop_h);
        LinearLayout bottomBtn = detectAreaView.findViewById(R.id.bottom_button);
        imageSetButton = detectAreaView.findViewById(R.id.hdcam_settings_image_set);
        imageSetButton.setOnClickListener(this);
        imageSetButtonSub = detectAreaView.findViewById(R.id.hdcam_settings_image_set_h);
        imageSetButtonSub.setOnClickListener(this);
        bottomBarLayout = detectAreaView.findViewById(R.id.bottom_bar);
        btnUp = detectAreaView.findViewById(R.id.btn_up);
        btnUp.setOnClickListener(this);
        btnDown = detectAreaView.findViewById(R.id.btn_down);
        btnDown.setOnClickListener(this);

        detectTitleText = detectAreaView.findViewById(R.id.title_detectH);
        detectTitleBottomLayout = detectAreaView.findViewById(R.id.title_detectH_bot);

        // Only an empty list is filled, so a grid already marked is not reset to all false.
        if(imageAreas.size() == 0){
            // 16 x 12 detection grid cells
            for (int i = 0; i < 192; i++) {
                imageAreas.add(false);
            }
        }
        // One adapter serves both grids, so both show the same cell list.
        detectAreaAdapter = new DetectionAreaAdapter(getContext(), R.layout.item_detection_area, imageAreas, true);
        detectAreaRecyclerH.setAdapter(detectAreaAdapter);
        detectAreaRecyclerH.setNestedScrollingEnabled(false);
        detectAreaRecyclerSub.setAdapter(detectAreaAdapter);
        setupRecyclerViews();
        if (activity.isLandscape()) {

            // Moves the bar to the parent's bottom or top. addRule(rule, 0) clears the opposite
            // rule first, because with both rules set the bar would stretch between top and
            // bottom. The arrow button shown points to the other position.
            if (cameraSettings.isPositionBarDetectionAreaDefault()) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBarLayout.setLayoutParams(lp);
                btnUp.setVisibility(View.VISIBLE);
                btnDown.setVisibility(View.GONE);
                detectTitleText.setVisibility(View.VISIBLE);
                detectTitleBottomLayout.setVisibility(View.GONE);


            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBarLayout.setLayoutParams(lp);

                btnUp.setVisibility(View.GONE);
                btnDown.setVisibility(View.VISIBLE);
                detectTitleText.setVisibility(View.GONE);
                detectTitleBottomLayout.setVisibility(View.VISIBLE);

            }

            setTopToolBarVisibility(View.GONE);
            setBtmToolBarVisibility(View.GONE);
            setTopIconVisibility(View.GONE);
            handleVisibilitySeekbarLandscape(View.GONE);
            landscapeFrame.setVisibility(View.GONE);
            btmToolBarFrame.setVisibility(View.GONE);
            btmVideoText.setVisibility(View.GONE);
            txtNote.setVisibility(View.GONE);
            bottomBarRelative.setVisibility(View.GONE);

            bottomBarLayout.setVisibility(View.VISIBLE);
            bottomBtn.setVisibility(View.GONE);

            cropViewH.setVisibility(View.GONE);
            detectAreaRecyclerH.setVisibility(View.GONE);
            cropViewSub.setVisibility(View.VISIBLE);
            detectAreaRecyclerSub.setVisibility(View.VISIBLE);
            CameraLogger.logTrace("[PET015] mImageAreas16x12 Landscape after add: " + imageAreas);

        } else {
            // refreshView runs before the visibility changes below, so those changes are applied
            // last.
            cameraController.refreshView();
            centerIcon.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.GONE);
            detectTitleText.setVisibility(View.GONE);
            detectTitleBottomLayout.setVisibility(View.GONE);
            mainVideoView.setVisibility(View.VISIBLE);
            subVideoView.setVisibility(View.GONE);
            liveViewPanel.notifyVisibility(View.VISIBLE);
            secondaryStream.notifyVisibility(View.GONE);
            setTopIconVisibility(View.GONE);
            handleVisibilitySeekbarPortrait(View.GONE);
            txtNote.setVisibility(View.VISIBLE);
            cropViewH.setVisibility(View.VISIBLE);
            detectAreaRecyclerH.setVisibility(View.VISIBLE);
            cropViewSub.setVisibility(View.GONE);
            detectAreaRecyclerSub.setVisibility(View.GONE);
            bottomBtn.setVisibility(View.VISIBLE);
            liveFrame.setVisibility(View.GONE);
            closeFrame.setVisibility(View.GONE);
            btmBarLayout.setVisibility(View.GONE);
            bottomBarLayout.setVisibility(View.GONE);

            CameraLogger.logTrace("[PET015] mImageAreas16x12 Portrait after add: " + imageAreas);
        }

        setIconCropView();
        bottomLayout.setVisibility(View.GONE);
        setShutterDisplayTop013(cameraController.cameraIndex);
    }
    public boolean isShowActionLogDetectArea() {
        CameraLogger.logTrace("Log develop in isShowActionLogDetectArea() in. mIsShowActionLogDetectArea = " + isActionLogDetect);
        return isActionLogDetect;
    }
    /**
     * Any open preset list is closed first so the two panels never show together. isAdded stops
     * the same fragment instance from being added twice, which the fragment manager rejects.
     */
    public void requestShowLullabySetting(){
        if(hasPresetListLayout()){
            CameraLogger.logTrace("Petcamera requestShowLullabySetting but isShowingPreset");
            requestClearPresetList(false);
        }

        if(lullabyDialog == null){
            lullabyDialog = LullabySettingDialog.getInstance();
        }
        if (lullabyDialog.isAdded()) {
            CameraLogger.logTrace("Fragment already added: mLubabySettingDiaCustomFactory");
            return;
        }

        lullabyDialog.showDialog(lullabyDialog, cameraController.getActivity().getFragmentManager());
    }
    public void requestClearLullabyList() {
        CameraLogger.logTrace("Petcamera requestClearLullabyList");
        if(isShowingLullabyList()){
            lullabyDialog.dismissDialog(lullabyDialog);
        }
    }
    /**
     * False when the dialog was never created or its Dialog does not exist yet.
     */
    public boolean isShowingLullabyList() {
        CameraLogger.logTrace("Petcamera isShowingPresetList");
        if(lullabyDialog != null){
            if( lullabyDialog.getDialog() == null){
                return false;
            }
            boolean res = lullabyDialog.getDialog().isShowing();
            return res;
        }
        return false;
    }
    /**
     * When playing, the name frame sits above the bottom bar; otherwise it aligns to the parent
     * bottom. The opposite rule is cleared each time.
     */
    public void handleDisplayPresetName() {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        HdcamerasTopFragment fragment = cameraController;
        if (fragment.isStreaming()) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.ABOVE, R.id.ln_bottom_top13);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ABOVE, 0);
        }
        presetNameFrame.setLayoutParams(lp);

        // -1 means no preset is selected. The selected index is one-based, so a selection of 3
        // reads topList[2].
        if (cameraSettings.getSelectedIndex() != -1) {

            DetectionArea[] topList = cameraSettings.getTopCameraList(cameraSettings.getBaseDeviceId());
            presetIndex = cameraSettings.getSelectedIndex() - 1;
            DetectionArea cameraData = topList[presetIndex];
            presetName = truncateName(cameraData.readName());
            presetNameText.setText(presetName);
            // Visible only while playing and when cameraIndex is not 1.
            presetNameText.setVisibility(cameraController.isStreaming() ? (cameraController.cameraIndex == 1 ? View.GONE : View.VISIBLE) : View.GONE);
            CameraLogger.logTrace("handleDisplayPresetName position = " + cameraSettings.getSelectedIndex() + ", data = " + cameraData);
        }
    }


    public void showContentToast() {
        Toast.makeText(getContext(), R.string.hdcameras_content_toast016, Toast.LENGTH_SHORT).show();
    }
    public boolean isTalkPending() {
        return hasOffsetIndex;
    }

    /**
     * Without hasOffsetIndex, calling is always enabled. Otherwise it follows the first top camera
     * entry, and only while active and cameraIndex is not 1.
     */
    public void checkActivityCountSet() {
        CameraLogger.logTrace("PetCamera checkActivityCountSet");
        if (!hasOffsetIndex) {
            isCallEnabled = true;
            return;
        }
        if (isActive()) {
            if (cameraController.cameraIndex == 1) return;
            DetectionArea[] topList = cameraSettings.getTopCameraList(cameraSettings.getBaseDeviceId());
            isCallEnabled = topList[0].readIsSet();
            // Both talk icons stay disabled during press-to-talk, even when calling is enabled.
            bottomIcon.setEnabled(getTalkState() != TalkState.CALL_PRESS_TALK && isCallEnabled);
            portraitLockIcon.setEnabled(getTalkState() != TalkState.CALL_PRESS_TALK && isCallEnabled);

        }
    }
    public boolean isDialogShowing() {
        return presetDialog != null && presetDialog.isShowing();
    }

    public void dismissPresetDialog() {
        if (presetDialog != null) presetDialog.dismiss();
    }
    public boolean isPetPresetLocked() {
        return isPresetLocked;
    }
    public void hideLullabyList() {
        if(isShowingLullabyList()){
            lullabyDialog.updateView();
        }
    }



    /**
     * Acts only when talkState is CALL_NON and active is set. active is cleared before
     * stopTalkSession, so a repeated call sends nothing.
     */
    public void stopPressTalk() {
        if (this.talkState != TalkState.CALL_NON) {
            return;
        }
        if (!this.active) {
            return;
        }
        NetworkController.getInstance().sendTalkRequest(2);
        this.active = false;
        stopTalkSession();
    }

    /**
     * Status 0 hides the rec icon and cancels the timeout. Any other status sets the display mode
     * first, so the mode changes even when there is no controller.
     */
    public void showRecView(int status) {
        CameraLogger.logTrace("Petcamera dispRecView");
        if (status == 0) {
            setRecIconVisibility(View.INVISIBLE);
            cancelTimeout();
        } else {
            setDisplayMode(status);
            if (cameraController == null) return;
            // Treated as portrait when the activity is not HdcamerasHomeActivity, including when
            // it is null.
            boolean isLandspace = cameraController.getActivity() instanceof HdcamerasHomeActivity && ((HdcamerasHomeActivity) cameraController.getActivity()).isLandscape();
            setRecIconVisibilityForOrientation(VISIBLE, isLandspace);
        }
    }
    public void bindTalkClick(View view) {
        view.setOnClickListener(cameraController.getFilterClickListener());
    }

    /**
     * Device kinds six and seven keep the preset in pendingCamera and go through the controller
     * request path. Others close the list and ask for a name.
     */
    @Override
    public void onPresetAdd(DetectionArea presetName) {
        CameraLogger.logTrace("Add new presetList");
        if (!cameraSettings.isDeviceKindSix() && !cameraSettings.isDeviceKindSeven()) {
            requestClearPresetList(false);
            showPresetNameDialog(presetName, false);
        } else {
            cameraController.setCameraIndex(5);
            pendingCamera = presetName;
            cameraController.handleRequestResult(30331);
        }
    }

    /**
     * Does nothing when no position info exists for baseId. X drives both horizontal bars and Y
     * both vertical bars.
     */
    public void applyCameraSettings(String baseId) {
        AlertInfo child = cameraSettings.getCameraPosInfo(baseId);
        if (child == null) return;
        horizontalPanSeekBar.animateProgress(child.getPointX());
        portraitVerticalSeek.animateProgress(child.getPointY());
        horizontalPanSeekBarSub.animateProgress(child.getPointX());
        landscapeVerticalSeek.animateProgress(child.getPointY());
        landscapeVerticalSeek.animateProgress(child.getPointY());
    }

    /**
     * The icon updated depends on the layout that is visible: the top talk layout first, then the
     * bottom bar, else the landscape icon. Mutual talk gets the two-way images.
     */
    public void changeBtmPushTalk(boolean isOn) {
        CameraLogger.logTrace("Petcamera changeBtmPushTalk");
        TalkState mTalkState = getTalkState();
        if (isOn) {
            if (talkTopLayout.getVisibility() == View.VISIBLE) {
                if (mTalkState == TalkState.CALL_MUTUAL_TALK) {
                    talkMicTop.setImageResource(R.drawable.hdcameras_selector_bt_voice_mutual_in_top);
                } else {
                    talkMicTop.setImageResource(R.drawable.push_to_talk_act);
                }
            } else {
                if (btmBarLayout.getVisibility() == View.VISIBLE) {
                    if (mTalkState == TalkState.CALL_MUTUAL_TALK) {
                        micIcon.setImageResource(R.drawable.talk_2way_act);
                    } else {
                        micIcon.setImageResource(R.drawable.push_to_talk_act);
                    }
                } else {
                    if (mTalkState == TalkState.CALL_MUTUAL_TALK) {
                        landscapeMicIcon.setImageResource(R.drawable.talk_2way_yoko_act);
                    } else {
                        landscapeMicIcon.setImageResource(R.drawable.push_to_talk_white_act);
                    }
                }
            }
        } else {
            if (talkTopLayout.getVisibility() == View.VISIBLE) {
                talkMicTop.setImageResource(R.drawable.hdcameras_selector_bt_voice_in_top_2);
            } else {
                micIcon.setImageResource(R.drawable.ic_mic_grey);
                landscapeMicIcon.setImageResource(R.drawable.ic_mic_white);
            }
        }
        // Runs last, so camera index 1 always ends with disabled mic images, whatever was set
        // above.
        if (cameraController.cameraIndex == 1) {
            micIcon.setImageResource(R.drawable.ic_mic_grey_disable);
            landscapeMicIcon.setImageResource(R.drawable.ic_mic_white_disable);
        }
    }

    /**
     * Landscape shows only the full loader. Portrait chooses by playing state. A non-home activity
     * shows both loaders.
     */
    public void showConnecting() {
        connectingSubLayout.setVisibility(View.GONE);
        Activity activity = cameraController.getActivity();
        if (activity != null && activity instanceof HdcamerasHomeActivity) {
            if (((HdcamerasHomeActivity) activity).isLandscape()) {
                CameraLogger.logTrace("connectingHdcamerasDisp mVideoText...GONE mSubVideoText...VISIBLE.");
                connectingTopLoading.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                CameraLogger.logTrace("connectingHdcamerasDisp mVideoText...VISIBLE mSubVideoText...GONE.");
                if (cameraController.isStreaming()) {
                    contentFrame.setVisibility(View.VISIBLE);
                    connectingTopLoading.setVisibility(View.VISIBLE);
                    liveStartFrame.setVisibility(View.GONE);
                    updateBottomLayoutRule();
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            CameraLogger.logTrace("connectingHdcamerasDisp isAllDisp is true.mVideoText...VISIBLE mSubVideoText...VISIBLE.(fail safe)");
            connectingTopLoading.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }
        // The thumbnail is set while the video is hidden, then the video is shown again.
        hideLiveVideo();
        setVideoImage(settingsManager.loadCurrentThumbnail());
        connectionIcon.setVisibility(View.VISIBLE);
        cameraIcon.setVisibility(View.VISIBLE);
        showLiveVideo();
        connectingLayout.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.INVISIBLE);
        presetFrame.setVisibility(View.GONE);
        bottomLayout3.setVisibility(View.GONE);
        btmBarLayout.setVisibility(View.GONE);
        cameraController.refreshView();
        // Preset list, lullaby dialog and preset dialog are all closed so none stays over the
        // connecting screen.
        if (isShowingPresetList()) {
            requestClearPresetList(true);
        }
        if (isShowingLullabyList()) {
            requestClearLullabyList();
        }
        if (presetDialog != null) presetDialog.dismiss();
    }

    /**
     * Toggles the preset's mark. Delete stays enabled only while at least one preset is marked:
     * with 0 marked, both buttons are disabled.
     */
    @Override
    public void onPresetSelect(DetectionArea presetName) {
        presetName.setEnabled(!presetName.isEnabled());
        presetAdapter.notifyDataSetChanged();
        deleteButton.setEnabled(countEnabled(presetList) > 0);
        deleteButton2.setEnabled(countEnabled(presetList) > 0);
    }

    /**
     * The same check for a preset position: the label stays only while the given preset lies at
     * the selected preset's position.
     */
    public void checkPositionPreset(DetectionArea preset, boolean resetOnMismatch) {
        if (!presetName.isEmpty()) {
            if (preset != null && presetIndex != -1) {
                DetectionArea info = cameraSettings.getTopCameraList(cameraSettings.getBaseViannaId())[presetIndex];
                if (info.readPointX() != preset.readPointX() || info.readPointY() != preset.readPointY()) {
                    presetName = "";
                    presetIndex = -1;
                    cameraSettings.setPresetIndex(-1);
                }
            }
        } else {
            presetName = "";
            presetIndex = -1;
        }
        presetNameText.setText(presetName);
    }

    /**
     * isRec is true when the reported number matches this device's own number in the base. The
     * first matching report after isFirstNotify is set uses animatePosition and clears the flag.
     * Every later report uses animateProgress.
     */
    public void notifyCameraPosition(String baseId) {
        CameraLogger.logTrace("Petcamera notifyCameraPosition");
        int baseNumber = ModelInterface.getInstance().getOwnNumberInBase(cameraSettings.getSelectedBaseNumber());
        AlertInfo hdcamerasCameraPosMainInfo = cameraSettings.getCameraPosInfo(baseId);
        if (hdcamerasCameraPosMainInfo == null) return;
        int val = hdcamerasCameraPosMainInfo.getReason();
        boolean isRec = val == baseNumber;
        checkPositionPreset(hdcamerasCameraPosMainInfo, isRec);
        if (baseNumber == val && isFirstNotify) {
            horizontalPanSeekBar.animatePosition(hdcamerasCameraPosMainInfo.getPointX());
            portraitVerticalSeek.animatePosition(hdcamerasCameraPosMainInfo.getPointY());
            horizontalPanSeekBarSub.animatePosition(hdcamerasCameraPosMainInfo.getPointX());
            landscapeVerticalSeek.animatePosition(hdcamerasCameraPosMainInfo.getPointY());
            isFirstNotify = false;
        } else {
            horizontalPanSeekBar.animateProgress(hdcamerasCameraPosMainInfo.getPointX());
            portraitVerticalSeek.animateProgress(hdcamerasCameraPosMainInfo.getPointY());
            horizontalPanSeekBarSub.animateProgress(hdcamerasCameraPosMainInfo.getPointX());
            landscapeVerticalSeek.animateProgress(hdcamerasCameraPosMainInfo.getPointY());
        }
    }


    /**
     * The argument is only logged here. The list view is removed from its parent only if it is
     * attached.
     */
    public void requestClearPresetList(boolean result) {
        CameraLogger.logTrace("Log develop in requestClearPresetList() in. is send request end #30332 : " + result);
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) cameraController.getActivity();
        if (activity == null) return;
        View hdcamerasDialogContainer = activity.findViewById(R.id.petcam_preset_list_layout);
        if (hdcamerasDialogContainer != null) {
            ViewGroup vg = (ViewGroup) hdcamerasDialogContainer.getParent();
            vg.removeView(hdcamerasDialogContainer);
        }
        closeFrame.setVisibility(View.GONE);
        if (activity != null) {
            // Landscape restarts the bar erase timer and hides the live frame. Portrait shows it
            // while recording but never hides it here.
            if (activity.isLandscape()) {
                cameraController.startEraseBarTimerFromActivity();
                liveFrame.setVisibility(View.GONE);
            } else {
                boolean isRec = cameraController.isStreaming();
                if (isRec) {
                    liveFrame.setVisibility(View.VISIBLE);
                }
            }
        }
        // The delete confirmation dialog is dismissed only outside DELETE mode.
        if (viewMode != ViewMode.DELETE) {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(HdcamerasDialogFactory.DialogType.DIA129_DELETE_PRESET_LIST.name());
            if (dialog != null)
                dialog.dismiss();
        }
    }

    /**
     * displayMode starts at 0 and is compared as a plain int.
     */
    public boolean isDisplayMode(int displayMode) {
        return this.displayMode == displayMode;
    }
    private boolean viewReady = false;
    private boolean menuOpen = false;
    private boolean actionLogFocusMode = false;
    private boolean presetNameEditing = false;
    private int statusCode = 0;
    private int lullabyNo = 0;

    /** Builds the views once; isViewReady() is true from then on. */
    public void initView() {
        inflateView(getContext());
        viewReady = true;
    }

    public boolean isViewReady() {
        return viewReady;
    }

    /** Talk is possible again: the bottom buttons and the talk controls are enabled. */
    public void enableTalk() {
        cameraController.enableBottomButtons();
        setEnableTalkWhenResponding(true);
    }

    public boolean isTopVisible() {
        return topBarLayout != null && topBarLayout.getVisibility() == VISIBLE;
    }

    public void hideLiveVideo() {
        liveViewPanel.notifyVisibility(View.INVISIBLE);
    }

    public void showLiveVideo() {
        liveViewPanel.notifyVisibility(View.VISIBLE);
    }

    public void stopLiveView() {
        liveViewPanel.notifyVisibility(View.GONE);
        secondaryStream.notifyVisibility(View.GONE);
    }

    public void stopLoadingDisplay() {
        loadingView.setVisibility(View.GONE);
        connectingTopLoading.setVisibility(View.GONE);
    }

    public void stopLiveDisplay() {
        stopLiveView();
        stopLoadingDisplay();
    }

    /** The live view is stopped and the stored thumbnail shown in its place. */
    public void resetView() {
        stopLiveDisplay();
        setVideoImage(settingsManager.loadCurrentThumbnail());
    }

    /** Clears the live layout before a (re)connection: the thumbnail shows until video arrives. */
    public void resetLiveView() {
        clearPreviewImages();
        setVideoImage(settingsManager.loadCurrentThumbnail());
        showLiveVideo();
    }

    public boolean isLiveViewReady() {
        return connected && isStreaming();
    }

    public boolean isVideoStarted() {
        return liveViewPanel.isSurfaceReady();
    }

    public void refreshTalkUi() {
        updateTalkActImage();
    }

    public void setInfoVisible(boolean visible) {
        statusLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setLullabyNo(int lullabyNo) {
        this.lullabyNo = lullabyNo;
    }

    /** As the other camera view's endTalk: talk is over and the audio goes back to listening. */
    public void endTalk() {
        talkState = TalkState.CALL_NON;
        toastText.setVisibility(View.GONE);
        try {
            NetworkController.getInstance().setAudioMode(3);
        } catch (IllegalStateException e) {
            CameraLogger.logWarn("Decode success rate fail to get. (HdvcmManager.getInstance() Exception)");
        }
        updateTalkActImage();
    }

    /** The talk request was refused (device in use): the talk state is cleared without a request. */
    public void cancelTalk() {
        this.active = false;
        talkState = TalkState.CALL_NON;
        updateTalkActImage();
        updatePushTalkEnabled();
    }

    /** Ends the talk session after the stop-talk request: state cleared and icons refreshed. */
    private void stopTalkSession() {
        talkState = TalkState.CALL_NON;
        updateTalkActImage();
        updatePushTalkEnabled();
    }

    public void setDisplayMode(int mode) {
        setModeIcon(mode);
    }

    public void setRecFactorIcon(int mode) {
        setModeIcon(mode);
    }

    private void setRecIconVisibilityForOrientation(int visibility, boolean isLandscape) {
        if (isLandscape) {
            landscapeRecIcon.setVisibility(visibility);
            portraitRecIcon.setVisibility(View.GONE);
        } else {
            portraitRecIcon.setVisibility(visibility);
            landscapeRecIcon.setVisibility(View.GONE);
        }
        setRecIconVisibility(visibility);
    }

    public void endPresetRegistration() {
        isPresetSaving = false;
    }

    public void setEditMode(boolean editMode) {
        this.isEditMode = editMode;
    }

    public boolean isActionLogEnabled() {
        return isActionLogDetect || actionLogFocusMode;
    }

    public void setActionLogFocusMode(boolean focus) {
        this.actionLogFocusMode = focus;
    }

    public void handleUnlockResponse(int requestCode) {
        handleResultCode(requestCode);
    }

    public void stopLive() {
        releaseLinks();
        stopLiveDisplay();
        setLiveStartBtnVisibility(View.VISIBLE);
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** A status is handled by this view when it is 0 or the one last reported. */
    public boolean isStatusHandled(int statusCode) {
        return statusCode == 0 || statusCode == this.statusCode && connected;
    }

    public void setControlEnabled(boolean enabled) {
        setBtmToolBarIconEnable(enabled);
        setSettingsEnable(enabled);
    }

    public void refreshCameraLayout() {
        updateButtonVisibility();
        arrangeIcons();
    }

    public void refreshPresetButtons() {
        updatePresetLabel();
    }

    public void setPresetMode(ViewMode mode) {
        this.viewMode = mode;
        if (presetAdapter != null) {
            presetAdapter.notifyDataSetChanged();
        }
    }

    public boolean isShowingEditPresetName() {
        return presetDialog != null && presetDialog.isShowing();
    }

    public boolean isPresetNameInputShown() {
        return presetNameInput != null && presetNameInput.getVisibility() == VISIBLE;
    }

    public void setPresetNameEditing(boolean editing) {
        this.presetNameEditing = editing;
        if (presetNameInput != null) {
            presetNameInput.setEnabled(editing);
        }
    }

    public void updateNextButton(ImageView nextButton, boolean enabled) {
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
    }

    public void closePresetEditor() {
        dismissPresetDialog();
    }

    public void refreshPresetList() {
        notifyPresetListChanged();
    }

    public void updateCameraInfo(CameraInfo info, int presetIndex) {
        this.presetIndex = presetIndex;
        updateLightStatus(info, info.getLightStatus());
    }

    public void refreshStatusView() {
        toggleToolbar();
    }

    public boolean isRecordAvailable() {
        return isStreaming() && !isRecIconVisible();
    }

    public void showLiveLayout() {
        showTopVideoConnectView(false);
    }

    public void updateAudioState() {
        updateMuteIcons();
    }

    public void updateDetectArea() {
        showActionLogDetectArea();
    }

    public void updateRecordStatus() {
        displayRecordingIconInTop(false);
    }

    private boolean isMenuOpen() {
        return menuOpen;
    }

    private void setMenuOpen(boolean open) {
        this.menuOpen = open;
    }

    private void closePanels() {
        if (isShowingPresetList()) {
            requestClearPresetList(false);
        }
        if (isShowingLullabyList()) {
            requestClearLullabyList();
        }
    }

    public void resetPanelLayout() {
        setPresetSettingMode(false);
        resetPantilVisibility();
    }

    private void resetPantilVisibility() {
        handleVisibilitySeekbarPortrait(isPanTiltEnabled() ? VISIBLE : GONE);
    }

    private boolean isPanTiltEnabled() {
        return cameraSettings.supportsPanTilt() || cameraSettings.supportsPanTiltWithLight() || cameraSettings.supportsExtendedPanTilt();
    }

    private void restoreAfterTutorial() {
        updateButtonVisibility();
        requestLayout();
    }

    /** Lays the pan/tilt tutorial already added to the activity out again and shows it. */
    private void layoutPanTiltTutorial() {
        if (panTiltTutorialView == null) {
            return;
        }
        panTiltTutorialView.setVisibility(View.VISIBLE);
        panTiltTutorialView.requestLayout();
    }

    /** Makes the given preset the current one: its name shows and its index is kept. */
    private void applyDetectionArea(DetectionArea area, boolean select) {
        currentCamera = area;
        presetName = truncateName(area.name);
        presetNameText.setText(presetName);
        presetIndex = area.getPositionNo() - 1;
        if (select) {
            selectedIndex = presetIndex;
        }
    }

    private boolean autoTrackEnabled = false;

    private void setAutoTrackFlag(boolean enabled) {
        this.autoTrackEnabled = enabled;
        setColorTextAutoTrack(enabled);
    }

    /** The bottom-window icons bound so far share this view's onClick. */
    private void setupBottomWindowViews() {
        this.recordIconTop.setOnClickListener(this);
        this.rectangleButtonLeft.setOnClickListener(this);
    }

    private void setRequestedOrientationNone(int messageId) {
        showErrorMessage(messageId);
    }

    private void updateLayout() {
        arrangeIcons();
        requestLayout();
    }

    private void updatePortraitBottomBar() {
        updateBottomBarVisibility(cameraController.cameraIndex);
    }

    /** Cancels the detection-area setting: the areas go back to the saved ones and the mode ends. */
    private void cancelImageSetting(boolean restore) {
        if (restore) {
            imageAreas.clear();
            imageAreas.addAll(previousImageAreas);
        }
        exitPresetSettingMode(presetName, false);
    }

    private void reloadLayout() {
        updateBottomLayoutRule();
        updateButtonVisibility();
    }

    private void resetLayout() {
        resetRatioVideo();
    }

    private void updateToolbar() {
        updatePushTalkEnabled();
    }

    private void applyShutterStatus(int cameraIndex) {
        this.shutterStatus = cameraIndex;
    }

    private void updateTopIcons() {
        setTopIconVisibility(connectingLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    private void updatePortraitPanel() {
        liveFrame.setVisibility(VISIBLE);
        closeFrame.setVisibility(GONE);
    }

    private void resetControlPanel() {
        resetPanTiltSeekbars();
    }
    private ImageView modeIcon;
    private ImageView panSliderBar;
    private FrameLayout topBarLayout;
    public ImageView bottomCenterIcon;
    private ImageView modeIconBottom;
    private LinearLayout detectTitleLayout;
    private ImageView topModeIcon;
    private boolean autoTrackPending = false;
    private int shutterStatus = 0;
    private boolean enabledFlag = false;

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
        this.requestClearPresetList(true);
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
            this.cameraController.setRecording(true);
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

        setVideoViewSetting(false, false, true);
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
        this.cameraIcon2.setVisibility(this.cameraController == null || this.cameraController.isStreaming() ? View.VISIBLE : View.GONE);
        this.topModeIcon.setVisibility(this.cameraController == null || this.cameraController.isStreaming() ? View.VISIBLE : View.GONE);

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
        this.cameraController.setRecording(false);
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
        hideVoiceTutorial();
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
        this.liveViewPanel.notifyVisibility(View.GONE);
        this.secondaryStream.notifyVisibility(View.VISIBLE);
        setVideoViewSetting(false, true, false);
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
            this.requestClearPresetList(false);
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
            this.applyDetectionArea(this.cameraController.getPetState().getSelectedPreset(), true);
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
        switch (this.cameraController.getCameraIndex()) {
            case 4: {
                this.currentCamera = pendingCamera;
                this.cameraController.sendPositionMove(30326, 3, this.currentCamera.readPositionNo());
                // falls through
            }

            case 5: {
                this.requestClearPresetList(false);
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
            if (this.cameraController.isStreaming()) {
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
            if (this.cameraController.isStreaming()) {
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
    private ImageView toolbarImage;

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
                    requestClearPresetList(true);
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
                    if (!homeActivity.isQuickActionAllowed()) {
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
                if (!homeActivity.isQuickActionAllowed()) {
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
                cameraController.handleRequestResult(30305);
                return;
            case R.id.hdcameras_rec_stop_bottom_top13:
            case R.id.hdcameras_rec_stop_bottom_window_top13:
                if (!homeActivity.isQuickActionAllowed()) {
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
                    cameraController.handleRequestResult(30306);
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

        if (!isShowActionLogDetectArea()) {
            setupGlobalLayoutListener();
        }

        Configuration currentConfig = newConfig;
        int orientation = currentConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handleVisibilitySeekbarLandscape(View.VISIBLE);
            if (isPanelHidden() || isShowActionLogDetectArea()) {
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

        if (isShowingPresetList() && (presetDialog == null || !presetDialog.isShowing())) {
            CameraLogger.logTrace("Petcamera onConfig isShowingLullabySetting");
        }

        if (!fixedToolbar) {
            setShutterDisplay(cameraController.cameraIndex);
        }

        if (isShowActionLogDetectArea()) {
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
                        showBarLandscape(homeActivity);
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
                            cameraController.startEraseBarTimer();
                            hiddenTimerRunning = false;
                        } else if (!hiddenTimerRunning) {
                            cameraController.startEraseBarTimerFromActivity();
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
                    if (isShowingTutorial() && isLiveViewReady()) {
                        layoutPanTiltTutorial();
                    }

                    if (isShowingPresetList()) {
                        cameraController.getListAdapter().refreshRectangleTutorial();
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
    private ImageView portraitRecIcon;
    private FrameLayout shutterTopFrame;
    private CustomSeekbarHorizontalPantil landscapeHorizontalSeek;
    private ImageView portraitSnapIcon;
    public ImageView landscapeCenterIcon;
    private ImageView landscapeLockIcon;
    private ImageView settingsIconTop;
    private RelativeLayout closedShutterLayout;
    private ImageView playbackToolIcon;
    private ImageView playbackPhotoIcon;
    private int lastStatusR = -1;

    /**
     * The open-button handler runs only on a resume after the first, and only while the panel is
     * shown.
     */
    public void notifyOnResume() {
        CameraLogger.logTrace("Petcamera notifyOnResume");
        if (!firstResume && !isPanelHidden())
            handleOpenButton();
        // Both holders are told not to drop their renderer on surface destruction before being
        // marked ready. The two streams are always handled together.
        liveViewPanel.setDestroyRendererOnSurfaceDestroyed(false);
        secondaryStream.setDestroyRendererOnSurfaceDestroyed(false);
        liveViewPanel.setSurfaceReady();
        secondaryStream.setSurfaceReady();
    }

    public void releaseLinks() {
        NetworkController.getInstance().unbindViews(liveViewPanel, secondaryStream);
    }

    public void notifyUpdateView() {
        CameraLogger.logTrace("Petcamera notifyUpdateView");

        statusLayout.setVisibility(View.INVISIBLE);
        showErrorMessage(R.string.hdcameras_connecting);
        // The talk state pair is cleared to two nulls. Code reading it must not unbox either value
        // without a null check.
        talkPairState = Pair.create(null, null);
        // Toolbar icons are disabled while showing the connecting message. They remain so until a
        // later call enables them.
        setBtmToolBarIconEnable(false);
        resetLayout();
        updateButtonVisibility();
        checkFirmUpdate();
    }

    public void setAudioStreamMuted(boolean mute) {
        // active holds the mute flag. setIconMuteLandscape reads it to decide whether the mute
        // icon may appear.
        active = mute;
    }

    public void setBaseDisplayHeight(int height) {
        CameraLogger.logTrace("Petcamera setBaseDisplayHeight");
        // Base height is the given height minus the toolbar height. For example, 1920 px with a
        // 168 px toolbar gives 1752 px.
        this.baseHeight = height - getResources().getDimensionPixelSize(R.dimen.hdcameras_home_toolbar_height);
        // getHeight returns 0 if the content frame has not been laid out yet.
        frameHeight = contentFrame.getHeight();
    }

    public void setBitrateIconVisibility(int visibility) {
        CameraLogger.logTrace("Petcamera setBitrateIconVisibility");
        // Visibility changes only when both icons have a drawable. Otherwise both keep their
        // current state, so one never shows without the other.
        if (bitrateIconA.getDrawable() != null && bitrateIconB.getDrawable() != null) {
            bitrateIconA.setVisibility(visibility);
            bitrateIconB.setVisibility(visibility);
        }
    }

    public void setBtmBarVisibility(int visibility) {
        CameraLogger.logTrace("Petcamera setBtmBarVisibility");
        btmBarLayout.setVisibility(visibility);
        // For device kinds other than two, six and seven, the landscape bottom layout is always
        // GONE here. This holds even when the bar itself is made visible.
        if (!cameraSettings.isDeviceKindTwo() && !cameraSettings.isDeviceKindSix() && !cameraSettings.isDeviceKindSeven()) {
            landscapeBottomLayout.setVisibility(View.GONE);
        }
    }

    /***
     * Function: Enable/disable change view buttons
     *
     * @param check
     */
    public void setBtmChangeViewEnable(boolean check) {
        if (cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindSeven()) {
            setColorTextAutoTrack(cameraSettings.hasAutotrack());
            if (cameraController.isStreaming()) {
                buttonTop.setEnabled(check);
                // Direction icons stay disabled during either kind of call, even when check is
                // true. The same rule is applied to the landscape and portrait icon pairs below.
                if (getTalkState() == TalkState.CALL_PRESS_TALK || getTalkState() == TalkState.CALL_MUTUAL_TALK) {
                    dirIconA.setEnabled(false);
                    dirIconB.setEnabled(false);
                } else {
                    dirIconA.setEnabled(check);
                    dirIconB.setEnabled(check);
                }
                playbackPhotoIcon.setEnabled(check);
                closeIconImage.setEnabled(check);
            } else {
                // The host activity must be an HdcamerasHomeActivity. Any other activity throws
                // ClassCastException here, and a detached fragment gives a null activity.
                if (((HdcamerasHomeActivity) cameraController.getActivity()).isLandscape()) {
                    landscapeCenterIcon.setEnabled(check);
                    controlIconLeft.setEnabled(check);
                    landscapeMuteIcon.setEnabled(check);
                    cameraPositionIcon.setEnabled(check);
                    autoTrackButtonHori.setEnabled(check);
                    // Lock icons need both the enable flag and isCallEnabled. check alone is never
                    // enough.
                    landscapeLockIcon.setEnabled(check && isCallEnabled);
                    landscapeSettingsIcon.setEnabled(check);
                    landscapeFlipIcon.setEnabled(check);
                    landscapeVerticalSeek.setEnabled(check);
                    landscapeHorizontalSeek.setEnabled(check);
                    if (getTalkState() == TalkState.CALL_PRESS_TALK || getTalkState() == TalkState.CALL_MUTUAL_TALK) {
                        landscapeIconA.setEnabled(false);
                        landscapeIconB.setEnabled(false);
                    } else {
                        landscapeIconA.setEnabled(check);
                        landscapeIconB.setEnabled(check);
                    }

                } else {
                    leftIcon.setEnabled(check);
                    centerIcon.setEnabled(check);
                    portraitMuteIcon.setEnabled(check);
                    portraitSettingsIcon.setEnabled(check);
                    portraitFlipIcon.setEnabled(check);
                    horizontalPanSeekBar.setEnabled(check);
                    portraitVerticalSeek.setEnabled(check);
                    autoTrackButton.setEnabled(check);
                    portraitLockIcon.setEnabled(check && isCallEnabled);
                    homeButtonImage.setEnabled(check);
                    if (getTalkState() == TalkState.CALL_PRESS_TALK || getTalkState() == TalkState.CALL_MUTUAL_TALK) {
                        portraitIconA.setEnabled(false);
                        portraitIconB.setEnabled(false);
                    } else {
                        portraitIconA.setEnabled(check);
                        portraitIconB.setEnabled(check);
                    }
                }
            }
        } else {
            // For other device kinds, the lighting seek bars are touched only for kind three.
            if (cameraController.isStreaming()) {
                if (cameraSettings.isDeviceKindThree()) {
                    lightingSeekBar.setEnabled(check);
                }
                playbackPhotoIcon.setEnabled(check);
                playbackToolIcon.setEnabled(check);
                closeIconImage.setEnabled(check);
            } else {
                if (((HdcamerasHomeActivity) cameraController.getActivity()).isLandscape()) {
                    controlIconLeft.setEnabled(check);
                    landscapeMuteIcon.setEnabled(check);
                    landscapeFlipIcon.setEnabled(check);
                    if (cameraSettings.isDeviceKindThree()) {
                        landscapeLightingSeek.setEnabled(check);
                    }
                } else {
                    leftIcon.setEnabled(check);
                    portraitFlipIcon.setEnabled(check);
                    if (cameraSettings.isDeviceKindThree()) {
                        lightingSeekBarTop.setEnabled(check);
                    }
                }
            }
        }
    }

    public void setBtmIconVisibility(int visibility) {
        presetFrame.setVisibility(visibility);
    }

    /***
     * Function: icon record
     *
     * @param isRecording
     */
    public void setBtmRecIcon(boolean isRecording) {
        CameraLogger.logTrace("Petcamera setBtmRecIcon : " + isRecording);
        if (isRecording) {
            // INVISIBLE keeps a view's space while GONE releases it. The record and photo slots
            // therefore keep their width as icons swap.
            photoIcon.setVisibility(View.INVISIBLE);
            recStopIcon.setVisibility(View.VISIBLE);
            photoStopIcon.setVisibility(View.GONE);
            recordIconTop.setVisibility(View.INVISIBLE);
            recStopIconTop.setVisibility(View.VISIBLE);
            stopIconTop.setVisibility(View.GONE);
            recIcon.setVisibility(View.VISIBLE);
            recLabel.setVisibility(View.VISIBLE);
            leftIconTop.setVisibility(View.INVISIBLE);
            controlIconB.setVisibility(View.INVISIBLE);
            leftIconMiddle.setVisibility(View.GONE);
            controlIconC.setVisibility(View.GONE);
            leftIconLower.setVisibility(View.VISIBLE);
            controlIconD.setVisibility(View.VISIBLE);
        } else {
            photoStopIcon.setVisibility(View.VISIBLE);
            recStopIcon.setVisibility(View.GONE);
            photoIcon.setVisibility(View.VISIBLE);
            stopIconTop.setVisibility(View.VISIBLE);
            recStopIconTop.setVisibility(View.GONE);
            recordIconTop.setVisibility(View.VISIBLE);
            recIcon.setVisibility(View.GONE);
            recLabel.setVisibility(View.GONE);
            leftIconTop.setVisibility(View.VISIBLE);
            controlIconB.setVisibility(View.VISIBLE);
            leftIconMiddle.setVisibility(View.VISIBLE);
            controlIconC.setVisibility(View.VISIBLE);
            leftIconLower.setVisibility(View.GONE);
            controlIconD.setVisibility(View.GONE);
        }
    }

    /***
     * Function: Enable or disable the toolbar buttons
     *
     * @param isEnable
     */
    public void setBtmToolBarIconEnable(boolean isEnable) {
        CameraLogger.logTrace("Petcamera setBtmToolBarIconEnable");
        portraitSettingsIcon.setEnabled(isEnable);
        portraitFlipIcon.setEnabled(isEnable);
        landscapeFlipIcon.setEnabled(isEnable);
        landscapeSettingsIcon.setEnabled(isEnable);
        leftIcon.setEnabled(isEnable);
        updateToolbar();

        enableButton.setEnabled(isEnable);
        leftIconTop.setEnabled(isEnable);
        leftIconMiddle.setEnabled(isEnable);
        leftIconLower.setEnabled(isEnable);
        micIcon.setEnabled(isEnable);
        bottomWindowIcon.setEnabled(isEnable);
        bottomWindowIconAlt.setEnabled(isEnable);
        controlIconB.setEnabled(isEnable);
        controlIconC.setEnabled(isEnable);
        controlIconD.setEnabled(isEnable);
        controlIconE.setEnabled(isEnable);
        iconSetC.setEnabled(isEnable);

        // Each mic drawable is swapped together with the enabled state. This overwrites any talk
        // drawable set earlier.
        if (isEnable) {
            micIcon.setImageResource(R.drawable.ic_mic_grey);
            controlIconE.setImageResource(R.drawable.ic_mic_white);
        } else {
            micIcon.setImageResource(R.drawable.ic_mic_grey_disable);
            controlIconE.setImageResource(R.drawable.ic_mic_white_disable);
        }
    }

    public void setBtmToolBarVisibility(int visibility) {
        CameraLogger.logTrace("Petcamera setBtmToolBarVisibility");

        // shutter status 1: closed, 0: open
        if (getShutterStatus() == 1 && visibility == View.VISIBLE) {
            closedShutterLayout.setVisibility(View.VISIBLE);
            landscapeFrame.setVisibility(View.GONE);

            bottomBarRelative.setVisibility(View.GONE);
            autoTrackButtonTop.setVisibility(View.GONE);
            btmToolBarFrame.setVisibility(View.GONE);
            statusLayout.setVisibility(View.INVISIBLE);
            // When the shutter is closed, the requested visibility is forced to GONE. This keeps
            // shutterFrame hidden and skips both blocks below that run only on VISIBLE, so the
            // talk drawable and bar layout are left as they are.
            visibility = View.GONE;
        }
        // Any shutter status other than 0 or 1 leaves these layouts as they were. For status 1
        // with a non-VISIBLE request, the closed-shutter layout is not shown either.
        if (getShutterStatus() == 0) {
            closedShutterLayout.setVisibility(View.GONE);
            bottomBarRelative.setVisibility(View.VISIBLE);
            landscapeFrame.setVisibility(View.VISIBLE);
            // This may be undone below: when visibility is VISIBLE and the toolbar is not fixed,
            // autoTrackButtonTop is hidden again, so the order of these two blocks matters.
            autoTrackButtonTop.setVisibility(View.VISIBLE);
        }
        shutterFrame.setVisibility(visibility);
        // In a mutual-talk call, the two-way talk drawable replaces the mic icon whenever the
        // toolbar becomes visible.
        if (visibility == View.VISIBLE) {
            if (getTalkState() == TalkState.CALL_MUTUAL_TALK) {
                controlIconE.setImageResource(R.drawable.talk_2way_yoko_act);
            } else {
                controlIconE.setImageResource(R.drawable.ic_mic_white);
            }
        }
        if (visibility == View.VISIBLE) {
            if (!fixedToolbar) {
                // addRule with a subject of 0 removes the rule. The bottom anchor is dropped first
                // so that it cannot conflict with the ABOVE rule that places the bar above the
                // gray foundation view. Nothing changes on screen until setLayoutParams runs.
                layoutParams = (RelativeLayout.LayoutParams) bottomBarRelative.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.rl_gray_foudation_bottom_horizontal);
                bottomBarRelative.setLayoutParams(layoutParams);
                autoTrackButtonTop.setVisibility(View.GONE);
                landscapeFrame.setVisibility(View.VISIBLE);
                enableDisablePanTilt();
            }
        }
    }

    /** 温度表示 */
    public void setTemperatureText(String text) {
        temperatureTextV.setText(text);
    }

    /** 下部バーが録画中の表示(停止ボタン)か. setBtmRecIcon(true) で表示される */
    public boolean getBtmRecIcon() {
        return recStopIcon.getVisibility() == VISIBLE;
    }

    /** 消音を解除する. 通話中、または消音していない場合は何もしない (active が消音フラグ) */
    public void unmuteAudio() {
        if (talkState != TalkState.CALL_NON) {
            return;
        }
        if (!active) {
            return;
        }
        NetworkController.getInstance().setAudioMode(2);
        active = false;
        updateMuteIcons();
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isRecIconVisible() {
        return recIconLayout.getVisibility() == VISIBLE;
    }

    /** エラー表示を消す. ファーム更新中でなければ映像の減光も戻す */
    public void clearErrorState() {
        errorText.setVisibility(GONE);
        if (firmUpdateProgressBar.getVisibility() != VISIBLE) {
            connectionIcon.setColorFilter(null);
            cameraIcon.setColorFilter(null);
        }
    }

    /** 横画面表示中か */
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setCheckFlingHasCall(boolean flinging) {
        this.flinging = flinging;
    }

    public void setCheckHasFling(boolean hasFling) {
        this.allowScroll = hasFling;
    }

    public void setClickAutoTrack(boolean clickAuto) {
        this.clickAutoTrack = clickAuto;
    }

    public void setDisplayPantilLandscape(int visibility) {
        CameraLogger.logTrace("Petcamera setDisplayPantilLandscape : " + visibility);

        // Portrait seek bars are always hidden first, so only the landscape set can be shown.
        handleVisibilitySeekbarPortrait(View.GONE);
        handleVisibilitySeekbarLandscape(visibility);
        shutterTopFrame.setVisibility(View.GONE);
        closeFrame.setVisibility(View.GONE);
        // Outside playback the toolbar frame is shown, but it is hidden again just below when the
        // pan-tilt is visible. Net effect: it stays shown only outside playback with the pan-tilt
        // hidden.
        if (!cameraController.isStreaming()) {
            btmToolBarFrame.setVisibility(View.VISIBLE);
            landscapeFrame.setVisibility(View.VISIBLE);
        }
        if (visibility == View.VISIBLE) {
            btmToolBarFrame.setVisibility(View.GONE);
            if (!fixedToolbar) {
                landscapeFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setEnableBottomLandscape(boolean isEnable) {
        CameraLogger.logTrace("Petcamera setEnableBottomLandscape : " + isEnable);

        landscapeHorizontalSeek.setEnabled(isEnable);
        landscapeVerticalSeek.setEnabled(isEnable);
        // The landscape lighting seek bar is set enabled regardless of isEnable.
        landscapeLightingSeek.setEnabled(true);
        controlIconB.setEnabled(isEnable);
        controlIconC.setEnabled(isEnable);
        controlIconD.setEnabled(isEnable);
        controlIconE.setEnabled(isEnable);
        cameraPositionIcon.setEnabled(isEnable);
        landscapeLockIcon.setEnabled(isEnable && isCallEnabled);
        autoTrackButtonHori.setEnabled(isEnable);
        iconSetC.setEnabled(isEnable);
        landscapeSettingsIcon.setEnabled(isEnable);
        landscapeFlipIcon.setEnabled(isEnable);

        landscapeSnapIcon.setEnabled(isEnable);
        landscapeRecIcon.setEnabled(isEnable);
        landscapePresetIcon.setEnabled(isEnable);
        landscapeFocusIcon.setEnabled(isEnable);
        landscapeZoomInIcon.setEnabled(isEnable);
        landscapeZoomOutIcon.setEnabled(isEnable);

        autoTrackLabel.setEnabled(isEnable);

        // The enabled mic drawable is restored only when no call is active. This leaves the talk
        // drawable from setBtmToolBarVisibility in place during a call. Disabling always switches
        // to the disabled drawable.
        if (isEnable) {
            if (getTalkState() == TalkState.CALL_NON) {
                controlIconE.setImageResource(R.drawable.ic_mic_white);
            }
        } else {
            controlIconE.setImageResource(R.drawable.ic_mic_white_disable);
        }
        autoTrackButtonTop.setEnabled(isEnable);
        // The preset icons stay disabled for the whole call, whatever isEnable says. They come
        // back only when the talk state is CALL_NON.
        landscapeIconA.setEnabled(isEnable && getTalkState() == TalkState.CALL_NON);
        landscapeIconB.setEnabled(isEnable && getTalkState() == TalkState.CALL_NON);
        controlIconLeft.setEnabled(isEnable);
    }

    public void setEnableBottomPortrait(boolean isEnable) {
        CameraLogger.logTrace("Petcamera setEnableBottomPortrait : " + isEnable);

        horizontalPanSeekBar.setEnabled(isEnable);
        portraitVerticalSeek.setEnabled(isEnable);
        // The portrait lighting seek bar is set enabled regardless of isEnable.
        lightingSeekBarTop.setEnabled(true);
        portraitPhotoIcon.setEnabled(isEnable);
        portraitMuteIcon.setEnabled(isEnable);
        leftIconTop.setEnabled(isEnable);
        leftIconMiddle.setEnabled(isEnable);
        leftIconLower.setEnabled(isEnable);
        micIcon.setEnabled(isEnable);
        homeButtonImage.setEnabled(isEnable);
        portraitLockIcon.setEnabled(isEnable && isCallEnabled);
        autoTrackButton.setEnabled(isEnable);
        enableButton.setEnabled(isEnable);
        portraitSettingsIcon.setEnabled(isEnable);
        portraitFlipIcon.setEnabled(isEnable);
        portraitSnapIcon.setEnabled(isEnable);
        portraitRecIcon.setEnabled(isEnable);
        portraitPresetIcon.setEnabled(isEnable);
        portraitFocusIcon.setEnabled(isEnable);
        portraitZoomInIcon.setEnabled(isEnable);
        portraitZoomOutIcon.setEnabled(isEnable);
        if (isEnable) {
            // As in landscape, the grey mic drawable is restored only when no call is active.
            if (getTalkState() == TalkState.CALL_NON) {
                micIcon.setImageResource(R.drawable.ic_mic_grey);
            }
        } else {
            micIcon.setImageResource(R.drawable.ic_mic_grey_disable);
        }
        buttonBottom.setEnabled(isEnable);
        // Portrait preset icons also need the talk state to be CALL_NON.
        portraitIconA.setEnabled(isEnable && getTalkState() == TalkState.CALL_NON);
        portraitIconB.setEnabled(isEnable && getTalkState() == TalkState.CALL_NON);
        leftIcon.setEnabled(isEnable);
    }

    // Enables or disables the talk buttons while responding to a call
    public void setEnableTalkWhenResponding(boolean value) {
        // Only the three talk controls change here. Other toolbar icons keep their state.
        talkMicTop.setEnabled(value);
        micIcon.setEnabled(value);
        controlIconE.setEnabled(value);
    }

    public void setEnalbleForButtonLiveViewTop013(boolean check) {
        CameraLogger.logTrace("Petcamera setEnalbleForButtonLiveViewTop013 : " + check);

        if (cameraController != null) {
            // Enabling camera index 1 is a no-op and leaves every control as it was. Disabling
            // still goes through, so index 1 can be turned off here but never turned back on.
            if (cameraController.cameraIndex == 1 && check) {
                return;
            }

            if (cameraSettings.isDeviceKindTwo() || cameraSettings.isDeviceKindSix() || cameraSettings.isDeviceKindSeven()) {
                buttonTop.setEnabled(check);
            }

            // INVISIBLE rather than GONE keeps the close icon's space, so the pan-tilt rows do not
            // shift when it toggles. It shows only when enabling during playback.
            closeIconImage.setVisibility(check && cameraController.isStreaming() ? View.VISIBLE : View.INVISIBLE);
            // Children are enabled one by one because setEnabled on a layout does not change its
            // children. Null children are skipped.
            for (int i = 0; i < leftPantilLayout.getChildCount(); i++) {
                View childView = leftPantilLayout.getChildAt(i);
                if (childView != null) {
                    childView.setEnabled(check);
                }
            }

            for (int i = 0; i < rightPantilLayout.getChildCount(); i++) {
                View childView = rightPantilLayout.getChildAt(i);
                if (childView != null) {
                    childView.setEnabled(check);
                }
            }
        }
    }

    public void setHdcamerasTopFragment(HdcamerasTopFragment fragment) {
        // A null fragment is ignored. The previous controller and listeners stay in place, and the
        // gesture detector stays null if none was ever set.
        if (fragment != null) {
            this.cameraController = fragment;
            connectingSubLayout.setOnClickListener(fragment.getFilterClickListener());
            enableButton.setOnClickListener(fragment.getFilterClickListener());

            iconSetC.setOnClickListener(fragment.getFilterClickListener());
            recTopIcon.setOnClickListener(fragment.getFilterClickListener());
            leftIconTop.setOnClickListener(fragment.getFilterClickListener());
            homeButtonImage.setOnClickListener(fragment.getFilterClickListener());
            portraitLockIcon.setOnClickListener(fragment.getFilterClickListener());
            autoTrackButton.setOnClickListener(fragment.getFilterClickListener());
            buttonTop.setOnClickListener(fragment.getFilterClickListener());

            // These views get both a click and a touch listener. The touch listener runs first,
            // and a view's click fires only if that listener does not consume the event.
            autoTrackButton.setOnTouchListener(fragment.getScrollTouchListener());
            leftIconTop.setOnTouchListener(fragment.getScrollTouchListener());
            leftIconLower.setOnTouchListener(fragment.getScrollTouchListener());
            leftIconMiddle.setOnTouchListener(fragment.getScrollTouchListener());
            portraitMuteIcon.setOnTouchListener(fragment.getScrollTouchListener());
            portraitPhotoIcon.setOnTouchListener(fragment.getScrollTouchListener());
            homeButtonImage.setOnTouchListener(fragment.getScrollTouchListener());
            portraitLockIcon.setOnTouchListener(fragment.getScrollTouchListener());
            portraitIconB.setOnTouchListener(fragment.getScrollTouchListener());
            portraitIconA.setOnTouchListener(fragment.getScrollTouchListener());
            landscapeIconB.setOnTouchListener(fragment.getScrollTouchListener());
            landscapeIconA.setOnTouchListener(fragment.getScrollTouchListener());
            bottomScrollView.setOnTouchListener(fragment.getTouchListener());

            leftIcon.setOnClickListener(fragment.getFilterClickListener());
            controlIconB.setOnClickListener(fragment.getFilterClickListener());
            leftIconMiddle.setOnClickListener(fragment.getFilterClickListener());
            controlIconC.setOnClickListener(fragment.getFilterClickListener());
            leftIconLower.setOnClickListener(fragment.getFilterClickListener());
            controlIconD.setOnClickListener(fragment.getFilterClickListener());
            micIcon.setOnTouchListener(fragment.getControlTouchListener());
            controlIconE.setOnTouchListener(fragment.getControlTouchListener());
            talkMicTop.setOnTouchListener(fragment.getControlTouchListener());

            photoIcon.setOnClickListener(fragment.getFilterClickListener());
            playbackPhotoIcon.setOnClickListener(fragment.getFilterClickListener());

            landscapeMuteIcon.setOnClickListener(fragment.getMenuClickListener());

            cameraPositionIcon.setOnClickListener(fragment.getFilterClickListener());
            landscapeLockIcon.setOnClickListener(fragment.getFilterClickListener());

            autoTrackButtonHori.setOnClickListener(fragment.getFilterClickListener());

            controlIconLeft.setOnClickListener(fragment.getFilterClickListener());

            portraitIconA.setOnClickListener(fragment.getFilterClickListener());
            portraitIconB.setOnClickListener(fragment.getFilterClickListener());

            landscapeIconA.setOnClickListener(fragment.getFilterClickListener());
            landscapeIconB.setOnClickListener(fragment.getFilterClickListener());

            dirIconA.setOnClickListener(fragment.getFilterClickListener());
            dirIconB.setOnClickListener(fragment.getFilterClickListener());

            portraitMuteIcon.setOnClickListener(fragment.getFilterClickListener());
            portraitPhotoIcon.setOnClickListener(fragment.getFilterClickListener());

            // The gesture detector exists only after a non-null fragment has been set.
            this.gestureDetector = new GestureDetector(this);

            portraitFlipIcon.setOnClickListener(fragment.getFilterClickListener());
            portraitSettingsIcon.setOnClickListener(fragment.getFilterClickListener());

            landscapeFlipIcon.setOnClickListener(fragment.getFilterClickListener());
            landscapeSettingsIcon.setOnClickListener(fragment.getFilterClickListener());

            settingsIconTop.setOnClickListener(fragment.getFilterClickListener());
            landscapeBackIcon.setOnClickListener(fragment.getFilterClickListener());

            recordIconTop.setOnClickListener(fragment.getFilterClickListener());
            rectangleButtonLeft.setOnClickListener(fragment.getFilterClickListener());
            bottomWindowIcon.setOnClickListener(fragment.getFilterClickListener());
            bottomWindowIconAlt.setOnClickListener(fragment.getFilterClickListener());
            extraIcon.setOnClickListener(fragment.getFilterClickListener());

        }
    }

    public void setIconMuteLandscape(int visibility) {
        CameraLogger.logTrace("Petcamera setIconMuteLandscape");

        // The landscape mute icon shows only when all of these hold: audio is muted (active),
        // VISIBLE is requested, the toolbar is not fixed, and shutterFrame is GONE. INVISIBLE does
        // not count. In every other case it is GONE.
        if (active && visibility == View.VISIBLE && !fixedToolbar && shutterFrame.getVisibility() == View.GONE) {
            muteIcon2.setVisibility(visibility);
        } else {
            muteIcon2.setVisibility(View.GONE);
        }
    }
    /**
     * Both states are null until assigned.
     */
    private Pair<Boolean, Boolean> buttonStatePair = Pair.create(null, null);
    private RelativeLayout shutterClosedLayout;
    private ImageView landscapeControlIcon;
    private FrameLayout topToolBarFrame;
    private CustomSeekbarHorizontalPantil seekbarPortrait;
    private CustomSeekbarHorizontalPantil seekbarLandscape;
    private RelativeLayout landscapeShutterClosedLayout;
    private LinearLayout topToolBarLayout;
    private FrameLayout landscapeControlFrame;
    RelativeLayout.LayoutParams relativeLayoutParams;

    /**
     * Only the landscape mute icon follows this setting.
     */
    public void setSettingsEnable(boolean isEnable) {
        landscapeMuteIcon.setEnabled(isEnable);

    }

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
        if (!isShowActionLogDetectArea()) {
            setDisplayIconEolia(isEoliaMode);
        }
        updateTopIcons();
        presetNameText.setVisibility(GONE);
        // This branch runs only when nothing is playing and no action-log detect area is shown.
        // Otherwise the method hands over to setShutterDisplayTop013 below and hides the bottom
        // toolbar.
        if (!cameraController.isStreaming() && !isShowActionLogDetectArea()) {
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
                if (!isShowActionLogDetectArea()) {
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
                if (!isShowActionLogDetectArea()) {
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
            if (cameraController.isStreaming()) {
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
            if (cameraController.isStreaming()) {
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
            circle.setCoordinates(0, 0);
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

    @SuppressLint("AppCompatCustomView")
    private class RectOverlayView extends ImageView {
        Paint paint;
        PETCameraView cameraView;
        private Canvas canvas;
        private float scaleX;
        private float scaleY;

        public void refreshRect() {
            CameraLogger.logTrace("Rect refresh.");
            // When video is not started, the rectangle drawn last is left in place.
            if (!cameraView.isVideoStarted()) {
                CameraLogger.logTrace("Rect isVideoStart is false.return.");
                return;
            }

            // Rectangle coordinates are percentages of the view size
            float[] rectinfo = new float[4];
            NetworkController.getInstance().fillDetectionRect(1, rectinfo);
            // Values are read in RectF order: left, top, right, bottom. With scaleX 640 and
            // rectinfo[0] = 25, left becomes 160.
            RectF rect = new RectF(scaleX * (rectinfo[0] / 100.0F),
                    scaleY * (rectinfo[1] / 100.0F),
                    scaleX * (rectinfo[2] / 100.0F),
                    scaleY * (rectinfo[3] / 100.0F));

            // The old rectangle is cleared first so only the latest one stays on the canvas.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawRect(rect, paint);
            invalidate();
        }

        public void clearRect() {
            CameraLogger.logTrace("Rect clear.");
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }

        protected RectOverlayView() {
            super(null);
        }
    }

    /**
     * This counts up from elapsedMillis and ignores millisUntilFinished. onFinish does nothing, so
     * the labels keep their last text.
     */
    private class ElapsedTimer extends CountDownTimer {
        TextView primaryLabel;
        TextView secondaryLabel;
        private long elapsedMillis;
        private final int msPerSecond = 1000;
        private final int secondsPerMinute = 60;
        private final int secondsPerHour = 3600;

        public ElapsedTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setElapsed(long elapsed) {
            elapsedMillis = elapsed;
        }

        /**
         * The label is written at once from the current elapsed value, so setElapsed must come
         * first for the first text to be right.
         */
        public void setPrimaryLabel(TextView label) {
            primaryLabel = label;
            if (elapsedMillis / msPerSecond / secondsPerHour > 0) {
                primaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerHour) + ":" +
                        String.format("%1$02d", (elapsedMillis / msPerSecond % secondsPerHour) / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            } else {
                primaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            }
        }

        public void setSecondaryLabel(TextView label) {
            secondaryLabel = label;
            if (elapsedMillis / msPerSecond / secondsPerHour > 0) {
                secondaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerHour) + ":" +
                        String.format("%1$02d", (elapsedMillis / msPerSecond % secondsPerHour) / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            } else {
                secondaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            }
        }

        @Override
        public void onFinish() {
        }

        /**
         * Below one hour the text is MM:SS, for example 125000 ms gives "02:05". From 3600 s on it
         * is HH:MM:SS, for example 3725000 ms gives "01:02:05".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            //時間表記を変更時に入れ替える
            if (elapsedMillis / msPerSecond / secondsPerHour > 0) {
                primaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerHour) + ":" +
                        String.format("%1$02d", (elapsedMillis / msPerSecond % secondsPerHour) / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
                secondaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerHour) + ":" +
                        String.format("%1$02d", (elapsedMillis / msPerSecond % secondsPerHour) / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            } else {
                primaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
                secondaryLabel.setText(String.format("%1$02d", elapsedMillis / msPerSecond / secondsPerMinute) + ":" +
                        String.format("%1$02d", elapsedMillis / msPerSecond % secondsPerMinute));
            }
            // Elapsed time advances by a fixed second on every tick, whatever countDownInterval
            // was given, so the shown time only tracks real time when the interval is 1000 ms. The
            // labels show the value from before this increment.
            elapsedMillis += msPerSecond;
        }
    }
}
