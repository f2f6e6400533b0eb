package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.PermissionChecker;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.util.Pair2;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.demo.DemoFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.widget.HdcamerasPopup;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.Sequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.SequenceRunner;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.TutorialSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.WebSocketNoticeSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeLaunchInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.state.HomeViewState;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.top.autolive.AutoLiveChecker;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import java.util.HashSet;

/**
 * Top screen for the HD cameras. It switches between the recording list and the camera views and
 * routes talk, toolbar and filter touches.
 */
public class HdcamerasTopFragment extends HdcamerasBaseFragment {

    private HdcamerasPopup popup;
    private View overlayView;
    private MediaActionSound shutterSound;
    private TopFragmentDelegate fragmentDelegate;
    private SubRequest subRequest;
    private long lastTapTime;
    private long lastActionTime;
    private long lastEventTime;
    /**
     * Set when a talk press found RECORD_AUDIO missing. The following refreshOnResume reads it to
     * skip updateView and the auto-connect during live view. It is cleared only once the base
     * counts as connected.
     */
    private boolean isPhotoPending = false;
    private boolean isCameraReady = false;
    private boolean autoStartLivePermission = false;
    /**
     * False after a talk press was refused for RECORD_AUDIO. A release then changes no talk state.
     */
    private boolean isLiveEnabled = true;
    private boolean isBarVisible = false;
    private boolean isAutoTrack = false;
    private int cameraMode = 0;
    private boolean fullScreenPending = false;
    private boolean isZoomOpen = false;
    /**
     * Created with the fragment, so it posts to the looper of the creating thread, and talkTask
     * runs there.
     */
    private Handler handler2 = new Handler();

    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION,
    }

    private enum TimerType {
        TIMER_SHORT_TOAST,
        TIMER_LONG_TOAST,
        TIMER_ERASE_BAR,
    }

    private enum ViewMode {
        REC_LIST,
        CAMERA,
    }

    private View.OnTouchListener mVoiceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            if (activity.isBarShowing()) {
                // Any touch on these buttons while the bar is shown restarts the timer that hides
                // it.
                startTimer(activity, TimerType.TIMER_ERASE_BAR);
            }

            switch (v.getId()) {
                case R.id.hdcameras_voice:
                case R.id.hdcameras_voice_h:
                case R.id.hdcameras_voice_in_top:
                    CameraLogger.logTrace("bottom_toolbar_voice");
                    if (animating) {
                        return true;
                    }
                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                        boolean tutVoice = settings.getVoiceTutorialFlag().equals("1");


                        // RECORD_AUDIO is a runtime permission only from API 23; below that it is
                        // granted at install. When it is missing, isPhotoPending is set for the
                        // next resume, talk is marked unavailable and the press does nothing.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                            int permissionCheck = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
                            isLiveEnabled = true;
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                isPhotoPending = true;
                                isLiveEnabled = false;
                                PermissionHelper.checkAudioPermission(HdcamerasTopFragment.this);
                                handler2.removeCallbacks(talkTask);
                                return false;
                            }
                        }
                        // Only the exact value "1" counts as a seen tutorial. Any other value
                        // makes the press show the tutorial instead of talking.
                        if (!tutVoice) {
                            CameraLogger.logTrace("bottom_toolbar_voice show tutorial.");
                            settings.setVoiceTutorialRequested(true);
                            cameraView.showVoiceTutorial();
                            cameraView.startVoiceTutorialAnimation();
                            return false;
                        }

                        // A second press while already in CALL_PRESS_TALK is consumed without
                        // starting talk again.
                        if (cameraView.getTalkState() != HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {

                            if (!DemoFragment.isClickAllowed()) {
                                return true;
                            }
                            beginTalk(activity);
                            // The erase-bar timer restarted above is cancelled so the bar stays
                            // visible while talking. The next touch restarts it through the check
                            // at the top.
                            cancelTimer(TimerType.TIMER_ERASE_BAR);

                        } else {
                            return true;
                        }
                    } else if (me.getAction() == MotionEvent.ACTION_UP) {

                        if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                            endTalk(activity);
                        }
                    }
                    return true;
                case R.id.hdcameras_tutorial_layout:
                    cameraView.hideVoiceTutorial();
                    return true;

                // Touches on the tutorial overlay are replayed on hdcameras_voice as new events at
                // (0, 0). ACTION_DOWN hides the tutorial first. ACTION_UP is dropped while the
                // tutorial is still showing, and all other actions are ignored.
                case R.id.hdcameras_tutorial_voice:
                    // Forwards the tutorial touch to the voice button as a synthetic event
                    MotionEvent fakeMotionEvent1;
                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                        cameraView.hideVoiceTutorial();
                        fakeMotionEvent1 = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis() + 100,
                                MotionEvent.ACTION_DOWN,
                                0.0f,
                                0.0f,
                                0
                        );
                    } else if (me.getAction() == MotionEvent.ACTION_UP) {
                        if (cameraView.isVoiceTutorialShowing()) {
                            return false;
                        }
                        fakeMotionEvent1 = MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis() + 100,
                                MotionEvent.ACTION_UP,
                                0.0f,
                                0.0f,
                                0
                        );
                    } else {
                        return false;
                    }

                    // Recursion stops after one level because hdcameras_voice is handled by the
                    // first case. That case runs the permission, tutorial and demo checks again
                    // for the replayed press.
                    return mVoiceTouchListener.onTouch(getActivity().findViewById(R.id.hdcameras_voice), fakeMotionEvent1);

                default:
                    break;
            }
            return false;
        }
    };

    private CountDownTimer mShortToastTimer = null;
    private CountDownTimer eraseBarTimer = null;

    private HdcamerasAnimationManager barController = null;

    private UiEvent currentUiEvent = UiEvent.START_HOMESECURITY_TOP;
    private ViewMode viewMode = ViewMode.REC_LIST;
    private HdcamerasTopCameraView cameraView = null;
    private PETCameraView petCameraView = null;
    private HdcamerasTopRecordingListView recordingListView = null;
    private HashSet<String> requestedIds = new HashSet<>();
    private TopMenuController menuController = null;

    private LinearLayout bottomButtonBar = null;
    private ImageView changeViewButton = null;
    private ImageView bottomImage = null;
    private LinearLayout loadingLayout = null;
    private ImageView mVoiceIcon = null;

    private boolean animating = false;

    private CameraToolbarFragment cameraToolbar = null;

    private Pair2<Integer> positionPair = new Pair2<>(null, null);

    private AutoLiveChecker blackScreenChecker = new AutoLiveChecker();

    private HomeViewState viewState = new HomeViewState.Builder(HomeLaunchInfo.LaunchType.EMPTY).build();

    ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();

    private int currentIndex = 0;

    /**
     * Timeline mode builds the list with a duration of 60 and list mode with 0. The layout
     * listener is added only when no request is pending.
     */
    private View.OnClickListener mFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.filter_type_1:
                case R.id.filter_type_2:
                case R.id.filter_type_3:
                case R.id.filter_type_4:
                case R.id.filter_type_5:
                case R.id.filter_type_6:
                case R.id.filter_action_count:
                    handleFilterClick(view);
                    if (settings.isTimelineMode()) {
                        recordingListView.setListAdapterByDuration(60);
                    }
                    else {
                        recordingListView.setListAdapterByDuration(0);
                    }
                    recordingListView.setButtonFilterSelected(true);
                    if (!hasPendingRequest()) {
                        recordingListView.addLayoutListener();
                    }
                    break;
                case R.id.img_record_mode_list:
                    settings.setTimelineMode(false);
                    // Read before the adapter is replaced and restored after it, so the scroll
                    // position carries across the switch between list and timeline.
                    recordingListView.getScrollIndex();
                    recordingListView.setListAdapterByDuration(0);
                    recordingListView.setButtonSelected(true);
                    recordingListView.restoreScrollPosition();
                    if (!hasPendingRequest()) {
                        recordingListView.addLayoutListener();
                    }
                    break;
                case R.id.img_record_mode_timeline:
                    settings.setTimelineMode(true);
                    recordingListView.getScrollIndex();
                    recordingListView.setListAdapterByDuration(60);
                    recordingListView.setButtonSelected(true);
                    recordingListView.restoreScrollPosition();
                    if (!hasPendingRequest()) {
                        recordingListView.addLayoutListener();
                    }
                    break;
            }
        }
    };

    /**
     * Set to 1 when a tap started mutual talk and to 0 when talk ends. A hold that ends while it
     * is 1 re-requests mutual talk instead of ending it, so talk started by a tap survives a later
     * hold.
     */
    private int deviceInUseCount = 0;
    private boolean mTouchCancelled = false;

    private View.OnTouchListener mTalkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {

            CameraLogger.logTrace("talk touch event = " + me.getAction());
            HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            if (animating) {
                return true;
            }

            if (activity.isBarShowing()) {
                startTimer(activity, TimerType.TIMER_ERASE_BAR);
            }
            switch (v.getId()) {

                case R.id.icon_call_type_bottom_top13:
                case R.id.hdcameras_tutorial_voice_h:
                case R.id.icon_call_type_h:
                case R.id.hdcameras_tutorial_voice:
                case R.id.icon_call_type:
                    boolean tut = false;

                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                        isZoomOpen = true;
                        // This 500 ms delay must match the tap threshold checked on release. Every
                        // path that ends the gesture early removes the callback, so talkTask only
                        // fires for a press held past 500 ms.
                        handler2.postDelayed(talkTask, 500);
                        lastTapTime = System.currentTimeMillis();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                            int permissionCheck = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
                            isLiveEnabled = true;

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                isPhotoPending = true;
                                isLiveEnabled = false;
                                PermissionHelper.checkAudioPermission(HdcamerasTopFragment.this);
                                handler2.removeCallbacks(talkTask);
                                return false;
                            }
                        }

                        // Unlike the voice listener, a press with the tutorial unseen still feeds
                        // the gesture detector and returns true. tut only keeps talk from being
                        // enabled.
                        boolean tutVoice = settings.getVoiceTutorialFlag().equals("1");

                        if (tutVoice == false) {
                            CameraLogger.logTrace("bottom_toolbar_voice show tutorial.");
                            settings.setVoiceTutorialRequested(true);
                            petCameraView.showVoiceTutorial();
                            petCameraView.startVoiceTutorialAnimation();
                            handler2.removeCallbacks(talkTask);
                            tut = true;
                        }

                        // The detector needs the ACTION_DOWN to recognise flings from the later
                        // ACTION_MOVE and ACTION_UP events.
                        petCameraView.getGestureDetector().onTouchEvent(me);

                        if (tut == false) {

                            petCameraView.enableTalk();
                            if (v.getId() == R.id.hdcameras_tutorial_voice || v.getId() == R.id.hdcameras_tutorial_voice_h) {
                                petCameraView.clearVoiceTutorial();
                                return true;
                            }
                        }

                        return true;
                    } else if (me.getAction() == MotionEvent.ACTION_UP) {
                        isZoomOpen = false;
                        petCameraView.setImageNoAct();
                        handler2.removeCallbacks(talkTask);
                        lastActionTime = System.currentTimeMillis() - lastTapTime;

                        if (v.getId() == R.id.hdcameras_tutorial_voice || v.getId() == R.id.hdcameras_tutorial_voice_h) {
                            petCameraView.clearVoiceTutorial();
                        }

                        // While the tutorial is showing, the release is consumed without changing
                        // talk state.
                        if (petCameraView.isShowingTutorial() == false) {
                            if (isLiveEnabled == false) {
                                return true;
                            }

                            // A release under 500 ms after the press is a tap and toggles mutual
                            // talk; a longer one is a hold. With the press at t and the release at
                            // t+300, lastActionTime is 300 and the tap branch runs. At t+800 the
                            // talkTask posted on press has already fired and the hold branch runs.
                            if (lastActionTime < 500) {
                                petCameraView.getGestureDetector().onTouchEvent(me);
                                // The toggle is skipped only when the top view is visible and the
                                // gesture detector already produced a fling call. That fling flag
                                // is then cleared so the next tap toggles again.
                                if (!petCameraView.isTopVisible() || !petCameraView.hasFlingCall()) {
                                    petCameraView.setCheckHasFling(true);
                                    if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
                                        deviceInUseCount = 0;
                                        endTalk(activity);
                                        CameraLogger.logTrace("talk two ways end = ");
                                    } else {
                                        CameraLogger.logTrace("talk two ways start = ");
                                        deviceInUseCount = 1;
                                        applyTalkOrientation(activity, PETCameraView.TalkState.CALL_MUTUAL_TALK);
                                        networkManager.requestMutualTalk();

                                    }
                                }
                                if (petCameraView.hasFlingCall()) {
                                    petCameraView.setCheckFlingHasCall(false);
                                }

                            } else {

                                CameraLogger.logTrace("end talk = ");
                                if (deviceInUseCount == 1) {
                                    applyTalkOrientation(activity, PETCameraView.TalkState.CALL_MUTUAL_TALK);
                                    networkManager.requestMutualTalk();

                                } else {
                                    deviceInUseCount = 0;
                                    endTalk(activity);
                                }
                            }
                            return false;
                        }
                        return true;
                    } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
                        petCameraView.getGestureDetector().onTouchEvent(me);
                    } else if (me.getAction() == MotionEvent.ACTION_CANCEL) {
                        // Marks the gesture so the scroll toolbar listener can finish it on its
                        // ACTION_UP, because this button gets no ACTION_UP after a cancel.
                        mTouchCancelled = true;
                        isZoomOpen = false;
                    }
                    return true;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Always returns false, so the button's own press and click handling still runs after
     * handleTouch.
     */
    private View.OnTouchListener mToolbarButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            switch (v.getId()) {
                case R.id.hdcameras_rec_start:
                case R.id.hdcameras_rec_stop:
                case R.id.icon_home_camera_position:
                case R.id.icon_next:
                case R.id.icon_preset:
                case R.id.icon_previous:
                case R.id.icon_shooting_image:
                case R.id.icon_track_type:
                case R.id.img_lullaby_play_type:
                case R.id.img_lullaby_play_type_h:
                case R.id.img_lullaby_stop_type:
                case R.id.img_lullaby_stop_type_h:
                    handleTouch(v, me);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Finishes a talk gesture whose button got ACTION_CANCEL when the toolbar took over the touch.
     * The release logic mirrors the ACTION_UP branch of mTalkTouchListener and must be kept in
     * step with it. mTouchCancelled is cleared on every exit from that block.
     */
    private View.OnTouchListener mScrollViewToolbarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            CameraLogger.logTrace("mScrollViewToolbar touch event = " + me.getAction());
            HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
            // Ends a talk gesture whose touch was cancelled on the talk button
            if (me.getAction() == MotionEvent.ACTION_UP && mTouchCancelled) {
                petCameraView.setImageNoAct();
                handler2.removeCallbacks(talkTask);
                lastActionTime = System.currentTimeMillis() - lastTapTime;

                if (v.getId() == R.id.hdcameras_tutorial_voice || v.getId() == R.id.hdcameras_tutorial_voice_h) {
                    petCameraView.clearVoiceTutorial();
                }

                if (petCameraView.isShowingTutorial() || !isLiveEnabled) {
                    mTouchCancelled = false;
                    return true;
                }

                if (lastActionTime < 500) {
                    petCameraView.getGestureDetector().onTouchEvent(me);
                    if (!petCameraView.isTopVisible() || !petCameraView.hasFlingCall()) {
                        petCameraView.setCheckHasFling(true);
                        if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
                            deviceInUseCount = 0;
                            endTalk(activity);
                            CameraLogger.logTrace("talk two ways end = ");
                        } else {
                            CameraLogger.logTrace("talk two ways start = ");
                            deviceInUseCount = 1;
                            applyTalkOrientation(activity, PETCameraView.TalkState.CALL_MUTUAL_TALK);
                            networkManager.requestMutualTalk();
                        }
                    }
                    if (petCameraView.hasFlingCall()) {
                        petCameraView.setCheckFlingHasCall(false);
                    }
                } else {
                    CameraLogger.logTrace("end talk = ");
                    if (deviceInUseCount == 1) {
                        applyTalkOrientation(activity, PETCameraView.TalkState.CALL_MUTUAL_TALK);
                        networkManager.requestMutualTalk();
                    } else {
                        deviceInUseCount = 0;
                        endTalk(activity);
                    }
                }
                mTouchCancelled = false;
            }
            // Returning true skips the toolbar's own touch handling. The toolbar then does not
            // scroll while it is neither in scroll mode nor expanded, except during a drag.
            if (!settings.isToolbarScrollMode() && !settings.isToolbarExpanded()) {
                return !settings.isToolbarDragging();
            }
            return false;
        }
    };

    /**
     * Order matters here. Sequences start first. A pending mode-change notification then stops the
     * rest. The connect attempt comes before the connection check that chooses between updateView
     * and the disconnected reset.
     */
    private void refreshOnResume() {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
        viewState = viewState.changeGeneralProperty(activity.getGeneralProperty());
        SequenceRunner sr = activity.getSequenceRunner();

        if (sr.isReady()) {
            Sequence sequence;
            // The tutorial sequence runs only when at least one base exists and the tutorial flag
            // is "0". Otherwise the WebSocket notice sequence runs. Nothing runs unless the runner
            // is ready.
            if (((HdcamerasHomeActivity) getActivity()).getBaseList().length > 0 && settings.getTutorialFinished().equals("0")) {
                sequence = new TutorialSequence(activity);
            } else {
                CameraLogger.logTrace("sequenceLauncher is StandBy. run  WebSocketNoticeSequence.");
                sequence = new WebSocketNoticeSequence(activity);
            }
            sr.run(sequence);
        }

        // With a pending mode-change notification, the list refresh, connect and view update are
        // all skipped. isPhotoPending and isBarVisible keep their values.
        if (settings.hasNotificationAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION")) {
            return;
        }

        recordingListView.refreshCloudSwitch();
        recordingListView.refreshOnShow(activity);


        int cameraCount = settings.getCameraList().size();
        int baseCount = activity.getBaseList().length;
        boolean HmdectInstalled = HmdectLauncher.isInstalled(activity);

        // Auto-connect applies only to exactly one camera on exactly one base with Hmdect not
        // installed.
        if (cameraCount == 1 && baseCount == 1 && HmdectInstalled == false) {
            // Skipped only when a refused talk press is pending and the view is live. The resume
            // that follows the refusal then does not reconnect during live view.
            if (isPhotoPending == false || viewState.isLiveState(HomeViewState.LiveState.LIVE) ==
                    false)
            {
                networkManager.connect(NetworkController.ConnectMode.CONNECT_AND_REQUEST);
            }
        }

        // refresh the display if necessary
        FirmwareUpdateManager fm = FirmwareUpdateManager.getInstance();
        String baseIdInUse = settings.getCurrentBaseId();
        // A base that has a firmware status also counts as connected. The view is then not reset
        // to the disconnected state while that status exists.
        boolean isConnected =
                networkManager.isConnected(baseIdInUse) ||
                        fm.getStatus(baseIdInUse) != null;

        if (isConnected) {
            CameraLogger.logTrace("onResume.call updateView.");
            // After a refused talk press, updateView runs only when isBarVisible is set. Both
            // flags are cleared, so this affects a single resume.
            if (!isPhotoPending || isBarVisible) {
                updateView(activity);
            }
            isPhotoPending = false;
            isBarVisible = false;
        } else {
            CameraLogger.logTrace("onResume.call viewBaseDisconnection.");
            resetViewsOnDisconnect();
        }

        // check rec list flag
        if (settings.hasNotificationAction("com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION")) {
            settings.dRecList();
        }

        // Camera view keeps the screen on and sends the volume keys to the voice-call stream.
        if (viewMode == ViewMode.CAMERA) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        CameraLogger.logTrace("userselected = " + settings.isUserSelected());
        // Without a user selection, the regular camera view is shown and its videos restarted. The
        // pet view is hidden unless it is set to be kept.
        if (settings.isUserSelected() == false) {
            if (petCameraView != null && !settings.isPetCameraViewKept()) {
                petCameraView.setVisibility(View.GONE);
            }
            if (cameraView != null) {
                cameraView.setVisibility(View.VISIBLE);
                cameraView.setVideoVisibility(View.VISIBLE);
                cameraView.restartVideos();
            }
        } else {
            CameraLogger.logTrace("mPetCameraView = " + petCameraView);
            if (petCameraView != null) {
                updateCameraView();
                petCameraView.notifyOnResume();
            }

        }
    }
}
