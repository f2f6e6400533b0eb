package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.TutorialDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasTopFragment extends HdcamerasBaseFragment {
    private TutorialDialog tutorialDialog;
    RecordingListAdapter2 petRecordAdapter;
    public int cameraIndex;

    private enum ViewMode {
        REC_LIST,
        CAMERA,
    }

    private boolean isLiveEnabled = true;
    private boolean isAutoTrack = false;

    private boolean isRecordStopPending = false;

    private boolean busy = false;

    private boolean fullScreenPending = false;


    public enum SubRequest {
        SUB_REQ_LOCK_PLAY_BACK,
        SUB_REQ_LOCK_PIR_DETECTION;
    }


    private enum TimerType {
        TIMER_SHORT_TOAST, TIMER_LONG_TOAST, TIMER_ERASE_BAR
    }


    private CountDownTimer mShortToastTimer = null;
    private CountDownTimer eraseBarTimer = null;
    private HdcamerasAnimationManager barController = null;

    private UiEvent reservedAction = UiEvent.START_HOMESECURITY_TOP;

    private ViewMode viewMode = ViewMode.REC_LIST;

    // Camera control panel.
    private HdcamerasTopCameraView cameraView = null;
    //use pet panel
    private PETCameraView petCameraView = null;

    private HdcamerasTopRecordingListView recordingListView = null;

    // Keys ("baseVianaId_cameraNo") of the video lists that are being loaded.
    private HashSet<String> keptCameraKeys = new HashSet<String>();
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;

    public boolean isPanelOpen = false;

    private TopToolbarFragment mTopDelegate = null;
    private ImageView bottomImage = null;
    private CameraToolbarFragment cameraToolbar = null;
    ThumbnailManager appState = ThumbnailManager.getInstance();

    private LinearLayout bottomBarLayout;

    private View overlayView;
    private RecordingListAdapter animationHelper;

    private void resetViewsOnDisconnect() {
        CameraLogger.logTrace("viewBaseDisconnection.");
        // Views and adapters are chosen by the same selection test, so only the active view and
        // its adapter are reset.
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraView != null) {
                cameraView.setVideoImage(appState.loadCurrentThumbnail());
                cameraView.setLiveStartBtnVisibility(View.GONE);
                cameraView.setVideoTextVisibility(View.GONE);
                cameraView.clearErrorState();
                cameraView.dismissTutorial();
                setToolbarVisible(false);
            }
        } else {
            if (petCameraView != null) {
                petCameraView.setVideoImage(appState.loadCurrentThumbnail());
                petCameraView.setLiveStartBtnVisibility(View.GONE);
                petCameraView.setVideoTextVisibility(View.GONE);
                petCameraView.stopLiveView();
                petCameraView.setToastMesVisibility(View.GONE);
                petCameraView.stopLoadingDisplay();
            }
        }

        if (!settings.isBsCameraWithoutUserSelected()) {
            if (animationHelper != null) {
                animationHelper.setNotifyOnChange(false);
                animationHelper.clear();
                // recordingListView must exist whenever an adapter does. The emptied adapter is
                // handed over with status 0.
                recordingListView.setRecordAdapterWithStatus(animationHelper, 0);
            }
        } else {
            if (petRecordAdapter != null) {
                petRecordAdapter.setNotifyOnChange(false);
                petRecordAdapter.clear();
                recordingListView.setPetAdapterWithStatus(petRecordAdapter, 0);
            }
        }

        // The network status is refreshed only after the views and lists have been reset.
        onNetworkStatusChange2();
    }

    private void handleFilterClick(View v) {
        // Motion filters are matched by the view's visible text against string resources, so each
        // label must equal its resource text exactly. A match flips that filter.
        if (recordingListView.isMotionFilterMode()) {
            TextView textFilter = (TextView) v;
            if (textFilter.getText().equals(getResources().getString(R.string.hdcameras_person_filter_type))) {
                CameraSettings.FilterType.PERSON_FILTER_TYPE.setEnabled(
                        !CameraSettings.FilterType.PERSON_FILTER_TYPE.isEnabled());
            }
            if ((textFilter).getText().equals(getResources().getString(R.string.hdcameras_record_kind_motion))) {
                CameraSettings.FilterType.MOTION_FILTER_TYPE.setEnabled(
                        !CameraSettings.FilterType.MOTION_FILTER_TYPE.isEnabled());
            }
            if ((textFilter).getText().equals(getResources().getString(R.string.hdcameras_record_kind_manual))) {
                CameraSettings.FilterType.MANUAL_FILTER_TYPE.setEnabled(
                        !CameraSettings.FilterType.MANUAL_FILTER_TYPE.isEnabled());
            }
            if ((textFilter).getText().equals(getResources().getString(R.string.hdcameras_protected_filter_type))) {
                CameraSettings.FilterType.PROTECT_FILTER_TYPE.setEnabled(
                        !CameraSettings.FilterType.PROTECT_FILTER_TYPE.isEnabled());
            }
        }
        // Both modes can be active at once, and then one click may flip filters in both blocks.
        // Only filter_action_count toggles a preset filter here.
        if (recordingListView.isPresetFilterMode()) {
            switch (v.getId()) {
                case R.id.filter_action_count:
                    CameraSettings.FilterType.PRESET1_FILTER_TYPE.setEnabled(
                            !CameraSettings.FilterType.PRESET1_FILTER_TYPE.isEnabled());
                    break;
            }
        }

    }

    private void applyCameraState(CameraInfo outCameraInfo) {
        HdcamerasHomeActivity activity = (HdcamerasHomeActivity) this.getActivity();
        // The shutter status is stored in the cameraIndex field. This local shadows the field
        // until it is copied by the assignment below.
        int cameraIndex = outCameraInfo.getShutterStatus();
        // Only a change of shutter status has any effect; repeated notifications with the same
        // value do nothing.
        if (this.cameraIndex != cameraIndex) {
            if (activity.isLandscape())
                startTimer(activity, TimerType.TIMER_ERASE_BAR);
            this.cameraIndex = cameraIndex;

            CameraLogger.logTrace("mShutter Status" + this.cameraIndex);
            if (petCameraView != null) {
                networkManager.setAudioMode(petCameraView.getAudioStreamMuted() ? 3 : 2);

                // A talk in progress is ended, and the talk request sent, before the new shutter
                // display is applied.
                if (petCameraView.getTalkState() != PETCameraView.TalkState.CALL_NON) {
                    petCameraView.setTalkState(PETCameraView.TalkState.CALL_NON);
                    handleRequestResult(30307);
                    petCameraView.refreshTalkUi();
                    updateTalkUi(activity);
                }

                petCameraView.setShutterDisplay(this.cameraIndex);
                // Status 1 also hides any toast message.
                if (this.cameraIndex == 1) {
                    petCameraView.setToastMesVisibility(View.GONE);
                }

            }
        }
    }

    private void applyTalkOrientation(HdcamerasHomeActivity activity, PETCameraView.TalkState talkState) {
        CameraLogger.logTrace("CALL_PRESS_TALK start = " + talkState);
        Configuration config = getResources().getConfiguration();
        int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        CameraLogger.logInfo("[HD_CAMERA_LOG] Rotation fixed. orientation=" + config.orientation + " rotation=" + rotation);
        // Every talk state except mutual talk locks the screen to its current orientation, and
        // mutual talk releases that lock below. A state that is neither mutual nor press talk
        // still locks the screen. It also leaves the view's talk state unchanged and still sends
        // the request and refreshes the talk UI.
        if (talkState != PETCameraView.TalkState.CALL_MUTUAL_TALK) {
            // Surface rotation is measured from the device's natural orientation, so the same
            // rotation can mean landscape on one device and portrait on another. Pairing it with
            // the configuration orientation picks the fixed orientation that matches what is on
            // screen now.
            switch (rotation) {
                case Surface.ROTATION_90:
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    break;

                case Surface.ROTATION_180:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;

                case Surface.ROTATION_270:
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;

                case Surface.ROTATION_0:
                default:
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
            }

        }
        if (talkState == PETCameraView.TalkState.CALL_MUTUAL_TALK) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            petCameraView.setTalkState(PETCameraView.TalkState.CALL_MUTUAL_TALK);
            // トークモードを設定
            networkManager.setAudioMode(0);
        } else if (talkState == PETCameraView.TalkState.CALL_PRESS_TALK) {
            petCameraView.setTalkState(PETCameraView.TalkState.CALL_PRESS_TALK);
            networkManager.setAudioMode(1);
        }
        handleRequestResult(30307);
        petCameraView.refreshTalkUi();
        updateTalkUi(activity);

    }


    /**
     * タイマー開始.
     * 各種タイマーを開始する。
     *
     * @param type タイマー種別
     */
    private void startTimer(final HdcamerasHomeActivity activity, TimerType type) {
        // Both toast types share mShortToastTimer. Starting either toast therefore cancels
        // whichever toast countdown is running, so only one exists at a time.
        cancelTimer(type);
        if (type == TimerType.TIMER_SHORT_TOAST || type == TimerType.TIMER_LONG_TOAST) {
            final TimerType timerType = type;
            int wait_time;
            if (timerType == TimerType.TIMER_LONG_TOAST) {
                wait_time = 3000;
            } else {
                wait_time = 2000;
            }
            // The interval equals the total, so onFinish fires once: after 3000 ms for a long
            // toast or 2000 ms for a short one.
            mShortToastTimer = new CountDownTimer(wait_time, wait_time) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    setSaveMessageVisible(false);
                    // The active view is chosen when the timer ends, not when it started. If the
                    // selection changes in between, the toast of the newly selected view is the
                    // one hidden.
                    if (!settings.isBsCameraWithoutUserSelected()) {
                        cameraView.setToastMesVisibility(View.GONE);
                    } else {
                        petCameraView.setToastMesVisibility(View.GONE);
                    }
                    cancelTimer(timerType);
                }
            }.start();
        } else if (type == TimerType.TIMER_ERASE_BAR) {
            // Auto-hiding applies only to device kinds other than two, six and seven. No timer is
            // started without a bar controller, during press-to-talk or while a tutorial shows.
            // For the pet view, none starts while the panel is open either.
            if (!settings.isDeviceKindTwo() && !settings.isDeviceKindSix()) {
                if (settings.isDeviceKindSeven()) {
                    return;//when it is device kind = 7 do nothing
                }

                if (barController == null) {
                    return;
                }

                if (!settings.isBsCameraWithoutUserSelected()) {
                    if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                        return;
                    }
                    if (cameraView.hasTutorialLayout()) {
                        return;
                    }
                } else {
                    if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_PRESS_TALK) {
                        return;
                    }

                    if (petCameraView.isShowingTutorial()) {
                        return;
                    }

                    if (isPanelOpen) {
                        return;
                    }
                }

                // This fires once after 4000 ms; the 1000 ms ticks do nothing.
                eraseBarTimer = new CountDownTimer(4000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // Press-to-talk may have begun after the timer started. In that case the
                        // bar stays shown and the timer is not restarted.
                        if (!settings.isBsCameraWithoutUserSelected()) {
                            if (cameraView.getTalkState() == HdcamerasTopCameraView.TalkState.CALL_PRESS_TALK) {
                                cancelTimer(TimerType.TIMER_ERASE_BAR);
                                return;
                            }
                        } else {
                            if (petCameraView.getTalkState() == PETCameraView.TalkState.CALL_PRESS_TALK) {
                                cancelTimer(TimerType.TIMER_ERASE_BAR);
                                return;
                            }
                        }

                        if (eraseBarTimer != null) {
                            if (!settings.isBsCameraWithoutUserSelected()) {
                                barController.setLayoutVisible(false);
                            } else if (!petCameraView.isPanelHidden()) {
                                barController.setSidePanelVisible(false);
                            }
                        }
                        if (activity.isLandscape()) {
                            if (!settings.isBsCameraWithoutUserSelected()) {
                                cameraView.setBtmIconVisibility(View.VISIBLE);
                            } else if (cameraIndex == 0) {
                                petCameraView.setBtmIconVisibility(View.GONE);
                                petCameraView.setBtmBarVisibility(View.GONE);
                                petCameraView.setOpenCloseBtnVisibility(View.GONE);
                                if (!petCameraView.isPanelHidden()) {
                                    petCameraView.setDisplayPantilLandscape(ImageView.GONE);
                                }
                            }
                        }
                        cancelTimer(TimerType.TIMER_ERASE_BAR);
                    }


                }.start();
            }
        }
    }


    private void setTopMode(HdcamerasHomeActivity activity, UiEvent state) {
        // The reserved action is stored before openSettings runs.
        reservedAction = state;
        openSettings(activity);
    }

    private void cancelTimer(TimerType type) {
        if (type == TimerType.TIMER_SHORT_TOAST || type == TimerType.TIMER_LONG_TOAST) {
            if (mShortToastTimer == null) return;
            mShortToastTimer.cancel();
            mShortToastTimer = null;
        } else if (type == TimerType.TIMER_ERASE_BAR) {
            if (eraseBarTimer == null) return;
            eraseBarTimer.cancel();
            eraseBarTimer = null;
        }
    }

    private void requestRecordList(String baseVianaId, int cameraNo) {
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo);
        // With a cloud request pending, the list goes to requestCloudRecords even when the base is
        // not connected. No loading key is recorded in that case.
        if (hasPendingRequest()) {
            requestCloudRecords(baseVianaId, cameraNo);
            return;
        }

        // ベースが接続されていないときは録画リストをリクエストしない
        if (!networkManager.isBaseAvailable(baseVianaId)) {
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("cameraNo", cameraNo);
            if (settings.isBsCameraWithoutUserSelected()) {
                // 0xffff asks for up to 65535 records for the pet view; the other view asks for
                // 100.
                params.put("getRecordNum", 0xffff);
            } else {
                params.put("getRecordNum", 100);
            }
            if (isRecordStopPending) {
                isRecordStopPending = false;
                recordingListView.scrollToTop();
            }
            // The loading display is reset only when the request is for the currently selected
            // base and camera. Lists for other cameras load without touching the view.
            if (TextUtils.equals(baseVianaId, settings.getBaseViannaId())
                    && cameraNo == settings.getSelectedCameraNumber()) {
                if (recordingListView != null) {
                    recordingListView.showLoadingState();
                    recordingListView.clearFilterLists();
                }
            }
            // The key is marked before the request is sent. It stays until setVideoListLoading is
            // called with false.
            setVideoListLoading(baseVianaId, cameraNo, true);
            viewManager.sendRequest(baseVianaId, 30314, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setVideoListLoading(String baseVianaId, int cameraNo, boolean state) {
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo + " videoListLoading:" + state);
        // For base "B" and camera 2 the key is "B_2". Because this is a set, a second request for
        // the same camera adds nothing, and one call with false clears the key.
        String key = baseVianaId + "_" + cameraNo;
        if (state) {
            keptCameraKeys.add(key);
        } else {
            keptCameraKeys.remove(key);
        }
    }

    private void updateRecordStatus(JSONObject notifyStatus) {
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (notifyStatus == null || cameraView == null) {
                return;
            }
        } else {
            if (notifyStatus == null) {
                return;
            } else if (petCameraView == null) {
                return;
            }
        }

        try {
            int recStatus = 0;
            // A missing recordStatus counts as 0 and takes the recording-stopped branch.
            if (notifyStatus.has("recordStatus")) {
                recStatus = notifyStatus.getInt("recordStatus");
            }
            CameraLogger.logTrace("recording: updateRecDisp check record status = " + recStatus);

            if (!settings.isBsCameraWithoutUserSelected()) {
                cameraView.onRecordingStateChanged(recStatus);
                displayRecordingIconInTop();
            } else {
                // The pet rec view is updated only while its panel is shown.
                if (!petCameraView.isPanelHidden()) {
                    petCameraView.showRecView(recStatus);
                }
            }

            if (recStatus != 0) {
                if (!settings.isBsCameraWithoutUserSelected()) {
                    if (viewMode == ViewMode.CAMERA) {
                        cameraView.setBtmRecIcon(cameraView.isRecIconVisible());
                    } else {
                        setRecButtonsVisible(cameraView.isRecIconVisible());
                    }
                } else {
                    if (viewMode == ViewMode.CAMERA || viewMode == ViewMode.REC_LIST) {
                        petCameraView.setBtmRecIcon(true);

                        if (viewMode == ViewMode.REC_LIST) {
                            petCameraView.setRecIndicator(true);
                        }
                    }
                }

                long recordTime = 0;
                if (notifyStatus.has("recordTime")) {
                    // recordTime arrives in seconds and the timers take milliseconds, so 75
                    // becomes 75000. A missing value gives 0.
                    recordTime = 1000 * notifyStatus.getLong("recordTime");
                }
                if (!settings.isBsCameraWithoutUserSelected()) {
                    cameraView.startRecordingTimer(recordTime);
                } else {
                    petCameraView.startRecording(recordTime);
                }
            } else if (recStatus == 0) {        // 録画終了
                if (!settings.isBsCameraWithoutUserSelected()) {
                    cameraView.setBtmRecIcon(false);
                    setRecButtonsVisible(false);
                } else {
                    // When a recording stops, busy triggers one list refresh for the selected
                    // camera. It is then cleared so later stops do not repeat the refresh.
                    if (busy) {
                        requestRecordList(settings.getBaseViannaId(), settings.getSelectedCameraNumber());
                        busy = false;
                    }

                    petCameraView.setBtmRecIcon(false);
                    petCameraView.setRecIndicator(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<CameraInfo> getRecordList() {
        List<CameraInfo> recordInfoList = new ArrayList<CameraInfo>();
        String currentBaseVianaId = settings.getBaseViannaId();
        CameraInfo[] array = settings.getCameraArray(currentBaseVianaId);
        // No camera array yields an empty list, never null.
        if (array != null) {
            Collections.addAll(recordInfoList, array);
        }
        return recordInfoList;
    }

    private void updateRecordCountVisibility() {
        if (mTopDelegate != null && ViewMode.REC_LIST == viewMode) {
            List<CameraInfo> list = getRecordList();
            // The camera button shows only when the current base has two or more cameras; one
            // camera gives GONE. Outside REC_LIST the button is left unchanged.
            int visibility = (2 <= list.size()) ? View.VISIBLE : View.GONE;
            mTopDelegate.setCameraButtonVisibility(visibility);
        }
    }

    private void updateCameraView() {
        // petCameraView must be non-null here, because it is used before any check.
        CameraLogger.logTrace("checkVisibility = " + petCameraView.isViewReady());
        if (cameraView != null) {
            cameraView.setVideoVisibility(View.GONE);
            cameraView.setVisibility(View.GONE);
        }

        // Setup runs only when the pet view is not ready yet. When it is ready, this call instead
        // releases its links and stops the live display.
        if (!petCameraView.isViewReady()) {
            if (settings.isGdActive()) {
                coordinatorLayout.setVisibility(View.GONE);
                bottomBarLayout.setVisibility(View.GONE);
                bottomImage.setVisibility(View.GONE);
                petCameraView.getVideoRootX(getActivity());

                petCameraView.setAspectRatio(0);
                petCameraView.setVisibility(View.VISIBLE);
                petCameraView.setHdcamerasTopFragment(this);
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) petCameraView.getLayoutParams();
                relativeParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                petCameraView.setLayoutParams(relativeParams);

                HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();

                updateRecIcon(activity);

                petCameraView.initView();

                activity.setActionBarVisible(true);
                petCameraView.refreshZoomRatio();
                // The toolbar is created once and reused on later calls.
                if (cameraToolbar == null) {
                    if (settings.isGdActive()) {
                        cameraToolbar = new CameraToolbarFragment();
                        if (mTopDelegate != null) {
                            cameraToolbar.setToolbarTexts(
                                    mTopDelegate.getPrevButton(),
                                    mTopDelegate.getNextButton());
                        }
                        activity.setCameraToolbar(cameraToolbar);
                    }
                }

                recordingListView.showPetBar();

                CameraInfo cameraInfo = settings.findCameraByIndex(settings.getBaseViannaId(),settings.getSelectedCameraNumber());
                int num = settings.getPositionPresetSelected2();
                // This expects the selected camera to be found and the selected preset number to
                // be a valid index into its preset array. Preset 0 is flagged separately.
                petCameraView.checkPositionPreset(cameraInfo.getPresetPositions()[num], num == 0);
            } else {
                petCameraView.getVideoRootX(getActivity());

                petCameraView.setVisibility(View.VISIBLE);

                petCameraView.setHdcamerasTopFragment(this);
                recordingListView.showPetBar();
            }
        } else {
            petCameraView.releaseLinks();
            petCameraView.stopLiveDisplay();
        }
    }


    private void hideToastMessage() {
        if (petCameraView != null) {
            petCameraView.setInfoVisible(true);
            petCameraView.setToastMesVisibility(View.GONE);
        }
    }

    private boolean isTemperatureTutorialNeeded() {
        String dataArrayTutorial = settings.getShowTempTutorialChecked();
        String dataBaseVianaid = settings.getBaseViannaId();

        try {
            // The stored value is a JSON array of objects keyed by "basevianaid". The tutorial is
            // needed unless the current base appears there. An empty array, or text that fails to
            // parse as an array, also returns true.
            JSONArray dataArrayTmp = new JSONArray(dataArrayTutorial);
            CameraLogger.logTrace("isShowTemperatureTutorial dataArrayCurrent= " + dataArrayTmp);
            for (int i = 0; i < dataArrayTmp.length(); i++) {
                JSONObject dataIndex = dataArrayTmp.getJSONObject(i);
                if (dataIndex.optString("basevianaid").equals(dataBaseVianaid)) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    // Blocks dragging the app bar and tracks whether it is fully scrolled away.
    private void refreshRecordingList() {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        p.setBehavior(new AppBarLayout.Behavior());
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) p.getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                CameraLogger.logTrace("scroll appbar getHeight = " + appBarLayout.getHeight() + ", verticalOffset = " + offset);
                // offset is 0 when the bar is fully shown and reaches minus its height when fully
                // scrolled away. For example, height 240 with offset -240 counts as full screen.
                if (offset * -1 == appBarLayout.getHeight()) {
                    recordingListView.setmIsScrollFullScreen(true);
                } else {
                    recordingListView.setmIsScrollFullScreen(false);
                }
            }
        });
    }

    private boolean hasPendingRequest() {
        // Without a list view there is never a pending request.
        if (recordingListView != null) {
            return recordingListView.isCloudRecording();
        }
        return false;
    }


    private void applyCameraMode(CameraInfo cameraInfo) {
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (cameraInfo != null && cameraView != null) {
                int batteryResource = cameraInfo.getBatteryIconRes();
                // A resource id of 0 leaves the current battery icon in place.
                if (batteryResource != 0) {
                    cameraView.setBatteryIcon(batteryResource);
                }
            }

        } else {
            if (cameraInfo != null && petCameraView != null) {
                petCameraView.setTemperatureText(settings.formatTemperature(cameraInfo.getTemperature())); // 温度を設定
            }

        }
    }

    private void requestFilteredRecordList(String baseVianaId, int cameraNo) {
        CameraLogger.logTrace("baseVianaId:" + baseVianaId + " cameraNo:" + cameraNo);

        // ベースが接続されていないときは録画リストをリクエストしない
        if (!networkManager.isBaseAvailable(baseVianaId)) {
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("cameraNo", cameraNo);
            // Unlike requestRecordList, this asks for 7 records from today's date, formatted as
            // year-month-day in the default time zone. It also records no loading key and does not
            // divert to cloud requests.
            params.put("getRecordNum", 7);
            Date currentDate = Calendar.getInstance().getTime();
            params.put("recordReqDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(currentDate));
            params.put("sortKind", 2);

            // Each filter is sent as 1 when enabled and 0 otherwise.
            JSONObject filterObjects = new JSONObject();
            filterObjects.put("preset1", CameraSettings.FilterType.PRESET1_FILTER_TYPE.isEnabled() ? 1 : 0);
            filterObjects.put("preset2", CameraSettings.FilterType.PRESET2_FILTER_TYPE.isEnabled() ? 1 : 0);
            filterObjects.put("preset3", CameraSettings.FilterType.PRESET3_FILTER_TYPE.isEnabled() ? 1 : 0);
            filterObjects.put("preset4", CameraSettings.FilterType.PRESET4_FILTER_TYPE.isEnabled() ? 1 : 0);
            filterObjects.put("protect", CameraSettings.FilterType.PROTECT_FILTER_TYPE.isEnabled() ? 1 : 0);
            params.put("filter", filterObjects);
            viewManager.sendRequest(baseVianaId, 30330, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleNotification(JSONObject param) {
        if (!settings.isBsCameraWithoutUserSelected()) {
            if (param == null || cameraView == null) {
                return;
            }
        } else {
            if (param == null) {
                return;
            } else if (petCameraView == null) {
                return;
            }
        }

        try {
            // bitrate is required. If it is missing, getInt throws, and neither the network result
            // nor the icons are updated.
            int bitrate = param.getInt("bitrate");
            networkManager.setNetworkResult(bitrate);

            if (!settings.isBsCameraWithoutUserSelected()) {
                cameraView.setBitrateIcon(bitrate);
                if (viewMode == ViewMode.REC_LIST) {
                    cameraView.setBitrateIconVisibility(View.GONE);
                } else {
                    cameraView.setBitrateIconVisibility(View.VISIBLE);
                }
            } else {
                petCameraView.setBitrate(bitrate);
                // In the pet view the icon is only hidden in REC_LIST; in other modes its
                // visibility is left as it was.
                if (viewMode == ViewMode.REC_LIST) {
                    petCameraView.setBitrateIconVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
