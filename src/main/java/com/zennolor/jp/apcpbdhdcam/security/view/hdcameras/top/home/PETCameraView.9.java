package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.GL2JNIView;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.AlertInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.LullabySettingDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.custom.type.HdcamerasDialogType;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarHorizontalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekbarVerticalPantil;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasDrawCircleTutorial;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasLoadingView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.IconCropView;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DetectionAreaAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Live-view panel for the pet camera. It switches between the video, the detection-area editor,
 * the preset list and the lullaby dialog, and tracks the talk state and the pan/tilt seek bars for
 * both orientations.
 */
public class PETCameraView extends HdcamerasFrameLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, TrackingHelper.PantilListener, PresetAdapter.PresetListener {
    private LullabySettingDialog lullabyDialog;
    /**
     * While false, notifyCameraPosition always takes the animateProgress path.
     */
    private boolean isFirstNotify = false;
    private boolean fixedToolbar = false;
    private boolean isActionLogDetect = false;
    private boolean isPresetLocked = false;


    private HdcamerasTopFragment cameraController;
    private LinearLayout connectingLayout;
    private LinearLayout connectingSubLayout;
    private LinearLayout errorContainer;
    private LinearLayout statusLayout;

    private ImageView connectionIcon;
    private ImageView cameraIcon;
    public ImageView btmVideoText;
    private GL2JNIView mainVideoView;
    private GL2JNIView subVideoView;
    private VideoViewHolder liveViewPanel;
    private VideoViewHolder secondaryStream;
    private HdcamerasLoadingView connectingTopLoading;
    private HdcamerasLoadingView loadingView;

    private HdcamerasFrameLayout contentFrame;
    private HdcamerasFrameLayout liveStartFrame;
    private LinearLayout bottomBarLayout;
    private FrameLayout bottomFrame;
    private FrameLayout btmToolBarFrame;
    private RelativeLayout bottomLayout3;
    private RelativeLayout bottomBarRelative;
    private FrameLayout landscapeFrame;

    public ImageView centerIcon;
    private ImageView leftIconTop;
    private ImageView leftIconMiddle;
    private ImageView leftIconLower;
    private ImageView micIcon;
    private ImageView homeButtonImage;
    private ImageView landscapeSnapIcon;
    private ImageView portraitLockIcon;
    private ImageView landscapeMicIcon;
    private ImageView bottomIcon;
    private ImageView panIcon;
    private ImageView overlayIcon;

    private CustomSeekBarLighting lightingSeekBarTop;
    private CustomSeekBarLighting lightingSeekBar;
    private CustomSeekbarHorizontalPantil horizontalPanSeekBar;
    private CustomSeekbarHorizontalPantil horizontalPanSeekBarSub;
    private CustomSeekbarVerticalPantil portraitVerticalSeek;
    private CustomSeekbarVerticalPantil landscapeVerticalSeek;



    private FrameLayout closeFrame;
    private FrameLayout liveFrame;
    private FrameLayout lullabyFrame;
    private FrameLayout presetFrame;
    private FrameLayout presetNameFrame;


    private TextView presetNameText;
    private ImageView talkMicTop;
    private TextView detectTitleText;
    private LinearLayout detectTitleBottomLayout;
    private RecyclerView detectAreaRecyclerH;
    private RecyclerView detectAreaRecyclerSub;
    private IconCropView cropViewH;
    private IconCropView cropViewSub;
    private View imageSetButton;
    private View imageSetButtonSub;
    private ImageView btnUp;
    private ImageView btnDown;

    private RelativeLayout bottomLayout;
    private LinearLayout talkTopLayout;
    private LinearLayout btmBarLayout;
    private LinearLayout lullabyPanel;


    private PresetAdapter presetAdapter;
    private DetectionAreaAdapter detectAreaAdapter;


    public HdcamerasDrawCircleTutorial circleTutorial;

    private View detectAreaView;
    private Button actionButton;
    private Button deleteButton;
    private Button deleteButton2;
    /**
     * Read and cleared by stopPressTalk; a cleared flag makes that method do nothing.
     */
    protected boolean active;





    ThumbnailManager settingsManager = ThumbnailManager.getInstance();
    public ViewMode viewMode = ViewMode.VIEW;
    public ArrayList<DetectionArea> presetList = new ArrayList<DetectionArea>();
    private CameraSettings cameraSettings = CameraSettings.getInstance();
    public boolean isDisplayed = false;
    /**
     * Zero-based index into the top camera list, derived from the one-based selected index; -1
     * until a preset name is shown.
     */
    private int presetIndex = -1;
    private String presetName = "";
    /**
     * Detection grid cells shared with the adapter. It is filled once and then reused, so earlier
     * selections survive reopening the editor.
     */
    private List<Boolean> imageAreas = new ArrayList<>();
    private boolean hasOffsetIndex = false;
    private boolean isCallEnabled = false;
    private Dialog presetDialog;
    /**
     * Preset held back for device kinds six and seven while their request is handled, instead of
     * opening the name dialog.
     */
    private DetectionArea pendingCamera = null;


    public enum ViewMode {
        VIEW, DELETE
    }

    /**
     * getValue gives 0, 1 or 2 in declaration order.
     */
    public enum TalkState {
        CALL_NON(0),
        CALL_PRESS_TALK(1),
        CALL_MUTUAL_TALK(2);

        private final int value;

        TalkState(int valueToSet) {
            value = valueToSet;
        }

        public int getValue() {
            return value;
        }
    }

    protected TalkState talkState = TalkState.CALL_NON;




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
        if (fragment.isPlaying()) {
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
            presetNameText.setVisibility(cameraController.isPlaying() ? (cameraController.cameraIndex == 1 ? View.GONE : View.VISIBLE) : View.GONE);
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
            cameraController.setRequestType(5);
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
                if (cameraController.isPlaying()) {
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
                boolean isRec = cameraController.isRecording();
                if (isRec) {
                    liveFrame.setVisibility(View.VISIBLE);
                }
            }
        }
        // The delete confirmation dialog is dismissed only outside DELETE mode.
        if (viewMode != ViewMode.DELETE) {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(HdcamerasDialogType.DIA129_DELETE_PRESET_LIST.name());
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

    private int displayMode = 0;

}
