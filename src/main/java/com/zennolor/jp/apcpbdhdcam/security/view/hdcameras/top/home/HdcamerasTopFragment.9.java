package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.model.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.Pair2;
import com.zennolor.jp.apcpbdhdcam.security.util.app.EoliaLauncher;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFrameLayout;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.common.HdcamerasMessageDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.RatingTracker;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.TutorialDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the recording list and the live camera screen for the selected base. Every path picks
 * cameraView or petCameraView by settings.isBsCameraWithoutUserSelected(): false uses cameraView,
 * true uses petCameraView.
 */
public class HdcamerasTopFragment extends HdcamerasBaseFragment {
    /**
     * 画面表示モード.
     */
    private enum ViewMode {
        REC_LIST,
        CAMERA
    }

    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION
    }

    /**
     * タイマー種別.
     */
    private enum TimerType {
        TIMER_SHORT_TOAST,
        TIMER_LONG_TOAST,
        TIMER_ERASE_BAR
    }

    private RatingTracker ratingTracker = new RatingTracker();

    private boolean isRecording = false;

    private boolean isPhotoPending = false;

    private HdcamerasAnimationManager barController = null;

    private UiEvent reservedAction = UiEvent.START_HOMESECURITY_TOP;

    /**
     * 画面表示モード現在値.
     */
    private ViewMode viewMode = ViewMode.REC_LIST;

    private HdcamerasTopCameraView cameraView = null;
    private PETCameraView petCameraView = null;
    private HdcamerasTopRecordingListView recordingListView = null;

    /**
     * 上段Toolbar用Fragment.
     */
    private TopToolbarFragment mTopDelegate = null;

    private long lastEventTime;

    private long lastUpdateTime;

    public int cameraIndex;

    private boolean isLiveEnabled = true;

    private boolean isStreamPaused = false;

    public boolean isPresetUpdated = false;

    private int listPosition = 0;

    private int retryCount = 0;

    public int presetIndex = 0;

    private boolean isStatusReceived = false;

    private SubRequest subRequest;

    private int requestCode;

    private boolean liveStartPending;

    private LinearLayout bottomButtonBar = null;
    private ImageView changeViewButton = null;
    private ImageView bottomImage = null;

    private LinearLayout loadingLayout = null;

    /**
     * ズームアニメーション実行中判定子.
     */
    private boolean animating = false;

    private CameraToolbarFragment cameraToolbar = null;

    /** カメラ番号保持用. */
    private Pair2<Integer> currentCameraNo = new Pair2<>(null, null);
    private TutorialDialog tutorialDialog;

    private boolean isTalking = false;

    private CoordinatorLayout coordinatorLayout;

    private LinearLayout bottomBarLayout;

    /**
     * Changes replace this value with the result of a with...() call instead of changing it in
     * place.
     */
    private HomeViewState viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY).build();

    private JSONArray presetPositions;

    public void setPosition(int x, int y) {
        // Wipe views are added only to cameraView.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                cameraView.addWipeView(x, y);
            }
        }
    }

    public void notifyBaseDisconnection(HdcamerasHomeActivity homeActivity, String accessPoint) {
        CameraLogger.logTrace("notifyBaseDisconnection in.");
        // While the disconnect timer runs, the call is ignored so the pending reconnect is not cut
        // short by a screen change or error.
        if (settings.isDisconnectTimerRunning()) {
            CameraLogger.logTrace("notifyBaseDisconnection waiting connect websocket again");
            return;
        }
        // Only a disconnect of the currently selected base is handled. Other access points are
        // ignored.
        if (TextUtils.equals(accessPoint, settings.getBaseViannaId())) {

            if (!isPendingCameraRegistration(homeActivity)) {
                applyHomeState(homeActivity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
                if (homeActivity.isOutsideConnection()) {
                    homeActivity.clearOutsideConnection();
                }
                // The id is kept in a static field of CameraSettings, so it outlives this
                // fragment.
                CameraSettings.disconnectedBaseId = accessPoint;
            } else {
                if (ViewMode.CAMERA == viewMode) {
                    showRecordingList(homeActivity);
                }
                // During pending registration an offline device only resets the views and returns
                // without the error. When online it falls through to showError.
                if (!networkStatusManager.isOnline()) {
                    resetViewsOnDisconnect();
                    return;
                } else {
                    CameraLogger.logTrace("Disconnect in Streaming." + settings.isBsCameraWithoutUserSelected());
                }
            }
            homeActivity.showError(43, "base station dissconnection.");
        }
    }

    /**
     * Recording-List表示モードを初期化するメソッド.
     *
     * @param isUpdateView true:表示の更新を行う false:表示の更新を行わない.
     */
    public void initializeScreen(HdcamerasHomeActivity activity, boolean isUpdateView) {
        CameraLogger.logTrace("initializeScreen isUpdateView:" + isUpdateView);
        // The reserved action is reset before the null checks, so it is reset even when the views
        // are not created yet.
        reservedAction = UiEvent.START_HOMESECURITY_TOP;
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView == null || recordingListView == null) {
                return;
            }
        } else {
            if (petCameraView == null) {
                return;
            }
            if (recordingListView == null) {
                return;
            }
        }
        final boolean isDiconnected = false;
        // The live stream is stopped before switching to the list. Passing false marks this as a
        // normal stop, unlike stopLiveStreamOnDisconnect.
        stopLiveStream(activity, isDiconnected);
        if (viewMode == ViewMode.CAMERA) {
            if (!settings.isBsCameraWithoutUserSelected()) {
                if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                    if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_NON) {
                        cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_NON);
                        updateTalkUi(activity);
                    }
                }
            } else {
                if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_PRESS_TALK || petCameraView.getTalkState() == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
                    if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                        petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                        updateTalkUi(activity);
                    }
                }
            }
        }
        showRecordingList(activity);
        if (isUpdateView) {
            updateView(activity);
        }
    }

    public void onCameraPositionChanged(String jsonData) {
        if (null != petCameraView) {
            petCameraView.updatePosition(jsonData);
        }
    }

    public void setTempTutorialVisible(boolean visible) {
        if (visible) {
            // The temperature tutorial appears only for camera index 0 in list mode, and only when
            // the tutorial setting is not "0" and the device kind check fails. Showing it records
            // it for the current base.
            if (!settings.isDeviceKindFive() && isTemperatureTutorialNeeded() && cameraIndex == 0
                    && viewMode == ViewMode.REC_LIST && !settings.getTutorialChecked().equals("0")) {
                tutorialDialog = TutorialDialog.newInstance(R.layout.hdcameras_tutorial_temp);
                tutorialDialog.showFragment(tutorialDialog, getActivity().getFragmentManager());
                settings.addTempTutorialData(true, settings.getBaseViannaId());
                return;
            }
        } else if (tutorialDialog != null && !settings.isDeviceKindFive()) {
            tutorialDialog.dismissFragment(tutorialDialog);
        }
    }

    /**
     * onBackPressed処理.
     *
     * @return true:このMethod内で処理を行った false:処理する必要なし.
     */
    public boolean onBackPressed(HdcamerasHomeActivity activity) {
        if (petCameraView != null && petCameraView.getVisibility() == View.VISIBLE) {
            if (petCameraView.isShowingTutorial()) {
                petCameraView.clearVoiceTutorial();
                return true;
            } else {
                // For petCameraView the rating is only flagged, not shown, and an active talk is
                // ended. Processing then continues with the checks below instead of consuming the
                // key.
                if (ratingTracker.shouldShowRateDialog(getActivity().getApplicationContext())) {
                    settings.setFlagDP(true);
                }
                if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                    petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                    handleRequestResult(30307);
                }
            }

        }
        if (cameraView != null && cameraView.getVisibility() == View.VISIBLE) {
            if (cameraView.hasTutorialLayout()) {
                cameraView.dismissTutorial();
                return true;
            } else {
                if (ratingTracker.shouldShowRateDialog(getActivity().getApplicationContext())) {
                    activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION));
                    return true;
                }
            }
        }

        // In camera mode, and during pending registration, false is returned so the activity
        // handles back itself. Only the list mode outside registration goes to GRAN_TOP and
        // consumes the key.
        if (ViewMode.REC_LIST != viewMode) {
            return false;
        }
        if (isPendingCameraRegistration(activity)) {
            // no op on registration-pending phase
            return false;
        }
        applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
        return true;
    }

    /**
     * ライブ中であればライブを停止する.
     */
    public void onStopView() {
        // Only a LIVE state stops the stream. Other states leave the views untouched.
        if (viewState.isLiveState(HomeViewState.LiveState.LIVE)) {
            if (!settings.isBsCameraWithoutUserSelected()) {
                cameraView.stopLive();
            } else {
                petCameraView.stopLive();
            }
        }
    }

    public void setChangeViewImage(int resId) {
        changeViewButton.setImageResource(resId);
    }

    public void updateBaseInformation(HdcamerasHomeActivity activity, String baseVianaId) {
        boolean isSelectedBase = TextUtils.equals(baseVianaId, settings.getBaseViannaId());
        // This stays GONE, so the top bar is shown only while camera registration is pending.
        int barVisibility = View.GONE;
        if (isSelectedBase) {
            CameraLogger.logTrace("updateBaseInformation");
            if (recordingListView != null && recordingListView.isTodayListDisplayed()
                    && !isTodayRecordingRequested(baseVianaId, settings.getSelectedCameraNumber())) {
                CameraLogger.logTrace("updateBaseInformation requestTodayRecording");
                requestTodayRecording(baseVianaId, settings.getSelectedCameraNumber());
            }
            CameraLogger.logTrace("userselected = " + settings.isBsCameraWithoutUserSelected());
            if (settings.isBsCameraWithoutUserSelected()) {
                if (petCameraView != null) {
                    updateCameraView();
                }
            } else {
                cameraView.setVisibility(View.VISIBLE);
                CameraLogger.logTrace("oncreateView = " + petCameraView);
                if (petCameraView != null && !settings.isPetViewRetained()) {
                    petCameraView.setVisibility(View.GONE);
                }
                cameraView.setHdcamerasTopFragment(this);
            }
            updateBaseStatus(baseVianaId);
        }
        // Bar visibility and navigation are updated for any base id, not only the selected one.
        if (mTopDelegate != null) {
            mTopDelegate.setBarVisibility(isPendingCameraRegistration(activity) ? View.VISIBLE : barVisibility);
        }
        activity.setNavigationEnabled(!isPendingCameraRegistration(activity));
    }

    public void setRectangleTutorialVisible(boolean visible) {
        if (visible) {
            tutorialDialog = TutorialDialog.newInstance(R.layout.hdcameras_tutorial_rectangle);
            tutorialDialog.showFragment(tutorialDialog, getActivity().getFragmentManager());
            // The shown flag is saved when the tutorial opens. Hiding only hides the dialog, while
            // the temperature tutorial dismisses it.
            settings.setRectangleTutorialShown(true);
            return;
        }
        if (tutorialDialog != null) {
            tutorialDialog.hideFragment(tutorialDialog);
        }
    }

    /**
     * 拠点は登録済みだがカメラが未登録の状態かを判定する.
     */
    public boolean isPendingCameraRegistration(HdcamerasHomeActivity activity) {
        int baseCount = settings.getRegisteredBases().size();
        int cameraCount = activity.getAllCameraData().length;
        boolean hmdectAvailable = HmdectLauncher.isAvailable(activity);
        boolean hasRegisteredDevice = HdCameraManager.getInstance().hasRegisteredDevice();
        // True only when at least one base is registered, the activity has no camera data, the
        // HmdectLauncher is unavailable and HdCameraManager has no registered device. With no
        // registered bases it is always false, so an empty install never counts as pending.
        return baseCount != 0 && cameraCount == 0 && !hmdectAvailable && !hasRegisteredDevice;
    }

    /**
     * カメラ情報の更新を画面に反映する.
     *
     * @return 全カメラ数.
     */
    public int updateCameraInformation(HdcamerasHomeActivity activity, String baseVianaId) {
        // When not resumed, no view is touched and only the camera count is returned, so callers
        // still get the same value.
        if (!isResumed()) {
            CameraLogger.logTrace("HdcamerasTopFragment unResumed.updateCameraInformation return.");
            return activity.getAllCameraData().length;
        }
        CameraLogger.logTrace("updateCameraInformation start.");
        CameraInfo[] allCameraData = activity.getAllCameraData();
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " allCameraData.length:" + allCameraData.length);
        if (mTopDelegate != null) {
            mTopDelegate.setBarVisibility(isPendingCameraRegistration(activity) ? View.VISIBLE : View.GONE);
        }
        activity.setNavigationEnabled(!isPendingCameraRegistration(activity));
        if (TextUtils.equals(baseVianaId, settings.getBaseViannaId())) {
            int cameraNo = settings.getSelectedCameraNumber();
            CameraLogger.logTrace("userselected = " + settings.isBsCameraWithoutUserSelected());
            if (settings.isBsCameraWithoutUserSelected()) {
                if (petCameraView != null) {
                    updateCameraView();
                }
            } else {
                cameraView.setVisibility(View.VISIBLE);
                CameraLogger.logTrace("oncreateView = " + petCameraView);
                if (petCameraView != null && !settings.isPetViewRetained()) {
                    petCameraView.setVisibility(View.GONE);
                }
                cameraView.setHdcamerasTopFragment(this);
            }
            // Camera number 0 takes the path that picks an available camera instead of looking one
            // up. If none can be picked, the screen goes to ADD_DEVICE only when there is also no
            // registered device and no HmdectLauncher.
            if (cameraNo == 0) {
                if (!selectAvailableCamera(activity)) {
                    boolean hasRegisteredDevice = HdCameraManager.getInstance().hasRegisteredDevice();
                    boolean hmdectAvailable = HmdectLauncher.isAvailable(activity);
                    if (!hasRegisteredDevice && !hmdectAvailable) {
                        applyHomeState(activity, HdcamerasHomeActivity.ContainerType.ADD_DEVICE);
                        return allCameraData.length;
                    }
                    applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
                    return allCameraData.length;
                }
            } else {
                CameraInfo cameraInfo = settings.findCameraByIndex(baseVianaId, cameraNo);
                if (cameraInfo != null) {
                    updateCameraName(cameraInfo.getCameraName());
                    updateCameraState(cameraInfo);
                    updateCameraSettings(cameraInfo);
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        // The status view is refreshed when the status code is 0 or no live stream
                        // runs, so a nonzero status does not overwrite the screen during live
                        // view.
                        if (cameraInfo.getStatusCode() == 0 || !cameraView.isLiveRunning()) {
                            updateCameraStatus((JSONObject) cameraInfo);
                        }
                    } else {
                        if (settings.hasRecordingList(baseVianaId)) {
                            recordingListView.setCamera(cameraInfo);
                        }
                        petCameraView.setStatusCode(cameraInfo.getStatusCode());
                        // isStatusReceived is only ever set here and only for a nonzero status
                        // code. A code of 0 leaves it unchanged.
                        if (cameraInfo.getStatusCode() != 0) {
                            isStatusReceived = true;
                        }
                        // This has the same rule as the other view, and it is also skipped while
                        // settings suppress updates.
                        if ((cameraInfo.getStatusCode() == 0 || !petCameraView.isLiveRunning()) && !settings.isUpdateSuppressed()) {
                            updateCameraStatus((JSONObject) cameraInfo);
                        }
                        if (!petCameraView.isStatusHandled(cameraInfo.getStatusCode()) && !settings.isUpdateSuppressed()) {
                            petCameraView.setControlEnabled(false);
                        }
                        updatePetCameraSettings(cameraInfo);
                        petCameraView.refreshCameraLayout();
                        petCameraView.setImageResourceRectangleButton(settings.getRectangleButtonImage());
                        petCameraView.refreshPresetButtons();
                        CameraLogger.logTrace("Log develop in updateCameraInformation() in. receive notify");
                        // This must run before presetPositions is overwritten below, because it
                        // compares the incoming preset list with the one from the previous
                        // notification.
                        if (petCameraView.isShowingPreset() && cameraInfo.isPresetChanged(presetPositions)) {
                            CameraLogger.logTrace("Log develop in updateCameraInformation() in. isShowingPreset = true");
                            petCameraView.setPresetMode(PETCameraView.PresetMode.VIEW);
                        }
                        presetPositions = cameraInfo.getPresetList();
                        // isPresetUpdated is cleared here so one preset save is handled on exactly
                        // one notification and not repeated on later ones.
                        if (petCameraView.isShowingEditPresetName() && isPresetUpdated) {
                            isPresetUpdated = false;
                            CameraLogger.logTrace("Log develop in isShowingEditPresetName() = true in.");
                            if (petCameraView.isPresetNameInputShown()) {
                                petCameraView.setPresetNameEditing(false);
                            } else {
                                petCameraView.updateNextButton(getTopToolbar().getNextButton(), false);
                                petCameraView.setPresetMode(PETCameraView.PresetMode.VIEW);
                            }
                            petCameraView.closePresetEditor();
                        } else if (isPresetUpdated) {
                            isPresetUpdated = false;
                            petCameraView.updateNextButton(getTopToolbar().getNextButton(), true);
                        }
                        petCameraView.refreshPresetList();
                        petCameraView.updateCameraInfo(cameraInfo, presetIndex);
                        activity.updateCameraToolbar();
                        if (settings.isExtendedStatusEnabled()) {
                            updatePetStatus((JSONObject) cameraInfo);
                            petCameraView.refreshStatusView();
                        }
                    }
                    recordingListView.refresh();
                } else {
                    // The selected camera is no longer in settings. Fallbacks are tried in order:
                    // ADD_DEVICE when nothing is registered anywhere, then GRAN_TOP when not
                    // pending registration, else back to the list with another camera selected.
                    activity.showMessageDialog(new HdcamerasMessageDialog(HdcamerasMessageDialog.MessageType.DIA063_ALREADY_DEREGISTRATION_CAMERA));
                    boolean hasRegisteredDevice = HdCameraManager.getInstance().hasRegisteredDevice();
                    boolean hmdectAvailable = HmdectLauncher.isAvailable(activity);
                    if (allCameraData.length < 1 && !hasRegisteredDevice && !hmdectAvailable) {
                        applyHomeState(activity, HdcamerasHomeActivity.ContainerType.ADD_DEVICE);
                        return allCameraData.length;
                    }
                    if (!isPendingCameraRegistration(activity)) {
                        applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
                        return allCameraData.length;
                    }
                    if (viewMode == ViewMode.CAMERA) {
                        showRecordingList(activity);
                    }
                    selectAvailableCamera(activity);
                }
            }
            refreshViews();
        }
        return allCameraData.length;
    }

    public ImageView getVoiceIcon() {
        return (ImageView) bottomButtonBar.findViewById(R.id.hdcameras_voice_in_top);
    }

    public void showToast(int messageId) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), messageId, Toast.LENGTH_SHORT);
        // The vertical offset of 200 is in pixels from the bottom, so it moves with screen
        // density.
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.show();
    }

    public void onLiveStartRequested(HdcamerasHomeActivity activity) {
        String baseViannaId = settings.getBaseViannaId();
        // Without a base connection, pending registration only resets the views. Otherwise the
        // screen returns to GRAN_TOP.
        if (!networkManager.isBaseConnected(baseViannaId)) {
            if (isPendingCameraRegistration(activity)) {
                resetViewsOnDisconnect();
                return;
            }
            applyHomeState(activity, HdcamerasHomeActivity.ContainerType.GRAN_TOP);
            return;
        }
        int cameraNo = settings.getSelectedCameraNumber();
        CameraInfo cameraInfo = settings.findCameraByIndex(baseViannaId, cameraNo);
        // Live starts only when the camera status is 0, and only then is liveStartPending cleared.
        // Any other status hides the start button and icon.
        if (cameraInfo != null && cameraInfo.getCameraStatus() == 0) {
            startLiveView(activity);
            liveStartPending = false;
            return;
        }
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                cameraView.setLiveStartBtnVisibility(View.GONE);
                cameraView.setTopIconVisibility(View.GONE);
            }
        } else if (petCameraView != null) {
            petCameraView.setLiveStartBtnVisibility(View.GONE);
            // petCameraView hides its icon with INVISIBLE, so it keeps its layout space, while
            // cameraView uses GONE.
            petCameraView.setTopIconVisibility(View.INVISIBLE);
        }
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public View.OnClickListener getMenuClickListener() {
        return menuClickListener;
    }

    public void setListPosition(int position) {
        listPosition = position;
    }

    /**
     * カメラ映像表示に切り替わるメソッド.
     */
    public void showCameraView(HdcamerasHomeActivity activity) {
        CameraLogger.logTrace("currentViewMode:" + viewMode);

        // Calling this again in camera mode does nothing, so the toolbar and audio setup are not
        // repeated.
        if (viewMode == ViewMode.CAMERA) {
            return;
        }
        setSaveMessageVisible(false);

        String baseViannaId = settings.getBaseViannaId();
        CameraInfo cameraInfo = settings.findCameraByIndex(baseViannaId, settings.getSelectedCameraNumber());
        if (cameraInfo != null) {
            if (cameraInfo.getDeviceKind() == 2 || cameraInfo.getDeviceKind() == 6 || cameraInfo.getDeviceKind() == 7 || cameraInfo.getDeviceKind() == 8) {
                if (EoliaLauncher.isAvailable(activity)) {
                    if (settings.isEoliaNoticeEnabled() && petCameraView.isRecordAvailable()) {
                        activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP018_EOLIA_NOTICE));
                    }
                }
            }
        }
        viewState = viewState.withTransitionalState(HomeViewState.TransitionalState.TOP);

        viewMode = ViewMode.CAMERA;
        if (!settings.isBsCameraWithoutUserSelected()) {
            // The container height is captured only once. 0 means it has not been taken yet.
            if (cameraView.getBaseDisplayHeight() == 0) {
                RelativeLayout top = (RelativeLayout) activity.findViewById(R.id.container);
                cameraView.setBaseDisplayHeight(top.getHeight());
            }
        } else {
            if (petCameraView.getBaseDisplayHeight() == 0) {
                RelativeLayout top = (RelativeLayout) activity.findViewById(R.id.container);
                petCameraView.setBaseDisplayHeight(top.getHeight());
            }
        }

        // A new toolbar fragment is created on each switch to camera mode, carrying over the
        // button states from the top toolbar when it exists.
        cameraToolbar = new CameraToolbarFragment();
        if (mTopDelegate != null) {
            cameraToolbar.setButtonStates(mTopDelegate.getSettingsCamButton(), mTopDelegate.getNextButton());
        }
        activity.setCameraToolbar(cameraToolbar);

        coordinatorLayout.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        if (!settings.isBsCameraWithoutUserSelected()) {
            // Aspect ratio 0 with a MATCH_PARENT height lets the view fill the container instead
            // of keeping a fixed ratio.
            cameraView.setAspectRatio(0.0F);
            RelativeLayout.LayoutParams cameraViewLp = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
            cameraViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            cameraView.setLayoutParams(cameraViewLp);
            setRequestedOrientation(activity);
            loadingLayout.setVisibility(View.GONE);
            cameraView.showRecordingUi();
            activity.setNavigationEnabled(true);
            cameraView.setToolBarTitle(cameraToolbar.getCameraTitle());
        } else {
            if (cameraView != null) {
                cameraView.setVisibility(View.GONE);
            }
            petCameraView.setAspectRatio(0.0F);
            RelativeLayout.LayoutParams cameraViewLp = (RelativeLayout.LayoutParams) petCameraView.getLayoutParams();
            cameraViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            petCameraView.setLayoutParams(cameraViewLp);
            setRequestedOrientation(activity);
            petCameraView.showLiveLayout();

            activity.setNavigationEnabled(true);
            petCameraView.setToolBarTitle(cameraToolbar.getPetTitle());
            petCameraView.refreshZoomRatio();
        }

        // Rotation is freed only when the camera toolbar has not locked the orientation.
        if (!CameraToolbarFragment.isOrientationLocked()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // While the camera screen is shown, the volume keys control the voice call stream.
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView.getAudioStreamMuted()) {
                networkManager.setAudioMode(3);
            } else {
                networkManager.setAudioMode(2);
            }
            cameraView.updateMuteIcon();
        } else {
            updateCameraView();
            // If muted while a talk is in progress, the audio mode is left unchanged. Unmuted
            // mutual talk and the other unmuted states each get their own mode.
            if (petCameraView.getAudioStreamMuted()) {
                if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_NON) {
                    networkManager.setAudioMode(3);
                }
            } else if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
                networkManager.setAudioMode(0);
            } else {
                networkManager.setAudioMode(2);
            }
            petCameraView.updateAudioState();
        }

        // スリープ抑止
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setPhotoPending(boolean photoPending) {
        isPhotoPending = photoPending;
    }

    /**
     * This returns null when the requested view has not been created.
     */
    public HdcamerasFrameLayout getCameraView(boolean isPetCamera) {
        if (isPetCamera) {
            return petCameraView;
        }
        return cameraView;
    }

    public void stopLiveStreamOnDisconnect(HdcamerasHomeActivity activity) {
        stopLiveStream(activity, true);
    }

    /**
     * @return true:録画リスト表示中
     */
    public boolean isRecListMode() {
        return viewMode == ViewMode.REC_LIST;
    }

    public void startLiveIfStopped(HdcamerasHomeActivity activity) {
        if (!networkStatusManager.isOnline()) {
            requestLiveStart(activity);
        }
    }

    /**
     * @return true:カメラ映像表示中
     */
    public boolean isCameraMode() {
        return viewMode == ViewMode.CAMERA;
    }

    public View.OnClickListener getMainClickListener() {
        return mainClickListener;
    }

    /**
     * 一つ前のカメラに切り替える. 先頭の場合は末尾のカメラに切り替える.
     */
    public void selectPreviousCamera(HdcamerasHomeActivity activity) {
        int snapIndex = settings.getSelectedCameraNumber();
        List<CameraInfo> cameras = getRecordList();
        // The list is walked backwards to find the selected camera, then the one before it is
        // chosen, wrapping from the first to the last. With 3 cameras and a match at index 0,
        // index 2 is chosen. If the selected number is not in the list, or the list is empty,
        // nothing changes.
        for (int i = cameras.size() - 1; i > -1; i--) {
            if (cameras.get(i).getCameraNo() == snapIndex) {
                changeCamera(activity, cameras.get(i == 0 ? cameras.size() - 1 : i - 1));
                return;
            }
        }
    }

    public View.OnTouchListener getVoiceTouchListener() {
        return voiceTouchListener;
    }

    /**
     * 次のカメラに切り替える. 末尾の場合は先頭のカメラに切り替える.
     */
    public void selectNextCamera(HdcamerasHomeActivity activity) {
        int snapIndex = settings.getSelectedCameraNumber();
        List<CameraInfo> cameras = getRecordList();
        int first = 0;
        // This finds the selected camera and chooses the next one, wrapping from the last to the
        // first. With 3 cameras and a match at index 2, index 0 is chosen. A single camera selects
        // itself again. No match means no change.
        for (int i = 0; i < cameras.size(); i++) {
            if (cameras.get(i).getCameraNo() == snapIndex) {
                changeCamera(activity, cameras.get(i != cameras.size() - 1 ? i + 1 : first));
                return;
            }
        }
    }

    public void showVideoStartButton() {
        CameraLogger.logTrace("showVideoStartButton");
        // No start button is shown while the disconnect timer runs, and the live state is left as
        // it was. Otherwise the state becomes STOP, but the button appears only for a camera with
        // status 0.
        if (settings.isDisconnectTimerRunning()) {
            return;
        }
        viewState = viewState.withLiveState(HomeViewState.LiveState.STOP);
        CameraInfo cameraInfo = settings.getCameraValue(settings.getSelectedBaseNumber(), settings.getSelectedCameraNumber());
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null && cameraInfo != null && cameraInfo.getCameraStatus() == 0) {
                cameraView.setLiveStartBtnVisibility(View.VISIBLE);
            }
        } else {
            if (petCameraView != null && cameraInfo != null && cameraInfo.getCameraStatus() == 0) {
                petCameraView.setLiveStartBtnVisibility(View.VISIBLE);
            }
        }
    }
}
