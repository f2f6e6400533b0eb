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
import com.zennolor.jp.apcpbdhdcam.security.util.AppUtils;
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
    private LinearLayout bottomBar, bottomBarLayout;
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

    // Frame layouts
    private FrameLayout videoFrame;
    private FrameLayout closeFrame;
    private FrameLayout liveFrame;
    private FrameLayout lullabyFrame;
    private FrameLayout presetFrame;
    private FrameLayout bottomFrame;
    private FrameLayout liveStartFrame;
    private FrameLayout previewFrame;
    private FrameLayout presetNameFrame;
    private FrameLayout toolbarFrame;

    // Relative layouts
    private RelativeLayout controlLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout presetLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomLayout2, bottomSubLayout;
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
    private ImageView bufferIcon;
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
    private ImageView muteIcon;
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
    private FrameListener frameListener;
    private HorizontalScrollView presetScrollView;
    protected ElapsedTimer recordingTimer;
    private DetectionArea currentCamera;
    private CameraSettings cameraSettings = CameraSettings.getInstance();
    AppUtils appUtils = AppUtils.getInstance();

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
    private boolean isEoliaMode = false;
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
    private int getVideoRootX(Activity activity) {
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
}
