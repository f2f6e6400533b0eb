package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaActionSound;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.TutorialDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasTopFragment extends HdcamerasBaseFragment {
    private AppBarLayout appBarLayout;
    private JSONArray cloudRecordList;
    private TutorialDialog cameraSettings;
    private View overlayView;
    private TopAnimationHelper animationHelper;
    private SubRequest subRequest;
    private int subRequestArg;
    public int cameraIndex;

    private boolean isRecording = false;
    private boolean isPhotoPending = false;
    private boolean isCameraReady = false;
    private boolean autoStartLivePermission = false;
    private boolean isLiveEnabled = true;
    private boolean isBarVisible = false;
    private boolean isAutoTrack = false;
    private int cameraMode = 0;
    private boolean streamStopPending = false;

    private int counter = 0;
    private Handler handler = new Handler();

    public int retryCount = 0;
    private Runnable hideBarTask = new Runnable() {
        @Override
        public void run() {
            handleRequestResult(30307);
        }
    };

    private boolean isRecordStopPending = false;
    private boolean busy = false;
    private boolean fullScreenPending = false;
    private boolean isZoomOpen = false;
    private boolean explanationPending = false;
    private Handler handler2 = new Handler();
    public boolean hasAutoOpenedCamera = false;
    private CountDownTimer mShortToastTimer = null;
    private CountDownTimer eraseBarTimer = null;

    private HdcamerasAnimationManager barController = null;
    private UiEvent reservedAction = UiEvent.START_HOMESECURITY_TOP;
    private ViewMode viewMode = ViewMode.REC_LIST;

    private HdcamerasTopCameraView cameraView = null;
    private PETCameraView petCameraView = null;

    private ImageView bottomImage = null;

    private LinearLayout loadingLayout = null;

    private ImageView mVoiceIcon = null;
    private CameraToolbarFragment cameraToolbar = null;

    private HomeViewState viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY).build();

    private MediaActionSound shutterSound;

    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION
    }

    private enum TimerType {
        TIMER_SHORT_TOAST,
        TIMER_LONG_TOAST,
        TIMER_ERASE_BAR
    }

    private enum ViewMode {
        REC_LIST,
        CAMERA
    }

    /**
     * Runs once the live stream has stopped and performs the action reserved in reservedAction.
     * Setting screens always navigate. HDCAMERAS_REC_PLAY switches only while the selected base is
     * connected. Any other reserved action does nothing.
     */
    private void onStreamStopped(HdcamerasHomeActivity activity) {
        CameraLogger.logTrace("Complete to stop stream.");
        activity.dismissProgressDialog();
        // Only the REC_PLAY branch resets reservedAction to START_HOMESECURITY_TOP. The
        // setting-screen path leaves it unchanged.
        if (reservedAction != UiEvent.CAMERA_COMMON_SETTING_DISP && reservedAction != UiEvent.HDCAMERAS_COMMON_SETTING_DETECTION_DISP) {
            if (reservedAction == UiEvent.HDCAMERAS_REC_PLAY) {
                viewState = viewState.isTransitionalFrom(HomeViewState.TransitionalState.REC);
                CameraLogger.logTrace("complete stop stream getConnectedWiFiSSID: " + NetworkController.getInstance().isBaseConnected(ActionDispatcher.getSelectedBaseName()));
                if (NetworkController.getInstance().isBaseConnected(ActionDispatcher.getSelectedBaseName())) {
                    activity.switchScreen(reservedAction);
                }
                reservedAction = UiEvent.START_HOMESECURITY_TOP;
                return;
            }
            return;
        }
        ActionDispatcher.setSelectedCameraNo(ActionDispatcher.getSelectedCameraNo());
        ActionDispatcher.setSelectedCameraIndex(ActionDispatcher.findCameraIndex(ActionDispatcher.getSelectedBaseName()));
        CallViewHelper.navigateTo(reservedAction);
    }

    /**
     * Ends push-to-talk. The call state becomes 3 when the audio stream is muted and 2 otherwise.
     */
    private void endTalk(HdcamerasHomeActivity activity) {
        CameraLogger.logTrace("CALL_PRESS_TALK stop");
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which releases the orientation lock that beginTalk
        // applied.
        activity.setRequestedOrientation(-1);
        if (!ActionDispatcher.isPetCameraSelected()) {
            if (this.cameraView.getAudioStreamMuted()) {
                CallManager.setCallState(3);
            } else {
                CallManager.setCallState(2);
            }
            // The talk state is reset and 30307 is sent only if talk is not already CALL_NON, so a
            // repeated stop sends no second request.
            if (this.cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_NON) {
                this.cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_NON);
                handleRequestResult(30307);
                this.cameraView.updateMuteIcon();
                updateTalkUi(activity);
            }
        } else {
            if (this.petCameraView.getAudioStreamMuted()) {
                CallManager.setCallState(3);
            } else {
                CallManager.setCallState(2);
            }
            if (this.petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                this.petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                handleRequestResult(30307);
                this.petCameraView.updateMuteIcon();
                updateTalkUi(activity);
            }
        }
        // In landscape the bars are shown during talk, so the erase-bar timer is restarted to hide
        // them again.
        if (activity.isLandscape()) {
            startTimer(activity, TimerType.TIMER_ERASE_BAR);
        }
    }

    /**
     * Starts push-to-talk. The orientation lock must come first so a rotation cannot recreate the
     * view in the middle of the talk.
     */
    private void beginTalk(HdcamerasHomeActivity activity) {
        CameraLogger.logTrace("CALL_PRESS_TALK start");
        Configuration mConfiguration = getResources().getConfiguration();
        WindowManager mWm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int ot = mConfiguration.orientation;
        int rotation = mWm.getDefaultDisplay().getRotation();
        CameraLogger.logInfo("[HD_CAMERA_LOG] Rotation fixed. orientation=" + ot + " rotation=" + rotation);
        // Lock the screen to its current orientation while talking.
        switch (rotation) {
            // Display rotation is relative to the device's natural orientation, so the same
            // rotation can mean landscape on a phone and portrait on a tablet. The configuration
            // orientation (1 = portrait, 2 = landscape) tells them apart. For example, ROTATION_90
            // with ot 2 locks to 0 (landscape), and with ot 1 it locks to 9 (reverse portrait).
            case Surface.ROTATION_90:
                if (ot == 2) {
                    activity.setRequestedOrientation(0);
                    break;
                } else {
                    activity.setRequestedOrientation(9);
                    break;
                }
            case Surface.ROTATION_180:
                if (ot == 1) {
                    activity.setRequestedOrientation(9);
                    break;
                } else {
                    activity.setRequestedOrientation(8);
                    break;
                }
            case Surface.ROTATION_270:
                if (ot == 2) {
                    activity.setRequestedOrientation(8);
                    break;
                } else {
                    activity.setRequestedOrientation(1);
                    break;
                }
            default:
                if (ot == 1) {
                    activity.setRequestedOrientation(1);
                    break;
                } else {
                    activity.setRequestedOrientation(0);
                    break;
                }
        }
        // The talk state has to be set before 30307 is sent, because the request payload reads
        // talkMode from the view.
        if (!ActionDispatcher.isPetCameraSelected()) {
            this.cameraView.setTalkState(HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK);
        } else {
            this.petCameraView.setTalkState(PETCameraView.TalkState.CALL_PRESS_TALK);
        }
        handleRequestResult(30307);
        CallManager.setCallState(1);
        if (!ActionDispatcher.isPetCameraSelected()) {
            this.cameraView.updateMuteIcon();
        } else {
            this.petCameraView.updateMuteIcon();
        }
        updateTalkUi(activity);
    }

    /**
     * Updates the buttons and messages to match the current talk state. Branches that return early
     * skip the re-enabling at the end. Only states that break out re-enable the views and
     * bottomImage.
     */
    private void updateTalkUi(HdcamerasHomeActivity activity) {
        if (!ActionDispatcher.isPetCameraSelected()) {
            switch (this.cameraView.getTalkState()) {
                case CALL_PRESS_TALK:
                    this.cameraView.setTalkButtonState(true);
                    setViewEnabled(false);
                    this.bottomImage.setEnabled(false);
                    if (isPlaying()) {
                        setTalkMessageVisible(true);
                        return;
                    } else {
                        showToast(activity, R.string.hdcameras_alternate_talk_message, false, false);
                        return;
                    }
                default:
                    setTalkMessageVisible(false);
                    this.cameraView.setToastMesVisibility(8);
                    this.cameraView.setTalkButtonState(false);
                    break;
            }
        } else {
            switch (this.petCameraView.getTalkState()) {
                case CALL_MUTUAL_TALK:
                    this.petCameraView.changeBtmPushTalk(true);
                    setViewEnabled(true);
                    // isAutoTrack is set while press-talk is active. When mutual talk follows, the
                    // leftover talk toast is hidden and the flag is cleared.
                    if (this.isAutoTrack) {
                        if (this.petCameraView.getMesID() == R.string.hecameras_mutual_talk_message || this.petCameraView.getMesID() == R.string.hdcameras_alternate_talk_message) {
                            this.petCameraView.setToastMesVisibility(8);
                        }
                        this.isAutoTrack = false;
                    }
                    this.petCameraView.setBtmChangeViewEnable(true);
                    if (ActionDispatcher.isMutualTalkAvailable() || ActionDispatcher.isAlternateTalkAllowed()) {
                        showToast(activity, R.string.hecameras_mutual_talk_message, true, true);
                        return;
                    }
                    return;
                case CALL_PRESS_TALK:
                    this.petCameraView.changeBtmPushTalk(true);
                    setViewEnabled(false);
                    this.petCameraView.setBtmChangeViewEnable(false);
                    showToast(activity, R.string.hdcameras_alternate_talk_message, false, false);
                    this.isAutoTrack = true;
                    return;
                default:
                    if (this.petCameraView.getMesID() == R.string.hecameras_mutual_talk_message || this.petCameraView.getMesID() == R.string.hdcameras_alternate_talk_message) {
                        this.petCameraView.setToastMesVisibility(8);
                    }
                    this.petCameraView.setBtmChangeViewEnable(true);
                    this.isAutoTrack = false;
                    this.petCameraView.changeBtmPushTalk(false);
                    break;
            }
        }
        setViewEnabled(true);
        this.bottomImage.setEnabled(true);
    }

    private void refreshView(HdcamerasHomeActivity activity) {
        connectCurrentCamera(activity, false);
    }

    /**
     * Lays out the bars for the current orientation. In landscape, barController receives the bar
     * layouts to animate. In portrait it receives nulls.
     */
    private void showTutorial(HdcamerasHomeActivity activity) {
        boolean isRecList;
        CameraLogger.logInfo("viewSwitch");
        if (this.viewMode == ViewMode.REC_LIST) {
            isRecList = true;
        } else {
            isRecList = false;
        }
        if (activity.isLandscape()) {
            CameraLogger.logTrace("viewSwitch IsLandscape true.");
            activity.setSystemBarVisibility(8);
            activity.findViewById(R.id.toolbar_separator).setVisibility(8);
            if (!ActionDispatcher.isPetCameraSelected()) {
                this.cameraView.setBtmBarVisibility(8);
                this.cameraView.setTopToolBarVisibility(0);
                this.cameraView.setBtmToolBarVisibility(0);
                this.barController = new HdcamerasAnimationManager(activity, this.cameraView.getTopBarLayout(), this.cameraView.getBtmBarLayout());
                this.cameraView.setTopIconVisibility(8);
                this.cameraView.setVideoViewSetting(this.cameraView.isMainVideoVisible(), true, isRecList);
            } else {
                this.petCameraView.setBtmBarVisibility(8);
                this.petCameraView.setOpenCloseBtnVisibility(8);
                this.petCameraView.setTopToolBarVisibility(0);
                this.petCameraView.setBtmToolBarVisibility(0);
                this.petCameraView.setDisplayPantilLandscape(0);
                this.barController = new HdcamerasAnimationManager(activity, this.petCameraView.getTopBarLayout(), this.petCameraView.getBtmBarLayout(), this.petCameraView.getLayoutHorizontalPantilLandscape(), this.petCameraView.getLayoutVerticalPantilLandscape());
                this.petCameraView.setTopIconVisibility(4);
                this.petCameraView.applyVideoViewSettings(false, true, isRecList);
                // A hidden pet-camera panel keeps its bottom toolbar hidden in landscape.
                if (this.petCameraView.isPanelHidden()) {
                    this.petCameraView.setBtmToolBarVisibility(8);
                } else {
                    this.petCameraView.setBtmToolBarVisibility(0);
                }
            }
        } else {
            CameraLogger.logTrace("viewSwitch IsLandscape false.");
            activity.setSystemBarVisibility(0);
            activity.findViewById(R.id.toolbar_separator).setVisibility(0);
            if (!ActionDispatcher.isPetCameraSelected()) {
                this.cameraView.setTopIconVisibility(0);
                this.cameraView.setTopToolBarVisibility(8);
                this.cameraView.setBtmToolBarVisibility(8);
                this.barController = new HdcamerasAnimationManager(activity, null, null);
                this.cameraView.setWipeSettingVisibility(8);
                if (!isRecList) {
                    this.cameraView.setBtmIconVisibility(0);
                    this.cameraView.setBtmBarVisibility(0);
                }
                this.cameraView.setTopIconVisibility(0);
                this.cameraView.setVideoViewSetting(this.cameraView.isMainVideoVisible(), false, isRecList);
            } else {
                this.petCameraView.setTopIconVisibility(0);
                this.petCameraView.setTopToolBarVisibility(8);
                this.petCameraView.setBtmToolBarVisibility(8);
                this.petCameraView.setDisplayPantilLandscape(8);
                this.barController = new HdcamerasAnimationManager(activity, null, null);
                if (!isRecList) {
                    this.petCameraView.setBtmIconVisibility(8);
                    this.petCameraView.setBtmBarVisibility(8);
                    this.petCameraView.setOpenCloseBtnVisibility(0);
                }
                this.petCameraView.setTopIconVisibility(0);
                if (!this.petCameraView.isShowActionLogDetectArea2()) {
                    this.petCameraView.applyVideoViewSettings(false, false, isRecList);
                }
                if (this.petCameraView.isPanelHidden()) {
                    this.petCameraView.resetPanelLayout();
                }
            }
        }
        // Both orientations reset the container's top margin to 0.
        RelativeLayout mRelativeLayout = (RelativeLayout) activity.findViewById(R.id.container);
        ViewGroup.MarginLayoutParams mLP = (ViewGroup.MarginLayoutParams) mRelativeLayout.getLayoutParams();
        mLP.setMargins(mLP.leftMargin, 0, mLP.rightMargin, mLP.bottomMargin);
        mRelativeLayout.setLayoutParams(mLP);
    }

    public void resetTalk() {
        if (this.petCameraView != null && this.petCameraView.isShowingPresetList2()) {
            this.petCameraView.requestClearLullabyList();
        }
    }

    public View.OnTouchListener getTouchListener() {
        return this.mScrollTouchListener;
    }

    /**
     * Shows the recording indicator. A status of 0 hides it. Any other status shows it only while
     * playing. Status 3 shows the manual icon and 2 shows the motion icon. Other values keep the
     * previous icon. With no matching camera, nothing changes.
     */
    public void displayRecordingIconInTop() {
        CameraLogger.logTrace("PETCameraView, displayRecordingIconInTop");
        String baseName = ActionDispatcher.getSelectedBaseName();
        int cameraNo = ActionDispatcher.getSelectedCameraNo();
        CameraInfo camera = ActionDispatcher.findCamera(baseName, cameraNo);
        if (camera != null) {
            int cameraRecordMode = camera.getRecordStatus();
            if (cameraRecordMode == 0) {
                this.loadingLayout.setVisibility(8);
                return;
            }
            int i;
            LinearLayout linearLayout = this.loadingLayout;
            if (isPlaying()) {
                i = 0;
            } else {
                i = 8;
            }
            linearLayout.setVisibility(i);
            if (cameraRecordMode == 3) {
                this.mVoiceIcon.setImageResource(R.drawable.mode_manual_white);
            } else if (cameraRecordMode == 2) {
                this.mVoiceIcon.setImageResource(R.drawable.mode_motion_white);
            }
        }
    }

    public LinearLayout getRecordListButton() {
        return (LinearLayout) this.overlayView.findViewById(R.id.bottom_button_record_list);
    }

    public AppBarLayout getAppBarLayout() {
        return this.appBarLayout;
    }

    public void hideToolbar() {
        if (this.cameraToolbar != null && isRecording() && !this.fullScreenPending) {
            this.cameraToolbar.showNightVisionTutorialIfNeeded();
        }
    }

    public TutorialDialog getListAdapter() {
        return this.cameraSettings;
    }

    public boolean isStreaming() {
        return this.isRecording;
    }

    public boolean isVideoReady() {
        if (ActionDispatcher.isPetCameraSelected()) {
            return this.petCameraView.isLiveVisible();
        }
        return this.cameraView.isVideoFrameHidden();
    }

    /**
     * -1 is SCREEN_ORIENTATION_UNSPECIFIED, which lets the system choose the orientation again.
     */
    void unlockOrientation() {
        this.isPhotoPending = false;
        getActivity().setRequestedOrientation(-1);
    }

    void releaseOrientationLock() {
        getActivity().setRequestedOrientation(-1);
        this.isPhotoPending = false;
    }

    void showStoragePermissionDenied() {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        this.isLiveEnabled = true;
        activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA076_STORAGE_PERMISSION_DENIED));
    }

    /**
     * Clears the orientation lock and marks live as auto-started, so the camera is not opened a
     * second time automatically.
     */
    void onOrientationChangeRequested() {
        getActivity().setRequestedOrientation(-1);
        this.autoStartLivePermission = true;
        this.hasAutoOpenedCamera = true;
    }

    void resetOrientationFlag() {
        getActivity().setRequestedOrientation(-1);
        this.isPhotoPending = false;
    }

    void showMicrophonePermissionDenied() {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        this.isLiveEnabled = true;
        this.isPhotoPending = false;
        activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA012_MICROPHONE_PERMISSION_DENIED));
    }

    /**
     * The record list is requested only when a record stop is pending and playback is running.
     */
    public void restartLiveIfNeeded() {
        if (this.isRecordStopPending && isPlaying()) {
            requestRecordList(ActionDispatcher.getSelectedBaseName(), ActionDispatcher.getSelectedCameraNo());
        }
    }

    @SuppressLint("SimpleDateFormat")
    protected String getCurrentDateString() {
        // Formats as year-month-day using the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    public void openGranTop() {
        setTopMode((HdcamerasHomeActivity) getActivity(), HdcamerasHomeActivity.ContainerType.GRAN_TOP);
    }

    /**
     * dismissAllowingStateLoss avoids the IllegalStateException that dismiss() throws after the
     * state has been saved. If no please-wait dialog is found, this does nothing.
     */
    public void dismissProgressDialog() {
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT.name());
        CameraLogger.logTrace("dismissProgressDialog dialogFragment = " + (dialogFragment != null ? dialogFragment.getTag() : "null"));
        if (dialogFragment != null && dialogFragment.getShowsDialog()) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public boolean isSwitchingCamera() {
        return this.streamStopPending;
    }

    public int getCameraIndex() {
        return this.cameraMode;
    }

    public void resetPetCameraFlag() {
        if (this.petCameraView.isShowingPresetList()) {
            this.petCameraView.requestClearPresetList2(false);
        }
    }

    public boolean isMotionPending() {
        return this.isZoomOpen;
    }

    public boolean isNotLive() {
        return !this.viewState.isLiveState(HomeViewState.LiveState.LIVE);
    }

    /**
     * Returns the width taken by on-screen keys, in pixels. For example, a real width of 2280 and
     * a usable width of 2148 give 132. When the keys sit along the bottom edge, the widths match
     * and the result is 0.
     */
    public int getSoftKeyWidth(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        CameraLogger.logTrace("hasSoftKeys real w/h = " + realWidth + "/" + realHeight);
        CameraLogger.logTrace("hasSoftKeys display w/h = " + displayWidth + "/" + displayHeight);
        return realWidth - displayWidth;
    }

    @Override
    public void handleRequestResult(int requestCode) {
        CameraLogger.logTrace("TOP webSocketEventSend request " + requestCode);
        super.handleRequestResult(requestCode);
        JSONObject data = new JSONObject();
        int cameraNo = ActionDispatcher.getSelectedCameraNo();
        try {
            switch (requestCode) {
                case 30302:
                    data.put("cameraNo", cameraNo);
                    break;
                case 30305:
                case 30306:
                case 30316:
                    data = null;
                    break;
                case 30307:
                    data.put("cameraNo", cameraNo);
                    data.put("talkMode", !ActionDispatcher.isPetCameraSelected() ? this.cameraView.getTalkState().getCode() : this.petCameraView.getTalkState().getValue());
                    break;
                // 30315 is not sent while a stop or a stream is still in progress. isCameraReady
                // is set so the start can be taken up later. Otherwise the recording flag and, on
                // W2, the stream-requested flag are cleared before sending.
                case 30315:
                    this.streamStopPending = false;
                    if (CameraSettings.videoSettings() || CameraSettings.upsideDown()) {
                        CameraLogger.logTrace("LiveStream JUDGMENT_START_CAMERA isProcessingStopLiveStream = " + CameraSettings.videoSettings() + ", isProcessingStream() = " + CameraSettings.upsideDown());
                        CameraLogger.logTrace("webSocketEventSend JUDGMENT_START_CAMERA 30315 no call");
                        this.isCameraReady = true;
                        return;
                    }
                    this.isCameraReady = false;
                    if (isStreaming()) {
                        this.isRecording = false;
                    }
                    if (NetworkController.getInstance().isW2Flag()) {
                        NetworkController.getInstance().setStreamRequested(false);
                    }
                    data.put("cameraNo", cameraNo);
                    break;
                case 30325:
                    // doOpen is 1 when cameraIndex is 0 and 0 otherwise.
                    data = new JSONObject().put("doOpen", this.cameraIndex != 0 ? 0 : 1);
                    CallViewHelper.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                    break;
                case 30328:
                    // Requests the opposite of the current setting, as 1 or 0.
                    data = new JSONObject().put("autotrack", ActionDispatcher.isAutoTrackOn() ? 0 : 1);
                    break;
                case 30329:
                    // This uses the same inversion as autotrack: it requests the opposite of the
                    // current display setting.
                    data = new JSONObject().put("isRectangleDisplay", ActionDispatcher.isRectangleDisplayOn() ? 0 : 1);
                    break;
                case 30331:
                    CallViewHelper.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                    data = null;
                    break;
                // 30332 is sent only while the activity exists and its drawer is UNLOCK. The
                // drawer is locked before sending, so a second request while it is locked is
                // dropped.
                case 30332:
                    HdcamerasHomeActivity actibity = (HdcamerasHomeActivity) getActivity();
                    if (actibity == null || actibity.getDrawerLockState() != HdcamerasHomeActivity.DrawerLockState.UNLOCK) {
                        CameraLogger.logTrace("requestCode:" + requestCode + " not send");
                        return;
                    } else {
                        actibity.setDrawerLockState(HdcamerasHomeActivity.DrawerLockState.LOCK);
                        data = null;
                        break;
                    }
                case 30407:
                    data = new JSONObject().put("kind", 0);
                    break;
            }
            CameraLogger.logTrace("requestCode:" + requestCode + " data:" + data);
            CallViewHelper.sendRequest(requestCode, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends directly with sendRequestWithData, so the handleRequestResult hook is not called for
     * brightness changes.
     */
    public void sendBrightnessRequest(int requestCode, int brightness) {
        JSONObject data = new JSONObject();
        try {
            data.put("brightness", brightness);
            CallViewHelper.sendRequestWithData(requestCode, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
