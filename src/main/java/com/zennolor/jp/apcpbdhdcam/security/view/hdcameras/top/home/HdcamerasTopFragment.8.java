package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.media.MediaActionSound;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.ui.dialogs.guide.ActionLogGuidanceBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.ui.dialogs.guide.AudioInforTracker;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import org.json.JSONObject;

/**
 * Top screen fragment that serves two layouts. settings.isPetMode() picks between cameraView with
 * animationHelper and petCameraView with petRecordAdapter, and most methods branch on it.
 */
public class HdcamerasTopFragment extends HdcamerasBaseFragment {

    private AppBarLayout mAppBarLayout;

    @Override
    protected void onConnectionStateChanged(ConnectionState connectionState) {
        if (!settings.isPetMode()) {
            cameraView.notifyConnectionState(connectionState);
            if (petCameraView != null) {
                if (!settings.hasPetCamera()) {
                    petCameraView.setVisibility(View.GONE);
                }
            }
            cameraView.unbindVideo();
        } else {
            if (petCameraView != null ) {
                updateCameraView();
                recordingListView.notifyConnecting(connectionState);
                petCameraView.onConnectionStateChanged(connectionState);
            }
        }
    }

    public void setTopState(HomeViewState.TransitionalState transition) {
        viewState = viewState.transitionTo(transition);
    }

    public void showRecordDate(String content) {
        if (!settings.isPetMode()) {
            if (animationHelper != null && recordingListView != null) {
                recordingListView.refreshThumbnailRow(content);
            }
        } else {
            if (petRecordAdapter != null && recordingListView != null) {
                recordingListView.refreshThumbnailRow(content);
            }
        }
    }

    /**
     * Result codes map as follows: 720 and 722 to 725 show the SD read error, 721 shows no SD
     * card, and any other code shows no status text. Results for another base or camera leave the
     * list untouched.
     */
    public void notifyRecordListResult(String baseVianaId, int cameraNo, int result) {
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo + " result:" + result);
        if (TextUtils.equals(baseVianaId, settings.getBaseVianaId()) && cameraNo == settings.getCameraNo()
                && recordingListView != null) {
            if (!settings.isPetMode()) {
                animationHelper.clear();
            } else{
                // The pet adapter is created on demand so the clear below and the status call
                // always have a target.
                if (petRecordAdapter == null) {
                    petRecordAdapter = new RecordingListAdapter2(getActivity(),
                            R.layout.hdcameras_top_recording_list_item);
                }
                petRecordAdapter.clear();
            }

            switch (result) {
                case 720:
                case 722:
                case 723:
                case 724:
                case 725:
                    if (!settings.isPetMode()) {
                        recordingListView.setRecordAdapterWithStatus(animationHelper, R.string.hdcameras_sd_read_error);
                    } else {
                        recordingListView.setPetAdapterWithStatus(petRecordAdapter, R.string.hdcameras_sd_read_error);
                    }
                    break;
                case 721:
                    if (!settings.isPetMode()) {
                        recordingListView.setRecordAdapterWithStatus(animationHelper, R.string.hdcameras_no_sd_card);
                    } else {
                        recordingListView.setPetAdapterWithStatus(petRecordAdapter, R.string.hdcameras_no_sd_card);
                    }
                    break;
                default:
                    if(hasPendingRequest()){
                        recordingListView.setPetAdapterWithStatus(petRecordAdapter, R.string.hdcameras_no_todays_recording);
                    }
                    else {
                        if (!settings.isPetMode()) {
                            recordingListView.setRecordAdapterWithStatus(animationHelper, 0);
                        } else {
                            recordingListView.setPetAdapterWithStatus(petRecordAdapter, 0);
                        }
                    }
                    break;
            }
        }

        // Runs on every path, including a mismatched base or camera and a missing list view, so
        // the loading state for that pair is always cleared.
        setVideoListLoading(baseVianaId, cameraNo, false);
    }

    /**
     * recordList must not be null: its length is read in the trace line before any other check.
     * Lists for another base or camera are ignored, but the loading flag is still cleared.
     */
    public void notifyRecordList(String baseVianaId, int cameraNo, RecordItem[] recordList) {
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo + " recordList.length:" + recordList.length);
        if (TextUtils.equals(baseVianaId, settings.getBaseVianaId()) && cameraNo == settings.getCameraNo()
                && recordingListView != null) {

            if (!settings.isPetMode()) {
                // Change notifications are off while the list is rebuilt. The finally block sends
                // one notifyDataSetChanged even if an add throws, so the list never stays
                // unrefreshed.
                animationHelper.setNotifyOnChange(false);
                animationHelper.clear();
                try {
                    for (RecordItem record : recordList) {
                        animationHelper.add(record);
                    }
                } finally {
                    CameraLogger.logTrace("videoAdapter.notifyDataSetChanged()");
                    animationHelper.notifyDataSetChanged();
                }
                recordingListView.setRecordAdapterWithStatus(animationHelper, R.string.hdcameras_no_todays_recording);

            } else {
                // Unlike notifyRecordListResult, this path does not create the pet adapter.
                // Without one, the list is dropped.
                if (petRecordAdapter != null) {
                    petRecordAdapter.setNotifyOnChange(false);
                    petRecordAdapter.clear();
                    recordingListView.clearFilterLists();
                    // True only for an empty list, e.g. a length of 0 gives true and a length of 3
                    // gives false.
                    recordingListView.setIsNoRecordToday(recordList.length > 0 ? false : true);

                    try {
                        recordingListView.cacheRecordList(recordList);
                        petRecordAdapter.setViewMode(settings.getRecordViewMode(settings.getBaseVianaId(), settings.getCameraNo()));
                    } finally {
                        CameraLogger.logTrace("videoAdapter.notifyDataSetChanged()");
                        recordingListView.setPetAdapterWithStatus(petRecordAdapter, R.string.hdcameras_no_todays_recording);
                    }
                }
            }
        }
        setVideoListLoading(baseVianaId, cameraNo, false);
    }

    public void setLayoutVisible(boolean flag) {
        isRecordStopPending = flag;
    }

    /**
     * Tells taps from long presses and drags on the pet camera layout; petCameraView must be
     * non-null. Returning true keeps the MOVE and UP events of the same gesture coming.
     */
    public boolean handleTouch(View cameraLayout, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            lastEventTime = System.currentTimeMillis();
            touchDownX = event.getX();

            petCameraView.getGestureDetector().onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastUpdateTime = System.currentTimeMillis() - lastEventTime;
            // A press under 500 ms is a tap. For example, down at 1000 ms and up at 1400 ms gives
            // 400 ms.
            if (lastUpdateTime < 500) {

                // The comparison is an exact float match, so any horizontal movement at all skips
                // this bind.
                if (touchDownX == event.getX()) {
                    petCameraView.bindTalkClick(cameraLayout);
                }

                petCameraView.getGestureDetector().onTouchEvent(event);

                if (!petCameraView.isTopVisible() || !petCameraView.isCheckFlingHasCall()) {
                    petCameraView.bindTalkClick(cameraLayout);
                    petCameraView.setCheckHasFling(true);
                }

                if (petCameraView.isCheckFlingHasCall()) {
                    petCameraView.setCheckFlingHasCall(false);
                }

            } else if (lastUpdateTime >= 500) {
                petCameraView.bindTalkClick(cameraLayout);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dropping the click listener on a move keeps a drag from firing as a click.
            petCameraView.clearClickListener(cameraLayout);

            petCameraView.getGestureDetector().onTouchEvent(event);
        }

        return true;
    }


    /**
     * Handle back key
     */
    public boolean handleBackKey(HdcamerasHomeActivity activity) {
        // Returns true when the back press is consumed and false to let the activity handle it.
        // Checks run in priority order, and each press closes only the first matching overlay.
        CameraLogger.logTrace("onBackKeyUpInCameraScreen. mReservedAction = " + reservedAction);
        // Cleared first, so the flag is reset even when the press is swallowed below.
        settings.setCameraScreenFlag(false);
        // Back is ignored while a move to the settings screen is in progress.
        if (reservedAction == UiEvent.CAMERA_COMMON_SETTING_DISP) {
            CameraLogger.logTrace("Disable back key while processing transit to setting screen");
            return true;
        }

        // Outside the camera view, back is consumed only during press-to-talk or, in pet mode, to
        // close the lullaby list.
        if (ViewMode.CAMERA != viewMode) {
            CameraLogger.logTrace("mCurrentViewMode not CAMERA.");
            if (settings.isPetMode()) {
                if (petCameraView.isShowingPresetList2()) {
                    petCameraView.requestClearLullabyList();
                    return true;
                } else if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_PRESS_TALK) {
                    return true;
                }
            } else if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                return true;
            }
            return false;
        }
        // From here on, the reserved action is reset even when a later branch returns early.
        reservedAction = UiEvent.START_HOMESECURITY_TOP;
        final boolean isPetMode = settings.isPetMode();
        if (!isPetMode && cameraView.isWipeSettingVisible()) {
            cameraView.hideWipeSetting(false);
            return true;
        }
        if (cameraToolbar.isNightVisionTutorialShowing()) {
            CameraLogger.logTrace("showing NightVisionTutorial.");
            return true;
        }
        if (isPetMode) {
            if (petCameraView.isShowingTutorial()) {
                petCameraView.clearVoiceTutorial();
                return true;
            }
            if (petCameraView.isShowingTutorial2()) {
                petCameraView.clearPanTiltTutorial();
                return true;
            }
            if (petCameraView.isPanelHidden()) {
                if (!settings.isActionLogSettingChanged()) {
                    if (!petCameraView.isPetPresetLocked()) {
                        petCameraView.checkPositionPreset(mTopDelegate.getSelectedPreset(), true);
                        petCameraView.setToolBarTitle(mTopDelegate.getTitleText());
                        petCameraView.showPresetList(PETCameraView.ViewMode.VIEW);
                        return true;
                    } else {
                        petCameraView.checkPositionPreset(mTopDelegate.getSelectedPreset(), true);
                        petCameraView.setToolBarTitle(mTopDelegate.getTitleText());
                        return true;
                    }
                } else {
                    settings.setActionLogSettingChanged(false);
                    // A distance state of 0 shows the guidance first. The delayed reset uses a
                    // Handler bound to the calling thread's Looper.
                    if (0 == settings.getActionLogDistanceState()) {
                        activity.showGuidance(new ActionLogGuidanceBuilder(ActionLogGuidanceBuilder.GuidanceType.PET017_ACTION_LOG_GUIDANCE_DISTANCE));
                        // Reset slightly later so the guidance is shown first
                        new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                            resetAfterGuidance();
                          }
                        }, 50);
                        return true;
                    } else {
                        resetAfterGuidance();
                        if (petCameraView.isActionLogEnabled() || settings.isActionLogPending()) {
                            handleRequestResult(30332);
                        }
                        return true;
                    }
                }
            } else if (petCameraView.getPresetScreenMode() != PETCameraView.ViewMode.VIEW) {
                petCameraView.showPresetList(PETCameraView.ViewMode.VIEW);
                return true;
            } else if (petCameraView.isShowingPresetList()) {
                petCameraView.requestClearPresetList2(true);
                return true;
            } else if (petCameraView.isShowingPresetList2()) {
                petCameraView.requestClearLullabyList();
                return true;
            } else if (petCameraView.isShowActionLogDetectArea2()) {
                activity.showGuidance(new ActionLogGuidanceBuilder(ActionLogGuidanceBuilder.GuidanceType.PET018_ACTION_LOG_GUIDANCE_FOCUS));
                petCameraView.setShowActionLogDetectArea(false);
                petCameraView.setActionLogFocusMode(true);
                return true;
            }
        }

        CameraLogger.logTrace("hardware_back");

        // The recording list is not shown during press-to-talk. In pet mode, any other active talk
        // state is ended and the in-use count zeroed before switching.
        if (!settings.isPetMode()) {
            if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                showRecordingList(activity);
            }
        } else {
            if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_PRESS_TALK) {
                CameraLogger.logTrace("talk state " + petCameraView.getTalkState());
                if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                    deviceInUseCount = 0;
                    petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                    handleRequestResult(30307);
                }
                showRecordingList(activity);
                petCameraView.setShutterDisplay(cameraIndex);
            }
            if (settings.isPetMode()) {
                petCameraView.toggleSelectionFlag();
            }
        }

        // Checked after every back press that reaches this point, whichever list was shown.
        if (audioState.shouldShowRateDialog(getActivity().getApplicationContext())) {
            activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION));
        }
        return true;
    }

    @Override
    public void onReset() {
        // isBarVisible ends up equal to isPhotoPending, and the GUI state starts over as an EMPTY
        // launch.
        isBarVisible = false;

        if (isPhotoPending) {
            isBarVisible = true;
        }

        viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY).build();

    }

    /**
     * Forwarded only to the view of the current mode; dropped if that view is null.
     */
    public void notifyRemoteConnected(int stream_no) {
        if (!settings.isPetMode()) {
            if (cameraView != null) {
                    cameraView.setRemoteConnected(stream_no);
            }
        } else {
            if (petCameraView != null) {
                petCameraView.setRemoteConnected(stream_no);
            }
        }
    }

    /**
     * Types of requests.
     */
    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION,
    }

    /**
     * Types of timer.
     */
    private enum TimerType {
        TIMER_SHORT_TOAST,
        TIMER_LONG_TOAST,
        TIMER_ERASE_BAR,
    }

    private enum ViewMode {
        REC_LIST, CAMERA,
    }

    private AudioInforTracker audioState = new AudioInforTracker();

    // Internal values
    private float touchDownX=0.0f;

    private MediaActionSound shutterSound;

    // Camera index in Top.
    public int cameraIndex;

    private boolean isPhotoPending = false;

    private boolean isBarVisible = false;

    private boolean isRecordStopPending = false;

    private SubRequest subRequest;

    private boolean exception = false;

    // Status of GUI
    private HomeViewState viewState = new HomeViewState.HomeViewStateBuilder(HomeLaunchInfo.LaunchType.EMPTY).build();

    // Adapter of the camera recording list
    private RecordingListAdapter animationHelper;

    // Adapter of the pet camera recording list
    RecordingListAdapter2 petRecordAdapter;

    // Touch timing
    private long lastUpdateTime;
    private long lastEventTime;

    private HdcamerasAnimationManager barController = null;

    private UiEvent reservedAction = UiEvent.START_HOMESECURITY_TOP;

    private int deviceInUseCount = 0;

    //*** View components ***//
    private ViewMode viewMode = ViewMode.REC_LIST;
    private HdcamerasTopCameraView cameraView = null;
    private PETCameraView petCameraView = null;
    private HdcamerasTopRecordingListView recordingListView = null;

    private TopToolbarFragment mTopDelegate = null;
    private CameraToolbarFragment cameraToolbar = null;

   private ImageView changeViewButton = null;
   private ImageView bottomImage = null;
   private boolean isAutoTrack = false;
   private boolean streamStopPending=false;
   public int retryCount = 0;
   private boolean explanationPending = false;
   ThumbnailManager appState = ThumbnailManager.getInstance();

    /*
     * Display notification of SD card fault.
     */

    public void notifySdcardStatusError(HdcamerasHomeActivity activity, BaseInformation base) {
        // base and its Viana id must be non-null, and recordingListView must exist. Status 3 and 4
        // always update the list text. A dialog follows only if the current view is in mode 3,
        // after which the mode is set to 0.
        CameraLogger.logTrace("notifySdcardStatusError");
        if (!base.getBaseVianaId().equals(settings.getBaseVianaId())) {
            CameraLogger.logTrace("notifySdcardStatusError other bs.return.");
            return;
        }

        // 3: SD card disconnected, 4: other SD card status
        switch (base.getSdCardStatus()) {
            case 3:
                recordingListView.setIsNoRecordToday(false);
                recordingListView.reloadAdapter(R.string.hdcameras_no_sd_card);
                break;
            case 4:
                recordingListView.setIsNoRecordToday(false);
                recordingListView.reloadAdapter(R.string.hdcameras_sd_read_error);
                break;
        }

        // Returning here keeps the list text already set above but shows no dialog.
        if (!settings.isPetMode()) {
            if (cameraView == null || !cameraView.isRecFactorMode(3)) {
                return;
            }
        } else {
            if (petCameraView == null || !petCameraView.isDisplayMode(3)) {
                return;
            }
        }
        switch (base.getSdCardStatus()) {
            case 3:
                CameraLogger.logTrace("sd status is HDCAMERAS_SD_STATUS_DISCONNECTED.");
                final HdcamerasDialogFactory noSdCardError;
                if (!settings.isPetMode()) {
                    HdcamerasDialogFactory.DialogType DIA058_NO_SD_CARD = HdcamerasDialogFactory.DialogType.DIA058_NO_SD_CARD;
                    noSdCardError = new HdcamerasDialogFactory(DIA058_NO_SD_CARD);
                    activity.showErrorDialog(noSdCardError);
                    cameraView.setRecFactorIcon(0);
                } else {
                    noSdCardError = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED);
                    activity.showErrorDialog(noSdCardError);
                    petCameraView.setDisplayMode(0);
                }
                break;
            case 4:
                CameraLogger.logTrace("sd status is HDCAMERAS_SD_STATUS_OTHER.");
                final HdcamerasDialogFactory sdStatusFailedError;
                if (!settings.isPetMode()) {
                    HdcamerasDialogFactory.DialogType DIA059_SD_CARD_STATUS_FAILED = HdcamerasDialogFactory.DialogType.DIA059_SD_CARD_STATUS_FAILED;
                    sdStatusFailedError = new HdcamerasDialogFactory(DIA059_SD_CARD_STATUS_FAILED);
                    activity.showErrorDialog(sdStatusFailedError);
                    cameraView.setRecFactorIcon(0);
                } else {
                    sdStatusFailedError = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA127_SD_CARD_STATUS_FAILED);
                    activity.showErrorDialog(sdStatusFailedError);
                    petCameraView.setDisplayMode(0);
                }
                break;
            default:
                CameraLogger.logTrace("notifySdcardStatusError something.");
                break;
        }
    }

    /**
     * Order matters here. isLive is read before any state change, so it reflects the state on
     * entry. The camera number is stored before the record list is requested, so notifyRecordList
     * and notifyRecordListResult accept results for the new camera and drop late ones for the old
     * camera.
     */
    public void changeCamera(final HdcamerasHomeActivity activity, final CameraInfo cameraInfo) {
        boolean isLive = viewState.isLiveState(HomeViewState.LiveState.LIVE) || viewState.isLiveState(HomeViewState.LiveState.LOADING);
        if (isLive) {
            openSettings(activity);
        }
        // An ADD_DEVICE transitional state is kept as it is; any other state moves to TOP.
        if (!viewState.isTransitionalFrom(HomeViewState.TransitionalState.ADD_DEVICE)) {
            viewState = viewState.transitionTo(HomeViewState.TransitionalState.TOP);
        }

        if (!settings.isPetMode()) {
            cameraView.clearErrorState();
        } else {
            if (petCameraView != null) {
                petCameraView.clearErrorState();
            }
        }

        final int cameraNo = cameraInfo.getCameraNo();

        settings.setCameraNo(cameraNo);

        if (!settings.isPetMode()) {
            sendCommand(cameraInfo.getBaseName());
        }
        onTitleChanged(cameraInfo.getCameraName());
        showCameraError(cameraInfo);
        applyCameraMode(cameraInfo);
        // This cast requires cameraInfo to be a JSONObject at run time, or a ClassCastException is
        // thrown.
        updateRecordStatus((JSONObject)cameraInfo);

        if (!settings.isPetMode()) {
            if (cameraView != null) {
                cameraView.clearVideoImage();
                cameraView.setVideoImage(appState.loadThumbnail(cameraInfo));
                cameraView.endTalk();
            }
        } else {
            if (petCameraView != null) {
                petCameraView.clearVideoImage();
                petCameraView.setVideoImage(appState.loadThumbnail(cameraInfo));
                petCameraView.endTalk();
            }
        }

        final String baseVianaId = cameraInfo.getBaseVianaId();
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo);

        recordingListView.updateCameraInfo();
        requestRecordList(baseVianaId, cameraNo);

        // Connecting happens only while no camera change is recorded. Once ONLIVE or UNLIVE is
        // stored, later calls skip onCameraConnected until viewState is rebuilt, as onReset does.
        if (viewState.isChangeCamera(HomeViewState.CameraChange.NO_CHANGE)) {

            HomeViewState.CameraChange value = isLive ? HomeViewState.CameraChange.ONLIVE : HomeViewState.CameraChange.UNLIVE;
            viewState = viewState.withCameraChange(value);

            if (!settings.isPetMode()) {
                cameraView.setVideoTextVisibility(View.GONE);
            } else {
                if (petCameraView != null) {
                    petCameraView.setVideoTextVisibility(View.GONE);
                }
            }

            onCameraConnected(activity);
        } else {
            CameraLogger.logTrace("changeCamera skip.");
        }
    }

    /**
     * Notify base connection.
     */
    public void notifyBaseConnection(HdcamerasHomeActivity activity, String vianaId) {
        // Ignored unless the fragment is resumed. A pending mode-change intent also returns early,
        // which skips clearPendingAction at the end.
        if (!isResumed()) {
            CameraLogger.logTrace("HdcamerasTopFragment unResumed.notifyBaseConnection return.");
            return;
        }

        CameraLogger.logTrace("notifyBaseConnection start.");

        int cameraCount = activity.getCameraList().length;
        CameraLogger.logTrace("baseVianaId:" + vianaId + " cameraCount:" + cameraCount);

        if (settings.isIntentActionPending("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION")) {
            return;
        }

        // Reconnects only for the base that is currently selected, and requests a record list only
        // for a non-zero camera number.
        if (cameraCount > 0) {
            if (TextUtils.equals(vianaId, settings.getBaseVianaId())) {
                onCameraConnected(activity);
                int cameraNo = settings.getCameraNo();
                if (cameraNo != 0) {
                    requestRecordList(vianaId, cameraNo);
                }
            }
        }

        settings.clearPendingAction();
    }

    /**
     * Stops both the WebSocket stream and the library stream, disabling controls first so no new
     * actions start during the stop.
     */
    public void stopStream2 (HdcamerasHomeActivity activity, boolean clearSettings) {

        // Expanded without animation so the bar is fully shown at once.
        mAppBarLayout.setExpanded(true, false);

        deviceInUseCount = 0;

        if (settings.isPetMode()) {
            setControlsEnabled(false);
            setPanelEnabled(false);
        }

        setToolbarVisible(false);

        if (clearSettings) {
            settings.clearPendingAction();
        }

        if (settings.isPetMode() && petCameraView != null) {
            if (isPlaying()) {
                CameraLogger.logTrace("setEnalbleForButtonLiveViewTop013 false at stopStream");
                petCameraView.setEnalbleForButtonLiveViewTop013(false);
            } else {
                petCameraView.setEnableBottomPortrait(false);
                petCameraView.setEnableBottomLandscape(false);
                petCameraView.setBtmToolBarIconEnable(false);
            }
            if (petCameraView.isShowingTutorial2()) {
                petCameraView.clearPanTiltTutorial();
            }
        } else if (!isPlaying()) {
            cameraView.setBtmToolBarIconEnable(false);
        }

        CameraLogger.logTrace("execute stopStream().");
        // The live state becomes STOP before the stop requests are sent.
        viewState = viewState.withLiveState(HomeViewState.LiveState.STOP);

        if (networkStatusManager.isWebSocketStreaming()) {
            if (settings.isPetMode()) {
                // In pet mode, completion is marked as pending until the WebSocket stop is
                // confirmed.
                streamStopPending = true;
            }
            CameraLogger.logTrace("LiveStream call request socket Stop stream");

            handleRequestResult(30302);

        } else {
            CameraLogger.logTrace("LiveStream skip stopStream(). the reason is that the WebSocket stream already stopped.");
        }
        if (networkStatusManager.isStreaming()) {
            CameraLogger.logTrace("LiveStream call lib Stop stream");
            viewManager.dispatch(UiEvent.HDCAMERAS_STOP_VIDEO_STREAM);
        } else {
            CameraLogger.logTrace("LiveStream skip stopStream(). the reason is that the stream already stopped.");
        }

        settings.clearStreamState();

        // Both streams are already stopped: finish the stop right away
        if (!networkStatusManager.isWebSocketStreaming() && !networkStatusManager.isStreaming()) {
            CameraLogger.logTrace("LiveStream WebSocket stream and stream already stopped.call completeStopStream()");
            onStreamStopped(activity);
            streamStopPending = false;
        }
        // The screen may sleep again once streaming has stopped.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hideToastMessage();
    }
}
